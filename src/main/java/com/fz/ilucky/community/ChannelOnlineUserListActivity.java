/*
 * Lists the users currently online in one channel by filling in the hooks of BaseListActivity: the
 * adapter, the endpoint, the request parameters and how to pull rows out of a response. Each
 * request carries the channelId taken from the intent.
 */
package com.fz.ilucky.community;

import android.content.Context;
import android.os.Bundle;

import com.fz.ilucky.BaseListActivity;
import com.fz.ilucky.adapter.BaseListAdapter;
import com.fz.ilucky.adapter.UserListAdapter;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.Common;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 在线用户列表
 */
public class ChannelOnlineUserListActivity extends BaseListActivity<Map<String, String>>{

	String channelId;
	
	public static void showActivity(Context context,String channelId){
		 Bundle extras = new Bundle();
		 extras.putString("channelId", channelId);
		 Common.toActivity(context, ChannelOnlineUserListActivity.class, extras);
	}
	
	@Override
	protected void IntentInit() {
		super.IntentInit();
		channelId = getIntent().getStringExtra("channelId");
	}

	@Override
	public BaseListAdapter<Map<String, String>> getAdapter() {
		return new UserListAdapter(getActivity());
	}

	@Override
	public String getRequestUrl() {
		return ApiAddressHelper.getChannelOnlineUsersUrl();
	}

	@Override
	public Map<String, String> getRequestParam(boolean isMore) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("channelId", channelId);
		// When loading more, the last shown user's ID is sent as beginId so the next page
		// continues after it. A first load, or a load with an empty list, sends only channelId.
		if(isMore && getCount() > 0){
			param.put("beginId", getLastItem().get("ID"));
		}
		return param;
	}

	@Override
	public List<Map<String, String>> refreshComplete(Map<String, Object> result) {
		// Rows come from detail.userList of the response.
		List<Map<String, String>> userList = (List<Map<String, String>>) ((HashMap<String, Object>)result.get("detail")).get("userList");
		return userList;
	}

	@Override
	public String getNoMoreText() {
		return "没有更多数据了";
	}

	@Override
	public String getTitleText() {
		return "在线用户";
	}

}
