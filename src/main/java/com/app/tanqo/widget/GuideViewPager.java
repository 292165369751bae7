/*
 * A ViewPager whose touch paging is switched by isScrollable: while it is false, touches are
 * neither intercepted nor handled, so swipes do nothing.
 */
package com.app.tanqo.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class GuideViewPager extends ViewPager{
	
	/**
	 * Defaults to false, so touch paging stays off until setScrollable(true) is called.
	 */
	private boolean isScrollable;

	public GuideViewPager(Context context) {
		super(context);
	}
	
	public GuideViewPager(Context context, AttributeSet atts) {
		super(context, atts);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(!isScrollable){
			return false;
		}else{
			return super.onTouchEvent(ev);
		}
		
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(!isScrollable){
			return false;
		}else{
			boolean b = false;
			// If the base class throws, b stays false and the touch is not intercepted.
			try {
				b= super.onInterceptTouchEvent(ev);
			} catch (Exception e) {
			}
			return b;
		}
	}

	public boolean isScrollable() {
		return isScrollable;
	}

	public void setScrollable(boolean isScrollable) {
		this.isScrollable = isScrollable;
	}

}
