/*
 * Binds each GroupUser in a list to a recycled member row that shows the name, a formatted phone
 * number and a profile image, and optionally sends profile and call taps to a callback. getView
 * reuses or inflates a row whose ViewHolder is stored as its tag, then fills it from getItem. The
 * constructor reads the device's own number (with dashes removed) and the SIM region code once,
 * and every row uses them: the region to format numbers, and the own number to hide the call
 * button on the user's own row. The group's hide-number flag is applied last, so it overrides the
 * call-button choice made just before it.
 */
package net.brabevel.oitalk.organization.groupuser;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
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

public class GroupUserAdapter extends ArrayAdapter<GroupUser> {
	/**
	 * Supplied by the hosting screen; getView calls showProfile and oiCallBtn, and only when
	 * showActions is true.
	 */
	public interface OnUserCheckListener{
		void checkUserPhonenumber(GroupUser user);
		void oiCallBtn(GroupUser user);
		void showProfile(GroupUser user);
	}
	
	private Context context;
	
	/**
	 * getCount and getItem read this list rather than the superclass's storage, and setItems
	 * replaces it.
	 */
	private List<GroupUser> users;
	
	class ViewHolder {
		public LinearLayout userLayout;
		public FrameLayout profileContainer;
		public RoundedImageView profilePic;
		public TextView nameView;
		public TextView phoneNumberView;
		public View moreView;
		public Button inviteButton;
		public FrameLayout callButtonContainer;
		public LinearLayout phoneNumberContainer;
	}
	
	/**
	 * When true, rows hide the more indicator, may show a call button and forward taps; when
	 * false, only the more indicator shows.
	 */
	private boolean showActions = false;
	
	private OnUserCheckListener checkListener = null;
	/**
	 * National form of the device's own number, compared with each row's number to decide whether
	 * that row shows a call button.
	 */
	private String myPhoneNumber ="";
	private Group group = null;
	private String regionCode="";

	public GroupUserAdapter(Context context, int resource, List<GroupUser> objects, boolean showActions, Group group, OnUserCheckListener listener) {
		super(context, resource, objects);
		this.context = context;
		this.users = objects;
		this.showActions = showActions;

		checkListener = listener;
		this.group = group;

		myPhoneNumber = DeviceUtil.getNationalPhoneNumberSelf(context);
		// Dashes are removed so that a form like 010-1234-5678 compares equal to 01012345678 in
		// getView.
		myPhoneNumber = myPhoneNumber.replaceAll("-", "");

		regionCode = DeviceUtil.getSimRegionCode(context);
	}

	private void loadImageById(int resourceId, ImageView imageView){
		try {
			// The placeholder and the error image are the same installed-profile drawable.
			PicassoImageLoader.loadImage(resourceId, imageView, R.drawable.oitalk_profile_01_install, R.drawable.oitalk_profile_01_install);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	private void loadImageByUrl(String url, ImageView imageView ){
		try {
			// An empty or null URL falls back to the default installed-profile drawable instead of
			// starting a URL request.
			if(!TextUtils.isEmpty(url)) {
				PicassoImageLoader.loadImage(url, imageView, R.drawable.oitalk_profile_01_install, R.drawable.oitalk_profile_01_install);
			}else{
				loadImageById(R.drawable.oitalk_profile_01_install, imageView);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private ViewHolder createViewHolder(View view) {
		ViewHolder holder = new ViewHolder();
		holder.userLayout = (LinearLayout) view.findViewById(R.id.ll_user_list);
		holder.profileContainer = (FrameLayout) view.findViewById(R.id.v_profile_container);
		holder.profilePic = (RoundedImageView) view.findViewById(R.id.ni_profile_pic);
		holder.nameView = (TextView) view.findViewById(R.id.name);
		holder.phoneNumberView = (TextView) view.findViewById(R.id.phone_number);
		holder.moreView = view.findViewById(R.id.v_more);
		holder.inviteButton = (Button) view.findViewById(R.id.btn_invite);
		holder.callButtonContainer = (FrameLayout) view.findViewById(R.id.fl_contact_call_btn);
		holder.phoneNumberContainer = (LinearLayout) view.findViewById(R.id.ll_phone_number);
		return holder;
	}

	private View newItemView(ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.item_organi_group_member, parent, false);
		view.setTag(createViewHolder(view));

		return view;
	}

	private boolean hasAccount(GroupUser user){
		if(user==null) return false;
		return !TextUtils.isEmpty(user.account_id);
	}

	@Override
	public int getCount() {
		// A null list gives zero rows.
		return users != null ? users.size() : 0;
	}

	@Override
	public GroupUser getItem(int position) {
		// An out-of-range position returns null instead of throwing, and getView then returns the
		// row without binding it.
		try {
			return users.get(position);
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// convertView is reused when given; a new row gets its ViewHolder tag in newItemView, so
		// the findViewById calls run once per row.
		if (view == null) {
			view = newItemView(parent);
		}
		final ViewHolder holder = (ViewHolder) view.getTag();
		final GroupUser user = getItem(position);
		if (holder == null) {
			return view;
		}
		// A row for a null user is returned as it is, with no fields set.
		if (user == null) {
			return view;
		}
		String phoneNumber = PhoneNumberUtils.getDisplayPhoneNumberFormatNational(user.mobi_phone, user.mobi_e164, regionCode);
		holder.nameView.setText(user.name);
		holder.phoneNumberView.setText(phoneNumber);

		// Users with an account_id get their thumbnail URL; all others get the uninstalled
		// drawable.
		if (hasAccount(user)) {
			loadImageByUrl(user.getThumbUrl(), holder.profilePic);
		} else {
			loadImageById(R.drawable.oitalk_profile_01_uninstall,holder.profilePic);
		}

		if(showActions){
			holder.moreView.setVisibility(View.GONE);

			// 자신은 Call 버튼 안보이게.
			String userNo = user.getPhoneNumber().replace("-", "");

			// Both sides have dashes removed; any other difference in format means no match, so
			// the button stays visible.
			if(userNo.equals(myPhoneNumber))
				holder.callButtonContainer.setVisibility(View.GONE);
			else
				holder.callButtonContainer.setVisibility(View.VISIBLE);

			// The listeners are set again on every bind, so a recycled row calls back with its
			// current user and not the one it was first bound to.
			holder.userLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					checkListener.showProfile(user);
				}
			});

			holder.profileContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					checkListener.showProfile(user);
				}
			});

			holder.callButtonContainer.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					checkListener.oiCallBtn(user);
				}
			});
		}else{
			// Without actions the call button is hidden and no new listeners are attached.
			holder.moreView.setVisibility(View.VISIBLE);
			holder.callButtonContainer.setVisibility(View.GONE);
		}

		// 부서정보에서 전화번호 안보이도록 했는지 확인
		if(group!=null && group.ui.hide_mobi_phone){
			// This runs after the showActions branch, so hiding the number also hides any call
			// button made visible there.
			holder.phoneNumberContainer.setVisibility(View.GONE);
			holder.callButtonContainer.setVisibility(View.GONE);
		}else{
			holder.phoneNumberContainer.setVisibility(View.VISIBLE);
		}

		return view;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * Only swaps the list that getCount and getItem read; rows are not redrawn until
	 * notifyDataSetChanged is called.
	 */
	public void setItems(List<GroupUser> users) {
		this.users = users;
	}
}
