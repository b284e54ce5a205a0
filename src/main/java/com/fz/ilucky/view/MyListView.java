package com.fz.ilucky.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fz.ilucky.R;

/**
 * ListView with a pull-down refresh header (layout listviewhead, list position 0) and a callback
 * when the list is scrolled to its end. The owner calls onRefreshComplete when its data arrived.
 */
public class MyListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnRefreshBottomListener {
		void onRefresh();
	}

	private OnRefreshListener refreshListener;
	private OnRefreshBottomListener bottomListener;
	private View headView;
	private TextView tipsTextView;
	private ProgressBar progressBar;
	private int headHeight;
	private float startY = -1;
	private boolean refreshing;

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = LayoutInflater.from(context).inflate(R.layout.listviewhead, null);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		headView.measure(0, 0);
		headHeight = headView.getMeasuredHeight();
		addHeaderView(headView, null, false);
		showHead(-headHeight, "下拉刷新", false);
		setOnScrollListener(this);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void setonRefreshBottomListener(OnRefreshBottomListener listener) {
		bottomListener = listener;
	}

	public void onRefreshComplete() {
		refreshing = false;
		showHead(-headHeight, "下拉刷新", false);
	}

	private void showHead(int top, String tips, boolean progress) {
		headView.setPadding(0, top, 0, 0);
		tipsTextView.setText(tips);
		progressBar.setVisibility(progress ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!refreshing && refreshListener != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (startY < 0 && getFirstVisiblePosition() == 0) {
					startY = ev.getY();
				}
				float pull = (ev.getY() - startY) / 2;
				if (startY >= 0 && pull > 0) {
					showHead((int) pull - headHeight, pull > headHeight ? "松开刷新" : "下拉刷新", false);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (startY >= 0 && (ev.getY() - startY) / 2 > headHeight) {
					refreshing = true;
					showHead(0, "正在刷新...", true);
					refreshListener.onRefresh();
				} else {
					showHead(-headHeight, "下拉刷新", false);
				}
				startY = -1;
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && bottomListener != null && !refreshing
				&& getCount() > getHeaderViewsCount() && getLastVisiblePosition() == getCount() - 1) {
			bottomListener.onRefresh();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
