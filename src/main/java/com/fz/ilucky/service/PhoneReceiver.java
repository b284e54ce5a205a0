/*
 * Pauses playing music when a call is placed or an incoming call rings. An outgoing-call broadcast
 * pauses music directly. Any other broadcast registers this instance's call-state listener with
 * TelephonyManager, first unregistering the listener that a previous instance left in the static
 * field, so that one listener stays active. Ringing pauses playback, while the idle and off-hook
 * states only print.
 */
package com.fz.ilucky.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.fz.ilucky.utils.FZLog;

/**
 * 电话接收
 */
public class PhoneReceiver extends BroadcastReceiver{
	private static PhoneStateListener registeredListener;
	Context context;
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		FZLog.i("PhoneReceiver", "action" + intent.getAction());
		if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
			// 如果是去电（拨出）
			intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
			if(MusicService.isPlaying()){
				MusicService.pauseMusic(context);
			}
		} else {
			// 监听来电状态
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Receiver instances are created per broadcast, so the static field is the only link
			// to the earlier listener.
			if (registeredListener != null) {
				tm.listen(registeredListener, PhoneStateListener.LISTEN_NONE);
			}
			registeredListener = listener;
			tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
		}
	}
	/**
	 * The listener uses the context stored by the onReceive call that registered it.
	 */
	PhoneStateListener listener = new PhoneStateListener() {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {//state 当前状态 incomingNumber,貌似没有去电的API
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				System.out.println("挂断");
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				System.out.println("接听");
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				if(MusicService.isPlaying()){
					MusicService.pauseMusic(context);
				}
				System.out.println("响铃:来电号码" + incomingNumber);
				// 输出来电号码
				break;
			}
		}
	};
}
