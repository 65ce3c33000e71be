/*
 * Contract for the contact settings screen. The view drives the presenter to toggle automatic
 * contact adding and refresh contacts. The model reports refresh results through the listener
 * interface, and the presenter passes them on as progress, sync date or error.
 */
package net.brabevel.oitalk.setting.presenter;

public class ContactSettingsContract {

    public interface Presenter {
        void attachView(View view);

        void detachView();

        void initContactSettings();
        void toggle();
        /**
         * startno is the progress id that is later handed back to stopProgress.
         */
        void setProgressId(int startno);
        void refreshContacts();
    }

    public interface View {
        void setAutoContactChecked(boolean autoAddContact);
        void setContactSyncDate(String contactSyncDate);

        void onRefreshDone(String contactSyncDate);
        void startProgress();
        void stopProgress(int startno);

        void showErrorTostMessage(int gcode);
    }

    /**
     * Implemented by the presenter, so the model can report when a refresh finishes or fails.
     */
    public interface OnContactSettingsListener {
        void onRefreshDone();
        void onError(int gcode);
    }
}
