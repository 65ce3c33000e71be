/*
 * Lists contacts as rows of a rounded picture and a name, inflating list_checkbox_row only when no
 * recycled row is offered and keeping its child views in a ViewHolder on the row's tag. Counting,
 * lookup, insertion and removal all use the contacts field, which is the list given to the
 * constructor or to setItems itself, not a copy. None of the changing methods notify the view, so
 * callers call notifyDataSetChanged afterward.
 */
package net.brabevel.oitalk.chat.share;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import net.brabevel.common.imageloader.PicassoImageLoader;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model.Account;
import net.brabevel.oitalk.api.model.AccountContact;
import net.brabevel.oitalk.contact.AccountContacts;

public class AddUserAdapter extends ArrayAdapter<AccountContact>{
	private Context context = null;
	private LayoutInflater inflater = null;
	private List<AccountContact> contacts = null;
	
	public AddUserAdapter(Context context, int resourceId, List<AccountContact> aContacts)  {
        super(context, resourceId, aContacts);
        
        this.context  = context;
        inflater = LayoutInflater.from(this.context);
        contacts = aContacts;
    }
	
	/**
	 * Loads a drawable resource with the small install picture as both placeholder and error
	 * image; any exception is printed and swallowed, leaving the view unchanged.
	 */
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
	 * A null or empty url falls back to the default picture rather than doing nothing, so a
	 * recycled row never keeps the previous contact's photo.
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
	
	private String getPhotoThumbUrl(String phoneNumber) {
		return AccountContacts.getPhotoThumbUrl(App.getAccountId(), phoneNumber);
	}
	
	private String thumbUrlOf(AccountContact item) {
		String thumb_url = "";
		if (item != null && item.account != null) 
		{
			thumb_url = item.getThumbUrl();
		}
		return thumb_url;
	}
	
	class ViewHolder {
		public RelativeLayout 	container;
		public RoundedImageView picture;
		public TextView			name;
	}
	
	private View createRowView(ViewGroup parent) {
		View row = inflater.inflate(R.layout.list_checkbox_row, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.container = (RelativeLayout)row.findViewById(R.id.v_container);
		holder.picture = (RoundedImageView)row.findViewById(R.id.ni_profile_pic);
		holder.name = (TextView)row.findViewById(R.id.tv_name);
		row.setTag(holder);
		return row;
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
	 * Inserts at index 0, so the newest added contact shows first; with no list this is a no-op.
	 */
	public void addItem(AccountContact item) {
		if (contacts == null)
		{
			return;
		}
		contacts.add(0, item);
	}
	
	/**
	 * Empties the backing list in place, so the caller's list is emptied too, and the view is not
	 * notified.
	 */
	@Override
	public void clear() {
		if (contacts != null)
		{
			contacts.clear();
		}
	}
	
	@Override
	public int getCount() {
		return contacts == null ? 0 : contacts.size();
	}
	
	/**
	 * Returns null instead of throwing for a missing list or a bad position, e.g. position 3 of a
	 * three-item list; getView and removeItem skip such nulls.
	 */
	@Override
	public AccountContact getItem(int position) {
		AccountContact item = null;
		try 
		{
			item = contacts == null ? null : contacts.get(position);
		}
		catch (IndexOutOfBoundsException e)
		{
			e.printStackTrace();
		}
		return item;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		
		if (view == null)
		{
			view = createRowView(parent);
		}
		
		ViewHolder holder = (ViewHolder)view.getTag();
		AccountContact item = getItem(position);
		
		if (holder != null && item != null) {
			loadThumb(thumbUrlOf(item), holder.picture);
			holder.name.setText(item.name);
			// Re-set on every bind, so the container's tag always holds the row's current position
			// even after recycling.
			holder.container.setTag(position);
		}
		
		return view;
	}
	
	/**
	 * Matches on mobi_phone, scanning from the end, so the last matching entry is removed and
	 * returned, or null if none matches. contact must not be null, and each item's mobi_phone must
	 * not be null.
	 */
	public AccountContact removeItem(AccountContact contact) {
		if (contacts == null)
		{
			return null;
		}
		for (int i=getCount() - 1; i >= 0; i--)
		{
			AccountContact item = getItem(i);
			if (item != null)
			{
				if (item.mobi_phone.equals(contact.mobi_phone))
				{
					return contacts.remove(i);
				}
			}
		}
		return null;
	}
	
	/**
	 * Swaps the reference without copying or notifying.
	 */
	public void setItems(List<AccountContact> items) {
		contacts = items;
	}
}
