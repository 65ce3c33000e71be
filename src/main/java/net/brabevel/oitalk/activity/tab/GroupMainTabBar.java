/*
 * Tag constants for group tabs and a factory for a Builder that is a plain BottomTabBarBuilder; in
 * updateBadges the timeline, notice and schedule tags select group badge counts, and TB_CHAT
 * equals MainTabBar.TB_CHAT.
 */
package net.brabevel.oitalk.activity.tab;

import android.content.Context;

public class GroupMainTabBar {

    public static final String TB_TIMELINE = "timeline";
    public static final String TB_NOTICE = "notice";
    public static final String TB_SCHEDULE = "schedule";
    public static final String TB_CHAT = "chat";
    public static final String TB_AD = "ad";

    public static GroupMainTabBar.Builder with(Context context) {
        return new GroupMainTabBar.Builder(context);
    }

    public static class Builder extends BottomTabBarBuilder<GroupMainTabBar.Builder> {
        public Builder(Context context) {
            super(context);
        }

    }
}
