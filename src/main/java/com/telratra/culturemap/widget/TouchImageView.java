/*
 * ImageView that drives its own Matrix in MATRIX scale mode. fitImage resets the picture to fit
 * and centre whenever the drawable or the view size changes. Pinches scale around the fingers'
 * focus within 1 to MAX_SCALE of that fit, and one-finger moves pan. After every scale or pan,
 * fixTranslation pulls the picture back into place.
 */
package com.telratra.culturemap.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、单指拖动的ImageView；图片默认居中完整显示
 */
public class TouchImageView extends ImageView {

	private static final float MAX_SCALE = 4f;

	private Matrix matrix = new Matrix();
	// 相对完整显示时的放大倍数
	private float scale = 1f;
	private float lastX, lastY;
	private ScaleGestureDetector scaleDetector;

	public TouchImageView(Context context) {
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The new scale is clamped to 1 through 4: at scale 3 a factor of 2 gives 6, which
				// is cut to 4.
				float newScale = Math.max(1f, Math.min(scale * detector.getScaleFactor(), MAX_SCALE));
				// The matrix already holds the old scale, so only the ratio is applied, 4 / 3 in
				// that example.
				matrix.postScale(newScale / scale, newScale / scale, detector.getFocusX(), detector.getFocusY());
				scale = newScale;
				fixTranslation();
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	private void fitImage() {
		Drawable drawable = getDrawable();
		// 父类构造中设置图片时 matrix 尚未创建
		if (matrix == null || drawable == null || getWidth() == 0 || drawable.getIntrinsicWidth() <= 0) {
			return;
		}
		float dw = drawable.getIntrinsicWidth();
		float dh = drawable.getIntrinsicHeight();
		// Uniform fit by the tighter side: a 2000 by 1000 picture in a 1000 by 1000 view gets
		// factor 0.5 and becomes 1000 by 500.
		float fit = Math.min(getWidth() / dw, getHeight() / dh);
		scale = 1f;
		matrix.setScale(fit, fit);
		// The leftover space is split evenly on both sides, 250 pixels above and below in that
		// example.
		matrix.postTranslate((getWidth() - dw * fit) / 2, (getHeight() - dh * fit) / 2);
		setImageMatrix(matrix);
	}

	/**
	 * 图片小于视图时居中，大于视图时不留空边
	 */
	private void fixTranslation() {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		matrix.mapRect(rect);
		matrix.postTranslate(offset(rect.left, rect.right, getWidth()), offset(rect.top, rect.bottom, getHeight()));
		setImageMatrix(matrix);
	}

	private float offset(float start, float end, int size) {
		if (end - start <= size) {
			// When the picture is no larger than the view it is centred: a 600-wide picture at 100
			// to 700 in a 1000-wide view shifts by 100 and sits at 200 to 800.
			return (size - (end - start)) / 2 - start;
		}
		// When the picture is larger and leaves a gap at the start, it shifts back so its start
		// touches 0; a gap at the end is closed the same way.
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// 放大时由本视图拖动，否则交给ViewPager翻页
			getParent().requestDisallowInterceptTouchEvent(scale > 1f);
			break;
		case MotionEvent.ACTION_MOVE:
			// Panning is skipped during a pinch and with more than one finger down, so scaling and
			// dragging do not fight.
			if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				fixTranslation();
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// 抬起一指后以留下的手指继续拖动
			int index = event.getActionIndex() == 0 ? 1 : 0;
			// index picks the pointer that is not lifting: 1 if pointer 0 lifted, otherwise 0.
			lastX = event.getX(index);
			lastY = event.getY(index);
			return true;
		}
		// Every other event records its position, so the next move translates only by the change
		// since this one.
		lastX = event.getX();
		lastY = event.getY();
		return true;
	}
}
