/*
 * Gson model of a company record. clone copies admin_ids and clones ratio, so a copy can be edited
 * without changing the original.
 */
package net.brabevel.oitalk.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Company implements Serializable, Cloneable {

	@Expose @SerializedName("name") public String name;
	@Expose @SerializedName("lower_name") public String lower_name;
	@Expose @SerializedName("memo") public String memo;
	@Expose @SerializedName("register_id") public String register_id;
	@Expose @SerializedName("register_name") public String register_name;
	@Expose @SerializedName("updater_id") public String updater_id;
	@Expose @SerializedName("updater_name") public String updater_name;
	@Expose @SerializedName("admin_ids") public List<String> admin_ids;
	@Expose @SerializedName("ratio") public Ratio ratio;
	@Expose @SerializedName("update_dt") public String update_dt;
	@Expose @SerializedName("reg_state") public int reg_state;
	@Expose @SerializedName("_id") public String _id;

	/**
	 * Strings are shared, which is enough because they are immutable. The list and ratio need
	 * their own copies.
	 */
	public Company clone() throws CloneNotSupportedException {
		Company company = (Company)super.clone();
		if (admin_ids != null) {
			company.admin_ids = new ArrayList<>(admin_ids);
		}
		if (ratio != null) {
			company.ratio = ratio.clone();
		}
		return company;
	}
}
