/*
 * Binds one photo tile of a chat collage: it sizes the tile to the file's precomputed uiHeight,
 * shows a GIF badge, rounds only the tile corners that face the collage's outer edge, and loads
 * the thumbnail with Glide. The corners depend on the adapter's total item count and this holder's
 * position, so they are right only if the count is final when onBind runs. Each holder builds one
 * GradientDrawable, reshapes it on every bind and uses it as the empty placeholder's background.
 * Clicks and long clicks pass the adapter position to the listener.
 */
package net.brabevel.oitalk.chat.vh;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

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

public class VHCollagePhotoItem extends BaseViewHolder<_File, OnCollagePhotosRecyclerItemClickListener> {
	private final RoundedImageView imageView;
	private final View emptyIcon;
	private final View gifIcon;
	private final BaseRecyclerViewAdapter adapter;

	/**
	 * Built once per holder and cloned on each bind, so per-image options never pile up on this
	 * shared request.
	 */
	private final GlideRequest<Drawable> glideRequest;
	private final Drawable background;
	public VHCollagePhotoItem(Context context, View itemView, BaseRecyclerViewAdapter adapter, OnCollagePhotosRecyclerItemClickListener listener) {
		super(itemView, listener);

		imageView = (RoundedImageView) findViewById(R.id.iv_img);
		emptyIcon = findViewById(R.id.v_icon_empty);
		gifIcon = findViewById(R.id.v_icon_gif);

		glideRequest = GlideApp.with(context).asDrawable();

		itemView.setOnClickListener(this::onItemClick);
		itemView.setOnLongClickListener(this::onItemLongClick);

		this.adapter = adapter;
		// Starts with square corners; setCorners changes its radii on every bind.
		this.background = createBackground(0, 0, 0, 0);
	}

	private Drawable createBackground(float ltop, float rtop, float lbottom, float rbottom) {
		GradientDrawable shape = new GradientDrawable();
		shape.setShape(GradientDrawable.RECTANGLE);
		// The radii array runs top-left, top-right, bottom-right, bottom-left as x,y pairs, so
		// rbottom is placed before lbottom.
		shape.setCornerRadii(new float[]{
				ltop,ltop,
				rtop,rtop,
				rbottom, rbottom,
				lbottom, lbottom});
		shape.setColor(ContextCompat.getColor(getContext(), R.color.color_white));
		shape.setStroke(getDimensionPixelSize(R.dimen.common_border_size), ContextCompat.getColor(getContext(), R.color.color_chat_img_bg_border));

		return shape;
	}
	private void onItemClick(View v) {
		if(getListener() != null) {
			getListener().onItemClicked(getAbsoluteAdapterPosition());
		}
	}

	private boolean onItemLongClick(View v) {
		if(getListener() != null) {
			getListener().onItemLongClicked(getAbsoluteAdapterPosition());
		}
		// Returning true consumes the long press, so the click handler does not also fire.
		return true;
	}

	private void setCorners(float ltop, float rtop, float lbottom, float rbottom) {

		// The drawable is changed in place, so the new radii show on the next draw without a new
		// object.
		if(background instanceof GradientDrawable) {
			GradientDrawable shape = (GradientDrawable)background;
			shape.setCornerRadii(new float[]{
					ltop,ltop,
					rtop,rtop,
					rbottom, rbottom,
					lbottom, lbottom});
		}

		emptyIcon.setBackground(background);
		imageView.setCornerRadius(ltop, rtop, lbottom, rbottom);
	}

	@Override
	public void onBind(_File viewType, @NonNull List<Object> payloads) {

		// If the adapter is null the count stays 0, which takes the default branch with the 5dp
		// radius.
		int cntOfImages = 0;

		if(adapter != null) {
			cntOfImages = adapter.getItemCount();
		}

		// The layout params are changed in place, so the new height applies on the next layout
		// pass.
		itemView.getLayoutParams().height = viewType.uiHeight;

		gifIcon.setVisibility(viewType.isGif() ? View.VISIBLE : View.GONE);
		// The radius is 20dp for a collage of two or more images and 5dp for a single image.
		int cornerSize = getDimensionPixelSize(cntOfImages > 1 ? R.dimen.dimen_20dp : R.dimen.dimen_5dp);
		int pos = getAbsoluteAdapterPosition();
		switch(cntOfImages) {
			case 1 : {
				//한개
				setCorners(cornerSize, cornerSize, cornerSize, cornerSize);
			} break ;
			case 2 :
			// Two or three images: the first gets both left corners, the last gets both right
			// corners, and a middle tile gets none.
			case 3 : {
				//3개 이하는 가로형
				if (pos == 0) {
					setCorners(cornerSize, 0, cornerSize, 0);
				} else if (pos == cntOfImages-1) {
					setCorners(0, cornerSize, 0, cornerSize);
				} else {
					setCorners(0, 0, 0, 0);
				}
			} break ;
			// Four images: positions 0 to 3 get top-left, top-right, bottom-left and bottom-right.
			case 4 : {
				if(pos == 0) {
					setCorners(cornerSize, 0, 0, 0);
				} else if(pos == 1) {
					setCorners(0, cornerSize, 0, 0);
				} else if(pos == 2) {
					setCorners(0, 0, cornerSize, 0);
				} else if(pos == 3) {
					setCorners(0, 0, 0, cornerSize);
				}
			} break ;
			default : {
				if(pos == 0) {
					setCorners(cornerSize, 0, 0, 0);
				} else if(pos == 2) {
					setCorners(0, cornerSize, 0, 0);
				} else if(pos == (cntOfImages-(cntOfImages % 3 == 0 ? 3 : 2))) {
					setCorners(0, 0, cornerSize, 0);
				} else if(pos == (cntOfImages-1)) {
					setCorners(0, 0, 0, cornerSize);
				} else {
					setCorners(0,0,0,0);
				}
			}
		}

		// Clearing cancels any pending load, so a recycled holder cannot later show the previous
		// file's image.
		if(TextUtils.isEmpty(viewType.thumb_url)) {
			GlideApp.with(imageView).clear(imageView);
			imageView.setImageDrawable(null);
		} else {
			// RESOURCE caches only the decoded, transformed result, and override decodes at tile
			// size. Both callbacks return false, so Glide still handles success and failure
			// itself.
			glideRequest.clone()
					.load(viewType.thumb_url)
					.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
					.addListener(new RequestListener<Drawable>(){
						@Override
						public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
							return false;
						}

						@Override
						public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
							return false;
						}
					})
					.centerCrop()
					.override(viewType.uiWidth, viewType.uiHeight)
					.into(imageView);
		}
	}
}
