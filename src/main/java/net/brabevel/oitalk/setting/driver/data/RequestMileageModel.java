/*
 * Backs the mileage withdrawal request form: bank names read from a comma-separated asset, the
 * saved bank account from DBManager, and the requested amount set by the screen. getError checks
 * the form in a fixed order and isButtonEnabled allows submitting only when it returns 0.
 * postExchanges sends the amount and bank to the server and reports a result code and reason
 * through the RequestMileageContract listener.
 */
package net.brabevel.oitalk.setting.driver.data;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.FileUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Bank;
import net.brabevel.oitalk.api.model.Exchange;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.setting.driver.presenter.RequestMileageContract;

public class RequestMileageModel {
    /**
     * Index 0 always holds the placeholder label, so an index of 0 means no bank is chosen.
     */
    private List<String> banks = new ArrayList();
    private int reqMileage = 0;
    /**
     * Stays null when the asset is empty, and the setters do nothing while it is null.
     */
    private Bank bank = null;
    private int progressId = -1;

    private Context context;
    private RequestMileageContract.OnRequestMileageListener listener = null;

    public RequestMileageModel(Context context, RequestMileageContract.OnRequestMileageListener onRequestMileageListener) {
        this.context = context;
        this.listener = onRequestMileageListener;
    }

    /**
     * The placeholder goes in first. An empty asset returns before the saved bank is read, so bank
     * stays null and the form cannot pass getError.
     */
    private void loadBanks() {
        String readAsset = FileUtil.readAsset(this.context, "etc/bank_list.txt");
        this.banks.add(this.context.getString(R.string.label_bank_name));
        if (TextUtils.isEmpty(readAsset)) {
            return;
        }
        for (String bankName : readAsset.split(",")) {
            this.banks.add(bankName);
        }
        this.bank = DBManager.getInstance().getBank();
        if (this.bank == null) {
            this.bank = new Bank();
        }
    }

    public String getBankAccountName() {
        return this.bank != null ? this.bank.account_name : "";
    }

    public String getBankAccountNumber() {
        return this.bank != null ? this.bank.num : "";
    }

    /**
     * Matches by name; a saved name not in the list, or a null name, gives 0.
     */
    public int getBankIdx() {
        for (int i = 0; i < this.banks.size(); i++) {
            if (this.banks.get(i).equals(getBankName())) {
                return i;
            }
        }
        return 0;
    }

    public String getBankName() {
        return this.bank != null ? this.bank.name : "";
    }

    public List<String> getBanks() {
        return this.banks;
    }

    /**
     * Checks run in order and the first failure wins. For example, an amount of 0 gives -100000
     * because it is not above the minimum of 0; with 10000, a chosen bank and an empty account
     * name it gives -100002.
     */
    public int getError() {
        if (getReqMileage() <= getMinMileage()) {
            return -100000;
        }
        if (getBankIdx() == 0) {
            return -100001;
        }
        if (TextUtils.isEmpty(getBankAccountName())) {
            return -100002;
        }
        return TextUtils.isEmpty(getBankAccountNumber()) ? -100003 : 0;
    }

    public int getMileage() {
        return DBManager.getInstance().getOidriverMileage(App.getAccountId());
    }

    /**
     * Fixed step of 10000 for the amount control.
     */
    public int getMileageStep() {
        return 10000;
    }

    public int getMinMileage() {
        return 0;
    }

    public int getProgressId() {
        return this.progressId;
    }

    public int getReqMileage() {
        return this.reqMileage;
    }

    public void init(Intent intent) {
        loadBanks();
        if (this.listener != null) {
            this.listener.onInitDone();
        }
    }

    public boolean isButtonEnabled() {
        return getError() == 0;
    }

    /**
     * Sends the requested amount and the bank object as they stand.
     */
    public void postExchanges() {
        ApiClient.getInstance().postExchanges(getReqMileage(), this.bank, new Callbacks.Callback3() {
            @Override
            public void onDone(int resultCode, Object result, Object extra) {
                Exchange exchange;
                if (resultCode == 0 && result != null) {
                    exchange = (Exchange) result;
                } else {
                    exchange = null;
                }

                if (listener != null) {
                    // A returned Exchange reports 0 and its reason. Otherwise the code comes from
                    // result as an Integer, or -1 when result is null, for example a result code
                    // of 0 with a null body, and the reason is "".
                    listener.onExchangesDone(exchange != null ? 0 : result != null ? ((Integer) result).intValue() : -1, exchange != null ? exchange.reason : "");
                }
            }
        });
    }

    public void setBankAccountName(String accountName) {
        if (this.bank != null) {
            this.bank.account_name = accountName;
        }
    }

    public void setBankAccountNumber(String num) {
        if (this.bank != null) {
            this.bank.num = num;
        }
    }

    public void setBankName(String name) {
        if (this.bank != null) {
            this.bank.name = name;
        }
    }

    public void setProgressId(int progressId) {
        this.progressId = progressId;
    }

    public void setReqMileage(int reqMileage) {
        this.reqMileage = reqMileage;
    }

    /**
     * After this banks is null, so getBanks and getBankIdx must not be called.
     */
    public void uninit() {
        if (this.banks != null) {
            this.banks.clear();
        }
        this.banks = null;
        this.bank = null;
        this.context = null;
        this.listener = null;
    }
}
