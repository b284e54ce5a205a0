/*
 * Edits a community task tied to one channel and starts payment for it. On resume it fetches the
 * task detail once, caches every value in fields through cacheData, and paints the views with
 * setViewData. The status value picks one of two panels: one pays an existing order, the other
 * buys more rewards and then pays. Save checks the text fields and uploads them with any chosen
 * icon and image files. The instance-state callbacks store the same fields, so a restored screen
 * skips the fetch and keeps the user's edits.
 */
package com.fz.ilucky.community;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.syseng.SysEng;
import com.fz.ilucky.LuckyApplication;
import com.fz.ilucky.R;
import com.fz.ilucky.fudai.SelectPayTypeActivity;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.FZLog;
import com.fz.ilucky.utils.INotifRequestChanged;
import com.fz.ilucky.utils.UILogsConstant;
import com.fz.ilucky.utils.UILogsHelper;
import com.fz.ilucky.view.TopView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.HashMap;
import java.util.Map;

public class TaskEditActivity extends TaskBaseActivity implements OnClickListener {

	/**
	 * Channel key read from the launching intent; it is sent with every request here and tagged on
	 * every click log.
	 */
	String channelId;

	/**
	 * ================== view =======================
	 */
	// 追奖励
	LinearLayout addNumberLayout;
	EditText addNumberEdit;// 增加数量
	TextView addNumberTotalMoneyText;// 总价格
	Button addNumberPayBtn;// 支付按钮

	// 需要支付
	LinearLayout payLayout;
	TextView totalMoneyText;
	Button payBtn;

	// 任务信息
	TextView totalNumberText;// 总数量
	TextView finishNumberText;
	TextView remainNumberText;// 订单剩余数量
	EditText taskNameEdit;// 任务名称
	TextView bagTypeText;// 发放类型
	TextView numberText;

	// APP信息
	EditText appNameEdit;// app名称
	EditText appUrlAndroidEdit;// android
	EditText appAndroidPKGNameEdit;// android
	EditText appUrlIOSEdit;// ios
	EditText appIOSSchemaEdit;// ios

	/**
	 * Display settings for the icon and the large image, built in ViewInit; each shows its own
	 * placeholder while loading or when the URL is empty.
	 */
	DisplayImageOptions iconOptions;
	DisplayImageOptions imageOptions;
	ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * ================== data=======================
	 */
	// 后台返回参数
	String taskId;

	/**
	 * Order fields from the server (balance, trade number, amount due), later handed to the
	 * payment screen by payOrder; addNumber replaces them with the new order's values.
	 */
	String remainAmount;
	String tradeNo;
	String orderAmount;
	/**
	 * "0" shows the payment panel and "1" shows the add-reward panel; any other value, or null,
	 * leaves both panels as the layout set them.
	 */
	String status;
	String totalNumber;
	String finishNumber;
	String remainNumber;

	/**
	 * "1" prices each added unit at 4 times number, any other value at 0.4 times; only "1" and "2"
	 * set the label.
	 */
	String bagType;// 发放类型
	/**
	 * Per-unit figure shown in numberText; resetTotalMoney reads it back from that view, not from
	 * this field.
	 */
	String number;

	String appName;// app名称
	String appUrlAndroid;// android
	String appAndroidPKGName;
	String appUrlIOS;// ios
	String appIOSSchema;

	String iconFileUrl;// icon文件的url
	String imageFileUrl;// 图片文件的url

	// 输入参数
	String taskName;

	/**
	 * Opens this screen for a result with request code 110; the caller gets RESULT_OK when
	 * backEvent closes it.
	 */
	public static void ShowActivity(Context context, String channelId) {
		Bundle bundle = new Bundle();
		bundle.putString("channelId", channelId);
		Common.toActivityForResult(context, TaskEditActivity.class, 110,
				bundle);
	}

	/**
	 * Android calls this after onStart and before onResume, so taskId is set again by the time
	 * loadInfo runs, and no fresh fetch overwrites the restored edits.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		taskId = savedInstanceState.getString("taskId");
		remainAmount = savedInstanceState.getString("remainAmount");
		tradeNo = savedInstanceState.getString("tradeNo");
		orderAmount = savedInstanceState.getString("orderAmount");
		status = savedInstanceState.getString("status");
		totalNumber = savedInstanceState.getString("totalNumber");
		finishNumber = savedInstanceState.getString("finishNumber");
		remainNumber = savedInstanceState.getString("remainNumber");
		iconFileUrl = savedInstanceState.getString("iconFileUrl");
		imageFileUrl = savedInstanceState.getString("imageFileUrl");
		bagType = savedInstanceState.getString("bagType");
		number = savedInstanceState.getString("number");
		appName = savedInstanceState.getString("appName");
		appUrlAndroid = savedInstanceState.getString("appUrlAndroid");
		appUrlIOS = savedInstanceState.getString("appUrlIOS");
		appAndroidPKGName = savedInstanceState.getString("appAndroidPKGName");
		appIOSSchema = savedInstanceState.getString("appIOSSchema");
		taskName = savedInstanceState.getString("taskName");

		// Views already exist at this point, so the restored values are painted right away.
		setViewData();

		super.onRestoreInstanceState(savedInstanceState);
		FZLog.e("devlog", "-------------onRestoreInstanceState");
	}

	/**
	 * Server values are saved from fields, but the app details and task name are saved from their
	 * edit boxes, so unsaved typing survives recreation.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("taskId", taskId);
		outState.putString("remainAmount", remainAmount);
		outState.putString("tradeNo", tradeNo);
		outState.putString("orderAmount", orderAmount);
		outState.putString("status", status);
		outState.putString("totalNumber", totalNumber);
		outState.putString("finishNumber", finishNumber);
		outState.putString("remainNumber", remainNumber);
		outState.putString("iconFileUrl", iconFileUrl);
		outState.putString("imageFileUrl", imageFileUrl);
		outState.putString("bagType", bagType);
		outState.putString("number", number);
		outState.putString("appName", appNameEdit.getText().toString());
		outState.putString("appUrlAndroid", appUrlAndroidEdit.getText()
				.toString());
		outState.putString("appUrlIOS", appUrlIOSEdit.getText().toString());
		outState.putString("appAndroidPKGName", appAndroidPKGNameEdit.getText()
				.toString());
		outState.putString("appIOSSchema", appIOSSchemaEdit.getText()
				.toString());
		outState.putString("taskName", taskNameEdit.getText().toString());
		FZLog.e("devlog", "-------------onSaveInstanceState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume; loadInfo only goes to the network while taskId is still empty.
		loadInfo();
	}

	@Override
	protected void IntentInit() {
		super.IntentInit();

		// Must be read before any request is built, because every parameter map starts with it.
		channelId = getIntent().getStringExtra("channelId");
	}

	@Override
	protected void ViewInit() {
		super.ViewInit();

		setContentView(R.layout.activity_task_edit);

		initTopView();
		initView();

		// Exact scaling with caching in memory and on disk; the ARGB_8888 config keeps full colour
		// depth.
		iconOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon_task_pic1)
				.showImageOnLoading(R.drawable.icon_task_pic1)
				.imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888).cacheOnDisk(true)
				.build();

		imageOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon_task_pic2)
				.showImageOnLoading(R.drawable.icon_task_pic2)
				.imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888).cacheOnDisk(true)
				.build();
	}

	@Override
	protected void ViewListen() {
		super.ViewListen();

		// 上传图标
		iconImage.setOnClickListener(this);
		iconText.setOnClickListener(this);

		imageImage.setOnClickListener(this);
		imageText.setOnClickListener(this);

		addNumberPayBtn.setOnClickListener(this);

		payBtn.setOnClickListener(this);

		// Recomputes the add-reward price after each edit, so the total always follows what is
		// typed.
		addNumberEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				resetTotalMoney();
			}
		});
	}

	/**
	 * 初始化标题栏相关
	 */
	private void initTopView() {
		TopView topView = (TopView) findViewById(R.id.topView);
		topView.selectView(TopView.VIEW_BACK);
		topView.setTitle("任务完成情况");

		// The back button goes through backEvent, so leaving this way also returns RESULT_OK.
		findViewById(R.id.backBtn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				backEvent();
			}
		});

		// The right-hand title button runs the field checks in save before anything is sent.
		topView.setRightBtn("保存", new OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		// 追奖励
		addNumberLayout = (LinearLayout) findViewById(R.id.addNumberLayout);
		addNumberEdit = (EditText) findViewById(R.id.addNumberEdit);
		addNumberTotalMoneyText = (TextView) findViewById(R.id.addNumberTotalMoneyText);
		addNumberPayBtn = (Button) findViewById(R.id.addNumberPayBtn);

		// 需要支付
		payLayout = (LinearLayout) findViewById(R.id.payLayout);
		totalMoneyText = (TextView) findViewById(R.id.totalMoneyText);
		payBtn = (Button) findViewById(R.id.payBtn);

		// 任务信息
		totalNumberText = (TextView) findViewById(R.id.totalNumberText);
		finishNumberText = (TextView) findViewById(R.id.finishNumberText);
		remainNumberText = (TextView) findViewById(R.id.remainNumberText);
		taskNameEdit = (EditText) findViewById(R.id.taskNameEdit);
		bagTypeText = (TextView) findViewById(R.id.bagTypeText);
		numberText = (TextView) findViewById(R.id.numberText);

		// APP信息
		appNameEdit = (EditText) findViewById(R.id.appNameEdit);
		appUrlAndroidEdit = (EditText) findViewById(R.id.appUrlAndroidEdit);
		appAndroidPKGNameEdit = (EditText) findViewById(R.id.appAndroidPKGNameEdit);
		appUrlIOSEdit = (EditText) findViewById(R.id.appUrlIOSEdit);
		appIOSSchemaEdit = (EditText) findViewById(R.id.appIOSSchemaEdit);

		iconImage = (ImageView) findViewById(R.id.iconImage);
		iconText = (TextView) findViewById(R.id.iconText);

		imageImage = (ImageView) findViewById(R.id.imageImage);
		imageText = (TextView) findViewById(R.id.imageText);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addNumberPayBtn:
			addNumber();
			break;
		case R.id.payBtn:

			// Logs the order as loaded (count, type, amount, trade number, balance) before the
			// payment screen opens.
			UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_edittask_pay, channelId,
					UILogsConstant.PageEventObjType.channel,
					null,
					new String[] { "数量：" + totalNumber,
							"类型：" + bagTypeText.getText().toString(),
							"需要支付：" + orderAmount, "单号：" + tradeNo,
							"余额：" + remainAmount });

			payOrder();
			break;

		case R.id.iconImage:
		case R.id.iconText:
			// The icon and its caption share slot 1 and the large image and its caption share slot
			// 2.
			openPicture(1);
			break;

		case R.id.imageImage:
		case R.id.imageText:
			openPicture(2);
			break;
		}
	}

	/**
	 * 计算总价格（追奖励）
	 */
	private void resetTotalMoney() {
		// The price is number times added count times a factor; for example number 5 and count 10
		// give 200.00元 with bagType "1" and 20.00元 with any other type.
		float money = 0;
		if (String.valueOf(1).equals(bagType)) {// 返现
			money = getNumber(numberText) * getNumber(addNumberEdit) * 4;
		} else {// 返款
			money = getNumber(numberText) * getNumber(addNumberEdit) * 0.4f;
		}
		addNumberTotalMoneyText.setText(String.format("%.2f元", money));
	}

	/**
	 * 追加数量
	 */
	private void addNumber() {
		// A count of zero stops here with a prompt; otherwise the add request goes out and the
		// progress dialog stays up until one of the callbacks hides it.
		if (getNumber(addNumberEdit) == 0) {// 数量
			Common.ShowInfo(this, "请输入追加奖励数量");
		} else {
			showProgressDialog();
			Map<String, String> urlParam = new HashMap<String, String>();
			urlParam.put("channelId", channelId);
			urlParam.put("userId", String.valueOf(LuckyApplication.id));
			urlParam.put("number", addNumberEdit.getText().toString());

			SysEng.getInstance().requestUrl(getActivity(),
					ApiAddressHelper.getCommunityTaskAwardAdd(), urlParam,
					new INotifRequestChanged() {
						@Override
						public int onRequestFinish(int retCode,
								Map<String, Object> value, String json,
								Map<String, String> param) {
							// The new order replaces the cached order fields before payOrder reads
							// them; a success with no detail, or a non-zero code, only hides the
							// dialog.
							if (retCode == 0) {
								@SuppressWarnings("unchecked")
								Map<String, String> detailMap = (Map<String, String>) value
										.get("detail");
								if (detailMap != null) {
									orderAmount = detailMap.get("orderAmount");
									remainAmount = detailMap
											.get("remainAmount");
									tradeNo = detailMap.get("tradeNo");
									// Payment opens at once, so the user moves straight from
									// adding rewards to paying for them.
									payOrder();

									UILogsHelper.saveClickEvent(
											UILogsConstant.PageEvent.a_edittask_add_pay,
											channelId,
											UILogsConstant.PageEventObjType.channel,
											null, 
											new String[] {
													"追加数量："
															+ getNumber(addNumberEdit),
													"类型："
															+ bagTypeText
																	.getText()
																	.toString(),
													"需要支付：" + orderAmount,
													"单号：" + tradeNo,
													"余额：" + remainAmount });
								}
							}
							// Reached on every finish result, so the dialog never stays open after
							// a reply.
							hideProgressDialog();
							return 0;
						}

						@Override
						public int onRequestError(int errorCode,
								String errorMsg) {
							hideProgressDialog();
							return 0;
						}
					});
		}
	}

	/**
	 * 支付订单
	 */
	private void payOrder() {
		// The payment screen receives the amount, the balance and the trade number under the key
		// orderId.
		Map<String, Object> orderMap = new HashMap<String, Object>();
		orderMap.put("orderAmount", orderAmount);
		orderMap.put("remainAmount", remainAmount);
		orderMap.put("orderId", tradeNo);
		// Uses request code 5; onActivityResult only acts on code 101.
		SelectPayTypeActivity.ShowActivity(getActivity(), orderMap, 5);
	}

	/**
	 * 缓存数据
	 */
	private void cacheData(Map<String, String> infoMap) {
		// Copies the server detail into fields so setViewData and the instance state can use them;
		// keys missing from the map become null.
		taskId = infoMap.get("taskId");
		remainAmount = infoMap.get("remainAmount");
		tradeNo = infoMap.get("tradeNo");
		orderAmount = infoMap.get("orderAmount");
		status = infoMap.get("status");

		bagType = infoMap.get("bagType");
		totalNumber = infoMap.get("totalNumber");
		finishNumber = infoMap.get("finishNumber");
		remainNumber = infoMap.get("remainNumber");

		appName = infoMap.get("appName");
		appUrlAndroid = infoMap.get("appUrlAndroid");
		appUrlIOS = infoMap.get("appUrlIOS");
		appAndroidPKGName = infoMap.get("appAndroidPKGName");
		appIOSSchema = infoMap.get("appIOSSchema");

		iconFileUrl = infoMap.get("iconFileUrl");
		imageFileUrl = infoMap.get("imageFileUrl");

		taskName = infoMap.get("taskName");
		number = infoMap.get("number");

		setViewData();
	}

	/**
	 * 设置页面数据
	 */
	private void setViewData() {
		totalNumberText.setText(totalNumber);
		finishNumberText.setText(finishNumber);
		remainNumberText.setText(remainNumber);
		taskNameEdit.setText(taskName);

		// Any bagType other than "1" or "2" leaves the label as it was.
		if ("1".equals(bagType)) {
			bagTypeText.setText(getString(R.string.price_together_false));
		} else if ("2".equals(bagType)) {
			bagTypeText.setText(getString(R.string.price_together_true));
		}

		numberText.setText(number);
		appNameEdit.setText(appName);
		appUrlAndroidEdit.setText(appUrlAndroid);

		appAndroidPKGNameEdit.setText(appAndroidPKGName);
		appUrlIOSEdit.setText(appUrlIOS);
		appIOSSchemaEdit.setText(appIOSSchema);

		imageLoader.displayImage(iconFileUrl, iconImage, iconOptions);
		imageLoader.displayImage(imageFileUrl, imageImage, imageOptions);

		// A pending order ("0") shows its amount in the payment panel and hides the add-reward
		// panel.
		if (status != null && status.equals("0")) {
			payLayout.setVisibility(View.VISIBLE);
			addNumberLayout.setVisibility(View.GONE);
			totalMoneyText.setText(orderAmount);
		} else if (status != null && status.equals("1")) {
			addNumberLayout.setVisibility(View.VISIBLE);
			payLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * ====================================网络交互===============================================
	 */

	/**
	 * 保存
	 */
	private void save() {
		// Task name and app name must both be non-empty before the platform links are checked.
		if (taskNameEdit.getText().length() == 0) {
			Common.ShowInfo(this, "请输入任务说明");
		} else if (appNameEdit.getText().length() == 0) {
			Common.ShowInfo(this, "请输入应用名称");
		} else {
			int appUrlAndroid = appUrlAndroidEdit.getText().length();
			int appAndroidPKGName = appAndroidPKGNameEdit.getText().length();
			int appUrlIOS = appUrlIOSEdit.getText().length();
			int appIOSSchema = appIOSSchemaEdit.getText().length();

			boolean flag = true;
			// 判断android,ios至少要有一个链接和包名
			if (appUrlAndroid == 0 && appAndroidPKGName == 0
					&& appUrlIOS == 0 && appIOSSchema == 0) {
				flag = false;
			} else if ((appUrlAndroid == 0 && appAndroidPKGName > 0)
					|| (appUrlAndroid > 0 && appAndroidPKGName == 0)) {
				flag = false;
			} else if ((appUrlIOS == 0 && appIOSSchema > 0)
					|| (appUrlIOS > 0 && appIOSSchema == 0)) {
				flag = false;
			}

			if (!flag) {
				Common.ShowInfo(this, "须保证安卓或ios至少一个平台的下载地址及包名正确填写");
			} else {
				// The dialog opens here and is hidden by submit's callbacks.
				showProgressDialog();
				submit();
			}
		}
	}

	/**
	 * 提交
	 */
	private void submit() {
		// With status "0" the log includes the pending order; otherwise it records that the task
		// is already paid and has no order.
		if (status != null && status.equals("0")) {
			UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_edittask_save, channelId,
					UILogsConstant.PageEventObjType.channel,
					null, 
					new String[] { "总数量：" + totalNumber,
							"类型：" + bagTypeText.getText().toString(),
							"需要支付：" + orderAmount, "单号：" + tradeNo,
							"余额：" + remainAmount });
		} else {
			UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_edittask_save, channelId,
					UILogsConstant.PageEventObjType.channel,
					null, 
					new String[] { "总数量：" + totalNumber,
							"类型：" + bagTypeText.getText().toString(),
							"以付款，没有订单信息" });
		}

		// Text values come from the edit boxes, not the cached fields, so unsaved typing is what
		// gets sent.
		Map<String, String> urlParam = new HashMap<String, String>();
		urlParam.put("channelId", channelId);
		urlParam.put("userId", String.valueOf(LuckyApplication.id));
		urlParam.put("taskId", taskId);
		urlParam.put("taskName", taskNameEdit.getText().toString());
		urlParam.put("appName", appNameEdit.getText().toString());
		urlParam.put("appUrlAndroid", appUrlAndroidEdit.getText().toString());// android
		urlParam.put("appAndroidPKGName", appAndroidPKGNameEdit.getText()
				.toString());// android
		urlParam.put("appUrlIOS", appUrlIOSEdit.getText().toString());// ios
		urlParam.put("appIOSSchema", appIOSSchemaEdit.getText().toString());// ios

		Map<String, Object> urlObjParam = new HashMap<String, Object>();
		// Each picture goes as a local path only when one was picked; if reading the path throws,
		// the error is printed and that file is left out while the request still goes.
		if (iconFileName != null && !iconFileName.equals("")) {
			try {
				urlObjParam.put("iconFile", iconFileName.getPath());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 

		if (imageFileName != null && !imageFileName.equals("")) {
			try {
				urlObjParam.put("imageFile", imageFileName.getPath());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Text and file parameters travel together in one edit request; both callbacks toast a
		// result and hide the dialog.
		SysEng.getInstance().requestUrl(getActivity(),
				ApiAddressHelper.getCommunityTaskEdit(), urlParam,
				urlObjParam, new INotifRequestChanged() {
					@Override
					public int onRequestFinish(int retCode,
							Map<String, Object> value, String json,
							Map<String, String> param) {
						if (retCode == 0) {
							Common.ShowInfo(getActivity(), "修改成功");
						} else {
							Common.ShowInfo(getActivity(), "修改失败,请重试");
						}
						hideProgressDialog();
						return 0;
					}

					@Override
					public int onRequestError(int errorCode, String errorMsg) {
						Common.ShowInfo(getActivity(), errorMsg);
						hideProgressDialog();
						return 0;
					}
				});
	}

	/**
	 * 加载信息
	 */
	@Override
	public void loadInfo() {// 取缓存的，第一次进入取值
		// An empty taskId means no detail has been loaded or restored yet; otherwise the views
		// already hold data and only the dialog is hidden.
		if (taskId == null || taskId.equals("")) {
			getCommunityTaskInfo();
		} else {
			hideProgressDialog();
		}
	}

	/**
	 * 社区获取任务详情
	 */
	private void getCommunityTaskInfo() {
		showProgressDialog();
		Map<String, String> urlParam = new HashMap<String, String>();
		urlParam.put("channelId", channelId);
		SysEng.getInstance().requestUrl(getActivity(),
				ApiAddressHelper.getCommunityTaskInfo(), urlParam,
				new INotifRequestChanged() {
					@Override
					public int onRequestFinish(int retCode,
							Map<String, Object> value, String json,
							Map<String, String> param) {
						// The dialog is hidden before the outcome is handled, so the error dialog
						// is never shown on top of it.
						hideProgressDialog();
						if (retCode == 0) {
							// The detail map feeds cacheData, which also repaints the views.
							HashMap<String, String> detailMap = (HashMap<String, String>) value
									.get("detail");
							cacheData(detailMap);
						} else {
							showLoadInfoErrorDialog();
						}
						return 0;
					}

					@Override
					public int onRequestError(int errorCode, String errorMsg) {
						hideProgressDialog();
						showLoadInfoErrorDialog();
						return 0;
					}
				});
	}

	/**
	 * ================== onActivityResult ========================
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Code 101 with RESULT_OK closes this screen and passes success back to its own caller.
		case 101:
			if (resultCode == RESULT_OK) {
				backEvent();
			}
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void backEvent() {
		// Always returns RESULT_OK, whether the user saved, paid or just went back.
		setResult(RESULT_OK);
		Common.finish(this);
	}
}
