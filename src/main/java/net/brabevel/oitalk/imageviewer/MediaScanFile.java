package net.brabevel.oitalk.imageviewer;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * One shared scanner connection. connect() leads to scanning pendingPath, and completion
 * disconnects and clears the instance so that the next call builds a new one.
 */
public class MediaScanFile extends MediaScannerConnection
{
    private static final String tag = MediaScanFile.class.getSimpleName();

    private static MediaScanFile instance = null;
    private static String pendingPath = null;

    private static MediaScannerConnectionClient scanClient = new MediaScannerConnectionClient()
    {

        @Override
        public void onMediaScannerConnected()
        {
            // Runs only after connect(). By then pendingPath holds the last path that was passed
            // in.
            instance.scanFile(pendingPath, null);
        }

        @Override
        public void onScanCompleted(String path, Uri uri)
        {
            instance.disconnect();
            // Clearing the instance makes the next getInstance create and connect a new
            // connection.
            instance = null;
        }

    };

    private MediaScanFile(Context context, MediaScannerConnectionClient scanClient)
    {
        super(context, scanClient);
    }

    public static MediaScanFile getInstance(Context context, String file)
    {
        if (instance == null)
            instance = new MediaScanFile(context, scanClient);

        // Only the latest path is kept. A second call before the connection is made replaces the
        // first path.
        pendingPath = file;
        instance.connect();

        return instance;
    }
}
