/*
 * Defers bitmap recycling: recycle passes a bitmap to the singleton set up by initInApplication,
 * whose handler recycles it 1.5 seconds later and then calls System.gc(); before initialization,
 * recycle does nothing.
 */
package com.fz.ilucky.utils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

public class BitmapUtil {

	private static BitmapUtil instance;

	private static BitmapUtil getInstance() {
		return BitmapUtil.instance;
	}

	public static void initInApplication() {
		instance = new BitmapUtil();
	}

	public static void recycle(Bitmap bitmap) {
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}
		BitmapUtil bitmapUtil = BitmapUtil.getInstance();
		if (bitmapUtil == null) {
			return;
		}
		bitmapUtil.recycleDelayed(bitmap);
	}

	private void recycleDelayed(Bitmap bitmap) {
		Message msg = new Message();
		msg.obj = bitmap;
		this.recycleHandler.sendMessageDelayed(msg, 1500);
	}

	Handler recycleHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Bitmap b = (Bitmap) msg.obj;
			// Checked again because the bitmap may have been recycled during the delay.
			if (b != null && !b.isRecycled()) {
				b.recycle();
			}
			System.gc();
		}
	};

}
