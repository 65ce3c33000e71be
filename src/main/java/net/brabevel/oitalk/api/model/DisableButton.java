/*
 * Six Gson-mapped flags in two groups, article and chat, each covering camera, file and photo
 * actions. Each flag is false when the JSON omits its key.
 */
package net.brabevel.oitalk.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DisableButton implements Serializable, Cloneable {
    @Expose
    @SerializedName("article_run_camera")
    public boolean article_run_camera;
    @Expose
    @SerializedName("article_att_file")
    public boolean article_att_file;
    @Expose
    @SerializedName("article_att_photo")
    public boolean article_att_photo;
    @Expose
    @SerializedName("chat_run_camera")
    public boolean chat_run_camera;
    @Expose
    @SerializedName("chat_att_file")
    public boolean chat_att_file;
    @Expose
    @SerializedName("chat_att_photo")
    public boolean chat_att_photo;

    /**
     * All fields are primitive, so the shallow copy from Object.clone is fully independent of the
     * original.
     */
    @Override
    public DisableButton clone() throws CloneNotSupportedException {
        return (DisableButton) super.clone();
    }
}
