/*
 * Holds the app's fixed values: build switches derived from one develop flag, integer codes for
 * content, home-page, share and media types, broadcast actions, request and result codes, intent
 * extra and preference keys, and the storage directory layout. The nested Path class is the only
 * part with behaviour. Each of its getters, except getApkDir, picks a storage root through
 * getAppStorePath, appends a relative directory name, tries to create the directories and returns
 * a path ending in a slash. Because the develop flag is a compile-time constant, the derived
 * switches are fixed for each build.
 */
package com.fz.ilucky.utils;

import android.os.Build;
import android.os.Environment;

import com.fz.ilucky.LuckyApplication;

import java.io.File;
import java.util.List;

/**
 * 项目内的常量值
 *
 */
public class Constants {
	
	/***开发模式**/
	public static final boolean IS_DEVELOP = false;

    /** 调试模式，是否显示日志信息 **/
    public static final boolean DEBUG_LOG = IS_DEVELOP?true:false;
	
	/**正式发布标记**/
	public static final boolean SEND_LOG = IS_DEVELOP?false:true;
	
	/***是否创建多通道检测窗**/
	public static final boolean CREATE_CHANNEL_CHECK = IS_DEVELOP?false:true;
    
    /** SQL调试模式 **/
    public static final boolean SQL_DEBUG = IS_DEVELOP?true:false;

	/** 账号在别处登录、被踢下线时发送的广播Action **/
	public static final String KICK_OFF = "com.fz.ilucky.KICK_OFF";

	/** 是否异步加载栏目的图片 **/
	public static final boolean asyncLoadCellImg = false;
	
	// 栏目中各控件类型
	
	/** 签到类型 **/
	public static final int TYPE_CHANNEL_CONTENT_CHECKIN = 0;
	
	/** 文本类型 **/
	public static final int TYPE_CHANNEL_CONTENT_TEXT = 1;
	
	/** 图片加文本类型 **/
	public static final int TYPE_CHANNEL_CONTENT_IMAGETEXT = 2;
	
	/** 音乐类型 **/
	public static final int TYPE_CHANNEL_CONTENT_MUSIC = 3;

	/** 视频类型 **/
	public static final int TYPE_CHANNEL_CONTENT_MOVIE = 4;
	
	/** 第三方APP类型 **/
	public static final int TYPE_CHANNEL_CONTENT_PACKAGE = 5;

	/** 礼品类型 **/
	public static final int TYPE_CHANNEL_CONTENT_GIFT = 6;
	
	/** 游戏类型 **/
	public static final int TYPE_CHANNEL_CONTENT_GAME = 7;
	
	/** 视频类型 **/
	public static final int TYPE_CHANNEL_CONTENT_VIDEO = 8;
	
	/**
	 * The content type codes run from 0 to 11 without gaps, so a new type needs a value not yet
	 * taken here or among the home-page module codes below.
	 */
	public static final int TYPE_CHANNEL_CONTENT_TASK = 9;

	public static final int TYPE_CHANNEL_CONTENT_QA = 10;

	public static final int TYPE_CHANNEL_CONTENT_VOTE = 11;
	
	/** 首页各模块ID */
	public static final int TYPE_CHANNEL_CONTENT_CHANNELINFO = 19;	// 首页模块：统一消息
	/**
	 * Home-page module codes take 19 to 24, with TYPE_EMPTY_MSG filling 20, so no value here
	 * clashes with the content type codes 0 to 11.
	 */
	public static final int TYPE_BANNER = 21;						// 首页模块：宣传广告条
	public static final int TYPE_OPERATE_BAR = 22;					// 首页模块：功能按钮条
	public static final int TYPE_CHANNEL = 23;						// 首页模块：导航
	public static final int TYPE_ACTIVITY = 24;						// 首页模块：热门活动
	
	public static final int TYPE_EMPTY_MSG = 20;					// 消息为空
	
	/**
	 * Set one above the largest type code in this class (24), so every TYPE_ value lies in the
	 * range 0 to TYPE_MAX_COUNT - 1. Adding a code at 25 or above breaks that unless this is
	 * raised too.
	 */
	public static final int TYPE_MAX_COUNT = 25;					// 类型值最大值
	
	/** 首页的分类 **/
	public static final int HOMELIST_TYPE_CHANNEL = 1;				// 首页导航模块
	/**
	 * These form a separate code space from the TYPE_ values: HOMELIST_TYPE_CHANNEL is 1 while
	 * TYPE_CHANNEL is 23, so the two sets cannot be compared with each other.
	 */
	public static final int HOMELIST_TYPE_CHANNEL_CONTENT = 2;		// 首页导航栏目内容
	public static final int HOMELIST_TYPE_ACTIVITY = 3;				// 首页活动
	public static final int HOMELIST_TYPE_BANNER = 4;				// 首页广告条
	
	/** 分享渠道常量 **/
	public static final int SHARE_TYPE_WX_SESSION = 1;		// 微信好友
	public static final int SHARE_TYPE_WX_TIMELINE = 2;		// 微信朋友圈
	public static final int SHARE_TYPE_QQ = 3;				// QQ
	public static final int SHARE_TYPE_SINA = 4;			// 新浪微博
	
	/** H5分享渠道常量 **/
	public static final int H5_SHARE_TYPE_WX_S = 0;			// 微信好友
	/**
	 * The H5 share codes start at 0 while the native share codes above start at 1. The same friend
	 * channel is 0 here and 1 in SHARE_TYPE_WX_SESSION, so a value must be mapped, not passed
	 * across.
	 */
	public static final int H5_SHARE_TYPE_WX_T = 1;			// 微信朋友圈
	public static final int H5_SHARE_TYPE_QQ = 2;			// QQ
	public static final int H5_SHARE_TYPE_QQZONE = 3;		// QQ空间
	public static final int H5_SHARE_TYPE_WB = 4;			// 新浪微博
	public static final int H5_SHARE_TYPE_TTS_CHANNEL = 5;	// 天天送到首页
	public static final int H5_SHARE_TYPE_TTS_IM = 6;		// 天天送到聊天面板
	
	
	/** 现有的流媒体类型值 **/
	public static final int MEDIATYPE_VOICE = 1;			// 语音
	/**
	 * Media type codes differ from the content type codes for some kinds: video is 2 here but
	 * TYPE_CHANNEL_CONTENT_VIDEO is 8, and task is 6 here but 9 there, so neither set can stand in
	 * for the other.
	 */
	public static final int MEDIATYPE_VIDEO = 2;			// 视频
	public static final int MEDIATYPE_MUSIC = 3;			// 音乐
	public static final int MEDIATYPE_MOVIE = 4;			// 电影
	public static final int MEDIATYPE_PACKAGE = 5;			// 打开APP
	public static final int MEDIATYPE_TASK = 6;				// 任务
	public static final int MEDIATYPE_QA = 7;				// 问卷
	public static final int MEDIATYPE_VOTE = 8;				// 投票
	
	/** 存储路径 */
	public static class Path {

		/**
		 * APP_DIR starts and ends with a slash because getAppStorePath appends it straight onto
		 * the storage root. Every subdirectory name below ends with a slash so that file names can
		 * be appended directly.
		 */
		private static final String APP_DIR = "/iLucky/";
		private static final String TEMP_DIR = "temp/";
		private static final String IMG_DIR = "img/";
		private static final String ELOG_DIR = "elog/";
		private static final String THEME_DIR = "theme/";
		private static final String APK_DIR = "apkTemp/";
		private static final String PICTURE_DIR = "pictrueTemp/";
		private static final String HOME_DATA_DIR = "data/home/";
		private static final String CHANNEL_CONTENT_DATA_DIR = "data/channelContent/";
		private static final String COMMUNITY_DATA_DIR = "data/community/";
		/**
		 * Used only by getTTSPicPath, which places this directory directly under the storage root
		 * rather than under APP_DIR.
		 */
		private static final String TTS_PIC_DIR = "天天送/";

		
		/*** 存入手机的根目录 **/
		public static String getAppStorePath() {
			return getAppStorePath(APP_DIR);
		}
		
		/*** 存入手机的根目录 **/
		public static String getAppStorePath(String route) {
			// Chooses a root in this order: the first path from SDCardUtils.getExtSDCardPaths when
			// that list is non-empty and the API level is below 19, then primary external storage
			// when SDCardUtils.isSdCard() is true, then the app's internal files directory. The
			// choice is made again on every call. The route is appended as is, so it must begin
			// with a slash; for a root R and APP_DIR the result is R/iLucky/.
			String appPath = "";
			// if sd card exists
			List<String> sdcards = SDCardUtils.getExtSDCardPaths();
			// in Android 4.4, external storage paths can't get
			int osVer = android.os.Build.VERSION.SDK_INT;
			if (sdcards.size() > 0 && osVer < 19)
				appPath = sdcards.get(0) + route;
			else {
					if (SDCardUtils.isSdCard())
						appPath = Environment.getExternalStorageDirectory().getAbsolutePath() + route;
					else
						appPath = LuckyApplication.context.getFilesDir().getAbsolutePath() + route;
			}
			// 创建目录
			File f = new File(appPath);
			// The result of mkdirs is ignored, so the path is returned whether or not the
			// directory could be created; an existing directory is left as it is.
			f.mkdirs();
			return appPath;
		}
		
		/** 存放客户端更新包目录 **/
		public static String getApkDir() {
			// Returns only the relative name and creates nothing; getApkPath joins it to the root.
			return APK_DIR;
		}
		
		/** 存放客户端更新包路径 **/
		public static String getApkPath() {
			// For a storage root R this gives R/iLucky/apkTemp/. The directory is created on each
			// call, which does nothing when it already exists.
			String apkcacheDir = getAppStorePath() + getApkDir();
			File file = new File(apkcacheDir);
			file.mkdirs();
			return apkcacheDir;
		}
		
		/** 存放图片临时路径 **/
		public static String getPictrueTempPath() {
			String apkcacheDir = getAppStorePath() + PICTURE_DIR;
			File file = new File(apkcacheDir);
			file.mkdirs();
			return apkcacheDir;
		}
		
		/** 存放临时包路径 **/
		public static String getTempPath() {
			String apkcacheDir = getAppStorePath() + TEMP_DIR;
			File file = new File(apkcacheDir);
			file.mkdirs();
			return apkcacheDir;
		}
		
		/**
		 * CustomException builds its crash log file path from this directory.
		 */
		public static String getELogPath() {
			String path = getAppStorePath() + ELOG_DIR;
			File file = new File(path);
			file.mkdirs();
			return path;
		}

		public static String getImgPath() {
			String path = getAppStorePath() + IMG_DIR;
			File file = new File(path);
			file.mkdirs();
			return path;
		}
		
		public static String getThemePath() {
			String path = getAppStorePath() + THEME_DIR;
			File file = new File(path);
			file.mkdirs();
			return path;
		}
		
		public static String getTTSPicPath() {
			// Passes "/" as the route, so for a root R the result is R/ followed by TTS_PIC_DIR,
			// outside the iLucky folder.
			String path = getAppStorePath("/") + TTS_PIC_DIR;
			File file = new File(path);
			file.mkdirs();
			return path;
		}
		
		/** 获取主界面缓存文件 **/
		public static String getHomeDataPath() {
			// DataCacheUtil's home list methods read and write here; for a root R this is
			// R/iLucky/data/home/.
			String path = getAppStorePath() + HOME_DATA_DIR;
			File file = new File(path);
			file.mkdirs();
			return path;
		}
		
		/** 获取导航栏目缓存文件 **/
		public static String getChannelContentDataPath() {
			String path = getAppStorePath() + CHANNEL_CONTENT_DATA_DIR;
			File file = new File(path);
			file.mkdirs();
			return path;
		}
		
		/** 获取社区缓存文件 **/
		public static String getCommunityDataPath() {
			String path = getAppStorePath() + COMMUNITY_DATA_DIR;
			File file = new File(path);
			file.mkdirs();
			return path;
		}
	}
	
	/**
	 * SharedPreferences存储录
	 * 
	 */
	public static class PreferencesKey {
		
		/**
		 * Values are stored under these strings, so changing a value loses any data already saved
		 * under the old key.
		 */
		public static final String WX_NICKNAME = "WX_NICKNAME";
		
		public static final String WX_NICKNAME_TIME = "WX_NICKNAME_TIME";
		
		public static final String USER_ID = "USER_ID";

	}

	/**
	 * 发送广播Action
	 * 
	 */
	public class Action {
		/**
		 * Declared as a non-static inner class, but its fields are compile-time constants, so they
		 * are read as Constants.Action.X without an enclosing instance.
		 */
		public static final String ACTION_MUSIC_START = "ACTION_MUSIC_START";
		public static final String ACTION_IM_MESSAGE = "ACTION_IM_MESSAGE";
		
		public static final String ACTION_MUSIC_PLAY = "ACTION_MUSIC_PLAY";
		
		public static final String ACTION_MUSIC_PAUSE = "ACTION_MUSIC_PAUSE";
		
		public static final String ACTION_MUSIC_NEXT = "ACTION_MUSIC_NEXT";
		
		public static final String ACTION_MUSIC_CANCEL = "ACTION_MUSIC_CANCEL";
		
		public static final String ACTION_BROADCAST_MUSIC_PAUSE = "ACTION_BROADCAST_MUSIC_PAUSE";
		/** 更新皮肤的广播 **/
		public static final String ACTION_UPDATE_THEME = "updateTheme";
	}
	/**
	 * 请求代码
	 * 
	 */
	public class RequestCode {

		/**
		 * The image and video picking codes sit at 10001 to 10004, apart from the screen codes 100
		 * to 127 below, and every code in this class is distinct; a new code must keep it so.
		 */
		public final static int imageCapture = 10001;

		public final static int imageCrop = 10002;

		public final static int imagePick = 10003;
		
		public final static int videoPick = 10004;

		public final static int toFudaiOrderActivity = 100;

		public final static int toSelectPayTypeActivity = 101;

		public final static int toReturnChargeActivity = 102;

        public final static int toHomeCommentList = 103;

        public final static int toLoginActivity = 104;

        public final static int toContentListActivity = 105;

        public final static int toFudaiActivity = 106;

		public final static int toPackageWebView = 107;

		public final static int toRewardActivity = 108;

		public final static int toTaskNewActivity = 109;

		public final static int toTaskEditActivity = 110;

		public final static int toQANewActivity = 111;

		public final static int toVoteNewActivity = 112;

		public final static int toOpenGameActivity = 113;

		public final static int toFudaiSettingActivity = 114;

        public final static int toDateTimePicker = 115;

        public final static int toLocationMarkerAMapActivity = 116;

		public final static int toChannelTaskListActivity = 117;

		public final static int toConversationDetailActivity = 118;

		public final static int toMyPackageListActivity = 119;

		public final static int toSearchCommunitActivity = 120;

		public final static int toUserInfoRewardActivity = 121;

        public final static int toForgetSmsActivity_register = 122;

        public final static int toForgetSmsActivity_forgetpwd = 123;

        public final static int toForgetPasswordActivity_register = 124;

        public final static int toForgetPasswordActivity_forgetpwd = 125;

        public final static int toChannelAwardActivity = 126;

		public final static int toRegisterNewStep2Activity = 127;
		
	}

	/**
	 * 返回代码
	 * 
	 */
	public class ResultCode {

		/**
		 * These match Android's Activity.RESULT_CANCELED (0) and RESULT_OK (-1), so they compare
		 * directly with result codes delivered to onActivityResult.
		 */
		public final static int CANCEL = 0;

		public final static int OK = -1;
	}

	/**
	 * 附带参数Key值
	 * 
	 */
	public class ExtraKey {

		public final static String DATA = "data";

		public final static String CANBACK = "CANBACK";

		public final static String MUSIC_ITEM_ID = "MUSIC_ITEM_ID";

		public final static String MUSIC_URL = "MUSIC_URL";

		public final static String MUSIC_NAME = "MUSIC_NAME";

		public final static String MUSIC_SINGER = "MUSIC_SINGER";
	}
}
