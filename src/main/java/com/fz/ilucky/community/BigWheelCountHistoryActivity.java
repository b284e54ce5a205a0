/*
 * Paged list of how spins were earned, fetched from the count-history address at fifty rows per
 * page and shown through BigWheelCountHistoryAdapter.
 */
package com.fz.ilucky.community;

import android.content.Context;

import com.fz.ilucky.BaseListActivity;
import com.fz.ilucky.adapter.BaseListAdapter;
import com.fz.ilucky.adapter.BigWheelCountHistoryAdapter;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.Common;

import java.util.List;
import java.util.Map;

/**
 * 获得大转盘次数历史记录
 * 
 */
public class BigWheelCountHistoryActivity extends
		BaseListActivity<Map<String, String>> {

	public static void showActivity(Context context) {
		Common.toActivity(context, BigWheelCountHistoryActivity.class);
	}

	@Override
	public String getTitleText() {
		return "获得次数记录";
	}

	@Override
	public int getPageSize() {
		return 50;
	}

	@Override
	public String getRequestUrl() {
		return ApiAddressHelper.getCommunityBigWheelCountHistory();
	}

	@Override
	public BaseListAdapter<Map<String, String>> getAdapter() {
		return new BigWheelCountHistoryAdapter(getActivity());
	}

	@Override
	public Map<String, String> getRequestParam(boolean isMore) {
		Map<String, String> param = super.getRequestParam(isMore);
		// When loading more, the rows already held become the start offset; with 50 rows loaded,
		// the next request sends beginIndex 50. A first load, or a load-more with no rows held,
		// keeps the base parameters.
		if (isMore && getCount() > 0) {
			param.put("beginIndex", String.valueOf(getCount()));
		}
		return param;
	}

	@Override
	public List<Map<String, String>> refreshComplete(Map<String, Object> value) {
		// Rows come from detail.result in the reply.
		Map<String, Object> detail = (Map<String, Object>) value.get("detail");

		List<Map<String, String>> lList = (List<Map<String, String>>) detail
				.get("result");
		return (List<Map<String, String>>) lList;
	}

}
