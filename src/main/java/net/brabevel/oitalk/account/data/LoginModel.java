/*
 * Holds the login screen's state and drives the server sign-in. That state is the account id and
 * domain split from the email, the phone number, the region code and the phone verification
 * transaction id. Values come from the launching Intent, fall back to the device, are kept across
 * recreation through the Bundle, and are checked by getErrorCode before signing in. auth() starts
 * a chain of asynchronous callbacks: FCM token, auth2, verify, account blocks, contact sync,
 * groups, badges and holiday tables, and only then onAuthDone. Changing to a different phone
 * number, or choosing an invalid region, clears tranId, so a finished phone verification never
 * carries over to another number.
 */
package net.brabevel.oitalk.account.data;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.brabevel.common.Debug;
import net.brabevel.common.fcm.FCMBuilder;
import net.brabevel.common.fcm.FCMHelper;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.CountryCodes;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.NetworkUtil;
import net.brabevel.common.util.PhoneNumberUtils;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.account.presenter.LoginContract;
import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Email;
import net.brabevel.oitalk.api.model.ShopCode;
import net.brabevel.oitalk.contact.PhoneBook;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.database.HolidayTablesDB;

public class LoginModel extends BaseModel<LoginContract.OnLoginModelListener> {
    private String accountId;
    private String domain;
    private String regionCode;
    private String phoneNumber;
    /**
     * Transaction id from the phone verification (think call). A non-empty value means
     * verification is complete, and it is sent with auth2 and with the email lookup.
     */
    private String tranId;

    private String authCode; //입력한 이메일 인증코드

    /**
     * Filled from the email_domains resource array in init and restoreInstanceState, and null
     * after uninit.
     */
    private List<String> domains;

    private boolean joined;

    private boolean devicePhoneEmpty;
    private boolean navigationVisible;

    public LoginModel(Context context) {
        super(context);

        this.accountId = "";
        this.domain = "";
        this.regionCode = "";
        this.phoneNumber = "";
        this.tranId = "";
        this.authCode = "";
    }

    @Override
    public void init(Intent intent) {
        super.init(intent);

        Debug.beginTimeTracking("++++ LoginModel init");

        // setEmail ignores an empty value, so a missing "email" extra leaves accountId and domain
        // at the "" set by the constructor.
        setEmail(getIntentStr(intent, "email"));

        devicePhoneEmpty = isEmpty(DeviceUtil.getPhoneNumber(getAppContext()));
        navigationVisible = getIntentBoolean(intent, "navigation_visible", false);

        joined = getIntentBoolean(intent, "joined", false);

        String pNumber = getIntentStr(intent, "phone_number");
        String rCode = getIntentStr(intent, "region_code");

        // Intent values win, with the device number and the SIM region as fallbacks. The phone is
        // set before the region because setRegionCode skips validation while the phone number is
        // empty.
        setPhoneNumber(isEmpty(pNumber) ? DeviceUtil.getPhoneNumber(getAppContext()) : pNumber);
        setRegionCode(isEmpty(rCode) ? DeviceUtil.getSimRegionCode(getAppContext()) : rCode);

        setTranId(getIntentStr(intent, "tran_id"));

        domains = new ArrayList<>(Arrays.asList(getAppContext().getResources().getStringArray(R.array.email_domains)));

        Debug.endTimeTracking("++++ LoginModel init");
        if (getListener() != null) {
            getListener().onInitDone();
        }
    }

    @Override
    public void uninit() {
        if (domains != null) domains.clear();
        domains = null;

        super.uninit();
    }



    public void setEmailResult(Intent intent) {
        setEmail(getIntentStr(intent, "email"));

        String tranId = getIntentStr(intent, "tran_id");
        if (!isEmpty(tranId)) setTranId(tranId);
    }

    public void sendAuthCodeToEmail() {
        final String email = getEmail();
        final String phoneNumber = getPhoneNumber();
        final String tranId = getTranId();

        // Email, phone and tranId are captured before the call, so the listener gets the values
        // that were actually sent even if the fields change while the request is pending.
        ApiClient.getInstance().sendAuthCodeToEmail(email, (res, payload) -> {
            LoginModel.this.onSendAuthCodeResult(email, phoneNumber, tranId, res, payload);
        });
    }

    private void onSendAuthCodeResult(String email, String phoneNumber, String tranId, int res, Object payload) {
        if (getListener() == null) return;

        // Any non-zero result reaches the listener as -100007, whatever the server returned. On
        // success the payload string is passed on, or "" when the payload is null.
        if (res != 0) {
            getListener().onError(-100007);
            return;
        }

        getListener().onSendAuthCodeToEmail(email, phoneNumber, tranId, payload != null ? (String) payload : "");
    }


    /**********************************************************************************************
     * get
     *********************************************************************************************/
    public String getAuthCode () {
        return authCode;
    }

    public String getCountryName() {
        return CountryCodes.getInstance().getDisplayCountry(getRegionCode());
    }

    public List<String> getDisplayCountries() {
        return CountryCodes.getInstance().getDisplayCountries();
    }

    public String getDomain() {
        return domain;
    }

    public List<String> getDomains() {
        return domains;
    }

    public String getEmail() {
        // Always rebuilt from id and domain. With both empty it yields "@", which then fails the
        // email check in getErrorCode.
        return getId() + "@" + getDomain();
    }

    /**
     * 액션에 따른 오류 코드 리턴
     *
     * @return 에러 코드
     */
    public int getErrorCode() {
        // Checks run in a fixed order and the first failure is returned. For example, the test
        // email with an empty tranId returns 0, because the test-id check comes before the tranId
        // check.
        if (!NetworkUtil.isConnected(App.context())) return -1;  // 네트워크 에러
        if (isEmpty(getId())) return -100001;
        if (!Utils.isValidEmailAdress(getEmail())) return -100002;
        if (isEmpty(getPhoneNumber())) return -100003;
        if (isInvalidNationalCode(getRegionCode())) return -100004;
        if (isEqualsTestId()) return 0;
        if (isEmpty(getTranId())) return -100005;

        return 0;
    }

    public void getFirebaseInstanceId(Callbacks.Callback2 tokenCallback) {
        ((FCMHelper.Builder) FCMHelper.with(getAppContext()).setOnFirebaseInstanceIdListener(new FCMBuilder.OnFirebaseInstanceIdListener() {
            @Override
            public void onDone(String token) {
                if (tokenCallback != null) tokenCallback.onDone(Callbacks.SUCCESS, token);
            }

            @Override
            public void onError(final int errorCode) {
                // 토큰 발급 실패 시 빈 토큰 전달
                if (tokenCallback != null) tokenCallback.onDone(Callbacks.FAIL, "");
                executeMainThread(() -> showGoogleApiError(errorCode));
            }

            private void showGoogleApiError(int errorCode) {
                if (getListener() == null) return;
                getListener().onGoogleApiAvailabilityError(errorCode, 9000);
            }
        })).getToken();
    }

    public void auth() {
        // Entry point of the sign-in chain; each step's callback starts the next one.
        getFirebaseInstanceId((res, token) -> onFirebaseTokenResult(res, token));
    }

    private void onFirebaseTokenResult(int res, Object token) {
        // Only -1 stops the chain, and it stops silently. The token itself is not passed to auth2.
        if (res == -1) return;

        String email = getEmail();
        String phoneNumber = getPhoneNumber();
        String tranId = getTranId();
        ApiClient.getInstance().auth2(email, phoneNumber, tranId, (res1, payload1) -> onVerifyResult(res1, payload1));
    }

    private void onVerifyResult(int res, Object payload) {
        // On -1 the listener receives -31, -33 or -53 unchanged and any other code as -100006. A
        // null payload ends the chain without notifying anyone.
        if (res == -1) {
            if (res == -1 && payload != null) {
                int errorCode = (int) payload;
                if (errorCode != -31 && errorCode != -33 && errorCode != -53) {
                    errorCode = -100006;
                 }
                if (getListener() != null) {
                    getListener().onError(errorCode);
                }
            }
            return;
        }

        // Success moves on to verify. From there on, each step proceeds to the next whatever
        // result code its own callback carries.
        verifyAccount((res1) -> fetchAccountBlocks(res1));
    }

    public void getAccountBlocks(final Callbacks.Callback0 callback) { // 차단계정 목록 API
        ApiClient.getInstance().getAccountBlocks(0, 0, "", (res, payload) -> onAccountBlocksDone(callback, res, payload));
    }

    private void fetchAccountBlocks(int res) {
        getAccountBlocks(() -> fetchContacts());
    }

    /**
     * The result and payload are ignored; the callback only signals that the request finished.
     */
    private static void onAccountBlocksDone(Callbacks.Callback0 callback, int res, Object payload) {
        if (callback == null) return;

        callback.onDone();
    }

    public void getGroups(Callbacks.Callback1 callback) { // 그룹 목록 API
        ApiClient.getInstance().getGroups("", "", (res, payload) -> onGroupsDone(callback, res, payload));
    }

    private void fetchGroups(int res) {
        getGroups((res1) -> fetchBadges(res1));
    }

    private static void onGroupsDone(Callbacks.Callback1 callback, int res, Object payload) {
        if (callback == null) return;

        callback.onDone(res);
    }

    public void getHolidayTables(Callbacks.Callback0 callback) { // 공휴일 목록 API
        // Sends the sync date stored in HolidayTablesDB along with the request.
        String lastSyncDate = HolidayTablesDB.getInstance().getSyncDate();
        ApiClient.getInstance().getHolidayTables("", lastSyncDate, (res, payload) -> onHolidayTablesDone(callback, res, payload));
    }

    private void fetchHolidayTables(int res) {
        getHolidayTables(() -> notifyAuthDone());
    }

    private static void onHolidayTablesDone(Callbacks.Callback0 callback, int res, Object payload) {
        if (callback == null) return;

        callback.onDone();
    }

    public void getParties(Callbacks.Callback1 callback) { // 파티(그룹) 정보 목록 API
        ApiClient.getInstance().getParties("000000010000010001000000", "", "", (res, payload) -> onPartiesDone(callback, res, payload));
    }

    private static void onPartiesDone(Callbacks.Callback1 callback, int res, Object payload) {
        if (callback == null) return;

        callback.onDone(res);
    }

    private boolean isSamePhoneNumber(String target) {
        // Hyphens are stripped and null counts as "". So "010-1234-5678" equals "01012345678", and
        // null equals "".
        String p1 = (phoneNumber != null ? phoneNumber.replace("-", "") : "");
        String p2 = (target != null ? target.replace("-", "") : "");

        return p1.equals(p2);
    }

    private String getDevicePhoneNumber() {
        return DeviceUtil.getPhoneNumber(getAppContext());
    }

    public String getId() {
        return accountId;
    }

    public String getNationalPhoneNumber(String phoneNumber) {
        return PhoneNumberUtils.formattedNationalPhoneNumber(phoneNumber);
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPhoneNumberE164() {
        return PhoneNumberUtils.formattedNumberE164(getAppContext(), getPhoneNumber(), getRegionCode());
    }

    public String getRegionCode() {
        return regionCode;
    }

    public String getTabTag() {
        // Returns "group_home" when GroupDB reports stored groups, otherwise "chat".
        return GroupDB.getInstance().isExist()
                ? "group_home"
                : "chat";
    }

    public String getTestPhoneNumber() {
        return "01010001001";
    }

    /**
     * 씽크콜을 요청시 필요한 정보를 갖고 있는지 체크.
     *
     * @return 오류 발생시 오류 코드
     */
    public int getThinkcallRequestAvailable() {
        // Same checks as getErrorCode without the email and tranId checks, so a verification can
        // be requested before any email is entered.
        if (!NetworkUtil.isConnected(App.context())) return -1;
        if (isEmpty(getPhoneNumber())) return -100003;
        if (isInvalidNationalCode(getRegionCode())) return -100004;

        return 0;
    }

    public String getTranId() {
        return tranId;
    }


    /**********************************************************************************************
     * set
     *********************************************************************************************/
    /******************************** Overriding ********************************/
    @Override
    public void restoreInstanceState(Bundle savedState) {
        super.restoreInstanceState(savedState);

        // Restore order matters. The phone is set before tranId so that setPhoneNumber cannot wipe
        // the restored id. The region comes last so its validation sees the restored phone number,
        // and an invalid region can still clear tranId.
        setEmail(savedState.getString("email", ""));
        setPhoneNumber(savedState.getString("phone_number", ""));
        setTranId(savedState.getString("tran_id", ""));
        setRegionCode(savedState.getString("region_code", ""));

        devicePhoneEmpty = isEmpty(DeviceUtil.getPhoneNumber(getAppContext()));
        navigationVisible = savedState.getBoolean("navigation_visible", false);

        if (domains != null) domains.clear();
        // The domain list is not saved in the Bundle; it is reloaded from resources.
        domains = new ArrayList<>(Arrays.asList(getAppContext().getResources().getStringArray(R.array.email_domains)));

        if (getListener() != null) {
            getListener().onInitDone();
        }
    }

    @Override
    public void saveInstanceState(Bundle outState) {
        // The email is stored as id and domain joined, and setEmail splits it again on restore.
        outState.putString("email", getEmail());
        outState.putString("phone_number", getPhoneNumber());
        outState.putString("tran_id", getTranId());
        outState.putString("region_code", getRegionCode());
        outState.putBoolean("navigation_visible", navigationVisible);

        super.saveInstanceState(outState);
    }

    public void setAuthCode (String code) {
        authCode = code;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    // 이메일을 아이디와 도메인으로 나누어 저장
    public void setEmail(String email) {
        // Empty input leaves id and domain unchanged. A part missing from the parse result becomes
        // "": an address that parses to one part keeps that part as the id and sets the domain to
        // "".
        if (!Utils.isEmpty(email)) {
            String[] parts = Utils.getEmailParse(email);
            int length = (parts != null) ? parts.length : 0;

            accountId = length > 0 && parts[0] != null ? parts[0] : "";
            domain = length > 1 && parts[1] != null ? parts[1] : "";
        }
    }

    public void setId(String id) {
        accountId = id;
    }

    public void setJoinMemberResult(Intent intent) {
        // Overwrites all four fields from the join result. tranId is set after the phone, so the
        // phone change cannot clear it.
        setEmail(getIntentStr(intent, "email"));
        setPhoneNumber(getIntentStr(intent, "phone_number"));
        setRegionCode(getIntentStr(intent, "region_code"));
        setTranId(getIntentStr(intent, "tran_id"));
    }

    // 상점 QR 코드 스캔 결과로 이메일 조회
    public boolean setQrScanResult(Intent result) {
        if (result == null) return false;

        Serializable data = result.getSerializableExtra("data");
        String code = result.getStringExtra("code");

        // The lookup runs even when code is empty; the return value only tells the caller whether
        // a code was present. The shop name comes from a ShopCode "data" extra, otherwise "".
        boolean isEmpty = isEmpty(code);
        findEmailByCode(code, (data instanceof ShopCode) ? ((ShopCode)data).name : "");

        return !isEmpty;
    }

    public void findEmailByCode(final String code, final String shopName) {
        // Sends the code together with the current tranId and the E.164 form of the phone number.
        ApiClient.getInstance().findEmailByCode(code, tranId, getPhoneNumberE164(), (res, payload) -> onFindEmailResult(shopName, res, payload));
    }

    private void onFindEmailResult(String shopName, int res, Object payload) {
        if (getListener() == null) return;

        if (res != 0) {
            // The error code comes from the payload, or -1 when there is none.
            getListener().onError(payload != null ? (int) payload : -1);
            return;
        }

        List<Email> list = (payload != null) ? (List<Email>) payload : null;

        if (list != null && !list.isEmpty()) {
            // Only the first returned email is used. A null or empty list reports the shop name as
            // not found.
            setEmail(list.get(0).email);
            getListener().onFindDone();
        } else
            getListener().onNotFoundEmail(shopName);
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;

        // With no phone number, the region is stored without validation and without being saved to
        // preferences.
        if (isEmpty(getPhoneNumber())) return;

        if (isInvalidNationalCode(regionCode)) {
            if (getListener() != null) getListener().onError(-100004);
            // An invalid region reports -100004 and drops a completed verification. A valid region
            // is saved as the user's nation code in preferences.
            if (isThinkCallCompleted()) setTranId("");
        } else {
            PreferenceUtil.getInstance().setUserNationCode(regionCode);
        }
    }

    public void setPhoneNumber(String phoneNumber) {
        // After verification, switching to a number that differs once hyphens are ignored clears
        // tranId before the number is stored.
        if (isThinkCallCompleted() && !isSamePhoneNumber(phoneNumber)) setTranId("");
        this.phoneNumber = phoneNumber;
    }

    public void setTranId(String tranId) {
        this.tranId = tranId;
    }

    private void verifyAccount(Callbacks.Callback1 callback) {
        ApiClient.getInstance().verify((res, payload) -> onVerifyDone(callback, res, payload));
    }

    private static void onVerifyDone(Callbacks.Callback1 callback, int res, Object payload) {
        if (callback == null) return;

        callback.onDone(res);
    }

    public void initBadges(Callbacks.Callback1 callback) { // Badge
        String myId = MyAccount.getInstance().getId();

        // Without an account id the callback gets FAIL and no request is sent.
        if (Utils.isEmpty(myId)) {
            if (callback != null) callback.onDone(Callbacks.FAIL);
            return;
        }

        ApiClient.getInstance().initBadges(myId, (res, payload) -> onBadgesDone(callback, res, payload));
    }

    private static void onBadgesDone(Callbacks.Callback1 callback, int res, Object payload) {
        if (callback == null) return;

        callback.onDone(res);
    }

    private void fetchBadges(int res) {
        initBadges((res1) -> fetchHolidayTables(res1));
    }

    public void syncContacts(final Callbacks.Callback1 callback) {
        PhoneBook.getInstance().sync(getAppContext(), true, (res, payload1, payload2, payload3) -> onSyncContactsResult(callback, res, payload1, payload2, payload3));
    }

    private static void onSyncContactsResult(Callbacks.Callback1 callback, int res, Object payload1, Object payload2, Object payload3) {
        Map contacts = (payload1 != null) ? (Map) payload1 : null;
        // A non-empty contacts map from the phone book sync is uploaded under the current account
        // id, and the callback gets the server's result. A null or empty map ends with SUCCESS and
        // no request.
        if (contacts != null && !contacts.isEmpty()) {
            ApiClient.getInstance().syncContacts(MyAccount.getInstance().getId(), contacts, "", true, (res2, payload4) -> onSyncContactsDone(callback, res2, payload4));
        } else if (callback != null) {
            callback.onDone(Callbacks.SUCCESS);
        }
    }

    private static void onSyncContactsDone(Callbacks.Callback1 callback, int res, Object payload) {
        if (callback == null) return;

        callback.onDone(res);
    }

    private void fetchContacts() {
        syncContacts((res) -> fetchGroups(res));
    }

    private void notifyAuthDone() {
        if (getListener() != null) {
            getListener().onAuthDone();
        }
    }


    /**********************************************************************************************
     * is
     *********************************************************************************************/
    public boolean isEmptyDevicePhoneNumber() {
        return isEmpty(getDevicePhoneNumber());
    }

    // 설정된 지역번호/전화번호가 잘못되었는지 체크
    public boolean isInvalidNationalCode(String regionCode) {
        // Validity is judged on the national form of the stored phone number together with the
        // given region, so one region can be valid for one number and invalid for another.
        return Utils.isInvalidPhoneNumber(getAppContext(), getNationalPhoneNumber(getPhoneNumber()), regionCode);
    }

    public boolean isDomainEditingAvailable() {
        if (isEmpty(domain)) return true;

        // Only entries before the last one in domains are compared. An empty domain, or one not
        // matched, leaves domain editing enabled.
        for (int i = 0, count = domains.size() - 1; i < count; i++) {
            if (domains.get(i).equals(domain))
                return false;
        }

        return true;
    }

    public boolean isEqualsTestId() {
        // Fixed test account address; getErrorCode lets it through without a tranId.
        return "test@messenger.example".equals(getEmail());
    }

    public boolean isEqualsTestId(String id) {
        // State changes only on a match, when the address is split into id and domain; otherwise
        // nothing is stored.
        boolean isEquals = "test@messenger.example".equals(id);

        if (isEquals) {
            setEmail(id);
        }

        return isEquals;
    }

    public boolean isJoined() {
        return joined;
    }

    public boolean isNavigationVisible() {
        return true;
    }

    public boolean isPhoneNumberEditingAvailable() {
        // Editable only while no number is set and no verification has finished.
        return isEmpty(getPhoneNumber()) && !isThinkCallCompleted();
    }

    // 전화번호가 테스트 전화번호인지 체크
    public boolean isTestPhoneNumber(String phoneNumber) {
        return "01010001001".equals(phoneNumber);
    }

    // 씽콜콜 요청이 완료되었는지 체크
    public boolean isThinkCallCompleted() {
        return !isEmpty(tranId);
    }

    public void onThinkCallResult(Intent intent) {
        // A missing "error" extra defaults to 0 and counts as success. A negative value goes to
        // the listener; otherwise tranId is taken from the "tran_id" extra.
        int res = intent.getIntExtra("error", 0);

        if (res < 0) {
            if (getListener() != null) {
                getListener().onError(res);
            }
        } else {
            setTranId(intent.getStringExtra("tran_id"));
        }
    }
}
