/*
 * Declares the interfaces for a multi-select department popup: the view redraws the whole item
 * list and returns the chosen ids, while the presenter takes item taps by id and the OK press.
 */
package net.brabevel.oitalk.settings.dept.presenter;

import java.util.List;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;
import net.brabevel.oitalk.api.model.Department;

//----------------------------------------------------------------------------------------------------------------------
public class DepartmentSelectionPopupContract {
    //------------------------------------------------------------------------------------------------------------------
    public interface View extends BaseView<Presenter> {
        void initUi(List<Department> items);
        /**
         * Returns the selected department ids to the screen that opened the popup.
         */
        void setResult(List<String> ids);
    }

    public interface Presenter extends BasePresenter {
        void clickItem(String id);
        void clickOk();
    }

    public interface OnDepartmentSelectionPopupListener extends BaseModelListener {
        void onSyncDone();
    }
}
//----------------------------------------------------------------------------------------------------------------------
