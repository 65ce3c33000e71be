/*
 * Declares the contract for picking one or more departments of a shop: the presenter receives
 * cancel, item and next clicks, and the view redraws the list, asks for confirmation, shows errors
 * or opens the next step. That step is either the extra-value entry screen or parking service
 * selection.
 */
package net.brabevel.oitalk.settings.dept.presenter;

import java.util.List;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;
import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.api.model.ShopCode;

public class ShopDepartmentSelectionContract {
  public interface Presenter extends BasePresenter {
    void clickCancel();

    void clickItem(String id);

    /**
     * When the flag is true the presenter skips the multiple-selection confirmation and moves
     * straight to the next screen.
     */
    void clickNext(boolean isClickInUnchecked);

    String getDesc();

    String getTitle();
  }

  public interface View extends BaseView<Presenter> {
    void showDepartmentSelectionConfirmBox(String shopName);

    void showErrorBox(int code, String label);

    void startEtc0EnterActivity(ShopCode data, List<String> selectedCodes, List<String> selectedDeptIds);

    void startParkingServiceSelectionActivity(ShopCode shopCode, List<String> selectedCodes, List<String> selectedDeptIds);

    void updateUi(List<Department> datas);
  }

  public interface OnShopDepartmentSelectionListener extends BaseModelListener {
    /**
     * Called by the model once its department list has been loaded.
     */
    void onSyncDone();
  }
}
