/*
 * Handles downloads started inside a WebView. It first asks for storage permissions, then queues
 * the file with the system DownloadManager into the public Downloads folder with a completion
 * notification. When the completion broadcast is passed to onReceive, it looks up the finished
 * file, opens it in an app that can view its type, and then tells the OnDownloadListener. The
 * Activity supplies both the DownloadManager and the permission prompt, so with a null Activity
 * nothing is queued or opened.
 */
package net.brabevel.oitalk.webview;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.brabevel.common.Debug;
import net.brabevel.oitalk.permission.PermissionListener;
import net.brabevel.oitalk.permission.Permissions;

// 다운로드 listener
public class WebViewDownloadListener implements DownloadListener  {
    private Activity activity;
    private DownloadManager downloadManager;
    private OnDownloadListener downloadListener;

    public WebViewDownloadListener(Activity activity, OnDownloadListener downloadListener){
        this.activity = activity;
        this.downloadListener = downloadListener;
        if(activity != null)
            this.downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    private void startDownload(String url, String contentDisposition, String mimeType) {
        if (activity == null) return;

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setMimeType(mimeType);

        String fileName = toFileName(URLUtil.guessFileName(url, contentDisposition, mimeType));
        request.setTitle(fileName);

        request.allowScanningByMediaScanner();
        // The notification stays visible during the download and after it completes, and the file
        // goes to the shared Downloads directory under the cleaned name.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

        // The id returned by enqueue is not kept; onReceive reads the id from the completion
        // Intent instead.
        if (downloadManager != null)
            downloadManager.enqueue(request);
    }

    /**
     * Decodes percent escapes and turns slashes and backslashes into underscores, so "a%2Fb.pdf"
     * becomes "a_b.pdf". If decoding gives null, or the result is empty, "." or "..", the guessed
     * name is used unchanged.
     */
    private static String toFileName(String guessedName) {
        String decoded = Uri.decode(guessedName);
        if (decoded == null)
            return guessedName;
        String name = decoded.replace('/', '_').replace('\\', '_');
        if (name.isEmpty() || name.equals(".") || name.equals(".."))
            return guessedName;
        return name;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        if (activity == null) return;

        // READ_EXTERNAL_STORAGE is always requested; WRITE_EXTERNAL_STORAGE is added only on API
        // level 29 (Q) and below.
        ArrayList<String> permArr = new ArrayList<>(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE));

        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q)
            permArr.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // The download starts only in onPermissionGranted, which captures url, contentDisposition
        // and mimeType for that later call.
        Permissions.with(activity).setPermissionListener(new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                Debug.trace("#### onPermissionGranted");
                startDownload(url, contentDisposition, mimeType);
            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
                // A denial ends the flow with nothing queued and no message to the user.
                if(deniedPermissions == null || deniedPermissions.isEmpty())
                    return;
            }
        }).setPermissions(permArr.toArray(new String[]{})).check();
    }

    // 다운로드 된 파일 열기
    private void openDownloadedFile(Uri uri, String mimeType) {
        if (activity == null || uri == null) return;

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // From Android N on, this flag lets the viewing app read the content URI returned by
        // DownloadManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, mimeType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If no installed app handles the type, the exception is printed and the file is left
        // unopened.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects the DownloadManager completion Intent. A missing EXTRA_DOWNLOAD_ID gives -1, and the
     * method returns before the listener is told; otherwise the listener is notified even when the
     * file could not be looked up or opened.
     */
    public void onReceive(Intent intent) {
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        if (downloadId < 0) return;

        if (downloadManager != null) {
            Uri uri = downloadManager.getUriForDownloadedFile(downloadId);
            String type = downloadManager.getMimeTypeForDownloadedFile(downloadId);
            openDownloadedFile(uri, type);
        }

        if(this.downloadListener != null)
            this.downloadListener.onDownloadComplete();
    }

    // 다운로드 completed callback
    public interface OnDownloadListener{
        void onDownloadComplete();
    }
}
