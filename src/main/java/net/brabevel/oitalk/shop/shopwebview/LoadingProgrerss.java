/*
 * Draws a row of five images centred in the view and animates it by stepping through a fixed table
 * of frame indices. Each table row gives, for every column, which of the four loaded bitmaps to
 * draw, and the index 3 entry moves one column right per row. Nothing animates until a Handler is
 * set and start is called; a self-reposting Runnable advances the row and redraws every 150 ms
 * until stop removes it.
 */
package net.brabevel.oitalk.shop.shopwebview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import net.brabevel.oitalk.R;

public class LoadingProgrerss extends View
{
    private final int frameCount   = 4;
    private final int frameDelayMs = 150;

    private int bitmapWidth = 0;
    private int bitmapHeight = 0;


    private int spacing = 0;
    private int frameColumns = 5;

    private Handler handler = null;

    private BitmapDrawable[] frames = new BitmapDrawable[frameCount];
    private int frameIndex = 0;

    /**
     * Seven rows of five columns, each value an index into frames; row 2, {1, 2, 3, 0, 0}, draws
     * frames 1, 2 and 3 in the first three columns and frame 0 in the last two.
     */
    private int[][] sequence = new int[][]
            {
                    {3, 0, 0, 0, 0},
                    {2, 3, 0, 0, 0},
                    {1, 2, 3, 0, 0},
                    {0, 1, 2, 3, 0},
                    {0, 0, 1, 2, 3},
                    {0, 0, 0, 1, 2},
                    {0, 0, 0, 0, 1}
            };

    private int width = 0;
    private int height = 0;



    private Runnable frameTicker = new Runnable()
    {
        public void run()
        {
            advanceFrame();
            invalidate();;
            // Re-posting itself keeps the ticker going until stop removes the pending callback.
            handler.postDelayed(frameTicker, frameDelayMs);
        }
    };


    public LoadingProgrerss(Context context)
    {
        super(context);
        loadFrames(context);
    }


    public LoadingProgrerss(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        loadFrames(context);
    }


    public LoadingProgrerss(Context context, AttributeSet attrs, int style)
    {
        super(context, attrs, style);
        loadFrames(context);
    }


    private void advanceFrame()
    {
        int len = sequence.length;
        frameIndex += 1;
        // Wraps after the seventh row, so frameIndex cycles through 0 to 6.
        if(frameIndex > len - 1) frameIndex = 0;
    }


    private void loadFrames(Context ctx)
    {
        frames[0] = (BitmapDrawable) ContextCompat.getDrawable(ctx, R.drawable.call_img_loading_20);
        frames[1] = (BitmapDrawable) ContextCompat.getDrawable(ctx, R.drawable.call_img_loading_35);
        frames[2] = (BitmapDrawable) ContextCompat.getDrawable(ctx, R.drawable.call_img_loading_50);
        frames[3] = (BitmapDrawable) ContextCompat.getDrawable(ctx, R.drawable.call_img_loading_100);

        spacing = getResources().getDimensionPixelSize(R.dimen.dimen_3dp);

        try {
            // Every frame is sized from the first bitmap; if reading it throws, a 5dp square is
            // used instead.
            frameColumns = sequence[0].length;
            Bitmap frame = frames[0].getBitmap();
            bitmapWidth = frame.getWidth();
            bitmapHeight = frame.getHeight();
        } catch(Exception e) {
            bitmapWidth = getResources().getDimensionPixelSize(R.dimen.dimen_5dp);
            bitmapHeight = getResources().getDimensionPixelSize(R.dimen.dimen_5dp);
        }
    }


    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // Centres the whole row: width 300, bitmap width 20 and spacing 6 give 5*20 + 4*6 = 124 px
        // of content, so pos_x = (300 - 124) / 2 = 88.
        float pos_x = (width - (bitmapWidth * frameColumns + spacing * (frameColumns-1))) / 2.0F;
        float pos_y = (height - bitmapHeight) / 2.0F;

        for(int i = 0; i < frameColumns; i++) {
            int indice = sequence[frameIndex][i];
            Bitmap o = frames[indice].getBitmap();
            canvas.drawBitmap(o, pos_x, pos_y, null);
            pos_x += o.getWidth() + spacing;
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Takes the offered sizes whatever the measure mode, so the view fills the space it is
        // given.
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }


    public void setHandler(Handler hnd)
    {
        // Only the first handler is kept; later calls are ignored.
        if(handler == null) handler = hnd;
    }


    public void start()
    {
        if(handler == null) return;
        // Removing a pending tick first keeps a second start call from running two ticker chains
        // at once.
        handler.removeCallbacks(frameTicker);
        handler.postDelayed(frameTicker, frameDelayMs);
    }


    public void stop()
    {
        if(handler == null) return;
        handler.removeCallbacks(frameTicker);
    }


}
