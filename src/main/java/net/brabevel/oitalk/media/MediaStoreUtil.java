/*
 * Reads and deletes entries of the Android MediaStore for images, videos, audio and downloads, and
 * reads video metadata through MediaMetadataRetriever. getBucketList folds image or video rows
 * into one Bucket per folder, asks getMediaStoreImageCount for each folder's size, and hands the
 * list and total to a callback. getBuckets and the getMediaStoreImages and getMediaStoreVideos
 * methods then list one folder's items as MediaInfo, a Bucket subclass. Thumbnail lookups map
 * image or video ids to thumbnail file paths. Calls share no mutable state; the static URI and
 * column tables are only read, indexed by the TYPE_MEDIA_* constants.
 */
package net.brabevel.oitalk.media;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.loader.content.CursorLoader;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.FileUtil;
import net.brabevel.common.util.SysUtil;
import net.brabevel.common.util.Utils;

public class MediaStoreUtil {
    /**
     * These values index contentUris, columnNames and the per-type arrays in getBucketList. The
     * thumbnail methods index two-row arrays, so they accept only IMAGE and VIDEO.
     */
    public static final int TYPE_MEDIA_IMAGE = 0;
    public static final int TYPE_MEDIA_VIDEO = 1;
    public static final int TYPE_MEDIA_AUDIO = 2;

    /**
     * The audio entry is the artists table, not the audio files table. So getBucketList with
     * TYPE_MEDIA_AUDIO yields one Bucket per artist.
     */
    private static Uri[] contentUris = new Uri[] { MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI };
    /**
     * Rows line up with the TYPE_MEDIA_* constants. getBucketList reads the image and video
     * columns by position 0 to 5 and the audio row by positions 0 and 2, so reordering a row
     * changes which value lands in which Bucket field.
     */
    private static String[][] columnNames = new String[][] {
            { "bucket_id", "bucket_display_name", "date_modified", "_data", "_id", "mime_type" },
            { "bucket_id", "bucket_display_name", "date_modified", "_data", "_id", "mime_type" },
            { "artist", "artist_key", "number_of_tracks" }
    };

    /**
     * This is a case-sensitive prefix test: "image/png" passes and "Image/png" does not. The
     * argument must not be null.
     */
    public static boolean isMimeTypeImage(@NonNull String mimeType) {
        return mimeType.startsWith("image/");
    }

    /**
     * Same case-sensitive prefix test as isMimeTypeImage, with "video/".
     */
    public static boolean isMimeTypeVideo(@NonNull String mimeType) {
        return mimeType.startsWith("video/");
    }

    /**
     * Removes the MediaStore image rows whose _data column equals filename exactly. The name is
     * bound as a selection argument, so a path stored in another form matches nothing.
     */
    public static void deleteImage(Context context, String filename) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String selection = MediaStore.Images.Media.DATA + "=?";
        contentResolver.delete(baseUri, selection, new String[] { String.valueOf(filename) });
    }

    /**
     * Video counterpart of deleteImage, matching on the video table's _data column.
     */
    public static void deleteVideo(Context context, String filename) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri baseUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String selection = MediaStore.Video.Media.DATA + "=?";
        contentResolver.delete(baseUri, selection, new String[] { String.valueOf(filename) });
    }

    /**
     * Routes each name by FileUtil's file-type tests. A GIF is kept out of deleteImage and falls
     * through to the video test, so it is removed only if FileUtil.isVideoFile accepts it. Names
     * matching neither test are left alone.
     */
    public static void deletes(Context context, String... filenames) {
        if (filenames == null) {
            return;
        }

        for (String filename : filenames) {
            if (FileUtil.isImageFile(filename) && !FileUtil.isGifFile(filename)) {
                deleteImage(context, filename);
            } else if (FileUtil.isVideoFile(filename)) {
                deleteVideo(context, filename);
            }
        }
    }

    /**
     * Builds one Bucket per folder (bucket_id) for images or videos, or one per artist for audio,
     * and reports through callback.onDone(0, list, totalItemCount). Each new folder triggers its
     * own count query, so the cost grows with the number of folders. A null context skips all
     * queries, and the callback still gets an empty list and 0. type must be 0, 1 or 2 because it
     * indexes three-entry tables.
     */
    public static void getBucketList(
            Context context, int type, String[] restrict, Callbacks.Callback3 callback) {
        List<Bucket> data = new ArrayList<>();
        int totalItemCount = 0;
        if (context != null) {
            Map<String, Long> bucketMap = new HashMap<>();
            String[] projection = columnNames[type];
            Uri baseUri = contentUris[type];
            // IS_PENDING = '0' hides items that are still being written. Images and videos use the
            // same text; audio artists, which have no such column, take none.
            String selection = new String[] { MediaStore.Images.Media.IS_PENDING + " = '0'",
                    MediaStore.Images.Media.IS_PENDING + " = '0'", null }[type];
            // On Android 10 and later, restrict narrows images inside the query itself. Example:
            // restrict {"image/jpeg","image/png"} appends and (mime_type = 'image/jpeg'  or
            // mime_type = 'image/png'  ) to the pending filter. Videos ignore restrict at this
            // step.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && type == TYPE_MEDIA_IMAGE) {
                if (restrict != null && restrict.length > 0) {
                    String mimeType = "mime_type";
                    int count = restrict.length;
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < count; i++) {
                        sb.append(mimeType).append(" = '").append(restrict[i]).append("' ");
                        if (i < count - 1) {
                            sb.append(" or ");
                        }
                    }
                    selection += " and (" + sb.toString() + " )";
                }
            }
            // Before Android 10 the selection closes the WHERE clause early to group rows per bucket
            Cursor cursor = context.getContentResolver()
                    .query(
                            baseUri,
                            projection,
                            Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                                    ? "1) GROUP BY 1,(2"
                                    : selection,
                            null,
                            type != TYPE_MEDIA_AUDIO ? MediaStore.MediaColumns.DATE_MODIFIED + " DESC" : null);
            // Before Android 10 the provider places the selection inside parentheses, so the
            // clause reads WHERE (1) GROUP BY 1,(2). That yields one row per bucket_id and
            // bucket_display_name pair, and this path also drops the is_pending and mime filters
            // from the query. Rows are sorted by date_modified, newest first, except audio, which
            // keeps the provider's order.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // Image and video rows share the six-column layout of columnNames rows 0
                        // and 1, read here by position.
                        if (type != TYPE_MEDIA_AUDIO) {
                            String bucketId =
                                    cursor.getString(cursor.getColumnIndex(projection[0]));
                            String bucketName =
                                    cursor.getString(cursor.getColumnIndex(projection[1]));
                            long bucketDate =
                                    cursor.getLong(cursor.getColumnIndex(projection[2]));
                            String path =
                                    cursor.getString(cursor.getColumnIndex(projection[3]));
                            long origId =
                                    cursor.getLong(cursor.getColumnIndex(projection[4]));
                            String mimeType = cursor.getString(cursor.getColumnIndex(projection[5]));
                            // Starts as true, so rows from Android 10 and later, videos, and calls
                            // without restrict all pass. Only pre-10 image rows are checked
                            // against restrict here, because on those versions the query carried
                            // no mime filter.
                            boolean filtered = true;
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && type == TYPE_MEDIA_IMAGE) {
                                if (restrict != null && restrict.length > 0) {
                                    filtered = false;
                                    for (String m : restrict) {
                                        if (m.equals(mimeType)) {
                                            filtered = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            // bucketMap keeps only the first row seen per bucket. On Android 10
                            // and later every item row arrives newest first, so that row's path,
                            // id and date become the bucket's cover. A bucket whose count comes
                            // back 0 is still recorded, so it is neither counted again nor listed.
                            if (filtered && !bucketMap.containsKey(bucketId)) {
                                bucketMap.put(bucketId, origId);
                                // The count query applies restrict to videos as well, even though
                                // the listing query does not.
                                int count = getMediaStoreImageCount(context, bucketId, type, restrict);
                                if (count > 0) {
                                    data.add(new Bucket(bucketId, bucketName, bucketDate, path, origId, count));
                                }
                                // Zero-count buckets add nothing, so the total equals the sum of
                                // the listed buckets' counts.
                                totalItemCount += count;
                            }
                        } else {
                            // projection[0] is the artist column. It serves as both the id and the
                            // name, date and origId are -1, and artists are not deduplicated. The
                            // count is the artist's number of tracks.
                            String artist_key = cursor.getString(cursor.getColumnIndex(projection[0]));
                            data.add(new Bucket(artist_key, artist_key, -1, "", -1,
                                    cursor.getInt(cursor.getColumnIndex(projection[2]))));
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
        if (callback != null) {
            callback.onDone(0, data, totalItemCount);
        }
    }

    /**
     * Image folders honour restrict. Any other type, audio included, lists videos and ignores
     * restrict.
     */
    public static List<Bucket> getBuckets(Context context, String bucketId, int type, String[] restrict) {
        if (type == TYPE_MEDIA_IMAGE) {
            return getMediaStoreImages(context, bucketId, restrict);
        } else {
            return getMediaStoreVideos(context, bucketId);
        }
    }

    /**
     * Formats epoch milliseconds as yyyy/MM/dd in the device time zone, using the locale from
     * SysUtil. MediaInfo passes DATE_TAKEN here, which MediaStore stores in milliseconds.
     */
    public static String getDate(long milliSeconds) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(milliSeconds);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd", SysUtil.getLocale());
        return simpleDateFormat.format(calendar.getTime());
    }

    /**
     * Takes seconds, the unit MediaStore uses for date_modified, and multiplies by 1000. It
     * formats in UTC, so the day shown does not move with the device time zone.
     */
    public static String getDateUTC(long seconds) {
        Date data = new Date(seconds * 1000L);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd", SysUtil.getLocale());
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return simpleDateFormat.format(data);
    }

    public static List<Bucket> getMediaStoreAudio(Context context, String artists_album, String artist_key) {
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] projections = {
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATE_MODIFIED,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.DATA
        };
        String selection = MediaStore.Audio.Media.ARTIST + " = ? and "
                + MediaStore.Audio.Media.ALBUM + " = ?";
        String[] selectionArgs = { String.valueOf(artists_album), String.valueOf(artist_key) };
        ArrayList<Bucket> data = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(uri, projections, selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    cursor.getString(cursor.getColumnIndex(projections[0]));
                    cursor.getString(cursor.getColumnIndex(projections[1]));
                    cursor.getLong(cursor.getColumnIndex(projections[2]));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return data;
    }

    /**
     * Lists an artist's albums as MediaInfo entries packed into generic fields. The id is -1, the
     * album name goes in display_name, the album artist in title and the album art path in path.
     * Size and both timestamps are 0, so the date string is formatted from 0.
     */
    public static List<Bucket> getMediaStoreAudioAlbums(Context context, String artist) {
        Uri uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
        String[] projections = {MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.AlbumColumns.ALBUM_ART,
                MediaStore.Audio.Albums.ARTIST };
        List<Bucket> data = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(uri, projections,
                MediaStore.Audio.Albums.ARTIST + " = ?", new String[] { artist }, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String album = cursor.getString(cursor.getColumnIndex(projections[0]));
                    String album_art = cursor.getString(cursor.getColumnIndex(projections[1]));
                    String artists_album = cursor.getString(cursor.getColumnIndex(projections[2]));
                    data.add(new MediaInfo(-1, album, 0, "", artists_album, album_art, 0, 0));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return data;
    }

    /**
     * Lists every Downloads entry with no filter and no sort order, so rows follow the provider's
     * default order. The bucketId and projections arguments are not read. Values are traced into
     * MediaInfo in the same order as the image lists.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static List<Bucket> getMediaStoreDownloadFiles(Context context, String bucketId, String[] projections) {
        List<Bucket> data = new ArrayList<>();
        Uri uri = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
        String[] audioFilePath = {
                MediaStore.Downloads._ID,
                MediaStore.Downloads.DISPLAY_NAME,
                MediaStore.Downloads.SIZE,
                MediaStore.Downloads.MIME_TYPE,
                MediaStore.Downloads.TITLE,
                MediaStore.Downloads.DATA,
                MediaStore.Downloads.DATE_TAKEN,
                MediaStore.Downloads.DATE_MODIFIED
        };
        if (context != null) {
            Cursor cursor = context.getContentResolver().query(uri, audioFilePath, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        long id = cursor.getLong(cursor.getColumnIndex(audioFilePath[0]));
                        String name = cursor.getString(cursor.getColumnIndex(audioFilePath[1]));
                        long size = cursor.getLong(cursor.getColumnIndex(audioFilePath[2]));
                        String type = cursor.getString(cursor.getColumnIndex(audioFilePath[3]));
                        String title = cursor.getString(cursor.getColumnIndex(audioFilePath[4]));
                        String path = cursor.getString(cursor.getColumnIndex(audioFilePath[5]));
                        long date = cursor.getLong(cursor.getColumnIndex(audioFilePath[6]));
                        long modified_date = cursor.getLong(cursor.getColumnIndex(audioFilePath[7]));
                        data.add(new MediaInfo(id, name, size, type, title, path, date, modified_date));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
        for (Bucket b : data) {
            Debug.trace("**** name = " + b.bucket_name);
        }
        return data;
    }

    /**
     * Counts matching rows in the image table for TYPE_MEDIA_IMAGE and in the video table for any
     * other type. It runs a CursorLoader synchronously on the calling thread with a null
     * projection. It returns 0 for a null context or a null cursor.
     */
    public static int getMediaStoreImageCount(Context context, String bucketId, int type, String[] mimuType) {
        Uri uri = type == TYPE_MEDIA_IMAGE ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String selection = MediaStore.Audio.Media.BUCKET_ID + " =  '" + bucketId + "'";
        int count = mimuType != null ? mimuType.length : 0;
        // Example: bucketId "123" with mimuType {"image/gif"} gives bucket_id =  '123' and
        // (mime_type = 'image/gif' ). With an empty bucketId, the bucket clause is replaced by the
        // mime group alone, so the count spans every folder.
        if (count > 0) {
            String firstField = "mime_type";
            if (Utils.isEmpty(bucketId)) {
                selection = " (";
            } else {
                selection += " and (";
            }
            for (int i = 0; i < count; i++) {
                selection += firstField + " = '" + mimuType[i] + "' ";
                if (i < count - 1) {
                    selection += " or ";
                }
            }
            selection += ") ";
        }
        int result = 0;
        if (context != null) {
            // loadInBackground is called directly, so this blocks until the query ends.
            // getBucketList calls it once per folder.
            CursorLoader loader = new CursorLoader(context, uri, null, selection, null, null);
            Cursor cursor = loader.loadInBackground();
            if (cursor != null) {
                result = cursor.getCount();
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns a folder's images as MediaInfo, newest first by date_taken. The selection is built
     * the same way as in getMediaStoreImageCount.
     */
    static public List<Bucket> getMediaStoreImages(Context context, String bucketId, String[] mimuType) {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] audioFilePath = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.MIME_TYPE,
                MediaStore.Images.Media.TITLE,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.MediaColumns.DATE_MODIFIED
        };
        String selection = MediaStore.Images.Media.BUCKET_ID + " =  '" + bucketId + "'";
        int count = mimuType != null ? mimuType.length : 0;
        if (count > 0) {
            String firstField = "mime_type";
            if (Utils.isEmpty(bucketId)) {
                selection = " (";
            } else {
                selection += " and (";
            }
            for (int i = 0; i < count; i++) {
                selection += firstField + " = '" + mimuType[i] + "' ";
                if (i < count - 1) {
                    selection += " or ";
                }
            }
            selection += ") ";
        }
        List<Bucket> data = new ArrayList<>();
        if (context != null) {
            // The selection is dropped only when bucketId is empty and no mime types are given,
            // which lists every image.
            Cursor cursor = context.getContentResolver().query(uri, audioFilePath, Utils.isEmpty(bucketId) && count <= 0 ? null : selection, null, MediaStore.Images.Media.DATE_TAKEN + " desc");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // Each index into audioFilePath picks the column fed to the matching
                        // MediaInfo argument. Reordering the array without changing these reads
                        // would swap fields.
                        long id = cursor.getLong(cursor.getColumnIndex(audioFilePath[0]));
                        String name = cursor.getString(cursor.getColumnIndex(audioFilePath[1]));
                        long size = cursor.getLong(cursor.getColumnIndex(audioFilePath[2]));
                        String type = cursor.getString(cursor.getColumnIndex(audioFilePath[3]));
                        String title = cursor.getString(cursor.getColumnIndex(audioFilePath[4]));
                        String path = cursor.getString(cursor.getColumnIndex(audioFilePath[5]));
                        long date = cursor.getLong(cursor.getColumnIndex(audioFilePath[6]));
                        long modified_date = cursor.getLong(cursor.getColumnIndex(audioFilePath[7]));
                        data.add(new MediaInfo(id, name, size, type, title, path, date, modified_date));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
        return data;
    }

    /**
     * Callback variant with no mime filter. An empty bucketId lists every image, newest date_taken
     * first. callback.onDone(0, list) runs even when context is null, with an empty list.
     */
    static public void getMediaStoreImages(Context context, String bucketId, Callbacks.Callback2 callback) {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] audioFilePath = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.MIME_TYPE,
                MediaStore.Images.Media.TITLE,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.MediaColumns.DATE_MODIFIED
        };
        String selection = MediaStore.Images.Media.BUCKET_ID + " =  '" + bucketId + "'";
        List<MediaInfo> data = new ArrayList<>();
        if (context != null) {
            Cursor cursor = context.getContentResolver().query(uri, audioFilePath, Utils.isEmpty(bucketId) ? null : selection, null, MediaStore.Images.Media.DATE_TAKEN + " desc");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        long id = cursor.getLong(cursor.getColumnIndex(audioFilePath[0]));
                        String name = cursor.getString(cursor.getColumnIndex(audioFilePath[1]));
                        long size = cursor.getLong(cursor.getColumnIndex(audioFilePath[2]));
                        String type = cursor.getString(cursor.getColumnIndex(audioFilePath[3]));
                        String title = cursor.getString(cursor.getColumnIndex(audioFilePath[4]));
                        String path = cursor.getString(cursor.getColumnIndex(audioFilePath[5]));
                        long date = cursor.getLong(cursor.getColumnIndex(audioFilePath[6]));
                        long modified_date = cursor.getLong(cursor.getColumnIndex(audioFilePath[7]));
                        data.add(new MediaInfo(id, name, size, type, title, path, date, modified_date));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
        if (callback != null) {
            callback.onDone(0, data);
        }
    }

    /**
     * Looks up one video's file path by _id, adding the bucket clause only when bucketId is not
     * empty. _id is unique, so the loop sees at most one row. The result stays "" when nothing
     * matches or context is null.
     */
    static public String getMediaStoreVideoPath(Context context, String bucketId, long id) {
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] audioFilePath = {
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
        };
        String idSelection = MediaStore.Video.Media._ID + " = '" + id + "' ";
        String selection = MediaStore.Video.Media.BUCKET_ID + " =  '" + bucketId + "' and "
                + idSelection;
        String result = "";
        if (context != null) {
            Cursor cursor = context.getContentResolver().query(uri, audioFilePath, Utils.isEmpty(bucketId) ? idSelection : selection, null, MediaStore.MediaColumns.DATE_MODIFIED + " desc");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        cursor.getLong(cursor.getColumnIndex(audioFilePath[0]));
                        result = cursor.getString(cursor.getColumnIndex(audioFilePath[1]));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Lists a folder's videos, newest first by date_modified; an empty bucketId lists every video.
     * DATE_TAKEN becomes the MediaInfo date string, as in the image lists.
     */
    static public List<Bucket> getMediaStoreVideos(Context context, String bucketId) {
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] audioFilePath = {
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.MIME_TYPE,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DATE_TAKEN,
                MediaStore.Video.Media.DATE_MODIFIED
        };
        String selection = MediaStore.Video.Media.BUCKET_ID + " =  '" + bucketId + "'";
        List<Bucket> data = new ArrayList<>();
        if (context != null) {
            Cursor cursor = context.getContentResolver().query(uri, audioFilePath, Utils.isEmpty(bucketId) ? null : selection, null, MediaStore.MediaColumns.DATE_MODIFIED + " desc");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        long id = cursor.getLong(cursor.getColumnIndex(audioFilePath[0]));
                        String name = cursor.getString(cursor.getColumnIndex(audioFilePath[1]));
                        long size = cursor.getLong(cursor.getColumnIndex(audioFilePath[2]));
                        String type = cursor.getString(cursor.getColumnIndex(audioFilePath[3]));
                        String title = cursor.getString(cursor.getColumnIndex(audioFilePath[4]));
                        String path = cursor.getString(cursor.getColumnIndex(audioFilePath[5]));
                        long date = cursor.getLong(cursor.getColumnIndex(audioFilePath[6]));
                        long modified_date = cursor.getLong(cursor.getColumnIndex(audioFilePath[7]));
                        data.add(new MediaInfo(id, name, size, type, title, path, date, modified_date));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
        return data;
    }

    /**
     * Callback variant of getMediaStoreVideos that loads through a CursorLoader on the calling
     * thread and then calls callback.onDone(0, list). A null context still reaches the callback
     * with an empty list.
     */
    static public void getMediaStoreVideos(Context context, String bucketId, Callbacks.Callback2 callback) {
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] audioFilePath = {
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.MIME_TYPE,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DATE_TAKEN,
                MediaStore.Video.Media.DATE_MODIFIED
        };
        String selection = MediaStore.Video.Media.BUCKET_ID + " =  '" + bucketId + "'";
        List<MediaInfo> data = new ArrayList<>();
        if (context != null) {
            CursorLoader loader  = new CursorLoader(context, uri, audioFilePath, Utils.isEmpty(bucketId) ? null : selection, null, MediaStore.MediaColumns.DATE_MODIFIED + " desc");
            Cursor cursor = loader.loadInBackground();
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        long id = cursor.getLong(cursor.getColumnIndex(audioFilePath[0]));
                        String name = cursor.getString(cursor.getColumnIndex(audioFilePath[1]));
                        long size = cursor.getLong(cursor.getColumnIndex(audioFilePath[2]));
                        String type = cursor.getString(cursor.getColumnIndex(audioFilePath[3]));
                        String title = cursor.getString(cursor.getColumnIndex(audioFilePath[4]));
                        String path = cursor.getString(cursor.getColumnIndex(audioFilePath[5]));
                        long date = cursor.getLong(cursor.getColumnIndex(audioFilePath[6]));
                        long modified_date = cursor.getLong(cursor.getColumnIndex(audioFilePath[7]));
                        data.add(new MediaInfo(id, name, size, type, title, path, date, modified_date));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
        if (callback != null) {
            callback.onDone(0, data);
        }

    }

    /**
     * Asks MediaStore for the mini thumbnail of image id and returns its file path, or "" when
     * none exists. The finally block closes the cursor even if reading the column throws.
     */
    public static String getThumbImagePath(Context context, long id) {
        String path = "";
        String[] selectedField = {MediaStore.Images.Thumbnails.DATA};
        Cursor cursor = MediaStore.Images.Thumbnails.
                queryMiniThumbnail(context.getContentResolver(), id, MediaStore.Images.Thumbnails.MINI_KIND, selectedField);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(selectedField[0]));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }

    /**
     * Maps each id in videoIds to a thumbnail path with a single IN query. type must be
     * TYPE_MEDIA_IMAGE or TYPE_MEDIA_VIDEO, because the lookup tables have two rows and 2 would
     * index past them. Images are limited to mini thumbnails, while video rows of every kind are
     * read.
     */
    public static Map<Long, String> getThumbPaths(Context context, List<String> videoIds, int type) {
        String[][] projection = {
                { MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA },
                { MediaStore.Video.Thumbnails.VIDEO_ID, MediaStore.Video.Thumbnails.DATA } };

        Uri[] baseUris = new Uri[] { MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI };
        // toArrayRep quotes each id, so the ids "5" and "9" give image_id in ('5','9') for images
        // and video_id in ('5','9') for videos.
        String[] selection = new String[] {
                MediaStore.Images.Thumbnails.KIND + " = '" + MediaStore.Images.Thumbnails.MINI_KIND + "' AND " +
                        MediaStore.Images.Thumbnails.IMAGE_ID + " in (" + toArrayRep(videoIds.toArray(new String[ videoIds.size()])) + ")",
                MediaStore.Video.Thumbnails.VIDEO_ID + " in (" + toArrayRep(videoIds.toArray(new String[ videoIds.size()])) + ")",
        };
        Cursor cursor = context.getContentResolver().query(baseUris[type], projection[type], selection[type],
                null, null);
        Map<Long, String> paths = new HashMap<>();

        // The timing covers reading the rows, not the query, which has already run.
        Debug.beginTimeTracking("... getThumbImagePath");

        try {
            if (cursor != null && cursor.moveToFirst()) {

                do {
                    long videoId = cursor.getLong(cursor.getColumnIndex(projection[type][0]));
                    String path = cursor.getString(cursor.getColumnIndex(projection[type][1]));
                    // An id with several thumbnail rows keeps the last path read, because put
                    // overwrites.
                    paths.put(videoId, path);
                } while (cursor.moveToNext());
            }
         } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Debug.endTimeTracking("... getThumbImagePath");

        return paths;
    }

    /**
     * Returns the first thumbnail path stored for the video id, of any kind, or "" when there is
     * none. The id is passed as a bound argument.
     */
    public static String getThumbVideoPath(Context context, long id) {
        String path = "";
        Uri baseUri = MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI;
        String[] projection = {
                MediaStore.Video.Thumbnails.DATA,
        };
        String selection = MediaStore.Video.Thumbnails.VIDEO_ID + " =? ";
        Cursor cursor = context.getContentResolver().query(baseUri, projection, selection, new String[]{Long.toString(id)}, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(projection[0]));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }

    /**
     * Any type other than TYPE_MEDIA_IMAGE is treated as video.
     */
    public static String getThumbnailPath(Context context, long id, int type) {
        if (type == TYPE_MEDIA_IMAGE) {
            return getThumbImagePath(context, id);
        } else {
            return getThumbVideoPath(context, id);
        }
    }

    /**
     * Maps every image or video id in the thumbnail table to a path. bucketId only switches the
     * kind filter: when empty, every thumbnail kind is read; otherwise only mini thumbnails are.
     * In neither case are rows limited to the bucket. type must be 0 or 1.
     */
    @SuppressLint("UseSparseArrays")
    public static Map<Long, String> getThumbnailPathAll(Context context, String bucketId, int type) {
        String[][] projection = {
                { MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA },
                { MediaStore.Video.Thumbnails.VIDEO_ID, MediaStore.Video.Thumbnails.DATA } };

        Uri[] baseUris = new Uri[] { MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI };
        String[] selection = new String[] {
                MediaStore.Images.Thumbnails.KIND + " = '" + MediaStore.Images.Thumbnails.MINI_KIND + "'",
                MediaStore.Video.Thumbnails.KIND + " = '" + MediaStore.Video.Thumbnails.MINI_KIND + "'",
        };

        Map<Long, String> pathMap = new HashMap<>();
        Cursor cursor = context.getContentResolver().query(baseUris[type], projection[type],
                Utils.isEmpty(bucketId) ? null : selection[type], null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    long id = cursor.getLong(cursor.getColumnIndex(projection[type][0]));
                    String path = cursor.getString(cursor.getColumnIndex(projection[type][1]));
                    // Keeps the first path seen per id, whereas getThumbPaths keeps the last.
                    if (!pathMap.containsKey(id)) {
                        pathMap.put(id, path);
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return pathMap;
    }

    /**
     * Reads the bitrate tag in bits per second. It returns 0 when the tag is missing or when
     * opening the source or parsing the number fails. The retriever is released in finally; the
     * throws clause comes from release(), which declares IOException from API 29 on.
     */
    public static int getVideoBitrate(String path) throws IOException {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        int duration = 0;
        try {
            mediaMetadataRetriever.setDataSource(path);
            String value = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            duration = Utils.isEmpty(value)  ? 0 : Integer.valueOf(value);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        } finally {
            mediaMetadataRetriever.release();
        }
        return duration;
    }

    /**
     * Works on a retriever owned by the caller and does not release it, so the caller may read
     * more tags from the same source and must release it. The result is in milliseconds, or 0 on
     * any failure.
     */
    public static int getVideoDuration(MediaMetadataRetriever media, String path) {
        int duration = 0;
        try {
            media.setDataSource(path);
            String value = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            duration = Utils.isEmpty(value)  ? 0 : Integer.valueOf(value);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return duration;
    }

    /**
     * Creates and releases its own retriever. If setDataSource or parsing throws, the closing
     * timing call is skipped.
     */
    public static int getVideoDuration(String path) {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        int duration = 0;
        try {
            Debug.beginTimeTracking("***** duration time");
            media.setDataSource(path);
            String value = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            duration = Utils.isEmpty(value)  ? 0 : Integer.valueOf(value);
            Debug.endTimeTracking("***** duration time");

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        } finally {
            try { media.release(); } catch (IOException ignored) { } // release() throws IOException from API 29 on
        }
        return duration;
    }

    /**
     * Example: 3725000 ms gives 1 hour with 125000 left, then 2 minutes with 5000 left, then 5
     * seconds, so "01:02:05". 65000 ms has no hours and gives "01:05". Leftover milliseconds are
     * dropped, and zero or negative input gives "".
     */
    public static String getVideoDurationStr(int duration) {
        if (duration <= 0) {
            return "";
        }
        int hours = duration / (60 * 60 * 1000);
        int remain = duration % (60 * 60 * 1000);
        int mins = remain / (60 * 1000);
        remain = remain % (60 * 1000);
        int secs = remain / (1000);

       String text = hours > 0 ?
                String.format("%02d:%02d:%02d", hours, mins, secs) : String.format("%02d:%02d", mins, secs);

        return text;
    }

    /**
     * Returns {width, height} as displayed: with rotation 90 or 270, a stored 1920x1080 becomes
     * {1080, 1920}. A failure leaves {0, 0}, or whatever was read before the throw. The caller
     * keeps ownership of the retriever, which is not released here.
     */
    public static int [] getVideoFrameSize(MediaMetadataRetriever media, String path) {
        int [] size = { 0, 0 };
        try {
            media.setDataSource(path);
            String widthStr = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String heightStr = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            size[0] = Utils.isEmpty(widthStr) ? 0 : Integer.valueOf(widthStr);
            size[1] = Utils.isEmpty(heightStr) ? 0 : Integer.valueOf(heightStr);
            String rotationStr = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            int rotation = Utils.isEmpty(rotationStr)  ? 0 : Integer.valueOf(rotationStr);
            if (rotation == 90 || rotation == 270) {
                int tmp = size[0];
                size[0] = size[1];
                size[1] = tmp;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    public static int [] getVideoFrameSize(String path) {
        int [] size = { 0, 0 };
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(path);
            String widthStr = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String heightStr = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            // Stops early with {0, 0} when either dimension is missing; the finally block still
            // releases the retriever.
            if (widthStr == null || heightStr == null) {
                return size;
            }
            size[0] = Utils.isEmpty(widthStr) ? 0 : Integer.valueOf(widthStr);
            size[1] = Utils.isEmpty(heightStr) ? 0 : Integer.valueOf(heightStr);
            String rotationStr = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            int rotation = Utils.isEmpty(rotationStr)  ? 0 : Integer.valueOf(rotationStr);
            if (rotation == 90 || rotation == 270) {
                int tmp = size[0];
                size[0] = size[1];
                size[1] = tmp;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        } finally {
            try { media.release(); } catch (IOException ignored) { } // release() throws IOException from API 29 on
        }
        return size;
    }

    /**
     * Returns the rotation tag in degrees, or 0 when it is absent or unreadable, without releasing
     * the caller's retriever.
     */
    public static int getVideoRotation(MediaMetadataRetriever media, String path) {
        int duration = 0;
        try {
            media.setDataSource(path);
            String value = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            duration = Utils.isEmpty(value)  ? 0 : Integer.valueOf(value);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return duration;
    }

    /**
     * Same as the two-argument form, but with its own retriever released in finally. IOException
     * in the throws clause comes from release().
     */
    public static int getVideoRotation(String path) throws IOException {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        int duration = 0;
        try {
            mediaMetadataRetriever.setDataSource(path);
            String value = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            duration = Utils.isEmpty(value)  ? 0 : Integer.valueOf(value);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        } finally {
            mediaMetadataRetriever.release();
        }
        return duration;
    }

    /**
     * Reports true when setDataSource throws for path and false when it opens. On success the
     * caller's retriever keeps the source set, so later metadata reads can reuse it.
     */
    public static boolean isInValidVideo(MediaMetadataRetriever media, String path) {
        try {
            media.setDataSource(path);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        return false;
    }

    /**
     * Opens path only to test it, then releases the retriever in finally before the result is
     * returned.
     */
    public static boolean isInValidVideo(String path) {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(path);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
            return true;
        } finally {
            try { media.release(); } catch (IOException ignored) { } // release() throws IOException from API 29 on
        }
        return false;
    }

    public static void loadDownloadList() {
        File downloadFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (downloadFolder != null) {
            downloadFolder.listFiles(new FilenameFilter() {
                private String[] extensions = { "txt", "pdf", "zip"};
                @Override
                public boolean accept(File dir, String filename) {
                    for (String extension :  extensions) {
                        if (filename.endsWith(extension)) {
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
    }

    public static void resultData(Context context, Map<String, List<MediaInfo>> dataDict) {
        for (String key: dataDict.keySet()) {
            if (dataDict.containsKey(key)) {
                List<MediaInfo> dataArray = dataDict.get(key);
                if (dataArray != null) {
                    for (int i = 0;i < dataArray.size(); i++) {
                        MediaInfo info = dataArray.get(i);
                        if (info != null && i == 0) {
                            getThumbImagePath(context, info._id);
                        }
                    }
                }
            }
        }
    }

    /**
     * Joins items as quoted, comma-separated SQL literals: {"5","9"} gives '5','9'. An empty array
     * gives an empty string.
     */
    public static String toArrayRep(String[] originalArray) {
        String text = "";

        for (int i = 0; i < originalArray.length; i++) {
            if (i != 0) {
                text += ",";
            }
            text += "'" + originalArray[i] + "'";
        }
        return text;
    }

    /**
     * A single media item. Its constructor copies _id into origId and keeps the raw timestamp in
     * dateTime next to the formatted date string. bucket_id, bucket_name, data, count, duration
     * and thumbPath keep their defaults.
     */
    public static class MediaInfo extends Bucket {
        public long _id;
        public long size;
        public String display_name;
        public String mime_type;
        public String title;
        public String path;
        /**
         * yyyy/MM/dd text from getDate, derived from the millisecond value that dateTime also
         * holds.
         */
        public String date;
        public long duration;

        public MediaInfo(long _id, String display_name, long size, String mime_type, String title, String path, long date,
                long dateModified) {
            super();
            this._id = _id;
            this.origId = _id;
            this.size = size;
            this.display_name = display_name;
            this.mime_type = mime_type;
            this.title = title;
            this.path = path;
            this.date = getDate(date);
            this.dateTime = date;
            this.dateModified = dateModified;
        }

        /**
         * A prefix test, so "image/gif" followed by parameters still matches. A null mime_type
         * gives false.
         */
        public boolean isGif() {
            return mime_type != null && mime_type.startsWith("image/gif");
        }
    }

    /**
     * Entry for a folder or an artist, shared by the listing methods and the base class of
     * MediaInfo. count holds a folder's item count or an artist's track count.
     */
    public static class Bucket implements Comparable<Bucket> {
        public String bucket_id;
        public String bucket_name;
        public long dateTime;
        public String data;
        public long origId;
        public int count;
        public long dateModified;
        public String thumbPath;

        public Bucket() {

        }

        public Bucket(String bucket_id, String bucket_name, long dateTime, String data, long origId, int count) {
            this.bucket_id = bucket_id;
            this.bucket_name = bucket_name;
            this.dateTime = dateTime;
            this.data = data;
            this.origId = origId;
            this.count = count;
        }

        /**
         * Orders by bucket_name, lower-cased with the locale from SysUtil. When either name is
         * null, the two compare as equal.
         */
        @Override
        public int compareTo( Bucket o) {
            if (bucket_name != null && o.bucket_name != null) {
                return bucket_name.toLowerCase(SysUtil.getLocale()).compareTo(o.bucket_name.toLowerCase(SysUtil.getLocale()));
            }
            return 0;
        }
    }
}
