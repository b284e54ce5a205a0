/*
 * Base activity for screens that pick, crop and show two images: an icon cropped square and a
 * picture cropped 4:3. openPicture records which slot the next image is for. onActivityResult
 * sends picker, camera and gallery results into a crop, then loads the cropped bitmap into that
 * slot. Only the cropped file URIs are saved across recreation, and the bitmaps are decoded from
 * them again on restore. It also provides a load-error dialog that either reloads via the
 * overridable loadInfo or finishes the screen.
 */
package com.fz.ilucky.community;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.fz.ilucky.BaseActivity;
import com.fz.ilucky.LuckyApplication;
import com.fz.ilucky.utils.BitmapUtil;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.FZLog;
import com.fz.ilucky.widget.MyDialog;
import com.lling.photopicker.PhotoPickerActivity;
import com.sprite.imageutil.Crop;

import java.io.File;
import java.util.ArrayList;

public class TaskBaseActivity extends BaseActivity{

	
	/**
	 * The image views are never assigned in this class, so they must be set before a restore or
	 * crop result arrives.
	 */
	Bitmap iconBitmap,imageBitmap;
	Uri iconFileName;
	Uri imageFileName;
	ImageView iconImage,imageImage;
	TextView iconText,imageText;
	static final int IMAGETYPE_ICON=1;
	static final int IMAGETYPE_IMAGE=2;
	/**
	 * Decides which slot a crop result fills and whether the crop is square or 4:3; it is saved
	 * with the instance state.
	 */
	int imageType=IMAGETYPE_ICON;
	
	static final int BAGTYPE_ALL=1;
	static final int BAGTYPE_TOGETHER=2;
	
	/**
	 * Set only by the exit button so the error dialog's dismiss listener skips the reload.
	 */
	boolean isFinish=false;
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			imageType=savedInstanceState.getInt("imageType", imageType);
			iconFileName=savedInstanceState.getParcelable("iconFileName");
			imageFileName=savedInstanceState.getParcelable("imageFileName");
			
			// Bitmaps are not saved in the bundle; they are decoded again from the cropped output
			// files.
			if(iconFileName!=null)
			{
				iconBitmap=Crop.getOutputBitmap(this,iconFileName);
				if(iconBitmap!=null)
				{
					iconImage.setImageBitmap(iconBitmap);
				}
			}
			if(imageFileName!=null)
			{
				imageBitmap=Crop.getOutputBitmap(this, imageFileName);
				if(imageBitmap!=null)
				{
					imageImage.setImageBitmap(imageBitmap);
				}
			}
		}
		
		FZLog.e("debugtag", "TaskBaseActivity-------------onRestoreInstanceState");
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		FZLog.e("debugtag", "TaskBaseActivity-------------onSaveInstanceState");
		outState.putInt("imageType", imageType);
		outState.putParcelable("iconFileName", iconFileName);
		outState.putParcelable("imageFileName", imageFileName);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		FZLog.e("debugtag", "TaskBaseActivity-------------onDestroy");
		
		// Frees both bitmaps once the screen is gone.
		BitmapUtil.recycle(iconBitmap);
		BitmapUtil.recycle(imageBitmap);
	}
	
	public void openPicture(int imageType) {
		// The slot is stored before the picker opens because the result handler reads it later.
		this.imageType = imageType;
		PhotoPickerActivity.show(getActivity());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 666:
			// 多选图片返回
			if (resultCode == RESULT_OK && data != null) {
				ArrayList<String> paths = data.getStringArrayListExtra("picker_result");
				// Only the first picked path is used, and this crop applies a maximum size but no
				// square or 4:3 aspect.
				if(paths!=null&&paths.size()>0)
				{
					Uri uri = Uri.fromFile(new File(paths.get(0)));
					Crop.of(uri).withMaxSize(LuckyApplication.pictureW, LuckyApplication.pictureH).start(
								getActivity());
				}
			}
			break;
		case 6002:
			// 拍照返回
			if (resultCode == RESULT_OK) {
				Crop cropAction = Crop
						.of(Crop.getDefaultExtraOutputUri(this))
						.withMaxSize(LuckyApplication.pictureW, LuckyApplication.pictureH);
				if (imageType == IMAGETYPE_ICON) {
					cropAction.asSquare().start(this);
				} else {
					cropAction.withAspect(4, 3).start(this);
				}
			}
			break;
		case 6003:
			// 系统相册返回
			if (resultCode == RESULT_OK && data != null) {
				Crop cropAction = Crop
						.of(data.getData())
						.withMaxSize(LuckyApplication.pictureW, LuckyApplication.pictureH);
				if (imageType == IMAGETYPE_ICON) {
					cropAction.asSquare().start(this);
				} else {
					cropAction.withAspect(4, 3).start(this);
				}
			}
			break;
		case 6001:
			// 裁剪返回
			if (resultCode == RESULT_OK && data != null) {
				FZLog.e("debugtag", "data=="+String.valueOf(data.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));

				// The old bitmap is freed before it is replaced. The output URI is kept so
				// onSaveInstanceState can restore this image later.
				if (imageType == IMAGETYPE_ICON) {
					BitmapUtil.recycle(iconBitmap);
					iconBitmap = Crop.getOutputBitmap(this,data);
					iconImage.setImageBitmap(iconBitmap);
					iconFileName=(Uri) data.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
				} else {
					BitmapUtil.recycle(imageBitmap);
					imageBitmap = Crop.getOutputBitmap(this,data);
					imageImage.setImageBitmap(imageBitmap);
					imageFileName=(Uri) data.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
				}

			}
			break;
		}
		// Called for every request code, including ones handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public void loadInfo(){
		
	}
	/**
	 * Returns 0 when the text is empty or not a whole number; for example, "12a" gives 0.
	 */
	public static int getNumber(TextView editText){
		int result=0;
		try {
			result=Integer.parseInt(editText.getText().toString());
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * Both buttons dismiss the dialog, and the dismiss listener then calls loadInfo unless the
	 * exit button already set isFinish. isFinish must be set before the dismiss for the exit path
	 * to skip the reload.
	 */
	public void showLoadInfoErrorDialog()
	{
		
		com.fz.ilucky.widget.MyDialog.Builder builder = new MyDialog.Builder(context);
		builder.setTitle("页面加载失败，需从新加载");
		builder.setNegativeButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {						dialog.dismiss();
					}
				});

		builder.setPositiveButton("退出",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						isFinish=true;
						Common.finish(getActivity());
						dialog.dismiss();
					}
				});
		

		Dialog dialog=builder.create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface arg0) {
				if(!isFinish)
				{
					loadInfo();
				}
			}
		});
		dialog.show();
	}

}
