/*
 * Holds one row of a profile's details as a kind from _ID, a display label, a resource id, the
 * data text, a type code and an oicall flag. Both constructors route through setItem, so the two
 * paths fill the fields the same way.
 */
package net.brabevel.oitalk.profile.data;

public class ProfileItem
{
    public enum _ID
    {
        NONE,           // 없음
        INTRODUCE,      // 00님을 소개합니다.
        PHONE,          // 전화
        EMAIL,          // 이메일
        SEX,            // 성별
        ADDR,           // 주소
        BIRTHDAY,       // 생일
        REG_NO,         // 사번
        LEVEL,          // 레벨
        ETC,            // ETC
    }

    /**
     * Codes for the type field. The field's initial -1 and the no-argument constructor's -1 both
     * equal TY_NONE, but setItem stores any int it is given.
     */
    public static final int TY_NONE = -1;
    public static final int TY_EMPTY = 0;
    public static final int TY_GENERIC = 1;

    private String label = "";
    private int resId = -1;
    private String data = "";
    private int type = -1;
    private String extra = "";
    private boolean oicallActive = false;
    private _ID id = null;

    public ProfileItem()
    {
        // Gives an empty NONE item with empty strings and -1 for both resId and type, so this form
        // never leaves id at its null initializer.
        setItem(_ID.NONE, "", -1, "", -1, false);
    }

    public ProfileItem(_ID aId, String aLabel, int aResId, String aData, int aType, boolean aOicallActive)
    {
        setItem(aId, aLabel, aResId, aData, aType, aOicallActive);
    }

    public String getData()
    {
        return data;
    }

    public _ID getId()
    {
        return id;
    }

    public String getLabel()
    {
        return label;
    }

    public int getResId()
    {
        return resId;
    }

    public int getType()
    {
        return type;
    }

    public boolean isOicallActive()
    {
        return oicallActive;
    }

    /**
     * Replaces all six values together with no checks, so a null id or null strings are stored and
     * returned by the getters as given. The extra field is not touched here.
     */
    public void setItem(_ID aId, String aLabel, int aResId, String aData, int aType, boolean aOicallActive)
    {
        this.id = aId;
        this.label = aLabel;
        this.resId = aResId;
        this.data = aData;
        this.type = aType;
        this.oicallActive = aOicallActive;
    }
}
