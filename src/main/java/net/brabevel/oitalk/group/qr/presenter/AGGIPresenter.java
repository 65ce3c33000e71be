/*
 * Connects an AGGIModel to an AGGIContract.View. View events are forwarded to the model, and the
 * model answers through the OnAGGIModelListener callbacks, which become view updates. The model is
 * built in the constructor with this presenter as its listener, while the view arrives later
 * through attachView. detachView uninitialises the model and drops both references. From then on,
 * every other method and callback returns early, as it also does before a view is attached.
 */
package net.brabevel.oitalk.group.qr.presenter;

import android.content.Context;
import android.content.Intent;

import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.group.qr.data.AGGIModel;

public class AGGIPresenter implements AGGIContract.Presenter, AGGIModel.OnAGGIModelListener {
    private AGGIModel model = null;
    private AGGIContract.View view = null;

    public AGGIPresenter(Context context) {
        this.model = new AGGIModel(context, this);
    }

    /**
     * Guards every entry point, so nothing reaches the model or view before attachView or after
     * detachView.
     */
    private boolean isUnavailable() {
        if (model == null || view == null)
            return true;
        return false;
    }

    @Override
    public void attachView(AGGIContract.View view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        if (model != null) {
            model.uninit();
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
    public void clickDeptSelect() {
        if (isUnavailable()) return;

        view.startSelectDepartmentActivity(model.getGroupId());
    }

    @Override
    public void clickDone() {
        if (isUnavailable()) return;

        // A department is required only when the model marks it essential; without one, error code
        // -200000 is shown and no update is started.
        if (model.isEssential() == true && model.getDepartment() == null) {
            view.showErrorBox(-200000);
            return;
        }

        // Progress starts before the update so onUpdateDone can close it with the id the view
        // stored through setProgressId.
        view.startProgress();
        model.updateGroupUser();
    }

    @Override
    public void setDepartment(Department department) {
        if (isUnavailable()) return;

        model.setDepartment(department);
        view.updateUi(model.getGroup(), model.getSentence(), model.isDepartmentActived(), model.getDepartment());
    }

    @Override
    public void setProgressId(int progressId) {
        if (isUnavailable()) return;

        model.setProgressId(progressId);
    }

    @Override
    public void onInitDone() {
        if (isUnavailable()) return;

        // The first render always passes a null department, whatever the model may already hold.
        view.updateUi(model.getGroup(), model.getSentence(), model.isDepartmentActived(), null);
    }

    @Override
    public void onSyncGroup(boolean active) {
        if (isUnavailable()) return;

        view.updateUi(model.getGroup(), model.getSentence(), model.isDepartmentActived(), model.getDepartment());
    }

    @Override
    public void onUpdateDone(boolean success, int errorCode) {
        if (isUnavailable()) return;

        // Progress is closed on both outcomes before either the joined box or the error box
        // appears.
        view.stopProgress(model.getProgressId());
        if (success == true) {
            view.showJoinedBox(model.getGroupName());
        } else {
            view.showErrorBox(errorCode);
        }
    }
}
