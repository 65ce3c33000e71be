/*
 * Defines the contract for the call log screen. The view receives section headers alongside the
 * flat list of OidriverCallLog items. The model reports init, sync, refresh and cancel completion
 * through its listener, and clickCancel passes an id string for the entry to cancel.
 */
package net.brabevel.oitalk.settings.driver.presenter;

import java.util.List;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;
import net.brabevel.oitalk.api.model.OidriverCallLog;

public class OidriverCallLogsContract {
    public interface OnOidriverCallLogsListener extends BaseModelListener {
        void onSyncDone();
        void onRefreshDone();
        void onCancelDone();
    }

    public interface View extends BaseView<Presenter> {
        void updateUi(List<SectionedRecyclerViewAdapter.Section> sections, List<OidriverCallLog> items);
    }

    public interface Presenter extends BasePresenter {
        void refresh();
        void clickCancel(String updatedId);
    }
}
