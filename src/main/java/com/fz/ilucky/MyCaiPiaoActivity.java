/*
 * Shows the signed-in user's lottery page: account details from one POST request and a paged award
 * list from another, with two tabs that filter that list. selectedType holds the active tab, and
 * getLotterys sends it with a start offset and a per-tab cursorTime read from the cache. Its
 * callback drops replies for a tab that is no longer selected, then replaces or extends awardList,
 * toggles a load-more footer and caches the returned cursorTime. Non-paging reloads are throttled
 * to one per 30 seconds through lastUpdateTime, which a tab switch resets to 0. Per-tab unread
 * counts put a red marker on each tab label. A share menu captures the content view as an image
 * for one of several share helpers, and two of those helpers report success back through observers
 * registered in AppInit and removed in Destroy.
 */
package com.fz.ilucky;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fz.ilucky.adapter.AwardAdapter;
import com.fz.ilucky.apiHelper.NewDataInfoUtil;
import com.fz.ilucky.apiHelper.NewDataInfoUtil.NewDataInfoCallback;
import com.fz.ilucky.apiHelper.ShareUtil;
import com.fz.ilucky.apiHelper.ShareUtil.communityShareType;
import com.fz.ilucky.async.CallEarliest;
import com.fz.ilucky.async.Callable;
import com.fz.ilucky.async.Callback;
import com.fz.ilucky.model.AccountModel;
import com.fz.ilucky.model.Award;
import com.fz.ilucky.model.BaseDataModel;
import com.fz.ilucky.model.LotterysModel;
import com.fz.ilucky.tencentapi.QQShareHelper;
import com.fz.ilucky.tencentapi.QQShareHelper.IUiListenerImpl;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.FZLog;
import com.fz.ilucky.utils.HttpHelper;
import com.fz.ilucky.utils.PictureUtil;
import com.fz.ilucky.utils.UILogsConstant.PageEvent;
import com.fz.ilucky.utils.UILogsHelper;
import com.fz.ilucky.view.LoadMoreView;
import com.fz.ilucky.view.MyListView;
import com.fz.ilucky.view.MyListView.OnRefreshListener;
import com.fz.ilucky.view.TopView;
import com.fz.ilucky.widget.SPActionSheet;
import com.fz.ilucky.wxapi.WXBaseEntryActivity;
import com.fz.ilucky.wxapi.WXBaseEntryActivity.SendMessageResultObserver;
import com.fz.ilucky.wxapi.WXShareHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.sina.weibo.sdk.util.SinaShareHelper;
import com.sina.weibo.sdk.util.WBShareActivity;
import com.sina.weibo.sdk.util.WBShareActivity.SinaShareResultObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Handles header and tab clicks itself, and receives success, failure and cancel callbacks from
 * the WX and Sina share flows. Only the success callbacks do anything.
 */
public class MyCaiPiaoActivity extends BaseActivity implements
		OnClickListener, SendMessageResultObserver, SinaShareResultObserver {
	private Button backBtn;
	private TopView topView;
	private TextView accountTv, phoneNumTv;
	private ImageView avatar;
	private MyListView listView;
	private Button settingBtn;
	private LoadMoreView loadMoreView;
	private AwardAdapter adapter;
	/**
	 * The adapter is built over this list. Later code changes the list in place and then calls
	 * notifyDataSetChanged, so the field is never reassigned.
	 */
	private List<Award> awardList = new ArrayList<Award>();
	private RelativeLayout allSelectPnl, winSelectPnl;
	TextView allLotteryLabel, winLotteryLabel;
	private ImageView lineIv, line2Iv;
	/**
	 * These tab ids are sent as the "type" request parameter and compared with selectedType when a
	 * reply arrives.
	 */
	private static int ALL_SELECT = 1;
	private static int WIN_SELECT = 2;
	protected Gson gson;
	protected Map<String, String> param;
	/**
	 * Reused for every list request. getLotterys clears and refills it before each call, and the
	 * background Callable reads it when it runs.
	 */
	private Map<String, String> param2 = new HashMap<String, String>();
	private BaseDataModel<AccountModel> bdModel2 = new BaseDataModel<AccountModel>();
	private BaseDataModel<LotterysModel> bdModel3 = new BaseDataModel<LotterysModel>();
	private int totalCount = 0;
	private static final int PAGESIZE = 10;
	private int selectedType = ALL_SELECT;
	/**
	 * Time in milliseconds of the last reload that passed the throttle. A value of 0 lets the next
	 * reload through.
	 */
	private long lastUpdateTime;

	public static void ShowActivity(Context context) {
		Bundle bundle = new Bundle();
		Common.toActivity(context, MyCaiPiaoActivity.class, bundle);
	}
	@SuppressWarnings("deprecation")
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both drawables are loaded before any request is started, so updateTabTip always has them
		// when unread counts arrive.
		tab_tip_none = this.getResources().getDrawable(R.drawable.tab_tip_none);
		tab_tip_red = this.getResources().getDrawable(R.drawable.tab_tip_red);
		setContentView(R.layout.activity_mycaipiao);
		param = new HashMap<String, String>();
		gson = new GsonBuilder().disableHtmlEscaping().create();
		topView = (TopView) findViewById(R.id.topView);
		backBtn = (Button) findViewById(R.id.backBtn);
		topView.setRightBtn(R.drawable.top_share, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showShareMenu();
			}
		});
		settingBtn = (Button) findViewById(R.id.settingBtn);
		accountTv = (TextView) findViewById(R.id.accountTv);
		phoneNumTv = (TextView) findViewById(R.id.phoneNumTv);
		avatar = (ImageView) findViewById(R.id.avatar);
		listView = (MyListView) findViewById(R.id.awardListView);
		adapter = new AwardAdapter(LuckyApplication.context, awardList);
		listView.setAdapter(adapter);
		allSelectPnl = (RelativeLayout) findViewById(R.id.allSelectPnl);
		winSelectPnl = (RelativeLayout) findViewById(R.id.winSelectPnl);
		allLotteryLabel = (TextView)findViewById(R.id.allLotteryLabel);
		winLotteryLabel = (TextView)findViewById(R.id.winLotteryLabel);
		lineIv = (ImageView) findViewById(R.id.lineIv);
		line2Iv = (ImageView) findViewById(R.id.line2Iv);
		loadMoreView = new LoadMoreView(LuckyApplication.context);
		loadMoreView.setOnClickListener(new View.OnClickListener() {
			// Paging starts at the number of items already loaded. With 10 loaded, start is 10.
			// isMore is true, so the 30-second throttle does not apply.
			public void onClick(View paramView) {
				loadMoreView.setBtnLoadingStyle(true);
				getLotterys(awardList.size(), selectedType, true);
			}
		});
		listView.setonRefreshListener(new OnRefreshListener() {
			// Pull-to-refresh asks for the first page with isMore false. If the throttle blocks
			// it, the refresh indicator is simply closed.
			public void onRefresh() {
				getLotterys(0, selectedType, false);
			}
		});

		backBtn.setOnClickListener(this);
		settingBtn.setOnClickListener(this);
		allSelectPnl.setOnClickListener(this);
		winSelectPnl.setOnClickListener(this);

		topView.selectView(TopView.VIEW_CAIPIAO);

		// Triggers the first list load. selectPnl resets lastUpdateTime, so this load always
		// passes the throttle.
		selectPnl(ALL_SELECT);

		ViewInit();
		ViewListen();

		getAccount();
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.avatar_default) // 设置图片Uri为空的时候显示的图片
				.showStubImage(R.drawable.avatar_default) // 设置图片下载期间显示的图片
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.cacheInMemory() // 设置下载的图片是否缓存在内存中
				.cacheOnDisc() // 设置下载的图片是否缓存在SD卡中，
				.build();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Clicking the tab that is already selected still resets the throttle and reloads from the
		// start.
		case R.id.allSelectPnl:
			selectPnl(ALL_SELECT);
			UILogsHelper
					.saveClickEvent(PageEvent.a_mine_lotterylist_recent);
			break;
		case R.id.winSelectPnl:
			selectPnl(WIN_SELECT);
			UILogsHelper
					.saveClickEvent(PageEvent.a_mine_lotterylist_recentaward);
			break;
		case R.id.backBtn:
			Common.finish(this);
			break;
		case R.id.settingBtn:
			Common.toActivity(getActivity(), SettingActivity.class, null);
			break;
		default:
			break;
		}
	}

	/**
	 * selectedType is set before the request goes out, so a reply still in flight for the other
	 * tab is discarded in the callback. getUnreadCount runs here and again inside getLotterys,
	 * which sends two unread-count requests per switch.
	 */
	private void selectPnl(int type) {
		if (type == ALL_SELECT) {
			lineIv.setVisibility(View.VISIBLE);
			line2Iv.setVisibility(View.GONE);
		} else if (type == WIN_SELECT) {
			lineIv.setVisibility(View.GONE);
			line2Iv.setVisibility(View.VISIBLE);
		}
		selectedType = type;
		lastUpdateTime = 0;
		getLotterys(0, selectedType, false);
		getUnreadCount();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	/**
	 * Returns true only when more than 30000 ms have passed, and records the new time as a side
	 * effect. Example: last accepted at 100000, so a call at 125000 returns false and a call at
	 * 131000 returns true and stores 131000. A gap of exactly 30000 returns false.
	 */
	private boolean isTimeUpdate(){
		long currentTime = System.currentTimeMillis();
		if(currentTime - lastUpdateTime > 30 * 1000){
			lastUpdateTime = currentTime;
			return true;
		}
		return false;
	}
	//获取未读数并更新标签提示
		private void getUnreadCount() {
			// Each tab's count is looked up under its NewDataInfoType key and drives that tab's
			// marker.
			NewDataInfoUtil.getLotterysNewDataInfo(getActivity(),new NewDataInfoCallback() {
				
				@Override
				public void success(Map<String, String> result) {
					String getLotterys1 = result.get(NewDataInfoUtil.NewDataInfoType.getLotterys1.getType());
					String getLotterys2 = result.get(NewDataInfoUtil.NewDataInfoType.getLotterys2.getType());
					updateTabTip(allLotteryLabel,getLotterys1);
					updateTabTip(winLotteryLabel,getLotterys2);
				}
			});
		}
		Drawable tab_tip_none ,tab_tip_red;
		/**
		 * A null or empty count, or the string "0", clears all compound drawables. Any other
		 * string, even a non-numeric one, shows the red marker on the right with tab_tip_none on
		 * the left.
		 */
		public void updateTabTip(TextView label ,String count){
			if (StringUtils.isNotEmpty(count)
					&& !"0".equals(count)) {
				label.setCompoundDrawablesWithIntrinsicBounds(tab_tip_none, null, tab_tip_red, null);
			} else {
				label.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
		}

	private void getLotterys(final int start, final int type,
			final boolean isMore) {
		// Only non-paging loads are throttled. Load-more requests always go out.
		if (!isTimeUpdate() && !isMore) {
			listView.onRefreshComplete();
			return;
		}
		getUnreadCount();
		param2.clear();
		param2.put("mobile", LuckyApplication.account);
		param2.put("type", type + "");
		// The page size is sent as the literal 10, not through PAGESIZE.
		param2.put("count", "10");
		param2.put("start", start + "");
		// Each tab keeps its own cursor under the key "flag_" plus its type name. A successful
		// reply for that tab writes the cursor back.
		if(type == ALL_SELECT){
			String cursorTime = Common.GetCache(getActivity(),
	                "flag_" + NewDataInfoUtil.NewDataInfoType.getLotterys1.getType());
	        param2.put("cursorTime", cursorTime);
		}else{
			String cursorTime = Common.GetCache(getActivity(),
	                "flag_" + NewDataInfoUtil.NewDataInfoType.getLotterys2.getType());
			 param2.put("cursorTime", cursorTime);
		}
		doAsync(new CallEarliest<String>() {
			@Override
			public void onCallEarliest() throws Exception {

			}
		}, new Callable<String>() {
			@Override
			public String call() throws Exception {
				return HttpHelper.getInstance(context)
						.Post(ApiAddressHelper.getLotterysUrl(), param2);
			}

		}, new Callback<String>() {
			@Override
			public void onCallback(String res) {
				// The refresh indicator is closed before the stale check, so it stops even when
				// the reply is thrown away.
				listView.onRefreshComplete();
				// Example: the user switches from the all tab to the win tab before the all reply
				// arrives. That reply is ignored, so it cannot overwrite the win list.
				if (type != selectedType) {
					return;
				}
				FZLog.e("iws", "rs:" + res);
				if (res == null || res.equals("")) {
					Common.ShowInfo(
							context,
							context.getResources().getString(
									R.string.netwrong_str));
				} else {
					try {
						bdModel3 = gson.fromJson(res,
								new TypeToken<BaseDataModel<LotterysModel>>() {
								}.getType());
						if (bdModel3 != null) {
							if (bdModel3.retCode != 0) {
								Common.ShowInfo(context, bdModel3.retMessage);
							} else {
								totalCount = bdModel3.detail.totalCount;
								// A request starting at 0 replaces the list. Any other start
								// appends the new page to the items already loaded.
								if (start == 0) {
									awardList.clear();
								}
								if (bdModel3.detail.awardList.size() > 0) {
									awardList.addAll(bdModel3.detail.awardList);
								}
								// The footer stays while the server total is larger than the
								// loaded count. Example: with total 25, 20 loaded keeps the footer
								// and 25 loaded removes it. The button is reset out of its loading
								// state before it is shown again.
								if (bdModel3.detail.totalCount > awardList
										.size()) {
									loadMoreView.setBtnLoadingStyle(false);
									setListFootview(true);
								} else {
									setListFootview(false);
								}
								adapter.notifyDataSetChanged();
								// The cursor is stored only after a reply that parsed and had
								// retCode 0.
								if(type == ALL_SELECT){
									Common.SetCache(getActivity(), "flag_" + NewDataInfoUtil.NewDataInfoType.getLotterys1.getType(), bdModel3.detail.cursorTime);
								}else{
									Common.SetCache(getActivity(), "flag_" + NewDataInfoUtil.NewDataInfoType.getLotterys2.getType(), bdModel3.detail.cursorTime);
								}
								
							}
						} else {
							Common.ShowInfo(context, "\u6570\u636e\u5f02\u5e38");
						}
					} catch (JsonSyntaxException e) {
						FZLog.e("iws", "Login json\u8f6c\u6362\u9519\u8bef e:" + e);
						Common.ShowInfo(context, "\u6570\u636e\u5f02\u5e38");
						// After a parse error the load-more button leaves its loading state, so
						// the user can tap it again.
						loadMoreView.setBtnLoadingStyle(false);
					}
				}
			}
		});
	}

	/**
	 * Fetches the account for LuckyApplication.account. On success it fills the balance and name
	 * views; a JSON parse error is only logged.
	 */
	private void getAccount() {
		param.clear();
		param.put("mobile", LuckyApplication.account);
		doAsync(new CallEarliest<String>() {
			@Override
			public void onCallEarliest() throws Exception {

			}
		}, new Callable<String>() {
			@Override
			public String call() throws Exception {
				return HttpHelper.getInstance(context).Post(
						ApiAddressHelper.getAccountUrl(), param);
			}

		}, new Callback<String>() {
			@Override
			public void onCallback(String res) {
				FZLog.e("iws", "rs:" + res);
				if (res != null && !res.equals("")) {
					try {
						bdModel2 = gson
								.fromJson(
										res,
										new TypeToken<BaseDataModel<AccountModel>>() {
										}.getType());
						if (bdModel2 != null) {
							if (bdModel2.retCode != 0) {
								Common.ShowInfo(context, bdModel2.retMessage);
							} else {
                                // Nickname and head icon URL go into application-wide fields and
                                // also into the cache under the Global keys.
                                LuckyApplication.nickname = bdModel2.detail.userInfo.nickName;
                                LuckyApplication.user_head = bdModel2.detail.userInfo.headIconUrl;
                                Common.SetCache(context,
                                        Global.CACHE_USERHEAD,
                                        LuckyApplication.user_head);
                                Common.SetCache(context,
                                        Global.CACHE_NICKNAME,
                                        LuckyApplication.nickname);
								// The balance is shown with a fixed suffix appended. phoneNumTv
								// receives userInfo.name.
								accountTv.setText(bdModel2.detail.userInfo.balance
										+ "\u5143");
								phoneNumTv
										.setText(bdModel2.detail.userInfo.name);

							}
						} else {
							Common.ShowInfo(context, "\u6570\u636e\u5f02\u5e38");
						}
					} catch (JsonSyntaxException e) {
						FZLog.e("iws", "Login json\u8f6c\u6362\u9519\u8bef e:" + e);
					}
				} else {
					Common.ShowInfo(context,
							context.getResources()
									.getString(R.string.netwrong_str));
				}
			}
		});
	}

	/**
	 * The footer is removed before it is added again, so a repeated call with true never attaches
	 * it twice. A call with false just leaves it removed.
	 */
	private void setListFootview(boolean visible) {
		if (loadMoreView != null) {
			listView.removeFooterView(loadMoreView);
		}
		if (visible) {
			listView.addFooterView(loadMoreView);
			listView.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Builds a four-item sheet, and every item logs a click event. The two WX items differ only in
	 * the shareType they pass, 0 or 1. QQ gets a screenshot saved to a file path and reports the
	 * share from its own onComplete. Sina gets a bitmap, and its success comes back through
	 * shareSuccess.
	 */
	public void showShareMenu(){
		SPActionSheet menuView = new SPActionSheet(this);
		menuView.setCancelButtonTitle("\u53d6\u6d88");
		menuView.addItem("\u5fae\u4fe1\u4f1a\u8bdd",new SPActionSheet.MenuItemClickListener() {
			@Override
			public void onItemClick() {
				ShareToWx(0);//分享到微信会话
				UILogsHelper.saveClickEvent(PageEvent.a_sharelottery,null,null,null,new String[]{"\u5206\u4eab\u5230\u5fae\u4fe1\u4f1a\u8bdd"});
			}
		});
		menuView.addItem("\u5fae\u4fe1\u670b\u53cb\u5708",new SPActionSheet.MenuItemClickListener() {
			@Override
			public void onItemClick() {
				ShareToWx(1);//分享到微信朋友圈
				UILogsHelper.saveClickEvent(PageEvent.a_sharelottery,null,null,null,new String[]{"\u5206\u4eab\u5230\u5fae\u4fe1\u670b\u53cb\u5708"});
			}
		});
		menuView.addItem("QQ",new SPActionSheet.MenuItemClickListener() {
					@Override
					public void onItemClick() {
						// The QQ helper receives the screenshot's file path, not a bitmap.
						Uri imageUrl = PictureUtil.saveViewShot(getContentView());
						QQShareHelper.getInstance(getActivity()).shareImageUrl(imageUrl.getPath(), new IUiListenerImpl() {
							
							@Override
							public void onComplete(Object arg0) {
								ShareUtil.communityShare(getActivity(),ShareUtil.OTHER_SHARE_TYPE,communityShareType.myCaipiao.getType());	
							}
						});
						UILogsHelper.saveClickEvent(PageEvent.a_sharelottery,null,null,null,new String[]{"\u5206\u4eab\u5230QQ"});
					}
				});
		menuView.addItem("\u65b0\u6d6a\u5fae\u535a",new SPActionSheet.MenuItemClickListener() {
			@Override
			public void onItemClick() {
				Bitmap bitmap = PictureUtil.getBitmapViewShot(getContentView());
				SinaShareHelper.getInstance(getActivity()).shareBitmap(bitmap);
				UILogsHelper.saveClickEvent(PageEvent.a_sharelottery,null,null,null,new String[]{"\u5206\u4eab\u5230\u65b0\u6d6a\u5fae\u535a"});
			}
		});
		menuView.setCancelableOnTouchMenuOutside(true);
		menuView.showMenu();
	}
	/**
	 * Nothing is shared when capturing the content view returns null.
	 */
	private void ShareToWx(int shareType) {
		Bitmap bitmap = PictureUtil.getBitmapViewShot(getContentView());
		if (bitmap != null) {
			WXShareHelper.getInstance(this).shareBitmap(bitmap,shareType);
		}
	}
	@Override
	@SuppressWarnings("deprecation")
	protected void AppInit() {
		WXBaseEntryActivity.addSendMessageResultObserver(this);
		WBShareActivity.addSinaShareResultObserver(this);
	}

	@Override
	protected void Destroy() {
		WXBaseEntryActivity.removeSendMessageResultObserver(this);
		WBShareActivity.removeSinaShareResultObserver(this);
	}

	@Override
	public void sendMessageSuccess() {
		// 分享成功rpc调用
		ShareUtil.communityShare(getActivity(),ShareUtil.OTHER_SHARE_TYPE,communityShareType.myCaipiao.getType());
	}
	@Override
	public void sendMessageFail(String errorMsg) {

	}
	@Override
	public void sendMessageCancel() {}
	
	/**
	 * A successful Sina share sends the same myCaipiao community-share report as the WX path.
	 */
	@Override
    public void shareSuccess() {
        // 分享成功rpc调用
        ShareUtil.communityShare(getActivity(),ShareUtil.OTHER_SHARE_TYPE,communityShareType.myCaipiao.getType());
    }

    @Override
    public void shareFail(String errorMsg) {

    }

    @Override
    public void shareCancel() {

    }
}
