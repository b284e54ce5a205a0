/*
 * A pull-to-refresh loading header that grows a fixed bitmap as the user pulls, then switches to a
 * frame animation once refreshing starts. The constructor decodes the bitmap once. Each onPullImpl
 * call builds a new scaled copy through zoom and keeps it centred with side margins.
 * refreshingImpl swaps the image for the animation resource and starts it. resetImpl clears any
 * view animation, and the pull and release-to-refresh hooks do nothing.
 */
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.handmark.pulltorefresh.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class ZoomLoadingLayout extends LoadingLayout {

	private Bitmap refreshBitmap;

	static final int ROTATION_ANIMATION_DURATION = 1200;

	private final boolean mRotateDrawableWhilePulling;

	private float mRotationPivotX, mRotationPivotY;

	public ZoomLoadingLayout(
			Context context,
			PullToRefreshBase.Mode mode,
			PullToRefreshBase.Orientation scrollDirection,
			TypedArray attrs
			)
	{
		super( context, mode, scrollDirection, attrs );

		// styleable index of the "rotate drawable while pulling" attribute
		mRotateDrawableWhilePulling = attrs.getBoolean( 15, true );
		// MATRIX scale type draws the bitmap with the view's image matrix instead of fitting it to
		// the view, so the zoomed copy shows at its own pixel size.
		mHeaderImage.setScaleType( ImageView.ScaleType.MATRIX );
		// Decoded once and kept as the full-size source, so every pull frame scales from the
		// original instead of from an already shrunken copy.
		refreshBitmap = BitmapFactory.decodeResource( getResources(), R.drawable.pull_refresh_fu_1 );
	}


	@Override
	public void onLoadingDrawableSet( Drawable imageDrawable )
	{
		if ( null != imageDrawable )
		{
			mRotationPivotX = Math.round( imageDrawable.getIntrinsicWidth() / 2f );
			mRotationPivotY = Math.round( imageDrawable.getIntrinsicHeight() / 2f );

		}
	}

	@Override
	protected void onPullImpl( float scaleOfLayout )
	{
		Bitmap zoomBitmap = zoom( scaleOfLayout );
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mHeaderImage.getLayoutParams();
		// Equal left and right margins of half the width lost by zooming keep the image centred in
		// the original width; for example, a 200-wide bitmap at scale 0.5 becomes 100 wide and
		// gets 50 on each side.
		layoutParams.setMargins( ( refreshBitmap.getWidth() - zoomBitmap.getWidth() ) / 2, 0, ( refreshBitmap.getWidth() - zoomBitmap.getWidth() ) / 2, 0 );
		mHeaderImage.setLayoutParams( layoutParams );
		mHeaderImage.setImageBitmap( zoomBitmap );
	}

	/**
	 * Returns a new bitmap scaled evenly by the pull fraction, clamped to at most 1 and at least
	 * the scale that leaves the shorter side one pixel; for example, an 80x60 source gives a
	 * minimum of 1/60, and scale 0.3 yields 24x18.
	 */
	private Bitmap zoom( float scale )
	{
		if ( scale > 1.0f )
		{
			scale = 1.0f; // 宽度和高度放大的比例
		}
		// Keep the shorter side at least one pixel so the scaled bitmap never has a zero size.
		float minScale = 1.0f / Math.min( refreshBitmap.getWidth(), refreshBitmap.getHeight() );
		if ( scale < minScale )
		{
			scale = minScale;
		}
		Matrix matrix = new Matrix();
		matrix.postScale( scale, scale );
		Bitmap resizeBmp = Bitmap.createBitmap( refreshBitmap, 0, 0, refreshBitmap.getWidth(), refreshBitmap.getHeight(), matrix, true ); // 产生缩放后的Bitmap对象
		return resizeBmp;
	}


	@Override
	protected void pullToRefreshImpl()
	{
		// NO-OP
	}

	@Override
	protected void refreshingImpl()
	{
		mHeaderImage.setImageResource( R.anim.anim_pull_refresh_fu );
		// The cast holds only while the resource set on the line above is an animation drawable;
		// otherwise it throws ClassCastException.
		AnimationDrawable animationDrawable = (AnimationDrawable) mHeaderImage.getDrawable();
		animationDrawable.start();
	}

	@Override
	protected void releaseToRefreshImpl()
	{
		// NO-OP
	}

	@Override
	protected void resetImpl()
	{
		mHeaderImage.clearAnimation();
		resetImageRotation();
	}


	@Override
	protected int getDefaultDrawableResId()
	{
		return R.drawable.default_ptr_rotate;
	}

	private void resetImageRotation()
	{
	}

}
