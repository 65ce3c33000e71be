/*
 * Binds one list-box row: a text line plus an optional right-hand selection button, with the left
 * button always hidden. The constructors chain so the view lookup and click wiring run first, and
 * only then are the selection mode and single-line flag stored. onBind later reads those fields
 * together with each LBItem's text, font size, color, checked and enabled values. Row clicks are
 * forwarded to the listener as the row's adapter position.
 */
package net.brabevel.oitalk.dialog.box.list.vh;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.util.List;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.dialog.box.list.data.LBItem;

public class LBIViewHolder extends BaseViewHolder<LBItem, OnRecyclerItemClickListener> {
    public RadioButton rbLeft = null;
    public RadioButton rbRight = null;
    public TextView tvContent = null;

    // 0 hides the right button, 2 shows it as a checkbox, any other value as a radio button
    private int selectionMode = 0;
    /**
     * When true, onBind forces the text onto one line ending in an ellipsis; nothing here switches
     * it off, so otherwise the layout's own line settings apply.
     */
    private boolean singleLine = false;

    public LBIViewHolder(View itemView, OnRecyclerItemClickListener listener) {
        super(itemView, listener);
        initViews();
    }

    public LBIViewHolder(View itemView, int selectionMode, OnRecyclerItemClickListener listener) {
        this(itemView, listener);
        this.selectionMode = selectionMode;
    }

    public LBIViewHolder(View itemView, int selectionMode, boolean singleLine, OnRecyclerItemClickListener listener) {
        this(itemView, selectionMode, listener);
        this.singleLine = singleLine;
    }

    private void initViews() {
        rbLeft = (RadioButton) findViewById(R.id.btn_radio_left);
        rbRight = (RadioButton) findViewById(R.id.btn_radio_right);
        tvContent = (TextView) findViewById(R.id.tv_content);

        // 왼쪽 라디오버튼은 항상 감춘다.
        rbLeft.setVisibility(View.GONE);

        // The click handler is attached only if a listener was given at construction; the check
        // inside the callback reads the listener again at click time.
        if (getListener() != null) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getListener() != null) {
                        // The absolute adapter position is read at click time, so the reported
                        // index follows the row if items have moved since it was bound.
                        getListener().onItemClicked(getAbsoluteAdapterPosition());
                    }
                }
            });
        }
    }

    @Override
    public void onBind(LBItem data, @NonNull List<Object> payloads) {
        Context context = getContext();
        View view = getView();

        if (tvContent != null) {
            if (singleLine) {
                tvContent.setSingleLine(true);
                tvContent.setMaxLines(1);
                tvContent.setEllipsize(TextUtils.TruncateAt.END);
            }

            tvContent.setText(data.getText());
            // -1 means keep the layout's size; any other value is taken as sp, e.g. 16 gives 16sp
            // scaled by the user's font setting.
            if (data.getFontSize() != -1) {
                tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, data.getFontSize());
            }

            // The color is a resource id resolved through the context; -1 or a missing context
            // keeps the current color.
            if (context != null && data.getColorId() != -1) {
                tvContent.setTextColor(ContextCompat.getColor(context, data.getColorId()));
            }
        }

        if (rbRight != null) {
            rbRight.setVisibility(selectionMode == 0 ?
                View.GONE : View.VISIBLE);

            if (selectionMode != 0) {
                // Background Color
                rbRight.setBackgroundResource(selectionMode == 2 ?
                    R.drawable.component_checkbox_selector : R.drawable.component_radio_button_selector);
            }

            // The checked state is applied in every mode, including mode 0 where the button is
            // hidden.
            rbRight.setChecked(data.isChecked());
        }

        // Enabled 상태 반영
        view.setEnabled(data.isEnable());
        // 위치를 태그로 저장
        view.setTag(getBindingAdapterPosition());
    }
}
