package com.fz.ilucky.utils;

import com.fz.ilucky.R;

/**
 * Title and icon of each channel type, indexed by Constants.TYPE_CHANNEL_CONTENT_* (0..11).
 */
public class Const {

	private static final String[] CHANNEL_TITLES = { "打卡", "文本", "图文", "音乐", "电影", "福袋", "礼品",
			"游戏", "视频", "任务", "问答", "投票" };

	private static final int[] CHANNEL_ICONS = { R.drawable.community_daka, R.drawable.community_wenzi,
			R.drawable.community_tuwen, R.drawable.community_yinyue, R.drawable.community_dianying,
			R.drawable.community_fudai, R.drawable.community_lipin, R.drawable.community_youxi,
			R.drawable.community_shipin, R.drawable.community_task, R.drawable.community_qa,
			R.drawable.community_vote };

	/**
	 * An unknown type gives "".
	 */
	public static String getChannelTitle(int type) {
		return type >= 0 && type < CHANNEL_TITLES.length ? CHANNEL_TITLES[type] : "";
	}

	/**
	 * An unknown type gives the generic create-channel icon.
	 */
	public static int getChannelIcon(int type) {
		return type >= 0 && type < CHANNEL_ICONS.length ? CHANNEL_ICONS[type] : R.drawable.createcommunity_icon;
	}
}
