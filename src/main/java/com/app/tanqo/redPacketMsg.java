/*
 * Shows two paged lists of messages, received and sent, and switches between them with a radio
 * group that makes one ListView visible and hides the other. Each list asks native code for its
 * next page. The reply comes back through JniCallback, which forwards the JSON text to a Handler.
 * The Handler updates that list's paging counters, parses the items into the shared list and
 * refreshes its adapter. Tapping an item opens a detail screen for a result and marks the item
 * read, and dismissing an item by swipe removes it locally and asks native code to delete it.
 */
package com.app.tanqo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanqo.Adpter.SwipeAdapter_ext;
import com.app.tanqo.entity.MesList;
import com.app.tanqo.entity.MyPacketEntity;
import com.app.tanqo.nativejni.IJniRegister;
import com.brarerex.swipegesture.ListViewSwipeGesture;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class redPacketMsg extends Activity implements IJniRegister {
	private static final String TAG = "MyRedPacket";
	View Bootomview, Bootomview_send;

	private SwipeAdapter_ext mAdapter, mAdapter_send;
	private ListView mListView, mListView_send;
	ProgressBar progressBar;
	RadioGroup tab_Radiogroup;
	RadioButton tab_leftRadio;
	RadioButton tab_rightRadio;

	boolean flag = false, flag_send = false;
	/**
	 * Each list keeps three paging values: how many items have arrived, the total the server
	 * reported, and the last page requested. The total starts at 1 so the first load check passes
	 * (0 < 1) and page 1 is requested; the first reply then replaces it with the real total.
	 */
	int mReceviceCount = 0, mRecevicetotalItemCount = 1, mRecviceIndex = 0;
	int mSendCount = 0, mSendTotalCount = 1, mSendIndex = 0;

	ArrayList<MesList> mMsg = new ArrayList<MesList>();
	ArrayList<MesList> mMsg_send = new ArrayList<MesList>();

	/***************************************
	 * 初始化数据
	 ****************************************/
	private void initData() {
		// Restores the starting paging values. Callers must also clear mMsg and mMsg_send, as
		// onActivityResult does; otherwise reloaded pages would be added to the old items.
		mReceviceCount = 0;
		mRecevicetotalItemCount = 1;
		mRecviceIndex = 0;
		mSendCount = 0;
		mSendTotalCount = 1;
		mSendIndex = 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_red_packet);

		mListView = (ListView) findViewById(R.id.listview);
		mListView_send = (ListView) findViewById(R.id.listview_send);

		TextView titleTextView = (TextView) findViewById(R.id.tvTitle);
		titleTextView.setText(getString(R.string.pakacgeMes));

		progressBar = (ProgressBar) findViewById(R.id.ProgressBar);
		tab_Radiogroup = (RadioGroup) findViewById(R.id.tab_Radiogroup);
		tab_leftRadio = (RadioButton) findViewById(R.id.tab_leftRadio);
		tab_rightRadio = (RadioButton) findViewById(R.id.tab_rightRadio);

		// The check happens before the change listener is installed, so the visibility of each
		// list is set by hand just below.
		tab_Radiogroup.check(R.id.tab_leftRadio);

		// 返回
		findViewById(R.id.btBack).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});

		mListView.setVisibility(View.VISIBLE);
		mListView_send.setVisibility(View.GONE);

		// 接收的消息
		Bootomview = LayoutInflater.from(this).inflate(
				R.layout.list_bootom_item, null);
		// The footer starts hidden. It is shown while a page is loading and hidden again when the
		// reply arrives or when nothing is left to load.
		Bootomview.setVisibility(View.GONE);
		mListView.addFooterView(Bootomview);

		// 已发送的消息
		Bootomview_send = LayoutInflater.from(this).inflate(
				R.layout.list_bootom_item, null);
		Bootomview_send.setVisibility(View.GONE);
		mListView_send.addFooterView(Bootomview_send);

		// 滑动手势
		mAdapter = new SwipeAdapter_ext(redPacketMsg.this, mMsg);
		// Both lists share swipeListener, and its callbacks work out which data list to use from
		// getSelectListViewIndex.
		ListViewSwipeGesture touchListener = new ListViewSwipeGesture(mListView,
				swipeListener, redPacketMsg.this, 0);
		touchListener.SwipeType = ListViewSwipeGesture.Dismiss;
		mListView.setOnTouchListener(touchListener); // setting touch listener
		mListView.setAdapter(mAdapter);

		mAdapter_send = new SwipeAdapter_ext(redPacketMsg.this, mMsg_send);
		ListViewSwipeGesture touchListener2 = new ListViewSwipeGesture(mListView_send,
				swipeListener, redPacketMsg.this, 0);
		touchListener2.SwipeType = ListViewSwipeGesture.Dismiss;
		mListView_send.setOnTouchListener(touchListener2);
		mListView_send.setAdapter(mAdapter_send);

		// 滚动加载
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// getCount includes the footer: with 10 messages it is 11, so a last visible
					// position of 10 means the footer has been reached. The isShown check skips a
					// new request while the footer is still visible from a pending load.
					if (mListView.getLastVisiblePosition() == (mListView
							.getCount() - 1)
							&& !Bootomview.isShown()) {
						Bootomview.setVisibility(View.VISIBLE);
						receviceList();
						Log.i("qianmo", "Scroll to the listview bottom");
					}

					mListView.getFirstVisiblePosition();
					break;
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if ((firstVisibleItem + visibleItemCount == totalItemCount)
						&& flag != true) {
					flag = true;
				} else {
					flag = false;
				}

			}
		});

		// 滚动加载
		mListView_send.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					if (mListView_send.getLastVisiblePosition() == (mListView_send
							.getCount() - 1)
							&& !Bootomview_send.isShown()) {
						Bootomview_send.setVisibility(View.VISIBLE);
						sendList();
						Log.i("qianmo", "Scroll to the listview bottom");
					}

					mListView_send.getFirstVisiblePosition();
					break;
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if ((firstVisibleItem + visibleItemCount == totalItemCount)
						&& flag_send != true) {
					flag_send = true;
				} else {
					flag_send = false;
				}

			}
		});

		// 选项卡改变监听
		tab_Radiogroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedorderid) {

						if (checkedorderid == (R.id.tab_leftRadio)) {
							// 收到的消息
							mListView.setVisibility(View.VISIBLE);
							mListView_send.setVisibility(View.GONE);
						} else if (checkedorderid == (R.id.tab_rightRadio)) {
							// 已发送的消息
							mListView.setVisibility(View.GONE);
							mListView_send.setVisibility(View.VISIBLE);
						}
					}
				});

		// The first page of both lists is requested at startup, whichever tab is showing.
		receviceList(); // 收到的消息
		sendList(); // 已发送的消息

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches the startActivityForResult call in OnClickListView. Any result
		// code clears both lists and reloads them from page 1.
		if (requestCode == 1) {
			// 从详情页返回后重新加载
			initData();
			mMsg.clear();
			mMsg_send.clear();
			receviceList();
			sendList();
		}
	}

	/******************************** OnItemListener **********************************/
	ListViewSwipeGesture.TouchCallbacks swipeListener = new ListViewSwipeGesture.TouchCallbacks() {

		public void FullSwipeListView(int position) {
			Toast.makeText(redPacketMsg.this.getApplicationContext(),
					"Action_2", Toast.LENGTH_SHORT).show();
		}

		public void HalfSwipeListView(int position) {
			Toast.makeText(redPacketMsg.this.getApplicationContext(),
					"Action_1", Toast.LENGTH_SHORT).show();

		}

		public void OnClickListView(int position) {
			MesList msg = null;

			// The position is used directly as an index into the data list of the visible tab.
			if (getSelectListViewIndex() == 0) {
				msg = mMsg.get(position);
			} else {
				msg = mMsg_send.get(position);
			}

			// Copies the message fields into the entity passed as the "packetEntity" extra.
			// Because the screen is opened with request code 1, returning from it reloads both
			// lists. chatRead is sent after the launch.
			MyPacketEntity packet = new MyPacketEntity();
			packet.setGid(msg.getGid());
			packet.setUser_id(msg.getUserid());
			packet.setGoal(msg.getSubject());
			packet.setMoney(msg.getMsgOrMoney());
			packet.setName(msg.getName());
			packet.setTime(msg.getCreateTime());
			packet.setType(msg.getMType());
			packet.setparty_id(msg.getParty_id());
			Intent intent = new Intent(redPacketMsg.this,
					RedPacketDetail.class);
			intent.putExtra("packetEntity", packet);
			intent.putExtra("key", 2);
			startActivityForResult(intent, 1);

			chatRead(msg.getMid(), this);
		}

		public void onDismisstwo(int position) {
			MesList msg = null;
			// The item is removed and the adapter refreshed before the native delete. If
			// chatDelete throws, the error is only logged and the row stays removed. The delete
			// reply arrives as what 3, which the handler ignores.
			if (getSelectListViewIndex() == 0) {
				msg = mMsg.get(position);
				mMsg.remove(position);
				mAdapter.notifyDataSetChanged();
			} else {
				msg = mMsg_send.get(position);
				mMsg_send.remove(position);
				mAdapter_send.notifyDataSetChanged();
			}
			try {
				chatDelete(msg.getMid(), this);
			} catch (Exception e) {
				Log.d(TAG, "chatDelete e=" + e);
			}

		}

		public void LoadDataForScroll(int count) {

		}

		@Override
		public void onDismiss(ListView listView, int[] reverseSortedPositions) {
			Toast.makeText(redPacketMsg.this.getApplicationContext(), "Delete",
					Toast.LENGTH_SHORT).show();
			for (int position : reverseSortedPositions) {

			}

		}

	};

	// 获取当前选项卡listview索引值
	private int getSelectListViewIndex() {
		// Uses the visibility of the received list as the tab state. onCheckedChanged always
		// leaves exactly one of the two lists visible.
		int index;
		// 收到的消息
		if (mListView.getVisibility() == View.VISIBLE) {
			index = 0; // 接收的消息
		} else {
			index = 1; // 发送的消息
		}
		return index;
	}

	/*****************************
	 * 已发送的数据
	 *****************************/
	// 检索发送消息内容
	private void sendList() {
		// Stops and hides the footer once the loaded count reaches the total. Otherwise it moves
		// to the next page and requests it by its number as a string. Example: the first reply
		// gives itemCount 10 and totalItemCount 25, so later calls request page 2, then page 3,
		// and stop once the count reaches 25.
		if (mSendTotalCount <= mSendCount) {
			Bootomview_send.setVisibility(View.GONE);
		} else {
			mSendIndex++;
			giftGiveMessage(String.valueOf(mSendIndex), redPacketMsg.this);
		}
	}

	/*****************************
	 * 收到的数据
	 *****************************/
	// 检索收到消息内容
	private void receviceList() {
		// Same paging rule as sendList, applied to the received list.
		if (mRecevicetotalItemCount <= mReceviceCount) {
			Bootomview.setVisibility(View.GONE);
		} else {
			mRecviceIndex++;
			giftAcceptMessage(String.valueOf(mRecviceIndex), redPacketMsg.this);
		}
	}

	/******************************** override **********************************/
	@Override
	public void onPause() {
		super.onPause();
		// NotAcceptMes is called each time the activity pauses.
		NotAcceptMes();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	// 更改返回动画
	@Override
	public void finish() {
		super.finish();
		// The slide animations are applied after super.finish, so they take effect on any path
		// that calls finish, including btBack.
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	/******************************** Private MethodField **********************************/
	public void parserGiftAcceptList(JSONArray jArray, ArrayList<MesList> msg)
			throws JSONException {
		// For each entry, "mid" and "status" come from the outer object and the other fields from
		// the nested "message" and "userinfo" objects. A missing key makes getString throw
		// JSONException, which ends this batch; items added before it stay in the list.
		for (int i = 0; i < jArray.length(); i++) {
			JSONObject temp = jArray.getJSONObject(i);
			String mid = temp.getString("mid");
			String midstatus = temp.getString("status");

			JSONObject message = temp.getJSONObject("message");
			String user_id = message.getString("user_id");
			String gid = message.getString("gid");
			String gift_id = message.getString("gift_id");
			String party_id = message.getString("party_id");
			String type = message.getString("type");
			String subject = message.getString("subject");
			String money = message.getString("money");
			String tempmessage = message.getString("message");
			String create_time = message.getString("create_time");
			String handle_time = message.getString("handle_time");

			JSONObject userinfo = message.getJSONObject("userinfo");
			String uid = userinfo.getString("uid");
			String nickname = userinfo.getString("nickname");

			String info = null;
			int t = 0;
			// Type "party" maps to 1 with the Blinddate label and "give" to 2 with the Personal
			// label. Any other type keeps 0 and a null label.
			if (type.equals("party")) {
				t = 1;
				info = getString(R.string.Blinddate);
			} else if (type.equals("give")) {
				t = 2;
				info = getString(R.string.Personal);
			}

			MesList msgitem = new MesList(info, t, gid, user_id, gift_id,
					party_id, subject, money, tempmessage, create_time,
					handle_time, midstatus, uid, nickname, type, mid);
			// Each item is inserted at the front, but the order is then set by the two sorts below
			// over the whole list, including earlier pages.
			msg.add(0, msgitem);
		}

		// Collections.sort is stable, so sorting by time first and then by status leaves status
		// "1" items at the top, each status group still ordered newest first.
		ComparatorTime comparatortime = new ComparatorTime();
		Collections.sort(msg, comparatortime);

		ComparatorFirst comparatorfirst = new ComparatorFirst();
		Collections.sort(msg, comparatorfirst);

	}

	@Override
	public void JniCallback(int ret, String data, int size, String callback) {
		Log.i("qianmo", "JniCallback-ret:" + ret + ",data:" + data + ",size:"
				+ size + ",callback:" + callback);

		// The callback name selects the message code: 3 for delete, 1 for received, 2 for sent.
		// The JSON text travels as obj so the UI work runs in handleMessage on the handler's
		// thread.
		if (callback.equals("jni_chatDelete")) {
			Message msg = new Message();
			msg.what = 3;
			msg.obj = data;
			handler.sendMessage(msg);
		} else if (callback.equals("jni_giftAcceptMessage")) {
			Message msg = new Message();
			msg.what = 1;
			msg.obj = data;
			handler.sendMessage(msg);
		} else if (callback.equals("jni_giftGiveMessage")) {

			Message msg = new Message();
			msg.what = 2;
			msg.obj = data;
			handler.sendMessage(msg);
		}

	}

	/**************************************************************************/
	/**************************
	 * Handler
	 **************************/
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:

				// The footer is hidden before parsing, so it disappears even when the reply fails.
				// A code other than "ok" or any exception leaves the list unchanged.
				Bootomview.setVisibility(View.GONE);

				String data = (String) msg.obj;
				try {
					JSONObject re = new JSONObject(data);
					String code = re.getString("code");
					if (code.equals("ok")) {
						JSONObject result = (JSONObject) re.get("result");
						// itemCount is added to the running count, while totalItemCount replaces
						// the stored total with the server's latest figure.
						mReceviceCount += Integer.valueOf(result
								.getString("itemCount"));
						mRecevicetotalItemCount = Integer.valueOf(result
								.getString("totalItemCount"));
						JSONArray arroy = result.getJSONArray("data");
						parserGiftAcceptList(arroy, mMsg);
						mAdapter.notifyDataSetChanged();
					}

				} catch (Exception e) {
				}

				break;
			case 2:
				String data2 = (String) msg.obj;
				try {
					JSONObject re = new JSONObject(data2);
					String code = re.getString("code");
					if (code.equals("ok")) {
						JSONObject result = (JSONObject) re.get("result");
						mSendCount += Integer.valueOf(result
								.getString("itemCount"));
						mSendTotalCount = Integer.valueOf(result
								.getString("totalItemCount"));
						JSONArray arroy = result.getJSONArray("data");
						parserGiftAcceptList(arroy, mMsg_send);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Unlike case 1, the footer is hidden and the adapter refreshed after parsing,
				// whether or not parsing succeeded.
				Bootomview_send.setVisibility(View.GONE);
				mAdapter_send.notifyDataSetChanged();

				break;
			case 3:
				break;
			}
		}
	};

	/******************************** NativeMethod **********************************/
	private native boolean NotAcceptMes();

	// 接收礼物信息
	private native boolean giftAcceptMessage(String index, Object callback);

	// 给出礼物信息
	private native boolean giftGiveMessage(String index, Object callback);

	// 阅读信息
	private native boolean chatRead(String mid, Object callback);

	// 删除信息
	private native boolean chatDelete(String mid, Object callback);

	/******************************** Class **********************************/
	private class ComparatorFirst implements Comparator {

		/**
		 * Returns -1 when only o1 has status "1" and 1 when only o2 has it. Every other pair
		 * compares equal, so the sort keeps their existing order.
		 */
		public int compare(Object o1, Object o2) {
			// 状态为 1 的数据优先
			MesList user0 = (MesList) o1;
			MesList user1 = (MesList) o2;

			String status0 = user0.getState();
			String status1 = user1.getState();

			if (status0.equals("1") && !status1.equals("1")) {
				return -1;
			} else if (!status0.equals("1") && status1.equals("1")) {
				return 1;
			} else if (status0.equals(status1)) {
				return 0;
			} else {
				return 0;
			}
		}

	}

	private class ComparatorTime implements Comparator {
		/**
		 * Parses both strings as "yyyy-MM-dd HH:mm:ss" and returns 1 when the first is later, -1
		 * when it is earlier and 0 when they are equal. A string that fails to parse prints a
		 * stack trace and the pair counts as equal.
		 */
		private int compare_date(String DATE1, String DATE2) {

			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				Date dt1 = df.parse(DATE1);
				Date dt2 = df.parse(DATE2);
				if (dt1.getTime() > dt2.getTime()) {
					System.out.println("dt1 在dt2前");
					return 1;
				} else if (dt1.getTime() < dt2.getTime()) {
					System.out.println("dt1在dt2后");
					return -1;
				} else {
					return 0;
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			return 0;
		}

		/**
		 * The arguments are swapped to put newer items first. Example: o1 at 10:00 and o2 at 11:00
		 * on the same day gives compare_date(11:00, 10:00), which returns 1, so o1 sorts after o2.
		 */
		public int compare(Object o1, Object o2) {
			MesList user0 = (MesList) o1;
			MesList user1 = (MesList) o2;
			String time0 = user0.getTime();
			String time1 = user1.getTime();

			// 时间倒序
			return compare_date(time1, time0);
		}
	}

}
