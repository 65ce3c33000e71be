package net.brabevel.oitalk.imageviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.security.MessageDigest;
import java.util.List;

import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.FileUtil;
import net.brabevel.common.util.image.ImageUtil;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model._File;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoViewPagerAdapter extends ImageViewPagerAdapter
{
    private Context context = null;
    /**
     * Page source list: its size is the page count, and a page's position indexes it directly.
     */
    private List<String> urls = null;
    /**
     * Read at the same position as urls; a missing or empty entry gives an empty thumbnail URL.
     */
    private List<String> thumbUrls = null;
    /**
     * When non-empty, read at the same position as urls to size the page and choose GIF or still
     * loading.
     */
    private List<_File> files = null;
    /**
     * Width in pixels that calcScaleSize gives to every sized page.
     */
    private int displayWidth = 0;
    /**
     * Upper bound applied to each override dimension separately in loadImage.
     */
    private int maxTextureSize = 0;
    private RequestManager requestManager;
    /**
     * Handed to every PhotoViewOnDoubleTapListener built after a successful load.
     */
    private OnPhotoViewTapListener tapListener = null;

    /**
     * The lists are stored as the references passed in, so later changes to them show up in
     * getCount and in pages built afterwards; display width and texture limit are read once here.
     */
    public PhotoViewPagerAdapter(Context context, RequestManager requestManager,
                                 List<String> urls, List<String> thumbUrls,
                                 List<_File> files, OnPhotoViewTapListener listener)
    {
        super(context, urls);
        this.context = context;
        this.requestManager = requestManager;
        this.urls = urls;
        this.thumbUrls = thumbUrls;
        this.files = files;
        displayWidth = DeviceUtil.getDisplaySize(context)[0];
        maxTextureSize = ImageUtil.getMaximumTextureSize();
        tapListener = listener;

    }

    /**
     * Keeps the page at full display width and scales the height by the image's aspect ratio with
     * integer division: width 1080 and an image of 2000x1500 give {1080, 810}. An image width of 0
     * or less gives a square {displayWidth, displayWidth}.
     */
    private int[] calcScaleSize(int displayWidth, int width, int height)
    {
        int[] result = new int[2];
        result[0] = displayWidth;
        result[1] = width > 0 ? (result[0] * height) / width : displayWidth;
        return result;
    }

    /**
     * From instantiateItem size is never null, so the listener with the still-image fallback is
     * the one installed there; the null-size branch has no fallback.
     */
    private void loadGif(final Context context, final String originalUrl, final String thumbUrl, final PhotoView photoView,
                         final ProgressBar progressBar, final View transView, final int[] size)
    {
        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
        if (transView != null)
            transView.setVisibility(View.VISIBLE);
        // DiskCacheStrategy.RESOURCE caches the decoded result rather than the source data, and
        // the exclamation-mark drawable is shown when the load fails.
        RequestBuilder<GifDrawable> builder = requestManager.asGif()
                .load(originalUrl)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .error(R.drawable.icon_exclamationmark);
        if (size != null)
        {
            builder = builder.listener(new RequestListener<GifDrawable>()
            {
                @Override
                public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource)
                {
                    if (progressBar != null)
                        progressBar.setVisibility(View.GONE);
                    if (transView != null)
                        transView.setVisibility(View.GONE);

                    // Each success builds a new attacher on photoView with zoom levels 0.7, 1.75
                    // and 7.0 and the adapter's shared tap listener.
                    PhotoViewAttacher attacher = new PhotoViewAttacher(photoView);
                    attacher.setScaleLevels(0.7f, 1.75f, 7.0f);

                    attacher.setOnDoubleTapListener(
                            new PhotoViewOnDoubleTapListener(attacher, tapListener));
                    attacher.update();
                    // Returning false lets Glide set the GIF into photoView itself.
                    return false;
                }

                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource)
                {
                    if (progressBar != null)
                        progressBar.setVisibility(View.GONE);
                    if (transView != null)
                        transView.setVisibility(View.GONE);
                    // Fall back to loading it as a still image, posted: Glide refuses a new load
                    // into the view from inside its own callback.
                    photoView.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            loadImage(context, originalUrl, thumbUrl, photoView, progressBar, transView, size);
                        }
                    });
                    // Returning false lets Glide show its error drawable until the posted
                    // still-image load replaces it.
                    return false;
                }
            });
        }
        else
        {
            builder = builder.listener(new RequestListener<GifDrawable>()
            {
                @Override
                public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource)
                {
                    if (progressBar != null)
                        progressBar.setVisibility(View.GONE);
                    if (transView != null)
                        transView.setVisibility(View.GONE);

                    // Same attacher setup as the sized branch.
                    PhotoViewAttacher attacher = new PhotoViewAttacher(photoView);
                    attacher.setScaleLevels(0.7f, 1.75f, 7.0f);

                    attacher.setOnDoubleTapListener(
                            new PhotoViewOnDoubleTapListener(attacher, tapListener));
                    attacher.update();
                    return false;
                }

                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource)
                {
                    if (progressBar != null)
                        progressBar.setVisibility(View.GONE);
                    if (transView != null)
                        transView.setVisibility(View.GONE);
                    // With no size there is no retry, so the error drawable stays.
                    return false;
                }

            });
        }
        builder.into(photoView);
    }

    /**
     * Same flow as loadGif for still images, with a cross-fade as each image appears; thumbUrl is
     * accepted but not used in the request.
     */
    private void loadImage(final Context context, final String originalUrl, final String thumbUrl, final PhotoView photoView,
                           final ProgressBar progressBar, final View transView, final int[] size)
    {
        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
        if (transView != null)
            transView.setVisibility(View.VISIBLE);
        RequestBuilder<Drawable> builder;
        RequestListener<Drawable> listener;
        if (size != null)
        {
            // override caps each dimension on its own: size {1080, 5000} with a 4096 limit
            // requests 1080x4096.
            builder = requestManager.load(originalUrl).diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .override(size[0] > maxTextureSize ? maxTextureSize : size[0],
                            size[1] > maxTextureSize ? maxTextureSize : size[1])
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .error(R.drawable.icon_exclamationmark);

            listener = new RequestListener<Drawable>()
            {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource)
                {
                    if (progressBar != null)
                        progressBar.setVisibility(View.GONE);
                    if (transView != null)
                        transView.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource)
                {
                    if (progressBar != null)
                        progressBar.setVisibility(View.GONE);
                    if (transView != null)
                        transView.setVisibility(View.GONE);

                    // Each success builds a new attacher with the shared zoom levels and tap
                    // listener, and returning false lets Glide set the drawable.
                    PhotoViewAttacher attacher = new PhotoViewAttacher(photoView);
                    attacher.setScaleLevels(0.7f, 1.75f, 7.0f);

                    attacher.setOnDoubleTapListener(
                            new PhotoViewOnDoubleTapListener(attacher, tapListener));
                    attacher.update();
                    return false;
                }
            };
        }
        else
        {
            // Without a size Glide takes the target size from photoView's layout.
            builder = requestManager.load(originalUrl).diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .error(R.drawable.icon_exclamationmark);

            listener = new RequestListener<Drawable>()
            {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource)
                {
                    if (progressBar != null)
                        progressBar.setVisibility(View.GONE);
                    if (transView != null)
                        transView.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource)
                {
                    if (progressBar != null)
                        progressBar.setVisibility(View.GONE);
                    if (transView != null)
                        transView.setVisibility(View.GONE);

                    PhotoViewAttacher attacher = new PhotoViewAttacher(photoView);
                    attacher.setScaleLevels(0.7f, 1.75f, 7.0f);

                    attacher.setOnDoubleTapListener(
                            new PhotoViewOnDoubleTapListener(attacher, tapListener));
                    attacher.update();
                    return false;
                }
            };
        }
        // The listener is attached last so both branches share one into() call.
        builder.listener(listener).into(photoView);
    }

    /**
     * Loads the URL rotated by degree through RotateTransformation, without progress views or an
     * attacher.
     */
    private void loadRotated(final Context context, final String originalUrl, final PhotoView photoView, final float degree)
    {
        RequestBuilder<Drawable> builder;
        builder = requestManager.load(originalUrl)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .transform(new RotateTransformation(context, degree));
        builder.into(photoView);
    }

    /**
     * Returns 90 when the full image is portrait but its thumbnail is landscape, e.g. 1000x2000
     * with a 200x100 thumb; otherwise, and for a null file, 0.
     */
    private float getRotation(_File temp)
    {
        if (temp == null) return 0.0f;
        float rotation = 0.0f;


        if (temp.getWidth() < temp.getHeight() && temp.getThumbWidth() > temp.getThumbHeight())
            rotation = 90.0f;

        return rotation;
    }

    private String getThumbUrl(int position)
    {
        if (position >= 0 && thumbUrls != null && !thumbUrls.isEmpty())
            try
            {
                String url = thumbUrls.get(position);
                if (TextUtils.isEmpty(url))
                    return "";
                if (!url.contains("http") && !url.contains("https"))
                {
                    url = "file://" + url;
                }
                return url;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        return "";
    }

    /**
     * Same rules as getThumbUrl applied to urls; an empty result makes instantiateItem skip
     * loading.
     */
    private String getUrl(int position)
    {
        if (position >= 0 && urls != null && !urls.isEmpty())
            try
            {
                String url = urls.get(position);
                if (TextUtils.isEmpty(url)) return "";

                if (!url.contains("http") && !url.contains("https"))
                {
                    url = "file://" + url;
                }
                return url;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        return "";
    }

    private boolean isGifFile(String fileName)
    {
        return FileUtil.isGifFile(fileName);
    }

    /**
     * These two build bare requests with none of the caching, error or listener options that
     * loadGif and loadImage add.
     */
    private RequestBuilder<GifDrawable> gifRequest(Context context, String url)
    {
        return requestManager.asGif().load(url);
    }

    private RequestBuilder<Drawable> imageRequest(Context context, String url)
    {
        return requestManager.load(url);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        // The object is the view returned by instantiateItem, so removing it undoes that add; a
        // failure is printed and ignored.
        try
        {
            container.removeView((View) object);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount()
    {
        // The count comes from urls alone; thumbUrls and files do not change it.
        return urls != null ? urls.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        View view = LayoutInflater.from(m_context).inflate(R.layout.layout_photo, container, false);

        PhotoView pvPhoto = (PhotoView) view.findViewById(R.id.iv_photo);
        ProgressBar pbProgress = (ProgressBar) view.findViewById(R.id.progressbar);
        View transView = view.findViewById(R.id.v_trans);
        String thumbPath = getThumbUrl(position);
        _File file = null;
        // files is read at the same position as urls whenever it is non-empty, and a null entry is
        // treated like having no file for that page.
        if (files != null && !files.isEmpty())
        {
            _File temp = files.get(position);
            if (temp != null)
            {
                file = temp;
            }
        }
        final String originalUrl = getUrl(position);
        if (file != null)
        {
            // This size also becomes the image override in loadImage, where each side is capped at
            // maxTextureSize.
            final int[] size = calcScaleSize(displayWidth, file.getWidth(), file.getHeight());

            // The page gets fixed pixel dimensions and is centred horizontally with no margins.
            view.setLayoutParams(new FrameLayout.LayoutParams(size[0], size[1]));
            ((FrameLayout.LayoutParams) view.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
            ((FrameLayout.LayoutParams) view.getLayoutParams()).setMargins(0, 0, 0, 0);

            if (!TextUtils.isEmpty(originalUrl))
            {
                // GIF detection goes by the file's name, not by the URL.
                if (isGifFile(file.name))
                    loadGif(context, originalUrl, thumbPath, pvPhoto, pbProgress, transView, size);
                else
                    loadImage(context, originalUrl, thumbPath, pvPhoto, pbProgress, transView, size);
            }
        }
        else if (!TextUtils.isEmpty(originalUrl))
            loadImage(context, originalUrl, thumbPath, pvPhoto, pbProgress, transView, null);

        // The page is added at index 0 even when no URL was loaded, and the same view is returned
        // as the key that isViewFromObject compares.
        container.addView(view, 0);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view.equals(object);
    }

    /**
     * Glide transformation that rotates the whole source bitmap by angle degrees with filtering;
     * the output size comes from the rotated source, not from outWidth and outHeight.
     */
    public class RotateTransformation extends BitmapTransformation
    {
        private float angle = 0.0f;

        public RotateTransformation(Context context, float angle)
        {
            this.angle = angle;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight)
        {
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            return Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(), toTransform.getHeight(), matrix, true);
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest)
        {
        }
    }
}
