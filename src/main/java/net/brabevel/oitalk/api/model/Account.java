/*
 * User profile mapped from JSON by Gson, with getters that turn missing strings into "" and a
 * missing photo into zero sizes, so callers can display and compare without null checks. Photo
 * getters delegate to photo, the address to home and live-chat checks to capacity. The birthday
 * getters check the stored parts and overwrite out-of-range ones inside the Birthday object as
 * they read, so reading changes state. clone copies the nested objects, compareTo orders by
 * trimmed name, and the overloaded equals compares visible profile fields.
 */
package net.brabevel.oitalk.api.model;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import net.brabevel.common.util.PhoneNumberUtils;
import net.brabevel.common.util.Utils;

public class Account implements Serializable, Cloneable, Comparable<Account>
{
	/**
	 * Values stored in sex; getSexIndex turns them into a zero-based index.
	 */
	public static final int SEX_NONE = 0;
	public static final int SEX_M = 1;
	public static final int SEX_W = 2;

	@Expose @SerializedName("_id") public String _id;					// 사용자 ID
	@Expose @SerializedName("age_group") public int age_group = 0;		// 연령 그룹
	@Expose @SerializedName("bg") public Photo bg;
	@Expose @SerializedName("birthday") public Birthday birthday;
	@Expose @SerializedName("cert") public Cert cert;
	@Expose @SerializedName("conn_dt") public String conn_dt;
	@Expose @SerializedName("capacity") public Capacity capacity;
	@Expose @SerializedName("device") public Device device;
	@Expose @SerializedName("dst") public boolean dst;
	@Expose @SerializedName("email") public String email;				// 이메일 주소
	@Expose @SerializedName("home") public Home home;
	@Expose @SerializedName("introduce") public String introduce;		// 자기소개
	@Expose @SerializedName("lan") public String lan;
	@Expose @SerializedName("lower_name") public String lower_name;		// 소문자로 변환한 사용자 이름
	@Expose @SerializedName("marketing_agree_dt") public String marketing_agree_dt = "";			// 마케팅 수신 동의 일시
	@Expose @SerializedName("marketing_push") public boolean marketing_push = false;			// 마케팅 정보 푸시
	@Expose @SerializedName("mobi_e164") public String mobi_e164;
	@Expose @SerializedName("mobi_phone") public String mobi_phone;
	@Expose @SerializedName("name") public String name;					// 사용자 이름
	@Expose @SerializedName("nation") public String nation;				// 사용자의 국적
	@Expose @SerializedName("news_dt") public String news_dt;
	@Expose @SerializedName("noti_dt") public String noti_dt;
	@Expose @SerializedName("oidriver") public Oidriver oidriver;
	@Expose @SerializedName("photo") public Photo photo;
	@Expose @SerializedName("point") public int point;
	@Expose @SerializedName("push_off_all") public boolean push_off_all;
	@Expose @SerializedName("pw") public String pw;
	@Expose @SerializedName("pw_exist") public boolean pw_exist;
	@Expose @SerializedName("real_name") public String real_name;
	@Expose @SerializedName("reg_dt") public String reg_dt;
	@Expose @SerializedName("sex") public int sex = 0;							// 성별
	@Expose @SerializedName("sms_dt") public String sms_dt;
	@Expose @SerializedName("timezone") public int timezone;
	@Expose @SerializedName("update_dt") public String update_dt;

	/**
	 * Deep-copies the nested objects below so editing the clone leaves the original intact;
	 * oidriver is not copied, so both objects share that reference.
	 */
	@Override
	public Account clone() throws CloneNotSupportedException {
		Account clone = (Account) super.clone();
		if(home != null) clone.home = home.clone();
		if(birthday != null) clone.birthday = birthday.clone();
		if(photo != null) clone.photo = photo.clone();
		if(bg != null) clone.bg = bg.clone();
		if(capacity != null) clone.capacity = capacity.clone();
		if(cert != null) clone.cert = cert.clone();
		if(device != null) clone.device = device.clone();
		return clone;
	}

	/**
	 * Case-sensitive ordering by trimmed name; a null or empty name becomes "" and sorts before
	 * every non-empty name.
	 */
	@Override
	public int compareTo(Account o) {
		return getName().compareTo(o.getName());
	}

	/**
	 * Compares visible profile fields, not _id; the getters trim and map null to "", so a null
	 * email equals an empty one and "Kim " equals "Kim". Birthdays must be both absent or equal.
	 */
	public boolean equals(@NonNull Account other) {
		if(!getName().equals(other.getName())) return false;
		if(!getRealName().equals(other.getRealName())) return false;
		if(!getEmail().equals(other.getEmail())) return false;
		if(!getIntroduce().equals(other.getIntroduce())) return false;
		if(this.sex != other.sex) return false;
		if(this.birthday == null && other.birthday != null) return false;
		if(this.birthday != null && other.birthday == null) return false;
		if(this.birthday != null && !this.birthday.equals(other.birthday)) return false;
		if(!getThumbUrl().equals(other.getThumbUrl())) return false;
		return true;
	}

	public String getAccountId() {
		return getId();
	}

	public String getAddress() {
		return home != null ? home.getAddr() : "";
	}

	public int getAgeGroup() {
		// Negative groups clamp to 0, e.g. -3 returns 0.
		return (age_group > 0) ? age_group : 0;
	}

	public String getDay() {
		// Reading repairs the value in place: a day of "45" is parsed, falls outside 1..31 and is
		// overwritten with "1", which is then returned. A non-numeric day throws
		// NumberFormatException from parseInt.
		if(birthday != null && !Utils.isEmpty(birthday.day)) {
			int day = Integer.parseInt(birthday.day);
			if(day < 1 || day > 31) birthday.day = "1";
		}
		return birthday != null ? birthday.day : "";
	}

	public String getEmail() {
		return !Utils.isEmpty(email) ? email.trim() : "";
	}

	public int getHeight() {
		return photo != null ? photo.getHeight() : 0;
	}

	public String getId() {
		return !Utils.isEmpty(_id) ? _id : "";
	}

	public String getIntroduce() {
		return introduce == null ? "" : introduce;
	}

	public long getItemId() {
		// Hash of the id widened to long, or -1 when there is no id; distinct ids can share a
		// hash.
		return !Utils.isEmpty(getId()) ? getId().hashCode() : -1;
	}

	public String getMarketingAgreeDate() {
		return marketing_agree_dt == null ? "" : marketing_agree_dt;
	}

	public String getMonth() {
		if(birthday != null && !Utils.isEmpty(birthday.month)) {
			// Months outside 1..12 are reset to "1" in birthday, e.g. "13" becomes "1".
			int month = Integer.parseInt(birthday.month);
			if(month < 1 || month > 12) birthday.month = "1";
		}
		return birthday != null ? birthday.month : "";
	}

	public String getName() {
		return !Utils.isEmpty(name) ? name.trim() : "";
	}

	public String getNationalPhoneNumber(Context context) {
		String number = getPhoneNumberE164();
		// Returns "" for a missing E.164 number without calling the formatter.
		if (Utils.isEmpty(number)) {
			return "";
		}
		return PhoneNumberUtils.formattedNationalPhoneNumber(number);
	}

	public String getPhoneNumber() {
		return mobi_phone != null ? mobi_phone : "";
	}

	public String getPhoneNumberE164() {
		return mobi_e164 != null ? mobi_e164 : "";
	}

	public Photo getPhoto() {
		return photo;
	}

	public String getRealName() {
		return !Utils.isEmpty(real_name) ? real_name.trim() : "";
	}

	public int getSex() {
		return sex;
	}
	/**
	 * Maps SEX_M (1) to 0 and SEX_W (2) to 1; SEX_NONE or any non-positive value gives -1.
	 */
	public int getSexIndex() {
		return (sex > 0) ? sex - 1 : -1;
	}

	public int getThumbHeight() {
		return photo != null ? photo.getThumbHeight() : 0;
	}

	public String getThumbUrl() {
		return photo != null ? photo.getThumbUrl() : "";
	}

	public int getThumbWidth() {
		return photo != null ? photo.getThumbWidth() : 0;
	}

	public String getUrl() {
		return photo != null ? photo.getUrl() : "";
	}

	public int getWidth() {
		return photo != null ? photo.getWidth() : 0;
	}

	public String getYear() {
		if(birthday != null && !Utils.isEmpty(birthday.year)) {
			// Years outside 1900..2100 are rewritten to "1900" in birthday, e.g. "1850" becomes
			// "1900"; non-numeric text throws NumberFormatException.
			int year = Integer.parseInt(birthday.year);
			if(year < 1900 || year > 2100) birthday.year = "1900";
		}

		return (birthday != null) ? birthday.year : "";
	}

	public boolean isAvailableLiveChat() {
		return capacity != null && capacity.live_chat;
	}

	public boolean isEqualsAgeGroup(int age) {
		return (age_group == age);
	}

	/**
	 * Trims both sides before comparing, so " Lee" matches a stored "Lee "; a null argument never
	 * matches.
	 */
	public boolean isEqualsRealName(String name) {
		if(name == null) return false;
		return getRealName().equals(name.trim());
	}

	public boolean isEqualsSex(int sex) {
		return (this.sex == sex);
	}

	public boolean isLiveChatAvailable() {
		return capacity != null && capacity.live_chat;
	}

	public boolean isLunar() {
		return birthday != null ? birthday.luna : false;
	}

	/**
	 * Stores the parts without checking them; getYear, getMonth and getDay clamp them on the next
	 * read.
	 */
	public void setBirthDay(boolean isLunar, String year, String month, String day) {
		if(birthday == null) {
			birthday = new Birthday(isLunar, year, month, day);
		} else {
			birthday.luna = isLunar;
			birthday.year = year;
			birthday.month = month;
			birthday.day = day;
		}
	}

	public void setSex(int sex) {
		this.sex = sex;
	}
}
