/*
 * Binds one group row in a selection list: a label, an optional status tag, a sized image and a
 * tappable container. The constructor looks up the views once and routes container taps to the
 * listener with the row's adapter position. onBind fills the views for each group and can disable
 * the row. loadPhoto loads the image through a clone of the shared Glide request, so the
 * placeholder and error drawables set per load stay off the shared request.
 */
package net.brabevel.oitalk.group;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.Photo;
import net.brabevel.oitalk.organization.GroupPatternImages;

public class VHGroupSelection extends BaseViewHolder<Group, OnRecyclerItemClickListener> {

    private ConstraintLayout itemContainer;
    private TextView label;
    private RoundedImageView img;
    private TextView state;

    /**
     * Shared request handed in by the adapter; it is only ever used through clone() in loadPhoto.
     */
    private GlideRequest<Drawable> glideRequest;
    public VHGroupSelection(View itemView, OnRecyclerItemClickListener listener, GlideRequest<Drawable> glideRequest) {
        super(itemView, listener);
        this.glideRequest = glideRequest;

        itemContainer = findViewById(R.id.v_item_container);
        label = findViewById(R.id.tv_label);
        img = findViewById(R.id.iv_img);
        state = findViewById(R.id.tv_state);

        itemContainer.setOnClickListener((view) -> {
            handleItemClick(listener, view);
        });
    }

    /**
     * A non-empty thumbnail URL wins; otherwise Glide loads the pattern resource id looked up by
     * the photo's pattern name, and a null photo leaves both values empty.
     */
    private void loadPhoto(ImageView imageView, Photo photo) {
        String thumbUrl = "";
        String patternName = "";
        if (photo != null) {
            thumbUrl = photo.getThumbUrl();
            patternName = photo.getPatternName();
        }

        // Fall back to the pattern image when there is no thumbnail
        Object image = !Utils.isEmpty(thumbUrl) ? thumbUrl : GroupPatternImages.getPatternResId(patternName);
        // The default pattern shows while the image loads and also replaces it when the load
        // fails.
        glideRequest.clone().placeholder(GroupPatternImages.getDefPatternResId()).error(GroupPatternImages.getDefPatternResId())
                .load(image).into(imageView);
    }

    /**
     * A null listener makes the tap a no-op; the position is read at tap time, so it follows any
     * moves made after the bind.
     */
    private void handleItemClick(OnRecyclerItemClickListener listener, View view) {
        if (listener == null) {
            return;
        }

        listener.onItemClicked(getAbsoluteAdapterPosition());
    }

    @Override
    public void onBind(Group d, @NonNull List<Object> payloads) {
        itemContainer.setBackgroundResource(d.isShopType() ? R.drawable.group_type_selection_bg0_selector :
                R.drawable.group_type_selection_bg1_selector);

        label.setText(d.getName());
        // Registration state 7 is checked first, so a group that is both paused and expired shows
        // the red pause tag; both tagged cases disable the container, so taps on it are not
        // delivered.
        if (d.reg_state == 7) {
            state.setVisibility(View.VISIBLE);
            state.setText(getString(R.string.label_state_pause));
            state.setBackgroundResource(R.drawable.round_rect_red);

            itemContainer.setEnabled(false);
        } else if (d.isExpire()) {
            state.setVisibility(View.VISIBLE);
            state.setText(getString(R.string.label_expired));
            state.setBackgroundResource(R.drawable.round_rect_blue);

            itemContainer.setEnabled(false);
        } else {
            // Holders are recycled, so this branch must hide the tag and re-enable the container,
            // or a row last bound to a paused group would stay tagged and dead.
            state.setVisibility(View.GONE);
            itemContainer.setEnabled(true);
        }

        // 高度
        int h = getDimensionPixelSize(R.dimen.group_selection_item_photo_h);

        // 宽度
        if (d.isShopType()) {
            // Shop groups get a square image whose width equals the height dimension; other groups
            // take a separate width dimension with the same height.
            img.getLayoutParams().width = h;
        } else {
            img.getLayoutParams().width = getDimensionPixelSize(R.dimen.group_selection_item_photo_w);
        }
        img.getLayoutParams().height = h;
        loadPhoto(img, d.photo);

    }
}
