/*
 * Declares integer tab positions, tab counts for each group type and a callback that receives the
 * int index of a newly chosen tab.
 */
package net.brabevel.oitalk.organization.tab;

public class Tab {
    public static final int NOTICE = 0;
    public static final int SCHEDULE = 1;
    public static final int TIMELINE = 2;
    public static final int CHAT = 3;
    public static final int AD = 4;

    public static final int MAX_NUM = 4;
    public static final int PLUS_MAX_NUM = 3;
    public static final int GUEST_MAX_NUM = 1;
    public static final int MAX_NUM_AD = 5;
    public interface OnTabChangedListener {
        public void onChanged(int position);
    }
}
