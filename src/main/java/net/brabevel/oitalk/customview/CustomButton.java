/*
 * A compound button that inflates a layout holding a background frame and a text label, then
 * styles both from CustomButton attributes. The view must be inflated before the attributes are
 * applied, because setTypedArray dereferences both children. Inflation from XML goes through the
 * two-argument constructor. That constructor first runs the three-argument one with defStyleAttr 0
 * and then applies the same attributes a second time.
 */
package net.brabevel.oitalk.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.brabevel.oitalk.R;

public class CustomButton extends FrameLayout {
    private FrameLayout background = null;
    private TextView label = null;

    //Constructor of this view
    public CustomButton(@NonNull Context context) {
        this(context, null);
    }

    public CustomButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
        applyDefaultAttributes(attrs);
    }

    public CustomButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
        applyStyleAttributes(attrs, defStyleAttr);
    }

    private void applyDefaultAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CustomButton);
        setTypedArray(typedArray);
    }

    private void applyStyleAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CustomButton, defStyleAttr, 0);
        setTypedArray(typedArray);
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The layout is inflated with attachToRoot false and then added explicitly, so its root
        // becomes this FrameLayout's only child.
        View view = inflater.inflate(R.layout.layout_custom_button, this, false);
        addView(view);

        //initialize objects
        background = (FrameLayout) this.findViewById(R.id.v_bg);
        // The lookup searches the freshly added child tree. The label must be found before
        // setTypedArray runs.
        label = (TextView) this.findViewById(R.id.tv_label);
    }

    private void setTypedArray(TypedArray typedArray) {
        try {
            // If no background attribute is given, the background falls back to the selector
            // drawable.
            int bgResId = typedArray.getResourceId(5, R.drawable.login03_btn_selector);
            background.setBackgroundResource(bgResId);

            // When the attribute is absent this is null, and TextView shows null as empty text.
            String text = typedArray.getString(4);
            label.setText(text);

            // The default 0 is a fully transparent colour when no text colour is set.
            int textColor = typedArray.getColor(2, 0);
            label.setTextColor(textColor);

            // The fallback is the label's current size in pixels, applied in px units so it is not
            // scaled again.
            float textSize = typedArray.getDimensionPixelSize(0, (int) label.getTextSize());
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            int gravity = typedArray.getInt(3, Gravity.LEFT);
            label.setGravity(gravity);
        } finally {
            typedArray.recycle();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // This changes only the background frame's enabled state, so its selector can react. The
        // null check covers calls made before initViews has run.
        if (background != null) {
            background.setEnabled(enabled);
        }
    }

    /**
     * The int is treated as a string resource id through TextView.setText(int).
     */
    public void setText(int text) {
        if (label != null) {
            label.setText(text);
        }
    }

    public void setText(String text) {
        if (label != null) {
            label.setText(text);
        }
    }
}
