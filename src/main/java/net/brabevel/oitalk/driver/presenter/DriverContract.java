/*
 * Declares the three interfaces that the driver screen's presenter, view and model use to talk to
 * one another. Presenter takes user actions and lifecycle calls from the view. View takes drawing
 * and navigation commands. OnDriverListener carries model results back to the presenter.
 */
package net.brabevel.oitalk.driver.presenter;

import android.content.Intent;

import java.util.List;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;
import net.brabevel.oitalk.api.model._Map;
import net.brabevel.oitalk.dialog.box.list.data.LBItem;
import net.brabevel.oitalk.driver.DriverItem;

public class DriverContract {

    public interface Presenter extends BasePresenter {
        void clickDriverOff(boolean driverOff);
        void callDriver();
        void onSettingsResult(Intent intent);
        void setStart(Intent intent);
        void clickItem(Object data);
        void clickCall();
        void clickAddressSettings();
        void clickRecommented();
        void clickRequestMileage();
        void clickLogs();
        void clickMyMileage();
    }

    public interface View extends BaseView<Presenter> {

        /**
         * The full redraw, which DriverPresenter.onResume fills from model getters for mileage,
         * start address, sections and items.
         */
        void updateUi(String mileage,
                      String startAddress,
                      List<SectionedRecyclerViewAdapter.Section> sections,
                      List<DriverItem> items);

        /**
         * The partial redraw after the start address changes; DriverPresenter passes true for
         * isClick each time.
         */
        void updateUi(String startAddress,
                      boolean isClick);

        void showDriverOffBox();
        void showConfirmDriverOffBox();
        void startMapsActivity(_Map selectedMap);
        /**
         * DriverPresenter shows this only when the model reports a valid start, passing the
         * model's default driver phone.
         */
        void showDriverCallBox(String phoneNumber);

        void showAddressSelectionListBox(List<LBItem> items);
        void startDriverRecommentedActivity();
        void startRequestMileageActivity();
        void startOidriverCallLogsActivity();
        void startMileageActivity();

        void phoneCall(String callNumberString);
    }

    public interface OnDriverListener extends BaseModelListener {
        void onApplyDone();
        @Override
        void onInitDone();
        /**
         * Carries the number the presenter hands to View.phoneCall after stopping progress.
         */
        void onOidriverRequestDone(String callNumberString);
    }
}
