package com.app.tanqo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.app.TanQoApplication;
import com.app.tanqo.tools.Constant;
import com.app.tanqo.tools.SharedPreferenceUtils;
import com.app.tanqo.widget.PopwindowUtils;

import java.util.ArrayList;

//viewpagerbase 需要处理Service，退出登陆。

public class ViewPagerBase extends Activity implements RadioGroup.OnCheckedChangeListener {

	private RadioGroup mRadioGroup;
	private RadioButton mRadioButton1;
	private RadioButton mRadioButton2;
	private RadioButton mRadioButton3;
	private RadioButton mRadioButton4;
	private RadioButton mRadioButton5;
	private HorizontalScrollView mHorizontalScrollView;

	private ViewPager mViewPager;
	private ArrayList<View> mViews;
	private float mCurrentCheckedRadioLeft;// 当前被选中的RadioButton距离左侧的距离
	private ImageView mImageView;// 模拟选中效果的标签
	private boolean mServerInited = false;

	private View mMesCountBackground = null;
	private TextView mMesCountText = null;
	public TextView mTitle;

	private int mSelectPage = 0;// 0是谈情消息，1 是组列表，2 是发现，3 是我

	public View mMessageLayout;
	public View mPhoneListLayout;
	public View mFindLayout;
	public View mMeLayout;

	private RelativeLayout titleRelativetwo;
	private TextView btDeltwo;
	private PopwindowUtils popUtil;

	Handler mViewPagerBaseHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Log.d("ViewPagerBase", "mViewPagerBaseHandler");
				// stop service
				Intent serverintent = new Intent(ViewPagerBase.this,
						keepAliveService.class);
				stopService(serverintent);
				// stop service
				Intent UpdateServiceintent = new Intent(ViewPagerBase.this,
						UpdateService.class);
				stopService(UpdateServiceintent);
				// logout
				userLogout();

				nativeExit();
				SendNotification_Exit();
				break;

			}
		}
	};

	private NotificationManager notificationManager;
	private Notification notification;

	private RemoteViews contentView;
	private int notification_id = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.viewpager);
		mTitle = (TextView) findViewById(R.id.tvTitletwo);
		mTitle.setText(R.string.News);
		titleRelativetwo = (RelativeLayout) findViewById(R.id.relati);
		btDeltwo = (TextView) findViewById(R.id.btDeltwo);
		popUtil = new PopwindowUtils(this);
		btDeltwo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popUtil.getPopupWindowBlind();
			}
		});

		iniController();
		iniListener();
		iniVariable();
		mRadioButton1.setChecked(true);
		mViewPager.setCurrentItem(1);

		mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();
		mSelectPage = 0;

		Log.d("ViewPagerBase", "onCreate");
		// start service
		if (!mServerInited) {
			mServerInited = true;
			Intent serverintent = new Intent(this, keepAliveService.class);
			startService(serverintent);
		}
	}

	private boolean mLastFlag = false; // notification last flag
	private String mLasttext = "";

	public void SendNotification(boolean flag, String text) {
		mLastFlag = flag;
		if (flag) {
			if (notification_id == -1) {
				notificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);

				notification = new Notification();

				// 设置statusbar显示的图标
				notification.icon = R.drawable.ic_launcher;

				notification.tickerText = "\"谈情\"消息提示";
				notification_id = 1;

				// ********建立一个与notification关联的PendingIntent对象*******

				// 获取getApplicationContext
				Context context = getApplicationContext();
				Intent notificationIntent = new Intent(this,
						MessageListActivity.class);
				notificationIntent
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				PendingIntent contentIntent = PendingIntent.getActivity(
						ViewPagerBase.this, 0, notificationIntent, 0);

				mLasttext = "收到" + text + "条新消息";
				notification.setLatestEventInfo(context, "\"谈情\"消息提示",
						mLasttext, contentIntent);

				notification.contentIntent = contentIntent;
				notificationManager.notify(notification_id, notification);
			} else {
				// 获取getApplicationContext
				Context context = getApplicationContext();
				Intent notificationIntent = new Intent(this,
						MessageListActivity.class);
				notificationIntent
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				PendingIntent contentIntent = PendingIntent.getActivity(
						ViewPagerBase.this, 0, notificationIntent, 0);

				mLasttext = "收到" + text + "条新消息";
				notification.setLatestEventInfo(context, "\"谈情\"消息提示",
						mLasttext, contentIntent);

				notification.contentIntent = contentIntent;
				notificationManager.notify(notification_id, notification);
			}
		} else {
			if (notification_id != -1) {
				notificationManager.cancel(notification_id);
				notification_id = -1;
			}
		}

	}

	public void SendNotification_Exit() {
		if (mLastFlag) {
			if (notification_id == -1) {
				notificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);

				notification = new Notification();

				// 设置statusbar显示的图标
				notification.icon = R.drawable.ic_launcher;

				notification.tickerText = "\"谈情\"消息提示";
				notification_id = 1;

				// ********建立一个与notification关联的PendingIntent对象*******

				// 获取getApplicationContext
				Context context = getApplicationContext();
				Intent notificationIntent = new Intent(
						"android.tanqo.action.VIEW");
				PendingIntent contentIntent = PendingIntent.getActivity(
						ViewPagerBase.this, 0, notificationIntent, 0);

				notification.setLatestEventInfo(context, "\"谈情\"消息提示",
						mLasttext, contentIntent);

				notification.contentIntent = contentIntent;
				notificationManager.notify(notification_id, notification);
			} else {
				// 获取getApplicationContext
				Context context = getApplicationContext();
				Intent notificationIntent = new Intent(
						"android.tanqo.action.VIEW");
				PendingIntent contentIntent = PendingIntent.getActivity(
						ViewPagerBase.this, 0, notificationIntent, 0);

				notification.setLatestEventInfo(context, "\"谈情\"消息提示",
						mLasttext, contentIntent);

				notification.contentIntent = contentIntent;
				notificationManager.notify(notification_id, notification);
			}
		} else {
			if (notification_id != -1) {
				notificationManager.cancel(notification_id);
				notification_id = -1;
			}
		}
	}

	public boolean selectMesPage() {
		if (mSelectPage == 0)
			return true;

		return false;
	}

	/*****
	 * 退出确认或强制下线对话框
	 * 
	 * @param forceexit
	 * @param other_login_time
	 */
	public void showDialog(boolean forceexit, String other_login_time) {
		final TanQoApplication app = (TanQoApplication) this.getApplication();
		app.setForceExit(forceexit);

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setIcon(R.drawable.ic_launcher)
				.setPositiveButton(getString(R.string.OK),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								if (!app.getForceExit()) {
									// stop service
									Intent serverintent = new Intent(
											ViewPagerBase.this,
											keepAliveService.class);
									stopService(serverintent);
									// stop service
									Intent UpdateServiceintent = new Intent(
											ViewPagerBase.this,
											UpdateService.class);
									stopService(UpdateServiceintent);
									// logout
									userLogout();

									nativeExit();
									SendNotification_Exit();
								}

								app.popAllActivity(ViewPagerBase.this.getClass());
								finish();
								android.os.Process
										.killProcess(android.os.Process
												.myPid());
							}
						});

		if (app.getForceExit()) {
			dialog.setCancelable(false)
					.setTitle(getString(R.string.Compulsory_withdrawal))
					.setMessage(
							getString(R.string.Registered_in_other_places)
									+ Constant.utc2Local(other_login_time, 0));
		} else {
			dialog.setNegativeButton(getString(R.string.Cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// 取消
						}
					}).setTitle(getString(R.string.tip))
					.setMessage(getString(R.string.Determiningtheexit));
		}
		dialog.show();

		if (app.getForceExit()) {
			SharedPreferenceUtils.saveUserName(this, "", "");
			mViewPagerBaseHandler.sendEmptyMessageDelayed(0, 1000);
		}
	}

	// 软件更新强迫
	public void doNewVersionUpdate(float nowversion, float newversion,
			boolean forceupdate, String url) {
		StringBuffer sb = new StringBuffer();
		sb.append("当前版本:");
		sb.append(nowversion);
		sb.append(", 发现新版本:");
		sb.append(newversion);

		if (!forceupdate) {
			sb.append(", 是否更新?");
		}

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("软件更新").setMessage(sb.toString())
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 开启更新服务UpdateService
						Intent updateIntent = new Intent(
								getApplicationContext(), UpdateService.class);
						updateIntent.putExtra("download_url", url);
						updateIntent.putExtra("app_name", getResources()
								.getString(R.string.app_name));
						startService(updateIntent);
					}
				});

		if (forceupdate) {
			dialog.setCancelable(false);
		} else
			dialog.setNegativeButton("暂不更新",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// 取消
							TanQoApplication app = (TanQoApplication) ViewPagerBase.this
									.getApplication();
							app.setAppCheck(true);
							dialog.dismiss();
						}
					});

		dialog.create();
		dialog.show();
	}

	public void onBackPressed() {
			showDialog(false, null);
	}

	protected void onResume() {
		super.onResume();
	}

	private void iniVariable() {
		mViews = new ArrayList<View>();
		mMessageLayout = getLayoutInflater().inflate(R.layout.layout_1, null);
		mPhoneListLayout = getLayoutInflater().inflate(R.layout.layout_2, null);
		mFindLayout = getLayoutInflater().inflate(R.layout.layout_3, null);
		mMeLayout = getLayoutInflater().inflate(R.layout.layout_4, null);

		mViews.add(getLayoutInflater().inflate(R.layout.layout_0, null));
		mViews.add(mMessageLayout);
		mViews.add(mPhoneListLayout);
		mViews.add(mFindLayout);
		mViews.add(mMeLayout);
		mViews.add(getLayoutInflater().inflate(R.layout.layout_0, null));
		mViewPager.setAdapter(new MyPagerAdapter());
	}

	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View container, int position, Object arg2) {
			((ViewPager) container).removeView(mViews.get(position));
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getCount() {
			return mViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mViews.get(position));
			return mViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		AnimationSet AS = new AnimationSet(true);
		Log.i("zj", "checkedid=" + checkedId);
		if (checkedId == R.id.btn1) {
			TranslateAnimation TA = new TranslateAnimation(
					mCurrentCheckedRadioLeft, getResources().getDimension(
							R.dimen.rdo1), 0f, 0f);
			AS.addAnimation(TA);
			AS.setFillBefore(false);
			AS.setFillAfter(true);
			AS.setDuration(100);
			btDeltwo.setVisibility(TextView.VISIBLE);
			mTitle.setText(R.string.News);
			mImageView.startAnimation(AS);
			mViewPager.setCurrentItem(1);
		} else if (checkedId == R.id.btn2) {
			TranslateAnimation TA = new TranslateAnimation(
					mCurrentCheckedRadioLeft, getResources().getDimension(
							R.dimen.rdo2), 0f, 0f);
			AS.addAnimation(TA);
			AS.setFillBefore(false);
			AS.setFillAfter(true);
			AS.setDuration(100);
			mTitle.setText(R.string.MailList);
			btDeltwo.setVisibility(TextView.GONE);
			mImageView.startAnimation(AS);
			mViewPager.setCurrentItem(2);
		} else if (checkedId == R.id.btn3) {
			TranslateAnimation TA = new TranslateAnimation(
					mCurrentCheckedRadioLeft, getResources().getDimension(
							R.dimen.rdo3), 0f, 0f);
			btDeltwo.setVisibility(TextView.GONE);
			AS.addAnimation(TA);
			AS.setFillBefore(false);
			AS.setFillAfter(true);
			AS.setDuration(100);
			mTitle.setText(R.string.Find);
			mImageView.startAnimation(AS);
			mViewPager.setCurrentItem(3);
		} else if (checkedId == R.id.btn4) {
			TranslateAnimation TA = new TranslateAnimation(
					mCurrentCheckedRadioLeft, getResources().getDimension(
							R.dimen.rdo4), 0f, 0f);
			btDeltwo.setVisibility(TextView.GONE);
			AS.addAnimation(TA);
			AS.setFillBefore(false);
			AS.setFillAfter(true);
			AS.setDuration(100);
			mTitle.setText(R.string.Me);
			mImageView.startAnimation(AS);
			mViewPager.setCurrentItem(4);
		}
		mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();
		Log.i("zj", "getCurrentCheckedRadioLeft=" + getCurrentCheckedRadioLeft());
		Log.i("zj",
				"getDimension="
						+ getResources().getDimension(R.dimen.rdo2));
	}

	private float getCurrentCheckedRadioLeft() {
		if (mRadioButton1.isChecked()) {
			return getResources().getDimension(R.dimen.rdo1);
		} else if (mRadioButton2.isChecked()) {
			return getResources().getDimension(R.dimen.rdo2);
		} else if (mRadioButton3.isChecked()) {
			return getResources().getDimension(R.dimen.rdo3);
		} else if (mRadioButton4.isChecked()) {
			return getResources().getDimension(R.dimen.rdo4);
		} else if (mRadioButton5.isChecked()) {
			return getResources().getDimension(R.dimen.rdo5);
		}
		return 0;
	}

	public void showMsgCount(boolean flag, String from) {
		SendNotification(flag, from);

		if (flag) {
			mMesCountBackground.setVisibility(View.VISIBLE);
			mMesCountText.setVisibility(View.VISIBLE);
			mMesCountText.setText(from);
		} else {
			mMesCountBackground.setVisibility(View.GONE);
			mMesCountText.setVisibility(View.GONE);
			mMesCountText.setText(from);
		}
	}

	private void iniListener() {
		mRadioGroup.setOnCheckedChangeListener(this);
		mViewPager.setOnPageChangeListener(new MyPagerOnPageChangeListener());
	}

	private void iniController() {
		mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		// The count text img2 carries its own background; img1 is the tab indicator below.
		mMesCountBackground = findViewById(R.id.img2);
		mMesCountText = (TextView) findViewById(R.id.img2);
		mRadioButton1 = (RadioButton) findViewById(R.id.btn1);
		mRadioButton2 = (RadioButton) findViewById(R.id.btn2);
		mRadioButton3 = (RadioButton) findViewById(R.id.btn3);
		mRadioButton4 = (RadioButton) findViewById(R.id.btn4);

		mImageView = (ImageView) findViewById(R.id.img1);
		mViewPager = (ViewPager) findViewById(R.id.pager);
	}

	private class MyPagerOnPageChangeListener implements
			ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		// 首尾两页为空白页，滑到时跳回相邻的真实页
		@Override
		public void onPageSelected(int position) {
			if (position == 0) {
				mViewPager.setCurrentItem(1);
			} else if (position == 1) {
				mSelectPage = 0;
				mRadioButton1.performClick();
			} else if (position == 2) {
				mSelectPage = 1;
				mRadioButton2.performClick();
			} else if (position == 3) {
				mSelectPage = 2;
				mRadioButton3.performClick();
			} else if (position == 4) {
				mSelectPage = 3;
				mRadioButton4.performClick();
			} else if (position == 5) {
				mViewPager.setCurrentItem(4);
			}
		}
	}

	private native boolean userLogout();

	private native boolean nativeExit();
}
