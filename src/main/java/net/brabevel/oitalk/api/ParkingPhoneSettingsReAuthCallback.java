/*
 * After doReAuth, a result code of 0 resubmits parkingPhoneSettings with the stored userId,
 * enabled flag and extendCars list under the same caller callback; other codes pass through to
 * that callback unchanged.
 */
package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

class ParkingPhoneSettingsReAuthCallback implements Callbacks.Callback3 {
    ParkingPhoneSettingsResponse response;

    ParkingPhoneSettingsReAuthCallback(ParkingPhoneSettingsResponse response) {
        this.response = response;
    }

    @Override
    public void onDone(int resultCode, Object o, Object o2) {
        if (resultCode == 0) {
            response.apiClient.parkingPhoneSettings(response.userId, response.enabled, response.extendCars, response.callback);
        } else {
            if (response.callback != null) {
                response.callback.onDone(resultCode, o, o2);
            }
        }
    }
}
