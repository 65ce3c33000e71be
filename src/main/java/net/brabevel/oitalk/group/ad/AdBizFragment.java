/*
 * Web ad fragment that takes its URL from the config and reports to its host activity. Popups open
 * a new AdBizActivity for a result. Closing a window finishes the host with the URL and params as
 * the result. Titles reach the host only when it is an AdBizActivity, and the talk and view-pager
 * hooks do nothing.
 */
package net.brabevel.oitalk.group.ad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import net.brabevel.oitalk.Config;
import net.brabevel.oitalk.MainActivity;
import net.brabevel.oitalk.webview.Params;

public class AdBizFragment extends BaseAdFragment {

    /**
     * The bundle is stored unchanged; AdBizActivity passes the one from its "data" extra.
     */
    public static AdBizFragment newInstance(Bundle args) {
        AdBizFragment fragment = new AdBizFragment();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void closedWindow(String url, Params params) {
        if (getParentActivity() == null) {
            return;
        }

        // When the fragment sits inside MainActivity, closing does nothing, so the main screen is
        // never finished from here.
        if (getParentActivity() instanceof MainActivity) {
            return;
        }

        Intent intent = null;
        // A null URL still finishes the host with RESULT_OK, but with no result data.
        if (url != null) {
            intent = new Intent();
            intent.putExtra("name", url);
            intent.putExtra("params", params);
        }

        getParentActivity().setResult(Activity.RESULT_OK, intent);
        getParentActivity().finish();
    }

    @Override
    public String getAdUrl() {
        return Config.getAdBizUrl();
    }

    @Override
    public void openPopupWindow(String groupId, Params params) {
        if (getParentActivity() == null) {
            return;
        }

        // Uses the same "data" bundle keys that AdBizActivity reads, so the popup runs the same
        // fragment type; its result returns to this fragment under 1037 through the host's
        // masking.
        Intent intent = new Intent(getParentActivity(), AdBizActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("group_id", groupId);
        bundle.putBoolean("popup_window", true);
        if (params != null) {
            bundle.putSerializable("params", params);
        }

        intent.putExtra("data", bundle);
        startActivityForResult(intent, 1037);
    }

    @Override
    public void openTalk(String url) {

    }

    @Override
    public void setTitle(String title) {
        if (getParentActivity() instanceof AdBizActivity) {
            getParentActivity().setTitle(title);
        }
    }

    @Override
    public void setViewPager(WebView webView) {

    }
}
