/*
 * Binds a notification toggle whose root view is the switch itself. Only switch changes made by
 * the user reach the listener, as the row's adapter position.
 */
package net.brabevel.oitalk.settings.adapter.vh;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;

import java.util.List;

import net.brabevel.common.Debug;
import net.brabevel.oitalk.activity.base.adapter.BaseViewHolder;
import net.brabevel.oitalk.activity.base.adapter.OnRecyclerItemClickListener;
import net.brabevel.oitalk.settings.model.data.NotificationItem;

public class VHNotificationItemT0 extends BaseViewHolder<NotificationItem, OnRecyclerItemClickListener> {
    private SwitchCompat switchView;
    /**
     * Set by any touch on the switch, and cleared once a change is handled or the row is rebound,
     * so user toggles can be told apart from setChecked calls. The touch handler returns false, so
     * the switch still handles the touch itself.
     */
    private boolean touched = false;

    public VHNotificationItemT0(@NonNull View itemView, OnRecyclerItemClickListener listener) {
        super(itemView, listener);
        switchView = (SwitchCompat) itemView;

        switchView.setOnTouchListener((v, event) -> {
            touched = true;
            return false;
        });

        switchView.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // 사용자에 의한 터치가 없는 경우 그냥 반환한다.
            if (!touched) {
                return;
            }

            touched = false;

            if (getListener() == null) {
                return;
            }

            getListener().onItemClicked(getAbsoluteAdapterPosition());
        });
    }

    @Override
    public void onBind(NotificationItem item, @NonNull List<Object> payloads) {
        if (switchView != null) {
            switchView.setText(item.getLabel());
            Debug.trace("************** 알림 플래그 = " + ((Boolean) item.getValue()).booleanValue());
            // Cleared before setChecked, so a change fired by rebinding returns early instead of
            // reaching the listener. For example, showing true on a recycled switch that was false
            // hits this early return. The value must be a non-null Boolean.
            touched = false;
            switchView.setChecked((Boolean) item.getValue());
        }
    }
}
