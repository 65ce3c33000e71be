/*
 * Image cache backed by Universal Image Loader's LruMemoryCache, which evicts the least recently
 * used bitmaps beyond maxSize.
 */
package net.brabevel.oitalk.api.volley.cache.memory;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;

public class UniversalLruMemoryCache extends UniversalImageCache {

    public UniversalLruMemoryCache(final int maxSize) {
        super(new LruMemoryCache(maxSize));
    }

}
