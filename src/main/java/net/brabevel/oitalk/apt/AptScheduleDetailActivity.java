/*
 * Hosts an AptFragment web page for one schedule. The schedule id comes from the intent's payload
 * bundle and the group from the group_id extra. onCreate adds the fragment under a fixed tag, and
 * later intents reuse that fragment by loading a rebuilt URL instead of adding another. On resume
 * it cancels the group's notification. onFinish either returns to an AptActivity below this one or
 * reopens MainActivity on the group home tab.
 */
package net.brabevel.oitalk.apt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.Nullable;

import net.brabevel.common.Debug;
import net.brabevel.common.fcm.NotificationUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.MainActivity;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.ActivityManager;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.fragment.BaseFragmentV2;
import net.brabevel.oitalk.intro.SplashScreenActivity;
import net.brabevel.oitalk.webview.Params;

public class AptScheduleDetailActivity extends BasePermissionActivityV2 {
    private static final String FRAGMENT_TAG = "apt_schedule_detail";

    private String groupId;

    /**
     * A missing payload or ref_id gives an empty id. For a ref_id of "42", the URL is
     * "/views/schedule-detail.html?id=42".
     */
    private Params buildParams(Intent intent) {
        Bundle payload = intent.getBundleExtra("payload");

        Params params = new Params();
        String scheduleId = payload != null ? payload.getString("ref_id", "") : "";

        params.url = "/views/schedule-detail.html?id=" + scheduleId;
        return params;
    }

    /**
     * Also overwrites groupId with the new intent's value, so the notification cancelled in
     * onResume matches the latest intent. Returns an empty string when the fragment is absent.
     */
    private String getScheduleUrl(Intent intent) {
        groupId = intent.getStringExtra("group_id");
        if (groupId == null) {
            groupId = "";
        }

        BaseFragmentV2 f = findFragmentByTag(FRAGMENT_TAG);
        if (f instanceof AptFragment) {
            return ((AptFragment) f).getUrl(groupId, buildParams(intent), "");
        } else {
            return "";
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setTheme(R.style.AptTheme);

        super.onCreate(savedInstanceState);

        // A relaunch from the recent-apps list goes to the splash screen and stops here, before
        // any layout or fragment is set up.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            startActivity(new Intent(this, SplashScreenActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_apt_schedule_detail);

        groupId = getIntent().getStringExtra("group_id");
        if (groupId == null) {
            groupId = "";
        }

        addFragment(R.id.fragment_container, AptFragment.newInstance(AptTabType.HOME, groupId, "", buildParams(getIntent())), false, FRAGMENT_TAG);
    }

    @Override
    protected void onDestroy() {
        Debug.trace("+++++ AptScheduleDetailActivity onDestroy");
        super.onDestroy();
    }

    public void onFinish(String groupId) {
        int count = ActivityManager.getInstance().size();
        // Looks at the activity directly below this one in ActivityManager's list. If it is an
        // AptActivity, finishing simply returns there.
        Activity activity = ActivityManager.getInstance().get(count - 2);

        if (activity != null && activity instanceof AptActivity) {
            finish();
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("group_id", groupId);
            intent.putExtra("tab_tag", "group_home");
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        BaseFragmentV2 f = findFragmentByTag(FRAGMENT_TAG);
        if (keyCode == KeyEvent.KEYCODE_BACK && f instanceof AptFragment) {
            // Only the back key is handed to the fragment while it is present.
            return f.onBackPressed();
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        BaseFragmentV2 f = findFragmentByTag(FRAGMENT_TAG);
        if (f instanceof AptFragment) {
            ((AptFragment) f).loadUrl(getScheduleUrl(intent));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!Utils.isEmpty(groupId)) {
            // The notification is cancelled by the hash code of the group id, so it only matches a
            // notification posted with that same id. An empty group id skips this step.
            int requestId = groupId.hashCode();
            NotificationUtil.cancel(this, requestId);
        }
    }
}
