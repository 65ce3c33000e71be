/*
 * Declares the three roles for the notifications screen. The View redraws from a list of
 * NotificationItem, opens the content and popup-position list dialogs, and plays sound or
 * vibration feedback. The Presenter receives item clicks and dialog selections, and the model
 * listener adds a refresh callback to the base listener.
 */
package net.brabevel.oitalk.settings.presenter;

import java.util.List;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;
import net.brabevel.oitalk.dialog.box.list.data.LBItem;
import net.brabevel.oitalk.settings.model.data.NotificationItem;
import net.brabevel.oitalk.settings.model.data.SNType;

public class NotificationsContract {
    public interface View extends BaseView<Presenter> {
        void updateUi(List<NotificationItem> data);
        void showNotificationContentDlg(List<LBItem> data);
        void showNotificationPopupPositionDlg(List<LBItem> data);
        /**
         * @param on true: vibrate On, otherwise, vibrate Off
         */
        void vibrate(long milliseconds, boolean on);
        /**
         * Takes only an on/off flag, while vibrate also takes a duration.
         */
        void playSounds(boolean on);
    }

    public interface Presenter extends BasePresenter {
        void clickItem(NotificationItem data);
        void setNotificationPositionChecked(int itemIndex);
        void setNotificationContentChecked(int itemIndex, SNType type);
    }

    public interface OnNotificationsListener extends BaseModelListener {
        void onRefreshDone();
    }
}
