/*
 * Shows a paged list of the users who won awards in one channel. showActivity passes the
 * channelId, and IntentInit stores it for every page request. getRequestParam asks for the next 20
 * rows, starting from the number of rows already loaded. refreshComplete reads the "detail" object
 * of each response, puts its total into the title and returns its "result" list as the rows.
 */
package com.fz.ilucky.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fz.ilucky.BaseListActivity;
import com.fz.ilucky.adapter.BaseListAdapter;
import com.fz.ilucky.adapter.GetChannelAwardUserListAdapter;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.Common;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 *Winners list
 */
public class GetChannelAwardUserListActivity extends BaseListActivity<Map<String, String>> {

	public static void showActivity(Context context,String channelId) {
		Bundle b = new Bundle();
		b.putString("channelId",channelId);
		Common.toActivity(context, GetChannelAwardUserListActivity.class, b);
	}

	String channelId;

	@Override
	protected void IntentInit() {
		super.IntentInit();
		Intent i = getIntent();
		if (i != null) {
			// channelId stays null when there is no intent, and is then sent as the request value
			// as is.
			channelId = i.getStringExtra("channelId");
		}
	}

	@Override
	public String getRequestUrl() {
		return ApiAddressHelper.getCommunityChannelAwardUserList();
	}

	@Override
	public List<Map<String, String>> refreshComplete(Map<String, Object> value) {
		Map<String, Object> detailMap = (HashMap<String, Object>) value.get("detail");
		// The total is expected as a String. For example, "12" gives the title "获奖用户(12)", and a
		// null or empty total leaves the plain title.
		String total = (String) detailMap.get("total");
		if(StringUtils.isNotEmpty(total))
			topView.setTitle(String.format("获奖用户(%s)", total));
		else
			topView.setTitle("获奖用户");

		// The cast is unchecked, so the response must hold a list of string maps under "result".
		return (List<Map<String, String>>) detailMap.get("result");
	}

	@Override
	public Map<String, String> getRequestParam(boolean loadMore) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("channelId", channelId);
		// The offset is the current row count. After 40 rows have loaded, beginIndex is "40" and
		// the request covers rows 40 to 59.
		param.put("beginIndex", String.valueOf(getCount()));
		param.put("rowNumber", "20");
		return param;
	}

	@Override
	public void onItemClick(Map<String, String> item) {
		super.onItemClick(item);
	}

	@Override
	public String getTitleText() {
		return "获奖用户";
	}

	@Override
	public BaseListAdapter<Map<String, String>> getAdapter() {
		return new GetChannelAwardUserListAdapter(getActivity());
	}

}
