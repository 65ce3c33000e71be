/*
 * Holds the sign-up form state (name, phone number, region, verification transaction id, email id
 * and domain, profile image paths) and turns it into negative error codes through getStep1Error
 * and getError. join() runs a chain of callbacks: it fetches the Firebase token, shrinks the large
 * image on a background thread, calls the join API, and then auth() authenticates, verifies,
 * uploads contacts and loads groups and holiday tables before the listener gets onJoinDone. The
 * phone number, region and tranId are coupled, because changing to a different number or setting
 * an invalid region clears tranId. init and restoreInstanceState build the domains list that
 * isDomainEditingAvailable reads, and restoreInstanceState reads the keys that saveInstanceState
 * writes.
 */
package net.brabevel.oitalk.account.data;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.brabevel.common.fcm.FCMBuilder;
import net.brabevel.common.fcm.FCMHelper;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.CountryCodes;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.FileUtil;
import net.brabevel.common.util.NetworkUtil;
import net.brabevel.common.util.PhoneNumberUtils;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.common.util.image.ImageUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.Config;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.account.presenter.JoinMemberContract;
import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.contact.PhoneBook;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.database.HolidayTablesDB;

public class JoinMemberModel extends BaseModel<JoinMemberContract.OnJoinMemberListener> {
    private String name = "";
    private String nickName = "";
    private String phoneNumber = "";
    private String regionCode = "";
    /**
     * Transaction id of a completed verification call; a non-empty value is what makes
     * isThinkCallCompleted() true.
     */
    private String tranId = "";
    private String id = "";
    private String domain = "";
    private List<String> domains;
    /**
     * Must be true for getStep1Error to pass; otherwise it returns -100011.
     */
    private boolean checked = true;
    /**
     * When true, getEmail returns the device Google account instead of id@domain.
     */
    private boolean googleEmailUsed = true;
    private boolean canGoBack = false;
    /**
     * Path of the reduced image copy made during join; thumbFile and largeFile come from addFiles.
     */
    private String orgFile;
    private String thumbFile;
    private String largeFile;

    public JoinMemberModel(Context context) {
        super(context);
    }

    private String toE164Number(String phoneNumber, String regionCode) {
        return DeviceUtil.getPhoneNumberE164(phoneNumber, regionCode);
    }

    private String getDevicePhoneNumber() {
        return DeviceUtil.getPhoneNumber(getAppContext());
    }

    /**
     * Forwards only the verify result code; the response data is dropped.
     */
    private void verifyAccount(Callbacks.Callback1 callback) {
        ApiClient.getInstance().verify((result, data) -> {
            if (callback != null) callback.onDone(result);
        });
    }

    // compares ignoring '-' separators; null counts as empty
    private boolean isSamePhoneNumber(String phoneNumber) {
        // For example, "010-1234-5678" and "01012345678" compare equal.
        String current = this.phoneNumber;
        return (current != null ? current.replace("-", "") : "")
                .equals(phoneNumber != null ? phoneNumber.replace("-", "") : "");
    }

    public void addFiles(String largeFile, String thumbFile) {
        this.largeFile = largeFile;
        this.thumbFile = thumbFile;
    }

    public void auth() {
        // Authenticates with the current email, phone number and tranId; a nonzero result reports
        // -100006 and stops the chain.
        ApiClient.getInstance().auth2(getEmail(), getPhoneNumber(), getTranId(), (result1, data1) -> {
            if (result1 != 0) {
                if (getListener()!=null) getListener().onError(-100006);
                return;
            }

            // The four steps run strictly one after another, and each runs whatever the previous
            // result was; only a failed contact upload is reported (-100077), and onJoinDone still
            // follows that error.
            verifyAccount((result2) -> { //계정 검증
                syncContacts((result3) -> { //주소 목록 업로드
                    getGroups((result4) -> { //그룹 정보 조회
                        getHolidayTables(()-> { //경조사 조회
                            if (result3!=0) {
                                if (getListener()!=null) getListener().onError(-100077);
                            }
                            if (getListener()!=null) getListener().onJoinDone();
                        });
                    });
                });
            });
        });
    }

    public boolean canGoBack() {
        return canGoBack;
    }

    public String formattedNationalPhoneNumber() {
        return PhoneNumberUtils.formattedNationalPhoneNumber(getPhoneNumber());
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
        if (isGoogleEmailUsed()) {
            return getGoogleEmail();
        } else {
            return getId() + "@" + getDomain();
        }
    }

    /**
     * Network is checked first (-1), then the step-one checks, then the email; 0 means every check
     * passed.
     */
    public int getError() {
        if (!NetworkUtil.isConnected(App.context())) {
            return -1;
        }
        final int res = getStep1Error();
        if (res < 0)
            return res;

        if (isGoogleEmailUsed()) {
            if (!Utils.isValidEmailAdress(getGoogleEmail()))
                return -100002;
        } else {
            // An empty id is reported as -100001 before the address format is checked.
            if (isEmpty(getId()))
                return -100001;
            else if (!Utils.isValidEmailAdress(getEmail()))
                return -100002;
        }

        return 0;
    }

    /**
     * Delivers the token with SUCCESS; on error the callback gets FAIL and an empty token, and the
     * listener is told on the main thread with the error code and 9000.
     */
    public void getFirebaseInstanceId(Callbacks.Callback2 callback) {
        FCMHelper.with(getAppContext())
                .setOnFirebaseInstanceIdListener(new FCMBuilder.OnFirebaseInstanceIdListener() {
                    private void notifyGoogleApiError(int errorCode) {
                        if (getListener()==null) return;
                        getListener().onGoogleApiAvailabilityError(errorCode, 9000);
                    }

                    @Override
                    public void onDone(final String token) {
                        if (callback==null) return;
                        callback.onDone(Callbacks.SUCCESS, token);
                    }

                    @Override
                    public void onError(final int errorCode) {
                        // join() ignores this result, so it goes on even without a token.
                        if (callback!=null) callback.onDone(Callbacks.FAIL, "");
                        executeMainThread(()-> notifyGoogleApiError(errorCode));
                    }
                }).getToken();
    }

    public String getGoogleEmail() {
        return DeviceUtil.getGoogleEmail(getAppContext());
    }

    public void getGroups(final Callbacks.Callback1 callback) {
        ApiClient.getInstance().getGroups("", "", (result1, data1) -> {
            if (callback==null) return;
            callback.onDone(result1);
        });
    }

    /**
     * Requests holiday tables changed since the locally stored sync date; the callback fires
     * whatever the result is.
     */
    public void getHolidayTables(Callbacks.Callback0 callback) {
        String syncDate = HolidayTablesDB.getInstance().getSyncDate();
        ApiClient.getInstance().getHolidayTables("", syncDate, (result, data) -> {
            if (callback==null) return;
            callback.onDone();
        });
    }

    public String getId() {
        return id;
    }

    public String getLargeFile() {
        return largeFile;
    }

    public String getName() {
        return name;
    }

    public String getNationalPhoneNumber(final String phoneNumber) {
        return PhoneNumberUtils.formattedNationalPhoneNumber(phoneNumber);
    }

    public String getNickName() {
        return nickName;
    }

    public String getOrgFile() {
        return orgFile;
    }

    public void getParties() {
        // The response is ignored.
        ApiClient.getInstance().getParties("000000010000010001000000", "", "", (result, data) -> { });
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

    /**
     * The first failing check wins, so an empty name and an empty phone number give -100010; a
     * missing tranId gives -100005.
     */
    public int getStep1Error() {
        if (isEmpty(getName()))
            return -100010;
        else if (isEmpty(getPhoneNumber()))
            return -100003;
        else if (isInvalidNationalCode(getRegionCode()))
            return -100004;
        else if (!isChecked())
            return -100011;
        else if (!isThinkCallCompleted())
            return -100005;

        return 0;
    }

    public String getThumbFile() {
        return thumbFile;
    }

    public String getTranId() {
        return tranId;
    }

    @Override
    public void init(Intent intent) {
        super.init(intent);

        // Intent values take priority, and the device number or SIM region fills in when they are
        // empty.
        String phoneNumber = getIntentStr(intent,"phone_number");
        String regionCode = getIntentStr(intent, "region_code");

        // The phone number is set while tranId is still empty, so setPhoneNumber clears nothing;
        // setting tranId first would get it cleared whenever the numbers differed.
        setPhoneNumber(isEmpty(phoneNumber) ? getDevicePhoneNumber() :  phoneNumber);
        // setRegionCode validates against the phone number already set, so it has to come after
        // setPhoneNumber.
        setRegionCode(isEmpty(regionCode) ? DeviceUtil.getSimRegionCode(getAppContext()) : regionCode);
        setTranId(getIntentStr(intent, "tran_id"));
        setEmail(getIntentStr(intent, "email"));
        // The Google account is used only when the intent gave no email, since setEmail leaves id
        // empty in that case.
        setGoogleEmailChecked(isEmpty(getId()));     //googleEmailUsed
        canGoBack = getIntentBoolean(intent, "can_go_back", false);
        domains = new ArrayList<>(Arrays.asList(getAppContext().getResources().getStringArray(R.array.email_domains)));

        if (getListener()!=null) getListener().onInitDone();
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Returns true when no domain is set or the domain matches none of the listed entries; the
     * loop stops before the last entry, so with three domains only indexes 0 and 1 are compared.
     */
    public boolean isDomainEditingAvailable() {
        if (isEmpty(domain))
            return true;

        final int MAX = domains.size()-1;
        for (int i = 0; i<MAX; i++) {
            if (domains.get(i).equals(domain))
                return false;
        }
        return true;
    }

    public boolean isEmptyDevicePhoneNumber() {
        return isEmpty(getDevicePhoneNumber());
    }

    public boolean isExistGroup() {
        return GroupDB.getInstance().isExist(false);
    }

    /**
     * True only when the device language is "ko", the device has a phone number, and the entered
     * number in E.164 form equals the device number normalized with the SIM region.
     */
    public boolean isForJoin() {
        String lan = DeviceUtil.getLan(getAppContext());
        if (!"ko".equals(lan))
            return false;

        String phoneNumber = getDevicePhoneNumber();
        if (isEmpty(phoneNumber))
            return false;

        String e164Number1 = toE164Number(getPhoneNumber(), getRegionCode());
        String e164Number2 = toE164Number(phoneNumber, DeviceUtil.getSimRegionCode(getAppContext()));
        return e164Number1.equals(e164Number2);
    }

    public boolean isGoogleEmailUsed() {
        return googleEmailUsed;
    }

    public boolean isInputPhoneNumberEnabled() {
        // Enabled only when there is a number and it has already been verified.
        return !isEmpty(getPhoneNumber()) && isThinkCallCompleted();
    }

    public boolean isInvalidNationalCode(String regionCode) {
        return Utils.isInvalidPhoneNumber(getAppContext(), getNationalPhoneNumber(getPhoneNumber()), regionCode);
    }

    public int isNetworkError() {
        return NetworkUtil.isConnected(App.context()) ? 0 : -1;
    }

    public boolean isPhoneNumberEditingAvailable() {
        // Editing is allowed only before any number exists and before verification.
        return isEmpty(getPhoneNumber()) && !isThinkCallCompleted();
    }

    public boolean isThinkCallCompleted() {
        return !isEmpty(tranId);
    }

    /**
     * Token, image reduction, join API and auth() run in this order, each starting inside the
     * previous callback.
     */
    public void join() {
        getFirebaseInstanceId((result, token) -> {
            reduceSizeOfImage(getLargeFile(), (reduceResult, reducedImageFile) -> {
                // Stored so that the next reduceSizeOfImage call deletes this copy; a null result
                // becomes "".
                setOrgFile(reducedImageFile != null ? (String) reducedImageFile : "");
                String email = getEmail();
                String phoneNumber = getPhoneNumber();
                String nickName = getNickName();
                String name = getName();
                String extras = "";
                String orgFile = getOrgFile();
                String thumbFile = getThumbFile();
                ApiClient.getInstance().join(email, phoneNumber, nickName, name, extras, orgFile, thumbFile, "", "", (result1, data)-> {
                    if (result1 != 0) {
                        // On failure, data carries the server error code as an Integer, and
                        // -100078 is used when it is absent.
                        final int res = data != null ? ((Integer) data).intValue() : -100078;
                        if (getListener()!=null) getListener().onError(res);

                        return;
                    }
                    auth();
                });
            });
        });
    }

    public void onThinkCallResult(final Intent result) {
        final int error = result.getIntExtra("error", 0);
        // A negative error is passed to the listener and tranId is left as it was.
        if (error<0) {
            if (getListener()!=null) getListener().onError(error);
            return;
        }
        // A non-negative result stores the returned transaction id, which marks the number as
        // verified.
        setTranId(result.getStringExtra("tran_id"));
    }

    /**
     * Runs on a background thread, and the callback is called on that thread too.
     */
    public void reduceSizeOfImage(final String filePath, Callbacks.Callback2 callback) {
        executeBackgroundThread(()-> {
            // The previous reduced copy is deleted first, so repeated join attempts don't pile up
            // temp files.
            FileUtil.deleteFile(getOrgFile());

            if (isEmpty(filePath)) {
                // No source image means success with "", so join sends an empty original file.
                if (callback!=null) callback.onDone(Callbacks.SUCCESS, "");
                return;
            }

            //이미지 크기 1920x1920 이하로 조절
            int maxWidth = 1920;
            int maxHeight = 1920;
            // Scales the image to fit within 1920x1920 into the temp directory and returns the new
            // path.
            final String reducedImageFile = ImageUtil.reduceSizeOfImage(Config.getTempDirPath(),
                    filePath, maxWidth, maxHeight);

            if (callback!=null) callback.onDone(Callbacks.SUCCESS, reducedImageFile);
        });
    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {
        super.restoreInstanceState(savedInstanceState);
        // Same order as init: phone, region, then tranId, so the restored tranId is not cleared.
        setPhoneNumber(savedInstanceState.getString("phone_number", ""));
        setRegionCode(savedInstanceState.getString("region_code", ""));
        setTranId(savedInstanceState.getString("tran_id", ""));
        setEmail(savedInstanceState.getString("email", ""));
        // Defaults to the Google account when the key is missing.
        setGoogleEmailChecked(savedInstanceState.getBoolean("is_google_email_used", true));
        canGoBack = savedInstanceState.getBoolean("can_go_back", false);
        setChecked(savedInstanceState.getBoolean("checked", true));

        orgFile = savedInstanceState.getString("org_file", "");
        thumbFile = savedInstanceState.getString("thumb_file", "");
        largeFile = savedInstanceState.getString("large_file", "");
        if (domains!=null)
            domains.clear();
        // The list is rebuilt from resources rather than restored from the bundle.
        domains = new ArrayList<>(Arrays.asList(getAppContext().getResources().getStringArray(R.array.email_domains)));

        if (getListener()!=null) getListener().onInitDone();
    }

    @Override
    public void saveInstanceState(Bundle outState) {
        // Empty values are not written, and restoreInstanceState falls back to "" for missing
        // keys.
        if (!isEmpty(getPhoneNumber())) {
            outState.putString("phone_number", getPhoneNumber());
        }
        if (!isEmpty(getRegionCode())) {
            outState.putString("region_code", getRegionCode());
        }
        if (!isEmpty(getTranId())) {
            outState.putString("tran_id", getTranId());
        }
        if (!isEmpty(getEmail())) {
            outState.putString("email", getEmail());
        }
        outState.putBoolean("is_google_email_used", isGoogleEmailUsed());
        outState.putBoolean("can_go_back", canGoBack());
        outState.putBoolean("checked", isChecked());
        if (!isEmpty(orgFile)) {
            outState.putString("org_file", orgFile);
        }
        if (!isEmpty(thumbFile)) {
            outState.putString("thumb_file", thumbFile);
        }
        if (!isEmpty(largeFile)) {
            outState.putString("large_file", largeFile);
        }

        super.saveInstanceState(outState);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    /**
     * An empty email leaves id and domain unchanged; otherwise the first parsed part becomes the
     * id and the second becomes the domain, with "" for any part that is missing.
     */
    public void setEmail(String email) {
        if (Utils.isEmpty(email))
            return;

        String[] emails = Utils.getEmailParse(email);
        int len = emails!=null ? emails.length : 0;
        this.id = len>0 ? emails[0] : "";
        this.domain = len>1 ? emails[1] : "";
    }

    public void setGoogleEmailChecked(final boolean used) {
        this.googleEmailUsed = used;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
        // The nickname always mirrors the name, so join sends the name in both fields.
        nickName = name;
    }

    public void setOrgFile(String orgFile) {
        this.orgFile = orgFile;
    }

    public void setPhoneNumber(final String phoneNumber) {
        // A verified tranId belongs to one number, so a different number (ignoring dashes) drops
        // it.
        if (isThinkCallCompleted()) {
            if (!isSamePhoneNumber(phoneNumber))
                setTranId("");
        }

        this.phoneNumber = phoneNumber;
    }

    public void setRegionCode(final String regionCode) {
        // The region is stored first; with no phone number there is nothing to validate it
        // against.
        this.regionCode = regionCode;
        if (isEmpty(getPhoneNumber()))
            return;

        // An invalid region reports -100004 and drops verification, while a valid one is saved in
        // preferences as the user's nation code.
        if (isInvalidNationalCode(regionCode)) {
            if (getListener()!=null) getListener().onError(-100004);

            if (isThinkCallCompleted())
                setTranId("");
        } else {
            PreferenceUtil.getInstance().setUserNationCode(regionCode);
        }
    }

    public void setTranId(String tranId) {
        this.tranId = tranId;
    }

    public void syncContacts(final Callbacks.Callback1 callback) {
        // The device phone book is synced, and only a non-empty map of changed contacts is
        // uploaded under the current account id.
        PhoneBook.getInstance().sync(getAppContext(), true, (result, contacts, delContactIds, syncDate) -> {
            Map updateContacts = contacts != null ? (Map) contacts : null;
            if (updateContacts!=null && !updateContacts.isEmpty()) {
                ApiClient.getInstance().syncContacts(MyAccount.getInstance().getId(), updateContacts,
                        "", true, (result1, contacts1) -> {
                            if (callback==null) return;
                            callback.onDone(result1);
                        });
            } else {
                // Nothing to upload counts as success, whatever result the phone book sync gave.
                if (callback!=null) callback.onDone(Callbacks.SUCCESS);
            }
        });
    }

    @Override
    public void uninit() {
        super.uninit();
    }
}
