/*
 * The three wheels depend on each other: a new province rebuilds the city wheel, which in turn
 * rebuilds the area wheel, and each is reset to its first item. The parsed data is loaded once
 * into a static array shared by all instances. Wheel positions are mapped back to array indexes
 * through indexOf, which allows for the extra leading unlimited entry when districts are off. On
 * submit the popup reads the selection, dismisses itself, and then passes the string and the given
 * SelectType to the listener.
 */
package com.app.tanqo.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.app.tanqo.Adpter.adpSexAdapterHeight;
import com.app.tanqo.Interface.ISelectListenter;
import com.app.tanqo.R;
import com.app.tanqo.tools.SelectType;
import com.example.widget.OnWheelScrollListener;
import com.example.widget.WheelView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 地区选择弹窗：省、市、区三个滚轮，数据来自 assets/cities.json
 * （[{"name":省,"city":[{"name":市,"area":[区…]}…]}…]）。
 * withDistrict 为 true 时选到区，结果 "省-市[-区]"；
 * 为 false 时不显示区，省和市各多一项"不限"，结果 "不限"、"省" 或 "省-市"
 */
public class CitiesWindows extends PopupWindow {

	private static final String TAG = "CitiesWindows";
	/**
	 * Shared by all instances and filled only once. On a read or parse failure it becomes an empty
	 * array, so the wheels are built empty.
	 */
	private static JSONArray sCities;

	private final Context mContext;
	private final boolean mDistrict;
	private final String mUnlimited;
	private final WheelView mProvince, mCity, mArea;

	public CitiesWindows(Context act, final SelectType type, final ISelectListenter listener, boolean withDistrict) {
		super(LayoutInflater.from(act).inflate(R.layout.citys, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mContext = act;
		mDistrict = withDistrict;
		// Used both as the leading wheel entry and as the result when no province is picked.
		mUnlimited = act.getString(R.string.Unlimited);
		loadCities(act);
		View view = getContentView();
		mProvince = (WheelView) view.findViewById(R.id.id_province);
		mCity = (WheelView) view.findViewById(R.id.id_city);
		mArea = (WheelView) view.findViewById(R.id.id_area);
		// Hidden when districts are off, in which case updateAreas returns without rebuilding
		// anything.
		mArea.setVisibility(mDistrict ? View.VISIBLE : View.GONE);

		List<Object> provinces = new ArrayList<Object>();
		if (!mDistrict) {
			provinces.add(mUnlimited);
		}
		for (int i = 0; i < sCities.length(); i++) {
			provinces.add(sCities.optJSONObject(i).optString("name"));
		}
		mProvince.setViewAdapter(new adpSexAdapterHeight(act, provinces));
		// Builds the initial city and area wheels from the province at position 0 before any
		// scrolling happens.
		updateCities();

		mProvince.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				// Only a finished scroll triggers a rebuild, so the city wheel is rebuilt once per
				// fling rather than on every step.
				updateCities();
			}
		});
		mCity.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				updateAreas();
			}
		});

		Button cancel = (Button) view.findViewById(R.id.cancel);
		Button submit = (Button) view.findViewById(R.id.submit);
		cancel.setText("取消");
		submit.setText("确定");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selection is computed before dismiss and delivered afterwards; a null
				// listener is allowed and simply gets nothing.
				String result = getSelection();
				dismiss();
				if (listener != null) {
					listener.select(type, result);
				}
			}
		});

		setAnimationStyle(R.style.mystyle);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(true);
	}

	/**
	 * Synchronized so that concurrent first constructions parse the asset only once.
	 */
	private static synchronized void loadCities(Context context) {
		if (sCities != null) {
			return;
		}
		try {
			InputStream in = context.getAssets().open("cities.json");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			// Reads the whole asset in 8 KB chunks, stopping when read returns -1.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			sCities = new JSONArray(out.toString("UTF-8"));
		} catch (Exception e) {
			Log.e(TAG, "cities.json", e);
			sCities = new JSONArray();
		}
	}

	/** 滚轮第 item 项在 array 中的下标：有"不限"时前移一位，越界取最后一项，"不限"为 -1 */
	private int indexOf(int item, JSONArray array) {
		// With districts off, wheel item 0 is the unlimited entry, so item 0 maps to -1 and item 3
		// maps to 2. A position past the end is capped at the last element, and a null or empty
		// array gives -1.
		int i = mDistrict ? item : item - 1;
		return array == null ? -1 : Math.min(i, array.length() - 1);
	}

	private JSONObject selectedProvince() {
		int i = indexOf(mProvince.getCurrentItem(), sCities);
		// -1 means unlimited was chosen or there is no data, and both are reported as null.
		return i < 0 ? null : sCities.optJSONObject(i);
	}

	private JSONObject selectedCity() {
		JSONObject province = selectedProvince();
		JSONArray cities = province == null ? null : province.optJSONArray("city");
		int i = indexOf(mCity.getCurrentItem(), cities);
		// With no province, cities is null and indexOf returns -1, so cities is never
		// dereferenced.
		return i < 0 ? null : cities.optJSONObject(i);
	}

	/** 省变了：重建市滚轮并回到第一项 */
	private void updateCities() {
		List<Object> items = new ArrayList<Object>();
		if (!mDistrict) {
			items.add(mUnlimited);
		}
		JSONObject province = selectedProvince();
		JSONArray cities = province == null ? null : province.optJSONArray("city");
		for (int i = 0; cities != null && i < cities.length(); i++) {
			items.add(cities.optJSONObject(i).optString("name"));
		}
		mCity.setViewAdapter(new adpSexAdapterHeight(mContext, items));
		// Reset so the old city position does not carry over into a different province's list.
		mCity.setCurrentItem(0);
		updateAreas();
	}

	/** 市变了：重建区滚轮（没有区的数据时为空） */
	private void updateAreas() {
		if (!mDistrict) {
			return;
		}
		List<Object> items = new ArrayList<Object>();
		JSONObject city = selectedCity();
		JSONArray areas = city == null ? null : city.optJSONArray("area");
		for (int i = 0; areas != null && i < areas.length(); i++) {
			items.add(areas.optString(i));
		}
		mArea.setViewAdapter(new adpSexAdapterHeight(mContext, items));
		mArea.setCurrentItem(0);
	}

	private String getSelection() {
		JSONObject province = selectedProvince();
		// Null when unlimited is chosen or the data is empty, and in that case the Unlimited text
		// is returned.
		if (province == null) {
			return mUnlimited;
		}
		String result = province.optString("name");
		JSONObject city = selectedCity();
		// A null city means the city wheel is on unlimited or the province has no cities, so only
		// the province name is returned.
		if (city != null) {
			result += "-" + city.optString("name");
			JSONArray areas = city.optJSONArray("area");
			if (mDistrict && areas != null && areas.length() > 0) {
				// The area position is capped, so 5 areas with position 7 pick the last area.
				result += "-" + areas.optString(Math.min(mArea.getCurrentItem(), areas.length() - 1));
			}
		}
		return result;
	}
}
