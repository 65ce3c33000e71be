/*
 * Backs a screen that edits the current user's profile in one group, mainly the department chosen
 * for it. init reads the group id from the intent, loads the cached Group from GroupDB and takes
 * its group_user, then calls onInitDone before asking the server for a fresh copy through
 * syncGroup, which later calls onSyncGroup. The caller may setDepartment and then call
 * updateGroupUser, which sends the profile to the server and answers through onUpdateDone. uninit
 * drops the context, the listener and all cached objects.
 */
package net.brabevel.oitalk.group.qr.data;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.CountryCodeUtil;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Account;
import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.api.model.EssentialInfo;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model.MemberInfo;
import net.brabevel.oitalk.api.model.RequestJoin;
import net.brabevel.oitalk.database.GroupDB;

public class AGGIModel {
	public static final int ERR_EMPTY_ESSENTIAL_SELECT = -200000; // 필수항목설정이 안되었음.
	
	private Context context;
	
	private OnAGGIModelListener listener;
	
	private Group group;
	private GroupUser groupUser;
	private Department department;
	
	/**
	 * Caller-owned value kept only through setProgressId and getProgressId; -1 means none has been
	 * set yet.
	 */
	private int progressId;

	/**
	 * Context and listener are stored as given. The listener may be null, because every callback
	 * below checks it before use.
	 */
	public AGGIModel(Context context, OnAGGIModelListener listener) {
		this.context = null;
		this.group = null;
		this.groupUser = null;
		this.department = null;
		
		this.progressId = -1;

		this.context = context;
		this.listener = listener;
	}
	
	/**
	 * A missing extra becomes "", so callers never receive null.
	 */
	private String getIntentString(Intent intent, String key) {
		String temp = intent.getStringExtra(key);
		if(temp == null) {
			temp = "";
		}
		
		return temp;
	}
	
	/**
	 * Uses the account's number, or the device's number when the account has none. It parses with
	 * the device region code and formats it in NATIONAL style. When parsing throws, it returns the
	 * raw string, and when there is no number at all it returns "".
	 */
	private String getFormattedPhoneNumber() {
		Account account = App.getAccount();
		
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
		String phone = "";
		
		if(TextUtils.isEmpty(account.getPhoneNumber())) {
			phone = DeviceUtil.getPhoneNumber(context);
		} else {
			phone = account.getPhoneNumber();
		}

		if(phone != null && !isEmptyText(phone)) {
			Phonenumber.PhoneNumber phoneNumberProto = null;
			try {
				phoneNumberProto = phoneUtil.parse(phone, CountryCodeUtil.getRegionCode(context));
			} catch (NumberParseException e) {
				e.printStackTrace();
				return phone;
			}

			return phoneUtil.format(phoneNumberProto, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
		} else {
			return "";
		}
	}
	
	private boolean isEmptyText(String text) {
		if(TextUtils.isEmpty(text)) {
			return true;
		} else {
			return false;
		}
	}
	
	private void setGroupUser(GroupUser groupUser) {
		this.groupUser = groupUser;
	}

	public Department getDepartment() {
		return this.department;
	}
	
	public Group getGroup() {
		return this.group;
	}
	
	/**
	 * Reads only the local GroupDB cache, with no network call, so the result is null when the
	 * group is not cached.
	 */
	public Group getGroup(String groupId) {
		return GroupDB.getInstance().get(groupId);
	}
	
	public String getGroupId() {
		return (this.group != null) ? this.group._id : "";
	}
	
	public String getGroupName() {
		return (this.group != null) ? this.group.getName() : "";
	}

	public GroupUser getGroupUser() {
		return this.groupUser;
	}
	
	/**
	 * Reads group.group_user rather than the groupUser field, so it follows the latest setGroup,
	 * including the one made after a successful sync.
	 */
	public String getGroupUserId() {
		String groupUserId = "";
		if(this.group != null && this.group.group_user != null) {
			groupUserId = this.group.group_user._id;
		}
		
		return groupUserId;
	}
	
	public int getProgressId() {
		return this.progressId;
	}
	
	public String getSentence() {
		return (this.group != null && this.group.request_join != null) ? this.group.request_join.sentence : "";
	}
	
	/**
	 * onInitDone fires before the server sync, so the listener first sees cached data, and group
	 * may still be null there. onSyncGroup arrives later from syncGroup.
	 */
	public void init(Intent intent) {
		String groupId = getIntentString(intent, "group_id");
		getIntentString(intent, "group_user_id");
		
		setGroup(getGroup(groupId));
		// groupUser is taken once from the cached group. A later syncGroup replaces group but
		// leaves this field alone, and updateGroupUser uses this field.
		setGroupUser((this.group != null) ? this.group.group_user : null);
		
		if(listener != null) {
			listener.onInitDone();
		}

		syncGroup(groupId);
	}
	
	/**
	 * False whenever group, request_join or member_info is missing.
	 */
	public boolean isDepartmentActived() {
		if(this.group != null && this.group.request_join != null && this.group.request_join.member_info != null) {
			return this.group.request_join.member_info.department;
		} else {
			return false;
		}
	}
	
	/**
	 * Reads essential_info.department, so "essential" here means that picking a department is
	 * required before joining.
	 */
	public boolean isEssential() {
		if(this.group != null && this.group.request_join != null && this.group.request_join.essential_info != null) {
			return this.group.request_join.essential_info.department;
		} else {
			return false;
		}
	}

	public void setDepartment(Department department) {
		this.department = department;
	}
	
	public void setGroup(Group group) {
		if(this.group != null) {
			this.group = null;
		}
		
		this.group = group;
	}

	public void setProgressId(int progressId) {
		this.progressId = progressId;
	}

	/**
	 * On rc 0 it reloads the group from GroupDB by id instead of reading arg1 or arg2. On failure
	 * the current group is kept. Either way the listener gets the boolean result.
	 */
	public void syncGroup(String groupId) {
		ApiClient apiClient = ApiClient.getInstance();
		
		apiClient.syncGetGroup(groupId, false, new Callbacks.Callback3() {
			@Override
			public void onDone(int rc, Object arg1, Object arg2) {
				boolean result = (rc == 0) ? true : false;
				
				if(result) {
					setGroup(getGroup(groupId));
				}
				
				if(listener != null) {
					listener.onSyncGroup(result);
				}
			}
		});
	}
	
	/**
	 * Once this runs, any pending syncGroup or updateGroupUser callback finds a null listener and
	 * reports nothing.
	 */
	public void uninit() {
		this.context = null;
		this.listener = null;
		
		this.group = null;
		this.groupUser = null;
		this.department = null;
	}
	
	/**
	 * With no groupUser, it reports onUpdateDone(false, 0) at once and sends no request.
	 */
	public void updateGroupUser() {
		GroupUser groupUser = getGroupUser();
		if(groupUser == null) {
			if(listener != null) {
				listener.onUpdateDone(false, 0);
			}
			
			return;
		}

		// department_ids stays null when no department is chosen. Otherwise it is a list with
		// exactly one id.
		List<String> department_ids = null;
		if(this.department != null) {
			department_ids = new ArrayList<String>();
			department_ids.add(this.department._id);
		}
		String mobile = groupUser.getNationalPhoneNumber(context);

		ApiClient apiClient = ApiClient.getInstance();
		// Only the id, email, department list, name, introduce text and mobile come from the
		// model. Every other argument is a fixed constant.
		apiClient.updateGroupUser(
				groupUser._id,
				groupUser.getEmail(),
				"",
				department_ids,
				groupUser.getName(),
				groupUser.getIntroduce(),
				mobile,
				0, false, "", "", "", false, null, -1, null, null, null, null, null, null,
				new Callbacks.Callback3() {
					
					@Override
					public void onDone(int rc, Object arg1, Object arg2) {
						boolean result = (rc == 0) ? true : false;
						
						int errorCode = 0;
						// An error code is read only on failure and only when arg1 is set. For
						// example, rc -1 with arg1 5 gives onUpdateDone(false, 5), while rc -1
						// with null arg1 gives onUpdateDone(false, 0). arg1 must hold an Integer
						// for the cast.
						if(!result && arg1 != null) {
							errorCode = (int) arg1;
						}

						if(listener != null) {
							listener.onUpdateDone(result, errorCode);
						}
					}
				});
	}
	
	public interface OnAGGIModelListener {
		public abstract void onInitDone();
		public abstract void onSyncGroup(boolean result);
		public abstract void onUpdateDone(boolean result, int errorCode);
	}
}
