/*
 * Shows the user's received and sent red packets in two paged lists, one visible at a time,
 * switched by a two-button radio group. Each list asks a native method for its next page number
 * and keeps a fetched-versus-total count. The reply reaches JniCallback as JSON tagged by the
 * callback string, is parsed into MyPacketEntity objects and posted to a Handler, which appends
 * the page and hides the loading footer. Idle scrolling to a list's end shows the footer and
 * requests the next page. A failed page lowers the page index so that page is requested again.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanqo.Adpter.MyRedPacketAdapter;
import com.app.tanqo.entity.MyPacketEntity;
import com.app.tanqo.nativejni.IJniRegister;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyRedPacket extends Activity implements IJniRegister{
	private static final String TAG = "MyRedPacket";
	ListView listview;
	ListView listview_send;
	/**
	 * Backing lists handed to the two adapters; the item click handlers index into them by list
	 * position.
	 */
	List<MyPacketEntity> list=new ArrayList<MyPacketEntity>();
	List<MyPacketEntity> list_send=new ArrayList<MyPacketEntity>();
	ProgressBar progressBar;
    RadioGroup tab_Radiogroup;
    RadioButton tab_leftRadio,tab_rightRadio;
    MyRedPacketAdapter adapter;
    MyRedPacketAdapter adapter_send;
    View Bootomview,Bootomview_send;// 尾部布局
    boolean flag=false;//接收列表是否滑到底部
    boolean flag_send=false;//给予列表是否滑到底部

    int mReceviceCount=0;//接收列表已取回的条目数
    /**
     * The load-more gate compares the total with the fetched count. Before any reply, a receive
     * load-more therefore proceeds (1 > 0), while a send load-more is refused (0 <= 0).
     */
    int mRecevicetotalItemCount=1;//接收列表服务端返回的总数
    /**
     * Holds the last page index requested. It is raised before each request, so the first page
     * asked for is 1, and lowered again when that page fails.
     */
    int mRecviceIndex=0;//接收请求index标志位

    int mSendCount=0;//给予列表已取回的条目数
    int mSendTotalCount=0;//给予列表服务端返回的总数
    /**
     * Same raise-before-request, lower-on-failure scheme as mRecviceIndex, but for the sent list.
     */
    int mSendIndex=0;//给予请求index标志位
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_red_packet);
		listview=(ListView)findViewById(R.id.listview);
		listview_send=(ListView)findViewById(R.id.listview_send);
		TextView tvTitile = (TextView) findViewById(R.id.tvTitle);
		tvTitile.setText(getString(R.string.mypakacge));
		progressBar=(ProgressBar)findViewById(R.id.ProgressBar);
		tab_Radiogroup =(RadioGroup)findViewById(R.id.tab_Radiogroup);
		tab_leftRadio =(RadioButton)findViewById(R.id.tab_leftRadio);
		tab_rightRadio =(RadioButton)findViewById(R.id.tab_rightRadio);
		// The tab is checked before the change listener is attached further down, so no callback
		// fires here; that is why the list visibility is set by hand just below.
		tab_Radiogroup.check(R.id.tab_leftRadio);
		findViewById(R.id.btBack).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listview.setVisibility(View.VISIBLE);
		listview_send.setVisibility(View.GONE);
		
        // Each footer is added hidden. While it is visible it marks a page request in flight, and
        // the scroll handler will not send another until the Handler hides it again.
        Bootomview = LayoutInflater.from(this).inflate(R.layout.list_bootom_item,null);
        Bootomview.setVisibility(View.GONE);
        listview.addFooterView(Bootomview, null, false);

        Bootomview_send = LayoutInflater.from(this).inflate(R.layout.list_bootom_item,null);
        Bootomview_send.setVisibility(View.GONE);
        listview_send.addFooterView(Bootomview_send, null, false);
		
		// The third argument is false for the received adapter and true for the sent one. Footers
		// are added before setAdapter, which older ListView versions require.
		adapter = new MyRedPacketAdapter(this, list,false);
		listview.setAdapter(adapter);
		adapter_send=new MyRedPacketAdapter(this, list_send,true);
		listview_send.setAdapter(adapter_send);
        // Initial requests run with loadmore false, so they skip the no-more-data check and always
        // ask for page 1. They run only here, so resuming the activity fetches nothing new.
        receviceList(false);
        sendList(false);
        listview.setOnScrollListener(new AbsListView.OnScrollListener(){

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                switch(scrollState){
                    case SCROLL_STATE_FLING:break;//惯性滚动，快速滚动时状态持续的时间很短
                    case SCROLL_STATE_TOUCH_SCROLL:break;//触摸后滚动
                    case SCROLL_STATE_IDLE:
                        //滚动到最底部
                        if(listview.getLastVisiblePosition() == (listview.getCount() - 1)){
                            // Because the footer is visible during a request, a second idle at the
                            // bottom sends no duplicate request until the reply arrives or fails.
                            if(!Bootomview.isShown()){
                                //显示
                                Bootomview.setVisibility(View.VISIBLE);
                                //加载更多数据
                                  receviceList(true);
                                Log.i("qianmo", "Scroll to the listview bottom");
                            }
                        }
                        //当前顶部
                        listview.getFirstVisiblePosition();
                    break;
                }

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    //当lastView的时候
                    if ((firstVisibleItem + visibleItemCount == totalItemCount)&&!flag) {
                        flag = true;
                    } else {
                        flag = false;
                    }
            }
        });
 
        listview_send.setOnScrollListener(new AbsListView.OnScrollListener(){

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch(scrollState){
                    case SCROLL_STATE_FLING:break;//惯性滚动，快速滚动时状态持续的时间很短
                    case SCROLL_STATE_TOUCH_SCROLL:break;//触摸后滚动
                    case SCROLL_STATE_IDLE:
                        //滚动到最底部
                        if(listview_send.getLastVisiblePosition() == (listview_send.getCount() - 1)){
                            if(!Bootomview_send.isShown()){
                                //显示
                            	Bootomview_send.setVisibility(View.VISIBLE);
                                //加载更多数据
                                  sendList(true);
                                Log.i("qianmo", "Scroll to the listview bottom");
                            }
                        }
                        //当前顶部
                        listview_send.getFirstVisiblePosition();
                    break;
                }

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    //当lastView的时候
                    if ((firstVisibleItem + visibleItemCount == totalItemCount)&&!flag_send) {
                        flag_send = true;
                    } else {
                        flag_send = false;
                    }
            }
        });
		tab_Radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId==R.id.tab_leftRadio){
					listview.setVisibility(View.VISIBLE);
					listview_send.setVisibility(View.GONE);
				}else if(checkedId==R.id.tab_rightRadio){
					listview.setVisibility(View.GONE);
					listview_send.setVisibility(View.VISIBLE);
				}
			}
		});
		listview_send.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Position arg2 indexes list_send directly. Key 1 tells RedPacketDetail the entry
				// came from the sent list; the received list below passes 2.
				MyPacketEntity entiy=list_send.get(arg2);
				Intent i=new Intent(MyRedPacket.this,RedPacketDetail.class);
				i.putExtra("packetEntity", entiy);
				i.putExtra("key", 1);
				startActivity(i);
				
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				MyPacketEntity entiy=list.get(arg2);
				Intent i=new Intent(MyRedPacket.this,RedPacketDetail.class);
				i.putExtra("packetEntity", entiy);
				i.putExtra("key", 2);
				startActivity(i);
				
			}
		});
	}
    /**
     * Example: total 25 and fetched 20 raises mSendIndex and requests the next page. Once fetched
     * reaches 25, a load-more shows the no-more-data toast, hides the footer and requests nothing.
     */
    private void sendList(boolean loadmore){
        if (loadmore&&mSendTotalCount<=mSendCount) {
            Toast.makeText(getApplicationContext(),getString(R.string.Nomoredata),Toast.LENGTH_SHORT).show();
            Bootomview_send.setVisibility(View.GONE);
            return;
        }
        // The index is raised before the call, so the request carries the new page number. A
        // failure reply lowers it again in the Handler.
        mSendIndex =mSendIndex +1;
        giftGiveList("", this, mSendIndex);
    }
    /**
     * Mirrors sendList for the received list. Example: the first reply gives itemCount 10 and
     * totalItemCount 25, so fetched becomes 10. Load-more then requests page 2 (25 > 10), and
     * after page 3 brings fetched to 25 it stops.
     */
    private void receviceList(boolean loadmore){
        if (loadmore&&mRecevicetotalItemCount<=mReceviceCount) {
            Toast.makeText(getApplicationContext(),getString(R.string.Nomoredata),Toast.LENGTH_SHORT).show();
            Bootomview.setVisibility(View.GONE);
            return;
        }
        mRecviceIndex =mRecviceIndex+1;
        giftAcceptList("", this, mRecviceIndex);
    }
    /**
     * Each request passes this activity as its context argument. Its reply is handled in
     * JniCallback, which tells the two lists apart by the callback strings jni_giftAcceptList and
     * jni_giftGiveList.
     */
    private native boolean giftAcceptList(String key, Object context, int index);//礼物领取列表
    private native boolean giftGiveList(String key, Object context, int index);//礼物赠送列表
    private native boolean NotAcceptMes();//不再接收消息

    @Override
    public void onPause(){
        super.onPause();
        NotAcceptMes();
    }
    @Override
    public void finish(){
        super.finish();
        // The slide transition is applied after super.finish, so it covers the back button and the
        // default system back, which both end in finish.
        MyRedPacket.this.overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
    }
/**
 * Shared by both lists. A missing key in any item throws JSONException, which discards the whole
 * page. Note that subject is stored as the goal, nickname as the name and create_time as the time.
 */
public static List<MyPacketEntity> parserGiftAcceptList(JSONArray array) throws JSONException{
    List<MyPacketEntity> list=new ArrayList<MyPacketEntity>();
    for (int i=0;i<array.length();i++){
        MyPacketEntity packet=new MyPacketEntity();
        JSONObject itemObj = array.getJSONObject(i);
        packet.setGid(itemObj.getString("gid"));
        packet.setUser_id(itemObj.getString("user_id"));
        packet.setGoal(itemObj.getString("subject"));
        packet.setMoney(itemObj.getString("money"));
        packet.setName(itemObj.getString("nickname"));
        packet.setTime(itemObj.getString("create_time"));
        packet.setType(itemObj.getString("type"));
        packet.setparty_id(itemObj.getString("party_id"));
        list.add(packet);
    }
    return list;
}

    /**
     * Posting parsed pages here means adapter and footer changes run on the thread the activity
     * was built on, whichever thread delivers JniCallback. Cases 1 and 2 append a page; cases 3
     * and 4 undo the index raised for a failed request.
     */
    private Handler handler=new Handler(){
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    //领取
                    List<MyPacketEntity> list=(List<MyPacketEntity>)msg.obj;
                    Log.i("qianmo", "收到的list=="+list.toString());
                    Bootomview.setVisibility(View.GONE);
                    adapter.addList(list);
                    break;
                case 2:
                    //给予
                    List<MyPacketEntity> list_send=(List<MyPacketEntity>)msg.obj;
                    adapter_send.addList(list_send);
                    Bootomview_send.setVisibility(View.GONE);
                    break;
                case 3:
                    mRecviceIndex--;
                    Bootomview.setVisibility(View.GONE);
                    break;
                case 4:
                    mSendIndex--;
                    Bootomview_send.setVisibility(View.GONE);
                    break;
                default:break;
            }
        }
    };
    @Override
    public void JniCallback(int ret, String backcode, int size, String backstring) {
        Log.i("qianmo","JniCallback-ret:"+ret+",data:"+backcode+",size:"+size+",callback:"+backstring);
        try{
            // Parse errors, a code other than ok, or a missing result or data field all leave both
            // branches untaken and reach the failure handling below.
            JSONObject re = new JSONObject(backcode);
            // The return after posting is what keeps a successful page out of the failure messages
            // at the end of the method.
            if (re.getString("code").equals("ok")&&backstring.equals("jni_giftAcceptList")){
                JSONObject result=(JSONObject) re.get("result");
                JSONArray arroy = result.getJSONArray("data");
                List<MyPacketEntity> list=parserGiftAcceptList(arroy);
                // itemCount is added because each reply holds one page. totalItemCount replaces
                // the old value because the server sends the full total each time. Both are read
                // after the page parsed, so a page that fails counts nothing.
                mReceviceCount+=Integer.valueOf(result.getString("itemCount"));
                mRecevicetotalItemCount=Integer.valueOf(result.getString("totalItemCount"));
                Message msg = new Message();
                msg.what = 1;
                msg.obj = list;
                handler.sendMessage(msg);
                return;
            }
            if (re.getString("code").equals("ok")&&backstring.equals("jni_giftGiveList")){
                JSONObject result=(JSONObject) re.get("result");
                JSONArray arroy = result.getJSONArray("data");
                // Sent entries use the same parser and JSON layout as received ones.
                List<MyPacketEntity> list=parserGiftAcceptList(arroy);
                mSendCount+=Integer.valueOf(result.getString("itemCount"));
                mSendTotalCount=Integer.valueOf(result.getString("totalItemCount"));
                Message msg = new Message();
                msg.what = 2;
                msg.obj = list;
                handler.sendMessage(msg);
                return;
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        // The page failed: its footer goes and the same page is asked for on the next load-more.
        if (backstring.equals("jni_giftAcceptList")){
            handler.sendEmptyMessage(3);
        }else if (backstring.equals("jni_giftGiveList")){
            handler.sendEmptyMessage(4);
        }
    }
}
