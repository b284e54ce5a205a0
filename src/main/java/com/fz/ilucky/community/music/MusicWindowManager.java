package com.fz.ilucky.community.music;

import android.content.Context;
import android.os.Bundle;

import com.fz.ilucky.model.CMContentModel;
import com.fz.ilucky.service.MusicService;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.Constants;

/**
 * Starts music items on MusicService and answers its callbacks: "next" and a finished track
 * play the next item of the play list, closing the notification ends the list.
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
		LinkedListPlayList.setChannel(channelId);
		LinkedListPlayList.play(item);
		start(item);
	}

	/**
	 * The list now belongs to channelId; item, the one playing, keeps playing.
	 */
	public void changePlayList(CMContentModel item, String channelId) {
		if (item != null) {
			LinkedListPlayList.setChannel(channelId);
		}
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
