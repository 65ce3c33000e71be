/*
 * Placeholder row for an empty car list. It only passes the view and listener up and binds no
 * data.
 */
package net.brabevel.oitalk.chat.vh;

import android.view.View;

import androidx.annotation.NonNull;

import java.util.List;

import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.api.model.Car;

public class VHCarEmpty extends BaseViewHolder<Car, OnRecyclerItemClickListener> {
    public VHCarEmpty(@NonNull View itemView, OnRecyclerItemClickListener listener) {
        super(itemView, listener);
    }

    /**
     * Nothing is bound; whatever the layout shows comes from the inflated view alone.
     */
    @Override
    public void onBind(Car data, @NonNull List<Object> payloads) {

    }

}
