/*
 * Shows a swipeable pager over UserDetailsActivity.urls, whose entries are maps holding
 * "large_photo" and "small_photo", starting at the "position" extra. onCreate runs setTitle before
 * init so that size is set before init builds one embedded ShowPoto activity per entry, passing
 * "position" and a "key" of 2. Pages are driven by broadcasts whose action names the page index:
 * the current page receives its URLs, a page the pager releases receives "Recyle", and every page
 * receives "Destroy" when the screen is left by the back key, the back button or a successful
 * delete. setTitle hides the delete button; native delete replies still reach JniCallback and are
 * handled on the UI thread.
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
import com.app.tanqo.UserDetailsActivity;
import com.app.tanqo.nativejni.IJniRegister;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class myPotoAct extends ActivityGroup implements IJniRegister{
	
	public List<View> listViews; // 图片组 
    /**
     * Entry count, copied from UserDetailsActivity.urls by setTitle; init's loop and getCount read
     * it, so it is 0 until setTitle runs.
     */
    int size;
	/**
	 * Index of the page on screen, from the intent at first and then from onPageSelected.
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
		// Order matters: setTitle fills size, and init run first would loop zero times and leave
		// the pager empty.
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
    		// Each page is a ShowPoto activity under its own id ("iamgeView0", "iamgeView1", ...),
    		// told its index and a "key" of 2.
    		String id="iamgeView"+i;
        	Intent intent = new Intent(myPotoAct.this,ShowPoto.class);
        	intent.putExtra("position", i);
        	intent.putExtra("key", 2);
        	
        	listViews.add(getView(id, intent));
    	}
    	mViewPager.setAdapter(mPagerAdapter=new MyPagerAdapter(listViews));

    	// 绑定回调 
    	mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    	mViewPager.setCurrentItem(curPosition);
    	
    	// Only index 0 needs the broadcast here: the pager already sits at item 0, so
    	// setCurrentItem(0) selects no new page and onPageSelected, which sends this broadcast for
    	// any other start index, does not fire.
    	if(curPosition==0)
    	{
    		Intent intent=new Intent();
    		intent.setAction("LoadImageByPosition_"+curPosition);
    		intent.putExtra("Large_url",UserDetailsActivity.urls.get(curPosition).get("large_photo"));
    		intent.putExtra("Small_url",UserDetailsActivity.urls.get(curPosition).get("small_photo"));
    		myPotoAct.this.sendBroadcast(intent);
    	}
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
	 * super.onBackPressed() finishes the activity first, then "Destroy" goes to every index; one
	 * Intent is reused with its action and extras overwritten each pass, so size 3 sends
	 * "LoadImageByPosition_0", "_1" and "_2".
	 */
	public void onBackPressed() {
		super.onBackPressed();
		 Intent intent = new Intent();
	        for(int i=0;i<size;i++)
	        {
	      	   	intent.setAction("LoadImageByPosition_"+i);
	      	   	intent.putExtra("Large_url","Destroy");
	      		intent.putExtra("Small_url","Destroy");
	      		sendBroadcast(intent);	
	        }
	}
	
	/**
	 * Keeps curPosition, the counter and the current page's image in step with swiping.
	 */
	public class MyOnPageChangeListener implements OnPageChangeListener {
        @Override
		public void onPageSelected(int position) {
        	curPosition=position;
        	setTitle();
    		Intent intent=new Intent();
    		intent.setAction("LoadImageByPosition_"+position);
    		// Reads the entry at the curPosition just assigned, so selecting index 3 sends
    		// "LoadImageByPosition_3" with entry 3's URLs.
    		intent.putExtra("Large_url",UserDetailsActivity.urls.get(curPosition).get("large_photo"));
    		intent.putExtra("Small_url",UserDetailsActivity.urls.get(curPosition).get("small_photo"));
    		myPotoAct.this.sendBroadcast(intent);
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
	        // The page being released gets "Recyle" in both URL extras before its view is
	        // detached; with the pager's default of one offscreen page, moving to index 2 releases
	        // index 0 and sends "LoadImageByPosition_0".
	        Intent intent = new Intent();
      	   	intent.setAction("LoadImageByPosition_"+position);
      	   	intent.putExtra("Large_url","Recyle");
      		intent.putExtra("Small_url","Recyle");
      		sendBroadcast(intent);	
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
	  * Runs again on every page change: hides the delete button, rewires the back button and
	  * re-reads size, then shows a 1-based counter, e.g. curPosition 0 of 4 entries gives "1/4".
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
			        // Same "Destroy" sweep over indices 0 to size-1 as the back key, sent before
			        // finish().
			        Intent intent = new Intent();
			        for(int i=0;i<size;i++)
			        {
			      	   	intent.setAction("LoadImageByPosition_"+i);
			      	   	intent.putExtra("Large_url","Destroy");
			      		intent.putExtra("Small_url","Destroy");
			      		sendBroadcast(intent);	
			        }
			        finish();
				}
			});
			size=UserDetailsActivity.urls.size();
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
						// nothing else changes. Any code other than "ok" shows the failure toast
						// and keeps the screen open.
						String code=jsonObj.getString("code") ;
						if(code.equals("ok")){
							Toast.makeText(myPotoAct.this, "删除成功", Toast.LENGTH_SHORT).show();
							// Every page gets "Destroy" before the screen closes.
							setResult(RESULT_OK);
					        Intent intent = new Intent();
					        for(int i=0;i<size;i++)
					        {
					      	   	intent.setAction("LoadImageByPosition_"+i);
					      	   	intent.putExtra("Large_url","Destroy");
					      		intent.putExtra("Small_url","Destroy");
					      		sendBroadcast(intent);	
					        }
							finish();
						}
						else{
							Toast.makeText(myPotoAct.this, "删除失败", Toast.LENGTH_SHORT).show();						
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} break;
				
			}
		}
	};
		
	}
