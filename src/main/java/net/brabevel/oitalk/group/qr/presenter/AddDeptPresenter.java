/*
 * Connects an AddDeptModel to an AddDeptContract.View. Clicks either finish the screen, open
 * department selection, or start registration through the model. The model reports back through
 * OnAddDeptModelListener. The progress id set by the view is stored in the model and handed back
 * to the view with the result, so the view closes its own dialog. detachView uninitialises the
 * model and clears both references, after which every other method returns early.
 */
package net.brabevel.oitalk.group.qr.presenter;

import android.content.Context;
import android.content.Intent;

import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.api.model.RequestJoin;
import net.brabevel.oitalk.api.model.Ui;
import net.brabevel.oitalk.group.qr.data.AddDeptModel;

public class AddDeptPresenter implements AddDeptContract.Presenter, AddDeptModel.OnAddDeptModelListener {
    private AddDeptModel model = null;
    private AddDeptContract.View view = null;

    public AddDeptPresenter(Context context) {
        this.model = new AddDeptModel(context, this);
    }

    private boolean isUnavailable() {
        if (model == null || view == null)
            return true;

        return false;
    }

    @Override
    public void attachView(AddDeptContract.View view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        if (model != null) {
            model.unint();
        }

        this.model = null;
        this.view = null;
    }

    @Override
    public void init(Intent intent) {
        if (isUnavailable()) return;

        model.init(intent);
    }

    @Override
    public void clickBackPressed() {
        if (isUnavailable()) return;

        // Back press finishes the screen directly without touching the model.
        view.onFinish();
    }

    @Override
    public void clickDeptSelect() {
        if (isUnavailable()) return;

        view.startSelectDepartmentActivity(model.getGroupId(), model.getGroupName());
    }

    @Override
    public void clickRegist() {
        if (isUnavailable()) return;

        // When a department is essential but none is chosen, error -200002 is shown with progress
        // id -1 because no dialog has been opened yet.
        if (model.isEssential() == true && model.getDepartment() == null) {
            view.showErrorBox(-200002, model.getGroupName(), -1);
            return;
        }

        // The view is expected to report the dialog's id through setProgressId so that
        // onRegistDone can return it.
        view.startProgress();
        model.registGroupAsQRCode();
    }

    @Override
    public void setDepartment(Department department) {
        if (isUnavailable()) return;

        model.setDepartment(department);
        // Only the department part of the screen is refreshed, using the single-argument updateUi
        // overload.
        view.updateUi(model.getDepartment());
    }

    @Override
    public void setProgressId(int progressId) {
        if (isUnavailable()) return;

        model.setProgressId(progressId);
    }

    @Override
    public void onInitDone() {
        if (isUnavailable()) return;

        // The model's isDepartment flag fills the view's departmentActived argument.
        view.updateUi(model.getGroupName(), model.getSentence(), model.isDepartment());
    }

    @Override
    public void onRegistDone(boolean success, String groupId, String groupName, String type, RequestJoin requestJoin, Ui ui, boolean openChatActived, int errorCode) {
        if (isUnavailable()) return;

        // The id is read and then reset to -1, so a later callback cannot reuse a dialog id that
        // the view is about to close.
        int progressId = model.getProgressId();
        model.setProgressId(-1);

        if (success == true) {
            view.showRegistComplete(groupId, groupName, type, requestJoin, ui, openChatActived, progressId);
        } else {
            view.showErrorBox(errorCode, groupName, progressId);
        }
    }
}
