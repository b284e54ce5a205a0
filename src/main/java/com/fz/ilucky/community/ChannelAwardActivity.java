/*
 * Lets a user set up a reward for one channel and then submit it for payment. The channel id comes
 * from the intent. DataInit fetches the channel's award config, and its result map drives
 * resetView, which fills two bag tabs, four count tabs, up to four award-type options and three
 * limit tabs, then picks a default in each group. Every click goes through onClick to a handler
 * for its group. Each handler restyles its buttons and updates the shared selection fields, and
 * bag and count changes also recompute totalAmount. Submit posts those fields and opens the
 * payment-type screen with the reply's detail map.
 */
package com.fz.ilucky.community;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.framework.syseng.SysEng;
import com.fz.ilucky.BaseActivity;
import com.fz.ilucky.R;
import com.fz.ilucky.fudai.SelectPayTypeActivity;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.INotifRequestChanged;
import com.fz.ilucky.view.TopView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every selectable control uses this activity as its click listener, so all state changes go
 * through one onClick dispatch keyed on view id.
 */
public class ChannelAwardActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * selectAwardType puts these left-side icons on the award texts: uncheckDrawable on all four,
	 * then checkedDrawable on the chosen one.
	 */
	Drawable checkedDrawable;
	Drawable uncheckDrawable;
	
	/**
	 * Each bag tab's tag holds its bag map (bagId, bagTitle, bagUnit, bagTips), set in resetView
	 * and read back in changeBagType.
	 */
	Button bagType1Btn;
	Button bagType2Btn;
	TextView tipsText;
	
	/**
	 * These labels come from the awardCnt list and are parsed as int when a tab is chosen, so each
	 * must be a whole-number string.
	 */
	Button number1Btn;
	Button number2Btn;
	Button number3Btn;
	Button number4Btn;
	
	/**
	 * Each award text's tag holds its rule map, and that rule's awardLimitCnt list supplies the
	 * three limit tab labels.
	 */
	TextView awardType1Text;
	TextView awardType2Text;
	TextView awardType3Text;
	TextView awardType4Text;
	
	Button limitCnt1Btn;
	Button limitCnt2Btn;
	Button limitCnt3Btn;
	
	TextView totalMoneyText;
	Button submitBtn;
	
	/**
	 * Read from the intent, with -1 when the extra is absent; both requests send it.
	 */
	int channelId;
	
	/**
	 * Selection state shared by the handlers and read by submit: bagId and unit come from the bag
	 * tab, totalNumber from the count tab, and awardType and awardLimitCnt from the award and
	 * limit choices.
	 */
	String bagId;
	String awardType;
	double unit = 0;
	int totalNumber;
	String awardLimitCnt;
	/**
	 * Holds the value last computed by resetTotalMoney, which submit sends.
	 */
	double totalAmount;
	/**
	 * Holds the id of whichever limit tab is selected. changeLimitCnt overwrites it, and
	 * selectAwardType uses it to take the same position from a new rule's list; it starts at the
	 * first tab.
	 */
	int limitCnt1BtnResId = R.id.limitCnt1Btn;
	
	/**
	 * Opens this screen for a channel with request code 126, so the caller gets the result this
	 * screen sets in onActivityResult.
	 */
	public static void showActivity(int channelId){
		Bundle bundle=new Bundle();
		bundle.putInt("channelId", channelId);
		Common.toActivityForResult(context, ChannelAwardActivity.class, 126,bundle);
	}
	
	@Override
	protected void IntentInit()
	{
		super.IntentInit();
		Intent intent=getIntent();
		// With no intent, channelId keeps its default of 0.
		if(intent!=null)
		{
			channelId=intent.getIntExtra("channelId", -1);
		}
	}
	
	@Override
	protected void ViewInit()
	{
		super.ViewInit();
		setContentView(R.layout.activity_channel_award);
		// Loaded once here so selectAwardType can reuse the same two drawables on every click.
		checkedDrawable = getResources().getDrawable(R.drawable.checked_new);
		uncheckDrawable = getResources().getDrawable(R.drawable.uncheck_new);
		initTopView();
		initView();
	}
	
	@Override
	protected void DataInit()
	{
		super.DataInit();
		// getConfig's callback writes into the views found in initView, so those views must
		// already exist when this runs.
		getConfig();
	}
	
	private void initTopView()
	{
		TopView topView = (TopView)findViewById(R.id.topView);
		topView.selectView(TopView.VIEW_BACK);
		topView.setTitle("频道奖励");
		
		// The back arrow exits through backEvent, the same call used after a payment result comes
		// back OK.
		topView.setBackOnClickListener(new View.OnClickListener() {
			public void onClick(View view)
			{
				backEvent();
			}
		});
	}
	
	private void initView(){
		bagType1Btn = (Button)findViewById(R.id.bagType1Btn);
		bagType2Btn = (Button)findViewById(R.id.bagType2Btn);
		tipsText = (TextView)findViewById(R.id.tipsText);
		
		number1Btn = (Button)findViewById(R.id.number1Btn);
		number2Btn = (Button)findViewById(R.id.number2Btn);
		number3Btn = (Button)findViewById(R.id.number3Btn);
		number4Btn = (Button)findViewById(R.id.number4Btn);
		
		awardType1Text = (TextView)findViewById(R.id.awardType1Text);
		awardType2Text = (TextView)findViewById(R.id.awardType2Text);
		awardType3Text = (TextView)findViewById(R.id.awardType3Text);
		awardType4Text = (TextView)findViewById(R.id.awardType4Text);
		
		limitCnt1Btn = (Button)findViewById(R.id.limitCnt1Btn);
		limitCnt2Btn = (Button)findViewById(R.id.limitCnt2Btn);
		limitCnt3Btn = (Button)findViewById(R.id.limitCnt3Btn);
		
		totalMoneyText = (TextView)findViewById(R.id.totalMoneyText);
		submitBtn = (Button)findViewById(R.id.submitBtn);
		
		// onClick tells these controls apart by view id.
		bagType1Btn.setOnClickListener(this);
		bagType2Btn.setOnClickListener(this);
		number1Btn.setOnClickListener(this);
		number2Btn.setOnClickListener(this);
		number3Btn.setOnClickListener(this);
		number4Btn.setOnClickListener(this);
		
		awardType1Text.setOnClickListener(this);
		awardType2Text.setOnClickListener(this);
		awardType3Text.setOnClickListener(this);
		awardType4Text.setOnClickListener(this);
		
		limitCnt1Btn.setOnClickListener(this);
		limitCnt2Btn.setOnClickListener(this);
		limitCnt3Btn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
	}
	
	@SuppressWarnings("unchecked")
	private void resetView(Map<String, Object> dataMap){
		//bag
		List<Map<String, String>> bagTypes = (ArrayList<Map<String, String>>)dataMap.get("bagTypes");
		// Needs at least two bag entries in order. The maps are stored as tags so later clicks can
		// read them without the server reply.
		Map<String, String> bagTypeObj1 = bagTypes.get(0);
		bagType1Btn.setTag(bagTypeObj1);
		bagType1Btn.setText(bagTypeObj1.get("bagTitle"));
		
		Map<String, String> bagTypeObj2 = bagTypes.get(1);
		bagType2Btn.setTag(bagTypeObj2);
		bagType2Btn.setText(bagTypeObj2.get("bagTitle"));
		// On first load this runs while totalNumber is still 0, so the total first shows 0.00;
		// changeNumber then recomputes it with the chosen count.
		changeBagType(R.id.bagType1Btn);
		
		//award cnt
		List<String> awardCnt = (List<String>)dataMap.get("awardCnt");
		number1Btn.setText(awardCnt.get(0));
		number2Btn.setText(awardCnt.get(1));
		number3Btn.setText(awardCnt.get(2));
		number4Btn.setText(awardCnt.get(3));
		changeNumber(R.id.number1Btn);
		
		//award type
		List<Map<String, Object>> rules = (List<Map<String, Object>>)dataMap.get("rules");
		// All four are hidden first so that a reload with fewer rules doesn't leave earlier
		// options showing.
		awardType1Text.setVisibility(View.GONE);
		awardType2Text.setVisibility(View.GONE);
		awardType3Text.setVisibility(View.GONE);
		awardType4Text.setVisibility(View.GONE);
		// The cases have no break, so each falls into the ones below it. A size of 3 fills and
		// shows texts 3, 2 and 1 and leaves text 4 hidden. Only sizes 1 to 4 make any text
		// visible.
		switch (rules.size()) {
		case 4:
			awardType4Text.setVisibility(View.VISIBLE);
			awardType4Text.setText((String)rules.get(3).get("awardTitle"));
			awardType4Text.setTag(rules.get(3));
		case 3:
			awardType3Text.setVisibility(View.VISIBLE);
			awardType3Text.setText((String)rules.get(2).get("awardTitle"));
			awardType3Text.setTag(rules.get(2));
		case 2:
			awardType2Text.setVisibility(View.VISIBLE);
			awardType2Text.setText((String)rules.get(1).get("awardTitle"));
			awardType2Text.setTag(rules.get(1));
		case 1:
			awardType1Text.setVisibility(View.VISIBLE);
			awardType1Text.setText((String)rules.get(0).get("awardTitle"));
			awardType1Text.setTag(rules.get(0));
		default:
			break;
		}
		
		// Defaults to the first rule, which also fills the limit tab labels and sets
		// awardLimitCnt.
		selectAwardType(R.id.awardType1Text);
	}
	
	@SuppressWarnings("unchecked")
	private void selectAwardType(int awardtypeId){
		Map<String, Object> awardMap = null;
		// Clears every checkmark first so that only the chosen text ends up checked.
		awardType1Text.setCompoundDrawablesWithIntrinsicBounds(uncheckDrawable, null, null, null);
		awardType2Text.setCompoundDrawablesWithIntrinsicBounds(uncheckDrawable, null, null, null);
		awardType3Text.setCompoundDrawablesWithIntrinsicBounds(uncheckDrawable, null, null, null);
		awardType4Text.setCompoundDrawablesWithIntrinsicBounds(uncheckDrawable, null, null, null);
		
		switch (awardtypeId) {
		case R.id.awardType1Text:
			awardMap = (Map<String, Object>)awardType1Text.getTag();
			awardType1Text.setCompoundDrawablesWithIntrinsicBounds(checkedDrawable, null, null, null);
			break;
		case R.id.awardType2Text:
			awardMap = (Map<String, Object>)awardType2Text.getTag();
			awardType2Text.setCompoundDrawablesWithIntrinsicBounds(checkedDrawable, null, null, null);
			break;
		case R.id.awardType3Text:
			awardMap = (Map<String, Object>)awardType3Text.getTag();
			awardType3Text.setCompoundDrawablesWithIntrinsicBounds(checkedDrawable, null, null, null);
			break;
		case R.id.awardType4Text:
			awardMap = (Map<String, Object>)awardType4Text.getTag();
			awardType4Text.setCompoundDrawablesWithIntrinsicBounds(checkedDrawable, null, null, null);
			break;
		default:
			break;
		}
		awardType = (String)awardMap.get("awardType");
		
		// The rule's list needs three entries, one for each limit tab.
		List<String> limitCntList = (List<String>)awardMap.get("awardLimitCnt");
		limitCnt1Btn.setText(limitCntList.get(0));
		limitCnt2Btn.setText(limitCntList.get(1));
		limitCnt3Btn.setText(limitCntList.get(2));
		// Keeps the user's limit position across award types: if the second tab was chosen, the
		// second entry of the new list becomes awardLimitCnt. The tab styles are left as they are.
		switch (limitCnt1BtnResId) {
		case R.id.limitCnt1Btn:
			awardLimitCnt = limitCntList.get(0);
			break;
		case R.id.limitCnt2Btn:
			awardLimitCnt = limitCntList.get(1);
			break;
		case R.id.limitCnt3Btn:
			awardLimitCnt = limitCntList.get(2);
			break;
		default:
			break;
		}
	}
	
	@SuppressWarnings("unchecked")
	private void changeBagType(int id){
		Map<String, String> bagTypeObj = null;
		switch (id) {
		case R.id.bagType1Btn:
			bagTypeObj = (Map<String, String>)bagType1Btn.getTag();
			bagType1Btn.setBackgroundResource(R.drawable.tab_left_select);
			bagType1Btn.setTextColor(getResources().getColor(R.color.tab_btn_select_color));
			bagType2Btn.setBackgroundResource(R.drawable.tab_right_uselect);
			bagType2Btn.setTextColor(getResources().getColor(R.color.tab_btn_uselect_color));
			break;
		case R.id.bagType2Btn:
			bagTypeObj = (Map<String, String>)bagType2Btn.getTag();
			bagType1Btn.setBackgroundResource(R.drawable.tab_left_uselect);
			bagType1Btn.setTextColor(getResources().getColor(R.color.tab_btn_uselect_color));
			bagType2Btn.setBackgroundResource(R.drawable.tab_right_select);
			bagType2Btn.setTextColor(getResources().getColor(R.color.tab_btn_select_color));
			break;
		default:
			break;
		}
		
		bagId = bagTypeObj.get("bagId");
		// bagUnit must be a numeric string, because Double.parseDouble throws
		// NumberFormatException on anything else.
		unit = Double.parseDouble(bagTypeObj.get("bagUnit"));
		tipsText.setText(bagTypeObj.get("bagTips"));
		resetTotalMoney();
	}
	
	/**
	 * Takes the count from the chosen tab's own label and styles that tab selected and the other
	 * three unselected. It then recomputes the total with the current unit.
	 */
	private void changeNumber(int btnId){
		switch (btnId) {
		case R.id.number1Btn:
			totalNumber = Integer.parseInt(number1Btn.getText().toString());
			
			number1Btn.setBackgroundResource(R.drawable.tab_left_select);
			number1Btn.setTextColor(getResources().getColor(R.color.tab_btn_select_color));
			number2Btn.setBackgroundResource(R.drawable.tab_center_uselect);
			number2Btn.setTextColor(getResources().getColor(R.color.tab_btn_uselect_color));
			number3Btn.setBackgroundResource(R.drawable.tab_center_uselect);
			number3Btn.setTextColor(getResources().getColor(R.color.tab_btn_uselect_color));
			number4Btn.setBackgroundResource(R.drawable.tab_right_uselect);
			number4Btn.setTextColor(getResources().getColor(R.color.tab_btn_uselect_color));
			break;
		case R.id.number2Btn:
			totalNumber = Integer.parseInt(number2Btn.getText().toString());
			
			number1Btn.setBackgroundResource(R.drawable.tab_left_uselect);
			number1Btn.setTextColor(getResources().getColor(R.color.tab_btn_uselect_color));
			number2Btn.setBackgroundResource(R.drawable.tab_center_select);
			number2Btn.setTextColor(getResources().getColor(R.color.tab_btn_select_color));
			number3Btn.setBackgroundResource(R.drawable.tab_center_uselect);
			number3Btn.setTextColor(getResources().getColor(R.color.tab_btn_uselect_color));
			number4Btn.setBackgroundResource(R.drawable.tab_right_uselect);
			number4Btn.setTextColor(getResources().getColor(R.color.tab_btn_uselect_color));
			break;
		case R.id.number3Btn:
			totalNumber = Integer.parseInt(number3Btn.getText().toString());
			
			number1Btn.setBackgroundResource(R.drawable.tab_left_uselect);
			number1Btn.setTextColor(getResources().getColor(R.color.tab_btn_uselect_color));
			number2Btn.setBackgroundResource(R.drawable.tab_center_uselect);
			number2Btn.setTextColor(getResources().getColor(R.color.tab_btn_uselect_color));
			number3Btn.setBackgroundResource(R.drawable.tab_center_select);
			number3Btn.setTextColor(getResources().getColor(R.color.tab_btn_select_color));
			number4Btn.setBackgroundResource(R.drawable.tab_right_uselect);
			number4Btn.setTextColor(getResources().getColor(R.color.tab_btn_uselect_color));
			break;
		case R.id.number4Btn:
			totalNumber = Integer.parseInt(number4Btn.getText().toString());
			
			number1Btn.setBackgroundResource(R.drawable.tab_left_uselect);
			number1Btn.setTextColor(getResources().getColor(R.color.tab_btn_uselect_color));
			number2Btn.setBackgroundResource(R.drawable.tab_center_uselect);
			number2Btn.setTextColor(getResources().getColor(R.color.tab_btn_uselect_color));
			number3Btn.setBackgroundResource(R.drawable.tab_center_uselect);
			number3Btn.setTextColor(getResources().getColor(R.color.tab_btn_uselect_color));
			number4Btn.setBackgroundResource(R.drawable.tab_right_select);
			number4Btn.setTextColor(getResources().getColor(R.color.tab_btn_select_color));
			break;
		default:
			break;
		}
		resetTotalMoney();
	}
	
	/**
	 * Records the chosen tab so selectAwardType can keep that position. The total is not
	 * recomputed because the limit is not part of the amount.
	 */
	private void changeLimitCnt(int btnId){
		limitCnt1BtnResId = btnId;
		switch (btnId) {
		case R.id.limitCnt1Btn:
			awardLimitCnt = limitCnt1Btn.getText().toString();
			
			limitCnt1Btn.setBackgroundResource(R.drawable.tab_left_select);
			limitCnt1Btn.setTextColor(getResources().getColor(R.color.tab_btn_select_color));
			limitCnt2Btn.setBackgroundResource(R.drawable.tab_center_uselect);
			limitCnt2Btn.setTextColor(getResources().getColor(R.color.tab_btn_uselect_color));
			limitCnt3Btn.setBackgroundResource(R.drawable.tab_right_uselect);
			limitCnt3Btn.setTextColor(getResources().getColor(R.color.tab_btn_uselect_color));
			break;
		case R.id.limitCnt2Btn:
			awardLimitCnt = limitCnt2Btn.getText().toString();
			
			limitCnt1Btn.setBackgroundResource(R.drawable.tab_left_uselect);
			limitCnt1Btn.setTextColor(getResources().getColor(R.color.tab_btn_uselect_color));
			limitCnt2Btn.setBackgroundResource(R.drawable.tab_center_select);
			limitCnt2Btn.setTextColor(getResources().getColor(R.color.tab_btn_select_color));
			limitCnt3Btn.setBackgroundResource(R.drawable.tab_right_uselect);
			limitCnt3Btn.setTextColor(getResources().getColor(R.color.tab_btn_uselect_color));
			break;
		case R.id.limitCnt3Btn:
			awardLimitCnt = limitCnt3Btn.getText().toString();
			
			limitCnt1Btn.setBackgroundResource(R.drawable.tab_left_uselect);
			limitCnt1Btn.setTextColor(getResources().getColor(R.color.tab_btn_uselect_color));
			limitCnt2Btn.setBackgroundResource(R.drawable.tab_center_uselect);
			limitCnt2Btn.setTextColor(getResources().getColor(R.color.tab_btn_uselect_color));
			limitCnt3Btn.setBackgroundResource(R.drawable.tab_right_select);
			limitCnt3Btn.setTextColor(getResources().getColor(R.color.tab_btn_select_color));
			break;
		default:
			break;
		}
	}
	
	private void resetTotalMoney(){
		// Rounds to cents through Math.round on the value times 100. A count of 3 at a unit of
		// 0.333 gives 0.999, then 99.9, which rounds to 100; dividing gives 1.0, shown as 1.00 元.
		totalAmount = Math.round(totalNumber * unit * 100) / 100d;
		totalMoneyText.setText(String.format("%.2f 元", totalAmount));
	}
	
	/**
	 * Asks the server for this channel's award config; the progress dialog stays up until one of
	 * the callbacks hides it.
	 */
	private void getConfig(){
		Map<String, String> urlParam = new HashMap<String, String>();
		urlParam.put("channelId", String.valueOf(channelId));
		showProgressDialog();
		SysEng.getInstance().requestUrl(getActivity(), ApiAddressHelper.getCommunityChannelAwardConfig(), urlParam, new INotifRequestChanged() {
			@SuppressWarnings("unchecked")
			@Override
			public int onRequestFinish(int retCode, Map<String, Object> value,
					String Json, Map<String, String> param) {
				// The config sits under detail.result in the parsed reply, and resetView builds
				// the whole form from it.
				Map<String, Object> resultMap = (Map<String, Object>)((Map<String,Object>) value.get("detail")).get("result");
				resetView(resultMap);
				
				hideProgressDialog();
				return 0;
			}
			
			@Override
			public int onRequestError(int code, String errMsg) {
				// On failure the server's message is shown and the form stays unfilled.
				Common.ShowInfo(ChannelAwardActivity.this.getActivity(), errMsg);
				hideProgressDialog();
				return 0;
			}

		});
	}
	
	@SuppressWarnings("unchecked")
	private void submit(){
		Map<String, String> urlParam = new HashMap<String, String>();
		urlParam.put("channelId", String.valueOf(channelId));
		urlParam.put("bagId", bagId);
		urlParam.put("totalNumber", String.valueOf(totalNumber));
		// This sends Double.toString of the product rounded to cents, such as "5.0", not the
		// two-decimal text shown on screen.
		urlParam.put("totalAmount", String.valueOf(totalAmount));
		urlParam.put("awardType", awardType);
		urlParam.put("awardLimitCnt", awardLimitCnt);
		showProgressDialog();
		SysEng.getInstance().requestUrl(getActivity(), ApiAddressHelper.getCommunityChannelAwardAdd(), urlParam, new INotifRequestChanged() {
			
			@Override
			public int onRequestFinish(int retCode, Map<String, Object> value,
					String Json, Map<String, String> param) {
				Map<String, Object> detailMap = (Map<String, Object>)value.get("detail");
				// The reply's detail map goes to the payment-type screen, which is opened with
				// request code 10.
				SelectPayTypeActivity.ShowActivity(context, detailMap, 10);
				hideProgressDialog();
				return 0;
			}
			
			@Override
			public int onRequestError(int code, String errMsg) {
				Common.ShowInfo(ChannelAwardActivity.this.getActivity(), errMsg);
				hideProgressDialog();
				return 0;
			}

		});
	}

	@Override
	public void onClick(View v) {
		bagType1Btn.setOnClickListener(this);
		bagType2Btn.setOnClickListener(this);
		number1Btn.setOnClickListener(this);
		number2Btn.setOnClickListener(this);
		number3Btn.setOnClickListener(this);
		number4Btn.setOnClickListener(this);
		
		awardType1Text.setOnClickListener(this);
		awardType2Text.setOnClickListener(this);
		awardType3Text.setOnClickListener(this);
		awardType4Text.setOnClickListener(this);
		
		limitCnt1Btn.setOnClickListener(this);
		limitCnt2Btn.setOnClickListener(this);
		limitCnt3Btn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		// Each listed id goes to the handler for its group; any other view id is ignored.
		switch (v.getId()) {
		case R.id.bagType1Btn:
			changeBagType(R.id.bagType1Btn);
			break;
		case R.id.bagType2Btn:
			changeBagType(R.id.bagType2Btn);
			break;
		case R.id.number1Btn:
			changeNumber(R.id.number1Btn);
			break;
		case R.id.number2Btn:
			changeNumber(R.id.number2Btn);
			break;
		case R.id.number3Btn:
			changeNumber(R.id.number3Btn);
			break;
		case R.id.number4Btn:
			changeNumber(R.id.number4Btn);
			break;
		
		case R.id.awardType1Text:
			selectAwardType(R.id.awardType1Text);
			break;
		case R.id.awardType2Text:
			selectAwardType(R.id.awardType2Text);
			break;
		case R.id.awardType3Text:
			selectAwardType(R.id.awardType3Text);
			break;
		case R.id.awardType4Text:
			selectAwardType(R.id.awardType4Text);
			break;
			
		case R.id.limitCnt1Btn:
			changeLimitCnt(R.id.limitCnt1Btn);
			break;
		case R.id.limitCnt2Btn:
			changeLimitCnt(R.id.limitCnt2Btn);
			break;
		case R.id.limitCnt3Btn:
			changeLimitCnt(R.id.limitCnt3Btn);
			break;
		case R.id.submitBtn:
			submit();
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 101:
			if(resultCode == RESULT_OK){
				setResult(RESULT_OK);
				backEvent();
			}
			break;

		default:
			break;
		}
		// Runs after the handling above, for every request code.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
