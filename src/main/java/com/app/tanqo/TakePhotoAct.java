/*
 * Shows a camera preview, takes a picture when the shutter text is tapped, crops it to a square
 * and returns the saved file's path to the caller. CameraPreview hands the captured bitmap and its
 * size to onCameraStopped. That method sizes the crop from the on-screen image view and saves the
 * file. It then puts the path in the "pathName" extra with result code 7 and finishes.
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

public class TakePhotoAct extends Activity 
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
		// The listener is registered before the preview starts, so capture callbacks reach this
		// activity.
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
		// Makes the same switch as the qiehuan button once at startup, so the preview opens
		// already switched.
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
			// w and h are the ratios of the image view to the reported picture size; for example,
			// a 600x600 view over a 1200x1600 picture gives w 0.5 and h 0.375.
			float w = preViewWith / wight;
			// The crop reads the bitmap's own size: for a 1200x1600 bitmap, the side is 1600*0.375
			// = 600, x is (1200-600)/4 = 150 and y is (1600-600)/2 = 500.
			float h = preViewHeight / height;
			// crop a square scaled by the preview/picture height ratio
			Bitmap cut = AnimUtils.cutBitmap(data,(int)(data.getHeight() * h )
					,(int) (data.getHeight() * h ),
					(int)((data.getWidth() - (data.getWidth() * w )) /4),
					(int)((data.getHeight()- (data.getHeight() * h)) / 2)
					);
			
			
			// Because the file name is fixed, every capture writes the same file.
			String pathName = AnimUtils.saveFile(TakePhotoAct.this,cut, "123456789.jpg");
			Intent resultIntent = new Intent();
			resultIntent.putExtra("pathName", pathName);
			setResult(7, resultIntent);

			}
			// This runs whether or not a bitmap arrived, so a null capture closes the screen
			// without setting a result.
			finish();
		}
	
	
	
}
