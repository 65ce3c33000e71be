/*
 * Fills the sign-up list: the banner group as the header and the request-join groups as rows. Each
 * entry shows an image, the group name, an optional description and a sign button. The adapter
 * handles every sign button tap itself: the view id tells header from row, and the stored tag
 * position finds the row's Group, which is then passed to the OnClickListener. setItems records
 * how many rows there are so the header can hide its divider lines when the list has none.
 */
package net.brabevel.oitalk.organization;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.adapter.HeaderRecyclerViewAdapter;
import net.brabevel.oitalk.api.model.Group;

/*
 * 신청 가능한 공개조직 리사이클러뷰 아답터클라스
 */
public class SignOpenGroupAdapter extends HeaderRecyclerViewAdapter<RecyclerView.ViewHolder, Group, Group, Object> implements View.OnClickListener {
	public interface OnClickListener {
		void onClick(Group group);
	}

	private Activity activity = null;
	private OnClickListener clickListener = null;

	/**
	 * The activity is kept as the context for the Glide image loads.
	 */
	public SignOpenGroupAdapter(SignOpenGroupActivity activity, OnClickListener listener) {
		this.activity = activity;
		this.clickListener = listener;
	}

	/*
	 * Header Viewholder클라스
	 */
	public class HeaderViewHolder extends RecyclerView.ViewHolder {
		public RoundedImageView ivGroupImage;
		public TextView tvGroupName;
		public TextView tvGroupComment;
		public FrameLayout flBtnSign;
		public View mVLineFirst,mViline;
		public HeaderViewHolder(ViewGroup parent, View view) {
			super(view);

			ivGroupImage = (RoundedImageView) view.findViewById(R.id.iv_org_img);
			tvGroupName = (TextView) view.findViewById(R.id.tv_group_name);
			tvGroupComment = (TextView) view.findViewById(R.id.tv_comment);
			// The two line views are always shown or hidden together in onBindHeaderViewHolder.
			mVLineFirst = view.findViewById(R.id.v_line);
			mViline = view.findViewById(R.id.v_line_first);
			flBtnSign = (FrameLayout) view.findViewById(R.id.btn_sign);
			// The adapter handles this button's click; onClick reads the header from getHeader, so
			// the tag is not needed for it.
			flBtnSign.setOnClickListener(SignOpenGroupAdapter.this);
		}
	}

	/*
	 * Item Viewholder 클라스
	 */
	public class ItemViewHolder extends RecyclerView.ViewHolder {
		public RoundedImageView ivGroupImageSub;
		public TextView tvGroupNameSub;
		public TextView tvGroupCommentSub;
		public FrameLayout flBtnSignSub;
		public ItemViewHolder(ViewGroup parent, View view) {
			super(view);

			ivGroupImageSub = (RoundedImageView) view.findViewById(R.id.iv_org_img_sub);
			tvGroupNameSub = (TextView) view.findViewById(R.id.tv_group_name_sub);
			tvGroupCommentSub = (TextView) view.findViewById(R.id.tv_comment_sub);
			flBtnSignSub = (FrameLayout) view.findViewById(R.id.btn_sign_sub);
			flBtnSignSub.setOnClickListener(SignOpenGroupAdapter.this);
		}
	}

	/*
	 * 레이아웃 기본팽창기를 얻는다.
	 */
	private LayoutInflater getInflater(ViewGroup parent) {
		return LayoutInflater.from(parent.getContext());
	}

	/*
	 * 조직마크화상을 표시한다.
	 */
	private void displayPatternImage(String url, String pattern, ImageView imageView) {
		// A non-empty url is loaded directly. Otherwise the pattern's resource id is loaded,
		// falling back to the exclamation icon if that load fails.
		RequestBuilder<Drawable> loader = null;

		if (!TextUtils.isEmpty(url)) {
			loader = Glide.with(activity).load(url);
		} else {
			int resId = GroupPatternImages.getPatternResId(pattern);

			loader = Glide.with(activity).load(resId).error(R.drawable.icon_exclamationmark);
		}
		loader.into(imageView);
	}

	/*
	 * 전체 목록을 갱신한다.
	 */
	public void notifyAdapter() {
		notifyDataSetChanged();
	}

	@Override
	protected void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
		HeaderViewHolder vh = (HeaderViewHolder) holder;

		// Returns early when there is no header group, so nothing is bound.
		Group group = getHeader();
		if (group == null || vh == null) {
			return;
		}

		displayPatternImage(group.photo.getThumbUrl(), group.photo.pattern_name, vh.ivGroupImage);

		vh.tvGroupName.setText(group.getName());
		if (!TextUtils.isEmpty(group.desc)) {
			vh.tvGroupComment.setVisibility(View.VISIBLE);
			vh.tvGroupComment.setText(group.desc);
		} else {
			vh.tvGroupComment.setVisibility(View.GONE);
		}

		vh.flBtnSign.setTag(position);
		// 조직이 없으면 line view를 보이지 않도록 한다.
		if (itemCount == 0) {
			vh.mViline.setVisibility(View.GONE);
			vh.mVLineFirst.setVisibility(View.GONE);
		} else {
			vh.mViline.setVisibility(View.VISIBLE);
			vh.mVLineFirst.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
		ItemViewHolder vh = (ItemViewHolder) holder;

		Group group = getItem(position);

		displayPatternImage(group.photo.getThumbUrl(), group.photo.pattern_name, vh.ivGroupImageSub);

		vh.tvGroupNameSub.setText(group.getName());
		if (!TextUtils.isEmpty(group.desc)) {
			vh.tvGroupCommentSub.setVisibility(View.VISIBLE);
			vh.tvGroupCommentSub.setText(group.desc);
		} else {
			vh.tvGroupCommentSub.setVisibility(View.GONE);
		}
		// Stores the bind position so onClick can look up this row's Group with getItem.
		vh.flBtnSignSub.setTag(position);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Stays -1 when the view carries no tag.
		int position = -1;
		if (view.getTag() != null) {
			position = (int) view.getTag();
		}
		Group group = null;

		// btn_sign means the header button and btn_sign_sub means a row button; any other id does
		// nothing.
		switch (id) {
			case R.id.btn_sign:
				group = getHeader();
				if (group == null) {
					return;
				}
				if (clickListener != null) {
					clickListener.onClick(group);
				}
				break;

			case R.id.btn_sign_sub:
				group = getItem(position);
				if (group == null) {
					return;
				}
				if (clickListener != null) {
					clickListener.onClick(group);
				}
				break;

		}
	}

	@Override
	protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = getInflater(parent);
		View view = inflater.inflate(R.layout.item_sign_open_group_header, parent, false);
		HeaderViewHolder vh = new HeaderViewHolder(parent, view);
		return vh;
	}

	@Override
	protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = getInflater(parent);
		View view = inflater.inflate(R.layout.item_sign_open_group_row, parent, false);
		ItemViewHolder vh = new ItemViewHolder(parent, view);
		return vh;
	}

	@Override
	public void setHeader(Group header) {
		super.setHeader(header);
	}

	/**
	 * Row count from the last setItems call, read when the header is bound.
	 */
	private int itemCount = 0;
	@Override
	public void setItems(List<Group> items) {
		super.setItems(items);
		// null or an empty list gives 0; otherwise the list's size.
		itemCount = (items != null && items.size() > 0)? items.size(): 0;
	}
}
