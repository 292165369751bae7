/*
 * Custom view that draws adapter item views in a vertical column around a selected middle row and
 * turns drags, flings and taps into a new selection. Its state is currentItem plus a pixel offset
 * from it. Dragging changes the offset and moves currentItem each time the offset passes half a
 * row. A release hands over to scrollTo, which changes currentItem at once and animates the offset
 * back to zero with a Scroller stepped by a Handler. startScrolling and finishScrolling wrap every
 * scroll so listeners get one start and one finish. Cached item views are dropped whenever the
 * adapter or its data changes.
 */
package com.example.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：竖直排列适配器给出的条目，中间一行为当前项，
 * 手指拖动、甩动后停在最近的一项上；setRightText 的单位画在当前项右边
 */
public class WheelView extends View {

	/**
	 * Rows requested in onMeasure. The parent's measure spec may still impose a different height.
	 */
	private static final int VISIBLE_ITEMS = 5;
	private static final int SCROLL_DURATION = 300;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	/** 画面相对当前项的偏移（像素），正数表示已向下一项移动 */
	private float offset = 0;
	/**
	 * 0 means not yet measured. getItemHeight recomputes it lazily after resetItems clears it.
	 */
	private int itemHeight = 0;
	/**
	 * Reusable views indexed by drawing slot, not by item index.
	 */
	private final List<View> itemViews = new ArrayList<View>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	private String rightText = "";
	private int rightTextMargin;
	private final Paint linePaint = new Paint();
	private final Paint rightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final Scroller scroller;
	private VelocityTracker velocityTracker;
	private final int touchSlop, minFlingVelocity;
	private float downY, lastY;
	private boolean dragging;
	/**
	 * True between startScrolling and finishScrolling. It keeps listener calls paired even when
	 * both are requested more than once.
	 */
	private boolean scrolling;
	private final Handler handler = new Handler();

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			resetItems();
		}

		@Override
		public void onInvalidated() {
			resetItems();
		}
	};

	/** 动画：把偏移滚回 0 */
	private final Runnable animation = new Runnable() {
		@Override
		public void run() {
			// Steps the Scroller about every 16 ms, copying its y into offset. When it finishes,
			// the offset is zeroed exactly and the end of the scroll is reported.
			if (scroller.computeScrollOffset()) {
				offset = scroller.getCurrY();
				invalidate();
				handler.postDelayed(this, 16);
			} else {
				offset = 0;
				invalidate();
				finishScrolling();
			}
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		ViewConfiguration config = ViewConfiguration.get(context);
		touchSlop = config.getScaledTouchSlop();
		minFlingVelocity = config.getScaledMinimumFlingVelocity();
		linePaint.setColor(Color.parseColor("#cccccc"));
		linePaint.setStrokeWidth(dp(1));
		rightPaint.setColor(Color.parseColor("#333333"));
		rightPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				getResources().getDisplayMetrics()));
		rightTextMargin = (int) dp(30);
	}

	private float dp(float v) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		// Moves the observer from the old adapter to the new one, so changes in the old adapter no
		// longer reset this wheel.
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		resetItems();
		requestLayout();
	}

	private void resetItems() {
		itemViews.clear();
		itemHeight = 0;
		int count = getItemsCount();
		// Only an out-of-range selection is clamped: item 30 with a new count of 28 becomes 27,
		// and an empty adapter gives 0. A selection still in range is kept.
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
			offset = 0;
		}
		invalidate();
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * 选中第 index 项（超出范围时取最近的一端）；animated 时滚过去。项有变化时通知滚动监听
	 */
	public void setCurrentItem(int index, boolean animated) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		// Clamps before comparing: with 12 items, 15 becomes 11 and -2 becomes 0.
		index = Math.max(0, Math.min(count - 1, index));
		// An unchanged, aligned selection triggers no listener calls.
		if (index == currentItem && offset == 0) {
			return;
		}
		if (animated) {
			scrollTo(index);
		} else {
			// 直接跳到该项，同样通知监听（开始、停止各一次）
			handler.removeCallbacks(animation);
			// Stops any running animation so it cannot overwrite the offset set below.
			scroller.forceFinished(true);
			startScrolling();
			currentItem = index;
			offset = 0;
			invalidate();
			finishScrolling();
		}
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	/** 当前项右边的单位文字，如 "岁"、"cm" */
	public void setRightText(String text) {
		rightText = text == null ? "" : text;
		invalidate();
	}

	/** 单位文字离控件中线的距离（像素） */
	public void setRightTextMaging(int margin) {
		rightTextMargin = margin;
		invalidate();
	}

	private void startScrolling() {
		if (!scrolling) {
			scrolling = true;
			for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
				l.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (scrolling) {
			scrolling = false;
			for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
				l.onScrollingFinished(this);
			}
		}
	}

	/** 以动画停到第 index 项：当前项立即变为 index，偏移从原位置滚回 0 */
	private void scrollTo(int index) {
		int h = getItemHeight();
		// The offset is re-expressed against the new item so the picture doesn't jump. Going from
		// item 2 with offset 10 to item 5, with 36-pixel rows, gives 10 + (2 - 5) * 36 = -98,
		// which then animates to 0.
		offset += (currentItem - index) * h;
		currentItem = index;
		handler.removeCallbacks(animation);
		scroller.forceFinished(true);
		startScrolling();
		// Nothing to animate, so the end is reported at once and listeners still get a pair.
		if (offset == 0) {
			finishScrolling();
			return;
		}
		// Scroller works in ints, so the offset is rounded. The animation runs from that value to
		// 0 over SCROLL_DURATION ms.
		scroller.startScroll(0, Math.round(offset), 0, -Math.round(offset), SCROLL_DURATION);
		handler.post(animation);
	}

	private View getItemView(int index, int slot) {
		while (itemViews.size() <= slot) {
			itemViews.add(null);
		}
		// The view cached in this slot is passed as convertView, so the adapter can refill it
		// instead of building a new one.
		View view = viewAdapter.getItem(index, itemViews.get(slot), null);
		itemViews.set(slot, view);
		return view;
	}

	private int getItemHeight() {
		if (itemHeight == 0) {
			// A row is 36 dp, or the natural height of item 0 if taller. The result is measured
			// once and cached.
			itemHeight = (int) dp(36);
			if (getItemsCount() > 0) {
				View view = getItemView(0, 0);
				if (view != null) {
					view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
							MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
					itemHeight = Math.max(itemHeight, view.getMeasuredHeight());
				}
			}
		}
		return itemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = resolveSize(Math.max(getSuggestedMinimumWidth(), (int) dp(80)), widthMeasureSpec);
		// Preferred height is five rows. resolveSize lets an EXACTLY or AT_MOST spec override it.
		int height = resolveSize(getItemHeight() * VISIBLE_ITEMS, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int h = getItemHeight();
		int width = getWidth();
		// Top of the selected row, centred vertically: a 180-pixel view with 36-pixel rows gives
		// 72.
		float centerTop = (getHeight() - h) / 2f;
		int count = getItemsCount();
		// Items drawn on each side: half the rows that fit, plus two spares so rows sliding in
		// during an offset are already drawn. For example, 180 / 36 / 2 + 2 = 4, so items
		// currentItem - 4 to currentItem + 4 are drawn.
		int half = getHeight() / h / 2 + 2;
		// Slots count only drawn items, so a slot's cached view can hold different items from
		// frame to frame. The adapter refills it each time.
		int slot = 0;
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			if (i < 0 || i >= count) {
				continue;
			}
			View view = getItemView(i, slot++);
			if (view == null) {
				continue;
			}
			view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			view.layout(0, 0, width, h);
			canvas.save();
			// Each row is placed by its distance from the selected row minus the offset. A
			// positive offset shifts everything up, bringing the next item toward the middle.
			canvas.translate(0, centerTop + (i - currentItem) * h - offset);
			view.draw(canvas);
			canvas.restore();
		}
		// 中间选中行的上下两条线
		canvas.drawLine(0, centerTop, width, centerTop, linePaint);
		canvas.drawLine(0, centerTop + h, width, centerTop + h, linePaint);
		if (rightText.length() > 0 && count > 0) {
			Paint.FontMetrics fm = rightPaint.getFontMetrics();
			// Baseline that centres the unit text vertically. Ascent is negative, so subtracting
			// the mean of ascent and descent puts the baseline below the middle.
			float baseline = getHeight() / 2f - (fm.ascent + fm.descent) / 2f;
			// Placed relative to the view's centre line, independent of the item text's width.
			canvas.drawText(rightText, width / 2f + rightTextMargin, baseline, rightPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int count = getItemsCount();
		if (!isEnabled() || count == 0) {
			return false;
		}
		// One tracker per gesture, recycled on UP or CANCEL.
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		int h = getItemHeight();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			handler.removeCallbacks(animation);
			scroller.forceFinished(true);
			downY = lastY = event.getY();
			dragging = false;
			if (getParent() != null) {
				// The wheel keeps the whole gesture, so a scrolling parent cannot take over
				// vertical drags.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
				dragging = true;
				startScrolling();
			}
			if (dragging) {
				// A finger moving up (negative dy) increases the offset and brings later items
				// into the middle.
				offset -= event.getY() - lastY;
				// 偏移超过半项时换当前项，两端不越界
				while (offset > h / 2f && currentItem < count - 1) {
					currentItem++;
					offset -= h;
				}
				while (offset < -h / 2f && currentItem > 0) {
					currentItem--;
					offset += h;
				}
				// At either end the offset is pinned to 0, so the first or last item cannot be
				// dragged past the middle line.
				if ((currentItem == 0 && offset < 0) || (currentItem == count - 1 && offset > 0)) {
					offset = 0;
				}
				invalidate();
			}
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int target = currentItem;
			if (dragging) {
				velocityTracker.computeCurrentVelocity(1000);
				float velocity = velocityTracker.getYVelocity();
				if (Math.abs(velocity) > minFlingVelocity) {
					// Absolute scroll position in pixels: item 3 with offset 10 and 36-pixel rows
					// gives 118. The fling's bounds keep it between the first and last item.
					int pos = currentItem * h + Math.round(offset);
					// The Scroller is used only to compute where a fling would land. Velocity is
					// negated because a downward finger moves toward earlier items.
					scroller.fling(0, pos, 0, (int) -velocity, 0, 0, 0, (count - 1) * h);
					// The landing point is rounded to the nearest item: final y 130 with 36-pixel
					// rows gives item 4.
					target = Math.round(scroller.getFinalY() / (float) h);
					scroller.forceFinished(true);
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// 点在上下的条目上：选中它
				target = currentItem + Math.round((event.getY() - getHeight() / 2f) / h);
			}
			velocityTracker.recycle();
			velocityTracker = null;
			dragging = false;
			target = Math.max(0, Math.min(count - 1, target));
			// Animates whenever the selection changed or the row is misaligned. A tap on the
			// middle row, or a drag that ends exactly aligned, only closes the scroll.
			if (target != currentItem || offset != 0) {
				scrollTo(target);
			} else {
				finishScrolling();
			}
			break;
		}
		// Every event is consumed while the wheel is enabled and has items, so it receives the
		// whole gesture.
		return true;
	}
}
