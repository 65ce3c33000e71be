/*
 * Binds one winning item row in an ended poll: its text value and an optional thumbnail from the
 * item's file.
 */
package net.brabevel.oitalk.chat.vh;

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

public class VHNotiTalkWinnerItem extends BaseViewHolder<WinnerItem, OnRecyclerItemClickListener> {
	private final RoundedImageView imageView;
	private final TextView valueView;

	public VHNotiTalkWinnerItem(View itemView, OnRecyclerItemClickListener listener, GlideRequest<Drawable> glideRequest) {
		super(itemView, listener, glideRequest);

		imageView = findViewById(R.id.iv_img);
		valueView = findViewById(R.id.tv_value);
	}

	/**
	 * The image shows only for a non-null file with a non-empty thumb URL. Otherwise it is set
	 * GONE, so a recycled row hides any earlier image. The shared request is cloned before load so
	 * that other rows' builder stays unchanged.
	 */
	private void loadImage(RoundedImageView iv, _File from) {
		if (from != null && !Utils.isEmpty(from.getThumbUrl())) {
			iv.setVisibility(View.VISIBLE);
			// Both callbacks return false, which in Glide means the listener does not consume the
			// event. The target therefore still receives the loaded drawable or the failure as
			// usual.
			glideRequest.clone().load(from.getThumbUrl()).addListener(new RequestListener<Drawable>() {
				@Override
				public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
					return false;
				}

				@Override
				public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

					return false;
				}
			}).into(iv);
		}
		else {
			iv.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBind(WinnerItem item, @NonNull List<Object> payloads) {
		// A null value shows as empty text, but the item itself must be non-null.
		valueView.setText(item.value != null ? item.value : "");
		loadImage(imageView, item.file);
	}
}
