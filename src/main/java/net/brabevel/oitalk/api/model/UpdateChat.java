/*
 * Plain holder for a chat update: an id, a message, a file_deleted flag and an un_read count.
 */
package net.brabevel.oitalk.api.model;

import java.io.Serializable;

public class UpdateChat implements Serializable {

    public boolean file_deleted;
    public String id;
    public ChatMessage msg;
    public int un_read;
}
