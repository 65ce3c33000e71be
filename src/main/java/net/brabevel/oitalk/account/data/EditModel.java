/*
 * Backs a single-field text editor whose row id, label, starting text, hint and EditType arrive as
 * Intent extras and are kept across recreation through the saved-state Bundle. getData gives the
 * trimmed text that the validators use. getError applies the car-number check only for
 * EditType.CAR_NUM. modifyRealName writes the text straight to the stored account and sends it to
 * the server.
 */
package net.brabevel.oitalk.account.data;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;

import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.account.presenter.EditContract;
import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Account;

public class EditModel extends BaseModel<EditContract.OnEditListener> {

    /**
     * Raw edited text, possibly untrimmed; readers use getData for the trimmed form.
     */
    private String data;
    private String label;
    private String hint;
    /**
     * Row id passed in extra "_id"; isModifyRealNameEnabled accepts only AccItem._ID.REAL_NAME.
     */
    private Serializable id = null;
    private EditType editType = EditType.DEFAULT;

    public EditModel(Context context) {
        super(context);
    }

    /**
     * Any server failure is reported as the fixed code -100097, and the server's own code is
     * dropped.
     */
    private void onModifyResult(final int error, final Object obj) {
        if (getListener() == null)
            return;

        if (error != 0) {
            getListener().onError(-100097);
            return;
        }

        getListener().onModifyDone();
    }

    /**
     * Null becomes "" so the validators can call isEmpty and the Utils checks without null tests.
     */
    public String getData() {
        return data != null ? data.trim() : "";
    }

    public String getHint() {
        return hint;
    }

    public Serializable getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Empty text passes because isInValidCarNum treats empty as valid; other edit types always
     * return 0.
     */
    public int getError() {
        if (editType != null && editType == EditType.CAR_NUM && isInValidCarNum())
            return -100026;

        return 0;
    }

    @Override
    public void init(Intent intent) {
        super.init(intent);
        id = intent.getSerializableExtra("_id");
        label = getIntentStr(intent, "label");
        data = getIntentStr(intent, "data");
        hint = getIntentStr(intent, "hint");

        Serializable type = intent.getSerializableExtra("edit_type");
        // An extra that is missing or of another type leaves editType as DEFAULT.
        if (type instanceof EditType)
            editType = (EditType) type;

        if (getListener() == null) {
            return;
        }
        getListener().onInitDone();
    }

    /**
     * Empty input counts as valid here, so a blank field reaches the length and required checks
     * elsewhere, not this one.
     */
    public boolean isInValidCarNum() {
        if (isEmpty(getData()))
            return false;

        return !Utils.isValidCarNum(getData());
    }

    public boolean isInValidEmail() {
        if (isEmpty(getData()))
            return false;

        return !Utils.validateEmailAddress(getData());
    }

    public boolean isModifyRealNameEnabled() {
        if (!(id instanceof AccItem._ID))
            return false;

        return id == AccItem._ID.REAL_NAME;
    }

    /**
     * Blank text finishes at once without a request. Otherwise the untrimmed text is set on
     * MyAccount's shared Account object, not a copy, before the put is sent.
     */
    public void modifyRealName() {
        final Account account = MyAccount.getInstance().get();
        if (isEmpty(data.trim())) {
            if (getListener() == null)
                return;

            getListener().onModifyDone();
            return;
        }

        account.real_name = data;
        ApiClient.getInstance().putAccount(account, false, false, (error, obj) -> onModifyResult(error, obj));
    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {
        super.restoreInstanceState(savedInstanceState);
        id = savedInstanceState.getSerializable("_id");
        label = savedInstanceState.getString("label", "");
        data = savedInstanceState.getString("data", "");
        // Falls back to the hint already held, unlike label and data, which fall back to "".
        hint = savedInstanceState.getString("hint", hint);

        Serializable type = savedInstanceState.getSerializable("edit_type");
        if (type instanceof EditType)
            editType = (EditType) type;

        if (getListener() == null) {
            return;
        }
        getListener().onInitDone();
    }

    @Override
    public void saveInstanceState(Bundle outState) {
        super.saveInstanceState(outState);
        outState.putSerializable("_id", id);
        outState.putString("label", label);
        outState.putString("data", data);
        outState.putString("hint", hint);
        if (editType != null)
            outState.putSerializable("edit_type", editType);
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public void uninit() {
        id = null;
        label = null;
        data = null;
        hint = null;
        super.uninit();
    }
}
