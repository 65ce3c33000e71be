/*
 * Holds one process-wide ShopList in a static field and forwards show, hide, toggle, visibility
 * and lifecycle calls to it. Each call made before init or after uninit is a no-op, and isVisible
 * then reports false.
 */
package net.brabevel.oitalk.shop;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import net.brabevel.oitalk.shop.presenter.ShopContract;

public class ShopListManager {

    private static ShopList instance = null;

    public static void hide(boolean isAnim) {
        if (instance == null) {
            return;
        }

        instance.hideListView(isAnim);
    }

    public static void init(final Activity activity, final View parentView, final ShopContract.ShopListEventListener listener, final ShopContract.ShopAnimationListener animListener) {
        // A second init replaces the reference; the earlier ShopList keeps its presenter attached
        // unless uninit was called first.
        instance = new ShopList(activity, parentView, listener, animListener);
    }

    public static boolean isVisible() {
        if (instance == null) {
            return false;
        }

        return instance.isListViewVisible();
    }

    public static void onActivityResult(int requestCode, Intent data) {
        if (instance == null) {
            return;
        }

        instance.onActivityResult(requestCode, data);
    }

    public static void onDestroy() {
        if (instance == null) {
            return;
        }

        instance.onDestroy();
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

    public static void show(boolean isAnim) {
        if (instance == null) {
            return;
        }

        instance.showListView(isAnim);
    }

    public static void toggle() {
        if (instance == null) {
            return;
        }

        instance.toggle();
    }

    public static void uninit() {
        if (instance == null) {
            return;
        }

        // The presenter is detached before the reference is cleared, so the ShopList and the
        // activity it holds are no longer reachable from here.
        instance.uninit();

        instance =  null;
    }

}
