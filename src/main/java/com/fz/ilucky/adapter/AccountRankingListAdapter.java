/*
 * Turns a list of string maps into ranked rows showing avatar, nickname, rank badge, view, like
 * and reward counts, and an amount whose label depends on list_type. Rows reuse their child views
 * through a ViewHolder kept in the row's tag. Tapping the avatar opens a user profile, and the
 * reward area opens a reward screen. Tapping the like area sends a praise request through SysEng.
 * The reply updates the like count and icon only if that row still shows the same user, which is
 * checked against the userId stored as the count view's tag.
 */
package com.fz.ilucky.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.syseng.SysEng;
import com.fz.ilucky.R;
import com.fz.ilucky.community.UserInfoActivity;
import com.fz.ilucky.community.UserInfoRewardActivity;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.INotifRequestChanged;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class AccountRankingListAdapter extends BaseListAdapter<Map<String, String>> {
	public ImageLoader imageLoader = ImageLoader.getInstance();;
	Context context;
	Drawable attentionDrawable;
	Drawable unattentionDrawable;
	Drawable rewardedDrawable;
	Drawable unrewardDrawable;
	/**
	 * Avatars are cropped to a circle and cached in memory and on disk. The default avatar shows
	 * while loading and whenever the URL is empty.
	 */
	public DisplayImageOptions headOptions;
	/**
	 * Chooses the amount label: 1 and 2 show the earnings label, and 3 shows the prize label. Any
	 * other value leaves the amount views as the recycled row last had them.
	 */
	public int list_type;

	public AccountRankingListAdapter(Context context) {
		super(context);
		this.context = context;
		headOptions = new DisplayImageOptions.Builder()
		.displayer(new CircleBitmapDisplayer())
		.showImageForEmptyUri(R.drawable.avatar_default)
		.showImageOnLoading(R.drawable.avatar_default)
		.imageScaleType(ImageScaleType.EXACTLY)
		.cacheInMemory(true)
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.delayBeforeLoading(0).cacheOnDisk(true).build();
		// Loaded once and shared by every row. The attention pair marks the like state on greatN,
		// and the rewarded pair marks the reward state on rewardN.
		attentionDrawable = context.getResources().getDrawable(R.drawable.op_attention);//已关注
		unattentionDrawable = context.getResources().getDrawable(R.drawable.op_unattention);//未关注
		rewardedDrawable = context.getResources().getDrawable(R.drawable.op_rewarded);//已赞赏
		unrewardDrawable = context.getResources().getDrawable(R.drawable.op_unreward);//赞赏
	}

	private class ViewHolder {
		public TextView nickname;
		public TextView topLabelText;
		public ImageView headIconUrl;
		public TextView viewN;
		public TextView greatN;
		public TextView rewardN;
		public View greatLayout;
		public View rewardLayout;
		public TextView amountTypeText;
		public TextView amountText;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Map<String, String> mapitem = getItem(position);
		ViewHolder localViewHolder;
		if (convertView == null) {
			localViewHolder = new ViewHolder();
			convertView = getInflater().inflate(R.layout.item_account_ranking_list, null);
			localViewHolder.nickname = (TextView) convertView.findViewById(R.id.nickname);
			localViewHolder.headIconUrl = (ImageView) convertView.findViewById(R.id.headIconUrl);
			localViewHolder.topLabelText = (TextView) convertView.findViewById(R.id.topLabelText);
			localViewHolder.viewN = (TextView) convertView.findViewById(R.id.viewN);
			localViewHolder.greatN = (TextView) convertView.findViewById(R.id.greatN);
			localViewHolder.rewardN = (TextView) convertView.findViewById(R.id.rewardN);
			localViewHolder.greatLayout = convertView.findViewById(R.id.greatLayout);
			localViewHolder.rewardLayout = convertView.findViewById(R.id.rewardLayout);
			localViewHolder.amountTypeText = (TextView) convertView.findViewById(R.id.amountTypeText);
			localViewHolder.amountText = (TextView) convertView.findViewById(R.id.amountText);
			convertView.setTag(localViewHolder);
		} else {
			localViewHolder = (ViewHolder) convertView.getTag();
		}

		if (mapitem != null) {
			localViewHolder = (ViewHolder) convertView.getTag();

			String headUrl=mapitem.get("userHeadUrl");  
			//加载头像 
			imageLoader.displayImage(headUrl, localViewHolder.headIconUrl, headOptions);
			final String userId = mapitem.get("userId");
			final String nickName = mapitem.get("nickName");
			localViewHolder.nickname.setText(nickName);
			// The listener is set again on every bind so a recycled row captures the current
			// userId. Taps are ignored when the userId is null or empty.
			localViewHolder.headIconUrl.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(StringUtils.isNotEmpty(userId)) {
						UserInfoActivity.showActivity(context, userId, nickName);
					}
				}
			});

			// The rank is position+1. Only positions 0, 1 and 2 get their own badges, so position
			// 5 shows "6" on the shared fourth background.
			localViewHolder.topLabelText.setText(String.valueOf(position+1));
			if(position==0) {
				localViewHolder.topLabelText.setBackgroundResource(R.drawable.account_ranking_top_1);
			} else if(position==1) {
				localViewHolder.topLabelText.setBackgroundResource(R.drawable.account_ranking_top_2);
			} else if(position==2) {
				localViewHolder.topLabelText.setBackgroundResource(R.drawable.account_ranking_top_3);
			} else {
				localViewHolder.topLabelText.setBackgroundResource(R.drawable.account_ranking_top_4);
			}

			String viewCount = mapitem.get("viewCount");
			// A missing or non-numeric greatCount or rewardCount counts as zero.
			final int greatCount = parseCount(mapitem.get("greatCount"));
			// Only the exact string "1" counts as already liked; null or any other value shows the
			// un-liked icon.
			boolean greatTo = "1".equals(mapitem.get("greatTo"));
			final int rewardCount = parseCount(mapitem.get("rewardCount"));
			boolean rewardTo = "1".equals(mapitem.get("rewardTo"));
			// viewCount is shown as the raw string and blanked only when it is null, empty or
			// exactly "0", so "00" would still be shown.
			if (StringUtils.isNotEmpty(viewCount) && !"0".equals(viewCount)) {
				localViewHolder.viewN.setText(viewCount);
			} else {
				localViewHolder.viewN.setText("");
			}

			// Zero and negative counts blank the text, so a parsed "-3" shows nothing.
			if (greatCount > 0) {
				localViewHolder.greatN.setText(String.valueOf(greatCount));
			} else {
				localViewHolder.greatN.setText("");
			}

			if (rewardCount > 0) {
				localViewHolder.rewardN.setText(String.valueOf(rewardCount));
			} else {
				localViewHolder.rewardN.setText("");
			}

			//按钮状态
			localViewHolder.greatN.setCompoundDrawablesWithIntrinsicBounds(greatTo ? attentionDrawable : unattentionDrawable, null, null, null);//点赞
			localViewHolder.rewardN.setCompoundDrawablesWithIntrinsicBounds(rewardTo ? rewardedDrawable : unrewardDrawable, null, null, null);//打赏

			// Tagging the count view with userId lets the asynchronous praise reply check that
			// this recycled view still belongs to the same user before updating it.
			final TextView finalGreatN = localViewHolder.greatN;
			finalGreatN.setTag(userId);
			localViewHolder.greatLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// greatCount is the value captured at bind time and serves only as the
					// fallback when the reply carries no usable count.
					UserInfoPraise(finalGreatN, userId, greatCount);
				}
			});

			localViewHolder.rewardLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					UserInfoRewardActivity.show(context, userId, nickName);
				}
			});

			String amount = mapitem.get("amount");
			switch (list_type) {
			case 1:
				localViewHolder.amountTypeText.setText("收益(元)");
				localViewHolder.amountText.setText(amount);
				break;
			case 2:
				localViewHolder.amountTypeText.setText("收益(元)");
				localViewHolder.amountText.setText(amount);
				break;
			case 3:
				localViewHolder.amountTypeText.setText("奖金(元)");
				localViewHolder.amountText.setText(amount);
				break;
			default:
				break;
			}
		} else {
			convertView = null;
		}
		return convertView;
	}

	/**
	 * Integer.parseInt throws NumberFormatException for null as well as for text, so "12" gives
	 * 12, while "" and null give 0.
	 */
	private static int parseCount(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 给用户点赞
	 * @param targetUid 用户ID
	 */
	private void UserInfoPraise(final TextView greatN, final String targetUid, final int count) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("targetUid", targetUid);
		// The request carries only targetUid. SysEng reports back through onRequestFinish or
		// onRequestError.
		SysEng.getInstance().requestUrl(context, ApiAddressHelper.getCommunityUserInfoPraise(), param, new INotifRequestChanged() {
			@Override
			public int onRequestFinish(int retCode, Map<String, Object> value, String Json, Map<String, String> param) {
				// retCode 0 is treated as success. The tag comparison drops the reply if the view
				// has been rebound to another user while the request was in flight.
				if (retCode == 0 && StringUtils.equals(targetUid, (String) greatN.getTag())) {
					@SuppressWarnings("unchecked")
					Map<String, String> detailMap = (HashMap<String, String>) value.get("detail");
					// If the reply's greatCount is missing or not numeric, the bind-time count
					// stays; a row bound with 4 keeps showing 4.
					int greatCount = count;
					try {
						greatCount = Integer.parseInt(detailMap.get("greatCount"));
					} catch (Exception e) {
					}
					if (greatCount > 0) {
						greatN.setText(String.valueOf(greatCount));
					} else {
						greatN.setText("");
					}

					// The icon follows the server's praiseStatus rather than flipping the old
					// local state, so the like state shown matches the reply.
					boolean greatTo = "1".equals(detailMap.get("praiseStatus"));
					greatN.setCompoundDrawablesWithIntrinsicBounds(greatTo ? attentionDrawable : unattentionDrawable, null, null, null);//点赞
				}
				return 0;
			}

			@Override
			public int onRequestError(int retCode, String msg) {
				Common.ShowInfo(context, msg);
				return 0;
			}
		});
	}
}
