/*
 * Carries an error code, a message and a progress id onto the UI thread, where it hides that
 * progress indicator and passes itself to a HideProgressCallback that shows the matching error
 * box.
 */
package net.brabevel.oitalk.group.qr;

class ErrorBoxRunnable implements Runnable {

    final SelectParkingServiceActivity activity;
    final int progressId, errorCode;
    final String message;

    ErrorBoxRunnable(SelectParkingServiceActivity activity, int progressId, int code,
            String message) {
        this.activity = activity;
        this.progressId = progressId;
        this.errorCode = code;
        this.message = message;
    }

    @Override
    public void run() {
        activity.hideProgress(progressId, new HideProgressCallback(this));
    }

}
