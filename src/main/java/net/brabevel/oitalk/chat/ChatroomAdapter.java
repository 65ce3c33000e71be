/*
 * Renders each chat room as a list row showing its title, member count, last message preview,
 * date, unread badge and a grid of member thumbnails. getView inflates or reuses a row and hands
 * its cached view holder to bindChatroom, which fills the text parts and then calls bindLastChat
 * and bindMemberThumbnails. Radio mode adds a selectable radio button per row, and push mode swaps
 * the date and badge for a push-alert switch that reports toggles through
 * OnChatroomSwitchButtonListener. Pixel sizes are read once in the constructor and kept in fields
 * so the title width can be computed per row. Member thumbnails load one after another through
 * Glide, each finished load starting the next.
 */
package net.brabevel.oitalk.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.brabevel.common.imageloader.PicassoImageLoader;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.CommonUtil;
import net.brabevel.common.util.DateUtil;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.FileUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model.ChatMessage;
import net.brabevel.oitalk.api.model.Chatroom;
import net.brabevel.oitalk.api.model.LastChat;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.contact.AccountContacts;
import net.brabevel.oitalk.keyboard.emoticon.EmoticonTags;
import net.brabevel.oitalk.keyboard.emoticon.Emoticons;
import net.brabevel.oitalk.organization.groupuser.GroupUserManager;

/**
 * Reads rows from its own chatrooms field instead of ArrayAdapter's storage, because getCount and
 * getItem are overridden to use that field.
 */
public class ChatroomAdapter extends ArrayAdapter<Chatroom> {

    private Context context;
    
    /**
     * Backing list for getCount and getItem; setItems can replace it after construction.
     */
    private List<Chatroom> chatrooms = null;

    /**
     * Row index whose radio button is drawn checked in radio mode; -1 means no row is checked.
     */
    private int checkedPosition = -1;
    /**
     * Radio mode and push mode each show the right-hand control container; radio mode is tested
     * first, so it wins if both are set.
     */
    private boolean radioMode = false;
    private boolean pushSwitchMode = false;

    private int emoticonWidth = 0;
    private int emoticonHeight = 0;
    
    /**
     * Shared scratch buffer for building titles and date patterns. Every user clears it with
     * setLength(0) first, and toString hands back a separate String, so reusing it does not alter
     * earlier results.
     */
    private StringBuilder textBuilder = new StringBuilder();
    /**
     * Stays null if Glide.with throws in the constructor; the emoticon draw methods then clear or
     * skip their image.
     */
    private RequestManager requestManager = null;
    private OnChatroomSwitchButtonListener switchButtonListener = null;

    private int profileAreaWidth = 0;
    private int displayWidth = 0;
    /**
     * Width left for the title text plus its extras, before the right-hand controls are taken off
     * per row in bindChatroom.
     */
    private int nameAvailableWidth = 0;
    private int pushAlarmBgWidth = 0;
    /**
     * Starts as a 56dp estimate and is replaced by the measured radio button or switch width after
     * the first layout pass of a new row. It is shared by all rows.
     */
    private int controlWidth = 0;
    private int gap10dp = 0;
    private int gap5dp = 0;
    private int gap3dp = 0;
    private int gap2dp = 0;
    private int profileWidth = 0;
    private int profileHeight = 0;

    // 1개당 대화 미리보기 최대 글자 수
    private static final int MAX_PREVIEW_LENGTH = 100;

    /**
     * Plain mode, with no radio button and no push switch.
     */
    public ChatroomAdapter(Context context, int textViewResourceId, List<Chatroom> objects) {
        this(context, textViewResourceId, objects, false, false);
    }

    public ChatroomAdapter(Context context, int textViewResourceId, List<Chatroom> objects, boolean isRadioMode) {
        this(context, textViewResourceId, objects, isRadioMode, false);
    }
    
    /**
     * All layout dimensions are resolved here once, so bindChatroom can do its width arithmetic
     * without resource lookups on every row.
     */
    public ChatroomAdapter(Context context, int textViewResourceId, List<Chatroom> objects, boolean isRadioMode, boolean isPushMode) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.chatrooms = objects;
        this.radioMode = isRadioMode;
        this.pushSwitchMode = isPushMode;

        this.emoticonWidth = context.getResources().getDimensionPixelOffset(R.dimen.emoticon_input_small_w);
        this.emoticonHeight = context.getResources().getDimensionPixelSize(R.dimen.emoticon_input_small_h);

        // Chatroom Margin(Padding)
        this.profileAreaWidth = context.getResources().getDimensionPixelSize(R.dimen.chatroom_profile_size_w)
                                + context.getResources().getDimensionPixelSize(R.dimen.dimen_15dp) * 2;
        this.displayWidth = DeviceUtil.getDisplayWidth(context);
        // For example, a 1080px display with a 150px profile area and 45px for 15dp leaves 1080 -
        // (150 + 45) = 885px for the title area.
        this.nameAvailableWidth = this.displayWidth - (this.profileAreaWidth + context.getResources().getDimensionPixelSize(R.dimen.dimen_15dp));

        // Control Width(PushAlarm switch, Checkbox, RadioButton, Other?...)
        this.controlWidth = CommonUtil.dp2px(context, 56.0F);

        this.pushAlarmBgWidth = context.getResources().getDimensionPixelSize(R.dimen.chat_push_alram_bg_w);

        // 마이크로Gap
        this.gap10dp = context.getResources().getDimensionPixelSize(R.dimen.dimen_10dp);
        this.gap5dp = context.getResources().getDimensionPixelSize(R.dimen.dimen_5dp);
        this.gap3dp = context.getResources().getDimensionPixelSize(R.dimen.dimen_3dp);
        this.gap2dp = context.getResources().getDimensionPixelSize(R.dimen.dimen_2dp);

        this.profileWidth = context.getResources().getDimensionPixelSize(R.dimen.chatroom_profile_size_w);
        this.profileHeight = context.getResources().getDimensionPixelSize(R.dimen.chatroom_profile_size_h);

        // A failure here is only logged, leaving requestManager null.
        try {
            requestManager = Glide.with(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up every child view once so recycled rows can be rebound without findViewById calls.
     * Layout listeners on the radio button and the switch record their real width into
     * controlWidth.
     */
    private ChatroomViewHolder createHolder(View row) {
        ChatroomViewHolder holder = new ChatroomViewHolder();
        holder.profileLayouts[0] = row.findViewById(R.id.profile_type1);
        holder.profileLayouts[1] = row.findViewById(R.id.profile_type2);
        holder.profileLayouts[2] = row.findViewById(R.id.profile_type3);
        holder.profileLayouts[3] = row.findViewById(R.id.profile_type4);
        for (int i = 0; i < holder.thumbViews.length; i++) {
            holder.thumbViews[i] = (RoundedImageView) findThumbView(row, i);
        }
        
        holder.meText = row.findViewById(R.id.tv_me);
        holder.nameText = row.findViewById(R.id.names);
        holder.personnelContainer = row.findViewById(R.id.personnel_container);
        holder.personnelNumText = row.findViewById(R.id.personnel_num);
        holder.contentText = row.findViewById(R.id.content);
        holder.contentMsgLayout = row.findViewById(R.id.v_content_msg);
        holder.iconImage = row.findViewById(R.id.iv_icon);
        holder.contentFileLayout = row.findViewById(R.id.v_content_file);
        holder.fileNameText = row.findViewById(R.id.tv_file_name);
        holder.dateText = row.findViewById(R.id.date);
        holder.badgeLayout = row.findViewById(R.id.v_badge);
        holder.badgeText = row.findViewById(R.id.badge);
        holder.checkBox = row.findViewById(R.id.checkbox);

        holder.alarmIcon = row.findViewById(R.id.tv_icon_alarm);
        holder.bombIcon = row.findViewById(R.id.iv_icon_bomb);

        holder.checkboxContainer = row.findViewById(R.id.checkbox_container);
        holder.radioButton = row.findViewById(R.id.btn_radio);
        holder.pushSwitch = row.findViewById(R.id.swc_push_receive);

        // Runs on the first layout pass only, since it removes itself. It copies the radio button
        // width into the shared controlWidth, which later bindChatroom calls use. The removal call
        // is chosen by API level because removeOnGlobalLayoutListener only exists from Jelly Bean
        // on.
        holder.radioButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                controlWidth = holder.radioButton.getWidth();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    holder.radioButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    holder.radioButton.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
        
        // Same one-shot measurement for the push switch, but a width of 0 (for example while the
        // switch is GONE) leaves the previous controlWidth in place.
        holder.pushSwitch.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (holder.pushSwitch.getWidth() > 0) {
                    controlWidth = holder.pushSwitch.getWidth();
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    holder.pushSwitch.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    holder.pushSwitch.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        return holder;
    }

    private View newRowView(ViewGroup parent) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_chat_row, parent, false);
        ChatroomViewHolder holder = createHolder(row);
        row.setTag(holder);

        return row;
    }

    /**
     * Negative positions never match, so the -1 "nothing checked" value cannot select a row.
     */
    private boolean isCheckedPosition(int position) {
        if (position < 0) return false;

        return this.checkedPosition == position;
    }

    private boolean isMyAccount(String accountId) {
        return App.getAccountId().equals(accountId);
    }

    /**
     * Counts as an attachment only when the file has a url or a large_url; a file entry with
     * neither is shown as a text message.
     */
    private boolean hasFileAttachment(ChatMessage msg) {
        return msg.file != null && (!TextUtils.isEmpty(msg.file.url) || !TextUtils.isEmpty(msg.file.large_url));
    }

    /**
     * True only when the file name is an image type and a thumbnail URL is present, so an image
     * without a thumbnail is labelled and iconed like any other file.
     */
    private boolean isImageWithThumb(_File file) {
        if (file == null) return true;

        return !FileUtil.isImageFile(file.name) || TextUtils.isEmpty(file.thumb_url) ? false : true;
    }

    /**
     * A matching fixed group id or a missing one selects the account-contacts lookups instead of
     * the group-user lookups in lookupDisplayName and lookupThumbUrl.
     */
    private boolean isOneToOne(String groupId) {
        return "000000010000010001000000".equals(groupId) || TextUtils.isEmpty(groupId);
    }

    private boolean isRadioMode() {
        return radioMode;
    }

    private boolean isPushMode() {
        return pushSwitchMode;
    }

    /**
     * Exactly one of the four thumbnail layouts is made visible per row; the others become GONE so
     * they take no space.
     */
    private void setProfileRowVisibility(RelativeLayout[] rows, boolean visible1, boolean visible2, boolean visible3, boolean visible4) {
        rows[0].setVisibility(visible1 ? View.VISIBLE : View.GONE);
        rows[1].setVisibility(visible2 ? View.VISIBLE : View.GONE);
        rows[2].setVisibility(visible3 ? View.VISIBLE : View.GONE);
        rows[3].setVisibility(visible4 ? View.VISIBLE : View.GONE);
    }

    /**
     * Uses the themed default profile drawable both as placeholder and as error image, and only
     * logs loader exceptions.
     */
    private void loadResourceImage(int resoruceId, ImageView view) {
        if (view == null) return;

        try {
            PicassoImageLoader.loadImage(resoruceId, view,
                                         getResourceId(R.attr.profile_02_intall_small),
                                         getResourceId(R.attr.profile_02_intall_small));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty URL falls back to the themed default profile image instead of starting a network
     * load.
     */
    private void loadProfileImage(String imageUrl, ImageView view) {
        if (view == null) return;

        try {
            if (!TextUtils.isEmpty(imageUrl)) {
                PicassoImageLoader.loadImage(imageUrl, view,
                                             R.drawable.oitalk_profile_02_install_small,
                                             R.drawable.oitalk_profile_02_install_small);
            } else {
                loadResourceImage(defaultProfileResId(), view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads one member thumbnail at the given size, then calls callback.onDone(index + 1) so the
     * caller can start the next thumbnail. With an empty URL the default image is set and the
     * callback fires at once, so the chain continues without waiting.
     */
    private void loadMemberImage(String imageUrl, ImageView view, int width, int height, int index, final Callbacks.Callback1 callback) {
        if (TextUtils.isEmpty(imageUrl)) {
            if (requestManager != null) {
                requestManager.clear(view);
            }

            // requestManager.clear above cancels any load still running for this recycled view, so
            // it cannot overwrite the default image later.
            view.setImageDrawable(
                ContextCompat.getDrawable(context, getResourceId(R.attr.profile_02_intall_small))
            );
            if (callback != null) {
                callback.onDone(index + 1);
            }
        } else {

            // The override size makes Glide decode to the cell size of the chosen grid layout
            // instead of the full image size.
            requestManager.asBitmap().load(imageUrl)
                .override(width, height)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        if(callback != null) {
                            callback.onDone(index+1);
                        }
                        // Returning false lets Glide still put the bitmap into the view; the
                        // listener only moves the chain on.
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        if(callback != null) {
                            callback.onDone(index+1);
                        }
                        // The chain moves on after a failed load too, so one broken URL does not
                        // stop the other thumbnails; Glide then shows the error drawable.
                        return false;
                    }
                })
                .placeholder(getResourceId(R.attr.profile_02_intall_small))
                .error(getResourceId(R.attr.profile_02_intall_small))
                .into(view);
        }
    }

    /**
     * Works out rightControlsWidth from the mode controls and the date, and titleExtrasWidth from
     * the member count, the self tag and the muted icon. The title view is then sized so the title
     * and its extras fit between the profile area and the right-hand controls.
     */
    private void bindChatroom(final ChatroomViewHolder holder, final Chatroom chatroom, int pos) {
        int rightControlsWidth = 0;

        // Every visibility is set in each branch because rows are recycled and may still show
        // another mode's controls.
        if (isRadioMode()) {
            holder.checkboxContainer.setVisibility(View.VISIBLE);

            holder.pushSwitch.setVisibility(View.GONE);
            holder.radioButton.setVisibility(View.VISIBLE);
            holder.radioButton.setChecked(isCheckedPosition(pos));
            holder.radioButton.setTag(pos);

            // The 10dp gap separates the control from the title area.
            rightControlsWidth = controlWidth + gap10dp;
        } else if (isPushMode()) {
            holder.checkboxContainer.setVisibility(View.VISIBLE);

            holder.radioButton.setVisibility(View.GONE);
            holder.pushSwitch.setVisibility(View.VISIBLE);
            holder.pushSwitch.setTag(pos);
            holder.pushSwitch.setChecked(chatroom.isPushAlert());

            // The listener is replaced on every bind so it always refers to this row's chatroom.
            // The chatroom's own push flag is left unchanged here; only the switch and the
            // listener see the new state.
            holder.checkboxContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For example, a room with push alerts on sets the switch to off and reports
                    // (roomId, false).
                    boolean newState = !chatroom.isPushAlert();
                    holder.pushSwitch.setChecked(newState);

                    if (switchButtonListener != null) {
                        switchButtonListener.onCheckedChanged(chatroom._id, newState);
                    }
                }
            });
            rightControlsWidth = controlWidth + gap10dp;
        } else {
            holder.checkboxContainer.setVisibility(View.GONE);
        }

        // Last Chat Dates
        if (!isPushMode()) {
            // The date uses the last message's time when one exists, otherwise the room's creation
            // time.
            String lastChatDate = formatDate(getLastChatDate(chatroom));
            holder.dateText.setText(lastChatDate);
            holder.dateText.setVisibility(View.VISIBLE);

            // The date's drawn pixel width is added, so longer date strings leave less room for
            // the title.
            rightControlsWidth += gap10dp + (int) holder.dateText.getPaint().measureText(lastChatDate);
        } else {
            holder.dateText.setVisibility(View.GONE);
        }

        // Number of Personnels (and ME Tag)
        int members = countOf(chatroom.members);
        int personnelsWidth = 0;
        // The member count is shown only for group rooms with more than one member.
        if (chatroom.party && members > 1) {
            String strMembers = Integer.toString(members);
            holder.personnelContainer.setVisibility(View.VISIBLE);
            holder.personnelNumText.setText(strMembers);

            // Space for the count is the drawn width of the number plus fixed gaps around it.
            personnelsWidth += 5 * gap3dp + gap5dp + (int) (holder.personnelNumText.getPaint().measureText(strMembers));
        } else {
            holder.personnelContainer.setVisibility(View.GONE);
        }

        // Rooms of the alone type show the self tag, which is given a fixed 19dp of width in the
        // title row.
        if (Chatroom.isAlone(chatroom.type)) {
            holder.meText.setVisibility(View.VISIBLE);
            personnelsWidth += DeviceUtil.dipTopx(context, 19.0F);
        } else {
            holder.meText.setVisibility(View.GONE);
        }

        // The alarm icon is shown when push alerts are off, and its background width plus 2dp is
        // added to the title extras.
        holder.alarmIcon.setVisibility(chatroom.isPushAlert() ? View.GONE : View.VISIBLE);
        int titleExtrasWidth = personnelsWidth + (chatroom.isPushAlert() ? 0 : pushAlarmBgWidth + gap2dp);

        // Title (Names)
        RelativeLayout.LayoutParams contentTxtParams = (RelativeLayout.LayoutParams) holder.nameText.getLayoutParams();
        String paramTitle = chatroom.getName();

        // A room without a name gets the bracketed empty-members label so the title never measures
        // as zero width.
        if (Utils.isEmpty(paramTitle)) {
            paramTitle = emptyMembersLabel();
        }

        int paramTitleWidth = (int) holder.nameText.getPaint().measureText(paramTitle);
        // For example, with nameAvailableWidth 885 and rightControlsWidth 200, at most 685px
        // remain for the title and its extras.
        int maxAvailableNameWidth = this.nameAvailableWidth - rightControlsWidth;

        // If the title needs more room than remains, its width is cut to the leftover. With 885
        // available, 200 for controls and 100 for extras, a 650px title needs 750 > 685, so its
        // width becomes 885 - (200 + 100) = 585 and the text view clips it. A 500px title fits and
        // keeps its exact 500px.
        if (maxAvailableNameWidth < (titleExtrasWidth + paramTitleWidth)) {
            contentTxtParams.width = this.nameAvailableWidth - (rightControlsWidth + titleExtrasWidth);
        } else {
            contentTxtParams.width = paramTitleWidth;
        }

        holder.nameText.setLayoutParams(contentTxtParams);
        holder.nameText.setText(paramTitle);

        // Badge
        if (!isPushMode() && chatroom.unread > 0) {
            String unread = Integer.toString(chatroom.unread);
            holder.badgeText.setText(unread);
            holder.badgeLayout.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE, so the badge keeps its space and the row layout does not
            // shift between rooms with and without unread messages.
            holder.badgeLayout.setVisibility(View.INVISIBLE);
        }

        // Last Message
        bindLastChat(holder, chatroom.last_chat, chatroom._id);

        // Chatroom Thumbnails(Profiles)
        List<String> others = null;

        // Group rooms show their full member list. One-to-one rooms prefer one2one_members but
        // fall back to members when that list has at most one entry.
        if (chatroom.party) {
            bindMemberThumbnails(holder, chatroom.group_id, chatroom.members, chatroom.type);
        } else {
            others = chatroom.one2one_members;

            if (others == null || others.size() <= 1) {
              others = chatroom.members;
            }

            bindMemberThumbnails(holder, chatroom.group_id, others, chatroom.type);
        }
        holder.bombIcon.setVisibility(chatroom.isBomb() ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows one of two layouts: a text preview with an optional emoticon, or a file line with a
     * type icon and label. An absent message leaves the text view shown but empty.
     */
    private void bindLastChat(ChatroomViewHolder holder, LastChat last_chat, String chatroomId) {
        ChatMessage chatMessage = last_chat != null ? last_chat.msg : null;

        // All preview parts start hidden, because recycled rows may still show the previous room's
        // preview.
        holder.contentMsgLayout.setVisibility(View.GONE);
        holder.iconImage.setVisibility(View.GONE);
        holder.contentText.setVisibility(View.GONE);
        holder.contentFileLayout.setVisibility(View.GONE);

        if (chatMessage == null) {
            holder.contentText.setText("");
        } else {
            // Bomb messages always use the text layout, so their attachment is never shown.
            if (!hasFileAttachment(chatMessage) || chatMessage.bomb) {
                // Check Bomb Chat
                if (chatMessage.bomb) {
                    holder.contentText.setText(getStringById(R.string.label_system_privacy_chat));
                } else {
                    String summaryText = emptyIfNull(chatMessage.txt);
                    // For example, a 250-character message is cut to its first 100 characters
                    // before emoticon spans are built.
                    if (summaryText.length() > MAX_PREVIEW_LENGTH) {
                        summaryText = summaryText.substring(0, MAX_PREVIEW_LENGTH);
                    }

                    holder.contentText.setText(toEmoticonText(context, summaryText), TextView.BufferType.SPANNABLE);
                }

                // Emoticon
                if (!chatMessage.bomb && !TextUtils.isEmpty(chatMessage.emoticon)) {
                    drawEmoticon(holder.iconImage, chatMessage.emoticon, false);
                    holder.iconImage.setVisibility(View.VISIBLE);
                }
            } else {

                // Only the file layout is made visible in this branch; the text preview stays
                // hidden.
                holder.contentFileLayout.setVisibility(View.VISIBLE);

                holder.fileNameText.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(context, fileIconRes(chatMessage)), null, null, null
                );

                holder.fileNameText.setCompoundDrawablePadding(context.getResources().getDimensionPixelSize(R.dimen.dimen_5dp));

                // Text sent with the file wins. Without it, the label follows the type order
                // picture, movie, contact, and otherwise the file's own name, the same order
                // fileIconRes uses for the icon.
                holder.fileNameText.setText(TextUtils.isEmpty(chatMessage.txt)
                        ? isImageWithThumb(chatMessage.file)
                          ? context.getString(R.string.label_picture)
                          : chatMessage.file.isVideoType()
                            ? context.getString(R.string.label_movie)
                            : chatMessage.file.isVCard()
                              ? context.getString(R.string.label_contact)
                              : chatMessage.file.name
                        : chatMessage.txt);
                // Returns early so the text layout shown at the end of the method stays hidden for
                // file rows.
                return;
            }
        }

        // Reached for no message and for text or bomb messages.
        holder.contentText.setVisibility(View.VISIBLE);
        holder.contentMsgLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Drops the current account from the members and picks the grid layout by how many remain: 1,
     * 2, 3, or 4 and more. The first thumbnail is loaded at the end, and each completed load
     * starts the next one through the callback. Thumbnail slots are split 0 | 1–2 | 3–5 | 6–9
     * across the four layouts.
     */
    private void bindMemberThumbnails(final ChatroomViewHolder holder, final String groupId, List<String> members, String type) {
        List<String> others = filterOtherMembers(members);
        final List<String> otherMembers = others;

        String profileUrl;
        RoundedImageView profileView;
        String chatroomType = type;

        // This is the last index, not the count: both an empty list and a one-member list give 0,
        // and two members give 1.
        final int memberSize = lastIndexOf(others);

        final int fullWidth = this.profileWidth;
        final int fullHeight = this.profileHeight;
        final int profileWidth = fullWidth / 2;
        final int profileHeight = fullHeight / 2;

        // Size of the first image, which depends on the layout
        int imageWidth = fullWidth;
        int imageHeight = fullHeight;

        // For example, 3 others give memberSize 2 and maxThumbs 3, and 7 others give memberSize 6
        // and maxThumbs 4, so no more than four thumbnails are ever loaded.
        final int maxThumbs = memberSize < 3 ? memberSize + 1 : 4;
        Callbacks.Callback1 callback = null;

        // The case numbers are member counts minus one; any count above four uses the four-cell
        // layout.
        switch (memberSize) {
            case 0:  // 1명
                setProfileRowVisibility(holder.profileLayouts, true, false, false, false);

                if (Chatroom.isAlone(chatroomType)) {
                    profileUrl = App.getAccount().getThumbUrl();
                } else {
                    profileUrl = !others.isEmpty() ? lookupThumbUrl(groupId, others.get(0)) : "";
                }
                profileView = holder.thumbViews[0];
                callback = null;

                break;
            // With two others the first loads into slot 1, then onDone(1) loads others.get(1) into
            // slot 2, and onDone(2) stops because maxThumbs is 2. Both cells are half width and
            // full height.
            case 1:  // 2명
                setProfileRowVisibility(holder.profileLayouts, false, true, false, false);

                profileUrl = lookupThumbUrl(groupId, others.get(0));
                profileView = holder.thumbViews[1];
                // Each callback passes itself on, so the chain keeps going until index reaches
                // maxThumbs.
                callback = new Callbacks.Callback1() {
                    @Override
                    public void onDone(int index) {
                        if (maxThumbs > index) {
                            loadMemberImage(lookupThumbUrl(groupId, otherMembers.get(index)), holder.thumbViews[index+1],
                                            profileWidth, fullHeight, index, this);
                        }
                    }
                };
                imageWidth = profileWidth;

                break;
            // With three others the first thumbnail goes to slot 3 at full width and half height,
            // then slots 4 and 5 load at a quarter size each.
            case 2:  // 3명
                setProfileRowVisibility(holder.profileLayouts, false, false, true, false);

                profileUrl = lookupThumbUrl(groupId, others.get(0));
                profileView = holder.thumbViews[3];
                callback = new Callbacks.Callback1() {
                    @Override
                    public void onDone(int index) {
                        if (maxThumbs > index) {
                            loadMemberImage(lookupThumbUrl(groupId, otherMembers.get(index)), holder.thumbViews[index+3],
                                            profileWidth, profileHeight, index, this);
                        }
                    }
                };
                imageHeight = profileHeight;

                break;

            // Only the first four others are shown, in slots 6 to 9 at half width and half height
            // each. onDone(4) ends the chain.
            case 3:  // 4명 이상
            default:
                setProfileRowVisibility(holder.profileLayouts, false, false, false, true);

                profileUrl = lookupThumbUrl(groupId, others.get(0));
                profileView = holder.thumbViews[6];
                callback = new Callbacks.Callback1() {
                    @Override
                    public void onDone(int index) {
                        if (maxThumbs > index) {
                            loadMemberImage(lookupThumbUrl(groupId, otherMembers.get(index)), holder.thumbViews[index+6],
                                            profileWidth, profileHeight, index, this);
                        }
                    }
                };
                imageWidth = profileWidth;
                imageHeight = profileHeight;

                break;
        }

        // Profile Image
        loadMemberImage(profileUrl, profileView, imageWidth, imageHeight, 0, callback);
    }

    /**
     * Maps an index 0–9 to the matching thumbnail view id; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    private View findThumbView(View row, int index) {
        int viewIds[] = {
                R.id.iv_0,
                R.id.iv_1,
                R.id.iv_2,
                R.id.iv_3,
                R.id.iv_4,
                R.id.iv_5,
                R.id.iv_6,
                R.id.iv_7,
                R.id.iv_8,
                R.id.iv_9
        };

        return row.findViewById(viewIds[index]);
    }

    /**
     * Returns the given title when it is not empty. Otherwise it is the account name for alone
     * rooms, or up to the first 15 member names joined by commas with the current account skipped.
     * A bracketed unknown label is used when fewer than two members exist or no names are found.
     */
    private String buildTitle(String groupId, List<String> members, String title, String type) {
        if (TextUtils.isEmpty(title)) {
            textBuilder.setLength(0);
            String chatroomType = type;

            if (Chatroom.isAlone(chatroomType))
                return App.getAccount().getName();
            else if (members == null || members.size() < 2) {
                return textBuilder
                        .append("(")
                        .append(getStringById(R.string.label_chatroom_unknow))
                        .append(")")
                        .toString();
            }

            // Only the first 15 entries are looked at; the current account among them is skipped,
            // so it takes one of the 15 places.
            int count = members.size();
            if (count > 15) count = 15;

            // A comma follows each found name unless it is at the last index, so skipping the last
            // member leaves a trailing comma.
            for (int i = 0; i < count; i++) {
                if (isMyAccount(members.get(i))) continue;

                String name = lookupDisplayName(groupId, members.get(i));
                if (!TextUtils.isEmpty(name)) {
                    textBuilder.append(name);
                    if (i < count - 1) textBuilder.append(",");
                }
            }

            // For members [A, me], A is appended with a comma at index 0 and me is skipped, giving
            // "A,"; the trailing comma is cut here to give "A".
            String result = textBuilder.toString();
            int lastIndex = result.lastIndexOf(",");
            int length = result.length() - 1;
            if (lastIndex > -1 && length > -1 && length == lastIndex) {
                result = result.substring(0, lastIndex);
            }

            return TextUtils.isEmpty(result)
                    ? textBuilder
                        .append("(")
                        .append(getStringById(R.string.label_chatroom_unknow))
                        .append(")")
                        .toString()
                    : result;
        } else {
            return title;
        }
    }

    /**
     * Today's messages show a 12-hour time with an AM/PM marker; older ones show year/month/day.
     * compareToDate returning 0 is what counts as today.
     */
    private String formatDate(String formattedStr) {
        Date pastDate = DateUtil.formattedStrToDateSub(formattedStr);

        // 날짜 차이 구하기
        Date currDate = DateUtil.getCurrentTimeToDate();
        int result = DateUtil.compareToDate(currDate, pastDate);

        // Date format 문자열로 만듬
        textBuilder.setLength(0);
        if (result == 0) { // 오늘
            textBuilder.append("aa").append(" ").append("h").append(":").append("mm");
        } else {
            textBuilder.append("yyyy").append("/").append("MM").append("/").append("dd");
        }
        String fmtValue = textBuilder.toString();

        return DateUtil.formattedDateToStr(pastDate, fmtValue);
    }

    /**
     * Any exception while building emoticon spans gives an empty preview instead of crashing the
     * row.
     */
    private Spannable toEmoticonText(Context context, String txt) {
        try {
            return Emoticons.getEmotiText(context, txt, this.emoticonWidth, this.emoticonHeight);
        } catch (Exception e) {
            return new SpannableString("");
        }
    }

    /**
     * Bracketed label used as the title when a room has no name.
     */
    private String emptyMembersLabel() {
        textBuilder.setLength(0);

        return textBuilder
                .append("(")
                .append(getStringById(R.string.msg_chatroom_empty_members))
                .append(")")
                .toString();
    }

    private int defaultProfileResId() {
        return getResourceId(R.attr.profile_02_intall_small);
    }

    /**
     * Returns a new list without the current account. Callers rely on the result never being null,
     * even for an empty input.
     */
    private List<String> filterOtherMembers(List<String> members) {
        List<String> others = new ArrayList<>();

        if (members.isEmpty()) {
            return others;
        }

        for (String member : members) {
            if (isMyAccount(member))
                continue;

            others.add(member);
        }

        return others;
    }

    /**
     * Picks the list icon by file type in the same order as the file label in bindLastChat. A
     * missing file or file name keeps the generic file icon.
     */
    private int fileIconRes(ChatMessage chatMessage) {
        int res = R.drawable.icon_chatlist_file;

        if (chatMessage.file == null || TextUtils.isEmpty(chatMessage.file.name)) {
            return res;
        }

        if (isImageWithThumb(chatMessage.file)) {
            res = R.drawable.icon_chatlist_photo;
        } else if (chatMessage.file.isVideoType()) {
            res = R.drawable.icon_chatlist_video;
        } else if (chatMessage.file.isVCard()) {
            res = R.drawable.icon_chatlist_contact;
        }

        return res;
    }

    /**
     * Prefers the last message's registration time and falls back to the room's own, or "" when
     * neither is set.
     */
    private String getLastChatDate(Chatroom chatroom) {
        LastChat lastChat = chatroom.last_chat;
        String dateStr;

        if (lastChat != null && !TextUtils.isEmpty(lastChat.reg_dt)) {
            dateStr = lastChat.reg_dt;
        } else {
            dateStr = emptyIfNull(chatroom.reg_dt);
        }

        return dateStr;
    }

    /**
     * Finds the line with the most characters and returns its drawn pixel width. For "ab\ncdef"
     * the second line has 4 characters and is the one measured.
     */
    private int measureLongestLine(TextView textView, String txt) {
        if (textView == null || TextUtils.isEmpty(txt)) return 0;

        int result = 0, maxLen = 0;
        String[] lines = txt.split("\n");

        if (lines != null) {
            for (int i = 0, len = lines.length; i < len; i++) {
                if (lines[i] == null) continue;

                if (maxLen < lines[i].length()) {
                    maxLen = lines[i].length();
                    result = i;
                }
            }

            return (int) textView.getPaint().measureText(lines[result]);
        } else {
            return (int) textView.getPaint().measureText(txt);
        }
    }

    /**
     * Treats a null list as zero members.
     */
    private int countOf(List<String> arr) {
        return arr != null && !arr.isEmpty() ? arr.size() : 0;
    }

    /**
     * One-to-one rooms resolve names from account contacts, and group rooms from the group's user
     * list.
     */
    private String lookupDisplayName(String groupId, String memberId) {
        return isOneToOne(groupId) ? AccountContacts.getName(memberId) : GroupUserManager.getGroupUserName(groupId, memberId);
    }

    /**
     * Clamps to 0, so null, empty and single-element lists all give 0.
     */
    private int lastIndexOf(List<String> others) {
        if (others == null) return 0;

        int lastIndex = others.size() - 1;
        if (lastIndex < 0) lastIndex = 0;

        return lastIndex;
    }

    /**
     * Turns both null and "" into "", so callers can call methods on the result safely.
     */
    private String emptyIfNull(String valueIfNull) {
        return TextUtils.isEmpty(valueIfNull) ? "" : valueIfNull;
    }

    private String getStringById(int stringId) {
        return context.getString(stringId);
    }

    /**
     * Only the contact lookup is passed through emptyIfNull; the group lookup's result is returned
     * as it is.
     */
    private String lookupThumbUrl(String groupId, String memberId) {
        return isOneToOne(groupId) ? emptyIfNull(AccountContacts.getPhotoThumbUrl(memberId)) : GroupUserManager.getGroupUserThumbUrl(groupId, memberId);
    }

    //-- Emoticon
    public void drawBasicEmoticon(ImageView imgView, int resId) {
        // A resId of 0 or less, or no Glide manager, clears the view so a recycled view does not
        // keep an old emoticon.
        if (imgView == null) {
            return;
        }

        if (requestManager != null && resId > 0) {
            requestManager.asBitmap()
                .load(resId)
                .into(imgView);
        } else {
            imgView.setImageDrawable(null);
        }
    }

    /**
     * Sends the tag to one of three loaders by kind: a bundled resource for basic tags, a local
     * path for extended tags, or a download URL. An unknown tag clears the image.
     */
    public void drawEmoticon(ImageView imgView, final String emoticonTag, boolean emotionable) {
        if (requestManager == null || imgView == null) {
            return;
        }

        if (EmoticonTags.isBasicTag(emoticonTag)) {
            int resId = EmoticonTags.findBasicIconResByTag(emoticonTag, emotionable);

            drawBasicEmoticon(imgView, resId);
        } else if (EmoticonTags.isExtendTag(emoticonTag)) {
            String path = Emoticons.getEmoticonPath(emoticonTag, emotionable);

            drawExtendEmoticon(imgView, path);
        } else if (EmoticonTags.isDownloadTag(emoticonTag)) {
            String url = Emoticons.getEmoticonUrl(emoticonTag);

            drawUrlEmoticon(imgView, url);
        } else {
            imgView.setImageDrawable(null);
        }
    }

    /**
     * The path is parsed as a Uri so Glide can load local content.
     */
    public void drawExtendEmoticon(ImageView imgView, String path) {
        if (imgView == null) return;

        if (requestManager != null && !TextUtils.isEmpty(path)) {
            requestManager.asBitmap()
                .load(Uri.parse(path))
                .into(imgView);
        } else {
            imgView.setImageDrawable(null);
        }
    }

    /**
     * Loads a downloadable emoticon straight from its URL; an empty URL clears the view.
     */
    public void drawUrlEmoticon(ImageView imgView, String imgUrl) {
        if (imgView == null) return;

        if (requestManager != null && !TextUtils.isEmpty(imgUrl)) {
            requestManager.asBitmap()
                .load(imgUrl)
                .into(imgView);
        } else {
            imgView.setImageDrawable(null);
        }
    }

    @Override
    public int getCount() {
        // A null list shows as an empty adapter.
        return chatrooms != null ? chatrooms.size() : 0;
    }

    @Override
    public Chatroom getItem(int position) {
        // Out-of-range positions give null instead of throwing; getView then skips binding for
        // that row.
        try {
            return chatrooms.get(position);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * A recycled convertView keeps the holder stored in its tag, so only newly inflated rows pay
     * for the view lookups and width listeners.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        if (row == null) {
            row = newRowView(parent);
        }

        ChatroomViewHolder holder = (ChatroomViewHolder) row.getTag();
        Chatroom chatroom = getItem(position);

        if (holder != null && chatroom != null) {
            bindChatroom(holder, chatroom, position);
        }

        return row;
    }

    /**
     * Resolves a theme attribute id (R.attr) to the resource id it points to, so default images
     * follow the current theme.
     */
    public int getResourceId(int resAttrId) {
        return CommonUtil.getResourceId(this.context, resAttrId);
    }

    public int getCheckedPosition() {
        return checkedPosition;
    }

    /**
     * Repeating the current non-negative position leaves it as is; any other value, including -1,
     * replaces it. No redraw is triggered here.
     */
    public void setCheckedPosition(int checkedPosition) {
        if (this.checkedPosition != -1 && this.checkedPosition == checkedPosition) {
        } else {
            this.checkedPosition = checkedPosition;
        }
    }

    /**
     * Only swaps the list reference; the caller must ask the list to redraw for the change to
     * show.
     */
    public void setItems(List<Chatroom> chatroomList) {
        this.chatrooms = chatroomList;
    }

    /**
     * Receives the room id and the new state when a push-mode row is tapped.
     */
    public void setOnChatroomSwitchButtonListener(OnChatroomSwitchButtonListener switchButtonListener) {
        this.switchButtonListener = switchButtonListener;
    }

    /**
     * Stored as the row view's tag so bindChatroom can reach every child view without looking them
     * up again.
     */
    private class ChatroomViewHolder {
        public TextView meText;

        /**
         * Alternative thumbnail layouts for one, two, three, and four or more other members; only
         * one is visible at a time.
         */
        public RelativeLayout[] profileLayouts = new RelativeLayout[4];
        /**
         * Ten slots split across the layouts as 1 + 2 + 3 + 4, so each layout has its own fixed
         * range of slot indexes.
         */
        public RoundedImageView thumbViews[] = new RoundedImageView[10];

        public TextView nameText;
        public LinearLayout personnelContainer;
        public TextView personnelNumText;
        public TextView contentText;

        public RelativeLayout contentMsgLayout;

        public ImageView iconImage;
        public FrameLayout contentFileLayout;
        public TextView fileNameText;

        public TextView dateText;
        public RelativeLayout badgeLayout;
        public TextView badgeText;
        public CheckBox checkBox;

        public TextView alarmIcon;
        public View bombIcon;

        public RelativeLayout checkboxContainer;
        public RadioButton radioButton;
        public Switch pushSwitch;
    }

    /**
     * Called with the room id and the state the switch was just set to.
     */
    public interface OnChatroomSwitchButtonListener {
        public void onCheckedChanged(String chatroomId, boolean on);
    }
}
