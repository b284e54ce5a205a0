/*
 * Generic paged list screen: subclasses supply the request URL, the adapter and how to pull one
 * page of rows out of a reply, while the base class handles the layout, pull-to-refresh, paging
 * and the empty view. DataInit creates the adapter and starts a refresh; pulling down calls
 * getData(false), which replaces the rows, and pulling up calls getData(true), which appends them.
 * The hasMore flag, set from whether the last page had rows, lets getData skip the request when a
 * load-more has nothing left.
 */
package com.fz.ilucky;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.syseng.SysEng;
import com.fz.ilucky.adapter.BaseListAdapter;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.INotifRequestChanged;
import com.fz.ilucky.view.TopView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseListActivity<T> extends BaseActivity {

    public TopView topView;
    public PullToRefreshListView mListView;
    /**
     * Default rows per request; getData sends getPageSize, so subclasses change the size by
     * overriding that method.
     */
    public final int PAGE_SIZE = 10;
    BaseListAdapter<T> adapter;
    ViewGroup emptyLayout;
    TextView emptyText;
    boolean hasMore = true;




    @Override
    public void AppInit() {
        // Set in AppInit so the views exist when ViewInit looks them up.
        setContentView(R.layout.activity_base_list);
    }

    @Override
    public void ViewInit() {
        topView = (TopView) findViewById(R.id.topView);
        topView.selectView(TopView.VIEW_BACK);
        topView.setTitle(getTitleText());

        emptyLayout = (ViewGroup) findViewById(R.id.emptyLayout);
        emptyText = (TextView) findViewById(R.id.emptyText);
        mListView = (PullToRefreshListView) findViewById(R.id.mListView);
        addHeader();

        // emptyText and emptyLayout may be absent from the layout, so each use is null-checked.
        if (emptyText != null)
            emptyText.setText(getEmptyText());
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Positions include header views; with one header, position 3 maps to row 2, and a
                // tap on the header gives -1 and is ignored. Both onItemClick overloads are called
                // for each row tap.
                int dataPosition = position - mListView.getRefreshableView().getHeaderViewsCount();
                if (dataPosition >= 0) {
                    BaseListActivity.this.onItemClick(adapter.getItem(dataPosition));
                    BaseListActivity.this.onItemClick(adapter.getItem(dataPosition), dataPosition);
                }
            }
        });
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                backEvent();

            }
        });
    }

    @Override
    public void DataInit() {
        adapter = getAdapter();
        mListView.setAdapter(adapter);
        mListView.setOnRefreshListener(refreshListener);
        firstRefresh();
    }

    public void firstRefresh() {
        // Resets hasMore so a later load-more is not blocked by an earlier empty page.
        hasMore = true;
        mListView.doPullRefreshing(true, 500);
    }

    public void firstRefreshNoAnim() {
        hasMore = true;
        // The same reset, but the request is sent directly with no pull animation.
        getData(false);
    }

    private void getData(final boolean isMore) {
        // Load-more with nothing left sends no request; it shows the no-more text and ends the
        // refresh state through a posted runnable.
        if (isMore && !hasMore) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    mListView.onRefreshComplete();
                }
            });

            Common.ShowInfo(this, getNoMoreText());
            return;
        }
        // isMore reaches getRequestParam only when rows are already shown, so a subclass never
        // builds a cursor from an empty adapter; the callback still uses the original isMore.
        Map<String, String> urlParam = getRequestParam(adapter.getCount() > 0 ? isMore : false);
        // Put after the subclass parameters, so it overrides any rowNumber they set.
        urlParam.put("rowNumber", String.valueOf(getPageSize()));

        SysEng.getInstance().requestUrl(getActivity(), getRequestUrl(), urlParam, new INotifRequestChanged() {
            @Override
            public int onRequestFinish(int retCode, Map<String, Object> value, String Json, Map<String, String> param) {
                // A nonzero retCode leaves the rows, the empty view and hasMore unchanged; only
                // the refresh state ends.
                if (retCode == 0) {
                    List<T> resultList = refreshComplete(value);

                    // With 10 rows shown and a page of 10, load-more leaves 20 rows, while a
                    // pull-down replaces them with the new page.
                    if (isMore) {
                        adapter.addData(resultList);
                    } else {
                        adapter.setData(resultList);
                    }
                    adapter.notifyDataSetChanged();

                    if (adapter.getCount() == 0) {
                        showEmptyLayout();
                    } else {
                        hideEmptyLayout();
                    }
                    // Any non-empty page keeps hasMore true, even a short one such as 4 of 10;
                    // only an empty or null page turns it off.
                    if (resultList != null && resultList.size() > 0) {
                        hasMore = true;
                    } else {
                        hasMore = false;
                    }
                }
                mListView.onRefreshComplete();
                return 0;

            }

            @Override
            public int onRequestError(int code, String msg) {
                // An error shows msg and ends the refresh without touching the rows.
                Common.ShowInfo(BaseListActivity.this, msg);
                mListView.onRefreshComplete();
                return 0;
            }
        });
    }

    public abstract String getRequestUrl();

    /**
     * Called only for a reply with retCode 0; it returns that page's rows, and a null result turns
     * hasMore off.
     */
    public abstract List<T> refreshComplete(Map<String, Object> result);

    public abstract BaseListAdapter<T> getAdapter();

    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            getData(false);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            getData(true);
        }
    };


    private void addHeader() {
        View view = getHeaderView();
        if (view != null)
            mListView.getRefreshableView().addHeaderView(view);
    }

    public View getHeaderView() {
        return null;
    }

    /**
     * Works only after DataInit has created the adapter; subclasses use it to build paging
     * cursors.
     */
    public T getLastItem() {
        return adapter.getLastItem();
    }

    public int getCount() {
        return adapter != null ? adapter.getCount() : 0;
    }

    public int getPageSize() {
        return PAGE_SIZE;
    }

    /**
     * Later requests fill the new adapter; the old adapter's rows are not carried over.
     */
    public void changeAdapter(BaseListAdapter<T> adapter) {
        this.adapter = adapter;
        mListView.setAdapter(adapter);
    }

    public Map<String, String> getRequestParam(boolean isMore) {
        return new HashMap<String, String>();
    }

    public void onItemClick(T item) {
    }

    public void onItemClick(T item, int postion) {
    }


    public String getNoMoreText() {
        return "没有更多数据了";
    }

    public String getTitleText() {
        return "列表";
    }

    public String getEmptyText() {
        return "暂无数据";
    }

    public void hideEmptyLayout() {
        if (emptyLayout != null)
            emptyLayout.setVisibility(View.GONE);
    }

    public void showEmptyLayout() {
        if (emptyLayout != null) {
            if (emptyText != null)
                emptyText.setText(getEmptyText());
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }
}
