/*
 * Shows a community user's profile page. The activity only places one TabFragment into the content
 * area and hands it the launch extras and every activity result. The fragment draws a header with
 * avatar, cover, counts and two tabs over a pull-to-refresh list. mListType picks which adapter
 * the list shows and which paged request loadData sends. A pull-down reloads the header through
 * loadUserInfo and the first page of the current tab; a pull-up asks for the next page, keyed by
 * the last row's id and time. Picker and crop results upload a new cover. Share results from the
 * WeChat and Weibo observers are reported for the content last passed to share.
 */
package com.fz.ilucky.community;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.syseng.SysEng;
import com.fz.ilucky.BaseActivity;
import com.fz.ilucky.LuckyApplication;
import com.fz.ilucky.PersonInfoActivity;
import com.fz.ilucky.R;
import com.fz.ilucky.adapter.ChannelListAdapter;
import com.fz.ilucky.adapter.community.CMContentListAdapter;
import com.fz.ilucky.apiHelper.NewDataInfoUtil;
import com.fz.ilucky.apiHelper.NewDataInfoUtil.NewDataInfoCallback;
import com.fz.ilucky.apiHelper.NewDataInfoUtil.NewDataInfoType;
import com.fz.ilucky.apiHelper.ShareUtil;
import com.fz.ilucky.community.im.ConversationDetailActivity;
import com.fz.ilucky.model.CMContentModel;
import com.fz.ilucky.service.MusicService;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.INotifRequestChanged;
import com.fz.ilucky.utils.VerifyUtil;
import com.fz.ilucky.view.TopView;
import com.fz.ilucky.widget.BadgeView;
import com.fz.ilucky.wxapi.WXBaseEntryActivity;
import com.fz.ilucky.wxapi.WXBaseEntryActivity.SendMessageResultObserver;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lling.photopicker.PhotoPickerActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.sina.weibo.sdk.util.WBShareActivity;
import com.sina.weibo.sdk.util.WBShareActivity.SinaShareResultObserver;
import com.sprite.imageutil.Crop;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Hosts the profile fragment and routes activity results to it. Screens are opened through the
 * static showActivity helpers, which put userId and nickName into the launch extras.
 */
public class UserInfoActivity extends BaseActivity {
    /**
     * Holds whichever fragment sits in android.R.id.content, whether it was created fresh or
     * restored by the fragment manager. onActivityResult uses it to forward results.
     */
    TabFragment tabFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        super.onCreate(savedInstanceState);
        FragmentManager fm = getSupportFragmentManager();
        // After a configuration change the fragment manager restores the old fragment into the
        // container. A new one is added only when the container is empty, so two profile fragments
        // never stack.
        if (fm.findFragmentById(android.R.id.content) == null) {
            tabFragment = new TabFragment();
            // The launch extras become the fragment's arguments, so TabFragment.onCreate can read
            // userId and nickName. The arguments are kept when the fragment is recreated.
            tabFragment.setArguments(getIntent().getExtras());
            fm.beginTransaction().add(android.R.id.content, tabFragment).commit();
        } else {
            tabFragment = (TabFragment) fm.findFragmentById(android.R.id.content);
        }
    }

    /**
     * 显示
     *
     * @param context
     * @param userId
     */
    public static void showActivity(Context context, String userId) {
        // Opens the page with an empty nickname. Until user info arrives, the title for another
        // user's page reads just "的主页".
        showActivity(context, userId, "");
    }

    /**
     * 显示
     *
     * @param context
     * @param userId
     * @param nickName 用户昵称（可为空）
     */
    public static void showActivity(Context context, String userId, String nickName) {
        // A userId of "0" only shows a failure message and opens nothing. Because equals is called
        // on the literal, a null userId gets past this check.
        if ("0".equals(userId)) {
            Common.ShowInfo(context, "获取用户信息失败");
            return;
        }
        // These keys must match the ones TabFragment.onCreate reads from its arguments.
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        bundle.putString("nickName", nickName);
        Common.toActivity(context, UserInfoActivity.class, bundle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results started with getActivity() come back to this activity, not to the fragment, so
        // they are handed on by hand. tabFragment refers to the fragment created or restored in
        // onCreate.
        if (tabFragment != null)
            tabFragment.onActivityResult(requestCode, resultCode, data);
        // The base class still gets the result after the fragment has handled it.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The profile fragment. It is a click listener for the header views and a result observer for
     * WeChat sends and Weibo shares. It registers with both share sources in onCreate and removes
     * itself in onDestroy.
     */
    public static class TabFragment extends Fragment implements OnClickListener, SendMessageResultObserver, SinaShareResultObserver {

        /**
         * Chooses which adapter backs the list and whether loadData calls loadContentList or
         * loadChannelList.
         */
        enum ListType {contentList, channelList}

        /**
         * The content most recently passed to share(). Both share-success callbacks read it, and
         * it keeps its value after a share finishes.
         */
        CMContentModel shareData;

        /**
         * Kept so that onCreateView can return the same view tree, with its adapters and loaded
         * rows, when the view is asked for again.
         */
        View rootView;
        ListType mListType;

        PullToRefreshListView mListView;
        LinearLayout emptyLayout;
        TextView emptyText;

        CMContentListAdapter contentAdapter;//文章列表适配器

        /**
         * Starts false, so a pull-up before any page has loaded only shows the no-more message. It
         * is set true whenever a page comes back with at least one row.
         */
        boolean contentHasMore;//文章列表是否还有更多数据

        ChannelListAdapter channelAdapter;//频道列表适配器

        /**
         * Same rule as contentHasMore, but for the channel tab. It is set from the size of the raw
         * result list.
         */
        boolean channelHasMore;//频道列表是否还有更多数据

        View headerLayout;
        Button tabLeft, tabRight;
        TextView signatureText, registerTimeText;
        TextView viewN;
        View viewLayout;//最近浏览
        TextView greatN; //被赞
        View greatLayout;
        TextView rewardN;//被打赏
        View rewardLayout;
        ImageView bigImage, userHead;
        ImageView toIMImage;

        TopView topView;

        /**
         * Loaded once in onCreate. greatN and rewardN switch between each pair according to
         * greatTo and rewardTo.
         */
        Drawable attentionDrawable, unattentionDrawable;
        Drawable rewardedDrawable, unrewardDrawable;

        BadgeView msgBadge;

        String nickName;
        String userId;
        int greatCount;//被赞数
        boolean greatTo;//是否已赞
        int rewardCount;//被打赏数
        boolean rewardTo;//是否已打赏

        /**
         * Shared image loader instance. headOptions and bigImageOptions set how the avatar and the
         * cover are drawn.
         */
        public ImageLoader imageLoader = ImageLoader.getInstance();//图片加载者
        public DisplayImageOptions headOptions;//头像显示设置
        public DisplayImageOptions bigImageOptions;//大图显示设置

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Resources resource = getResources();
            attentionDrawable = resource.getDrawable(R.drawable.op_attention);
            unattentionDrawable = resource.getDrawable(R.drawable.op_unattention);
            rewardedDrawable = resource.getDrawable(R.drawable.op_rewarded);
            unrewardDrawable = resource.getDrawable(R.drawable.op_unreward);
            // If there are no arguments, userId stays null. isMyself then returns false, because
            // the null pointer exception it hits is caught.
            Bundle bundle = getArguments();
            if (bundle != null) {
                // userId must be set before the display options are built below, since the cover
                // placeholder depends on isMyself.
                userId = bundle.getString("userId");
                nickName = bundle.getString("nickName");
            }
            //圆形头像
            headOptions = new DisplayImageOptions.Builder()
                    .displayer(new CircleBitmapDisplayer())
                    .showImageForEmptyUri(R.drawable.avatar_default)
                    .showImageOnLoading(R.drawable.avatar_default)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .cacheInMemory(true)
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .delayBeforeLoading(0)
                    .cacheOnDisk(true)
                    .build();
            //背景图显示设置
            bigImageOptions = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(isMyself() ? R.drawable.userinfo_cover_def : R.drawable.homelist_bigimg_default)
                    .showImageOnLoading(isMyself() ? R.drawable.userinfo_cover_def : R.drawable.homelist_bigimg_default)
                    .imageScaleType(ImageScaleType.NONE_SAFE)
                    .cacheInMemory(true)
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .delayBeforeLoading(0)
                    .cacheOnDisk(true)
                    .build();
            //添加分享事件监听
            WXBaseEntryActivity.addSendMessageResultObserver(this);
            // Registers with both share sources so that sendMessageSuccess and shareSuccess reach
            // this fragment. onDestroy undoes both registrations.
            WBShareActivity.addSinaShareResultObserver(this);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // A view can have only one parent, so a cached rootView is detached from its old
            // container before being returned again. initView therefore runs once per fragment
            // instance.
            if (rootView != null) {
                ViewGroup parent = (ViewGroup) rootView.getParent();
                if (parent != null) {
                    parent.removeView(rootView);
                }
            } else {
                rootView = initView(inflater, container);
            }
            return rootView;
        }

        private View initView(LayoutInflater inflater, ViewGroup container) {
            // Inflated without attaching, because the fragment manager adds the returned view to
            // the container itself.
            View v = inflater.inflate(R.layout.activity_userinfo_list, container, false);
            initTopView(v);//初始化头部

            //头部
            headerLayout = getActivity().getLayoutInflater().inflate(R.layout.header_userinfo, null);
            tabLeft = (Button) headerLayout.findViewById(R.id.tabLeft);
            tabRight = (Button) headerLayout.findViewById(R.id.tabRight);
            signatureText = (TextView) headerLayout.findViewById(R.id.signatureText);
            registerTimeText = (TextView) headerLayout.findViewById(R.id.registerTime);
            viewN = (TextView) headerLayout.findViewById(R.id.viewN);
            greatN = (TextView) headerLayout.findViewById(R.id.greatN);
            rewardN = (TextView) headerLayout.findViewById(R.id.rewardN);
            viewLayout = headerLayout.findViewById(R.id.viewLayout);
            greatLayout = headerLayout.findViewById(R.id.greatLayout);
            rewardLayout = headerLayout.findViewById(R.id.rewardLayout);
            // The badge is anchored on the recent-views block. It is shown or hidden only by
            // getUnreadCount, which runs on the owner's own page.
            msgBadge = new BadgeView(getActivity(), viewLayout);
            msgBadge.setBadgeMargin(1);
            bigImage = (ImageView) headerLayout.findViewById(R.id.bigImage);
            userHead = (ImageView) headerLayout.findViewById(R.id.userHead);
            toIMImage = (ImageView) headerLayout.findViewById(R.id.toIMImage);

            mListView = (PullToRefreshListView) v.findViewById(R.id.mListView);
            emptyLayout = (LinearLayout) v.findViewById(R.id.emptyLayout);
            emptyText = (TextView) v.findViewById(R.id.emptyText);

            channelAdapter = new ChannelListAdapter(context);
            // The content adapter gets the inner ListView and a back-reference to this fragment.
            // It is registered with MusicService here and removed again in onDestroy.
            contentAdapter = new CMContentListAdapter(context, mListView.getRefreshableView());
            contentAdapter.userInfoTabFragment = this;
            MusicService.addAdapter(contentAdapter);
            mListView.setAdapter(contentAdapter);
            // The header belongs to the ListView, not to an adapter, so it stays in place when
            // changeType swaps adapters.
            mListView.getRefreshableView().addHeaderView(headerLayout);

            // Matches the adapter set just above. changeType compares against this value and
            // ignores a click on the tab already shown.
            mListType = ListType.contentList;//文章列表默认显示
            //个人主页不允许点击头像
            if (isMyself()) {
                // On one's own page the chat icon is hidden and the avatar gets no click handler.
                // On another user's page, tapping the avatar reaches the userHead case in onClick,
                // which opens a conversation.
                toIMImage.setVisibility(View.GONE);
                userHead.setOnClickListener(null);
            } else {
                toIMImage.setVisibility(View.VISIBLE);
                userHead.setOnClickListener(this);
            }
            // Listeners are set before firstRefresh, so the refresh it starts reaches
            // refreshListener.
            ViewListen();//事件监听
            firstRefresh();
            return v;
        }

        /**
         * Connects the tabs, the liked and rewarded blocks, the pull listener, list taps and the
         * cover tap to their handlers.
         */
        protected void ViewListen() {
            tabLeft.setOnClickListener(this);
            tabRight.setOnClickListener(this);
            greatLayout.setOnClickListener(this);
            rewardLayout.setOnClickListener(this);
            mListView.setOnRefreshListener(refreshListener);
            mListView.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The list position counts header rows, including the user header added in
                    // initView. It is shifted down to an adapter index; with two header views,
                    // position 2 becomes item 0. A tap on a header row opens nothing.
                    position -= mListView.getRefreshableView().getHeaderViewsCount();
                    if (position < 0) {
                        return;
                    }
                    // Only channel rows open a screen here. In content mode a tap falls to default
                    // and this listener does nothing.
                    switch (mListType) {
                        case channelList:
                            @SuppressWarnings("unchecked")
                            Map<String, Object> item = (Map<String, Object>) channelAdapter.getItem(position);
                            // channelId, channelName and channelType are passed on exactly as they
                            // appear in the row map, without conversion.
                            ContentListActivity.ShowActivity(getActivity(), item.get("channelId"), item.get("channelName"), item.get("channelType"));
                            break;
                        default:
                            break;
                    }
                }
            });
            bigImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //个人主页，可点击背景图更换
                    if (isMyself() && VerifyUtil.checkAccountAndToken(context, true, true)) {
                        // Runs only on one's own page and only after the account and token check
                        // passes. The picked file comes back through the picker_result branch of
                        // onActivityResult.
                        openPicture();
                    }
                }
            });
        }

        /**
         * 头部
         *
         * @param v
         */
        private void initTopView(View v) {
            // Shows the back button, sets the title and, on one's own page only, adds a settings
            // button that opens PersonInfoActivity.
            topView = (TopView) v.findViewById(R.id.topView);
            topView.selectView(TopView.VIEW_BACK);//显示返回按钮
            // At this point the title can only use the nickname from the arguments. updateUserInfo
            // calls updateTitle again with the server's nickname.
            updateTitle();//更新标题
            topView.setBackOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Common.finish(getActivity());
                }
            });
            if (isMyself()) {
                topView.setRightBtn("设置", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PersonInfoActivity.ShowActivity(getActivity());
                    }
                });
            }
        }

        /**
         * 更新标题
         */
        private void updateTitle() {
            // For another user, a nickName of "abc" gives "abc的主页", and a null nickName gives
            // "的主页". The owner always sees "我的主页".
            if (isMyself())
                topView.setTitle("我的主页");
            else
                topView.setTitle(String.format("%s的主页", nickName != null ? nickName : ""));
        }

        /**
         * 是否是本人
         *
         * @return
         */
        final boolean isMyself() {
            // Compares userId with the logged-in id turned into text, so an id of 42 matches the
            // string "42". A null userId throws inside the try, and the method returns false.
            boolean result = false;
            try {
                result = userId.equals(String.valueOf(LuckyApplication.id));
            } catch (Exception e) {
            }
            return result;
        }

        /**
         * 根据获取到的数据，更新界面
         */
        final void updateUserInfo(Map<String, String> userInfoMap) {
            // Values are read by key from the server map. parseInt on greatCount or rewardCount
            // throws on a missing or non-numeric value. loadUserInfo catches that and shows a
            // failure message; by then nickName has already been overwritten, while none of the
            // views have been updated.
            String userHeadUrl = userInfoMap.get("userHeadUrl");
            nickName = userInfoMap.get("nickName");
            String contentCount = userInfoMap.get("contentCount");
            String channelCount = userInfoMap.get("channelCount");
            String registerTime = userInfoMap.get("registerTime");
            String viewCount = userInfoMap.get("viewCount");
            String signature = userInfoMap.get("signature");
            String userCoverUrl = userInfoMap.get("userCoverUrl");
            greatCount = Integer.parseInt(userInfoMap.get("greatCount"));
            greatTo = "1".equals(userInfoMap.get("greatTo"));
            rewardCount = Integer.parseInt(userInfoMap.get("rewardCount"));
            rewardTo = "1".equals(userInfoMap.get("rewardTo"));

            imageLoader.displayImage(userHeadUrl, userHead, headOptions);
            imageLoader.displayImage(userCoverUrl, bigImage, bigImageOptions);
            // The view count is only written when it is present and not "0". Otherwise the text
            // already shown is left unchanged.
            if (StringUtils.isNotEmpty(viewCount) && !"0".equals(viewCount)) {
                viewN.setText(viewCount);
            }

            // A count of zero clears the text, so only the icon is left. For example, greatCount 5
            // shows "5" and greatCount 0 shows nothing.
            if (greatCount > 0) {
                greatN.setText(String.valueOf(greatCount));
            } else {
                greatN.setText("");
            }
            if (rewardCount > 0) {
                rewardN.setText(String.valueOf(rewardCount));
            } else {
                rewardN.setText("");
            }

            // The icon shows whether the viewer has already liked or rewarded this user, from the
            // "1" flags read above.
            greatN.setCompoundDrawablesWithIntrinsicBounds(greatTo ? attentionDrawable : unattentionDrawable, null, null, null);
            rewardN.setCompoundDrawablesWithIntrinsicBounds(rewardTo ? rewardedDrawable : unrewardDrawable, null, null, null);

            signatureText.setText(signature == null ? "" : signature);
            // Tab labels carry a count only when it is non-empty and not "0". For example,
            // contentCount "12" gives "内容 12", and "0" gives "内容".
            if (StringUtils.isNotEmpty(contentCount) && !"0".equals(contentCount)) {
                tabLeft.setText("内容 " + contentCount);
            } else {
                tabLeft.setText("内容");
            }
            if (StringUtils.isNotEmpty(channelCount) && !"0".equals(channelCount)) {
                tabRight.setText("频道 " + channelCount);
            } else {
                tabRight.setText("频道");
            }

            if (StringUtils.isNotEmpty(registerTime)) {
                registerTimeText.setText(registerTime);
                registerTimeText.setVisibility(View.VISIBLE);
            } else {
                registerTimeText.setVisibility(View.GONE);
            }

            // Rebuilds the title now that nickName holds the server's value.
            updateTitle();
        }

        @Override
        public void onClick(View v) {
            // Dispatches by view id. The userHead case only fires on another user's page, because
            // that is the only case where initView sets the listener.
            switch (v.getId()) {
                case R.id.tabLeft:
                    changeType(ListType.contentList);//内容列表
                    break;
                case R.id.tabRight:
                    changeType(ListType.channelList);//频道列表
                    break;
                case R.id.rewardLayout:
                    UserInfoRewardActivity.show(getActivity(), userId, nickName);
                    break;
                case R.id.userHead:
                    ConversationDetailActivity.show(context, userId, nickName);
                    break;
                case R.id.greatLayout:
                    // Liking needs a valid account and token. When the check fails, no request is
                    // sent.
                    if (VerifyUtil.checkAccountAndToken(getActivity(), true, true)) {
                        //点赞
                        UserInfoPraise();
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Switching tabs restyles both buttons and points the list at the new adapter. It clears
         * that adapter's old rows so stale data doesn't show while reloading. mListType is set
         * before firstRefresh so that loadData picks the new tab's loader.
         */
        private void changeType(ListType type) {
            if (mListType != type) {
                switch (type) {
                    case contentList:
                        tabLeft.setBackgroundResource(R.drawable.tab_sel_bg);
                        tabLeft.setTextColor(getResources().getColor(R.color.fzred));
                        tabRight.setBackgroundColor(Color.WHITE);
                        tabRight.setTextColor(getResources().getColor(R.color.text_label_color));
                        mListView.setAdapter(contentAdapter);
                        contentAdapter.clearData();
                        contentAdapter.notifyDataSetChanged();
                        break;
                    case channelList:
                        tabLeft.setBackgroundColor(Color.WHITE);
                        tabLeft.setTextColor(getResources().getColor(R.color.text_label_color));
                        tabRight.setBackgroundResource(R.drawable.tab_sel_bg);
                        tabRight.setTextColor(getResources().getColor(R.color.fzred));
                        mListView.setAdapter(channelAdapter);
                        channelAdapter.clearData();
                        channelAdapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
                mListType = type;
                firstRefresh();
            }
        }

        /**
         * 下拉刷新监听
         */
        private OnRefreshListener2<ListView> refreshListener = new OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadUserInfo();//加载用户信息
                loadData(false);//加载列表信息
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData(true);//加载列表信息
            }
        };

        private void firstRefresh() {
            mListView.doPullRefreshing(500);
        }

        /**
         * Sends the request that matches mListType. isMore decides between replacing the adapter's
         * rows and appending a page to them.
         */
        final void loadData(final boolean isMore) {
            switch (mListType) {
                case contentList:
                    loadContentList(isMore);
                    break;
                case channelList:
                    loadChannelList(isMore);
                    break;
                default:
                    break;
            }
        }

        /**
         * 加载发布的内容
         *
         * @param isMore
         */
        private void loadContentList(final boolean isMore) {
            // With nothing more to load, no request is made. Completing the refresh is posted
            // through a Handler so that it runs after the current refresh callback has returned.
            if (isMore && !contentHasMore) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        mListView.onRefreshComplete();
                    }
                });
                Common.ShowInfo(getActivity(), "没有更多数据了");
                return;
            }
            // The cursor is the last loaded row's id and updateTime. If the adapter is empty, the
            // request for more goes out without a cursor.
            Map<String, String> urlParam = new HashMap<String, String>();
            if (isMore) {
                if (contentAdapter.getCount() > 0) {
                    CMContentModel model = contentAdapter.getItem(contentAdapter.getCount() - 1);
                    urlParam.put("beginId", model.id);
                    urlParam.put("beginTime", model.updateTime);
                }
            }
            // Pages are 20 rows long. contentHasMore only turns false once a page comes back
            // empty, so a short last page still allows one more pull-up.
            urlParam.put("rowNumber", "20");
            urlParam.put("targetUid", userId);
            SysEng.getInstance().requestUrl(getActivity(), ApiAddressHelper.getCommunityGetUserAllContentList(), urlParam, new INotifRequestChanged() {
                @SuppressWarnings("unchecked")
                @Override
                public int onRequestFinish(int retCode, Map<String, Object> value,
                                           String Json, Map<String, String> param) {
                    if (retCode == 0) {
                        // Rows are read from detail.channelContentList. When that list is null,
                        // the adapter, hasMore flag and empty view are left unchanged, but the
                        // refresh is still completed below.
                        List<Map<String, Object>> resultList = (List<Map<String, Object>>) ((HashMap<String, Object>) value.get("detail")).get("channelContentList");
                        if (resultList != null) {
                            List<CMContentModel> dataList = new ArrayList<CMContentModel>();
                            for (Map<String, Object> map : resultList) {
                                // Rows here use the user-list mapping. reloadPostion uses
                                // fromChannelListMap for its single row instead.
                                CMContentModel model = CMContentModel.fromUserChannelListMap(map);
                                dataList.add(model);
                            }
                            if (isMore) {
                                contentAdapter.addData(dataList);
                            } else {
                                contentAdapter.setData(dataList);
                            }
                            contentAdapter.notifyDataSetChanged();
                            contentHasMore = dataList == null || dataList.size() <= 0 ? false : true;
                            // Other users' pages put "TA" in front of the empty-list message.
                            // One's own page puts nothing in front.
                            emptyText.setText(String.format("%s还没有创建过内容", isMyself() ? "" : "TA"));
                            if (contentAdapter.getCount() == 0) {
                                emptyLayout.setVisibility(View.VISIBLE);
                            } else {
                                emptyLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                    // Runs on every finished request, whatever retCode is, so the pull indicator
                    // never stays spinning.
                    mListView.onRefreshComplete();
                    return 0;
                }

                @Override
                public int onRequestError(int code, String msg) {
                    // A failed request shows the error text and still completes the refresh.
                    Common.ShowInfo(getActivity(), msg);
                    mListView.onRefreshComplete();
                    return 0;
                }
            });
        }

        /**
         * 加载用户的频道列表
         *
         * @param isMore
         */
        private void loadChannelList(final boolean isMore) {
            // Same early exit as loadContentList, driven by channelHasMore.
            if (isMore && !channelHasMore) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        mListView.onRefreshComplete();
                    }
                });
                Common.ShowInfo(getActivity(), "没有更多数据了");
                return;
            }
            Map<String, String> param = new HashMap<>();
            if (isMore) {
                // The channel cursor comes from the row map's updateTime and ID keys, cast to
                // String.
                if (channelAdapter.getCount() > 0) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> item = (Map<String, Object>) channelAdapter.getLastItem();
                    param.put("beginTime", (String) item.get("updateTime")); //更新时间
                    param.put("beginId", (String) item.get("ID"));//id
                }
            }
            // The viewed user's id is sent under both gameUserId and userId.
            param.put("gameUserId", userId);
            param.put("userId", userId);
            param.put("rowNumber", "20");
            SysEng.getInstance().requestUrl(getActivity(), ApiAddressHelper.getChannelListByUser(), param, new INotifRequestChanged() {
                @SuppressWarnings("unchecked")
                @Override
                public int onRequestFinish(int retCode, Map<String, Object> value, String Json, Map<String, String> param) {
                    if (retCode == 0) {
                        // The raw list from detail.channelList goes straight to the adapter. A
                        // null list makes channelHasMore false.
                        List<Map<String, Object>> resultList = (List<Map<String, Object>>) ((HashMap<String, Object>) value.get("detail")).get("channelList");
                        if (isMore) {
                            channelAdapter.addData(resultList);
                        } else {
                            channelAdapter.setData(resultList);
                        }
                        channelAdapter.notifyDataSetChanged();
                        channelHasMore = resultList == null || resultList.size() <= 0 ? false : true;

                        emptyText.setText(String.format("%s还没有创建过频道", isMyself() ? "" : "TA"));
                        if (channelAdapter.getCount() == 0) {
                            emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                        }
                    }
                    mListView.onRefreshComplete();
                    return 0;
                }

                @Override
                public int onRequestError(int code, String msg) {
                    Common.ShowInfo(getActivity(), msg);
                    mListView.onRefreshComplete();
                    return 0;
                }
            });
        }

        /**
         * 加载用户信息
         */
        final void loadUserInfo() {
            //如果是本人，就获取未读消息数
            if (isMyself())
                getUnreadCount();
            // On one's own page, getUnreadCount is started before this request. targetUid names
            // the profile being viewed.
            Map<String, String> param = new HashMap<String, String>();
            param.put("targetUid", userId);
            SysEng.getInstance().requestUrl(getActivity(), ApiAddressHelper.getCommunityGetUserInfo(), param, new INotifRequestChanged() {
                @SuppressWarnings("unchecked")
                @Override
                public int onRequestFinish(int retCode, Map<String, Object> value, String Json, Map<String, String> param) {
                    // Any exception from the cast or from the parsing in updateUserInfo shows a
                    // failure message instead of propagating out of the callback.
                    if (retCode == 0) {
                        try {
                            Map<String, String> userInfoMap = (HashMap<String, String>) value.get("data");
                            updateUserInfo(userInfoMap);

                        } catch (Exception e) {
                            Common.ShowInfo(getActivity(), "获取用户信息失败");
                        }
                    }
                    // The header request never completes the pull refresh; the list request sent
                    // alongside it does that.
                    return 0;
                }

                @Override
                public int onRequestError(int code, String msg) {
                    Common.ShowInfo(getActivity(), msg);
                    return 0;
                }
            });
        }

        /**
         * 更新背景图
         *
         * @param picPath
         */
        private void updateUserCoverUrl(String picPath) {
            // The URL parameters are left empty. The cropped file path goes in the object map
            // under "image", using the requestUrl overload that takes both maps.
            Map<String, String> param = new HashMap<String, String>();
            Map<String, Object> objParam = new HashMap<String, Object>();
            objParam.put("image", picPath);
            SysEng.getInstance().requestUrl(getActivity(), ApiAddressHelper.getCommunityUpdateUserCoverUrl(), param, objParam, new INotifRequestChanged() {

                @Override
                public int onRequestFinish(int retCode, Map<String, Object> value, String Json, Map<String, String> param) {
                    if (retCode == 0) {
                        // The new cover URL is read from the param map handed to the callback, not
                        // from value.
                        String bigImageUrl = param.get("userCoverUrl");
                        imageLoader.displayImage(bigImageUrl, bigImage, bigImageOptions);
                    }
                    return 0;
                }

                @Override
                public int onRequestError(int code, String msg) {
                    Common.ShowInfo(getActivity(), msg);
                    return 0;
                }
            });
        }

        /**
         * 用户信息页点赞
         */
        private void UserInfoPraise() {
            // Sends the like request for the viewed user. The count and the liked state shown
            // afterwards come from the response, not from a local toggle.
            Map<String, String> param = new HashMap<String, String>();
            param.put("targetUid", userId);
            SysEng.getInstance().requestUrl(getActivity(), ApiAddressHelper.getCommunityUserInfoPraise(), param, new INotifRequestChanged() {
                @SuppressWarnings("unchecked")
                @Override
                public int onRequestFinish(int retCode, Map<String, Object> value, String Json, Map<String, String> param) {
                    if (retCode == 0) {
                        Map<String, String> detailMap = (HashMap<String, String>) value.get("detail");
                        // If the count is missing or not a number, greatCount keeps its previous
                        // value and the display below reuses it.
                        try {
                            greatCount = Integer.parseInt(detailMap.get("greatCount"));
                        } catch (Exception e) {
                        }
                        if (greatCount > 0) {
                            greatN.setText(String.valueOf(greatCount));
                        } else {
                            greatN.setText("");
                        }
                        // greatTo follows praiseStatus from the response, so the icon matches the
                        // server's state after each tap.
                        greatTo = "1".equals(detailMap.get("praiseStatus"));
                        greatN.setCompoundDrawablesWithIntrinsicBounds(greatTo ? attentionDrawable : unattentionDrawable, null, null, null);
                    }
                    return 0;
                }

                @Override
                public int onRequestError(int code, String msg) {
                    Common.ShowInfo(getActivity(), msg);
                    return 0;
                }
            });
        }

        /**
         * 获取未读信息
         */
        private void getUnreadCount() {
            // Stores the returned flag in the cache under "flag_" plus the pubInfo type. A pubInfo
            // of "3" shows a "+3" badge; an empty value or "0" hides the badge.
            NewDataInfoUtil.getUserInfoNewDataInfo(getActivity(), new NewDataInfoCallback() {
                @Override
                public void success(Map<String, String> result) {
                    String pubInfo = result.get(NewDataInfoType.pubInfo.getType());
                    String flag = result.get("flag_" + NewDataInfoType.pubInfo.getType());
                    Common.SetCache(context, "flag_" + NewDataInfoType.pubInfo.getType(), flag);
                    if (StringUtils.isNotEmpty(pubInfo) && !"0".equals(pubInfo)) {
                        msgBadge.setText("+" + pubInfo);
                        msgBadge.show();
                    } else {
                        msgBadge.hide();
                    }
                }
            });
        }

        /**
         * 更换背景图（打开相册）
         */
        public void openPicture() {
            // The result is handled by the picker_result branch of onActivityResult, which starts
            // cropping the chosen file.
            PhotoPickerActivity.show(getActivity());
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Results arrive here from UserInfoActivity.onActivityResult. The request codes are
            // grouped by what follows: reload one row, refresh everything, reload the header, or
            // the picker and crop steps.
            switch (requestCode) {
                case 101:
                case 103:
                case 105:
                case 108:
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        // Both a non-negative position and a content id are needed. A missing
                        // position defaults to -1, which skips the reload.
                        int position = data.getIntExtra("position", -1);
                        String id = data.getStringExtra("id");
                        if (position >= 0 && id != null) {
                            reloadPostion(position, id);
                        }
                    }
                    break;
                case 109:
                case 110:
                case 111:
                case 112:
                case 113:
                    if (resultCode == Activity.RESULT_OK) {
                        // With RESULT_OK, any of these codes restarts the pull-down refresh, which
                        // reloads the header and the current tab.
                        firstRefresh();
                    }
                    break;
                case 121:
                    // Reloads only the header, whatever resultCode is.
                    loadUserInfo();
                    break;
                case 666:
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        ArrayList<String> picList = data.getStringArrayListExtra("picker_result");
                        if (picList != null && picList.size() > 0) {
                            // Only the first picked path is used. Cropping is capped at pictureW
                            // by pictureH and started from the activity, so its result comes back
                            // through the activity's forwarding.
                            Uri picUri = Uri.fromFile(new File(picList.get(0)));
                            Crop.of(picUri).withMaxSize(LuckyApplication.pictureW, LuckyApplication.pictureH).start(getActivity());
                        }
                    }
                    break;
                case 6001:
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        Uri preViewUri = Crop.getOutput(data);
                        // The cropped file's path is uploaded as the new cover through
                        // updateUserCoverUrl.
                        updateUserCoverUrl(preViewUri.getPath());
                    }
                    break;
                case 6002:
                    if (resultCode == Activity.RESULT_OK) {
                        // Starts cropping the file at the crop helper's default output Uri. The
                        // 6003 branch below instead crops the Uri carried in the result Intent.
                        Crop.of(Crop.getDefaultExtraOutputUri(getActivity())).withMaxSize(LuckyApplication.pictureW, LuckyApplication.pictureH).start(getActivity());
                    }
                    break;
                case 6003:
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        Crop.of(data.getData()).withMaxSize(LuckyApplication.pictureW, LuckyApplication.pictureH).start(getActivity());
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * 刷新更新后的数据
         *
         * @param position
         * @param id
         */
        public void reloadPostion(final int position, String id) {
            // Fetches one content item as seen by the logged-in user and replaces the row at
            // position in contentAdapter. Request errors are ignored without any message.
            Map<String, String> urlParam = new HashMap<String, String>();
            urlParam.put("contentId", id);
            urlParam.put("userId", String.valueOf(LuckyApplication.id));
            SysEng.getInstance().requestUrl(getActivity(), ApiAddressHelper.getCommunityContentInfo(), urlParam, new INotifRequestChanged() {
                @SuppressWarnings({"unchecked"})
                @Override
                public int onRequestFinish(int retCode, Map<String, Object> value,
                                           String Json, Map<String, String> param) {
                    if (retCode == 0) {
                        // Reads detail.contentInfo. When it is null, the existing row stays as it
                        // is.
                        Map<String, Object> contentInfo = (HashMap<String, Object>) ((HashMap<String, Object>) value.get("detail")).get("contentInfo");
                        if (contentInfo != null) {
                            CMContentModel model = CMContentModel.fromChannelListMap(contentInfo);
                            contentAdapter.replaceDataAndConfigOpLayout(position, model);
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
        public void onDestroy() {
            // Stops audio playback and releases the content adapter. It then undoes the
            // MusicService and share-observer registrations made in initView and onCreate.
            super.onDestroy();
            contentAdapter.stopVoice();
            contentAdapter.onDestory();
            MusicService.removeAdapter(contentAdapter);
            WXBaseEntryActivity.removeSendMessageResultObserver(this);
            WBShareActivity.removeSinaShareResultObserver(this);
        }

        /**
         * 分享内容
         *
         * @param shareData
         */
        public void share(CMContentModel shareData) {
            // Only stores the content. Reporting happens later, when a share-success callback
            // arrives.
            this.shareData = shareData;
        }

        @Override
        public void sendMessageSuccess() {
            // A successful WeChat send reports the share with the stored content's type and
            // contentId. Nothing is reported when share was never called.
            if (shareData != null) {
                ShareUtil.communityShare(getActivity(), shareData.type, shareData.contentId);
            }
        }

        /**
         * Failure and cancel are ignored, and shareData keeps its value.
         */
        @Override
        public void sendMessageFail(String msg) {
        }

        @Override
        public void sendMessageCancel() {
        }

        @Override
        public void shareSuccess() {
            // A successful Weibo share is reported the same way as a WeChat send.
            if (shareData != null) {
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
