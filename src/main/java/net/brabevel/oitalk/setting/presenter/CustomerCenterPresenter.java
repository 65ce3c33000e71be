/*
 * Presenter for the customer center screen. It builds its model from the activity, and on
 * initCustomerCenter it sets the privacy button's visibility from the model. detachView releases
 * the model, after which initialising does nothing.
 */
package net.brabevel.oitalk.setting.presenter;

import android.app.Activity;

import net.brabevel.oitalk.setting.data.CustomerCenterModel;

public class CustomerCenterPresenter implements CustomerCenterContract.Presenter {
    private Activity activity = null;
    private CustomerCenterContract.View view = null;
    private CustomerCenterModel model = null;

    public CustomerCenterPresenter(Activity activity)
    {
        this.activity = activity;
        this.model = new CustomerCenterModel(activity);
    }

    @Override
    public void attachView(CustomerCenterContract.View view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        if(null != this.model) {
            this.model.uninit();
            this.model = null;
        }
        view = null;
        activity = null;
    }

    @Override
    public void initCustomerCenter() {
        if(null != this.view && null != this.model)
            this.view.setPrivacyButtonVisible(!this.model.isLanJa());
    }
}
