/*
 * Drives a panel that lists shop groups inside a host activity's view, acting as the view side of
 * a presenter pair. The constructor wires the RecyclerView, adapter and four animations, then
 * creates a ShopPresenter and attaches itself. The presenter calls back through the
 * ShopContract.View methods to show or hide the panel, refill the list, open the shop page, ask
 * for group agreement or report an error. Item taps, activity results, toggles and resume events
 * are forwarded to the presenter. After uninit the presenter reference is null, so each forwarding
 * method becomes a no-op.
 */
package net.brabevel.oitalk.shop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.dialog.MessageBox;
import net.brabevel.oitalk.group.user.GroupUserAgreeActivity;
import net.brabevel.oitalk.shop.presenter.ShopContract;
import net.brabevel.oitalk.shop.presenter.ShopPresenter;
import net.brabevel.oitalk.shop.shopwebview.ShopMainActivity;

public class ShopList implements View.OnClickListener, ShopContract.View {

    private Activity activity = null;
    private View rootView = null;

    private RelativeLayout groupListLayout = null;
    private RecyclerView groupRecyclerView = null;
    private ShopListAdapter groupAdapter = null;
    /**
     * Indexes 0 and 1 are the show pair (list slide, root fade in) and 2 and 3 the hide pair;
     * setupAnimations fills all four, and showListView and hideListView rely on that order.
     */
    private Animation[] animations = new Animation[4];

    private ShopPresenter presenter = null;
    private ShopContract.ShopAnimationListener animationListener = null;

    /**
     * Order matters: setupView runs before the presenter exists, so the item-click listener checks
     * presenter for null. animationListener is assigned last, and the animation callbacks
     * null-check it.
     */
    public ShopList(Activity activity, View rootView, final ShopContract.ShopListEventListener eventListener, final ShopContract.ShopAnimationListener animListener) {

        this.activity = activity;

        setupView(rootView);

        presenter = new ShopPresenter(activity, eventListener);
        presenter.attachView(this);
        animationListener = animListener;
    }

    private void setupView(View rootView) {
        this.rootView = rootView;
        // Setting a click listener makes the root clickable, so taps on the panel background are
        // consumed by this empty handler and do not reach views beneath it.
        this.rootView.setOnClickListener(this);

        groupListLayout = rootView.findViewById(R.id.fl_shop_group_list);

        groupRecyclerView = rootView.findViewById(R.id.rc_shop_group);
        groupAdapter = new ShopListAdapter(this.getContext(), null, new ShopListAdapter.OnItemClickListener() {
            @Override
            public void onClick(Group group) {
                if (presenter == null) {
                    return;
                }

                presenter.onItemClick(group);
            }
        });
        groupRecyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        // The row gap comes from the common_list_divier dimension in whole pixels and is applied
        // as a top offset to every row except the first.
        groupRecyclerView.addItemDecoration(new CustomRecyclerDecoration(this.getContext(), getContext().getResources().getDimensionPixelSize(R.dimen.common_list_divier)));
        groupRecyclerView.setAdapter(groupAdapter);

        setupAnimations();
    }

    private void setupAnimations() {
        animations[0] = AnimationUtils.loadAnimation(getContext(), R.anim.anim_oicall_time_show);
        animations[1] = AnimationUtils.loadAnimation(getContext(), R.anim.anim_oicall_time_alpha_show);
        animations[2] = AnimationUtils.loadAnimation(getContext(), R.anim.anim_oicall_time_hide);
        animations[3] = AnimationUtils.loadAnimation(getContext(), R.anim.anim_oicall_time_alpha_hide);

        // Animation 0 (list show) makes the root visible and starts the root fade as soon as it
        // begins, then reports onStart to the listener if one is set.
        animations[0].setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                rootView.setVisibility(View.VISIBLE);
                rootView.startAnimation(animations[1]);

                if (animationListener != null) {
                    animationListener.onStart();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });

        animations[1].setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });

        // Animation 2 (list hide) restarts the root fade-out when it begins. The list layout goes
        // GONE and onEnd is reported only when it ends, so isListViewVisible stays true while the
        // hide plays.
        animations[2].setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                rootView.startAnimation(animations[3]);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                groupListLayout.setVisibility(View.GONE);

                if (animationListener != null) {
                    animationListener.onEnd();
                }
            }
        });

        // The root is hidden only when its fade-out ends, so it stays on screen for the whole
        // fade.
        animations[3].setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rootView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void actionUrl(final Group group) {
        // Posting through runOnUiThread lets the presenter call this from any thread; the shop
        // screen receives the group id under the group_id extra.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(activity, ShopMainActivity.class);
                i.putExtra("group_id", group._id);
                activity.startActivity(i);
            }
        });
    }

    public Context getContext() {
        return activity;
    }

    @Override
    public void hideListView(boolean isAnim) {
        // An animated hide starts both halves and leaves both views visible until the end
        // listeners on animations 2 and 3 set them GONE.
        if (isAnim == true) {
            groupListLayout.startAnimation(animations[2]);
            rootView.startAnimation(animations[3]);
        } else {
            groupListLayout.setVisibility(View.GONE);
            rootView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isListViewVisible() {
        // Visibility is read from the list layout alone, not the root. A layout that was never
        // found counts as hidden.
        if (groupListLayout == null) {
            return false;
        }

        return groupListLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Receives results such as the one requested by startGroupAgreeActivity and passes them on; it
     * does nothing after uninit.
     */
    public void onActivityResult(int requestCode, Intent data) {
        if (presenter == null) {
            return;
        }

        presenter.onActivityResult(requestCode, data);
    }

    @Override
    public void onClick(View v) {

    }

    public void onDestroy() {

    }

    public void onPause() {

    }

    public void onResuming() {
        if (presenter == null) {
            return;
        }

        presenter.onResuming();
    }

    @Override
    public void showListView(boolean isAnim) {
        // Both views are made visible first, so a non-animated show is complete here and an
        // animated one starts from a visible state.
        groupListLayout.setVisibility(View.VISIBLE);
        rootView.setVisibility(View.VISIBLE);

        if (isAnim == true) {
            groupListLayout.startAnimation(animations[0]);
            rootView.startAnimation(animations[1]);
        }
    }

    @Override
    public void showShopErrorBox(int errorCode, String errorMsg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String title = getContext().getString(R.string.alert_warning);
                MessageBox.showMessage(getContext(), title, "");
            }
        });
    }

    @Override
    public void startGroupAgreeActivity(final Group group, final int requestCode) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, GroupUserAgreeActivity.class);
                // The agreement screen gets the shop flag only for shop-type groups; a non-shop
                // group sends no shop extra at all.
                if (group.isShopType()) {
                    intent.putExtra("shop", true);
                }
                intent.putExtra("group_id", group._id);
                // group_user_id falls back to group.group_user._id when the group's own
                // group_user_id is null or empty.
                intent.putExtra("group_user_id", TextUtils.isEmpty(group.group_user_id) ? group.group_user._id : group.group_user_id);
                intent.putExtra("group_name", group.getName());
                // CLEAR_TOP with SINGLE_TOP reuses an existing GroupUserAgreeActivity in the task
                // and clears anything above it, instead of stacking a second copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The result returns to the activity under requestCode, and onActivityResult here
                // forwards it to the presenter.
                activity.startActivityForResult(intent, requestCode);
            }
        });
    }

    public void toggle() {
        if (presenter == null) {
            return;
        }

        presenter.toggle();
    }

    /**
     * Detaches the presenter and drops both references, so later toggle, resume, result and
     * item-click calls do nothing. Animations already running still fire, but their callbacks skip
     * the null animationListener.
     */
    public void uninit() {
        if (presenter != null) {
            presenter.detachView();
        }

        presenter = null;
        animationListener = null;
    }

    @Override
    public void updateListView(List<Group> groups) {

        // A null or empty list returns early, so the adapter keeps its previous rows and the
        // RecyclerView keeps its previous height.
        if (groups == null || groups.isEmpty()) {
            return;
        }

        // Height is rows of 66 dp, capped at four, plus 33 dp when there are more than four. For
        // example, 3 groups give 198 dp and 6 groups give 4*66+33 = 297 dp. The next step converts
        // this to pixels by screen density, so 297 dp at density 2 becomes 594 px.
        int groupCount = groups.size();

        // 1. 그룹리스트 갯수 계산
        int h = (groupCount < 4 ? groupCount : 4) * 66;
        h = h + ((groupCount > 4) ? 33 : 0);

        // 2. H 설정하기
        h = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, h, this.getContext().getResources().getDisplayMetrics());
        // The cast requires the RecyclerView's parent to be a RelativeLayout; any other parent
        // type throws ClassCastException here.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) groupRecyclerView.getLayoutParams();
        layoutParams.height = h;
        groupRecyclerView.setLayoutParams(layoutParams);

        // 3. 아답터에 리프레시
        if (groupAdapter != null) {
            // setItems only swaps the list reference, so notifyDataSetChanged is needed for the
            // rows to rebind.
            groupAdapter.setItems(groups);
            groupAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Spaces rows by a fixed top offset and paints a drawable beneath every visible child.
     */
    public class CustomRecyclerDecoration extends RecyclerView.ItemDecoration {
        private Drawable divider;
        private final int topOffset;

        public CustomRecyclerDecoration(Context context, int topOffset) {
            this.topOffset = topOffset;
            this.divider = ContextCompat.getDrawable(context, R.drawable.list_item_divider_transparent);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.top = 0;
            // getChildAdapterPosition returns NO_POSITION (-1) for a view being removed, so that
            // view, like position 0, gets no top offset.
            int position = parent.getChildAdapterPosition(view);
            if (position > 0)
                outRect.top = topOffset;
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // Each divider starts at the child's bottom plus its bottom margin, spans the
                // drawable's intrinsic height and covers the padded width. onDrawOver paints it
                // above the item content.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + divider.getIntrinsicHeight();

                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }

    }

}
