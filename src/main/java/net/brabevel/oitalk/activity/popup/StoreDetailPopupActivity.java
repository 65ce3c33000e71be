/*
 * Shows one ApartmentSOS entry as a popup card with its category, title, text and an image, and
 * passes call and image taps to a presenter. onCreate finds the views and loads the animations,
 * then creates the presenter. The presenter starts either from the launching Intent or from the
 * saved bundle, and fills the card through initUi. initUi sets the texts, starts an asynchronous
 * Glide load and reveals the card with a fade plus slide-up. hide plays the reverse chain, whose
 * last step finishes the activity. The presenter keeps the id of the current progress indicator,
 * which startProgress and stopProgress set and reset.
 */
package net.brabevel.oitalk.activity.popup;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DisplayUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.activity.popup.model.StoreDetailModel;
import net.brabevel.oitalk.activity.popup.presenter.StoreDetailContract;
import net.brabevel.oitalk.activity.popup.presenter.StoreDetailPresenter;
import net.brabevel.oitalk.api.model.ApartmentSOS;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.imageviewer.SimpleImageViewerActivity;

public class StoreDetailPopupActivity extends BasePermissionActivityV2 implements StoreDetailContract.View {

    /**
     * Full-screen container around the card. initView sets it GONE, and showContainer checks its
     * visibility so the entry animation plays only once.
     */
    private ConstraintLayout mRootLayout;
    /**
     * The card inside the root container; it slides up on show and down on hide.
     */
    private ConstraintLayout mRoundLayout;
    private StoreDetailContract.Presenter mPresenter;
    private NestedScrollView mScrollView;
    private TextView mTitleTextView;
    private TextView mLabelTextView;
    private TextView mContentTextView;
    private FrameLayout mNoImageView;
    private RoundedImageView mImageView;
    /**
     * Index 0 slides up, 1 fades in, 2 slides down, 3 fades out. The entries stay null until
     * setupAnimations runs from initView.
     */
    private Animation[] mAnimList = new Animation[4];

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_detail_popup);
        initView();
        // initView runs first, so the views and animations exist before the presenter is handed
        // this view.
        setPresenter(new StoreDetailPresenter(this, new StoreDetailModel(this)));

        // A fresh launch reads its data from the Intent extras. A recreated activity restores from
        // the bundle written in onSaveInstanceState instead.
        if (savedInstanceState == null) {
            mPresenter.onStart(getIntent());
        } else {
            mPresenter.onRestoreInstanceState(savedInstanceState);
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
        // The click handlers and progress methods null-check mPresenter, so clearing it here makes
        // late callbacks do nothing.
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
        mPresenter = null;
        super.onDestroy();
    }

    private void setupAnimations() {
        mAnimList[0] = AnimationUtils.loadAnimation(this, R.anim.up_anim);
        mAnimList[1] = AnimationUtils.loadAnimation(this, R.anim.anim_oicall_time_alpha_show);
        mAnimList[2] = AnimationUtils.loadAnimation(this, R.anim.down_anim);
        mAnimList[3] = AnimationUtils.loadAnimation(this, R.anim.anim_oicall_time_alpha_hide);
        // Show chain: showContainer starts the fade-in on the root. As the fade begins, the card
        // is made visible and slides up, so both animations play together.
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
        // Hide chain: hide starts the slide-down on the card. As it begins, the root fades out.
        // When the slide ends, the card is set GONE.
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
        // The activity finishes only when the fade-out ends, so close and back end the screen only
        // after the exit animation.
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
     * A null view is ignored. A null animation only changes visibility. Otherwise the view is made
     * VISIBLE or GONE and then animated.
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

    private void showContainer() {
        if (mRootLayout == null) {
            return;
        }
        // If the root is already visible, this returns early, so another initUi call refreshes the
        // content without replaying the entry animation.
        if (mRootLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        setViewVisibility(mRootLayout, true, mAnimList[1]);
    }

    private void initView() {
        mRootLayout = findViewById(R.id.store_detail_container);
        // Hidden until initUi has data to show, so the popup never appears empty.
        mRootLayout.setVisibility(View.GONE);
        mRoundLayout = mRootLayout.findViewById(R.id.popup_container);

        findViewById(R.id.btn_close).setOnClickListener(v -> onCloseClick(v));
        findViewById(R.id.btn_call).setOnClickListener(v -> onCallClick(v));
        mTitleTextView = findViewById(R.id.tv_title);
        mLabelTextView = findViewById(R.id.tv_label);
        mContentTextView = findViewById(R.id.tv_content);
        mNoImageView = findViewById(R.id.v_no_img);
        mImageView = findViewById(R.id.iv_img);
        // The image gets a fixed size of 280 by 158 dp, converted to pixels. At a density of 2.0
        // that is 560 by 316 px.
        int width = DisplayUtil.dipTopx(this, 280);
        int height = DisplayUtil.dipTopx(this, 158);
        int displayWidth = DisplayUtil.getDisplayWidth(StoreDetailPopupActivity.this);
        int paddingWidth = DisplayUtil.dipTopx(StoreDetailPopupActivity.this, 20);
        int margin = DisplayUtil.dipTopx(this, 14 * 2);

        mImageView.getLayoutParams().width = width;
        mImageView.getLayoutParams().height = height;
        mImageView.setOnClickListener(v -> onImageClick(v));

        setupAnimations();

    }

    private void onCloseClick(View v) {
        hide();
    }

    private void onCallClick(View v) {
        // mPresenter is null after onDestroy, so a late tap is dropped.
        if (mPresenter != null) {
            mPresenter.clickCall();
        }
    }

    private void onImageClick(View v) {
        if (mPresenter != null) {
            mPresenter.clickImage();
        }
    }


    @Override
    public void initUi(ApartmentSOS sos) {
        // The category goes into the title view and the entry's title into the label view.
        mTitleTextView.setText(sos.category);
        mLabelTextView.setText(sos.title);
        mContentTextView.setText(sos.text);

        // The placeholder is shown before each load and hidden only when a resource is ready. A
        // failed load leaves it visible.
        mNoImageView.setVisibility(View.VISIBLE);
        GlideApp.with(this)
                .asDrawable()
                .fitCenter()
                .addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (mNoImageView != null) {
                            mNoImageView.setVisibility(View.GONE);
                        }
                        // Returning false lets Glide still place the drawable into mImageView.
                        return false;
                    }
                })
                .load(sos.getUrl(1))
                .into(mImageView);
        // The load is asynchronous, so the card can slide in before the image arrives, with the
        // placeholder showing.
        showContainer();
    }

    @Override
    public void onBackPressed() {
        // Back runs the animated hide instead of finishing at once.
        hide();
    }

    public void hide() {
        // Before initView the animation is missing, and the call does nothing.
        if (mRoundLayout != null && mAnimList[2] != null) {
            mRoundLayout.startAnimation(mAnimList[2]);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // After finish, the next screen gets no enter animation and this one leaves with the
        // slide-down.
        overridePendingTransition(0, R.anim.down_anim);
    }

    @Override
    public void setPresenter(StoreDetailContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void startProgress() {
        if (mPresenter == null) {
            return;
        }
        // showProgress returns an id. The presenter stores it so it can be passed back to
        // stopProgress.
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
    public void startSimpleImageViewerActivity(List<_File> files, int activeIndex) {
        // A null or empty list opens nothing.
        if (files == null || files.isEmpty()) {
            return;
        }
        Intent intent = new Intent(this, SimpleImageViewerActivity.class);
        // The cast picks the Serializable overload of putExtra, so the list passed in must really
        // be an ArrayList.
        intent.putExtra("files", (ArrayList) files);
        // A negative index is clamped, so -1 becomes 0.
        intent.putExtra("active_index", Math.max(activeIndex, 0));
        // If the viewer is already in the task, the activities above it are cleared and that
        // instance is reused.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void actionCall(String callingPhoneNumber) {
        // An empty number places no call.
        if (Utils.isEmpty(callingPhoneNumber)) {
            return;
        }
        Utils.actionCall(this, callingPhoneNumber);
    }
}
