/*
 * Feeds a Gallery of 75 dp square thumbnails from a list of photo records. Each bitmap is taken
 * from the static UserDetailsActivity.imagesCache under the record's small_photo URL. A photo not
 * yet in the cache shows the placeholder stored under background_non_load, and the real-photo
 * badge is hidden for it.
 */
package com.app.gallerySync;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.app.tanqo.R;
import com.app.tanqo.UserDetailsActivity;
import com.app.tanqo.tools.AnimUtils;

import java.util.List;
import java.util.Map;

/**
 * 用户详情页的相册 Gallery：图片取自 UserDetailsActivity.imagesCache（以 small_photo 为键）。
 */
public class ImageAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, String>> imageUrls;

	public ImageAdapter(List<Map<String, String>> imageUrls, Context context) {
		this.imageUrls = imageUrls;
		this.context = context;
	}

	@Override
	public int getCount() {
		return imageUrls.size();
	}

	@Override
	public Object getItem(int position) {
		return imageUrls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View item = convertView;
		if (item == null) {
			// Inflated with no parent, so the Gallery layout params set below are the only ones
			// the view carries.
			item = LayoutInflater.from(context).inflate(R.layout.item, null);
		}
		ImageView image = (ImageView) item.findViewById(R.id.gallery_image);
		ImageView icom = (ImageView) item.findViewById(R.id.showPic);
		Map<String, String> map = imageUrls.get(position);
		Bitmap img = UserDetailsActivity.imagesCache.get(map.get("small_photo"));
		// camera 为 "1" 时显示真人照片标记
		icom.setVisibility("1".equals(map.get("camera")) ? View.VISIBLE : View.GONE);
		if (img == null) {	// 未加载完时显示默认背景
			img = UserDetailsActivity.imagesCache.get("background_non_load");
			// The badge stays hidden until the real image is cached, even when camera is "1".
			icom.setVisibility(View.GONE);
		}
		image.setImageBitmap(img);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		item.setLayoutParams(new Gallery.LayoutParams(AnimUtils.dip2px(context, 75),
				AnimUtils.dip2px(context, 75)));
		return item;
	}
}
