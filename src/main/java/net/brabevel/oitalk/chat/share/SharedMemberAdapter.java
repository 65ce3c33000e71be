/*
 * Lists contacts as rows with a name, a rounded picture and a checkbox whose state comes from a
 * map keyed by mobi_phone that the caller supplies. The adapter only reads that map: to change
 * checks the caller edits it, or swaps it with setCheckedItems, and then calls
 * notifyDataSetChanged. Contacts with an account id show their thumbnail, the rest a separate
 * uninstall picture, and the phone row is always hidden.
 */
package net.brabevel.oitalk.chat.share;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.HashMap;
import java.util.List;

import net.brabevel.common.imageloader.PicassoImageLoader;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model.Account;
import net.brabevel.oitalk.api.model.AccountContact;

public class SharedMemberAdapter extends ArrayAdapter<AccountContact> {
	
	private Context context = null;
	/**
	 * Keyed by mobi_phone; must be non-null once rows are drawn, since isChecked reads it
	 * directly.
	 */
	private HashMap<String, AccountContact> checkedItems = null;
	private List<AccountContact> contacts = null;
	
	class ViewHolder {
		public LinearLayout phoneContainer;
		public RoundedImageView picture;
		public TextView name;
		public TextView phone;
		public CheckBox checkBox;
		public Button inviteButton;
	}

	public SharedMemberAdapter(Context context, int resource, 
			List<AccountContact> contacts, HashMap<String, AccountContact> checkedItems) {
		super(context, resource, contacts);
		this.context = context;
		this.contacts = contacts;
		this.checkedItems = checkedItems;
	}
	
	private void loadProfilePic(int res, ImageView ivProfile) {
		try 
		{
			PicassoImageLoader.loadImage(res, ivProfile, R.drawable.oitalk_profile_01_install_small, R.drawable.oitalk_profile_01_install_small); // image loading
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * An empty url falls back to the default picture, so a recycled row drops the previous photo.
	 */
	private void loadThumb(String url, ImageView ivProfile) {
		try 
		{
			if (!TextUtils.isEmpty(url))
			{
				PicassoImageLoader.loadImage(url, ivProfile, R.drawable.oitalk_profile_01_install_small, R.drawable.oitalk_profile_01_install_small);
			}
			else
			{
				loadProfilePic(R.drawable.oitalk_profile_01_install_small, ivProfile);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * getThumbUrl is called without checking the account; getView only calls this after
	 * hasAccountId.
	 */
	private String thumbUrlOf(AccountContact contact) {
		return contact != null ? contact.getThumbUrl() : "";
	}
	
	private ViewHolder createHolder(View convertView) {
		ViewHolder holder = new ViewHolder();
		holder.phoneContainer = (LinearLayout)convertView.findViewById(R.id.v_phone_container);
		holder.picture = (RoundedImageView)convertView.findViewById(R.id.ni_profile_pic);
		holder.name = (TextView)convertView.findViewById(R.id.name);
		holder.phone = (TextView)convertView.findViewById(R.id.phone_number);
		holder.checkBox = (CheckBox)convertView.findViewById(R.id.chk_contact);
		holder.inviteButton = (Button)convertView.findViewById(R.id.btn_invite);
		return holder;
	}
	
	private View createItemView(ViewGroup parent) {
		// attachToRoot is false because the ListView attaches the row itself; passing parent still
		// gives it layout params.
		View view = LayoutInflater.from(context).inflate(R.layout.list_contact_check_item, parent, false);
		view.setTag(createHolder(view));
		return view;
	}
	
	private boolean hasAccountId(AccountContact item) {
		boolean has = false;
		if (item != null)
		{
			Account account = item.account;
			if (account != null)
			{
				has = !TextUtils.isEmpty(account._id);
			}
		}
		return has;
	}
	
	/**
	 * Two contacts with the same phone number are checked or unchecked together.
	 */
	private boolean isChecked(AccountContact item) {
		return checkedItems.containsKey(item.mobi_phone);
	}
	
	@Override
	public int getCount() {
		return contacts == null ? 0 : contacts.size();
	}

	/**
	 * A position outside the list prints the error and yields null, which getView skips.
	 */
	@Override
	public AccountContact getItem(int position) {
		AccountContact item = null;
		try 
		{
			item = contacts.get(position);
		}
		catch (IndexOutOfBoundsException e)
		{
			e.printStackTrace();
		}
		return item;
	}

	/**
	 * Every bound field is set on each call, with name visibility set in both branches, because
	 * recycled rows still hold the last contact's values.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view =convertView;
		
		if (view == null)
		{
			view = createItemView(parent);
		}
		
		ViewHolder holder = (ViewHolder)view.getTag();
		AccountContact item = getItem(position);
		
		if (holder != null && item != null) {
			if (TextUtils.isEmpty(item.name))
			{
				holder.name.setVisibility(View.GONE);
			}
			else
			{
				holder.name.setVisibility(View.VISIBLE);
				holder.name.setText(item.name);
			}
			
			holder.phoneContainer.setVisibility(View.GONE);
			
			if (hasAccountId(item))
			{
				loadThumb(thumbUrlOf(item), holder.picture);
			}
			else
			{
				loadProfilePic(R.drawable.oitalk_profile_01_uninstall, holder.picture);
			}
			
			// Nothing in this adapter writes the checkbox state back into the map.
			holder.checkBox.setChecked(isChecked(item));
		}
		
		return view;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	/**
	 * Replaces the map reference without notifying; call notifyDataSetChanged afterward.
	 */
	public void setCheckedItems(HashMap<String, AccountContact> checkedItems) {
		this.checkedItems = checkedItems;
	}
	
	/**
	 * Replaces the list reference without copying or notifying.
	 */
	public void setItems(List<AccountContact> items) {
		this.contacts = items;
	}
}
