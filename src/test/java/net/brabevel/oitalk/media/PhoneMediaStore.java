package net.brabevel.oitalk.media;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test host stand-in: the phone's media store (authority "media"), one SQLite table per kind as the
 * platform keeps it, answering the app's queries (its selections and sort orders are SQL) over the
 * files a camera or a download put on the phone.
 */
public class PhoneMediaStore extends ContentProvider {
    private static final String COLUMNS = "(_id INTEGER PRIMARY KEY AUTOINCREMENT, bucket_id TEXT,"
            + " bucket_display_name TEXT, date_modified INTEGER, datetaken INTEGER, _data TEXT, mime_type TEXT,"
            + " _display_name TEXT, title TEXT, _size INTEGER, is_pending INTEGER DEFAULT 0, duration INTEGER,"
            + " width INTEGER, height INTEGER, orientation INTEGER DEFAULT 0, relative_path TEXT)";
    private static SQLiteDatabase db;

    /** Puts an empty media store in place for this test. */
    public static void install() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images" + COLUMNS);
        db.execSQL("CREATE TABLE video" + COLUMNS);
        db.execSQL("CREATE TABLE thumbs (_id INTEGER PRIMARY KEY, image_id INTEGER, video_id INTEGER, kind INTEGER,"
                + " _data TEXT, width INTEGER, height INTEGER)");
        Robolectric.setupContentProvider(PhoneMediaStore.class, MediaStore.AUTHORITY);
    }

    /** A JPEG the camera saved in DCIM/Camera: the file on the phone and its media-store row (its URI). */
    public static Uri cameraPhoto(String name, byte[] jpeg) throws IOException {
        File f = cameraFile(name, jpeg);
        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                db.insert("images", null, cameraRow(f, "image/jpeg", f.lastModified())));
        // The file's bytes as the provider streams them to whoever opens the URI.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(f);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
        return uri;
    }

    /**
     * A video the camera saved in DCIM/Camera at the given time: the file on the phone and its
     * media-store row (its URI).
     */
    public static Uri cameraVideo(String name, byte[] bytes, long takenMillis) throws IOException {
        File f = cameraFile(name, bytes);
        f.setLastModified(takenMillis);
        return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                db.insert("video", null, cameraRow(f, "video/mp4", takenMillis)));
    }

    private static File cameraFile(String name, byte[] bytes) throws IOException {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(bytes);
        }
        return f;
    }

    private static ContentValues cameraRow(File f, String mimeType, long takenMillis) {
        ContentValues v = new ContentValues();
        v.put("bucket_id", String.valueOf(f.getParentFile().getAbsolutePath().toLowerCase().hashCode()));
        v.put("bucket_display_name", "Camera");
        v.put("date_modified", takenMillis / 1000);
        v.put("datetaken", takenMillis);
        v.put("_data", f.getAbsolutePath());
        v.put("mime_type", mimeType);
        v.put("_display_name", f.getName());
        v.put("title", f.getName());
        v.put("_size", f.length());
        return v;
    }

    /** The media store's thumbnail row for the video, naming its file in the thumbnail cache. */
    public static void videoThumbnail(Uri video, File thumb) {
        ContentValues v = new ContentValues();
        v.put("video_id", ContentUris.parseId(video));
        v.put("kind", MediaStore.Video.Thumbnails.MINI_KIND);
        v.put("_data", thumb.getAbsolutePath());
        db.insert("thumbs", null, v);
    }

    private static String table(Uri uri) {
        String p = uri.getPath();
        return p.contains("/thumbnails") ? "thumbs" : p.contains("/video/") ? "video" : "images";
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String id = uri.getLastPathSegment();
        if (id != null && id.matches("\\d+")) {
            selection = "_id = " + id;
        }
        return db.query(table(uri), projection, selection, args, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** A new item an app saves: its file goes to the folder it names under the phone's storage. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (values.containsKey("relative_path") && !values.containsKey("_data")) {
            values.put("_data", new File(Environment.getExternalStorageDirectory(),
                    values.getAsString("relative_path") + "/" + values.getAsString("_display_name")).getAbsolutePath());
        }
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor c = query(uri, new String[]{"_data"}, null, null, null)) {
            if (!c.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            File f = new File(c.getString(0));
            f.getParentFile().mkdirs();
            return ParcelFileDescriptor.open(f, ParcelFileDescriptor.parseMode(mode));
        }
    }

    /** The files of the saved (no longer pending) images under the folder, e.g. "Pictures/OiTalk". */
    public static List<File> savedImages(String relativePath) {
        List<File> out = new ArrayList<>();
        try (Cursor c = db.query("images", new String[]{"_data"}, "relative_path = ? AND is_pending = 0",
                new String[]{relativePath}, null, null, null)) {
            while (c.moveToNext()) {
                out.add(new File(c.getString(0)));
            }
        }
        return out;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, selection, args);
    }
}
