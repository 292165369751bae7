/*
 * Shows a user's profile and fills the title, avatar and detail buttons, then wires the chat,
 * red-packet, photo-view and back actions. When the intent extra "key" is 1 the profile is the
 * signed-in user's own entry; otherwise it is another user's profile passed as a JSON string
 * extra. After the fields are filled, the avatar is fetched on a worker thread and the user's
 * photo list is requested from native code through PhotoList. Native results arrive in
 * JniCallback, which routes them by type into mHandler, and the photo list sets the shared urls
 * and builds the gallery in init. Each gallery selection queues the chosen photo and its
 * neighbours in url, and myHandler starts one LoadImageTask per queued URL, which reads a local
 * copy or starts a native download that later fills imagesCache and refreshes the adapter.
 */
package com.app.tanqo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.TanQoApplication;
import com.app.gallerySync.ImageAdapter;
import com.app.tanqo.Adpter.downLoadManager;
import com.app.tanqo.entity.UserEntry;
import com.app.tanqo.myPhoto.myPotoAct;
import com.app.tanqo.nativejni.IJniRegister;
import com.app.tanqo.tools.AnimUtils;
import com.app.tanqo.tools.Constant;
import com.app.tanqo.tools.ParserParm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the callback object passed to the native PhotoList and downloadPic calls,
 * and it is the gallery's click listener.
 */
public class UserDetailsActivity extends Activity implements IJniRegister, AdapterView.OnItemClickListener{
	private static String TAG = "UserDetailsActivity";
	private String mUid;
	/**
	 * Profile JSON from the "json" extra; it is parsed only when "key" is not 1, so for one's own
	 * profile it may stay null.
	 */
	private String mJsonData;
	Button btn_sendmes;
	TanQoApplication app;
	String sex = null;
	private String imageurl = null;
	String name = null;
	String jid = null;
	String largePoto = null;
	Button btn_sendred;
	
	private Gallery images_ga;
	ImageView left;
	ImageView right;
	public ImageAdapter imageAdapter;
	/**
	 * Static, so the cache and URL list outlive this activity and are shared by every instance of
	 * it. The cache is filled from background tasks too, hence synchronized. urls is the shown
	 * screen's list (myPotoAct reads it); each instance keeps its own in myUrls.
	 */
	public static Map<String, Bitmap> imagesCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	public static List<Map<String, String>> urls = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> myUrls;
	/**
	 * Last selected gallery position; it is written on the main thread in onItemSelected and read
	 * by the worker thread that GalleryWhetherStop starts.
	 */
	private int num = 0;
	/**
	 * Photo URLs waiting to be loaded: GalleryWhetherStop's worker thread fills it and myHandler
	 * empties it while holding the list's lock, starting one task per entry with duplicates
	 * included.
	 */
	List<String> url=Collections.synchronizedList(new ArrayList<String>());
	
	/**
	 * Built on the main thread with the no-argument constructor, so its messages run there: what 0
	 * refreshes the gallery adapter after an image reaches imagesCache, and what 1 turns every
	 * queued URL into a LoadImageTask and clears the queue.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				switch (msg.what) {
				case 0:
					imageAdapter.notifyDataSetChanged();
					break;
				case 1:
					synchronized (url) {
						for(int d=0;d<url.size();d++){
							LoadImageTask task = new LoadImageTask();
							task.execute(url.get(d)); 
							Log.i("mahua", url.get(d));
						}
						url.clear();
					}
					break;
				}
				super.handleMessage(msg); 
			} catch (Exception e) {
			e.printStackTrace();
			}
			}
		};
	/**
	 * LoadImageTask treats the result as the local file path for the URL, or as null when no local
	 * copy exists.
	 */
	public native String fileExist(String url);
	
	private downLoadManager mdownLoadManager = new downLoadManager();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_userdetails);
		btn_sendmes = (Button)findViewById(R.id.btn_sendmes);
		app = (TanQoApplication)getApplication();
		left = (ImageView)findViewById(R.id.left);
		right = (ImageView)findViewById(R.id.right);
		ImageView imageRight = (ImageView)findViewById(R.id.imageRight);
		// The real-photo mark starts from the signed-in user's camera flag; for another person's
		// profile it is reset from their JSON below.
		if (app.getmUserEntry().getCamera().equals("1")) {
			imageRight.setVisibility(View.VISIBLE);
		}else {
			imageRight.setVisibility(View.GONE);
		}

		btn_sendmes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(UserDetailsActivity.this,ChatActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("Uid", mUid);
				bundle.putString("name", name);
				bundle.putString("jid", jid);
				bundle.putString("imageUrl", imageurl);
				bundle.putString("sex", sex);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		btn_sendred = (Button)findViewById(R.id.btn_sendred);
		btn_sendred.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(UserDetailsActivity.this,SendRedPacketAct.class);
				Bundle bundle = new Bundle();
				bundle.putString("uid", mUid);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		findViewById(R.id.image).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// optString gives "" for a missing large_photo, so the viewer opens only when a
				// URL was actually given.
				if (largePoto != null && !largePoto.equals("")) {
					Intent i = new Intent(UserDetailsActivity.this, ShowPoto.class);
					i.putExtra("imageUrl", largePoto);
					startActivity(i);
				}
				
			}
		});
		
		findViewById(R.id.btBack).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		Intent intent = getIntent();
		if(intent != null) {
			Bundle bundle = intent.getExtras();
			if(bundle != null) {
				mJsonData = bundle.getString("json");
			}
		}
		
		String city = null;
		JSONObject json = null;
		String goal = null;
		String jheight = null;
		String sWeight = null;
		String sEducation = null;
		String sHousing = null;
		String sVehicle = null;
		String sMonthlyincome = null;
		String sMaritalstatus = null;
		int age = 0;
		String birthday;
		try {
			
			// A "key" extra of 1 shows the signed-in user's own profile from the application's
			// UserEntry with the chat and red-packet buttons hidden; any other value, or none,
			// reads the JSON extra.
			if (getIntent().getIntExtra("key", 0) == 1) {
				UserEntry entry = app.getmUserEntry();
				btn_sendmes.setVisibility(View.GONE);
				btn_sendred.setVisibility(View.GONE);
				mUid = entry.getUid();
				name = entry.getNickname(); ;
				imageurl = entry.getSmall_photo();
				sex = entry.getSex();
				// Province and city are joined with no separator between them.
				city = entry.getProv();
				city += entry.getCity();
				goal = entry.getGoal();
				jheight = entry.getHeight();
				sWeight = entry.getWeight();
				sEducation = entry.getEducation();
				sHousing = entry.getHouse();
				sVehicle = entry.getCar();
				sMonthlyincome = entry.getSalary();
				sMaritalstatus = entry.getMarital();
				age = AnimUtils.getAge(entry.getBirthday(), "yy-MM-dd");
				jid = entry.getJid();
				largePoto = entry.getLarge_photo();
			} else {
				btn_sendmes.setVisibility(View.VISIBLE);
				btn_sendred.setVisibility(View.VISIBLE);
				// optString gives "" for a missing key, so the fields after it are still read.
				json = new JSONObject(mJsonData);
				// another person's profile: the real-photo mark follows their camera flag
				imageRight.setVisibility("1".equals(json.optString("camera")) ? View.VISIBLE : View.GONE);
				mUid = json.optString("uid");
				name = json.optString("nickname");
				imageurl = json.optString("small_photo");
				sex = json.optString("sex");
				city = json.optString("prov");
				city += json.optString("city");
				goal = json.optString("goal");
				jheight = json.optString("height");
				sWeight = json.optString("weight");
				sEducation = json.optString("education");
				sHousing = json.optString("house");;
				sVehicle = json.optString("car");
				sMonthlyincome = json.optString("salary");
				sMaritalstatus = json.optString("marital");;
				birthday = json.optString("birthday");
				age = AnimUtils.getAge(birthday, "yy-MM-dd");
				jid = json.optString("jid");
				largePoto = json.optString("large_photo");
			}
			Log.i("qianmo2", "json==" + json);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		TextView title = (TextView)findViewById(R.id.tvTitle);
		title.setText(name);
		
		Log.d(TAG, "imageurl=" + imageurl);
		ImageView view = (ImageView) findViewById(R.id.image);
		// The gender placeholder is set as the background, so it stays visible until the avatar
		// bitmap posted through mHandler what 1 is drawn over it.
		if(sex.equals(getString(R.string.Female))) {
			view.setBackgroundResource(R.drawable.woman_72);
		}else {
			view.setBackgroundResource(R.drawable.man_72);
		}
		new Thread(runnable).start();;
	

		TextView tvAge = (TextView) findViewById(R.id.tvAge);
		tvAge.setText(age+"岁");
		
		TextView man = (TextView) findViewById(R.id.man);
		man.setText(sex);
		
		TextView tcity = (TextView) findViewById(R.id.city);
		tcity.setText(city);
		
		Button bgoal=(Button) findViewById(R.id.goal);
		// The "不限" (no preference) goal is shown as the fixed dating-and-marriage label instead.
		if (goal.equals("不限")) {
			goal="约会、婚恋";
		}
		bgoal.setText(goal);
		
		Button height=(Button) findViewById(R.id.Height);
		// The stored height may already carry "cm" (as in MyInformation), so the unit is added only when absent.
		height.setText(jheight.contains("cm") ? jheight : jheight+"cm");
		
		Button Weight=(Button) findViewById(R.id.Weight);
		// Unlike height, weight always gets "kg" appended.
		Weight.setText(sWeight+"kg");
		
		Button Education=(Button) findViewById(R.id.Education);
		Education.setText(sEducation);
		
		Button Housing=(Button) findViewById(R.id.Housing);
		Housing.setText(sHousing);
		
		Button Vehicle=(Button) findViewById(R.id.Vehicle);
		Vehicle.setText(sVehicle);
		
		Button Monthlyincome=(Button) findViewById(R.id.Monthlyincome);
		Monthlyincome.setText(sMonthlyincome);
		
		Button Maritalstatus=(Button) findViewById(R.id.Maritalstatus);
		Maritalstatus.setText(sMaritalstatus);
		
		// The photo-list request carries only the uid, e.g. {"uid":"42"}; its answer comes back
		// through JniCallback with type "jni_PhotoList".
		JSONObject param = new JSONObject();
		try {
			param.put("uid", mUid);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		this.PhotoList(param.toString(), this);
	}
	
	
	/**
	 * Fetches the avatar bytes at imageurl off the main thread and hands the decoded bitmap to
	 * mHandler as what 1, which rounds it and shows it; if the fetch throws or yields null,
	 * nothing is posted and the gender placeholder stays.
	 */
	Runnable runnable = new Runnable() {
        @Override
        public void run() {
        	byte[] data = null;
            try {
            	
				data = Constant.getImage(imageurl);
			} catch (Exception e) {
				e.printStackTrace();
			}
            if (data != null) {
            	Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                mHandler.obtainMessage(1, bitmap).sendToTarget();
            }
        }
    };
    

    @Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Log.i("GOLF", "第"+arg2+"个被点击了");
		Intent intent =new Intent(UserDetailsActivity.this, myPotoAct.class);
		intent.putExtra("position", arg2);
		startActivityForResult(intent, 10);
	}
    
    /**
     * Builds the gallery over the shared urls once the photo list has been parsed; a launcher-icon
     * bitmap is cached under the key "background_non_load" first.
     */
    private void init(){
    	Bitmap image = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher);
		imagesCache.put("background_non_load", image);
    	
    	images_ga = (Gallery) this.findViewById(R.id.gallery);
    	
		// The arrows show only when there are photos, and only then does loading start here for
		// the current position num.
		if (urls.size()>0) {
			left.setVisibility(View.VISIBLE);
			right.setVisibility(View.VISIBLE);
			GalleryWhetherStop();
		}else {
			left.setVisibility(View.GONE);
			right.setVisibility(View.GONE);
		}
		
		imageAdapter = new ImageAdapter(urls, this);
		images_ga.setAdapter(imageAdapter);
		images_ga.setOnItemClickListener(this);
		
		// The initial selection is set after the adapter so the index refers to its items: with 5
		// photos index 2 is selected, with 2 photos index 1, and with 1 photo the first stays
		// selected.
		if (urls.size() > 2) {
			images_ga.setSelection(2);
		} else if (urls.size() == 2) {
			images_ga.setSelection(1);
		}
		
		images_ga.setClipToPadding(true);
		images_ga.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// Each selection records the position and queues that photo and its neighbours
					// for loading.
					num = arg2;
					Log.i("mahua", "ItemSelected=="+arg2);
					GalleryWhetherStop();
					Log.i("qianmo2", "urlscoun=="+urls.size()+"---imagesCacheCount==="+imagesCache.size());
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
    }
    
	
	/**
	 * On a worker thread, queues the small_photo URL of the item at num plus the items just before
	 * and after it when they exist, then posts what 1 to myHandler. With 4 photos, num 0 queues
	 * items 0 and 1, num 3 queues 3 and 2, and num 1 queues 1, 0 and 2. An empty list makes
	 * urls.get throw, which is caught and logged, so nothing is queued.
	 */
	private void GalleryWhetherStop(){
    	Runnable runnable = new Runnable() {
	        @Override
	        public void run() {
		        try {
		        	int num2 = num;
		        	if(num2 == num){
		        		url.add(urls.get(num).get("small_photo"));
		        		if(num!=0&&urls.get(num-1)!=null){
		        		url.add(urls.get(num-1).get("small_photo"));
		        		}
		        		if(num!=urls.size()-1&&urls.get(num+1)!=null){
		        		url.add(urls.get(num+1).get("small_photo"));}
		        		Message m = new Message();
						m.what = 1;
						myHandler.sendMessage(m);
						Log.i("qianmo", "url=="+url);
		        	}
		        } catch (Exception e) {
		        	e.printStackTrace();
		        }
		    }
    	};
    	new Thread(runnable).start();
    } 
	
	@Override
	protected void onResume() {
		super.onResume();
		// a profile opened on top of this one swapped in its own list
		if (myUrls != null) {
			urls = myUrls;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		NotAcceptMes();
	}
   
    private native boolean NotAcceptMes();
      
    private native boolean  PhotoList(String json, Object callback);
	  
	/**
	 * Called from LoadImageTask's background thread; a native download starts only when
	 * downLoadManager.addDownLoad returns a URL, and the request is a one-element JSON array
	 * holding that URL, whose completion comes back to JniCallback as type "downloadPic".
	 */
	public void DownLoadPic(String path,Object callback){
		String url = mdownLoadManager.addDownLoad(path, callback);
		if(url != null) {
			JSONArray jarray = new JSONArray();
			try {
				jarray.put(0, url);
				downloadPic(jarray.toString(),this);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
    private native boolean  downloadPic(String json, Object callback);
    
    @Override
	public void JniCallback(int ret, String data, int size, String type) {
    	Log.i("qianmo2", "JniCallback-ret:" + ret + "-data:" + data + "-size:" + size + "-type:" + type);
    	int what = 0;
    	if (type.equals("jni_PhotoList")) {
			what = 2;
		}else 
		if(type.equals("downloadPic")) {
			what = 3;
		}
    	Message msg = new Message();
		msg.what = what;
		msg.obj = data;
		mHandler.sendMessage(msg);
	}
    
    /**
     * Main-thread handler for results: what 0 is a server reply, 1 an avatar bitmap, 2 photo-list
     * JSON and 3 a finished download.
     */
    Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0: {
				String data = (String) msg.obj;
				CallbackMessage(data);
				break;
			}
			case 1:
				Bitmap bt = ((Bitmap) msg.obj);
				ImageView view=(ImageView) findViewById(R.id.image);
				view.setImageBitmap(AnimUtils.toRoundBitmap(bt));
				break;
			case 2:
				try {
					// Both the static urls and this instance's myUrls take the parsed list, so
					// onResume can restore it after another profile replaces urls.
					urls = myUrls = ParserParm.parserNearbyPosition(msg.obj.toString());
					Log.i("qianmo", "urls=="+urls);
					init();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 3:{
				// The download result names the remote and local URLs; the bitmap read from the
				// local file is cached under serverurl, and the adapter is refreshed through
				// myHandler what 0 even when the file could not be read.
				String dataStr = (String) msg.obj;
				String serverurl = null;
				String localurl = null;
				JSONObject json;
				try {
					json = new JSONObject(dataStr);
					serverurl = json.getString("serverurl");
					localurl = json.getString("localurl");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				byte[] data = null;
				try {
					data = Constant.getByteFromFile(localurl);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if (data != null) {
					Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					imagesCache.put(serverurl, bitmap);
				}
				Message m = new Message();
				m.what = 0;
				myHandler.sendMessage(m);
				break;
			}
			default:
				break;
			}
		}
	};
	
    /**
     * Handles a server reply by its "code": missing code or unparsable data shows the data-error
     * tip, "ok" opens SearchResultActivity with the "result" string as its "json" extra, "error"
     * builds a tip from the error object's "mobile" array, and any other code does nothing.
     */
    private void CallbackMessage(String data) {

		String ret = null;
		JSONObject json = null;
		try {
			json = new JSONObject(data);
			ret = json.getString("code");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (ret == null) {
			Constant.ShowTipDialog(this, getString(R.string.DataError));
		} 
		else if (ret.equals("ok")) {
			String result="";
			try {
				result = json.getString("result");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Intent intent = new Intent(UserDetailsActivity.this, SearchResultActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("json", result);
			intent.putExtras(bundle);
			startActivity(intent);
		} else if (ret.equals("error")) {
			if (json != null) {
				try {
					String error = json.getString("error");
					JSONObject eo = new JSONObject(error);
					JSONArray jArray = eo.getJSONArray("mobile");
					int length = jArray.length();
					int i = 0;
					String tip = null;
					// An empty array leaves tip null, so no dialog opens; a missing "mobile" array
					// throws and is only logged.
					while (i < length) {
						tip = jArray.getString(i);
						if (++i < length)
							tip = tip + "\n";
					}
					if (tip != null) {
						Constant.ShowTipDialog(this, tip);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
    
    /**
     * Loads one gallery photo per execution on AsyncTask's background thread; results reach the
     * gallery through imagesCache and the myHandler what 0 refresh.
     */
    class LoadImageTask extends AsyncTask<String, Void, Bitmap> {
        
        /**
         * 在任务被取消时回调该方法
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        /**
         * 在doInBackground加载图片成功后回调该方法
         */
        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
        }

        /**
         * 后台加载图片
         */
        @Override
        protected Bitmap doInBackground(String... params) {
        	 Bitmap bitmap = null;
             try {
            	String url = params[0];
         		// A null path means no local copy, so a native download starts with the URL as its
         		// callback tag and the cache is filled later when it reports back. Either way
         		// myHandler what 0 then refreshes the adapter.
         		String localPath = fileExist(url);
         		if(localPath == null) {
         			//下载图片
         			DownLoadPic(url, url);
         		} else {
         			byte[] data = null;
         			try {
         				data = Constant.getByteFromFile(localPath);
         			} catch (Exception e) {
         				e.printStackTrace();
         			}
         			if (data != null) {
         				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
         				imagesCache.put(url, bitmap);
         			}
         		}
                 Message m = new Message();
 				m.what = 0;
 				myHandler.sendMessage(m);
             } catch (Exception e) {
             	e.printStackTrace();
             }
             return bitmap;
        }
    }
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
	
}
