/*
 * ArrayAdapter that lists the schedules for one reference day. A row whose start-to-end span does
 * not cover refDate collapses. A matching row shows the writer, the short body, an important
 * marker, a read dot, and a time label chosen by whether the schedule starts, ends, or only passes
 * through that day. setItems replaces the list, group, permissions and reference day without
 * notifying, so the caller must then call notifyDataSetChanged. Taps on a row container or its
 * more area come back to onClick, which reads the position stored in the view's tag and forwards
 * ids to the OnScheduleEventListener.
 */
package net.brabevel.oitalk.group.board.schedule;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.brabevel.common.util.DateUtil;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model.Schedule;
import net.brabevel.oitalk.organization.groupuser.GroupUserManager;

public class ScheduleAdapter extends ArrayAdapter<Schedule> implements View.OnClickListener {
    /**
     * getCount and getItem read this field, not ArrayAdapter's own storage; after setItems the two
     * can differ.
     */
    private List<Schedule> scheduleList = null;
    private SimpleDateFormat dayDateFormat = null;
    private SimpleDateFormat timeDateFormat = null;
    private int fontSize = 0;
    private boolean canEdit = false;
    private boolean canDelete = false;
    private String groupId = "";
    private Date refDate = null;
    /**
     * One buffer, reset with setLength(0) at each bind, builds the time label.
     */
    private StringBuilder dateBuffer = new StringBuilder();

    private OnScheduleEventListener listener = null;

    /**
     * Views of one row, looked up once in createHolder and kept as the row view's tag.
     */
    private class ViewHolder {
        public LinearLayout container;
        public LinearLayout boardLayout;
        public LinearLayout extraLayout;
        public TextView statusText;
        public TextView dateText;
        public TextView titleText;
        public ImageView attendIcon;
        public TextView attendText;
        public View newMark;
        public FrameLayout moreContainer;
        public FrameLayout moreButton;
        public TextView writerText;
    }

    /**
     * textViewResourceId only reaches ArrayAdapter; getView always inflates list_schedule_row. The
     * font size is read once here, so a preference change shows only in a new adapter.
     */
    public ScheduleAdapter(Context context, int textViewResourceId, List<Schedule> objects, OnScheduleEventListener listener) {
        super(context, textViewResourceId, objects);

        scheduleList = objects;
        fontSize = loadFontSize(context);
        dayDateFormat = createDateFormat("yyyyMMdd");
        // The "aa h:mm" pattern puts the AM/PM marker before the hour.
        timeDateFormat = createDateFormat("aa h:mm");
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return scheduleList != null ? scheduleList.size() : 0;
    }

    @Override
    public Schedule getItem(int position) {
        if (scheduleList == null)
            return null;

        // An out-of-range position returns null instead of throwing; getView then returns the row
        // without binding it.
        if (position < 0 || position > getCount() - 1)
            return null;

        return scheduleList.get(position);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View view, @NonNull ViewGroup parent) {
        if (view == null) {
            view = inflateRow(parent);
        }

        ViewHolder vh = (ViewHolder)view.getTag();
        Schedule schedule = getItem(position);
        // A recycled view whose schedule is null keeps whatever the previous bind left in it.
        if (vh != null && schedule != null) {
            bindRow(parent.getContext(), vh, schedule, position);
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        // bindRow stores the row position as the tag; a view without one yields -1 and is ignored.
        int position = v.getTag() != null ? (Integer) v.getTag() : -1;

        if (position < 0)
            return;

        Schedule schedule = getItem(position);
        if (schedule == null)
            return;

        int viewId = v.getId();

        // One listener serves both the row container and the more area, so the view id decides
        // which callback runs.
        if (viewId == R.id.v_more) {
            if (listener != null)
                listener.onClickMoreButton(schedule._id);
        } else if (viewId == R.id.v_schedule_container) {
            if (listener != null)
                listener.onItemClick(schedule.group_id, schedule._id);
        }
    }

    public void setItems(final List<Schedule> objects, String groupId, boolean bCanEdit, boolean bCanDelete, final Date refDate) {
        scheduleList = objects;
        this.groupId = groupId;
        canEdit = bCanEdit;
        canDelete = bCanDelete;
        this.refDate = refDate;
    }

    private void bindRow(final Context context, ViewHolder vh, final Schedule schedule, int position) {
        // yyyyMMdd read as an integer compares in date order: the 15th of a month gives a smaller
        // number than the 16th. When refDate is still null it becomes 0, so every schedule with a
        // start date is hidden.
        int parseRefDate = toDayNumber(refDate);
        int parseStartDate = toDayNumber(schedule.s_date);
        int parseEndDate = toDayNumber(schedule.e_date);

        // Only schedules spanning the reference day are shown
        if (parseStartDate > parseRefDate || parseRefDate > parseEndDate) {
            vh.container.setVisibility(View.GONE);
            vh.moreContainer.setVisibility(View.GONE);
            vh.boardLayout.setVisibility(View.GONE);
            vh.titleText.setVisibility(View.GONE);
            vh.moreButton.setVisibility(View.GONE);
            // Disabling the more area as well as hiding it stops a collapsed row from reacting to
            // taps.
            vh.moreContainer.setEnabled(false);
        } else {
            boolean myArticle = isMine(schedule.creator_id);
            GroupUser user = findUser(getGroupId(), schedule.creator_id);
            // When the creator is not found among the group's users, the name stored on the
            // schedule is shown.
            String name = user != null ? user.getName() : schedule.creator_name;

            String content = "";
            if (schedule.content != null)
                content = schedule.content.getShortBody();
            vh.writerText.setText(name);
            vh.titleText.setText(content);
            vh.titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            // The notice icon appears left of the title only when important_dt is non-empty.
            vh.titleText.setCompoundDrawablesWithIntrinsicBounds(isBlank(schedule.important_dt) ? null : ContextCompat.getDrawable(context, R.drawable.notice_icon_small), null, null, null);
            vh.newMark.setBackgroundResource(schedule.read ? R.drawable.dot_point : R.drawable.new_yn_point);

            dateBuffer.setLength(0);
            // The same-day check comes first, so a one-day schedule shows "start - end" with no
            // status. A multi-day schedule shows its start time on its first day and its end time
            // on its last day. On the days between, it shows no time and the all-day label.
            if (parseStartDate == parseEndDate) {
                dateBuffer.append(formatTime(schedule.s_date)).append(" - ").append(formatTime(schedule.e_date));
                vh.statusText.setText("");
                vh.statusText.setVisibility(View.GONE);
            } else if (parseStartDate == parseRefDate) {
                dateBuffer.append(formatTime(schedule.s_date));
                vh.statusText.setText(getStringById(context, R.string.default_start));
                vh.statusText.setTextColor(ContextCompat.getColor(context, R.color.font_level1));
                vh.statusText.setVisibility(View.VISIBLE);
            } else if (parseEndDate == parseRefDate) {
                dateBuffer.append(formatTime(schedule.e_date));
                vh.statusText.setText(getStringById(context, R.string.default_end));
                vh.statusText.setTextColor(ContextCompat.getColor(context, R.color.font_level3));
                vh.statusText.setVisibility(View.VISIBLE);
            } else {
                dateBuffer.append("");
                vh.statusText.setText(getStringById(context, R.string.default_all_day));
                vh.statusText.setTextColor(ContextCompat.getColor(context, R.color.font_level2));
                vh.statusText.setVisibility(View.VISIBLE);
            }
            vh.dateText.setText(dateBuffer.toString());

            // The more button is shown when either editing or deleting is allowed.
            if (!canEdit() && !canDelete()) {
                vh.moreButton.setVisibility(View.GONE);
                vh.moreContainer.setEnabled(false);
            } else {
                vh.moreButton.setVisibility(View.VISIBLE);
                vh.moreContainer.setEnabled(true);
            }

            vh.container.setVisibility(View.VISIBLE);
            vh.moreContainer.setVisibility(View.VISIBLE);
            vh.boardLayout.setVisibility(View.VISIBLE);
            vh.titleText.setVisibility(View.VISIBLE);
        }

        // Tags are set in both branches, so onClick always gets this row's current position.
        vh.container.setTag(position);
        vh.moreContainer.setTag(position);
    }

    private int toDayNumber(Date date) {
        // A null date becomes 0, which compares before any real day; a null end date therefore
        // always hides the row.
        String formatted = date != null ? dayDateFormat.format(date) : "0";
        return Integer.parseInt(formatted);
    }

    private String formatTime(Date date) {
        // A null date shows the literal "0" in the time label.
        return date != null ? timeDateFormat.format(date) : "0";
    }

    private View inflateRow(ViewGroup parent) {
        // attachToRoot is false because the AdapterView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_schedule_row, parent, false);
        view.setTag(createHolder(view));
        return view;
    }

    private ViewHolder createHolder(View view) {
        ViewHolder vh = new ViewHolder();
        vh.container = (LinearLayout)view.findViewById(R.id.v_schedule_container);
        vh.boardLayout = (LinearLayout)view.findViewById(R.id.ll_board_layout);
        vh.statusText = (TextView)view.findViewById(R.id.tv_date_status);
        vh.dateText = (TextView)view.findViewById(R.id.tv_date);
        vh.titleText = (TextView)view.findViewById(R.id.tv_title);
        vh.attendIcon = (ImageView)view.findViewById(R.id.iv_attend_yn);
        vh.attendText = (TextView)view.findViewById(R.id.tv_attend_yn);
        vh.newMark = view.findViewById(R.id.vw_new_yn);
        vh.moreContainer = (FrameLayout)view.findViewById(R.id.v_more);
        vh.moreButton = (FrameLayout)view.findViewById(R.id.btn_more);
        vh.writerText = (TextView)view.findViewById(R.id.tv_writer);

        // Both clickable areas share this adapter as their listener; the row is identified from
        // the tag bindRow sets.
        vh.container.setOnClickListener(this);
        vh.moreContainer.setOnClickListener(this);
        return vh;
    }

    private GroupUser findUser(String groupId, String userId) {
        return GroupUserManager.findGroupUser(groupId, userId);
    }

    private boolean isMine(String userId) {
        return App.getAccountId().equals(userId);
    }

    private SimpleDateFormat createDateFormat(String pattern) {
        return DateUtil.initSimpleDateFormat(pattern);
    }

    private String getGroupId() {
        return groupId;
    }

    private boolean canEdit() {
        return canEdit;
    }

    private boolean canDelete() {
        return canDelete;
    }

    private int loadFontSize(Context context) {
        int postFontSize = PreferenceUtil.getInstance(context).getPostFontSize();
        // A stored 0 means no size was chosen, so the font_size_medium resource is used; the value
        // is applied as sp.
        if (postFontSize == 0)
            postFontSize = context.getResources().getInteger(R.integer.font_size_medium);
        return postFontSize;
    }

    private boolean isBlank(String value) {
        return TextUtils.isEmpty(value);
    }

    private String getStringById(Context context, int resId) {
        return context.getString(resId);
    }
}
