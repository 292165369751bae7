/*
 * Entry screen that prepares external storage, starts periodic location updates, shows a swipeable
 * image guide with clickable dots, and tries a delayed automatic login when saved credentials
 * exist. onCreate drives all of it. It checks free space and passes the resulting path to native
 * code. It starts the location client, whose listener writes coordinates and an address into
 * shared preferences. It builds the pager pages and dots, which stay in step through curIndex. The
 * login request goes to native code, and the reply comes back through JniCallback, which either
 * stores the parsed user profile in the application and opens the message list or sends a timeout
 * message to mHandler.
 */
package com.app.tanqo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.app.TanQoApplication;
import com.app.tanqo.Adpter.LoginOrRegisterPagerAdapter;
import com.app.tanqo.entity.UserEntry;
import com.app.tanqo.nativejni.IJniRegister;
import com.app.tanqo.tools.Constant;
import com.app.tanqo.tools.PinyinUtils;
import com.app.tanqo.tools.SharedPreferenceUtils;
import com.app.tanqo.widget.GuideViewPager;
import com.app.tanqo.widget.TanqoLoading;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.LocationData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 欢迎界面，该Activity页面主要实现：
 * 1.获取存储空间，创建目录
 * 2.获取当前所在经纬度信息
 * 3.轮播图展示
 * 4.检查本地是否有存储用户名密码，有的话就直接登陆，并跳转到首页
 */
public class WelcomeActivity extends Activity implements IJniRegister {
    //自动登陆时显示的背景图
    ImageView relative;

    //dots
    private ImageView[] dots;
    /**
     * Index of the dot currently shown as selected (disabled); setCurDot re-enables it before
     * moving, so it must always be a valid index into dots.
     */
    private int curIndex;
    //image
    private int[] images=new int[]{R.drawable.loop1,R.drawable.loop2,R.drawable.loop3,R.drawable.loop4,R.drawable.loop5,R.drawable.loop6,R.drawable.loop7};
    //image List
    private List<View> viewList=new ArrayList<View>();
    private static final String TAG = "WelcomeActivity";
    //View Pager
    private View guideView;
    private GuideViewPager viewPager;
    private LinearLayout dotLayout;//dots
    LayoutInflater inflater;
    /**
     * Minimum free external space in bytes: 20*1024*1024 = 20,971,520. Below this, SetSdCardPath
     * marks the storage as unusable.
     */
    private static float FREE_BLOCK_MAX = (20*1024*1024);//默认sdcard最小容量
    /**
     * Result of the last storage check; it is static, so every instance of this activity shares
     * it, and it is passed to the native SetSdCardPath.
     */
    private static boolean mSdCardExit = false;

    LocationClient mLocClient;
    /**
     * Latest fix written by the listener; initMapView creates it before starting the client, so
     * the listener never sees it null.
     */
    LocationData locData = null;
    public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Remaining non-null location callbacks before updates stop regardless of result; with a 5000
	 * ms scan span, 5 callbacks take roughly 25 seconds.
	 */
	private int count=5;


	/**
	 * Each dot carries its index as a tag, set in initDots, so this one listener serves every dot.
	 */
	private OnClickListener dotsOnClick = new OnClickListener() {     //设置小圆点点击显示图片的事件
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();  //获取tag的点绑定；
            setCurView(position);                 //设置点击位置显示当前图片,以及圆点
        }
    };

    /**
     * 该Activity的处理事件信息
     */
    Handler mHandler = new Handler(){        //接口url的结果
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Codes 1 and 2 only close the loading dialog.
                case 1:
                    TanqoLoading.dismissDialog();   //关闭提示框
                    break;
                case 2:
                    TanqoLoading.dismissDialog();    //关闭提示框

                    break;
                case 3:
                    TanqoLoading.dismissDialog();    //关闭提示框
                    // Hiding the background uncovers the guide pager so the user can log in by
                    // hand.
                    relative.setVisibility(View.GONE);
                    Toast.makeText(WelcomeActivity.this, "网络超时", Toast.LENGTH_LONG).show();  //显示错误信息
                    break;
            }
        }
    };
    /**
     * 页面暂停时停止接收消息
     */
    @Override
    public void onPause() {
        super.onPause();
        // Tells native code to stop delivering messages while this screen is not in front.
        NotAcceptMes();
    }
    /**
     * 页面销毁时停止定位
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends periodic location requests if the listener has not already stopped them.
        mLocClient.stop();
    }
    /**
     * 该Activity的主要初始化函数
     */

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView and may show a toast when storage is short.
        SetSdCardPath();   //创建目录
        setContentView(R.layout.activity_main);
        Button Land=(Button)findViewById(R.id.Land);
        /**
         * 设置定位初始化等
         */
        TanQoApplication app = (TanQoApplication) getApplication();
        app.pushActivity(this);          //添加进去回退栈
        // Location results arrive later and separately, through myListener.
        initMapView(); //配置地图信息
        /**
         * 获取上次记住的用户名、密码，有的话延时后直接登陆
         */
        relative=(ImageView)findViewById(R.id.relative_bg);
        // A non-null bundle means credentials were saved earlier; the background image covers the
        // guide while the login runs.
        if (SharedPreferenceUtils.getUserName(WelcomeActivity.this) != null) {
        	relative.setVisibility(View.VISIBLE);
        	// After 1000 ms the request body {"User":{"password":..., "username":...}} is built
        	// from the bundle's psd and userName keys.
        	new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() { 
					// Preferences are read again inside the runnable, so the values stored at run
					// time are used.
					Bundle bun = SharedPreferenceUtils.getUserName(WelcomeActivity.this);
					JSONObject param = new JSONObject();
			    	JSONObject value = new JSONObject();
			    	try {
						param.put("password",bun.get("psd"));
						param.put("username", bun.get("userName"));
						
						value.put("User", param);
					} catch (JSONException e) {
						e.printStackTrace();
					}
			    	Log.d(TAG, "auto login");
			        // The server reply is handled in JniCallback.
			        Login(value.toString(), WelcomeActivity.this);  //调用登陆接口
					
				}
			}, 1000);
           
        }
        //find UI
        getLayoutInflater();
        inflater=LayoutInflater.from(this);
        viewPager=(GuideViewPager)findViewById(R.id.viewpager);
        dotLayout=(LinearLayout)findViewById(R.id.ll);
        //set up adapter
        viewPager.setHorizontalScrollBarEnabled(true); //是否默认展示水平滚动条
        // Keeps the dots in step when the user swipes.
        MyPageListener pagerListener = new MyPageListener();  //设置一个图像页面
        viewPager.setOnPageChangeListener(pagerListener);   //设置页面改变监听器
        viewPager.setScrollable(true);        //设置是否可以滚动以及浏览；
        // Must run before the adapter is created, because the adapter is given viewList.
        getlist();      //设置图片View
        viewPager.setAdapter(new LoginOrRegisterPagerAdapter(viewList, this,images));  //设置View Adapter
        //add the dots on  buttom
        initDots(); //初始化小圆点
        String ret = null;
		try {
			// The result is only logged.
			ret = PinyinUtils.getFirstHanyuPinyin(getString(R.string.Land));
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		} //取出首个汉字的拼音
        Log.d("tag", "ret:" + ret);
        Land.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Land here is the activity class, not the local button with the same name.
				Intent intent=new Intent(WelcomeActivity.this,Land.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});
        Button Reg=(Button)findViewById(R.id.Reg);
        Reg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(WelcomeActivity.this,NumRegister.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});
    }


    /**
     * 初始化GuideViewPager
     */
  public void getlist() {
	    // Adds one page view per image, so viewList has as many entries as images has ids.
	    for (int i = 0; i < images.length; i++) {
	        // guideView is reassigned on every pass, so only the last page stays in the field.
	        guideView = inflater.inflate(R.layout.pagerview_guide,null);
	        viewList.add(guideView);
	    }
	}

    /**
     * 设置当前的引导页
     */

    private void setCurDot(int positon) {

        // Out-of-range positions are ignored, so dots is never indexed past its seven entries.
        if (positon < 0 || positon > images.length - 1 ) {
            return;
        }
        Log.v("position",positon+"");
        // A disabled dot marks the current page. Moving from 0 to 2 disables dots[2], enables
        // dots[0] again, then sets curIndex to 2.
        dots[positon].setEnabled(false);
        dots[curIndex].setEnabled(true);

        curIndex = positon;
    }

    /**
     * 选择点击后的viewPage
     *
     * @param positon
     */
    private void setCurView(int positon) {
        // Only moves the pager; the dot changes when the pager's listener calls setCurDot.
        if (positon < 0 || positon > images.length - 1) {
            return;
        }
        Log.v("position2",positon+"");
        viewPager.setCurrentItem(positon);

    }

    /**
     * 通过循环来把点加入
     */
    private void initDots() {
        // Sized from images, so dots, pages and images share the same indices.
        dots = new ImageView[images.length];

        //通过循环来把点加入
        for (int i = 0; i < images.length; i++) {
            dots[i] = new ImageView(this);
            dots[i].setImageResource(R.drawable.dottwo); //设置图片，小白点
            dots[i].setPadding(10, 10, 10, 10);  //设置上下左右空隙
            dots[i].setEnabled(true);   //是否位于可用状态
            dots[i].setOnClickListener(dotsOnClick);  //设置监听器
            // dotsOnClick reads this tag back as the page index.
            dots[i].setTag(i);
            dotLayout.addView(dots[i]);  //将视图添加到布局中去

        }
        Log.v("curIndex",curIndex+"");
        // Starts at the first page; initDots must run before any page change reaches setCurDot.
        curIndex = 0;
        dots[curIndex].setEnabled(false);
    }

    /**
     * viewpager 监听事件
     */
    class MyPageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) { //滚动状态已经改变
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) { //图片滚动
        }

        @Override
        public void onPageSelected(int arg0) {                     //页面被选中
            // Swipes and dot clicks both end here.
            setCurDot(arg0);     //设置当前点点亮
        }
    }

    /**
     * Handles the native login reply. data must be JSON with a code field. A parse failure sends
     * code 3 and leaves code null, so the data error dialog shows as well. On "ok", the result
     * field, itself a JSON string, is parsed into a UserEntry. The saved username and password are
     * added, the entry is stored in the application, and the message list opens. Any other code
     * sends code 3.
     */
    public void JniCallback(int ret, String data, int size, String callback) {
        Log.i("qianmo2", "JniCallback-ret:" + ret + "-size:" + size);

        String code = null;
        JSONObject param = null;
        UserEntry entry = new UserEntry();

        try {
        	param = new JSONObject(data);
            code = param.getString("code");
        } catch (JSONException e) {
            e.printStackTrace();
            code = null;
            mHandler.sendEmptyMessage(3);
        }

        if (code == null) {
            Constant.ShowTipDialog(WelcomeActivity.this, getString(R.string.DataError));
        } else if (code.equals("ok")) {
        	  TanQoApplication app = (TanQoApplication) getApplication();

              String result;
              JSONObject jresult;
		try {
			  // getString throws if any listed field is missing, so a partial profile ends in the
			  // timeout message and nothing is stored.
			  result = param.getString("result");
	          jresult = new JSONObject(result);
	          entry.setBirthday(jresult.getString("birthday"));
	          entry.setCamera(jresult.getString("camera"));
	          entry.setCar(jresult.getString("car"));
	          entry.setCity(jresult.getString("city"));
	          entry.setDist(jresult.getString("dist"));
	          entry.setEducation(jresult.getString("education"));
	          entry.setGoal(jresult.getString("goal"));
	          entry.setHeight(jresult.getString("height"));
	          entry.setHouse(jresult.getString("house"));
	          entry.setIntro(jresult.getString("intro"));
	          entry.setJid(jresult.getString("jid"));
	          entry.setLarge_photo(jresult.getString("large_photo"));
	          entry.setLongitude(jresult.getString("longitude"));
	          entry.setMail(jresult.getString("mail"));
	          entry.setMarital(jresult.getString("marital"));
	          entry.setMobile(jresult.getString("mobile"));
	          entry.setNickname(jresult.getString("nickname"));
	          entry.setProv(jresult.getString("prov"));
	          entry.setSalary(jresult.getString("salary"));
	          entry.setSex(jresult.getString("sex"));
	          entry.setSmall_photo(jresult.getString("small_photo"));
	          entry.setStatus(jresult.getString("status"));
	          entry.setUid(jresult.getString("uid"));
	          entry.setWeight(jresult.getString("weight"));
	          entry.Setmobile_time(jresult.getString("mobile_time"));
	          entry.setalipay_account(jresult.getString("alipay_account"));
	          entry.setalipay_name(jresult.getString("alipay_name"));
	          // Credentials come from preferences, not from the reply; the auto-login only starts
	          // when they exist.
	          Bundle bundle = SharedPreferenceUtils.getUserName(WelcomeActivity.this);
	          entry.setmUserName(bundle.getString("userName"));
	          entry.setmPassword(bundle.getString("psd"));
	
	          app.setmUserEntry(entry);
	          Intent intent = new Intent(WelcomeActivity.this, MessageListActivity.class);
	          startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(3);
		}   
        }else{
            mHandler.sendEmptyMessage(3);
        }
    }

    /**
     * android原生代码调用JNI
     * @return true表示成功，false表示失败
     */
    private native boolean Login(String s, Object context);       //调用登陆接口，s为json传输格式
    private native boolean NotAcceptMes();

    /**
     * BaiDu SDK 处理事件函数
     *
     */
    private void initMapView() {
        // Created before the client starts, because onReceiveLocation writes into it.
        locData = new LocationData();
        // 定位初始化
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();   //百度客户的配置信息
        option.setOpenGps(true);// 打开gps  通过GPS获取位置 如果不设置这个 就是通过wifi获取位置
        option.setAddrType("all");// 返回的定位结果包含地址信息
        option.setCoorType("bd09ll");// 设置坐标类型
        // A new fix is requested every 5000 ms until mLocClient.stop() is called.
        option.setScanSpan(5000);// 设置发起定位请求的间隔时间为5000ms   定位的时间间隔
        option.disableCache(true);
        option.setPoiNumber(5);	// 最多返回POI个数
        option.setPoiDistance(1000);// poi查询距离
        option.setPriority(1);
        option.setPoiExtraInfo(true);
        mLocClient.setLocOption(option);
        mLocClient.start();   //开始定位
    }


    /**
     * 百度定位结果监听
     */
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceivePoi(BDLocation arg0) {

        }

        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null fix is skipped and does not count toward count.
            if (location == null)
                return;
                locData.latitude = location.getLatitude();
                locData.longitude = location.getLongitude();   //获取地理位置的经纬度
                locData.accuracy = location.getRadius();
                locData.direction = location.getDerect();
                // Coordinates are saved as strings on every fix, so the latest fix overwrites
                // earlier ones.
                SharedPreferenceUtils.saveLat(WelcomeActivity.this, locData.latitude+"" , locData.longitude+"");

                Log.i("qianmo2","address==="+location.getAddrStr()+"getCity= "+location.getCity()+"--getStreet="+
                        location.getStreet());
                Log.i("qianmo2","lat=="+locData.latitude+"--lon=="+locData.longitude);    //获取经纬度
                // Stops early once both city and street are known, and saves them as
                // "city-street".
                if(location.getStreet() != null && location.getCity() != null) {
                    SharedPreferenceUtils.saveAdress(WelcomeActivity.this, location.getCity() + "-" + location.getStreet());   //保存城市和街道
                    mLocClient.stop();
                    
                }

				// Counts every non-null fix. After 5, the client is stopped, and a latitude still
				// at 0 is treated as a failed lookup and reported to the user.
				count--;
            if (count <=0) {
				if(locData.latitude==0)
				{
					Toast.makeText(WelcomeActivity.this, "经纬度获取失败", Toast.LENGTH_LONG).show();
				}
				mLocClient.stop();
			}
        }
    }

    /**
     * Native counterpart that receives the prepared path and whether the storage is usable; it
     * shares the Java method's name but has a different signature.
     */
    private native boolean SetSdCardPath(String path,boolean isExit);

    /**
     * 检测sdcard存储空间大小
     */
    private void SetSdCardPath(){
        // When storage is not mounted, this value is passed to native code unchanged.
        String SdCardPath = "";
        if(!(android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED))) {
            Log.d(TAG, "MEDIA_MOUNTED error");
           
            mSdCardExit = false;
        }else{
            File sdcardDir = Environment.getExternalStorageDirectory();
            SdCardPath = sdcardDir.getAbsolutePath();
            
            StatFs sf = new StatFs(sdcardDir.getPath());   //获取磁盘信息。
            int blockSize = sf.getBlockSize();    //块的大小
            int blockCount = sf.getBlockCount();  //块数目
            int availCount = sf.getAvailableBlocks();   //可用
            float freeBlocks = sf.getFreeBlocks();     //空闲的数目

            // blockSize*freeBlocks is computed as a float, which avoids int overflow. With
            // 4096-byte blocks and 5000 free, the product is 20,480,000, below 20,971,520, so
            // storage is marked unusable and no folder is made.
            if((blockSize*freeBlocks) < FREE_BLOCK_MAX){   //可用内存
                mSdCardExit = false;
            }else {
                // The TanQo folder is appended and created only when there is enough space.
                SdCardPath += "/TanQo";    //添加文件夹名称
                File tanqoDir = new File(SdCardPath);
                if(!tanqoDir.exists()) { //假设文件夹不存在，就创建一个
                    Log.d(TAG, "不存在");
                    tanqoDir.mkdir();
                } else {
                    Log.d(TAG, "目录存在");
                }
                mSdCardExit = true;

            }
            Log.d(TAG, "Path:" + SdCardPath+"-blockSize:"+blockSize+"-totalBlocks:"+
                    blockCount +"-availableBlocks:"+availCount+"-freeBlocks:"+freeBlocks+
                    "-mSdCardExit:"+mSdCardExit);


        }
        // Shown both when storage is missing and when it is short.
        if(!mSdCardExit) {   //存储限制
            Toast.makeText(WelcomeActivity.this, "存储空间不足20M,图片无法显示", Toast.LENGTH_SHORT).show();
        }
        // Native code always receives the outcome, whichever branch ran.
        SetSdCardPath(SdCardPath,mSdCardExit);
    }

}
