/*
 * Binds an AddInfoItem row that shows a department name, an optional department image and, for
 * department shop codes, a next arrow. onBind casts the item's value to ShopCode to decide
 * clickability. It sets the name, shows the image container only for a department in use, then
 * starts the image load. Clicks forward the holder's current adapter position to the listener.
 */
package net.brabevel.oitalk.settings.qrcode.adapter.vh;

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
import net.brabevel.oitalk.api.model.ShopCode;
import net.brabevel.oitalk.settings.qrcode.model.data.AddInfoItem;

public class VHAddInfoItemT0 extends BaseViewHolder<AddInfoItem, OnRecyclerItemClickListener> {
    /**
     * Java runs field initializers after the super constructor returns, so these lookups run once
     * the base holder has its item view.
     */
    private FrameLayout imageContainer = (FrameLayout) findViewById(R.id.v_img);
    private View defaultIcon = findViewById(R.id.v_def_icon);
    private RoundedImageView imageView = (RoundedImageView) findViewById(R.id.iv_img);
    private TextView nameView = (TextView) findViewById(R.id.tv_name);
    private View nextIcon = findViewById(R.id.v_icon_next);
    private GlideRequest<Drawable> imageRequest;

    public VHAddInfoItemT0(View itemView, OnRecyclerItemClickListener listener, GlideRequest<Drawable> glideRequest) {
        super(itemView, listener);
        imageRequest = glideRequest;
        // Setting a click listener makes the view clickable, so onBind must call setClickable
        // afterwards to turn clicks off for non-department codes.
        itemView.setOnClickListener(this::onViewClicked);
    }

    private void onViewClicked(View view) {
        // The position is read when the click happens, so it reflects any moves since the row was
        // bound.
        if (getListener() != null)
            getListener().onItemClicked(getAbsoluteAdapterPosition());
    }

    /**
     * Returns early for a missing or unused department and leaves the image untouched; onBind
     * hides the container in those same cases.
     */
    private void loadDeptIcon(final Department dept) {
        if (dept == null || dept.isNotUsed()) {
            return;
        }
        String photoUrl = "";

        if (dept.photo != null) {
            photoUrl = dept.photo.getUrl();
        }

        String patternName = dept.getPatternName();

        // With neither a photo nor a pattern, any pending Glide load is cleared first so that an
        // earlier request for this recycled holder cannot land later, and the default icon shows
        // instead.
        if (Utils.isEmpty(photoUrl) && Utils.isEmpty(patternName)) {
            GlideApp.with(imageView).clear(imageView);
            imageView.setImageDrawable(null);
            defaultIcon.setVisibility(View.VISIBLE);
            return;
        }

        defaultIcon.setVisibility(View.GONE);
        final String photoUrl_ = photoUrl;

        // On failure the default icon reappears. Both callbacks return false, so Glide still
        // handles the target as usual. The shared request is cloned below so that this listener
        // stays off the adapter's copy. For example, an empty photo URL with pattern "p1" loads
        // the path from Config.getDeptIconPath() followed by "/p1".
        RequestListener<Drawable> listener = new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                if (imageView != null)
                    imageView.setImageDrawable(null);
                if (defaultIcon != null)
                    defaultIcon.setVisibility(View.VISIBLE);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        };

        // Without a photo URL, fall back to the department's pattern icon
        imageRequest.clone()
                .listener(listener)
                .load(Utils.isEmpty(photoUrl_) ?
                        Uri.parse(Config.getDeptIconPath() + "/" + patternName) : photoUrl)
                .into(imageView);
    }

    private void setDeptName(final String name) {
        if (nameView == null)
            return;
        // A null or empty name shows the department-selection label instead.
        nameView.setText(Utils.isEmpty(name) ? getString(R.string.label_department_selection) : name);
    }

    @Override
    public void onBind(AddInfoItem item, @NonNull List<Object> payloads) {
        // The item's value must be a ShopCode or null, or the cast throws.
        ShopCode shopCode = (ShopCode) item.getValue();
        Department dept = item.getDept();
        boolean clickable = false;

        if (shopCode != null)
            clickable = shopCode.isDepartment();

        setDeptName(dept != null ? dept.name : "");
        // This uses the same test as loadDeptIcon's early return, so the container is hidden
        // exactly when no load is attempted.
        imageContainer.setVisibility(dept != null && !dept.isNotUsed() ? View.VISIBLE : View.GONE);

        loadDeptIcon(dept);

        nextIcon.setVisibility(clickable ? View.VISIBLE : View.GONE);
        itemView.setClickable(clickable);
    }
}
