/*
 * Shows one community post as a header above a paged list of its comments, and lets the user add a
 * comment. The post's fields arrive through the launching intent. The header is loaded by a
 * separate request in getContentDetail, while the comment list is loaded by the base list activity
 * through getRequestUrl, getRequestParam and refreshComplete. Posting a comment, or coming back to
 * the screen after the first resume, reloads both the header and the comments so the two stay in
 * step.
 */
package com.fz.ilucky.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.framework.syseng.SysEng;
import com.fz.ilucky.BaseListActivity;
import com.fz.ilucky.LuckyApplication;
import com.fz.ilucky.R;
import com.fz.ilucky.adapter.BaseListAdapter;
import com.fz.ilucky.adapter.CommentListAdapter;
import com.fz.ilucky.adapter.community.CMContentDetailAdapter;
import com.fz.ilucky.model.CMContentModel;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.INotifRequestChanged;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentDetailActivity extends BaseListActivity<Map<String, String>> {
	String channelName;
	int channelId;
	int channelType;
	int contentId;
	
	CMContentDetailAdapter headerAdapter;
	CommentListAdapter adapter;
	EditText etMessage;
	Button btSend;
	boolean hasMore =true;
	/**
	 * Set to false after the first onResume, so only later resumes reload the header and comments;
	 * DataInit handles the initial header load.
	 */
	boolean isFirst =true;
	/**
	 * Packs the channel and content ids into a bundle along with a NEW_TASK flag, then hands it to
	 * Common.toActivity. IntentInit reads the same keys back.
	 */
	public static void ShowActivityNewTask(Context context,int channelId,String channelName,int channelType,int contentId) {
		Bundle bundle = new Bundle();
		bundle.putInt("channelId", channelId);
		bundle.putString("channelName", channelName);
		bundle.putInt("channelType", channelType);
		bundle.putInt("contentId", contentId);
		bundle.putBoolean("NEW_TASK", true);
		Common.toActivity(context, ContentDetailActivity.class, bundle);
		
	}
	@Override
	protected void IntentInit() {
		super.IntentInit();
		Intent intent = getIntent();
		if (intent != null) {
			channelName = intent.getStringExtra("channelName");
			// Missing extras default to -1, and that -1 is then sent as contentId in every
			// request.
			channelId = intent.getIntExtra("channelId", -1);
			channelType = intent.getIntExtra("channelType", -1);
			contentId = intent.getIntExtra("contentId", -1);
		}
	}
	
	@Override
	public void AppInit() {
		super.AppInit();
		setContentView(R.layout.activity_content_detail);

	}

	@Override
	public void ViewInit() {
		super.ViewInit();
		etMessage = (EditText) findViewById(R.id.etMessage);
		btSend = (Button) findViewById(R.id.btSend);
		btSend.setOnClickListener(sendComment());
	
		topView.setRightBtn("进入频道", enterChannel);
	}

	private android.view.View.OnClickListener enterChannel = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Opens the channel list with the channel fields read from the intent, so it depends
			// on IntentInit having run.
			ContentListActivity.ShowActivityNewTask(context, channelId, channelName, channelType);
		}
	};

	@Override
	public View getHeaderView() {
		// The header is its own ListView with wrap-content height, filled by
		// CMContentDetailAdapter; that adapter gets a reference back to this activity.
		ListView listView = new ListView(getActivity());
		listView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		headerAdapter = new CMContentDetailAdapter(context, listView);
		headerAdapter.contentDetailActivity=this;
		listView.setAdapter(headerAdapter);
		return listView;
	}

	@Override
	public void DataInit() {
		super.DataInit();
		getContentDetail();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (!isFirst) {
			getContentDetail();
			firstRefreshNoAnim();
		}
		isFirst=false;
	}

	@Override
	public String getEmptyText() {
		return "";
	}

	@Override
	public String getTitleText() {
		return channelName;
	}
	
	/**
	 * Fetches the post for the current user. When retCode is 0 and detail.contentInfo exists, the
	 * header's single item is replaced: cleared, added, then redrawn. Any other retCode or a
	 * request error leaves the header as it was.
	 */
	private void getContentDetail(){
		Map<String, String> urlParam = new HashMap<String, String>();
		urlParam.put("contentId", String.valueOf(contentId));
		urlParam.put("userId", String.valueOf(LuckyApplication.id));
		SysEng.getInstance().requestUrl(getActivity(),
				ApiAddressHelper.getCommunityContentInfo(), urlParam,
				new INotifRequestChanged() {

					@Override
					public int onRequestFinish(int retCode,
							Map<String, Object> value, String Json,
							Map<String, String> param) {
						if (retCode == 0) {
							Map<String, Object> contentInfo = (HashMap<String, Object>) ((HashMap<String, Object>)value.get("detail")).get("contentInfo");
							if (contentInfo!=null) {
								CMContentModel model = CMContentModel.fromChannelListMap(contentInfo);
								headerAdapter.clearData();
								headerAdapter.addData(model);
								headerAdapter.notifyDataSetChanged();
							}
						}
						return 0;
					}

					@Override
					public int onRequestError(int code, String msg) {
						return 0;
					}
				});
	}
	@Override
	public String getRequestUrl() {
		return ApiAddressHelper.getCommunityCommentList();
	}

	@Override
	public Map<String, String> getRequestParam(boolean isMore) {
		Map<String, String> params = super.getRequestParam(isMore);
		// Paging is keyed by time: a load-more request sends the commentTime of the last comment
		// already shown as beginTime, so the server returns only older comments.
		if (isMore && getCount() > 0){
			params.put("beginTime", getLastItem().get("commentTime"));
		}
		// Type 2 and the contentId here must match the values SendComment sends, so that new
		// comments show up in this list.
		params.put("type", String.valueOf(2));
		params.put("contentId", String.valueOf(contentId));
		// rowNumber is fixed at 30 here, whatever page size the base class uses.
		params.put("rowNumber","30");
		return params;
	}

	@Override
	public List<Map<String, String>> refreshComplete(Map<String, Object> result) {
		List<Map<String, String>> commentList = (List<Map<String, String>>) ((HashMap) (result
				.get("detail"))).get("result");
		return commentList;
	}

	@Override
	public BaseListAdapter<Map<String, String>> getAdapter() {
		adapter = new CommentListAdapter(getActivity());
		return adapter;
	}
	
	private android.view.View.OnClickListener sendComment() {
		return new android.view.View.OnClickListener() {
			public void onClick(View v) {
				SendComment();
			}
		};
	}
	
	private void SendComment() {
		// length counts characters: empty text and texts of 1 to 4 characters are rejected with a
		// message, for example 4 characters fails and 5 passes.
		if (etMessage.length() <= 0)
			Common.ShowInfo(getActivity(), "评论内容不能为空");
		else if (etMessage.length() < 5) {
			Common.ShowInfo(getActivity(), "评论内容不能少于5个字");
		} else {
			// The keyboard is hidden before the request starts so the progress dialog and the
			// reloaded list are not covered.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etMessage.getWindowToken(), 0); 
			Map<String, String> urlParam = new HashMap<String, String>();
			urlParam.put("type", String.valueOf(2));
			urlParam.put("contentId", String.valueOf(contentId));
			urlParam.put("commentText", etMessage.getText().toString());
			urlParam.put("userId", String.valueOf(LuckyApplication.id));
			// The dialog is hidden on all three callback paths (failure code, success and request
			// error), so no path leaves it showing.
			showProgressDialog();
			SysEng.getInstance()
					.requestUrl(
							getActivity(), ApiAddressHelper
									.getCommunityCommentAdd(), urlParam, new INotifRequestChanged() {

								@Override
								public int onRequestFinish(int retCode,
										Map<String, Object> value, String Json,
										Map<String, String> param) {
									// A successful add request clears the input and reloads both
									// the header and the comments; the progress dialog is
									// hidden either way.
									if (retCode != 0) {
										Common.ShowInfo(getActivity(), "发表评论失败");
										hideProgressDialog();
										return 0;
									}
									Common.ShowInfo(getActivity(), "发表评论成功");
									etMessage.setText("");
									getContentDetail();
									firstRefreshNoAnim();
									hideProgressDialog();
									return 0;
								}

								@Override
								public int onRequestError(int code, String msg) {
									// On a request error the error message is shown as it is, and
									// the typed comment stays in the box so it can be sent again.
									Common.ShowInfo(getActivity(), msg);
									hideProgressDialog();
									return 0;
								}
							});
		}
	}
	
}
