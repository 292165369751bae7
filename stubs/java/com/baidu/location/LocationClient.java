// Stand-in for the Baidu location SDK (locSDK 3.x) class com.baidu.location.LocationClient, which
// is not available here. A device service: after start() it reports the device's own fix from
// Android's LocationManager (last known GPS, else network location) to the registered listener on
// the main thread, again every scan span, until stop(). City and street come from
// android.location.Geocoder where it answers. Coordinates are the device's (WGS84), not Baidu's
// bd09ll; with no fix the reported location has latitude/longitude 0.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context mContext;
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;

	private final Runnable mScan = new Runnable() {
		public void run() {
			if (!mStarted) {
				return;
			}
			BDLocation location = readLocation();
			for (BDLocationListener l : new ArrayList<BDLocationListener>(mListeners)) {
				l.onReceiveLocation(location);
			}
			if (mStarted && mOption.scanSpan >= 1000) {
				mHandler.postDelayed(this, mOption.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		mContext = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void start() {
		if (!mStarted) {
			mStarted = true;
			mHandler.post(mScan);
		}
	}

	public void stop() {
		mStarted = false;
		mHandler.removeCallbacks(mScan);
	}

	/**
	 * Uses only the last fixes already cached on the device and requests no new one, unlike
	 * Baidu's client, which works out a fresh location.
	 */
	private BDLocation readLocation() {
		BDLocation bd = new BDLocation();
		Location fix = null;
		try {
			LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
			if (lm != null) {
				if (mOption.openGps) {
					fix = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				}
				if (fix == null) {
					fix = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				}
			}
		} catch (Exception e) {	// 没有定位权限或没有该provider
			fix = null;
		}
		if (fix == null) {
			return bd;
		}
		bd.latitude = fix.getLatitude();
		bd.longitude = fix.getLongitude();
		bd.radius = fix.getAccuracy();
		bd.derect = fix.getBearing();
		try {
			if (Geocoder.isPresent()) {
				List<Address> list = new Geocoder(mContext).getFromLocation(bd.latitude, bd.longitude, 1);
				if (list != null && !list.isEmpty()) {
					Address a = list.get(0);
					bd.city = a.getLocality();
					bd.street = a.getThoroughfare();
					bd.addrStr = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null;
				}
			}
		} catch (Exception e) {	// Geocoder 无应答时地址留空
		}
		return bd;
	}
}
