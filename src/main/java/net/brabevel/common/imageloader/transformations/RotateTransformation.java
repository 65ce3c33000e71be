/*
 * Glide transformation that rotates a bitmap by a fixed number of degrees, set once at
 * construction.
 */
package net.brabevel.common.imageloader.transformations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class RotateTransformation extends BitmapTransformation {

    private float degrees = 0;

    public RotateTransformation(Context context, float degrees) {
        this.degrees = degrees;
    }

    @Override
    protected Bitmap transform( BitmapPool pool, Bitmap toTransform,
                                int outWidth, int outHeight) {

        Matrix matrix = new Matrix();

        matrix.postRotate( degrees );

        // createBitmap with the matrix sizes the result to the rotated bounds and filters it. The
        // output size therefore follows the rotation, not outWidth or outHeight; for example, a
        // 200x100 bitmap rotated 90 degrees comes out 100x200.
        Bitmap rotatedBitmap = Bitmap.createBitmap( toTransform, 0, 0, toTransform.getWidth(), toTransform.getHeight(), matrix, true);

        return rotatedBitmap;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {

    }
}
