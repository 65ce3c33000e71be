/*
 * Gson model of an image: its original, thumbnail and large URLs, with their dimensions and the
 * large file's size. The numeric fields are Number, so a missing key stays null, and each getter
 * turns null into 0 and a null or empty string into "". equals compares only the three URLs,
 * through those getters, so a null URL and an empty one count as equal, and pattern_name and all
 * sizes are ignored.
 */
package net.brabevel.oitalk.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import net.brabevel.common.util.Utils;

public class Photo implements Serializable, Cloneable {

    @Expose
    @SerializedName("pattern_name")
    public String pattern_name;

    @Expose
    @SerializedName("url")
    public String url;

    @Expose
    @SerializedName("thumb_url")
    public String thumb_url;

    @Expose
    @SerializedName("large_url")
    public String large_url;

    @Expose
    @SerializedName("width")
    public Number width;

    @Expose
    @SerializedName("height")
    public Number height;

    @Expose
    @SerializedName("thumb_width")
    public Number thumb_width;

    @Expose
    @SerializedName("thumb_height")
    public Number thumb_height;

    @Expose
    @SerializedName("large_size")
    public Number large_size;

    public Photo()
    {
    }

    /**
     * The int and long arguments are boxed into the Number fields.
     */
    public Photo(String pattern_name, String url, String thumb_url, String large_url, int width, int height, int thumb_width, int thumb_height, long large_size)
    {
        this.pattern_name = pattern_name;
        this.url = url;
        this.thumb_url = thumb_url;
        this.large_url = large_url;
        this.width = width;
        this.height = height;
        this.thumb_width = thumb_width;
        this.thumb_height = thumb_height;
        this.large_size = large_size;
    }

    public boolean equals(Photo item)
    {
        if (item == null)
            return false;
        if (!getThumbUrl().equals(item.getThumbUrl()))
            return false;
        if (!getUrl().equals(item.getUrl()))
            return false;
        if (!getLargeUrl().equals(item.getLargeUrl()))
            return false;
        return true;
    }

    /**
     * A field-by-field copy that shares the same String and Number objects with the original.
     */
    public Photo clone() throws CloneNotSupportedException
    {
        return (Photo)super.clone();
    }

    public String getPatternName()
    {
        return !Utils.isEmpty(pattern_name) ? pattern_name : "";
    }

    public String getUrl()
    {
        return !Utils.isEmpty(url) ? url : "";
    }

    /**
     * intValue drops any fraction, so a JSON width of 640.7 gives 640.
     */
    public int getWidth()
    {
        return width !=null ? width.intValue() : 0;
    }

    public int getHeight()
    {
        return height !=null ? height.intValue() : 0;
    }

    public long getLargeSize()
    {
        return large_size !=null ? large_size.longValue() : 0;
    }

    public String getLargeUrl() {
        return !Utils.isEmpty(large_url) ? large_url : "";
    }

    public String getThumbUrl()
    {
        return !Utils.isEmpty(thumb_url) ? thumb_url : "";
    }

    public int getThumbWidth()
    {
        return thumb_width !=null ? thumb_width.intValue() : 0;
    }

    public int getThumbHeight()
    {
        return thumb_height !=null ? thumb_height.intValue() : 0;
    }
}
