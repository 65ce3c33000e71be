package net.brabevel.oitalk.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Chapter implements Serializable, Cloneable{

	@Expose
	@SerializedName("_id")
	public String _id;
		//챕터 ID

	@Expose
	@SerializedName("company_id")
	public String company_id;
		//하위 회사 ID

	@Expose
	@SerializedName("name")
	public String name;
		//챕터명

	@Expose
	@SerializedName("lower_name")
	public String lower_name;
		//챕터명 검색을 위한 소문자 변환 챕터명

	@Expose
	@SerializedName("admin_ids")
	public List<String> admin_ids;
		//관리자 계정의 ID 배열

	@Expose
	@SerializedName("memo")
	public String memo;
		//메모

	@Expose
	@SerializedName("reg_state")
	public int reg_state;
		//등록 상태(0:정상, 1:삭제)

	@Expose
	@SerializedName("register_id")
	public String register_id;
		//생성자 계정 ID

	@Expose
	@SerializedName("register_name")
	public String register_name;
		//생성자 계정명

	@Expose
	@SerializedName("updater_id")
	public String updater_id;
		//수정자 계정 ID

	@Expose
	@SerializedName("updater_name")
	public String updater_name;
		//수정자 계정명

	@Expose
	@SerializedName("update_dt")
	public String update_dt;
		//수정 일시(epoch 타임)스탬프


	@Override
	public Chapter clone() throws CloneNotSupportedException {
		// super.clone copies the fields as they are. Only the admin_ids list needs its own
		// instance.
		Chapter clone = (Chapter) super.clone();

		// The clone gets its own list, so adding or removing admin ids on it leaves the original's
		// list as it was. The id Strings themselves are shared.
		if(admin_ids != null)
			clone.admin_ids = new ArrayList<>(admin_ids);

		return clone;
	}
}
