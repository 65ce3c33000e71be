/*
 * Draws up to four concentric white circles with a telephone icon centred on top, advancing one
 * step at a time. Each invalidateProgress call moves currentRing on by one, wrapping from 3 back
 * to 0, and then redraws. onDraw paints from the current ring down to ring 0, so ring 0 is painted
 * last, on top of the others, and later steps show more rings.
 */
package net.brabevel.oitalk.thinkcall;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import net.brabevel.oitalk.R;

public class CircleProgressView extends View {

	private int width;
	private int height;

	private final int ringCount = 4;
	private int currentRing = 0;

	/**
	 * Radii in pixels come from dimension resources and line up index for index with ringAlphas.
	 * Both arrays need ringCount entries because onDraw indexes them together.
	 */
	private int[] ringRadii = new int[ringCount];
	private int[] ringAlphas = { 255, 196, 102, 51 };

	private BitmapDrawable icon;

	public CircleProgressView(Context context) {
		super(context);
		loadResources(context);
	}

	public CircleProgressView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		loadResources(context);
	}

	public CircleProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		loadResources(context);
	}

	private void loadResources(Context context) {
		ringRadii[0] = getResources().getDimensionPixelSize(R.dimen.thinkcall_progress_radius_0);
		ringRadii[1] = getResources().getDimensionPixelSize(R.dimen.thinkcall_progress_radius_1);
		ringRadii[2] = getResources().getDimensionPixelSize(R.dimen.thinkcall_progress_radius_2);
		ringRadii[3] = getResources().getDimensionPixelSize(R.dimen.thinkcall_progress_radius_3);
		icon = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.telephone);
	}

	public void invalidateProgress() {
		int count = ringRadii.length;
		// Example: from 3, the pre-increment gives 4, which is greater than count - 1 = 3, so
		// currentRing resets to 0.
		if (++currentRing > count - 1) {
			currentRing = 0;
		}
		this.invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);

		// width and height are set in onMeasure; before the first measure they are 0, so drawing
		// would centre on the view's origin.
		int centerX = width / 2;
		int centerY = height / 2;
		for (int i = currentRing; i >= 0; i--) {
			paint.setAlpha(ringAlphas[i]);
			canvas.drawCircle(centerX, centerY, ringRadii[i], paint);
		}
		Bitmap bitmap = icon.getBitmap();
		canvas.drawBitmap(bitmap, (this.width - bitmap.getWidth()) / 2, (this.height - bitmap.getHeight()) / 2, null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		this.width = MeasureSpec.getSize(widthMeasureSpec);
		this.height = MeasureSpec.getSize(heightMeasureSpec);

		setMeasuredDimension(width, height);
	}
}
