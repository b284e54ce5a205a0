/*
 * Renders a banner cell from data.mapContent: an auto-advancing pager of screenshot images, one
 * indicator dot per image, a recommendation icon and a quick-action button. subConfig rebuilds the
 * image list, dots and pager adapter on each bind. mHandler's message 1 pages forward every 3000
 * ms; it is scheduled in subConfig and on attach, and removed on detach. With several images the
 * adapter reports Integer.MAX_VALUE pages and wraps each one by modulo, so paging looks endless.
 * Taps on a page, the text area or the quick-action button record a hit, log the click and open
 * bannerUrl.
 */
package com.fz.ilucky.adapter.community;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.framework.syseng.SysEng;
import com.fz.ilucky.LuckyApplication;
import com.fz.ilucky.R;
import com.fz.ilucky.apiHelper.ShareUtil;
import com.fz.ilucky.model.CMContentModel;
import com.fz.ilucky.tencentapi.QQShareHelper;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.INotifRequestChanged;
import com.fz.ilucky.utils.ImageUtil;
import com.fz.ilucky.utils.OpenUrlHelper;
import com.fz.ilucky.utils.UILogsConstant;
import com.fz.ilucky.utils.UILogsHelper;
import com.fz.ilucky.widget.SPActionSheet;
import com.fz.ilucky.wxapi.WXShareHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.sina.weibo.sdk.util.SinaShareHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class CMBannerViewHolder extends CMBaseViewHolder implements
		ViewPager.OnPageChangeListener {

	public ViewPager viewPager;
	public LinearLayout viewGroup;
	MyViewPageAdapter viewPagerAdapter;
	String bannerUrl;
	/**
	 * One indicator dot per screenshot, in the same order as imgUrlList, rebuilt in subConfig.
	 */
	ImageView[] tips;
	Button quickActionBtn;
	ImageView recommendIconUrlImage;

	/**
	 * Message 1 advances one page and reschedules itself only while the adapter has more than one
	 * page. Removing pending copies before each send keeps at most one tick queued. The
	 * no-argument Handler binds to the looper of the thread that builds this holder.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:
				int count = viewPagerAdapter.getCount();
				if (count > 1) {
					// With a count of Integer.MAX_VALUE this never reaches the end in practice.
					viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
					mHandler.removeMessages(1);
					mHandler.sendEmptyMessageDelayed(1, 3000);
				}
				break;
			}
		}
	};
	/**
	 * Cleared and refilled on each bind; the adapter copies it, so a later clear leaves an
	 * existing adapter's pages intact.
	 */
	List<String> imgUrlList = new ArrayList<String>();

	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(false)
			.cacheOnDisk(false).build();

	/**
	 * Full-size banner pages use the base class's default big image while loading and for empty
	 * URLs, and are cached, unlike the icon options above.
	 */
	DisplayImageOptions bannerBigImageOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(getBigImgDefaultResid())
			.showImageOnLoading(getBigImgDefaultResid())
			.imageScaleType(ImageScaleType.NONE_SAFE).cacheInMemory(true)
			.bitmapConfig(Bitmap.Config.ARGB_8888).delayBeforeLoading(0)
			.cacheOnDisk(true).build();

	public CMBannerViewHolder(Context mContext,
			CMContentListAdapter mContentListAdapter, int position) {
		super(mContext, mContentListAdapter, position);
	}

	@Override
	public int getLayoutResid() {
		return R.layout.homelist_item_type_banner;
	}

	@Override
	public View subInflaterContentView(View convertView) {
		viewPager = (ViewPager) convertView.findViewById(R.id.viewPager);
		viewGroup = (LinearLayout) convertView.findViewById(R.id.viewGroup);
		recommendIconUrlImage = (ImageView) convertView
				.findViewById(R.id.recommendIconUrlImage);
		quickActionBtn = (Button) convertView.findViewById(R.id.quickActionBtn);
		// Restarts the tick when a recycled pager returns to the window and stops it on detach, so
		// no message keeps paging a view that is off screen.
		viewPager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
				if (viewPagerAdapter != null && viewPagerAdapter.getCount() > 1) {
					mHandler.removeMessages(1);
					mHandler.sendEmptyMessageDelayed(1, 3000);
				}
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				mHandler.removeMessages(1);
			}
		});
		ViewGroup.LayoutParams layoutParams = bigImageLayout.getLayoutParams();
		// Banner height is three quarters of the cell width, e.g. 1080 gives 810.
		layoutParams.height = cellW * 3 / 4;
		return convertView;
	}

	@Override
	public void subConfig() {
		Map<String, Object> appContent = data.mapContent;
		// With no mapContent nothing in the cell is updated, so a recycled view keeps the previous
		// banner.
		if (appContent != null) {
			List<String> screenshot = (List<String>) appContent
					.get("screenshot");
			bannerUrl = (String) appContent.get("appUrl");
			imgUrlList.clear();
			// Without screenshots, the dots, the pager adapter and the button listener are left
			// from the previous bind.
			if (screenshot != null && screenshot.size() > 0) {
				tips = new ImageView[screenshot.size()];
				viewGroup.removeAllViews();
				for (int i = 0; i < screenshot.size(); i++) {
					String imgUrl = (String) screenshot.get(i);
					imgUrlList.add(imgUrl);
					ImageView tipsImageView = new ImageView(
							LuckyApplication.context);
					tipsImageView
							.setBackgroundResource(i == 0 ? R.drawable.banner1
									: R.drawable.banner0);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							new ViewGroup.LayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT));
					layoutParams.leftMargin = 5;
					layoutParams.rightMargin = 5;

					tips[i] = tipsImageView;
					viewGroup.addView(tipsImageView, layoutParams);
				}
				viewPagerAdapter = new MyViewPageAdapter(imgUrlList);
				viewPager.setAdapter(viewPagerAdapter);
				viewPager.setOnPageChangeListener(this);
				// 设置banner的初始位置
				viewPager.setCurrentItem(imgUrlList.size() * 100 - 1);
				mHandler.sendEmptyMessageDelayed(1, 3000);

				// Dots only appear when there is more than one image to page through.
				if (screenshot.size() > 1) {
					viewGroup.setVisibility(View.VISIBLE);
				} else {
					viewGroup.setVisibility(View.GONE);
				}
				// The quick-action button reuses the text-area listener, so it also records a hit
				// and opens bannerUrl.
				quickActionBtn.setOnClickListener(getContentLayoutListener(data));
			}
			String recommendIconUrl = (String) appContent
					.get("recommendIconUrl");
			if (StringUtils.isNotEmpty(recommendIconUrl)) {
				imageLoader.displayImage("" + recommendIconUrl,
						recommendIconUrlImage, options);
				recommendIconUrlImage.setVisibility(View.VISIBLE);
			} else {
				recommendIconUrlImage.setVisibility(View.GONE);
			}
			final String appDownloadUrl = (String) appContent
					.get("appDownloadUrl");
			if (StringUtils.isEmpty(appDownloadUrl)) {
				// Cleared so a recycled icon does not keep the previous banner's download link.
				recommendIconUrlImage.setOnClickListener(null);
			} else {
				recommendIconUrlImage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Any exception from opening the link, such as no app handling the VIEW
						// intent, is swallowed and the tap does nothing.
						try {
							Intent intent = new Intent();
							intent.setAction("android.intent.action.VIEW");
							Uri content_url = Uri.parse(appDownloadUrl);
							intent.setData(content_url);
							mContext.startActivity(intent);
						} catch (Exception e) {

						}
					}
				});
			}

		}
	}

	/**
	 * Highlights the dot at selectItems and dims every other one; callers pass an index already
	 * reduced into the range of tips.
	 */
	private void setImageBackground(int selectItems) {
		for (int i = 0; i < tips.length; i++) {
			if (i == selectItems) {
				tips[i].setBackgroundResource(R.drawable.banner1);
			} else {
				tips[i].setBackgroundResource(R.drawable.banner0);
			}
		}
	}

	/**
	 * Pager adapter over a copied URL list that repeats its pages to look endless.
	 */
	public class MyViewPageAdapter extends PagerAdapter {
		List<String> dataList = new ArrayList<String>();

		public MyViewPageAdapter(List<String> dataList) {
			this.dataList.addAll(dataList);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager recreate every page after a data change instead of
			// keeping the old ones.
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			// Several images give Integer.MAX_VALUE virtual pages; one image gives a single page,
			// which also stops the auto-advance.
			return dataList.size() > 1 ? Integer.MAX_VALUE : 1;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Shows img_def until the image loads; the page index wraps by modulo, so page 400
			// with 3 images shows the image at index 1.
			ImageView imageView = new ImageView(LuckyApplication.context);
			imageView.setImageResource(R.drawable.img_def);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageLoader.displayImage(
					dataList.get(position % dataList.size()),
					imageView, bannerBigImageOptions);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The listener reads data and bannerUrl when tapped, so it uses whatever this
					// holder was last bound to.
					recommendHit();
					UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_imageitem, data.contentId,
							UILogsConstant.PageEventObjType.recommend, null, new String[]{"查看"+data.nickname});
					OpenUrlHelper.openUrl(mContext, bannerUrl, data.nickname);
				}
			});
			((ViewPager) container).addView(imageView, 0);
			return imageView;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int index) {
		// Maps the virtual page back to a dot, e.g. page 301 with 3 dots highlights dot 1.
		setImageBackground(index % tips.length);
	}

	@Override
	public void showMoreMenu(CMContentModel data) {
		SPActionSheet menuView = new SPActionSheet(mContext);
		menuView.setCancelButtonTitle("取消");
		menuView.setCancelableOnTouchMenuOutside(true);
		menuView.showMenu();

	}

	@Override
	public void ShareToWx(CMContentModel data, int scene) {
		String imgUrl = data.imageUrl;
		if (!TextUtils.isEmpty(imgUrl)) {
			// Shares bannerUrl as a link together with the image URL, nickname and text; skipped
			// when imageUrl is empty.
			WXShareHelper.getInstance(mContext).shareUrl(bannerUrl, imgUrl, data.nickname, data.text, scene);
		}
	}

	@Override
	public void ShareToQQ(final CMContentModel data) {
		final String imgUrl = data.imageUrl;
		if (!TextUtils.isEmpty(imgUrl)) {
			// bannerUrl must already be set by subConfig, since it is read here without a null
			// check.
			if (bannerUrl.startsWith("ilucky://open")) {// 如果是软件内部打开的链接，就下载下来进行分享
				new AsyncTask<Void, Void, String>() {

					@Override
					protected String doInBackground(Void... params) {
						return ImageUtil.saveImageFromUrl(imgUrl);
					}

					@Override
					protected void onPostExecute(String result) {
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
			} else {
				// Other links are shared as web links, and the share is recorded only when QQ
				// reports completion.
				QQShareHelper.getInstance(mContext).shareUrl(bannerUrl, imgUrl,
						data.nickname, data.text,
						new QQShareHelper.IUiListenerImpl() {
							@Override
							public void onComplete(Object response) {
								ShareUtil.communityShare(mContext,
										data.type, data.contentId);
							}
						});
			}
		}
	}
	@Override
	public void ShareToSina(CMContentModel data) {
		String imgUrl = data.imageUrl;
		if (!TextUtils.isEmpty(imgUrl)) {
			SinaShareHelper.getInstance(mContext).shareUrl(bannerUrl, imgUrl,
					data.nickname, data.text);
		}
	}

	@Override
	public String getTime(CMContentModel data) {
		return "";
	}

	@Override
	public View.OnClickListener getContentLayoutListener(final CMContentModel data) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				recommendHit();
				UILogsHelper.saveClickEvent(
						UILogsConstant.PageEvent.a_home_item_text,
						data.contentId, UILogsConstant.PageEventObjType.recommend, null,
						new String[] { "查看" + data.nickname });
				OpenUrlHelper.openUrl(mContext, bannerUrl, data.nickname);
			}
		};
	}

	/**
	 * Reports a hit on the banner's appId for the current user. Both callbacks return 0 and ignore
	 * the outcome, so a failed request does not affect the click that sent it.
	 */
	private void recommendHit() {
		Map<String, Object> appContent = data.mapContent;
		if (appContent != null) {
			Map<String, String> urlParam = new HashMap<String, String>();
			urlParam.put("userId", String.valueOf(LuckyApplication.id));
			urlParam.put("recommendAppId", (String) appContent.get("appId"));
			SysEng.getInstance().requestUrl(mContext,
					ApiAddressHelper.getUserRecommendHit(), urlParam,
					new INotifRequestChanged() {

						@Override
						public int onRequestFinish(int retCode,
								Map<String, Object> value,
								String json, Map<String, String> param) {
							return 0;
						}

						@Override
						public int onRequestError(int code,
								String msg) {
							return 0;
						}

					});
		}
	}
}
