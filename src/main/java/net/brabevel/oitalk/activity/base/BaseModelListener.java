/*
 * Callback for the two outcomes a model reports: either its initialisation is done, or an error
 * occurs carrying an int result code.
 */
package net.brabevel.oitalk.activity.base;

public interface BaseModelListener {
    void onError(int resultCode);
    void onInitDone();
}
