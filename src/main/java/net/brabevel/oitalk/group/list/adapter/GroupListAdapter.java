/*
 * Feeds a list of Group items to a RecyclerView and picks one of two row holders per item: plus
 * groups get VHPlusGroup, the rest get VHNormalGroup. Each row is bound with a badge flag that the
 * presenter looks up by group id, plus a show flag for that kind of row. The holders call back
 * into this adapter to load images; the presenter supplies drawable ids and the Glide
 * RequestManager does the loading. Row taps also come back here. The holder's onBind stores the
 * row position as a view tag, so onClick depends on a bind having run first.
 */
package net.brabevel.oitalk.group.list.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.adapter.HeaderRecyclerViewAdapter;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.group.list.adapter.contract.GroupListAdapterContract;
import net.brabevel.oitalk.group.list.adapter.holder.VHNormalGroup;
import net.brabevel.oitalk.group.list.adapter.holder.VHPlusGroup;
import net.brabevel.oitalk.group.list.presenter.GroupListContract;
import net.brabevel.oitalk.group.list.presenter.GroupListPresenter;

public class GroupListAdapter extends HeaderRecyclerViewAdapter<RecyclerView.ViewHolder, Object, Group, Object>
		implements GroupListAdapterContract.Model, GroupListAdapterContract.View,
		GroupListAdapterContract.OnImageLoaderListener, View.OnClickListener {
	private Context                               context             = null;
	private LayoutInflater                        layoutInflater      = null;
	/**
	 * Glide loader for every image request; when it is null, image calls return silently and the
	 * views keep whatever they showed before.
	 */
	private RequestManager                        requestManager      = null;
	private List<Group>                           items               = null;
	/**
	 * Each holder's onBind receives the flag for its row kind, and false sets the row GONE while
	 * it stays in the list. A change shows on screen only after the rows are bound again, for
	 * example through notifyAdapter.
	 */
	private boolean                               showNormalGroups    = true;
	private boolean                               showPlusGroups      = true;
	private GroupListContract.OnItemClickListener itemClickListener   = null;
	/**
	 * Supplies badge state and drawable ids. When it is null, no row gets a badge and every
	 * display call returns without loading anything.
	 */
	private GroupListPresenter                    presenter           = null;

	/**
	 * Adapter 생성자
	 * <p>
	 *
	 * @param context item holder 에서 사용될 context 객체
	 */
	public GroupListAdapter(Context context, GroupListPresenter presenter, RequestManager requestManager, GroupListContract.OnItemClickListener itemClickListener) {
		super();
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);

		this.presenter = presenter;
		this.requestManager = requestManager;
		this.itemClickListener = itemClickListener;
	}

	/**
	 * Asks the presenter whether a badge exists for this group id, and answers false when there is
	 * no presenter.
	 */
	private boolean hasBadge(String id) {
		return (presenter != null) ? presenter.isExistBadge(id) : false;
	}

	/**
	 * Loads a drawable resource into the target. resHolder shows while loading and resError shows
	 * if the load fails, and DiskCacheStrategy.RESOURCE keeps the decoded result on disk.
	 */
	private void loadResourceImage(int resId, ImageView ivTarget, int resHolder, int resError) {
		if (requestManager == null) return;

		requestManager
				.load(resId)
				.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
				.placeholder(resHolder)
				.error(resError)
				.into(ivTarget);
	}

	/**
	 * Same as loadResourceImage, except the image comes from a URL.
	 */
	private void loadUrlImage(String url, ImageView ivTarget, int resHolder, int resError) {
		if (requestManager == null) return;

		requestManager
				.load(url)
				.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
				.placeholder(resHolder)
				.error(resError)
				.into(ivTarget);
	}

	//region GroupListAdapterContract.Model implement.
	@Override
	public void addItems(List<Group> items) {
		// Keeps the reference it was given so that clearItems can empty the same list object
		// later.
		this.items = items;
		setItems(items);
	}

	@Override
	public void clearItems() {
		// Empties the list in place and does nothing before addItems. It sends no notification, so
		// the caller must follow it with notifyAdapter.
		if (items != null) items.clear();
	}
	//endregion

	//region GroupListAdapterContract.OnImageLoaderListener implement.
	@Override
	public void displayCategoryImage(String _category, ImageView ivTarget) {
		if (presenter == null) return;

		// The default category drawable serves as both the placeholder and the error image.
		int resDefault = presenter.getDefCategoryResId();
		loadResourceImage(presenter.getCategoryResId(_category), ivTarget, resDefault, resDefault);
	}

	@Override
	public void displayCategoryLargeImage(String _category, ImageView ivTarget) {
		if (presenter == null) return;

		int resDefault = presenter.getDefCategoryResId();
		loadResourceImage(presenter.getCategoryLargeResId(_category), ivTarget, resDefault, resDefault);
	}

	@Override
	public void displayIconBIImage(String _resName, ImageView ivTarget) {
		// An empty BI name loads nothing. A non-empty name is resolved through the same lookup as
		// the large category icon.
		if (presenter == null || TextUtils.isEmpty(_resName)) return;

		int resDefault = presenter.getDefCategoryResId();
		loadResourceImage(presenter.getCategoryLargeResId(_resName), ivTarget, resDefault, resDefault);
	}

	@Override
	public void displayPatternImage(String url, String pattern, ImageView ivTarget) {
		if (presenter == null) return;

		int resDefault = presenter.getDefPatternResId();
		// A URL takes priority, and the pattern code is used only when the URL is null or empty.
		// For example, url "" with pattern "p1" loads getPatternResId("p1").
		if (!TextUtils.isEmpty(url)) {
			loadUrlImage(url, ivTarget, resDefault, resDefault);
		} else {
			loadResourceImage(presenter.getPatternResId(pattern), ivTarget, resDefault, resDefault);
		}
	}
	//endregion

	//region GroupListAdapterContract.View implement.
	@Override
	public void notifyAdapter() {
		// Rebinds every row, which is how changed show flags and a cleared list reach the screen.
		notifyDataSetChanged();
	}
	//endregion

	//region GroupListAdapterContract.View implement.
	@Override
	public boolean isShowNormalGroups() {
		return showNormalGroups;
	}

	@Override
	public boolean isShowPlusGroups() {
		return showPlusGroups;
	}

	@Override
	public void setShowNormalGroups(boolean show) {
		showNormalGroups = show;
	}

	@Override
	public void setShowPlusGroups(boolean show) {
		showPlusGroups = show;
	}
	//endregion


	//region HeaderRecyclerViewAdapter implement.
	// view type: -1 = unset, 0 = normal group, 1 = plus group
	@Override
	public int getItemViewType(int pos) {
		// Returns -1 for a null item, 1 for a plus group and 0 otherwise. These values must match
		// the cases in onCreateItemViewHolder.
		Group group = getItem(pos);
		if (group == null) return -1;

		return group.isPlus() ? 1 : 0;
	}

	@Override
	protected void onBindItemViewHolder(RecyclerView.ViewHolder vh, int pos) {
		Group   group    = getItem(pos);
		boolean hasBadge = false;

		// A null item binds nothing.
		if (group == null) return;

		hasBadge = hasBadge(group._id);
		// The holder type decides which onBind runs: any holder that is not a VHNormalGroup is
		// treated as a plus row and gets showPlusGroups.
		if (vh instanceof VHNormalGroup) ((VHNormalGroup)vh).onBind(group, pos, hasBadge, showNormalGroups);
		else                             ((VHPlusGroup)vh).onBind(group, pos, hasBadge, showPlusGroups);
	}

	@Override
	protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder  holder = null;

		if (viewType == -1) return holder;
		switch (viewType) {
			case 0 :
				// Both holder kinds get this adapter as image loader and click listener, so their
				// images go through the presenter and their taps land in onClick.
				holder = new net.brabevel.oitalk.group.list.adapter.holder.VHNormalGroup(layoutInflater.inflate(R.layout.item_group_list_row, parent, false), this, this);
				break;
			case 1 :
				holder = new net.brabevel.oitalk.group.list.adapter.holder.VHPlusGroup(layoutInflater.inflate(R.layout.item_shop_list_row, parent, false), this, this);
				break;
		}

		return holder;
	}
	//endregion

	//region View.OnClickListener implement.
	@Override
	public void onClick(View v) {
		// The position comes from the tag that the holder's onBind set on the tapped view. A view
		// without a tag gives -1 and the click is ignored.
		int pos = (v.getTag() != null) ? (int)v.getTag() : -1;
		if (pos < 0) return;

		if (itemClickListener != null) itemClickListener.onItemClick(getItem(pos));
	}
	//endregion
}
