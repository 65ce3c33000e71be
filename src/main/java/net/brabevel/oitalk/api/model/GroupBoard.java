/*
 * Holds a group's board switches as decoded by Gson from the nested board object. Group reads
 * notice, schedule, timeline and the two not_use flags through its isUse and isNotUse helpers. All
 * fields are strings or primitives, so the shallow copy from Object.clone fully separates a copy
 * from the original.
 */
package net.brabevel.oitalk.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@SuppressWarnings("serial")
public class GroupBoard implements Serializable,Cloneable {
    @Expose
    @SerializedName("update_dt")
    public String update_dt;
    @Expose
    @SerializedName("notice")
    public boolean notice;
    @Expose
    @SerializedName("schedule")
    public boolean schedule;
    @Expose
    @SerializedName("timeline")
    public boolean timeline;
    @Expose
    @SerializedName("timeline_push")
    public boolean timeline_push;
    @Expose
    @SerializedName("not_use_def_timeline")
    public boolean not_use_def_timeline;
    @Expose
    @SerializedName("open_timeline_at_add")
    public boolean open_timeline_at_add;
    @Expose
    @SerializedName("open_schedule_at_add")
    public boolean open_schedule_at_add;
    @Expose
    @SerializedName("open_notice_at_add")
    public boolean open_notice_at_add;
    /**
     * Group treats a missing board as if both not_use flags were true.
     */
    @Expose
    @SerializedName("not_use_nor_category")
    public boolean not_use_nor_category;
    @Expose
    @SerializedName("not_use_open_article")
    public boolean not_use_open_article;


    @Override
    public GroupBoard clone() throws CloneNotSupportedException {
        return (GroupBoard) super.clone();
    }
}
