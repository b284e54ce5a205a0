/*
 * Lists the signed-in user's lucky bags that have not been shared yet and posts a chosen one to
 * the WeChat timeline. DataInit first checks for a login token and offers phone verification when
 * it is empty. It then fetches the list from the server and appends it to the list the adapter
 * displays. share(UnShareItem) stores the item's URL, title and description in fields, then either
 * shares at once with a nickname cached within five days or runs WeChat authorization. The auth
 * callbacks registered in AppInit read those fields to finish the share and cache the new
 * nickname.
 */
package com.fz.ilucky.fudai;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.fz.ilucky.BaseActivity;
import com.fz.ilucky.InputMdnActivity;
import com.fz.ilucky.LuckyApplication;
import com.fz.ilucky.R;
import com.fz.ilucky.SmsActivity;
import com.fz.ilucky.adapter.UnShareListAdapter;
import com.fz.ilucky.async.CallEarliest;
import com.fz.ilucky.async.Callable;
import com.fz.ilucky.model.BaseDataModel;
import com.fz.ilucky.model.UnShareItem;
import com.fz.ilucky.model.UnShareModel;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.DateUtil;
import com.fz.ilucky.utils.FZLog;
import com.fz.ilucky.utils.HttpHelper;
import com.fz.ilucky.view.MyListView;
import com.fz.ilucky.view.TopView;
import com.fz.ilucky.widget.MyProgressDialog;
import com.fz.ilucky.wxapi.WXAuthHelper;
import com.fz.ilucky.wxapi.WXBaseEntryActivity;
import com.fz.ilucky.wxapi.WXShareHelper;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class UnSharePackageActivity extends BaseActivity implements View.OnClickListener,WXBaseEntryActivity.AuthResultObserver,WXBaseEntryActivity.SendMessageResultObserver{

	private TopView topView;
	private Button backBtn;
	private MyListView listView;
	/**
	 * Shared with the adapter by reference, so adding items here and then calling
	 * notifyDataSetChanged is how the list refreshes.
	 */
	private List<UnShareItem> unShareList = new ArrayList<UnShareItem>();
	private BaseDataModel<UnShareModel> bdModel = new BaseDataModel<UnShareModel>();
	private UnShareListAdapter adapter;
	
	@Override
	protected void ViewInit() {
		setContentView(R.layout.activity_unshare_package);
		topView = (TopView) findViewById(R.id.topView);
		backBtn = (Button) findViewById(R.id.backBtn);
		topView.selectView(TopView.VIEW_PACKAGE_UNSHARE_VIEW);
		listView = (MyListView) findViewById(R.id.unshare_package_list);
		adapter = new UnShareListAdapter(context, unShareList);
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backBtn:
				Common.finish(this);
				break;
			}
	}

	@Override
	protected void ViewListen() {
		backBtn.setOnClickListener(this);
	}

	/**
	 * Balance passed in by the caller and forwarded only to SmsActivity during verification. It is
	 * 0 when the extra is absent.
	 */
	private double balance;
	@Override
	protected void DataInit() {
		VerifyProcess(FudaiActivity.class);
		Intent localIntent = getIntent();
		if(localIntent!=null){
			Bundle bundle = localIntent.getExtras();
			if(bundle!=null){
				balance = bundle.getDouble("balance");
			}
		}
		// The dialog in VerifyProcess does not block, so the list request is sent even when the
		// token is empty.
		getUnShareList();
	}

	/** 获取未分享的福袋列表 */
	private void getUnShareList() {
		doAsync(new CallEarliest<String>() {
			@Override
			public void onCallEarliest() throws Exception {
			}
		}, new Callable<String>() {

			@Override
			public String call() throws Exception {
				String unshareUrl = ApiAddressHelper.getUnsharedUrl();
				// The token travels in the query string. The callback treats a null or empty
				// response as a network failure.
				String urlStr = unshareUrl + "?token=" + LuckyApplication.token;
				return HttpHelper.getResultForHttpGet(urlStr);
			}
		}, new com.fz.ilucky.async.Callback<String>() {
			@Override
			public void onCallback(String m) {
				FZLog.e("iws","rs:"+ m);
				if(m==null||m.equals("")){
					Common.ShowInfo(UnSharePackageActivity.context,UnSharePackageActivity.context.getResources().getString(R.string.netwrong_str));
				}else{
					try {
						bdModel = (BaseDataModel<UnShareModel>) gson.fromJson(m,
								new TypeToken<BaseDataModel<UnShareModel>>() {
								}.getType());
						if (bdModel != null) {
							// A nonzero retCode is a server-side error, and its retMessage is
							// shown as is. Only retCode 0 fills the list.
							if (bdModel.retCode != 0) {
								Common.ShowInfo(UnSharePackageActivity.context, bdModel.retMessage);
							} else {
								// Appends to the current contents, keeping any entries already
								// present.
								unShareList.addAll(bdModel.detail.urlList);
								adapter.notifyDataSetChanged();
							}
						} else {
							Common.ShowInfo(UnSharePackageActivity.context, "数据异常");
						}
					} catch (JsonSyntaxException e) {
						// Malformed JSON is logged and reported to the user.
						FZLog.e("iws", "Login json转换错误 e:" + e);
						Common.ShowInfo(UnSharePackageActivity.context, "数据异常");
					}
				}
			}
		});
	}

	/** 数据业务用户验证 */
	private void VerifyProcess(final Class<?> return_class) {
		// Only an empty token triggers the dialog, which cannot be cancelled. Both answers close
		// this screen, and "是" first opens verification with FudaiActivity as the return target.
		if (StringUtils.isEmpty(LuckyApplication.token)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("您的账户需要验证手机号才能继续，是否现在验证？")
					.setCancelable(false)
							.setPositiveButton("是",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.dismiss();
											switchToVerifyView(return_class);
											Common.finish(UnSharePackageActivity.this);
										}
									})
							.setNegativeButton("否",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.dismiss();
											Common.finish(UnSharePackageActivity.this);
										}
									});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}
	//跳到验证方式进行验证
	private void switchToVerifyView(Class<?> return_class){
		// Both paths record the return screen in LuckyApplication.preActivity. Mobile accounts go
		// to SmsActivity with the balance; others go to InputMdnActivity with no extras.
		if(LuckyApplication.isAccountMobile){
			LuckyApplication.preActivity = return_class;
			Bundle bundle = new Bundle();
			bundle.putDouble("balance", balance);
			Common.toActivity(this, SmsActivity.class, bundle);
		}else{
			LuckyApplication.preActivity = return_class;
			Common.toActivity(this,InputMdnActivity.class, null);
		}
	}
	
	@Override
	protected void AppInit() {
		WXBaseEntryActivity.addAuthResultObserver(this);
		WXBaseEntryActivity.addSendMessageResultObserver(this);
	}

	/**
	 * Removes the observers here to match their registration in AppInit.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		WXBaseEntryActivity.removeAuthResultObserver(this);
		WXBaseEntryActivity.removeSendMessageResultObserver(this);
	}
	
	private String getHint(){
		ArrayList<String> list = new ArrayList<String>();
		list.add("好运连连，鸿福齐天！");
		list.add("心想事成，大吉大利！");
		list.add("好事行千里，幸福万年长！");
		list.add("万事如意，事事顺心！");
		list.add("好运天天交，彩票期期中！");
		list.add("快快乐乐，平平安安！");
		list.add("月月喜气扬扬，年年财源广进！");
		// Math.random() lies in [0, 1), so the index runs from 0 to 6. For example, 0.99 * 7 =
		// 6.93 truncates to 6, the last hint.
		int radom = (int) (Math.random() * list.size());
		return list.get(radom);
	}
	
	Dialog progressDialog;
	// 微信授权
	private void wxAuth() {
		if (WXAuthHelper.getInstance(context).isWXAppInstalledAndSupported()) {
			// The dialog stays up until an auth callback or the user-info result dismisses it.
			progressDialog = MyProgressDialog.show(this, "正在加载", true);
			WXAuthHelper.getInstance(UnSharePackageActivity.this).auth();
		} else {
			Common.ShowInfo(context, "没用安装微信应用");
		}
	}

	/**
	 * Set by share() before authorization starts, because authSuccess runs later from a WeChat
	 * callback and needs them to complete the share.
	 */
	private String shareUrl;
	private String bagTitle;
	private String comment;
	@Override
	public void authSuccess(SendAuth.Resp resp) {
		if(progressDialog!=null){
			progressDialog.dismiss();
		}
		progressDialog = MyProgressDialog.show(this, "正在加载", true);
		
		WXAuthHelper.getInstance(UnSharePackageActivity.this).getUserInfo(resp, new WXAuthHelper.GetUserInfoListener() {
			
			@Override
			public void success(Map<String, Object> userInfoMap) {
				if(progressDialog!=null){
					progressDialog.dismiss();
				}
				// Without a nickname, nothing is cached or shared. With one, the cache that
				// share() checks is refreshed, restarting its five-day window.
				String nickname = (String) userInfoMap.get("nickname");
				if(nickname != null){
					Common.SetCache(context, "WX_NICKNAME_TIME", (DateUtil.getCurrentStringTime())+"");
					Common.SetCache(context, "WX_NICKNAME", nickname);
					WXShareHelper.getInstance(context).shareWXTimeLine(shareUrl,nickname+bagTitle, comment);
				}
			}

			@Override
			public void fail(String msg) {
				if(progressDialog!=null){
					progressDialog.dismiss();
				}
				Common.ShowInfo(UnSharePackageActivity.this,msg);	
			}
		});
	}

	@Override
	public void authFail(String msg) {
		if(progressDialog!=null){
			progressDialog.dismiss();
		}
	}

	@Override
	public void authCancel() {
		if(progressDialog!=null){
			progressDialog.dismiss();
		}
	}

	public void share(UnShareItem model){
		if (WXShareHelper.getInstance(context).isWXAppInstalledAndSupported()) {
			this.shareUrl = model.grantUrl;
			// Starts from a fixed title and a random hint, each replaced by the item's own value
			// when that value is non-null and non-empty.
			bagTitle = "送您一个福袋";
			this.comment = getHint();
			
			if(model.bagTitle != null && !model.bagTitle.equals("")){
				bagTitle = model.bagTitle;
			}
			if(model.comment != null && !model.comment.equals("")){
				this.comment = model.comment;
			}
			String wx_nickname_time = Common.GetCache(context, "WX_NICKNAME_TIME");
			String wx_nickname = Common.GetCache(context, "WX_NICKNAME");
			long currtime = System.currentTimeMillis();
			long wx_time = DateUtil.stringTime2LongTime(wx_nickname_time, "yyyy-MM-dd HH:mm:ss");
			// Uses the same five-day limit of 432,000,000 ms. For example, a nickname cached 120
			// hours and one second ago is past the limit and triggers wxAuth.
			if(currtime- wx_time > 5*24*60*60*1000 || wx_nickname == null || wx_nickname.equals("")){
				wxAuth();
			}else{
				// The cached path shares straight away, without a progress dialog.
				WXShareHelper.getInstance(context).shareWXTimeLine(shareUrl,wx_nickname+bagTitle, this.comment);
			}
		} else {
			Common.ShowInfo(context, "没用安装微信应用");
		}
	}
	
	@Override
	public void sendMessageSuccess() {
		// Dismisses any dialog left from authorization and reports success; unlike the build flow,
		// this screen stays open.
		if(progressDialog!=null){
			progressDialog.dismiss();
		}
		Common.ShowInfo(this, "福袋分享成功");
	}

	@Override
	public void sendMessageFail(String msg) {
		
	}

	@Override
	public void sendMessageCancel() {
		
	}
}
