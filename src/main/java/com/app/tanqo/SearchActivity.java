/*
 * Collects dating-search filters from a form of buttons and sends them to native code as one JSON
 * query. Pickers report choices back through select, selectAge and selectHeight, which store them
 * in button texts and in min/max string fields. Pressing search reads all of that state, builds
 * {"User":{...}} without any value still equal to Unlimited, and calls the native search with page
 * 1. The native reply arrives in JniCallback and is posted to mHandler. CallbackMessage then opens
 * SearchResultActivity with the reply and the sent query, or shows an error tip.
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

import com.app.tanqo.Interface.ISelectListenter;
import com.app.tanqo.nativejni.IJniRegister;
import com.app.tanqo.tools.Constant;
import com.app.tanqo.tools.SelectType;
import com.app.tanqo.widget.CitiesWindows;
import com.app.tanqo.widget.PopwindowUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends Activity implements IJniRegister,
		ISelectListenter, PopwindowUtils.selectListener {
	/**
	 * A goal value that, like Unlimited, keeps "goal" out of the query. It is compared with
	 * mSelectStr, which select stores with all spaces removed.
	 */
	private static final String love = "约会婚恋";
	/**
	 * TAG
	 */
	private static String TAG = "SearchActivity";

	private Button Height;
	private Button Weight;
	private Button mGender;
	private Button mArea;
	private Button mage;
	private Button mGoal;
	private Button mEducation;
	private Button mMonthlyincome;
	private Button mHeight;
	private PopwindowUtils window;
	private Button mHousing;
	private Button mVehicle;
	private Button mMaritalstatus;
	private String mSelectStr;
	/**
	 * A sentinel meaning no filter: a field whose value equals it is left out of the JSON query.
	 */
	private static final String Unlimited = "不限";
	/**
	 * The range fields are written only by selectAge. They start as Unlimited, so untouched ranges
	 * are never sent.
	 */
	private String minAge = Unlimited;
	private String maxAge = Unlimited;
	private String minHeight = Unlimited;
	private String maxHeigh = Unlimited;

	private String minWeight = Unlimited;
	private String maxWeight = Unlimited;
	/**
	 * The last query sent and its page index, kept so CallbackMessage can forward them to the
	 * result screen.
	 */
	private String mPostJson = null;
	private int mPostPageIndex = 0;
	private TextView titel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_search);
		 final Button search = (Button) findViewById(R.id.btn_search);
		 Height = (Button) findViewById(R.id.Height);
		 Weight = (Button) findViewById(R.id.Weight);
		 
		 findViewById(R.id.btBack).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SearchActivity.this.finish();
			}
		});
		 
		 
		// The popup reports age, height or weight ranges through selectAge, using key 1, 2 or 3 as
		// the clicks below pass it.
		window = new PopwindowUtils(this);
		//设置选择信息的接口实现了面板对象的监听
		window.setOnSelectListener(this);
		titel=(TextView) findViewById(R.id.tvTitle);
		titel.setText(getString(R.string.Search));
		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				
				
				String area = mArea.getText().toString();
				// The area text is split on "-": "A-B-C" gives prov A, city B, district C. Text
				// with no "-" becomes prov alone, with city left at Unlimited.
				String[] vArea = area.split("-");
				String prov = vArea[0];
				String city = Unlimited;
				String district = Unlimited;
				if (vArea.length > 1) {
					city = vArea[1];
				}
				if (vArea.length > 2) {
					district = vArea[2];
					Log.i("qianmo", "1=" + vArea[0] + "--2==" + vArea[1]
							+ "---3==" + vArea[2]);
				} else {
					if (vArea.length > 1) {
						Log.i("qianmo", "1=" + vArea[0] + "--2==" + vArea[1]);
					}
				}

				JSONObject userInfo = new JSONObject();
				JSONObject json = new JSONObject();
				// Each optional key is put only when its value differs from Unlimited, so the
				// server sees only the filters the user actually set.
				try {
					if (!mGender.getText().equals(Unlimited)) {
						userInfo.put("sex", mGender.getText());
					}
					// Goal is skipped both when it is Unlimited and when it equals love.
					if (!mSelectStr.equals(Unlimited)
							&& !mSelectStr.equals(love)) {
						userInfo.put("goal", mSelectStr);
					}

					if (!prov.equals(Unlimited)) {
						userInfo.put("prov", prov);
					}
					if (!city.equals(Unlimited)) {
						userInfo.put("city", city);
					}

					if (!minAge.equals(Unlimited)) {
						userInfo.put("ageMin", minAge);
					}
					if (!maxAge.equals(Unlimited)) {
						userInfo.put("ageMax", maxAge);
					}

					if (!minHeight.equals(Unlimited)) {
						userInfo.put("heightMin", minHeight);
					}
					if (!maxHeigh.equals(Unlimited)) {
						userInfo.put("heightMax", maxHeigh);
					}

					if (!minWeight.equals(Unlimited)) {
						userInfo.put("weightMin", minWeight);
					}
					if (!maxWeight.equals(Unlimited)) {
						userInfo.put("weightMax", maxWeight);
					}

					if (!mEducation.getText().equals(Unlimited)) {
						userInfo.put("education", mEducation.getText());
					}
					if (!mHousing.getText().equals(Unlimited)) {
						userInfo.put("house", mHousing.getText());
					}

					if (!mVehicle.getText().equals(Unlimited)) {
						userInfo.put("car", mVehicle.getText());
					}

					if (!mMonthlyincome.getText().equals(Unlimited)) {
						userInfo.put("salary", mMonthlyincome.getText());
					}
					if (!mMaritalstatus.getText().equals(Unlimited)) {
						userInfo.put("marital", mMaritalstatus.getText());
					}

					json.put("User", userInfo);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				mPostJson = json.toString();
				// Each new search restarts at page 1, and this index is forwarded to
				// SearchResultActivity together with mPostJson.
				mPostPageIndex = 1;
				// Passes this activity as the callback object; the answer comes back later through
				// JniCallback.
				search(mPostJson, mPostPageIndex, SearchActivity.this);
			}
		});
		// 弹出popuwindow
		findViewById(R.id.Weight).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stays disabled until selectAge re-enables it, which keeps a second popup from
				// opening while one is shown.
				Weight.setEnabled(false);
				//第一个参数 判断要改变的是哪个 高度 年龄 还是体重 3是体重
				window.getPopupWindowAge(3);
			}});
		// 弹出popuwindow 高度
		findViewById(R.id.Height).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				findViewById(R.id.Height).setEnabled(false);
				//第一个参数 判断要改变的是哪个 高度 年龄 还是体重 2是高度
				window.getPopupWindowAge(2);
			}
		});
		// 性别
		mGender = (Button) findViewById(R.id.gender);
		// Unlimited is placed at index 0, matching the initial index 0 given to RadioOnClick, so
		// the dialog first opens with "no filter" checked.
		String[] eGender = { getString(R.string.Unlimited), getString(R.string.Male), getString(R.string.Female) };
		
		// The RadioOnClick is shared across every opening of this dialog, so its stored index
		// makes the next opening show the last choice.
		RadioClickListener genderClick = new RadioClickListener(this, getString(R.string.Gender), eGender,
					new RadioOnClick(0, this, eGender, SelectType.E_gender));
		mGender.setOnClickListener(genderClick);
		// Must be set before any search, because the search handler calls equals on mSelectStr and
		// a null here would throw.
		mSelectStr = getString(R.string.Unlimited);
		// 交友目标
		mGoal = (Button) findViewById(R.id.goal);
		String[] eGoal = { getString(R.string.Appointments),
				getString(R.string.Marriageandlove) };
		// Goal uses a multi-choice dialog; its result reaches select as one space-separated string
		// of the checked item texts.
		CheckBoxClickListener cbox = new CheckBoxClickListener(this, getString(R.string.goal),
				eGoal, this, SelectType.E_goal);
		mGoal.setOnClickListener(cbox);

		mage = (Button) findViewById(R.id.age);
		mage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mage.setEnabled(false);
				window.getPopupWindowAge(1);

			}
		});

		// 所在地
		mArea = (Button) findViewById(R.id.Area);
		mArea.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 
				// A new CitiesWindows is built on every click; it returns its choice through
				// select with E_Area, which sets mArea's text.
				CitiesWindows cities = new CitiesWindows(
						SearchActivity.this, SelectType.E_Area,
						SearchActivity.this,false);
				cities.showAtLocation((View) findViewById(R.id.root),
						Gravity.BOTTOM, 0, 0);

			}
		});

		// 学历
		mEducation = (Button) findViewById(R.id.Education);
		String[] eEducation = { getString(R.string.Unlimited),
				getString(R.string.Highschoolandbelow),
				getString(R.string.JuniorCollege),
				getString(R.string.Undergraduatecourse),
				getString(R.string.Master),
				getString(R.string.Doctorandabove) };
		
		RadioClickListener educationClick = new RadioClickListener(this, getString(R.string.Education),
				eEducation, new RadioOnClick(0, this, eEducation,
						SelectType.E_Education));
		mEducation.setOnClickListener(educationClick);

		// 住房状况
		mHousing = (Button) findViewById(R.id.Housing);
		String[] eHousing = { getString(R.string.Unlimited), getString(R.string.roomavailable), getString(R.string.Noreal) };
		RadioClickListener housingClick = new RadioClickListener(this, getString(R.string.Housing),
				eHousing, new RadioOnClick(0, this, eHousing,
						SelectType.E_Housing));
		mHousing.setOnClickListener(housingClick);

		// 车辆状况
		mVehicle = (Button) findViewById(R.id.Vehicle);
		String[] eVehicle = { getString(R.string.Unlimited), getString(R.string.Acar), getString(R.string.Nocar) };
		RadioClickListener vehicleClick = new RadioClickListener(this, getString(R.string.Vehicle),
				eVehicle, new RadioOnClick(0, this, eVehicle,
						SelectType.E_Vehicle));
		mVehicle.setOnClickListener(vehicleClick);

		// 月收入
		mMonthlyincome = (Button) findViewById(R.id.Monthlyincome);
		String[] eMonthlyincome = { getString(R.string.Unlimited), getString(R.string.str2000andbelow), getString(R.string.str2000to5000),
				getString(R.string.str5000to10000), getString(R.string.str10000to20000), getString(R.string.Morethan20000) };
		RadioClickListener incomeClick = new RadioClickListener(this, getString(R.string.Monthlyincome),
				eMonthlyincome, new RadioOnClick(0, this, eMonthlyincome,
						SelectType.E_Monthlyincome));
		mMonthlyincome.setOnClickListener(incomeClick);

		// 婚姻状况
		mMaritalstatus = (Button) findViewById(R.id.Maritalstatus);
		String[] eMarital = { getString(R.string.Unlimited), getString(R.string.Unmarried), getString(R.string.Married) };
		RadioClickListener maritalClick = new RadioClickListener(this, getString(R.string.Maritalstatus),
				eMarital, new RadioOnClick(0, this, eMarital,
						SelectType.E_Maritalstatus));
		mMaritalstatus.setOnClickListener(maritalClick);

	}

	/**
	 * 该函数为JNI回调方法，由jni自动调用
	 * 
	 * @param what
	 *            返回码
	 * @param msg
	 *            表示当前回调的字符串消息
	 * @param msgLen
	 *            表示当前回调字符串消息长度
	 * @param msgBack
	 *            消息类型
	 */
	@Override
	public void JniCallback(int what, String msg, int msgLen, String msgBack) {
		Log.d(TAG, "JniCallback-ret:" + what + "-data:" + msg + "-size:"
				+ msgLen);

		// Hands msg to mHandler so that CallbackMessage, which shows dialogs and starts
		// activities, runs on the handler's thread and not on whatever thread the native code
		// calls from. The what, msgLen and msgBack arguments are only logged or ignored.
		Message m = new Message();
		m.what = 0;
		m.obj = msg;
		mHandler.sendMessage(m); // 发送message信息
	}

	/***
	 * JNI回调事件处理
	 * 
	 * @param buf
	 */
	private void CallbackMessage(String buf) {
		// The reply must be a JSON object with a "code" field. Bad JSON or a missing code leaves
		// Retcode null, which shows the DataError tip.
		JSONObject jsonObject = null;
		String Retcode = null;

		try {
			jsonObject = new JSONObject(buf);
			Retcode = jsonObject.getString("code");
		} catch (JSONException e1) {
			e1.printStackTrace();
			Retcode = null;
		}
		if (Retcode == null) {
			Constant.ShowTipDialog(this, getString(R.string.DataError));
		} else {
			// If "result" is missing, vals stays "" and the result screen is still started.
			if (Retcode.equals("ok")) {
				String vals = "";
				try {
					vals = jsonObject.getString("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Intent mIntent = new Intent(this, SearchResultActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("json", vals);
				bundle.putString("PostJson", mPostJson);
				bundle.putInt("PostPageIndex", mPostPageIndex);
				mIntent.putExtras(bundle);
				startActivity(mIntent);
			} else if (Retcode.equals("error")) {
				String error = "";
				String mobile = null;
				if (jsonObject != null) {
					try {
						error = jsonObject.getString("error");
						JSONObject errorJson = new JSONObject(error);
						JSONArray jArray = errorJson.getJSONArray("mobile");
						int nSize = jArray.length();
						for (int i = 0; i < nSize; i++) {
							String item = jArray.getString(i);
							mobile = mobile == null ? item : mobile + item;

							if (i + 1 < nSize) {
								mobile = mobile + "\n";
							}
						}
						if (mobile != null) {
							Constant.ShowTipDialog(this, mobile);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * 本地方法：提交搜索条件
	 */
	public native boolean search(String cmd, int pageIndex, Object callback);

	public native boolean NotAcceptMes();

	/**
	 * Handler: 将JNI回调消息转到创建线程处理
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Only what == 0, the value JniCallback sets, is handled.
			case 0: {
				String val = (String) msg.obj;
				CallbackMessage(val);
				break;
			}
			}
		}
	};

	/**
	 * 单选实例
	 */
	class RadioClickListener implements View.OnClickListener {
		/**
		 * Builds a fresh single-choice dialog on each click. The checked row comes from
		 * mradioOnClick.getIndex(), and mradioOnClick also receives the pick.
		 */
		private RadioOnClick mradioOnClick;
		private String[] mItem;
		private Context mContext;
		private String mStr;

		RadioClickListener(Context c, String str, String[] item,
				RadioOnClick radioOnClick) {
			mContext = c;
			mItem = item;
			mradioOnClick = radioOnClick;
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
	 * 多选实例
	 * 
	 */
	class CheckBoxClickListener implements View.OnClickListener {
		private SelectType mType;
		private String[] mItem;
		private ISelectListenter mSelect;
		/**
		 * Never assigned in this class, so it stays null and every dialog opens with no item
		 * checked.
		 */
		private boolean[] mAreaState;
		private ListView areaCheckListView;
		private Context mContext;
		private String mStr;

		CheckBoxClickListener(Context c, String str, String[] item,
				ISelectListenter select, SelectType t) {
			mContext = c;
			mType = t;
			mStr = str;
			mItem = item;
			mSelect = select;
		}

		public void onClick(View v) {

			// AlertDialog是Android中重要的对话框处理类
			AlertDialog ad = new AlertDialog.Builder(mContext)
					// 设置标题
					.setTitle(mStr)
					// 为列表设置多选框
					.setMultiChoiceItems(mItem, mAreaState, // 设置显示的内容
							new DialogInterface.OnMultiChoiceClickListener() {

								// Left empty: the dialog's ListView tracks check state itself, and
								// the positive button reads it from there.
								public void onClick(DialogInterface dialog,
										int whichButton, boolean isChecked) {
								}
							})
					// 为该对话框设置确定按钮
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Builds the checked texts with a trailing space each.
									// Checking items X and Y gives "X Y ", which select stores
									// without spaces as "XY" but shows as typed on the button.
									String str = "";
									for (int i = 0; i < mItem.length; i++) {
										if (areaCheckListView
												.getCheckedItemPositions().get(
														i)) {
											str = str
													+ areaCheckListView
															.getAdapter()
															.getItem(i) + " ";
										}
										else{
											areaCheckListView
											.getCheckedItemPositions().get(
													i, false);
										}
									}
									// select() is called only when at least one item is checked.
									if (!str.equals("")) {
										mSelect.select(mType, str);
									}
									dialog.dismiss();
								}
							})
					// 为该对话框设置取消按钮
					.setNegativeButton("取消", null).create();

			// 获得显示的列表对象
			areaCheckListView = ad.getListView();
			ad.show();// 对话框显示
		}
	}

	/**
	 * 单选事件处理类
	 * 
	 */
	class RadioOnClick implements DialogInterface.OnClickListener {
		/**
		 * The last picked position, used as the pre-checked row the next time the dialog opens.
		 */
		private int index;

		public RadioOnClick(int index, ISelectListenter select, String[] i,
				SelectType type) {
			this.index = index;
			mSelect = select;
			mItem = i;
			mType = type;
		}

		private ISelectListenter mSelect;
		private String[] mItem;
		private SelectType mType;

		public void setIndex(int index) {
			this.index = index;
		}

		public int getIndex() {
			return index;
		}

		/**
		 * For a single-choice list, whichButton is the tapped row's position. It is stored first
		 * so that mItem[index] reads the new choice.
		 */
		public void onClick(DialogInterface dialog, int whichButton) {
			setIndex(whichButton);
			mSelect.select(mType, mItem[index]);
			// 关闭对话框
			dialog.dismiss();
		}
	}

	@Override
	public void select(SelectType type, String selectStr) {
		// Dispatches on type and only updates state. E_age sets mage's text but not minAge or
		// maxAge, and unlisted types are ignored.
		if (type == SelectType.E_gender) {
			mGender.setText(selectStr);
		} else if (type == SelectType.E_goal) {
			// Spaces are stripped so the joined multi-choice text can be compared with Unlimited
			// and love at search time.
			mSelectStr = selectStr.replace(" ", "");
			mGoal.setText(selectStr);
		} else if (type == SelectType.E_age) {
			mage.setText(selectStr);
		} else if (type == SelectType.E_Area) {
			mArea.setText(selectStr);
		} else if (type == SelectType.E_Education) {
			mEducation.setText(selectStr);
		} else if (type == SelectType.E_Housing) {
			mHousing.setText(selectStr);
		}

		else if (type == SelectType.E_Vehicle) {
			mVehicle.setText(selectStr);
		}

		else if (type == SelectType.E_Monthlyincome) {
			mMonthlyincome.setText(selectStr);
		}

		else if (type == SelectType.E_Maritalstatus) {
			mMaritalstatus.setText(selectStr);
		}
	}

	@Override
	public void finish() {
		// The slide animation applies to every finish, including the back button's.
		super.finish();
		// 左滑动 动画
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	@Override
	public void selectHeight(int TrueKey, String result) {
		// Key 1 means weight and anything else means height. Only the button text changes; the
		// range fields and the enabled state are left as they are.
		if (TrueKey == 1) {
			Weight.setText(result);
		} else {
			Height.setText(result);
		}

	}

	@Override
	public void selectAge(int TrueKey, String DownString, String UpString) {
		// All three range buttons are re-enabled first, so they come back even on the early return
		// below.
		findViewById(R.id.Height).setEnabled(true);
		mage.setEnabled(true);
		Weight.setEnabled(true);
		// Both bounds set to the literal text "null" means the popup gave no range; the stored
		// ranges stay unchanged.
		if (DownString.equals("null") && UpString.equals("null")) {
			return;
		}

		// 修改年龄
		if (TrueKey == 1) {
			minAge = DownString;
			maxAge = UpString;

			if (DownString.equals(Unlimited) && UpString.equals(Unlimited)) {
				mage.setText(DownString + "-" + UpString);
			} else if (!DownString.equals(Unlimited)
					&& UpString.equals(Unlimited)) {
				mage.setText(DownString + "岁-" + UpString);
			}

			else if (DownString.equals(Unlimited)
					&& !UpString.equals(Unlimited)) {
				mage.setText(DownString + "-" + UpString + "岁");
			} else {
				mage.setText(DownString + "岁-" + UpString + "岁");
			}

			return;
		}

		// 修改高度
		if (TrueKey == 2) {

			minHeight = DownString;
			maxHeigh = UpString;

			if (DownString.equals(Unlimited) && UpString.equals(Unlimited)) {
				Height.setText(DownString + "-" + UpString);
			} else if (!DownString.equals(Unlimited)
					&& UpString.equals(Unlimited)) {
				Height.setText(DownString + "cm-" + UpString);
			}

			else if (DownString.equals(Unlimited)
					&& !UpString.equals(Unlimited)) {
				Height.setText(DownString + "-" + UpString + "cm");
			}

			else {
				Height.setText(DownString + "cm-" + UpString + "cm");
			}

			return;
		}

		// 修改体重
		if (TrueKey == 3) {

			minWeight = DownString;
			maxWeight = UpString;

			if (DownString.equals(Unlimited) && UpString.equals(Unlimited)) {
				Weight.setText(DownString + "-" + UpString);
			} else if (!DownString.equals(Unlimited)
					&& UpString.equals(Unlimited)) {
				Weight.setText(DownString + "kg-" + UpString);
			}

			else if (DownString.equals(Unlimited)
					&& !UpString.equals(Unlimited)) {
				Weight.setText(DownString + "-" + UpString + "kg");
			}

			else {
				Weight.setText(DownString + "kg-" + UpString + "kg");
			}

			return;
		}

	}

}
