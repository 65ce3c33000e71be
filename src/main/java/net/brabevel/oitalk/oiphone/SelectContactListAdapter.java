package net.brabevel.oitalk.oiphone;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import net.brabevel.common.imageloader.PicassoImageLoader;
import net.brabevel.common.util.CommonUtil;
import net.brabevel.common.util.PhoneNumberUtils;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.contact.AccountContacts;
import net.brabevel.oitalk.contact.model.Contact;

/**
 * Binds a list of phone contacts to rows that show the name, the formatted number with the search
 * text highlighted, and an avatar. The avatar is the account-contact thumbnail when
 * AccountContacts knows the number, or the uninstalled placeholder otherwise. Tapping a row or an
 * avatar goes to the two OnItemClickListener methods. setItems swaps in a new list and search
 * term, which the next binds use.
 */
public class SelectContactListAdapter extends RecyclerView.Adapter<SelectContactListAdapter.ContactViewHolder> implements View.OnClickListener {

    private Context context = null;
    private List<Contact> contacts = null;
    private OnItemClickListener itemClickListener = null;
    /**
     * The current search term; onBindViewHolder strips its dashes before highlighting.
     */
    private String searchText = "";

    public SelectContactListAdapter(Context context, List<Contact> organization, OnItemClickListener itemClickListener) {
        this.context = context;
        this.contacts = organization;
        this.itemClickListener = itemClickListener;
    }

    /**
     * Returns null when the list is null or the position is out of range, because the exception
     * from get is caught; onBindViewHolder skips such rows.
     */
    public Contact getItem(int position) {
        try {
            return contacts != null ? contacts.get(position) : null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return contacts != null ? contacts.size() : 0;
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        final Contact contact = getItem(position);
        final int itemPosition = position;
        if (contact == null) {
            return;
        }

        holder.tvName.setText(nonNullText(contact.name));
        // The number is formatted and then converted for display, and the dashes are removed again
        // before highlighting. The search term is also stripped of dashes, so both texts passed to
        // highlightText have none.
        String phoneNumber = PhoneNumberUtils.formatNumber(contact.phone_num);
        phoneNumber = PhoneNumberUtils.getDisplayPhoneNumber(phoneNumber);
        holder.tvPhonenumber.setText(highlightText(phoneNumber.replace("-",""), searchText.replace("-","")));

        // Registered numbers get their account thumbnail, or the installed default image if that
        // URL is empty; unregistered numbers get the uninstalled image.
        final boolean isRegistered = isContactRegistered(contact);
        if(isRegistered) {
            loadAvatar(getThumbUrl(contact.phone_num), holder.ivProfile);
        } else {
            loadDefaultAvatar(R.drawable.oitalk_profile_01_uninstall, holder.ivProfile);
        }

        // The tag stores the bound position on the row view.
        holder.itemView.setTag(itemPosition);

        // Each bind attaches fresh listeners that capture this row's contact, so a recycled view
        // always reports the contact it currently shows.
        holder.rlRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onClick(contact);
            }
        });

        holder.ivProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onClickProfile(contact);
            }
        });
    }

    private void loadDefaultAvatar(int resourceId, RoundedImageView v) {
        try {
            PicassoImageLoader.loadImage(resourceId, v, R.drawable.oitalk_profile_01_install, R.drawable.oitalk_profile_01_install);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty URL falls back to the installed default image through loadDefaultAvatar; loader
     * exceptions are printed and ignored.
     */
    private void loadAvatar(String url, RoundedImageView v) {
        try {
            if(!TextUtils.isEmpty(url)) {
                PicassoImageLoader.loadImage(url, v, R.drawable.oitalk_profile_01_install, R.drawable.oitalk_profile_01_install);
            } else {
                loadDefaultAvatar(R.drawable.oitalk_profile_01_install, v);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Colours the keyword inside the text using CommonUtil's span helper.
     */
    private SpannableStringBuilder highlightText(String text, String keyword) {
        return CommonUtil.getSpannableString(context, text, keyword, R.color.oiphone_settings_list_color);
    }

    /**
     * Turns null or empty names into an empty string for the name label.
     */
    private String nonNullText(String str) {
        return TextUtils.isEmpty(str) ? "" : str;
    }

    private String getThumbUrl(String phoneNumber) {
        return AccountContacts.getPhotoThumbUrl(App.getAccountId(), phoneNumber);
    }

    private boolean isAccountContact(String phoneNumber) {
        return AccountContacts.isExsit(App.getAccountId(), phoneNumber);
    }

    private boolean isContactRegistered(Contact contact) {
        return AccountContacts.isExsit(App.getAccountId(), contact.phone_num);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.oiphone_select_contact_list_row, parent, false);
        final ContactViewHolder holder = new ContactViewHolder(view);
        return holder;
    }

    public void setItems(List<Contact> contacts, String searchText) {
        this.contacts = contacts;
        this.searchText = searchText;
    }

    public class ContactViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rlRow;
        public RoundedImageView ivProfile;
        public TextView tvName;
        public TextView tvPhonenumber;

        public ContactViewHolder(View itemView) {
            super(itemView);

            rlRow = (RelativeLayout) itemView.findViewById(R.id.rl_row);
            ivProfile = (RoundedImageView) itemView.findViewById(R.id.ni_profile_pic);
            tvName = (TextView) itemView.findViewById(R.id.name);
            tvPhonenumber = (TextView) itemView.findViewById(R.id.phone_number);

            // The whole item view is routed to the adapter's empty onClick, so only the row and
            // avatar listeners set in onBindViewHolder do anything.
            itemView.setOnClickListener(SelectContactListAdapter.this);
        }
    }

    public interface OnItemClickListener {
        void onClick(final Contact contact);
        void onClickProfile(Contact contact);
    }
}
