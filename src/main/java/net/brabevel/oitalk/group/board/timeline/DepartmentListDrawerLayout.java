/*
 * Runs a navigation drawer whose list shows the departments of the hosting TimelineListActivity
 * under one public section header. The constructor attaches a drawer toggle and builds the
 * RecyclerView, with a DepartmentListAdapter wrapped in a SectionedRecyclerViewAdapter. It also
 * routes the toolbar's navigation clicks to the back listener. setItems later rebuilds the section
 * list and the header and divider position sets, then passes fresh departments and those same set
 * objects to the inner adapter. Drawer open and close events are forwarded to the
 * OnDrawerListener.
 */
package net.brabevel.oitalk.group.board.timeline;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BaseActivityV2;
import net.brabevel.oitalk.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.group.TimelineListActivity;

public class DepartmentListDrawerLayout implements View.OnClickListener, DrawerLayout.DrawerListener, AdapterView.OnItemClickListener, NavigationView.OnNavigationItemSelectedListener {
    private Context context;
    private DrawerLayout drawerLayout;
    private Toolbar toolbar;
    private RecyclerView recyclerView=null;
    private SectionedRecyclerViewAdapter sectionAdapter = null;
    private List<SectionedRecyclerViewAdapter.Section> sections=new ArrayList<>();
    /**
     * Adapter positions drawn as section headers; the same object is handed to
     * DepartmentListAdapter, so clearing it here changes what that adapter reads.
     */
    private SparseBooleanArray headerPositions = new SparseBooleanArray();
    /**
     * Positions whose row ends with a divider, stored one below the header they precede (see
     * markDivider).
     */
    private SparseBooleanArray dividerPositions = new SparseBooleanArray();
    private DepartmentListAdapter departmentAdapter = null;
    private SectionedRecyclerViewAdapter.Section publicSection = null;
    private Map<String,SectionedRecyclerViewAdapter.Section> sectionMap = new HashMap<>();

    private OnMenuItemClickListener backListener = null;
    private OnDrawerListener drawerListener = null;
    /**
     * The activity is kept as context and later cast to TimelineListActivity by getActivity, so
     * any other BaseActivityV2 subclass throws ClassCastException as soon as setupRecyclerView
     * reads departments.
     */
    public DepartmentListDrawerLayout(boolean usePublic , final BaseActivityV2 activity, Toolbar toolbar, DrawerLayout drawerLayout, OnMenuItemClickListener backListener, OnDrawerListener listener) {
        this.context = activity;
        this.drawerLayout = drawerLayout;

        // The toggle is registered as a drawer listener, and syncState matches its indicator to
        // the drawer's current open state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(activity, drawerLayout, toolbar, R.string.app_name,  R.string.app_name);
        this.drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        // The drawer must contain nav_view with an rv_list child, or setupRecyclerView fails with
        // a NullPointerException.
        NavigationView navigationView = (NavigationView) drawerLayout.findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        setupRecyclerView(navigationView);

        this.drawerLayout.addDrawerListener(this);


        this.backListener = backListener;
        this.drawerListener = listener;


        // Overrides the icon and click handler the toggle installed on the toolbar, so a
        // navigation click reaches backListener instead of opening the drawer.
        toolbar.setNavigationIcon(null);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DepartmentListDrawerLayout.this.backListener != null) DepartmentListDrawerLayout.this.backListener.onBack();
            }
        });

        activity.setSupportActionBar(toolbar);
        this.toolbar = toolbar;
    }

    /**
     * Rebuilds the single public section at position 0 and marks it as a header; the Section
     * object is created once and reused across calls.
     */
    private void initSections() {
        sections.clear();
        headerPositions.clear();
        dividerPositions.clear();

        if (publicSection == null) {
            publicSection = new SectionedRecyclerViewAdapter.Section(0, getLabel(R.string.label_public_department), true);
        }
            publicSection.setFirstPosition(0);
            sections.add(0, publicSection);
            markHeader(0);
            // Adds nothing, because position 0 has no row before it to carry a divider.
            markDivider(0);

    }

    private String getLabel(int resId) {
        // A negative id or missing context yields an empty label instead of an exception.
        if (resId < 0 || context == null) return "";
        return context.getString(resId);
    }

    private void setupRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // Departments may still be null here if the activity has not loaded any; setItems supplies
        // them later.
        departmentAdapter = new DepartmentListAdapter(context, getDepartments2(), headerPositions, dividerPositions, new DepartmentListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Department department) {

            }
        });
        // The section adapter wraps the department adapter and inserts header rows inflated from
        // item_group_user_section, with the label in tv_label.
        sectionAdapter = new SectionedRecyclerViewAdapter(context, R.layout.item_group_user_section, R.id.tv_label, departmentAdapter);
        recyclerView.setAdapter(sectionAdapter);
    }

    private void markHeader(int position) {
        headerPositions.append(position, true);
    }

    private void markDivider(int position) {
        // Example: a header at position 5 marks position 4, so the divider falls on the row just
        // above the header.
        if (position > 0) dividerPositions.append(position - 1, true);
    }

    /**
     * If sections is empty, get(0) throws IndexOutOfBoundsException; that exception is caught and
     * printed, leaving the section adapter's previous sections in place.
     */
    private void updateAdapterSections() {
        List<SectionedRecyclerViewAdapter.Section> sectionList = new ArrayList<>();
        try {
            int i = 0;
            sectionList.add(sections.get(i));
            for (i = 1; i < sections.size(); i++) {
                sectionList.add(sections.get(i));
            }

            SectionedRecyclerViewAdapter.Section[] sectionArray = new SectionedRecyclerViewAdapter.Section[sectionList.size()];
            if (sectionAdapter != null) sectionAdapter.setSections(sectionList.toArray(sectionArray));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Nulls the shared collections; setItems must not run afterwards, since initSections
     * dereferences them.
     */
    public void close(){
        if (sections != null) {
            sections.clear();
            sections = null;
        }

        if (headerPositions != null) {
            headerPositions.clear();
            headerPositions = null;
        }

        if (dividerPositions != null) {
            dividerPositions.clear();
            dividerPositions = null;
        }

        if (publicSection != null) {
            publicSection = null;
        }


        if (sectionMap != null) {
            sectionMap.clear();
            sectionMap = null;
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerOpened(View drawerView) {
        if (drawerListener != null) drawerListener.onOpened();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        if (drawerListener != null) drawerListener.onClosed();
    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        return false;
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    public boolean isOpened() {
        // The drawer is expected on the right edge; toggleMenu uses the same gravity.
        return drawerLayout.isDrawerOpen(Gravity.RIGHT);
    }


    public void notifyAdapter() {
        if (getDepartmentAdapter() != null) getDepartmentAdapter().notifyDataSetChanged();
    }

    private DepartmentListAdapter getDepartmentAdapter() {
        return departmentAdapter;
    }

    private List<Department> getDepartments2() {
        // Yields null when there is no context; the adapters receive that null list.
        return (getActivity() != null) ? getActivity().getDepartments() : null;
    }
    /**
     * Can be called from any thread, because the work is posted to the UI thread. There, positions
     * are reset first, then the sections are pushed, then the inner adapter gets new departments
     * with the same position sets, and finally a refresh is requested.
     */
    public void setItems() {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initSections();
                updateAdapterSections();
                if (getDepartmentAdapter() != null)
                    getDepartmentAdapter().setItems(getDepartments2(), headerPositions, dividerPositions);
                notifyAdapter();
            }
        });
    }
    private TimelineListActivity getActivity() {
        return (context == null) ? null : ((TimelineListActivity) context);
    }

    public void toggleMenu() {

        // Guards against a missing drawer; isOpened would otherwise dereference it.
        if (drawerLayout == null) return;

        if (isOpened()) drawerLayout.closeDrawer(Gravity.RIGHT);
        else drawerLayout.openDrawer(Gravity.RIGHT);
    }

    public interface OnMenuItemClickListener {
        void onBack();
    }

    public interface OnDrawerListener {
        void onOpened();
        void onClosed();
    }
}
