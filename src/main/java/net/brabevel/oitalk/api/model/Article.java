/*
 * Models one article as Gson reads it, with nullable server fields and accessors that turn null
 * into "" or derive values. Attachments are split into media (getImages) and other files
 * (getFiles). Likes are counted and matched against the current account through MyAccount, and
 * getTypeValue maps a type string to the _Value enum. clone gives the copy its own lists and its
 * own clones of content, sec and blinded, compareTo sorts by reg_dt, and equals matches on
 * update_dt.
 */
package net.brabevel.oitalk.api.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.account.MyAccount;

public class Article implements Serializable, Cloneable, Comparable<Article>, ArticleType
{
	@NonNull
	@Expose
	@SerializedName("_id")
	public String _id;

	@Nullable
	@Expose
	@SerializedName("creator_id")
	public String creator_id;

	@NonNull
	@Expose
	@SerializedName("creator_name")
	public String creator_name;

    @Nullable
    @Expose
    @SerializedName("creator_photo_thumb_url")
    public String creator_photo_thumb_url;

	@NonNull
	@Expose
	@SerializedName("board_id")
	public String board_id;

	@NonNull
	public String board_type;

	@NonNull
	@Expose
	@SerializedName("group_id")
	public String group_id;

	@NonNull
	@Expose
	@SerializedName("party_id")
	public String party_id;

    @Nullable
    @Expose
    @SerializedName("category_id")
    public String category_id;

    @Nullable
    @Expose
    @SerializedName("alone_id")
    public String alone_id;

    @Nullable
    @Expose
    @SerializedName("title")
    public String title;

    @Nullable
    @Expose
    @SerializedName("content")
    public Content content;

    @Nullable
    @Expose
    @SerializedName("important_dt")
    public String important_dt;

    @Nullable
    @Expose
    @SerializedName("emoticon")
    public String emoticon;

    @Nullable
    @Expose
    @SerializedName("departments")
    public List<String> departments;

    @Nullable
    @Expose
    @SerializedName("files")
    public List<_File> files;

    @Nullable
    @Expose
    @SerializedName("maps")
    public List<_Map> maps;

    @Nullable
    @Expose
    @SerializedName("target")
    public Target target;

    @Nullable
    @Expose
    @SerializedName("good")
    public List<_Good> good;

    /**
     * is_my_good comes from the server; isMyGood works the answer out from the good list instead
     * and does not read this flag.
     */
    @Expose
    @SerializedName("is_my_good")
    public boolean is_my_good;

    @Expose
    @SerializedName("num_good")
    public int num_good;

    @Nullable
    @Expose
    @SerializedName("blinded")
    public Blinde blinded;

    @Nullable
    @Expose
    @SerializedName("sec")
    public Sec sec;

    @NonNull
    @Expose
    @SerializedName("reg_dt")
    public String reg_dt;

    @NonNull
    @Expose
    @SerializedName("update_dt")
    public String update_dt;

    @NonNull
    @Expose
    @SerializedName("modify_dt")
    public String modify_dt;

    @NonNull
    @Expose
    @SerializedName("prev_update_dt")
    public String prev_update_dt;

    @Expose
    @SerializedName("read")
    public boolean read;

    @Expose
    @SerializedName("read_reply")
    public boolean read_reply;

    @Expose
    @SerializedName("num_reply")
    public int num_reply;

    @Expose
    @SerializedName("num_read")
    public int num_read;

    @Expose
    @SerializedName("opened")
    public boolean opened;

    @Expose
    @SerializedName("deleted")
    public boolean deleted;

    public String preview_url;
    public UrlPreview urlpreview;

    /**
     * Null or any unknown string ends up as T, since equals on a constant with null is false; for
     * example "noti" gives N, "S" gives S and "event" gives T.
     */
    public static _Value getTypeValue(String itemType)
    {
        if (AT_N.equals(itemType) || AT_NOTI.equals(itemType))
            return _Value.N;
        if (AT_S.equals(itemType) || AT_SCHEDULE.equals(itemType))
            return _Value.S;
        return _Value.T; // AT_T, AT_TIMELINE and any other type
    }

	@NonNull
	@Override
	public Article clone() throws CloneNotSupportedException
	{
		// super.clone shares every reference, so each list is copied into a new ArrayList whose
		// elements are still shared, and sec, blinded and content get their own clone; target and
		// urlpreview stay shared with the original.
		Article obj = (Article)super.clone();
        if (departments != null)
            obj.departments = new ArrayList<>(departments);
        if (sec != null)
            obj.sec = sec.clone();
        if (blinded != null)
            obj.blinded = blinded.clone();
		if (content != null)
			obj.content = content.clone();
        if (files != null)
            obj.files = new ArrayList<>(files);
        if (maps != null)
            obj.maps = new ArrayList<>(maps);
        if (good != null)
            obj.good = new ArrayList<>(good);
		return obj;
	}

	@Override
	public int compareTo(@Nullable Article obj)
	{
		// The arguments are reversed, so sorting is descending by reg_dt string: with this "B" and
		// obj "A", "A".compareTo("B") is negative and this sorts first. A missing reg_dt counts as
		// "" and sorts last.
		return obj.getRegDt().compareTo(getRegDt());
	}

    public boolean equals(@Nullable Article obj)
    {
        // Two articles count as equal when their update_dt strings match, with null read as "".
        return obj != null && getUpdateDt().equals(obj.getUpdateDt());
    }

	public boolean isAlone()
	{
		// True for any non-empty alone_id.
		return !Utils.isEmpty(alone_id);
	}

    public boolean isB2C()
    {
        return Group.isB2C(group_id);
    }

    public @NonNull String getCreatorName()
	{
		return creator_name == null ? "" : creator_name;
	}

    public @NonNull String getCreatorPhotoThumbUrl()
    {
    	return creator_photo_thumb_url == null ? "" : creator_photo_thumb_url;
    }

	public @NonNull String getImportantDt() {
		return important_dt == null ? "" : important_dt;
	}

    public int getItemId()
    {
        // Uses the hash of _id as a numeric id, or -1 when _id is null or empty; two different ids
        // can hash alike.
        return !Utils.isEmpty(_id) ? _id.hashCode() : -1;
    }

    public List<_File> getFiles() {
        // Returns a new list on each call, holding only non-image, non-video files with a
        // non-empty name and a size above zero; null or empty files gives an empty list.
        List<_File> targetFiles = new ArrayList<>();
        if (files == null || files.isEmpty())
            return targetFiles;
        for (_File file : files) {
            if (file.isImage() || file.isVideo()) continue;
            if (Utils.isEmpty(file.name) || file.size <= 0) continue;
            targetFiles.add(file);
        }
        return targetFiles;
    }

    public List<_File> getImages() {
        List<_File> targetFiles = new ArrayList<>();
        if (files == null || files.isEmpty())
            return targetFiles;
        // Images need a size above 0, but videos are checked on large_size instead, so a video
        // with size 0 and large_size 10 is kept.
        for (_File file : files) {
            boolean isImage = file.isImage();
            boolean isVideo = file.isVideo();
            if (!isImage && !isVideo) continue;
            if (isImage && file.size <= 0) continue;
            if (isVideo && file.large_size <= 0) continue;
            targetFiles.add(file);
        }
        return targetFiles;
    }

    public boolean isMyGood()
    {
		// Looks for the current account's id among the good entries and returns true on the first
		// match.
		if (good != null && !good.isEmpty()) {
			for (_Good item : good) {
				if (MyAccount.getInstance().isSelf(item.id))
					return true;
			}
		}
        return false;
    }
    
    public int getNumGood() {
        // A non-empty good list wins over num_good: 3 entries with num_good 5 gives 3, while a
        // null or empty list falls back to num_good.
        if (good != null && !good.isEmpty())
            return good.size();
        return num_good;
    }

    public @NonNull String getRegDt()
    {
    	return reg_dt == null ? "" : reg_dt;
    }

    public @NonNull String getUpdateDt()
    {
    	return update_dt == null ? "" : update_dt;
    }

    public boolean isSecurity()
    {
    	// Only a sec whose type is exactly "phone" counts; a null sec or an empty type gives
    	// false.
    	return sec != null && !Utils.isEmpty(sec.type) && sec.type.equals("phone");
    }

    public boolean isCreator()
    {
        // Asks MyAccount whether creator_id is the current account's id.
        return MyAccount.getInstance().isSelf(creator_id);
    }
}
