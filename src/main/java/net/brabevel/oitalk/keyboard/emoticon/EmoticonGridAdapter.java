/*
 * Fills each cell of one emoticon grid page from a list of tag strings and forwards touches on
 * those cells to an OnItemClickListener. getView inflates or recycles a cell, whose ViewHolder
 * travels in the view's tag, then picks one of three renderings: the delete selector drawable, a
 * bundled resource for basic tags, or a Glide load of the tag's file path. Empty tags become blank
 * cells with every listener removed; getItem also returns an empty tag for a null list or an
 * out-of-range position. All icon sizing goes through setIconSize, so every icon view must sit in
 * a LinearLayout.
 */
package net.brabevel.oitalk.keyboard.emoticon;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.util.List;

import net.brabevel.oitalk.R;

public class EmoticonGridAdapter extends BaseAdapter {

    /**
     * Callbacks receive the cell's tag. onItemClickUp fires on every finger lift over a bound
     * cell, whether or not a click or long press happened, so callers can stop a repeating action
     * that onLongClick started.
     */
    public interface OnItemClickListener {
        public void onItemClick(String item);
        public void onItemClickUp();
        public void onLongClick(String item);
    }
    class ViewHolder {
        public ImageView icon;
    }
    private Context context;
    private List<String> items;
    private LayoutInflater inflater = null;
    /**
     * Fixed height in pixels applied to every cell on each bind, independent of the icon width and
     * height below.
     */
    private int itemHeight = 0;

    private int iconWidth = 0;
    private int iconHeight = 0;

    private RequestManager requestManager;

    private OnItemClickListener itemClickListener = null;

    public EmoticonGridAdapter(Context context, List<String> items, int itemHeight, int iconWidth, int iconHeight, OnItemClickListener itemClickListener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.itemHeight = itemHeight;
        this.iconWidth = iconWidth;
        this.iconHeight = iconHeight;
        // One RequestManager bound to the given context serves every icon load of this adapter.
        requestManager = Glide.with(context);
        this.itemClickListener = itemClickListener;
    }

    /**
     * A resId of zero or less clears the image, which getView uses with -1 to blank empty cells;
     * the size is set first either way, so blank cells keep the same footprint.
     */
    private void setResIcon(ImageView iconView, int resId) {
        if (iconView == null) {
            return;
        }
        setIconSize(iconView, iconWidth, iconHeight);
        if (requestManager != null && resId > 0) {
            requestManager.asBitmap().load(resId).into(iconView);
        }else {
            iconView.setImageDrawable(null);
        }
    }

    private void setUriIcon(ImageView iconView, String path) {
        if (iconView == null) {
            return;
        }
        setIconSize(iconView, iconWidth, iconHeight);
        if (requestManager != null && !TextUtils.isEmpty(path)) {
            requestManager.load(Uri.parse(path)).into(iconView);
        }else{
            iconView.setImageDrawable(null);
        }
    }

    private String toEmoticonPath(String tag) {
        return Emoticons.getEmoticonPath(tag, false);
    }

    private ViewHolder newViewHolder(View view) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.icon = view.findViewById(R.id.item);
        return viewHolder;
    }

    private View inflateItem(ViewGroup parent) {
        View view = this.inflater.inflate(R.layout.emoticons_item, parent, false);
        // The holder is stored as the view tag, so a recycled convertView carries its looked-up
        // ImageView and getView never repeats findViewById.
        view.setTag(newViewHolder(view));
        return view;
    }

    private void setItemHeight(View view, int height) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.height = height;
        view.setLayoutParams(lp);
    }

    private void setIconSize(ImageView iconView, int w, int h) {
        // The cast requires the icon's parent in emoticons_item to be a LinearLayout; any other
        // parent makes this throw ClassCastException.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iconView.getLayoutParams();
        lp.width = w;
        lp.height = h;
        iconView.setLayoutParams(lp);
    }

    @Override
    public int getCount() {
        return this.items != null ? items.size() : 0;
    }

    @Override
    public String getItem(int position) {
        // Returns "" instead of throwing for a null list or a bad position, and getView renders ""
        // as a blank, inert cell.
        if (this.items == null) { return ""; }
        try {
            return this.items.get(position);
        }catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflateItem(parent);
        }
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        String tag = getItem(position);
        // Applied on every bind, so new and recycled cells get the same height.
        setItemHeight(view, this.itemHeight);
        if (viewHolder != null) {
            if (!TextUtils.isEmpty(tag)) {
                if (Emoticons.isDelete(tag)) {
                    setIconSize(viewHolder.icon, iconWidth, iconHeight);
                    viewHolder.icon.setImageDrawable(ContextCompat.getDrawable(view.getContext(), R.drawable.img_keyboard_delete_selector));
                } else if (Emoticons.isBasicTag(tag)) {
                    setResIcon(viewHolder.icon, EmoticonTags.findBasicIconResByTag(tag, false));
                }else {
                    setUriIcon(viewHolder.icon, toEmoticonPath(tag));
                }
                // New listeners capturing this position's tag are installed on every bind,
                // replacing whatever a recycled view carried from its earlier position.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null){
                            itemClickListener.onItemClick(tag);
                        }
                    }
                });
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (itemClickListener != null){
                            itemClickListener.onLongClick(tag);
                        }
                        // Returning false leaves the long press unconsumed, so the view's own
                        // click handling still runs and onItemClick can also fire when the finger
                        // lifts.
                        return false;
                    }
                });
                view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            if (itemClickListener != null) {
                                itemClickListener.onItemClickUp();
                            }
                        }
                        // Returning false lets the event continue to the view's own click and
                        // long-click detection; this listener only observes ACTION_UP.
                        return false;
                    }
                });
            } else {
                // Recycled views must be reset here; otherwise a blank cell would keep the image
                // and listeners of the tag it showed before.
                setResIcon(viewHolder.icon, -1);
                view.setOnClickListener(null);
                view.setOnLongClickListener(null);
                view.setOnTouchListener(null);
            }
        }

        return view;
    }
}
