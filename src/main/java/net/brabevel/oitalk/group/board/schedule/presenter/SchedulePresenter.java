/*
 * Mediates between the schedule view and a ScheduleModel in both directions. User actions from the
 * view are checked with isFinished and forwarded to the model, and the model reports back through
 * its listener callbacks (initDone, changeMonthDone, deleteDone, importantDone, syncDone and
 * others), which become view calls. The constructor builds the model with this presenter as its
 * listener. onDetachView uninits the model and nulls the activity, view and model, after which
 * isFinished is true and every guarded method does nothing. Progress started before a delete or
 * importance change is ended by the matching callback, except a successful delete, which reloads
 * the web view instead.
 */
package net.brabevel.oitalk.group.board.schedule.presenter;

import android.app.Activity;
import android.content.Intent;

import java.util.Date;
import java.util.HashMap;

import net.brabevel.common.util.DateUtil;
import net.brabevel.oitalk.api.model.Schedule;
import net.brabevel.oitalk.group.board.schedule.data.ScheduleModel;
import net.brabevel.oitalk.group.main.OnGroupMainListener;

public class SchedulePresenter implements ScheduleContract.Presenter, ScheduleModel.OnScheduleModelEventListener {
    private Activity activity = null;
    private ScheduleContract.View view = null;
    private ScheduleModel model = null;

    /**
     * The group listener goes only to the model, and the presenter later reaches it through
     * model.getOnGroupMainListener().
     */
    public SchedulePresenter(Activity activity, ScheduleContract.View view, OnGroupMainListener listener) {
        this.activity = activity;
        this.view = view;
        model = new ScheduleModel(listener, this);
    }

    /**
     * True once either the model or the view is null, which after construction happens through
     * onDetachView.
     */
    @Override
    public boolean isFinished() {
        if (model == null) {
            return true;
        }
        return (view == null) ? true : false;
    }

    /**
     * Fetches the selected date once and converts it with model.getTime, so the items and the date
     * passed to the view always match.
     */
    private void updateListView() {
        if (model == null || view == null) {
            return;
        }

        Date date = model.getSelectDate();
        view.updateList(model.getGroupId(), model.isAdmin(), model.isDepartmentAdmin(), model.getDots(), model.getCurrentDateItems(model.getTime(date)), date);
    }

    /**
     * Identical to updateListView except that it passes pos to the view's position overload.
     */
    private void updateListViewAt(int pos) {
        if (model == null || view == null) {
            return;
        }

        Date date = model.getSelectDate();
        view.updateList(model.getGroupId(), model.isAdmin(), model.isDepartmentAdmin(), model.getDots(), model.getCurrentDateItems(model.getTime(date)), date, pos);
    }

    @Override
    public void changeMonthDone() {
        if (isFinished()) {
            return;
        }

        updateListView();
    }

    @Override
    public void clickMoreButton(String scheduleId) {
        if (isFinished()) {
            return;
        }

        // An id the model cannot find shows no dialog at all.
        Schedule s = model.findItem(scheduleId);
        if (s == null) {
            return;
        }

        // The activity is passed so the model can build the menu entries for this schedule.
        view.showMoreMenuDlg(s, model.getMoreMenuListItems(activity, s));
    }

    @Override
    public void clickMoreMenu(Schedule item, int menuId) {
        if (isFinished() || menuId < 0) {
            return;
        }

        // Menu id 4 opens the modify screen with board type "S", 8 asks for confirmation before
        // deleting, and 1 and 2 both send the item to model.importantSchedule under a progress
        // indicator; any other id is ignored.
        switch (menuId) {
            case 4:
                if (model.getOnGroupMainListener() != null) {
                    model.getOnGroupMainListener().startModifyBoardActivity(item.group_id, model.getGroupName(), item._id, null, "S");
                }
                break;
            case 8:
                view.showConfirmDeleteScheduleDlg(item);
                break;
            case 1:
            case 2:
                view.startProgress();
                model.importantSchedule(item);
                break;
        }
    }

    @Override
    public void clickWriteButton(int menuId) {
        if (isFinished()) {
            return;
        }

        if (model.getOnGroupMainListener() != null) {
            // A menuId of 0 becomes false and any other value true, and the selected date is
            // passed as epoch milliseconds.
            model.getOnGroupMainListener().startWriteScheduleActivity(model.getGroupId(), model.getGroupName(), model.isAdmin(), model.isDepartmentAdmin(), (menuId == 0) ? false : true, model.getSelectDate().getTime());
        }
    }

    @Override
    public void deleteDone(boolean isOk, int errorResId) {
        if (isFinished()) {
            return;
        }

        // On success the reload redraws the schedules and progress is not stopped here; on failure
        // the progress is stopped with the stored id and an error box is shown.
        if (isOk) {
            view.onReloadWebView(model.getCurrentDate());
        } else {
            view.stopProgress(model.getProgressId());
            view.showErrorBox(errorResId);
        }
    }

    @Override
    public void deleteSchedule(Schedule s) {
        if (isFinished()) {
            return;
        }

        // The progress shown here is ended in deleteDone.
        view.startProgress();
        model.deleteSchedule(s);
    }

    @Override
    public String getCurrentDate() {
        // Returns an empty string once the presenter is detached.
        return model != null ? model.getCurrentDate() : "";
    }

    @Override
    public void getQuery(int type, String id, String category, String data) {
        if (isFinished()) {
            return;
        }

        model.getQuery(type, id, category, data);
    }

    @Override
    public Date getSelectDate() {
        // After detach, falls back to DateUtil's current time rather than returning null.
        return model != null ? model.getSelectDate() : DateUtil.getCurrentTimeToDate();
    }

    @Override
    public void importantDone(boolean isOk, int errorResId) {
        if (isFinished()) {
            return;
        }

        // Progress is stopped on either result. Only failures are reported.
        view.stopProgress(model.getProgressId());
        if (!isOk) {
            view.showErrorBox(errorResId);
        }
    }

    @Override
    public void initDone() {
        if (isFinished()) {
            return;
        }

        updateListView();
    }

    @Override
    public void onChangeMonth(int year, int month) {
        if (isFinished()) {
            return;
        }

        model.changeMonth(year, month);
    }

    @Override
    public void onClearBadge(boolean isGroup) {
        if (isFinished()) {
            return;
        }

        model.clearBadges(isGroup);
    }

    @Override
    public void onDetachView() {
        // Uninit runs before the reference is dropped, and the null check allows repeated detach
        // calls.
        if (model != null) {
            model.uninit();
        }

        model = null;
        view = null;
        activity = null;
    }

    @Override
    public void onGetQueryDone(boolean isOk, int type, String id, Object data) {
        if (isFinished()) {
            return;
        }

        // Failed queries are dropped without telling the view.
        if (isOk) {
            view.onUpdateView(type, id, data);
        }
    }

    @Override
    public void onInit(boolean isUserVisible) {
        if (isFinished()) {
            return;
        }

        model.init(isUserVisible);
    }

    @Override
    public void onReceiver(Intent data) {
        if (isFinished()) {
            return;
        }

        model.receiver(data);
    }

    @Override
    public void onRefresh() {
        if (isFinished()) {
            return;
        }

        model.onRefresh();
    }

    @Override
    public void onResuming() {
    }

    @Override
    public void onResuming(boolean isVisibleHint) {
        if (isFinished()) {
            return;
        }

        // The model is consulted only when the page is visible.
        if (isVisibleHint) {
            model.isInitDone();
        }
    }

    @Override
    public void onShowDetail(String scheduleId) {
        if (isFinished()) {
            return;
        }

        // The model decides, from the schedule id, the flag passed as the last argument.
        view.onShowDetailView(model.getGroupId(), scheduleId, model.isAlone(scheduleId));
    }

    @Override
    public void onUpdateDone() {
        if (isFinished()) {
            return;
        }

        view.onReloadWebView(model.getCurrentDate());
    }

    @Override
    public void setDates(String startDate, String endDate) {
        if (isFinished()) {
            return;
        }

        model.setDates(startDate, endDate);
    }

    @Override
    public void setProgressId(int progressId) {
        if (isFinished()) {
            return;
        }

        model.setProgressId(progressId);
    }

    @Override
    public void setSelectDate(String date) {
        if (isFinished()) {
            return;
        }

        model.setSelectDate(date);
    }

    @Override
    public void setUserVisibleHint() {
        if (isFinished()) {
            return;
        }

        model.setUserVisibleHint();
    }

    @Override
    public void syncDone(int result, int updatedResultCode) {
        if (isFinished()) {
            return;
        }

        // Each successful sync reloads the web view and looks up unknown group users, and the
        // first sync also sets both the init and sync flags.
        view.onReloadWebView(model.getCurrentDate());
        model.findUnknownGroupUsers();

        if (!model.isInitDone()) {
            model.setInitDone(true);
        }

        if (!model.isSyncDone()) {
            model.setSyncDone(true);
        }
    }

    @Override
    public void updateBadge(int headCount, int commentCount, boolean isGroup) {
        if (isFinished()) {
            return;
        }

        view.updateBadgeUi(headCount, commentCount, isGroup);
    }

    @Override
    public void updateNotify() {
        if (isFinished()) {
            return;
        }

        // Calls the no-argument updateList, which redraws from the data the view already holds.
        view.updateList();
    }
}
