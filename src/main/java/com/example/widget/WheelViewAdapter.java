/*
 * Data source for WheelView: the count bounds the selectable indices, getItem builds or refills a
 * row view, and registered observers let the wheel drop cached views.
 */
package com.example.widget;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * 滚轮的数据源：条目个数、条目视图，以及数据变化时的通知
 */
public interface WheelViewAdapter {

	int getItemsCount();

	/**
	 * 返回第 index 个条目的视图，convertView 不为空时可复用
	 */
	View getItem(int index, View convertView, ViewGroup parent);

	void registerDataSetObserver(DataSetObserver observer);

	void unregisterDataSetObserver(DataSetObserver observer);
}
