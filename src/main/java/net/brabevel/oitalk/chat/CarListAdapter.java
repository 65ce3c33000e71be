/*
 * Recycler adapter for cars with two row kinds: an empty-slot row for a null car or a car with no
 * car_num, and a car row with an image otherwise.
 */
package net.brabevel.oitalk.chat;

import android.content.Context;
import android.view.ViewGroup;

import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.api.model.Car;
import net.brabevel.oitalk.chat.vh.VHCar;
import net.brabevel.oitalk.chat.vh.VHCarEmpty;

public class CarListAdapter extends BaseRecyclerViewAdapter<Car, OnRecyclerItemClickListener, BaseViewHolder<Car, OnRecyclerItemClickListener>> {

    private static final int VIEW_TYPE_EMPTY = 0;
    private static final int VIEW_TYPE_CAR = VIEW_TYPE_EMPTY + 1;

    public CarListAdapter(Context context, OnRecyclerItemClickListener listener) {
        super(context, listener);
    }

    @Override
    public int getItemViewType(int position) {
        Car car = getItem(position);
        int viewType = VIEW_TYPE_EMPTY;
        // For example, a Car whose car_num is empty gets VIEW_TYPE_EMPTY and is drawn with the
        // empty-car layout.
        if(car != null && !Utils.isEmpty(car.car_num)) {
            viewType = VIEW_TYPE_CAR;
        }
        return viewType;
    }

    @Override
    public BaseViewHolder<Car, OnRecyclerItemClickListener> onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == VIEW_TYPE_EMPTY) {
            return new VHCarEmpty(inflate(R.layout.layout_empty_car_item, parent, false), getListener());
        }
        // Only car rows receive an image loader: a Glide drawable request with centerCrop, built
        // for each holder from the adapter's context.
        return new VHCar(inflate(R.layout.layout_car_item, parent, false), getListener(), GlideApp.with(getContext()).asDrawable().centerCrop());
    }

}
