/*
 * Finds the device's last known position through Android's LocationManager and turns coordinates
 * into a city or address by calling the reverse-geocoding web service at geoCodeUrl.
 * getAddressArray does the blocking HTTP request and JSON parsing and returns a five-part address.
 * getCity, getAddressString and getAddressStringFromArray pick or join its parts, mapping failure
 * to "unknow" or an empty string. getDistance is a separate helper for straight-line distance in
 * meters.
 */
package com.fz.ilucky.utils.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.util.Log;

import com.fz.ilucky.utils.FZLog;
import com.fz.ilucky.utils.JsonToMap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

public class LocationUtil {

	/**
	 * Format template: the first %s receives the latitude and the second the longitude, in that
	 * order.
	 */
	public static String geoCodeUrl = "http://api.map.baidu.com/geocoder?output=json&location=%s,%s&key=YOUR_BAIDU_MAP_KEY";
	
	/**
	 * Uses only a cached fix and never requests a new one, so it returns "unknow" when no provider
	 * has a last known location.
	 */
	public static String getCity(Context context)
	{
		String ret = "unknow";
		Location location = getLocation(context);
		if(location != null)
		{
			ret = getCity(location.getLatitude(), location.getLongitude());
		}
		return ret;
	}
	
	/**
	 * 获取经纬度
	 * 
	 * @param mContext
	 * @return Location 包含经纬度
	 */
	public static Location getLocation(Context mContext)
	{
		Location reVal = null;
		LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		// 查找到服务信息
		Criteria criteria = new Criteria();

		criteria.setAccuracy(Criteria.ACCURACY_FINE); // 高精度
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW); // 低功耗
		// enabledOnly=true limits the choice to enabled providers; null means none is usable, and
		// the last known location can still be null if that provider never had a fix.
		String provider = locationManager.getBestProvider(criteria, true); // 获取最佳定位方式
		reVal = provider != null ? locationManager.getLastKnownLocation(provider) : null; // 获取最后已知位置

		// 记录经纬度日志
		if (reVal != null)
		{

			double geoLatitude = reVal.getLatitude(); // 纬度
			double geoLongitude = reVal.getLongitude(); // 经度
    		FZLog.i("Location", "经度="+ geoLatitude + ",维度=" + geoLongitude);
		}
		else
		{
		 FZLog.i("Location", "经度=获取失败");
		}
		return reVal;
	}
	
	public static Location getLocationWifi(Context mContext)
	{
		
		LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		// Takes the GPS provider's cached fix; returns null when the device has no GPS provider or
		// no fix.
		LocationProvider gpsProvider = locationManager.getProvider(LocationManager.GPS_PROVIDER);
		if (gpsProvider == null) {
			return null;
		}
        String locationProvider = gpsProvider.getName();
        locationManager.getLastKnownLocation(locationProvider);
        
        Location location =locationManager.getLastKnownLocation(locationProvider);
         if (location != null) {
	              Log.d("Location", "Latitude: " + location.getLatitude());
	              Log.d("Location", "location: " + location.getLongitude());
         }else{
         	  Log.d("Location", "Latitude: " + 0);
	              Log.d("Location", "location: " + 0);
         }
		return location;
		
	}
	
	
	public static String getCity(double Latitude, double Longitude)
	{
		return getCity(String.valueOf(Latitude), String.valueOf(Longitude));
	}
	
	public static String getCity(String Latitude, String Longitude)
	{
		String ret = "unknow";
		try {
			String[] addressArray = getAddressArray(Latitude, Longitude);
			// Index 2 is the city; a null array throws and is caught, giving "unknow", while a
			// response without a city gives null.
			ret = addressArray[2];
		} catch (Exception e) {
		}
		return ret;
	}
	
	public static String getAddressString(double Latitude, double Longitude)
	{
		return getAddressString(String.valueOf(Latitude), String.valueOf(Longitude));
	}
	
	public static String getAddressString(String Latitude, String Longitude)
	{
		String ret = "";
		try {
			ret = getAddressStringFromArray(getAddressArray(Latitude, Longitude));
		} catch (Exception e) {
		}
		return ret;
	}
	
	public static String getAddressStringFromArray(String[] addressArray)
	{
		String ret = "";
		try {
			// Joins five entries with commas, nulls becoming empty, e.g. {"中国","P","C",null,"S"}
			// gives "中国,P,C,,S"; a null or shorter array gives "".
			ret = String.format("%s,%s,%s,%s,%s", addressArray[0]!=null?addressArray[0]:"", addressArray[1]!=null?addressArray[1]:"", addressArray[2]!=null?addressArray[2]:"", addressArray[3]!=null?addressArray[3]:"", addressArray[4]!=null?addressArray[4]:"");
		} catch (Exception e) {
		}
		return ret;
	}
	
	public static String[] getAddressArray(double Latitude, double Longitude)
	{
		return getAddressArray(String.valueOf(Latitude), String.valueOf(Longitude));
	}
	
	public static String[] getAddressArray(String Latitude, String Longitude)
	{
		String[] ret = null;
		// Null or empty coordinates skip the request and return null.
		if(Latitude != null && !Latitude.equals("") && Longitude != null && !Longitude.equals(""))
		{
			String url = String.format(geoCodeUrl, Latitude, Longitude);
			InputStream is = null;
			try {
				URL myFileUrl = new URL(url);
				URLConnection conn = myFileUrl.openConnection();
				// The network call is synchronous and blocks the calling thread until the whole
				// body is read; any failure, including a parse error, leaves ret null.
				conn.connect();
				is = conn.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
	             byte[] b = new byte[4096];
	             for (int n; (n = is.read(b)) != -1;) {
	                 out.write(b, 0, n);
	             }
	             // toString decodes the bytes with the platform default charset.
	             String responseStr = out.toString();
	             if(responseStr != null && !responseStr.equals(""))
	             {
	            	 Map<String, Object> res = JsonToMap.toMap(responseStr);
	            	 String status = (String)res.get("status");
	            	 // Only status "OK" with result.addressComponent present yields an array; its
	            	 // first element is the fixed country name, followed by province, city,
	            	 // district and street.
	            	 if(status!=null && status.equals("OK"))
	            	 {
	            		 Map<String, Object> result = (Map<String, Object>)res.get("result");
	            		 if(result!=null)
	            		 {
	            			 Map<String, Object> addressComponent = (Map<String, Object>)result.get("addressComponent");
	            			 if(addressComponent!=null)
	            			 {
		            			 ret = new String[]{
		            					 "中国",
		            					 (String)addressComponent.get("province"),
		            					 (String)addressComponent.get("city"),
		            					 (String)addressComponent.get("district"),
		            					 (String)addressComponent.get("street")
		            					};
	            			 }
	            		 }
	            	 }
	             }
			} catch (Exception e) {
				e.printStackTrace();
			}finally {
				if (null != is) {
				    try {
				        is.close();
				    } catch (IOException e) {
				        e.printStackTrace();
				    }
				}
			}
		}
		return ret;
	}
	
	/**
	 * 获取两个经纬度之间的距离(单位米)
	 * 
	 * @param lon1
	 *            经度1
	 * @param lat1
	 *            纬度1
	 * @param lon2
	 *            经度2
	 * @param lat2
	 *            纬度2
	 * @return 距离(单位米)
	 */
	public static double getDistance(double lat1, double lon1, double lat2, double lon2)
	{
		// Arguments go latitude before longitude; distanceBetween writes the distance in meters to
		// results[0], which is returned widened from float.
		float[] results = new float[1];
		Location.distanceBetween(lat1, lon1, lat2, lon2, results);
		return results[0];
	}
}
