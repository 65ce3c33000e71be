/*
 * Pager adapter that shows one image per URL through Universal Image Loader, with a progress bar
 * on each page. When an image finishes loading, its bitmap height in pixels is stored as the page
 * view's tag. The enclosing container's LinearLayout height is then set to that value, either at
 * once if the page is current or later in setPrimaryItem. It also tracks the selected page through
 * onPageSelected, which getCurrentItemPosition reports.
 */
package net.brabevel.oitalk.imageviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

import net.brabevel.common.imageloader.UILoader;
import net.brabevel.oitalk.R;

public class ImageViewPagerAdapter
        extends PagerAdapter
        implements ViewPager.OnPageChangeListener
{
    protected Context	m_context = null;
    protected ImageLoader m_imgLoader = null;
    protected DisplayImageOptions m_options;
    /**
     * May be null, which gives a count of 0 and pages that stay empty.
     */
    private List<String> imageUrls = null;
    private int currentPosition = 0;

    public ImageViewPagerAdapter(Context context, List<String> imgFiles) {
        m_context = context;
        imageUrls = imgFiles;
        m_imgLoader = UILoader.getImageLoader();
        // Views are cleared before each load, and a failed load shows the exclamation-mark icon.
        // Images are cached on disk, scaled exactly, decoded as RGB_565 (2 bytes per pixel) with
        // EXIF orientation applied, and faded in over 300 ms.
        m_options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .showImageOnFail(R.drawable.icon_exclamationmark)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
    }

    @Override
    public int getCount() {
        return (imageUrls != null) ? imageUrls.size() : 0;
    }

    @Override
    public float getPageWidth(int position) {
        // Each page fills the whole pager width.
        return 1.f;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page layout itself, so the key object and the view are the
        // same.
        return view.equals(object);
    }

    @Override public Object instantiateItem(final ViewGroup container, final int position) {
        // The view is inflated without attaching so that it can be inserted at index 0 below.
        final View layout = LayoutInflater.from(m_context).inflate(R.layout.item_pager_image, container, false);
        ImageView imageView = (ImageView) layout.findViewById(R.id.image);
        final ProgressBar loadingBar = (ProgressBar) layout.findViewById(R.id.loading);

        if (imageUrls != null) {
            // position must index imageUrls; the load runs asynchronously and reports through the
            // listener below.
            m_imgLoader.displayImage(imageUrls.get(position), imageView, m_options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    loadingBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    String message = null;
                    // Each listed failure type maps to a fixed English message that is shown as a
                    // short toast.
                    switch (failReason.getType()) {
                        case IO_ERROR:
                            message = "Input/Output error";
                            break;
                        case DECODING_ERROR:
                            message = "Image can't be decoded";
                            break;
                        case NETWORK_DENIED:
                            message = "Downloads are denied";
                            break;
                        case OUT_OF_MEMORY:
                            message = "Out Of Memory error";
                            break;
                        case UNKNOWN:
                            message = "Unknown error";
                            break;
                    }
                    Toast.makeText(m_context, message, Toast.LENGTH_SHORT).show();

                    loadingBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    loadingBar.setVisibility(View.GONE);

                    // Viewの大きさを画像に合わせる
                    layout.setTag(loadedImage.getHeight());
                    // The cast requires the container to be a ViewPager. Only the visible page
                    // resizes the pager at once; other pages wait for setPrimaryItem to read their
                    // tag.
                    if (((ViewPager) container).getCurrentItem() == position) {
                        fitHeight(container, loadedImage.getHeight());
                    }
                }
            });
        }
        container.addView(layout, 0);
        return layout;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The tag is an Integer only after the image has loaded. Before that no resize happens.
        Object height = ((View) object).getTag();
        if (height instanceof Integer) {
            fitHeight(container, (Integer) height);
        }
    }

    private void fitHeight(ViewGroup container, int height) {
        // The container must use LinearLayout.LayoutParams, otherwise the cast throws. For
        // example, an 800 px tall bitmap with params.height at 600 sets 800. An equal height skips
        // setLayoutParams and so avoids a relayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)container.getLayoutParams();
        if (params.height != height) {
            params.height = height;
            container.setLayoutParams(params);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Starts at 0 and changes only when onPageSelected is delivered to this adapter.
     */
    public int getCurrentItemPosition() {
        return currentPosition;
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }
}
