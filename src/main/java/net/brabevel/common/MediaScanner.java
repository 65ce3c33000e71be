/*
 * Asks the platform media scanner to index one file path: scanning connects, the connection
 * callback scans the path, and completion disconnects. The connection and its client are created
 * once per instance and reused by later calls.
 */
package net.brabevel.common;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;

public class MediaScanner {
	
	private MediaScannerConnection connection;
	private MediaScannerConnectionClient client;
	private Context context;
	private String scanPath;
	
	public MediaScanner(Context context) {
		this.context = context;
	}
	
	/**
	 * Each call returns a new instance.
	 */
	public static MediaScanner instance(Context context) {
		return new MediaScanner(context);
	}
	
	public void scanning(final String path) {
		scanPath = path;
		if (connection == null) {
			client = new MediaScannerConnectionClient() {

				@Override
				public void onMediaScannerConnected() {
					// scanPath is read when the connection comes up, so the latest path given to
					// scanning is the one scanned.
					connection.scanFile(scanPath, null);
				}

				@Override
				public void onScanCompleted(String path, Uri uri) {
					connection.disconnect();
				}
			};
			
			connection = new MediaScannerConnection(context, client);
		}
		
		connection.connect();
	}
}
