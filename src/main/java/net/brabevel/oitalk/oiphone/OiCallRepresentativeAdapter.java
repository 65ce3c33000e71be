/*
 * Binds a list of groups to rows showing each group's name, remaining call time, picture and a
 * check box, so the user can tick groups. The adapter holds the group list and the list of
 * selected group ids by reference, and setItems and setSelectList swap them without notifying the
 * adapter. Each bind clears the check box and checks it again when the group's _id is in the id
 * list. A tap on the row toggles the box and passes the group and its new state to the
 * OnItemClickListener, which is responsible for updating the id list.
 */
package net.brabevel.oitalk.oiphone;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import net.brabevel.common.imageloader.PicassoImageLoader;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.organization.GroupPatternImages;

public class OiCallRepresentativeAdapter extends RecyclerView.Adapter<OiCallRepresentativeAdapter.OicallRepresentativeListViewHolder> implements View.OnClickListener {
    private Context context = null;

    private List<net.brabevel.oitalk.api.model.Group> groups = null;
    /**
     * This is the same list object the caller passes in, so ids the caller adds or removes in its
     * click listener show on the next bind.
     */
    private List<String> selectedIds;

    private OiCallRepresentativeAdapter.OnItemClickListener itemClickListener = null;

    /**
     * Stores both lists by reference; a null group list gives zero rows until setItems is called.
     */
    public OiCallRepresentativeAdapter(Context ctx, List<net.brabevel.oitalk.api.model.Group> orgs, List<String> select_items, OiCallRepresentativeAdapter.OnItemClickListener listener) {
        context = ctx;

        groups = orgs;
        itemClickListener = listener;
        selectedIds = select_items;
    }

    /**
     * Loads a drawable resource into the image, with the dark blue pattern as both placeholder and
     * error image; any exception from the loader is printed and ignored.
     */
    private void loadResourceImage(final int resId, final RoundedImageView imageView) {
        try {
            PicassoImageLoader.loadImage(resId, imageView, R.drawable.img_pattern_darkblue, R.drawable.img_pattern_darkblue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the thumbnail URL when it is non-empty; otherwise it falls back to the pattern drawable
     * chosen from the group's photo pattern name.
     */
    private void loadGroupImage(final String photoUrl, final RoundedImageView imageView, final Group group) {
        try {
            if (!TextUtils.isEmpty(photoUrl)) {
                PicassoImageLoader.loadImage(photoUrl, imageView, R.drawable.img_pattern_darkblue, R.drawable.img_pattern_darkblue);
            } else {
                loadResourceImage(GroupPatternImages.getPatternResId(getPatternName(group)), imageView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the photo's pattern name, or an empty string when the group has no photo or the name
     * is null or empty.
     */
    private String getPatternName(final Group group) {
        String name = "";
        if(group.photo != null && !TextUtils.isEmpty(group.photo.getPatternName())) {
            name = group.photo.getPatternName();
        }
        return name;
    }

    /**
     * TextUtils.isEmpty is true for both null and an empty string, so null becomes an empty string
     * and every other value passes through.
     */
    private String emptyIfNull(final String text) {
        return TextUtils.isEmpty(text) ? "" : text;
    }

    /**
     * Splits a count of seconds into hours, minutes and seconds, then picks the format string that
     * names only the non-zero parts; any hours together with seconds also shows minutes. Example:
     * 3725 gives 1 hour, 125 left, 2 minutes and 5 seconds, so label_call_time_4 gets "1", "2",
     * "5". 7200 gives 2, 0, 0 and uses label_call_time_6.
     */
    private String formatCallTime(final int time) {
        int hours = time / 3600;
        int leftTime = time % 3600;
        int minutes = leftTime / 60;
        int second = leftTime % 60;
        String timeStr = "";
        if (hours > 0 && second > 0) {
            timeStr = String.format(context.getString(R.string.label_call_time_4), Integer.toString(hours), Integer.toString(minutes), Integer.toString(second));
        } else if (hours > 0 && minutes > 0 && second == 0) {
            timeStr = String.format(context.getString(R.string.label_call_time_5), Integer.toString(hours), Integer.toString(minutes));
        } else if (hours > 0 && minutes == 0 && second == 0) {
            timeStr = String.format(context.getString(R.string.label_call_time_6), Integer.toString(hours));
        } else if (hours == 0 && minutes > 0 && second > 0) {
            timeStr = String.format(context.getString(R.string.label_call_time_3), Integer.toString(minutes), Integer.toString(second));
        } else if (hours == 0 && minutes == 0 && second > 0) {
            timeStr = String.format(context.getString(R.string.label_call_time_1), Integer.toString(second));
        } else if (hours == 0 && minutes > 0 && second == 0) {
            timeStr = String.format(context.getString(R.string.label_call_time_2), Integer.toString(minutes));
        } else {
            timeStr = String.format(context.getString(R.string.label_call_time_1), "0");
        }
        return timeStr;
    }

    /**
     * Returns null when the list is unset or the position is out of range, because the thrown
     * exception is caught.
     */
    public Group getItem(final int position) {
        Group org = null;
        try {
            org = groups != null ? groups.get(position) : org;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return org;
    }

    @Override
    public int getItemCount() {
        return groups != null ? groups.size() : 0;
    }

    @Override
    public void onBindViewHolder(OiCallRepresentativeAdapter.OicallRepresentativeListViewHolder holder, int i) {
        final Group group = getItem(i);
        if (group == null) return;
        holder.tvGroupName.setText(emptyIfNull(group.getName()));
        // Reads the remaining seconds through group_user.oicall, so both nested objects must be
        // set on every group that is bound.
        holder.tvCallTime.setText(formatCallTime(group.group_user.oicall.remaining_sec));

        // An empty URL makes loadGroupImage fall back to the pattern image.
        final String groupPhotoUrl = group.photo != null ? group.photo.getThumbUrl() : "";
        loadGroupImage(groupPhotoUrl, holder.roundedImageView, group);

        // The listener is set again on every bind, so a recycled holder reports the group it shows
        // now and not one it showed before.
        holder.rlGroupList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box is toggled first so the listener receives the new checked state.
                holder.cbBox.setChecked(!holder.cbBox.isChecked());
                itemClickListener.onClick(group, holder.cbBox.isChecked());
            }
        });

        // Clears the box, then checks it if the group is selected. Matching calls equals on
        // group._id, so _id must be non-null.
        holder.cbBox.setChecked(false);
        if (selectedIds != null && selectedIds.size() > 0) {
            for (int index=0; index<selectedIds.size(); index++) {
                if (group._id.equals(selectedIds.get(index))) {
                    holder.cbBox.setChecked(true);
                    break;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public OiCallRepresentativeAdapter.OicallRepresentativeListViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row itself; passing the parent still
        // lets the row's layout params resolve.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.oicall_representative_list_row, viewGroup, false);
        return new OiCallRepresentativeAdapter.OicallRepresentativeListViewHolder(itemView);
    }

    /**
     * Replaces the list reference only; call notifyDataSetChanged afterwards.
     */
    public void setItems(List<net.brabevel.oitalk.api.model.Group> list) {
        groups = list;
    }

    public void setSelectList(List<String> list) {
        selectedIds = list;
    }

    /**
     * Looks up the row's views once when the row is created, so each bind only sets values.
     */
    public class OicallRepresentativeListViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rlGroupList;
        public RoundedImageView roundedImageView;
        public TextView tvGroupName;
        public TextView tvCallTimeTitle;
        public TextView tvCallTime;
        public LinearLayout btnCheck;
        public CheckBox cbBox;

        public OicallRepresentativeListViewHolder(View view) {
            super(view);
            rlGroupList = view.findViewById(R.id.ll_group_list);
            roundedImageView = view.findViewById(R.id.rv_group_pic);
            tvGroupName = view.findViewById(R.id.group_name);
            tvCallTimeTitle = view.findViewById(R.id.tv_call_time_title);
            tvCallTime = view.findViewById(R.id.tv_call_time);
            btnCheck = view.findViewById(R.id.btn_check_box);
            cbBox = view.findViewById(R.id.cb_checkbox);

            view.setOnClickListener(OiCallRepresentativeAdapter.this);
        }
    }

    /**
     * Receives a group and the check box state right after a row tap toggled it.
     */
    public interface OnItemClickListener {
        public void onClick(Group group, boolean checked);
    }
}
