/*
 * Shows the channel list screen. The activity hosts a single TabFragment, which owns one channel
 * adapter for the recommended tab and one for the newest tab, and points currAdapter and the
 * pull-to-refresh list at whichever tab is selected. Selecting a tab through SwitchPage asks the
 * list to refresh. Pull-down then calls requestUrl to reload the current tab. Pull-up pages the
 * newest tab using the last row as a cursor, while the recommended tab stays at its first 50 rows.
 * Search, the category button, channel creation (or login when no account is set) and the optional
 * back button open other screens.
 */
package com.fz.ilucky.main;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.framework.syseng.SysEng;
import com.fz.ilucky.BaseActivity;
import com.fz.ilucky.Global;
import com.fz.ilucky.LoginActivity;
import com.fz.ilucky.LuckyApplication;
import com.fz.ilucky.R;
import com.fz.ilucky.SearchListActivity;
import com.fz.ilucky.adapter.ChannelListAdapter;
import com.fz.ilucky.community.ContentListActivity;
import com.fz.ilucky.community.CreateChannelActivity;
import com.fz.ilucky.community.SearchCommunitActivity;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.INotifRequestChanged;
import com.fz.ilucky.utils.LogsHelper;
import com.fz.ilucky.utils.T;
import com.fz.ilucky.utils.UILogsConstant.PageEvent;
import com.fz.ilucky.utils.UILogsHelper;
import com.fz.ilucky.view.TopView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 频道
 */
public class CommunityActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentManager fm = getSupportFragmentManager();
        // The fragment is added only when the container is empty. After the activity is recreated,
        // the fragment manager has already restored the previous TabFragment, and adding another
        // would stack two copies.
        if (fm.findFragmentById(android.R.id.content) == null) {
            TabFragment tabFragment = new TabFragment();
            // The intent extras become the fragment arguments, which is how the CANBACK flag read
            // in TabFragment.onCreate reaches it.
            tabFragment.setArguments(getIntent().getExtras());
            fm.beginTransaction().add(android.R.id.content, tabFragment).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is logged on every resume, so returning from a channel or search screen counts as
        // another entry.
        LogsHelper.sendEventLog(getActivity(), "enterCommunity");
    }

    /**
     * Holds the screen's views and state. currentType and currAdapter change together in
     * SwitchPage and together decide which request flag, paging rule and click log apply.
     */
    public static class TabFragment extends Fragment implements OnClickListener {

        private static final int type_new = 0;//最新
        private static final int type_recommend = 1;//推荐
        private Button tabLeft, tabRight;// "推荐" 、"最新"   点击有两种效果互相切换
        EditText topSearchEditText;
        ChannelListAdapter currAdapter;//当前需要显示的适配器（最新和推荐只能同时显示一个，因此只需要一个适配器就可以）
        int currentType = type_recommend;//默认类型为推荐
        PullToRefreshListView mListview;

        private Button backBtn;
        private TextView topLeftBtn;

        private Button createBtn;
        private View rootView;
        /**
         * Each tab keeps its own adapter, so switching tabs swaps the list's adapter rather than
         * reloading rows into a shared one.
         */
        private ChannelListAdapter newAdapter;
        private ChannelListAdapter recommendAdapter;//适配器
		/**
		 * Stays false when there are no arguments or no CANBACK key; initView uses it to decide
		 * whether the back button is shown and wired.
		 */
		boolean canBack=false;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            Bundle bundle = getArguments();
            if(bundle!=null) {
				canBack =bundle.getBoolean("CANBACK", false);
			}
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
        }

        @Override
        public void onResume() {
            super.onResume();
            UILogsHelper.onResume(this);
        }


        @Override
        public void onPause() {
            super.onPause();
            UILogsHelper.onPause(this);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // The inflated view is kept in rootView and reused when the fragment's view is
            // recreated. A View can have only one parent, so it is first detached from its old
            // container; otherwise adding it to the new container would throw
            // IllegalStateException.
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
            View v = inflater.inflate(R.layout.activity_community, container, false);
            TopView topView = (TopView) v.findViewById(R.id.topView);
            topView.selectView(TopView.VIEW_COMMUNITY);

            tabLeft = (Button) v.findViewById(R.id.tabLeft);
            tabRight = (Button) v.findViewById(R.id.tabRight);
            // Both tabs share the same dispatch, and SwitchPage chooses the tab from the clicked
            // view's id.
            tabLeft.setOnClickListener(tabOnClick());
            tabRight.setOnClickListener(tabOnClick());

            topSearchEditText = (EditText) v.findViewById(R.id.topSearchEditText);
            // The keyboard's action key runs the same search as the search button.
            topSearchEditText.setOnEditorActionListener(getOnEditorActionListener(topSearchEditText));

            v.findViewById(R.id.searchBtn).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    search(topSearchEditText);
                }
            });

            mListview = (PullToRefreshListView) v.findViewById(R.id.mListview);
            mListview.setOnRefreshListener(refreshListener);
            mListview.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapaterView, View view, int position,
                                        long id) {
                    try {
                        //列表的位置需要减去头部视图的数量，才能与适配器中数据的位置一一对应
                        position = position - ((ListView)mListview.getRefreshableView()).getHeaderViewsCount();
                        // Example: with one header view, a tap on list position 3 reads adapter
                        // item 2. The channel id, name and type from that row are passed unchanged
                        // to ContentListActivity.
                        Map<String, Object> item = (Map<String, Object>) currAdapter.getItem(position);
                        // The click is logged against the tab that is showing when the row is
                        // tapped.
                        if (currentType == type_recommend) {
                            UILogsHelper.saveClickEvent(PageEvent.a_found_recommend_tochannel);//推荐
                        } else {
                            UILogsHelper.saveClickEvent(PageEvent.a_found_new_tochannel);//最新
                        }

                        ContentListActivity.ShowActivity(getActivity(), item.get("channelId"),
                                item.get("channelName"), item.get("channelType"));
                    } catch (Exception e) {
                    }
                }
            });

            // Both adapters must exist, and mListview must already be found, before SwitchPage
            // runs, since it sets currAdapter on the list and starts the first refresh.
            recommendAdapter = new ChannelListAdapter(getActivity());
            newAdapter = new ChannelListAdapter(getActivity());
            // This call is what triggers the screen's first load.
            SwitchPage(R.id.tabLeft);//默认显示推荐的内容

            //操作条
            backBtn = (Button) v.findViewById(R.id.backBtn);
            createBtn = (Button) v.findViewById(R.id.createBtn);

            topLeftBtn = (TextView) v.findViewById(R.id.topLeftBtn);

            // The back button only gets a click listener when it is made visible.
            if (canBack) {
                backBtn.setVisibility(View.VISIBLE);
                backBtn.setOnClickListener(this);
            } else {
                backBtn.setVisibility(View.GONE);
            }
            topLeftBtn.setVisibility(View.VISIBLE);
            topLeftBtn.setText("分类");
            // The left button in the top bar reads 分类 and opens the channel search screen through
            // onClick.
            topLeftBtn.setOnClickListener(this);
            createBtn.setOnClickListener(this);
            return v;
        }

        /**
         * 点击"最新" 和 "推荐"这两个按钮时 事件响应体
         */
        public OnClickListener tabOnClick() {

            return new OnClickListener() {

                @Override
                public void onClick(View v) {

                    SwitchPage(v.getId());
                }
            };
        }

        /**
         * 搜索
         * @param topSearchEditText
         */
        final void search(EditText topSearchEditText) {
            // The keyboard is hidden before leaving. The query is passed as typed, even when
            // empty, together with -1.
            T.hideInputPad(topSearchEditText);
            SearchListActivity.ShowActivity(CommunityActivity.context, topSearchEditText.getText()
                    .toString(), -1);
        }

        /**
         * 搜索框的输入法动作触发搜索
         * @param topSearchEditText
         */
        private OnEditorActionListener getOnEditorActionListener(final EditText topSearchEditText) {
            return new OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // A key event's ACTION_UP is consumed without searching, so a hardware Enter
                    // press searches once on its down event and not again on its release.
                    if (event != null && event.getAction() == KeyEvent.ACTION_UP) {
                        return true;
                    }
                    search(topSearchEditText);
                    // This runs for every editor action id. Returning true consumes the action,
                    // so the editor does not replay it as an Enter key that searches again.
                    return true;
                }
            };
        }

        /**
         * 核心功能，切换"最新"、"推荐"
         * @param id
         */
        public void SwitchPage(int id) {
            // Ids other than the two tabs leave currAdapter and currentType unchanged, but the
            // adapter is still reset and the list refreshed below.
            switch (id) {
                case R.id.tabLeft:
                    tabLeft.setBackgroundResource(R.drawable.tab_left_select);//选中样式
                    tabLeft.setTextColor(getResources().getColor(R.color.tab_btn_select_color));//选中色值
                    tabRight.setBackgroundResource(R.drawable.tab_right_uselect);//未选中样式
                    tabRight.setTextColor(getResources().getColor(R.color.tab_btn_uselect_color));// 未选中色值
                    currAdapter = recommendAdapter;//切换数据
                    currentType = type_recommend;
                    UILogsHelper.saveClickEvent(PageEvent.a_community_homerecommend);//点击推荐
                    break;
                case R.id.tabRight:
                    tabLeft.setBackgroundResource(R.drawable.tab_left_uselect);
                    tabLeft.setTextColor(getResources().getColor(R.color.tab_btn_uselect_color));
                    tabRight.setBackgroundResource(R.drawable.tab_right_select);
                    tabRight.setTextColor(getResources().getColor(R.color.tab_btn_select_color));
                    currAdapter = newAdapter;
                    currentType = type_new;
                    UILogsHelper.saveClickEvent(PageEvent.a_community_homenew);//点击最新
                    break;
            }
            // Setting the adapter here shows the selected tab's rows as they were last loaded,
            // until the refresh below replaces them.
            mListview.setAdapter(currAdapter);//为list View设置新的适配器
            currAdapter.notifyDataSetChanged();//通知列表更新
            // Starts a refresh so that the newly selected tab is reloaded from the server through
            // refreshListener and requestUrl.
            mListview.doPullRefreshing(true, 500);//刷新整个也页面中的列表
        }

        /**
         * 请求数据
         * @param flag  加载的类型（最新还是推荐）
         * @param isMore 是否是加载更多,true:表示加载更多，而false表示刷新
         */
        public void requestUrl(int flag, final boolean isMore) {
            Map<String, String> urlParam = new HashMap<String, String>();
            // flag is currentType, so the sent value is 1 for recommended and 0 for newest,
            // matching type_recommend and type_new.
            urlParam.put("recommendFlag", String.valueOf(flag));//推荐标志（1 推荐还是0 最新）
            urlParam.put("rowNumber", "50");//加载条数50
            // Load more only sends a cursor when the adapter has rows. On an empty adapter the
            // call takes the refresh branch and clears, and the callback then adds the reply to
            // the empty list, which gives the same rows as a refresh.
            if (isMore && currAdapter.getCount() > 0) {//加载更多
                Map<String, Object> map = (Map<String, Object>) currAdapter.getLastItem();
                // Example: if the last row has updateTime T and channelId 42, the next page is
                // requested with beginTime T and beginId 42. A null last item sends no cursor.
                if (map != null) {//以最后一条的时间和id作为起点
                    urlParam.put("beginTime", (String) map.get("updateTime"));
                    urlParam.put("beginId", (String) map.get("channelId"));
                }
            } else {//刷新
                // A refresh empties the list before the request is sent, so old rows are not shown
                // while the new ones load.
                currAdapter.clearData();
                currAdapter.notifyDataSetChanged();
            }
            // The adapter is captured here so that a reply lands in the tab that asked for it,
            // even if the user switches tabs before it returns.
            final ChannelListAdapter adapter = currAdapter;
            SysEng.getInstance().requestUrl(getActivity(), ApiAddressHelper.getChannelUrl(), urlParam,
                    new INotifRequestChanged() {
                        @Override
                        public int onRequestFinish(int retCode, Map<String, Object> value,
                                                   String Json, Map<String, String> param) {
                            if (retCode == 0) {//请求成功
                                // On success the rows are read from detail.channelList; a missing
                                // list leaves the adapter unchanged.
                                HashMap<String, Object> data = (HashMap<String, Object>) value
                                        .get("detail");//取出真正的数据
                                List<Map<String, Object>> moduleList = (List<Map<String, Object>>) data.get("channelList");//更新频道
                                if (moduleList != null) {
                                    if (isMore) {//加载更多
                                        adapter.addData(moduleList);
                                    } else {//刷新
                                        adapter.setData(moduleList);
                                    }
                                    adapter.notifyDataSetChanged();//通知adapter更新
                                    // An empty page shows the no-more-data notice on a refresh as
                                    // well as on load more.
                                    if (moduleList.size() == 0) {//没更多的数据
                                        Common.ShowInfo(getActivity(), "没有更多数据了");
                                    }
                                }
                            }
                            // This runs whatever retCode is, and onRequestError does the same, so
                            // the pull indicator is stopped after each reply.
                            mListview.onRefreshComplete();
                            return 0;
                        }

                        @Override
                        public int onRequestError(int code, String msg) {
                            mListview.onRefreshComplete();
                            return 0;
                        }

                    });
        }

        /**
         * 上下拉刷新重要属性
         */
        private OnRefreshListener2<ListView> refreshListener = new OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down reloads the current tab from its first row.
                requestUrl(currentType, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //推荐只显示前50条
                if (currentType == type_new) {
                    requestUrl(currentType, true);
                } else {
                    // No request is made for the recommended tab. Ending the refresh is posted 100
                    // ms later so it runs after this callback returns instead of inside it.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            mListview.onRefreshComplete();
                            Common.ShowInfo(getActivity(), "没有更多数据了");
                        }
                    }, 100);

                }

            }
        };

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.cancelBtn:
                    topSearchEditText.setText("");
                    mListview.doPullRefreshing(true, 500);
                    break;
                case R.id.createBtn:
                    // The create button either opens channel creation or sends the user to log in,
                    // as decided in showRightMenu.
                    showRightMenu();
                    break;
                case R.id.backBtn:
                    Common.finish(getActivity());
                    break;
                case R.id.topLeftBtn:
                    SearchCommunitActivity.ShowActivity(getActivity());
                    UILogsHelper.saveClickEvent(PageEvent.a_searchchannel,null,null,null,null);
                    break;
            }
        }


        /**
         * 创建频道，未登录时跳转登录
         */
        private void showRightMenu() {
            Bundle bundle=new Bundle();
            // StringUtils.isEmpty is true for a null or empty account, so either case goes to the
            // login screen with the no-password login type and logs that choice.
            if(StringUtils.isEmpty(LuckyApplication.account)){
                bundle.putString("loginType",Global.LOGIN_TYPE_NOPWD);
                Common.toActivity(getActivity(), LoginActivity.class, bundle);
                UILogsHelper.saveClickEvent(PageEvent.a_createchannel,null,null,null,new String[]{"想创建频道，但是没有登录，跳转登录"});
            } else{
                Bundle bundle1 = new Bundle();
                // Signed-in users open CreateChannelActivity with an empty bundle.
                Common.toActivity(getActivity(), CreateChannelActivity.class, bundle1);
                UILogsHelper.saveClickEvent(PageEvent.a_createchannel, null, null, null, null);
            }
        }
    }
}
