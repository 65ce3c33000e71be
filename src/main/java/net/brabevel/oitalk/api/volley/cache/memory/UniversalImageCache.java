/*
 * Adapts one Universal Image Loader memory cache to Volley's ImageLoader.ImageCache so both
 * libraries share the same bitmaps; every call goes straight to the delegate.
 */
package net.brabevel.oitalk.api.volley.cache.memory;

import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;

import java.util.Collection;

public class UniversalImageCache implements ImageLoader.ImageCache, MemoryCache {

    private final MemoryCache delegate;

    public UniversalImageCache(final MemoryCache delegate) {
        this.delegate = delegate;
    }

    public void clear() {
        delegate.clear();
    }

    public Bitmap get(final String key) {
        return delegate.get(key);
    }

    /**
     * Volley's lookup; a null from the delegate tells Volley the bitmap is not cached.
     */
    public Bitmap getBitmap(final String key) {
        return get(key);
    }

    public Collection<String> keys() {
        return delegate.keys();
    }

    public boolean put(final String key, final Bitmap value) {
        return delegate.put(key, value);
    }

    /**
     * Volley's store; the delegate's success flag is dropped.
     */
    public void putBitmap(final String key, final Bitmap value) {
        put(key, value);
    }

    public Bitmap remove(final String key) {
        return delegate.remove(key);
    }

}
