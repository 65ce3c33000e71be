/*
 * Drives an expandable organization chart in which each group row is a department name with an up
 * or down arrow. Its children are the users stored under that name in the childItems map. Child
 * rows show the name, a nationally formatted phone number and a Glide-loaded photo whose
 * placeholder depends on whether the user has an account id. Taps on a row, its photo or its call
 * button go to the OnUserCheckListener. The selectable flag decides the more and call buttons and
 * the last showProfile argument, and the group's ui.hide_mobi_phone setting can then hide the
 * phone area.
 */
package net.brabevel.oitalk.organization.organizationchart;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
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

import net.brabevel.common.imageloader.PicassoImageLoader;
import net.brabevel.common.util.CommonUtil;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.PhoneNumberUtils;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.api.model.GroupUser;
import net.brabevel.oitalk.contact.AccountContacts;
import net.brabevel.oitalk.contact.model.Contact;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.profile.GroupUserProfileActivity;
import net.brabevel.oitalk.profile.ProfileActivity;

public class OrganiChartExpandableAdapter extends BaseExpandableListAdapter
implements View.OnClickListener {
    private Context context = null;
    private LayoutInflater inflater = null;

    /**
     * Display order of departments; each entry is also the key used to look up its users in
     * childItems.
     */
    private List<String> groupNames = null;
    private Map<String, List<GroupUser>> childItems = null;
    private String groupId = "";
    private OnUserCheckListener listener = null;

    private boolean selectable = false;
    private HashMap<String, Contact> checkedItems = null;
    /**
     * Device's own national number with dashes removed, compared against each user's number to
     * hide the call button on the user's own row.
     */
    private String selfPhoneNumber = "";
    private Group group = null;
    private String regionCode = "";
    /**
     * Fallback decode size of 50dp, used for each dimension a user's photo does not give as a
     * positive value.
     */
    private int imageWidth = 0;
    private int imageHeight = 0;
    private RequestManager requestManager = null;

    public OrganiChartExpandableAdapter(
            Context context,
            List<String> groupName,
            Map<String, List<GroupUser>> childItems,
            String groupId,
            boolean selectable,
            Group group,
            RequestManager requestManager,
            OnUserCheckListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        this.groupNames = groupName;
        this.childItems = childItems;
        this.groupId = groupId;
        this.listener = listener;

        this.selectable = selectable;
        this.group = group;

        this.requestManager = requestManager;

        // Dashes are stripped here and again at the row comparison so that numbers such as 12-34
        // and 1234 compare equal.
        selfPhoneNumber = DeviceUtil.getNationalPhoneNumberSelf(this.context);
        selfPhoneNumber = selfPhoneNumber.replaceAll("-", "");

        regionCode = DeviceUtil.getSimRegionCode(context);

        imageWidth = context.getResources().getDimensionPixelSize(R.dimen.dimen_50dp);
        imageHeight = context.getResources().getDimensionPixelSize(R.dimen.dimen_50dp);
    }

    // Section ViewHolder.
    class GroupViewHolder {
        public ImageView arrowIcon;
        public TextView title;
        public TextView subtitle;
    }

    class ChildViewHolder {
        public LinearLayout listLayout;
        public RoundedImageView profilePic;
        public TextView name;
        public TextView phoneNumber;
        public FrameLayout callButton;
        public View moreButton;
        public LinearLayout phoneContainer;
    }

    @Override
    public void onClick(View view) {
    }

    private void loadImageById(int id, RoundedImageView img) {
        try {
            PicassoImageLoader.loadImage(id, img, R.drawable.oitalk_profile_01_install, R.drawable.oitalk_profile_01_install);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Placeholder and error image come from a theme attribute resolved by getResourceId: the
     * installed or uninstalled small profile, depending on installCode. With a thumb URL, the
     * bitmap is decoded at the photo's own thumb size, and each dimension falls back to 50dp
     * separately when it is zero or photo is null; for example, 120 by 0 becomes 120 by 50dp.
     * Without a URL, the placeholder itself is loaded.
     */
    private void loadUserPhoto(RoundedImageView profilePic, GroupUser groupUser, boolean installCode)
    {
        String thumbUrl = groupUser.getThumbUrl();
        RequestBuilder<Bitmap> builder;
        if (!TextUtils.isEmpty(thumbUrl)) {
            int imageWidth = 0;
            if (groupUser.photo != null) {
                imageWidth = groupUser.photo.getThumbWidth();
            }
            int imageHeight = 0;
            if (groupUser.photo != null) {
                imageHeight = groupUser.photo.getThumbHeight();
            }

            builder = requestManager.asBitmap().load(thumbUrl)
                    .placeholder(getResourceId(installCode ? R.attr.profile_01_intall_small : R.attr.profile_01_unintall_small))
                    .error(getResourceId(installCode ? R.attr.profile_01_intall_small : R.attr.profile_01_unintall_small))
                    .override(imageWidth > 0 ? imageWidth : this.imageWidth, imageHeight > 0 ? imageHeight : this.imageHeight);
        } else {
            builder = requestManager.asBitmap().load(getResourceId(installCode ? R.attr.profile_01_intall_small : R.attr.profile_01_unintall_small));
        }
        builder.into(profilePic);
    }

    /**
     * Same URL-or-default choice as loadUserPhoto but through Picasso, always with the
     * installed-profile placeholder.
     */
    private void loadThumbnail(String url, RoundedImageView picImage) {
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

    /**
     * Thumbnail URL is built from the signed-in account id and the given friend's account id.
     */
    private String buildThumbUrl(String friendAccountId) {
        return AccountContacts.getPhotoThumbUrl(App.getAccountId(), friendAccountId);
    }

    private ChildViewHolder createChildHolder(View convertView)
    {
        ChildViewHolder holder = new ChildViewHolder();
        holder.listLayout = (LinearLayout) convertView.findViewById(R.id.ll_user_list);
        holder.profilePic = (RoundedImageView) convertView.findViewById(R.id.ni_profile_pic);
        holder.name = (TextView) convertView.findViewById(R.id.name);
        holder.phoneNumber = (TextView) convertView.findViewById(R.id.phone_number);
        holder.callButton = (FrameLayout) convertView.findViewById(R.id.fl_contact_call_btn);
        holder.moreButton = convertView.findViewById(R.id.v_more);
        holder.phoneContainer = (LinearLayout) convertView.findViewById(R.id.v_phone_container);
        return holder;
    }

    private View createChildView(ViewGroup parent)
    {
        View convertView = inflater.inflate(R.layout.list_groupuser_check_item, parent, false);
        convertView.setTag(createChildHolder(convertView));
        return convertView;
    }

    private View createGroupView(ViewGroup parent)
    {
        View convertView = inflater.inflate(R.layout.layout_department_groupuser_section, parent, false);
        GroupViewHolder holder = new GroupViewHolder();
        holder.arrowIcon = (ImageView) convertView.findViewById(R.id.icon_arrow);
        holder.title = (TextView) convertView.findViewById(R.id.tv_title);
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * A user counts as installed only with a non-null, non-empty account_id.
     */
    private boolean hasAccountId(GroupUser groupUser)
    {
        if (groupUser == null) {
            return false;
        }

        if (TextUtils.isEmpty(groupUser.account_id)) {
            return false;
        }

        return true;
    }

    /**
     * Reads the group from GroupDB by id rather than using the group field. B2C ids return false
     * regardless of the lookup; otherwise the group must exist, have ui settings and enable
     * profiles.
     */
    private boolean isProfileUiEnabled(String groupId)
    {
        Group group = GroupDB.getInstance().get(groupId);
        if (Group.isB2C(groupId)) {
            return false;
        }
        if (group == null) {
            return false;
        }
        if (group.ui == null) {
            return false;
        }
        if (!group.ui.isUseProfile()) {
            return false;
        }
        return true;
    }

    private void openProfile(
            String groupId,
            String contactAccountId,
            String contactAccountName,
            String contactUserId) {
        // ProfileActivity is the default, and GroupUserProfileActivity is used only when profile
        // UI is enabled for the group.
        Class<?> clses = ProfileActivity.class;
        boolean ui = isProfileUiEnabled(groupId);
        if (ui) {
            clses = GroupUserProfileActivity.class;
        }
        Intent intent = new Intent(context, clses);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_user_id", contactUserId);
        intent.putExtra("account_id", contactAccountId);
        intent.putExtra("name", contactAccountName);
        // CLEAR_TOP with SINGLE_TOP brings an existing instance of the activity in the task to the
        // front instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    public GroupUser getChild(int groupPosition, int childPosition) {
        try {
            // Any failure, such as a group index out of range or a name with no map entry, is
            // logged and returns null, which getChildView treats as an empty row.
            return childItems != null ? childItems.get(groupNames.get(groupPosition)).get(childPosition) : null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Positions double as ids, so they only stay meaningful while the lists keep their order
        // between notifications.
        return childPosition;
    }

    @Override
    public View getChildView(
            final int groupPosition,
            final int childPosition,
            boolean isLastChild,
            View convertView,
            ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = createChildView(parent);
        }

        ChildViewHolder holder = (ChildViewHolder) view.getTag();
        final GroupUser user = getChild(groupPosition, childPosition);
        if (holder != null && user != null) {
            // Formats from mobi_phone and mobi_e164 using the SIM's region code read in the
            // constructor.
            String phoneNumber = PhoneNumberUtils.getDisplayPhoneNumberFormatNational(user.mobi_phone, user.mobi_e164, regionCode);
            holder.name.setText(user.name);
            holder.phoneNumber.setText(phoneNumber);
            // A null or empty account_id selects the uninstalled placeholder.
            boolean installCode = hasAccountId(user);
            loadUserPhoto(holder.profilePic, user, installCode);
            // A fresh listener is set on every bind, so a recycled row reports its current user.
            // Because isChildSelectable returns false, this listener is what handles row taps, and
            // the last showProfile argument simply mirrors selectable.
            holder.listLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectable) {
                        listener.showProfile(groupId, user.account_id, user.name, user._id, true);
                    } else {
                        listener.showProfile(groupId, user.account_id, user.name, user._id, false);
                    }
                }
            });
            if (selectable) {
                holder.moreButton.setVisibility(View.GONE);
                // The call button is hidden only on the row whose dash-free number equals the
                // device's own.
                String userPhoneNumber = user.getPhoneNumber().replace("-", "");
                if (userPhoneNumber.equals(selfPhoneNumber)) {
                    holder.callButton.setVisibility(View.GONE);
                } else {
                    holder.callButton.setVisibility(View.VISIBLE);
                }
                holder.profilePic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.showProfile(groupId, user.account_id, user.name, user._id, true);
                    }
                });
                holder.callButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.oiCallbtn(user);
                    }
                });
            } else {
                // Outside selectable mode, the more button takes the call button's place.
                holder.moreButton.setVisibility(View.VISIBLE);
                holder.callButton.setVisibility(View.GONE);
            }
            // This must run after the selectable branch, because hide_mobi_phone overrides the
            // call button visibility set there. A group without ui settings hides nothing.
            if (group != null && group.ui != null && group.ui.hide_mobi_phone) {
                holder.phoneContainer.setVisibility(View.GONE);
                holder.callButton.setVisibility(View.GONE);
            } else {
                holder.phoneContainer.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        try {
            // A null map or a name with no entry counts as zero children, and an out-of-range
            // group index is caught and also gives 0.
            return (childItems != null && childItems.containsKey(groupNames.get(groupPosition))) ? childItems.get(groupNames.get(groupPosition)).size() : 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public String getGroup(int groupPosition) {
        try {
            // Returns null for an index out of range, so the group row shows an empty title.
            return groupNames != null ? groupNames.get(groupPosition) : null;
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int getGroupCount() {
        return groupNames != null ? groupNames.size() : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = createGroupView(parent);
        }
        GroupViewHolder holder = (GroupViewHolder) view.getTag();
        String title = getGroup(groupPosition);
        if (holder != null) {
            holder.title.setText(title);
            // The arrow points up while the group is expanded and down while collapsed.
            holder.arrowIcon.setImageResource(isExpanded ? R.drawable.icon_up : R.drawable.icon_down);
        }
        return view;
    }

    /**
     * Resolves a theme attribute, such as the profile placeholder attributes, to a concrete
     * resource id through CommonUtil.
     */
    public int getResourceId(int resId) {
        return CommonUtil.getResourceId(context, resId);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // The list never selects children itself; clicks go through the listeners set in
        // getChildView.
        return false;
    }

    public void setCheckedItems(HashMap<String, Contact> checkedItems) {
        this.checkedItems = checkedItems;
    }

    /**
     * Replaces the user map without notifying observers; groupNames stays the same, so names
     * absent from the new map show no children.
     */
    public void setItems(Map<String, List<GroupUser>> childItems) {
        this.childItems = childItems;
    }

    /**
     * Callbacks supplied by the hosting screen: showProfile for row and photo taps, and oiCallbtn
     * for the call button.
     */
    public interface OnUserCheckListener {
        void checkUserPhonenumber(GroupUser user);

        void showProfile(
                String groupId,
                String contactAccountId,
                String contactAccountName,
                String contactUserId, boolean isMe);

        void oiCallbtn(GroupUser user);
    }
}
