/*
 * Renders one notification-chat row: the chat type picks the icon and title, and a status line
 * shows only while a poll is still open. The registration date appears as a time of day for today
 * and as a full date otherwise. The message preview is either a one-line file label with a type
 * icon or up to two lines of text with emoticons drawn in. A "new" badge appears when the local
 * database holds a positive badge count for the room and type, and a tap forwards the row's
 * adapter position to the listener.
 */
package net.brabevel.oitalk.apt;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.Date;
import java.util.List;

import net.brabevel.common.util.DateUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.api.model.Chat;
import net.brabevel.oitalk.api.model.ChatMessage;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.chat.data.ChatType;
import net.brabevel.oitalk.database.NotiTalkDB;
import net.brabevel.oitalk.emoticon.Emoticons;

/**
 * View references are looked up once in the constructor and reused on every bind, so each bind
 * must reset every view it touches.
 */
public class VHTalk extends BaseViewHolder<Chat, OnRecyclerItemClickListener> implements ChatType {
    private RoundedImageView thumbView;
    private TextView labelView;
    private TextView statusView;
    private TextView dateView;
    private TextView msgView;
    private TextView badgeView;

    /**
     * Emoticon size in pixels, read once from dimension resources and passed to the emoticon
     * renderer for the message preview.
     */
    private int emoticonWidth;
    private int emoticonHeight;

    private GlideRequest<Drawable> glideRequest;

    public VHTalk(View itemView, OnRecyclerItemClickListener recyclerListener, GlideRequest<Drawable> glideRequest) {
        super(itemView, recyclerListener);

        thumbView = (RoundedImageView) findViewById(R.id.iv_img);
        labelView = (TextView) findViewById(R.id.tv_label);
        statusView = (TextView) findViewById(R.id.tv_status);
        dateView = (TextView) findViewById(R.id.tv_date);
        msgView = (TextView) findViewById(R.id.tv_msg);
        badgeView = (TextView) findViewById(R.id.tv_badge);

        emoticonWidth = getDimensionPixelSize(R.dimen.emoticon_input_small_w);
        emoticonHeight = getDimensionPixelSize(R.dimen.emoticon_input_small_h);

        this.glideRequest = glideRequest;

        // The click handler reads the adapter position when the click happens rather than when the
        // row is bound.
        itemView.setOnClickListener(this::handleClick);
    }

    /**
     * DateUtil.compareToDate returns 0 when the date falls on today. The pattern "aa h:mm" gives
     * an AM/PM marker and a 12-hour time without a leading zero, such as "PM 2:05". Any other day
     * uses "yyyy/MM/dd".
     */
    private String formatRegDate(String regDate) {
        Date date = DateUtil.formattedStrToDateSub(regDate);
        Date today = DateUtil.getCurrentTimeToDate();

        int day = DateUtil.compareToDate(today, date);
        String format;

        // today: show only the time, otherwise the full date
        if (day == 0) {
            format = "aa" + " " + "h" + ":" + "mm";
        } else {
            format = "yyyy" + "/" + "MM" + "/" + "dd";
        }

        return DateUtil.formattedDateToStr(date, format);
    }

    /**
     * An image counts as a photo only when it has a thumbnail URL. Otherwise it falls through to
     * the video and vCard checks and then to the generic file icon.
     */
    private int getFileIconRes(ChatMessage message) {
        _File file = message.file;
        int res = R.drawable.icon_chatlist_file;

        if (file.isImageType() && !Utils.isEmpty(file.thumb_url)) {
            res = R.drawable.icon_chatlist_photo;
        } else if (file.isVideoType()) {
            res = R.drawable.icon_chatlist_video;
        } else if (file.isVCard()) {
            res = R.drawable.icon_chatlist_contact;
        }

        return res;
    }

    /**
     * Uses the same branch order as getFileIconRes so the label always matches the icon. Files
     * that match no branch show their own name.
     */
    private String getFileLabel(ChatMessage message) {
        _File file = message.file;
        String label = file.name;

        if (file.isImageType() && !Utils.isEmpty(file.thumb_url)) {
            label = getContext().getString(R.string.label_picture);
        } else if (file.isVideoType()) {
            label = getContext().getString(R.string.label_video);
        } else if (file.isVCard()) {
            label = getContext().getString(R.string.label_vcard);
        }

        return label;
    }

    /**
     * The type must not be null, because a switch on a String throws NullPointerException. Any
     * type not listed gets the apartment-notice icon.
     */
    private int getTypeIconRes(String type) {
        int res;

        switch (type) {
            case "tts":
                res = R.drawable.icon_voice_large;
                break;
            case "parking":
                res = R.drawable.icon_parking_phone;
                break;
            case "poll":
                res = R.drawable.icon_poll_large;
                break;
            case "delivery":
                res = R.drawable.icon_delivery_large;
                break;
            case "emergency":
                res = R.drawable.icon_emerg_large;
                break;
            default:
                res = R.drawable.icon_apt_noti_large;
                break;
        }

        return res;
    }

    /**
     * Uses the same keys as getTypeIconRes. A new chat type needs a case in both methods, or its
     * icon and title will disagree.
     */
    private String getTypeLabel(String type) {
        int res;

        switch (type) {
            case "tts":
                res = R.string.label_tts_noti;
                break;
            case "parking":
                res = R.string.label_parking_call;
                break;
            case "poll":
                res = R.string.label_talk_poll;
                break;
            case "delivery":
                res = R.string.label_delivery_noti;
                break;
            case "emergency":
                res = R.string.label_emergency;
                break;
            default:
                res = R.string.label_apt_noti;
                break;
        }

        return getString(res);
    }

    private boolean isFileMessage(ChatMessage message) {
        return message != null && message.isFile();
    }

    /**
     * Only "poll" chats read isOnGoingVoting, so every other type reports false whatever that flag
     * holds.
     */
    private boolean isOngoingVote(Chat chat) {
        boolean ongoing = false;

        switch (chat.type) {
            case "poll":
                ongoing = chat.isOnGoingVoting;
                break;
            default:
                ongoing = false;
                break;
        }

        return ongoing;
    }

    private void handleClick(View v) {
        if (getListener() != null) {
            getListener().onItemClicked(getAbsoluteAdapterPosition());
        }
    }

    @Override
    public void onBind(Chat item, @NonNull List<Object> payloads) {
        // The icon is loaded on every bind because rows are recycled. The shared request is cloned
        // before into(), so this load does not alter the request held by other holders.
        glideRequest.load(getTypeIconRes(item.type))
                .clone().into(thumbView);

        labelView.setText(getTypeLabel(item.type));
        statusView.setVisibility(isOngoingVote(item) ? View.VISIBLE : View.GONE);

        dateView.setText(formatRegDate(item.reg_dt));

        // A null msg counts as a non-file message and ends up as empty text in the else branch.
        if (isFileMessage(item.msg)) {
            msgView.setMaxLines(1);
            msgView.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(getContext(), getFileIconRes(item.msg)),
                    null,
                    null,
                    null);
            msgView.setCompoundDrawablePadding(
                    getContext().getResources().getDimensionPixelSize(R.dimen.chatroom_item_drawable_padding));
            msgView.setText(getFileLabel(item.msg));
        } else {
            msgView.setMaxLines(2);
            // Clears any file icon left from an earlier bind of this recycled holder.
            msgView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            msgView.setText(item.msg == null ? "" : Emoticons.replaceTextsWithEmoticons(
                    getContext(), item.msg.getMaxMsg(), emoticonWidth, emoticonHeight));
        }

        // Any positive count shows the fixed "new" label, not the count itself.
        if (NotiTalkDB.getInstance().getBadge(item.room_id, item.type) > 0) {
            badgeView.setVisibility(View.VISIBLE);
            badgeView.setText(getString(R.string.label_new_badge));
        } else {
            badgeView.setVisibility(View.GONE);
        }
    }
}
