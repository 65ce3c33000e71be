/*
 * Declares, without implementations, the operations a screen fragment offers its host: a label and
 * toolbar title, binding to an Activity, loading, syncing and clearing data, permission results,
 * and badge, unread and item counts.
 */
package net.brabevel.oitalk.fragment;

import android.app.Activity;

import androidx.appcompat.widget.Toolbar;

import net.brabevel.common.util.Callbacks;

public interface FragmentImpl {
    String getLabel();
    void setActivity(Activity activity);
    Toolbar getToolbar();
    void setTitle(String text);
    void preloadData();
    void viewHide();
    void fetchData();
    void onPageChanged();
    void onSyncData();
    void onPermissionGranted(String[] permissions);
    void clearBadge(Callbacks.Callback1 callback);
    int getBadge();
    void clearData();
    void checkUnknowIds(String ids);


    int getUnreadCount();

    int getCount();
}
