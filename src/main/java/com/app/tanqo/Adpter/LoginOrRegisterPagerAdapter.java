/*
 * Shows a fixed list of pager views and gives page i the background drawable images[i]. images
 * needs at least as many entries as there are views.
 */
package com.app.tanqo.Adpter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 欢迎页的引导图：第 i 页显示 images[i]
 */
public class LoginOrRegisterPagerAdapter extends PagerAdapter {
	private List<View> mViews;
	private int[] mImages;

	public LoginOrRegisterPagerAdapter(List<View> views, Context context, int[] images) {
		mViews = views;
		mImages = images;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The pages are the views themselves, so identity is the match test.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		view.setBackgroundResource(mImages[position]);
		// The background is reapplied each time a page is re-added after destroyItem.
		container.addView(view, 0);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
