/*
 * Shows the news web page in a Cordova-based fragment. getUrl builds the page address, and
 * onReceiver refreshes the page on three sync broadcasts. onSwitchWindow opens article details
 * through NewsActivity, and popups open another NewsActivity. Most of the other web callbacks do
 * nothing.
 */
package net.brabevel.oitalk.fragment;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import net.brabevel.common.Debug;
import net.brabevel.oitalk.Config;
import net.brabevel.oitalk.activity.NewsActivity;
import net.brabevel.oitalk.webview.Meta;
import net.brabevel.oitalk.webview.Params;

public class NewsFragment extends CordovaFragmentV2 {
    public NewsFragment() {

    }

    public static NewsFragment newInstance(Params params) {
        NewsFragment fragment = new NewsFragment();

        Bundle args = new Bundle();
        if (params != null) {
            args.putSerializable("params", params);
        }

        fragment.setArguments(args);

        return fragment;
    }

    // cordova
    @Override
    public void doTakePhoto() {
        // nothing
    }

    @Override
    public void doChooseFromGallery(String[] mimeTypes, boolean multiSelect, int limit) {
        // nothing
    }

    @Override
    public void onFinishWindow(String message) {
        // nothing
    }

    @Override
    public void onSwitchWindow(String to, Meta meta) {
        Debug.trace("++++++++++ NewsFragment onSwitchWindow = ");

        // The cast requires the host to be a NewsActivity, and any other host throws
        // ClassCastException. All other window names are ignored.
        switch (to) {
            case "group-article-detail":
                ((NewsActivity) getParentActivity()).startArticleDetailActivity(meta);
                break;
        }
    }

    @Override
    public void onShowError(Params.Err err, boolean reload) {
    }

    @Override
    public void onShowGroupAgreePopupWindow(int seqNo, Params params, String name) {
    }

    @Override
    public void onShowDriverSelectPopupWindow(int seqNo, Params params, String name) {
    }

    @Override
    public boolean onReceiver(Intent intent) {
        String action = intent.getAction();

        // Notice, schedule and timeline syncs each refresh the page and report the intent as
        // handled. Any other action is left to super.
        switch (action) {
            case "net.brabevel.oitalk.sync_notice":
            case "net.brabevel.oitalk.sync_schedule":
            case "net.brabevel.oitalk.sync_timeline":
                onRefresh();
                return true;
        }

        return super.onReceiver(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void startOpenPopupWindow(String url, Params params) {
        Intent intent = new Intent(getParentActivity(), NewsActivity.class);
        if (params != null) {
            intent.putExtra("params", params);
        }

        // Started from the fragment itself, so REQ_CODE_POPUP_WINDOW returns to this
        // onActivityResult and then to super.
        startActivityForResult(intent, REQ_CODE_POPUP_WINDOW);
    }


    // other
    @Override
    public String getUrl(String url, Params params, String linkUrl) {
        // Follows the same rules as the home page but adds no oicall flag. For example, null
        // params give the news address plus "?statusbar_height=N&debug=false".
        StringBuilder sb = new StringBuilder();

        if (params == null) {
            sb.append(Config.getNewsUrl());
            sb.append("?");
        } else {
            // A relative params.url gets the hybrid root in front, and "&" is added, so params.url
            // is expected to carry a query already.
            sb.append(params.url.startsWith("/") ? Config.getHybridRoot() + params.url : params.url);
            sb.append("&");
        }

        sb.append("statusbar_height=");
        sb.append(getStatusBarHeightToDp());

        if (!sb.toString().contains("debug=")) {
            sb.append("&");
            sb.append("debug=");
            sb.append(false);
        }

        return sb.toString();
    }
}
