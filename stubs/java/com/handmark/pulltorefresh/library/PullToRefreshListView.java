// Stand-in for PullToRefreshListView of the pull-to-refresh fork (com.handmark.pulltorefresh): a
// PullToRefreshBase whose refreshable view is a ListView, inflated from layout XML. Written from
// the project's callers (adapter and item click listener go to the inner ListView; the scroll
// listener is forwarded from it).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	/** The caller's scroll listener; the list's own listener forwards to it. */
	private AbsListView.OnScrollListener mOnScrollListener;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// The layout's attributes (divider, selector...) apply to the list; it takes its own id so
		// that the layout's id names only this view.
		ListView listView = new ListView(context, attrs);
		listView.setId(android.R.id.list);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (mOnScrollListener != null) {
					mOnScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (mOnScrollListener != null) {
					mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});
		return listView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView lv = getRefreshableView();
		if (lv.getChildCount() == 0) {
			return true;
		}
		return lv.getFirstVisiblePosition() == 0 && lv.getChildAt(0).getTop() >= lv.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView lv = getRefreshableView();
		int count = lv.getChildCount();
		if (count == 0) {
			return true;
		}
		return lv.getLastVisiblePosition() == lv.getCount() - 1
				&& lv.getChildAt(count - 1).getBottom() <= lv.getHeight() - lv.getPaddingBottom();
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	/** Keeps the listener; it hears the list's scrolls from then on (it is not called at once). */
	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		mOnScrollListener = listener;
	}
}
