/*
 * Picks the reply payload off the response thread and calls back. Only the last item is kept;
 * items must be non-null, and an empty list delivers a null result with an empty message.
 */
package net.brabevel.oitalk.api;

import java.util.List;

class EmployeeAreasTask implements Runnable {
    EmployeeAreasResponse response;
    List items;
    boolean success;

    EmployeeAreasTask(EmployeeAreasResponse response, List items, boolean success) {
        this.response = response;
        this.items = items;
        this.success = success;
    }


    @Override
    public void run() {
        Api.EmployeeAndOidriverAreasInfo.Data result = null;
        for (int i = 0; i < items.size(); i++) {
            result = (Api.EmployeeAndOidriverAreasInfo.Data) items.get(i);
        }
        if (response.callback != null) {
            response.callback.onDone(response.apiClient.toResultCode(success), result, "");
        }
    }
}
