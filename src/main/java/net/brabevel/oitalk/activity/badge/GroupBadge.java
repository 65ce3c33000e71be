/*
 * Badge subtype with no state of its own. Both constructors reuse the base setters, so negative
 * counts become 0.
 */
package net.brabevel.oitalk.activity.badge;

public class GroupBadge extends BaseBadge {

    public GroupBadge() {}

    public GroupBadge(String _id, String type, int count) {
        super(_id, type, count);
    }
}
