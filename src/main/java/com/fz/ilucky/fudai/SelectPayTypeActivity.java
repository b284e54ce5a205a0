/*
 * Lets the user pay an order by balance (mode 0), Alipay (mode 1) or WeChat (mode 2), from the
 * mode codes in the map that ShowActivity passes in. Balance and Alipay first send a pay request
 * to the server, while WeChat goes straight to WXPayHelper and reports back through the
 * PayResultObserver callbacks. fromType, read from the same map, picks the pay, status-check and
 * notify endpoints and whether the order must be closed. Every success path ends in
 * switchToActivity, which shows a message or opens SharePackageActivity, sets RESULT_OK and
 * finishes. Each onResume after the first asks the server for the payment status, so a payment
 * finished in another app is still picked up.
 */
package com.fz.ilucky.fudai;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.framework.syseng.SysEng;
import com.fz.ilucky.BaseActivity;
import com.fz.ilucky.LuckyApplication;
import com.fz.ilucky.R;
import com.fz.ilucky.adapter.BaseListAdapter;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.FZLog;
import com.fz.ilucky.utils.INotifRequestChanged;
import com.fz.ilucky.utils.PayResult;
import com.fz.ilucky.utils.SerializableMap;
import com.fz.ilucky.utils.UILogsConstant;
import com.fz.ilucky.utils.UILogsHelper;
import com.fz.ilucky.view.TopView;
import com.fz.ilucky.widget.MyProgressDialog;
import com.fz.ilucky.wxapi.WXBaseEntryActivity;
import com.fz.ilucky.wxapi.WXPayHelper;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SelectPayTypeActivity extends BaseActivity implements WXBaseEntryActivity.PayResultObserver{
	
	/**
	 * Draws one row per mode code; each row reads and writes the activity's selPayMode and redraws
	 * the whole list, so only the chosen row's checkbox shows as ticked.
	 */
	class PayTypeAdapter extends BaseListAdapter<String>{

		public PayTypeAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = getLayoutInflater().inflate(R.layout.item_paytype, null);
			LinearLayout payLayout = (LinearLayout)view.findViewById(R.id.payLayout);
			ImageView icon = (ImageView)view.findViewById(R.id.payIcon);
			TextView payText = (TextView)view.findViewById(R.id.payText);
			CheckBox payCheckBox = (CheckBox)view.findViewById(R.id.payCheckBox);
			// The row layout takes the tap, so the checkbox only displays the selection.
			payCheckBox.setClickable(false);
			
			String payModeTmp = getItem(position);
			// A code other than "0", "1" or "2" gets a bare row with no text and no click handler.
			switch (payModeTmp){
			case "0":
				payText.setText("福钱支付 (剩余 " + new DecimalFormat("0.00").format(remainAmount) + " 元)");
				payCheckBox.setChecked(selPayMode == 0);
				// The balance row is greyed out and cannot be chosen when the balance cannot cover
				// the order, e.g. 5.00 remaining against a 12.50 order.
				if(remainAmount < orderAmount){
					icon.setImageResource(R.drawable.fuqian_gray_icon);
					payText.setTextColor(Color.parseColor("#ffAEAEA9"));
					payCheckBox.setVisibility(View.GONE);
					payLayout.setOnClickListener(null);
				}else{
					icon.setImageResource(R.drawable.fuqian_icon);
					payText.setTextColor(Color.parseColor("#FF6A6660"));
					payCheckBox.setVisibility(View.VISIBLE);
					payLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							selPayMode = 0;
							UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_fuqianpayclick, null, null, null,new String[]{"需要支付:"+orderAmount,"界面显示福钱剩余"+remainAmount });
							mAdapter.notifyDataSetChanged();
						}
					});
				}
				break;
			case "1":
				icon.setImageResource(R.drawable.alipay_icon);
				payText.setText("支付宝支付");
				payCheckBox.setChecked(selPayMode == 1);
				payLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						selPayMode = 1;
						UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_alipayclick,null, null, null,new String[]{"需要支付:"+orderAmount,"界面显示福钱剩余"+remainAmount});
						mAdapter.notifyDataSetChanged();
					}
				});
				break;
			case "2":
				icon.setImageResource(R.drawable.wxpay_icon);
				payText.setText("微信支付");
				payCheckBox.setChecked(selPayMode == 2);
				payLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						selPayMode = 2;
						UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_wxpayclick,null, null, null,new String[]{"需要支付:"+orderAmount,"界面显示福钱剩余"+remainAmount});
						mAdapter.notifyDataSetChanged();
					}
				});
				break;
			}
			
			return view;
		}
		
	}
	
	/**
	 * Shared by the rows' click handlers and getAccount, which all call notifyDataSetChanged on
	 * it.
	 */
	PayTypeAdapter mAdapter;
	//原订单金额
	private float orderAmount = 0.0f;
	//福钱剩余金额
	private float remainAmount = 0.0f;
	private String mOrderId = "";
	//商品描述
	private String tradeName = "";
	private Map<String,Object> mOrderMap;
	/**
	 * Mode codes in display order. A "payMode" of "1,0" shows the Alipay row above the balance
	 * row.
	 */
	private String[] payModeArray;
	/**
	 * -1 means nothing is chosen yet, and submit refuses to pay until a row is tapped.
	 */
	private int selPayMode = -1;
	
	private static final int SDK_PAY_FLAG = 1;
	
	Dialog myProgressDialog;
	ListView payTypeListView;
	private TopView topView;
	
	private int fromType = 0;
	
	TextView tvFuqianPay;
	
	/**
	 * The first onResume follows creation, before any payment could have started, so it skips the
	 * status check.
	 */
	boolean isFirst = true;
	
	/**
	 * Set by the first switchToActivity call so that later success reports do nothing.
	 */
	private boolean isSwitched = false;
	
	/**
	 * The pay helpers split these into two groups: the task group (4, 5, 6, 8, 9, 10, 11) and the
	 * rest (1, 2, 3, 7). Any other value is handled like the second group.
	 */
	public static final int FROM_TYPE_CHANNEL = 1;		//福袋频道列表
	public static final int FROM_TYPE_WX = 2;			//微信分享获取
	public static final int FROM_TYPE_REWARD = 3;		//打赏
	public static final int FROM_TYPE_TASK_NEW = 4;	//发布任务支付
	public static final int FROM_TYPE_TASK_EDIT = 5;	//任务编辑
	public static final int FROM_TYPE_QA = 6;			//问答
	public static final int FROM_TYPE_IM = 7;			//私信
	public static final int FROM_TYPE_ROB = 8;			//抢福袋
	public static final int FROM_TYPE_H5 = 9;			//从发送福袋界面过来
	public static final int FROM_TYPE_AWARD = 10;		//悬赏
	public static final int FROM_TYPE_BIGWHEEL = 11;	//大转盘奖品支付

	/**
	 * Writes fromType into the caller's own map, then launches with request code 101.
	 */
	public static void ShowActivity(Context from,Map<String,Object> value,int fromType){
		value.put("fromType", fromType);
		FZLog.i("wanglibo", "fromType="+fromType);
		ShowActivityForResult(from, value,101);
	}
	
	private static void ShowActivityForResult(Context from,Map<String,Object> value, int code)	{
		Bundle bundle = new Bundle();
		SerializableMap myMap=new SerializableMap();
		// IntentInit reads only "orderId", so a map that carries only "tradeNo" has it copied
		// across.
		if(value.containsKey("tradeNo") && !value.containsKey("orderId")){
			value.put("orderId", value.get("tradeNo"));
		}
		myMap.setMap(value);
		bundle.putSerializable("map", myMap);
		// Both values are optional. A missing position fails on unboxing and is skipped on its
		// own, without affecting the id.
		try{
			bundle.putInt("position", (Integer)value.get("position"));
		}catch(Exception e){}
		try{
			bundle.putString("id", (String)value.get("id"));
		}catch(Exception e){}
		Common.toActivityForResult(from, SelectPayTypeActivity.class, code,bundle);
	}

	@Override
	protected void IntentInit() {
		super.IntentInit();
		Intent intent = getIntent();
		// The "map" extra must be present. "orderAmount" must be a numeric string because, unlike
		// the balance, it is not guarded.
		SerializableMap tempMap = (SerializableMap) intent.getExtras().get("map");
        mOrderMap = tempMap.getMap();
		orderAmount = Float.valueOf((String)mOrderMap.get("orderAmount"));
		try{
			// Optional. The balance stays 0 if it is missing, and getAccount overwrites it on
			// every resume.
			remainAmount = Float.valueOf((String)mOrderMap.get("remainAmount"));
		}catch(Exception e){//null point exception
		}
		mOrderId = (String)mOrderMap.get("orderId");
		tradeName = (String)mOrderMap.get("tradeName");
		String payMode = (String)mOrderMap.get("payMode");
		// With no modes given, all three are offered: WeChat first, then Alipay, then balance.
		if(payMode == null || payMode.length() <= 0){
			payModeArray = new String[]{"2","1","0",};
		}else{
			payModeArray = payMode.split(",");
		}
		if(tradeName == null || "".equals(tradeName)){
			tradeName = "购买福袋";
		}
		try{
			// Without a fromType it stays 0. That matches no constant, so the default branches
			// apply: channel endpoints, a close request, and the share screen.
			fromType = (Integer)mOrderMap.get("fromType");
		}catch(Exception e){}
	}

	@Override
	protected void ViewInit() {
		super.ViewInit();
		setContentView(R.layout.activity_select_pay_type);
		TextView tvAmount = (TextView) findViewById(R.id.tvAmount);
		tvAmount.setText(new DecimalFormat("0.00").format(orderAmount) + " 元");
		mAdapter = new PayTypeAdapter(getActivity());
		mAdapter.setData(Arrays.asList(payModeArray));
		payTypeListView = (ListView) findViewById(R.id.mListView);
		payTypeListView.setAdapter(mAdapter);
		findViewById(R.id.submitBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				submit();
			}
		});
		initTopView();
	}

	@Override
	protected void AppInit() {
		super.AppInit();
		// Registers for WeChat pay results. onDestroy removes the registration again.
		WXBaseEntryActivity.addPayResultObserver(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(!isFirst){
			checkPayment();
		}
		isFirst = false;
		// Refreshes the balance on every resume, so the balance row reflects payments made
		// elsewhere.
		getAccount();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		WXBaseEntryActivity.removePayResultObserver(this);
	}

	private void initTopView() {
		topView = (TopView)findViewById(R.id.topView);
		topView.selectView(TopView.VIEW_BACK);
		topView.setTitle("选择支付类型");
		findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				backEvent();
			}
		});
	}
	@Override
	public void backEvent() {
		setResult(RESULT_CANCELED);
		super.backEvent();
	}

	private void getAccount(){
		// param is an inherited field shared with other requests, so it is cleared first.
		param.clear();
		param.put("mobile",LuckyApplication.account);
		SysEng.getInstance().requestUrl(getActivity(),ApiAddressHelper.getAccountUrl(), param, new INotifRequestChanged() {
			@Override
			public int onRequestFinish(int retCode, Map<String, Object> value,String res, Map<String, String> param) {
				if(retCode == 0){
					try{
						// Reads detail.userInfo.balance, stores it application-wide and redraws
						// the list. A missing level or an unparsable value is swallowed and leaves
						// the old balance.
						LuckyApplication.balance = Double.parseDouble((String)((Map<String,Object>)((Map<String,Object>)value.get("detail")).get("userInfo")).get("balance"));
						remainAmount = (float)LuckyApplication.balance;
						mAdapter.notifyDataSetChanged();
					}catch(Exception e){
					}
				}
				return 0;
			}
			@Override
			public int onRequestError(int code, String msg) {
				return 0;
			}
		});
	}
		
		public void submit(){
			// Balance and Alipay need a server pay request first. WeChat is started directly on
			// the device.
			switch (selPayMode) {
			case 0:
				sendPayOnServer(selPayMode);
				break;
			case 1:
				sendPayOnServer(selPayMode);
				break;
			case 2:
				wxPay();
				break;
			default:
				Common.ShowInfo(this, "请选择支付方式");
				break;
			}
		}
	
		public void sendPayOnServer(final int payMode){
			// Dismissed in both callbacks before anything else happens.
			myProgressDialog = MyProgressDialog.show(this, false);
			Map<String,String> param = getParam(payMode);
			requestUrl(getPayRequestUrl(), param, new INotifRequestChanged() {
				@Override
				public int onRequestFinish(int retCode, Map<String, Object> value, String Json, Map<String, String> param) {
					if(myProgressDialog!=null && myProgressDialog.isShowing()){
						myProgressDialog.dismiss();
					}
					switch (payMode) {
					case 0://福钱支付
						if(retCode == 0){
							// Balance payment settles on the server, so success goes straight to
							// switchToActivity with the returned grantUrl and no close request.
							Map<String, Object> detail = (Map<String, Object>)value.get("detail");
							if(detail != null){
								String grantUrl = ""+ detail.get("grantUrl");
								switchToActivity(grantUrl);
							}
						}else if (retCode == 2006){//余额不足
							Common.ShowInfo(getActivity(), "余额不足，请选用其他支付方式");
						} else{
							Common.ShowInfo(getActivity(),(String)value.get("retMessage"));
						}
						break;
					case 1: //支付宝支付
						if(retCode == 0 ){
							// The server-signed order string is passed unchanged to the Alipay
							// SDK.
							String orderInfo = ""+((Map<String,String>)value.get("detail")).get("signedData");
							Runnable payRunnable = new Runnable() {
								@Override
								public void run() {
									PayTask alipay = new PayTask(getActivity());
									// 调用支付接口
									String result = alipay.pay(orderInfo);
									Message msg = new Message();
									msg.what = SDK_PAY_FLAG;
									msg.obj = result;
									mHandler.sendMessage(msg);
								}
							};

							// PayTask.pay blocks until the Alipay flow ends, so it runs on its own
							// thread. The result reaches the UI thread through mHandler.
							Thread payThread = new Thread(payRunnable);
							payThread.start();
						}else{
							Common.ShowInfo(getActivity(),(String)value.get("retMessage"));
						}
						break;
					}
					return 0;
				}
	
				@Override
				public int onRequestError(int retCode, String msg) {
					if(myProgressDialog!=null && myProgressDialog.isShowing()){
						myProgressDialog.dismiss();
					}
					Common.ShowInfo(getActivity(),"code:"+retCode+" "+msg);
					return 0;
				}
			});
		}
		
		/**
		 * 检查后台支付状态
		 */
		public void checkPayment(){
			// Asks the server whether the order is paid. A paymentFlag of "1" leads to
			// getLuckybagClose; any other flag, or an error, only hides the progress dialog.
			showProgressDialog();
			Map<String, String> param = new HashMap<String,String>();
			param.put("token", LuckyApplication.token);
			param.put("orderNo", mOrderId);
			SysEng.getInstance().requestUrl(getActivity(), getCheckPaymentRequestUrl(), param, new INotifRequestChanged() {
				@Override
				public int onRequestFinish(int retCode, Map<String, Object> value, String Json, Map<String, String> param) {
					if(retCode == 0){
						Map<String, Object> detail = (Map<String, Object>)value.get("detail");
						String paymentFlag = (String)detail.get("paymentFlag");
						if("1".equals(paymentFlag)){
							getLuckybagClose(mOrderId);
						}
					}
					hideProgressDialog();
					return 0;
				}

				@Override
				public int onRequestError(int code, String msg) {
					hideProgressDialog();
					return 0;
				}
			});
		}

		/**
		 * The task group polls the payment status endpoint. Every other fromType uses the lucky
		 * bag order endpoint.
		 */
		private String getCheckPaymentRequestUrl(){
			if(fromType == FROM_TYPE_TASK_NEW
					|| fromType == FROM_TYPE_TASK_EDIT
					|| fromType == FROM_TYPE_QA
					|| fromType == FROM_TYPE_ROB 
					|| fromType == FROM_TYPE_H5
					|| fromType == FROM_TYPE_AWARD 
					|| fromType == FROM_TYPE_BIGWHEEL){
				return ApiAddressHelper.getPaymentPayStatus();
			}else if(fromType == FROM_TYPE_CHANNEL
					|| fromType == FROM_TYPE_WX
					|| fromType == FROM_TYPE_IM
					|| fromType == FROM_TYPE_REWARD){
				return ApiAddressHelper.getLuckybagOrderPayment();
			}else{
				return ApiAddressHelper.getLuckybagOrderPayment();
			}
		}

		private String getPayRequestUrl(){
			if(fromType == FROM_TYPE_TASK_NEW
					|| fromType == FROM_TYPE_TASK_EDIT
					|| fromType == FROM_TYPE_QA
					|| fromType == FROM_TYPE_ROB 
					|| fromType == FROM_TYPE_H5
					|| fromType == FROM_TYPE_AWARD 
					|| fromType == FROM_TYPE_BIGWHEEL){
				return ApiAddressHelper.getPaymentPay();
			}else if(fromType == FROM_TYPE_CHANNEL
					|| fromType == FROM_TYPE_WX
					|| fromType == FROM_TYPE_IM
					|| fromType == FROM_TYPE_REWARD){
				return ApiAddressHelper.getLuckybagPay();
			}else{
				return ApiAddressHelper.getLuckybagPay();
			}
		}
	
		/**
		 * The task group sends amount and tradeNo, e.g. fromType 4 with 12.5 gives amount "12.5".
		 * The others send only orderId. All add the token and payMode.
		 */
		private Map<String, String> getParam(int payMode){
			Map<String,String> param = new HashMap<String,String>();
			if(fromType == FROM_TYPE_TASK_NEW
					|| fromType == FROM_TYPE_TASK_EDIT
					|| fromType == FROM_TYPE_QA
					|| fromType == FROM_TYPE_ROB
					|| fromType == FROM_TYPE_H5
					|| fromType == FROM_TYPE_AWARD
					|| fromType == FROM_TYPE_BIGWHEEL){
				param.put("amount", String.valueOf(orderAmount));
				param.put("tradeNo", String.valueOf(mOrderId));
			}else if(fromType == FROM_TYPE_CHANNEL
					|| fromType == FROM_TYPE_WX
					|| fromType == FROM_TYPE_IM
					|| fromType == FROM_TYPE_REWARD){
				param.put("orderId", String.valueOf(mOrderId));
			}else{
				param.put("orderId", String.valueOf(mOrderId));
			}
			param.put("token", LuckyApplication.token);
			param.put("payMode", payMode+"");
			return param;
		}

		/**
		 * Only the task group skips the close request. Every other value, including an unset 0,
		 * returns true.
		 */
		private boolean needClose(){
			if(fromType == FROM_TYPE_TASK_NEW
					|| fromType == FROM_TYPE_TASK_EDIT
					|| fromType == FROM_TYPE_QA
					|| fromType == FROM_TYPE_ROB 
					|| fromType == FROM_TYPE_H5
					|| fromType == FROM_TYPE_AWARD 
					|| fromType == FROM_TYPE_BIGWHEEL){
				return false;
			}else if(fromType == FROM_TYPE_CHANNEL
					|| fromType == FROM_TYPE_WX
					|| fromType == FROM_TYPE_IM){
				return true;
			}else if(fromType == FROM_TYPE_REWARD){
				return true;
			}else{
				return true;
			}
		}

		private void switchToActivity(String grantUrl){
			// Success can be reported twice, e.g. by paySuccess and then by the checkPayment that
			// runs on the next onResume, so only the first call acts.
			if(isSwitched){
				return;
			}
			isSwitched = true;
			// Reward payments and the task and channel types only show a message. FROM_TYPE_WX and
			// unrecognised types open SharePackageActivity with the grantUrl and the original
			// extras.
			if(fromType == FROM_TYPE_REWARD){
				Common.ShowInfo(this, "打赏成功");
			}else if(fromType == FROM_TYPE_TASK_NEW
					|| fromType == FROM_TYPE_TASK_EDIT
					|| fromType == FROM_TYPE_QA
					|| fromType == FROM_TYPE_CHANNEL 
					|| fromType == FROM_TYPE_IM
					|| fromType == FROM_TYPE_ROB
					|| fromType == FROM_TYPE_H5 
					|| fromType == FROM_TYPE_AWARD
					|| fromType == FROM_TYPE_BIGWHEEL){
				Common.ShowInfo(this, "支付成功");
			}else if(fromType == FROM_TYPE_WX){
				SharePackageActivity.ShowActivity(getActivity(), fromType, grantUrl,getIntent().getExtras());
			}else{
				SharePackageActivity.ShowActivity(getActivity(), fromType, grantUrl,getIntent().getExtras());
			}
			// Returns the launching intent, so the caller gets back its own extras, such as
			// position and id.
			setResult(RESULT_OK, getIntent());
			Common.finish(this);
		}
	
	/**
	 * Picks the server address that WeChat notifies about the payment, split by the same fromType
	 * groups as the pay endpoint.
	 */
	private String getWXNotifyUrl(){
		if(fromType == FROM_TYPE_TASK_NEW
				|| fromType == FROM_TYPE_TASK_EDIT
				|| fromType == FROM_TYPE_QA
				|| fromType == FROM_TYPE_ROB 
				|| fromType == FROM_TYPE_H5
				|| fromType == FROM_TYPE_AWARD
				|| fromType == FROM_TYPE_BIGWHEEL){
			return ApiAddressHelper.getPaymentNotifyWX();
		}else if(fromType == FROM_TYPE_CHANNEL
				|| fromType == FROM_TYPE_WX
				|| fromType == FROM_TYPE_IM 
				|| fromType == FROM_TYPE_REWARD){
			return ApiAddressHelper.getWXNotifyUrl();
		}else{
			return ApiAddressHelper.getWXNotifyUrl();
		}
	}

	public void getLuckybagClose(String orderId){
		// The task group needs no close request and finishes at once with an empty grantUrl.
		if(!needClose()) {
			switchToActivity("");
			return;
		}
		Map<String,String> param = new HashMap<String,String>();
		param.put("token", LuckyApplication.token);
		param.put("orderId", orderId);

		SysEng.getInstance().requestUrl(getActivity(), ApiAddressHelper.getLuckybagClose(), param, new INotifRequestChanged() {
			@Override
			public int onRequestFinish(int retCode, Map<String, Object> value, String Json, Map<String, String> param) {
				if(retCode == 0){
					Map<String, Object> detail = (Map<String, Object>)value.get("detail");
					String orderStatus = ""+detail.get("orderStatus");
					String grantUrl = detail.get("grantUrl") == null ? "" : ""+detail.get("grantUrl");
					// The screen finishes only when orderStatus is "2" and a grantUrl came back.
					// Any other answer, or an error, leaves it open.
					if(orderStatus.equals("2") && !TextUtils.isEmpty(grantUrl)){
						switchToActivity(grantUrl);
					}
				}
				return 0;
			}

			@Override
			public int onRequestError(int code, String msg) {
				return 0;
			}
		});
	}

	private void wxPay(){
		// WeChat takes the amount in fen as an integer string, e.g. 12.5 yuan becomes "1250". The
		// amount is rounded to the nearest fen.
		if(WXPayHelper.getInstance(context).isWXAppInstalledAndSupported())
			WXPayHelper.getInstance(this).pay(this, mOrderId,tradeName, String.valueOf(Math.round(orderAmount * 100)),getWXNotifyUrl());
		else Common.ShowInfo(context,"没用安装微信应用");
	}

		/**
		 * Created while the activity is constructed, so its messages run on the main thread. It
		 * handles only the SDK_PAY_FLAG result posted by the Alipay thread.
		 */
		private  Handler mHandler = new Handler(){
			@SuppressWarnings("unused")
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SDK_PAY_FLAG:{
					PayResult payResult = new PayResult((String) msg.obj);
					/**
					 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
					 */
					String resultInfo = payResult.getResult();// 同步返回需要验证的信息
					String resultStatus = payResult.getResultStatus();
					// 判断resultStatus 为9000则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
						Toast.makeText(getActivity(), "支付成功", Toast.LENGTH_SHORT).show();
						// An Alipay success closes the order the same way as a WeChat success.
						getLuckybagClose(mOrderId);
					} else {
						// 该笔订单真实的支付结果，需要依赖服务端的异步通知。
						if (TextUtils.equals(resultStatus, "8000")) {
							Toast.makeText(getActivity(), "支付结果确认中", Toast.LENGTH_SHORT).show();

						} else {
							// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的error
							Toast.makeText(getActivity(), "支付失败", Toast.LENGTH_SHORT).show();
						}
					}
					break;
				}
				default:
					break;
				}
			};
		};

	@Override
	public void paySuccess() {
		Common.ShowInfo(this, "支付成功");
		getLuckybagClose(mOrderId);
	}

	@Override
	public void payFail(String msg) {

	}

	@Override
	public void payCancel() {

	}
}
