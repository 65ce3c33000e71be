/*
 * Gson-mapped notice entry pairing a chat ID and its register and update dates with a ChatMessage.
 */
package net.brabevel.oitalk.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 공지 메시지 화면 출력 모델
 */
public class ChatNotice implements Serializable, Cloneable{
    @Expose
    @SerializedName("chat_id")
    public String chat_id;
        //채팅 ID

    @Expose
    @SerializedName("msg")
    public ChatMessage msg;
        //메시지

    @Expose
    @SerializedName("reg_dt")
    public String reg_dt;
        //등록일자

    @Expose
    @SerializedName("update_dt")
    public String update_dt;
        //수정일자

    @Override
    public ChatNotice clone() throws CloneNotSupportedException {
        ChatNotice clone = (ChatNotice) super.clone();

        // The message is cloned as well, so setting fields on the copy's message leaves the
        // original's unchanged; a null msg stays null.
        if(msg != null)
            clone.msg = msg.clone();

        return clone;
    }
}
