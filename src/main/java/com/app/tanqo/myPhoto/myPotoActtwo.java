/*
 * Shows a swipeable pager over TrueRedPacketActivity.urls, whose entries are maps holding
 * "large_photo" and "small_photo", starting at the "position" extra, with a counter title and a
 * back button. onCreate runs setTitle first so that size is set before init builds one embedded
 * ShowPoto activity per entry. Each page gets its large URL, index and a "key" of 2 when it is
 * built. Only the starting page is sent a "LoadImageByPosition_" broadcast; later page changes
 * update curPosition and the title alone. setTitle hides the delete button, and native delete
 * replies still reach JniCallback and are handled on the UI thread by mHandler.
 */
package com.app.tanqo.myPhoto;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanqo.R;
import com.app.tanqo.ShowPoto;
import com.app.tanqo.TrueRedPacketActivity;
import com.app.tanqo.nativejni.IJniRegister;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class myPotoActtwo extends ActivityGroup implements IJniRegister{
	
	public List<View> listViews; // 图片组 
    /**
     * Entry count, copied from TrueRedPacketActivity.urls by setTitle; init's loop and getCount
     * read it, so it is 0 until setTitle runs.
     */
    int size;
	/**
	 * Index of the page on screen, from the intent at first and then from onPageSelected; it
	 * drives only the title counter after start-up.
	 */
	int curPosition;
	public native boolean photoDelete(String jobj,Object callback);
    public native boolean NotAcceptMes();

    ViewPager mViewPager;
    MyPagerAdapter mPagerAdapter;
    
	    
	/**
	 * Fetched in onCreate before init, because getView starts each page activity through it.
	 */
	LocalActivityManager manager = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState);
		setContentView(R.layout.layout_photoinfo);
		
		manager = getLocalActivityManager();
		curPosition = this.getIntent().getIntExtra("position", 0);

		// setTitle must run first: it fills size, and with size still 0 init would build no pages.
		setTitle();
		init();
	}
	
	@SuppressWarnings("deprecation")
	private void init()
	{
		mViewPager = (ViewPager)this.findViewById(R.id.viewpage);
    	// 将要分页显示的View装入数组中 
    	listViews = new ArrayList<View>();
    	
    	for(int i=0;i<size;i++)
    	{
    		// Ids run "iamgeView0", "iamgeView1", ..., one child activity per entry.
    		String id="iamgeView"+i;
        	Intent intent = new Intent(myPotoActtwo.this,ShowPoto.class);
        	// Entry i's large URL is passed with its index as "position" and a "key" of 2.
        	intent.putExtra("imageUrl", TrueRedPacketActivity.urls.get(i).get("large_photo"));
        	intent.putExtra("position", i);
        	intent.putExtra("key", 2);
        	listViews.add(getView(id, intent));
    	}
    	// 实例化 ViewPager 适配器 
    	mViewPager.setAdapter(mPagerAdapter=new MyPagerAdapter(listViews));

    	// 绑定回调 
    	mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    	mViewPager.setCurrentItem(curPosition);
    	
		// Sent once, for the starting index only, e.g. start 1 sends "LoadImageByPosition_1" with
		// entry 1's large and small URLs.
		Intent intent=new Intent();
		intent.setAction("LoadImageByPosition_"+curPosition);
		intent.putExtra("Large_url", TrueRedPacketActivity.urls.get(curPosition).get("large_photo"));
		intent.putExtra("Small_url", TrueRedPacketActivity.urls.get(curPosition).get("small_photo"));
    	myPotoActtwo.this.sendBroadcast(intent);

	}
	@SuppressWarnings({ "unchecked", "unused" })
	private void showAlert(String Title,String strTip)
	{
		final AlertDialog dlg= new AlertDialog.Builder(this).create();
		// show() comes before setContentView: AlertDialog installs its own layout when first
		// shown, so the custom layout set afterwards replaces it.
		dlg.show();
		Window window = dlg.getWindow();

		dlg.setCanceledOnTouchOutside(false);

		
		window.setContentView(R.layout.layout_alert_);

		TextView tvTitle = (TextView) window.findViewById(R.id.tvAlertTitle);
		tvTitle.setText(Title);
		
		TextView tvAlertContent = (TextView) window.findViewById(R.id.tvAlertContent);
		tvAlertContent.setText(strTip);
	
		Button ok= (Button)window.findViewById(R.id.btOK);
		ok.setOnClickListener(new OnClickListener() 
		{
			
			
			@Override
			public void onClick(View v)
			{
				dlg.dismiss();								
				JSONObject jsonObj = new JSONObject();
			}
		});
		
		Button cancel = (Button)window.findViewById(R.id.btCancel);
		cancel.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				dlg.dismiss();		
			}
		});
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * Unlike the starting page, a newly selected page gets no broadcast; only the index and
	 * counter change.
	 */
	public class MyOnPageChangeListener implements OnPageChangeListener {
		
        @Override
		public void onPageSelected(int position) {
        	curPosition=position;
        	setTitle();
        
        }
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}
	 /**
	  * Serves the views built once in init; getCount returns the outer size, not the list length,
	  * so both must match.
	  */
	 private class MyPagerAdapter extends PagerAdapter {
         
	        public List<View> mImageViewList;
	         
	        public MyPagerAdapter(List<View> mListViews) {
	            mImageViewList = mListViews;
	        }
	 
	        @Override
	        public void destroyItem(View container, int position, Object object) {
	        System.out.println("DESTROYITEM "+position);
	            ((ViewPager)container).removeView(mImageViewList.get(position));
	        }
	 
	        @Override
	        public void finishUpdate(View container) { }
	 
	        @Override
	        public int getCount() {
	            return size;
	        }
	 
	        @Override
	   
	        public Object instantiateItem(View container, int position) { 
	        System.out.println("instantiateItem "+position);
	            ((ViewPager)container).addView(mImageViewList.get(position), 0);
	            return mImageViewList.get(position);
	        }
	 
	        @Override
	        public boolean isViewFromObject(View arg0, Object arg1) {
	            // Identity comparison works because instantiateItem returns the page view itself
	            // as its key.
	            return arg0 == arg1;
	        }
	 
	        @Override
	        public void restoreState(Parcelable arg0, ClassLoader arg1) { }
	 
	        @Override
	 
	        public Parcelable saveState() {
	            return null;
	        }
	         
	        @Override
	        public void startUpdate(View container) { }
	 
	    }
	 /**
	  * Runs again on every page change: hides the delete button, rewires the back button, re-reads
	  * size and shows a 1-based counter, e.g. curPosition 4 of 6 entries gives "5/6".
	  */
	 private void setTitle(){
			ImageView delete = (ImageView)this.findViewById(R.id.btDeltwo);
			delete.setBackgroundResource(R.drawable.button_del);
			delete.setVisibility(View.GONE);
			
			//点击删除
			
			delete.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showAlert(getString(R.string.Doyouwanttodeletethispicture), null);
				}
			});
			
			findViewById(R.id.btBacktwo).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					finish();
				}
			});
			size=TrueRedPacketActivity.urls.size();
			((TextView)findViewById(R.id.tvTitletwo)).setText(""+(curPosition+1)+"/"+size);
		}
	 
	 
	public View getView(String id,Intent intent) {
	    	
    	// Starts the child activity under the given id inside this group and uses its window's
    	// decor view as the page.
    	return manager.startActivity(id, intent).getDecorView();
    }

	@Override
	public void JniCallback(int ret, String data, int ext, String topic) {
		Log.d("PhotoInfo","JniCallback-ret:"+ret+"-data:"+data+"-size:"+ext+"callback:"+topic);		
		Message msg = new Message();
		msg.what = 0;
		msg.obj = data;
		mHandler.sendMessage(msg);
		
	}
	
	/**
	 * Created with the activity, so it is bound to the looper of the thread that constructs the
	 * activity.
	 */
	Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);			
			switch (msg.what)
			{
				case 0:
				{
					String strData = (String)msg.obj;
					try {
						
						JSONObject jsonObj = new JSONObject(strData);																				
						// getString throws when "code" is missing; the catch prints the error and
						// no toast appears. "ok" sets RESULT_OK for the caller and closes the
						// screen.
						String code=jsonObj.getString("code") ;
						if(code.equals("ok")){
							Toast.makeText(myPotoActtwo.this, "删除成功", Toast.LENGTH_SHORT).show();
							// Any code other than "ok" only shows the failure toast.
							setResult(RESULT_OK);
							finish();
						}
						else{
							Toast.makeText(myPotoActtwo.this, "删除失败", Toast.LENGTH_SHORT).show();						
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} break;
				
			}
		}
	};
		
	}
