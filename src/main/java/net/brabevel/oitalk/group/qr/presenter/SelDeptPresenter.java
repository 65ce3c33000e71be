/*
 * Lets the user walk a department tree and pick one entry. The model keeps a path stack, the
 * highlighted department, the keyword and the progress id. Navigation clicks change the path,
 * clear the highlight and redraw the children of the new position. init starts progress;
 * onInintDone draws the first list and syncs names, and onSyncDepartmentNames stops progress and
 * redraws. Every method except attachView, detachView and getDepartmentLabel returns early unless
 * both model and view are set.
 */
package net.brabevel.oitalk.group.qr.presenter;

import android.content.Context;
import android.content.Intent;

import java.util.List;

import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.group.qr.data.SelDeptModel;

public class SelDeptPresenter implements SelDeptContract.Presenter, SelDeptModel.OnSelDeptListener {

    private SelDeptModel model = null;
    private SelDeptContract.View view = null;

    public SelDeptPresenter(Context context) {
        model = new SelDeptModel(context, this);
    }

    private boolean isNotReady() {
        return model == null || view == null;
    }

    @Override
    public void attachView(SelDeptContract.View view) {
        this.view = view;
    }

    @Override
    public void clickConfirm() {
        if(isNotReady()) return;

        // With no highlighted department, confirm returns the last path entry instead, so walking
        // into a node and confirming selects that node.
        view.onSelectDone(
                model.getDepartment() == null ?
                    model.getLastPath() :
                    model.getDepartment()
        );
    }

    @Override
    public void clickItem(Department item) {
        if(isNotReady()) return;

        // The path check stops a department from being pushed twice when its row is clicked again.
        if(!model.isExistPath(item._id))
            model.addPath(item);
        model.setDepartment(null);
        view.updateUi(model.getPaths(), model.getDepartments(item._id), model.getDepartment(), false);
    }

    @Override
    public void clickPath(Department item) {
        if(isNotReady()) return;

        // Clicking the entry already at the end of the path changes nothing.
        if(model.isLastPath(item._id))
            return;

        model.setDepartment(null);
        // The path is trimmed at the clicked item's position, and that item's children are listed.
        model.removePath(model.getPathPos(item._id));
        view.updateUi(model.getPaths(), model.getDepartments(item._id), null, false);
    }

    @Override
    public void clickPrevious() {
        if(isNotReady()) return;

        int path = model.popPath();
        // A negative result from popPath closes the screen instead of redrawing.
        if(path < 0) {
            view.onFinish();
            return;
        }

        model.setDepartment(null);
        // The list shown is read from the new last path id after the pop.
        view.updateUi(model.getPaths(), model.getDepartments(model.getLastPathId()), null, false);
    }

    @Override
    public void clickRoot() {
        if(isNotReady()) return;

        model.clearPaths();
        model.setDepartment(null);
        view.updateUi(model.getPaths(), model.getDepartments(""), null, false);
    }

    @Override
    public void clickSelected(Department item) {
        if(isNotReady()) return;

        model.setDepartment(item);
        view.updateUi(model.getDepartment());
    }

    @Override
    public void detachView() {
        if(model != null)
            model.uninit();
        model = null;
        view = null;
    }

    @Override
    public String getDepartmentLabel() {
        // Only the model is checked here, so after detachView this returns an empty string rather
        // than failing.
        return model != null ? model.getDepartmentLabel() : "";
    }

    @Override
    public void init(Intent intent) {
        if(isNotReady()) return;

        model.init(intent);
        view.startProgress();
    }

    @Override
    public void onInintDone() {
        if(isNotReady()) return;

        // 1. 화면 뿌리고
        view.initUi(model.getGroupName(), null, model.getDepartments(""));
        // 2. 부서 이름을 동기화한다.
        model.syncDepartmentNames(model.getGroupId());
    }

    @Override
    public void onSearchDone(List<Department> searchedItems, boolean backToOrigin) {
        if(isNotReady()) return;

        model.setDepartment(null);
        // The view's backSearch flag is the negation of backToOrigin, so clearing a search hands
        // false to the view.
        view.updateUi(model.getPaths(), searchedItems, model.getDepartment(), !backToOrigin);
    }

    @Override
    public void onSyncDepartmentNames() {
        if(isNotReady()) return;

        // The stored id is consumed and reset to -1 before the progress is stopped with it.
        int progressId = model.getProgressId();
        model.setProgressId(-1);

        view.stopProgress(progressId);

        // 3. 동기화가 완료되면 최상단의 데이터만 뿌리기
        model.setDepartment(null);
        view.updateUi(null,  model.getDepartments(""), null, false);
    }

    @Override
    public void setProgressId(int progressId) {
        if(isNotReady()) return;
        model.setProgressId(progressId);
    }

    @Override
    public void setSearchKeyword(String keyword) {
        if(isNotReady()) return;
        // The keyword is stored before searching; onSearchDone is the listener callback that shows
        // search results.
        model.setKeyword(keyword);
        model.searchDepartments(keyword);
    }
}
