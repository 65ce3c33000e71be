package net.brabevel.oitalk.fab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A sub-button of FloatingActionMenu: a floating action button with a text label that the menu
 * shows beside it while the menu is open.
 */
public class FloatingActionButton extends com.google.android.material.floatingactionbutton.FloatingActionButton {

    private String labelText = "";
    private TextView labelView = null;

    public FloatingActionButton(Context context) {
        super(context);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public String getLabelText() {
        return labelText;
    }

    public void setLabelText(String text) {
        labelText = text != null ? text : "";
        if (labelView != null) {
            labelView.setText(labelText);
            labelView.setVisibility(labelText.isEmpty() ? View.GONE : labelView.getVisibility());
        }
    }

    /**
     * Called by the menu with the label it placed beside this button.
     */
    void setLabelView(TextView labelView) {
        this.labelView = labelView;
        if (labelView != null) {
            labelView.setText(labelText);
            // A tap on the label counts as a tap on the button.
            labelView.setOnClickListener(v -> performClick());
        }
    }

    TextView getLabelView() {
        return labelView;
    }
}
