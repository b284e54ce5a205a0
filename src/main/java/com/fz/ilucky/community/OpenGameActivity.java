/*
 * Shows a game web page for a channel and lets the user share a screenshot of it into that
 * channel. A share button in the top bar checks the account, saves a screenshot of the web view
 * and opens a dialog with a preview and a text field. Confirming uploads the text and image to the
 * channel-content endpoint through sendData. resultCode starts at 0 and becomes -1 after a
 * successful upload. backEvent hands resultCode back to the caller, so the caller can tell whether
 * anything was shared.
 */
package com.fz.ilucky.community;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.framework.syseng.SysEng;
import com.fz.ilucky.R;
import com.fz.ilucky.fudai.PackageWebView;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.INotifRequestChanged;
import com.fz.ilucky.utils.PictureUtil;
import com.fz.ilucky.utils.VerifyUtil;
import com.fz.ilucky.widget.MyDialog;

import java.util.HashMap;
import java.util.Map;

/**
 *Play a game in the channel
 *
 */
public class OpenGameActivity extends PackageWebView {
	String title;
	String channelId;
	int resultCode = 0;

	/**
	 * title and channelId travel as extras, and requestCode is passed on to PackageWebView's show
	 * along with the extras.
	 */
	public static void show(Context context, Class<?> cls, String url, String title, String channelId, int requestCode) {
		Bundle b = new Bundle();
		b.putString("title", title);
		b.putString("channelId", channelId);
		show(context, cls, url, b, requestCode);
	}

	@Override
	protected void IntentInit() {
		super.IntentInit();
		title = getIntent().getStringExtra("title");
		channelId = getIntent().getStringExtra("channelId");
	}

	@Override
	protected void ViewInit() {
		super.ViewInit();

		topView.setRightBtn(R.drawable.top_share, new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!VerifyUtil.checkAccountAndToken(context, true,true))
					return;

				shareScreenShot();
			}
		});

		// The web view is drawn on a software layer, while its container keeps a hardware layer.
		mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		contentLayout.setLayerType(View.LAYER_TYPE_HARDWARE, null);
	}

	@Override
	public String getTitleText() {
		// A null or empty title falls back to "游戏". The same title is also used in the share
		// dialog and the success notice.
		return title != null && !title.equals("") ? title : "游戏";
	}

	@Override
	public void backEvent() {
		// The caller receives 0 unless at least one share succeeded in this session.
		setResult(resultCode, getIntent());
		Common.finish(this);
	}

	private void shareScreenShot() {
		// The screenshot is saved once, and the same Uri feeds both the preview and the upload.
		final Uri shotUri = PictureUtil.saveViewShot(mWebView);

		MyDialog.Builder builder = new MyDialog.Builder(context);
		View view = getLayoutInflater().inflate(R.layout.dialog_share_game_shot, null);
		ImageView shotImageView = (ImageView) view.findViewById(R.id.shotImageView);
		final EditText shareText = (EditText) view.findViewById(R.id.shareText);
		shotImageView.setImageURI(shotUri);
		builder.setTitle(String.format("分享到%s频道", title));
		builder.setContentView(view);
		builder.setNegativeButton("分享", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				sendData(shotUri, shareText.getText().toString());
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void sendData(Uri shotUri, String content) {

		Map<String, String> urlParam = new HashMap<String, String>();
		Map<String, Object> urlObjParam = new HashMap<String, Object>();
		urlParam.put("channelContentId", channelId);
		// The channel id fills both channelContentId and channelId.
		urlParam.put("channelId", channelId);
		urlParam.put("text", content);
		// The image goes in the object map as a file path, apart from the string parameters.
		urlObjParam.put("image", shotUri.getPath());
		showProgressDialog();
		SysEng.getInstance().requestUrl(this, ApiAddressHelper.getCommunityCreateContent(), urlParam, urlObjParam,
				new INotifRequestChanged() {

					@Override
					public int onRequestFinish(int retCode, Map<String, Object> value, String Json, Map<String, String> param) {

						// A nonzero retCode shows no message and leaves resultCode unchanged; only
						// the progress dialog is hidden.
						if (retCode == 0) {
							Common.ShowInfo(getActivity(),String.format("截图已分享到%s频道中",title));
							// -1 is the value of Activity.RESULT_OK.
							resultCode = -1;
						}
						hideProgressDialog();
						return 0;
					}

					@Override
					public int onRequestError(int code, String msg) {
						Common.ShowInfo(getActivity(), msg);
						hideProgressDialog();
						return 0;
					}
				});
	}
}
