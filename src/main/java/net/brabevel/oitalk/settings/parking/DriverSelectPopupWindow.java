/*
 * Drives a driver-picker popup over a caller-supplied view. The caller sets the root view and
 * listeners, calls build() to bind the car-number label, close button and driver list, then calls
 * show() to fill the list and animate it in. Tapping the driver who is already selected just
 * closes the popup. Tapping another asks for confirmation, and only an OK closes the popup and
 * reports the stored position, group id and chosen group_user_id to the OnSelectedListener.
 * Showing and hiding are chained animations on the root view and the inner container; the optional
 * OnAnimationListener hears when showing starts and when hiding ends.
 */
package net.brabevel.oitalk.settings.parking;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.api.model.Car;
import net.brabevel.oitalk.api.model.Driver;
import net.brabevel.oitalk.dialog.box.BaseDialog;
import net.brabevel.oitalk.dialog.box.MessageBox;
import net.brabevel.oitalk.settings.parking.adapter.DriverSelectAdapter;
import net.brabevel.oitalk.webview.Params;

public class DriverSelectPopupWindow {
    /**
     * The builder is generic over its own subtype, so the fluent setters return the concrete
     * builder without a cast at the call site. After build(), the same instance acts as the popup
     * controller.
     */
    public static class BasePopupWindowBuilder<T extends BasePopupWindowBuilder>
    {
        public interface OnSelectedListener
        {
            /**
             * position and group_id are the values last passed to show(int, Params, String);
             * group_user_id is the driver confirmed in the dialog.
             */
            void onSelected(int position, String group_id, String group_user_id);
        }

        private Context context = null;
        private View rootView = null;
        private View popupContainer = null;
        private TextView carNumView = null;
        private DriverSelectAdapter driverAdapter = null;
        /**
         * Only show(int, Params, String) sets this; show(Car) leaves it and groupId at their
         * previous values (0 and null on a fresh builder), which the selection callback then
         * reports.
         */
        private int position;
        private String groupId = null;
        private Params params = null;
        private OnSelectedListener selectedListener = null;
        /**
         * Indexes 0 and 1 are the show pair (container slides up, root fades in), and 2 and 3 are
         * the hide pair (container slides down, root fades out). initAnimations links them so that
         * starting index 1 or 2 also starts its partner.
         */
        private Animation[] animations = new Animation[4];
        public interface OnAnimationListener
        {
            void onAnimationStart();
            void onAnimationEnd();
        }
        private OnAnimationListener animationListener = null;
        public BasePopupWindowBuilder(Context context)
        {
            this.context = context;
            // Animations are loaded and linked before any view exists. Their listeners read
            // rootView and popupContainer only when they fire, so setView and build may come
            // later.
            initAnimations();
        }
        private void setupRecyclerView(@NonNull RecyclerView recyclerView, @NonNull BaseRecyclerViewAdapter adapter) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.VERTICAL, false);
            layoutManager.setItemPrefetchEnabled(true);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        }
        private void initViews()
        {
            // Without setView first, build leaves every view field null, and hide, setData and
            // show then leave the screen unchanged.
            if(rootView == null)
                return;
            popupContainer = rootView.findViewById(R.id.popup_container);
            carNumView = rootView.findViewById(R.id.tv_car_num);
            RecyclerView rvList = rootView.findViewById(R.id.rv_list);
            // The adapter reports the clicked adapter position, which onDriverClick looks up
            // directly in this same adapter.
            driverAdapter = new DriverSelectAdapter(context, position -> onDriverClick(position), GlideApp.with(context));
            driverAdapter.setHasStableIds(true);
            setupRecyclerView(rvList, driverAdapter);
            // Tapping the backdrop and tapping the close button both run the same hide animation.
            rootView.setOnClickListener(v -> onRootClick(v));
            rootView.findViewById(R.id.btn_close).setOnClickListener(v -> {onCloseClick(v);});
        }
        private void onDriverClick(int position)
        {
            Driver data = driverAdapter.getItem(position);
            // Picking the driver already marked selected changes nothing, so the popup simply
            // closes with no dialog and no callback.
            if(data.selected)
            {
                hide();
                return;
            }
            showChangeDriverDialog(data.group_user_id);
        }
        private void onRootClick(View v)
        {
            hide();
        }
        private void onCloseClick(View v)
        {
            hide();
        }
        private void onChangeDriverResult(String group_user_id, int result)
        {
            // Cancel or any other dismissal leaves the popup open and the listener uncalled; only
            // the positive button commits the change.
            if(result != DialogInterface.BUTTON_POSITIVE)
                return;
            hide();
            if(selectedListener != null)
                selectedListener.onSelected(position, groupId, group_user_id);
        }
        private void initAnimations()
        {
            animations[0] = AnimationUtils.loadAnimation(context, R.anim.up_anim);
            animations[1] = AnimationUtils.loadAnimation(context, R.anim.anim_oicall_time_alpha_show);
            animations[2] = AnimationUtils.loadAnimation(context, R.anim.down_anim);
            animations[3] = AnimationUtils.loadAnimation(context, R.anim.anim_oicall_time_alpha_hide);
            // This is the show chain. When the root's fade-in starts, the container is made
            // visible and slides up alongside it, and the animation listener is told that showing
            // has begun.
            animations[1].setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    setViewVisible(popupContainer, true, animations[0]);
                    if(animationListener != null)
                        animationListener.onAnimationStart();
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // This is the hide chain. The container's slide-down starts the root fade-out at the
            // same moment, and the container goes GONE when the slide ends.
            animations[2].setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    setViewVisible(rootView, true, animations[3]);
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    setViewVisible(popupContainer, false, null);
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // The root is hidden only when its fade-out finishes, so opened() still reports true
            // during the hide animation. The listener's onAnimationEnd marks the popup as fully
            // closed.
            animations[3].setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    setViewVisible(rootView, false, null);
                    if(animationListener != null)
                        animationListener.onAnimationEnd();
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        private void setViewVisible(View v, boolean visible, Animation animation)
        {
            if(v == null)
                return;
            // Visibility is set before the animation starts, so a view that is fading out stays
            // VISIBLE until a listener hides it at the end.
            v.setVisibility(visible?View.VISIBLE:View.GONE);
            if(animation == null)
                return;
            v.startAnimation(animation);
        }
        private void showChangeDriverDialog(final String group_user_id)
        {
            if(context == null)
                return;
            // The dismiss listener reports which button closed the dialog. group_user_id is
            // captured here so the result handler knows which driver was confirmed.
            MessageBox.with(context)
                    .setButtonType(BaseDialog.BTNType.OKCANCEL)
                    .setMessage(context.getString(R.string.msg_change_driver))
                    .setOnDismissListener(btn -> onChangeDriverResult(group_user_id, btn))
                    .show();
        }

        public T build()
        {
            initViews();
            // The unchecked cast holds as long as T is the concrete subclass, as Builder declares.
            return (T)this;
        }
        public void hide()
        {
            // Until build() has bound the container, this returns at once: no hide animation runs
            // and the root stays as it was.
            if(popupContainer == null)
                return;
            popupContainer.startAnimation(animations[2]);
        }
        public boolean opened()
        {
            return rootView != null && rootView.getVisibility() == View.VISIBLE;
        }
        public void setData(Params params)
        {
            this.params = params;
            // A null Params is still stored, but the label and the list keep their old contents.
            if(params == null)
                return;
            if(carNumView != null)
                carNumView.setText(params.car_num);
            if(driverAdapter != null)
                driverAdapter.setItems(params.drivers);
        }
        public T setOnAnimationListener(OnAnimationListener listener)
        {
            this.animationListener = listener;
            return (T)this;
        }
        public T setOnSelectedListener(OnSelectedListener listener)
        {
            this.selectedListener = listener;
            return (T)this;
        }
        public T setView(View view)
        {
            this.rootView = view;
            return (T)this;
        }
        public void show(int position, Params data, String group_id)
        {
            this.position = position;
            this.groupId = group_id;
            // position and groupId are stored before the list is filled, so a later confirmation
            // reports the row this popup was opened for.
            setData(data);
            setViewVisible(rootView, true, animations[1]);
        }
        public void show(Car data)
        {
            // A null car leaves the popup hidden. Unlike the other show, this one stores no
            // position and no group id.
            if(data == null)
                return;
            if(carNumView != null)
                carNumView.setText(data.car_num);
            if(driverAdapter != null)
                driverAdapter.setItems(data.getDrivers());
            setViewVisible(rootView, true, animations[1]);
        }
    }
    /**
     * The concrete builder closes the self-type, so chained calls return Builder.
     */
    public static class Builder extends DriverSelectPopupWindow.BasePopupWindowBuilder<Builder>
    {
        public Builder(Context context)
        {
            super(context);
        }
    }
    /**
     * Typical use is with(context).setView(v).setOnSelectedListener(l).build(), followed by one of
     * the show methods.
     */
    public static Builder with(Context context)
    {
        return new Builder(context);
    }
}
