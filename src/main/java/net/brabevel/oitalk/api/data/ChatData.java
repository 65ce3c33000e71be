package net.brabevel.oitalk.api.data;

import net.brabevel.oitalk.api.model._Map;

/**
 * One outgoing chat message. A text message is posted as JSON to /chatrooms/{id}/chat with the
 * same keys the Volley sendChatMessage sends: req_no, msg, emoticon, bomb, map. A file message
 * keeps its local file paths here while the worker uploads them; those are not posted
 * (transient).
 */
public class ChatData {
    public long req_no;
    public String msg;
    public String emoticon;
    public boolean bomb;
    public _Map map;

    public transient int unread;
    public transient boolean is_largefile;
    public transient String orgfile;
    public transient String thumbfile;
    public transient String largefile;

    public ChatData(long req_no, String msg, String emoticon, boolean bomb, _Map map) {
        this.req_no = req_no;
        this.msg = msg;
        this.emoticon = emoticon;
        this.bomb = bomb;
        this.map = map;
    }

    public ChatData(int unread, boolean bomb, boolean is_largefile) {
        this.unread = unread;
        this.bomb = bomb;
        this.is_largefile = is_largefile;
    }
}
