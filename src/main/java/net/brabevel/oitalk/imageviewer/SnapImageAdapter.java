/*
 * RecyclerView adapter that lists _File thumbnails, each drawn by a VHSnapItem that shares one
 * Glide base request. The selection is kept as the selected flag on each item, and
 * setSelectedPosition updates the flags and then redraws the whole list.
 */
package net.brabevel.oitalk.imageviewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.GlideRequest;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.api.model._File;

public class SnapImageAdapter extends BaseRecyclerViewAdapter<_File, OnRecyclerItemClickListener, BaseViewHolder<_File, OnRecyclerItemClickListener>> {

    /**
     * Built once per adapter and shared by all holders, which clone it again before each load so
     * the shared settings stay unchanged.
     */
    private final GlideRequest<Drawable> thumbRequest;

    public SnapImageAdapter(Context context, OnRecyclerItemClickListener listener){
        super(context, listener);
        thumbRequest = GlideApp.with(context)
                .asDrawable()
                .centerCrop()
                .clone();
    }

    @Override
    public BaseViewHolder<_File, OnRecyclerItemClickListener> onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflate(R.layout.layout_snap_image_list_item, parent, false);
        VHSnapItem vh = new VHSnapItem(view, getListener(), thumbRequest);
        return vh;
    }

    @Override
    public long getItemId(int position) {
        _File data = getItem(position);
        if(data != null){
            return data.getItemId();
        }
        return super.getItemId(position);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setSelectedPosition(RecyclerView rv, int position){
        if(rv == null){
            return;
        }
        for(int i = 0; i < getItemCount(); i++){
            _File d = getItem(i);
            if(d != null){
                d.setSelected(i == position);
            }
        }
        rv.post(()->{
            notifyDataSetChanged();
        });
    }

}
