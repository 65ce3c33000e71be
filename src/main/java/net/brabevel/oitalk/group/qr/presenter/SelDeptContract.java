/*
 * Declares the interfaces for browsing a department hierarchy and picking one department. The view
 * receives the current path, the departments listed under it, the highlighted selection and a
 * search flag. The presenter reacts to navigation, selection, search and confirm actions.
 */
package net.brabevel.oitalk.group.qr.presenter;

import android.content.Intent;

import java.util.List;

import net.brabevel.oitalk.api.model.Department;

public class SelDeptContract {

    public interface View {
        /**
         * backSearch is true when the list shows search results rather than the normal browse
         * list.
         */
        void updateUi(List<Department> paths, List<Department> depts, Department department, boolean backSearch);
        void initUi(String groupName, List<Department> paths, List<Department> depts);
        void updateUi(Department department);
        void updateUi(List<Department> depts);
        void onFinish();
        void onSelectDone(Department department);
        void startProgress();
        void stopProgress(int progressId);
    }

    public interface Presenter {
        void attachView(View view);
        void detachView();
        void init(Intent intent);
        void clickRoot();
        void clickPrevious();
        void clickPath(Department item);
        void clickItem(Department item);
        void clickSelected(Department item);
        void clickConfirm();
        void setProgressId(int progressId);
        void setSearchKeyword(String keyword);
        /**
         * Returns a value even when the view is detached, because the presenter checks only its
         * model.
         */
        String getDepartmentLabel();
    }

}
