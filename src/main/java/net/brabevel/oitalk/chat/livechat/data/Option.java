/*
 * Holds two flags, sound and vibration, for a LiveChatRoom; both are false unless set. A shallow
 * clone copies it fully because both fields are primitives.
 */
package net.brabevel.oitalk.chat.livechat.data;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Option implements Serializable, Cloneable {
	@Expose
	@SerializedName("sound")
	public boolean sound = false;

	@Expose
	@SerializedName("vibration")
	public boolean vibration = false;

	public Option() {
	}

	public Option(boolean sound, boolean vibration) {
		this.sound = sound;
		this.vibration = vibration;
	}

	@NonNull
	@Override
	public Option clone() throws CloneNotSupportedException {
		return (Option)super.clone();
	}
}
