/*
 * Server-sent UI settings read by Gson: custom labels, three nested option objects and many
 * boolean switches for chat kinds, admin features and the visibility of profile fields. clone
 * copies the labels map and clones each nested object, so a copy can be changed on its own;
 * isUseProfile reports whether at least one profile field is still shown.
 */
package net.brabevel.oitalk.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Ui implements Serializable, Cloneable {

    @Expose @SerializedName("labels")                               public Map<String, String>   labels;

    @Expose @SerializedName("disable_button")                       public DisableButton disable_button;
    @Expose @SerializedName("disable_update_profile_by_user")       public DisableUpdateProfileByUser     disable_update_profile_by_user;
    @Expose @SerializedName("enable_member_info")                   public EnableMemberInfo enable_member_info;

    /**
     * Gson leaves absent booleans at false, so each switch stays off unless the server sends true.
     */
    @Expose @SerializedName("disable_boom_chat")                    public boolean disable_boom_chat;
    @Expose @SerializedName("disable_live_chat")                    public boolean disable_live_chat;
    @Expose @SerializedName("disable_nor_chat")                     public boolean disable_nor_chat;
    @Expose @SerializedName("show_qr_to_nor_members")               public boolean show_qr_to_nor_members;

    @Expose @SerializedName("enable_sub_admin")                     public boolean enable_sub_admin;
    @Expose @SerializedName("hide_not_install_user")                public boolean hide_not_install_user;
    @Expose @SerializedName("show_chat_read_member")                public boolean show_chat_read_member;
    @Expose @SerializedName("hide_email")                           public boolean hide_email;
    @Expose @SerializedName("hide_birthday")                        public boolean hide_birthday;
    @Expose @SerializedName("hide_mobi_phone")                      public boolean hide_mobi_phone;
    @Expose @SerializedName("hide_sex")                             public boolean hide_sex;
    @Expose @SerializedName("hide_home")                            public boolean hide_home;
    @Expose @SerializedName("hide_reg_no")                          public boolean hide_reg_no;
    @Expose @SerializedName("hide_level")                           public boolean hide_level;
    @Expose @SerializedName("hide_etc0")                            public boolean hide_etc0;
    @Expose @SerializedName("hide_etc1")                            public boolean hide_etc1;
    @Expose @SerializedName("hide_etc2")                            public boolean hide_etc2;

    /**
     * The map is copied with new HashMap, which holds the same keys and String values; the three
     * nested objects are cloned only when present, so null stays null.
     */
    @Override
    public Ui clone() throws CloneNotSupportedException {
        Ui ui = (Ui) super.clone();
        if (labels != null) {
            ui.labels = new HashMap<>(labels);
        }

        if (disable_update_profile_by_user != null) {
            ui.disable_update_profile_by_user = disable_update_profile_by_user.clone();
        }

        if (enable_member_info != null) {
            ui.enable_member_info = enable_member_info.clone();
        }

        if (disable_button != null) {
            ui.disable_button = disable_button.clone();
        }
        return ui;
    }

    /**
     * True as soon as any of the nine listed fields is not hidden; hide_mobi_phone is not part of
     * the test. Example: hide_home false with the other eight true gives true; only when all nine
     * are true is the result false.
     */
    public boolean isUseProfile() {
        return !hide_home
                || !hide_birthday
                || !hide_email
                || !hide_sex
                || !hide_reg_no
                || !hide_level
                || !hide_etc0
                || !hide_etc1
                || !hide_etc2;
    }
}
