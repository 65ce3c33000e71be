package net.brabevel.oitalk.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Postal address. Both fields are Strings, so the shallow super.clone() already gives an
 * independent copy.
 */
public class Home implements Serializable, Cloneable {
    @Expose @SerializedName("post_code") public String post_code;
    @Expose @SerializedName("addr") public String addr;

    public Home() {
    }

    public Home(String post_code, String addr) {
        this.post_code = post_code;
        this.addr = addr;
    }

    /**
	 * A normal clone() method. All scalar fields can be
	 * copied with super.clone(), so all we need to do here
	 * is clone() the reference fields to avoid sharing refs.
	 */
	@Override
	public Home clone() throws CloneNotSupportedException {
        Home clone = (Home) super.clone();

        return clone;
	}

    /**
     * Compares through the getters, so null and "" are treated as equal. A null argument gives
     * false.
     */
    public boolean equals(Home obj) {
        if (obj == null) {
            return false;
        }

        if (!getPostCode().equals(obj.getPostCode())) {
            return false;
        }

        if (!getAddr().equals(obj.getAddr())) {
            return false;
        }

        return true;
    }

    public String getPostCode() {
        return (post_code == null ? "" : post_code);
    }

    public String getAddr() {
        return (addr == null ? "" : addr);
    }
}
