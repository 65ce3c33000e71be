/*
 * Hosts an Apache Cordova web view inside a fragment, with the web view placed in a
 * SwipeRefreshLayout. Subclasses supply the page hooks, the JavaScript bridge and the date value.
 * onCreate parses the Cordova config into preferences, plugin entries and the launch URL, and
 * builds the Cordova interface. onCreateView then runs init once, which builds the web view from
 * those preferences, and loads the launch URL with date, font-scale and language parameters.
 * Lifecycle, configuration and options-menu events are forwarded to the web view or its plugin
 * manager, each guarded against a web view that has not been built yet.
 */
package net.brabevel.oitalk.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Locale;

import net.brabevel.common.Debug;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.organization.GroupChildFragment;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.PluginManager;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

public abstract class CordovaFragment extends GroupChildFragment {
    /**
     * Read from the KeepRunning preference on each loadUrl call, defaulting to true, and passed to
     * handlePause and handleResume.
     */
    protected boolean keepRunning = true;
    protected CordovaInterfaceImpl cordovaInterface;
    protected CordovaPreferences preferences;
    protected ArrayList<PluginEntry> pluginEntries;

    /**
     * The layout's v_container view must be a SwipeRefreshLayout, because findViewById's result is
     * assigned to this field and createViews casts to it again.
     */
    protected SwipeRefreshLayout webViewContainer;
    protected CordovaWebView webView;
    /**
     * Start page taken from the Cordova config; onCreateView loads it each time the view is
     * created.
     */
    protected String launchUrl;
    /**
     * Root view recorded by createViews; a non-null value tells onCreateView that init has already
     * run.
     */
    private View contentView;

    /**
     * Needs preferences, pluginEntries and cordovaInterface from onCreate, since the engine is
     * created from preferences and the web view is initialized with the other two. Initialization
     * and the JavaScript interface happen only for a web view that is not yet initialized;
     * onCordovaInit then hands the plugin manager to the Cordova interface.
     */
    @SuppressLint("JavascriptInterface")
    protected void init(View v) {
        webViewContainer = v.findViewById(R.id.v_container);
        // A new CordovaWebView is made on every call, so running init again replaces the previous
        // web view reference.
        webView = makeWebView();


        // Adds the web view to the container and records v as the content view before the web view
        // is initialized.
        createViews(v, webViewContainer);

        if (!webView.isInitialized()) {
            webView.init(cordovaInterface, pluginEntries, preferences);
            // The cast assumes the engine chosen from preferences is the system WebView engine;
            // with any other engine's view it throws ClassCastException.
            addJavascriptInterface((SystemWebView) webView.getEngine().getView());
        }
        cordovaInterface.onCordovaInit(webView.getPluginManager());

        // Wire the hardware volume controls to control media if desired.
        String volumePref = preferences.getString("DefaultVolumeStream", "");
        // Lower-casing with a fixed locale lets values such as Media match; the empty default
        // leaves the volume stream unchanged.
        if ("media".equals(volumePref.toLowerCase(Locale.ENGLISH))) {
            getLifecycleActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }

        ((WebView) webView.getView()).setWebViewClient(new SystemWebViewClient((SystemWebViewEngine) webView.getEngine()) {
            // Replaces the engine's client with a SystemWebViewClient subclass, so each override
            // calls super to keep Cordova's own page handling.
            @Override
            public void onPageFinished(WebView view, String url) {
                // Clearing history on every finished load leaves the WebView with no back or
                // forward entries.
                view.clearHistory();
                super.onPageFinished(view, url);
                // The subclass hook runs after Cordova's page-finished handling, just as
                // onPageStarted runs its hook after Cordova's page-start handling.
                CordovaFragment.this.onPageFinished();

                Debug.trace("********************** onPageFinished = " + url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Debug.trace("********************** onPageStarted = " + url);

                super.onPageStarted(view, url, favicon);
                CordovaFragment.this.onPageStarted();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Debug.trace("********************** shouldOverrideUrlLoading = " + url);

                // Only logs the URL; the decision is left to Cordova's client.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        // Pull to refresh is disabled.
        webViewContainer.setEnabled(false);
        webViewContainer.setColorSchemeResources(
                android.R.color.holo_blue_dark,
                android.R.color.holo_blue_light,
                android.R.color.holo_green_light,
                android.R.color.holo_green_light);
        // Forwards a pull gesture to onSwipeRefresh; with the container disabled, this fires only
        // if a subclass re-enables it, and onSwipeRefreshDone stops the spinner afterwards.
        webViewContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                CordovaFragment.this.onSwipeRefresh();
            }
        });
        webViewContainer.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
            }
        });

    }

    /**
     * Builds the url with date, font scale and language query parameters and loads it into the webview.
     *
     * @param url
     * @param changedDate
     * @param fontScale
     * @param reload
     */
    public void loadUrl(String url, String changedDate, int fontScale, boolean reload) {
        // Runs init lazily with the recorded content view when the web view has not been built
        // yet.
        if (webView == null) {
            init(getContentView());
        }
        keepRunning = preferences.getBoolean("KeepRunning", true);
        // A query string is always appended. Example: url index.html, changedDate D and fontScale
        // 20 give index.html?date=D&fontscale=1.25&lan= followed by the device language; an empty
        // date and fontScale 0 give index.html?lan= followed by the language.
        url += "?";
        if (!TextUtils.isEmpty(changedDate))
            url += "date=" + changedDate + "&";
        if (fontScale > 0) {
            // The font size is sent relative to 16, so 16 becomes 1.0 and 24 becomes 1.5; zero or
            // negative sizes send no fontscale.
            float ret = (float) fontScale / 16;
            url += "fontscale=" + ret + "&";
        }
        url += "lan=" + DeviceUtil.getLan(getLifecycleActivity());

        Debug.trace("############### url = " + url);
        // The reload flag is passed straight through to Cordova's loadUrlIntoView.
        webView.loadUrlIntoView(url, reload);
    }

    /**
     * Parses the app's Cordova XML config; the activity's intent extras are set as the preferences
     * bundle, so Cordova preference lookups can also draw on them.
     */
    private void loadConfig() {
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(getLifecycleActivity());
        preferences = parser.getPreferences();
        preferences.setPreferencesBundle(getLifecycleActivity().getIntent().getExtras());
        pluginEntries = parser.getPluginEntries();
        launchUrl = parser.getLaunchUrl();
        Debug.trace("#### launchUrl = " + launchUrl);
    }

    /**
     * Wraps an engine chosen from preferences, so loadConfig must already have run.
     */
    private CordovaWebView makeWebView() {
        return new CordovaWebViewImpl(createWebViewEngine());
    }

    private CordovaWebViewEngine createWebViewEngine() {
        return CordovaWebViewImpl.createEngine(getLifecycleActivity(), preferences);
    }

    /**
     * parent must be a SwipeRefreshLayout, and the web view is sized to fill it. BackgroundColor
     * is applied only when that preference is set, and the web view then takes focus from touch.
     */
    protected void createViews(View view, View parent) {
        webView.getView().setId(100);
        webView.getView().setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        ((SwipeRefreshLayout) parent).addView(webView.getView());
        setContentView(view);

        if (preferences.contains("BackgroundColor")) {
            int backgroundColor = preferences.getInteger("BackgroundColor", Color.BLACK);
            // Background of activity:
            webView.getView().setBackgroundColor(backgroundColor);
        }

        webView.getView().requestFocusFromTouch();
    }

    /**
     * Routes messages from Cordova plugins to this fragment's onMessage, which subclasses
     * override; onCreate calls it after loadConfig.
     */
    protected CordovaInterfaceImpl makeCordovaInterface() {
        return new CordovaInterfaceImpl(getLifecycleActivity()) {
            @Override
            public Object onMessage(String id, Object data) {
                return CordovaFragment.this.onMessage(id, data);
            }
        };
    }


    @Override
    public int getLayoutResId() {
        return 0;
    }

    public View getContentView() {
        return contentView;
    }

    public void setContentView(View v) {
        contentView = v;
    }

    public CordovaWebView getWebView() {
        return webView;
    }

    /**
     * Does nothing until the web view exists, is initialized and mHandler is set. Otherwise it
     * posts, through mHandler, a call to the page's n2js_refresh JavaScript function; reason is
     * only logged.
     */
    protected void reloadWebView(String reason) {
        Debug.trace("************** webview reload = " + reason);
        if (webView == null || !webView.isInitialized() || mHandler == null)
            return;

        mHandler.post(new Runnable() {

            @Override
            public void run() {
                ((WebView) webView.getView()).loadUrl("javascript:n2js_refresh()");
            }
        });
    }

    /**
     * Stops the refresh spinner when it is showing; does nothing before init has run.
     */
    protected void onSwipeRefreshDone() {
        if (webViewContainer != null && webViewContainer.isRefreshing())
            webViewContainer.setRefreshing(false);
    }


    //--------------------------------------------------------------------------
    // LIFECYCLE METHODS
    //--------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The config must be loaded first, because makeWebView and init read preferences and
        // pluginEntries.
        loadConfig();
        super.onCreate(savedInstanceState);
        cordovaInterface = makeCordovaInterface();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This local shadows the field. init runs only on the first view creation and records its
        // argument, and that recorded view is returned even when the base class inflates a new one
        // later.
        View contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (this.contentView == null) {
            init(contentView);
        }
        // The launch page is reloaded on every view creation, using the subclass's date and the
        // saved font size.
        loadUrl(launchUrl, getCurrentDate(), PreferenceUtil.getInstance(App.context()).getFontSize(), true);
        return this.contentView;
    }

    @Override
    public void onReceiver(Intent intent) {

    }

    /**
     * Supplies the date parameter for the launch URL; an empty value leaves it out.
     */
    public abstract String getCurrentDate();

    /**
     * This and the other lifecycle callbacks forward to the web view and return early while it is
     * still null.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (webView == null) {
            return;
        }
        webView.handleStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (webView == null) {
            return;
        }
        webView.handleStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.handleDestroy();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (this.webView == null) {
            return;
        }

        // Plugins learn of configuration changes through the plugin manager, which is checked for
        // null first.
        PluginManager pluginManager = this.webView.getPluginManager();
        if (pluginManager != null) {
            pluginManager.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Menu events are posted to Cordova plugins as messages keyed by the callback name.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (this.webView != null) {
            this.webView.getPluginManager().postMessage("onCreateOptionsMenu", menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (this.webView != null) {
            webView.getPluginManager().postMessage("onOptionsItemSelected", item);
        }
        // Reports every item as handled, whether or not a plugin acted on it.
        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (this.webView != null) {
            this.webView.getPluginManager().postMessage("onPrepareOptionsMenu", menu);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.webView == null) {
            return;
        }
        // keepRunning tells Cordova whether to keep JavaScript timers running while the fragment
        // is paused.
        this.webView.handlePause(keepRunning);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.webView == null) {
            return;
        }
        // Focus moves to the window's decor view before Cordova resumes.
        getLifecycleActivity().getWindow().getDecorView().requestFocus();
        this.webView.handleResume(keepRunning);
    }

    /**
     * Default handler for plugin messages routed through makeCordovaInterface; returns null for
     * every message.
     */
    public Object onMessage(String id, Object data) {
        return null;
    }

    @Override
    public boolean onBackPressed() {
        // Never consumes the back press.
        return false;
    }

    /**
     * Called from init right after the web view is initialized, with the system engine's view.
     */
    public abstract void addJavascriptInterface(SystemWebView view);

    public abstract void onPageStarted();

    public abstract void onPageFinished();

    /**
     * Called when a pull gesture triggers a refresh.
     */
    public abstract void onSwipeRefresh();
}
