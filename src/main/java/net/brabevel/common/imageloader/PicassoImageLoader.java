/*
 * Keeps one process-wide Picasso instance with an LRU memory cache sized from the device's large
 * memory class. It also offers helpers that load resources, files or URLs into views.
 * initImageLoader or getImageLoader must run first, because every load helper does nothing while
 * the instance is still null.
 */
package net.brabevel.common.imageloader;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;

public class PicassoImageLoader {

    private static Context appContext;
    private static Picasso picasso;
    /**
     * Kept so that clearCache() empties the same cache the Picasso instance was built with.
     */
    private static LruCache memoryCache;

    private PicassoImageLoader() {

    }

    public static void clearCache(){
        if (memoryCache != null) {
            memoryCache.clear();
        }
    }

    /**
     * Initializes the instance on the first call. Later calls ignore the context and return the
     * same instance.
     */
    public static Picasso getImageLoader(final Context context) {
        if (picasso == null) {
            initImageLoader(context);
        }
        return picasso;
    }

    /**
     * Returns null until initImageLoader or getImageLoader has run.
     */
    public static Picasso getPicasso() {
        return picasso;
    }

    /**
     * appContext is replaced on every call, but the cache and the Picasso instance are built only
     * once.
     */
    public static void initImageLoader(Context context) {
        appContext = context;

        if (picasso == null) {
            ActivityManager am = ((ActivityManager) context.getSystemService(
                    Context.ACTIVITY_SERVICE));
            int memoryClass = am.getLargeMemoryClass();
            // Uses a quarter of the large memory class, in bytes. A class of 256 MB gives
            // 1024*1024*256/4 = 67,108,864 bytes, which is 64 MiB.
            int memoryCacheSize = 1024 * 1024 * memoryClass / 4;
            memoryCache = new LruCache(memoryCacheSize);
            Picasso.Builder builder = new Picasso.Builder(context);
            builder.memoryCache(memoryCache);
            picasso = builder.build();
        }
    }

    public static void loadImage(int resource, ImageView imageView) {
        if(picasso != null){
            picasso.load(resource).into(imageView);
        }
    }

    public static void loadImage(int resource, ImageView imageView, int placeholder, int error) {
        if(picasso != null){
            picasso.load(resource)
                    .placeholder(placeholder)
                    .error(error)
                    .into(imageView);
        }
    }

    public static void loadImage(File file, ImageView imageView) {
        if(picasso != null){
            picasso.load(file).into(imageView);
        }
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so the URL is loaded only when it has text;
     * otherwise the resource is loaded. The error drawable applies in both cases.
     */
    public static void loadImage(String url, int resource, ImageView imageView, int error) {
        if(picasso != null) {
            if (!TextUtils.isEmpty(url))
                picasso.load(url).error(error).into(imageView);
            else
                picasso.load(resource).error(error).into(imageView);
        }
    }

    public static void loadImage(String url, ImageView imageView) {
        if(picasso != null){
            picasso.load(url).into(imageView);
        }
    }

    public static void loadImage(String url, ImageView imageView, int placeHolder, int error) {
        if(picasso != null){
            picasso.load(url)
                    .placeholder(placeHolder)
                    .error(error)
                    .into(imageView);
        }
    }

    /**
     * The callback is told whether the load into the view succeeded or failed.
     */
    public static void loadImage(String url, ImageView imageView, Callback callback) {
        if(picasso != null) {
            picasso.load(url).into(imageView, callback);
        }
    }

    /**
     * The loaded bitmap is delivered through bitmapTarget's callbacks.
     */
    public static void loadImage(String uri, ImageView imageView, Target bitmapTarget) {
        if(picasso != null) {
            picasso.load(uri)
                    .into(bitmapTarget);
        }
    }

    public static void loadImageCenterCrop(String url, ImageView imageView) {
        if(picasso != null) {
            picasso.load(url).centerCrop().into(imageView);
        }
    }
}
