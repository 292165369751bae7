/*
 * Shows the user's album as a grid and adds photos taken with the camera screen or picked from the
 * gallery. Listing, uploading and thumbnail downloads run through native methods. Their results
 * come back in JniCallback, which forwards them to mHandler so that views are updated on the main
 * thread: 0 for a list load, 1 for an upload reply and 2 for a finished download. Tapping the
 * trailing add tile opens a popup. onActivityResult turns the chosen or cropped image into fileUrl
 * and uploads it, and an "ok" upload reply reloads the list. photoList and hasChange are static,
 * so other screens can reach the same list.
 */
package com.app.tanqo.myPhoto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanqo.Adpter.downLoadManager;
import com.app.tanqo.R;
import com.app.tanqo.TakePhotoActtwo;
import com.app.tanqo.nativejni.IJniRegister;
import com.app.tanqo.tools.AnimUtils;
import com.app.tanqo.tools.Constant;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPhotoListActivity extends Activity implements IJniRegister {
	Context mContext;
	GridView mGridView;
	PhotoAdapter mAdapter;
	/**
	 * Last list received from the native layer. It is shared statically and cleared in onDestroy.
	 */
	public static Bean_PhotoList photoList;
	Handler mHandler;
	/**
	 * When true, onResume rebuilds the grid from photoList.
	 */
	public static boolean hasChange=false;
	PopupWindow mPopupWindow;
	
	
	public static final int resqestcode = 7;
	public static final int PHOTOZOOM = 2; 
	public static final int PHOTORESOULT = 3;
	public static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Output file for the gallery crop. It later becomes fileUrl for upload.
	 */
	public static final String cacheHeadPath=Environment.getExternalStorageDirectory().getPath()+"/tanqo/123.png";
	String TAG="MyPhotoListActivity";
	/**
	 * Sent with each upload as "1" after the camera screen was chosen, or "0" after the gallery.
	 */
	int realphoto=0;
    public static final int REQUEST_CODE_GETIMAGE_BYSDCARD = 0;
    public static final int REQUEST_CODE_GETIMAGE_BYCAMERA = 1;
    public static final int REQUEST_INFO = 2;
    private static final String FILE_SAVEPATH = Environment
            .getExternalStorageDirectory().getAbsolutePath() + "/Portrait/";
  String fileUrl;
	
  downLoadManager mdownLoadManager=new downLoadManager();
  /**
   * addDownLoad returns a path when a native download should start. The path is wrapped as a
   * one-element JSON array for downloadPic. A null return requests nothing. The finished download
   * arrives as callback "downloadPic" and is handed back to the manager through message 2.
   */
  public void DownLoadPic(String picstring,ImageView image)
  {
	 String path= mdownLoadManager.addDownLoad(picstring,image);
	 if(path!=null)
	 {
		    JSONArray jarray = new JSONArray();
		    try {
		    	jarray.put(0, path);
				downloadPic(jarray.toString(), MyPhotoListActivity.this);
			} catch (JSONException e) {
				e.printStackTrace();
			}  	   
	 }
  }
  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_myphoto);
		mContext = this;
		setTitle();
		init();
		// Native callbacks post here. Each what value selects one of the three result kinds.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					// The grid is built only for code "ok". Any other code is shown raw in a
					// toast, and "null" is shown when no list was ever parsed.
					if (photoList != null) {
						if ("ok".equals(photoList.getCode())) {
							mGridView.setAdapter(mAdapter = new PhotoAdapter(
									MyPhotoListActivity.this, photoList));
						} else {
							Toast.makeText(mContext, photoList.getCode(),Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(mContext, "null", Toast.LENGTH_SHORT).show();
					}

					break;
				case 1:
					String data=(String) msg.obj;
					UploadPicMessage(data);
					break;
				case 2:	
					data=(String) msg.obj;
				    mdownLoadManager.updateData(data, false);
				    break;
				}
			}

		};
		// The first load is requested only after mHandler exists, because the callback posts to
		// it.
		PhotoList(null, this);
	}
	
	/**
	 * Only an "ok" reply reloads the list. Other codes are ignored, and malformed JSON or a
	 * missing code is printed.
	 */
	private void UploadPicMessage(String data)
	{
			try {
				JSONObject object=new JSONObject(data);
			   if(object.getString("code").equals("ok"))
				  PhotoList(null, this);
			} catch (JSONException e) {
				e.printStackTrace();
			}
	}
	

	/**
	 * Sends one object holding the album endpoint, the local file path and the realphoto flag. A
	 * failed put is only printed, and the object is still sent.
	 */
	private void UploadAlbum()
	{
	 		JSONArray jarray = new JSONArray();
		    JSONObject jsonjid = new JSONObject();  
		    try {
		    	jsonjid.put("urlserver", Constant.SERVER_ADDRESS+Constant.PHOTO_ALBUM);
		    	jsonjid.put("url",fileUrl);
		    	jsonjid.put("realphoto", String.valueOf(realphoto));
			} catch (JSONException e) {
				e.printStackTrace();
			}  
			jarray.put(jsonjid);
			Log.d(TAG, "jarray = " + jarray);
			uploadImage(jarray.toString(), MyPhotoListActivity.this);	
	}

	@Override
	protected void onPause() {
		super.onPause();
		NotAcceptMes();
	}

	private void setTitle() {
		findViewById(R.id.btBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.tvTitle)).setText(getString(R.string.me_my_photo));
	}

	private void init() {
		mGridView = (GridView) findViewById(R.id.gridview1);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				System.out.println(position);
				// The index equal to the photo count is the add tile that PhotoAdapter appends.
				// With 3 photos, positions 0–2 open a photo and position 3 opens the popup.
				if (position == photoList.getmPhotos().size()) {
					showPopupWindow();
				} else {
					Intent i = new Intent(mContext, PhotoInfoActivity.class);
					i.putExtra("position", position);
					// A RESULT_OK reply to REQUEST_INFO reloads the list.
					startActivityForResult(i, REQUEST_INFO);
				}
			}
		});
	}

	@Override
	public void JniCallback(int ret, String data, int size, String callback) {
		Log.d(TAG, "data:"+data+",size:"+size+",callback:"+callback);
		// Dispatch is by callback name. Any name other than these two is treated as a photo list
		// reply.
		if (callback.equals("jni_uploadImage")) {
			Message msg=new Message();
			msg.what=1;
			msg.obj=data;
			mHandler.sendMessage(msg);
		}else if(callback.equals("downloadPic")){
			Message msg=new Message();
			msg.what=2;
			msg.obj=data;
			mHandler.sendMessage(msg);
		}else{
			try {
				// If parsing fails, photoList keeps its previous value, and message 0 is still
				// sent.
				photoList = new Bean_PhotoList(new JSONObject(data));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mHandler.sendEmptyMessage(0);
		}

	}

	private void showPopupWindow() {
		View layout_pw = getLayoutInflater().inflate(R.layout.layout_pw_photoselect, null);
		mPopupWindow = new PopupWindow(layout_pw,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mPopupWindow.setOutsideTouchable(true);
		// Giving the popup a background drawable lets outside touches dismiss it along with
		// setOutsideTouchable.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setFocusable(true);
		mPopupWindow.showAtLocation(
				(View) findViewById(R.id.layout_myphoto), Gravity.BOTTOM,
				0, 0);
		layout_pw.findViewById(R.id.button1).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i=new Intent(MyPhotoListActivity.this,TakePhotoActtwo.class);
						startActivityForResult(i, resqestcode);
                        // realphoto is read only when the result comes back, so setting it after
                        // launch is enough.
                        realphoto = 1;                       
						mPopupWindow.dismiss();
					}
				});
		layout_pw.findViewById(R.id.button2).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActionPickCrop();
						realphoto = 0;
						mPopupWindow.dismiss();
					}
				});
		layout_pw.findViewById(R.id.button3).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mPopupWindow.dismiss();
					}
				});
	}
	
	 /**
	  * fileUrl is stored before the camera launches, because the camera writes to that file and
	  * the result intent may not carry its path.
	  */
	 private void startActionCamera() {
	        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	        // 根据时间生成图片的名称

	        String name = new DateFormat().format("yyyyMMdd_hhmmss",
	                Calendar.getInstance(Locale.CHINA))
	                + ".jpg";

	        // 保存的文件夹是否存在,不存在创建
	        File path = new File(FILE_SAVEPATH);
	        if (!path.exists()) {
	            path.mkdirs();
	        }

	        // 保存的位置
	        fileUrl = FILE_SAVEPATH + name;
	        /*
	         * EXTRA_OUTPUT:指定图片输出地址
	         */
	        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
	                fileUrl)));
	        startActivityForResult(intent, REQUEST_CODE_GETIMAGE_BYCAMERA);
	    }
	 
	     private void startActionPickCrop() {
	    	 Intent  intentFromGallery = new Intent(Intent.ACTION_PICK, null);
	     	 intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
	     	         "image/*");// 设置文件类型
	         startActivityForResult(intentFromGallery, PHOTOZOOM);
	     }
	 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("requestCode "+requestCode+"resultCode "+resultCode+"data "+data);
		// Gallery picks start the crop into cacheHeadPath whenever data is present, whatever
		// resultCode is.
		if ((requestCode == PHOTOZOOM)&&(data!=null)) {      	 
			AnimUtils.startPhotoZoom(this, data.getData(), cacheHeadPath);
		  }		
        if (resultCode == RESULT_OK) {
            if (REQUEST_INFO == requestCode) {
                PhotoList(null, this);
                return;
            }
                    // A PHOTORESULT with extras switches fileUrl to the crop file and then to its
                    // reduced copy.
                    if (requestCode == PHOTORESOULT) {                    	
                         Bundle extras = data.getExtras();
                        if (extras != null) {               	             
                        	Log.i("qianmo2", "收到了fileUrl");
                        	fileUrl = cacheHeadPath;
                            try {
                                // If shrinking throws FileNotFoundException, fileUrl stays the
                                // uncropped cache path.
                                fileUrl = new ImageUtil().getSmallImageFilePath(fileUrl);
                            } catch (FileNotFoundException e) {
                            	e.printStackTrace();
                            }
                        }
                    }    
                	System.out.println(""+fileUrl);
                    // Null or empty paths are never uploaded.
                    if (fileUrl!=null && !"".equals(fileUrl)) {
                        UploadAlbum();
                    }
           
        }else if((data!=null) && (requestCode == resqestcode)){
        	fileUrl = data.getStringExtra("pathName");
        	if (fileUrl!=null && !"".equals(fileUrl)) {
                 UploadAlbum();
             }
        	Log.i("qianmo", "收到头像");
        }
      
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(hasChange){
			// The adapter is rebuilt from the shared list that another screen may have changed.
			mGridView.setAdapter(new PhotoAdapter(MyPhotoListActivity.this, photoList));
		}
	}
	
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The static list is dropped so a later visit does not show stale data.
		photoList=null;
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
	
	/**
	 * Each native call reports back through JniCallback. The callback name picks the handler
	 * branch.
	 */
	public native boolean PhotoList(String data, Object callback);
	private native boolean uploadImage(String data, Object callback);
	private native boolean downloadPic(String data, Object callback);
	public native boolean NotAcceptMes();
	public native String fileExist(String file);
}
