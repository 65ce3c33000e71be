/*
 * Draws a row of five dots whose images step through a fixed frame table, giving an animated
 * loading indicator. Each entry of frameTable picks one of the four dotBitmaps for one dot in one
 * frame. invalidateProgress advances frameIndex and redraws. onDraw centres the row using the
 * measured size, the first dot image's size and the margin.
 */
package net.brabevel.oitalk.thinkcall;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import net.brabevel.oitalk.R;

public class DotProgressView extends View {

    private int width;
    private int height;

    private int dotWidth;
    private int dotHeight;

    private final int frameInterval = 150;
    private int margin = 0;
    private int dotCount = 5;

    private Handler handler = null;

    private final int bitmapCount = 4;
    private BitmapDrawable[] dotBitmaps = new BitmapDrawable[bitmapCount];

    private int frameIndex = 0;

    /**
     * Rows are frames and columns are dots. Every entry must lie between 0 and bitmapCount - 1,
     * because onDraw uses it to index dotBitmaps.
     */
    private int[][] frameTable = { { 3, 0, 0, 0, 0 }, { 2, 3, 0, 0, 0 }, { 1, 2, 3, 0, 0 }, { 0, 1, 2, 3, 0 },
            { 0, 0, 1, 2, 3 }, { 0, 0, 0, 1, 2 }, { 0, 0, 0, 0, 1 } };

    public DotProgressView(Context context) {
        super(context);
        loadResources(context);
    }

    public DotProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        loadResources(context);
    }

    public DotProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadResources(context);
    }

    private void loadResources(Context context) {
    	dotBitmaps[0] = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.call_img_loading_20);
    	dotBitmaps[1] = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.call_img_loading_35);
    	dotBitmaps[2] = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.call_img_loading_50);
    	dotBitmaps[3] = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.call_img_loading_100);
		margin = getResources().getDimensionPixelSize(R.dimen.dot_progress_margin);
        // If reading the first dot bitmap throws, for example because its drawable came back null,
        // the dot size comes from dimension resources instead.
        try {
            dotCount = frameTable[0].length;
            Bitmap bitmap = dotBitmaps[0].getBitmap();
            dotWidth = bitmap.getWidth();
            dotHeight = bitmap.getHeight();
        } catch (Exception e) {
            dotWidth = getResources().getDimensionPixelSize(R.dimen.dot_width);
            dotHeight = getResources().getDimensionPixelSize(R.dimen.dot_height);
        }
    }

    public void invalidateProgress() {
        int count = frameTable.length;
        // With seven frames, index 6 increments to 7, which is greater than 6, so frameIndex wraps
        // to 0.
        if (++frameIndex > count - 1) {
            frameIndex = 0;
        }
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Example: with width 300, dots 20 wide, margin 10 and five dots, the row spans 5*20 +
        // 4*10 = 140, so left starts at (300 - 140) / 2 = 80.
        float left = (width - (dotWidth * dotCount + margin * (dotCount - 1))) / 2.f;
        float top = (height - dotHeight) / 2.f;
        for (int i = 0; i < dotCount; i++) {
            Bitmap bitmap = dotBitmaps[frameTable[frameIndex][i]].getBitmap();
            canvas.drawBitmap(bitmap, left, top, null);
            // The step uses each drawn bitmap's own width, while the centring above assumes
            // dotWidth for every dot, so the row stays centred only when all images share one
            // width.
            left += bitmap.getWidth() + margin;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.width = MeasureSpec.getSize(widthMeasureSpec);
        this.height = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(width, height);
    }
}
