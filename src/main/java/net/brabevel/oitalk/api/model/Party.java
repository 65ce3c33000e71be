/*
 * Group subclass with an item type and a badge count that start at 0, a group id, and a PartyUser
 * that the constructor creates empty.
 */
package net.brabevel.oitalk.api.model;

import java.io.Serializable;

public class Party extends Group implements Serializable {
public Party() {
    party_user = new PartyUser();
}

    // default
    public int itemType = 0;
    public int cntBadge = 0;
    public String group_id;

    public PartyUser party_user;

    // json field
    public String deleted_party_dt;
    public String party_user_id;
}
