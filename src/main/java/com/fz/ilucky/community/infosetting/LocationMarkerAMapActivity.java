/*
 * Lets the user pick a point on an AMap 2D map, starting from the device's own location fix. It
 * then reverse-geocodes that point into address parts and offers them as a range choice. Map taps
 * and the first successful fix both go through updateMarker, which replaces the single marker and
 * runs GetAddressTask. That task fills addressArray and checkinLocationAddress off the UI thread,
 * then refreshes the range button through changeLitmitBtn. The activity serves as the map's
 * LocationSource, so the map's calls to activate and deactivate start and stop the location
 * client, and backEvent returns the chosen range, address and WGS-84 coordinates as the result.
 */
package com.fz.ilucky.community.infosetting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMap.OnMapClickListener;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.fz.ilucky.BaseActivity;
import com.fz.ilucky.R;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.location.Gps;
import com.fz.ilucky.utils.location.LocationUtil;
import com.fz.ilucky.utils.location.PositionUtil;
import com.fz.ilucky.view.TopView;
import com.fz.ilucky.widget.SPActionSheet;

public class LocationMarkerAMapActivity extends BaseActivity implements OnClickListener,LocationSource,AMapLocationListener{

	private static final String TAG = "AmapErr";
	TextView addressText;
	Button limitBtn;
	
	private AMap aMap;
	private MapView mapView;
	private OnLocationChangedListener mListener;
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;
	
	Marker marker;
	boolean userSel=false;
	/**
	 * Starts as five null slots; each address lookup replaces the whole array with whatever
	 * LocationUtil returns, while getAddressRangeFromArray reads indexes 0 through 4 directly.
	 */
	String[] addressArray = new String[5];
	
	String checkinLocationAddress;
	/**
	 * Empty means no limit; otherwise it holds the picked menu index as text, except that index 4
	 * is stored as "5".
	 */
	String checkinLocationRange="";
	
	
	
	/**
	 * Starts this screen for a result with request code 116; the caller receives the extras put
	 * together in backEvent.
	 */
	public static void showActivity(Context context, Bundle bundle) {
		Common.toActivityForResult(context, LocationMarkerAMapActivity.class, 116, bundle);
	}
		
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        setContentView(R.layout.activity_location_marker_amp);
        
        initTopView();
        
        // initView has to run before init, because init reads mapView, and changeLitmitBtn inside
        // initView needs limitBtn already found.
        initView(savedInstanceState);
        
        init();
    }
    
    private void initTopView() {
		TopView topView = (TopView)findViewById(R.id.topView);
		topView.selectView(TopView.VIEW_BACK);
		
		topView.setTitle("位置");
		findViewById(R.id.backBtn).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LocationMarkerAMapActivity.this.backEvent();
			}
		});
	}

	
	private void initView(Bundle savedInstanceState) {
		
		mapView = (MapView) findViewById(R.id.mapView);
		// The MapView must receive the activity's lifecycle calls itself, starting here with the
		// saved state; onResume, onPause, onSaveInstanceState and onDestroy forward the rest.
		mapView.onCreate(savedInstanceState);
		
		addressText  = (TextView) findViewById(R.id.addressText);
				
		limitBtn = (Button)findViewById(R.id.limitBtn);
		limitBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		
		// Starts the button disabled because checkinLocationAddress is still null; this also
		// replaces the click listener set just above.
		changeLitmitBtn();
	}
		
	private void init() {
        // The guard keeps the map listeners and location style from being set up twice.
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }
    }

	private void setUpMap() {
	    	
			MyLocationStyle myLocationStyle = new MyLocationStyle();
			myLocationStyle.myLocationIcon(BitmapDescriptorFactory
					.fromResource(R.drawable.location_point));// 设置小蓝点的图标
			myLocationStyle.strokeColor(Color.BLACK);// 设置圆形的边框颜色
			myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 120));// 设置圆形的填充颜色
			myLocationStyle.strokeWidth(1.0f);// 设置圆形的边框粗细
			aMap.setMyLocationStyle(myLocationStyle);
			
			// Registering this activity as the location source makes the map call activate once
			// the location layer is enabled below.
			aMap.setLocationSource(this);// 设置定位监听
			aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
			aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
			
			aMap.setOnMapClickListener(new OnMapClickListener() {
				
				@Override
				public void onMapClick(LatLng latLng) {
					// Marks a manual choice so later location fixes no longer place the marker.
					userSel = true;
					updateMarker(latLng);
				}
			});

	}
	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Stops and destroys the location client and clears mListener; a new client is built only
		// when activate is called again.
		deactivate();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
	
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Fixes are dropped while no listener is attached, for example after deactivate has
		// cleared it.
		if (mListener != null && amapLocation != null) {
			if (amapLocation != null
					&& amapLocation.getErrorCode() == 0) {
				mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
				
				// The first successful fix places the marker and starts the address lookup, unless
				// the user has tapped the map already. Later fixes keep the marker and the range.
				if(!userSel && marker == null){
					// zoomBy is relative, so this raises the current zoom by ten levels rather
					// than setting level ten.
					aMap.moveCamera(CameraUpdateFactory.zoomBy(10));
					LatLng latLng =  new LatLng(amapLocation.getLatitude(),amapLocation.getLongitude());
					updateMarker(latLng);
				}
			} else {
				String errText = "定位失败," + amapLocation.getErrorCode()+ ": " + amapLocation.getErrorInfo();
				Log.e(TAG, errText);
			}
		}
	}
	
	/**
	 * 激活定位
	 */
	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		// A client is built and started only when none exists, so repeated calls just swap the
		// listener.
		if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient(this);
			mLocationOption = new AMapLocationClientOption();
			// 设置定位监听
			mlocationClient.setLocationListener(this);
			// 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
			mLocationOption
					.setLocationMode(AMapLocationMode.Hight_Accuracy);
			// 设置定位参数
			mlocationClient.setLocationOption(mLocationOption);
			mlocationClient.startLocation();
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		mListener = null;
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		// Clearing the field lets the next activate create a fresh client in place of the
		// destroyed one.
		mlocationClient = null;
	}

	/**
	 * Keeps at most one marker by removing the old one first. Each call starts a new
	 * GetAddressTask, which reads the marker field when it runs, so it looks up whichever marker
	 * is current at that time.
	 */
	private void updateMarker(LatLng latLng) {
		if(null!=marker){
			marker.remove();
		}
		
		marker = aMap.addMarker(new MarkerOptions()
	    	.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marker))
	    	.anchor(0.5f,0.5f)
	    	.position(latLng)
	    	.draggable(true));
		
		new GetAddressTask().execute();
	}
	
	private void changeLitmitBtn() {
		//每次切换都需要重新设置
		checkinLocationRange  = "";
		
		// setBackgroundResource can reset padding to the new drawable's own padding, so the
		// current values are saved here and restored at the end.
		int bPaddingB = limitBtn.getPaddingBottom(); 
	    int bPaddingT = limitBtn.getPaddingTop();  
	    int bPaddingR = limitBtn.getPaddingRight();  
	    int bPaddingL = limitBtn.getPaddingLeft();
	    
	    // The range button is enabled only when the address text is longer than four characters;
	    // an empty result leaves it disabled with no click listener.
	    if(checkinLocationAddress!=null&&checkinLocationAddress.length()>4){
	    	limitBtn.setBackgroundResource(R.drawable.btn_mid_selector);
			limitBtn.setOnClickListener(this);
	    }else{
	    	limitBtn.setBackgroundResource(R.drawable.btn_bg_disable);
	    	limitBtn.setOnClickListener(null);
	    }
	    
	    limitBtn.setText("设定范围");
		
		limitBtn.setPadding(bPaddingL, bPaddingT, bPaddingR, bPaddingB);
	}
	
	
	
	private void showSelectLimit() {
		SPActionSheet menuView = new SPActionSheet(this);
	        menuView.setCancelButtonTitle("取消");//设置取消按钮
	        //添加菜单
	        for (int i = 0; i < addressArray.length; i++) {
				// Index 4 is labelled with 附近 appended to that address part.
				String address = addressArray[i]+(i==4?"附近":"");
				final String index = String.valueOf(i);
				if(address==null || address.equals("")){
					continue;
				}
	        	menuView.addItem("选点范围-"+address,
	        			new SPActionSheet.MenuItemClickListener() {
							
							@Override
							public void onItemClick() {
								// Picking index 4 stores "5" so getAddressRangeFromArray builds
								// the 附近 form; any other pick stores its own index, so picking
								// index 2 stores "2" and shows that part's name.
								if("4".equals(index)){
									checkinLocationRange  = "5";
									limitBtn.setText("限定:附近");
								}else{
									checkinLocationRange  = index;
									limitBtn.setText("限定:"+ address);
								}
								
							}
						});
	        }
			// The no-limit item is added after all address items and clears the range.
			menuView.addItem("不限", new SPActionSheet.MenuItemClickListener() {
				
				@Override
				public void onItemClick() {
					checkinLocationRange  = "";
					limitBtn.setText("设置范围");
				}
			});
	        menuView.setCancelableOnTouchMenuOutside(true);
	        menuView.showMenu();//显示窗口
	}

	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only limitBtn is routed here, and only while changeLitmitBtn has enabled it.
		case R.id.limitBtn:
			showSelectLimit();
			break;
		}
	}
	
	public class GetAddressTask extends AsyncTask<Void,Void,String>{
		@Override
		protected String doInBackground(Void... params) {
			String addressString  = "";
			if(null!=marker){
				
				// Marker positions are in the GCJ-02 system used by AMap, so they are converted
				// with gcj02_To_Bd09 before the lookup.
				Gps gps = PositionUtil.gcj02_To_Bd09(marker.getPosition().latitude ,marker.getPosition().longitude);
				
				// Replaces the shared array from the background thread; the UI thread later reads
				// it in showSelectLimit and getAddressRangeFromArray.
				addressArray = LocationUtil.getAddressArray(gps.getWgLat(),gps.getWgLon());
				addressString = LocationUtil.getAddressStringFromArray(addressArray);
			}
			return addressString;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread, and the button refresh below also resets any range picked for
			// the previous point.
			checkinLocationAddress  = result;
			addressText.setText("选中位置："+result);
			
			changeLitmitBtn();
		}
	}
	
	/**
	 * Joins address parts 0 up to the chosen index with commas, using empty text for null parts.
	 * For example, range "2" with parts A, B and C gives "A,B,C", and "5" gives all five parts
	 * with 附近 appended. An empty range gives 不限.
	 */
	private String getAddressRangeFromArray() {
	       
		String rangeString = "不限";
		// A switch on a String throws when the value is null; every assignment of
		// checkinLocationRange in this class gives a non-null value.
		switch (checkinLocationRange) {
	        	case ""://先判断不限
	        		break;			  
			case "0":
				rangeString = String.format("%s", (addressArray[0]!=null?addressArray[0]:""));
				break;
			case "1":
				rangeString = String.format("%s,%s", (addressArray[0]!=null?addressArray[0]:""),(addressArray[1]!=null?addressArray[1]:""));
				break;
			case "2":
				rangeString = String.format("%s,%s,%s", (addressArray[0]!=null?addressArray[0]:""),(addressArray[1]!=null?addressArray[1]:""),(addressArray[2]!=null?addressArray[2]:""));
				break;
			case "3":
				rangeString = String.format("%s,%s,%s,%s", (addressArray[0]!=null?addressArray[0]:""),(addressArray[1]!=null?addressArray[1]:""),(addressArray[2]!=null?addressArray[2]:""),(addressArray[3]!=null?addressArray[3]:""));
				break;
			case "4":
				rangeString = String.format("%s,%s,%s,%s,%s", (addressArray[0]!=null?addressArray[0]:""),(addressArray[1]!=null?addressArray[1]:""),(addressArray[2]!=null?addressArray[2]:""),(addressArray[3]!=null?addressArray[3]:""),(addressArray[4]!=null?addressArray[4]:""));
				break;
			case "5":
				rangeString = String.format("%s,%s,%s,%s,%s附近", (addressArray[0]!=null?addressArray[0]:""),(addressArray[1]!=null?addressArray[1]:""),(addressArray[2]!=null?addressArray[2]:""),(addressArray[3]!=null?addressArray[3]:""),(addressArray[4]!=null?addressArray[4]:""));
				break;
			default:
				break;
			}
		return rangeString;
	}
	
	@Override
	public void backEvent() {
		Intent intent = new Intent();
		// The range code, its readable text and the full address are always returned, even when no
		// marker was ever placed.
		intent.putExtra("checkinLocationRange", checkinLocationRange);
		intent.putExtra("checkinLocationAddressRange", getAddressRangeFromArray());
		intent.putExtra("checkinLocationAddress", checkinLocationAddress);
		
		
		try {
			// Coordinates are added only when a marker exists, converted from GCJ-02 to WGS-84 and
			// sent as strings. If the conversion throws, the trace is printed and the result is
			// still returned without coordinates.
			if(null != marker){
				
				Gps gps = PositionUtil.gcj_To_Gps84(marker.getPosition().latitude ,marker.getPosition().longitude);
				
				intent.putExtra("checkinLocationLatitue", String.valueOf(gps.getWgLat()));
	    		intent.putExtra("checkinLocationLongitude",  String.valueOf(gps.getWgLon()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The result is set before finishing so the caller started through showActivity receives
		// these extras.
		setResult(Activity.RESULT_OK, intent);
		Common.finish(LocationMarkerAMapActivity.this);
	}

}
