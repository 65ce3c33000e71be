/*
 * Binds one poll option row inside a poll message: its text value and, when the option's file has
 * a thumbnail URL, that thumbnail loaded through the shared Glide request.
 */
package net.brabevel.oitalk.chat.vh;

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

public class VHNotiTalkPollItem extends BaseViewHolder<PollItem, OnRecyclerItemClickListener> {
	private final TextView valueView;
	private final RoundedImageView imageView;

	public VHNotiTalkPollItem(View itemView, OnRecyclerItemClickListener listener, GlideRequest<Drawable> glideRequest) {
		super(itemView, listener, glideRequest);

		valueView = findViewById(R.id.tv_value);
		imageView = findViewById(R.id.iv_img);
	}

	/**
	 * The image shows only for a non-null file with a non-empty thumb URL; otherwise it is GONE,
	 * so the row collapses to text. The request is cloned so that load does not change the builder
	 * shared with other rows.
	 */
	private void loadImage(ImageView iv, _File from) {
		if (from != null && !Utils.isEmpty(from.getThumbUrl())) {
			iv.setVisibility(View.VISIBLE);
			glideRequest.clone().load(from.getThumbUrl()).into(iv);
		}
		else {
			iv.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBind(PollItem item, @NonNull List<Object> payloads) {
		valueView.setText(item.value != null ? item.value : "");
		loadImage(imageView, item.file);
	}
}
