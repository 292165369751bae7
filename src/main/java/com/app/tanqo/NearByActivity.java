/*
 * Shows a paged list of nearby users. Pages are fetched through native calls that answer in
 * JniCallback, and mHandler then handles each answer on the UI thread. The first page comes in the
 * launching intent, and later pages are requested with the saved post JSON and page index when the
 * list is scrolled to the end or the more button is pressed. A filter screen returns criteria that
 * rebuild the post JSON, reset the paging counters and clear the list. Avatars are read from a
 * local file when the native lookup finds one; otherwise they are queued for a native download.
 */
package com.app.tanqo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanqo.Adpter.downLoadManager;
import com.app.tanqo.nativejni.IJniRegister;
import com.app.tanqo.tools.AnimUtils;
import com.app.tanqo.tools.Constant;
import com.app.tanqo.tools.SharedPreferenceUtils;
import com.app.tanqo.widget.TanqoLoading;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearByActivity extends Activity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, IJniRegister
{
	private static final String TAG = "NearByActivity";
	/**
	 * Request code for the filter screen; onActivityResult only acts on results that carry this
	 * code.
	 */
	public static final int NearByequestCode = 4; //搜索
	/**
	 * Filter value that means no restriction, so the matching key is left out of the request JSON.
	 */
	private static final String Unlimited = "不限";
	/**
	 * A goal equal to this value is also left out of the request, the same as Unlimited.
	 */
	private static final String love = "约会婚恋";
    List<NearByData> mNearbyData;
    MyAdapter adapter;
    Thread currentThread;
    ListView lv;
    View footer;
    int size=1;
    /**
     * Total matching records reported by the server; getMore stops paging once mPrtCount reaches
     * it.
     */
    int mTotalItemCount = 0; //总的查询出记录条数
    /**
     * Running sum of itemCount over every page loaded since the last reset. For example, pages of
     * 10, 10 and 5 against a total of 25 leave it at 25, so the next getMore only shows the
     * no-more-data toast.
     */
    int mPrtCount = 0;  //当前页显示的记录条数
    private String mJsonData;
    /**
     * Request body reused by every getMore call; it is replaced whenever a filter result arrives.
     */
    private String mPostJson = null; //上次请求的post信息
    private int mPostPageIndex = 0;  //上次分页请求的页码
    
    private downLoadManager mdownLoadManager = new downLoadManager();
    
    /**
     * Runs on the thread that created the activity. It receives a two-element list from
     * ImageRunnable, with the ImageView at index 0 and the Bitmap at index 1, so both sides must
     * keep that order.
     */
    Handler mHandler2 = new Handler(){
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				List<Object> object = (List<Object>) msg.obj;
				Bitmap bt = (Bitmap)object.get(1);
				ImageView view = (ImageView) object.get(0);
				view.setImageBitmap(AnimUtils.toRoundBitmap(bt));
				break;
			default:
				break;
			}
		}
    };
	boolean flag = false;
    /**
     * 功  能：网络请求后获取数据的消息处理器
     */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			switch (msg.what) 
			{
			case 1:
				TanqoLoading.dismissDialog();
				String data2 = (String)msg.obj;
	            
	            MoreMessage(data2);
				break;
			case 2:
				String data3 = (String)msg.obj;
	            
	            CallbackMessage(data3);
				break;
			// Also sent by MoreMessage when the reply code is neither ok nor error.
			case 3:  //网络请求超时消息
				TanqoLoading.dismissDialog();
	            Toast.makeText(NearByActivity.this, "网络超时", Toast.LENGTH_LONG).show();
				break;
			case 4:  //音频、图片下载消息
				String data4 = (String)msg.obj;
				// Passes a finished download result back to the download manager so it can update
				// the views waiting on that file.
				mdownLoadManager.updateData(data4, true);
				break;
			default:
				break;
			}
		}
	};
		
	/**
	 * 功  能：初始化界面
	 * 参  数:	无
	 * 返回值：	无
	 */
	private void initWidget()
	{
		// Finds the list and inflates the footer but does not attach it; InitAdapter adds it and
		// removes it again.
		lv = (ListView) this.findViewById(R.id.list);
		footer = getLayoutInflater().inflate(R.layout.sample_list_item, null);
		
		ImageView screening = (ImageView) this.findViewById(R.id.btDeltwo);
		screening.setVisibility(View.VISIBLE);
		screening.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View arg0) {
				// The result comes back in onActivityResult under NearByequestCode.
				Intent i = new Intent(NearByActivity.this, ScreeningAct.class);
				i.putExtra("key", 2);
				startActivityForResult(i, NearByequestCode);
			}
		});

		ImageButton btBacktwo =(ImageButton) this.findViewById(R.id.btBacktwo);
		btBacktwo.setVisibility(View.VISIBLE);
		btBacktwo.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * 功  能：lisview数据初始化
	 * 参  数:	jsonData 列表数据
	 * 返回值：	无
	 */
	@SuppressLint("NewApi")
	private void initData(String jsonData) 
	{
		//加载完成后加载items
		if(lv != null) {			
			// Parses one page of JSON and appends its rows to mNearbyData. If a top-level field
			// fails to parse, the fields read before it keep their values and jArray stays null,
			// so no rows are added. The adapter is only refreshed when rows arrived or a filter
			// reset cleared the list, so an empty filtered page still shows an empty list.
			String pageSize = null;
			JSONArray jArray = null;
			try {
				JSONObject json = new JSONObject(jsonData);
				mTotalItemCount = Integer.valueOf(json.getString("totalItemCount"));
				pageSize = json.getString("pageSize");
				// Adds to the count instead of replacing it, because pages accumulate in the same
				// list.
				mPrtCount += Integer.valueOf(json.getString("itemCount"));
				jArray = json.getJSONArray("data");
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			Log.d(TAG,"totalItemCount:"+mTotalItemCount+"-pageSize:"+pageSize+"-itemCount:"+mPrtCount);
			
			int length = 0;
			if (jArray != null)
				length = jArray.length();
	
			if(mNearbyData != null) {
				
				// Set by onActivityResult, so the first page of a new filter replaces the old rows
				// instead of being appended to them.
				if(mIsResult) {
					mNearbyData.clear();
				}
				
				for (int i=0; i<length; i++)
				{
					try {
						JSONObject jitem =  (JSONObject) jArray.get(i);
						String uid = jitem.getString("uid");
						String nickname = jitem.getString("nickname");
						String sex = jitem.getString("sex");
						String prov = jitem.getString("prov");
						String city = jitem.getString("city");
						String birthday = jitem.getString("birthday");
						String small_photo = jitem.getString("small_photo");
						String large_photo = jitem.getString("large_photo");
						String longitude  = jitem.getString("longitude");
						String latitude  = jitem.getString("latitude");
						
						appendData(new NearByData(uid,nickname,sex,prov,city,birthday,small_photo,large_photo,longitude,latitude));
					} catch (JSONException e) {
						e.printStackTrace();
					}					
		    	 } 
			}
			
			if((length > 0) || mIsResult) {
				adapter.notifyDataSetChanged();
			}
			
			// Cleared so that later pages of the same filter are appended.
			mIsResult = false;
		}
	}
	
	/**
	 * 功  能：lisview适配器初始化
	 * 参  数:	无
	 * 返回值：	无
	 */
	private void InitAdapter()
	{
    	// Must run after initWidget, because it uses lv and footer, and before initData, which
    	// fills mNearbyData.
    	mNearbyData = new ArrayList<NearByData>();
    	adapter = new MyAdapter();
    	// The footer is attached before setAdapter so the list is set up to carry footer views,
    	// then it is removed so that none shows at first.
    	lv.addFooterView(footer,null,false);
    	lv.setAdapter(adapter);
    	lv.removeFooterView(footer);
    	lv.setFooterDividersEnabled(false);
	}
	
	/**
	 * 功  能：数据添加到适配器集合中
	 * 参  数:	data 附近的人数据
	 * 返回值：	无
	 */
	private void appendData(NearByData data)
	{
		mNearbyData.add(data);
	}
	
	/**
	 * 功  能：下载图片，下载完成后将图片与图片控件通过mHandler2发送显示
	 */
    class ImageRunnable implements Runnable
    {
        /**
         * Downloads the image bytes off the UI thread and hands the view and decoded bitmap to
         * mHandler2, which rounds the bitmap and sets it. If the download fails, nothing is
         * posted.
         */
        private ImageView mImage = null;
        private String imageurl = null;

        ImageRunnable(String url ,ImageView image)
        {
            imageurl = url ;
            mImage = image;
        }

         @Override
         public void run()
         {
            byte[] data = null;
            try {
                data = Constant.getImage(imageurl);
            } catch (Exception e) {
                e.printStackTrace();
            }

       	if (data != null)
       	 {
       	     Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
       	     List<Object> obj = new ArrayList<Object>();
       	     obj.add(mImage);
       	     obj.add(bitmap);
       	     Message msg = new Message();
       	     msg.what = 1;
       	     msg.obj = obj;
       	     mHandler2.sendMessage(msg);
       	 }
        }
    }


    
    /**
     * Each row maps directly to an entry of mNearbyData by position, and getItemId returns that
     * position.
     */
    class MyAdapter extends BaseAdapter
    {

        public int getCount()
        {
        	return mNearbyData.size();
        }
        
        public Object getItem(int position)
        {
        	Log.i("NearByActivity","position:"+position);
        	return mNearbyData.get(position);
        	}
        
        public long getItemId(int position) {
        	return position;
        }

        /**
         * Recycled views keep their old image, so every path either sets a new bitmap or clears it
         * to null before showing a placeholder. Name and birthday text turn DeepSkyBlue when the
         * sex matches R.string.set_nan, and red otherwise. The age is computed from a birthday in
         * yyyy-MM-dd form and has 岁 appended.
         */
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view;
            if ( convertView == null)
            {
                view = getLayoutInflater().inflate(R.layout.nearby_list_item, null);
            }
            else
            {
                view = convertView;
            }

            TextView name = (TextView)view.findViewById(R.id.tv_name);
            name.setText(mNearbyData.get(position).mNickname);
            
            TextView birthday = (TextView)view.findViewById(R.id.tv_birthday);
            TextView sex = (TextView)view.findViewById(R.id.tv_sex);
            sex.setText(mNearbyData.get(position).mSex);
            if(mNearbyData.get(position).mSex.equals(getString(R.string.set_nan))) {
            	sex.setTextColor(Color.parseColor("#00BFFF")); //DeepSkyBlue
            	birthday.setTextColor(Color.parseColor("#00BFFF"));
            }else {
            	sex.setTextColor(Color.RED);
            	birthday.setTextColor(Color.RED);
            }
            ImageView iv_icon = (ImageView)view.findViewById(R.id.iv_icon);
            birthday.setText(String.valueOf(AnimUtils.getAge(mNearbyData.get(position).mBrithday, "yyyy-MM-dd"))+"岁");
            
            TextView tv_prov = (TextView)view.findViewById(R.id.tv_prov);
            tv_prov.setText(mNearbyData.get(position).mProv);
            
            TextView tv_city = (TextView)view.findViewById(R.id.tv_city);
            tv_city.setText(mNearbyData.get(position).mCity);
            
            // With no small photo, only the gender placeholder is shown. Otherwise fileExist gives
            // a local path for an image already on disk, or null when it must be downloaded.
            if(mNearbyData.get(position).mSmall_photo!=null&&!mNearbyData.get(position).mSmall_photo.equals(""))
            {
                String localPath = fileExist(mNearbyData.get(position).mSmall_photo);
                if (localPath == null){
                	iv_icon.setImageBitmap(null);
                	if(mNearbyData.get(position).mSex.equals(getApplication().getString(R.string.Female))) {
                		iv_icon.setBackgroundResource(R.drawable.woman_72);
                	}else {
                		iv_icon.setBackgroundResource(R.drawable.man_72);
                	}
                	
                    // The placeholder stays until the download reply reaches mDownLoadManager
                    // through message 4.
                    DownLoadPic(mNearbyData.get(position).mSmall_photo, iv_icon);
                }else {
                	byte[] data = null;
                    try {
                        data = Constant.getByteFromFile(localPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                	
                    if ( data != null )
                        {
                            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                            iv_icon.setImageBitmap(AnimUtils.toRoundBitmap(bitmap));
                    }
                }
            }else {
            	iv_icon.setImageBitmap(null);
            	if(mNearbyData.get(position).mSex.equals(getApplication().getString(R.string.Female))) {
            		iv_icon.setBackgroundResource(R.drawable.woman_72);
            	}else {
            		iv_icon.setBackgroundResource(R.drawable.man_72);
            	}
            }
            
            return view;
        }
    }
    
    /**
	 * 功  能：将图片加入下载队列，需要下载时发起下载请求
	 * 参  数:	file 图片文件
	 *        image 显示图片的view
	 * 返回值：	无
	 */
    public void DownLoadPic(String file, ImageView image)
    {
    	// Only a non-null url from the manager triggers a native request. The url is sent as a
    	// one-element JSON array, and this activity receives the reply in JniCallback with type
    	// downloadPic.
    	String url = mdownLoadManager.addDownLoad(file, image);
    	if(url != null) {
    		JSONArray jarray = new JSONArray();
        	try {
				jarray.put(0, url);
				downloadPic(jarray.toString(),NearByActivity.this);
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    }
    
 	/**
 	 * 功  能：附近的人数据
 	 */
    class NearByData
	{
    	/**
    	 * One parsed row of the data array. Every field holds the raw string taken from the JSON.
    	 */
    	public String mUid;
		public String mNickname;
		public String mSex;
		public String mProv;
		public String mCity;
		public String mBrithday;
		public String mSmall_photo;
		public String mLarge_photo;
		public String mLongitude;
		public String mLatitude;
		
		NearByData(String uid, String nickname, String sex, String prov, String city, String brithday, String small_photo, String large_photo, String longitude, String latitude)
		{
			this.mUid = uid;
			this.mNickname = nickname;
			this.mSex = sex;
			this.mProv = prov;
			this.mCity = city;
			this.mBrithday = brithday;
			this.mSmall_photo = small_photo;
			this.mLarge_photo = large_photo;
			this.mLongitude = longitude;
			this.mLatitude = latitude;
		}
	}

		
	/**
	 * Has no effect; list paging is driven by the anonymous scroll listener set in onCreate.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) 
	{
		switch(scrollState)
        {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE :
                break;
        }
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) 
	{
	}
	
	 @Override
	 public void onItemClick(AdapterView<?> parent, View view, int position,
			 long id) {
		 
		 // Only the uid is sent. The native reply arrives as jni_UserDetails, and CallbackMessage
		 // then opens UserDetailsActivity.
		 JSONObject param = new JSONObject();
		 try {
		 	param.put("uid", mNearbyData.get(position).mUid); 
		 } catch(JSONException e){
		 	e.printStackTrace();
		 }
		 
		 Log.d(TAG, "param-"+param);
		 UserDetails(param.toString(), NearByActivity.this, -1);
	}
	
	@Override
	public void onPause() 
	{
		super.onPause();
		// Native call made every time the activity pauses.
		NotAcceptMes();
	}
	
	/**
	 * Waits two seconds, then removes the footer and refreshes the list on the UI thread.
	 */
	class DataLoadThread extends Thread 
	{
		@Override
		public void run() 
		{
			try {
				Thread.sleep(2000);
				NearByActivity.this.runOnUiThread(new Runnable()
								{
									public void run()
								     {
										 lv.removeFooterView(footer);
										 adapter.notifyDataSetChanged();
								     }
								});					
				
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearby_layout);

		((TextView) this.findViewById(R.id.tvTitletwo)).setText(getString(R.string.The_people_nearby));
		this.findViewById(R.id.btBacktwo).setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The launching screen supplies the first page, plus the post body and page index that
		// getMore continues from.
		Intent intent = getIntent();
		if(intent != null)
		{
			Bundle bundle = intent.getExtras();
			if(bundle != null)
			{
				mJsonData = bundle.getString("json");
				mPostJson = bundle.getString("PostJson");
				mPostPageIndex = bundle.getInt("PostPageIndex");
			}
		}
		
		initWidget();
		
		InitAdapter();
		
		initData(mJsonData);
		
		lv.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) 
			{
				switch(scrollState)
				{
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE :
					//判断滚动到底部
					if(lv.getLastVisiblePosition() == (lv.getCount()-1) && !footer.isShown())
					{
						footer.setVisibility(View.VISIBLE);
						getMore();
						Log.i("qianmo","Scroll to the listview bottom");
					}

					int firstVisibleItem = lv.getFirstVisiblePosition();
					break;
				}					 
			}
			
			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
			{ 
				 // While the last row stays visible, consecutive callbacks switch flag between
				 // true and false.
				 if((firstVisibleItem+visibleItemCount==totalItemCount)&&flag==false) 
				 { 
				    flag = true;   
				   
				 } else{ 
				    flag = false; 
				 } 
			}
		});
		
		lv.setOnItemClickListener(this);
		
		// Gives a way to load the next page without scrolling.
		Button more = (Button)findViewById(R.id.nearby_more);
		more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				getMore();
			}
		});
	}
	
	/**
	 * Sends nothing once every record has been counted. Otherwise it advances the page index
	 * before the native call, so a reset index of 0 requests page 1.
	 */
	private void getMore() 
	{
		 if(mTotalItemCount <= mPrtCount) 
		 {
			Toast.makeText(getApplicationContext(), getString(R.string.Nomoredata), Toast.LENGTH_SHORT).show();
		 }
		 else
		 {
			mPostPageIndex++;
		 	More(mPostJson, mPostPageIndex, NearByActivity.this, -1);
		 }
	}
	
	/**
	 * 功  能：网络调用后的回调函数
	 * 参  数:	data  回调的数据
	 *        size  返回的数据大小
	 *        type  方法类型
	 * 返回值：	无
	 */
    @Override
    public void JniCallback(int ret, String data, int size, String type) 
    {    
    	// Native replies may arrive off the UI thread, so each is posted to mHandler. An
    	// unrecognised type leaves what at 0, which the handler ignores.
    	Log.i("qianmo2","JniCallback-data:"+data+"-size:"+size+"-type:"+type); 
    	Message msg = new Message();
    	if(type.equals("jni_More")) {
    		msg.what = 1;
    	}else if(type.equals("jni_UserDetails")){
    		msg.what = 2;
    	}else if(type.equals("downloadPic")) {
    		msg.what = 4;
    	}
    	msg.obj = data;
    	mHandler.sendMessage(msg);
    }
    
    /**
     * Handles a page reply: ok loads the result into the list, and error joins the mobile messages
     * line by line. For example, ["a","b"] becomes "a\nb" in a tip dialog. An unparseable reply
     * shows DataError, and any other code is treated as a timeout.
     */
    private void MoreMessage(String data)
    {
        String ret = null;
        JSONObject json = null;

        try {
            json = new JSONObject(data);
            ret = json.getString("code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    	
        if(ret == null)
        {
            Constant.ShowTipDialog(NearByActivity.this, getString(R.string.DataError));
        }
        else if(ret.equals("ok"))
        {
        	String result = "";
        	try {
                // If result is missing, initData receives an empty string and adds no rows.
                result = json.getString("result");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            initData(result);
            
            Toast.makeText(getApplicationContext(), getString(R.string.Datareturnsuccess), Toast.LENGTH_SHORT).show();
        }
        else if(ret.equals("error"))
        {
            if(json != null ) {
                try {
                    String error = json.getString("error");
                    JSONObject errorJson = new JSONObject(error);
                    JSONArray jArray = errorJson.getJSONArray("mobile");
                    int length = jArray.length();

                    String tip = null;
                    for(int i=0; i<length; i++)
                    {
                        tip = (tip == null ? "" : tip) + jArray.getString(i);
                        if((i+1)<length)
                        {
                            tip += "\n";
                        }
                    }
                    
                    if(tip != null) {
                        Constant.ShowTipDialog(NearByActivity.this, tip);
                    }
                    
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }
        else {
        	mHandler.sendEmptyMessage(3);
        }
    }
    
    /**
     * Follows the same code handling as MoreMessage, but an ok reply opens UserDetailsActivity
     * with the result as its json extra. An unknown code does nothing here.
     */
    private void CallbackMessage(String data)
    {
        String ret = null;
        JSONObject json = null;

        try {
            json = new JSONObject(data);
            ret = json.getString("code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    	
        if(ret == null)
        {
            Constant.ShowTipDialog(NearByActivity.this, getString(R.string.DataError));
        }
        else if(ret.equals("ok"))
        {
        	String result = "";
        	try {
                result = json.getString("result");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
    		Intent intent = new Intent(NearByActivity.this, UserDetailsActivity.class);
    		Bundle bundle = new Bundle();
    		bundle.putString("json", result);
    		intent.putExtras(bundle);
    		startActivity(intent);
    		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
        else if(ret.equals("error"))
        {
            if(json != null ) {
                try {
                    String error = json.getString("error");
                    JSONObject errorJson = new JSONObject(error);
                    JSONArray jArray = errorJson.getJSONArray("mobile");
                    int length = jArray.length();

                    String tip = null;
                    for(int i=0; i<length; i++)
                    {
                        tip = (tip == null ? "" : tip) + jArray.getString(i);
                        if((i+1)<length)
                        {
                            tip += "\n";
                        }
                    }
                    
                    if(tip != null) {
                        Constant.ShowTipDialog(NearByActivity.this, tip);
                    }
                    
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }
    
	/**
	 * Adds the back slide animation to every close of the screen, including the back buttons.
	 */
	@Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
    }
	
	/**
	 * True from a filter result until the next initData call.
	 */
	private boolean mIsResult = false;
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
		super.onActivityResult(requestCode, resultCode, data); 
		if(data != null) 
		{
			switch (requestCode) {
			case NearByequestCode:
				Bundle bun = SharedPreferenceUtils.getLat(this);
				// The filter is only applied when stored latitude and longitude are both non-empty
				// and not "0"; otherwise the result is dropped.
				if (!bun.getString("lat").equals("0")&&!bun.getString("lat").equals("")&&!bun.getString("lon").equals("")&&!bun.getString("lon").equals("0"))
			    {
					Log.i("qianmo2", "lat=="+bun.getString("lat")+"--lon=="+bun.getString("lon"));  
					 
					mIsResult = true;
					JSONObject param = new JSONObject();
					JSONObject value = new JSONObject();
					try {
						if(!data.getStringExtra("mGender").equals(Unlimited)) {
							param.put("sex", data.getStringExtra("mGender"));
							
						}
						// The goal is left out when it is either the no-limit value or the love
						// value.
						if(!(data.getStringExtra("mGoal").equals(Unlimited)||data.getStringExtra("mGoal").equals(love))) {
							param.put("goal", data.getStringExtra("mGoal"));
						}
						if(!data.getStringExtra("minAge").equals(Unlimited)) {
							param.put("ageMin", data.getStringExtra("minAge"));
						}
						if(!data.getStringExtra("maxAge").equals(Unlimited)) {
							param.put("ageMax", data.getStringExtra("maxAge"));
						}
						param.put("longitude", bun.getString("lon"));
						param.put("latitude", bun.getString("lat"));
						// The criteria are wrapped under User to form the post body.
						value.put("User", param);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					mPostJson = value.toString();
					// Index 0 makes getMore request page 1. A total of 1 against a count of 0 lets
					// its guard pass before the real total is known.
					mPostPageIndex = 0;
					mTotalItemCount = 1;
					mPrtCount = 0;
					getMore();
					// Dismissed by mHandler when the page reply (1) or a timeout (3) arrives.
					TanqoLoading.showLoadingDialog(NearByActivity.this);
			    }
				break;
			default:
				break;
			}
		}
	}
	
    /**
     * Requests a page of results; the reply comes back through JniCallback with type jni_More.
     */
    public native boolean More(String jsonParam, int pageIndex, Object methodInstance, int iTime);
    
    private native boolean downloadPic(String jsonParam, Object methodInstance);
    
    public native String fileExist(String file);
    
    public native boolean NotAcceptMes();
    
    public native boolean UserDetails(String jsonParam, Object methodInstance, int iTime);
    
}
