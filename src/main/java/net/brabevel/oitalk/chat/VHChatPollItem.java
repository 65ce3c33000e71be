/*
 * Binds one poll option into a row: the option text and, when the option's file has a thumbnail
 * URL, a rounded image loaded with Glide; without a URL the image is hidden.
 */
package net.brabevel.oitalk.chat;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.api.model.PollItem;
import net.brabevel.oitalk.api.model._File;

public class VHChatPollItem extends BaseViewHolder<PollItem, OnRecyclerItemClickListener> {

    private RoundedImageView imageView;

    private TextView valueView;

    /**
     * Runs the other constructor first so the views are found, then stores the Glide request in
     * the inherited field that bindThumbnail loads from.
     */
    public VHChatPollItem(View itemView, GlideRequest<Drawable> glideRequest, OnRecyclerItemClickListener onItemClickListener) {

        this(itemView, onItemClickListener);

        this.glideRequest = glideRequest;
    }

    public VHChatPollItem(View itemView, OnRecyclerItemClickListener itemClick) {

        super(itemView, itemClick);

        bindViews();
    }

    /**
     * Loads from a clone so one row's load does not change the shared request builder; GONE rather
     * than INVISIBLE lets the row collapse when there is no thumbnail.
     */
    private void bindThumbnail(ImageView imageView, _File file) {

        if (file != null && !Utils.isEmpty(file.getThumbUrl())) {

            imageView.setVisibility(View.VISIBLE);

            glideRequest.clone()
                    .load(file.getThumbUrl())
                    .into(imageView);

        } else {

            imageView.setVisibility(View.GONE);
        }
    }

    private void bindViews() {

        valueView = (TextView) findViewById(R.id.tv_value);
        imageView = (RoundedImageView) findViewById(R.id.iv_img);
    }

    @Override
    public void onBind(PollItem item, @NonNull List<Object> payloads) {

        // A null value is shown as empty text, so a recycled row never keeps the previous option's
        // text.
        valueView.setText(item.value == null ? "" : item.value);
        bindThumbnail(imageView, item.file);
    }
}
