// Stand-in for the Baidu location SDK (locSDK 3.x) class com.baidu.location.BDLocation, which is
// not available here. Holds one fix as LocationClient reads it from Android's LocationManager;
// latitude/longitude stay 0 when the device has no fix, city/street/address stay null when
// Geocoder gives no answer.
package com.baidu.location;

public class BDLocation {
	double latitude;
	double longitude;
	float radius;
	float derect;
	String addrStr;
	String city;
	String street;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public float getDerect() {
		return derect;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getCity() {
		return city;
	}

	public String getStreet() {
		return street;
	}
}
