/*
 * Serializable holder whose only field is the room_id string.
 */
package net.brabevel.oitalk.chat.api.model;

import java.io.Serializable;

public class NotiOnUpdate implements Serializable {
    public String room_id;
}
