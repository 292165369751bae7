/*
 * Pop-up with year, month and day wheels for picking a birth date. Years run from FIRST_YEAR to
 * the current year minus 18. The day wheel is rebuilt from GregorianCalendar whenever the year or
 * month wheel stops scrolling, so it matches the chosen month's length. Wheel indices are
 * zero-based offsets: year = FIRST_YEAR + index, and month or day = index + 1. Confirming
 * dismisses the window, then hands the caller's type and the formatted date to the listener.
 */
package com.app.tanqo.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.app.tanqo.Adpter.adpSexAdapterHeight;
import com.app.tanqo.Interface.ISelectListenter;
import com.app.tanqo.R;
import com.app.tanqo.tools.SelectType;
import com.example.widget.OnWheelScrollListener;
import com.example.widget.WheelView;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * 生日选择弹窗：年、月、日三个滚轮（按闰年和大小月给出天数），
 * 确定后以 "yyyy-MM-dd" 交给 ISelectListenter.select
 */
public class SelectBirthday extends PopupWindow {

	private static final int FIRST_YEAR = 1940;
	private final Context mContext;
	/**
	 * Newest selectable year. It is computed once per pop-up, so the range stays fixed while the
	 * window is open.
	 */
	private final int mLastYear;
	private final WheelView mYear, mMonth, mDay;

	public SelectBirthday(Context act, final SelectType type, final ISelectListenter listener) {
		super(LayoutInflater.from(act).inflate(R.layout.birthday, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mContext = act;
		// 交友要求年满 18 岁
		mLastYear = Calendar.getInstance().get(Calendar.YEAR) - 18;
		View view = getContentView();
		mYear = (WheelView) view.findViewById(R.id.year);
		mMonth = (WheelView) view.findViewById(R.id.month);
		mDay = (WheelView) view.findViewById(R.id.day);
		int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32,
				act.getResources().getDisplayMetrics());
		mYear.setRightText("年");
		mMonth.setRightText("月");
		mDay.setRightText("日");
		mYear.setRightTextMaging(margin);
		mMonth.setRightTextMaging(margin);
		mDay.setRightTextMaging(margin);

		mYear.setViewAdapter(new adpSexAdapterHeight(act, 1, FIRST_YEAR, mLastYear, false, false));
		mMonth.setViewAdapter(new adpSexAdapterHeight(act, 1, 1, 12, false, false));
		// 默认 1990-06-15
		mYear.setCurrentItem(Math.min(1990, mLastYear) - FIRST_YEAR);
		// Index 5 is June, because months are index + 1.
		mMonth.setCurrentItem(5);
		// The day wheel has no adapter until updateDays runs. It must run before
		// setCurrentItem(14), which returns early on a wheel with zero items.
		updateDays();
		mDay.setCurrentItem(14);

		// setCurrentItem also fires scrolling listeners. This one is added only after the defaults
		// are set, so those calls don't rebuild the days again.
		OnWheelScrollListener daysUpdater = new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				updateDays();
			}
		};
		mYear.addScrollingListener(daysUpdater);
		mMonth.addScrollingListener(daysUpdater);

		Button cancel = (Button) view.findViewById(R.id.cancel);
		Button submit = (Button) view.findViewById(R.id.submit);
		cancel.setText("取消");
		submit.setText("确定");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The day is clamped again at submit, because the day wheel is only rebuilt when a
				// wheel stops. For example, day index 30 (the 31st) in a 30-day month yields 30.
				int days = daysOfMonth();
				String birthday = String.format(Locale.US, "%04d-%02d-%02d", FIRST_YEAR + mYear.getCurrentItem(),
						mMonth.getCurrentItem() + 1, Math.min(mDay.getCurrentItem() + 1, days));
				// The window is dismissed before the callback, so the listener runs with the
				// pop-up already closed.
				dismiss();
				if (listener != null) {
					listener.select(type, birthday);
				}
			}
		});

		setAnimationStyle(R.style.mystyle);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(true);
	}

	private int daysOfMonth() {
		// GregorianCalendar months are zero-based, so the month wheel index is passed as is.
		// getActualMaximum follows leap years: year index 0 (1940) with month index 1 gives 29.
		return new GregorianCalendar(FIRST_YEAR + mYear.getCurrentItem(), mMonth.getCurrentItem(), 1)
				.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** 按所选年月重建“日”滚轮，原来的日超出时取该月最后一天 */
	private void updateDays() {
		int days = daysOfMonth();
		// Keeps the previous day index, capped at the month's last day. Index 30 (the 31st) moved
		// to February of a non-leap year becomes 27 (the 28th). On the first call the day wheel is
		// empty and its index is 0.
		int day = Math.min(mDay.getCurrentItem(), days - 1);
		mDay.setViewAdapter(new adpSexAdapterHeight(mContext, 1, 1, days, false, false));
		mDay.setCurrentItem(day);
	}
}
