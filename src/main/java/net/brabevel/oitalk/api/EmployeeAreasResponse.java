/*
 * Routes the areas reply three ways: success hands the items to EmployeeAreasTask on a background
 * thread, which calls back from there; an invalid-token error starts re-authentication through
 * EmployeeAreasReAuthCallback; any other failure calls back at once with the int error code as the
 * second argument.
 */
package net.brabevel.oitalk.api;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;

/**
 * Handles the employee and oidriver areas reply; only employeePhoneCode is needed to reissue the request
 * after re-authentication.
 */
class EmployeeAreasResponse implements ApiClient.OnResponseListener {
    ApiClient apiClient;
    String employeePhoneCode;
    Callbacks.Callback3 callback;


    EmployeeAreasResponse(ApiClient apiClient, Callbacks.Callback3 callback, String employeePhoneCode) {
        this.apiClient = apiClient;
        this.callback = callback;
        this.employeePhoneCode = employeePhoneCode;
    }

    @Override
    public void onDone(boolean success, List<?> items, int errCode, String errMsg) {
        if (success) {
            // success is always true at this point, so the task's result code is computed from
            // true.
            ThreadUtil.runOnBackgroundThread(new EmployeeAreasTask(this, items, success));
        } else {
            if (ApiErrorCode.isErrInvalidToken(errCode)) {
                apiClient.doReAuth(new EmployeeAreasReAuthCallback(this));
            } else {
                if (callback != null) {
                    callback.onDone(apiClient.toResultCode(success), errCode, errMsg);
                }

            }
        }
    }
}
