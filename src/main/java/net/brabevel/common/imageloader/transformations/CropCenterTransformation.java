/*
 * Glide transformation that scales a bitmap to cover the requested size while keeping its aspect
 * ratio. It then draws the bitmap centered on an RGB_565 output, so any overflow is cropped
 * equally on both sides. That format has no alpha channel, so transparency is not kept.
 */
package net.brabevel.common.imageloader.transformations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class CropCenterTransformation extends BitmapTransformation {

    public CropCenterTransformation(Context context) {
    }

    @Override
    protected Bitmap transform( BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {

        int width = toTransform.getWidth();
        int height = toTransform.getHeight();

        float scaleX = (float)outWidth / width;
        float scaleY = (float)outHeight / height;

        float scaledWidth;
        float scaledHeight;

        // The larger scale wins, so both sides cover the output. Example: a 200x100 source into
        // 100x100 gives scaleX 0.5 and scaleY 1.0, a 200x100 draw at left -50, top 0, and 50
        // pixels cropped from each side.
        if (scaleY >= scaleX) {
            scaledWidth = scaleY * width;
            scaledHeight = outHeight;

        } else {
            scaledWidth = outWidth;
            scaledHeight = scaleX * height;
        }

        // Reuses a pooled bitmap of the exact size when one is available.
        Bitmap output = pool.get(outWidth, outHeight, Bitmap.Config.RGB_565);
        if (output == null) {
            output = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.RGB_565);
        }


        float left = ( outWidth - scaledWidth ) / 2;
        float top = ( outHeight - scaledHeight ) / 2;

        RectF destination = new RectF( left, top, left + scaledWidth, top + scaledHeight );
        Canvas canvas = new Canvas(output);
        canvas.drawBitmap( toTransform, null, destination, null);

        return output;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
    }
}
