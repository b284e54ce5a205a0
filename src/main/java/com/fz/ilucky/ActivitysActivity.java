/*
 * Pops up a sliding panel with the result of one lottery ticket taken from a server JSON response.
 * The static show() inspects the response's "detail" map and starts this activity with the raw
 * JSON only when the "lotterys" list is non-empty. When that list is missing or empty, it opens a
 * package dialog if "mission_fd_award" is present. IntentInit parses the same JSON again and
 * copies the first ticket's fields into instance fields. ViewInit finds the views and slides the
 * panel in. DataInit needs both the fields and the views, so it must run after those two steps.
 * The close button and the back key share selfFinish, which slides the panel out and then
 * finishes.
 */
package com.fz.ilucky;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.FZLog;
import com.fz.ilucky.utils.JsonToMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivitysActivity extends BaseActivity {
	
	@Override
	protected void IntentInit() {
		super.IntentInit();
		// This is the same JSON string that show() stored under "responseJson".
		String responseJson = getIntent().getStringExtra("responseJson");
		Map<String, Object> map = JsonToMap.toMap(responseJson);
		map = (Map<String, Object>)map.get("detail");
		
		List<Map<String, Object>> lottery = (List<Map<String, Object>>) map.get("lotterys");
		
		// Only the first ticket is displayed; show() starts this screen only when the list has at
		// least one entry.
		Map<String, Object> lotteryData = lottery.get(0);
		// The keys cross over: "title" fills lotteryName and "name" fills lotteryTitle, and
		// DataInit writes each to its matching view.
		lotteryName = (String)lotteryData.get("title");
		lotteryTitle = (String)lotteryData.get("name");
		numbers = (String)lotteryData.get("numbers");
		period = (String)lotteryData.get("period");
		website = (String)lotteryData.get("webUrl");
		status = (String)lotteryData.get("bonusStatus");
		
		String typeName = (String)lotteryData.get("type");
		
		// Only "双色球" is matched; every other type gets no type-specific layout.
		switch (typeName) {
		case "双色球":
			type = 1;
			break;

		default:
			type = 0;
			break;
		}
		
		// A missing or non-numeric "award" is swallowed here, leaving award at its default of 0.0.
		try {
			award = Double.valueOf((String)lotteryData.get("award"));
		} catch (Exception e) {
		}
		
		// The same rule applies to "fuqian": on a parse failure it stays 0.0, so the total shown
		// later is just the award.
		try {
			fuqian = Double.valueOf((String)lotteryData.get("fuqian"));
		} catch (Exception e) {
		}
	}

	@Override
	protected void ViewInit() {
		super.ViewInit();
		setContentView(R.layout.activity_activitys);
		
		contentLayout = (LinearLayout)findViewById(R.id.contentLayout);
		closeLayout = (RelativeLayout)findViewById(R.id.closeLayout);
		lotteryTitleText = (TextView)findViewById(R.id.lotteryTitleText);
		lotteryLayout = (LinearLayout)findViewById(R.id.lotteryLayout);
		lotteryNameText = (TextView)findViewById(R.id.lotteryNameText);
		awardTextBig = (TextView)findViewById(R.id.awardTextBig);
		awardTextSmall = (TextView)findViewById(R.id.awardTextSmall);
		type1TableRow1 = (TableRow)findViewById(R.id.type1TableRow1);
		type1TableRow2 = (TableRow)findViewById(R.id.type1TableRow2);
		numberText1  = (TextView)findViewById(R.id.numberText1);
		numberText2  = (TextView)findViewById(R.id.numberText2);
		periodText = (TextView)findViewById(R.id.periodText);
		statusText = (TextView)findViewById(R.id.statusText);
		websiteText = (TextView)findViewById(R.id.websiteText);
		


		// Moves the panel from 2000 px below its place up to rest over 300 ms.
		TranslateAnimation animation = new TranslateAnimation(0, 0, 2000, 0);
		animation.setDuration(300);
		contentLayout.startAnimation(animation);
	}
	@Override
	protected void ViewListen() {
		super.ViewListen();
		closeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				selfFinish();
			}
		});
	}
	@Override
	protected void DataInit() {
		super.DataInit();
		// Type 1 shows the two number rows and its own background; every other type leaves the
		// layout's defaults.
		switch (type) {
		case 1:initDataType1();
			break;
		default:
			break;
		}
		

		lotteryNameText.setText(lotteryName);
		lotteryTitleText.setText(lotteryTitle);
		
		periodText.setText("期号："+period);
		
		websiteText.setText(website);
		
		// Status codes: "0" means not yet drawn, "1" means a win and "2" means no win. Any other
		// value, including null, shows a blank.
		if ("0".equals(status)) {
			statusText.setText("未开奖");
		}else if ("1".equals(status)) {
			statusText.setText("中奖");
		}else if ("2".equals(status)) {
			statusText.setText("未中奖");
		}else {
			statusText.setText(" ");
		}
		
		double totleAward = award+fuqian;
		// The amount is formatted with two decimals plus the yuan sign and decides which text view
		// is used. For example, 999.99 gives "999.99元" (7 characters) and goes in the big text.
		// 1000 gives "1000.00元" (8 characters) and switches to the small text.
		String jinedString  = String.format("%.2f元",totleAward);
		if (jinedString.length()>7) {
			awardTextBig.setVisibility(View.GONE);
			awardTextSmall.setVisibility(View.VISIBLE);
			awardTextSmall.setText(jinedString);
		}else {
			awardTextBig.setVisibility(View.VISIBLE);
			awardTextSmall.setVisibility(View.GONE);
			awardTextBig.setText(jinedString);
		}
		
		
	}
	private void initDataType1(){
		type1TableRow1.setVisibility(View.VISIBLE);
		type1TableRow2.setVisibility(View.VISIBLE);
		lotteryLayout.setBackgroundResource(R.drawable.activitys_lotterys_type1_bg);
		
		// numbers is expected as "reds|blue", and the pipe is escaped because split takes a regex.
		// For example, "01,02,03|04" shows red "01  02  03" and blue "04".
		String redNumber = numbers.split("\\|")[0];
		String blueNumber = numbers.split("\\|")[1];
		redNumber = redNumber.replace(",", "  ");
		
		numberText1.setText("红球  "+redNumber);
		numberText2.setText("篮球  "+blueNumber);
	}
	
	LinearLayout contentLayout;
	RelativeLayout closeLayout;
	TextView lotteryTitleText,lotteryNameText,awardTextBig,awardTextSmall,numberText1,numberText2,periodText,statusText,websiteText;
	LinearLayout lotteryLayout;
	TableRow type1TableRow1,type1TableRow2;
	/**
	 * Overwritten in IntentInit, which sets it to 1 or 0 from the ticket type.
	 */
	int type=1;
	double award,fuqian;
	String status,lotteryTitle,lotteryName,numbers,period,website;
	
	private void selfFinish(){
		// isFinish lets only the first close tap or back press start the exit animation and the
		// finish.
		if (!isFinish) {
			isFinish = true;
			// Slides the panel 2000 px down over 300 ms. fillAfter keeps it off-screen until
			// onAnimationEnd finishes the activity.
			TranslateAnimation animation = new TranslateAnimation(0, 0, 0, 2000);
			animation.setFillAfter(true);
			animation.setDuration(300);
			animation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation arg0) {
				}
				
				@Override
				public void onAnimationRepeat(Animation arg0) {
				}
				
				@Override
				public void onAnimationEnd(Animation arg0) {
					Common.finish(ActivitysActivity.this);
				}
			});
			contentLayout.startAnimation(animation);	
		}
	}
	
	boolean isFinish = false;
	/**
	 * The back key is consumed (returns true) so the exit animation plays; other keys go to the
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			selfFinish();
			ret = true;
		}else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	/**
	 * Builds a fixed list of four sample ticket maps, each holding only an icon address and a type
	 * name.
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> lotterys = new ArrayList<Map<String, Object>>();

		Map<String,Object> lotteryTemp1 = new HashMap<String, Object>();
		lotteryTemp1.put("iconUrl", "http://www.lottery-assets.example/static/css/images/2.png");
		lotteryTemp1.put("type", "双色球");
		
		lotterys.add(lotteryTemp1);
		
		Map<String,Object> lotteryTemp2 = new HashMap<String, Object>();
		lotteryTemp2.put("iconUrl", "http://www.lottery-assets.example/static/css/images/115.jpg");
		lotteryTemp2.put("type", "广东11选5");
		lotterys.add(lotteryTemp2);
		
		Map<String,Object> lotteryTemp3 = new HashMap<String, Object>();
		lotteryTemp3.put("iconUrl", "http://www.lottery-assets.example/static/css/images/2.png");
		lotteryTemp3.put("type", "双色球");
		lotterys.add(lotteryTemp3);
		
		Map<String,Object> lotteryTemp4 = new HashMap<String, Object>();
		lotteryTemp4.put("iconUrl", "http://www.lottery-assets.example/static/css/images/2.png");
		lotteryTemp4.put("type", "3D");
		
		lotterys.add(lotteryTemp4);

		return lotterys;
	}
	public static void show(Context mContext, String responseJson){
		//进行校验，如果没有彩种，进行包数显示，其他则进行彩票显示
		Map<String, Object> map = JsonToMap.toMap(responseJson);
		map = (Map<String, Object>) ((Map<String, Object>)map.get("detail"));
		
		List<Map<String, Object>> lotteryMap = (List<Map<String, Object>>) map.get("lotterys");
		if( lotteryMap != null && lotteryMap.size() > 0 ){
			FZLog.i("lotteryDev", "sendLottery= "+responseJson);
			Bundle b = new Bundle();
			b.putString("responseJson", responseJson);
			Common.toActivity(mContext, ActivitysActivity.class, b);	
		}else{
			// With no tickets and no "mission_fd_award", show() opens nothing.
			if( map.get("mission_fd_award") != null ){
				DialogActivity.showPackageDialog(mContext, map);
			}
		}
	}	
}
