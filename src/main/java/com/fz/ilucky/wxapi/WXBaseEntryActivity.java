package com.fz.ilucky.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen WeChat returns to after a share, a sign-in or a payment: hands the answer to the
 * registered observers and closes. WXShareHelper also reports to its observers when WeChat
 * cannot be asked at all.
 */
public class WXBaseEntryActivity extends Activity implements IWXAPIEventHandler {

	public interface SendMessageResultObserver {
		void sendMessageSuccess();

		void sendMessageFail(String msg);

		void sendMessageCancel();
	}

	public interface AuthResultObserver {
		void authSuccess(SendAuth.Resp resp);

		void authFail(String msg);

		void authCancel();
	}

	public interface PayResultObserver {
		void paySuccess();

		void payFail(String msg);

		void payCancel();
	}

	private static final List<SendMessageResultObserver> sendMessageObservers = new ArrayList<SendMessageResultObserver>();
	private static final List<AuthResultObserver> authObservers = new ArrayList<AuthResultObserver>();
	private static final List<PayResultObserver> payObservers = new ArrayList<PayResultObserver>();

	public static void addSendMessageResultObserver(SendMessageResultObserver observer) {
		if (!sendMessageObservers.contains(observer))
			sendMessageObservers.add(observer);
	}

	public static void removeSendMessageResultObserver(SendMessageResultObserver observer) {
		sendMessageObservers.remove(observer);
	}

	public static void addAuthResultObserver(AuthResultObserver observer) {
		if (!authObservers.contains(observer))
			authObservers.add(observer);
	}

	public static void removeAuthResultObserver(AuthResultObserver observer) {
		authObservers.remove(observer);
	}

	public static void addPayResultObserver(PayResultObserver observer) {
		if (!payObservers.contains(observer))
			payObservers.add(observer);
	}

	public static void removePayResultObserver(PayResultObserver observer) {
		payObservers.remove(observer);
	}

	static void notifySendMessageFail(String msg) {
		for (SendMessageResultObserver o : new ArrayList<SendMessageResultObserver>(sendMessageObservers))
			o.sendMessageFail(msg);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAPIFactory.createWXAPI(this, WXShareHelper.APP_ID).handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		WXAPIFactory.createWXAPI(this, WXShareHelper.APP_ID).handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		boolean ok = resp.errCode == BaseResp.ErrCode.ERR_OK;
		boolean cancel = resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL;
		if (resp instanceof SendAuth.Resp) {
			for (AuthResultObserver o : new ArrayList<AuthResultObserver>(authObservers)) {
				if (ok) o.authSuccess((SendAuth.Resp) resp);
				else if (cancel) o.authCancel();
				else o.authFail(resp.errStr);
			}
		} else if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			for (PayResultObserver o : new ArrayList<PayResultObserver>(payObservers)) {
				if (ok) o.paySuccess();
				else if (cancel) o.payCancel();
				else o.payFail(resp.errStr);
			}
		} else {
			for (SendMessageResultObserver o : new ArrayList<SendMessageResultObserver>(sendMessageObservers)) {
				if (ok) o.sendMessageSuccess();
				else if (cancel) o.sendMessageCancel();
				else o.sendMessageFail(resp.errStr);
			}
		}
		finish();
	}
}
