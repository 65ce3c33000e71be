/*
 * Declares the three-way contract for the extra parking settings screen. The model reports back
 * through OnParkingEtcSettingsListener, the view calls into Presenter, and the presenter drives
 * the screen through View.
 */
package net.brabevel.oitalk.settings.parking.presenter;

import java.util.List;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;
import net.brabevel.oitalk.dialog.box.list.data.LBItem;
import net.brabevel.oitalk.settings.parking.model.data.ParkingEtcSettingItem;

public class ParkingEtcSettingsContract {
    public interface OnParkingEtcSettingsListener extends BaseModelListener {
        /**
         * Raised once a secession request has finished successfully.
         */
        void onSecessionDone();
        void onGetGroupUserDone();
    }

    public interface Presenter extends BasePresenter {
        void clickSelection();
        void setSelection(int no);
        void updateProfile();
        void clickItem(ParkingEtcSettingItem item);
        void clickSecession();
        void clickBack();
        String getSubTitle();
    }

    public interface View extends BaseView<ParkingEtcSettingsContract.Presenter> {
        /**
         * Sections and items are passed together, so both come from the same model state.
         */
        void updateUi(List<SectionedRecyclerViewAdapter.Section> sections, List<ParkingEtcSettingItem> items);
        void startParkingListActivity();
        void showSecessionBox();
        void showCarCountSelectionBox(List<LBItem> dlgItems);
        void startEditAptProfileManageActivity(String groupId, String groupUserId);
        void startEditGroupUserActivity(String groupId);
        /**
         * The presenter passes clear as true after secession and as false on a plain back press;
         * changed comes from the model's refresh flag.
         */
        void setResult(boolean changed, boolean clear);
    }
}
