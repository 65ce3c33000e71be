package net.brabevel.oitalk.chat.api.model;

import android.text.TextUtils;

import java.io.Serializable;

import net.brabevel.oitalk.api.model.Chat;

public class NotiOnChatMessage extends Chat implements Serializable, Cloneable {
    public String chat_id;
    public String first_name;
    public String last_name;

    public NotiOnChatMessage() {
        super();
    }

    /**
     * The id goes both to Chat and to this class's own chat_id field.
     */
    public NotiOnChatMessage(String chat_id) {
        super(chat_id);
        this.chat_id = chat_id;
    }

    @Override
    public NotiOnChatMessage clone() throws CloneNotSupportedException {
        return (NotiOnChatMessage)super.clone();
    }

    /**
     * Last name, a space, then first name, e.g. last "Lee", first "Ana" gives "Lee Ana". Returns
     * "" when both are empty.
     */
    public String getName() {
        if (TextUtils.isEmpty(first_name) && TextUtils.isEmpty(last_name)) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(last_name)) {
            sb.append(last_name);
            sb.append(" ");
        }
        sb.append(first_name);

        return sb.toString();
    }

    public int getUnReadCount() {
        return un_read;
    }

    /**
     * True for any positive un_read count.
     */
    public boolean isUnRead() {
        return un_read>0;
    }
}
