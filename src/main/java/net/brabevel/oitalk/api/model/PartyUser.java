/*
 * GroupUser subclass that adds an invitation id and a party id.
 */
package net.brabevel.oitalk.api.model;

import java.io.Serializable;

public class PartyUser extends GroupUser implements Serializable {
    public PartyUser() {
    }

    // json field
    public String invitation_id;
    public String party_id;
}
