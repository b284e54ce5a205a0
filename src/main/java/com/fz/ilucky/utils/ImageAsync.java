/*
 * Loads an image for an ImageView off the UI thread, reading its source from the view's tag. A
 * shared instance starts a new DownThread AsyncTask for each call. The task fetches the bitmap
 * through ImageUtil in the background, then on the UI thread resizes it, sets it on the view and
 * optionally fades it in.
 */
package com.fz.ilucky.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.fz.ilucky.LuckyApplication;
import com.fz.ilucky.R;

import java.lang.ref.SoftReference;

/**
 * 异步加载图片
 */
public class ImageAsync
{
	private static ImageAsync imgAsc;
	private ImageAsync(){}
	//获取单例
	public static ImageAsync getImageAscnc()
	{
		if(imgAsc==null){imgAsc=new ImageAsync();}
		return imgAsc;
	}

	public void execute(ImageView imgV)
	{
		// Uses the task defaults: fade-in on, no zoom.
		new DownThread().execute(new ImageView[] { imgV });
	}

	public void execute(ImageView imgV, boolean zoom)
	{
		DownThread task = new DownThread();
		// needZoom and needAnim are held by each task, so values set here apply to this load only.
		task.needZoom = zoom;
		task.execute(new ImageView[] { imgV});
	}

	public void execute(ImageView imgV, boolean zoom, boolean anim)
	{
		DownThread task = new DownThread();
		task.needZoom = zoom;
		task.needAnim = anim;
		task.execute(new ImageView[] { imgV});
	}
	
	class DownThread extends AsyncTask<ImageView, Integer, Bitmap>
	{
		private ImageView mImageView;
		private boolean needAnim = true; //是否需要做动画
		private boolean needZoom = false; //是否需要放大图片
		
		@Override
		protected Bitmap doInBackground(ImageView... imgV)
		{
			Bitmap bmp = null;
			mImageView = imgV[0];
			Object tag = imgV[0].getTag();
			// The image location is the view's tag as text; a view without a tag loads nothing and
			// the task ends with null.
			String imgUrl = tag == null ? null : tag.toString();
			if (imgUrl != null)
			{
				try
				{ 
					bmp = ImageUtil.getResource(imgUrl);//传入图片位置           			
	            }				
				catch (OutOfMemoryError e)
				{
					// Running out of memory here requests a garbage collection and returns null,
					// so onPostExecute leaves the view unchanged.
					System.gc(); 
		        }	
				catch (Exception e)
				{
					e.printStackTrace();
		        }
			}

			return bmp;
		}

		@Override
		protected void onPostExecute(Bitmap bmp)
		{
			if (bmp != null)
			{
				try
				{					
					// Treats the bitmap's pixel size as dip, converts it with Common.dip2px,
					// subtracts 0.5 and truncates toward zero.
					int dw = (int)(Common.dip2px(LuckyApplication.context, bmp.getWidth())-0.5f);
					int dh = (int)(Common.dip2px(LuckyApplication.context, bmp.getHeight())-0.5f);

					if (needZoom)
					{	
						// Zoom scales both sides by 1.5 and truncates, so 200 x 120 becomes 300 x
						// 180.
						dw = (int)(dw*1.5);
						dh = (int)(dh*1.5);
					}
					Bitmap zoomBmp = ImageUtil.resizeImage(bmp, dw, dh);
					mImageView.setImageBitmap(zoomBmp);
					if (needAnim)
					{
						// 淡入动画
						Animation anim = AnimationUtils.loadAnimation(mImageView.getContext(), R.anim.fade);
						mImageView.startAnimation(anim);
					}					

					// Clears the view reference once shown, then stores the resized bitmap in the
					// outer softReference field, which each successful load replaces.
					mImageView = null;
					if (zoomBmp != null)softReference = new SoftReference<Bitmap>(zoomBmp);
				}
				catch(OutOfMemoryError e)
				{
					System.gc(); 
		        }
				catch (Exception e)
		        {
					e.printStackTrace();
		        }
			}
		}
	}

    SoftReference<Bitmap> softReference = null;
}
