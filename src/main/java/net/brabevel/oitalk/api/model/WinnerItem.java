/*
 * Describes one winner entry by id, display value and an attached _File, whose thumbnail URL and
 * size the convenience constructor fills in. Cloning also copies that _File.
 */
package net.brabevel.oitalk.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import net.brabevel.common.util.Utils;

public class WinnerItem implements Serializable, Cloneable{
	@Expose @SerializedName("_id") public String _id;
	@Expose @SerializedName("value") public String value;
	@Expose @SerializedName("file") public _File file;
	
	public WinnerItem(){}

	public WinnerItem(String winId, String winName, String thumbUrl, int thumbWidth, int thumbHeight){
		this._id = winId;
		this.value = winName;

		// thumbWidth and thumbHeight are boxed into Integer to fit the Number fields.
		file = new _File();
		file.thumb_url = thumbUrl;
		file.thumb_width = thumbWidth;
		file.thumb_height = thumbHeight;
	}

	@Override
	public WinnerItem clone() throws CloneNotSupportedException {
        WinnerItem clone = (WinnerItem)super.clone();

        if(file != null)
        	clone.file = file.clone();

        return clone;
	}
	
	public long getItemId(){
		// Hash of _id, or -1 when _id is empty.
		return !Utils.isEmpty(_id) ? _id.hashCode() : -1;
	}
	
}
