/*
 * Plain sender record without Gson annotations; capacity starts as a new GroupDataCapacity, so it
 * is non-null unless replaced.
 */
package net.brabevel.oitalk.api.model;

import java.io.Serializable;

public class Senders implements Serializable {
    public String _id;
    public String auth_dt;
    public String auth_type;
    public boolean base;

    public boolean is_mobi;
    public String name;
    public String phone_e164;

    public GroupDataCapacity capacity = new GroupDataCapacity();
}
