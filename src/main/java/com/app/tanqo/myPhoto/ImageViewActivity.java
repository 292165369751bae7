/*
 * Displays one large image for a grid position. The image is supplied later by a broadcast, not by
 * the launching intent. onCreate registers a receiver whose action name embeds the position, so
 * each open viewer hears only its own broadcast. onReceive loads the "Large_url" extra into a
 * Volley NetworkImageView through the app-wide ImageLoader. onDestroy unregisters the receiver,
 * pairing with the registration in onCreate.
 */
package com.app.tanqo.myPhoto;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.app.TanQoApplication;
import com.app.tanqo.R;

public class ImageViewActivity extends Activity {
	NetworkImageView imageView;
	int position;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_image);
		IntentFilter filter = new IntentFilter();
		// A missing extra defaults to 0. The position must be known before the filter is built,
		// because the action name includes it.
		position = getIntent().getIntExtra("position", 0);
	   	System.out.println("registerReceiver LoadImageByPosition_"+position );
		filter.addAction("LoadImageByPosition_" + position);
		registerReceiver(mBroadcastReceiver, filter);
		// Receivers registered this way run on the main thread after onCreate returns, so
		// imageView is assigned before any broadcast is handled.
		imageView=(NetworkImageView) findViewById(R.id.imageView);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is checked again so that only this screen's position triggers a load.
			if (("LoadImageByPosition_" + position).equals(intent.getAction())) {
				System.out.println("loadview" + intent.getStringExtra("Large_url"));
				setImageView(imageView, intent.getStringExtra("Large_url"));
			}
		}
	};

	/**
	 * NetworkImageView fetches and shows the url through the shared loader and its cache.
	 */
	public void setImageView(NetworkImageView imageView, String url) {
		ImageLoader imageLoader = TanQoApplication.getInstance()
				.getImageLoader();
		imageView.setImageUrl(url, imageLoader);
	}
}
