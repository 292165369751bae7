/*
 * Shows a one-to-one chat with the peer whose jid, uid and name arrive as intent extras, using
 * native methods to log in, load history, send messages and download pictures. Init must succeed
 * before QueryMes or SendMes are called. mInited tracks this: it is reset in onPause after
 * NotAcceptMes, and onResume calls Init again. Native replies reach JniCallback, which posts them
 * to mHandler by type, so history and new messages are merged in CallbackMessage on the handler's
 * thread. There every message received so far, kept in mChat, is sorted by id and the displayed
 * list is rebuilt, with a choice per message of whether to show a timestamp.
 */
package com.app.tanqo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.app.TanQoApplication;
import com.app.tanqo.Adpter.ChatMessage;
import com.app.tanqo.Adpter.ChattingAdapter;
import com.app.tanqo.Adpter.downLoadManager;
import com.app.tanqo.entity.UserEntry;
import com.app.tanqo.nativejni.IJniRegister;
import com.app.tanqo.tools.Constant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends Activity implements IJniRegister {

	private EditText textEditor;
	private Button sendBtn;
	private Button send_buttonTwo;
	private ListView chatHistoryLv;
	private ChattingAdapter chatHistoryAdapter;
	/**
	 * Backs the ChattingAdapter and is rebuilt from mChat in CallbackMessage, so it only mirrors
	 * mChat.
	 */
	private List<ChatMessage> messages = new ArrayList<ChatMessage>();

	private String mUid;
	private String mJid;
	/** The peer jid of the chat on screen, null when none: its new messages are read there. */
	static String sOpenJid;
	/**
	 * Every message received so far, from history queries and live messages alike; entries are
	 * appended here and never removed.
	 */
	List<ChatMes> mChat;

	InputMethodManager imm;

	/**
	 * False until Init succeeds; sendMessage sends only while it is true.
	 */
	private boolean mInited = false;
	protected static final String TAG = "ChatActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatting);
		findViewById(R.id.btDeltwo).setVisibility(View.GONE);

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				String username = bundle.getString("name");
				mJid = bundle.getString("jid");
				mUid = bundle.getString("Uid");
				TextView name = (TextView) findViewById(R.id.tvTitletwo);
				name.setText(username);
			}
		}
		send_buttonTwo = (Button) findViewById(R.id.send_buttonTwo);
		send_buttonTwo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String str = textEditor.getText().toString();
				// The ends are trimmed and every \r, \t, \n and \f inside is removed, so "a\nb "
				// is sent as "ab"; text that ends up empty is not sent, but the editor is cleared
				// either way.
				if (str != null) {
					String sendStr = str.trim().replaceAll("\r", "")
							.replaceAll("\t", "").replaceAll("\n", "")
							.replaceAll("\f", "");
					if (!sendStr.isEmpty()) {
						sendMessage(sendStr);
					}
				}
				textEditor.setText("");
			}
		});

		ImageButton btBacktwo = (ImageButton) findViewById(R.id.btBacktwo);
		btBacktwo.setImageResource(R.drawable.header_back2);
		btBacktwo.setVisibility(View.VISIBLE);
		btBacktwo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		chatHistoryLv = (ListView) findViewById(R.id.chatting_history_lv);
		// Touching the history hides the keyboard, and returning false lets the list still scroll.
		chatHistoryLv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dismissKeyboard();
				return false;
			}
		});
		setAdapterForThis(); // 设置适配器

		sendBtn = (Button) findViewById(R.id.send_button);
		// Focus goes to the red-packet button so the editor does not start out focused.
		sendBtn.setFocusable(true);
		sendBtn.setFocusableInTouchMode(true);
		sendBtn.requestFocus();
		textEditor = (EditText) findViewById(R.id.text_editor);
		textEditor.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				Log.i("beforeTextChanged", "sss==" + count);
			}

			@SuppressLint("NewApi")
			@Override
			public void afterTextChanged(Editable s) {
				Log.i("qianmo2", "sss==" + s.toString());
				// The two buttons take turns: an empty editor shows the red-packet button, and any
				// text shows the send button instead.
				if (s.toString().equals("")) {
					sendBtn.setVisibility(View.VISIBLE);
					send_buttonTwo.setVisibility(View.GONE);
				} else {
					sendBtn.setVisibility(View.GONE);
					send_buttonTwo.setVisibility(View.VISIBLE);
				}
			}
		});

		sendBtn.setOnClickListener(redPacketClick);
		
		mChat = new ArrayList<ChatMes>();
		TanQoApplication app = (TanQoApplication) getApplication();
		UserEntry us = app.getmUserEntry();
		Log.d(TAG, "getUid:" + us.getUid() + ",getJid:" + us.getJid() + 
				"-mJid:" + mJid);
		// 先初始化才行
		mInited = Init(us.getUid(), Constant.DATABASE_URL, us.getJid(),
									us.getmPassword(), mJid, this);
		// Loads at most 100 history messages from offset 0; JniCallback treats replies of type
		// jni_QueryMes or addListener as message data.
		if(mInited) {
			QueryMes(mJid, 0, 100);
		} else {
			Toast.makeText(ChatActivity.this, "聊天服务器登录失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onResume(){
	    super.onResume();
	    sOpenJid = mJid;
	    // onCreate has already tried Init, so this retries only when that attempt failed or
	    // onPause has stopped the messages since. The history is loaded while none is shown.
	    if(!mInited) {
	    	TanQoApplication app = (TanQoApplication) getApplication();
	    	UserEntry us = app.getmUserEntry();
			mInited = Init(us.getUid(), Constant.DATABASE_URL, us.getJid(),
										us.getmPassword(), mJid, this);
		    if(!mInited) {
				Toast.makeText(ChatActivity.this, "聊天服务器登录失败", Toast.LENGTH_SHORT).show();
		    } else if(mChat.isEmpty()) {
				QueryMes(mJid, 0, 100);
		    }
	    }
	}

	/**
	 * Returns the name of the running process whose pid matches this one, or null when none is
	 * listed.
	 */
	String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }
	
	private void setAdapterForThis() {
		chatHistoryAdapter = new ChattingAdapter(ChatActivity.this, messages,
				getIntent().getStringExtra("imageUrl"), getIntent()
						.getStringExtra("sex"));
		chatHistoryLv.setAdapter(chatHistoryAdapter);
	}

	public void dismissKeyboard() {
		// Hides the keyboard only when the window's soft input mode is unspecified and some view
		// has focus.
		if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
			if (getCurrentFocus() != null)
				imm.hideSoftInputFromWindow(getCurrentFocus()
						.getApplicationWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private View.OnClickListener redPacketClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens the red-packet screen, passing the peer's uid under the key "uid".
			if (v.getId() == sendBtn.getId()) {
				Intent i = new Intent(ChatActivity.this,SendRedPacketAct.class);
				Bundle bundle = new Bundle();
				bundle.putString("uid", mUid);
				i.putExtras(bundle);
				startActivity(i);
			}
		}
	};


	private void sendMessage(String sendStr) {
		if(mInited) {
			SendMes(mJid, sendStr);
			// Each sent message is followed by a friend-add request to the peer with the fixed
			// note "hello".
			friend_Add();
		}
	}

	private void friend_Add(){
		JSONObject json=new JSONObject();
		JSONObject out = new JSONObject();
		try {
			json.put("friend_id", mUid);
			json.put("message", "hello");
			out.put("Friend", json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		friendAdd(out.toString(), this);
	}
	

	private downLoadManager mdownLoadManager = new downLoadManager();
	public void DownLoadPic(String file, ImageView image) {

		// addDownLoad returns a URL to fetch, or null, in which case no native download starts.
		String url = mdownLoadManager.addDownLoad(file, image);
		if (url != null) {
			JSONArray jarray = new JSONArray();
			try {
				// The native call takes a JSON array of URLs, here with a single entry.
				jarray.put(0,url);
				downloadPic(jarray.toString(), this);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					String data = (String) msg.obj;
					CallbackMessage(data);
					break;
				case 1:
					String str = (String) msg.obj;
					// A finished download passes its data string to updateData with true.
					mdownLoadManager.updateData(str, true);
					break;
			}
		}

	};

	@Override
	public void JniCallback(int ret, String data, int size, String type) {
		Log.d(TAG, "JniCallback-ret:" + ret + "-data:" + data + "-size:" + size + 
				"-type:" + type);

		Message msg = new Message();
		int what = 2;
		
		// Maps the reply type to a handler code: downloadPic to 1, message replies to 0, and any
		// other type to 2, which mHandler ignores.
		if (type.equals("downloadPic")) {
			what = 1;
		} else if (type.equals("jni_QueryMes") || type.equals("addListener")) {
			what = 0;
		}
		msg.what = what;
		msg.obj = data;
		mHandler.sendMessage(msg);
	}

	private void CallbackMessage(String data) {
		
		try {
			// Each entry needs id, jid, type, msg and tm; a missing key stops parsing at that
			// entry, and the entries added before it are kept.
			JSONArray json = new JSONArray(data);
			int length = json.length();
			for (int i = 0; i < length; i++) {
				JSONObject jdata = (JSONObject) json.get(i);
				int id = jdata.getInt("id");
				String jid = jdata.getString("jid");
				String type = jdata.getString("type");
				String msg = jdata.getString("msg");
				String tm = jdata.getString("tm");

				mChat.add(new ChatMes(id, jid, type, msg, tm, null));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Sorting by id puts history and live messages into one order, whatever order they arrived
		// in.
		Collections.sort(mChat, new ComparatorMsg());
		int length = mChat.size();	// 重新计算size
		// messages is cleared and rebuilt in full from mChat whenever mChat holds anything.
		if(length>0) {
			messages.clear(); // 消息记录
		}
		boolean showTime = true;
		String pFirstTime = null;
		for (int i = 0; i < length; i++) {
			ChatMes msg = mChat.get(i);
			// A timestamp is shown for the first message and whenever the gap to the previous
			// message, from Constant.compare_date, reaches Constant.DELTA_TIME; if either time is
			// null, the previous decision is kept.
			if(msg.mTm!=null&&pFirstTime!=null) {
				long delta_time = Constant.compare_date(msg.mTm, pFirstTime);
				if(delta_time < Constant.DELTA_TIME) { 
					showTime = false;
				} else {
					showTime = true;
				}
			}

			// mType must be a decimal integer string, or valueOf throws NumberFormatException,
			// which is not caught here.
			messages.add(new ChatMessage(Integer.valueOf(msg.mType), msg.mMsg, msg.mTm,
										showTime));
			pFirstTime = msg.mTm;
		}
		if(length>0) {	// 消息有更新
			chatHistoryAdapter.notifyDataSetChanged();
			// Scrolls to the end so the newest message is visible.
			chatHistoryLv.setSelection(chatHistoryAdapter.getCount());
		}
	}

	private PopupWindow menuWindow = null;

	/**
	 * One raw message as parsed from a native reply; mFlag is null for every instance created
	 * here.
	 */
	private class ChatMes {
		public int mId;				// 消息ID
		public String mJid;			// 发消息人Jid
		public String mType;		// 消息类型
		public String mMsg;			// 消息内容
		public String mTm;			// 时间
		public String mFlag;
		
		ChatMes(int id, String jid, String type, String msg, String tm, String flag) {
			mId = id;
			mJid = jid;
			mType = type;
			mMsg = msg;
			mTm = tm;
			mFlag = flag;
		}
	}

	private class ComparatorMsg implements java.util.Comparator {
		public int compare(Object arg0, Object arg1) {
			ChatMes msg0 = (ChatMes) arg0;
			ChatMes msg1 = (ChatMes) arg1;
			// Ascending id order; the subtraction overflows only for ids more than about 2^31
			// apart.
			return msg0.mId - msg1.mId;
		}
	}

	@Override
	public void onPause(){
	    super.onPause();
	    // Clearing sOpenJid first records that no chat is on screen while paused.
	    sOpenJid = null;
	    NotAcceptMes();
	    // NotAcceptMes stops this chat's messages until onResume calls Init again.
	    mInited = false;
	}

	public native String fileExist(String fileName);

	/**
	 * 方法内容：c层初始化	参数:用户uid, dbUrl, 用户jid, 密码, 子JID(外层JID)
	 */
	public native boolean Init(String uid, String dbUrl, String jid,
								String password, String peerJid, Object callback);

	/**
	 * 方法内容：查询聊天记录
	 */
	public native boolean QueryMes(String peerJid, int s, int count);

	/**
	 * 方法内容：发送消息	参数:发送对象jid,消息
	 */
	public native boolean SendMes(String jid, String msg);

	/**
	 * @Description: 发送方主动添加好友
	 * @param data
	 *            ”Friend”：{ ”friend_id”：对方的uid, ”message”：附言 }
	 * @param callback
	 */
	private native boolean friendAdd(String data, Object callback);

	/**
	 * 方法内容：不接收消息 到onPause();
	 */
	public native boolean NotAcceptMes();

	/**
	 * @Description: 头像的保存
	 * @param data
	 *            :图片地址的字符串数组
	 * @param callback
	 *            :在JniCallback 方法做相应的调用
	 */
	private native boolean downloadPic(String data, Object callback);


}
