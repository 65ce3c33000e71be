/*
 * Shows a group user's profile as the view half of a presenter pair. The presenter is built with a
 * model in onCreate. On a fresh start it begins from the launch intent, and after recreation it is
 * restored from the saved bundle. It then calls back into initUi and the progress methods. It also
 * holds the id of the open progress indicator, reset to -1 when the indicator is hidden. After
 * onDestroy the presenter is null, and the callbacks that use it skip it.
 */
package net.brabevel.oitalk.apt;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.apt.model.AptGroupUserProfileModel;
import net.brabevel.oitalk.apt.presenter.AptGroupUserProfileContract;
import net.brabevel.oitalk.apt.presenter.AptGroupUserProfilePresenter;

public class AptGroupUserProfileActivity extends BasePermissionActivityV2 implements AptGroupUserProfileContract.View {
    private AptGroupUserProfileContract.Presenter presenter;
    private View iconPicture;
    private ConstraintLayout bottomButtonContainer;

    private void initView()
    {
        iconPicture = findViewById(R.id.icon_picture);
        bottomButtonContainer = findViewById(R.id.bottom_button_container);
    }

    /**
     * Does nothing if the layout has no bottom button container.
     */
    private void setBottomButtonsVisible(boolean visible)
    {
        if (bottomButtonContainer == null) return;

        bottomButtonContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        // The theme is applied before super.onCreate and setContentView so that the inflated views
        // pick it up.
        setTheme(R.style.AptGroupUserProfileTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apt_group_user_profile);
        initView();
        setPresenter(new AptGroupUserProfilePresenter(this, new AptGroupUserProfileModel(this)));
        // A non-null bundle means the activity is being recreated, so state comes from the
        // presenter's saved copy instead of the intent.
        if (savedInstanceState == null) {
            presenter.onStart(getIntent());
        } else {
            presenter.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    protected void onDestroy()
    {
        if (presenter != null) {
            presenter.onDestroy();
        }
        presenter = null;
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (presenter != null) {
            presenter.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void startProgress()
    {
        // No indicator is shown once the presenter is gone, since its id would have nowhere to be
        // stored.
        if (presenter == null) return;

        presenter.setProgressId(showProgress());
    }

    @Override
    public void stopProgress(int progressId)
    {
        stopProgress(progressId, null);
    }

    @Override
    public void stopProgress(int progressId, Callbacks.Callback0 callback)
    {
        hideProgress(progressId, callback);
        // -1 marks that no progress indicator is open.
        if (presenter != null) {
            presenter.setProgressId(-1);
        }
    }

    @Override
    public void showErrorBox(int errorCode, String... param)
    {

    }

    @Override
    public void showErrorToast(int errorCode)
    {

    }

    @Override
    public void setPresenter(AptGroupUserProfileContract.Presenter presenter)
    {
        this.presenter = presenter;
    }

    @Override
    public void initUi(GroupUser groupUser)
    {
        if (groupUser == null) return;

        // The overflow menu, picture icon and bottom buttons are shown only when the profile
        // belongs to the user's own account; a null user leaves the screen unchanged.
        boolean isMyProfile = MyAccount.getInstance().isSelf(groupUser.account_id);

        setTitle(getString(R.string.label_profile));
        setOverflowMenuVisible(isMyProfile);

        if (iconPicture != null) {
            iconPicture.setVisibility(isMyProfile ? View.VISIBLE : View.GONE);
        }
        setBottomButtonsVisible(isMyProfile);
    }
}
