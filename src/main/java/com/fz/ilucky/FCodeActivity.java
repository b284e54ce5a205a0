/*
 * Displays the result of a code exchange. It reads the CodeExchangeModel and code passed by
 * CodeExchangeActivity, shows the code, account balance and total award, and lists the individual
 * awards through AwardAdapter. ViewInit binds the views, ViewListen wires the finish button, and
 * DataInit fills them, so DataInit needs ViewInit to have run first.
 */
package com.fz.ilucky;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fz.ilucky.adapter.AwardAdapter;
import com.fz.ilucky.model.Award;
import com.fz.ilucky.model.CodeExchangeModel;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.view.MyListView;
import com.fz.ilucky.view.TopView;

import java.util.ArrayList;
import java.util.List;

/**
 * @title   福码领取结果
 * @desc    福码领取结果
 */
public class FCodeActivity extends BaseActivity implements View.OnClickListener {

	private Button finishBtn;
	
	private AwardAdapter adapter;
	private TextView balanceTv;
	private TextView codeTv;
	private TextView sumAwardTv;
	private MyListView listView;
	
	/**
	 * Backing list handed to the adapter in DataInit; it is filled before the adapter is built.
	 */
	private List<Award> awardList = new ArrayList<Award>();
	
	private TopView topView;
	
	/**
	 * This default instance stays in use when the intent carries no extras.
	 */
	private CodeExchangeModel codeExchangeModel = new CodeExchangeModel();//兑换信息
	
    /*==================================================================
     * Android事件
     * ================================================================*/
	@Override
	protected void AppInit() {
		setContentView(R.layout.activity_fcode);
	}

	@Override
	protected void DataInit() {
		topView.selectView(TopView.VIEW_FCODE);
		Intent intent = getIntent();
		if(intent!=null){
			Bundle b = intent.getExtras();
			if(b!=null){
				// Keys match those put by CodeExchangeActivity: "exchangeInfo" holds the model and
				// "fcode" the code text.
				codeExchangeModel = (CodeExchangeModel) b.getSerializable("exchangeInfo");
				codeTv.setText(b.getString("fcode"));
			}
		}
		// Amounts are concatenated as they are with a yuan suffix; no formatting or rounding is
		// applied.
		balanceTv.setText("当前账户余额: "+codeExchangeModel.account.balance+"元");
		sumAwardTv.setText("本次中奖金额: "+codeExchangeModel.sumAward+"元");
		awardList.addAll(codeExchangeModel.lotteries);
		adapter = new AwardAdapter(context, awardList);
		listView.setAdapter(adapter);
	    // The adapter is created after addAll, so it already holds every award when this refresh
	    // is requested.
	    adapter.notifyDataSetChanged();
	}

	@Override
	protected void Destroy() {
		
	}

	@Override
	protected void ViewInit() {
		finishBtn = (Button) findViewById(R.id.finishBtn);
		topView = (TopView) findViewById(R.id.topView);
		codeTv = (TextView) findViewById(R.id.codeTv);
		balanceTv = (TextView) findViewById(R.id.balanceTv);
		sumAwardTv = (TextView) findViewById(R.id.sumAwardTv);
		listView = (MyListView) findViewById(R.id.awardListView);
	}

	@Override
	protected void ViewListen() {
		finishBtn.setOnClickListener(this);
	}



	/*==================================================================
	 * 按钮监听事件
	 * ================================================================*/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.finishBtn:
			Common.finish(this);
			break;
		}
	}
}
