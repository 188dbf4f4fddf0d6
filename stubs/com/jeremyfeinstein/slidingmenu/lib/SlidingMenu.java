/*
 * A small working replacement of the SlidingMenu library (com.jeremyfeinstein.slidingmenu), which
 * no registry serves. Only the members the app calls: a menu lies behind the content, and showing
 * it slides the content aside, keeping the behind offset of the content in view.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends ViewGroup {

	/** A swipe opens the menu only when it starts near the left edge of the content. */
	public static final int TOUCHMODE_MARGIN = 0;
	/** A swipe anywhere on the content opens the menu. */
	public static final int TOUCHMODE_FULLSCREEN = 1;

	public interface OnOpenListener {
		void onOpen();
	}

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private final Paint mFadePaint = new Paint();
	private final int mTouchSlop;
	private final int mMargin;

	private Drawable mShadow = null;
	private int mShadowWidth = 0;
	private int mBehindOffset = 0;
	private float mFadeDegree = 0;
	private boolean mSlidingEnabled = true;
	private int mTouchMode = TOUCHMODE_MARGIN;
	private boolean mMenuShowing = false;
	private OnOpenListener mOpenListener = null;

	private boolean mCanDrag = false;
	private boolean mDragging = false;
	private float mDownX;
	private float mDownOffset;

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		addView(mBehind);
		addView(mAbove);
		mBehind.setVisibility(View.INVISIBLE);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMargin = (int) (48 * context.getResources().getDisplayMetrics().density);
		setWillNotDraw(false);
	}

	/** Puts the view that lies above the menu. */
	public void setContent(View view) {
		mAbove.removeAllViews();
		mAbove.addView(view, new FrameLayout.LayoutParams(-1, -1));
	}

	/** Puts the menu view behind the content. */
	public void setMenu(View view) {
		mBehind.removeAllViews();
		mBehind.addView(view, new FrameLayout.LayoutParams(-1, -1));
	}

	public void setShadowWidth(int width) {
		mShadowWidth = width;
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		mShadow = getContext().getDrawable(resId);
		invalidate();
	}

	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getContext().getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
		invalidate();
	}

	public void setSlidingEnabled(boolean enabled) {
		mSlidingEnabled = enabled;
	}

	public void setTouchModeAbove(int mode) {
		mTouchMode = mode;
	}

	public void setOnOpenListener(OnOpenListener listener) {
		mOpenListener = listener;
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void showMenu() {
		boolean bOpening = !mMenuShowing;
		mMenuShowing = true;
		// The content jumps straight to its open place; the SlidingMenu library animates this
		// slide by default.
		setOffset(getOpenOffset());
		if (bOpening && mOpenListener != null) {
			mOpenListener.onOpen();
		}
	}

	public void showContent() {
		mMenuShowing = false;
		// This also jumps at once; the library slides the content back with an animation.
		setOffset(0);
	}

	private int getOpenOffset() {
		return Math.max(0, getWidth() - mBehindOffset);
	}

	private void setOffset(float x) {
		mAbove.setTranslationX(x);
		mBehind.setVisibility(mMenuShowing || x > 0 ? View.VISIBLE : View.INVISIBLE);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = getDefaultSize(0, widthMeasureSpec);
		int h = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(w, h);
		mAbove.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		mBehind.measure(MeasureSpec.makeMeasureSpec(Math.max(0, w - mBehindOffset), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		mAbove.layout(0, 0, r - l, b - t);
		mBehind.layout(0, 0, mBehind.getMeasuredWidth(), b - t);
		if (!mDragging) {
			setOffset(mMenuShowing ? getOpenOffset() : 0);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		float x = mAbove.getTranslationX();
		if (x <= 0) {
			return;
		}
		// The menu fades in as the content slides aside.
		float fOpen = getOpenOffset() > 0 ? x / getOpenOffset() : 1;
		mFadePaint.setColor(((int) (255 * mFadeDegree * (1 - fOpen)) << 24));
		canvas.drawRect(0, 0, x, getHeight(), mFadePaint);
		if (mShadow != null && mShadowWidth > 0) {
			mShadow.setBounds((int) x - mShadowWidth, 0, (int) x, getHeight());
			mShadow.draw(canvas);
		}
	}

	private boolean startTouch(MotionEvent ev) {
		mDownX = ev.getX();
		mDownOffset = mAbove.getTranslationX();
		mDragging = false;
		if (mMenuShowing) {
			mCanDrag = ev.getX() >= mDownOffset;
		} else {
			mCanDrag = mTouchMode == TOUCHMODE_FULLSCREEN || ev.getX() <= mMargin;
		}
		mCanDrag = mCanDrag && mSlidingEnabled;
		return mCanDrag;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startTouch(ev);
			return false;
		case MotionEvent.ACTION_MOVE:
			if (mCanDrag && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
			}
			return mDragging;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return startTouch(ev);
		case MotionEvent.ACTION_MOVE:
			if (mCanDrag && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging) {
				float x = mDownOffset + ev.getX() - mDownX;
				setOffset(Math.max(0, Math.min(getOpenOffset(), x)));
			}
			return mCanDrag;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mDragging = false;
				// The menu settles on the side the content was let go nearer to.
				if (mAbove.getTranslationX() * 2 > getOpenOffset()) {
					showMenu();
				} else {
					showContent();
				}
			}
			mCanDrag = false;
			return true;
		default:
			return mCanDrag;
		}
	}
}
