/*
 * Runs on the UI thread after driver info has been re-fetched. It reloads the mileage text from
 * the database and then draws the badge the same way as the direct path. A count above zero shows
 * the number, and anything else hides the badge. It reaches the fragment and the outer callback
 * through resultCallback.callback.
 */
package net.brabevel.oitalk.driver;

import android.view.View;

class BadgesRefreshRunnable implements Runnable {
    final BadgesResultCallback resultCallback;

    BadgesRefreshRunnable(BadgesResultCallback callback) {
        this.resultCallback = callback;
    }

    @Override
    public void run() {
        // mileage
        resultCallback.callback.fragment.setMileageText(resultCallback.callback.fragment.getMileageText());

        // badge
        if (resultCallback.callback.fragment.badgeView != null) {
            int driver_count = resultCallback.data != null ? resultCallback.data.oidriver_count : 0;
            if (driver_count > 0) {
                resultCallback.callback.fragment.badgeView.setVisibility(View.VISIBLE);
                resultCallback.callback.fragment.badgeView.setText(Integer.toString(driver_count));
            } else {
                resultCallback.callback.fragment.badgeView.setVisibility(View.GONE);
            }
        }

        // The count is passed even when badgeView is absent, using 0 when data is null.
        if (resultCallback.callback.callback != null) {
            int driver_count = resultCallback.data != null ? resultCallback.data.oidriver_count : 0;
            resultCallback.callback.callback.onDone(driver_count);
        }
    }
}
