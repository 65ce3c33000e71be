/*
 * Reply tied to a schedule, adding a schedule id string to _Reply.
 */
package net.brabevel.oitalk.api.model;

import java.io.Serializable;

public class ScheduleReply extends _Reply implements Serializable {
    public String schedule_id;
}
