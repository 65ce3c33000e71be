/*
 * Renders a notification-style chat bubble in the chat list. It shows a title bar whose label and
 * icon come from the chat's type, message text with tappable links, up to three action buttons, a
 * detail button for long texts and a link preview card. initViews finds and wires the child views
 * once per holder, and onBind fills them for each chat. onBind reads the fields that initViews
 * sets, so it depends on initViews having run on the same holder. For the first link in the shown
 * text, the preview comes from the chat, from UrlPreviewDB, or from a fetch requested through the
 * listener. Taps and long presses on buttons, links and the preview become OnChatItemClickListener
 * calls that carry the row's adapter position.
 */
package net.brabevel.oitalk.chat.vh;

import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Placeholder;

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
import net.brabevel.oitalk.api.model.Chat;
import net.brabevel.oitalk.api.model.ChatNotiButton;
import net.brabevel.oitalk.api.model.UrlPreview;
import net.brabevel.oitalk.chat.OnChatItemClickListener;
import net.brabevel.oitalk.customview.textview.LinkEnabledTextViewV2;
import net.brabevel.oitalk.customview.textview.TextViewLinkMovement;
import net.brabevel.oitalk.database.UrlPreviewDB;

public class VHChatNoti extends VHChatProfile {

    private LinearLayout titleContainer, contentContainer;
    private TextView notiTitle;
    private View detailButton;
    private View notiIcon;
    private LinkEnabledTextViewV2 msgText;
    private ConstraintLayout buttonContainer, urlBottomContainer;
    /**
     * The three action buttons, in order. Index i shows the name of chat button i and is also the
     * index that onClick passes to onClickButton.
     */
    private TextView [] buttons;
    /**
     * Placeholder whose content onBind switches through drawUrlPreview, depending on whether a
     * preview is shown.
     */
    private Placeholder placeHolder;


    /**
     * Root of the link preview card. The views below are found inside it in initViews and filled
     * by drawUrlPreview.
     */
    private View urlPreviewView;
    private RoundedImageView urlImage;
    private TextView urlTitle, urlDesc, urlSite;
    private FrameLayout imgUrlContainer;
    private View urlDivider;



    public VHChatNoti(View v, OnChatItemClickListener listener, GlideRequest<Drawable> glideRequest) {
        super(v, listener, glideRequest);
    }


    /**
     * Returns the same selector for every chat; the chat argument does not change the result.
     */
    private int getNotiBackground(Chat chat) {
        return R.drawable.noti_talk_bg_selector;
    }

    /**
     * System chats get one fixed label whatever their type. Otherwise the type string picks the
     * label, and an unrecognised type falls back to an apartment label or a generic alert label
     * depending on isApt(). Example: a non-system chat of type "poll" gets label_talk_poll.
     */
    private String getNotiLabel(Chat chat) {
        if (chat.isSystem()) {
            return getString(R.string.label_notitlak);
        }

        int resId;
        switch (chat.getType()) {
            case "tts":
                resId = R.string.label_tts_noti;
                break;
            case "parking":
                resId = R.string.label_parking_call;
                break;
            case "emergency":
                resId = R.string.label_emergency;
                break;
            case "poll":
                resId = R.string.label_talk_poll;
                break;
            case "delivery":
                resId = R.string.label_delivery_noti;
                break;
            default:
                resId = isApt() ? R.string.label_apt_noti : R.string.label_alert;
                break;
        }

        return getString(resId);
    }

    /**
     * Maps the type string to the title icon. System chats are not special-cased here, and any
     * type with no match gets icon_apt_noti.
     */
    private int getNotiIconRes(Chat chat) {
        switch (chat.getType()) {
            case "tts":
                return R.drawable.icon_voice_light;
            case "parking":
                return R.drawable.icon_parking_phone;
            case "emergency":
                return R.drawable.icon_emerg;
            case "poll":
                return R.drawable.icon_vote;
            case "delivery":
                return R.drawable.icon_delivery_large;
        }
        return R.drawable.icon_apt_noti;
    }

    private String resolveNotiLabel(Chat chat) {
        return getNotiLabel(chat);
    }



    /**
     * Sizes the card to the bubble's maximum content width with a 5dp top margin and gives the
     * image a 2:1 box. For a width of 600 px, the image is 600 by 300 px.
     */
    private void layoutUrlPreview(boolean self) {
        // Returns without changes when initViews has not found a preview view.
        if (null == urlPreviewView) {
            return;
        }

        int topMargin = getDimensionPixelSize(R.dimen.dimen_5dp);

        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) urlPreviewView.getLayoutParams();
        lp.width = getContentMaxWidth();
        lp.setMargins(0,topMargin,0,0);

        urlImage.getLayoutParams().width = lp.width;
        urlImage.getLayoutParams().height = lp.width / 2;


        urlPreviewView.setLayoutParams(lp);
        urlBottomContainer.getLayoutParams().width = lp.width;
    }


    /**
     * With a null preview, the card is hidden and the placeholder is emptied. Otherwise the card
     * is laid out and shown. The image area appears only for a non-empty image URL. The
     * description falls back to a click hint, and the site line falls back to the raw URL.
     */
    protected void drawUrlPreview(UrlPreview preview, String keyWord, boolean self) {
        if (null == preview) {
            urlPreviewView.setVisibility(View.GONE);
            placeHolder.setContentId(-1);
        } else {
            // Content id -1 leaves the placeholder with no view moved into it.
            placeHolder.setContentId(isTimeVisible() ? R.id.v_time_container : -1);
            urlPreviewView.setVisibility(View.VISIBLE);
            layoutUrlPreview(self);
            String imgUrl = preview.getImageUrl();
            if (Utils.isEmpty(imgUrl)) {
                imgUrlContainer.setVisibility(View.GONE);
                urlDivider.setVisibility(View.GONE);
            } else {
                imgUrlContainer.setVisibility(View.VISIBLE);
                urlImage.setVisibility(View.VISIBLE);
                urlDivider.setVisibility(View.VISIBLE);

                // Clones the holder's base request so this URL and listener are not added to the
                // shared request.
                glideRequest.clone().load(imgUrl)
                        .addListener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                if (urlImage != null) {
                                    urlImage.setVisibility(View.GONE);
                                }
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .into(urlImage);
            }

            urlTitle.setText(preview.title != null ? preview.title : "");
            urlDesc.setText(
                    !Utils.isEmpty(preview.description) ? preview.description
                            : getString(R.string.msg_url_link_click)
            );
            urlSite.setText(
                    !Utils.isEmpty(preview.site_name) ? preview.site_name
                            : preview.url
            );
        }
    }


    @Override
    void initViews(View convertView) {
        // Runs the parent setup first so the profile views are bound before the notification views
        // are looked up.
        super.initViews(convertView);

        buttons = new TextView[3];
        titleContainer = findViewById(R.id.v_noti_title_container);
        notiTitle = titleContainer.findViewById(R.id.tv_title);
        notiIcon = titleContainer.findViewById(R.id.v_icon);

        contentContainer = vBg.findViewById(R.id.v_content_container);
        msgText = contentContainer.findViewById(R.id.tv_msg);
        buttonContainer = contentContainer.findViewById(R.id.chat_button_container);
        // The buttons are found from the holder's root, not from buttonContainer, and their array
        // order fixes the index that onClick reports.
        buttons[0] = findViewById(R.id.btn_01);
        buttons[1] = findViewById(R.id.btn_02);
        buttons[2] = findViewById(R.id.btn_03);
        buttons[0].setOnClickListener(this);
        buttons[1].setOnClickListener(this);
        buttons[2].setOnClickListener(this);

        // From the shared bottom bar only the detail button is used. The left and right buttons
        // are hidden once here, and onBind decides per message whether the detail button is
        // visible.
        View bottomContainer = contentContainer.findViewById(R.id.v_button_container);
        View v;
        if (null != bottomContainer) {
            v = bottomContainer.findViewById(R.id.btn_left);
            v.setVisibility(View.GONE);
            v = bottomContainer.findViewById(R.id.btn_right);
            v.setVisibility(View.GONE);
            detailButton = bottomContainer.findViewById(R.id.btn_detail);
            bottomContainer.setVisibility(View.VISIBLE);
        }

        urlPreviewView = convertView.findViewById(R.id.v_url_preview);
        imgUrlContainer = urlPreviewView.findViewById(R.id.v_img_url_container);
        urlBottomContainer = urlPreviewView.findViewById(R.id.v_bottom_container);
        urlDivider = urlPreviewView.findViewById(R.id.v_div);
        urlImage = imgUrlContainer.findViewById(R.id.iv_url_img);
        urlTitle = urlBottomContainer.findViewById(R.id.tv_title);
        urlDesc = urlBottomContainer.findViewById(R.id.tv_desc);
        urlSite = urlBottomContainer.findViewById(R.id.tv_url);

        placeHolder = findViewById(R.id.place_holder);

        // Link taps in the message are forwarded with their URL and link type. A long press on the
        // text opens the item menu for this row. Both do nothing when there is no listener.
        msgText.setMovementMethod(new TextViewLinkMovement(new TextViewLinkMovement.OnTextViewClickMovementListener() {
            @Override
            public void onLinkClicked(String url, TextViewLinkMovement.LinkType type) {
                if(getListener() == null) {
                    return;
                }
                getListener().onHyperLink(url, type);
            }

            @Override
            public void onLongClick(String text) {
                if(getListener() == null) {
                    return;
                }
                getListener().onOpenMenuList(getAbsoluteAdapterPosition());
            }
        }, getContext(), vBg));

        // The font size is read from the saved chat preference once per holder, here, and not on
        // every bind.
        msgText.setTextSize(TypedValue.COMPLEX_UNIT_SP, PreferenceUtil.getInstance().getChatFontSize());

        detailButton.setOnClickListener(this);
        urlPreviewView.setOnClickListener(this);
        urlPreviewView.setOnLongClickListener(this);

        vBg.getLayoutParams().width = getContentMaxWidth();
    }

    @Override
    void onBind(Chat o, int position, int viewType, @NonNull List<Object> payloads) {
        // Every visibility below is set in both branches because a recycled holder keeps whatever
        // state its previous chat left.
        super.onBind(o, position, viewType, payloads);

        vBg.getLayoutParams().width = getContentMaxWidth();
        vBg.setBackgroundResource(getNotiBackground(o));
        titleContainer.setBackgroundResource(o.isEmergency() ? R.drawable.noti_talk_emerg_style_bg : R.drawable.noti_talk_style_bg);
        notiTitle.setText(resolveNotiLabel(o));
        notiIcon.setBackgroundResource(getNotiIconRes(o));

        // Long texts are cut. When isOverMaxLen is true, only the first getMinLen() characters are
        // linked and shown, and the detail button opens the rest. For example, if that length were
        // 300, a 1000-character text would show its first 300 characters.
        boolean overMaxLen = isOverMaxLen(o.msg.txt != null ? o.msg.txt.length() : 0);

        if (!overMaxLen) {
            msgText.gatherLinksForText(o.msg != null ? o.msg.txt : "", o.getKeyword(), R.color.color_black, R.color.color_text_type0);
            detailButton.setVisibility(View.GONE);
        } else {
            msgText.gatherLinksForText(o.msg.txt.substring(0, getMinLen()), o.getKeyword(), R.color.color_black, R.color.color_text_type0);
            detailButton.setVisibility(View.VISIBLE);
        }

        // Example: with two chat buttons, btn_01 and btn_02 show their names and btn_03 is hidden.
        // Entries after the third are never shown.
        if (o.isActiveChatButtons()) {
            buttonContainer.setVisibility(View.VISIBLE);
            List<ChatNotiButton> btnList = o.getChatButtons();
            int length = buttons.length;
            int buttonCount = btnList.size();
            for (int i = 0; i < length; i++) {
                if (i < buttonCount) {
                    buttons[i].setVisibility(View.VISIBLE);
                    buttons[i].setText(btnList.get(i).name);
                } else {
                    buttons[i].setVisibility(View.GONE);
                }
            }
        } else {
            buttonContainer.setVisibility(View.GONE);
        }


        // Only the first link in the shown text is previewed. A preview already on the chat is
        // reused. Otherwise a cached one from UrlPreviewDB is attached to the chat. If there is
        // none, the card is hidden and the listener is asked to fetch the preview for this chat id
        // and URL.
        String url = msgText.getUrl(0);
        if (!Utils.isEmpty(url) && o.getUrlpreview() == null) {
            o.setUrlPreview(UrlPreviewDB.getInstance().get(url));
            if (o.getUrlpreview() == null) {
                drawUrlPreview(null, o.getKeyword(), o.isSelf());
                if (getListener() == null) {
                    return;
                }
                getListener().onRequestGraph(o.getId(), url);
            } else {
                drawUrlPreview(o.getUrlpreview(), o.getKeyword(), o.isSelf());
            }
        } else {
            drawUrlPreview(o.getUrlpreview(), o.getKeyword(), o.isSelf());
        }
        setUnread(0, true);
    }

    @Override
    public void onClick(View v) {
        // The position is read at click time so the listener gets the row's current adapter
        // position, not the one from bind time.
        int pos = getAbsoluteAdapterPosition();
        switch (v.getId()) {
            case R.id.v_url_preview:
                if (getListener() == null) {
                    return;
                }
                getListener().onOpenUrl(pos);
                break;

            case R.id.btn_01:
            case R.id.btn_02:
            case R.id.btn_03:
                // btn_01, btn_02 and btn_03 map to indices 0, 1 and 2, matching the order of the
                // chat button list.
                int index = v.getId() == R.id.btn_01 ? 0 : v.getId() == R.id.btn_02 ? 1 : 2;
                if (getListener() != null) {
                    getListener().onClickButton(pos, index);
                }
                break;
            case R.id.btn_detail:
                if (getListener() != null) {
                    getListener().onOpenDetail(pos);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.v_url_preview) {
            if (getListener() == null) {
                return false;
            }
            getListener().onOpenMenuList(getAbsoluteAdapterPosition());
            return true;
        }
        return super.onLongClick(v);
    }
}
