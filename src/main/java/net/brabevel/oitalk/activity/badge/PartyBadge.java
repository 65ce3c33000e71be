/*
 * Badge subtype with no state of its own. Both constructors reuse the base setters, so negative
 * counts become 0.
 */
package net.brabevel.oitalk.activity.badge;

public class PartyBadge extends BaseBadge  {

    public PartyBadge() {}

    public PartyBadge(String _id, String type, int count) {
        super(_id, type, count);
    }

}
