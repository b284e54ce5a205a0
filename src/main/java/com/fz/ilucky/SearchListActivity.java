/*
 * Lists channels that match a search name, optionally filtered by channel type and recommend flag.
 * The base list class loads pages using the URL, params, page size and parser given here. Launch
 * extras are read in IntentInit, where -1 means an unset type or listType. Tapping an item opens
 * ContentListActivity for that channel.
 */
package com.fz.ilucky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fz.ilucky.adapter.BaseListAdapter;
import com.fz.ilucky.adapter.ChannelListAdapter;
import com.fz.ilucky.community.ContentListActivity;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.Common;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class SearchListActivity extends BaseListActivity<Map<String, Object>> {

    private String channelName; // 搜索名称
    private int channelType; // 类型
    private int listType = -1;
    private String title;
    private ChannelListAdapter adapter;

    public static void ShowActivity(Context context, String channelName, int channelType) {
        // The empty title is replaced by "搜索结果" in IntentInit, and -1 leaves out recommendFlag.
        ShowActivity(context, channelName, channelType, "", -1);
    }

    /**
     * 显示列表页面
     *
     * @param context
     * @param channelName
     *            搜索名称
     * @param channelType
     *            频道类型
     * @param title
     *            标题
     */
    public static void ShowActivity(Context context, String channelName, int channelType, String title, int listType) {
        Bundle bundle = new Bundle();
        bundle.putString("channelName", channelName);
        bundle.putInt("channelType", channelType);
        bundle.putString("title", title);
        bundle.putInt("listType", listType);
        Common.toActivity(context, SearchListActivity.class, bundle);
    }

    /**
     * 显示列表页面（新开任务）
     *
     * @param context
     * @param channelType
     */
    public static void ShowActivityNewTask(Context context, int channelType) {
        Bundle bundle = new Bundle();
        bundle.putInt("channelType", channelType);
        // No channelName is passed here, so it is read as null and sent as a null channelName
        // param.
        bundle.putBoolean("NEW_TASK", true);
        Common.toActivity(context, SearchListActivity.class, bundle);
    }

    @Override
    protected void IntentInit() {
        Intent intent = getIntent();
        channelName = intent.getStringExtra("channelName");
        // -1 marks the type as unset, and getRequestParam then leaves it out of the request.
        channelType = intent.getIntExtra("channelType", -1);
        title = intent.getStringExtra("title");
        listType = intent.getIntExtra("listType", -1);
        if (StringUtils.isEmpty(title)) {
            title = "搜索结果";
        }
    }

    @Override
    public void onItemClick(Map<String, Object> model) {
        ContentListActivity.ShowActivity(this, model.get("channelId"), model.get("channelName"), model.get("channelType"));
    }

    @Override
    public String getTitleText() {
        return title;
    }

    @Override
    public BaseListAdapter<Map<String, Object>> getAdapter() {
        adapter = new ChannelListAdapter(this);
        return adapter;
    }

    @Override
    public String getRequestUrl() {
        return ApiAddressHelper.getChannelUrl(); // 频道区列表
    }

    @Override
    public Map<String, String> getRequestParam(boolean isMore) {
        Map<String, String> urlParam = new HashMap<String, String>();
        urlParam.put("channelName", channelName);
        if (channelType != -1) {
            urlParam.put("channelType", channelType + "");
        }
        // Paging uses the last loaded item's "ID" as beginId. The cast requires ID to be a String.
        // A first load or an empty list sends no beginId.
        if (isMore && getCount() > 0) {
            Map<String, Object> temp = getLastItem();
            urlParam.put("beginId", (String) temp.get("ID"));
        }
        if (listType != -1) {
            // listType is sent as recommendFlag only when it was given.
            urlParam.put("recommendFlag", String.valueOf(listType));
        }
        return urlParam;
    }

    @Override
    public int getPageSize() {
        // Each request asks for 50 channels.
        return 50;
    }

    @Override
    public List<Map<String, Object>> refreshComplete(Map<String, Object> result) {
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> List = (List<Map<String, Object>>) ((HashMap<String, Object>) result.get("detail")).get("channelList");
        return List;
    }
}
