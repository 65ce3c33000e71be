/*
 * Hosts the home screen. onCreate adds a MyHomeFragment under the "home" tag, and results, back
 * presses and the three sync broadcasts are then routed to whatever fragment carries that tag. A
 * driver-select popup, built over a view in the layout, is opened through onShowDriverSelect and
 * feeds the chosen driver back to the first fragment in the manager. A soft keyboard listener
 * shows a bottom spacer at keypad height while the keyboard is open, and collapses it when the
 * keyboard closes or the activity pauses. The public start methods launch the article detail,
 * group agreement and parking settings screens for a result.
 */
package net.brabevel.oitalk;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.List;

import net.brabevel.common.Debug;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.apt.AptAgreeActivity;
import net.brabevel.oitalk.board.detail.NoticeArticleDetailActivity;
import net.brabevel.oitalk.board.detail.ScheduleArticleDetailActivity;
import net.brabevel.oitalk.board.detail.TimelineArticleDetailActivity;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.fragment.BaseFragmentV2;
import net.brabevel.oitalk.fragment.MyHomeFragment;
import net.brabevel.oitalk.group.ArticleType;
import net.brabevel.oitalk.group.user.GroupUserAgreeActivity;
import net.brabevel.oitalk.keyboard.OnSoftKeyboardListener;
import net.brabevel.oitalk.settings.parking.DriverSelectPopupWindow;
import net.brabevel.oitalk.settings.parking.ParkingSettingsActivity;
import net.brabevel.oitalk.webview.Meta;
import net.brabevel.oitalk.webview.Params;

public class MyHomeActivity extends BasePermissionActivityV2 implements ArticleType {
    /**
     * Tag under which onCreate adds the home fragment; every later lookup uses it to find that
     * fragment again.
     */
    private static final String HOME_TAG = "home";

    // Variables
    private FrameLayout bottomContainer;
    /**
     * Built in onCreate and null before that, which is why both helpers check it before use.
     */
    private DriverSelectPopupWindow.Builder driverSelectPopup;

    private void hideDriverSelectPopup() {
        if (driverSelectPopup == null) return;

        driverSelectPopup.hide();
    }

    private boolean isDriverSelectPopupOpened() {
        return driverSelectPopup != null && driverSelectPopup.opened();
    }

    @Override
    protected IntentFilter getIntentFilter() {
        // Only these three actions are registered, and onReceive lists the same three, so a new
        // sync action has to be added in both places.
        IntentFilter filter = new IntentFilter();
        filter.addAction("net.brabevel.oitalk.sync_notice");
        filter.addAction("net.brabevel.oitalk.sync_schedule");
        filter.addAction("net.brabevel.oitalk.sync_timeline");

        return filter;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        Debug.trace("+++++++++++ MyHomeActivity onActivityResult");

        BaseFragmentV2 fragment = (BaseFragmentV2)findFragmentByTag(HOME_TAG);
        if (fragment != null) {
            // Keeps only the low 16 bits, where the request code sits when a fragment started the
            // activity; for example 0x10005 becomes 5. The activity's own handling runs only when
            // no home fragment is found.
            fragment.onActivityResult(requestCode & 0xffff, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // An open driver popup takes the back press first and consumes it.
        if (isDriverSelectPopupOpened()) {
            hideDriverSelectPopup();

            return;
        }

        // Otherwise the press goes only to a MyHomeFragment. super is not called, so what back
        // does beyond closing the popup is left to the fragment.
        BaseFragmentV2 fragment = (BaseFragmentV2)findFragmentByTag(HOME_TAG);
        if (fragment instanceof MyHomeFragment) {
            fragment.onBackPressed();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it is in place before any view is
        // inflated.
        setTheme(R.style.MyHomeTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_home);

        Params params = null;
        // The params extra is optional; anything that is not a Params leaves it null, and the
        // fragment receives null.
        Object object = getIntent().getSerializableExtra("params");
        if (object instanceof Params) {
            params = (Params)object;
        }

        bottomContainer = (FrameLayout)findViewById(R.id.v_bottom_container);

        addFragment(R.id.fragment_my_home_container, MyHomeFragment.newInstance(params), false, HOME_TAG);

        // A driver picked in the popup is passed to the home fragment through
        // changeDriverInFragment, together with the position the popup was opened for.
        driverSelectPopup = DriverSelectPopupWindow.with(this)
                .setOnSelectedListener((position, userId, driverName) -> changeDriverInFragment(position, userId, driverName))
                .setView(findViewById(R.id.driver_select_container))
                .build();

        // An open keyboard shows the spacer and a closed keyboard hides it; size changes are
        // ignored.
        setSoftKeyboardDetact(getWindow().getDecorView(), new OnSoftKeyboardListener() {
            @Override
            public void onClosed() {
                updateBottomContainerForKeyboard(true);
            }

            @Override
            public void onOpened() {
                updateBottomContainerForKeyboard(false);
            }

            @Override
            public void onSizeChanged(int height) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onPause() {
        // Collapses the spacer before pausing, so a spacer sized for the keyboard is not still
        // showing when the screen comes back.
        updateBottomContainerForKeyboard(true);
        super.onPause();
    }

    @Override
    protected void onReceive(Intent intent) {
        String action = intent.getAction();

        // The three sync actions are forwarded unchanged to the home fragment and dropped when it
        // is absent; any other action goes to the base class.
        switch (action) {
            case "net.brabevel.oitalk.sync_notice":
            case "net.brabevel.oitalk.sync_timeline":
            case "net.brabevel.oitalk.sync_schedule": {
                BaseFragmentV2 fragment = (BaseFragmentV2)findFragmentByTag(HOME_TAG);
                if (fragment == null) return;

                ((BaseFragmentV2)fragment).onReceiver(intent);
            } break;

            default:
                super.onReceive(intent);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void onShowDriverSelect(int position, Params params, String groupId) {
        if (driverSelectPopup == null) return;

        driverSelectPopup.show(position, params, groupId);
    }

    public void startArticleDetailActivity(String groupId, String articleType, String artcId, String sec, String tranId) {
        Class<?> cls = null;

        // Maps the article type to its detail screen; any other type returns without starting
        // anything.
        switch (articleType) {
            case "notice":
                cls = NoticeArticleDetailActivity.class;
                break;
            case "schedule":
                cls = ScheduleArticleDetailActivity.class;
                break;
            case "timeline":
                cls = TimelineArticleDetailActivity.class;
                break;
            default:
                return;
        }

        Intent intent = new Intent(this, cls);
        intent.putExtra("group_id", groupId);
        intent.putExtra("board_id", artcId);
        // sec and tran_id are added only when non-empty, so the detail screen finds them absent
        // rather than empty.
        if (!Utils.isEmpty(sec)) {
            intent.putExtra("sec", sec);
        }
        if (!Utils.isEmpty(tranId)) {
            intent.putExtra("tran_id", tranId);
        }
        intent.putExtra("appbar_res_id", R.layout.custom_action_bar);
        // CLEAR_TOP with SINGLE_TOP reuses a detail screen already on the stack instead of
        // stacking a second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, REQ_CODE_ARTICLE_DETAIL);
    }

    public void startArticleDetailActivity(Meta meta) {
        if (meta == null) return;

        // Passes an empty tranId, so a detail screen opened from a Meta never receives tran_id.
        startArticleDetailActivity(meta.group_id, meta.type, meta._id, meta.sec, "");
    }

    public void startGroupAgreeActivity(int seq_no, String callback_name, String groupId) {
        if (Utils.isEmpty(groupId)) return;

        // Apartment groups open the apartment agreement screen; all other groups open the group
        // user agreement screen.
        Class<?> cls = GroupDB.getInstance().isApartment(groupId) ? AptAgreeActivity.class : GroupUserAgreeActivity.class;
        Intent intent = new Intent(MyHomeActivity.this, cls);
        intent.putExtra("group_id", groupId);
        intent.putExtra("is_ignore", true);
        // seq_no and callback_name are sent as a pair, and only for a positive seq_no; 0 or a
        // negative value sends neither.
        if (seq_no > 0) {
            intent.putExtra("seq_no", seq_no);
            intent.putExtra("callback_name", callback_name);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, REQ_CODE_GROUP_USER_AGREE);
    }

    public void startParkingSettingsActivity(String groupId) {
        // An empty group id starts nothing.
        if (Utils.isEmpty(groupId)) return;

        Intent intent = new Intent(MyHomeActivity.this, ParkingSettingsActivity.class);
        intent.putExtra("group_id", groupId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, REQ_CODE_PARKING_SETTINGS);
    }

    private void changeDriverInFragment(int position, String driverId, String driverName) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // Treats the first fragment in the manager as the home fragment, and applies the driver
        // change only when it really is a MyHomeFragment.
        if (fragments == null || fragments.get(0) == null) return;

        BaseFragmentV2 baseFragmentV2 = (BaseFragmentV2)fragments.get(0);
        if (baseFragmentV2 instanceof MyHomeFragment) {
            ((MyHomeFragment)baseFragmentV2).changeDriver(position, driverId, driverName);
        }
    }

    private void setBottomContainerHeight(int height, boolean visible) {
        if(bottomContainer == null)
            return;

        bottomContainer.getLayoutParams().height = height;
        bottomContainer.setVisibility( visible ? View.VISIBLE : View.GONE);
    }

    private void updateBottomContainerForKeyboard(boolean closed) {
        if (bottomContainer == null) return;
        // A closed keyboard gives height 0 and GONE. An open one gives the saved keypad height
        // minus the status bar height, for example 900 - 60 = 840.
        if (closed)
            setBottomContainerHeight(0, false);
        else
            setBottomContainerHeight(PreferenceUtil.getInstance().getKeyPadHeight(0) - PreferenceUtil.getInstance().getStatusBarHeight(), true);
    }
}
