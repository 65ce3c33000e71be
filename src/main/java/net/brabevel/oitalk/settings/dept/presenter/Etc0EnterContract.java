/*
 * Declares the screen contract for entering an extra value: the presenter takes the text and a
 * next click, and the view shows errors or opens parking service selection with the collected
 * codes, department ids and entered value.
 */
package net.brabevel.oitalk.settings.dept.presenter;

import java.util.List;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;
import net.brabevel.oitalk.api.model.ShopCode;

public class Etc0EnterContract {
  public interface Presenter extends BasePresenter {
    void clickNext();

    String getDesc();

    String getTitle();

    void setEnterText(String text);
  }

  public interface View extends BaseView<Presenter> {
    void showErrorBox(int code, String label);

    /**
     * The last argument carries the value the user typed, as returned by the model's getEtc0.
     */
    void startParkingServiceSelectionActivity(ShopCode shopCode, List<String> selectedCodes, List<String> selectedDeptIds, String etc0Check);

    void updateUi();
  }

  public interface OnEtc0EnterListener extends BaseModelListener {
  }
}
