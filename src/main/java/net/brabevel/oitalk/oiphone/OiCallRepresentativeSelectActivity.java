/*
 * Lets the user pick which groups act as call representatives and saves that choice to the local
 * database. On create it builds an empty adapter, and a background thread then refills the groups
 * field from the database. That thread removes stored phone number and representative rows for
 * groups whose group user lacks call access, and reads the saved representative ids into
 * selectedIds; the UI thread then hands both lists to the adapter. The adapter's click listener
 * edits selectedIds directly, and the check menu action names the selected groups in a confirm
 * dialog and writes the ids when confirmed. addGroup, clearGroups, uninit and the name lookup in
 * onOptionsItemSelected all lock on the activity, because groups is filled on a background thread.
 */
package net.brabevel.oitalk.oiphone;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivity;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.dialog.MessageBox;
import net.brabevel.oitalk.dialog.base.BaseDialog;
import net.brabevel.oitalk.setting.MainSettingsV2Activity;

public class OiCallRepresentativeSelectActivity extends BasePermissionActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private OiCallRepresentativeAdapter adapter;
    /**
     * The background load replaces this with the stored representative ids; after that the adapter
     * and the click listener both work on that same list.
     */
    private List<String> selectedIds = new ArrayList<>();
    /**
     * Filled on the background thread and read on the UI thread; uninit sets it to null so later
     * adds are dropped.
     */
    private List<Group> groups = new ArrayList<>();

    private synchronized void addGroup(final Group group) {
        if(groups == null)
            return;

        groups.add(group);
    }

    private boolean isActivityInStack() {
        return App.isActivityStack(this.getClass().getName());
    }

    /**
     * Runs the database work off the UI thread and calls callback on that background thread, so
     * the callback must switch threads before it touches views.
     */
    private void loadGroups(final Callbacks.Callback0 callback) {
        ThreadUtil.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                // Emptied first so a reload does not append duplicates of groups kept from an
                // earlier load.
                clearGroups();
                // This local list shadows the field; only groups passed to addGroup reach the
                // field.
                List<Group> groups = DBManager.getInstance().getGroups();

                List<String> invalidOicallRep = new ArrayList<>();

                if(groups != null && !groups.isEmpty()) {
                    for(Group group : groups) {
                        // Groups where isPlus is true are neither cleaned up nor shown.
                        if(group.isPlus())
                            continue;

                        // A group can be both recorded here and shown below, because the two
                        // checks read different flags.
                        if (!group.isGroupUserOiCallEnabled()) {
                            invalidOicallRep.add(group._id);
                        }

                        if(group.isOiCallEnabled())
                            addGroup(group);
                    }
                }

                // Deleting before the read below keeps the removed ids out of the loaded
                // selection.
                if (!invalidOicallRep.isEmpty()) {
                    for(final String group_id : invalidOicallRep) {
                        DBManager.getInstance().deleteOicallRegPhoneNumber(group_id);
                        DBManager.getInstance().deleteOicallRepresentative(group_id);
                    }
                }

                selectedIds = DBManager.getInstance().getOicallRepresentative();

                if(callback != null)
                    callback.onDone();
            }
        });
    }

    /**
     * Shows the dialog only while the activity is still in the app's activity stack and not
     * finishing; otherwise nothing is shown and callback is not called.
     */
    private void showConfirmDialog(final String title, final String message, final Callbacks.Callback1 callback) {
        if(isActivityInStack() && !isFinishing()) {
            MessageBox.showMessage(this, title, message, new BaseDialog.OnDialogClickListener() {
                @Override
                public void onClick(int resultCode, int which) {
                    // Any click reports BUTTON_POSITIVE, whatever resultCode or which the dialog
                    // passes.
                    if(callback != null)
                        callback.onDone(AlertDialog.BUTTON_POSITIVE);
                }

                @Override
                public void onBackPressed() {

                }
            });

            MessageBox.setDialogDismissLisener(new BaseDialog.OnDialogDismissListener() {
                @Override
                public void onDialogDismiss() {

                }
            });
        }
    }

    private void goToMainSettings() {
        Intent intent = new Intent(this, MainSettingsV2Activity.class);
        // CLEAR_TOP with SINGLE_TOP returns to an existing settings screen in the task, removing
        // the activities above it and reusing that instance; finish then closes this screen as
        // well.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    private void initView() {
        initAppBar(findViewById(R.id.v_app_bar));

        recyclerView = findViewById(R.id.rc_org_list);

        // The adapter starts with no groups, so the list stays empty until loadGroups finishes.
        adapter = new OiCallRepresentativeAdapter(this, null, selectedIds, new OiCallRepresentativeAdapter.OnItemClickListener() {
            @Override
            public void onClick(Group group, boolean checked) {
                if(checked) {
                    selectedIds.add(group._id);
                } else {
                    // _id is a String, so remove(Object) is the overload used and the first equal
                    // id is removed, not an index.
                    selectedIds.remove(group._id);
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public IntentFilter getIntentFilter() {
        return null;
    }

    @Override
    public void initActionBar() {

    }

    @Override
    public void onActionBarHomeButtonClicked() {
        goToMainSettings();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBackPressed() {
        goToMainSettings();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it is in place before any view is inflated.
        setTheme(R.style.DefaultTheme_B2B);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oicall_representative_select_layout);

        initView();

        loadGroups(new Callbacks.Callback0() {
            @Override
            public void onDone() {
                // loadGroups calls back on its background thread, so the adapter updates are
                // posted to the UI thread.
                OiCallRepresentativeSelectActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(adapter != null) {
                            adapter.setItems(groups);
                            adapter.setSelectList(selectedIds);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Item id 1 is the id onOptionsItemSelected matches to run the save flow.
        menu.add(0, 1, Menu.NONE, getString(R.string.action_check)).setTitle(getString(R.string.action_check)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears the groups list and drops it under the lock, so a load still running cannot add
        // to it.
        uninit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Builds a comma-separated list of names in selection order and skips ids that have no
        // loaded group. Example: selectedIds ["b","a"] with group a named Alpha and group b named
        // Beta gives "Beta,Alpha".
        if (item.getItemId() == 1) {
            String groupNames = "";
            synchronized (this) {
            for (int index=0; index<selectedIds.size(); index++) {
                String id = selectedIds.get(index);
                for(int g_index=0; g_index<groups.size(); g_index++) {
                    if (id.equals(groups.get(g_index)._id)) {
                        if (!TextUtils.isEmpty(groupNames))
                            groupNames += ",";
                        groupNames += groups.get(g_index).name;
                        break;
                    }
                }
            }
            }
            // With nothing selected the dialog shows the zero-selection text, and confirming then
            // stores the empty list.
            showConfirmDialog(getString(R.string.label_representative_popup_title),
                    selectedIds.size() == 0 ? getString(R.string.label_representative_popup_zero_comment) : String.format(getString(R.string.label_representative_popup_comment), groupNames),
                    new Callbacks.Callback1() {
                @Override
                public void onDone(int resultCode) {
                    if(resultCode == AlertDialog.BUTTON_POSITIVE) {
                        DBManager.getInstance().insertRepresentatives(selectedIds);
                        // The preference flag is set only when at least one representative was
                        // saved; an empty save leaves it unchanged.
                        if(selectedIds.size() > 0)
                            PreferenceUtil.getInstance(OiCallRepresentativeSelectActivity.this).setOicallRepresentativeListCheck(true);
                        finish();
                    }
                }
            });
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The title is set on every resume, including when the user returns to this screen.
        setTitle(getString(R.string.label_representative_select), "");
    }

    public synchronized void clearGroups() {
        if(groups == null)
            return;

        groups.clear();
    }

    /**
     * After this, addGroup and clearGroups return at once because groups is null.
     */
    public synchronized void uninit() {
        if(groups != null)
            groups.clear();

        groups = null;
    }
}
