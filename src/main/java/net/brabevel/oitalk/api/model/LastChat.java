package net.brabevel.oitalk.api.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Last chat entry for a room. The constructors always set msg to a non-null object.
 */
public class LastChat implements Serializable, Cloneable {
    @Expose @SerializedName("msg") public ChatMessage msg;              // 메시지
    @Expose @SerializedName("id") public String id;                     // 마지막으로 읽은 메시지
    @Expose @SerializedName("reg_dt") public String reg_dt;             // 등록일시

	/**
	 * Starts with an empty ChatMessage so callers can read msg without a null check.
	 */
	public LastChat() {
        msg = new ChatMessage();
	}

	public LastChat(String id, ChatMessage msg, String reg_dt) {
	    this.id = id;
        // msg is passed through the ChatMessage constructor rather than stored as given.
        this.msg = new ChatMessage(msg);
        this.reg_dt = reg_dt;
	}

    /**
     * id is left null in this form.
     */
    public LastChat(ChatMessage msg, String reg_dt) {
        this.msg = new ChatMessage(msg);
        this.reg_dt = reg_dt;
    }

    /**
	 * A normal clone() method. All scalar fields can be
	 * copied with super.clone(), so all we need to do here
	 * is clone() the reference fields to avoid sharing refs.
	 */
	@Override
	@NonNull
	public LastChat clone() throws CloneNotSupportedException {
        LastChat clone = (LastChat) super.clone();

        if (msg != null) {
            clone.msg = msg.clone();
        }

        return clone;
	}
}
