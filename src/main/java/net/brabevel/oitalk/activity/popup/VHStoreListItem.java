/*
 * Binds one ApartmentSOS entry to a list row: its title, the thumbnail of its first file, and two
 * click targets. Both click targets report the row's adapter position to the listener. The
 * placeholder is shown on each bind and hidden only once Glide delivers the image.
 */
package net.brabevel.oitalk.activity.popup;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.api.model.ApartmentSOS;
import net.brabevel.oitalk.api.model._File;

public class VHStoreListItem extends BaseViewHolder<ApartmentSOS, OnStoreListRecyclerItemClickListener> {

    private TextView labelText;
    private RoundedImageView imageView;
    private FrameLayout noImageView;

    public VHStoreListItem(View itemView, OnStoreListRecyclerItemClickListener listener) {
        super(itemView, listener);
        noImageView = findViewById(R.id.v_no_img);
        imageView = findViewById(R.id.iv_img);
        labelText = findViewById(R.id.tv_label);
        // Both clicks report only the position. The listener looks the entry up by it, and the
        // position can be RecyclerView.NO_POSITION during a removal.
        findViewById(R.id.btn_call).setOnClickListener(v -> onCallClick(v));
        itemView.setOnClickListener(v -> onItemClick(v));

        // The base drawable request is built once per holder. drawImage clones it for each bind,
        // so options added per load never alter the base.
        this.glideRequest = GlideApp.with(itemView.getContext()).asDrawable().clone();
    }

    private void onCallClick(View v) {
        if (getListener() != null) {
            getListener().onClickCall(getAbsoluteAdapterPosition());
        }
    }

    private void drawImage(ImageView imageView, String path) {
        noImageView.setVisibility(View.VISIBLE);
        // For an empty path, any pending load on this recycled view is cleared, so an older image
        // cannot arrive later. The drawable is also blanked, and the placeholder stays shown.
        if (Utils.isEmpty(path)) {
            GlideApp.with(imageView.getContext()).clear(imageView);
            imageView.setImageDrawable(null);
            return;
        }

        glideRequest.clone()
                .load(path)
                .addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (noImageView != null) {
                            noImageView.setVisibility(View.GONE);
                        }
                        // Returning false lets Glide still set the drawable into the view.
                        return false;
                    }
                })
                .into(imageView);
    }

    private void onItemClick(View v) {
        if (getListener() != null) {
            getListener().onItemClicked(getAbsoluteAdapterPosition());
        }
    }

    @Override
    public void onBind(ApartmentSOS item, @NonNull List<Object> payloads) {
        labelText.setText(item.title);
        _File file = item.getFile(0);
        // A missing first file gives an empty path, which drawImage treats as having no image.
        String url = file != null ? file.getThumbUrl() : "";
        drawImage(imageView, url);
    }
}
