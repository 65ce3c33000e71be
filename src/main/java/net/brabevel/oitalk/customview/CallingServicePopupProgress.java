/*
 * Draws an animated row of three dots for a progress indicator. Each of the three bitmaps is a dot
 * state. framePattern gives, for each animation step, which bitmap each dot position shows. A
 * runnable on a caller-supplied Handler moves to the next step every 200 ms and repaints, until
 * stop removes it. Without a handler set through setHandler, start and stop do nothing and the
 * first step stays on screen.
 */
package net.brabevel.oitalk.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import net.brabevel.oitalk.R;

public class CallingServicePopupProgress extends View {
    private int width, height;
    private int frameWidth, frameHeight;
    private final int frameCount = 3;
    private final int frameDelay = 200;
    private int spacing = 0;
    private int columnCount = 3;

    private Handler handler = null;

    private BitmapDrawable[] frames = new BitmapDrawable[frameCount];

    private int currentFrame = 0;
    /**
     * Rows are animation steps, columns are dot positions, values index frames. Row {1, 2, 0}
     * draws frame 1, frame 2 and frame 0 from left to right.
     */
    private int[][] framePattern = {
            { 2, 0, 0 },
            { 1, 2, 0 },
            { 0, 1, 2 },
            { 0, 0, 1 },
            { 0, 0, 0 }
    };

    /**
     * Reposts itself after each tick, so the animation keeps running until the callback is
     * removed.
     */
    private Runnable ticker = new Runnable() {
        @Override
        public void run() {
            nextFrame();
            invalidate();
            handler.postDelayed(ticker, frameDelay);
        }
    };

    /**
     * Cycles through the 5 pattern rows: steps go 0, 1, 2, 3, 4 and then back to 0.
     */
    private void nextFrame() {
        int max = framePattern.length;

        currentFrame++;
        if (currentFrame > max - 1) {
            currentFrame = 0;
        }
    }

    private void loadFrames(Context context) {
        frames[0] = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.img_popup_progress_00);
        frames[1] = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.img_popup_progress_01);
        frames[2] = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.img_popup_progress_02);

        spacing = getResources().getDimensionPixelSize(R.dimen.dimen_4dp);

        try {
            // The number of dots drawn comes from the width of the pattern rows.
            columnCount = framePattern[0].length;

            Bitmap bitmap = frames[0].getBitmap();
            frameWidth = bitmap.getWidth();
            frameHeight = bitmap.getHeight();

        } catch (Exception e) {
            // If the first frame's bitmap cannot be read, the frame size falls back to 11 dp
            // square.
            frameWidth = getResources().getDimensionPixelSize(R.dimen.dimen_11dp);
            frameHeight = getResources().getDimensionPixelSize(R.dimen.dimen_11dp);
        }
    }

    public CallingServicePopupProgress(Context context) {
        super(context);
        loadFrames(context);
    }

    public CallingServicePopupProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadFrames(context);
    }

    public CallingServicePopupProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadFrames(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float x = 0;
        // Centres the dots vertically. For example, a height of 40 px and a frame height of 12 px
        // give y = 14.
        float y = (height - frameHeight) / 2f;

        for (int i = 0; i < columnCount; i++) {
            int frame = framePattern[currentFrame][i];
            Bitmap bitmap = frames[frame].getBitmap();
            canvas.drawBitmap(bitmap, x, y, null);
            // Advances past each dot by its bitmap width plus the 4 dp spacing.
            x += bitmap.getWidth() + spacing;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        // Takes the sizes from the measure specs unchanged, whatever the spec mode.
        setMeasuredDimension(width, height);
    }

    public void setHandler(Handler h) {
        // Only the first handler supplied is kept; later calls are ignored.
        if (handler == null) {
            handler = h;
        }
    }

    public void start() {
        if (handler != null) {
            // Removes any pending tick first, so calling start twice does not make ticks arrive
            // twice as often.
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
