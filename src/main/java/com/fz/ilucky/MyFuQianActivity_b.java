/*
 * Shows the user's current balance, total income and total withdrawn, with buttons for
 * withdrawing, buying, an account-detail page, a ranking web view and a share menu. ViewInit wires
 * the views and, when a token exists, calls getAccountInfo. Its callback fills the three text
 * views and copies the current amount into LuckyApplication.balance, which is the value later
 * passed to the withdraw and buy screens. A withdrawal launched with request code 102 that returns
 * RESULT_OK triggers a fresh fetch. AppInit registers this activity for WeChat and Weibo share
 * results, and onDestroy unregisters it.
 */
package com.fz.ilucky;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.framework.syseng.SysEng;
import com.fz.ilucky.apiHelper.ShareUtil;
import com.fz.ilucky.fudai.FudaiActivity;
import com.fz.ilucky.fuqian.FuqianTopTodayActivity;
import com.fz.ilucky.tencentapi.QQShareHelper;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.INotifRequestChanged;
import com.fz.ilucky.utils.PictureUtil;
import com.fz.ilucky.view.TopView;
import com.fz.ilucky.widget.SPActionSheet;
import com.fz.ilucky.wxapi.WXBaseEntryActivity;
import com.fz.ilucky.wxapi.WXShareHelper;
import com.sina.weibo.sdk.util.SinaShareHelper;
import com.sina.weibo.sdk.util.WBShareActivity;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 我的福钱
 */
public class MyFuQianActivity_b extends BaseActivity implements
		View.OnClickListener, WXBaseEntryActivity.SendMessageResultObserver,
		WBShareActivity.SinaShareResultObserver {

	/**
	 * Title bar, switched to back mode in ViewInit; its right button opens the share menu.
	 */
	private TopView topView;

	private EditText codeInput;

	private Button backBtn;

	private TextView tvAmount;
	private TextView tvIncomeAmount;
	private TextView tvWithdrawAmount;

	/**
	 * These three hold the raw strings from the server reply; amount is also parsed into
	 * LuckyApplication.balance.
	 */
	private String amount;// 当前福签数量
	private String incomeAmount;// 累计收入福签数量
	private String withdrawAmount;// 累计提现额

	private WebView topallWebView;

	@Override
	public void onClick(View v) {
		// Handles clicks from the three views registered in the ViewInit loop and from backBtn.
		switch (v.getId()) {
		case R.id.tvAccountDetail: {
			Common.toActivity(getActivity(), FuQianDetailByDayActivity.class);
		}
			break;
		case R.id.btTixian: {
			Bundle bundle = new Bundle();
			// A null or empty account counts as logged out, so the user goes to login with the
			// no-password type instead of the withdraw screen.
			if (StringUtils.isEmpty(LuckyApplication.account)) {
				// 如果未登录
				bundle.putString("loginType", Global.LOGIN_TYPE_NOPWD);
				Common.toActivity(getActivity(), LoginActivity.class, bundle);
			} else {
				bundle.putDouble("balance", LuckyApplication.balance);
				// Request code 102 is matched in onActivityResult, so a completed withdrawal
				// refreshes the balances.
				Common.toActivityForResult(getActivity(),
						ReturnChargeActivity.class,
						102, bundle);
			}
		}
			break;
		case R.id.btBuyFudai: {
			Bundle bundle = new Bundle();
			if (StringUtils.isEmpty(LuckyApplication.account)) {
				// 如果未登录
				bundle.putString("loginType", Global.LOGIN_TYPE_NOPWD);
				Common.toActivity(getActivity(), LoginActivity.class, bundle);
			} else {
				// The balance here is whatever the last getAccountInfo stored, or its earlier
				// value if no fetch has finished yet.
				bundle.putDouble("balance", LuckyApplication.balance);
				Common.toActivity(getActivity(), FudaiActivity.class, bundle);
			}
		}
			break;
		case R.id.backBtn: {
			Common.finish(this);
		}
			break;
		}
	}

	/**
	 * 获取账户信息
	 */
	private void getAccountInfo() {
		// The user token is the only parameter sent.
		Map<String, String> urlParam = new HashMap<String, String>();
		urlParam.put("userToken", LuckyApplication.token);

		// Every path through both callbacks hides this dialog again.
		showProgressDialog();
		SysEng.getInstance().requestUrl(getActivity(),
				ApiAddressHelper.geAccountInfoUrl(), urlParam,
				new INotifRequestChanged() {
					public int onRequestFinish(int retCode,
							Map<String, Object> value, String Json,
							Map<String, String> param) {

						// The reply is read as value.detail.accountInfo with string fields amount,
						// incomeAmount and withdrawAmount. If detail is missing, the dialog closes
						// and the views keep their previous text.
						Map detailMap = (Map) value.get("detail");
						if (detailMap == null) {
							hideProgressDialog();
							return 0;
						}
						Map<String, Object> accountInfoMap = (Map<String, Object>) detailMap
								.get("accountInfo");
						amount = (String) accountInfoMap.get("amount");
						incomeAmount = (String) accountInfoMap
								.get("incomeAmount");
						withdrawAmount = (String) accountInfoMap
								.get("withdrawAmount");

						tvAmount.setText(amount);
						tvIncomeAmount.setText(incomeAmount);
						tvWithdrawAmount.setText(withdrawAmount);
						// The amount string is parsed as a double, so "12.50" becomes 12.5, which
						// onClick then passes as the balance extra.
						LuckyApplication.balance = Double.parseDouble(amount);
						hideProgressDialog();
						return 0;
					}

					public int onRequestError(int code, String msg) {
						Common.ShowInfo(getActivity(), msg);
						hideProgressDialog();
						return 0;
					}
				});
	}

	public int onRequestFinish(int retCode, Map<String, Object> value,
			String Json, Map<String, String> param) {
		// A retCode string of "0" counts as success: it shows a toast and closes the screen. Any
		// other value shows retMessage instead.
		String retCode1 = (String) value.get("retCode");
		if (retCode1.equals("0")) {
			Common.ShowInfo(getApplicationContext(), "发送成功");
			Common.finish(this);
		} else {
			String resDesc = (String) value.get("retMessage");
			Common.ShowInfo(getApplicationContext(), resDesc);
		}

		return 0;
	}

	/**
	 * Opens this screen with a NEW_TASK boolean extra set to true, while ShowActivity passes an
	 * empty bundle.
	 */
	public static void ShowActivityNewTask(Context context) {
		Bundle b = new Bundle();
		b.putBoolean("NEW_TASK", true);
		Common.toActivity(context, MyFuQianActivity_b.class, b);
	}

	public static void ShowActivity(Context context) {
		Bundle b = new Bundle();
		Common.toActivity(context, MyFuQianActivity_b.class, b);
	};

	@Override
	protected void ViewInit() {
		setContentView(R.layout.activity_myfuqian_b);
		codeInput = (EditText) findViewById(R.id.fu_code_input);
		backBtn = (Button) findViewById(R.id.backBtn);
		tvAmount = (TextView) findViewById(R.id.tvAmount);
		tvIncomeAmount = (TextView) findViewById(R.id.tvIncomeAmount);
		tvWithdrawAmount = (TextView) findViewById(R.id.tvWithdrawAmount);

		topallWebView = (WebView) findViewById(R.id.topallWebView);

		// These three ids are routed to onClick; backBtn gets the same listener a few lines below.
		for (int id : new int[] { R.id.btTixian, R.id.btBuyFudai,
				R.id.tvAccountDetail }) {
			findViewById(id).setOnClickListener(this);
		}

		topView = (TopView) findViewById(R.id.topView);
		topView.selectView(TopView.VIEW_BACK);
		topView.setTitle("我的福钱");
		backBtn.setOnClickListener(this);
		// 判断是否登录
		if (StringUtils.isEmpty(LuckyApplication.token)) {
			// Without a token no request is made, and the three amounts show a placeholder.
			Toast.makeText(getActivity(), "请先登陆", Toast.LENGTH_LONG).show();
			tvAmount.setText("-.--");
			tvIncomeAmount.setText("-.--");
			tvWithdrawAmount.setText("-.--");
		} else {
			getAccountInfo();
		}
		topView.setRightBtn(R.drawable.top_share, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showShareMenu();
			}
		});

		topallWebView.loadUrl(ApiAddressHelper.getTopAll());
		topallWebView.getSettings().setLoadWithOverviewMode(true);

		// 点击排行榜打开今日排行
		topallWebView.setOnTouchListener(new android.view.View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				// Only ACTION_DOWN opens the today ranking with the top-N address. Because every
				// event returns true, the listener consumes all touches, so the web view never
				// handles them itself, for example to scroll.
				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN: {

					FuqianTopTodayActivity.show(context,
							FuqianTopTodayActivity.class,
							ApiAddressHelper.getTopN());

				}
					break;
				}
				return true;
			}
		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only code 102 is handled; every result still reaches super afterwards.
		switch (requestCode) {
		case 102: {
			if (resultCode == Activity.RESULT_OK) {// 账户资金动了，刷新
				getAccountInfo();
			}
		}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void showShareMenu() {
		// Builds a four-item action sheet; the two WeChat items differ only in passing scene 0 or
		// 1 to ShareToWx.
		SPActionSheet menuView = new SPActionSheet(this);
		menuView.setCancelButtonTitle("取消");// before add items
		menuView.addItem("微信会话", new SPActionSheet.MenuItemClickListener() {
			@Override
			public void onItemClick() {
				ShareToWx(0);
			}
		});

		menuView.addItem("微信朋友圈", new SPActionSheet.MenuItemClickListener() {
			@Override
			public void onItemClick() {
				ShareToWx(1);
			}
		});

		menuView.addItem("QQ", new SPActionSheet.MenuItemClickListener() {
			@Override
			public void onItemClick() {
				// QQ receives the file path of a saved screenshot rather than a bitmap. It reports
				// the share in its own onComplete callback, while WeChat and Weibo report through
				// the observer methods below.
				Uri shareImageUri = PictureUtil
						.saveViewShot(getContentView());
				QQShareHelper.getInstance(getActivity()).shareImageUrl(
						shareImageUri.getPath(), new QQShareHelper.IUiListenerImpl() {
							@Override
							public void onComplete(Object arg0) {
								ShareUtil.communityShare(getActivity(),
										ShareUtil.OTHER_SHARE_TYPE,
										ShareUtil.communityShareType.fuqian
												.getType());
							}
						});
			}
		});

		menuView.addItem("新浪微博", new SPActionSheet.MenuItemClickListener() {
			@Override
			public void onItemClick() {
				Bitmap shareBitmap = PictureUtil
						.getBitmapViewShot(getContentView());

				// The Weibo result arrives later through shareSuccess, shareFail or shareCancel.
				SinaShareHelper.getInstance(getActivity()).shareBitmap(
						shareBitmap);
			}
		});
		menuView.setCancelableOnTouchMenuOutside(true);
		menuView.showMenu();
	}

	private void ShareToWx(int scene) {
		// Screenshots the content view and passes it to WeChat with the chosen scene; a null
		// bitmap means nothing is shared.
		Bitmap shareBitmap = PictureUtil.getBitmapViewShot(getContentView());

		if (shareBitmap != null)
			WXShareHelper.getInstance(this).shareBitmap(shareBitmap, scene);
	}

	@Override
	protected void AppInit() {
		super.AppInit();
		// This registration is paired with the removal in onDestroy, so the observer registries do
		// not keep this activity after it is destroyed.
		WXBaseEntryActivity.addSendMessageResultObserver(this);
		WBShareActivity.addSinaShareResultObserver(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		WXBaseEntryActivity.removeSendMessageResultObserver(this);
		WBShareActivity.removeSinaShareResultObserver(this);
	}

	@Override
	public void sendMessageSuccess() {
		// A WeChat success sends the same fuqian community-share report as the QQ and Weibo
		// success paths.
		ShareUtil.communityShare(getActivity(), ShareUtil.OTHER_SHARE_TYPE,
				ShareUtil.communityShareType.fuqian.getType());
	}

	@Override
	public void sendMessageFail(String msg) {
	}

	@Override
	public void sendMessageCancel() {
	}

	@Override
	public void shareSuccess() {
		ShareUtil.communityShare(getActivity(), ShareUtil.OTHER_SHARE_TYPE,
				ShareUtil.communityShareType.fuqian.getType());
	}

	@Override
	public void shareFail(String msg) {
	}

	@Override
	public void shareCancel() {
	}
}
