/*
 * Declares what a tab fragment offers its host: setup and foreground hooks, tab selection, app bar
 * and badge updates, swipe-refresh control, popup closing and file attachment. It holds no state
 * or code of its own.
 */
package net.brabevel.oitalk.fragment;

import android.content.Intent;
import android.view.View;

import java.io.File;
import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;

public interface BaseFragmentImpl {
    public abstract int getCount();
    public abstract boolean onBackPressed();
    public abstract void setPresenter(BasePresenter presenter);

    public abstract View initView(View rootView);

    public abstract float getTouchSlop();

    public abstract void onInitialize();
    public abstract void onNotifyDataSetChanged();
    public abstract void onReturnedToForeground();

    public abstract void setAppBarLayoutOffest(int offset);

    public abstract void onUpdateAppBar();
    public abstract void onUpdateBadges(int... menuIds);
    public abstract void clearBadges(Callbacks.Callback1 callback);

    public abstract void refresh();

    public abstract void setSwipeRefreshEnabled(boolean enabled);
    public abstract boolean isSwipeRefreshEnabled();

    public abstract void onSelectTab(int tabPos);

    /**
     * Returns a boolean, unlike BaseFragment's void onReceiver.
     */
    public abstract boolean onReceiver(Intent intent);
    public abstract String getTitle();

    /**
     * Paired with onClosePopup, which returns a boolean after trying to close a popup.
     */
    public boolean isPopupOpened();
    public boolean onClosePopup();

    public void onAttachFile(File attachFile);

    public void onAttachFiles(List<String> filePathList);
}
