/*
 * Lists the user's lucky-bag orders in a pull-to-refresh list. ViewInit builds the views, binds
 * the adapter to adviseChannellist and starts the first request, and pull-to-refresh clears that
 * list and requests again. Each response appends its orderList to the same List instance the
 * adapter reads, then notifies the adapter. The activity-level onRequestFinish handles a different
 * kind of response: it shows a message and closes the screen on retCode "0".
 */
package com.fz.ilucky;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.fz.ilucky.adapter.FudaiDetailAdapter;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.INotifRequestChanged;
import com.fz.ilucky.view.MyListView;
import com.fz.ilucky.view.TopView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FudaiDetailActivity extends BaseActivity implements
        View.OnClickListener {
    private Button backBtn;
    private TopView topView;
    private FudaiDetailAdapter adapter;
    private MyListView channellist;
    /**
     * Shared with the adapter. It is cleared and refilled in place rather than replaced, so the
     * adapter keeps seeing the updates.
     */
    private List<Map<String, Object>> adviseChannellist = new ArrayList<Map<String, Object>>();

    MyListView.OnRefreshListener refreshListener = new MyListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Clearing before the request keeps the new rows from being appended after the old
            // ones; the list shows empty until the response arrives.
            adviseChannellist.clear();
            adapter.notifyDataSetChanged();
            getLuckybagOrderList();
        }
    };

    /**
     * Bottom refresh does nothing, so only the first 50 rows are ever requested.
     */
    MyListView.OnRefreshBottomListener bottomListener = new MyListView.OnRefreshBottomListener() {

        @Override
        public void onRefresh() {
        }
    };


    @Override
    public void onClick(View cv) {
        switch (cv.getId()) {
            case R.id.backBtn:
                Common.finish(this);
                break;
            default:
                break;
        }
    }

    @SuppressWarnings("unchecked")
    private void getLuckybagOrderList () {
        Map<String, String> urlParam = new HashMap<String, String>();
        // This is a fixed count of 50 rows, and no offset is sent.
        urlParam.put("rowNumber", "50");
        urlParam.put("token", LuckyApplication.token);
        super.requestUrl(ApiAddressHelper.geLuckybagOrderList(), urlParam, new INotifRequestChanged() {
            @Override
            public int onRequestError(int code, String msg) {
                // The refresh indicator has to be stopped on the error path as well as on success.
                channellist.onRefreshComplete();
                Common.ShowInfo(getApplicationContext(), msg);
                return 0;
            }

            @Override
            public int onRequestFinish(int resultCode, Map<String, Object> value,
                                       String valueJson, Map<String, String> param) {
                Map<String, Object> detail = (Map<String, Object>) value.get("detail");
                // A missing detail, a non-list orderList or an empty list leaves the current rows
                // untouched.
                if (detail != null && detail.get("orderList") instanceof List) {
                    List<Map<String, Object>> orderList = (List<Map<String, Object>>) detail.get("orderList");
                    if (orderList != null && orderList.size() > 0) {
                        adviseChannellist.addAll(orderList);
                        adapter.notifyDataSetChanged();
                    }
                }
                channellist.onRefreshComplete();
                return 0;
            }
        });
    }

    /**
     * Receives results of requests that use the activity itself as the listener. A retCode of "0"
     * shows a success toast and closes the screen, any other value shows retMessage, and a missing
     * retCode throws.
     */
    @Override
    public int onRequestFinish(int resultCode, Map<String, Object> value,
                               String valueJson, Map<String, String> param) {
        String retCode = (String) value.get("retCode");
        if (retCode.equals("0")) {
            Common.ShowInfo(getApplicationContext(), "发送成功");
            Common.finish(this);
        } else {
            String resDesc = (String) value.get("retMessage");
            Common.ShowInfo(getApplicationContext(), resDesc);
        }
        return 0;
    }

    /**
     * Opens the screen with an empty bundle.
     */
    public static void ShowActivity(Context con) {
        Bundle bundle = new Bundle();
        Common.toActivity(con, FudaiDetailActivity.class, bundle);
    }

    @Override
    protected void ViewInit() {
        setContentView(R.layout.activity_fudaidetail);

        backBtn = (Button) findViewById(R.id.backBtn);
        topView = (TopView) findViewById(R.id.topView);
        topView.selectView(TopView.VIEW_BACK);
        topView.setTitle("订单详情");
        backBtn.setOnClickListener(this);

        channellist = (MyListView) findViewById(R.id.listView);
        channellist.setonRefreshListener(refreshListener);
        channellist.setonRefreshBottomListener(bottomListener);

        adapter = new FudaiDetailAdapter(this, adviseChannellist);
        channellist.setAdapter(adapter);
        getLuckybagOrderList();
    }
}
