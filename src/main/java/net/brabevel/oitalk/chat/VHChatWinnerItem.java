/*
 * Binds one winner entry into a row, showing its value text and, when the entry's file carries a
 * thumbnail URL, a rounded Glide-loaded image; rows without a URL hide the image.
 */
package net.brabevel.oitalk.chat;

import android.graphics.drawable.Drawable;
import android.view.View;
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
import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.api.model.WinnerItem;
import net.brabevel.oitalk.api.model._File;

public class VHChatWinnerItem extends BaseViewHolder<WinnerItem, OnRecyclerItemClickListener> {

    private RoundedImageView imageView;

    private TextView valueView;

    /**
     * Chains to the two-argument constructor, which looks up the views, and then stores the Glide
     * request in the inherited field that bindThumbnail loads from.
     */
    public VHChatWinnerItem(View itemView, GlideRequest<Drawable> glideRequest, OnRecyclerItemClickListener onItemClickListener) {

        this(itemView, onItemClickListener);

        this.glideRequest = glideRequest;
    }

    public VHChatWinnerItem(View itemView, OnRecyclerItemClickListener itemClickListener) {

        super(itemView, itemClickListener);

        imageView = (RoundedImageView) itemView.findViewById(R.id.iv_img);
        valueView = (TextView) itemView.findViewById(R.id.tv_value);
    }

    /**
     * Each load starts from a clone of the shared request, so settings added here, such as the
     * listener, do not stick to the builder that the other rows use.
     */
    private void bindThumbnail(RoundedImageView imageView, _File file) {

        if (file != null && !Utils.isEmpty(file.getThumbUrl())) {

            imageView.setVisibility(View.VISIBLE);
            glideRequest.clone()
                    .load(file.getThumbUrl())
                    .addListener(new RequestListener<Drawable>() {

                        // Returning false leaves the failure to Glide's normal handling, so any
                        // error placeholder set on the request is still applied.
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                            return false;
                        }

                        // Returning false lets Glide put the drawable into the image view as
                        // usual.
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                            return false;
                        }
                    })
                    .into(imageView);

        } else {

            imageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBind(WinnerItem item, @NonNull List<Object> payloads) {

        // Null text becomes an empty string, so a recycled row does not keep the last entry's
        // text.
        valueView.setText(item.value == null ? "" : item.value);

        bindThumbnail(imageView, item.file);
    }
}
