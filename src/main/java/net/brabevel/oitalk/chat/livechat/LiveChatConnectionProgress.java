/*
 * Draws a row of five bitmaps animated as a moving wave: each tick advances one row of
 * frameSequence, whose entries pick one of four drawables per column. The animation runs on a
 * Handler supplied from outside, so start and stop do nothing until setHandler is called.
 * animationTask advances the frame, invalidates and reposts itself, so it keeps running until stop
 * removes it. onMeasure records the spec sizes, and onDraw spreads the columns evenly across that
 * width and centres them vertically.
 */
package net.brabevel.oitalk.chat.livechat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import net.brabevel.oitalk.R;

public class LiveChatConnectionProgress extends View
{
    /**
     * Every constructor leaves this null; setHandler sets it once and ignores later calls.
     */
    private Handler handler;
    private BitmapDrawable[] frames;
    private int frameIndex;

    private final int frameCount = 4;
    private final int frameDelayMs = 150;
    private int frameWidth, frameHeight;
    private int frameSpacing = 0, columnCount = 5;

    private int measuredWidth;
    private int measuredHeight;

    /**
     * Seven steps of five columns, each value an index into frames: value 3 walks from column 0 to
     * column 4 with 2 and 1 trailing behind, then the tail runs off the right edge.
     */
    private int[][] frameSequence = new int[][]
            {
            {3, 0, 0, 0, 0},
            {2, 3, 0, 0, 0},
            {1, 2, 3, 0, 0},
            {0, 1, 2, 3, 0},
            {0, 0, 1, 2, 3},
            {0, 0, 0, 1, 2},
            {0, 0, 0, 0, 1}
    };

    /**
     * Reposting from inside run keeps exactly one pending task; removeCallbacks in stop breaks the
     * loop.
     */
    private Runnable animationTask = new Runnable()
    {
        @Override
        public void run()
        {
            advanceFrame();
            invalidate();

            // 다음 프레임 재생을 위한 handler
            handler.postDelayed(animationTask, frameDelayMs);
        }
    };

    public LiveChatConnectionProgress(Context context)
    {
        super(context);
        handler = null;
        initFrames(context);
    }

    public LiveChatConnectionProgress(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        handler = null;
        initFrames(context);
    }

    public LiveChatConnectionProgress(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        handler = null;
        initFrames(context);
    }

    private void advanceFrame()
    {
        int frameCnt = frameSequence.length;
        // Wraps after the seventh row, so the wave restarts from row 0.
        if (++frameIndex > (frameCnt-1))
            frameIndex = 0;
    }

    private void initFrames(Context context)
    {
        // Each drawable is cast to BitmapDrawable because onDraw draws their bitmaps directly.
        frames = new BitmapDrawable[frameCount];
        frames[0] = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.img_loading_20);
        frames[1] = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.img_loading_35);
        frames[2] = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.img_loading_50);
        frames[3] = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.img_loading_100);

        frameSpacing = getResources().getDimensionPixelSize(R.dimen.dimen_10dp);
        try
        {
            // Follows the row length of frameSequence, 5 here.
            columnCount = frameSequence[0].length;

            Bitmap frame = frames[0].getBitmap();
            frameWidth = frame.getWidth();
            frameHeight = frame.getHeight();
        }
        catch (Exception e)
        {
            // If reading the first bitmap's size throws, both sides fall back to the 11dp
            // dimension.
            frameWidth = getResources().getDimensionPixelSize(R.dimen.dimen_11dp);
            frameHeight = getResources().getDimensionPixelSize(R.dimen.dimen_11dp);
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // The gap fills the width left after the frames: width 200, frameWidth 20 and 5 columns
        // give (200-100)/4 = 25. It also overwrites frameSpacing, which the loop uses to step
        // left.
        int itemSpace = frameSpacing = (measuredWidth - (frameWidth*columnCount)) / (columnCount-1);
        // Centres what the integer division leaves over: width 203 still gives gap 25, so
        // 203-(100+100) = 3 and left is 1.5.
        float left = (float)((measuredWidth - ((frameWidth*columnCount) + (itemSpace*(columnCount-1)))) / 2.0f);
        // Height 40 with frameHeight 11 gives top 14.5.
        float top = ((float)((measuredHeight - frameHeight) / 2.0f));
        for (int i=0; i<columnCount; i++)
        {
            final Bitmap bmp = frames[frameSequence[frameIndex][i]].getBitmap();
            canvas.drawBitmap(bmp, left, top, null);

            // Steps by the drawn bitmap's own width plus the gap.
            left += (float)(bmp.getWidth() + frameSpacing);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Takes the spec sizes whatever the mode, so wrap_content fills all the space the parent
        // allows.
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    public void setHandler(Handler handler)
    {
        if (this.handler ==null)
            this.handler = handler;
    }

    public void start()
    {
        if (handler!=null)
        {
            // Removing first keeps a single pending task, so repeated start calls don't speed the
            // animation up.
            handler.removeCallbacks(animationTask);
            handler.postDelayed(animationTask, frameDelayMs);
        }
    }

    public void stop()
    {
        if (handler!=null)
            handler.removeCallbacks(animationTask);
    }
}
