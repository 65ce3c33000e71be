/*
 * Declares the listener, presenter and view roles for the store list popup.
 */
package net.brabevel.oitalk.activity.popup.presenter;

import java.util.List;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;
import net.brabevel.oitalk.api.model.ApartmentSOS;

public class StoreListPopupContract {
    public interface OnStoreListPopupListener extends BaseModelListener {
    }

    public interface Presenter extends BasePresenter {
        void clickCall();

        /**
         * Lets the view read the group id held by the model.
         */
        String getGroupId();
    }

    public interface View extends BaseView<Presenter> {
        void actionCall(String phoneNumber);

        void initUi(String category, List<ApartmentSOS> items);

        /**
         * Receives the group id along with the tapped entry so the detail screen can be opened for
         * that entry.
         */
        void startStoreDetailActivity(String groupId, ApartmentSOS item);
    }
}
