package net.brabevel.oitalk.api;

import net.brabevel.common.util.Callbacks;

/**
 * Reissues getEmployeeAndOidriverAreas for the stored employeePhoneCode after a 0 re-auth result; other codes
 * go to the caller.
 */
class EmployeeAreasReAuthCallback implements Callbacks.Callback3 {
    EmployeeAreasResponse response;

    EmployeeAreasReAuthCallback(EmployeeAreasResponse response) {
        this.response = response;
    }

    @Override
    public void onDone(int resultCode, Object o, Object o2) {
        if (resultCode == 0) {
            response.apiClient.getEmployeeAndOidriverAreas(response.employeePhoneCode, response.callback);
        } else {
            if (response.callback != null) {
                response.callback.onDone(resultCode, o, o2);
            }
        }
    }
}
