/*
 * Backs one page of an emoticon grid: each cell is an emoticons_item view, recycled when possible,
 * and a tap on its image passes that cell's emoticon string to the KeyClickListener given at
 * construction. The page number is only stored and handed back by getPageNumber, and item ids are
 * plain positions.
 */
package net.brabevel.oitalk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import net.brabevel.oitalk.R;

public class EmoticonsGridAdapter extends BaseAdapter {
    Context context;
    private ArrayList<String> emoticons;
    private int pageNumber;
    KeyClickListener keyClickListener;

    public EmoticonsGridAdapter(Context context, ArrayList<String> objects, int pageNumber, KeyClickListener keyClickListener) {
        this.context = context;
        this.emoticons = objects;
        this.pageNumber = pageNumber;
        this.keyClickListener = keyClickListener;
    }

    @Override
    public int getCount() {
        return emoticons.size();
    }

    @Override
    public String getItem(int position) {
        return emoticons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so layout parameters on the item file's root are not
            // applied.
            view = inflater.inflate(R.layout.emoticons_item, null);
        }



        final String emoticon = emoticons.get(position);

        ImageView keyImageView = view.findViewById(R.id.item);
        // A fresh listener is attached on every bind so a recycled cell reports the emoticon of
        // its current position rather than the one it was first built for.
        keyImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                keyClickListener.keyClickedIndex(emoticon);
            }
        });

        return view;
    }

    /**
     * We need the interface to respond to clicks on each key.
     */
    public interface KeyClickListener {
        public void keyClickedIndex(String emoticon);
    }






}
