/*
 * Binds a list of groups to rows that show each group's name, its image and its remaining call
 * time. Each row loads the group's thumbnail URL, or falls back to a bundled pattern image chosen
 * by the photo's pattern name. group_user.oicall.remaining_sec is formatted into a localized
 * hours, minutes and seconds string. A tap on the row layout hands the bound Group to the listener
 * given to the constructor.
 */
package net.brabevel.oitalk;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import net.brabevel.common.imageloader.PicassoImageLoader;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.Photo;
import net.brabevel.oitalk.organization.GroupPatternImages;

public class OiCallGroupListAdapter extends RecyclerView.Adapter<OiCallGroupListAdapter.OicallGroupListViewHolder> implements View.OnClickListener {

    // ViewHolder for Oicall group list
    public class OicallGroupListViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rlGroupList;
        public RoundedImageView roundedImageView;
        public TextView tvGroupName;
        public TextView tvCallTimeTitle;
        public TextView tvCallTime;

        public OicallGroupListViewHolder(View itemView) {
            super(itemView);

            rlGroupList = itemView.findViewById(R.id.ll_group_list);
            roundedImageView = itemView.findViewById(R.id.rv_group_pic);
            tvGroupName = itemView.findViewById(R.id.group_name);
            tvCallTimeTitle = itemView.findViewById(R.id.tv_call_time_title);
            tvCallTime = itemView.findViewById(R.id.tv_call_time);

            // The adapter's own onClick has an empty body; taps reach the listener through the
            // rlGroupList handler set in onBindViewHolder.
            itemView.setOnClickListener(OiCallGroupListAdapter.this);
        }
    }

    public interface OnItemClickListener {
        public void onClick(Group group);
    }

    // Variables
    private Context context = null;
    /**
     * Held by reference; null is treated as an empty list by getItemCount and getItem.
     */
    private List<Group> items = null;
    /**
     * Called from each row's click handler with that row's Group.
     */
    private OnItemClickListener itemClickListener = null;

    public OiCallGroupListAdapter(Context context, List<Group> items, OnItemClickListener itemListener) {
        this.context = context;
        this.items = items;
        this.itemClickListener = itemListener;
    }

    private void loadResourceImage(int resId, RoundedImageView imageView) {
        try {
            // The same pattern drawable serves as both placeholder and error image; load failures
            // are printed, not thrown.
            PicassoImageLoader.loadImage(resId, imageView, R.drawable.img_pattern_darkblue, R.drawable.img_pattern_darkblue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadGroupImage(String url, RoundedImageView imageView, Group group) {
        try {
            // A null or empty URL falls back to the bundled pattern image looked up by pattern
            // name.
            if (!TextUtils.isEmpty(url)) {
                PicassoImageLoader.loadImage(url, imageView, R.drawable.img_pattern_darkblue, R.drawable.img_pattern_darkblue);
            } else {
                loadResourceImage(GroupPatternImages.getPatternResId(getPatternName(group)), imageView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getPatternName(Group group) {
        // Yields an empty name when the group has no photo or the photo has no pattern name.
        return (group.photo == null || TextUtils.isEmpty(group.photo.getPatternName())) ? "" : group.photo.getPatternName();
    }

    private String nonNullString(String s) {
        return TextUtils.isEmpty(s) ? "" : s;
    }

    public Group getItem(int position) {
        try {
            // An out-of-range position throws inside the try, so the caller gets null instead of
            // an exception.
            return items != null ? items.get(position) : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(OicallGroupListViewHolder holder, final int position) {
        final Group group = getItem(position);
        // A null item returns early, which leaves the recycled row showing whatever it was last
        // bound to.
        if (group == null) return;

        holder.tvGroupName.setText(nonNullString(group.getName()));
        // remaining_sec is read through group_user and oicall, so every bound group needs both to
        // be present.
        String callTimeStr = formatCallTime(group.group_user.oicall.remaining_sec);
        holder.tvCallTime.setText(callTimeStr);

        String thumbnailUrl = group.photo == null ? "" : group.photo.getThumbUrl();
        loadGroupImage(thumbnailUrl, holder.roundedImageView, group);

        // Set event
        holder.rlGroupList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captures the group bound at this position, so the listener receives that row's
                // Group.
                itemClickListener.onClick(group);
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public OicallGroupListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.oicall_group_list_row, parent, false);
        OicallGroupListViewHolder viewHolder = new OicallGroupListViewHolder(view);
        return viewHolder;
    }

    public void setItems(List<Group> list) {
        items = list;
    }

    /**
     * Splits the seconds into hours, minutes and seconds and picks a label by which parts are
     * non-zero; for example 44625 gives 12, 23 and 45 and label 4. Label 4 is used whenever hours
     * and seconds are both non-zero, so 3605 shows 1 hour, 0 minutes and 5 seconds.
     */
    private String formatCallTime(int secTime) {
        int hours = secTime / 3600;
        int minutes = (secTime % 3600) / 60;
        int seconds = secTime % 60;

        String msg;
        // 12시간 23분 45초
        if (hours > 0 && seconds > 0) {
            msg = String.format(context.getString(R.string.label_call_time_4), Integer.toString(hours), Integer.toString(minutes), Integer.toString(seconds));
        }
        // 12시간 23분
        else if (hours > 0 && minutes > 0 && seconds == 0) {
            msg = String.format(context.getString(R.string.label_call_time_5), Integer.toString(hours), Integer.toString(minutes));
        }
        // 12시간
        else if (hours > 0 && minutes == 0 && seconds == 0) {
            msg = String.format(context.getString(R.string.label_call_time_6), Integer.toString(hours));
        }
        // 23분 45초
        else if (hours == 0 && minutes > 0 && seconds > 0) {
            msg = String.format(context.getString(R.string.label_call_time_3), Integer.toString(minutes), Integer.toString(seconds));
        }
        // 45초
        else if (hours == 0 && minutes == 0 && seconds > 0) {
            msg = String.format(context.getString(R.string.label_call_time_1), Integer.toString(seconds));
        }
        // 23분
        else if (hours == 0 && minutes > 0 && seconds == 0) {
            msg = String.format(context.getString(R.string.label_call_time_2), Integer.toString(minutes));
        }
        // 없음
        else {
            // Zero falls here, and so does any negative input, since no branch above accepts
            // negative parts; either shows 0 with the seconds label.
            msg = String.format(context.getString(R.string.label_call_time_1), "0");
        }

        return msg;
    }
}
