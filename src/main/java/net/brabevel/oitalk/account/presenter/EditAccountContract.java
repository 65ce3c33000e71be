/*
 * Defines the roles of an account editing screen. The View shows dialogs and starts other screens.
 * The Presenter takes clicks and the results that come back. OnEditAccountListener reports when
 * the asynchronous logout, account sync and account update finish. After each change the presenter
 * redraws the screen through updateUi with fresh sections and items.
 */
package net.brabevel.oitalk.account.presenter;

import android.content.Intent;

import java.util.List;

import net.brabevel.oitalk.account.data.AccItem;
import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;

public class EditAccountContract {
    public interface View extends BaseView<Presenter> {
        void onFinish();
        /**
         * The flag and the date parts come from the model and preset the dialog.
         */
        void showBirthdaySettingsBox(boolean lunar, String year, String month, String day);
        void showExitConfirmBox();
        void showLogoutBox();
        void showSelectSexBox();
        void showUnregisterBox();
        void showUpdateDoneBox();
        /**
         * The id goes along so the edit screen can hand its result back tagged with the field it
         * changed.
         */
        void startEditActivity(AccItem._ID id, String label, String data, String hint);
        void startKMCAuthActivity();
        void startLoginActivity();
        void startUnregisterActivity();
        /**
         * Sections group the items for a SectionedRecyclerViewAdapter.
         */
        void updateUi(List<SectionedRecyclerViewAdapter.Section> sections, List<AccItem> items);
    }

    public interface Presenter extends BasePresenter {
        void clickBack();
        void clickConfirm();
        void clickItem(AccItem._ID id);
        void clickLogout();
        void clickUnregister();
        void refreshCert();
        void selectSex(int sex);
        /**
         * The values are passed unchanged to the model, and then the list is redrawn.
         */
        void setBirthDay(boolean calendar, String year, String month, String day);
        /**
         * Result Intent that came back from an edit screen.
         */
        void setData(Intent data);
        void setImagePath(String type, String path);
    }

    public interface OnEditAccountListener extends BaseModelListener {
        void onLogoutDone();
        void onSyncDone();
        void onUpdateDone();
    }
}
