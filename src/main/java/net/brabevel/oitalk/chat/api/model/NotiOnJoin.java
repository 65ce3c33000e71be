/*
 * Serializable holder of public fields: room_id, chat_id, reg_dt and inviter_id strings plus a
 * members list.
 */
package net.brabevel.oitalk.chat.api.model;

import java.io.Serializable;
import java.util.List;

public class NotiOnJoin implements Serializable {
    public String room_id;
    public String chat_id;
    public String reg_dt;
    public String inviter_id;
    public List<String> members;
}
