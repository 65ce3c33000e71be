/*
 * Declares how the add-info screen and its presenter talk: the model reports registration through
 * OnAddInfoListener, the presenter takes item clicks, the register click and activity results, and
 * the view shows errors, the item list with shop and department, the completion notice, or opens
 * the parking-service or department pickers.
 */
package net.brabevel.oitalk.settings.qrcode.presenter;

import android.content.Intent;

import java.util.List;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;
import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.api.model.ShopCode;
import net.brabevel.oitalk.settings.qrcode.model.data.AddInfoItem;

public class AddInfoContract {
    public interface OnAddInfoListener extends BaseModelListener {
        void onRegistDone();
    }

    public interface View extends BaseView<Presenter> {
        void showErrorBox(int errCode, String subTitle);
        void updateUi(List<AddInfoItem> items, ShopCode shop, Department dept);
        void showRegistCompleted();
        void startParkingServiceSelectionActivity(ShopCode shopCode);
        void startDepartmentSelectionActivity(String id, String name);
    }

    public interface Presenter extends BasePresenter {
        void clickItem(AddInfoItem._ID id);
        void clickRegist();
        void setResult(Intent data);
        String getSubTitle();
    }
}
