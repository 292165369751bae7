/*
 * Touch listener that tells taps, horizontal drags and vertical scrolls apart on a ListView's
 * rows. ACTION_DOWN records the start point and the row view under it. ACTION_MOVE turns the
 * gesture into a swipe once horizontal travel passes the touch slop and is more than twice the
 * vertical travel; from then on it moves only that row. ACTION_UP puts the row back and picks a
 * callback by distance. The gesture state lives in fields reset on each DOWN, so only one gesture
 * is tracked at a time.
 */
package com.brarerex.swipegesture;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Horizontal swipe on the rows of a ListView, set as the list's OnTouchListener.
 * The row follows the finger. On release past a quarter of the row width, Dismiss mode
 * removes the row (onDismiss, then onDismisstwo); Reveal mode reports HalfSwipeListView,
 * or FullSwipeListView past half the width. A tap reports OnClickListView. Positions are
 * adapter positions without the list's header rows; footer rows are ignored.
 */
public class ListViewSwipeGesture implements View.OnTouchListener {

	public static final int Reveal = 0;
	public static final int Dismiss = 1;

	/** Reveal or Dismiss */
	public int SwipeType;

	private final ListView mListView;
	private final TouchCallbacks mCallbacks;
	/**
	 * Minimum travel in pixels before a movement counts, taken from the activity's
	 * ViewConfiguration.
	 */
	private final int mTouchSlop;

	private float mDownX, mDownY;
	private int mPosition = ListView.INVALID_POSITION;
	private View mRow;
	private boolean mSwiping;
	/**
	 * Set by movement past the slop in either direction. It cancels the tap on release even when
	 * no swipe started.
	 */
	private boolean mMoved;

	public interface TouchCallbacks {
		void FullSwipeListView(int position);

		void HalfSwipeListView(int position);

		void OnClickListView(int position);

		/** the list was released while its last row is visible; count = rows in the list */
		void LoadDataForScroll(int count);

		void onDismiss(ListView listView, int[] reverseSortedPositions);

		void onDismisstwo(int position);
	}

	public ListViewSwipeGesture(ListView listView, TouchCallbacks callbacks, Activity activity, int swipeType) {
		mListView = listView;
		mCallbacks = callbacks;
		SwipeType = swipeType;
		mTouchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
	}

	/** data position of the row under (x, y), or INVALID_POSITION */
	private int rowAt(float x, float y) {
		int p = mListView.pointToPosition((int) x, (int) y);
		if (p == AdapterView.INVALID_POSITION) {
			return p;
		}
		// pointToPosition counts header rows, so subtracting them gives the data index. With 2
		// headers and 10 data rows, list position 5 is data row 3, and positions 12 and up
		// (footers) are rejected.
		int data = p - mListView.getHeaderViewsCount();
		int rows = mListView.getCount() - mListView.getHeaderViewsCount() - mListView.getFooterViewsCount();
		return data >= 0 && data < rows ? data : AdapterView.INVALID_POSITION;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			mSwiping = false;
			mMoved = false;
			mPosition = rowAt(mDownX, mDownY);
			mRow = null;
			if (mPosition != AdapterView.INVALID_POSITION) {
				// getChildAt takes an index among the visible children, so the list position is
				// shifted by the first visible position. Data row 3 with 2 headers, while list
				// position 4 is first visible, is child 1.
				mRow = mListView.getChildAt(mPosition + mListView.getHeaderViewsCount()
						- mListView.getFirstVisiblePosition());
			}
			// DOWN is not consumed, so the ListView still gets it and can scroll or press the row
			// if no swipe follows.
			return false;

		case MotionEvent.ACTION_MOVE: {
			float dx = event.getX() - mDownX;
			float dy = event.getY() - mDownY;
			if (Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop) {
				mMoved = true;
			}
			// The factor of two keeps diagonal drags as scrolls: dx 30 with dy 20 stays a scroll,
			// while dx 30 with dy 10 becomes a swipe, provided 30 exceeds the slop. A swipe also
			// needs a row under the first touch.
			if (!mSwiping && mRow != null && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy) * 2) {
				mSwiping = true;
				// From now on, the list's ancestors cannot intercept the rest of this gesture.
				mListView.requestDisallowInterceptTouchEvent(true);
				// the list stops its own tracking (scroll, press, long press)
				MotionEvent cancel = MotionEvent.obtain(event);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				// The cancel goes through a copy, recycled at once, so the real MOVE event is left
				// unchanged.
				mListView.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (mSwiping) {
				mRow.setTranslationX(dx);
				// Moves are consumed while swiping, so the list's own onTouchEvent stops seeing
				// them.
				return true;
			}
			return false;
		}

		case MotionEvent.ACTION_UP: {
			if (mSwiping) {
				float dx = Math.abs(event.getX() - mDownX);
				int width = Math.max(mRow.getWidth(), 1);
				// The row is always put back. Any removal on Dismiss is left to the callbacks.
				mRow.setTranslationX(0);
				mSwiping = false;
				// On a 400-pixel row: up to 100 pixels does nothing, 101 to 200 is a half swipe,
				// and over 200 is a full swipe. Dismiss fires for anything over 100.
				if (dx > width / 4f) {
					if (SwipeType == Dismiss) {
						mCallbacks.onDismiss(mListView, new int[] { mPosition });
						mCallbacks.onDismisstwo(mPosition);
					} else if (dx > width / 2f) {
						mCallbacks.FullSwipeListView(mPosition);
					} else {
						mCallbacks.HalfSwipeListView(mPosition);
					}
				}
				return true;
			}
			// A tap counts only when no movement passed the slop and the touch began on a data
			// row.
			if (!mMoved && mPosition != AdapterView.INVALID_POSITION) {
				mCallbacks.OnClickListView(mPosition);
			}
			// This runs on every non-swipe release, taps included, whenever the list's last item
			// (footers counted) is visible. It can therefore report the same count many times.
			if (mListView.getCount() > 0 && mListView.getLastVisiblePosition() == mListView.getCount() - 1) {
				mCallbacks.LoadDataForScroll(mListView.getCount());
			}
			return false;
		}

		case MotionEvent.ACTION_CANCEL:
			// A cancelled swipe puts the row back without any callback.
			if (mSwiping && mRow != null) {
				mRow.setTranslationX(0);
			}
			mSwiping = false;
			return false;
		}
		return false;
	}
}
