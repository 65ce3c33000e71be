/*
 * Shows a group's usage time as an expandable list, with one group per month and one row per day.
 * onCreate loads UserUsageHistory records for the group id from DBManager and folds them into
 * monthKeys, which holds months in the order first seen, and itemsByMonth, which maps a month to
 * its day entries. Both structures are the same instances the adapter holds, so a refresh after
 * loading is enough to show them. A second path, handleLogs and handleLog, adds up raw call logs
 * into per-day totals and uses the same fields. Group and child clicks are consumed, so the user
 * cannot collapse months.
 */
package net.brabevel.oitalk.oiphone;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DateUtil;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.api.model.OicallLog;
import net.brabevel.oitalk.api.model.OicallLogSub;
import net.brabevel.oitalk.api.model.UserUsageHistory;
import net.brabevel.oitalk.database.DBManager;

public class OiPhoneUsageHistoryActivity
    extends BasePermissionActivityV2
    implements View.OnClickListener
{
    private OiPhoneUsageHistoryAdapter adapter;
    /**
     * Day entries for the month being built. It is put into itemsByMonth under that month as
     * entries are added.
     */
    private List<OicallLogSub> currentDayItems = new ArrayList();
    private String currentDate = "";
    private String currentDay = "";
    private OicallLogSub currentItem = null;
    private String currentMonth = "";
    /**
     * Seconds summed for the day being built by handleLog, and reset once that day is filed.
     */
    private int dayViewTime = 0;
    private FrameLayout emptyView;
    private String groupId = "";
    /**
     * Shared by reference with the adapter built in initView, so it is mutated in place and never
     * reassigned.
     */
    private HashMap<String, List<OicallLogSub>> itemsByMonth = new HashMap();
    private ExpandableListView listView;
    private List<String> monthKeys = new ArrayList();
    /**
     * Compared against totalLogCount to spot the last log, so that the final day gets flushed.
     */
    private int processedLogCount = 0;
    private String previousMonth = "";
    private int totalLogCount = 0;

    /**
     * The database read is synchronous, and the callback runs on the same thread right after the
     * lists are filled.
     */
    private void loadUsageHistory(String groupId, Callbacks.Callback0 callback)
    {
        handleUsageHistoryList(DBManager.getInstance().getUseageHistorys(groupId));
        if (callback != null) {
            callback.onDone();
        }
    }

    private void setupActionBar()
    {
        ActionBar actionBar = getSupportActionBar();
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        View customView = LayoutInflater.from(this).inflate(R.layout.oicall_actionbar_custom, null);
        actionBar.setCustomView(customView);
        TextView titleText = (TextView)customView.findViewById(R.id.text1);
        LinearLayout backButton = (LinearLayout)customView.findViewById(R.id.action_back);
        backButton.setOnClickListener(this);
        titleText.setText(getResources().getString(R.string.label_usage_history));
        actionBar.setCustomView(customView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT));
        backButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View paramAnonymousView)
            {
                OiPhoneUsageHistoryActivity.this.finish();
            }
        });
    }

    private void initView()
    {
        this.listView = ((ExpandableListView)findViewById(R.id.lv_oicall_usage_list));
        this.emptyView = ((FrameLayout)findViewById(R.id.fl_reg_empty));
        // The adapter receives the live monthKeys and itemsByMonth, not copies.
        this.adapter = new OiPhoneUsageHistoryAdapter(this, this.monthKeys, this.itemsByMonth);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
        {
            public boolean onGroupClick(ExpandableListView paramAnonymousExpandableListView, View paramAnonymousView, int paramAnonymousInt, long paramAnonymousLong)
            {
                // Returning true consumes the click, so the list does not run its default expand
                // or collapse, and groups stay as expandNonEmptyGroups left them.
                return true;
            }
        });
        this.listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
        {
            public boolean onChildClick(ExpandableListView paramAnonymousExpandableListView, View paramAnonymousView, int paramAnonymousInt1, int paramAnonymousInt2, long paramAnonymousLong)
            {
                return true;
            }
        });
    }

    private void notifyAdapter()
    {
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * A new day is detected when a log's date differs from the previous log's, so logs for one
     * date merge only when adjacent. For example, with three logs (Jan 1 60 s, Jan 1 30 s, Jan 2
     * 10 s): the first opens Jan and sets dayViewTime to 60, and the second raises it to 90. The
     * third changes the date, so it files Jan 1 = 90 and resets to 10. Being the last log, it then
     * flushes Jan 2 = 10.
     */
    private void handleLog(OicallLog log)
    {
        if (log == null) {
            return;
        }
        String startDt = log.call_result.start_dt;
        this.previousMonth = this.currentMonth;
        this.processedLogCount += 1;
        if (!this.previousMonth.equals(DateUtil.getDateYM(this, startDt)))
        {
            this.monthKeys.add(DateUtil.getDateYM(this, startDt));
            this.currentMonth = DateUtil.getDateYM(this, startDt);
        }
        if (!this.currentDate.equals(DateUtil.getDateYMD(this, startDt)))
        {
            if (this.dayViewTime > 0)
            {
                this.currentItem = new OicallLogSub();
                this.currentItem.day = this.currentDay;
                this.currentItem.totalTime = this.dayViewTime;
                this.currentDayItems.add(this.currentItem);
                this.itemsByMonth.put(this.previousMonth, this.currentDayItems);
                // A month change starts a fresh list only after the finished day has been stored
                // under the old month.
                if (!this.previousMonth.equals(this.currentMonth))
                {
                    this.currentDayItems = new ArrayList();
                }
                this.dayViewTime = 0;
            }
            this.currentDate = DateUtil.getDateYMD(this, startDt);
            this.currentDay = DateUtil.getDateDay(this, startDt);
        }
        this.dayViewTime += log.view_time_sec;
        // Only the last log flushes the pending day. A day whose total is 0 produces no entry.
        if ((this.dayViewTime > 0) && (this.processedLogCount == this.totalLogCount)) {
            flushCurrentDay();
        }
    }

    private void handleLogs(List<OicallLog> logs)
    {
        if ((logs != null) && (!logs.isEmpty()))
        {
            this.listView.setVisibility(View.VISIBLE);
            this.emptyView.setVisibility(View.GONE);
            // Set before the loop, so handleLog can tell when it processes the last log.
            this.totalLogCount = logs.size();
            for (OicallLog log : logs) {
                handleLog(log);
            }
            return;
        }
        this.listView.setVisibility(View.GONE);
        this.emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Each record already holds a whole day's total. Records with view_time 0 are skipped. A month
     * change is detected against the previous record only, so records must arrive grouped by
     * month.
     */
    private void handleUsageHistory(UserUsageHistory history)
    {
        if ((history != null) && (history.view_time != 0))
        {
            if (!this.currentMonth.equals(history.date))
            {
                this.monthKeys.add(history.date);
                this.currentMonth = history.date;
                this.currentDayItems = new ArrayList();
            }
            this.currentItem = new OicallLogSub();
            this.currentItem.day = history.date_of_day;
            this.currentItem.totalTime = history.view_time;
            this.currentDayItems.add(this.currentItem);
            // Putting the same list again on each record is harmless, because the entry already
            // points to that list.
            this.itemsByMonth.put(history.date, this.currentDayItems);
        }
    }

    private void handleUsageHistoryList(List<UserUsageHistory> histories)
    {
        if ((histories != null) && (!histories.isEmpty()))
        {
            this.listView.setVisibility(View.VISIBLE);
            this.emptyView.setVisibility(View.GONE);
            for (UserUsageHistory history : histories) {
                handleUsageHistory(history);
            }
            return;
        }
        this.listView.setVisibility(View.GONE);
        this.emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Each group is collapsed first and then expanded only if it has children, so empty months end
     * up closed. A failure on one group is logged and the loop moves on to the next.
     */
    private void expandNonEmptyGroups()
    {
        int i = this.monthKeys.size();
        for (int j = 0;; j++)
        {
            if (j >= i) {
                return;
            }
            try
            {
                if (this.listView.isGroupExpanded(j)) {
                    this.listView.collapseGroup(j);
                }
                if (getAdapter().getChildrenCount(j) > 0) {
                    this.listView.expandGroup(j);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    private OiPhoneUsageHistoryAdapter getAdapter()
    {
        return this.adapter;
    }

    /**
     * Files the pending day under currentMonth and clears the running total.
     */
    private void flushCurrentDay()
    {
        this.currentItem = new OicallLogSub();
        this.currentItem.day = this.currentDay;
        this.currentItem.totalTime = this.dayViewTime;
        this.currentDayItems.add(this.currentItem);
        this.itemsByMonth.put(this.currentMonth, this.currentDayItems);
        this.dayViewTime = 0;
    }

    public IntentFilter getIntentFilter()
    {
        return null;
    }

    public void onClick(View view)
    {
        super.onClick(view);
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        int i;
        if (isB2C()) {
            i = R.style.AppBase_Theme;
        } else {
            i = R.style.AppBase_Theme_B2B;
        }
        setTheme(i);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oiphone_usage_history);
        this.groupId = getIntentStr(getIntent(), "group_id");
        initView();
        loadUsageHistory(this.groupId, new Callbacks.Callback0()
        {
            public void onDone()
            {
                // setItems passes the map the adapter already holds. Groups are expanded before
                // the refresh so that the first redraw shows the days.
                if (OiPhoneUsageHistoryActivity.this.adapter != null)
                {
                    OiPhoneUsageHistoryActivity.this.adapter.setItems(itemsByMonth);
                    expandNonEmptyGroups();
                    notifyAdapter();
                }
            }
        });
    }

    protected void onResume()
    {
        super.onResume();
        setTitle(getString(R.string.label_usage_history), "");
    }
}
