package net.brabevel.oitalk.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.telephony.TelephonyManagerHelper;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.CommonUtil;
import net.brabevel.common.util.PhoneNumberUtils;
import net.brabevel.common.util.SysUtil;
import net.brabevel.common.util.image.CropCircleTransformation;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivity;
import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.OicallLog;
import net.brabevel.oitalk.board.base.CustomLayoutManager;
import net.brabevel.oitalk.chat.ChatActivityV2;
import net.brabevel.oitalk.chat.livechat.LiveChatActivity;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.dialog.box.BaseDialog;
import net.brabevel.oitalk.dialog.box.MessageBox;
import net.brabevel.oitalk.dialog.box.list.ListBox;
import net.brabevel.oitalk.dialog.box.list.data.LBItem;
import net.brabevel.oitalk.group.user.EditGroupUserActivity;
import net.brabevel.oitalk.imageviewer.ImageViewerActivity;
import net.brabevel.oitalk.oiphone.OiCallOutgoingDisplayActivity;
import net.brabevel.oitalk.oiphone.OicallEndActivity;
import net.brabevel.oitalk.oiphone.OicallWatingForConnectionActivity;
import net.brabevel.oitalk.oiphone.OiphoneGuideActivity;
import net.brabevel.oitalk.oiphone.inbound.OicallWatingForConnectionInboundActivity;
import net.brabevel.oitalk.profile.adapter.GroupUserProfileAdapter;
import net.brabevel.oitalk.profile.data.ProfileItem;
import net.brabevel.oitalk.profile.presenter.GUProfileContract;
import net.brabevel.oitalk.profile.presenter.GUProfilePresenter;

public class GroupUserProfileActivity extends BasePermissionActivity implements GUProfileContract.View, TelephonyManagerHelper.OnPhoneStateListener, View.OnClickListener {

    /**
     * Window flags applied in onCreate and again each time the window regains focus, for example
     * after a dialog closes, so the layout stays drawn behind the system bars.
     */
    private int systemUiFlags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

    /**
     * Request codes for startActivityForResult. onActivityResult calls presenter.editDone only for
     * the edit code; the two call-screen codes are consumed with no action.
     */
    public final static int REQ_CODE_EDIT_GROUP_USER             = 1000;
    public final static int REQ_CODE_OICALL_WAITING              = 1001;
    public final static int REQ_CODE_OICALL_END                  = 1002;

    public final static int ACCESS_DEFAULT  = 100;
    public final static int ACCESS_CHAT     = 101;

    private ImageView                   profileImageView    = null;
    private TextView                    stateText           = null;
    private TextView                    nameText            = null;
    private TextView                    deptNameText        = null;
    private LinearLayout                deptButton          = null;
    private View                        moreView            = null;
    private RecyclerView                recyclerView        = null;

    private FrameLayout                 chatButton          = null;
    private FrameLayout                 chatAltButton       = null;
    private FrameLayout                 liveChatButton      = null;
    private FrameLayout                 liveChatAltButton   = null;
    private FrameLayout                 editButton          = null;

    private View                        spacingView         = null;

    private GroupUserProfileAdapter     profileAdapter      = null;

    private GUProfilePresenter          presenter           = null;

    /**
     * Set in onCreate before initView runs, because initView uses it as the close button's top
     * margin. Stays 0 below Lollipop or when the system dimension is missing.
     */
    private int                         statusBarHeight     = 0;
    private int                         navigationBarHeight = 0;

    private CropCircleTransformation    cropCircleTransformation = null;

    public GroupUserProfileActivity() {
        super();
    }

    @Override
    public int getResourceId(int attr) {
        return CommonUtil.getResourceId(this, attr);
    }

    @Override
    public void initActionBar() {
    }

    @Override
    public IntentFilter getIntentFilter() {
        return null;
    }

    @Override
    public void onActionBarHomeButtonClicked() {
    }

    private int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Loads the avatar with Glide into a circle crop sized from R.dimen.profile_img_w. notInstall
     * picks the unprofileImage theme attribute instead of profileImage for the placeholder and
     * error image. With an empty URL, that default drawable is loaded directly, with no circle
     * transform. Any exception is printed, and the view keeps whatever it showed before.
     */
    private void loadProfileImage(ImageView profileImage, String imgUrl, boolean notInstall) {
        try {
            int imgW = getResources().getDimensionPixelSize(R.dimen.profile_img_w);
            int imgH = getResources().getDimensionPixelSize(R.dimen.profile_img_w);

            if (!isEmptyText(imgUrl)) {
                // cropCircleTransformation is created in onCreate before presenter.init, so it is
                // already set by the time updateUi can reach this call.
                mGlideRequestManager.load(imgUrl)
                        .transform(cropCircleTransformation)
                        .placeholder(getResourceId(notInstall? R.attr.unprofileImage: R.attr.profileImage))
                        .error(getResourceId(notInstall? R.attr.unprofileImage: R.attr.profileImage))
                        .override(imgW, imgH)
                        .into(profileImage);
            } else {
                mGlideRequestManager.load(getResourceId(notInstall? R.attr.unprofileImage: R.attr.profileImage))
                        .override(imgW, imgH)
                        .into(profileImage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setProfileImage(String url, boolean notInstall) {
        loadProfileImage(profileImageView, url, notInstall);
    }

    /**
     * Returns RESULT_OK with the member id under "delete_id", so the caller can drop this member.
     * The event argument is not used.
     */
    private void finishWithDeletedId(String id, int event) {
        Intent intent = new Intent();
        intent.putExtra("delete_id", id);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * @param haveMessageRight 団体メッセージ送信の権限があるかどうか
     * @param haveOicallRight oicallの利用権限があるかどうか
     * @param isMe 自分か
     */
    private void updateButtonVisibility(boolean haveMessageRight, boolean haveOicallRight, boolean isMe) {
        // Every button and the spacer are hidden first, so each call starts from a clean state no
        // matter what an earlier updateUi showed.
        if( editButton  != null ) editButton.setVisibility(View.GONE);

        if( chatButton  != null ) chatButton.setVisibility(View.GONE);
        if( liveChatButton != null ) liveChatButton.setVisibility(View.GONE);
        if( chatAltButton  != null ) chatAltButton.setVisibility(View.GONE);
        if( liveChatAltButton != null ) liveChatAltButton.setVisibility(View.GONE);

        if( spacingView != null ) spacingView.setVisibility(View.GONE);

        // Own profile shows only the edit button. With both rights, the main chat and live chat
        // pair and the spacer are shown. With one right, only the matching alternate button is
        // shown; with neither, no action button is visible.
        if( isMe ) {
            if( editButton != null ) editButton.setVisibility(View.VISIBLE);
        } else if( haveMessageRight && haveOicallRight ) {
            if( chatButton != null ) chatButton.setVisibility(View.VISIBLE);
            if( liveChatButton != null ) liveChatButton.setVisibility(View.VISIBLE);
            if( spacingView != null ) spacingView.setVisibility(View.VISIBLE);
        } else {
            if( haveMessageRight ) {
                if( chatAltButton != null ) chatAltButton.setVisibility(View.VISIBLE);
            }
            if( haveOicallRight ) {
                if( liveChatAltButton != null ) liveChatAltButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setDeptName(String deptName, int childCount) {
        if( deptNameText != null ) {
            deptNameText.setText(deptName);
            if( moreView != null ) {
                // The "more" marker shows only when the member is in two or more departments. For
                // example, childCount 1 hides it and 3 shows it. If deptNameText is null, the
                // marker is left unchanged.
                moreView.setVisibility((childCount < 2)? View.GONE: View.VISIBLE);
            }
        }
    }

    private void setProfileItems(List<ProfileItem> items) {
        if( profileAdapter != null ) {
            profileAdapter.setItems(items);
            profileAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Label rules: hidden for deleted users; "not installed" badge when notInstall is set;
     * otherwise hidden when active and "waiting" badge when inactive. notInstall wins over active,
     * so notInstall=true with active=true still shows the not-installed badge.
     */
    private void updateStateLabel(boolean active, boolean notInstall, boolean deleted) {
        if( stateText == null ) return;

        this.stateText.setVisibility(View.GONE);

        if( deleted ) return;

        if( notInstall ) {
            this.stateText.setVisibility(View.VISIBLE);
            this.stateText.setText(R.string.label_state_not_install);
            this.stateText.setBackgroundResource(R.drawable.login_state_img_notinstall_bg);
        } else {
            if( active ) return;

            this.stateText.setVisibility(View.VISIBLE);
            this.stateText.setText(R.string.label_state_waitting);
            this.stateText.setBackgroundResource(R.drawable.login_state_img_waiting_bg);
        }
    }

    /**
     * Splits seconds into hours, minutes and seconds, then picks one of six templates. For
     * example, 3725 gives 1h 2m 5s and uses label_call_time_4. 3605 also uses label_call_time_4,
     * with minutes "0". 7200 uses label_call_time_6 with "2", and 90 uses label_call_time_3 with
     * "1" and "30".
     */
    private String formatCallTime(int sec) {
        int hour = sec/3600;
        int min = (sec%3600)/60;
        int ss = (sec%3600)%60;

        // Default for zero or negative input. For example, -5 gives hour 0, min 0, ss -5, which
        // matches no branch, so "0" seconds is shown.
        String text = String.format(getResources().getString(R.string.label_call_time_1), "0");


        if( hour > 0 && ss > 0 ) {
            text = String.format(getResources().getString(R.string.label_call_time_4), Integer.toString(hour), Integer.toString(min), Integer.toString(ss));
        } else if( hour > 0 && min > 0 && ss == 0 ) {
            text = String.format(getResources().getString(R.string.label_call_time_5), Integer.toString(hour), Integer.toString(min));
        } else if( hour > 0 && min == 0 && ss == 0 ) {
            text = String.format(getResources().getString(R.string.label_call_time_6), Integer.toString(hour));
        } else {
            if( hour == 0 && min > 0 && ss > 0 ) {
                text = String.format(getResources().getString(R.string.label_call_time_3), Integer.toString(min), Integer.toString(ss));
            } else if( hour == 0 && min == 0 && ss > 0 ) {
                text = String.format(getResources().getString(R.string.label_call_time_1), Integer.toString(ss));
            } else if( hour == 0 && min > 0 && ss == 0){
                text = String.format(getResources().getString(R.string.label_call_time_2), Integer.toString(min));
            }
        }

        return text;
    }

    /**
     * When CommonUtil reports no navigation bar support, the height comes from
     * CommonUtil.getNavigationBarSize(activity).y. Otherwise it comes from the system
     * navigation_bar_height dimension on Lollipop and later, and is 0 if that resource is missing
     * or the API level is lower.
     */
    private int getNavigationBarHeight(Activity activity) {
        int navigationBarHeight = 0;

        if( !isSupportNavigationBar(activity) ) {
            navigationBarHeight = CommonUtil.getNavigationBarSize(activity).y;
        } else {
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
                int resourceId = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");

                if( resourceId > 0 )
                    navigationBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
            }
        }

        return navigationBarHeight;
    }

    /**
     * Reads the platform status_bar_height dimension by name from the "android" package. The
     * result is 0 below Lollipop or if the identifier lookup returns 0.
     */
    private int getStatusBarHeight(Activity activity) {
        int statusBarHeight = 0;

        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
            int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");

            if( resourceId != 0)
                statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
        }

        return statusBarHeight;
    }

    /**
     * Must run after setContentView and after statusBarHeight is set. The cast views are
     * dereferenced here without null checks, so the layout must contain every id used below.
     */
    private void initView() {
        FrameLayout btnClose = (FrameLayout) findViewById(R.id.btn_close);
        btnClose.setOnClickListener(this);
        // Pushes the close button below the transparent status bar, since the content is laid out
        // full screen underneath it.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btnClose.getLayoutParams();
        params.topMargin = statusBarHeight;
        btnClose.setLayoutParams(params);

        profileImageView = (ImageView) findViewById(R.id.iv_profile);

        stateText = (TextView) findViewById(R.id.tv_state);
        nameText = (TextView) findViewById(R.id.tv_name);
        deptButton = (LinearLayout) findViewById(R.id.btn_dept);
        deptNameText = (TextView)findViewById(R.id.tv_dept_name);
        moreView = findViewById(R.id.v_more);

        recyclerView = (RecyclerView) findViewById(R.id.rv_list);

        chatButton  = (FrameLayout) findViewById(R.id.btn_chat);
        chatAltButton = (FrameLayout) findViewById(R.id.btn_chat1);
        liveChatButton = (FrameLayout) findViewById(R.id.btn_livechat);
        liveChatAltButton = (FrameLayout) findViewById(R.id.btn_livechat1);
        editButton  = (FrameLayout) findViewById(R.id.btn_edit);

        spacingView = findViewById(R.id.v_spacing);

        profileImageView.setOnClickListener(this);
        deptButton.setOnClickListener(this);
        chatButton.setOnClickListener(this);
        chatAltButton.setOnClickListener(this);
        liveChatButton.setOnClickListener(this);
        liveChatAltButton.setOnClickListener(this);
        editButton.setOnClickListener(this);

        LinearLayoutManager layoutManager = new CustomLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The divider height resource sets the gap above each row; CustomRecyclerDecoration draws
        // the divider image in that space.
        recyclerView.addItemDecoration(new CustomRecyclerDecoration(getResources().getDimensionPixelSize(R.dimen.common_list_divier)));

        // Call buttons inside list rows reach the presenter through this listener. The null check
        // covers taps that arrive after onDestroy has cleared the presenter.
        profileAdapter = new GroupUserProfileAdapter(this, new OnCallListener() {
            @Override
            public void onCall() {
                if( presenter != null )
                    presenter.onClickCall();
            }

            @Override
            public void onOiCall() {
                if( presenter != null )
                    presenter.onClickOiCall();
            }
        });
        recyclerView.setAdapter(profileAdapter);
    }

    private void setName(String name) {
        if( nameText != null ) {
            nameText.setText(name);
        }
    }

    /**
     * Only acts on Lollipop and later. Each call re-applies the flags and replaces the decor
     * view's visibility listener, which currently takes no action.
     */
    private void setSystemUiVisibility(int flag) {
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(flag);

            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    if( visibility == View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) {
                    }
                }
            });
        }
    }

    private void setTransparentStatusBar(Window window) {
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme and status bar colour are set before super.onCreate and setContentView, so the
        // inflated layout uses this theme.
        setTheme(R.style.DefaultTheme_B2B);
        setTransparentStatusBar(getWindow());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_group_user_profile);

        // Both bar heights are read before initView, which needs statusBarHeight for the close
        // button margin.
        statusBarHeight = getStatusBarHeight(this);
        navigationBarHeight = getNavigationBarHeight(this);

        initView();
        setSystemUiVisibility(systemUiFlags);

        cropCircleTransformation    = new CropCircleTransformation(this);

        // The presenter is attached before init so any view callbacks that init triggers already
        // have a target.
        presenter = new GUProfilePresenter(this);
        presenter.attachView(this);
        presenter.init(getIntent());

        // Registers this activity for phone state callbacks. It is released in onDestroy, and
        // onResume and onPause forward to the helper in between.
        TelephonyManagerHelper.init(this, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters the phone listener before the presenter is detached and nulled. Later
        // callbacks see a null presenter and do nothing.
        TelephonyManagerHelper.uninit(this);

        if( presenter != null ) {
            presenter.detactView();
        }

        presenter = null;
    }

    @Override
    protected void onResume() {
        super.onResume();

        TelephonyManagerHelper.onResume(this);
        if( presenter != null ) {
            // Lets the presenter refresh whenever the screen comes back, for example after
            // returning from a call or the edit screen.
            presenter.onResuming();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        TelephonyManagerHelper.onPause(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus is regained after dialogs or other screens close; the immersive flags are applied
        // again then.
        if( hasFocus ) {
            setSystemUiVisibility(systemUiFlags);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results with a live presenter are handled here. A RESULT_OK for any other
        // request code matches no case and is also not passed to super. Every other result goes to
        // the superclass.
        if( presenter != null && resultCode == RESULT_OK ) {
            switch(requestCode) {
                case REQ_CODE_OICALL_WAITING:
                case REQ_CODE_OICALL_END:
                    break;
                case REQ_CODE_EDIT_GROUP_USER:
                    presenter.editDone();
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCallStateIdle() {
        // Refreshes usage history only while this screen is the top activity. The class name is
        // built as a string from the package name, so moving or renaming this class means updating
        // it here.
        boolean istopActivity = SysUtil.isTopActivityActived(this, getPackageName()+".profile.GroupUserProfileActivity");
        if( presenter != null && istopActivity ) {
            presenter.requestOiCallUsageHistroy();
        }
    }

    @Override
    public void onCallStateOffHook() {
    }

    @Override
    public void onCallStateRunning() {
    }

    @Override
    public void onClick(View v) {
        // Main and alternate chat buttons share one handler, and so do the two live chat buttons.
        // updateButtonVisibility decides which of each pair is visible.
        switch(v.getId()) {
            case R.id.btn_close:
                finish();
                break;
            case R.id.iv_profile:
                if( presenter != null )
                    presenter.onClickProfile();
                break;
            case R.id.btn_dept:
                if( presenter != null )
                    presenter.onClickDeptMore();
                break;
            case R.id.btn_chat:
            case R.id.btn_chat1:
                if( presenter != null )
                    presenter.onClickChat();
                break;
            case R.id.btn_livechat:
            case R.id.btn_livechat1:
                if( presenter != null )
                    presenter.onClickLiveChat();
                break;
            case R.id.btn_edit:
                if( presenter != null )
                    presenter.onClickEdit();
                break;
        }
    }

    boolean isSupportNavigationBar(Context context) {
        return CommonUtil.isSupportNavigationBar(context);
    }

    /**
     * Places a gap of dividerHeight pixels above every row, the first one included, and draws the
     * divider image over the list below each visible row except the last.
     */
    public class CustomRecyclerDecoration extends RecyclerView.ItemDecoration {

        private final int       dividerHeight;
        private       Drawable  dividerDrawable;

        public CustomRecyclerDecoration(int dividerHeight) {
            this.dividerHeight = dividerHeight;
            dividerDrawable = ContextCompat.getDrawable(GroupUserProfileActivity.this, R.drawable.group_user_profile_item_divider);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Only the top offset is set, so each row is pushed down by the divider height and the
            // last row gets no extra space below it.
            outRect.top = dividerHeight;
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // A zero height means no gap was reserved, so nothing is drawn.
            if( dividerHeight == 0 ) {
                return;
            }

            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            int childCount = parent.getChildCount();
            for( int i = 0; i < childCount; i ++) {
                // The last visible child is skipped, so no divider appears under the bottom row on
                // screen.
                if( i != childCount-1 ) {
                    View child = parent.getChildAt(i);
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();

                    int top = child.getBottom() + params.bottomMargin;
                    // Drawn height comes from the drawable's intrinsic height, not from
                    // dividerHeight, so the two resources should match or the line will not fill
                    // the reserved gap.
                    int bottom = top + dividerDrawable.getIntrinsicHeight();

                    dividerDrawable.setBounds(left, top, right, bottom);
                    dividerDrawable.draw(c);
                }
            }
        }
    }

    @Override
    public void actionDial(final String phoneNumber) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phoneNumber));
                startActivity(intent);
            }
        });
    }

    @Override
    public void sendInboundOicall(OicallLog oicallLog, String group_user_id) {
        // Resets the helper's tracked call state before the outgoing call starts, so the later
        // idle callback relates to this call.
        TelephonyManagerHelper.initState();

        String contactPhoneNumber;
        // With no virtual number from the server, a fixed number is used, in international form
        // when roaming.
        if( isEmptyText(oicallLog.req_result.virtual_num) ) {
            contactPhoneNumber = isRoaming()? "+82212345678": "0212345678";
        } else {
            // Dashes are removed, then a leading "0" becomes "+82" when roaming. For example,
            // "02-000-0000" becomes "020000000", and when roaming "+8220000000".
            contactPhoneNumber = oicallLog.req_result.virtual_num.replaceAll("-", "");
            StringBuilder builder = new StringBuilder(contactPhoneNumber);

            if( contactPhoneNumber.substring(0, 1).equals("0") && isRoaming() )
                contactPhoneNumber = builder.replace(0, 1, "+82").toString();
        }

        CommonUtil.actionCall(this, contactPhoneNumber);

        // If a transaction id is already stored, it is ended before the new one is begun, so the
        // new begin runs only from the end callback. Otherwise the new transaction begins at once.
        // Both calls use this call's tran_id.
        String lastTranId = DBManager.getInstance().getTranId(false);
        if( !TextUtils.isEmpty(lastTranId) ) {
            doEndTranId(group_user_id, oicallLog.tran_id, new Callbacks.Callback0() {
                @Override
                public void onDone() {
                    doBeginTranId(group_user_id, oicallLog.tran_id, new Callbacks.Callback0() {
                        @Override
                        public void onDone() {
                        }
                    });
                }
            });
        } else {
            doBeginTranId(group_user_id, oicallLog.tran_id, new Callbacks.Callback0() {
                @Override
                public void onDone() {
                }
            });
        }
    }

    @Override
    public void showAlertPopup(final int callTime, final int usedTime, final int error) {
        runOnMainUiThread(new Runnable() {
            private void onDialogResult(int result) {
                if( result == BaseDialog.BTN_OK ) {
                    if( presenter != null ) {
                        presenter.sendOiCall();
                    }
                }
            }

            @Override
            public void run() {
                switch (error) {
                    case -100001: {
                        String title = getString(R.string.label_oicall_call_time_title);
                        // The remaining seconds go through formatCallTime. For example, 600 minus
                        // 150 is 450 seconds, shown as 7 minutes 30 seconds with
                        // label_call_time_3.
                        String comment = String.format(getString(R.string.label_oicall_call_time_comment), formatCallTime(callTime - usedTime));

                        MessageBox.with(GroupUserProfileActivity.this)
                                .setTitle(title)
                                .setMessage(comment)
                                .setButtonType(BaseDialog.BTNType.OKCANCEL)
                                .setOnDismissListener(result -> onDialogResult(result))
                                .show();
                        break;

                    }
                    case -100002:
                        String title = getString(R.string.label_oicall_call_time_lack_title);
                        String comment = getString(R.string.label_oicall_call_time_lack_comment);

                        MessageBox.with(GroupUserProfileActivity.this)
                                .setTitle(title)
                                .setMessage(comment)
                                .show();
                        break;
                }
            }
        });
    }

    @Override
    public void showDepartmentListDlg(List<Department> departments) {
        // A null or empty list shows no dialog. Entries that are null or have no name are skipped,
        // so if every entry is skipped the dialog still opens with an empty list.
        if( departments == null || departments.isEmpty() ) return;

        List<LBItem> items = new ArrayList<>();
        for( Department d: departments ) {
            if( d != null && !isEmptyText(d.name) )
                items.add(new LBItem(d.name));
        }

        ListBox.with(this, items)
                .setTitle(getString(R.string.label_department_list))
                .setButtonType(BaseDialog.BTNType.OK)
                .setPositiveButton(getString(R.string.close))
                .show();
    }

    /**
     * The id is read when the dialog is built; it is "" if the presenter is already gone. Closing
     * the box in any way finishes the screen with that id as a RESULT_OK result.
     */
    private void showDeletedUserDlg() {
        final String gu_id = (presenter != null)? presenter.getId() : "";
        MessageBox.with(this)
            .setMessage(getString(R.string.msg_user_deleted))
            .setOnDismissListener( (result) -> finishWithDeletedId(gu_id, result))
            .show();
    }

    /**
     * Posts to the main thread so the overloads below can be called from background callbacks.
     */
    private void showErrorBox(String msg) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                MessageBox.with(GroupUserProfileActivity.this)
                        .setMessage(msg)
                        .show();
            }
        });
    }

    @Override
    public void showErrorBox(int errorRet) {
        // Only -100003 and -100000 have messages. Any other code shows a box with an empty
        // message.
        String msg = "";

        switch(errorRet) {
            case -100003: msg = getString(R.string.label_fail_reg_senders_number); break;
            case -100000: msg = getString(R.string.msg_not_installed_user_do_not_chat); break;
        }

        showErrorBox(msg);
    }

    @Override
    public void showErrorBox(String sendersNumber, String deligatesNumber, int error) {
        // Unlisted error codes fall back to the internal IVR message. -4400 fills its template
        // with both numbers formatted by PhoneNumberUtils.
        String msgError = getString(R.string.label_ivr_internal);
        switch(error) {
            case -4403:
                msgError = getString(R.string.label_previous_call);
                break;
            case -4402:
                msgError = getString(R.string.label_not_enough_sec);
                break;
            case -37:
                msgError = getString(R.string.label_only_support_domestic_phone);
                break;
            case -4400:
                msgError = String.format(getString(R.string.label_invalid_delegator), PhoneNumberUtils.formatNumber(sendersNumber), PhoneNumberUtils.formatNumber(deligatesNumber));
                break;
            case -34:
                msgError = getString(R.string.label_access_fail);
                break;
        }

        showErrorBox(msgError);
    }

    @Override
    public void startChatActivity(final String group_id, final String group_name, final String gu_id) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                // Opens chat with just this member and an empty room_id, then finishes the
                // profile, so Back from the chat does not return here.
                ArrayList<String> members = new ArrayList<>();
                members.add(gu_id);

                Intent intent = new Intent(GroupUserProfileActivity.this, ChatActivityV2.class);
                intent.putExtra("group_id", group_id);
                if( !TextUtils.isEmpty(group_name) ) intent.putExtra("group_name", group_name);
                intent.putExtra("room_id", "");
                intent.putStringArrayListExtra("members", members);
                intent.putExtra("push_alert", true);
                intent.putExtra("party", false);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                finish();
            }
        });
    }

    @Override
    public void startEidtGroupUserActivity(final String group_id, final String account_id, final String group_name, final String gu_id) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(GroupUserProfileActivity.this, EditGroupUserActivity.class);
                intent.putExtra("group_id", group_id);
                intent.putExtra("account_id", account_id);
                intent.putExtra("group_name", group_name);
                intent.putExtra("group_user_id", gu_id);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Started for a result so that a RESULT_OK return triggers presenter.editDone in
                // onActivityResult.
                startActivityForResult(intent, REQ_CODE_EDIT_GROUP_USER);
            }
        });
    }

    @Override
    public void startImageViewerActivity(String imgUrl, String thumbImgUrl) {
        ArrayList<String> urls = new ArrayList<>();
        ArrayList<String> thumg_urls = new ArrayList<>();

        Intent viewerIntent = new Intent( this, ImageViewerActivity.class);
        viewerIntent.putExtra("title", getString(R.string.default_picture));
        if( !isEmptyText(imgUrl) ) {
            urls.add(imgUrl);
            viewerIntent.putStringArrayListExtra("images", urls);
        }

        if( !TextUtils.isEmpty(thumbImgUrl) ) {
            thumg_urls.add(thumbImgUrl);
            viewerIntent.putStringArrayListExtra("thumb_urls", thumg_urls);
        }
        viewerIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(viewerIntent);
    }

    @Override
    public void startInboundOicallWatingForConnectionActivity(final String group_id, final String group_name, final String gu_id, final String recevier_pn, final String recevier_name, final String sender_org, final int remaingSec, final String ivr_num) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(GroupUserProfileActivity.this, OicallWatingForConnectionInboundActivity.class);
                intent.putExtra("group_id", group_id);
                intent.putExtra("group_name", group_name);
                intent.putExtra("group_user_id", gu_id);
                intent.putExtra("recevier_phone_number", recevier_pn);
                intent.putExtra("recevier_name", recevier_name);
                intent.putExtra("org_user_name", sender_org);
                // The remaining time is sent as display text from formatCallTime, not as a number
                // of seconds.
                intent.putExtra("available_time", formatCallTime(remaingSec));
                intent.putExtra("enter_profile", true);
                intent.putExtra("virtual_num", ivr_num);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, REQ_CODE_OICALL_WAITING);
            }
        });
    }

    @Override
    public void startLiveChatCallActivity(final String group_id, final String channel_url, final String caller_id, final String receiver_id) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(GroupUserProfileActivity.this, LiveChatActivity.class);
                intent.putExtra("group_id", group_id);
                intent.putExtra("group_url", channel_url);
                intent.putExtra("caller_id", caller_id);
                intent.putExtra("receiver_id", receiver_id);
                // NEW_TASK is added here as well, and the profile finishes right after the live
                // chat screen starts.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                finish();
            }
        });
    }

    @Override
    public void startOiCallOutgoingDisplayActivity(final String name, final String phoneNumber) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                // Resets the phone state tracking before the outgoing display screen shows, like
                // sendInboundOicall.
                TelephonyManagerHelper.initState();

                Intent intent = new Intent(GroupUserProfileActivity.this, OiCallOutgoingDisplayActivity.class);
                intent.putExtra("sender_name", name);
                intent.putExtra("phone_number", phoneNumber);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    @Override
    public void startOiCallWatingForConnectionActivity(final String group_id, final String group_name, final String gu_id, final String recevier_pn, final String recevier_name, final String sender_org, final int remainingSec) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(GroupUserProfileActivity.this, OicallWatingForConnectionActivity.class);
                intent.putExtra("group_id", group_id);
                intent.putExtra("group_name", group_name);
                intent.putExtra("group_user_id", gu_id);
                intent.putExtra("recevier_phone_number", recevier_pn);
                intent.putExtra("recevier_name", recevier_name);
                intent.putExtra("org_user_name", sender_org);
                intent.putExtra("available_time", formatCallTime(remainingSec));
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, REQ_CODE_OICALL_WAITING);
            }
        });
    }

    @Override
    public void startOicallEndActivity(final String group_id, final String group_name, final String gu_id, final String recevier_pn, final String recevier_name, final int totalUsedTime, final int callUsedSec) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(GroupUserProfileActivity.this, OicallEndActivity.class);
                intent.putExtra("group_id", group_id);
                intent.putExtra("group_name", group_name);
                intent.putExtra("group_user_id", gu_id);
                intent.putExtra("recevier_phone_number", recevier_pn);
                intent.putExtra("recevier_name", recevier_name);
                // Both extras are display strings: available_time is formatted from totalUsedTime
                // and total_call_time from callUsedSec.
                intent.putExtra("available_time", formatCallTime(totalUsedTime));
                intent.putExtra("total_call_time", formatCallTime(callUsedSec));
                intent.putExtra("enter_path", "profile");
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, REQ_CODE_OICALL_END);
            }
        });
    }

    @Override
    public void startOiphoneGuideActivity(final Group group) {
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(GroupUserProfileActivity.this, OiphoneGuideActivity.class);
                intent.putExtra("group_id", group._id);
                intent.putExtra("group_name", group.getName());
                // Uses group.group_user._id when group_user_id is empty. This and the next lines
                // dereference group.group_user, its policy and oicall without null checks.
                intent.putExtra("group_user_id", TextUtils.isEmpty(group.group_user_id)? group.group_user._id: group.group_user_id);
                intent.putExtra("shown_org", String.valueOf(group.group_user.policy.shown_org));
                intent.putExtra("group_user_remaining_sec", group.group_user.oicall.remaining_sec);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    @Override
    public void updateUi(final String name,
                         final String imgUrl,
                         final String deptName, final int childCount,
                         final List<ProfileItem> items,
                         final boolean haveMessageRight,
                         final boolean haveOicallRight,
                         final boolean isMe,
                         final boolean active,
                         final boolean notInstall,
                         final boolean deleted,
                         final Callbacks.Callback0 doneCallback) {
        // Updates all widgets in one main thread pass. The deleted-user dialog opens only after
        // the screen shows the latest data, and doneCallback runs last, after the dialog has been
        // requested.
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                setProfileImage(imgUrl, notInstall);
                updateStateLabel(active, notInstall, deleted);
                setName(name);
                setDeptName(deptName, childCount);
                updateButtonVisibility(haveMessageRight, haveOicallRight, isMe);
                setProfileItems(items);

                if( deleted )
                    showDeletedUserDlg();

                if( doneCallback != null )
                    doneCallback.onDone();
            }
        });
    }
}
