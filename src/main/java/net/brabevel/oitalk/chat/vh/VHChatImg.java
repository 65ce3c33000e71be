/*
 * Binds an image chat message into a reused list row: it sizes the image container to fit the
 * content width and a height cap taken from the screen, loads the thumbnail, shows a GIF badge for
 * GIF files and, for self-destructing messages, a remaining-time label. initViews caches the views
 * and wires the container's click and long press. onBind runs on every bind and uses those fields,
 * so initViews must run first. A tap on the container asks the listener to open the image, and a
 * long press asks it to open the menu, both with the adapter position at the moment of the event.
 */
package net.brabevel.oitalk.chat.vh;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import net.brabevel.common.util.DisplayUtil;
import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model.Chat;
import net.brabevel.oitalk.api.model.ChatMessage;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.chat.OnChatItemClickListener;

public class VHChatImg extends VHChatProfile {
    private ConstraintLayout imgContainer;
    private RoundedImageView image;
    private View emptyIcon, gifIcon;
    private TextView bombTimeText;

    public VHChatImg(View v, OnChatItemClickListener l, GlideRequest<Drawable> glideRequest) {
        super(v, l, glideRequest);
    }

    /**
     * Hides the label when the remaining time is negative and fills it otherwise. formatBombTime
     * treats the value as whole seconds.
     */
    private void updateBombTime(Chat chat) {
        int remainTime = chat.getRemainBombTime();
        this.bombTimeText.setVisibility(remainTime < 0 ? View.GONE : View.VISIBLE);
        if (remainTime < 0) {
            return;
        }
        this.bombTimeText.setText(formatBombTime(remainTime));
    }

    /**
     * Splits seconds into hours, minutes and seconds, leaves out zero hours or minutes but always
     * writes seconds, then wraps the text in the destroy-time template. For 3725 it writes 1 hour,
     * 2 minutes and 5 seconds; for 45 it writes only seconds; for 0 it still writes 0 seconds.
     */
    private String formatBombTime(int remainTime) {
        StringBuilder sb = new StringBuilder();
        int hours = remainTime / 3600;
        int mins = (remainTime % 3600) / 60;
        int secs = remainTime % 60;
        if (hours > 0) {
            sb.append(hours);
            sb.append(getString(R.string.label_hours));
        }

        if (mins > 0) {
            sb.append(mins);
            sb.append(getString(R.string.label_min));
        }

        sb.append(secs);
        sb.append(getString(R.string.label_sec));

        return String.format(getString(R.string.destroy_message_time), sb.toString());
    }

    /**
     * Returning true consumes the long press, so the container's click handler does not also fire.
     * Returning false when no listener is attached lets the event go on.
     */
    private boolean openMenuList(View v) {
        if (getListener() != null) {
            getListener().onOpenMenuList(getAbsoluteAdapterPosition());

            return true;
        }

        return false;
    }

    protected void drawImage(ImageView imageView, String url) {
        GlideRequest<Drawable> req = glideRequest;
        // Without a request the view is cleared, so a reused row never keeps a previous message's
        // picture.
        if (req == null) {
            imageView.setImageDrawable(null);
            return;
        }

        // Cloned so the load and target apply to this call only and the shared request stays
        // reusable.
        req.clone()
                .load(url)
                .into(imageView);
    }

    @Override
    protected int getContentMaxWidth() {
        // Image rows are 8dp narrower than the parent's content width; resizeImageView and
        // resizeView both size against this value.
        return super.getContentMaxWidth() - getDimensionPixelSize(R.dimen.dimen_8dp);
    }

    @Override
    void initViews(View v) {
        super.initViews(v);

        this.imgContainer = (ConstraintLayout) findViewById(R.id.v_img_container);
        // The empty-state icon is looked up inside the image container rather than in the whole
        // row.
        this.emptyIcon = this.imgContainer.findViewById(R.id.v_icon);
        this.image = (RoundedImageView) findViewById(R.id.iv_img);
        this.gifIcon = findViewById(R.id.v_icon_gif);
        this.bombTimeText = (TextView) findViewById(R.id.tv_bomb_time);

        this.imgContainer.setOnClickListener(this);
        this.imgContainer.setOnLongClickListener(this::openMenuList);
    }

    @Override
    void onBind(Chat chat, int layoutId, int position, @NonNull List<Object> payloads) {
        super.onBind(chat, layoutId, position, payloads);

        ChatMessage msg = chat.msg;
        _File file = msg.file;

        boolean bombed = msg.bomb;

        int padding4 = getDimensionPixelSize(R.dimen.chat_padding);

        resizeImageView(this.imgContainer, file.getMaxWidth(), file.getMaxHeight());

        drawImage(this.image, file.thumb_url);

        this.gifIcon.setVisibility(file.isGif() ? View.VISIBLE : View.GONE);

        // Reset on every bind because rows are reused; it is shown again only for bomb messages
        // whose remaining time is not negative.
        this.bombTimeText.setVisibility(View.GONE);

        this.bombTimeText.setPadding(padding4, padding4, padding4, padding4);

        if (bombed) {
            updateBombTime(chat);
        }
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View view) {
        // Only the image container is handled here; taps on any other view go to the parent's
        // handler.
        switch (view.getId()) {
            case R.id.v_img_container:
                if (getListener() == null) {
                    return;
                }

                getListener().onOpenImage(getAbsoluteAdapterPosition());

                break;

            default:
                super.onClick(view);
        }
    }

    /**
     * Fits the image inside the content width and 80% of the screen height left after subtracting
     * the eb_min_h and action bar dimensions. Image dimensions that are not positive fall back to
     * a square of the content width, and Math.max(1, …) avoids dividing by zero. Example: with
     * width 600 and height cap 1000, a 1200x800 image gets scale min(0.5, 1.25) = 0.5 and becomes
     * 600x400; a 300x3000 image gets scale 1/3 and becomes 100x1000.
     */
    protected void resizeImageView(ConstraintLayout imgContainer, int maxWidth, int maxHeight) {
        int w = getContentMaxWidth();
        int h = (int) ((DisplayUtil.getDisplayHeight(getContext()) - (getDimensionPixelSize(R.dimen.eb_min_h) + getDimensionPixelSize(R.dimen.common_actionbar_size))) * 0.8);
        int _maxWidth = maxWidth > 0 ? maxWidth : w;
        int _maxHeight = maxHeight > 0 ? maxHeight : w;
        double scale = Math.min(w / (double) Math.max(1, _maxWidth), h / (double) Math.max(1, _maxHeight));
        int _w = (int) (_maxWidth * scale);
        _w = _w <= w ? _w : w;
        int _h = (int) (_maxHeight * scale);
        _h = _h <= h ? _h : h;

        // The cast requires the container's parent to be a LinearLayout; any other parent throws
        // ClassCastException.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imgContainer.getLayoutParams();
        lp.width = _w;
        lp.height = _h;

        imgContainer.setLayoutParams(lp);
    }

    /**
     * Scales by width alone, so the result spans the content width and the height is not capped:
     * at width 600, a 300x200 image becomes 600x400.
     */
    protected void resizeView(ConstraintLayout imgContainer, int maxWidth, int maxHeight) {
        int w = getContentMaxWidth();
        int _maxWidth = maxWidth > 0 ? maxWidth : w;
        int _maxHeight = maxHeight > 0 ? maxHeight : w;
        float scale = w / (float) _maxWidth;
        int _w = (int) (_maxWidth * scale);
        _w = _w <= w ? _w : w;
        int _h = (int) (_maxHeight * scale);

        imgContainer.getLayoutParams().width = _w;
        imgContainer.getLayoutParams().height = _h;
    }

    protected void setEmptyIconVisible(boolean visible) {
        // Does nothing when the icon field is null.
        if (this.emptyIcon == null) {
            return;
        }

        this.emptyIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
