/*
 * Serializable holder of four public strings: room_id, chat_id, reg_dt and account_id.
 */
package net.brabevel.oitalk.chat.api.model;

import java.io.Serializable;

public class NotiOnLeave implements Serializable {
    public String room_id;
    public String chat_id;
    public String reg_dt;
    public String account_id;
}
