/*
 * Binds one live chat text message into a list row: an optional large emoticon image, a text
 * bubble with clickable links, and an optional link preview card. The constructor looks up the
 * views, sets the text size and width limits, and routes link and container clicks to the
 * listener. Each onBind call picks the bubble's visibility, alignment, width and background, then
 * resolves a preview for the first link in the text. The preview comes from the message itself or
 * the UrlPreviewDB cache; when neither has one, the listener is asked to fetch it and the card
 * stays hidden until a later bind.
 */
package net.brabevel.oitalk.chat.livechat;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Placeholder;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model.UrlPreview;
import net.brabevel.oitalk.chat.livechat.api.model.LiveChatMessage;
import net.brabevel.oitalk.customview.textview.LinkEnabledTextViewV2;
import net.brabevel.oitalk.customview.textview.TextViewLinkMovement;
import net.brabevel.oitalk.database.UrlPreviewDB;
import net.brabevel.oitalk.emoticon.EmoticonTags;
import net.brabevel.oitalk.emoticon.Emoticons;

public class VHLiveChatMsg extends VHLiveChatBase {

    private LinearLayout contentContainer;
    private ImageView emoticonImage;
    private Placeholder placeholder;
    private LinkEnabledTextViewV2 msgText;
    private View urlPreview;
    private FrameLayout imgUrlContainer;
    private ConstraintLayout bottomContainer;
    private View emptyUrlImage;
    private RoundedImageView urlImage;
    private TextView titleText, descText, urlText;
    private View divider;

    public VHLiveChatMsg(View itemView, OnLiveChatItemClickListener listener, GlideRequest<Drawable> glideRequest) {
        super(itemView, listener, glideRequest);

        contentContainer = (LinearLayout) findViewById(R.id.v_content_container);
        emoticonImage = (ImageView) findViewById(R.id.iv_emoticon_big);
        placeholder = (Placeholder) findViewById(R.id.place_holder);
        msgText = (LinkEnabledTextViewV2) findViewById(R.id.tv_msg);
        urlPreview = findViewById(R.id.v_url_preview);
        imgUrlContainer = (FrameLayout) findViewById(R.id.v_img_url_container);
        bottomContainer = (ConstraintLayout) findViewById(R.id.v_bottom_container);
        // The empty-image placeholder and the divider are looked up inside the preview card rather
        // than across the whole row.
        emptyUrlImage = urlPreview.findViewById(R.id.v_empty_url_image);
        urlImage = (RoundedImageView) findViewById(R.id.iv_url_img);
        titleText = (TextView) findViewById(R.id.tv_title);
        descText = (TextView) findViewById(R.id.tv_desc);
        urlText = (TextView) findViewById(R.id.tv_url);
        divider = urlPreview.findViewById(R.id.v_div);

        // The preference-based size set here is replaced in applyBubbleBackground for every
        // message that is not a basic-tag-only message.
        msgText.setTextSize(TypedValue.COMPLEX_UNIT_SP, getFontSize());
        msgText.setMaxWidth(getDisplayWidth());
        msgText.setMovementMethod(new TextViewLinkMovement(
                new TextViewLinkMovement.OnTextViewClickMovementListener() {
                    @Override
                    public void onLinkClicked(String url, TextViewLinkMovement.LinkType type) {
                        // Only link taps are forwarded, together with the link type the movement
                        // method detected; long presses on text do nothing here.
                        if (getListener() != null) ((OnLiveChatItemClickListener) getListener()).onHyperLink(url, type);
                    }

                    @Override
                    public void onLongClick(String text) {

                    }
                },
                getContext(),
                contentContainer));

        // Taps on the bubble and on the preview card both go to this holder's onClick, which
        // leaves the handling to the base class.
        contentContainer.setOnClickListener(this);
        urlPreview.setOnClickListener(this);
    }

    @Override
    public boolean onLongClick(View v) {
        return super.onLongClick(v);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    /**
     * Chooses the image source from the tag kind: basic tags load a bundled resource, extend tags
     * load a local file path as a Uri, and anything else loads a remote URL. It returns without
     * loading when the tag is empty, when no Glide request was supplied, or when no URL is found.
     */
    private void drawEmoticon(String emot, ImageView imageView) {
        if (Utils.isEmpty(emot) || glideRequest == null) return;

        RequestBuilder<Drawable> builder;
        if (EmoticonTags.isBasicTag(emot)) {
            builder = glideRequest.load(EmoticonTags.findBasicIconResByTag(emot, true));
        } else if (EmoticonTags.isExtendTag(emot)) {
            builder = glideRequest.load(Uri.parse(Emoticons.getPath(emot, true)));
        } else {
            String url = Emoticons.getUrl(emot);
            if (Utils.isEmpty(url)) return;

            builder = glideRequest.load(url);
        }

        builder.into(imageView);
    }

    private int getFontSize() {
        int fontSize = PreferenceUtil.getInstance().getChatFontSize();
        // A stored size of zero or less counts as unset and falls back to the medium font size
        // resource.
        if (fontSize <= 0) fontSize = getContext().getResources().getInteger(R.integer.font_size_medium);

        return fontSize;
    }

    private int getTextWidth(TextView tv, String text) {
        return Emoticons.getTextWidth(tv, text);
    }

    private boolean isBasicTagMessage(String msg) {
        // The cheap bracket check runs first, so only strings containing both "(" and ")" reach
        // EmoticonTags.isBasicTag.
        return msg.indexOf("(") >= 0 && msg.lastIndexOf(")") >= 0 ?
                EmoticonTags.isBasicTag(msg) :
                false;
    }

    private void setLayoutGravity(View view, boolean isOwner) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.gravity = isOwner ? Gravity.END : Gravity.START;
        view.setLayoutParams(params);
    }

    private void resizeUrlPreview(boolean isOwner) {
        if (urlPreview == null) return;

        int margin = getDimensionPixelSize(R.dimen.dimen_5dp);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) urlPreview.getLayoutParams();
        // The card takes 80% of the content width, and the image is half as tall as it is wide.
        // For example, a content width of 500 px gives a 400 px card and a 400x200 px image.
        params.width = (int) (getContentMaxWidth() * 0.8f);
        params.setMargins(0, margin, 0, 0);

        urlImage.getLayoutParams().width = params.width;
        urlImage.getLayoutParams().height = params.width / 2;

        urlPreview.setLayoutParams(params);
        bottomContainer.getLayoutParams().width = params.width;
    }

    private void applyBubbleBackground(LinearLayout cc, TextView tv, LiveChatMessage message, boolean isBasicTagMsg) {
        int drawableId, fontSize;
        // Basic-tag-only messages get a transparent bubble and keep the font size set in the
        // constructor. fontSize is only assigned and used in the other branch.
        if (isBasicTagMsg) {
            /**
             * 베이직 태그만 있는 경우
             */
            drawableId = R.drawable.message_bubble_transparent2;
        } else {
            boolean firstMsg = message.equals(getFirstMessage().seqno);
            boolean isOwner = message.isOwner();
            if (firstMsg) {
                drawableId = isOwner ?
                        R.drawable.livechat_message_big_bubble_me_bg_selector :
                        R.drawable.livechat_message_big_bubble_you_bg_selector;
                // getDimensionPixelSize already returns pixels, which is why the size is applied
                // with COMPLEX_UNIT_PX and not SP.
                fontSize = getContext().getResources().getDimensionPixelSize(R.dimen.font_size_20);
            } else {
                drawableId = isOwner ?
                        R.drawable.livechat_message_bubble_me_no_tail_bg_selector :
                        R.drawable.livechat_message_bubble_you_no_tail_bg_selector;
                fontSize = getContext().getResources().getDimensionPixelSize(R.dimen.font_size_16);
            }

            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        }

        cc.setBackgroundResource(drawableId);
    }

    protected void drawUrlPreview(UrlPreview preview, boolean isOwner) {
        if (preview == null) {
            urlPreview.setVisibility(View.GONE);
            return;
        } else urlPreview.setVisibility(View.VISIBLE);

        resizeUrlPreview(isOwner);

        String url = preview.getImageUrl();
        if (Utils.isEmpty(url)) {
            imgUrlContainer.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            imgUrlContainer.setVisibility(View.VISIBLE);
            urlImage.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            if (emptyUrlImage != null) emptyUrlImage.setVisibility(View.VISIBLE);

            // clone() gives this load its own builder, so the listener added here does not stay on
            // the shared glideRequest. The empty placeholder stays visible until onResourceReady
            // hides it. On failure the image view is hidden and the placeholder stays. Both
            // callbacks return false, so Glide still does its normal handling of the target.
            glideRequest
                    .clone()
                    .load(url)
                    .addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            if (urlImage != null) urlImage.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (emptyUrlImage != null) emptyUrlImage.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(urlImage);
        }

        titleText.setText(preview.title != null ? preview.title : "");
        // An empty description falls back to a "click the link" string, and the footer shows the
        // site name or, failing that, the raw URL.
        descText.setText(!Utils.isEmpty(preview.description) ?
                preview.description :
                getString(R.string.msg_url_link_click));

        urlText.setText(!Utils.isEmpty(preview.site_name) ?
                preview.site_name : preview.url);
    }

    @Override
    public void onBind(LiveChatMessage item, @NonNull List<Object> payloads) {
        super.onBind(item, payloads);

        if (!Utils.isEmpty(item.emoticon)) {
            emoticonImage.setVisibility(View.VISIBLE);
            drawEmoticon(item.emoticon, emoticonImage);
        } else {
            emoticonImage.setVisibility(View.GONE);
        }

        // With no text, the Placeholder takes the time layout's place, the bubble is hidden, and
        // the method returns before any link handling; the emoticon set above stays as it is.
        if (item.msg.length() <= 0) {
            if (placeholder != null) placeholder.setContentId(R.id.msg_time_layout);
            contentContainer.setVisibility(View.GONE);
            return;
        } else if (placeholder != null) placeholder.setContentId(View.NO_ID);

        boolean isBasicTagMsg = isBasicTagMessage(item.msg);
        contentContainer.setVisibility(View.VISIBLE);
        msgText.setVisibility(View.VISIBLE);

        setLayoutGravity(contentContainer, item.isOwner());

        int w = getContentMaxWidth();
        // The width is measured on getLongMsg() using msgText's own text settings, which must
        // already be set for the result to match what is drawn.
        int msgWidth = getTextWidth(msgText, item.getLongMsg());

        // 본문텍스트 길이에 따라 최소길이로 설정
        msgText.gatherLinksForText(item.msg != null ? item.msg : "", isBasicTagMsg && Utils.isEmpty(item.emoticon));
        // Short text wraps its content and long text is capped at the content width. For example,
        // with w = 600 px, a 400 px text uses WRAP_CONTENT and a 700 px text is fixed at 600 px.
        contentContainer.getLayoutParams().width = msgWidth < w ? ViewGroup.LayoutParams.WRAP_CONTENT : w;

        applyBubbleBackground(contentContainer, msgText, item, isBasicTagMsg);

        // Only the first link gathered from the text is used for a preview, which is why
        // gatherLinksForText must run before this line.
        String url = msgText.getUrl(0);
        if (!Utils.isEmpty(url) && item.getUrlpreview() == null) {
            // A preview from the local cache is stored on the message, so later binds of the same
            // item skip this lookup.
            item.setUrlPreview(UrlPreviewDB.getInstance().get(url));
            if (item.getUrlpreview() == null) {
                if (getListener() != null && item.isSuccess()) {
                    urlPreview.setVisibility(View.GONE);
                    // The request is made only for successfully sent messages. The card is hidden
                    // and drawUrlPreview is skipped, so the preview appears only when the row is
                    // bound again with a preview set.
                    getListener().onRequestGraph(item.seqno, url);
                    return;
                } else {
                    urlPreview.setVisibility(View.GONE);
                    return;
                }
            }
        }

        // This runs only when the message already had a preview, the cache supplied one, or the
        // text has no link, in which case a null preview hides the card.
        drawUrlPreview(item.getUrlpreview(), item.isOwner());
    }
}
