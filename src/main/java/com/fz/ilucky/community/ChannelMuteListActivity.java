/*
 * Shows which users are muted in one channel and lets the current user mute everyone or lift a
 * mute. The list is fetched from the server and reshaped so a synthetic everyone row always sits
 * first, then handed to ChannelMuteListAdapter. Tapping a row goes through updateMute, which
 * either opens the mute dialog or asks to confirm an unmute. Both the mute and the unmute request
 * reload the list on success, so the screen follows the server after each change. The channelId
 * read from the intent is sent with every request, and LuckyApplication.id is sent as the acting
 * user.
 */
package com.fz.ilucky.community;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.syseng.SysEng;
import com.fz.ilucky.BaseActivity;
import com.fz.ilucky.LuckyApplication;
import com.fz.ilucky.R;
import com.fz.ilucky.adapter.ChannelMuteListAdapter;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.INotifRequestChanged;
import com.fz.ilucky.view.TopView;
import com.fz.ilucky.widget.MyDialog;
import com.fz.ilucky.widget.SPActionSheet;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 频道禁言列表
 */
public class ChannelMuteListActivity extends BaseActivity implements View.OnClickListener{

	private Button backBtn;
	private TopView topView;
	private ListView listView;
	private ChannelMuteListAdapter adapter;
	/**
	 * Channel whose mutes are listed; read from the intent extra of the same key and sent with
	 * every request below.
	 */
	private String channelId;
	
	/**
	 * Starts this screen for one channel; the id travels as the channelId extra that IntentInit
	 * reads back.
	 */
	public static void showActivity(Context context,String channelId){
		 Bundle extras = new Bundle();
		 extras.putString("channelId", channelId);
		 Common.toActivity(context, ChannelMuteListActivity.class, extras);
	}
	
	@Override
	protected void IntentInit() {
		super.IntentInit();
		channelId = getIntent().getStringExtra("channelId");
	}

	@Override
	protected void ViewInit() {
		super.ViewInit();
		setContentView(R.layout.activity_channel_mute_list);
		
		initTopView();
		
		listView = (ListView) findViewById(R.id.muteListView);
		adapter = new ChannelMuteListAdapter(context);
		listView.setAdapter(adapter);
		
	}

	private void initTopView() {
		topView = (TopView)findViewById(R.id.topView);		
		topView.selectView(TopView.VIEW_BACK);
		topView.setTitle("禁言列表");
		findViewById(R.id.backBtn).setOnClickListener(this);
	}

	@Override
	protected void DataInit() {
		super.DataInit();
		// Needs channelId from IntentInit and the adapter from ViewInit to be set already, because
		// the response callback writes straight into the adapter.
		getChannelMuteList();
	}

	@Override
	protected void ViewListen() {
		super.ViewListen();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> listview, View arg1, int position,
					long arg3) {
				// Rows are the maps from the list response, plus the synthetic everyone row at
				// position 0.
				@SuppressWarnings("unchecked")
				Map<String,Object> map = (Map<String, Object>) adapter.getItem(position);
				updateMute(map);
			}
		});
	}

	/**
	 * Chooses the action for a tapped row. The everyone row (userId "0") with an empty ID means no
	 * channel-wide mute is active, so the mute dialog opens for userId "0". With an ID it holds an
	 * active mute that can be lifted. Any other row is an individual mute and always goes to the
	 * unmute confirmation with its ID.
	 */
	protected void updateMute(Map<String, Object> map) {
		String userId = (String) map.get("userId");
		String ID = (String) map.get("ID");
		if("0".equals(userId)){
			if(StringUtils.isEmpty(ID)){
				showChannelMuteDialog("0");
			}else{
				delChannelMuteConfirm(ID);
			}
		}else{
			delChannelMuteConfirm(ID);
		}
	}
	
	/**
	 * Loads the mute records for channelId. The response's detail.messageList is reordered so the
	 * channel-wide record, if any, becomes the first row, and then it replaces the adapter's data.
	 */
	private void getChannelMuteList(){
		Map<String, String> params = new HashMap<String, String>();
		params.put("channelId", channelId);
		params.put("userId", String.valueOf(LuckyApplication.id));
		SysEng.getInstance().requestUrl(context, ApiAddressHelper.getCommunityGetChannelMuteList(), params, new INotifRequestChanged() {
			
			@SuppressWarnings("unchecked")
			@Override
			public int onRequestFinish(int retCode, Map<String, Object> value,
					String Json, Map<String, String> param) {
				List<Map<String, Object>> messageList = (List<Map<String, Object>>) ((Map<String, Object>)value.get("detail")).get("messageList");
				String ID = "";
				String reason = "";
				String endTime = "";
				
				// Index of the record whose userId is "0". If several match, the loop keeps the
				// last one, and only that one is removed below.
				int allMuteIndex = -1;
				// 取出全部禁言
				for (int i = 0; i < messageList.size(); i++) {
					Map<String, Object> map = messageList.get(i);
					if("0".equals((String)map.get("userId"))){
						allMuteIndex = i;
						ID = (String) map.get("ID");
						reason = (String) map.get("reason");
						endTime = (String) map.get("endTime");
					}
				}
				if(allMuteIndex >= 0){
					messageList.remove(allMuteIndex);
				}
				// The everyone row is always added first, even when there is no channel-wide
				// record; in that case ID, reason and endTime stay empty strings, which updateMute
				// reads as not muted. Example: [A, {userId 0, ID 5}, B] becomes [everyone with ID
				// 5, A, B].
				messageList.add(0, getAllMuteItem(ID, reason, endTime));
				adapter.setData(messageList);
				adapter.notifyDataSetChanged();
				return 0;
			}
			
			@Override
			public int onRequestError(int code, String msg) {
				Common.ShowInfo(getActivity(), msg);
				return 0;
			}
		});
	}

	/**
	 * Builds the everyone row with the same keys as a server mute record, with userId fixed to "0"
	 * so that updateMute and the list loader can recognise it.
	 */
	private Map<String, Object> getAllMuteItem(String ID, String reason, String endTime) {
		Map<String,Object> allMuteItem = new HashMap<String,Object>();
		allMuteItem.put("ID", ID);
		allMuteItem.put("userId", "0");
		allMuteItem.put("nickName", "所有人");
		allMuteItem.put("headIconUrl", "没有地址");
		allMuteItem.put("channelId", channelId);
		allMuteItem.put("reason", reason);
		allMuteItem.put("endTime", endTime);
		return allMuteItem;
	}

	/**
	 * Opens the mute dialog for actionUserId. The chosen duration lives in muteTimeText's tag as a
	 * string of seconds, while its text is only the label; the confirm handler reads the tag when
	 * sending.
	 */
	private void showChannelMuteDialog(final String actionUserId) {
		
		View contentView =  LayoutInflater.from(getActivity()).inflate(R.layout.dialog_channel_mute, null);
		LinearLayout muteLayout = (LinearLayout) contentView.findViewById(R.id.muteLayout);
		final TextView muteTimeText = (TextView) contentView.findViewById(R.id.muteTimeText);
		final EditText muteReasonText = (EditText) contentView.findViewById(R.id.muteReasonText);
		
		// 默认禁言一天
		muteTimeText.setText("一天");
		// One day in seconds: 24*60*60 = 86400.
		muteTimeText.setTag(String.valueOf(24*60*60));
		
		muteLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 显示禁言选择:一天 一周 两周
				showMuteActionSheet(muteTimeText);
			}
		});
		
		MyDialog.Builder builder = new MyDialog.Builder(getActivity());
		builder.setTitle("禁言");
		builder.setContentView(contentView);
		// The button added with setNegativeButton carries the confirm label and sends the mute
		// request with the current tag and reason text. The one set with setPositiveButton only
		// closes the dialog.
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {	
				setChannelMute(actionUserId, (String)muteTimeText.getTag(),muteReasonText.getText().toString());
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();	
	}
	
	/**
	 * Lets the user pick one day, one week or two weeks. Each choice updates both the label and
	 * the seconds tag so the two stay in step. One week is 604800 seconds and two weeks is
	 * 2*7*86400 = 1209600.
	 */
	private void showMuteActionSheet(final TextView muteTimeText) {
		// 显示下拉框
		SPActionSheet menuView = new SPActionSheet(getActivity());
		menuView.setCancelButtonTitle("取消");
		menuView = menuView.addItem("一天",new SPActionSheet.MenuItemClickListener() {
			
			@Override
			public void onItemClick() {
				muteTimeText.setText("一天");
				muteTimeText.setTag(String.valueOf(24*60*60));
			}
		});
		menuView = menuView.addItem("一周",new SPActionSheet.MenuItemClickListener() {
			
			@Override
			public void onItemClick() {
				muteTimeText.setText("一周");
				muteTimeText.setTag(String.valueOf(7*24*60*60));
			}
		});
		menuView = menuView.addItem("两周",new SPActionSheet.MenuItemClickListener() {
			
			@Override
			public void onItemClick() {
				muteTimeText.setText("两周");
				muteTimeText.setTag(String.valueOf(2*7*24*60*60));
			}
		});
		menuView.setCancelableOnTouchMenuOutside(true);
		menuView.showMenu();
	}

	/**
	 * Sends the mute request. duration is seconds as a string, and reason may be empty text from
	 * the dialog. A non-zero retCode shows a failure message; success reloads the list so the
	 * everyone row picks up the new record's ID.
	 */
	private void setChannelMute(String actionUserId,String duration,String reason){
		Map<String, String> urlParam = new HashMap<String, String>();
		urlParam.put("channelId", channelId);// 此频道
		urlParam.put("userId", String.valueOf(LuckyApplication.id));// 操作人
		urlParam.put("actionUserId", actionUserId);//被禁言人
		urlParam.put("duration", duration);//禁言时长(秒)
		urlParam.put("reason", reason);//禁言理由

		String url = ApiAddressHelper.getCommunityAddChannelMute();
		SysEng.getInstance().requestUrl(getActivity(), url, urlParam,
				new INotifRequestChanged() {
					@Override
					public int onRequestFinish(int retCode,
							Map<String, Object> value, String Json,
							Map<String, String> param) {
						if (retCode != 0) {
							Common.ShowInfo(getActivity(), "失败");
							return 0;
						}
						Common.ShowInfo(getActivity(), "禁言成功");
						getChannelMuteList();
						return 0;
					}

					@Override
					public int onRequestError(int code, String msg) {
						Common.ShowInfo(getActivity(),msg);
						return 0;
					}
				});
	
	}
	
	/**
	 * Lifts the mute record with this ID and reloads on success. When the everyone mute is
	 * removed, its row comes back with an empty ID, so the next tap on it opens the mute dialog
	 * again.
	 */
	private void delChannelMute(String ID){
		Map<String, String> urlParam = new HashMap<String, String>();
		urlParam.put("channelId", channelId);
		urlParam.put("ID", ID);
		urlParam.put("userId", String.valueOf(LuckyApplication.id));//管理员

		String url = ApiAddressHelper.getCommunityDelChannelMute();
		SysEng.getInstance().requestUrl(getActivity(), url, urlParam,
				new INotifRequestChanged() {
					@Override
					public int onRequestFinish(int retCode,
							Map<String, Object> value, String Json,
							Map<String, String> param) {
						if (retCode != 0) {
							Common.ShowInfo(getActivity(), "失败");
							return 0;
						}
						Common.ShowInfo(getActivity(), "取消禁言成功");
						getChannelMuteList();
						return 0;
					}

					@Override
					public int onRequestError(int code, String msg) {
						Common.ShowInfo(getActivity(),msg);
						return 0;
					}
				});
	
	}
	
	/**
	 * Asks before unmuting. The dialog is dismissed before the delete request starts, and the
	 * cancel button only closes it.
	 */
	private void delChannelMuteConfirm(final String ID){
		
		MyDialog.Builder builder = new MyDialog.Builder(getActivity());
		builder.setTitle("确定要取消禁言吗？");
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				delChannelMute(ID);
			}
		});
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();	
	}
	
	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener, in initTopView.
		switch (v.getId()) {
		case R.id.backBtn:
			backEvent();
			break;

		default:
			break;
		}
	}


}
