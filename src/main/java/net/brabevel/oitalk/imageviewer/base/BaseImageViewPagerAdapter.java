/*
 * Shows a list of items as full-width, zoomable image pages in a ViewPager. For each page it
 * inflates a layout into a VH, lets the subclass fill it through drawImage, and keeps a weak
 * reference to the holder keyed by position until the pager destroys that page. Subclasses use
 * loadImage to fetch a path with a clone of the shared Glide builder. When the image arrives, that
 * method attaches zoom behaviour and the tap listener. calcScaleSize turns a target size into
 * dimensions capped at the device's texture limit.
 */
package net.brabevel.oitalk.imageviewer.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.lang.ref.WeakReference;
import java.util.List;

import net.brabevel.common.util.image.ImageUtil;
import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.GlideRequests;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.customview.CircleProgressBar;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public abstract class BaseImageViewPagerAdapter<T> extends PagerAdapter implements ViewPager.OnPageChangeListener {
    private List<T> items;
    private int maxTextureSize;
    /**
     * Holders are held weakly, so a page the pager still shows may already have been collected.
     */
    private SparseArray<WeakReference<VH>> viewHolders = new SparseArray<>();
    /**
     * Set up once with fitCenter. Each load clones it, so a per-load listener never builds up on
     * this shared builder.
     */
    protected GlideRequest<Drawable> requestBuilder;
    /**
     * Read when an image finishes loading, not when the page is created, so a listener set later
     * still reaches pages that load afterwards.
     */
    protected PhotoViewOnDoubleTapListener.OnPhotoViewTapListener listener;

    public BaseImageViewPagerAdapter(List<T> items, GlideRequests requests) {
        this.items = items;
        this.requestBuilder = requests.asDrawable().fitCenter();
        this.maxTextureSize = ImageUtil.getMaximumTextureSize();
    }

    /**
     * Keeps the aspect ratio at a fixed width of max. For example, max=1000, width=500,
     * height=1500 gives {1000, 3000}, and each side is then clamped to maxTextureSize on its own.
     * The multiply runs before the divide, so only the result is truncated. A width of zero or
     * less gives a square {max, max}.
     */
    protected int[] calcScaleSize(int max, int width, int height) {
        final int[] sizes = new int[2];
        sizes[0] = max;
        sizes[1] = width > 0 ? (max * height / width) : max;
        if (sizes[0] > maxTextureSize) {
            sizes[0] = maxTextureSize;
        }
        if (sizes[1] > maxTextureSize) {
            sizes[1] = maxTextureSize;
        }
        return sizes;
    }

    /**
     * Replaces the list reference rather than copying it, then tells the pager to rebuild its
     * pages.
     */
    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public T getItem(int index) {
        return items != null ? items.get(index) : null;
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * The three page-change callbacks do nothing here, and subclasses may override them.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public float getPageWidth(int position) {
        // Each page takes the whole pager width.
        return 1;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        final Context context = container.getContext();
        final VH holder = new VH(LayoutInflater.from(context)
                .inflate(R.layout.layout_photo_view, container, false));
        drawImage(holder, position);
        // Adds the page at index 0, so it goes beneath the container's other children.
        container.addView(holder.parent, 0);
        viewHolders.put(position, new WeakReference<>(holder));
        // The root view is the page key, which is why isViewFromObject compares it with the view.
        return holder.parent;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
        // Removes the holder entry so findVH no longer finds this position.
        viewHolders.remove(position);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view.equals(o);
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    protected VH findVH(int position) {
        // Returns null once the holder has been collected.
        return viewHolders.get(position).get();
    }

    abstract public void drawImage(VH h, int position);

    /**
     * Shows the loading frame until Glide reports success or failure. Both callbacks hide it, and
     * both return false so Glide still applies its own result to the target.
     */
    protected void loadImage(VH holder, String path, String url, int max, int size) {
        if (requestBuilder == null) {
            return;
        }
        holder.vLoading.setVisibility(View.VISIBLE);
        final GlideRequest<Drawable> request = requestBuilder.clone();
        request.load(path)
                .addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        holder.vLoading.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        holder.vLoading.setVisibility(View.GONE);
                        // The zoom attacher is created only after a drawable arrives. Its minimum,
                        // medium and maximum scales are 0.7, 1.75 and 7.0.
                        PhotoViewAttacher attacher = new PhotoViewAttacher(holder.vPhoto);
                        attacher.setScaleLevels(0.7f, 1.75f, 7.0f);
                        attacher.setOnDoubleTapListener(new PhotoViewOnDoubleTapListener(attacher, listener));
                        attacher.update();
                        return false;
                    }
                });
        request.into(holder.vPhoto);
    }

    public static class VH {
        public View parent;
        public Group vExpireGroup;
        public Group vVideoGroup;
        public View vIcon;
        public PhotoView vPhoto;
        public FrameLayout vLoading;
        public TextView tvInfo;
        public CircleProgressBar cpb;

        /**
         * Binds only the parent, the two groups, the loading frame and the photo view. The other
         * fields start as null.
         */
        public VH(View parent) {
            this.parent = parent;
            this.vExpireGroup = parent.findViewById(R.id.v_expire_group);
            this.vVideoGroup = parent.findViewById(R.id.v_video_group);
            this.vLoading = parent.findViewById(R.id.v_loading);
            this.vPhoto = parent.findViewById(R.id.photo_view);
        }
    }
}
