/*
 * Badge subtype with no state of its own. Its no-arg constructor reaches the base default of empty
 * id and type with count 0.
 */
package net.brabevel.oitalk.activity.badge;

public class ChatBadge extends BaseBadge {

    public ChatBadge() {}

    public ChatBadge(String _id, String type, int count) {
        super(_id, type, count);
    }
}
