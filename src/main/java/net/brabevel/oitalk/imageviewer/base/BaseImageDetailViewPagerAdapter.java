/*
 * A ViewPager adapter that shows a list of files as full-width pages: images can be zoomed, and
 * videos show a still with a play or download state. Subclasses turn a position into a `_File`
 * through `getFile`. `instantiateItem` inflates a `PageHolder`, binds it to that file and records
 * it in `holders` by position, and `destroyItem` removes it again. The public `notify...` methods
 * are called with download events for a position. They find the holders tagged with that position
 * and update their progress, icon and info text. `fileCache` and `durationCache` keep database
 * lookups and video durations per file id, so pages rebound later reuse them.
 */
package net.brabevel.oitalk.imageviewer.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.FileUtil;
import net.brabevel.common.util.image.ImageUtil;
import net.brabevel.oitalk.AppExecutors;
import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.filedownload.FileDownloader;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.customview.CircleProgressBar;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.imageviewer.OnPhotoViewTapListener;
import net.brabevel.oitalk.imageviewer.PhotoViewOnDoubleTapListener;
import net.brabevel.oitalk.media.MediaStoreUtil;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Items of type `T` are kept as the list passed in, and `getCount` follows its size. Each page's
 * content comes from the `_File` that the subclass returns for the position, and a null `_File`
 * shows the expired view.
 */
public abstract class BaseImageDetailViewPagerAdapter<T> extends PagerAdapter {
    private Context context = null;
    private List<T> items = null;
    /**
     * Live page holders keyed by adapter position. `instantiateItem` adds to it, `destroyItem`
     * removes from it, and the `notify...` methods scan it.
     */
    private SparseArray<PageHolder> holders = new SparseArray();
    private RequestManager requestManager = null;
    private int screenWidth = 0;
    /**
     * Upper bound for each side of a GIF override size, read once from the device.
     */
    private int maxTextureSize = 0;
    /**
     * Base Glide drawable request built once per adapter. `loadImage` and `loadWithCallback` load
     * a URL onto it and call `clone()` before adding per-page options and listeners.
     */
    private GlideRequest<Drawable> drawableRequest;
    private OnPhotoViewTapListener tapListener = null;
    /**
     * Download records from `DBManager` by file id. Only non-null results are stored, so a miss is
     * looked up again on the next call.
     */
    private Map<String, _File> fileCache = new HashMap<>();
    /**
     * Video duration by file id. A key is present only after `isExistDownloadVideoFile` found the
     * video, and the value is 0 when the duration was unknown or negative.
     */
    private Map<String, Integer> durationCache = new HashMap<>();

    public BaseImageDetailViewPagerAdapter(Context context, List<T> data, RequestManager requestManager, OnPhotoViewTapListener listener) {
        this.context = context;
        this.items = data;
        this.requestManager = requestManager;

        // Read once here. Page heights in `bind` are scaled against this width, and it is never
        // refreshed afterwards.
        this.screenWidth = DeviceUtil.getDisplayWidth(context);
        this.maxTextureSize = ImageUtil.getMaximumTextureSize();
        this.tapListener = listener;
        drawableRequest = GlideApp.with(context).asDrawable().clone();
    }

    /**
     * Loads an animated GIF into the photo view. It shows the spinner and the transparent overlay
     * first and hides both on either outcome. The zoom attacher is set up only on success.
     */
    private void loadGif(String url, String cacheUrl, PhotoView imageView, ProgressBar progress, View transView, int[] imageSize, boolean zoomByApple, OnPhotoViewTapListener listener) {

        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }
        if (transView != null) {
            transView.setVisibility(View.VISIBLE);
        }
        if (imageView != null) {
            imageView.setVisibility(View.VISIBLE);
        }

        // Built from the `RequestManager` given to the constructor, not from `drawableRequest`.
        RequestBuilder<GifDrawable> _requestBuilder = buildGifRequest(url);
        RequestBuilder<GifDrawable> requestBuilder = _requestBuilder.diskCacheStrategy(DiskCacheStrategy.RESOURCE)// save local disk, GifDrawable
                .transition(new DrawableTransitionOptions().crossFade())
                .error(R.drawable.icon_exclamationmark)
                .listener(new RequestListener<GifDrawable>() {
                    @Override
                    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (progress != null) {
                            progress.setVisibility(View.GONE);
                        }
                        if (transView != null) {
                            transView.setVisibility(View.GONE);
                        }
                        setupAttacher(imageView, zoomByApple, listener);
                        // Returning false lets Glide still put the resource into the target
                        // itself.
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                        if (progress != null) {
                            progress.setVisibility(View.GONE);
                        }
                        if (transView != null) {
                            transView.setVisibility(View.GONE);
                        }
                        // Returning false lets Glide show the `error` drawable in the target.
                        return false;
                    }
                });
        if (imageSize != null) {
            // Each side is clamped on its own. For example, `imageSize` `{5000, 300}` with a
            // `maxTextureSize` of 4096 gives `override(4096, 300)`.
            int showWidth = imageSize[0] > maxTextureSize ? maxTextureSize : imageSize[0];
            int showHeight = imageSize[1] > maxTextureSize ? maxTextureSize : imageSize[1];
            requestBuilder.override(showWidth, showHeight).into(imageView);
        } else {
            requestBuilder.into(imageView);
        }

    }

    /**
     * Loads a still image with automatic disk caching. Progress and the overlay are shown until
     * the load ends. On failure `errView` is made visible (`bind` passes the expired view). On
     * success the zoom attacher is set up.
     */
    private void loadImage(String url, PhotoView imageView, ProgressBar progress, View transView, View errView, boolean zoomByApple, OnPhotoViewTapListener listener) {

        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }
        if (transView != null) {
            transView.setVisibility(View.VISIBLE);
        }
        if (errView != null) {
            errView.setVisibility(View.GONE);
        }
        // The URL is set on the shared base request, and `clone()` below gives this page its own
        // builder for the options and listener.
        GlideRequest<Drawable> request = drawableRequest.load(url);
        request.clone()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .transition(new DrawableTransitionOptions().crossFade())
                .addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if (progress != null) {
                            progress.setVisibility(View.GONE);
                        }
                        if (transView != null) {
                            transView.setVisibility(View.GONE);
                        }
                        if (errView != null) {
                            errView.setVisibility(View.VISIBLE);
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (progress != null) {
                            progress.setVisibility(View.GONE);
                        }
                        if (transView != null) {
                            transView.setVisibility(View.GONE);
                        }
                        // The attacher is created only once a drawable is in place, so its
                        // `update()` works on the loaded image.
                        setupAttacher(imageView, zoomByApple, listener);
                        return false;
                    }
                })
                .into(imageView);
    }

    /**
     * Loads a URL without progress views and reports completion once through `callback`, on
     * success and on failure alike.
     */
    private void loadWithCallback(String url, PhotoView imageView, boolean zoomByApple, OnPhotoViewTapListener listener, Callbacks.Callback0 callback) {
        if (imageView != null) {
            imageView.setVisibility(View.VISIBLE);
        }
        final Executor mMainThreadExecutor = AppExecutors.getInstance().getMainThreadExecutor();
        drawableRequest.load(url)
                .clone()
                .addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Posting to the main-thread executor keeps `onDone` on the main thread
                        // whichever thread the listener runs on.
                        mMainThreadExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onDone();
                                }
                            }
                        });
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        mMainThreadExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onDone();
                                }
                            }
                        });
                        return false;
                    }
                })
                .into(imageView);
    }

    /**
     * Inflated with attachToRoot false, because `instantiateItem` adds the view to the container
     * itself.
     */
    private PageHolder createHolder(Context context, ViewGroup parent) {
        return new PageHolder(LayoutInflater.from(context).inflate(R.layout.layout_photo, parent, false), tapListener);
    }

    /**
     * Dropping the entry makes the next `isExistDownloadVideoFile` call check storage again
     * instead of answering true from the cache.
     */
    private void removeDuration(String id) {
        if (durationCache.containsKey(id)) {
            durationCache.remove(id);
        }
    }

    private boolean isEmptyText(String text) {
        return TextUtils.isEmpty(text);
    }

    private RequestBuilder<GifDrawable> buildGifRequest(String url) {
        return requestManager.asGif().load(url);
    }

    private RequestBuilder<Drawable> buildRequest(String url) {
        return requestManager.load(url);
    }

    /**
     * Adds pinch and double-tap zoom to a page. Zoom is enabled only when `zoomByApple` is true.
     * The levels are `min` 0.7, `mid` 1.75 and `max` 7.0, and double taps are handled by
     * `PhotoViewOnDoubleTapListener`, which also receives the page's tap listener.
     */
    private void setupAttacher(PhotoView photoView, boolean zoomByApple, OnPhotoViewTapListener listener) {
        PhotoViewAttacher attacher = new PhotoViewAttacher(photoView);
        attacher.setZoomable(zoomByApple);
        attacher.setScaleLevels(0.7f, 1.75f, 7.0f);
        attacher.setOnDoubleTapListener(new PhotoViewOnDoubleTapListener(attacher, listener));
        attacher.update();
    }

    /**
     * Removes the page view and forgets its holder so the `notify...` methods no longer reach it.
     * Any exception is printed and swallowed.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        try {
            container.removeView((View) object);
            holders.remove(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the download record for a file id, from memory when cached, else from the database.
     * For example, the first call for an id reads the DB and stores a non-null result, and the
     * second call returns it without a DB read.
     */
    public _File getCache(String fileId) {
        if (fileCache.containsKey(fileId)) {
            return fileCache.get(fileId);
        }
        _File file = DBManager.getInstance().getDownloadItem("", fileId);
        if (null == file) {
            return null;
        } else {
            fileCache.put(fileId, file);
            return file;
        }
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Returns 0 for ids never measured by `isExistDownloadVideoFile` or removed by
     * `removeDuration`.
     */
    public int getDuration(String msgId) {
        return durationCache.containsKey(msgId) ? durationCache.get(msgId) : 0;
    }

    protected abstract _File getFile(int position);

    /**
     * With 3 items, -1 and 3 give null and 2 gives `items.get(2)`. With a null list the count is
     * 0, so every position gives null.
     */
    public T getItem(int position) {
        return position < 0 || position > getCount() - 1 ? null : items.get(position);
    }

    public List<T> getItems() {
        return items;
    }

    @Override
    public float getPageWidth(int position) {
        // Every page takes the full width of the pager.
        return 1.f;
    }

    public String getThumbUrl(_File file) {
        String url = file != null ? file.thumb_url : "";
        if (isEmptyText(url)) {
            return "";
        }
        if (url.contains("http") || url.contains("https")) {
            return url;
        }
        return "file://" + url;
    }

    /**
     * Same rule as `getThumbUrl`, applied to the full-size `url` field.
     */
    public String getUrl(_File file) {
        String url = file != null ? file.url : "";
        if (isEmptyText(url)) {
            return "";
        }
        if (url.contains("http") || url.contains("https")) {
            return url;
        }
        return "file://" + url;
    }

    /**
     * The holder is bound before its view is added at index 0. The view itself is returned as the
     * page key, which `isViewFromObject` compares by equality.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PageHolder holder = createHolder(context, container);
        holder.bind(getFile(position), position, tapListener);
        container.addView(holder.itemView, 0);
        holders.put(position, holder);
        return holder.itemView;
    }

    public boolean isExistDownloadVideoFile(_File file) {
        String fileId = file.getId();
        if (durationCache.containsKey(fileId)) {
            return true;
        }
        boolean isExist = file.isExist();
        if (isExist) {
            String videoPath = file.path;
            String videoPath2 = videoPath != null ? videoPath.replace("file://", "") : "";
            int duration = isEmptyText(videoPath2) ? 0 : MediaStoreUtil.getVideoDuration(videoPath2);
            // `getVideoDuration` can return a negative value. It is stored as 0 so `getDuration`
            // never reports less than 0.
            duration = duration >= 0 ? duration : 0;
            durationCache.put(fileId, duration);
        } else {
            _File downloadFile = DBManager.getInstance().getDownloadItem("", fileId);
            if (downloadFile == null) {
                return false;
            }
            String downloadPath = downloadFile.path;
            String downloadPath2 = downloadPath != null ? downloadPath.replace("file://", "") : "";
            int duration = isEmptyText(downloadPath2) ? 0 : MediaStoreUtil.getVideoDuration(downloadPath2 + "/" + downloadFile.name);
            duration = duration >= 0 ? duration : 0;
            durationCache.put(fileId, duration);
        }
        return true;
    }

    public boolean isGif(String value) {
        return FileUtil.isGifFile(value);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Keys returned by `instantiateItem` are the page views themselves.
        return view.equals(object);
    }

    /**
     * Download progress for a position. Non-video files are ignored, and only holders whose tag
     * equals `position` are updated. `super.notifyDataSetChanged()` follows, so the pager rechecks
     * its pages.
     */
    public void notifyDataSetChanged(int position, int progress, long downFilesize, long totalFilesize) {
        _File file = getFile(position);
        if (null == file || !file.isVideoType()) {
            return;
        }
        int holderSize = holders.size();
        for (int i=0; i<holderSize; i++) {
            int key = holders.keyAt(i);
            PageHolder holder = holders.get(key);
            if (null == holder || !holder.isBoundTo(position)) {
                continue;
            }
            holder.updateProgress(progress, downFilesize, totalFilesize);
        }
        super.notifyDataSetChanged();
    }

    /**
     * Called after a downloaded video is removed. Matching holders go back to the download icon
     * and the file size text, and their cached duration is cleared.
     */
    public void notifyDelete(int position) {
        _File file = getFile(position);
        if (null == file || !file.isVideoType()) {
            return;
        }
        int holderSize = holders.size();
        for (int i=0; i<holderSize; i++) {
            int key = holders.keyAt(i);
            PageHolder holder = holders.get(key);
            if (null == holder || !holder.isBoundTo(position)) {
                continue;
            }
            holder.resetToDownload();
        }
        super.notifyDataSetChanged();
    }

    /**
     * Download finished for a position. `status` true shows the play icon and the duration, and
     * false shows the download icon again.
     */
    public void notifyDownloadComplete(int position, boolean status) {
        _File file = getFile(position);
        if (null == file || !file.isVideoType()) {
            return;
        }
        int holderSize = holders.size();
        for (int i=0; i<holderSize; i++) {
            int key = holders.keyAt(i);
            PageHolder holder = holders.get(key);
            if (null == holder || !holder.isBoundTo(position)) {
                continue;
            }
            holder.updateDownloadResult(status);
        }
        super.notifyDataSetChanged();
    }

    /**
     * Download started for a position. Matching holders swap the video icon for the circular
     * progress bar.
     */
    public void notifyDownloadStart(int position) {
        _File file = getFile(position);
        if (null == file || !file.isVideoType()) {
            return;
        }
        int holderSize = holders.size();
        for (int i=0; i<holderSize; i++) {
            int key = holders.keyAt(i);
            PageHolder holder = holders.get(key);
            if (null == holder || !holder.isBoundTo(position)) {
                continue;
            }
            holder.showProgress();
        }
        super.notifyDataSetChanged();
    }

    /**
     * Only replaces the list. `notifyDataSetChanged` is not called here, and `holders` is left as
     * is.
     */
    public void setItems(List<T> dataList) {
        this.items = dataList;
    }


    /**
     * `onSingleTapUp` returns true, so `GestureDetector.onTouchEvent` reports true for a completed
     * single tap, which the expired view's touch handler turns into `onSingleTab`.
     */
    private static class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

        TapGestureListener(){}

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }
    }


    /**
     * Views of one page from `layout_photo`. The page's position is stored as the item view's tag
     * by `bind`, and the `notify...` paths read it back through `isBoundTo` and the tag lookups.
     */
    class PageHolder {
        public View itemView;
        public RelativeLayout expiredView;
        public PhotoView photoView;
        public ProgressBar progressBar;
        public CircleProgressBar circleProgressBar;
        public View transView;
        public View videoView;
        public View videoIconView;
        public TextView infoText;
        private GestureDetector gestureDetector;

        @SuppressLint({"ClickableViewAccessibility"})
        public PageHolder(View view, OnPhotoViewTapListener listener) {
            itemView = view;
            expiredView = view.findViewById(R.id.v_expired);
            photoView = view.findViewById(R.id.iv_photo);
            progressBar = view.findViewById(R.id.progressbar);
            circleProgressBar = view.findViewById(R.id.v_pb);
            transView = view.findViewById(R.id.v_trans);
            videoView = view.findViewById(R.id.v_video);
            videoIconView = view.findViewById(R.id.v_video_icon);
            infoText = view.findViewById(R.id.tv_video_info);

            gestureDetector = new GestureDetector(view.getContext(), new TapGestureListener());
            // Every touch on the expired view is consumed by returning true. The listener is told
            // only when the detector reports a single tap.
            expiredView.setOnTouchListener((v, event) -> {
                if (gestureDetector.onTouchEvent(event) && listener != null) {
                    listener.onSingleTab();
                }
                return true;
            });
        }

        // Scales the image to the screen width, keeping its aspect ratio
        private int[] computeSize(int screenWidth, int imgWidth, int imgHeight) {
            int[] result = new int[2];
            result[0] = screenWidth;
            // For example, a width of 1080 with a 2000x1500 image gives 1080x810. An unknown width
            // (0 or less) gives a 1080x1080 square.
            result[1] = imgWidth > 0 ? result[0] * imgHeight / imgWidth : screenWidth;
            return result;
        }

        private int getVideoIconRes(boolean value) {
            // True means the video is available, so it shows play. False shows download.
            return value ? R.drawable.icon_video_play : R.drawable.icon_video_download;
        }

        /**
         * An available video shows its cached duration. Otherwise the file size in bytes is
         * formatted as text.
         */
        private String getInfoText(_File file, boolean value) {
            if (null == file) {
                return "";
            }
            int duration = getDuration(file.getId());
            long fileSize = file.size();
            return value ? MediaStoreUtil.getVideoDurationStr(duration) : FileUtil.byteCalculation(String.valueOf(fileSize));
        }

        private void setViewSize(int width, int height) {
            // Replaces the layout params with FrameLayout params centred horizontally with zero
            // margins. -1 for both sides means MATCH_PARENT.
            itemView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
            ((FrameLayout.LayoutParams)itemView.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
            ((FrameLayout.LayoutParams)itemView.getLayoutParams()).setMargins(0, 0, 0, 0);
        }

        /**
         * Fills the page for `file` at `position`. It picks the image or thumbnail URL, sizes the
         * page, starts the load, sets the video overlay state and click listeners, and finally
         * tags the view with `position`.
         */
        public void bind(_File file, int position, OnPhotoViewTapListener listener) {
            if (null != expiredView) {
                expiredView.setVisibility(View.GONE);
            }
            if (null != videoView) {
                videoView.setVisibility(View.GONE);
            }
            // A null file shows only the expired view, and the page size is left unchanged.
            if (null == file) {
                expiredView.setVisibility(View.VISIBLE);
            } else {
                String fileId = file.getId();
                boolean isExpired = file.isExpired();
                String localPath = "";
                boolean isLocalExists = true;
                // An expired file with neither `thumb_url` nor `url` falls back to its DB download
                // record. `localPath` becomes path/name, and `isLocalExists` records whether that
                // file is on disk.
                if (isExpired && isEmptyText(getThumbUrl(file)) && isEmptyText(getUrl(file))) {
                    file = getCache(fileId);
                    localPath = null == file ? "" : file.path + "/" + file.name;
                    if (FileUtil.isExists(localPath)) {
                        isLocalExists = true;
                    } else {
                        isLocalExists = false;
                    }
                }
                // Content is shown for non-expired files, and for expired ones that still have a
                // record and a local copy. An expired file that kept a URL skips the fallback, so
                // `isLocalExists` stays true and it is shown through its URLs.
                if (!isExpired || (null != file && isLocalExists)) {
                    int originWidth = null != file ? file.getWidth() : 0;
                    int originHeight = null != file ? file.getHeight() : 0;
                    // A local fallback without stored dimensions is measured from the bitmap
                    // itself.
                    if (isExpired && !isEmptyText(localPath) && (originWidth <= 0 || originHeight <= 0)) {
                        int[] imgSize = ImageUtil.getBitmapOfSize(localPath);
                        originWidth = imgSize[0];
                        originHeight = imgSize[1];
                    }
                    int[] imgSize = computeSize(screenWidth, originWidth, originHeight);
                    this.setViewSize(imgSize[0], imgSize[1]);
                    String imgUrl = isEmptyText(localPath) ? getThumbUrl(file) : localPath;
                    if (isEmptyText(localPath)) {
                        localPath = getUrl(file);
                    }
                    boolean isVideo = file.isVideoType();
                    // Zoom is enabled only for non-video pages.
                    boolean zoomByApple = !isVideo;
                    if (!isVideo) {
                        imgUrl = localPath;
                    }
                    // With no URL nothing is loaded, and the progress and overlay views keep their
                    // visibility from the layout.
                    if (!isEmptyText(imgUrl)) {
                        BaseImageDetailViewPagerAdapter.this.loadImage(imgUrl, photoView, progressBar, transView, expiredView, zoomByApple, listener);
                    }
                    View.OnClickListener onClickListener = null;
                    if (isVideo) {
                        videoView.setVisibility(View.VISIBLE);
                        // A download is in progress. The percentage uses the file's `downBytes`
                        // over the downloader's total, so 5 MB of 20 MB gives 25. Nothing is
                        // updated when the downloader has no status.
                        if (file.down_id > -1L && !file.isDownloaded()) {
                            FileDownloader.Status status = FileDownloader.getStatus(file.down_id);
                            int downloadProgress = 0;
                            if (null != status) {
                                long totalBytes = status.totalBytes;
                                if (totalBytes > 0) {
                                    downloadProgress = (int)((float)file.downBytes / (float)totalBytes * 100f);
                                }
                                updateProgress(downloadProgress, file.downBytes, totalBytes);
                            }
                        } else {
                            // The file is fetched again through `getFile(position)`, because the
                            // local `file` may have been replaced by the cached DB record above.
                            boolean isExisted = BaseImageDetailViewPagerAdapter.this.isExistDownloadVideoFile(BaseImageDetailViewPagerAdapter.this.getFile(position));
                            int code = getVideoIconRes(isExisted);
                            videoIconView.setBackgroundResource(code);
                            String text = getInfoText(file, isExisted);
                            infoText.setText(text);
                        }
                        // Tapping the video overlay reports `onClickVideo` with this position.
                        videoView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (null != tapListener) {
                                    tapListener.onClickVideo(position);
                                }
                            }
                        });
                        onClickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (null != tapListener) {
                                    tapListener.onSingleTab();
                                }
                            }
                        };
                    }
                    // Non-video pages get null here, which clears any item click listener.
                    itemView.setOnClickListener(onClickListener);
                } else {
                    // An expired file with no local copy fills the pager with the expired view.
                    setViewSize(-1, -1);
                    expiredView.setVisibility(View.VISIBLE);
                }
            }
            // Set on every path, so `isBoundTo` and the download-state methods can map this view
            // back to its position.
            itemView.setTag(position);
        }

        public boolean isBoundTo(int position) {
            // An untagged view reads as -1, which matches no valid position.
            int tag = itemView.getTag() != null ? ((int)itemView.getTag()) : -1;
            return tag == position;
        }

        /**
         * Hides progress and shows the download icon. It then clears the cached duration so a
         * later check reads storage again, and sets the info text to the file size.
         */
        public void resetToDownload() {
            circleProgressBar.setVisibility(View.GONE);
            videoIconView.setVisibility(View.VISIBLE);
            videoIconView.setBackgroundResource(R.drawable.icon_video_download);

            int tag = itemView.getTag() != null ? ((int)itemView.getTag()) : -1;
            if (tag > -1) {
                _File file = getFile(tag);
                if (null == file) {
                    return;
                }
                removeDuration(file.getId());
                infoText.setText(getInfoText(file, false));
            }
        }

        /**
         * On failure only the icon changes, and the info text keeps its last value.
         */
        public void updateDownloadResult(boolean status) {
            circleProgressBar.setVisibility(View.GONE);
            videoIconView.setVisibility(View.VISIBLE);
            int code = status ? R.drawable.icon_video_play : R.drawable.icon_video_download;
            videoIconView.setBackgroundResource(code);

            if (status) {
                int tag = itemView.getTag() != null ? ((int) itemView.getTag()) : -1;
                if (tag > -1) {
                    _File file = getFile(tag);
                    if (null == file) {
                        return;
                    }
                    // Rechecks the video on disk and caches its duration, so the text can switch
                    // to the duration.
                    boolean isExisted = BaseImageDetailViewPagerAdapter.this.isExistDownloadVideoFile(file);
                    String text = getInfoText(file, isExisted);
                    infoText.setText(text);
                }
            }
        }

        /**
         * The circular progress bar replaces the video icon.
         */
        public void showProgress() {
            circleProgressBar.setVisibility(View.VISIBLE);
            videoIconView.setVisibility(View.GONE);
        }

        /**
         * Progress above 100 is drawn as 100. The text shows downloaded/total, for example
         * "5MB/20MB", formatted by `byteCalc` and `byteCalculation` respectively.
         */
        public void updateProgress(int progress, long downFileSize, long totalFileSize) {
            if (null == circleProgressBar) {
                return;
            }
            circleProgressBar.setVisibility(View.VISIBLE);
            videoIconView.setVisibility(View.GONE);
            float _progress = progress > 100 ? 100f : progress;
            circleProgressBar.setProgress(_progress);
            String realDownSize = FileUtil.byteCalc(String.valueOf(downFileSize));
            String totalSize = FileUtil.byteCalculation(String.valueOf(totalFileSize));
            String text = realDownSize + "/" + totalSize;
            infoText.setText(text);
        }

    }


}
