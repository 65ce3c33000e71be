/*
 * Binds a contacts-management row whose root view may itself be a switch. onBind sets the switch
 * from the item's value, and a click anywhere on the row reports its adapter position to the
 * listener.
 */
package net.brabevel.oitalk.settings.adapter.vh;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;

import java.util.List;

import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.settings.model.data.ContactsManageItem;

public class VHContactsManageItemT0 extends BaseViewHolder<ContactsManageItem, OnRecyclerItemClickListener> {
    private SwitchCompat checkBox = null;

    public VHContactsManageItemT0(@NonNull View itemView, OnRecyclerItemClickListener listener) {
        super(itemView, listener);

        View.OnClickListener clickListener = v -> notifyItemClicked(v);
        // Only a root that is a SwitchCompat gets a switch. With any other layout checkBox stays
        // null and onBind changes nothing.
        if (itemView instanceof SwitchCompat) {
            checkBox = (SwitchCompat) itemView;
        }


        itemView.setOnClickListener(clickListener);
    }

    private void notifyItemClicked(View v) {
        if (getListener() == null) {
            return;
        }

        getListener().onItemClicked(getAbsoluteAdapterPosition());
    }


    @Override
    public void onBind(ContactsManageItem item, @NonNull List<Object> payloads) {
        if (checkBox != null) {
            // The value must be a non-null Boolean, because null fails on unboxing.
            checkBox.setChecked((boolean) item.getValue());
        }
    }
}
