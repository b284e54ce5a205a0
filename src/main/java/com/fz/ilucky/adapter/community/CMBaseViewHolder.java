/*
 * Builds and fills one row of a community content list, leaving each subclass to supply the
 * layout, extra views and final setup. The adapter creates a holder, calls inflaterContentView
 * once, then calls config each time the row is bound to an item, which is read by position. The
 * big picture uses a memory cache keyed by the MD5 of its URL, and the URL stored as the ImageView
 * tag records which image the view should end up showing. A background task crops each downloaded
 * bitmap, caches it and shows it only if the tag still matches. The like, comment, share and more
 * buttons send requests or open screens, and comment text scrolls across the row in a small set of
 * slots whose occupancy is tracked in a shared set.
 */
package com.fz.ilucky.adapter.community;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.framework.syseng.SysEng;
import com.fz.ilucky.BaseActivity;
import com.fz.ilucky.LuckyApplication;
import com.fz.ilucky.R;
import com.fz.ilucky.apiHelper.ShareUtil;
import com.fz.ilucky.community.ContentDetailActivity;
import com.fz.ilucky.main.HomeCommentListActivity;
import com.fz.ilucky.model.BarrageModel;
import com.fz.ilucky.model.CMContentModel;
import com.fz.ilucky.tencentapi.QQShareHelper;
import com.fz.ilucky.utils.AnimationHelper;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.DateUtil;
import com.fz.ilucky.utils.EncryptUtil;
import com.fz.ilucky.utils.FZLog;
import com.fz.ilucky.utils.INotifRequestChanged;
import com.fz.ilucky.utils.PictureUtil;
import com.fz.ilucky.utils.UILogsConstant;
import com.fz.ilucky.utils.UILogsHelper;
import com.fz.ilucky.utils.VerifyUtil;
import com.fz.ilucky.widget.SPActionSheet;
import com.fz.ilucky.wxapi.WXShareHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sina.weibo.sdk.util.SinaShareHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public abstract class CMBaseViewHolder {
	public static final int IMAGE_RATIO_W = 16;
	public static final int IMAGE_RATIO_H = 9;
	/**
	 * Target size for the cropped big picture and the fixed height of bigImageLayout. Both are
	 * computed from the screen width in the constructor.
	 */
	public int cellW, cellH;

	
	public ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * headOptions draws round avatars with a default picture while loading or for an empty URL.
	 * bigImageOptions fades the big picture in over 500 ms.
	 */
	public DisplayImageOptions headOptions;
	public DisplayImageOptions bigImageOptions;

	public LayoutInflater mInflater;
	/**
	 * Source of the item at position, and also of host callbacks such as isHome, isContentDetail,
	 * replaceData and the share targets.
	 */
	CMContentListAdapter mAdapter;
	
	public Context mContext;
	/**
	 * Index of this row's item in the adapter. It is passed to the comment list screen and to
	 * replaceData, and appears in log lines.
	 */
	public int position;
	/**
	 * Item read by configData. Most methods below dereference it, so config or configData must run
	 * before they do.
	 */
	CMContentModel data;
	private View convertView;
	LinearLayout userHeadLayout;
	public ImageView userHead;
	public ImageView bigImage;
	public FrameLayout bigImageLayout;
	
	public FrameLayout mediaLayout;
	View mediaView;
	
	/**
	 * Stays null when the layout has no barrageLayout; showAble then reports false and all barrage
	 * methods do nothing.
	 */
	private LinearLayout barrageLayout;
	/**
	 * The five barrage views in a fixed order, so a list index serves as a slot number.
	 */
	private List<View> barrageViewList;
	/**
	 * Slot numbers whose barrage view is animating now. getShowView adds a slot, the animation end
	 * removes it, and resetBarrage clears the set.
	 */
	private Set<Integer> existMarginValues = new HashSet<Integer>();
	public TextView nickname, timeText, text;
	LinearLayout contentLayout;

	LinearLayout opLayout;
	RelativeLayout moreLayout, shareLayout, commentLayout, greatLayout;
	TextView shareN, commentN, greatN;

	/**
	 * Icons for greatN. attentionDrawable marks an item the user has liked (attentionTo "1"), and
	 * unattentionDrawable marks one they have not.
	 */
	Drawable attentionDrawable, unattentionDrawable, rewardedDrawable, unrewardDrawable;


	/**
	 * Loads the drawables and builds both image option sets once per holder, then sizes the cell
	 * from the screen width.
	 */
	public CMBaseViewHolder(Context ctx,CMContentListAdapter adapter, int position){
		mContext = ctx;
		mInflater = LayoutInflater.from(mContext);
		mAdapter = adapter;
		this.position = position;
		
		attentionDrawable = ctx.getResources().getDrawable(R.drawable.op_attention);
		unattentionDrawable = ctx.getResources().getDrawable(R.drawable.op_unattention);
		rewardedDrawable = ctx.getResources().getDrawable(R.drawable.op_rewarded);
		unrewardDrawable = ctx.getResources().getDrawable(R.drawable.op_unreward);

		headOptions = new DisplayImageOptions.Builder()
				.displayer(new CircleBitmapDisplayer())
				.showImageForEmptyUri(R.drawable.avatar_default)
				.showImageOnLoading(R.drawable.avatar_default)
				.imageScaleType(ImageScaleType.EXACTLY)
				.cacheInMemory(true).bitmapConfig(Bitmap.Config.ARGB_8888)
				.delayBeforeLoading(0)
				.cacheOnDisk(true).build();

		bigImageOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(getBigImgDefaultResid())
				.showImageOnLoading(getBigImgDefaultResid())
				.imageScaleType(ImageScaleType.NONE_SAFE)
				.cacheInMemory(true).bitmapConfig(Bitmap.Config.ARGB_8888)
				.delayBeforeLoading(0)
				.displayer(new FadeInBitmapDisplayer(500))
				.cacheOnDisk(true).build();

		cellW = Common.getScreenW(mContext);
		// Keeps a 16:9 picture area; for example, a 1080 px wide screen gives 1080 * 9 / 16 = 607
		// px, because integer division drops the .5.
		cellH = (Common.getScreenW(mContext)) * IMAGE_RATIO_H / IMAGE_RATIO_W;
	}

	
	/**
	 * Layout resource that inflaterContentView inflates; it may omit any of the shared ids, since
	 * each field is null-checked before use.
	 */
	public abstract int getLayoutResid();

	/**
	 * Called last in inflaterContentView, so every base field is already set; the base ignores the
	 * returned view.
	 */
	public abstract View subInflaterContentView(View convertView);
	
	/**
	 * Inflates the row without a parent and looks up the shared child views, any of which may be
	 * null if the layout lacks the id.
	 */
	public View inflaterContentView() {
		convertView = mInflater.inflate(getLayoutResid(), null);

		userHeadLayout = (LinearLayout) convertView
				.findViewById(R.id.userHeadLayout);
		userHead = (ImageView) convertView.findViewById(R.id.userHead);
		bigImage = (ImageView) convertView.findViewById(R.id.bigImage);
		bigImageLayout = (FrameLayout) convertView
				.findViewById(R.id.bigImageLayout);
		
		mediaLayout = (FrameLayout) convertView
				.findViewById(R.id.mediaLayout);
		
		nickname = (TextView) convertView.findViewById(R.id.nickname);
		timeText = (TextView) convertView.findViewById(R.id.time);
		text = (TextView) convertView.findViewById(R.id.text);

		contentLayout = (LinearLayout) convertView.findViewById(R.id.contentLayout);
		opLayout = (LinearLayout) convertView.findViewById(R.id.opLayout);
		moreLayout = (RelativeLayout) convertView.findViewById(R.id.moreLayout);
		shareLayout = (RelativeLayout) convertView.findViewById(R.id.shareLayout);
		commentLayout = (RelativeLayout) convertView.findViewById(R.id.commentLayout);
		greatLayout = (RelativeLayout) convertView.findViewById(R.id.greatLayout);

		shareN = (TextView) convertView.findViewById(R.id.shareN);
		commentN = (TextView) convertView.findViewById(R.id.commentN);
		greatN = (TextView) convertView.findViewById(R.id.greatN);

		// Runs only when the layout has a big picture frame; fixedBigImageLayoutHeight picks
		// between the fixed cellH and wrap content.
		if(bigImageLayout!=null){
		ViewGroup.LayoutParams params = bigImageLayout.getLayoutParams();
		if(fixedBigImageLayoutHeight()){
			
			params.height = cellH;
		}else{
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		}
		
		//子类初始化媒体组件
		initMediaLayout();
		
		
		//弹幕
		initBarrage(convertView);//初始化
		//初始化子类界面
		subInflaterContentView(convertView);
		return convertView;
	}

	
	/**
	 * Adds the subclass media view only when the layout has mediaLayout and the subclass returns a
	 * positive id; the default id 0 adds nothing.
	 */
	public void initMediaLayout(){
		int mediaLayoutResId = getMediaLayoutResId();
		if(mediaLayout!=null&&mediaLayoutResId>0){
			mediaView = mInflater.inflate(mediaLayoutResId, null);
			mediaLayout.addView(mediaView);
		}
	}
	
	
	/**
	 * Null until initMediaLayout has inflated a media layout.
	 */
	public View getMediaView(){
		return mediaView;
	}
	

	/**
	 * Default 0 means no media view; subclasses return a layout id to get one.
	 */
	public  int getMediaLayoutResId(){
		return 0;
	}
	
	
	
	
	/**
	 * Counts that are zero show as empty text, and the like icon follows attentionTo. Each op view
	 * gets its own listener, which dispatches on the clicked view id; hasOpLayout false hides the
	 * whole bar instead.
	 */
	public void configOpLayout(){
		if (hasOpLayout()) {
			if (shareN != null) {
				shareN.setText(getShareN(data));
			}
			if (commentN != null) {
				commentN.setText(getCommentN(data));
			}
			if (greatN != null) {
				greatN.setText(getGreatN(data));
				if ("1".equals(data.attentionTo)) {
					greatN.setCompoundDrawablesWithIntrinsicBounds(
							attentionDrawable, null, null, null);
				} else {
					greatN.setCompoundDrawablesWithIntrinsicBounds(
							unattentionDrawable, null, null, null);
				}
			}
			if (greatLayout != null) {
				greatLayout.setOnClickListener(getOpOnClickListener(data));
			}
			if (commentLayout != null) {
				commentLayout.setOnClickListener(getOpOnClickListener(data));
			}
			if (shareLayout != null) {
				shareLayout.setOnClickListener(getOpOnClickListener(data));
			}
			if (moreLayout != null) {
				moreLayout.setOnClickListener(getOpOnClickListener(data));
			}

			if (opLayout != null) {
				opLayout.setVisibility(View.VISIBLE);
			}
		} else {
			if (opLayout != null) {
				opLayout.setVisibility(View.GONE);
			}
		}
	}
	
	/*
	 * 数据配置
	 */
	public void config() {
		
		// Refreshes data from the adapter first, because every step below reads the item now at
		// position.
		configData();
		if (userHead != null) {
			userHead.setOnClickListener(getHeadOnClickListener(data));
			mAdapter.isScrolling();
			loadHead();
		}
		if (bigImage != null) {
			bigImage.setOnClickListener(getBigImageOnClickListener(data));
			mAdapter.isScrolling();
			loadBigimg();
		}

		if (nickname != null) {
			nickname.setText(getNickname(data));
		}
		if (timeText != null) {
			timeText.setText(getTime(data));
		}
		if (text != null) {

			String textStr = getText(data);
			// Empty or null text hides the view instead of leaving a blank line; non-empty text
			// goes through Common.setFaceText.
			if(StringUtils.isNotEmpty(textStr)){
				Common.setFaceText(mContext, text, textStr);
				text.setVisibility(View.VISIBLE);
			}else{
				text.setVisibility(View.GONE);
			}

		}

		configOpLayout();
		

		if (contentLayout != null) {
			contentLayout.setOnClickListener(getContentLayoutListener(data));
		}


		// The barrage list is rebuilt on every bind, and null or blank comments are skipped; for
		// example, comments "hi", "  " and "ok" give two entries. resetBarrage then stops
		// animations left over from the previous item.
		if (showAble()) {
			barrageDataList = new ArrayList<>();
			if(data.comments!=null){
				for (CMContentModel.Comments comments : data.comments) {
					if (comments.commentText != null
							&& comments.commentText.trim().length() > 0) {
						barrageDataList.add(new BarrageModel(comments.commentText,
								comments.bigFont, comments.color));
					}
				}
			}
			resetBarrage();
		
		}
		
		
		// Runs last so a subclass can override anything the base has set.
		subConfig();
	}

	
	/**
	 * Subclasses may override this to take the item from somewhere other than the adapter.
	 */
	public void configData(){
		data =  mAdapter.getItem(position);
	}
	
	
	public abstract void subConfig();
	
	public void loadHead() {
		if (userHead != null) {
			// A null or empty URL shows the default avatar from headOptions.
			if (data.headIconUrl != null && !data.headIconUrl.equals("")) {
				imageLoader.displayImage(data.headIconUrl, userHead, headOptions);
			} else {
				imageLoader.displayImage(null, userHead, headOptions);
			}
		}
	}

	/**
	 * The usual path, which may start a download.
	 */
	public void loadBigimg() {
		loadBigimg(true);
	}

	/**
	 * The ImageView tag holds the URL the view was last assigned, so a rebind with the same URL
	 * does nothing. On a cache hit the picture shows at once. On a miss the default picture shows,
	 * and the tag is set and a download starts only when requestNet is true. With requestNet false
	 * the tag stays unchanged, so a later call with requestNet true still downloads.
	 */
	public void loadBigimg(boolean requestNet) {
		if (bigImage != null) {
			String imageUrl = getBigImgImageUrl();
			String imageTagUrl = (String) bigImage.getTag();

			if (imageUrl != null && !imageUrl.equals("")) {
				if (!imageUrl.equals(imageTagUrl)) {
					
					
					// The key is the MD5 of the URL, the same key LoadBigbgTask stores under.
					Bitmap bigImageBitMap = LruCacheBitmap.getBitmapFromMemCache(EncryptUtil.Md5(imageUrl));
					if (bigImageBitMap != null) {
						bigImage.setTag(imageUrl);
						bigImage.setImageBitmap(bigImageBitMap);
						FZLog.i("loadBigimg",getNickname(data), position+"-加载缓存图片");
					}else{
						bigImage.setImageResource(getBigImgDefaultResid());
						FZLog.i("loadBigimg",getNickname(data), position+"-加载默认图片");
						if(requestNet){
							bigImage.setTag(imageUrl);
							FZLog.i("loadBigimg", getNickname(data),position+"-加载网络图片-需要下载");
							
							imageLoader.displayImage(imageUrl, bigImage,
									bigImageOptions, new ImageLoadingListener() {
										@Override
										public void onLoadingStarted(String imageUri,
												View view) {

										}

										@Override
										public void onLoadingFailed(String imageUri,
												View view, FailReason failReason) {
											FZLog.i("loadBigimg", getNickname(data),position+"-加载网络图片-下载失败");

										}

										@Override
										public void onLoadingComplete(String imageUri,
												View view, Bitmap loadedImage) {
											FZLog.i("loadBigimg", getNickname(data),position+"-加载网络图片-剪切图片");
											// Keeps the default picture in place of the uncropped
											// download until the cropped bitmap is ready.
											bigImage.setImageResource(getBigImgDefaultResid());
											executeLoadBigImageTask(imageUri, loadedImage);
										}

										@Override
										public void onLoadingCancelled(String imageUri,
												View view) {

										}
									});
						}
					}
				}else{
					FZLog.i("loadBigimg", getNickname(data),position+"-url相同,不需要加载");
				}
			}else{
				// Clearing the tag to "" makes the next non-empty URL count as a change.
				bigImage.setTag("");
				bigImage.setImageResource(getBigImgDefaultResid());
				FZLog.i("loadBigimg", getNickname(data),position+"-url为空,显示默认图");
			}
		}
	}

	/**
	 * Uses the shared thread pool, so several rows can crop at the same time instead of queuing on
	 * the serial executor.
	 */
	public void executeLoadBigImageTask(String imageUrl, Bitmap loadedImage){
		new LoadBigbgTask(imageUrl).executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, loadedImage);
	}
	/**
	 * Crops and caches off the UI thread, then on the UI thread shows the result only if the view
	 * still wants this URL. Otherwise it shows whatever the cache holds for the current tag, or
	 * the default picture.
	 */
	private class LoadBigbgTask extends AsyncTask<Bitmap, Integer, Bitmap> {
		String imageUrl = "";

		public LoadBigbgTask(String url) {
			imageUrl = url;
		}

		@Override
		protected Bitmap doInBackground(Bitmap... arg0) {

			// arg0[0] is the full bitmap from the image loader; only the cropped result is cached.
			Bitmap bigImageBitmap = getCellBigImgBitmap(arg0[0]);
			LruCacheBitmap.addBitmapToMemoryCache(EncryptUtil.Md5(imageUrl),bigImageBitmap);
			return bigImageBitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {

			// For example, if a row was rebound from URL A to URL B while A was being cropped, the
			// tag is B, so the A bitmap is not shown and B is looked up in the cache.
			if (imageUrl.equals((String) bigImage.getTag())) {
				bigImage.setImageBitmap(result);
				FZLog.i("loadBigimg", getNickname(data),position+"-加载网络图片-显示图片");
			} else {
				Bitmap bigImageBitMap = LruCacheBitmap.getBitmapFromMemCache(EncryptUtil.Md5((String) bigImage.getTag()));
				if (bigImageBitMap != null) {
					bigImage.setImageBitmap(bigImageBitMap);
					FZLog.i("loadBigimg", getNickname(data),position+"-url改变-加载缓存图片");
				}else{
					bigImage.setImageResource(getBigImgDefaultResid());
					FZLog.i("loadBigimg", getNickname(data),position+"-url改变-加载默认图片");
				}
			}

		}

	}
	
	/**
	 * Passes the bitmap with cellW and cellH to PictureUtil.getCellBitmap; the result is what gets
	 * cached and shown.
	 */
	public  Bitmap getCellBigImgBitmap(Bitmap bitmap){
		Bitmap bigImageBitmap = PictureUtil.getCellBitmap(bitmap, cellW, cellH); 
		return bigImageBitmap;
	}
	


	/**
	 * true gives bigImageLayout the fixed height cellH; false lets it wrap its content.
	 */
	public boolean fixedBigImageLayoutHeight(){
		return true;
	}
	
	/**
	 * false makes configOpLayout hide opLayout.
	 */
	public boolean hasOpLayout() {
		return true;
	}
	
	public int getBigImgDefaultResid(){
		return R.drawable.homelist_bigimg_default;
	}
	
	/**
	 * A null URL becomes "", which loadBigimg treats as no picture.
	 */
	public String getBigImgImageUrl() {
		return data.imageUrl != null?data.imageUrl:"";
	}

	/**
	 * Zero shows as empty text; for example, 0 gives "" and 12 gives "12". getCommentN and
	 * getShareN follow the same rule.
	 */
	private String getGreatN(CMContentModel data) {
		return data.greatN == 0 ? "" : String.valueOf(data.greatN);
	}

	private String getCommentN(CMContentModel data) {
		return data.commentN == 0 ? "" : String.valueOf(data.commentN);
	}
	private String getShareN(CMContentModel data) {
		return data.shareN == 0 ? "" : String.valueOf(data.shareN);
	}

	public String getText(CMContentModel data) {
		return data.text != null ? data.text : "";
	}

	/**
	 * A null updateTime gives empty text instead of a formatted time.
	 */
	public String getTime(CMContentModel data) {
		return data.updateTime != null ? DateUtil.getMessageFormatTime(data.updateTime)
				: "";
	}

	public String getNickname(CMContentModel data) {
		return data.nickname != null ? data.nickname : "";
	}

	/**
	 * These listener getters return null by default, so the base attaches no handler; subclasses
	 * override them for clickable parts.
	 */
	public View.OnClickListener getOnConverViewListener(final CMContentModel data) {
		return null;
	}

	public View.OnClickListener getContentLayoutListener(final CMContentModel data) {
		return null;
	}
	public View.OnClickListener getHeadOnClickListener(final CMContentModel data) {
		return null;
	}

	public View.OnClickListener getBigImageOnClickListener(final CMContentModel data) {
		return null;
	}

	/**
	 * Clicks are ignored when the item has neither id nor contentId. The more and comment clicks
	 * are also logged with the item's contentId and type.
	 */
	private View.OnClickListener getOpOnClickListener(final CMContentModel data) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (data.id != null || data.contentId != null) {
					switch (v.getId()) {
					case R.id.moreLayout:
						showMoreMenu(data);
						UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_moreitem, data.contentId,UILogsConstant.PageEventObjType.getObjTypeByContentType(data.type),null,null);
						break;
					case R.id.greatLayout:
						requestAttention(data);
						break;
					case R.id.shareLayout:
						showShareMenu(data);
						break;
					case R.id.commentLayout:
						showComment(data);
						UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_commentitem, data.contentId,UILogsConstant.PageEventObjType.getObjTypeByContentType(data.type),null,null);
						break;
					}
				}
			}
		};
	}
	
	/**
	 * A type "2" item outside the content detail screen opens that screen, parsing channelId,
	 * channelType and contentId as ints, so non-numeric values throw. Otherwise the comment list
	 * opens with this row's position and code 103.
	 */
	public void showComment(final CMContentModel data) {
		if(String.valueOf(2).equals(data.type)&&!mAdapter.isContentDetail()){
			ContentDetailActivity.ShowActivityNewTask(mContext, Integer.parseInt(data.channelId), data.channelName, Integer.parseInt(data.channelType), Integer.parseInt(data.contentId));
		}else{
			HomeCommentListActivity.ShowActivity(mContext, data.id,
					data.contentId, data.type,position,103);
		}
	}
	
	/**
	 * Shows a sheet with only a cancel button.
	 */
	public void showMoreMenu(final CMContentModel data) {
		SPActionSheet menuView = new SPActionSheet(mContext);
		menuView.setCancelButtonTitle("取消");
		menuView.setCancelableOnTouchMenuOutside(true);
		menuView.showMenu();
	}

	
	/**
	 * Runs only after the account and token check passes. attentionTo "1" means liked, so it sends
	 * a removal; any other value sends a like. On success it flips attentionTo and the icon, then
	 * passes the item to the adapter through replaceData.
	 */
	public void requestAttention(final CMContentModel data) {
		if (VerifyUtil.checkAccountAndToken(mContext, true, true)) {
			String url = "";
			if ("1".equals(data.attentionTo)) {
				url = ApiAddressHelper.getCommunityPraiseRemove(); 
				//日志
				UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_unlikeitem, data.contentId,UILogsConstant.PageEventObjType.getObjTypeByContentType(data.type),null,null);

			} else {
				url = ApiAddressHelper.getCommunityPraiseSubmit();
				//日志
				UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_likeitem, data.contentId,UILogsConstant.PageEventObjType.getObjTypeByContentType(data.type),null,null);
			}
			Map<String, String> urlParam = new HashMap<String, String>();
			urlParam.put("userId", String.valueOf(LuckyApplication.id));
			urlParam.put("type", data.type);
			urlParam.put("contentId", data.contentId);
			SysEng.getInstance().requestUrl(mContext, url, urlParam,
					new INotifRequestChanged() {
						@Override
						public int onRequestFinish(int retCode,
								Map<String, Object> value, String Json,
								Map<String, String> param) {
							if (retCode == 0) {
								if ("1".equals(data.attentionTo)) {
									data.attentionTo = "0";
									greatN.setCompoundDrawablesWithIntrinsicBounds(
											unattentionDrawable, null, null, null);

								} else {
									data.attentionTo = "1";
									greatN.setCompoundDrawablesWithIntrinsicBounds(
											attentionDrawable, null, null, null);
								}
								@SuppressWarnings("unchecked")
								Map<String, Object> detailMap = (Map<String, Object>) value
										.get("detail");
								// The server's attentionCount replaces the local count only when
								// present and a parseable String; any cast or parse failure is
								// caught and the old count stays.
								if (detailMap != null&&detailMap.get("attentionCount")!=null) {
									try {
										data.greatN = Integer.parseInt((String)detailMap.get("attentionCount"));
									} catch (Exception e) {
											
									}
								}
								greatN.setText(getGreatN(data));
								// Writes the changed item back so the next bind of this position
								// shows the new state.
								mAdapter.replaceData(position, data);
							} else {
								
								// A non-zero retCode leaves attentionTo and the count unchanged.
								Common.ShowInfo(mContext, "点赞失败");
							}
							return 0;
						}

						@Override
						public int onRequestError(int code, String msg) {
							Common.ShowInfo(mContext, msg);
							return 0;
						}
					});
		}

	}
	
	/**
	 * First hands the item to the first host the adapter has among homeTabFragment,
	 * contentListActivity and userInfoTabFragment, then builds the sheet. The IM entry appears
	 * only when canShareToIM is true, and the four platform entries call share with types 1 to 4.
	 */
	public void showShareMenu(final CMContentModel data) {
		//重置分享数据
		if(mAdapter.homeTabFragment!=null){
			mAdapter.homeTabFragment.share(data);
		}else if(mAdapter.contentListActivity!=null){
			mAdapter.contentListActivity.share(data);
		}else if(mAdapter.userInfoTabFragment!=null){
			mAdapter.userInfoTabFragment.share(data);
		}
			
		SPActionSheet menuView = new SPActionSheet(mContext);
		menuView.setCancelButtonTitle("取消");
		
		if (canShareToIM()) {
			menuView.addItem("天天送好友", new SPActionSheet.MenuItemClickListener() {
				@Override
				public void onItemClick() {
					shareToIM(data);
				}
			});
		}
		menuView.addItem("微信会话", new SPActionSheet.MenuItemClickListener() {
			@Override
			public void onItemClick() {
				
				share(data,1);
				//日志
				UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_shareitem_wx_s, data.contentId,UILogsConstant.PageEventObjType.getObjTypeByContentType(data.type),null,new String[]{"点击发送到微信会话"});
			}
		});
		menuView.addItem("微信朋友圈", new SPActionSheet.MenuItemClickListener() {
			@Override
			public void onItemClick() {
				share(data,2);
				//日志
				UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_shareitem_wx_t, data.contentId,UILogsConstant.PageEventObjType.getObjTypeByContentType(data.type),null,new String[]{"点击发送到微信朋友圈"});
			}
		});
		menuView.addItem("QQ", new SPActionSheet.MenuItemClickListener() {
			@Override
			public void onItemClick() {
				share(data,3);
				//日志
				UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_shareitem_qq, data.contentId,UILogsConstant.PageEventObjType.getObjTypeByContentType(data.type),null,new String[]{"点击发送到QQ"});
				
			}
		});
		
		menuView.addItem("新浪微博", new SPActionSheet.MenuItemClickListener() {
			@Override
			public void onItemClick() {
				share(data,4);
				//日志
				UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_shareitem_sina, data.contentId,UILogsConstant.PageEventObjType.getObjTypeByContentType(data.type),null,new String[]{"点击发送到新浪微博"});
			}
		});
		
		menuView.setCancelableOnTouchMenuOutside(true);
		menuView.showMenu();
	}

	
	
	
	/**
	 * Requests a share link, then sends it to the platform chosen by shareType. Types 1 and 2 pass
	 * scenes 0 and 1 to WXShareHelper, 3 uses QQ and 4 uses Sina. An empty or missing link falls
	 * back to the ShareTo methods. mContext is cast to BaseActivity for the progress dialog, which
	 * both callbacks hide.
	 */
	private void share(final CMContentModel data,final int shareType){
		Map<String, String> urlParam = new HashMap<String, String>();
		urlParam.put("type", data.type);
		urlParam.put("contentId", data.contentId);
		urlParam.put("userId", String.valueOf(LuckyApplication.id));
		((BaseActivity)mContext).showProgressDialog();
		SysEng.getInstance().requestUrl(mContext, ApiAddressHelper.getCommunityShareLink(),
				urlParam, new INotifRequestChanged() {
					@Override
					public int onRequestFinish(int retCode,
							Map<String, Object> value, String Json,
							Map<String, String> param) {
								if (retCode == 0) {
								@SuppressWarnings("unchecked")
								Map<String, Object> detailMap = (Map<String, Object>) value.get("detail");
								if (detailMap != null) {
									String title = (String) detailMap.get("title");
									String link = (String) detailMap.get("link");
									String desc = (String) detailMap.get("desc");
									String imgUrl = (String) detailMap
											.get("imgUrl");
									switch (shareType) {
										case 1:
											if (link == null || link.equals("")) {
												ShareToWx(data, 0);
											}else{
												WXShareHelper.getInstance(mContext).shareUrl(link,imgUrl,title,desc,0);
											}
											break;
										case 2:
											if (link == null || link.equals("")) {
												ShareToWx(data, 1);
											} else {
												WXShareHelper.getInstance(mContext).shareUrl(link,imgUrl,title,desc,1);
											}
											break;
										case 3:
											if (link == null || link.equals("")) {
												ShareToQQ(data);
											}else{
												// Only this branch reports the share back through
												// ShareUtil.communityShare, and only when QQ reports
												// completion.
												QQShareHelper.getInstance(mContext).shareUrl(link,imgUrl, title, desc,new QQShareHelper.IUiListenerImpl(){
											        @Override  
											        public void onComplete(Object arg0) {  
											        	ShareUtil.communityShare(mContext, data.type, data.contentId);
											        }  	
												});
											}
											break;
										case 4:
											if (link == null || link.equals("")) {
												ShareToSina(data);
											}else{
												SinaShareHelper.getInstance(mContext).shareUrl(link,imgUrl,title,desc);
											}
											break;
									}
									// The count goes up once a detail map arrives, before any
									// platform result, whichever branch ran.
									data.shareN++;
									shareN.setText(getShareN(data));
								}
							}
							((BaseActivity)mContext).hideProgressDialog();
							return 0;
					}

					@Override
					public int onRequestError(int code, String msg) {
						((BaseActivity)mContext).hideProgressDialog();
						Common.ShowInfo(mContext, "分享失败，请稍后重试");
						return 0;
					}
				});
	}
	
	
	/**
	 * Default false leaves the IM entry out of the share sheet.
	 */
	public boolean canShareToIM(){
		return false;
	}
	/**
	 * Placeholder that only shows a toast; the ShareTo methods below do the same and are the
	 * fallbacks share uses when no link comes back.
	 */
	public void shareToIM(final CMContentModel data) {
		Common.ShowInfo(mContext, "开发中");
	}
	
	public void ShareToWx(final CMContentModel data ,int wxscenesession) {
		Common.ShowInfo(mContext, "开发中");
	}

	public void ShareToQQ(final CMContentModel data) {
		Common.ShowInfo(mContext, "开发中");
	}

	public void ShareToSina(final CMContentModel data) {
		Common.ShowInfo(mContext, "开发中");
	}
	

	
	/**
	 * Built by config from the item's comments, and left null until the first config on a layout
	 * with a barrage area.
	 */
	private List<BarrageModel> barrageDataList;
	public boolean hasBarrage(){
		return mAdapter.isHome();
	}
	
	
	/**
	 * Index of the last barrage shown. showBarrage advances it before use, so with 3 entries and
	 * showIndex 2 the next one shown is entry 0.
	 */
	private int showIndex;
	public boolean hasComments(){
		return barrageDataList != null&&barrageDataList.size()>0;
	}
	
	/**
	 * Barrage work happens only when the layout has a barrageLayout.
	 */
	public boolean showAble(){
		return barrageLayout != null ;
	}
	
	/**
	 * Adds barrage1 to barrage5 in order, so slot 1 means barrage2; a missing id adds null to the
	 * list.
	 */
	public void initBarrage(View convertView){
		barrageViewList = new ArrayList<View>();
		barrageLayout = (LinearLayout) convertView.findViewById(R.id.barrageLayout);
		barrageViewList.add((TextView) convertView.findViewById(R.id.barrage1));
		barrageViewList.add((TextView) convertView.findViewById(R.id.barrage2));
		barrageViewList.add((TextView) convertView.findViewById(R.id.barrage3));
		barrageViewList.add((TextView) convertView.findViewById(R.id.barrage4));
		barrageViewList.add((TextView) convertView.findViewById(R.id.barrage5));

	}
	
	/**
	 * Stops and hides every barrage view and frees all slots. It then picks a random start index,
	 * so the first showBarrage call shows the entry after it; with no comments showIndex stays -1.
	 */
	public void resetBarrage(){
		if(showAble()){
			for (int i = 0; i < barrageViewList.size(); i++) {
				View view = barrageViewList.get(i);
				view.clearAnimation();
				view.setVisibility(View.INVISIBLE);
			}
			barrageLayout.setVisibility(View.GONE);
			existMarginValues.clear();
			showIndex = -1;
			if(hasComments()){
				
				showIndex = (int) (Math.random()*barrageDataList.size());
			}

		}
	}
	
	/**
	 * Shows the next comment in turn, offering only slots 1 and 2, which are barrage2 and
	 * barrage3.
	 */
	public void showBarrage(){
		if(showAble()){
			if(barrageDataList!=null&&barrageDataList.size()>0){
				showIndex = (showIndex+1)%barrageDataList.size();
				showBarrage(barrageDataList.get(showIndex),new int[]{1,2});

			}
		}
	}
	
	/**
	 * Returns false when data is null or every offered slot is busy, and true once an animation
	 * has started.
	 */
	public boolean showBarrage(BarrageModel data, int[] showAreaIndex){
		if(showAble()){
			if( data == null){
				return false;
			}
			if(barrageLayout.getVisibility()!= View.VISIBLE){
				barrageLayout.setVisibility(View.VISIBLE);
			}

			final View view = getShowView(data, showAreaIndex);
			if(view==null){
				return false;
			}else{
					final String text2 = ((TextView) view).getText().toString();
					// The end x is the text width plus 30 dp to the left of zero, so the text
					// fully leaves the screen. For example, 200 px of text at 3x density gives
					// -200 - 90 = -290. The start x is the screen width, just off the right edge.
					int toX1 = -(int)((TextView) view).getPaint().measureText(text2) -Common.dip2px(mContext,30);//控件刚好移出屏幕左侧,再多留30dp
					int mScreenWith = Common.getScreenW(mContext);
					int fromX1 = mScreenWith;
					Animation anim = AnimationHelper.createTranslateAnim(mContext, fromX1, toX1, text2.length());
					anim.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
							
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// The tag holds the slot number set in getShowView. Set.remove takes
							// the boxed value, so removing it frees that slot for the next
							// barrage.
							int index = (Integer)view.getTag();
							existMarginValues.remove(index);
							view.setVisibility(View.INVISIBLE);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
							
									
						}
					});

					view.startAnimation(anim);
				return true;
				}
			}
			return false;
	}

	int i = 1;
	/**
	 * Returns null when every offered slot is busy. Otherwise it keeps drawing random slots until
	 * a free one comes up, which must end because at least one is free. It then marks the slot
	 * busy, tags the view with it, and applies the comment's color, size and text.
	 */
	private View getShowView(BarrageModel data, int[] showAreaIndex) {
		boolean hasPlace = false;
		for (int index : showAreaIndex) {
			if(!existMarginValues.contains(index)){
				hasPlace = true;
			}
		}
		i++;
		TextView view = null;
		if (hasPlace) {
			int index;
			do {
				index = (int) (Math.random()*showAreaIndex.length);
			} while (existMarginValues.contains(showAreaIndex[index]));
			existMarginValues.add(showAreaIndex[index]);
			view = (TextView) barrageViewList.get(showAreaIndex[index]);
			view.setTag(showAreaIndex[index]);
			
			view.setVisibility(View.VISIBLE);
			view.setTextColor(data.getColor());
			view.setTextSize(data.getFontSize());
			view.setText(data.text);
		}
		return view;
	}

}
