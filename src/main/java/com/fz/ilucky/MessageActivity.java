/*
 * Shows the user's message lists as a three-tab fragment nested in MessageActivity, with each tab
 * tied to one list adapter and one type constant. SwitchPage selects the tab, binds its adapter
 * and starts a pull refresh, which the refresh listener routes by currentType to requestMsg (paged
 * messages with a cached cursor time) or requestIMMsg (the chat conversation list, fetched only
 * with a valid account and token). Request callbacks fill an adapter and always end the refresh
 * spinner, on success or error. The fragment stores itself in MainTabActivity.messageFregment, and
 * its three public counters drive both the red tab markers in updateMsgTip and the jump to the
 * chat tab in onResume.
 */
package com.fz.ilucky;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.framework.syseng.SysEng;
import com.fz.ilucky.adapter.BaseListAdapter;
import com.fz.ilucky.adapter.IMMessageListAdapter;
import com.fz.ilucky.adapter.MessageListAdapter;
import com.fz.ilucky.apiHelper.NewDataInfoUtil.NewDataInfoType;
import com.fz.ilucky.community.im.ConversationDetailActivity;
import com.fz.ilucky.main.MainTabActivity;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.INotifRequestChanged;
import com.fz.ilucky.utils.T;
import com.fz.ilucky.utils.UILogsConstant;
import com.fz.ilucky.utils.UILogsHelper;
import com.fz.ilucky.utils.VerifyUtil;
import com.fz.ilucky.view.TopView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only the tab type constants and the fragment that does the work; no other members are
 * declared here.
 */
public class MessageActivity extends BaseActivity {
    /**
     * Tab type values kept in currentType; the refresh listener maps them onto the server message
     * types 0, 1 and 2.
     */
    private static final int type_sys = 0;// 系统
    private static final int type_user = 1;// 个人
    private static final int type_im = 2;// 聊天

    /**
     * Views are created once in initView and reused across onCreateView calls, so every field set
     * there stays valid for the fragment's lifetime.
     */
    public static class TabFragment extends Fragment implements View.OnClickListener {
        private TopView topView;
        private Button tabLeft;
        private Button tabCenter;
        private Button tabRight;
        /**
         * Hidden on every tab switch; nothing in this class makes it visible again.
         */
        private View lyEmptyPanel;//空

        /**
         * Chooses which request a refresh sends and what an item tap does; it changes only in
         * SwitchPage.
         */
        int currentType = type_sys;
        private BaseListAdapter<Map<String, Object>> mSystemAdapter;

        private BaseListAdapter<Map<String, Object>> mUserAdapter;

        private BaseListAdapter<Map<String, Object>> mImAdapter;
        PullToRefreshListView mListview;

        /**
         * Adapter currently bound to the list; requestIMMsg's token failure path clears whichever
         * adapter this points to.
         */
        BaseListAdapter<Map<String, Object>> currAdapter;
        /**
         * Cached after the first inflation so that tab state and loaded rows survive the
         * fragment's view being recreated.
         */
        private View rootView;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Publishes this instance on MainTabActivity so that activity can reach the fragment
            // directly.
            MainTabActivity.messageFregment = this;
        }

        @Override

        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // A reused view may still be attached to its old container; detaching it first avoids
            // the "child already has a parent" error when it is returned again.
            if (rootView != null) {
                //缓存的rootView需要判断是否已经被加过parent， 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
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
            // Marker drawables for updateMsgTip; loaded here, so updateMsgTip must not run before
            // the first onCreateView.
            tab_tip_none = getResources().getDrawable(R.drawable.tab_tip_none);
            tab_tip_red = getResources().getDrawable(R.drawable.tab_tip_red);
            View v = inflater.inflate(R.layout.activity_message, container, false);
            initTopView(v);
            lyEmptyPanel = v.findViewById(R.id.lyEmptyPanel);

            tabLeft = (Button) v.findViewById(R.id.tabLeft);
            tabCenter = (Button) v.findViewById(R.id.tabCenter);
            tabRight = (Button) v.findViewById(R.id.tabRight);
            tabLeft.setOnClickListener(this);
            tabCenter.setOnClickListener(this);
            tabRight.setOnClickListener(this);
            // Separate adapters per tab keep each tab's rows when switching; the chat tab uses a
            // different adapter class from the other two.
            mImAdapter = new IMMessageListAdapter(getActivity());
            mUserAdapter = new MessageListAdapter(getActivity());
            mSystemAdapter = new MessageListAdapter(getActivity());
            mListview = (PullToRefreshListView) v.findViewById(R.id.mListview);
            // Pull down reloads the current tab and pull up asks for more rows, both dispatched by
            // currentType.
            mListview.setOnRefreshListener(refreshListener);
            mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @SuppressWarnings("unchecked")
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // List positions include the pull-to-refresh header rows, so subtracting their
                    // count gives the adapter index; with one header, tapping position 1 yields
                    // item 0.
                    position = position - ((ListView) mListview.getRefreshableView()).getHeaderViewsCount();
                    Map<String, Object> item = (Map<String, Object>) currAdapter.getItem(position);
                    try {
                        // Only chat rows react to a tap; the other tabs fall through with no
                        // action.
                        switch (currentType) {
                            case type_user:
                                break;
                            case type_im:
                                // Opens the conversation only after the account and token check
                                // passes, using the row's userId and nickName.
                                if (VerifyUtil.checkAccountAndToken(getActivity(), true, true)) {
                                    ConversationDetailActivity.show(getActivity(), (String) item.get("userId"), (String) item.get("nickName"));
                                }
                                break;
                        }
                    } catch (Exception e) {

                    }
                }

            });

            // Must run after the adapters and mListview are assigned, since SwitchPage binds an
            // adapter and starts a refresh.
            SwitchPage(R.id.tabLeft);
            return v;
        }

        private void initTopView(View v) {
            topView = (TopView) v.findViewById(R.id.topView);
            topView.selectView(TopView.VIEW_NOTHING);
            topView.setTitle("消息");
        }

        @Override
        public void onResume() {
            super.onResume();
            UILogsHelper.onResume(this);
            // A positive chat counter forces the chat tab on resume unless it is already showing.
            if(currentType!=type_im&&messageCount2>0){
                SwitchPage(R.id.tabRight);
            }
            // Reloads the conversation list when the chat tab is showing, so returning from a
            // conversation shows fresh rows.
            updateIMMsg();
            ((MainTabActivity) getActivity()).getMessageUnreadCount();
        }

        @Override
        public void onPause() {
            super.onPause();
            UILogsHelper.onPause(this);
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onClick(View v) {
            SwitchPage(v.getId());
        }

        /**
         * Takes a button id; an id matching no tab leaves the selection as it was but still
         * rebinds, redraws and refreshes the current adapter.
         */
        public void SwitchPage(int id) {
            switch (id) {
                case R.id.tabLeft:
                    lyEmptyPanel.setVisibility(View.GONE);
                    tabLeft.setBackgroundResource(R.drawable.tab_left_select);
                    tabLeft.setTextColor(getResources().getColor(R.color.tab_btn_select_color));
                    tabCenter.setBackgroundResource(R.drawable.tab_center_uselect);
                    tabCenter.setTextColor(getResources().getColor(R.color.tab_btn_uselect_color));
                    tabRight.setBackgroundResource(R.drawable.tab_right_uselect);
                    tabRight.setTextColor(getResources().getColor(R.color.tab_btn_uselect_color));
                    // The left tab pairs type_sys with mUserAdapter, and the centre tab below
                    // pairs type_user with mSystemAdapter.
                    currAdapter = mUserAdapter;
                    currentType = type_sys;
                    UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_message_system);
                    break;
                case R.id.tabRight:
                    lyEmptyPanel.setVisibility(View.GONE);
                    tabLeft.setBackgroundResource(R.drawable.tab_left_uselect);
                    tabLeft.setTextColor(getResources().getColor(R.color.tab_btn_uselect_color));
                    tabCenter.setBackgroundResource(R.drawable.tab_center_uselect);
                    tabCenter.setTextColor(getResources().getColor(R.color.tab_btn_uselect_color));
                    tabRight.setBackgroundResource(R.drawable.tab_right_select);
                    tabRight.setTextColor(getResources().getColor(R.color.tab_btn_select_color));
                    currAdapter = mImAdapter;
                    currentType = type_im;
                    UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_message_im);
                    break;
                case R.id.tabCenter:
                    lyEmptyPanel.setVisibility(View.GONE);
                    tabLeft.setBackgroundResource(R.drawable.tab_left_uselect);
                    tabLeft.setTextColor(getResources().getColor(R.color.tab_btn_uselect_color));
                    tabCenter.setBackgroundResource(R.drawable.tab_center_select);
                    tabCenter.setTextColor(getResources().getColor(R.color.tab_btn_select_color));
                    tabRight.setBackgroundResource(R.drawable.tab_right_uselect);
                    tabRight.setTextColor(getResources().getColor(R.color.tab_btn_uselect_color));
                    currAdapter = mSystemAdapter;
                    currentType = type_user;
                    UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_message_mine);
                    break;
            }

            // Rebinding and notifying shows any rows this tab already holds at once, before the
            // refresh finishes.
            mListview.setAdapter(currAdapter);
            currAdapter.notifyDataSetChanged();
            // Starts a visible pull-down refresh after a 500 ms delay; the library then calls
            // onPullDownToRefresh, which sends the request.
            mListview.doPullRefreshing(true, 500);
            ((MainTabActivity) getActivity()).getMessageUnreadCount();

        }

        /**
         * Each tab's type is passed to the server as its numeric message type: 0 for type_sys, 1
         * for type_user, 2 for chat.
         */
        private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                switch (currentType) {
                    case type_sys:
                        requestMsg(0, false);
                        break;
                    case type_user:
                        requestMsg(1, false);
                        break;
                    case type_im:
                        requestIMMsg(2, false);
                        break;
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull up passes isMore=true, which appends rows for paged tabs and only ends the
                // spinner for chat.
                switch (currentType) {
                    case type_sys:
                        requestMsg(0, true);
                        break;
                    case type_user:
                        requestMsg(1, true);
                        break;
                    case type_im:
                        requestIMMsg(2, true);
                        break;
                }
            }

        };
        /**
         * Unread counts for the left, centre and right tabs; a value above zero turns on that
         * tab's red marker.
         */
        public int messageCount0;
        public int messageCount1;
        public int messageCount2;

        /**
         * Sends one page request of up to 10 rows for message type flag and fills the adapter
         * bound when the request was made.
         */
        public void requestMsg(final int flag, final boolean isMore) {
            Map<String, String> param = new HashMap<String, String>();
            param.clear();
            param.put("platformFlag", "0");
            param.put("imei", T.GetIMEI(getActivity()));
            param.put("messageType", String.valueOf(flag));
            param.put("gameUserId", String.valueOf(LuckyApplication.id));
            param.put("rowNumber", String.valueOf(10));
            param.put("apiv", String.valueOf(10));
            // Paging continues after the last shown row's ID; if the list is empty no beginId is
            // sent, so a pull up then fetches the first page but still appends it.
            if (isMore && currAdapter.getCount() > 0) {
                param.put("beginId", (String) currAdapter.getLastItem().get("ID"));
            }
            String cursorTime;
            // Type 1 reads its cursor time from the message1 cache key, and every other flag, such
            // as 0, reads from the message0 key.
            if (flag == 1) {
                cursorTime = Common.GetCache(getActivity(), "flag_" + NewDataInfoType.message1.getType());
            } else {
                cursorTime = Common.GetCache(getActivity(), "flag_" + NewDataInfoType.message0.getType());
            }
            param.put("cursorTime", cursorTime);
            final BaseListAdapter<Map<String, Object>> adapter = currAdapter;
            SysEng.getInstance().requestUrl(getActivity(), ApiAddressHelper.geMessageUrl(), param, new INotifRequestChanged() {

                @SuppressWarnings("unchecked")
                @Override
                public int onRequestFinish(int retCode, Map<String, Object> value, String Json, Map<String, String> param) {
                    // Assumes the response always has a detail map; the rows sit under result and
                    // the next cursor under cursorTime.
                    Map<String, Object> detail = (Map<String, Object>) value.get("detail");

                    List<Map<String, Object>> list = (List<Map<String, Object>>) detail.get("result");
                    // A missing result list leaves the rows and the cached cursor time untouched,
                    // but the spinner is still stopped below.
                    if (list != null) {
                        if (isMore) {
                            // The adapter is taken when the request is sent, so a tab switch in
                            // between still puts these rows into the tab that asked for them.
                            adapter.addData(list);
                        } else {
                            adapter.setData(list);
                        }
                        adapter.notifyDataSetChanged();
                        String cursorTime = (String) detail.get("cursorTime");
                        // Stores the server's cursor time under the same key it was read from, so
                        // the next request for this type sends it back.
                        if (flag == 1) {
                            Common.SetCache(getActivity(), "flag_" + NewDataInfoType.message1.getType(), cursorTime);
                        } else {
                            Common.SetCache(getActivity(), "flag_" + NewDataInfoType.message0.getType(), cursorTime);
                        }
                    }
                    // Ends the refresh animation whether or not rows arrived; without it the list
                    // would stay in its refreshing state.
                    mListview.onRefreshComplete();
                    return 0;
                }

                @Override
                public int onRequestError(int code, String msg) {
                    // Shows the server's error text and stops the spinner, keeping the rows
                    // already loaded.
                    Common.ShowInfo(getActivity(), msg);
                    mListview.onRefreshComplete();
                    return 0;
                }
            });
        }

        /**
         * Loads the whole conversation list at once; the flag argument is not sent to the server.
         */
        final void requestIMMsg(final int flag, final boolean isMore) {
            final boolean checkToken = VerifyUtil.checkAccountAndToken(getActivity(), false, true);
            // Chat has no paging, so pull up sends nothing, and a failed account or token check
            // also skips the request.
            if (isMore || !checkToken) {
                // Posting defers this to a later turn of the thread's message queue, so the
                // refresh ends only after the refresh callback that called this method has
                // returned.
                new Handler().post(new Runnable() {

                    @Override
                    public void run() {
                        // Without a valid account the list is emptied so no earlier user's
                        // conversations stay on screen.
                        if (!checkToken) {
                            currAdapter.clearData();
                            currAdapter.notifyDataSetChanged();
                        }
                        mListview.onRefreshComplete();
                    }
                });
                return;
            }

            Map<String, String> param = new HashMap<String, String>();
            param.put("userId", String.valueOf(LuckyApplication.id));
            SysEng.getInstance().requestUrl(getActivity(), ApiAddressHelper.getCommunityMessageUserList(), param, new INotifRequestChanged() {

                @SuppressWarnings("unchecked")
                @Override
                public int onRequestFinish(int retCode, Map<String, Object> value, String Json, Map<String, String> param) {
                    Map<String, Object> detail = (Map<String, Object>) value.get("detail");

                    List<Map<String, Object>> list = (List<Map<String, Object>>) detail.get("userMessageList");
                    if (list != null) {
                        if (isMore) {
                            // Unlike requestMsg, results always go to mImAdapter, even if the user
                            // switched tabs before the response came back.
                            mImAdapter.addData(list);
                        } else {
                            mImAdapter.setData(list);
                        }
                        mImAdapter.notifyDataSetChanged();
                    }
                    // Called on every successful response, including one without userMessageList,
                    // so the spinner never stays on.
                    mListview.onRefreshComplete();
                    return 0;
                }

                @Override
                public int onRequestError(int code, String msg) {
                    // Shows the error text and stops the spinner, leaving the current
                    // conversations in place.
                    Common.ShowInfo(getActivity(), msg);
                    mListview.onRefreshComplete();
                    return 0;
                }
            });
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
        }

        /**
         * A silent reload for the chat tab only; other tabs are left alone because reloading them
         * would reset their paging.
         */
        public void updateIMMsg() {
            if (currentType == type_im) {
                requestIMMsg(2, false);
            }
        }

        /**
         * Set once in initView; tab_tip_none goes on the left of a marked tab and tab_tip_red on
         * its right.
         */
        Drawable tab_tip_none, tab_tip_red;

        /**
         * Redraws all three tab markers from the counters; a count of zero or less removes every
         * compound drawable from that tab.
         */
        public void updateMsgTip() {
            if (messageCount0 > 0) {
                tabLeft.setCompoundDrawablesWithIntrinsicBounds(tab_tip_none, null, tab_tip_red, null);
            } else {
                tabLeft.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            if (messageCount1 > 0) {
                tabCenter.setCompoundDrawablesWithIntrinsicBounds(tab_tip_none, null, tab_tip_red, null);
            } else {
                tabCenter.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            if (messageCount2 > 0) {
                tabRight.setCompoundDrawablesWithIntrinsicBounds(tab_tip_none, null, tab_tip_red, null);
            } else {
                tabRight.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }
    }
}
