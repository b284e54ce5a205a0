/*
 * Started through start(), the service requests network and GPS updates in onStart. Both listeners
 * pass each fix to saveLocation, which writes the city, the date and the coordinates to the Common
 * cache on a background thread. Stopping always goes through one Handler: its handler removes both
 * listeners and calls stopSelf. A GPS fix posts to it at once, while a network fix removes only
 * the network listener and re-times it. onBind returns null, so the service is only started, never
 * bound.
 */
package com.fz.ilucky.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.DateUtil;
import com.fz.ilucky.utils.FZLog;
import com.fz.ilucky.utils.location.Gps;
import com.fz.ilucky.utils.location.LocationUtil;
import com.fz.ilucky.utils.location.PositionUtil;

/**
 * Requests network and GPS updates and caches the fix, then stops itself: at once on a GPS fix,
 * two minutes after a network fix, or two minutes after the start when no fix arrives.
 */
public class LocationService extends Service {
    private static final String ACTION = "LocationService";

    private LocationManager locationManager;


    /**
     * The intent names the class explicitly, so the custom action string does not pick the target.
     * Each call runs onStart again, re-requesting updates and queuing another delayed stop
     * message.
     */
    public static void start(Context context) {
        Intent intent = new Intent(ACTION);
        intent.setClass(context, LocationService.class);
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // locationManager is set once here and read by onStart, the handler and the network
        // listener, so they rely on onCreate having run first.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // A null from getProvider means the device lacks that provider, so it is skipped. minTime
        // and minDistance of 0 ask for every update. An exception, such as a SecurityException
        // when permission is missing, is only printed, and the timeout below is still queued.
        try {
            if (locationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, netWorkListener);
            }
            if (locationManager.getProvider(LocationManager.GPS_PROVIDER) != null) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, GPSListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without a fix no listener stops the service, so it stops itself after two minutes.
        handler.sendEmptyMessageDelayed(1, 1000 * 60 * 2);
    }

    @Override
    public boolean stopService(Intent name) {
        return super.stopService(name);
    }

    // 停止所有定位并结束服务
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.what is ignored, so any message posted to this handler ends both location
            // requests and the service.
            FZLog.i("wanglibo", "stopSelf");
            locationManager.removeUpdates(netWorkListener);
            locationManager.removeUpdates(GPSListener);
            stopSelf();
        }
    };

    //GPS定位
    private MyLocationListener GPSListener = new MyLocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            super.onLocationChanged(location);
            FZLog.i("wanglibo", "获得GPS定位 立即关闭定位");
            // Every GPS fix is saved, so several fixes that arrive before the stop message is
            // handled each start their own save thread.
            saveLocation(location);
            handler.sendEmptyMessage(1);
        }
    };

    //网络定位
    private MyLocationListener netWorkListener = new MyLocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            super.onLocationChanged(location);
            FZLog.i("wanglibo", "获得网络定位 2分钟后关闭定位");
            saveLocation(location);
            //停止网络定位
            locationManager.removeUpdates(netWorkListener);
            // 1000 * 60 * 2 = 120000 ms, counted from this fix rather than from the start.
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 1000 * 60 * 2);//两分钟后关闭定位
        }
    };

    /**
     * Empty LocationListener base; the two anonymous listeners override only onLocationChanged,
     * and their super call does nothing.
     */
    public class MyLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }

    /**
     * Each call starts its own thread. The fix is converted with gps84_To_bd09 and the city looked
     * up from the converted getWgLat and getWgLon, while jd and wd are cached as the raw longitude
     * and latitude. Any exception silently drops the rest of the save: if getCity throws, no key
     * is written, and a later failure leaves only the earlier keys set.
     */
    private void saveLocation(final Location location) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Gps bd = PositionUtil.gps84_To_bd09(location.getLatitude(), location.getLongitude());
                    String city = LocationUtil.getCity(bd.getWgLat(), bd.getWgLon());
                    Common.SetCache(LocationService.this, "cahe_city_time", DateUtil.getCurrentStringTime("yyyy-MM-dd"));
                    Common.SetCache(LocationService.this, "cahe_city", city);
                    Common.SetCache(LocationService.this, "cahe_city_jd", String.valueOf(location.getLongitude()));
                    Common.SetCache(LocationService.this, "cahe_city_wd", String.valueOf(location.getLatitude()));
                } catch (Exception e) {
                }
            }
        }).start();
    }
}
