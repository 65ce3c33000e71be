/*
 * Declares the interfaces for a department picker that browses levels. The presenter handles
 * moving to the root, along the path, back, item clicks, search and confirm, and the model reports
 * search results and sync completion.
 */
package net.brabevel.oitalk.settings.dept.presenter;

import java.util.List;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;
import net.brabevel.oitalk.api.model.Department;

//----------------------------------------------------------------------------------------------------------------------
public class DepartmentSelectionContract {
    //------------------------------------------------------------------------------------------------------------------
    public interface View extends BaseView<Presenter> {
        /**
         * Hands the single chosen department back to the caller.
         */
        void setResult(Department dept);
        @SuppressWarnings({
            "RedundantSuppression",
            "unused"
        })
        void onFinish();
        @SuppressWarnings({
            "RedundantSuppression",
            "unused"
        })
        void showErrorBox(int errorCode, String title);
        /**
         * Shows search results; the parameter is named rooms but holds departments.
         */
        void updateSearchUi(List<Department> rooms);
        /**
         * path is the trail of parent departments shown beside the current level's list.
         */
        void updateUi(List<Department> path, List<Department> departments);
    }

    public interface Presenter extends BasePresenter {
        void clickBack();
        void clickConfirm();
        void clickItem(Department department);
        void clickPath(Department path);
        void clickRoot();
        String getSubTitle();
        void search(String keyword);
    }

    public interface OnDepartmentSelectionListener extends BaseModelListener {
        void onSearchDone(List<Department> departments);
        void onSyncDone();
    }
}
//----------------------------------------------------------------------------------------------------------------------
