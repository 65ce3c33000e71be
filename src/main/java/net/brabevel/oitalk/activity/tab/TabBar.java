/*
 * Entry point for TabBarBuilder; its listener receives the selected position, the TabInfo stored
 * as the tab's tag and the matching adapter page, with no previous-tab information.
 */
package net.brabevel.oitalk.activity.tab;

import android.content.Context;

import net.brabevel.oitalk.fragment.BaseFragmentV2;

public class TabBar {

    public interface OnTabSelectedListener {
        void onSelected(int position, TabInfo info, BaseFragmentV2 fragment);
    }

    public static TabBar.Builder with(Context context) {
        return new TabBar.Builder(context);
    }

    public static class Builder extends TabBarBuilder<TabBar.Builder> {
        public Builder(Context context) {
            super(context);
        }
    }


}
