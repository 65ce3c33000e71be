/*
 * Backs a find-email screen. init fills the phone number from the device and the region from the
 * SIM, then notifies the listener. getError validates the inputs before the caller goes on.
 * onThinkCallResult reads a returned Intent, keeps its tran_id and on success calls findEmail.
 * findEmail sends the name and E.164 number to ApiClient and reports the returned list or an error
 * code. The listener may be null at any time, so every callback is guarded.
 */
package net.brabevel.oitalk.account.data;

import android.content.Context;
import android.content.Intent;

import java.util.List;

import net.brabevel.common.util.CountryCodes;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.NetworkUtil;
import net.brabevel.common.util.PhoneNumberUtils;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.account.presenter.FindEmailContract;
import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.api.ApiClient;

public class FindEmailModel extends BaseModel<FindEmailContract.OnFindEmailListener> {
    /**
     * All four start as empty strings rather than null, so the getters return "" until init or a
     * setter runs.
     */
    private String realName;
    private String phoneNumber;
    private String regionCode;
    private String tranId;

    public FindEmailModel(Context context) {
        super(context);

        realName = "";
        phoneNumber = "";
        regionCode = "";
        tranId = "";
    }

    @Override
    public void init(Intent intent) {
        super.init(intent);

        setRealName("");

        // The device may report no number, which is also what isPhoneNumberEditingAvailable
        // checks.
        String phoneNumberE164 = getDevicePhoneNumber();
        setPhoneNumber(phoneNumberE164);

        // This must come after setPhoneNumber, because setRegionCode only validates and saves the
        // region when a phone number is already set; swapping the order would skip both.
        String regionCode = DeviceUtil.getSimRegionCode(getAppContext());
        setRegionCode(regionCode);

        if (getListener() != null) {
            getListener().onInitDone();
        }
    }

    @Override
    public void uninit() {
        super.uninit();
    }

    public String getCountryName() {
        return CountryCodes.getInstance().getDisplayCountry(getRegionCode());
    }

    public List<String> getDisplayCountries() {
        return CountryCodes.getInstance().getDisplayCountries();
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Computed on each call from the current phone and region, so changing the region changes the
     * number that findEmail sends.
     */
    public String getPhoneNumberE164() {
        return Utils.getPhoneNumberE164(getAppContext(), getPhoneNumber(), getRegionCode() );
    }

    public String getRealName() {
        return realName;
    }

    /**
     * Checks run in order and the first failure wins: no network gives -1, empty name -100010,
     * empty phone -100003, a number invalid for the region -100004, otherwise 0. For example,
     * offline with an empty name still returns -1.
     */
    public int getError() {
        if (!NetworkUtil.isConnected(App.context())) {
            return -1;
        }

        if (isEmpty(getRealName()))
            return -100010;
        if (isEmpty(getPhoneNumber())) {
            return -100003;
        }
        // 전화번호 오류 체크
        if (isInvalidNationalCode(getRegionCode())) {
            return -100004;
        }

        return 0;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    /**
     * The region is stored even when invalid. With a non-empty phone, an invalid pairing sends
     * -100004 to the listener and leaves the saved nation code as it was; a valid one is written
     * to preferences.
     */
    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
        if (!isEmpty(getPhoneNumber()) ) {
            if (isInvalidNationalCode(regionCode)) {
                if (getListener() != null) {
                    getListener().onError(-100004);
                }
            } else {
                PreferenceUtil.getInstance().setUserNationCode(regionCode);
            }
        }
    }

    /**
     * Re-queries the device on each call; editing is allowed only when it reports no number.
     */
    public boolean isPhoneNumberEditingAvailable() {
        return isEmptyDevicePhoneNumber();
    }

    private String getDevicePhoneNumber() {
        String phoneNumber = DeviceUtil.getPhoneNumber(getAppContext());
        return phoneNumber;
    }

    public boolean isEmptyDevicePhoneNumber() {
        return isEmpty(getDevicePhoneNumber());
    }

    /**
     * The number always comes from the field, not a parameter; it is reduced to national form
     * before the check.
     */
    public boolean isInvalidNationalCode(String regionCode) {
        return Utils.isInvalidPhoneNumber(getAppContext(), getNationalPhoneNumber(getPhoneNumber()), regionCode);
    }

    public String getNationalPhoneNumber(String phoneNumber) {
        return PhoneNumberUtils.formattedNationalPhoneNumber(phoneNumber);
    }

    /**
     * A missing "error" extra counts as 0. A negative error is forwarded and gives false. An empty
     * tran_id gives -100008 and false, but still overwrites tranId. Otherwise findEmail starts and
     * true is returned before the server answers.
     */
    public boolean onThinkCallResult(Intent data) {
        int error = data.getIntExtra("error", 0);
        if (error < 0) {
            if (getListener() != null) {
                getListener().onError(error);
            }
            return false;
        }

        this.tranId = data.getStringExtra("tran_id");
        if (isEmpty(this.tranId)) {
            if (getListener() != null) {
                getListener().onError(-100008);
            }
            return false;
        }

        findEmail();
        return true;
    }

    public void findEmail() {
        // If the listener is gone the result is dropped. Data is used only when resultCode is 0,
        // so a non-zero code, null data or an empty list all end as -100012.
        ApiClient.getInstance().findEmail(getRealName(), getPhoneNumberE164(), (resultCode, data) -> {
            if (getListener() == null) {
                return;
            }

            List items = null;
            if (resultCode == 0 && data != null  ) {
                items = (List) data;
            }

            if (items == null || items.isEmpty()) {
                getListener().onError(-100012);
                return;
            }

            getListener().onFindEmailDone(items);
        });
    }

    public String getTranId() {
        return tranId;
    }
}
