/*
 * Shows a paged list of channels that can be narrowed by a typed name and by a channel type, and
 * opens a channel's content list when a row is tapped. BaseListActivity drives the loading; this
 * class supplies the adapter, the endpoint, and parameters built from the search box and
 * channelType on each request. Changing either one and calling firstRefresh therefore reloads with
 * the new filter. The type filter can come from the launching intent or from a result returned
 * with request code 120, and the cancel button clears it. isSearch records whether any filter has
 * been sent.
 */
package com.fz.ilucky.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fz.ilucky.BaseListActivity;
import com.fz.ilucky.R;
import com.fz.ilucky.adapter.BaseListAdapter;
import com.fz.ilucky.adapter.ChannelListAdapter;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.Const;
import com.fz.ilucky.utils.T;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 频道列表页面
 */
public class CommonChannelListActivity extends BaseListActivity<Map<String, Object>> {
	EditText topSearchEditText;
	/**
	 * Type code as a string; null or empty means no type filter.
	 */
	private String channelType;
	public RelativeLayout emptyLayout;
	/**
	 * Set to true whenever a request carries a name or a type, and set back to false only by the
	 * cancel button.
	 */
	private boolean isSearch = false;
	ChannelListAdapter mAdapter;
	
	public static void showActivity(Context context){
		Common.toActivity(context, CommonChannelListActivity.class);
	}
	
	/**
	 * Passes a preset type filter in the channelType extra, along with a NEW_TASK extra.
	 */
	public static void ShowActivityNewTask(Context ctx, String nChannelType) {
		Bundle extras = new Bundle();
		extras.putString("channelType", nChannelType);
		extras.putBoolean("NEW_TASK", true);
		Common.toActivity(ctx, CommonChannelListActivity.class, extras);
	}

	@Override
	protected void IntentInit() {
		super.IntentInit();
		Intent intent = getIntent();
		if (intent == null) {
			return;
		}

		channelType = intent.getStringExtra("channelType");
	}

	@Override
	public void ViewInit() {
		super.ViewInit();

		// These lookups need the layout set in AppInit to be in place before ViewInit runs.
		emptyLayout = (RelativeLayout) findViewById(R.id.emptyLayout);
		topSearchEditText = (EditText) findViewById(R.id.topSearchEditText);
		topSearchEditText.setOnEditorActionListener(getOnEditorActionListener(topSearchEditText));

		findViewById(R.id.searchBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
		
		// An empty type or "-1" both mean all types. The value is cleared so no channelType
		// parameter is sent, and the button shows the category label; any other value is parsed as
		// an int to look up its title.
		if(TextUtils.isEmpty(channelType) || "-1".equals(channelType)){
			channelType = "";
			changeTopButton("分类");
		}else{
			changeTopButton(Const.getChannelTitle(Integer.parseInt(channelType)));
		}
		
		TextView cancelBtn = (TextView) findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clears both filters and reloads the unfiltered list.
				isSearch = false;
				channelType = null;
				topSearchEditText.setText("");
				changeTopButton("分类");
				firstRefresh();
			}
		});
	}

	@Override
	public void AppInit() {
		super.AppInit();
		setContentView(R.layout.activity_common_channel_list);
	}
	
	@Override
	public BaseListAdapter<Map<String, Object>> getAdapter() {
		mAdapter = new ChannelListAdapter(getActivity()) ;
		return mAdapter;
	}

	@Override
	public String getRequestUrl() {
		return ApiAddressHelper.getChannelUrl();
	}

	@Override
	public List<Map<String, Object>> refreshComplete(Map<String, Object> result) {
		List<Map<String, Object>> channelList=(List<Map<String, Object>>) ((HashMap<String, Object>)result.get("detail")).get("channelList");
		return channelList;
	}

	/**
	 * Built afresh for every load from the current search text and channelType. For a next page,
	 * the last row's channelId goes in beginId; for example, the name "abc" with type "3" on a
	 * next page sends channelName, channelType and beginId.
	 */
	@Override
	public Map<String, String> getRequestParam(boolean isMore) {
		Map<String, String> params = new HashMap<String, String>();
		String channelName = this.topSearchEditText.getText().toString();
		if (StringUtils.isNotEmpty(channelName)) {
			params.put("channelName", channelName);
			isSearch = true;
		}

		if (StringUtils.isNotEmpty(channelType)) {
			params.put("channelType", channelType);
			isSearch = true;
		}

		if (isMore && this.mAdapter.getCount() > 0) {
			Map<String, Object> item = this.mAdapter.getLastItem();
			params.put("beginId", (String)item.get("channelId"));
		}
		return params;
	}

	@Override
	public String getNoMoreText() {
		return "没有更多数据了";
	}

	@Override
	public String getTitleText() {
		return "频道列表";
	}
	
	@Override
	public int getPageSize() {
		// Overrides the base page size with 50 rows.
		return 50;
	}

	@Override
	public void onItemClick(Map<String, Object> item) {
		super.onItemClick(item);
		String channelId=(String) item.get("channelId");
		String channelType=(String) item.get("channelType");
		String channelName=(String) item.get("channelName");
		ContentListActivity.ShowActivity(context, channelId, channelName, channelType);
	}
	
	private void search(){
		firstRefresh();
		T.hideInputPad(topSearchEditText);
	}
	
	private TextView.OnEditorActionListener getOnEditorActionListener(final EditText textView) {
		TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				// When the action comes from a key event, the key-up is consumed without
				// searching, so a press that reports both down and up triggers one search.
				if (event != null && event.getAction() == KeyEvent.ACTION_UP) {
					return true;
				}
				search();
				// Every editor action triggers a search. Returning true consumes it, so TextView
				// does not replay the action as an Enter key.
				return true;
			}
		};

		return onEditorActionListener;
	}
	
	/**
	 * Sets the top-right button's label to the given type text and makes it open
	 * SearchCommunitActivity.
	 */
	private void changeTopButton(String channelTypeText) {
		topView.setRightBtn(channelTypeText, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SearchCommunitActivity.ShowActivity(CommonChannelListActivity.this.getActivity(), true);
			}
		}); 
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		// Only a successful result for request code 120 that carries data applies the returned
		// channelType and its label and then reloads. The base handler still runs for every
		// result.
		if(requestCode == 120 && resultCode == RESULT_OK){
			if(data != null){
				channelType = data.getStringExtra("channelType");
				changeTopButton(data.getStringExtra("channelTypeText"));
				firstRefresh();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Lets other code ask whether the rows shown came from a filtered request.
	 */
	public boolean isSearchReulst(){
		return isSearch;
	}
}
