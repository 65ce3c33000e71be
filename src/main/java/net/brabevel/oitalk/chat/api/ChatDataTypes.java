/*
 * Holds the integer codes for chat, message and system event kinds, converts chat kinds to and
 * from their short string forms, and defines simple packet body shapes.
 */
package net.brabevel.oitalk.chat.api;

/**
 * ChatDataTypes Class
 */
public class ChatDataTypes {

    /* Chat types */
    public static final int TYPE_CHAT_NORMAL = 0;
    public static final int TYPE_CHAT_SECRECT = 1;
    public static final int TYPE_CHAT_ALONE = 2;
    public static final int TYPE_CHAT_CONFERENCE = 3;

    /* Message types */
    public static final int TYPE_MSG_INVALID = -1;
    public static final int TYPE_MSG_TXT = 0;
    public static final int TYPE_MSG_IMG = 1;
    public static final int TYPE_MSG_VIDEO = 2;
    public static final int TYPE_MSG_SOUND = 3;
    public static final int TYPE_MSG_SYS = 4;
    public static final int TYPE_MSG_FILE = 5;

    /* System Event Types */
    public static final int SYSTEM_EVENT_NONE = -1;
    public static final int SYSTEM_EVENT_JOIN = 0;
    public static final int SYSTEM_EVENT_LEAVE = 1;
    public static final int SYSTEM_EVENT_LOCAL = 2;
    public static final int SYSTEM_EVENT_EXCLUDE = 3;

    /**
     * Unknown codes fall back to normal, so getChatTypeStr(7) returns nor just as 0 does.
     */
    public static String getChatTypeStr(int type) {
        switch (type) {
            case TYPE_CHAT_NORMAL:
                return "nor";
            case TYPE_CHAT_SECRECT:
                return "sec";
            case TYPE_CHAT_ALONE:
                return "alone";
            case TYPE_CHAT_CONFERENCE:
                return "conf";
            default:
                return "nor";
        }
    }

    /**
     * Unknown strings map to normal, so conf gives 3 and xyz gives 0; a null value throws, because
     * a switch on a String dereferences it.
     */
    public static int getChatTypeValus(String value) {
        switch (value) {
            case "nor":
                return TYPE_CHAT_NORMAL;
            case "sec":
                return TYPE_CHAT_SECRECT;
            case "alone":
                return TYPE_CHAT_ALONE;
            case "conf":
                return TYPE_CHAT_CONFERENCE;
            default:
                return TYPE_CHAT_NORMAL;
        }
    }

    /* Define Default Packet Body Class */
    public static class DefaultBody {

        public String id;
    }

    /* Define Default Message Packet Body Class */
    public static class DefaultResBody extends DefaultBody {
        /**
         * Holds only err; a body counts as successful when err is null or empty.
         */
        public Value val;

        public static class Value {
            public String err;

            /**
             * Unlike ChatClient's receive path, the text null counts as a failure here, since it
             * has length four.
             */
            public boolean succeeded() {

                return err == null || err.length() == 0;
            }
        }
    }

    /* REQ AUTH Message Body Class */
    public static class ReqAuth {
        public String token;
    }

    /**
     * True only for the alone chat code, 2.
     */
    public static boolean isAlone(int ctype) {

        return TYPE_CHAT_ALONE == ctype;
    }
}
