/*
 * Feeds an ExpandableListView with phone contacts grouped under section headers. The sections list
 * fixes the order of the groups, and each section string is a key into contactsMap for that
 * section's contacts, so setSection and setItems must be used together; neither one notifies the
 * list. Child rows show the name, the formatted number and a photo. A tap, a long press or the
 * call button on a row calls OnItemClickListener with that row's Contact. Lookups that fail on a
 * missing key, a null list or a bad index are caught and give a null item or a zero count.
 */
package net.brabevel.oitalk.oiphone;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import net.brabevel.common.imageloader.PicassoImageLoader;
import net.brabevel.common.util.PhoneNumberUtils;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.contact.AccountContacts;
import net.brabevel.oitalk.contact.model.Contact;

public class OiPhoneContactAdapter extends BaseExpandableListAdapter implements View.OnClickListener {
    private Context context = null;
    private LayoutInflater inflater = null;

    private List<String> sections = null;

    /**
     * Maps a section title to its contacts; a ConcurrentHashMap throws on null keys, and the
     * getters catch that.
     */
    private ConcurrentHashMap<String, List<Contact>> contactsMap = null;

    private OnItemClickListener listener = null;

    public OiPhoneContactAdapter(Context ctx, List<String> phoneSections, ConcurrentHashMap<String, List<Contact>> contacts, OnItemClickListener ofrs) {
        context = ctx;
        sections = phoneSections;
        inflater = LayoutInflater.from(ctx);

        contactsMap = contacts;
        listener = ofrs;
    }

    /**
     * Loads a drawable into the view with the installed-profile image as placeholder and error
     * image; loader exceptions are printed and ignored.
     */
    private void loadResourceImage(final int resId, final ImageView imageView) {
        try {
            PicassoImageLoader.loadImage(resId, imageView, R.drawable.oitalk_profile_01_install, R.drawable.oitalk_profile_01_install);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-empty URL is loaded with the installed-profile image as fallback; an empty or null URL
     * shows that image directly.
     */
    private void loadPhoto(final String photoUrl, final ImageView imageView) {
        try {
            if (!TextUtils.isEmpty(photoUrl)) {
                PicassoImageLoader.loadImage(photoUrl, imageView, R.drawable.oitalk_profile_01_install, R.drawable.oitalk_profile_01_install);
            } else {
                loadResourceImage(R.drawable.oitalk_profile_01_install, imageView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the stored thumbnail for this number under the current account id.
     */
    private String getPhotoUrl(final String phoneNumber) {
        return AccountContacts.getPhotoThumbUrl(App.getAccountId(), phoneNumber);
    }

    /**
     * Holds one contact row's views and is kept in the row's tag, so recycled rows skip
     * findViewById.
     */
    class ContactViewHolder {
        public LinearLayout userLayout;
        public RoundedImageView profileImage;
        public TextView nameText;
        public TextView phoneNumberText;
        public FrameLayout callButton;
    }

    class SectionViewHolder {
        public RelativeLayout sectionLayout;
        public TextView titleText;
        public TextView subtitleText;
    }

    /**
     * The listeners set here point at this adapter's onClick; getChildView replaces them with
     * per-contact listeners whenever it binds a contact.
     */
    private ContactViewHolder createContactHolder(View row) {
        ContactViewHolder holder = new ContactViewHolder();
        holder.userLayout = row.findViewById(R.id.ll_user_list);
        holder.profileImage = row.findViewById(R.id.ni_profile_pic);
        holder.nameText = row.findViewById(R.id.name);
        holder.phoneNumberText = row.findViewById(R.id.phone_number);
        holder.callButton = row.findViewById(R.id.fl_contact_call_btn);

        holder.userLayout.setOnClickListener(this);

        holder.callButton.setOnClickListener(this);

        return holder;
    }

    private View createContactRow(ViewGroup parent) {
        // attachToRoot is false because the list attaches the row itself; the parent is passed so
        // layout params resolve.
        View row = inflater.inflate(R.layout.list_oiphone_contact_items_row, parent, false);
        ContactViewHolder holder = createContactHolder(row);
        row.setTag(holder);

        return row;
    }

    /**
     * Only the title and the layout are looked up; the holder goes into the tag the same way
     * contact rows store theirs.
     */
    private View createSectionRow(ViewGroup parent) {
        View row = inflater.inflate(R.layout.layout_oiphone_contact_section, parent, false);
        SectionViewHolder holder = new SectionViewHolder();
        holder.titleText = row.findViewById(R.id.tv_title);
        holder.sectionLayout = row.findViewById(R.id.rl_oiphone_contact);

        row.setTag(holder);

        return row;
    }

    /**
     * A contact counts as installed when AccountContacts has an entry for its number under the
     * current account; this decides the photo source in getChildView.
     */
    private boolean isContactInstalled(final Contact contact) {
        return AccountContacts.isExsit(App.getAccountId(), contact.phone_num);
    }

    /**
     * Turns groupPosition into a section key and childPosition into an index in that section's
     * list; a missing key, a null sections list or an out-of-range index throws and gives null.
     */
    @Override
    public Contact getChild(int groupPosition, int childPosition) {
        Contact contact = null;
        try {
            if(contactsMap != null)
                contact = contactsMap.get(sections.get(groupPosition)).get(childPosition);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return contact;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions within the section, so a child id is unique only inside its group.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A recycled row is reused as given, so its holder always comes from the tag.
        if (convertView == null) {
            convertView = createContactRow(parent);
        }

        ContactViewHolder holder = (ContactViewHolder) convertView.getTag();
        final Contact contact = getChild(groupPosition, childPosition);

        if(holder != null && contact != null) {
            holder.nameText.setText(contact.name);
            // The number is formatted first and then converted for display.
            holder.phoneNumberText.setText(PhoneNumberUtils.getDisplayPhoneNumber(PhoneNumberUtils.formatNumber(contact.phone_num)));

            // Installed contacts show their account photo; all others show the uninstall
            // placeholder.
            if (isContactInstalled(contact))
                loadPhoto(getPhotoUrl(contact.phone_num), holder.profileImage);
            else
                loadResourceImage(R.drawable.oitalk_profile_01_uninstall, holder.profileImage);

            // Listeners are replaced on every bind so a recycled row acts on the contact it now
            // shows.
            holder.userLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSelectUser(contact);
                }
            });

            holder.userLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.showContactOptionListPopup(contact);
                    // Returning true consumes the long press, so the click listener does not
                    // also run when the finger lifts.
                    return true;
                }
            });

            holder.callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.oiCallConnect(contact);
                }
            });
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int count = 0;
        try {
            // containsKey covers a section with no entry; a null sections list or a null section
            // key throws inside the try, and the count stays 0.
            if (contactsMap != null && contactsMap.containsKey(sections.get(groupPosition))) {
                count = contactsMap.get(sections.get(groupPosition)).size();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    @Override
    public String getGroup(int groupPosition) {
        String section = null;
        // Only an out-of-range index is caught here; when sections is null the method returns null
        // without a lookup.
        try {
            if(sections != null)
                section = sections.get(groupPosition);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return section;
    }

    @Override
    public int getGroupCount() {
        return sections != null ? sections.size() : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if(convertView == null)
            convertView = createSectionRow(parent);
        SectionViewHolder holder = (SectionViewHolder) convertView.getTag();
        String header = getGroup(groupPosition);

        if(holder != null)
            holder.titleText.setText(header);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so with stable ids reported the list treats each position as
        // the same item across data changes.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows are not selectable list items; taps go to the listeners set on views inside the row
        // instead.
        return false;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Replaces the map reference only; call notifyDataSetChanged after also updating the sections
     * with setSection.
     */
    public void setItems(ConcurrentHashMap<String, List<Contact>> _contacts_map) {
        contactsMap = _contacts_map;
    }

    public void setSection(List<String> _sections) {
        sections = _sections;
    }

    /**
     * Callbacks for a row tap, the call button and a long press, each given the contact of the row
     * involved.
     */
    public interface OnItemClickListener {
        public void onSelectUser(Contact contact);
        public void oiCallConnect(Contact contact);
        public void showContactOptionListPopup(Contact contact);
    }
}
