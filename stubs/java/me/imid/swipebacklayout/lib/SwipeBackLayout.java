// Stand-in for me.imid.swipebacklayout.lib.SwipeBackLayout (SwipeBackLayout library, not served by
// Maven Central). A small working replacement written from the project's callers: it wraps the
// window's content; when the gesture is enabled, a drag that starts at the left edge moves the
// content right, and a release past a third of the width goes back (the activity's backEvent()).
package me.imid.swipebacklayout.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {

	/** Called when a swipe has gone far enough to leave the screen. */
	public interface SwipeListener {
		void onSwipeBack();
	}

	private final int mEdgeSize;
	private final int mTouchSlop;
	private boolean mEnable = true;
	private boolean mTracking;
	private boolean mDragging;
	private float mDownX;
	private float mDownY;
	private View mContentView;
	private SwipeListener mListener;

	public SwipeBackLayout(Context context) {
		super(context);
		mEdgeSize = (int) (20 * context.getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setEnableGesture(boolean enable) {
		mEnable = enable;
	}

	public void setSwipeListener(SwipeListener listener) {
		mListener = listener;
	}

	/** Moves the decor view's content into this layout, and this layout into the decor view. */
	public void attachToDecor(ViewGroup decor) {
		View content = decor.getChildAt(0);
		decor.removeView(content);
		addView(content);
		mContentView = content;
		decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mEnable || mContentView == null) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mTracking = mDownX <= mEdgeSize;
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			if (mTracking && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
				mDragging = true;
			}
			break;
		default:
			mTracking = false;
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mEnable || mContentView == null) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mTracking = mDownX <= mEdgeSize;
			return mTracking;
		case MotionEvent.ACTION_MOVE:
			if (mTracking) {
				mDragging = true;
				mContentView.setTranslationX(Math.max(0f, ev.getX() - mDownX));
			}
			return mTracking;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean back = mDragging && ev.getActionMasked() == MotionEvent.ACTION_UP
					&& ev.getX() - mDownX > getWidth() / 3f;
			mTracking = false;
			mDragging = false;
			mContentView.setTranslationX(0f);
			if (back && mListener != null) {
				mListener.onSwipeBack();
			}
			return true;
		default:
			return mTracking;
		}
	}
}
