/*
 * Shows a searchable list of community users fetched page by page from the user-list endpoint. The
 * base list activity drives loading: it asks this class for the URL, request parameters and
 * adapter, then hands each response to refreshComplete to pull out the rows. The search box text
 * is sent as the nickname filter on every request, so the search button, the keyboard action and
 * cancel all just clear or keep that text and call firstRefresh.
 */
package com.fz.ilucky.community;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fz.ilucky.BaseListActivity;
import com.fz.ilucky.R;
import com.fz.ilucky.adapter.BaseListAdapter;
import com.fz.ilucky.adapter.UserListAdapter;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.T;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonUserListActivity extends BaseListActivity<Map<String, String>> {
	UserListAdapter mAdapter;


	
	@Override
	public void ViewInit() {
		super.ViewInit();
		topSearchLayout = (LinearLayout) findViewById(R.id.topSearchLayout);
		topSearchEditText = (EditText) findViewById(R.id.topSearchEditText);
		topSearchEditText
				.setOnEditorActionListener(getOnEditorActionListener(topSearchEditText));
		findViewById(R.id.searchBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
		TextView cancelBtn = (TextView) findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				topSearchEditText.setText("");
				firstRefresh();
			}
		});
		
		// canSearch is public and non-final, so a subclass can return false to hide the search
		// bar; here it always returns true.
		topSearchLayout.setVisibility(canSearch() ? View.VISIBLE:View.GONE);
	}
	
	
	@Override
	public void AppInit() {
		super.AppInit();
		setContentView(R.layout.activity_common_user_list);
	}


	
	@Override
	public BaseListAdapter<Map<String, String>> getAdapter() {
		mAdapter = new UserListAdapter(getActivity());
		return mAdapter;
	}

	@Override
	public String getRequestUrl() {
		return ApiAddressHelper.getCommunityGetUserList();
	}

	@Override
	public List<Map<String, String>> refreshComplete(Map<String, Object> result) {
		// The response must hold a HashMap under "detail" with the row list under "messageList"; a
		// missing "detail" throws NullPointerException and a different map type throws
		// ClassCastException.
		List<Map<String, String>> userList = (List<Map<String, String>>) ((HashMap) (result
				.get("detail"))).get("messageList");
		return userList;
	}

	
	EditText topSearchEditText;
	LinearLayout topSearchLayout;

	
	@Override
	public Map<String, String> getRequestParam(boolean isMore) {
		Map<String, String> params = new HashMap<String, String>();
		// nickName is sent on every request, as an empty string when the box is empty, so clearing
		// the text in cancel removes the filter.
		params.put("nickName", topSearchEditText.getText().toString());
		// beginId is the number of rows already loaded, used as an offset: after one full page of
		// 30 rows the next request sends beginId=30.
		if (isMore && mAdapter.getCount() > 0)
			params.put("beginId", String.valueOf(mAdapter.getCount()));
		
		return params;
	}
	protected void search() {
		firstRefresh();
		T.hideInputPad(topSearchEditText);
	}

	private TextView.OnEditorActionListener getOnEditorActionListener(
			EditText textView) {
		return new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The key-up half of an Enter press is consumed without searching, so one Enter
				// press (down then up) triggers only one search.
				if (event != null && event.getAction() == KeyEvent.ACTION_UP) {
					return true;
				}
				search();
				// Any editor action or Enter key-down runs a search. Returning true consumes it,
				// so TextView does not replay the action as an Enter key.
				return true;
			}
		};
	}

	@Override
	public String getNoMoreText() {
		return "没有更多数据了";
	}

	@Override
	public String getTitleText() {
		return "用户列表";
	}

	@Override
	public int getPageSize() {
		return 30;
	}
	public boolean canSearch(){
		return true;
	}
}
