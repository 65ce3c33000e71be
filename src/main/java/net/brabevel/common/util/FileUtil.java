/*
 * Static helpers for the app's storage work: turning byte counts into display strings, classifying
 * names by extension and MIME type, copying, writing and deleting files and directory trees,
 * choosing free output names, making temp and gallery outputs, resolving content Uris to paths,
 * and reading assets and raw resources. Most name checks pass through sanitizeFilename and
 * getExtension and then MimeTypeMap, so isImageFile, isVideoFile, isAudioFile and the rest agree
 * on what a name's extension is. The gallery copy chains createMediaStoreUri, openWriteDescriptor
 * and finishPendingWrite in that order, and it deletes the new row when the copy fails. Only
 * constants and the App context are shared, and many methods catch exceptions and return a default
 * such as false, null, 0 or "0" instead of throwing.
 */
package net.brabevel.common.util;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.brabevel.common.Debug;
import net.brabevel.common.MediaScanner;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.Consts;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model.FileListModel;
import net.brabevel.oitalk.media.MediaStoreUtil;

public class FileUtil {

    /**
     * Matches by lowercase suffix rather than by a parsed extension, so "Photo.JPG" and "a.jpeg"
     * pass while "a.webp" fails; a name that merely ends in those letters, such as "xpng", also
     * passes. Empty or null names return false before the loop.
     */
    public static boolean ImageFileFilter(String name) {
        if(TextUtils.isEmpty(name)) {
            return false;
        }
        String[] _mimeType = new String[]{"jpg", "png", "gif", "jpeg"};
        for (String mime : _mimeType) {
            if (name != null && name.toLowerCase().endsWith(mime)) {
                return true;
            }
        }
        return false;
    }

    private static final String TAG = "FileUtil";
    /**
     * 30 × 1024 × 1024 = 31,457,280 bytes, computed in int without overflow.
     */
    private static final int MAX_FILE_SIZE = 30 * 1024 * 1024;          // 30M

    /**
     * A single-character class: colon, backslash (four backslashes in the Java literal, two in the
     * regex), slash, percent, asterisk, question mark, pipe, double quote and the angle brackets;
     * the repeated colon changes nothing. isValidFileName and isValidFolderName reject a name when
     * find() hits any of them, and validFolderName swaps each one for an underscore.
     */
    private static final String INVALID_CHARS_PATTERN = "[:\\\\/%*?:|\"<>]";

    private static final String RESERVED_NAME_PATTERN =
        "^(?!.)(?!com[0-9]$)(?!con$)(?!lpt[0-9]$)(?!nul$)" +
            "(?!prn$)[^|*?\\:<>/$\"]*[^.|*?\\:<>/$\"]+$";

    /**
     * Null is a no-op, and an IOException from close is printed and swallowed. The finally blocks
     * below can therefore call it even after the try already closed the stream, since a second
     * close of a java.io stream has no effect under the Closeable contract.
     */
    private static void closeQuietly(@Nullable Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks the tree depth first and deletes only regular files past the age limit; directories
     * are kept even when they end up empty. Every file is measured against the single currentTime
     * passed in, so the whole sweep uses one cut-off. A missing directory, or one that cannot be
     * listed, is skipped.
     */
    private static void deleteExpiredFiles(File dir, long currentTime) {
        if (dir != null && dir.exists()) {
            File[] files = dir.listFiles();
            if (files != null && files.length != 0) {
                for (File item : files) {
                    if (item.isDirectory()) {
                        deleteExpiredFiles(item, currentTime);
                    } else {
                        // 24 × 60 × 60 × 1000 = 86,400,000 ms, which fits in int before the long
                        // subtraction. A file modified 25 hours earlier gives 90,000,000 −
                        // 86,400,000 > 0 and is deleted; one modified exactly 24 hours earlier
                        // gives 0 and stays.
                        long outTime = 24 * 60 * 60 * 1000;

                        if ((currentTime - item.lastModified() - outTime) > 0) {
                            item.delete();
                        }
                    }
                }
            }
        }
    }

    /**
     * Closes the write descriptor first so all bytes are in place, then on Android 10 and later
     * clears IS_PENDING so the row that createMediaStoreUri set as pending becomes visible. A null
     * descriptor means the data went to a plain path and no row exists, so nothing is updated. If
     * close throws, the update is skipped and the exception is printed.
     */
    private static void finishPendingWrite(@Nullable ParcelFileDescriptor pfd, @Nullable Uri uri) {
        if (pfd == null) {
            return;
        }
        try {
            pfd.close();

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.IS_PENDING, 0);
                App.context().getContentResolver().update(uri, values, null, null);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns only the scaled number, without a unit. The power of 1024 is the floor of
     * log(val)/log(1024). For "1536" that is 1.058…, floored to 1, and 1536 / 1024 = 1.5, printed
     * as "1.5"; "1048576" gives exponent 2 and "1". The pattern "#,###.##" keeps at most two
     * decimals and drops trailing zeros. Unparsable or null input is caught and leaves "0".
     */
    public static String byteCalc(String size) {
        String sizeStr = "0";

        try {
            double val = Double.parseDouble(size);

            // The exact-string test keeps "0" away from log(0), which is negative infinity.
            if (!size.equals("0")) {
                int idx = (int)Math.floor(Math.log(val) / Math.log(1024.0));
                sizeStr = new DecimalFormat("#,###.##").format(
                    val / Math.pow(1024.0, Math.floor(idx)));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return sizeStr;
    }

    /**
     * Same scaling as byteCalc, with the unit named by the exponent. "2621440" gives exponent 2,
     * 2621440 / 1048576 = 2.5 and "2.5 MB"; "0" takes the else branch and gives "0 Bytes". Parse
     * errors leave the default "0 Bytes".
     */
    public static String byteCalculation(String size) {
        String sizeStr = "0 Bytes";

        try {
            double val = Double.parseDouble(size);
            String[] metric = {"Bytes", "KB", "MB", "GB", "TB", "PB"};
            if (!size.equals("0")) {
                int idx = (int)Math.floor(Math.log(val) / Math.log(1024.0));
                sizeStr = new DecimalFormat("#,###.##").format(
                    val / Math.pow(1024.0, Math.floor(idx))) + " " + metric[idx];
            } else {
                sizeStr = "0 " + metric[0];
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return sizeStr;
    }

    /**
     * Uses mixed bases: the GB step divides by 1,048,576,000 (1000 × 1 MiB) and truncates to a
     * whole number, the MB step divides by 1,048,576, and the KB step divides by 1024 with integer
     * division. Examples: 3,000,000,000 gives "2GB"; 1,572,864 gives "1.50MB"; 2,097,152 gives
     * "2MB"; exactly 1,048,576 is not above the MB bound and gives "1,024KB" in a locale that
     * groups with commas; 5000 gives "4KB"; anything up to 1024, including 0, gives "1KB".
     */
    public static String byteTranslater(long bytesize) {
        String returnStr = "0KB";
        NumberFormat nf = NumberFormat.getIntegerInstance();
        DecimalFormat df = new DecimalFormat("#,##0.00");
        if (bytesize >= 1048576000) {
            returnStr = nf.format(new Long(bytesize / 1048576000).intValue()) + "GB";
        } else if (bytesize > 1048576) {
            // Multiplying by 100, casting to int and dividing again truncates to two decimals
            // instead of rounding, so 1.999 MB becomes 1.99.
            double tmpNum = (int)(bytesize / 1048576d * 100) / 100d;
            String tmpStr = df.format(tmpNum);
            // df always prints two decimals, so a "00" tail means a whole number of megabytes, and
            // the fraction is cut along with the dot.
            if (tmpStr.lastIndexOf(".") != -1 && "00".equals(tmpStr.substring(tmpStr.length() - 2, tmpStr.length()))) {
                tmpStr = tmpStr.substring(0, tmpStr.lastIndexOf("."));
            }

            returnStr = tmpStr + "MB";
        } else if (bytesize <= 1024) {
            returnStr = "1KB";
        } else {
            returnStr = nf.format(new Long(bytesize / 1024).intValue()) + "KB";
        }
        return returnStr;
    }

    /**
     * Creates a gallery row only for names whose extension maps to an image MIME type, and only on
     * KitKat or later. Otherwise, or when insert gives no Uri, it returns null and copyFile falls
     * back to writing a plain path. The display name is the bare file name, and the MIME type is
     * supplied by the caller.
     */
    private static Uri createMediaStoreUri(String fileName, String mimeType) {
        Uri uri = null;

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            return  uri;
        }

        if (isImageFile(fileName)) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                // From API 29 the row is created pending under Pictures/OiTalk and stays hidden
                // until finishPendingWrite clears the flag.
                values.put(MediaStore.Images.Media.IS_PENDING, 1);
                String directory = Environment.DIRECTORY_PICTURES + File.separator + "OiTalk";
                values.put(MediaStore.Images.Media.RELATIVE_PATH, directory);
            }

            uri = App.context().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        return uri;
    }

    /**
     * 임시 디렉토리에서 하루가 지난 파일을 삭제
     */
    public static void clearTempDir() {
        // The temp directory is the parent of the app's external files directory plus "/tmp".
        // createImageFile uses the same expression for its default, so images made there are swept
        // by this method. Nothing happens when the directory is absent.
        String path = App.context().getExternalFilesDir("").getParent() + "/tmp";

        File cacheDirFile = new File(path);
        if (cacheDirFile.exists() && cacheDirFile.isDirectory()) {
            long currentTime = System.currentTimeMillis();
            deleteExpiredFiles(cacheDirFile, currentTime);
        }
    }

    /**
     * Copies in 1 KB chunks and overwrites out. Returns true only when every read, every write and
     * the explicit closes succeed. A missing or null source returns false without touching out,
     * and a failure midway leaves whatever was already written.
     */
    public static boolean copyFile(File in, String out) {
        boolean ok = false;

        if (in != null && in.exists()) {

            InputStream iStream = null;
            FileOutputStream oStream = null;
            try {
                iStream = new FileInputStream(in);
                oStream = new FileOutputStream(out);

                byte[] buffer = new byte[1024];
                int length;
                while ((length = iStream.read(buffer, 0, 1024)) != -1) {
                    oStream.write(buffer, 0, length);
                }

                // Closing inside the try makes an error while closing count as failure; the
                // finally calls then matter only on the exception path.
                oStream.close();
                iStream.close();
                ok = true;

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeQuietly(oStream);
                closeQuietly(iStream);
            }
        }

        return ok;
    }

    /**
     * On KitKat and later, image names are written into a new gallery row through a file
     * descriptor; every other case writes to the outFileName path. The callback's onDone first
     * receives the running byte total after each chunk, then 0 on success or −1 on failure; a
     * missing source gets only −1. With 1 KB chunks, a 2,500-byte image might report 1024, 2048,
     * 2500 and then 0.
     */
    public static boolean copyFile(File inputFile, String outFileName, Callbacks.Callback1 callback) {
        boolean ok = false;

        if (inputFile != null && inputFile.exists()) {

            Uri uri = null;
            ParcelFileDescriptor fileDescriptor = null;
            InputStream iStream = null;
            FileOutputStream oStream = null;
            try {
                //step1 : save file in gallery
                //-------------------------------------------------------------------------------------------------------------
                String fileName = getFileFullName(outFileName);
                // fileName is only the last path segment of outFileName. Its extension decides
                // both whether a row is made and the MIME type stored in it.
                uri = createMediaStoreUri(fileName, getMimeTypeFromExtension(fileName));
                fileDescriptor = openWriteDescriptor(uri);

                //step2 : default
                //-------------------------------------------------------------------------------------------------------------
                iStream = new FileInputStream(inputFile);

                // A null descriptor means no row was made, so outFileName is opened as a normal
                // path. With a descriptor, outFileName serves only for its name and for the media
                // scan.
                if (fileDescriptor != null) {
                    oStream = new FileOutputStream(fileDescriptor.getFileDescriptor());
                } else {
                    oStream = new FileOutputStream(outFileName);
                }

                byte[] buffer = new byte[1024];
                int length;
                int tot = 0;
                while ((length = iStream.read(buffer, 0, 1024)) != -1) {
                    oStream.write(buffer, 0, length);
                    tot += length;
                    if(callback != null) {
                        callback.onDone(tot);
                    }
                }

                oStream.close();
                iStream.close();
                // Runs after both streams are closed, so the pending flag is cleared only once the
                // data is complete.
                finishPendingWrite(fileDescriptor, uri);

                //Scanning media file
                if (!TextUtils.isEmpty(outFileName) && (isImageFile(fileName) || isVideoFile(fileName))) {
                    MediaScanner.instance(App.context()).scanning(outFileName);
                }

                ok = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeQuietly(oStream);
                closeQuietly(iStream);
                closeQuietly(fileDescriptor);
                // On any failure the row created in step 1 is deleted, so an empty or partial
                // pending entry does not remain. A failure of that delete is printed and ignored.
                if (!ok && uri != null) {
                    try {
                        App.context().getContentResolver().delete(uri, null, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }


            // Sent after the finally block, so the descriptor and streams are already closed when
            // the caller hears the result.
            if (callback != null) {
                int ret = ok ? 0 : -1;
                callback.onDone(ret);
            }

        } else {
            if (callback != null) {
                int ret = -1;
                callback.onDone(ret);
            }
        }

        return ok;
    }

    /**
     * Copies the whole source in one FileChannel.transferFrom call starting at position 0, after
     * FileOutputStream has truncated dest. Errors are not caught and reach the caller, and both
     * channels are closed in finally.
     */
    public static void copyFileUsingFileChannels(File source, File dest) throws IOException {
        FileChannel inputChannel = null;
        FileChannel outputChannel = null;
        try {
            inputChannel = new FileInputStream(source).getChannel();
            outputChannel = new FileOutputStream(dest).getChannel();
            outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
        } finally {
            if (inputChannel != null) {
                inputChannel.close();
            }
            if (outputChannel != null) {
                outputChannel.close();
            }
        }
    }

    /**
     * Copies the content behind uri into the app's private dataDir/files directory and returns the
     * copy's absolute path. The copy is named by the last segment of the path RealPathUtil
     * resolves for the uri, and an existing file with that name is overwritten. Returns null when
     * no resolver is available, the provider gives no stream, or an IOException occurs.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public static String createCopyAndReturnRealPath(@NonNull Context context, @NonNull Uri uri) {
        final ContentResolver contentResolver = context.getContentResolver();

        if (contentResolver == null)
            return null;

        String tempFileName = null;
        // getFileFullName keeps only the segment after the last slash and passes a null or empty
        // result through unchanged.
        tempFileName = getFileFullName(RealPathUtil.getRealPath(context, uri));

        // makeDir creates dataDir/files when it is missing.
        String destPath = makeDir(context.getApplicationInfo().dataDir + File.separator + "files").getPath() + File.separator + tempFileName;
        File file = new File(destPath);
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = contentResolver.openInputStream(uri);
            if (inputStream == null) {
                return null;
            }
            outputStream = new FileOutputStream(file);
            int read;
            byte[] buffers = new byte[1024];
            // read returns −1 at the end of the stream, and the loop writes only the bytes
            // actually read each time.
            while ((read = inputStream.read(buffers)) > 0) {
                outputStream.write(buffers, 0, read);
            }
            outputStream.close();
            inputStream.close();
        } catch (IOException ignore) {
            return null;
        } finally {
            closeQuietly(outputStream);
            closeQuietly(inputStream);
        }

        return file.getAbsolutePath();
    }

    /**
     * Image names are replaced with a fixed prefix, the current time as 14 digits in
     * yyyyMMddHHmmss, a dot and the lowercase extension, so "IMG.PNG" keeps only "png" from the
     * original. Other names are returned unchanged. Two images named in the same second get the
     * same result.
     */
    public static String createFileName(String fileName) {
        StringBuilder sb = new StringBuilder();
        if (isImageFile(fileName) ){
            sb.append("OiTalk_");
            sb.append(DateUtil.formattedDateToStr(DateUtil.getCurrentTimeToDate(), "yyyyMMddHHmmss"));
            sb.append(".");
            sb.append(getExtension(fileName));
        } else {
            sb.append(fileName);
        }
        return sb.toString();
    }

    public static File createImageFile() {
        // Empty arguments select the default tmp directory, a millisecond timestamp prefix and
        // ".jpg", and the file is created on disk.
        return createImageFile("", "", "");
    }

    /**
     * 타임스탬프 이름의 jpg File 객체 생성 (파일은 만들지 않음)
     *
     * @return 저장할 File 객체
     */
    public static File createImageFile(File dir) {
        // Only builds a File under dir; dir must not be null, since its path is logged. The
        // pattern has millisecond resolution, so two calls in the same millisecond produce the
        // same name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(new Date());
        Debug.trace("### timeStamp = " + timeStamp);
        Debug.trace("#### dir path = " + dir.getPath() + ", " + dir.getAbsolutePath());
        File file = new File(dir, timeStamp + ".jpg");
        Debug.trace("##### file = " + file.getName() + ", " + file.getPath() + ", " + file.getAbsolutePath());
        return file;
    }

    /**
     * Unlike the File overload, this creates an empty file on disk. File.createTempFile inserts
     * generated digits between prefix and suffix, so the final name is the timestamp, then those
     * digits, then the extension. The extension is given without a dot: "png" becomes ".png".
     * Returns null when the directory does not exist after makeDir or when creation throws
     * IOException.
     */
    public static File createImageFile(String directory, String nameTimestamp, String extension) {
        String path = Utils.isEmpty(directory) ? App.context().getExternalFilesDir("").getParent() + "/tmp" : directory;
        File dir = makeDir(path);
        File file = null;

        if (dir != null && dir.exists()) {
            nameTimestamp = Utils.isEmpty(nameTimestamp) ? new SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(new Date()) : nameTimestamp;
            extension = Utils.isEmpty(extension) ? ".jpg" : "." + extension;

            try {
                file = File.createTempFile(nameTimestamp, extension, dir);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return file;
    }

    /**
     * Get path from given uri
     */
    private static String getDataPath(Context context, Uri uri) {
        // Reads the DATA column of the first row for uri; if the query returns no cursor, the
        // uri's own path is used instead. getSmartFilePath calls it only below KitKat.
        if (uri == null)
            return null;
        String[] projection = {MediaStore.Images.Media.DATA};
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            try {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                path = cursor.getString(column_index);
            } finally {
                cursor.close();
            }
        } else
            path = uri.getPath();

        return path;
    }

    /**
     * Deletes depth first: each level's files go, subdirectories are emptied recursively, and the
     * directory itself is removed last, because File.delete fails on a non-empty directory. Empty,
     * null and missing paths do nothing.
     */
    public static void deleteDir(String dir) {
        if (TextUtils.isEmpty(dir))
            return;

        File file = new File(dir);
        if (file.exists()) {
            File[] files = file.listFiles();
            for (File delfile : files) {
                if (delfile.isDirectory()) {
                    deleteDir(delfile.getAbsolutePath());
                } else {
                    delfile.delete();
                }
            }

            file.delete();
        }
    }

    /**
     * Deletes tmpDir/fileName. Returns false when that file is absent, otherwise the result of
     * File.delete.
     */
    public static boolean deleteExternalFileInTempDir(Context context, String fileName) {
        String path = getExternalFilesTempDir(context);
        path = path + "/" + fileName;

        File file = new File(path);
        if (file.exists()) {
            return file.delete();
        }
        return false;
    }

    /**
     * Refuses directories, returning false for them just as for empty or missing names.
     */
    public static boolean deleteFile(String name) {
        if (TextUtils.isEmpty(name) == true)
            return false;

        File file = new File(name);
        if (file.exists() == true && file.isDirectory() == false) {
            return file.delete();
        }
        return false;
    }

    /**
     * Looks directly in the external cache directory, without the subfolder that isFileCacheCheck
     * and getFileBitmap put between the two.
     */
    public static void deleteFileCache(Context context, String imgFileNm) {
        File f = new File(context.getExternalCacheDir() + "/" + imgFileNm);
        if (f.exists()) {
            f.delete();
        }
    }

    /**
     * Returns how many regular files were deleted across the whole tree, while directories stay in
     * place. A directory with two files and a subdirectory holding one file returns 3 and keeps
     * the subdirectory.
     */
    public static int deleteFilesInDir(String dir) {

        if (TextUtils.isEmpty(dir)) {
            return 0;
        }

        int nRet = 0;
        File f = new File(dir);
        if (f.exists()) {
            File[] files = f.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        nRet += deleteFilesInDir(file.getAbsolutePath());
                    } else {
                        file.delete();
                        nRet++;
                    }
                }
            }
        }

        return nRet;
    }

    /**
     * Each name goes through deleteFile, so directories are skipped and individual results are
     * dropped.
     */
    public static void deletes(String... files) {
        for (String file : files) {
            deleteFile(file);
        }
    }

    /**
     * Opens the gallery row for writing in mode "w". Returns null below KitKat or for a null uri.
     * A FileNotFoundException from the resolver reaches copyFile, whose catch then deletes the
     * row.
     */
    private static ParcelFileDescriptor openWriteDescriptor(Uri uri) throws FileNotFoundException {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            return null;
        }
        return uri != null ? App.context().getContentResolver().openFileDescriptor(uri, "w", null) : null;
    }

    public static void fileCacheSave(Context context, String imgFileNm, String folder, Bitmap bitmap) {
    }

    /**
     * byteCalc with an optional unit suffix taken from the same exponent. "1536" with fmtUnit
     * gives "1.5 KB", and "0" gives "0 Bytes". Unparsable input leaves idx at 0, so it also yields
     * "0 Bytes".
     */
    public static String formatBytes(String bytes, boolean fmtUnit) {
        String sizeStr = "0";
        String[] metric = {"Bytes", "KB", "MB", "GB", "TB", "PB"};
        int idx = 0;

        try {
            double val = Double.parseDouble(bytes);

            if (!bytes.equals("0")) {
                idx = (int)Math.floor(Math.log(val) / Math.log(1024.0));
                sizeStr = new DecimalFormat("#,###.##").format(
                    val / Math.pow(1024.0, Math.floor(idx)));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if(fmtUnit) {
            sizeStr += " " + metric[idx];
        }

        return sizeStr;
    }

    /**
     * Integer arithmetic on milliseconds: 3,725,000 gives 1 h, 2 min, 5 s and "01:02:05", while
     * 65,000 gives "01:05" with the hours field dropped. Zero or negative input returns an empty
     * string.
     */
    public static String formatVideoDuration(int millis) {
        if (millis <= 0) return "";

        int hours = millis / (1000 * 60 * 60);
        int minutes = (millis % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = ((millis % (1000 * 60 * 60)) % (1000 * 60) / 1000);

        return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds) : String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * Convert File to Uri compatible with android 7.
     *
     * @param file file to convert
     * @return content Uri on android 7 and above, file Uri below, null on error
     */
    public static Uri fromFile(File file) {
        // On Android 7 and later, FileProvider throws for files outside its configured roots; that
        // lands in the catch.
        try {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? getUriForFile(App.getAppContext(), file) : Uri.fromFile(file);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    public static String getAssetPath() {
        // The platform's URL prefix for files under the app's assets folder, used when an asset is
        // loaded through a URL.
        return "file:///android_asset/";
    }

    /**
     * Returns the "_data" value of the first row, or null when the query gives no cursor or no
     * rows. The cursor is closed in finally even on the early return. A provider without that
     * column makes getColumnIndexOrThrow throw to the caller.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {
            column
        };

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                final int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * Takes the text after the last dot, lowercased, after tabs and newlines are stripped.
     * "Dir/Photo.JPG" gives "jpg". A name without a dot, such as "README", yields the whole name,
     * "readme", because lastIndexOf returns −1 and the substring starts at 0. Empty or null input
     * returns "".
     */
    public static String getExtension(String fileName) {
        if (TextUtils.isEmpty(fileName))
            return "";

        String extension = "";
        try {
            fileName = sanitizeFilename(fileName);

            extension = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return extension;
    }

    /**
     * Returns "" when external storage is unavailable; otherwise the "contents" directory beside
     * the external files directory. The path is not created here.
     */
    public static String getExternalFilesContentsDir(Context context) {
        File parentFile = getParentExternalFilesDir(context);
        if (parentFile == null)
            return "";

        return parentFile.getPath() + "/contents";
    }

    /**
     * Same construction as getExternalFilesContentsDir, with "tmp" instead of "contents".
     */
    public static String getExternalFilesTempDir(Context context) {
        File parentFile = getParentExternalFilesDir(context);
        if (parentFile == null)
            return "";

        return parentFile.getPath() + "/tmp";
    }

    /**
     * Decodes only png, jpg and jpeg names from externalCacheDir/subDir/name, after stripping tabs
     * and newlines from the name. Other types, a missing file or any exception give null.
     */
    public static Bitmap getFileBitmap(Context context, String imgFileNm, String subDir) {
        try {
            imgFileNm = sanitizeFilename(imgFileNm);
            if (imgFileNm == null || imgFileNm.equals(""))
                return null;

            String ext = getExtension(imgFileNm).toUpperCase();
            switch (ext) {
                case "PNG":
                case "JPG":
                case "JPEG":
                    return BitmapFactory.decodeFile(context.getExternalCacheDir() + "/" + subDir + "/" + imgFileNm);
                default:
                    break;
            }
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Strips the directory part and keeps the extension: "a/b/c.txt" gives "c.txt", and a name
     * without a slash is returned as is. Null or empty input is returned unchanged.
     */
    public static String getFileFullName(String fullPath) {
        try {
            if(TextUtils.isEmpty(fullPath)) {
                return fullPath;
            }
            fullPath = sanitizeFilename(fullPath);
            int idx = fullPath.lastIndexOf("/");
            return idx < 0 ? fullPath : fullPath.substring(idx + 1);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return fullPath;
    }

    /**
     * Fills a list model from a path: the name pieces come from the helpers here, the size in
     * bytes comes with its byteCalculation text, and the MIME type is set only when isLocal is
     * true. For jpg, jpeg and png it also records pixel dimensions. Any exception falls through to
     * a blank local model with zero size.
     */
    public static FileListModel getFileListModel(String path, boolean isLocal) {
        try {
            FileListModel model = new FileListModel();

            model.setId(DateUtil.getCurrentLocalTimeToUtc());
            model.setFileName(getFileName(path));
            model.setFileFullName(getFileFullName(path));
            model.setFileExtension(getExtension(path));
            model.setFilePath(path);
            model.setFileSize(getFileSize(path));
            model.setFileSizeCalculation(byteCalculation(String.valueOf(getFileSize(path))));
            model.setOrgPath(path);

            model.setLocal(isLocal);
            if (isLocal) {
                model.setFileMimeType(getMimeType(new File(path)));
            }

            String ext = model.getFileExtension().toUpperCase();
            if (ext.equals("JPG") || ext.equals("JPEG") || ext.equals("PNG")) {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // With inJustDecodeBounds, only the image header is read and no bitmap is
                    // allocated. decodeFile still fills outWidth and outHeight, which
                    // BitmapFactory sets to −1 when it cannot decode the file.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, options);
                    model.setImgFileHeight(options.outHeight);
                    model.setImgFileWidth(options.outWidth);
                } catch (Exception e) {
                    model.setImgFileWidth(0);
                    model.setImgFileHeight(0);
                    e.printStackTrace();
                }
            }

            return model;
        } catch(Exception e) {
            e.printStackTrace();
        }

        // Reached only when building the model threw; every text field is empty and the size is 0.
        FileListModel model = new FileListModel();
        model.setFileName("");
        model.setFileFullName("");
        model.setFileExtension("");
        model.setFilePath("");
        model.setFileSize(0);
        model.setFileSizeCalculation("");
        model.setLocal(true);
        model.setFileMimeType("");
        model.setOrgPath("");

        return model;
    }

    /**
     * Removes the directory and only the last extension: "a/b/c.tar.gz" gives "c.tar", and
     * "a/b/README" gives "README". A null path makes substring throw, and the catch then returns
     * null.
     */
    public static String getFileName(String fullPath) {
        try {
            fullPath = sanitizeFilename(fullPath);
            fullPath = fullPath.substring(fullPath.lastIndexOf('/') + 1);
            int idx = fullPath.lastIndexOf('.');
            return idx < 0 ? fullPath.substring(0, fullPath.length()) : fullPath.substring(0, idx);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fullPath;
    }

    public static long getFileSize(String path) {
        if(TextUtils.isEmpty(path)) {
            return 0;
        }
        try {
            path = path.replace("file://", "");
            File file = new File(path);
            return file.exists() ? file.length() : 0L;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0L;
    }

    /**
     * The limit is inclusive: a file of exactly checkSize bytes passes.
     */
    public static boolean getFileSizeCheck(String path, long checkSize) {
        return getFileSize(path) <= checkSize;
    }

    /**
     * Checks the new file alone against checkSize, then the sum of the listed files plus the new
     * one. With a 10 MB limit (10,485,760), listed files of 4 MB and 5 MB (9,437,184) and a new 2
     * MB file (2,097,152) total 11,534,336 and fail. Nothing is shown to the user here; only the
     * verdict is returned, and any exception yields false.
     */
    public static boolean getFileSizeCheckAndToast(List<FileListModel> fileList, String path, long checkSize) {
        try {
            boolean validFileUploadSize = getFileSizeCheck(path, checkSize);

            if (validFileUploadSize) {
                if (fileList != null && fileList.size() != 0) {
                    int pathSize = (int)getFileSize(path);
                    int fileSize = 0;
                    for (int i = 0; i < fileList.size(); i++) {
                        fileSize += (int)fileList.get(i).getFileSize();
                    }
                    validFileUploadSize = fileSize + pathSize > checkSize ? false : true;
                }
            }

            return validFileUploadSize;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Milliseconds since the epoch from File.lastModified, or 0 for an empty or missing path.
     */
    public static long getLastModified(String path) {
        if(TextUtils.isEmpty(path)) {
            return 0;
        }
        File file = new File(path);
        if (file != null && file.exists()) {
            return file.lastModified();
        }
        return 0;
    }

    /*
     * content://__ 형식으로 받았을 때 바로 mimetype 얻을 때.
     */
    public static String getMimeType(@NonNull Uri uri) {
        // getFileExtensionFromUrl works on the Uri's text, so a content Uri whose last segment has
        // no extension yields "", and the lookup then returns null.
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase().trim());
    }

    /**
     * Uses only the file's name, not its path. The part after the last dot is lowercased, and a
     * name without a dot is looked up as a whole.
     */
    public static String getMimeType(File file) {
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        String fullFileName = sanitizeFilename(file.getName());
        String fileName = fullFileName.substring(fullFileName.lastIndexOf('.') + 1).toLowerCase();
        String myExt = fileName != null ? fileName.trim() : fileName;

        return mimeTypeMap.getMimeTypeFromExtension(myExt);
    }

    /**
     * Returns "" only for empty input, since getExtension yields some text for any non-empty name.
     * Returns null when MimeTypeMap does not know the extension. "clip.MP4" gives "video/mp4".
     */
    public static String getMimeTypeFromExtension(String filePath) {
        String extension = getExtension(filePath);
        extension = extension.toLowerCase();

        String mimeType = "";
        if (TextUtils.isEmpty(extension))
            return mimeType;

        mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return mimeType;
    }

    /**
     * Probes "name.ext", then "name(1).ext", "name(2).ext" and so on inside targetFile until no
     * such file exists, and returns the first free name: with "doc.pdf" and "doc(1).pdf" present,
     * the result is "doc(2).pdf". Names without a dot are returned unchanged without probing.
     */
    public static String getOutFileName(File targetFile, String fileName) {
        if(TextUtils.isEmpty(fileName)) {
            return fileName;
        }
        try {
            int idx = fileName.lastIndexOf(".");
            if (idx < 0) {
                return fileName;
            }
            String prefix = fileName.substring(0, idx);
            String postfix = fileName.substring(idx + 1);
            StringBuilder buffer = new StringBuilder();
            File file = null;
            int i = 0;

            do {
                if (i == 0) {
                    buffer.append(prefix);
                    buffer.append(".");
                } else {
                    buffer.setLength(0);
                    buffer.append(prefix);
                    buffer.append("(");
                    buffer.append(i);
                    buffer.append(")");
                    buffer.append(".");
                }
                buffer.append(postfix);

                // withAppendedPath encodes the candidate as one path segment, and getPath decodes
                // it again, so spaces and other characters reach File as written.
                Uri uri = Uri.withAppendedPath(Uri.fromFile(targetFile), buffer.toString());
                file = new File(uri.getPath());

                i++;
            } while(file.exists());

            return buffer.toString();
        } catch(Exception e) {
            e.printStackTrace();
        }
        return fileName;
    }

    /**
     * The same probe for folders, with the counter at the end: "Photos" becomes "Photos(1)" when
     * "Photos" exists, and so on.
     */
    public static String getOutFolderName(File targetFile, String folderName) {
        if(TextUtils.isEmpty(folderName)) {
            return folderName;
        }
        try {
            StringBuilder buffer = new StringBuilder();
            File file = null;
            int i = 0;

            do {
                if (i == 0) {
                    buffer.append(folderName);
                } else {
                    buffer.setLength(0);
                    buffer.append(folderName);
                    buffer.append("(");
                    buffer.append(i);
                    buffer.append(")");
                }

                Uri uri = Uri.withAppendedPath(Uri.fromFile(targetFile), buffer.toString());
                file = new File(uri.getPath());

                i++;
            } while (file.exists());

            return buffer.toString();
        } catch(Exception e) {
            e.printStackTrace();
        }
        return folderName;
    }

    /**
     * Parent of getExternalFilesDir(null), the app's external folder; null when external storage
     * is unavailable.
     */
    public static File getParentExternalFilesDir(Context context) {
        File file = context.getExternalFilesDir(null);
        return file != null ? file.getParentFile() : null;
    }

    /**
     * With a type, the files directory is files/type, so its parent is the files directory itself,
     * one level below what the other overload returns.
     */
    public static File getParentExternalFilesDir(Context context, String type) {
        File file = context.getExternalFilesDir(type);
        return file != null ? file.getParentFile() : null;
    }

    /**
     * Same delegation as getRealPath: both return what UriHelpers.getRealPathFromUri gives.
     */
    @SuppressLint("NewApi")
    public static String getPath(Context context, Uri uri) {
        return UriHelpers.getRealPathFromUri(context, uri);
    }

    @Nullable
    public static String getRealPath(Context context, Uri uri) {
        return UriHelpers.getRealPathFromUri(context, uri);
    }

    /**
     * For Uris whose path starts with a media-store image, video or audio prefix, such as
     * "/external/images/media/42", the path is read from the DATA column of the first row, and
     * null is returned when there is no row. Any other Uri returns its own path unchanged. The
     * cursor is closed on both branches.
     */
    public static String getRealPathFromURI(Context context, Uri contentUri) {

        Cursor cursor = context.getContentResolver().query(contentUri, null, null, null, null);

        String path = contentUri.getPath();
        if (contentUri.getPath().startsWith("/external/image") || contentUri.getPath().startsWith("/internal/image") || contentUri.getPath().startsWith(
            "/external/video") || contentUri.getPath().startsWith(
            "/internal/video") || contentUri.getPath().startsWith("/external/audio") || contentUri.getPath().startsWith("/internal/audio")) {
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    path = cursor.getString(idx);
                } else {
                    path = null;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if (cursor != null) {
            cursor.close();
        }

        return path;
    }

    /**
     * Below KitKat only the DATA column query is used; later versions go through UriHelpers.
     */
    public static String getSmartFilePath(Context context, Uri uri) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return getDataPath(context, uri);
        }

        return getPath(context, uri);
    }

    /**
     * Uses steps of 1024, one decimal place and Locale.US, so the decimal mark is always a dot:
     * 500 gives "500Byte", 1536 gives "1.5KB", and 1,610,612,736 gives "1.5GB".
     */
    public static String getStrByteSize(long size) {
        String strSize = "";
        if (size >= 1073741824) {
            double gb = size / 1073741824d;
            long lGb = (long)gb;
            // The TB value is built from the truncated GB count, so fractional gigabytes are
            // dropped. For example, 1,649,267,441,664 bytes (1536 GB) gives "1.5TB".
            if (lGb >= 1024) {
                double tb = lGb / 1024d;
                strSize = String.format(Locale.US, "%.1f" + "TB", tb);
            } else {
                strSize = String.format(Locale.US, "%.1f" + "GB", gb);
            }
        } else if (size >= 1048576) {
            double mb = size / 1048576d;
            strSize = String.format(Locale.US, "%.1f" + "MB", mb);
        } else if (size >= 1024) {
            double kb = size / 1024d;
            strSize = String.format(Locale.US, "%.1f" + "KB", kb);
        } else {
            strSize = String.format(Locale.US, "%d" + "Byte", (int)size);
        }

        return strSize;
    }

    /**
     * FileProvider resolves the file against the provider declared in the manifest under this
     * authority. Files outside its configured paths make it throw IllegalArgumentException.
     */
    public static Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context, "net.brabevel.oitalk.provider", file);
    }

    /**
     * SDK_INT above M means Android 7.0 and later, the same cut-off as fromFile. Unlike fromFile,
     * exceptions from FileProvider are not caught here.
     */
    public static Uri getUriFromFile(Context context, File file) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {    // 7.0 and above
            return FileProvider.getUriForFile(context, "net.brabevel.oitalk.provider", file);
        } else {
            return Uri.fromFile(file);
        }
    }

    /**
     * Same extension-to-MIME test as isImageFile, with the "audio/" prefix.
     */
    public static boolean isAudioFile(String fullPath) {
        if(TextUtils.isEmpty(fullPath)) {
            return false;
        }
        String extension = getExtension(fullPath);
        if(TextUtils.isEmpty(extension)) {
            return false;
        }
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
        return mimeType != null ? mimeType.startsWith("audio/") : false;
    }

    /**
     * Returns false for empty or null paths and for paths that are not existing directories.
     */
    public static boolean isDirectory(String dir) {
        return TextUtils.isEmpty(dir) ? false : new File(dir).isDirectory();
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is DownloadsProvider.
     */
    public static boolean isDownloadsDocument(Uri uri) {
        // Calling equals on the constant makes a null authority return false; the uri itself must
        // not be null.
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * Same as isExists.
     */
    public static boolean isExistDownFile(String filePath) {
        return isExists(filePath);
    }

    /**
     * Lists the directory and compares exact, case-sensitive names. A path that is not a listable
     * directory returns false.
     */
    public static boolean isExistDownFile(String path, String fileName) {
        File f = new File(path);
        File[] files = f.listFiles();
        if (files == null) {
            return false;
        }
        for (File file : files) {
            if (file.getName().equals(fileName)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isExists(String path) {
        return TextUtils.isEmpty(path) ? false : new File(path).exists();
    }

    /**
     * isFile already requires the entry to exist and excludes directories. An empty dir returns
     * false.
     */
    public static boolean isExists(String dir, String name) {
        if(TextUtils.isEmpty(dir)) {
            return false;
        }
        File file = new File(dir, name);
        return file.isFile() && file.exists() ? true : false;
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is ExternalStorageProvider.
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    /**
     * Checks externalCacheDir/folder/name, the layout getFileBitmap reads from. Null or blank
     * names return false.
     */
    public static boolean isFileCacheCheck(Context context, String imgFileNm, String folder) {
        if (imgFileNm == null || imgFileNm.trim().equals(""))
            return false;

        boolean nRet = new File(context.getExternalCacheDir() + "/" + folder + "/" + imgFileNm).exists();

        return nRet;
    }

    /**
     * Same lookup as isImageFile, but the MIME type must start with "image/gif".
     */
    public static boolean isGifFile(String localFilePath) {
        if(TextUtils.isEmpty(localFilePath)) {
            return false;
        }
        boolean val = false;
        String mimeType = getExtension(localFilePath);
        if(!TextUtils.isEmpty(mimeType)){
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(mimeType.toLowerCase(Locale.US));
            if(mimeType != null && mimeType.startsWith("image/gif")) {
                val = true;
            }
        }

        return val;
    }

    /**
     * Google+ Photos의 Uri인지 여부 확인.
     * @param uri The Uri to check.
     * @return Whether the Uri authority is Google Photos.
     */
    public static boolean isGooglePhotoUri(Uri uri) {
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }

    /**
     * The extension from getExtension is lowercased and looked up in MimeTypeMap, and the result
     * must start with "image/". "x.jpg" maps to "image/jpeg" and passes, "x.txt" maps to
     * "text/plain" and fails, and an unknown extension returns null and fails. What counts depends
     * on the platform's table, not on a list kept here.
     */
    public static boolean isImageFile(String fullPath) {
        if(TextUtils.isEmpty(fullPath)) {
            return false;
        }
        String extension = getExtension(fullPath);
        if(TextUtils.isEmpty(extension)) {
            return false;
        }
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
        return mimeType != null ? mimeType.startsWith("image/") : false;
    }

    /**
     * True when the MIME type starts with "image/jpeg", which the jpg and jpeg extensions map to.
     */
    public static boolean isJpeg(String fullPath) {
        if(TextUtils.isEmpty(fullPath)) {
            return false;
        }
        String extension = getExtension(fullPath);
        if(TextUtils.isEmpty(extension)) {
            return false;
        }
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
        return mimeType != null ? mimeType.startsWith("image/jpeg") : false;
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is MediaProvider.
     */
    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Get URL path type
     *
     * @param contentUri A content URL
     * @return true external sdcard type
     */
    public static boolean isPathSDCardType(Uri contentUri) {
        final List<String> paths = contentUri.getPathSegments();
        final String type = paths.get(0);

        boolean ok = "external".equals(type);
        return ok;
    }

    /**
     * The literal extension "vcard" passes without a lookup. Any other extension must map to a
     * MIME type starting with "text/x-vcard".
     */
    public static boolean isVCard(String fullPath) {
        if(TextUtils.isEmpty(fullPath)) {
            return false;
        }
        String extension = getExtension(fullPath);
        if(TextUtils.isEmpty(extension)) {
            return false;
        }
        if(extension.equals("vcard")) {
            return true;
        }
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
        return mimeType != null ? mimeType.startsWith("text/x-vcard") : false;
    }

    /**
     * find() searches anywhere in the name, so a single forbidden character rejects it: "a/b" and
     * "x?.txt" fail, while "report.pdf" passes. Null or blank names fail.
     */
    public static boolean isValidFileName(String name) {
        if(name == null || name.trim().length() == 0) {
            return false;
        }
        // FAT32 invalidate charter =  / \ % * ? : | " < >

        Pattern pattern =  Pattern.compile(INVALID_CHARS_PATTERN);
        Matcher matcher = pattern.matcher(name);

        return !matcher.find();
    }

    /**
     * Same rule as isValidFileName, applied to folder names.
     */
    public static boolean isValidFolderName(String name) {
        if(name == null || name.trim().length() == 0) {
            return false;
        }
        Pattern pattern =  Pattern.compile(INVALID_CHARS_PATTERN);
        Matcher matcher = pattern.matcher(name);
        return !matcher.find();
    }

    /**
     * video file filter for compression
     *
     * @param fullPath video file full path
     * @return Android api 19 over 일때만 compression 지원
     */
    public static boolean isValidVideoCompression(String fullPath) {
        // Passes only on KitKat or later, for names whose MIME type is video and whose extension
        // is exactly "mp4" ("MP4" also counts, because getExtension lowercases). When frame
        // dimensions are returned, both must exceed Consts.VIDEO_MIN_RESOLUTION, so a side equal
        // to it fails. A null size from MediaStoreUtil skips that check.
        boolean val = isVideoFile(fullPath);

        boolean mp4Type = val ? getExtension(fullPath).equals("mp4") : false;

        int[] videoSize = val && mp4Type ? MediaStoreUtil.getVideoFrameSize(fullPath) : null;
        if (videoSize != null) {
            int min = Consts.VIDEO_MIN_RESOLUTION;
            if (videoSize[0] <= min || videoSize[1] <= min) {
                return false;
            }
        }
        return val && mp4Type && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT ? true : false;
    }

    public static boolean isVideoFile(String localFilePath) {
        if(TextUtils.isEmpty(localFilePath)) {
            return false;
        }
        boolean isVideo = false;
        String mimeType = getExtension(localFilePath);
        if(!TextUtils.isEmpty(mimeType)){
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(mimeType.toLowerCase(Locale.US));
            if(mimeType != null && mimeType.startsWith("video/")) {
                isVideo = true;
            }
        }
        return isVideo;
    }

    /**
     * Returns the File even when mkdirs fails; only an empty path yields null. Callers therefore
     * check exists(), as createImageFile does.
     */
    public static File makeDir(String filepath) {
        if(Utils.isEmpty(filepath)) return null;

        File dir = new File(filepath);

        if (!dir.exists()) {
            dir.mkdirs();
        }

        return dir;
    }

    /**
     * Has no empty check: a null path throws from the File constructor, and an empty one gives a
     * File for "".
     */
    public static File makeDirectory(String filepath) {
        File dir = new File(filepath);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        return dir;
    }

    /**
     * Returns null when dir is not a directory. An existing file is left as is, and a failed
     * createNewFile still returns the File object.
     */
    public static File makeFile(File dir, String fileName) {
        File f = null;
        if (dir.isDirectory()) {
            f = new File(dir, fileName);

            try {
                if (!f.exists()) {
                    f.createNewFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return f;
    }

    /**
     * Opens the file in another app with ACTION_VIEW and a MIME type taken from its extension,
     * which is null when the extension is unknown. setNotCheckingPassword(true) is called on App
     * before the launch and is not reset here, even when no activity is found. Only
     * ActivityNotFoundException is caught, and it shows a short toast; other exceptions reach the
     * caller.
     */
    public static void openFile(Context context, String filePath) {

        try {

            App.setNotCheckingPassword(true);

            File file = new File(filePath);
            String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
            String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());

            Intent intent = new Intent();
            Uri fileUri = null;

            intent.setAction(android.content.Intent.ACTION_VIEW);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                fileUri = getUriForFile(context, file);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                fileUri = Uri.fromFile(file);
            }

            intent.setDataAndType(fileUri, mimetype);

            context.startActivity(intent);

        } catch (ActivityNotFoundException e) {
            String msg = context.getString(R.string.err_msg_not_found_launch);
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The bytes read are decoded with the platform default charset. A missing asset or any error
     * is swallowed and gives "".
     */
    public static String readAsset(Context context, String assetFile) {
        AssetManager assetMgr = context.getResources().getAssets();
        InputStream is = null;
        String assetStr = "";

        try {
            is = assetMgr.open(assetFile);
            // 읽을 수 있는 바이트 수를 구한다.
            int size = is.available();
            if (size > 0) {
                byte[] buffer = new byte[size];
                // 버퍼로 파일을 읽는다.
                is.read(buffer);
                assetStr = new String(buffer);
            }

        } catch (Exception e) {
            // Error
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    // Error
                }
            }
        }

        return assetStr;
    }

    /**
     * Lines are joined with no separator, so a two-line asset "a" and "b" comes back as "ab". A
     * missing asset gives "" after the stack trace is printed.
     */
    public static String readAssets(Context context, String fileName) {
        AssetManager assetManager = context.getResources().getAssets();
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(
                new InputStreamReader(assetManager.open(fileName)));

            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return builder.toString();
    }

    /**
     * reads file and return it as a byte array
     *
     * @param path String file path
     * @return byte[] (file)
     */
    public static byte[] readFile(String path) {
        // Returns null for an empty or missing path. The buffer is sized by available() and filled
        // by one read(). If reading throws after the buffer was made, that buffer is still
        // returned.
        byte[] buffer = null;

        if (TextUtils.isEmpty(path) || isExists(path) == false)
            return null;

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(path);
            buffer = new byte[fis.available()];
            fis.read(buffer);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return buffer;
    }

    /**
     * Appends a newline after every line, so the result ends with one unless the resource is
     * empty. A read error gives null. Closing the BufferedReader also closes the raw resource
     * stream beneath it.
     */
    public static String readRawTextFile(Context context, int resId) {
        InputStream inputStream = context.getResources().openRawResource(resId);
        InputStreamReader inputreader = new InputStreamReader(inputStream);
        BufferedReader buffreader = new BufferedReader(inputreader);
        String line;
        StringBuilder text = new StringBuilder();

        try {
            while ((line = buffreader.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(buffreader);
        }

        return text.toString();
    }

    /**
     * Each line is followed by two "<br>" tags, so lines "a" and "b" become "a<br><br>b<br><br>".
     * The line text itself is inserted without HTML escaping. A read error gives null.
     */
    public static String readRawTextFileToHtml(Context context, int resId) {
        InputStream inputStream = context.getResources().openRawResource(resId);
        InputStreamReader inputreader = new InputStreamReader(inputStream);
        BufferedReader buffreader = new BufferedReader(inputreader);
        String line;
        StringBuilder text = new StringBuilder();

        try {
            while ((line = buffreader.readLine()) != null) {
                text.append(line);
                text.append("<br>");
                text.append("<br>");
            }
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(buffreader);
        }

        return text.toString();
    }

    /**
     * @param oldFilePath 원본 파일 경로
     * @param newFilePath 변경될 파일 경로
     * @return 변경성공
     */
    public static boolean renameFile(String oldFilePath, String newFilePath) {
        // Returns false when the source is missing; otherwise it returns whatever File.renameTo
        // reports.
        if (isExists(oldFilePath)) {
            File oldf = new File(oldFilePath);
            File newf = new File(newFilePath);
            return oldf.renameTo(newf);
        }

        return false;
    }

    /**
     * Removes every newline and tab and leaves all other characters, so "a\tb.txt" becomes
     * "ab.txt". Null or empty input comes back unchanged. getExtension, getFileName,
     * getFileFullName and getMimeType(File) all run names through it first.
     */
    public static String sanitizeFilename(String inputName) {
        if (TextUtils.isEmpty(inputName))
            return inputName;
        return inputName.replaceAll("\n", "").replaceAll("\t", "");
    }

    /**
     * Replaces each forbidden character with an underscore: "a/b:c" becomes "a_b_c". A null name
     * throws from the matcher.
     */
    public static String validFolderName(String name) {
        Matcher m =  Pattern.compile(INVALID_CHARS_PATTERN, Pattern.CASE_INSENSITIVE).matcher(name);
        while (m.find())
        {
            name = m.replaceAll("_");
        }
        return name;
    }

    /**
     * Writes the bitmap as JPEG at quality 100 to outFile, replacing any existing file. A null
     * bitmap returns false without opening the file. The stream is flushed and closed in finally,
     * and a close error is printed without changing the result.
     */
    public static boolean writeBitmapToFile(Bitmap bitmap, String outFile) {
        boolean nRet = false;

        if(bitmap == null) {
            return nRet;
        }
        FileOutputStream opt = null;
        try {
            opt = new FileOutputStream(outFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, opt);
            nRet = true;
        } catch (Exception e) {
        } finally {
            if (opt != null) {
                try {
                    opt.flush();
                    opt.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return nRet;
    }

    /**
     * Takes the Bitmap stored under the "data" key. A missing entry gives null, which the Bitmap
     * overload turns into false.
     */
    public static boolean writeBitmapToFile(Bundle bundle, String outFile) {
        boolean nRet = false;

        if(bundle == null) {
            return nRet;
        }
        Bitmap bitmap = (Bitmap)bundle.getParcelable("data");
        nRet = writeBitmapToFile(bitmap, outFile);

        return nRet;
    }

    /**
     * @param path 저장될 full 경로
     * @param data bytes 데이터
     * @return 저장 성공 여부
     */
    public static boolean writeFile(String path, byte[] data) {
        // Overwrites path with data, then flushes and calls sync on the file descriptor so the
        // bytes reach storage before true is returned. A failure while closing turns the result
        // back to false.
        boolean nRet = false;
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(path);
            stream.write(data);
            stream.flush();
            stream.getFD().sync();
            nRet = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    nRet = false;
                }
            }
        }

        return nRet;
    }
}
