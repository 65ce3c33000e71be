/*
 * A left-side collage-photo row that leaves binding to its parent and adds lookups for a sender's
 * display name and avatar URL. These lookups draw on the chat member cache, the signed-in
 * account's contacts and the users of the current group. The source is chosen by whether the chat
 * is a group chat and, for names, by whether the sender is the signed-in account. The constructor
 * also finds the profile image, name text and photo container and prepares a center-crop image
 * request.
 */
package net.brabevel.oitalk.chat.vh;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import net.brabevel.oitalk.App;
import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model.AccountContact;
import net.brabevel.oitalk.api.model.Chat;
import net.brabevel.oitalk.chat.ChatMemberManager;
import net.brabevel.oitalk.chat.OnChatItemClickListener;
import net.brabevel.oitalk.chat.api.ChatDataManager;
import net.brabevel.oitalk.contact.AccountContacts;
import net.brabevel.oitalk.organization.groupuser.GroupUserManager;

public class VHChatLeftCollagePhotos extends VHChatCollagePhotos {
    private FrameLayout photoContainer;
    private GlideRequest<Drawable> photoRequest;
    private RoundedImageView profileImage;
    private TextView nameText;

    public VHChatLeftCollagePhotos(View v, OnChatItemClickListener l, GlideRequest<Drawable> glideRequest) {
        super(v, l, glideRequest);

        this.profileImage = (RoundedImageView) findViewById(R.id.iv_profile);
        this.nameText = (TextView) findViewById(R.id.tv_name);

        // A center-crop drawable request of its own, separate from the request handed to the
        // parent.
        photoRequest = GlideApp.with(v.getContext()).asDrawable().centerCrop().clone();
        photoContainer = (FrameLayout) findViewById(R.id.v_photo_container);
        // Tags the root view with this holder so code that has only the view can get the holder
        // back.
        v.setTag(this);
    }

    /**
     * In a group chat, a known member whose phone number is not among the signed-in account's
     * contacts shows the member's account name; otherwise the contact name is used. Outside a
     * group chat the member cache is tried first, then the user list of the current group. Any
     * empty result becomes the bracketed unknown label.
     */
    private String getDisplayName(String accountId, boolean isGroupChat) {
        String name = "";

        if (isGroupChat) {
            AccountContact member = ChatMemberManager.getInstance().getMember(accountId);
            if (member != null && !AccountContacts.isExsit(App.getAccountId(), member.getPhoneNumber())) {
                name = member.getAccountName();
            } else {
                name = AccountContacts.getName(accountId);
            }
        } else {
            AccountContact member = ChatMemberManager.getInstance().getMember(accountId);
            if (member == null) {
                name = GroupUserManager.getGroupUserName(ChatDataManager.getInstance().getGroupId(), accountId);
            } else {
                name = member.getAccountName();
            }
        }

        return TextUtils.isEmpty(name) ? getUnknownName() : name;
    }

    /**
     * An empty id returns an empty string, not the unknown label. The signed-in account uses its
     * member-cache name and falls back to the account's own name; every other sender goes through
     * getDisplayName.
     */
    private String getSenderName(String account, boolean isGroupChat) {
        String name = "";
        if (TextUtils.isEmpty(account)) {
            return name;
        } else if (account.equals(App.getAccountId())) {
            AccountContact member = ChatMemberManager.getInstance().getMember(account);
            if (member != null) {
                name = member.getAccountName();
            } else {
                name = App.getAccount().getName();
            }
        } else {
            name = getDisplayName(account, isGroupChat);
        }

        return name;
    }

    /**
     * Group chats read the contact photo thumbnail; other chats try the member cache and then the
     * current group's user thumbnail.
     */
    private String getAvatarUrl(String senderId, boolean isGroupChat) {
        String url = "";
        if (isGroupChat) {
            url = AccountContacts.getPhotoThumbUrl(senderId);
        } else {
            AccountContact member = ChatMemberManager.getInstance().getMember(senderId);
            if (member != null) {
                url = member.getThumbUrl();
            } else {
                url = GroupUserManager.getGroupUserThumbUrl(ChatDataManager.getInstance().getGroupId(), senderId);
            }
        }

        return url;
    }

    private String getUnknownName() {
        // Wraps the localized unknown label in parentheses.
        return "(" + getString(R.string.label_unknown) + ")";
    }

    @Override
    public void onBind(Chat chat, int layoutId, int position, @NonNull List<Object> payloads) {
        super.onBind(chat, layoutId, position, payloads);
    }
}
