/*
 * Binds a location message: a static map image sized from the content width at a 2:1 ratio over a
 * background with rounded top corners, a warning icon switched by the outcome of the image load,
 * and the address text formatted with the chat's keyword. onBind stores the bound position as a
 * tag on the map container. onClick reads that tag back to ask the listener to open the map and
 * ignores taps before any bind.
 */
package net.brabevel.oitalk.chat.vh;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model.Chat;
import net.brabevel.oitalk.chat.OnChatItemClickListener;

public class VHChatMap extends VHChatProfile {
    protected RoundedImageView ivMap;
    protected TextView tvMapAddr;
    protected View vIcon;
    protected View vMapContainer;
    private FrameLayout imgContainer;
    /**
     * Used for the top corners of both the error background and the map image, so the two outlines
     * line up.
     */
    private int cornerRadius = getDimensionPixelSize(R.dimen.chat_img_radius);
    private final Drawable background;

    public VHChatMap(View view, OnChatItemClickListener onItemClickListener, GlideRequest<Drawable> glideRequest) {
        super(view, onItemClickListener, glideRequest);

        // Only the top corners are rounded, matching the map image drawn above the address.
        this.background = createBackground(cornerRadius, cornerRadius, 0f, 0f);
    }

    private Drawable createBackground(float topLeft, float topRight, float bottomLeft, float bottomRight) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // GradientDrawable takes radii as x,y pairs in the order top-left, top-right,
        // bottom-right, bottom-left, which is why the bottom arguments are swapped here.
        drawable.setCornerRadii(new float[]{
                topLeft, topLeft,
                topRight, topRight,
                bottomRight, bottomRight,
                bottomLeft, bottomLeft
        });
        // This color shows wherever the map image is missing, such as after a failed load clears
        // it.
        drawable.setColor(ContextCompat.getColor(getContext(), R.color.color_map_error_bg));

        return drawable;
    }

    private int getBoundPosition() {
        // -1 means onBind has not stored a position yet; onClick ignores it.
        return vMapContainer.getTag() != null ? (int) vMapContainer.getTag() : -1;
    }

    protected void drawMap(String url, ImageView imageView) {
        // The listener only switches the warning icon. Both callbacks return false, so Glide still
        // applies its normal result or error handling to the target.
        glideRequest.clone()
                .load(url)
                .addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException errors, Object obj, Target<Drawable> target, boolean onLoad) {
                        if (imageView != null) {
                            // Clearing keeps a reused row from showing the previous map when this
                            // load fails.
                            imageView.setImageDrawable(null);
                        }
                        if (vIcon != null) {
                            vIcon.setVisibility(View.VISIBLE);
                        }

                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object obj, Target<Drawable> target, DataSource source, boolean onLoad) {
                        if (vIcon != null) {
                            // Hidden on success so a warning left by an earlier failed bind of
                            // this row does not stay visible.
                            vIcon.setVisibility(View.GONE);
                        }

                        return false;
                    }
                })
                .into(imageView);
    }

    @Override
    void initViews(View v) {
        super.initViews(v);

        this.vMapContainer = findViewById(R.id.v_map_container);
        this.imgContainer = (FrameLayout) this.vMapContainer.findViewById(R.id.v_img_container);
        this.ivMap = (RoundedImageView) findViewById(R.id.map_view);

        this.vIcon = findViewById(R.id.v_icon_warning);
        this.tvMapAddr = (TextView) findViewById(R.id.tv_addr);

        // The address text follows the chat font size, in sp.
        this.tvMapAddr.setTextSize(TypedValue.COMPLEX_UNIT_SP, getFontSize());

        this.imgContainer.setBackground(background);
    }

    @Override
    void onBind(Chat chat, int layoutId, int position, @NonNull List<Object> payloads) {
        super.onBind(chat, layoutId, position, payloads);

        // The container is the content width minus two borders, and the map is two borders
        // narrower again, at a 2:1 ratio. Example: a content width of 600 and a border of 2 give a
        // 596 container and a 592x296 map.
        this.vMapContainer.getLayoutParams().width = getContentMaxWidth() - (getDimensionPixelSize(R.dimen.common_border_size) * 2);
        this.ivMap.getLayoutParams().width = this.vMapContainer.getLayoutParams().width - (getDimensionPixelSize(R.dimen.common_border_size) * 2);
        this.ivMap.getLayoutParams().height = this.ivMap.getLayoutParams().width / 2;
        this.ivMap.setCornerRadius(cornerRadius, cornerRadius, 0, 0);

        drawMap(chat.msg.map.static_url, this.ivMap);

        this.tvMapAddr.setText(formattedString(chat.msg.map.getAddress(), chat.getKeyword()));

        // Stores the bind position for onClick; it reflects the last bind, not the adapter's
        // current position.
        this.vMapContainer.setTag(position);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the background container's id opens the map; other ids do nothing here.
            case R.id.v_bg_container:
                int pos = getBoundPosition();
                if (pos == -1) {
                    return;
                }

                if (getListener() == null) {
                    return;
                }

                getListener().onOpenMap(pos);

                break;
        }
    }
}
