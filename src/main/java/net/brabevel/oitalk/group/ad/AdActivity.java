/*
 * Hosts a single web ad fragment, tagged "ad", for one group and passes activity events on to it.
 * onCreate reads the group id, chat id, optional params and popup flag from the intent, loads the
 * group from the local database and adds the fragment. onNewIntent either shows a chat in the
 * running fragment or restarts the screen for a different group. Back goes to the previous web
 * page once loading has finished, and otherwise to the main screen's group home tab. The title
 * comes from params, then the group name, then empty text, and onUpdateTitle can replace it later.
 */
package net.brabevel.oitalk.group.ad;

import android.app.DownloadManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;

import java.io.Serializable;

import net.brabevel.common.Debug;
import net.brabevel.oitalk.MainActivity;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivity;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.fragment.BaseFragment;
import net.brabevel.oitalk.shop.shopwebview.Params;

public class AdActivity extends BasePermissionActivity {
    public static final int REQ_POPUP_WINDOW                = 60000;

    /**
     * Used only for the title fallback; onResume checks it for null.
     */
    private Group group;
    /**
     * Optional page settings; onNewIntent replaces them only when the new intent carries params,
     * so earlier values otherwise stay in place.
     */
    private Params params = null;

    private void initView() {
        initAppBar(findViewById(R.id.v_app_bar));

        // Modal-style params replace the navigation icon with a close icon.
        if (params != null && params.isModalStyle()) {
            setNavigationIcon(R.drawable.icon_privacy_closed);
        }
    }

    /**
     * The new intent carries only the two ids, so params and the popup flag from the intent that
     * caused the relaunch are dropped.
     */
    private void relaunchActivity(String groupId, String chatId) {
        Intent intent = new Intent(this, AdActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("chat_id", chatId);

        // The manifest makes this screen singleTop, so it finishes before the start; a start from
        // a running top instance would come back to it through onNewIntent instead of a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        finish();
        startActivity(intent);
    }

    @Override
    public IntentFilter getIntentFilter() {
        // Broadcasts with these actions reach onReceiver, which passes those the base class leaves
        // unhandled on to the fragment.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("net.brabevel.oitalk.add_party");
        intentFilter.addAction("net.brabevel.oitalk.help_me_service_mini");
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        return intentFilter;
    }

    @Override
    public void initActionBar() {
    }

    @Override
    public void onActionBarHomeButtonClicked() {
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        BaseFragment adFragment = findFragmentByTag("ad");
        if (adFragment != null && adFragment instanceof AdFragment) {
            ((AdFragment)adFragment).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        BaseFragment adFragment = findFragmentByTag("ad");
        // Before the page has loaded, back leaves straight to the main screen instead of stepping
        // back through web history.
        if (adFragment != null && adFragment instanceof AdFragment && ((AdFragment)adFragment).isPageLoadingFinished()) {
            ((AdFragment)adFragment).goPrevPage();
            return;
        }

        startMainActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Debug.trace("########## AdaCtivity onCreate ###########");

        // The theme has to be set before super.onCreate for it to apply to the window built there.
        setTheme(R.style.DefaultTheme_AD);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ad);

        String groupId = getIntent().getStringExtra("group_id");
        String chatId = getIntent().getStringExtra("chat_id");

        Serializable s = getIntent().getSerializableExtra("params");
        if (null != s) {
            params = (Params) s;
        }
        // Used only as an argument for the fragment.
        boolean openPopupWindow = getIntent().getBooleanExtra("popup_window", false);
        initView();
        group = GroupDB.getInstance().get(groupId);

        // The "ad" tag is how every other method here finds this fragment again.
        addFragment(R.id.v_fragment_container, AdFragment.newInstance(groupId, chatId, params, openPopupWindow, null), false, "ad");
    }

    @Override
    protected void onDestroy() {
        Debug.trace("+++++++++++++ AdActivity onDestroy");
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Three outcomes: with no AdFragment the key gets default handling; while the page is
        // still loading the screen goes to the main activity and returns false; once loaded the
        // fragment handles back and the key is consumed.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            BaseFragment adFragment = findFragmentByTag("ad");
            if (adFragment == null || !(adFragment instanceof AdFragment)) {
                return super.onKeyDown(keyCode, event);
            }

            if (!((AdFragment)adFragment).isPageLoadingFinished()) {
                Debug.trace("@@@@ activity finish @@@@");
                startMainActivity();
                return false;
            }

            ((AdFragment)adFragment).onBackPressed();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Debug.trace("########## AdaCtivity onNewIntent ###########");

        String groupId = intent.getStringExtra("group_id");
        String chatId = intent.getStringExtra("chat_id");

        Serializable s = intent.getSerializableExtra("params");
        if (null != s) {
            params = (Params) s;
        }
        // The group is refreshed before the comparison, so the next onResume titles the screen
        // after the new id.
        group = GroupDB.getInstance().get(groupId);
        BaseFragment adFragment = findFragmentByTag("ad");
        if ((adFragment != null) && (adFragment instanceof AdFragment)) {
            // A different group restarts the screen with the new ids; the same group only opens
            // the chat, and only when a chat id is given.
            if (!((AdFragment)adFragment).getGroupId().equals(groupId)) {
                relaunchActivity(groupId, chatId);
            } else {
                if (!isEmptyText(chatId)) {
                    ((AdFragment)adFragment).showTalkMessage(groupId, chatId, true);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onReceiver(Intent intent) {
        // The fragment sees the broadcast only when the base class did not handle it; false is
        // returned in every case.
        if (super.onReceiver(intent) == false) {
            BaseFragment f = findFragmentByTag("ad");
            if (f != null) {
                f.onReceiver(intent);
            }
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        String title;
        // Params take priority over the group name, e.g. a params title of "Sale" is shown even
        // when the group is known.
        if (params != null) {
            title = params.title;
        } else if (group != null) {
            title = group.name;
        } else {
            title = "";
        }

        setTitle(title, "");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public void onUpdateTitle(String title_) {
        // Posts to the main thread, so this may be called from other threads.
        runOnMainUiThread(new Runnable() {
            @Override
            public void run() {
                setTitle(title_, "");
            }
        });

    }

    public void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("tab_tag", "group_home");
        // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already in the task and removes
        // activities above it; the extra asks for the group home tab, and this screen then
        // finishes.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);

        finish();
    }
}
