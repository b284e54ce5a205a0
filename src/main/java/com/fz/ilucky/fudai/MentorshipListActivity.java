/*
 * Shows the current user's mentorship relations in three tabs (masters, apprentices, fans), loaded
 * page by page through the base list activity. The `type` field holds the selected tab. It drives
 * the request parameters, the per-tab cursor cache key, the adapter's LIST_TYPE, the empty text
 * and the title. Each time the request URL is built, the per-tab unread counts are also fetched
 * and shown as red dots on the tab buttons. The top-right button chains two requests, lottery info
 * and then share content, and turns the returned JSON list into an action sheet of share targets.
 */
package com.fz.ilucky.fudai;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;

import com.framework.syseng.SysEng;
import com.fz.ilucky.BaseListActivity;
import com.fz.ilucky.R;
import com.fz.ilucky.adapter.BaseListAdapter;
import com.fz.ilucky.adapter.MentorshipListAdappter;
import com.fz.ilucky.apiHelper.NewDataInfoUtil;
import com.fz.ilucky.apiHelper.NewDataInfoUtil.NewDataInfoCallback;
import com.fz.ilucky.apiHelper.NewDataInfoUtil.NewDataInfoType;
import com.fz.ilucky.community.SharePackageToCommunityActivity;
import com.fz.ilucky.community.SharePackageToIMActivity;
import com.fz.ilucky.community.im.ConversationDetailActivity;
import com.fz.ilucky.tencentapi.QQShareHelper;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.INotifRequestChanged;
import com.fz.ilucky.utils.JsonToMap;
import com.fz.ilucky.widget.SPActionSheet;
import com.fz.ilucky.widget.SPActionSheet.MenuItemClickListener;
import com.fz.ilucky.wxapi.WXShareHelper;
import com.sina.weibo.sdk.util.SinaShareHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class MentorshipListActivity extends BaseListActivity<
		Map<String, String>> implements OnClickListener {

	/**
	 * Tab codes, sent as the "type" request parameter and used as keys in every switch below.
	 */
	public final static int TYPE_MASTER = 1;
	public final static int TYPE_APPRENTICE = 2;
	public final static int TYPE_FANS = 3;

	Button tabLeft;
	Button tabCenter;
	Button tabRight;
	int type;
	LinearLayout guideLayout;
	MentorshipListAdappter myAdapter;

	/**
	 * Totals from the most recent refresh of each tab. They stay null until that tab has loaded
	 * once, so resetTitle shows the bare title until then.
	 */
	String masterCount;// 我的师傅数量
	String apprenticeCount;// 我的徒弟数量
	String fansCount;// 我的粉丝数量

	/**
	 * When a tab has unread items, tab_tip_none is set on its left side and tab_tip_red on its
	 * right (see updateTabTip).
	 */
	Drawable tab_tip_none;
	Drawable tab_tip_red;

	/**
	 * The bundle carries no extras, so the screen always opens on the master tab set in AppInit.
	 */
	public static void ShowActivity(Context activity) {
		Class<?> cls = MentorshipListActivity.class;
		Bundle bundle = new Bundle();
		Common.toActivity(activity, cls, bundle);
	}

	/**
	 * 应用初始化
	 */
	@Override
	public void AppInit() {
		setContentView(R.layout.activity_mentorship_list);
		// getAdapter and ViewInit's changeTab(type) both read this starting value.
		type = TYPE_MASTER;

		tab_tip_none = getResources().getDrawable(
				R.drawable.tab_tip_none);
		tab_tip_red = getResources().getDrawable(
				R.drawable.tab_tip_red);
	}

	/**
	 * 界面初始化
	 */
	@Override
	public void ViewInit() {
		super.ViewInit();
		tabLeft = (Button) findViewById(R.id.tabLeft);
		tabCenter = (Button) findViewById(R.id.tabCenter);
		tabRight = (Button) findViewById(R.id.tabRight);
		guideLayout = (LinearLayout) findViewById(R.id.guideLayout);
		changeTab(type);

		// The guide overlay stays visible on every visit until the user taps it once; that tap
		// stores 1 under "guide_mentorship".
		int flag = Common.GetCacheInt(getActivity(), "guide_mentorship", 0);
		if (flag != 1) {
			guideLayout.setVisibility(View.VISIBLE);
			guideLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					guideLayout.setVisibility(View.GONE);
					Common.SetCache(getActivity(), "guide_mentorship", 1);
				}
			});
		}
	}

	@Override
	protected void ViewListen() {
		super.ViewListen();
		tabLeft.setOnClickListener(this);
		tabCenter.setOnClickListener(this);
		tabRight.setOnClickListener(this);

		// The recruit button starts the two-step share flow in
		// requestLuckyActivityActWebLotteryInfo.
		topView.setRightBtn(R.drawable.top_recruit_prentice,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						requestLuckyActivityActWebLotteryInfo();
					}
				});
	}

	@Override
	public BaseListAdapter<Map<String, String>> getAdapter() {
		// The adapter is kept in myAdapter so changeType can switch its LIST_TYPE and clear its
		// rows.
		myAdapter = new MentorshipListAdappter(this,
				mListView.getRefreshableView());
		myAdapter.LIST_TYPE = type;
		return myAdapter;
	}

	@Override
	public String getRequestUrl() {
		// Whenever the base class asks for the URL, the tab unread dots are refreshed too.
		getUnreadCount();
		return ApiAddressHelper.getCommunityMentorshipList();
	}

	@Override
	public Map<String, String> getRequestParam(boolean isMore) {
		Map<String, String> param = new HashMap<String, String>();
		// A refresh starts at 0, and loading more starts at the number of rows already held. For
		// example, after one full page of 50 rows, the next request sends beginIndex 50.
		param.put("beginIndex", String.valueOf(isMore ? getCount() : 0));
		param.put("type", String.valueOf(type));

		// The cursor comes from the cache key "flag_" plus the tab's NewDataInfoType.
		// refreshComplete writes that key, so the server gets the cursor from the last load of the
		// same tab.
		String cursorTime = "";
		switch (type) {
		case TYPE_MASTER:
			cursorTime = Common.GetCache(getActivity(), "flag_"
					+ NewDataInfoType.prentices1.getType());
			break;
		case TYPE_APPRENTICE:
			cursorTime = Common.GetCache(getActivity(), "flag_"
					+ NewDataInfoType.prentices2.getType());
			break;
		case TYPE_FANS:
			cursorTime = Common.GetCache(getActivity(), "flag_"
					+ NewDataInfoType.prentices3.getType());
			break;
		}
		param.put("cursorTime", cursorTime);

		return param;
	}

	@Override
	public int getPageSize() {
		return 50;
	}

	@Override
	public List<Map<String, String>> refreshComplete(Map<String, Object> result) {
		// Expects result.detail to hold "cursorTime", "total" (a string) and "result" (the row
		// list).
		Map<String, Object> detailMap = (HashMap<String, Object>) result
				.get("detail");
		String cursorTime = (String) detailMap.get("cursorTime");
		// Only the active tab's total and cursor are updated. The other tabs keep their last
		// values.
		switch (type) {
		case TYPE_MASTER:
			masterCount = (String) detailMap.get("total");
			Common.SetCache(getActivity(), "flag_"
					+ NewDataInfoType.prentices1.getType(), cursorTime);
			break;
		case TYPE_APPRENTICE:
			apprenticeCount = (String) detailMap.get("total");
			Common.SetCache(getActivity(), "flag_"
					+ NewDataInfoType.prentices2.getType(), cursorTime);
			break;
		case TYPE_FANS:
			fansCount = (String) detailMap.get("total");
			Common.SetCache(getActivity(), "flag_"
					+ NewDataInfoType.prentices3.getType(), cursorTime);
			break;
		}
		resetTitle();

		// Each row is a string map; onItemClick reads its "userId" and "nickName".
		return (List<Map<String, String>>) detailMap.get("result");
	}

	@Override
	public String getTitleText() {
		return "我的师徒";
	}

	@Override
	public String getEmptyText() {
		// Any type outside 1–3 falls back to the base class's empty text.
		String emptyText = "";
		switch (type) {
		case TYPE_MASTER:
			emptyText = "还没有师傅~";
			break;
		case TYPE_APPRENTICE:
			emptyText = "还没有徒弟~\n点击右上角图标招徒吧";
			break;
		case TYPE_FANS:
			emptyText = "还没有粉丝~\n点击右上角图标招徒吧";
			break;
		default:
			emptyText = super.getEmptyText();
			break;
		}
		return emptyText;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tabLeft:
			changeType(TYPE_MASTER);
			break;
		case R.id.tabRight:
			changeType(TYPE_FANS);
			break;
		case R.id.tabCenter:
			changeType(TYPE_APPRENTICE);
			break;
		}
	}

	private void changeType(int type) {
		// Tapping the tab that is already selected does nothing. Otherwise the rows are cleared
		// and firstRefresh reloads the new tab from index 0.
		if (this.type != type) {
			changeTab(type);
			this.type = type;

			// LIST_TYPE must change before the reload, so the adapter renders the new rows for the
			// new tab.
			myAdapter.LIST_TYPE = this.type;
			myAdapter.clearData();
			myAdapter.notifyDataSetChanged();
			firstRefresh();
		}
	}

	/**
	 * Gives the chosen tab the selected background and text colour, and the other two the
	 * unselected ones. An unknown type leaves the buttons unchanged, but the title is still reset.
	 */
	private void changeTab(int type) {
		switch (type) {
		case TYPE_MASTER:
			tabLeft.setBackgroundResource(R.drawable.tab_left_select);
			tabLeft.setTextColor(getResources().getColor(
					R.color.tab_btn_select_color));
			tabCenter.setBackgroundResource(R.drawable.tab_center_uselect);
			tabCenter.setTextColor(getResources().getColor(
					R.color.tab_btn_uselect_color));
			tabRight.setBackgroundResource(R.drawable.tab_right_uselect);
			tabRight.setTextColor(getResources().getColor(
					R.color.tab_btn_uselect_color));
			break;
		case TYPE_APPRENTICE:
			tabLeft.setBackgroundResource(R.drawable.tab_left_uselect);
			tabLeft.setTextColor(getResources().getColor(
					R.color.tab_btn_uselect_color));
			tabCenter.setBackgroundResource(R.drawable.tab_center_select);
			tabCenter.setTextColor(getResources().getColor(
					R.color.tab_btn_select_color));
			tabRight.setBackgroundResource(R.drawable.tab_right_uselect);
			tabRight.setTextColor(getResources().getColor(
					R.color.tab_btn_uselect_color));
			break;
		case TYPE_FANS:
			tabLeft.setBackgroundResource(R.drawable.tab_left_uselect);
			tabLeft.setTextColor(getResources().getColor(
					R.color.tab_btn_uselect_color));
			tabCenter.setBackgroundResource(R.drawable.tab_center_uselect);
			tabCenter.setTextColor(getResources().getColor(
					R.color.tab_btn_uselect_color));
			tabRight.setBackgroundResource(R.drawable.tab_right_select);
			tabRight.setTextColor(getResources().getColor(
					R.color.tab_btn_select_color));
			break;
		}

		resetTitle();

	}

	/**
	 * Adds the stored total to the title when it is non-empty. For example, apprenticeCount "3"
	 * becomes "我的徒弟(3)", while a null count leaves "我的徒弟". An unknown type sets an empty title.
	 */
	public void resetTitle() {
		String title = "";
		switch (type) {
		case TYPE_MASTER:
			title = "我的师傅";
			if (StringUtils.isNotEmpty(masterCount)) {
				title = String.format("我的师傅(%s)", masterCount);
			}
			break;
		case TYPE_APPRENTICE:
			title = "我的徒弟";
			if (StringUtils.isNotEmpty(apprenticeCount)) {
				title = String.format("我的徒弟(%s)", apprenticeCount);
			}
			break;
		case TYPE_FANS:
			title = "我的粉丝";
			if (StringUtils.isNotEmpty(fansCount)) {
				title = String.format("我的粉丝(%s)", fansCount);
			}
			break;
		}

		topView.setTitle(title);
	}

	@Override
	public void onItemClick(Map<String, String> item) {
		String userId = item.get("userId");
		String nickName = item.get("nickName");
		// Rows without a userId do not open a conversation.
		if (StringUtils.isNotEmpty(userId)) {
			ConversationDetailActivity.show(context, userId, nickName);
		}
	}

	/**
	 * 请求抽奖活动信息，完成后获取招徒分享内容
	 */
	private void requestLuckyActivityActWebLotteryInfo() {
		Map<String, String> params = new HashMap<String, String>();

		showProgressDialog();
		SysEng.getInstance().requestUrl(getActivity(),
				ApiAddressHelper.getLuckyActivityActWebLotteryInfo(), params,
				new INotifRequestChanged() {
					@Override
					public int onRequestFinish(int retCode,
							Map<String, Object> value, String Json,
							Map<String, String> param) {
						// On finish the dialog closes and the share-content request follows,
						// whatever retCode is. On error the chain stops and the message is shown.
						hideProgressDialog();
						requestShareContent();

						return 0;
					}

					@Override
					public int onRequestError(int code, String msg) {
						hideProgressDialog();
						Common.ShowInfo(getActivity(), msg);
						return 0;
					}

				});
	}

	/**
	 * 获取招徒分享内容
	 */
	protected void requestShareContent() {
		Map<String, String> params = new HashMap<String, String>();
		showProgressDialog();
		SysEng.getInstance().requestUrl(getActivity(),
				ApiAddressHelper.getCommunityRecruitPrenticeShareContent(),
				params, new INotifRequestChanged() {
					@Override
					public int onRequestFinish(int retCode,
							Map<String, Object> value, String Json,
							Map<String, String> param) {
						// detail.result is expected to be a JSON string holding a list of share
						// entries, each read by createCommonSharePackageMenu.
						String shareJson = (String) ((Map<String, Object>) value
								.get("detail")).get("result");
						showCommonSharePackageMenu(shareJson);
						hideProgressDialog();
						return 0;
					}

					@Override
					public int onRequestError(int code, String msg) {
						hideProgressDialog();
						Common.ShowInfo(getActivity(), msg);
						return 0;
					}
				});

	}

	public void showCommonSharePackageMenu(String shareJson) {
		List<Object> menuList = JsonToMap.toList(shareJson);
		// A null or empty list shows no menu at all.
		if (menuList == null || menuList.size() <= 0) {
			return;
		}
		SPActionSheet menuView = new SPActionSheet(this);
		menuView.setCancelButtonTitle("取消");

		for (int i = 0; i < menuList.size(); i++) {
			@SuppressWarnings("unchecked")
			Map<String, String> shareData = (Map<String, String>) menuList
					.get(i);
			createCommonSharePackageMenu(menuView, shareData);
		}
		menuView.setCancelableOnTouchMenuOutside(true);
		menuView.showMenu();
	}

	public void createCommonSharePackageMenu(SPActionSheet menuView,
			Map<String, String> shareData) {
		// "type" picks the target: 0 and 1 go to WXShareHelper with scene 0 or 1, 2 to
		// QQShareHelper, 4 to SinaShareHelper, 5 to the community share screen and 6 to the IM
		// share screen. Any other number, such as 3, adds no item. Integer.parseInt throws
		// NumberFormatException if "type" is null or not numeric.
		String type = shareData.get("type");
		// These are final so the click listeners can capture them and use them later, when an item
		// is tapped.
		final String title = shareData.get("title");
		final String url = shareData.get("url");
		final String desc = shareData.get("desc");
		final String imgUrl = shareData.get("icon");
		switch (Integer.parseInt(type)) {
		case 0:
			menuView.addItem("微信会话", new MenuItemClickListener() {
				@Override
				public void onItemClick() {
					WXShareHelper.getInstance(getActivity()).shareUrl(url,
							imgUrl, title, desc, 0);
				}
			});
			break;
		case 1:
			menuView.addItem("微信朋友圈", new MenuItemClickListener() {
				@Override
				public void onItemClick() {
					WXShareHelper.getInstance(getActivity()).shareUrl(url,
							imgUrl, title, desc, 1);
				}
			});
			break;
		case 2:
			menuView.addItem("QQ", new MenuItemClickListener() {
				@Override
				public void onItemClick() {
					QQShareHelper.getInstance(getActivity()).shareUrl(url,
							imgUrl, title, desc);
				}
			});
			break;
		case 4:
			menuView.addItem("新浪微博", new MenuItemClickListener() {
				@Override
				public void onItemClick() {
					SinaShareHelper.getInstance(getActivity()).shareUrl(url,
							imgUrl, title, desc);
				}
			});
			break;
		case 5:
			menuView.addItem("天天送频道", new MenuItemClickListener() {
				@Override
				public void onItemClick() {
					SharePackageToCommunityActivity.showActivity(getActivity(),
							title, url, desc, imgUrl);
				}
			});
			break;
		case 6:
			menuView.addItem("天天送好友", new MenuItemClickListener() {
				@Override
				public void onItemClick() {
					SharePackageToIMActivity.showActivity(getActivity(), title,
							url, desc, imgUrl);
				}
			});
			break;
		}
	}

	/**
	 * Result keys prentices1, prentices2 and prentices3 map to the left, center and right tabs,
	 * the same order as the tab codes 1–3.
	 */
	private void getUnreadCount() {
		NewDataInfoUtil.getMentorshipNewDataInfo(getActivity(),
				new NewDataInfoCallback() {

					@Override
					public void success(Map<String, String> result) {
						String prentices1 = result.get(NewDataInfoType.prentices1.getType());
						String prentices2 = result.get(NewDataInfoType.prentices2.getType());
						String prentices3 = result.get(NewDataInfoType.prentices3.getType());
						updateTabTip(tabLeft, prentices1);
						updateTabTip(tabCenter, prentices2);
						updateTabTip(tabRight, prentices3);
					}
				});
	}

	public void updateTabTip(Button label, String count) {
		// For example, "2" shows the red dot, while "0", an empty string or null clears all
		// compound drawables.
		if (StringUtils.isNotEmpty(count) && !"0".equals(count)) {
			label.setCompoundDrawablesWithIntrinsicBounds(tab_tip_none, null,
					tab_tip_red, null);
		} else {
			label.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
	}

}
