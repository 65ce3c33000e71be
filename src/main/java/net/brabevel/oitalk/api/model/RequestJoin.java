/*
 * Gson model of a group's join-request settings: flags for accepting requests, auto-approval and
 * showing a banner, a sentence text, and two nested info objects.
 */
package net.brabevel.oitalk.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RequestJoin implements Serializable, Cloneable {
    @Expose
    @SerializedName("enable_request")
    public boolean enable_request;

    @Expose
    @SerializedName("auto_approval")
    public boolean auto_approval;

    @Expose
    @SerializedName("show_banner")
    public boolean show_banner;

    @Expose
    @SerializedName("sentence")
    public String sentence;

    @Expose
    @SerializedName("member_info")
    public MemberInfo member_info;

    @Expose
    @SerializedName("essential_info")
    public EssentialInfo essential_info;

    @Override
    public RequestJoin clone() throws CloneNotSupportedException {
        // super.clone shares the nested objects, so each non-null one is cloned to keep the copy
        // independent; a null one stays null in the copy.
        RequestJoin clone = (RequestJoin) super.clone();

        if (this.member_info != null) clone.member_info = this.member_info.clone();
        if (this.essential_info != null) clone.essential_info = this.essential_info.clone();

        return clone;
    }
}
