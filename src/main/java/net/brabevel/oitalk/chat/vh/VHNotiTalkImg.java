/*
 * Renders an image notification talk. On bind it sizes the image container from the attached
 * file's dimensions, loads the thumbnail with Glide and shows a GIF badge for animated files. Taps
 * and long presses on the container are forwarded to the listener with the adapter position.
 */
package net.brabevel.oitalk.chat.vh;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model.Chat;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.chat.OnNotiTalkItemClickListener;

public class VHNotiTalkImg extends VHNotiTalkProfile {
    private ConstraintLayout imageContainer = findViewById(R.id.v_img_container);
    private RoundedImageView imageView = findViewById(R.id.iv_img);
    private View gifIcon = findViewById(R.id.v_icon_gif);

    public VHNotiTalkImg(View itemView, OnNotiTalkItemClickListener listener, GlideRequest<Drawable> glide) {
        super(itemView, listener, glide);
        imageContainer.setOnClickListener(v->onImageClick(v));
        imageContainer.setOnLongClickListener(v->onImageLongClick(v));
    }

    private void drawImage(ImageView imageView, String url) {
        // Without a Glide request the image is cleared, so a reused holder does not keep the
        // previous picture.
        if (glideRequest == null) {
            imageView.setImageDrawable(null);
            return;
        }

        glideRequest.clone().load(url).into(imageView);
    }

    private void onImageClick(View v) {
        if (getListener() != null)
            getListener().onClickImage(getAbsoluteAdapterPosition());
    }

    private boolean onImageLongClick(View v) {
        if (getListener() != null)
            getListener().onLongClickImage(getAbsoluteAdapterPosition());
        // Returning true consumes the long press so it is not also handled as a click.
        return true;
    }

    // scales the image to fit the content width and 80% of the display height below the action bar
    private void resizeImageView(ConstraintLayout imgContainer, int originWidth, int originHeight) {
        final int screenWidth = getContentMaxWidth();
        final int screenHeight = (int) (0.8 * (getDisplayHeight() - getDimensionPixelSize(R.dimen.common_actionbar_size)));

        // Missing dimensions (0 or less) fall back to the content width for both sides, and the
        // ratios below divide by at least 1.
        int maxWidth = originWidth > 0 ? originWidth : screenWidth;
        int maxHeight = originHeight > 0 ? originHeight : screenWidth;

        double widthRatio = screenWidth / (double) Math.max(1, originWidth);
        double heightRatio = screenHeight / (double) Math.max(1, originHeight);
        // The smaller ratio keeps the aspect ratio while fitting both limits. With a 1000-wide,
        // 1600-high box, a 2000x1000 file gives ratios 0.5 and 1.6, so 1000x500. Small images
        // scale up the same way, so 100x50 also becomes 1000x500.
        double finalRatio = Math.min(widthRatio, heightRatio);

        int width = (int) ((double) maxWidth * finalRatio);
        int height = (int) ((double) maxHeight * finalRatio);

        // Clamping matters when dimensions are missing: a 0x0 file yields ratios of 1000 and 1600,
        // and the clamp turns the result into the full 1000x1600 box.
        int newWidth = Math.min(width, screenWidth);
        int newHeight = Math.min(height, screenHeight);

        ConstraintLayout.LayoutParams containerParam = (ConstraintLayout.LayoutParams)imgContainer.getLayoutParams();
        containerParam.width = newWidth;
        containerParam.height= newHeight;
        imgContainer.setLayoutParams(containerParam);

        if (imageView != null) {
            imageView.getLayoutParams().width = newWidth;
            imageView.getLayoutParams().height = newHeight;

            // A 1dp margin on every side insets the image inside the container, which keeps the
            // full computed size.
            int margin = imageView.getContext().getResources().getDimensionPixelSize(R.dimen.dimen_1dp);

            ((ViewGroup.MarginLayoutParams)imageView.getLayoutParams()).setMargins(margin, margin, margin, margin);
        }
    }

    @Override
    public void onBind(Chat item, @NonNull List<Object> payloads) {
        super.onBind(item, payloads);
        // The message must carry file info; sizing is applied before the thumbnail load.
        final _File fileInfo = item.msg.file;
        resizeImageView(imageContainer, fileInfo.getMaxWidth(), fileInfo.getMaxHeight());
        drawImage(imageView, fileInfo.getThumbUrl());
        gifIcon.setVisibility(fileInfo.isGif() ? View.VISIBLE : View.GONE);
    }
}
