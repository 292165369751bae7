/*
 * Downloads the update package named by the "download_url" extra to Constant.APP_PATH, showing
 * percentage progress in a custom notification, and then opens the package installer.
 * onStartCommand builds the notification before starting the worker thread because the download
 * loop updates contentView and notification directly. The worker reports DOWN_OK or DOWN_ERROR to
 * a main-thread Handler, which updates the notification and stops the service.
 */
package com.app.tanqo;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.app.TanQoApplication;
import com.app.tanqo.tools.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 软件升级
 * 
 */
public class UpdateService extends Service {
	/**
	 * This RemoteViews is shared between createNotification and the download loop, which changes
	 * its percent text and progress bar.
	 */
	RemoteViews contentView;
	private static final int DOWN_OK = 1;
	private static final int DOWN_ERROR = 0;
	private static final int TIMEOUT = 10 * 1000;// 超时
	private NotificationManager notificationManager;
	private Notification notification;
	private Intent updateIntent;
	private PendingIntent pendingIntent;
	/**
	 * Every notify call uses this one id, so each update replaces the previous notification.
	 */
	private int notification_id = 0;
	private String mDownload_url;
	private String mApp_name;
	private static final String TAG = "UpdateService";

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@SuppressLint("NewApi")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mDownload_url = intent.getStringExtra("download_url");
		Log.i("info", "mDownload_url=" + mDownload_url);

		mApp_name = intent.getStringExtra("app_name");
		createNotification();
		createThread();
		// If the process is killed, the system restarts the service with the same intent, so the
		// extras are still available.
		return START_REDELIVER_INTENT;
	}

	/** 开启下载线程 */
	public void createThread() {
		@SuppressLint("HandlerLeak")
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case DOWN_OK:
					// Opens the saved file as an APK with the installer. FLAG_ACTIVITY_NEW_TASK is
					// needed because the activity is started from a service, and the same intent
					// becomes the notification's tap action.
					Uri uri = Uri.fromFile(new File(Constant.APP_PATH));
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(uri,"application/vnd.android.package-archive");
		            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            pendingIntent = PendingIntent.getActivity(UpdateService.this, 0,intent, 0);
		            startActivity(intent);
					notification.setLatestEventInfo(UpdateService.this, mApp_name,"下载成功，点击安装", pendingIntent);
					notificationManager.notify(notification_id, notification);
					stopSelf();// 停掉服务自身
					break;
				case DOWN_ERROR:
					// On failure pendingIntent is still the one from createNotification, so a tap
					// opens ViewPagerBase.
					notification.setLatestEventInfo(UpdateService.this, mApp_name,"下载失败", pendingIntent);
					notificationManager.notify(notification_id, notification);
					stopSelf();// 停掉服务自身
					break;
				default:
					stopSelf();// /停掉服务自身
					break;
				}
			}
		};

		// One Message object is sent on exactly one path, so it is never reused.
		final Message message = new Message();
		new Thread(new Runnable() {
			@Override
			public void run() {
				long downloadSize;
				try {
					// A size of 0 counts as a failure, and so does any thrown exception, including
					// a 404 or a forced exit.
					downloadSize = downloadUpdateFile(mDownload_url,Constant.APP_PATH);
					if (downloadSize > 0) {
						// 下载成功
						message.what = DOWN_OK;
						handler.sendMessage(message);
					} else {
						message.what = DOWN_ERROR;
						handler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
					message.what = DOWN_ERROR;
					handler.sendMessage(message);
				}

			}
		}).start();

	}

	/**
	 * 创建通知栏
	 */

	public void createNotification() {
		notificationManager = (NotificationManager) this.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		notification = new Notification();
		notification.icon = R.drawable.ic_launcher;// 设置在通知栏显示的小图标
		notification.tickerText = "开始下载";// 设置在通知栏显示的文字内容
		
		contentView = new RemoteViews(getPackageName(),R.layout.notification_item);
		contentView.setTextViewText(R.id.notificationTitle, "正在下载");
		contentView.setTextViewText(R.id.notificationPercent, "0%");
		contentView.setProgressBar(R.id.notificationProgress, 100, 0, false);
		notification.contentView=contentView;
		// Until the download finishes, tapping the notification opens ViewPagerBase as a
		// single-top activity.
		updateIntent = new Intent(this, ViewPagerBase.class);
		updateIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		pendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);

		notification.contentIntent = pendingIntent;
		notificationManager.notify(notification_id, notification);

	}

	/***
	 * 下载文件
	 */
	public long downloadUpdateFile(String down_url, String file)
			throws Exception {

		// Returns the number of bytes written. It throws on a 404, or when the app's force-exit
		// flag stops the loop before end of stream.
		int down_step = 5;// 提示step
		int totalSize = 0;// 文件总大小
		int downloadCount = 0;// 已经下载好的大小
		int updateCount = 0;// 已经提示的进度百分比

		InputStream inputStream;
		OutputStream outputStream;
		URL url = new URL(down_url);
		HttpURLConnection httpURLConnection = (HttpURLConnection) url
				.openConnection();
		httpURLConnection.setConnectTimeout(TIMEOUT);
		httpURLConnection.setReadTimeout(TIMEOUT);
		// setFollowRedirects is a static setting, so it applies to every HttpURLConnection opened
		// afterwards in the process.
		HttpURLConnection.setFollowRedirects(false);
		httpURLConnection.setAllowUserInteraction(false);

		// 判断HTTP是否响应成功
		totalSize = httpURLConnection.getContentLength();
		if (httpURLConnection.getResponseCode() == 404) {
			throw new Exception("fail!");
		}

		inputStream = httpURLConnection.getInputStream();
		outputStream = new FileOutputStream(file, false);// 文件存在则覆盖掉

		byte buffer[] = new byte[1024 * 10];
		int readsize = 0;
		TanQoApplication app = (TanQoApplication) UpdateService.this.getApplication();
		try {
			while ((readsize = inputStream.read(buffer)) != -1 && !app.getForceExit()) {

				Log.d(TAG, "totalSize=" + totalSize + ",readsize=" + readsize
						+ ",downloadCount=" + downloadCount);
				outputStream.write(buffer, 0, readsize);
				downloadCount += readsize;// 时时获取下载到的大小
				/** 每次增张5% **/
				if (updateCount == 0
						|| (downloadCount * 100L / totalSize - down_step) >= updateCount) {
					updateCount += down_step;
					// 改变通知栏
					contentView.setTextViewText(R.id.notificationPercent,updateCount + "%");
					contentView.setProgressBar(R.id.notificationProgress, 100, updateCount, false);

					this.notificationManager.notify(notification_id, notification);
				}
			}
		} finally {
			Log.d(TAG, "close downloadCount="+downloadCount);
			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
			}
			inputStream.close();
			outputStream.close();
		}
		// readsize is -1 only at end of stream, so any other value means the force-exit flag ended
		// the loop early.
		if (readsize != -1) {
			throw new Exception("exit!");// 强制退出，下载未完成
		}

		return downloadCount;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
