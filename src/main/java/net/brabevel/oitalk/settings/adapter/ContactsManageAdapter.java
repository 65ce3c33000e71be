/*
 * Lists ContactsManageItem rows in one of two layouts chosen by each item's type. getItemViewType
 * passes the item's type through as the view type, and onCreateViewHolder maps 0 to
 * VHContactsManageItemT0 and any other value to VHContactsManageItemT1. Both holders get the
 * adapter's click listener.
 */
package net.brabevel.oitalk.settings.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.settings.adapter.vh.VHContactsManageItemT0;
import net.brabevel.oitalk.settings.adapter.vh.VHContactsManageItemT1;
import net.brabevel.oitalk.settings.model.data.ContactsManageItem;

public class ContactsManageAdapter extends BaseRecyclerViewAdapter<ContactsManageItem, OnRecyclerItemClickListener, BaseViewHolder<ContactsManageItem, OnRecyclerItemClickListener>> {

    public ContactsManageAdapter(@NonNull Context context, @NonNull OnRecyclerItemClickListener listener) {
        super(context, listener);
    }

    @Override
    public @NonNull
    BaseViewHolder<ContactsManageItem, OnRecyclerItemClickListener> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // getItemViewType reports 0 for a position with no item, so such positions also get the T0
        // layout.
        if (viewType == 0) {
            return new VHContactsManageItemT0(inflate(R.layout.layout_contacts_manage_list_item_row_t0, parent), getListener());
        }

        // Every non-zero type ends up here, whether it is 1 or an unexpected value such as 5.
        return new VHContactsManageItemT1(inflate(R.layout.layout_contacts_manage_list_item_row_t1, parent), getListener());

    }

    @Override
    public int getItemViewType(int position) {
        ContactsManageItem item = getItem(position);
        return item != null ? item.getType() : 0;
    }
}
