package com.fz.ilucky;

import com.fz.ilucky.adapter.BaseListAdapter;
import com.fz.ilucky.adapter.MessageListAdapter;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.T;

import java.util.List;
import java.util.Map;

/**
 * 我的消息: the user's own messages (system/messages, messageType 1), paged by row ID.
 */
public class MyMessageActivity extends BaseListActivity<Map<String, Object>> {

	@Override
	public String getRequestUrl() {
		return ApiAddressHelper.geMessageUrl();
	}

	@Override
	public Map<String, String> getRequestParam(boolean isMore) {
		Map<String, String> param = super.getRequestParam(isMore);
		param.put("platformFlag", "0");
		param.put("imei", T.GetIMEI(this));
		param.put("messageType", "1");
		param.put("gameUserId", String.valueOf(LuckyApplication.id));
		param.put("apiv", "10");
		if (isMore) {
			param.put("beginId", (String) getLastItem().get("ID"));
		}
		return param;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Map<String, Object>> refreshComplete(Map<String, Object> result) {
		return (List<Map<String, Object>>) ((Map<String, Object>) result.get("detail")).get("result");
	}

	@Override
	public BaseListAdapter<Map<String, Object>> getAdapter() {
		return new MessageListAdapter(this);
	}

	@Override
	public String getTitleText() {
		return "我的消息";
	}
}
