/*
 * Holds the data for choosing a department while joining a group by QR code. init copies the group
 * id, name, type, code list, sentence, flags and the serialized RequestJoin and Ui from the
 * intent, and the caller may then setDepartment. registGroupAsQRCode sends the joined codes and
 * department through doAddShop. The result then travels AddShopCallback, syncAccount,
 * AccountSyncCallback, syncGroups and GroupSyncCallback, and each path ends in at most one
 * onRegistDone.
 */
package net.brabevel.oitalk.group.qr.data;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.RequestJoin;
import net.brabevel.oitalk.api.model.Ui;
import net.brabevel.oitalk.database.GroupDB;

public class AddDeptModel {
	public static final int ERR_INVALID_QRCODE = -200000; // QRCode가 유효하지않음.
	public static final int ERR_ALREADY_JOINED_GROUP = -200001; // group에 이미 가입되어있음.
	public static final int ERR_EMPTY_ESSENTIAL_SELECT = -200002; // 필수항목설정이 안되었음.
	public static final int ERR_NOT_EXIST_GROUP = -200003; // group이 존재하지 않음.
	public static final int ERR_EMPTY_ESSENTIAL_INPUT = -200004; // 필수항목입력이 안되었음.

	private Context context;
	private Group group;

	private String groupId;
	private String groupName;
	private String sentence;
	private String type;
	private boolean departmentFlag;
	private boolean essentialFlag;
	private boolean parkingPhoneFlag;
	
	private int progressId;

	private Department department;
	private List<String> codes;
	private Ui ui;
	private RequestJoin requestJoin;

	/**
	 * Package-visible so AddShopCallback and GroupSyncCallback can report through it. It becomes
	 * null after unint.
	 */
	OnAddDeptModelListener listener;
	
	public AddDeptModel(Context context, OnAddDeptModelListener listener) {
		this.context = null;
		this.group = null;
		this.listener = null;

		this.groupId = "";
		this.groupName = "";
		this.sentence = "";
		this.type = "";
		this.departmentFlag = false;
		this.essentialFlag = false;
		this.parkingPhoneFlag = false;
		
		this.progressId = -1;

		this.department = null;
		this.codes = null;
		this.requestJoin = null;
		this.ui = null;

		this.context = context;
		this.listener = listener;
	}
	
	private String getIntentString(Intent intent, String key) {
		String temp = intent.getStringExtra(key);
		if(temp == null) {
			temp = "";
		}
		
		return temp;
	}
	
	private boolean isEmptyText(String text) {
		if(TextUtils.isEmpty(text)) {
			return true;
		} else {
			return false;
		}
	}
	
	public List<String> getCodes() {
		return this.codes;
	}
	
	public Department getDepartment() {
		return this.department;
	}
	
	public Group getGroup() {
		return this.group;
	}
	
	public Group getGroup(String groupId) {
		return GroupDB.getInstance().get(groupId);
	}
	
	public String getGroupId() {
		return this.groupId;
	}
	
	public String getGroupName() {
		return this.groupName;
	}
	
	public int getProgressId() {
		return this.progressId;
	}
	
	public RequestJoin getRequestJoin() {
		return this.requestJoin;
	}
	
	public String getSentence() {
		return this.sentence;
	}
	
	public String getType() {
		return this.type;
	}
	
	public Ui getUi() {
		return this.ui;
	}

	/**
	 * String extras fall back to "". codes stays null when the "codes" extra is absent.
	 * requestJoin and ui are set only when the "data" bundle carries them, and onInitDone fires
	 * after every field is filled.
	 */
	public void init(Intent intent) {
		this.groupId = getIntentString(intent, "group_id");
		this.groupName = getIntentString(intent, "group_name");
		this.type = getIntentString(intent, "type");
		this.codes = intent.getStringArrayListExtra("codes");
		this.sentence = getIntentString(intent, "sentence");
		
		this.departmentFlag = intent.getBooleanExtra("is_department", false);
		this.essentialFlag = intent.getBooleanExtra("is_essential", false);
		this.parkingPhoneFlag = intent.getBooleanExtra("is_parking_phone_enabled", false);
		
		Bundle bundle = intent.getBundleExtra("data");
		if(bundle != null) {
			Serializable requestJoin = bundle.getSerializable("request_join");
			if(requestJoin != null) {
				this.requestJoin = (RequestJoin)requestJoin;
			}

			Serializable ui = bundle.getSerializable("ui");
			if(ui != null) {
				this.ui = (Ui)ui;
			}
		}
		
		// Looks up the group in the local GroupDB cache only, so it is null for a group that is
		// not cached.
		setGroup(getGroup(this.groupId));
		
		if(this.listener != null) {
			this.listener.onInitDone();
		}
	}
	
	public boolean isDepartment() {
		return this.departmentFlag;
	}
	
	public boolean isEssential() {
		return this.essentialFlag;
	}
	
	/**
	 * Exact, case-sensitive match, so "" or "NOR" gives false.
	 */
	public boolean isNorType() {
		return "nor".equals(this.type) ? true : false;
	}
	
	public boolean isParkingPhoneEnabled() {
		return this.parkingPhoneFlag;
	}
	
	/**
	 * Expects init to have filled codes. The codes are joined with no separator, so ["AB", "12"]
	 * becomes "AB12".
	 */
	public void registGroupAsQRCode() {
		StringBuilder builder = new StringBuilder();
		List<String> codes = getCodes();
		
		for(int i = 0; i < codes.size(); i++) {
			builder.append(codes.get(i));
		}
		
		// Unlike in AGGIModel, the list is never null here: it is empty when no department is
		// chosen.
		List<String> departmentIds = new ArrayList<String>();

		if(getDepartment() != null) {
			departmentIds.add(getDepartment()._id);
		}

		ApiClient apiClient = ApiClient.getInstance();
		apiClient.doAddShop(
				builder.toString(),
				departmentIds,
				null,
				new AddShopCallback(this, 
						this.getGroupId(),
						this.getGroupName(),
						this.getType(),
						this.getRequestJoin(),
						this.getUi(),
						this.isParkingPhoneEnabled())
		);
	}

	public void setDepartment(Department department) {
		this.department = department;
	}
	
	public void setGroup(Group group) {
		this.group = group;
	}
	
	public void setProgressId(int progressId) {
		this.progressId = progressId;
	}

	/**
	 * Fetches the account for App.getAccountId() and passes only rc to the callback, dropping arg1
	 * and arg2.
	 */
	public void syncAccount(Callbacks.Callback1 callback) {
		ApiClient apiClient = ApiClient.getInstance();
		final Callbacks.Callback1 accountCallback = callback;
		
		apiClient.getAccount(App.getAccountId(), new Callbacks.Callback3() {
			@Override
			public void onDone(int rc, Object arg1, Object arg2) {
				if(accountCallback != null) {
					accountCallback.onDone(rc);
				}
			}
		});
	}

	/**
	 * Both filters are passed as "". The callback gets rc and arg1.
	 */
	public void syncGroups(Callbacks.Callback2 callback) {
		final Callbacks.Callback2 groupsCallback = callback;

		ApiClient apiClient = ApiClient.getInstance();
		apiClient.syncGroups("", "", new Callbacks.Callback3() {
			@Override
			public void onDone(int rc, Object arg1, Object arg2) {
				if(groupsCallback != null) {
					groupsCallback.onDone(rc, arg1);
				}
			}
		});
	}

	/**
	 * Clears only group and listener, so a registration still in flight finishes without
	 * reporting. The context is kept.
	 */
	public void unint() {
		this.group = null;
		this.listener = null;
	}
	
	public interface OnAddDeptModelListener {
		public abstract void onInitDone();
		public abstract void onRegistDone(boolean result, String groupId, String groupName, String type, RequestJoin requestJoin, Ui ui, boolean isParkingPhoneEnabled, int errorCode);
	}
}
