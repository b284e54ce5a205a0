/*
 * Renders an activity-type content cell and handles its clicks and shares. subInflaterContentView
 * looks up the cell's own views, and subConfig fills them from data and gives the big image area a
 * 4:3 shape at list position 0 and 16:9 elsewhere. getCellBigImgBitmap crops with whatever ratio
 * was last set. Taps on the image or the text area log a click and open mediaUrl. Each share
 * method sends only imageUrl, and QQ first saves the image locally in the background.
 */
package com.fz.ilucky.adapter.community;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fz.ilucky.R;
import com.fz.ilucky.apiHelper.ShareUtil;
import com.fz.ilucky.model.CMContentModel;
import com.fz.ilucky.tencentapi.QQShareHelper;
import com.fz.ilucky.utils.CrashHandler;
import com.fz.ilucky.utils.ImageUtil;
import com.fz.ilucky.utils.OpenUrlHelper;
import com.fz.ilucky.utils.PictureUtil;
import com.fz.ilucky.utils.UILogsConstant;
import com.fz.ilucky.utils.UILogsHelper;
import com.fz.ilucky.widget.SPActionSheet;
import com.fz.ilucky.wxapi.WXShareHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.sina.weibo.sdk.util.SinaShareHelper;

import org.apache.commons.lang3.StringUtils;

public class CMActivityViewHolder extends CMBaseViewHolder {

	TextView condition;
	TextView taskReward;
	ImageView recommendIconUrlImage;

	/**
	 * Current aspect ratio of the big image, rewritten by subConfig on each bind and read by
	 * getCellBigImgBitmap.
	 */
	int mImageRatioW = 16;
	int mImageRatioH = 9;

	/**
	 * The recommendation badge is cached neither in memory nor on disk.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(false)
			.cacheOnDisk(false).build();

	public CMActivityViewHolder(Context mContext,
			CMContentListAdapter mContentListAdapter, int position) {
		super(mContext, mContentListAdapter, position);
	}

	@Override
	public View subInflaterContentView(View convertView) {
		condition = (TextView) convertView.findViewById(R.id.condition);
		taskReward = (TextView) convertView.findViewById(R.id.taskReward);
		recommendIconUrlImage = (ImageView) convertView
				.findViewById(R.id.recommendIconUrlImage);
		return convertView;
	}

	@Override
	public void subConfig() {

		ViewGroup.LayoutParams layoutParams = bigImageLayout.getLayoutParams();

		if (position == 0) {
			mImageRatioW = 4;
			mImageRatioH = 3;
		} else {
			mImageRatioW = 16;
			mImageRatioH = 9;
		}

		// Multiplying before dividing keeps integer precision: with cellW 1080 this gives 1080*3/4
		// = 810 at position 0 and 1080*9/16 = 607 elsewhere, whereas 9/16 alone would be 0.
		layoutParams.height = cellW * mImageRatioH / mImageRatioW;
		// The text block shows when either field has text, and both fields are set even if one of
		// them is empty.
		if (StringUtils.isNotEmpty(data.text)
				|| StringUtils.isNotEmpty(data.text_ext1)) {
			condition.setText(data.text);
			taskReward.setText(data.text_ext1);
			contentLayout.setVisibility(View.VISIBLE);
		} else {
			contentLayout.setVisibility(View.GONE);
		}

		if (StringUtils.isNotEmpty(data.recommendIconUrl)) {
			imageLoader
					.displayImage(data.recommendIconUrl, this.recommendIconUrlImage,options);
			recommendIconUrlImage.setVisibility(View.VISIBLE);
		} else {
			recommendIconUrlImage.setVisibility(View.GONE);
		}

	}

	@Override
	public int getLayoutResid() {
		return R.layout.homelist_item_type_activity;
	}

	/**只需要各个cell显示不同，重写相应方法即可*/

	@Override
	public String getNickname(CMContentModel data) {
		return data.title != null ? data.title : "";
	}

	@Override
	public Bitmap getCellBigImgBitmap(Bitmap bitmap) {
		try {
			int ratio = mImageRatioH / mImageRatioW;
		} catch (Exception e) {
			CrashHandler
					.getInstance()
					.uploadCatchException(
							e,
							String.format("getCellBitmap_%s_%s_%s",
									data.contentId, data.type, data.title));
		}
		// Passes the cell size and the current ratio, so the crop uses the same ratio that sized
		// the layout in subConfig.
		Bitmap cellBigImage = PictureUtil.getCellBitmap(bitmap, cellW, cellH,
				mImageRatioW, mImageRatioH);
		return cellBigImage;
	}

	@Override
	public View.OnClickListener getBigImageOnClickListener(
			final CMContentModel data) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Logs against guide_mission_id with the activity object type before opening
				// mediaUrl; the text-area listener below does the same under a different page
				// event.
				UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_imageitem,
						data.guide_mission_id, UILogsConstant.PageEventObjType.activity,
						null, new String[] { "查看" + data.title + "活动" });
				OpenUrlHelper.openUrl(mContext, data.mediaUrl);

			}
		};
	}

	@Override
	public View.OnClickListener getContentLayoutListener(final CMContentModel data) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_home_item_text,
						data.guide_mission_id, UILogsConstant.PageEventObjType.activity, null,
						new String[] { "查看" + data.title + "活动" });
				OpenUrlHelper.openUrl(mContext, data.mediaUrl);
			}
		};
	}

	@Override
	public void showMoreMenu(CMContentModel data) {
		// Only a cancel button is configured, and tapping outside dismisses the sheet.
		SPActionSheet menuView = new SPActionSheet(mContext);
		menuView.setCancelButtonTitle("取消");
		menuView.setCancelableOnTouchMenuOutside(true);
		menuView.showMenu();
	}

	@Override
	public void ShareToWx(CMContentModel data, int scene) {
		String imgUrl = data.imageUrl;
		// Nothing is shared when the cell has no imageUrl; the same guard applies to QQ and Sina.
		if (!TextUtils.isEmpty(imgUrl)) {
			WXShareHelper.getInstance(mContext).shareImageUrl(imgUrl, scene);
		}
	}

	@Override
	public void ShareToQQ(final CMContentModel data) {
		final String imgUrl = data.imageUrl;
		if (!TextUtils.isEmpty(imgUrl)) {
			// The download runs off the UI thread and onPostExecute runs back on it; the share is
			// recorded through ShareUtil only when QQ reports completion.
			new AsyncTask<Void, Void, String>() {

				@Override
				protected String doInBackground(Void... params) {
					return ImageUtil.saveImageFromUrl(imgUrl);
				}

				@Override
				protected void onPostExecute(String result) {
					// A null or empty path means no local file was produced, so no share is
					// started.
					if (result != null && !result.equals("")) {
						QQShareHelper.getInstance(mContext).shareImageUrl(
								result, new QQShareHelper.IUiListenerImpl() {
									@Override
									public void onComplete(Object response) {
										ShareUtil.communityShare(mContext,
												data.type, data.contentId);
									}
								});
					}
				}
			}.execute();
		}
	}

	@Override
	public void ShareToSina(CMContentModel data) {
		String imgUrl = data.imageUrl;
		if (!TextUtils.isEmpty(imgUrl)) {
			SinaShareHelper.getInstance(mContext).shareImageUrl(imgUrl);
		}
	}
}
