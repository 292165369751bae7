/*
 * Runs a repeating keepalive poll and turns the native replies into broadcasts and an exit screen.
 * A Timer calls native appKeepAlive every ten seconds after a two-second delay, unless the
 * application reports a forced exit. Native replies come back through JniCallback and are posted
 * to mMainHandler on the main thread. There an error reply carrying login_time opens
 * MessageListActivity once with the Exit flag, an ok reply updates the gift count broadcast as
 * ShowRedPot, and jni_MesInit data is rebroadcast as MESSAGE. The timer is created in onCreate and
 * cancelled on unbind or destroy.
 */
package com.app.tanqo;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.app.TanQoApplication;
import com.app.tanqo.nativejni.IJniRegister;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class keepAliveService extends Service implements IJniRegister {

	private static final String TAG = "keepAliveService";
	/**
	 * Last gift count that was broadcast; it starts at 0, so a first count of 0 sends nothing.
	 */
	private int mRedPotCount = 0; // 每次拉的小红贴

	/**
	 * Message ids that let mMainHandler tell keepalive replies apart from jni_MesInit data.
	 */
	private final int Detection_Time_Rule = 0x00010001;// 检测无操作时间规则
	private final int MESSAGE = 0x00010002;
	/**
	 * Timer delay and period in milliseconds: the first poll comes after 2000 ms, then one every
	 * 10000 ms.
	 */
	private final int TIMERULE_BEGIN_TIME = (2 * 1000);
	private final int TIMERULE_DETAL_TIME = (10 * 1000);
	private Timer mTimer = null;
	private TimerTask mTimeTask;
	Handler mMainHandler;
	/**
	 * Latched by the first error reply with login_time, so the exit screen and the -100 broadcast
	 * happen only once per service instance.
	 */
	private boolean mSendExitMes = false;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	public boolean onUnbind(Intent arg0) {
		Log.d(TAG, "onUnbind");
		UninitTask();
		return super.onUnbind(arg0);
	}

	public void onCreate() {
		Log.d(TAG, "onCreate");
		// The native layer receives this service before the timer makes its first appKeepAlive
		// call.
		initSetObject(this);
		this.InitTask();
	}

	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		UninitTask();
	}

	public void onStart(Intent intent, int startid) {
		Log.d(TAG, "onStart");
	}

	/**
	 * The system runs a service constructor on the main thread, so this Handler processes messages
	 * posted from JniCallback there.
	 */
	public keepAliveService() {
		// 主线程Handle
		mMainHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case Detection_Time_Rule:// 无操作
				{
					Log.d(TAG, "Detection_Time_Rule----->");

					String code = null;
					JSONObject json = null;
					try {
						json = new JSONObject((String) msg.obj);
						code = json.getString("code");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					Log.d(TAG, "code：" + code + "-mSendExitMes:"
							+ mSendExitMes);

					String result = null;
					String giftGive = null, giftAccept = null;
					
					int redPotCount = 0;
					
					// Only an error reply with result.login_time sets result, which selects the
					// exit branch below; an ok reply supplies the two gift counts instead.
					if (code != null && code.equals("error"))
					{
						try {
							JSONObject jresult = json
									.getJSONObject("result");
							if (jresult != null) {
								result = jresult.getString("login_time");
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}

					} else if (code != null && code.equals("ok")) {
						try {
							JSONObject jresult = json.getJSONObject("result");
							if (jresult != null) {
								giftGive = jresult.getString("giftGive");
								giftAccept = jresult
										.getString("giftAccept");
								
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						// The red-dot count is the sum of both values; for example, giftGive 2 and
						// giftAccept 1 give 3.
						redPotCount = Integer.valueOf(giftGive) + Integer.valueOf(giftAccept);
					}

					Log.d(TAG, "result=" + result);
					if (result != null) // 服务器返回有异常，异地登录了
					{
						if (!mSendExitMes) {
							mSendExitMes = true;
							Context context = getApplicationContext();

							Intent i = new Intent(keepAliveService.this,
									com.app.tanqo.MessageListActivity.class);
							// Starting an activity from a service context needs NEW_TASK;
							// CLEAR_TOP drops any activities above an existing
							// MessageListActivity.
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							i.putExtra("Exit", true);
							i.putExtra("login_time", result);

							Log.d(TAG, "startActivity");
							context.startActivity(i);
							Intent intent = new Intent();
							intent.setAction("ShowRedPot");
							intent.setPackage(getPackageName());
							// The -100 flag goes out alongside the exit screen, in place of a
							// count.
							intent.putExtra("flag", -100);
							sendBroadcast(intent);
						}
					} else { // 发送广播，刷新红贴
						// Broadcasts only on change: with mRedPotCount at 0, a count of 3 sends
						// flag 3, and another 3 on the next poll sends nothing.
						if (redPotCount != mRedPotCount) {
							mRedPotCount = redPotCount;
							Intent intent = new Intent();
							intent.setAction("ShowRedPot");
							intent.setPackage(getPackageName());
							intent.putExtra("flag", mRedPotCount);
							sendBroadcast(intent);
						}
						break;
					}
				}
					break;
				case MESSAGE: {
					Intent i = new Intent();
					i.setAction("MESSAGE");
					i.setPackage(getPackageName());
					i.putExtra("Data", (String) msg.obj);
					sendBroadcast(i);
				}
					break;
				default:
					break;
				}
			}
		};
	}

	private void InitTask() {
		final TanQoApplication app = (TanQoApplication) getApplication();
		mTimer = new Timer();
		mTimeTask = new TimerTask() {
			@Override
			public void run() {
				// While a forced exit is reported, polls are skipped but the timer keeps running.
				if (app.getForceExit() == false)
					appKeepAlive();
			}
		};
		mTimer.schedule(mTimeTask, TIMERULE_BEGIN_TIME, TIMERULE_DETAL_TIME);
	}

	/**
	 * Null checks let this run from both onUnbind and onDestroy; cancelling the Timer stops its
	 * thread once any running task finishes.
	 */
	private void UninitTask() {
		if (mTimeTask != null)
			mTimeTask.cancel();
		mTimeTask = null;
		if (mTimer != null)
			mTimer.cancel();
		mTimer = null;
	}

	@Override
	public void JniCallback(int ret, String data, int size, String callback) {
		Log.d(TAG, "JniCallback-ret:" + ret + "-data:" + data + "-size:" + size
				+ "-callback:" + callback);
		// Every callback other than jni_MesInit is treated as a keepalive reply.
		if (!"jni_MesInit".equals(callback)) // 保活鉴丁
		{
			Message message = new Message();
			message.what = Detection_Time_Rule;
			message.obj = data;
			mMainHandler.sendMessage(message);
		} else // 收到消息
		{
			Message message = new Message();
			message.what = MESSAGE;
			message.obj = data;
			mMainHandler.sendMessage(message);
		}

	}

	private native boolean initSetObject(Object object);

	private native boolean appKeepAlive();
}
