/*
 * Binds the list of liking users to rows: one member row per good, plus a trailing "more" row when
 * the list ends with a TYPE_MORE marker. Each member's name and thumbnail come from the contacts
 * store when the group id matches the contact-list case, and from the group's users otherwise.
 * Every row's view carries its position as a tag. onClick reads that tag back to find the good and
 * calls the listener to open a profile or load more. setItems only swaps the list, so the caller
 * must notify the adapter afterwards.
 */
package net.brabevel.oitalk.board.base;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import net.brabevel.common.imageloader.PicassoImageLoader;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model.Account;
import net.brabevel.oitalk.api.model._Good;
import net.brabevel.oitalk.contact.AccountContacts;
import net.brabevel.oitalk.organization.groupuser.GroupUserManager;

/**
 * 좋아요 사용자 리스트 adapter
 */

public class GoodMoreListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
	/**
	 * Returned for a null or empty list; onCreateViewHolder builds a member row for it.
	 */
	private static final int TYPE_NONE = -1;
	private static final int TYPE_ITEM = 0;
	/**
	 * Package-visible so the activity can mark its "more" placeholder good with the same value.
	 */
	static final int TYPE_MORE = 1;

	private Context context = null;
	private List<_Good> goods = null;
	private OnItemClickListener listener = null;
	private String groupId = "";
	/**
	 * Position of the most recent member row bound, returned by getItemPositionCount.
	 */
	private int currentPosition = 0;

	public interface OnItemClickListener {
		void onClickMore();
		void showProfile(String accountId, String groupId);
	}

	public GoodMoreListAdapter(Context context, String groupId, List<_Good> goods, OnItemClickListener listener) {
		super();
		this.context = context;
		this.groupId = groupId;
		this.goods = goods;
		this.listener = listener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == TYPE_MORE) {
			View view = LayoutInflater.from(context).inflate(R.layout.item_more_view, parent, false);
			return new LabelViewHolder(view);
		}
		View view = LayoutInflater.from(context).inflate(R.layout.item_good_more_list_member, parent, false);
		return new GoodMoreListViewHolder(view);
	}

	@Override
	public int getItemCount() {
		return (goods != null) ? goods.size() : 0;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof LabelViewHolder) {
			bindLabelHolder((LabelViewHolder) holder, position);
		} else {
			drawGroupUser((GoodMoreListViewHolder) holder, position);
		}
	}

	private void loadProfileImage(String thumbUrl, RoundedImageView imageView) {
		try {
			// With no URL the placeholder drawable itself is loaded, so a recycled view never
			// keeps another user's photo.
			if (!TextUtils.isEmpty(thumbUrl)) {
				PicassoImageLoader.loadImage(thumbUrl, imageView, R.drawable.oitalk_profile_01_install, R.drawable.oitalk_profile_01_install);
			} else {
				PicassoImageLoader.loadImage(R.drawable.oitalk_profile_01_install, imageView, R.drawable.oitalk_profile_01_install, R.drawable.oitalk_profile_01_install);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void bindLabelHolder(LabelViewHolder holder, int position) {
		_Good good = getItem(position);
		if (holder == null || good == null) {
			return;
		}

		// The tag is what onClick uses to find this row's good.
		holder.itemView.setTag(position);
	}

	public void drawGroupUser(GoodMoreListViewHolder holder, int position) {
		_Good good = getItem(position);
		currentPosition = position;

		if (good == null) {
			return;
		}

		String name = "";
		String thumbUrl = "";
		boolean isContactList = isContactList();
		if (isContactList) {
			name = AccountContacts.getName(good.id);
			thumbUrl = AccountContacts.getPhotoThumbUrl(good.id);
		} else {
			// A user not found in the group shows an empty name and the placeholder image.
			Account account = GroupUserManager.findGroupUser(groupId, good.id);
			if (account != null) {
				name = account.getName();
				thumbUrl = account.getThumbUrl();
			}
		}

		holder.tvName.setText(name);
		loadProfileImage(thumbUrl, holder.ivProfile);
		holder.llUserList.setTag(position);
		holder.itemView.setTag(position);
	}

	public _Good getItem(int position) {
		_Good item = null;
		try {
			// An out-of-range position is caught and yields null, so callers only need a null
			// check.
			item = (goods != null) ? goods.get(position) : null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return item;
	}

	public int getItemPositionCount() {
		return currentPosition;
	}

	@Override
	public int getItemViewType(final int position) {
		int type = TYPE_NONE;

		if ((goods != null) && (!goods.isEmpty()) && position >= 0) {
			try {
				_Good good = goods.get(position);
				type = TYPE_ITEM;
				// Position 0 is always a member row, even if its good carries the TYPE_MORE
				// marker.
				if (position > 0) {
					if (good.itemType == GoodMoreListAdapter.TYPE_MORE) {
						type = TYPE_MORE;
					}
				}
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
				// A position past the list end is treated as a member row; getItem then returns
				// null and drawGroupUser binds nothing.
				type = TYPE_ITEM;
			}
		}

		return type;
	}

	public void setItems(String groupId, List<_Good> goods) {
		this.groupId = groupId;
		this.goods = goods;
	}

	private boolean isContactList() {
		// A null group id is also treated as the contact list.
		return (groupId == null) || (groupId.equals("000000010000010001000000"));
	}

	@Override
	public void onClick(View view) {
		int index = -1;
		if (view.getTag() != null) {
			// Tags are set to boxed Integer positions by the bind methods and unboxed here.
			index = (int) view.getTag();
		}
		if (index < 0) {
			return;
		}

		_Good good = getItem(index);
		if (good == null) {
			return;
		}

		if (view.getId() == R.id.ll_user_list) {
			if (listener != null) {
				listener.showProfile(good.id, groupId);
			}
		} else {
			// A tap on a member row outside the inner layout reaches here and does nothing.
			if (good.itemType == TYPE_MORE) {
				if (listener != null) {
					listener.onClickMore();
				}
			}
		}
	}

	public class GoodMoreListViewHolder extends RecyclerView.ViewHolder {
		public LinearLayout llUserList;
		public RoundedImageView ivProfile;
		public TextView tvName;

		public GoodMoreListViewHolder(View view) {
			super(view);
			llUserList = (LinearLayout) view.findViewById(R.id.ll_user_list);
			ivProfile = (RoundedImageView) view.findViewById(R.id.ni_profile_pic);
			tvName = (TextView) view.findViewById(R.id.tv_name);

			// Both the inner layout and the whole row route clicks to the adapter; onClick tells
			// them apart by view id.
			llUserList.setOnClickListener(GoodMoreListAdapter.this);
			view.setOnClickListener(GoodMoreListAdapter.this);
		}
	}

	class LabelViewHolder extends RecyclerView.ViewHolder {
		public TextView labelView;

		public LabelViewHolder(View itemView) {
			super(itemView);
			labelView = (TextView) itemView.findViewById(R.id.tv_label);

			itemView.setOnClickListener(GoodMoreListAdapter.this);
		}
	}
}
