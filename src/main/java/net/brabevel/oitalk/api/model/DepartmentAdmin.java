/*
 * Holds one int, schedule, which starts at 1, with a shallow clone that copies it unchanged.
 */
package net.brabevel.oitalk.api.model;

import java.io.Serializable;

public class DepartmentAdmin implements Serializable, Cloneable {
    public int schedule = 1;  //default 1

    @Override
    public DepartmentAdmin clone() throws CloneNotSupportedException {
        return (DepartmentAdmin) super.clone();
    }
}
