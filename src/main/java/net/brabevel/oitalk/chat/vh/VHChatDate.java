/*
 * Shows a date-separator row in the chat list. The section's object is read as a long timestamp,
 * turned into a Date by DateUtil, and formatted with a single localized year-month-day-weekday
 * SimpleDateFormat that is built in the constructor and reused on every bind.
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

/**
 * 채팅방 날짜 구분선 뷰홀더
 */
public class VHChatDate extends BaseViewHolder<SectionedRecyclerViewAdapter.Section, OnRecyclerItemClickListener> {
    private TextView dateView;                      // 날짜 출력 view
    private SimpleDateFormat dateFormat;

    /**
     * 생성자
     * @param view 날짜 구분선 레이아웃 view
     * @param listener 이벤트 리스너
     */
    public VHChatDate(View view, OnRecyclerItemClickListener listener){
        super(view, listener);

        this.dateView = findViewById(R.id.tv_date);
        this.dateFormat = DateUtil.initSimpleDateFormat(buildDatePattern());
    }

    /**
     * Pattern letters give the numbers, string resources supply the localized suffix after each
     * one, and E adds the weekday.
     */
    private String buildDatePattern() {
        StringBuilder sb = new StringBuilder();
        sb.append("yyyy").append(getString(R.string.label_year));
        sb.append(" MM").append(getString(R.string.label_month));
        sb.append(" dd").append(getString(R.string.label_day));
        sb.append(" E").append(getString(R.string.label_week));

        return sb.toString();
    }

    @Override
    public void onBind(SectionedRecyclerViewAdapter.Section item, @NonNull List<Object> payloads) {
        // The section's object must be a Long; any other type fails the unboxing cast.
        dateView.setText(dateFormat.format(DateUtil.getDate((long)item.getObj())));
    }
}
