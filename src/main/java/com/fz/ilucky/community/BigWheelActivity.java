/*
 * Screen listing tasks that earn big-wheel spins, with a line showing the spin count and a button
 * that opens the wheel's web page. The base list class requests getRequestUrl and passes the reply
 * to refreshComplete, which stores the wheel URL and redraws the count line and the button state.
 * onResume reloads on every return after the first. toBuy and toRob post purchase or grab
 * requests; a successful grab reloads the list.
 */
package com.fz.ilucky.community;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.framework.syseng.SysEng;
import com.fz.ilucky.BaseListActivity;
import com.fz.ilucky.R;
import com.fz.ilucky.adapter.BaseListAdapter;
import com.fz.ilucky.adapter.BigWheelTaskListAdapter;
import com.fz.ilucky.apiHelper.NewDataInfoUtil;
import com.fz.ilucky.fudai.SelectPayTypeActivity;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.INotifRequestChanged;
import com.fz.ilucky.utils.UILogsConstant;
import com.fz.ilucky.utils.UILogsHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 大转盘
 */
public class BigWheelActivity extends BaseListActivity<Map<String, String>>
		implements View.OnClickListener {

	TextView bigWheelCntText;

	Button toBigWheelBtn;

	TextView bigWheelIntroText;

	/**
	 * Set from the list reply and empty until the first load completes, which onClick checks
	 * before opening the wheel.
	 */
	String bigWheelUrl;

	/**
	 * Lets onResume skip the reload on the first resume after creation and reload on each later
	 * one.
	 */
	boolean isFirst = true;

	public static void showActivity(Context context) {
		Common.toActivity(context, BigWheelActivity.class);
	}

	@Override
	public void AppInit() {
		setContentView(R.layout.activity_big_wheel);
	}

	public void ViewInit() {

		super.ViewInit();
		bigWheelCntText = (TextView) findViewById(R.id.bigWheelCntText);
		toBigWheelBtn = (Button) findViewById(R.id.toBigWheelBtn);
		bigWheelIntroText = (TextView) findViewById(R.id.bigWheelIntroText);

		bigWheelIntroText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		bigWheelIntroText.getPaint().setAntiAlias(true);

		// Placeholder values shown until the first reply arrives: zero spins, status 0 so the
		// button starts disabled, and a daily limit of 20.
		updateBigWheelCnt("0", "0", "20");

		topView.setRightBtn("历史记录", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BigWheelCountHistoryActivity.showActivity(context);
			}
		});
	}

	@Override
	protected void ViewListen() {
		super.ViewListen();

		toBigWheelBtn.setOnClickListener(BigWheelActivity.this);
		bigWheelIntroText.setOnClickListener(BigWheelActivity.this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!isFirst) {
			firstRefreshNoAnim();
		}
		isFirst = false;
		updateBigWheelFlag();
	}

	@Override
	public String getRequestUrl() {
		return ApiAddressHelper.getCommunityBigwheelTasks();
	}

	public List<Map<String, String>> refreshComplete(Map<String, Object> value) {
		Map<String, Object> detailMap = (Map<String, Object>) value
				.get("detail");
		// Expects detail.result to hold the list rows; detail also carries the wheel URL and the
		// three count fields, all read as strings.
		List<Map<String, String>> lList = (List<Map<String, String>>) detailMap
				.get("result");
		bigWheelUrl = (String) detailMap.get("bigWheelUrl");
		updateBigWheelCnt((String) detailMap.get("bigWheelCnt"),
				(String) detailMap.get("bigWheelStatus"),
				(String) detailMap.get("bigWheelConfigCnt"));
		return lList;
	}

	public BaseListAdapter<Map<String, String>> getAdapter() {
		return new BigWheelTaskListAdapter(getActivity());
	}

	@Override
	public String getTitleText() {
		return "大转盘";
	}

	private void updateBigWheelCnt(String bigWheelCnt, String bigWheelStatus,
			String bigWheelConfigCnt) {
		String cntStr = "您有%s次转盘领取机会（每天可领取%s次）!";
		cntStr = String.format(cntStr, bigWheelCnt, bigWheelConfigCnt);

		SpannableStringBuilder style = new SpannableStringBuilder(cntStr);
		// Colors the count red. The format string has two characters before the first %s, so the
		// span covers offsets 2 to 2 plus the count's length; for count "3" that is offsets 2 to
		// 3.
		style.setSpan(new ForegroundColorSpan(Color.RED), 2, bigWheelCnt
				.length() + 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		bigWheelCntText.setText(style);

		int bottom = toBigWheelBtn.getPaddingBottom();
		int top = toBigWheelBtn.getPaddingTop();
		int right = toBigWheelBtn.getPaddingRight();
		int left = toBigWheelBtn.getPaddingLeft();
		// The button is active only when the count is not "0" and the status is "1". For example,
		// count "2" with status "0" still disables it and removes its click listener.
		if (!"0".equals(bigWheelCnt) && "1".equals(bigWheelStatus)) {
			toBigWheelBtn.setBackgroundResource(R.drawable.btn_mid_selector);
			toBigWheelBtn.setOnClickListener(BigWheelActivity.this);
		} else {
			toBigWheelBtn.setBackgroundResource(R.drawable.btn_bg_disable);
			toBigWheelBtn.setOnClickListener(null);
		}
		// setBackgroundResource resets the padding, so restore it
		toBigWheelBtn.setPadding(left, top, right, bottom);

	}

	public void toBuy() {
		// Buys one spin. The reply's detail is handed to SelectPayTypeActivity along with the
		// value 11.
		Map<String, String> params = new HashMap<String, String>();
		params.put("count", "1");
		showProgressDialog();
		SysEng
				.getInstance()
				.requestUrl(getActivity(),
						ApiAddressHelper.getCommunityBigwheelCountBuy(),
						params, new INotifRequestChanged() {

							@Override
							public int onRequestFinish(int requestCode,
									Map<String, Object> value, String Json,
									Map<String, String> param) {
								// Both reply paths hide the dialog shown before the request.
								hideProgressDialog();
								Map<String, Object> detailMap = (Map<String, Object>) value
										.get("detail");

								SelectPayTypeActivity.ShowActivity(context,
										detailMap, 11);
								return 0;
							}

							@Override
							public int onRequestError(int errorCode,
									String errorText) {
								hideProgressDialog();
								Common.ShowInfo(getActivity(), errorText);
								return 0;
							}

						});
	}

	public void toRob() {
		// Grabs a spin with no parameters. On success a message confirms it and the list reloads,
		// so the count line shows the new total.
		Map<String, String> params = new HashMap<String, String>();
		showProgressDialog();
		SysEng
				.getInstance()
				.requestUrl(getActivity(),
						ApiAddressHelper.getCommunityBigwheelCountSnatch(),
						params, new INotifRequestChanged() {

							@Override
							public int onRequestFinish(int requestCode,
									Map<String, Object> value, String Json,
									Map<String, String> param) {
								hideProgressDialog();
								Common.ShowInfo(getActivity(), "恭喜您，抢到1次");
								firstRefreshNoAnim();

								return 0;
							}

							@Override
							public int onRequestError(int errorCode,
									String errorText) {
								hideProgressDialog();
								Common.ShowInfo(getActivity(), errorText);
								return 0;
							}

						});
	}

	/**
	 * Fetches the profile's new-data flags and caches the big-wheel flag under the same flag_ key
	 * name it was read with.
	 */
	private void updateBigWheelFlag() {
		NewDataInfoUtil.getProfileNewDataInfo(getActivity(),
				new NewDataInfoUtil.NewDataInfoCallback() {
					@Override
					public void success(Map<String, String> newDateInfo) {
						String flagName = "flag_"
								+ NewDataInfoUtil.NewDataInfoType.bigWheel
										.getType();
						String flag_bigWheel = newDateInfo.get(flagName);

						Common.SetCache(getActivity(), "flag_"
								+ NewDataInfoUtil.NewDataInfoType.bigWheel
										.getType(), flag_bigWheel);
					}
				});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toBigWheelBtn:
			// The URL arrives only with a list reply, so a tap before then shows a wait message
			// instead.
			if (!TextUtils.isEmpty(bigWheelUrl)) {
				Class<?> clazz = BigWheelWebViewActivity.class;
				// The stored URL goes through ApiAddressHelper.urlWhitParam before show, which may
				// also append the mobile number.
				BigWheelWebViewActivity.show(getActivity(), clazz, ApiAddressHelper.urlWhitParam(bigWheelUrl));
				UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_big_wheel_to_webview);
			} else {
				Common.ShowInfo(getActivity(), "请稍等，页面还没有加载完");
			}
			break;
		case R.id.bigWheelIntroText:
			Class<?> clazz = BigWheelIntroActivity.class;
			BigWheelIntroActivity.show(getActivity(), clazz,
					ApiAddressHelper.getBigWheelIntro());
			break;

		default:
			break;
		}

	}

}
