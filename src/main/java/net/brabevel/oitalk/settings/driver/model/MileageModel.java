/*
 * Loads a driver's mileage screen data and reports to a listener in three stages. On init or
 * restore it builds the exchange-request rows from the local database and signals init done. It
 * then reads usage logs on a background thread, swaps them in on the main thread and signals load
 * done, which starts a server sync. A successful sync rebuilds the rows, reloads the logs the same
 * way and signals sync done, while a failed one reports an error code. The row list, log list,
 * date formats and one shared StringBuilder belong to the model and are released in uninit.
 */
package net.brabevel.oitalk.settings.driver.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DateUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Bank;
import net.brabevel.oitalk.api.model.Charge;
import net.brabevel.oitalk.api.model.Exchange;
import net.brabevel.oitalk.api.model.UsageMileageLog;
import net.brabevel.oitalk.api.model.Use;
import net.brabevel.oitalk.database.OidriverDB;
import net.brabevel.oitalk.settings.driver.model.data.MileageInfoItem;
import net.brabevel.oitalk.settings.driver.presenter.MileageContract;

public class MileageModel extends BaseModel<MileageContract.OnMileageListener> {
    private List<MileageInfoItem> infoItems = new ArrayList<>();
    private List<UsageMileageLog> logs = new ArrayList<>();
    /**
     * Index 0 holds a month-day pattern and index 1 a year-month-day pattern, both built once in
     * initDateFormats; formatRequestDate reads index 1.
     */
    private SimpleDateFormat[] dateFormats = new SimpleDateFormat[2];
    /**
     * Scratch buffer shared by formatBank, formatReason and initDateFormats; each resets it with
     * setLength(0) and takes toString before another caller uses it, and interleaved use from two
     * threads would mix their text.
     */
    private StringBuilder textBuilder = new StringBuilder();

    public MileageModel(Context context) {
        super(context);
        initDateFormats();
    }

    /**
     * Rebuilds the rows for the latest exchange request. Date, bank account, amount and state are
     * always added, each falling back to a none label or 0 when value is null, and a reason row is
     * added only when the reason is non-empty.
     */
    private void fillExchangeInfo(Exchange value) {
        clearInfoItems();

        infoItems.add(new MileageInfoItem(
                MileageInfoItem._ID.REQUEST_DATE,
                getString(R.string.label_request_date),
                formatRequestDate(value != null ? value.reg_dt : ""),
                0
        ));
        infoItems.add(new MileageInfoItem(
                MileageInfoItem._ID.BANK_NUM,
                getString(R.string.label_bank_account_number),
                formatBank(value != null ? value.bank : null),
                0
        ));
        infoItems.add(new MileageInfoItem(
                MileageInfoItem._ID.EXCHANGE,
                getString(R.string.label_calculate_mileage),
                formatMileage(value != null ? value.getValue() : 0),
                0
        ));
        infoItems.add(new MileageInfoItem(
                MileageInfoItem._ID.STATE,
                getString(R.string.label_state),
                formatState(value != null ? value.state : ""),
                0
        ));
        // The reason row has an empty label and passes 1 as its last argument, where the four
        // fixed rows pass 0.
        final String reason = formatReason(value != null ? value.reason : "");
        if (!isEmpty(reason)) {
            infoItems.add(new MileageInfoItem(
                    MileageInfoItem._ID.REASON,
                    "",
                    reason,
                    1
            ));
        }
    }

    private Exchange loadExchange() {
        return OidriverDB.getInstance().getExchange();
    }

    private void clearInfoItems() {
        if (infoItems != null) {
            infoItems.clear();
        }
    }

    private void clearLogs() {
        if (logs != null) {
            logs.clear();
        }
    }

    /**
     * Example: a bank with name A and number 12-34 gives (A)12-34.
     */
    private String formatBank(Bank bank) {
        if (bank == null) {
            return getString(R.string.label_none);
        }
        textBuilder.setLength(0);
        textBuilder.append("(")
                .append(bank.name)
                .append(")")
                .append(bank.num);
        return textBuilder.toString();
    }

    /**
     * The stored timestamp is UTC; it becomes a local Date before being formatted with the
     * year-month-day pattern.
     */
    private String formatRequestDate(String value) {
        if (TextUtils.isEmpty(value)) {
            return getString(R.string.label_none);
        }
        final Date date = DateUtil.convertUTCToLocalDate(value);
        return dateFormats[1].format(date);
    }

    private String formatMileage(int mileage) {
        return Utils.getDecimalFormat(mileage);
    }

    /**
     * An empty result tells fillExchangeInfo to leave out the reason row.
     */
    private String formatReason(String reason) {
        if (isEmpty(reason)) {
            return "";
        }
        textBuilder.setLength(0);
        textBuilder.append("※")
                .append(" ")
                .append(reason);
        return textBuilder.toString();
    }

    /**
     * progress, reject, confirm and complete each map to their own label; any other non-empty
     * value falls through to the cancel label.
     */
    private String formatState(String state) {
        if (isEmpty(state)) {
            return getString(R.string.label_none);
        }
        int resId;
        if ("progress".equals(state)) {
            resId = R.string.label_proceeding;
        } else if ("reject".equals(state)) {
            resId = R.string.label_refusal;
        } else if ("confirm".equals(state)) {
            resId = R.string.label_confirm;
        } else if ("complete".equals(state)) {
            resId = R.string.label_done;
        } else {
            resId = R.string.label_cancel;
        }
        return getString(resId);
    }

    private void initDateFormats() {
        textBuilder.setLength(0);
        textBuilder.append("M")
                .append(getString(R.string.label_month))
                .append(" ")
                .append("d")
                .append(getString(R.string.label_day));
        dateFormats[0] = DateUtil.initSimpleDateFormat(textBuilder.toString());
        textBuilder.setLength(0);
        textBuilder.append("yyyy")
                .append(getString(R.string.label_year))
                .append(" ")
                .append("M")
                .append(getString(R.string.label_month))
                .append(" ")
                .append("d")
                .append(getString(R.string.label_day));
        dateFormats[1] = DateUtil.initSimpleDateFormat(textBuilder.toString());
    }

    /**
     * Rows are filled and onInitDone fires first; the background log load then leads to
     * handleLoadDone and the server sync.
     */
    private void loadData() {
        fillExchangeInfo(loadExchange());
        if (getListener() != null) {
            getListener().onInitDone();
        }
        runInBackground(this::handleLoadDone);
    }

    // 백그라운드에서 마일리지 사용내역을 조회해 멤버 변수에 업데이트
    private void loadLogsInBackground(Callbacks.Callback0 callback) {
        // The list is cleared and refilled together on the main thread.
        final List<UsageMileageLog> loaded = OidriverDB.getInstance().getUsageMileageLogs();
        // The null check skips the update once uninit has released the list, and the callback is
        // then not run either.
        executeMainThread(() -> {
            if (logs == null) {
                return;
            }
            clearLogs();
            logs.addAll(loaded);
            runCallback(callback);
        });
    }

    /**
     * Runs on the main thread after the first log load and chains it into a server request, so a
     * restore also triggers a sync.
     */
    private void handleLoadDone() {
        if (getListener() != null) {
            getListener().onLoadDone();
        }
        getOidriversInfo();
    }

    /**
     * Code -1 means failure, and result then holds the Integer error code, with -100032 used when
     * it is null. Any other code rebuilds the rows from the database and reloads the logs before
     * onSyncDone fires.
     */
    private void onOidriversInfoResult(int code, Object result) {
        if (getListener() == null) {
            return;
        }
        if (code == -1) {
            if (getListener() != null) {
                final int error = result != null ? (Integer) result : -100032;
                getListener().onError(error);
            }
        } else {
            fillExchangeInfo(loadExchange());
            runInBackground(this::notifySyncDone);
        }
    }

    /**
     * refresh calls this directly and skips the local load.
     */
    public void getOidriversInfo() {
        ApiClient.getInstance().getOidriversInfo(this::onOidriversInfoResult);
    }

    private void notifySyncDone() {
        if (getListener() != null) {
            getListener().onSyncDone();
        }
    }

    /**
     * All log loads go through loadLogsInBackground, so the callback runs on the main thread only
     * after the log list has been replaced.
     */
    private void runInBackground(Callbacks.Callback0 callback) {
        executeBackgroundThread(() -> loadLogsInBackground(callback));
    }

    private static void runCallback(Callbacks.Callback0 callback) {
        if (callback != null) {
            callback.onDone();
        }
    }

    /**
     * Builds an exchange dated now, with a bank, a rejected state, a reason and an amount, which
     * through fillExchangeInfo would give all five rows.
     */
    private Exchange createSampleExchange() {
        Exchange exchange = new Exchange();
        exchange.reg_dt = DateUtil.getCurrentLocalTimeToUtc();
        exchange.bank = new Bank();
        exchange.bank.name = "우리은행";
        exchange.bank.num = "0000-000-000000";
        exchange.bank.account_name = "홍길동";
        exchange.state = "reject";
        exchange.reason = "계좌번호가 올바르지 않습니다.";
        exchange.value = 200000;
        return exchange;
    }

    /**
     * Builds ten logs with ids 1 to 10. Ids 2 and 7 are settlements carrying the one Use object,
     * the rest are charges carrying the one Charge object, and all share a single balance.
     */
    private List<UsageMileageLog> createSampleLogs() {
        List<UsageMileageLog> logs = new ArrayList<>();
        Charge charge = new Charge();
        charge.value = 10000;
        Use use = new Use();
        use.value = 20000;
        Integer balance = 200000;
        logs.add(new UsageMileageLog(
                "1", MyAccount.getInstance().getId(), "charge",
                charge, null, balance, DateUtil.getCurrentLocalTimeToUtc()
        ));
        logs.add(new UsageMileageLog(
                "2", MyAccount.getInstance().getId(), "settlement",
                null, use, balance, DateUtil.getCurrentLocalTimeToUtc()
        ));
        logs.add(new UsageMileageLog(
                "3", MyAccount.getInstance().getId(), "charge",
                charge, null, balance, DateUtil.getCurrentLocalTimeToUtc()
        ));
        logs.add(new UsageMileageLog(
                "4", MyAccount.getInstance().getId(), "charge",
                charge, null, balance, DateUtil.getCurrentLocalTimeToUtc()
        ));
        logs.add(new UsageMileageLog(
                "5", MyAccount.getInstance().getId(), "charge",
                charge, null, balance, DateUtil.getCurrentLocalTimeToUtc()
        ));
        logs.add(new UsageMileageLog(
                "6", MyAccount.getInstance().getId(), "charge",
                charge, null, balance, DateUtil.getCurrentLocalTimeToUtc()
        ));
        logs.add(new UsageMileageLog(
                "7", MyAccount.getInstance().getId(), "settlement",
                null, use, balance, DateUtil.getCurrentLocalTimeToUtc()
        ));
        logs.add(new UsageMileageLog(
                "8", MyAccount.getInstance().getId(), "charge",
                charge, null, balance, DateUtil.getCurrentLocalTimeToUtc()
        ));
        logs.add(new UsageMileageLog(
                "9", MyAccount.getInstance().getId(), "charge",
                charge, null, balance, DateUtil.getCurrentLocalTimeToUtc()
        ));
        logs.add(new UsageMileageLog(
                "10", MyAccount.getInstance().getId(), "charge",
                charge, null, balance, DateUtil.getCurrentLocalTimeToUtc()
        ));
        return logs;
    }

    public List<MileageInfoItem> getItems() {
        return infoItems;
    }

    /**
     * Returns the live list, which each load clears and refills in place and which is null after
     * uninit.
     */
    public List<UsageMileageLog> getLogs() {
        return logs;
    }

    /**
     * Read from the database for the current account on each call, independent of the model's
     * lists.
     */
    public String getMileage() {
        final String myId = MyAccount.getInstance().getId();
        final int mileage = OidriverDB.getInstance().getOidriverMileage(myId);
        return Utils.getDecimalFormat(mileage);
    }

    public int getHistoryCount() {
        return 30;
    }

    @Override
    public void init(Intent intent) {
        super.init(intent);
        loadData();
    }

    @Override
    public void saveInstanceState(Bundle outState) {
        super.saveInstanceState(outState);
    }

    /**
     * Nothing is written to the bundle, so a restore reruns the whole load and sync sequence.
     */
    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {
        super.restoreInstanceState(savedInstanceState);
        loadData();
    }

    /**
     * Once the lists are nulled, late main-thread callbacks skip their updates. The formats and
     * the buffer are dropped too, so no formatting method may run afterwards.
     */
    @Override
    public void uninit() {
        clearInfoItems();
        infoItems = null;
        clearLogs();
        logs = null;
        for (int i = 0; i < dateFormats.length; i ++) {
            dateFormats[i] = null;
        }
        dateFormats = null;
        textBuilder = null;
        super.uninit();
    }

    public void refresh() {
        getOidriversInfo();
    }
}
