package net.brabevel.oitalk.chat.vh;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;

import java.util.List;

import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model.Chat;
import net.brabevel.oitalk.chat.OnChatItemClickListener;

/**
 * View holder for a video message. It uses the image row: the thumbnail is drawn like an image,
 * the center icon marks it as a video, and a tap opens the video instead of the image viewer.
 */
public class VHChatVideo extends VHChatImg {

    public VHChatVideo(View v, OnChatItemClickListener l, GlideRequest<Drawable> glideRequest) {
        super(v, l, glideRequest);
    }

    @Override
    void onBind(Chat chat, int layoutId, int position, @NonNull List<Object> payloads) {
        super.onBind(chat, layoutId, position, payloads);

        setEmptyIconVisible(true);
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.v_img_container:
                if (getListener() == null) {
                    return;
                }

                getListener().onOpenVideo(getAbsoluteAdapterPosition());

                break;

            default:
                super.onClick(view);
        }
    }
}
