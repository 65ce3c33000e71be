/*
 * Turns a system chat message into one line of text: the event chosen by getEvent picks a string
 * resource, and the account ids the event carries become names through getName and are joined.
 * Without a system payload, or for an event with no text of its own, the message's own text is
 * shown, or an empty string when that is null.
 */
package net.brabevel.oitalk.chat.vh;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model.Chat;
import net.brabevel.oitalk.api.model.SystemMessage;
import net.brabevel.oitalk.chat.OnChatItemClickListener;

/**
 * View holder for system rows in the middle of the chat: invitations, leaves, exclusions, the
 * start and end of a privacy chat and the "read up to here" marker.
 */
public class VHChatSys extends VHChatBase {
    /**
     * Null when the row's layout has no tv_msg; onBind then binds nothing.
     */
    private TextView msgText;

    public VHChatSys(View v, OnChatItemClickListener l, GlideRequest<Drawable> glideRequest) {
        super(v, l, glideRequest);
    }

    @Override
    void initViews(View v) {
        this.msgText = findViewById(R.id.tv_msg);
    }

    /**
     * Names of the given accounts joined with ", ".
     */
    private String getNames(String groupId, List<String> accountIds) {
        StringBuilder sb = new StringBuilder();
        // A null list gives an empty name part, so the format still fills its placeholder.
        if (accountIds == null) {
            return "";
        }
        for (String accountId : accountIds) {
            // The separator goes only between names, so ids [a, b, c] give their names as "A, B,
            // C".
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(getName(groupId, accountId));
        }
        return sb.toString();
    }

    private String getSystemText(Chat chat) {
        SystemMessage sys = chat.msg.sys;
        if (sys == null) {
            return chat.msg.txt != null ? chat.msg.txt : "";
        }

        switch (sys.getEvent()) {
            case SystemMessage.SYSTEM_EVENT_JOIN:
                // No inviter means the members joined by themselves; otherwise the invite text
                // takes the inviter's name first, then the members.
                if (Utils.isEmpty(sys.inviter_id)) {
                    return String.format(getString(R.string.msg_sys_chat_join), getNames(chat.group_id, sys.members));
                }
                return String.format(getString(R.string.msg_sys_chat_invite), getName(chat.group_id, sys.inviter_id), getNames(chat.group_id, sys.members));
            case SystemMessage.SYSTEM_EVENT_LEAVE:
                return String.format(getString(R.string.msg_sys_chat_leave), getNames(chat.group_id, sys.members));
            case SystemMessage.SYSTEM_EVENT_EXCLUDE:
                return String.format(getString(R.string.msg_sys_chat_exclude), getNames(chat.group_id, sys.members));
            case SystemMessage.SYSTEM_EVENT_PRIVACY_BEGIN:
                return getString(R.string.msg_sys_privacy_chat_begin);
            case SystemMessage.SYSTEM_EVENT_PRIVACY_END:
                return getString(R.string.msg_sys_privacy_chat_end);
            case SystemMessage.SYSTEM_EVENT_LOCAL:
                // The client's own marker: unread messages start below it.
                if ("client".equals(sys.event)) {
                    return getString(R.string.msg_sys_unread_from_here);
                }
                // Other local events fall back to the message text below.
                break;
            default:
                break;
        }

        return chat.msg.txt != null ? chat.msg.txt : "";
    }

    @Override
    void onBind(Chat chat, int maxWidth, int position, @NonNull List<Object> payloads) {
        if (this.msgText == null) {
            return;
        }
        this.msgText.setText(getSystemText(chat));
    }
}
