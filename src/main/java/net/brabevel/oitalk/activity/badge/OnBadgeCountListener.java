/*
 * Callback that receives any number of int counts as one varargs array; the caller decides what
 * each position means.
 */
package net.brabevel.oitalk.activity.badge;

public interface OnBadgeCountListener {

    void onCounts(int... counts);

}
