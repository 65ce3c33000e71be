/*
 * Plain serializable set of three on/off flags for a group: sms, oicall and ars.
 */
package net.brabevel.oitalk.api.model;

import java.io.Serializable;

public class GroupDataCapacity implements Serializable {
    public boolean sms;
    public boolean oicall;
    public boolean ars;
}
