/*
 * Lets the user set a lucky bag's bet count and its extra money (fuqian) on two linked seek bars,
 * with an optional typed total that limits both, and returns the choices to the caller as intent
 * extras. IntentInit reads earlier choices, ViewInit binds the views, ViewListen wires the clicks,
 * bars and total watcher, and DataInit restores state, so DataInit needs the views bound first.
 * Whether totalMoneyEdit parses to a positive integer switches every calculation between two
 * modes. In fixed-total mode the bars mirror each other so that bets times price plus fuqian
 * equals the total. In free mode the fuqian range follows the bet count. resetNumberSeekBar and
 * resetFuqianSeekBar rebuild ranges and labels from the shared min, max and offset fields, and
 * submit checks and packs the result.
 */
package com.fz.ilucky.fudai;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fz.ilucky.BaseActivity;
import com.fz.ilucky.R;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.UILogsConstant;
import com.fz.ilucky.utils.UILogsHelper;
import com.fz.ilucky.view.TopView;

//福袋设置页面
public class FudaiSettingActivity extends BaseActivity implements View.OnClickListener{
	//其他页面传来的数据
	int count;//总人数
	/**
	 * Picks the unit price (0.2 when true, 2 otherwise) and, together with isLexiang, which of
	 * isLexiangAll, isDuxiangAll or isDuxiangTogether applies; only selectTogether changes it.
	 */
	boolean isTogether;//是否合买
	/**
	 * Read once from the intent and handed back unchanged by submit; nothing on this screen
	 * changes it.
	 */
	boolean isLexiang;//是否乐享
	/**
	 * A raw bar position, not a bet count: the count is this plus numberMin.
	 */
	int numberSeekbarProgress;//投注份数的seekBar进度
	int fuqianSeekbarProgress;//投注福钱的seekBar进度
	/**
	 * Zero means no total was typed; a non-zero value is put back into totalMoneyEdit by DataInit,
	 * which turns on fixed-total mode.
	 */
	int inputTotalMoney;//输入的总金额
	
	Button tabLeft;//个人购买，left
	Button tabRight;//合买， right
	RelativeLayout numberLeftLayout;
	RelativeLayout numberRightLayout;
	RelativeLayout fuqianLeftLayout;
	RelativeLayout fuqianRightLayout;
	EditText totalMoneyEdit;
	SeekBar numberSeekbar;
	TextView numberMinText;
	TextView numberText;
	TextView numberMaxText;
	SeekBar fuqianSeekbar;
	TextView fuqianMinText;
	TextView fuqianText;
	TextView fuqianMaxText;
	TextView prompt;//福袋说明
	TextView totalMoneyText;
	Button submit_button;
	
	/**
	 * Bar progress 0 maps to this many bets, and the bar's max is numberMax - numberMin; in
	 * fixed-total mode both can drop to 0 when the total cannot buy the minimum.
	 */
	int numberMin = 1;//投注份数--最小值
	int numberMax = 10;//投注份数--最大值
	/**
	 * Floored so the free-mode fuqian bar steps in whole yuan from it: at price 2 with 3 bets the
	 * offset is 6, the bar max is 60 - 6 = 54, and progress 10 gives 16 yuan.
	 */
	int fuqianOffset = 0;//投注福钱的偏移量（非输入总金额模式） = 最小份数 * 单价
	//总金额 = 投注份数 * 单价 + 投注福钱
	
	float fuqianOffset_totalModel = 0;//投注福钱的偏移量（输入总金额模式）
	
	public static void show(Context context,Bundle options){
		// 114 is the request code given to Common.toActivityForResult; submit sets RESULT_OK with
		// the chosen values before closing.
		Common.toActivityForResult(context, FudaiSettingActivity.class, 114, options);
	}
	
	@Override
	protected void IntentInit() {
		super.IntentInit();
		// Apart from count, these keys match the ones submit writes, so the returned extras can be
		// passed back in to reopen with the same state; a missing count defaults to 1.
		count = getIntent().getIntExtra("count", 1);
		isTogether = getIntent().getBooleanExtra("isTogether", false);
		isLexiang = getIntent().getBooleanExtra("isLexiang", false);
		numberSeekbarProgress = getIntent().getIntExtra("numberSeekbarProgress", 0);
		fuqianSeekbarProgress = getIntent().getIntExtra("fuqianSeekbarProgress", 0);
		inputTotalMoney = getIntent().getIntExtra("inputTotalMoney", 0);
	}
	
	@Override
	protected void ViewInit() {
		setContentView(R.layout.activity_fudai_setting);
		initTopView();
		
		tabLeft = (Button) findViewById(R.id.tabLeft);
		tabRight = (Button) findViewById(R.id.tabRight);
		totalMoneyEdit = (EditText) findViewById(R.id.totalMoneyEdit);
		numberSeekbar = (SeekBar) findViewById(R.id.numberSeekbar);
		numberText = (TextView) findViewById(R.id.numberText);
		numberMinText = (TextView) findViewById(R.id.numberMinText);
		numberMaxText = (TextView) findViewById(R.id.numberMaxText);
		numberLeftLayout = (RelativeLayout) findViewById(R.id.numberLeftLayout);
		numberRightLayout = (RelativeLayout) findViewById(R.id.numberRightLayout);
		fuqianSeekbar = (SeekBar) findViewById(R.id.fuqianSeekbar);
		fuqianText = (TextView) findViewById(R.id.fuqianText);
		fuqianMinText = (TextView) findViewById(R.id.fuqianMinText);
		fuqianMaxText = (TextView) findViewById(R.id.fuqianMaxText);
		fuqianLeftLayout = (RelativeLayout) findViewById(R.id.fuqianLeftLayout);
		fuqianRightLayout = (RelativeLayout) findViewById(R.id.fuqianRightLayout);
		prompt = (TextView) findViewById(R.id.prompt);
		totalMoneyText = (TextView) findViewById(R.id.totalMoneyText);
		submit_button = (Button) findViewById(R.id.submit_button);
	}
	
	@Override
	protected void ViewListen() {
		super.ViewListen();
		tabLeft.setOnClickListener(this);
		tabRight.setOnClickListener(this);
		numberLeftLayout.setOnClickListener(this);
		numberRightLayout.setOnClickListener(this);
		fuqianLeftLayout.setOnClickListener(this);
		fuqianRightLayout.setOnClickListener(this);
		submit_button.setOnClickListener(this);
		
		// One listener serves both bars and tells them apart by view id.
		numberSeekbar.setOnSeekBarChangeListener(getOnSeekBarChangeListener());
		fuqianSeekbar.setOnSeekBarChangeListener(getOnSeekBarChangeListener());
		
		prompt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PackageWebView.show(context, PackagePromptActivity.class, ApiAddressHelper.getStaticFudaiIntro());
			}
		});
		
		totalMoneyEdit.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			public void afterTextChanged(Editable s) {
				resetNumberSeekBar();
				resetFuqianSeekBar();
				// Every edit rebuilds both ranges from the new total and centres the bet bar,
				// dropping its earlier position.
				numberSeekbar.setProgress(numberSeekbar.getMax()/2);
				
				UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_totalmoney_input,new String[]{"输入总金额："+getNumber(totalMoneyEdit)});
			}
		});
	}
	
	@Override
	protected void DataInit() {
		super.DataInit();
		// Runs first so the price and ranges exist before the text and progress values below are
		// applied.
		selectTogether(isTogether);
		if (inputTotalMoney != 0) {
			// Setting the text fires the watcher, which rebuilds the ranges and centres the bet
			// bar; the saved positions are applied after it so they win.
			totalMoneyEdit.setText(String.valueOf(inputTotalMoney));
		}
		numberSeekbar.setProgress(numberSeekbarProgress);
		// In fixed-total mode the listener ignores this non-user fuqian change, so it does not
		// move the bet bar again.
		fuqianSeekbar.setProgress(fuqianSeekbarProgress);
	}
	
	private void initTopView(){
		TopView topView = (TopView) findViewById(R.id.topView);
		topView.selectView(TopView.VIEW_BACK);
		topView.setTitle("福袋类型");
		findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				backEvent();
			}
		});
	}
	
	SeekBar.OnSeekBarChangeListener getOnSeekBarChangeListener(){
		return new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {}
			public void onStartTrackingTouch(SeekBar seekBar) {}
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if(hasInputTotalMoney()){//输入总金额模式
					if (seekBar.getId() == R.id.numberSeekbar) {
						numberText.setText(String.format("%d注", getCurrNumberProgress()));
						// Moving the bet bar recomputes the mirrored fuqian position, which keeps
						// bets times price plus fuqian equal to the total.
						resetFuqianSeekBar();
					} else {//fuqianSeekbar
						// Changes made by code, such as the mirroring in resetFuqianSeekBar and
						// fuqianChange, end here, so only a user drag moves the bet bar from this
						// branch; that is why fuqianChange mirrors by itself.
						if(!fromUser){
							return;
						}
						
						fuqianText.setText(String.format("%.2f元", getAllFuqian()));
						// Fuqian progress p puts the bet bar at max - p; that change comes back
						// into this listener for the bet bar and sets fuqian back to the same p.
						numberSeekbar.setProgress(numberSeekbar.getMax() - fuqianSeekbar.getProgress());
						numberText.setText(String.format("%d注", getCurrNumberProgress()));
					}
				}else{//非输入总金额模式
					// In free mode a change on either bar reaches resetFuqianSeekBar, which
					// rebuilds the fuqian range from the current bet count and refreshes the
					// total.
					if (seekBar.getId() == R.id.numberSeekbar) {
						numberText.setText(String.format("%d注", getCurrNumberProgress()));
					}
					
					//变化本金时，调整福钱进度条的值域
					resetFuqianSeekBar();
				}
				
				// Only user drags are logged, so moves made by code add no slider events.
				if (fromUser) {
					if (seekBar.getId() == R.id.numberSeekbar) {
						UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_lottery_slider_scroll);
					}else{
						UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_fuqian_alider_scroll);
					}
				}
			}
		};
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tabLeft:
			selectTogether(false);
			UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_duxiang_click);
			break;
		case R.id.tabRight:
			selectTogether(true);
			UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_lexiang_click);
			break;
		case R.id.submit_button:
			submit();
			break;
		case R.id.numberLeftLayout:
			numberChange(-1);
			UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_lottery_alider_inc,new String[]{"彩票注数："+getCurrNumberProgress()});
			break;
		case R.id.numberRightLayout:
			numberChange(1);
			UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_lottery_alider_dec,new String[]{"彩票注数："+getCurrNumberProgress()});
			break;
		case R.id.fuqianLeftLayout:
			fuqianChange(-1);
			UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_fuqian_alider_inc,new String[]{"福钱数："+getAllFuqian()});
			break;
		case R.id.fuqianRightLayout:
			fuqianChange(1);
			UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_fuqian_alider_dec,new String[]{"福钱数："+getAllFuqian()});
			break;
		default:
			break;
		}
	}
	
	private void submit() {
		float needMoney = getPrice();
		// Non-sharing modes need at least one bet per person, so the floor becomes count times
		// price; for example, group buy with count 5 gives 5 x 0.2 = 1.0 yuan.
		if(isDuxiangAll() || isDuxiangTogether()){
			needMoney = count*getPrice();
		}
		
		//输入总金额为0时，就不做该限制
		if(getNumber(totalMoneyEdit) > 0 && getNumber(totalMoneyEdit) < needMoney){
			// Checked only when a positive total was typed; since getNumber returns whole numbers,
			// 0 or unparsable text skips the check.
			Common.ShowInfo(this, String.format("总金额需要大于%.2f元", needMoney));
			return;
		}
		
		
		Intent data = new Intent();
		// number is the real bet count (progress plus numberMin), while the raw bar positions go
		// out separately so the state can be restored.
		data.putExtra("number", getCurrNumberProgress());
		data.putExtra("fuqian", getAllFuqian());
		data.putExtra("numberSeekbarProgress", numberSeekbar.getProgress());
		data.putExtra("fuqianSeekbarProgress", fuqianSeekbar.getProgress());
		data.putExtra("isTogether", isTogether);
		data.putExtra("isLexiang", isLexiang);
		data.putExtra("inputTotalMoney", getNumber(totalMoneyEdit));
		setResult(RESULT_OK, data);
		Common.finish(this);
		
		UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_confirm_button_click,new String[]{"人数："+count,"彩票数:"+getCurrNumberProgress(),"福钱数:"+getAllFuqian(),"是否合买："+isTogether,"是否乐享:"+isLexiang,"输入总金额:"+inputTotalMoney});
	}
	
	private void selectTogether(boolean isTogether) {
		this.isTogether = isTogether;
		if(isTogether){
			tabLeft.setBackgroundResource(R.drawable.tab_left_uselect);
			tabLeft.setTextColor(getResources().getColor(R.color.tab_btn_uselect_color));
			
			tabRight.setBackgroundResource(R.drawable.tab_right_select);
			tabRight.setTextColor(getResources().getColor(R.color.tab_btn_select_color));
		}else{
			tabLeft.setBackgroundResource(R.drawable.tab_left_select);
			tabLeft.setTextColor(getResources().getColor(R.color.tab_btn_select_color));

			tabRight.setBackgroundResource(R.drawable.tab_right_uselect);
			tabRight.setTextColor(getResources().getColor(R.color.tab_btn_uselect_color));
		}
		
		prompt.setText(Html.fromHtml("<u>福袋主人获得一半彩金后，其余彩金由中奖者获得。</u>"));
		
		//面额模式切换  需要重置seekbar
		resetNumberSeekBar();
		// Both resets are needed because the price and the min/max rules depend on isTogether;
		// number goes first because the fuqian range reads numberMax and the bet bar's range.
		resetFuqianSeekBar();
	}
	
	private void numberChange(int offset) {
		int progress = numberSeekbar.getProgress();
		int max = numberSeekbar.getMax();
		// Steps past either end are ignored, not clamped; the setProgress call fires the shared
		// listener, which updates the labels and fuqian.
		if(progress + offset >= 0 && progress + offset <= max){
			numberSeekbar.setProgress(progress + offset);
		}
	}
	
	private void fuqianChange(int offset) {
		int progress = fuqianSeekbar.getProgress();
		int max = fuqianSeekbar.getMax();
		if(progress + offset >= 0 && progress + offset <= max){
			fuqianSeekbar.setProgress(progress + offset);
		}
		
		// The listener ignores non-user fuqian changes in fixed-total mode, so the label and the
		// mirrored bet bar have to be updated here.
		if(hasInputTotalMoney()){//输入总金额模式
			fuqianText.setText(String.format("%.2f元", getAllFuqian()));
			numberSeekbar.setProgress(numberSeekbar.getMax() - fuqianSeekbar.getProgress());
		}
	}

	//初始化投注份数seekBar和对应界面的值域  （用户操作本金时，更新份数的最大最小值域和对应福钱）
	private void resetNumberSeekBar() {
		if(hasInputTotalMoney()){//输入总金额模式
			//初始化最小值-最大值域
			numberMin = 1;
			// The int cast truncates: a total of 25 at price 2 gives 12 bets.
			numberMax = (int) (getNumber(totalMoneyEdit)/getPrice());
			
			//投注小于等于总人数时，一定全款+全部彩票
			if(isDuxiangAll() || isDuxiangTogether()){
				// Non-sharing modes need at least one bet per person, so the floor becomes count;
				// personal sharing mode caps the maximum at count instead.
				numberMin = count;
			}else if(isLexiangAll() && numberMax > count){//大于总人数时，使用乐享方式
				numberMax = count;
			}
			
			if(numberMax < numberMin){//e.x.  投入金额1元时  numberMax = 0, numberMin = 1;
				// Zeroing both keeps numberMax - numberMin from going negative when the total
				// cannot cover numberMin bets; for example, a total of 3 with count 2 at price 2
				// gives max 1, below min 2.
				numberMin = 0;
				numberMax = 0;
			}
		}else{//非输入总金额模式
			if(isDuxiangAll() || isDuxiangTogether()){
				numberMin = count;
				numberMax = 10*count;
			}else{
				numberMin = 1;
				numberMax = count;
			}
		}
		
		//设置最大最小值域
		numberSeekbar.setMax(numberMax-numberMin);
		// The labels show bet counts, while the bar runs from 0 to numberMax - numberMin and is
		// shifted by numberMin in getCurrNumberProgress.
		numberMinText.setText(String.format("%s注", numberMin));
		numberMaxText.setText(String.format("%s注", numberMax));
		numberText.setText(String.format("%d注", getCurrNumberProgress()));
	}
	//初始化投注福钱seekBar和对应界面的值域  （用户操作本金和份数时，更新福钱的最大最小值域和对应福钱）
	private void resetFuqianSeekBar() {
		if(hasInputTotalMoney()){//输入总金额模式
			// Money left after the most bets the total buys; each fuqian step adds one price on
			// top of it. With total 25, price 2 and count 2 in a non-sharing mode: max 12, min 2,
			// offset 1; bet progress 4 means 6 bets, fuqian progress 10 - 4 = 6, fuqian 6 x 2 + 1
			// = 13, and 6 x 2 + 13 = 25.
			fuqianOffset_totalModel = getNumber(totalMoneyEdit) - numberMax*getPrice();//投注福钱的偏移量（输入总金额模式）
			
			//福钱进度跟随份数进度变化而 内部增减变化
			//最大最小值域根据投注份数的进度变化而变化（内部增减变化）
			fuqianSeekbar.setMax(numberSeekbar.getMax());//fuqianSeekbar的max值与投注份数的max-min一致，而且一一对应
			fuqianSeekbar.setProgress(numberSeekbar.getMax() - numberSeekbar.getProgress());
			
			//初始化最小值-最大值域
			if(numberMax == 0){//e.x.  投入金额1元时  numberMax = 0, numberMin = 1;
				// With no bets possible the offset would be the whole total; zeroing it makes the
				// fuqian shown 0.
				fuqianOffset_totalModel = 0;
			}
			fuqianMinText.setText(String.format("%.2f元", fuqianOffset_totalModel));
			fuqianMaxText.setText(String.format("%.2f元", fuqianOffset_totalModel + numberSeekbar.getMax()*getPrice()));
			
			fuqianText.setText(String.format("%.2f元", getAllFuqian()));
		}else{//非输入总金额模式
			// In free mode fuqian runs from the bets' cost up to ten times that, so it shifts
			// whenever the bet count does.
			float min = getCurrNumberProgress()*getPrice();
			float max = 10*min;
			fuqianOffset = (int) Math.floor(min);//投注福钱的偏移量（非输入总金额模式）
			
			// The steps are whole yuan above the floored offset. Progress 0 yields the exact min
			// and any other progress yields progress + fuqianOffset, so with 3 group bets a min of
			// 0.6 shows only at 0 and progress 1 gives 1 yuan.
			fuqianSeekbar.setMax((int) Math.ceil(max) - fuqianOffset);
			fuqianMinText.setText(String.format("%.2f元", min));
			fuqianMaxText.setText(String.format("%.2f元", max));
			fuqianText.setText(String.format("%.2f元", getAllFuqian()));
		}
		
		// Runs after either branch, so the total label always reflects the new fuqian.
		clacTotalMoney();
	}
	
	//更新总金额界面值
	void clacTotalMoney(){
		// In fixed-total mode this equals the typed total, give or take float rounding, except
		// when the range has collapsed to 0 and the result is 0.
		float totalMoney = getCurrNumberProgress()*getPrice() + getAllFuqian();
		totalMoneyText.setText(String.format("%.2f元", totalMoney));
	}
	
	/**---------------数值获取----------------*/
	//是否是输入总金额模式
	private boolean hasInputTotalMoney() {
		// Checked again on every call from the edit text, so clearing the text switches all
		// calculations back to free mode at once.
		return getNumber(totalMoneyEdit)>0;
	}

	//获取福袋份数
	int getCurrNumberProgress(){
		return numberSeekbar.getProgress()+numberMin;
	}
	//获取福钱seekbar的值
	int getCurrFuqianProgress(){
		return fuqianSeekbar.getProgress();
	}
	//获取福钱总值
	private float getAllFuqian() {
		//份数 = 总金额/单价；
		//福钱 = 总金额 - 份数*单价（<单价）
		return hasInputTotalMoney()?
				(getCurrFuqianProgress()*getPrice() + fuqianOffset_totalModel):
				((getCurrFuqianProgress() == 0)?getCurrNumberProgress()*getPrice():
					(getCurrFuqianProgress() + fuqianOffset));
	}
	//福钱单注价格
	float getPrice(){
		// Serves both as one bet's cost and as the fuqian step size in fixed-total mode.
		return isTogether ? 0.2f : 2;//合买单价0.2，独享单价2
	}
	//用户准备乐享的个数 = 购买份数/合买人数
	int getUserLotteryCount(){
		// Rounds up: 7 bets over count 3 gives ceil(7/3) = 3; personal sharing mode always gives
		// 1.
		return isLexiangAll()?1:(int)Math.ceil((float)getCurrNumberProgress()/count);
	}
	//乐享个人
	boolean isLexiangAll(){
		return !isTogether && isLexiang;
	}
	
	//独享独有（个人）
	boolean isDuxiangAll(){
		return !isTogether && !isLexiang;
	}
	//独享合买（多人）
	boolean isDuxiangTogether(){
		return isTogether && !isLexiang;
	}
	
    /**
     * Gives 0 for empty, non-numeric, decimal or out-of-int-range text, because every parse
     * exception is swallowed; callers treat values of 0 or less as no total entered.
     */
    public int getNumber(EditText editText){
    	int number = 0;
    	try{
    		number = Integer.parseInt(editText.getText().toString());
    	}catch (Exception e) { }
    	return number;
    }
}
