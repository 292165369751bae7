/*
 * Base for wheel adapters that show one line of text per item. Subclasses supply the count and
 * getItemText. getItem creates or reuses a row view and writes the text into it. The class also
 * keeps the DataSetObserver list that WheelView registers with. Subclasses call the notify methods
 * so that attached wheels drop their cached views and redraw.
 */
package com.example.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 文字滚轮的适配器：条目由 itemResource 布局生成（0 时用一个 TextView），
 * 文字填进 itemTextResource 指定的 TextView（0 时是条目本身）
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	protected Context context;
	protected LayoutInflater inflater;
	protected int itemResourceId;
	protected int itemTextResourceId;
	/**
	 * Observers are kept in registration order. Duplicates are not filtered, so registering twice
	 * gives two calls per notification.
	 */
	private List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.itemResourceId = itemResource;
		this.itemTextResourceId = itemTextResource;
	}

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	/** 第 index 项要显示的文字 */
	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// Out-of-range indices yield null, and WheelView skips null views when drawing.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		if (convertView == null) {
			if (itemResourceId != 0) {
				// Inflated against the parent but not attached to it. WheelView passes a null
				// parent.
				convertView = inflater.inflate(itemResourceId, parent, false);
			} else {
				TextView text = new TextView(context);
				text.setGravity(Gravity.CENTER);
				text.setTextSize(20);
				text.setTextColor(Color.BLACK);
				convertView = text;
			}
		}
		// Text goes into the child with itemTextResourceId when that id is set. Otherwise it goes
		// only into a view that is itself a TextView, so a custom layout without a text id shows
		// no text.
		TextView textView = null;
		if (itemTextResourceId != 0) {
			textView = (TextView) convertView.findViewById(itemTextResourceId);
		} else if (convertView instanceof TextView) {
			textView = (TextView) convertView;
		}
		if (textView != null) {
			CharSequence text = getItemText(index);
			// Null text becomes an empty string, so a reused view never keeps the previous item's
			// text.
			textView.setText(text == null ? "" : text);
		}
		return convertView;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observers.remove(observer);
	}

	/** 数据变了：通知滚轮重画 */
	protected void notifyDataChangedEvent() {
		// Iterates over a copy, so an observer can unregister during its own callback without a
		// ConcurrentModificationException.
		for (DataSetObserver observer : new ArrayList<DataSetObserver>(observers)) {
			observer.onChanged();
		}
	}

	/** 数据整体作废：通知滚轮丢掉缓存的条目 */
	protected void notifyDataInvalidatedEvent() {
		for (DataSetObserver observer : new ArrayList<DataSetObserver>(observers)) {
			observer.onInvalidated();
		}
	}
}
