/*
 * Runs an account verification flow through ApiClient. init or restoreInstanceState loads the
 * target, phone number, auth code and transaction id and starts a four-minute countdown, whose
 * ticks and timeout go to the listener. auth() chains asynchronous steps, each started from the
 * previous step's callback: Firebase token, auth2, account blocks, verify, holiday tables, contact
 * sync, groups and badge setup, ending in onAuthDone on the main thread. cleansing() submits the
 * auth code and reports either onCleansingDone or an error. sendAuthCodeToEmail restarts the
 * countdown when the request succeeds. millisUntilFinished is shared by the timer callbacks,
 * getTime and the saved state.
 */
package net.brabevel.oitalk.account.data;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;

import net.brabevel.common.CountDownTimer;
import net.brabevel.common.Debug;
import net.brabevel.common.fcm.FCMBuilder;
import net.brabevel.common.fcm.FCMHelper;
import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.account.presenter.CleansingContract;
import net.brabevel.oitalk.activity.badge.BadgeManager;
import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.BadgesWorker;
import net.brabevel.oitalk.contact.PhoneBook;
import net.brabevel.oitalk.database.HolidayTablesDB;

public class CleansingModel extends BaseModel<CleansingContract.OnCleansingListener> {
    private String target = "";
    private String phoneNumber = "";
    private String authCode = "";
    private String tranId = "";

    /**
     * 240000 ms in total, counted down in one-second steps. millisUntilFinished starts at the full
     * timeout and is lowered only by the timer callbacks or by a restored state.
     */
    private final long TIMEOUT_MILLIS = 4 * 60 * 1000L;
    private final long COUNT_DOWN_INTERVAL_MILLIS = 1000L;
    private long millisUntilFinished = TIMEOUT_MILLIS;
    private CountDownTimer timer = null;

    /**
     * Reused by getTime, which clears it on each call instead of allocating a new builder every
     * tick.
     */
    private StringBuilder timeBuilder = new StringBuilder();

    public CleansingModel(Context context) {
        super(context);
    }

    /**
     * Each callback writes the remaining time back into millisUntilFinished before notifying. A
     * getTime call made from onTick therefore shows the current value, and a pause, resume or save
     * keeps the latest count.
     */
    private void createTimer(long millisInFuture, long countDownInterval) {
        timer = new CountDownTimer(millisInFuture , countDownInterval) {
            @Override
            public void onFinish() {
                if(getListener() == null) return;
                getListener().onTimeout();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                CleansingModel.this.millisUntilFinished = millisUntilFinished;
                if(getListener() == null) return;
                getListener().onTick();
            }

            @Override
            public void timerPaused(long millisUntilFinished) {
                CleansingModel.this.millisUntilFinished = millisUntilFinished;
            }

            @Override
            public void timerResumed(long millisUntilFinished) {
                CleansingModel.this.millisUntilFinished = millisUntilFinished;
            }
        };
    }

    /**
     * Continues only when resultCode is 0; otherwise the auth chain stops here without notifying
     * the listener.
     */
    private void auth2(final String target, final String phoneNumber, final String tranId, final int resultCode, final Object resultData) {
        if(resultCode != 0) return;

        ApiClient.getInstance().auth2(target, phoneNumber, tranId, (resultCode2, resultData2) -> onAuthSuccess(resultCode2, resultData2));
    }

    private void verifyAndFetchHolidays(){
        verifyAccount(resultCode -> {
            onVerified(resultCode);
        });
    }

    /**
     * Only the auth2 result is checked in the whole chain. After it, account blocks, verify,
     * holiday tables, contacts and groups each move on to the next step whatever their own result
     * codes were.
     */
    private void onAuthSuccess(int resultCode, Object resultData2){
        if(resultCode != 0){
            if(getListener() == null) return;
            getListener().onError(-100006);
            return;
        }

        getAccountBlocks(() -> verifyAndFetchHolidays());
    }

    private void startContactSync(){
        syncContacts((r1) -> {onContactsSynced(r1);});
    }

    private void onVerified(int result){
        getHolidayTables(() -> startContactSync());
    }
    /**
     * Delivers SUCCESS with the token, or FAIL with an empty string. On failure it also reports
     * the error code to the listener on the main thread, passing 9000 as the second argument.
     */
    private void getFirebaseInstanceId(final Callbacks.Callback2 resultCallback){
        FCMHelper.with(getAppContext())
            .setOnFirebaseInstanceIdListener(new FCMBuilder.OnFirebaseInstanceIdListener() {
                @Override
                public void onDone(String token) {
                    if(resultCallback != null) resultCallback.onDone(Callbacks.SUCCESS, token);
                }

                @Override
                public void onError(int errorCode) {
                    if(resultCallback != null) resultCallback.onDone(Callbacks.FAIL, "");
                    executeMainThread(() -> showGoogleApiError(errorCode));
                }

                private void showGoogleApiError(int errorCode){
                    if(getListener() == null) return;
                    getListener().onGoogleApiAvailabilityError(errorCode, 9000);
                }
            })
        .getToken();
    }

    private void cleansing(final String target, final String phoneNumber, final String authCode, final int resultCode, final Object resultData){
        if(resultCode != 0){
            if(getListener() == null) return;
            getListener().onError(-100013);
            return;
        }

        if(getListener() == null) return;
        getListener().onCleansingDone();
    }

    /**
     * Reads the fields up front, so the callback uses the values from the moment auth() was called
     * even if a restore replaces the fields before the token arrives.
     */
    public void auth() {
        final String target = getTarget();
        final String phoneNumber = getPhoneNumber();
        final String tranId = getTranId();

        getFirebaseInstanceId((resultCode, resultData) -> {
            auth2(target, phoneNumber,tranId, resultCode, resultData);
        });
    }

    /**
     * Sends the current auth code. The private overload turns a nonzero result into
     * onError(-100013) and a zero result into onCleansingDone.
     */
    public void cleansing(){
        final String target = getTarget();
        final String phoneNumber = getPhoneNumber();
        final String authCode = getAuthCode();

        ApiClient.getInstance().cleansing(target, phoneNumber, authCode, (resultCode, resultData) -> {
            cleansing(target, phoneNumber, authCode, resultCode, resultData);
        });
    }

    public String getAuthCode() {
        return authCode;
    }

    public void getAccountBlocks(Callbacks.Callback0 resultCallback){
        ApiClient.getInstance().getAccountBlocks(0, 0, "", (resultCode, resultData) -> {
            if(resultCallback != null) resultCallback.onDone();
        });
    }

    public void getGroups(Callbacks.Callback1 resultCallback){
        ApiClient.getInstance().getGroups("", "", (rc, rd) -> {
            if(resultCallback != null) resultCallback.onDone(rc);
        });
    }

    /**
     * Passes the sync date stored in HolidayTablesDB and continues whatever the response is, since
     * the callback ignores rc and rd.
     */
    public void getHolidayTables(Callbacks.Callback0 resultCallback){
        final String holidaySyncDate = HolidayTablesDB.getInstance().getSyncDate();
        ApiClient.getInstance().getHolidayTables("", holidaySyncDate, (rc, rd) -> {
            if(resultCallback != null) resultCallback.onDone();
        });
    }

    public String getPhoneNumber(){
        return phoneNumber;
    }

    public String getTarget(){
        return target;
    }

    private long getRemainingMillis(){
        return millisUntilFinished;
    }

    private int toMinutes(final long millis){
        return (int)((millis / 1000) / 60);
    }

    private int toSeconds(final long millis){
        return (int)((millis / 1000) % 60);
    }

    /**
     * Formats the remaining time as two-digit minutes and seconds. For example, 185000 ms is 185
     * s, which gives minutes 3 and seconds 5; these are appended digit by digit as 0, 3, :, 0, 5
     * to yield 03:05. The full 240000 ms shows 04:00.
     */
    public String getTime() {
        int minutes = toMinutes(getRemainingMillis());
        int seconds = toSeconds(getRemainingMillis());
        timeBuilder.setLength(0);
        timeBuilder.append(minutes / 10).append(minutes % 10).append(":").append(seconds / 10).append(seconds % 10);

        return timeBuilder.toString();
    }

    public String getTranId() {
        return tranId;
    }

    @Override
    public void init(Intent intent) {
        super.init(intent);

        target = getIntentStr(intent, "target");
        phoneNumber = getIntentStr(intent, "phone_number");
        authCode = getIntentStr(intent, "auth_code");
        tranId = getIntentStr(intent, "tran_id");

        // On a fresh model millisUntilFinished is still TIMEOUT_MILLIS, so the countdown starts at
        // 04:00 as soon as the intent has been read.
        createTimer(getRemainingMillis(), COUNT_DOWN_INTERVAL_MILLIS);
        startTimer();

        if(getListener() == null) return;
        getListener().onInitDone();
    }

    /**
     * Last step of the auth chain. Each branch ends in finishOnMainThread: an empty account id, a
     * failed badge init, or the badges being fetched.
     */
    public void initBadges() {
        final String myId = MyAccount.getInstance().getId();
        if(isEmpty(myId)) {
            finishOnMainThread();
            return;
        }

        ApiClient.getInstance().initBadges(myId, (resultCode, resultData) -> {
            onBadgesInit(resultCode, resultData);
        });
    }

    /**
     * Both timer checks return false when no timer exists, that is, before init or after uninit.
     */
    public boolean isFinishTimer(){
        return timer != null && timer.isFinished();
    }

    public boolean isTimerStarted() {
        return timer != null && timer.isStarted();
    }

    private void onBadgesFetched(final boolean badgesChanged, final int result){
        finishOnMainThread();
    }

    /**
     * A successful send resets the countdown and starts it again. A failure reports -100007 and
     * leaves the timer as it was.
     */
    private void onAuthCodeSent(final int resultCode, final Object resultData) {
        if(resultCode != 0) {
            if(getListener() == null) return;
            getListener().onError(-100007);
            return;
        }

        restartTimer();
    }

    private void onBadgesInit(final int resultCode, Object resultData) {
        if(resultCode != 0) {
            finishOnMainThread();
            return;
        }

        BadgeManager.getInstance().init();
        BadgesWorker.getInstance().getBadges((result, resultCode2) -> onBadgesFetched(result, resultCode2));
    }

    private void onContactsSynced(final int resultCode){
        getGroups((r1) -> onGroupsFetched(r1));
    }

    private void onGroupsFetched(final int resultCode){
        initBadges();
    }

    public void pauseTimer() {
        if(timer != null) timer.pause();
    }

    public void restartTimer() {
        if(timer != null) {
            timer.resetTimer();
            timer.start();
        }
    }

    /**
     * savedState is read directly, so it must not be null. A missing key falls back to an empty
     * string, or to the full timeout for the remaining time. The timer is rebuilt from the saved
     * remainder instead of starting again at 04:00.
     */
    @Override
    public void restoreInstanceState(Bundle savedState) {
        Debug.trace("@@@@@@@@@ cleansing model restoreInstanceState {");
        super.restoreInstanceState(savedState);

        target = savedState.getString("target", "");
        phoneNumber = savedState.getString("phone_number", "");
        authCode = savedState.getString("auth_code", "");
        tranId = savedState.getString("tran_id", "");
        millisUntilFinished = savedState.getLong("millis_until_finished", TIMEOUT_MILLIS);

        createTimer(millisUntilFinished, COUNT_DOWN_INTERVAL_MILLIS);
        startTimer();

        if(getListener() != null) getListener().onInitDone();

        Debug.trace("@@@@@@@@@ cleansing model restoreInstanceState }");
    }

    public void resumeTimer() {
        if(timer != null) timer.resume();
    }

    /**
     * The keys must match those read in restoreInstanceState; millisUntilFinished carries the
     * countdown across recreation.
     */
    @Override
    public void saveInstanceState(Bundle outState) {
        Debug.trace("@@@@@@@@@ cleansing model saveInstanceState {");
        super.saveInstanceState(outState);

        outState.putString("target", target);
        outState.putString("phone_number", phoneNumber);
        outState.putString("auth_code", authCode);
        outState.putString("tran_id", tranId);
        outState.putLong("millis_until_finished", millisUntilFinished);

        Debug.trace("@@@@@@@@@ cleansing model saveInstanceState }");
    }

    public void sendAuthCodeToEmail() {
        ApiClient.getInstance().sendAuthCodeToEmail(getTarget(), (resultCode, resultData) -> onAuthCodeSent(resultCode, resultData));
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public void startTimer() {
        if(timer != null) timer.start();
    }

    public void stopTimer() {
        if(timer != null) timer.cancel();
    }

    /**
     * resultData from the phone book sync is treated as a Map. When it is null or empty, the
     * callback gets SUCCESS without any upload. Otherwise the map is sent with the current account
     * id, and the server's result code is forwarded.
     */
    public void syncContacts(Callbacks.Callback1 resultCallback){
        PhoneBook.getInstance().sync(getAppContext(), true, (resultCode, resultData, resultData2, resultData3) -> {
            Map contactMap = null;
            if(resultData != null) contactMap = (Map) resultData;
            if(contactMap == null || contactMap.isEmpty()){
                if(resultCallback != null) resultCallback.onDone(Callbacks.SUCCESS);
                return;
            }

            ApiClient.getInstance().syncContacts(MyAccount.getInstance().getId(), contactMap, "", true, (r1, r2) -> {
                if(resultCallback != null) resultCallback.onDone(r1);
            });
        });
    }

    private void verifyAccount(Callbacks.Callback1 resultCallback){
            ApiClient.getInstance().verify((resultCode, resultData) -> {
                if(resultCallback != null) resultCallback.onDone(resultCode);
            });
    }

    /**
     * Cancels the timer before dropping the reference. Afterwards the timer methods do nothing and
     * both timer checks return false.
     */
    @Override
    public void uninit() {
        stopTimer();
        timer = null;
        super.uninit();
    }

    /**
     * Posts onAuthDone through executeMainThread, since this method is reached from inside API and
     * badge-worker callbacks.
     */
    private void finishOnMainThread(){
        executeMainThread(() -> notifyAuthDone());
    }

    private void notifyAuthDone(){
        if(getListener() == null) return;
        getListener().onAuthDone();
    }

}
