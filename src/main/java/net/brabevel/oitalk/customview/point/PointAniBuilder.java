/*
 * Drives a point pickup overlay. getPoint asks the server for a Point, and when that point can be
 * saved the overlay appears with a bobbing button and a pulsing hand. A tap on the button, after a
 * one-time tutorial, plays a coin flight. When the flight ends, the point is posted for the
 * current user, the account total is updated and the listener hears the outcome before the overlay
 * hides. The statuses array is shared by the end listeners: setting a slot to END makes late
 * callbacks do nothing. setView must come before build, since build looks up the child views and
 * creates the animators from them.
 */
package net.brabevel.oitalk.customview.point;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.MyAccount;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Point;
import net.brabevel.oitalk.customview.PointGaugeView;

@SuppressWarnings("unchecked")
public class PointAniBuilder<T extends PointAniBuilder>
    implements View.OnClickListener {

    /**
     * Callbacks to the host. onError gets either a server error code or -1 when the response
     * carried none; the flag tells whether a message should be shown.
     */
    public interface OnPointListener {
        void onError(int err_code, boolean isShowMessage);
        void onSave(String tag, String id, int value);
        void onShowTutorial(int value);
        void onShowPointSaveResult(String tag, String id, int value, int resultCode);
    }

    /**
     * Per-animation state kept in statuses: START after build or showPoint, RUNNING once a set is
     * started, and END after hideAndReset or onDestroy.
     */
    enum STATUS
    {
        START,
        RUNNING,
        PAUSE,
        END
    }

    private Context     context;
    private PointGaugeView gauge;
    private View        rootView; //줍기 container view
    private View        buttonContainer;
    private View        oiView;
    private View        coinView;
    private View        coinMoveView;
    private View        handView;
    private TextView    pointText;
    private View[]      hitViews = new View[2];
    private Point       point;

    private AnimatorSet buttonAnimatorSet   = new AnimatorSet();
    private ValueAnimator buttonAnimator;
    private ValueAnimator handScaleAnimator;

    private AnimatorSet coinAnimatorSet     = new AnimatorSet();
    private ValueAnimator coinScaleAnimator;
    private ValueAnimator coinMoveAnimator;

    private OnPointListener listener;

    private String groupId  = "";
    private String tag;
    private String pointId;

    private int          gaugeProgress = 0;
    /**
     * Slot 0 gates the button and hand loop, and slot 1 gates the coin flight.
     */
    private STATUS[]     statuses = new STATUS[3];

    public PointAniBuilder(Context context) {
        this.context = context;
    }

    /**
     * With every slot at END, the repeat and coin end listeners return at once, so ending
     * animators neither loop again nor post a point.
     */
    private void markAllEnd() {
        for(int i = 0, l = this.statuses.length; i < l; i++) this.statuses[i] = STATUS.END;

    }

    private void markAllStart() {
        for(int i = 0, l = this.statuses.length; i < l; i++) this.statuses[i] = STATUS.START;
    }

    /**
     * Uses rootView from setView, and dereferences the button container, coin views and gauge
     * without null checks, so the layout must contain those ids.
     */
    private void bindViews() {
        this.buttonContainer    = this.rootView.findViewById(R.id.v_button_container);
        this.pointText          = this.rootView.findViewById(R.id.tv_point);
        this.oiView             = this.rootView.findViewById(R.id.v_oi);
        this.coinView           = this.rootView.findViewById(R.id.v_coin);
        this.coinMoveView       = this.rootView.findViewById(R.id.v_coin_move);
        this.handView           = this.rootView.findViewById(R.id.v_hand);

        this.buttonContainer.setOnClickListener(this::onButtonClick);

        this.rootView.setOnClickListener(this);
        // Must follow setOnClickListener, which makes the view clickable. The root becomes
        // clickable only during the coin flight, when its no-op onClick absorbs taps.
        this.rootView.setClickable(false);

        this.hitViews[0] = this.rootView.findViewById(R.id.v_hit_l);
        this.hitViews[1] = this.rootView.findViewById(R.id.v_hit_r);

        this.gauge = this.rootView.findViewById(R.id.v_gauge);
        this.gauge.setMax(5);
        initAnimators();
    }

    private void onSaveDone(String tag, String id, int errorCode, Object data) {
        if(this.buttonContainer != null) {
            this.buttonContainer.setClickable(true);
        }

        if(this.rootView != null) {
            this.rootView.setClickable(false);
        }
        hideAndReset();

        if(errorCode == 0 && this.listener != null) {
            int resultCode = data != null ? (Integer) data : 0;
            this.listener.onSave(tag, id, this.point != null ? this.point.point : 0);
        }
    }

    /**
     * A nonzero errorCode reports data as the code (or -1) with no message. Otherwise the Point is
     * kept in this.point, whose value is reported again after the coin flight's save.
     */
    private void handleGetPointResult(String tag, String id, int errorCode, Object data) {
        if(errorCode != 0) {
            if(this.listener != null) {
                this.listener.onError(data != null ? (Integer) data : -1, false);
            }
            return;
        }
        this.point = data instanceof Point ? (Point) data : null;
        if(this.point != null && this.listener != null) {
            //can_save_point이 false인 경우에는 save를 call시킨다
            if(!this.point.can_save_point) {
                this.listener.onSave(tag, id, this.point.point);
            }
            // A negative err_code stops here, before showPoint, so no overlay appears even though
            // onSave may already have fired above.
            if(this.point.err_code < 0) {
                //error dialog
                this.listener.onError(this.point.err_code, true);
                return;
            }
        }
        showPoint(this.point);
    }

    /**
     * The first tap ever only records the tutorial flag, stops the loops and asks the host to show
     * the tutorial with the point value. Later taps start the coin flight and disable the button,
     * so it cannot be started twice before the save finishes.
     */
    private void onButtonClick(View view) {
        if (!PreferenceUtil.getInstance().isPointSaveTutorial()) {
            PreferenceUtil.getInstance().setPointSaveTutorial(true);
            stopAnimations();
            //tutorial표식
            if (listener != null) {
                listener.onShowTutorial(this.point != null ? this.point.point : 0);
            }
        }
        else {
            startCoinAnimation();
            this.buttonContainer.setClickable(false);
        }
    }
    //안내 버튼(pou) 모션 (상하 이동)
    private ValueAnimator.AnimatorUpdateListener buttonTranslationUpdater = this::updateButtonTranslation;
    private void updateButtonTranslation(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        if(this.buttonContainer != null) {
            this.buttonContainer.setTranslationY(value);
        }
    }
    //(반복재생)버튼과 나란히 있는 손 모션(확대)
    private ValueAnimator.AnimatorUpdateListener handScaleUpdater  = this::updateHandScale;
    /**
     * Restarts the button motion alone each time it ends. This gives an endless loop while slot 0
     * is not END and the button stays visible; the hand pulse below follows the same rule.
     */
    private AnimatorListenerAdapter buttonTranslationEndListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animator) {
            if(statuses[0] == STATUS.END) return;
            if(buttonContainer != null && buttonContainer.getVisibility() == View.VISIBLE) {
                buttonAnimator.start();
            }
        }
    };
    /**
     * The value is parsed back to a float from its string form. The hand scales evenly on both
     * axes, from 0.8 to 1.0 and back.
     */
    private void updateHandScale(ValueAnimator animation) {
        float value = Float.parseFloat(animation.getAnimatedValue()+"");
        if(this.handView != null) {
            this.handView.setScaleX(value);
            this.handView.setScaleY(value);
        }
    }

    private AnimatorListenerAdapter handScaleEndListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animator) {
            if(statuses[0] == STATUS.END) return;
            if(buttonContainer != null && buttonContainer.getVisibility() == View.VISIBLE) {
                handScaleAnimator.start();
            }
        }
    };

    //이동코인의 크기 모션 (확대 후 축소)
    private ValueAnimator.AnimatorUpdateListener coinScaleUpdater  = this::updateCoinScale;
    private void updateCoinScale(ValueAnimator animation) {
        float value = Float.parseFloat(animation.getAnimatedValue()+"");
        if(this.coinMoveView != null) {
            this.coinMoveView.setScaleX(value);
            this.coinMoveView.setScaleY(value);
        }
    }
    private ValueAnimator.AnimatorUpdateListener ignoringUpdater = PointAniBuilder::ignoreUpdate;
    private AnimatorListenerAdapter ignoringEndListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
        }
    };
    private static void ignoreUpdate(ValueAnimator animation) {
    }

    private ValueAnimator.AnimatorUpdateListener ignoringUpdaterSecond = PointAniBuilder::ignoreUpdateSecond;
    private AnimatorListenerAdapter ignoringEndListenerSecond = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
        }
    };
    private static void ignoreUpdateSecond(ValueAnimator animation) {
    }

    //코인 이동 모션
    private ValueAnimator.AnimatorUpdateListener coinMoveUpdater  = this::updateCoinTranslation;
    private AnimatorListenerAdapter coinMoveEndListener = new AnimatorListenerAdapter() {
        // Runs with the post result. It re-enables the button, ends the root's touch capture, then
        // hides and resets. On success it reports the value from the earlier getPoint response,
        // not from the post reply, together with the post's result code.
        private void onCoinMoveResult(int errCode, Object resultObj) {
            if(buttonContainer != null) {
                buttonContainer.setClickable(true);
            }
            if(rootView != null) {
                rootView.setClickable(false);
            }
            hideAndReset();

            if(errCode == 0 && listener != null) {
                int resultCode = resultObj != null ? (Integer) resultObj : 0;
                listener.onSave(tag, pointId, point != null ? point.point : 0);
                listener.onShowPointSaveResult(tag, pointId, point != null ? point.point : 0, resultCode);
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Once slot 1 is END, a cut-short flight posts nothing. Hiding the coin before the
            // post means a repeated end sees it GONE and posts no second time.
            if(statuses[1] == STATUS.END) return;
            if(coinMoveView != null && coinMoveView.getVisibility() == View.VISIBLE) {
                coinMoveView.setVisibility(View.GONE);
                postPointForCurrentUser(groupId, tag, pointId, this::onCoinMoveResult);
            }
        }
    };
    /**
     * Whenever the value is positive, for example on the final drop toward 300, the oi view goes
     * back to frame 0 from the frame 1 that startCoinAnimation set.
     */
    private void updateCoinTranslation(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        if(value > 0) {
            this.oiView.setBackgroundResource(R.drawable.ani_point_oi_0);
        }

        if(this.coinMoveView != null) {
            this.coinMoveView.setTranslationY(value);
        }
    }

    /**
     * A failure reports the code carried in data (or -1) and calls back with a null result. A
     * success clears the join flag for the "wc" tag, so later getPoint calls with "wc" return
     * early. It then pushes the saved amount into MyAccount and calls back with result_code, or 0
     * when data is not a Point.
     */
    private void handlePostPointResult(Callbacks.Callback2 callback, String tag, int errCode, Object data) {
        if(errCode != 0) {
            if(this.listener != null) {
                this.listener.onError(data != null ? (Integer) data : -1, false);
            }

            if(callback != null) {
                callback.onDone(errCode, null);
            }
            return;
        }
        if ("wc".equals(tag)) {
            PreferenceUtil.getInstance().setJoin(false);
        }
        Point point = data instanceof Point ? (Point) data : null;
        if(point != null) {
            Debug.trace("***** save point = " + point.point);
            MyAccount.getInstance().updatePoint(point.point);
        }
        if(callback != null) {
            callback.onDone(errCode, point != null ? point.result_code : 0);
        }
    }

    /**
     * Reattaches the listeners that stopAnimations removed, then restarts only the sets whose slot
     * is RUNNING. Nothing happens unless the overlay is visible and the stored point can be saved.
     */
    private void resumeAnimations() {
        if( this.rootView != null && this.rootView.getVisibility() == View.VISIBLE
                && this.point != null && this.point.can_save_point == true) {
            if (this.buttonAnimator != null) {
                this.buttonAnimator.addUpdateListener(this.buttonTranslationUpdater);
                this.buttonAnimator.addListener(this.buttonTranslationEndListener);
            }
            if (this.handScaleAnimator != null) {
                this.handScaleAnimator.addUpdateListener(this.handScaleUpdater);
                this.handScaleAnimator.addListener(this.handScaleEndListener);
            }
            if (this.coinScaleAnimator != null) {
                this.coinScaleAnimator.addUpdateListener(this.coinScaleUpdater);
            }
            if (this.coinMoveAnimator != null) {
                this.coinMoveAnimator.addUpdateListener(this.coinMoveUpdater);
                this.coinMoveAnimator.addListener(this.coinMoveEndListener);
            }
            if (this.buttonAnimatorSet != null && this.statuses[0] == STATUS.RUNNING) {
                this.buttonAnimatorSet.start();
            }
            if (this.coinAnimatorSet != null && this.statuses[1] == STATUS.RUNNING) {

                this.coinAnimatorSet.start();
            }
        }
    }

    /**
     * Listeners come off before the sets are cancelled, because cancelling ends the child
     * animators, and their end listeners would otherwise restart the loop or post the point.
     * Statuses are left as they are, so resumeAnimations can restart whatever was running.
     */
    private void stopAnimations() {
        if(this.buttonAnimator != null) {
            this.buttonAnimator.removeUpdateListener(buttonTranslationUpdater);
            this.buttonAnimator.removeListener(buttonTranslationEndListener);
        }
        if(this.handScaleAnimator != null) {
            this.handScaleAnimator.removeUpdateListener(handScaleUpdater);
            this.handScaleAnimator.removeListener(handScaleEndListener);
        }
        if(this.coinScaleAnimator != null) {
            this.coinScaleAnimator.removeUpdateListener(coinScaleUpdater);
        }
        if(this.coinMoveAnimator != null) {
            this.coinMoveAnimator.removeUpdateListener(coinMoveUpdater);
            this.coinMoveAnimator.removeListener(coinMoveEndListener);
        }
        if(this.buttonAnimatorSet != null) {
            this.buttonAnimatorSet.cancel();
        }
        if(this.coinAnimatorSet != null) {
            this.coinAnimatorSet.cancel();
        }
        onAnimationsStopped();
    }

    private void onAnimationsStopped() {

    }

    private void postPointRequest(String type, String userId, String pId,
                                  String grpId, String tokenId, Callbacks.Callback2 callback) {
        ApiClient.getInstance().postPoint(type, userId, pId, grpId, tokenId, (i, o) -> {
            handlePostPointResult(callback, type, i, o);
        });
    }

    private void postPointForCurrentUser(String groupId, String type, String id,
                                         Callbacks.Callback2 callback) {
        // Posts for the logged-in account id with a null token.
        postPointRequest(type, MyAccount.getInstance().getId(), id, groupId, null, callback);
    }

    /**
     * Acts only while the overlay is hidden, so a second response during display does not restart
     * it. Resets the gauge and the slots, and restores the idle look: oi frame 0, with the hand
     * and the still coin shown.
     */
    private void showPoint(Point point) {
            if (this.rootView != null && point != null && this.rootView.getVisibility() != View.VISIBLE) {
            this.gaugeProgress = 0;

            markAllStart();

            if (this.oiView != null) {
                this.oiView.setBackgroundResource(R.drawable.ani_point_oi_0);
            }
            if (this.handView != null) {
                this.handView.setVisibility(View.VISIBLE);
            }
            if (this.coinView != null) {
                this.coinView.setVisibility(View.VISIBLE);
            }

            this.rootView.setVisibility(point.can_save_point ? View.VISIBLE : View.GONE);

            if (gauge != null) {
                this.gauge.setProgress(gaugeProgress);
            }
            // Right after build, this stop-then-resume pair leaves one copy of each listener on
            // its animator. Neither set starts here, because markAllStart left no slot RUNNING.
            stopAnimations();
            resumeAnimations();

            if (point.can_save_point) {
                this.pointText.setText(formatPointText(point.point));

                startButtonAnimation();
            }
        }
    }

    /**
     * Marking slot 0 RUNNING lets resumeAnimations restart the loop after a pause.
     */
    private void startButtonAnimation() {
        if(this.buttonAnimatorSet == null) return;
        this.buttonAnimatorSet.start();
        this.statuses[0] = STATUS.RUNNING;
    }

    /**
     * Makes the root clickable so that taps are absorbed until onCoinMoveResult clears it again.
     */
    private void startCoinAnimation() {
        if (this.rootView != null) {
            this.rootView.setClickable(true);
        }
        if(handView != null) {
            handView.setVisibility(View.GONE);
        }
        if(this.coinView != null) {
            this.coinView.setVisibility(View.GONE);
        }
        if(this.coinMoveView != null) {
            this.coinMoveView.setVisibility(View.VISIBLE);
        }
        if(this.oiView != null) {
            this.oiView.setBackgroundResource(R.drawable.ani_point_oi_1);
        }
        this.coinAnimatorSet.start();

        this.statuses[1] = STATUS.RUNNING;
    }

    /**
     * Prefixes "+ " to the value formatted by Utils.getDecimalFormat and appends the localized
     * point unit.
     */
    private String formatPointText(int value) {
        return "+ " + Utils.getDecimalFormat(value) + this.context.getString(R.string.label_point_unit);
    }

    /**
     * Returns early when no view was set; hideAndReset does nothing before setView.
     */
    private void hideAndReset() {
        if(this.rootView == null) return;

        if(this.hitViews[0] != null) this.hitViews[0].setVisibility(View.GONE);
        if(this.hitViews[1] != null) this.hitViews[1].setVisibility(View.GONE);
        this.rootView.setVisibility(View.GONE);
        stopAnimations();
        markAllEnd();
    }

    /**
     * Start positions come from getTop at build time. They are 0 before layout, so the button then
     * moves 0 → 10 → 0 pixels. Both sets last 800 ms and stay idle until started.
     */
    private void initAnimators() {
        float fromY = this.buttonContainer.getTop();
        this.buttonAnimator = ValueAnimator.ofFloat(fromY, 10, fromY);
        this.buttonAnimator.addUpdateListener(this.buttonTranslationUpdater);
        this.buttonAnimator.addListener(this.buttonTranslationEndListener);

        this.handScaleAnimator = ValueAnimator.ofFloat(0.8f, 1.0f,0.8f);
        this.handScaleAnimator.addUpdateListener(this.handScaleUpdater);
        this.handScaleAnimator.addListener(this.handScaleEndListener);

        this.buttonAnimatorSet.playTogether(this.buttonAnimator, this.handScaleAnimator);
        this.buttonAnimatorSet.setDuration(800);


        ValueAnimator coinMoveViewScalingAnimator = ValueAnimator.ofFloat(0.5f, 1f, 0.5f);
        coinMoveViewScalingAnimator.addUpdateListener(coinScaleUpdater);

        // The coin rises to a translation of -800, then settles at 300; its end listener triggers
        // the save.
        ValueAnimator moveUpAnimator = ValueAnimator.ofFloat(this.coinMoveView.getTop(), - 800f, 300f);
        moveUpAnimator.addUpdateListener(this.coinMoveUpdater);
        moveUpAnimator.addListener(this.coinMoveEndListener);

        this.coinScaleAnimator = coinMoveViewScalingAnimator;

        this.coinMoveAnimator = moveUpAnimator;

        this.coinAnimatorSet.playTogether(coinMoveViewScalingAnimator, moveUpAnimator);
        this.coinAnimatorSet.setDuration(800);
        this.coinAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());

        markAllStart();
    }

    //builder
    public T build() {
        // Requires setView first. Returns this cast to the subclass type, so chained calls keep
        // that type.
        bindViews();
        return (T) this;
    }

    //API call & show
    public void getPoint(String tag, String id) {
        if(Utils.isEmpty(tag)) {
            return;
        }
        // Stays silent for "wc" once handlePostPointResult has cleared the join flag.
        if("wc".equals(tag) && !PreferenceUtil.getInstance().isJoin()) {
            return;
        }
        // Stored because the coin flight posts with these values after the animation ends.
        this.tag = tag;
        this.pointId = id;

        // The lambda captures this call's tag and id, so the getPoint result is handled with them
        // even if the setters change the fields in the meantime.
        ApiClient.getInstance().getPoint(tag, id, null, (i, o) -> handleGetPointResult(tag, id, i, o));
    }

    public boolean isVisible() {
        return this.rootView != null && this.rootView.getVisibility() == View.VISIBLE;
    }

    //--------------------------- 효력이 없는 터치부분 ------------------
    @Override
    public void onClick(View v) {
        Debug.trace("@@@@@ PointAniBuilder onClick");
    }

    //------------------------- life cycle method --------------------------------------------
    public void onDestroy() {
        // Goes beyond stopAnimations: it strips every listener, ends both sets and marks all slots
        // END.
        stopAnimations();
        if(this.buttonAnimator != null) {
            this.buttonAnimator.removeAllUpdateListeners();
            this.buttonAnimator.removeAllListeners();
        }
        if(this.handScaleAnimator != null) {
            this.handScaleAnimator.removeAllUpdateListeners();
            this.handScaleAnimator.removeAllListeners();
        }
        if(this.coinScaleAnimator != null) {
            this.coinScaleAnimator.removeAllUpdateListeners();
        }
        if(this.coinMoveAnimator != null) {
            this.coinMoveAnimator.removeAllUpdateListeners();
            this.coinMoveAnimator.removeAllListeners();
        }
        if(this.buttonAnimatorSet != null) {
            this.buttonAnimatorSet.end();
        }
        if(this.coinAnimatorSet != null) {
            this.coinAnimatorSet.end();
        }
        markAllEnd();
    }
    public void onPause() {
        // Keeps statuses, so onResume restarts the sets that were RUNNING.
        stopAnimations();
    }
    public void onResume() {
        resumeAnimations();
    }

    //------------------------- set & get --------------------------
    public T setListener(OnPointListener listener) {
        // setView takes effect at build, and the other setters when getPoint or the save next
        // reads the field.
        this.listener = listener;
        return (T) this;
    }
    public T setId(String id) {
        this.pointId = id;
        return (T) this;
    }
    public T setTag(String type) {
        this.tag = type;
        return (T) this;
    }
    public T setGroupId(String groupId) {
        this.groupId = groupId;
        return (T) this;
    }
    public T setView(View rootView) {
        this.rootView = rootView;
        return (T) this;
    }

    //--------------------- show start -----------------------------------------

    public void show() {
        getPoint(this.tag, this.pointId);
    }
    public void show(String id) {
        // Keeps the stored tag and swaps in a new id, which getPoint also stores for the save.
        getPoint(this.tag, id);
    }


}
