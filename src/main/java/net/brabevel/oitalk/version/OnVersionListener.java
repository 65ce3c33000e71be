/*
 * Receives update checks; onUpdate gets 0 for none, 1 recommended, 2 required.
 */
package net.brabevel.oitalk.version;

public interface OnVersionListener {
    void onError(int errorCode);
    void onUpdate(int updateAlertType);
}
