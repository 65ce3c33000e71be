/*
 * Groups the version info screen's interfaces. The view shows both versions and whether they
 * differ, and it starts the update. The presenter handles the update click, and the model listener
 * adds the verify-done callback.
 */
package net.brabevel.oitalk.version.presenter;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;

public class VersionInfoContract {

    public interface View extends BaseView<Presenter> {

        void updateUi(String curVer, String newVer, boolean update);

        void updateApp();
    }

    public interface Presenter extends BasePresenter {

        void clickUpdate();

    }

    public interface OnVersionInfoListener extends BaseModelListener {

        void onVerityDone();

    }
}
