/*
 * Binds one chat message into a list row and routes its clicks. initViews looks up the views once
 * and sends link taps to the listener's onHyperLink. onBind then picks which parts show: a big
 * emoticon, a text bubble with keyword highlight, a self-destruct countdown, a truncated long text
 * with a detail button, and a link preview card. It also sizes the bubble against
 * getContentMaxWidth(). For the first link in the text, a preview comes from the chat, then
 * UrlPreviewDB, or else is requested through onRequestGraph. Clicks and long clicks on these views
 * reach the listener with the item's absolute adapter position.
 */
package net.brabevel.oitalk.chat.vh;

import android.annotation.SuppressLint;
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
import androidx.core.content.ContextCompat;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model.Chat;
import net.brabevel.oitalk.api.model.ChatMessage;
import net.brabevel.oitalk.api.model.UrlPreview;
import net.brabevel.oitalk.chat.ChatAdapter;
import net.brabevel.oitalk.chat.OnChatItemClickListener;
import net.brabevel.oitalk.customview.textview.LinkEnabledTextViewV2;
import net.brabevel.oitalk.customview.textview.TextViewLinkMovement;
import net.brabevel.oitalk.database.UrlPreviewDB;
import net.brabevel.oitalk.emoticon.EmoticonTags;
import net.brabevel.oitalk.emoticon.Emoticons;

/**
 * 일반메세지
 * <p>
 * 검색 키워드가 있다면 하이라이트 된다.
 */
public class VHChatMsg extends VHChatProfile {
    /**
     * The message bubble; it holds the text and countdown, and its visibility and width are reset
     * on every bind.
     */
    private LinearLayout contentContainer;
    private LinkEnabledTextViewV2 msgText;
    private TextView bombTimeText;    // 소멸시간
    private View detailButton;
    private ImageView bigEmoticonImage;
    /**
     * Pointed at the time container when only a big emoticon shows, and detached with -1
     * otherwise.
     */
    private Placeholder placeHolder;
    private View urlPreviewView;
    /**
     * Loading placeholder inside the preview card, hidden once the preview image is ready.
     */
    private View emptyUrlImage;
    private FrameLayout urlImageContainer;
    private RoundedImageView urlImage;
    private TextView urlTitle;
    private TextView urlDesc;
    private TextView urlText;
    private ConstraintLayout bottomContainer;
    private View urlDivider;

    /**
     * updateListener is assigned here but not declared in this class.
     */
    public VHChatMsg(View itemView, OnChatItemClickListener listener, GlideRequest<Drawable> req,
                     ChatAdapter.OnUpdateListener updateListener) {
        super(itemView, listener, req);

        this.updateListener = updateListener;
    }

    /**
     * 남은 소멸시간이 음수이면 표시하지 않는다.
     */
    private void bindBombTime(Chat chat) {
        // A negative remaining time hides the countdown and leaves the old text in place.
        int time = chat.getRemainBombTime();
        this.bombTimeText.setVisibility(time < 0 ? View.GONE : View.VISIBLE);
        if (time < 0) return;

        this.bombTimeText.setText(formatBombTime(time));
    }

    /**
     * Sums the label's text width and the fixed paddings, margins and icon widths around it;
     * onBind uses this as the smallest bubble width when the detail button shows.
     */
    private int measureDetailButtonWidth(TextView tv) {
        String text = tv.getText().toString();
        return getTextWidth(tv, text)
                + getDimensionPixelSize(R.dimen.chat_detail_button_margin) * 2
                + getDimensionPixelSize(R.dimen.chat_detail_icon_w)
                + getDimensionPixelSize(R.dimen.chat_detail_label_margin) * 2
                + getDimensionPixelSize(R.dimen.common_icon_more_w)
                + getDimensionPixelSize(R.dimen.chat_noti_content_padding) * 2;
    }

    private String formatBombTime(int diff) {
        StringBuilder sb = new StringBuilder();

        // Splits seconds into parts; for example 3725 gives 1 hour, 2 min and 5 sec.
        int hour = diff / 3600;
        int min = (diff % 3600) / 60;
        int sec = diff % 60;

        // Zero hours or minutes are left out, but seconds are always appended, so 60 gives "1" min
        // plus "0" sec.
        if (hour > 0) {
            sb.append(hour);
            sb.append(getString(R.string.label_hours));
        }
        if (min > 0) {
            sb.append(min);
            sb.append(getString(R.string.label_min));
        }

        sb.append(sec).append(getString(R.string.label_sec));

        // The assembled time string fills the destroy_message_time resource template.
        return String.format(getString(R.string.destroy_message_time), sb.toString());
    }

    /**
     * DetailIcon이랑 BombTimeText의 두개 높이를 합쳐서 빼준다.
     *
     * @return : 가용한 height사이즈
     */
    private int computeAvailableHeight() {
        // 사이즈가 없으면 wrap_content이다
        if (getDisplayHeight() == 0) return ViewGroup.LayoutParams.WRAP_CONTENT;

        int btH, dtH;
        // A missing view counts as zero height; measured heights stay zero until a layout pass has
        // run.
        btH = bombTimeText != null ? bombTimeText.getMeasuredHeight() : 0;
        dtH = detailButton != null ? detailButton.getMeasuredHeight() : 0;
        return (getDisplayHeight() - (btH + dtH));
    }

    /**
     * 지원되는 이모티콘 태그인가?
     */
    private boolean isBasicEmoticonTag(String tag) {
        // Rejects text without both parentheses before the tag lookup.
        if (tag.indexOf("(") < 0 || tag.lastIndexOf(")") < 0) return false;
        return EmoticonTags.isBasicTag(tag);
    }

    /**
     * 뷰를 부모 뷰에서 정렬되는 gravity를 재정의한다.
     */
    private void alignViewBySelf(View v, boolean isSelf) {
        // The cast needs the view's parent to be a LinearLayout.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v.getLayoutParams();
        lp.gravity = isSelf ? Gravity.END : Gravity.START;
        v.setLayoutParams(lp);
    }

    /**
     * url preview영역의 폭을 지정해준다. 채팅폭과 간격을 두고 들어간다.
     * @param isSelf: 셀프인 경우 우측에 여백을 두고 아니면 좌측에 여백을 두고 배치된다.
     */
    private void updateUrlPreviewWidth(boolean isSelf) {
        if (urlPreviewView == null) return;

        // p is the gap to the chat edge and marginB the fixed top margin of the card.
        int margin = 0, marginB = 0, p = getDimensionPixelSize(R.dimen.chat_name_margin);
        marginB = getDimensionPixelSize(R.dimen.dimen_5dp);

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) urlPreviewView.getLayoutParams();
        // For example, a max width of 800 and p of 20 give a 780 px card, a 780x390 image, and the
        // gap on the end side for own messages or the start side otherwise.
        lp.width = getContentMaxWidth() - p;
        margin = isSelf ? 0: p;
        int endMargin = isSelf ? p : 0;
        lp.setMargins(margin, marginB, endMargin, 0);

        urlImage.getLayoutParams().width = lp.width;
        urlImage.getLayoutParams().height = lp.width / 2;
        urlPreviewView.setLayoutParams(lp);
        bottomContainer.getLayoutParams().width = lp.width;
    }

    /**
     * 기본(basic), 확장(extend) 혹은 URL 이모티콘을 그린다.
     */
    protected void drawEmoticon(String code, ImageView iv) {
        // Nothing loads when the code is empty or no Glide request was supplied.
        if (Utils.isEmpty(code) || glideRequest == null) return;

        RequestBuilder<Drawable> request;
        // Basic tags map to a bundled resource, extended tags to a local path from Emoticons, and
        // any other code to a remote URL; an empty URL skips loading.
        if (EmoticonTags.isBasicTag(code)) {
            int res = EmoticonTags.findBasicIconResByTag(code, true);
            request = glideRequest.load(res);
        } else if (EmoticonTags.isExtendTag(code)) {
            final Uri imageUrl = Uri.parse(Emoticons.getPath(code, true));
            request = glideRequest.load(imageUrl);
        } else {
            String url = Emoticons.getUrl(code);
            if (Utils.isEmpty(url)) return;
            request = glideRequest.load(url);
        }

        request.into(iv);
    }

    /**
     * @param self: 본인의 preview인가, 아니면 다른 사람에게서 수신한 preview인가를 결정
     */
    protected void drawUrlPreview(UrlPreview preview, boolean self) {
        // A null preview hides the whole card; otherwise the card is shown and resized for the
        // message side.
        if (preview == null) {
            urlPreviewView.setVisibility(View.GONE);
            return;
        } else {
            urlPreviewView.setVisibility(View.VISIBLE);
            updateUrlPreviewWidth(self);
        }

        // 이미지는 없을 수 있다. GONE으로 변경해주어야 한다.
        String url = preview.getImageUrl();
        // With no image URL, the image container and divider are hidden, leaving only the text
        // rows.
        if (Utils.isEmpty(url)) {
            urlImageContainer.setVisibility(View.GONE);
            urlDivider.setVisibility(View.GONE);
        } else {
            urlImageContainer.setVisibility(View.VISIBLE);
            urlImage.setVisibility(View.VISIBLE);
            urlDivider.setVisibility(View.VISIBLE);

            // The placeholder shows until onResourceReady hides it; a failed load hides the image
            // view itself. Both callbacks return false, so Glide goes on with its normal handling.
            if (emptyUrlImage != null) emptyUrlImage.setVisibility(View.VISIBLE);
            // The listener is added to a clone, so the request builder kept in glideRequest gets
            // no listener.
            glideRequest.clone().load(url)
                    .addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (emptyUrlImage != null) emptyUrlImage.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            if (urlImage != null) urlImage.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(urlImage);
        }

        // A null title shows as empty, an empty description falls back to a "click the link"
        // string, and an empty site name falls back to the raw URL.
        urlTitle.setText(preview.title == null ? "" : preview.title);
        urlDesc.setText(!Utils.isEmpty(preview.description) ? preview.description : getString(R.string.msg_url_link_click));
        urlText.setText(!Utils.isEmpty(preview.site_name) ? preview.site_name : preview.url);
    }

    @Override
    void initViews(View itemView) {
        super.initViews(itemView);

        contentContainer = (LinearLayout) findViewById(R.id.v_content_container);
        msgText = (LinkEnabledTextViewV2) findViewById(R.id.tv_msg);
        bombTimeText = (TextView) findViewById(R.id.tv_bomb_time);
        detailButton = findViewById(R.id.btn_detail);

        bigEmoticonImage = (ImageView) findViewById(R.id.iv_emoticon_big);
        placeHolder = (Placeholder) findViewById(R.id.place_holder);
        urlPreviewView = findViewById(R.id.v_url_preview);
        urlImageContainer = (FrameLayout) findViewById(R.id.v_img_url_container);
        bottomContainer = (ConstraintLayout) findViewById(R.id.v_bottom_container);
        // The placeholder and divider are looked up inside the preview card rather than the whole
        // row.
        emptyUrlImage = urlPreviewView.findViewById(R.id.v_empty_url_image);
        urlImage = (RoundedImageView) findViewById(R.id.iv_url_img);
        urlTitle = (TextView) findViewById(R.id.tv_title);
        urlDesc = (TextView) findViewById(R.id.tv_desc);
        urlText = (TextView) findViewById(R.id.tv_url);
        urlDivider = urlPreviewView.findViewById(R.id.v_div);

        msgText.setTextSize(TypedValue.COMPLEX_UNIT_SP, getFontSize());
        // Text is capped at the display width here; onBind later sets the bubble's own width.
        msgText.setMaxWidth(getDisplayWidth());
        // Link taps are forwarded to the listener with their type; long presses on a link do
        // nothing here.
        msgText.setMovementMethod(new TextViewLinkMovement(new TextViewLinkMovement.OnTextViewClickMovementListener() {
            @Override
            public void onLinkClicked(String linkText, TextViewLinkMovement.LinkType type) {
                if (getListener() != null) ((OnChatItemClickListener) getListener()).onHyperLink(linkText, type);
            }

            @Override
            public void onLongClick(String url) {
            }
        }, getContext(), contentContainer));

        // All these views share this holder's onClick and onLongClick, which switch on view id.
        detailButton.setOnClickListener(this);
        bigEmoticonImage.setOnClickListener(this);
        bigEmoticonImage.setOnLongClickListener(this);
        contentContainer.setOnClickListener(this);
        contentContainer.setOnLongClickListener(this);
        urlPreviewView.setOnClickListener(this);
        urlPreviewView.setOnLongClickListener(this);
    }

    /**
     * 폭탄 메세지일때만 소멸시간을 표시한다.
     * <p>
     * 텍스트의 길이에 따라 detailButton을 표시한다.
     * <p>
     * liveCallTrace인 경우 아이콘을 텍스트 왼편에 넣어준다.
     * <p>
     * URL preview가 없으면 DB에서 찾고, 그래도 없으면 서버에 요청한다.
     */
    @Override
    void onBind(Chat chatItem, int position, int len, @NonNull List<Object> payloads) {
        super.onBind(chatItem, position, len, payloads);

        // A big emoticon hides the preview card; the preview may be shown again further down if
        // the text holds a link.
        if (!Utils.isEmpty(chatItem.msg.emoticon)) {
            bigEmoticonImage.setVisibility(View.VISIBLE);
            urlPreviewView.setVisibility(View.GONE);
            drawEmoticon(chatItem.msg.emoticon, bigEmoticonImage);
        } else {
            bigEmoticonImage.setVisibility(View.GONE);
        }

        // A withdrawn message overwrites txt in the model itself, so later binds and width
        // measuring see the replacement text.
        if (chatItem.msg.withdraw) {
            chatItem.msg.txt = getString(R.string.msg_deleted_chat_message);
        }

        int msgLen = 0, p = getDimensionPixelSize(R.dimen.chat_padding);
        msgLen = chatItem.msg.txt != null ? chatItem.msg.txt.length() : 0;
        // The bubble is used for bomb messages even when they have no text; otherwise only for
        // non-empty text.
        if ((chatItem.msg.bomb == true || msgLen > 0)) {
            if (this.placeHolder != null) this.placeHolder.setContentId(-1);

            // Text that is just a basic emoticon tag is drawn with different background and link
            // handling.
            boolean selfDraw = chatItem.msg.txt != null && isBasicEmoticonTag(chatItem.msg.txt);
            contentContainer.setVisibility(View.VISIBLE);
            msgText.setVisibility(View.VISIBLE);
            bombTimeText.setVisibility(View.GONE);

            // A bomb message with only an emoticon gets a transparent bubble, hidden text and just
            // the countdown below the emoticon.
            if (chatItem.msg.bomb == true && msgLen <= 0 && !Utils.isEmpty(chatItem.msg.emoticon)) {
                contentContainer.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_transparent));
                msgText.setVisibility(View.GONE);
                bombTimeText.setPadding(p, p, p, getDimensionPixelSize(R.dimen.chat_name_margin_b));
            } else {
                // 메세지가 있을때는 컨텐츠 배경을 배치한다.
                setMessageBackground(contentContainer, chatItem, selfDraw);
                bombTimeText.setPadding(p, p, p, p);
            }

            alignViewBySelf(contentContainer, chatItem.isSelf());
            // Width is measured on getLongMsg() while the shown text comes from txt, so the two
            // may differ.
            int removedSafePoint = getContentMaxWidth();
            int desiredWidth = getTextWidth(msgText, chatItem.msg.getLongMsg());

            // Short text is shown whole, and the bubble is either clamped to the max width or left
            // as wrap_content.
            if (!isOverMaxLen(msgLen)) {
                msgText.gatherLinksForText(chatItem.msg.txt != null ? chatItem.msg.txt : "",
                        chatItem.getKeyword(), R.color.color_black, R.color.color_text_type0, selfDraw && Utils.isEmpty(chatItem.msg.emoticon));
                detailButton.setVisibility(View.GONE);
                contentContainer.getLayoutParams().width =
                        desiredWidth >= removedSafePoint ? removedSafePoint : ViewGroup.LayoutParams.WRAP_CONTENT;


            } else {
                // Long text is cut to getMinLen() characters and the detail button appears; txt is
                // non-null here because msgLen is over the limit.
                int btnWidth = measureDetailButtonWidth((TextView) detailButton.findViewById(R.id.tv_label));
                String longText = chatItem.msg.txt.substring(0, getMinLen());
                msgText.gatherLinksForText(longText, chatItem.getKeyword(), R.color.color_black, R.color.color_text_type0);
                detailButton.setVisibility(View.VISIBLE);
                // The width is clamped between the button and the max width; for example, a button
                // of 300 with text of 200 gives 300, and text of 900 with a max of 800 gives 800.
                if (desiredWidth < btnWidth) {
                    contentContainer.getLayoutParams().width = btnWidth;

                } else {
                    contentContainer.getLayoutParams().width =
                            desiredWidth < removedSafePoint ? desiredWidth : removedSafePoint;
                }
            }

            // bindBombTime undoes the GONE set above and shows the remaining time.
            if (chatItem.msg.bomb == true)
                bindBombTime(chatItem);

            // 실시간 통화 아이콘
            msgText.setCompoundDrawablesWithIntrinsicBounds(!chatItem.msg.live_call_trace ? null : ContextCompat.getDrawable(getContext(), chatItem.isSelf() ?
                            R.drawable.icon_out_message_02 : R.drawable.icon_out_message_01)
                    , null, null, null);
            msgText.setCompoundDrawablePadding(chatItem.msg.live_call_trace ? getDimensionPixelSize(R.dimen.chat_live_call_trace_icon_padding) : 0);

            // Takes the first link found while gatherLinksForText processed the shown text.
            String url = msgText.getUrl(0);
            // The local DB is checked only when the chat has no preview yet; a hit is stored on
            // the chat for later binds.
            if (!Utils.isEmpty(url) && chatItem.getUrlpreview() == null) {
                chatItem.setUrlPreview(UrlPreviewDB.getInstance().get(url));
                if (chatItem.getUrlpreview() == null) {
                    // The server is asked only for sent messages with a listener; the card stays
                    // hidden until a preview arrives and the row is bound again.
                    if (getListener() != null && chatItem.isSuccess()) {
                        urlPreviewView.setVisibility(View.GONE);
                        getListener().onRequestGraph(chatItem.getId(), url);
                        return;
                    }

                    urlPreviewView.setVisibility(View.GONE);
                    return;
                }
            }

            drawUrlPreview(chatItem.getUrlpreview(), chatItem.isSelf());
        } else {
            // Neither bomb nor text: either a big emoticon alone, or an empty bubble as a
            // fallback.
            if (bigEmoticonImage.getVisibility() == View.VISIBLE) {
                // 텍스트 없이 큰 이모티콘만 표시하는 경우
                if (this.placeHolder != null) this.placeHolder.setContentId(R.id.v_time_container);
                contentContainer.setVisibility(View.GONE);
            } else {
                contentContainer.setVisibility(View.VISIBLE);
                msgText.setVisibility(View.VISIBLE);
                bombTimeText.setVisibility(View.GONE);
                detailButton.setVisibility(View.GONE);
                // Clears text and links left over from the previous item bound to this recycled
                // row.
                msgText.gatherLinksForText("");
                contentContainer.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                setMessageBackground(contentContainer, chatItem, false);
                if (this.placeHolder != null) this.placeHolder.setContentId(-1);
            }
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // With no listener, taps are ignored.
        if (getListener() == null) return;
        int pos = getAbsoluteAdapterPosition();
        switch (v.getId()) {
            // The return here and the breaks below both end the method; only the listener call
            // differs.
            case R.id.btn_detail:
                getListener().onOpenDetail(pos);
                return;

            case R.id.iv_emoticon_big:
            case R.id.v_content_container:
                getListener().onItemClicked(pos);
                break;

            case R.id.v_url_preview:
                getListener().onOpenUrl(pos);
                break;
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onLongClick(View v) {
        // Without a listener, or for other views, handling falls back to the parent class.
        if (getListener() == null) return super.onLongClick(v);
        int pos = getAbsoluteAdapterPosition();
        switch (v.getId()) {
            case R.id.iv_emoticon_big:
            case R.id.v_content_container:
            case R.id.v_url_preview:
                // Long presses on the bubble, big emoticon or preview card all open the same menu
                // and are consumed.
                getListener().onOpenMenuList(pos);
                return true;
            default:
                return super.onLongClick(v);
        }
    }
}
