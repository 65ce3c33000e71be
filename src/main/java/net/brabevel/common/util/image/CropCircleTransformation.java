/*
 * Gives Glide a circle-cropping bitmap transformation whose identity is one fixed string.
 * Equality, hash code and disk cache key all come from that string, so any two instances are
 * interchangeable in Glide's caches.
 */
package net.brabevel.common.util.image;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * Glide transformation that centre-crops the image to a square and cuts it into a circle
 * (transparent outside), for profile pictures.
 */
public class CropCircleTransformation extends BitmapTransformation {

    private static final String ID = "net.brabevel.common.util.image.CropCircleTransformation.1";
    /**
     * These bytes feed the disk cache key, so changing ID gives new keys and earlier cached
     * results of this transformation are no longer matched.
     */
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);

    public CropCircleTransformation(Context context) {
        super();
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
        // A requested size of 0 or less falls back to the source's shorter side, so a 400x300
        // source with no target size gives a 300x300 circle.
        int width = outWidth > 0 ? outWidth : size;
        int height = outHeight > 0 ? outHeight : size;
        return TransformationUtils.circleCrop(pool, toTransform, width, height);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CropCircleTransformation;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
    }
}
