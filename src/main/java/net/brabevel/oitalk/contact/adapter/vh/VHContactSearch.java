/*
 * Holds the search bar row of the contact list. The edit field is configured once at creation, and
 * text changes it reports are forwarded to the listener's onTextChanged. Tapping the row opens the
 * soft keyboard, and binding an item does nothing.
 */
package net.brabevel.oitalk.contact.adapter.vh;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Guideline;

import java.util.List;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.api.model.AccountContact;
import net.brabevel.oitalk.contact.OnContactListRecyclerItemClickListener;
import net.brabevel.oitalk.customview.CustomEditTextView;
import net.brabevel.oitalk.keyboard.SoftKeyboard;

public class VHContactSearch extends BaseViewHolder<AccountContact, OnContactListRecyclerItemClickListener> {
    private CustomEditTextView searchView = null;

    public VHContactSearch(View itemView, OnContactListRecyclerItemClickListener listener) {
        super(itemView, listener);

        Guideline guideline = (Guideline) findViewById(R.id.gd_left);
        guideline.setGuidelineBegin(getDimensionPixelSize(R.dimen.dimen_14dp));

        searchView = (CustomEditTextView) findViewById(R.id.et_search);
        searchView.setHint(getString(R.string.search_hint_name_and_phone), R.color.color_text_type96);
        searchView.setOnCustomEditTextViewListener(text -> notifyTextChanged(text));
        searchView.removeTextChangedListener();
        searchView.addTextChangedListener();

        itemView.setOnClickListener(v -> {
            openKeyboard(v);
        });
    }

    private void notifyTextChanged(String text) {
        // Text changes are dropped while no listener is attached.
        if(getListener() != null) {
            getListener().onTextChanged(text);
        }
    }

    private static void openKeyboard(View v) {
        SoftKeyboard.open(v);
    }

    /**
     * Binding never touches the field, so text the user has already typed stays in place when the
     * row is rebound.
     */
    @Override
    public void onBind(AccountContact item, @NonNull List<Object> payloads) {

    }
}
