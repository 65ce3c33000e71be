/*
 * Serializable holder for a single integer index named addedIndex.
 */
package net.brabevel.oitalk.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Gson-mapped emergency entry for a group, sorted by title with a null title counting as "". The
 * indexed file accessors return null or "" instead of throwing when files is null or empty, and
 * when the index is out of range they print the stack trace and return the same default.
 */
public class ApartmentSOS implements Serializable, Comparable<ApartmentSOS> {
	@Expose @SerializedName("_id") public String _id;
	@Expose @SerializedName("category") public String category;

	@Expose @SerializedName("files") public List<_File> files;
	@Expose @SerializedName("group_id") public String group_id;
	@Expose @SerializedName("phone_e164") public String phone_e164;
	@Expose @SerializedName("text") public String text;
	@Expose @SerializedName("title") public String title;

	@Override
	public int compareTo(ApartmentSOS o) {
		return getTitle().compareTo(o.getTitle());
	}

	/**
	 * Returns null for a missing list or bad index, e.g. index 3 of a two-file list.
	 */
	public _File getFile(int index) {
		_File file = null;
		if(files != null && !files.isEmpty()) {
			try {
				file = files.get(index);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	public long getItemId() {
		// Hash of _id as a long, or -1 when the id is null.
		return _id != null ? _id.hashCode() : -1;
	}

	/**
	 * The default is "", but a present file with no thumbnail URL returns its null field.
	 */
	public String getThumbUrl(int index) {
		String thumbUrl = "";
		if(files != null && !files.isEmpty()) {
			try {
				thumbUrl = files.get(index).thumb_url;
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}
		return thumbUrl;
	}

	public String getTitle() {
		return title != null ? title : "";
	}

	public String getUrl(int index) {
		String url = "";
		if(files != null && !files.isEmpty()) {
			try {
				url = files.get(index).url;
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}
		return url;
	}
}
