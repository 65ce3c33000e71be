/*
 * Serializable value for one selectable target, either a person or a department, holding its id,
 * account id and display name.
 */
package net.brabevel.oitalk.board.base;

import java.io.Serializable;

public class SelectTarget implements Serializable {
    public String _id = "";
    public String account_id = "";
    public String name = "";
    public boolean isDepartment = false;

    public SelectTarget() {
        _id = "";
        account_id = "";
        name = "";
        isDepartment = false;
    }

    public SelectTarget(String _id, String accountId, String name, boolean isDepartment) {
        this._id = _id;
        this.account_id = accountId;
        this.name = name;
        this.isDepartment = isDepartment;
    }

    /**
     * Returns an empty string in place of a null name.
     */
    public String getName() {
        return name == null ? "" : name;
    }
}
