/*
 * Adds section headers to the settings list by wrapping an item adapter. View type -1 makes a
 * VHSection from the settings sectioned layout with the shared listener, and every other type is
 * built by the superclass.
 */
package net.brabevel.oitalk.settings.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;

public class SettingsSectionedRecyclerViewAdapter extends SectionedRecyclerViewAdapter {


    public SettingsSectionedRecyclerViewAdapter(@NonNull Context context, @NonNull BaseRecyclerViewAdapter adapter, @NonNull OnRecyclerItemClickListener listener) {
        super(context, adapter, listener);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // -1 is the section header view type
        if (viewType == -1) {
            return new VHSection(inflate(R.layout.layout_settings_list_sectioned, parent), getListener());
        }
        // Any view type other than -1, including 0, is left to the superclass to create.
        return super.onCreateViewHolder(parent, viewType);
    }
}
