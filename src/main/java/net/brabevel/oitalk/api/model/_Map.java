/*
 * Holds one map attachment read through Gson from JSON keys such as "center", "zoom" and
 * "address". It also holds client-side display state (size and a modified flag) that has no
 * @Expose or @SerializedName mapping. The center string is parsed again on each call into latitude
 * and longitude, with fixed coordinates used when a part is missing. Zoom falls back to
 * DEFAULT_ZOOM. Equality depends only on center, and getItemId derives a numeric id from _id.
 */
package net.brabevel.oitalk.api.model;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import net.brabevel.common.util.CommonUtil;

public class _Map implements Serializable, Cloneable {
    @Expose
    @SerializedName("_id")
    public String _id;
    @Expose
    @SerializedName("address")
    public String address;
    @Expose
    @SerializedName("reg_dt")
    public String reg_dt;
    @Expose
    @SerializedName("mapType")
    public String mapType;
    @Expose
    @SerializedName("center")
    public String center;
    @Expose
    @SerializedName("zoom")
    public Number zoom;
    @Expose
    @SerializedName("static_url")
    public String static_url;

    public static final float DEFAULT_ZOOM = 15F;
    public static final float DEFAULT_SMALL_MAP_ZOOM = 17F;

    public enum _Size {
        SMALL, MEDIUM, LARGE
    }
    public _Size size = _Size.MEDIUM;
    private boolean isModified = false;

    public void setModified(boolean modified) {
        isModified = modified;
    }

    public boolean isModified() {
        return isModified;
    }

    /**
     * Reads the text before the first comma of center, so "37.5,127.0" gives 37.5. A null center
     * or an empty first part gives the fixed default, and a non-numeric part makes parseDouble
     * throw NumberFormatException.
     */
    public double getLatitude() {
        if (center == null)
            return 37.56D;
        String[] parts = center.split(",");
        return (parts != null && parts.length > 0 && !TextUtils.isEmpty(parts[0]))?
                Double.parseDouble(parts[0]) : 37.56D;
    }

    /**
     * Uses the same parsing on the text after the first comma, so a center of "37.5" alone yields
     * the default longitude.
     */
    public double getLongitude() {
        if (center == null)
            return 126.97D;
        String[] parts = center.split(",");
        return (parts != null && parts.length > 1 && !TextUtils.isEmpty(parts[1]))?
                Double.parseDouble(parts[1]) : 126.97D;
    }

    public String getAddress() {
        return (address != null)?
                CommonUtil.getPlaceAddress(address) : "";
    }

    public void setSize(_Size size) {
        this.size = size;
    }

    public _Size getSize() { return size; }

    public float getZoom() {
        return (zoom != null)? zoom.floatValue() : DEFAULT_ZOOM;
    }

    /**
     * Minimap callers get a fixed 17 whatever zoom is stored.
     */
    public float getZoom(boolean minimap) {
        return minimap? 17f : getZoom();
    }

    public boolean isSmallMap() {
        return size.ordinal() == _Size.SMALL.ordinal();
    }

    public void setStaticUrl(String url) {
        this.static_url = url;
    }

    @Override
    public _Map clone() throws CloneNotSupportedException {
        return (_Map)super.clone();
    }

    /**
     * Two maps match when the other one has a non-null center equal to this one's. Any other
     * object type falls back to Object identity comparison.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (!(obj instanceof _Map))
            return super.equals(obj);
        return (((_Map)obj).center != null && ((_Map)obj).center.equals(center));
    }

    /**
     * A null or empty _id gives -1; otherwise the String hash is widened to long.
     */
    public long getItemId() {
        return TextUtils.isEmpty(_id)? -1 : _id.hashCode();
    }
}
