/*
 * Spinner adapter over a list of strings. findPos maps a code to its position in the list. The two
 * view methods attach small holders to the views that BaseSpinnerAdapter creates. Each holder is
 * cached in its view's tag, so a recycled view reuses the holder instead of looking up its
 * children again.
 */
package net.brabevel.oitalk.account.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseSpinnerAdapter;

public class PhoneNumberSpinnerAdapter extends BaseSpinnerAdapter<String> {

    public PhoneNumberSpinnerAdapter(@NonNull Context context, int resId, int textViewResId, List<String> objects) {
        super(context, resId, textViewResId, objects);
    }

    /**
     * Returns the index of the first item equal to countryCode, or the last index when the code is
     * empty or not found. For example, with items [A, B, C], "B" gives 1 and "Z" gives 2.
     */
    public int findPos(String countryCode) {
        int count = getCount();
        // An empty adapter has no fallback position, so -1 is returned.
        if (count <= 0) return -1;
        if (Utils.isEmpty(countryCode)) {
            return count-1;
        }
        for (int i = 0; i < count; i++) {
            if (getItem(i).equals(countryCode)) return i;
        }
        return count-1;
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);

        // A tag that is already set means this view was bound before and holds a TextViewHolder;
        // the cast assumes no other kind of tag is stored on these views.
        TextViewHolder holder = view.getTag() != null ?
                (TextViewHolder) view.getTag() :
                new TextViewHolder(view);

        String country = getItem(position);
        holder.bind(country);

        return view;
    }

    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        // The holder is created only to hide the icon and divider on first use; the text shown is
        // whatever super.getView set.
        IconTextViewHolder holder = view.getTag() != null ?
                (IconTextViewHolder) view.getTag() :
                new IconTextViewHolder(view);
        return view;
    }

    /**
     * Holds the standard android.R.id.text1 view and stores itself as the view's tag so that later
     * calls can reuse it.
     */
    class TextViewHolder {
        public TextView textView;

        public TextViewHolder(View view) {
            textView = view.findViewById(android.R.id.text1);
            view.setTag(this);
        }

        public void bind(String country) {
            // A layout without text1 leaves textView null, and binding then does nothing.
            if (textView == null) return;
            textView.setText(country);
        }
    }

    /**
     * Holder for the closed spinner view; it looks up the icon, text and divider views and hides
     * the icon and the divider.
     */
    class IconTextViewHolder {
        public View iconView;
        public TextView textView;
        public View dividerView;

        public IconTextViewHolder(View view) {
            iconView = view.findViewById(R.id.icon_symbol);
            textView = view.findViewById(R.id.tv_text);
            dividerView = view.findViewById(R.id.v_div);

            // Either view may be absent from the layout, hence the null checks.
            if (iconView != null) iconView.setVisibility(View.GONE);
            if (dividerView != null) dividerView.setVisibility(View.GONE);

            view.setTag(this);
        }

        public void bind(String country) {
            if (textView == null) return;
            textView.setText(country);
        }
    }
}
