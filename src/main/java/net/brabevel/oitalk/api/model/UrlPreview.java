/*
 * Link preview for a URL, read by Gson or filled from an Api.UrlPreviewInfo result or from another
 * preview. is_succ and is_done carry no Expose annotation and track the fetch: they start true and
 * false, and either set method marks the preview done. getImageUrl falls back to the image list
 * when img_url is empty.
 */
package net.brabevel.oitalk.api.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.api.Api;

public class UrlPreview implements Serializable, Cloneable {

    /**
     * Starts true, so a preview counts as successful until a set call records otherwise.
     */
    public boolean is_succ = true;
    public boolean is_done = false;
    @Expose @SerializedName("type")                         public String type;
    @Expose @SerializedName("title")                        public String title;
    @Expose @SerializedName("img_url")                      public String img_url;
    @Expose @SerializedName("description")                  public String description;
    @Expose @SerializedName("updated_time")                 public String updated_time;
    @Expose @SerializedName("id")                           public String id;
    @Expose @SerializedName("url")                          public String url;
    @Expose @SerializedName("site_name")                    public String site_name;
    @Expose @SerializedName("error")                        public UrlPreview._Error error;
    @Expose @SerializedName("reg_dt")                       public String reg_dt;
    @Expose @SerializedName("image")                        public List<Image> image;

    public UrlPreview() {

    }

    public UrlPreview(String url) {
        this.url = url;
    }

    public UrlPreview(String url, Api.UrlPreviewInfo urlPreviewInfo, boolean isSucc) {
        set(url, urlPreviewInfo, isSucc);
    }

    public UrlPreview(String url, UrlPreview urlPreview) {
        set(url, urlPreview);
    }

    /**
     * The image list is copied into a new ArrayList while its Image objects are shared; the error
     * object is cloned.
     */
    @Override
    public UrlPreview clone() throws CloneNotSupportedException {
        UrlPreview urlPreview = (UrlPreview) super.clone();

        if (this.image != null) {
            urlPreview.image = new ArrayList<>(this.image);
        }
        if (this.error != null) {
            urlPreview.error = this.error.clone();
        }
        return urlPreview;
    }

    /**
     * When img_url is empty, takes the first image entry with a non-empty url and stores it in
     * img_url, so later calls return it directly. Example: entries with urls "" and "a.png" give
     * "a.png". If nothing matches, the old empty or null value is returned.
     */
    public String getImageUrl() {
        if (Utils.isEmpty(img_url) && image != null) {
            for (Image image : image) {
                if (!Utils.isEmpty(image.url)) {
                    img_url = image.url;
                    break;
                }
            }
        }
        return img_url;
    }

    public void set(String url, Api.UrlPreviewInfo urlPreviewInfo, boolean isSucc) {
        this.url = url;
        this.is_succ = isSucc;
        this.is_done = true;

        // A null info still leaves url, is_succ and is_done set, so a failed fetch is recorded as
        // done.
        if (urlPreviewInfo == null) {
            return;
        }
        this.type = urlPreviewInfo.data.type;
        this.title = urlPreviewInfo.data.title;

        // Only the first image of the info is used; img_url keeps its earlier value when that list
        // is null or empty.
        Image image = urlPreviewInfo.data.image != null && urlPreviewInfo.data.image.size() > 0 ? urlPreviewInfo.data.image.get(0) : null;
        if (image != null) {
            this.img_url = image.url;
        }
        this.description = urlPreviewInfo.data.description;
        this.updated_time = urlPreviewInfo.data.updated_time;
        this.id = urlPreviewInfo.data.id;
        this.site_name = urlPreviewInfo.data.site_name;
    }

    /**
     * Copies the text fields of another preview and always marks success; the image list and error
     * are not copied.
     */
    public void set(String url, UrlPreview urlPreview) {
        this.url = url;
        this.is_succ = true;
        this.is_done = true;

        if (urlPreview == null) {
            return;
        }
        this.type = urlPreview.type;
        this.title = urlPreview.title;
        this.img_url = urlPreview.img_url;
        this.description = urlPreview.description;
        this.updated_time = urlPreview.updated_time;
        this.id = urlPreview.id;
        this.site_name = urlPreview.site_name;
    }

    /**
     * Gson fields describing an error for the preview; a shallow clone suffices because every
     * field is a primitive or a String.
     */
    public class _Error implements Serializable, Cloneable {

        @Expose @SerializedName("is_transient")             public boolean is_transient;
        @Expose @SerializedName("type")                     public String type;
        @Expose @SerializedName("error_subcode")            public int error_subcode;
        @Expose @SerializedName("error_user_title")         public String error_user_title;
        @Expose @SerializedName("message")                  public String message;
        @Expose @SerializedName("error_user_msg")           public String error_user_msg;
        @Expose @SerializedName("code")                     public int code;

        @NonNull
        @Override
        public _Error clone() throws CloneNotSupportedException {
            return (_Error)super.clone();
        }
    }
}
