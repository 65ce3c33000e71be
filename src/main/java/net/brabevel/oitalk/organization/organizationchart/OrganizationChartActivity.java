/*
 * Reads the group's extras into fields once, then gives each of two fragments its own argument
 * bundle built from those fields and pages between them with a ViewPager kept in step with a
 * TabLayout in both directions. The chart fragment reports department checks back through
 * OnDepartmentCheckItem, which keeps checkedDepartments in check order; isExistDepartment reads
 * that map. Two broadcast actions are forwarded to the chart fragment, and any other action goes
 * to the base class. On destroy, pending handler work is dropped, and when the screen was opened
 * from OiCall it is recorded for the group.
 */
package net.brabevel.oitalk.organization.organizationchart;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.LinkedHashMap;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.database.OicallDB;
import net.brabevel.oitalk.keyboard.SoftKeyboard;

/**
 * Organisation chart of a group in two tabs: the department tree (OrganiChartFragment) and the
 * member directory (OrganiGroupUserFragment). Opened for groups whose members see the whole chart
 * (shown_org other than 1 and 2). From OiCall (oicall_extra) a picked member's number goes back to
 * the caller.
 */
public class OrganizationChartActivity extends BasePermissionActivityV2
        implements OrganiChartFragment.OnDepartmentCheckItemListener, OrganiGroupUserFragment.OnUserCheckItemListener {

    /**
     * Page and tab indexes. They hold because initView adds the chart fragment and its tab first
     * and the member fragment and its tab second; getChartFragment relies on TAB_CHART being 0.
     */
    public static final int TAB_CHART = 0;
    public static final int TAB_GROUP_MEMBER = 1;

    /**
     * Transaction id of the OiCall placed from a member row; the member fragments write it.
     */
    public static String smTranId = "";

    /**
     * Created with no Looper argument, so it posts to the thread that builds the activity;
     * onDestroy clears it so queued work does not run after the screen is gone.
     */
    public Handler mHandler = new Handler();

    private TabLayout tabLayout = null;
    private ViewPager viewPager = null;
    private OrganiChartFragmentPagerAdapter pagerAdapter = null;

    /**
     * These defaults stay when an extra is missing: both booleans are false and totalTime is 0.
     */
    private String groupId = "";
    private String groupName = "";
    private boolean admin = false;
    private boolean departmentAdmin = false;
    private boolean oicallExtra = false;
    private boolean enterMain = false;
    private int totalTime = 0;

    /**
     * Checked departments, id to name, in the order they were checked.
     */
    private final LinkedHashMap<String, String> checkedDepartments = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView so that the inflated
        // views use it.
        setTheme(isB2C() ? R.style.AppBase_Theme : R.style.AppBase_Theme_B2B);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organization_chart);

        // Must run before initView, because buildArguments copies these fields into the fragments;
        // in the other order both fragments would get the defaults.
        readIntentExtras(getIntent());
        initView();
    }

    private void readIntentExtras(Intent intent) {
        groupId = getIntentStr(intent, "group_id");
        groupName = getIntentStr(intent, "group_name");
        admin = intent.getBooleanExtra("admin", false);
        departmentAdmin = intent.getBooleanExtra("department_admin", false);
        oicallExtra = intent.getBooleanExtra("oicall_extra", false);
        enterMain = intent.getBooleanExtra("enter_main", false);
        totalTime = intent.getIntExtra("total_time", 0);
    }

    /**
     * Returns a new Bundle on every call, so the two fragments never share one instance. Both get
     * the same values, including list_item_type 10.
     */
    private Bundle buildArguments() {
        Bundle arguments = new Bundle();
        arguments.putString("group_id", groupId);
        arguments.putString("group_name", groupName);
        arguments.putBoolean("admin", admin);
        arguments.putBoolean("department_admin", departmentAdmin);
        arguments.putInt("list_item_type", 10);
        arguments.putBoolean("oicall_extra", oicallExtra);
        arguments.putInt("total_time", totalTime);
        arguments.putBoolean("enter_main", enterMain);
        return arguments;
    }

    private void initView() {
        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.pager);

        // The order in which fragments are added fixes their page index: chart is 0, members is 1.
        pagerAdapter = new OrganiChartFragmentPagerAdapter(this, getSupportFragmentManager());

        OrganiChartFragment chartFragment = new OrganiChartFragment();
        chartFragment.setArguments(buildArguments());
        pagerAdapter.addFragment(chartFragment);

        OrganiGroupUserFragment userFragment = new OrganiGroupUserFragment();
        userFragment.setArguments(buildArguments());
        pagerAdapter.addFragment(userFragment);

        viewPager.setAdapter(pagerAdapter);
        // This listener moves the tab indicator when the user swipes, and the tab listener below
        // moves the pager when a tab is tapped, which keeps the two in step. Once a swipe settles
        // (SCROLL_STATE_IDLE), the soft keyboard is closed.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout) {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    SoftKeyboard.close(viewPager);
                }
            }
        });

        // Clears any existing tabs so that only the two added next exist, in the same order as the
        // pages.
        tabLayout.removeAllTabs();
        addTab(R.string.label_organization_chart);
        addTab(R.string.label_group_member);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A tab's position equals its page index because tabs and fragments were added in
                // the same order.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    private void addTab(int titleRes) {
        // A custom tab view is used. The null checks mean a layout without tv_label gives a blank
        // tab instead of a crash.
        TabLayout.Tab tab = tabLayout.newTab().setCustomView(R.layout.layout_tab_item);
        View customView = tab.getCustomView();
        if (customView != null) {
            TextView label = customView.findViewById(R.id.tv_label);
            if (label != null) {
                label.setText(titleRes);
            }
        }
        tabLayout.addTab(tab);
    }

    public boolean isCurrentTab(int index) {
        // Returns false before initView has assigned the pager.
        return viewPager != null && viewPager.getCurrentItem() == index;
    }

    /**
     * True when the department is among the checked ones.
     */
    public boolean isExistDepartment(String departmentId) {
        // A null id always gives false.
        return departmentId != null && checkedDepartments.containsKey(departmentId);
    }

    @Override
    public void OnDepartmentCheckItem(Department department, boolean checked) {
        if (department == null) {
            return;
        }
        if (checked) {
            // Keyed by department id. Checking an id that is already present replaces its name but
            // keeps its first position in the LinkedHashMap; unchecking an id that is not present
            // changes nothing.
            checkedDepartments.put(department._id, department.name);
        } else {
            checkedDepartments.remove(department._id);
        }
    }

    @Override
    public void OnUserCheckItem(GroupUser user) {
        // The member rows keep their own checked state; the chart has nothing to add for them.
    }

    @Override
    public IntentFilter getIntentFilter() {
        // Only these two actions are registered for this screen's receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("net.brabevel.oitalk.update_total_group_user_count");
        filter.addAction("net.brabevel.oitalk.update_chart");
        return filter;
    }

    @Override
    protected void onReceive(Intent intent) {
        String action = intent.getAction();
        if ("net.brabevel.oitalk.update_total_group_user_count".equals(action) || "net.brabevel.oitalk.update_chart".equals(action)) {
            OrganiChartFragment chartFragment = getChartFragment();
            if (chartFragment != null) {
                chartFragment.onReceiver(intent);
            }
        } else {
            super.onReceive(intent);
        }
    }

    private OrganiChartFragment getChartFragment() {
        try {
            // Fetches page TAB_CHART from the adapter. Any exception, including a failed cast, is
            // printed and gives null, and onReceive then drops the broadcast.
            return (OrganiChartFragment) pagerAdapter.getItem(TAB_CHART);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume, so the group name is shown again after returning from another
        // screen.
        setTitle(groupName, "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback and message on this handler.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        // From OiCall this screen is recorded as the last one shown for the group, so OiCall
        // reopens it.
        if (oicallExtra) {
            OicallDB.getInstance().insertLastDisplay(groupId, "OrganizationChartActivity");
        }
    }
}
