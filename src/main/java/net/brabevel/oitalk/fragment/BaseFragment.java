/*
 * Base class for the app's screen fragments. onAttach keeps the context and, for a BaseActivity
 * host, takes its menu listener and Glide request manager. onCreateView then inflates the subclass
 * layout, builds the AppBar from that layout, hands the root to loadView and notifies the
 * listener, so attach must come first. Most app bar methods forward to the AppBar when one exists
 * and do nothing otherwise. setUserVisibleHint picks between onSyncData and a one-time
 * preloadData. The transaction-id and group-call helpers wrap ApiClient requests; call results are
 * handled by OicallResultCallback.
 */
package net.brabevel.oitalk.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import java.util.List;

import net.brabevel.common.Debug;
import net.brabevel.common.imageloader.transformations.CropTransformation;
import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.AppBar;
import net.brabevel.oitalk.FragmentManagerHelper;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BaseActivity;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.Receiver;
import net.brabevel.oitalk.dialog.MessageBox;

public abstract class BaseFragment extends Fragment implements FragmentImpl, AppBar.OnAppBarListener {

    /**
     * Set in onAttach and returned by the getContext override; nothing in this class clears it.
     */
    private Context mContext = null;
    private View mRootView = null;

    /**
     * Either the BaseActivity host's shared manager or, when that is absent or null, one from
     * Glide.with(context).
     */
    protected RequestManager mGlideRequestManager;
    protected Toolbar mToolbar = null;

    /**
     * Written only by setUserVisibleHint.
     */
    private boolean mIsVisibleToUser = false;
    protected boolean mIsLoading = false;
    /**
     * Starts true and is cleared the first time a hidden hint arrives, so preloadData runs at most
     * once per instance unless a subclass sets it again.
     */
    protected boolean mIsPreloading = true;
    /**
     * Read and written through the synchronized accessors below.
     */
    protected boolean mIsSyncDone = true;

    protected long mMillis = 0;

    /**
     * Default no-op hooks and zero counts that subclasses override as needed.
     */
    public void checkUnknowIds(String unknowIds) {}
    /**
     * Null unless assigned; read only by setUserVisibleHint.
     */
    protected FragmentManagerHelper.doSyncGroupBannerListener mGroupBannerListener = null;
    public void bannerValueCheck(List<Group> group_list, int nPos){}

    public int getCount() { return 0; }
    public void preloadData() {}
    public void onSyncData() {}
    public void viewHide() {}
    public int getUnreadCount() { return 0; }
    public int getBadge() { return 0; }
    public void clearBadge(Callbacks.Callback1 callback) {}

    public abstract void onReceiver(Intent intent);

    /**
     * Called from onCreateView with the inflated root, after initAppBar, so subclasses can already
     * use the app bar here.
     */
    public abstract View loadView(View view);
    /**
     * A value of zero or less skips inflation, and onCreateView then returns whatever mRootView
     * already holds (null on first creation).
     */
    public abstract int getLayoutResId();
    public abstract boolean onBackPressed();

    // [s] AppBar
    protected AppBar mAppBar = null;

    /**
     * Needs mContext and mOnAppBarMenuListener from onAttach. The four menu ids are registered in
     * this order, then the menu is shown and the bottom divider hidden; each setter checks mAppBar
     * first.
     */
    protected void initAppBar(View rootView) {
        mAppBar = AppBar.init(mContext, rootView, mOnAppBarMenuListener);
        setMenuID(
                10001,
                10000,
                10003,
                10002
        );
        setToolbarMenuVisible(true);

        setBottomDividerVisible(false);
    }
    public void reload() {
    }

    /**
     * Returns null when no AppBar was built.
     */
    public View getCustomSubView() { return mAppBar != null ? mAppBar.getCustomViewSub() : null; }

    public ImageView getIvPatternBg() { return mAppBar != null ? mAppBar.getIvPatternBg() : null; }

    /**
     * A non-empty src is loaded as a URL, center-cropped to imageWidth by imageHeight. A null or
     * empty src loads the resId drawable with no crop. Both fall back to the exclamation icon on
     * load error, and exceptions on the URL path are printed, not rethrown.
     */
    protected void displayToolbarImage(String src, int resId, int imageWidth, int imageHeight, ImageView imageView) {
        if(!TextUtils.isEmpty(src)) {
            try {
                ((RequestBuilder) ((RequestBuilder) mGlideRequestManager.load(src).error(R.drawable.icon_exclamationmark)).transform((new CropTransformation(getContext(), imageWidth, imageHeight, CropTransformation.CropType.CENTER)))).into(imageView);
            }catch(java.lang.Exception e) {
                e.printStackTrace();
            }
        }
        else {
            ((RequestBuilder) mGlideRequestManager.load(Integer.valueOf(resId)).error(R.drawable.icon_exclamationmark)).into(imageView);
        }
    }

    @Override
    public void setCustomViewVisible(boolean visible, boolean animate) {
        if(mAppBar != null)
            mAppBar.setCustomViewVisible(visible, animate);
    }
    @Override
    public Toolbar getToolbar() {
        // Without an AppBar this falls back to mToolbar, which stays null unless a subclass sets
        // it.
        return mAppBar != null ? mAppBar.getToolbar() : mToolbar; }
    @Override
    public void setToolbarNavigationVisible(boolean visible) {
        if(mAppBar != null)
            mAppBar.setToolbarNavigationVisible(visible);
    }
    @Override
    public void setNavigationIcon(int resId) {
        if(mAppBar != null)
            mAppBar.setNavigationIcon(resId);
    }
    @Override
    public void setTitle(String title) {
    }
    @Override
    public void setTitle(String title, String subTitle) {
        if(mAppBar != null)
            mAppBar.setTitle(title, subTitle);
    }
    public void setTitle(SpannableStringBuilder builder, String subTitle) {
        if(mAppBar != null)
            mAppBar.setTitle(builder, subTitle);
    }
    @Override
    public void setTitleTextColor(int color) {
        if(mAppBar != null)
            mAppBar.setTitleTextColor(color);
    }
    @Override
    public void setToolbarMenuVisible(boolean visible) {
        if(mAppBar != null)
            mAppBar.setToolbarMenuVisible(visible);
    }

    @Override
    public void setMenuHomeVisible(boolean visible) {

    }

    @Override
    public void setMenuID(Integer... menuId) {
        if (mAppBar != null)
            mAppBar.setMenuID(menuId);
    }

    @Override
    public void setMenuVisible(int menuId, boolean visible) {
        if(mAppBar != null)
            mAppBar.setMenuVisible(menuId, visible);
    }
    @Override
    public void setBadgeCount(int menuId, int count) {
        if(mAppBar != null)
            mAppBar.setBadgeCount(menuId, count);
    }
    protected void setAppBarBackgroundColor(int color) {
        if(mAppBar != null)
            mAppBar.setAppBarBackgroundColor(color);
    }
    public void setBottomDividerVisible(boolean visible) {
        if(mAppBar != null)
            mAppBar.setBottomDividerVisible(visible);
    }

    @Override
    public String getAppBarTitle() {
        // Empty string, not null, when no AppBar exists.
        return mAppBar != null ? mAppBar.getTitle() : "";
    }

    @Override
    public String getAppBarLabel() {
        return mAppBar != null ? mAppBar.getLabel() : "";
    }
    // [e] AppBar

    // [s] MenuItem onClick Event
    protected AppBar.OnAppBarMenuListener mOnAppBarMenuListener = null;
    public String getLabel() {
        return "";
    }
    // [e] MenuItem onClick Event

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // Reset first so that re-attaching to a non-BaseActivity host cannot keep the previous
        // host's manager.
        mGlideRequestManager = null;

        if(mContext instanceof BaseActivity) {
            mOnAppBarMenuListener = (BaseActivity)context;
            mGlideRequestManager = ((BaseActivity)mContext).getGlideRequestManager();
        }
        if(mGlideRequestManager == null)
            mGlideRequestManager = Glide.with(context);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops the reference to the host activity once the fragment is destroyed.
        mOnAppBarMenuListener = null;
    }

    public void fetchData() {}
    public void clearData() {}

    /**
     * Overrides Fragment.getContext to return the stored context.
     */
    public Context getContext() { return mContext; }

    /**
     * The host this fragment is attached to, or null before attach and after detach. Hosts are
     * AppCompatActivity screens, which the Cordova pages need.
     */
    public AppCompatActivity getLifecycleActivity() {
        return (AppCompatActivity) getActivity();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void setActivity(Activity activity) {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Steps run in order: setActivity, the layout check, the host check, inflate, initAppBar
        // on the v_app_bar child, loadView, then the listener.
        setActivity(getLifecycleActivity());
        if(getLayoutResId() > 0) {
            // 액티비티가 없거나 죽어가면 요청하지 않음
            if (getLifecycleActivity() == null || getLifecycleActivity().isFinishing())
                return null;

            // The root is kept in mRootView and returned on later calls that skip inflation.
            mRootView = inflater.inflate(getLayoutResId(), container, false);
            initAppBar(mRootView.findViewById(R.id.v_app_bar));
            loadView(mRootView);

            // Fired only after loadView, so the host sees a fully built view.
            if(mOnAppBarMenuListener != null) {
                mOnAppBarMenuListener.onAppBarInitViewDone();
            }
        }

        return mRootView;
    }


    /**
     * Returns "" instead of null when the extra is missing, so callers can skip null checks.
     */
    protected String getIntentStr(Intent intent, String key){
        String ret = intent.getStringExtra(key);
        if(ret == null){
            ret = "";
        }
        return ret;

    }

    /**
     * Sends a bare broadcast with only the action id; it does nothing when the host is gone or
     * finishing.
     */
    protected void sendBroadCast(String id) {
        if (getLifecycleActivity() == null || getLifecycleActivity().isFinishing()) {
            return;
        }

        Intent sendIntent = new Intent(id);
        getLifecycleActivity().sendBroadcast(sendIntent);
    }
    protected void sendBroadCastUpdateBadge(int tabPos) {
        if (getLifecycleActivity() == null || getLifecycleActivity().isFinishing()) {
            return;
        }

        // Receivers read the tab index from the fragment_pos extra.
        Intent sendIntent = new Intent("net.brabevel.oitalk.update_badge");
        sendIntent.putExtra("fragment_pos", tabPos);
        getLifecycleActivity().sendBroadcast(sendIntent);
    }

    /**
     * Silently drops the runnable when the host is gone or finishing.
     */
    public void runOnUiThread(Runnable r) {
        if (getLifecycleActivity() == null || getLifecycleActivity().isFinishing()) {
            return;
        }
        getLifecycleActivity().runOnUiThread(r);
    }

    protected boolean isRoaming() {
        // Uses the context stored in onAttach.
        TelephonyManager mTelManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        return mTelManager.isNetworkRoaming();
    }
    /**
     * The callback fires on completion whatever the result; all three result values are ignored.
     */
    protected void doEndTranId(String groupId, String strTranId, final Callbacks.Callback0 callback) {
        ApiClient.getInstance().putEndTranId(groupId, strTranId, new Callbacks.Callback3() {
            @Override
            public void onDone(int arg1, Object arg2, Object arg3) {
                if (callback != null)
                    callback.onDone();
            }
        });
    }

    /**
     * As with doEndTranId, completion is signalled without looking at the result.
     */
    protected void doBeginTranId(String groupId, String strTranId, final Callbacks.Callback0 callback) {
        ApiClient.getInstance().putBeginTranId(groupId, strTranId, new Callbacks.Callback3() {

            @Override
            public void onDone(int arg1, Object arg2, Object arg3) {
                if (callback != null)
                    callback.onDone();
            }
        });
    }

    protected void requestOicall(final Activity activity, final int redirectType, final String groupId, final String myGroupNumber, final Receiver receiver, final boolean bInAppCall, final Callbacks.Callback2 callback) {
        // The caller's callback is wrapped, so OicallResultCallback decides whether and when it
        // runs.
        groupOiCall(activity, redirectType, groupId, myGroupNumber, receiver, new OicallResultCallback(this, bInAppCall, callback, redirectType, activity, groupId, myGroupNumber));
    }

    private void groupOiCall(final Activity activity, final int redirectType, final String strGroupId, final String strMyGroupNumber, Receiver receiver, final Callbacks.Callback2 callback) {
        // Forwards only the first two result values; the third is dropped.
        ApiClient.getInstance().groupOiCallRequest(strGroupId, strMyGroupNumber, receiver, new Callbacks.Callback3() {
            @Override
            public void onDone(int arg1, Object arg2, Object tag) {
                if (callback != null)
                    callback.onDone(arg1, arg2);
            }
        });
    }

    /**
     * Package-private so OicallResultCallback can use it. The activity must be non-null, and
     * nothing is shown while it is finishing.
     */
    final void showWarningMessage(Activity activity, String msg) {
        if (activity.isFinishing()) {
            return;
        }

        MessageBox.showMessage(activity, getString(R.string.alert_warning), msg);
    }

    protected void showToastMessage(final String msg) {
        showToastMessage(msg, Toast.LENGTH_SHORT);
    }

    /**
     * Checks the host before posting, and runOnUiThread checks again, so this can be called from a
     * background thread.
     */
    protected void showToastMessage(final String msg, final int length) {
        if (getLifecycleActivity() == null || getLifecycleActivity().isFinishing()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), msg, length).show();
            }
        });

    }
    /**
     * Both accessors are synchronized, so threads see the latest sync flag.
     */
    public synchronized boolean isSyncDone() {
        return mIsSyncDone;
    }
    public synchronized void setSyncDone(boolean mIsSyncDone) {
        this.mIsSyncDone = mIsSyncDone;
    }
    protected boolean isVisibleToUser() {
        return mIsVisibleToUser;
    }

    protected boolean isFinished() {
        return (getLifecycleActivity() == null) || getLifecycleActivity().isFinishing();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        Debug.trace("@@@@@ setUserVisibleHint = " + isVisibleToUser + ", " + isVisible() + ", " + isResumed());
        mIsVisibleToUser = isVisibleToUser;

        // Example: a hint of false on a fragment that is neither visible nor resumed, with
        // mIsPreloading true, runs preloadData once; any visible, resumed or true hint runs
        // onSyncData instead.
        if (isVisible() || isResumed() || isVisibleToUser) {
            onSyncData();

        } else {
            if (mIsPreloading) {
                mIsPreloading = false;
                preloadData();
            }
        }

        // Banner sync needs all three: a true hint, a resumed fragment and a listener.
        if(isVisibleToUser && isResumed() && mGroupBannerListener != null)
            mGroupBannerListener.doSyncGroupBanner();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes, so fields such as mIsPreloading and
        // mRootView keep their values.
        setRetainInstance(true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void onPageChanged(){}

    public void onPermissionGranted(String[] permissions) {
    }
}
// end of class
