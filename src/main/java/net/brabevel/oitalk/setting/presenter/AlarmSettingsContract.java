/*
 * Defines the presenter and view pair for the alarm settings screen. Calls go from the view into
 * the presenter, which reads or writes the alarm model. The presenter then pushes the results back
 * as checked states, labels, sound and vibration feedback, and choice dialogs.
 */
package net.brabevel.oitalk.setting.presenter;

import java.util.List;

import net.brabevel.oitalk.dialog.ListDlg;
import net.brabevel.oitalk.setting.data.AlarmSettingsModel;

public class AlarmSettingsContract {

    /**
     * attachView must come before the other calls, because the presenter ignores work while no
     * view is attached.
     */
    public interface Presenter {
        void attachView(View view);

        void detachView();

        void initAlarmSettings();
        void setSoundChecked(boolean isChecked);
        void setVibrationChecked(boolean isChecked);
        void setNotificationPosition(AlarmSettingsModel.NPType type);
        void setShowNotificationsType(AlarmSettingsModel.SNType type);

        void clickNotiPos();
        void clickShowNotifications();
    }

    public interface View {
        void setSoundChecked(boolean isChecked);
        void setVibrationChecked(boolean isChecked);

        void setNotificationPosition(String pos);
        void setShowNotifications(String snType);

        void playSound();
        void stopSound();
        void runVibrate();

        /**
         * checkedIndex marks which of the items is preselected when the list dialog opens.
         */
        void showNotificationPositionDlg(List<ListDlg.Item> items, int checkedIndex);
        void showNotificationsDlg(List<ListDlg.Item> items, int checkedIndex);
    }
}
