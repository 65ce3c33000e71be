package net.brabevel.oitalk.imageviewer;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * One shared scanner connection. connect() leads to scanning the pending paths, and the last
 * completion disconnects and clears the instance so that the next call builds a new one.
 */
public class MediaScanFile extends MediaScannerConnection
{
    private static final String tag = MediaScanFile.class.getSimpleName();

    private static MediaScanFile instance = null;
    private static final List<String> pendingPaths = new ArrayList<String>();
    private static int scansInProgress = 0;

    private static MediaScannerConnectionClient scanClient = new MediaScannerConnectionClient()
    {

        @Override
        public void onMediaScannerConnected()
        {
            // Runs only after connect(). By then pendingPaths holds every path passed in while
            // connecting.
            synchronized (MediaScanFile.class)
            {
                if (instance == null)
                    return;
                for (String p : pendingPaths)
                {
                    scansInProgress++;
                    instance.scanFile(p, null);
                }
                pendingPaths.clear();
            }
        }

        @Override
        public void onScanCompleted(String path, Uri uri)
        {
            synchronized (MediaScanFile.class)
            {
                if (scansInProgress > 0)
                    scansInProgress--;
                if (instance == null || scansInProgress > 0 || !pendingPaths.isEmpty())
                    return;
                instance.disconnect();
                // Clearing the instance makes the next getInstance create and connect a new
                // connection.
                instance = null;
            }
        }

    };

    private MediaScanFile(Context context, MediaScannerConnectionClient scanClient)
    {
        super(context, scanClient);
    }

    public static MediaScanFile getInstance(Context context, String file)
    {
        synchronized (MediaScanFile.class)
        {
            if (instance == null)
                instance = new MediaScanFile(context, scanClient);

            // Every path is kept. A call before the connection is made queues its path, and a call
            // on an open connection scans at once.
            if (instance.isConnected())
            {
                scansInProgress++;
                instance.scanFile(file, null);
            }
            else
            {
                pendingPaths.add(file);
                instance.connect();
            }

            return instance;
        }
    }
}
