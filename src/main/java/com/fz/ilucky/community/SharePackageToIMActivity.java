/*
 * Lets the user share an item (title, link, description and image) as an IM message, either to one
 * user tapped in a list or to a batch of checked users. On start it fetches the remaining
 * batch-share count and the per-share user limit. currentListType, the tab in use, decides the
 * request URL, the paging parameters and how each response is parsed. Checked users are kept in
 * the adapter's selection map. A single tap or the share-all button opens a dialog, and its text
 * is sent by sendImMsg, which fetches the quota again after a successful send.
 */
package com.fz.ilucky.community;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.syseng.SysEng;
import com.fz.ilucky.R;
import com.fz.ilucky.community.im.ConversationDetailActivity;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.INotifRequestChanged;
import com.fz.ilucky.utils.VerifyUtil;
import com.fz.ilucky.widget.MyDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 *分享到IM
 */
public class SharePackageToIMActivity extends CommonUserListActivity implements View.OnClickListener {

	/**
	 * List type sent when the right tab is active: the general user list, which shows the search
	 * bar and never uses batch selection.
	 */
	static final int LIST_TYPE_ALL = 0;
	/**
	 * List type for the left tab and the starting list. It loads the mentorship list and is the
	 * only list where batch selection and the share-all bar appear.
	 */
	static final int LIST_TYPE_FANS = 1;
	LinearLayout topSearchLayout, shareAllLayout;
	Button tabLeft, tabRight,shareAllBtn;
	public ImageLoader imageLoader = ImageLoader.getInstance();
	int currentListType = 1; // 1:辅导列表
	/**
	 * selMode survives tab switches: changeTab turns the adapter's selection mode off for the
	 * other list and restores it from this flag when the user returns.
	 */
	boolean selMode = false, isCheckAll = false;
	TextView checkAllBtn;
	String title, url, desc, imgUrl, filePath;
	/**
	 * Packs the shared item into the launch extras. The keys must match the ones IntentInit reads
	 * back.
	 */
	public static void showActivity(Context context,String title,String url,String desc,String imgUrl)
	{
		Bundle args=new Bundle();
		args.putString("title", title);
		args.putString("url", url);
		args.putString("desc", desc);
		args.putString("imgUrl", imgUrl);
		Common.toActivity(context, SharePackageToIMActivity.class, args);
	}
	
	public DisplayImageOptions iconOptions;
	
	/**
	 * Copies the shared item out of the launch intent into fields that the dialog and sendImMsg
	 * use later. If there is no intent, all four stay null.
	 */
	protected void IntentInit() {
		super.IntentInit();
		Intent intent=getIntent();
		if(intent!=null)
		{
			title=intent.getStringExtra("title");
			url=intent.getStringExtra("url");
			desc=intent.getStringExtra("desc");
			imgUrl=intent.getStringExtra("imgUrl");
		}
	};
	
	public void AppInit() {
		super.AppInit();
		setContentView(R.layout.activity_share_channel_info_toim);
		iconOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.img_def)
		.showImageOnLoading(R.drawable.img_def)
		.imageScaleType(ImageScaleType.EXACTLY)
		.cacheInMemory(true)
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.delayBeforeLoading(0)
		.cacheOnDisk(true).build();
		
		// Started here so the quota and limit arrive early. Until then the defaults on
		// remainingCount and limitUserCount apply.
		getCommunityShareActPackageToIMConfig();
	};

	public void ViewInit() {
		super.ViewInit();
		tabLeft = (Button) findViewById(R.id.tabLeft);
		tabRight = (Button) findViewById(R.id.tabRight);
		topSearchLayout = (LinearLayout) findViewById(R.id.topSearchLayout);
		shareAllLayout = (LinearLayout) findViewById(R.id.shareAllLayout);
		shareAllBtn=(Button) findViewById(R.id.shareAllBtn);
		checkAllBtn=(TextView) findViewById(R.id.checkAllBtn);
		// The first list shown is the mentorship list, so the search bar starts hidden, matching
		// what changeTab does for that list.
		topSearchLayout.setVisibility(View.GONE);
		tabLeft.setOnClickListener(this);
		tabRight.setOnClickListener(this);
		shareAllBtn.setOnClickListener(this);
		checkAllBtn.setOnClickListener(this);
		
		resetTopViewRightBtn();

	}
	
	/**
	 * Shows the batch toggle on the top bar only for the mentorship list. Its click flips selMode
	 * and calls this method again, so the button relabels itself and re-registers the same
	 * listener.
	 */
	private void resetTopViewRightBtn()
	{
		if (currentListType == 1) { // 辅导列表要显示右边的按钮
			shareAllLayout.setVisibility(selMode?View.VISIBLE: View.GONE);
			topView.setRightBtn(selMode ? "单个分享" : "批量分享",
					new View.OnClickListener() {
						public void onClick(View v) {
							selMode = !selMode;
							mAdapter.setSelMode(selMode);
							mAdapter.notifyDataSetChanged();
							resetTopViewRightBtn();
							resetShareAllBtn();
						}
					});
		} else {
			shareAllLayout.setVisibility(View.GONE);
			topView.removeRightBtn();
		}
	}
	
	private void resetShareAllBtn()
	{
		// Shows checked users against the limit. For example, 3 checked with the default limit
		// gives "3/30".
		shareAllBtn.setText(String.format("全部分享（%d/%d）", mAdapter.getSelMap().size(),limitUserCount));
	}

	@Override
	public String getRequestUrl() {
		// Any unknown list type falls back to the general user list.
		String url = null;
		switch (currentListType) {
		case LIST_TYPE_ALL:
			url = ApiAddressHelper.getCommunityGetUserList();
			break;
		case LIST_TYPE_FANS:
			url = ApiAddressHelper.getCommunityMentorshipList();
			break;
		default:
			url = ApiAddressHelper.getCommunityGetUserList();
			break;
		}
		return url;
	}

	@Override
	public List<Map<String, String>> refreshComplete(Map<String, Object> result) {
		Map<String, Object> detailMap = (HashMap<String, Object>) result
				.get("detail");
		List<Map<String, String>> userList = new ArrayList<Map<String, String>>();
		switch (currentListType) {
		case LIST_TYPE_ALL:
			userList = (List<Map<String, String>>) detailMap
					.get("messageList");
			break;
		case LIST_TYPE_FANS:
			userList = (List<Map<String, String>>) detailMap
					.get("result");
			if (userList != null) {
				for (Map<String, String> item : userList) {
					item.put("headIconUrl", item.get("userHeadUrl"));
				}
			}
			break;
		default:
			break;
		}
		
		return userList;
	}
	
	@Override
	public Map<String, String> getRequestParam(boolean isMore) {
		Map<String, String> urlParam = new HashMap<String, String>();
		// The search text is sent for both lists, even while the search bar is hidden.
		urlParam.put("nickName", topSearchEditText.getText().toString());
		
		switch (currentListType) {
		case LIST_TYPE_ALL:
			// Paging offset is the number of rows already loaded. For example, after 20 rows a
			// "load more" sends beginId=20; a fresh refresh sends no offset.
			if (isMore && mAdapter.getCount() > 0) {
				urlParam.put("beginId", String.valueOf(mAdapter.getCount()));
			}
			break;
		case LIST_TYPE_FANS:
			// The mentorship list names the same offset beginIndex and always adds type=3.
			if (isMore && mAdapter.getCount() > 0)
				urlParam.put("beginIndex", String.valueOf(mAdapter.getCount()));
			urlParam.put("type", String.valueOf(3));
			break;
		default:
			break;
		}
		return urlParam;
	}
	
	public void onItemClick(Map<String, String> data) {
		super.onItemClick(data);
		// Does nothing unless the account check passes, and rows without a userId are ignored.
		if (VerifyUtil.checkAccountAndToken(context, true, true)) 
		{
			final String userId=data.get("userId");
			if (StringUtils.isNotEmpty(userId)) {
				// In selection mode a tap toggles the user in the selection map. Adding is refused
				// once the map holds limitUserCount entries; for example, with 30 of 30 checked,
				// the tap only shows the limit message.
				if (mAdapter.isSelMode()) {
					if (mAdapter.getSelMap().get(userId) != null) {
						mAdapter.getSelMap().remove(userId);
					} 
					else 
					{
						if (mAdapter.getSelMap().size() < limitUserCount) {
							mAdapter.getSelMap().put(userId, userId);
						}
						else
						{
							Common.ShowInfo(getActivity(), String.format("最多可勾选%d个用户", limitUserCount));
						}
					}
					mAdapter.notifyDataSetChanged();
					resetShareAllBtn();
				} else {
					showShareDialog(userId);
				}
			}
		}
	};
	
	/**
	 * userId may be one id or a comma-joined list from shareAll. The dialog is filled with the
	 * item's image, title and description, and the description can be edited before sending.
	 */
	private void showShareDialog(final String userId)
	{
		
		com.fz.ilucky.widget.MyDialog.Builder builder = new MyDialog.Builder(context);
		View layout = getLayoutInflater().inflate(R.layout.dialog_share_to_im, null);
		ImageView iconImageView=(ImageView) layout.findViewById(R.id.iconImageView);
		TextView titleText=(TextView) layout.findViewById(R.id.titleText);
		final EditText descEdit=(EditText) layout.findViewById(R.id.descEdit);
		imageLoader.displayImage(imgUrl, iconImageView, iconOptions);
		titleText.setText(title);
		descEdit.setText(desc);
		builder.setTitle("分享");
		builder.setContentView(layout);
		// The negative button is the send action and the positive one cancels. An empty message
		// only shows a hint and does not call dismiss, so nothing is sent.
		builder.setNegativeButton("分享",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String desc=descEdit.getText().toString();
						if(StringUtils.isEmpty(desc))
						{
							Common.ShowInfo(context, "还是说点什么吧");
						}
						else
						{
							sendImMsg(userId,desc);
							dialog.dismiss();
						}
					}
				});

		builder.setPositiveButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tabLeft:
			// The left tab is the mentorship list and the right tab is the general list.
			changeType(LIST_TYPE_FANS);
			break;
		case R.id.tabRight:
			changeType(LIST_TYPE_ALL);
			break;
		case R.id.shareAllBtn:
			shareAll();
			break;
		case R.id.checkAllBtn:
			checkAll(!isCheckAll);
			break;
		default:
			break;
		}

	}
	/**
	 * Checking all adds row ids in list order without clearing first, and stops when the map
	 * reaches limitUserCount. For example, with 5 already checked, a limit of 30 and 50 rows, rows
	 * are added until the map holds 30. Unchecking clears every selection.
	 */
	private void checkAll(boolean isCheckAll)
	{
		this.isCheckAll=isCheckAll;
		
		Map<String, String> map=mAdapter.getSelMap();
		List<Map<String,String>> list=mAdapter.getData();
		if(isCheckAll)
		{
			checkAllBtn.setCompoundDrawablesWithIntrinsicBounds(null, null,getResources().getDrawable( R.drawable.checked_new), null);
			String userId;
			for(int i=0;i<list.size();i++)
			{
				if(map.size()>=limitUserCount)
				{
					break;
				}
				userId=list.get(i).get("userId");
				map.put(userId, userId);
			}
		}
		else
		{
			map.clear();
			checkAllBtn.setCompoundDrawablesWithIntrinsicBounds(null, null,getResources().getDrawable( R.drawable.uncheck_new), null);
		}
		mAdapter.setSelMap(map);
		mAdapter.notifyDataSetChanged();
		resetShareAllBtn();
	}
	
	/**
	 * Batch sharing needs a remaining count above zero and at least one checked user. The ids are
	 * joined with commas in the map's key order, and the trailing comma is removed; for example, a
	 * and b become "a,b".
	 */
	private void shareAll()
	{
		if(remainingCount>0)
		{
			String userIds="";
			Map<String, String> map=mAdapter.getSelMap();
			if(map.isEmpty())
			{
				Common.ShowInfo(getActivity(), "请先勾选用户");
				return;
			}
			for(String userId:map.keySet())
			{
				userIds+=userId+",";
			}
			if(userIds.endsWith(","))
			{
				userIds=userIds.substring(0, userIds.length()-1);
			}
			showShareDialog(userIds);
		}
		else
		{
			Common.ShowInfo(getActivity(),  "今日批量分享次数已经用完");
		}
	}
	
	/**
	 * Selecting the tab already shown does nothing. currentListType must be updated before
	 * resetTopViewRightBtn and firstRefresh, because both read it to pick the top button, URL and
	 * parameters.
	 */
	private void changeType(int type) {
		if (currentListType != type) {
			changeTab(type);
			currentListType = type;
			resetTopViewRightBtn();
			mAdapter.clearData();
			mAdapter.notifyDataSetChanged();
			firstRefresh();
		}
	}

	private void changeTab(int type) {
		switch (type) {
		case LIST_TYPE_ALL:
			tabLeft.setBackgroundResource(R.drawable.tab_left_uselect);
			tabLeft.setTextColor(getResources().getColor(R.color.tab_btn_uselect_color));
			tabRight.setBackgroundResource(R.drawable.tab_right_select);
			tabRight.setTextColor(getResources().getColor(R.color.tab_btn_select_color));
			topSearchLayout.setVisibility(View.VISIBLE);
			// Only the adapter leaves selection mode here; the selMode field is kept for the
			// return to the mentorship list.
			mAdapter.setSelMode(false);
			break;
		case LIST_TYPE_FANS:
			tabLeft.setBackgroundResource(R.drawable.tab_left_select);
			tabLeft.setTextColor(getResources().getColor(R.color.tab_btn_select_color));
			tabRight.setBackgroundResource(R.drawable.tab_right_uselect);
			tabRight.setTextColor(getResources().getColor(R.color.tab_btn_uselect_color));
			topSearchLayout.setVisibility(View.GONE);
			mAdapter.setSelMode(selMode);
			break;
		default:
			break;
		}

	}
	
	/**
	 * Defaults used until the config request answers: one batch share allowed and up to 30 users
	 * per share.
	 */
	int remainingCount=1, limitUserCount=30;
	
	protected void getCommunityShareActPackageToIMConfig() {
		Map<String, String> urlParam = new HashMap<String, String>();
		
		showProgressDialog();
		SysEng.getInstance().requestUrl(getActivity(),
				ApiAddressHelper.getCommunityShareActPackageToIMConfig(), urlParam,
				new INotifRequestChanged() {
					public int onRequestFinish(int nState,
							Map<String, Object> value,
							String strContent,
							Map<String, String> objReserve) {
						Map<String, Object> detailMap = (Map<String, Object>) value
								.get("detail");
						Map<String, Object> resultMap = (Map<String, Object>) detailMap
								.get("result");
						// Each value is parsed from a string on its own. If one is missing or not
						// a number, the previous value is kept.
						try {
							remainingCount=Integer.parseInt((String)  resultMap.get("remainingCount"));
						} catch (Exception e) {
						}
						try {
							limitUserCount=Integer.parseInt((String)  resultMap.get("limitUserCount"));
						} catch (Exception e) {
						}
						
						hideProgressDialog();
						return 0;
					}

					public int onRequestError(int nState, String strError) {
						hideProgressDialog();
						Common.ShowInfo(getActivity(), strError);
						return 0;
					}
				});
	}

	private void sendImMsg(String userIds,String desc) {
		Map<String, String> urlParam = new HashMap<String, String>();
		urlParam.put("toUserIds", userIds);
		// The share counts as a batch share only when it is sent from the mentorship list in
		// selection mode. Taps in that mode only toggle selection, so a send from there comes from
		// shareAll.
		if(currentListType==LIST_TYPE_FANS&&selMode)
		{
			urlParam.put("isShareAll", "1");
		}
		else
		{
			urlParam.put("isShareAll", "0");
		}
		urlParam.put("type", ConversationDetailActivity.MsgType.actPackage.getType());
		urlParam.put("title", title);
		urlParam.put("message", desc);
		urlParam.put("mediathumb", imgUrl);
		urlParam.put("media", url);
		
		showProgressDialog();
		SysEng.getInstance().requestUrl(getActivity(),
				ApiAddressHelper.getCommunityShareActPackageToIM(), urlParam,
				new INotifRequestChanged() {
					public int onRequestFinish(int nState,
							Map<String, Object> value,
							String strContent,
							Map<String, String> objReserve) {
						// A non-zero state means the server refused; its retMessage is shown and
						// the quota is not fetched again.
						if (nState != 0) {
							hideProgressDialog();
							Common.ShowInfo(getActivity(), (String) value.get("retMessage"));
							return 0;
						}
						Common.ShowInfo(getActivity(),"分享成功，可继续分享");
						hideProgressDialog();
						// Fetches the quota again after success so remainingCount reflects the
						// share just made.
						getCommunityShareActPackageToIMConfig();
						return 0;
					}

					public int onRequestError(int nState, String strError) {
						hideProgressDialog();
						Common.ShowInfo(getActivity(), strError);
						return 0;
					}
				});
	}
}
