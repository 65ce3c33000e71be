/*
 * Binds one normal-group row: its name, background image, category icon, waiting sign and badge
 * point. All image loading goes through the given OnImageLoaderListener. There are two category
 * slots, right and center, and the group's thumbnail URL decides which one is used. The row
 * position is written as a tag on both clickable views so the shared click listener can find the
 * item.
 */
package net.brabevel.oitalk.group.list.adapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.group.list.adapter.contract.GroupListAdapterContract;

public class VHNormalGroup extends RecyclerView.ViewHolder {
	public RelativeLayout defLayout         = null;
	public RoundedImageView ivBg            = null;
	public RelativeLayout mVCategoryRight      = null;
	public ImageView        ivCategoryRight       = null;
	public FrameLayout      vPlusRight      = null;
	public RelativeLayout mVCategoryCenter     = null;
	public ImageView        ivCategoryCenter      = null;
	public TextView         tvName          = null;
	public View             vBadgePoint     = null;
	public RelativeLayout   ivWaitingSign   = null;

	/**
	 * May be null, in which case the row is laid out but no images are requested.
	 */
	private GroupListAdapterContract.OnImageLoaderListener imageLoaderListener = null;

	/**
	 * ViewHolder 생성자.
	 * <p>
	 * @param itemView 아이템 레이아웃 뷰
	 */
	public VHNormalGroup(View itemView, GroupListAdapterContract.OnImageLoaderListener _imageLoaderListener, View.OnClickListener onClickListener) {
		super(itemView);
		defLayout = itemView.findViewById(R.id.ll_main_layout);
		ivBg = itemView.findViewById(R.id.ni_thumbnail);
		mVCategoryRight = itemView.findViewById(R.id.v_category);
		ivCategoryRight = itemView.findViewById(R.id.iv_icon_category);
		vPlusRight = itemView.findViewById(R.id.v_plus);
		mVCategoryCenter = itemView.findViewById(R.id.v_category_center);
		ivCategoryCenter = itemView.findViewById(R.id.iv_icon_category1);
		tvName = itemView.findViewById(R.id.tv_meeting_name);
		vBadgePoint = itemView.findViewById(R.id.v_badge_point);
		ivWaitingSign = itemView.findViewById(R.id.waiting_sign);

		// The main layout and the waiting sign share one listener, and onBind gives both the same
		// position tag.
		defLayout.setOnClickListener(onClickListener);
		ivWaitingSign.setOnClickListener(onClickListener);
		this.imageLoaderListener = _imageLoaderListener;
	}

	public void onBind(Group group, int pos, boolean isExist, boolean isShowGroup) {
		defLayout.setVisibility(isShowGroup ? View.VISIBLE : View.GONE);
		// The tag is set before the early return, so even a hidden row carries its current
		// position.
		defLayout.setTag(pos);

		// A hidden row skips the rest of the bind, so its inner views keep the last values they
		// were given.
		if (!isShowGroup) return;

		boolean isWaitingGroup = group.isWaitingGroup;
		boolean isPlus = group.isPlus();
		String groupName = group.getName();
		String patternImg = group.getThumbUrl();
		String bgCode = group.getPatternName();

		ivWaitingSign.setVisibility(isWaitingGroup ? View.VISIBLE : View.GONE);
		ivWaitingSign.setTag(pos);

		tvName.setText(groupName);

		if (imageLoaderListener != null) {
			imageLoaderListener.displayPatternImage(patternImg, bgCode, ivBg);
		}

		// Holders are reused, so these defaults are reset on each bind: right container shown,
		// center hidden. The branch below then overrides them.
		mVCategoryRight.setVisibility(View.VISIBLE);
		mVCategoryCenter.setVisibility(View.GONE);
		vPlusRight.setVisibility(isPlus ? View.VISIBLE : View.GONE);

		// With a thumbnail URL, the small category icon sits on the right over the picture.
		// Without one, for example thumbUrl "", the large icon loads into the center slot and the
		// right icon is hidden while its container stays visible.
		if (!TextUtils.isEmpty(patternImg)) {
			if (imageLoaderListener != null) imageLoaderListener.displayCategoryImage(group.category, ivCategoryRight);
			mVCategoryRight.setVisibility(View.VISIBLE);
			ivCategoryRight.setVisibility(View.VISIBLE);
		} else {
			if (imageLoaderListener != null) imageLoaderListener.displayCategoryLargeImage(group.category, ivCategoryCenter);
			mVCategoryCenter.setVisibility(View.VISIBLE);
			ivCategoryRight.setVisibility(View.GONE);
		}
		// The badge flag comes from the adapter's presenter lookup for this group id.
		vBadgePoint.setVisibility(isExist ? View.VISIBLE : View.GONE);
	}
}
