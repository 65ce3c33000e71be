/*
 * Keeps one process-wide Volley RequestQueue and ImageLoader in static fields, plus the Context
 * that PreferenceUtil needs for stored cookies and tokens. init must run first: until then the
 * getters return null and addRequestQueue hits a null queue. Requests share a disk cache in the
 * app cache directory, and images share a memory cache limited by size and by age. The cookie and
 * token helpers edit header maps in place for request classes such as GsonRequest.
 */
package net.brabevel.oitalk.api.volley;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NoCache;

import java.io.File;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.oitalk.api.volley.cache.memory.UniversalLimitedAgeMemoryCache;
import net.brabevel.oitalk.api.volley.cache.memory.UniversalLruMemoryCache;

public class AppVolley {
    private static final String SESSION_COOKIE = "sessionid";
    private static final String COOKIE_KEY = "Cookie";
    private static final String SET_COOKIE_KEY = "Set-Cookie";

    /**
     * Equals 10,485,760, the cap handed to the LRU image memory cache.
     */
    private static final int DEFAULT_CACHE_SIZE = 1024*1024*10; // 10MB
    private static final long DEFAULT_MAX_AGE = 60;

    private static Context mContext;
    private static RequestQueue mRequestQueue;
    private static ImageLoader mImageLoader;

    /**
     * Points to an oitalk-cache folder inside the app's cache directory. The folder itself is not
     * created here.
     */
    private static File getCacheDir(Context context){
        return new File(context.getCacheDir().getPath() + "/oitalk-cache");
    }

    private static Cache getDefaultDiskCache(Context context) {
        File cacheDir = getCacheDir(context);
        if (cacheDir == null) {
            return new NoCache();
        }
        return new DiskBasedCache(cacheDir);
    }

    /**
     * An LRU cache capped at DEFAULT_CACHE_SIZE is wrapped by a cache that also limits each
     * entry's age to DEFAULT_MAX_AGE.
     */
    private static ImageLoader.ImageCache getDefaultImageCache(Context context) {
        return new UniversalLimitedAgeMemoryCache(
                new UniversalLruMemoryCache(DEFAULT_CACHE_SIZE), DEFAULT_MAX_AGE);
    }

    public static ImageLoader getImageLoader() {
        return mImageLoader;
    }

    public static RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    /**
     * Puts the stored cookie in front of any Cookie header already present. For example, stored
     * "sessionid=abc" and an existing "lang=en" give "sessionid=abc; lang=en". When nothing is
     * stored, the map is left alone. The stored value is read under the key "Cookie", which is the
     * same key setCookie writes.
     */
    public static void addCookie(Map<String, String> headers) {
        String savedCookie = PreferenceUtil.getInstance(mContext).getCookie(COOKIE_KEY);
        if(savedCookie.length() > 0) {
            StringBuilder builder = new StringBuilder();
            builder.append(savedCookie);
            if(headers.containsKey(COOKIE_KEY)){
                builder.append("; ");
                builder.append(headers.get(COOKIE_KEY));
            }
            headers.put(COOKIE_KEY, builder.toString());
        }
    }

    /**
     * Saves only the first name=value pair of Set-Cookie, so "sessionid=abc; Path=/" stores
     * "sessionid=abc" and replaces any earlier value. A missing or empty header changes nothing.
     */
    public static void setCookie(Map<String, String> headers) {
        if (headers.containsKey(SET_COOKIE_KEY)) {
            String cookie = headers.get(SET_COOKIE_KEY);
            if(cookie.length() > 0) {
                String[] splitCookie = cookie.split(";");
                PreferenceUtil.getInstance(mContext).putCookie(COOKIE_KEY, splitCookie[0]);
            }
        }
    }

    /**
     * Falls back to "" when reading the stored token throws.
     */
    public static String getToken() {
        String token = "";
        try {
            token = PreferenceUtil.getInstance(mContext).getToken();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return token;
    }

    /**
     * Sends the stored token as the x-access-token header, overwriting any value already there. An
     * empty token adds nothing. GsonRequest.getHeaders calls this for each request.
     */
    public static void addToken(Map<String, String> headers) {
        String savedToken = PreferenceUtil.getInstance(mContext).getToken();
        if (savedToken.length() > 0) {
            headers.put("x-access-token", savedToken);
        }
    }

    /**
     * Each call builds a new queue and a new image loader and replaces the static references. The
     * context is kept for later preference reads.
     */
    public static void init(Context context) {
        if (context == null) {
            throw new NullPointerException("context must not be null.");
        }
        mContext = context;
        Cache cache = getDefaultDiskCache(context);
        ImageLoader.ImageCache imageCache = getDefaultImageCache(context);

        mRequestQueue = new RequestQueue(cache, new BasicNetwork(new HurlStack()));
        mImageLoader = new ImageLoader(mRequestQueue, imageCache);

        // Starts the cache and network dispatcher threads. Without this call, requests that are
        // added are never processed.
        mRequestQueue.start();
    }

    private static SSLSocketFactory newSslSocketFactory() {
        try {
            InputStream inputStream = mContext.getAssets().open("STAR.oitalk.net.crt");

            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            Certificate ca;

            try {
                ca = certificateFactory.generateCertificate(inputStream);
            } finally {
                inputStream.close();
            }

            // Create a KeyStore containing our trusted Cas
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            // Create a TrustManager that trusts the Cas in the KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(tmfAlgorithm);
            trustManagerFactory.init(keyStore);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagerFactory.getTrustManagers(), null);

            return sslContext.getSocketFactory();

        } catch (Exception ex) {
            throw new AssertionError(ex);
        }
    }

    public static <T> void addRequestQueue(Request<T> req) {
        mRequestQueue.add(req);
    }

    /**
     * Volley's cancelAll compares tags by identity, so cancelPendingRequests cancels only the
     * requests tagged with this same object.
     */
    public static <T> void addRequestQueue(Request<T> req, String tag) {
        req.setTag(tag);
        mRequestQueue.add(req);
    }

    /**
     * Although this is an instance method, it acts on the shared static queue. Before init it does
     * nothing.
     */
    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }
}
