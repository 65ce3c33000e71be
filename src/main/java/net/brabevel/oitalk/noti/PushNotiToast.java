/*
 * Shows a transient toast at the top of the screen for an incoming push payload, with the sender's
 * picture, name, message text and an optional emoticon image. show hands the work to the
 * main-thread executor, and showToast cancels the toast kept in currentToast before building and
 * showing a new one. createToast looks up the sender in the local databases according to the
 * payload's group, then picks the text and emoticon according to the notification display
 * preference. Images are loaded into the views through Glide requests.
 */
package net.brabevel.oitalk.noti;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.concurrent.Executor;

import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.AppExecutors;
import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.GlideRequests;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model.Account;
import net.brabevel.oitalk.api.model.AccountContact;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model.Payload;
import net.brabevel.oitalk.database.AccountContactDB;
import net.brabevel.oitalk.database.AccountDB;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.database.GroupUserDB;
import net.brabevel.oitalk.emoticon.EmoticonTags;
import net.brabevel.oitalk.emoticon.Emoticons;
import net.brabevel.oitalk.settings.model.data.SNType;

public class PushNotiToast {

	/**
	 * The toast most recently shown, kept so the next showToast can cancel it first; it is only
	 * read and written from the main-thread task posted by show.
	 */
	private static Toast currentToast;

	/**
	 * Resolves the tag in order: a basic tag loads a bundled resource, an extend tag loads a local
	 * path as a Uri, and anything else loads the URL from Emoticons.getUrl. The view is hidden for
	 * an empty tag or when no URL is found, and made visible before any load starts.
	 */
	private static void loadEmoticon(Context context, ImageView emo, String strOrgEmoticon) {
		if (Utils.isEmpty(strOrgEmoticon)) {
			emo.setVisibility(View.GONE);
			return;
		}

		GlideRequests request = GlideApp.with(context);
		emo.setVisibility(View.VISIBLE);

		if (EmoticonTags.isBasicTag(strOrgEmoticon)) {
			request.load(EmoticonTags.findBasicIconResByTag(strOrgEmoticon, true ))
					.into(emo);
		} else if (EmoticonTags.isExtendTag(strOrgEmoticon)) {
			request.load(Uri.parse(Emoticons.getPath(strOrgEmoticon, true)))
					.into(emo);
		} else {
			String url = Emoticons.getUrl(strOrgEmoticon);


			if (Utils.isEmpty(url)) {
				emo.setVisibility(View.GONE);
				return;
			}

			request.load(url)
					.into(emo);
		}

	}

	/**
	 * With appIcon true the launcher icon is shown and profileUrl is ignored; otherwise an empty
	 * URL falls back to the default profile drawable.
	 */
	private static void loadProfileImage(Context context, RoundedImageView ivProfile, String profileUrl, boolean appIcon) {

		GlideRequest<Drawable> request = GlideApp.with(context)
												 .asDrawable()
												 .fitCenter()
												 .clone();

		(appIcon ? request.load(R.drawable.ic_launcher)
				: request.load(
						Utils.isEmpty(profileUrl) ? R.drawable.oitalk_profile_01_install_small : profileUrl
				)
		)
				.into(ivProfile);
	}


	private static Account getAccount(String accId) {
		return AccountDB.getInstance().get(accId);
	}

	private static AccountContact getAccountContact(String accId) {
		return AccountContactDB.getInstance().get(accId);
	}

	private static GroupUser getGroupUser(String gId, String accId) {
		return GroupUserDB.getInstance().findByAccId(gId, accId);
	}

	/**
	 * Requires a non-null string, since indexOf would throw on null; the "(" and ")" checks only
	 * screen out strings before EmoticonTags.isBasicTag decides.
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


	private static void showToast(Context context, Payload payload) {
		if(currentToast != null)
			currentToast.cancel();

		currentToast = createToast(context, payload);
		currentToast.show();
	}

	private static Toast createToast(Context context, Payload payload) {
		View v = LayoutInflater.from(context).inflate(R.layout.layout_pushnoti, null);

		RoundedImageView ivProfile = (RoundedImageView) v.findViewById(R.id.iv_profile);
		TextView tvName = (TextView) v.findViewById(R.id.tv_name);
		TextView tvMsg = (TextView) v.findViewById(R.id.tv_msg);
		ImageView ivEmoticon = (ImageView) v.findViewById(R.id.iv_emoti);

		String strName = context.getString(R.string.app_name);
		String strProfileUrl = "";
		String strEmoticon = "";

		int showNotificationsType = PreferenceUtil.getInstance().getShowNotificationsType();
		boolean isChatType = payload.isChatType();
		// The stored preference is an int compared with enum ordinals, so SNType's constant order
		// must match what PreferenceUtil stores.
		boolean useLauncherIcon = showNotificationsType == SNType.T_NONE.ordinal();

		if (isChatType && useLauncherIcon) { // 개인설정에서 none 일 경우 처리...
			loadProfileImage(context, ivProfile, "", useLauncherIcon);
			tvName.setText(strName);
			tvMsg.setText(context.getText(payload.isBomb() ? R.string.label_system_privacy_chat : R.string.msg_new_notification));
			loadEmoticon(context, ivEmoticon, "");

		} else {

			// Sender lookup: B2C or no group id tries the contact record, then the account; an
			// apartment group uses the account; any other group uses the group member record. If
			// nothing is found, the name stays the app name and the URL stays empty, which gives
			// the default profile image.
			if (Group.isB2C(payload.getGroupId()) || Utils.isEmpty(payload.getGroupId())) {

				AccountContact ac = getAccountContact(payload.getAccId());

				if (ac != null) {
					strName = ac.getName();
					strProfileUrl = ac.getThumbUrl();
				} else { // 찾을 수 없는 경우...
					Account a = getAccount(payload.getAccId());

					if (a != null) {
						strName = a.getName();
						strProfileUrl = a.getThumbUrl();
					}
				}
			} else {

				if (GroupDB.getInstance().isApartment(payload.getGroupId())) {
					Account a = getAccount(payload.getAccId());

					if (a != null) {
						strName = a.getName();
						strProfileUrl = a.getThumbUrl();
					}
				} else {
					GroupUser g = getGroupUser(payload.getGroupId(), payload.getAccId());

					if (g != null) {
						strName = g.getName();
						strProfileUrl = g.getThumbUrl();
					}
				}
			}

			// A non-chat payload with the T_NONE preference still has useLauncherIcon true here,
			// so the app icon appears beside the resolved sender name.
			loadProfileImage(context, ivProfile, strProfileUrl, useLauncherIcon);
			tvName.setText(strName);

			// T_SENDER shows who sent a chat but hides its content; a bomb chat shows the privacy
			// label instead of the generic new-notification text.
			if (isChatType && showNotificationsType == SNType.T_SENDER.ordinal()) {
				tvMsg.setText(context.getText(
						payload.isBomb() ? R.string.label_system_privacy_chat : R.string.msg_new_notification));
				loadEmoticon(context, ivEmoticon, "");

			} else if (isChatType && payload.isBomb()) {
				tvMsg.setText(context.getText(R.string.label_system_privacy_chat));
				loadEmoticon(context, ivEmoticon, "");

			} else {

				// A message that isBasicTag accepts, with no separate emoticon, is shown only as
				// the emoticon image, with empty text.
				if (isWrappedBasicTag(payload.getMsg()) && Utils.isEmpty(payload.getEmoticon())) {
					tvMsg.setText("");
					loadEmoticon(context, ivEmoticon, payload.getMsg());

				} else {
					tvMsg.setText(Emoticons.replaceTextsWithEmoticons(context, payload.getMsg()));
					// Live-chat payloads never show the emoticon image, only the converted text.
					strEmoticon = payload.isLiveChatType() ? "" : payload.getEmoticon();
					loadEmoticon(context, ivEmoticon, strEmoticon);
				}
			}
		}

		// The empty text is replaced by the custom view set next; the offset comes from a
		// dimension resource, so it scales with screen density.
		Toast toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
		toast.setView(v);
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
				0,
				context.getResources().getDimensionPixelSize(R.dimen.push_toast_y_offset));

		return toast;
	}

	/**
	 * Can be called from any thread; if no main-thread executor is available, it returns and
	 * nothing is shown.
	 */
	public static void show(Context context, Payload payload) {
		Executor mainExecutor = AppExecutors.getInstance().getMainThreadExecutor();

		if (mainExecutor == null) {
			return;
		}

		mainExecutor.execute(() -> showToast(context, payload));
	}
}
