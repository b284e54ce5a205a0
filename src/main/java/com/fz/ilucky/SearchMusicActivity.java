/*
 * Lets the user search songs and return one chosen result to the activity that opened the screen.
 * The search button, keyboard action and the list's pull-down and pull-up listeners all call
 * searchMusicList. That method sends the keyword and a page number, then merges the reply into
 * adviseChannellist, which backs the adapter. Page 1 replaces the rows, later pages append, and
 * mPage tracks the last page requested. Two tabs switch the type field and the search hint through
 * changeType, which ViewInit calls once to start on the left tab. Tapping a row sends its map back
 * as the result and finishes.
 */
package com.fz.ilucky;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.framework.syseng.SysEng;
import com.fz.ilucky.adapter.MusicListlAdapter;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.INotifRequestChanged;
import com.fz.ilucky.utils.SerializableMap;
import com.fz.ilucky.utils.T;
import com.fz.ilucky.view.MyListView;
import com.fz.ilucky.view.TopView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchMusicActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Request code used by ShowActivity; the opener matches it to pick up the selected song map.
	 */
	public static final int MUSIC_ACTIVITY = 10006;
	
	private EditText topSearchEditText;
	private Button backBtn;
	private MyListView channellist;
	private TopView topView;
	private MusicListlAdapter adapter;
	/**
	 * Rows shown by MusicListlAdapter; always changed in place and followed by
	 * notifyDataSetChanged.
	 */
	private List<Map<String, Object>> adviseChannellist = new ArrayList<Map<String, Object>>();

	Button tabLeft;
	Button tabRight;

	/**
	 * Current tab, 0 for the left tab and 1 for the right, set only through changeType; the
	 * request built in searchMusicList sends only keyword and page.
	 */
	int type = 0;

	/**
	 * Page of the latest request, updated as the request is sent; pull-up asks for one past it.
	 */
	private  int mPage = 0;
	
    @Override
    public void onClick(View v)
    {
    	switch (v.getId())
    	{
    		// Tab clicks arrive here because ViewInit registers this activity as their listener.
    		case R.id.tabLeft:
    			changeType(0);
    			break;
    		case R.id.tabRight:
    			changeType(1);
    			break;
	    	case R.id.backBtn:
	    		Common.finish(this);
	    		break;
    	}
    }
    
	MyListView.OnRefreshListener refreshListener = new MyListView.OnRefreshListener() {
		
		@Override
		public void onRefresh() {
			searchMusicList(1);
		} 
	};
	
	MyListView.OnRefreshBottomListener bottomListener = new MyListView.OnRefreshBottomListener() {
		
		@Override
		public void onRefresh() {
			// Asks for the page after the last one sent, e.g. page 3 after page 2, and appends its
			// rows.
			searchMusicList(mPage+1);
		}
	};
	
	
	/**
	 * Builds the request from the search box text and page, or shows a notice and stops, leaving
	 * mPage untouched, when the box is empty.
	 */
	private void searchMusicList(final int page) {
		String key = topSearchEditText.getText().toString();
		if (TextUtils.isEmpty(key)) {
			Common.ShowInfo(getActivity(), "搜索内容不能为空");
			return ;
		}
		mPage = page;
		Map<String, String> urlParam = new HashMap<String, String>();
		urlParam.put("keyword", key);
		urlParam.put("page", "" + page);
		SysEng.getInstance()
				.requestUrl(getActivity(),
						ApiAddressHelper.getCommunitysearchSongstUrl(), urlParam,
						new INotifRequestChanged() {

							@Override
							public int onRequestFinish(int retCode,
									Map<String, Object> value, String Json,
									Map<String, String> param) {
								try {
									// Results sit three levels down, under detail, then result,
									// then contentlist.
									List<Map<String,Object>> channellist = (List<Map<String, Object>>) ((Map<String, Object>)((Map<String, Object>)value.get("detail")).get("result")).get("contentlist");
									// Only a page 1 reply clears the rows, so pull-up pages
									// accumulate beneath earlier ones.
									if (page == 1) {
										adviseChannellist.clear();
									}
									SearchMusicActivity.this.channellist
											.onRefreshComplete();
									// A null or empty result list adds nothing to the list.
									if (channellist != null && channellist.size() > 0) {
										adviseChannellist.addAll(channellist);
									}	
									adapter.notifyDataSetChanged();
								} catch (Exception e) {
									e.printStackTrace();
									SearchMusicActivity.this.channellist
											.onRefreshComplete();
								}
								return 0;
							}

							@Override
							public int onRequestError(int code, String msg) {
								// Stops the refresh indicator and shows the server message; rows
								// and mPage are not rolled back.
								SearchMusicActivity.this.channellist
										.onRefreshComplete();
								Common.ShowInfo(getActivity(), msg);
								return 0;
							}
						});
	}

	/**
	 * Decides success by the "retCode" entry of the value map equalling "0". It then shows a
	 * notice and closes the screen, and otherwise shows "retMessage". The int retCode parameter is
	 * not consulted.
	 */
	@Override
	public int onRequestFinish(int retCode, Map<String, Object> value,
			String Json, Map<String, String> param) {
		if (((String) value.get("retCode")).equals("0")) {
			Common.ShowInfo(getApplicationContext(), "发送成功");
			Common.finish(this);
		} else {
			String resDesc = (String) value.get("retMessage");
			Common.ShowInfo(getApplicationContext(), resDesc);
		}
		return 0;
	}
	
	/**
	 * Starts this screen for a result with an empty bundle.
	 */
	public static void ShowActivity(Activity context) {
		Bundle bundle = new Bundle();
		Intent intent = new Intent(context, SearchMusicActivity.class);
		intent.putExtras(bundle);
		context.startActivityForResult(intent, MUSIC_ACTIVITY);
	}

	@Override
	protected void ViewInit() {
		setContentView(R.layout.activity_searchmusic);
		backBtn = (Button) findViewById(R.id.backBtn);
		topView = (TopView) findViewById(R.id.topView);
		topSearchEditText = (EditText) findViewById(R.id.topSearchEditText);
		topSearchEditText
				.setOnEditorActionListener(getOnEditorActionListener(topSearchEditText));
		findViewById(R.id.searchBtn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				search(topSearchEditText);
			}
		});
		// The tab bar is only made visible here, on the shared search layout used by this screen.
		findViewById(R.id.tabLayout).setVisibility(View.VISIBLE);
		tabLeft = (Button) findViewById(R.id.tabLeft);
		tabRight = (Button) findViewById(R.id.tabRight);
		tabLeft.setOnClickListener(this);
		tabRight.setOnClickListener(this);
		
		topView.selectView(TopView.VIEW_BACK);
		topView.setTitle("音乐搜索");
		backBtn.setOnClickListener(this);
		channellist = (MyListView) findViewById(R.id.channellist);
		adapter = new MusicListlAdapter(this, adviseChannellist);
		channellist.setonRefreshListener(refreshListener);
		channellist.setonRefreshBottomListener(bottomListener);
		channellist.setAdapter(adapter);
		channellist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position is taken as one ahead of the data index, so tapping position 1 returns
				// the first row.
				Map<String, Object> map = adviseChannellist
						.get(position - 1);
				if (map != null) {
					Bundle bundle = new Bundle();   
					SerializableMap myMap=new SerializableMap();  
					myMap.setMap(map);   
					bundle.putSerializable("map", myMap);   
					Intent intent = new Intent();
					intent.putExtras(bundle) ;
					// Hands the row back as RESULT_OK under "map", wrapped in SerializableMap for
					// the Bundle.
					setResult(Activity.RESULT_OK,intent);
					Common.finish(SearchMusicActivity.this);
				}
			}
		});
		// Must run after tabLeft, tabRight and topSearchEditText are bound, since changeType
		// restyles them and sets the hint.
		changeType(0);
	}

	private void search(EditText textView) {
		T.hideInputPad(textView);
		searchMusicList(1);
	}
	
	/**
	 * 自定义监听，拦截并处理搜索事件
	 */
	private TextView.OnEditorActionListener getOnEditorActionListener(final EditText textView) {
		return new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A key event triggers a search only when it is not the up event, so a physical
				// Enter press searches once. Editor actions without an event search straight away.
				if (event != null && event.getAction() == KeyEvent.ACTION_UP) {
					return true;
				}
				search(textView);
				// Returning true consumes the event, so TextView does not replay the action as an
				// Enter key that would search again.
				return true;
			}
		};
	}
	
	/**
	 * Stores the tab number and restyles both tab buttons so exactly one shows as selected. It
	 * also swaps the hint between song name and singer name. Values other than 0 and 1 only change
	 * the field.
	 */
	private void changeType(int type) {
		this.type = type;
		if (type == 0) {
			tabLeft.setBackgroundResource(R.drawable.tab_left_select);
			tabLeft.setTextColor(this.getResources().getColor(
					R.color.tab_btn_select_color));
			tabRight.setBackgroundResource(R.drawable.tab_right_uselect);
			tabRight.setTextColor(this.getResources().getColor(
					R.color.tab_btn_uselect_color));
			topSearchEditText.setHint("请输入歌曲名");
		} else if (type == 1) {
			tabLeft.setBackgroundResource(R.drawable.tab_left_uselect);
			tabLeft.setTextColor(this.getResources().getColor(
					R.color.tab_btn_uselect_color));
			tabRight.setBackgroundResource(R.drawable.tab_right_select);
			tabRight.setTextColor(this.getResources().getColor(
					R.color.tab_btn_select_color));
			topSearchEditText.setHint("请输入歌手名");
		}
	}
}
