/*
 * Hosts the package-building screen and feeds an embedded ConstructSpecialPackageActivity view
 * from the layout with launch arguments and image results. Callers start it through the static
 * launchers. IntentInit copies the channel id and message recipient into fields, and DataInit
 * later hands them to the view. onActivityResult routes photo-picker and crop results into that
 * view. A top-bar menu opens the sent, received and unshared package lists or the order details,
 * and stop and destroy events are forwarded to the view.
 */
package com.fz.ilucky.fudai;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fz.ilucky.BaseActivity;
import com.fz.ilucky.FudaiDetailActivity;
import com.fz.ilucky.Global;
import com.fz.ilucky.LuckyApplication;
import com.fz.ilucky.R;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.LogsHelper;
import com.fz.ilucky.utils.VerifyUtil;
import com.fz.ilucky.view.TopView;
import com.fz.ilucky.widget.SPActionSheet;
import com.lling.photopicker.PhotoPickerActivity;
import com.sprite.imageutil.Crop;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class FudaiActivity extends BaseActivity implements View.OnClickListener{
	private Button backBtn;
	private int channelId = 0;
	private String messageToUserId;
	private TopView topView;
	/**
	 * Many methods dereference this view, so it has to be assigned in ViewInit before DataInit,
	 * onActivityResult or the stop and destroy hooks run.
	 */
	private ConstructSpecialPackageActivity construct_special_package_view;
	private TextView myfudaibutton;
	
	/**
	 * Each launcher puts the current LuckyApplication.balance into the extras; this one targets a
	 * message recipient, so channelId reads back as its default of 0.
	 */
	public static void showActivity(Context context, String messageToUserId,int requestCode){
		Bundle bundle = new Bundle();
		bundle.putDouble("balance", LuckyApplication.balance);
		bundle.putString("messageToUserId", messageToUserId);
		Common.toActivityForResult(context, FudaiActivity.class, requestCode, bundle);
	}
	public static void showActivity(Context context, int channelId,int requestCode){
		Bundle bundle = new Bundle();
		bundle.putDouble("balance", LuckyApplication.balance);
		bundle.putInt("channelId", channelId);
		Common.toActivityForResult(context, FudaiActivity.class, requestCode, bundle);
	}
	
	/**
	 * Uses the fixed request code 106 instead of one supplied by the caller.
	 */
	public static void showActivity(Context context,int packageType){
		Bundle bundle = new Bundle();
		bundle.putInt("packageType", packageType);
		bundle.putDouble("balance", LuckyApplication.balance);
		Common.toActivityForResult(context, FudaiActivity.class, 106, bundle);
	}
	
	/**
	 * Starts without expecting a result and marks the extras with NEW_TASK set to true.
	 */
	public static void showActivityNewTask(Context context,int packageType){
		Bundle bundle = new Bundle();
		bundle.putInt("packageType", packageType);
		bundle.putBoolean("NEW_TASK", true);
		bundle.putDouble("balance", LuckyApplication.balance);
		Common.toActivity(context, FudaiActivity.class, bundle);
	}
	
	
	@Override
	protected void IntentInit() {
		super.IntentInit();
		// Only channelId (default 0) and messageToUserId are read; with no intent or no extras
		// both keep their field defaults of 0 and null.
		Intent intent = getIntent();		
		if(intent == null) return;
		Bundle bundle = intent.getExtras();
		if(bundle == null) return;

		this.channelId = bundle.getInt("channelId",0);
		this.messageToUserId = bundle.getString("messageToUserId");
	}

	@Override
	protected void ViewInit() {
		setContentView(R.layout.activity_package_home);
		construct_special_package_view = (ConstructSpecialPackageActivity) findViewById(R.id.construct_special_package_view);
		construct_special_package_view.setActivity(this);
		
		topView = (TopView) findViewById(R.id.topView);
		backBtn = (Button) findViewById(R.id.backBtn);
		
		// The top bar is switched to its construct-package state first, then the menu button is
		// looked up inside the top bar rather than the activity.
		topView.selectView(TopView.VIEW_BEFORE_CONSTRUCT_PACKAGE);
		myfudaibutton = (TextView)topView.findViewById(R.id.top_myfudaiBtn);
		myfudaibutton.setClickable(true);
		myfudaibutton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showRightMenu();
			}
		});
				
		Log.i("appdev", "fudai ViewInit");
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}	
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public void onConfigurationChanged(Configuration paramConfiguration) {
		super.onConfigurationChanged(paramConfiguration);
	}

	@Override
	protected void AppInit() {
		LogsHelper.sendEventLog(this, "enterFuPackage");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.backBtn:{
			Common.finish(FudaiActivity.this);
		} break;

		default:
			break;
		}
	}

	@Override
	protected void ViewListen() {
		backBtn.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-checks the account and token on every resume, including returns from the picker, crop
		// and menu screens.
		VerifyUtil.checkAccountAndToken(context, true, true, true);
	}

	@Override
	protected void DataInit() {
		// Uses fields filled by IntentInit and the view found in ViewInit, so both have to have
		// run first.
		construct_special_package_view.setChannelId(channelId);
		construct_special_package_view.setMessageToUserId(messageToUserId);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatches by request code; super is called after the switch for every code, listed or
		// not.
		switch (requestCode) {
			case 101:{
				// A successful 101 result is passed on as RESULT_OK to whoever opened this screen,
				// which then closes.
				if (resultCode == RESULT_OK) {
					setResult(RESULT_OK);
					Common.finish(FudaiActivity.this);
				}				
			}break;
			case 114:{
				construct_special_package_view.onActivityResult(requestCode, resultCode, data);
			}break;
			case 666:{ //选择照片
				if(resultCode == RESULT_OK && data != null){
				    // Only the first picked path is used; for example, a list of three paths crops
				    // just index 0.
				    ArrayList<String> photos = data.getStringArrayListExtra("picker_result");
				    if(photos != null && photos.size() > 0) {
				        Uri source = Uri.fromFile(new File(photos.get(0)));
				        // Cropping is bounded to pictureW by pictureH with no fixed aspect, unlike
				        // the 6002 and 6003 branches.
				        Crop.of(source).withMaxSize(LuckyApplication.pictureW, LuckyApplication.pictureH).start(this);
				    }
				}
			} break;
			case 6001:{  //裁剪照片
				if (resultCode == RESULT_OK && data != null) {
					// Both the decoded bitmap and the crop's output URI go to the view.
					Bitmap bitmap = Crop.getOutputBitmap(this, data);
					construct_special_package_view.setPictureResult(bitmap,Crop.getOutput(data));
         	    }
			}break;
	        case 6002: {
	        	// Crops the image at the default output URI to a 320:513 aspect within the same
	        	// size bound; 6003 does the same for the URI in the returned data.
	        	if (resultCode == RESULT_OK)
	                Crop.of(Crop.getDefaultExtraOutputUri(this)).withMaxSize(LuckyApplication.pictureW, LuckyApplication.pictureH).withAspect(320, 513).start(this);
	        } break;
	        case 6003:{
	        	if (resultCode == RESULT_OK && data != null)
	                Crop.of(data.getData()).withMaxSize(LuckyApplication.pictureW, LuckyApplication.pictureH).withAspect(320, 513).start(this);	
	        }break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void showRightMenu(){
		SPActionSheet menuView = new SPActionSheet(getActivity());
		menuView.setCancelButtonTitle("取消");

		menuView.addItem("发送的福袋", new SPActionSheet.MenuItemClickListener() {
			
			@Override
			public void onItemClick() {
				Bundle bundle = new Bundle();
				String url = ApiAddressHelper.getSentPackageUrl();
				// The cached token is appended after a question mark, so a base of /sent becomes
				// /sent?token=abc.
				url += "?token="+ Common.GetCache(getApplicationContext(), Global.CACHE_TOKEN);
				bundle.putString("url", url);
				Common.toActivity(FudaiActivity.this,SendPackageListActivity.class, bundle);
			}
		});
		menuView.addItem("收到的福袋", new SPActionSheet.MenuItemClickListener() {
			
			@Override
			public void onItemClick() {
				Bundle bundle = new Bundle();
				String url = ApiAddressHelper.getReceivedPackageUrl();
				url += "?token="+ Common.GetCache(getApplicationContext(), Global.CACHE_TOKEN);
				bundle.putString("url", url);
				Common.toActivity(FudaiActivity.this,RecvPackageListActivity.class, bundle);
			}
		});
		menuView.addItem("未分享的福袋", new SPActionSheet.MenuItemClickListener() {
			
			@Override
			public void onItemClick() {
				Bundle bundle = new Bundle();
				// This item and the order-details item need a non-empty account; otherwise only a
				// login prompt is shown.
				if (StringUtils.isEmpty(LuckyApplication.account)) {
					Common.ShowInfo(context, "请先登陆");
				}else {
					Common.toActivity(FudaiActivity.this,UnSharePackageActivity.class, bundle);
				}
			}
		});
		menuView.addItem("订单详情", new SPActionSheet.MenuItemClickListener() {
			
			@Override
			public void onItemClick() {
				Bundle bundle = new Bundle();
				if (StringUtils.isEmpty(LuckyApplication.account)) {
					Common.ShowInfo(context, "请先登陆");
				}else {
					FudaiDetailActivity.ShowActivity(FudaiActivity.this.getActivity());
				}
			}
		});

		// Tapping outside the sheet dismisses it.
		menuView.setCancelableOnTouchMenuOutside(true);
		menuView.showMenu();
	}
	
	//打开手机图库   
	public  void openPicture(){              
		// Launches the photo picker; the 666 branch of onActivityResult reads a picker_result path
		// list.
		PhotoPickerActivity.show(getActivity());                
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Forwarded after super so the embedded view can respond to the activity stopping;
		// onDestroy follows the same order.
		construct_special_package_view.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		construct_special_package_view.onDestroy();
	}
}
