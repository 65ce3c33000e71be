/*
 * Runs on the UI thread to show the badge count without re-fetching driver info. A count above
 * zero shows badgeView with the number, and zero or null data hides it. For example,
 * oidriver_count 3 shows "3". The outer callback then gets the same count, or 0 when data is null.
 */
package net.brabevel.oitalk.driver;

import android.view.View;

import net.brabevel.oitalk.api.Api;

class BadgesDirectRunnable implements Runnable {
    final BadgesCallback callback;
    final Api.Badges.Data data;

    BadgesDirectRunnable(BadgesCallback callback, Api.Badges.Data data) {
        this.callback = callback;
        this.data = data;
    }

    @Override
    public void run() {
        if (callback.fragment.badgeView != null) {
            int driver_count = data != null ? data.oidriver_count : 0;
            if (driver_count > 0) {
                callback.fragment.badgeView.setVisibility(View.VISIBLE);
                callback.fragment.badgeView.setText(Integer.toString(driver_count));
            } else {
                callback.fragment.badgeView.setVisibility(View.GONE);
            }
        }

        // Called even when badgeView is null, so callers always learn the count.
        if (callback.callback != null) {
            int driver_count = data != null ? data.oidriver_count : 0;
            callback.callback.onDone(driver_count);
        }
    }
}
