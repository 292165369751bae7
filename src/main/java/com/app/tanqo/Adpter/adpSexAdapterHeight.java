/*
 * Feeds a wheel picker with text items from one of two sources: a list built by setData or passed
 * in, or the static SEXS array when no list is set. setData builds an arithmetic sequence from
 * mini upward and can add an "Unlimited" entry at the front or end. Every item's text view is
 * drawn at size 25 sp.
 */
package com.app.tanqo.Adpter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.tanqo.R;
import com.example.widget.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

public class adpSexAdapterHeight extends AbstractWheelTextAdapter {

	@Override
	protected void notifyDataChangedEvent() {
		super.notifyDataChangedEvent();
	}

	/**
	 * Static, so the array set by the last String[] constructor is shared by all instances that
	 * have no list.
	 */
	public static String[] SEXS = null;
	private Context mContext;

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		View view = super.getItem(index, cachedView, parent);
		TextView textView = (TextView) view.findViewById(R.id.sex_name);
		textView.setTextSize(25);
		return view;
	}

	public adpSexAdapterHeight(Context context, String[] str) {
		super(context, R.layout.sex_select_layout, 0);

		setItemTextResource(R.id.sex_name);

		mContext = context;
		SEXS = str;
	}

	public adpSexAdapterHeight(Context context, int addValue, int mini, int max, boolean isOpen, boolean isFornt) {
		super(context, R.layout.sex_select_layout, 0);

		setItemTextResource(R.id.sex_name);

		mContext = context;
		this.mini = mini;
		this.max = max;
		setData(addValue, mini, max, isOpen, isFornt);
	}

	int key = 2;

	int mini = 0;
	int max = 100;
	
	private List<Object> list = null;

	/**
	 * Steps by addValue until count reaches max, so the last value may overshoot: mini 0, step 30,
	 * max 100 gives 0, 30, 60, 90, 120. With a step of 0, nowLen ends the loop after max extra
	 * copies of mini.
	 */
	public void setData(int addValue,int mini,int max,boolean isOpen,boolean isFornt) {
		list = new ArrayList<Object>();
		int count = mini;
		int nowLen = 0;
		
		list.add(count);
		
		while (nowLen < max && count < max) {
			
			
			
			if (nowLen < max) {
				count = count + addValue;
				list.add(count);
			}
			nowLen++;
			
		}
		if(isOpen ){
			// isFornt puts "Unlimited" at index 0, otherwise after the last number.
			if(isFornt)
				list.add(0, context.getString(R.string.Unlimited));
			else
				list.add(list.size(), context.getString(R.string.Unlimited));
		}
		
		

		notifyDataChangedEvent();
		notifyDataInvalidatedEvent();
	}

	public adpSexAdapterHeight(Context context, List<Object> list) {
		super(context, R.layout.sex_select_layout, 0);

		setItemTextResource(R.id.sex_name);

		mContext = context;

		this.list = list;
	}

	@Override
	public int getItemsCount() {
		// A non-null list always wins; with no list, SEXS must already be set or this throws.
		return list != null ? list.size() : SEXS.length;
	}

	@Override
	public CharSequence getItemText(int index) {
		return list != null ? list.get(index) + "" : SEXS[index];
	}

}
