/*
 * A loading indicator that draws a row of five slots, each showing one of four images, and cycles
 * through seven arrangements so that image 3 moves left to right with images 2 and 1 trailing it.
 * The constructors load the images, and onMeasure records the size used to centre the row. A
 * Handler supplied through setHandler repeatedly runs a Runnable that moves to the next
 * arrangement and redraws every 150 ms, from start until stop. Without setHandler, start and stop
 * do nothing.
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

public class PhoneVerificationProgress extends View {
    /**
     * Counts the images; the number of arrangements is frameSequence.length (7), which
     * advanceFrame holds in a local of the same name.
     */
    private final int frameCount = 4;
    private final int frameDelay = 150;
    private int frameWidth = 0;
    private int frameHeight = 0;
    private int frameSpacing = 0;
    /**
     * Overwritten in loadFrames with the row length of frameSequence.
     */
    private int visibleFrames = 5;
    private int width;
    private int height;
    private Handler handler = null;
    private BitmapDrawable[] frames = new BitmapDrawable[frameCount];
    private int frameIndex = 0;
    /**
     * Each row is one animation step, and each entry is an index into frames for that slot, so
     * every row needs visibleFrames entries, all below frameCount.
     */
    private int[][] frameSequence = new int[][] {
            {3, 0, 0, 0, 0},
            {2, 3, 0, 0, 0},
            {1, 2, 3, 0, 0},
            {0, 1, 2, 3, 0},
            {0, 0, 1, 2, 3},
            {0, 0, 0, 1, 2},
            {0, 0, 0, 0, 1}
    };

    private void advanceFrame()
    {
        final int frameCount = frameSequence.length;
        ++frameIndex;
        // Goes back to row 0 after the seventh row, so the animation loops.
        if (frameIndex > (frameCount - 1)) {
            frameIndex = 0;
        }
    }

    public PhoneVerificationProgress(Context context)
    {
        super(context);
        loadFrames(context);
    }

    public PhoneVerificationProgress(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        loadFrames(context);
    }

    public PhoneVerificationProgress(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        loadFrames(context);
    }

    private Runnable frameAdvancer = new Runnable() {
        @Override
        public void run() {
            advanceFrame();
            invalidate();
            // Reposts itself, so once started it keeps running until stop removes it from the
            // handler.
            handler.postDelayed(frameAdvancer, frameDelay);
        }
    };

    private void loadFrames(Context context)
    {
        // Each resource must resolve to a BitmapDrawable, or the cast throws.
        frames[0] = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.call_img_loading_20);
        frames[1] = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.call_img_loading_35);
        frames[2] = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.call_img_loading_50);
        frames[3] = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.call_img_loading_100);
        frameSpacing = getResources().getDimensionPixelSize(R.dimen.dimen_3dp);

        boolean isError = true;
        try {
            int[] sequence = frameSequence[0];
            visibleFrames = sequence.length;

            Bitmap frameBitmap = frames[0].getBitmap();
            frameWidth = frameBitmap.getWidth();
            frameHeight = frameBitmap.getHeight();

            isError = false;
        } catch (Exception ignored) {  }

        // If reading the first image's size failed, both dimensions fall back to 11dp;
        // frameSpacing has already been set.
        if (isError) {
            frameWidth = getResources().getDimensionPixelSize(R.dimen.dimen_11dp);
            frameHeight = getResources().getDimensionPixelSize(R.dimen.dimen_11dp);
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Centres the row using frameWidth for every slot: width 300, frameWidth 30, spacing 6 and
        // 5 slots give a row 174 wide that starts at 63.
        float left = (float) (width - ((frameWidth * visibleFrames) + (frameSpacing * (visibleFrames - 1)))) / 2f;
        float top = (float) (height - frameHeight) / 2f;

        for (int i = 0; i < visibleFrames; ++i) {
            BitmapDrawable bitmapDrawable = frames[frameSequence[frameIndex][i]];
            Bitmap bitmap = bitmapDrawable.getBitmap();

            canvas.drawBitmap(bitmap, left, top, null);

            // Advances by each drawn bitmap's own width, so the row stays centred only while all
            // four images are frameWidth wide.
            left += (float)(bitmap.getWidth() + frameSpacing);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Takes the spec sizes whatever the mode, so under wrap_content the view fills the space
        // its parent offers.
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    public void setHandler(Handler handler) {
        // Only the first handler is kept; later calls are ignored.
        if (this.handler != null) {
            return;
        }

        this.handler = handler;
    }

    public void start()
    {
        if (handler == null) {
            return;
        }

        // Removing first ensures a repeated start cannot queue a second runnable, which would
        // double the speed.
        handler.removeCallbacks(frameAdvancer);
        handler.postDelayed(frameAdvancer, frameDelay);
    }

    public void stop()
    {
        if (handler == null) {
            return;
        }

        handler.removeCallbacks(frameAdvancer);
    }
}
