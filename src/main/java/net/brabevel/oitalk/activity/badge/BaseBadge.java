/*
 * Holds one badge record made of an id, a type string and a count, plus type constants for callers
 * to compare against. Both constructors go through the setters, so the zero floor on count also
 * applies at construction. The no-arg form gives an empty id and type with count 0.
 */
package net.brabevel.oitalk.activity.badge;

public class BaseBadge {

    public static final String TYPE_GN = "gn";
    public static final String TYPE_GS = "gs";
    public static final String TYPE_GT = "gt";
    public static final String TYPE_GNEWS = "gnews";
    public static final String TYPE_PN = "pn";
    public static final String TYPE_PS = "ps";
    public static final String TYPE_PT = "pt";
    public static final String TYPE_PNEWS = "pnews";
    public String _id;
    public String type;
    public int count;

    public BaseBadge() {
        this("", "", 0);
    }

    public BaseBadge(String _id, String type, int count) {
        setId(_id);
        setType(type);
        setCount(count);
    }

    protected int getCount() {
        return count;
    }

    protected String getId() {
        return _id;
    }

    protected String getType() {
        return type;
    }

    public void setCount(int count) {
        // Negative counts are clamped to zero. For example, setCount(-3) stores 0 and setCount(5)
        // stores 5.
        this.count = (count < 0) ? 0 : count;
    }

    public void setId(String _id) {
        this._id = _id;
    }

    public void setType(String type) {
        this.type = type;
    }
}
