/*
 * Person or audience target that Gson reads from JSON and Android can pass between components as a
 * Parcelable. writeToParcel and the Parcel constructor handle the same fields in the same order,
 * so a field added to one must be added to the other at the same position. clone copies both
 * string lists so the copy can be changed on its own.
 */
package net.brabevel.oitalk.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.Debug;

public class Target implements Serializable, Cloneable, Parcelable {

    @Expose @SerializedName("_id")                          public String     _id;
    @Expose @SerializedName("name")                         public String     name;
    @Expose @SerializedName("email")                        public String     email;
    @Expose @SerializedName("mobi_e164")                    public String    mobi_e164;
    @Expose @SerializedName("home_addr")                    public String    home_addr;
    @Expose @SerializedName("level")                        public String    level;
    @Expose @SerializedName("sex")                          public int        sex;
    @Expose @SerializedName("account_id")                   public String     account_id;
    @Expose @SerializedName("departments")                  public List<String> departments;
    @Expose @SerializedName("group_user_ids")               public List<String> group_user_ids;
    @Expose @SerializedName("photo_thumb_url")              public String     photo_thumb_url;

    public Target() { }

    /**
     * Reads fields in exactly the order writeToParcel writes them; createStringArrayList restores
     * the two lists written by writeStringList.
     */
    protected Target(Parcel in) {
        _id = in.readString();
        name = in.readString();
        email = in.readString();
        mobi_e164 = in.readString();
        home_addr = in.readString();
        level = in.readString();
        sex = in.readInt();
        account_id = in.readString();
        departments = in.createStringArrayList();
        group_user_ids = in.createStringArrayList();
        photo_thumb_url = in.readString();
    }

    /**
     * Keeps the given lists themselves, so later changes made by the caller show through in this
     * target.
     */
    public Target(List<String> departments, List<String> group_user_ids) {
        this.departments = departments;
        this.group_user_ids = group_user_ids;
    }

    /**
     * Sets only name and mobi_e164; the other fields stay null or zero.
     */
    public Target(String name, String mobi_e164) {
        this.name = name;
        this.mobi_e164 = mobi_e164;
        Debug.trace("**** target name = " + name + ", mobi e164 = " + mobi_e164);
    }

    /**
     * Builds new ArrayLists for departments and group_user_ids; a null list stays null in the
     * copy, and the String fields are shared because Strings cannot change.
     */
    @Override
    public Target clone() throws CloneNotSupportedException {
        Target target = (Target) super.clone();

        if (this.departments != null) {
            target.departments = new ArrayList<>(this.departments);
        }
        if (this.group_user_ids != null) {
            target.group_user_ids = new ArrayList<>(this.group_user_ids);
        }
        return target;
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(name);
        dest.writeString(email);
        dest.writeString(mobi_e164);
        dest.writeString(home_addr);
        dest.writeString(level);
        dest.writeInt(sex);
        dest.writeString(account_id);
        dest.writeStringList(departments);
        dest.writeStringList(group_user_ids);
        dest.writeString(photo_thumb_url);
    }

    /**
     * Android uses this to rebuild a Target from a Parcel through the protected constructor and to
     * make typed arrays.
     */
    public static final Parcelable.Creator<Target> CREATOR = new Parcelable.Creator<Target>() {
        @Override
        public Target createFromParcel(Parcel source) {
            return new Target(source);
        }

        @Override
        public Target[] newArray(int size) {
            return new Target[size];
        }
    };
}
