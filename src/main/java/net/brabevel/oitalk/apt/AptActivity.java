/*
 * Hosts one fragment, tagged "apt", and routes launch and new intents, broadcasts, key presses and
 * activity results to it. onCreate reads the tab type, group id, url and params from the launching
 * intent, sets up the floating menu and the driver-select popup, adds the fragment, and watches
 * the soft keyboard to size a bottom container. Each later handler looks the fragment up by tag,
 * and several return early when it is absent. onSwitchWindow maps function names to other screens.
 * Store lookups go through an API callback that opens a list or a detail popup depending on how
 * many items come back.
 */
package net.brabevel.oitalk.apt;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.io.Serializable;
import java.util.List;

import net.brabevel.common.Debug;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.MainActivity;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.activity.popup.StoreDetailPopupActivity;
import net.brabevel.oitalk.activity.popup.StoreListPopupActivity;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.ApartmentSOS;
import net.brabevel.oitalk.api.model.Chat;
import net.brabevel.oitalk.board.detail.NoticeArticleDetailActivity;
import net.brabevel.oitalk.board.detail.ScheduleArticleDetailActivity;
import net.brabevel.oitalk.board.detail.TimelineArticleDetailActivity;
import net.brabevel.oitalk.chat.NotiTalkActivity;
import net.brabevel.oitalk.fab.AptFABMenu;
import net.brabevel.oitalk.fragment.BaseFragmentV2;
import net.brabevel.oitalk.fragment.CordovaFragmentV2;
import net.brabevel.oitalk.group.ArticleType;
import net.brabevel.oitalk.intro.SplashScreenActivity;
import net.brabevel.oitalk.keyboard.OnSoftKeyboardListener;
import net.brabevel.oitalk.settings.parking.DriverSelectPopupWindow;
import net.brabevel.oitalk.settings.parking.ParkingSettingsActivity;
import net.brabevel.oitalk.webview.Meta;
import net.brabevel.oitalk.webview.Params;

public class AptActivity extends BasePermissionActivityV2 implements ArticleType {
    /**
     * Used both to add the fragment in onCreate and to find it in every later handler, so the two
     * must stay the same or every lookup finds nothing.
     */
    private static final String FRAGMENT_TAG = "apt";

    /**
     * Built in initMenus and null before that, which is why the hide, show and opened checks test
     * for null first.
     */
    private DriverSelectPopupWindow.Builder driverSelectBuilder;

    private ConstraintLayout floatingMenuView;
    /**
     * Spacer below the content whose height follows the soft keyboard; see adjustForKeyboard.
     */
    private FrameLayout bottomContainer;

    private void hideDriverSelectPopup() {
        if( null == driverSelectBuilder ) return;
        driverSelectBuilder.hide();
    }

    /**
     * Reached from onSwitchWindow only when meta has a non-empty car number; the request code
     * routes the result to the refresh case in onActivityResult.
     */
    private void startParkingSmsSettingsActivity(Meta meta) {
        Intent intent = new Intent(this, ParkingSmsSettingsActivity.class);
        if( null != meta ) {
            intent.putExtra("meta", meta);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, REQ_CODE_PARKING_SMS_SETTINGS);
    }

    /**
     * The floating menu is shown only when params carries a non-empty floating_menu item list; a
     * null anywhere along that chain hides it, which includes the null params onCreate passes when
     * a url was given. The driver popup is built in every case, and its selection callback
     * forwards to notifyDriverChanged.
     */
    private void initMenus(Params params) {
        floatingMenuView = findViewById(R.id.v_floating_menu);
        if (null != params && null != params.floating_menu && null != params.floating_menu.items && !params.floating_menu.items.isEmpty()) {
            if (null != floatingMenuView) {
                floatingMenuView.setVisibility(View.VISIBLE);
                AptFABMenu.with(this).setView(floatingMenuView).build();
            }
        } else if (null != floatingMenuView) {
            floatingMenuView.setVisibility(View.GONE);
        }

        driverSelectBuilder = DriverSelectPopupWindow.with(this).setView(findViewById(R.id.driver_select_container)).setOnSelectedListener(this::notifyDriverChanged).build();
    }

    private boolean isDriverSelectOpened() {
        return (null != driverSelectBuilder && driverSelectBuilder.opened());
    }

    /**
     * Passes the chosen driver on to the hosted fragment; if the fragment is missing or is not an
     * AptFragment, the selection is dropped.
     */
    private void notifyDriverChanged(int index, String sessionId, String profileId) {
        BaseFragmentV2 fragment = findFragmentByTag(FRAGMENT_TAG);
        if( fragment instanceof AptFragment ) {
            ((AptFragment)fragment).changeDriver(index, sessionId, profileId);
        }
    }

    @Override
    protected IntentFilter getIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("net.brabevel.oitalk.update_badge");
        intentFilter.addAction("net.brabevel.oitalk.complaint_refresh");
        intentFilter.addAction("net.brabevel.oitalk.visit_car_refresh");
        intentFilter.addAction("net.brabevel.oitalk.apt_refresh");

        intentFilter.addAction("net.brabevel.oitalk.sync_notice");
        intentFilter.addAction("net.brabevel.oitalk.sync_schedule");
        intentFilter.addAction("net.brabevel.oitalk.sync_timeline");
        return intentFilter;
    }

    /**
     * Returns false when no fragment is attached; otherwise the comparison is delegated to the
     * fragment.
     */
    public boolean isEquals(String clientId, String boardId, String date) {
        BaseFragmentV2 fragment = findFragmentByTag(FRAGMENT_TAG);
        if( null == fragment ) {
            return false;
        }

        return ((AptFragment)fragment).isEquals(clientId, boardId, date);
    }

    @Override
    public void onBackPressed() {
        // Finishes the activity without handing Back to the fragment; the fragment's back handling
        // happens in onKeyDown.
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the layout inflates with
        // it.
        setTheme(R.style.AptTheme);
        super.onCreate(savedInstanceState);
        int flags = getIntent().getFlags();
        // When relaunched from the recent-apps history, the activity hands off to the splash
        // screen and finishes before inflating its layout or reading any extras.
        if( (flags & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY ) {
            startActivity(new Intent(this, SplashScreenActivity.class));
            finish();
            return;
        }
        
        setContentView(R.layout.activity_apt);

        // Stays HOME when the "type" extra is missing or is not an AptTabType.
        AptTabType tabType = AptTabType.HOME;
        Serializable ser = getIntent().getSerializableExtra("type");
        if( ser instanceof AptTabType ) {
            tabType = (AptTabType)ser;
        }

        String groupId = getIntent().getStringExtra("group_id");
        String url = getIntentStr("url");
        ser = getIntent().getSerializableExtra("params");
        Params params = null;
        // A non-empty url takes priority: params are used only when url is empty, so a launch
        // carrying both sends null params to initMenus and to the fragment.
        if( Utils.isEmpty(url) && ser instanceof Params ) {
            params = (Params) ser;
        }

        initMenus(params);
        bottomContainer = findViewById(R.id.v_bottom_container);
        addFragment(R.id.fragment_container, AptFragment.newInstance(tabType, groupId, url, params), false, FRAGMENT_TAG);

        // When the keyboard opens, the bottom container grows to the keyboard height, and when it
        // closes the container collapses; onPause also collapses it.
        setSoftKeyboardDetact(getWindow().getDecorView(), new OnSoftKeyboardListener() {
            @Override
            public void onOpened() {
                adjustForKeyboard(false);
            }

            @Override
            public void onClosed() {
                adjustForKeyboard(true);
            }

            @Override
            public void onSizeChanged(int height) {
            }
        });
    }

    @Override
    public void onCropImage(String oriPath, String dstPath) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // This runs for every key, not only Back. An open driver popup consumes the key first.
        // Otherwise, for Back, an AptFragment's back handling decides the result.
        if (isDriverSelectOpened()) {
            hideDriverSelectPopup();
            return true;
        }

        BaseFragmentV2 fragment = findFragmentByTag(FRAGMENT_TAG);
        if( keyCode == KeyEvent.KEYCODE_BACK && fragment instanceof AptFragment ) {
            return fragment.onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        BaseFragmentV2 fragment = findFragmentByTag(FRAGMENT_TAG);
        if( null == fragment ) {
            return;
        }

        String groupId = intent.getStringExtra("group_id");
        String url = intent.getStringExtra("url");
        // Both extras are required, so an intent with only one of them is ignored. The url is
        // wrapped in a fresh Params, and the fragment opens it as a popup window for that group.
        if( Utils.isEmpty(groupId) || Utils.isEmpty(url) ) {
            return;
        }

        Params params = new Params();
        params.url = url;
        ((AptFragment)fragment).startOpenPopupWindow(groupId, params);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        BaseFragmentV2 fragment = findFragmentByTag(FRAGMENT_TAG);
        switch (requestCode) {
            case REQ_CODE_TAKE_PHOTO:
            {
                if( null == fragment ) return;
                // The result code goes to getTakePhoto, and its return value goes to the
                // fragment's onAttachFile.
                fragment.onAttachFile(getTakePhoto(resultCode));
                break;
            }

            // REQ_CODE_PARKING_SMS_SETTINGS is the request code used by
            // startParkingSmsSettingsActivity. The home view is refreshed only when that screen
            // returns RESULT_OK.
            case REQ_CODE_PARKING_SMS_SETTINGS: {
                if( RESULT_OK != resultCode ) return;
                if( fragment instanceof CordovaFragmentV2 ) {
                    ((CordovaFragmentV2)fragment).onRefresh("apt-home");
                }
                break;
            }

            default:
                if( null != fragment ) {
                    // Only the low 16 bits of the request code are forwarded; for example 0x10005
                    // reaches the fragment as 5.
                    fragment.onActivityResult(requestCode & 0xffff, resultCode, data);
                } else {
                    super.onActivityResult(requestCode, resultCode, data);
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        adjustForKeyboard(true);
        super.onPause();
    }

    @Override
    protected void onReceive(Intent intent) {
        String action = intent.getAction();
        BaseFragmentV2 fragment = findFragmentByTag(FRAGMENT_TAG);
        if( null == fragment ) return;

        switch (action) {
            case "net.brabevel.oitalk.sync_notice":
            case "net.brabevel.oitalk.sync_schedule":
            case "net.brabevel.oitalk.sync_timeline":
            case "net.brabevel.oitalk.update_badge":
            case "net.brabevel.oitalk.complaint_refresh":
            case "net.brabevel.oitalk.visit_car_refresh":
                // These actions are passed unchanged to the fragment to handle.
                fragment.onReceiver(intent);
                break;

            // Refreshes only when the fragment is an AptFragment showing the same group as the
            // broadcast's "group_id" extra; otherwise the broadcast is dropped.
            case "net.brabevel.oitalk.apt_refresh":{
                if( !(fragment instanceof AptFragment) ) {
                    return;
                }
                String groupId = intent.getStringExtra("group_id");
                AptFragment f = (AptFragment)fragment;
                if( !f.isEqualsGroupId(groupId) ) {
                    return;
                }

                f.onRefresh();
                break;
            }

            default:
                // Any action not handled above goes to the base class.
                super.onReceive(intent);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Does nothing before initMenus has built the popup, or when params is null.
     */
    public void onShowDriverSelect(int count, Params params, String clientId) {
        if( null == driverSelectBuilder || null == params ) return;
        driverSelectBuilder.show(count, params, clientId);
    }

    public void onSwitchWindow(String func, Meta meta) {
        Debug.trace("************** AptActivity onSwitchWindow = " + func);
        String groupId = null;
        switch (func) {
            case "talk-parking-phone":
            case "talk-voice":
            case "talk-emerg":
            case "talk-noti":
            case "talk-poll":
            case "talk-delivery":
                // The talk name is mapped to a chat type. The group comes from meta when present
                // and otherwise from the stored selected group, and startNotiTalkActivity drops
                // the call if that group id is empty.
                String type = Chat.talkNameToChatType(func);
                groupId = (null != meta) ? meta.group_id: PreferenceUtil.getInstance().getSelectedGroupId();
                startNotiTalkActivity(groupId, type);
                break;
            case "parking-phone-settings":
                groupId = (null != meta) ? meta.group_id: PreferenceUtil.getInstance().getSelectedGroupId();
                startParkingSettingsActivity(groupId);
                break;

            // Like group-user-profile below, this needs a non-empty user_id, but it opens the
            // editing screen with user sync turned on.
            case "my-profile-settings": { // with edit
                if (null == meta || Utils.isEmpty(meta.user_id)) return;
                startEditAptProfileManageActivity(meta.group_id, meta.user_id);
                break;
            }

            case "group-user-profile":
                if( null == meta || Utils.isEmpty(meta.user_id) ) return;
                startAptProfileManageActivity(meta.group_id, meta.user_id);
                break;

            case "group-article-detail":
                // meta.type chooses the detail screen, meta._id is the board id and meta.sec is
                // the article id, and the tran_id is left empty.
                startArticleDetailActivity(meta.group_id, meta.type, meta._id, meta.sec, "");
                break;

            case "sos": {
                // Starts the store lookup for the group; a missing category becomes an empty
                // string before the request.
                if( null == meta ) return;
                String storeGroupId = meta.group_id;
                String storeCate = meta.category;
                if( Utils.isEmpty(storeCate) ) {
                    storeCate = "";
                }

                startStoreActivity(storeGroupId, storeCate);
                break;
            }

            case "parking-sms-settings":
                Debug.trace("**** AptActivity onSwitchWindow parking-sms-settings");
                if( null == meta || Utils.isEmpty(meta.car_num) ) return;
                startParkingSmsSettingsActivity(meta);
                break;

            default:
                break;
        }
    }

    public void startAptProfileManageActivity(String groupId, String groupUserId) {
        Intent intent = new Intent(this, AptProfileManageActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_user_id", groupUserId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, REQ_CODE_GROUP_USER_PROFILE);
    }

    public void startArticleDetailActivity(String groupId, String groupName, String boardId, String articleId, String tranId) {
        Class<?> cls = null;
        // groupName picks the detail screen, and any value other than notice, timeline or schedule
        // returns without starting anything.
        switch (groupName) {
            case "notice":
                cls = NoticeArticleDetailActivity.class;
                break;

            case "timeline":
                cls = TimelineArticleDetailActivity.class;
                break;

            case "schedule":
                cls = ScheduleArticleDetailActivity.class;
                break;

            default:
                return;
        }

        Intent intent = new Intent(this, cls);
        intent.putExtra("group_id", groupId);
        intent.putExtra("board_id", boardId);
        // The sec and tran_id extras are added only when non-empty, so the detail screen sees them
        // as absent rather than blank.
        if (!Utils.isEmpty(articleId)) {
            intent.putExtra("sec", articleId);
        }
        if (!Utils.isEmpty(tranId)) {
            intent.putExtra("tran_id", tranId);
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, REQ_CODE_ARTICLE_DETAIL);
    }

    public void startEditAptProfileManageActivity(String groupId, String groupUserId) {
        Intent intent = new Intent(this, EditAptProfileManageActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_user_id", groupUserId);
        intent.putExtra("user_sync", true);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, REQ_CODE_APT_MY_PROFILE_SETTINGS);
    }

    /**
     * Opens the main screen on its chat tab; with CLEAR_TOP and SINGLE_TOP, an existing instance
     * in the task is brought forward and receives the intent instead of a new one being created.
     */
    public void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("tab_tag", "chat");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    public void startNotiTalkActivity(String groupId, String type) {
        if( Utils.isEmpty(groupId) ) return;
        Intent intent = new Intent(this, NotiTalkActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("type", type);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    public void startParkingSettingsActivity(String groupId) {
        if( Utils.isEmpty(groupId) ) return;
        Intent intent = new Intent(this, ParkingSettingsActivity.class);
        intent.putExtra("group_id", groupId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, REQ_CODE_PARKING_SETTINGS);
    }

    /**
     * Runs from the API callback. It returns early if the activity is finishing, then hides the
     * progress shown by startStoreActivity, where -1 means there is none. On success, more than
     * one item opens a list popup for the group and category, and exactly one item is passed
     * itself to the detail popup. A null or empty list on success opens nothing, and any non-zero
     * error code shows the no-items message.
     */
    private void handleSosResult(int progressId, String groupId, String groupTag, int errCode, Object data) {
        if( isFinishing() ) return;
        if( progressId != -1 ) {
            hideProgress(progressId);
        }
        if( 0 == errCode ) {
            if( null != data ) {
                List<ApartmentSOS> items = (List<ApartmentSOS>) data;
                if( !items.isEmpty() ) {
                    Intent intent = null;
                    if( items.size() > 1 ) {
                        intent = new Intent(this, StoreListPopupActivity.class);
                        intent.putExtra("group_id", groupId);
                        intent.putExtra("category", groupTag);
                    } else {
                        ApartmentSOS item = items.get(0);
                        // open detail;
                        intent = new Intent(this, StoreDetailPopupActivity.class);
                        intent.putExtra("group_id", groupId);
                        intent.putExtra("obj", (Serializable) items.get(0));
                    }

                    startActivity(intent, false);
                }
            }
        } else {
            showMessageBox(getString(R.string.msg_has_no_items));
        }
    }

    public void startStoreActivity(String groupId, String groupTag) {
        // The progress id is captured by the callback so handleSosResult can hide the same
        // indicator when the response arrives.
        int progressId = showProgress(false);
        ApiClient.getInstance().getApartmentSOSs(groupId, groupTag, (errCode, data)-> {
            handleSosResult(progressId, groupId, groupTag, errCode, data);
        });
    }

    /**
     * The height is written into the existing layout params, and GONE is used when not visible, so
     * a collapsed container takes no space.
     */
    private void setBottomContainerHeight(int height, boolean visible) {
        if (null != bottomContainer) {
            bottomContainer.getLayoutParams().height = height;
            bottomContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A true value collapses the container. A false value sizes it to the stored keypad height
     * minus the status bar height; for example, a keypad height of 900 and a status bar height of
     * 60 give 840.
     */
    private void adjustForKeyboard(boolean isLocked) {
        if (null == bottomContainer)
            return;

        if (isLocked) {
            setBottomContainerHeight(0, false);
        } else {
            int padHeight = PreferenceUtil.getInstance().getKeyPadHeight(0) - PreferenceUtil.getInstance().getStatusBarHeight();
            setBottomContainerHeight(padHeight, true);
        }
    }
}
