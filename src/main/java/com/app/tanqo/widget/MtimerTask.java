/*
 * The same mTick runnable is both posted and removed, so removeCallbacks in startTimer and
 * stopTimer cancels any tick still pending. In repeat mode each tick posts the next one before
 * sending its message. The first message arrives one period after startTimer, not immediately.
 */
package com.app.tanqo.widget;

import android.os.Handler;

/**
 * 定时器：startTimer 后每隔 period 毫秒向 handler 发一条 what 消息，
 * repeat 为 false 时只发一次；stopTimer 停止，之后可再次 startTimer
 */
public class MtimerTask {

	private final Handler mHandler;
	private final long mPeriod;
	private final boolean mRepeat;
	private final int mWhat;

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			if (mRepeat) {
				mHandler.postDelayed(this, mPeriod);
			}
			mHandler.sendEmptyMessage(mWhat);
		}
	};

	public MtimerTask(Handler handler, long period, boolean repeat, int what) {
		mHandler = handler;
		mPeriod = period;
		mRepeat = repeat;
		mWhat = what;
	}

	public void startTimer() {
		// Clearing first keeps a second startTimer call from running two chains of ticks at once.
		mHandler.removeCallbacks(mTick);
		mHandler.postDelayed(mTick, mPeriod);
	}

	public void stopTimer() {
		mHandler.removeCallbacks(mTick);
	}
}
