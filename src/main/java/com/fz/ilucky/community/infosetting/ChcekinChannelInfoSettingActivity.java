/*
 * Shows and edits the check-in rules of one channel: an on/off limit that gates a time window, an
 * allowed place and a sex restriction, plus a reminder alarm stored on the device. The reminder
 * state is read locally, while the rules are fetched from the server and sent back on save. Both
 * land in shared fields that resetView pushes into the widgets. Only an owner gets the save button
 * and the listeners for the rule rows, so isOwner must be read from the intent before the top bar
 * and listeners are built. Time and place pickers report back through onActivityResult, and
 * datePickerType records which time is being picked.
 */
package com.fz.ilucky.community.infosetting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.syseng.SysEng;
import com.fz.ilucky.BaseActivity;
import com.fz.ilucky.LuckyApplication;
import com.fz.ilucky.R;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.INotifRequestChanged;
import com.fz.ilucky.view.TopView;
import com.fz.ilucky.widget.DateTimePicker;
import com.fz.ilucky.widget.SPActionSheet;
import com.fz.ilucky.widget.SPActionSheet.MenuItemClickListener;

import java.util.HashMap;
import java.util.Map;

//打卡频道设置
public class ChcekinChannelInfoSettingActivity extends BaseActivity implements
OnClickListener {
	/**
	 * Decides at setup whether the save button and the rule-editing listeners exist; nothing
	 * checks it again later.
	 */
	boolean isOwner = false;
	
	String channelId;
	String channelName;
	int channelType;
	
	LinearLayout checkinTimeLayout;//打卡时间
	LinearLayout checkinPlaceLayout;//打卡地点
	LinearLayout checkinSexLayout;//打卡限制男女

	LinearLayout checkinRemindLayout;//打卡提醒
	TextView checkinTimeEnableText;//允许打卡时间
	TextView checkinRemindText;//提醒时间
	
	LinearLayout channelSettingLayout;//打卡设置主界面
	TextView checkinLimitSwitch;//是否限制打卡开关
	TextView checkinRemindSwitch;//打卡提醒开关
	View checkinRemindLine;
	
	
	TextView checkinTimeText;//打卡时间
	
	String startTime;
	String endTime;
	
	TextView checkinSexText;//打卡限制
	/**
	 * Holds one of the three constants below; resetCheckinSexText renders only those three, so any
	 * other server value leaves the row text as it was.
	 */
	String sexLimit = SEXLIMIT_NONE;// 用户性别限制(0:男，1:女，2:不限制)
	static final String SEXLIMIT_MALE = "0";
	static final String SEXLIMIT_FEMALE = "1";
	static final String SEXLIMIT_NONE = "2";
	
	TextView checkinPlaceText;//打卡地点
	String checkinLocationLatitue;
	String checkinLocationLongitude;
	String checkinLocationAddress;//打卡详细地址
	String checkinLocationAddressRange;//打卡地址精简
	/**
	 * A non-empty range is what marks a place as set: setChannelExtra sends the five place fields
	 * only then, and resetCheckinPlaceText shows the no-limit text only when the range is empty.
	 */
	String checkinLocationRange;//打卡范围
	
	String remindTime;//提醒时间
	
	/**
	 * Gates the whole rule section: when false, channelSettingLayout is hidden and save sends only
	 * enableCheckInLimit=0, dropping time, sex and place.
	 */
	boolean checkinLimit;//限制打卡开关是否开启
	
	/**
	 * True when a local alarm already exists for this channel or the user switched it on; changing
	 * it through changeCheckinRemind also adds or removes the alarm.
	 */
	boolean remindSwitch;//提醒开关是否开启

	/**
	 * The bundle should carry the extras read in IntentInit: isOwner, channelId, channelName and
	 * channelType.
	 */
	public static void showActivity(Context context, Bundle b) {
		Common.toActivity(context, ChcekinChannelInfoSettingActivity.class, b);
	}

	@Override
	protected void IntentInit() {
		super.IntentInit();
		isOwner = getIntent().getBooleanExtra("isOwner", false);
		channelId = getIntent().getStringExtra("channelId");
		channelName = getIntent().getStringExtra("channelName");
		// channelType falls back to 0 when absent; it is sent with both the fetch and the save
		// request.
		channelType = getIntent().getIntExtra("channelType",0);
	}

	
	@Override
	protected void ViewInit() {
		super.ViewInit();
		setContentView(R.layout.activity_channel_info_setting_checkin);
		
		initTopView();
		initView();
		// The server fetch starts only after the views are bound, because its callback writes into
		// those views through resetView.
		getChannelExtra();
	}
	
	private void initView(){
		checkinLimitSwitch = (TextView)findViewById(R.id.checkinLimitSwitch);
		checkinTimeLayout = (LinearLayout)findViewById(R.id.checkinTimeLayout);
		checkinTimeText = (TextView)findViewById(R.id.checkinTimeText);
		checkinPlaceLayout = (LinearLayout)findViewById(R.id.checkinPlaceLayout);
		checkinPlaceText = (TextView)findViewById(R.id.checkinPlaceText);
		checkinSexLayout = (LinearLayout)findViewById(R.id.checkinSexLayout);
		checkinSexText = (TextView)findViewById(R.id.checkinSexText);
		channelSettingLayout = (LinearLayout)findViewById(R.id.channelSettingLayout);
		checkinRemindSwitch = (TextView)findViewById(R.id.checkinRemindSwitch);
		checkinRemindLine = (View)findViewById(R.id.checkinRemindLine);
		checkinRemindLayout = (LinearLayout)findViewById(R.id.checkinRemindLayout);
		checkinTimeEnableText = (TextView)findViewById(R.id.checkinTimeEnableText);
		checkinRemindText = (TextView)findViewById(R.id.checkinRemindText);
	}
	
	private void initTopView(){
		TopView topView = (TopView) findViewById(R.id.topView);
		topView.selectView(TopView.VIEW_BACK);
		topView.setTitle("频道设置");
		findViewById(R.id.backBtn).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				backEvent();
			}
		});
		if(isOwner){
			topView.setRightBtn("保存", new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					setChannelExtra();
					
				}
			});
		}
	}
	
	@Override
	protected void ViewListen() {
		super.ViewListen();
		// Non-owners can still toggle and time their own reminder, since that only touches a local
		// alarm, but they cannot edit the channel rules.
		if(isOwner){
			checkinLimitSwitch.setOnClickListener(this);
			checkinTimeLayout.setOnClickListener(this);
			checkinPlaceLayout.setOnClickListener(this);
			checkinSexLayout.setOnClickListener(this);
		}
		checkinRemindSwitch.setOnClickListener(this);
		checkinRemindLayout.setOnClickListener(this);
	}
	
	@Override
	protected void DataInit() {
		super.DataInit();
		
		// The alarm map is keyed by channelId, and each value is a map holding remindTime; an
		// entry for this channel means a reminder was already scheduled, so the switch starts on.
		Map<String,Object> checkinAlarmMap = AlarmManagerUtil.getCheckinAlarmMap(this);
		if(checkinAlarmMap != null && checkinAlarmMap.get(channelId) != null){//已经添加过提醒
			remindTime = (String)((Map<String,String>)checkinAlarmMap.get(channelId)).get("remindTime");
			remindSwitch = true;
		}

		// Renders the local reminder state and the defaults before the server reply arrives; the
		// fetch callback calls resetView again with the server values.
		resetView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.checkinLimitSwitch:
			// Each tap flips the current flag; resetView calls the same method with the unflipped
			// value to redraw.
			changeCheckinlimit(!checkinLimit);
			break;
		case R.id.checkinTimeLayout:
			showSelectTime();
			break;
		case R.id.checkinPlaceLayout:
			Bundle bundle = new Bundle();
			LocationMarkerAMapActivity.showActivity(getActivity(), bundle);
			break;
		case R.id.checkinSexLayout:
			showSelectSex();
			break;
		case R.id.checkinRemindSwitch:
			changeCheckinRemind(!remindSwitch);
			break;
		case R.id.checkinRemindLayout:
			showSelectRemindTime();
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch(requestCode){
		case 116:// 打卡地点选择
			if(resultCode == RESULT_OK && data != null){
				checkinLocationRange = data.getStringExtra("checkinLocationRange");
				checkinLocationAddressRange = data.getStringExtra("checkinLocationAddressRange");
				checkinLocationAddress = data.getStringExtra("checkinLocationAddress");
				checkinLocationLatitue = data.getStringExtra("checkinLocationLatitue");
				checkinLocationLongitude = data.getStringExtra("checkinLocationLongitude");
				resetCheckinPlaceText();
			}
			break;
		case 115:// 时间选择
			if(resultCode == RESULT_OK && data != null){
				String dt =  data.getStringExtra("dateTime");
				// All three time pickers share request code 115, so datePickerType, set just
				// before the picker opened, decides which field the result fills; e.g. after
				// choosing 结束时间 it is 2 and the value goes to endTime.
				if(datePickerType==datePickerType_remind){
					remindTime = dt;
					// Re-running the switch logic with its current value passes the new time on to
					// the alarm.
					changeCheckinRemind(remindSwitch);
				}else if(datePickerType == datePickerType_start){
					startTime = dt;
				}else if(datePickerType == datePickerType_end){
					endTime = dt;
				}
				resetTime();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	//打卡提醒
	@SuppressWarnings("deprecation")
	private void changeCheckinRemind(boolean checkRemind){
		remindSwitch = checkRemind;
		// The map is rebuilt on every call from the current channelName and remindTime, which is
		// still null if no time has been chosen; the same map is passed whether the alarm is added
		// or removed.
		Map<String,String> alarmMap = new HashMap<String, String>();
		alarmMap.put("channelId", channelId);
		alarmMap.put("remindTime", remindTime);
		alarmMap.put("title", "打卡提醒");
		alarmMap.put("text", String.format("%s 打卡时间到了", channelName));
		if(checkRemind){
			checkinRemindSwitch.setCompoundDrawablesWithIntrinsicBounds(
					null, null,
					getResources().getDrawable(R.drawable.icon_switch_on), null);
			checkinRemindLayout.setVisibility(View.VISIBLE);
			checkinRemindLine.setVisibility(View.VISIBLE);
			// Because resetView also lands here, every redraw with the switch on hands the alarm
			// to addCheckinAlarm again.
			AlarmManagerUtil.addCheckinAlarm(context,alarmMap);
		}else{
			checkinRemindSwitch.setCompoundDrawablesWithIntrinsicBounds(
					null, null,
					getResources().getDrawable(R.drawable.icon_switch_off), null);
			checkinRemindLayout.setVisibility(View.GONE);
			checkinRemindLine.setVisibility(View.GONE);
			AlarmManagerUtil.removeCheckinAlarm(context,alarmMap);
		}
	}
	
	@SuppressWarnings("deprecation")
	private void changeCheckinlimit(boolean checkinLimit){
		// Only stores the flag and redraws; nothing is sent until the save button runs
		// setChannelExtra.
		this.checkinLimit = checkinLimit;
		if(checkinLimit){
			checkinLimitSwitch.setCompoundDrawablesWithIntrinsicBounds(
					null, null,
					getResources().getDrawable(R.drawable.icon_switch_on), null);
			channelSettingLayout.setVisibility(View.VISIBLE);
		}else{
			checkinLimitSwitch.setCompoundDrawablesWithIntrinsicBounds(
					null, null,
					getResources().getDrawable(R.drawable.icon_switch_off), null);
			channelSettingLayout.setVisibility(View.GONE);
		}
	}
	
	final int datePickerType_start = 1;
	final int datePickerType_end = 2;
	final int datePickerType_remind = 3;
	/**
	 * Shared by the picker launchers and onActivityResult; it keeps the last value set, so only
	 * one pending time pick is tracked at a time.
	 */
	int datePickerType;//1=开始，2=结束，3=提醒

	private void showSelectRemindTime(){
		datePickerType = datePickerType_remind;
		DateTimePicker.show(getActivity(), remindTime);
	}

	private void showSelectTime(){
		SPActionSheet menuView = new SPActionSheet(this);
		menuView.setCancelButtonTitle("取消");
		menuView.addItem("开始时间",
				new MenuItemClickListener() {
					
					@Override
					public void onItemClick() {
						datePickerType = datePickerType_start;
						DateTimePicker.show(getActivity(), startTime);
					}
		});
		menuView.addItem("结束时间",
				new MenuItemClickListener() {
					
					@Override
					public void onItemClick() {
						datePickerType = datePickerType_end;
						DateTimePicker.show(getActivity(), endTime);
					}
		});
		menuView.addItem("不限",
				new MenuItemClickListener() {
					
					@Override
					public void onItemClick() {
						// Clearing both ends means no time window; setChannelExtra then skips the
						// order check and sends the empty strings.
						startTime = "";
						endTime = "";
						resetTime();
					}
		});
		menuView.setCancelableOnTouchMenuOutside(true);
		menuView.showMenu();
	}
	
	private void showSelectSex(){
		SPActionSheet menuView = new SPActionSheet(this);
		menuView.setCancelButtonTitle("取消");
		menuView.addItem("不限",
				new MenuItemClickListener() {
					
					@Override
					public void onItemClick() {
						sexLimit = SEXLIMIT_NONE;// 用户性别限制(0:男，1:女，2:不限制)
						resetCheckinSexText();
					}
		});
		menuView.addItem("男",
				new MenuItemClickListener() {
					
					@Override
					public void onItemClick() {
						sexLimit = SEXLIMIT_MALE;// 用户性别限制(0:男，1:女，2:不限制)
						resetCheckinSexText();
					}
		});
		menuView.addItem("女",
				new MenuItemClickListener() {
					
					@Override
					public void onItemClick() {
						sexLimit = SEXLIMIT_FEMALE;// 用户性别限制(0:男，1:女，2:不限制)
						resetCheckinSexText();
					}
		});
		menuView.setCancelableOnTouchMenuOutside(true);
		menuView.showMenu();
	}
	
	private void resetCheckinPlaceText(){
		// A place shows its short address only when latitude, longitude and short address are all
		// non-empty; otherwise the text becomes 不限 only if the range is also empty, and a range
		// without coordinates keeps the previous text.
		if(checkinLocationLatitue != null
				&& !checkinLocationLatitue.equals("")
				&& checkinLocationLongitude != null
				&& !checkinLocationLongitude.equals("")
				&& checkinLocationAddressRange != null
				&& !checkinLocationAddressRange.equals("")){
			checkinPlaceText.setText(checkinLocationAddressRange);
		}else if(checkinLocationRange == null || checkinLocationRange.equals("")){
			checkinPlaceText.setText("不限");
		}
	}
	
	private void resetCheckinSexText(){
		switch(sexLimit){
		case SEXLIMIT_MALE:
			checkinSexText.setText("男");
			break;
		case SEXLIMIT_FEMALE:
			checkinSexText.setText("女");
			break;
		case SEXLIMIT_NONE:
			checkinSexText.setText("不限");
			break;
		}
	}
	
	// 重新设置打卡时间
		public void resetTime() {
			String checkinTime = "不限";

			// Either end alone is enough to show a range; e.g. start 08:00 with no end yields
			// "08:00 - ", while both empty keeps 不限.
			if((startTime != null && !startTime.equals(""))
					|| (endTime != null && !endTime.equals(""))){
				checkinTime = String.format("%s - %s", (startTime != null && !startTime.equals("") ? startTime : ""), (endTime != null && !endTime.equals("") ? endTime : ""));
			}
			
			checkinTimeText.setText(checkinTime);

			checkinRemindText.setText(remindTime != null && !remindTime.equals("") ? remindTime : "未设定");
			
			checkinTimeEnableText.setText(String.format("可打卡时间 %s", checkinTime));
			// The enable text is filled here but stays hidden.
			checkinTimeEnableText.setVisibility(View.GONE);
			
			
		}
	
	/**
	 * Redraws every section from the fields; it runs from DataInit and again after the server
	 * reply, and each run re-applies the reminder alarm through changeCheckinRemind.
	 */
	private void resetView(){
		changeCheckinlimit(checkinLimit);
		changeCheckinRemind(remindSwitch);
		resetTime();
		resetCheckinSexText();
		resetCheckinPlaceText();
	}
	
	// 获取频道扩展信息
		private void getChannelExtra() {
			showProgressDialog();
			Map<String, String> urlParam = new HashMap<String, String>();
			urlParam.put("channelId", channelId);
			urlParam.put("channelType", String.valueOf(channelType));
			urlParam.put("userId", String.valueOf(LuckyApplication.id));
			SysEng.getInstance().requestUrl(this,
					ApiAddressHelper.getCommunityGetChannelExtra(), urlParam,
					new INotifRequestChanged() {
						@Override
						public int onRequestFinish(int retCode,
								Map<String, Object> value, String Json,
								Map<String, String> param) {
							hideProgressDialog();
							// The reply is expected to hold a detail map; its values overwrite
							// whatever the user or the defaults had set, and resetView then shows
							// them.
							Map<String,Object> detailMap = (Map<String,Object>)value.get("detail");
							// Only the exact string 1 turns the limit on; a missing or different
							// value leaves it off.
							checkinLimit = "1".equals(detailMap.get("enableCheckInLimit"));// 是否启用记卡限制
							startTime = (String)detailMap.get("checkinBeginTime");// 打卡开始时间
							endTime = (String)detailMap.get("checkinEndTime");// 打卡结束时间
							// A missing sex value falls back to no restriction, so the sex row has
							// a known case to render.
							sexLimit = detailMap.get("checkinSex") != null ? (String)detailMap.get("checkinSex") : SEXLIMIT_NONE;// 用户性别限制
							checkinLocationLatitue = (String)detailMap.get("checkinLocationLatitue");
							checkinLocationLongitude = (String)detailMap.get("checkinLocationLongitude");
							checkinLocationAddress = (String)detailMap.get("checkinLocationAddress");
							checkinLocationAddressRange = (String)detailMap.get("checkinLocationAddressRange");
							checkinLocationRange = (String)detailMap.get("checkinLocationRange");
							resetView();
							return 0;
						}

						@Override
						public int onRequestError(int code, String msg) {
							Common.ShowInfo(getActivity(), msg);
							hideProgressDialog();
							return 0;
						}
					});
		}

		// 设置频道扩展信息
		private void setChannelExtra() {
			Map<String, String> urlParam = new HashMap<String, String>();
			urlParam.put("channelId", channelId);
			urlParam.put("channelType", String.valueOf(channelType));
			urlParam.put("userId", String.valueOf(LuckyApplication.id));
			// Validation runs before the progress dialog opens, so an early return leaves no
			// dialog to hide.
			if(checkinLimit){
				urlParam.put("enableCheckInLimit", "1");

				// A half-filled window is rejected: an end time on its own asks for a start, and a
				// start on its own asks for an end.
				if((startTime == null || startTime.equals(""))
						&& (endTime != null && !endTime.equals(""))){
					Common.ShowInfo(getActivity(), "请选择开始时间");
					return;
				}
				if((startTime != null && !startTime.equals("")) &&
						(endTime == null || endTime.equals(""))){
					Common.ShowInfo(getActivity(), "请选择结束时间");
					return;
				}
				if((startTime != null && !startTime.equals(""))
						|| (endTime != null && !endTime.equals(""))){
					// By this point both ends are non-empty; the check compares strings, which
					// matches time order only when both share one fixed-width format, e.g. 09:00
					// against 08:30 is positive and is rejected.
					if(startTime.compareTo(endTime) > 0){
						Common.ShowInfo(getActivity(), "开始时间不能大于结束时间");
						return ;
					}
				}
				

				urlParam.put("checkinBeginTime", startTime);
				urlParam.put("checkinEndTime", endTime);

				urlParam.put("checkinSex", sexLimit);
				
				// Place fields go out only when a range is set; otherwise the request carries no
				// place at all.
				if(checkinLocationRange != null && !checkinLocationRange.equals("")){
					urlParam.put("checkinLocationLatitue", checkinLocationLatitue);
					urlParam.put("checkinLocationLongitude", checkinLocationLongitude);
					urlParam.put("checkinLocationAddress", checkinLocationAddress);
					urlParam.put("checkinLocationAddressRange", checkinLocationAddressRange);
					urlParam.put("checkinLocationRange", checkinLocationRange);
				}
			}else{
				// With the limit off, the time, sex and place fields are left out of the request.
				urlParam.put("enableCheckInLimit", "0");
			}
			
			showProgressDialog();
			SysEng.getInstance().requestUrl(this,
					ApiAddressHelper.getCommunitySetChannelExtra(), urlParam,
					new INotifRequestChanged() {
						@Override
						public int onRequestFinish(int retCode,
								Map<String, Object> value, String Json,
								Map<String, String> param) {
							hideProgressDialog();
							// Success is reported without a new fetch, so the screen keeps the
							// values the user entered.
							Common.ShowInfo(getActivity(), "设置成功");
							return 0;
						}

						@Override
						public int onRequestError(int code, String msg) {
							Common.ShowInfo(getActivity(), msg);
							hideProgressDialog();
							return 0;
						}
					});

		}
}
