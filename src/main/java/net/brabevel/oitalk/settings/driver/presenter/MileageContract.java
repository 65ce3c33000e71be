/*
 * Defines the contract for the mileage screen. The view shows a mileage text, info rows, usage
 * logs and a history count, and the model reports either a full sync or a load. The two-argument
 * updateUi repaints only the logs and the count.
 */
package net.brabevel.oitalk.settings.driver.presenter;

import java.util.List;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;
import net.brabevel.oitalk.api.model.UsageMileageLog;
import net.brabevel.oitalk.settings.driver.model.data.MileageInfoItem;

public class MileageContract {
    public interface OnMileageListener extends BaseModelListener {
        void onSyncDone();
        void onLoadDone();
    }

    public interface View extends BaseView<Presenter> {
        void updateUi(String mileage, List<MileageInfoItem> items, List<UsageMileageLog> logs, int historyCount);
        void updateUi(List<UsageMileageLog> logs, int historyCount);

        void startRequestMileageActivity();
    }

    public interface Presenter extends BasePresenter {
        void refresh();
        void clickRequestMileage();
    }
}
