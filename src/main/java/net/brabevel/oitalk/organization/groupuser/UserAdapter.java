/*
 * Backs a list of group users, where each row shows a rounded profile picture and a name. Each row
 * is inflated once and reused through a ViewHolder kept in its tag. The adapter holds its own
 * reference to the list and overrides getCount and getItem to read it, so addItem, removeItem and
 * setItems change what is shown directly. None of them notifies observers, so callers call
 * notifyDataSetChanged afterwards. Users with an empty account_id are drawn with the uninstalled
 * placeholder and are refused by addItem.
 */
package net.brabevel.oitalk.organization.groupuser;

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
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model.GroupUser;

public class UserAdapter extends ArrayAdapter<GroupUser>
{
    private Context context = null;
    /**
     * Starts as the same list passed to the super constructor; after setItems this field alone
     * drives getCount and getItem.
     */
    private List<GroupUser> items = null;
    private LayoutInflater inflater = null;

    public UserAdapter(Context context, int viewResourceId, List<GroupUser> items) {
        super(context, viewResourceId, items);

        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    class ViewHolder
    {
        public RoundedImageView profilePic;
        public TextView name;
        public RelativeLayout container;
    }

    /**
     * Loads a drawable resource with the installed-profile image as placeholder and error image;
     * loader exceptions are only logged and leave the view as it was.
     */
    private void loadImageById(int id, ImageView img)
    {
        try {
            PicassoImageLoader.loadImage(id, img, R.drawable.oitalk_profile_01_install, R.drawable.oitalk_profile_01_install);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null or empty URL falls back to the installed-profile drawable instead of a network load.
     */
    private void loadThumbnail(String url, ImageView picImage)
    {
        try {
            if (!TextUtils.isEmpty(url)) {
                PicassoImageLoader.loadImage(url, picImage, R.drawable.oitalk_profile_01_install, R.drawable.oitalk_profile_01_install);
            } else {
                loadImageById(R.drawable.oitalk_profile_01_install, picImage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private View createRowView(ViewGroup parent)
    {
        View convertView = inflater.inflate(R.layout.list_checkbox_row, parent, false);

        ViewHolder holder = new ViewHolder();
        holder.container = (RelativeLayout) convertView.findViewById(R.id.v_container);
        holder.profilePic = (RoundedImageView) convertView.findViewById(R.id.ni_profile_pic);
        holder.name = (TextView) convertView.findViewById(R.id.tv_name);

        convertView.setTag(holder);
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        if (view == null) {
            view = createRowView(parent);
        }

        ViewHolder holder = (ViewHolder) view.getTag();
        GroupUser groupUser = getItem(position);
        // A missing holder or an index past the end (getItem then returns null) leaves the
        // recycled view unbound.
        if (holder != null && groupUser != null) {
            if (isValidUser(groupUser)) {
                loadThumbnail(groupUser.getThumbUrl(), holder.profilePic);
            } else {
                loadImageById(R.drawable.oitalk_profile_01_uninstall, holder.profilePic);
            }
            holder.name.setText(groupUser.getName());
            // The position tag lets click handlers on the container find which row was tapped.
            holder.container.setTag(position);
        }

        return view;
    }

    private boolean isValidUser(GroupUser groupUser)
    {
        if (groupUser == null) {
            return false;
        }

        if (TextUtils.isEmpty(groupUser.account_id)) {
            return false;
        }

        return true;
    }

    public GroupUser removeItem(GroupUser removedUser)
    {
        if (items == null) {
            return null;
        }

        // Scans from the end, so with duplicate account ids the last match is removed and
        // returned; null means nothing matched.
        for (int i = getCount() - 1; i >= 0; i--) {
            GroupUser user = getItem(i);
            if (user != null && user.account_id.equals(removedUser.account_id)) {
                return items.remove(i);
            }
        }

        return null;
    }

    public void addItem(GroupUser addedUser)
    {
        if (items == null) {
            return;
        }
        if (isValidUser(addedUser)) {
            // New users go to the top of the list.
            items.add(0, addedUser);
        }
    }

    @Override
    public int getCount()
    {
        return items != null ? items.size() : 0;
    }

    @Override
    public GroupUser getItem(int index)
    {
        // An out-of-range index is logged and yields null instead of throwing, which getView
        // treats as an empty row.
        try {
            return items != null ? items.get(index) : null;
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Swaps the backing list by reference and does not notify observers.
     */
    public void setItems(List<GroupUser> items) {
        this.items = items;
    }
}
