/*
 * Connects the call list popup view to its model and decides which window a tapped group leads to.
 * A simple group that is not yet agreed goes straight to AGREE. Any other tap fetches the group's
 * senders through the model, then picks OI_PHONE, OI_CONTACT or GUIDE, or reports an error.
 * Lifecycle calls are forwarded to the model, and onDestroy nulls both references so that the
 * guarded entry points return early afterwards.
 */
package net.brabevel.oitalk.activity.popup.presenter;

import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import net.brabevel.oitalk.activity.WIN_NAME;
import net.brabevel.oitalk.activity.popup.model.OicallListPopupModel;
import net.brabevel.oitalk.api.model.Group;

public class OicallListPopupPresenter
        implements OicallListPopupContract.Presenter, OicallListPopupContract.OnOicallListPopupListener {
    private OicallListPopupContract.View view;
    private OicallListPopupModel model;

    public OicallListPopupPresenter(OicallListPopupContract.View view, OicallListPopupModel model) {
        this.view = view;
        this.model = model;
        // Registers as the model's listener so that onInitDone and onError reach this presenter.
        model.setListener(this);
    }

    /**
     * A registered group opens the window last recorded for it. Otherwise the sender count is the
     * size of data when result is 0, and 0 in every other case. If there is no registration check
     * record and the count is 0 or 1, the error is shown; with 2 senders, for example, GUIDE is
     * chosen.
     */
    private void onGroupSendersLoaded(Group group, int result, Object data) {
        WIN_NAME winName;
        if (model.isRegisteredOicall(group._id)) {
            WIN_NAME win_name = model.getOicallWinName(group._id);
            if (win_name == WIN_NAME.OI_PHONE) {
                winName = WIN_NAME.OI_PHONE;
            } else if (win_name == WIN_NAME.OI_CONTACT) {
                winName = WIN_NAME.OI_CONTACT;
            } else {
                winName = win_name;
            }
        } else {
            int count = 0;
            if (result == 0 && data != null) {
                // When result is 0, data is treated as a List of senders.
                count = ((List<?>) data).size();
            }

            if (model.isNoRegisterSenders(group._id) && count <= 1) {
                onError(-100098);
                return;
            } else {
                winName = WIN_NAME.GUIDE;
            }
        }

        view.setResult(winName, group._id);
    }

    @Override
    public void clickItem(Group group) {
        if (isFinished()) return;
        if (group == null) return;

        if (group.isSimple() && !group.isAgree()) {
            view.setResult(WIN_NAME.AGREE, group._id);
            return;
        }

        model.getGroupSenders(group._id, (result, data) ->
                onGroupSendersLoaded(group, result, data));
    }

    @Override
    public boolean isFinished() {
        return model == null || view == null;
    }

    @Override
    public void onDestroy() {
        if (model != null) model.uninit();
        model = null;
        view = null;
    }

    @Override
    public void onError(int errorId) {
        if (isFinished()) return;
        view.showErrorBox(errorId);
    }

    @Override
    public void onInitDone() {
        if (isFinished()) return;
        view.initUi(model.getGroups(), model.isFooterVisible());
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (isFinished()) return;
        model.restoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (isFinished()) return;
        model.saveInstanceState(outState);
    }

    @Override
    public void onStart(Intent intent) {
        if (isFinished()) return;
        model.init(intent);
    }

    @Override
    public void setProgressId(int id) {
        if (isFinished()) return;
        model.setProgressId(id);
    }
}
