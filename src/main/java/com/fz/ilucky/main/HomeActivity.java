/*
 * Runs the app's home screen as a single fragment placed in the activity's content area, combining
 * a pull-to-refresh content feed, a keyword search mode, four shortcut icons and rotating barrage
 * messages shown on visible rows. Feed data goes through SysEng requests into
 * CMContentListAdapter: the cached list is shown first, the server's first page then replaces it,
 * and up to three recommended activities are appended after it. A one-second Timer posts to a
 * main-thread Handler, which hands queued barrage messages to each visible row's view holder and
 * refetches a queue once it runs empty. The lifecycle pairs matter: share observers are added in
 * onCreate and removed in onDestroy, the theme receiver lives from onStart to onStop, and the
 * barrage timer runs from onResume to onPause. Share results arrive through the WeChat and Weibo
 * observer callbacks and are reported with the model last passed to share.
 */
package com.fz.ilucky.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.syseng.RequestListener;
import com.framework.syseng.SysEng;
import com.fz.ilucky.BaseActivity;
import com.fz.ilucky.CodeExchangeActivity;
import com.fz.ilucky.LuckyApplication;
import com.fz.ilucky.MyFuQianActivity;
import com.fz.ilucky.R;
import com.fz.ilucky.adapter.community.CMBaseViewHolder;
import com.fz.ilucky.adapter.community.CMContentListAdapter;
import com.fz.ilucky.apiHelper.ShareUtil;
import com.fz.ilucky.community.BigWheelActivity;
import com.fz.ilucky.community.music.LinkedListPlayList;
import com.fz.ilucky.community.music.MusicWindowManager;
import com.fz.ilucky.fudai.FudaiActivity;
import com.fz.ilucky.model.BarrageModel;
import com.fz.ilucky.model.CMContentListModel;
import com.fz.ilucky.model.CMContentModel;
import com.fz.ilucky.model.SnsCommentModel;
import com.fz.ilucky.service.MusicService;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.Constants;
import com.fz.ilucky.utils.DataCacheUtil;
import com.fz.ilucky.utils.FZLog;
import com.fz.ilucky.utils.T;
import com.fz.ilucky.utils.UILogsConstant;
import com.fz.ilucky.utils.UILogsHelper;
import com.fz.ilucky.utils.VerifyUtil;
import com.fz.ilucky.wxapi.WXBaseEntryActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.sina.weibo.sdk.util.WBShareActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Thin host activity; all screen logic lives in the nested TabFragment.
 */
public class HomeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The translucent pixel format is set before super.onCreate so it applies before the
		// window content is set up.
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		super.onCreate(savedInstanceState);

		FragmentManager fm = getSupportFragmentManager();
		// On recreation the FragmentManager restores the earlier fragment into
		// android.R.id.content, so a new TabFragment is added only when none is found there;
		// without this check a second copy would stack on top.
		Fragment fragment = fm.findFragmentById(android.R.id.content);
		if (fragment == null) {
			fragment = new TabFragment();
			fm.beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}

	/**
	 * Owns the feed list, the search state, the sliding static header, the barrage queues and the
	 * share callbacks. It registers itself as the WeChat and Weibo share observer, so its share
	 * callbacks fire for shares started from the list rows.
	 */
	public static class TabFragment extends Fragment implements View.OnClickListener,
			WXBaseEntryActivity.SendMessageResultObserver, WBShareActivity.SinaShareResultObserver {
		/**
		 * Barrage type codes, sent to the server as messageType and used to pick which queue a
		 * response fills; type 2 also drives the big-winning request.
		 */
		public static final int BARRAGE_TYPE_SYS = 0;

		public static final int BARRAGE_TYPE_WINNING = 2;

		public static final int BARRAGE_TYPE_COMMENTS = 3;

		protected final int staticViewPosition = 2;
		/**
		 * Height in dp of the static header; hiddenStaticView and showStaticView slide it by this
		 * amount after dip2px conversion.
		 */
		protected final int staticViewHeight = 120;
		/**
		 * Rows asked for per request; a response shorter than this ends paging by clearing
		 * hasMore.
		 */
		private final static int PAGESIZE = 20;// 默认显示20条

		private LinearLayout opIconLayout1;
		private LinearLayout opIconLayout2;
		private LinearLayout opIconLayout3;
		private LinearLayout opIconLayout4;

		private LinearLayout topSearchLayout;
		private EditText topSearchEditText;

		/**
		 * Search bar inside the sliding static header, shown while browsing; topSearchLayout is
		 * the bar shown in search mode, and its text is the query that is actually sent.
		 */
		private LinearLayout staticSearchLayout;
		EditText staticSearchEditText;

		private LinearLayout staticAllLayout;
		private TextView cancelBtn;
		LinearLayout staticLayout;
		ImageView opIcon1, opIcon2, opIcon3, opIcon4;

		PullToRefreshListView homelistView;
		protected Gson gson;

		/** 显示的图片过渡 */
		private DisplayImageOptions options;

		CMContentListAdapter mAdapter;
		private ListView listView;

		/**
		 * Kept across onCreateView calls so the inflated hierarchy and its list position survive
		 * when the fragment's view is rebuilt.
		 */
		private View rootView;
		/**
		 * Direction values returned by scrollState.
		 */
		protected static final int STATE_UP = 0;
		protected static final int STATE_NONE = 1;
		protected static final int STATE_DOWN = 2;
		/**
		 * Written by the scroll listener on every scroll event; scrollState compares new positions
		 * against them.
		 */
		int lastFirstVisiblePosition = 0;
		int lastTop = 0;
		int lastState = STATE_UP;
		/**
		 * True while the static header is shown; showStaticView and hiddenStaticView animate only
		 * when this flag changes.
		 */
		boolean staticViewShow = false;

		/** 是否是第一次获取数据 */
		private boolean isFirst = true;
		/** The recommended activities last appended, taken out again before a refresh appends them anew. */
		private List<CMContentModel> recommendActList = new ArrayList<CMContentModel>();

		/**
		 * 是否是搜索
		 */
		boolean isSearch;

		/**
		 * Cleared when the server returns fewer than PAGESIZE items or no list, and reset on every
		 * first-page request; a pull-up while it is false only ends the refresh.
		 */
		boolean hasMore = true;

		/** 当前注册的主题广播接收器 */
		private UpdateThemeBroadCastReceiver updateThemeReceiver;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// HTML escaping is turned off so characters such as < and & keep their plain form in
			// JSON that Gson produces.
			gson = new GsonBuilder().disableHtmlEscaping().create();
			// Image options with the img_def placeholder, used both for empty URIs and while an
			// image loads; images are scaled exactly and cached in memory and on disk.
			options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.img_def)
					.showStubImage(R.drawable.img_def).imageScaleType(ImageScaleType.EXACTLY).cacheInMemory()
					.cacheOnDisc().build();

			// The three barrage queues are created here, before onResume can start the timer that
			// reads them.
			sysBarrageList = new ArrayList<BarrageModel>();
			commentsBarrageList = new ArrayList<BarrageModel>();
			winningBarrageList = new ArrayList<BarrageModel>();

			// Publishes this fragment through a static field on MainTabActivity so that code there
			// can reach it.
			MainTabActivity.homeFregment = this;

			// 绑定分享回调
			WXBaseEntryActivity.addSendMessageResultObserver(this);
			WBShareActivity.addSinaShareResultObserver(this);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// When the fragment rebuilds its view, the saved root view is detached from its old
			// parent first; Android lets a view have only one parent, so re-adding it unchanged
			// would throw IllegalStateException.
			if (rootView != null) {
				ViewGroup p = (ViewGroup) rootView.getParent();
				if (p != null) {
					p.removeView(rootView);
				}
			} else {
				rootView = initView(inflater, container);
			}
			return rootView;
		}

		private View initView(LayoutInflater inflater, ViewGroup container) {
			// attachToRoot is false because the fragment manager adds the returned view to the
			// container itself.
			View rootView = inflater.inflate(R.layout.activity_home_new, container, false);
			homelistView = (PullToRefreshListView) rootView.findViewById(R.id.homelistView);
			staticLayout = (LinearLayout) rootView.findViewById(R.id.staticLayout);
			opIconLayout1 = (LinearLayout) rootView.findViewById(R.id.opIconLayout1);
			opIconLayout2 = (LinearLayout) rootView.findViewById(R.id.opIconLayout2);
			opIconLayout3 = (LinearLayout) rootView.findViewById(R.id.opIconLayout3);
			opIconLayout4 = (LinearLayout) rootView.findViewById(R.id.opIconLayout4);

			opIcon1 = (ImageView) rootView.findViewById(R.id.opIcon1);
			opIcon2 = (ImageView) rootView.findViewById(R.id.opIcon2);
			opIcon3 = (ImageView) rootView.findViewById(R.id.opIcon3);
			opIcon4 = (ImageView) rootView.findViewById(R.id.opIcon4);

			opIconLayout1.setOnClickListener(this);
			opIconLayout2.setOnClickListener(this);
			opIconLayout3.setOnClickListener(this);
			opIconLayout4.setOnClickListener(this);

			staticAllLayout = (LinearLayout) rootView.findViewById(R.id.staticAllLayout);
			staticSearchLayout = (LinearLayout) rootView.findViewById(R.id.staticSearchLayout);

			topSearchLayout = (LinearLayout) rootView.findViewById(R.id.topSearchLayout);
			cancelBtn = (TextView) rootView.findViewById(R.id.cancelBtn);

			topSearchEditText = (EditText) rootView.findViewById(R.id.topSearchEditText);

			staticSearchEditText = (EditText) rootView.findViewById(R.id.staticSearchEditText);

			staticSearchLayout.setOnClickListener(this);
			cancelBtn.setOnClickListener(this);
			rootView.findViewById(R.id.staticSearchBtn).setOnClickListener(this);
			rootView.findViewById(R.id.searchBtn).setOnClickListener(this);

			topSearchEditText.setOnEditorActionListener(getOnEditorActionListener(topSearchEditText));
			staticSearchEditText.setOnEditorActionListener(getOnEditorActionListener(staticSearchEditText));

			rootView.findViewById(R.id.divider).setVisibility(View.GONE);
			// The adapter gets the inner ListView and a back-reference to this fragment.
			mAdapter = new CMContentListAdapter(getActivity(), homelistView.getRefreshableView());
			mAdapter.homeTabFragment = TabFragment.this;
			homelistView.setAdapter(mAdapter);
			// set scroll listener
			homelistView.setOnScrollListener(homeListCrollListener);
			homelistView.setOnRefreshListener(refreshListener);
			// BOTH lets pull-down reload the first page and pull-up fetch the next one.
			homelistView.setMode(PullToRefreshBase.Mode.BOTH);
			homelistView.setLoadingDrawable(context.getResources().getDrawable(R.drawable.pull_refresh_fu_1));
			listView = homelistView.getRefreshableView();
			// The adapter is registered with MusicService here and removed in onDestroy.
			MusicService.addAdapter(mAdapter);
			return rootView;
		}

		/**
		 * Builds a listener that runs search when the keyboard's search action fires or a hardware
		 * Enter key is released, and consumes the event by returning true.
		 */
		private TextView.OnEditorActionListener getOnEditorActionListener(final EditText text) {
			return new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// Hardware Enter sends both ACTION_DOWN and ACTION_UP; accepting only
					// ACTION_UP runs one search per key press.
					if (actionId == EditorInfo.IME_ACTION_SEARCH
							|| ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP))) {
						search();
						return true;
					}
					return false;
				};
			};
		}

		@Override
		public void onResume() {
			super.onResume();

			// The first resume shows the cache and fetches the first page. Later resumes refresh
			// only the recommended activities, and only when the list sits at its top: with one
			// header view, first visible positions 0 and 1 pass the check and position 5 does not.
			if (isFirst) {
				isFirst = false;
				firstRequest();
			} else {
				if (listView.getFirstVisiblePosition() <= listView.getHeaderViewsCount()) {
					getRecommendAct();
				}
			}

			// Barrage rotation runs only while the fragment is resumed; onPause cancels it.
			startShowBarrageTimerTask();
			UILogsHelper.onResume(this);
			updateTheme();

			if (MusicService.isPlaying()) {
				// When music is already playing, the floating music window is pointed at the item
				// currently playing.
				MusicWindowManager.getInstance(getActivity()).changePlayList(LinkedListPlayList.getPlayingItem(), "0");
			}
		}

		@Override
		public void onPause() {
			super.onPause();
			cancelShowBarrageTimerTask();
			UILogsHelper.onPause(this);
		}

		/**
		 * Stops any running refresh indicator, appends the cached home list to the adapter, then
		 * requests the first page. On success that request replaces the adapter data, so the cache
		 * is shown only until the server answers; in search mode the request clears the list as
		 * soon as it is sent.
		 */
		private void firstRequest() {
			homelistView.onRefreshComplete();
			// 获取缓存列表数据
			List<CMContentModel> dataList = DataCacheUtil.getHomeList();
			mAdapter.addData(dataList);
			mAdapter.notifyDataSetChanged();
			// 从后台拉数据
			getHomeData(false);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			MusicService.removeAdapter(mAdapter);
			// 移除分享回调
			WXBaseEntryActivity.removeSendMessageResultObserver(this);
			WBShareActivity.removeSinaShareResultObserver(this);
		}

		/**
		 * Records the first visible position and a top offset on every scroll so that scrollState
		 * can compare later positions against them.
		 */
		AbsListView.OnScrollListener homeListCrollListener = new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				int top = -1;
				// getChildAt takes an index among the views currently on screen, so top stays -1
				// whenever that index holds no child.
				if (firstVisibleItem < listView.getChildCount()) {
					View child = listView.getChildAt(firstVisibleItem);
					if (child != null) {
						top = child.getTop();
					}
				}

				lastFirstVisiblePosition = firstVisibleItem;
				lastTop = top;
			}
		};

		PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down reloads the first page, which also resets hasMore.
				getHomeData(false);
				homelistView.setLoadingDrawable(context.getResources().getDrawable(R.drawable.pull_refresh_zheng_1));
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				homelistView.setLoadingDrawable(context.getResources().getDrawable(R.drawable.pull_refresh_fu_1));
				FZLog.i("home", "onPullUpToRefresh~~~~");
				getHomeData(true);
			}
		};

		/**
		 * Holds the isRecommend value of the last request; the next pull-up reads it to decide
		 * whether to send a paging cursor.
		 */
		String isRecommend = "0";
		/**
		 * Builds the request for either the first page (isMore false) or the next page keyed on
		 * the adapter's last item, then on success updates the list, the paging flag, the cache
		 * and the recommendations. A pull-up with two or more items takes the paging branch; with
		 * 0 or 1 items it falls through and reloads the first page.
		 */
		final void getHomeData(final boolean isMore) {
			T.hideInputPad(staticSearchEditText);
			/** 访问数据 */
			Map<String, String> urlParam = new HashMap<String, String>();
			if (isMore && !hasMore) {
				// The refresh end is posted instead of called directly, so it runs after the
				// current refresh callback returns.
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						homelistView.onRefreshComplete();
					}
				});
				Common.ShowInfo(context, "没有更多数据了");
				return;
			}
			if (isMore && mAdapter.getCount() > 1) {
				CMContentModel item = mAdapter.getItem(mAdapter.getCount() - 1);
				urlParam.put("userId", String.valueOf(LuckyApplication.id));

				// Example: the first page goes out with isRecommend "1", so the first pull-up
				// sends type and isRecommend "0" but no cursor; that request sets isRecommend to
				// "0", and every later pull-up also sends the last item's priority, updateTime and
				// id.
				urlParam.put("type", item.type);
				urlParam.put("isRecommend", "0");
				if (isRecommend.equals("0")) {
					urlParam.put("priority", item.priority);
					urlParam.put("beginTime", item.updateTime);
					urlParam.put("beginId", item.id);
				}
				if (isSearch) {
					urlParam.put("q", topSearchEditText.getText().toString());
				}
			} else {
				// A new first page resets paging; search mode sends the query and empties the list
				// at once so old rows don't linger while the request runs.
				hasMore = true;
				if (isSearch) {
					urlParam.put("q", topSearchEditText.getText().toString());
					urlParam.put("isRecommend", "0");
					mAdapter.clearData();
					mAdapter.notifyDataSetChanged();
				} else {
					urlParam.put("isRecommend", "1");
				}
			}
			urlParam.put("rowNumber", String.valueOf(PAGESIZE));
			urlParam.put("userId", String.valueOf(LuckyApplication.id));
			// Read back from the map, so the field always matches what this request actually sent.
			isRecommend = urlParam.get("isRecommend");
			SysEng.getInstance().requestUrl(getActivity(), ApiAddressHelper.getCommunityHome(), urlParam, new RequestListener() {
				@Override
				public void onSucess(Object resObj) {
					if (null == resObj)
						return;

					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(resObj.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (jsonObject == null) {
						return;
					}

					String code = jsonObject.optString("code");
					// The refresh ends once the response code is read. The early returns before
					// this point skip it.
					homelistView.onRefreshComplete();
					if ("1".equals(code)) {
						String result = jsonObject.optString("result");
						if (!StringUtils.isEmpty(result)) {
							CMContentListModel listModel = gson.fromJson(result, CMContentListModel.class);
							if (listModel == null) {
								return;
							}

							if (listModel.serverTime != null && !listModel.serverTime.equals("")) {
								// Gives the app the server's clock whenever the response carries a
								// non-empty serverTime.
								LuckyApplication.initServerTime(Long.parseLong(listModel.serverTime));
							}

							List<CMContentModel> contentList = null;
							// A missing list ends paging and leaves contentList null, and null is
							// what is then passed to the adapter.
							if (listModel.arcCommunityRecommendList == null) {
								hasMore = false;
							} else {
								contentList = listModel.arcCommunityRecommendList;
								int pageSize = 0;
								if (contentList != null) {
									pageSize = contentList.size();
								}
								// Example: 20 items keep hasMore true; 13 items set it false and a
								// later pull-up only shows the "no more data" notice.
								if (pageSize < PAGESIZE) {
									// 表示已经取完了，没有更多数据
									hasMore = false;
								}
							}

							if (isMore) {
								mAdapter.addData(contentList);
							} else {
								// A first-page response replaces all adapter data, while a paging
								// response appends to it.
								mAdapter.setData(contentList);

								if (contentList != null && !contentList.isEmpty()) {
									// Selecting index 1 scrolls the list to the first entry after
									// index 0, which on the ListView counts header views, and the
									// static search bar is then shown.
									listView.setSelection(1);
									showStaticSearchView();
								}

								// The cache is rewritten from the adapter's full data, so the next
								// cold start shows this first page.
								DataCacheUtil.deleHomeList();
								DataCacheUtil.saveHomeList(mAdapter.getData());

								// 获取推荐活动
								getRecommendAct();
							}

						}
					} else if ("-98".equals(code)) {
						// Code -98 sends the KICK_OFF broadcast instead of showing an error.
						getActivity().sendBroadcast(new Intent(Constants.KICK_OFF));
					} else {
						// Default failure text, replaced by the server's resultMessage when the
						// response has one.
						CharSequence ss = "数据请求失败";
						try {
							JSONObject obj = new JSONObject(resObj.toString());
							if (obj.has("resultMessage") && (obj.getString("resultMessage") != null)) {
								ss = obj.getString("resultMessage");
							}
							Common.ShowInfo(context, ss);
						} catch (JSONException e) {
							Common.ShowInfo(context, ss);
						}
					}
				}
			});
		}

		/**
		 * Fetches recommended activities and swaps them into the list; it does nothing in search
		 * mode. Up to three entries are mapped by type ("REG", "AC", anything else turn), the
		 * batch appended on the previous call is removed from the adapter data, and the new batch
		 * is appended to the end.
		 */
		public void getRecommendAct() {
			if (isSearch) {
				return;
			}
			// The start time is kept so that saveDebugEvent can log how long the request took.
			final long start = System.currentTimeMillis();
			Map<String, String> urlParam = new HashMap<String, String>();
			urlParam.put("mobile", LuckyApplication.account);
			urlParam.put("apiv", "3");
			SysEng.getInstance().requestUrl(getActivity(), ApiAddressHelper.getRecommendAct(), urlParam, new RequestListener() {
				@Override
				public void onSucess(Object resObj) {
					if (null == resObj) {
						return;
					}

					String code = null;
					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(resObj.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (null == jsonObject) {
						return;
					}
					code = jsonObject.optString("code");
					if (code == null || code.equals("")) {
						return;
					}

					// Only results that checkServerResult accepts are parsed.
					if (UILogsHelper.checkServerResult(TabFragment.this.getActivity(), code, UILogsConstant.debugEvent.getRecommendAct, jsonObject)) {
						String result = jsonObject.optString("result");
						if (!StringUtils.isEmpty(result)) {

							JSONArray jsonArray;
							try {
								jsonArray = new JSONArray(result);
								// At most three entries are read: a result of 5 entries gives
								// indices 0 to 2, and a result of 2 gives 0 and 1.
								int searchPosition = jsonArray.length();
								if (searchPosition > 3) {
									searchPosition = 3;
								}
								List<CMContentModel> contentList = new ArrayList<CMContentModel>();
								for (int i = 0; i < searchPosition; i++) {
									JSONObject adataJSONObject = jsonArray.optJSONObject(i);

									if (null != adataJSONObject) {
										String cmType = adataJSONObject.optString("type");

										CMContentModel contentModel = new CMContentModel();
										contentModel.vb_icon = adataJSONObject.optString("vb_icon");
										contentModel.vb_M = adataJSONObject.optString("VB_M");
										contentModel.vb_ldetail = adataJSONObject.optString("VB_ldetail");
										contentModel.vb_sdetail = adataJSONObject.optString("VB_sdetail");
										contentModel.imgUrl = adataJSONObject.optString("img");

										contentModel.webTitle = adataJSONObject.optString("vb_title");
										contentModel.id = adataJSONObject.optString("ARId");

										contentModel.animationParams = adataJSONObject.optString("animationParams");
										contentModel.vbanner = adataJSONObject.optString("vbanner");
										contentModel.maxJiFen = adataJSONObject.optString("maxJiFen");
										contentModel.maxJuan = adataJSONObject.optString("maxJuan");
										contentModel.isFreeGet = adataJSONObject.optString("isFreeGet");
										contentModel.maxJbao = adataJSONObject.optString("maxJbao");

										contentModel.libaoList = adataJSONObject.optString("libaoList");

										// REG entries also carry the reward and time fields that
										// only that type uses.
										if (cmType.equals("REG")) {
											contentModel.type = CMContentModel.CONTENT_TYPE_REG;

											contentModel.loginFudai = adataJSONObject.optString("loginFudai");
											contentModel.learnFuma = adataJSONObject.optString("learnFuma");
											contentModel.learnFudai = adataJSONObject.optString("learnFudai");
											contentModel.recommendFuma = adataJSONObject.optString("recommendFuma");
											contentModel.recommendFudai = adataJSONObject.optString("recommendFudai");
											contentModel.currTime = adataJSONObject.optString("currTime");

										}else if(cmType.equals("AC")){
											contentModel.type=CMContentModel.CONTENT_TYPE_AC;
										}else {
											contentModel.type=CMContentModel.CONTENT_TYPE_TURN;
										}

										// isSearch is checked again because search mode may have
										// started while the request was pending.
										if (!isSearch) {
											contentList.add(i, contentModel);
										}
									}
								}
								// The parsed items replace those of the last call and are appended
								// to the end of the list, even when the list is empty.
								mAdapter.getData().removeAll(recommendActList);
								// The new batch is kept so that the next call can remove exactly
								// these items before appending.
								recommendActList = contentList;
								mAdapter.addData(contentList);
								mAdapter.notifyDataSetChanged();

								//请求结束
								UILogsHelper.saveDebugEvent(UILogsConstant.ResultCode.Success, UILogsConstant.debugEvent.getRecommendAct, false, start,
												"获取推荐活动成功");
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}
				}
			});
		}

		/**
		 * Reloads one feed item by its recommendId after a detail screen returns, then puts the
		 * rebuilt model in place of the row at position. Null, unparsable and failing responses
		 * show the "查询信息失败" notice, and -98 sends the kick-off broadcast.
		 */
		public void reloadPostion(final int position, String id) {
			Map<String, String> urlParam = new HashMap<String, String>();
			urlParam.put("recommendId", id);
			urlParam.put("userId", String.valueOf(LuckyApplication.id));
			SysEng.getInstance().requestUrl(getActivity(), ApiAddressHelper.getCommunityHomeInfo(), urlParam, new RequestListener() {
				@Override
				public void onSucess(Object resObj) {
					if (null == resObj) {
						Common.ShowInfo(getActivity(), "查询信息失败");
						return;
					}

					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(resObj.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (null == jsonObject) {
						Common.ShowInfo(getActivity(), "查询信息失败");
						return;
					}
					String code = jsonObject.optString("code");
					if ("1".equals(code)) {
						String result = jsonObject.optString("result");
						if (!StringUtils.isEmpty(result)) {
							JSONObject adataJSONObject;
							try {
								adataJSONObject = new JSONObject(result);
								if (null != adataJSONObject) {
									// Gson fills whatever fields it can map; the lines below then
									// set each listed field from its JSON key with optString, so
									// those fields hold "" when the key is absent, whatever Gson
									// produced.
									CMContentModel contentModel = gson.fromJson(result, CMContentModel.class);
									contentModel.type = adataJSONObject.optString("type");
									contentModel.imgUrl = adataJSONObject.optString("img");
									contentModel.webTitle = adataJSONObject.optString("vb_title");

									contentModel.hot = adataJSONObject.optString("hot");
									contentModel.id = adataJSONObject.optString("id");

									contentModel.thumbUrl = adataJSONObject.optString("thumbUrl");
									contentModel.shortcontent = adataJSONObject.optString("shortContent");
									contentModel.headUrl = adataJSONObject.optString("head");
									contentModel.title = adataJSONObject.optString("title");
									contentModel.nick = adataJSONObject.optString("nick");
									contentModel.content = adataJSONObject.optString("content");
									contentModel.topicName = adataJSONObject.optString("topicName");
									contentModel.createTime = adataJSONObject.optString("createTime");
									contentModel.favor = adataJSONObject.optString("favor");
									contentModel.showType = adataJSONObject.optString("showType");
									contentModel.showName = adataJSONObject.optString("showName");
									contentModel.sharePic = adataJSONObject.optString("sharePic");
									contentModel.shareTitle = adataJSONObject.optString("shareTitle");
									contentModel.shareContent = adataJSONObject.optString("shareContent");

									contentModel.musicName = adataJSONObject.optString("musicName");
									contentModel.musicUrl = adataJSONObject.optString("musicUrl");
									contentModel.unionFlag = adataJSONObject.optString("unionFlag");

									contentModel.crowdfundingId = adataJSONObject.optString("crowdfundingId");
									contentModel.peopleNum = adataJSONObject.optString("peopleNum");

									contentModel.carouselImages = adataJSONObject.optString("carouselImages");
									contentModel.isCarousel = adataJSONObject.optString("isCarousel");
									// The comment list is replaced only when the response has a
									// comments array; otherwise it keeps what Gson set.
									JSONArray commentsJSONArray = adataJSONObject.optJSONArray("comments");
									if (commentsJSONArray != null) {
										SnsCommentModel commentModel = null;
										List<SnsCommentModel> tempCommentsList = new ArrayList<SnsCommentModel>();
										for (int i = 0; i < commentsJSONArray.length(); i++) {
											commentModel = new SnsCommentModel();
											JSONObject comment = (JSONObject) commentsJSONArray.opt(i);
											commentModel.setId(comment.optString("id"));
											commentModel.setCmContent(comment.optString("content"));
											commentModel.setCmNick(comment.optString("nick"));
											commentModel.setCmCreateTime(comment.optString("createTime"));
											commentModel.setCmVip(comment.optString("vipIcon"));
											commentModel.type = comment.optString("type");
											commentModel.bonus = comment.optString("bonus");
											tempCommentsList.add(commentModel);
										}
										contentModel.commentList = tempCommentsList;
									}

									// The crowdfunding fields are read only for the crowdfunding
									// and app types; optInt and optLong give 0 when a key is
									// missing.
									if (contentModel.type.equals(CMContentModel.CONTENT_TYPE_CROWDFUNDING) || contentModel.type.equals(CMContentModel.CONTENT_TYPE_APP)) {
										contentModel.crowdfundingUnit = adataJSONObject.optString("crowdfundingUnit");
										contentModel.crowdfundingDiscount = adataJSONObject.optString("crowdfundingDiscount");
										contentModel.crowdfundingPostage = adataJSONObject.optString("crowdfundingPostage");
										contentModel.crowdfundingSellPrice = adataJSONObject.optString("crowdfundingSellPrice");
										contentModel.crowdfundingStartNumber = adataJSONObject.optString("crowdfundingStartNumber");
										contentModel.crowdfundingStartTime = adataJSONObject.optString("crowdfundingStartTime");
										contentModel.crowdfundingEndTime = adataJSONObject.optString("crowdfundingEndTime");
										contentModel.crowdfundingPrise = adataJSONObject.optString("crowdfundingPrise");
										contentModel.crowdfundingFundingStatus = adataJSONObject.optString("crowdfundingFundingStatus");
										contentModel.crowdfundingGroup = adataJSONObject.optString("crowdfundingGroup");
										contentModel.crowdfundingMaxFunding = adataJSONObject.optString("crowdfundingMaxFunding");
										contentModel.crowdfundingAddress = adataJSONObject.optString("crowdfundingAddress");
										contentModel.crowdfundingSpendScore = adataJSONObject.optInt("crowdfundingSpendScore");

										contentModel.crowdfundingHopeDraw = adataJSONObject.optLong("crowdfundingHopeDraw");
										contentModel.crowdfundingFundingStartTime = adataJSONObject.optLong("crowdfundingFundingStartTime");
										contentModel.crowdfundingFundingEndTime = adataJSONObject.optLong("crowdfundingFundingEndTime");
									}

									// The model records its own position before it replaces the
									// adapter entry at that index.
									contentModel.setPosition(position);
									mAdapter.replaceData(position, contentModel);
									mAdapter.notifyDataSetChanged();
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					} else if ("-98".equals(code)) {
						getActivity().sendBroadcast(new Intent(Constants.KICK_OFF));
					} else {
						Common.ShowInfo(getActivity(), "查询信息失败");
					}
				}
			});
		}

		/** 显示弹幕的timer */
		Timer showBarrageTimer;

		TimerTask showBarrageTimerTask;

		/**
		 * FIFO queues of messages waiting to be shown, one per barrage type; a message leaves a
		 * queue only when a row's holder accepts it.
		 */
		List<BarrageModel> sysBarrageList;

		List<BarrageModel> commentsBarrageList;

		List<BarrageModel> winningBarrageList;

		int sysBarrageIndex;

		long showBarrageTime;

		/**
		 * Runs on the main thread once per timer tick. Each visible row whose tag is a
		 * CMBaseViewHolder is offered the head of the system, comment and winning queues in that
		 * order; an accepted message is removed, so the next row is offered the next message and
		 * one message appears on at most one row per tick.
		 */
		final void showBarrage() {
			for (int i = 0; i < homelistView.getRefreshableView().getChildCount(); i++) {
				View convertView = listView.getChildAt(i);
				CMBaseViewHolder holder = (CMBaseViewHolder) convertView.getTag();
				if (holder != null) {
					showSysBarrage(holder);
					showCommentsBarrage(holder);
					showWinningBarrage(holder);
				}
			}
		}

		private void showSysBarrage(CMBaseViewHolder holder) {
			if (sysBarrageList != null && sysBarrageList.size() > 0) {
				BarrageModel barrage = sysBarrageList.get(0);
				// Each queue passes its own int array to the holder: system {0}, comments {1, 2}
				// and winning {3, 4}.
				boolean isShow = holder.showBarrage(barrage, new int[] { 0 });
				if (isShow) {
					sysBarrageList.remove(0);
				}
			} else {
				// An empty system queue is refilled at most once every 5 minutes (300000 ms);
				// because lastGetTime_sys starts at 0, the first empty check fetches at once.
				if ((System.currentTimeMillis() - lastGetTime_sys) > 5 * 60 * 1000) {
					getMoreBarrageList(BARRAGE_TYPE_SYS);
					lastGetTime_sys = System.currentTimeMillis();
				}
			}
		}

		/**
		 * Lowest and highest message ids seen per type, with -1 meaning none yet;
		 * getMoreBarrageList and getBigWinningBarrageList send them as minId and maxId only when
		 * they are above 0.
		 */
		int commentMinId = -1;
		int commentMaxId = -1;

		int winningMinId = -1;
		int winningMaxId = -1;

		int winningBigMinId = -1;
		int winningBigMaxId = -1;

		long lastGetTime_sys;

		long lastGetTime_comments;

		long lastGetTime_winning;

		/**
		 * Handles three cases: a row with its own comments and a non-empty queue, a row with
		 * comments but an empty queue, and a row without comments but with queued messages. In the
		 * second case the queue is refilled at most every 10 seconds.
		 */
		private void showCommentsBarrage(CMBaseViewHolder holder) {
			if (holder.hasComments() && (commentsBarrageList != null && commentsBarrageList.size() > 0)) {
				boolean showComments;
				// The cast of Math.random() * 2 gives 0 or 1 with equal chance; on 1 the holder
				// shows a barrage through its no-argument showBarrage and the queue is left
				// untouched.
				if ((int) (Math.random() * (2)) > 0) {
					showComments = true;
				} else {
					showComments = false;
				}
				if (showComments) {
					holder.showBarrage();
				} else {
					BarrageModel barrage = commentsBarrageList.get(0);

					boolean isShow = holder.showBarrage(barrage, new int[] { 1, 2 });
					if (isShow) {
						// The id bounds move only for positive ids, so messages without an id
						// leave them unchanged.
						if (barrage.id > 0) {
							if (barrage.id < commentMinId) {
								commentMinId = barrage.id;
							}
						}
						if (barrage.id > 0) {
							if (barrage.id > commentMaxId) {
								commentMaxId = barrage.id;
							}
						}
						commentsBarrageList.remove(0);
					}
				}
			} else if (holder.hasComments()) {
				holder.showBarrage();
				if ((System.currentTimeMillis() - lastGetTime_comments) > 10 * 1000) {
					getMoreBarrageList(BARRAGE_TYPE_COMMENTS);
					lastGetTime_comments = System.currentTimeMillis();
				}
			} else if (commentsBarrageList != null && commentsBarrageList.size() > 0) {

				BarrageModel barrage = commentsBarrageList.get(0);

				boolean isShow = holder.showBarrage(barrage, new int[] { 1, 2 });
				if (isShow) {
					if (barrage.id > 0) {
						if (barrage.id < commentMinId) {
							commentMinId = barrage.id;
						}
					}
					if (barrage.id > 0) {
						if (barrage.id > commentMaxId) {
							commentMaxId = barrage.id;
						}
					}
					commentsBarrageList.remove(0);
				}
			}
		}

		private void showWinningBarrage(CMBaseViewHolder holder) {
			if (winningBarrageList != null && winningBarrageList.size() > 0) {
				BarrageModel barrage = winningBarrageList.get(0);
				boolean isShow = holder.showBarrage(barrage, new int[] { 3, 4 });
				if (isShow) {
					// Big wins and normal wins keep separate id bounds because they come from
					// different endpoints; the == -1 test lets the first positive id set both
					// bounds.
					if (barrage.isBigwinning) {
						if (barrage.id > 0) {
							if ((barrage.id < winningBigMinId) || (winningBigMinId == -1)) {
								winningBigMinId = barrage.id;
							}
						}
						if (barrage.id > 0) {
							if ((barrage.id > winningBigMaxId) || (winningBigMaxId == -1)) {
								winningBigMaxId = barrage.id;
							}
						}
					} else {
						if (barrage.id > 0) {
							if ((barrage.id < winningMinId) || (winningMinId == -1)) {
								winningMinId = barrage.id;
							}
						}
						if (barrage.id > 0) {
							if ((barrage.id > winningMaxId) || (winningMaxId == -1)) {
								winningMaxId = barrage.id;
							}
						}
					}
					winningBarrageList.remove(0);
				}
			} else {
				// Both winning requests share one 10-second throttle, so an empty queue triggers
				// at most one pair of requests every 10 seconds.
				if ((System.currentTimeMillis() - lastGetTime_winning) > 10 * 1000) {
					getMoreBarrageList(BARRAGE_TYPE_WINNING);
					getBigWinningBarrageList(BARRAGE_TYPE_WINNING);
					lastGetTime_winning = System.currentTimeMillis();
				}
			}
		}

		/**
		 * Asks the award endpoint for a single winning message, bounded by the big-win id range,
		 * and appends it to the same winning queue as normal wins. Big-win bounds move only when
		 * the returned model is flagged isBigwinning.
		 */
		private void getBigWinningBarrageList(int type) {
			Map<String, String> urlParam = new HashMap<String, String>();
			urlParam.put("platformFlag", "0");
			urlParam.put("messageType", String.valueOf(type));
			if (winningBigMinId > 0) {
				urlParam.put("minId", String.valueOf(winningBigMinId));
				FZLog.i("wanglibo", "winningBigMinId=" + winningBigMinId);
			}
			if (winningBigMaxId > 0) {
				urlParam.put("maxId", String.valueOf(winningBigMaxId));
				FZLog.i("wanglibo", "winningBigMaxId=" + winningBigMaxId);
			}
			SysEng.getInstance().requestUrl(getActivity(), ApiAddressHelper.getSystemAwardMessages(), urlParam, new RequestListener() {
				@Override
				public void onSucess(Object resObj) {
					if (null == resObj) {
						return;
					}
					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(resObj.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (null == jsonObject) {
						return;
					}
					String code = jsonObject.optString("code");
					if ("1".equals(code)) {
						BarrageModel model = gson.fromJson(jsonObject.optString("result"), BarrageModel.class);

						if (model != null) {
							if (model.isBigwinning) {
								if (model.id > 0) {
									if ((model.id < winningBigMinId) || (winningBigMinId == -1)) {
										winningBigMinId = model.id;
									}
								}
								if (model.id > 0) {
									if (model.id > winningBigMaxId) {
										winningBigMaxId = model.id;
									}
								}
							}
							winningBarrageList.add(model);
						}
					}
				}
			});
		}

		/**
		 * Requests a batch of barrage messages of the given type and appends each one to that
		 * type's queue, widening the comment or winning id bounds as items arrive. System requests
		 * carry no id bounds.
		 */
		private void getMoreBarrageList(final int type) {
			FZLog.i("wanglibo", "获取--" + type);
			Map<String, String> urlParam = new HashMap<String, String>();
			urlParam.put("platformFlag", "0");
			urlParam.put("messageType", String.valueOf(type));
			if (type != BARRAGE_TYPE_SYS) {
				if (type == BARRAGE_TYPE_COMMENTS) {
					if (commentMinId > 0) {
						urlParam.put("minId", String.valueOf(commentMinId));
						FZLog.i("wanglibo", "commentMinId=" + commentMinId);
					}
					if (commentMaxId > 0) {
						urlParam.put("maxId", String.valueOf(commentMaxId));
						FZLog.i("wanglibo", "commentMaxId=" + commentMaxId);
					}
				} else if (type == BARRAGE_TYPE_WINNING) {
					if (winningMinId > 0) {
						urlParam.put("minId", String.valueOf(winningMinId));
						FZLog.i("wanglibo", "winningMinId=" + winningMinId);
					}
					if (winningMaxId > 0) {
						urlParam.put("maxId", String.valueOf(winningMaxId));
						FZLog.i("wanglibo", "winningMaxId=" + winningMaxId);
					}
				}
			}
			SysEng.getInstance().requestUrl(getActivity(), ApiAddressHelper.getSystemMessagesUrl(), urlParam, new RequestListener() {
				@Override
				public void onSucess(Object resObj) {
					if (null == resObj) {
						return;
					}
					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(resObj.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (null == jsonObject) {
						return;
					}
					String code = jsonObject.optString("code");
					if ("1".equals(code)) {
						// A TypeToken keeps the generic element type so Gson builds BarrageModel
						// objects and not raw maps.
						List<BarrageModel> list = gson.fromJson(jsonObject.optString("result"), new TypeToken<List<BarrageModel>>() {
						}.getType());

						if (list != null) {
							for (BarrageModel barrageModel : list) {
								if (type == BARRAGE_TYPE_SYS) {
									sysBarrageList.add(barrageModel);
								} else if (type == BARRAGE_TYPE_COMMENTS) {
									if (barrageModel.id > 0) {
										if ((barrageModel.id < commentMinId) || (commentMinId == -1)) {
											commentMinId = barrageModel.id;
										}
									}
									if (barrageModel.id > 0) {
										if (barrageModel.id > commentMaxId) {
											commentMaxId = barrageModel.id;
										}
									}
									commentsBarrageList.add(barrageModel);
								} else if (type == BARRAGE_TYPE_WINNING) {
									if (barrageModel.id > 0) {
										if ((barrageModel.id < winningMinId) || (winningMinId == -1)) {
											winningMinId = barrageModel.id;
										}
									}
									if (barrageModel.id > 0) {
										if (barrageModel.id > winningMaxId) {
											winningMaxId = barrageModel.id;
										}
									}
									winningBarrageList.add(barrageModel);
								}
							}
						}
					}
				}
			});
		}

		/**
		 * Created on the thread that builds the fragment, the main thread, so showBarrage touches
		 * views on the UI thread while the Timer thread only posts messages.
		 */
		Handler showBarrageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					showBarrage();
					break;
				}
			}
		};

		/**
		 * Cancels any earlier timer first so repeated onResume calls never leave two timers
		 * running; the first tick comes after 100 ms and the next ones every 1000 ms.
		 */
		private void startShowBarrageTimerTask() {
			cancelShowBarrageTimerTask();
			// A cancelled Timer cannot schedule tasks again, so every start creates a new one.
			showBarrageTimer = new Timer();
			showBarrageTimerTask = new TimerTask() {
				@Override
				public void run() {
					// 刷新
					Message message = Message.obtain();
					message.what = 0;
					showBarrageHandler.sendMessage(message);
				}
			};
			showBarrageTimer.schedule(showBarrageTimerTask, 100, 1000);
		}

		/**
		 * Stops the timer and its task; both cancel calls are wrapped so a failure in one doesn't
		 * stop the other.
		 */
		private void cancelShowBarrageTimerTask() {
			if (showBarrageTimer != null) {
				try {
					showBarrageTimer.cancel();
				} catch (Exception e) {
				}
			}
			if (showBarrageTimerTask != null) {
				try {
					showBarrageTimerTask.cancel();
				} catch (Exception e) {
				}
			}
		}

		/**
		 * 根据首个可见项及其顶部偏移判断滚动方向
		 */
		final int scrollState(final int firstVisibleItem, final int top) {
			// Compares the new position against the last one recorded. Example: last (position 3,
			// top -40) and now position 4 gives STATE_UP; last (5, -40) and now (5, -10) moves the
			// top by 30 px, more than 5, and gives STATE_DOWN; moves of 5 px or less give
			// STATE_NONE. The down checks run last, so they decide when both could apply.
			int state = STATE_NONE;
			if (lastFirstVisiblePosition < firstVisibleItem) {
				state = STATE_UP;
			} else if (lastFirstVisiblePosition == firstVisibleItem) {
				if (lastTop - top > 5) {
					state = STATE_UP;
				}
			}

			if (lastFirstVisiblePosition > firstVisibleItem) {
				state = STATE_DOWN;
			} else if (lastFirstVisiblePosition == firstVisibleItem) {
				if (top - lastTop > 5) {
					state = STATE_DOWN;
				}
			}
			return state;
		}

		protected void hiddenStaticSearchView() {
			staticSearchLayout.setVisibility(View.GONE);
		}

		/**
		 * The static search bar stays hidden while search mode is on.
		 */
		protected void showStaticSearchView() {
			if (!isSearch) {
				staticSearchLayout.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * In search mode the header hides at once. Otherwise it hides only if it is showing: with
		 * anim it slides up by staticViewHeight over 250 ms and becomes GONE when the animation
		 * ends; without anim it goes at once.
		 */
		protected void hiddenStaticView(boolean anim) {
			if (isSearch) {
				hiddenStaticSearchView();
				staticLayout.setVisibility(View.GONE);
			} else {
				if (staticViewShow) {
					staticViewShow = false;
					TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -Common.dip2px(getActivity(), staticViewHeight));
					animation.setDuration(250);
					animation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// Posted so the views change to GONE after the animation callback has
							// returned, not inside it.
							staticAllLayout.post(new Runnable() {
								@Override
								public void run() {
									hiddenStaticSearchView();
									staticLayout.setVisibility(View.GONE);
								}
							});
						}
					});
					staticAllLayout.clearAnimation();
					if (anim) {
						staticAllLayout.startAnimation(animation);
					} else {
						hiddenStaticSearchView();
						staticLayout.setVisibility(View.GONE);
					}
				}
			}

		}

		/**
		 * Makes the header visible before the slide-in, so the 250 ms animation runs from
		 * staticViewHeight above its place down to its resting position; in search mode nothing
		 * happens.
		 */
		protected void showStaticView(boolean anim) {
			if (!isSearch) {
				if (!staticViewShow) {
					showStaticSearchView();
					staticLayout.setVisibility(View.VISIBLE);
					staticViewShow = true;
					TranslateAnimation animation = new TranslateAnimation(0, 0, -Common.dip2px(getActivity(), staticViewHeight), 0);
					animation.setDuration(250);
					staticAllLayout.clearAnimation();
					if (anim) {
						staticAllLayout.startAnimation(animation);
					}
				}
			}
		}
		
		/**
		 * Reads the cached theme URL prefix and, when it is non-empty, loads four fixed image
		 * names into the header icons after 100 ms. The icons that the adapter registered through
		 * addAdapterOpIcon get the same images, but only once all four have been set.
		 */
		public void updateTheme() {
			final String local_url_prefix = Common.GetCache(getActivity(), "local_url_prefix");
			if (null != local_url_prefix && !local_url_prefix.equals("")) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// opIcon1
						ImageLoader.getInstance().displayImage(local_url_prefix + "home_fudai.png", opIcon1,
								LuckyApplication.optionsple);
						// opIcon2
						ImageLoader.getInstance().displayImage(local_url_prefix + "home_bianma.png", opIcon2,
								LuckyApplication.optionsple);
						// opIcon3
						ImageLoader.getInstance().displayImage(local_url_prefix + "home_shop.png", opIcon3,
								LuckyApplication.optionsple);
						// opIcon4
						ImageLoader.getInstance().displayImage(local_url_prefix + "home_bw.png", opIcon4,
								LuckyApplication.optionsple);

						if (adapteOpIcon1 != null && adapteOpIcon2 != null && adapteOpIcon3 != null && adapteOpIcon4 != null) {
							// adapteOpIcon1
							ImageLoader.getInstance().displayImage(local_url_prefix + "home_fudai.png", adapteOpIcon1,
									LuckyApplication.optionsple);
							// adapteOpIcon2
							ImageLoader.getInstance().displayImage(local_url_prefix + "home_bianma.png", adapteOpIcon2,
									LuckyApplication.optionsple);
							// adapteOpIcon3
							ImageLoader.getInstance().displayImage(local_url_prefix + "home_shop.png", adapteOpIcon3,
									LuckyApplication.optionsple);
							// adapteOpIcon4
							ImageLoader.getInstance().displayImage(local_url_prefix + "home_bw.png", adapteOpIcon4,
									LuckyApplication.optionsple);
						}
					}
				}, 100);
			}
		}

		// 收到 updateTheme 广播时刷新主题图标
		public class UpdateThemeBroadCastReceiver extends BroadcastReceiver {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Only the "updateTheme" action reloads the icons; any other action delivered here
				// is ignored.
				if ("updateTheme".equals(intent.getAction())) {
					TabFragment.this.updateTheme();
				}
			}
		}

		/**
		 * Registers with LocalBroadcastManager, which delivers only broadcasts sent inside this
		 * app process, and keeps the receiver so that unRegister can remove this exact instance.
		 * onStart calls this and onStop undoes it.
		 */
		private void register() {
			LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
			// 为了注册对象,可见此类为brodcastReceiver 子类
			UpdateThemeBroadCastReceiver broadCast = new UpdateThemeBroadCastReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("updateTheme");// 设置接受广播的类型
			localBroadcastManager.registerReceiver(broadCast, intentFilter);
			updateThemeReceiver = broadCast;
		}

		private void unRegister() {
			LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
			// The field is cleared after unregistering, so a second call does nothing.
			if (updateThemeReceiver != null) {
				localBroadcastManager.unregisterReceiver(updateThemeReceiver);
				updateThemeReceiver = null;
			}
		}

		@Override
		public void onStart() {
			super.onStart();
			register();
		}

		@Override
		public void onStop() {
			super.onStop();
			unRegister();
		}

		ImageView adapteOpIcon1, adapteOpIcon2, adapteOpIcon3, adapteOpIcon4;

		/**
		 * Stores the four icon views that the adapter supplies, so updateTheme can theme them
		 * along with the header icons.
		 */
		public void addAdapterOpIcon(ImageView opIcon1, ImageView opIcon2, ImageView opIcon3,
				ImageView opIcon4) {
			adapteOpIcon1 = opIcon1;
			adapteOpIcon2 = opIcon2;
			adapteOpIcon3 = opIcon3;
			adapteOpIcon4 = opIcon4;
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Result codes 103, 105 and 108 all lead to reloadPostion. getIntExtra defaults to 0
			// and only positions above 0 with a non-null id are reloaded, so a result without a
			// position leaves the list unchanged.
			switch (requestCode) {
			case 103:
				if (resultCode == Activity.RESULT_OK && data != null) {
					int position = data.getIntExtra("position", 0);
					String type = data.getStringExtra("type");
					String id = data.getStringExtra("id");
					if (position > 0 && id != null) {
						reloadPostion(position, id);
					}
				}
				break;
			case 108:
				if (resultCode == Activity.RESULT_OK && data != null) {
					int position = data.getIntExtra("position", 0);
					String id = data.getStringExtra("id");
					if (position > 0 && id != null) {
						reloadPostion(position, id);
					}
				}
				break;
			case 105:
				if (resultCode == Activity.RESULT_OK && data != null) {
					int position = data.getIntExtra("position", 0);
					String id = data.getStringExtra("id");
					if (position > 0 && id != null) {
						reloadPostion(position, id);
					}
				}
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}

		/**
		 * Moves the text typed in the static bar into the top bar, clears the static field, then
		 * enters search mode and reloads. isSearch is set before hiddenStaticView and
		 * firstRequest, so the header hides at once without sliding, and getHomeData sends the top
		 * bar's text as q and empties the list.
		 */
		final void search() {
			if (StringUtils.isNotEmpty(staticSearchEditText.getText().toString())) {
				topSearchEditText.setText(staticSearchEditText.getText());
			}
			staticSearchEditText.setText("");
			isSearch = true;
			topSearchLayout.setVisibility(View.VISIBLE);
			hiddenStaticView(true);
			T.hideInputPad(staticSearchEditText);
			firstRequest();
		}

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.searchBtn:
			case R.id.staticSearchBtn:// 搜索
				search();
				break;

			case R.id.cancelBtn:// 取消搜索
				// Leaving search mode and calling firstRequest reloads the recommended feed;
				// firstRequest's first-page request resets hasMore.
				isSearch = false;
				topSearchLayout.setVisibility(View.GONE);
				firstRequest();
				break;

			case R.id.opIconLayout1:// 福袋
				// checkAccountAndToken gates the lucky-bag, wallet and wheel screens; the
				// code-exchange screen opens without it.
				if (VerifyUtil.checkAccountAndToken(getActivity(), true, true)) {
					Bundle bundle = new Bundle();
					bundle.putDouble("balance", LuckyApplication.balance);
					Common.toActivity(getActivity(), FudaiActivity.class, bundle);
					UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_homefudai, null, null, null, new String[] { "打开发福袋界面" });
				} else {
					UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_homefudai, null, null, null, new String[] { "想打开发福袋界面，但是没登录" });
				}
				break;
			case R.id.opIconLayout2:// 福码
				Common.toActivity(getActivity(), CodeExchangeActivity.class);
				UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_homefuma, null, null, null, new String[] { "打开福码界面" });
				break;
			case R.id.opIconLayout3:// 福钱
				if (VerifyUtil.checkAccountAndToken(getActivity(), true, true)) {
					MyFuQianActivity.ShowActivity(getActivity());
					UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_homefuqian, null, null, null, new String[] { "打开福钱界面" });
				} else {
					UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_homefuqian, null, null, null, new String[] { "想打开福钱界面，但是没登录" });
				}
				break;

			case R.id.opIconLayout4:
				if (VerifyUtil.checkAccountAndToken(getActivity(), true, true))
					BigWheelActivity.showActivity(getActivity());
				break;
			
			default:
				break;
			}
		}

		/**
		 * The model most recently passed to share; the share-success callbacks report it, and it
		 * is not cleared afterwards, so it stays until share is called again.
		 */
		CMContentModel shareData;

		public void share(CMContentModel model) {
			this.shareData = model;
		}

		/**
		 * WeChat success callback: counts the share of the stored model by its type and contentId;
		 * nothing happens if share was never called.
		 */
		@Override
		public void sendMessageSuccess() {
			if (shareData != null) {
				// 增加分享
				ShareUtil.communityShare(getActivity(), shareData.type, shareData.contentId);
			}
		}

		@Override
		public void sendMessageFail(String msg) {

		}

		@Override
		public void sendMessageCancel() {
		}

		/**
		 * Weibo success callback, counting the share in the same way as the WeChat one.
		 */
		@Override
		public void shareSuccess() {
			if (shareData != null) {
				// 增加分享
				ShareUtil.communityShare(getActivity(), shareData.type, shareData.contentId);
			}
		}

		@Override
		public void shareFail(String msg) {

		}

		@Override
		public void shareCancel() {
		}
	}
}
