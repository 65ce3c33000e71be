/*
 * Tracks the installed app version against the newest known store version, so a settings screen
 * can show both and tell whether an update exists. The constructor seeds the newest version from
 * preferences and falls back to the installed version, so isUpdate() starts false when nothing
 * newer is known. getMarketVersion() asks Version for the store version, saves a non-empty answer
 * through saveVersionInfo(), then calls the listener's onVerInfoDone(). uninit() clears the
 * listener, so a callback that arrives later still saves but notifies no one. VersionCheckTask
 * scrapes the store page to get the same result along the same save-then-notify path.
 */
package net.brabevel.oitalk.setting.data;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.SysUtil;
import net.brabevel.oitalk.setting.presenter.VersionInfoContract;
import net.brabevel.oitalk.version.Version;

public class VersionInfoModel {

    private Context context = null;
    private String currentVersion = "";
    private String newVersion = "";
    private VersionInfoContract.OnVersionInfoListener listener = null;

    public VersionInfoModel(Context context, VersionInfoContract.OnVersionInfoListener listener) {

        this.context = context;
        this.listener = listener;

        currentVersion = DeviceUtil.getAppVersion(context);
        newVersion = PreferenceUtil.getInstance(context).getAppNewVersion();
        // An empty stored value also falls back; for example, installed "2.1.0" with stored
        // "2.0.5" compares above zero, so both fields read "2.1.0".
        if(SysUtil.compareVersions(currentVersion, newVersion) > 0 || TextUtils.isEmpty(newVersion)) {  // 현재 버젼이 최신버젼보다 높을 경우는 없다.
            newVersion = currentVersion;
        }
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    // 마켓의 버젼을 확인
    public void getMarketVersion() {
        Version.Builder verApi = Version.with(context);
        // Runs asynchronously; the listener is notified whether or not the lookup succeeded, so
        // the caller can always stop waiting.
        verApi.getMarketVersion(new Callbacks.Callback2() {
            @Override
            public void onDone(int errCode, Object result) {
                // A non-zero errCode, a null result or an empty string leaves both the stored and
                // the in-memory values unchanged.
                if(errCode == 0) {
                    String newVersion = "";
                    if(result != null)
                        newVersion = (String) result;

                    if(!TextUtils.isEmpty(newVersion))
                        saveVersionInfo(newVersion);
                }

                // Null after uninit(), so a late callback does not reach a screen that has gone
                // away.
                if(listener == null)
                    return;

                listener.onVerInfoDone();
            }
        });
    }

    public String getNewVersion() {
        return newVersion;
    }

    public boolean isUpdate() {
        // Not zero means the store version is newer, because the constructor and saveVersionInfo()
        // both clamp newVersion so it never sits below the installed version.
        return SysUtil.compareVersions(currentVersion, newVersion) != 0;
    }


    /**
     * Persists first, so a later instance reads the same value, then updates the in-memory copy
     * read by getNewVersion(), clamped to the installed version as in the constructor.
     */
    public void saveVersionInfo(String newVersion) {
        PreferenceUtil.getInstance(context).setAppNewVersion(newVersion);
        // The clamp applies only to the in-memory copy; the raw store value stays in preferences
        // and is clamped again when the next instance is constructed.
        if(SysUtil.compareVersions(currentVersion, newVersion) > 0)
            newVersion = currentVersion;
        this.setNewVersion(newVersion);
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    public void uninit() {
        listener = null;
    }

    private class VersionCheckTask extends AsyncTask<Void, Void, String> {
        /**
         * Read once, from the outer model's context, when the task is created.
         */
        private String packageName = context.getPackageName();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {

            String newVersion = "";
            String html = "";

            try {
                URLConnection url = new URL("https://play.google.com/store/apps/details?id="+ packageName + "&hl=en").openConnection();
                HttpURLConnection connection = (HttpURLConnection)url;

                if(connection == null)
                    return null;

                connection.setConnectTimeout(5000);
                connection.setUseCaches(false);
                connection.setRequestMethod("GET");

                // Read data from the InputStream

                BufferedReader bufreader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line = "";

                // Lines are joined without separators, so each marker search below runs over one
                // long string.
                while ((line = bufreader.readLine()) != null) {
                    html += line;
                }

                bufreader.close();
                connection.disconnect();
            }
            catch(Exception e) {
                e.printStackTrace();
                return null;
            }

            // Two page layouts are tried: the "Current Version" label first, then the
            // softwareVersion"> attribute if that label is absent.
            int startIndex = html.indexOf("Current Version");
            boolean prevId = false;

            if (startIndex == -1) {
                startIndex = html.indexOf("softwareVersion\">");
                prevId = true;
            }

            if (!prevId) {

                if (startIndex != -1) {

                    // skip past "Current Version"
                    startIndex += 15;
                    // Example: if the remaining text reads </div><span class="v">1.2.3</span>, the
                    // cut at the first </span> leaves </div><span class="v">1.2.3, and the text
                    // after the last > is 1.2.3.
                    String versionResult = html.substring(startIndex);
                    int endIndex = versionResult.indexOf("</span>");
                    if(endIndex != -1) {
                        String verResult = versionResult.substring(0, endIndex);
                        startIndex = verResult.lastIndexOf(">");
                        if (startIndex != -1) {
                            newVersion = verResult.substring(startIndex + 1);
                        }
                    }

                }

            }
            else {
                if (startIndex != -1) {
                    // skip past softwareVersion">
                    startIndex += 17;
                    String tempstr = html.substring(startIndex, (startIndex+100));
                    int lastIndex = 0;

                    lastIndex = tempstr.indexOf("<");
                    tempstr = tempstr.substring(0, lastIndex);
                    newVersion = tempstr.trim();
                }
            }

            // Returns "" when neither marker is found, and null when the request fails;
            // onPostExecute treats both as no result.
            return newVersion;
        }

        @Override
        protected void onPostExecute(String newVersion) {
            super.onPostExecute(newVersion);

            // Runs on the main thread, so saving and notifying here follow the same order as the
            // getMarketVersion() callback.
            if(!TextUtils.isEmpty(newVersion)) {
                saveVersionInfo(newVersion);
            }

            if(listener == null)
                return;

            listener.onVerInfoDone();
        }
    }
}
