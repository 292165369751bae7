/*
 * Shows one blind-date party, first filling its views from the entity passed in the launching
 * intent and then refreshing them from the native party calls. The native methods answer through
 * JniCallback, which turns the callback name into a message code: 1 for party info, 3 for an apply
 * result and 4 for apply status. It posts that code to the handler, so all view updates run on the
 * thread that created the activity. The info reply sets imageUrl and starts a download thread that
 * posts the photo back as code 2. A successful apply asks again for info and apply status, so the
 * apply button ends up disabled.
 */
package com.app.tanqo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.TanQoApplication;
import com.app.tanqo.dialog.TanqoAlertDialog;
import com.app.tanqo.entity.MyBlindDateEntity;
import com.app.tanqo.nativejni.IJniRegister;
import com.app.tanqo.tools.AnimUtils;
import com.app.tanqo.tools.Constant;
import com.app.tanqo.widget.PopwindowUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBlindDateDetailAct extends Activity implements IJniRegister {

	private static String TAG = "MyBlindDateDetailAct";
	ImageView ivPhoto;
	/**
	 * Set by message 1 just before the download thread starts; the runnable reads it on that
	 * thread.
	 */
	String imageUrl;
	TextView tvName;
	TextView tvNameTwo;
	TextView tvSex;
	TextView tvAge;
	TextView tvAddress;
	Button btn_search;
	TextView nazhong;
	TextView bootomRight;
	RelativeLayout relatWriteinfor;
	View repeat_count_view;
	
	TextView bootomText;

	/** 相亲目的 **/
	private Button goal;
	/** 性别 **/
	private Button gender;
	/** 年龄 **/
	private Button age;
	/** 地区 **/
	private Button Area;
	/** 身高 **/
	private Button Height;
	/** 婚姻状况 **/
	private Button Maritalstatus;
	/** 参与人数 **/
	private Button getRedCount;
	/** 重复的人数 **/
	Button repeat_count;
	/**
	 * Shown together with repeat_count_view only for ended parties (status "8"), through
	 * showReportCount.
	 */
	LinearLayout repeat_count_layout;
	/** 红包 **/
	private Button red_jine;
	/** 获得红包总数 **/
	private Button redallcount;
	// 报名时间
	TextView time;
	private PopwindowUtils window;

	/**
	 * Entity read from the intent extra "Serializable"; it may be null, so onCreate and the apply
	 * click check it first.
	 */
	MyBlindDateEntity entiy;

	/** 不限 **/
	private String mUnlimited = "不限";

	/**
	 * Receives messages from JniCallback (1, 3, 4) and from the photo runnable (2); any other
	 * code, such as the -1 for an unknown callback, is ignored.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1:
				try {

					// msg.obj is the raw data string from JniCallback. Any JSONException lands in
					// the outer catch and stops the rest of the update, so the later views keep
					// the text set in onCreate.
					JSONObject re = new JSONObject(msg.obj.toString());
					if (re.getString("code").equals("ok")) {
						JSONObject party = re.getJSONObject("result");
						JSONObject userinfo = party.getJSONObject("userinfo");
						tvAge.setText(AnimUtils
								.getAge(userinfo.getString("birthday"),
										"yyyy-MM-dd")
								+ "岁");
						tvAddress.setText(userinfo.getString("prov") + "-"
								+ userinfo.getString("city"));
						getRedCount.setText(party.getString("apply_gift"));
						imageUrl = userinfo.getString("small_photo");
						// imageUrl is assigned on the line above so the thread downloads this
						// reply's photo.
						new Thread(runnable).start();
						// Any user status other than the normal one hides the apply button and
						// switches the bottom icon.
						if (!userinfo.getString("status").equals("正常")) {
							bootomText
									.setCompoundDrawablesWithIntrinsicBounds(
											R.drawable.ico_time_f, 0, 0, 0);
							btn_search.setVisibility(View.GONE);
						}
						// A missing key makes getString throw rather than return null, which ends
						// the whole update at the catch. A JSON null value comes back as the text
						// "null".
						if (userinfo.getString("sex") != null) {
							tvSex.setText(userinfo.getString("sex"));
						}
						if (party.getString("ageMin") != null
								&& party.getString("ageMax") != null) {
							// The age suffix is added only to the upper bound. For example, ageMin
							// "0" and ageMax "35" give "不限-35岁", while "20" and "0" give "20-不限".
							age.setText((party.getString("ageMin").equals("0") ? mUnlimited
									: party.getString("ageMin"))
									+ "-"
									+ (party.getString("ageMax").equals("0") ? mUnlimited
											: party.getString("ageMax") + "岁"));
						}
						if (userinfo.getString("nickname") != null) {
							tvName.setText(userinfo.getString("nickname"));

							tvNameTwo.setText(userinfo.getString("nickname"));
						}
						if (party.getString("subject") != null) {
							goal.setText(party.getString("subject"));
						}
						if (party.getString("sex") != null) {
							gender.setText(party.getString("sex"));
						}
						if (party.getString("prov") != null
								&& party.getString("city") != null) {
							Area.setText(party.getString("prov") + "-"
									+ party.getString("city"));
						}
						if (party.getString("heightMin") != null
								&& party.getString("heightMax") != null) {

							// Here "100" as the minimum and "230" as the maximum mean no limit.
							// For example, 160 and 230 give "160-不限", and 100 and 180 give
							// "不限-180cm".
							Height.setText((party.getString("heightMin").equals(
									"100") ? mUnlimited : party
									.getString("heightMin"))
									+ "-"
									+ (party.getString("heightMax").equals("230") ? mUnlimited
											: party.getString("heightMax") + "cm"));
							// Both bounds "0" override the text above. Without this line they
							// would show as "0-0cm".
							if (party.getString("heightMin").equals("0")
									&& party.getString("heightMax").equals("0"))
								Height.setText(mUnlimited + "-" + mUnlimited);

						}
						if (party.getString("marital") != null) {
							Maritalstatus.setText(party.getString("marital"));
						}
						if (party.getString("money") != null) {
							// The single amount is money divided by 10 and the total is the raw
							// value. For example, "50" shows "5.0元" and "50元".
							red_jine.setText(Double.parseDouble(party
									.getString("money")) / 10 + "元");
							redallcount
									.setText(party.getString("money") + "元");
						}
						// The participant count row appears only when the party status is "8".
						showReportCount(party.getString("status").equals("8"),
								party.getString("apply_number"));
						// Status "8" marks a party whose sign-up has closed. The countdown, the
						// right-hand label and the apply button are hidden, matching the same
						// branch in onCreate.
						if (party.getString("status") != null
								&& party.getString("status").equals("8")) {
							bootomText.setText("相亲会报名已经结束");
							bootomText
									.setCompoundDrawablesWithIntrinsicBounds(
											R.drawable.ico_time_f, 0, 0, 0);
							btn_search.setVisibility(View.GONE);
							nazhong.setVisibility(View.GONE);
							bootomRight.setVisibility(View.GONE);
						}

					} else {
						Toast.makeText(MyBlindDateDetailAct.this, "请求失败", Toast.LENGTH_LONG)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				// Bitmap decoded by the runnable, cropped round before display.
				Bitmap bt = (Bitmap) msg.obj;
				ivPhoto.setImageBitmap(AnimUtils.toRoundBitmap(bt));
				break;
			case 3:
				try {
					
					JSONObject re = new JSONObject(msg.obj.toString());
					// Apply accepted: refresh the party info and the apply state, then show dialog
					// type 4.
					if (re.getString("code").equals("ok")) {

						JSONObject param = new JSONObject();
						try {
							Log.d("MyBlindDateDetailAct", "pid:"
									+ entiy.getPid());
							param.put("pid", entiy.getPid());

							Log.d("MyBlindDateDetailAct", "param:"
									+ param.toString());
							partyInfo(param.toString(), MyBlindDateDetailAct.this);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// This runs outside the inner try, so it is sent even if the put failed
						// and param is still empty.
						partyIsApply(param.toString(), MyBlindDateDetailAct.this);
						TanqoAlertDialog dialog = new TanqoAlertDialog("",
								"", "", MyBlindDateDetailAct.this);
						dialog.showMessage(4, "");

					} else {
						// Apply refused: the entries of each criterion array in result are joined
						// one per line, in this order: gift_number, subject, marital, city, prov,
						// sex, heightMax, heightMin, ageMin, ageMax. For example, gift_number
						// ["a"] and sex ["b"] give "a\nb\n".
						String tip = "";
						// Without a result object the outer catch runs and no dialog appears. A
						// single missing array is caught on its own and only skips that array.
						JSONObject result = re.getJSONObject("result");
						JSONArray gift_number = null;
						try {
							gift_number = result.getJSONArray("gift_number");
							if (gift_number != null) {
								for (int i = 0; i < gift_number.length(); i++) {
									tip = tip + gift_number.get(i) + "\n";
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

						JSONArray subject = null;
						try {
							subject = result.getJSONArray("subject");
							if (subject != null) {
								for (int i = 0; i < subject.length(); i++) {
									tip = tip + subject.get(i) + "\n";
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						JSONArray marital = null;
						try {
							marital = result.getJSONArray("marital");

							if (marital != null) {
								for (int i = 0; i < marital.length(); i++) {
									tip = tip + marital.get(i) + "\n";
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						JSONArray city = null;
						try {
							city = result.getJSONArray("city");

							if (city != null) {
								for (int i = 0; i < city.length(); i++) {
									tip = tip + city.get(i) + "\n";
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						JSONArray prov = null;
						try {
							prov = result.getJSONArray("prov");

							if (prov != null) {
								for (int i = 0; i < prov.length(); i++) {
									tip = tip + prov.get(i) + "\n";
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						JSONArray sex = null;
						try {
							sex = result.getJSONArray("sex");

							if (sex != null) {
								for (int i = 0; i < sex.length(); i++) {
									tip = tip + sex.get(i) + "\n";
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						JSONArray heightMax = null;
						try {
							heightMax = result.getJSONArray("heightMax");

							if (heightMax != null) {
								for (int i = 0; i < heightMax.length(); i++) {
									tip = tip + heightMax.get(i) + "\n";
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						JSONArray heightMin = null;
						try {
							heightMin = result.getJSONArray("heightMin");

							if (heightMin != null) {
								for (int i = 0; i < heightMin.length(); i++) {
									tip = tip + heightMin.get(i) + "\n";
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						JSONArray ageMin = null;
						try {
							ageMin = result.getJSONArray("ageMin");

							if (ageMin != null) {
								for (int i = 0; i < ageMin.length(); i++) {
									tip = tip + ageMin.get(i) + "\n";
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						JSONArray ageMax = null;
						try {
							ageMax = result.getJSONArray("ageMax");

							if (ageMax != null) {
								for (int i = 0; i < ageMax.length(); i++) {
									tip = tip + ageMax.get(i) + "\n";
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						TanqoAlertDialog dialog = new TanqoAlertDialog("",
								"", "", MyBlindDateDetailAct.this);
						// Dialog type 5 lists every collected reason; if no arrays were found, tip
						// is empty.
						dialog.showMessage(5, tip);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 4:
				try {
					
					JSONObject re = new JSONObject(msg.obj.toString());
					if (re.getString("code").equals("ok")) {

						JSONObject result = re.getJSONObject("result");
						// The server sends "1" when the current user has already applied.
						String isApply = result.getString("isApply");
						Log.d(TAG, "isApply=" + isApply);
						if (isApply != null && isApply.equals("1") &&
								btn_search!=null) {
							// Greys out and fully disables the button, the same way onCreate
							// treats the user's own party.
							btn_search
									.setBackgroundColor(Color
											.parseColor("#50000000"));

							btn_search.setClickable(false);
							btn_search.setFocusable(false);
							btn_search.setEnabled(false);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		};
	};

	/**
	 * Native request methods; each answer arrives later through JniCallback with a matching
	 * callback name.
	 */
	private native boolean partyApply(String param, Object context);

	private native boolean partyInfo(String param, Object context);

	private native boolean partyIsApply(String param, Object context);

	native private boolean NotAcceptMes();

	/**
	 * 参与人数
	 */
	void showReportCount(boolean is, String count){
		// Displays count + "人" when is is true; otherwise it hides both the row and its separator
		// view.
		if(is){
			repeat_count_layout.setVisibility(View.VISIBLE);
			repeat_count_view.setVisibility(View.VISIBLE);
			repeat_count.setText(count + "人");
		}else{
			repeat_count_layout.setVisibility(View.GONE);
			repeat_count_view.setVisibility(View.GONE);
		}
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.win_blind_date_detail);
		((TextView) findViewById(R.id.tvTitle)).setText(getString(R.string.blind));
		ivPhoto = (ImageView) this.findViewById(R.id.ivPhoto);
		tvName = (TextView) this.findViewById(R.id.tvName);
		tvNameTwo = (TextView) this.findViewById(R.id.tvNameTwo);
		tvSex = (TextView) this.findViewById(R.id.tvSex);
		tvAge = (TextView) this.findViewById(R.id.tvAge);
		goal = (Button) this.findViewById(R.id.goal);
		tvAddress = (TextView) this.findViewById(R.id.tvAddress);
		gender = (Button) this.findViewById(R.id.gender);
		age = (Button) this.findViewById(R.id.age);
		time = (TextView) this.findViewById(R.id.time);
		Area = (Button) this.findViewById(R.id.Area);
		Height = (Button) this.findViewById(R.id.Height);
		nazhong = (TextView) this.findViewById(R.id.nazhong);
		Maritalstatus = (Button) this
				.findViewById(R.id.Maritalstatus);
		red_jine = (Button) this.findViewById(R.id.red_jine);
		repeat_count_layout = (LinearLayout) findViewById(R.id.repeat_count_layout);
		repeat_count = (Button) findViewById(R.id.repeat_count);
		repeat_count_view = findViewById(R.id.repeat_count_view);
		redallcount = (Button) this.findViewById(R.id.redallcount);
		getRedCount = (Button) this.findViewById(R.id.getRedCount);
		btn_search = (Button) this.findViewById(R.id.btn_search);
		bootomRight = (TextView) findViewById(R.id.bootomRight);

		// All views are looked up above before the entity is used, so its fields can be written
		// right away.
		entiy = (MyBlindDateEntity) this.getIntent().getSerializableExtra(
				"Serializable");

		bootomText = (TextView) findViewById(R.id.bootomText);

		if (entiy != null) {

			// The literal text "null" is treated as absent, the same as a Java null.
			if (entiy.getGoal() != null && !entiy.getGoal().equals("null")) {
				goal.setText(entiy.getGoal());
			}
			if (entiy.getSex() != null && !entiy.getSex().equals("null")) {
				gender.setText(entiy.getSex());
			}
			if (entiy.getAge() != null && !entiy.getAge().equals("null")) {
				age.setText(entiy.getAge() + "岁");
			}
			if (entiy.getAddress() != null
					&& !entiy.getAddress().equals("null")) {
				Area.setText(entiy.getAddress());
			}
			if (entiy.getHeight() != null && !entiy.getHeight().equals("null")) {
				Height.setText(entiy.getHeight() + "cm");
			}
			if (entiy.getMarital() != null
					&& !entiy.getMarital().equals("null")) {
				Maritalstatus.setText(entiy.getMarital());
			}
			if (entiy != null && entiy.getMoney() != null) {
				red_jine.setText(Double.parseDouble(entiy.getMoney()) / 10
						+ "元");
				redallcount.setText(entiy.getMoney() + "元");
			}
			if (entiy != null && entiy.getName() != null) {
				tvName.setText(entiy.getName());

				tvNameTwo.setText(entiy.getName());
			}
			if (entiy != null && entiy.getSex() != null) {
				tvSex.setText(entiy.getSex());
			}
			// An ended party gets the closed message; otherwise the time left is shown as a
			// countdown.
			if (entiy.getStatus() != null && entiy.getStatus().equals("8")) {

				bootomText.setText("相亲会报名已经结束");
				bootomText.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ico_time_f, 0, 0, 0);
				btn_search.setVisibility(View.GONE);
				nazhong.setVisibility(View.GONE);
				bootomRight.setVisibility(View.GONE);

			} else {

				if (entiy.getTime() != null) {
					// delta is the gap between the party time, converted to local time, and the
					// string from NowStringpre7. Each unit is shown only if it is at least one;
					// for example, one day plus two hours gives "1天2小时". A delta of zero or less
					// leaves the text empty.
					long delta = Constant.compare_date(
							Constant.utc2Local(entiy.getTime(), 1),
							Constant.NowStringpre7());
					Log.d(TAG, "delta =" + delta);
					String time = "";
					if (delta >= Constant.DAY_TIME) {
						time += (delta / Constant.DAY_TIME) + "天";
						delta = delta % Constant.DAY_TIME;
					}

					if (delta >= Constant.HOUR_TIME) {
						time += (delta / Constant.HOUR_TIME) + "小时";
						delta = delta % Constant.HOUR_TIME;
					}
					if (delta >= Constant.MIN_TIME) {
						time += (delta / Constant.MIN_TIME) + "分钟";
						delta = delta % Constant.MIN_TIME;
					}
					if (delta > 0) {
						time += delta + "秒";
					}
					nazhong.setText(time);

				}

			}

			// A party created by the logged-in user cannot be applied for, so the button is
			// disabled.
			TanQoApplication app = (TanQoApplication) getApplication();
			if (entiy.getUser_id() != null
					&& entiy.getUser_id().equals(app.getmUserEntry().getUid())) {

				btn_search.setBackgroundColor(Color.parseColor("#50000000"));

				btn_search.setClickable(false);
				btn_search.setFocusable(false);
				btn_search.setEnabled(false);
			}

		}

		if (entiy != null && entiy.getTime() != null) {
			// The stored time is multiplied by 1000 before formatting, so it is treated as
			// seconds.
			time.setText(AnimUtils.msToDate(
					Long.parseLong(entiy.getTime()) * 1000, "yyyy-MM-dd HH:mm")
					+ "");
		}

		btn_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a list entry there is no party to apply for.
				if (entiy == null) {
					return;
				}
				// Sends the apply request; the answer comes back as message 3.
				JSONObject param = new JSONObject();
				try {
					Log.d("MyBlindDateDetailAct", "pid:" + entiy.getPid());
					param.put("pid", entiy.getPid());

					Log.d("MyBlindDateDetailAct", "param:" + param.toString());
					partyApply(param.toString(), MyBlindDateDetailAct.this);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});

		// This must be assigned before partyInfo is called below, because the info reply starts a
		// thread with this runnable.
		runnable = new Runnable() {

			public void run() {
				byte[] data = null;
				try {
					data = Constant.getImage(imageUrl);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// If the download throws or returns nothing, no message is posted and the photo
				// stays unchanged.
				if (data != null) {
					Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0,
							data.length);

					handler.obtainMessage(2, bitmap).sendToTarget();
				}
			}
		};

		findViewById(R.id.btBack).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The first info and apply-status requests go out only when a pid is known.
		if (entiy != null && entiy.getPid() != null) {
			JSONObject param = new JSONObject();
			try {
				Log.d(TAG, "pid:" + entiy.getPid());
				param.put("pid", entiy.getPid());

				Log.d(TAG, "param:" + param.toString());
				partyInfo(param.toString(), this);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// As in message 3, this is sent even when the put above threw.
			partyIsApply(param.toString(), this);
		}

		findViewById(R.id.relatWriteinfor).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Log.d(TAG, "relatWriteinfor");
			}
		});

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Called on every pause, after the superclass call.
		NotAcceptMes();
	}

	Runnable runnable;

	/**
	 * Adds the slide-out animation to every close, including the back button.
	 */
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	@Override
	public void JniCallback(int ret, String data, int size, String callback) {
		Log.i("qianmo2", "JniCallback-ret:" + ret + "-data:" + data + "-size:"
				+ size + "-callback:" + callback);
		int i = -1;
		if (callback.equals("jni_partyApply")) {
			i = 3;
		} else if (callback.equals("jni_partyInfo")) {
			i = 1;
		} else if (callback.equals("jni_partyIsApply")) {
			i = 4;
		}
		Message msg = new Message();
		msg.obj = data;
		msg.what = i;
		handler.sendMessage(msg);
	}

}
