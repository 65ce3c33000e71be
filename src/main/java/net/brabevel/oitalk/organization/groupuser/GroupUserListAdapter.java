/*
 * Binds a list of GroupUser objects into list rows, reusing each inflated row through a VHItem
 * holder kept in the row's tag. getView fills in the name, the nationally formatted phone number
 * and the profile picture. It then sets the checkbox state, the call button and the click handlers
 * from the constructor flags and the group's hide_mobi_phone setting. Clicks go to the
 * OnUserCheckListener. The adapter reads its own items reference, which setItems replaces and
 * unCheckedItem edits before refreshing.
 */
package net.brabevel.oitalk.organization.groupuser;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import net.brabevel.common.imageloader.PicassoImageLoader;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.PhoneNumberUtils;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupUser;

public class GroupUserListAdapter extends ArrayAdapter<GroupUser> {
	/**
	 * One row's child views, looked up once when the row is inflated so that later binds skip
	 * findViewById.
	 */
	public class VHItem
	{
		public LinearLayout llUserList;
		public RoundedImageView ivProfile;
		public TextView tvName;
		public TextView tvPhoneNum;
		public CheckBox chkBox;
		public View vMore;
		public Button btnInvite;
		public LinearLayout vBtn;
		public FrameLayout flOicallBtn;
		public LinearLayout llPhonenumber;
	}

	private Context context;
	private List<GroupUser> items;
	private boolean showCheckBox = false;
	/**
	 * When true, rows get profile and call click handlers and the ll_btn area is hidden; when
	 * false, ll_btn is shown and the call button is hidden.
	 */
	private boolean showActionButtons = false;
	private OnUserCheckListener listener = null;
	/**
	 * Own national number with hyphens stripped, compared against each user's hyphen-stripped
	 * number; for example "12-34" and "1234" match, which hides the call button on the user's own
	 * row.
	 */
	private String selfPhoneNumber="";
    private Group mGroup = null;
	/**
	 * SIM region passed to the national phone formatting in getView.
	 */
	private String regionCode="";

	public GroupUserListAdapter(Context context, int textViewResourceId,
								List<GroupUser> items, boolean showCheckBox, boolean showActionButtons,Group mGroup,OnUserCheckListener l) {
		super(context, textViewResourceId, items);
		this.context = context;
		this.items = items;
		this.showCheckBox = showCheckBox;
		this.showActionButtons = showActionButtons;
		this.listener = l;
        this.mGroup = mGroup;
		this.selfPhoneNumber = DeviceUtil.getNationalPhoneNumberSelf(context);
		selfPhoneNumber = selfPhoneNumber.replaceAll("-", "");
		regionCode = DeviceUtil.getSimRegionCode(context);
	}
	/**
	 * Uses the install drawable as both placeholder and error image, and prints and swallows
	 * exceptions so a failed load never escapes getView.
	 */
	private void loadImageResource(int imageResourceId, ImageView target)
	{
		try
		{
			PicassoImageLoader.loadImage(imageResourceId, target, R.drawable.oitalk_profile_01_install, R.drawable.oitalk_profile_01_install);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * A null or empty URL falls back to the install drawable instead of requesting a URL.
	 */
	private void loadThumbnail(String thumbUrl, ImageView target)
	{
		try
		{
			if (!TextUtils.isEmpty(thumbUrl))
			{
				PicassoImageLoader.loadImage(thumbUrl, target, R.drawable.oitalk_profile_01_install,
						R.drawable.oitalk_profile_01_install);
			}
			else
			{
				loadImageResource(R.drawable.oitalk_profile_01_install, target);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	private VHItem createViewHolder(View rv, boolean showCheckBox)
	{
		VHItem holder = new VHItem();
		holder.llUserList = (LinearLayout)rv.findViewById(R.id.ll_user_list);
		holder.ivProfile = (RoundedImageView) rv.findViewById(R.id.ni_profile_pic);
		holder.tvName = (TextView) rv.findViewById(R.id.name);
		
		holder.tvPhoneNum = (TextView) rv.findViewById(R.id.phone_number);
		holder.chkBox = (CheckBox) rv.findViewById(R.id.checkbox);
		holder.vMore = rv.findViewById(R.id.v_more);
		
		holder.btnInvite = (Button)rv.findViewById(R.id.btn_invite);
		holder.vBtn = (LinearLayout) rv.findViewById(R.id.ll_btn);
		holder.flOicallBtn = (FrameLayout) rv.findViewById(R.id.fl_contact_call_btn);
		holder.llPhonenumber = (LinearLayout) rv.findViewById(R.id.ll_phone_number);
		// The checkbox and v_more are mutually exclusive, and their visibility is fixed here when
		// the row is inflated, not on each bind.
		holder.chkBox.setVisibility(showCheckBox ? View.VISIBLE : View.GONE);
		holder.vMore.setVisibility(showCheckBox ? View.GONE : View.VISIBLE);
		
		return holder;
	}
	private View inflateItemView(ViewGroup parent, boolean showCheckBox)
	{
		LayoutInflater inflater = LayoutInflater.from(this.context);
		// Passing the parent with attach false gives the row the parent's layout params without
		// adding it, which the list view does itself.
		View rowView = inflater.inflate(R.layout.item_organi_group_list_member, parent, false);
		rowView.setTag(createViewHolder(rowView, showCheckBox));
		return rowView;
	}
	/**
	 * Users with an account id get their thumbnail in getView; the rest get the uninstall
	 * drawable.
	 */
	private boolean hasAccountId(GroupUser user)
	{
		if (user == null)
			return false;
		return !TextUtils.isEmpty(user.account_id);
	}
	/**
	 * Counts this.items, not the list given to the superclass, so a list set through setItems is
	 * what the view sees; a null list counts as 0.
	 */
	@Override
	public int getCount() {
		int count = 0;
		if (this.items != null)
			count = this.items.size();
		return count;
	}
	/**
	 * Out-of-range positions yield null instead of throwing, and getView then leaves the row
	 * unbound.
	 */
	@Override
	public GroupUser getItem(int position) {
		GroupUser user = null;
		try
		{
			user = this.items.get(position);
		}
		catch (IndexOutOfBoundsException e)
		{
			e.printStackTrace();
		}
		return user;
	}
	
	public List<GroupUser> getItems() {
		return this.items;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View rowView = convertView;
		if (rowView == null)
			rowView = inflateItemView(parent, this.showCheckBox);
		VHItem holder = (VHItem)rowView.getTag();
		final GroupUser user = getItem(position);
		if (holder != null && user != null)
		{
			String formattedPhoneNum = PhoneNumberUtils.getDisplayPhoneNumberFormatNational(user.mobi_phone, user.mobi_e164, this.regionCode);
			holder.tvName.setText(user.name);
			holder.tvPhoneNum.setText(formattedPhoneNum);
			if (hasAccountId(user))
				loadThumbnail(user.getThumbUrl(), holder.ivProfile);
			else
				loadImageResource(R.drawable.oitalk_profile_01_uninstall, holder.ivProfile);
			
			// Recycled rows keep their earlier checked state, so it is reset on every bind in
			// checkbox mode.
			if (this.showCheckBox)
			{
				holder.chkBox.setChecked(user.checked);
			}

			if(showActionButtons) {
				holder.vBtn.setVisibility(View.GONE);
				if(user.getPhoneNumber().replace("-", "").equals(this.selfPhoneNumber)){
					holder.flOicallBtn.setVisibility(View.GONE);
				}else{
					holder.flOicallBtn.setVisibility(View.VISIBLE);
				}
				
				holder.llUserList.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						GroupUserListAdapter.this.listener.showProfile(user);
					}
				});
				
				holder.ivProfile.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						GroupUserListAdapter.this.listener.showProfile(user);
					}
				});
				
				holder.flOicallBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						GroupUserListAdapter.this.listener.oiCallbtn(user);
					}
				});
				
			} else {
				holder.vBtn.setVisibility(View.VISIBLE);
				holder.flOicallBtn.setVisibility(View.GONE);
			}

            // Runs after the action-button block so it overrides it: hiding phones also hides the
            // call button even on other users' rows.
            if(this.mGroup!=null && this.mGroup.ui.hide_mobi_phone){
                holder.llPhonenumber.setVisibility(View.GONE);
                holder.flOicallBtn.setVisibility(View.GONE);
            } else {
                holder.llPhonenumber.setVisibility(View.VISIBLE);
            }
		}
		return rowView;
	}
	@Override
	public void notifyDataSetChanged()
	{
		super.notifyDataSetChanged();
	}
	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged for the view to refresh.
	 */
	public void setItems(List<GroupUser> items)
	{
		this.items = items;
	}
	/**
	 * Unchecks only the first user whose _id matches and refreshes even when none matches; a null
	 * or empty id does nothing.
	 */
	public void unCheckedItem(String groupUserId)
	{
		if (this.items != null && !TextUtils.isEmpty(groupUserId))
		{
		for (int i = 0; i < getCount(); i++)
			{
				GroupUser user = getItem(i);
				if (user._id.equals(groupUserId))
				{
					user.checked = false;
					break;
				}
			}
			notifyDataSetChanged();
		}
	}

    /**
     * showProfile is fired from the row and from the picture, and oiCallbtn from the call button,
     * all only when showActionButtons is true.
     */
    public interface OnUserCheckListener {
		void checkUserPhonenumber(GroupUser user);
		void showProfile(GroupUser user);
		void oiCallbtn(GroupUser user);
	}

}
