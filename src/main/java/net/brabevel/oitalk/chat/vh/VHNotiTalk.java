/*
 * Renders a notification talk bubble in the chat list. onBind records the chat, sizes the bubble,
 * then fills the title and icon by chat type, the message text, the button row and finally the URL
 * preview. The preview step reads the first link that the message step found in msgText, so that
 * order must hold. Previews come from the chat itself, then UrlPreviewDB, then an asynchronous
 * UrlPreviewWorker request whose callback checks boundChat before drawing. Taps on the body,
 * buttons, links and preview go to the OnNotiTalkItemClickListener with the adapter position or
 * the tapped button's data.
 */
package net.brabevel.oitalk.chat.vh;

import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Placeholder;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.common.util.linkify.TextViewLinkMovement;
import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.UrlPreviewWorker;
import net.brabevel.oitalk.api.model.Chat;
import net.brabevel.oitalk.api.model.ChatMessage;
import net.brabevel.oitalk.api.model.ChatNotiButton;
import net.brabevel.oitalk.api.model.UrlPreview;
import net.brabevel.oitalk.chat.OnNotiTalkItemClickListener;
import net.brabevel.oitalk.chat.data.ChatType;
import net.brabevel.oitalk.customview.textview.LinkEnabledTextViewV2;
import net.brabevel.oitalk.database.UrlPreviewDB;
import net.brabevel.oitalk.emoticon.EmoticonTags;

public class VHNotiTalk extends VHNotiTalkProfile implements ChatType {
    /**
     * Slots 0 and 1 are the action buttons filled from the chat; slot 2 is the detail button shown
     * for long messages.
     */
    private TextView[] buttons   = new TextView[3];
    private LinearLayout bgContainer = findViewById(R.id.v_bg_container);
    private LinearLayout titleContainer = findViewById(R.id.v_title_container);
    private TextView titleView   = findViewById(R.id.tv_title);
    private View symbolView = findViewById(R.id.v_symbol);
    private LinkEnabledTextViewV2 msgText   = findViewById(R.id.tv_msg);
    private View buttonContainer = findViewById(R.id.v_button_container);

    private ImageView emoticonImage = findViewById(R.id.iv_emoticon_big);

    private View urlPreviewView;
    private View imgUrlContainer;
    private View emptyUrlImage;
    private RoundedImageView urlImage;
    private TextView urlTitle;
    private TextView urlDesc;
    private TextView urlText;
    private View urlDivider;

    private Placeholder placeholder;

    /**
     * Both come from integer resources: maxMsgLen is the length at which a message counts as long,
     * and minMsgLen is how many characters of a long message are shown.
     */
    private int maxMsgLen;
    private int minMsgLen;

    /**
     * Chat most recently passed to onBind; the async preview callback compares against it because
     * the holder may have been rebound to another chat by then.
     */
    private Chat boundChat;

    public VHNotiTalk(View itemView, OnNotiTalkItemClickListener listener, GlideRequest<Drawable> glide) {
        super(itemView, listener, glide);
        // Searching inside buttonContainer scopes these lookups to the button row.
        buttons[0] = buttonContainer.findViewById(R.id.btn_left);
        buttons[1] = buttonContainer.findViewById(R.id.btn_right);
        buttons[2] = buttonContainer.findViewById(R.id.btn_detail);

        urlPreviewView = findViewById(R.id.v_url_preview);
        imgUrlContainer = urlPreviewView.findViewById(R.id.v_img_url_container);
        emptyUrlImage = urlPreviewView.findViewById(R.id.v_empty_url_image);
        urlImage = urlPreviewView.findViewById(R.id.iv_url_img);
        // Scoped to urlPreviewView, so this tv_title resolves to the preview's title and not the
        // bubble title held by titleView.
        urlTitle = urlPreviewView.findViewById(R.id.tv_title);
        urlDesc = urlPreviewView.findViewById(R.id.tv_desc);
        urlText = urlPreviewView.findViewById(R.id.tv_url);
        urlDivider = urlPreviewView.findViewById(R.id.v_div);

        placeholder = findViewById(R.id.place_holder);

        maxMsgLen = getContext().getResources().getInteger(R.integer.chat_msg_max_len);
        minMsgLen = getContext().getResources().getInteger(R.integer.chat_msg_min_len);

        bgContainer.setOnClickListener(v-> onBodyClick(v));
        bgContainer.setOnLongClickListener(v-> onBodyLongClick(v));
        // The bubble is fixed to the content max width; updateBgWidth reapplies this on every
        // bind.
        bgContainer.getLayoutParams().width = getContentMaxWidth();
        // Link taps inside the message text go to onClickHyperLink with the link text and type;
        // long presses on the text do nothing here.
        msgText.setMovementMethod(new TextViewLinkMovement(new TextViewLinkMovement.OnTextViewClickMovementListener() {
            @Override
            public void onLongClick(String txt) {
            }

            @Override
            public void onLinkClicked(String txt, TextViewLinkMovement.LinkType linkType) {
                if (getListener() != null)
                    getListener().onClickHyperLink(txt, linkType);
            }
        }, getContext(), bgContainer));

        // Font size is read from preferences only here, so it is set once per holder, not on each
        // bind.
        msgText.setTextSize(TypedValue.COMPLEX_UNIT_SP, PreferenceUtil.getInstance().getChatFontSize());

        buttons[0].setOnClickListener(v->onFirstButtonClick(v));
        buttons[1].setOnClickListener(v->onSecondButtonClick(v));
        buttons[2].setOnClickListener(v->onDetailClick(v));
        urlPreviewView.setOnClickListener(v->onUrlClick(v));
    }

    private static void onBodyClick(View v) {

    }

    /**
     * Returning false leaves the long press unconsumed after the listener is notified.
     */
    private boolean onBodyLongClick(View v) {
        if (getListener() != null)
            getListener().onLongClick(this.getAbsoluteAdapterPosition());
        return false;
    }

    private void onFirstButtonClick(View v) {
        // The tag is the ChatNotiButton stored by updateButtons; an untagged button sends null.
        if (getListener() != null)
            getListener().onClickButton(buttons[0].getTag() != null ? (ChatNotiButton) buttons[0].getTag() : null);
    }

    private void onSecondButtonClick(View v) {
        if (getListener() != null)
            getListener().onClickButton(buttons[1].getTag() != null ? (ChatNotiButton) buttons[1].getTag() : null);
    }

    private void onDetailClick(View v) {
        if (getListener() != null)
            getListener().onClickTalkDetail(this.getAbsoluteAdapterPosition());
    }

    private void onUrlClick(View v) {
        if (getListener() != null)
            getListener().onClickUrl(this.getAbsoluteAdapterPosition());
    }


    private void updateUrlPreviewWidth() {
        if (urlPreviewView == null)
            return;
        // The cast requires the preview view to sit in a ConstraintLayout.
        ConstraintLayout.LayoutParams layoutParams =
                (ConstraintLayout.LayoutParams) urlPreviewView.getLayoutParams();
        // The preview takes the full content width and its image gets half that as height; for
        // example, 720 px wide gives a 360 px tall image.
        layoutParams.width = (int)(getContentMaxWidth() * 1.0f);
        urlImage.getLayoutParams().width = layoutParams.width;
        urlImage.getLayoutParams().height = layoutParams.width / 2;
        urlPreviewView.setLayoutParams(layoutParams);
    }

    private void updateBgWidth() {
        if (bgContainer == null)
            return;
        bgContainer.getLayoutParams().width = getContentMaxWidth();
    }

    private int getMaxLen() {
        return maxMsgLen;
    }

    private int getMinLen() {
        return minMsgLen;
    }

    /**
     * Every visibility is set on each call because the holder is reused for different chats.
     */
    private void updateButtons(Chat chat) {
        boolean isLongMsg = this.isLongMessage(chat.msg);
        boolean isActiveButtons = chat.isActiveChatButtons();
        // The row is hidden only when there are neither chat buttons nor a long message that needs
        // the detail button.
        if (!isActiveButtons && !isLongMsg) {
            buttonContainer.setVisibility(View.GONE);
            return;
        }
        buttonContainer.setVisibility(View.VISIBLE);
        if (isActiveButtons) {
            List<ChatNotiButton> chatBtnList = chat.getChatButtons();
            final int buttonCnt = chatBtnList.size();
            // The loop stops before the last slot, so at most the first two chat buttons appear;
            // for example, one chat button shows btn_left and hides btn_right, and a third chat
            // button is ignored.
            for (int i = 0; i < buttons.length - 1; ++i) {
                if (i < buttonCnt) {
                    buttons[i].setVisibility(View.VISIBLE);
                    buttons[i].setText(chatBtnList.get(i).name);
                    buttons[i].setTag(chatBtnList.get(i));
                } else
                    buttons[i].setVisibility(View.GONE);
            }
        } else {
            buttons[0].setVisibility(View.GONE);
            buttons[1].setVisibility(View.GONE);
        }
        // Without a long message the detail button is hidden; otherwise it is shown, with a 10dp
        // top margin only when action buttons sit above it.
        if (!isLongMsg) {
            buttons[2].setVisibility(View.GONE);
        } else {
            ((ConstraintLayout.LayoutParams)buttons[2].getLayoutParams()).setMargins(0,
                    isActiveButtons ? getDimensionPixelSize(R.dimen.dimen_10dp) : 0,0,0);
            buttons[2].setVisibility(View.VISIBLE);
        }
    }

    private void updateMessage(Chat chat) {

        // A missing message or text is checked as an empty string.
        boolean hasEmoTags = hasEmoticonTag(chat.msg != null && chat.msg.txt != null ? chat.msg.txt : "");
        boolean isLongMsg = isLongMessage(chat.msg);
        // Length picks the path: below maxMsgLen the whole text is linkified, otherwise only a
        // prefix of minMsgLen characters, so a value of 100 shows characters 0 to 99.
        if (!isLongMsg) {
            // Text carrying a basic emoticon tag while the message has no emoticon value is
            // flagged for gatherLinksForText and centered.
            final boolean isEmoticonOnly = hasEmoTags && Utils.isEmpty(chat.msg.emoticon);
            msgText.gatherLinksForText(chat.msg != null ? chat.msg.txt : "", chat.getKeyword(),
                    R.color.color_black,
                    R.color.color_text_type0,
                    isEmoticonOnly);
            msgText.setGravity(isEmoticonOnly ? Gravity.CENTER : (Gravity.START | Gravity.CENTER_VERTICAL));
        } else {
            // long messages show only a shortened text; the detail button opens the rest
            String shrinkTxt = chat.msg.txt.substring(0, getMinLen());
            msgText.gatherLinksForText(shrinkTxt, chat.getKeyword(),
                    R.color.color_black,
                    R.color.color_text_type0);
            msgText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        }
    }

    private void updateTitle(Chat chat) {

        // The type must be non-null; emergency switches the title bar to the emergency background
        // and text color.
        boolean isEmergency = chat.type.equals("emergency");
        boolean isParking = chat.type.equals("parking");

        String subTitle = getString(R.string.label_apt_noti);
        if (isEmergency)
            subTitle = getString(R.string.label_emergency);
        else if (isParking)
            subTitle = getString(R.string.label_parking_settings);

        titleContainer.setBackgroundResource(isEmergency ? R.drawable.noti_talk_emerg_style_bg : R.drawable.noti_talk_style_bg);
        titleView.setTextColor(ContextCompat.getColor(getContext(), isEmergency ? R.color.color_text_type0 : R.color.color_text_type1));
        titleView.setText(titleForType(chat.type));
        symbolView.setBackgroundResource(iconForType(chat.type));
    }

    private void loadUrlPreview(@NonNull final Chat chat) {
        // Reads the first link that updateMessage found in the text, so this must run after it.
        String url = msgText.getUrl(0);
        if (Utils.isEmpty(url)) {
            // With no link, the placeholder is cleared and the preview is hidden.
            placeholder.setContentId(View.NO_ID);
            urlPreviewView.setVisibility(View.GONE);
        } else {
            // A preview already on the chat wins; otherwise the local UrlPreviewDB is tried before
            // a worker request.
            if (chat.getUrlpreview() == null)
                chat.setUrlPreview(UrlPreviewDB.getInstance().get(url));

            if (chat.getUrlpreview() != null) {
                bindUrlPreview(chat.getUrlpreview());
            } else {
                // The worker answers later with the requesting chat's id; onUrlPreviewLoaded
                // decides whether the result still applies.
                UrlPreviewWorker.getInstance().gets(new UrlPreviewWorker.Item(chat.getId(), url, (result, progress, talkId, urlPreview)->{
                    onUrlPreviewLoaded(chat, result, progress, talkId, urlPreview);
                }));
            }
        }
    }

    private void bindUrlPreview(UrlPreview preview) {
        if (preview == null) {
            urlPreviewView.setVisibility(View.GONE);
            placeholder.setContentId(View.NO_ID);
            return;
        }

        urlPreviewView.setVisibility(View.VISIBLE);
        updateUrlPreviewWidth();
        // Pointing the ConstraintLayout Placeholder at the time container moves that view into the
        // placeholder's position while a preview is shown; NO_ID releases it.
        placeholder.setContentId(R.id.v_time_container);

        final String imgUrl = preview.getImageUrl();
        if (Utils.isEmpty(imgUrl)) {
            imgUrlContainer.setVisibility(View.GONE);
            urlDivider.setVisibility(View.GONE);
        } else {
            imgUrlContainer.setVisibility(View.VISIBLE);
            urlDivider.setVisibility(View.VISIBLE);
            urlImage.setVisibility(View.VISIBLE);
            // clone() leaves the shared request builder unchanged for other loads.
            glideRequest.clone().load(imgUrl).addListener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                            Target<Drawable> target, boolean isFirstResource) {
                    // On failure the image is hidden and the empty-image view is shown; returning
                    // false lets Glide continue its normal handling.
                    if (urlImage != null)
                        urlImage.setVisibility(View.GONE);
                    if (emptyUrlImage != null)
                        emptyUrlImage.setVisibility(View.VISIBLE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                               DataSource dataSource, boolean isFirstResource) {
                    // A successful load hides the empty-image view that a previous failure may
                    // have left visible.
                    if (emptyUrlImage != null)
                        emptyUrlImage.setVisibility(View.GONE);
                    return false;
                }
            }).into(urlImage);
        }

        urlTitle.setText(preview.title != null ? preview.title : "");
        // A missing description falls back to a prompt to tap the link, and a missing site name
        // falls back to the raw URL.
        urlDesc.setText(!Utils.isEmpty(preview.description) ? preview.description : getString(R.string.msg_url_link_click));
        urlText.setText(!Utils.isEmpty(preview.site_name) ? preview.site_name : preview.url);
    }


    /**
     * Unknown types fall back to label_apt_noti; the type must be non-null, since switching on a
     * null String throws.
     */
    private String titleForType(String type) {
        String x = null;
        switch (type) {
            case "emergency":
                x = getString(R.string.label_emergency);
                break;
            case "delivery":
                x = getString(R.string.label_delivery_noti);
                break;
            case "poll":
                x = getString(R.string.label_talk_poll);
                break;
            case "parking":
                x = getString(R.string.label_parking_call);
                break;
            case "tts":
                x = getString(R.string.label_tts_noti);
                break;
            default:
                x = getString(R.string.label_apt_noti);
                break;
        }
        return x;
    }

    /**
     * Uses the same type mapping as titleForType to give the icon drawable; unknown types use
     * icon_apt_noti.
     */
    private int iconForType(String type) {
        int resId = 0;
        switch (type) {
            case "emergency":
                resId = R.drawable.icon_emerg;
                break;
            case "delivery":
                resId = R.drawable.icon_delivery_large;
                break;
            case "poll":
                resId = R.drawable.icon_vote;
                break;
            case "parking":
                resId = R.drawable.icon_parking_phone;
                break;
            case "tts":
                resId = R.drawable.icon_voice_light;
                break;
            default:
                resId = R.drawable.icon_apt_noti;
                break;
        }
        return resId;
    }

    private boolean hasEmoticonTag(String txt) {
        // A quick check for both parentheses runs before the full tag lookup; for example, text
        // without '(' returns false without consulting EmoticonTags.
        int i = txt.indexOf("(");
        int j = txt.lastIndexOf(")");
        if (i < 0 || j < 0) {
            return false;
        }

        return EmoticonTags.isBasicTag(txt);
    }

    private boolean isLongMessage(ChatMessage msg) {
        // A null message or text counts as length 0; the comparison is inclusive, so a text
        // exactly maxMsgLen long counts as long.
        return (msg != null && msg.txt != null ? msg.txt.length() : 0) >= maxMsgLen;
    }

    /**
     * A null preview is still stored on the chat and, if the chat is still bound, hides the
     * preview area through bindUrlPreview.
     */
    private void onUrlPreviewLoaded(Chat chat, boolean result, int progress, String talkId, UrlPreview preview) {
        if (getContext() != null) {
            // The preview is applied only when the worker's talk id matches the requesting chat
            // and the holder still shows that chat.
            // It is stored on the chat so later binds reuse it without another fetch.
            if (chat != null && chat.getId().equals(talkId)) {
                chat.setUrlPreview(preview);
                if (boundChat != null && chat.getId().equals(boundChat.getId()))
                    bindUrlPreview(chat.getUrlpreview());
            }
        }
    }

    @Override
    public void onBind(Chat item, @NonNull List<Object> payloads) {
        // The base profile binding runs first; boundChat is then set before any async preview
        // request so the callback can compare against it.
        super.onBind(item, payloads);
        boundChat = item;
        updateBgWidth();
        updateTitle(item);
        updateMessage(item);
        updateButtons(item);
        loadUrlPreview(item);
    }
}
