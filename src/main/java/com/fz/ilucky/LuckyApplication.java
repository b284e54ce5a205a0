package com.fz.ilucky;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.activeandroid.ActiveAndroid;
import com.framework.log.P;
import com.fz.ilucky.model.UserModel;
import com.fz.ilucky.utils.BitmapUtil;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.CustomException;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * Holds the signed-in user and device facts as statics, loaded from the cache at start and
 * written back by saveUserModel; sets up image loading, the database and crash logging.
 */
public class LuckyApplication extends Application {

	/** 签名用的应用id和密钥（HttpHelper） */
	public static final String APP_ID = "10001";
	public static final String APP_KEY = "ilucky_app_key";

	/** 当前用户 */
	public static int id;
	public static String token = "";
	public static String account = "";
	public static String mobile = "";
	/** 本地缓存的手机号 */
	public static String mdn = "";
	public static String nickname = "";
	public static String user_head = "";
	/** Global.TRUE when a password is set */
	public static int hasSetPwd = Global.FALSE;
	/** whether the account name is a mobile number */
	public static boolean isAccountMobile;
	public static double balance;
	/** the screen to go back to after mobile verification */
	public static Class<?> preActivity;

	public static Context context;
	public static DisplayMetrics displayMetrics;
	/** largest size of a cropped picture: the screen's */
	public static int pictureW, pictureH;
	public static DisplayImageOptions optionsple;
	/** server time minus device time, in ms */
	public static long serverTimeOffset;

	private static LuckyApplication instance;

	public static LuckyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		context = this;
		P.Init(this);
		CustomException.getInstance().init(this);
		BitmapUtil.initInApplication();
		ActiveAndroid.initialize(this);

		displayMetrics = getResources().getDisplayMetrics();
		pictureW = displayMetrics.widthPixels;
		pictureH = displayMetrics.heightPixels;

		optionsple = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).defaultDisplayImageOptions(optionsple).build();
		ImageLoader.getInstance().init(config);

		loadAccount();
	}

	private void loadAccount() {
		id = Common.GetCacheInt(this, Global.CACHE_ID, 0);
		token = Common.GetCache(this, Global.CACHE_TOKEN);
		account = Common.GetCache(this, Global.CACHE_ACCOUNT);
		mobile = Common.GetCache(this, Global.CACHE_MOBILE);
		mdn = mobile;
		nickname = Common.GetCache(this, Global.CACHE_NICKNAME);
		user_head = Common.GetCache(this, Global.CACHE_USERHEAD);
		hasSetPwd = Common.GetCacheInt(this, Global.CACHE_HASSETPWD, Global.FALSE);
		isAccountMobile = Common.isMDN(account);
	}

	/**
	 * Takes the signed-in user and caches it. UserModel.hasSetPwd is 1 (no) or 2 (yes).
	 */
	public void saveUserModel(UserModel user) {
		id = user.id;
		token = user.token == null ? "" : user.token;
		mobile = user.mobile == null ? "" : user.mobile;
		mdn = mobile;
		account = TextUtils.isEmpty(mobile) && user.name != null ? user.name : mobile;
		balance = user.balance;
		hasSetPwd = user.hasSetPwd == 2 ? Global.TRUE : Global.FALSE;
		isAccountMobile = Common.isMDN(account);

		Common.SetCache(this, Global.CACHE_ID, id);
		Common.SetCache(this, Global.CACHE_TOKEN, token);
		Common.SetCache(this, Global.CACHE_ACCOUNT, account);
		Common.SetCache(this, Global.CACHE_MOBILE, mobile);
		Common.SetCache(this, Global.CACHE_HASSETPWD, hasSetPwd);
	}

	/**
	 * Signs out: forgets the user in memory and in the cache.
	 */
	public static void clearAccount() {
		id = 0;
		token = account = mobile = mdn = nickname = user_head = "";
		hasSetPwd = Global.FALSE;
		isAccountMobile = false;
		balance = 0;
		String[] keys = { Global.CACHE_ID, Global.CACHE_TOKEN, Global.CACHE_ACCOUNT, Global.CACHE_MOBILE,
				Global.CACHE_NICKNAME, Global.CACHE_USERHEAD, Global.CACHE_USERSEX, Global.CACHE_HASSETPWD };
		for (String key : keys) {
			Common.RemoveCache(instance, key);
		}
	}

	public static void initServerTime(long serverTime) {
		serverTimeOffset = serverTime - System.currentTimeMillis();
	}
}
