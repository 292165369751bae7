/*
 * Shows invitation request messages one page at a time. partyRequest asks the native partymessage
 * for the next page number. JniCallback parses the reply, updates the item counters and posts the
 * page to the handler, which merges it into listCanjia and the adapter on the UI thread. Stopping
 * at the bottom of the list while the footer is hidden asks for the next page; the footer stays
 * visible as a loading mark until a reply or the end of the data hides it.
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
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanqo.Adpter.MyBlindDateAdapter;
import com.app.tanqo.entity.MyBlindDateEntity;
import com.app.tanqo.nativejni.IJniRegister;
import com.app.tanqo.tools.ParserParm;
import com.app.tanqo.widget.TanqoLoading;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息中-邀约申请消息列表
 */
public class MsgBlindAct extends Activity implements IJniRegister {

    List<MyBlindDateEntity> listCanjia = new ArrayList<MyBlindDateEntity>();
    MyBlindDateAdapter adapter;
    ListView listviewCanjia;
    View Bootomview;
    boolean flag = false;
    /**
     * Number of items received so far, summed from the itemCount of each reply.
     */
    int mReceviceCount = 0;
    /**
     * Total reported by the server; starting at 1 stops the first partyRequest from reporting no
     * more data, since 0 < 1.
     */
    int mRecevicetotalItemCount = 1;
    /**
     * Number of the last page requested; the first request sends "1".
     */
    int mRecviceIndex = 0;
    private static final String TAG = "MsgBlindAct";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_blind);
        listviewCanjia = (ListView) findViewById(R.id.listviewCanjia);
        ((TextView) findViewById(R.id.tvTitle)).setText(this.getString(R.string.bindleMessage));
        findViewById(R.id.btBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        adapter = new MyBlindDateAdapter(this, listCanjia);

        listviewCanjia.setAdapter(adapter);
        listviewCanjia.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(MsgBlindAct.this, MyBlindDateDetailAct.class);
                // listCanjia must keep the adapter's order so that the position maps to the tapped
                // entry.
                i.putExtra("Serializable", listCanjia.get(position));
                startActivityForResult(i, requestCode);
            }
        });
        Bootomview = LayoutInflater.from(this).inflate(R.layout.list_bootom_item,
                null);
        Bootomview.setVisibility(View.GONE);
        listviewCanjia.addFooterView(Bootomview, null, false);
        listviewCanjia.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        // getCount includes the footer, so this holds when the footer row is the
                        // last one visible.
                        if (listviewCanjia.getLastVisiblePosition() == listviewCanjia.getCount() - 1) {
                            // A visible footer marks a request in flight, so stopping at the
                            // bottom again does not send a duplicate.
                            if (Bootomview.isShown() == false) {
                                Bootomview.setVisibility(View.VISIBLE);
                                partyRequest();
                                Log.i("qianmo", "Scroll to the listview bottom");
                            }
                        }
                        listviewCanjia.getFirstVisiblePosition();
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                if (firstVisibleItem + visibleItemCount == totalItemCount && flag == false) {
                    flag = true;
                } else {
                    flag = false;
                }
            }
        });
        partyRequest();
    }
   @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause--- ");
          // Called on every pause, including when the detail screen opens on top of this one.
          NotAcceptMes();
    }
    private void partyRequest() {
        // Example: with 20 of 25 received, 20 < 25, so the page number goes from 2 to 3 and that
        // page is requested; once 25 of 25 have arrived, a toast says there is no more data and no
        // request is sent.
        if (mRecevicetotalItemCount <= mReceviceCount) {
            Toast.makeText(getApplicationContext(), getString(R.string.Nomoredata), Toast.LENGTH_SHORT).show();
            Bootomview.setVisibility(View.GONE);
        } else {
            // Incremented before the call; a failure reply steps it back.
            mRecviceIndex += 1;
            TanqoLoading.showLoadingDialog(this);
            partymessage(String.valueOf(mRecviceIndex), this);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs on every finish, including the back button, so closing always uses the slide
        // animation.
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    private native boolean partymessage(String index, Object listener);     //拉取邀约列表

    private native boolean NotAcceptMes();

    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 0:
                    // A page that failed is asked for again at the next scroll to the bottom.
                    Bootomview.setVisibility(View.GONE);
                    mRecviceIndex -= 1;
                    break;
                case 1:
                    Bootomview.setVisibility(View.GONE);
                    List<MyBlindDateEntity> list = (List<MyBlindDateEntity>) msg.obj;
                    Log.i("qianmo", "收到的list==" + list.toString());
                    // Existing items go in front of the new page, so the list stays in arrival
                    // order, and listCanjia then refers to the merged list.
                    list.addAll(0, listCanjia);
                    listCanjia = list;
                    adapter.addList(list);
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Request code for the detail screen; onActivityResult only passes its result to the
     * superclass.
     */
    public static final int requestCode = 5;

    /**
     * Runs for every native reply, and the loading dialog is dismissed first so it closes on
     * success and failure alike. A non-"ok" code or unparsable data sends message 0, while an "ok"
     * reply under another callback name changes nothing.
     */
    @Override
    public void JniCallback(int ret, String data, int size, String callback) {
        Log.i("qianmo2", "JniCallback-ret:" + ret + "-data:" + data + "-size:" + size + "-callback:" + callback);

        TanqoLoading.dismissDialog();
        try {

            JSONObject re = new JSONObject(data);
            String resultCode = re.getString("code");
            JSONObject result;
            JSONArray arroy;

            if (resultCode.equals("ok")) {
                if (callback.equals("jni_partymessage")) {

                    result = (JSONObject) re.get("result");
                    // The counters are updated here, before the handler adds the items, so the
                    // next partyRequest check already sees the new totals.
                    mRecevicetotalItemCount = Integer.valueOf(result
                            .getString("totalItemCount"));
                    mReceviceCount += Integer.valueOf(result
                            .getString("itemCount"));
                    arroy = result.getJSONArray("data");
                    List<MyBlindDateEntity> list = ParserParm
                            .parsercreatedPartytList(arroy);
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = list;
                    handler.sendMessage(msg);
                }
            } else {
                handler.sendEmptyMessage(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(0);
        }
    }
}
