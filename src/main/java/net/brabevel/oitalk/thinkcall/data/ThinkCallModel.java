package net.brabevel.oitalk.thinkcall.data;

import android.os.Handler;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.State;
import net.brabevel.oitalk.api.model.TranId;
import net.brabevel.oitalk.thinkcall.presenter.ThinkCallContract;

/**
 * Sends a think call request, then polls its state on the handler thread until it completes,
 * fails, times out or is cancelled. While a request is running, idle is false and new requests are
 * dropped.
 */
public class ThinkCallModel {
    private final long pollInterval    = 1000;            // polling 주기
    private final int  maxPolls        = 90;              // 90회 폴링(1초 간격, 약 90초)

    private String     tranId          = "";
    private int        pollCount       = 0;
    private boolean    idle            = true;
    private boolean    cancelled       = false;
    private int        generation      = 0;

    private Handler    handler         = null;
    private ThinkCallContract.OnThinkCallListener listener    = null;

    private Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            // Drops any other queued copy, so at most one poll is waiting at a time.
            if(handler != null)
                handler.removeCallbacks(this);
            // Pre-incremented, so the run that reaches 90 times out without querying. That allows
            // at most 89 state queries about one second apart.
            if(++pollCount >= maxPolls) {   // think call state timeout 
                if(listener != null)
                    listener.onThinkCallError(-1);
                setIdle(true);
                return;
            }
            // Captured so that onThinkCallDone reports the id that was actually polled.
            final String tranId = getTranId();
            final int gen = generation;
            ApiClient.getInstance().authThinkCallState(tranId, new Callbacks.Callback3() {
                @Override public void onDone(int resultCode, Object data, Object contentObject) {
                    // A query sent before a cancel belongs to an earlier session and is ignored.
                    if(gen != generation)
                        return;
                    if(resultCode != -1 && data != null) {
                        State state = (State) data;
                        Debug.trace("+++++++ think call state = " + state.state);
                        if(state.state.equals("complete")) {    // think call state done
                            if(listener != null)
                                listener.onThinkCallDone(tranId);
                        } else if(state.state.equals("failed")) { // think call state fail
                            if(listener != null)
                                listener.onThinkCallError(-1);
                        } else {
                            // A cancel made while this query was in flight is already ignored
                            // above, so this polls again unless cancelled.
                            if(!cancelled) {
                                if(handler != null)
                                    handler.postDelayed(pollTask, pollInterval);
                                // Skips setIdle, so pollCount keeps counting toward the timeout.
                                return;
                            } else
                                cancelled = false;
                        }
                    } else {
                        Debug.trace("+++++++ think call state fail ");
                        if(listener != null)
                            listener.onThinkCallError(-1);
                    }
                    // Reached on complete, failed or error. It also resets pollCount for the
                    // next request.
                    setIdle(true);
                }
            });
        }
    };

    public ThinkCallModel(Handler handler, ThinkCallContract.OnThinkCallListener listener) {
        this.handler  = handler;
        this.listener = listener;
    }

    private void setIdle(boolean idle) {
        this.idle = idle;
        this.pollCount = 0;
    }

    public String getTranId() {
        return this.tranId;
    }

    public void setTranId(String tranId) {
        this.tranId = tranId;
    }

    public void thinkCallRequest(final String phoneNumber, final String nationCode, final String shortCountryCode, boolean isTyping) {
        // Only one request at a time; a call made while busy is ignored with no callback.
        if(!idle)
            return;
        setIdle(false);
        final int gen = generation;
        ApiClient.getInstance().authThinkCall(phoneNumber, nationCode, shortCountryCode, isTyping, new Callbacks.Callback3() {
            @Override public void onDone(int resultCode, Object data, Object object) {
                // A request answered after a cancel belongs to an earlier session and is ignored.
                if(gen != generation)
                    return;
                if(resultCode == -1) {  // error
                    int resultInfo = -1;
                    // The error code comes in data when present, otherwise -1.
                    if(data != null) resultInfo = (Integer) data;
                    Debug.trace("++++++ think call requet error : " + resultInfo);
                    if(listener != null)
                        listener.onThinkCallError(resultInfo);
                    setIdle(true);
                } else if(resultCode == 0) { // success
                    TranId tranId = (TranId) data;
                    Debug.trace("++++++ think call requet tran id : " + tranId.tranId);
                    setTranId(tranId.tranId);
                    thinkCallState(); // think call state check
                }
            }
        });
    } // end - thinkCallRequest

    public void thinkCallState() {
        // Clears a cancel left over from an earlier session so it cannot stop this polling.
        cancelled = false;
        if(handler != null)
            handler.post(pollTask);
    }

    public void thinkCallStateCancel() {
        if(handler != null)
            handler.removeCallbacks(pollTask);
        // Also stops a request or state callback that is already in flight, through the
        // generation checks.
        cancelled = true;
        generation++;
        setIdle(true);
    }

    /**
     * Later callbacks still run but report nothing once the listener is cleared.
     */
    public void uninit() {
        if(handler != null)
            handler.removeCallbacks(pollTask);
        listener = null;
    }
}
