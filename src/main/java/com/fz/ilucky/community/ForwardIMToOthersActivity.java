/*
 * Shows a user list and sends a stored chat message, the ConversationDetailModel, to whichever
 * user is tapped. showActivity packs the model into the launch extras and IntentInit reads it
 * back, so both must use the key "ForwardModel". A tap first passes the account check, then opens
 * a confirm dialog with the user's avatar and nickname. Confirming calls sendImMsg, which posts
 * the model's fields to the message-send endpoint and fills in a default message for some types.
 * The activity stays open afterwards, so one message can be forwarded to several users in turn.
 */
package com.fz.ilucky.community;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.syseng.SysEng;
import com.fz.ilucky.LuckyApplication;
import com.fz.ilucky.R;
import com.fz.ilucky.community.im.ConversationDetailActivity;
import com.fz.ilucky.model.ConversationDetailModel;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.INotifRequestChanged;
import com.fz.ilucky.utils.VerifyUtil;
import com.fz.ilucky.widget.MyDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 *User list for forwarding an IM message to others
 */
public class ForwardIMToOthersActivity extends CommonUserListActivity {

	/**
	 * Built in AppInit and used by showShareDialog, so it is only ready once AppInit has run.
	 */
	public DisplayImageOptions headOptions;
	public ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * The model goes into the extras as a Serializable, so the receiving instance gets its own
	 * copy.
	 */
	public static void showActivity(Context context,ConversationDetailModel model) {
		Bundle b = new Bundle();
		b.putSerializable("ForwardModel",model);
		Common.toActivity(context, ForwardIMToOthersActivity.class, b);
	}

	ConversationDetailModel model;

	@Override
	protected void IntentInit() {
		super.IntentInit();
		Intent i = getIntent();
		if (i != null) {
			// The message to forward; it stays null if the intent lacks the extra, and sendImMsg
			// reads its fields directly.
			model = (ConversationDetailModel) i.getSerializableExtra("ForwardModel");
		}
	}

	@Override
	public void AppInit() {
		super.AppInit();

		// Avatars are cropped to circles, show the default avatar while loading or when the URL is
		// empty, and are cached in memory and on disk.
		headOptions =
				new DisplayImageOptions.Builder().displayer(new CircleBitmapDisplayer())
						.showImageForEmptyUri(R.drawable.avatar_default)
						.showImageOnLoading(R.drawable.avatar_default).imageScaleType(ImageScaleType.EXACTLY)
						.cacheInMemory(true).bitmapConfig(Bitmap.Config.ARGB_8888).delayBeforeLoading(0)
						.cacheOnDisk(true).build();
	}

	@Override
	public void onItemClick(Map<String, String> item) {
		super.onItemClick(item);

		// A false result ends the tap here, so no dialog opens.
		if (!VerifyUtil.checkAccountAndToken(context, true,true))
			return;

		final String userId = item.get("userId");
		final String nickName = item.get("nickName");
		final String headIconUrl = item.get("headIconUrl");

		// Rows without a userId are ignored, while a missing nickName or headIconUrl still opens
		// the dialog with empty text or the default avatar.
		if (StringUtils.isNotEmpty(userId)) {
			showShareDialog(userId,nickName,headIconUrl);
		}
	}

	private void showShareDialog(final String userId, String nickName, String headIconUrl) {
		MyDialog.Builder builder = new MyDialog.Builder(context);
		View view = getLayoutInflater().inflate(R.layout.dialog_forward_to_im, null);
		ImageView avatarImage = (ImageView) view.findViewById(R.id.avatarImage);
		TextView nickNameText = (TextView) view.findViewById(R.id.nickNameText);
		imageLoader.displayImage(headIconUrl, avatarImage, headOptions);
		nickNameText.setText(nickName);
		builder.setTitle("确定发送给");
		builder.setContentView(view);
		// The negative button carries the send action and the positive button only cancels.
		builder.setNegativeButton("发送", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// userId reaches the listener through the final parameter of the enclosing method.
				sendImMsg(userId);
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

	/**
	 * Create custom view
	 */
	private View createShareView() {
		View view = null;
		switch (ConversationDetailActivity.MsgType.getEnum(model.type)) {

			default:
				break;
		}

		return view;
	}

	private void sendImMsg(String userId) {

		Map<String, String> urlParam = new HashMap<String, String>();
		urlParam.put("toUserId", userId);
		// The sender is the logged-in user's id from LuckyApplication.
		urlParam.put("userId", String.valueOf(LuckyApplication.id));
		urlParam.put("type", model.type);
		urlParam.put("message", model.message);
		urlParam.put("mediathumb", model.mediathumb);
		urlParam.put("media", model.media);
		urlParam.put("fdComment", model.fdComment);
		urlParam.put("fdUrl", model.fdUrl);
		urlParam.put("title", model.title);


		// Only voice, picture and fudai get special handling, and other types are sent with the
		// fields above as they are. For example, a voice message with an empty message gets a
		// placeholder text plus its duration, and a fudai with an empty message falls back to
		// fdComment.
		switch (ConversationDetailActivity.MsgType.getEnum(model.type)) {

			case voice:
				if(StringUtils.isEmpty(model.message)) {
					urlParam.put("message", "发送一段语音");
				}
				urlParam.put("duration", model.duration);
				break;
			case picture:
				if(StringUtils.isEmpty(model.message)) {
					urlParam.put("message", "发送一张图片");
				}
				break;
			case fudai:
				if(StringUtils.isEmpty(model.message)) {
					urlParam.put("message", model.fdComment);
				}
				break;
		}

		// Every callback path below hides this progress dialog again.
		showProgressDialog();
		SysEng.getInstance().requestUrl(getActivity(), ApiAddressHelper.getCommunityMessageSend(), urlParam,
				new INotifRequestChanged() {

					@Override
					public int onRequestFinish(int retCode, Map<String, Object> value, String Json, Map<String, String> param) {
						// A nonzero retCode shows the server's retMessage and skips the success
						// notice.
						if (retCode != 0) {
							hideProgressDialog();
							Common.ShowInfo(getActivity(), (String) value.get("retMessage"));
							return 0;
						}
						// The notice says the message was forwarded and more forwards can follow;
						// the list stays open for that.
						Common.ShowInfo(getActivity(),"转发成功，可继续转发");
						hideProgressDialog();
						return 0;
					}

					@Override
					public int onRequestError(int code, String msg) {
						hideProgressDialog();
						Common.ShowInfo(getActivity(), msg);
						return 0;
					}
				});
	}
}
