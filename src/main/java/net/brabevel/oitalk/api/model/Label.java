package net.brabevel.oitalk.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Text label entry. All fields are primitives or Strings, so super.clone() needs no further
 * copying. idx is 0 when absent.
 */
public class Label implements Serializable, Cloneable {
    @Expose @SerializedName("_id") public String _id;
	@Expose @SerializedName("idx") public int idx;
    @Expose @SerializedName("text") public String text;
	@Expose @SerializedName("align") public String align;			// left, center, right (default: center)
	@Expose @SerializedName("color") public String color;
	@Expose @SerializedName("font_size") public String font_size;   // px, dp 여건을 고려하여 컬럼 디자인 필요
    @Expose @SerializedName("auto_link") public boolean auto_link;

	/**
	 * A normal clone() method. All scalar fields can be
	 * copied with super.clone(), so all we need to do here
	 * is clone() the reference fields to avoid sharing refs.
	 */
	@Override
    public Label clone() throws CloneNotSupportedException {
        return (Label) super.clone();
	}
}
