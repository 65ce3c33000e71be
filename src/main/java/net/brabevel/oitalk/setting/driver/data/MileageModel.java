/*
 * Backs the mileage screen: it keeps the latest exchange request and the usage log list, both read
 * from DBManager on a background thread, and refreshes them from the server through
 * getOidriversInfo. init loads the database copy, calls onInitDone, then starts syncOidriversInfo.
 * The sync rereads the database only when the server call returns 0, and in either case ends with
 * onSyncDone. The listener calls are made from inside the background runnable, and the same logs
 * list is cleared and refilled there.
 */
package net.brabevel.oitalk.setting.driver.data;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DateUtil;
import net.brabevel.common.util.SysUtil;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Bank;
import net.brabevel.oitalk.api.model.Charge;
import net.brabevel.oitalk.api.model.Exchange;
import net.brabevel.oitalk.api.model.UsageMileageLog;
import net.brabevel.oitalk.api.model.Use;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.setting.driver.presenter.MileageContract;

public class MileageModel {
    private Context context = null;

    /**
     * Latest exchange request from the database; null until the first load finishes.
     */
    private Exchange exchange = null;

    /**
     * One list instance for the model's lifetime, emptied and refilled on each load, so a
     * reference from getLogs sees every reload.
     */
    private List<UsageMileageLog> logs = new ArrayList<>();

    private MileageContract.OnMileageListener listener = null;

    public MileageModel(Context context, MileageContract.OnMileageListener onMileageListener) {
        this.context = context;
        this.listener = onMileageListener;
    }

    private void clearLogs() {
        List<UsageMileageLog> list = this.logs;
        if (list == null) {
            return;
        }
        list.clear();
    }

    /**
     * Wraps the three-argument API callback in a two-argument one and drops the extra value.
     */
    private void loadOidriversInfo(Callbacks.Callback2 callback) {
        ApiClient.getInstance().getOidriversInfo(new Callbacks.Callback3() {
            public void onDone(int resultCode, Object result, Object extra) {
                if (callback != null) {
                    callback.onDone(resultCode, result);
                }
            }
        });
    }

    /**
     * 테스트용 샘플 환전 데이터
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
     * 테스트용 샘플 마일리지 내역
     */
    private List<UsageMileageLog> createSampleLogs() {
        ArrayList arrayList = new ArrayList();
        Charge charge = new Charge();
        charge.value = 10000;
        Use use = new Use();
        use.value = 20000;
        arrayList.add(new UsageMileageLog("1", App.getAccountId(), "charge", charge, null, 200000, DateUtil.getCurrentLocalTimeToUtc()));
        arrayList.add(new UsageMileageLog("2", App.getAccountId(), "settlement", null, use, 200000, DateUtil.getCurrentLocalTimeToUtc()));
        arrayList.add(new UsageMileageLog("3", App.getAccountId(), "charge", charge, null, 200000, DateUtil.getCurrentLocalTimeToUtc()));
        arrayList.add(new UsageMileageLog("4", App.getAccountId(), "charge", charge, null, 200000, DateUtil.getCurrentLocalTimeToUtc()));
        arrayList.add(new UsageMileageLog("5", App.getAccountId(), "charge", charge, null, 200000, DateUtil.getCurrentLocalTimeToUtc()));
        return arrayList;
    }

    /**
     * Replaces exchange and refills logs from the database off the main thread, then runs callback
     * in that same runnable.
     */
    private void loadLogsFromDb(Callbacks.Callback0 callback) {
        ThreadUtil.runOnBackgroundThread(new Runnable() {
            public void run() {
                if (exchange != null) {
                    exchange = null;
                }

                exchange = DBManager.getInstance().getExchange();
                clearLogs();
                logs.addAll(DBManager.getInstance().getUsageMileageLogs());
                if (callback != null) {
                    callback.onDone();
                }
            }
        });
    }

    private void sortLogs(List<UsageMileageLog> list) {
        if (list == null || list.size() < 2) {
            return;
        }
        Collections.sort(list);
    }

    public Exchange getExchange() {
        return this.exchange;
    }

    /**
     * A fixed count that does not depend on the loaded logs.
     */
    public String getHistoryCount() {
        return "30";
    }

    public List<UsageMileageLog> getLogs() {
        return this.logs;
    }

    /**
     * Reads the current account's mileage from the database on each call and formats it with
     * SysUtil's decimal format.
     */
    public String getMileage() {
        return SysUtil.getDecimalFormat(DBManager.getInstance().getOidriverMileage(App.getAccountId()));
    }

    /**
     * The Intent is not read.
     */
    public void init(Intent intent) {
        loadLogsFromDb(new Callbacks.Callback0() {
            @Override
            public void onDone() {
                if (listener != null) {
                    listener.onInitDone();
                }
                syncOidriversInfo();
            }
        });
    }

    /**
     * A non-zero result skips the database reload, so the data from the last load stays in place.
     */
    public void syncOidriversInfo() {
        loadOidriversInfo(new Callbacks.Callback2() {
            @Override
            public void onDone(int resultCode, Object result) {
                if (resultCode == 0) {
                    loadLogsFromDb(new Callbacks.Callback0() {
                        @Override
                        public void onDone() {
                            if (listener != null) {
                                listener.onSyncDone();
                            }
                        }
                    });
                } else if (listener != null) {
                    listener.onSyncDone();
                }
            }
        });
    }

    /**
     * Only context and listener are cleared. A load still in progress may finish, and the null
     * checks on listener turn its callbacks into no-ops.
     */
    public void uninit() {
        this.context = null;
        this.listener = null;
    }
}
