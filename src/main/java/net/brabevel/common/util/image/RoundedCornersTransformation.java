package net.brabevel.common.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import java.security.MessageDigest;

/**
 * 圆角处理
 */

public class RoundedCornersTransformation implements Transformation<Bitmap> {

    private BitmapPool bitmapPool;
    private int radius; // 圆角半径
    private int inset; // 绘制区域的内边距

    /**
     * 构造器
     *
     * @param bitmapPool Glide内置的图片池
     * @param radius     圆角半径,单位px
     */
    public RoundedCornersTransformation(BitmapPool bitmapPool, int radius, int inset) {
        this.radius = radius;
        this.inset = inset;
        this.bitmapPool = bitmapPool;
    }

    /**
     * Produces an ARGB_8888 bitmap of the same size in which only the rounded rectangle is
     * painted. Everything outside it stays transparent. The source bitmap is left to Glide to
     * release.
     */
    @NonNull
    @Override
    public Resource<Bitmap> transform(@NonNull Context context, @NonNull Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap sourceBitmap = resource.get(); // 初始资源
        int width = sourceBitmap.getWidth(); // 资源图宽
        int height = sourceBitmap.getHeight();// 资源图高
        // 配置新图(所有的像素点都是透明的)
        Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // 创建画布
        Canvas canvas = new Canvas(newBitmap);
        // 创建特殊画笔画笔
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // 设置渲染---使用在sourceBitmap 进行渲染
        paint.setShader(new BitmapShader(sourceBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        // 设置绘制范围 , 也就是截取的范围
        RectF rectF = new RectF(inset, inset, width - inset, height - inset);
        // inset shrinks the drawn area on every side. For example, a 100x100 source with inset 4
        // is drawn into the rect (4,4)-(96,96).
        canvas.drawRoundRect(rectF, radius, radius, paint); // 绘制圆角

        // 转换生成新图(包含原图新数据)
        return BitmapResource.obtain(newBitmap, bitmapPool);
    }

    /**
     * The class name, radius and inset are written to the key, so they affect the disk cache key.
     */
    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((getClass().getName() + ":" + radius + ":" + inset).getBytes(CHARSET));
    }
}
