/*
 * Builds fixed-ratio bitmaps for list cells: each source is cropped or letterboxed into a new
 * canvas at most 640 px wide, with a 16:9 ratio unless another is given. The media variant first
 * shrinks the source to 30% and blurs it with FastBlur, then runs the same crop. Both public
 * wrappers report any exception to CrashHandler and return the source unchanged. The rest captures
 * a view's drawing cache as a bitmap and can write it as a JPEG, returning its file Uri or null.
 */
package com.fz.ilucky.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;

import com.sprite.imageutil.Crop;

import java.io.File;
import java.io.FileOutputStream;

public class PictureUtil {
	public static Bitmap getCellBitmap(Bitmap loadedImage, int cellW, int cellH) {
		return getCellBitmap(loadedImage, cellW, cellH, 16, 9);
	}

	/**
	 * On any exception the caller gets the original bitmap back; a null source yields a blank
	 * canvas of the target size.
	 */
	public static Bitmap getCellBitmap(Bitmap loadedImage, int cellW, int cellH,
			int imageRatioW, int imageRatioH) {
		Bitmap imageBitmap = loadedImage;

		try {
			imageBitmap = getCellBitmapType3(loadedImage, cellW, cellH, imageRatioW,
					imageRatioH);
		} catch (Exception e) {
			CrashHandler.getInstance().uploadCatchException(e, "getCellBitmap");
		}

		return imageBitmap;
	}

	public static Bitmap getMediaCellBitmap(Bitmap loadedImage, int cellW,
			int cellH) {
		return getMediaCellBitmap(loadedImage, cellW, cellH, 16, 9);
	}

	public static Bitmap getMediaCellBitmap(Bitmap loadedImage, int cellW,
			int cellH, int imageRatioW, int imageRatioH) {
		Bitmap imageBitmap = loadedImage;

		try {
			imageBitmap = getMediaCellBitmapType(loadedImage, cellW, cellH, imageRatioW,
					imageRatioH);
		} catch (Exception e) {
			CrashHandler.getInstance().uploadCatchException(e, "getMediaCellBitmap");
		}

		return imageBitmap;
	}

	private static Bitmap getMediaCellBitmapType(Bitmap loadedImage, int cellW, int cellH,
			int imageRatioW, int imageRatioH) {
		Matrix matrix = new Matrix();
		// Shrinking first means fewer pixels to blur: a 1000x600 source becomes 300x180.
		matrix.setScale(0.3f, 0.3f);

		Bitmap bitmap = Bitmap.createBitmap(loadedImage, 0, 0,
				loadedImage.getWidth(), loadedImage.getHeight(), matrix, true);
		Bitmap foregroundImg = FastBlur.doBlur(bitmap, 20, false);

		return getCellBitmapType3(foregroundImg, cellW, cellH, imageRatioW, imageRatioH);
	}

	private static Bitmap getCellBitmapType3(Bitmap loadedImage, int cellW, int cellH,
			int imageRatioW, int imageRatioH) {
		if (cellW > 640) {
			// Width cap: a 720 px cell is drawn at 640.
			cellW = 640;
		}

		// 按传入的宽高比计算目标图高度
		int hhh = cellW * imageRatioH / imageRatioW;
		Bitmap bmpDefaultPic = Bitmap
				.createBitmap(cellW, hhh, Bitmap.Config.ARGB_8888);

		if (loadedImage != null) {
			int loadImageWidth = loadedImage.getWidth();
			int loadImageHeight = loadedImage.getHeight();

			int dstWidth = loadImageWidth;
			// The height the source would need at the target ratio with its own width; for an
			// 800x600 source at 16:9 that is 450.
			int dsHeight = dstWidth * imageRatioH / imageRatioW;

			// 截取掉边缘的图片
			Rect dstBitmapRect = new Rect(0, 0, loadImageWidth, loadImageHeight);
			Rect expBitmapRect = new Rect(0, 0, cellW, hhh);

			// Taller sources are cropped. For 800x600, diff = 150 and top = 150*6/16 = 56, so rows
			// 56 to 506 are used, with the window sitting 6/16 of the excess from the top.
			if (loadImageHeight > dsHeight) {
				int diff = loadImageHeight - dsHeight;
				dstBitmapRect.top = diff * 6 / 16;
				dstBitmapRect.bottom = (int) (dstBitmapRect.top + dsHeight);
			} else {
				// Shorter sources are letterboxed. For 800x400 to 640x360, scale = 0.8 and top =
				// ((450-400)/2)*0.8 = 20, bottom = 20+320 = 340, which leaves 20 px strips of the
				// new bitmap's initial transparent pixels above and below.
				float scale = cellW * 1.0f / loadImageWidth;
				expBitmapRect.top = (int) (((dsHeight - loadImageHeight) / 2) * scale);
				expBitmapRect.bottom = expBitmapRect.top
						+ (int) (loadImageHeight * scale);
			}

			Canvas canvas = new Canvas(bmpDefaultPic);
			// Anti-alias and bitmap filtering smooth the scaling done by drawBitmap.
			PaintFlagsDrawFilter paintFlag = new PaintFlagsDrawFilter(0,
					Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
			canvas.setDrawFilter(paintFlag);
			canvas.drawBitmap(loadedImage, dstBitmapRect, expBitmapRect, null);
		}

		return bmpDefaultPic;
	}

	/**
	 * 当前界面根View的截图
	 */
	public static Bitmap getBitmapScreenShot(View view) {
		view = view.getRootView();

		return getBitmapViewShot(view);
	}

	/**
	 * 某个View的截图
	 */
	public static Bitmap getBitmapViewShot(View view) {
		// The drawing cache stays enabled afterward, and the bitmap returned is the view's own
		// cache bitmap.
		view.invalidate();

		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		return view.getDrawingCache();
	}

	/**
	 * 保存当前界面根View的截图
	 */
	public static Uri saveScreenShot(View view) {
		view = view.getRootView();

		return saveViewShot(view);
	}

	/**
	 * 保存某个View的截图
	 */
	public static Uri saveViewShot(View view) {
		// Any exception, including one from a null bitmap, leaves uri null; the stream is closed
		// in finally even if compress fails.
		Bitmap bitmap = getBitmapViewShot(view);
		Uri uri = null;

		try {
			File f = new File(Crop.getNewtExtraOutput(view.getContext())
					.getPath());
			f.createNewFile();
			FileOutputStream outputStream = new FileOutputStream(f);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
				outputStream.flush();
			} finally {
				outputStream.close();
			}
			uri = Uri.fromFile(f);
		} catch (Exception e) {
		}

		return uri;
	}
}
