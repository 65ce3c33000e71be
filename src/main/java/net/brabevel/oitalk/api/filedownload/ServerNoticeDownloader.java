package net.brabevel.oitalk.api.filedownload;

import net.brabevel.common.Debug;
import net.brabevel.common.util.CommonUtil;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.FileUtil;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.Consts;
import net.brabevel.oitalk.api.model.ServerNotice;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the server notice file for the device language from the server, keeps it at
 * Consts.getServerNoticeDir() + "/" + Consts.getSvrNotiFileName(lan) (where MainSettingModel reads
 * it) and hands the parsed notice to the listener. The file holds
 * {"data":{id,title,body:{txt,img},server_state}}. The listener is called when the background work
 * has ended, through ThreadUtil's ThreadCallback.
 */
public class ServerNoticeDownloader {

    public interface OnDownloadListener {
        void onCompleted(ServerNotice serverNotice);

        void onFail();
    }

    private static class InstanceHolder {
        private static final ServerNoticeDownloader INSTANCE = new ServerNoticeDownloader();
    }

    public static ServerNoticeDownloader getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    private ServerNoticeDownloader() { }

    private String getFileName() {
        return Consts.getSvrNotiFileName(DeviceUtil.getLan(App.context()));
    }

    private String getFilePath() {
        return Consts.getServerNoticeDir() + "/" + getFileName();
    }

    /**
     * Downloads the notice again, stores it and reports it. A failed request or a file that does
     * not parse reports onFail.
     */
    public void download(final OnDownloadListener listener) {
        final ServerNotice[] result = {null};
        ThreadUtil.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                String url = Consts.getServerUrl() + "/notice/" + getFileName();
                Request request = new Request.Builder().url(url).get().build();
                try (Response response = client.newCall(request).execute()) {
                    if (response.isSuccessful() && response.body() != null) {
                        byte[] data = response.body().bytes();
                        FileUtil.makeDir(Consts.getServerNoticeDir());
                        if (FileUtil.writeFile(getFilePath(), data)) {
                            result[0] = CommonUtil.getServerNotice(getFilePath());
                        }
                    }
                } catch (Exception e) {
                    Debug.trace("server notice download failed: " + e);
                }
            }
        }, new ThreadUtil.ThreadCallback() {
            @Override
            public void onTerminate() {
                if (listener == null) return;
                if (result[0] != null) {
                    listener.onCompleted(result[0]);
                } else {
                    listener.onFail();
                }
            }
        });
    }

    /**
     * Reports the notice already stored on the device; with none stored it is downloaded first.
     */
    public void get(final OnDownloadListener listener) {
        final ServerNotice[] result = {null};
        ThreadUtil.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                result[0] = CommonUtil.getServerNotice(getFilePath());
            }
        }, new ThreadUtil.ThreadCallback() {
            @Override
            public void onTerminate() {
                if (result[0] != null) {
                    if (listener != null) listener.onCompleted(result[0]);
                } else {
                    download(listener);
                }
            }
        });
    }
}
