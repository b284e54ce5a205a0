/*
 * Plays one audio stream at a time with a MediaPlayer inside a started foreground service, driven
 * by intent actions that the static helpers and the notification buttons send to onStart. Each
 * action first updates the notification and then runs a player step (start, pause, play or
 * cancel), or forwards "next" to the registered callback. Static fields hold the play state, the
 * current item id, the list adapters to redraw and one callback, so other classes can read and
 * react without a reference to the service. START must come before the other actions, because it
 * stores the bundle and builds the notification that they use; if either is missing, the resulting
 * exception is caught in onStart, which then stops the service.
 */
package com.fz.ilucky.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import com.fz.ilucky.R;
import com.fz.ilucky.WelcomeActivity;
import com.fz.ilucky.adapter.community.CMContentListAdapter;
import com.fz.ilucky.community.music.MusicWindowManager;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.FZLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 音乐服务
 */
public class MusicService extends BaseForegroundService{

	/**
	 * Adapters asked to redraw the row for playMusicItemId after every play, pause or stop. The
	 * list is created on first add, and a duplicate add means that adapter is notified twice.
	 */
	private static List<CMContentListAdapter> notifyAdapterList;
	/**
	 * Every startForegroundCompat call uses this id, so each update replaces the one notification.
	 * It is also the request code of the content PendingIntent.
	 */
	static final int notifyId= 1000000;
	Notification notification;
	/**
	 * Id of the item whose row reflects the player state. A value of -1 means none, and
	 * updateAdapterView does nothing while it is -1.
	 */
	private static long playMusicItemId;

	private MediaPlayer musicPlayer;//音乐播放器
	private Bundle musicBundle;
    public static int TYPE_STOP = 0, TYPE_PLAYING=1, TYPE_PAUSE=2;
	/**
	 * Static, so that isPlaying and isPause work without a service instance. It defaults to
	 * TYPE_STOP, and start() leaves it unchanged until onPrepared calls play().
	 */
	private static int playState; //播放音乐状态
	private static MusicWindowManager.MusicServiceCallback mMusicServiceCallback;

	public static boolean isPlaying(){
		return playState == TYPE_PLAYING;
	}
	public static boolean isPause(){
		return playState == TYPE_PAUSE;
	}

	public static long getPlayMusicItemId() {
		return playMusicItemId;
	}
	public static void setPlayMusicItemId(long playMusicItemId) {
		MusicService.playMusicItemId = playMusicItemId;
	}

	public static void addAdapter(CMContentListAdapter mAdapter){
		if(notifyAdapterList == null){
			notifyAdapterList = new ArrayList<CMContentListAdapter>();
		}
		notifyAdapterList.add(mAdapter);
	}
	public static void removeAdapter(CMContentListAdapter mAdapter){
		if(notifyAdapterList != null){
			notifyAdapterList.remove(mAdapter);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means binding yields no interface, so the service is driven only through
		// startService intents.
		return null;
	}

	/** 停止播放音乐 */
	public static void cancelMusic(Context context){
		startService(context, "ACTION_MUSIC_CANCEL", null);
		FZLog.i("musicdev","cancelMusic");
	}

	/** 暂停播放音乐 */
	public static void pauseMusic(Context context){
		startService(context, "ACTION_MUSIC_PAUSE", null);
		FZLog.i("musicdev","pauseMusic");
	}

	/** 播放音乐 */
	public static void playMusic(Context context){
		startService(context, "ACTION_MUSIC_PLAY", null);
		FZLog.i("musicdev","playMusic");
	}

	/** 开始播放音乐 */
	public static void startMusic(Context context,Bundle musicBundle){
		startService(context,"ACTION_MUSIC_START",musicBundle);
		FZLog.i("musicdev","startMusic");
	}

	/**
	 * 开启服务</br> 
	 *       
	 * @param context
	 * @param action
	 * @param musicBundle 
	 */
	private static void startService(Context context,String action,Bundle musicBundle){
		// The action string is the command, and it must match a case in onStart. setClass makes
		// the intent explicit to this service.
		Intent intent = new Intent(action);
		if(musicBundle!=null){
			intent.putExtras(musicBundle);
		}
		intent.setClass(context, MusicService.class);
		context.startService(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The field is static and outlives an instance, so each new instance starts with no
		// current item.
		playMusicItemId = -1;
	}

	@SuppressWarnings("deprecation")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		try {
			// A null intent is ignored.
			if(intent == null){ return;}
			// An action with no matching case does nothing.
			switch(intent.getAction()){
			case "ACTION_MUSIC_START": //开始播放
				musicBundle = intent.getExtras();
				notificationStart();
				start();
				break;
			case "ACTION_MUSIC_PAUSE": //暂停播放
				notificationPause();
				pause();
				break;
			case "ACTION_MUSIC_PLAY":  //继续播放
				notificationPlay();
				play();
				break;
			case "ACTION_MUSIC_CANCEL": //取消播放
				// cancel() runs before the player is released, so stop() still finds a non-null
				// player and sets playState to TYPE_STOP.
				cancel();//停止播放
				notificationCancel();
				stopSelf(); //停止后台服务
				break;
			case "ACTION_MUSIC_NEXT": //播放下一首
				if(mMusicServiceCallback!=null){
					mMusicServiceCallback.next();
				}
				break;
			}
		} catch (Exception e) {
			// Each cleanup step has its own try, so that a failure in stop() still lets the
			// service release the player and stop itself.
			try {
				stop();
			} catch (Exception e2) {
			}
			try {
				notificationCancel();
				stopSelf();//异常则停止服务
			} catch (Exception e2) {
			}
		}
	}
	
	/**
	 * Releases and clears the MediaPlayer only. The notification is left as it is until
	 * stopForeground runs in onDestroy.
	 */
	private void notificationCancel(){
		if(musicPlayer!=null){
			musicPlayer.release();
			musicPlayer = null;
		}
	}

	private void notificationPlay(){
		// Shows the pause button while playing. The notification is then posted again under the
		// same id so that the changed RemoteViews take effect.
		notification.contentView.setViewVisibility(R.id.playBtn, View.GONE);
		notification.contentView.setViewVisibility(R.id.pauseBtn, View.VISIBLE);
		startForegroundCompat(notifyId, notification);
	}

	private void notificationPause(){
		notification.contentView.setViewVisibility(R.id.playBtn, View.VISIBLE);
		notification.contentView.setViewVisibility(R.id.pauseBtn, View.GONE);
		startForegroundCompat(notifyId, notification);
	}

	private void notificationStart(){
		notification = getNotification();
		startForegroundCompat(notifyId, notification);
	}
	
	/**
	 * 获取通知</br> 
	 *       
	 * @return 
	 */
	private Notification getNotification(){
		// Reads the bundle stored by START, and a null or empty name or singer becomes the
		// placeholder. A null bundle throws here, which onStart catches.
		String musicName = musicBundle.getString("MUSIC_NAME");
		String musicSinger = musicBundle.getString("MUSIC_SINGER");
		if(musicName == null || musicName.equals("")){
			musicName = "未知";
		}
		if(musicSinger == null || musicSinger.equals("")){
			musicSinger = "未知";
		}
		// The notification object is reused across tracks, so its ticker text is set for each
		// track.
		if(notification == null){
			notification = new Notification(R.drawable.icon_tts,"正在播放-"+musicName,System.currentTimeMillis());
		}
		notification.tickerText = "正在播放-"+musicName;
		notification.icon = R.drawable.icon_tts;
		// A fresh RemoteViews for each track, so that text and button visibility from the previous
		// track are not carried over.
		notification.contentView = new RemoteViews(getPackageName(), R.layout.notify_music);
		Intent callActivity=new Intent(Intent.ACTION_MAIN);
		callActivity.setClass(this, WelcomeActivity.class);
		callActivity.addCategory(Intent.CATEGORY_LAUNCHER);
		callActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		notification.contentIntent = PendingIntent.getActivity(this, notifyId, callActivity, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentView.setTextViewText(R.id.musicSinger, musicSinger);
		notification.contentView.setTextViewText(R.id.musicName, musicName);
		//暂停点击事件
		Intent intentPause = new Intent("ACTION_MUSIC_PAUSE");
		intentPause.setClass(this, MusicService.class);
		// Each of the four buttons gets its own request code (1 to 4). FLAG_UPDATE_CURRENT
		// refreshes a matching PendingIntent that already exists.
		PendingIntent pIntentPause = PendingIntent.getService(getApplicationContext(), 1, intentPause, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentView.setOnClickPendingIntent(R.id.pauseBtn, pIntentPause);
		//播放点击事件
		Intent intentPlay = new Intent(this, MusicService.class);
		intentPlay.setAction("ACTION_MUSIC_PLAY");
		PendingIntent pIntentPlay = PendingIntent.getService(getApplicationContext(), 2, intentPlay, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentView.setOnClickPendingIntent(R.id.playBtn, pIntentPlay);
		//播放下一首点击事件
		Intent intentNext = new Intent(this, MusicService.class);
		intentNext.setAction("ACTION_MUSIC_NEXT");
		PendingIntent pIntentNext = PendingIntent.getService(getApplicationContext(), 3, intentNext, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentView.setOnClickPendingIntent(R.id.nextBtn, pIntentNext);
		//停止点击事件
		Intent intentCancel = new Intent(this, MusicService.class);
		intentCancel.setAction("ACTION_MUSIC_CANCEL");
		PendingIntent pIntentCancel = PendingIntent.getService(getApplicationContext(), 4, intentCancel, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentView.setOnClickPendingIntent(R.id.cancelBtn, pIntentCancel);

		// The initial layout shows pause and hides play, because START leads straight into
		// playback.
		notification.contentView.setViewVisibility(R.id.playBtn, View.GONE);
		notification.contentView.setViewVisibility(R.id.pauseBtn, View.VISIBLE);
		notification.contentView.setViewVisibility(R.id.cancelBtn, View.VISIBLE);
		return notification;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		FZLog.i("musicdev","musicService onUnbind");
		if(musicPlayer!=null){
			musicPlayer.stop();
			musicPlayer.release();
			musicPlayer = null;
		}
		playMusicItemId = -1;
		playState = TYPE_STOP;
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		FZLog.i("musicdev","musicService onDestroy");
		super.onDestroy();
		// The static state is reset so that isPlaying() reports false once the service is gone.
		if(musicPlayer!=null){
			musicPlayer.stop();
			musicPlayer.release();
			musicPlayer = null;
		}
		playMusicItemId = -1;
		playState = TYPE_STOP;
		stopForeground(true);//移除前台通知
	}
	
	private void start(){
		// Stopping first redraws the old item's row and resets the shared id before the new track
		// begins.
		stop();
		String musicUrl = musicBundle.getString("MUSIC_URL"); 
		Uri uri = Uri.parse(musicUrl);
		try {
			musicPlayer = getMusicPlayer();
			musicPlayer.setDataSource(this, uri); 
			// prepareAsync returns at once, and playback starts later when onPrepared calls
			// play().
			musicPlayer.prepareAsync();
			musicPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					play();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			// The failed item id is set before stop(), so stop() redraws that row and only then
			// resets the id to -1. For example, with item 42, adapters redraw 42 and then the id
			// becomes -1. MUSIC_ITEM_ID must parse as a long, or the exception reaches onStart.
			playMusicItemId = Long.parseLong(musicBundle.getString("MUSIC_ITEM_ID"));
			notificationCancel();
			stop();
			if(mMusicServiceCallback!=null){
				mMusicServiceCallback.error();
				FZLog.i("MusicWindowManager", "播放音乐失败--"+musicBundle.getString("MUSIC_URL"));
			}else{
				Common.ShowInfo(this, "播放音乐失败");
			}
		}
	}

	/**
	 * A player that already exists is reset to the idle state, which allows setDataSource again.
	 * Its listeners, attached only when it was created, stay in place.
	 */
	private MediaPlayer getMusicPlayer(){
		MediaPlayer musicPlayer;
		if(this.musicPlayer!=null){
			this.musicPlayer.reset();
			musicPlayer = this.musicPlayer;
		}else{
			musicPlayer = new MediaPlayer();
			musicPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// stop() runs while the player still exists, so playState becomes TYPE_STOP
					// before the player is released.
					stop();
					notificationCancel();
					if(mMusicServiceCallback!=null){
						mMusicServiceCallback.complete();
					}
				}
			});
			musicPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					playMusicItemId = Long.parseLong(musicBundle.getString("MUSIC_ITEM_ID"));
					notificationCancel();
					stop();
					if(mMusicServiceCallback!=null){
						mMusicServiceCallback.error();
						FZLog.i("MusicWindowManager", "播放音乐失败--"+musicBundle.getString("MUSIC_URL"));
					}else{
						Common.ShowInfo(MusicService.this, "播放音乐失败");
					}
					// Returning true marks the error as handled, so MediaPlayer does not also call
					// the completion listener.
					return true;
				}
			});
		}
		return musicPlayer;
	}

	private void play(){
		FZLog.i("musicdev","music play");
		// playState changes only when there is a player. The item id and the adapter redraw still
		// use musicBundle, so PLAY before any START throws here.
		if(musicPlayer!=null){
			playState = TYPE_PLAYING;
			musicPlayer.start();
		}
		playMusicItemId = Long.parseLong(musicBundle.getString("MUSIC_ITEM_ID"));
		updateAdapterView();
	}

	private void pause(){
		FZLog.i("musicdev","music pause");
		if(musicPlayer!=null){
			playState = TYPE_PAUSE;
			musicPlayer.pause();
		}
		updateAdapterView();
	}

	private void stop(){
		FZLog.i("musicdev","music stop");
		if(musicPlayer!=null){
			playState = TYPE_STOP;
			musicPlayer.stop();
		}
		updateAdapterView();
		// The id is reset after the redraw, so adapters still receive the id of the item that just
		// stopped.
		playMusicItemId = -1;
	}

	private void cancel(){
		FZLog.i("musicdev","music cancel");
		stop();
		if(mMusicServiceCallback!=null){
			mMusicServiceCallback.close();
		}
	}

	private void updateAdapterView(){
		if(notifyAdapterList!=null&&notifyAdapterList.size()>0){
			for(CMContentListAdapter adapter:notifyAdapterList){
				// Skipped while the id is -1, so calling stop() a second time redraws nothing.
				if(adapter!=null&&playMusicItemId>-1){
					adapter.updateViewByMusicItemId(playMusicItemId);
				}
			}
		}
	}

	/**
	 * Only one callback is kept, and setting a new one replaces the previous callback.
	 */
	public static void setMusicServiceCallback(MusicWindowManager.MusicServiceCallback mMusicServiceCallback) {
		MusicService.mMusicServiceCallback = mMusicServiceCallback;
	}

	public static void removeMusicServiceCallback() {
		MusicService.mMusicServiceCallback = null;
	}

}
