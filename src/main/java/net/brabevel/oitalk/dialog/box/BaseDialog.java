/*
 * Shows a notice or confirm dialog on a fixed layout with a title, an HTML message, an optional
 * check box, an optional custom view and up to two buttons. Setters called before the first show()
 * only store values in fields. onCreate then sets the layout, and bindViews copies those fields
 * into the views. Setters called after creation also update the bound views directly. The close,
 * negative and positive buttons and message links all end in dismiss(), which calls reset() to
 * clear texts, the custom view and most listeners.
 */
package net.brabevel.oitalk.dialog.box;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import net.brabevel.common.Debug;
import net.brabevel.oitalk.R;

/**
 * Acts as the single View.OnClickListener for the close, negative and positive buttons. Callers
 * register the nested listener interfaces instead of the framework ones.
 */
public class BaseDialog extends AlertDialog implements View.OnClickListener {

    /**
     * Button ids reported to OnClickListener and OnDismissListener. The values match
     * DialogInterface.BUTTON_NEGATIVE, BUTTON_POSITIVE and BUTTON_NEUTRAL.
     */
    public static final int				BTN_CANCEL						= -2;
    public static final int				BTN_OK							= -1;
    public static final int				BTN_NEUTRAL						= -3;
    /**
     * Values for setChoiceMode. This class only stores the mode and returns it through
     * getChoiceMode.
     */
    public static final int				CHOICE_MODE_MULTIPLE			= 2;
    public static final int				CHOICE_MODE_NONE				= 0;
    public static final int				CHOICE_MODE_SINGLE				= 1;

    /**
     * Bottom-bar layout applied by applyButtonType. NONE hides the whole bottom layout, NONE_EXTRA
     * keeps it but hides both buttons, OK shows only the positive button, and OKCANCEL shows both
     * buttons with the divider.
     */
    public enum BTNType {
        NONE,
        NONE_EXTRA,
        OK,
        OKCANCEL
    }

    public interface OnCancelListener {
        void						onCancel();
    }

    public interface OnCheckedChangeListener {
        void						onChecked(boolean checked);
    }

    public interface OnClickListener {
        void						onClick(int which);
    }

    public interface OnCustomViewListener {
        void						addView(View view);
    }

    public interface OnDismissListener {
        void						onDismiss(int which);
    }

    public interface OnItemClickListener {
        void						onItemClick(int which, Object item);
    }

    public interface OnLinkedClickListener {
        void						onLinked(String link);
    }

    /**
     * View references stay null until bindViews runs in onCreate. Setters null-check them so they
     * can be called before show().
     */
    private LinearLayout			contentLayout					= null;
    private LinearLayout			bottomLayout					= null;
    private TextView				titleView						= null;
    private View					titleDivider					= null;
    private TextView				messageView						= null;
    private CheckBox				checkBox						= null;
    private TextView				negativeButton					= null;
    private TextView				positiveButton					= null;
    private View					buttonDivider					= null;
    private FrameLayout closeButton;

    private OnClickListener			clickListener					= null;
    private OnItemClickListener		itemClickListener				= null;
    private OnCancelListener		cancelListener					= null;
    private OnDismissListener		dismissListener					= null;
    private OnCheckedChangeListener	checkedChangeListener			= null;
    private OnLinkedClickListener	linkedClickListener				= null;
    private OnCustomViewListener 	customViewListener 				= null;

    /**
     * Pending content that bindViews copies into the views. reset() sets these to null, and the
     * getters fall back to string resources for null or empty values.
     */
    private String					titleText						= "";
    private String					messageText						= "";
    private SpannableStringBuilder 	spannedMessage					= null;
    private String					negativeText					= "";
    private String					positiveText					= "";
    private String					checkBoxText					= "";

    private boolean					titleVisible					= true;
    private boolean					bottomButtonVisible				= true;
    private boolean					checked							= false;
    private boolean					checkBoxVisible					= false;
    private boolean					canceledOnTouchOutside			= true;
    private boolean					singleline						= false;

    /**
     * Color resource ids for the button text. The default -1 keeps the layout's color, because
     * bindViews only applies a value above -1.
     */
    private int						negativeColor					= -1;
    private int 					positiveColor					= -1;

    private BTNType 				buttonType 						= BTNType.OK;

    /**
     * Layout resource id that bindViews inflates into contentLayout. -1 means no custom view, and
     * the message scroll view stays visible.
     */
    private int						customViewId					= -1;
    /**
     * onCreate applies this window dim only when it lies within 0..1. The default -1 therefore
     * keeps the theme's dim.
     */
    private float					dimAmount						= -1;
    private int						choiceMode						= CHOICE_MODE_NONE;

    /**
     * Button passed to the dismiss callback. It starts as BTN_CANCEL and is reset to it after each
     * dismiss callback. So dismissal by an outside touch, the back key or a link reports cancel.
     */
    private int 					clickedButton 					= BTN_CANCEL;

    /**
     * Link handler for the message view. A tapped URL goes once to linkedClickListener, which is
     * then cleared, and the dialog is dismissed.
     */
    private CustomLinkMovementMethod
                                    linkMovementMethod				= new CustomLinkMovementMethod(new CustomLinkMovementMethod.OnLinkedListener() {
        @Override
        public void onLinkedClick(String link) {
            if(linkedClickListener != null)	linkedClickListener.onLinked(link);
            linkedClickListener = null;

            dismiss();
        }
    });

    /**
     * Protected; BaseDialogBuilder, in the same package, creates instances.
     */
    protected BaseDialog(Context context) {
        super(context);
    }

    /**
     * Runs after every dismiss to drop caller texts and most listeners. cancelListener,
     * dismissListener and linkedClickListener are left alone; their own callbacks clear them after
     * firing. A custom view is emptied and removed from contentLayout unless it is the scroll view
     * itself. The scroll view is then shown again so the layout returns to its message state.
     */
    private void reset() {
        if(linkMovementMethod != null) linkMovementMethod.uninit();
        linkMovementMethod = null;

        if(customViewId != -1) {
            View view = getCustomView();
            if(view != null && view instanceof LinearLayout)	((LinearLayout)view).removeAllViews();
            ScrollView scrollView = findViewById(R.id.v_scroll);
            if(view != null && view != scrollView)	contentLayout.removeView(view);
            if(scrollView != null)	scrollView.setVisibility(View.VISIBLE);
            customViewId = -1;
        }

        clickListener = null;
        itemClickListener = null;
        checkedChangeListener = null;
        customViewListener = null;

        titleText = null;
        messageText = null;
        spannedMessage = null;
        negativeText = null;
        positiveText = null;
        checkBoxText = null;
    }

    /**
     * Inflates with no parent, so the XML root's layout params are not resolved against
     * contentLayout. attachCustomView then inserts the view.
     */
    private void inflateCustomView(int layoutResId, ViewGroup root) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(layoutResId, null);
        attachCustomView(view);
    }

    /**
     * Does nothing before bindViews has set contentLayout. Inserting at index 0 is what lets
     * getCustomView and reset find the view again. The listener runs after insertion, so it can
     * look up and fill the view's children.
     */
    private void attachCustomView(@NonNull View view) {
        if(contentLayout == null) return;

        ScrollView scrollView = findViewById(R.id.v_scroll);
        if(scrollView != null)	scrollView.setVisibility(View.GONE);

        contentLayout.addView(view, 0);
        contentLayout.setVisibility(View.VISIBLE);

        if(customViewListener != null) customViewListener.addView(view);
    }

    /**
     * Parses the message as HTML. FROM_HTML_MODE_LEGACY on API 24 and later matches the older
     * one-argument call used on earlier versions.
     */
    private Spanned toSpanned(String source) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
        else
            return Html.fromHtml(source);
    }

    /**
     * Null or empty text falls back to the label_cancel string resource.
     */
    private String getNegativeText() {
        return isBlank(negativeText) ? getContext().getString(R.string.label_cancel) : negativeText;
    }

    /**
     * Resolves the stored color resource id to a color value. bindViews calls this only when the
     * id is above -1.
     */
    private int getNegativeColor() {
        return negativeColor < 0 ? negativeColor : ContextCompat.getColor(getContext(), negativeColor);
    }

    private String getPositiveText() {
        return isBlank(positiveText) ? getContext().getString(R.string.label_ok) : positiveText;
    }

    private int getPositiveColor() {
        return positiveColor < 0 ? positiveColor : ContextCompat.getColor(getContext(), positiveColor);
    }

    /**
     * Must run after setContentView so findViewById can find the layout's views. It copies every
     * pending field into the views, then wires the three buttons to onClick and the check box to
     * checkedChangeListener. The custom view is inflated last, so its listener runs after the
     * title, message and buttons are in place.
     */
    private void bindViews() {
        contentLayout = findViewById(R.id.v_content);
        bottomLayout = findViewById(R.id.v_bottom);

        titleView = findViewById(R.id.tv_title);
        titleDivider = findViewById(R.id.v_title_div);
        closeButton = findViewById(R.id.btn_close);

        messageView = findViewById(R.id.tv_msg);
        checkBox = findViewById(R.id.btn_checkbox);

        buttonDivider = findViewById(R.id.v_btn_ver_div);
        negativeButton = findViewById(R.id.btn_negative);
        positiveButton = findViewById(R.id.btn_positive);

        titleView.setVisibility(titleVisible ? View.VISIBLE : View.GONE);
        titleDivider.setVisibility(titleVisible ? View.VISIBLE : View.GONE);

        if(titleVisible)	titleView.setText(getTitle());
        // A spanned message set through setMessage(SpannableStringBuilder) takes precedence.
        // Otherwise the text message is parsed as HTML.
        messageView.setText(spannedMessage == null ? toSpanned(getMessage()) : spannedMessage);
        applyButtonType(getButtonType());
        // For NONE the texts and colors are skipped because the whole bottom layout is hidden.
        // NONE_EXTRA still gets them, though its buttons are hidden.
        if(getButtonType() != BTNType.NONE) {
            negativeButton.setText(getNegativeText());
            if (negativeColor > -1) negativeButton.setTextColor(getNegativeColor());

            positiveButton.setText(getPositiveText());
            if (positiveColor > -1) positiveButton.setTextColor(getPositiveColor());
        }

        setCheckBoxVisible(checkBoxVisible);
        // reset() may have set the text to null, so null is shown as empty.
        checkBox.setText(checkBoxText == null ? "" : checkBoxText);
        checkBox.setChecked(checked);

        closeButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonCheckbox, boolean isChecked) {
                if(checkedChangeListener != null) checkedChangeListener.onChecked(isChecked);
            }
        });

        messageView.setMovementMethod(linkMovementMethod);

        // attachCustomView hides the scroll view. Without a custom view, the scroll view is made
        // visible explicitly here.
        if(customViewId != -1)		inflateCustomView(customViewId, contentLayout);
        else {
            ScrollView scrollView = findViewById(R.id.v_scroll);
            if(scrollView != null)	scrollView.setVisibility(View.VISIBLE);
        }
    }

    private boolean isBlank(String str) {
        return TextUtils.isEmpty(str);
    }

    /**
     * Event coordinates are relative to the dialog window, so a point beyond the decor view's
     * bounds, widened by the window touch slop, counts as outside. For example, with a decor 600
     * px wide and a slop of 16, x = -20 is outside. x = 610 is not, because it does not pass 616.
     * Returns false when there is no window.
     */
    private boolean isOutsideTouch(Context context, MotionEvent event) {
        int x = (int)event.getX();
        int y = (int)event.getY();
        int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        View decor = getWindow() == null ? null : getWindow().getDecorView();
        if(decor == null) return false;
        else 			return x < -slop || y < -slop || x > decor.getWidth() + slop || y > decor.getHeight() + slop;
    }

    private void setButtonDividerVisible(boolean visible) {
        if(buttonDivider != null) buttonDivider.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Only toggles visibility; bindViews sets the texts and colors. For NONE the buttons keep
     * their own visibility inside the hidden bottom layout.
     */
    private void applyButtonType(BTNType type) {
        switch (type) {
            case NONE:
                setBottomVisible(false);
                break;

            case NONE_EXTRA:
                setNegativeVisible(false);
                setButtonDividerVisible(false);
                setPositiveVisible(false);
                break;

            case OK:
                setNegativeVisible(false);
                setButtonDividerVisible(false);
                setPositiveVisible(true);
                break;

            case OKCANCEL:
                setNegativeVisible(true);
                setButtonDividerVisible(true);
                setPositiveVisible(true);
                break;
        }
    }

    private void setNegativeText(String text) {
        if(negativeButton != null) negativeButton.setText(text);
    }

    /**
     * colorResourceId is resolved as a ColorStateList, so a state-dependent color resource also
     * works.
     */
    private void setNegativeTextAndColor(String text, int colorResourceId) {
        if(negativeButton != null) {
            negativeButton.setText(text);
            negativeButton.setTextColor(ContextCompat.getColorStateList(getContext(), colorResourceId));
        }
    }

    private void setNegativeVisible(boolean visible) {
        if(negativeButton != null)	negativeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setPositiveVisible(boolean visible) {
        if(positiveButton != null)	positiveButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setPositiveText(String text) {
        if(positiveButton != null) positiveButton.setText(text);
    }

    private void setPositiveTextAndColor(String text, int colorResourceId) {
        if(positiveButton != null) {
            positiveButton.setText(text);
            positiveButton.setTextColor(ContextCompat.getColorStateList(getContext(), colorResourceId));
        }
    }

    /**
     * reset() does not touch dismissListener or clickedButton. The dismiss callback registered in
     * onCreate therefore still reports the pressed button.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        reset();
    }

    public BTNType getButtonType() {
        return buttonType;
    }

    public int getChoiceMode() {
        return choiceMode;
    }

    public View getContentView() {
        return contentLayout;
    }

    /**
     * Returns child 0 of contentLayout, where attachCustomView inserts the custom view. Without a
     * custom view this is whatever the layout places first, and it is null before bindViews.
     */
    public View getCustomView() {
        return contentLayout == null ? null : contentLayout.getChildAt(0);
    }

    /**
     * Newlines become <br> because the HTML parser treats raw newlines as spaces. For example,
     * "A\nB" becomes "A<br>B" and renders on two lines. Null or empty text gives an empty string.
     */
    public String getMessage() {
        return !isBlank(messageText) ? messageText.replace("\n", "<br>") : "";
    }

    public OnItemClickListener getOnItemClickListener() {
        return itemClickListener;
    }

    /**
     * Null or empty title falls back to the label_noti string resource.
     */
    public String getTitle() {
        return  !isBlank(titleText) ? titleText : getContext().getString(R.string.label_noti);
    }

    public boolean isCanceledOnTouchOutsideEnable() {
        return canceledOnTouchOutside;
    }

    /**
     * Reads the live check box rather than the checked field, so it is false before the dialog is
     * created.
     */
    public boolean isChecked() {
        return checkBox == null ? false : checkBox.isChecked();
    }

    /**
     * True only for OKCANCEL.
     */
    public boolean isConfirmType() {
        return getButtonType() == null ? false : getButtonType() == BTNType.OKCANCEL ? true : false;
    }

    public boolean isSingleline() {
        return singleline;
    }

    /**
     * Close and negative both report BTN_CANCEL, and positive reports BTN_OK. Any other view
     * leaves clickedButton unchanged. The click callback runs before dismiss(), while the
     * listeners are still set.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_close:
            case R.id.btn_negative:
                clickedButton = BTN_CANCEL;
                break;

            case R.id.btn_positive:
                clickedButton = BTN_OK;
                break;
        }

        if(clickListener != null)	clickListener.onClick(clickedButton);
        dismiss();
    }

    /**
     * Runs on the first show(). Everything set before it is applied here through bindViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A transparent window background, so only the layout's own drawing is visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        if(dimAmount >= 0 && dimAmount <= 1)	getWindow().setDimAmount(dimAmount);

        setContentView(R.layout.layout_base_dialog);
        bindViews();

        // Outside touches reach onTouchEvent below, which never calls the framework version.
        // canceledOnTouchOutside decides what happens there.
        setCanceledOnTouchOutside(true);

        // A framework cancel, such as the back key, is forwarded to the caller's OnCancelListener.
        // The reference is then cleared, so it fires at most once.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Debug.trace("### onCancel()");
                if(cancelListener != null)	cancelListener.onCancel();
                cancelListener = null;
            }
        });

        // Reports the button recorded by onClick, then clears the listener and resets
        // clickedButton to BTN_CANCEL for the next showing.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface which) {
                if(dismissListener != null)	dismissListener.onDismiss(clickedButton);
                dismissListener = null;
                clickedButton = BTN_CANCEL;
            }
        });
    }

    /**
     * Handles only an ACTION_DOWN outside the window while the dialog is showing. The first
     * outside touch with a cancel listener set goes to that listener and clears it, so a later
     * outside touch dismisses. Always returns false.
     */
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        if (isShowing() && event.getAction() == MotionEvent.ACTION_DOWN && isOutsideTouch(getContext(), event)) {
            if(getWindow() == null || getWindow().peekDecorView() == null) 	return false;

            if(!isCanceledOnTouchOutsideEnable())	return false;
            else if(cancelListener != null) { // will not dismiss dialog
                cancelListener.onCancel();
                cancelListener = null;
            }
            else		dismiss();
        }

        return false;
    }

    public void setBottomButtonVisible(boolean visible) {
        bottomButtonVisible = visible;
    }

    /**
     * Has effect only after bindViews. Before that, the button type decides the bottom layout's
     * visibility.
     */
    public void setBottomVisible(boolean visible) {
        if(bottomLayout == null)	return;

        bottomLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setButtonCloseVisible(boolean visible) {
        if(closeButton != null) closeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Null falls back to OK, which is also the default. The type is applied in bindViews, so
     * changing it after show() does not re-apply button visibility.
     */
    public void setButtonType(BTNType type) {
        buttonType = type == null ? BTNType.OK : type;
    }

    /**
     * onTouchEvent reads this on each outside touch, so it can change while the dialog is showing.
     */
    public void setCanceledOnTouchOutsideEnable(boolean enable) {
        canceledOnTouchOutside = enable;
    }

    /**
     * Stores the values for bindViews and, once the views exist, applies them at once. The
     * listener is stored before setChecked, so a state change made here already reaches the new
     * listener.
     */
    public void setCheckBox(String text, boolean isChecked, boolean visible, OnCheckedChangeListener checkedChangedListener) {
        checkBoxText = text;
        checked = isChecked;
        checkBoxVisible = visible;
        this.checkedChangeListener = checkedChangedListener;

        if(checkBox != null) {
            checkBox.setText(text);
            checkBox.setChecked(isChecked);
            setCheckBoxVisible(visible);
        }
    }

    public void setCheckBoxVisible(boolean visible) {
        if(checkBox == null)	return;

        checkBox.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setChoiceMode(int choice) {
        choiceMode = choice;
    }

    /**
     * Must be called before the first show(), because the layout is only inflated in bindViews,
     * which runs from onCreate.
     */
    public void setCustomView(int layoutId, OnCustomViewListener listener) {
        customViewId = layoutId;
        customViewListener = listener;
    }

    public void setDimAmount(float dim) {
        dimAmount = dim;
    }

    /**
     * The spanned message takes precedence over any text message in bindViews; reset() clears it.
     */
    public void setMessage(SpannableStringBuilder builder) {
        spannedMessage = builder;
        if(messageView != null)	messageView.setText(builder);
    }

    public void setMessage(SpannableStringBuilder builder, int gravity) {
        spannedMessage = builder;
        if(messageView != null)	{
            messageView.setText(builder);
            messageView.setGravity(gravity);
        }
    }

    /**
     * The text is stored raw and parsed as HTML through getMessage. Markup in it is therefore
     * rendered, and newlines become line breaks.
     */
    public void setMessage(String message) {
        messageText = message;
        if(messageView != null) messageView.setText(toSpanned(getMessage()));
    }

    public void setMessage(String message, int gravity) {
        messageText = message;
        if(messageView != null) {
            messageView.setText(toSpanned(getMessage()));
            messageView.setGravity(gravity);
        }
    }

    public void setNagativeButton(String buttonText) {
        negativeText = buttonText;
        setNegativeText(buttonText);
    }

    /**
     * textColor is a color resource id, not a color value. It is stored for bindViews and applied
     * now if the view exists.
     */
    public void setNagativeButton(String buttonText, int textColor) {
        negativeText = buttonText;
        negativeColor = textColor;
        setNegativeTextAndColor(buttonText, textColor);
    }

    public void setOnCancelListener(OnCancelListener listener) {
        cancelListener = listener;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        checkedChangeListener = listener;
    }

    public void setOnClickListener(OnClickListener listener) {
        clickListener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        dismissListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setPositiveButton(String buttonText) {
        positiveText = buttonText;
        setPositiveText(buttonText);
    }

    public void setPositiveButton(String buttonText, int textColor) {
        positiveText = buttonText;
        positiveColor = textColor;
        setPositiveTextAndColor(buttonText, textColor);
    }

    public void setSingleline(boolean singleline) {
        this.singleline = singleline;
    }

    /**
     * Shown as given once the view exists. The label_noti fallback for an empty title applies only
     * in bindViews.
     */
    public void setTitle(String title) {
        titleText = title;
        if(titleView != null)	titleView.setText(title);
    }

    /**
     * When the views exist, this also hides the close button, whatever the argument is.
     */
    public void setTitleVisible(boolean visible) {
        titleVisible = visible;

        if(titleView != null)	titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if(titleDivider != null)	titleDivider.setVisibility(visible ? View.VISIBLE : View.GONE);
        if(closeButton != null) closeButton.setVisibility(View.GONE);
    }
}
