/*
 * A base fragment that keeps the host context and activity it receives in onAttach until onDetach,
 * and routes its helpers through them: child fragment transactions, message boxes, toasts, and
 * progress dialogs and navigation icons delegated to the host. The progress and navigation helpers
 * cast the host to BaseActivityV2, so they need such a host. Helpers that depend on the host
 * return early, do nothing, or return -1 once it is gone or finishing. Most interface callbacks
 * are empty defaults or return false, 0 or an empty string until a subclass overrides them.
 */
package net.brabevel.oitalk.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.io.File;
import java.util.List;
import java.util.concurrent.Executor;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DisplayUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.AppExecutors;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.ActivityRequestCodes;
import net.brabevel.oitalk.activity.base.BaseActivityV2;
import net.brabevel.oitalk.activity.base.OnProfileListener;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.dialog.box.BaseDialog;
import net.brabevel.oitalk.dialog.box.MessageBox;

public class BaseFragmentV2 extends Fragment implements BaseFragmentImpl, View.OnClickListener, OnProfileListener, ActivityRequestCodes {
    /**
     * Static, so one toast instance is shared by every fragment of this type across the process;
     * it is built from the application context, not the activity.
     */
    private static Toast toast;
    protected BasePresenter presenter;
    /**
     * Holds the most recently shown message box, so onMessageBoxClosed can dismiss it when the
     * view is destroyed.
     */
    protected MessageBox.Builder mbBuilder;
    /**
     * Set in onAttach and cleared in onDetach; getContext returns this field instead of the
     * framework value.
     */
    private Context attachedContext;
    private Activity parentActivity;

    public BaseFragmentV2() {
    }

    protected float touchX;
    protected float touchY;

    protected boolean isDragging;
    protected boolean animated = true;
    /**
     * Returns null whenever the child back stack is empty, even if a fragment with that tag
     * exists. The cast throws ClassCastException if the tagged fragment is not a BaseFragmentV2.
     */
    public BaseFragmentV2 findFragmentByTag(String tag) {
        if (getChildFragmentManager().getBackStackEntryCount() == 0) {
            return null;
        }
        Fragment fragment = getChildFragmentManager().findFragmentByTag(tag);
        return fragment != null ? (BaseFragmentV2) fragment : null;
    }

    /**
     * Uses the measured size, so a view that has not been measured yet gives a zero-width,
     * zero-height rect at its screen position.
     */
    public Rect calculateRectOnScreen(View v) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + v.getMeasuredWidth(), location[1] + v.getMeasuredHeight());
    }

    /**
     * Returns the absolute screen y of the view's bottom edge. For example, a view at y 100 with
     * measured height 50 gives 150, and one scrolled so its bottom sits at -30 gives 30.
     */
    public int computeDistanceToView(View view) {
        final Rect bounds = calculateRectOnScreen(view);
        return Math.abs(bounds.bottom);
    }

    /**
     * Maps a missing extra to an empty string so callers never receive null.
     */
    protected String getIntentStr(Intent intent, String key) {
        String str = intent.getStringExtra(key);
        return str == null ? "" : str;
    }

    /**
     * Does nothing once detached, since getContext is then null. The fragment goes into this
     * fragment's child manager, not the activity's.
     */
    public void addFragment(@IdRes int contentViewRes, BaseFragmentV2 fragment, boolean animate, String tag) {
        if (!isAdded() || getContext() == null) {
            return;
        }

        FragmentTransaction transactionCompat = getChildFragmentManager().beginTransaction();
        // Slides in on enter and slides out on pop; exit and pop-enter use no animation.
        if(animate)
            transactionCompat.setCustomAnimations(R.anim.right_in, 0, 0, R.anim.right_out);

        transactionCompat.add(contentViewRes, fragment, tag);
        // Pushes a back stack entry so back pops this fragment, and so findFragmentByTag can find
        // it.
        transactionCompat.addToBackStack(null);
        // Commits even after state is saved; such a transaction may be lost if the state is
        // restored later.
        transactionCompat.commitAllowingStateLoss();
    }

    public void replaceFragment(@IdRes int contentViewRes, BaseFragmentV2 fragment, boolean animate, String tag) {

        if (!isAdded() || getContext() == null) {
            return;
        }

        FragmentTransaction transactionCompat = getChildFragmentManager().beginTransaction();
        if(animate)
            transactionCompat.setCustomAnimations(R.anim.right_in, 0, 0, R.anim.right_out);

        // Adds no back stack entry, so back cannot undo this replacement.
        transactionCompat.replace(contentViewRes, fragment, tag);
        transactionCompat.commitAllowingStateLoss();
    }

    public int getResourceIdFromAttr(int attr) {
        return Utils.getResourceIdFromAttr(getParentActivity(), attr);
    }

    protected Activity getParentActivity() {
        return this.parentActivity;
    }

    /**
     * The host this fragment is attached to, or null before attach and after detach. Hosts are
     * AppCompatActivity screens, which the Cordova pages need.
     */
    public AppCompatActivity getLifecycleActivity() {
        return (AppCompatActivity) getActivity();
    }

    /**
     * Activity.isDestroyed exists only from API 17, so older devices check just for null and
     * finishing.
     */
    protected boolean isFinished() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return getParentActivity() == null || getParentActivity().isFinishing();
        } else {
            return getParentActivity() == null || getParentActivity().isFinishing() || getParentActivity().isDestroyed();
        }
    }

    /**
     * The dismiss listener is cleared before dismissing, so the listener passed to showMessageBox
     * is removed first.
     */
    protected void onMessageBoxClosed() {
        if (this.mbBuilder != null) {
            this.mbBuilder.setOnDismissListener(null);
            this.mbBuilder.dismiss();
        }
        this.mbBuilder = null;
    }

    @Override
    public void onUpdateAppBar() {
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void setSwipeRefreshEnabled(boolean enabled) {
    }

    @Override
    public boolean isSwipeRefreshEnabled() {
        return false;
    }

    @Override
    public void setAppBarLayoutOffest(int offset) {
    }

    @Override
    public View initView(View view) {
        return view;
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onSelectTab(int position) {
    }

    @Override
    public void onUpdateBadges(int... ids) {
    }

    @Override
    public void refresh() {
    }

    @Override
    public void clearBadges(Callbacks.Callback1 callback1) {
    }

    @Override
    public boolean onClosePopup() {
        return false;
    }

    @Override
    public boolean isPopupOpened() {
        return false;
    }

    @Override
    public void onInitialize() {
    }

    @Override
    public void onReturnedToForeground() {
    }

    /**
     * Closes any open message box before the view goes away.
     */
    @Override
    public void onDestroyView() {
        onMessageBoxClosed();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Clearing both references keeps the fragment from holding the activity after detach, and
     * makes the host-dependent helpers no-ops.
     */
    @Override
    public void onDetach() {
        this.attachedContext = null;
        this.parentActivity = null;
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is left unconsumed here, so another handler can act on it.
        if (item.getItemId() == android.R.id.home) {
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.attachedContext = context;
        // Only an Activity context sets parentActivity; any other context leaves it null, and the
        // host-dependent helpers then behave as if finished.
        if (context instanceof Activity) {
            this.parentActivity = (Activity) context;
        }
    }

    @Nullable
    @Override
    public Context getContext() {
        return this.attachedContext;
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Runs the task on the shared disk I/O executor from AppExecutors.
     */
    public void executeBackgroundThread(Runnable runnable) {
        AppExecutors.getInstance().getDiskIOExecutor().execute(runnable);
    }

    /**
     * If no main thread executor is available, the runnable is dropped silently.
     */
    public void executeMainThread(Runnable runnable) {
        Executor mainThreadExecutor = AppExecutors.getInstance().getMainThreadExecutor();
        if (mainThreadExecutor == null) {
            return;
        }
        mainThreadExecutor.execute(runnable);
    }

    /**
     * A no-op when detached.
     */
    public void finish() {
        if (getParentActivity() == null) {
            return;
        }

        getParentActivity().finish();
    }

    protected void showMessageBox(String message) {
        // Each overload replaces mbBuilder, so only the latest box is tracked for dismissal.
        this.mbBuilder = MessageBox.with(getParentActivity())
                .setButtonType(BaseDialog.BTNType.OK)
                .setMessage(message)
                .show();
    }

    protected void showMessageBox(String message, BaseDialog.OnDismissListener listener) {
        this.mbBuilder = MessageBox.with(getParentActivity())
                .setButtonType(BaseDialog.BTNType.OK)
                .setMessage(message)
                .setOnDismissListener(listener)
                .show();
    }

    protected void showMessageBox(String title, String message) {
        this.mbBuilder = MessageBox.with(getParentActivity())
                .setTitle(title)
                .setButtonType(BaseDialog.BTNType.OK)
                .setMessage(message)
                .show();
    }

    protected void showMessageBox(String message, BaseDialog.BTNType btnType, String negativeText, String positiveText, BaseDialog.OnDismissListener listener) {
        this.mbBuilder = MessageBox.with(getParentActivity())
                .setButtonType(btnType)
                .setMessage(message)
                .setNagativeButton(negativeText)
                .setPositiveButton(positiveText)
                .setOnDismissListener(listener)
                .show();
    }

    /**
     * Returns a handle from the host, or -1 when the host is gone or finishing; hideProgress
     * ignores -1, so the result can be passed straight back.
     */
    protected int showProgress() {
        if (isFinished()) {
            return -1;
        }
        return ((BaseActivityV2) getParentActivity()).showProgress();
    }

    protected int showProgress(String title, boolean isDeterminate) {
        if (isFinished()) {
            return -1;
        }
        // The third argument passed to the activity is always false here.
        return ((BaseActivityV2) getParentActivity()).showProgress(title, isDeterminate, false);
    }

    protected int showProgress(boolean isDeterminate, boolean isAutoCancel) {
        if (isFinished()) {
            return -1;
        }
        // An empty title is passed to the host in this overload.
        return ((BaseActivityV2) getParentActivity()).showProgress("", isDeterminate, isAutoCancel);
    }

    protected void hideProgress(int handle) {
        hideProgress(handle, null);
    }

    /**
     * Skips the host call for the -1 sentinel or a finished host, in which case callback0 is never
     * run.
     */
    protected void hideProgress(int handle, Callbacks.Callback0 callback0) {
        if (isFinished() || handle == -1) {
            return;
        }
        ((BaseActivityV2) getParentActivity()).hideProgress(handle, callback0);
    }

    @Override
    public float getTouchSlop() {
        // Falls back to 0 when detached.
        return getParentActivity() != null ? ((BaseActivityV2) getParentActivity()).getTouchSlop() : 0.0f;
    }

    @Override
    public String getTitle() {
        return "";
    }

    /**
     * Any exception from building or showing the toast is caught and printed, not rethrown.
     */
    protected void showToast(String msg) {
        try {
            if (getParentActivity() == null) {
                return;
            }
            // A single shared toast is reused so consecutive messages replace each other
            if (toast == null) {
                toast = Toast.makeText(getParentActivity().getApplicationContext(), msg, Toast.LENGTH_SHORT);
            } else {
                toast.setText(msg);
            }
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected String getString(View viewContext, int id) {
        // Falls back to the application context when the view is null.
        return (viewContext != null ? viewContext.getContext() : App.context()).getString(id);
    }

    @Override
    public void setPresenter(BasePresenter presenter) {
        this.presenter = presenter;
    }


    protected void setNavigationIcon(int resId) {
        if (isFinished()) {
            return;
        }

        ((BaseActivityV2) getParentActivity()).setNavigationIcon(resId);
    }

    public int getStatusBarHeight() {
        // Falls back to the application context when detached, so it still returns a height.
        return DisplayUtil.getStatusBarHeight(getContext() != null ? getContext() : App.context());
    }

    public int getStatusBarHeightToDp() {
        return DisplayUtil.getStatusBarHeightToDp(getContext() != null ? getContext() : App.context());
    }

    protected boolean isAnimated() {
        return this.animated;
    }

    /**
     * Subclasses read this through isAnimated.
     */
    protected synchronized void setAnimated(boolean animation) {
        this.animated = animation;
    }

    @Override
    public void onNotifyDataSetChanged() {
    }

    @Override
    public void onAttachFile(File file) {
    }

    @Override
    public void onAttachFiles(List<String> filePaths) {
    }

    @Override
    public void onCropImage(String croppedImagePath, String croppedThumbnail) {
    }

    @Override
    public void onDefaultImage() {
    }

    /**
     * Returns false by default.
     */
    @Override
    public boolean onReceiver(Intent intent) {
        return false;
    }
}
