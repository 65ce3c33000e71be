/*
 * Shows the user's organizations and parties as an expandable list and opens the alarm-settings
 * screen for whichever row is tapped. onCreate builds the views and the adapter first, then
 * loadData fills orgMap and partyMap on the calling thread and its callback rebuilds the section
 * titles and refreshes the list on the UI thread. The adapter is handed the same groupTitles list
 * and map instances this activity mutates, so in-place changes reach it after a data-set
 * notification. Sections are ordered organizations first and parties second, and the adapter
 * decides what each section holds from that order.
 */
package net.brabevel.oitalk.setting.OrgPartyAlarmSettings;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivity;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.Party;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.organization.Groups;
import net.brabevel.oitalk.setting.OrgPartyAlarmSettings.adapter.OrgPartyAlarmSettingsListAdapter;

public class OrgPartyAlarmSettingsListActivity extends BasePermissionActivity implements View.OnClickListener {

    // [S] Variables
    private List<String> groupTitles = new ArrayList<>();
    /**
     * Keyed by the localized "my org" label; holds a single entry, and only when Groups returned a
     * non-empty list, so isEmpty() means "no organizations".
     */
    private Map<String, List<Group>> orgMap = new HashMap<String, List<Group>>();
    /**
     * Same pattern as orgMap for parties: one entry under the "my party" label, present only when
     * the database returned parties.
     */
    private Map<String, List<Party>> partyMap = new HashMap<String, List<Party>>();

    private OrgPartyAlarmSettingsListAdapter adapter;

    private ExpandableListView listView = null;
    private View emptyView = null;
    private TextView emptyText = null;

    /**
     * Read from the "title" intent extra in onCreate and applied in onResume.
     */
    private String title = "";
    // [E] Variables


    // [S] Common Lifecycle Methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the inflated layout picks
        // it up.
        setTheme(R.style.DefaultTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org_party_alarm_settings_list);

        title = getIntentStr(getIntent(), "title");

        // Must run before loadData: the load callback calls refreshView, which uses the adapter
        // and listView created here.
        initView();

        // loadData invokes this callback synchronously before returning; refreshView still posts
        // its work through runOnUiThread.
        loadData(new Callbacks.Callback0() {
            @Override
            public void onDone() {
                updateGroupTitles();
                refreshView();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTitle(title, "");
    }

    @Override
    public IntentFilter getIntentFilter() {
        // Returns null, so this screen supplies no intent filter.
        return null;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void initActionBar() {
    }

    @Override
    public void onActionBarHomeButtonClicked() {
        // The app-bar home button simply closes this screen.
        finish();
    }
    // [E] Common Lifecycle Methods


    // [S] Private Methods
    // 모든 그룹을 전부확장 시키는 메서드 : getGroupCount() 와 getChildrenCount() 가 0이상일때만 수행
    private void expandAllGroups() {

        if (getAdapter() != null) {

            // Counts titles directly instead of asking the adapter; the two agree because the
            // adapter holds this same list.
            int groupCount = getGroupTitles().size();

            for (int groupPosition = 0; groupPosition < groupCount; groupPosition++) {
                // Sections with no children stay collapsed.
                if (getAdapter().getChildrenCount(groupPosition) > 0) listView.expandGroup(groupPosition);
            }
        }
    }


    // [S] Getter
    private View getEmptyView() {
        return findViewById(R.id.v_empty);
    }

    private List<String> getGroupTitles() {
        return groupTitles;
    }

    private OrgPartyAlarmSettingsListAdapter getAdapter() {
        return adapter;
    }
    // [E] Getter


    private void updateGroupTitles() {

        // Cleared in place rather than replaced so the adapter's reference to this list stays
        // valid.
        if (getGroupTitles() != null) getGroupTitles().clear();

        // Example: no organizations but some parties gives titles ["my party"], so section 0 holds
        // parties; the adapter handles this by checking which map has the title at position 0.
        if (!orgMap.isEmpty()) getGroupTitles().add(getString(R.string.label_my_org));
        if (!partyMap.isEmpty()) getGroupTitles().add(getString(R.string.label_my_party));
    }

    private void loadData(final Callbacks.Callback0 callback0) {
        List<Group> groups = Groups.getGroups(true);
        if (!groups.isEmpty()) {
            orgMap.put(getString(R.string.label_my_org), groups);
        }

        // Parties are stored only when the query returns a non-empty list, keeping partyMap empty
        // otherwise.
        if (!DBManager.getInstance().getPartys("", false).isEmpty()) {
            partyMap.put(getString(R.string.label_my_party), DBManager.getInstance().getPartys("", false));
        }

        // Null-safe; the callback runs after both maps are filled.
        if (callback0 != null) callback0.onDone();
    }

    private void updateEmptyState(boolean visible) {
        // visible=true means the empty state is shown and the list hidden; false does the reverse.
        if (listView != null) listView.setVisibility(visible ? View.GONE : View.VISIBLE);
        if (emptyView != null) {
            emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);

            // The message uses the organization-empty label whether or not parties exist.
            emptyText.setText(getString(R.string.label_empty_org));
        }
    }

    private void openAlarmSettings(Group groups, Party parties) {
        Intent intent = new Intent(this, OrgPartyAlarmSettingsActivity.class);
        // Only one of group or party is non-null per call; the other side's extras are sent as
        // empty strings so every key is present in the intent.
        intent.putExtra("group_id", groups != null ? groups._id : "");
        intent.putExtra("group_user_id", groups != null ? groups.group_user_id : "");
        intent.putExtra("party_id", parties != null ? parties._id : "");
        intent.putExtra("party_user_id", parties != null ? parties.party_user_id : "");

        intent.putExtra("group_name", groups != null ? groups.getName() : "");
        intent.putExtra("party_name", parties != null ? parties.getName() : "");

        // Tags the launch as coming from the main settings path.
        intent.putExtra("enter_route", "main_setting");
        startActivity(intent);
    }

    private void initView() {
        initAppBar(findViewById(R.id.v_app_bar));

        listView = findViewById(R.id.lv_org_party_list);
        emptyView = getEmptyView();
        if (emptyView != null) {
            emptyText = emptyView.findViewById(R.id.tv_no_data_text);
        }

        // Row taps from the adapter arrive with a Group or a Party; only the non-null one is
        // passed on to openAlarmSettings.
        adapter = new OrgPartyAlarmSettingsListAdapter(this, getGroupTitles(), orgMap, partyMap, new OrgPartyAlarmSettingsListAdapter.onClickListener() {
            @Override
            public void startActivity(Group groups, Party parties) {
                if (groups != null) {
                    openAlarmSettings(groups, null);
                } else {
                    openAlarmSettings(null, parties);
                }
            }
        });
        listView.setAdapter(adapter);


        // Returning true consumes group-header clicks, so sections expanded by expandAllGroups
        // cannot be collapsed by tapping.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
    }

    private void notifyAdapter() {
        // Notification is delegated to ThreadUtil with this activity as context.
        ThreadUtil.notifyDataSetChangedSafety(this, getAdapter());
    }

    private void refreshView() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (getAdapter() != null) {
                    // Passes the same map instances the adapter already holds, so this reasserts
                    // rather than swaps the data.
                    getAdapter().setOrgItems(orgMap);
                    getAdapter().setPartiesItems(partyMap);
                }

                expandAllGroups();
                notifyAdapter();

                // The empty state appears only when both organizations and parties are absent.
                updateEmptyState(orgMap.isEmpty() && partyMap.isEmpty());
            }
        });
    }

}
