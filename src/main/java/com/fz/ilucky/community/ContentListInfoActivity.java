/*
 * Shows one channel's detail screen and lets the user follow or unfollow it and, if they own it,
 * change its picture. ShowActivity passes the channel id, name and type through the intent.
 * ViewInit starts two requests, one for the channel info and one for the online count, and every
 * onResume asks for the task count again. The channel-info response fills ownerId, subscribed and
 * channelPic. showChannelPic then uses ownerId to decide what the owner sees, and openPicture uses
 * it to decide whether a picture can be chosen. A chosen photo goes from the picker to Crop to
 * sendImageFile, and the upload response updates channelPic and redraws the picture.
 */
package com.fz.ilucky.community;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.syseng.SysEng;
import com.fz.ilucky.BaseActivity;
import com.fz.ilucky.LuckyApplication;
import com.fz.ilucky.R;
import com.fz.ilucky.community.infosetting.ChannelTaskListActivity;
import com.fz.ilucky.community.infosetting.ChcekinChannelInfoSettingActivity;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.FZLog;
import com.fz.ilucky.utils.INotifRequestChanged;
import com.fz.ilucky.utils.VerifyUtil;
import com.fz.ilucky.view.TopView;
import com.lling.photopicker.PhotoPickerActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.sprite.imageutil.Crop;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ContentListInfoActivity extends BaseActivity implements
		View.OnClickListener {
	private TopView topView;
	private Button backBtn;
	private String channelId;
	private String strChannelName;
	private TextView channelOwner;
	private TextView onlineCount;
	private TextView channelName;
	private TextView channelDesc;
	private TextView taskNumber;
	/**
	 * Read from the intent and -1 when the extra is missing; only the value 0 makes the settings
	 * entry visible and opens the check-in settings screen.
	 */
	private int channelType;
	LinearLayout channelOwnerLayout, onlineUserLayout, channelSettingLayout,
			taskLayout, muteLayout;
	LinearLayout addImageCell;
	FrameLayout addImageLayout;
	Button subscribedBtn;
	/**
	 * Set from the channel-info response and after each successful follow or unfollow call;
	 * onClick reads it to choose which of the two endpoints to call.
	 */
	private boolean subscribed = false;

	ImageView addImageImage, addImageCover, editIcon;
	TextView addImageText;
	ImageView addImageIcon;
	Bitmap picBitmap;
	Uri picUri;

	/**
	 * The bundle keys must match the ones IntentInit reads, or the screen opens with a null id and
	 * a type of -1.
	 */
	public static void ShowActivity(Context context, String channelId,
			String channelName, int channelType) {
		Bundle bundle = new Bundle();
		bundle.putString("channelId", channelId);
		bundle.putString("channelName", channelName);
		bundle.putInt("channelType", channelType);
		Common.toActivity(context, ContentListInfoActivity.class, bundle);
	}

	@Override
	protected void IntentInit() {
		Intent intent = getIntent();
		channelId = intent.getStringExtra("channelId");
		strChannelName = intent.getStringExtra("channelName");
		channelType = intent.getIntExtra("channelType", -1);
	}

	/**
	 * Scales images EXACTLY to the view, caches them in memory and on disk, and decodes them as
	 * ARGB_8888; showChannelPic passes these options for every picture load.
	 */
	public DisplayImageOptions imageOptions;

	@Override
	protected void AppInit() {
		super.AppInit();

		imageOptions = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888).cacheOnDisk(true)
				.build();
	}

	@Override
	protected void ViewInit() {
		setContentView(R.layout.activity_contentlistinfo);
		topView = (TopView) findViewById(R.id.topView);
		topView.selectView(TopView.VIEW_BACK);
		backBtn = (Button) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		// The title comes from the name passed in the intent, not from the server, so it can
		// differ from the channelName text filled in later.
		topView.setTitle(strChannelName);

		channelOwnerLayout = (LinearLayout) findViewById(R.id.channelOwnerLayout);
		channelOwner = (TextView) findViewById(R.id.channelOwner);
		onlineCount = (TextView) findViewById(R.id.onlineCount);
		channelName = (TextView) findViewById(R.id.channelName);
		channelDesc = (TextView) findViewById(R.id.channelDesc);
		onlineUserLayout = (LinearLayout) findViewById(R.id.onlineUserLayout);
		channelSettingLayout = (LinearLayout) findViewById(R.id.channelSettingLayout);
		taskLayout = (LinearLayout) findViewById(R.id.taskLayout);
		taskNumber = (TextView) findViewById(R.id.taskNumber);
		subscribedBtn = (Button) findViewById(R.id.subscribedBtn);
		muteLayout = (LinearLayout) findViewById(R.id.muteLayout);
		editIcon = (ImageView) findViewById(R.id.editIcon);

		addImageCell = (LinearLayout) findViewById(R.id.addImageCell);
		addImageLayout = (FrameLayout) findViewById(R.id.addImageLayout);
		addImageImage = (ImageView) findViewById(R.id.addImageImage);
		addImageCover = (ImageView) findViewById(R.id.addImageCover);
		addImageText = (TextView) findViewById(R.id.addImageText);
		addImageIcon = (ImageView) findViewById(R.id.addImageIcon);

		// Each of the six picture views gets its own listener, and every one of them calls
		// openPicture, so a tap anywhere in the picture area behaves the same.
		addImageCell.setOnClickListener(openPictureListener());
		addImageLayout.setOnClickListener(openPictureListener());
		addImageImage.setOnClickListener(openPictureListener());
		addImageCover.setOnClickListener(openPictureListener());
		addImageText.setOnClickListener(openPictureListener());
		addImageIcon.setOnClickListener(openPictureListener());

		// Both requests are asynchronous, and ownerId stays null until the channel-info response
		// arrives; until then picture taps do nothing and the owner row passes a null id.
		getChannelInfoUrl();
		getchannelOnlineUsersUrl();
	}

	@Override
	protected void ViewListen() {
		super.ViewListen();
		channelOwnerLayout.setOnClickListener(this);
		onlineUserLayout.setOnClickListener(this);
		channelSettingLayout.setOnClickListener(this);
		taskLayout.setOnClickListener(this);
		subscribedBtn.setOnClickListener(this);
		muteLayout.setOnClickListener(this);
		// Any type other than 0 leaves the settings entry as the layout defines it.
		if (channelType == 0) {
			channelSettingLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The task count is fetched on every resume rather than once, so a count that changed on
		// another screen is current when the user comes back here.
		getCommunityGetTaskList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.channelSettingLayout: {
			openChannelInfoSetting();
			break;
		}
		case R.id.channelOwnerLayout: {
			UserInfoActivity.showActivity(context, ownerId, ownerNickName);
			break;
		}
		case R.id.taskLayout: {
			ChannelTaskListActivity.showActivity(getActivity(), channelId,
					channelType);
			break;
		}
		case R.id.muteLayout: {
			ChannelMuteListActivity.showActivity(getActivity(), channelId);
			break;
		}
		case R.id.onlineUserLayout: {
			ChannelOnlineUserListActivity.showActivity(getActivity(), channelId);
			break;
		}
		case R.id.subscribedBtn: {
			if (VerifyUtil.checkAccountAndToken(getActivity(), true, true)) {
				// When subscribed is true this calls the remove endpoint, otherwise the submit
				// endpoint; nothing is sent unless the account and token check passes.
				subscribe(subscribed ? false : true);
			}
			break;
		}
		case R.id.backBtn:
			Common.finish(this);
			break;
		}
	}

	private void openChannelInfoSetting() {
		Bundle bundle = new Bundle();
		bundle.putString("channelId", channelId);
		bundle.putString("channelName", strChannelName);
		bundle.putInt("channelType", channelType);
		// Compares the app's user id, as text, with ownerId; before the channel info has loaded
		// ownerId is null, so isOwner is false.
		bundle.putBoolean("isOwner",
				String.valueOf(LuckyApplication.id).equals(ownerId) ? true
						: false);
		// Only type 0 opens a settings screen; type 1 and every other value do nothing.
		switch (channelType) {
		case 0:
			ChcekinChannelInfoSettingActivity.showActivity(getActivity(),
					bundle);
			break;
		case 1:
			break;
		}

	}

	/**
	 * Both are filled by the channel-info response, and a missing field becomes the text "null"
	 * because of the concatenation.
	 */
	String ownerId;
	String ownerNickName;

	/**
	 * Sends the channel id and the current user id. Only retCode 0 is handled, by reading
	 * detail.result; any other code and onRequestError leave the screen unchanged.
	 */
	private void getChannelInfoUrl() {
		Map<String, String> urlParam = new HashMap<String, String>();
		urlParam.put("channelId", channelId);
		urlParam.put("userId", LuckyApplication.id + "");
		SysEng.getInstance().requestUrl(getActivity(),
				ApiAddressHelper.getChannelInfoUrl(), urlParam,
				new INotifRequestChanged() {
					@Override
					public int onRequestFinish(int retCode,
							Map<String, Object> map, String Json,
							Map<String, String> params) {
						if (retCode == 0) {
							@SuppressWarnings("unchecked")
							HashMap<String, Object> vMap = (HashMap<String, Object>) map
									.get("detail");
							@SuppressWarnings("unchecked")
							HashMap<String, Object> result = (HashMap<String, Object>) vMap
									.get("result");

							// Concatenating with "" turns a missing field into the text "null"
							// rather than a null reference; channelPic alone stays null, so no
							// picture is shown for it.
							channelPic = result.get("channelPic") == null ? null : "" + result.get("channelPic");
							ownerId = "" + result.get("ownerId");
							ownerNickName = "" + result.get("channelOwner");
							channelOwner.setText("" + ownerNickName);
							channelName.setText("" + result.get("channelName"));
							channelDesc.setText("" + result.get("channelDesc"));
							// Only the exact text "1" counts as subscribed. For example, "1" shows
							// the unfollow label and sets subscribed to true, while "0" or a
							// missing field shows the follow label.
							String subVal = (String) result.get("subscribed");
							if (subVal != null && "1".equals(subVal)) {
								subscribedBtn.setText("取消关注");
								subscribed = true;
							} else {
								subscribedBtn.setText("关注频道");
								subscribed = false;
							}
							// Runs last because it depends on ownerId and channelPic, which were
							// set just above.
							showChannelPic();
						}
						return 0;
					}

					@Override
					public int onRequestError(int errorCode,
							String errorContent) {
						return 0;
					}
				});
	}

	/**
	 * Sends rowNumber "0" with the channel id and shows detail.onlineCount exactly as the server
	 * returns it.
	 */
	private void getchannelOnlineUsersUrl() {
		Map<String, String> urlParam = new HashMap<String, String>();
		urlParam.put("channelId", channelId);
		urlParam.put("rowNumber", "0");
		SysEng.getInstance().requestUrl(getActivity(),
				ApiAddressHelper.getChannelOnlineUsersUrl(), urlParam,
				new INotifRequestChanged() {
					@Override
					public int onRequestFinish(int retCode,
							Map<String, Object> map, String Json,
							Map<String, String> params) {
						@SuppressWarnings("unchecked")
						HashMap<String, Object> vMap = (HashMap<String, Object>) map
								.get("detail");
						onlineCount.setText((String) vMap.get("onlineCount"));
						return 0;
					}

					@Override
					public int onRequestError(int errorCode,
							String errorContent) {
						return 0;
					}
				});
	}

	/**
	 * Sends the channel type along with the channel and user ids, and writes detail.taskCount into
	 * the task row.
	 */
	@SuppressWarnings("unchecked")
	private void getCommunityGetTaskList() {
		Map<String, String> urlParam = new HashMap<String, String>();
		urlParam.put("channelId", channelId);
		urlParam.put("userId", LuckyApplication.id + "");
		urlParam.put("channelType", String.valueOf(channelType));
		SysEng.getInstance().requestUrl(getActivity(),
				ApiAddressHelper.getCommunityGetTaskList(), urlParam,
				new INotifRequestChanged() {
					@Override
					public int onRequestFinish(int retCode,
							Map<String, Object> map, String Json,
							Map<String, String> params) {
						HashMap<String, Object> vMap = (HashMap<String, Object>) map
								.get("detail");
						taskNumber.setText((String) vMap.get("taskCount"));
						return 0;
					}

					@Override
					public int onRequestError(int errorCode,
							String errorContent) {
						return 0;
					}
				});
	}

	/**
	 * The endpoint depends on the flag, while the parameters are the same for both: type "1", the
	 * channel id as contentId, and the user id. The label and subscribed change only on retCode 0,
	 * so after a failure the next tap tries the same action again. On a request error the server's
	 * message is shown.
	 */
	private void subscribe(final boolean subscribe) {
		String actionUrl = ApiAddressHelper.getCommunitySubscribeSubmit();
		if (!subscribe)
			actionUrl = ApiAddressHelper.getCommunitySubscribeRemove();
		Map<String, String> urlParam = new HashMap<String, String>();
		urlParam.put("type", "1");
		urlParam.put("contentId", channelId);
		urlParam.put("userId", LuckyApplication.id + "");
		SysEng.getInstance().requestUrl(getActivity(), actionUrl, urlParam,
				new INotifRequestChanged() {
					@Override
					public int onRequestFinish(int retCode,
							Map<String, Object> map, String Json,
							Map<String, String> params) {
						if (retCode != 0)
							return 0;
						if (subscribe) {
							subscribedBtn.setText("取消关注");
							Common.ShowInfo(getActivity(), "关注频道成功");
						} else {
							subscribedBtn.setText("关注频道");
							Common.ShowInfo(getActivity(), "取消关注成功");
						}
						subscribed = subscribe;
						return 0;
					}

					@Override
					public int onRequestError(int errorCode,
							String errorContent) {
						Common.ShowInfo(getActivity(), errorContent);
						return 0;
					}
				});
	}

	/**
	 * Null or empty means the channel has no picture; any other value is passed to ImageLoader as
	 * the image address.
	 */
	String channelPic;

	/**
	 * The owner always sees the edit icon, the picture area and the mute entry, with either the
	 * image and its cover or the placeholder text and icon. Anyone else gets an INVISIBLE edit
	 * icon, which keeps its space, and a picture area that is shown only when a picture exists.
	 * For them the mute entry is GONE.
	 */
	private void showChannelPic() {
		if (String.valueOf(LuckyApplication.id).equals(ownerId)) {
			editIcon.setVisibility(View.VISIBLE);
			addImageLayout.setVisibility(View.VISIBLE);
			if (channelPic != null && !channelPic.equals("")) {
				ImageLoader.getInstance().displayImage(channelPic, addImageImage, imageOptions);
				addImageImage.setVisibility(View.VISIBLE);
				addImageCover.setVisibility(View.VISIBLE);
				addImageText.setVisibility(View.GONE);
				addImageIcon.setVisibility(View.GONE);
			} else {
				addImageImage.setVisibility(View.GONE);
				addImageCover.setVisibility(View.GONE);
				addImageText.setVisibility(View.VISIBLE);
				addImageIcon.setVisibility(View.VISIBLE);
			}
			muteLayout.setVisibility(View.VISIBLE);
		} else {
			editIcon.setVisibility(View.INVISIBLE);
			if (channelPic != null && !channelPic.equals("")) {
				addImageLayout.setVisibility(View.VISIBLE);
				addImageImage.setVisibility(View.VISIBLE);
				addImageCover.setVisibility(View.VISIBLE);
				addImageText.setVisibility(View.GONE);
				addImageIcon.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(channelPic, addImageImage, imageOptions);

			} else {
				addImageLayout.setVisibility(View.INVISIBLE);
			}
			muteLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns a new listener instance on each call.
	 */
	private View.OnClickListener openPictureListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				openPicture();
			}
		};
	}

	/**
	 * Nothing happens unless the current user's id equals ownerId, so picture taps are ignored for
	 * other users and before the channel info has loaded.
	 */
	public void openPicture() {
		if (String.valueOf(LuckyApplication.id).equals(ownerId)) {
			PhotoPickerActivity.show(getActivity());
		}
	}

	/**
	 * The picture path runs in this order: the 666 result comes back from the picker, its first
	 * photo is sent to Crop, and the 6001 result comes back from Crop and is uploaded. An OK
	 * result for 117 closes the screen. The 6002 and 6003 results start a 4:3 crop. super is
	 * called after every branch.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 117:
			if (resultCode == RESULT_OK) {
				backEvent();
			}
			break;
		case 666:
			// picked photos: crop the first one
			if (resultCode == RESULT_OK && data != null) {
				ArrayList<String> pathList = data
						.getStringArrayListExtra("picker_result");
				if (pathList != null && pathList.size() > 0) {
					// Only the first picked path is used; any other paths are ignored. This crop
					// is limited to the app's picture width and height, but unlike 6002 and 6003
					// it sets no aspect ratio.
					Uri picUri = Uri.fromFile(new File(pathList.get(0)));
					Crop.of(picUri)
							.withMaxSize(LuckyApplication.pictureW,
									LuckyApplication.pictureH)
							.start(getActivity());
				}
			}
			break;
		case 6001:
			// cropped image: upload it
			if (resultCode == RESULT_OK) {
				if (data != null) {
					FZLog.e("sample_tag", "data=="
							+ String.valueOf(data.getParcelableExtra("output")));
					// The cropped image's Uri is read from the "output" extra; if that extra is
					// absent, sendImageFile gets null and shows the failure message.
					final Uri picUri = data.getParcelableExtra("output");
					sendImageFile(picUri);
				}
			}
			break;
		case 6002:
			if (resultCode == RESULT_OK) {
				Crop.of(Crop.getDefaultExtraOutputUri(this))
						.withMaxSize(LuckyApplication.pictureW,
								LuckyApplication.pictureH).withAspect(4, 3)
						.start(this);
			}
			break;
		case 6003:
			if (resultCode == RESULT_OK && data != null) {
				Crop.of(data.getData())
						.withMaxSize(LuckyApplication.pictureW,
								LuckyApplication.pictureH).withAspect(4, 3)
						.start(this);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The channel id goes in the string parameters and the local file path goes in the object
	 * parameters under "imageUrl". A null Uri shows the upload-failed message and sends nothing.
	 */
	public void sendImageFile(final Uri picUri) {
		Map<String, String> urlParam = new HashMap<String, String>();
		urlParam.put("channelId", channelId);
		Map<String, Object> urlObjParam = new HashMap<String, Object>();
		if (picUri != null) {
			try {
				urlObjParam.put("imageUrl", picUri.getPath());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			SysEng.getInstance().requestUrl(getActivity(),
					ApiAddressHelper.getCommunitySetChannelInfo(), urlParam,
					urlObjParam, new INotifRequestChanged() {
						@Override
						public int onRequestFinish(int retCode,
								Map<String, Object> map,
								String Json, Map<String, String> params) {
							if (retCode == 0) {
								@SuppressWarnings("unchecked")
								HashMap<String, Object> vMap = (HashMap<String, Object>) map
										.get("detail");
								@SuppressWarnings("unchecked")
								HashMap<String, Object> result = (HashMap<String, Object>) vMap
										.get("result");
								// A missing channelPic in the reply sets the field to null, so the
								// owner sees the placeholder again.
								channelPic = (String) result.get("channelPic");
								showChannelPic();

							}
							return 0;
						}

						@Override
						public int onRequestError(int errorCode,
								String errorContent) {
							return 0;
						}
					});
		} else {
			Common.ShowInfo(this, "", "上传图片失败");
		}
	}
}
