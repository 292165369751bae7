/*
 * Shows a camera preview, takes a picture when the shutter text is tapped, trims a band off the
 * top and bottom of the bitmap and returns the saved file's path to the caller. CameraPreview
 * delivers the captured bitmap through onCameraStopped. The crop is derived only from the bitmap's
 * own height. The path goes into the "pathName" extra with result code 7, and then the activity
 * finishes.
 */
package com.app.tanqo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.tanqo.camera.CameraPreview;
import com.app.tanqo.tools.AnimUtils;

public class TakePhotoActtwo extends Activity 
	implements CameraPreview.OnCameraStatusListener{

	private RelativeLayout titleRelative ;
	private static final String TAG = "SetPhoto";
	private ImageView image;
	private CameraPreview mCameraPreview;
	private Bitmap data;
	private ImageView qiehuan;
	View relat;
	int heith,witht;
	
	
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.take_photo);
		((TextView)findViewById(R.id.tvTitle)).setText(getString(R.string.setphoto_set));
		TextView shutter=(TextView) this.findViewById(R.id.btDel);
		titleRelative = (RelativeLayout) this.findViewById(R.id.titleRelative);
		image = (ImageView) findViewById(R.id.image);
		relat =  this.findViewById(R.id.titel);
		shutter.setVisibility(View.VISIBLE);
		shutter.setText(R.string.paizhao);
		mCameraPreview = (CameraPreview) findViewById(R.id.preview);
		// Registering before startPrivew makes sure capture callbacks arrive here.
		mCameraPreview.setOnCameraStatusListener(this);
		mCameraPreview.setKeepScreenOn(true);
		mCameraPreview.startPrivew();
		DisplayMetrics dm = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(dm); 
    	heith = dm.heightPixels;
		witht = dm.widthPixels;
		qiehuan =(ImageView) findViewById(R.id.qiehuan);
		shutter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	
            	mCameraPreview.takePicture();
            	
            }
        });

		findViewById(R.id.btBack).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_true).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
			}
		});
		findViewById(R.id.qiehuan).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mCameraPreview.translateCamera();
			}
		});
		// Makes the same switch as the qiehuan button once while the screen is created.
		mCameraPreview.translateCamera();
	}

	@Override
	public void onAutoFocus(boolean success) {
	}
	@Override
	public void onCameraStopped(Bitmap data, int wight , int height) {
		Log.i("qianmo", "data=="+data);
		this.data = data;
		if (data != null) {
			
			float preViewWith = (float) (image.getWidth());
			float preViewHeight = (float) (image.getHeight());
			float w = preViewWith / wight;
			// For a bitmap 1200 pixels high, the crop keeps 1200 - 1200/7.5*2 = 880 rows starting
			// at row 1200/8 = 150, at full width from x 0.
			float h = preViewHeight / height;
			// keep the full width, trim a band off the top and bottom
			Bitmap cut = AnimUtils.cutBitmap(data,data.getWidth(),(int)(data.getHeight() -(data.getHeight()/(float)7.5*2)),
					0,(int)(data.getHeight()/ (float)8));
			
			
			// The fixed name means each capture overwrites the previous file at the returned path.
			String pathName = AnimUtils.saveFile(TakePhotoActtwo.this,cut, "123456789.jpg");
			Intent resultIntent = new Intent();
			resultIntent.putExtra("pathName", pathName);
			setResult(7, resultIntent);

			}
			// This is reached even when data is null, which closes the screen with no result set
			// here.
			finish();
		}
	
	
	
}
