/*
 * Binds one department row: the name label, an avatar loaded through Glide, and one trailing
 * indicator chosen by the item type. The avatar comes from the photo URL or, when there is none,
 * from a pattern icon under the configured department icon path. With neither, or when loading
 * fails, the default icon is shown instead. A click anywhere on the row is forwarded to the
 * listener as the holder's adapter position.
 */
package net.brabevel.oitalk.settings.dept.adapter.vh;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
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
import net.brabevel.oitalk.Config;
import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.api.model.Photo;

public class VHDept extends BaseViewHolder<Department, OnRecyclerItemClickListener> {

    /**
     * The adapter's shared request template, cloned before each use.
     */
    private GlideRequest<Drawable> imageRequest;

    private FrameLayout imageContainer;
    private View defaultIcon;
    private RoundedImageView avatarImage;
    private TextView nameLabel;
    private View nextIcon;
    private View radioView;
    private View checkView;

    public VHDept(final View itemView, OnRecyclerItemClickListener listener, GlideRequest<Drawable> imageRequest) {
        super(itemView, listener);
        this.imageRequest = imageRequest;

        imageContainer = (FrameLayout) findViewById(R.id.v_img);
        defaultIcon = findViewById(R.id.v_def_icon);
        avatarImage = (RoundedImageView) findViewById(R.id.iv_img);
        nameLabel = (TextView) findViewById(R.id.tv_name);
        nextIcon = findViewById(R.id.v_icon_next);
        radioView = findViewById(R.id.v_radio);
        checkView = findViewById(R.id.v_check);

        itemView.setOnClickListener((v) -> onRowClicked(v));

    }

    private void loadIcon(Department department) {
        // Departments that are not used get no icon work at all; onBind hides their image
        // container.
        if (department == null || department.isNotUsed()) {
            return ;
        }

        String url = "";
        Photo photo = department.photo;
        if (photo != null) {
            url = photo.getUrl();
        }
        String patternName = department.getPatternName();

        // Clearing the Glide target cancels any pending load on a recycled holder, so an earlier
        // department's image cannot arrive late into this row.
        if (Utils.isEmpty(url) && Utils.isEmpty(patternName)) {
            GlideApp.with(avatarImage).clear(avatarImage);
            avatarImage.setImageDrawable(null);
            defaultIcon.setVisibility(View.VISIBLE);
            return;
        }
        // Hidden before loading so the avatar can show; onLoadFailed makes it visible again if the
        // load fails.
        defaultIcon.setVisibility(View.GONE);

        // Without a photo URL, fall back to the bundled pattern icon
        Object identifier = Utils.isEmpty(url) ? Uri.parse(Config.getDeptIconPath() + "/" + patternName) : url;

        // clone() gives this load its own copy, so setting the listener and model does not alter
        // the adapter's shared request.
        imageRequest
                .clone()
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model,
                                                   Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Returning false lets Glide set the drawable on the target itself.
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // On failure the avatar is emptied and the default icon comes back.
                        // Returning false still lets Glide run its normal failure handling on the
                        // target.
                        if (avatarImage != null) {
                            avatarImage.setImageDrawable(null);
                        }
                        if (defaultIcon != null) {
                            defaultIcon.setVisibility(View.VISIBLE);
                        }
                        return false;
                    }
                })
                .load(identifier)
                .into(avatarImage);
    }

    private void onRowClicked(final View view) {
        // The position is forwarded as-is, including RecyclerView.NO_POSITION if the holder is no
        // longer bound.
        if (getListener() != null) getListener().onItemClicked(getAbsoluteAdapterPosition());
    }

    @Override
    public void onBind(final Department entity, @NonNull final List<Object> payloads) {
        loadIcon(entity);
        nameLabel.setText(entity.getName());
        // Only type 3 rows highlight the name when checked. Every other type resets the selected
        // state, because a recycled view keeps whatever state it last had.
        if (entity.getItemType() == 3) {
            nameLabel.setSelected(entity.isChecked());
        } else {
            nameLabel.setSelected(false);
        }
        imageContainer.setVisibility(entity.isNotUsed() ? View.GONE : View.VISIBLE);
        // Type 2 shows a radio that mirrors isChecked, and type 3 shows a check mark. Any other
        // type shows the next arrow only for departments that are not leaves. For example, a type
        // 1 non-leaf row shows the arrow and hides both the radio and the check.
        if (entity.getItemType() == 2 || entity.getItemType() == 3) {
            if (entity.getItemType() == 2) {
                radioView.setVisibility(View.VISIBLE);
                radioView.setSelected(entity.isChecked());
                checkView.setVisibility(View.GONE);
            } else {
                // An unchecked row is set INVISIBLE rather than GONE, so the check mark's space
                // stays reserved and the layout does not shift when it is toggled.
                checkView.setVisibility(entity.isChecked() ? View.VISIBLE : View.INVISIBLE);
                radioView.setVisibility(View.GONE);
            }
            nextIcon.setVisibility(View.GONE);
        } else {
            nextIcon.setVisibility(entity.is_leaf ? View.GONE : View.VISIBLE);
            radioView.setVisibility(View.GONE);
            checkView.setVisibility(View.GONE);
        }
    }
}
