/*
 * Gson-mapped advertisement payload: title, text and alignment, files and map entries, option,
 * phone, price and sticker lists sharing the Data shape, plus like count, point, order, store and
 * target link. It has no logic; consumers read the public fields directly, and any list left out
 * of the JSON stays null.
 */
package net.brabevel.oitalk.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AdObject implements Serializable {
	@Expose @SerializedName("category") public String category;
	@Expose @SerializedName("expire_dt") public String expire_dt;

	@Expose @SerializedName("files") public List<_File> files;

	@Expose @SerializedName("important_dt") public String important_dt;
	@Expose @SerializedName("is_my_good") public boolean is_my_good;
	@Expose @SerializedName("maps") public List<_Map> maps;

	@Expose @SerializedName("num_good") public int num_good;
	@Expose @SerializedName("options") public List<Data> options;
	@Expose @SerializedName("order") public Order order;
	@Expose @SerializedName("phone") public List<Data> phone;
	@Expose @SerializedName("point") public int point;
	@Expose @SerializedName("price") public List<Data> price;

	@Expose @SerializedName("sticker") public List<Data> sticker;
	@Expose @SerializedName("store_id") public String store_id;
	@Expose @SerializedName("target_url") public TargetUrl target_url;
	@Expose @SerializedName("text") public String text;
	@Expose @SerializedName("text_align") public String text_align;
	@Expose @SerializedName("title") public String title;

	/**
	 * Package-private element of the option, phone, price and sticker lists: a name, its value and
	 * a description.
	 */
	static class Data implements Serializable {
		@Expose @SerializedName("desc") public String desc;

		@Expose @SerializedName("name") public String name;
		@Expose @SerializedName("value") public String value;
	}
}
