/*
 * Shows the signed-in user's profile from the application's shared UserEntry and lets each field
 * be edited in place through dialogs and popups. Every picker reports back through select or
 * selectHeight, which rewrite the tapped button's text and then call changeInofor. changeInofor
 * sends the whole profile, read back from the button texts, to the native userUpdate. Replies
 * arrive in JniCallback: a jni_userinfo reply is posted to mHandler for callbackUserInfo, while an
 * update reply either copies the button texts into the shared UserEntry on success or posts an
 * error toast. The nickname and phone editors are separate activities whose results arrive in
 * onActivityResult; a new phone number triggers the native UserInfo lookup instead of a full
 * update.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.TanQoApplication;
import com.app.tanqo.Interface.ISelectListenter;
import com.app.tanqo.entity.UserEntry;
import com.app.tanqo.forgetPW.ForgetPWActivity;
import com.app.tanqo.nativejni.IJniRegister;
import com.app.tanqo.tools.Constant;
import com.app.tanqo.tools.SelectType;
import com.app.tanqo.widget.CitiesWindows;
import com.app.tanqo.widget.PopwindowUtils;
import com.app.tanqo.widget.SelectBirthday;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the two listener interfaces so the pickers it opens can call select and selectHeight
 * on it, and IJniRegister so native replies come back through JniCallback.
 */
public class MyInformation extends Activity implements ISelectListenter,
		PopwindowUtils.selectListener, IJniRegister {
	// 输入框、基本信息、标签
	private static String TAG = "MyInformation";
	TanQoApplication app;
	/**
	 * Read once from the application in onCreate; JniCallback writes confirmed edits back into
	 * this same object.
	 */
	UserEntry entry;
	private Button Height;
	private Button Weight;
	private Button phone;

	private Button nickname;
	private Button number;
	private Button mage;
	private Button mGender;
	private Button mGoal;
	private Button mArea;
	private Button mEducation;
	/**
	 * Height and weight popup; it reports picks through selectHeight because this activity
	 * registers itself as its listener.
	 */
	private PopwindowUtils window;
	private Button mHousing;
	private Button mMonthlyincome;
	private Button mVehicle;
	private Button mMaritalstatus;

	/**
	 * The goal text is compared with GOAL after its spaces are removed; a match is shown on screen
	 * as GOAL_EXT and is sent as 不限 by changeInofor.
	 */
	private static String GOAL = "约会婚恋";
	private static String GOAL_EXT = "约会 婚恋 ";
	/**
	 * Request code for the nickname editor; the phone editor uses the literal 5, which
	 * onActivityResult checks separately.
	 */
	private static final int requstCode = 2;
	private static final int PhoneRequstCode = 3;
	private static final int NumerRequstCode = 4;

	Button search;
	/**
	 * Holds the number returned by the phone editor and is reapplied to the phone button after a
	 * later successful update in JniCallback.
	 */
	String changePhone = null;

	/**
	 * Created during field initialisation, so it handles messages on the main thread: what 0 goes
	 * to CallbackMessage, 1 to callbackUserInfo and 3 shows obj as a toast; any other code is
	 * ignored.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			String data = null;
			switch (msg.what) {
			case 0:
				data = (String) msg.obj;
				CallbackMessage(data);
				break;
			case 1:
				data = (String) msg.obj;
				callbackUserInfo(data);
				break;
			case 3:
				data = (String) msg.obj;
				Toast.makeText(MyInformation.this, data, Toast.LENGTH_LONG)
						.show();
				break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_information);
		Height = (Button) findViewById(R.id.Height);

		Weight = (Button) findViewById(R.id.Weight);

		window = new PopwindowUtils(this);
		window.setOnSelectListener(this);
		// 显示昵称
		nickname = (Button) findViewById(R.id.nickname);
		// 显示手机号
		phone = (Button) findViewById(R.id.phone);
		// 显示用户id号
		number = (Button) findViewById(R.id.number);
		// 显示年龄
		mage = (Button) findViewById(R.id.age);
		// 显示目标
		mGoal = (Button) findViewById(R.id.goal);
		// 标题
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getString(R.string.myInformation));
		mGender = (Button) findViewById(R.id.gender);
		// 显示区域
		mArea = (Button) findViewById(R.id.Area);
		// 显示学历
		mEducation = (Button) findViewById(R.id.Education);
		// 显示住房
		mHousing = (Button) findViewById(R.id.Housing);
		// 显示婚姻状态
		mMaritalstatus = (Button) findViewById(R.id.Maritalstatus);
		app = (TanQoApplication) getApplication();

		// The shared entry must be read before any button below is filled from it.
		entry = app.getmUserEntry();

		// 性别
		mGender.setText(entry.getSex());

		// JniCallback stores the goal with spaces removed, so a goal saved from a multi-choice
		// pick can come back equal to GOAL and is then shown in its spaced form.
		if (entry.getGoal().equals(GOAL))
			mGoal.setText(GOAL_EXT);
		else
			mGoal.setText(entry.getGoal());

		// 年龄
		mage.setText(entry.getBirthday() + "");

		// 区域
		mArea.setText(entry.getProv() + "-" + entry.getCity());

		// 学历
		mEducation.setText(entry.getEducation());

		// 住房
		mHousing.setText(entry.getHouse());

		// 婚姻状态
		mMaritalstatus.setText(entry.getMarital());

		nickname.setText(entry.getNickname());

		// The verified-phone icon needs both a non-empty mobile number and a verified flag on the
		// entry.
		if (!entry.getMobile().equals("")) {
			if (app.getmUserEntry().isPhoneVerfi()) {
				phone.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ico_tel, 0, 0, 0);
			}
		}

		phone.setText(entry.getMobile());
		// JniCallback stores the height button text, which already ends in cm, so the unit is
		// appended only when missing: 170 shows as 170cm, and 170cm stays as it is.
		if (entry.getHeight().contains("cm")) {
			Height.setText(entry.getHeight() + "");
		} else {
			Height.setText(entry.getHeight() + "cm");

		}

		Weight.setText(entry.getWeight() + "kg");

		number.setText(entry.getUid());

		mMonthlyincome = (Button) findViewById(R.id.Monthlyincome);
		mVehicle = (Button) findViewById(R.id.Vehicle);
		mMonthlyincome.setText(entry.getSalary());
		mVehicle.setText(entry.getCar());

		findViewById(R.id.btBack).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MyInformation.this.finish();
					}
				});
		findViewById(R.id.Weight).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The first argument picks the field, 1 for weight and 2 for height,
						// matching the id check in selectHeight.
						window.getPopupWindowHeight(1, 1, false);
					}
				});
		findViewById(R.id.Height).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						window.getPopupWindowHeight(2, 1, false);
					}
				});
		findViewById(R.id.changeInfor).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the same phone-change screen as the phone button, passing the
						// current number and key 2; its result comes back under request code 5.
						Intent intent = new Intent(MyInformation.this,
								ForgetPWActivity.class);
						intent.putExtra("phone", phone.getText().toString());
						intent.putExtra("key", 2);
						startActivityForResult(intent, 5);
					}
				});
		// 昵称
		findViewById(R.id.nickname).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MyInformation.this,
								SetNickName.class);
						intent.putExtra("nickname", nickname.getText().toString());
						// The edited nickname comes back through onActivityResult under requstCode
						// and is then sent with changeInofor.
						startActivityForResult(intent, requstCode);

					}

				});
		// 手机号
		phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyInformation.this,
						ForgetPWActivity.class);
				intent.putExtra("phone", phone.getText().toString());
				intent.putExtra("key", 2);
				startActivityForResult(intent, 5);
			}
		});
		// id
		number.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		mGender = (Button) findViewById(R.id.gender);
		// Gender uses a single-choice dialog whose RadioOnClick starts at index 0, so the first
		// item is preselected until a pick is made. Later openings show the last pick because the
		// same RadioOnClick keeps it.
		String[] mGenderItem = { getString(R.string.Male),
				getString(R.string.Female) };
		RadioClickListener radioClick = new RadioClickListener(this,
				getString(R.string.Gender), mGenderItem, new RadioOnClick(
						0, this, mGenderItem, SelectType.E_gender));
		mGender.setOnClickListener(radioClick);

		String[] mGoalItem = { getString(R.string.Appointments),
				getString(R.string.Marriageandlove) };
		mGoal = (Button) findViewById(R.id.goal);
		// Goal allows several choices; the confirm button passes the checked items to select, each
		// followed by two spaces.
		CheckBoxClickListener cbox = new CheckBoxClickListener(this,
				getString(R.string.goal), mGoalItem, this, SelectType.E_goal);
		mGoal.setOnClickListener(cbox);
		mage = (Button) findViewById(R.id.age);
		mage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The birthday popup reports its value through select with E_age, which writes it
				// to the age button and sends the profile.
				SelectBirthday birth = new SelectBirthday(MyInformation.this,
						SelectType.E_age, MyInformation.this);
				birth.showAtLocation((View) MyInformation.this.findViewById(R.id.root),
						Gravity.BOTTOM, 0, 0);
				return;
			}
		});
		mArea = (Button) findViewById(R.id.Area);
		mArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The city popup's text goes straight onto the area button; changeInofor later
				// splits it on hyphens.
				CitiesWindows cities = new CitiesWindows(MyInformation.this,
						SelectType.E_Area, MyInformation.this, true);
				cities.showAtLocation((View) MyInformation.this.findViewById(R.id.root),
						Gravity.BOTTOM, 0, 0);
				return;
			}
		});
		mEducation = (Button) findViewById(R.id.Education);
		// mItem is reassigned for each picker below, but each RadioClickListener and RadioOnClick
		// keeps the array it was given, so earlier dialogs are unaffected.
		String[] mItem = { getString(R.string.Highschoolandbelow),
				getString(R.string.JuniorCollege),
				getString(R.string.Undergraduatecourse),
				getString(R.string.Master), getString(R.string.Doctorandabove) };
		RadioClickListener radioClick1 = new RadioClickListener(this,
				getString(R.string.Education), mItem, new RadioOnClick(
						0, this, mItem, SelectType.E_Education));
		mEducation.setOnClickListener(radioClick1);

		mHousing = (Button) findViewById(R.id.Housing);
		mItem = new String[] { getString(R.string.roomavailable),
				getString(R.string.Noreal) };
		RadioClickListener radioClick2 = new RadioClickListener(this,
				getString(R.string.Housing), mItem, new RadioOnClick(
						0, this, mItem, SelectType.E_Housing));
		mHousing.setOnClickListener(radioClick2);

		mVehicle = (Button) findViewById(R.id.Vehicle);
		mItem = new String[] { getString(R.string.Acar),
				getString(R.string.Nocar) };
		RadioClickListener radioClick3 = new RadioClickListener(this,
				getString(R.string.Vehicle), mItem, new RadioOnClick(
						0, this, mItem, SelectType.E_Vehicle));
		mVehicle.setOnClickListener(radioClick3);

		mMonthlyincome = (Button) findViewById(R.id.Monthlyincome);
		mItem = new String[] { getString(R.string.str2000andbelow),
				getString(R.string.str2000to5000),
				getString(R.string.str5000to10000),
				getString(R.string.str10000to20000),
				getString(R.string.Morethan20000) };
		RadioClickListener radioClick4 = new RadioClickListener(this,
				getString(R.string.Monthlyincome), mItem, new RadioOnClick(
						0, this, mItem, SelectType.E_Monthlyincome));
		mMonthlyincome.setOnClickListener(radioClick4);

		mMaritalstatus = (Button) findViewById(R.id.Maritalstatus);
		mItem = new String[] { getString(R.string.Unmarried),
				getString(R.string.Married) };
		RadioClickListener radioClick5 = new RadioClickListener(this,
				getString(R.string.Maritalstatus), mItem, new RadioOnClick(
						0, this, mItem, SelectType.E_Maritalstatus));
		mMaritalstatus.setOnClickListener(radioClick5);
		((TanQoApplication) this.getApplication()).setNeedUpdateUserInfo(true);
	}

	/**
	 * Passes this activity as the callback object; the jni_userinfo branch of JniCallback handles
	 * its reply.
	 */
	private native boolean UserInfo(String param, Object obj);

	/**
	 * Builds {"User": {...}} from what the buttons currently show rather than from entry, so every
	 * single edit resends the whole profile.
	 */
	public void changeInofor() {

		JSONObject param = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			params.put("nickname", nickname.getText());
			params.put("sex", mGender.getText());
			params.put("height", Height.getText());
			params.put("weight", Weight.getText());
			params.put("birthday", mage.getText());
			String aa = mArea.getText().toString();
			// The area text is "prov-city" or "prov-city-district". For "A-B-C", prov is A,
			// city is B and dist is C. With a single part, city falls back to "不限".
			String[] a = aa.split("-", -1);
			// split with limit -1 keeps empty parts, so "A-" gives an empty city rather than 不限,
			// and an empty area text gives an empty province.
			String prov = a[0];
			String city = "不限";
			if (a != null && a.length > 1) {
				city = a[1];
			}
			// A dist key is added only when a third part exists; with two parts no dist is sent.
			if (a != null && a.length > 2) {
				String qu = a[2];
				params.put("dist", qu);
				Log.i("qianmo", "1=" + a[0] + "--2==" + a[1] + "---3==" + a[2]);
			} else if (a != null && a.length > 1) {
				Log.i("qianmo", "1=" + a[0] + "--2==" + a[1]);
			}

			params.put("prov", prov);
			params.put("city", city);
			// Spaces are stripped first, so a multi-choice text like "X  Y  " is compared and sent
			// as "XY"; a match with GOAL is sent as 不限 instead.
			if(GOAL.equals(mGoal.getText().toString().replace(" ", ""))){
				params.put("goal", "不限");
			}else{
			params.put("goal", mGoal.getText().toString().replace(" ", ""));
			}
			params.put("house", mHousing.getText());
			params.put("car", mVehicle.getText());
			params.put("salary", mMonthlyincome.getText());
			params.put("marital", mMaritalstatus.getText());
			params.put("mobile", phone.getText());
			params.put("education", mEducation.getText());
			param.put("User", params);
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(MyInformation.this, "修改失败", Toast.LENGTH_LONG).show();
		}

		// Any JniCallback reply not tagged jni_userinfo is treated as the result of this update.
		userUpdate(param.toString(), MyInformation.this);
	}

	public native boolean userUpdate(String param, Object obj);

	/**
	 * Sends only the uid; it runs after the phone editor returns, so the number shown is reloaded
	 * rather than sent by changeInofor.
	 */
	public void updateUserInfor() {
		JSONObject param = new JSONObject();
		try {
			param.put("uid", entry.getUid());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "param-" + param);
		UserInfo(param.toString(), MyInformation.this);

	}

	/**
	 * If data is not JSON or has no code, ret stays null and nothing changes. On ok, the result
	 * field is itself a JSON string whose mobile and mobile_time are copied into the shared entry.
	 * Any failure there is swallowed, and the phone button still shows whatever the entry holds.
	 */
	private void callbackUserInfo(String data) {

		String ret = null;
		JSONObject jresp = null;
		try {
			jresp = new JSONObject(data);
			ret = jresp.getString("code");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		if ("ok".equals(ret)) {
			// 对返回数据进行处理
			TanQoApplication app = (TanQoApplication) this.getApplication();
			UserEntry entry = app.getmUserEntry();
			JSONObject jResult;
			try {
				String result = jresp.getString("result");
				jResult = new JSONObject(result);
				entry.setMobile(jResult.getString("mobile"));
				entry.Setmobile_time(jResult.getString("mobile_time"));
			} catch (Exception e) {

			}

			if (entry.isPhoneVerfi()) {

				phone.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ico_tel, 0, 0, 0);
			}

			phone.setText(entry.getMobile());
		}
	}

	public native boolean NotAcceptMes();

	/**
	 * 回调处理
	 * 
	 * @param data
	 */
	private void CallbackMessage(String data) {
		// 解析返回值是否异常
		JSONObject jresp = null;
		String re = null;
		try {
			jresp = new JSONObject(data);
			re = jresp.getString("code");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// A null code means parsing failed and shows DataError. ok opens SearchResultActivity with
		// the raw result string under json, error reports only the mobile messages, and any other
		// code does nothing.
		if (re == null) {
			// 解析失败
			Constant.ShowTipDialog(this, getString(R.string.DataError));
		} else if (re.equals("ok")) {
			// 成功
			String result = "";
			try {
				result = jresp.getString("result");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			Intent i = new Intent(this, SearchResultActivity.class);
			Bundle bun = new Bundle();
			bun.putString("json", result);
			i.putExtras(bun);
			startActivity(i);

		} else if (re.equals("error")) {
			// 数据错误 暂时只解析手机号码的错误

			if (jresp != null) {
				try {
					String error = jresp.getString("error");
					jresp = new JSONObject(error);
					JSONArray jArray = jresp.getJSONArray("mobile");

					int num = jArray.length();
					String str = null;

					// Joins the mobile messages with a newline between them and none at the end,
					// so ["a","b"] gives "a\nb". An empty array leaves str null and no dialog is
					// shown.
					for (int i = 0; i < num; i++) {
						str = (str == null ? "" : str) + jArray.getString(i);
						if (i + 1 < num) {
							str += "\n";
						}

					}

					if (null != str) {
						Constant.ShowTipDialog(this, str);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void finishFromChild(Activity child) {
		super.finishFromChild(child);
	}

	/**
	 * Every picker ends here; each branch updates one button and then sends the full profile, so a
	 * type not listed is ignored and nothing is sent.
	 */
	public void select(SelectType type, String selectStr) {
		if (type == SelectType.E_gender) {
			mGender.setText(selectStr);
			changeInofor();
		} else if (type == SelectType.E_goal) {
			mGoal.setText(selectStr);
			changeInofor();
		} else if (type == SelectType.E_age) {
			mage.setText(selectStr);
			changeInofor();
		} else if (type == SelectType.E_Area) {
			mArea.setText(selectStr);
			changeInofor();
		} else if (type == SelectType.E_Education) {
			mEducation.setText(selectStr);
			changeInofor();
		} else if (type == SelectType.E_Housing) {
			mHousing.setText(selectStr);
			changeInofor();
		} else if (type == SelectType.E_Vehicle) {
			mVehicle.setText(selectStr);
			changeInofor();
		} else if (type == SelectType.E_Monthlyincome) {
			mMonthlyincome.setText(selectStr);
			changeInofor();
		} else if (type == SelectType.E_Maritalstatus) {
			mMaritalstatus.setText(selectStr);
			changeInofor();
		}
	}

	@Override
	public void finish() {
		Intent intent = new Intent();
		// Result code 9 goes back to the caller on every exit, including the back button, which
		// calls finish.
		MyInformation.this.setResult(9, intent);
		super.finish();
		// Placed after super.finish so the slide animation replaces the default closing
		// transition.
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results without data are ignored for both editors.
		if (data != null && requestCode == requstCode) {
			nickname.setText(data.getStringExtra("nickname"));
			changeInofor();
		} else if (data != null && requestCode == 5) {
			// The new number is not sent by changeInofor; updateUserInfor reloads it, and
			// changePhone is kept for JniCallback to show again.
			changePhone = data.getStringExtra("phone");
			phone.setText(changePhone);
			updateUserInfor();
		}

	}

	/*
	 * 设置身高或体重
	 */
	public void selectHeight(int id, String height) {

		// id 1 comes from the weight popup and any other id is treated as height, with the unit
		// appended: picking 60 for weight shows 60kg.
		if (id == 1) {
			Weight.setText(height + "kg");
			changeInofor();
		} else {
			Height.setText(height + "cm");
			changeInofor();
		}

	}

	public void selectAge(int id, String downAge, String upAge) {

	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "onPause--- ");
		// Runs on every pause, including when the nickname or phone editor opens over this screen.
		NotAcceptMes();
	}

	/**
	 * Builds a new single-choice dialog on each click, preselecting RadioOnClick's current index.
	 */
	class RadioClickListener implements View.OnClickListener {
		private String[] mItem;
		private Context mContext;
		private String mStr;
		private RadioOnClick mradioOnClick;

		RadioClickListener(Context context, String str, String[] item,
				RadioOnClick r) {
			mContext = context;
			mItem = item;
			mradioOnClick = r;
			mStr = str;
		}

		public void onClick(View v) {

			AlertDialog ad = new AlertDialog.Builder(mContext)
					.setTitle(mStr)
					.setSingleChoiceItems(mItem, mradioOnClick.getIndex(),
							mradioOnClick).create();

			ad.show();
		}
	}

	/**
	 * Builds a new multi-choice dialog on each click; mAreaState is passed as the initial checked
	 * states.
	 */
	class CheckBoxClickListener implements View.OnClickListener {

		private Context mContext;
		private SelectType mType;
		private ISelectListenter mSelect;
		private String mStr;
		private String[] mItem;
		private boolean[] mAreaState;
		private ListView areaCheckListView;

		CheckBoxClickListener(Context contex, String str, String[] item,
				ISelectListenter s, SelectType t) {
			mContext = contex;
			mType = t;
			mStr = str;
			mItem = item;
			mSelect = s;
		}

		public void onClick(View v) {
			AlertDialog ad = new AlertDialog.Builder(mContext)
					.setTitle(mStr)
					.setMultiChoiceItems(mItem, mAreaState,
							new DialogInterface.OnMultiChoiceClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton, boolean isChecked) {

								}
							}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							String str = "";

							for (int j = 0; j < mItem.length; j++) {
								// Reads the checks from the dialog's own list, which onClick
								// stores right after create and before show, so it is set by the
								// time confirm is pressed.
								if (areaCheckListView.getCheckedItemPositions()
										.get(j)) {
									str = str
											+ areaCheckListView
													.getAdapter().getItem(j)
													+ "  ";
								} else {
									boolean a = areaCheckListView
											.getCheckedItemPositions().get(j,
													false);
								}
							}

							// select is called only when at least one item is checked.
							// Confirming with none checked leaves the goal unchanged.
							if (!str.equals("")) {

								mSelect.select(mType, str);
							}
							dialog.dismiss();
						}
					}).setNegativeButton("取消", null).create();
			// Must be read after create, since the confirm handler queries its checked positions.
			areaCheckListView = ad.getListView();
			ad.show();
		}

	}

	class RadioOnClick implements DialogInterface.OnClickListener {
		private int index;
		private ISelectListenter mSelect;
		private SelectType mType;
		private String[] mItem;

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

		/**
		 * whichButton is the tapped item's position; it picks the string from mItem and is kept so
		 * the next opening preselects it.
		 */
		public void onClick(DialogInterface dialog, int whichButton) {
			setIndex(whichButton);
			mSelect.select(mType, mItem[index]);
			dialog.dismiss();
		}
	}

	@Override
	public void JniCallback(int ret, String data, int size, String callback) {
		Message msg = null;
		Log.i("qianmo2", "JniCallback ret:" + ret + "-data:" + data + "-size:"
				+ size + "-callback:" + callback);

		// View updates in this method go through mHandler or runOnUiThread rather than touching
		// views directly. A jni_userinfo reply is forwarded unparsed as message 1, and every other
		// reply is read as an update result.
		if (callback.equals("jni_userinfo")) {
			msg = new Message();
			msg.what = 1;
			msg.obj = data;
			mHandler.sendMessage(msg);
		} else {

			JSONObject jresp = null;
			String re = null;
			try {
				jresp = new JSONObject(data);
				re = jresp.getString("code");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// An unparseable reply or one without a code shows DataError as a toast through
			// message 3.
			if (re == null) {
				mHandler.obtainMessage(3, getString(R.string.DataError)).sendToTarget();
			} else if (re.equals("ok")) {
				// On ok, the shared entry is brought in line with the button texts that were just
				// sent. The area is split as in changeInofor, and the goal loses its spaces, which
				// is why onCreate compares it with GOAL.
				entry.setBirthday(mage.getText().toString());
				entry.setCar(mVehicle.getText().toString());
				String aa = mArea.getText().toString();
				String[] a = aa.split("-", -1);
				String prov = a[0];
				String city = "不限";
				if (a != null && a.length > 1) {
					city = a[1];
				}
				if (a != null && a.length > 2) {
					Log.i("qianmo", "1=" + a[0] + "--2==" + a[1] + "---3=="
							+ a[2]);
				} else if (a != null && a.length > 1) {
					Log.i("qianmo", "1=" + a[0] + "--2==" + a[1]);
				}
				entry.setProv(prov);
				entry.setCity(city);
				entry.setEducation(mEducation.getText().toString());
				entry.setGoal(mGoal.getText().toString().replaceAll(" ", ""));
				entry.setHeight(Height.getText().toString());
				entry.setHouse(mHousing.getText().toString());
				entry.setMarital(mMaritalstatus.getText().toString());
				entry.setMobile(phone.getText().toString());
				entry.setNickname(nickname.getText().toString());
				entry.setSalary(mMonthlyincome.getText().toString());
				entry.setSex(mGender.getText().toString());
				entry.setBirthday(mage.getText().toString());
				// changePhone is set only after the phone editor returns; the button update goes
				// through runOnUiThread because it touches a view.
				if (changePhone != null) {
					runOnUiThread(() -> phone.setText(changePhone));
				}

			} else {
				// Any other code shows the first entry of the result array as a toast; a reply
				// without that array shows nothing.
				try {
					JSONArray arry = jresp.getJSONArray("result");
					msg = new Message();
					msg.what = 3;
					msg.obj = arry.get(0).toString();
					mHandler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
