/*
 * Shows the user's cash history as a paged list on top of BaseListActivity, paging by a beginId
 * cursor taken from the last row shown.
 */
package com.fz.ilucky;

import android.content.Context;

import com.fz.ilucky.adapter.BaseListAdapter;
import com.fz.ilucky.adapter.CashHistoryListAdapter;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.Common;

import java.util.List;
import java.util.Map;

public class CashHistoryListActivity extends BaseListActivity<Map<String, Object>> {
    public static void showActivity(Context mContext) {
        Common.toActivity(mContext, CashHistoryListActivity.class);
    }

    @Override
    public String getRequestUrl() {
        return ApiAddressHelper.getUserGetCashHistory();
    }

    @Override
    public Map<String, String> getRequestParam(boolean isMore) {
        Map<String, String> params = super.getRequestParam(isMore);
        // On load-more with rows shown, the last row's beginId is sent as the cursor; a pull-down
        // sends no cursor.
        if (isMore && getCount() > 0) {
            params.put("beginId", (String) getLastItem().get("beginId"));
        }
        return params;
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<Map<String, Object>> refreshComplete(Map<String, Object> result) {
        // Expects the rows as a list under detail.result in the reply.
        List<Map<String, Object>> returnList = (List<Map<String, Object>>) ((Map<String, Object>) result.get("detail")).get("result");
        return returnList;
    }

    CashHistoryListAdapter myAdapter;

    @Override
    public BaseListAdapter<Map<String, Object>> getAdapter() {
        // Creates a new adapter on each call and also keeps it in myAdapter for this class.
        myAdapter = new CashHistoryListAdapter(getActivity());
        return myAdapter;
    }


    @Override
    public String getTitleText() {
        return "账单一览";
    }
}
