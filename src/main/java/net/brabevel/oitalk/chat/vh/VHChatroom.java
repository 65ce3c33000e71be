package net.brabevel.oitalk.chat.vh;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DateUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.api.model.ChatMessage;
import net.brabevel.oitalk.api.model.Chatroom;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.LastChat;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.chat.ChatroomListAdapter;
import net.brabevel.oitalk.chat.OnChatroomListItemClickListener;
import net.brabevel.oitalk.database.AccountContactDB;
import net.brabevel.oitalk.database.AccountDB;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.database.GroupUserDB;
import net.brabevel.oitalk.emoticon.EmoticonTags;
import net.brabevel.oitalk.emoticon.Emoticons;

public class VHChatroom extends BaseViewHolder<Chatroom, OnChatroomListItemClickListener> {

	private static final int MAX_PROFILE_IMAGES = 4;
	private GlideRequest<Drawable> glideRequest;
	private RoundedImageView[] profileImages = new RoundedImageView[MAX_PROFILE_IMAGES];
	private View[] dividers = new View[2];
	private TextView tvMe;
	private TextView tvName;
	private TextView tvMemberNum;
	private TextView tvAlarm;
	private TextView tvDate;
	private ImageView emoticonView;
	private TextView tvMsg;
	private TextView tvBadge;
	private SwitchCompat switchView;
	private View radioButton;
	private View bombIcon;
	private int profileW;
	private int profileH;
	private int meW;
	private int meH;
	private int emoticonSmallW;
	private int emoticonSmallH;

	private int selectedPosition = -1;
	private ChatroomListAdapter.BtnType btnType = ChatroomListAdapter.BtnType.NONE;

	private StringBuilder textBuilder = new StringBuilder();

	public VHChatroom(View itemView,
	                     OnChatroomListItemClickListener listener,
	                     GlideRequest<Drawable> glideRequest) {
		super(itemView, listener);

		this.glideRequest = glideRequest;

		profileImages[0] = (RoundedImageView) findViewById(R.id.iv_profile1);
		profileImages[1] = (RoundedImageView) findViewById(R.id.iv_profile2);
		profileImages[2] = (RoundedImageView) findViewById(R.id.iv_profile3);
		profileImages[3] = (RoundedImageView) findViewById(R.id.iv_profile4);
		dividers[0] = findViewById(R.id.v_hor_div);
		dividers[1] = findViewById(R.id.v_ver_div);
		bombIcon = findViewById(R.id.v_icon_bomb);
		tvMe = (TextView) findViewById(R.id.tv_me);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvMemberNum = (TextView) findViewById(R.id.tv_member_num);
		tvAlarm = (TextView) findViewById(R.id.tv_icon_alarm);
		tvDate = (TextView) findViewById(R.id.tv_date);
		emoticonView = (ImageView) findViewById(R.id.iv_emoti);
		tvMsg = (TextView) findViewById(R.id.tv_msg);
		tvBadge = (TextView) findViewById(R.id.tv_badge);
		switchView = (SwitchCompat) findViewById(R.id.v_switch);
		radioButton = findViewById(R.id.btn_radio);

		profileW = getDimensionPixelSize(R.dimen.chatroom_item_profile_w);
		profileH = getDimensionPixelSize(R.dimen.chatroom_item_profile_h);
		meW = getDimensionPixelSize(R.dimen.chatroom_item_me_w);
		meH = getDimensionPixelSize(R.dimen.chatroom_item_me_h);
		emoticonSmallW = getDimensionPixelSize(R.dimen.emoticon_input_small_w);
		emoticonSmallH = getDimensionPixelSize(R.dimen.emoticon_input_small_h);

		itemView.setOnClickListener(this::onRowClick);
		itemView.setOnLongClickListener(this::onRowLongClick);
	}

	public VHChatroom(View itemView,
	                     OnChatroomListItemClickListener listener,
	                     GlideRequest<Drawable> glideRequest,
	                     ChatroomListAdapter.BtnType btnType) {
		this(itemView, listener, glideRequest);

		this.btnType = btnType;
	}

	/**
	 * Clones the shared request so load() does not change the one passed to the constructor.
	 * Source order is basic tag (bundled resource), then extended tag (local path), then URL. Any
	 * other tag clears the image and returns, so a recycled row does not keep the previous
	 * emoticon.
	 */
	private void setEmoticonImage(ImageView imgv, String emoti_tags) {

		GlideRequest<Drawable> drawableGlideRequest = glideRequest.clone();

		if(EmoticonTags.isBasicTag(emoti_tags)) {
			drawableGlideRequest = drawableGlideRequest.load(EmoticonTags.findBasicIconResByTag(emoti_tags, false));
		} else {
			String path = null;
			if(EmoticonTags.isExtendTag(emoti_tags)) {
				path = Emoticons.getPath(emoti_tags, false);
			} else {
				if(EmoticonTags.isExistUrl(emoti_tags)) {
					path = Emoticons.getUrl(emoti_tags);
				} else {
					imgv.setImageDrawable(null);
					return;

				}
			}

			drawableGlideRequest = drawableGlideRequest.load(path);
		}

		drawableGlideRequest.into(imgv);
	}
	/**
	 * Every view this touches is reset on each bind because rows are recycled. The emoticon is
	 * hidden first and shown only for a non-bomb message that has one. Bomb messages show only the
	 * privacy label, never their text, file label or emoticon.
	 */
	private void bindLastMessage(LastChat last_chat) {

		ChatMessage msg = null;
		if(last_chat != null) {
			msg = last_chat.msg;
		}

		emoticonView.setVisibility(View.GONE);
		if(msg == null) {
			tvMsg.setText("");
		} else {
			if(msg.withdraw) {
				tvMsg.setText(getString(R.string.msg_deleted_chat_message));
			} else {
				// Non-bomb file messages take one line with a type icon. Text messages take two
				// lines with the icon cleared.
				if(msg.isFile() && !msg.bomb) {
					tvMsg.setMaxLines(1);
					tvMsg.setCompoundDrawablesWithIntrinsicBounds(
							ContextCompat.getDrawable(getContext(), getFileIconRes(msg)), null, null, null);
					tvMsg.setCompoundDrawablePadding(
							getContext().getResources().getDimensionPixelSize(R.dimen.chatroom_item_drawable_padding));
					tvMsg.setText(getFileLabel(msg));
				} else {

					tvMsg.setMaxLines(2);
					tvMsg.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

					if(!msg.bomb) {
						tvMsg.setText(Emoticons.replaceTextsWithEmoticons(getContext(), msg.getMaxMsg(), emoticonSmallW, emoticonSmallH));
						if(!msg.bomb && !Utils.isEmpty(msg.emoticon)) {
							emoticonView.setVisibility(View.VISIBLE);
							setEmoticonImage(emoticonView, msg.emoticon);
						}
					} else {
						tvMsg.setText(getContext().getString(R.string.label_system_privacy_chat));
					}
				}
			}
		}
	}

	/**
	 * An empty URL loads the placeholder drawable itself instead of a URL. B2C groups use a
	 * different placeholder. Both listener methods return false, so Glide still sets the result or
	 * error on the target.
	 */
	private void loadProfileImage(ImageView img, String profile_thumb_url, int w, int h, int pos, boolean isB2C, Callbacks.Callback1 doneCallback) {
		int placeHolder = R.drawable.oitalk_profile_04_install_small;
		if(isB2C) {
			placeHolder = R.drawable.oitalk_profile_02_install_small;
		}
		glideRequest.clone()
				.placeholder(placeHolder)
				.load(Utils.isEmpty(profile_thumb_url) ? placeHolder : profile_thumb_url)
				.listener(new RequestListener<Drawable>() {
					@Override
					public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
						if(doneCallback != null)
							doneCallback.onDone(pos+1);
						return false;
					}

					@Override
					public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
						if(doneCallback != null)
							doneCallback.onDone(pos+1);
						return false;
					}
				})
				.into(img);
	}
	/**
	 * At most four faces are shown. The count picks the layout: 0 or 1 use the full slot, 2 split
	 * it left/right, 3 and 4 use half-height cells. With profileW 100 and profileH 80, the
	 * two-face layout gives each image 50x80.
	 */
	private void layoutProfiles(String groupId, List<String> members, boolean isAlone) {

		int count = 0;
		if(members != null) {
			count = Math.min(members.size(), 4);
		}

		// An empty member list falls to case 0, like a single member.
		int index = count > 0 ? count - 1 : 0;
		int hw = profileW / 2;
		int hh = profileH / 2;

		boolean isB2C = Group.isB2C(groupId);
		switch (index) {
			case 0 : {
				//1개
				setImageSize(profileImages[0], profileW, profileH);
				setProfileVisibility(true, false, false, false);

				// A room with only the user shows the user's own thumbnail. Otherwise an empty
				// list passes "", which loadProfileImage turns into the placeholder.
				String url = isAlone ? MyAccount.getInstance().getThumbUrl() : members.isEmpty() ? "" : getProfileUrl(groupId, members.get(0));
				loadProfileImage(profileImages[0], url, profileW, profileH, 0, isB2C, null);
			} break;
			case 1 : {
				//2개
				//profiles[0].img.w = hw
				//profiles[0].img.h = ph
				//profiles[1].img.w = hw
				//profiles[1].img.h = ph
				//divider[1].h = ph
				setImageSize(profileImages[0], hw, profileH);
				setImageSize(profileImages[1], hw, profileH);
				dividers[1].getLayoutParams().height = profileH;

				setProfileVisibility(true, true, false, false);

				for(int i=0; i<count; i++) {
					String url = getProfileUrl(groupId, members.get(i));
					loadProfileImage(profileImages[i], url, profileW, profileH, i, isB2C, null);
				}
			} break;
			case 2 : {
				//3개
				//profiles[0].img.w = hw
				//profiles[0].img.h = hh
				//profiles[1].img.w = hh
				//profiles[1].img.h = hh
				//profiles[2].img.w = profileW
				//profiles[2].img.h = hh
				//divider[1].h = hh
				setImageSize(profileImages[0], hw, hh);
				setImageSize(profileImages[1], hh, hh);
				setImageSize(profileImages[2], profileW, hh);
				dividers[1].getLayoutParams().height = hh;

				setProfileVisibility(true, true, true, false);

				for(int i=0; i<count; i++) {
					String url = getProfileUrl(groupId, members.get(i));
					loadProfileImage(profileImages[i], url, profileW, profileH, i, isB2C, null);
				}
			} break;
			default: {
				//4개
				//profiles[0].img.w = hw
				//profiles[0].img.h = hh
				//profiles[1].img.w = hh
				//profiles[1].img.h = hh
				//profiles[2].img.w = hw
				//profiles[2].img.h = hh
				//profiles[3].img.w = hw
				//profiles[3].img.h = hh
				//divider[1].h = ph
				setImageSize(profileImages[0], hw, hh);
				setImageSize(profileImages[1], hh, hh);
				setImageSize(profileImages[2], hw, hh);
				setImageSize(profileImages[3], hw, hh);
				dividers[1].getLayoutParams().height = profileH;
				setProfileVisibility(true, true, true, true);

				for(int i=0; i<count; i++) {
					String url = getProfileUrl(groupId, members.get(i));
					loadProfileImage(profileImages[i], url, profileW, profileH, i, isB2C, null);
				}
			} break;
		}
	}

	/**
	 * A compareToDate result of 0 selects a time-of-day pattern. Any other result selects
	 * year/month/day.
	 */
	private String formatDate(String date) {
		Date dt = DateUtil.formattedStrToDateSub(date);
		int compare = DateUtil.compareToDate(DateUtil.getCurrentTimeToDate(), dt);

		// textBuilder is shared with getEmptyMembersLabel. Each use clears it and converts it to a
		// String before returning.
		textBuilder.setLength(0);
		if(compare == 0) {
			//시계 형식
			textBuilder.append("aa").append(" ").append("h").append(":").append("mm");
		} else {
			//년/월/일
			textBuilder.append("yyyy").append("/").append("MM").append("/").append("dd");
		}

		return DateUtil.formattedDateToStr(dt, textBuilder.toString());
	}

	private String getEmptyMembersLabel() {
		textBuilder.setLength(0);

		return textBuilder.append("(")
				.append(getString(R.string.msg_chatroom_empty_members))
				.append(")")
				.toString();
	}

	/**
	 * members must not be null. The result is always a new list, and the input is left unchanged.
	 */
	private List<String> excludeSelf(List<String> members) {
		List<String> members_exclude_self = new ArrayList<>();
		if(members.isEmpty()) return members_exclude_self;

		for (String aid : members) {
			if(MyAccount.getInstance().isSelf(aid)) continue;
			members_exclude_self.add(aid);
		}

		return members_exclude_self;
	}

	/**
	 * An image without thumb_url falls through to the file/vCard branch. Keep these branches in
	 * the same order as getFileLabel so the icon and label agree.
	 */
	private int getFileIconRes(ChatMessage msg) {
		_File file = msg.file;
		int icon_res = 0;
		if(file.isImageType() && !Utils.isEmpty(file.thumb_url)) {
			icon_res = R.drawable.icon_chatlist_photo;
		} else if(file.isVideoType()) {
			icon_res = R.drawable.icon_chatlist_video;
		} else {
			if(file.isVCard()) {
				icon_res = R.drawable.icon_chatlist_contact;
			} else {
				icon_res = R.drawable.icon_chatlist_file;
			}
		}

		return icon_res;
	}

	private String getFileLabel(ChatMessage msg) {
		_File file = msg.file;
		String msg_label = "";
		if(file.isImageType() && !Utils.isEmpty(file.thumb_url)) {
			msg_label = getContext().getString(R.string.label_picture);
		} else if(file.isVideoType()) {
			msg_label = getContext().getString(R.string.label_video);
		} else {
			if(file.isVCard()) {
				msg_label = getContext().getString(R.string.label_vcard);
			} else {
				msg_label = file.name;
			}
		}

		return msg_label;
	}

	/**
	 * B2C lookup order: an account marked unknown gets "" (placeholder), a known account uses its
	 * own thumbnail, otherwise the contact thumbnail, and the account thumbnail if that is empty.
	 * Other groups read the group user table.
	 */
	private String getProfileUrl(String groupId, String accountId) {
		if(Group.isB2C(groupId)) {
			if(AccountDB.getInstance().isExistUnknown(accountId)) {
				return "";
			} else if(AccountDB.getInstance().isExist(accountId)) {
				return AccountDB.getInstance().getThumbUrl(accountId);
			} else {
				String contactUrl = AccountContactDB.getInstance().getThumbUrl(accountId);
				if(!Utils.isEmpty(contactUrl))
					return contactUrl;
				else
					return AccountDB.getInstance().getThumbUrl(accountId);
			}
		} else {
			return GroupUserDB.getInstance().getThumbUrlByAccId(groupId, accountId);
		}
	}
	private boolean isNoneType() {
		return ChatroomListAdapter.BtnType.NONE.ordinal() == btnType.ordinal();
	}
	private boolean isRadioType() {
		return ChatroomListAdapter.BtnType.RADIO.ordinal() == btnType.ordinal();
	}
	private boolean isSwitchType() {
		return ChatroomListAdapter.BtnType.SWITCH.ordinal() == btnType.ordinal();
	}

	/**
	 * The radio position is recorded and the switch toggled before the listener is notified. pos
	 * can be RecyclerView.NO_POSITION while a layout is pending. It is passed on as is.
	 */
	private void onRowClick(View v) {
		int pos = getAbsoluteAdapterPosition();
		if(isRadioType()) {
			setSelectedPosition(pos);
		} else if(isSwitchType()) {
			switchView.setChecked(!switchView.isChecked());
		}

		if(getListener() != null) {
			getListener().onItemClicked(pos);
		}
	}
	/**
	 * Returning false leaves the long press unconsumed, so Android can still deliver a click when
	 * the touch is released.
	 */
	private boolean onRowLongClick(View v) {
		if(getListener() != null) {
			getListener().onItemLongClicked(getAbsoluteAdapterPosition());
		}
		return false;
	}

	private void setSelectedPosition(int pos) {
		selectedPosition = pos;
	}

	private void setImageSize(ImageView img, int w, int h) {
		ViewGroup.LayoutParams params = img.getLayoutParams();
		params.width = w;
		params.height = h;
	}

	/**
	 * Dividers follow the count: one image shows none, two show only the vertical one, three or
	 * four show both.
	 */
	private void setProfileVisibility(boolean v1, boolean v2, boolean v3, boolean v4) {
		profileImages[0].setVisibility(v1 ? View.VISIBLE : View.GONE);
		profileImages[1].setVisibility(v2 ? View.VISIBLE : View.GONE);
		profileImages[2].setVisibility(v3 ? View.VISIBLE : View.GONE);
		profileImages[3].setVisibility(v4 ? View.VISIBLE : View.GONE);

		if(v1 && !v2 && !v3 && !v4) {
			dividers[0].setVisibility(View.GONE);
			dividers[1].setVisibility(View.GONE);
		} else if(v1 && v2 && !v3 && !v4) {
			dividers[0].setVisibility(View.GONE);
			dividers[1].setVisibility(View.VISIBLE);
		} else {
			dividers[0].setVisibility(View.VISIBLE);
			dividers[1].setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onBind(Chatroom viewType, @NonNull List<Object> payloads) {

		List<String> members = excludeSelf(viewType.getMemberIds());

		bombIcon.setVisibility(viewType.isBomb() ? View.VISIBLE : View.GONE);
		layoutProfiles(viewType.getGroupId(), members, viewType.isAlone());
		tvMe.setVisibility(viewType.isAlone() ? View.VISIBLE : View.GONE);
		tvMemberNum.setVisibility(View.GONE);

		String name = viewType.getName();
		tvName.setText(Utils.isEmpty(name) ? getEmptyMembersLabel() : name);

		int memberNum = viewType.getMemberCount();
		// The member count is shown only for party rooms with more than one member.
		if(!viewType.party || memberNum <= 1)
			tvMemberNum.setVisibility(View.GONE);
		else {
			tvMemberNum.setVisibility(View.VISIBLE);
			tvMemberNum.setText(Integer.toString(memberNum));
		}

		// The alarm icon marks rooms with push alerts turned off.
		tvAlarm.setVisibility(viewType.isPushAlertOn() ? View.GONE : View.VISIBLE);
		// All three trailing controls are hidden first. Then only the one matching btnType is
		// shown.
		tvDate.setVisibility(View.GONE);
		switchView.setVisibility(View.GONE);
		radioButton.setVisibility(View.GONE);

		if(isNoneType()) {
			tvDate.setVisibility(View.VISIBLE);
			tvDate.setText(formatDate(viewType.getLastMessageDate()));
		} else if(isSwitchType()) {
			switchView.setVisibility(View.VISIBLE);
			switchView.setChecked(viewType.isPushAlertOn());
		} else {
			radioButton.setVisibility(View.VISIBLE);

			boolean isSelected = selectedPosition == getAdapterPosition();
			radioButton.setSelected(isSelected);
		}

		bindLastMessage(viewType.last_chat);

		// Unread is zero for apt rooms whose creator has agreed, and always zero in switch mode.
		int unread;
		if(viewType.is_apt && GroupDB.getInstance().isAgree(viewType.creator_id)) {
			unread = 0;
		} else {
			unread = viewType.unread;
		}

		if(ChatroomListAdapter.BtnType.SWITCH == btnType)
			unread = 0;
		if(unread > 0) {
			tvBadge.setVisibility(View.VISIBLE);
			tvBadge.setText(Integer.toString(unread));
		} else {
			// INVISIBLE rather than GONE keeps the badge's space, so row layout does not shift.
			tvBadge.setVisibility(View.INVISIBLE);
		}
	}
}
