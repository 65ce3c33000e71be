/*
 * Tag constants for the main tabs and a with factory that returns a new Builder bound to the given
 * context. TB_CHAT holds the same string as GroupMainTabBar.TB_CHAT, so updateBadges counts both
 * chat tabs the same way.
 */
package net.brabevel.oitalk.activity.tab;

import android.content.Context;

public class MainTabBar {

    public static final String TB_DRIVER = "driver";
    public static final String TB_CHAT = "chat";
    public static final String TB_NEWS = "news";
    public static final String TB_GROUP = "group";
    public static final String TB_CONTRACT = "contract";
    public static final String TB_PARTY = "party";
    public static final String TB_MORE = "more";
    public static final String TB_GROUP_HOME = "group_home";

    public static MainTabBar.Builder with(Context context) {
        return new MainTabBar.Builder(context);
    }

    public static class Builder extends MainTabBarBuilder<MainTabBar.Builder> {
        public Builder(Context context) {
            super(context);
        }
    }
}
