/*
 * Base of the legacy screens: onCreate ties a Glide request manager to the activity and calls
 * ActivityManager.onClosePopup, then onPostCreate calls the subclass's initActionBar once its
 * layout exists. Between onResume and onPause, one shared receiver is registered for the filter
 * getIntentFilter returns and hands each broadcast to onReceiver. App bar calls are passed to the
 * AppBar that initAppBar builds; before that they do nothing. Progress dialogs go through
 * ActivityManager by integer id. The OiCall helpers send requests through ApiClient, and
 * requestOicall can dial the returned number and then begin the transaction.
 */
package net.brabevel.oitalk.activity.base;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.CommonUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.AppBar;
import net.brabevel.oitalk.AppExecutors;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.activity.ActivityManager;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.OicallLog;
import net.brabevel.oitalk.api.model.Payload;
import net.brabevel.oitalk.api.model.Receiver;
import net.brabevel.oitalk.dialog.box.BaseDialog;
import net.brabevel.oitalk.dialog.box.MessageBox;
import net.brabevel.oitalk.fragment.BaseFragment;
import net.brabevel.oitalk.permission.PermissionListener;
import net.brabevel.oitalk.permission.Permissions;
import net.brabevel.oitalk.setting.PermissionSettingActivity;

/**
 * Base activity of the legacy (V1) screens. The screen's own layout holds the app bar
 * (R.id.v_app_bar), bound through initAppBar. Broadcasts matching getIntentFilter reach onReceiver
 * while the activity is resumed.
 */
public abstract class BaseActivity extends AppCompatActivity implements AppBar.OnAppBarListener, AppBar.OnAppBarMenuListener {

    /**
     * Set in onCreate and tied to this activity's lifecycle, so image loads started through it
     * stop with the screen.
     */
    protected RequestManager mGlideRequestManager = null;

    /**
     * Stays null until a subclass calls initAppBar. Every delegate below checks for null, so
     * before that setters are ignored and getters return "" or null.
     */
    protected AppBar mAppBar = null;

    /**
     * Tracks whether broadcastReceiver is registered now, so onResume never registers it twice and
     * onPause only unregisters a registered receiver.
     */
    private boolean receiverRegistered = false;

    /**
     * One instance for the activity's whole life, because unregisterReceiver must get the same
     * object that registerReceiver got.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onReceiver(intent);
        }
    };

    /**
     * Actions this screen listens to while resumed, or null for none.
     */
    @Nullable
    public abstract IntentFilter getIntentFilter();

    /**
     * Runs on the toolbar home button before onNavigationClick, which finishes the activity by
     * default.
     */
    public abstract void onActionBarHomeButtonClicked();

    /**
     * Called once the content view is set (after onCreate).
     */
    public abstract void initActionBar();

    /**
     * Returns true when the broadcast was handled here; subclasses pass it on otherwise.
     */
    public boolean onReceiver(Intent intent) {
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Glide.with(activity) binds requests to this activity, so they pause and clear with it.
        mGlideRequestManager = Glide.with(this);

        ActivityManager.getInstance().onClosePopup();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Runs here rather than in onCreate so the subclass's setContentView has already happened
        // and the app bar views can be found.
        initActionBar();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The filter is asked for again on each resume, so a subclass may return a different one
        // each time; null means no receiver at all.
        IntentFilter intentFilter = getIntentFilter();
        if (intentFilter != null && !receiverRegistered) {
            registerReceiver(broadcastReceiver, intentFilter);
            receiverRegistered = true;
        }
    }

    @Override
    protected void onPause() {
        // The flag is cleared even when unregisterReceiver throws, so the next onResume registers
        // again.
        if (receiverRegistered) {
            try {
                unregisterReceiver(broadcastReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            receiverRegistered = false;
        }
        // The receiver is removed before super.onPause, so no broadcast reaches onReceiver once
        // pausing starts.
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The subclass hook runs first, then onNavigationClick (finish by default); returning true
        // consumes the event so the framework does nothing more.
        if (item.getItemId() == android.R.id.home) {
            onActionBarHomeButtonClicked();
            onNavigationClick();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public RequestManager getGlideRequestManager() {
        return mGlideRequestManager;
    }

    // [s] AppBar
    protected void initAppBar(View appBarView) {
        // The activity itself receives the menu callbacks; the overload below lets a screen pass
        // another listener.
        initAppBar(appBarView, this);
    }

    protected void initAppBar(View appBarView, AppBar.OnAppBarMenuListener listener) {
        mAppBar = AppBar.init(this, appBarView, listener);
    }

    public Toolbar getToolbar() {
        return mAppBar != null ? mAppBar.getToolbar() : null;
    }

    /**
     * Left empty here; the home item is not shown through this base class.
     */
    @Override
    public void setMenuHomeVisible(boolean visible) {
    }

    @Override
    public void setMenuVisible(int menuID, boolean visible) {
        if (mAppBar != null)
            mAppBar.setMenuVisible(menuID, visible);
    }

    @Override
    public void setMenuID(Integer... menuIds) {
        if (mAppBar != null)
            mAppBar.setMenuID(menuIds);
    }

    @Override
    public void setNavigationIcon(int iconRes) {
        if (mAppBar != null)
            mAppBar.setNavigationIcon(iconRes);
    }

    @Override
    public void setTitle(String title, String label) {
        if (mAppBar != null)
            mAppBar.setTitle(title, label);
    }

    @Override
    public void setTitle(SpannableStringBuilder title, String label) {
        if (mAppBar != null)
            mAppBar.setTitle(title, label);
    }

    @Override
    public void setTitleTextColor(int colorRes) {
        if (mAppBar != null)
            mAppBar.setTitleTextColor(colorRes);
    }

    @Override
    public void setToolbarMenuVisible(boolean visible) {
        if (mAppBar != null)
            mAppBar.setToolbarMenuVisible(visible);
    }

    @Override
    public void setToolbarNavigationVisible(boolean visible) {
        if (mAppBar != null)
            mAppBar.setToolbarNavigationVisible(visible);
    }

    @Override
    public String getAppBarTitle() {
        // An empty string rather than null, so callers can compare or join without a null check.
        return mAppBar != null ? mAppBar.getTitle() : "";
    }

    @Override
    public String getAppBarLabel() {
        return mAppBar != null ? mAppBar.getLabel() : "";
    }

    @Override
    public ImageView getIvPatternBg() {
        return mAppBar != null ? mAppBar.getIvPatternBg() : null;
    }

    @Override
    public void setBadgeCount(int menuID, int count) {
        if (mAppBar != null)
            mAppBar.setBadgeCount(menuID, count);
    }

    @Override
    public View getCustomSubView() {
        return mAppBar != null ? mAppBar.getCustomViewSub() : null;
    }

    @Override
    public void setCustomViewVisible(boolean mainVisible, boolean subVisible) {
        if (mAppBar != null)
            mAppBar.setCustomViewVisible(mainVisible, subVisible);
    }

    @Override
    public void setBottomDividerVisible(boolean visible) {
        if (mAppBar != null)
            mAppBar.setBottomDividerVisible(visible);
    }

    public void hideActionBar() {
        // A screen that uses its own AppBar layout may have no support action bar; then there is
        // nothing to hide.
        if (getSupportActionBar() == null) {
            return;
        }

        getSupportActionBar().hide();
    }
    // [e] AppBar

    // [s] AppBar menu events (fragments of this activity report here too)
    @Override
    public void onNavigationClick() {
        // Default back or navigation action. Subclasses override it to stay on the screen or to
        // close a fragment instead.
        finish();
    }

    @Override
    public void onMenuClick(int menuID) {
    }

    @Override
    public void onAppBarInitViewDone() {
    }
    // [e] AppBar menu events

    // [s] fragments
    /**
     * Each add goes on the back stack, so Back removes it. A fragment already under the tag is
     * left as it is.
     */
    public void addFragment(int containerId, BaseFragment baseFragment, boolean showAnimation, String tag) {
        // A second add under the same tag is dropped, so repeated taps cannot stack copies of one
        // page.
        if (findFragmentByTag(tag) != null) {
            return;
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (showAnimation) {
            // The new page slides in from the right on add and out to the right on pop. The page
            // underneath has no animation (0) either way.
            ft.setCustomAnimations(R.anim.right_in, 0, 0, R.anim.right_out);
        }
        ft.add(containerId, baseFragment, tag);
        // Unnamed back stack entry: Back pops this one add, not a named group of adds.
        ft.addToBackStack(null);

        // Unlike commit(), this does not throw after onSaveInstanceState; the add may be lost if
        // the activity is later restored.
        ft.commitAllowingStateLoss();
    }

    public BaseFragment findFragmentByTag(String tag) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        // Only BaseFragment instances count. A fragment of another class under the tag gives null,
        // just as no fragment does.
        if (fragment instanceof BaseFragment) {
            return (BaseFragment) fragment;
        }
        return null;
    }
    // [e] fragments

    // [s] progress
    public int showProgress() {
        // Returns the id ActivityManager gave; hand it to hideProgress or setProgressMessage.
        return showProgress("", false);
    }

    public int showProgress(boolean cancelable) {
        return showProgress("", cancelable);
    }

    public int showProgress(boolean cancelable, boolean fullscreen) {
        // The only overload that can ask for a fullscreen progress view.
        return ActivityManager.getInstance().showProgress(this, "", fullscreen, cancelable);
    }

    public int showProgress(String msg, boolean cancelable) {
        return ActivityManager.getInstance().showProgress(this, msg, false, cancelable);
    }

    public void setProgressMessage(int progressId, String msg) {
        ActivityManager.getInstance().setProgressMessage(this, progressId, msg);
    }

    public void hideProgress(int progressId) {
        hideProgress(progressId, null);
    }

    /**
     * A negative id means no progress was shown; the callback still runs at once.
     */
    public void hideProgress(int progressId, Callbacks.Callback0 onDoneCallback) {
        if (progressId < 0) {
            if (onDoneCallback != null) {
                onDoneCallback.onDone();
            }
            return;
        }
        ActivityManager.getInstance().hideProgress(this, progressId, onDoneCallback);
    }
    // [e] progress

    public void runOnMainUiThread(Runnable action) {
        // Goes through the app's shared main-thread executor rather than Activity.runOnUiThread.
        AppExecutors.getInstance().getMainThreadExecutor().execute(action);
    }

    public boolean isEmptyText(String text) {
        return Utils.isEmpty(text);
    }

    /**
     * Null and empty extras both come back as "".
     */
    protected String getIntentStr(Intent intent, String key) {
        String retValue = intent.getStringExtra(key);
        if (Utils.isEmpty(retValue)) {
            retValue = "";
        }
        return retValue;
    }

    public void showToastMessage(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    public void sendBroadCast(Intent intent) {
        sendBroadcast(intent);
    }

    public int getResourceId(int attr) {
        return Utils.getResourceIdFromAttr(this, attr);
    }

    /**
     * A null intent counts as B2C. The group id comes from the push payload when there is one,
     * otherwise from the group_id extra.
     */
    public boolean isB2C(Intent intent) {
        if (intent == null) {
            return true;
        }

        // A push payload bundle takes precedence: when it exists, any group_id extra on the same
        // intent is ignored.
        Bundle bundle = intent.getBundleExtra("payload");
        if (bundle == null) {
            return Group.isB2C(intent.getStringExtra("group_id"));
        }
        return Group.isB2C(new Payload(bundle).getGroupId());
    }

    /**
     * No stored account means the user is signed out.
     */
    protected boolean isLogout() {
        return MyAccount.getInstance().isEmpty();
    }

    // [s] permissions
    /**
     * WRITE_EXTERNAL_STORAGE joins the essential set only on API 29 and below.
     */
    protected boolean isCheckSelfEssentialPermissionGranted() {
        // VERSION_CODES.Q is API 29.
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.Q) {
            return Permissions.isGranted(this, Manifest.permission.CALL_PHONE, Permissions.getReadPhone(),
                    Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return Permissions.isGranted(this, Manifest.permission.CALL_PHONE, Permissions.getReadPhone(),
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public boolean isCheckSelfCameraPermissionGranted() {
        return Permissions.isGranted(this, Manifest.permission.CAMERA);
    }

    /**
     * Opens the permission screen, which asks for the essential permissions again.
     */
    protected void startPermissionSettingActivity() {
        Intent intent = new Intent(this, PermissionSettingActivity.class);
        // If the permission screen is already in the task, the activities above it are cleared and
        // that instance gets the intent through onNewIntent instead of a second copy being made.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Shows an explanation first; OK starts the runtime request, any other result reports denial
     * with a null list.
     */
    public void showConfirmPermissionSetting(String message, PermissionListener listener, String... permissions) {
        MessageBox.with(this)
                .setTitle(getString(R.string.label_permission_setting))
                .setMessage(message)
                .setButtonType(BaseDialog.BTNType.OKCANCEL)
                .setNagativeButton(getString(R.string.label_allow_next))
                .setOnDismissListener(result -> {
                    // Only the OK button leads to the runtime request; cancel and any other
                    // dismissal count as denial.
                    if (result == RESULT_OK) {
                        Permissions.with(BaseActivity.this)
                                .setPermissionListener(listener)
                                .setPermissions(permissions)
                                .check();
                    } else if (listener != null) {
                        listener.onPermissionDenied(null);
                    }
                })
                .show();
    }
    // [e] permissions

    // [s] telephony
    protected int isUsimCheck() {
        TelephonyManager telephonyService = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        // With no telephony service this returns 0, the value of
        // TelephonyManager.SIM_STATE_UNKNOWN.
        return telephonyService != null ? telephonyService.getSimState() : 0;
    }

    protected boolean isRoaming() {
        TelephonyManager telephonyService = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // Unlike isUsimCheck, there is no null check on the service here.
        return telephonyService.isNetworkRoaming();
    }
    // [e] telephony

    // [s] OiCall
    /**
     * onDoneCallback runs once the server answers, whatever the result code.
     */
    protected void doBeginTranId(String groupId, String tranId, Callbacks.Callback0 onDoneCallback) {
        // The result code and body are ignored; the callback only marks that the call has
        // finished.
        ApiClient.getInstance().putOicallBegin(groupId, tranId, (int resultCode, Object object) -> {
            if (onDoneCallback != null) {
                onDoneCallback.onDone();
            }
        });
    }

    protected void doEndTranId(String groupId, String tranId, Callbacks.Callback0 onDoneCallback) {
        ApiClient.getInstance().putOicallEnd(groupId, tranId, (int resultCode, Object object) -> {
            if (onDoneCallback != null) {
                onDoneCallback.onDone();
            }
        });
    }

    /**
     * The response goes to OicallRequestCallback, which may dial and then end or begin a
     * transaction.
     */
    protected void requestOicall(final Activity activity, final int oicallType, final String groupId,
                                 final String calleePhoneNumber, final Receiver receiver, final boolean skipCall,
                                 Callbacks.Callback2 resultCallback) {
        ApiClient.getInstance().postOicallRequest(groupId, calleePhoneNumber, receiver, (int resultCode, Object object) -> {
            // As in BaseActivityV2: request type 1 dials the virtual number the server gave and
            // begins the transaction, unless skipCall asks for the result only.
            if (resultCode == 0 && !skipCall && oicallType == 1) {
                OicallLog oicallLog = (OicallLog) object;
                // When roaming, the international form is dialed, otherwise the local one; e.g.
                // "02-123-4567" is dialed as "021234567" after the dashes are stripped.
                String virtualPhone = isRoaming() ? oicallLog.virtual_e164 : oicallLog.req_result.virtual_num;
                if (!Utils.isEmpty(virtualPhone)) {
                    CommonUtil.actionCall(activity, virtualPhone.replaceAll("-", ""));
                    // Begins the transaction only after dialing, with no completion callback. An
                    // empty number skips both dialing and begin.
                    doBeginTranId(groupId, oicallLog.tran_id, null);
                }
            }
            // The caller hears every result, success or failure, after any dial and begin above.
            if (resultCallback != null) {
                resultCallback.onDone(resultCode, object);
            }
        });
    }
    // [e] OiCall
}
