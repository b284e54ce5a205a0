/*
 * Shows a web page inside a screen that subclasses finish by supplying a title, and lets that page
 * call back into the app through a JavaScript bridge. The static show methods append the user id
 * and token to the URL, store it as the "url" extra and start the subclass; ViewInit then
 * configures the WebView and reloadUrl loads that extra. Page script calls the bridge with a
 * string array; the handler moves the call to the main thread and uses the first element as the
 * name of a public method taking String[] on this object. That method reads its arguments from
 * index 1 on. Share menus, payment, login and download actions are reached this way, and some
 * screens started from here make the page reload when they return.
 */
package com.fz.ilucky.fudai;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.jpush.android.api.JPushInterface;

import com.framework.syseng.SysEng;
import com.fz.ilucky.BaseActivity;
import com.fz.ilucky.Global;
import com.fz.ilucky.LuckyApplication;
import com.fz.ilucky.R;
import com.fz.ilucky.community.RewardActivity;
import com.fz.ilucky.community.SharePackageToCommunityActivity;
import com.fz.ilucky.community.SharePackageToIMActivity;
import com.fz.ilucky.community.UserInfoActivity;
import com.fz.ilucky.model.BaseDataModel;
import com.fz.ilucky.model.UserModel;
import com.fz.ilucky.tencentapi.QQShareHelper;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.Constants;
import com.fz.ilucky.utils.DownAppTask;
import com.fz.ilucky.utils.FZLog;
import com.fz.ilucky.utils.INotifRequestChanged;
import com.fz.ilucky.utils.ImageUtil;
import com.fz.ilucky.utils.JsonToMap;
import com.fz.ilucky.utils.OpenUrlHelper;
import com.fz.ilucky.utils.UILogsConstant;
import com.fz.ilucky.utils.UILogsHelper;
import com.fz.ilucky.view.TopView;
import com.fz.ilucky.widget.MenuListDialog;
import com.fz.ilucky.widget.SPActionSheet;
import com.fz.ilucky.wxapi.WXShareHelper;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.sina.weibo.sdk.util.SinaShareHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * WebView增加个JS交互桥
 */
public abstract class PackageWebView extends BaseActivity implements View.OnClickListener{

    /**
     * Created in ViewInit and used by almost every method, so nothing that touches it may run
     * before ViewInit.
     */
    public WebView mWebView;

	public LinearLayout contentLayout;

	private Button backBtn;
	public TopView topView;
	
	private static final String TAG = PackageWebView.class.getSimpleName();
    private static final String APP_CACAHE_DIRNAME = "/webcache";
    
    //用于保存webView的长按对话框
    ArrayAdapter<String> adapter;
    
    //扫描出的URL
    String QRUrl = "";
    
    /**
     * Time of the last download click; it starts at 0, so the first download always passes the
     * two-second check.
     */
    private long lastDownUrlTime;
    
	/**
	 * Starts the screen with a fresh bundle; -1 is not above 0, so no result is requested.
	 */
	public static void show(Context context, Class<?> cls ,String url) {
        show(context, cls, url, new Bundle(),-1);
    }

    public static void show(Context context, Class<?> cls,String url, Bundle bundle,int requestCode) {
    	// The query separator depends on whether the URL already has one: "page" becomes
    	// "page?userid=…&token=…", while "page?a=1" becomes "page?a=1&userid=…&token=…".
    	bundle.putString("url", String.format("%s%suserid=%s&token=%s",
    			url,
    			(url.indexOf("?") > -1 ? "&" : "?"),
    					LuckyApplication.id,
    			Common.GetCache(context, Global.CACHE_TOKEN)));
        // Only a positive request code starts the screen for a result; 0 and negative values start
        // it plainly.
        if(requestCode>0){
    	   Common.toActivityForResult(context, cls, requestCode, bundle);
        }else{
           Common.toActivity(context, cls, bundle);
        }
    	
    }

	/**
	 * The back button first steps back through the page history and only leaves the screen when
	 * there is none.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			}else{
				backEvent();
			}			
			break;
		}
	}

	@Override
	protected void AppInit() {
		super.AppInit();
	}

	/**
	 * Fills the layout, sets up scroll bars, JavaScript, caching and the user agent, loads the
	 * start URL, then adds the download, long-press and bridge hooks.
	 */
	@Override
	protected void ViewInit() {
		setContentView(R.layout.activity_package_webview);

		backBtn = (Button) findViewById(R.id.backBtn);
		topView = (TopView)findViewById(R.id.topView);
		topView.selectView(TopView.VIEW_BACK);
		topView.setTitle(getTitleText());
		
		contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		
		mWebView = (WebView) findViewById(R.id.package_webview);
		
		mWebView.setVerticalScrollBarEnabled(getVerticalScrollBarEnabled());
		mWebView.setHorizontalScrollBarEnabled(getHorizontalScrollBarEnabled());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new PackageWebViewClient());
		
		//---缓存机制---
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setAppCacheMaxSize(8*1024*1024);
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        mWebView.getSettings().setAppCachePath(appCachePath);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        String ua = mWebView.getSettings().getUserAgentString();
        // The suffix is added to the browser's user agent, so pages can tell they are running
        // inside this app.
        mWebView.getSettings().setUserAgentString(ua + "; TTSWebView ");//在user-agent后面添加我们自己的标识
		//---end缓存机制---
        
		reloadUrl();
		
		mWebView.setDownloadListener(new DownloadListener() {

			@Override
	    	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,long contentLength) {
				// Every click records its time, ignored ones too, so the gap is measured from the
				// latest click. Clicks at 0 s, 1.5 s and 3.0 s open only the first, because each
				// later gap is 1.5 s.
				long now = System.currentTimeMillis();
				long diff = now - lastDownUrlTime;
				if (diff < 2 * 1000) {//2秒内重复点击忽略
					lastDownUrlTime = now;
					return;
				}
				lastDownUrlTime = now;
				
				//手动新建个intent，交给系统打开下载地址
				try {
					Uri uri = Uri.parse(url);  
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
					// After the download is handed to the system, the page steps back one entry if
					// it can.
					if (mWebView.canGoBack()) {//下载后要退出当前页面
						mWebView.goBack();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
	        }
		});

		//长按图片保存到手机
		mWebView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				final WebView.HitTestResult htr = mWebView.getHitTestResult();
				// 如果是图片类型
				if (htr.getType() == WebView.HitTestResult.IMAGE_TYPE) {

					// 获取图片地址
					imageOnLongClick(htr.getExtra());
				}

				// Returning false leaves the long press unconsumed, so the WebView's own handling
				// still runs.
				return false;
			}
		});
		
		// 设置JS交互桥
		mWebView.addJavascriptInterface(new JSBridgeObject(), "ilucky");
        
	}
	
	/**
	 * 显示长按图片后的菜单信息
	 * @param imgUrl 图片地址
	 */
	public void imageOnLongClick(final String imgUrl){
		// The adapter is rebuilt on each long press, so items from an earlier press do not carry
		// over.
		adapter = new ArrayAdapter<String>(this, R.layout.dialog_menu_list_item);
		decodeImage(imgUrl);
		adapter.add("保存到手机");
		
		MenuListDialog mCustomDialog = new MenuListDialog(this, R.layout.dialog_menu_list){
			@Override
			public void initViews(){
				ListView mListView = (ListView) findViewById(R.id.lv_dialog);
				mListView.setAdapter(PackageWebView.this.adapter);
				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id){
						// The list position, not the label, picks the action: 0 saves the image
						// and 1 opens QRUrl. The base decodeImage adds no item, so only the save
						// entry shows unless a subclass adds one.
						switch(position){
						case 0:
							saveImage(imgUrl);
							closeDialog();
							break;
						case 1:
							OpenUrlHelper.openUrl(PackageWebView.context, QRUrl);
							closeDialog();
							break;
						default:
							break;
						}
					}
				});
			}
		};
		mCustomDialog.show();
	}

	/**
	 * 用以被子类重写，扫描图片中的二维码，获取内部包含的URL地址
	 * @param imgUrl 图片的URL地址
	 */
	protected void decodeImage(String imgUrl) {
	}

	/**
	 * 异步线程下载图片并且保存图片到手机
	 * @param imgUrl 图片地址
	 */
	private void saveImage(final String imgUrl){
		// The download runs off the main thread; the result is the saved path, or null or empty on
		// failure, and it is handled back on the main thread.
		new AsyncTask<Void, Void, String>(){
			@Override
			protected String doInBackground(Void... params) {
				// Each file is named after the current time in milliseconds, such as
				// "1700000000000.jpg", so repeated saves do not overwrite each other.
				return ImageUtil.saveImageFromUrl(imgUrl, Constants.Path.getTTSPicPath(), System.currentTimeMillis() + ".jpg");
			}
			@Override
			protected void onPostExecute(String result){
				if(result != null && !result.equals("")){
					File file = new File(result);  
					try {
						// The image is added to the system gallery, then a media scan of the file
						// is requested so other apps can see it.
						MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), file.getName(), null);
						context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath())));
						Common.ShowInfo(getActivity(), "保存成功");
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						Common.ShowInfo(getActivity(), "保存失败");
					}
				} else {
					Common.ShowInfo(getActivity(), "保存失败");
				}
			}
		}.execute();
	}

	/**
	 * h5加载js
	 * @param js
     */
	@SuppressLint("NewApi")
	public void evaluateJs(String js){
		// From KitKat on, the script runs through evaluateJavascript and its result is thrown
		// away. Older versions go through loadUrl, which only runs script written as a
		// "javascript:" URL, so the string must be in that form there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			mWebView.evaluateJavascript(js, new ValueCallback<String>() {
				@Override
				public void onReceiveValue(String s) {
				}
			});
		}else{
			mWebView.loadUrl(js);
		}
	}

	/**
	 * Loads the "url" extra that show built. With no intent or no extras it does nothing, so the
	 * current page stays.
	 */
	public void reloadUrl(){
		Intent intent = this.getIntent();
		if(intent != null){
			Bundle bundle = intent.getExtras();
			if (null != bundle) {
                String url = bundle.getString("url");	
				mWebView.loadUrl(url);
			}
		}
	}
	
	/**
	 * BaseActivity turns the back key into backEvent before onKeyDown sees it, so while the page
	 * can go back the key is handed to onKeyDown here.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0 && mWebView.canGoBack()) {
			return onKeyDown(event.getKeyCode(), event);
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * 功能描述:解决webview点击后退会结束自己 <br/>
	 * @param keyCode
	 * @param event
	 * @return
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// With history, back steps the page back and consumes the key. Without history, backEvent
		// runs and the key still reaches the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
				return true;
			}else{
				backEvent();
			}			
		}

		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void ViewListen() {
		backBtn.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
	    super.onDestroy();
        // The WebView is destroyed after the superclass cleanup; any exception it throws is only
        // printed.
        if (mWebView != null) {
            try {
                mWebView.destroy();
            } catch (Exception e) {
                System.out.println("后台no kills");
            }
        }
	}	
	public abstract String getTitleText();	
	
	@Override
	public void backEvent() {
		// The starting intent goes back to the caller as result data, so the caller gets its own
		// extras, including the url.
		setResult(Activity.RESULT_OK, getIntent());//向前页面返回值
		Common.finish(this);
	}

	public boolean getHorizontalScrollBarEnabled() {
		return true;
	}

	public boolean getVerticalScrollBarEnabled() {
		return true;
	}
	
	/**
	 * 功能描述：Javascript与Java通信桥梁
	 */
	public class JSBridgeObject {

		/**
		 * WebView calls this on its own thread, not the main one. Null or empty arrays stop here;
		 * others are passed to the handler as the message object.
		 */
		@JavascriptInterface
		public void jsCommonBridge(String[] params) {
			if(params == null || params.length <= 0){
				return;
			}
			Message msg = new Message();
			msg.obj = params;
			jsCommonBriageHandler.sendMessage(msg);
		}
	}
	
	/**
	 * 客户端JS处理函数自定义
	 *
	 */
	Handler jsCommonBriageHandler = new Handler() {
		// The handler is made during construction on the main thread, so bridge calls run on the
		// UI thread there.
		@Override
		public void handleMessage(android.os.Message msg) {
			String[] params = (String[])msg.obj;
			// Calls from pages whose host differs from the start URL's host are dropped before any
			// method is looked up.
			if (!isTrustedPage()) {
				return;
			}
			// Element 0 is the method name; the whole array, name included, is passed on, so the
			// called method reads its arguments from index 1.
			String methodStr = params[0];//JS端调用的方法名字
			try {
				// Only public methods with one String[] parameter can be found, subclass methods
				// included. An unknown name, or an exception inside the method (such as a missing
				// array element), ends here as a printed stack trace.
				Method method = PackageWebView.this.getClass().getMethod(methodStr,String[].class);				
				method.invoke(PackageWebView.this, new Object[]{params});
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		};
	};

	/**
	 * Returns false if the WebView, the current URL or the start url extra is missing.
	 */
	private boolean isTrustedPage() {
		String pageUrl = mWebView == null ? null : mWebView.getUrl();
		Bundle bundle = getIntent() == null ? null : getIntent().getExtras();
		String startUrl = bundle == null ? null : bundle.getString("url");
		if (pageUrl == null || startUrl == null) {
			return false;
		}
		// Hosts are compared ignoring case; a page on host A started from host B, or a URL without
		// a host, gives false.
		String pageHost = Uri.parse(pageUrl).getHost();
		return pageHost != null && pageHost.equalsIgnoreCase(Uri.parse(startUrl).getHost());
	}
	

	/**
	 * Returning with request code 101, 106 or 108 reloads the start URL whatever the result code;
	 * makeFudai uses 106, so the page refreshes after that screen closes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 101:// 刷新页面
			reloadUrl();
			break;
		case 106:// 刷新页面
			reloadUrl();
			break;
		case 108:// 刷新页面
			reloadUrl();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 由子类重写，页面通用分享菜单
	 * @param title
     * @param url
     * @param desc
     * @param imgUrl
     * @param ttsShareUrl
     * @param memo
     */
	public void showCommonSharePackageMenu(final String title, final String url, final String desc, final String imgUrl, final String ttsShareUrl, final String memo) {
	};
	
	/**
	 * Expects a JSON array of objects; each object adds at most one menu item. A null or empty
	 * list shows no menu at all.
	 */
	public void showCommonSharePackageMenu(String jsonStr,String memo){
		List<Object> list=JsonToMap.toList(jsonStr);
		if(list==null||list.size()<=0){
			return;
		}
		SPActionSheet menu=new SPActionSheet(PackageWebView.this);
		menu.setCancelButtonTitle("取消");
		for(int i=0;i<list.size();i++){
			// Each element is cast to a string map without a check; values are read as strings
			// when the items are built.
			Map<String, String> data=(Map<String, String>) list.get(i);
			createCommonSharePackageMenu(menu, data, memo);
		}
		menu.setCancelableOnTouchMenuOutside(true);
		menu.showMenu();
	}
	
	/**
	 * The "type" field picks the item: 0 and 1 are the two WeChat targets, 2 QQ, 4 Weibo, 5
	 * channel and 6 private chat. Any other number adds nothing.
	 */
	public void createCommonSharePackageMenu(final SPActionSheet menu,
			final Map<String, String> data, final String memo){
		String type=data.get("type");
		final String title = data.get("title") ;
		final String url = data.get("url") ;
		final String desc = data.get("desc") ;
		final String imgUrl = data.get("icon") ;
		// A missing or non-numeric type throws NumberFormatException, which ends the whole menu
		// build.
		switch (Integer.parseInt(type)) {
		case 0:
			// The last argument, 0 here and 1 for the next item, separates the conversation and
			// moments targets for the same helper.
			menu.addItem("微信会话", new SPActionSheet.MenuItemClickListener() {
				@Override
				public void onItemClick() {
					UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_share_h5_wx_s, new String[]{"点击发送到微信会话","url:"+url,"h5memo:"+memo});
					WXShareHelper.getInstance(getActivity()).shareUrl(url,imgUrl,title,desc,0);
				}
			});//这里写微信会话发送红包
			break;
		case 1:
			menu.addItem("微信朋友圈", new SPActionSheet.MenuItemClickListener() {//这里写微信朋友圈发送红包
				@Override
				public void onItemClick() {
					UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_share_h5_wx_t, new String[]{"点击发送到微信朋友圈","url:"+url,"h5memo:"+memo});
					WXShareHelper.getInstance(getActivity()).shareUrl(url,imgUrl,title,desc,1);
				}
			});
			break;
		case 2:
			menu.addItem("QQ", new SPActionSheet.MenuItemClickListener() {//这里写QQ发送红包
				@Override
				public void onItemClick() {
					UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_share_h5_qq, new String[]{"点击发送到QQ","url:"+url,"h5memo:"+memo});
					QQShareHelper.getInstance(getActivity())
							.shareUrl(url, imgUrl,title, desc);
				}
			});
			break;
		case 4:
			menu.addItem("新浪微博", new SPActionSheet.MenuItemClickListener() {//这里写新浪微博发送红包
				@Override
				public void onItemClick() {
					UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_share_h5_sina, new String[]{"点击发送到新浪微博","url:"+url,"h5memo:"+memo});
					SinaShareHelper.getInstance(getActivity())
					.shareUrl(url, imgUrl,title, desc);
				}
			});
			break;
		case 5:
			menu.addItem("天天送频道", new SPActionSheet.MenuItemClickListener() {//这里写发送到频道
				@Override
				public void onItemClick() {
					UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_share_h5_channel, new String[]{"点击发送到社区频道","url:"+url,"h5memo:"+memo});
					SharePackageToCommunityActivity.showActivity(getActivity(), title, url, desc, imgUrl);
				}
			});
			break;
		case 6:
			menu.addItem("天天送好友", new SPActionSheet.MenuItemClickListener() {//这里写发送到私聊
				@Override
				public void onItemClick() {
					UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_share_h5_im, new String[]{"点击发送到私聊","url:"+url,"h5memo:"+memo});
					SharePackageToIMActivity.showActivity(getActivity(), title, url, desc, imgUrl);
				}
			});
			break;
		}
		
	}
	
	/**
	 * 页面通用分享菜单
	 * @param title
	 * @param url
	 * @param desc
	 * @param imgUrl
	 * @param memo
	 */
	public void showCommonShareMenu(final String title, final String url, final String desc, final String imgUrl, final String memo) {
		// Always shows the same four share targets; each click logs the URL and memo before
		// sharing.
		SPActionSheet menu=new SPActionSheet(PackageWebView.this);
		menu.setCancelButtonTitle("取消");
		menu.addItem("微信会话", new SPActionSheet.MenuItemClickListener() {
			@Override
			public void onItemClick() {
				UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_share_h5_wx_s, new String[]{"点击发送到微信会话","url:"+url,"h5memo:"+memo});
				WXShareHelper.getInstance(getActivity()).shareUrl(url,imgUrl,title,desc,0);
			}
		});//这里写微信会话发送页面
		menu.addItem("微信朋友圈", new SPActionSheet.MenuItemClickListener() {//这里写微信朋友圈发送页面
			@Override
			public void onItemClick() {
				UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_share_h5_wx_t, new String[]{"点击发送到微信朋友圈","url:"+url,"h5memo:"+memo});
				WXShareHelper.getInstance(getActivity()).shareUrl(url,imgUrl,title,desc,1);
			}
		});
		menu.addItem("QQ", new SPActionSheet.MenuItemClickListener() {//这里写QQ发送页面
			@Override	
			public void onItemClick() {
				UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_share_h5_qq, new String[]{"点击发送到QQ","url:"+url,"h5memo:"+memo});
				QQShareHelper.getInstance(getActivity())
						.shareUrl(url, imgUrl,title, desc);

			}
		});
		menu.addItem("新浪微博", new SPActionSheet.MenuItemClickListener() {//这里写新浪微博发送页面
			@Override	
			public void onItemClick() {
				UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_share_h5_sina, new String[]{"点击发送到新浪微博","url:"+url,"h5memo:"+memo});
				SinaShareHelper.getInstance(getActivity())
				.shareUrl(url, imgUrl,title, desc);
				
			}
		});
		menu.setCancelableOnTouchMenuOutside(true);
		menu.showMenu();
		
	};
	
	/**
	 * Needs at least three elements, since params[2] is read in every branch. Key "1" parses the
	 * id as an int and throws on non-numeric text; key "2" passes it as a string. Any other key
	 * opens the screen with 0 and no request code, so no reload follows.
	 */
	public void makeFudai(String [] params){
		String fudaiKey=params[1];
		String fudaiId=params[2];
		if("1".equals(fudaiKey)){
			FudaiActivity.showActivity(getActivity(), Integer.parseInt(fudaiId),
					106);
		}else if("2".equals(fudaiKey)){
			FudaiActivity.showActivity(getActivity(), fudaiId,
					106);
		}else{
			FudaiActivity.showActivity(getActivity(), 0);
		}
	}
	
	/**
	 * Elements 1 to 5 are renamed into the keys the payment screen reads; for example params[2]
	 * becomes "tradeName". Fewer than six elements throws before the screen opens.
	 */
	public void pay(String [] params){
		String tradeId = params[1];
		String tradeNum = params[2];
		String tradeFee = params[3];						
		String optionalFormat = params[4];
		String deduction = params[5];
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("orderId", tradeId);
		map.put("tradeName", tradeNum);
		map.put("orderAmount", tradeFee);
		map.put("remainAmount", optionalFormat);
		map.put("payMode", deduction);
		// Request code 9 is not one onActivityResult reloads on, so the page is not refreshed
		// after payment.
		SelectPayTypeActivity.ShowActivity(context, map, 9);
	}
	
	/**
	 * Elements 1 and 2 are the sender id and nickname.
	 */
	public void reward(String [] params){
		String senderId = params[1];
		String senderNick = params[2];
		RewardActivity.showByH5(context, senderId,senderNick);
	}
	
	/**
	 * Elements 1 and 2 are the URL and the title, passed to the shared open helper.
	 */
	public void openUrl(String [] params){
		String url=params[1];
		String title = params[2];
		OpenUrlHelper.openUrl(getActivity(),url,title);
	}
	
	/**
	 * Needs six elements: title, url, description, image URL and memo at indexes 1 to 5.
	 */
	public void share(String [] params){
			String title = params[1] ;
			String url = params[2] ;
			String desc = params[3] ;
			String imgUrl = params[4] ;
		   String memo = params[5] ;
		showCommonShareMenu(title, url, desc, imgUrl, memo);
	}
	
	/**
	 * Indexes 1 to 6 are read before the length check, so fewer than seven elements throws.
	 */
	public void sharePackage(String [] params){
		
		String title = params[1] ;
		String url = params[2] ;
		String desc = params[3] ;
		String imgUrl = params[4] ;
		String ttsShareUrl = params[5] ;
		String memo = params[6] ;
		
		// Exactly seven elements go to the six-argument hook, which does nothing unless
		// overridden; eight use element 7 as a JSON list of targets. Any other length shows
		// nothing.
		if(params.length == 7){
			showCommonSharePackageMenu(title, url, desc, imgUrl, ttsShareUrl, memo);
		}else if(params.length == 8){
			//多个，json字符串
			String shareJson=params[7];
			showCommonSharePackageMenu(shareJson, memo);		
		}
		
	}

	/**
	 * JS调用：mobile为空时清除WebView缓存，否则调用登陆接口
     * @param params
     */
	public void mobileWebLogin(String [] params){
		// An empty number clears the WebView cache; any other value logs in with it.
		String mobile=params[1];
		if(mobile.isEmpty()){
			//删除缓存文件夹内容
			clearWebViewCache();
			Log.i(TAG,"mobile为空 清缓存");
		}else{
			//去调用登陆接口
			login(mobile);
			Log.i(TAG,"mobile不为空   登陆"+mobile);
		}
	}

	/**
	 * 清除WebView缓存
	 */
	public void clearWebViewCache(){

		//清理Webview缓存数据库
		try {
			// Failures while deleting these two databases are printed, and the directory cleanup
			// still runs.
			deleteDatabase("webview.db");
			deleteDatabase("webviewCache.db");
		} catch (Exception e) {
			e.printStackTrace();
		}

		//WebView 缓存文件
		File appCacheDir = new File(getFilesDir().getAbsolutePath()+APP_CACAHE_DIRNAME);
		// Both directories are removed only if they exist, contents first, through deleteFile.
		Log.e(TAG,"appCacheDir path="+appCacheDir.getAbsolutePath());

		File webviewCacheDir = new File(getCacheDir().getAbsolutePath()+"/webviewCache");
		Log.e(TAG,"webviewCacheDir path="+webviewCacheDir.getAbsolutePath());

		//删除webview 缓存目录
		if(webviewCacheDir.exists()){
			deleteFile(webviewCacheDir);
		}
		//删除webview 缓存 缓存目录
		if(appCacheDir.exists()){
			deleteFile(appCacheDir);
		}
	}

	/**
	 * 递归删除 文件/文件夹
	 *
	 * @param file
     */
	public void deleteFile(File file) {

		// Children are deleted before their directory, since a directory must be empty to be
		// removed.
		Log.i(TAG, "delete file path=" + file.getAbsolutePath());

		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				// listFiles can return null for a directory that cannot be read; the loop does not
				// check for that.
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
			}
			file.delete();
		} else {
			Log.e(TAG, "delete file no exists " + file.getAbsolutePath());
		}
	}

	/**
	 * Posts the number with trigger "1" to the login API; the reply arrives in the callback, not
	 * as a return value.
	 */
	public void login(final String mobile){
		Map<String, String> map = new HashMap<String, String>();
		try {
			map.put("mobile", mobile);
			map.put("trigger", "1");
		} catch (Exception e) {
			FZLog.e("iws", "Login e" + e);
			return;
		}
		SysEng.getInstance().requestUrl(this,
				ApiAddressHelper.getLoginUrl(), map,
				new INotifRequestChanged() {
					@Override
					public int onRequestFinish(int retCode, Map<String, Object> value,
							String Json, Map<String, String> param) {
						Log.i(TAG,"返回码"+retCode);
						// Only return code 0 is parsed; other codes and request errors are ignored
						// without a message to the user.
						if(retCode == 0){
							try {

								BaseDataModel<UserModel> bdModel = new BaseDataModel<UserModel>();
								bdModel = PackageWebView.this.gson.fromJson(Json,
										new TypeToken<BaseDataModel<UserModel>>() {}.getType());
								if (bdModel != null) {
									Log.i(TAG,"登陆返回"+bdModel);
									   // The user's details are saved before push registration,
									   // which runs only after a successful parse.
									   LuckyApplication.getInstance().saveUserModel(bdModel.detail);
									   pushRegister();
								}
							} catch (JsonSyntaxException e) {
								FZLog.e("iws","Login json转换错误 e:"+e);
							}
						}
						return 0;
					}

					@Override
					public int onRequestError(int erroType, String errorStr) {
						return 0;
					}
				});
	}

	/**
	 * 功能描述：推送服务器注册 <br/>
	 */
	private void pushRegister() {
		// No push registration id, or an empty one, means nothing is sent.
		String pushId = JPushInterface.getRegistrationID(this);
		if (pushId == null || pushId.equals("")) {
			return;
		}
		Map<String, String> param = new HashMap<String, String>();
		// The user id is read from LuckyApplication at send time; the reply is ignored.
		param.put("userId", String.valueOf(LuckyApplication.id));
		param.put("pushId", pushId);
		SysEng.getInstance().requestUrl(this, ApiAddressHelper.getPushRegister(), param,
				new INotifRequestChanged() {
					@Override
					public int onRequestFinish(int retCode, Map<String, Object> value,
											   String Json, Map<String, String> param) {
						return 0;
					}

					@Override
					public int onRequestError(int erroType, String errorStr) {
						return 0;
					}
				});
	}

	/**
	 * 功能描述：下载应用 <br/>
	 * @param params
	 */
	public void downApp(String [] params){
		// Element 1 is the display name and element 2 the download URL, handed to an async
		// download task.
		String name = params[1];
		String url = params[2];
        new DownAppTask(context, name, url).execute();
	}

	/**
	 * Elements 1 and 2 are the user id and nickname of the profile to open.
	 */
	public void openUserInfo(String[] params) {
        String userId = params[1];
        String userNickName = params[2];
        UserInfoActivity.showActivity(context, userId, userNickName);
	}

	private class PackageWebViewClient extends WebViewClient {
		/**
		 * Every link is loaded in this same WebView; returning true stops the default handling, so
		 * links never open in an outside browser.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			//加载失败时替换页面内容为提示文字
			String data = "页面加载失败";
			// The page body is replaced with the failure text through a "javascript:" URL, so the
			// user sees a message rather than the error page.
			view.loadUrl("javascript:document.body.innerHTML=\"" + data + "\"");
		}
	}
}
