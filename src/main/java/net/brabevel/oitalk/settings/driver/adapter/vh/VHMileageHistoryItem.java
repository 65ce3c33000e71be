/*
 * Binds one usage mileage log row: the local registration date, whether the entry is a saving or a
 * settlement, the signed and coloured amount, and the remaining balance. The date formats are
 * built once per holder in the constructor and reused on every bind. One StringBuilder serves both
 * the date patterns and the amount text, so each use clears it first with setLength(0).
 */
package net.brabevel.oitalk.settings.driver.adapter.vh;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.brabevel.common.util.DateUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.api.model.UsageMileageLog;

public class VHMileageHistoryItem extends BaseViewHolder<UsageMileageLog, OnRecyclerItemClickListener> {
    private TextView dateView;
    private TextView typeView;
    private TextView valueView;
    private TextView remainderView;

    /**
     * Shared scratch buffer. Every caller resets it before appending, so text from one build never
     * carries into the next.
     */
    private StringBuilder textBuilder;
    /**
     * Index 0 holds a month-day pattern built from the localized month and day labels. Index 1
     * holds the year.month.day pattern that the date column uses.
     */
    private SimpleDateFormat[] dateFormats;

    public VHMileageHistoryItem(View itemView, OnRecyclerItemClickListener listener) {
        super(itemView, listener);

        dateFormats = new SimpleDateFormat[2];
        textBuilder = new StringBuilder();

        dateView = findViewById(R.id.tv_date);
        typeView = findViewById(R.id.tv_type);
        valueView = findViewById(R.id.tv_value);
        remainderView = findViewById(R.id.tv_remainder);

        // Must run after the array and the builder exist, since it writes into both.
        initDateFormats();
    }

    private void initDateFormats() {
        textBuilder.setLength(0);
        textBuilder.append("MM").append(getString(R.string.label_month))
                .append(" ").append("dd").append(getString(R.string.label_day));
        dateFormats[0] = DateUtil.initSimpleDateFormat(textBuilder.toString());

        textBuilder.setLength(0);
        textBuilder.append("yyyy")
                .append(".")
                .append("MM")
                .append(".")
                .append("dd");
        dateFormats[1] = DateUtil.initSimpleDateFormat(textBuilder.toString());
    }

    private String getDateTime(String utcDate) {
        // An empty or missing date shows as a blank string instead of reaching the UTC conversion.
        if (Utils.isEmpty(utcDate)) {
            return "";
        }

        Date date = DateUtil.convertUTCToLocalDate(utcDate);
        return dateFormats[1].format(date);
    }

    /**
     * Returns 0 when the given date falls in the current calendar year and 1 otherwise, matching
     * the two indexes of dateFormats.
     */
    private int getTemplateIndex(Date utcDate) {
        Date local = DateUtil.getCurrentTimeToDate();

        Calendar c1 = Calendar.getInstance();
        c1.setTime(utcDate);
        Calendar c2 = Calendar.getInstance();
        c2.setTime(local);
        return (c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)) ? 0 : 1;
    }

    @Override
    public void onBind(UsageMileageLog item, @NonNull List<Object> payloads) {
        boolean isCharge = item.isCharge();

        if (dateView != null) {
            dateView.setText(getDateTime(item.getRegDt()));
        }

        if (typeView != null) {
            typeView.setText(getString(isCharge ? R.string.label_saving : R.string.label_settlement));
        }

        if (valueView != null) {
            // Charges show the charged amount; every other entry shows the used amount.
            int value = isCharge ? item.getChargeValue() : item.getUseValue();

            textBuilder.setLength(0);
            // The sign appears only for positive values. A charge of 1500 shows "+ " before the
            // formatted 1500, a use of 1500 shows "- ", and 0 shows with no sign.
            if (value > 0) {
                textBuilder.append(isCharge ? "+" : "-").append(" ");
            }
            textBuilder.append(Utils.getDecimalFormat(value));
            valueView.setText(textBuilder.toString());

            // Positive charges are green and positive uses take the type85 colour. Zero or
            // negative values take the type44 colour.
            int color = value > 0 ? (isCharge ? R.color.color_kiwi_green : R.color.color_text_type85) : R.color.color_text_type44;
            valueView.setTextColor(ContextCompat.getColor(getContext(), color));
        }

        if (remainderView != null) {
            remainderView.setText(Utils.getDecimalFormat(item.getRemainder()));
        }

    }
}
