/*
 * A web view screen whose page script calls the "ilucky" JavaScript bridge to open a join dialog,
 * show or install share menus, or set the title. Each bridge method packs its arguments into a map
 * and posts a Message to jsUpdateHandler, which dispatches on the message code to the matching UI
 * method. The join dialog keeps a count within countMin..countMax through minus and plus areas
 * that step once per tap and repeat every 10 ms while held; confirming calls pay, which posts a
 * join request and forwards the returned order to the pay-type screen. showRobDialog sets the
 * shared fields count, countMin, countMax, type, actId, extra and countText that pay and the step
 * handler later read.
 */
package com.fz.ilucky.community;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.framework.syseng.SysEng;
import com.fz.ilucky.LuckyApplication;
import com.fz.ilucky.R;
import com.fz.ilucky.fudai.PackageWebView;
import com.fz.ilucky.fudai.SelectPayTypeActivity;
import com.fz.ilucky.tencentapi.QQShareHelper;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.INotifRequestChanged;
import com.fz.ilucky.utils.UILogsConstant;
import com.fz.ilucky.utils.UILogsHelper;
import com.fz.ilucky.widget.MyDialog;
import com.fz.ilucky.widget.SPActionSheet;
import com.fz.ilucky.wxapi.WXShareHelper;
import com.sina.weibo.sdk.util.SinaShareHelper;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class RobTreasureActivity extends PackageWebView {

	/**
	 * Message codes that jsUpdateHandler switches on, one per bridge method.
	 */
	final int WHAT_JION = 0;
	final int WHAT_SHARE = 1;
	final int WHAT_SHOW_NAVIGATION_SHARE = 2;
	final int WHAT_SET_TITLE = 3;
	@Override
	protected void ViewInit() {
		super.ViewInit();
		initTopView();
		webViewInit();
	}

	/**
	 * Public so RobTreasureListActivity can override it with an empty body and drop this button.
	 */
	public void initTopView() {
		topView.setRightBtn(R.drawable.top_mine, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RobTreasureListActivity.show(context, RobTreasureListActivity.class, ApiAddressHelper.getCommunityPurchaseActUserjoinActlist());
			}
		});
	}
	
	public void webViewInit() {
		// Bridge methods are called off the UI thread by the WebView, so each only builds a map
		// and posts it to jsUpdateHandler, which touches views on the thread that created it.
		mWebView.addJavascriptInterface(new JSBridgeObject(){
			@JavascriptInterface
			public void join(String title,String type,String def,String min, String max, String actId, String extra) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("title", title);
				map.put("type", type);
				map.put("def", def);
				map.put("min", min);
				map.put("max", max);
				map.put("actId", actId);
				map.put("extra", extra);
				Message msg = new Message();
				msg.what = WHAT_JION;
				msg.obj = map;
				jsUpdateHandler.sendMessage(msg);
			}
			
			@JavascriptInterface
			public void share(String title,String url,String desc, String imgUrl) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("title", title);
				map.put("url", url);
				map.put("desc", desc);
				map.put("imgUrl", imgUrl);
				Message msg = new Message();
				msg.what = WHAT_SHARE;
				msg.obj = map;
				jsUpdateHandler.sendMessage(msg);
			}
			
			@JavascriptInterface
			public void showNavigationShare(String title,String url,String desc, String imgUrl) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("title", title);
				map.put("url", url);
				map.put("desc", desc);
				map.put("imgUrl", imgUrl);
				Message msg = new Message();
				msg.what = WHAT_SHOW_NAVIGATION_SHARE;
				msg.obj = map;
				jsUpdateHandler.sendMessage(msg);
			}
			
			@JavascriptInterface
			public void setTitle(String title) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("title", title);
				Message msg = new Message();
				msg.what = WHAT_SET_TITLE;
				msg.obj = map;
				jsUpdateHandler.sendMessage(msg);
			}
			
		}, "ilucky");
	}
	
	@Override
	public String getTitleText() {
		return "福袋夺宝";
	}
	
	/**
	 * Reads the map each bridge method built and passes its entries on; WHAT_SET_TITLE only
	 * updates the top view title.
	 */
	Handler jsUpdateHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			@SuppressWarnings("unchecked")
			Map<String, String> map = (Map<String, String>) msg.obj;
			switch (msg.what) {
			case WHAT_JION:{
				String title = map.get("title");
				String type = map.get("type");
				String def = map.get("def");
				String min = map.get("min");
				String max = map.get("max");
				String actId = map.get("actId");
				String extra = map.get("extra");
				showRobDialog(title,type,def,min,max,actId,extra);
			}
			break;
			case WHAT_SHARE:{
				String title = map.get("title");
				String url = map.get("url");
				String desc = map.get("desc");
				String imgUrl = map.get("imgUrl");
				showShareMenu(title,url,desc,imgUrl);
			}
			break;

			case WHAT_SHOW_NAVIGATION_SHARE:{
				String title = map.get("title");
				String url = map.get("url");
				String desc = map.get("desc");
				String imgUrl = map.get("imgUrl");
				showNavigationShare(title,url,desc,imgUrl);
			}
			break;
			
			case WHAT_SET_TITLE:{
				String title = map.get("title");
				topView.setTitle(title);
			}
			break;
			default:
				break;
			}
		}
		
	};
	
	/**
	 * Installs a second top button that opens the share menu with the values captured from this
	 * call.
	 */
	public void showNavigationShare(final String title,final String url,final String desc, final String imgUrl){
		topView.setRightBtn2(R.drawable.top_share, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showShareMenu(title, url, desc, imgUrl);
			}
		});
	}
	/**
	 * Each of the four items logs a click event with the url and calls a share helper with the
	 * same url, image, title and description; the first two differ only in the last argument, 0 or
	 * 1.
	 */
	public void showShareMenu(final String title,final String url,final String desc, final String imgUrl){
		SPActionSheet menuView = new SPActionSheet(RobTreasureActivity.this);
		menuView.setCancelButtonTitle("取消");
		menuView.addItem("微信会话",new SPActionSheet.MenuItemClickListener() {
			
			@Override
			public void onItemClick() {
				UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_share_act_purchase_wx_s, new String[]{"点击发送到微信会话","url:"+url});
				WXShareHelper.getInstance(getActivity()).shareUrl(url, imgUrl, title, desc, 0);
			}
		});
		menuView.addItem("微信朋友圈",new SPActionSheet.MenuItemClickListener() {
			
			@Override
			public void onItemClick() {
				UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_share_act_purchase_wx_t, new String[]{"点击发送到微信朋友圈","url:"+url});
				WXShareHelper.getInstance(getActivity()).shareUrl(url, imgUrl, title, desc, 1);
			}
		});
		
		
		menuView.addItem("QQ",new SPActionSheet.MenuItemClickListener() {
			
			@Override
			public void onItemClick() {
				UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_share_act_purchase_qq, new String[]{"点击发送到QQ","url:"+url});
				QQShareHelper.getInstance(getActivity()).shareUrl(url, imgUrl, title, desc);
			}
		});
		menuView.addItem("新浪微博",new SPActionSheet.MenuItemClickListener() {
			
			@Override
			public void onItemClick() {
				SinaShareHelper.getInstance(getActivity()).shareUrl(url, imgUrl, title, desc);
				UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_share_act_purchase_sina, new String[]{"点击发送到新浪微博","url:"+url});
			}
		});
		menuView.setCancelableOnTouchMenuOutside(true);
		menuView.showMenu();
	}
	private void showRobDialog(String title,String type,String def,String min, String max, String actId, String extra){
		
		// Unparsable values fall back to min 1, max 10 and a default count equal to countMin; for
		// example def "abc" with min "2" starts at 2.
		try{
			countMin = Integer.parseInt(min);
		}catch (Exception e) {
			countMin = 1;
		}
		try{
			countMax = Integer.parseInt(max);
		}catch (Exception e) {
			countMax = 10;
		}
		try{
			count = Integer.parseInt(def);
		}catch (Exception e) {
			count = countMin;
		}
		// Kept in fields because pay reads them after the dialog is confirmed.
		this.type = type;
		this.actId = actId;
		this.extra = extra;
		MyDialog.Builder dialogBuilder = new MyDialog.Builder(context);  
		View contentView = getLayoutInflater().inflate(R.layout.dialog_rob_treasure, null);
		RelativeLayout countLeftLayout = (RelativeLayout) contentView.findViewById(R.id.countLeftLayout);
		
		countText = (TextView) contentView.findViewById(R.id.countText);
		RelativeLayout countRightLayout = (RelativeLayout) contentView.findViewById(R.id.countRightLayout);
		countText.setText(String.format("%d 份", count));
		// A tap goes to this activity's onClick for a single step; a long press starts repeating,
		// and the touch listener tracks whether the finger is still down.
		countLeftLayout.setOnClickListener(this);
		countLeftLayout.setLongClickable(true);	
		countLeftLayout.setOnLongClickListener(countLongClickListener());
		countLeftLayout.setOnTouchListener(countTouchListener());
		countRightLayout.setLongClickable(true);	
		countRightLayout.setOnClickListener(this);
		countRightLayout.setOnLongClickListener(countLongClickListener());
		countRightLayout.setOnTouchListener(countTouchListener());
		//设置标题栏，  
		dialogBuilder.setTitle(title);  
		dialogBuilder.setContentView(contentView);
		// The negative slot carries the confirm action: it calls pay, then dismisses the dialog.
		dialogBuilder.setNegativeButton("确定", new DialogInterface.OnClickListener() {  
			@Override  
			public void onClick(DialogInterface dialog, int which) {  
				pay();
				dialog.dismiss();  
			}  
		});  	
		dialogBuilder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialogBuilder.create().show();
	}
	/**
	 * Sends the count and the type, extra and actId saved by showRobDialog; on success tradeNo is
	 * passed as orderId to the pay-type screen with mode 8.
	 */
	private void pay() {
		Map<String, String> param = new HashMap<String, String>();
		param.put("token", LuckyApplication.token);
		param.put("count", String.valueOf(count));
		param.put("type", type);
		param.put("extra", extra);
		param.put("actId", actId);
		showProgressDialog();
		SysEng.getInstance().requestUrl(this, ApiAddressHelper.getCommunityPurchaseActJoin(), param, new INotifRequestChanged() {
			
			@Override
			public int onRequestFinish(int retCode, Map<String, Object> value, String Json, Map<String, String> param) {
				if(retCode == 0)
				{
					//成功
					Map<String, Object> detialMap = (HashMap<String, Object>) value.get("detail");
					Map<String, Object> map = new HashMap<>();
					map.put("orderAmount", (String)detialMap.get("orderAmount"));
					map.put("remainAmount", (String)detialMap.get("remainAmount"));
					map.put("orderId",  (String)detialMap.get("tradeNo"));
					SelectPayTypeActivity.ShowActivity(context , map ,8);
				}else{
					Common.ShowInfo(context, (String) value.get("retMessage"));
				}
				hideProgressDialog();
				return 0;
			}
			
			@Override
			public int onRequestError(int code, String msg) {
				Common.ShowInfo(context, msg);
				hideProgressDialog();
				return 0;
			}
		});
	}

	int countMin,countMax;
	
	int count;
	
	TextView countText;
	
	String type,extra,actId;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 101:
			reloadUrl();
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.countLeftLayout:
			changeCountText(-1,0);
			break;
		case R.id.countRightLayout:
			changeCountText(1,0);
			break;
		}
		super.onClick(v);
	}
	
	private View.OnLongClickListener countLongClickListener(){
		return new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if(v.getId() ==  R.id.countLeftLayout){
					changeCountText(-1,0);
				}else{
					changeCountText(1,0);
				}
				return true;
			}
		};
		
	}
	
	boolean isTouch;
	
	private View.OnTouchListener countTouchListener() {
		return new View.OnTouchListener() {
			
		    @Override 
	        public boolean onTouch(View v, MotionEvent event) { 
		    	switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// On ACTION_UP this listener runs before the view performs its click, so a
					// plain tap clears isTouch and steps only once.
					isTouch = true;
					break;
					
                case MotionEvent.ACTION_UP: 
                case MotionEvent.ACTION_CANCEL: 
                	isTouch = false;
                    break; 
				}
		        return false;
		    }
		};
    }
	
	
	/**
	 * A step applies only if the result stays within countMin..countMax, yet it keeps reposting
	 * while held; holding plus at 9 with max 10 gives 10, then further steps are refused until
	 * release.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			int offet = msg.arg1;
			if(count + offet >= countMin && count + offet <= countMax){
				count += offet;
				countText.setText(String.format("%d 份", count));
			}
			//判断是否还是长按
			if(isTouch)
				changeCountText(offet,10);
		}
	};
	
	/**
	 * The step size travels in arg1; the delay is 0 for taps and 10 ms for repeats.
	 */
	private void changeCountText(int offset,int delayed){
		Message msg = new Message();
		msg.what = 1;
		msg.arg1 = offset;
		handler.sendMessageDelayed(msg, delayed);
	}
}
