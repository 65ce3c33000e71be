/*
 * Serializable pair of an id and a state string for one member.
 */
package net.brabevel.oitalk.api.model;

import java.io.Serializable;

public class Member implements Serializable {
    public String _id;
    public String state;
}
