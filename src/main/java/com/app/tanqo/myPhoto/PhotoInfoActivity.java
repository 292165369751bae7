/*
 * Shows a swipeable full-screen pager over the photos in MyPhotoListActivity.photoList, starting
 * at the index passed as the "position" extra, and lets the user delete the photo on screen.
 * onCreate runs setTitle before init because setTitle sets size, the page count that init's loop
 * and the adapter both read. Each page is the decor view of an embedded ImageViewActivity, and
 * each time a page becomes current a broadcast named after its index carries that photo's large
 * and small URLs. Deletion runs from the delete button through a confirmation dialog to the native
 * photoDelete, whose reply arrives in JniCallback and is handled on the UI thread by mHandler.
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
import com.app.tanqo.nativejni.IJniRegister;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoInfoActivity extends ActivityGroup implements IJniRegister{
	
	public List<View> listViews; // 图片组 
    /**
     * Photo count, copied from the shared photo list by setTitle; init's loop and getCount read
     * it, so it stays 0 until setTitle has run.
     */
    int size;
	/**
	 * Index of the page on screen, set from the intent in onCreate and by onPageSelected; it picks
	 * the title number and the photo whose pid is sent for deletion.
	 */
	int curPosition;
	/**
	 * Takes the request JSON and an object whose JniCallback receives the reply; this activity
	 * passes itself.
	 */
	public native boolean photoDelete(String jobj,Object callback);
	public native boolean NotAcceptMes();
    ViewPager mViewPager;
    MyPagerAdapter mPagerAdapter;
    
	/**
	 * Fetched in onCreate before init, because getView starts every page activity through it.
	 */
	LocalActivityManager manager = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState);
		setContentView(R.layout.layout_photoinfo);
		
		manager = getLocalActivityManager();
		curPosition = this.getIntent().getIntExtra("position", 0);
		// setTitle must come first: it fills size, and with size still 0 init would build no pages
		// at all.
		setTitle();
		init();
	}
	
	@SuppressWarnings("deprecation")
	private void init()
	{
		mViewPager = (ViewPager)this.findViewById(R.id.viewpage);
    	// 将要分页显示的View装入数组中 
    	listViews = new ArrayList<View>();
    	
    	// One child activity per photo, each under its own id ("iamgeView0", "iamgeView1", ...)
    	// and told its index through the "position" extra.
    	for(int i=0;i<size;i++)
    	{
    		String id="iamgeView"+i;
        	Intent intent = new Intent(PhotoInfoActivity.this,ImageViewActivity.class);
        	intent.putExtra("position", i);
        	listViews.add(getView(id, intent));
    	}
    	// 实例化 ViewPager 适配器 
    	mViewPager.setAdapter(mPagerAdapter=new MyPagerAdapter(listViews));

    	// 绑定回调 
    	mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    	mViewPager.setCurrentItem(curPosition);
    	
		// The action name carries the page index, so starting at index 2 sends
		// "LoadImageByPosition_2" with photo 2's large and small URLs.
		Intent intent=new Intent();
		intent.setAction("LoadImageByPosition_"+curPosition);
		intent.putExtra("Large_url",
				MyPhotoListActivity.photoList.getmPhotos()
				.get(curPosition).getLarge_photo());
		intent.putExtra("Small_url",
				MyPhotoListActivity.photoList.getmPhotos()
				.get(curPosition).getSmall_photo());
		this.sendBroadcast(intent);	
	}
	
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
		// setTitle passes null as the tip, which leaves the body text empty.
		tvAlertContent.setText(strTip);
	
		Button ok= (Button)window.findViewById(R.id.btOK);
		ok.setOnClickListener(new OnClickListener() 
		{
			
			
			@Override
			public void onClick(View v)
			{
				dlg.dismiss();								
				// The request is {"pid": pid of the photo at curPosition}; the outcome comes back
				// later through JniCallback, not through this call.
				JSONObject jsonObj = new JSONObject();
				try {
					jsonObj.put("pid",MyPhotoListActivity.photoList.getmPhotos()
							.get(curPosition).getPid());
					photoDelete(jsonObj.toString(),PhotoInfoActivity.this);

				} catch (JSONException e) {
					e.printStackTrace();
				}			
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
		NotAcceptMes();
	}
	
	/**
	 * Keeps curPosition, the title counter and the current page's image in step with swiping.
	 */
	public class MyOnPageChangeListener implements OnPageChangeListener {
		
        @Override
		public void onPageSelected(int position) {
        	curPosition=position;
        	setTitle();
        
        	// Same broadcast as init's, for the newly selected page: selecting index 4 sends
        	// "LoadImageByPosition_4" with photo 4's URLs.
        	Intent intent=new Intent();
  		   	intent.setAction("LoadImageByPosition_"+position);
	       	intent.putExtra("Large_url", 
	       			MyPhotoListActivity.photoList.getmPhotos()
	       			.get(position).getLarge_photo());
	       	intent.putExtra("Small_url", 
	       			MyPhotoListActivity.photoList.getmPhotos()
	       			.get(position).getSmall_photo());
	       	PhotoInfoActivity.this.sendBroadcast(intent);
	       	System.out.println("sendbarodcast-Large_url:"+MyPhotoListActivity.photoList.getmPhotos().get(position).getLarge_photo()
	       			+",Small_url:"+MyPhotoListActivity.photoList.getmPhotos().get(position).getSmall_photo());
        }

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}
	 /**
	  * Serves the views built once in init; pages are attached and detached but never rebuilt, and
	  * getCount reads the outer size rather than the list length, so both must agree.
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
	  * Runs again on every page change: it rewires the delete and back buttons, re-reads size from
	  * the shared list and shows a 1-based counter, e.g. curPosition 2 of 5 photos gives "3/5".
	  */
	 private void setTitle(){
			ImageView delete = (ImageView)this.findViewById(R.id.btDeltwo);
			delete.setBackgroundResource(R.drawable.button_del);
			delete.setVisibility(View.VISIBLE);
			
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
			size=MyPhotoListActivity.photoList.getmPhotos().size();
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
						// getString throws when "code" is missing; the catch below then leaves the
						// screen as it is with no toast. "ok" sets RESULT_OK for the caller and
						// closes; any other code only shows the failure toast.
						String code=jsonObj.getString("code") ;
						if(code.equals("ok")){
							Toast.makeText(PhotoInfoActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
							setResult(RESULT_OK);
							finish();
						}
						else{
							Toast.makeText(PhotoInfoActivity.this, "删除失败", Toast.LENGTH_SHORT).show();						
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} break;
				
			}
		}
	};
		
	}
