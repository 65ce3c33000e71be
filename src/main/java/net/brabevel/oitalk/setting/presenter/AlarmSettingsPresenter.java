/*
 * Presenter that keeps the alarm settings model and an attached view in step. It creates the model
 * itself from the activity, and the view is attached later. Every action method returns early
 * unless both model and view are present. Each action writes to the model first and then reads
 * values back for the view, so the screen always shows what the model holds. detachView releases
 * the model, so after it no action has any effect, even if a view is attached again.
 */
package net.brabevel.oitalk.setting.presenter;

import android.app.Activity;

import net.brabevel.oitalk.setting.data.AlarmSettingsModel;

public class AlarmSettingsPresenter implements AlarmSettingsContract.Presenter {
    private Activity activity = null;
    private AlarmSettingsContract.View view = null;
    private AlarmSettingsModel model = null;

    public AlarmSettingsPresenter(Activity activity)
    {
        this.activity = activity;
        this.model = new AlarmSettingsModel(activity);
    }

    /**
     * True when no model exists yet or no view is attached. Once detachView has run, the model
     * stays null, so this keeps returning true.
     */
    private boolean isUnavailable()
    {
        if(null == this.model || null == this.view)
            return true;
        return false;
    }

    @Override
    public void attachView(AlarmSettingsContract.View view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        // uninit runs before the reference is dropped, so the model can release what it holds. A
        // second call skips this step because model is already null.
        if(null != this.model) {
            this.model.uninit();
            this.model = null;
        }
        view = null;
        activity = null;
    }

    @Override
    public void initAlarmSettings() {
        if(isUnavailable())
            return ;

        this.view.setSoundChecked(this.model.isSoundChecked());
        this.view.setVibrationChecked(this.model.isVibrationChecked());
        this.view.setNotificationPosition(this.model.getNotiPosLabel());
        this.view.setShowNotifications(this.model.getShowNotificationsTypeValue());

    }

    @Override
    public void setSoundChecked(boolean isChecked) {
        if(isUnavailable())
            return ;
        // The push setting is written first and read back, and feedback depends on the read value
        // rather than on isChecked. For example, if the stored sound flag is false and the user
        // checks the box, the read-back gives true, which differs, so the sound plays and the flag
        // becomes true. Repeating the same call then matches the flag and produces no sound.
        this.model.setPushSound(isChecked);
        boolean nowChecked = this.model.isPushSound();
        if(this.model.isSoundChecked() != nowChecked) {
            if (nowChecked)
                this.view.playSound();
            else
                this.view.stopSound();

            this.model.setSoundChecked(isChecked);

        }
    }

    @Override
    public void setVibrationChecked(boolean isChecked) {
        if(isUnavailable())
            return ;
        this.model.setPushVibrator(isChecked);
        boolean nowChecked = this.model.isPushVibrator();
        // Feedback runs only when the setting actually changes. Turning vibration on triggers one
        // vibration, while turning it off calls nothing on the view.
        if(this.model.isVibrationChecked() != nowChecked) {
            if(nowChecked)
                this.view.runVibrate();

            this.model.setVibrationChecked(isChecked);
        }
    }

    @Override
    public void setNotificationPosition(AlarmSettingsModel.NPType type) {
        if(isUnavailable())
            return ;

        this.model.setNotificationPosition(type);
        // The label is read back from the model after the write, so the view shows the model's own
        // text for the chosen type.
        this.view.setNotificationPosition(this.model.getNotiPosLabel());

    }

    @Override
    public void setShowNotificationsType(AlarmSettingsModel.SNType type) {
        if(isUnavailable())
            return ;

        this.model.setShowNotificationsType(type);
        this.view.setShowNotifications(this.model.getShowNotificationsTypeValue());
    }

    @Override
    public void clickNotiPos() {
        if(isUnavailable())
            return ;

        // The dialog gets both its item list and the preselected index from the model, so it opens
        // on the stored choice.
        this.view.showNotificationPositionDlg(this.model.getNotiPosItems(), this.model.getNotiPosIndex());
    }

    @Override
    public void clickShowNotifications() {
        if(isUnavailable())
            return ;
        this.view.showNotificationsDlg(this.model.getShowNotisItems(), this.model.getShowNotificationsIndex());
    }
}
