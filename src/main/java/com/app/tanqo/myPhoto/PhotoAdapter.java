/*
 * Adapts the album list to a grid of at most eight cells: the photos first, then an add tile while
 * there are fewer than eight. Each thumbnail is taken from a local file when the activity's
 * fileExist finds one. Otherwise the activity is asked to download it into the given ImageView.
 * ImageRunnable and mHandler2 form a separate path: they fetch a url off the main thread and post
 * the view and bitmap back for display.
 */
package com.app.tanqo.myPhoto;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.app.tanqo.R;
import com.app.tanqo.tools.Constant;

import java.util.ArrayList;
import java.util.List;

public class PhotoAdapter extends BaseAdapter {
	MyPhotoListActivity mContext;
	Bean_PhotoList mBean_PhotoList;

	public PhotoAdapter(MyPhotoListActivity context, Bean_PhotoList photoList) {
		mContext = context;
		mBean_PhotoList = photoList;
	}

	@Override
	public int getCount() {
		// The count is capped at eight. With 3 photos it is 4, counting the add tile. With 8 or
		// more it is 8, which leaves no add tile and shows only the first eight photos.
		return mBean_PhotoList.getmPhotos().size() < 8 ? (mBean_PhotoList.getmPhotos().size() + 1)
				: 8;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iView;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_photolist, null);
			iView = (ImageView) convertView.findViewById(R.id.ivPhoto);
			// The ImageView is cached in a tag keyed by its id, so recycled cells skip
			// findViewById.
			convertView.setTag(R.id.ivPhoto, iView);
		} else {
			iView = (ImageView) convertView.getTag(R.id.ivPhoto);
		}
		
		if (position < mBean_PhotoList.getmPhotos().size()) {
			// The recycled cell's old picture is cleared first, so it is not shown while a
			// download is pending.
			iView.setImageResource(0);
			// A null path means no local copy exists yet.
			String picpath=mContext.fileExist(mBean_PhotoList.getmPhotos().get(position).getSmall_photo());
		     if(picpath==null){
		    	  mContext.DownLoadPic(mBean_PhotoList.getmPhotos().get(position).getSmall_photo(),iView);
		     }else{
		    	 byte[] bytes = null;
					try {
						bytes = Constant.getByteFromFile(picpath);
					} catch (Exception e) {
						
						e.printStackTrace();
					}

					if (bytes != null) {
						Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0,
								bytes.length);
						iView.setImageBitmap(bitmap);
					}
		     }
			
			System.out.println("adapter url:"
					+ mBean_PhotoList.getmPhotos().get(position).getSmall_photo());
		} else if (position < 8) {
			iView.setImageResource(R.drawable.add_photo);
		}

		return convertView;
	}

	/**
	 * Fetches imageurl on whatever thread runs it. It posts the view and bitmap as a two-item list
	 * with what 1. When the fetch fails or returns nothing, it posts no message.
	 */
	class ImageRunnable implements Runnable {
		private ImageView mImage=null;
		private String imageurl = null;

		ImageRunnable(String url, ImageView image) {
			imageurl = url;
			mImage = image;
		}

		@Override
		public void run() {
			byte[] data = null;
			try {
				data = Constant.getImage(imageurl);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (data != null) {
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0,
						data.length);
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
	 * The Handler binds to the looper of the thread that creates the adapter. It expects the list
	 * order view, then bitmap, as ImageRunnable builds it.
	 */
	Handler mHandler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				@SuppressWarnings("unchecked")
				List<Object> object = (List<Object>) msg.obj;
				Bitmap bt = (Bitmap) object.get(1);
				ImageView view = (ImageView) object.get(0);
				view.setImageBitmap(bt);				
				break;
			}
		}
	};
}
