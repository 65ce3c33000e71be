/*
 * Runs the view side of the call list: a slide-in group list over a dimming overlay, plus the
 * screens and dialogs its presenter asks for. The constructor builds the list and loads its
 * animations, then creates the presenter with the shared handler, attaches itself and registers
 * for phone-state callbacks. The presenter drives showing, hiding, filling the list and each
 * screen launch, while item taps, resumes, idle phone states and activity results are passed back
 * to it. After uninit the presenter is cleared, so every forwarding method does nothing or returns
 * its default.
 */
package net.brabevel.oitalk.oiphone.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.brabevel.common.telephony.TelephonyManagerHelper;
import net.brabevel.oitalk.OiCallGroupListAdapter;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.dialog.MessageBox;
import net.brabevel.oitalk.dialog.base.BaseDialog;
import net.brabevel.oitalk.group.user.GroupUserAgreeActivity;
import net.brabevel.oitalk.oiphone.OiCallOutgoingDisplayActivity;
import net.brabevel.oitalk.oiphone.OiCallRepresentativeSelectActivity;
import net.brabevel.oitalk.oiphone.OicallEndActivity;
import net.brabevel.oitalk.oiphone.OicallWatingForConnectionActivity;
import net.brabevel.oitalk.oiphone.OiphoneContactsActivity;
import net.brabevel.oitalk.oiphone.OiphoneGuideActivity;
import net.brabevel.oitalk.oiphone.OitalkPhoneActivity;
import net.brabevel.oitalk.oiphone.inbound.OicallWatingForConnectionInboundActivity;
import net.brabevel.oitalk.oiphone.list.data.OiCallModel;
import net.brabevel.oitalk.oiphone.list.presenter.OiCallContract;
import net.brabevel.oitalk.oiphone.list.presenter.OiCallPresenter;
import net.brabevel.oitalk.organization.organizationchart.OrganiChartExpandableActivity;
import net.brabevel.oitalk.organization.organizationchart.OrganizationChartActivity;

public class OiCallList implements OiCallContract.View, View.OnClickListener, TelephonyManagerHelper.OnPhoneStateListener {
    private Activity activity = null;
    private View overlayView = null;
    private RelativeLayout listLayout = null;
    private RecyclerView recyclerView = null;
    private RelativeLayout bottomLayout = null;
    private OiCallGroupListAdapter adapter = null;
    /**
     * Indices 0 and 2 run on the list layout (show, hide) and 1 and 3 on the overlay (show, hide),
     * as showListView and hideListView use them; initAnimations chains them through listeners.
     */
    private Animation[] animations = new Animation[4];
    private OiCallPresenter presenter = null;
    private OiCallContract.OiCallAnimationListener animationListener = null;
    /**
     * Created on the constructing thread and handed to the presenter.
     */
    private Handler handler = new Handler();

    /**
     * Request codes for the group phone screen, the call end screen and the waiting screen; their
     * results come back through onActivityResult, which hands them to the presenter's setIntent.
     */
    public static final int REQ_CODE_OICALL_RESULT = 20000;
    public static final int REQ_CODE_OICALL_END = 20001;
    public static final int REQ_CODE_OICALL_WATING = 20002;

    /**
     * The list and animations are set up first, then the presenter is created and attached, and
     * the phone-state listener is registered last.
     */
    public OiCallList(Activity a, View overlayView, OiCallContract.OiCallListEventListener listener, OiCallContract.OiCallAnimationListener animationListener) {
        activity = a;

        setupList(overlayView);

        presenter = new OiCallPresenter(a, handler, listener);
        presenter.attachView(this);

        this.animationListener = animationListener;

        TelephonyManagerHelper.init(activity, this);
    }

    /**
     * Unregisters phone-state callbacks and detaches the presenter; with presenter null, later
     * taps, resumes, idle states, toggles, getTranId, sendOiCall and activity results are all
     * ignored or return defaults.
     */
    public void uninit() {
        TelephonyManagerHelper.uninit(activity);

        if (presenter != null)
            presenter.detachView();

        presenter = null;
        animationListener = null;
        if (handler != null)
            handler = null;
    }

    public Context getContext() {
        return activity;
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * GONE takes the bottom layout out of the layout, not only out of sight; a null layout is
     * skipped.
     */
    private void setBottomVisible(boolean flag) {
        if (bottomLayout == null) {
            return;
        }

        bottomLayout.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    /**
     * The adapter starts with no items and is filled later by updateListView; taps go to the
     * presenter and are dropped once it is cleared.
     */
    private void setupList(View overlayView) {
        this.overlayView = overlayView;

        overlayView.setOnClickListener(this);
        bottomLayout.setOnClickListener(this);

        adapter = new OiCallGroupListAdapter(getContext(), null, new OiCallGroupListAdapter.OnItemClickListener() {
            @Override
            public void onClick(Group group) {
                if (presenter == null) {
                    return;
                }

                presenter.onItemClick(group);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Adds a gap of common_list_divier pixels above every row but the first.
        recyclerView.addItemDecoration(new CustomRecyclerDecoration(getContext(), getContext().getResources().getDimensionPixelSize(R.dimen.common_list_divier)));
        recyclerView.setAdapter(adapter);

        initAnimations();
    }

    /**
     * Loads the four animations and links them so one start call per view drives both views and
     * both animation listener callbacks.
     */
    private void initAnimations() {
        animations[0] = AnimationUtils.loadAnimation(getContext(), R.anim.anim_oicall_time_show);
        animations[1] = AnimationUtils.loadAnimation(getContext(), R.anim.anim_oicall_time_alpha_show);
        animations[2] = AnimationUtils.loadAnimation(getContext(), R.anim.anim_oicall_time_hide);
        animations[3] = AnimationUtils.loadAnimation(getContext(), R.anim.anim_oicall_time_alpha_hide);

        // Starting the list show also shows the overlay, starts its fade-in and reports onStart to
        // the listener.
        animations[0].setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                overlayView.setVisibility(View.VISIBLE);
                overlayView.startAnimation(animations[1]);

                if (animationListener != null) {
                    animationListener.onStart();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        animations[1].setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Starting the list hide starts the overlay fade-out; when it ends the list is set GONE
        // and onEnd is reported, so onEnd fires only on the animated hide.
        animations[2].setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                overlayView.startAnimation(animations[3]);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                listLayout.setVisibility(View.GONE);

                if (animationListener != null) {
                    animationListener.onEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The overlay stays visible until its fade-out ends, then is set GONE.
        animations[3].setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                overlayView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public void onResuming() {
        if (presenter == null) {
            return;
        }

        presenter.onResuming();
    }

    /**
     * When the phone returns to idle, the presenter reloads the call usage history.
     */
    @Override
    public void onCallStateIdle() {
        if (presenter == null) {
            return;
        }

        presenter.onOiCallUsageHistory();
    }

    @Override
    public void onCallStateOffHook() {

    }

    @Override
    public void onCallStateRunning() {

    }

    public void onPause() {
        TelephonyManagerHelper.onPause(activity);
    }

    public void onDestroy() {
        TelephonyManagerHelper.onDestroy(activity);
    }

    /**
     * Returns an empty string once the presenter is cleared.
     */
    public String getTranId() {
        if (presenter != null) {
            return presenter.getTranId();
        }

        return "";
    }

    /**
     * Both views are made visible before animating so the animations are drawn; without the flag
     * they simply appear.
     */
    @Override
    public void showListView(boolean animationFlag) {
        listLayout.setVisibility(View.VISIBLE);
        overlayView.setVisibility(View.VISIBLE);

        if (animationFlag) {
            listLayout.startAnimation(animations[0]);
            overlayView.startAnimation(animations[1]);
        }
    }

    /**
     * The animated path leaves the GONE states to the listeners of animations 2 and 3; the plain
     * path sets them at once.
     */
    @Override
    public void hideListView(boolean animationFlag) {
        if (animationFlag) {
            listLayout.startAnimation(animations[2]);
            overlayView.startAnimation(animations[3]);
        }
        else {
            listLayout.setVisibility(View.GONE);
            overlayView.setVisibility(View.GONE);
        }
    }

    public void toggle() {
        if (presenter == null) {
            return;
        }

        presenter.toggle();
    }

    @Override
    public boolean isListViewVisible() {
        // False when the list layout is null.
        return (listLayout != null && listLayout.getVisibility() == View.VISIBLE) ? true : false;
    }

    /**
     * A null or empty list leaves the rows, height and bottom layout as they were.
     */
    @Override
    public void updateListView(List<Group> list, boolean booking) {
        if (list == null || list.isEmpty()) {
            return;
        }

        int size = list.size();
        // Shows at most four full rows of 66dp and adds half a row when there are more, hinting
        // that the list scrolls: 3 items give 198dp, 6 items give 4*66+33 = 297dp.
        int realRowCount = size < 4 ? size : 4;
        int realHeight = realRowCount * 66 + (size > 4 ? 33 : 0);
        // Converts the dp height to pixels with the display density.
        int dimenHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, realHeight, getContext().getResources().getDisplayMetrics());
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)recyclerView.getLayoutParams();
        layoutParams.height = dimenHeight;
        recyclerView.setLayoutParams(layoutParams);

        if (adapter != null) {
            adapter.setItems(list);
            adapter.notifyDataSetChanged();
        }

        // The bottom layout is shown only when booking is true.
        setBottomVisible(booking);
    }

    @Override
    public void startOitalkPhoneActivity(Group group) {
        // Reopen the screen that was last shown for this group
        Intent intent = null;

        // The stored name must not be null, since isEmpty is called on it directly.
        String lastScreenName = DBManager.getInstance().getLastDisplay(group._id);

        // An empty name, the phone screen's own name or any unknown name all open
        // OitalkPhoneActivity.
        if(!lastScreenName.isEmpty() && !lastScreenName.equals("OitalkPhoneActivity")) {
            if(!lastScreenName.isEmpty() && lastScreenName.equals("OiphoneContactsActivity")) {
                intent = new Intent(activity, OiphoneContactsActivity.class);
            }else if(!lastScreenName.isEmpty() && lastScreenName.equals("OrganizationChartActivity")) {
                intent = new Intent(activity, OrganizationChartActivity.class);
            } else if(!lastScreenName.isEmpty() && lastScreenName.equals("OrganiChartExpandableActivity")) {
                intent = new Intent(activity, OrganiChartExpandableActivity.class);
            } else {
                intent = new Intent(activity, OitalkPhoneActivity.class);
            }
        } else {
            intent = new Intent(activity, OitalkPhoneActivity.class);
        }

        intent.putExtra("group_id", group._id);
        intent.putExtra("group_name", group.getName());
        // Falls back to the nested group user id when the group's own group_user_id is empty.
        intent.putExtra("group_user_id", TextUtils.isEmpty(group.group_user_id) ? group.group_user._id : group.group_user_id);
        intent.putExtra("group_user_remaining_sec", group.group_user.oicall.remaining_sec);
        intent.putExtra("shown_org", String.valueOf(group.group_user.policy.shown_org));
        intent.putExtra("oicall_extra", true);
        intent.putExtra("enter_main", true);
        // CLEAR_TOP with SINGLE_TOP reuses a running instance of the target screen instead of
        // stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The result returns with REQ_CODE_OICALL_RESULT.
        activity.startActivityForResult(intent, REQ_CODE_OICALL_RESULT);
    }

    @Override
    public void startOiphoneGuideActivity(Group group) {
        // Called from the sender sync callback, so the screen is started on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Carries the same group extras as the phone screen but without oicall_extra and
                // enter_main, and asks for no result.
                Intent intent = new Intent(activity, OiphoneGuideActivity.class);
                intent.putExtra("group_id", group._id);
                intent.putExtra("group_name", group.getName());
                intent.putExtra("group_user_id", TextUtils.isEmpty(group.group_user_id) ? group.group_user._id : group.group_user_id);
                intent.putExtra("shown_org", String.valueOf(group.group_user.policy.shown_org));
                intent.putExtra("group_user_remaining_sec", group.group_user.oicall.remaining_sec);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                activity.startActivity(intent);
            }
        });
    }

    @Override
    public void startOicallWatingForConnectionActivity(Group group, String senderNickName, String senderNumber, String availableTime) {
        // Unlike the phone and guide screens, group_user_id is passed as is, with no fallback; the
        // sender's name and number go under the recevier keys.
        Intent intent = new Intent(activity, OicallWatingForConnectionActivity.class);
        intent.putExtra("group_id", group._id);
        intent.putExtra("group_name", group.getName());
        intent.putExtra("group_user_id", group.group_user_id);
        intent.putExtra("recevier_name", senderNickName);
        intent.putExtra("recevier_phone_number", senderNumber);
        intent.putExtra("available_time", availableTime);
        intent.putExtra("enter_main", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The result returns with REQ_CODE_OICALL_WATING.
        activity.startActivityForResult(intent, REQ_CODE_OICALL_WATING);
    }

    @Override
    public void startInboundOicallWatingForConnectionActivity(Group group, String senderNickName, String senderNumber, String availableTime) {
        // Same extras as the outbound waiting screen, but started without a result.
        Intent intent = new Intent(activity, OicallWatingForConnectionInboundActivity.class);
        intent.putExtra("group_id", group._id);
        intent.putExtra("group_name", group.getName());
        intent.putExtra("group_user_id", group.group_user_id);
        intent.putExtra("recevier_phone_number", senderNumber);
        intent.putExtra("recevier_name", senderNickName);
        intent.putExtra("available_time", availableTime);
        intent.putExtra("enter_main", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        activity.startActivity(intent);
    }

    @Override
    public void startOicallEndActivity(Group group, String senderNumber, String availableTime, String totalCallTime, String senderNickName) {
        // Posted to the UI thread; the result returns with REQ_CODE_OICALL_END.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, OicallEndActivity.class);
                intent.putExtra("group_id", group._id);
                intent.putExtra("group_name", group.getName());
                intent.putExtra("group_user_id", group.group_user_id);
                intent.putExtra("recevier_phone_number", senderNumber);
                intent.putExtra("recevier_name", senderNickName);
                intent.putExtra("available_time", availableTime);
                intent.putExtra("total_call_time", totalCallTime);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                activity.startActivityForResult(intent, REQ_CODE_OICALL_END);
            }
        });
    }

    @Override
    public void startOiCallOutgoingDisplayActivity(String senderNickName, String senderPhoneNumber) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, OiCallOutgoingDisplayActivity.class);
                intent.putExtra("sender_name", senderNickName);
                intent.putExtra("phone_number", senderPhoneNumber);
                // NEW_TASK with MULTIPLE_TASK starts the display in a new task rather than on this
                // activity's stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                activity.startActivity(intent);
            }
        });
    }

    @Override
    public void startOiCallRepresentativeSelectActivity() {
        Intent intent = new Intent(activity, OiCallRepresentativeSelectActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    /**
     * With flag true a confirm dialog is shown, otherwise a plain message box; the positive button
     * text is set after either one.
     */
    @Override
    public void showAlertPopup(String title, String message, boolean flag) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (flag) {
                    MessageBox.showConfirmMessage(activity, title, message, new BaseDialog.OnDialogClickListener() {
                        @Override
                        public void onClick(int type, int id) {
                            if (id == -1) {
                                if (flag) {
                                    ;
                                }
                            }
                        }

                        @Override
                        public void onBackPressed() {
                        }
                    });
                }
                else {
                    MessageBox.showMessage(activity, title, message);
                }

                MessageBox.setButtonPositiveText(R.string.action_check);
            }
        });
    }

    @Override
    public void startGroupAgreeActivity(Group group, int type) {
        // The type argument becomes the request code, so the result reaches onActivityResult under
        // that value.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Intent i = new Intent(activity, GroupUserAgreeActivity.class);
                // The shop extra is added only for shop type groups.
                if (group.isShopType()) {
                    i.putExtra("shop", true);
                }
                i.putExtra("group_id", group._id);
                i.putExtra("group_user_id", TextUtils.isEmpty(group.group_user_id) ? group.group_user._id : group.group_user_id);
                i.putExtra("group_name", group.getName());
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivityForResult(i, type);
            }
        });
    }

    @Override
    public void showOiCallErrorBox(int errorCode, String error, String errorDesc) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Unlisted error codes keep the generic internal error text; for example -4402
                // picks the not enough seconds text.
                String title = getContext().getString(R.string.alert_warning);
                String msg = getContext().getString(R.string.label_ivr_internal);
                switch(errorCode) {
                    case -4400:
                        // Only this code uses error and errorDesc, formatted into the invalid
                        // delegator text.
                        msg = String.format(getContext().getString(R.string.label_invalid_delegator), error, errorDesc);
                        break;
                    case -34:
                        msg = getContext().getString(R.string.label_access_fail);
                        break;
                    case -37:
                        msg = getContext().getString(R.string.label_only_support_domestic_phone);
                        break;
                    case -4402:
                        msg = getContext().getString(R.string.label_not_enough_sec);
                        break;
                    case -4403:
                        msg = getContext().getString(R.string.label_previous_call);
                        break;
                }

                MessageBox.showMessage(getContext(), title, msg);
            }
        });
    }

    /**
     * Returns false without a presenter, otherwise whatever the presenter returns.
     */
    public boolean sendOiCall(Intent intent) {
        if (presenter == null) {
            return false;
        }

        return presenter.sendOiCall(intent);
    }

    public void onActivityResult(int requestCode, Intent resultIntent) {
        if (presenter == null) {
            return;
        }

        // Shop agreement results go to the presenter's onActivityResult; every other code is
        // stored through setIntent.
        if (requestCode == OiCallModel.REQ_SHOP_GROUP_AGREE) {
            presenter.onActivityResult(requestCode, resultIntent);
        }
        else {
            presenter.setIntent(requestCode, resultIntent);
        }
    }

    /**
     * Spaces rows apart and draws the divider drawable under each visible row.
     */
    public class CustomRecyclerDecoration extends RecyclerView.ItemDecoration {
        private Drawable divider;
        private final int dividerHeight;

        public CustomRecyclerDecoration(Context context, int dividerHeight) {
            this.dividerHeight = dividerHeight;
            divider = ContextCompat.getDrawable(context, R.drawable.list_item_divider_transparent);

        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            int position = parent.getChildAdapterPosition(view);
            // Position 0 and NO_POSITION (-1) get no top gap, so the first row sits flush with the
            // top.
            outRect.top = position > 0 ? dividerHeight : 0;
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // The divider spans the list width inside its left and right padding.
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // Drawn just under each child's bottom margin with the drawable's own height, not
                // dividerHeight; drawing over the children puts it above their content.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + divider.getIntrinsicHeight();

                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }
}
