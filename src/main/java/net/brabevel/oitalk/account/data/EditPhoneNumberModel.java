/*
 * Keeps the list of previously used phone numbers, stored in preferences with hyphens removed, for
 * a phone-number edit screen. init loads the list and adds an incoming number to the front if it
 * is new. getUsedPhoneNumbers formats the list for display with the current number first.
 * savePhoneNumber moves the current number to the front and writes the list back.
 */
package net.brabevel.oitalk.account.data;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.PhoneNumberUtils;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.account.presenter.EditPhoneNumberContract;
import net.brabevel.oitalk.activity.base.model.BaseModel;

public class EditPhoneNumberModel extends BaseModel<EditPhoneNumberContract.OnEditPhoneNumberListener> {

    private Serializable id = null;
    private String label;
    private String data;
    /**
     * Digits-only numbers, most recent first; reloaded from preferences by init and
     * restoreInstanceState.
     */
    private List<String> usedPhoneNumbers = new ArrayList<>();

    public EditPhoneNumberModel(Context context) {
        super(context);
    }

    private void loadUsedPhoneNumbers() {
        usedPhoneNumbers.clear();
        usedPhoneNumbers.addAll(PreferenceUtil.getInstance().getUsedPhoneNumbers());
    }

    public String getData() {
        return data;
    }

    public Serializable getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    /**
     * The number to promote comes from the edited text, then the signed-in account's mobile
     * number, then the device number. The matching entry moves to index 0 and the others keep
     * their stored order. Comparison uses the hyphen-free form, so a typed "xxx-xxxx" matches a
     * stored "xxxxxxx".
     */
    public List<String> getUsedPhoneNumbers() {
        String tempData = getData();
        if (isEmpty(tempData)) {
            if (MyAccount.getInstance().get() != null)
                tempData = MyAccount.getInstance().getMobiPhone();
            else
                tempData = DeviceUtil.getPhoneNumber(getAppContext());
        }

        final String data = tempData.replace("-", "").trim();
        List<String> result = new ArrayList<>();

        for (String usedPhoneNumber : usedPhoneNumbers) {
            if (data.equals(usedPhoneNumber))
                result.add(0, PhoneNumberUtils.formattedNationalPhoneNumber(usedPhoneNumber));
            else
                result.add(PhoneNumberUtils.formattedNationalPhoneNumber(usedPhoneNumber));
        }
        return result;
    }

    @Override
    public void init(Intent intent) {
        super.init(intent);
        id = intent.getSerializableExtra("_id");
        label = getIntentStr(intent, "label");
        data = getIntentStr(intent, "data");

        loadUsedPhoneNumbers();

        // Only a non-empty number not yet in the list is prepended and saved; a known number
        // leaves the stored order unchanged.
        final String phoneNumber = data.replace("-", "").trim();
        if (!isEmpty(phoneNumber) && !isEqualPhoneNumber(phoneNumber)) {
            usedPhoneNumbers.add(0, phoneNumber);
            savePhoneNumber();
        }

        if (getListener() == null) {
            return;
        }
        getListener().onInitDone();
    }

    /**
     * Exact string match, so the caller must strip hyphens and spaces first.
     */
    public boolean isEqualPhoneNumber(final String phoneNumber) {
        for (String usedPhoneNumber : usedPhoneNumbers) {
            if (phoneNumber.equals(usedPhoneNumber))
                return true;
        }
        return false;
    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {
        super.restoreInstanceState(savedInstanceState);
        id = savedInstanceState.getSerializable("_id");
        label = savedInstanceState.getString("label", "");
        data = savedInstanceState.getString("data", "");

        // Reloads from preferences without re-adding data, since init already saved it.
        loadUsedPhoneNumbers();

        if (getListener() == null) {
            return;
        }
        getListener().onInitDone();
    }

    @Override
    public void saveInstanceState(Bundle outState) {
        super.saveInstanceState(outState);
        // Null fields are skipped; restore then reads id as null and label and data as "".
        if (id != null)
            outState.putSerializable("_id", id);
        if (label != null)
            outState.putString("label", label);
        if (data != null)
            outState.putString("data", data);
    }

    /**
     * Removes one existing copy, found by scanning from the end, then puts the number first, so
     * re-saving a known number reorders the list. Blank input writes nothing.
     */
    public void savePhoneNumber() {
        final String data = getData().replaceAll("-", "").trim();
        if (isEmpty(data))
            return;

        for (int index = usedPhoneNumbers.size() - 1; index >= 0; index--) {
            if (data.equals(usedPhoneNumbers.get(index))) {
                usedPhoneNumbers.remove(index);
                break;
            }
        }

        usedPhoneNumbers.add(0, data);
        PreferenceUtil.getInstance().setUsedPhoneNumbers(usedPhoneNumbers);
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public void uninit() {
        id = null;
        label = null;
        data = null;
        super.uninit();
    }
}
