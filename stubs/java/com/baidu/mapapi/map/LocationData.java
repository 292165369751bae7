// Stand-in for the Baidu map SDK v2 class com.baidu.mapapi.map.LocationData, which is not
// available here. Only the public fields the app sets.
package com.baidu.mapapi.map;

public class LocationData {
	public double latitude;
	public double longitude;
	public float accuracy;
	public float direction;
}
