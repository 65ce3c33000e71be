/*
 * Hosts the schedule calendar, which is drawn as a page in a Cordova web view, and connects that
 * page to a presenter. The presenter is created in onCreate and set to null in onDestroy, so every
 * callback checks it for null first. Calls from the page's JavaScript come in through the bridge
 * registered in addJavascriptInterface and go to the presenter. The presenter answers through
 * onUpdateView, which runs a javascript: URL in the stored web view. Dialogs, progress indicators
 * and badges are posted to the UI thread through runOnUiThread, and the list and scroll callbacks
 * do nothing here.
 */
package net.brabevel.oitalk.group.board.schedule;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.brabevel.common.Debug;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model.Schedule;
import net.brabevel.oitalk.dialog.ListDlg;
import net.brabevel.oitalk.dialog.MessageBox;
import net.brabevel.oitalk.dialog.base.BaseDialog;
import net.brabevel.oitalk.fragment.CordovaFragment;
import net.brabevel.oitalk.group.board.schedule.presenter.ScheduleContract;
import net.brabevel.oitalk.group.board.schedule.presenter.SchedulePresenter;
import net.brabevel.oitalk.organization.tab.Tabs;

import org.apache.cordova.engine.SystemWebView;
import org.json.JSONObject;

public class ScheduleFragment extends CordovaFragment implements ScheduleContract.View, AbsListView.OnScrollListener {

    private ScheduleContract.Presenter presenter = null;

    private SystemWebView webView;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_schedule;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Debug.trace("++++++ ScheduleFragment onCreate {");
        super.onCreate(savedInstanceState);

        // The context is cast to Activity, so this fragment must be attached to an Activity when
        // it is created. onInit is told whether tab position 1 is the current tab.
        this.presenter = new SchedulePresenter((Activity)getContext(), this, mOnGroupMainListener);
        this.presenter.onInit(isCurrentTab(1));

        Debug.trace("++++++ ScheduleFragment onCreate }");
    }

    /**
     * Returns the presenter's selected date in epoch milliseconds, or 0 once onDestroy has cleared
     * the presenter.
     */
    public long getSelectTime() {
        long selectTime = 0;
        if (this.presenter != null) {
            selectTime = this.presenter.getSelectDate().getTime();
        }

        return selectTime;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (this.presenter != null) {
            // The presenter is detached before the field is cleared, so it can let go of this view
            // while the reference still exists.
            this.presenter.onDetachView();
        }

        // With the field null, later bridge calls, broadcasts and UI runnables become no-ops.
        this.presenter = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onReceiver(Intent intent) {
        if (this.presenter == null) {
            return;
        }

        this.presenter.onReceiver(intent);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (this.presenter != null) {
            // Passes the same tab-1 state that onCreate gave to onInit.
            this.presenter.onResuming(isCurrentTab(1));
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Debug.trace("#### ScheduleFragment setUserVisibleHint {");
        Debug.trace("#### ScheduleFragment setUserVisibleHint = " + isResumed() + ", " + isVisible() + ", " + isVisibleToUser);
        // Only the change to visible is passed to the presenter; becoming hidden is ignored.
        if (!isVisibleToUser) {
            return;
        }

        if (this.presenter != null) {
            this.presenter.setUserVisibleHint();
        }
        Debug.trace("#### ScheduleFragment setUserVisibleHint }");
    }

    @Override
    public void updateList() {
    }

    @Override
    public void updateList(String query, boolean isFirst, boolean replace, HashMap<Long, Object> map, List<Schedule> list, Date firstDate) {
    }

    @Override
    public void updateList(String query, boolean isFirst, boolean replace, HashMap<Long, Object> map, List<Schedule> list, Date firstDate, int animDirection) {

    }

    @Override
    public void onUpdateView(final int seqno, final String functionName, final Object data) {
        // webView stays null until addJavascriptInterface runs, so updates sent before that are
        // dropped.
        if (this.webView == null) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // data must be a JSONObject; the cast sits outside the try block.
                JSONObject jsonObject = (JSONObject)data;
                // For example, functionName "cb", seqno 3 and data {"a":1} produce
                // javascript:cb(3, {"a":1}), which calls that page function with the request
                // number.
                String jsCode = "javascript:" + functionName + "(" + seqno + ", " + jsonObject.toString() + ")";
                Debug.trace("++++++++ jsCode = " + jsCode);
                try {
                    webView.loadUrl(jsCode);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

    }

    @Override
    public void onShowDetailView(final String scheduleId, final String start, final boolean isPlan) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The group main listener can be null, and then no detail screen opens.
                if (mOnGroupMainListener != null) {
                    mOnGroupMainListener.startScheduleDetailActivity(scheduleId, start, isPlan);
                }
            }
        });
    }

    @Override
    public void updateBadgeUi(final int investListCount, final int selectRemoveCount, final boolean isSelected) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The count for tab position 1 goes through the static Tabs helper, while
                // selectRemoveCount goes on this fragment's badge with id 10003.
                Tabs.setBadgeCount(1, investListCount, isSelected);
                setBadgeCount(10003, selectRemoveCount);
            }
        });
    }

    @Override
    public void onPageStarted() {

    }

    @Override
    public void onPageFinished() {
        if (this.presenter != null) {
            // A refresh is asked for only after the page has finished loading, so its functions
            // exist when the presenter replies through onUpdateView.
            this.presenter.onRefresh();
        }
    }

    @Override
    public void onReloadWebView(String dateStr){
        // Reload requests are ignored until the web view has been registered.
        if (this.webView == null) {
            return;
        }
        reloadWebView(dateStr);
    }

    @Override
    public void setPresenter(ScheduleContract.Presenter presenter) {

    }

    @Override
    protected boolean isCurrentTab(int position) {
        // Returns false when no group main listener is set.
        return mOnGroupMainListener != null ? mOnGroupMainListener.isCurrentTab(position) : false;
    }

    @Override
    public void addJavascriptInterface(SystemWebView webView) {
        // The web view is stored here for onUpdateView and onReloadWebView. The bridge is exposed
        // to the page as "jsinterface". Bridge methods run off the UI thread and can arrive after
        // onDestroy, so each one reads the presenter field and checks it for null.
        this.webView = webView;
        this.webView.addJavascriptInterface(new ScheduleWebViewInterface(new ScheduleWebViewInterface.OnNativeResponseListener() {
            @Override
            public void onQuery(int seqno, String start, String end, String callback) {
                Debug.trace("++++++ ScheduleFragment onQuery()");
                if (presenter != null) {
                    // seqno and callback go to the presenter unchanged, so its reply can be
                    // matched to this query.
                    presenter.getQuery(seqno, start, end, callback);
                }
            }
            @Override
            public void onShowDetail(String scheduleId) {
                if (presenter != null) {
                    presenter.onShowDetail(scheduleId);
                }
            }
            @Override
            public void onDateSelected(String start) {
                Debug.trace("@@@@@ 일정 선택됨 알림 = " + start);
                if (presenter != null) {
                    presenter.setSelectDate(start);
                }
            }
            @Override
            public void refresh() {
                Debug.trace("++++++ ScheduleFragment refresh()");
                if (presenter != null) {
                    presenter.onRefresh();
                }
            }
        }), "jsinterface");
    }

    @Override
    public void onSwipeRefresh() {

    }

    @Override
    public void clearBadge(boolean isResume) {
        if (this.presenter == null) {
            return;
        }

        // The flag is passed on as it is; nothing happens once the presenter is gone.
        this.presenter.onClearBadge(isResume);
    }

    @Override
    public void clickWriteButton() {
    }

    @Override
    public void clickWriteButton(int requestCode) {
        if (this.presenter == null) {
            return;
        }

        // The request code is passed to the presenter; the overload with no arguments does
        // nothing.
        this.presenter.clickWriteButton(requestCode);
    }

    @Override
    public void startProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The presenter may be cleared before this runnable runs, and then no progress
                // indicator is shown at all.
                if (presenter == null) {
                    return;
                }

                // The presenter keeps the id that App.showProgress returns, so it can later pass
                // it to stopProgress.
                presenter.setProgressId(App.showProgress(getLifecycleActivity()));
            }
        });
    }

    @Override
    public void stopProgress(int progressId) {
        hideProgress(progressId);

        if (this.presenter != null) {
            // The stored id is reset to -1 after hiding.
            this.presenter.setProgressId(-1);
        }
    }

    @Override
    public void showErrorBox(final int errorCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only these two codes show a message; any other code shows nothing.
                switch (errorCode) {
                    case -8:
                        showMessage(getString(R.string.fail_write_permission));
                        break;
                    case -20000:
                        showMessage(getString(R.string.deleted_fail));
                        break;
                }
            }
        });
    }

    @Override
    public String getCurrentDate(){
        return this.presenter != null ? this.presenter.getCurrentDate() : "";
    }

    @Override
    public View loadView(View view) {
        return view;
    }

    private void showMessage(String message) {
        try {
            // Any exception thrown while showing the dialog is caught and printed instead of
            // passed on.
            MessageBox.showMessage(getLifecycleActivity(), message);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void showConfirmDeleteScheduleDlg(final Schedule schedule) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MessageBox.showConfirmMessage(getLifecycleActivity(),
                        getString(R.string.alert_delete_title),
                        getString(R.string.alert_delete_comment), new BaseDialog.OnDialogClickListener() {

                    @Override
                    public void onBackPressed() {
                    }

                    @Override
                    public void onClick(int code, int btnCode) {
                        // Only the OK button deletes; other buttons and the back key do nothing.
                        if (btnCode == BaseDialog.BTN_OK) { // 삭제
                            if (presenter != null) {
                                presenter.deleteSchedule(schedule);
                            }
                        }
                    }

                });
                // The positive button's label is set after the dialog is shown.
                MessageBox.setButtonPositiveText(R.string.action_board_delete);
            }
        });
    }

    @Override
    public void showMoreMenuDlg(final Schedule schedule, final List<ListDlg.Item> items) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ListDlg.show(getLifecycleActivity(), getString(R.string.choice_works), items);
                // The click listener is set on the shared ListDlg instance that show has just
                // created or reused.
                ListDlg.instance().setOnItemClickListener(new ListDlg.OnItemClickListener() {
                    @Override
                    public void onItemClick(int i) {
                        // i indexes the same items list that was passed in.
                        ListDlg.Item item = items.get(i);
                        if (item != null && item.obj != null) {
                            // item.obj holds the action code and is unboxed by the cast; an item
                            // without obj is ignored.
                            int actionCode = (int)item.obj;
                            if (presenter != null) {
                                presenter.clickMoreMenu(schedule, actionCode);
                            }
                        }
                    }
                });
            }
        });
    }

}
