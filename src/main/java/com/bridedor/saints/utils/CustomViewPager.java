package com.bridedor.saints.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * Custom {@link ViewPager} whose sliding (swiping) can be disabled
 */
public class CustomViewPager extends ViewPager {

	private boolean swipeable = true;

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Lock (or unlock) sliding/swiping
	 *
	 * @param swipeable whether it is swipeable or not
	 */
	public void setSwipeable(boolean swipeable) {
		this.swipeable = swipeable;
	}

	/**
	 * When locked, the pager neither intercepts child touches nor scrolls. The short-circuit skips
	 * the ViewPager handling entirely.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return this.swipeable && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return this.swipeable && super.onTouchEvent(ev);
	}
}
