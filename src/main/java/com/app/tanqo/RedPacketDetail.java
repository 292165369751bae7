/*
 * Shows one red packet (a personal one or a party one) and drives the steps a user takes on it.
 * onCreate fills the layout from the MyPacketEntity passed in and sends a giftInfo request keyed
 * by its gid. All native requests report back through JniCallback, which posts the raw JSON to
 * mHandler on the main thread. giftInfoCallback then redraws the page for the packet's status and
 * for whether the current user is the recipient or the sender. Receiving runs in a fixed order:
 * take a photo, upload it as album photo or avatar, verify through ForgetPWActivity, and only on
 * RESULT_OK call giftReceive. The share popup's TouchEvent handles refusing the packet and sharing
 * a screenshot of the root layout.
 */
package com.app.tanqo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.app.TanQoApplication;
import com.app.tanqo.Adpter.ShareContentCustomize;
import com.app.tanqo.dialog.RedPackAlertDialog;
import com.app.tanqo.entity.MyBlindDateEntity;
import com.app.tanqo.entity.MyPacketEntity;
import com.app.tanqo.entity.UserEntry;
import com.app.tanqo.forgetPW.ForgetPWActivity;
import com.app.tanqo.nativejni.IJniRegister;
import com.app.tanqo.tools.AnimUtils;
import com.app.tanqo.tools.Constant;
import com.app.tanqo.tools.ParserParm;
import com.app.tanqo.tools.SharedPreferenceUtils;
import com.app.tanqo.widget.PopwindowUtils;
import com.app.tanqo.widget.TanqoLoading;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedPacketDetail extends Activity
		implements IJniRegister, PopwindowUtils.selectListener,
		PlatformActionListener,
		PopwindowUtils.ShareListenter, Handler.Callback {
	private static final String TAG = "RedPacketDetail";
	private TextView textID;
	TextView goal1;
	private TextView text1, text2,text3;
	private TextView tvTitle;
	TextView tvName;
	TextView time;//时间
	TextView tvAge;
	TextView Time;//聚会时间
	TextView tvAddress;
	TextView goal;//目的
	TextView menong;//红包金额
	TextView name;
	TextView week;
	TextView bind_nameText;
	TextView bind_name;
	TextView bind_sex;
	TextView bind_age;
	TextView bind_adress;
	TextView tvNameLeft;
	Button btn_true;
	private EditText mPwd1;
	PopwindowUtils window;
	LinearLayout mRoot;
	LinearLayout xiangqinhuiLiner;
	LinearLayout honbaoliner;
	LinearLayout honbaoliner1;
	ImageView imageJianTou;
	/**
	 * 相亲会线下聚会
	 */
	TextView menyValue; //相亲会的红包金额
	String menone;

	/**
	 * Gift id read from the "packetEntity" extra in onCreate and sent as "gid" in every giftInfo,
	 * giftReceive and giftRefuse request; it stays null if the intent carries no extras.
	 */
	private String mGid = null;
	/**
	 * Party id from the same entity, passed as pid to MyBlindDateDetailAct when the detail row is
	 * tapped.
	 */
	private String mParty_id = null;

	/**
	 * Read from the "key" intent extra with a default of 0.
	 */
	int key = 0;
	UserEntry entry;
	/**
	 * Raw JSON of the latest giftInfo reply, stored in JniCallback before the handler parses it,
	 * so mVifiPic can hand TrueRedPacketActivity exactly what the server last returned.
	 */
	String resut = null;

	/**
	 * Request codes for startActivityForResult; they share a numeric range with mHandler's message
	 * codes but the two are never mixed, and the blind-date detail screen uses the literal code 2.
	 */
	public static final int resqestcode = 7;
	public static final int TRUEREDPACKET = 8;
	public static final int SEND_VERFI = 9;
	String fileUrl;

	/**
	 * Bound to btn_true only while the status is "0" and the user is the recipient; the photo path
	 * that TakePhotoAct returns drives the upload dialog in onActivityResult.
	 */
	View.OnClickListener mRedpacketReciver = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent i = new Intent(RedPacketDetail.this, TakePhotoAct.class);
			startActivityForResult(i, resqestcode);
		}
	};

	/**
	 * Bound only for status "2" on the sender side; the Party flag is worked out from the title
	 * text, which onCreate sets to "相亲会红包" only for packets of type "party".
	 */
	View.OnClickListener mVifiPic = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(RedPacketDetail.this, TrueRedPacketActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("json", resut);
			if (tvTitle.getText().toString().equals("相亲会红包")) {
				bundle.putBoolean("Party", true);
			} else {
				bundle.putBoolean("Party", false);
			}
			intent.putExtras(bundle);
			startActivityForResult(intent, TRUEREDPACKET);
		}
	};

	/*头像显示*/
	private String imageUrl;
	/**
	 * Runs on a new thread that giftInfoCallback starts after setting imageUrl, so it must not
	 * touch views; it posts the decoded bitmap as message 1, and on a download failure nothing is
	 * posted and the sex-based placeholder stays.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			byte[] image = null;
			try {
				Log.i("qianmo2", "imageUrl==" + imageUrl);
				image = Constant.getImage(imageUrl);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (image != null) {
				Bitmap bt = BitmapFactory.decodeByteArray(image, 0, image.length);
				Message msg = mHandler.obtainMessage(1, bt);
				mHandler.sendMessage(msg);
			}
		}
	};
	/**
	 * True when the reply's gift_id equals the logged-in user's uid; it decides the labels, the
	 * buttons and whether refusing is allowed, and it is false until the first giftInfo reply
	 * arrives.
	 */
	private boolean mIsRecipient = false;

	/**
	 * Built with the no-argument constructor while the activity is created, so it is bound to the
	 * main looper; every native reply and the avatar bitmap reach the views only through it.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					Bitmap bt = (Bitmap) msg.obj;
					ImageView view = (ImageView) findViewById(R.id.ivPhoto);
					view.setImageBitmap(AnimUtils.toRoundBitmap(bt));
					ImageView ivPhoto_group = (ImageView) findViewById(R.id.ivPhoto_group);
					ivPhoto_group.setImageBitmap(AnimUtils.toRoundBitmap(bt));
					break;
				// giftInfo reply: the full page redraw happens here.
				case 4: {
					String data = (String) msg.obj;
					giftInfoCallback(data);
					break;
				}
				case 5: {
					String data = (String) msg.obj;
					giftReceiveCallback(data);
					break;
				}
				// After the refuse reply (success or failure), gift info is fetched again so the
				// status block shows the server's new state.
				case 6: {
					String data = (String) msg.obj;
					giftRefuseCallback(data);
					JSONObject param = new JSONObject();
					try {
						param.put("gid", mGid);
						giftInfo(param.toString(), RedPacketDetail.this);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Log.i("qianmo2", "giftInfo param-"+param);
					break;
				}
				case 7: {
					String data = (String) msg.obj;
					giftSuccessCallback(data);
					break;
				}
				case 8: {
					TanqoLoading.dismissDialog();
					// the claim goes on to the SMS check only once the photo is uploaded
					String code = null;
					try {
						code = new JSONObject((String) msg.obj).getString("code");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// code stays null when the reply cannot be parsed, and "ok".equals(null) is
					// false, so a malformed reply also ends at the failure toast.
					if (!"ok".equals(code)) {
						Toast.makeText(RedPacketDetail.this, "上传照片失败", Toast.LENGTH_SHORT).show();
						break;
					}
					// Verification screen gets the user's own mobile number and key 4; its result
					// comes back under SEND_VERFI.
					TanQoApplication app = (TanQoApplication) getApplication();
					Intent i = new Intent(RedPacketDetail.this, ForgetPWActivity.class);
					i.putExtra("phone", app.getmUserEntry().getMobile());
					i.putExtra("key", 4);
					startActivityForResult(i, SEND_VERFI);
					break;
				}
			}
		}
	};

	/**
	 * Built once per instance from the external storage root; every share overwrites this one
	 * file.
	 */
	String ScreenShot = Environment.getExternalStorageDirectory() + File.separator + "screenshot.png";

	/**
	 * Views are bound before the intent is read, because the party/personal branch below sets
	 * their text and visibility.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.redpacket_detail);
		mRoot = (LinearLayout) findViewById(R.id.root);
		window = new PopwindowUtils(this);
		window.setOnSelectListener(this);
		xiangqinhuiLiner = (LinearLayout) findViewById(R.id.xiangqinhuiLiner);
		honbaoliner = (LinearLayout) findViewById(R.id.honbaoliner);
		imageJianTou = (ImageView) findViewById(R.id.imageJianTou);
		honbaoliner1 = (LinearLayout) findViewById(R.id.honbaoliner1);

		menyValue = (TextView) findViewById(R.id.menyValue);

		name = (TextView) findViewById(R.id.name);
		goal1 = (TextView) findViewById(R.id.goal1);
		Time = (TextView) findViewById(R.id.Time);
		week = (TextView) findViewById(R.id.week);
		bind_nameText =(TextView) findViewById(R.id.bind_nameText);
		bind_name = (TextView) findViewById(R.id.bind_name);
		bind_sex = (TextView) findViewById(R.id.bind_sex);
		bind_age = (TextView) findViewById(R.id.bind_age);
		bind_adress = (TextView) findViewById(R.id.bind_adress);

		Intent intent = getIntent();

		if (null != intent) {
			Bundle bundle = intent.getExtras();
			if (null != bundle) {
				MyPacketEntity packet = (MyPacketEntity) bundle.get("packetEntity");
				mGid = packet.getGid();
				mParty_id = packet.getparty_id();
			}
		}

		key = getIntent().getIntExtra("key", 0);
		mPwd1 = (EditText) findViewById(R.id.et_pwd1);
		tvTitle = (TextView) findViewById(R.id.tvTitletwo);
		tvName = (TextView) findViewById(R.id.tvName);
		time = (TextView) findViewById(R.id.time);
		tvSex = (TextView) findViewById(R.id.tvSex);
		tvAge = (TextView) findViewById(R.id.tvAge);
		tvAddress = (TextView) findViewById(R.id.tvAddress);
		goal = (TextView) findViewById(R.id.goal);
		menong = (TextView) findViewById(R.id.menong);
		text1 = (TextView) findViewById(R.id.text1);
		text2 = (TextView) findViewById(R.id.text2);
		text3 = (TextView) findViewById(R.id.text3);
		btn_true = (Button) findViewById(R.id.btn_true);
		tvNameLeft = (TextView) findViewById(R.id.tvNameLeft);
		// The "packetEntity" extra is dereferenced with no null check, so the activity must always
		// be started with it.
		MyPacketEntity entiy = (MyPacketEntity) getIntent().getSerializableExtra("packetEntity");
		tvName.setText(entiy.getName());
		tvTitle.setText(entiy.getName());
		// getTime() holds seconds and msToDate takes milliseconds, hence ×1000: for example "60"
		// becomes 60000 ms.
		time.setText(AnimUtils.msToDate(Long.parseLong(entiy.getTime()) * 1000, "yyyy-MM-dd") + "");

		// "不限" is shown as "约会、婚恋"; any other goal is shown as it is.
		if (entiy.getGoal().equals("不限")) {
			goal.setText("约会、婚恋");
		} else {
			goal.setText(entiy.getGoal());
		}

		// The title text set here also serves as the party flag: mVifiPic and giftInfoCallback
		// compare it with "相亲会红包" later.
		if (entiy.getType().equals("party")) {
			tvTitle.setText("相亲会红包");
			xiangqinhuiLiner.setVisibility(View.VISIBLE);
			imageJianTou.setVisibility(View.VISIBLE);
			honbaoliner.setVisibility(View.VISIBLE);
			honbaoliner1.setVisibility(View.GONE);
			// Party amount is the money value times 10 as a float, so "5" is shown as "￥50.0".
			menyValue.setText("￥" + (Float.parseFloat(entiy.getMoney()) * 10));
			Time.setText(AnimUtils.msToDate(Long.parseLong(entiy.getTime()) * 1000, "HH:mm") + "");
			name.setText(entiy.getName());
			goal1.setText(entiy.getGoal());
			week.setText(entiy.getWeek());
		} else {
			xiangqinhuiLiner.setVisibility(View.GONE);
			imageJianTou.setVisibility(View.GONE);
			honbaoliner.setVisibility(View.GONE);
			tvTitle.setText("个人红包");
		}


		// The top-right button opens the share popup; the choice made there comes back through
		// TouchEvent.
		findViewById(R.id.btDeltwo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				window.getPopupWindowShare(RedPacketDetail.this);
			}
		});
		// First detail request; the reply travels JniCallback → message 4 → giftInfoCallback,
		// which overwrites the placeholder fields set above.
		JSONObject param = new JSONObject();
		try {
			param.put("gid", mGid);
			giftInfo(param.toString(), this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i("qianmo2", "giftInfo param-"+param);

		findViewById(R.id.btBacktwo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		final RelativeLayout rel = (RelativeLayout) findViewById(R.id.xiangqing);
		rel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d(TAG, "start MyBlindDateDetailAct");
				Intent i = new Intent(RedPacketDetail.this, MyBlindDateDetailAct.class);
				MyBlindDateEntity entity = new MyBlindDateEntity();
				entity.setPid(mParty_id);
				// Disabled before launching, so repeated taps cannot open several detail screens;
				// onActivityResult re-enables it for request code 2.
				rel.setEnabled(false);
				i.putExtra("Serializable", entity);
				startActivityForResult(i, 2);

			}
		});
	}

	/**
	 * Routes results by request code; only the photo result needs data, the others act on the code
	 * alone.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null data (photo screen backed out) makes the photo branch skip, so no upload dialog
		// appears.
		if (data != null && requestCode == resqestcode) {
			fileUrl = data.getStringExtra("pathName");

			final RedPackAlertDialog redPackDialog = new RedPackAlertDialog(RedPacketDetail.this);
			redPackDialog.setContent("设为头像", "是否设为头像？", "取消", "确定");
			/**
			 * 设为头像
			 * 上传红包相册
			 */
			redPackDialog.setOnClickTwo(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each upload starts only if the loading dialog could be shown; message 8
					// dismisses that dialog once the upload reply arrives.
					if (TanqoLoading.showLoadingDialog(RedPacketDetail.this)) {
						UploadAlbum();
						redPackDialog.dismiss();
					}
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (TanqoLoading.showLoadingDialog(RedPacketDetail.this)) {
						UploadAvatar();
						redPackDialog.dismiss();
					}
				}
			});
			Log.i("qianmo", "收到头像");
		}else if (TRUEREDPACKET == requestCode) {
			// Whatever the verify screen returned, the status is fetched again, since verification
			// may have changed it on the server.
			JSONObject param = new JSONObject();
			try {
				param.put("gid", mGid);
				giftInfo(param.toString(), this);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.i("qianmo2", "giftInfo param-"+param);
		} else if (SEND_VERFI == requestCode) {
			// Only a confirmed verification claims the packet; giftReceive's reply arrives as
			// message 5, and the application is flagged to reload user info.
			if (RESULT_OK == resultCode) {
				JSONObject param = new JSONObject();
				try {
					param.put("gid", mGid);
					giftReceive(param.toString(), this);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				TanQoApplication app = (TanQoApplication) getApplication();
				app.setNeedUpdateUserInfo(true);
			} else {
				// A cancelled verification closes the whole screen, so the claim has to start
				// again from the list.
				Toast.makeText(this, "您已经取消了操作", Toast.LENGTH_SHORT).show();
				finish();
			}
		} else if (2 == requestCode) {
			// Matches the setEnabled(false) in the detail-row click listener.
			RelativeLayout rel = (RelativeLayout) findViewById(R.id.xiangqing);
			rel.setEnabled(true);
		}
	}

	/**
	 * NotAcceptMes runs on every pause, including when a child activity such as the camera or
	 * verify screen comes to the front.
	 */
	@Override
	public void onPause() {
		super.onPause();
		NotAcceptMes();
	}

	/**
	 * Sends a one-element JSON array naming the album endpoint, the local photo path and realphoto
	 * "1"; the reply comes back as "jni_uploadImage".
	 */
	private void UploadAlbum() {
		JSONArray jarray = new JSONArray();
		JSONObject jsonjid = new JSONObject();
		try {
			jsonjid.put("urlserver", Constant.SERVER_ADDRESS + Constant.PHOTO_ALBUM);
			jsonjid.put("url", fileUrl);
			jsonjid.put("realphoto", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		jarray.put(jsonjid);
		Log.d(TAG, "jarray = "+jarray);
		uploadImage(jarray.toString(), this);
	}

	/**
	 * Same request as UploadAlbum but aimed at the avatar endpoint; both continue through message
	 * 8 to the verification step.
	 */
	private void UploadAvatar() {
		JSONArray jarray = new JSONArray();
		JSONObject jsonjid = new JSONObject();
		try {
			jsonjid.put("urlserver", Constant.SERVER_ADDRESS + Constant.PHOTO_AVATAR);
			jsonjid.put("url", fileUrl);
			jsonjid.put("realphoto", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		jarray.put(jsonjid);
		Log.d(TAG, "jarray = "+jarray);
		uploadImage(jarray.toString(), this);
	}

	/**
	 * Picks the handler message by the callback name; ret and size are only logged, and any
	 * unknown callback name is dropped.
	 */
	@Override
	public void JniCallback(int ret, String data, int size, String callback) {
		Log.i("qianmo2","JniCallback-ret:"+ret+"-data:"+data+"-size:"+size+"-callback:"+callback);
		if (callback.equals("jni_giftInfo")) {
			// Stored here, before the handler runs, so resut is already current when the message
			// is handled.
			resut = data;
			Message msg = new Message();
			msg.what = 4;
			msg.obj = data;
			mHandler.sendMessage(msg);
		} else if (callback.equals("jni_giftReceive")) {
			Message msg = new Message();
			msg.what = 5;
			msg.obj = data;
			mHandler.sendMessage(msg);
		} else if (callback.equals("jni_giftRefuse")) {
			Message msg = new Message();
			msg.what = 6;
			msg.obj = data;
			mHandler.sendMessage(msg);
		} else if (callback.equals("jni_giftSuccess")) {
			Message msg = new Message();
			msg.what = 7;
			msg.obj = data;
			mHandler.sendMessage(msg);
		} else if (callback.equals("jni_uploadImage")) {
			Message msg = new Message();
			msg.what = 8;
			msg.obj = data;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Turns a giftSuccess reply into a success or failure toast; a missing "code" key makes
	 * getString throw, which is only logged.
	 */
	void giftSuccessCallback(String data) {
		if (null == data) {
			Constant.ShowTipDialog(this, this.getString(R.string.DataError));
			return;
		}
		try {
			JSONObject jdata = new JSONObject(data);
			String code = jdata.getString("code");
			if (code == null) {
				Constant.ShowTipDialog(this, this.getString(R.string.DataError));
			} else {
				if (!code.equals("ok")) {
					Toast.makeText(this, "验证照片失败", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "验证照片成功", Toast.LENGTH_SHORT).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * On failure, the result.status array is joined without separators, so ["a","b"] gives the
	 * toast "拒收失败，ab".
	 */
	void giftRefuseCallback(String data) {
		if (null == data) {
			Constant.ShowTipDialog(this, this.getString(R.string.DataError));
			return;
		}
		try {
			JSONObject jdata = new JSONObject(data);
			String code = jdata.getString("code");
			if (code == null) {
				Constant.ShowTipDialog(this, this.getString(R.string.DataError));
			} else {
				if (!code.equals("ok")) {
					JSONObject result = jdata.getJSONObject("result");
					JSONArray status = result.getJSONArray("status");
					String tip = "";
					for (int i = 0; i < status.length(); i++) {
						tip += status.get(i).toString();
					}
					Toast.makeText(this, "拒收失败，"+tip, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "拒收成功", Toast.LENGTH_SHORT).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A successful claim closes the screen; a failed one leaves it open with a toast.
	 */
	void giftReceiveCallback(String data) {
		if (null == data) {
			Constant.ShowTipDialog(this, this.getString(R.string.DataError));
			return;
		}
		try {
			JSONObject jdata = new JSONObject(data);
			String code = jdata.getString("code");
			if (code == null) {
				Constant.ShowTipDialog(this, this.getString(R.string.DataError));
			} else {
				if (!code.equals("ok")) {
					Toast.makeText(this, "领取失败", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "领取成功", Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any reply without code "ok" shows the generic data-error dialog and leaves the page as
	 * onCreate drew it.
	 */
	void giftInfoCallback(String data) {
		if (null == data) {
			Constant.ShowTipDialog(this, this.getString(R.string.DataError));
			return;
		}
		try {
			JSONObject jdata = new JSONObject(data);
			String code = jdata.getString("code");
			if ((code == null) || !code.equals("ok")) {
				Constant.ShowTipDialog(this, this.getString(R.string.DataError));
				return;
			}
			JSONObject json = jdata.getJSONObject("result");
			UserEntry entry = ParserParm.getRedPacketDetail(json.getJSONObject("userinfo"));
			imageUrl = entry.getSmall_photo();
			// Avatar download runs off the main thread; the result returns through mHandler
			// message 1.
			Thread thread = new Thread(runnable);
			thread.start();

			// Placeholder background by sex; the downloaded round bitmap is later set as the image
			// on top of it.
			if (entry.getSex().equals("男")) {
				((ImageView) findViewById(R.id.ivPhoto)).setBackgroundResource(R.drawable.man_72);
				((ImageView) findViewById(R.id.ivPhoto_group)).setBackgroundResource(R.drawable.man_72);
			} else {
				((ImageView) findViewById(R.id.ivPhoto)).setBackgroundResource(R.drawable.woman_72);
				((ImageView) findViewById(R.id.ivPhoto_group)).setBackgroundResource(R.drawable.woman_72);
			}
			entry.setMenoney(json.getString("money"));
			// Status comes as a JSON int and is kept as a string, so the branches below compare
			// against "0", "1" and so on.
			entry.setStatus(json.getInt("status") + "");

			Log.i("qianmo2", "menong==" + json.getString("money"));
			menong.setText(entry.getMenoney());
			menong.setVisibility(View.VISIBLE);

			tvName.setText(entry.getNickname() + "");
			tvName.setVisibility(View.VISIBLE);
			tvSex.setText(entry.getSex() + "");
			tvSex.setVisibility(View.VISIBLE);
			tvAge.setText(entry.getAge() + "");
			tvAge.setVisibility(View.VISIBLE);
			tvAddress.setText(entry.getAdress() + "");
			tvAddress.setVisibility(View.VISIBLE);
			goal.setText(json.getString("subject"));
			goal.setVisibility(View.VISIBLE);
			// create_time is converted with utc2Local mode 1, replacing the date-only text that
			// onCreate set.
			time.setText(Constant.utc2Local(json.getString("create_time"), 1));
			time.setVisibility(View.VISIBLE);
			menyValue.setVisibility(View.VISIBLE);

			/**
			 * 相亲会红包领域方状态
			 */
			bind_name.setText(entry.getNickname() + "");
			bind_name.setVisibility(View.VISIBLE);
			bind_sex.setText(entry.getSex() + "");
			bind_sex.setVisibility(View.VISIBLE);
			bind_age.setText(entry.getAge() + "");
			bind_age.setVisibility(View.VISIBLE);
			bind_adress.setText(entry.getAdress() + "");
			bind_adress.setVisibility(View.VISIBLE);

			/*判断发送还是领取*/
			TanQoApplication app = (TanQoApplication) this.getApplication();
			String myUid = app.getmUserEntry().getUid();

			String user_id = json.getString("user_id");
			String gift_id = json.getString("gift_id");
			Log.i(TAG, "myUid:"+myUid+"-gift_id:"+gift_id+"-user_id:"+user_id);

			// Recipient test: the reply's gift_id must equal the current uid; user_id is only
			// logged.
			if(gift_id.equals(myUid)){
				mIsRecipient = true;
			} else {
				mIsRecipient = false;
			}

			/*相亲会红包的处理方式*/

			if (tvTitle.getText().toString().equals("相亲会红包")) {
				menyValue.setText("￥" + (Float.parseFloat(entry.getMenoney()) * 10));
				if (!mIsRecipient) {
					name.setText(app.getmUserEntry().getNickname());
				}
			} else {
				menyValue.setText(entry.getMenoney() + "");
			}

			/*相亲会红包显示发红包人和收红包人*/
			if (!mIsRecipient) {
				tvNameLeft.setText(R.string.shouhongbaoren);
				bind_nameText.setText(R.string.shouhongbaoren);
			} else {
				tvNameLeft.setText(R.string.fahongbaoren);
				bind_nameText.setText(R.string.fahongbaoren);
			}
			tvNameLeft.setVisibility(View.VISIBLE);
			bind_nameText.setVisibility(View.VISIBLE);

			// This callback runs again after refuse and verify, so the old action is cleared and
			// each status branch binds only the action it needs.
			btn_true.setOnClickListener(null);

			String status = entry.getStatus();
			Log.i(TAG,"status:"+status);
			// 0:待领取, 1:领取待确认, 2:领取成功
			// 5:验证完成, 6:拒绝领取, 7:照片不通过被收回, 8:超时未领取被收回
			if(status.equals("0")) {
				text1.setVisibility(View.VISIBLE);
				text3.setVisibility(View.GONE);
				btn_true.setVisibility(View.VISIBLE);

				text2.setText(R.string.degndai);
				text2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_dengdai, 0, 0, 0);

				if (mIsRecipient) {
					text1.setText(R.string.lingqu);
					text1.setVisibility(View.VISIBLE);
					btn_true.setText(R.string.Receive);
					btn_true.setOnClickListener(mRedpacketReciver);
					btn_true.setVisibility(View.VISIBLE);
					text2.setVisibility(View.GONE);
				} else {
					text1.setText("");
					text1.setVisibility(View.GONE);
					btn_true.setVisibility(View.GONE);
					text2.setText(R.string.degndai);
					text2.setVisibility(View.VISIBLE);
					text2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_dengdai, 0, 0, 0);
				}
			} else if(status.equals("1")) {
				text1.setVisibility(View.GONE);
				text3.setVisibility(View.VISIBLE);
				btn_true.setVisibility(View.GONE);

				text2.setText(R.string.queren);
				text2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_wait, 0, 0, 0);
				text2.setVisibility(View.VISIBLE);
				text3.setText(R.string.dengdai);
				text3.setVisibility(View.VISIBLE);
			} else if(status.equals("2")) {
				text2.setVisibility(View.VISIBLE);
				text3.setVisibility(View.VISIBLE);
				btn_true.setVisibility(View.GONE);
				text1.setVisibility(View.VISIBLE);
				text2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_chenggong, 0, 0, 0);
				text2.setText(R.string.redbaolingqu);
				text2.setVisibility(View.VISIBLE);
				text3.setText(R.string.runinzhnghu);
				text3.setVisibility(View.VISIBLE);
				if (mIsRecipient) {
					text2.setVisibility(View.VISIBLE);
					text2.setText("对方确认中...");
					btn_true.setVisibility(View.GONE);
					text1.setVisibility(View.GONE);
					text3.setVisibility(View.GONE);
				} else {
					text3.setVisibility(View.GONE);
					text2.setVisibility(View.GONE);
					btn_true.setVisibility(View.VISIBLE);
					/*验证照片*/
					btn_true.setText(R.string.yanzheng_zhaopian);
					btn_true.setOnClickListener(mVifiPic);
				}
			} else if(status.equals("5")) {
				/* 验证完成 */
				text2.setVisibility(View.VISIBLE);
				// When verification is done, the recipient sees the funds line, and the sender
				// sees three text resources with the entry's mobile number inserted.
				text3.setVisibility(View.VISIBLE);
				btn_true.setVisibility(View.GONE);
				text1.setVisibility(View.GONE);
				if (mIsRecipient) {
					text3.setText("红包领取成功，资金已转入你的资金账户");
				} else {
					String mobile = entry.getMobile();
					text3.setText(getString(R.string.text1) + "\n" + getString(R.string.text2) + mobile + "\n" + getString(R.string.text3));
				}
			} else if(status.equals("6")) {
				/* 拒绝收红包 */
				text2.setVisibility(View.VISIBLE);
				// Refused: the same icon for both roles, and a message that depends on which side
				// refused.
				text3.setVisibility(View.VISIBLE);
				btn_true.setVisibility(View.GONE);
				text1.setVisibility(View.GONE);
				text2.setText(R.string.hongbaolingquchenggong);
				text2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_jushou, 0, 0, 0);
				if (mIsRecipient) {
					text3.setText(R.string.hongbaoshouhui);
				} else {
					text3.setText("对方拒收你的红包");
				}
			} else if(status.equals("7")) {
				/* 验证照片不通过被收回 */
				text2.setVisibility(View.VISIBLE);
				// Withdrawn after photo rejection: the title text is fixed, and the detail line
				// depends on the role.
				text3.setVisibility(View.VISIBLE);
				btn_true.setVisibility(View.GONE);
				text1.setVisibility(View.GONE);
				text2.setText("红包被收回...");
				text2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_shouhui, 0, 0, 0);
				if (mIsRecipient) {
					text3.setText(getString(R.string.hongbaoshouhuishouhui));
				} else {
					text3.setText("您不满意对方的照片，红包已经收回");
				}
			} else if(status.equals("8")) {
				/* 超时红包收回 */
				text2.setVisibility(View.VISIBLE);
				// Expired: both texts say who gets the money back; any status not handled above
				// leaves the previous layout with no button action.
				text3.setVisibility(View.VISIBLE);
				btn_true.setVisibility(View.GONE);
				text1.setVisibility(View.GONE);
				text2.setText(R.string.guoqi);
				text2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_guoqi, 0, 0, 0);
				if (mIsRecipient) {
					text3.setText("红包发出超过7天我未领取，红包过期收回\n资金已转入对方个人账户");
				} else {
					text3.setText("红包发出超过7天，对方未领取，红包过期收回\n资金已转入您的个人账户");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Declared here but bound in onCreate; its text comes from the giftInfo reply.
	 */
	TextView tvSex;

	/**
	 * Draws the sender's view of a status straight from a UserEntry with no network call; it sets
	 * labels and visibility but binds no button listener.
	 */
	public void send(UserEntry entry) {
		menong.setText(entry.getMenoney() + "");
		tvName.setText(entry.getNickname() + "");
		tvSex.setText(entry.getSex() + "");
		tvAge.setText(entry.getAge() + "");
		tvAddress.setText(entry.getAdress() + "");
		goal.setText(entry.getGoal() + "");
		time.setText(entry.getTime() + "");
		if (entry.getStatus().equals("0")) {
			text1.setVisibility(View.VISIBLE);
			text3.setVisibility(View.GONE);
			btn_true.setVisibility(View.VISIBLE);
			text2.setText(R.string.degndai);
			text2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_dengdai, 0, 0, 0);
			text1.setText(R.string.lingqu);
			btn_true.setText("领取");
		} else if (entry.getStatus().equals("1")) {
			text1.setVisibility(View.GONE);
			text3.setVisibility(View.VISIBLE);
			btn_true.setVisibility(View.GONE);
			text2.setText(R.string.queren);
			text2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_wait, 0, 0, 0);
			text3.setText(R.string.dengdai);
		} else if (entry.getStatus().equals("2")) {
			text2.setVisibility(View.VISIBLE);
			text3.setVisibility(View.VISIBLE);
			btn_true.setVisibility(View.GONE);
			text1.setVisibility(View.VISIBLE);
			text2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_chenggong, 0, 0, 0);
			text2.setText(R.string.redbaolingqu);
			text3.setText(R.string.runinzhnghu);
		} else if (entry.getStatus().equals("5")) {
			text2.setVisibility(View.VISIBLE);
			text3.setVisibility(View.VISIBLE);
			btn_true.setVisibility(View.GONE);
			text1.setVisibility(View.GONE);
			String mobile = entry.getMobile();
			text3.setText(getString(R.string.text1) + "\n" + getString(R.string.text2) + mobile + "\n" + getString(R.string.text3));
		} else if (entry.getStatus().equals("6")) {
			text2.setVisibility(View.VISIBLE);
			text3.setVisibility(View.VISIBLE);
			btn_true.setVisibility(View.GONE);
			text1.setVisibility(View.GONE);
			text2.setText(R.string.hongbaolingquchenggong);
			text2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_jushou, 0, 0, 0);
			text3.setText(R.string.hongbaoshouhui);
		} else if (entry.getStatus().equals("7")) {
			text2.setVisibility(View.VISIBLE);
			text3.setVisibility(View.VISIBLE);
			btn_true.setVisibility(View.GONE);
			text1.setVisibility(View.GONE);
			text2.setText(R.string.hongbaoshouhui);
			text2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_shouhui, 0, 0, 0);
			text3.setText(getString(R.string.hongbaoshouhuishouhui));
		} else if (entry.getStatus().equals("8")) {
			text2.setVisibility(View.VISIBLE);
			text3.setVisibility(View.VISIBLE);
			btn_true.setVisibility(View.GONE);
			text1.setVisibility(View.GONE);
			text2.setText(R.string.guoqi);
			text2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_guoqi, 0, 0, 0);
			text3.setText(getString(R.string.hongbaohuiqu));
		}
	}

	/**
	 * Recipient counterpart of send: same fields, but the visibility and texts per status match
	 * the receiving side.
	 */
	public void recive(UserEntry entry) {
		menong.setText(entry.getMenoney() + "");
		tvName.setText(entry.getNickname() + "");
		tvSex.setText(entry.getSex() + "");
		tvAge.setText(entry.getAge() + "");
		tvAddress.setText(entry.getAdress() + "");
		goal.setText(entry.getGoal() + "");
		time.setText(entry.getTime() + "");
		if (entry.getStatus().equals("0")) {
			text1.setVisibility(View.GONE);
			text3.setVisibility(View.GONE);
			btn_true.setVisibility(View.GONE);
			text2.setText(R.string.degndai);
			text2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_dengdai, 0, 0, 0);
		} else if (entry.getStatus().equals("1")) {
			text1.setVisibility(View.GONE);
			text3.setVisibility(View.GONE);
			btn_true.setVisibility(View.GONE);
			text2.setText(R.string.yidu);
			text2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_dengdai, 0, 0, 0);
		} else if (entry.getStatus().equals("2")) {
			text2.setVisibility(View.GONE);
			text3.setVisibility(View.GONE);
			btn_true.setVisibility(View.VISIBLE);
			text1.setVisibility(View.VISIBLE);
		} else if (entry.getStatus().equals("5")) {
			text2.setVisibility(View.VISIBLE);
			text3.setVisibility(View.VISIBLE);
			btn_true.setVisibility(View.GONE);
			text1.setVisibility(View.GONE);
			String mobile = entry.getMobile();
			text3.setText(getString(R.string.text1) + "\n" + getString(R.string.text2) + mobile + "\n" + getString(R.string.text3));
		} else if (entry.getStatus().equals("6")) {
			text2.setVisibility(View.VISIBLE);
			text3.setVisibility(View.VISIBLE);
			btn_true.setVisibility(View.GONE);
			text1.setVisibility(View.GONE);
			text2.setText(R.string.hongbaolingquchenggong);
			text2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_jushou, 0, 0, 0);
			text3.setText(R.string.duifangyijushou);
		} else if (entry.getStatus().equals("7")) {
			text2.setVisibility(View.VISIBLE);
			text3.setVisibility(View.VISIBLE);
			btn_true.setVisibility(View.GONE);
			text1.setVisibility(View.GONE);
			text2.setText(R.string.hongbaoshouhui);
			text2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_shouhui, 0, 0, 0);
		} else if (entry.getStatus().equals("8")) {
			text2.setVisibility(View.VISIBLE);
			text3.setVisibility(View.VISIBLE);
			btn_true.setVisibility(View.GONE);
			text1.setVisibility(View.GONE);
			text2.setText(R.string.guoqi);
			text2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_guoqi, 0, 0, 0);
		}
	}

	/**
	 * Required by PopwindowUtils.selectListener; this screen has no height or age pickers, so both
	 * are empty.
	 */
	@Override
	public void selectHeight(int key, String height) {
	}

	@Override
	public void selectAge(int key, String downString, String upString) {
	}

	/**
	 * 截屏，保存到 ScreenShot 路径
	 *
	 * @param view 需要截图的View
	 */

	private void takeScreenShot(View view) {
		// Captures the view from its drawing cache; a null cache (for example before layout)
		// leaves the file as it was.
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap bitmap = view.getDrawingCache();
		if (bitmap != null) {
			try {
				// 图片文件路径
				FileOutputStream out = new FileOutputStream(ScreenShot);
				// PNG is lossless, so the quality value 100 does not change the output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds a one-key share of the fixed text and a fresh screenshot; silent and platform choose
	 * direct sharing to one platform instead of the chooser.
	 */
	private void showShare(boolean silent, String platform, boolean captureView, String content) {
		OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
		oks.setAddress("12345678901");
		oks.setTitle("请关注app.example");
		oks.setTitleUrl("http://www.app.example");
		oks.setText(content);
		// Screenshot is written synchronously before the path is passed on, so the shared image
		// always shows the current page.
		takeScreenShot(mRoot);
		oks.setImagePath(ScreenShot);
		oks.setUrl("http://www.app.example");
		oks.setComment("取消");
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl("http://www.app.example");
		oks.setVenueName("ShareSDK");
		oks.setVenueDescription("This is a beautiful place!");
		Bundle bun = SharedPreferenceUtils.getLat(RedPacketDetail.this);
		String lat = bun.getString("lat");
		String lon = bun.getString("lon");
		// Latitude and longitude come as strings from preferences and are parsed to floats here.
		oks.setLatitude(Float.valueOf(lat));
		oks.setLongitude(Float.valueOf(lon));
		oks.setSilent(silent);
		if (platform != null) {
			oks.setPlatform(platform);
		}
		oks.setDialogMode();
		oks.disableSSOWhenAuthorize();
		oks.setShareContentCustomizeCallback(new ShareContentCustomize());
		oks.setEditPageBackground(LayoutInflater.from(this).inflate(R.layout.page_demo, null));
		oks.show(this);
	}


	/**
	 * Share outcome is packed as arg1 1 (done), 2 (error) or 3 (cancelled), arg2 the action and
	 * obj the platform, then sent through UIHandler to this class's handleMessage.
	 */
	public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
		Log.d(TAG, "weibo onComplete");
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}


	public void onError(Platform palt, int action, Throwable t) {
		t.printStackTrace();
		Log.d(TAG, "weibo onError");
		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		msg.obj = palt;
		UIHandler.sendMessage(msg, this);
	}

	public void onCancel(Platform palt, int action) {
		Log.d(TAG, "weibo onCancel");
		Message msg = new Message();
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = palt;
		UIHandler.sendMessage(msg, this);
	}

	/**
	 * Turns an action code into its name for the toast: 9 gives "ACTION_SHARE", and codes with no
	 * case (3, 4) give "UNKNOWN".
	 */
	public static String actionToString(int action) {
		// ShareSDK platform action codes
		switch (action) {
			case 1:
				return "ACTION_AUTHORIZING";
			case 2:
				return "ACTION_GETTING_FRIEND_LIST";
			case 6:
				return "ACTION_FOLLOWING_USER";
			case 5:
				return "ACTION_SENDING_DIRECT_MESSAGE";
			case 7:
				return "ACTION_TIMELINE";
			case 8:
				return "ACTION_USER_INFOR";
			case 9:
				return "ACTION_SHARE";
			default: {
				return "UNKNOWN";
			}
		}
	}

	/**
	 * Builds the toast text as platform name, outcome and action name, and returns false.
	 */
	public boolean handleMessage(Message msg) {
		Platform plat = (Platform) msg.obj;
		String text = actionToString(msg.arg2);
		switch (msg.arg1) {
			case 1: {
				// 成功
				text = plat.getName() + " completed at " + text;
			}
			break;
			case 2: {
				// 失败
				text = plat.getName() + " caught error at " + text;
			}
			break;
			case 3: {
				// 取消
				text = plat.getName() + " canceled at " + text;
			}
			break;
		}
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
		return false;
	}

	/**
	 * Handles share-popup choices: 0 refuse, 1 the second share popup, 2 to 5 silent shares to
	 * fixed platforms; other values do nothing.
	 */
	@Override
	public void TouchEvent(int type) {
		Log.d(TAG, "TouchEvent type:"+type);
		switch (type) {
			case 0: {
				// 拒收
				if (!mIsRecipient) {
					// Only the recipient may refuse; the sender gets this toast and no dialog.
					Toast.makeText(this, "自己发出的红包不可拒收.", Toast.LENGTH_SHORT).show();
					return;
				}

				final RedPackAlertDialog redPackDialog = new RedPackAlertDialog(RedPacketDetail.this);
				redPackDialog.setOnClickTwo(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						redPackDialog.dismiss();
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Refuse reply comes back as message 6, which shows its toast and then
						// fetches gift info again.
						JSONObject param = new JSONObject();
						try {
							param.put("gid", mGid);
							giftRefuse(param.toString(), RedPacketDetail.this);
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							// In finally, the dialog closes even if building the JSON fails.
							redPackDialog.dismiss();
						}
					}
				});
			}
			break;
			case 1: {
				window.getmpopupWindowShare(RedPacketDetail.this);
			}
			break;
			/**
			 * 微信
			 */
			case 2: {
				// Cases 2 to 5 differ only in the platform name passed to showShare; all share the
				// same text with silent set.
				showShare(true, "Wechat", false, "内容由ExampleApp -红包相亲会！两性约会工具，发布。");
			}
			break;
			/**
			 * 微信朋友圈
			 */
			case 3: {
				showShare(true, "WechatMoments", false, "内容由ExampleApp -红包相亲会！两性约会工具，发布。");
			}
			break;
			/**
			 * 微博
			 */
			case 4: {
				showShare(true, "SinaWeibo", false, "内容由ExampleApp -红包相亲会！两性约会工具，发布。");
			}
			break;
			/**
			 * QQ空间
			 */

			case 5: {
				showShare(true, "QZone", false, "内容由ExampleApp -红包相亲会！两性约会工具，发布。");
			}
			break;
			default:
				break;
		}
	}

	/**
	 * Each native request takes a JSON string and this object as context, and answers later
	 * through JniCallback under "jni_" plus its own name; the boolean returns are never read here.
	 */
	private native boolean NotAcceptMes();
	private native boolean giftSuccess(String jsonParam, Object context);
	private native boolean giftRecall(String jsonParam, Object context);
	private native boolean giftRefuse(String jsonParam, Object context);
	private native boolean giftReceive(String jsonParam, Object context);
	private native boolean giftInfo(String jsonParam, Object context);
	private native boolean uploadImage(String jsonParam, Object context);
}
