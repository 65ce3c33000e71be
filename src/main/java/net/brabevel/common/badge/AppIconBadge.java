/*
 * Sends the badge-count broadcast that launchers listening for it use to show a number on the
 * app's icon, addressed by this package and the class of its launch activity. setBadge looks up
 * that class first and sends nothing when the context is null or there is no such class; a
 * negative count goes out as 0, which clears the badge.
 */
package net.brabevel.common.badge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import net.brabevel.common.Debug;

/**
 * Shows the unread count on the launcher icon through the badge broadcast launchers listen for
 * (0 clears it).
 */
public class AppIconBadge {

    private static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    public static void setBadge(Context context, int count) {
        if (context == null) return;
        String launcherClassName = getLauncherClassName(context);
        if (launcherClassName == null) return;

        Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
        intent.putExtra("badge_count", Math.max(count, 0));
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launcherClassName);
        try {
            context.sendBroadcast(intent);
        } catch (Exception e) {
            Debug.error("AppIconBadge: " + e);
        }
    }

    private static String getLauncherClassName(Context context) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null) return null;
        ComponentName component = launch.getComponent();
        // Null when the launch intent names no component, which makes setBadge send nothing.
        return component != null ? component.getClassName() : null;
    }
}
