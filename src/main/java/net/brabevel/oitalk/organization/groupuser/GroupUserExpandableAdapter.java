/*
 * Feeds an expandable list in which each group is a section title and its children are the
 * GroupUser entries stored under that title in childrenMap. Children come in two row types, chosen
 * by each user's itemType: a member row with thumbnail, name, phone and checkbox, and a search row
 * that passes taps to the search listener. Checkbox state is not kept in the views; each bind
 * looks it up in checkedUsers by user _id, so callers change the selection by replacing the map
 * through setCheckeds or setItems. The adapter is itself the click handler for profile pictures,
 * forwarded with the user stored in the view's tag, and for the section's all button, forwarded as
 * onSendSms.
 */
package net.brabevel.oitalk.organization.groupuser;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.brabevel.common.util.CommonUtil;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.PhoneNumberUtils;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.api.model.Photo;
import net.brabevel.oitalk.organization.GroupUserFragment;

public class GroupUserExpandableAdapter extends BaseExpandableListAdapter
		implements View.OnClickListener {

	/**
	 * Values for checkMode; in single choice, rows of users with an account keep the checkbox's
	 * original background instead of the select selector.
	 */
	public static final int CB_SINGLE_CHOICE = 0;
	public static final int CB_MULTI_CHOICE = 1;

	/**
	 * Values expected in GroupUser.itemType; getChildTypeCount returns 2 to match them.
	 */
	public static final int VIEW_TYPE_ITEM = 0;
	public static final int VIEW_TYPE_SEARCH = 1;

	private Context context = null;

	private List<String> groups = null;

	/**
	 * Keyed by the section titles in groups; a title with no entry makes getChild return null and
	 * getChildrenCount return 0 through their caught exceptions.
	 */
	private Map<String, List<GroupUser>> childrenMap = null;
	/**
	 * Keyed by user _id; only containsKey is used here, so the stored values are not read.
	 */
	private HashMap<String, GroupUser> checkedUsers = null;
	private OnCheckedListener checkListener = null;
	private GroupUserFragment.OnSearchButtonClickListener searchListener = null;

	private LayoutInflater inflater = null;
	private int checkMode = CB_MULTI_CHOICE;

	private Group group = null;
	private String regionCode="";

	//썸네일 이미지
	private RequestManager requestManager;
	/**
	 * Fallback override size, 50dp converted to pixels, used when a photo reports a width or
	 * height of 0 or less.
	 */
	private int thumbWidth = 0;
	private int thumbHeight = 0;

	public GroupUserExpandableAdapter(Context context, List<String> groups,
			Map<String, List<GroupUser>> childrenMap,
			HashMap<String, GroupUser> checkedUsers, int checkMode,Group group, RequestManager requestManager,
			OnCheckedListener checkListener,
			GroupUserFragment.OnSearchButtonClickListener searchListener) {

		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.groups = groups;
		this.childrenMap = childrenMap;

		this.checkedUsers = checkedUsers;
		this.checkMode = checkMode;
		this.checkListener = checkListener;
		this.searchListener = searchListener;
		this.group = group;

		this.requestManager = requestManager;
		this.regionCode = DeviceUtil.getSimRegionCode(context);

		thumbWidth = context.getResources().getDimensionPixelSize(R.dimen.dimen_50dp);  // 썸네일에 대한 처리 추가부분.
		thumbHeight = context.getResources().getDimensionPixelSize(R.dimen.dimen_50dp);  // 썸네일에 대한 처리 추가부분.
	}

	private void loadImageById(int resourceId, ImageView imageView){
		try {
			requestManager.asBitmap().load(resourceId).into(imageView);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	private void loadThumb(String url, ImageView imageView, int width ,int height, boolean hasAccount){
		try {
			if(!TextUtils.isEmpty(url)) {
				// Bitmap request at a fixed size; the placeholder and the error image both resolve
				// the theme attribute that matches the account status. For example, a photo width
				// of 0 becomes thumbWidth in override.
				RequestBuilder thumRequestManager = requestManager.asBitmap().load(url)
						.placeholder(hasAccount ? getResourceId(R.attr.profile_01_intall_small):getResourceId(R.attr.profile_01_unintall_small))
						.error(hasAccount ? getResourceId(R.attr.profile_01_intall_small):getResourceId(R.attr.profile_01_unintall_small))
						.override(width>0?width:thumbWidth,height>0?height:thumbHeight);
				thumRequestManager.into(imageView);

			}else{
				// Clearing cancels any pending load on this recycled view, so a late image for the
				// previous row cannot replace the default set on the next line.
				requestManager.clear(imageView);
				imageView.setImageResource(hasAccount ? getResourceId(R.attr.profile_01_intall_small):getResourceId(R.attr.profile_01_unintall_small));
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private boolean hasAccount(GroupUser user) {
		if (user == null)
			return false;
		return !TextUtils.isEmpty(user.account_id);
	}

	/**
	 * Returns an empty string if the resource lookup throws.
	 */
	private String getStringSafe(int resId) {
		String value = "";
		try {
			value = context.getString(resId);
		} catch (Exception ex) {
		}
		return value;
	}

	@Override
	public GroupUser getChild(int groupPosition, int childPosition) {
		// Any failure, such as a missing section or an out-of-range index, gives null, which
		// getChildType reports as -1.
		GroupUser user = null;
		try {
			if (childrenMap != null){
				user = childrenMap.get(groups.get(groupPosition)).get(
						childPosition);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return user;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The id is the position within the group, not anything taken from the user.
		return childPosition;
	}

	@Override
	public int getChildType(int groupPosition, int childPosition) {
		GroupUser obj = getChild(groupPosition, childPosition);
		// -1 lies outside both declared types, and getChildView returns null for it.
		if (obj == null)
			return -1;
		return obj.itemType;
	}

	@Override
	public int getChildTypeCount() {
		return 2;
	}

	class ChildHolder {
		public FrameLayout profilePicContainer;
		public RoundedImageView profilePic;
		public TextView nameView;
		public TextView phoneNumberView;
		public CheckBox checkBox;
		public Button inviteButton;
		public LinearLayout phoneContainer;
		public Drawable checkBoxBackground;
	}

	class SearchHolder {
		public TextView nameView;
	}

	private String getPhone(GroupUser item){
		if(item==null) return "";

		return item.getPhoneNumber();
	}

	private String getDisplayName(GroupUser item){
		if(item == null) return getUnknownName();
		return item.getName();
	}

	/**
	 * A missing photo gives an empty string, which loadThumb treats as having no URL.
	 */
	private String getThumbUrl(GroupUser item){
		if(item != null) {
			Photo photo = item.photo;
			if(photo != null) return photo.getThumbUrl();
		}
		return "";
	}

	private String getUnknownName(){
		return "(" + getStringSafe(R.string.label_unknown) + ")";
	}


	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		View view = null;
		ChildHolder childHolder = null;
		int childType = getChildType(groupPosition, childPosition);

		final GroupUser item = getChild(groupPosition, childPosition);
		if (item == null)
			return null;
		if (childType == -1)
			return null;

		final boolean isChecked = isChecked(item);
		final boolean hasAccount = hasAccount(item);
		switch (childType) {
		case VIEW_TYPE_ITEM:

			if (convertView == null) {
				view = newChildView(parent, VIEW_TYPE_ITEM);
			} else {
				view = convertView;
			}
			childHolder = (ChildHolder) view.getTag();
			// The list recycles views by child type, so a convertView reaching this branch comes
			// from a member row with a ChildHolder tag.
			if (childHolder == null)
				return view;

			final String userName = getDisplayName(item);
			final String formatNumber = PhoneNumberUtils.getDisplayPhoneNumberFormatNational(item.mobi_phone,item.mobi_e164,regionCode);

			childHolder.nameView.setText(userName);
			childHolder.nameView.setVisibility(TextUtils.isEmpty(userName) ? View.GONE : View.VISIBLE);
			childHolder.phoneNumberView.setText(formatNumber);

			int width = item.photo != null ? item.photo.getThumbWidth()  :0;
			int height = item.photo != null ? item.photo.getThumbHeight() : 0;
			// Width and height are 0 when there is no photo, and loadThumb replaces them with the
			// 50dp default.
			loadThumb(getThumbUrl(item), childHolder.profilePic, width, height,hasAccount(item));

			// Users without an account, and every user in multi-choice mode, get the select
			// selector; only account holders in single-choice mode get back the original
			// background saved in createChildHolder.
			if (!hasAccount || checkMode == CB_MULTI_CHOICE) {
				childHolder.checkBox.setBackgroundResource(R.drawable.icon_select_selector);
			} else {
				childHolder.checkBox.setBackground(childHolder.checkBoxBackground);
			}
			// Set on every bind, so state left on a recycled view is overwritten by the
			// checkedUsers lookup.
			childHolder.checkBox.setChecked(isChecked);

			String accountId = item.account_id;
			// onClick forwards this tag to showProfile; users without an account get null, so
			// tapping their picture does nothing.
			if (!TextUtils.isEmpty(accountId)){
				childHolder.profilePicContainer.setTag(item);

			} else{

				childHolder.profilePicContainer.setTag(null);
			}

			//전화번호 보여질지 결정.
			if(group!=null && group.ui.hide_mobi_phone){
				// When numbers are hidden, users without an account also lose their checkbox, so
				// they cannot be selected from this row.
				childHolder.phoneContainer.setVisibility(View.GONE);

				if(TextUtils.isEmpty(item.account_id))
					childHolder.checkBox.setVisibility(View.GONE);
				else
					childHolder.checkBox.setVisibility(View.VISIBLE);

			}else{
				// The number row collapses when formatting gives an empty string.
				childHolder.phoneContainer.setVisibility(TextUtils.isEmpty(formatNumber)?View.GONE:View.VISIBLE);
				childHolder.checkBox.setVisibility(View.VISIBLE);
			}

			break;

		case VIEW_TYPE_SEARCH:

			if (convertView == null) {
				view = newChildView(parent, VIEW_TYPE_SEARCH);
			} else {
				view = convertView;
			}

			final boolean hasAccount2 = hasAccount;
			// Replaced on every bind, so the listener reports the current item's account status.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (searchListener != null)
						searchListener.onSearchButtonClick(v, hasAccount2);
				}
			});
			break;

		default:
			view = convertView;
			break;
		}

		return view;
	}

	private View newChildView(ViewGroup parent, int viewType) {
		ChildHolder childHolder = null;
		SearchHolder searchHolder = null;
		View view = null;
		switch (viewType) {
		case VIEW_TYPE_ITEM:
			view = inflater.inflate(R.layout.list_contact_check_item, parent, false);
			childHolder = createChildHolder(view);
			view.setTag(childHolder);
			break;
		case VIEW_TYPE_SEARCH:
			view = inflater.inflate(R.layout.item_search_group_user, parent, false);
			searchHolder = createSearchHolder(view);
			view.setTag(searchHolder);
			break;
		}
		return view;
	}

	private ChildHolder createChildHolder(View view) {
		ChildHolder holder = new ChildHolder();
		holder.profilePicContainer = (FrameLayout) view.findViewById(R.id.v_profile_pic);
		// One listener serves all rows; the container's tag identifies the user at click time.
		holder.profilePicContainer.setOnClickListener(this);
		holder.profilePic = (RoundedImageView) view.findViewById(R.id.ni_profile_pic);
		holder.nameView = (TextView) view.findViewById(R.id.name);
		holder.phoneNumberView = (TextView) view.findViewById(R.id.phone_number);
		holder.checkBox = (CheckBox) view.findViewById(R.id.chk_contact);
		// The original background is captured once, so single-choice rows can get it back after
		// the selector was applied on an earlier bind.
		holder.checkBoxBackground = holder.checkBox.getBackground();
		holder.inviteButton = (Button) view.findViewById(R.id.btn_invite);
		holder.phoneContainer = (LinearLayout) view.findViewById(R.id.v_phone_container);
		return holder;
	}

	private SearchHolder createSearchHolder(View view) {
		SearchHolder holder = new SearchHolder();
		holder.nameView = (TextView) view.findViewById(R.id.name);
		return holder;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int size = 0;
		try {
			if (childrenMap != null){
				// A missing section key throws, the exception is caught and 0 is returned.
				size = childrenMap.get(groups.get(groupPosition)).size();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}

	@Override
	public String getGroup(int groupPosition) {
		try {
			if (this.groups != null)
				return groups.get(groupPosition);
		} catch (IndexOutOfBoundsException ex) {
			ex.printStackTrace();
		}
		return null;
	}

	@Override
	public int getGroupCount() {
		return groups != null ? groups.size() : 0;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public int getGroupTypeCount() {
		return 1;
	}

	class GroupHolder {
		public ImageView arrowIcon;
		public TextView titleView;
		public FrameLayout allButton;
		public TextView labelView;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		View view = convertView;
		GroupHolder holder = null;
		if (view == null) {
			view = newGroupView(parent);
		}
		holder = (GroupHolder) view.getTag();

		String groupName = getGroup(groupPosition);

		if (holder == null) {
			return view;
		}
		holder.titleView.setText(groupName);
		holder.arrowIcon.setImageResource(isExpanded ? R.drawable.icon_up
				: R.drawable.icon_down);
		// Hidden on every bind, even though newGroupView wires it to onSendSms.
		holder.allButton.setVisibility(View.GONE);

		return view;
	}

	private View newGroupView(ViewGroup parent) {
		View view = inflater.inflate(R.layout.layout_contact_section, parent, false);
		GroupHolder holder = new GroupHolder();

		holder.arrowIcon = (ImageView) view.findViewById(R.id.icon_arrow);
		holder.titleView = (TextView) view.findViewById(R.id.tv_title);
		holder.allButton = (FrameLayout) view.findViewById(R.id.btn_all);
		holder.allButton.setOnClickListener(this);
		holder.labelView = (TextView) view.findViewById(R.id.tv_label);
		holder.labelView.setText(getStringSafe(R.string.label_install_invite));
		holder.allButton.setVisibility(View.GONE);
		view.setTag(holder);

		return view;
	}

	public int getResourceId(int attr){
		return CommonUtil.getResourceId(context, attr);
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * True when every non-null child is in checkedUsers; an empty group counts as all checked.
	 */
	private boolean isGroupAllChecked(int groupPosition) {
		int childrenCount = getChildrenCount(groupPosition);
		for (int i = 0; i < childrenCount; i++) {
			GroupUser child = getChild(groupPosition, i);
			if (child != null) {
				if (!isChecked(child))
					return false;
			}
		}
		return true;
	}

	private boolean isChecked(GroupUser user) {
		boolean checked = false;
		try {
			// An exception, for example from a null map, counts as unchecked.
			checked = checkedUsers.containsKey(user._id);
		} catch (Exception e) {
		}
		return checked;
	}

	public interface OnCheckedListener {
		void checkedAll();
		void unCheckedAll();
		void onSendSms();
		void showProfile(GroupUser user);
	}

	@Override
	public void onClick(View view1) {
		int id = view1.getId();
		if (id == R.id.btn_all) {
			try {
				if (checkListener != null) {
					checkListener.onSendSms();
				}
			} catch (Exception e) {
			}
		} else if (id == R.id.v_profile_pic) {

			// Only users with an account get a tag in getChildView, so a tap on any other user
			// stops here.
			if (view1.getTag() == null) {
				return;
			}
			GroupUser getTag = (GroupUser) view1.getTag();
			if (checkListener != null) {
				checkListener.showProfile(getTag);
			}
		}
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {

		super.onGroupCollapsed(groupPosition);
	}

	@Override
	public void onGroupExpanded(int groupPosition) {

		super.onGroupExpanded(groupPosition);
	}

	/**
	 * Replaces all three collections together; views are not refreshed until notifyDataSetChanged
	 * is called.
	 */
	public void setItems(List<String> groups,
			Map<String, List<GroupUser>> childrenMap,
			HashMap<String, GroupUser> checkedUsers) {
		this.groups = groups;
		this.childrenMap = childrenMap;
		this.checkedUsers = checkedUsers;
	}

	public void setCheckeds(HashMap<String, GroupUser> checkeds) {
		this.checkedUsers = checkeds;
	}
}
