/*
 * Reply model that adds the id of its notice.
 */
package net.brabevel.oitalk.api.model;

import java.io.Serializable;

public class NoticeReply extends _Reply implements Serializable {
    public NoticeReply() {
    }

    public String notice_id;
}
