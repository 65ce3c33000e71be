/*
 * Reply type based on _Reply that adds the id of its timeline.
 */
package net.brabevel.oitalk.api.model;

import java.io.Serializable;

public class TimelineReply extends _Reply implements Serializable {

    public String timeline_id;
}
