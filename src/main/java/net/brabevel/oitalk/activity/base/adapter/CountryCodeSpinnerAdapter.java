/*
 * Shows a spinner of region code strings. The closed view shows a plus sign and the code that
 * CountryCodes returns for the selected item. Each drop-down row shows the item followed by that
 * formatted code. Rows are bound through small holders stored as the view tag, so recycled views
 * skip repeated view lookups. findPos turns a stored value back into a position, and
 * getCountryCode and getRegionCode turn a position into text for the caller.
 */
package net.brabevel.oitalk.activity.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import net.brabevel.common.util.CountryCodes;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.R;

public class CountryCodeSpinnerAdapter extends BaseSpinnerAdapter<String> {

    public CountryCodeSpinnerAdapter(@NonNull Context context, int dropDownResId, int layoutResId, List<String> items) {
        super(context, dropDownResId, layoutResId, items);
    }

    private String formatCountryCode(@NonNull String regionCode) {
        // Prefixes the CountryCodes lookup result with a plus sign, so a result of 1 becomes "+1".
        return "+" + CountryCodes.getInstance().getCountryCode(regionCode);
    }

    /**
     * Returns -1 for an empty adapter and 0 when the value is empty or matches no item. Otherwise
     * it returns the index of the first item equal to the value.
     */
    public int findPos(String value) {

        int findPos = -1;

        int count = getCount();

        if (count <= 0) {
            return findPos;
        }

        if (Utils.isEmpty(value)) {
            return 0;
        }

        for (int i = 0; i < count; i++) {

            String regionCode = getItem(i);

            if (regionCode.equals(value)) {
                return i;
            }
        }

        return 0;
    }

    public String getCountryCode(int position) {

        // An out-of-range position gives an empty string instead of a formatted code.
        return getItem(position) != null ? formatCountryCode(getItem(position)) : "";
    }

    @NonNull
    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        convertView = super.getDropDownView(position, convertView, parent);

        CountryDropDownHolder holder;
        // Any non-null tag is cast to this holder type, so the root of the drop-down layout must
        // carry no other tag.
        if (convertView.getTag() != null) {
            holder = (CountryDropDownHolder) convertView.getTag();
        } else {
            holder = new CountryDropDownHolder(convertView);
        }

        String item = getItem(position);

        if (item != null) {
            holder.setText(Utils.getStringAppend(item, " ", formatCountryCode(item)));
        }

        return convertView;
    }

    public String getRegionCode(int position) {

        String item = getItem(position);
        // Passes the item to CountryCodes, and returns an empty string for an out-of-range
        // position.
        return item != null ? CountryCodes.getInstance().getRegionCode(item) : "";
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        convertView = super.getView(position, convertView, parent);

        CountryViewHolder holder;
        if (convertView.getTag() != null) {
            holder = (CountryViewHolder) convertView.getTag();
        } else {
            holder = new CountryViewHolder(convertView);
        }

        String item = getItem(position);

        // Enabled and clickable states are applied on every bind, so a setEnabled or setClickable
        // change reaches a recycled view the next time it is drawn.
        if (item != null) {

            holder.setText(formatCountryCode(item));
            holder.setEnabled(isEnabled());
            holder.setClickable(isClickable());
        }

        return convertView;
    }

    class CountryDropDownHolder {
        TextView textView;

        public CountryDropDownHolder(View root) {
            textView = root.findViewById(android.R.id.text1);
            root.setTag(this);
        }

        public void setText(String text) {

            if (textView == null) {
                return;
            }

            textView.setText(text);
        }
    }

    class CountryViewHolder {
        View symbolView;
        TextView textView;

        public CountryViewHolder(View root) {
            symbolView = root.findViewById(R.id.v_symbol);
            textView = root.findViewById(R.id.tv_text);
            root.setTag(this);
        }

        public void setClickable(boolean clickable) {

            if (symbolView != null) {
                symbolView.setClickable(clickable);
            }

            if (textView != null) {
                textView.setClickable(clickable);
            }
        }

        public void setEnabled(boolean enabled) {

            if (symbolView != null) {
                symbolView.setEnabled(enabled);
            }

            if (textView != null) {
                textView.setEnabled(enabled);
            }
        }

        public void setText(String text) {

            if (textView == null) {
                return;
            }

            textView.setText(text);
        }
    }
}
