/*
 * Adapts a list of maps, one per image, to Gallery cells. Each cell shows the bitmap stored in
 * TrueRedPacketActivity.imagesCache under the map's "small_photo" value, plus an overlay icon when
 * its "camera" value is "1". The adapter only reads that shared cache. When an entry is missing,
 * it falls back to the cached "background_non_load" bitmap with the icon hidden.
 */
package com.app.gallerySynclast;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.app.tanqo.R;
import com.app.tanqo.TrueRedPacketActivity;
import com.app.tanqo.tools.AnimUtils;

import java.util.List;
import java.util.Map;

public class ImageAdapterTwo extends BaseAdapter{

	private Context context;
	private List<Map<String, String>> imageUrls;

	public static final BaseAdapter Adapter = null;

	int mGalleryItemBackground;
	
	public ImageAdapterTwo(List<Map<String, String>> imageUrls, Context c) {
		this.imageUrls = imageUrls;
		context = c;
		// Reads the first attribute of the Gallery1 styleable as a resource id, with 0 when unset,
		// and recycles the array right after.
		TypedArray a = context.obtainStyledAttributes(R.styleable.Gallery1);
		mGalleryItemBackground = a.getResourceId(0, 0);
		a.recycle();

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
		// Ids are positions, so they stay stable only while the list is not reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView mimage = null;
		ImageView icom = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item, null);
			mimage = (ImageView) convertView
					.findViewById(R.id.gallery_image);
			icom = (ImageView) convertView
					.findViewById(R.id.showPic);
		}
		Bitmap image = TrueRedPacketActivity.imagesCache.get(imageUrls.get(position).get("small_photo"));
		Log.i("qianmo2", "image=="+image);
		// equals is called on the stored value, so every map needs a "camera" entry.
		if (imageUrls.get(position).get("camera").equals("1")) {
			icom.setVisibility(View.VISIBLE);
		}else {
			icom.setVisibility(View.GONE);	
		}
		if (image == null) {  //显示一张已加载的默认背景
			image = TrueRedPacketActivity.imagesCache.get("background_non_load");
			icom.setVisibility(View.GONE);
		}
		mimage.setImageBitmap(image);
		mimage.setScaleType(ImageView.ScaleType.FIT_XY);
		// Each cell is forced to 75 by 75 dip, converted to pixels for the screen density by
		// AnimUtils.dip2px.
		convertView.setLayoutParams(new Gallery.LayoutParams(
				AnimUtils.dip2px(context, 75),
				AnimUtils.dip2px(context, 75)));
		return convertView;
	}


}
