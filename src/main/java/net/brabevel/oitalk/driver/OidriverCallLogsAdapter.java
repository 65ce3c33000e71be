/*
 * Shows a driver's call-request history as rows in a RecyclerView. The adapter keeps its own copy
 * of the log list and serves rows by position. Every row is a VHLog that formats the date, the
 * start-to-end path and the status. It colours and enables the row by whether the status counts as
 * pending or closed. A row's cancel button reports the log's conf_slip to the OnClickListener
 * given to the constructor.
 */
package net.brabevel.oitalk.driver;

import android.content.Context;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.brabevel.common.util.CommonUtil;
import net.brabevel.common.util.DateUtil;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model.End;
import net.brabevel.oitalk.api.model.OidriverCallLog;
import net.brabevel.oitalk.api.model.POI;
import net.brabevel.oitalk.api.model.Start;

public class OidriverCallLogsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnClickListener {
        void onClickCancel(@NonNull String confSlip);
    }

    private Context context;

    /**
     * Owned list that the adapter copies into, so later changes to the caller's list do not change
     * the rows until setItems is called.
     */
    private List<OidriverCallLog> items = new ArrayList<>();
    private OnClickListener listener = null;

    public OidriverCallLogsAdapter(Context context, List<OidriverCallLog> items, OnClickListener listener) {
        this.context = context;
        // A null list leaves the adapter empty instead of failing.
        if (items != null) this.items.addAll(items);
        this.listener = listener;
    }

    /**
     * Returns null for any position outside 0..count-1, including the -1 that RecyclerView gives
     * for a holder with no position, so callers must null-check.
     */
    public OidriverCallLog getItem(int position) {
        if (position < 0 || position > getItemCount() - 1) {
            return null;
        }
        return items != null ? items.get(position) : null;
    }

    @Override
    public int getItemCount() { return items != null ? items.size() : 0; }

    @Override
    public long getItemId(int position) {
        // The id is the hash of the log's _id, or -1 when the position is out of range.
        OidriverCallLog vo = getItem(position);
        return vo != null ? vo._id.hashCode() : -1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((VHLog) holder).bindView(getItem(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VHLog(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_oidriver_call_logs_list_item_row, parent, false));
    }

    /**
     * A null list is ignored and keeps the current rows. Otherwise the contents are replaced, and
     * the view is refreshed only when doNotify is true, so a caller passing false must notify by
     * itself.
     */
    public void setItems(List<OidriverCallLog> items, boolean doNotify) {
        if (items == null) return;

        this.items.clear();
        this.items.addAll(items);
        if (doNotify) notifyDataSetChanged();
    }

    public class VHLog extends RecyclerView.ViewHolder {

        private View vertLine;
        private TextView timeLabel, endLocationLabel, statusLabel, dateText, endLocation, status;
        private FrameLayout cancelButton;

        /**
         * Status names from the driver_request_status array; getStatusColor reads indexes 0 to 6,
         * so the array must hold at least seven entries.
         */
        private String[] statusArray;
        /**
         * Scratch buffer shared by buildLabel, formatDate and formatPath. Each one clears it first
         * and copies it out with toString before returning, so the calls do not interfere.
         */
        private StringBuilder builder = new StringBuilder();

        public VHLog(@NonNull View itemView) {
            super(itemView);

            vertLine = itemView.findViewById(R.id.v_vert_line);
            timeLabel = itemView.findViewById(R.id.tv_time_label);
            endLocationLabel = itemView.findViewById(R.id.tv_end_location_label);
            statusLabel = itemView.findViewById(R.id.tv_status_label);
            dateText = itemView.findViewById(R.id.tv_date);
            endLocation = itemView.findViewById(R.id.tv_end_location);
            status = itemView.findViewById(R.id.tv_status);

            cancelButton = itemView.findViewById(R.id.btn_cancel);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so a row that has since moved still
                    // cancels the right log, and a stale one gets null and does nothing.
                    OidriverCallLog item = outerAdapter().getItem(getAdapterPosition());
                    if (listener != null && item != null)
                        listener.onClickCancel(item.conf_slip);
                }
            });

            statusArray = context.getResources().getStringArray(R.array.driver_request_status);
        }

        private String getString(int resId) { return context.getString(resId); }

        /**
         * Status values are matched against localized label strings, so a status must equal that
         * resource text exactly to count as pending or closed.
         */
        private boolean isPendingStatus(@NonNull String statusName) {
            return getString(R.string.label_register).equals(statusName) ||
                    getString(R.string.label_wait).equals(statusName);
        }

        private boolean isClosedStatus(@NonNull String statusName) {
            return getString(R.string.label_cancel).equals(statusName) ||
                    getString(R.string.label_done).equals(statusName);
        }

        /**
         * Produces a bulleted label such as " <label> : ", using a 3dp bullet in the label bullet
         * colour.
         */
        private Spanned buildLabel(int labelId) {
            builder.setLength(0);
            builder.append(" ").append(getString(labelId)).append(" : ");

            return CommonUtil.getBulletSpanText(context, builder.toString(), context.getResources().getDimensionPixelSize(R.dimen.dimen_3dp), R.color.driver_label_bullet_color);
        }

        /**
         * Picks the most specific non-empty area, area_3 first, then area_2, then area_1. For
         * example, an empty area_3 and a filled area_2 yields area_2. A missing start, POI or area
         * falls back to the unspecified label.
         */
        private String getStartLocationName(Start start) {
            if (start != null && start.poi != null) {
                if (!TextUtils.isEmpty(start.poi.area_3)) {
                    return start.poi.area_3;
                } else if (!TextUtils.isEmpty(start.poi.area_2)) {
                    return start.poi.area_2;
                } else if (!TextUtils.isEmpty(start.poi.area_1)) {
                    return start.poi.area_1;
                } else {
                    return getString(R.string.label_unspecified);
                }
            }

            return getString(R.string.label_unspecified);
        }

        private String getEndLocationName(End end) {
            if (end != null && end.poi != null) {
                if (!TextUtils.isEmpty(end.poi.area_3)) {
                    return end.poi.area_3;
                } else if (!TextUtils.isEmpty(end.poi.area_2)) {
                    return end.poi.area_2;
                } else if (!TextUtils.isEmpty(end.poi.area_1)) {
                    return end.poi.area_1;
                } else {
                    return getString(R.string.label_unspecified);
                }
            }

            return getString(R.string.label_unspecified);
        }

        /**
         * Parses reg_dt with DateUtil and re-renders it as year.month.day using the pattern
         * yyyy.MM.dd.
         */
        private String formatDate(@NonNull String date) {
            Date src = DateUtil.formattedStrToDateSub(date);

            builder.setLength(0);
            builder.append("yyyy").append(".").append("MM").append(".").append("dd");

            return DateUtil.formattedDateToStr(src, builder.toString());
        }

        /**
         * Joins the start and end names with " > ", and each side falls back to the unspecified
         * label.
         */
        private String formatPath(OidriverCallLog log) {
            builder.setLength(0);
            builder.append(getStartLocationName(log.start)).append(" > ").append(getEndLocationName(log.end));

            return builder.toString();
        }

        /**
         * Maps a status to a colour resource by its index in statusArray. Indexes 5 and 6 share
         * one colour, and an unmatched status gets font_level1.
         */
        private int getStatusColor(String status) {
            if (statusArray[0].equals(status)) {
                return R.color.dirver_status_color0;
            } else if (statusArray[1].equals(status)) {
                return R.color.dirver_status_color1;
            } else if (statusArray[2].equals(status)) {
                return R.color.dirver_status_color4;
            } else if (statusArray[3].equals(status)) {
                return R.color.dirver_status_color2;
            } else if (statusArray[4].equals(status)) {
                return R.color.dirver_status_color3;
            } else if (statusArray[5].equals(status) || statusArray[6].equals(status)) {
                return R.color.dirver_status_color5;
            } else {
                return R.color.font_level1;
            }
        }

        public void bindView(OidriverCallLog vo) {
            // Both flags come from the status text; a status can be neither pending nor closed,
            // and then the row stays enabled with no cancel button.
            boolean isPendingStatus = isPendingStatus(vo.status);
            boolean isClosedStatus = isClosedStatus(vo.status);

            // A closed log gets the disabled line colour, so finished requests look muted.
            vertLine.setBackgroundColor(ContextCompat.getColor(context, isClosedStatus ? R.color.driver_call_log_vert_line_disable_color : R.color.driver_call_log_vert_line_color));

            timeLabel.setText(buildLabel(R.string.label_date_and_time));
            endLocationLabel.setText(buildLabel(R.string.label_path));
            statusLabel.setText(buildLabel(R.string.label_state));

            dateText.setText(formatDate(vo.reg_dt));
            endLocation.setText(formatPath(vo));
            status.setText(vo.status);
            status.setTextColor(ContextCompat.getColor(context, getStatusColor(vo.status)));

            // The status text itself is not disabled; it keeps the colour from getStatusColor.
            timeLabel.setEnabled(!isClosedStatus);
            dateText.setEnabled(!isClosedStatus);
            endLocationLabel.setEnabled(!isClosedStatus);
            endLocation.setEnabled(!isClosedStatus);
            statusLabel.setEnabled(!isClosedStatus);

            // The cancel button is both hidden and disabled for a non-pending log, so it cannot
            // fire.
            cancelButton.setVisibility(isPendingStatus ? View.VISIBLE : View.GONE);
            cancelButton.setEnabled(isPendingStatus);
        }

        final OidriverCallLogsAdapter outerAdapter() {
            return OidriverCallLogsAdapter.this;
        }
    }
}
