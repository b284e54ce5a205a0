/*
 * Shows the user's channels in one list with three tabs: created, subscribed and browsed. The int
 * field type picks the tab, and getRequestUrl, getRequestParam and refreshComplete all branch on
 * it, so changeType must update it before clearing the adapter and calling firstRefresh. For each
 * tab, refreshComplete caches the server's cursorTime under a "flag_" key, and the next
 * getRequestParam sends it back. Every getRequestUrl call also fetches new-data counts through
 * NewDataInfoUtil and marks tabs with a red tip via updateTabTip.
 */
package com.fz.ilucky;

import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

import com.fz.ilucky.adapter.BaseListAdapter;
import com.fz.ilucky.adapter.ChannelListAdapter;
import com.fz.ilucky.apiHelper.NewDataInfoUtil;
import com.fz.ilucky.community.ContentListActivity;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.Common;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 我的频道列表
 */
public class MyChannelListActivity extends BaseListActivity<Map<String, Object>> implements View.OnClickListener {

    /**
     * Tab ids compared against type; the numeric order does not follow screen order, since the
     * center tab is TYPE_SUBSCRIBE (2) and the right tab is TYPE_BROWSED (3).
     */
    final static private int TYPE_CREATE = 1, TYPE_SUBSCRIBE = 2, TYPE_BROWSED = 3;

    Button tabLeft, tabCenter, tabRight;
    /**
     * Loaded once in AppInit and reused by updateTabTip on every count result, so no drawable is
     * fetched per update.
     */
    Drawable tab_tip_none, tab_tip_red;
    /**
     * Kept so getRequestParam can read the last loaded item for paging and changeType can clear
     * the list.
     */
    ChannelListAdapter myAdapter;

    /**
     * Current tab; starts as TYPE_CREATE in AppInit and changes only through changeType.
     */
    int type;

    public static void ShowActivity(FragmentActivity context) {
        Common.toActivity(context, MyChannelListActivity.class);
    }

    @Override
    public void AppInit() {
        setContentView(R.layout.activity_mychannel_list);
        type = TYPE_CREATE;
        tab_tip_none = getResources().getDrawable(R.drawable.tab_tip_none);
        tab_tip_red = getResources().getDrawable(R.drawable.tab_tip_red);
    }

    @Override
    public void ViewInit() {
        super.ViewInit();

        tabLeft = (Button) findViewById(R.id.tabLeft);
        tabCenter = (Button) findViewById(R.id.tabCenter);
        tabRight = (Button) findViewById(R.id.tabRight);
    }

    @Override
    protected void ViewListen() {
        super.ViewListen();
        tabLeft.setOnClickListener(this);
        tabCenter.setOnClickListener(this);
        tabRight.setOnClickListener(this);

    }

    @Override
    public BaseListAdapter<Map<String, Object>> getAdapter() {
        myAdapter = new ChannelListAdapter(this);
        return myAdapter;
    }

    /**
     * Besides choosing the endpoint, this starts an asynchronous unread-count request, so tab tips
     * refresh whenever a URL is asked for. Any type other than CREATE or BROWSED falls through to
     * the subscribe list.
     */
    @Override
    public String getRequestUrl() {
        getUnreadCount();
        return type == TYPE_CREATE ? ApiAddressHelper.getChannelListByUser()
            : type == TYPE_BROWSED ? ApiAddressHelper.getCommunityGetChannelListByUserBrowsed()
            : ApiAddressHelper.getChannelListBySubscribe();
    }

    @Override
    public Map<String, String> getRequestParam(boolean isMore) {
        Map<String, String> param = new HashMap<String, String>();
        // Paging uses the last loaded item as a cursor: its updateTime and ID become beginTime and
        // beginId. On a first load, or when the adapter is empty, both are omitted.
        if (isMore && myAdapter.getCount() > 0) {
            Map<String, Object> item = myAdapter.getLastItem();
            param.put("beginTime", (String) item.get("updateTime"));
            param.put("beginId", (String) item.get("ID"));
        }

        param.put("gameUserId", String.valueOf(LuckyApplication.id));
        param.put("userId", String.valueOf(LuckyApplication.id));
        String cursorTime = "";
        // The key is "flag_" plus the NewDataInfoType of the current tab, the same key
        // refreshComplete writes. For example, on the subscribe tab the cursor saved by the
        // previous subscribe response is sent back.
        switch (type) {
            case TYPE_CREATE:
                cursorTime = Common
                    .GetCache(getActivity(), "flag_" + NewDataInfoUtil.NewDataInfoType.channelGetChannelListByUser.getType());
                break;
            case TYPE_SUBSCRIBE:
                cursorTime = Common.GetCache(getActivity(), "flag_" + NewDataInfoUtil.NewDataInfoType.channelGetChannelListBySubscribe.getType());
                break;
            case TYPE_BROWSED:
                cursorTime = Common
                    .GetCache(getActivity(), "flag_" + NewDataInfoUtil.NewDataInfoType.channelGetChannelListByUserBrowsed.getType());
                break;
        }
        param.put("cursorTime", cursorTime);
        return param;
    }

    @Override
    public List<Map<String, Object>> refreshComplete(Map<String, Object> value) {
        // The response carries both the new cursor and the rows under "detail". The cursor is
        // stored per tab so the other tabs keep their own values.
        Map<String, Object> detailMap = (Map<String, Object>) value.get("detail");
        String cursorTime = (String) detailMap.get("cursorTime");
        switch (type) {
            case TYPE_CREATE:
                Common.SetCache(getActivity(), "flag_" + NewDataInfoUtil.NewDataInfoType.channelGetChannelListByUser.getType(), cursorTime);
                break;
            case TYPE_SUBSCRIBE:
                Common.SetCache(getActivity(), "flag_" + NewDataInfoUtil.NewDataInfoType.channelGetChannelListBySubscribe.getType(), cursorTime);
                break;
            case TYPE_BROWSED:
                Common.SetCache(getActivity(), "flag_" + NewDataInfoUtil.NewDataInfoType.channelGetChannelListByUserBrowsed.getType(), cursorTime);
                break;
        }
        List<Map<String, Object>> resultList = (List<Map<String, Object>>) detailMap.get("channelList");
        return resultList;
    }

    @Override
    public String getNoMoreText() {
        return "没有更多数据了";
    }

    @Override
    public String getTitleText() {
        return "我的频道";
    }

    @Override
    public void onItemClick(Map<String, Object> item) {
        // Opens the channel's content list with the channelId, channelName and channelType values
        // of the tapped row.
        ContentListActivity.ShowActivity(this, item.get("channelId"), item.get("channelName"), item.get("channelType"));
    }

    /**
     * Left maps to created, center to subscribed, right to browsed.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tabLeft:
                changeType(TYPE_CREATE);
                break;
            case R.id.tabRight:
                changeType(TYPE_BROWSED);
                break;
            case R.id.tabCenter:
                changeType(TYPE_SUBSCRIBE);
                break;
        }
    }

    private void changeType(int type) {
        // Tapping the tab that is already selected does nothing, so no extra reload happens.
        if (this.type != type) {
            // Exactly one tab gets its select background and color, and the other two get the
            // unselect styles.
            if (type == TYPE_CREATE) {
                tabLeft.setBackgroundResource(R.drawable.tab_left_select);
                tabLeft.setTextColor(getResources().getColor(R.color.tab_btn_select_color));
                tabCenter.setBackgroundResource(R.drawable.tab_center_uselect);
                tabCenter.setTextColor(getResources().getColor(R.color.tab_btn_uselect_color));
                tabRight.setBackgroundResource(R.drawable.tab_right_uselect);
                tabRight.setTextColor(getResources().getColor(R.color.tab_btn_uselect_color));
            } else if (type == TYPE_SUBSCRIBE) {
                tabLeft.setBackgroundResource(R.drawable.tab_left_uselect);
                tabLeft.setTextColor(getResources().getColor(R.color.tab_btn_uselect_color));
                tabCenter.setBackgroundResource(R.drawable.tab_center_select);
                tabCenter.setTextColor(getResources().getColor(R.color.tab_btn_select_color));
                tabRight.setBackgroundResource(R.drawable.tab_right_uselect);
                tabRight.setTextColor(getResources().getColor(R.color.tab_btn_uselect_color));
            } else {
                tabLeft.setBackgroundResource(R.drawable.tab_left_uselect);
                tabLeft.setTextColor(getResources().getColor(R.color.tab_btn_uselect_color));
                tabCenter.setBackgroundResource(R.drawable.tab_center_uselect);
                tabCenter.setTextColor(getResources().getColor(R.color.tab_btn_uselect_color));
                tabRight.setBackgroundResource(R.drawable.tab_right_select);
                tabRight.setTextColor(getResources().getColor(R.color.tab_btn_select_color));
            }
            // type is set before clearing and firstRefresh so that the reload requests the new
            // tab's URL and cursor key. Clearing first also keeps the old tab's rows from showing
            // under the new tab.
            this.type = type;
            myAdapter.clearData();
            myAdapter.notifyDataSetChanged();
            firstRefresh();
        }
    }

    private void getUnreadCount() {
        // The callback reads one count per NewDataInfoType and routes each to its tab: by-user to
        // left, subscribe to center, browsed to right.
        NewDataInfoUtil.getChannelNewDataInfo(getActivity(), new NewDataInfoUtil.NewDataInfoCallback() {
            @Override
            public void success(Map<String, String> result) {
                String channelGetChannelListByUser = result.get(NewDataInfoUtil.NewDataInfoType.channelGetChannelListByUser.getType());
                String channelGetChannelListByUserBrowsed =
                    result.get(NewDataInfoUtil.NewDataInfoType.channelGetChannelListByUserBrowsed.getType());
                String channelGetChannelListBySubscribe =
                    result.get(NewDataInfoUtil.NewDataInfoType.channelGetChannelListBySubscribe.getType());

                updateTabTip(tabLeft, channelGetChannelListByUser);
                updateTabTip(tabCenter, channelGetChannelListBySubscribe);
                updateTabTip(tabRight, channelGetChannelListByUserBrowsed);
            }
        });
    }

    public void updateTabTip(Button label, String count) {
        // A tip is shown only for a non-empty count other than the exact string "0". For example,
        // "3" puts tab_tip_none on the left and tab_tip_red on the right, while null, "" or "0"
        // removes all drawables.
        if (StringUtils.isNotEmpty(count) && !"0".equals(count)) {
            label.setCompoundDrawablesWithIntrinsicBounds(tab_tip_none, null, tab_tip_red, null);
        } else {
            label.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }
}
