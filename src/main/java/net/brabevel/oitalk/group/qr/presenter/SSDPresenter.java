/*
 * Drives multi-select of departments for a group. After init, the model calls onInitDone. That
 * shows the header text, starts progress and syncs departments, and onSyncDeptsDone then draws the
 * list. Clicks toggle department ids held by the model. clickNextStep validates the selection
 * before handing everything to the next activity. Every method except attachView and detachView
 * returns early until both model and view exist.
 */
package net.brabevel.oitalk.group.qr.presenter;

import android.content.Context;
import android.content.Intent;

import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.group.qr.data.SSDModel;

public class SSDPresenter implements SSDContract.Presenter, SSDModel.OnSSDListener {

    private SSDModel model = null;
    private SSDContract.View view = null;

    public SSDPresenter(Context context) {
        model = new SSDModel(context, this);
    }

    private boolean isNotReady() {
        return model == null || view == null;
    }

    @Override
    public void attachView(SSDContract.View view) {
        this.view = view;
    }

    @Override
    public void clickCancel() {
        if(isNotReady()) return;

        // Selection is cleared and the list is redrawn with -1, since no progress is open here.
        model.clearDeptIds();
        view.updateUi(model.getDeptItems(), -1);
    }

    @Override
    public void clickItem(Department item) {
        if(isNotReady()) return;
        if(item == null) return;

        // A selected id is deselected. An unselected id is added only when isDuplicateDong rejects
        // no conflict; otherwise an error box is shown and the list is redrawn unchanged.
        if(model.isExistDept(item._id)) {
            model.removeDeptId(item._id);
        } else {
            if(!model.isDuplicateDong(item._id)) {
                model.setDeptId(item._id);
            } else {
                view.showErrorBox(-200009, model.getLabel());
            }
        }

        view.updateUi(model.getDeptItems(), -1);
    }

    @Override
    public void clickNextStep(boolean confirmRepDept) {
        if(isNotReady()) return;

        // An empty selection blocks continuing only when the model marks the choice essential; an
        // optional step passes with no ids.
        if(model.isEmptyDeptIds() && model.isEssential()) {
            view.showErrorBox(-200008, model.getLabel());
            return;
        }

        // 2개 이상 선택한 경우에만 대표부서를 확인한다.
        if(!confirmRepDept && model.getDeptIdsCount() >= 2) {
            // For example, with three ids selected and confirmRepDept false, the names are shown
            // for confirmation; a later call with true skips this check.
            view.showDepartmentSelectionConfirmBox(model.getSelectedDepartmentNames());
            return;
        }

        view.startNextStepActivity(
                model.getGroupId(),
                model.getGroupName(),
                model.getType(),
                model.getCodeNums(),
                model.getRequestJoin(),
                model.getUi(),
                model.getDeptIds()
        );
    }

    @Override
    public void detachView() {
        if(model != null)
            model.uninit();
        model = null;
        view = null;
    }

    @Override
    public void init(Intent intent) {
        if(isNotReady()) return;

        model.init(intent);
    }

    @Override
    public void onInitDone() {
        if(isNotReady()) return;

        view.updateUi(model.getGroupName(), model.getLabel(), model.getSentence());
        view.startProgress();
        model.syncDepartments(model.getGroupId());
    }

    @Override
    public void onSyncDeptsDone(int baseErrorCode) {
        if(isNotReady()) return;

        // The list is drawn before the error box, so a failed sync still shows whatever items the
        // model holds.
        view.updateUi(model.getDeptItems(), model.getProgressId());
        model.setProgressId(-1);

        if(baseErrorCode < 0) {
            view.showErrorBox(baseErrorCode, model.getLabel());
        }
    }

    @Override
    public void setProgressId(int progressId) {
        if(isNotReady()) return;
        model.setProgressId(progressId);
    }
}
