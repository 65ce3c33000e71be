/*
 * Full-screen popup activity that shows a push payload over the lock screen, with cancel and view
 * buttons, and closes itself after a delay or when the screen turns off. onCreate and onNewIntent
 * read the payload from the intent, finish if there is none, and otherwise bind it to the views
 * and restart the auto-close timer. bindPayload chooses the name, picture and message by the same
 * rules as PushNotiToast.createToast. The view button routes to a screen chosen by payload type,
 * or to login when no account id is stored. The screen-off receiver is registered in onResume and
 * unregistered in onPause.
 */
package net.brabevel.oitalk.noti;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.makeramen.roundedimageview.RoundedImageView;

import net.brabevel.common.Debug;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.Config;
import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.GlideRequests;
import net.brabevel.oitalk.MainActivity;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.account.ThinkcallActivity;
import net.brabevel.oitalk.activity.base.FullScreenBaseActivity;
import net.brabevel.oitalk.api.model.Account;
import net.brabevel.oitalk.api.model.AccountContact;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model.Payload;
import net.brabevel.oitalk.apt.AptActivity;
import net.brabevel.oitalk.apt.AptScheduleDetailActivity;
import net.brabevel.oitalk.apt.AptTabType;
import net.brabevel.oitalk.board.detail.NoticeArticleDetailActivity;
import net.brabevel.oitalk.board.detail.ScheduleArticleDetailActivity;
import net.brabevel.oitalk.board.detail.TimelineArticleDetailActivity;
import net.brabevel.oitalk.chat.ChatActivityV2;
import net.brabevel.oitalk.chat.NotiTalkActivity;
import net.brabevel.oitalk.database.AccountContactDB;
import net.brabevel.oitalk.database.AccountDB;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.database.GroupUserDB;
import net.brabevel.oitalk.emoticon.EmoticonTags;
import net.brabevel.oitalk.emoticon.Emoticons;
import net.brabevel.oitalk.invitation.GroupInvitationListActivity;
import net.brabevel.oitalk.organization.OrgMessageDetailActivity;
import net.brabevel.oitalk.settings.model.data.SNType;

public class PushPopupActivity extends FullScreenBaseActivity {

	/**
	 * Delay in milliseconds for postDelayed: 10 * 1000 = 10 seconds.
	 */
	private static final int AUTO_CLOSE_DELAY = 10 * 1000;

	private RoundedImageView profileImage;
	private TextView nameView;
	private TextView messageView;
	private ImageView emoticonImage;

	/**
	 * Replaced by every readPayload; null means the intent lacked the bundle or the parcel.
	 */
	private Payload payload;
	/**
	 * Null until the end of onCreate and again after onDestroy; scheduleAutoClose and
	 * cancelAutoClose do nothing while it is null.
	 */
	private Handler handler;

	/**
	 * Applied in onCreate and again whenever the window regains focus, so the status bar stays
	 * hidden.
	 */
	private final int uiVisibilityFlags = View.SYSTEM_UI_FLAG_FULLSCREEN;
	/**
	 * One Runnable instance is kept so that removeCallbacks in cancelAutoClose matches the one
	 * posted by scheduleAutoClose.
	 */
	private final Runnable autoCloseTask = () -> closeActivity();

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected int getAppBarCustomViewResId() {
		return 0;
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// The theme must be set before super.onCreate and setContentView so the window is created
		// with it.
		setTheme(R.style.PushPopupTheme);

		super.onCreate(savedInstanceState);

		final Window window = getWindow();
		// These flags let the popup wake the screen, show above the lock screen and keep the
		// screen on while it is visible.
		window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		setContentView(R.layout.activity_push_popup);

		setSystemUiVisibility(uiVisibilityFlags);
		initView();

		// A missing payload finishes at once; handler is still null then, so no close task is
		// posted.
		readPayload(getIntent());

		if (getPayload() == null) {
			finish();
			return;
		}

		bindPayload(getPayload());
		// The handler is created only after a successful bind, so the scheduleAutoClose call right
		// after it actually posts the close task.
		handler = new Handler();
		scheduleAutoClose();
	}

	@Override
	protected void onDestroy() {
		// The pending close task is removed before the handler reference is dropped; after this,
		// both timer helpers become no-ops.
		cancelAutoClose();
		handler = null;

		super.onDestroy();
		Debug.trace("++++++++++++++++ PushPopupActivity onDestroy");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// A new push replaces the shown payload, and the timer restarts so the new content gets
		// the full delay. A new intent without a payload closes the popup even if one was on
		// screen.
		readPayload(intent);

		if (getPayload() == null) {
			finish();
			return;
		}

		bindPayload(getPayload());
		scheduleAutoClose();
	}

	@Override
	protected void onPause() {
		// Paired with registerReceiver in onResume, so screen-off is only handled while the
		// activity is resumed.
		unregisterReceiver();
		super.onPause();
	}

	@Override
	protected void onReceive(Intent intent) {

		// Turning the screen off dismisses the popup at once instead of waiting for the timer.
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			cancelAutoClose();
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		if (hasFocus) {
			setSystemUiVisibility(uiVisibilityFlags);
		}
	}

	@Override
	protected void setActionBarActionMenu(@NonNull View view) {
		// nothing
	}

	@Override
	protected void setCustomTitleView(@NonNull View view) {
		// nothing
	}

	private void onCancelClick(View v) {
		cancelAutoClose();
		finish();
	}

	/**
	 * finish runs even when openTargetActivity starts nothing, such as for an unmatched non-chat
	 * type, so the popup always closes on this click.
	 */
	private void onViewClick(View v) {
		cancelAutoClose();
		openTargetActivity(getPayload());
		finish();
	}

	private void closeActivity() {
		finish();
	}

	/**
	 * The payload is a Parcelable under "data" inside a Bundle extra that is also keyed "data"; if
	 * either is missing, the payload becomes null.
	 */
	private void readPayload(Intent intent) {
		Bundle b = intent.getBundleExtra("data");
		payload = b != null ? b.getParcelable("data") : null;
	}

	private void openTargetActivity(Payload p) {

		// With no stored account id, only the login screen opens and the payload is not passed on.
		if (Utils.isEmpty(MyAccount.getInstance().getId())) {
			startLoginActivity();
			return;
		}

		Intent intent = null;

		if (p.isChatType()) {
			// Noti-talk apartment chats whose group, identified by the creator id, passes
			// GroupDB.isAgree go to the group screens. Parking and poll open NotiTalkActivity with
			// the creator id as group_id; any other chat type opens MainActivity on the group home
			// tab. Every other chat opens ChatActivityV2.
			if (p.isNotiTalk() && p.isApt() && GroupDB.getInstance().isAgree(p.getCreatorId())) {
				if ("parking".equals(p.getChatType()) || "poll".equals(p.getChatType())) {
					// noti talk -> PARKING, POLL
					intent = new Intent(PushPopupActivity.this, NotiTalkActivity.class);
					intent.putExtra("group_id", p.getCreatorId());
					intent.putExtra("type", p.getChatType());
					intent.putExtra("child_tab_type", AptTabType.TALK);
				} else {
					// NOTI
					intent = new Intent(PushPopupActivity.this, MainActivity.class);
					intent.putExtra("payload", p.getBundle());
					intent.putExtra("tab_tag", "group_home");
				}

			} else {
				intent = new Intent(PushPopupActivity.this, ChatActivityV2.class);
				intent.putExtra("payload", p.getBundle());
			}
		} else {
			// Non-chat types map to detail screens in this order of checks; the first match wins.
			if (p.isNotiType()) {
				Payload.Sec sec = p.getSec();
				intent = new Intent(PushPopupActivity.this, NoticeArticleDetailActivity.class);
				intent.putExtra("appbar_res_id", R.layout.custom_action_bar);

				if (sec != null && !Utils.isEmpty(sec.type)) {
					intent.putExtra("sec", sec.type);
				}
			} else if (p.isScheduleType()) {
				boolean isApt = false;
				Group g = GroupDB.getInstance().get(p.getGroupId());

				if (g != null) {
					isApt = g.isApartment();
				}

				intent = new Intent(PushPopupActivity.this, isApt ? AptScheduleDetailActivity.class : ScheduleArticleDetailActivity.class);
			} else if (p.isTimelineType()) {
				intent = new Intent(PushPopupActivity.this, TimelineArticleDetailActivity.class);
			} else if (p.isMessageType()) {
				intent = new Intent(PushPopupActivity.this,
						p.isIndividual() ? OrgMessageDetailActivity.class : NoticeArticleDetailActivity.class);
			} else if (p.isInviteGroup()) {
				intent = new Intent(PushPopupActivity.this, GroupInvitationListActivity.class);
			} else if (p.isCAType()) {
				intent = new Intent(PushPopupActivity.this, AptActivity.class);
				// The group id is appended as a query parameter; for example, group id g1 gives
				// the complaint base URL followed by "?group_id=g1".
				String url = Config.getComplaintUrl() + "?group_id=" + p.getGroupId();
				intent.putExtra("ref_id", p.getRefId());
				intent.putExtra("url", url);
			} else if (p.isVCType()) {
				intent = new Intent(PushPopupActivity.this, AptActivity.class);
				String url = Config.getVisitCarUrl() + "?group_id=" + p.getGroupId();
				intent.putExtra("ref_id", p.getRefId());
				intent.putExtra("url", url);
			}

			// A non-chat type that matched no branch opens nothing.
			if (intent == null) {
				return;
			}

			// Every non-chat target gets the payload bundle, and gets group_id only when one is
			// present.
			intent.putExtra("payload", p.getBundle());

			if (!Utils.isEmpty(p.getGroupId())) {
				intent.putExtra("group_id", p.getGroupId());
			}
		}

		// CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target through onNewIntent;
		// NEW_TASK is applied to every target, chat ones included.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

		startActivity(intent);
	}

	/**
	 * Any pending close is removed first, so repeated calls restart the 10-second count instead of
	 * stacking several finish calls.
	 */
	private void scheduleAutoClose() {

		if (handler == null) {
			return;
		}

		cancelAutoClose();
		handler.postDelayed(autoCloseTask, AUTO_CLOSE_DELAY);
	}

	private void cancelAutoClose() {

		if (handler == null) {
			return;
		}

		handler.removeCallbacks(autoCloseTask);
	}

	/**
	 * The container's background is made transparent, and the four content views are looked up
	 * under it; the buttons are looked up from the whole layout.
	 */
	private void initView() {
		View root = findViewById(R.id.v_push_container);
		root.setBackgroundColor(ContextCompat.getColor(this, R.color.color_transparent));

		profileImage = root.findViewById(R.id.iv_profile);
		nameView = root.findViewById(R.id.tv_name);
		messageView = root.findViewById(R.id.tv_msg);
		emoticonImage = root.findViewById(R.id.iv_emoti);

		findViewById(R.id.btn_cancel).setOnClickListener(this::onCancelClick);
		findViewById(R.id.btn_view).setOnClickListener(this::onViewClick);
	}

	/**
	 * Same resolution order as PushNotiToast.loadEmoticon, but it always targets the emoticonImage
	 * field.
	 */
	private void loadEmoticon(Context context, String strOrgEmoticon) {
		if (Utils.isEmpty(strOrgEmoticon)) {
			emoticonImage.setVisibility(View.GONE);
			return;
		}

		GlideRequests request = GlideApp.with(context);
		emoticonImage.setVisibility(View.VISIBLE);

		if (EmoticonTags.isBasicTag(strOrgEmoticon)) {
			request.load(EmoticonTags.findBasicIconResByTag(strOrgEmoticon, true ))
					.into(emoticonImage);
		} else if (EmoticonTags.isExtendTag(strOrgEmoticon)) {
			request.load(Uri.parse(Emoticons.getPath(strOrgEmoticon, true)))
					.into(emoticonImage);
		} else {
			String url = Emoticons.getUrl(strOrgEmoticon);

			if (Utils.isEmpty(url)) {
				emoticonImage.setVisibility(View.GONE);
				return;
			}

			request.load(url)
					.into(emoticonImage);
		}
	}

	/**
	 * Opens the login screen with the same task flags used for the other targets.
	 */
	private void startLoginActivity() {
		Intent intent = new Intent(PushPopupActivity.this, ThinkcallActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

		startActivity(intent);
	}

	/**
	 * appIcon true shows the launcher icon; otherwise an empty URL shows the default profile
	 * drawable.
	 */
	private void loadProfileImage(Context context, String profileUrl, boolean appIcon) {

		GlideRequest<Drawable> request = GlideApp.with(context)
												 .asDrawable()
												 .fitCenter()
												 .clone();

		(appIcon ? request.load(R.drawable.ic_launcher)
				: request.load(
						Utils.isEmpty(profileUrl) ? R.drawable.oitalk_profile_01_install_small : profileUrl
				)
		)
				.into(profileImage);
	}

	/**
	 * Reads the display preference on every bind, so a setting changed while the popup is open
	 * applies to the next payload.
	 */
	private void bindPayload(Payload p) {
		String strName = getString(R.string.app_name);
		String strProfileUrl = "";
		String strEmoticon = "";

		int showNotificationsType = PreferenceUtil.getInstance().getShowNotificationsType();
		boolean isChatType = p.isChatType();
		boolean useLauncherIcon = showNotificationsType == SNType.T_NONE.ordinal();

		if (isChatType && useLauncherIcon) { // 개인설정에서 none 일 경우 처리...
			loadProfileImage(PushPopupActivity.this, "", useLauncherIcon);
			nameView.setText(strName);
			messageView.setText(getText(p.isBomb() ? R.string.label_system_privacy_chat : R.string.msg_new_notification));
			loadEmoticon(PushPopupActivity.this, "");

		} else {

			// Lookup order: B2C or no group id tries the contact record, then the account; an
			// apartment group uses the account; any other group uses the group member record. The
			// app name and default image remain when nothing is found.
			if (Group.isB2C(p.getGroupId()) || isEmptyText(p.getGroupId())) {

				AccountContact ac = getAccountContact(p.getAccId());

				if (ac != null) {
					strName = ac.getName();
					strProfileUrl = ac.getThumbUrl();
				} else { // 찾을 수 없는 경우...
					Account a = getAccount(p.getAccId());

					if (a != null) {
						strName = a.getName();
						strProfileUrl = a.getThumbUrl();
					}
				}
			} else {

				if (GroupDB.getInstance().isApartment(p.getGroupId())) {
					Account a = getAccount(p.getAccId());

					if (a != null) {
						strName = a.getName();
						strProfileUrl = a.getThumbUrl();
					}
				} else {
					GroupUser g = getGroupUser(p.getGroupId(), p.getAccId());

					if (g != null) {
						strName = g.getName();
						strProfileUrl = g.getThumbUrl();
					}
				}
			}

			loadProfileImage(PushPopupActivity.this, strProfileUrl, useLauncherIcon);
			nameView.setText(strName);

			// T_SENDER hides chat content; a bomb chat shows the privacy label in place of the
			// generic text.
			if (isChatType && showNotificationsType == SNType.T_SENDER.ordinal()) {
				messageView.setText(getText(
						p.isBomb() ? R.string.label_system_privacy_chat : R.string.msg_new_notification));
				loadEmoticon(PushPopupActivity.this, "");

			} else if (isChatType && p.isBomb()) {
				messageView.setText(getText(R.string.label_system_privacy_chat));
				loadEmoticon(PushPopupActivity.this, "");

			} else {

				// A bare basic-tag message with no separate emoticon is shown only as the image,
				// with empty text.
				if (isWrappedBasicTag(p.getMsg()) && Utils.isEmpty(p.getEmoticon())) {
					messageView.setText("");
					loadEmoticon(PushPopupActivity.this, p.getMsg());

				} else {
					messageView.setText(Emoticons.replaceTextsWithEmoticons(PushPopupActivity.this, p.getMsg()));
					// Live-chat payloads show text only; the emoticon view is hidden.
					strEmoticon = p.isLiveChatType() ? "" : p.getEmoticon();
					loadEmoticon(PushPopupActivity.this, strEmoticon);
				}
			}
		}
	}

	private Account getAccount(String accId) {
		return AccountDB.getInstance().get(accId);
	}

	private AccountContact getAccountContact(String accId) {
		return AccountContactDB.getInstance().get(accId);
	}

	private Payload getPayload() {
		return this.payload;
	}

	private GroupUser getGroupUser(String gId, String accId) {
		return GroupUserDB.getInstance().findByAccId(gId, accId);
	}

	/**
	 * Requires a non-null message; the bracket checks only screen out strings before
	 * EmoticonTags.isBasicTag decides.
	 */
	private static boolean isWrappedBasicTag(String str) {
		int nIdx = str.indexOf("(");

		if (nIdx < 0)
			return false;

		nIdx = str.lastIndexOf(")");

		if (nIdx < 0)
			return false;

		return EmoticonTags.isBasicTag(str);
	}

	/**
	 * Screen-off is the only action in this filter, and onReceive acts on it by closing the popup.
	 */
	@Override
	protected IntentFilter getIntentFilter() {
		IntentFilter i = new IntentFilter();
		i.addAction(Intent.ACTION_SCREEN_OFF);
		return i;
	}
}
