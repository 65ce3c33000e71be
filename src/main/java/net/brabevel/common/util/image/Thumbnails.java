/*
 * Writes bitmaps to JPEG files and derives thumbnail file paths inside the temp directory that
 * Config provides.
 */
package net.brabevel.common.util.image;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.brabevel.common.util.FileUtil;
import net.brabevel.oitalk.Config;

public class Thumbnails {
    private static final String THUMBNAIL_SUFFIX = "_thumb.jpg";

    public static String getDirPath() {
        return Config.getTempDirPath();
    }

    /**
     * A null bitmap returns without creating a file. The bitmap is written as JPEG at quality 100,
     * and errors while opening or compressing are swallowed. flush and close are tried separately,
     * so a failed flush still lets close run.
     */
    public static void saveToFile(Bitmap bitmap, String fileName) {
        if (bitmap == null) {
            return;
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(fileName);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (Exception e) {
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Creates the temp directory if needed, then builds the thumbnail name by appending
     * THUMBNAIL_SUFFIX to the name ImageUtil.getFileName returns for filePath. Any exception is
     * printed and the method still returns normally.
     */
    public static String createThumbnail(String filePath, int width, int height) {
        try {
            File dir = new File(getDirPath());
            if (!dir.isDirectory()) {
                dir.mkdirs();
            }
            String tempFileName = ImageUtil.getFileName(filePath);
            String fileName = tempFileName + THUMBNAIL_SUFFIX;
            File file = new File(getDirPath(), fileName);
            String filePathTemp = Uri.fromFile(file).getPath();
            ImageUtil.getBitmapOfSize(filePath);
            FileUtil.isExists(filePathTemp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
