/*
 * Binds one call log row: registration date and time, a start-to-end route built from area names,
 * and a status coloured by matching it against a string array. Cancelled or done entries have most
 * of their views disabled. Only registered or waiting entries show an enabled cancel button, which
 * reports the row's absolute adapter position to the shared click listener. A single StringBuilder
 * serves the date patterns and the route text, and each helper clears it before use.
 */
package net.brabevel.oitalk.settings.driver.adapter.vh;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.util.Date;
import java.util.List;

import net.brabevel.common.util.DateUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.api.model.End;
import net.brabevel.oitalk.api.model.OidriverCallLog;
import net.brabevel.oitalk.api.model.POI;
import net.brabevel.oitalk.api.model.Start;

public class VHOidriverCallLog extends BaseViewHolder<OidriverCallLog, OnRecyclerItemClickListener> {
    private TextView timeLabelView,
            endLocationLabelView,
            statusLabelView,
            dateView,
            timeView,
            endLocationView,
            statusView;

    private View verticalLine;
    private FrameLayout cancelButton;
    /**
     * Loaded from the driver request status array. getStatusColor reads indexes 0 to 6, so that
     * array needs at least seven entries.
     */
    private String[] statusNames;
    private StringBuilder textBuilder;

    public VHOidriverCallLog(View itemView, OnRecyclerItemClickListener listener) {
        super(itemView, listener);

        textBuilder = new StringBuilder();
        verticalLine = findViewById(R.id.v_vert_line);
        timeLabelView = findViewById(R.id.tv_time_label);
        endLocationLabelView = findViewById(R.id.tv_end_location_label);
        statusLabelView = findViewById(R.id.tv_status_label);
        dateView = findViewById(R.id.tv_date);
        timeView = findViewById(R.id.tv_time);
        endLocationView = findViewById(R.id.tv_end_location);
        statusView = findViewById(R.id.tv_status);
        cancelButton = findViewById(R.id.btn_cancel);

        // Set once per holder rather than per bind, since the handler reads the current position
        // at click time.
        cancelButton.setOnClickListener(this::onCancelClicked);

        statusNames = getContext().getResources().getStringArray(R.array.driver_request_status);
    }

    private String getStringRes(int res) {
        return getString(res);
    }

    private String formatDate(String utcDate) {
        // Parses the registration string with DateUtil and formats it as year.month.day with dots
        // between the parts.
        Date date = DateUtil.formattedStrToDateSub(utcDate);
        textBuilder.setLength(0);
        textBuilder.append("yyyy").append(".")
                .append("MM").append(".")
                .append("dd");
        return DateUtil.formattedDateToStr(date, textBuilder.toString());
    }

    private String formatTime(String utcDate) {
        Date date = DateUtil.formattedStrToDateSub(utcDate);
        textBuilder.setLength(0);
        // In SimpleDateFormat letters, H:mm gives an unpadded 24-hour hour, so 9:05 rather than
        // 09:05, and 21:05 in the evening.
        textBuilder.append("H")
                .append(":")
                .append("mm");
        return DateUtil.formattedDateToStr(date, textBuilder.toString());
    }

    /**
     * Picks the most specific non-empty area: area_3, then area_2, then area_1. For example, an
     * empty area_3 with area_2 set returns area_2. A null start, a null poi, or all three empty
     * gives the unspecified label.
     */
    private String getStartAreaName(Start start) {
        if (start != null) {
            POI poi = start.poi;
            if (poi != null) {
                if (!Utils.isEmpty(poi.area_3)) {
                    return start.poi.area_3;
                }

                if (!Utils.isEmpty(start.poi.area_2)) {
                    return start.poi.area_2;
                }

                if (!Utils.isEmpty(start.poi.area_1)) {
                    return start.poi.area_1;
                }

                return getString(R.string.label_unspecified);
            }
        }

        return getString(R.string.label_unspecified);
    }

    /**
     * Same fallback order as the start name, applied to the end point.
     */
    private String getEndAreaName(End end) {
        if (end != null) {
            POI poi = end.poi;
            if (poi != null) {
                if (!Utils.isEmpty(poi.area_3)) {
                    return end.poi.area_3;
                }

                if (!Utils.isEmpty(end.poi.area_2)) {
                    return end.poi.area_2;
                }

                if (!Utils.isEmpty(end.poi.area_1)) {
                    return end.poi.area_1;
                }

                return getString(R.string.label_unspecified);
            }
        }

        return getString(R.string.label_unspecified);
    }

    private String getRouteText(OidriverCallLog item) {
        textBuilder.setLength(0);
        // Produces text such as "A > B", where either side can be the unspecified label.
        textBuilder.append(getStartAreaName(item.start))
                .append(" > ")
                .append(getEndAreaName(item.end));
        return textBuilder.toString();
    }

    /**
     * Compares against string resources, not the status array, so the status text must match those
     * labels exactly.
     */
    private boolean isRegisterOrWait(String status) {
        return getString(R.string.label_register).equals(status)
                || getString(R.string.label_wait).equals(status);
    }

    private boolean isCancelOrDone(String status) {
        return getString(R.string.label_cancel).equals(status)
                || getString(R.string.label_done).equals(status);
    }

    /**
     * Checks in array order. Indexes 5 and 6 share the cancel colour, and a status that matches
     * none of them, including null, gets the etc colour.
     */
    private int getStatusColor(String status) {
        if (statusNames[0].equals(status)) {
            return R.color.color_driver_status_carriage;
        } else if (statusNames[1].equals(status)) {
            return R.color.color_driver_status_register;
        } else if (statusNames[2].equals(status)) {
            return R.color.color_driver_status_reservation;
        } else if (statusNames[3].equals(status)) {
            return R.color.color_driver_status_inquiry;
        } else if (statusNames[4].equals(status)) {
            return R.color.color_driver_status_wait;
        } else if (statusNames[5].equals(status) || statusNames[6].equals(status)) {
            return R.color.color_driver_status_cancel;
        }

        return R.color.color_driver_status_etc;
    }

    private void onCancelClicked(View view) {
        if (getListener() != null) {
            // The listener receives the position as the RecyclerView reports it, which can be
            // NO_POSITION while a layout change is pending.
            getListener().onItemClicked(getAbsoluteAdapterPosition());
        }
    }

    @Override
    public void onBind(OidriverCallLog item, @NonNull List<Object> payloads) {
        boolean isRegisterOrWait = isRegisterOrWait(item.status);
        boolean isCancelOrDone = isCancelOrDone(item.status);
        // Enabled flags are reapplied on every bind because holders are recycled between rows with
        // different statuses.
        verticalLine.setEnabled(!isCancelOrDone);
        timeLabelView.setText(getStringRes(R.string.label_hour));
        endLocationLabelView.setText(getStringRes(R.string.label_path));
        statusLabelView.setText(getStringRes(R.string.label_state));
        dateView.setText(formatDate(item.reg_dt));
        timeView.setText(formatTime(item.reg_dt));
        endLocationView.setText(getRouteText(item));
        statusView.setText(item.status);
        statusView.setTextColor(ContextCompat.getColor(getContext(), getStatusColor(item.status)));

        dateView.setEnabled(!isCancelOrDone);
        timeLabelView.setEnabled(!isCancelOrDone);
        timeView.setEnabled(!isCancelOrDone);
        endLocationLabelView.setEnabled(!isCancelOrDone);
        endLocationView.setEnabled(!isCancelOrDone);
        statusLabelView.setEnabled(!isCancelOrDone);
        // Cancelling is only possible while the request is registered or waiting
        cancelButton.setEnabled(isRegisterOrWait);
        // GONE rather than INVISIBLE frees the button's space in rows that cannot be cancelled.
        cancelButton.setVisibility(isRegisterOrWait ? View.VISIBLE : View.GONE);
    }
}
