/*
 * Backs an expandable list that shows one header row per name in groupNames and, under it, the
 * GroupUser rows found in childItems under that same name. Each user row gets a name, a nationally
 * formatted phone number, a thumbnail and a checkbox whose state is read from the checkedUsers map
 * keyed by user _id. Tapping a row only forwards the user and its positions to the
 * OnCheckedListener, so the caller owns check state and hands new maps back through setItems and
 * setCheckeds. Group-level ui flags decide whether phone numbers and some checkboxes are hidden.
 */
package net.brabevel.oitalk.organization.organizationchart;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.profile.GroupUserProfileActivity;
import net.brabevel.oitalk.profile.ProfileActivity;

public class OrganiChatExpandableAdapter extends BaseExpandableListAdapter implements View.OnClickListener {


    /**
     * Selection modes compared against selectMode in getChildView; only CB_MULTI_CHOICE is tested
     * there, for the checkbox background.
     */
    public static final int CB_SINGLE_CHOICE = 0;
    public static final int CB_MULTI_CHOICE = 1;

    private Context context = null;
    private LayoutInflater inflater = null;

    private List<String> groupNames = null;
    private Map<String, List<GroupUser>> childItems = null;

    private String selectedGroupId = "";

    /**
     * Keyed by GroupUser._id; a user is drawn checked exactly when its _id is a key here.
     */
    private HashMap<String, GroupUser> checkedUsers = null;
    private OnCheckedListener checkListener = null;
    private int selectMode = CB_MULTI_CHOICE;
    private Group group = null;
    /**
     * Read once at construction and passed to the phone formatter for every row, so a SIM change
     * is not seen until a new adapter is built.
     */
    private String simRegionCode = "";
    private RequestManager requestManager;
    /**
     * Fallback override size for thumbnails whose photo record gives no positive width or height;
     * both are set to the 50dp dimension in pixels.
     */
    private int defaultImageWidth = 0;
    private int defaultImageHeight = 0;

    public OrganiChatExpandableAdapter(Context context, List<String> groupNames, Map<String, List<GroupUser>> childItems, HashMap<String, GroupUser> checkeds,  String selectedGroupId, int selectMode, Group group, RequestManager requestManager, OnCheckedListener checkListener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.groupNames = groupNames;
        this.childItems = childItems;
        this.selectedGroupId = selectedGroupId;
        this.checkedUsers = checkeds;
        this.selectMode = selectMode;
        this.checkListener = checkListener;
        this.group = group;
        this.requestManager = requestManager;
        this.simRegionCode = DeviceUtil.getSimRegionCode(context);
        this.defaultImageWidth = context.getResources().getDimensionPixelSize(R.dimen.dimen_50dp);
        this.defaultImageHeight = context.getResources().getDimensionPixelSize(R.dimen.dimen_50dp);
    }

    private void loadProfileImage(int img, RoundedImageView roundedImageView) {
        try {
            int smallProfile = getResourceId(R.attr.profile_01_intall_small);
            int profileImage = getResourceId(R.attr.profileImage);
            PicassoImageLoader.loadImage(img, roundedImageView, smallProfile, profileImage);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The install flag picks between the installed and uninstalled small placeholder for both the
     * loading and error image. Thumb sizes come from u.photo, and a zero or missing side falls
     * back to 50dp: a photo of 0x120 is requested at defaultImageWidth by 120.
     */
    private void loadUserThumb(RoundedImageView img, GroupUser u, boolean install) {
        String url = u.getThumbUrl();
        if(TextUtils.isEmpty(url)) {
            // With no URL, any earlier request on this view is cleared, the static placeholder is set
            // and no image request is made. The install flag picks the placeholder.
            requestManager.clear(img);
            img.setImageResource(getResourceId(install ? R.attr.profile_01_intall_small : R.attr.profile_01_unintall_small));
            return;
        }
        int w = 0;
        if(u.photo != null) {
            w = u.photo.getThumbWidth();
        }
        int h = 0;
        if(u.photo != null) {
            h = u.photo.getThumbHeight();
        }
        requestManager.asBitmap().load(url)
                .placeholder(getResourceId(install ? R.attr.profile_01_intall_small : R.attr.profile_01_unintall_small))
                .error(getResourceId(install ? R.attr.profile_01_intall_small : R.attr.profile_01_unintall_small))
                .override(w > 0 ? w : defaultImageWidth, h > 0 ? h : defaultImageHeight)
                .into(img);
    }

    /**
     * A non-empty URL uses the installed drawable as both placeholder and error image. An empty
     * one falls back to loadProfileImage with that drawable. Exceptions are printed, not thrown.
     */
    private void loadPhotoOrPlaceholder(String photoUrl, RoundedImageView roundedImageView) {
        try {
            if (!TextUtils.isEmpty(photoUrl)) {
                PicassoImageLoader.loadImage(photoUrl, roundedImageView, R.drawable.oitalk_profile_01_install, R.drawable.oitalk_profile_01_install);
            } else {
                loadProfileImage(R.drawable.oitalk_profile_01_install, roundedImageView);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null user yields the bracketed unknown label instead of a name.
     */
    private String getUserDisplayName(GroupUser user) {
        if (user == null) {
            return getUnknownLabel();
        }
        return user.getName();
    }

    private String getStringSafe(int resId) {
        try {
            return this.context.getString(resId);
        } catch (Exception e) {
            return "";
        }
    }

    private String getThumbUrl(String accountId) {
        return AccountContacts.getPhotoThumbUrl(App.getAccountId(), accountId);
    }

    private String getUnknownLabel() {
        // If the string lookup fails, getStringSafe returns an empty string and the label becomes
        // just "()".
        return "("+getStringSafe(R.string.label_unknown)+")";
    }

    /**
     * The holder is kept as the view's tag so recycled convertViews skip the findViewById calls.
     * The click listener set here is replaced with a per-row listener each time getChildView binds
     * the view.
     */
    private UserViewHolder createUserHolder(View view) {
        UserViewHolder holder = new UserViewHolder();
        holder.userListLayout = (LinearLayout)view.findViewById(R.id.ll_user_list);
        holder.profilePic = (RoundedImageView)view.findViewById(R.id.ni_profile_pic);
        holder.nameText = (TextView)view.findViewById(R.id.name);
        holder.phoneText = (TextView)view.findViewById(R.id.phone_number);
        holder.checkBox = (CheckBox)view.findViewById(R.id.chk_contact);
        holder.phoneContainer = (LinearLayout) view.findViewById(R.id.v_phone_container);
        holder.userListLayout.setOnClickListener(this);
        return holder;
    }

    private View inflateUserView(ViewGroup parent) {
        View view = inflater.inflate(R.layout.list_group_chat_expandable_check_item, parent, false);
        view.setTag(createUserHolder(view));
        return view;
    }

    private View inflateSectionView(ViewGroup parent) {
        View view = inflater.inflate(R.layout.layout_department_groupuser_section, parent, false);
        SectionViewHolder holder = new SectionViewHolder();
        holder.arrowIcon = (ImageView)view.findViewById(R.id.icon_arrow);
        holder.titleText = (TextView)view.findViewById(R.id.tv_title);
        view.setTag(holder);
        return view;
    }

    /**
     * An account_id marks the user as installed, which drives the thumbnail placeholder and, when
     * phones are hidden, checkbox visibility.
     */
    private boolean hasAccountId(GroupUser user) {
        if (user == null) {
            return false;
        }
        return !TextUtils.isEmpty(user.account_id);
    }

    /**
     * Any exception, such as a null checkedUsers map, is treated as unchecked.
     */
    private boolean isChecked(GroupUser user) {
        try {
            return this.checkedUsers.containsKey(user._id);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * B2C group ids never use the group profile; other ids need a stored Group whose ui reports
     * isUseProfile.
     */
    private boolean shouldUseGroupProfile(String groupId) {
        Group group1 = GroupDB.getInstance().get(groupId);
        boolean chkGroupProfile = !Group.isB2C(groupId) && (group1 != null && group1.ui != null && group1.ui.isUseProfile());
        return chkGroupProfile;
    }

    private void openProfile(String selectedGroupId, String accountId, String name, String _id) {
        boolean chkGroupProfile = shouldUseGroupProfile(selectedGroupId);

        // CLEAR_TOP with SINGLE_TOP makes an existing instance of the chosen profile screen on the
        // back stack receive the extras instead of stacking a new one.
        Intent intent = new Intent(context, chkGroupProfile ? GroupUserProfileActivity.class : ProfileActivity.class);
        intent.putExtra("group_id", selectedGroupId);
        intent.putExtra("group_user_id", _id);
        intent.putExtra("account_id", accountId);
        intent.putExtra("name", name);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    public GroupUser getChild(int groupPosition, int childPosition) {
        try {
            if ( childItems != null ) {
                // Looks the list up by the header name at groupPosition. An out-of-range position
                // or a name missing from the map throws inside the try, is logged, and ends in
                // null.
                return childItems.get( groupNames.get(groupPosition) ).get(childPosition);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Ids are plain positions within their group.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if ( convertView == null ) {
            convertView = inflateUserView(parent);
        }

        UserViewHolder holder = (UserViewHolder) convertView.getTag();
        final GroupUser user = getChild(groupPosition, childPosition);

        // With no holder or no user, the view is returned without binding.
        if (holder == null || user == null) {
            return convertView;
        }

        String phoneNumber = PhoneNumberUtils.getDisplayPhoneNumberFormatNational(user.mobi_phone, user.mobi_e164, simRegionCode);
        holder.nameText.setText(getUserDisplayName(user));
        holder.phoneText.setText(phoneNumber);

        loadUserThumb(holder.profilePic, user, hasAccountId(user));

        // In single-choice mode a user with an account keeps whatever checkbox background the
        // layout or an earlier bind left.
        if ( !hasAccountId(user) || selectMode == CB_MULTI_CHOICE ) {
            holder.checkBox.setBackgroundResource(R.drawable.icon_select_selector);
        }

        holder.checkBox.setChecked( isChecked(user) );
        // Because isChildSelectable returns false, row taps arrive through this layout listener,
        // which captures the user and positions of this bind.
        holder.userListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkListener.checklist(user, groupPosition, childPosition);
            }

        });

        // When the group hides mobile phones, users without an account_id also lose their
        // checkbox. Otherwise the phone row shows only for a non-empty formatted number, and every
        // checkbox is visible.
        if (group != null && group.ui != null && group.ui.hide_mobi_phone) {
            holder.phoneContainer.setVisibility(View.GONE);

            if (TextUtils.isEmpty(user.account_id)) {
                holder.checkBox.setVisibility(View.GONE);
            } else {
                holder.checkBox.setVisibility(View.VISIBLE);
            }
        } else {
            holder.phoneContainer.setVisibility( ! TextUtils.isEmpty(phoneNumber)  ? View.VISIBLE : View.GONE );
            holder.checkBox.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    public int getChildrenCount(int groupPosition) {
        try {
            // Returns 0 when the map is null, the name is not a key, or the position is out of
            // range, the last through the caught exception.
            if ( childItems != null && childItems.containsKey( groupNames.get(groupPosition) ) )  {
                return childItems.get( groupNames.get(groupPosition) ).size();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Get the group for the given position.
     *
     * @param groupPosition the position of the group for which data is requested
     * @return the group name at the given position, or null
     */
    public String getGroup(int groupPosition) {
        try {
            // Null when the list is null or the index is out of range.
            return groupNames != null ? groupNames.get(groupPosition) : null;
        } catch(IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int getGroupCount() {
        return groupNames != null ? groupNames.size() : 0;
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if ( convertView == null ) {
            convertView = inflateSectionView(parent);
        }

        SectionViewHolder holder = (SectionViewHolder) convertView.getTag();
        String group = getGroup(groupPosition);

        if (holder != null) {
            holder.titleText.setText(group);
            // The arrow points up while the header is expanded and down while collapsed.
            holder.arrowIcon.setImageResource( isExpanded ? R.drawable.icon_up : R.drawable.icon_down );
        }

        return convertView;
    }

    public int getResourceId(int attrResId) {
        return CommonUtil.getResourceId(context, attrResId);
    }

    public boolean hasStableIds() {
        return true;
    }

    public boolean isChildSelectable(int gPosition, int cPosition) {
        return false;
    }

    /**
     * Only swaps the reference; the list is not redrawn until the caller notifies the adapter.
     */
    public void setItems(Map<String, List<GroupUser>> childItems) {
        this.childItems = childItems;
    }

    public void setCheckeds(HashMap<String, GroupUser> checkedUsers) {
        this.checkedUsers = checkedUsers;
    }

    @Override
    public void onClick(View v) {

    }

    class UserViewHolder {
        RoundedImageView profilePic;
        TextView nameText;
        TextView phoneText;
        CheckBox checkBox;
        LinearLayout userListLayout;
        LinearLayout phoneContainer;
    }

    class SectionViewHolder {
        ImageView arrowIcon;
        TextView titleText;
        TextView extraText;
    }

    /**
     * Of these callbacks, the adapter itself calls only checklist, on each row tap.
     */
    public interface OnCheckedListener {
        void checklist(GroupUser gUser, int parantsPosition, int childPosition);
        void checkedAll();
        void unCheckedAll();
        void showProfile(GroupUser gUser);
        void onSendSms();
    }

}
