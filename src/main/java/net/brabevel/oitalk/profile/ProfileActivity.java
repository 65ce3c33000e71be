/*
 * Shows one user's profile screen and turns its taps into calls on ProfilePresenter, which drives
 * the screen back through the ProfileContract.View methods. updateView fills in labels, buttons
 * and the photo, and the start… methods open the chat, call, edit, image viewer and report
 * screens. onCreate binds every view first and only then creates the presenter with a shared
 * Handler and passes it the launch Intent, so all view fields are set before the presenter runs.
 * Results from the edit, call-waiting, call-end and report screens come back through
 * onActivityResult and are sent to the presenter by request code. A block/report sheet opens and
 * closes through four chained animations. TelephonyManagerHelper reports call-state changes, and
 * the usage history is refreshed when a call goes idle.
 */
package net.brabevel.oitalk.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.telephony.TelephonyManagerHelper;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.CommonUtil;
import net.brabevel.common.util.PhoneNumberUtils;
import net.brabevel.common.util.SysUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.common.util.image.CropCircleTransformation;
import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.EditAccountActivity;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.OicallLog;
import net.brabevel.oitalk.chat.ChatActivityV2;
import net.brabevel.oitalk.chat.livechat.LiveChatActivity;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.dialog.box.BaseDialog;
import net.brabevel.oitalk.dialog.box.BaseDialogBuilder;
import net.brabevel.oitalk.dialog.box.MessageBox;
import net.brabevel.oitalk.dialog.box.list.ListBox;
import net.brabevel.oitalk.dialog.box.list.data.LBItem;
import net.brabevel.oitalk.group.user.EditGroupUserActivity;
import net.brabevel.oitalk.imageviewer.ImageViewerActivity;
import net.brabevel.oitalk.oiphone.OiCallOutgoingDisplayActivity;
import net.brabevel.oitalk.oiphone.OicallEndActivity;
import net.brabevel.oitalk.oiphone.OicallWatingForConnectionActivity;
import net.brabevel.oitalk.oiphone.OiphoneGuideActivity;
import net.brabevel.oitalk.oiphone.inbound.OicallWatingForConnectionInboundActivity;
import net.brabevel.oitalk.profile.presenter.ProfileContract;
import net.brabevel.oitalk.profile.presenter.ProfilePresenter;
import net.brabevel.oitalk.settings.ReportActivity;

/**
 * Serves as the presenter's view, its call-state listener and the single click listener for every
 * tappable view, so all taps arrive in onClick and are handled by view id.
 */
public class ProfileActivity extends BasePermissionActivityV2 implements ProfileContract.View, TelephonyManagerHelper.OnPhoneStateListener,
	View.OnClickListener {

	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on them, so each
	 * must stay distinct from the others and from REQ_CODE_REPORT.
	 */
	public static final int REQ_CODE_EDIT_GROUP_USER = 1000;
	public static final int REQ_CODE_OICALL_WAITING = 1001;
	public static final int REQ_CODE_OICALL_END = 1002;

    public static final int ACCESS_DEFAULT = 100;
    public static final int ACCESS_CHAT = 101;

	private ImageView extraImage = null;
	private ImageView profileImage = null;
	private TextView introduceText = null;
	private TextView nameText = null;
	private TextView groupNameText = null;
	private RelativeLayout departmentLayout = null;
	private RelativeLayout departmentNextButton = null;
	private FrameLayout phoneNumberLayout = null;
    private FrameLayout emailLayout = null;
    private TextView emailText = null;
	private TextView phoneNumberText = null;
	private LinearLayout chatButton = null;
	private LinearLayout liveChatButton = null;
	private LinearLayout phoneButton = null;
	private LinearLayout myChatroomButton = null;
	private LinearLayout profileWriteButton = null;
	private TextView labelText = null;
	private LinearLayout orgCallButton = null;
    private FrameLayout closeButton = null;
    private FrameLayout favoriteIcon = null;
    private View contentView = null;
    /**
     * Holds the four sheet animations loaded in setupAnimations: index 0 is up_anim, 1 the
     * alpha-show animation, 2 down_anim and 3 the alpha-hide animation; their listeners refer to
     * each other by index, so the order must not change.
     */
    private final Animation[] animations = new Animation[4];
    /**
     * Created with the activity and also given to the presenter; onDestroy removes all its pending
     * callbacks and messages.
     */
    private Handler handler = new Handler();
    /**
     * Set in onCreate and nulled in onDestroy; onClick, onActivityResult and the dialog handlers
     * check for null so that events arriving after destroy are ignored.
     */
    private ProfilePresenter presenter = null;

    /**
     * Pixel height of the status bar, read in applyTopMargins and added to the top buttons'
     * margins because the layout draws under the status bar.
     */
    private int statusBarHeight = 0;
    private int navigationBarHeight = 0;

    /**
     * Circle crop applied to the profile photo in loadProfileImage; it is created at the end of
     * onCreate.
     */
    private CropCircleTransformation cropTransformation = null;

    /**
     * updateView and updateBlock show at most one of these two buttons at a time: Block when the
     * user can be blocked, Unblock when the user is already blocked.
     */
    private LinearLayout blockButton;
    private LinearLayout unblockButton;
    private ConstraintLayout blockContainer;
    private ConstraintLayout blockButtonContainer;
    private LinearLayout userBlockButton;
    private LinearLayout reportButton;

	/**
	 * Applied in initView and again each time the window regains focus; LAYOUT_FULLSCREEN puts
	 * content under the status bar, which is why applyTopMargins adds the status-bar height.
	 */
	private int systemUiVisibility =
		View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
			View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
			View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

	/**
	 * If the presenter is gone or the child screen did not return RESULT_OK, the result goes to
	 * the superclass and nothing else happens. Otherwise it is routed by request code. The two
	 * call cases also pass whether this profile is the top activity, and they stop when the data
	 * Intent is missing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (presenter == null || resultCode != RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
		// The class name is built from getPackageName(), so moving or renaming this class changes
		// what counts as being on top.
		boolean bInProfileActivity = SysUtil.isTopActivityActived(this, getPackageName() + ".profile.ProfileActivity");
		switch (requestCode) {
			case REQ_CODE_EDIT_GROUP_USER:
				presenter.onEditDone();
				break;
			case REQ_CODE_OICALL_WAITING:
				if (data == null) {
					return;
				}
				presenter.oiCallWaiting(data, bInProfileActivity);
				break;
			case REQ_CODE_OICALL_END:
                if (data == null) {
                    return;
                }
				presenter.oiCallEnd(data, bInProfileActivity);
				break;
			case REQ_CODE_REPORT:
				if (resultCode != RESULT_OK) {
					return;
				}
				// setResult must come before finish so the caller of this profile receives
				// RESULT_OK.
				setResult(RESULT_OK);
				finish();
				break;
		}
	}

	/**
	 * When the block sheet is showing, back only starts closing the sheet and the profile stays
	 * open; with the sheet gone, back reports the delete result and finishes.
	 */
	@Override
	public void onBackPressed() {
        if(isBlockContainerVisible()){
            hide();
            return;
        }

		setDeleteResult();

		finish();
	}

	/**
	 * Called through TelephonyManagerHelper when the phone goes idle. The usage history is
	 * requested only while this profile is the top activity, so a call that ends while another
	 * screen is in front triggers no request.
	 */
	@Override
	public void onCallStateIdle() {
		boolean bInProfileActivity = SysUtil.isTopActivityActived(this, getPackageName() + ".profile.ProfileActivity");
		if (presenter != null && bInProfileActivity) {
			presenter.requestOiCallUsageHistroy();
		}
	}

	@Override
	public void onCallStateOffHook() {

	}

	@Override
	public void onCallStateRunning() {

	}

	/**
	 * Taps are ignored once onDestroy has released the presenter. The phone-number row and the
	 * phone button both go to onClickCall.
	 */
	@Override
	public void onClick(View v) {
        if(presenter == null){
            return;
        }

		switch (v.getId()) {
			case R.id.btn_close:
				setDeleteResult();
				finish();
				break;
			case R.id.iv_profile:
				// 프로필
				presenter.onClickProfile();
				break;
			case R.id.v_phone_number:
				// 전화걸기
				presenter.onClickCall();
				break;
			// Tapping the block container outside its buttons starts the closing animation, the
			// same as back does.
			case R.id.v_block_container: {
				hide();
			}
			break;
			// Blocking asks for confirmation first; the dialog's dismiss type goes to blockUser.
			case R.id.btn_user_block: {
				MessageBox.with(this)
					.setTitle(getString(R.string.label_user_block))
					.setMessage(getString(R.string.msg_block))
                    .setButtonType(BaseDialog.BTNType.OKCANCEL)
                    .setOnDismissListener( type -> this.blockUser(type))
					.show();
			}
			break;
			// Opens the block/report sheet; the report and block actions are chosen from its
			// buttons.
			case R.id.btn_block: {
				showBlockContainer();
			}
			break;
			case R.id.btn_report: {
				presenter.report();
			}
			break;
			case R.id.btn_unblock: {
				presenter.unblock();
			}
			break;
			case R.id.btn_my_chatroom:
				// 나만의 채팅방
				presenter.onClickMyChatroom();
				break;
			case R.id.btn_profile_write:
				// 프로필 쓰기/편집
				presenter.onClickEdit();
				break;
			case R.id.btn_org_call:
				// 조직호출
				presenter.onClickOiCall();
				break;
			case R.id.btn_chat:
				// 채팅 시작
				presenter.onClickChat();
				break;
			case R.id.btn_livechat:
                // 라이브 채팅
                presenter.onClickLiveChat();
                break;
			case R.id.btn_phone:
				// 전화걸기
				presenter.onClickCall();
				break;
			case R.id.iv_department_next:
				// 부서 자세히 보기
				presenter.onClickDeptMore();
				break;
            case R.id.favorite_icon:
                // 즐겨 찾기 등록/해지
                presenter.onClickFavorite();
                break;
		}
	}

	/**
	 * No broadcast filter is given to the base activity.
	 */
	@Override
	public IntentFilter getIntentFilter() {
        return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    // The theme is set before super.onCreate and setContentView so the inflated layout uses
	    // it; isB2C selects DefaultTheme, and otherwise the B2B variant is used.
	    if(isB2C()) {
            setTheme(R.style.DefaultTheme);
        } else {
            setTheme(R.style.DefaultTheme_B2B);
        }
		setTransparentStatusBar(getWindow());

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_profile);

        // Views are bound here, before the presenter exists, so any view method the presenter
        // calls finds its fields already set.
        initView();

		presenter = new ProfilePresenter(this, handler);
		presenter.attachView(this);
        // The roaming flag is added to the launch Intent before setIntent passes that Intent to
        // the presenter, so the presenter receives it as the is_roaming extra.
        getIntent().putExtra("is_roaming", isRoaming());
        presenter.setIntent(getIntent());

		// Registers this activity for call-state callbacks; onPause and onResume forward to the
		// helper, and onDestroy unregisters it.
		TelephonyManagerHelper.init(this, this);

		cropTransformation  = new CropCircleTransformation(this);
	}

	/**
	 * Tears down in reverse order: stops call-state callbacks, detaches and drops the presenter so
	 * later clicks and results are ignored, then clears anything still queued on the shared
	 * handler so no posted work runs against a destroyed activity.
	 */
	@Override
	protected void  onDestroy() {
		super.onDestroy();

		TelephonyManagerHelper.uninit(this);

		if (presenter != null) {
			presenter.detactView();
			presenter = null;
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		TelephonyManagerHelper.onPause(this);
	}

	@Override
	protected void onResume() {
		// Besides resuming call-state tracking, the presenter is told through onResuming, as long
		// as it still exists.
		super.onResume();

		TelephonyManagerHelper.onResume(this);
		if (presenter != null) {
			presenter.onResuming();
		}
	}

	/**
	 * The immersive flags are applied again whenever focus returns, for example after a dialog
	 * closes, so the fullscreen layout is restored.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			setSystemUiVisibility(systemUiVisibility);
		}
	}

	/**
	 * Dials the number for an inbound call and then opens a transaction for it. With no virtual
	 * number, a fixed fallback number is dialed, in +82 form when roaming. Otherwise dashes are
	 * removed and, when roaming, a leading 0 becomes +82: 02-123-4567 becomes 021234567 and then
	 * +8221234567.
	 */
	@Override
	public void sendInboundOicall(OicallLog log, String profile_group_id) {
		TelephonyManagerHelper.initState();
        String call_phone_num;
        if (isEmptyText(log.req_result.virtual_num)) {
            call_phone_num = isRoaming() ? "+82212345678" : "0212345678";
        }else {
            call_phone_num = log.req_result.virtual_num.replaceAll("-", "");
            String c = call_phone_num.substring(0,1);
            StringBuilder phoneNumber = new StringBuilder(call_phone_num);
            if (c.equals("0") && isRoaming()) {
                call_phone_num = phoneNumber.replace(0, 1,"+82").toString();
            }
        }
		CommonUtil.actionCall(this, call_phone_num);
		// If DBManager holds a non-empty stored id, that transaction is ended first, and the new
		// one for log.tran_id begins only in the end callback, so the begin request always follows
		// the end. With no stored id, the new one begins at once. Both begin callbacks are empty.
		if (!TextUtils.isEmpty(DBManager.getInstance().getTranId(false))) {
			doEndTranId(DBManager.getInstance().getTranId(true), DBManager.getInstance().getTranId(false), new Callbacks.Callback0() {
				@Override
				public void onDone() {
					doBeginTranId(profile_group_id, log.tran_id, new Callbacks.Callback0() {
						@Override
						public void onDone() {
						}
					});
				}
			});
		}
		else {
			doBeginTranId(profile_group_id, log.tran_id, new Callbacks.Callback0() {
				@Override
				public void onDone() {
				}
			});
		}
	}
	
	/**
	 * The icon's selected state is set on the UI thread, and a toast says whether the contact was
	 * added to or removed from favorites.
	 */
	@Override
	public void setFavoriteSelected(final boolean selected) {
        runOnUiThread(new Runnable() {
        	@Override
        	public void run() {
        		setFavoriteIconSelected(selected);
			}
		});
        
		showToast(selected ? getString(R.string.toast_label_reg_oiphone_contact_favorite)
			: getString(R.string.toast_label_unreg_oiphone_contact_favorite));
	}

	/**
	 * Maps the error code to a dialog. -100002 shows a plain notice. -100001 shows the remaining
	 * time, total minus used seconds formatted by formatCallTime, with OK/Cancel, and its dismiss
	 * goes to confirmOiCall. Example: total 600 and used 540 leave 60 seconds, which
	 * formatCallTime renders with label_call_time_2 as 1 minute.
	 */
	@Override
	public void showAlertPopup(final int call_time_total_sec, final int call_time_used_sec, final int errorCode) {
        BaseDialogBuilder builder = null;
		switch (errorCode) {
			case -100002:
			    builder = MessageBox.with(this)
                    .setTitle(getString(R.string.label_oicall_call_time_lack_title))
                    .setMessage(getString(R.string.label_oicall_call_time_lack_comment));
				break;
			case -100001:
                builder = MessageBox.with(this)
                    .setTitle(getString(R.string.label_oicall_call_time_title))
                    .setMessage(String.format(getString(R.string.label_oicall_call_time_comment), formatCallTime(call_time_total_sec - call_time_used_sec)))
                    .setButtonType(BaseDialog.BTNType.OKCANCEL)
                    .setOnDismissListener( type -> this.confirmOiCall(type));
				break;
		}
		// builder stays null for any code not listed above, so no dialog is shown.
		if (builder != null) {
			((MessageBox.Builder) builder).show();
		}
	}

	/**
	 * Nothing is shown for a null or empty list. Null departments and departments with an empty
	 * name are skipped, so a list made only of such entries still opens a box with no rows.
	 */
	@Override
	public void showDepartmentListDlg(List<Department> deptList) {
        if (deptList == null || deptList.isEmpty()) {
            return;
        }
        List<LBItem> items = new ArrayList<>();
        for(Department dept : deptList) {
            if(dept == null || isEmptyText(dept.name)) {
                continue;
            }
            items.add(new LBItem(dept.name));
        }
            
        ListBox.with(this, items)
            .setTitle(getString(R.string.label_department_list))
            .setButtonType(BaseDialog.BTNType.OK)
            .setPositiveButton(getString(R.string.close))
            .show();
	}

	/**
	 * Any code other than the two listed leaves msg empty, and a box with an empty message is
	 * still shown.
	 */
	@Override
	public void showErrorBox(int errorCode) {
        String msg = "";
        switch(errorCode) {
            case -100003:
                msg = getString(R.string.label_fail_reg_senders_number);
                break;
            case -100000:
                msg = getString(R.string.msg_not_installed_user_do_not_chat);
                break;
        }
        
        showErrorBox(msg);
	}

	@Override
	public void showErrorBox(final String sender, final String receiver, final int errorCode) {
		String strErrorComment = null;
        switch (errorCode) {
            case -4400:
            	strErrorComment = String.format(getString(R.string.label_invalid_delegator), PhoneNumberUtils.formatNumber(sender), PhoneNumberUtils.formatNumber(receiver));
            	break;
            case -4402:
            	strErrorComment = getString(R.string.label_not_enough_sec);
            	break;
            case -4403:
            	strErrorComment = getString(R.string.label_previous_call);
            	break;
            case -37:
            	strErrorComment = getString(R.string.label_only_support_domestic_phone);
            	break;
            case -34:
                strErrorComment = getString(R.string.label_access_fail);
                break;
            default:
            	strErrorComment = getString(R.string.label_ivr_internal);
            	break;
        }

        showErrorBox(strErrorComment);
	}

	/**
	 * Opens a new chat (room_id is empty) with the profiled user as the only member when their
	 * group_user_id is known, then finishes this profile. CLEAR_TOP with SINGLE_TOP reuses an
	 * existing chat activity already on the back stack instead of stacking a new one.
	 */
	@Override
	public void startChatActivity(String group_id, String group_name, String group_user_id, String room_type) {
		ArrayList<String> members = new ArrayList<>();
		if (isEmptyText(group_user_id) == false) {
			members.add(group_user_id);
		}
		Intent intent = new Intent(this, ChatActivityV2.class);
		intent.putExtra("group_id", group_id);
		if (!TextUtils.isEmpty(group_name)) {
			intent.putExtra("group_name", group_name);
		}
		intent.putExtra("room_id", "");
		intent.putExtra("room_type", room_type);
		intent.putStringArrayListExtra("members", members);
		intent.putExtra("push_alert", true);
		intent.putExtra("party", false);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);

		finish();
	}

	@Override
	public void startEidtAccountActivity() {
		Intent intent = new Intent(this, EditAccountActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	/**
	 * Opened for a result; a RESULT_OK return arrives as REQ_CODE_EDIT_GROUP_USER and calls
	 * presenter.onEditDone.
	 */
	@Override
	public void startEidtGroupUserActivity(String id, String account_id, String group_name, String group_user_id) {
		Intent intent = new Intent(this, EditGroupUserActivity.class);
		intent.putExtra("group_id", id);
		intent.putExtra("account_id", account_id);
		intent.putExtra("group_name", group_name);
		intent.putExtra("group_user_id", group_user_id);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(intent, REQ_CODE_EDIT_GROUP_USER);
	}

	/**
	 * Each image list is added only when its URL is non-empty, so the viewer may receive neither
	 * list, one of them or both.
	 */
	@Override
	public void startImageViewerActivity(String img, String img_thumb) {
		ArrayList<String> img_urls = new ArrayList<>();
		ArrayList<String> thumb_urls = new ArrayList<>();
		Intent intent = new Intent(this, ImageViewerActivity.class);
		// 제목
		intent.putExtra("title", getString(R.string.default_picture));
		// 원본 
		if (isEmptyText(img) == false) {
			img_urls.add(img);
			intent.putStringArrayListExtra("images", img_urls);
		}
		// 썸네일
		if (!TextUtils.isEmpty(img_thumb)) {
			thumb_urls.add(img_thumb);
			intent.putStringArrayListExtra("thumb_urls", thumb_urls);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	/**
	 * Sends the same extras as startOiCallWatingForConnectionActivity plus enter_profile and
	 * virtual_num. The result uses the same REQ_CODE_OICALL_WAITING, so both waiting screens end
	 * in presenter.oiCallWaiting. The available time is sent already formatted as text.
	 */
	@Override
	public void startInboundOicallWatingForConnectionActivity(String group_id, String group_name, String group_user_id
		, String sender, String vip_name, String profile_name, int call_time_available_sec, String virtual_num) {
		Intent intent = new Intent(this, OicallWatingForConnectionInboundActivity.class);
		intent.putExtra("group_id", group_id);
		intent.putExtra("group_name", group_name);
		intent.putExtra("group_user_id", group_user_id);
		intent.putExtra("recevier_phone_number", sender);
		intent.putExtra("recevier_name", vip_name);
		intent.putExtra("org_user_name", profile_name);
		intent.putExtra("available_time", formatCallTime(call_time_available_sec));
		intent.putExtra("enter_profile", true);
        intent.putExtra("virtual_num", virtual_num);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(intent, REQ_CODE_OICALL_WAITING);
	}

    /**
     * Adds NEW_TASK to the usual flags, and this profile finishes right after the launch.
     */
    @Override
    public void startLiveChatCallActivity(String groupId, String groupUrl, String callerId, String receiverId) {
        Intent intent = new Intent(this, LiveChatActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_url", groupUrl);
        intent.putExtra("caller_id", callerId);
        intent.putExtra("receiver_id", receiverId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

        finish();
    }

	/**
	 * Runs on the UI thread; TelephonyManagerHelper.initState runs before the display screen
	 * opens, as it does in sendInboundOicall.
	 */
	@Override
	public void startOiCallOutgoingDisplayActivity(final String phoneNumber, final String senderNumber) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TelephonyManagerHelper.initState();
				Intent intent = new Intent(ProfileActivity.this, OiCallOutgoingDisplayActivity.class);
				intent.putExtra("sender_name", phoneNumber);
				intent.putExtra("phone_number", senderNumber);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});
	}

	@Override
	public void startOiCallWatingForConnectionActivity(String group_id, String group_name, String group_user_id, String sender, String vip_name, String profile_name, int call_time_available_sec) {
		Intent intent = new Intent(this, OicallWatingForConnectionActivity.class);
		intent.putExtra("group_id", group_id);
		intent.putExtra("group_name", group_name);
		intent.putExtra("group_user_id", group_user_id);
		intent.putExtra("recevier_phone_number", sender);
		intent.putExtra("recevier_name", vip_name);
		intent.putExtra("org_user_name", profile_name);
		intent.putExtra("available_time", formatCallTime(call_time_available_sec));
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(intent, REQ_CODE_OICALL_WAITING);
	}

	/**
	 * Runs on the UI thread. The available and used seconds are both sent as formatted text, and
	 * enter_path is set to "profile". The result returns as REQ_CODE_OICALL_END and goes to
	 * presenter.oiCallEnd.
	 */
	@Override
	public void startOicallEndActivity(final String group_id, final String group_name, final String group_user_id, final String sender, final String vip_name, final int call_time_available_sec, final int call_time_used_sec) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(ProfileActivity.this, OicallEndActivity.class);
				intent.putExtra("group_id", group_id);
				intent.putExtra("group_name", group_name);
				intent.putExtra("group_user_id", group_user_id);
				intent.putExtra("recevier_phone_number", sender);
				intent.putExtra("recevier_name", vip_name);
				intent.putExtra("available_time", formatCallTime(call_time_available_sec));
				intent.putExtra("total_call_time", formatCallTime(call_time_used_sec));
				intent.putExtra("enter_path", "profile");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivityForResult(intent, REQ_CODE_OICALL_END);
			}
		});
	}
	
	/**
	 * group_user and its policy and oicall members are read without checks, so they must be
	 * non-null. group_user_id falls back to group_user._id when the group's own value is empty.
	 */
	@Override
	public void startOiphoneGuideActivity(final Group oiphone) {
		Intent intent = new Intent(this, OiphoneGuideActivity.class);
		intent.putExtra("group_id", oiphone._id);
		intent.putExtra("group_name", oiphone.getName());
		intent.putExtra("group_user_id", !TextUtils.isEmpty(oiphone.group_user_id) ? oiphone.group_user_id : oiphone.group_user._id);
		intent.putExtra("shown_org", String.valueOf(oiphone.group_user.policy.shown_org));
		intent.putExtra("group_user_remaining_sec", oiphone.group_user.oicall.remaining_sec);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

    @Override
    public void startReportActivity(String id) {
        Intent intent = new Intent(this, ReportActivity.class);
        intent.putExtra("account_id", id);
        intent.putExtra("type", "profile");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // A RESULT_OK from the report screen closes this profile with RESULT_OK (the
        // REQ_CODE_REPORT case in onActivityResult).
        startActivityForResult(intent, REQ_CODE_REPORT);
    }

	/**
	 * Applies a full snapshot of the profile on the UI thread. The chat, live chat, phone and
	 * org-call buttons are hidden whenever is_blocked is true, whatever their own flags say.
	 */
	@Override
	public void updateView(String name, String phone_number, String introduce, String department, String unknown_label, String profile_image
		, boolean my_chatroom, boolean profile_write, boolean chat, boolean live_chat, boolean phone, boolean org_call, boolean favorite
		, boolean dept_visible, boolean is_unknown, boolean is_favorite, boolean can_edit_profile, boolean is_shop_group, boolean isDelegate
        , boolean is_block, boolean is_blocked, String email) {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setName(name);
				setPhoneNumber(phone_number);
				setEmailAddress(email);
				setIntroduce(introduce);
				setDepartmentName(department);
				setMyChatroomVisible(my_chatroom);
				setProfileWriteVisible(profile_write);
				setProfileWriteLabel(can_edit_profile, is_shop_group, isDelegate);
				setChatButtonVisible(chat && !is_blocked);
				setLiveChatVisible(live_chat && !is_blocked);
				setPhoneButtonVisible(phone && !is_blocked);
				setOrgCallVisible(org_call && !is_blocked);
				setFavoriteVisible(favorite);
				setDepartmentNextVisible(dept_visible);

                // Both block buttons are hidden first. is_block then shows Block and is_blocked
                // shows Unblock; if both are true, Unblock wins because its check runs last.
                blockButton.setVisibility(View.GONE);
                unblockButton.setVisibility(View.GONE);

				if(is_block) {
					blockButton.setVisibility(View.VISIBLE);
					unblockButton.setVisibility(View.GONE);
				}

				if(is_blocked) {
					blockButton.setVisibility(View.GONE);
					unblockButton.setVisibility(View.VISIBLE);
				}

				setFavoriteIconSelected(is_favorite);
				// can_edit_profile is the value that selects the first branch inside
				// loadProfileImage.
				loadProfileImage(profileImage, profile_image, is_unknown, can_edit_profile);
			}
		});

	}

    /**
     * Shows the four action buttons only when the user is not blocked. When blocked, Unblock is
     * shown and Block hidden; otherwise both stay hidden. It ends by calling hide(), which slides
     * the sheet away.
     */
    @Override
    public void updateBlock(boolean blocked) {
        setChatButtonVisible(!blocked);
        setLiveChatVisible(!blocked);
        setPhoneButtonVisible(!blocked);
        setOrgCallVisible(!blocked);
        blockButton.setVisibility(View.GONE);
        unblockButton.setVisibility(View.GONE);

        if(blocked) {
            blockButton.setVisibility(View.GONE);
            unblockButton.setVisibility(View.VISIBLE);
        }
        hide();
    }

	/**
	 * Converts dp to whole pixels using the screen density and truncates the result: 7 dp is 14 px
	 * at density 2.0, and 10 px at density 1.5 (10.5 truncated).
	 */
	private int dpToPx(float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	/**
	 * Reads the platform status_bar_height dimension; the result is 0 below Lollipop or when the
	 * resource is not found.
	 */
	private int getStatusBarHeight(Activity activity) {
        int result = 0;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return result;
        }
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId != 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

	/**
	 * When CommonUtil reports no navigation bar support, the height is the y of
	 * CommonUtil.getNavigationBarSize. Otherwise it is the platform navigation_bar_height
	 * dimension on Lollipop and later. It is 0 when neither applies.
	 */
	private int getNavigationBarHeight(Activity activity) {
		if (!isSupportNavigationBar(activity)) {
			return CommonUtil.getNavigationBarSize(activity).y;
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			int resourceId = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
			if (resourceId > 0) {
				return activity.getResources().getDimensionPixelSize(resourceId);
			}
		}
		return 0;
	}

    boolean isSupportNavigationBar(Context context) {
		return CommonUtil.isSupportNavigationBar(context);
	}

    /**
     * Shows the photo cropped to a circle at the profile_img size, with placeholder and error
     * images taken from theme attributes. In the first branch a URL is loaded only when the
     * profile is not unprofile; otherwise one of the two theme images is set directly. In the
     * second branch any non-empty URL is loaded, and unprofile only chooses the placeholder and
     * error image. Any exception is printed and not rethrown.
     */
    private void loadProfileImage(ImageView image, String url, boolean unprofile, boolean is_shop_group) {
		try {
            int targetWidth = getResources().getDimensionPixelSize(R.dimen.profile_img_w);
			int targetHeight = getResources().getDimensionPixelSize(R.dimen.profile_img_h);
			if (is_shop_group) {
			    if (isEmptyText(url) == false && unprofile == false) {
                    GlideApp.with(this)
                        .load(url)
                        .transform(cropTransformation)
                        .placeholder(getResourceIdFromAttr(R.attr.profileImage))
                        .error(getResourceIdFromAttr(R.attr.profileImage))
                        .override(targetWidth, targetHeight)
                        .into(image);                    
			    }
				else {
			        image.setImageResource(unprofile ? getResourceIdFromAttr(R.attr.unprofileImage) : getResourceIdFromAttr(R.attr.profileImage));
                }
			}
			else {
				if (isEmptyText(url) == false) {
					GlideApp.with(this)
						.load(url)
                        .transform(cropTransformation)
                        .placeholder(unprofile ? getResourceIdFromAttr(R.attr.unprofileImage) : getResourceIdFromAttr(R.attr.profileImage))
                        .error((unprofile ? getResourceIdFromAttr(R.attr.unprofileImage) : getResourceIdFromAttr(R.attr.profileImage)))
						.override(targetWidth, targetHeight)
						.into(image);
				}
				else {
                    image.setImageResource(unprofile ? getResourceIdFromAttr(R.attr.unprofileImage) : getResourceIdFromAttr(R.attr.profileImage));
                }
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The department row is hidden when the name is empty; the text is set in either case.
	 */
	private void setDepartmentName(String name) {
		departmentLayout.setVisibility(isEmptyText(name) ? View.GONE : View.VISIBLE);
		groupNameText.setText(name);
	}

	private void setDepartmentNextVisible(boolean visible) {
		departmentNextButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	private void setFavoriteIconSelected(boolean selected) {
		favoriteIcon.setSelected(selected);
	}

	private void setFavoriteVisible(boolean visible) {
		favoriteIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	private void setIntroduce(String introduce) {
		introduceText.setText(introduce);
	}

	/**
	 * An empty name is replaced by the unknown label in parentheses.
	 */
	private void setName(String name) {
		boolean unnamed = isEmptyText(name);
		String sourceName = unnamed == false ? name : getUnknownLabel();
		nameText.setText(sourceName);
	}

	private String getUnknownLabel() {
		return "(" + getString(R.string.label_unknown) + ")";
	}

	private void setChatButtonVisible(boolean visible) {
		chatButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	private void setLiveChatVisible(boolean visible) {
        liveChatButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

	private void setPhoneButtonVisible(boolean visible) {
		phoneButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	private void setOrgCallVisible(boolean visible) {
		orgCallButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * An empty number makes the row INVISIBLE rather than GONE, so it keeps its space in the
	 * layout; the previous text is left in place, unseen.
	 */
	private void setPhoneNumber(String number) {
		boolean visible = !isEmptyText(number);
		phoneNumberLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		if (visible) {
			phoneNumberText.setText(PhoneNumberUtils.formatNumber(number));
		}
	}

	/**
	 * Follows the same rule as the phone row: an empty address makes the row INVISIBLE and leaves
	 * its text unchanged.
	 */
	private void setEmailAddress(String email) {
        boolean visible = !isEmptyText(email);
        emailLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        if (visible) {
            emailText.setText(email);
        }
    }

	private void setProfileWriteVisible(boolean visible) {
		profileWriteButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	private void setMyChatroomVisible(boolean visible) {
		myChatroomButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * The edit label is used when editing is not allowed or the user is a delegate, in its
	 * shop-group form for a shop group; only an editable, non-delegate profile gets
	 * label_profile_write. Example: can_edit true, delegate true, shop false gives
	 * label_edit_group_user_title.
	 */
	private void setProfileWriteLabel(boolean can_edit_profile, boolean shop_group, boolean isDelegate) {
		int label;
		if (can_edit_profile == false || isDelegate == true) {
			label = shop_group ? R.string.label_edit_shop_group_user_profile : R.string.label_edit_group_user_title;
		}
		else {
			label = R.string.label_profile_write;
		}
		labelText.setText(label);
	}

    /**
     * bindViews must run first because applyTopMargins reads the layout params of the close and
     * favorite buttons. The block sheet views are found on the activity itself rather than under
     * contentView.
     */
    private void initView() {
		bindViews();

		applyTopMargins();
		setSystemUiVisibility(systemUiVisibility);

        blockContainer = (ConstraintLayout)findViewById(R.id.v_block_container);
        blockButtonContainer = (ConstraintLayout)findViewById(R.id.v_block_button_container);
        userBlockButton = (LinearLayout)findViewById(R.id.btn_user_block);
        reportButton = (LinearLayout)findViewById(R.id.btn_report);
        blockContainer.setOnClickListener(this);
        userBlockButton.setOnClickListener(this);
        reportButton.setOnClickListener(this);

        setupAnimations();
	}

	/**
	 * Finds each view and sets this activity as its click listener. Most views are looked up under
	 * app_content, so that view must exist in activity_profile.
	 */
	private void bindViews() {
		// 닫기
		closeButton = (FrameLayout)findViewById(R.id.btn_close);
		closeButton.setOnClickListener(this);
		// 즐겨찾기 등록/해지
		favoriteIcon = (FrameLayout)findViewById(R.id.favorite_icon);
		favoriteIcon.setOnClickListener(this);
		// 자기문구
		introduceText = (TextView)findViewById(R.id.tv_introduce);

		// 이미지
		contentView = findViewById(R.id.app_content);
		profileImage = (ImageView)contentView.findViewById(R.id.iv_profile);
		profileImage.setOnClickListener(this);
		nameText = (TextView)contentView.findViewById(R.id.tv_group_urser_name);
		phoneNumberLayout = (FrameLayout)contentView.findViewById(R.id.v_phone_number);
		phoneNumberText = (TextView)contentView.findViewById(R.id.tv_phone_number);
		phoneNumberLayout.setOnClickListener(this);
		myChatroomButton = (LinearLayout)contentView.findViewById(R.id.btn_my_chatroom);
		myChatroomButton.setOnClickListener(this);
		profileWriteButton = (LinearLayout)contentView.findViewById(R.id.btn_profile_write);
		profileWriteButton.setOnClickListener(this);
		labelText = (TextView)contentView.findViewById(R.id.tv_label);
		// 조직호출
		orgCallButton = (LinearLayout)contentView.findViewById(R.id.btn_org_call);
		orgCallButton.setOnClickListener(this);
		// 채팅시작
		chatButton = (LinearLayout)contentView.findViewById(R.id.btn_chat);
		chatButton.setOnClickListener(this);
        // 1:1 라이브챗팅
        liveChatButton = (LinearLayout)contentView.findViewById(R.id.btn_livechat);
        liveChatButton.setOnClickListener(this);
		// 전화걸기
		phoneButton = (LinearLayout)contentView.findViewById(R.id.btn_phone);
		phoneButton.setOnClickListener(this);

        blockButton = (LinearLayout)contentView.findViewById(R.id.btn_block);
		blockButton.setOnClickListener(this);
        unblockButton = (LinearLayout)contentView.findViewById(R.id.btn_unblock);
		unblockButton.setOnClickListener(this);

		// 부서 이동
		departmentLayout = (RelativeLayout)contentView.findViewById(R.id.rl_department_name);
		groupNameText = (TextView)contentView.findViewById(R.id.tv_group_name);
		departmentNextButton = (RelativeLayout)contentView.findViewById(R.id.iv_department_next);
		departmentNextButton.setOnClickListener(this);
        // 이메일
        emailLayout = (FrameLayout)contentView.findViewById(R.id.v_e_mail);
        emailText = (TextView)contentView.findViewById(R.id.tv_e_mail);
        emailLayout.setOnClickListener(this);
	}

	/**
	 * Places the close and favorite buttons below the status bar, with a top margin of 4 dp plus
	 * its height and side margins of 7 dp. At density 2.0 with a 48 px status bar, the top margin
	 * is 8 + 48 = 56 px and the sides are 14 px. Both buttons' params are cast to
	 * ConstraintLayout.LayoutParams, so each must be a direct child of a ConstraintLayout.
	 */
	private void applyTopMargins() {
		statusBarHeight = getStatusBarHeight(this);
		navigationBarHeight = getNavigationBarHeight(this);
        int movingWidth = dpToPx(4f);
    	int side_margin = dpToPx(7f);
    	ConstraintLayout.LayoutParams lp = null;
		lp = (ConstraintLayout.LayoutParams)closeButton.getLayoutParams();
		lp.setMargins(side_margin, movingWidth + statusBarHeight, side_margin, 0);
		closeButton.setLayoutParams(lp);
		lp = (ConstraintLayout.LayoutParams)favoriteIcon.getLayoutParams();
		lp.setMargins(side_margin, movingWidth + statusBarHeight, side_margin, 0);
		favoriteIcon.setLayoutParams(lp);
	}

	/**
	 * Always returns RESULT_OK to the caller. The delete_id extra carries the presenter's id and
	 * is left out when the presenter is gone or the id is empty.
	 */
	private void setDeleteResult() {
		String id = presenter != null ? presenter.getId() : "";
        Intent intent = new Intent();
        if(!Utils.isEmpty(id)) {
            intent.putExtra("delete_id", id);
        }
        setResult(RESULT_OK, intent);
	}
	
    private void blockUser(int dlgType) {
        if(presenter == null) {
            return;
        }
        
        // Only a dismiss type of BTN_OK blocks; any other dismissal does nothing.
        if(dlgType == BaseDialog.BTN_OK) {
            presenter.block();
        }
    }

    private void confirmOiCall(int dlgType) {
        // As with blocking, only BTN_OK starts the call, and only while the presenter is alive.
        if(dlgType == BaseDialog.BTN_OK && presenter != null) {
            presenter.sendOiCall();
        }
    }

    /**
     * Chains the sheet animations through listeners. To open, showBlockContainer plays index 1 on
     * the container, and its start shows the button panel with index 0. To close, hide() plays
     * index 2 on the panel. Its start plays index 3 on the container, its end hides the panel, and
     * the end of index 3 hides the container.
     */
    private void setupAnimations() {
        animations[0] = AnimationUtils.loadAnimation(this, R.anim.up_anim);
        animations[1] = AnimationUtils.loadAnimation(this, R.anim.anim_oicall_time_alpha_show);
        animations[2] = AnimationUtils.loadAnimation(this, R.anim.down_anim);
        animations[3] = AnimationUtils.loadAnimation(this, R.anim.anim_oicall_time_alpha_hide);

        animations[1].setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animateVisibility(blockButtonContainer, true, animations[0]);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animations[2].setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animateVisibility(blockContainer, true, animations[3]);

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animateVisibility(blockButtonContainer, false, null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animations[3].setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animateVisibility(blockContainer, false, null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Visibility is set before any animation starts; callers pass an animation only when showing,
     * and they hide by calling again with null from an end listener.
     */
    private void animateVisibility(View view, boolean show, Animation animation) {
        if(view == null) {
            return ;
        }
        
        view.setVisibility(show ? View.VISIBLE : View.GONE);
        if(animation == null) {
            return;
        }
        view.startAnimation(animation);
    }
    
    /**
     * Stays true from the moment the sheet opens until animation 3 ends; onBackPressed uses it to
     * choose between closing the sheet and closing the screen.
     */
    private boolean isBlockContainerVisible() {
        return blockContainer != null && blockContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Only starts the closing chain; the panel and container turn GONE later, from the listeners
     * set up in setupAnimations.
     */
    public void hide() {
        if(blockButtonContainer != null && animations[2] != null) {
            blockButtonContainer.startAnimation(animations[2]);
        }
    }

	/**
	 * Does nothing when the container is already visible, so a second tap cannot replay the
	 * opening animation.
	 */
	private void showBlockContainer() {
        if(blockContainer == null || blockContainer.getVisibility() == View.VISIBLE) {
            return;
        }
        
        animateVisibility(blockContainer, true, animations[1]);
    }

    /**
     * Splits the seconds into hours, minutes and seconds and picks the string that contains only
     * the parts needed. 3725 gives 1 h 2 m 5 s and label_call_time_4; 3600 gives label_call_time_6
     * with 1; 3605 also uses label_call_time_4, with 0 minutes. Zero or a negative value matches
     * no branch and shows label_call_time_1 with 0.
     */
    private String formatCallTime(int availSeconds) {
        int hours = availSeconds / 3600;
        availSeconds %= 3600;
        int minutes = availSeconds / 60;
        int seconds = availSeconds % 60;
        if (hours > 0 && seconds > 0) {
            /**
             * x 시 n 분 y 초
             */
            return String.format(getResources().getString(R.string.label_call_time_4), Integer.toString(hours), Integer.toString(minutes), Integer.toString(seconds));
        }
        else if (hours > 0 && minutes > 0 && seconds == 0) {
            /**
             * 통화가능 시간 x 시 n 분
             */
            return String.format(getResources().getString(R.string.label_call_time_5), Integer.toString(hours), Integer.toString(minutes));
        }
        else if (hours > 0 && minutes == 0 && seconds == 0) {
            /**
             * 통화가능 시간 x 시
             */
            return String.format(getResources().getString(R.string.label_call_time_6), Integer.toString(hours));
        }
        else if (hours == 0 && minutes > 0 && seconds > 0) {
            /**
             * 통화가능 시간 n 분 x 초
             */
            return String.format(getResources().getString(R.string.label_call_time_3), Integer.toString(minutes), Integer.toString(seconds));
        }
        else if (hours == 0 && minutes == 0 && seconds > 0) {
            /**
             * 통화가능 시간 x 초
             */
            return String.format(getResources().getString(R.string.label_call_time_1), Integer.toString(seconds));
        }
        else if (hours == 0 && minutes > 0 && seconds == 0) {
            /**
             * 통화가능 시간 x 분
             */
            return String.format(getResources().getString(R.string.label_call_time_2), Integer.toString(minutes));
        }
        return String.format(getResources().getString(R.string.label_call_time_1), "0");
    }

    /**
     * Always posted with runOnUiThread, so the box shows even when called off the UI thread; it
     * has a message and no title.
     */
    private void showErrorBox(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MessageBox.with(ProfileActivity.this)
					.setMessage(msg)
					.show();
			}
		});
    }

	/**
	 * ACTION_DIAL opens the dialer with the number filled in and does not place the call; an empty
	 * number does nothing.
	 */
	@Override
	public void actionDial(String phone_number) {
		if (isEmptyText(phone_number)) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone_number));
		startActivity(intent);
	}
}
