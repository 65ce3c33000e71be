/*
 * Holds the state of a screen where the user fills in a department and an extra text field (etc0)
 * and gives agreement before joining the group described by a ShopCode, then sends that data
 * through ApiClient. init or restoreInstanceState load fields from an Intent or Bundle, look up a
 * matching invitation in GroupDB, copy the account's photo and name into the group user, and tell
 * the listener. When invitation data is present, department ids, etc0 and inviter come from it
 * rather than from fields the user edited. getError validates the input before addShop or
 * updateGroupUser; each of those chains an API call, then a groups refresh, then a listener
 * callback.
 */
package net.brabevel.oitalk.settings.dept.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.ImageDownloadWorker;
import net.brabevel.oitalk.api.model.Account;
import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupInvitationLog;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model.InviteInfo;
import net.brabevel.oitalk.api.model.Photo;
import net.brabevel.oitalk.api.model.ShopCode;
import net.brabevel.oitalk.database.DepartmentDB;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.settings.dept.presenter.DepartmentOrEtcSelectionContract;

/**
 * Every outcome goes to the contract listener through getListener(), and each call site checks it
 * for null first, so the model can run with no listener attached.
 */
public class DepartmentOrEtcSelectionModel extends BaseModel<DepartmentOrEtcSelectionContract.OnDepartmentOrEtcSelectionListener> {
	/**
	 * Set by setChangedAccountProfile and cleared by setPhoto when both photo URLs are empty.
	 */
	private boolean changedAccountProfile = false;
	/**
	 * Used only for groups where isNorGroup holds; other groups keep department ids in the group
	 * user's departments list instead.
	 */
	private Department dept;
	private ShopCode shopCode;
	/**
	 * getCode joins these only when code is empty; init may replace code with an invitation's
	 * group_code.
	 */
	private List<String> codes;
	private String code;
	private boolean checked;
	private String groupId;
	private String deptId;
	/**
	 * Text the user typed; getEtc0 returns the invitation's value in its place whenever one
	 * exists.
	 */
	private String etc0;
	/**
	 * A non-empty value is what makes isInvitation true.
	 */
	private String inviter;
	private GroupInvitationLog groupInvitationLog = null;
	private boolean invitationCard = false;
	private boolean join;

	public DepartmentOrEtcSelectionModel(Context context) {
		super(context);
	}

	/**
	 * groupId is read before the request and passed into the callback, so the result is reported
	 * for the group as it was when sent. The group user must already exist, because its photo is
	 * read here.
	 */
	public void addShop() {
		final String groupId = getGroupId();
		final Account groupUser = getGroupUser();
		final String inviter = getInviter();
		ApiClient.getInstance().addShop(getCode(), getDeptIds(), getEtc0(), getName(), groupUser.photo, inviter, isPhotoUpdateNeeded(), isPhotoChanged(), (code, result) -> onAddShopResult(groupId, code, result));
	}

	/**
	 * Groups that GroupDB reports as nor or apt also become the selected group in preferences; an
	 * empty id is reported when the server sent no GroupUser.
	 */
	private void notifyShopAdded(final String groupId, GroupUser g1) {
		if (GroupDB.getInstance().isNorOrApt(groupId))
			PreferenceUtil.getInstance().setSelectedGroupId(groupId);
		if (getListener() != null)
			getListener().onAddShopDone(groupId, g1 != null ? g1._id : "");
	}

	/**
	 * With no invitation log there is nothing to delete on the server, so the listener is told at
	 * once and no request is made.
	 */
	public void deleteAptInvitation() {
		if (groupInvitationLog == null) {
			if (getListener() != null)
				getListener().onDeleteAptInvitation();
			return ;
		}
		ApiClient.getInstance().deleteAptInvite(groupInvitationLog.group_id, groupInvitationLog._id, true,(code, result) -> onDeleteInvitationResult(code, result));
	}

	/**
	 * An explicit code wins; otherwise the parts are joined with no separator, e.g. codes ["AB",
	 * "12"] give "AB12".
	 */
	public String getCode() {
		if (!isEmpty(code))
			return code;
		List<String> l = getCodes();

		StringBuilder b = new StringBuilder();
		for (String s : l)
			b.append(s);

		return b.toString();
	}

	/**
	 * The empty list returned for null is not stored, so adding to it does not change the model.
	 */
	public List<String> getCodes() {
		return codes == null ? new ArrayList<>() : codes;
	}

	public ShopCode getData() {
		return shopCode;
	}

	public Department getDepartment(final String groupId, final String id) {
		return isEmpty(id) ? null : DepartmentDB.getInstance().getDepartment(groupId, id);
	}

	/**
	 * The invitation log takes precedence over the ShopCode's invite_info; "" when neither
	 * supplies an id.
	 */
	public String getDepartmentIdFromInvitaion() {
		if (groupInvitationLog != null)
			return groupInvitationLog.deparment_id;
		if (shopCode != null && shopCode.invite_info != null)
			return shopCode.invite_info.department_id;
		return "";
	}

	/**
	 * Checks three sources in order: the single dept for nor groups, the group user's own
	 * department list (names passed through Utils.asDong and joined with commas), then the
	 * department named by the invitation, looked up in DepartmentDB.
	 */
	public String getDepartmentName() {
		if (isNorGroup()) {
			return dept != null ? dept.getName() : "";
		}
		GroupUser g = getGroupUser();
		if (g != null && g.departments != null && !g.departments.isEmpty()) {
			List<Department> l = DepartmentDB.getInstance().getDepartments(getGroupId(), g.departments);

			List<String> dept_names = new ArrayList<>();
			for (Department dept : l)
				dept_names.add(Utils.asDong(dept.getName()));

			return TextUtils.join(",", dept_names);
		}

		if (!isInvitation())
			return "";

		String id;
		if (groupInvitationLog != null)
			id = groupInvitationLog.deparment_id;
		else if (shopCode != null && shopCode.invite_info != null)
			id = shopCode.invite_info.department_id;
		else
			id = "";

		Department department = getDepartment(getGroupId(), id);

		return department != null ? Utils.asDong(department.getName()) : "";
	}

	/**
	 * Unlike getDepartmentName, this uses the groupId field, skips null or unnamed entries and
	 * does not apply Utils.asDong; names A, "", B give "A,B".
	 */
	public String getDepartmentNames() {
		List<Department> l = getGroupUser() == null || getGroupUser().departments == null || getGroupUser().departments.isEmpty() ? null
				: DepartmentDB.getInstance().getDepartments(groupId, getGroupUser().departments);
		StringBuilder b = new StringBuilder();
		final int size = l != null ? l.size() : 0;
		for (int i = 0;i < size;i ++) {
			Department d = l.get(i);
			if (d == null || isEmpty(d.name))
				continue;
			if (b.length() > 0)
				b.append(",");
			b.append(d.name);
		}
		return b.toString();
	}

	public Department getDept() {
		return dept;
	}

	/**
	 * deptId comes from the intent or from setDepartmentSelectionResult.
	 */
	public String getDeptId() {
		return isNorGroup() ? (dept != null ? dept._id : "") : deptId;
	}

	/**
	 * For an invitation that names a department, only that id is sent, even if the group user has
	 * a list; an empty invitation id falls through to a copy of the group user's departments.
	 */
	public List<String> getDeptIds() {
		List<String> list = new ArrayList<>();

		if (isNorGroup()) {
			if (!isEmpty(getDeptId()))
				list.add(getDeptId());
			return list;
		}

		if (isInvitation()) {
			String id = getDepartmentIdFromInvitaion();

			if (!isEmpty(id)) {
				list.add(id);
				return list;
			}
		}

		GroupUser g = getGroupUser();
		if (g != null && g.departments != null && !g.departments.isEmpty()) {
			list.addAll(g.departments);
		}
		return list;
	}

	/**
	 * Returns 0 when valid, else the first failing code: missing required department (-100071 for
	 * nor groups, -100020 otherwise), missing required etc0 (-100024), then unchecked agreement
	 * (-100076). E.g. a nor group that requires a department and has none returns -100071 even if
	 * unchecked.
	 */
	public int getError() {
		int result = 0;
		if (isDepartment() || isEtc0()) {
			if (isDepartment() && isEssentialDepartment() && isEmptyDept())
				return isNorGroup() ? -100071 : -100020;

			if (isEtc0() && isEssentialEtc0() && isEmptyEtc0())
				return -100024;

			if (!isChecked())
				return -100076;
		}
		else {
			if (!isChecked())
				return -100076;
		}
		return result;
	}

	/**
	 * Inside an invitation, the log wins over invite_info; with neither, the trimmed local text is
	 * used.
	 */
	public String getEtc0() {
		if (isInvitation()) {
			if (groupInvitationLog != null)
				return groupInvitationLog.getEtc0();
			if (shopCode != null && shopCode.invite_info != null)
				return shopCode.invite_info.getEtc0();
		}
		return etc0.trim();
	}

	public String getEtc0Label() {
		return shopCode != null ? shopCode.getEtc0Label() : "";
	}

	/**
	 * Comes from the ShopCode, not from the groupId field, which init may fill from the intent.
	 */
	public String getGroupId() {
		return shopCode != null ? shopCode.getId() : "";
	}

	public String getGroupId(Intent data) {
		return getIntentStr(data, "group_id");
	}

	public GroupInvitationLog getGroupInvitationLog() {
		return groupInvitationLog;
	}

	public String getGroupName() {
		return shopCode != null ? shopCode.getName() : "";
	}

	public GroupUser getGroupUser() {
		return shopCode != null ? shopCode.group_user : null;
	}

	public String getGroupUserId() {
		return getGroupUser() != null ? getGroupUser()._id : "";
	}

	/**
	 * This and the other photo getters need a non-null group user; they give 0 or "" when it has
	 * no photo.
	 */
	public int getHeight() {
		return getGroupUser().photo != null ? getGroupUser().photo.getHeight() : 0;
	}

	/**
	 * The log's account_id replaces the intent's inviter only while both the invitation and its
	 * log exist.
	 */
	public String getInviter() {
		if (isInvitation() && groupInvitationLog != null)
			return groupInvitationLog.account_id;
		return inviter;
	}

	public String getLabel() {
		return shopCode != null ? shopCode.getDeptLabel() : "";
	}

	public String getName() {
		return getGroupUser() != null ? getGroupUser().getName() : "";
	}

	public String getSentence() {
		return shopCode != null ? shopCode.getSentence() : "";
	}

	public ShopCode getShopCode() {
		return shopCode;
	}

	public int getThumbHeight() {
		return getGroupUser().photo != null ? getGroupUser().photo.getThumbHeight() : 0;
	}

	public String getThumbUrl() {
		return getGroupUser().photo != null ? getGroupUser().photo.getThumbUrl() : "";
	}

	public int getThumbWidth() {
		return getGroupUser().photo != null ? getGroupUser().photo.getThumbWidth() : 0;
	}

	public String getUrl() {
		return getGroupUser().photo != null ? getGroupUser().photo.getUrl() : "";
	}

	public int getWidth() {
		return getGroupUser().photo != null ? getGroupUser().photo.getWidth() : 0;
	}

	/**
	 * shopCode is read first because the invitation lookup and fillGroupUserFromAccount both
	 * depend on it.
	 */
	@Override
	public void init(Intent data) {
		super.init(data);

		Serializable s = data.getSerializableExtra("data");
		if (s instanceof ShopCode)
			shopCode = (ShopCode)s;

		// Empties the old list in place before the field is pointed at the intent's list.
		clearCodes();
		codes = getStringArrayListExtra(data, "codes");
		code = getIntentStr(data, "code");
		inviter = getIntentStr(data, "inviter");
		groupId = getIntentStr(data, "group_id");
		deptId = getIntentStr(data, "dept_id");
		etc0 = getIntentStr(data, "etc0");
		// Agreement starts as checked unless the intent says otherwise.
		checked = getIntentBoolean(data, "checked", true);
		join = getIntentBoolean(data, "is_join", false);
		invitationCard = getIntentBoolean(data, "is_invitation_card");
		Debug.trace("**** inviter = " + inviter);

		if (shopCode != null) {
			String invitation_id = getIntentStr(data, "invitation_id");

			// A specific invitation_id selects that log; without one, GroupDB is asked by group id
			// alone.
			groupInvitationLog = isEmpty(invitation_id) ? GroupDB.getInstance().getGroupInvitationLog(shopCode._id)
					: GroupDB.getInstance().getGroupInvitationLog(shopCode._id, invitation_id);
			// An invitation's group_code overrides the code passed in the intent.
			if (groupInvitationLog != null && !isEmpty(groupInvitationLog.group_code))
				code = groupInvitationLog.group_code;
		}

		// Without an explicit group_id extra, the ShopCode's id is used.
		if (isEmpty(groupId) && shopCode != null)
			groupId = shopCode._id;

		if (!isEmpty(groupId))
			fillGroupUserFromAccount();

		if (getListener() != null) {
			// onInitDone fires before the department resync is even queued.
			getListener().onInitDone();
		}
		refreshDepartmentsInBackground(groupId);
	}

	public boolean isApartment() {
		return shopCode != null && shopCode.isApartment();
	}

	public boolean isChangedAccountProfile() {
		return changedAccountProfile;
	}

	public boolean isChecked() {
		return checked;
	}

	public boolean isDepartment() {
		return shopCode != null && shopCode.isDepartment();
	}

	/**
	 * Editable when there is no inviter, or when neither the log nor invite_info fixes a
	 * department id; e.g. an inviter with a log whose deparment_id is "d1" returns false.
	 */
	public boolean isDeptEditAble() {
		if (isEmpty(inviter))
			return true;

		if (groupInvitationLog == null || isEmpty(groupInvitationLog.deparment_id)) {
			if (shopCode == null)
				return true;

			if (shopCode.invite_info == null || isEmpty(shopCode.invite_info.department_id))
				return true;
		}
		return false;
	}

	/**
	 * For invitations only a department id that cannot be found counts as empty, so an invitation
	 * with no department id returns false here and passes getError's department check.
	 */
	public boolean isEmptyDept() {
		if (isNorGroup())
			return isEmpty(getDeptId());
		if (isInvitation())
			return isNotFoundDepartment();

		GroupUser g = getGroupUser();
		return g == null || g.departments == null || g.departments.isEmpty();
	}

	public boolean isEmptyEtc0() {
		return isEmpty(getEtc0());
	}

	public boolean isEmptyShopCode() {
		return shopCode == null || isEmpty(shopCode.name) || isEmpty(shopCode.getId());
	}

	public boolean isEssentialDepartment() {
		return shopCode != null && shopCode.isEssentialDepartment();
	}

	public boolean isEssentialEtc0() {
		return shopCode != null && shopCode.isEssentialEtc0();
	}

	public boolean isEtc0() {
		return shopCode != null && shopCode.isEtc0();
	}

	/**
	 * Same rule as isDeptEditAble, applied to the invitation's etc0 value.
	 */
	public boolean isEtc0EditAble() {
		if (isEmpty(inviter))
			return true;

		if (groupInvitationLog == null || isEmpty(groupInvitationLog.getEtc0())) {
			if (shopCode == null)
				return true;

			if (shopCode.invite_info == null || isEmpty(shopCode.invite_info.getEtc0()))
				return true;
		}
		return false;
	}

	public boolean isInvitation() {
		return !isEmpty(inviter);
	}

	public boolean isInvitationCard() {
		return invitationCard;
	}

	public boolean isJoin() {
		return join;
	}

	/**
	 * Needs a ShopCode with a non-empty name and id before the type is checked.
	 */
	public boolean isNorGroup() {
		return !isEmptyShopCode() && Group.isNorType(shopCode.getType());
	}

	/**
	 * True only for an invitation whose department id is set but has no row in DepartmentDB for
	 * this group.
	 */
	public boolean isNotFoundDepartment() {
		if (isNorGroup())
			return false;

		String id = isInvitation() ? getDepartmentIdFromInvitaion() : "";
		return !isEmpty(id) && getDepartment(getGroupId(), id) == null;
	}

	public boolean isParkingPhoneEnabled() {
		return shopCode != null && shopCode.isParkingPhoneEnabled();
	}

	/**
	 * Compares the group user's full photo URL with the account's URL; the group user must have
	 * been filled already.
	 */
	public boolean isPhotoSelectedDefaultType() {
		return isRegistedAccountPhoto() && getUrl().equals(MyAccount.getInstance().getUrl());
	}

	public boolean isRegistedAccountPhoto() {
		return !isEmpty(MyAccount.getInstance().getUrl());
	}

	public void reject() {
		deleteAptInvitation();
	}

	/**
	 * Rebuilds the same state as init, but missing keys default to "" and no department resync is
	 * started.
	 */
	@Override
	public void restoreInstanceState(Bundle data) {
		super.restoreInstanceState(data);

		Serializable s = data.getSerializable("data");
		if (s instanceof ShopCode)
			shopCode = (ShopCode)s;
		// The existing list is reused and refilled instead of being replaced.
		if (codes == null)
			codes = new ArrayList<>();
		clearCodes();
		ArrayList<String> l = data.getStringArrayList("codes");
		if (l != null && !l.isEmpty())
			codes.addAll(l);
		code = data.getString("code", "");
		groupId = data.getString("group_id", "");
		deptId = data.getString("dept_id", "");
		etc0 = data.getString("etc0", "");
		inviter = data.getString("inviter", "");
		checked = data.getBoolean("checked", true);
		join = data.getBoolean("is_join", false);
		invitationCard = data.getBoolean("is_invitation_card", false);

		if (shopCode != null) {
			String invitation_id = data.getString("invitation_id", "");
			groupInvitationLog = isEmpty(invitation_id) ? GroupDB.getInstance().getGroupInvitationLog(shopCode._id)
					: GroupDB.getInstance().getGroupInvitationLog(shopCode._id, invitation_id);
			if (groupInvitationLog != null && !isEmpty(groupInvitationLog.group_code))
				code = groupInvitationLog.group_code;
		}

		if (!isEmpty(groupId))
			fillGroupUserFromAccount();

		if (getListener() != null)
			getListener().onInitDone();
	}

	/**
	 * Only the invitation's id is stored, so restoreInstanceState reloads the log itself from
	 * GroupDB. codes must be an ArrayList for this cast to succeed.
	 */
	@Override
	public void saveInstanceState(Bundle data) {
		super.saveInstanceState(data);

		if (shopCode != null)
			data.putSerializable("data", shopCode);
		if (codes != null)
			data.putStringArrayList("codes", (ArrayList<String>)codes);
		if (code != null)
			data.putString("code", code);
		if (inviter != null)
			data.putString("inviter", inviter);
		if (deptId != null)
			data.putString("dept_id", deptId);
		if (groupId != null)
			data.putString("group_id", groupId);
		if (etc0 != null)
			data.putString("etc0", etc0);
		data.putBoolean("checked", checked);
		data.putBoolean("is_join", join);
		data.putBoolean("is_invitation_card", invitationCard);

		if (groupInvitationLog != null)
			data.putString("invitation_id", groupInvitationLog._id);
	}

	/**
	 * true copies the account's URLs into the group user's photo, creating one if needed, and
	 * needs a group user; false only clears the flag.
	 */
	public void setChangedAccountProfile(boolean b) {
		changedAccountProfile = b;
		if (changedAccountProfile) {
			if (getGroupUser().photo == null)
				getGroupUser().photo = new Photo();

			getGroupUser().photo.url = MyAccount.getInstance().getUrl();
			getGroupUser().photo.thumb_url = MyAccount.getInstance().getThumbUrl();
		}
	}

	public void setChecked(boolean b) {
		checked = b;
	}

	/**
	 * For nor groups the picked Department arrives under "data"; otherwise "dept_ids" replaces the
	 * group user's list in place, and a missing list leaves it empty.
	 */
	public void setDepartmentSelectionResult(Intent data) {
		if (data == null)
			return;
		if (isNorGroup()) {
			Serializable s = data.getSerializableExtra("data");
			if (s instanceof Department) {
				setDept(Department.class.cast(s));
			}
		} else {
			List<String> ids = data.getStringArrayListExtra("dept_ids");
			GroupUser g = getGroupUser();
			if (g == null)
				return;

			if (g.departments == null)
				g.departments = new ArrayList<>();
			g.departments.clear();

			if (ids != null && !ids.isEmpty())
				g.departments.addAll(ids);
			deptId = getIntentStr(data, "dept_id");
		}
	}

	public void setDept(Department dept) {
		this.dept = dept;
	}

	public void setEtc0(String s) {
		etc0 = s;
	}

	public void setName(String s) {
		if (getGroupUser() == null)
			return;
		getGroupUser().name = s;
	}

	/**
	 * The photo is always replaced by a new object; clearing both URLs also resets
	 * changedAccountProfile.
	 */
	public void setPhoto(final String url, final String thumb_url) {
		if (getGroupUser() == null)
			return;
		if (getGroupUser().photo != null)
			getGroupUser().photo = null;

		getGroupUser().photo = new Photo();
		getGroupUser().photo.url = url;
		getGroupUser().photo.thumb_url = thumb_url;

		if (isEmpty(url) && isEmpty(thumb_url))
			changedAccountProfile = false;
	}

	/**
	 * The API result code is passed to the callback; the result object is dropped.
	 */
	public void syncAccount(Callbacks.Callback1 callback) {
		ApiClient.getInstance().getAccount(MyAccount.getInstance().getId(), (code, result) -> notifyDoneWithCode(callback, code, result));
	}

	@Override
	public void uninit() {
		super.uninit();
	}

	/**
	 * Sends the group user's current fields; on success the account is re-read and groups
	 * refreshed before onAgreeDone fires.
	 */
	public void updateGroupUser() {
		GroupUser g = getGroupUser();
		ApiClient.getInstance().putGroupUserAgree(g._id, g.getEmail(), g.getName(), g.mobi_phone, null, null, -1, g.photo, isPhotoUpdateNeeded() , isPhotoChanged(), g.departments, g.getAddress(), g.reg_no, g.level, g.etc0, g.etc1, g.etc2, (code, result) -> handleAccountSyncResult(code, result));
	}

	private void handleAccountSyncResult(int code, Object result) {
		// Only -1 is treated as failure here; the code from syncAccount is then ignored by
		// refreshGroupsAndAgree.
		if (code == -1) {
			if (getListener() != null)
				getListener().onError(-100030);
			return;
		}
		syncAccount(r -> refreshGroupsAndAgree(r));
	}

	/**
	 * Needs a non-null shopCode. The account photo is cloned only when the account has a
	 * thumbnail, and the account name is copied only when the group user has none, so a name
	 * already set is kept.
	 */
	private void fillGroupUserFromAccount() {
		if (shopCode.group_user == null)
			shopCode.group_user = new GroupUser();
		Account user = shopCode.group_user;

		if (!isEmpty(MyAccount.getInstance().getThumbUrl())) {
			try {
				user.photo = MyAccount.getInstance().getPhoto() != null ? MyAccount.getInstance().getPhoto().clone() : null;
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}
		if (isEmpty(user.getName()))
			user.name = MyAccount.getInstance().getName();
	}

	/**
	 * Skipped while a sync is running or when there is no group id.
	 */
	private void refreshDepartmentsInBackground(final String groupId) {
		if (isSyncing() || isEmpty(groupId))
			return;
		executeBackgroundThread(() -> syncDepartments(groupId));
	}

	/**
	 * The callback runs on success and failure alike, since the code is ignored.
	 */
	private void getGroups(Callbacks.Callback0 callback) {
		ApiClient.getInstance().getGroups("", "", (code, result) -> notifyDone(callback, code, result));
	}

	private void clearCodes() {
		if (codes != null)
			codes.clear();
	}

	/**
	 * True when the account has a thumbnail but the group user's photo has none.
	 */
	private boolean isPhotoUpdateNeeded() {
		return ! isEmpty(MyAccount.getInstance().getThumbUrl()) && (getGroupUser().photo == null || isEmpty(getGroupUser().photo.getThumbUrl()));
	}

	private void downloadPhoto(final String thumb_url, int width, int height, Callbacks.Callback2 callback) {
		ImageDownloadWorker.getInstance().gets(new ImageDownloadWorker.Item(thumb_url, width, height, (code, error, url) -> notifyPhotoDownloaded(callback, code, error, url)));
	}

	/**
	 * A null account photo counts as changed only when the group user has a photo; two nulls give
	 * false.
	 */
	private boolean isPhotoChanged() {
		Photo photo = MyAccount.getInstance().get().photo;
		return (photo == null && getGroupUser().photo != null) || (photo != null && !photo.equals(getGroupUser().photo));
	}

	private boolean isAccountPhoto(final String thumb_url, final String url) {
		return MyAccount.getInstance().getThumbUrl().equals(thumb_url) && MyAccount.getInstance().getUrl().equals(url);
	}

	private static void notifyPhotoDownloaded(Callbacks.Callback2 callback, boolean successful, int error, String url) {
		if (successful) {
			if (callback != null)
				callback.onDone(0, url);
		}
		else {
			if (callback != null)
				callback.onDone(-1, error);
		}
	}

	private static void notifyDone(Callbacks.Callback0 callback, int code, Object result) {
		if (callback != null)
			callback.onDone();
	}

	private static void notifyDoneWithCode(Callbacks.Callback1 callback, int code, Object result) {
		if (callback != null)
			callback.onDone(code);
	}

	/**
	 * On failure the result is read as an Integer error code, or -1 when absent; on success it is
	 * a GroupUser, and groups are refreshed before notifyShopAdded runs.
	 */
	private void onAddShopResult(final String group_id, int code, Object result) {
		if (code != 0) {
			if (getListener() != null)
				getListener().onError(result != null ? ((Integer)result).intValue() : -1);
			return;
		}

		GroupUser g = result != null ? (GroupUser)result : null;
		getGroups(() -> notifyShopAdded(group_id, g));
	}

	/**
	 * With no listener, the outcome is dropped in both cases.
	 */
	private void onDeleteInvitationResult(int code, Object result) {
		if (getListener() == null)
			return ;
		if (code != 0) {
			getListener().onError(-100037);
			return;
		}
		getListener().onDeleteAptInvitation();
	}

	private void onDepartmentSyncResult(int code, Object result) {
		// Syncing ends whatever the result code, so a failed fetch still lets a later resync
		// start.
		endSyncing();
		if (getListener() != null)
			getListener().onSyncDone();
	}

	private void syncDepartments(final String group_id) {
		beginSyncing();
		// Stored departments and their sync date are removed before the request, so department
		// lookups made while it runs find none for this group.
		DepartmentDB.getInstance().deleteDepartment(group_id);
		DepartmentDB.getInstance().deleteDepartmentSyncDate(group_id);

		ApiClient.getInstance().getDepartments(group_id, "", (code, result) -> onDepartmentSyncResult(code, result));
	}

	private void notifyAgreeDone() {
		if (getListener() != null)
			getListener().onAgreeDone();
	}

	/**
	 * The account sync code is not checked; groups are refreshed either way.
	 */
	private void refreshGroupsAndAgree(int code) {
		getGroups(() -> notifyAgreeDone());
	}
}
