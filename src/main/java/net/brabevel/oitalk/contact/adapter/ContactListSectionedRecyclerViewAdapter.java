/*
 * Sectioned wrapper for the contact list that overrides a single thing. For view type -1 it
 * inflates the contact section row and returns a VHSection header holder, and it leaves all other
 * view types to the superclass.
 */
package net.brabevel.oitalk.contact.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;

public class ContactListSectionedRecyclerViewAdapter extends SectionedRecyclerViewAdapter {
    public ContactListSectionedRecyclerViewAdapter(Context context, BaseRecyclerViewAdapter adapter, OnRecyclerItemClickListener listener) {
        super(context, adapter, listener);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // -1 is the section header view type
        if(viewType == -1) {
            // The expandable contact sectioned adapter inflates this same header layout, so both
            // lists draw section headers from one resource.
            View itemView = inflate(R.layout.layout_contact_list_section_item_row, parent);
            return new VHSection(itemView, getListener());
        }

        return super.onCreateViewHolder(parent, viewType);
    }
}
