/*
 * Supplies Gallery cells for a list of maps, each holding a small_photo key and a camera flag.
 * getView looks the bitmap up in TrueRedPacketActivity.imagesCache by the small_photo value. When
 * it is missing, getView falls back to the cached background_non_load image. The showPic icon
 * appears only for camera entries that have a real image.
 */
package com.app.gallerySync;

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

public class ImageAdapterTwo extends BaseAdapter {   
    
    int mGalleryItemBackground;  
    private Context context;      
    private List<Map<String,String>> imageUrls;  
    public static final BaseAdapter Adapter = null;
   
	
    public ImageAdapterTwo(List<Map<String,String>> imageUrls, Context context){  
        this.imageUrls = imageUrls;  
         this.context = context; 
         // Reads the resource id of the first attribute in the Gallery1 style, 0 when absent, then
         // recycles the TypedArray.
         TypedArray typedArray = context.obtainStyledAttributes(R.styleable.Gallery1);   
         mGalleryItemBackground = typedArray.getResourceId(0, 0);   
         typedArray.recycle(); 
     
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
         // The position itself serves as the id, so an id follows the slot, not the map, when the
         // list changes.
         return position;  
    }  
     
    @Override  
     public View getView(int position, View convertView, ViewGroup parent) {  
    	View item=convertView;
    	ImageView image=null;
    	ImageView icom=null;
    	// A recycled view is reused and inflation happens only when Gallery has none to hand back,
    	// but the child lookups below still run on every call.
    	if (item == null) {  
    		 item = LayoutInflater.from(context).inflate(R.layout.item, null); 
	     }
	    //复用view
    	image = (ImageView)item.findViewById(R.id.gallery_image);
    	icom=(ImageView) item.findViewById(R.id.showPic);
    	Bitmap img=TrueRedPacketActivity.imagesCache.get(imageUrls.get(position).get("small_photo"));
    	Log.i("qianmo2", "image=="+img);
    	// Expects every map to carry a camera entry; only the value "1" shows the icon.
    	if(imageUrls.get(position).get("camera").equals("1")){
    		icom.setVisibility(View.VISIBLE);
    	}
    	else{
    		icom.setVisibility(View.GONE);
    	}
    	// On a cache miss the placeholder is shown and the icon hidden, even for a camera entry.
    	if(img==null){
    		img=TrueRedPacketActivity.imagesCache.get("background_non_load");
    		icom.setVisibility(View.GONE);
    	}
         image.setImageBitmap(img);  
         image.setScaleType(ImageView.ScaleType.FIT_XY);    
         // Gallery.LayoutParams is needed because the parent is a Gallery; each cell is 75 dp
         // square, converted to pixels by AnimUtils.dip2px.
         item.setLayoutParams(new Gallery.LayoutParams(AnimUtils.dip2px(context, 75),  
                 AnimUtils.dip2px(context, 75)));  
         return item;
     }  
}
