/*
 * Turns a list of AccountContact items into a mixed contact list whose rows are chosen per item by
 * a numeric view type. getItemViewType reads the type from the contact, and onCreateViewHolder
 * maps it to a layout and holder class. The Glide request configured in the constructor is shared
 * by the holders that show profile images. A diff callback treats contacts with the same item id
 * as the same row and compares their contents with equals.
 */
package net.brabevel.oitalk.contact.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import java.util.List;

import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.GlideRequests;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseDiffCallback;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.api.model.AccountContact;
import net.brabevel.oitalk.contact.OnContactListRecyclerItemClickListener;
import net.brabevel.oitalk.contact.adapter.vh.VHContactSearch;
import net.brabevel.oitalk.contact.adapter.vh.VHInstaller;
import net.brabevel.oitalk.contact.adapter.vh.VHNewContact;
import net.brabevel.oitalk.contact.adapter.vh.VHUninstaller;

public class ContactListAdapter extends BaseRecyclerViewAdapter<AccountContact, OnContactListRecyclerItemClickListener, BaseViewHolder<AccountContact, OnContactListRecyclerItemClickListener>> {
    /**
     * These codes are compared against AccountContact.getViewType in getItemViewType and
     * onCreateViewHolder; FAVORITES has no branch of its own there, so it gets the uninstaller
     * row.
     */
    public static final int VIEW_TYPE_PROFILE = 0;
    public static final int VIEW_TYPE_NEW_CONTACTS = 1;
    public static final int VIEW_TYPE_FAVORITES = 2;
    public static final int VIEW_TYPE_INSTALLER = 3;
    public static final int VIEW_TYPE_UNINSTALLER = 4;
    public static final int VIEW_TYPE_SEARCH = 5;
    private GlideRequest<Drawable> glideRequest;

    public ContactListAdapter(Context context, OnContactListRecyclerItemClickListener listener, GlideRequests requests) {
        super(context, listener);
        // fitCenter is set once here, and holders that load images clone the request before adding
        // their own placeholders.
        glideRequest = requests.asDrawable().fitCenter();
    }

    @Override
    public long getItemId(int position) {
        // -1 is returned for a position whose item is null.
        long id = -1L;
        AccountContact contact = getItem(position);
        if(contact != null) {
            id = contact.getItemId();
        }

        return id;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = VIEW_TYPE_PROFILE;
        AccountContact contact = getItem(position);
        if(contact != null) {
            viewType = contact.getViewType();
        } else {
            viewType = VIEW_TYPE_UNINSTALLER;
        }

        return viewType;
    }

    @NonNull
    @Override
    public BaseViewHolder<AccountContact, OnContactListRecyclerItemClickListener> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = null;
        // NEW_CONTACTS maps to VHNewContact, and PROFILE and INSTALLER both map to VHInstaller on
        // the same row layout. SEARCH maps to the search bar, and UNINSTALLER, FAVORITES and any
        // other value fall through to the uninstaller row.
        if(viewType == VIEW_TYPE_NEW_CONTACTS) {
            itemView = inflate(R.layout.layout_contact_item_row, parent);
            return new VHNewContact(itemView, getListener(), glideRequest);
        } else if(viewType == VIEW_TYPE_PROFILE || viewType == VIEW_TYPE_INSTALLER) {
            itemView = inflate(R.layout.layout_contact_item_row, parent);
            return new VHInstaller(itemView, getListener(), glideRequest);
        } else if(viewType == VIEW_TYPE_SEARCH) {
            itemView = inflate(R.layout.layout_search_bar, parent);
            return new VHContactSearch(itemView, getListener());
        }

        itemView = inflate(R.layout.layout_contact_uninstaller_item_row, parent);
        return new VHUninstaller(itemView, getListener(), glideRequest);
    }

    /**
     * Inner non-static class, so each instance keeps a reference to its enclosing adapter.
     */
    class AccountContactDiffCallback extends BaseDiffCallback<AccountContact> {
        public AccountContactDiffCallback(List<AccountContact> oldItems, List<AccountContact> newItems) {
            super(oldItems, newItems);
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            AccountContact oldObj = getOldItems().get(oldItemPosition);
            AccountContact newObj = getNewItems().get(newItemPosition);
            // Identity is the item id alone, so a contact whose fields changed but whose id did
            // not is treated as the same row and then checked by areContentsTheSame.
            return oldObj.getItemId() == newObj.getItemId();
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            final AccountContact oldObj = getOldItems().get(oldItemPosition);
            final AccountContact newObj = getNewItems().get(newItemPosition);
            return oldObj.equals(newObj);
        }
    }
}
