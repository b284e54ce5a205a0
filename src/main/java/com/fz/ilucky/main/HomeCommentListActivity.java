/*
 * Shows and posts comments for one content item, and is opened for a result by ShowActivity.
 * IntentInit reads the item's type, ids and list position, and DataInit puts the list into its
 * refreshing state. Pull-down or pull-up calls getData, which requests 20 comments at a time and
 * hands them to refreshList. refreshList fills the adapter, sets hasMore from the page size and
 * toggles the empty view. Sending posts the text and reloads the list from the server's reply, and
 * leaving by the back key or back button returns the original extras with RESULT_OK.
 */
package com.fz.ilucky.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.framework.syseng.SysEng;
import com.fz.ilucky.BaseActivity;
import com.fz.ilucky.LuckyApplication;
import com.fz.ilucky.R;
import com.fz.ilucky.adapter.CommentListAdapter;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.INotifRequestChanged;
import com.fz.ilucky.utils.VerifyUtil;
import com.fz.ilucky.view.TopView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 评论列表
 */
public class HomeCommentListActivity extends BaseActivity implements OnClickListener {
    CommentListAdapter adapter;//用于显示列表的适配器
    Button backBtn;
    String id;
    String type;
    String contentId;
    PullToRefreshListView homeCommentListview;
    View lyNothingComment;//没有评论时的提示视图
    /**
     * Set by refreshList from each page's size; while it is false, getData answers pull-up without
     * making a request.
     */
    boolean hasMore = true;//是否还有更多的数据
    TopView topView;
    EditText etMessage;
    int position;//位于列表中的特定位置

    /**
     * 开启本活动
     */
    public static void ShowActivity(Context mContext, String id, String contentId, String type, int position, int requestCode) {
        // The extras written here are the ones IntentInit reads, so this is the expected way to
        // start the screen; requestCode lets the caller match the result set in backEvent.
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("contentId", contentId);
        bundle.putString("type", type);
        bundle.putInt("position", position);
        Common.toActivityForResult(mContext, HomeCommentListActivity.class, requestCode, bundle);
    }

    @Override
    public void IntentInit() {
        // Assumes the extras are present; a missing position key reads as 0.
        Bundle data = this.getIntent().getExtras();
        type = data.getString("type");//评论的类型
        id = data.getString("id");
        contentId = data.getString("contentId");//评论的内容的id
        position = data.getInt("position");//位于列表中的特定位置
    }

    @Override
    public void AppInit() {
        setContentView(R.layout.activity_home_commentlist);
    }

    @Override
    public void ViewInit() {
        topView = (TopView) findViewById(R.id.topView);
        topView.selectView(TopView.VIEW_COMMENT);
        lyNothingComment = findViewById(R.id.lyNothingComment);
        etMessage = (EditText) findViewById(R.id.etMessage);
        homeCommentListview = (PullToRefreshListView) findViewById(R.id.homeCommentListview);

        backBtn = (Button) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);

        findViewById(R.id.backBtn).setOnClickListener(this);//头返回按钮
        findViewById(R.id.btSend).setOnClickListener(this);//"发送"按钮
    }

    @Override
    public void DataInit() {
        adapter = new CommentListAdapter(this);

        homeCommentListview.setAdapter(adapter);//设置数据源
        homeCommentListview.setOnRefreshListener(refreshListener);
        // setRefreshing(false) enters the refreshing state without scrolling the header into view.
        // That calls onPullDownToRefresh and so makes the first getData(false) load.
        homeCommentListview.onRefreshComplete();
        homeCommentListview.setRefreshing(false);
    }

    /**
     * 刷新数据
     *
     * @param isMore 判断是刷新还是加载更多，true：加载更多.false:刷新
     */
    private void getData(final boolean isMore) {
        // Once paging has ended, pull-up makes no request. onRefreshComplete is posted so it runs
        // after the pull-up callback returns rather than inside it.
        if (isMore && !hasMore) {//加载更多
            new Handler().post(new Runnable() {

                @Override
                public void run() {
                    homeCommentListview.onRefreshComplete();
                }
            });
            Common.ShowInfo(this, "没有更多评论了");
            return;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The keyboard is closed before every request, including pull refreshes.
        imm.hideSoftInputFromWindow(etMessage.getWindowToken(), 0);//隐藏输入框

        Map<String, String> urlParam = new HashMap<String, String>();
        urlParam.put("type", type);//评论类型
        urlParam.put("contentId", contentId);//内容id
        urlParam.put("rowNumber", "20");//加载条数20
        // Load more uses the commentTime of the last row as the cursor. For example, if the last
        // of 20 rows has commentTime T, the next 20 start from T. An empty adapter sends no
        // cursor, and the reply is appended to an empty list.
        if (isMore && adapter.getCount() > 0) {
            urlParam.put("beginTime", adapter.getItem(adapter.getCount() - 1).get("commentTime"));//时间戳
        }
        SysEng.getInstance().requestUrl(getActivity(),ApiAddressHelper.getCommunityCommentList(), urlParam,
                new INotifRequestChanged() {
                    @Override
                    public int onRequestFinish(int retCode, Map<String, Object> value, String Json,
                                               Map<String, String> param) {
                        // Only retCode 0 updates the list; any other code just ends the refresh.
                        if (retCode == 0) {
                            HashMap<String, Object> data = (HashMap<String, Object>) value.get("detail");
                            List<Map<String, String>> commentList = ( List<Map<String, String>> ) data.get("result");
                            refreshList(commentList,isMore);//刷新list数据的方法
                        }
                        homeCommentListview.onRefreshComplete();
                        return 0;
                    }

                    @Override
                    public int onRequestError(int code, String msg) {
                        Common.ShowInfo(HomeCommentListActivity.this, msg);
                        homeCommentListview.onRefreshComplete();
                        return 0;
                    }

                });
    }

    /**
     * 刷新列表数据的方法
     * @param commentList 新的数据
     * @param isMore 类型（加载更多或刷新）
     */
    public void refreshList(List<Map<String, String>> commentList,boolean isMore) {
        // A null or empty result leaves the adapter as it was. On load more it ends paging; on a
        // refresh it shows the empty-state view.
        if (commentList != null && commentList.size() > 0) {
            if (isMore) {
                adapter.addData(commentList);
            } else {
                adapter.setData(commentList);
            }
            // 20 matches rowNumber in getData. A full page of 20 keeps paging on, and a short page
            // such as 13 ends it.
            if (commentList.size() != 20) {
                hasMore = false;
            } else {
                hasMore = true;
            }
            adapter.notifyDataSetChanged();
            lyNothingComment.setVisibility(View.GONE);//隐藏没有评论的提示视图
        } else if (isMore) {
            hasMore = false;
        } else {
            lyNothingComment.setVisibility(View.VISIBLE);//不隐藏没有评论的提示视图
        }
    }

    /**
     * 上下拉刷新
     */
    PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            getData(false);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            getData(true);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btSend://发送新的评论
                // SendComment runs only when VerifyUtil.checkAccountAndToken returns true.
                if (VerifyUtil.checkAccountAndToken(this, true, true))//检查是否登录等信息
                {
                    SendComment();
                }
                break;
            case R.id.backBtn://头返回按钮
                backEvent();
                break;
        }
    }

    /**
     * 发送新的评论
     */
    private void SendComment() {
        // length() counts the characters of the text, so 2 characters gets the under-5 message and
        // 5 characters is accepted.
        if (etMessage.length() <= 0) {//内容为空
            Common.ShowInfo(getActivity(), "评论内容不能为空");
        } else if (etMessage.length() < 5) {//不能少于5个字
            Common.ShowInfo(getActivity(), "评论内容不能少于5个字");
        } else {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            //隐藏软键盘
            imm.hideSoftInputFromWindow(etMessage.getWindowToken(), 0);

            Map<String, String> urlParam = new HashMap<String, String>();
            urlParam.put("type", type);//评论类型
            urlParam.put("contentId", contentId);//所属的内容id
            urlParam.put("commentText", etMessage.getText().toString());//评论内容
            urlParam.put("userId", String.valueOf(LuckyApplication.id));//用户id
            // The progress dialog is hidden again in both callbacks.
            showProgressDialog();
            SysEng.getInstance().requestUrl(getActivity(),ApiAddressHelper.getCommunityCommentAdd(), urlParam,
                    new INotifRequestChanged() {
                        @Override
                        public int onRequestFinish(int retCode, Map<String, Object> value, String Json,
                                                   Map<String, String> param) {
                            if (retCode == 0) {
                                if (retCode == 0) {
                                    HashMap<String, Object> data = (HashMap<String, Object>) value.get("detail");
                                    List<Map<String, String>> commentList = ( List<Map<String, String>> ) data.get("result");
                                    // The server's reply replaces the whole list through
                                    // refreshList, which also resets hasMore from its size.
                                    refreshList(commentList,false);//刷新列表
                                }
                                Common.ShowInfo(HomeCommentListActivity.this, "发表评论成功");
                                // The text is cleared only on success, so a failed post keeps what
                                // was typed.
                                etMessage.setText("");
                            } else {
                                Common.ShowInfo(HomeCommentListActivity.this, "发表评论失败");
                            }
                            hideProgressDialog();
                            return 0;
                        }

                        @Override
                        public int onRequestError(int code, String msg) {
                            Common.ShowInfo(HomeCommentListActivity.this, msg);
                            hideProgressDialog();
                            return 0;
                        }

                    });
        }
    }

    @Override
    public void backEvent() {
        // The result carries back the extras the screen was opened with, so the caller can find
        // the row at position. RESULT_OK is set even when no comment was sent.
        Intent intent = new Intent();
        intent.putExtra("type", type);//评论类型
        intent.putExtra("id", id);
        intent.putExtra("contentId", contentId);//内容id
        intent.putExtra("position", position);//位于列表中的特定位置
        setResult(RESULT_OK, intent);
        super.backEvent();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = false;
        // The first back key down goes to backEvent so that the result is set before closing.
        // Other key events, including repeats, go to the normal dispatch.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)
                && (event.getRepeatCount() == 0)) {
            backEvent();
            result = true;
        } else {
            result = super.dispatchKeyEvent(event);
        }
        return result;
    }

}
