/*
 * Declares the listener, presenter and view roles for the store detail popup.
 */
package net.brabevel.oitalk.activity.popup.presenter;

import java.util.List;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;
import net.brabevel.oitalk.api.model.ApartmentSOS;
import net.brabevel.oitalk.api.model._File;

public class StoreDetailContract {
    public interface OnStoreDetailListener extends BaseModelListener {
    }

    public interface Presenter extends BasePresenter {
        void clickCall();

        void clickImage();
    }

    public interface View extends BaseView<Presenter> {
        /**
         * phoneNumber is the value from the model's getPhoneNumber, which may be empty.
         */
        void actionCall(String phoneNumber);

        void initUi(ApartmentSOS item);

        /**
         * pos is the index in files to show first; the presenter passes 0.
         */
        void startSimpleImageViewerActivity(List<_File> files, int pos);
    }
}
