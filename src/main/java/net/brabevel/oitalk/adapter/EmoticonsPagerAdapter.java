/*
 * Splits the emoticon list into pages of emoticonsPerPage entries and shows each page as a
 * GridView backed by its own EmoticonsGridAdapter, all sharing one KeyClickListener.
 * instantiateItem builds and adds the page view and returns it as the page key, which
 * isViewFromObject matches by identity and destroyItem removes again.
 */
package net.brabevel.oitalk.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import net.brabevel.oitalk.R;

public class EmoticonsPagerAdapter extends PagerAdapter {
    ArrayList<String> emoticons;
    Activity activity;
    EmoticonsGridAdapter.KeyClickListener keyClickListener;
    private int emoticonsPerPage = 24;

    public EmoticonsPagerAdapter(Activity ctx, ArrayList<String> emoticons, EmoticonsGridAdapter.KeyClickListener keyClickListener, int emoticonsPerPage) {
        this.emoticons = emoticons;
        this.activity = ctx;
        this.keyClickListener = keyClickListener;
        this.emoticonsPerPage = emoticonsPerPage;
    }

    @Override
    public void destroyItem(View container, int position, Object view) {
        ((ViewPager) container).removeView((View) view);
    }

    @Override
    public int getCount() {
        // Rounds up so a partial last page counts: 50 emoticons at 24 per page gives ceil(2.08) =
        // 3.
        return (int) Math.ceil((double)emoticons.size() / emoticonsPerPage);
    }

    @Override
    public Object instantiateItem(View collection, int position) {
        View v = activity.getLayoutInflater().inflate(R.layout.emoticons_grid, null);
        int offset = position * emoticonsPerPage;
        ArrayList<String> subKeys = new ArrayList<>();
        // Page 2 starts at offset 48, and the size check stops after index 49, leaving two
        // emoticons on that page.
        for (int k = offset; k < offset + emoticonsPerPage && k < emoticons.size(); k++) {
            subKeys.add(emoticons.get(k));
        }

        GridView grid_emoticons = v.findViewById(R.id.emoticons_grid);
        EmoticonsGridAdapter gridAdapter = new EmoticonsGridAdapter(activity.getApplicationContext(), subKeys, position, keyClickListener);
        grid_emoticons.setAdapter(gridAdapter);


        ((ViewPager) collection).addView(v);

        return v;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


}
