/*
 * Downloads a server file into the app's download directory while a horizontal ProgressDialog
 * shows percent complete, then opens the saved file. The _File constructor clears any stored
 * download record for that file. doInBackground hands the transfer to FileDownloader, whose
 * callbacks arrive through eventListener, which each constructor registers. onProgress turns byte
 * counts into a percent string passed via publishProgress to onProgressUpdate, while onComplete
 * and onFail unregister the listener, dismiss the dialog and open the file or show a message. A
 * file name is accepted only when its canonical path stays inside the download directory.
 */
package net.brabevel.common.util;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import net.brabevel.common.Debug;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.Consts;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.filedownload.FileDownloader;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.dialog.MessageBox;
import net.brabevel.oitalk.dialog.base.BaseDialog;

public class DownloadFileFromURL extends AsyncTask<Void, String, String> {

	@SuppressWarnings("unused")
	private static final String TAG = DownloadFileFromURL.class.getSimpleName();
	/**
	 * Id given with the listener to FileDownloader.registerEventListener; both constructors and
	 * registerListener use this same constant.
	 */
	private final int listenerId = 100;
	private ProgressDialog progressDialog;
	private Activity activity;
	private CommonUtil commonUtil;
	private FileUtil fileUtil;
	private String url;
	private String title;
	private _File fileInfo = null;

	/**
	 * Keeps url and title but leaves fileInfo null, so doInBackground returns null and
	 * startFileDownload unregisters the listener at once.
	 */
	public DownloadFileFromURL(Activity activity, String url, String title) {
		this.url = url;
		this.title = title;
		this.activity = activity;
		commonUtil = new CommonUtil();
		fileUtil = new FileUtil();
		if (url != null && activity != null && title != null) {
			progressDialog = new ProgressDialog(activity); 

			progressDialog.setIndeterminate(false);

			progressDialog.setMax(100);

			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

			progressDialog.setCancelable(true);
		}
		FileDownloader.registerEventListener(eventListener, listenerId);
	}

	/**
	 * The dialog is created, and the stored download entry for file._id removed, only when both
	 * arguments are non-null; the listener is registered regardless.
	 */
	public DownloadFileFromURL(Activity activity, _File file) {
		this.activity = activity;
		fileInfo = file;
		if (activity != null && file != null) {
			progressDialog = new ProgressDialog(activity); 

			progressDialog.setIndeterminate(false);

			progressDialog.setMax(100);

			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

			progressDialog.setCancelable(true);

			DBManager.getInstance().deleteDownloadFile(file._id);
		}
		FileDownloader.registerEventListener(eventListener, listenerId);
	}

	/**
	 * Enqueues the file with the system DownloadManager, writing straight to the checked local
	 * path. If a file of that name already exists, it is opened instead of downloaded again.
	 * large_url wins over url when present.
	 */
	private void startDownload(_File file) {
		if (file == null) {
			return;
		}
		String url = file.large_url;
		if (TextUtils.isEmpty(url)) {
			url = file.url;
		}

		// Any URL containing "http" anywhere passes, which includes https; any other URL is
		// dropped silently.
		if (!(url.contains("http") || url.contains("https"))) {
			return;
		}

		DownloadManager manager = (DownloadManager) App.context().getSystemService(Context.DOWNLOAD_SERVICE);

		String path = getLocalPath(file.name);
		if (path == null) {
			return;
		}
		File localFile = new File(path);

		// Creates missing parent directories so DownloadManager can write to the destination.
		if (!localFile.getParentFile().exists()) {
			localFile.getParentFile().mkdirs();
		}
		if (localFile.exists()) {
			FileUtil.openFile(activity, path);
			return;
		}

		Uri uri = Uri.parse(url);
		DownloadManager.Request request = new DownloadManager.Request(uri);

		request.setDestinationUri(Uri.fromFile(localFile));

		request.setAllowedOverMetered(true);
		manager.enqueue(request);
	}

	/**
	 * Each early exit unregisters eventListener, since no download callback will follow to do it.
	 * The transfer itself goes to FileDownloader with the file's md5 and the download directory.
	 */
	private void startFileDownload(_File file) {
		if (file == null) {
			FileDownloader.unregisterEventListener(eventListener);
			return;
		}

		String url = TextUtils.isEmpty(file.large_url) ? file.url : file.large_url;

		if (!(url.contains("http") || url.contains("https"))) {
			FileDownloader.unregisterEventListener(eventListener);
			return;
		}

		if (getLocalPath(file.name) == null) {
			FileDownloader.unregisterEventListener(eventListener);
			return;
		}

		FileDownloader.download("", file, url, getDownloadDir(), file.name, file.md5, true, 0);
	}

	private String getDownloadDir() {
		return Consts.getDownloadDir();
	}

	/**
	 * Resolves both the directory and the target to canonical form and rejects names that escape
	 * it; e.g. "../x" resolves outside base and yields null. The separator appended to base stops
	 * a sibling such as "Download2" from matching a "Download" prefix. Returns the non-canonical
	 * path on success and null on IOException.
	 */
	private String getLocalPath(String fileName) {
		String path = getDownloadDir() + "/" + fileName;
		try {
			String base = new File(getDownloadDir() + "/").getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base += File.separator;
			}
			String target = new File(path).getCanonicalPath();
			if (!target.startsWith(base)) {
				return null;
			}
		} catch (IOException e) {
			return null;
		}
		return path;
	}

	private void registerListener() {
		FileDownloader.registerEventListener(eventListener, listenerId);
	}

	/**
	 * Only onComplete, onFail and onProgress act; the other callbacks are empty.
	 */
	private FileDownloader.EventListener eventListener = new FileDownloader.EventListener() {
		@Override
		public void onEnqueue(long id, _File file) {
		}

		@Override
		public void onStart(long id) {
		}

		@Override
		public void onResume(long id) {
		}

		@Override
		public void onPause(long id) {
		}

		@Override
		public void onClicked(long id) {
		}

		@Override
		public void onComplete(long id, boolean success, _File file) {
			FileDownloader.unregisterEventListener(eventListener);
			// With the dialog still present, it is dismissed and the file found under file.rename,
			// not file.name, is opened, with a toast if no app can view it. Without a dialog, only
			// the no-file-information toast is shown.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
				String path = getLocalPath(file.rename);
				if (path == null) {
					return;
				}
				try {
					FileUtil.openFile(activity, path);
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(activity, activity.getResources().getString(R.string.not_supported_viewer), Toast.LENGTH_SHORT).show();
					return;
				}
			} else {
				Toast.makeText(activity, activity.getResources().getString(R.string.no_file_information_server), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onFail(long id, int code, _File file) {
			FileDownloader.unregisterEventListener(eventListener);
			// -13 and 600: not enough storage
			if (code == -13 || code == 600) {
				String message = activity.getString(R.string.err_msg_not_enough_net_size);
				MessageBox.showMessage(activity, message);
				// For the storage codes, the progress dialog stays up behind the message and is
				// dismissed only when the user closes the message box.
				MessageBox.setDialogDismissLisener(new BaseDialog.OnDialogDismissListener() {
					@Override
					public void onDialogDismiss() {
						if (progressDialog != null) {
							progressDialog.dismiss();
							progressDialog = null;
						}
					}
				});
			} else {

				// For every other code, the dialog is dismissed at once and a toast names the
				// cause.
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				// -4 and 601: file not found
				if (code == -4 || code == 601) {
					Toast.makeText(activity, activity.getString(R.string.err_msg_file_not_found), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(activity, activity.getString(R.string.checking_network_status), Toast.LENGTH_SHORT).show();
				}
			}

		}

		@Override
		public void onProgress(long id, long downBytes, long totalBytes, long estimatedTime) {
			// Integer percent of bytes received, e.g. 512 of 2048 bytes gives 25. It travels as a
			// string because the task's progress type is String.
			long percent = 100L * downBytes / totalBytes;
			DownloadFileFromURL.this.publishProgress("" + (int) percent);
			Debug.trace("@@@@ download id = " + id + ", downBytes = " + downBytes + ", total bytes = " + totalBytes + ", estimatedTime = " + estimatedTime + ", " + percent);
		}
	};

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The dialog exists only when the constructor received all the non-null arguments it
		// checks.
		if (progressDialog != null) {
			progressDialog.show();
		}
	}

	@Override
	protected String doInBackground(Void... params) {
		// Returns the checked local path for the file name, or null without fileInfo;
		// onPostExecute does nothing with it.
		startFileDownload(fileInfo);
		return fileInfo == null ? null : getLocalPath(fileInfo.name);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		if (progressDialog != null) {
			// values[0] is the percent string from onProgress, parsed back to an int for the 0–100
			// bar.
			progressDialog.setProgress(Integer.parseInt(values[0]));
		}
	}

	@Override
	protected void onPostExecute(String filePath) {
	}
}
