/*
 * Shows a list of _File attachments as image rows in a RecyclerView, loading each one through the
 * shared Glide RequestManager. Binding runs through VHImage.bindImage. It sets the row's overlays
 * for a photo or a video, sizes the row with computeSize and centers it within the adapter width
 * using side margins. It then starts either a GIF load, which shows the thumbnail first and then
 * the full image, or a single direct load. The adapter width given at construction is used for
 * both video sizing and centering, and the items list is read by index.
 */
package net.brabevel.oitalk.board.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.FileUtil;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model._File;

public class ImageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater = null;
    private List<_File> items;
    private Context context = null;
    /**
     * Row width in pixels available to the list; video rows fill it less two margins, and every
     * row is centered inside it.
     */
    private int width = 0;
    private RequestManager glide = null;

    public ImageListAdapter(Context context, int width, List<_File> items, RequestManager glide) {
        this.context = context;
        this.width = width;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.glide = glide;
    }

    private View inflateView(int layoutRes, ViewGroup viewGroup) {
        return inflater.inflate(layoutRes, viewGroup, false);
    }

    /**
     * Returns null for a negative or too-large position or a null list rather than throwing, so
     * callers must check the result.
     */
    public _File getItem(int position) {
        _File item = null;
        if (position >= 0 && position <= getItemCount() - 1) {
            if (items != null) {
                item = items.get(position);
            }
        }

        return item;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Uses the _File's own id when the list is non-empty and the position resolves to an item;
     * otherwise it falls back to the RecyclerView default.
     */
    @Override
    public long getItemId(int position) {
        if (items == null || items.isEmpty()) {
            return super.getItemId(position);
        }

        _File item = getItem(position);
        if (item != null) {
            return item.getItemId();
        }

        return super.getItemId(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates VHImage holders.
        VHImage vhImage = (VHImage) holder;
        vhImage.bindImage(getItem(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VHImage(inflateView(R.layout.board_detail_image_view, parent));
    }

    /**
     * Only swaps the list reference; the rows change on screen once one of RecyclerView's notify
     * methods is called.
     */
    public void setItems(List<_File> items) {
        this.items = items;
    }

    public class VHImage extends RecyclerView.ViewHolder {
        private View photoIcon;
        private View coverView;
        private View playIcon;
        private TextView videoLabel;

        private ImageView image;
        private ImageView thumbImage;
        private ProgressBar progress;

        public VHImage(@NonNull View itemView) {
            super(itemView);

            photoIcon   = itemView.findViewById(R.id.v_icon_photo);
            progress    = itemView.findViewById(R.id.detail_progress);
            thumbImage  = itemView.findViewById(R.id.iv_thumb);
            image       = itemView.findViewById(R.id.imageView);

            this.coverView  = itemView.findViewById(R.id.v_cover);
            this.playIcon   = itemView.findViewById(R.id.v_icon_play);
            this.videoLabel = itemView.findViewById(R.id.tv_video);
        }

        /**
         * Returns {width, height} in pixels. A video fills the adapter width less the
         * R.dimen.dimen_15dp margin on each side. Its height follows the aspect ratio of the full
         * size, falling back to the thumbnail size for any dimension that is zero or negative. A
         * still image keeps its own pixel size.
         */
        private int[] computeSize(_File item) {
            int[] wh = new int[2];
            if (item.isVideo()) {
                int margin = getDimen(itemView.getContext(), R.dimen.dimen_15dp);
                wh[0] = width - margin * 2;

                int tw = 0;
                int th = 0;
                if (item.getWidth() <=0)
                    tw = item.getThumbWidth();
                else
                    tw = item.getWidth();

                if (item.getHeight() <= 0)
                    th = item.getThumbHeight();
                else
                    th = item.getHeight();

                // Integer math, e.g. width 990 with a 1920x1080 source gives 990*1080/1920 = 556.
                // With no usable width the row is made square, which avoids dividing by zero.
                if (tw > 0)
                    wh[1] = wh[0] * th / tw;
                else
                    wh[1] = wh[0];
            } else {
                // For each dimension the full size wins only when it is positive and smaller than
                // the thumbnail; otherwise the thumbnail size is used. So thumbnail 800 with full
                // 600 gives 600, thumbnail 400 with full 600 gives 400, and thumbnail 400 with
                // full 0 gives 400.
                if (item.getThumbWidth() > item.getWidth()) {
                    if (item.getWidth() <= 0)
                        wh[0] = item.getThumbWidth();
                    else
                        wh[0] = item.getWidth();
                } else {
                    wh[0] = item.getThumbWidth();
                }

                if (item.getThumbHeight() > item.getHeight()) {
                    if (item.getHeight() <= 0)
                        wh[1] = item.getThumbHeight();
                    else
                        wh[1] = item.getHeight();
                } else {
                    wh[1] = item.getThumbHeight();
                }
            }

            return wh;
        }


        /**
         * Shows the cached thumbnail first, then draws the uncached full GIF, sized to wh, over
         * it. callback1 gets 0 once the full image is ready, or -1 if either load fails. An empty
         * imageUrl hides the progress and image views and starts no load at all.
         */
        private void loadGif(String imageUrl, String thumbUrl, ImageView thumb, ImageView imageView, int[] wh,
                             ProgressBar progressBar, Callbacks.Callback1 callback1) {
            if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
            if (imageView != null) imageView.setVisibility(View.VISIBLE);

            if (TextUtils.isEmpty(imageUrl)) {
                progressBar.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
                return ;
            }

            // Load the thumbnail first, then the full image once it is ready
            loadImageWithCallback(thumbUrl, thumb, new Callbacks.Callback1() {
                @Override
                public void onDone(int ret) {

                    // A failed thumbnail ends the chain here, so the full image is never
                    // requested.
                    if (ret == -1) {
                        if (progressBar != null) progressBar.setVisibility(View.GONE);
                        if (callback1 != null) callback1.onDone(-1);
                        return ;
                    }

                    // DiskCacheStrategy.NONE keeps the full image out of the disk cache, while
                    // override decodes it at the row size rather than its source size.
                    glide
                            .load(imageUrl)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .override(wh[0], wh[1])
                            .listener(new RequestListener<Drawable>() {
                                // Returning false from these listeners lets Glide still deliver
                                // the result or failure to the ImageView target as usual.
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    if (progressBar != null) progressBar.setVisibility(View.GONE);
                                    if (callback1 != null) callback1.onDone(-1);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    // The thumbnail is hidden only after the full image is ready,
                                    // so the row never goes blank between the two loads.
                                    if (thumb != null) thumb.setVisibility(View.GONE);
                                    if (progressBar != null) progressBar.setVisibility(View.GONE);
                                    if (callback1 != null) callback1.onDone(0);
                                    return false;
                                }
                            })
                            .into(imageView);

                }
            });

        }


        /**
         * Makes a single uncached load of imageUrl into imageView at the row size. The progress
         * bar stays shown until the listener reports success (0) or failure (-1) to callback1.
         */
        private void loadImage(String imageUrl, ImageView thumb, ImageView imageView, int[] wh, ProgressBar progressBar, Callbacks.Callback1 callback1) {
            if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
            if (imageView != null) imageView.setVisibility(View.VISIBLE);

            glide
                    .load(imageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .override(wh[0], wh[1])
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            if (progressBar != null) progressBar.setVisibility(View.GONE);
                            if (callback1 != null) callback1.onDone(-1);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (progressBar != null) progressBar.setVisibility(View.GONE);
                            if (callback1 != null) callback1.onDone(0);
                            return false;
                        }
                    })
                    .into(imageView);
        }

        /**
         * Loads with DiskCacheStrategy.ALL, so a thumbnail fetched once is reused from disk, and
         * reports 0 or -1 to the callback. There is no size override, so the view's own size
         * drives decoding.
         */
        private void loadImageWithCallback(String imageUrl, ImageView imageView, Callbacks.Callback1 callback) {
            if (imageView != null) imageView.setVisibility(View.VISIBLE);
            glide
                    .load(imageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            if (callback != null) callback.onDone(-1);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (callback != null) callback.onDone(0);
                            return false;
                        }
                    })
                    .into(imageView);

        }

        private int getDimen(Context context, int id) {
            return context.getResources().getDimensionPixelSize(id);
        }

        /**
         * Must run on each bind because holders are recycled: every overlay, visibility and layout
         * param is reset from the new item so nothing carries over from the previous one.
         */
        public void bindImage(_File item) {
            final boolean isVideo = item.isVideo();

            if (isVideo) {
                photoIcon.setVisibility(View.GONE);
                coverView.setVisibility(View.VISIBLE);
                playIcon.setVisibility(View.VISIBLE);
                videoLabel.setVisibility(View.VISIBLE);
            } else {
                photoIcon.setVisibility(View.VISIBLE);
                coverView.setVisibility(View.GONE);
                playIcon.setVisibility(View.GONE);
                videoLabel.setVisibility(View.GONE);
            }

            image.setAdjustViewBounds(true);
            thumbImage.setVisibility(View.GONE);
            image.setVisibility(View.GONE);
            // Cancels any thumbnail request still pending for this holder, so a late result from a
            // recycled row cannot appear over the new item.
            glide.clear(thumbImage);

            int[] wh = computeSize(item);
            // RecyclerView params carry no gravity, so the row is centered within the adapter
            // width by equal side margins.
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(wh[0], wh[1]);
            // For example, adapter width 1080 and row width 990 give 45 pixels on each side; a row
            // wider than the adapter gets zero margins instead of negative ones.
            int side = Math.max(0, (width - wh[0]) / 2);
            layoutParams.leftMargin = side;
            layoutParams.rightMargin = side;
            itemView.setLayoutParams(layoutParams);

            // A video row displays its thumbnail as the image, so thumb_url is used for both URLs.
            String imageUrl = (isVideo) ? item.thumb_url : item.url;
            String thumbUrl = item.thumb_url;

            // The choice is made from the file name, not the URL.
            if (FileUtil.isGifFile(item.name)) {
                loadGif(imageUrl, thumbUrl, thumbImage, image, wh, progress, null);
            } else {
                loadImage(imageUrl, thumbImage, image, wh, progress, null);
            }

        }
    }
}
