/*
 * Drives the chat detail list and one shared voice player. getView picks one of nine row holders
 * by the model's view type, inflates it once and reuses it from the view tag. Voice playback keeps
 * a single MediaPlayer and records the item id being played in playItemId. playVoice, stopVoice
 * and the player callbacks change that id and then call updateView to redraw only the affected row
 * if it is on screen. onDestory releases the player and should be the last call.
 */
package com.fz.ilucky.adapter.community.im;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fz.ilucky.adapter.BaseListAdapter;
import com.fz.ilucky.model.ConversationDetailModel;
import com.fz.ilucky.service.MusicService;
import com.fz.ilucky.utils.Common;

public class ConversationDetailAdapter extends BaseListAdapter<ConversationDetailModel> {

	public static final int TYPE_SEND_MESSAGE = 0; // 文字消息
	public static final int TYPE_RECV_MESSAGE = 1; // 文字消息
	public static final int TYPE_SEND_IMAGE = 2; // 图片
	public static final int TYPE_RECV_IMAGE = 3; // 图片
	public static final int TYPE_SEND_VOICE = 4; // 语音
	public static final int TYPE_RECV_VOICE = 5; // 语音
	public static final int TYPE_SEND_SHARE = 6; // 分享
	public static final int TYPE_RECV_SHARE = 7; // 分享
	public static final int TYPE_REVOKE = 8; // 撤销

	/**
	 * Covers type codes 0 to 8. ListView requires every getItemViewType result to be below this
	 * count, so a new message type needs a new constant and a larger count.
	 */
	private static final int TYPE_MAX_COUNT = 9; // 最大个数,含所有消息类型
	Context mContext;
	/**
	 * Used only by updateView to find rows that are on screen.
	 */
	ListView listView;

	/**
	 * 初始化语音播放器.
	 */
	private void initVociePlayer() {
		// -1 means no item is selected for playback, and every stop path resets it to this value.
		playItemId = -1;
		voicePlayer = new MediaPlayer();
		voicePlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Only start if the voice was not stopped while it was preparing.
				if (playItemId != -1) {
					mp.start();
				}
			}
		});
		voicePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				stopVoice();
			}
		});
		// Returning false marks the error as unhandled, so MediaPlayer also calls the completion
		// listener and stopVoice may run twice for one failure.
		voicePlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				stopVoice();
				return false;
			}
		});
	}

	/**
	 * onDestory releases this and sets it to null, and playVoice and stopVoice use it without a
	 * null check, so they must not be called after that.
	 */
	public MediaPlayer voicePlayer;
	/**
	 * Holds the getItemId value of the item being prepared or played, not its list position, or -1
	 * when idle.
	 */
	public long playItemId;

	public ConversationDetailAdapter(Context context, ListView list) {
		super(context);
		mContext = context;
		listView = list;
		// The player must exist before any row is bound, because stopVoice and playVoice use it
		// directly.
		initVociePlayer();
	}

	/**
	 * 返回不同项目的类型
	 */
	@Override
	public int getItemViewType(int position) {
		// The model decides the row layout and must return one of the TYPE_ constants, 0 through
		// 8.
		return getItem(position).getViewType();
	}

	/**
	 * 返回类型数量
	 */
	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT; // 不同项目的布局的总数
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		ConversationBaseHolder holder;

		// A non-null convertView comes from a row of the same view type, so its tagged holder
		// already matches this layout.
		if (convertView == null) {
			switch (type) {
			case TYPE_SEND_MESSAGE:
				holder = new ConversationSendMessageHolder(getContext());
				break;
			case TYPE_RECV_MESSAGE:
				holder = new ConversationRecvMessageHolder(getContext());
				break;
			case TYPE_SEND_IMAGE:
				holder = new ConversationSendImageHolder(getContext());
				break;
			case TYPE_RECV_IMAGE:
				holder = new ConversationRecvImageHolder(getContext());
				break;
			case TYPE_SEND_VOICE:
				holder = new ConversationSendVoiceHolder(getContext());
				break;
			case TYPE_RECV_VOICE:
				holder = new ConversationRecvVoiceHolder(getContext());
				break;
			case TYPE_RECV_SHARE:
				holder = new ConversationRecvShareHolder(getContext());
				break;
			case TYPE_SEND_SHARE:
				holder = new ConversationSendShareHolder(getContext());
				break;
			case TYPE_REVOKE:
				holder = new ConversationBaseRevokeHolder(getContext());
				break;
			// Unknown type codes fall back to the sent-text layout.
			default:
				holder = new ConversationSendMessageHolder(getContext());
				break;
			}
			convertView = holder.inflaterContentView();
			// The tag keeps the holder so later recycles of this view skip inflation.
			convertView.setTag(holder);
			holder.adapter = this;
		} else {
			holder = (ConversationBaseHolder) convertView.getTag();
		}

		// Position and model are rebound on every call, for new and recycled views alike.
		holder.position = position;
		holder.config(getItem(position));

		return convertView;
	}

	/**
	 * 更新某个item的view,
	 * 
	 * @param dataPostion
	 */
	public void updateView(int dataPostion) {
		// Data positions exclude header views and ListView positions include them. With one
		// header, data item 4 is list position 5, and if the first visible position is 3 its view
		// is child 2.
		int listItemPostion = dataPostion + listView.getHeaderViewsCount();
		int firstPostion = listView.getFirstVisiblePosition();
		int lastPostion = listView.getLastVisiblePosition();
		// 判定范围
		if (listItemPostion > 0 && listItemPostion >= firstPostion
				&& listItemPostion <= lastPostion) {
			View conversationView = listView.getChildAt(listItemPostion
					- firstPostion);
			ConversationBaseHolder holder = (ConversationBaseHolder) conversationView
					.getTag();
			if (holder != null) {
				holder.config(getItem(dataPostion));
			}
		}
	}

	/**
	 * 是否正在播放语音.
	 * 
	 * @param newPosition
	 */
	public boolean isVoicePlaying(int newPosition) {
		// Compares ids, so it reports the row chosen for playback, even while prepareAsync is
		// still running, not whether audio is sounding.
		if (playItemId == getItemId(newPosition)) {
			return true;
		}
		return false;
	}

	/**
	 * 播放指定的voice.
	 * 
	 * @param newPosition
	 */
	public void playVoice(int newPosition) {
		// 先停止播放
		stopVoice(); // 停止
		stopMusic();
		// 识别声音地址
		ConversationDetailModel conversitionDetailModel = getItem(newPosition);
		String mediaUrl = conversitionDetailModel.media;

		Uri uri = Uri.parse(mediaUrl);

		// 播放
		try {
			// The id is set before prepareAsync because the prepared listener starts playback only
			// while playItemId is not -1.
			playItemId = getItemId(newPosition);
			// reset returns the player to the idle state, which setDataSource needs after an
			// earlier playback.
			voicePlayer.reset();
			voicePlayer.setDataSource(getContext(), uri);
			voicePlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			// Clears the id set above and redraws that row before the failure message is shown.
			stopVoice();
			Common.ShowInfo(mContext, "播放失败");
		}
	}

	/**
	 * 停止语音播放.
	 */
	public void stopVoice() {
		// stop runs only while the player is playing. A player that is still preparing is left
		// alone, and the cleared id keeps the prepared listener from starting it.
		if (voicePlayer.isPlaying()) {
			voicePlayer.stop();
		}
		// The position is looked up before the id is cleared. The id is cleared before the redraw
		// so that isVoicePlaying returns false for that row.
		int postion = getPositionByItemId(playItemId);
		playItemId = -1;
		updateView(postion);
	}

	public void stopMusic() {
		// Background music is cancelled so it does not overlap the voice message.
		MusicService.cancelMusic(getContext());
	}

	/**
	 * Releases the native player and should run once, when the owning screen is destroyed.
	 */
	public void onDestory() {
		try {
			if (null != voicePlayer) {
				voicePlayer.release();
				voicePlayer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
