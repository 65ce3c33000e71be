/*
 * Holds the state of joining a group by code: the code typed into boxes or read from QR text, the
 * ShopCode the server returns for it, the department and ETC0 selections, and the listener told of
 * each result. init or setQRContents fills codeNums, and getGroupInfoByCode calls shopCodeCheck
 * and stores the result through setGroupCodeInfo. For joinable "shop" codes it loads departments
 * before calling onGroupInfoDone. registGroupAsQRCode calls doAddShop and hands off to
 * RegistCallback, which chains account and group syncs before onRegistDone. putGroupAgree runs a
 * separate chain of photo downloads and a group user update. uninit drops the context and
 * listener, so later callbacks stop early or stay silent.
 */
package net.brabevel.oitalk.group.qr.data;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.FileUtil;
import net.brabevel.common.util.SysUtil;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Account;
import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model.ShopCode;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.dialog.ListDlg;
import net.brabevel.oitalk.organization.Groups;
import net.brabevel.oitalk.organization.service.data.PCSItem;
import net.brabevel.oitalk.organization.service.data._ID;

public class ICNModel {
	public interface OnICNListener {
		void onInitDone();
		void onGroupInfoDone(boolean pSuccess, int pErrCode);
		void onRegistDone(boolean pSuccess, String pGroupId, String pUserId, boolean pIsNorGroup, String pGroupName, int pErrCode);
	}

	public static final int ERR_INVALID_QRCODE = -200000;
	public static final int ERR_ALREADY_JOINED_GROUP = -200001;
	public static final int ERR_NOT_AGREE_CHECKED = -200002;
	public static final int ERR_QRCODE_CONFIRM_REQUIRED = -200003;
	public static final int ERR_EMPTY_ESSENTIAL_SELECT = -200004;
	public static final int ERR_NOT_EXIST_GROUP = -200005;
	public static final int ERR_NOT_NOR_GROUP = -200006;
	public static final int ERR_EMPTY_QRCODE = -200007;
	public static final int ERR_EMPTY_ESSENTIAL_INPUT = -200008;
	
	/**
	 * Set to null by uninit; the shopCodeCheck callback tests it to drop results that arrive after
	 * uninit.
	 */
	Context appContext = null;

	/**
	 * Package-private so RegistCallback and GroupsSyncCallback can report to it; null after
	 * uninit, so every call site checks it first.
	 */
	OnICNListener listener = null;
	
	private ShopCode groupCodeInfo = null;
	/**
	 * Starts true, and init, clear and setQRContents reset it to true.
	 */
	private boolean agreeChecked = true;
	/**
	 * Keyed by input box index. TreeMap keeps key order, so
	 * setCodeNum("5678", 1) then setCodeNum("1234", 0) joins to "12345678".
	 */
	private Map<Integer, String> codeNums = new TreeMap<Integer, String>();

	/**
	 * The single department sent for "nor" registrations; registGroupAsQRCode consumes it and
	 * clears it.
	 */
	private Department selectedDepartment = null;

    /**
     * Read back from the local database after a successful getDepartments; null until then and
     * after uninit.
     */
    private List<Department> departments = null;

	/**
	 * Ids checked for non-"nor" registrations. As a HashSet it drops duplicates and does not keep
	 * insertion order.
	 */
	private HashSet<String> deptIds = new HashSet<String>();

	private int progressId = -1;
	/**
	 * Hold local file paths of the downloaded account photos, written by ThumbUploadCallback and
	 * FullUploadCallback; putGroupAgree resets both to "".
	 */
	String photoUrl = "", thumbUrl = "";
	/**
	 * Keeps only one shopCodeCheck in flight; every branch of its callback clears it.
	 */
	private boolean groupInfoLoading = false;

	/**
	 * Characters per input box for parseCodeNums. MAX_CODE_LEN is the total that counts as
	 * complete, so 12 characters fill three boxes of 4.
	 */
	public static final int MAX_INPUT_CODE_NUM = 4;
	public static final int MAX_CODE_LEN = 12;

	public ICNModel(Context pContext, OnICNListener pListener) {
        appContext = pContext;
		listener = pListener;
	}

	private void clearCodeNums() {
		if (codeNums != null)
			codeNums.clear();
	}

	/**
	 * Same resets as init(); departments, deptIds and selectedDepartment are left untouched.
	 */
	public void clear() {
        groupCodeInfo = null;
        agreeChecked = true;
        clearCodeNums();

		if (listener != null)
			listener.onInitDone();
    }

    public void clearDeptIds() {
		if (deptIds != null)
			deptIds.clear();
    }

    /**
     * Delegates to the ShopCode items; null before any code info is set.
     */
    public PCSItem findItem(_ID pID) {
		return (groupCodeInfo == null) ? null : groupCodeInfo.findItem(pID);
	}

	/**
	 * Always returns a new list, empty when no box is set, in box index order.
	 */
	public List<String> getCodeNums() {
		List<String> nums = new ArrayList<String>();

		if (codeNums != null && !codeNums.isEmpty())
			nums = new ArrayList<String>(codeNums.values());
		return nums;
	}

    public Department getDepartment() {
        return selectedDepartment;
    }

	public List<Department> getDepartments() {
		return departments;
	}

	/**
	 * Returns a new list each time, in HashSet order rather than the order the ids were checked.
	 */
	public List<String> getDeptIds() {
        List<String> ids = new ArrayList<String>();

		if (deptIds != null && !deptIds.isEmpty())
			ids.addAll(deptIds);
        return ids;
    }

	/**
	 * Sorts a copy, so departments keeps its database order. Each item's index is its position
	 * after sorting.
	 */
	public List<ListDlg.Item> getDeptItems() {
		List<ListDlg.Item> items = new ArrayList<ListDlg.Item>();
		List<Department> temp = new ArrayList<Department>();

		if (departments != null) {
			temp.addAll(departments);
			if (temp.size() > 1)
				sortDepartmentName(temp);
		}

		int i = 0;
		for (Department dept : temp) {
			// An item starts checked when its department id is already in deptIds, so the dialog
			// reopens with earlier choices.
			items.add(new ListDlg.Item(dept.name, -1, -1, i++, (deptIds != null && deptIds.contains(dept._id)), dept));
		}

		return items;
	}

	/**
	 * Looks up the locally stored Group by the code info's id; returns null when there is no id.
	 */
	public Group getGroup() {
		return (isBlank(getGroupId())) ? null
										: GroupDB.getInstance().get(getGroupId());
	}

	public ShopCode getGroupCodeInfo() {
		return groupCodeInfo;
	}
	
	public String getGroupId() {
		return (groupCodeInfo == null) ? "" : groupCodeInfo._id;
	}

    /**
     * Joins the boxes in index order, e.g. {0:"1234",1:"5678",2:"9012"} gives "123456789012"; no
     * length check is made here.
     */
    public void getGroupInfoByCode() {
	    StringBuilder code = new StringBuilder();
		List<String> nums = getCodeNums();

		for (int i = 0; i < nums.size(); i++) {
			code.append(nums.get(i));
		}

		getGroupInfoByCode(code.toString());
	}
	
	/**
	 * A call made while a lookup is pending is dropped without any listener call.
	 */
	public void getGroupInfoByCode(String pQrCode) {
		if (groupInfoLoading)
			return;

		groupInfoLoading = true;

		// The phone number goes with the code; "" is sent when no account is signed in.
		String phone = (App.getAccount() == null) ? "" : App.getAccount().getPhoneNumberE164();
		ApiClient.getInstance().shopCodeCheck(pQrCode, phone, new Callbacks.Callback3() {
			@Override
			public void onDone(final int pErrCode, final Object pData, final Object pTag) {
                if (appContext == null) {
                    groupInfoLoading = false;
                    return;
                }
                // pData is the ShopCode on success and the int error code on failure; either may
                // be absent.
                final boolean success = (pErrCode == 0);
                final ShopCode info = (success && pData != null) ?
						(ShopCode)pData : null;
				final int errCode = (!success && pData != null) ?
						(int)pData : 0;

                // Stored even when null, so a failed lookup also clears the previous code info.
                setGroupCodeInfo(info);

				// Departments are loaded only for a successful, not yet joined "shop" code with an
				// id. Every other case reports at once.
				if (!success || info == null || info.isJoined() || !"shop".equals(info.getType()) || isBlank(info.getId())) {
                    groupInfoLoading = false;
                    if (listener != null)
                        listener.onGroupInfoDone(success, errCode);
                } else {
                    // The listener gets the lookup's own success and errCode, whatever the
                    // department sync's outcome.
                    syncDepartments(info.getId(), new Callbacks.Callback0() {
                        @Override
                        public void onDone() {
                            groupInfoLoading = false;
                            if (listener != null)
                                listener.onGroupInfoDone(success, errCode);
                        }
                    });
                }
			}
		});
	}

    public String getGroupName() {
        return (groupCodeInfo == null) ? "" : groupCodeInfo.name;
    }

    public String getGroupType() {
		return (groupCodeInfo == null) ? "" : groupCodeInfo.type;
	}
	
	public String getLabel(_ID pID) {
		PCSItem it = findItem(pID);
		return (it == null) ? "" : it.getLabel();
	}

	public int getProgressId() {
		return progressId;
	}

    public String getSentence() {
        return (groupCodeInfo == null || groupCodeInfo.request_join == null) ? "" : groupCodeInfo.request_join.sentence;
    }

	/**
	 * Resets code info, agreement and boxes but keeps department state; listeners rebuild their
	 * views in onInitDone.
	 */
	public void init() {
        groupCodeInfo = null;
        agreeChecked = true;
        clearCodeNums();

		if (listener != null)
			listener.onInitDone();
    }

	/**
	 * Reads the "code" extra ("" when missing), splits it into boxes and notifies the listener.
	 * The lookup starts only for a non-empty code. groupCodeInfo and agreeChecked are not reset
	 * here.
	 */
	public void init(Intent pIntent) {
		String code = getIntentString(pIntent, "code");
		boolean isEmptyCode = isBlank(code);

		parseCodeNums(code);

		if (listener != null)
			listener.onInitDone();

		if (!isEmptyCode) {
			getGroupInfoByCode(code);
		}
    }

	public boolean isAgreeChecked() {
		return agreeChecked;
	}
	
	/**
	 * A GroupUser on the code info counts as joined. Otherwise "nor" groups are checked in
	 * DBManager. For any other type, a matching shop group held by Groups is removed and false is
	 * returned.
	 */
	public boolean isAlreadyJoinedGroup() {
		String groupId = getGroupId();

		if (isBlank(groupId))
			return false;

		String type = getGroupType();
		boolean hasGroupUser = (groupCodeInfo == null || groupCodeInfo.getGroupUser() == null) ? false : true;

		if (hasGroupUser) {
			return true;
		} else if ("nor".equals(type)) {
			return DBManager.getInstance().isExistGroup(groupId);
		} else {
			Group shopGroup = Groups.findShopGroup(groupId);

			if (hasGroupUser)
				return true;
			else if (shopGroup != null && !hasGroupUser) {
				Groups.removeCShopGroup(shopGroup._id);
			}
		}

		return false;
	}

	public boolean isDepartmentActived() {
		return (groupCodeInfo == null) ? false : groupCodeInfo.isDepartment();
    }

	/**
	 * Reads the flag from the locally stored Group; false when the group, request_join or
	 * member_info is missing.
	 */
	public boolean isDepartmentActived(String pGroupId) {
		Group group = GroupDB.getInstance().get(pGroupId);

		if (group != null && group.request_join != null && group.request_join.member_info != null)
			return group.request_join.member_info.department;

		return false;
	}

	/**
	 * Must not be called after uninit, which sets codeNums to null.
	 */
	public boolean isEmptyCodeNums() {
		return codeNums.isEmpty();
	}

    public boolean isEmptyDeptIds() {
        return (deptIds == null || deptIds.isEmpty());
    }

	/**
	 * True when no ETC0 item exists or its data is empty.
	 */
	public boolean isEmptyEtc0() {
		PCSItem it = findItem(_ID.ETC0);
        return (it == null || isBlank(it.getData())) ? true : false;
    }

	/**
	 * Code info without both a name and an id counts as empty; setGroupCodeInfo adds no items
	 * then.
	 */
	public boolean isEmptyShopCode() {
        return groupCodeInfo == null || isBlank(groupCodeInfo.name) || isBlank(groupCodeInfo._id);
    }

	public boolean isEssentialDept() {
        return (groupCodeInfo == null) ? false : groupCodeInfo.isEssentialDepartment();
    }

	public boolean isEssentialEtc0() {
		return (groupCodeInfo == null) ? false : groupCodeInfo.isEssentialEtc0();
	}

    public boolean isEtc0Actived() {
        return (groupCodeInfo == null) ? false : groupCodeInfo.isEtc0();
    }

	public boolean isGroupNormalType() {
		String type = (groupCodeInfo == null) ? "" : groupCodeInfo.getType();
		return "nor".equals(type);
	}
	
	/**
	 * Sums characters over all boxes, counting null entries as 0.
	 */
	private int countInputDigits() {
		int ret = 0;
		List<String> nums = getCodeNums();

		for (String num : nums) {
			ret += (num == null) ? 0 : num.length();
		}

		return ret;
	}

	/**
	 * E.g. boxes "1234","5678","901" give 11 and are not complete. Characters are counted, not
	 * checked to be digits.
	 */
	public boolean isInputCodeNumCompleted() {
		return countInputDigits() == MAX_CODE_LEN;
	}

	/**
	 * Also true before any lookup, when groupCodeInfo is null.
	 */
	public boolean isNotExistGroup() {
		String groupId = (getGroupCodeInfo() == null) ? "" : getGroupCodeInfo()._id;
		return isBlank(groupId);
	}

	public boolean isParkingPhoneEnabled() {
        return (groupCodeInfo == null) ? false : groupCodeInfo.isParkingPhoneEnabled();
    }
	
	/**
	 * With no GroupUser it finishes at once. Otherwise it downloads the thumbnail, then the full
	 * photo, then updates the group user, and pCallback runs from UserUpdateCallback at the end.
	 */
	public void putGroupAgree(final GroupUser pGroupUser, final Callbacks.Callback0 pCallback) {
		Account account;

		if (pGroupUser == null) {
			if (pCallback != null)
				pCallback.onDone();
			return;
		}

		// Cleared first so a failed download leaves an empty path rather than one from an earlier
		// run.
		photoUrl = "";
		thumbUrl = "";
		account = App.getAccount();
		downloadAccountPhoto(appContext, false, account, new ThumbUploadCallback(this, account, pGroupUser, pCallback));
	}
	
	/**
	 * Sends the joined boxes as the code, not the server's group id.
	 */
	public void registGroupAsQRCode() {
		StringBuilder code = new StringBuilder();
		List<String> nums = getCodeNums();

		for (int i = 0; i < nums.size(); i++) {
			code.append(nums.get(i));
		}

		// "nor" sends only selectedDepartment's id and no ETC0 data. Other types send the checked
		// deptIds (null when none) and the ETC0 item's data.
		final boolean isNORGroup = isGroupNormalType();
		List<String> deptIds = null;
		String etc0 = null;

		if (isNORGroup) {
			if (selectedDepartment != null) {
				deptIds = new ArrayList<String>();
				deptIds.add(selectedDepartment._id);
				// Cleared so a later registration does not reuse this choice.
				selectedDepartment = null;
			}
		} else {
			deptIds = (this.deptIds != null && this.deptIds.size() > 0) ? getDeptIds()
																		: null;
			PCSItem etc0Item = findItem(_ID.ETC0);
			etc0 = (etc0Item != null) ? etc0Item.getData() : null;
		}

		ApiClient.getInstance().doAddShop(code.toString(), deptIds, etc0, new RegistCallback(this, isNORGroup));
	}
	
	public void setAgreeChecked(boolean pChecked) {
		agreeChecked = pChecked;
	}

    /**
     * Replaces deptIds with the ids of checked items that carry a Department, then writes their
     * names into the DEPARTMENT item.
     */
    public void setCheckedDepts(List<ListDlg.Item> pItems) {
        List<String> deptIds = new ArrayList<String>();

        for (ListDlg.Item item : pItems) {
            if (item.obj == null)
                continue;

            Department dept = (Department)item.obj;
            if (item.checked)
                deptIds.add(dept._id);
        }

        clearDeptIds();
        setDeptIds(deptIds);
        // E.g. checked "Sales" then "HR" gives "Sales,HR". Names resolve only through departments,
        // so ids not loaded there are left out.
        setItem(_ID.DEPARTMENT, getDeptNamesFromList(deptIds));
    }
	
	/**
	 * Putting the same index again replaces that box; after uninit this does nothing.
	 */
	public void setCodeNum(String pCodeNum, int pIndex) {
		if (codeNums != null) {
			codeNums.put(pIndex, pCodeNum);
		}
	}

	/**
	 * Reads the "_id" (a serializable _ID) and "data" extras from a result Intent and writes the
	 * data into the matching item.
	 */
	public void setData(int pCode, Intent pIntent) {
		if (pIntent == null)
			return;

		_ID _id = (pIntent.getSerializableExtra("_id") == null) ? null :
											(_ID)pIntent.getSerializableExtra("_id");
		String data = getIntentString(pIntent, "data");

		setItem(_id, data);
	}

    public void setDepartment(Department pItem) {
        selectedDepartment = pItem;
    }

	public void setDeptId(String pDeptId) {
		if (deptIds != null)
			deptIds.add(pDeptId);
	}

	public void setDeptIds(List<String> pDeptIds) {
		if (pDeptIds != null && !pDeptIds.isEmpty()) {
			for (String deptId : pDeptIds) {
				setDeptId(deptId);
			}
		}
	}

	/**
	 * The info is stored before the emptiness check, so getters see it even when it is empty. A
	 * non-empty info gets a DEPARTMENT item and/or an ETC0 item.
	 */
	public void setGroupCodeInfo(ShopCode pCodeInfo) {
		groupCodeInfo = pCodeInfo;

		if (isEmptyShopCode()) {
			return;
		} else if (pCodeInfo.isDepartment()) {
			// A blank server label falls back to a string resource; this needs appContext, so call
			// before uninit.
			String label = pCodeInfo.getDeptLabel();
			label = isBlank(label) ?
					appContext.getString(R.string.label_group)
					: label;

			// New items start with empty data, so getTextColorRes(true) gives them the hint color.
			PCSItem deptItem = new PCSItem(2, _ID.DEPARTMENT, "", label,
					"", "", "",
					getLabelColorRes(), getTextColorRes(isBlank("")),
					false, pCodeInfo.isDepartment(), pCodeInfo.isEtc0(), true);

			pCodeInfo.setItem(deptItem);
		}

		if (pCodeInfo.isEtc0()) {
			String label = pCodeInfo.getEtc0Label();
			label = isBlank(label) ?
					appContext.getString(R.string.label_etc0)
					: label;
			PCSItem etc0Item = new PCSItem(2, _ID.ETC0, "", label,
					"", "", "",
					getLabelColorRes(), getTextColorRes(isBlank("")),
					false, pCodeInfo.isEtc0(), false, true);

			pCodeInfo.setItem(etc0Item);
		}
	}

	/**
	 * Does nothing until code info exists. The text color follows the data: hint color when empty,
	 * data color otherwise.
	 */
	public void setItem(_ID pID, String pData) {
		if (groupCodeInfo == null)
			return;

		groupCodeInfo.setItemData(pID, pData, getTextColorRes(isBlank(pData)));
	}

	public void setProgressId(int pProgressId) {
        this.progressId = pProgressId;
    }
	
	/**
	 * Takes the text after the first "oicode=", trimmed, and splits it into boxes. E.g.
	 * "…oicode=123456789012" gives "1234","5678","9012". Text without the marker clears all boxes.
	 * No lookup starts here.
	 */
	public void setQRContents(String pContent) {
		parseCodeNums(extractOiCode(pContent));
		setAgreeChecked(true);

		if (listener != null)
			listener.onInitDone();
	}

	/**
	 * Sorts in place with String.compareTo, so the order is case-sensitive by char value; null or
	 * empty names sort first as "".
	 */
	public void sortDepartmentName(List<Department> pDepartments) {
		Collections.sort(pDepartments, new Comparator<Department>() {
			@Override
			public int compare(final Department pDeptSrc, final Department pDeptDst) {
				String src = (TextUtils.isEmpty(pDeptSrc.name)) ?
						"" : pDeptSrc.name;
				String dst = (TextUtils.isEmpty(pDeptDst.name)) ?
						"" : pDeptDst.name;
				return src.compareTo(dst);
			}
		});
	}

	/**
	 * Only the error code reaches pAccountCallback; the returned data is not passed on.
	 */
	public void syncAccount(final Callbacks.Callback1 pAccountCallback) {
		ApiClient.getInstance().getAccount(App.getAccountId(), new Callbacks.Callback3() {
			@Override
			public void onDone(int pErrCode, Object pData, Object pExtra) {
				if (pAccountCallback != null)
					pAccountCallback.onDone(pErrCode);
			}
		});
	}
	
	/**
	 * Stored departments for the group are deleted before the fetch. If the fetch fails, the
	 * in-memory departments keeps its previous value.
	 */
	public void syncDepartments(final String pGroupId, final Callbacks.Callback0 pCallback) {
		DBManager.getInstance().deletedDepartment(pGroupId);
		ApiClient.getInstance().getDepartments(pGroupId, "", (final int pErrCode, final Object pData) -> {
			onDepartmentsSynced(pGroupId, pCallback, pErrCode, pData);
		});
	}

	private void onDepartmentsSynced(
			String pGroupId,
			Callbacks.Callback0 pCallback,
			int pErrCode,
			Object pData
	) {
		// On success the list is read back from DBManager rather than taken from pData.
		if (pErrCode == 0) {
			DBManager db = DBManager.getInstance();
			departments = db.getDepartments(pGroupId, false);
		}

		if (pCallback != null)
			pCallback.onDone();
	}

	public void syncGroups(final Callbacks.Callback2 pGroupsCallback) {
		ApiClient.getInstance().syncGroups("", "", new Callbacks.Callback3() {
			@Override
			public void onDone(int pErrCode, Object pData, Object pExtra) {
				if (pGroupsCallback != null)
					pGroupsCallback.onDone(pErrCode, pData);
			}
		});
	}

    /**
     * Afterwards codeNums, deptIds and departments are null, and methods that use them unchecked,
     * such as isEmptyCodeNums and parseCodeNums, must not be called.
     */
    public void uninit() {
        appContext = null;

        listener = null;

        if (departments != null)
            departments.clear();

        departments = null;

        if (deptIds != null)
            deptIds.clear();

        deptIds = null;

        if (codeNums != null)
            codeNums.clear();

        if (groupCodeInfo != null)
            groupCodeInfo.clearItems();

        groupCodeInfo = null;
        codeNums = null;
        selectedDepartment = null;
    }

	private boolean isBlank(String pStr) {
		return TextUtils.isEmpty(pStr);
	}

	// Splits the code into groups of MAX_INPUT_CODE_NUM characters.
	private void parseCodeNums(String pCode) {
		// Old boxes are cleared first so a shorter code leaves no leftover boxes.
		clearCodeNums();

		int start = 0, end = 0;
		int len = pCode.length();

		// E.g. a 10-character code gives 0:"1234", 1:"5678", 2:"90"; the last box holds the
		// remainder, and an empty code leaves no boxes.
		for (int i = 0; start < len; ++i) {
			end = Math.min(start + MAX_INPUT_CODE_NUM, len);
			codeNums.put(i, pCode.substring(start, end));
			start = end;
		}
	}

	private String extractOiCode(String pContent) {
		if (!isBlank(pContent) && pContent.contains("oicode=")) {
			int pos = pContent.indexOf("oicode=");
			// 7 is the length of "oicode=", so the result starts just after the first occurrence
			// of the marker.
			return (pos < 0) ? "" : pContent.substring(pos + 7).trim();
		}
		return "";
	}

	/**
	 * Same comma join as getDeptNamesFromList, but ids are resolved through the database for
	 * pGroupId; missing or nameless departments are skipped.
	 */
	private String getDeptNamesByIds(String pGroupId, List<String> pDeptIds) {
		if (pDeptIds == null || pDeptIds.isEmpty())
			return "";

		DBManager db = DBManager.getInstance();
		List<Department> depts = db.findDepartmentsByIds(pGroupId, pDeptIds);
		StringBuilder ret = new StringBuilder("");
		int size = (depts == null) ? 0 : depts.size();

		for (int i = 0; i < size; i++) {
			Department dept = depts.get(i);

			if (dept == null || isBlank(dept.name))
				continue;

			if (ret.length() > 0)
				ret.append(",");
			ret.append(dept.name);
		}

		return ret.toString();
	}
	
	/**
	 * Resolves ids against the in-memory departments and skips ids without a named match.
	 */
	private String getDeptNamesFromList(List<String> pDeptIds) {
		if (pDeptIds == null || pDeptIds.isEmpty())
			return "";

		StringBuilder ret = new StringBuilder("");
		int size = pDeptIds.size();

		for (int i = 0; i < size; i++) {
			Department dept = findDepartment(pDeptIds.get(i));

			if (dept == null || isBlank(dept.name))
				continue;

			if (ret.length() > 0)
				ret.append(",");
			ret.append(dept.name);
		}

		return ret.toString();
	}

	/**
	 * Linear search that returns the first department with an equal id.
	 */
	private Department findDepartment(String deptId) {
		if (departments == null || departments.isEmpty())
			return null;

		for (Department dept : departments) {
			if (dept == null || !dept._id.equals(deptId))
				continue;

			return dept;
		}

		return null;
	}
	
	private int getLabelColorRes() {
		return R.color.pcs_label_color;
	}
	
	private int getTextColorRes(boolean pIsEmpty) {
		return pIsEmpty ? R.color.login_edit_hint_text_color : R.color.pcs_data_color;
	}

	/**
	 * Never returns null; a missing extra gives "".
	 */
	private String getIntentString(Intent pIntent, String pTag) {
		String ret = pIntent.getStringExtra(pTag);
		return (ret == null) ? "" : ret;
	}

    /**
     * isOriginSize picks the full-size url and size, otherwise the thumbnail ones. Without an
     * account or photo, width and height are 0.
     */
    final void downloadAccountPhoto(final Context context, final boolean isOriginSize, final Account pAccount, final Callbacks.Callback2 pCallback) {
		final String url;
		final int width, height;

		if (pAccount != null) {
			url = (isOriginSize ? pAccount.getUrl() : pAccount.getThumbUrl());

			if (pAccount.photo != null) {
				width = isOriginSize ? pAccount.photo.getWidth() : pAccount.photo.getThumbWidth();
				height = isOriginSize ? pAccount.photo.getHeight() : pAccount.photo.getThumbHeight();
			} else {
				width = height = 0;
			}
		} else {
			url = "";
			width = height = 0;
		}

		// An empty url fails at once with (-1, "") on the calling thread; otherwise pCallback runs
		// later on the background thread.
		if (TextUtils.isEmpty(url)) {
			if (pCallback != null)
				pCallback.onDone(-1, "");
			return;
		}

        ThreadUtil.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
				// The copy is named by the current time to the second, pattern yyyyMMdd_HHmmss
				// plus ".jpg", under the app's files directory.
				SimpleDateFormat date = new SimpleDateFormat("yyyyMMdd_HHmmss", SysUtil.getLocale());
				String filespath = context.getFilesDir().getPath();
                File file = new File(filespath);

                if(!file.exists()) {
                    file.mkdirs();

                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

				Uri uri = Uri.fromFile(file);
				uri = Uri.withAppendedPath(uri, date.format(Calendar.getInstance().getTime()) + ".jpg");
				String imagePath = uri.getPath();

				try {
                    // get() blocks this background thread until Glide has fetched the file; that
                    // file is then copied to imagePath.
                    File photo = Glide.with(context).load(url).downloadOnly(width, height).get();

					FileUtil.copyFile(photo, imagePath, null);
				} catch (InterruptedException e) {
					e.printStackTrace();

					if (pCallback != null)
						pCallback.onDone(-1, "");
					return;
				} catch (ExecutionException e) {
					e.printStackTrace();

					if (pCallback != null)
						pCallback.onDone(-1, "");
					return;
				}

                if (pCallback != null)
                    pCallback.onDone(0, imagePath);
            }
        });
	}
}
