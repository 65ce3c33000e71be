/*
 * Glide transformation that scales a bitmap to fill a fixed target size and crops the overflow.
 * Horizontal overflow is always centered; vertical overflow follows the CropType. The target size
 * comes from the constructor, where 0 means the source's own width or height. The output size
 * depends only on those values and the source, not on outWidth or outHeight.
 */
package net.brabevel.common.imageloader.transformations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import java.security.MessageDigest;

public class CropTransformation implements Transformation<Bitmap> {

    public enum CropType {
        TOP,
        CENTER,
        BOTTOM
    }

    private BitmapPool bitmapPool;
    private int width;
    private int height;

    /**
     * Defaults to CENTER; every constructor ends by overwriting it.
     */
    private CropTransformation.CropType cropType = CropTransformation.CropType.CENTER;

    public CropTransformation(Context context) {
        this(Glide.get(context).getBitmapPool());
    }

    public CropTransformation(Context context, int width, int height) {
        this(Glide.get(context).getBitmapPool(), width, height);
    }

    public CropTransformation(Context context, int width, int height, CropTransformation.CropType cropType) {
        this(Glide.get(context).getBitmapPool(), width, height, cropType);
    }

    /**
     * With both dimensions 0, the output keeps the source size, so the bitmap is redrawn unscaled.
     */
    public CropTransformation(BitmapPool pool) {
        this(pool, 0, 0);
    }

    public CropTransformation(BitmapPool pool, int width, int height) {
        this(pool, width, height, CropType.CENTER);
    }

    public CropTransformation(BitmapPool pool, int width, int height, CropTransformation.CropType cropType) {
        this.bitmapPool = pool;
        this.width = width;
        this.height = height;
        this.cropType = cropType;
    }

    /**
     * Gives the vertical position of the scaled image inside the target: TOP is 0, CENTER is half
     * the overflow and BOTTOM is all of it. For a 400-pixel-tall scaled image in a 100-pixel
     * target, these are 0, -150 and -300.
     */
    private float cropOffset( float scaledHeight, int targetHeight) {
        switch (cropType) {
            case TOP:
                return 0f;
            case CENTER:
                return ( targetHeight - scaledHeight ) / 2f;
            case BOTTOM:
                return targetHeight - scaledHeight;
            default:
                return 0f;
        }
    }

    @NonNull
    @Override
    public Resource<Bitmap> transform(@NonNull Context context, @NonNull Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();

        // A width or height of 0 falls back to the source's own dimension.
        int targetWidth = ( width == 0 ) ? source.getWidth() : width;
        int targetHeight = ( height == 0 ) ? source.getHeight() : height;

        // Keeps the source's pixel format, and falls back to ARGB_8888 when getConfig() returns
        // null.
        Bitmap.Config config = ( source.getConfig() != null ) ? source.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap output = bitmapPool.get(targetWidth, targetHeight, config);
        if (output == null) {
            output = Bitmap.createBitmap(targetWidth, targetHeight, config);
        }

        // max picks the scale that makes both sides at least the target. A 400x200 source into
        // 100x100 gives max(0.25, 0.5) = 0.5, so it is drawn at 200x100 with left = -50 and top 0
        // for CENTER.
        float scale = Math.max((float)targetWidth / source.getWidth(), (float)targetHeight / source.getHeight());
        float scaledWidth = scale * source.getWidth();
        float scaledHeight = scale * source.getHeight();

        float left = (targetWidth - scaledWidth) / 2;
        float top = cropOffset(scaledHeight, targetHeight);
        RectF destination = new RectF( left, top, left + scaledWidth, top + scaledHeight );
        Canvas canvas = new Canvas(output);
        canvas.drawBitmap(source, null, destination, null);
        // Wraps the output with the pool so Glide can return the bitmap to it when the resource is
        // released.
        return BitmapResource.obtain(output, bitmapPool);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
    }
}
