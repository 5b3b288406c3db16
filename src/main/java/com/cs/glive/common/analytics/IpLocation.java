/*
 * Turns a JSON object of IP lookup results into an IpLocation. Only city, latitude and longitude
 * have getters, and the other parsed fields stay private.
 */
package com.cs.glive.common.analytics;

import org.json.JSONObject;

public class IpLocation{
	private String country;
	private String city;
	private double lat=0.0;
	private double lon=0.0;
	private String region;
	private String regionName;
	private String query;
	private String isp;
	
	public String getCity(){
		return city;
	}
	
	public double getLat(){
		return lat;
	}
	
	public double getLon(){
		return lon;
	}
	
	/**
	 * Returns null for null input. Missing keys never throw, because optString gives a non-null
	 * default and optDouble gives NaN, which replaces the initial 0.0 for lat and lon.
	 */
	public static IpLocation parse(JSONObject jo){
		if(jo==null){
			return null;
		}
		IpLocation ip=new IpLocation();
		ip.city=jo.optString("city_name");
		ip.country=jo.optString("country");
		ip.lat=jo.optDouble("lat");
		ip.lon=jo.optDouble("lon");
		ip.region=jo.optString("region");
		ip.regionName=jo.optString("region_name");
		ip.query=jo.optString("query");
		ip.isp=jo.optString("isp");
		return ip;
	}
}
