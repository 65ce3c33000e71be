/*
 * Shows an image message in the live chat. onBind runs the base binding first (time, unread count,
 * sending and resend state), then sizes the image container from the file's dimensions, marks GIFs
 * and loads the message's URI through Glide. A tap on the container reports the row's adapter
 * position to the listener's onShowImage; a long press reaches the base onLongClick, which returns
 * false.
 */
package net.brabevel.oitalk.chat.livechat;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import java.util.List;

import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.chat.livechat.api.model.LiveChatMessage;

/**
 * Live chat image row. Sent and received images are both files on this device (received ones are
 * written to the cache when they arrive); a tap opens the image viewer.
 */
public class VHLiveChatImg extends VHLiveChatBase {
    private View imgContainer;
    private ImageView image;
    private View gifIcon;

    public VHLiveChatImg(View itemView, OnLiveChatItemClickListener listener, GlideRequest<Drawable> glideRequest) {
        super(itemView, listener, glideRequest);

        imgContainer = findViewById(R.id.v_img_container);
        image = findViewById(R.id.iv_img);
        gifIcon = findViewById(R.id.v_icon_gif);

        // The holder itself is the listener; onClick tells the container apart by its view id.
        imgContainer.setOnClickListener(this);
        imgContainer.setOnLongClickListener(this);
    }

    /**
     * Fits the image into the content width keeping its aspect ratio; an unknown size gives a
     * square.
     */
    private void resizeImage(LiveChatMessage._File file) {
        int w = getContentMaxWidth();
        int imgW = file.getWidth() > 0 ? file.getWidth() : w;
        int imgH = file.getHeight() > 0 ? file.getHeight() : w;
        // Images are only shrunk, never enlarged: with w 600, a 1200x800 file gives scale 0.5 and
        // a 600x400 box, while a 300x200 file keeps scale 1 and stays 300x200. When both sizes are
        // unknown, the box is w by w.
        double scale = Math.min(1.0, w / (double) Math.max(1, imgW));

        ViewGroup.LayoutParams lp = imgContainer.getLayoutParams();
        lp.width = (int) (imgW * scale);
        lp.height = (int) (imgH * scale);
        imgContainer.setLayoutParams(lp);
    }

    @Override
    public void onBind(LiveChatMessage item, @NonNull List<Object> payloads) {
        super.onBind(item, payloads);

        // Without a file the image is cleared and the sizing, GIF mark and load are skipped.
        if (item.file == null) {
            image.setImageDrawable(null);
            return;
        }

        resizeImage(item.file);
        if (gifIcon != null) {
            gifIcon.setVisibility(item.file.isGif() ? View.VISIBLE : View.GONE);
        }

        // Clearing here keeps a recycled row from showing the image it was last bound to.
        if (glideRequest == null) {
            image.setImageDrawable(null);
            return;
        }
        glideRequest.clone()
                .load(item.getUri())
                .into(image);
    }

    @Override
    public void onClick(View v) {
        // Only the container's click is handled here; any other view goes to the base onClick.
        if (v.getId() == R.id.v_img_container) {
            if (getListener() != null) {
                getListener().onShowImage(getAbsoluteAdapterPosition());
            }
            return;
        }
        super.onClick(v);
    }
}
