/*
 * Keeps each thumb as a fraction from 0 to 1 of the absolute range, so drawing, touch and the
 * setters share one scale. valueToNormalized and screenToNormalized map into that scale;
 * normalizedToValue and normalizedToScreen map out of it. A touch-down picks one thumb, and each
 * later move and the final up go through trackTouchEvent, which moves that thumb and reports both
 * selected values in the boxed type of the absolute minimum. mNormalizedMin stays at or below
 * mNormalizedMax because every update clamps against the other thumb.
 */
package com.garsalix.Utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs between an absolute minimum and maximum. Dragging a thumb changes the
 * selected minimum or maximum and tells the listener; the setters only move a thumb. The thumbs
 * run between the left and right padding, which is one thumb radius.
 */
public class RangeSeekBar<T extends Number> extends View {

	/**
	 * Called from trackTouchEvent on each drag step and on release, always with both selected
	 * values, not only the one that moved.
	 */
	public interface OnRangeSeekBarChangeListener<T> {
		public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
	}

	/**
	 * The bounds are read only through doubleValue(); the runtime class of the minimum also
	 * decides which boxed type normalizedToValue returns.
	 */
	private final T mAbsoluteMin;
	private final T mAbsoluteMax;
	/**
	 * Selected positions as fractions of the range, kept so that mNormalizedMin <= mNormalizedMax;
	 * 0 and 1 put the thumbs at the two ends.
	 */
	private double mNormalizedMin = 0d;
	private double mNormalizedMax = 1d;
	/**
	 * Marks which thumb the current gesture drags; ACTION_DOWN sets one of them, and up or cancel
	 * clears both.
	 */
	private boolean mIsMinPressed = false;
	private boolean mIsMaxPressed = false;
	private float mThumbRadius;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnRangeSeekBarChangeListener<T> mListener;

	public RangeSeekBar(T absoluteMin, T absoluteMax, Context context) {
		super(context);
		mAbsoluteMin = absoluteMin;
		mAbsoluteMax = absoluteMax;
		// This is 12 dp in pixels: at density 2 the radius is 24 px, the track stroke 8 px and the
		// default height 72 px.
		mThumbRadius = 12 * context.getResources().getDisplayMetrics().density;
		// Padding of one radius on each side keeps a thumb drawn at 0 or 1 fully inside the view;
		// the int cast drops any fraction of a pixel.
		setPadding((int) mThumbRadius, 0, (int) mThumbRadius, 0);
		setFocusable(true);
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		mListener = listener;
	}

	/**
	 * The value is clamped to the absolute range, then to the max thumb. Example: range 0..100
	 * with the max thumb at 0.5 and a value of 80 gives min(0.8, 0.5), so the min thumb stops at
	 * 0.5. No listener call is made.
	 */
	public void setSelectedMinValue(T value) {
		mNormalizedMin = Math.min(valueToNormalized(value), mNormalizedMax);
		invalidate();
	}

	public void setSelectedMaxValue(T value) {
		mNormalizedMax = Math.max(valueToNormalized(value), mNormalizedMin);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With no width limit the bar asks for 200 px; AT_MOST and EXACTLY both take the offered
		// size. The height is three radii unless it is given exactly.
		int iWidth = 200;
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			iWidth = MeasureSpec.getSize(widthMeasureSpec);
		}
		int iHeight = (int) (mThumbRadius * 3);
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			iHeight = MeasureSpec.getSize(heightMeasureSpec);
		}
		setMeasuredDimension(iWidth, iHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float fCenterY = getHeight() / 2f;
		mPaint.setStrokeWidth(mThumbRadius / 3);
		mPaint.setColor(Color.GRAY);
		// The gray track spans the padded width; the blue selected span is drawn over it and the
		// thumbs last, so they sit on top.
		canvas.drawLine(getPaddingLeft(), fCenterY, getWidth() - getPaddingRight(), fCenterY, mPaint);
		mPaint.setColor(Color.rgb(0x33, 0xb5, 0xe5));
		canvas.drawLine(normalizedToScreen(mNormalizedMin), fCenterY, normalizedToScreen(mNormalizedMax), fCenterY, mPaint);
		mPaint.setColor(mIsMinPressed ? Color.DKGRAY : Color.rgb(0x33, 0xb5, 0xe5));
		canvas.drawCircle(normalizedToScreen(mNormalizedMin), fCenterY, mThumbRadius, mPaint);
		mPaint.setColor(mIsMaxPressed ? Color.DKGRAY : Color.rgb(0x33, 0xb5, 0xe5));
		canvas.drawCircle(normalizedToScreen(mNormalizedMax), fCenterY, mThumbRadius, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled bar returns false, so it does not take the touch.
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The nearer thumb is taken; when both sit together, the side of the touch decides.
			float fMinDistance = Math.abs(event.getX() - normalizedToScreen(mNormalizedMin));
			float fMaxDistance = Math.abs(event.getX() - normalizedToScreen(mNormalizedMax));
			// Example: with both thumbs at x=100, a touch at x=90 gives equal distances and lies
			// left of 100, so the min thumb is taken; a touch at 110 takes the max thumb.
			if (fMinDistance < fMaxDistance || (fMinDistance == fMaxDistance && event.getX() < normalizedToScreen(mNormalizedMin))) {
				mIsMinPressed = true;
			} else {
				mIsMaxPressed = true;
			}
			// Keeps a scrolling parent from taking over the gesture once a thumb is grabbed.
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			setPressed(true);
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			trackTouchEvent(event);
			break;
		case MotionEvent.ACTION_UP:
			// The lift position is applied before the flags clear, so the thumb ends where the
			// finger left.
			trackTouchEvent(event);
			mIsMinPressed = false;
			mIsMaxPressed = false;
			setPressed(false);
			invalidate();
			break;
		case MotionEvent.ACTION_CANCEL:
			// Cancel clears the press without moving a thumb or calling the listener.
			mIsMinPressed = false;
			mIsMaxPressed = false;
			setPressed(false);
			invalidate();
			break;
		}
		// Returns true for every action, including unhandled ones, so this view keeps receiving
		// the rest of the gesture.
		return true;
	}

	private void trackTouchEvent(MotionEvent event) {
		if (!mIsMinPressed && !mIsMaxPressed) {
			return;
		}
		double dValue = screenToNormalized(event.getX());
		if (mIsMinPressed) {
			// A thumb dragged past the other stops against it; only the pressed thumb moves.
			mNormalizedMin = Math.min(dValue, mNormalizedMax);
		} else {
			mNormalizedMax = Math.max(dValue, mNormalizedMin);
		}
		invalidate();
		if (mListener != null) {
			mListener.onRangeSeekBarValuesChanged(this, normalizedToValue(mNormalizedMin), normalizedToValue(mNormalizedMax));
		}
	}

	private double valueToNormalized(T value) {
		double dRange = mAbsoluteMax.doubleValue() - mAbsoluteMin.doubleValue();
		if (dRange == 0) {
			return 0d;
		}
		// Example: range 10..30 and value 25 give (25-10)/20 = 0.75. Values outside the range
		// clamp to 0 or 1, and an empty range maps every value to 0.
		return Math.max(0d, Math.min(1d, (value.doubleValue() - mAbsoluteMin.doubleValue()) / dRange));
	}

	@SuppressWarnings("unchecked")
	private T normalizedToValue(double dNormalized) {
		// Example: an Integer range of 0..10 at 0.46 gives 4.6, which rounds to 5. Any Number type
		// other than Float, Integer and Long comes back as a Double.
		double dValue = mAbsoluteMin.doubleValue() + dNormalized * (mAbsoluteMax.doubleValue() - mAbsoluteMin.doubleValue());
		if (mAbsoluteMin instanceof Float) {
			return (T) Float.valueOf((float) dValue);
		} else if (mAbsoluteMin instanceof Integer) {
			return (T) Integer.valueOf((int) Math.round(dValue));
		} else if (mAbsoluteMin instanceof Long) {
			return (T) Long.valueOf(Math.round(dValue));
		}
		return (T) Double.valueOf(dValue);
	}

	private float normalizedToScreen(double dNormalized) {
		// Example: a width of 300 with 24 px of padding on each side leaves 252 px, so 0.5 maps to
		// 24 + 126 = 150.
		return (float) (getPaddingLeft() + dNormalized * (getWidth() - getPaddingLeft() - getPaddingRight()));
	}

	private double screenToNormalized(float fScreen) {
		// This inverts normalizedToScreen: with the numbers above, x=150 gives (150-24)/252 = 0.5.
		// A view with no room between its paddings maps every x to 0, and a touch outside the
		// track clamps to 0 or 1.
		int iWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		if (iWidth <= 0) {
			return 0d;
		}
		return Math.max(0d, Math.min(1d, (fScreen - getPaddingLeft()) / iWidth));
	}
}
