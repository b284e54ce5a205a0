/*
 * Shows and edits the signed-in user's profile (nickname, sex, age group, address, signature,
 * avatar) along with a locally cached location-visibility switch. ViewInit binds the views and
 * draws the current userInfo and switch state. DataInit fetches the account and copies its fields
 * into the shared userInfo before redrawing the form. The sex and age pickers write straight into
 * userInfo, while name, address and signature are read from their edit boxes only on save. Avatar
 * choice runs the picker or camera, then a square crop, then a circular mask, and the save request
 * sends the crop path and closes the screen when the reply reports success.
 */
package com.fz.ilucky;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.syseng.SysEng;
import com.fz.ilucky.model.UserInfo;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.BitmapUtil;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.INotifRequestChanged;
import com.fz.ilucky.utils.VerifyUtil;
import com.fz.ilucky.view.TopView;
import com.fz.ilucky.widget.SPActionSheet;
import com.lling.photopicker.PhotoPickerActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.sprite.imageutil.Crop;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PersonInfoActivity extends BaseActivity implements View.OnClickListener{
	private TopView topView;
	private EditText codeInput,tv_profile_name,et_profile_signature,et_profile_address;
	private Button backBtn;
	private ImageView iv_profile_icon;
	private View lyprofile_name,lyprofile_icon,lyprofile_sex,lyprofile_birthday;
	private TextView tv_profile_sex,tv_profile_birthday, showLocationSwitch;
	/**
	 * Index 0 and 1 match the sex codes 0 and 1 that SelectSexDialog stores in userInfo.sex and
	 * that requestUrl sends.
	 */
	String []sexArray = {"男","女"};

	

	@Override
	protected void ViewInit() {
		setContentView(R.layout.activity_personinfo);
		
		// The circle displayer rounds the remote avatar, matching the circle mask applied to a
		// cropped image in onActivityResult; updateUserInfo and the crop fallback both use these
		// options.
		options = new DisplayImageOptions.Builder()
		        .displayer(new CircleBitmapDisplayer())
				.showImageOnLoading(R.drawable.avatar_default)
				.showImageForEmptyUri(R.drawable.avatar_default)
				.imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true).bitmapConfig(Bitmap.Config.ARGB_8888).delayBeforeLoading(0)
				.cacheOnDisk(true).build();

		topView = (TopView) findViewById(R.id.topView); 
		topView.selectView(TopView.VIEW_BACK);
		topView.setRightBtn("保存", this);
		codeInput = (EditText) findViewById(R.id.fu_code_input);
		backBtn = (Button)findViewById(R.id.backBtn);

		topView.setTitle("个人信息");

		iv_profile_icon = (ImageView) findViewById(R.id.iv_profile_icon);

		tv_profile_name = (EditText) findViewById(R.id.tv_profile_name);
		tv_profile_sex = (TextView) findViewById(R.id.tv_profile_sex);
		tv_profile_birthday = (TextView) findViewById(R.id.tv_profile_birthday);
		et_profile_signature = (EditText) findViewById(R.id.et_profile_signature);
		et_profile_address = (EditText) findViewById(R.id.et_profile_address);
		showLocationSwitch = (TextView) findViewById(R.id.showLocationSwitch);

		backBtn.setOnClickListener(this);
		
		findViewById(R.id.lyprofile_name).setOnClickListener(this);
		
		findViewById(R.id.lyprofile_icon).setOnClickListener(this);
		
		findViewById(R.id.lyprofile_sex).setOnClickListener(this);
		
		findViewById(R.id.lyprofile_birthday).setOnClickListener(this);

		findViewById(R.id.lyprofile_hideLocation).setOnClickListener(this);

		// Draws whatever the initial userInfo holds; the account reply in getAccount calls
		// updateUserInfo again with server data.
		updateUserInfo(userInfo);

		// The cached flag is 1 when location is hidden (switch drawn off) and 0 otherwise; the
		// default of 0 means a missing entry shows the switch on.
		int cacheHideLocation = Common.GetCacheInt(getActivity(), Global.CACHE_HIDE_LOCATION,0);					
		if (cacheHideLocation == 1){
			showLocationSwitch.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_switch_off), null);
		}else{
			showLocationSwitch.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_switch_on), null);
		}
		
	}

	/**
	 * The "" + prefix always hands the loader a non-null string, even when headIconUrl is null.
	 */
	private void updateUserInfo(UserInfo userInfo) {
		tv_profile_name.setText(userInfo.nickName);
		tv_profile_sex.setText(sexIndex2Text(userInfo.sex));
		// This view shows the age-group label chosen in SelectBirthdayDialog, not a date.
		tv_profile_birthday.setText(userInfo.age);
		et_profile_address.setText(userInfo.address);
		et_profile_signature.setText(userInfo.signature);
		imageLoader.displayImage(""+userInfo.headIconUrl, iv_profile_icon, options);
	}

	@Override
	protected void DataInit() {
		super.DataInit();	
		getAccount();
	}

	@Override
	public void onClick(View v) {		
		switch (v.getId()) {
		case R.id.lyprofile_icon:{
			
			openPicture();
		}
			break;
		case R.id.lyprofile_sex:{
			SelectSexDialog();
		}
			break;
		case R.id.lyprofile_birthday:{
			SelectBirthdayDialog();
		}
			break;
			
			//我的位置可见
		case R.id.lyprofile_hideLocation:{
			hideLocationSwitch();
		}
			break;
			
		case R.id.backBtn:
			Common.finish(this);
			break;
		case R.id.topRightBtn:
			// The request is sent only when the account and token check passes; the progress
			// dialog shown here is hidden in onRequestFinish.
			if (VerifyUtil.checkAccountAndToken(getActivity(), true, true))
			{
				showProgressDialog();
				requestUrl();
			}			
			break;

		default:
			break;
		}
	}

	/**
	 * The cache is the only store for this flag, so each tap reads it, flips it and writes it
	 * back; for example, a cached 1 becomes 0 and the icon turns on, and ViewInit shows the new
	 * state on the next open.
	 */
	private void hideLocationSwitch() {
		int cacheHideLocation = Common.GetCacheInt(getActivity(), Global.CACHE_HIDE_LOCATION,0);	
		if (cacheHideLocation == 1){
			cacheHideLocation = 0;
			showLocationSwitch.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_switch_on), null);
		}else{
			cacheHideLocation = 1;
			showLocationSwitch.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_switch_off), null);
		}
		Common.SetCache(getActivity(), Global.CACHE_HIDE_LOCATION,cacheHideLocation);	
	}
	
	public void openPicture() {
		PhotoPickerActivity.show(getActivity());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {

		// picture chosen in the photo picker
		case 666:{
			// Only the first returned path is used; the crop's result comes back through the 6001
			// case.
			if (resultCode == RESULT_OK  && data != null){
				ArrayList<String> files =  data.getStringArrayListExtra("picker_result");

				if (files != null && files.size() > 0  ){							 
					Uri source = Uri.fromFile(new File(files.get(0)));								 					 
					// Crops to a square of at most 100 by 100 pixels, which the circle code in the
					// 6001 case relies on.
					Crop.of(source).asSquare().withMaxSize(100, 100).start(PersonInfoActivity.this);					 
				}
				
			}
		}
			break;
		    
		// picture chosen from the gallery
		case 6003: {
			if (resultCode == RESULT_OK && data != null) {
				Crop.of(data.getData()).asSquare().withMaxSize(100, 100).start(PersonInfoActivity.this);
				
			}
			break;
		}
		// picture taken with the camera
		case 6002: {
			if (resultCode == RESULT_OK) {
				Crop.of(Crop.getDefaultExtraOutputUri(this)).asSquare().withMaxSize(100, 100).start(PersonInfoActivity.this);
			}
			break;
		}
		// crop finished
		case 6001: {
			if (resultCode == RESULT_OK && data != null) {				 
				// The previous crop's bitmaps are recycled before being replaced, and onDestroy
				// recycles the last pair.
				BitmapUtil.recycle(avatarBitmap);
				BitmapUtil.recycle(avatarCircleBitmap);
				// avatarUri is kept even if decoding the bitmap fails, so requestUrl still sends
				// this crop's path.
				avatarUri =    (Uri) data.getParcelableExtra("output");
				avatarBitmap = Crop.getOutputBitmap(this,data);
				if(avatarBitmap != null){
		
					// Width is used for both sides because the crop is square: width 100 gives a
					// 100x100 target and a circle centred at (50, 50) with radius 50, and integer
					// division makes width 99 give centre 49 and radius 49.
					int width = avatarBitmap.getWidth();
					Paint paint = new Paint();  
							paint.setAntiAlias(true);  
					//create circle bitmap
					avatarCircleBitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);  
					Canvas canvas = new Canvas(avatarCircleBitmap); 
							canvas.drawCircle(width/2, width/2, width/2, paint);  
					// SRC_IN keeps the source pixels only where the circle was drawn, so the
					// corners stay transparent.
					paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));  
					canvas.drawBitmap(avatarBitmap, 0, 0, paint);
					iv_profile_icon.setImageBitmap(avatarCircleBitmap);					
				} else {
					// When decoding fails, the view falls back to the remote avatar.
					avatarCircleBitmap = null;
					imageLoader.displayImage(""+userInfo.headIconUrl, iv_profile_icon, options);
				}
			}
			break;
		}
		}
		// Every request code, handled here or not, is passed on to the base class.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * A choice writes 0 or 1 into userInfo at once and updates the label; nothing reaches the
	 * server until save, and cancelling leaves the value as it was.
	 */
	public void SelectSexDialog() {
		SPActionSheet menuView = new SPActionSheet(this);
		menuView.setCancelButtonTitle("取消");
		menuView.addItem("男", new SPActionSheet.MenuItemClickListener() {
			@Override
			public void onItemClick() {
				userInfo.sex = 0;
				tv_profile_sex.setText(sexIndex2Text(userInfo.sex));
			}
		});
		menuView.addItem("女", new SPActionSheet.MenuItemClickListener() {
			@Override
			public void onItemClick() {
				userInfo.sex = 1;
				tv_profile_sex.setText(sexIndex2Text(userInfo.sex));
			}
		});
		menuView.setCancelableOnTouchMenuOutside(true);
		menuView.showMenu();
	}
	
	
	/**
	 * Each choice stores its own label as userInfo.age, and requestUrl sends that string
	 * unchanged.
	 */
	public void SelectBirthdayDialog() {
		SPActionSheet menuView = new SPActionSheet(this);
		menuView.setCancelButtonTitle("取消");
		menuView.addItem("00后", new SPActionSheet.MenuItemClickListener() {
			@Override
			public void onItemClick() {
				userInfo.age = "00后";
				tv_profile_birthday.setText(userInfo.age);
			}
		});
		menuView.addItem("90后", new SPActionSheet.MenuItemClickListener() {
			@Override
			public void onItemClick() {
				userInfo.age = "90后";
				tv_profile_birthday.setText(userInfo.age);
			}
		});
		menuView.addItem("80后", new SPActionSheet.MenuItemClickListener() {
			@Override
			public void onItemClick() {
				userInfo.age = "80后";
				tv_profile_birthday.setText(userInfo.age);
			}
		});
		menuView.addItem("70后", new SPActionSheet.MenuItemClickListener() {
			@Override
			public void onItemClick() {
				userInfo.age = "70后";
				tv_profile_birthday.setText(userInfo.age);
			}
		});
		menuView.addItem("其它", new SPActionSheet.MenuItemClickListener() {
			@Override
			public void onItemClick() {
				userInfo.age = "其它";
				tv_profile_birthday.setText(userInfo.age);
			}
		});
		
		menuView.setCancelableOnTouchMenuOutside(true);
		menuView.showMenu();
	}
	
	/**
	 * Codes of 2 or more fall back to index 0; for example, 5 shows sexArray[0].
	 */
	String sexIndex2Text(int index){
		return  index < sexArray.length ? sexArray[index] : sexArray[0];		
	}
	
	/**
	 * Shared model that getAccount fills, the two pickers change and requestUrl reads.
	 */
	UserInfo userInfo = new UserInfo();
	Bitmap avatarBitmap;
	Bitmap avatarCircleBitmap;
	Uri avatarUri;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		BitmapUtil.recycle(avatarBitmap);
		BitmapUtil.recycle(avatarCircleBitmap);
	}
	/**
	 * Name, address and signature come from the edit boxes at save time, while sex and age come
	 * from userInfo. The imageUrl entry is added only after a crop in this session, so without one
	 * no image key is sent.
	 */
	private void requestUrl(){
		Map<String,String> urlParam = new HashMap<String,String>();
		Map<String,Object> urlObjParam = new HashMap<String,Object>();

		urlParam.put("nickName",tv_profile_name.getText().toString());
		urlParam.put("sex",String.valueOf(userInfo.sex));
		urlParam.put("address",et_profile_address.getText().toString());
		urlParam.put("age",userInfo.age);
		urlParam.put("signature",et_profile_signature.getText().toString());
		if (avatarUri != null) {
			urlObjParam.put("imageUrl", avatarUri.getPath());
		}

		super.requestUrl(ApiAddressHelper.geUserInfoExtUrl(), urlParam,urlObjParam);
	}
	
	@Override
	public int onRequestFinish(int retCode, Map<String, Object> value,
			String Json, Map<String, String> param) {
		// Success is judged by the "retCode" string inside the reply map: "0" shows a message and
		// closes the screen, and any other value shows retMessage. The dialog is hidden in both
		// cases.
		if (((String)value.get("retCode")).equals("0"))
		{
			Common.ShowInfo(getApplicationContext(), "修改成功");			
			Common.finish(this);
			
		}else{
			String resDesc = (String) value.get("retMessage");

			Common.ShowInfo(getApplicationContext(), resDesc);
		}		
		hideProgressDialog();
		 
		return 0;
	}

	public static void ShowActivityNewTask(Context context) {
		Bundle bundle = new Bundle();
		// Carries the NEW_TASK flag in the bundle; ShowActivity below sends no bundle.
		bundle.putBoolean("NEW_TASK", true);
		Common.toActivity(context, PersonInfoActivity.class, bundle);
	}

	public static void ShowActivity(Context context) {
		Common.toActivity(context, PersonInfoActivity.class);
	}
	
	private void getAccount() {
		// param is cleared first so that only the mobile number is sent, with no keys left over
		// from earlier requests.
		param.clear();
		param.put("mobile", LuckyApplication.account);
		showProgressDialog();
		SysEng.getInstance().requestUrl(getActivity(), ApiAddressHelper.getAccountUrl(), param,new INotifRequestChanged() {
			@Override
			public int onRequestFinish(int retCode, Map<String, Object> value,
					String Json, Map<String, String> param) {
				// A nonzero code shows the server's message and returns before any parsing.
				if (retCode != 0) {
					Common.ShowInfo(getActivity(), (String) value.get("retMessage"));
					hideProgressDialog();
					return 0;
				}
				// A successful response must contain detail.userInfo. Its id and sex must be numeric
				// strings, or Integer.parseInt throws.
				Map<String, Object> result = (Map<String, Object>) value.get("detail");
				// This local shadows the field of the same name, which is why the assignments
				// below qualify the field with PersonInfoActivity.this.
				Map<String, Object> userInfo = (Map<String, Object>) result.get("userInfo");				
				PersonInfoActivity.this.userInfo.id = Integer.parseInt((String) userInfo.get("id"));
				PersonInfoActivity.this.userInfo.name = (String) userInfo.get("name");
				PersonInfoActivity.this.userInfo.nickName = (String) userInfo.get("nickName");
				PersonInfoActivity.this.userInfo.sex = Integer.parseInt((String) userInfo.get("sex"));
				PersonInfoActivity.this.userInfo.headIconUrl = (String) userInfo.get("headIconUrl");
				PersonInfoActivity.this.userInfo.age =  (String) userInfo.get("age");
				PersonInfoActivity.this.userInfo.address =  (String) userInfo.get("address");
				PersonInfoActivity.this.userInfo.signature =  (String) userInfo.get("signature");
				// Redraws the form from the filled field, replacing the initial values drawn in
				// ViewInit.
				updateUserInfo(PersonInfoActivity.this.userInfo);
				hideProgressDialog();
				return 0;
			}

			@Override
			public int onRequestError(int code, String msg) {
				Common.ShowInfo(getActivity(), msg);
				hideProgressDialog();
				return 0;

			}
		});
	}

	

}
