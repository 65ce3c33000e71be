/*
 * Binds one Group row: the checkbox state, the thumbnail, the name and the remaining seconds of
 * the group's OiCall formatted as hours, minutes and seconds. The constructor looks up the views
 * once and hides the checkbox when the adapter asks it to. A click anywhere on the row reports the
 * current adapter position to the listener. Thumbnails load from a URL when one is present and
 * otherwise from a pattern image resource, with an exclamation-mark drawable on error.
 */
package net.brabevel.oitalk.settings.oicall.adapter.vh;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.OiCall;
import net.brabevel.oitalk.organization.GroupPatternImages;

public class VHOicall extends BaseViewHolder<Group, OnRecyclerItemClickListener> {

	private GlideRequest<Drawable> imageRequest;
	private RoundedImageView thumbView;
	private TextView nameView;
	private TextView timeView;
	private CheckBox checkBox;
	private StringBuilder timeBuilder = new StringBuilder();
	private boolean japanese;

	public VHOicall(View itemView, OnRecyclerItemClickListener listener, GlideRequest<Drawable> imageRequest, boolean checkVisible) {
		super(itemView, listener);
		this.imageRequest = imageRequest;
		// Read once per holder; it decides whether spaces separate the time parts.
		japanese = DeviceUtil.isLanJa(getContext());
		checkBox = (CheckBox) findViewById(R.id.checkbox);
		if(!checkVisible) {
			checkBox.setVisibility(View.GONE);
		}
		thumbView = (RoundedImageView) findViewById(R.id.iv_img);
		nameView = (TextView) findViewById(R.id.tv_name);
		timeView = (TextView) findViewById(R.id.tv_call_time);
		itemView.setOnClickListener(this::onRowClicked);
	}


	private void loadThumbnail(ImageView imageView, String url, String patternName) {
		GlideRequest<Drawable> request;
		if(!Utils.isEmpty(url)) {
			// The shared request is cloned before load, so each row's target and source stay
			// separate from other rows.
			request = imageRequest.clone().load(url).error(R.drawable.icon_exclamationmark);
		} else {
			int resId = GroupPatternImages.getPatternResId(patternName);
			request = imageRequest.clone().error(R.drawable.icon_exclamationmark).load(resId);
		}
		request.into(imageView);
	}

	private String formatRemainingTime(int remainingSeconds) {
		// The builder is reused across binds, so it is emptied first to drop the previous row's
		// text.
		timeBuilder.setLength(0);
		// Zero or negative input, including a group with no OiCall, shows as 0 plus the seconds
		// label.
		if (remainingSeconds <= 0) {
			timeBuilder.append(0).append(getString(R.string.label_sec));
		} else {
			// Example: 3725 gives hours 1 and remainder 125, so sec 5 and min 2, producing 1
			// hours-label, 2 min-label, 5 sec-label, with spaces between parts unless Japanese.
			int hours = remainingSeconds / (60 * 60);
			int min = remainingSeconds %  (60 * 60);
			int sec = min % 60;
			min = min / 60;
			if (hours != 0) {
				timeBuilder.append(hours).append(getString(R.string.label_hours));
			}
			if (min != 0) {
				if(hours != 0 && !japanese) {
					timeBuilder.append(" ");
				}
				timeBuilder.append(min).append(getString(R.string.label_min));
			}
			// Seconds always show when under a minute; above that only when nonzero, so 60 renders
			// as just 1 plus the minutes label.
			if ((min == 0 && hours == 0)) {
				timeBuilder.append(sec).append(getString(R.string.label_sec));
			} else if (hours != 0 || min != 0){
				if(sec != 0) {
					if(!japanese) {
						timeBuilder.append(" ");
					}
					timeBuilder.append(sec).append(getString(R.string.label_sec));
				}
			}
		}
		return timeBuilder.toString();
	}

	private void onRowClicked(View itemView) {
		if (getListener() != null) {
			// The position is read at click time, so the listener gets the row's current index
			// even after list changes.
			getListener().onItemClicked(getAbsoluteAdapterPosition());
		}
	}

	@Override
	public void onBind(Group item, @NonNull List<Object> payloads) {
		checkBox.setChecked(item.isChecked());
		loadThumbnail(thumbView, item.getThumbUrl(), item.getPatternName());
		nameView.setText(item.getName());
		// A missing group_user or oicall is treated as 0 remaining seconds.
		OiCall oiCall = item.group_user != null && item.group_user.oicall != null ? item.group_user.oicall : null;
		int sec = oiCall != null ? oiCall.remaining_sec : 0;
		timeView.setText(formatRemainingTime(sec));
	}
}
