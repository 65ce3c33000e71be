/*
 * Shows the ApartmentSOS entries of one category as a popup list. Each row has a call button and
 * opens a detail popup when tapped. onCreate finds the views, builds the adapter and animations,
 * then creates the presenter. The presenter starts from the Intent or the saved bundle and hands
 * the list to initUi. initUi sets the title and the adapter items, then fades the container in and
 * slides the card up. hide plays the reverse chain, and its final fade-out finishes the activity.
 * Opening a row starts StoreDetailPopupActivity with the presenter's group id and the entry, then
 * hides this popup.
 */
package net.brabevel.oitalk.activity.popup;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.PhoneNumberUtils;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.decorator.DrawableDividerItemDecorator;
import net.brabevel.oitalk.activity.popup.model.StoreListPopupModel;
import net.brabevel.oitalk.activity.popup.presenter.StoreListPopupContract;
import net.brabevel.oitalk.activity.popup.presenter.StoreListPopupPresenter;
import net.brabevel.oitalk.api.model.ApartmentSOS;

public class StoreListPopupActivity extends BasePermissionActivityV2 implements StoreListPopupContract.View {

    /**
     * Full-screen container, set GONE in initView. Its visibility keeps showRootLayout from
     * replaying the entry animation.
     */
    private ConstraintLayout mRootLayout;
    /**
     * The card holding the title and list; it slides up on show and down on hide.
     */
    private LinearLayout mRoundLayout;
    /**
     * Index 0 slides up, 1 fades in, 2 slides down, 3 fades out, as loaded in setupAnimations.
     */
    private Animation[] mAnimList = new Animation[4];
    private StoreListPopupContract.Presenter mPresenter;

    private TextView mTitleTextView;
    private StoreListPopupAdapter mAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_list_popup);
        initView();
        setPresenter(new StoreListPopupPresenter(this, new StoreListPopupModel(this)));
        // A fresh launch starts from the Intent extras. A recreated activity restores from the
        // bundle written in onSaveInstanceState.
        if (mPresenter != null) {
            if (savedInstanceState == null) {
                mPresenter.onStart(getIntent());
            } else {
                mPresenter.onRestoreInstanceState(savedInstanceState);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mPresenter != null) {
            mPresenter.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void setupAnimations() {
        mAnimList[0] = AnimationUtils.loadAnimation(this, R.anim.up_anim);
        mAnimList[1] = AnimationUtils.loadAnimation(this, R.anim.anim_oicall_time_alpha_show);
        mAnimList[2] = AnimationUtils.loadAnimation(this, R.anim.down_anim);
        mAnimList[3] = AnimationUtils.loadAnimation(this, R.anim.anim_oicall_time_alpha_hide);
        // When the root's fade-in starts, the card is made visible and slides up at the same time.
        mAnimList[1].setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                setViewVisibility(mRoundLayout, true, mAnimList[0]);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // When the card's slide-down starts, the root fades out. When the slide ends, the card is
        // set GONE.
        mAnimList[2].setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                setViewVisibility(mRootLayout, true, mAnimList[3]);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setViewVisibility(mRoundLayout, false, null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // The end of the fade-out is the only place in this class that calls finish, so closing
        // always waits for the exit animation.
        mAnimList[3].setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setViewVisibility(mRootLayout, false, null);
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

    }

    /**
     * A null view is ignored. A null animation changes only visibility.
     */
    private void setViewVisibility(View view, boolean show, Animation anim) {
        if (view == null) {
            return;
        }
        view.setVisibility(show ? View.VISIBLE : View.GONE);
        if (anim == null) {
            return;
        }
        view.startAnimation(anim);
    }

    private void showRootLayout() {
        if (mRootLayout == null) {
            return;
        }
        // Already visible means the list is only refreshed, with no second entry animation.
        if (mRootLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        setViewVisibility(mRootLayout, true, mAnimList[1]);
    }

    private void initView() {
        mRootLayout = findViewById(R.id.v_root);
        mRootLayout.setVisibility(View.GONE);
        mRoundLayout = findViewById(R.id.popup_container);

        mTitleTextView = findViewById(R.id.tv_title);

        findViewById(R.id.btn_close).setOnClickListener(v -> onCloseClick(v));

        // Row callbacks carry only an adapter position, which is turned back into an entry here. A
        // null entry, such as one for a stale position, is dropped.
        mAdapter = new StoreListPopupAdapter(this, new OnStoreListRecyclerItemClickListener() {
            @Override
            public void onClickCall(int position) {
                ApartmentSOS sos = mAdapter.getItem(position);
                if (sos == null) {
                    return;
                }
                // The stored E.164 number is converted by PhoneNumberUtils into the number that is
                // dialed.
                actionCall(PhoneNumberUtils.getCallingPhoneNumber(StoreListPopupActivity.this, sos.phone_e164));
            }

            @Override
            public void onItemClicked(int position) {
                ApartmentSOS sos = mAdapter.getItem(position);
                if (sos == null) {
                    return;
                }
                startStoreDetailActivity(mPresenter.getGroupId(), sos);
            }
        });
        // Row ids come from each entry's getItemId, so RecyclerView can keep each row's identity
        // when setItems replaces the list.
        mAdapter.setHasStableIds(true);
        setupRecyclerView((RecyclerView) findViewById(R.id.rv_list), mAdapter);

        // Taps on the root container that no child consumes close the popup as well.
        findViewById(R.id.v_root).setOnClickListener(v -> onRootClick(v));


        setupAnimations();

    }

    private void setupRecyclerView(@NonNull RecyclerView recyclerView, @NonNull BaseRecyclerViewAdapter adapter) {
        Drawable dividerDrawable = ContextCompat.getDrawable(recyclerView.getContext(), R.drawable.store_list_divider_item);
        LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.VERTICAL, false);
        // Rows are laid out vertically and prefetched. A divider is drawn through the decorator
        // below.
        layoutManager.setItemPrefetchEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new BottomSpacedDividerDecorator(dividerDrawable, true));
        recyclerView.setAdapter(adapter);
    }

    private void onCloseClick(View v) {
        hide();
    }
    private void onRootClick(View v) {
        hide();
    }

    @Override
    public void initUi(String categoryName, List<ApartmentSOS> list) {
        mTitleTextView.setText(categoryName);
        if (mAdapter != null) {
            mAdapter.setItems(list);
        }

        // The list is filled before the reveal, so the card slides in with its rows already set.
        showRootLayout();
    }

    @Override
    public void onBackPressed() {
        hide();
    }

    public void hide() {
        if (mRoundLayout == null) {
            return;
        }
        // The slide-down starts the chain that fades the root out and then finishes the activity.
        mRoundLayout.startAnimation(mAnimList[2]);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.down_anim);
    }

    @Override
    public void setPresenter(StoreListPopupContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void startProgress() {
        if (mPresenter == null) {
            return;
        }
        // The id returned by showProgress is stored in the presenter and handed back to
        // stopProgress later.
        mPresenter.setProgressId(showProgress());
    }

    @Override
    public void stopProgress(int progressId) {
        stopProgress(progressId, null);
    }

    @Override
    public void stopProgress(int progressId, Callbacks.Callback0 retry) {
        hideProgress(progressId, retry);
        if (mPresenter != null) {
            // -1 marks that no progress indicator is showing.
            mPresenter.setProgressId(-1);
        }
    }

    @Override
    public void showErrorToast(int errCode) {
    }

    @Override
    public void showErrorBox(int errCode, String... msgArgs) {

    }

    @Override
    public void actionCall(String callingPhoneNumber) {
        Utils.actionCall(this, callingPhoneNumber);
    }

    @Override
    public void startStoreDetailActivity(String groupId, ApartmentSOS sos) {
        Intent intent = new Intent(this, StoreDetailPopupActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("obj", sos);
        // The detail popup is reused and the activities above it are cleared if it is already in
        // the task. This popup then animates out and finishes.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        hide();
    }

    /**
     * Divider decorator that also adds extra bottom space under the last row only, so the end of
     * the list stands clear of the card edge.
     */
    private class BottomSpacedDividerDecorator extends DrawableDividerItemDecorator {

        public BottomSpacedDividerDecorator(Drawable dividerDrawable, boolean drawBeforeChild) {
            super(dividerDrawable, drawBeforeChild);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            int absoluteAdapterPosition = parent.getChildAdapterPosition(view);
            // With 5 items, only position 4 matches count - 1. Its bottom offset becomes
            // dimen_25dp, replacing the bottom value the base class set.
            if (parent.getAdapter() != null && absoluteAdapterPosition == parent.getAdapter().getItemCount() - 1) {
                outRect.bottom = getResources().getDimensionPixelSize(R.dimen.dimen_25dp);
            }
        }
    }
}
