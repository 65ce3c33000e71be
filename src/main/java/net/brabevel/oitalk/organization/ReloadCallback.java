package net.brabevel.oitalk.organization;

import net.brabevel.common.util.Callbacks;

/**
 * loadDepartments calls this on the UI thread. It posts the rebuild to the UI thread and
 * does nothing when the fragment has no activity.
 */
class ReloadCallback implements Callbacks.Callback0{

    final GroupChartFragment fragment;
    final String totalCount;

    ReloadCallback (GroupChartFragment fragment, String totalCount) {

        this.fragment = fragment;
        this.totalCount = totalCount;
    }

    @Override
    public void onDone() {

        try {
            // UIスレッドで部署リストを再描画
            if (fragment.getLifecycleActivity() != null) {

                fragment.getLifecycleActivity().runOnUiThread(new ReloadRunnable(this));
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }
}
