/*
 * Holds one thumbnail in the snap list. On bind it shows the focus overlay only for the selected
 * file and loads the thumbnail URL into the rounded image through a copy of the shared request. A
 * click reports the holder's adapter position to the listener.
 */
package net.brabevel.oitalk.imageviewer;

import android.graphics.drawable.Drawable;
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

import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.api.model._File;

public class VHSnapItem extends BaseViewHolder<_File, OnRecyclerItemClickListener> {
    private final RoundedImageView imageView;
    private final View focusView;
    /**
     * The focus view starts visible and the border unselected; onBind then sets the focus view for
     * each item.
     */
    public VHSnapItem(View itemView, OnRecyclerItemClickListener listener, GlideRequest<Drawable> glide) {
        super(itemView, listener, glide);
        imageView = (RoundedImageView) findViewById(R.id.v_img);
        focusView = findViewById(R.id.v_focus);
        focusView.setVisibility(View.VISIBLE);
        View border = findViewById(R.id.v_border);
        border.setSelected(false);
        itemView.setOnClickListener(v->handleClick(v));
    }

    /**
     * Returns without effect when no listener is set; the position can be RecyclerView.NO_POSITION
     * (-1) for a holder that is not bound, and it is passed on unchanged.
     */
    private void handleClick(View v){
        if(getListener() == null){
            return;
        }
        getListener().onItemClicked(getAbsoluteAdapterPosition());
    }

    @Override
    public void onBind(_File data, @NonNull List<Object> payloads) {
        // Visibility and selected state follow the same flag, so unselected items have the focus
        // view both hidden and deselected.
        focusView.setVisibility(data.isSelected() ? View.VISIBLE : View.GONE);
        focusView.setSelected(data.isSelected());
        // Cloning keeps this load's options out of the shared request; DATA caches the downloaded
        // source data, and both callbacks return false so Glide still does its default failure
        // handling and sets the drawable on success.
        glideRequest.clone().load(data.getThumbUrl())
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                        return false;
                    }
                })
                .into(imageView);
    }
}
