/*
 * Defines the contract for exchanging mileage to a bank account. The presenter stores the bank
 * fields and the exchange amount in the model. The view is repainted through three updateUi
 * overloads of shrinking scope, the smallest of which toggles only the enabled state.
 */
package net.brabevel.oitalk.settings.driver.presenter;

import java.util.List;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;
import net.brabevel.oitalk.api.model.Bank;

public class MileageExchangeContract {
    public interface OnMileageExchangeListener extends BaseModelListener {
        void onExchangeDone(String doneMessage);
    }

    public interface View extends BaseView<Presenter> {
        void updateUi(String availableMileageText, String mileageExchangeText, String desc, List<String> bankNames, Bank bank, int selectIdx, boolean enabled);
        void updateUi(String mileageExchangeText, boolean enabled);
        void updateUi(boolean enabled);

        /**
         * The bounds, step and initial value come from the model's mileage limits and its current
         * exchange amount.
         */
        void showNumberPicker(int min, int max, int step, int init);

        void showMileageExchangeDoneBox(String title);
    }

    public interface Presenter extends BasePresenter {
        void setBankName(String bankName);
        void setBankAccountName(String bankAccountName);
        void setBankNum(String bankNum);

        void setMileageExchange(int MileageExchange);
        void clickNumberPicker();

        void clickOk();
    }
}
