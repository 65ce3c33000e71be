/*
 * Shared base for chat message rows. The constructor looks up the bubble container, checkbox and
 * cover and caches the screen height and message length limits from resources. It then calls the
 * subclass's initViews before wiring clicks. Binding enters through onBind(Chat, payloads), which
 * works out the bubble's maximum content width and hands off to the subclass's four-argument
 * onBind. It then sets the cover, applies the bottom-margin hook, tags the row with the chat id
 * and plays a shake for a "shake" payload. Helpers find sender names and thumbnails in local
 * databases by group type, highlight search matches and pick bubble backgrounds.
 */
package net.brabevel.oitalk.chat.vh;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import net.brabevel.common.util.DisplayUtil;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model.Chat;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.chat.ChatAdapter;
import net.brabevel.oitalk.chat.ChatSectionedRecyclerViewAdapter;
import net.brabevel.oitalk.chat.OnChatItemClickListener;
import net.brabevel.oitalk.chat.data.ChatMode;
import net.brabevel.oitalk.database.AccountContactDB;
import net.brabevel.oitalk.database.AccountDB;
import net.brabevel.oitalk.database.GroupUserDB;
import net.brabevel.oitalk.emoticon.Emoticons;

public abstract class VHChatBase extends VHChatTime implements View.OnClickListener, View.OnLongClickListener {
    protected GlideRequest<Drawable> glideRequest;
    protected LinearLayout vBg;
    protected CheckBox checkBox;
    protected View vEmptyCover;
    /**
     * Read once at construction; getDisplayHeight returns this cached value, not a fresh
     * measurement.
     */
    private int screenHeight = 0;

    private int maxMsgLen = 0;
    private int minMsgLen = 0;

    protected ChatAdapter.OnUpdateListener updateListener;

    public VHChatBase(@NonNull View itemView, OnChatItemClickListener listener, GlideRequest<Drawable> glideRequest) {
        super(itemView, listener);

        // The application context is used for the height, while getDisplayWidth measures through
        // the row's own context on each call.
        screenHeight = DisplayUtil.getDisplayHeight(getContext().getApplicationContext());

        vBg = findViewById(R.id.v_bg_container);
        checkBox = findViewById(R.id.checkbox);
        vEmptyCover = findViewById(R.id.v_empty_cover);

        // Both limits are read from integer resources once per holder; isOverMaxLen compares
        // against maxMsgLen.
        this.maxMsgLen = getContext().getResources().getInteger(R.integer.chat_msg_max_len);
        this.minMsgLen = getContext().getResources().getInteger(R.integer.chat_msg_min_len);
        // Assigned before initViews so subclasses can already use the Glide request while setting
        // up their views.
        this.glideRequest = glideRequest;

        // This runs inside the base constructor, before the subclass's own field initializers. A
        // subclass field set here must have no explicit initializer, or that initializer would
        // overwrite it afterwards.
        initViews(itemView);

        if (vBg != null) {
            vBg.setOnClickListener(this);
            vBg.setOnLongClickListener(this);
        }

        if (vEmptyCover != null) {
            // The cover is shown while the checkbox is in use or in report mode, so taps on it go
            // to selection rather than to the bubble underneath.
            vEmptyCover.setOnClickListener(v -> onResendClick(v));
        }
    }

    private void onResendClick(View v) {
        OnChatItemClickListener listener = getListener();
        if (listener == null) {
            return;
        }

        // A cover tap is reported as onChecked with the row's adapter position.
        listener.onChecked(getAbsoluteAdapterPosition());
    }

    abstract void initViews(View view);

    protected int getFontSize() {
        // A stored size of zero or less means no preference has been set, so the medium size
        // resource is used instead.
        int size = PreferenceUtil.getInstance().getChatFontSize();
        if (size <= 0) {
            size = getContext().getResources().getInteger(R.integer.font_size_medium);
        }

        return size;
    }

    private String formatUnknownName() {
        return "(" + getString(R.string.label_unknown) + ")";
    }

    /**
     * In a B2C group, an account flagged unknown returns the unknown label at once. Otherwise the
     * contact name is tried first, then the account name. Other groups use the group member name.
     * Any empty result also becomes "(unknown label)".
     */
    protected String getName(String groupId, String accountId) {
        String name = null;

        if (Group.isB2C(groupId)) {
            if (AccountDB.getInstance().isExistUnknown(accountId)) {
                return formatUnknownName();
            }
            name = AccountContactDB.getInstance().getName(accountId);

            if (Utils.isEmpty(name)) {
                name = AccountDB.getInstance().getName(accountId);
            }
        } else {
            name = GroupUserDB.getInstance().getNameByAccId(groupId, accountId);

        }

        if (Utils.isEmpty(name)) {
            name = formatUnknownName();
        }

        return name;
    }

    /**
     * Follows the same order as getName: contact thumbnail, then account thumbnail, for B2C
     * groups. An unknown account gives an empty string. Unlike getName, this has no fallback, so
     * it may return null or an empty string.
     */
    protected String getProfileThumbUrl(String groupId, String accountId) {
        String result = null;

        if (Group.isB2C(groupId)) {
            if (AccountDB.getInstance().isExistUnknown(accountId)) {
                return "";
            }

            result = AccountContactDB.getInstance().getThumbUrl(accountId);
            if (!Utils.isEmpty(result)) {
                return result;
            }

            result = AccountDB.getInstance().getThumbUrl(accountId);
        } else {
            result = GroupUserDB.getInstance().getThumbUrlByAccId(groupId, accountId);
        }

        return result;
    }

    private void setCoverVisible(boolean visible) {
        if (vEmptyCover == null) {
            return;
        }

        vEmptyCover.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected SpannableString formattedString(String str, String search) {
        // Default highlight colours. The four-argument form skips a span when its colour argument
        // is -1 or lower.
        return formattedString(str, search, R.color.color_black, R.color.color_text_type0);
    }

    /**
     * The search string is matched as literal text, not as a regex. Invalid syntax is caught and
     * the text comes back without highlighting. Match offsets come from the lower-cased copy and
     * are applied to the original text.
     */
    protected SpannableString formattedString(String str, String search, int bgColor, int txtColor) {
        SpannableString ss = new SpannableString(str != null ? str : "");

        // With no text or no search term, the plain copy is returned with no spans.
        if (Utils.isEmpty(str) || Utils.isEmpty(search)) {
            return ss;
        }

        try {
            str = str != null ? str.toLowerCase() : "";
            Pattern p = Pattern.compile(Pattern.quote(search.toLowerCase()));
            Matcher m = p.matcher(str);
            // Every occurrence is highlighted. For example, "Hello hello" searched with "HEL" gets
            // spans over [0,3) and [6,9).
            while (m.find()) {
                if (bgColor > -1) {
                    ss.setSpan(new BackgroundColorSpan(ContextCompat.getColor(getContext(), bgColor)), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (txtColor > -1) {
                    ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), txtColor)), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        } catch (PatternSyntaxException e) {
            e.printStackTrace();
        }

        return ss;
    }

    protected boolean isApt() {
        if (getAdapter() == null) {
            return false;
        }
        // False when the row is not bound to a ChatAdapter.
        return getAdapter().isApt;
    }

    protected int getMaxLen() {
        return maxMsgLen;
    }

    protected int getMinLen() {
        return minMsgLen;
    }

    protected boolean isOverMaxLen(int len) {
        // The limit counts as over. With a maximum of 100, a length of 100 already returns true.
        if (len >= maxMsgLen) {
            return true;
        }

        return false;
    }

    protected boolean isReportMode() {
        // False when the row has no ChatAdapter, so an unattached row is never treated as being in
        // report mode.
        return getAdapter() != null && getAdapter().getMode() == ChatMode.REPORT;
    }

    protected boolean isCheckBoxVisible() {
        return checkBox != null && checkBox.getVisibility() == View.VISIBLE;
    }

    protected boolean isCheckBoxInVisible() {
        // INVISIBLE still takes layout space, which is why the width and cover logic treat it the
        // same as VISIBLE.
        return checkBox != null && checkBox.getVisibility() == View.INVISIBLE;
    }

    protected void setCheckBoxVisibility(int visibility) {
        if (checkBox == null) {
            return;
        }
        checkBox.setVisibility(visibility);
    }

    protected void setCheckBoxVisible(boolean visible) {
        if (checkBox == null) {
            return;
        }

        checkBox.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected void setChecked(boolean checked) {
        if (checkBox == null) {
            return;
        }
        checkBox.setChecked(checked);
    }

    protected ChatAdapter getAdapter() {
        // A ChatAdapter is returned only when the row sits in a ChatSectionedRecyclerViewAdapter,
        // by unwrapping its base adapter. In every other case it returns null, so callers must
        // check.
        if (getBindingAdapter() instanceof ChatSectionedRecyclerViewAdapter) {
            return (ChatAdapter) ((ChatSectionedRecyclerViewAdapter)getBindingAdapter()).getBaseAdapter();
        }

        return null;
    }

    abstract void onBind(Chat data, int maxWidth, int position, @NonNull List<Object> payloads);

    protected int getDisplayWidth() {
        int[] size = DisplayUtil.getDisplaySize(getContext());
        // The smaller side is used, so the width is the portrait width even in landscape.
        return Math.min(size[0], size[1]);
    }

    protected int getDisplayHeight() {
        return screenHeight;
    }

    /**
     * Example: display 1080, profile 120, name margin 30, time 100 and padding 20 give 1080 - 290
     * = 790. Minus a checkbox width of 63 plus a margin of 45 this is 682. Times 0.9 gives 613.8,
     * and the compound assignment truncates that to 613.
     */
    protected int getContentMaxWidth() {
        int displayWidth = getDisplayWidth();
        int profile = getDimensionPixelSize(R.dimen.chat_profile_size_w);
        int name = getDimensionPixelSize(R.dimen.chat_name_margin);
        int timeWidth = getTimeTextWidth();
        int padding = getDimensionPixelSize(R.dimen.chat_padding);

        float rate = 0.9F;
        int retValue = displayWidth - (profile + name + timeWidth + (padding * 2));

        if (isCheckBoxVisible() || isCheckBoxInVisible()) {
            int checkboxMargin = getDimensionPixelSize(R.dimen.dimen_15dp);
            int checkboxWidth = getDimensionPixelSize(R.dimen.dimen_21dp);
            retValue = retValue - (checkboxWidth + checkboxMargin);
        }

        // The int-by-float compound assignment narrows the result back to int by truncation.
        retValue *= rate;

        return retValue;
    }

    /**
     * Returns the line with the most characters, and the first one on a tie because the comparison
     * is strict. "ab\nabcd\nwxyz" gives "abcd". The text must not be null.
     */
    protected String getLongText(String text) {
        String[] lines = text.split("\n");
        String longest = "";
        for (String line : lines) {
            if (longest.length() < line.length()) {
                longest = line;
            }
        }

        return longest;
    }

    /**
     * In transparent mode, a message without an emoticon gets the transparent bubble and one with
     * an emoticon gets the no-tail selector. Otherwise, only an empty head with no emoticon gets
     * the tailed selector. item.msg must be non-null.
     */
    protected void setMessageBackground(LinearLayout container, Chat item, boolean transparentMode) {
        int res;
        boolean isMe = item.isSelf();
        boolean isTailEmpty = Utils.isEmpty(item.head);
        boolean isEmoticonEmpty = Utils.isEmpty(item.msg.emoticon);

        if (transparentMode) {
            if (isEmoticonEmpty) {
                res = isMe ? R.drawable.message_bubble_transparent2 : R.drawable.message_bubble_transparent;
            } else {
                res = isMe ? R.drawable.chat_msg_right_bg_no_tail_selector : R.drawable.chat_msg_left_bg_no_tail_selector;
            }
        } else {
            if (isTailEmpty) {
                if (isMe) {
                    res = isEmoticonEmpty ? R.drawable.chat_msg_right_bg_selector : R.drawable.chat_msg_right_bg_no_tail_selector;
                } else {
                    res = isEmoticonEmpty ? R.drawable.chat_msg_left_bg_selector : R.drawable.chat_msg_left_bg_no_tail_selector;
                }
            } else {
                res = isMe ? R.drawable.chat_msg_right_bg_no_tail_selector : R.drawable.chat_msg_left_bg_no_tail_selector;
            }
        }

        container.setBackgroundResource(res);
    }

    protected int getTextWidth(TextView textview, String text) {
        return Emoticons.getTextWidth(textview, text);
    }

    @Override
    public void onBind(Chat data, @NonNull List<Object> payloads) {
        super.onBind(data, payloads);

        // Width is worked out before the subclass bind, so it uses the checkbox visibility the row
        // has at this point.
        int width = getContentMaxWidth();
        int pos = getAbsoluteAdapterPosition();

        onBind(data, width, pos, payloads);
        // Evaluated after the subclass bind, so any checkbox visibility that bind set is already
        // applied.
        setCoverVisible(isCheckBoxVisible() || isCheckBoxInVisible() || isReportMode());
        setBottomMargin(vBg, data);

        // The chat _id is stored as the row's tag so the view can be matched back to its message.
        itemView.setTag(data._id);

        // Empty payloads mean a full bind, so no partial-update effects are applied.
        if (payloads.isEmpty()) {
            return;
        }

        for (Object payload : payloads) {
            if (!(payload instanceof String)) {
                continue;
            }

            // Only a String payload equal to "shake" plays the animation; other payloads are
            // ignored here.
            if ("shake".equals((String)payload)) {
                shakeAnimation(itemView);
            }
        }
    }

    protected void shakeAnimation(@NonNull View view) {
        // Moves the view 10 px down, back, 10 px up and back over 300 ms. A repeat count of 2 runs
        // it three times, about 900 ms in all.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", 0F, 10F, 0F, -10F, 0F);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(300);
        animator.setRepeatCount(2);

        animator.start();
    }

    /**
     * Hook that does nothing here; subclasses override it to adjust the spacing below the bubble.
     */
    protected void setBottomMargin(LinearLayout container, Chat item) {
    }

    /**
     * Does nothing here, although the bubble container is registered with this listener;
     * subclasses override it to handle taps.
     */
    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public boolean onLongClick(View v) {
        // Only the bubble container opens the menu. Returning true consumes the long press, so no
        // click follows it. Without a listener it returns false and the press is not consumed.
        switch (v.getId()) {
            case R.id.v_bg_container:
                if (getListener() != null) {
                    getListener().onOpenMenuList(getAbsoluteAdapterPosition());
                    return true;
                }
                break;
        }

        return false;
    }
}
