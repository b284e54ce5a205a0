package com.fz.ilucky.community.music;

import android.content.Context;
import android.os.Bundle;

import com.framework.syseng.SysEng;
import com.fz.ilucky.model.CMContentModel;
import com.fz.ilucky.service.MusicService;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.Constants;
import com.fz.ilucky.utils.INotifRequestChanged;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts music items on MusicService and answers its callbacks: "next" and a finished track
 * play the next item of the play list (the channel's songs), closing the notification ends the
 * list.
 */
public class MusicWindowManager {

	public interface MusicServiceCallback {
		void next();

		void error();

		void complete();

		void close();
	}

	private static MusicWindowManager instance;

	private Context context;

	/**
	 * Whether the app is on screen; a failed track is only reported then.
	 */
	private boolean isForeground = true;

	private MusicWindowManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized MusicWindowManager getInstance(Context context) {
		if (instance == null) {
			instance = new MusicWindowManager(context);
		}
		return instance;
	}

	/**
	 * Plays item (name mediaName, singer mediaPersion, file mediaDlUrl) as part of the channel's
	 * list.
	 */
	public void playMusic(CMContentModel item, String channelId) {
		LinkedListPlayList.play(item);
		LinkedListPlayList.setChannel(channelId);
		start(item);
		requestPlayList(channelId);
	}

	/**
	 * The list now belongs to channelId; item, the one playing, keeps playing.
	 */
	public void changePlayList(CMContentModel item, String channelId) {
		if (item != null) {
			LinkedListPlayList.setChannel(channelId);
			requestPlayList(channelId);
		}
	}

	/**
	 * Asks for the channel's songs (community/getMusicList); when they come, they become the play
	 * list. Without them the list stays as it is.
	 */
	private void requestPlayList(final String channelId) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("channelId", channelId);
		SysEng.getInstance().requestUrl(context, ApiAddressHelper.getCommunityGetMusicList(), param, new INotifRequestChanged() {
			@Override
			@SuppressWarnings("unchecked")
			public int onRequestFinish(int retCode, Map<String, Object> value, String Json, Map<String, String> param) {
				Object detail = value.get("detail");
				if (retCode == 0 && detail instanceof Map && ((Map<String, Object>) detail).get("musicList") != null) {
					List<CMContentModel> items = new ArrayList<CMContentModel>();
					for (Map<String, Object> map : (List<Map<String, Object>>) ((Map<String, Object>) detail).get("musicList")) {
						items.add(CMContentModel.fromChannelListMap(map));
					}
					LinkedListPlayList.setList(channelId, items);
				}
				return 0;
			}

			@Override
			public int onRequestError(int code, String msg) {
				return 0;
			}
		});
	}

	public void foreground() {
		isForeground = true;
	}

	public void background() {
		isForeground = false;
	}

	private void start(CMContentModel item) {
		Bundle bundle = new Bundle();
		bundle.putString(Constants.ExtraKey.MUSIC_ITEM_ID, item.id);
		bundle.putString(Constants.ExtraKey.MUSIC_URL, item.mediaDlUrl);
		bundle.putString(Constants.ExtraKey.MUSIC_NAME, item.mediaName);
		bundle.putString(Constants.ExtraKey.MUSIC_SINGER, item.mediaPersion);
		MusicService.setMusicServiceCallback(callback);
		MusicService.startMusic(context, bundle);
	}

	private MusicServiceCallback callback = new MusicServiceCallback() {
		@Override
		public void next() {
			CMContentModel item = LinkedListPlayList.next();
			if (item != null) {
				LinkedListPlayList.play(item);
				start(item);
			}
		}

		@Override
		public void error() {
			if (isForeground) {
				Common.ShowInfo(context, "播放音乐失败");
			}
		}

		@Override
		public void complete() {
			next();
		}

		@Override
		public void close() {
			LinkedListPlayList.stop();
		}
	};
}
