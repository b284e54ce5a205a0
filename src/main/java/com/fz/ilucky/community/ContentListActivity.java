/*
 * Runs a community channel screen: it loads a paged content list for one channel and lets the user
 * post text, pictures, voice, video, music or movie items. For channel type 0 it also handles a
 * daily check-in. The base-class hooks IntentInit, ViewInit, ViewListen and DataInit read the
 * channel id and type, show the input bar that type needs, and fill the list from cache or, when
 * there is none, from the server. Picked media come back through onActivityResult into a preview
 * panel and a set of shared fields (mMediaType, preViewUri, preViewBitmap, mRecordFileName,
 * musicMap, movieMap, inputVideoUrl). SendData reads those fields and ClearData resets them. A
 * location client keeps the latest fix in location, which fills the address bar and feeds both
 * posting and the check-in range test.
 */
package com.fz.ilucky.community;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioRecord;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.buihha.audiorecorder.Mp3Recorder;
import com.framework.syseng.SysEng;
import com.fz.ilucky.BaseActivity;
import com.fz.ilucky.Global;
import com.fz.ilucky.LuckyApplication;
import com.fz.ilucky.R;
import com.fz.ilucky.SearchMovieActivity;
import com.fz.ilucky.SearchMusicActivity;
import com.fz.ilucky.adapter.TextIconAdapter;
import com.fz.ilucky.adapter.community.CMBaseViewHolder;
import com.fz.ilucky.adapter.community.CMChannelContentChannelInfoViewHolder;
import com.fz.ilucky.adapter.community.CMContentListAdapter;
import com.fz.ilucky.apiHelper.ShareUtil;
import com.fz.ilucky.community.music.LinkedListPlayList;
import com.fz.ilucky.community.qavote.QANewActivity;
import com.fz.ilucky.community.qavote.VoteNewActivity;
import com.fz.ilucky.fudai.FudaiActivity;
import com.fz.ilucky.model.BarrageModel;
import com.fz.ilucky.model.CMContentModel;
import com.fz.ilucky.service.MusicService;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.BitmapUtil;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.Constants;
import com.fz.ilucky.utils.DataCacheUtil;
import com.fz.ilucky.utils.FZLog;
import com.fz.ilucky.utils.FaceUtil;
import com.fz.ilucky.utils.FileUtil;
import com.fz.ilucky.utils.INotifRequestChanged;
import com.fz.ilucky.utils.SerializableMap;
import com.fz.ilucky.utils.UriUtils;
import com.fz.ilucky.utils.VerifyUtil;
import com.fz.ilucky.utils.location.Gps;
import com.fz.ilucky.utils.location.LocationUtil;
import com.fz.ilucky.utils.location.PositionUtil;
import com.fz.ilucky.view.TopView;
import com.fz.ilucky.widget.MyDialog;
import com.fz.ilucky.widget.SPActionSheet;
import com.fz.ilucky.wxapi.WXBaseEntryActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lling.photopicker.PhotoPickerActivity;
import com.sina.weibo.sdk.util.WBShareActivity;
import com.sprite.imageutil.Crop;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;

@SuppressLint("NewApi")
public class ContentListActivity extends BaseActivity implements View.OnClickListener,
	WXBaseEntryActivity.SendMessageResultObserver, WBShareActivity.SinaShareResultObserver {
	/**
	 * The right menu reads these flags, and getChannelInfo sets them; changeChannel clears them
	 * again because the server reply can only raise them.
	 */
	boolean subscribed = false;
	boolean isOwner = false;

	/**
	 * Task status for channel type 9. The value "-2" matches neither the create branch ("-1") nor
	 * the edit branch ("0"/"1") in showRightMenu, so no task item appears until
	 * getCommunityTaskInfo answers.
	 */
	String taskStatus = "-2";

	private AudioRecord recordInstance;
	public static final int PROGRESS_DIALOG_ID = 100;

	public enum MediaChooseType {
		MediaChooseNone,
		MediaChooseImage,
		MediaChooseVoice,
		MediaChooseVideo,
		MediaInputVideoUrl,
		MediaChooseMusic,
		MediaChooseMovie
	}

	/**
	 * Both values come from the launch extras and default to -1 when an extra is absent. The
	 * channel type selects the input bar in ViewInit and the validation branch in SendData.
	 */
	private int mChannelId, mChannelType;
	private String mTitle;
	private boolean isStartRecord;
	private FileOutputStream fos;
	/**
	 * Path of the pending voice or video file. SendData checks that this file exists before
	 * attaching it, and the initial empty path never names an existing file.
	 */
	private String mRecordFileName = "";
	private int SAMPLERATE = 8000;
	private com.fz.ilucky.view.TopView topView;
	private Button backBtn;
	private ImageView EmptyPanel_icon;
	private com.handmark.pulltorefresh.library.PullToRefreshListView contentListview;
	private CMContentListAdapter myAdapter;
	/**
	 * The position and contentId received at launch are handed back unchanged as the activity
	 * result when the user leaves, so the caller can refresh that one row.
	 */
	private int position;
	private String contentId;

	/**
	 * Page size, used both as the rowNumber request parameter and as the test for whether another
	 * page may exist.
	 */
	static final int PAGESIZE = 20;
	CMContentModel shareData;
	/**
	 * Static mirror of the open channel id, written in IntentInit and changeChannel and reset to
	 * "0" in onDestroy, so other code can tell which channel is on screen.
	 */
	public static String CHANNEL_ID;

	/**
	 * Opens the screen with an extra NEW_TASK flag in the bundle; how that flag is used depends on
	 * Common.toActivity.
	 */
	public static void ShowActivityNewTask(Context mContext, int channelId, String channelTitle, int channelType) {
		Bundle bundle = new Bundle();
		bundle.putInt("channelId", channelId);
		bundle.putString("channelTitle", channelTitle);
		bundle.putInt("channelType", channelType);
		bundle.putBoolean("NEW_TASK", true);
		Common.toActivity(mContext, ContentListActivity.class, bundle);
	}

	/**
	 * Launches for a result under the caller's request code. Both numeric strings are parsed with
	 * Integer.parseInt, so a non-numeric id or type throws NumberFormatException before anything
	 * starts.
	 */
	public static void ShowActivity(Context mContext, String channelId, String channelName, String channelType,
		int position, String contentId, int REQUEST_ENTER_COMMUNITY) {
		Bundle bundle = new Bundle();
		bundle.putInt("channelId", Integer.parseInt(channelId));
		bundle.putString("channelTitle", channelName);
		bundle.putInt("channelType", Integer.parseInt(channelType));
		bundle.putInt("position", position);
		bundle.putString("contentId", contentId);
		Common.toActivityForResult(mContext, ContentListActivity.class, REQUEST_ENTER_COMMUNITY, bundle);
	}

	/**
	 * Accepts each of the id and type as either a String or an Integer; any other type fails the
	 * Integer cast. The title is copied only when the id argument is a String, and otherwise it
	 * stays empty.
	 */
	public static void ShowActivity(Context mContext, Object mChannelId, Object mChannelName, Object mChannelType) {

		int channelId = 0;
		if (mChannelId instanceof String)
			channelId = Integer.valueOf((String) mChannelId);
		else
			channelId = (Integer) mChannelId;

		String channelTitle = "";
		if (mChannelId instanceof String)
			channelTitle = (String) mChannelName;

		int channelType = 0;
		if (mChannelType instanceof String)
			channelType = Integer.valueOf((String) mChannelType);
		else
			channelType = (Integer) mChannelType;

		ShowActivity(mContext, channelId, channelTitle, channelType);
	}

	public static void ShowActivity(Context mContext, int channelId, String channelName, int channelType) {
		Bundle bundle = new Bundle();
		bundle.putInt("channelId", channelId);
		bundle.putString("channelTitle", channelName);
		bundle.putInt("channelType", channelType);
		Common.toActivity(mContext, ContentListActivity.class, bundle);
	}

	// 功能按钮
	private ImageView TxtIcon, picIcon, musicIcon, micIcon, jianpanIcon, shipinIcon, dianyingIcon;
	private Button btSend;
	private EditText etMessage;
	private Button btRecord;

	// 大图预览
	private View lvImagePreviewPanel;
	private ImageView ivImagePreview;

	// 签到
	private LinearLayout channel_type_0, channel_type_1, channel_type_2;
	private Button btDaka;

	private Button publishBtn; // 发布按钮

	private LinearLayout locationLayout; //地址位置
	private TextView locationText;
	private ImageView locationClose;
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;
	AMapLocation location;
	private String inputVideoUrl = "";

	// ================================大图预览=================================//
	private Bitmap preViewBitmap = null;
	private Uri preViewUri = null;

	/**
	 * Kind of attachment pending in the preview panel. SendData switches on it, and ClearData and
	 * ClearPreview reset it to MediaChooseNone.
	 */
	MediaChooseType mMediaType;

	/**
	 * Check-in state filled by checkSign. mSignId is the id of the day's check-in content, and
	 * while it is empty a check-in needs a new picture. mSign starts true, so the check-in button
	 * does nothing until checkSign reports the user as not yet checked in.
	 */
	private String mSignId = "";
	private boolean mSign = true;
	Mp3Recorder recorder;

	// 签到
	boolean enableCheckInLimit;
	/**
	 * Check-in limits loaded by getChannelExtra and enforced in CheckSignTask and CheckLocation.
	 * checkinSex defaults to "2", which applies no restriction.
	 */
	String checkinSex;

	/**
	 * Comma-separated address of five levels, compared level by level with the user's
	 * reverse-geocoded address according to checkinLocationRange.
	 */
	String checkinLocationAddress;
	String checkinLocationAddressRange;

	String checkinLocationRange;
	double checkinLocationLatitue;
	double checkinLocationLongitude;
	private GridView gvTextIconList;

	@Override
	protected void onStop() {
		super.onStop();
		hideProgressDialog();
	}

	/**
	 * Channel id and type default to -1 when missing; -1 falls to the default branch of the
	 * ViewInit switch, which shows the plain text input bar.
	 */
	@Override
	protected void IntentInit() {
		Intent intent = getIntent();
		mChannelId = intent.getIntExtra("channelId", -1);
		mTitle = intent.getStringExtra("channelTitle");
		mChannelType = intent.getIntExtra("channelType", -1);
		position = intent.getIntExtra("position", -1);
		contentId = intent.getStringExtra("contentId");
		CHANNEL_ID = String.valueOf(mChannelId);
	}

	/**
	 * Binds all views, then chooses by channel type which bottom bar and which input icons to show
	 * and which empty-list picture to use. After that it starts location updates and sets up the
	 * face grid.
	 */
	@Override
	protected void ViewInit() {
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		setContentView(R.layout.activity_contentlist);

		topView = (com.fz.ilucky.view.TopView) findViewById(R.id.topView);
		topView.selectView(com.fz.ilucky.view.TopView.VIEW_BACK);
		backBtn = (Button) findViewById(R.id.backBtn);
		topView.setRightBtn(R.drawable.create_btn_selector, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showRightMenu();
			}
		});

		topView.setRightBtn2(R.drawable.top_random, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getRandomChannel();
			}
		});

		EmptyPanel_icon = (ImageView) findViewById(R.id.EmptyPanel_icon);
		contentListview = (PullToRefreshListView) findViewById(R.id.contentListview);

		lvImagePreviewPanel = findViewById(R.id.lvImagePreviewPanel);
		ivImagePreview = (ImageView) findViewById(R.id.ivImagePreview);

		locationLayout = (LinearLayout) findViewById(R.id.locationLayout);
		locationText = (TextView) findViewById(R.id.locationText);
		locationClose = (ImageView) findViewById(R.id.locationClose);

		// ---------------------channel_type---------------------//
		channel_type_0 = (LinearLayout) findViewById(R.id.channel_type_0);
		btDaka = (Button) findViewById(R.id.btDaka);

		channel_type_2 = (LinearLayout) findViewById(R.id.channel_type_2);
		publishBtn = (Button) findViewById(R.id.publishBtn);
		channel_type_1 = (LinearLayout) findViewById(R.id.channel_type_1);

		TxtIcon = (ImageView) findViewById(R.id.TxtIcon);
		picIcon = (ImageView) findViewById(R.id.picIcon);
		musicIcon = (ImageView) findViewById(R.id.musicIcon);
		micIcon = (ImageView) findViewById(R.id.micIcon);
		jianpanIcon = (ImageView) findViewById(R.id.jianpanIcon);
		shipinIcon = (ImageView) findViewById(R.id.videoRecoderIcon);
		dianyingIcon = (ImageView) findViewById(R.id.movieSelectIcon);

		etMessage = (EditText) findViewById(R.id.etMessage);
		btRecord = (Button) findViewById(R.id.btRecord);
		btSend = (Button) findViewById(R.id.btSend);
		gvTextIconList = (GridView) findViewById(R.id.gvTextIconList);


		// Type 0 shows the check-in bar and queries today's check-in state. Types 10 and 11 show a
		// single publish button that opens a separate editor. Types 1–9 and any unknown type show
		// the text input bar, adding the icons that type needs.
		switch (mChannelType) {
			case 0: //签到
				mSign = true;
				checkSign();
				channel_type_0.setVisibility(View.VISIBLE);
				EmptyPanel_icon.setImageResource(R.drawable.community_daka);
				break;
			case 1: //文字
				TxtIcon.setVisibility(View.VISIBLE);
				channel_type_1.setVisibility(View.VISIBLE);
				EmptyPanel_icon.setImageResource(R.drawable.community_wenzi);
				break;
			case 2: //图文
				picIcon.setVisibility(View.VISIBLE);
				channel_type_1.setVisibility(View.VISIBLE);
				EmptyPanel_icon.setImageResource(R.drawable.community_tuwen);
				break;
			case 3: //音乐
				musicIcon.setVisibility(View.VISIBLE);
				channel_type_1.setVisibility(View.VISIBLE);
				EmptyPanel_icon.setImageResource(R.drawable.community_yinyue);
				break;
			case 4: //电影
				channel_type_1.setVisibility(View.VISIBLE);

				EmptyPanel_icon.setImageResource(R.drawable.community_dianying);
				dianyingIcon.setVisibility(View.VISIBLE);
				break;
			case 5: //福袋
				channel_type_1.setVisibility(View.VISIBLE);
				EmptyPanel_icon.setImageResource(R.drawable.community_fudai);
				break;
			case 6: // 礼品墙
				channel_type_1.setVisibility(View.VISIBLE);
				EmptyPanel_icon.setImageResource(R.drawable.community_lipin);
				break;
			case 7: //语音
				channel_type_1.setVisibility(View.VISIBLE);
				EmptyPanel_icon.setImageResource(R.drawable.community_youxi);
				picIcon.setVisibility(View.VISIBLE);
				// The voice channel starts in keyboard mode: the mic icon is shown but the
				// hold-to-record button stays hidden until the icon is tapped.
				micIcon.setVisibility(View.VISIBLE);
				btRecord.setVisibility(View.GONE);

				break;
			case 8: //视频
				channel_type_1.setVisibility(View.VISIBLE);
				EmptyPanel_icon.setImageResource(R.drawable.community_shipin);
				shipinIcon.setVisibility(View.VISIBLE);

				break;
			case 9:
				EmptyPanel_icon.setImageResource(R.drawable.community_task);
				picIcon.setVisibility(View.VISIBLE);
				channel_type_1.setVisibility(View.VISIBLE);
				break;
			case 10: //问答
				publishBtn.setText("发布问答");
				channel_type_2.setVisibility(View.VISIBLE);
				EmptyPanel_icon.setImageResource(R.drawable.community_qa);
				break;
			case 11: //投票
				publishBtn.setText("发布投票");
				channel_type_2.setVisibility(View.VISIBLE);
				EmptyPanel_icon.setImageResource(R.drawable.community_vote);
				break;
			default:
				channel_type_1.setVisibility(View.VISIBLE);

				EmptyPanel_icon.setImageResource(R.drawable.community_wenzi);
				break;
		}

		initLocation();
		initLocationLayout();

		GridInit();
	}

	/**
	 * Creates the location client only once, in high-accuracy mode. Every failure is swallowed, so
	 * a device without location support just never fills location.
	 */
	private void initLocation() {
		try {
			if (mlocationClient == null) {
				//初始化定位
				mlocationClient = new AMapLocationClient(this);
				//初始化定位参数
				mLocationOption = new AMapLocationClientOption();
				//设置定位回调监听
				mlocationClient.setLocationListener(new AMapLocationListener() {
					@Override
					public void onLocationChanged(AMapLocation loc) {
						// Reacts only when the coordinates change, so repeated identical fixes do
						// not trigger another reverse-geocoding request in resetLocationLayout.
						if (location == null ||
								location.getLongitude() != loc.getLongitude() ||
								location.getLatitude() != loc.getLatitude()) {
							location = loc;
							resetLocationLayout();
						}
					}
				});
				//设置定位模式为高精度模式
				mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
				//设置定位参数
				mlocationClient.setLocationOption(mLocationOption);
				//开始定位
				mlocationClient.startLocation();
			}
		} catch (Exception e) {}
	}

	/**
	 * Shows the cached address at once, before any fresh fix arrives, unless the address is empty
	 * or the user has chosen to hide location (cached value 1).
	 */
	public void initLocationLayout() {
		String address = Common.GetCache(getActivity(), Global.CACHE_ADDRESS);
		int cacheHideLocation = Common.GetCacheInt(getActivity(), Global.CACHE_HIDE_LOCATION, 0);

		if (!StringUtils.isEmpty(address) && cacheHideLocation != 1) {
			locationText.setText(address);
			locationLayout.setVisibility(View.VISIBLE);
		} else {
			locationLayout.setVisibility(View.GONE);
		}

		// Closing the bar hides it for this screen and counts closes in the cache. With stored
		// counts 0, 1 and 2 each close just increments; the next close sees 3, shows the
		// hide-for-good dialog and resets the count to 0.
		locationClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hideLocation = true;
				locationLayout.setVisibility(View.GONE);

				int hideLocationTimes = Common.GetCacheInt(getActivity(), Global.CACHE_HIDE_LOCATION_TIMES);
				if (hideLocationTimes >= 3) {
					showHideLcationDialog();
					Common.SetCache(getActivity(), Global.CACHE_HIDE_LOCATION_TIMES, 0);
				} else {
					Common.SetCache(getActivity(), Global.CACHE_HIDE_LOCATION_TIMES, ++hideLocationTimes);
				}
			}
		});
	}

	/**
	 * Asks whether to hide the location bar permanently. The button labelled yes stores 1 under
	 * "HIDE_LOCATION"; the one labelled no only closes the dialog.
	 */
	protected void showHideLcationDialog() {
		MyDialog.Builder dialogBuilder = new MyDialog.Builder(context);
		dialogBuilder.setTitle("提示");
		dialogBuilder.setMessage("是否不再显示位置信息，关闭后可在【我的】-【个人信息】进行打开设置。");
		dialogBuilder.setNegativeButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Common.SetCache(getActivity(), "HIDE_LOCATION", 1);
				dialog.dismiss();
			}
		});

		dialogBuilder.setPositiveButton("否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialogBuilder.create().show();
	}

	/**
	 * Session-only flag set by the close button, so that later fixes in resetLocationLayout do not
	 * bring the bar back.
	 */
	boolean hideLocation = false;

	/**
	 * Shows the bar only when there is a fix, the user has not closed it in this session, and the
	 * cached hide setting is 0. Reverse geocoding runs in an AsyncTask so the network lookup stays
	 * off the main thread.
	 */
	public void resetLocationLayout() {
		int cacheHideLocation = Common.GetCacheInt(getActivity(), Global.CACHE_HIDE_LOCATION, 0);

		if (location != null && !hideLocation && cacheHideLocation == 0) {
			new AsyncTask<Void, Void, String[]>() {
				@Override
				protected String[] doInBackground(Void... params) {
					Gps gps = PositionUtil.gcj02_To_Bd09(location.getLatitude(), location.getLongitude());
					String[] arr = LocationUtil.getAddressArray(gps.getWgLat(), gps.getWgLon());
					return arr;
				}

				@Override
				protected void onPostExecute(String[] result) {
					// The lookup must return exactly five parts. Parts 2 to 4 are joined with "·"
					// and empty parts are skipped, for example ["a","b","c","","e"] gives "c·e".
					// If all three are empty nothing ends with "·", so the bar keeps its earlier
					// text.
					if (result != null && result.length == 5) {
						String address = "";
						for (int i = 2; i < 5; i++) {
							if (result[i] != null && !result[i].equals("")) {
								address = address + result[i] + "·";
							}
						}

						if (address.endsWith("·")) {
							address = address.substring(0, address.length() - 1);

							locationText.setText(address);
							locationLayout.setVisibility(View.VISIBLE);
						}
					}
				}
			}.execute();
		}
	}

	/**
	 * All buttons share this activity's onClick, except the hold-to-record button, which needs raw
	 * touch events to tell press from release.
	 */
	@Override
	protected void ViewListen() {
		backBtn.setOnClickListener(this);
		lvImagePreviewPanel.setOnClickListener(this);
		ivImagePreview = (ImageView) findViewById(R.id.ivImagePreview);
		findViewById(R.id.ivPreviewClose).setOnClickListener(this);

		TxtIcon.setOnClickListener(this);
		picIcon.setOnClickListener(this);
		musicIcon.setOnClickListener(this);
		micIcon.setOnClickListener(this);
		jianpanIcon.setOnClickListener(this);
		dianyingIcon.setOnClickListener(this);
		shipinIcon.setOnClickListener(this);
		btSend.setOnClickListener(this);
		btDaka.setOnClickListener(this);
		publishBtn.setOnClickListener(this);

		// Touching the text field switches back from the face grid to the keyboard icon. Returning
		// false lets the EditText still take focus and open the keyboard.
		etMessage.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				TxtIcon.setImageResource(R.drawable.icon_face);
				gvTextIconList.setVisibility(View.GONE);
				return false;
			}
		});

		//长按
		btRecord.setOnTouchListener(recordListener);

	}

	/**
	 * Registers the adapter with MusicService so it can reflect playback; onDestroy removes it.
	 * Cached content is shown first, then the server is told the user entered this channel.
	 */
	@Override
	protected void DataInit() {
		topView.setTitle(this.mTitle);

		myAdapter = new CMContentListAdapter(this, contentListview.getRefreshableView());
		myAdapter.setChannelId(String.valueOf(mChannelId));
		myAdapter.contentListActivity = this;
		contentListview.setAdapter(myAdapter);
		contentListview.setOnRefreshListener(refreshListener);

		contentListview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView arg0, int scrollState) {
				// The first visible row is captured at each scroll-state change; onPause stores it
				// per channel so loadLocalData can return to the same spot.
				firstVisiblePosition = ((ListView) contentListview.getRefreshableView())
						.getFirstVisiblePosition();

				com.fz.ilucky.utils.T.hideInputPad(etMessage);
				TxtIcon.setImageResource(R.drawable.icon_face);
				gvTextIconList.setVisibility(View.GONE);
				// The adapter is told whether the list is idle. Any state other than idle,
				// including fling, counts as scrolling.
				switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						myAdapter.setScrolling(false);
						break;
					default: // 其它状态看作滚动中
						myAdapter.setScrolling(true);
						break;
				}
			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
			}
		});

		MusicService.addAdapter(myAdapter);
		loadLocalData();
		entryChannel();
	}

	/**
	 * Tapping a face in the grid appends its fullName text to the message rather than inserting it
	 * at the cursor.
	 */
	public void GridInit() {
		final TextIconAdapter adapter = new TextIconAdapter(this);
		gvTextIconList.setAdapter(adapter);
		gvTextIconList.setVisibility(View.GONE);
		gvTextIconList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				FaceUtil.Face face = adapter.getItem(position);
				etMessage.append(face.fullName);
			}
		});
	}

	/**
	 * Channel info is fetched on every resume, so follow state, ownership and the info cell catch
	 * up after returning from other screens. Check-in limits are fetched only for check-in
	 * channels.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getChannelInfo();
		if (mChannelType == 0) {
			getChannelExtra();
		}
	}

	/**
	 * The two share observers registered here are removed in onDestroy, so a destroyed screen does
	 * not receive share results.
	 */
	@Override
	protected void AppInit() {
		super.AppInit();
		WXBaseEntryActivity.addSendMessageResultObserver(this);
		WBShareActivity.addSinaShareResultObserver(this);
	}

	/**
	 * Playback in the adapter is stopped before teardown. The leave notice still uses mChannelId,
	 * and the location client is stopped and dropped.
	 */
	@Override
	protected void onDestroy() {
		myAdapter.stopVoice();
		myAdapter.onDestory();
		super.onDestroy();
		MusicService.removeAdapter(myAdapter);
		leaveChannel();

		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		mlocationClient = null;
		BitmapUtil.recycle(preViewBitmap);
		CHANNEL_ID = "0";

		WXBaseEntryActivity.removeSendMessageResultObserver(this);
		WBShareActivity.removeSinaShareResultObserver(this);
	}

	/**
	 * Voice playback and the barrage timer stop whenever the screen leaves the foreground. The
	 * scroll position saved here is read back by loadLocalData under the same
	 * "channel_selection_<id>" key.
	 */
	@Override
	protected void onPause() {
		myAdapter.stopVoice();
		super.onPause();
		cancelShowBarrageTimerTask();
		Common.SetCache(getActivity(), "channel_selection_" + mChannelId, firstVisiblePosition);
	}

	int firstVisiblePosition = 0;

	/**
	 * Ends any running refresh, then starts a new one without the scroll animation. That refresh
	 * reaches refreshListener as a pull-down, so getData(false) reloads page one.
	 */
	public void FirstRefresh() {
		contentListview.onRefreshComplete();
		contentListview.setRefreshing(false);
	}

	/**
	 * With a cached list, the rows and the saved scroll position appear without any request, and
	 * hasMore is set so that pulling up can page further. With no cache, a server refresh starts
	 * instead.
	 */
	public void loadLocalData() {
		List<CMContentModel> mList = DataCacheUtil.getChannelContentList(String.valueOf(mChannelId));
		if (mList == null || mList.size() <= 0) {
			FirstRefresh();
		} else {
			myAdapter.setData(mList);
			myAdapter.notifyDataSetChanged();
			int channel_selection = Common.GetCacheInt(getActivity(), "channel_selection_" + mChannelId);
			contentListview.getRefreshableView().setSelection(channel_selection);
			hasMore = true;
		}
	}

	boolean hasMore;

	/**
	 * Pull-down reloads the first page. Pull-up asks for the page after the last row shown.
	 */
	PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			getData(false);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			getData(true);
		}
	};

	// 获取随机频道
	public void getRandomChannel() {
		// Asks the server for a random channel, sending the current one along. Any missing or
		// non-numeric field in the reply throws, and the catch turns that into a retry message
		// instead of a half-done switch.
		Map<String, String> urlParam = new HashMap<String, String>();
		urlParam.put("channelId", String.valueOf(mChannelId));
		urlParam.put("channelType", String.valueOf(mChannelType));
		urlParam.put("userId", String.valueOf(LuckyApplication.id));
		SysEng.getInstance().requestUrl(getActivity(), ApiAddressHelper.getCommunityGetRandomChannel(), urlParam,
			new INotifRequestChanged() {
				@Override
				public int onRequestFinish(int retCode, final Map<String, Object> value, String Json,
					Map<String, String> param) {

					try {
						HashMap<String, Object> detailMap = (HashMap<String, Object>) value.get("detail");

						int channelId = Integer.parseInt((String) detailMap.get("channelId"));
						String channelTitle = (String) detailMap.get("channelName");
						int channelType = Integer.parseInt((String) detailMap.get("channelType"));

						changeChannel(channelId, channelTitle, channelType);
						Common.ShowInfo(getActivity(), String.format("您已穿越到\"%s\"频道", channelTitle));
					} catch (Exception e) {
						Common.ShowInfo(getActivity(), "穿越失败，请重试");
					}

					return 0;
				}

				@Override
				public int onRequestError(int code, String msg) {
					Common.ShowInfo(getActivity(), msg);
					return 0;
				}
			});
	}

	/**
	 * leaveChannel reads mChannelId, so it has to run before the id changes, and entryChannel
	 * after it. FirstRefresh then loads the new channel into the cleared list. ViewInit sets up
	 * the input bar by the channel type, so a channel of another type rebuilds the screen instead.
	 */
	private void changeChannel(int channelId, String channelTitle, int channelType) {
		// The input bar and the icons depend on the type, so a switch to a different type rebuilds
		// the activity rather than patching views.
		if (channelType != mChannelType) {
			// The new values are written into this activity's intent before recreate(), so that
			// IntentInit reads them on the rebuilt instance.
			getIntent().putExtra("channelId", channelId).putExtra("channelTitle", channelTitle)
				.putExtra("channelType", channelType);
			recreate();
			return;
		}
		// The server is told the user left before mChannelId changes, because leaveChannel sends
		// whatever id is current.
		leaveChannel();
		this.mChannelId = channelId;
		this.mTitle = channelTitle;
		this.mChannelType = channelType;
		CHANNEL_ID = String.valueOf(channelId);

		topView.setTitle(mTitle);

		myAdapter.setChannelId(String.valueOf(channelId));
		myAdapter.clearData();
		myAdapter.notifyDataSetChanged();
		FirstRefresh();
		// getChannelInfo only ever raises these flags, so they are reset here; otherwise the old
		// channel's owner and follow state would carry over.
		subscribed = false;
		isOwner = false;
		taskStatus = "-2";
		getChannelInfo();

		if (mChannelType == 0) {
			checkSign();
			getChannelExtra();
		}

		entryChannel();
	}

	/**
	 * Fallback used when a channel's first page comes back empty: it fills the list with content
	 * from a random channel instead of showing an empty screen.
	 */
	private void addRandomChannelContentList() {
		Map<String, String> urlParam = new HashMap<String, String>();
		urlParam.put("channelId", String.valueOf(mChannelId));
		urlParam.put("channelType", String.valueOf(mChannelType));
		urlParam.put("userId", String.valueOf(LuckyApplication.id));
		SysEng.getInstance().requestUrl(getActivity(), ApiAddressHelper.getCommunityGetRandomChannelContentList(),
			urlParam, new INotifRequestChanged() {
				@Override
				public int onRequestFinish(int retCode, final Map<String, Object> value, String Json,
					Map<String, String> param) {
					// Any non-zero return code leaves the current list as it is.
					if (retCode != 0) {
						return 0;
					}
					Map<String, Object> detail = (HashMap<String, Object>) value.get("detail");
					List<Map<String, Object>> channelList = (List<Map<String, Object>>) detail
						.get("contentInfo");

					if (channelList != null && channelList.size() > 0) {
						// Random content is a single batch, so paging is turned off; a pull-up
						// then only shows the no-more-data message.
						hasMore = false;
						List<CMContentModel> dataList = new ArrayList<CMContentModel>();

						// 随机频道提示项
						CMContentModel emptyModel = new CMContentModel();
						// Header row of viewType 20 placed at the top of the borrowed content; the
						// adapter draws it by that view type.
						emptyModel.viewType = 20;
						dataList.add(emptyModel);

						for (Map<String, Object> map : channelList) {
							CMContentModel model = CMContentModel.fromChannelListMap(map);
							dataList.add(model);
						}

						// The channel info cell and any playing track are placed in front of the
						// header row before the list replaces the adapter data.
						addChannelInfoCell(dataList);
						myAdapter.setData(dataList);
						myAdapter.notifyDataSetChanged();
					}
					return 0;
				}

				@Override
				public int onRequestError(int code, String msg) {

					return 0;
				}
			});
	}

	/**
	 * A page request is keyed by the last row's id and updateTime. With more=false no key is sent,
	 * so the server returns the newest page.
	 */
	private void getData(boolean more) {
		// When there is no next page, onRefreshComplete is posted to the next loop turn instead of
		// being called inside the refresh callback that is still running.
		if (more && !hasMore) {
			//提示
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					contentListview.onRefreshComplete();
				}
			});
			Common.ShowInfo(this, "没有更多数据了");
		} else {

			Map<String, String> urlParam = new HashMap<String, String>();
			// Example: with 40 rows shown, the 40th row's id and updateTime become beginId and
			// beginTime for the next 20.
			if (more && myAdapter.getCount() > 0) {
				CMContentModel model = (CMContentModel) myAdapter.getItem(myAdapter.getCount() - 1);
				urlParam.put("beginId", model.id);
				urlParam.put("beginTime", model.updateTime);
			}
			urlParam.put("channelId", String.valueOf(mChannelId));
			urlParam.put("rowNumber", String.valueOf(PAGESIZE));
			SysEng.getInstance().requestUrl(getActivity(), ApiAddressHelper.getCommunityGetContentList(), urlParam,
				new INotifRequestChanged() {
					@Override
					public int onRequestFinish(int retCode, final Map<String, Object> value, String Json,
						Map<String, String> param) {
						if (retCode == 0) {
							Map<String, Object> detail = (HashMap<String, Object>) value.get("detail");
							List<Map<String, Object>> channelList = (List<Map<String, Object>>) detail
								.get("channelContentList");

							if (channelList != null && channelList.size() > 0) {
								// A full page of 20 means more may follow. Anything shorter, such
								// as 13 rows, is taken as the last page.
								if (channelList.size() != PAGESIZE) {
									hasMore = false;
								} else {
									hasMore = true;
								}

								List<CMContentModel> dataList = new ArrayList<CMContentModel>();

								for (Map<String, Object> map : channelList) {
									CMContentModel model = CMContentModel.fromChannelListMap(map);
									dataList.add(model);
								}

								// Paging appends and caches the adapter's whole list. A fresh load
								// caches only the server rows, before the info cell and playing
								// track are added in front, and then replaces the list.
								if (more) {
									myAdapter.addData(dataList);
									DataCacheUtil.saveChannelContentList(String.valueOf(mChannelId),
										myAdapter.getData());
								} else {
									DataCacheUtil.saveChannelContentList(String.valueOf(mChannelId), dataList);

									addChannelInfoCell(dataList);
									myAdapter.setData(dataList);
								}
								myAdapter.notifyDataSetChanged();
							} else {
								// An empty first page switches to random content; an empty later
								// page changes nothing.
								if (!more) {
									addRandomChannelContentList();
								}
							}
						} else {
							Common.ShowInfo(ContentListActivity.this, "数据加载失败");
						}

						// Reached for both success and failure codes, so the pull indicator is
						// always released once the server answers.
						contentListview.onRefreshComplete();
						return 0;
					}

					@Override
					public int onRequestError(int code, String msg) {
						Common.ShowInfo(ContentListActivity.this, msg);
						contentListview.onRefreshComplete();
						return 0;
					}
				});
		}
	}

	/**
	 * Re-fetches a single item after a detail screen returns and swaps it in at the given row, so
	 * the rest of the list and the scroll position stay put.
	 */
	public void reloadPostion(final int position, final String id) {
		Map<String, String> urlParam = new HashMap<String, String>();
		urlParam.put("contentId", id);
		urlParam.put("userId", String.valueOf(LuckyApplication.id));
		SysEng.getInstance().requestUrl(getActivity(), ApiAddressHelper.getCommunityContentInfo(), urlParam,
			new INotifRequestChanged() {
				@Override
				public int onRequestFinish(int retCode, final Map<String, Object> value, String Json,
					Map<String, String> param) {
					if (retCode == 0) {
						Map<String, Object> detail = (HashMap<String, Object>) value.get("detail");
						Map<String, Object> contentInfo = (HashMap<String, Object>) detail.get("contentInfo");
						if (contentInfo != null) {
							CMContentModel model = CMContentModel.fromChannelListMap(contentInfo);
							myAdapter.replaceDataAndConfigOpLayout(position, model);
						}
					}
					return 0;
				}

				@Override
				public int onRequestError(int code, String msg) {

					return 0;
				}
			});
	}

	// 处理返回键
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is handled only on the first key-down, so holding the key does not finish twice. It
		// returns the launch position and contentId to the caller, the same as the back button.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
			&& event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			intent.putExtra("position", position);
			intent.putExtra("id", contentId);
			setResult(RESULT_OK, intent);
			Common.finish(this);
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	/**
	 * Every view whose listener is this activity ends up here, dispatched by view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btSend:
				SendData();
				break;
			case R.id.lvImagePreviewPanel:
			case R.id.ivPreviewClose:
				ClearPreview();
				break;
			case R.id.btDaka: {
				// 签到
				if (VerifyUtil.checkAccountAndToken(ContentListActivity.this, true, true)) {
					new CheckSignTask().execute();
				}
			}
				break;
			case R.id.micIcon: {
				// Switches the input bar into hold-to-record mode; the keyboard icon switches it
				// back. The release handler in recordListener also restores the text field after a
				// good recording.
				mMediaType = MediaChooseType.MediaChooseVoice;
				jianpanIcon.setVisibility(View.VISIBLE);
				micIcon.setVisibility(View.GONE);
				btRecord.setVisibility(View.VISIBLE);
				etMessage.setVisibility(View.GONE);
				btSend.setVisibility(View.GONE);
				break;
			}

			case R.id.jianpanIcon: {
				btRecord.setVisibility(View.GONE);
				etMessage.setVisibility(View.VISIBLE);
				jianpanIcon.setVisibility(View.GONE);
				micIcon.setVisibility(View.VISIBLE);
				btSend.setVisibility(View.VISIBLE);
				break;
			}
			case R.id.picIcon: {
				mMediaType = MediaChooseType.MediaChooseImage;
				openPicture();
			}
				break;
			case R.id.musicIcon: {
				mMediaType = MediaChooseType.MediaChooseMusic;
				openMusic();
			}
				break;
			case R.id.videoRecoderIcon: {
				openVideoDialog();
			}
				break;
			case R.id.movieSelectIcon: {
				mMediaType = MediaChooseType.MediaChooseMovie;
				openMovie();
			}
				break;
			// Toggles between the face grid and the soft keyboard, and the icon swaps to show
			// which one a tap will bring up.
			case R.id.TxtIcon: {
				etMessage.requestFocus();
				if (gvTextIconList.getVisibility() == View.GONE) {
					com.fz.ilucky.utils.T.hideInputPad(etMessage);
					gvTextIconList.setVisibility(View.VISIBLE);
					TxtIcon.setImageResource(R.drawable.icon_keyboard);
				} else {
					com.fz.ilucky.utils.T.showInputpad(etMessage);
					gvTextIconList.setVisibility(View.GONE);
					TxtIcon.setImageResource(R.drawable.icon_face);
				}
			}
				break;

			case R.id.publishBtn: //发布问答或投票
				publish();
				break;

			case R.id.backBtn: {
				Intent intent = new Intent();
				intent.putExtra("position", position);
				intent.putExtra("id", contentId);
				setResult(RESULT_OK, intent);
				Common.finish(this);
			}
				break;

			default:
				break;
		}
	}

	/**
	 * Hands the channel id, and the address and "lon,lat" position when the location bar is
	 * visible, to the question or vote editor. Other channel types do nothing here.
	 */
	private void publish() {
		if (VerifyUtil.checkAccountAndToken(this, true, true)) {
			String address = "";
			String position = "";
			if (locationLayout.getVisibility() == View.VISIBLE) {
				if (location != null) {
					try {
						Gps gps = PositionUtil.gcj_To_Gps84(location.getLatitude(), location.getLongitude());
						// %f gives six decimals, for example a longitude of 120.5 and a latitude
						// of 30.25 become "120.500000,30.250000". A conversion error just leaves
						// the position empty.
						position = String.format("%f,%f", gps.getWgLon(), gps.getWgLat());
					} catch (Exception e) {
					}
				}
				address = locationText.getText().toString();
			}

			if (this.mChannelType == 10) { //问答
				QANewActivity.ShowActivity(getActivity(), String.valueOf(mChannelId), address, position);
			} else if (this.mChannelType == 11) { //投票
				VoteNewActivity.ShowActivity(getActivity(), String.valueOf(mChannelId), address, position);
			}
		}

	}

	/**
	 * Builds the action sheet each time it opens, so its items follow the current owner, task
	 * status and follow flags.
	 */
	private void showRightMenu() {
		SPActionSheet menuView = new SPActionSheet(this);
		menuView.setCancelButtonTitle("取消");

		// Only the owner of a task channel gets a task item: create when the status is "-1", edit
		// when it is "0" or "1", and none while it is still "-2" or any other value.
		if (isOwner && this.mChannelType == 9) { //任务
			if (taskStatus.equals("-1")) {
				menuView.addItem("创建任务", new SPActionSheet.MenuItemClickListener() {
					@Override
					public void onItemClick() {
						TaskNewActivity.ShowActivity(getActivity(), String.valueOf(mChannelId));
					}
				});
			} else if (taskStatus.equals("0") || taskStatus.equals("1")) {
				menuView.addItem("修改任务", new SPActionSheet.MenuItemClickListener() {
					@Override
					public void onItemClick() {
						TaskEditActivity.ShowActivity(getActivity(), String.valueOf(mChannelId));
					}
				});
			}
		}

		menuView.addItem("频道信息", new SPActionSheet.MenuItemClickListener() {
			@Override
			public void onItemClick() {
				ContentListInfoActivity.ShowActivity(getActivity(), String.valueOf(mChannelId), mTitle,
					mChannelType);
			}
		});

		// Request code 106 makes onActivityResult refresh the list and then, by falling into case
		// 104, reload the channel info.
		menuView.addItem("发福袋", new SPActionSheet.MenuItemClickListener() {
			@Override
			public void onItemClick() {
				if (VerifyUtil.checkAccountAndToken(context, true, true)) {
					FudaiActivity.showActivity(context, mChannelId, 106);
				}
			}
		});
		// The follow item flips on the subscribed flag, which subscribe updates only after the
		// server accepts.
		if (subscribed) {
			menuView.addItem("取消关注", new SPActionSheet.MenuItemClickListener() {
				@Override
				public void onItemClick() {
					if (VerifyUtil.checkAccountAndToken(context, true, true)) {
						subscribe(false);
					}
				}
			});

		} else {
			menuView.addItem("关注", new SPActionSheet.MenuItemClickListener() {
				@Override
				public void onItemClick() {
					if (VerifyUtil.checkAccountAndToken(context, true, true)) {
						subscribe(true);
					}
				}
			});
		}

		menuView.setCancelableOnTouchMenuOutside(true);
		menuView.showMenu();
	}

	/**
	 * Builds one create-content request from the text, the location, the pending media and the
	 * channel type. Music and movie posts leave early through their own endpoints. String fields
	 * go in urlParam and file paths in urlObjParam.
	 */
	public void SendData() {
		if (VerifyUtil.checkAccountAndToken(ContentListActivity.this, true, true)) {
			// Checked once, up front: this decides whether a voice or video file is attached, and
			// whether channel types 7 and 8 pass validation.
			boolean mediaFileExists = FileUtil.isFileExist(new File(mRecordFileName));
			try {
				gvTextIconList.setVisibility(View.GONE);

				Map<String, Object> urlObjParam = new HashMap<String, Object>();

				String text = etMessage.getText().toString();

				final Map<String, String> urlParam = new HashMap<String, String>();
				urlParam.put("rowNumber", String.valueOf(0));
				urlParam.put("channelId", String.valueOf(this.mChannelId));
				urlParam.put("channelType", String.valueOf(this.mChannelType));
				urlParam.put("text", text);

				// Location is sent only while the bar is visible, so a user who closed it posts
				// without address or position.
				if (locationLayout.getVisibility() == View.VISIBLE) {
					if (location != null) {
						try {
							Gps gps = PositionUtil.gcj_To_Gps84(location.getLatitude(), location.getLongitude());
							urlParam.put("position", String.format("%f,%f", gps.getWgLon(), gps.getWgLat()));
						} catch (Exception e) {
						}
					}
					urlParam.put("address", locationText.getText().toString());
				}
				urlParam.put("phoneModel", android.os.Build.MODEL);
				urlParam.put("phoneBrand", android.os.Build.BRAND);

				// Media are taken from the preview panel only while it is visible. For check-in
				// the panel is never shown (pictrueResult sends straight away), so case 0 below
				// adds the image itself.
				if (lvImagePreviewPanel.getVisibility() == View.VISIBLE) {
					if (mMediaType == MediaChooseType.MediaChooseImage) {
						try {
							urlObjParam.put("image", preViewUri.getPath());
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (mMediaType == MediaChooseType.MediaChooseVoice) {
						if (mediaFileExists) {
							try {
								urlParam.put("mediaType", String.valueOf(1));
								urlParam.put("media", "");
								urlObjParam.put("voice", mRecordFileName);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					} else if (mMediaType == MediaChooseType.MediaChooseVideo) {
						if (mediaFileExists) {
							try {
								urlParam.put("mediaType", String.valueOf(2));
								urlParam.put("media", "");
								urlObjParam.put("video", mRecordFileName);
								urlObjParam.put("image", preViewUri.getPath());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

				}

				// Per-type rules: any early return leaves the typed text and the preview in place
				// so the user can correct them.
				switch (this.mChannelType) {
					case 0:
						// With no check-in content yet today, the check-in must carry a new
						// picture; if content exists the text alone is sent.
						if (TextUtils.isEmpty(mSignId)) {
							if (preViewBitmap != null && preViewUri != null) {
								urlObjParam.put("image", preViewUri.getPath());
							} else {
								Common.ShowInfo(ContentListActivity.this, "请选择图片");
								return;
							}
						}
						break;
					case 1: // 文字
						if (TextUtils.isEmpty(text)) {
							Common.ShowInfo(getActivity(), "文字不能为空");
							return;
						}
						break;
					case 2: // 图文
					case 9: { //任务
						if (preViewBitmap == null) {
							Common.ShowInfo(getActivity(), "请选择图片");
							return;
						}
					}
						break;
					case 3: { // 音乐
						if (musicMap == null || musicMap.isEmpty()) {
							Common.ShowInfo(getActivity(), "请选择音乐");
							return;
						}
						// 将请求url中的mediaType置为3
						urlParam.put("mediaType", String.valueOf(3));
						// Music goes to createMediaContent and movies to createMovieMediaContent,
						// both with the parameters built so far, and then return, so the generic
						// request below is not sent for them.
						musicIcon.setVisibility(View.VISIBLE);
						EmptyPanel_icon.setImageResource(R.drawable.community_yinyue);

						createMediaContent(urlParam);
						return;
					}
					case 4: { // 电影
						if (mMediaType == MediaChooseType.MediaChooseNone || movieMap == null
							|| movieMap.isEmpty()) {
							Common.ShowInfo(getActivity(), "请选择电影");
							return;
						}
						createMovieMediaContent(urlParam);
						return;
					}
					// Voice channels need a pending media type plus either a picture or an
					// existing recording file.
					case 7:
						if (mMediaType == MediaChooseType.MediaChooseNone || (preViewBitmap == null && !mediaFileExists)) {
							Common.ShowInfo(getActivity(), "请选择图片或输入语音");
							return;
						}
						break;
					// An entered video address is sent as h5link with mediaType 2 and needs no
					// file. Otherwise a recorded or chosen video file has to exist.
					case 8: {
						if (mMediaType == MediaChooseType.MediaInputVideoUrl && inputVideoUrl != null
							&& !inputVideoUrl.equals("")) {
							urlParam.put("h5link", this.inputVideoUrl);
							urlParam.put("mediaType", String.valueOf(2));
							break;
						}
						if (!mediaFileExists) {
							Common.ShowInfo(getActivity(), "请录制一段小视频再发送");
							return;
						}
					}
						break;
				}

				// On success the input and preview are cleared and the list reloads. A check-in
				// also flips the button to its checked-in state.
				showProgressDialog();
				SysEng.getInstance().requestUrl(this, ApiAddressHelper.getCommunityCreateContent(), urlParam,
					urlObjParam, new INotifRequestChanged() {
						@Override
						public int onRequestFinish(int retCode, final Map<String, Object> value, String Json,
							Map<String, String> param) {
							if (retCode == 0) {
								ClearData();
								FirstRefresh();

								if (mChannelType == 0) {
									changeCheckinState(true);
									Common.ShowInfo(getActivity(), "打卡成功");
								} else {
									Common.ShowInfo(getActivity(), "发送成功");
								}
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
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Checks the check-in limits in the background, because CheckLocation may do a
	 * reverse-geocoding request. Only if they pass does it call RequestSign on the main thread.
	 * message carries the reason shown when they fail.
	 */
	public class CheckSignTask extends AsyncTask<Void, Void, Boolean> {
		String message = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Without a limit everything passes. Sex "0" or "1" requires the cached user sex to
			// match exactly; "2" lets anyone through and goes straight on to the location test.
			boolean isValidate = true;
			if (enableCheckInLimit) {
				String sex = Common.GetCache(getActivity(), Global.CACHE_USERSEX);
				if ("0".equals(checkinSex)) {
					if (!"0".equals(sex)) {
						message = "性别不符，不能打卡";
						isValidate = false;
						return isValidate;
					}
				} else if ("1".equals(checkinSex)) {
					if (!"1".equals(sex)) {
						message = "性别不符，不能打卡";
						isValidate = false;
						return isValidate;
					}
				} else if ("2".equals(checkinSex)) {

				}
				// CheckLocation returns the literal "true" on success or a message to show; any
				// text other than "true" blocks the check-in.
				String checkLocation = CheckLocation();
				if (!("true".equals(checkLocation))) {
					message = checkLocation;
					isValidate = false;
					return isValidate;
				}
			}

			return isValidate;
		}

		@Override
		protected void onPostExecute(Boolean isValidate) {
			try {
				hideProgressDialog();
				if (isValidate) {
					RequestSign();
				} else {
					Common.ShowInfo(getActivity(), message);
				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Compares the user's location with the channel's check-in address. It returns "true" when
	 * there is no address, when the address does not have five parts, or when the range is not one
	 * of "0" to "5".
	 */
	private String CheckLocation() {
		if (checkinLocationAddress != null) {
			final String[] addressArray = checkinLocationAddress.split(",");
			if (addressArray != null && addressArray.length == 5) {
				String[] currentArray = null;
				// Ranges 0 to 5 all need a current fix. The reverse-geocoded array is required for
				// 0 to 4, while 5 uses the coordinates directly.
				if ("0".equals(this.checkinLocationRange) || "1".equals(this.checkinLocationRange)
					|| "2".equals(this.checkinLocationRange) || "3".equals(this.checkinLocationRange)
					|| "4".equals(this.checkinLocationRange) || "5".equals(this.checkinLocationRange)) {
					if (location == null) {
						return "请先打开GPS获取位置";
					}

					Gps gps = PositionUtil.gcj02_To_Bd09(location.getLatitude(), location.getLongitude());
					currentArray = LocationUtil.getAddressArray(gps.getWgLat(), gps.getWgLon());
					if (currentArray == null || currentArray.length != 5) {
						return "获取位置失败,不能打卡";
					}
				}

				try {
					// Each range compares one address level. Range "0" has no break, so it also
					// compares level 1. A null range makes this string switch throw, and the outer
					// catch returns the location-failure message.
					switch (this.checkinLocationRange) {
						case "0":
							if (!currentArray[0].equals(addressArray[0])) {
								return "地理位置不符,不能打卡";
							}
							// 继续校验下一级
						case "1":
							if (!currentArray[1].equals(addressArray[1])) {
								return "地理位置不符,不能打卡";
							}
							break;
						case "2":
							if (!currentArray[2].equals(addressArray[2])) {
								return "地理位置不符,不能打卡";
							}
							break;
						case "3":
							if (!currentArray[3].equals(addressArray[3])) {
								return "地理位置不符,不能打卡";
							}
							break;
						case "4":
							if (!currentArray[4].equals(addressArray[4])) {
								return "地理位置不符,不能打卡";
							}
							break;
						// Range "5" is a radius test: more than 2000, in the units
						// LocationUtil.getDistance returns, from the channel's stored coordinates
						// fails.
						case "5":
							try {
								Gps gps = PositionUtil.gcj_To_Gps84(location.getLatitude(), location.getLongitude());
								if (LocationUtil.getDistance(checkinLocationLatitue, checkinLocationLongitude,
									gps.getWgLat(), gps.getWgLon()) > 2000) {
									return "地理位置不符,不能打卡";
								}
							} catch (Exception e) {
								e.printStackTrace();
								return "地理位置不符,不能打卡";
							}
							break;
					}
				} catch (Exception e) {
					return "获取位置失败,不能打卡";
				}

			}
		}

		return "true";
	}

	/**
	 * 进入频道通知
	 */
	public void entryChannel() {
		// Sent from DataInit and changeChannel so the server knows which channel the user is in;
		// the result is only logged.
		Map<String, String> urlParam = new HashMap<String, String>();
		urlParam.put("channelId", String.valueOf(mChannelId));
		super.requestUrl(ApiAddressHelper.getEntryChannelUrl(), urlParam, new INotifRequestChanged() {

			@Override
			public int onRequestFinish(int retCode, final Map<String, Object> value, String Json,
				Map<String, String> param) {
				if (retCode == 0) {
					FZLog.i("wanglibo", "进入频道成功");
				} else {
					FZLog.i("wanglibo", "进入频道失败");
				}
				return 0;
			}

			@Override
			public int onRequestError(int code, String msg) {
				FZLog.i("wanglibo", "进入频道失败");
				return 0;
			}
		});
	}

	/**
	 * 离开频道通知
	 */
	public void leaveChannel() {
		// Counterpart of entryChannel, called from onDestroy and from changeChannel before the id
		// changes.
		Map<String, String> urlParam = new HashMap<String, String>();
		urlParam.put("channelId", String.valueOf(mChannelId));
		super.requestUrl(ApiAddressHelper.getLeaveChannel(), urlParam, new INotifRequestChanged() {

			@Override
			public int onRequestFinish(int retCode, final Map<String, Object> value, String Json,
				Map<String, String> param) {

				if (retCode == 0) {
					FZLog.i("wanglibo", "离开频道成功");
				} else {
					FZLog.i("wanglibo", "离开频道失败");
				}

				return 0;
			}

			@Override
			public int onRequestError(int code, String msg) {
				FZLog.i("wanglibo", "离开频道失败");
				return 0;
			}
		});
	}

	/**
	 * Does nothing while mSign is true, which covers both already checked in and check-in state
	 * not yet known.
	 */
	private void RequestSign() {
		if (mSign) {
			return;
		}

		// With no check-in content for today, the photo picker opens; the cropped picture comes
		// back through pictrueResult, which calls SendData to create it. Otherwise the check-in
		// references the existing content by mSignId.
		if (TextUtils.isEmpty(mSignId)) {
			openPicture();
		} else {
			Map<String, String> urlParam = new HashMap<String, String>();
			showProgressDialog();
			urlParam.put("channelId", String.valueOf(mChannelId));
			urlParam.put("channelContentId", String.valueOf(mSignId));
			if (locationLayout.getVisibility() == View.VISIBLE) {
				if (location != null) {
					try {
						Gps gps = PositionUtil.gcj_To_Gps84(location.getLatitude(), location.getLongitude());
						urlParam.put("position", String.format("%f,%f", gps.getWgLon(), gps.getWgLat()));
					} catch (Exception e) {
					}
				}
				urlParam.put("address", locationText.getText().toString());
			}
			urlParam.put("phoneModel", android.os.Build.MODEL);
			urlParam.put("phoneBrand", android.os.Build.BRAND);

			SysEng.getInstance().requestUrl(this, ApiAddressHelper.getCommunitySignUrl(), urlParam,
				new INotifRequestChanged() {
					@Override
					public int onRequestFinish(int retCode, final Map<String, Object> value, String Json,
						Map<String, String> param) {
						if (retCode == 0) {
							ClearData();
							FirstRefresh();
							changeCheckinState(true);
							Common.ShowInfo(getActivity(), "打卡成功");
						}
						hideProgressDialog();
						return 0;
					}

					@Override
					public int onRequestError(int code, String msg) {
						hideProgressDialog();
						return 0;
					}
				});
		}
	}

	/**
	 * Reads today's check-in content for the channel. Its id becomes mSignId and signFlag "1"
	 * marks the user as checked in; a missing channelContent leaves both unchanged.
	 */
	public void checkSign() {
		Map<String, String> urlParam = new HashMap<String, String>();
		urlParam.put("channelId", String.valueOf(mChannelId));
		super.requestUrl(ApiAddressHelper.getChannelContentUrl(), urlParam, new INotifRequestChanged() {

			@Override
			public int onRequestFinish(int retCode, final Map<String, Object> value, String Json,
				Map<String, String> param) {
				if (retCode == 0) {
					Map<String, Object> detail = (Map<String, Object>) value.get("detail");
					Map<String, Object> channelContent = (Map<String, Object>) detail.get("channelContent");

					if (channelContent != null) {
						String signFlag = (String) channelContent.get("signFlag");
						mSignId = (String) channelContent.get("id");
						changeCheckinState("1".equals(signFlag));
					}
				}

				return 0;
			}

			@Override
			public int onRequestError(int code, String msg) {
				return 0;
			}
		});
	}

	/**
	 * Loads the check-in limits. Coordinates that fail to parse keep their previous values, which
	 * start at 0.0.
	 */
	private void getChannelExtra() {
		final Map<String, String> urlParam = new HashMap<String, String>();
		urlParam.put("channelId", String.valueOf(mChannelId));
		urlParam.put("channelType", String.valueOf(mChannelType));
		urlParam.put("userId", String.valueOf(LuckyApplication.id));
		SysEng.getInstance().requestUrl(this, ApiAddressHelper.getCommunityGetChannelExtra(), urlParam,
			new INotifRequestChanged() {
				@Override
				public int onRequestFinish(int retCode, final Map<String, Object> value, String Json,
					Map<String, String> param) {
					if (retCode != 0) {
						return 0;
					}
					Map<String, Object> detailMap = (Map<String, Object>) value.get("detail");

					enableCheckInLimit = "1".equals((String) detailMap.get("enableCheckInLimit"));
					// A missing checkinSex becomes "2", the value CheckSignTask treats as
					// unrestricted.
					checkinSex = ((String) detailMap.get("checkinSex")) != null ? (String) detailMap
						.get("checkinSex") : "2";

					checkinLocationAddress = (String) detailMap.get("checkinLocationAddress");
					checkinLocationAddressRange = (String) detailMap.get("checkinLocationAddressRange");

					checkinLocationRange = (String) detailMap.get("checkinLocationRange");
					try {
						checkinLocationLatitue = Double.valueOf((String) detailMap.get("checkinLocationLatitue"));
					} catch (Exception e) {
					}
					try {
						checkinLocationLongitude = Double.valueOf((String) detailMap.get("checkinLocationLongitude"));
					} catch (Exception e) {
					}

					return 0;
				}

				@Override
				public int onRequestError(int code, String msg) {
					Common.ShowInfo(getActivity(), msg);
					return 0;
				}
			});
	}

	/**
	 * subscribed is only ever raised here; it goes back to false through subscribe(false) or a
	 * channel change.
	 * Being owner also loads the task status used by the right menu.
	 */
	private void getChannelInfo() {
		Map<String, String> urlParam = new HashMap<String, String>();
		urlParam.put("channelId", String.valueOf(mChannelId));
		urlParam.put("userId", String.valueOf(LuckyApplication.id));
		SysEng.getInstance().requestUrl(getActivity(), ApiAddressHelper.getChannelInfoUrl(), urlParam,
			new INotifRequestChanged() {
				@Override
				public int onRequestFinish(int retCode, final Map<String, Object> value, String Json,
					Map<String, String> param) {
					if (retCode == 0) {
						Map<String, Object> detail = (HashMap<String, Object>) value.get("detail");
						HashMap<String, Object> result = (HashMap<String, Object>) detail.get("result");
						String subscribed = (String) result.get("subscribed");
						// Only "1" sets the flag; any other value leaves it as it was.
						if (subscribed != null && "1".equals(subscribed)) {
							ContentListActivity.this.subscribed = true;
						}

						String ownerId = (String) result.get("ownerId");
						myAdapter.setChannelOwnerId(ownerId);
						// Ownership is decided by comparing ownerId with the current user id as
						// strings. Owners also load the task status that the right menu needs.
						if (ownerId != null && ownerId.equals(String.valueOf(LuckyApplication.id))) {
							isOwner = true;
							getCommunityTaskInfo();
						}
						createChannelInfoModel(result);
					}

					return 0;
				}

				@Override
				public int onRequestError(int code, String msg) {

					return 0;
				}
			});
	}

	/**
	 * Channel info cell built by createChannelInfoModel and placed at row 0 by both
	 * addChannelInfoCell overloads; null means the channel has no picture and gets no cell.
	 */
	CMContentModel model = null;

	/**
	 * Builds a viewType 19 row from the channel info reply. Counts that are missing or not numeric
	 * keep the model's defaults, and contentId is set to the channel id.
	 */
	private void createChannelInfoModel(HashMap<String, Object> result) {
		if (result.get("channelPic") == null
			|| ((String) result.get("channelPic")).equals("")) {
			model = null;
		} else {
			model = new CMContentModel();
			model.channelId = String.valueOf(mChannelId);
			model.viewType = 19; // 频道信息项
			model.nickname = (String) result.get("channelName");
			model.title = (String) result.get("channelName");
			model.text = (String) result.get("channelDesc");
			model.headIconUrl = (String) result.get("channelIconUrl");
			model.imageUrl = (String) result.get("channelPic");
			model.gameUrl = (String) result.get("gameUrl");
			model.actType = (String) result.get("actType");
			try {
				model.greatN = Integer.parseInt((String) result.get("greatN"));
			} catch (Exception e) {
			}
			try {
				model.commentN = Integer.parseInt((String) result.get("commentN"));
			} catch (Exception e) {
			}
			try {
				model.shareN = Integer.parseInt((String) result.get("shareN"));
			} catch (Exception e) {
			}
			model.rewardNumber = (String) result.get("rewardNumber");
			model.channelName = (String) result.get("channelName");
			model.channelType = String.valueOf(mChannelType);
			model.type = String.valueOf(1);
			model.contentId = model.channelId;

			model.hasAward = (String) result.get("hasAward");
			model.remainAward = (String) result.get("remainAward");
			model.awardText = (String) result.get("awardText");
			model.conditionText = (String) result.get("conditionText");
			model.channelOwnerId = (String) result.get("ownerId");
		}
		// Runs even when model is null; the helper then does nothing.
		addChannelInfoCell();
	}

	/**
	 * Places the info cell in the adapter already on screen: it replaces row 0 if that is already
	 * an info cell (viewType 19), so repeated resumes do not stack copies, and otherwise inserts
	 * it at the top.
	 */
	private void addChannelInfoCell() {
		if (model != null) {
			if (myAdapter.getCount() > 0
				&& ((CMContentModel) myAdapter.getItem(0)).viewType == 19) {
				myAdapter.replaceDataAndReloadView(0, model);
			} else {
				FZLog.i("loadBigimg","--加载频道信息");
				myAdapter.addData(0, model);
				myAdapter.notifyDataSetChanged();
			}
		}
	}

	Timer showBarrageTimer;
	TimerTask showBarrageTimerTask;

	/**
	 * Cancels any earlier timer first, then ticks after 100 ms and every 1000 ms after that. The
	 * TimerTask runs on a timer thread, so it only sends message 1 to showBarrageHandler.
	 */
	private void startShowBarrageTimerTask() {
		cancelShowBarrageTimerTask();
		showBarrageTimer = new Timer();
		showBarrageTimerTask = new TimerTask() {
			public void run() {
				showBarrageHandler.sendEmptyMessage(1);
			}
		};
		showBarrageTimer.schedule(showBarrageTimerTask, 100, 1000);
	}

	/**
	 * Cancels both the timer and the task; each is checked for null so this also works before the
	 * first start.
	 */
	private void cancelShowBarrageTimerTask() {
		if (showBarrageTimer != null) {
			try {
				showBarrageTimer.cancel();
			} catch (Exception e) {
			}
		}

		if (showBarrageTimerTask != null) {
			try {
				showBarrageTimerTask.cancel();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Created with the activity on the main thread, so showChannelInfoBarrage touches views on
	 * that thread.
	 */
	Handler showBarrageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					showChannelInfoBarrage();
					break;
			}
		}
	};

	/**
	 * Round-robin cursor into barrageModelList, advanced only when a holder accepts a message.
	 */
	int barrageIndex = 0;
	List<BarrageModel> barrageModelList = new ArrayList<BarrageModel>();

	/**
	 * Looks at the visible rows only and sends the next message to each channel-info row. Example:
	 * with 3 messages and barrageIndex 4, model 4 % 3 = 1 is offered. If showBarrage returns
	 * false, the same model is offered again on the next tick.
	 */
	public void showChannelInfoBarrage() {
		for (int i = 0; i < contentListview.getRefreshableView().getChildCount(); i++) {
			View convertView = contentListview.getRefreshableView().getChildAt(i);
			CMBaseViewHolder holder = (CMBaseViewHolder) convertView.getTag();
			if (holder != null && holder instanceof CMChannelContentChannelInfoViewHolder) {
				if (barrageModelList.size() > 0) {
					BarrageModel model = barrageModelList.get(barrageIndex % barrageModelList.size());
					if (model != null) {
						if (holder.showBarrage(model, new int[] { 0, 1, 2, 3 })) {
							barrageIndex++;
						}
					}
				}
			}
		}
	}

	/**
	 * Builds the new list first and then replaces the contents of the existing list, so the field
	 * keeps pointing at the same list object. A reply without result leaves the old messages.
	 */
	public void getChannelContentBarrage() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("channelId", String.valueOf(mChannelId));
		SysEng.getInstance().requestUrl(getActivity(), ApiAddressHelper.getCommunityChannelContentBarrage(),
			params, new INotifRequestChanged() {
				@Override
				public int onRequestFinish(int retCode, final Map<String, Object> value, String Json,
					Map<String, String> param) {
					if (retCode != 0) {
						return 0;
					}
					Map<String, Object> detailMap = (Map<String, Object>) value.get("detail");
					List<Map<String, Object>> result = (List<Map<String, Object>>) detailMap.get("result");
					if (result != null) {
						List<BarrageModel> barrageModelList = new ArrayList<BarrageModel>();
						for (Map<String, Object> map : result) {
							String message = (String) map.get("message");
							String bigFont = (String) map.get("bigFont");
							String color = (String) map.get("color");
							String id = (String) map.get("ID");
							barrageModelList.add(new BarrageModel(id, message, bigFont, color, false));
						}

						ContentListActivity.this.barrageModelList.clear();
						ContentListActivity.this.barrageModelList.addAll(barrageModelList);
					}
					return 0;
				}

				@Override
				public int onRequestError(int code, String msg) {
					return 0;
				}
			});
	}

	/**
	 * Row where the playing track was inserted: 1 after an info cell, 0 without one, and -1 when
	 * nothing is playing.
	 */
	int musicItemPosition;
	/**
	 * Prepares a fresh list for the adapter: the info cell goes first when there is one, then the
	 * track MusicService is playing if it belongs to this channel. Any error in reading the
	 * playing item is ignored and the list is kept without it.
	 */
	private void addChannelInfoCell(List<CMContentModel> dataList) {
		if (model != null) {
			dataList.add(0, model);
			musicItemPosition = 1;
		} else {
			musicItemPosition = 0;
		}

		if (MusicService.isPlaying()) {
			try {
				CMContentModel musicData = LinkedListPlayList.getPlayingItem();
				if (musicData != null && musicData.channelId.equals(String.valueOf(mChannelId))) {
					dataList.add(musicItemPosition, musicData);
				}
			} catch (Exception e) {
			}
		} else {
			musicItemPosition = -1;
		}
	}

	/**
	 * Runs only for the owner of a task channel. A reply without status stores "-1", which the
	 * right menu offers as create task; an error leaves the status unchanged.
	 */
	private void getCommunityTaskInfo() {
		if (isOwner && this.mChannelType == 9) {
			Map<String, String> urlParam = new HashMap<String, String>();
			urlParam.put("channelId", String.valueOf(mChannelId));
			SysEng.getInstance().requestUrl(getActivity(), ApiAddressHelper.getCommunityTaskInfo(), urlParam,
				new INotifRequestChanged() {
					@Override
					public int onRequestFinish(int retCode, final Map<String, Object> value, String Json,
						Map<String, String> param) {
						if (retCode == 0) {
							HashMap<String, Object> detail = (HashMap<String, Object>) value.get("detail");
							String status = (String) detail.get("status");
							if (status != null) {
								taskStatus = status;
							} else {
								taskStatus = "-1";
							}

						}
						return 0;
					}

					@Override
					public int onRequestError(int code, String msg) {
						return 0;
					}
				});
		}
	}

	/**
	 * Uses the submit or remove endpoint according to the flag. Type "1" with the channel id as
	 * contentId refers to the channel. The local flag changes only after a success code.
	 */
	private void subscribe(final boolean subscribe) {
		String url = ApiAddressHelper.getCommunitySubscribeSubmit();
		if (!subscribe) {
			url = ApiAddressHelper.getCommunitySubscribeRemove();
		}

		Map<String, String> urlParam = new HashMap<String, String>();
		urlParam.put("type", "1");
		urlParam.put("contentId", String.valueOf(mChannelId));
		urlParam.put("userId", String.valueOf(LuckyApplication.id));
		SysEng.getInstance().requestUrl(getActivity(), url, urlParam, new INotifRequestChanged() {
			@Override
			public int onRequestFinish(int retCode, final Map<String, Object> value, String Json,
				Map<String, String> param) {
				if (retCode == 0) {
					if (subscribe) {
						Common.ShowInfo(ContentListActivity.this, "关注频道成功");
					} else {
						Common.ShowInfo(ContentListActivity.this, "取消关注成功");
					}

					ContentListActivity.this.subscribed = subscribe;
				}
				return 0;
			}

			@Override
			public int onRequestError(int code, String msg) {
				return 0;
			}
		});
	}

	/**
	 * Stores the state and restyles the check-in button. RequestSign reads mSign, so setting it
	 * true also stops further check-in requests.
	 */
	private void changeCheckinState(boolean sign) {

		mSign = sign;

		if (mSign) {
			btDaka.setText("今日已打卡");
			btDaka.setTextColor(Color.parseColor("#ffffffff"));
			btDaka.setBackgroundResource(R.drawable.btn_sign_off);

		} else {
			btDaka.setText("打卡");
			btDaka.setTextColor(Color.parseColor("#fff5f5f5"));
			btDaka.setBackgroundResource(R.drawable.btn_sign_on);

		}
	}

	/**
	 * Posts the selected song through the media-content endpoint, with mediaType 3 and fields
	 * copied from musicMap. Concatenating with "" turns every value into a string, so a missing
	 * key is sent as the text "null".
	 */
	public void createMediaContent(final Map<String, String> urlParam) {
		showProgressDialog();
		urlParam.put("channelId", String.valueOf(mChannelId));
		urlParam.put("mediaId", "" + musicMap.get("songid"));
		urlParam.put("mediaType", String.valueOf(3));
		urlParam.put("mediaImageUrl", "" + musicMap.get("albumpic_big"));
		urlParam.put("mediaStreamUrl", "" + musicMap.get("m4a"));
		urlParam.put("mediaDlUrl", "" + musicMap.get("downUrl"));
		urlParam.put("mediaName", "" + musicMap.get("songname"));
		urlParam.put("mediaPersion", "" + musicMap.get("singername"));
		urlParam.put("mediaBigImageUrl", "" + musicMap.get("albumpic_big"));
		SysEng.getInstance().requestUrl(this, ApiAddressHelper.getCommunitycreateMediaContentUrl(), urlParam,
			new INotifRequestChanged() {
				@Override
				public int onRequestFinish(int retCode, final Map<String, Object> value, String Json,
					Map<String, String> param) {
					if (retCode == 0) {
						Common.ShowInfo(getActivity(), "发送成功");
						ClearData();
						FirstRefresh();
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

	/**
	 * Same as createMediaContent, but with mediaType 4 and fields from the movie map chosen in the
	 * movie search.
	 */
	private void createMovieMediaContent(final Map<String, String> urlParam) {
		showProgressDialog();
		urlParam.put("channelId", String.valueOf(mChannelId));
		urlParam.put("mediaId", "" + movieMap.get("movieid"));
		urlParam.put("mediaType", String.valueOf(4));
		urlParam.put("mediaImageUrl", "" + movieMap.get("poster"));
		urlParam.put("mediaDirectors", "" + movieMap.get("directors"));
		urlParam.put("mediaName", "" + movieMap.get("title"));
		urlParam.put("mediaPersion", "" + movieMap.get("actors"));
		SysEng.getInstance().requestUrl(this, ApiAddressHelper.getCommunitycreateMediaContentUrl(), urlParam,
			new INotifRequestChanged() {
				@Override
				public int onRequestFinish(int retCode, final Map<String, Object> value, String Json,
					Map<String, String> param) {
					if (retCode == 0) {
						Common.ShowInfo(getActivity(), "发送成功");
						ClearData();
						FirstRefresh();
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

	/**
	 * 长按录音监听
	 */
	View.OnTouchListener recordListener = new View.OnTouchListener() {

		// Press starts recording and release stops it. A release with startTime 0 means the start
		// failed, so no preview is shown. Cancel stops recording and returns to the text bar
		// without a preview.
		@Override
		public boolean onTouch(View arg0, MotionEvent event) {
			FZLog.i("RecordVoice", "MyClickListenerevent.getAction() = " + event.getAction());
			switch (event.getAction()) {
				// 按下当前按钮，开始录音
				case MotionEvent.ACTION_DOWN:{
					btRecord.setText("松开手停止录音");
					startRecord();
					break;
				}
				// 放开手指，停止录音
				case MotionEvent.ACTION_UP: {
					stopRecord();
					btRecord.setText("按住说话");
					if (startTime == 0) {
						break;
					}
					long currTime = System.currentTimeMillis();
					// Length is rounded up to whole seconds: 1200 ms gives ceil(1.2) = 2 and is
					// accepted; exactly 1000 ms gives 1 and counts as too short.
					recordTime = (int) Math.ceil((currTime - startTime) / 1000f);
					if (recordTime >= 2) {
						showPreview(MediaChooseType.MediaChooseVoice);
						btRecord.setVisibility(View.GONE);
						micIcon.setVisibility(View.VISIBLE);
						jianpanIcon.setVisibility(View.GONE);

						etMessage.setVisibility(View.VISIBLE);
						btSend.setVisibility(View.VISIBLE);
					} else {
						Common.ShowInfo(getActivity(), "录音时间太短");
					}

					break;
				}
				case MotionEvent.ACTION_CANCEL: {
					stopRecord();
					btRecord.setText("按住说话");
					btRecord.setVisibility(View.GONE);

					etMessage.setVisibility(View.VISIBLE);
					micIcon.setVisibility(View.VISIBLE);
					jianpanIcon.setVisibility(View.GONE);

					break;
				}
			}
			// Returning false leaves the event to the button's own handling, so its pressed state
			// still updates.
			return false;
		}
	};

	long startTime;
	int recordTime;

	// 开始录音
	public void startRecord() {
		// Reset first so a failed start leaves 0, which the release handler reads as nothing
		// recorded.
		startTime = 0;

		boolean isSDExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
		if (!isSDExist) {
			Common.ShowInfo(getActivity(), "请插入SD卡");
			return;
		}

		// The path is fixed, so each recording replaces the last file, which is deleted first. The
		// recorder is built once with that path and reused.
		mRecordFileName = getMp3FilePath();
		FileUtil.delete(mRecordFileName);

		if (recorder == null) {
			recorder = new Mp3Recorder(mRecordFileName);
		}
		try {
			Common.ShowInfo(getActivity(), "开始录音");
			recorder.startRecording();
			startTime = System.currentTimeMillis();
		} catch (Exception e) {
			Common.ShowInfo(getActivity(), "录音失败");
		}

	}

	// 停止录音
	public void stopRecord() {
		// If recording never started, recorder may still be null; that exception also ends in the
		// failure message.
		try {
			recorder.stopRecording();
		} catch (Exception e) {
			Common.ShowInfo(getActivity(), "录音失败");
		}
	}

	private String getMp3FilePath() {
		return Constants.Path.getTempPath() + "cm_audio_recorder" + ".mp3";
	}

	public void openMusic() {
		SearchMusicActivity.ShowActivity(getActivity());
	}

	public void openMovie() {
		SearchMovieActivity.ShowActivity(getActivity());
	}

	public void openVideoRecorder() {
		VideoRecordActivity.ShowActivity(getActivity());
	}

	/**
	 * Offers three video sources: picking a file (result code 10004), recording one, or typing an
	 * address.
	 */
	public void openVideoDialog() {
		SPActionSheet menuView = new SPActionSheet(this);
		menuView.setCancelButtonTitle("取消");
		menuView.addItem("选择视频", new SPActionSheet.MenuItemClickListener() {
			@Override
			public void onItemClick() {
				Intent intent = new Intent();
				intent.setType("video/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(Intent.createChooser(intent, "选择mp4或3gp视频"), 10004);
			}
		});

		menuView.addItem("录制视频", new SPActionSheet.MenuItemClickListener() {
			@Override
			public void onItemClick() {
				openVideoRecorder();
			}
		});

		menuView.addItem("输入网址", new SPActionSheet.MenuItemClickListener() {
			@Override
			public void onItemClick() {
				openInputVideoUrl();
			}
		});

		menuView.setCancelableOnTouchMenuOutside(true);
		menuView.showMenu();

	}

	/**
	 * An empty address shows a message and keeps the dialog open. A non-empty one is stored in
	 * inputVideoUrl and shown as a video preview.
	 */
	private void openInputVideoUrl() {
		MyDialog.Builder customBuilder = new MyDialog.Builder(context);
		View layout = getLayoutInflater().inflate(R.layout.dialog_open_input_video_url, null);
		final EditText editText = (EditText) layout.findViewById(R.id.editText);
		customBuilder.setTitle("分享视频");
		customBuilder.setContentView(layout);
		customBuilder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				inputVideoUrl = editText.getText().toString();
				if (!inputVideoUrl.equals("")) {
					showPreview(MediaChooseType.MediaInputVideoUrl);
					dialog.dismiss();
				} else {
					Common.ShowInfo(getActivity(), "视频地址不能为空");
				}
			}
		});

		customBuilder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		customBuilder.create().show();
	}

	public void openPicture() {
		PhotoPickerActivity.show(getActivity());
	}

	/**
	 * Reports the bitmap's memory size using the most exact call the running API level has:
	 * allocation size from API 19, byte count from API 12, and row bytes times height before that.
	 */
	public int getBitmapSize(Bitmap bitmap) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // API 19
			return bitmap.getAllocationByteCount();
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) { // API 12
			return bitmap.getByteCount();
		}
		return bitmap.getRowBytes() * bitmap.getHeight(); // earlier version
	}

	/**
	 * Dispatches results by request code. 101, 103, 105 and 108 refresh one row; 104, 106 and
	 * 109–113 refresh the list or channel state; 666, 6001–6003 and 10004–10008 deliver picked or
	 * cropped media.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 101:
			case 103:
			case 105:
			case 108: {
				if (resultCode == RESULT_OK && data != null) {
					int position = data.getIntExtra("position", -1);
					String id = data.getStringExtra("id");
					if (position >= 0 && id != null) {
						reloadPostion(position, id);
					}
				}
				break;
			}
			// There is no break here, so after refreshing the list a 106 result also runs the 104
			// branch, which reloads the check-in state and channel info.
			case 106: {
				if (resultCode == RESULT_OK) {
					FirstRefresh();
				}
			}
			case 104: {
				if (resultCode == RESULT_OK) {
					if (mChannelType == 0) {
						checkSign();
					}
					getChannelInfo();
				}
			}
				break;
			case 109:
			case 110:
			case 111:
			case 112:
			case 113: {
				if (resultCode == RESULT_OK) {
					FirstRefresh();
				}
			}
				break;
			case 666:
				if (resultCode == RESULT_OK && data != null) {
					// Only the first picked path is used; it is cropped to the app's picture size
					// before it becomes the preview.
					ArrayList<String> picList = (ArrayList<String>) data
						.getStringArrayListExtra("picker_result");
					if (picList != null && picList.size() > 0) {
						Uri picUri = Uri.fromFile(new File(picList.get(0)));
						Crop.of(picUri).withMaxSize(LuckyApplication.pictureW, LuckyApplication.pictureH)
							.start(this);
					}
				}
				break;
			// ================================大图预览=================================//
			case 6003:
				if (resultCode == RESULT_OK && data != null) {
					Crop.of(data.getData()).withMaxSize(LuckyApplication.pictureW, LuckyApplication.pictureH)
						.start(this);
				}
				break;

			// The cropped bitmap and its file URI are stored together: the bitmap drives
			// validation, and the URI path is uploaded as the image.
			case 6001:
				if (resultCode == RESULT_OK && data != null) {
					Bitmap photo = Crop.getOutputBitmap(this, data);
					preViewUri = Crop.getOutput(data);
					pictrueResult(photo);
				}
				break;
			case 6002:
				if (resultCode == RESULT_OK) {
					Crop.of(Crop.getDefaultExtraOutputUri(this)).withMaxSize(LuckyApplication.pictureW,
						LuckyApplication.pictureH).start(this);
				}
				break;
			case 10004:
				if (resultCode == RESULT_OK && data != null) {
					String path = UriUtils.getPath(this, data.getData());
					// 检测是否是mp4或3gp格式
					if (!(path.endsWith("mp4") || path.endsWith("3gp"))) {
						// Only paths ending in mp4 or 3gp are accepted, and the test is
						// case-sensitive. The path is put back into the intent so
						// VideoRecorderResult reads it like a recorder result.
						Common.ShowInfo(this, "格式不支持，请选择mp4或3gp视频", "1");
					} else {
						data.putExtra("path", path);
						VideoRecorderResult(resultCode, data);
					}
				}
				break;
			case 10006:
				if (resultCode == RESULT_OK && data != null) {
					showMusicPreview(data);
				}
				break;
			case 10007:
				if (resultCode == RESULT_OK && data != null) {
					MovieListResult(resultCode, data);
				}
				break;
			case 10008:
				if (resultCode == RESULT_OK && data != null) {
					VideoRecorderResult(resultCode, data);
				}
				break;
			// ================================大图预览=================================//
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	Map<String, Object> movieMap;

	/**
	 * The movie search returns its fields in a SerializableMap under "map"; any failure is only
	 * logged and no preview appears.
	 */
	private void MovieListResult(int resultCode, Intent data) {
		try {
			movieMap = ((SerializableMap) data.getExtras().get("map")).getMap();
			showPreview(MediaChooseType.MediaChooseMovie);
		} catch (Exception e) {
			FZLog.e("Exception", e.getMessage());
		}
	}

	/**
	 * Both the file picker and the recorder deliver the video path as the "path" extra, which
	 * becomes mRecordFileName for SendData's existence check.
	 */
	private void VideoRecorderResult(int resultCode, Intent data) {
		Bundle bundle = data.getExtras();
		if (bundle != null) {
			mRecordFileName = bundle.getString("path");
			showPreview(MediaChooseType.MediaChooseVideo);
		}
	}


	Map<String, Object> musicMap;

	/**
	 * Keeps the chosen song's map for createMediaContent and shows its large album picture in the
	 * preview panel.
	 */
	public void showMusicPreview(Intent data) {
		try {
			musicMap = ((SerializableMap) data.getExtras().get("map")).getMap();

			String musicPic = "" + musicMap.get("albumpic_big");
			imageLoader.displayImage("" + musicPic, ivImagePreview);
			lvImagePreviewPanel.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			FZLog.e("Exception", e.getMessage());
			Common.ShowInfo(getActivity(), "图片不存在，请重新选择");
		}
	}

	/**
	 * On a check-in channel the picture is sent right away as the check-in; other types first show
	 * it in the preview panel.
	 */
	private void pictrueResult(Bitmap bitmap) {
		mMediaType = MediaChooseType.MediaChooseImage;
		preViewBitmap = bitmap;
		if (mChannelType == 0) {
			SendData();
		} else {
			showPreview(bitmap);
		}
	}

	public void showPreview(Bitmap bitmap) {
		ivImagePreview.setImageBitmap(bitmap);
		lvImagePreviewPanel.setVisibility(View.VISIBLE);
	}

	/**
	 * Sets the pending media type and chooses a preview picture: a fixed voice icon, the video's
	 * thumbnail or a fixed icon, the movie poster, or a fixed icon for an entered address.
	 */
	public void showPreview(MediaChooseType type) {
		mMediaType = type;

		if (mMediaType == MediaChooseType.MediaChooseVoice) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.yuyin);
			showPreview(bitmap);
		} else if (mMediaType == MediaChooseType.MediaChooseVideo) {
			// A video thumbnail also sets preViewUri, which SendData uploads as the video's image.
			Bitmap bitmap = null;
			if (mRecordFileName != null) {
				bitmap = getVideoThumbnail(mRecordFileName);
			}
			if (bitmap == null) {
				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.shipinicon);
			}
			showPreview(bitmap);
		} else	if (mMediaType == MediaChooseType.MediaChooseMovie) {
			String moviePicUrl = "" + movieMap.get("poster");
			imageLoader.displayImage("" + moviePicUrl, ivImagePreview, options);
			lvImagePreviewPanel.setVisibility(View.VISIBLE);
		} else if (mMediaType == MediaChooseType.MediaInputVideoUrl) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.shipinicon);
			showPreview(bitmap);
		}
	}

	/**
	 * Resets everything a post used, including the typed text and the keyboard, after a successful
	 * send.
	 */
	public void ClearData() {
		etMessage.setText("");
		mMediaType = MediaChooseType.MediaChooseNone;
		preViewUri = null;
		preViewBitmap = null;
		musicMap = null;
		movieMap = null;
		inputVideoUrl = null;
		com.fz.ilucky.utils.T.hideInputPad(etMessage);
		ClearPreview();
	}

	/**
	 * Drops the pending attachment but keeps the typed text, so closing the preview only cancels
	 * the media.
	 */
	public void ClearPreview() {
		preViewUri = null;
		preViewBitmap = null;
		inputVideoUrl = null;
		mMediaType = MediaChooseType.MediaChooseNone;

		movieMap = null;
		musicMap = null;
		lvImagePreviewPanel.setVisibility(View.GONE);
	}

	/**
	 * Makes a small frame from the video and writes it as a JPEG to a new crop output file, then
	 * points preViewUri at that file. If any step fails, the bitmap may be null and preViewUri
	 * keeps its earlier value.
	 */
	public Bitmap getVideoThumbnail(String filePath) {
		Bitmap bitmap = null;
		FileOutputStream outputStream;
		File f;
		try {
			bitmap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MINI_KIND);
			f = new File(Crop.getNewtExtraOutput(context).getPath());
			f.createNewFile(); // 创建文件
			outputStream = new FileOutputStream(f);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
			} finally {
				outputStream.close();
			}
			preViewUri = Uri.fromFile(f);

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Reads the whole file into one array. Files over Integer.MAX_VALUE bytes are rejected because
	 * an array index is an int, and a read that ends early raises an IOException.
	 */
	public static byte[] getBytesFromFile(File file) throws IOException {
		InputStream is = new FileInputStream(file);
		long length = file.length();

		// You cannot create an array using a long type.
		// It needs to be an int type.
		// Before converting to an int type, check
		// to ensure that file is not larger than Integer.MAX_VALUE.
		if (length > Integer.MAX_VALUE) {
			throw new IOException("File is to large " + file.getName());
		}

		// Create the byte array to hold the data
		byte[] bytes = new byte[(int) length];

		// Read in the bytes
		int offset = 0;
		int numRead = 0;
		while (offset < bytes.length && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
			offset += numRead;
		}

		// Ensure all the bytes have been read in
		if (offset < bytes.length) {
			throw new IOException("Could not completely read file " + file.getName());
		}

		// Close the input stream and return bytes
		is.close();
		return bytes;
	}

	/**
	 * Sizes the buffer from available() and reads the stream once. Any failure gives null.
	 */
	public byte[] convertUriToBytes(Uri uri) {
		byte[] b = null;
		ContentResolver cr = getContentResolver();
		try {
			InputStream inputStream = cr.openInputStream(uri);
			try {
				int size = inputStream.available();
				b = new byte[size];
				inputStream.read(b);
			} finally {
				inputStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			b = null;
		}
		return b;
	}

	/**
	 * Returns null when the content resolver cannot decode the URI, after logging it.
	 */
	private Bitmap getBitmapFromUri(Uri uri) {
		Bitmap bm = null;
		try {
			bm = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
		} catch (Exception e) {
			Log.e("[Android]", e.getMessage());
			Log.e("[Android]", "目录为：" + uri);
			e.printStackTrace();
		}
		return bm;
	}

	/**
	 * Remembers which item is being shared, so the success callbacks below can report it.
	 */
	public void share(CMContentModel shareData) {
		this.shareData = shareData;
	}

	/**
	 * Both share-success callbacks report the stored item through ShareUtil.communityShare;
	 * failure and cancel report nothing.
	 */
	@Override
	public void sendMessageSuccess() {
		if (shareData != null) {
			ShareUtil.communityShare(getActivity(), shareData.type, shareData.contentId);
		}
	}

	@Override
	public void sendMessageFail(String err) {
	}

	@Override
	public void sendMessageCancel() {
	}

	@Override
	public void shareSuccess() {
		if (shareData != null) {
			ShareUtil.communityShare(getActivity(), shareData.type, shareData.contentId);
		}
	}

	@Override
	public void shareFail(String msg) {
	}

	@Override
	public void shareCancel() {
	}
}
