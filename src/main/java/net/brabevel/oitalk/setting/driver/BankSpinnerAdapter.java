/*
 * Binds a list of strings into a spinner, with one layout for the closed spinner and another for
 * its drop-down rows. Each row keeps a small holder in its view tag, so a recycled view is
 * re-bound without looking its TextView up again. In the closed spinner the entry at position 0 is
 * coloured font_level46 and every other entry font_level1. Drop-down rows get the text only.
 */
package net.brabevel.oitalk.setting.driver;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.util.List;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.adapter.BaseSpinnerAdapter;

public class BankSpinnerAdapter extends BaseSpinnerAdapter<String> {
    public BankSpinnerAdapter(@NonNull Context context, int viewLayoutId, int nComSpinnerTextColor, List<String> list) {
        super(context, viewLayoutId, nComSpinnerTextColor, list);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The base adapter supplies the inflated or recycled row view, so this method only binds
        // the text.
        convertView = super.getDropDownView(position, convertView, parent);

        BankDropDownHolder holder;
        // A tag means this view was bound before and already carries its holder.
        if(convertView.getTag() != null) {
            holder = (BankDropDownHolder) convertView.getTag();
        }
        else {
            holder = new BankDropDownHolder(convertView);
        }

        String item = getItem(position);
        if(item != null)
            holder.bindText(item);

        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = super.getView(position, convertView, parent);
        BankItemHolder holder;
        if(convertView.getTag() != null) {
            holder = (BankItemHolder) convertView.getTag();
        }
        else {
            holder = new BankItemHolder(convertView);
        }

        String item = getItem(position);
        if(item != null)
            holder.bindTextAndColor(item, position == 0? R.color.font_level46 : R.color.font_level1);

        return convertView;
    }

    class BankDropDownHolder {
        public TextView textView;

        public BankDropDownHolder(View view) {
            textView = view.findViewById(android.R.id.text1);
            // Storing the holder as the tag is what lets the getTag() check reuse it on the next
            // call.
            view.setTag(this);
        }

        public void bindText(String item) {
            if(textView == null)
                return;

            textView.setText(item);
        }
    }

    class BankItemHolder {
        public TextView textView;

        public BankItemHolder(View view) {
            textView = view.findViewById(R.id.tv_text);
            view.setTag(this);
        }

        public void bindText(String item) {
            if(textView == null)
                return;

            textView.setText(item);
        }

        public void bindTextAndColor(String item, int colorResId) {
            if(textView == null)
                return;

            textView.setText(item);
            // getContext() comes from the enclosing adapter, so the colour resource resolves
            // against the adapter's context.
            textView.setTextColor(ContextCompat.getColor(getContext(), colorResId));
        }
    }
}
