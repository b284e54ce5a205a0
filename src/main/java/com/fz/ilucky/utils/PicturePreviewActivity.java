/*
 * Full-screen zoomable preview of a single image, taken either from a content Uri or from a remote
 * URL. A Uri is decoded at once through MediaStore, while a URL loads asynchronously through
 * Universal Image Loader. Whichever bitmap finally shows is kept in currentBitmap, so the download
 * button can write it to the gallery through saveImageToGallery. Tapping the image or the close
 * button finishes the screen.
 */
package com.fz.ilucky.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fz.ilucky.BaseActivity;
import com.fz.ilucky.R;
import com.fz.ilucky.widget.TouchImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PicturePreviewActivity extends BaseActivity {

	private TouchImageView zoomView;
	private LinearLayout topView;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	public DisplayImageOptions options;
	/**
	 * Stays null until a local decode succeeds or a remote load completes, so the download button
	 * does nothing before then or after a failure.
	 */
	private Bitmap currentBitmap;

	public static void showActivity(Context mContext, String imageUrl) {
		Bundle bl = new Bundle();
		bl.putString("url", imageUrl);

		Common.toActivity(mContext, PicturePreviewActivity.class, bl);
	}

	public static void showActivityByLocalUri(Context mContext, Uri uri) {
		Bundle bl = new Bundle();
		bl.putParcelable("localUri", uri);

		Common.toActivity(mContext, PicturePreviewActivity.class, bl);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// No memory or disk cache is kept, so each preview reloads the image; the default drawable
		// shows while loading and for an empty URI.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.homelist_bigimg_default)
				.showStubImage(R.drawable.homelist_bigimg_default)
				.imageScaleType(ImageScaleType.NONE_SAFE).cacheInMemory(false)
				.cacheOnDisk(false).build();

		setContentView(R.layout.activity_picture_preview);

		topView = (LinearLayout) findViewById(R.id.topView);
		zoomView = (TouchImageView) findViewById(R.id.zoom_view);
		zoomView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		zoomView.setMaxZoom(5f);

		// Returning false leaves the touch unconsumed, so the view's own touch handling still
		// runs.
		zoomView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent ev) {

				return false;
			}
		});

		zoomView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Common.finish(PicturePreviewActivity.this);
			}
		});

		String url = getIntent().getStringExtra("url");
		Uri localUri = getIntent().getParcelableExtra("localUri");

		// The local Uri is checked first, so it wins if both extras are present.
		if (localUri != null) {
			try {
				// Decodes the whole image synchronously; on failure the error is only printed, the
				// view stays empty and currentBitmap stays null.
				currentBitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), localUri);
				zoomView.setImageBitmap(currentBitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (url != null) {
			imageLoader.displayImage(url, zoomView, options,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {

							// Only a completed load sets the bitmap; a failed or cancelled load
							// leaves the download button inactive.
							currentBitmap = loadedImage;

						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {

						}
					});
		}

		this.findViewById(R.id.closeBtn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Common.finish(PicturePreviewActivity.this);
					}
				});

		this.findViewById(R.id.top_download).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The isRecycled check keeps compress from running on a bitmap whose
						// pixels have been released.
						if (currentBitmap != null && !currentBitmap.isRecycled()) {
							saveImageToGallery(PicturePreviewActivity.this,
									currentBitmap);
						}

					}
				});
	}

	/**
	 * Writes a JPEG at quality 100 to a time-stamped file in the TTS picture path, registers it
	 * with MediaStore and broadcasts a media scan for the file. A write failure returns early with
	 * no message; an insertImage failure is only printed, and the scan and success message still
	 * follow.
	 */
	public static void saveImageToGallery(Context context, Bitmap bmp) {
		// 首先保存图片
		String fileName = Constants.Path.getTTSPicPath()
				+ System.currentTimeMillis() + ".jpg";
		File file = new File(fileName);
		try {
			FileOutputStream fos = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		try {
			// The full file path also serves as the title given to insertImage.
			MediaStore.Images.Media.insertImage(context.getContentResolver(),
					file.getAbsolutePath(), fileName, null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		// 最后通知图库更新
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
				Uri.parse("file://" + file.getAbsolutePath())));

		Common.ShowInfo(context, "图片保存成功");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
