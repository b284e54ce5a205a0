package com.fz.ilucky.community.music;

import android.text.TextUtils;

import com.fz.ilucky.model.CMContentModel;

import java.util.LinkedList;
import java.util.List;

/**
 * The music items of one channel ("0" for the home list): the ones started there, until the
 * channel's songs arrive from the server, and the one playing now.
 */
public class LinkedListPlayList {

	private static final LinkedList<CMContentModel> list = new LinkedList<CMContentModel>();
	private static String channelId;
	private static CMContentModel playingItem;

	public static CMContentModel getPlayingItem() {
		return playingItem;
	}

	/**
	 * Makes item the playing one, adding it to the list.
	 */
	static void play(CMContentModel item) {
		if (!list.contains(item)) {
			list.add(item);
		}
		playingItem = item;
	}

	/**
	 * Moves the list to another channel, keeping only the playing item.
	 */
	static void setChannel(String channelId) {
		if (!TextUtils.equals(channelId, LinkedListPlayList.channelId)) {
			LinkedListPlayList.channelId = channelId;
			list.clear();
			if (playingItem != null) {
				list.add(playingItem);
			}
		}
	}

	/**
	 * The channel's songs, as the server lists them, become the list when it still belongs to
	 * channelId; the playing item keeps its place (at the top when the server has it no more).
	 */
	static void setList(String channelId, List<CMContentModel> items) {
		if (!TextUtils.equals(channelId, LinkedListPlayList.channelId)) {
			return;
		}
		list.clear();
		for (CMContentModel item : items) {
			list.add(playingItem != null && TextUtils.equals(item.id, playingItem.id) ? playingItem : item);
		}
		if (playingItem != null && !list.contains(playingItem)) {
			list.addFirst(playingItem);
		}
	}

	/**
	 * The item after the playing one, going round to the first; null when there is no other.
	 */
	static CMContentModel next() {
		int index = list.indexOf(playingItem);
		if (index < 0 || list.size() < 2) {
			return null;
		}
		return list.get((index + 1) % list.size());
	}

	static void stop() {
		playingItem = null;
	}
}
