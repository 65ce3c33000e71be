/*
 * Binds one thumbnail in a collage of poll photos. It sets the cell height to the file's uiHeight,
 * shows a GIF badge, rounds only the corners on the collage's outer edge, and loads the thumbnail
 * through Glide with center crop. The corners chosen depend on the adapter's item count and this
 * holder's position, so the adapter must already hold the whole collage when onBind runs. Clicks
 * and long clicks go to the listener by adapter position.
 */
package net.brabevel.oitalk.chat.poll.vh;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.chat.vh.OnCollagePhotosRecyclerItemClickListener;

public class VHPollCollagePhotoItem extends BaseViewHolder<_File, OnCollagePhotosRecyclerItemClickListener> {
    private RoundedImageView photoImage;
    private View emptyIcon;
    private View gifIcon;
    private GlideRequest<Drawable> glideRequest;
    /**
     * Used only to read the item count that picks the corner layout; when null, the count stays 0.
     */
    private final BaseRecyclerViewAdapter adapter;

    public VHPollCollagePhotoItem(Context context, View view,
                                      BaseRecyclerViewAdapter adapter,
                                      OnCollagePhotosRecyclerItemClickListener listener) {
        super(view, listener);
        this.adapter = adapter;
        emptyIcon = findViewById(R.id.v_icon_empty);
        photoImage = (RoundedImageView) findViewById(R.id.iv_img);
        gifIcon = findViewById(R.id.v_icon_gif);

        // Hidden once here; onBind never shows it again.
        emptyIcon.setVisibility(View.GONE);

        // Built once per holder and used by every bind as the base for the thumbnail request.
        glideRequest = GlideApp.with(context)
                .asDrawable()
                .clone();

        view.setOnClickListener(v -> onItemClick(v));
        view.setOnLongClickListener(v -> onItemLongClick(v));
    }

    private void onItemClick(View v) {
        if (getListener() != null) {
            getListener().onItemClicked(getAbsoluteAdapterPosition());
        }
    }

    private boolean onItemLongClick(View v) {
        if (getListener() != null) {
            getListener().onItemLongClicked(getAbsoluteAdapterPosition());
        }
        // Returning false leaves the long press unconsumed, so releasing the touch can also fire
        // the click listener.
        return false;
    }

    @Override
    public void onBind(_File obj, @NonNull List<Object> payloads) {
        int count = 0;
        if (adapter != null) {
            count = adapter.getItemCount();
        }
        // Changes the existing layout params in place; the new height takes effect on the next
        // layout pass.
        itemView.getLayoutParams().height = obj.uiHeight;
        gifIcon.setVisibility(obj.isGif() ? View.VISIBLE : View.GONE);

        // With no thumbnail URL, any pending Glide load is cleared and the image emptied, so a
        // recycled holder does not keep an earlier photo. The corner radii are left as they were.
        if (TextUtils.isEmpty(obj.thumb_url)) {
            GlideApp.with(photoImage).clear(photoImage);
            photoImage.setImageDrawable(null);
            return;
        }

        int radius;

        // Multi-photo collages use the larger radius, a single photo the smaller one.
        if (count > 1) {
            radius = getDimensionPixelSize(R.dimen.dimen_20dp);
        } else {
            radius = getDimensionPixelSize(R.dimen.dimen_5dp);
        }

        int pos = getAbsoluteAdapterPosition();

        if (count == 1) {
            photoImage.setCornerRadius(radius, radius, radius, radius);
        } else if (count == 4) {
            // With four photos, each position keeps one outer corner; setCornerRadius takes
            // top-left, top-right, bottom-left, bottom-right in that order.
            if (pos == 0) {
                photoImage.setCornerRadius(radius, 0, 0, 0);
            } else if (pos == 1) {
                photoImage.setCornerRadius(0, radius, 0, 0);
            } else if (pos == 2) {
                photoImage.setCornerRadius(0, 0, radius, 0);
            } else if (pos == 3) {
                photoImage.setCornerRadius(0, 0, 0, radius);
            }
        } else if (count == 2 || count == 3) {
            // With two or three photos in a row, the first rounds its left corners, the last its
            // right corners, and a middle one none.
            if (pos == 0) {
                photoImage.setCornerRadius(radius, 0, radius, 0);
            } else if (pos == count - 1) {
                photoImage.setCornerRadius(0, radius, 0, radius);
            } else {
                photoImage.setCornerRadius(0, 0, 0, 0);
            }
        } else {
            // With five or more, position 2 takes top-right, so the first row holds three.
            // Bottom-left goes to count - 3 when count is a multiple of 3, else to count - 2. For
            // count 6: positions 0, 2, 3 and 5 get the four corners. For count 5: bottom-left goes
            // to 3 and bottom-right to 4.
            if (pos == 0) {
                photoImage.setCornerRadius(radius, 0, 0, 0);
            } else if (pos == 2) {
                photoImage.setCornerRadius(0, radius, 0, 0);
            } else if (pos == count - (count % 3 == 0 ? 3 : 2)) {
                photoImage.setCornerRadius(0, 0, radius, 0);
            } else if (pos == count - 1) {
                photoImage.setCornerRadius(0, 0, 0, radius);
            } else {
                photoImage.setCornerRadius(0, 0, 0, 0);
            }
        }

        glideRequest
                .load(obj.thumb_url)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false in both callbacks lets Glide go on updating the target
                        // as usual.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .centerCrop()
                .into(photoImage);
    }
}
