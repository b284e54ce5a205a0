// Stand-in for PullToRefreshBase of the pull-to-refresh fork (com.handmark.pulltorefresh), which
// Maven Central does not serve. A small working replacement written from the project's callers:
// a vertical LinearLayout of [header][refreshable view][footer]. A touch drag down at the top (or
// up at the bottom) shows the header (footer) growing with the pull; released past a threshold it
// starts a refresh and calls the listener, as do setRefreshing and doPullRefreshing.
// onRefreshComplete hides the header/footer again. The loading header is the project's
// ZoomLoadingLayout.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fz.ilucky.R;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;
import com.handmark.pulltorefresh.library.internal.ZoomLoadingLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public enum Orientation {
		VERTICAL
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** A drag moves the header half as far as the finger. */
	private static final float FRICTION = 2f;

	private final T mRefreshableView;
	private final LoadingLayout mHeaderLayout;
	private final LoadingLayout mFooterLayout;
	private final int mTouchSlop;
	/** Pulled distance (px) past which a release starts a refresh. */
	private final int mRefreshThreshold;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/** The project's callers all handle both pulls (and ask for BOTH), so both is the default. */
	private Mode mMode = Mode.BOTH;
	/** The end being pulled or refreshing: PULL_FROM_START (header) or PULL_FROM_END (footer). */
	private Mode mCurrentMode = Mode.PULL_FROM_START;
	private boolean mRefreshing;
	private boolean mPulling;
	private boolean mPastThreshold;
	private float mDownY;
	private OnRefreshListener2<T> mOnRefreshListener2;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mRefreshThreshold = (int) (64 * context.getResources().getDisplayMetrics().density);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
		mHeaderLayout = new ZoomLoadingLayout(context, Mode.PULL_FROM_START, Orientation.VERTICAL, a);
		mFooterLayout = new ZoomLoadingLayout(context, Mode.PULL_FROM_END, Orientation.VERTICAL, a);
		a.recycle();

		mRefreshableView = createRefreshableView(context, attrs);
		addView(mHeaderLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		addView(mRefreshableView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		addView(mFooterLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
	}

	/** Creates the view that scrolls inside this one (a ListView for PullToRefreshListView). */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the refreshable view shows its very start, so a drag down pulls the header. */
	protected abstract boolean isReadyForPullStart();

	/** True when the refreshable view shows its very end, so a drag up pulls the footer. */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
	}

	/** Sets the image of both the header and the footer. */
	public void setLoadingDrawable(Drawable drawable) {
		mHeaderLayout.setLoadingDrawable(drawable);
		mFooterLayout.setLoadingDrawable(drawable);
	}

	public final void setRefreshing() {
		setRefreshing(true);
	}

	/**
	 * Starts a refresh from the start (header shown, onPullDownToRefresh called at once), as a pull
	 * down released past the threshold would. Does nothing while a refresh is running.
	 */
	public final void setRefreshing(boolean doScroll) {
		if (!mRefreshing) {
			startRefreshing(Mode.PULL_FROM_START);
		}
	}

	/** Starts a refresh from the start after delayMillis, as setRefreshing(doScroll) does. */
	public final void doPullRefreshing(final boolean doScroll, long delayMillis) {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				setRefreshing(doScroll);
			}
		}, delayMillis);
	}

	public final void doPullRefreshing(long delayMillis) {
		doPullRefreshing(true, delayMillis);
	}

	/** Ends the running refresh: hides the header/footer. Does nothing when none is running. */
	public final void onRefreshComplete() {
		if (mRefreshing) {
			mRefreshing = false;
			resetLayouts();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mRefreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			maybeStartPull(ev.getY() - mDownY);
			break;
		default:
			break;
		}
		return mPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mRefreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Nothing below took the touch: keep it, so a drag on an empty list still pulls.
			mDownY = ev.getY();
			mPulling = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mDownY;
			if (!mPulling) {
				maybeStartPull(dy);
			}
			if (mPulling) {
				float distance = (mCurrentMode == Mode.PULL_FROM_START ? dy : -dy) / FRICTION;
				showPull(Math.max(0f, distance));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPulling) {
				mPulling = false;
				if (mPastThreshold && ev.getActionMasked() == MotionEvent.ACTION_UP) {
					startRefreshing(mCurrentMode);
				} else {
					resetLayouts();
				}
			}
			return true;
		default:
			return mPulling;
		}
	}

	private void maybeStartPull(float dy) {
		if (dy > mTouchSlop && mMode.permitsPullFromStart() && isReadyForPullStart()) {
			mCurrentMode = Mode.PULL_FROM_START;
		} else if (dy < -mTouchSlop && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
			mCurrentMode = Mode.PULL_FROM_END;
		} else {
			return;
		}
		mPulling = true;
		mPastThreshold = false;
		// The pull is measured from here on, so the slop does not count as pulled distance.
		mDownY += dy > 0 ? mTouchSlop : -mTouchSlop;
		currentLayout().pullToRefresh();
	}

	private void showPull(float distance) {
		LoadingLayout layout = currentLayout();
		setLayoutHeight(layout, (int) distance);
		if (distance >= 1f) {
			layout.onPull(distance / mRefreshThreshold);
		}
		boolean past = distance >= mRefreshThreshold;
		if (past != mPastThreshold) {
			mPastThreshold = past;
			if (past) {
				layout.releaseToRefresh();
			} else {
				layout.pullToRefresh();
			}
		}
	}

	private void startRefreshing(Mode from) {
		mRefreshing = true;
		mCurrentMode = from;
		LoadingLayout layout = currentLayout();
		setLayoutHeight(layout, ViewGroup.LayoutParams.WRAP_CONTENT);
		layout.refreshing();
		if (mOnRefreshListener2 != null) {
			if (from == Mode.PULL_FROM_END) {
				mOnRefreshListener2.onPullUpToRefresh(this);
			} else {
				mOnRefreshListener2.onPullDownToRefresh(this);
			}
		}
	}

	private void resetLayouts() {
		setLayoutHeight(mHeaderLayout, 0);
		setLayoutHeight(mFooterLayout, 0);
		mHeaderLayout.reset();
		mFooterLayout.reset();
	}

	private LoadingLayout currentLayout() {
		return mCurrentMode == Mode.PULL_FROM_END ? mFooterLayout : mHeaderLayout;
	}

	private static void setLayoutHeight(View view, int height) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp.height != height) {
			lp.height = height;
			view.setLayoutParams(lp);
		}
	}
}
