/*
 * Reward (打赏) screen aimed at one user. It supplies the endpoints and parameters that the
 * RewardActivity base asks for through these overrides, and it adds the target user id as
 * targetUid to both the submit and the list requests.
 */
package com.fz.ilucky.community;

import android.content.Context;
import android.os.Bundle;

import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.Common;

import java.util.HashMap;
import java.util.Map;

public class UserInfoRewardActivity extends RewardActivity{
	String userId;
	/**
	 * Launches exactly as show does. Request code 121 lets the caller tell this screen's result
	 * apart.
	 */
	public static void showByH5(Context context,String userId,String nickName){
		show(context, userId, nickName);
	}
	public static void show(Context context,String userId,String nickName){
		Bundle bundle=new Bundle();
		bundle.putString("userId", userId);
		bundle.putString("nickName", nickName);
		Common.toActivityForResult(context, UserInfoRewardActivity.class, 121, bundle);
	}

	@Override
	protected void IntentInit() {
		super.IntentInit();
		Bundle bundle=getIntent().getExtras();
		// Only userId is read here; nickName stays in the intent extras.
		userId=bundle.getString("userId");
	}

	@Override
	public String getRewardSubmitUrl() {
		return ApiAddressHelper.getCommunityUserInfoReward();
	}
	@Override
	public Map<String, String> getRewardSubmiExtraParams(Map<String, String> param) {
		param.put("targetUid", userId);
		return param;
	}
	@Override
	public String getRequestUrl() {
		return ApiAddressHelper.getCommunityUserInfoRewardList();
	}
	@SuppressWarnings("unchecked")
	@Override
	public Map<String, String> getRequestParam(boolean isMore) {
		Map<String, String> param=new HashMap<String, String>();
		// Paging: the next page starts after the adapter's last item and passes that item's ID and
		// updateTime as beginId and beginTime. The first page sends only targetUid.
		if(isMore){
			Map<String, Object> lastItem=(Map<String, Object>) myAdapter.getLastItem();
			param.put("beginId", (String)lastItem.get("ID"));
			param.put("beginTime", (String)lastItem.get("updateTime"));
		}
		param.put("targetUid", userId);
		return param;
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
