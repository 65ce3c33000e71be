/*
 * Configures Glide's app-wide memory cache, bitmap pool, disk cache and default request options
 * when Glide initializes.
 */
package net.brabevel.oitalk;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import androidx.annotation.NonNull;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

@GlideModule
public class OiTalkAppGlideModule extends AppGlideModule {
    /**
     * 300 MiB (314,572,800 bytes) each for the memory cache and the bitmap pool.
     */
    final int memoryCacheSize = 300 * 1024 * 1024;
    final int bitmapPoolSize = 300 * 1024 * 1024;
    /**
     * 1 GiB (1,073,741,824 bytes) fits within int range; the cache lives in the app's internal
     * cache directory under the images folder.
     */
    final int diskCacheSize = 1024 * 1024 * 1024;
    final String diskCacheName = "images";

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        builder.setMemoryCache(new LruResourceCache(memoryCacheSize));
        builder.setBitmapPool(new LruBitmapPool(bitmapPoolSize));
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, diskCacheName, diskCacheSize));

        // The signature is the count of whole days since the epoch, for example 172,800,000 ms
        // gives 2. It is computed once here, so cache keys move to a new day only when Glide is
        // next initialized. PNG at quality 100 keeps stored images lossless.
        builder.setDefaultRequestOptions(
                new RequestOptions()
                        .signature(new ObjectKey(System.currentTimeMillis()/1000/60/60/24)) // 하루마다 이미지 갱신
                        .encodeFormat(Bitmap.CompressFormat.PNG)
                        .encodeQuality(100)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .format(DecodeFormat.PREFER_ARGB_8888)
                        .skipMemoryCache(false)

        );
        // Only errors are logged.
        builder.setLogLevel(Log.ERROR);
    }
}
