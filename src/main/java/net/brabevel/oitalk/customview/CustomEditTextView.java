/*
 * Wraps an inflated layout holding a leading symbol view, a CustomEditText and a clear button, and
 * configures them from XML attributes when built with an AttributeSet. The view is its own click,
 * focus and text watcher: focus and text changes decide whether the clear button shows, a click on
 * it empties the text, and each outcome is forwarded to an optional listener for each interface.
 * The text watcher is attached only through addTextChangedListener, so typing reaches the text
 * listener, toggles the clear button and enforces maxLength only after that call. uninit drops the
 * views and listeners, and most methods guard against the null edit text that leaves.
 */
package net.brabevel.oitalk.customview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import net.brabevel.oitalk.R;

public class CustomEditTextView extends LinearLayout implements View.OnClickListener, TextWatcher,
        View.OnFocusChangeListener {

    /**
     * Receives the full text after each edit, from afterTextChanged, once the watcher is attached.
     */
    public interface OnCustomEditTextViewListener {
        void onTextChanged(String s);
    }

    /**
     * Called after the clear button has already emptied the edit text.
     */
    public interface OnCustomEditTextViewClearListener {
        void onTextClear();
    }

    /**
     * Receives the inner edit text's focus changes, after the clear button visibility has been
     * updated.
     */
    public interface OnCustomEditTextViewFocusChangeListener {
        void onFocusChange(boolean hasFocus);
    }

    private View contentView = null;
    private View symbolView = null;
    private CustomEditText editText = null;
    private FrameLayout clearButtonContainer = null;
    private View clearButton = null;
    private OnCustomEditTextViewListener textListener = null;
    private OnCustomEditTextViewClearListener  clearListener = null;
    private OnCustomEditTextViewFocusChangeListener focusChangeListener = null;
    /**
     * Whether the clear button may appear at all; when true it is shown only while the edit text
     * is focused and holds text.
     */
    private boolean showClearButton = false;

    /**
     * Maximum character count from attributes; -1 means no limit and disables both the length
     * filter and the truncation in onTextChanged.
     */
    private int maxLength = -1;

    public CustomEditTextView(Context context) {
        super(context);
        // Without attributes setTypedArray never runs, so maxLength stays -1 and no focus listener
        // is registered on the edit text.
        initViews();
    }

    public CustomEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        applyAttributes(attrs);
    }

    public CustomEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        applyAttributesWithStyle(attrs, defStyleAttr);
    }

    private void applyAttributes(AttributeSet attrs) {
         // This path passes no default style, unlike the three-argument constructor, so only the
         // XML attributes and theme apply.
         TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.CustomEditTextView);
        setTypedArray(array);
    }

    private void applyAttributesWithStyle(AttributeSet attrs, int defStyleAttr) {
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.CustomEditTextView, defStyleAttr, 0);
        setTypedArray(array);
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot false and then added, so the layout root becomes a child of
        // this LinearLayout and keeps its own layout params.
        contentView = inflater.inflate(R.layout.layout_custom_edittext_view, this, false);
        addView(contentView);
        symbolView = contentView.findViewById(R.id.v_symbol);
        editText = (CustomEditText) contentView.findViewById(R.id.edit_text);
        clearButtonContainer = (FrameLayout) contentView.findViewById(R.id.btn_clear);
        clearButton = clearButtonContainer.findViewById(R.id.v_btn_symbol);
        // Only the container gets the click listener; onClick matches it by the id R.id.btn_clear.
        clearButtonContainer.setOnClickListener(this);
    }

    private void setSelectionPosition(int index) {
        editText.setSelection(index);
    }

    private void setEditTextContent(String content) {
        editText.setText(content);
    }

    // Attributes are read by their index in R.styleable.CustomEditTextView.
    private void setTypedArray(TypedArray array) {
        try {
            int resId = array.getResourceId(11, 0);
            if (resId > 0) {
                contentView.setBackgroundResource(resId);
            }
            // A background color, when non-zero, is applied after the background resource and so
            // replaces it.
            int color = array.getColor(12, 0);
            if (color != 0) {
                contentView.setBackgroundColor(color);
            }
            String value = array.getString(4);
            // A missing text or hint attribute becomes the empty string rather than null.
            editText.setText(value == null ? "" : value);
            // A color state list is preferred; a plain color with the common text color as default
            // is the fallback.
            ColorStateList textColor = array.getColorStateList(1);
            if (textColor != null) {
                editText.setTextColor(textColor);
            }
            else {
                int resColor = array.getColor(1, ContextCompat.getColor(getContext(), R.color.color_common_edittext_text));
                editText.setTextColor(resColor);
            }
            int size = array.getDimensionPixelSize(0, getResources().getDimensionPixelSize(R.dimen.common_edittext_font_size));
            // The size is already in pixels, so COMPLEX_UNIT_PX keeps it from being scaled a
            // second time.
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            value = array.getString(5);
            editText.setHint(value == null ? "" : value);
            color = array.getColor(2, ContextCompat.getColor(getContext(), R.color.color_common_edittext_hint));
            editText.setHintTextColor(color);
            int gravity = array.getInt(3, Gravity.LEFT);
            editText.setGravity(gravity);
            int href = array.getInt(10, EditorInfo.IME_ACTION_DONE);
            editText.setImeOptions(href);
            int contentType = array.getInt(9, InputType.TYPE_CLASS_TEXT);
            editText.setInputType(contentType);
            // An attribute of 0 or more installs a LengthFilter of that size; the default -1
            // leaves input unlimited.
            maxLength = array.getInt(8, -1);
            if (maxLength > -1) {
                editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});
            }
            else {
                // The empty array removes any filters the inflated edit text carried.
                editText.setFilters(new InputFilter[] {});
            }
            int maxLines = array.getInt(6, -1);
            if (maxLines > -1) {
                editText.setMaxLines(maxLines);
            }
            boolean singleLine = array.getBoolean(7, false);
            editText.setSingleLine(singleLine);
            // Focus handling is wired only here, so the clear button reacts to focus only when
            // attributes were applied.
            editText.setOnFocusChangeListener(this);
            resId = array.getResourceId(22, R.drawable.icon_search4);
            // The symbol drawable is set even when the symbol is hidden, falling back to
            // icon_search4.
            symbolView.setBackgroundResource(resId);
            boolean symbolVisible = array.getBoolean(21, false);
            symbolView.setVisibility(symbolVisible ? View.VISIBLE : View.GONE);
            if (symbolVisible) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) symbolView.getLayoutParams();
                int width = array.getDimensionPixelSize(26, 0);
                int height = array.getDimensionPixelSize(23, 0);
                int marginLeft = array.getDimensionPixelSize(24, 0);
                int marginRight = array.getDimensionPixelSize(25, 0);
                // Width, height and margins replace the layout's values only when positive; for
                // example a width of 24px with height 0 changes just the width.
                if (width > 0) {
                    params.width = width;
                }
                if (height > 0) {
                    params.height = height;
                }
                if (marginLeft > 0 || marginRight > 0) {
                    params.setMargins(marginLeft, 0, marginRight, 0);
                }
                symbolView.setLayoutParams(params);
            }
            else {
                // Without a symbol, horizontal padding comes from these two attributes, and when
                // either is positive the top and bottom padding are set to 0.
                int paddingStart = array.getDimensionPixelSize(19, 0);
                int paddingEnd =   array.getDimensionPixelSize(18,   0);
                if (paddingStart > 0 || paddingEnd > 0) {
                    editText.setPadding(paddingStart, 0, paddingEnd, 0);
                }
            }
            showClearButton = array.getBoolean(20, false);
            // The container always starts hidden; onFocusChange, onTextChanged or
            // setShowClearButton show it later.
            clearButtonContainer.setVisibility(View.GONE);
            if (showClearButton) {
                resId = array.getResourceId(13, 0);
                if (resId > 0) {
                    clearButton.setBackgroundResource(resId);
                }
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) clearButton.getLayoutParams();
                int width = array.getDimensionPixelSize(17, 0);
                int height = array.getDimensionPixelSize(14, 0);
                if (width > 0) {
                    params.width = width;
                }
                if (height > 0) {
                    params.height = height;
                }
                if (clearButton != null) {
                    int marginRight = array.getDimensionPixelSize(16, 0);
                    if (marginRight > 0) {
                        params.setMargins(0, 0, marginRight, 0);
                    }
                    clearButton.setLayoutParams(params);
                }
                // The container's params are cast to LinearLayout params, so its parent in the
                // layout must be a LinearLayout; a positive margin start sets only the left
                // margin.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) clearButtonContainer.getLayoutParams();
                int marginStart = array.getDimensionPixelSize(15, 0);
                if (marginStart > 0) {
                    layoutParams.setMargins(marginStart, 0, 0, 0);
                    clearButtonContainer.setLayoutParams(layoutParams);
                }
            }
        }
        finally {
            // Recycling in finally returns the array even if an attribute lookup throws.
            array.recycle();
        }
    }

    /**
     * Pair each call with removeTextChangedListener; until it is called, typing does not reach the
     * text listener, the clear button or the maxLength truncation.
     */
    public void addTextChangedListener() {
        if (editText != null) editText.addTextChangedListener(this);
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (textListener != null) textListener.onTextChanged(s.toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    public CustomEditText getEditText() {
        return this.editText;
    }

    /**
     * Returns whether focus was taken, and false once uninit has cleared the edit text.
     */
    public boolean getEditTextRequestFocus() {
        if (editText != null) return editText.requestFocus();
        return false;
    }

    public String getText() {
        return editText != null ? editText.getText().toString() : "";
    }

    public void hideSymbol() {
        setSymbolVisible(false);
    }

    /**
     * Like isEnabled and isFocused below, this reports the inner edit text's state rather than
     * this layout's own flags, and false once uninit has cleared it.
     */
    @Override
    public boolean isClickable() {
        if (editText != null) return editText.isClickable();
        return false;
    }

    @Override
    public boolean isEnabled() {
        if (editText != null) return editText.isEnabled();
        return false;
    }

    @Override
    public boolean isFocused() {
        if (editText != null) return editText.isFocused();
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_clear) {
            // Emptying the text fires onTextChanged; with the watcher attached and the field
            // focused, length 0 hides the clear button.
            if (editText != null) editText.setText("");
            if (clearListener != null) clearListener.onTextClear();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (showClearButton) {
            // The button shows on gaining focus only if text is already present: focus with "abc"
            // shows it, focus with "" keeps it hidden, losing focus hides it.
            setClearButtonVisible(hasFocus && editText.getText().length() > 0);
        }
        if (focusChangeListener != null) focusChangeListener.onFocusChange(hasFocus);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (editText == null) return;
        // A change while unfocused, such as a posted setText, hides the clear button even when
        // showClearButton is false.
        if (editText.isFocused()) {
            int length = s.length();
            if (showClearButton) {
                setClearButtonVisible(length > 0);
            }
            // Example: with maxLength 10 and 12 characters pasted, the text is cut to the first 10
            // and the cursor placed at 10; the nested call this setText triggers sees length 10
            // and stops there.
            if (maxLength != -1 && length > maxLength) {
                editText.setText(s.subSequence(0, maxLength));
                editText.setSelection(maxLength);
            }
        }
        else {
            setClearButtonVisible(false);
        }
    }

    public void removeTextChangedListener() {
        if (editText != null) editText.removeTextChangedListener(this);
    }

    public void setClearButtonVisible(boolean visible) {
        if (clearButtonContainer != null) {
            clearButtonContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setClickable(boolean clickable) {
        // Clickability also drives focusability, so setClickable(false) keeps the field from
        // taking focus and input.
        editText.setClickable(clickable);
        editText.setFocusable(clickable);
        editText.setFocusableInTouchMode(clickable);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The plain form keeps the field focusable even when disabling it; the two-argument form
        // with false blocks focus too.
        setEnabled(enabled, true);
    }

    public void setEnabled(boolean enabled, boolean focusable) {
        if (symbolView != null) symbolView.setEnabled(enabled);
        if (editText == null) return;
        editText.setEnabled(enabled);
        // The selected state follows enabled, so selector drawables keyed on it change along with
        // it.
        editText.setSelected(enabled);
        editText.setClickable(focusable);
        editText.setFocusable(focusable);
        editText.setFocusableInTouchMode(focusable);
    }

    public void setHint(String hint) {
        if (editText == null) return;
        editText.setHint(hint);
    }

    public void setHint(String hint, int colorId) {
        if (editText == null) return;
        editText.setHint(hint);
        // colorId is a color resource id, resolved through ContextCompat.
        editText.setHintTextColor(ContextCompat.getColor(getContext(), colorId));
    }

    public void setImeOptions(int options) {
        if (editText != null) editText.setImeOptions(options);
    }

    public void setOnCustomEditTextViewClearListener(OnCustomEditTextViewClearListener listener) {
        clearListener = listener;
    }

    public void setOnCustomEditTextViewFocusChangeListener(OnCustomEditTextViewFocusChangeListener listener) {
        focusChangeListener = listener;
    }

    public void setOnCustomEditTextViewListener(OnCustomEditTextViewListener listener) {
        textListener = listener;
    }

    public void setSelection(int index) {
        if (editText == null) return;
        // Posted to the edit text's message queue, so it runs after a setText posted earlier and
        // the index refers to the new text.
        editText.post(() -> setSelectionPosition(index));
    }

    public void setShowClearButton(boolean show) {
        showClearButton = show;
        // Shows or hides the button at once, whatever the focus or the text.
        setClearButtonVisible(show);
    }

    public void setSymbolVisible(boolean visible) {
        if (symbolView != null) symbolView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setText(String s) {
        if (editText == null) return;
        // Posted rather than applied at once, so getText right after this call still returns the
        // old text.
        editText.post(() -> setEditTextContent(s));
    }

    public void setText(String s, boolean moveToEnd) {
        setText(s);
        if (moveToEnd) {
            // The index is clamped because the length filter cuts longer text: "abcdefghijkl" with
            // maxLength 10 places the cursor at 10, while with no limit it goes to 12.
            setSelection(maxLength > -1 ? Math.min(s.length(), maxLength) : s.length());
        }
    }

    public void showSymbol() {
        setSymbolVisible(true);
    }

    public void uninit() {
        removeAllViews();
        contentView = null;
        symbolView = null;
        clearButtonContainer = null;
        clearButton = null;
        // The watcher is removed before editText is nulled, because the removal needs the
        // instance.
        editText.removeTextChangedListener(this);
        editText = null;
        textListener = null;
        clearListener = null;
        focusChangeListener = null;
    }
}
