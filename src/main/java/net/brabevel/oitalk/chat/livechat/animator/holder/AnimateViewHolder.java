/*
 * Base view holder for list item animations: subclasses must supply add and remove animations that
 * take a listener, and may override the empty hooks run before animating.
 */
package net.brabevel.oitalk.chat.livechat.animator.holder;

import android.view.View;

import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.recyclerview.widget.RecyclerView;

public abstract class AnimateViewHolder extends RecyclerView.ViewHolder {


    public AnimateViewHolder(View itemView) {
        super(itemView);
    }

    public void preAnimateAddImpl() {
    }


    public void preAnimateRemoveImpl(){
    }

    public abstract void animateRemoveImpl(ViewPropertyAnimatorListener listener);
    public abstract void animateAddImpl(ViewPropertyAnimatorListener listener);
}
