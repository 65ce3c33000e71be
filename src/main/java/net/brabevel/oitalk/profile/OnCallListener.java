/*
 * Receives call requests from a profile row, as either onCall or onOiCall.
 */
package net.brabevel.oitalk.profile;

public interface OnCallListener {
    void onCall();

    void onOiCall();
}
