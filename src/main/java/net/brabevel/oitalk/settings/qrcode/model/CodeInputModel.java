/*
 * Collects a group code entered as three four-character segments, looks up the matching ShopCode
 * on the server and joins it. Segments live in a LinkedHashMap keyed by input index, and getCode
 * joins them in insertion order. addCode updates one segment and either asks for the next field or
 * discards a fetched shop once the code is incomplete. getShopCodeByCode fetches the shop into
 * shopCode and shopErrorCode. getError ranks the problems, and addShop submits the code and then
 * resyncs groups. init(Bundle) must run first, since it creates the map.
 */
package net.brabevel.oitalk.settings.qrcode.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.ShopCode;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.settings.qrcode.presenter.CodeInputContract;

public class CodeInputModel extends BaseModel<CodeInputContract.OnCodeInputListener> {
    private static final int SEGMENT_LENGTH = 4;
    /**
     * Twelve characters in total, for example "ABCD" + "EFGH" + "IJKL".
     */
    private static final int CODE_LENGTH = SEGMENT_LENGTH * 3;

    private Map<Integer, String>    codeSegments    = null;
    private ShopCode                shopCode        = null;
    /**
     * Starts true; toggle flips it, and getError reports an unchecked state only after the shop
     * checks pass.
     */
    private boolean                 checked         = true;
    private int                     shopErrorCode   = 0;
    private Department              pendingDept     = null;
    private int                     seqNo           = 0;
    private int                     mode            = 0;
    private String                  callbackName;

    public CodeInputModel(Context context) {
        super(context);
    }

    private void clearCodes() {
        if (codeSegments != null)
            codeSegments.clear();
    }

    /**
     * Unlike a failed add, a failed sync reports nothing to the listener.
     */
    private void onGroupsSynced(int errorCode, Object data) {
        if (errorCode == 0 && getListener() != null)
            getListener().onAddShopDone();
    }

    private void onAddShopResult(int errorCode, Object data) {
        if (errorCode == 0) {
            syncGroups(this::onGroupsSynced);
        } else {
            if (getListener() != null)
                getListener().onError(data != null ? (int) data : -1);
        }
    }

    /**
     * shopErrorCode resets to 0 on every result. On failure, with a listener attached, it takes
     * the Integer data, or -1 without data, before onShopInfoDone.
     */
    private void onShopCodeResult(int errorCode, Object data) {
        shopErrorCode = 0;

        if (errorCode == 0) {
            shopCode = data != null ? (ShopCode) data : null;
        } else {
            shopCode = null;
        }

        if (getListener() != null) {
            if (errorCode != 0)
                shopErrorCode = data != null ? (int) data : -1;
            getListener().onShopInfoDone(shopErrorCode);
        }
    }

    /**
     * The code must be non-null. A full four-character segment requests focus on index + 1. A
     * shorter one clears the shop info unless that info is empty with no error, or the total is
     * still at least 12; && binds before ||. Example: "ABCD","EFGH","IJKL" with a shop loaded,
     * then "IJK": 11 < 12, so the shop resets and onClear fires.
     */
    public void addCode(int index, String code) {
        if (codeSegments == null)
            return;

        // Re-putting an existing index keeps its original place in the LinkedHashMap, so join
        // order follows when each index was first added.
        codeSegments.put(index, code);

        if (code.length() == SEGMENT_LENGTH) {
            if (getListener() != null)
                getListener().onNextRequest(index + 1);
        } else {
            if (shopErrorCode >= 0 && isEmptyShopCode() || getCodeLen() >= CODE_LENGTH)
                return;
            shopCode = null;
            shopErrorCode = 0;
            checked = true;
            if (getListener() != null)
                getListener().onClear();
        }
    }

    public void addShop() {
        List<String> depts = null;

        // A department is sent only for a group whose type passes Group.isNorType; the pending
        // department is used once and then dropped.
        if (isNorGroup() && pendingDept != null) {
            depts = new ArrayList<>();
            depts.add(pendingDept._id);
            pendingDept = null;
        }
        ApiClient.getInstance().addShop(getCode(), depts, null, null, this::onAddShopResult);
    }

    public void clears() {
        clearCodes();
        shopCode = null;
    }

    public String getCallbackName() {
        return callbackName;
    }

    public String getCode() {
        List<String> codes = getCodes();
        StringBuilder sb = new StringBuilder();

        for (String code: codes) {
            sb.append(code);
        }

        return String.valueOf(sb);
    }

    public int getCodeLen() {
        List<String> codes = getCodes();
        int length = 0;

        for (String code: codes) {
            length += code.length();
        }

        return length;
    }

    /**
     * Returns a new list each call, so callers can change it without touching the map.
     */
    public List<String> getCodes() {
        return codeSegments != null && !codeSegments.isEmpty() ? new ArrayList<>(codeSegments.values()) : new ArrayList<>();
    }

    /**
     * The checks are ranked and the first match wins. With 8 characters and no shop, the result is
     * -100019. With 12 characters but an empty lookup it is -100016, then come the already-joined
     * check and the unchecked state.
     */
    public int getError() {
        if ((isEmptyCodes() || getCodeLen() < CODE_LENGTH) && isEmptyShopCode())
            return -100019;

        if (isEmptyShopCode())
            return -100016;
        else if (isAlreadyJoinedGroup())
            return -100017;
        else if (!isChecked())
            return -100018;

        return 0;
    }

    public String getId() {
        return shopCode != null ? shopCode._id : "";
    }

    public String getInviter() {
        return "";
    }

    public int getMode() {
        return mode;
    }

    public String getName() {
        return shopCode != null ? shopCode.getName() : "";
    }

    public int getSeqNo() {
        return seqNo;
    }

    public ShopCode getShopCode() {
        return shopCode;
    }

    public void getShopCodeByCode() {
        ApiClient.getInstance().getShopCode(getCode(), MyAccount.getInstance().getMobiE164(), "", this::onShopCodeResult);
    }

    @Override
    public void init(Intent intent) {
        super.init(intent);
    }

    /**
     * Creates the map on first use. Null args clear the codes and call onClear. Otherwise it reads
     * the code, sequence number, callback name and mode. Focus is passed as false when the
     * restored code is already 12 or more characters, and as request_focus otherwise.
     */
    public void init(Bundle args) {
        String code;
        if (codeSegments == null)
            codeSegments = new LinkedHashMap<>();

        if (args == null) {
            initCodes("");
            if (getListener() != null)
                getListener().onClear();
            return;
        }

        code = args.getString("code", "");

        initCodes(code);

        boolean isFocus = args.getBoolean("request_focus", true);

        seqNo = args.getInt("seq_no", 0);
        callbackName = args.getString("callback_name", "");
        mode = args.getInt("mode", 0);

        if (getListener() != null) {
            getListener().onInitDone(isReqShopCode() ? false : isFocus);
        }
    }

    /**
     * Requires the map, which init(Bundle) creates. A code of up to four characters becomes one
     * segment at index 0, and a longer one is cut into four-character pieces: "ABCDEFGHIJ" gives
     * {0:"ABCD", 1:"EFGH", 2:"IJ"}.
     */
    public void initCodes(String code) {
        clearCodes();

        if (Utils.isEmpty(code))
            return;

        int length = code.length();
        int pos = 0;
        int index_ = 0;

        // Longer codes are split into segments of SEGMENT_LENGTH characters
        if (length > SEGMENT_LENGTH) {
            while (pos < length) {
                try {
                    codeSegments.put(index_++, code.substring(pos, Math.min(pos + SEGMENT_LENGTH, length)));
                    pos += SEGMENT_LENGTH;
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    break;
                }
            }
        } else {
            codeSegments.put(index_, code);
        }
    }

    /**
     * Without an id this is false. A group user on the shop code means joined; otherwise the group
     * counts as joined only when its type passes isNorType and GroupDB already holds the id.
     */
    public boolean isAlreadyJoinedGroup() {
        String id = shopCode != null ? shopCode._id : "";
        if (isEmpty(id))
            return false;
        if (shopCode != null && shopCode.getGroupUser() != null)
            return true;
        return Group.isNorType(shopCode != null ? shopCode.getType() : "") && GroupDB.getInstance().isExist(id);
    }

    public synchronized boolean isChecked() {
        return checked;
    }

    public boolean isDept() {
        return shopCode != null && shopCode.isDepartment();
    }

    /**
     * True only when every segment is empty; the loop stops at the first non-empty segment.
     */
    public boolean isEmptyCodes() {
        if (codeSegments == null || codeSegments.isEmpty())
            return true;

        boolean isEmpty = true;

        for (int index: codeSegments.keySet()) {
            String seg = codeSegments.get(index);
            isEmpty &= seg.isEmpty();
            if (!isEmpty)
                break;
        }

        return isEmpty;
    }

    /**
     * A shop code without a name or id counts as empty, the same as no shop code.
     */
    public boolean isEmptyShopCode() {
        return shopCode == null ||
                isEmpty(shopCode.name) ||
                isEmpty(shopCode.getId());
    }

    public boolean isEtc0() {
        return shopCode != null && shopCode.isEtc0();
    }

    public boolean isNorGroup() {
        return !isEmptyShopCode() && Group.isNorType(shopCode.getType());
    }

    public boolean isParkingPhoneEnabled() {
        return shopCode != null && shopCode.isParkingPhoneEnabled();
    }

    public boolean isReqShopCode() {
        return getCode().length() >= CODE_LENGTH;
    }

    /**
     * True only at exactly 12 characters, while the no-argument form accepts 12 or more.
     */
    public boolean isReqShopCode(int index) {
        return getCodeLen() == CODE_LENGTH;
    }

    /**
     * The scanned QR text is first reduced by Utils.getQRCodeParse, then split like a typed code.
     */
    public void setCodeContents(String codeContents) {
        codeContents = Utils.getQRCodeParse(codeContents);

        initCodes(codeContents);
    }

    /**
     * Null data clears the shop and the codes. Otherwise the shop code is replaced only when the
     * "data" extra is a ShopCode, while the codes are always rebuilt from "code".
     */
    public void setData(Intent data) {
        if (data == null) {
            shopCode = null;
            setCodeContents("");
            return;
        }

        Serializable data_ = data.getSerializableExtra("data");

        if (data_ instanceof ShopCode)
            shopCode = (ShopCode) data_;

        String code = data.getStringExtra("code");

        initCodes(code);
    }

    public void syncGroups(final Callbacks.Callback2 callback) {
        ApiClient.getInstance().getGroups("", "", callback);
    }

    /**
     * Synchronized together with isChecked, so a flip and a read cannot interleave on the shared
     * flag.
     */
    public synchronized void toggle() {
        checked = !checked;
    }

    @Override
    public void uninit() {
        clearCodes();
        // With the map gone, addCode does nothing and initCodes cannot run until init(Bundle)
        // creates it again.
        codeSegments = null;
        shopCode = null;
        super.uninit();
    }
}
