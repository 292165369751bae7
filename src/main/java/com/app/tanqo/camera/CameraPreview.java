/*
 * Shows a live camera preview on this surface and takes still pictures. The camera opens when
 * startPrivew or surfaceCreated runs. It is released when the surface is destroyed or the camera
 * is switched. startPreview attaches the holder only after mSurfaceReady is set. takePicture uses
 * mTaking to allow one shot at a time; onPicture then decodes and rotates the JPEG, restarts the
 * preview and reports the result.
 */
package com.app.tanqo.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 拍照预览：在 SurfaceView 上显示 android.hardware.Camera 的预览，
 * 可切换前后摄像头，拍下的照片按摄像头方向转正后交给 OnCameraStatusListener
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	private static final String TAG = "CameraPreview";

	/** 拍照状态回调 */
	public interface OnCameraStatusListener {
		/** 点按预览对焦的结果 */
		void onAutoFocus(boolean success);

		/** 拍照结束：data 为转正后的照片（解码失败时为 null），width/height 为照片尺寸 */
		void onCameraStopped(Bitmap data, int width, int height);
	}

	private Camera mCamera;
	/**
	 * -1 until a camera is chosen; openCamera opens camera 0 in that case.
	 */
	private int mCameraId = -1;
	private boolean mSurfaceReady = false;
	/**
	 * True from takePicture until its callback; blocks a second shot and tap-to-focus in the
	 * meantime.
	 */
	private boolean mTaking = false;
	private OnCameraStatusListener mListener;

	public CameraPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
		// Push buffers are required for camera preview on Android versions before 3.0 and are
		// ignored on later ones.
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	public void setOnCameraStatusListener(OnCameraStatusListener listener) {
		mListener = listener;
	}

	/** 打开摄像头（默认后置）并开始预览 */
	public void startPrivew() {
		if (mCameraId < 0) {
			mCameraId = findCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
		}
		openCamera();
	}

	/** 前后摄像头互换；只有一个摄像头时不动 */
	public void translateCamera() {
		if (Camera.getNumberOfCameras() < 2) {
			return;
		}
		// An unchosen id counts as back-facing, so the first switch goes to the front camera.
		int facing = getFacing(mCameraId) == Camera.CameraInfo.CAMERA_FACING_FRONT
				? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
		// Releases first, since openCamera does nothing while mCamera is set.
		releaseCamera();
		mCameraId = findCamera(facing);
		openCamera();
	}

	/** 拍照，结果回调 onCameraStopped */
	public void takePicture() {
		if (mCamera == null) {
			if (mListener != null) {
				// Without a camera the listener still hears back, with a null bitmap and a 1 x 1
				// size.
				mListener.onCameraStopped(null, 1, 1);
			}
			return;
		}
		if (mTaking) {
			return;
		}
		mTaking = true;
		try {
			mCamera.takePicture(null, null, new Camera.PictureCallback() {
				@Override
				public void onPictureTaken(byte[] data, Camera camera) {
					// Cleared before onPicture, so a listener may take the next shot from inside
					// onCameraStopped.
					mTaking = false;
					onPicture(data);
				}
			});
		} catch (RuntimeException e) {
			Log.e(TAG, "takePicture", e);
			mTaking = false;
			if (mListener != null) {
				mListener.onCameraStopped(null, 1, 1);
			}
		}
	}

	private void onPicture(byte[] data) {
		Bitmap bitmap = null;
		if (data != null && data.length > 0) {
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		}
		int width = 1, height = 1;
		if (bitmap != null) {
			int degrees = getOrientation(mCameraId);
			if (degrees != 0) {
				Matrix matrix = new Matrix();
				// Example: a sensor orientation of 90 turns a 4000 x 3000 picture into 3000 x
				// 4000.
				matrix.postRotate(degrees);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			}
			width = bitmap.getWidth();
			height = bitmap.getHeight();
		} else if (mCamera != null) {
			// When decoding fails, the configured picture size is reported instead; if that is
			// missing or not positive, the size stays 1 x 1.
			Camera.Size size = mCamera.getParameters().getPictureSize();
			if (size != null && size.width > 0 && size.height > 0) {
				width = size.width;
				height = size.height;
			}
		}
		// 拍照后预览会停住，重新开始
		startPreview();
		if (mListener != null) {
			mListener.onCameraStopped(bitmap, width, height);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 点按预览：对焦
		if (event.getAction() == MotionEvent.ACTION_UP && mCamera != null && !mTaking) {
			try {
				mCamera.autoFocus(new Camera.AutoFocusCallback() {
					@Override
					public void onAutoFocus(boolean success, Camera camera) {
						if (mListener != null) {
							mListener.onAutoFocus(success);
						}
					}
				});
			} catch (RuntimeException e) {
				Log.e(TAG, "autoFocus", e);
			}
		}
		// Always consumes the touch, so ACTION_UP is still delivered after ACTION_DOWN.
		return true;
	}

	private static int findCamera(int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == facing) {
				return i;
			}
		}
		// Camera 0 is the fallback when no camera faces the requested way.
		return 0;
	}

	private static int getFacing(int cameraId) {
		if (cameraId < 0 || cameraId >= Camera.getNumberOfCameras()) {
			return Camera.CameraInfo.CAMERA_FACING_BACK;
		}
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		return info.facing;
	}

	/** 摄像头传感器相对竖屏的角度 */
	private static int getOrientation(int cameraId) {
		if (cameraId < 0 || cameraId >= Camera.getNumberOfCameras()) {
			return 0;
		}
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		return info.orientation;
	}

	private void openCamera() {
		if (mCamera != null) {
			return;
		}
		try {
			mCamera = Camera.open(mCameraId < 0 ? 0 : mCameraId);
		} catch (RuntimeException e) {
			Log.e(TAG, "open camera " + mCameraId, e);
			mCamera = null;
			return;
		}
		if (mCamera == null) {
			return;
		}
		// 竖屏显示：前置摄像头的预览是镜像的，角度要反过来
		int degrees = getOrientation(mCameraId);
		if (getFacing(mCameraId) == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// Example: a front sensor at 270 gives (360 - 270) % 360 = 90; a back sensor at 90
			// stays 90.
			degrees = (360 - degrees) % 360;
		}
		mCamera.setDisplayOrientation(degrees);
		startPreview();
	}

	private void startPreview() {
		if (mCamera == null) {
			return;
		}
		try {
			// Stopped first so this can restart a running or frozen preview. Before the surface
			// exists, the preview starts with no display attached.
			mCamera.stopPreview();
			if (mSurfaceReady) {
				mCamera.setPreviewDisplay(getHolder());
			}
			mCamera.startPreview();
		} catch (Exception e) {
			Log.e(TAG, "startPreview", e);
		}
	}

	private void releaseCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		mTaking = false;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceReady = true;
		if (mCamera == null) {
			openCamera();
		} else {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		startPreview();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mSurfaceReady = false;
		// mCameraId survives the release, so the next surfaceCreated reopens the same camera.
		releaseCamera();
	}
}
