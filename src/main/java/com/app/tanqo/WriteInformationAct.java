/*
 * Collects a new user's nickname, gender, dating goal, birthday and area, then registers and logs
 * in through native calls. Each button opens a picker (a dialog, SelectBirthday, CitiesWindows or
 * the SetNickName screen) that reports back through select or onActivityResult, which writes the
 * choice into that button's text. singUp later reads those texts back as the form values. Phone
 * and password come from the launching intent's phone and psd extras. Native replies arrive in
 * JniCallback and are passed to the main-thread handler, which chains Signup into Login and, after
 * a successful login, opens ForgetPWActivity.
 */
package com.app.tanqo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.TanQoApplication;
import com.app.tanqo.Interface.ISelectListenter;
import com.app.tanqo.entity.UserEntry;
import com.app.tanqo.forgetPW.ForgetPWActivity;
import com.app.tanqo.nativejni.IJniRegister;
import com.app.tanqo.tools.SelectType;
import com.app.tanqo.tools.SharedPreferenceUtils;
import com.app.tanqo.widget.CitiesWindows;
import com.app.tanqo.widget.SelectBirthday;

import org.json.JSONException;
import org.json.JSONObject;

public class WriteInformationAct extends Activity implements
		ISelectListenter, IJniRegister {

	private Button mGender;
	private Button mGoal;
	private Button mage;
	private Button mHeight;
	private Button mArea;
	private Button nickname;
	private int mType = -1;
	private String mData = null;
	private EditText mPwd1;
	private EditText mPwd2;
	private TextView textID;
	/**
	 * Request code for the nickname screen; onActivityResult matches on it to copy the returned
	 * nickname into the button.
	 */
	public static final int requstCode = 1;
	private static final String TAG = "WriteInformationAct";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.write_information);
		textID = (TextView) findViewById(R.id.textID);
		mPwd1 = (EditText) findViewById(R.id.et_pwd1);
		TanQoApplication app = (TanQoApplication) getApplication();
		app.pushActivity(WriteInformationAct.this);
		mPwd2 = (EditText) findViewById(R.id.et_pwd2);
		nickname = (Button) findViewById(R.id.nickname);
		((TextView) findViewById(R.id.tvTitle))
		.setText(getString(R.string.wirte_information));
		this.findViewById(R.id.btn_next)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Registration waits until a nickname has been filled in; the other fields
						// fall back to defaults inside singUp.
						if (!nickname.getText().toString().equals(""))
							singUp();
						else
							Toast.makeText(WriteInformationAct.this, "请输入昵称",
									Toast.LENGTH_LONG).show();
					}
				});
		this.findViewById(R.id.nickname)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(
								WriteInformationAct.this,
								com.app.tanqo.SetNickName.class);
						// The current nickname is passed along so the edit screen can start from
						// it; the reply comes back through onActivityResult under requstCode.
						i.putExtra("nickname", nickname.getText().toString());
						startActivityForResult(i, requstCode);
					}
				});
		findViewById(R.id.btBack)
		.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// 性别部分
		mGender = (Button) this.findViewById(R.id.gender);
		String[] item = new String[] { getString(R.string.Male),
				getString(R.string.Female) };
		// RadioOnClick starts at index 0 and remembers the last pick, so reopening the dialog
		// preselects it; the choice reaches select as E_gender.
		RadioClickListener Click = new RadioClickListener(WriteInformationAct.this, getString(R.string.Gender), item,
				new RadioOnClick(0, WriteInformationAct.this, item, SelectType.E_gender));
		mGender.setOnClickListener(Click);

		// 婚恋目标
		mGoal = (Button) this.findViewById(R.id.goal);
		String[] item1 = new String[] { getString(R.string.Appointments),
				getString(R.string.Marriageandlove) };
		// The activity itself is the ISelectListenter, so checked goals come back through select
		// as E_goal.
		CheckBoxClickListener cbox = new CheckBoxClickListener(
				WriteInformationAct.this, getString(R.string.goal), item1,
				WriteInformationAct.this, SelectType.E_goal);
		mGoal.setOnClickListener(cbox);
		// 年龄
		mage = (Button) this.findViewById(R.id.age);
		mage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new picker is built on every tap and anchored to the bottom of the root view;
				// its choice arrives in select as E_age.
				SelectBirthday birth = new SelectBirthday(
						WriteInformationAct.this, SelectType.E_age,
						WriteInformationAct.this);
				birth.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM, 0,
						0);
			}
		});
		// 地区
		mArea = (Button) findViewById(R.id.Area);
		mArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chosen area arrives in select as E_Area, and singUp later splits that text
				// on '-' into province, city and district.
				CitiesWindows cities = new CitiesWindows(
						WriteInformationAct.this, SelectType.E_Area,
						WriteInformationAct.this,true);
				cities.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM, 0,
						0);
			}
		});
	}

	/**
	 * Sends the phone and psd extras as {"User":{"password":…,"username":…}}; it runs from handler
	 * message 1 once Signup has reported success, and its reply comes back through JniCallback.
	 */
	public void mLogin() {
		JSONObject param = new JSONObject();
		JSONObject value = new JSONObject();
		try {
			param.put("password", getIntent().getStringExtra("psd"));
			param.put("username", getIntent().getStringExtra("phone"));
			value.put("User", param);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Log.i("qianmo", "Login");
		this.Login(value.toString(), this);
	}

	/**
	 * Builds the Signup request from the button texts, replaces fields still showing a placeholder
	 * with defaults, and passes it to native Signup with this activity as the callback object.
	 */
	public void singUp() {
		JSONObject param = new JSONObject();
		JSONObject value = new JSONObject();
		// For example A-B-C gives prov A, city B, dist C, while a bare A keeps the fixed default
		// city and an empty dist; split always returns at least one element, so a[0] exists even
		// for empty text.
		String[] a = mArea.getText().toString().split("-");
		String prov = a[0];
		String city = "长沙";
		if (a.length > 1){
			city = a[1];
			
		}
		String dist ="";
		if (a.length > 2) {
			dist = a[2];
			Log.i("qianmo", "1="+a[0]+"--2=="+a[1] +"---3=="+a[2]);


		}
		else if (a.length > 1){
			dist = "";
			Log.i("qianmo", "1="+a[0]+"--2=="+a[1]);

		}

		try {
			param.put("mobile", getIntent().getStringExtra("phone"));
			param.put("password", getIntent().getStringExtra("psd"));

			param.put("nickname", nickname.getText().toString());
			// A gender left at 不限 is sent as 女, and a birthday left at 不限 is sent as a fixed date,
			// so neither field carries the placeholder.
			param.put("sex", mGender.getText().toString().equals("不限") ? "女"
					: mGender.getText().toString());
			// Goal text longer than three characters is sent as 不限 instead of the joined
			// selection.
			param.put("goal",
					mGoal.getText().toString().length() > 3 ? "不限" : mGoal
							.getText().toString());

			param.put("birthday", mage.getText().toString().equals("不限") ? "1990-06-15" : mage.getText().toString());
			
			param.put("prov", prov);
			param.put("city", city);
			param.put("dist", dist);
			value.put("User", param);
			Log.i("qianmo", "Signup");
			this.Signup(value.toString(), this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Native NotAcceptMes is called every time the screen is paused, not only when it closes.
		NotAcceptMes();
	}

	@Override
	public void select(SelectType type, String selectStr) {
		if (type == SelectType.E_gender) {
			mGender.setText(selectStr);
		} else if (type == SelectType.E_goal) {
			// strip the trailing separator; nothing to set when no item is checked
			if (selectStr.length() > 0) {
				// CheckBoxClickListener appends a separator after each checked item when there are
				// several options, so the last character is dropped to end the text on an item.
				mGoal.setText(selectStr.substring(0, selectStr.length() - 1));
			}
		} else if (type == SelectType.E_age) {
			mage.setText(selectStr);
		} else if (type == SelectType.E_Area) {
			mArea.setText(selectStr);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null intent, as when SetNickName closes without setting a result, leaves the nickname
		// unchanged.
		if (data == null)
			return;
		switch (requestCode) {
		case requstCode:
			nickname.setText(data.getStringExtra("nickname"));
			break;
		}
	}

	@Override
	public void JniCallback(int ret, String data, int size, String callback) {
		Log.d(TAG, "JniCallback-ret:" + ret + "-size:" + size);
		Log.i("qianmo", "JniCallback-ret:" + ret + "-size:" +size+ "--callback="+callback);
		try {
			JSONObject re = new JSONObject(data);

			// A Signup reply whose result is ok triggers the follow-up Login through message 1.
			if (re.optString("result").equals("ok")
					&& callback.equals("jni_Signup")) {

				handler.sendEmptyMessage(1);
			}
			// A reply whose code is ok is read as a login result: every field listed below must be
			// present, because a missing key makes getString throw, and the catch then skips
			// messages 2 and 3.
			if (re.getString("code").equals("ok")) {

				UserEntry entry = new UserEntry();
				TanQoApplication app = (TanQoApplication) getApplication();
				String result = re.getString("result");
				JSONObject jresult = new JSONObject(result);
				entry.setBirthday(jresult.getString("birthday"));
				entry.setCamera(jresult.getString("camera"));
				entry.setCar(jresult.getString("car"));
				entry.setCity(jresult.getString("city"));
				entry.setDist(jresult.getString("dist"));
				entry.setEducation(jresult.getString("education"));
				entry.setGoal(jresult.getString("goal"));
				entry.setHeight(jresult.getString("height"));
				entry.setHouse(jresult.getString("house"));
				entry.setHouse(jresult.getString("house"));
				entry.setIntro(jresult.getString("intro"));
				entry.setJid(jresult.getString("jid"));
				entry.setLarge_photo(jresult.getString("large_photo"));
				entry.setLongitude(jresult.getString("longitude"));
				entry.setMail(jresult.getString("mail"));
				entry.setMarital(jresult.getString("marital"));
				entry.setMobile(jresult.getString("mobile"));
				entry.setNickname(jresult.getString("nickname"));
				entry.setProv(jresult.getString("prov"));
				entry.setSalary(jresult.getString("salary"));
				entry.setSex(jresult.getString("sex"));
				entry.setSmall_photo(jresult.getString("small_photo"));
				entry.setStatus(jresult.getString("status"));
				entry.setUid(jresult.getString("uid"));
				entry.setWeight(jresult.getString("weight"));
				entry.Setmobile_time(jresult.getString("mobile_time"));
				entry.setalipay_account(jresult.getString("alipay_account"));
				entry.setalipay_name(jresult.getString("alipay_name"));
				// The stored credentials come from the intent extras, not from the server reply,
				// and are also written to shared preferences.
				entry.setmUserName(getIntent().getStringExtra("phone"));
				entry.setmPassword(getIntent().getStringExtra("psd"));
				app.setmUserEntry(entry);
				SharedPreferenceUtils.saveUserName(WriteInformationAct.this,
						getIntent().getStringExtra("phone"), getIntent()
								.getStringExtra("psd"));
				// ForgetPWActivity is opened only after the entry has been stored in the
				// application.
				handler.sendEmptyMessage(2);
			} else {
				handler.sendEmptyMessage(3);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Multi-choice dialog over mItem; on OK it reports the checked items, joined with a separator,
	 * through ISelectListenter.
	 */
	class CheckBoxClickListener implements View.OnClickListener {
		private Context mContext;
		private String mStr;
		private String[] mItem;
		/**
		 * Never assigned, so it stays null and the dialog opens with every box unchecked each
		 * time.
		 */
		private boolean[] mAreaState;
		private ListView areaCheckListView;
		private ISelectListenter mSelect;
		private SelectType mType;

		CheckBoxClickListener(Context contex, String str, String[] item,
				ISelectListenter s, SelectType t) {
			mContext = contex;
			mType = t;
			mStr = str;
			mItem = item;
			mSelect = s;
		}

		@Override
		public void onClick(View v) {
			AlertDialog ad = new AlertDialog.Builder(mContext)
					.setTitle(mStr)
					.setMultiChoiceItems(mItem, mAreaState,
							new DialogInterface.OnMultiChoiceClickListener() {

								// Left empty: the ListView tracks check state itself, and the
								// positive button reads it from there.
								public void onClick(DialogInterface dialog,
										int whichButton, boolean isChecked) {
								}
							})
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									String s = "";
									// With two items both checked, s becomes first、second、 and
									// select trims the final separator; with nothing checked, s
									// stays empty and no selection is reported.
									for (int i = 0; i < mItem.length; i++) {
										if (areaCheckListView
												.getCheckedItemPositions().get(
														i)) {
											if (mItem.length > 1) {

												s += areaCheckListView
														.getAdapter().getItem(i)
														+ "、";
											} else {

												s += areaCheckListView
														.getAdapter().getItem(i);
											}

										} else {
											areaCheckListView
													.getCheckedItemPositions()
													.get(i, false);
										}
									}
									if (!s.equals("")) {
										mSelect.select(mType, s);
									}

									dialog.dismiss();

								}
							}).setNegativeButton("取消", null).create();
			// The ListView is taken after create and before show, so the positive button can read
			// getCheckedItemPositions when it is clicked.
			areaCheckListView = ad.getListView();
			ad.show();
		}
	}

	/**
	 * Single-choice dialog whose preselected row and click handling both come from the shared
	 * RadioOnClick.
	 */
	class RadioClickListener implements View.OnClickListener {
		private Context mContext;
		private String mStr;
		private String[] mItem;
		private RadioOnClick mradioOnClick;

		RadioClickListener(Context context, String str, String[] item,
				RadioOnClick r) {
			mContext = context;
			mItem = item;
			mradioOnClick = r;
			mStr = str;
		}

		@Override
		public void onClick(View v) {
			AlertDialog ad = new AlertDialog.Builder(mContext).setTitle(mStr)
					.setSingleChoiceItems(mItem, mradioOnClick.getIndex(), mradioOnClick).create();
			ad.show();
		}
	}

	/**
	 * On a row tap, stores that row as the new index, reports its item text and closes the dialog.
	 */
	class RadioOnClick implements DialogInterface.OnClickListener {

		private String[] mItem;
		private int index;
		private ISelectListenter mSelect;
		private SelectType mType;

		public RadioOnClick(int index, ISelectListenter s, String[] i,
				SelectType t) {
			this.index = index;
			mSelect = s;
			mItem = i;
			mType = t;
		}

		public void setIndex(int index) {
			this.index = index;
		}

		public int getIndex() {
			return index;
		}

		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
			setIndex(whichButton);

			mSelect.select(mType, mItem[index]);

			dialog.dismiss();
		}
	}

	/**
	 * Created during construction on the main thread. Message 1 chains Login after a successful
	 * Signup, 2 opens ForgetPWActivity with the phone and key 1 after login, and 3 shows a network
	 * failure toast.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				mLogin();

				break;
			case 2:
				Intent i = new Intent(WriteInformationAct.this,
						ForgetPWActivity.class);
				i.putExtra("phone", getIntent().getStringExtra("phone"));
				i.putExtra("key", 1);
				startActivity(i);
				break;
			case 3:
				Toast.makeText(WriteInformationAct.this, "请求网络失败",
						Toast.LENGTH_LONG).show();

			default:
				break;
			}
		}
	};
	/**
	 * Signup and Login are given this activity as the callback object, and their replies are
	 * handled in JniCallback.
	 */
	private native boolean Signup(String json, Object callback);

	private native boolean Login(String json, Object callback);
	
	private native boolean NotAcceptMes();
}
