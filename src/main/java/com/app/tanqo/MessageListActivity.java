/*
 * Runs the message tab. mChats holds one JSON record per contact, newest first, and refreshList
 * rebuilds the displayed rows from it, with the red packet and blind-date entries ahead of the
 * chats. New chat records arrive either as a MESSAGE broadcast or through the native
 * MsgListCallback, which hands them to a Handler. Both paths end in addMessages, which saves to
 * SharedPreferences and refreshes the list. Saved records are tagged with the current user's uid
 * and ignored for any other account. The tab badge shows unread chats plus mRedPotCount.
 */
package com.app.tanqo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.app.TanQoApplication;
import com.app.tanqo.entity.MesList;
import com.app.tanqo.nativejni.iJniMsgListCallback;
import com.app.tanqo.swipelist.SwipeAdapter;
import com.app.tanqo.tools.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面（消息页）：标签链 ViewPagerBase ← FindActivity ← MeActivity ← PhoneListActivity 的最后一层。
 * 消息列表：第0行“红包”，第1行“相亲会”，其后每个联系人一行（最新一条消息，未读为类型4）。
 */
public class MessageListActivity extends PhoneListActivity implements
		iJniMsgListCallback {

	private static final String TAG = "MessageListActivity";
	/**
	 * Row index = chat index + 2. openItem relies on refreshList adding exactly these two rows
	 * first.
	 */
	private static final int HEAD_COUNT = 2; // 红包、相亲会两行
	private static final int MSG_DATA = 0;

	private ListView mListView;
	private SwipeAdapter mAdapter;
	private List<MesList> mMesList = new ArrayList<MesList>();
	private List<JSONObject> mChats = new ArrayList<JSONObject>(); // 每个联系人最新一条，新的在前
	/**
	 * Taken from the ShowRedPot broadcast flag; any value above zero marks the red packet row
	 * unread.
	 */
	private int mRedPotCount = 0; // 未读红包消息数
	/**
	 * Last value passed to showMsgCount, so the badge is only updated when the count changes.
	 * Because it starts at 0, a zero count is never sent at startup.
	 */
	private int mShowCount = 0; // 当前角标数

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("ShowRedPot".equals(intent.getAction())) {
				int flag = intent.getIntExtra("flag", 0);
				// This value is not a count, so mRedPotCount and the list stay unchanged.
				if (flag == -100) // 强制下线，由 Exit 参数处理
					return;
				mRedPotCount = flag;
				refreshList();
			} else if ("MESSAGE".equals(intent.getAction())) {
				addMessages(intent.getStringExtra("Data"));
			}
		}
	};

	/**
	 * Created with the activity, so addMessages runs on the main thread even when MsgListCallback
	 * is invoked from another thread.
	 */
	Handler mMsgListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MSG_DATA)
				addMessages((String) msg.obj);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved chats load before the adapter is built, so the first refreshList already shows
		// them.
		loadChats();
		mListView = (ListView) mMessageLayout.findViewById(R.id.mListView);
		mAdapter = new SwipeAdapter(this, mMesList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				openItem(position);
			}
		});
		refreshList();

		IntentFilter filter = new IntentFilter();
		filter.addAction("ShowRedPot");
		filter.addAction("MESSAGE");
		registerReceiver(mReceiver, filter);

		checkExit(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		checkExit(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshList();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	// 异地登录：弹出强制下线对话框
	private void checkExit(Intent intent) {
		if (intent != null && intent.getBooleanExtra("Exit", false))
			showDialog(true, intent.getStringExtra("login_time"));
	}

	@Override
	public void MsgListCallback(int ret, String data, int size, String tag) {
		Log.d(TAG, "MsgListCallback-ret:" + ret + "-data:" + data + "-tag:" + tag);
		Message msg = new Message();
		msg.what = MSG_DATA;
		msg.obj = data;
		mMsgListHandler.sendMessage(msg);
	}

	/**
	 * 新消息（聊天记录的JSON数组）：每个联系人只保留最新一条，移到最前；聊天页未开着的标为未读
	 */
	private void addMessages(String data) {
		if (data == null)
			return;
		try {
			JSONArray array = new JSONArray(data);
			// Example: with chats [A, B], a type 0 record from B removes the old B and is inserted
			// at the front, giving [B, A].
			for (int i = 0; i < array.length(); i++) {
				JSONObject rec = array.getJSONObject(i);
				if (!"0".equals(rec.optString("type"))) // 只处理对方发来的
					continue;
				removeChat(rec.optString("uid"));
				// A record is unread unless its jid matches the chat screen currently open; a null
				// sOpenJid never matches.
				rec.put("unread", !rec.optString("jid").equals(ChatActivity.sOpenJid)); // 聊天页开着的已读
				mChats.add(0, rec);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		saveChats();
		refreshList();
	}

	private void removeChat(String uid) {
		for (int i = 0; i < mChats.size(); i++) {
			if (mChats.get(i).optString("uid").equals(uid)) {
				mChats.remove(i);
				return;
			}
		}
	}

	private void openItem(int position) {
		if (position < 0 || position >= mMesList.size())
			return;
		int type = mMesList.get(position).getType();
		Intent intent;
		if (type == 5) {
			intent = new Intent(this, redPacketMsg.class);
		} else if (type == 6) {
			intent = new Intent(this, MsgBlindAct.class);
		} else {
			// Rows after the two heading rows map back to mChats: row 2 is mChats[0].
			JSONObject rec = mChats.get(position - HEAD_COUNT);
			intent = new Intent(this, ChatActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("Uid", rec.optString("uid"));
			bundle.putString("name", rec.optString("nickname"));
			bundle.putString("jid", rec.optString("jid"));
			bundle.putString("imageUrl", rec.optString("small_photo"));
			bundle.putString("sex", rec.optString("sex"));
			intent.putExtras(bundle);
			try {
				rec.put("unread", false); // 已读
			} catch (JSONException e) {
				e.printStackTrace();
			}
			saveChats();
			refreshList();
		}
		startActivity(intent);
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}

	/**
	 * 重建列表行并刷新未读角标
	 */
	private void refreshList() {
		mMesList.clear();
		// The red packet row's state is "1" whenever mRedPotCount is above zero; the blind-date
		// row is always "0".
		mMesList.add(new MesList("红包", 5, "", "", "", "", R.drawable.hongbao_72,
				mRedPotCount > 0 ? "1" : "0"));
		mMesList.add(new MesList("相亲会", 6, "", "", "", "",
				R.drawable.xiangqing_72, "0"));
		int unread = 0;
		for (JSONObject rec : mChats) {
			boolean isUnread = rec.optBoolean("unread");
			if (isUnread)
				unread++;
			// Chats whose sex matches the Female string get the woman icon; every other value gets
			// the man icon.
			int icon = getString(R.string.Female).equals(rec.optString("sex")) ? R.drawable.woman_72
					: R.drawable.man_72;
			mMesList.add(new MesList(rec.optString("nickname"), isUnread ? 4 : 0,
					rec.optString("uid"), rec.optString("msg"),
					rec.optString("tm"), rec.optString("small_photo"), icon, "0"));
		}
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();

		// Example: 2 unread chats and an mRedPotCount of 3 give 5, shown as "5". When both drop to
		// 0, the badge is hidden and passed "0".
		int count = unread + mRedPotCount;
		if (count != mShowCount) {
			mShowCount = count;
			showMsgCount(count > 0, String.valueOf(count));
		}
	}

	private String myUid() {
		TanQoApplication app = (TanQoApplication) getApplication();
		// Without a logged-in user the uid is empty, so loadChats only accepts records that were
		// saved with an empty uid.
		if (app.getmUserEntry() == null)
			return "";
		return app.getmUserEntry().getUid();
	}

	// 聊天行存入 SharedPreferences：IdList = {"uid":我的uid,"list":[记录...]}，MesCount = 未读数
	private void saveChats() {
		JSONObject json = new JSONObject();
		int unread = 0;
		try {
			JSONArray list = new JSONArray();
			for (JSONObject rec : mChats) {
				list.put(rec);
				if (rec.optBoolean("unread"))
					unread++;
			}
			json.put("uid", myUid());
			json.put("list", list);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The unread count is stored alongside the list; loadChats reads the list back from
		// IdList.
		SharedPreferenceUtils.saveMesList(this, json.toString(), unread);
	}

	private void loadChats() {
		mChats.clear();
		String idList = SharedPreferenceUtils.getMesList(this).getString("IdList");
		// No saved list, a parse failure, or another account's uid all leave mChats empty.
		if (idList == null || idList.equals(""))
			return;
		try {
			JSONObject json = new JSONObject(idList);
			if (!myUid().equals(json.optString("uid"))) // 其他账号的记录不显示
				return;
			JSONArray list = json.getJSONArray("list");
			for (int i = 0; i < list.length(); i++)
				mChats.add(list.getJSONObject(i));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 本地缓存的图片路径，没有时返回null（SwipeAdapter调用）
	 */
	public native String fileExist(String url);
}
