/*
 * WheelView fires these once when a scroll begins and once when it settles.
 */
package com.example.widget;

/**
 * 滚轮开始滚动、停止滚动（已停在某一项上）的监听
 */
public interface OnWheelScrollListener {

	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
