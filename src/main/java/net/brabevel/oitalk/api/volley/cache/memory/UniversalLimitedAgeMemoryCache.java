/*
 * Image cache whose entries expire after maxAge, done by wrapping the given cache in Universal
 * Image Loader's LimitedAgeMemoryCache.
 */
package net.brabevel.oitalk.api.volley.cache.memory;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LimitedAgeMemoryCache;

public class UniversalLimitedAgeMemoryCache extends UniversalImageCache {

    public UniversalLimitedAgeMemoryCache(MemoryCache cache, long maxAge) {
        super(new LimitedAgeMemoryCache(cache, maxAge));
    }

}
