/*
 * Serializable snapshot of a group's oicall setting: whether it is on, the seconds remaining and
 * the time of the last update.
 */
package net.brabevel.oitalk.api.model;

import java.io.Serializable;

public class GroupOicall implements Serializable {
    public boolean enabled;
    public int remaining_sec;
    public String update_dt;
}
