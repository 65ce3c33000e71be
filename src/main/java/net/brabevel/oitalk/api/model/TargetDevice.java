/*
 * Plain holder for a device id, app_ver, lan, nation, os_type and os_ver, with no logic.
 */
package net.brabevel.oitalk.api.model;

import java.io.Serializable;

public class TargetDevice implements Serializable {

    public String id;
    public String app_ver;
    public String lan;
    public String nation;
    public String os_type;
    public String os_ver;
}
