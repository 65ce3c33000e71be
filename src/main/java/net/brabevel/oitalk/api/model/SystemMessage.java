/*
 * Describes a chat system event: an event name, an inviter id and the member ids it concerns.
 * getEvent turns the name into a SYSTEM_EVENT_ code, and getLeaveId and isInvalid read the member
 * list in light of that code.
 */
package net.brabevel.oitalk.api.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SystemMessage implements Serializable, Cloneable {

    /**
     * NONE stands for an empty or null event; LOCAL is the fallback for any name not matched in
     * getEvent.
     */
    public static final int SYSTEM_EVENT_NONE            = -1;
    public static final int SYSTEM_EVENT_JOIN            = 0;
    public static final int SYSTEM_EVENT_LEAVE           = 1;
    public static final int SYSTEM_EVENT_LOCAL           = 2;
    public static final int SYSTEM_EVENT_PRIVACY_BEGIN   = 3;
    public static final int SYSTEM_EVENT_PRIVACY_END     = 4;
    public static final int SYSTEM_EVENT_EXCLUDE         = 5;

    public String           event;
    public String           inviter_id;
    public List<String>     members;

    public SystemMessage() {
        this.members = new ArrayList<>();
    }

    /**
     * The member ids go into the fresh list made by this(), so changing one object's list leaves
     * the other's alone.
     */
    public SystemMessage(SystemMessage systemMessage) {
        this();
        this.event = systemMessage.event;
        this.inviter_id = systemMessage.inviter_id;
        if (systemMessage.members != null && !systemMessage.members.isEmpty()) {
            this.members.addAll(systemMessage.members);
        }
    }

    /**
     * Shallow copy: the clone shares the members list with the original, unlike the copy
     * constructor.
     */
    @Override
    public SystemMessage clone() throws CloneNotSupportedException {
        return (SystemMessage) super.clone();
    }

    public int getEvent() {
        if (TextUtils.isEmpty(this.event)) {
            return SYSTEM_EVENT_NONE;
        }

        if (this.event.equals("join")) {
            return SYSTEM_EVENT_JOIN;
        }

        if (this.event.equals("leave")) {
            return SYSTEM_EVENT_LEAVE;
        }

        if (this.event.equals("exclude")) {
            return SYSTEM_EVENT_EXCLUDE;
        }

        if (this.event.equals("privacy_begin")) {
            return SYSTEM_EVENT_PRIVACY_BEGIN;
        }

        if (this.event.equals("privacy_end")) {
            return SYSTEM_EVENT_PRIVACY_END;
        }

        return SYSTEM_EVENT_LOCAL;
    }

    /**
     * Returns the first member id, or null when the list is null or empty.
     */
    public String getLeaveId() {
        return this.members != null && (this.members.size() > 0) ? this.members.get(0) : null;
    }

    /**
     * Only join and leave events require members; for them a null or empty list makes the message
     * invalid.
     */
    public boolean isInvalid() {
        if (getEvent() == SYSTEM_EVENT_JOIN || getEvent() == SYSTEM_EVENT_LEAVE) {
            return this.members == null || this.members.isEmpty();
        }

        return false;
    }
}
