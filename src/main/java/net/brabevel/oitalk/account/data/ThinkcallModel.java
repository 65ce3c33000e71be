/*
 * Holds the phone number and region for the phone verification (think call) step and checks them.
 * Once verification returns a transaction id, it asks the server about the account state for that
 * number. init fills the number and region from the device. onThinkCallResult stores the tranId
 * and calls checkAccountState, which converts the number to E.164 and passes a boolean to the
 * listener. Only tranId survives recreation through the Bundle; the number and region are read
 * from the device again on init.
 */
package net.brabevel.oitalk.account.data;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import net.brabevel.common.util.CountryCodes;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.NetworkUtil;
import net.brabevel.common.util.PhoneNumberUtils;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.account.presenter.ThinkcallContract;
import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.api.ApiClient;

public class ThinkcallModel extends BaseModel<ThinkcallContract.OnThinkcallListener> {
    private String phoneNumber;
    private String regionCode;

    private String tranId;  // 씽크콜 요청 후 받은 id


    public ThinkcallModel(Context context) {
        super(context);
    }

    @Override
    public void init(Intent intent) {
        super.init(intent);

        // The phone is set before the region so setRegionCode validates against the device number.
        // When the device has no number, validation is skipped.
        setPhoneNumber(DeviceUtil.getPhoneNumber(getAppContext()));
        setRegionCode(DeviceUtil.getSimRegionCode(getAppContext()));

        if (getListener() != null) {
            getListener().onInitDone();
        }
    }

    @Override
    public void uninit() {
        super.uninit();
    }

    public void checkAccountState() {
        // Sends the E.164 form built from the stored phone number and region code.
        ApiClient.getInstance().checkAccountState(toE164(getPhoneNumber(), getRegionCode()), (res, payload) -> onAccountStateResult(res, payload)); // Get Available State
    }

    private String toE164(String phoneNumber, String regionCode) {
        return DeviceUtil.getPhoneNumberE164(phoneNumber, regionCode);
    }

    private void onAccountStateResult(int res, Object payload) {
        if (getListener() == null) return;

        // A non-zero result is reported as false; on success the payload is taken as the boolean
        // state.
        boolean accountState = (res == 0) ? (boolean) payload : false;
        getListener().onAccountState(accountState);
    }

    public String formattedPhoneNumberE164(String phoneNumber) {
        return DeviceUtil.getPhoneNumberE164(phoneNumber, getRegionCode());
    }

    /**********************************************************************************************
     * get
     *********************************************************************************************/
    public String getCountryName() {
        // Uses the SIM region rather than the regionCode field, so a region chosen later does not
        // change the name shown here.
        return CountryCodes.getInstance().getDisplayCountry(DeviceUtil.getSimRegionCode(getAppContext()));
    }

    public List<String> getDisplayCountries() {
        return CountryCodes.getInstance().getDisplayCountries();
    }

    /**
     * 액션에 따른 오류 코드 리턴
     *
     * @return 에러 코드
     */
    public int getErrorCode() {
        // Checks run in order and the first failure is returned: network, then empty phone, then
        // invalid region.
        if (!NetworkUtil.isConnected(App.context())) return -1;
        if (isEmpty(getPhoneNumber())) return -100003;
        if (isInvalidNationalCode(getRegionCode())) return -100004;
        return 0;
    }

    private String getDevicePhoneNumber() {
        return DeviceUtil.getPhoneNumber(getAppContext());
    }

    public String getNationalPhoneNumber(String phoneNumber) {
        return PhoneNumberUtils.formattedNationalPhoneNumber(phoneNumber);
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public String getTranId() {
        return tranId;
    }

    /**********************************************************************************************
     * set
     *********************************************************************************************/
    @Override
    public void restoreInstanceState(Bundle savedState) {
        super.restoreInstanceState(savedState);
        // A missing key yields "", which matches saveInstanceState leaving out an empty id.
        tranId = savedState.getString("tran_id", "");
    }

    @Override
    public void saveInstanceState(Bundle outState) {
        if (!isEmpty(tranId)) {
            outState.putString("tran_id", tranId);
        }

        super.saveInstanceState(outState);
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;

        if (isEmpty(getPhoneNumber())) return;

        // An invalid region reports -100004 and is not saved. A valid one is stored as the user's
        // nation code in preferences.
        if (isInvalidNationalCode(regionCode)) {
            if (getListener() != null) getListener().onError(-100004);
        } else {
            PreferenceUtil.getInstance().setUserNationCode(regionCode);
        }
    }

    public void setTranId(String tranId) {
        this.tranId = tranId;
    }

    /**********************************************************************************************
     * is
     *********************************************************************************************/
    public boolean isEmptyDevicePhoneNumber() {
        return isEmpty(getDevicePhoneNumber());
    }

    public boolean isForJoin(String phoneNumber) {
        // Only devices whose language is "ko" with a known device number can return true. Both
        // numbers go through the same E.164 conversion before comparing: the given one with the
        // model's region, the device one with the SIM region.
        if (!"ko".equals(DeviceUtil.getLan(getAppContext()))) return false;

        String devicePhoneNumber = getDevicePhoneNumber();
        if (isEmpty(devicePhoneNumber)) return false;

        phoneNumber = toE164(phoneNumber, getRegionCode());
        devicePhoneNumber = toE164(devicePhoneNumber, DeviceUtil.getSimRegionCode(getAppContext()));

        return phoneNumber.equals(devicePhoneNumber);
    }

    // 설정된 지역번호/전화번호가 잘못되었는지 체크
    public boolean isInvalidNationalCode(String regionCode) {
        return Utils.isInvalidPhoneNumber(getAppContext(), getNationalPhoneNumber(getPhoneNumber()), regionCode);
    }

    public void onThinkCallResult(Intent intent) {
        // The id is stored before the account state check, which sends only the phone number.
        setTranId(intent.getStringExtra("tran_id"));
        checkAccountState();
    }
}
