/*
 * Lists the tasks of one channel, fetched page by page from the community task-list API through
 * BaseListActivity. The channel id and type come in through the intent and are sent with the
 * user's id on every request. A tap on any task returns RESULT_OK to the caller that started this
 * screen for result.
 */
package com.fz.ilucky.community.infosetting;

import android.content.Context;
import android.os.Bundle;

import com.fz.ilucky.BaseListActivity;
import com.fz.ilucky.LuckyApplication;
import com.fz.ilucky.adapter.BaseListAdapter;
import com.fz.ilucky.adapter.ChannelTaskListAdapter;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.Common;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelTaskListActivity extends BaseListActivity<HashMap<String, String>> {

    String channelId;
    int channelType;

    @SuppressWarnings("rawtypes")
    public static void showActivity(Context context, String channelId, int channelType) {
        Bundle b = new Bundle();
        b.putString("channelId", channelId);
        b.putInt("channelType", channelType);
        // Started for result with request code 117; onItemClick answers it with RESULT_OK.
        Common.toActivityForResult(context, ChannelTaskListActivity.class, 117, b);
    }

    @Override
    protected void IntentInit() {
        super.IntentInit();
        channelId = this.getIntent().getStringExtra("channelId");
        // Defaults to 2 when the caller passed no channelType.
        channelType = this.getIntent().getIntExtra("channelType", 2);
    }

    @Override
    public BaseListAdapter<HashMap<String, String>> getAdapter() {
        return new ChannelTaskListAdapter(getActivity());
    }

    @Override
    public String getRequestUrl() {
        return ApiAddressHelper.getCommunityGetTaskList();
    }

    @Override
    public Map<String, String> getRequestParam(boolean isMore) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("channelId", channelId);
        params.put("userId", String.valueOf(LuckyApplication.id));
        params.put("channelType", String.valueOf(channelType));
        // When loading more, the last loaded item's mId is sent as beginId so the next page
        // follows it. A refresh, or an empty list, sends no beginId.
        if (isMore && getCount() > 0) {
            params.put("beginId", getLastItem().get("mId"));
        }
        return params;
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<HashMap<String, String>> refreshComplete(Map<String, Object> result) {
        // The task list sits under detail.taskList in the response map.
        List<HashMap<String, String>> rptList = (List<HashMap<String, String>>)((HashMap<String, Object>)result.get("detail")).get("taskList");
        return rptList;
    }

    @Override
    public String getNoMoreText() {
        return "没有更多数据了";
    }

    @Override
    public String getTitleText() {
        return "任务";
    }

    @Override
    public void onItemClick(HashMap<String, String> item) {
        super.onItemClick(item);
        // Only RESULT_OK is set, with no data, so the caller learns that a task was tapped but not
        // which one.
        setResult(RESULT_OK);
        backEvent();
    }
}
