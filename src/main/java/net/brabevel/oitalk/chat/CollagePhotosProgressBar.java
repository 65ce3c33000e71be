/*
 * A circular progress bar that also draws a white "current/total" count at its centre. update
 * stores both counts for onDraw and sets the progress as a percentage.
 */
package net.brabevel.oitalk.chat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import net.brabevel.oitalk.customview.CircleProgressBar;

public class CollagePhotosProgressBar extends CircleProgressBar {

    private int currentCount = 0;
    private int totalCount = 0;

    public CollagePhotosProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint p = new Paint();
        p.setTextSize(pbFontSize);
        p.setTextAlign(Paint.Align.CENTER);
        p.setColor(0xFFFFFFFF);

        int x = canvas.getWidth() / 2;
        // Adding ascent and descent and halving the sum gives the offset that puts the text's
        // vertical centre on the canvas centre.
        int y = (int) ((canvas.getHeight() / 2) - ((p.descent() + p.ascent()) / 2));

        canvas.drawText(currentCount + "/" + totalCount, x, y, p);
    }

    public void update(int cur, int total) {
        currentCount = cur;
        totalCount = total;
        // For example, 3 of 12 photos gives 25.0.
        float perc = ((float)cur / (float)total) * 100;
        this.setProgress(perc);
    }
}
