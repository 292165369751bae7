/*
 * Shows a filter screen for gender, goal and age or area, and returns the choices to the calling
 * activity as a result whose code depends on the "key" extra it was started with. Gender uses a
 * single-choice dialog, goal a multi-choice dialog, and age either a PopwindowUtils popup or a
 * CitiesWindows picker; each reports back through select or selectAge, which update the buttons
 * and the fields read when the result is built. A native search call reports through JniCallback,
 * which posts the reply to mHandler so CallbackMessage can parse it and open SearchResultActivity
 * or show a tip.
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

public class ScreeningAct extends Activity implements IJniRegister,
		ISelectListenter, PopwindowUtils.selectListener {

	private static String TAG = "SearchActivity";
	private Button mGender;
	private Button mage;
	private TextView diqu;
	private Button mGoal;
	/**
	 * Goal choice with spaces removed; this, not the button text, goes into the result.
	 */
	private String mGoalText;
	private PopwindowUtils window;
	/**
	 * Age bounds from the age popup; both start as the no-limit text and reach the result only for
	 * key 2 or 3.
	 */
	private String ageDown = "不限";
	private String ageUp = "不限";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.win_screening);
		TextView textView = (TextView) findViewById(R.id.tvTitle);
		textView.setText(getString(R.string.screening));
		Button btn = (Button) findViewById(R.id.btn_search);
		diqu = (TextView) findViewById(R.id.diqu);
		window = new PopwindowUtils(this);
		window.setOnSelectListener(this);

		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Fixed request for male users, with this activity handed to search as the
				// callback object.
				String json = "{\"User\":{\"sex\":\"男\"}}";
				ScreeningAct.this.search(json, 1, ScreeningAct.this);
			}
		});
		// A View holds one click listener, so this replaces the one set just above. Key 2 gives
		// result code 4 and key 3 gives 5, both with the two age bounds; any other key, including
		// a missing extra read as 0, gives 3 with the age button text instead.
		findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				if (getIntent().getIntExtra("key", 0) == 2) {
					// mGender is assigned later in onCreate, but this runs only on a click, after
					// onCreate has finished.
					i.putExtra("mGender", mGender.getText());
					i.putExtra("mGoal", mGoalText);
					i.putExtra("minAge", ageDown);
					i.putExtra("maxAge", ageUp);
					setResult(4, i);
				} else if (getIntent().getIntExtra("key", 0) == 3) {
					i.putExtra("mGender", mGender.getText());
					i.putExtra("mGoal", mGoalText);
					i.putExtra("minAge", ageDown);
					i.putExtra("maxAge", ageUp);
					setResult(5, i);
				} else {
					i.putExtra("mGender", mGender.getText());
					i.putExtra("mGoal", mGoalText);
					i.putExtra("mage", mage.getText());
					setResult(3, i);
				}
				ScreeningAct.this.finish();
			}
		});
		mGender = (Button) findViewById(R.id.gender);
		String[] item = { getString(R.string.Unlimited),
				getString(R.string.Male), getString(R.string.Female) };
		// The shared RadioOnClick starts at index 0, so the first item is checked the first time
		// the dialog opens; after that it follows the last pick.
		RadioClickListener radioClick = new RadioClickListener(
				ScreeningAct.this, getString(R.string.Gender), item,
				new RadioOnClick(0, ScreeningAct.this, item,
						SelectType.E_gender));
		mGender.setOnClickListener(radioClick);
		mGoalText = getString(R.string.Unlimited);
		mGoal = (Button) findViewById(R.id.goal);
		{
			String[] item1 = { getString(R.string.Appointments),
					getString(R.string.Marriageandlove) };
			CheckBoxClickListener cbox = new CheckBoxClickListener(
					ScreeningAct.this, getString(R.string.goal), item1,
					ScreeningAct.this, SelectType.E_goal);
			mGoal.setOnClickListener(cbox);
		}
		mage = (Button) findViewById(R.id.age);
		mage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Keys 2 and 3 pick an age range, answered through selectAge; any other key shows
				// the area picker, whose choice comes back through select as E_Area.
				if (getIntent().getIntExtra("key", 0) == 2) {
					window.getPopupWindowAge(1);
				} else if (getIntent().getIntExtra("key", 0) == 3) {
					window.getPopupWindowAge(1);
				} else {
					CitiesWindows cities = new CitiesWindows(
							ScreeningAct.this, SelectType.E_Area,
							ScreeningAct.this, false);
					cities.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM,
							0, 0);
				}
			}
		});
		if (getIntent().getIntExtra("key", 0) == 2) {
			diqu.setText(R.string.agetwo);
		} else if (getIntent().getIntExtra("key", 0) == 3) {
			diqu.setText(R.string.agetwo);
		}
		findViewById(R.id.btBack).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void JniCallback(int ret, String data, int size, String type) {
		Log.d(TAG, "JniCallback-ret:" + ret + "-data:" + data + "-size:" + size);
		// mHandler was built during activity construction, so handleMessage runs on the main
		// thread, where CallbackMessage can show dialogs and start activities.
		Message msg = new Message();
		msg.what = 0;
		msg.obj = data;
		mHandler.sendMessage(msg);
	}

	/**
	 * A parse failure or a missing "code" leaves ret null and shows the data error dialog; "ok"
	 * forwards the "result" string, empty if absent, under "json"; "error" shows the messages; any
	 * other code does nothing.
	 */
	private void CallbackMessage(String data) {
		JSONObject json = null;
		String ret = null;

		try {
			json = new JSONObject(data);
			ret = json.getString("code");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (ret == null) {
			Constant.ShowTipDialog(this, getString(R.string.DataError));
		} else if (ret.equals("ok")) {
			String result = "";
			try {
				result = json.getString("result");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Intent intent = new Intent(ScreeningAct.this,
					SearchResultActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("json", result);
			intent.putExtras(bundle);
			startActivity(intent);
		} else if (ret.equals("error")) {
			if (json == null) {
				return;
			}
			try {
				String error = json.getString("error");
				// The error field holds JSON text that is parsed again to reach its "mobile"
				// array.
				JSONObject errorJson = new JSONObject(error);

				JSONArray jArray = errorJson.getJSONArray("mobile");

				int count = jArray.length();
				String tip = null;
				// join all messages, one per line
				for (int idx = 0; idx < count; idx++) {
					// For example, an array of a and b becomes a, a newline, then b; an empty
					// array leaves tip null, so no dialog appears.
					tip = (tip == null ? "" : tip) + jArray.getString(idx);
					if (idx + 1 < count) {
						tip += "\n";
					}
				}

				if (tip != null) {
					Constant.ShowTipDialog(this, tip);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 0:
				String data = (String) msg.obj;
				CallbackMessage(data);
				break;

			default:
				break;
			}
		}
	};

	class RadioClickListener implements View.OnClickListener {
		private Context mContext;
		private RadioOnClick mradioOnClick;
		private String[] mItem;
		private String mStr;

		RadioClickListener(Context context, String str, String[] item,
				RadioOnClick radioOnClick) {
			this.mContext = context;
			this.mItem = item;
			this.mradioOnClick = radioOnClick;
			this.mStr = str;
		}

		@Override
		public void onClick(View v) {
			AlertDialog ad = new AlertDialog.Builder(mContext)
					.setTitle(mStr)
					.setSingleChoiceItems(mItem, mradioOnClick.getIndex(),
							mradioOnClick).create();
			ad.show();
		}
	}

	class CheckBoxClickListener implements View.OnClickListener {
		/**
		 * Never assigned, so the dialog opens with nothing checked each time.
		 */
		private boolean[] mAreaState;
		private Context mContext;
		private SelectType mType;
		/**
		 * Taken from the created dialog just before it is shown, and read by the OK handler to
		 * find the checked rows.
		 */
		private ListView areaCheckListView;
		private String[] mItem;
		private String mStr;
		private ISelectListenter mSelect;

		CheckBoxClickListener(Context contex, String str, String[] item,
				ISelectListenter selectListener, SelectType type) {
			this.mContext = contex;
			this.mType = type;
			this.mStr = str;
			this.mItem = item;
			this.mSelect = selectListener;
		}

		@Override
		public void onClick(View v) {
			AlertDialog ad = new AlertDialog.Builder(mContext)
					.setTitle(mStr)
					.setMultiChoiceItems(mItem, mAreaState,
							new DialogInterface.OnMultiChoiceClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int whichButton, boolean isChecked) {
								}
							})
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									String str = "";
									// Each checked item is followed by a space. If none is
									// checked, select is not called and the goal keeps its old
									// value.
									for (int i = 0; i < mItem.length; i++) {
										if (areaCheckListView
												.getCheckedItemPositions().get(
														i)) {
											str += areaCheckListView
													.getAdapter().getItem(i)
													+ " ";
										} else {
											areaCheckListView
													.getCheckedItemPositions()
													.get(i, false);
										}
									}
									if (!str.equals("")) {
										mSelect.select(mType, str);
									}
									dialog.dismiss();
								}
							}).setNegativeButton("取消", null).create();
			areaCheckListView = ad.getListView();
			ad.show();
		}
	}

	class RadioOnClick implements DialogInterface.OnClickListener {
		private int index;
		private ISelectListenter mSelect;
		private String[] mItem;
		private SelectType mType;

		public RadioOnClick(int index, ISelectListenter selectListener,
				String[] items, SelectType type) {
			this.index = index;
			this.mSelect = selectListener;
			this.mItem = items;
			this.mType = type;
		}

		public void setIndex(int index) {
			this.index = index;
		}

		public int getIndex() {
			return index;
		}

		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
			// The pick is stored first, so the next dialog opens on it.
			setIndex(whichButton);
			mSelect.select(mType, mItem[index]);
			dialog.dismiss();
		}
	}

	public native boolean NotAcceptMes();
	
	public native boolean search(String searchData, int index,
			Object iJniRegister);

	@Override
	public void finish() {
		super.finish();
		// Every close, including the back button and the result path, slides the screen out.
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	@Override
	public void select(SelectType type, String selectStr) {
		if (type == SelectType.E_gender) {
			mGender.setText(selectStr);

		} else if (type == SelectType.E_goal) {
			// Removes the spaces left by the multi-choice join.
			mGoalText = selectStr.replace(" ", "");
			mGoal.setText(selectStr);
		} else if (type == SelectType.E_age) {
			mage.setText(selectStr);
		} else if (type == SelectType.E_Area) {
			// The area choice also lands on the age button, whose text is sent as mage under the
			// default key.
			mage.setText(selectStr);
		}

	}

	@Override
	public void selectHeight(int key, String height) {
	}

	@Override
	public void selectAge(int key, String downString, String upString) {
		// Skipped only when both sides are the literal text null. Any end other than the no-limit
		// text gets the years suffix, so 18 and no limit show as 18岁-不限.
		if (!downString.equals("null") || !upString.equals("null")) {
			ageDown = downString;
			ageUp = upString;
			if (downString.equals("不限") && upString.equals("不限")) {
				mage.setText(downString + "-" + upString);
			} else if (!downString.equals("不限") && upString.equals("不限")) {
				mage.setText(downString + "岁" + "-" + upString);
			} else if (downString.equals("不限") && !upString.equals("不限")) {
				mage.setText(downString + "-" + upString + "岁");
			} else {
				mage.setText(downString + "岁-" + upString + "岁");
			}
		}
	}
}
