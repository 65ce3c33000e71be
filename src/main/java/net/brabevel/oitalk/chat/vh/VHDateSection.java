/*
 * Shows a date header in a sectioned chat list: the section's object is read as a time value and
 * formatted with a pattern built from localized year, month, day and weekday labels.
 */
package net.brabevel.oitalk.chat.vh;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.text.SimpleDateFormat;
import java.util.List;

import net.brabevel.common.util.DateUtil;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;

public class VHDateSection extends BaseViewHolder<SectionedRecyclerViewAdapter.Section, OnRecyclerItemClickListener> {
    /**
     * Field initializers run only after super(...) returns, so this lookup and the pattern build
     * below happen once the base holder is constructed.
     */
    private TextView dateText = findViewById(R.id.tv_date);
    private SimpleDateFormat dateFormat = DateUtil.initSimpleDateFormat(buildDatePattern());
    public VHDateSection(View itemView, OnRecyclerItemClickListener listener) {
        super(itemView, listener);
    }


    private String formatDate(long time) {
        // When no format could be built, the header is left blank instead of failing.
        if (dateFormat != null) {
            return dateFormat.format(DateUtil.getDate(time));
        }

        return "";
    }

    private String buildDatePattern() {
        return "yyyy" + getString(R.string.label_year)  + " MM" + getString(R.string.label_month) +
                " dd" + getString(R.string.label_day) + " E" + getString(R.string.label_week);
    }

    @Override
    public void onBind(SectionedRecyclerViewAdapter.Section item, @NonNull List<Object> payloads) {
        // The section object must be a Long; any other type fails the cast.
        dateText.setText(formatDate((Long)item.getObj()));
    }

}
