/*
 * Requests a think call through the API and then polls its state on a Handler, one second after
 * each reply, until the server reports completion or failure, the user cancels, or the poll budget
 * runs out. The outcome goes to an OnThinkCallListener. request checks the ready flag and posts
 * doRequest to the main thread. doRequest's API callback either reports an error or stores the
 * transaction id and starts pollRunnable. Each poll reply either re-posts the runnable or ends the
 * run: it notifies the listener, restores ready and dismisses the dialog, whose onDissmiss
 * callback calls uninit.
 */
package net.brabevel.oitalk.thinkcall;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.AppExecutors;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.State;
import net.brabevel.oitalk.api.model.TranId;

/**
 * Think call API를 호출하고 결과를 통지한다.
 */
public class ThinkCallBuilder<T extends ThinkCallBuilder> implements ThinkCallDialog.OnDialogListener {

    public interface OnThinkCallListener {
        void onError(int error);
        void onSuccess(String tranId);
        void onCancel();
        void onDismiss();
    }

    private final static int RETRY_DELAY_MS = 1000;
    /**
     * Poll budget: with RETRY_DELAY_MS between polls, 180 attempts give about three minutes plus
     * response time. The 180th run times out before sending, so at most 179 state queries go out.
     */
    private final int maxAttempts = 60 * 3;  // timeout은 3분으로 한다
    /**
     * Created with no Looper argument, so it posts to the Looper of the thread that constructs the
     * builder.
     */
    private Handler handler = new Handler();
    private String tranId = "";
    private ThinkCallDialog dialog;
    private int attempts = 0;
    private boolean cancelled = false;
    /**
     * False while a request or poll sequence is running; request ignores calls until a terminal
     * outcome sets it back to true.
     */
    private boolean ready = true;
    private boolean showDialog = false;
    private OnThinkCallListener listener = null;

    public ThinkCallBuilder(Context context) {
        dialog = new ThinkCallDialog(context);
        dialog.setOnDialogListener(this);
    }

    private void stopPolling() {
        if (this.handler != null) {
            this.handler.removeCallbacks(pollRunnable);
        }
    }

    private void startPolling() {
        if (this.handler != null) {
            this.handler.post(pollRunnable);
        }
    }

    private String getTranId() {
        return this.tranId;
    }

    /**
     * Without a dialog the onDissmiss path runs directly, so listener.onDismiss and uninit happen
     * either way; with one, ThinkCallDialog.dismiss reaches onDissmiss through its listener.
     */
    private void dismissDialog() {
        if (this.dialog == null) {
            this.onDissmiss();
        } else {
            this.dialog.dismiss();
        }
    }

    private boolean isReady() {
        return this.ready;
    }

    private boolean isCancelled() {
        return this.cancelled;
    }

    private void onRequestResult(int err, Object obj) {

        // Failure path. A cancel wins over any reply and gives -100009; otherwise -100008 is used
        // unless the API passed an int code in obj, e.g. err -1 with obj 42 reports 42.
        if (err == -1 || this.isCancelled()) {

            int error = this.isCancelled()? -100009 : -100008;  // -100008은 TimeOut Error code이고, -100009는 cancel error code
            if (!this.isCancelled()) {
                if (obj != null) {
                    error = (int) obj;
                }
            }

            if (this.listener != null) {
                this.listener.onError(error);
            }
            this.setReady(true);
            this.dismissDialog();

        } else {

            TranId body = (TranId) obj;
            // A null body leaves the id empty, and polling still starts with it.
            this.setTranId(body != null? body.tranId : "");
            this.startPolling();
        }
    }

    // Thinkcall 호출을 요청한다. (연결 요청일 수도 있다.)
    private void doRequest(String myName, String myNumber, boolean forJoinRoom) {

        if (showDialog) {
            this.showDialog();
        }

        ApiClient.getInstance().requestThinkCall(myName, myNumber, forJoinRoom, (err, object) -> onRequestResult(err, object));
    }

    /**
     * Also resets attempts, so each new request gets the full 180-run budget.
     */
    private void setReady(boolean ready) {
        this.ready = ready;
        this.attempts = 0;
    }

    private synchronized void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    private void setTranId(String tranId) {
        this.tranId = tranId;
    }

    private void showDialog() {
        if (this.dialog == null) {
            return;
        }

        this.dialog.show();
    }

    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {

            // Drops any other queued copy of this runnable so only one poll chain runs.
            if (handler != null) {
                handler.removeCallbacks(this);
            }

            attempts++;
            if (attempts >= maxAttempts) {
                if (listener != null) {
                    listener.onError(-100008);
                }
                setReady(true);
                dismissDialog();
                return;
            }

            // Captured before the call so onSuccess reports the id this poll asked about.
            final String transId = getTranId();
            ApiClient.getInstance().getThinkCallSate(transId, new Callbacks.Callback2() {
                @Override
                public void onDone(int err, Object body) {

                    // Removes any run queued meanwhile; the next run is scheduled below only when
                    // the state is still pending.
                    stopPolling();

                    State state = null;
                    // Defaults are no state and RETRY. A body is read only for err 0 with no
                    // cancel, so any other reply takes the failure branch unless the -100000 case
                    // applies.
                    State.Type type = State.Type.RETRY;
                    if (err == 0 && body != null) {
                        if (!isCancelled()) {
                            state = (State) body;
                            type = state.getType();
                        }
                    }

                    // With err -1 and body -100000, state stays null and type stays RETRY, so
                    // control skips the failure branch and reaches the delayed re-post.
                    if (err ==  -1 && body != null && (int)body == -100000) {
                        /* -100000 오류 시에는 RETRY 한다. */
                    } else if (state == null || type == State.Type.FAILED || isCancelled()) {
                        int error = isCancelled()? -100009 : -100008;
                        if (listener != null) {
                            listener.onError(error);
                        }
                        setReady(true);
                        dismissDialog();
                        return;
                    }

                    // Any type other than COMPLETE and FAILED, including RETRY, polls again after
                    // RETRY_DELAY_MS.
                    if (type == State.Type.COMPLETE) {
                        if (listener != null) {
                            listener.onSuccess(transId);
                        }
                        setReady(true);
                        dismissDialog();
                    } else {
                        if (handler != null) {
                            handler.postDelayed(pollRunnable, RETRY_DELAY_MS);
                        }
                    }
                }
            });
        }
    };

    @Override
    public void onCancel() {
        // Only sets the flag. The dialog dismisses right after, and its onDissmiss calls uninit;
        // an API reply still in flight then takes the cancel branch, but with no listener left it
        // reports nothing.
        this.setCancelled(true);
        if (this.listener != null) {
            this.listener.onCancel();
        }
    }

    @Override
    public void onDissmiss() {
        if (this.listener != null) {
            this.listener.onDismiss();
        }
        // Every dismissal tears the builder down, leaving handler and listener null.
        this.uninit();
    }

    /**
     * 연결을 요청한다. 완료되면 콜백에 결과를 통지한다.
     *
     * @param myName 내 이름
     * @param myNumber 나의 전화번호
     */
    public T request(String myName, String myNumber) {
        return this.request(myName, myNumber, false);
    }

    /**
     * 연결을 요청한다. 완료되면 콜백에 결과를 통지한다.
     *
     * @param myName 내 이름
     * @param myNumber 나의 전화번호
     * @param forJoinRoom 방에 입장하기 위해 연결을 요청하는지 여부
     */
    public T request(String myName, String myNumber, boolean forJoinRoom) {
        // A call while a run is in progress is ignored and returns this unchanged.
        if (!this.isReady()) {
            return (T) this;
        }

        this.setReady(false);
        // doRequest may show the dialog, so it runs on the main thread executor.
        AppExecutors.getInstance().getMainThreadExecutor().execute(() -> doRequest(myName, myNumber, forJoinRoom));
        return (T)this;
    }

    /**
     * 로딩 다이얼로그의 cancel 설정을 한다.
     * @param cancel cancel 설정
     * @return 본 객체
     */
    public T setCancelable(boolean cancel) {
        Dialog dialog = this.dialog;
        if (dialog != null) {
            dialog.setCancelable(cancel);
        }
        return (T)this;
    }

    /**
     * 연결요청 결과를 콜백으로 받기 위한 리스너를 설정한다.
     * @param listener 리스너 객체
     * @return 본 객체
     */
    public T setOnThinkCallListener(OnThinkCallListener listener) {
        this.listener = listener;
        return (T) this;
    }

    /**
     * 로딩 다이얼로그 사용 여부를 설정한다.
     * @param show 사용여부
     * @return 본 객체
     */
    public T setShowDialog(boolean show) {
        this.showDialog = show;
        return (T)this;
    }

    /**
     * 핸들러와 리스너를 정리한다.
     */
    public void uninit() {

        // Pending polls are removed before the handler is dropped. A poll reply that arrives later
        // finds a null handler and listener and stays silent.
        if (this.handler != null) {
            this.handler.removeCallbacks(pollRunnable);
        }
        this.handler = null;
        this.listener = null;
    }
}
