/*
 * Describes one account's membership in a group, extending Account with role, policy, etc fields,
 * department links, and parking and oicall settings mapped from JSON through Gson. clone() gives a
 * copy whose nested objects are cloned and whose lists are new containers. equals(GroupUser)
 * compares a chosen set of editable fields before handing over to Account. The getters turn null
 * or empty strings into empty strings and missing nested objects into false or blank results,
 * while the date checks defer to DateUtil.
 */
package net.brabevel.oitalk.api.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.util.DateUtil;
import net.brabevel.common.util.PhoneNumberUtils;
import net.brabevel.common.util.Utils;

public class GroupUser extends Account implements Serializable, Cloneable {
    @Expose @SerializedName("account_id") public String account_id;
    @Expose @SerializedName("group_id") public String group_id;
    @Expose @SerializedName("level") public String level;                       // 대표자, 부대표자, 일반
    @Expose @SerializedName("policy") public Policy policy;
    @Expose @SerializedName("etc0") public String etc0;
    @Expose @SerializedName("etc1") public String etc1;
    @Expose @SerializedName("etc2") public String etc2;
    @Expose @SerializedName("admin") public boolean admin;                       // 관리자
    @Expose @SerializedName("deleted") public boolean deleted;
    @Expose @SerializedName("reg_no") public String reg_no;                    // 주민번호
    @Expose @SerializedName("department_admin") public boolean department_admin;         // 부서 관리자
    @Expose @SerializedName("register_id") public String register_id;
    @Expose @SerializedName("updater_id") public String updater_id;
    @Expose @SerializedName("last_self_change_house_no_dt") public String last_self_change_house_no_dt;
    @Expose @SerializedName("expire_dt") public String expire_dt;                // 탈퇴 예약 일자
    @Expose @SerializedName("is_guest") public boolean is_guest;                 // 체험 계정
    @Expose @SerializedName("state") public String state;                       // 상태
    @Expose @SerializedName("agree") public String agree;
    @Expose @SerializedName("agree_dt") public String agree_dt;
    @Expose @SerializedName("oicall") public OiCall oicall;
    @Expose @SerializedName("parking_phone") public ParkingPhone parking_phone;
    @Expose @SerializedName("parking_sms") public List<ParkingSMS> parking_sms;
    @Expose @SerializedName("departments") public List<String> departments;
    @Expose @SerializedName("extend_cars") public List<ExtendCar> extend_cars;
    @Expose @SerializedName("do_not_push") public DoNotPush do_not_push;        // 채팅방 알림정책을 배열에 담고 있음
    @Expose @SerializedName("checked") public boolean checked;

    public int itemType = -1;


	public GroupUser() {
	}

    /**
	 * A normal clone() method. All scalar fields can be
	 * copied with super.clone(), so all we need to do here
	 * is clone() the reference fields to avoid sharing refs.
	 */
	@Override
	public GroupUser clone() throws CloneNotSupportedException {
        // super.clone() copies every field by reference, including those inherited from Account;
        // the steps below replace the nested objects and lists so the copy does not share them.
        GroupUser clone = (GroupUser) super.clone();

        if (policy != null) {
            clone.policy = policy.clone();
        }

        if (oicall != null) {
            clone.oicall = oicall.clone();
        }

        if (parking_phone != null) {
            clone.parking_phone = parking_phone.clone();
        }

        if (do_not_push != null) {
            clone.do_not_push = do_not_push.clone();
        }
        
        // Strings are immutable, so a new list container is enough for departments.
        if (departments != null) {
            clone.departments = new ArrayList<String>(departments);
        }

        // Only the list is new; the ExtendCar objects in it are the same instances as in the
        // original, and the same holds for the ParkingSMS elements below.
        if (extend_cars != null) {
            clone.extend_cars = new ArrayList<ExtendCar>(extend_cars);
        }

        if (parking_sms != null) {
            clone.parking_sms = new ArrayList<>(parking_sms);
        }
        return clone;
	}

	/**
	 * Overloads rather than overrides Object.equals, so it runs only when the argument's static
	 * type is GroupUser. obj must not be null, because obj.admin is read without a check. Each
	 * nullable field is compared only when this side is non-null, so a null level here matches any
	 * level in obj, while the reverse call with a non-null level here and null in obj returns
	 * false.
	 */
	public boolean equals(@NonNull GroupUser obj) {
		if (level != null) {
			if (!level.equals(obj.level)) {		// level
				return false;
			}
		}

		if (etc0 != null) {
			if (!etc0.equals(obj.etc0)) {
				return false;
			}
		}

		if (etc1 != null) {
			if (!etc1.equals(obj.etc1)) {
				return false;
			}
		}

		if (etc2 != null) {
			if (!etc2.equals(obj.etc2)) {
				return false;
			}
		}

		if (policy != null) {
			if (!policy.equals(obj.policy)) {
				return false;
			}
		}
		
		// Booleans are compared in both directions, unlike the nullable fields above.
		if (admin != obj.admin) {
			return false;
		}

        if (department_admin != obj.department_admin) {
            return false;
        }

        if (state != null) {
            if (!state.equals(obj.state)) {
                return false;
            }
        }

		if (oicall != null) {
			if (!oicall.equals(obj.oicall)) {
                return false;
            }
		}

		if (parking_phone != null) {
			if (!parking_phone.equals(obj.parking_phone)) {
				return false;
			}
		}

		if (do_not_push != null) {
			if (!do_not_push.equals(obj.do_not_push)) {
				return false;
			}
		}

		if (expire_dt != null) {
			if (!expire_dt.equals(obj.expire_dt)) {
				return false;
			}
		}

		if (is_guest != obj.is_guest) {
			return false;
		}

        if (agree_dt != null) {
            if(!agree_dt.equals(obj.agree_dt)) {
                return false;
            }
        }

		// reg_no, agree, departments, extend_cars, parking_sms, checked and itemType are not
		// compared in this method; the rest of the comparison is left to Account.equals.
		return super.equals(obj);
	}

    @Override
    public int getAgeGroup() {
        return age_group;
    }

    /**
     * Maps a decade value to a zero-based index: 20 gives 1 and 10 gives 0, while zero or a
     * negative value gives -1. Integer division truncates, so 25 also gives 1.
     */
    public int getAgeGroupIndex() {
        return (age_group > 0 ? (age_group / 10) - 1 : -1);
    }

    public void setAgeGroup(int age_group) {
        this.age_group = age_group;
    }

	/**
	 * Null and empty (as Utils.isEmpty judges it) both become an empty string; getEtc2, getEtc0,
	 * getLevel and getRegNo follow the same pattern.
	 */
	public String getEtc1() {
        return (Utils.isEmpty(etc1) == false ? etc1 : "");
    }

    public String getEtc2() {
        return (Utils.isEmpty(etc2) == false ? etc2 : "");
    }

    public String getEtc0() {
        return (Utils.isEmpty(etc0) == false ? etc0 : "");
    }

    public String getLevel() {
        return (Utils.isEmpty(level) == false ? level : "");
    }

    public String getRegNo() {
        return (Utils.isEmpty(reg_no) == false ? reg_no : "");
    }

    /**
     * True when no self-change date is recorded; otherwise DateUtil decides whether the given
     * number of days has passed since that date. A days value of zero or less falls back to 30, so
     * isEditEnabled(0) behaves like isEditEnabled(30).
     */
    public boolean isEditEnabled(int days) {
        return (Utils.isEmpty(last_self_change_house_no_dt) ?
                true : DateUtil.isOverDay(last_self_change_house_no_dt, (days > 0 ? days : 30)));
    }

    /**
     * Only the exact lowercase string yes counts; null, YES or anything else gives false.
     */
    public boolean isAgree() {
        return ("yes".equals(agree));
    }

    public boolean isGeust() {
        return is_guest;
    }

    /**
     * marketing_agree_dt is inherited, not declared here. An empty date gives an empty string. An
     * empty outFormat returns the stored string unchanged; otherwise the string is parsed with
     * formattedStrToDateSub and reformatted with outFormat.
     */
    public String getMarketingAgreeDate(String outFormat) {
        if (Utils.isEmpty(marketing_agree_dt)) {
            return "";
        }

        String dateStr = marketing_agree_dt;

        if (Utils.isEmpty(outFormat) == false) {
            dateStr = DateUtil.formattedDateToStr(DateUtil.formattedStrToDateSub(marketing_agree_dt), outFormat);
        }
        return dateStr;
    }

    /**
     * False when no oicall block is present.
     */
    public boolean isOicallEnabled() {
        return (oicall != null ? oicall.enabled : false);
    }

    /**
     * Agreement is judged from a non-empty agree date alone; isMarketingPush reads a separate
     * inherited flag.
     */
    public boolean isMarketingAgree() {
        return (Utils.isEmpty(marketing_agree_dt) == false);
    }

    public boolean isMarketingPush() {
        return marketing_push;
    }

    /**
     * Passes the scheduled withdrawal date, which may be null, straight to DateUtil.isExpire.
     */
    public boolean isExpire() {
        return DateUtil.isExpire(expire_dt);
    }

    public String getNationalSafePhoneNumber() {
        // With no parking_phone, an empty string is formatted instead; safe_phone_e164 itself may
        // also be null and is passed on as is.
        String safePhone = (parking_phone != null ? parking_phone.safe_phone_e164 : "");
        return PhoneNumberUtils.formattedNationalPhoneNumber(safePhone);
    }
}
