/*
 * Backs a screen that trades driver mileage for a bank transfer. init loads the saved bank from
 * OidriverDB, reads a comma-separated bank list asset on a background thread, and reports
 * onInitDone on the main thread. The view sets the amount and bank fields, and getError and
 * isEnabled decide whether a request may go out. postExchanges submits the amount and bank through
 * ApiClient, and the reply is reported as onExchangeDone with the server's reason, or as onError.
 */
package net.brabevel.oitalk.settings.driver.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.FileUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Bank;
import net.brabevel.oitalk.api.model.Exchange;
import net.brabevel.oitalk.database.OidriverDB;
import net.brabevel.oitalk.settings.driver.presenter.MileageExchangeContract;

public class MileageExchangeModel extends BaseModel<MileageExchangeContract.OnMileageExchangeListener> {

    /**
     * After loadBankList, entry 0 is the label_bank_name placeholder and not a bank. uninit sets
     * this list to null, and a loadBankList that starts after that returns early.
     */
    private      List<String> bankNames      = new ArrayList<>();

    private      Bank         bank;
    /**
     * Amount chosen by the user. getError rejects zero or negative values.
     */
    private int mileageExchange;

    public MileageExchangeModel(Context context) {
        super(context);
    }

    public void setMileageExchange(int mileageExchange) {
        this.mileageExchange = mileageExchange;
    }

    public Bank getBank() {
        return bank;
    }

    public int getMileage() {
        return OidriverDB.getInstance().getOidriverMileage(MyAccount.getInstance().getId());
    }

    /**
     * Fixed step of 10000, formatted into the description text by getDesc.
     */
    public int getMileageStep() {
        return 10000;
    }

    public int getMileageExchange() {
        return mileageExchange;
    }

    public String getMileageToString(int mileage) {
        return Utils.getDecimalFormat(mileage);
    }

    public String getMileageExchangeToString() {
        return Utils.getDecimalFormat(getMileageExchange());
    }

    /**
     * Reads the stored mileage from the database on every call, through getMileage.
     */
    public int getMaxMileage() {
        return getMileage();
    }

    public int getMinMileage() {
        return 0;
    }

    /**
     * Linear search of bankNames for bank.name. No bank, no match, or a match on the placeholder
     * all give 0. Example: names [label, A, B] with bank.name "B" gives 2.
     */
    public int getBankNameIdx() {

        if (getBank() == null) return 0;

        Bank bank = getBank();

        int idx = 0;
        for (int i=0; i < bankNames.size(); i++) {
            if (bankNames.get(i).equals(bank.name)) {
                idx = i;
                break;
            }
        }
        return  idx;
    }

    public String getDesc(int selectedBankIndex) {
        StringBuilder text = new StringBuilder();

        int mileageStep = getMileageStep();

        text.append(String.format(getString(R.string.msg_mileage_request_desc0), Utils.getDecimalFormat(mileageStep)));
        return text.toString();
    }

    public List<String> getBankNames() {
        return bankNames;
    }

    public boolean isEnabled() {
        return getError() >= 0;
    }

    /**
     * Returns -1 for a non-positive amount, a name not found in the list (index 0), or an empty
     * name or account number, and 0 otherwise. A non-zero index implies bank is non-null, so
     * meBank can be dereferenced safely below.
     */
    public int getError() {
        int mileageExchange = getMileageExchange();

        if (mileageExchange <= 0) return -1;

        if (getBankNameIdx() == 0) return -1;

        Bank meBank = getBank();
        if (isEmpty(meBank.name)) return -1;
        if (isEmpty(meBank.num)) return -1;

        return 0;
    }

    @Override
    public void init(Intent intent) {
        super.init(intent);

        // Can be null. The setBank* methods create a Bank on first write.
        bank = OidriverDB.getInstance().getBank();

        // 뱅크 정보
        loadBankListAsync(() -> notifyInitDone());
    }

    private void clearBankNames() {
        if (bankNames != null) bankNames.clear();
    }

    private void notifyInitDone() {
        if (getListener() != null) getListener().onInitDone();
    }

    @Override
    public void uninit() {

        // Setting the list to null makes a loadBankList that has not yet read bankNames return
        // early.
        if (bankNames != null) bankNames.clear();
        bankNames = null;
        bank = null;
        super.uninit();
    }

    public void postExchanges() {
        ApiClient.getInstance().postExchanges(getMileageExchange(), getBank(), (error, data) -> onExchangeResult(error, data));
    }

    /**
     * Only error == -1 is a failure, with the code taken from data or -100033. Anything else
     * reports onExchangeDone with exchange.reason, or "" when data is null.
     */
    private void onExchangeResult(int error, Object data) {

        if (error == -1) {
            int error_code = data != null ? (int)data : -100033;

            if (getListener() != null) getListener().onError(error_code);
            return;
        }
        Exchange exchange = data != null ? (Exchange)data : null;
        if (getListener() != null) getListener().onExchangeDone(exchange != null ? exchange.reason : "");
    }

    /**
     * Each setter creates the Bank lazily, so the view can fill the fields in any order.
     */
    public void setBankName(String bankName) {
        if (bank == null) bank = new Bank();
        bank.name = bankName;
    }

    public void setBankNum(String bankNum) {
        if (bank == null) bank = new Bank();
        bank.num = bankNum;
    }

    public void setBankAccountName(String bankAccountName) {
        if (bank == null) bank = new Bank();
        bank.account_name = bankAccountName;
    }

    @Override
    public void restoreInstanceState(Bundle args) {
        super.restoreInstanceState(args);
    }

    @Override
    public void saveInstanceState(Bundle args) {
        super.saveInstanceState(args);
    }

    private void loadBankListAsync(Callbacks.Callback0 callback) {
        executeBackgroundThread(() -> loadBankList(callback));
    }

    private static void runCallback(Callbacks.Callback0 callback) {
        if (callback != null) {
            callback.onDone();
        }
    }

    /**
     * Runs on a background thread. It works through the local reference names, so an uninit during
     * the loop cannot set it to null.
     */
    private void loadBankList(Callbacks.Callback0 callback) {

        List<String> names = bankNames;
        if (names == null) return;

        clearBankNames();

        String content = FileUtil.readAsset(getAppContext(), "etc/bank_list.txt");
        // The placeholder is added before the content check, so an empty asset leaves only the
        // placeholder in the list.
        names.add(getString(R.string.label_bank_name));

        if (isEmpty(content)) return;

        // Example: "A,B" adds "A" and "B" after the placeholder. split does not trim, so any
        // spaces around the commas stay in the names.
        String[] list = content.split(",");
        int length = list.length;

        for (int i=0; i < length; i++) {
            names.add(list[i]);
        }

        // The callback is posted to the main thread, where notifyInitDone calls the listener.
        executeMainThread(() -> runCallback(callback));
    }
}
