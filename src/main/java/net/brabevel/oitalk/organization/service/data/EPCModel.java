/*
 * Holds the state of one editable field that is opened from an Intent: its kind, label, hint and
 * current text, plus a region code and a history of used phone numbers for the phone kinds. Call
 * init before the other accessors, because it fills every field from the extras. For RECV_PHONE
 * and its two EXTEND variants, init starts CountryCodeUtil.init through
 * ThreadUtil.runOnBackgroundThread, loads the saved history and records the current number.
 * onInitDone fires inside that Runnable for phone kinds, and directly during init for every other
 * kind. uninit drops the context and listener.
 */
package net.brabevel.oitalk.organization.service.data;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.CommonUtil;
import net.brabevel.common.util.CountryCodeUtil;
import net.brabevel.common.util.PhoneNumberUtils;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.R;

public class EPCModel {

    public static final int ERR_INVALID_CARNUM = -20000;

    private Context context = null;

    private String label = "";
    private String hint = "";
    private String data = "";
    private String nationCode = "";

    private OnEPCModelListener listener = null;

    private _ID id = null;

    private List<String> usedPhoneNumbers = new ArrayList<String>();

    /**
     * Only the three phone kinds get country names; every other kind gets null, so callers must
     * null-check.
     */
    public List<String> getContryNames() {
        if( id == _ID.RECV_PHONE || id == _ID.EXTEND_RECV_PHONE_1 || id == _ID.EXTEND_RECV_PHONE_2 ) {
            return CountryCodeUtil.getCountryNames();
        }
        return null;
    }

    /**
     * When no region is known (empty nationCode), the SIM region is used instead.
     */
    public String getCountryName() {
        String nc = nationCode;
        if( isEmptyText(nc) ) {
            nc = CountryCodeUtil.getSimRegionCode(context);
        }
        return CountryCodeUtil.getCountryName(nc);
    }

    /**
     * Removes every space, not only the ends: "010 1234 5678" becomes "01012345678". Dashes are
     * kept, so callers comparing against the history strip "-" themselves.
     */
    public String getData() {
        return data != null ? data.trim().replaceAll(" ", "") : "";
    }

    public String getHint() {
        return hint;
    }

    public _ID getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getNationCode() {
        return id == _ID.RECV_PHONE || id == _ID.EXTEND_RECV_PHONE_1 || id == _ID.EXTEND_RECV_PHONE_2 ? nationCode : null;
    }

    public interface OnEPCModelListener {
        void onInitDone();
    }

    public EPCModel(Context context, OnEPCModelListener listener) {
        this.context = context;
        this.listener = listener;
    }

    private String getStringExtraOrEmpty(Intent intent, String key) {
        String text = intent.getStringExtra(key);
        return isEmptyText(text) ? "" : text;
    }

    private void initCountryCodeAsync(final Callbacks.Callback0 done) {

        ThreadUtil.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {

                CountryCodeUtil.init();

                if( done != null ) {
                    done.onDone();
                }
            }
        });
    }

    private void loadUsedPhoneNumbers() {

        usedPhoneNumbers.clear();
        usedPhoneNumbers.addAll(PreferenceUtil.getInstance(context).getUsedPhoneNumbers());
    }

    public List<String> getUsedPhoneNumbers() {
        String data = getData();
        Debug.trace("+++++++++++ getUsedPhoneNumbers = " + data );
        // Uses the app's own number when the field is empty. Dashes are removed so it matches the
        // dash-less stored entries. The matching entry goes to the front, and the others keep
        // their saved order.
        String myPhoneNumber = isEmptyText(data) ? App.getPhoneNumber() : data;
        myPhoneNumber = myPhoneNumber.replace("-", "");
        List<String> list = new ArrayList<String>();
        for( String phoneNumber : usedPhoneNumbers ) {
            if( myPhoneNumber.equals(phoneNumber) ) {
                list.add(0, PhoneNumberUtils.getDisplayPhoneNumber(phoneNumber));
            } else {
                list.add(PhoneNumberUtils.getDisplayPhoneNumber(phoneNumber));
            }
        }
        return list;
    }

    public void init(Intent intent) {

        // A missing "_id" leaves id null, so none of the kind-specific branches below run.
        id = intent.getSerializableExtra("_id") != null ? (_ID)intent.getSerializableExtra("_id") : null;
        label = getStringExtraOrEmpty(intent, "label");
        hint = getStringExtraOrEmpty(intent, "hint");
        data = getStringExtraOrEmpty(intent, "data");

        if( id == _ID.CAR_NUM || id == _ID.EXTEND_CAR_NUM_1 || id == _ID.EXTEND_CAR_NUM_2 ) {
            // For car-number kinds, the hint from the Intent is replaced by a fixed string
            // resource.
            hint = context.getString(R.string.label_car_number_ex);
        }

        if( id == _ID.RECV_PHONE || id == _ID.EXTEND_RECV_PHONE_1 || id == _ID.EXTEND_RECV_PHONE_2 ) {
            Debug.trace("+++++++++++ init = " + data );
            // The region is taken from the initial data, so it stays empty when the data has no
            // recognisable number.
            nationCode = PhoneNumberUtils.getRegionCodeForNumber(data, "");

            initCountryCodeAsync(new Callbacks.Callback0() {
                @Override
                public void onDone() {
                    if( listener != null ) {
                        listener.onInitDone();
                    }
                }
            });
            // The history loads on the calling thread right after the async init is scheduled, so
            // it does not wait for the country codes.
            loadUsedPhoneNumbers();

            String myPhoneNumber = getData().replace("-", "").trim();
            // The current number is added only when it is new. savePhoneNumber then finds it at
            // index 0, removes it and reinserts it there, so the net effect is that it sits first
            // and the list is persisted.
            if( !isEmptyText(myPhoneNumber) && !isEqualPhoneNumber(myPhoneNumber) ) {
                usedPhoneNumbers.add(0, myPhoneNumber);
                savePhoneNumber();
            }
        } else {
            if (listener != null) {
                listener.onInitDone();
            }
        }
    }

    public boolean isEmptyText(String text) {
        return TextUtils.isEmpty(text);
    }

    public boolean isEqualPhoneNumber(final String myPhoneNumber) {

        for( String phoneNumber : usedPhoneNumbers ) {
            if( myPhoneNumber.equals(phoneNumber) ) {
                return true;
            }
        }
        return false;
    }

    public boolean isValidCarNum(final String carNum) {

        return CommonUtil.isValidCarNum(carNum);
    }

    /**
     * Only the last occurrence, scanning from the end, is removed before the number is put first
     * and the whole list is stored. For example, [A,B,C] with data B becomes [B,A,C]. Empty data
     * changes nothing.
     */
    public void savePhoneNumber() {
        String phoneNumber = getData().replaceAll("-", "").trim();
        if( isEmptyText(phoneNumber) ) {
            return;
        }
        for( int i=usedPhoneNumbers.size() - 1; i >= 0; i-- ) {
            if (phoneNumber.equals(usedPhoneNumbers.get(i))) {
                usedPhoneNumbers.remove(i);
                break;
            }
        }
        usedPhoneNumbers.add(0, phoneNumber);
        PreferenceUtil.getInstance(context).setUsedPhoneNumbers(usedPhoneNumbers);
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setNationCodeByCountryName(String countryName) {
        nationCode = CountryCodeUtil.getRegionCode(countryName);
    }

    public void uninit() {
        context = null;
        listener = null;
    }
}
