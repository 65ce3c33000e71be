/*
 * Contract through which the customer center presenter tells its view whether to show the privacy
 * button.
 */
package net.brabevel.oitalk.setting.presenter;

public class CustomerCenterContract {
    public interface Presenter {
        void attachView(View view);

        void detachView();

        void initCustomerCenter();
    }

    public interface View {
        void setPrivacyButtonVisible(boolean visible);
    }
}
