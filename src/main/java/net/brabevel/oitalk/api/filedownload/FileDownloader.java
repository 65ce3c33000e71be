/*
 * Fetches files through a provider-backed DownloadManager, mirroring each download row in an
 * in-memory Status map and tracking active ones, with their _File and Sec, in a second map. A
 * single instance created by init() registers a broadcast receiver for completion,
 * notification-click and failure intents. It also schedules a main-looper poller that re-queries
 * pending, running and paused rows; doUpdateStatusFields turns field changes into EventListener
 * callbacks. download() picks a free output name, reuses or clears a matching earlier row,
 * enqueues the request, records it in the database and starts the poller when nothing else was
 * active. On completion, encrypted files are decrypted in the background before the database entry
 * is marked complete and listeners are told; the remove paths delete the database row, manager
 * row, cached entries and local file.
 */
package net.brabevel.oitalk.api.filedownload;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import net.brabevel.common.Debug;
import net.brabevel.common.MediaScanner;
import net.brabevel.common.providers.DownloadManager;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.FileUtil;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.common.util.crypto.AES256;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.Consts;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.database.DBManager;

/**
 * Instance state lives in the single sm_instance created by init(); the static methods are the
 * public surface and forward to private do* methods on that instance.
 */
@SuppressLint("UseSparseArrays")
public class FileDownloader {
	// downloading item
	public static class DownloadingItem {
		/**
		 * The _File the download was started for; null when the entry was created by
		 * doUpdateStatusFields for a row found while polling or loading.
		 */
		public _File item; // item
		/**
		 * Decryption parameters passed to decryptFile on completion; when null, an encrypted
		 * download completes without decryption, and doResumeDownload removes such a download
		 * instead of resuming it.
		 */
		public Sec sec;
		/**
		 * Same object as the m_mapStatus entry for this id, so updates made through either map are
		 * seen by both.
		 */
		public Status status; // current status

		public DownloadingItem(_File item, Sec sec, Status status) {
			this.item = item;
			this.sec = sec;
			this.status = status;
		}
	}

	// download status
	public static class Status implements Cloneable {
		/**
		 * Download manager row id, also the key in both maps.
		 */
		public long id; // unique identifier
		public String filename;
		public int status; // download manager status code
		public int reason; // reason code
		public long downBytes;
		public long totalBytes;
		public String contentMD5; // expected checksum
		/**
		 * Checksum the manager reports for the received data; verified() compares it to contentMD5
		 * ignoring case.
		 */
		public String md5;
		public String file_id;
		/**
		 * Wall-clock millis at which the current running stretch began; reset to 0 on pause so the
		 * estimate restarts after resume.
		 */
		public long startTime = 0;
		public long estimatedTime; // seconds
		public long avgDownByes;
		/**
		 * Taken from the row's encrypted column; when set, the completion handler decrypts the
		 * file first if a Sec is known.
		 */
		public boolean encrypted = false;

		// private
		private long pausedDownBytes = 0;

		public Status(long id) {
			this.id = id;
		}

		// status codes: 1 pending, 2 running, 4 paused, 8 successful, 16 failed
		public boolean isDownloading(boolean inc_paused) {
			// With inc_paused true, paused downloads count as downloading too; the poller and
			// isDownloading(String) use this form.
			if (inc_paused) {
				return status == 4
						|| status == 2
						|| status == 1;
			} else
				return status == 2
						|| status == 1;
		}

		public boolean isFailed() {
			return status == 16;
		}

		public boolean isPaused() {
			return status == 4;
		}

		public boolean isPending() {
			return status == 1;
		}

		public boolean isRunning() {
			return status == 2;
		}

		public boolean isSuccessful() {
			return status == 8;
		}

		public boolean verified() {
			// A download with no expected checksum is never reported as verified.
			if (contentMD5 == null)
				return false;
			return contentMD5.equalsIgnoreCase(md5);
		}
	}

	// event listener
	public interface EventListener {
		// download queued
		public void onEnqueue(long id, _File file);

		// download running
		/****
		 * @param id downloadid
		 * @param downBytes down bytes
		 * @param totalBytes total bytes
		 * @param estimatedTime estimated time(sec)
		 */
		public void onProgress(long id, long downBytes, long totalBytes, long estimatedTime);

		// download paused
		public void onPause(long id);

		// download resumed
		public void onResume(long id);

		// download started
		public void onStart(long id);

		// download completed
		// "verified" : result of checksum.
		public void onComplete(long id, boolean verified, _File file);

		// clicked by user
		public void onClicked(long id);

		// failed
		public void onFail(long id, int errcode, _File file);
	}

	// private part
	private static final int STATUS_UPDATE_INTERVAL = 300;

	private Context m_context;
	private BroadcastReceiver m_receiver = null;
	/**
	 * Every query in this class goes through this manager, with rows addressed by their _id.
	 */
	private DownloadManager m_manager;
	private static FileDownloader sm_instance;
	/**
	 * Copy-on-write, so a listener may register or unregister from inside a callback while the
	 * loops below iterate.
	 */
	private List<EventListener> m_listeners = new CopyOnWriteArrayList<EventListener>();

	/**
	 * Main-looper handler, so the status poller and every event it fires run on the UI thread.
	 */
	private Handler m_handler = new Handler(Looper.getMainLooper());
	private Runnable m_runStatusUpdater = null;

	/**
	 * Mirror of every manager row seen, keyed by download id; filled by loadItems and
	 * doQueryStatus and pruned by the remove paths.
	 */
	private Map<Long, Status> m_mapStatus = new HashMap<Long, Status>(); // all..
	/**
	 * Downloads that are pending, running or paused, with their _File and Sec; the poller keeps
	 * reposting itself only while this map is non-empty.
	 */
	private Map<Long, DownloadingItem> m_mapDownloading = new HashMap<>(); // downloading's only
	// refresh interval
	private int m_statusUpdateInterval = 0;

	/**
	 * Private so that init() is the only creator; existing rows are loaded before scheduling, so
	 * downloads left in progress are polled again.
	 */
	private FileDownloader() {
		m_context = App.context();
		m_manager = new DownloadManager(m_context.getContentResolver(), m_context.getPackageName());

		m_manager.setAccessAllDownloads(true);

		// intent filter
		IntentFilter filter = new IntentFilter();

		// The receiver below dispatches on exactly these three actions.
		filter.addAction("android.intent.action.DOWNLOAD_COMPLETE");
		filter.addAction("android.intent.action.DOWNLOAD_NOTIFICATION_CLICKED");
		filter.addAction("android.intent.action.DOWNLOAD_FAIL");

		// create bcr
		m_receiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();

				if (action == null)
					return;

				// -1 when the intent carries no id; getStatus and doQueryStatus return null for
				// -1.
				long id = intent.getLongExtra("extra_download_id", -1);

				if (action.equals("android.intent.action.DOWNLOAD_COMPLETE")) { // download completed
					// Only downloads already in the status cache are completed; the cached copy is
					// used first just to find its DownloadingItem.
					Status status = getStatus(id);
					if (status == null) {
						return;
					}

					DownloadingItem item = m_mapDownloading.get(status.id);
					
					// Encrypted download with a known Sec and a file on disk: decrypt in place,
					// then re-query and either report failure and remove everything, or complete.
					if(status.encrypted && item != null && item.sec != null) {
						String path = getLocalFilePath(status.id);
						if(path != null && path.length() > 0 && FileUtil.isExists(path)) {
							Sec sec = item.sec;
							if(sec != null) {
								decryptFile(sec, path, new Callbacks.Callback1() {
									@Override
									public void onDone(int result) {
										Status status = doQueryStatus(id);
										if (result != 0) {
											onFail(status, result);
											doRemove(id);
											return;
										}
										onDownloadComplete(status);
									}
								});
								// Returning here keeps the fall-through below from completing the
								// download before decryption finishes.
								return;
							}
						}
					}

					// Re-query so the final status, checksum and file name reach
					// onDownloadComplete.
					status = doQueryStatus(id);

					onDownloadComplete(status);
				} else if (action.equals("android.intent.action.DOWNLOAD_NOTIFICATION_CLICKED")) { // clicked
					for (EventListener listener : m_listeners) {
						if (listener != null)
							listener.onClicked(id);
					}
				} else if (action.equals("android.intent.action.DOWNLOAD_FAIL")) { // failed
					// Defaults to 0 when the intent carries no error code.
					int errcode = intent.getIntExtra("extra_download_error_code", 0);

					Status status = doQueryStatus(id);

					onFail(status, errcode);

					if (sm_instance != null)
						sm_instance.doRemove(id);
				}
			}
		};

		// register receiver
		m_context.registerReceiver(m_receiver, filter);

		// status update timer runner
		m_runStatusUpdater = new Runnable() {
			// Polls the manager for every pending, running or paused id, refreshes each Status,
			// reports failures, and reposts itself while anything is still active.
			public void run() {
				// get dl's, current state
				long[] ids = doGetDownloadingIds();
				DownloadManager.Query query;
				Cursor cursor;

				// Nothing to poll: the runnable is not reposted, and doDownload restarts it for
				// the next download.
				if (ids == null || ids.length < 1) {
					return;
				}

				query = new DownloadManager.Query();

				query.setFilterById(ids);

				cursor = m_manager.query(query);

				try {
					for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
						long id = cursor.getLong(cursor.getColumnIndex("_id")); // downloadid
						Status status = doGetStatus(id);
						if (status == null) {
							status = new Status(id);
							m_mapStatus.put(id, status);
						}

						doUpdateStatusFields(cursor, status);
						// Only downloading ids are polled, so a failed row here has just failed.
						if (status.isFailed()) {
							// Removal after notification takes the id out of both maps, so it is
							// neither polled nor reported again.
							onFail(status, status.reason);
							doRemove(id);
						}
					}
				} finally {
					if (cursor != null && !cursor.isClosed())
						cursor.close();
				}

				// enum interval
				if (m_mapDownloading.size() > 0) {
					// The interval is read at each repost, so a value set by registerEventListener
					// takes effect on the next tick.
					m_handler.postDelayed(this, getStatusUpdateInterval());
				}
			}
		};

		// Runs with no listeners registered yet, so the change events fired by
		// doUpdateStatusFields reach nobody.
		loadItems();

		if (m_mapDownloading.size() > 0) {
			m_handler.postDelayed(m_runStatusUpdater, getStatusUpdateInterval());
		}
	}

	
	/**
	 * Called from uninit(); clears the caches but leaves manager rows, database rows and files in
	 * place.
	 */
	private void cleanup() {
		// stop timer
		m_handler.removeCallbacks(m_runStatusUpdater);

		m_mapStatus.clear();
		m_mapDownloading.clear();

		// unreg receiver
		if (m_receiver != null) {
			m_context.unregisterReceiver(m_receiver);
			m_receiver = null;
		}
	}
	
	// return download id, -1 on failed
	private long doDownload(String groupId, _File item, Sec sec, String url, String dst_dir, String fileId, String md5,
	                        boolean overwrite, int download_msg_kind) {
		// normalize
		File dstDir = new File(dst_dir);
		// Shared by both public download overloads. Returns the new id, or -1 when the name
		// resolves outside dst_dir, the URL does not parse, or the file exists and overwrite is
		// false.
		if (!dstDir.exists()) {
			dstDir.mkdirs();
		}

		// fileId is used as the requested file name; getOutFileName appends (1), (2) and so on
		// until no file of that name is in dstDir.
		String outFile = getOutFileName(dstDir, fileId);
		File dstFile = new File(dstDir + File.separator + outFile);
		// Rejects names, such as ones containing .., that would resolve outside dstDir.
		if (!isInsideDir(dstDir, dstFile)) {
			return -1;
		}
		Uri uri = Uri.parse(url);
		if (uri == null) {
			return -1;
		}
		DownloadManager.Request request = new DownloadManager.Request(uri);

		request.setAllowedNetworkTypes(3); // wifi | mobile
		request.setAllowedOverRoaming(false);

		request.setTitle(m_context.getString(R.string.app_name));
		request.setDescription("Downloading " + outFile);
		// From Android Q on, the request targets the public Downloads/OiTalk folder instead of
		// dst_dir; before Q, dst_dir is made relative to external storage by stripping that
		// prefix.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS + File.separator + "OiTalk", outFile);
		} else {
			request.setDestinationInExternalPublicDir(dst_dir.replace(Consts.getExternalStorageDirectory(), ""), outFile);
		}

		// check download item exists, in system dm
		long downloadId = -1;
		// Look for an earlier cached row with the same output name (ignoring case) and the same
		// _File id; if several match, the last one iterated wins.
		String file_id = item.getId();
		for (Map.Entry<Long, Status> entry : m_mapStatus.entrySet()) {
			Status status = entry.getValue();

			if (status.filename != null && status.filename.equalsIgnoreCase(outFile) &&
					status.file_id != null && file_id != null &&
					status.file_id.equals(file_id)) {
				downloadId = entry.getKey();
			}
		}
		if (downloadId != -1) {
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(downloadId);
			Cursor cursor = m_manager.query(query);
			try {
				if (cursor.moveToFirst()) {
					String item_md5 = cursor.getString(cursor.getColumnIndex("md5"));
					String item_md5_state = cursor.getString(cursor.getColumnIndex("md5_state"));
					// A stale row, one whose checksum differs from the requested md5 or whose file
					// is gone, is removed along with its database row and file before
					// re-enqueueing.
					if (item_md5 == null || !item_md5.equals(md5) || !dstFile.exists()) {
						remove(downloadId);
					} else {
						// Same checksum and file present: the file is replaced only when overwrite
						// is set, otherwise the call returns -1.
						Debug.trace(outFile + " file already exists.");

						if (overwrite) // forced to overwrite
							dstFile.delete(); // delete here
						else
							return -1;
					}
					// The earlier row's md5 and md5_state are copied into the new request in both
					// branches above.
					request.setMD5(item_md5);
					request.setMD5State(item_md5_state);
				}
			} finally {
				if (!cursor.isClosed())
					cursor.close();
			}
		} else {
			// No earlier row: an existing file at the target is handled by the same overwrite
			// rule.
			if (dstFile.exists()) {
				if (overwrite) // force
					dstFile.delete(); // file delete
				else
					return -1;
			}
		}

		// set md5
		if (md5 != null) {
			request.setContentMD5(md5);
		}

		// set file id
		if (file_id != null)
			request.setFileId(file_id);

		// Taken before enqueue because doQueryStatus below can put the new id into
		// m_mapDownloading through doUpdateStatusFields, which would hide whether the poller was
		// idle.
		boolean has_downloading = m_mapDownloading.size() > 0;

		// start
		downloadId = m_manager.enqueue(request);
		Status status = doQueryStatus(downloadId);

		if (!has_downloading) { // start update timer
			// The poller was idle, so it is started here; if downloads were already active it is
			// already scheduled.
			m_handler.postDelayed(m_runStatusUpdater, getStatusUpdateInterval());
		}
		
		// down_id, rename and path are written onto the caller's _File, the same object stored in
		// the downloading map and later passed to listeners.
		item.down_id = downloadId; // downloadId
		item.rename = outFile; // rename
		item.path = dst_dir; // item path

		try {
			// A database failure is only logged; the download stays enqueued and tracked.
			DBManager.getInstance().insertDownloadFile(groupId, item, dst_dir, 0L, false);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// add to downloading map
		m_mapDownloading.put(downloadId, new DownloadingItem(item, sec, status));

		for (EventListener listener : m_listeners) {
			if (listener != null)
				listener.onEnqueue(downloadId, item);
		}

		return downloadId;
	}

	// true if file resolves to a location below dir
	private static boolean isInsideDir(File dir, File file) {
		// Canonical paths resolve .. and symbolic links, and the trailing separator keeps a
		// sibling like /data/dl2 from matching base /data/dl. Example: dir /data/dl and file
		// /data/dl/../x give /data/x, which does not start with /data/dl/, so false. Any
		// IOException counts as outside.
		try {
			String base = dir.getCanonicalPath();
			if (!base.endsWith(File.separator))
				base = base + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	private Status doGetDownloadStatus(String fileId) {
		// Scans every manager row for one whose file_id, reduced to its last path segment, equals
		// fileId ignoring case; the first match ends the scan. Returns that row's cached Status,
		// or null when nothing matches or the row is not cached.
		DownloadManager.Query query = new DownloadManager.Query();
		Cursor cursor = m_manager.query(query);
		try {
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				long did = cursor.getLong(cursor.getColumnIndex("_id")); // downloadid
				String file_id = uriStrToFileName(cursor.getString(cursor.getColumnIndex("file_id")));

				if (file_id != null && file_id.equalsIgnoreCase(fileId)) {
					return m_mapStatus.get(did);
				}
			}
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}

		return null;
	}

	// get current downloading ids
	private long[] doGetDownloadingIds() {
		// Paused ids are included, and paused entries stay in m_mapDownloading, so the poller
		// keeps running while a download is paused.
		List<Long> ids = new CopyOnWriteArrayList<>();

		for (Map.Entry<Long, Status> entry : m_mapStatus.entrySet()) {
			Status status = entry.getValue();
			if (status.isDownloading(true))
				ids.add(status.id);
		}

		long[] array = new long[ids.size()];

		for (int i = 0; i < ids.size(); i++) {
			array[i] = ids.get(i);
		}

		return array;
	}

	private Status doGetStatus(long id) {
		Status status = null;

		// -1 is the failure id returned by doDownload and the default for intents without an id.
		if (id == -1)
			return status;
		
		if (m_mapStatus != null && m_mapStatus.containsKey(id))
			status = m_mapStatus.get(id);
		else
			status = null;

		return status;
	}

	private Status doGetStatus(String file) {
		// Only the final component of each row's _data path is compared, ignoring case, so file
		// must be a bare name to match; returns the first match's cached Status or null.
		DownloadManager.Query query = new DownloadManager.Query();
		Cursor cursor = m_manager.query(query);
		try {
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				long id = cursor.getLong(cursor.getColumnIndex("_id"));
				String filename = uriStrToFileName(cursor.getString(cursor.getColumnIndex("_data")));

				if (filename != null && filename.equalsIgnoreCase(file)) {
					return m_mapStatus.get(id);
				}
			}
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}

		return null;
	}

	/**
	 * Returns false, after removing the download entirely, when its local file is missing;
	 * otherwise pauses and re-queries so listeners get onPause through doUpdateStatusFields.
	 */
	private boolean doPauseDownload(long id) {
		// file check
		if (!fileExistsAndDeleteIfNotExists(id)) // not found
			return false;

		m_manager.pauseDownload(id);
		doQueryStatus(id);

		return true;
	}

	/**
	 * Fetches the row for id, creating and caching a Status on first sight, refreshes its fields
	 * and fires change events. Returns null for -1 or when the manager has no such row; callers
	 * use it both for the value and for its side effects on both maps.
	 */
	private Status doQueryStatus(long id) {
		if (id == -1)
			return null;

		DownloadManager.Query query = new DownloadManager.Query();

		query.setFilterById(id);

		Cursor cursor = m_manager.query(query);

		try {
			if (cursor.moveToFirst()) {
				// update
				Status status = doGetStatus(id);
				if (status == null) {
					status = new Status(id);
					m_mapStatus.put(id, status);
				}

				doUpdateStatusFields(cursor, status);
				return status;
			}
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}

		return null;
	}

	/**
	 * Order matters: the local path is read from the manager before the row is removed, since it
	 * cannot be queried afterwards, and the file is deleted last. Any exception is logged and
	 * skips the remaining steps.
	 */
	private void doRemove(long id) {
		try {
            if (DBManager.sqlHelper() != null)
                DBManager.sqlHelper().delete("download_file_info", "download_id = ?",
                        new String[]{id + ""});

            String filepath = null;
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(id);
            Cursor cursor = m_manager.query(query);
            try {
                if (cursor.moveToFirst()) {
                    filepath = uriStrToFilePath(cursor.getString(cursor.getColumnIndex("_data")));
                }
            } finally {
                if (cursor != null && !cursor.isClosed())
                    cursor.close();
            }

            m_manager.remove(id);

            m_mapStatus.remove(id);
            m_mapDownloading.remove(id);

            // delete
            if (filepath != null) {
                File file = new File(filepath);
                if (file.exists())
                    file.delete();
            }
        } catch (Exception e) {
		    e.printStackTrace();
        }
	}

	/**
	 * Matches file_id exactly (case-sensitive) and stops at the first matching row; when none
	 * matches, did stays -1 and -1 is what gets passed to the manager and the maps.
	 */
	private void doRemove(String fileId) {
		try {
            if (DBManager.sqlHelper() != null)
                DBManager.sqlHelper().delete("download_file_info", " file_id = ?", new String[]{fileId});

            String filepath = null;
            long did = -1;
            DownloadManager.Query query = new DownloadManager.Query();

            // cursor
            Cursor cursor = m_manager.query(query);
            try {
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    // get fileid
                    String file_id = cursor.getString(cursor.getColumnIndex("file_id"));
                    if (file_id == null || !file_id.equals(fileId))
                        continue;
                    did = cursor.getLong(cursor.getColumnIndex("_id")); // downloadid
                    filepath = uriStrToFilePath(cursor.getString(cursor.getColumnIndex("_data")));
                    break;
                }
            } finally {
                if (cursor != null && !cursor.isClosed())
                    cursor.close();
            }
            m_manager.remove(did);

            m_mapStatus.remove(did);
            m_mapDownloading.remove(did);

            // delete
            if (filepath != null) {
                File file = new File(filepath);
                if (file.exists())
                    file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	/*
    remove all
     */
	private void doRemoveAll() {
		// Deletes each row's local file and then the row, for every row the manager returns,
		// before clearing both maps and the database table.
		DownloadManager.Query query = new DownloadManager.Query();
		Cursor cursor = m_manager.query(query);

		try {
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				long id = cursor
						.getLong(cursor.getColumnIndex("_id"));
				String path = uriStrToFilePath(cursor.getString(cursor
						.getColumnIndex("_data")));

				if (path != null && path.length() > 0) {
					File file = new File(path);
					if (file.exists())
						file.delete();
				}

				m_manager.remove(id);
			}
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		m_mapStatus.clear();
		m_mapDownloading.clear();

        // clear downloading info
        if (DBManager.sqlHelper() != null)
            DBManager.sqlHelper().delete("download_file_info", "download_id != ?", new String[]{""});
    }

	/**
	 * Returns false for a negative id or a missing file (the latter also removes the download);
	 * the Status must already be cached.
	 */
	private boolean doResumeDownload(long id, _File item, Sec sec) {
		if (id < 0 || !fileExistsAndDeleteIfNotExists(id)) // not found
			return false;

		// status
		Status status = getStatus(id);
		if (status == null)
			return false;

		// add to downloading list
		DownloadingItem downitem = m_mapDownloading.get(id);
		if (downitem == null) {
			downitem = new DownloadingItem(item, sec, status);
			m_mapDownloading.put(id, downitem);
		} else {
			// Fills only the gaps in an existing entry, so an item or Sec recorded at enqueue time
			// is never replaced by the caller's.
			if (downitem.item == null)
				downitem.item = item;
			if (downitem.sec == null)
				downitem.sec = sec;
		}
		
		// check sec
		if(status.encrypted && downitem.sec == null) {
			doRemove(id);
			return false;
		}

		// resume
		m_manager.resumeDownload(id);

		// update status
		doQueryStatus(id);

		return true;
	}

	// update state fields
	private void doUpdateStatusFields(Cursor cursor, Status status) {
		// Copies the row's columns into status, derives the time estimate, keeps m_mapDownloading
		// in step, and fires listener events only for what changed. The previous status and byte
		// count are captured first because the comparison at the end needs them.
		long downloadId = cursor.getLong(cursor.getColumnIndex("_id")); // id
		int lstatus = status.status;
		long ldownafter = status.downBytes;

		// Only the file's name is kept, not its directory.
		status.filename = uriStrToFileName(cursor.getString(cursor.getColumnIndex("_data")));
		status.status = cursor.getInt(cursor.getColumnIndex("status"));
		status.reason = cursor.getInt(cursor.getColumnIndex("reason"));
		status.downBytes = cursor.getLong(cursor.getColumnIndex("bytes_so_far"));
		status.totalBytes = cursor.getLong(cursor.getColumnIndex("total_size"));
		status.contentMD5 = cursor.getString(cursor.getColumnIndex("content_md5"));
		status.md5 = cursor.getString(cursor.getColumnIndex("md5"));
		status.file_id = cursor.getString(cursor.getColumnIndex("file_id"));
		status.encrypted = cursor.getInt(cursor.getColumnIndex("encrypted")) != 0;

		// Linear estimate: remaining bytes times elapsed time, over bytes received in this
		// stretch. Example: total 1000, pausedDownBytes 0, downBytes 250 after 2000 ms gives
		// (1000-0-250)*2000/250/1000 = 6 s.
		if (status.status == 2 && status.totalBytes > 0 && status.downBytes > 0) { // running, estimate time
			if (status.startTime == 0) { // first
				status.startTime = System.currentTimeMillis();
			}
			long subbyte = status.downBytes - status.pausedDownBytes;
			double importance = (double) (status.totalBytes - status.pausedDownBytes - subbyte) * (System.currentTimeMillis() - status.startTime);
			status.estimatedTime = (int) (importance / subbyte / 1000);
		}

		// Pausing makes the bytes so far the new baseline and clears the clock; after resume with
		// baseline 400, total 1000 and 500 bytes at 1000 ms, the estimate is
		// (1000-400-100)*1000/100/1000 = 5 s.
		if (status.status == 4) { // paused
			status.pausedDownBytes = status.downBytes;
			status.startTime = 0;
			status.estimatedTime = 0;
		}

		// Pending, running and paused rows get an entry, with null item and Sec if none exists;
		// entries leave the map on completion, removal or a full clear.
		if (status.isDownloading(true)) {
			DownloadingItem downitem = m_mapDownloading.get(downloadId);
			if (downitem == null) {
				downitem = new DownloadingItem(null, null, status);
				m_mapDownloading.put(downloadId, downitem);
			}

			downitem.status = status;
		}

		if (status.status != lstatus || status.downBytes != ldownafter) {
			for (EventListener listener : m_listeners) {
				if (listener == null)
					continue;
				if (status.status != lstatus) {
					switch (status.status) {
						// Running after paused is a resume; running after any other state is a
						// start.
						case 2: //running
							if (lstatus == 4)
								listener.onResume(downloadId);
							else
								listener.onStart(downloadId);
							break;
						case 1: //pending
							break;
						case 4: // paused
							listener.onPause(downloadId);
							break;
						// Failure is not reported here; the poller and the DOWNLOAD_FAIL receiver
						// call onFail.
						case 16: // failed
							break;
						default:
							break;
					}
				}

				if (status.downBytes != ldownafter) {
					listener.onProgress(downloadId, status.downBytes, status.totalBytes, status.estimatedTime);
				}
			}
		}
	}

	// static part
	// init
	public static void init() {
		// Does nothing once an instance exists; must run before other calls, since most entry
		// points return defaults while sm_instance is null.
		if (sm_instance == null)
			sm_instance = new FileDownloader();
	}
	
	// uninitialize
	public static void uninit() {
		if (sm_instance != null) {
			sm_instance.cleanup();
			sm_instance = null;
		}
	}

	/**
	 * Never overwrites: an existing file at the target makes it return -1. Both overloads pass a
	 * null Sec.
	 */
	public static long download(String groupId, _File item, String url, String dst_dir, String fileId, String md5,
                                int download_msg_kind) {
		if (sm_instance != null) {
			return sm_instance.doDownload(groupId, item, null, url, dst_dir, fileId, md5, false, download_msg_kind);
		}

		return -1;
	}

	public static long download(String groupId, _File item, String url, String dst_dir, String fileId, String md5,
                                boolean overwrite, int download_msg_kind) {
		if (sm_instance != null) {
			return sm_instance.doDownload(groupId, item, null, url, dst_dir, fileId, md5, overwrite, download_msg_kind);
		}

		Debug.trace("sm_instance null");

		return -1;
	}

	/**
	 * Returns null, not an empty list, when nothing is cached or init() has not run; the list
	 * holds the live Status objects.
	 */
	public static List<Status> enumDownloadedStatus() {
		if (sm_instance != null) {
			if (sm_instance.m_mapStatus.size() < 1)
				return null;

			List<Status> list = new ArrayList<Status>();

			for (Map.Entry<Long, Status> entry : sm_instance.m_mapStatus.entrySet()) {
				Status status = entry.getValue();

				if (status.isSuccessful())
					list.add(status);
			}

			return list;
		}
		return null;
	}

	/**
	 * Returns null when no download is active; with include_paused false, paused entries are
	 * skipped.
	 */
	public static List<Status> enumDownloadingStatus(boolean include_paused) {
		if (sm_instance != null) {
			if (sm_instance.m_mapDownloading.size() < 1)
				return null;

			List<Status> list = new ArrayList<Status>();

			for (Map.Entry<Long, DownloadingItem> entry : sm_instance.m_mapDownloading.entrySet()) {
				Status status = entry.getValue().status;
				if (status == null)
					continue;
				if (!include_paused && status.isPaused())
					continue;

				list.add(status);
			}

			return list;
		}

		return null;
	}

	public static List<Status> enumStatus() {
		if (sm_instance != null) {
			if (sm_instance.m_mapStatus.size() < 1)
				return null;

			List<Status> list = new ArrayList<Status>();

			for (Map.Entry<Long, Status> entry : sm_instance.m_mapStatus.entrySet()) {
				Status status = entry.getValue();

				list.add(status);
			}

			return list;
		}

		return null;
	}

	/**
	 * Serves as the guard before pause and resume: a download whose local file is gone is removed
	 * from the manager, database and caches.
	 */
	private boolean fileExistsAndDeleteIfNotExists(long id) {
		String path = getLocalFilePath(id);
		boolean exists = false;
		if (path != null && path.length() > 0) {
			exists = new File(path).exists();
		}
		if (!exists) {
			// not found , we delete it from download_manager.
			doRemove(id);
		}

		return exists;
	}

	// get file id from download id.
	public static String findFileIdByDownloadId(long downId) {
		// Returns an empty string, not null, for a negative or unknown id or an entry without a
		// _File.
		if (sm_instance != null && downId >= 0) {
			DownloadingItem item = sm_instance.m_mapDownloading.get(downId);
			if (item != null && item.item != null) {
				return item.item.getId();
			}
		}
		return "";
	}

	public static long getDownBytes(String fileId) {
		// Only active downloads, paused included, are searched; a finished or unknown file reports
		// 0.
		List<Status> statusList = enumDownloadingStatus(true);
		if (statusList != null && !statusList.isEmpty()) {
			for (Status status : statusList) {
				if (status != null && !TextUtils.isEmpty(status.file_id) && status.file_id.equals(fileId)) {
					return status.downBytes;
				}
			}
		}

		return 0;
	}

	public static String getDownloadPath(String path) {
		return path;
	}

	/**
	 * Requires init() to have run, since sm_instance is read without a null check; counts
	 * successful entries still in m_mapDownloading.
	 */
	public static int getDownloadedCount() {
		int count = 0;

		for (Map.Entry<Long, DownloadingItem> entry : sm_instance.m_mapDownloading.entrySet()) {
			Status status = entry.getValue().status;
			if (status == null)
				continue;
			if (status.isSuccessful())
				count++;
		}

		return count;
	}

	/**
	 * Sums bytes received so far by active entries, not their total sizes; requires init() like
	 * the method above.
	 */
	public static long getDownloadingBytes(boolean include_paused) {
		long bytes = 0;

		for (Map.Entry<Long, DownloadingItem> entry : sm_instance.m_mapDownloading.entrySet()) {
			Status status = entry.getValue().status;
			if (status == null)
				continue;
			if (include_paused || !status.isPaused())
				bytes += status.downBytes;
		}

		return bytes;
	}

	public static int getDownloadingCount(boolean include_paused) {
		int count = 0;

		for (Map.Entry<Long, DownloadingItem> entry : sm_instance.m_mapDownloading.entrySet()) {
			Status status = entry.getValue().status;
			if (status == null)
				continue;
			if (!include_paused && status.isPaused())
				continue;

			count++;
		}

		return count;
	}

	public static long getId(String fileId) {
		if (sm_instance == null)
			return -1;

		return sm_instance.findIdByFileId(fileId);
	}

	/**
	 * Converts the row's _data URI to a plain path; null when no row exists for id or the column
	 * is empty.
	 */
	private String getLocalFilePath(long id) {
		DownloadManager.Query query = new DownloadManager.Query();

		query.setFilterById(id);

		Cursor cursor = m_manager.query(query);

		try {
			if (cursor.moveToFirst()) {
				return uriStrToFilePath(cursor.getString(cursor.getColumnIndex("_data")));
			}
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}

		return null;
	}

	//dup out file name
	private String getOutFileName(File dir, String filename) {
		// Empty names and names without a dot come back unchanged, with no check for a clash.
		// Otherwise the base is cut so base plus suffix fits 251 bytes, and (1), (2) and so on are
		// tried: with report.pdf present in dir, report(1).pdf is returned if that is free.
		if(TextUtils.isEmpty(filename)) {
			return filename;
		}

		try {
			int lastpos = filename.lastIndexOf(".");

			if(lastpos < 0) {
				return filename;
			}

			String filename_orig = filename.substring(0, lastpos);
			String filename_ext = filename.substring(lastpos + 1);
			StringBuilder sb = new StringBuilder();

			for(int nCount=0; true; nCount++) {
				if(nCount == 0) {
					sb.append(subString(filename_orig, 251 - ("." + filename_ext).getBytes().length, "utf-8"));
					sb.append(".");
				} else {
					sb.setLength(0);
					// The base is re-cut each round because a longer counter such as (10) leaves
					// fewer bytes for it.
					sb.append(subString(filename_orig, 251 - ("(" + nCount + ")." + filename_ext).getBytes().length, "utf-8"));
					sb.append("(" + nCount + ")");
					sb.append(".");
				}

				sb.append(filename_ext);

				String full_filename_out = dir + File.separator + sb.toString();

				File file = new File(full_filename_out);
				if(!file.exists()) {
					return sb.toString();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On any exception the requested name is used as is.
			return filename;
		}
	}

	public static Status getStatus(long id) {
		if (sm_instance != null) {
			return sm_instance.doGetStatus(id);
		}
		return null;
	}

	public static Status getStatus(String filepath) {
		if (sm_instance != null) {
			return sm_instance.doGetStatus(filepath);
		}

		return null;
	}

	// get status interval
	private int getStatusUpdateInterval() {
		// Zero, set by default registration and by unregistering, means the 300 ms default.
		int interval = m_statusUpdateInterval == 0 ? STATUS_UPDATE_INTERVAL : m_statusUpdateInterval;

		return interval;
	}

	/**
	 * Paused downloads count as downloading; unknown or uncached files give false.
	 */
	public static boolean isDownloading(String fileId) {
		boolean result = false;
		if (sm_instance != null) {
			Status status = sm_instance.doGetDownloadStatus(fileId);
			if (status != null) {
				result = status.isDownloading(true);
			}
		}
		return result;
	}

	// load from download manager
	private void loadItems() {
		// Rebuilds both caches from every manager row; a null cursor or an exception leaves them
		// empty or partly filled.
		m_mapStatus.clear();
		m_mapDownloading.clear();

		Cursor cursor = null;

		try {
			DownloadManager.Query query = new DownloadManager.Query();
			cursor = m_manager.query(query);
			if (cursor == null)
				return;
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				long id = cursor.getLong(cursor.getColumnIndex("_id"));
				Status status = new Status(id);
				// Fields are filled before the Status is cached; doUpdateStatusFields only needs
				// m_mapDownloading, which it fills for active rows.
				doUpdateStatusFields(cursor, status);
				m_mapStatus.put(id, status);
			}

			return;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
	}
	
	// download completed
	private void onDownloadComplete(Status status) {
		// Also handles a download with no DownloadingItem: realitem stays null, the media scan
		// falls back to the manager's path, and listeners get a null _File.
		DownloadingItem item = m_mapDownloading.get(status.id);
		_File realitem = null;

		if(item != null) {
			realitem = item.item;
		}

		long lastmodified = FileUtil.getLastModified(getLocalFilePath(status.id));

        try {
			String filename = realitem != null ? realitem.rename : null;
			// If the name on disk differs from the one requested, the _File takes the name on
			// disk.
			if(filename != null && !filename.equals(status.filename))
				realitem.rename = status.filename;

			if(!DBManager.getInstance().updateDownloadFileComplete(status.file_id, status.filename,
					status.verified(), lastmodified)) {
				Debug.error("updateDownloadFileComplete fail");
			} else {
				// The media scan only runs after the database accepted the completion.
				try {
					MediaScanner.instance(App.context()).scanning(realitem != null
							? realitem.path + "/" + realitem.rename : getLocalFilePath(status.id));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
        	e.printStackTrace();
		}

		if(realitem != null)
			realitem.local_lastmodified = lastmodified;

		// Removed before the callbacks, so listeners already see the download as no longer active.
		m_mapDownloading.remove(status.id);
		// all callbacks
		for (EventListener listener : m_listeners) {
			if (listener != null)
				listener.onComplete(status.id, status.verified(), realitem);
		}
	}

	/**
	 * Only the most recently registered non-null listener receives onFail, because the loop
	 * returns after the first call from the end. item is null when the download has no
	 * DownloadingItem.
	 */
	private void onFail(Status status, int errcode) {
		if (status == null)
			return;

		_File item = null;
		DownloadingItem ditem = m_mapDownloading.get(status.id);

		if (ditem != null)
			item = ditem.item;

		if (m_listeners == null || m_listeners.isEmpty())
			return;

		for (int nIndex = m_listeners.size() - 1; nIndex >= 0; nIndex--) {
			EventListener event = m_listeners.get(nIndex);
			if (event != null) {
				event.onFail(status.id, errcode, item);
				return;
			}
		}
	}

	public static boolean pauseDownload(long downloadId) {
		try {
			if (sm_instance != null) {
				return sm_instance.doPauseDownload(downloadId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Registering the same listener twice is ignored; a new one resets the poll interval to the
	 * 300 ms default.
	 */
	public static void registerEventListener(EventListener listener) {
		if (sm_instance != null) {
			if (sm_instance.m_listeners.indexOf(listener) == -1) {
				sm_instance.m_listeners.add(listener);
				sm_instance.setStatusUpdateInterval(0);
			}
		}
	}

	/**
	 * interval is in milliseconds, as passed to postDelayed; the last successful registration
	 * decides the rate for all listeners.
	 */
	public static void registerEventListener(EventListener listener, int interval) {
		if (sm_instance != null) {
			if (sm_instance.m_listeners.indexOf(listener) == -1) {
				sm_instance.m_listeners.add(listener);
				sm_instance.setStatusUpdateInterval(interval);
			}
		}
	}

	public static void remove(long id) {
		if (sm_instance != null)
			sm_instance.doRemove(id);
	}

	/**
	 * Matches on file_id alone, removing every download whose database index row has it; true when
	 * at least one id was found.
	 */
	public static boolean remove(String groupId, String fileId) {
		// escape quotes for the sql literal
		return removeWhere(" file_id = '" + String.valueOf(fileId).replace("'", "''") + "'") > 0;
	}

	public static void removeAll() {
		if (sm_instance != null)
			sm_instance.doRemoveAll();
	}

	/**
	 * Same as above, but selecting every download id recorded for the group.
	 */
	public static boolean removeForGroup(String groupId) {
		// escape quotes for the sql literal
		return removeWhere(" group_id = '" + String.valueOf(groupId).replace("'", "''") + "'") > 0;
	}

	public static void removeForLocalDB(String fileId) {
		removeLocalDB(fileId);
	}

	// dbase
	public static void removeLocalDB(String fileId) {
		if (sm_instance != null) {
			sm_instance.doRemove(fileId);
		}
	}

    /**
     * sql_where is appended verbatim after WHERE, so callers must pass an already-escaped
     * condition. Returns how many ids were found; each is removed through remove(long), which does
     * nothing before init().
     */
    public static int removeWhere(String sql_where) {
        int count = 0;

        if (DBManager.sqlHelper() == null)
            return count;
        List<Long> ids = new ArrayList<Long>();

        if (DBManager.sqlHelper() != null) {
            String sql = " select download_id from download_file_info_index where " + sql_where;
            Cursor cursor = DBManager.sqlHelper().select(sql, null);
            if (cursor != null) {
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    ids.add(cursor.getLong(cursor.getColumnIndex("download_id")));
                }
                cursor.close();
            }
        }
        for (Long id : ids) {
            remove(id);
        }

        return ids.size();
    }

	/**
	 * Passes a null Sec, so an encrypted download resumes only if its entry already holds one.
	 */
	public static boolean resumeDownload(long downloadId, _File item) {
		try {
			if (sm_instance != null)
				return sm_instance.doResumeDownload(downloadId, item, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	private void setStatusUpdateInterval(int interval) {
		m_statusUpdateInterval = interval;
	}

	// cut string to fit in given byte count
	private String subString(String str, int bytes, @NonNull String char_bytes_types) {
		// Cuts str so its estimated size stays within bytes, counting 1 byte per ASCII char and 3
		// (or 2 for other charsets) per other char. Example: abcd with bytes 2 yields ab, since a
		// char is taken only while the running count is below the limit.
		if(str == null || Utils.isEmpty(str)) {
			return "";
		}

		if (str.getBytes().length <= bytes) {
			return str;
		}

		int sizeOfChar = 3;
		if(!char_bytes_types.toLowerCase().equals("utf-8"))
			sizeOfChar = 2;

		int len = str.length();
		int byteCount = 0, charCount = 0;

		for (int i = 0; i < len; i++) {
			if (str.charAt(i) > 127) {
				if(bytes > byteCount + sizeOfChar) {
					byteCount += sizeOfChar;
					charCount++;
				} else
					break;
			} else if(bytes > byteCount) {
				byteCount += 1;
				charCount++;
			} else
				break;
		}
		return str.substring(0, charCount);
	}

	public static void unregisterEventListener(EventListener listener) {
		if (sm_instance != null) {
			// Resets the poll interval to the default even if other listeners registered with a
			// custom one.
			int index = sm_instance.m_listeners.indexOf(listener);
			if (index != -1) {
				sm_instance.m_listeners.remove(index);
				sm_instance.setStatusUpdateInterval(0);
			}
		}
	}

	private String uriStrToFileName(String urlstr) {
		if ((urlstr = uriStrToFilePath(urlstr)) != null)
			return new File(urlstr).getName();

		return null;
	}

	private String uriStrToFilePath(String urlstr) {
		if ((urlstr != null) && urlstr.length() > 0) {
			return Uri.parse(urlstr).getPath();
		}

		return null;
	}

	/**
	 * Decrypts into a timestamp-named temporary file beside the original and renames it over the
	 * original; the callback gets 0 only when both steps succeed, and -1 on any failure or
	 * exception. The one-element array carries the result from the worker runnable to the
	 * termination callback.
	 */
	public void decryptFile(Sec sec, String filePath, Callbacks.Callback1 callback) {
		final boolean[] result = {false};
		ThreadUtil.runOnBackgroundThread(new Runnable() {
			@Override
			public void run() {
				try {
					String tmp_path = filePath.substring(0, filePath.lastIndexOf("/")) + "/" + System.currentTimeMillis();
					byte[] aeskey = AES256.getKeyFromCryptKey(sec.iv, sec.pw, sec.cryptKey);
					byte[] iv = Base64.decode(sec.iv.getBytes(), Base64.DEFAULT);
					if(AES256.decrypt(iv, aeskey, sec.algorithm, filePath, tmp_path)) {
						result[0] = FileUtil.renameFile(tmp_path, filePath);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new ThreadUtil.ThreadCallback() {
			@Override
			public void onTerminate() {
				if(callback != null) {
					callback.onDone(result[0] ? 0 : -1);
				}
			}
		});
	}

	/**
	 * Same matching as doGetDownloadStatus, the last path segment of file_id ignoring case, but
	 * returns the row id itself, or -1, and needs no cached Status.
	 */
	public long findIdByFileId(String fileId) {
		DownloadManager.Query query = new DownloadManager.Query();
		Cursor cursor = m_manager.query(query);
		try {
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				long id = cursor.getLong(cursor.getColumnIndex("_id"));
				String file_id = uriStrToFileName(cursor.getString(cursor.getColumnIndex("file_id")));

				if (file_id != null && file_id.equalsIgnoreCase(fileId)) {
					return id;
				}
			}
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return -1;
	}
}
