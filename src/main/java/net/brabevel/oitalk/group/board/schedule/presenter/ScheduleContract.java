/*
 * Declares the two sides of the group schedule screen: the view draws the day list, badges,
 * dialogs, progress and a web view. The presenter receives taps, date choices and lifecycle
 * events, and answers by calling back into the view. Both interfaces are declared only here, so
 * any change to a signature must be matched in every implementing class.
 */
package net.brabevel.oitalk.group.board.schedule.presenter;

import android.content.Intent;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.brabevel.oitalk.activity.base.BasePresenter;
import net.brabevel.oitalk.activity.base.BaseView;
import net.brabevel.oitalk.api.model.Schedule;
import net.brabevel.oitalk.dialog.ListDlg;

/**
 * This specifies the contract between the view and the presenter.
 */
public interface ScheduleContract {
    /**
     * Every method takes plain values, so the view can draw without reading any shared state of
     * its own.
     */
    interface View extends BaseView<Presenter> {
        void updateBadgeUi(int headCount, int commentCount, boolean isGroup);
        /**
         * Redraws the list for one date from the group id, the two admin flags, a map of dot
         * markers keyed by Long and the schedules already filtered to that date.
         */
        void updateList(String groupId, boolean admin, boolean departmentAdmin, HashMap<Long, Object> dots, List<Schedule> items, Date mDate);
        /**
         * Same as the six-argument overload, with an extra position argument passed through to the
         * view.
         */
        void updateList(String groupId, boolean admin, boolean departmentAdmin, HashMap<Long, Object> dots, List<Schedule> items, Date mDate, int pos);
        void updateList();
        void onReloadWebView(String schedules);
        void onUpdateView(int type, String id, Object data);
        void onShowDetailView(String groupId, String id, boolean alone);
        void startProgress();
        /**
         * Takes the progress id that the presenter stored earlier through setProgressId, not one
         * created by the view.
         */
        void stopProgress(int progressId);
        void showErrorBox(int resId);
        void showMoreMenuDlg(Schedule item, List<ListDlg.Item> items);
        void showConfirmDeleteScheduleDlg(Schedule item);
    }

    /**
     * The setters for dates, progress id, selected date and visibility hint store state that later
     * calls rely on.
     */
    interface Presenter extends BasePresenter {
        String getCurrentDate();
        void getQuery(int type, String date, String filter, String option);
        Date getSelectDate();
        void onReceiver(Intent data);
        void onClearBadge(boolean isGroup);
        void onResuming(boolean isUserVisible);
        void onRefresh();
        void clickMoreButton(String scheduleId);
        void clickMoreMenu(Schedule item, int menuId);
        void clickWriteButton(int menuId);
        void deleteSchedule(Schedule item);
        void onInit(boolean isUserVisible);
        void onShowDetail(String scheduleId);
        void onChangeMonth(int year, int month);
        void setDates(String year, String month);
        void setProgressId(int id);
        void setSelectDate(String date);
        void setUserVisibleHint();

    }
}
