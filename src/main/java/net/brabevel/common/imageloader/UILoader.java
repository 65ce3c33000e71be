/*
 * Wraps the Universal Image Loader singleton. initImageLoader configures it once, with an LRU disk
 * cache in a subdirectory of the app cache directory and a weak-reference memory cache. The other
 * methods delegate to ImageLoader.getInstance(), so the display calls depend on initImageLoader
 * having run first.
 */
package net.brabevel.common.imageloader;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.IOException;

public class UILoader {
	/**
	 * Clears the disk cache first, then the memory cache, of the shared instance.
	 */
	public static void clearCache() {
		ImageLoader.getInstance().clearDiskCache();
		ImageLoader.getInstance().clearMemoryCache();
	}
	
	public static void clearMemoryCache() {
		ImageLoader.getInstance().clearMemoryCache();
	}

	public static void displayImage(String uri, ImageView imageView, DisplayImageOptions options) throws Exception {
		ImageLoader.getInstance().displayImage(uri, imageView, options);
	}
	
	public static void displayImage(String uri, ImageView imageView, DisplayImageOptions options, SimpleImageLoadingListener listener) throws Exception {
		ImageLoader.getInstance().displayImage(uri, imageView, options, listener);
	}

	public static ImageLoader getImageLoader() {
		return ImageLoader.getInstance();
	}
	
	public static void initImageLoader(Context context) {
		// Disk cache files go in this subdirectory of the app cache directory, which is created
		// when it does not yet exist.
		File imageDir = new File(context.getCacheDir(), "OitalkCacheDir");
		if(!imageDir.exists())
			imageDir.mkdir();
		
		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
		// Sets the priority to 5 - 2 = 3, so loader threads run below the default thread priority.
		builder.threadPriority(Thread.NORM_PRIORITY - 2);        
		builder.denyCacheImageMultipleSizesInMemory();
        builder.diskCacheFileNameGenerator(new Md5FileNameGenerator());        
        // 61644800 bytes is about 58.8 MiB. The same limit and a 100-file limit are passed to the
        // LruDiskCache below.
        builder.diskCacheSize(61644800);
        try {
            builder.diskCache(new LruDiskCache(imageDir, null, new Md5FileNameGenerator(), 61644800, 100));
        } catch (IOException e) {
            // keep the default disk cache, which applies the size and file count limits
        }
        // FIFO runs queued display tasks in the order they were requested.
        builder.tasksProcessingOrder(QueueProcessingType.FIFO);
        // 104857600 bytes is 100 MiB.
        builder.memoryCacheSize(104857600);
        builder.memoryCache(new WeakMemoryCache());
        builder.diskCacheFileCount(100);
        // Caps images saved to the disk cache at 800x800 pixels, with no extra bitmap processor.
        builder.diskCacheExtraOptions(800, 800, null);
		ImageLoaderConfiguration config = builder.build();
		ImageLoader.getInstance().init(config);
	}
}
