/*
 * Gathers what the main settings screen shows: account name and thumbnail, app version, font and
 * privacy chat settings, mileage, group-based feature flags and a server notice. The language, the
 * version and the notice are read once in the constructor. The notice's read state is kept in the
 * database, keyed by notice id and that language. Scanned QR text goes through setQRContents,
 * which pulls out the value after "oicode=" and hands it to the listener. uninit drops the notice
 * and the listener; after that, notice queries report nothing and QR results are not delivered.
 */
package net.brabevel.oitalk.setting.data;

import android.content.Context;
import android.text.TextUtils;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.CommonUtil;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.SysUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.Consts;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Account;
import net.brabevel.oitalk.api.model.ServerNotice;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.organization.Groups;

public class MainSettingModel {

    /** 컨텍스트 */
    private Context context = null;

    /** 버젼 */
    private String appVersion = "";
    /** 서버알림 */
    private ServerNotice serverNotice = null;
    /** 언어 */
    private String lan = "";

    /** 이벤트 전달자 */
    private OnMainSettingListener listener = null;



    /**
     * 생성자
     * @param context 컨텍스트
     */
    public MainSettingModel(Context context, OnMainSettingListener listener) {
        this.context = context;
        lan = DeviceUtil.getLan(context);

        appVersion = DeviceUtil.getAppVersion(context);
        // Loaded after lan is set because the notice file name depends on the language.
        serverNotice = loadServerNotice(lan);

        this.listener = listener;
    }



    /* 서버내돌알림 */
    private ServerNotice loadServerNotice(String lan) {

        String noticeName = Consts.getSvrNotiFileName(lan);
        // The notice is read from a file under the server notice directory, with a per-language
        // name from Consts.
        return CommonUtil.getServerNotice(Consts.getServerNoticeDir() + "/" + noticeName);
    }



    /* QRCode내용으로부터 과일러코드를 추출한다. */
    private String extractOiCode(String qrContents) {

        String oiCode = "";
        // Empty text, or text without the marker, yields "", which setQRContents treats as no
        // code.
        if (TextUtils.isEmpty(qrContents) || !qrContents.contains("oicode=")) {
            return oiCode;
        }

        int pos = qrContents.indexOf("oicode=");
        if (pos >= 0) {
            // Takes everything after the first "oicode=" and trims it; for example, "a=1&oicode=
            // AB12 " gives "AB12", while "oicode=AB12&x=1" gives "AB12&x=1".
            oiCode = qrContents.substring(pos + "oicode=".length()).trim();
        }
        return oiCode;
    }



    /* 계정정보 */
    public Account getAccount() {
        return MyAccount.getInstance().get();
    }



    /* 현재 버젼 */
    public String getCurrentVersion() {
        return appVersion;
    }



    /* 글자크기 */
    public int getFontSize() {
        return PreferenceUtil.getInstance(context).getChatFontSize();
    }



    public void getGroupInfoByCode(String qrCode) {
        // Sends an empty phone number when no account is loaded.
        String accountPhoneNumber = (App.getAccount() != null) ? App.getAccount().getPhoneNumberE164() : "";
        ApiClient.getInstance().shopCodeCheck(qrCode, accountPhoneNumber, new Callbacks.Callback3() {
            @Override
            public void onDone(int code, Object obj, Object extra) {}
        });
    }



    /* 계산한다. */
    public String getMileage() {
        // Reads the current account's mileage from the database and formats it as a decimal
        // string.
        return SysUtil.getDecimalFormat(DBManager.getInstance().getOidriverMileage(App.getAccountId()));
    }



    /* 이름 */
    public String getName() {
        return (getAccount() != null) ? getAccount().getName() : "";
    }



    /* 프라이버시 채팅시 자료열람 시간 */
    public int getPrivacyChatTime() {
        return PreferenceUtil.getInstance(context).getPrivacyChatTime();
    }



    /* 서버알림 */
    public ServerNotice getServerNotice() {
        return serverNotice;
    }



    /* 계정 썸네일 URL */
    public String getThumbUrl() {
        return (getAccount() != null) ? getAccount().getThumbUrl() : "";
    }



    public boolean isBatteryOptimization() {
        return DeviceUtil.isIgnoringBatteryOptimizations(context);
    }



    /* 과일러가 로컬로 작동을 해제했는가? */
    public boolean isDisableOidriver() {
        return PreferenceUtil.getInstance(App.context()).isDisableOidriver();
    }



    public boolean isDriverEnabled() {
        return DBManager.getInstance().isOidriverEnabled(App.getAccountId());
    }



    /* 그룹이 존재하는가? */
    public boolean isExistGroup(String group_id) {
        return DBManager.getInstance().isExistGroup(group_id);
    }



    /* 잠금화면 */
    public boolean isLockScreen() {
        return !TextUtils.isEmpty(PreferenceUtil.getInstance(context).getLockScreenPassword());
    }



    /* 과일러차량 분류그룹이 있는가? */
    public boolean isOnCallEnabled() {
        // True only when the call-use group value is non-null and not empty.
        return (Groups.oiCallUseGroup() != null) && !Groups.oiCallUseGroup().isEmpty();
    }



    /* 기관조국 자료를 현시할수 있는가? */
    public boolean isOrgDataEnabled() {
        // Passes when Groups.getGroups(true) returns a non-empty result; isOrgPartyDataEnabled
        // makes the same check.
        return !Groups.getGroups(true).isEmpty();
    }



    /* 기관자료를 조작할수 있는가? */
    public boolean isOrgPartyDataEnabled() {
        return !Groups.getGroups(true).isEmpty();
    }



    /* 당사자조국 자료를 현시할수 있는가? */
    public boolean isPartyDataEnabled() {
        return false;
    }



    /* 서버알림을 읽었는가? */
    public boolean isServerNoticeRead() {

        // With no loaded notice, or a notice with an empty id, the notice counts as unread.
        String id = (serverNotice != null) ? serverNotice.id : "";
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        return DBManager.getInstance().isServerNoticeRead(id, lan);
    }



    /* 저장했다. */
    public void setFontSize(int size) {
        PreferenceUtil.getInstance(context).setPostFontSize(size);
    }



    /* 프라이버시 채팅시 자료열람 시간 */
    public void setPrivacyChatTime(int time) {
        PreferenceUtil.getInstance(context).setPrivacyChatTime(time);
    }



    /* 기관코드인지 조사하고 처리한다. */
    public void setQRContents(String qrContents) {

        // Returns quietly on empty input or when no code follows the marker, so the listener only
        // ever receives a non-empty code.
        if (TextUtils.isEmpty(qrContents)) {
            return;
        }
        String oiCode = extractOiCode(qrContents);
        if (TextUtils.isEmpty(oiCode)) {
            return;
        }
        if (listener != null) {
            listener.onQRCodeDone(oiCode);
        }
    }



    /* QRCode인식리스너 */
    public interface OnMainSettingListener {
        void onQRCodeDone(String oiCode);
    }



    /* 메모리 정리 */
    public void uninit() {
        serverNotice = null;
        listener = null;
    }



    /* 갱신한다. */
    public void updateServerNoticeRead(boolean bln) {

        String id = (serverNotice != null) ? serverNotice.id : "";
        if (TextUtils.isEmpty(id)) {
            return;
        }
        // Stores the flag for this notice id and language; does nothing when no notice with an id
        // is loaded.
        DBManager.getInstance().updateServerNoticeRead(id, lan, bln);
    }
}
