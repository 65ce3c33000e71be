/*
 * Decides whether the app needs an update and finds the newest version the store lists. A
 * VersionChecker, built with the builder, reads the installed version and the last saved store
 * version; check() calls the server's verify API, and its reply picks the update type sent to the
 * OnVersionListener. It also starts a background scrape of the store page that pulls the first
 * x.y.z version out of its script tags and saves it in preferences, where later checkers read it.
 * The builder's methods forward to the checker and return this for chaining.
 */
package net.brabevel.oitalk.version;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.Consts;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Verify;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * T is the concrete builder type, so each chained call returns the subclass, such as
 * Version.Builder, rather than VersionBuilder.
 */
public class VersionBuilder<T extends VersionBuilder> {
    private final VersionChecker checker;
    private final Context        appContext;

    class VersionChecker {
        private String         currentVersion  = "";
        private String         newVersion      = "";
        private Verify         verifyResult    = null;
        private OnVersionListener listener     = null;

        /**
         * Both values are read once here, so a version the store query saves later is not seen by
         * this checker.
         */
        public VersionChecker() {
            currentVersion = DeviceUtil.getAppVersion(appContext);
            newVersion     = PreferenceUtil.getInstance().getAppNewVersion();
        }

        private void setVerifyResult(Verify verifyResult) {
            this.verifyResult = verifyResult;
        }

        private void setListener(OnVersionListener listener) {
            this.listener = listener;
        }

        public void verify(Callbacks.Callback2 callback) {
            ApiClient.getInstance().verify(callback);
        }

        public void check() {
            final String currentVersion = this.currentVersion;
            final String newVersion     = this.newVersion;
            verify((resultCode, data) -> onVerifyResult(currentVersion, newVersion, resultCode, data));
        }

        /**
         * A required update wins. Otherwise a recommended update yields 1 only when a saved store
         * version exists and compareVersions returns below zero, else 0. With no verify data or a
         * failed call, both flags are false and the listener gets 0.
         */
        private void onVerifyResult(String currentVersion, String newVersion, int resultCode, Object data) {
            if(resultCode == 0 && data != null)
                setVerifyResult((Verify) data);

            // Started whatever the verify result and not awaited; the version it saves only
            // reaches later checks.
            queryMarketVersionAsync(null);

            if(listener != null) {
                if(hasMustUpdate()) {  // 강제 업데이트.
                    listener.onUpdate(2);
                } else {        // 권장 업데이트.
                    if(hasRecommendUpdate()) {
                        int versionState = Utils.compareVersions(currentVersion, newVersion);
                        listener.onUpdate(!Utils.isEmpty(newVersion) && versionState < 0 ? 1 : 0);
                    } else  // no update.
                        listener.onUpdate(0);
                }
            }
        }

        private boolean hasMustUpdate() {
            return (verifyResult != null && verifyResult.isMustUpdate());
        }

        private boolean hasRecommendUpdate() {
            return (verifyResult != null && verifyResult.isRecommendUpdate());
        }

        public void queryMarketVersionAsync(final Callbacks.Callback2 callback) {
            ThreadUtil.runOnBackgroundThread(() -> queryMarketVersion(callback));
        }

        /**
         * The callback gets (0, version) after a fetch, where the version is empty if no script
         * held one, or (-1, "") when the fetch throws IOException. Only a non-empty version is
         * saved.
         */
        private void queryMarketVersion(Callbacks.Callback2 callback) {
            String marketVersion = "";
            try {
                Elements elements = null;
                Debug.beginTimeTracking("#### get version info");
                // Fetches the store page (Consts.getMarketPageUrl) in English and scans its script
                // tags, with a 10 second timeout.
                elements = Jsoup.connect(Consts.getMarketPageUrl() + "?id=" + DeviceUtil.getAppPackageName(appContext) + "&hl=en").timeout(10 * 1000).get().getElementsByTag("script");
                for(Element element : elements) {
                    String scriptTag = element.data();
                    int start = scriptTag.indexOf("[");
                    int end = scriptTag.lastIndexOf("]");
                    if(start != -1 && end != -1) {
                        scriptTag = scriptTag.substring(start, end);
                        marketVersion = parseVersion(scriptTag);
                        if(!Utils.isEmpty(marketVersion))
                            break;
                    }
                }
                Debug.trace("@@@@@@@@@@ version = " + marketVersion);
                if(!TextUtils.isEmpty(marketVersion)) 
                    PreferenceUtil.getInstance(App.context()).setAppNewVersion(marketVersion);
                Debug.endTimeTracking("#### get version info");
                if(callback != null) callback.onDone(0, marketVersion);
            } catch(IOException e) {
                e.printStackTrace();
                if(callback != null) callback.onDone(-1, "");
            }
        }

        /**
         * Strips brackets and double quotes, splits on commas and returns the first part made of
         * three dot-separated digit runs. For example, ["x","1.2.3"] becomes x,1.2.3 and yields
         * 1.2.3, while 1.2 or " 1.2.3" with a space never match. Returns "" when nothing matches.
         */
        private String parseVersion(String data) {
            if(Utils.isEmpty(data)) return "";
            data = data.replaceAll("\\[", "");
            data = data.replaceAll("]", "");
            data = data.replaceAll("\"", "");
            String[] dataArray = data.split(",");
            for(String value : dataArray) {
                if(!Utils.isEmpty(value) && !value.equals("null")) {
                    if(value.matches("^[0-9]+[.][0-9]+[.][0-9]+$"))
                        return value;
                }
            }
            return "";
        }
    }

    public VersionBuilder(Context context) {
        // The application context must be set before the checker is created, because the
        // VersionChecker constructor reads appContext.
        this.appContext = context.getApplicationContext();
        this.checker    = new VersionChecker();
    }

    public T getMarketVersion(Callbacks.Callback2 callback) {
        if(this.checker != null)
            this.checker.queryMarketVersionAsync(callback);
        return (T) this;
    }

    public T setOnVersionListener(OnVersionListener listener) {
        if(this.checker != null)
            this.checker.setListener(listener);
        return (T) this;
    }

    /**
     * The listener is read only when the verify reply arrives; if none is set by then, the result
     * is dropped.
     */
    public T checking() {
        if(this.checker != null)
            this.checker.check();
        return (T) this;
    }

}
