// Stand-in for internal.LoadingLayout of the pull-to-refresh fork (com.handmark.pulltorefresh):
// the header/footer shown while a list is pulled or refreshing. Written from its callers: the
// project's ZoomLoadingLayout extends it (constructor, mHeaderImage and the *Impl hooks), and
// PullToRefreshBase drives it.
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

public abstract class LoadingLayout extends FrameLayout {

	/** The image of the header; it sits in this FrameLayout, so its LayoutParams carry margins. */
	protected final ImageView mHeaderImage;

	public LoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection,
			TypedArray attrs) {
		super(context);
		int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
		setPadding(0, pad, 0, pad);
		mHeaderImage = new ImageView(context);
		// A header grows downwards from the top, so its image keeps to the bottom edge next to the
		// list; a footer's image keeps to the top edge.
		int vertical = mode == PullToRefreshBase.Mode.PULL_FROM_END ? Gravity.TOP : Gravity.BOTTOM;
		addView(mHeaderImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | vertical));

		// The project's layouts set no ptrDrawable, so the image starts as the default drawable.
		setLoadingDrawable(context.getResources().getDrawable(getDefaultDrawableResId()));
	}

	public final void setLoadingDrawable(Drawable imageDrawable) {
		mHeaderImage.setImageDrawable(imageDrawable);
		onLoadingDrawableSet(imageDrawable);
	}

	/** @param scaleOfLayout pulled distance divided by the distance that starts a refresh */
	public final void onPull(float scaleOfLayout) {
		onPullImpl(scaleOfLayout);
	}

	public final void pullToRefresh() {
		pullToRefreshImpl();
	}

	public final void releaseToRefresh() {
		releaseToRefreshImpl();
	}

	public final void refreshing() {
		refreshingImpl();
	}

	public final void reset() {
		resetImpl();
	}

	protected abstract int getDefaultDrawableResId();

	protected abstract void onLoadingDrawableSet(Drawable imageDrawable);

	protected abstract void onPullImpl(float scaleOfLayout);

	protected abstract void pullToRefreshImpl();

	protected abstract void refreshingImpl();

	protected abstract void releaseToRefreshImpl();

	protected abstract void resetImpl();
}
