/*
 * Adapts a list of country strings for an Android spinner. The collapsed view shows only a dialing
 * code as "+code", and each drop-down row shows the string followed by " +code"; both codes come
 * from CountryCodeUtil.getCountryCode. Each view method inflates a layout only when there is no
 * view to recycle, and caches its android.R.id.text1 TextView in a ViewHolder tag. Callers can set
 * the collapsed view's text color and pixel size, and can swap the list that getCount, getItem and
 * the view methods read.
 */
package net.brabevel.oitalk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

import net.brabevel.common.util.CountryCodeUtil;
import net.brabevel.oitalk.R;

public class SpinnerAdapter extends ArrayAdapter<String> {
    private Context context = null;
    private List<String> items = null;
    private int resourceId = -1;
    private int dropDownResourceId = -1;
    /**
     * Text size in pixels for the collapsed view; only a positive value set through setFontSize
     * overrides the font_size_16 dimension.
     */
    private float fontSize = 0.0f;
    /**
     * Holds a color resource id, not a packed color: getView resolves it with
     * ContextCompat.getColor, so setFontColor must be given an R.color id.
     */
    private int fontColor = R.color.font_level1;

    public SpinnerAdapter(Context context, int textViewResourceId, List<String> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        items = objects;
        // The collapsed view and the drop-down rows use the same layout.
        dropDownResourceId = resourceId = textViewResourceId;
    }

    public SpinnerAdapter(Context context, int dropDownResourceId, int textViewResourceId, List<String> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        items = objects;
        this.dropDownResourceId = dropDownResourceId;
        resourceId = textViewResourceId;
    }

    /**
     * Builds the drop-down label by appending " +" and the code to the item, so an item whose code
     * is 82 becomes "<item> +82". A negative position yields an empty string without touching the
     * list.
     */
    private String formatItem(int position) {
        if (position < 0)
            return "";
        String cty = items.get(position);
        String code = String.valueOf(CountryCodeUtil.getCountryCode(cty));
        cty += " +";
        cty += code;
        return cty;
    }

    @Override
    public int getCount() {return items != null ? items.size() : 0;}

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled view already carries its ViewHolder tag, so text1 is looked up once per
        // inflated view.
        if(view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(dropDownResourceId, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.textView = (TextView)view.findViewById(android.R.id.text1);
            view.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        String item = items.get(position);
        // An empty or null item leaves the reused view's previous text and style unchanged.
        if(holder != null && !TextUtils.isEmpty(item)) {
            holder.textView.setText(formatItem(position));
            holder.textView.setTextColor(Color.BLACK);
            holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.font_size_14));
        }
        return view;
    }

    @Override
    public String getItem(int position) {
        try {
            return items != null ? items.get(position) : "";
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns the index of the first entry equal to item. It returns -1 when the list is empty,
     * when item is null or empty, or when no entry matches.
     */
    public int getItemIndex(String item) {
        if(getCount() == 0 || TextUtils.isEmpty(item))
            return -1;
        for(int i = 0; i < getCount(); i ++) {
            if(getItem(i).equals(item)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if(view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(resourceId, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.textView = (TextView)view.findViewById(android.R.id.text1);
            view.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        String item = items.get(position);
        if(holder != null && !TextUtils.isEmpty(item)) {
            String code = String.valueOf(CountryCodeUtil.getCountryCode(item));
            code = "+" + code;
            holder.textView.setText(code);
            int colorId = ContextCompat.getColor(context, fontColor);
            holder.textView.setTextColor(colorId);
            // A positive custom size also switches the text to left, vertically centred gravity;
            // the default size keeps the gravity the layout was inflated with.
            if (fontSize > 0.0f) {
                holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                holder.textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            } else {
                holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.font_size_16));
            }
        }
        return view;
    }

    public void setFontColor(int fontColor) {
        this.fontColor = fontColor;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public void setItems(List<String> items) { this.items = items;}

    class ViewHolder {
        public TextView textView;
    }
}
