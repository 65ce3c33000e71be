/*
 * A Runnable posted on a handler advances currentFrame through the rows of framePattern and
 * invalidates, and onDraw paints the three dots with the alphas that row selects. setHandler must
 * come before start, because start and stop act only on a stored handler. stop removes the pending
 * tick and leaves the last frame drawn.
 */
package net.brabevel.oitalk.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Three dots side by side for the incoming call's "connecting" wait. While a handler drives it,
 * a bright dot steps from left to right every frameDelay ms (as CallingServicePopupProgress
 * does with its frames).
 */
public class OicallWatingConnectionInboundProgress extends View {

    private final int frameDelay = 200;
    private final int columnCount = 3;

    /** Each row is one step; 0 dim, 1 half, 2 bright. */
    private final int[][] framePattern = {
            {2, 0, 0},
            {1, 2, 0},
            {0, 1, 2},
            {0, 0, 1},
            {0, 0, 0}
    };
    /**
     * Alpha per level: 0 gives 70, 1 gives 150 and 2 gives 255.
     */
    private final int[] frameAlpha = {70, 150, 255};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float dotRadius;
    private float spacing;

    private Handler handler = null;
    private int currentFrame = 0;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            // Wraps after the last row: frame 4, all dim, is followed by frame 0, bright on the
            // left.
            currentFrame = (currentFrame + 1) % framePattern.length;
            invalidate();
            // Reposting itself keeps the ticker going until stop removes it.
            handler.postDelayed(ticker, frameDelay);
        }
    };

    public OicallWatingConnectionInboundProgress(Context context) {
        super(context);
        init();
    }

    public OicallWatingConnectionInboundProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OicallWatingConnectionInboundProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        paint.setColor(0xFFFFFFFF);
        // Turns the 5.5dp radius and 4dp gap into pixels for the screen density.
        dotRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.5f, getResources().getDisplayMetrics());
        spacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted size is three diameters plus two gaps. At density 2 that is 3*22+2*8 = 82px
        // wide and 22px high, plus padding, and the result is then limited by the parent's spec.
        int w = (int) Math.ceil(columnCount * dotRadius * 2 + (columnCount - 1) * spacing) + getPaddingLeft() + getPaddingRight();
        int h = (int) Math.ceil(dotRadius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float total = columnCount * dotRadius * 2 + (columnCount - 1) * spacing;
        // Centres the row in the full view, not the padded area; x begins at the first dot's
        // centre.
        float x = (getWidth() - total) / 2f + dotRadius;
        float y = getHeight() / 2f;
        for (int i = 0; i < columnCount; i++) {
            paint.setAlpha(frameAlpha[framePattern[currentFrame][i]]);
            canvas.drawCircle(x, y, dotRadius, paint);
            x += dotRadius * 2 + spacing;
        }
    }

    /**
     * Only the first handler is kept. Without one, start and stop do nothing.
     */
    public void setHandler(Handler h) {
        if (handler == null) {
            handler = h;
        }
    }

    public void start() {
        if (handler != null) {
            // Removing first keeps repeated start calls from running several tickers at once.
            handler.removeCallbacks(ticker);
            handler.postDelayed(ticker, frameDelay);
        }
    }

    public void stop() {
        if (handler != null) {
            handler.removeCallbacks(ticker);
        }
    }
}
