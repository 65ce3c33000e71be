/*
 * Declares the listener, presenter and view roles for the call list popup.
 */
package net.brabevel.oitalk.activity.popup.presenter;

import java.util.List;

import net.brabevel.oitalk.activity.WIN_NAME;
import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;
import net.brabevel.oitalk.api.model.Group;

public class OicallListPopupContract {
    public interface OnOicallListPopupListener extends BaseModelListener {
    }

    public interface Presenter extends BasePresenter {
        void clickItem(Group group);
    }

    public interface View extends BaseView<Presenter> {
        /**
         * isFooterVisible comes from the model's preference check.
         */
        void initUi(List<Group> groups, boolean isFooterVisible);

        /**
         * Receives the window to open next and the group it applies to.
         */
        void setResult(WIN_NAME winName, String groupId);
    }
}
