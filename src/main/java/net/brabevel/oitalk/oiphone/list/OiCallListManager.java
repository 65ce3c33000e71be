/*
 * Holds one shared call list in a static field so other screens can drive it without a reference.
 * init builds it for an activity and uninit releases and clears it. Until init, or after uninit,
 * every method does nothing or returns its default: false, or an empty transaction id.
 */
package net.brabevel.oitalk.oiphone.list;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import net.brabevel.oitalk.oiphone.list.presenter.OiCallContract;

public class OiCallListManager {
    private static OiCallList instance = null;

    public static void init(Activity a, View v, OiCallContract.OiCallListEventListener listener, OiCallContract.OiCallAnimationListener animationListener) {
        instance = new OiCallList(a, v, listener, animationListener);
    }

    public static void uninit() {
        if (instance != null) {
            instance.uninit();
            instance = null;
        }
    }

    public static void show(boolean flag) {
        if (instance == null) {
            return;
        }

        instance.showListView(flag);
    }

    public static void hide(boolean flag) {
        if (instance == null) {
            return;
        }

        instance.hideListView(flag);
    }

    public static void toggle() {
        if (instance == null) {
            return;
        }

        instance.toggle();
    }

    /**
     * False when no list exists.
     */
    public static boolean isVisible() {
        if (instance == null) {
            return false;
        }

        return instance.isListViewVisible();
    }

    public static String getTranId() {
        if (instance != null) {
            return instance.getTranId();
        }

        return "";
    }

    public static void onPause() {
        if (instance == null) {
            return;
        }

        instance.onPause();
    }

    public static void onResume() {
        if (instance == null) {
            return;
        }

        instance.onResuming();
    }

    public static void onDestroy() {
        if (instance == null) {
            return;
        }

        instance.onDestroy();
    }

    /**
     * A null intent returns false without reaching the presenter.
     */
    public static boolean sendOiCall(Intent i) {
        if (instance != null && i != null) {
            return instance.sendOiCall(i);
        }

        return false;
    }

    public static void onActivityResult(int requestCode, Intent resultIntent) {
        if (instance == null) {
            return;
        }

        instance.onActivityResult(requestCode, resultIntent);
    }
}
