/*
 * Declares the splash screen's MVP contract: the View the presenter drives, the Presenter the view
 * calls, and OnSplashModelListener, through which SplashModel reports each asynchronous result
 * back to the presenter.
 */
package net.brabevel.oitalk.intro.presenter;

import net.brabevel.oitalk.activity.base.BaseModelListener;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.activity.base.view.BaseView;

public class SplashContract {


    public interface View extends BaseView<Presenter>{

        void initUi();
        void startMainActivity();
        void startJoinMemberActivity();
        void startThinkcallActivity();
        void startLoginActivity();
        void showAppUpdateBox(boolean isEssential);
        void showGoogleApiAvailabilityErrorBox(int errorCode, int resultCode);

    }

    public interface Presenter extends BasePresenter{

        void auth();
        void checkVerify();
        void clearCache();

    }

    public interface OnSplashModelListener extends BaseModelListener{

        /**
         * isEssential is true only when the version check returned 2, and it matters only when
         * needUpdate is true.
         */
        void onNeedUpdate(boolean needUpdate, boolean isEssential);
        void onGoogleApiAvailabilityError(int errorCode, int resultCode);
        void onAuthDone();
        void onClearCacheDone();
        /**
         * SplashModel also sends false here from auth when no account is stored.
         */
        void onAccountState(boolean isAuth);

    }
}
