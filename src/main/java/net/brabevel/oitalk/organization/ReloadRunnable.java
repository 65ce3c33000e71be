/*
 * Rebuilds the fragment's department list, then writes the broadcast user total into the newly
 * built top row.
 */
package net.brabevel.oitalk.organization;

class ReloadRunnable implements Runnable {

    final ReloadCallback callback;

    ReloadRunnable (ReloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.fragment.reloadDepartmentList();
        callback.fragment.refreshTotalCount(callback.totalCount);
    }
}
