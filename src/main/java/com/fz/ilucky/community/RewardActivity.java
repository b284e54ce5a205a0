/*
 * Lets a user pick a reward count with a seek bar, shows its price, submits a reward order for one
 * piece of content and passes the returned order to the pay-type screen, while also listing
 * earlier rewards in pages. The static show methods pack id, contentId, position and nickName into
 * a Bundle; IntentInit reads them back, and backEvent returns id and position to the caller. Seek
 * bar progress p maps to count p+1 and to an amount of (p+1)*0.4 rounded to cents, and the count
 * and amount labels are refreshed from these helpers. The overridden list hooks supply the URL,
 * the paging parameters and the row extraction for the reward list, and getRewardSubmitUrl and
 * getRewardSubmiExtraParams let a subclass change the submit request.
 */
package com.fz.ilucky.community;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.framework.syseng.SysEng;
import com.fz.ilucky.BaseListActivity;
import com.fz.ilucky.LuckyApplication;
import com.fz.ilucky.R;
import com.fz.ilucky.adapter.BaseListAdapter;
import com.fz.ilucky.adapter.RewardListAdapter;
import com.fz.ilucky.fudai.PackageWebView;
import com.fz.ilucky.fudai.SelectPayTypeActivity;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.INotifRequestChanged;
import com.fz.ilucky.utils.UILogsConstant;
import com.fz.ilucky.utils.UILogsHelper;
import com.fz.ilucky.utils.VerifyUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RewardActivity extends BaseListActivity<Map<String, Object>> {

	/**
	 * Opens the screen with id "-1" and position -1; backEvent later hands these same values back
	 * in the result Intent.
	 */
	public static void showByH5(Context context, String contentId,String nickName) {
		RewardActivity.show(context, "-1", contentId, nickName, -1);
	}

	public static void show(Context context,String id, String contentId,String nickName, int position) {
		Bundle bundle = new Bundle();
		bundle.putString("id", id);
		bundle.putString("contentId", contentId);
		bundle.putInt("position", position);
		bundle.putString("nickName", nickName);
		// Request code 108 is the one the caller's onActivityResult receives when backEvent sets
		// RESULT_OK with id and position.
		Common.toActivityForResult(context, RewardActivity.class, 108, bundle);
	}
	
	/**
	 * Values for the "type" request parameter; rewardSubmit sends TYPE_HM, i.e. "2".
	 */
	static final int TYPE_ZZ = 1;
	static final int TYPE_HM = 2;
	TextView minCountText,maxCountText,rewardCountText,nickNameText,amountText;
	Button rewardBtn;
	SeekBar seekbar;
	RewardListAdapter myAdapter;
	RelativeLayout rewardIntro;
	
	String id,contentId,nickName;
	int position;
	
	@Override
	protected void IntentInit() {
		super.IntentInit();
		// These keys match the Bundle built in show; getInt yields 0 when "position" is absent.
		id = getIntent().getExtras().getString("id");
		contentId = getIntent().getExtras().getString("contentId");
		position = getIntent().getExtras().getInt("position");
		nickName = getIntent().getExtras().getString("nickName");
	}
	@Override
	public void AppInit() {
		setContentView(R.layout.activity_reward);
	}
	
	@Override
	public void ViewInit() {
		super.ViewInit();
		
		minCountText = (TextView) findViewById(R.id.minCountText);
		maxCountText = (TextView) findViewById(R.id.maxCountText);
		rewardCountText = (TextView) findViewById(R.id.rewardCountText);
		amountText = (TextView) findViewById(R.id.amountText);
		seekbar = (SeekBar) findViewById(R.id.seekbar);
		rewardBtn = (Button) findViewById(R.id.rewardBtn);
		nickNameText = (TextView) findViewById(R.id.nickNameText);
		rewardIntro = (RelativeLayout) findViewById(R.id.rewardIntro);
		
	}
	
	@Override
	protected void ViewListen() {
		super.ViewListen();
		// Labels are refreshed whatever fromUser is, so programmatic progress changes update them
		// too.
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				rewardCountText.setText(getRewardCountText());
				amountText.setText(String.format("%.2f元", getAmount()));
			}
		});
		rewardBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rewardSubmit();
			}
		});
		rewardIntro.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the reward introduction page in RewardIntroActivity, which only changes
				// the title.
				PackageWebView.show(context, RewardIntroActivity.class, ApiAddressHelper.getStaticRewardIntro());
			}
		});
	}
	
	@Override
	public void DataInit() {
		super.DataInit();
		nickNameText.setText(String.format("%s收到的打赏", nickName));
		// Max 9 gives progress 0..9, so counts run 1..10 and amounts 0.40..4.00.
		seekbar.setMax(max);
		// Progress 0 means a default of one reward at 0.40.
		seekbar.setProgress(defaultCount);
		// Labels are set directly because setProgress does not call the listener when the value is
		// unchanged.
		rewardCountText.setText(getRewardCountText());
		amountText.setText(String.format("%.2f元", getAmount()));
	}
	
	/**
	 * Field initialisers run at construction, so these are set before DataInit reads them.
	 */
	int max = 9;
	int defaultCount = 0;
	float unit = 0.4f;
	
	private int getRewardCount(){
		// Progress starts at 0, so adding 1 keeps the smallest count at 1.
		return  seekbar.getProgress() + 1;
	}
	private String getRewardCountText() {
		return String.valueOf(getRewardCount());
	}
	
	private float getAmount(){
		// Rounds to cents through an int: count 7 gives 7*0.4f = 2.8000002, times 100 rounds to
		// 280, divided by 100 gives 2.8.
		return Math.round(getRewardCount()*unit*100)/100f;
	}
	
	 
	private void rewardSubmit() { 
		// A failed account check ends the submit; both outcomes log a click event with the login
		// state as text.
		if(!VerifyUtil.checkAccountAndToken(context, true, true)){
			UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_reward, id, UILogsConstant.PageEventObjType.msg, null, new String[]{"想打赏，没有登录"});
			return;
        }else{
        	UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_reward, id, UILogsConstant.PageEventObjType.msg, null, new String[]{"已登录"});
        }
		Map<String, String> param = new HashMap<String, String>();
		param.put("token", LuckyApplication.token);
		param.put("count", getRewardCountText());
		param.put("comment", "");
		param.put("type", String.valueOf(TYPE_HM));
		param.put("contentId", contentId);
		// String.valueOf on the float drops trailing zeros, so count 7 sends "2.8" and count 10
		// sends "4.0".
		param.put("amount", String.valueOf(getAmount()));
		// Subclasses may add or replace parameters here before the request is sent.
		param = getRewardSubmiExtraParams(param);
		// The progress dialog is hidden in both the finish and error callbacks.
		showProgressDialog();
		SysEng.getInstance().requestUrl(this, getRewardSubmitUrl(), param, new INotifRequestChanged() {
			
			@Override
			public int onRequestFinish(int retCode, Map<String, Object> value, String Json, Map<String, String> param) {
				// On retCode 0 the "detail" map supplies orderAmount, remainAmount and orderId,
				// passed to the pay-type screen with mode 3; any other code shows the server's
				// retMessage.
				if(retCode == 0)
				{
					//成功
					Map<String, Object> detialMap = (HashMap<String, Object>) value.get("detail");
					Map<String, Object> map = new HashMap<>();
					map.put("orderAmount", (String)detialMap.get("orderAmount"));
					map.put("remainAmount", (String)detialMap.get("remainAmount"));
					map.put("orderId",  (String)detialMap.get("orderId"));
					SelectPayTypeActivity.ShowActivity(context , map ,3);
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
	
	/**
	 * Overridable so a subclass can post the same parameters to a different endpoint.
	 */
	public String getRewardSubmitUrl() {
		return ApiAddressHelper.getCommunityContentReward();
	}

	public Map<String, String> getRewardSubmiExtraParams(Map<String, String> param) {
		return param;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 101 with RESULT_OK reloads the reward list; other codes only reach the
		// superclass.
		switch (requestCode) {
		case 101:
			if(resultCode == Activity.RESULT_OK){
				mListView.doPullRefreshing(true, 500);
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void backEvent() {
		Intent intent = new Intent();
		intent.putExtra("id", id);
		intent.putExtra("position", position);
		this.setResult(Activity.RESULT_OK, intent);
		Common.finish(this);
	}
	@Override
	public BaseListAdapter<Map<String, Object>> getAdapter() {
		// Kept in myAdapter because getRequestParam reads its last item to page further.
		myAdapter = new RewardListAdapter(this,mListView.getRefreshableView());
		return myAdapter;
	}
	@Override
	public String getRequestUrl() {
		return ApiAddressHelper.getCommunityContentRewardList();
	}
	
	@Override
	public Map<String, String> getRequestParam(boolean isMore) {
		Map<String, String> param = new HashMap<String, String>();
		// The first page sends only contentId; later pages add the ID and updateTime of the last
		// shown row as a cursor.
		if(isMore){
			Map<String,Object> item = myAdapter.getLastItem();
			param.put("beginId", (String)item.get("ID"));
			param.put("beginTime", (String)item.get("updateTime"));
		}
		param.put("contentId", contentId);
		return param;
	}
	@SuppressWarnings("unchecked")
	@Override
	public List<Map<String, Object>> refreshComplete(Map<String, Object> value) {
		// The list rows are taken from detail.objList of the response.
		List<Map<String, Object>> resultList = (List<Map<String, Object>>) ((HashMap<String, Object>) value.get("detail")).get("objList");
		return resultList;
	}
	@Override
	public String getNoMoreText() {
		return "没有更多数据了";
	}
	@Override
	public String getTitleText() {
		return "打赏";
	}
	
}
