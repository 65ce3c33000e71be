/*
 * Declares the contract for the parking group list screen. Model callbacks go in
 * OnParkingListListener, user and lifecycle actions in Presenter, and screen operations in View.
 */
package net.brabevel.oitalk.settings.parking.presenter;

import android.content.Intent;

import java.util.List;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;
import net.brabevel.oitalk.api.model.Group;

public class ParkingListContract {
    public interface OnParkingListListener extends BaseModelListener {
        /**
         * allowOnwerCode is passed on as the request code when the settings screen is opened for
         * the group.
         */
        void onAgreeDone(String groupId, int allowOnwerCode);
        void onRefreshDone();
    }

    public interface Presenter extends BasePresenter {
        /**
         * agreed decides between opening the group's settings and asking for consent first.
         */
        void clickItem(String groupId, boolean agreed);
        /**
         * A null intent means no result data came back, and the presenter then reloads the list.
         */
        void onAgreeResult(Intent intent);
        void refresh();
        void reload();
    }

    public interface View extends BaseView<Presenter> {
        void updateUi(List<SectionedRecyclerViewAdapter.Section> sections, List<Group> items);
        void startGroupUserAgreeActivity(String groupid);
        void startParkingSettingsActivity(String id, int reqCode);
    }
}
