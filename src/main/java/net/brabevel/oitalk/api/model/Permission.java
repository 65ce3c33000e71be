/*
 * Gson model that pairs a user object with a department-admin object. clone copies each non-null
 * part through its own clone method, so replacing fields on the copy's parts does not alter the
 * original's parts.
 */
package net.brabevel.oitalk.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Permission implements Serializable, Cloneable {

    @Expose
    @SerializedName("user")
    public User user;

    @Expose
    @SerializedName("department_admin")
    public DepartmentAdmin department_admin;


    @Override
    public Permission clone() throws CloneNotSupportedException {
        Permission item = (Permission)super.clone();

        if (user !=null)
            item.user = user.clone();

        if(department_admin !=null)
            item.department_admin = department_admin.clone();

        return item;
    }
}
