/*
 * Shows an order summary before payment and forwards it to pay-type selection. ShowActivity wraps
 * the order map, with channelId added, in a SerializableMap under the key map. IntentInit unpacks
 * the amounts, channel and order id from it, and ViewInit renders them. Submitting reuses the same
 * extras for SelectPayTypeActivity, and a successful result from there is passed back to this
 * screen's caller before the screen closes.
 */
package com.fz.ilucky.fudai;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fz.ilucky.BaseActivity;
import com.fz.ilucky.R;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.SerializableMap;
import com.fz.ilucky.view.TopView;

import java.text.DecimalFormat;
import java.util.Map;

public class FudaiOrderActivity extends BaseActivity implements View.OnClickListener {

	private Button submitBtn;
	private Button backBtn;
	private TopView topView;
	private static final int SDK_PAY_FLAG = 1;
	private String orderId = "";
	private Map<String, Object> mOrderMap;
	
	private float orderAmount = 0f;
	private float remainAmount = 0f;
	
	private String mOrderId = "";
	private int channelId = 0;
	
	public static void ShowActivity(Context context, int channelId, Map<String, Object> orderMap,int requestCode){
		Bundle bundle = new Bundle();
		SerializableMap myMap = new SerializableMap();
		// Writes channelId into the caller's own map, so the caller sees the added entry
		// afterwards.
		orderMap.put("channelId", channelId);
		myMap.setMap(orderMap);
		bundle.putSerializable("map", myMap);
		Common.toActivityForResult(context, FudaiOrderActivity.class, requestCode, bundle);
	}
		
	@Override
	protected void IntentInit() {
		Intent intent = getIntent();
		// Expects a SerializableMap under map in which orderAmount and remainAmount are numeric
		// Strings and channelId is an Integer; a missing or differently typed entry throws here.
		SerializableMap tempMap = (SerializableMap) intent.getExtras().get("map");
		mOrderMap = tempMap.getMap();
		orderAmount = Float.valueOf((String) mOrderMap.get("orderAmount"));
		remainAmount = Float.valueOf((String) mOrderMap.get("remainAmount"));
		channelId = (Integer) mOrderMap.get("channelId");
		mOrderId = (String) mOrderMap.get("orderId");
	}

	@Override
	protected void ViewInit() {
		setContentView(R.layout.activity_fudaiorder);
			
		submitBtn = (Button) findViewById(R.id.submitBtn);	
		
		backBtn = (Button) findViewById(R.id.backBtn);
		
		topView = (TopView) findViewById(R.id.topView);
		topView.selectView(TopView.VIEW_BACK);
		topView.setTitle("福袋购买");
		
		submitBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		
		// The amounts below are formatted with the pattern 0.00, so 12.5 shows as 12.50 and 3 as
		// 3.00.
		String strBagType = "普通福袋";
		// bagType is parsed from a String; 1 keeps the first label and any other value selects the
		// second.
		if (Integer.valueOf((String) mOrderMap.get("bagType")) == 1) {
			strBagType = "普通福袋";
		} else {
			strBagType = "乐享福袋";
		}

		((TextView) findViewById(R.id.tvOrder)).setText(mOrderMap.get("orderId") + "");
		((TextView) findViewById(R.id.tvType)).setText(strBagType);
		((TextView) findViewById(R.id.tvCount)).setText(mOrderMap.get("lotteryCount") + " 注");
		((TextView) findViewById(R.id.tvOrderAmount)).setText(new DecimalFormat("0.00").format(orderAmount) + " 元");
		((TextView) findViewById(R.id.tvAccountFreeMoney)).setText(new DecimalFormat("0.00").format(remainAmount) + " 元");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submitBtn: {
			submit();
			} break;
		
		case R.id.backBtn: {
			Common.finish(FudaiOrderActivity.this);
			} break;

		default:
			break;
		}
	}

	public void submit()
	{
		// Passes the unchanged extras, including the order map, under request 101.
		Class<?> c = SelectPayTypeActivity.class;
		Intent intent = getIntent();						
		Bundle orderBundle =  intent.getExtras(); 
		Common.toActivityForResult(this, c, 101, orderBundle);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 101:{
				// RESULT_OK from pay-type selection is propagated, so the opener of this screen
				// also gets RESULT_OK; any other result leaves the screen open.
				if (resultCode == RESULT_OK) {
					setResult(RESULT_OK);
					Common.finish(FudaiOrderActivity.this);
				}				
			}break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	

}
