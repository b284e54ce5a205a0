/*
 * Static helpers for an Android app: a logging facade, screen metrics, date and duration
 * formatting, file paths and copies, network checks, image type sniffing and storage sizes. The
 * five level methods join their arguments into one numbered string and pass it to the
 * three-argument PrintLog. Every diagnostic call inside this class also goes to that method, and
 * its body is empty, so none of these messages reach any output. The only mutable shared state is
 * the public TEXT_SIZE_OF_TIP field, so each helper can be called on its own in any order.
 */
package com.fz.ilucky.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FZLog {
	public static final String TAG_ILUCKY = "ilucky";

	/**
	 * Levels run from most to least verbose, 0 to 4; they are only passed through to PrintLog,
	 * which ignores them.
	 */
	public static final int LOG_LEVEL_V = 0;
	public static final int LOG_LEVEL_D = 1;
	public static final int LOG_LEVEL_I = 2;
	public static final int LOG_LEVEL_W = 3;
	public static final int LOG_LEVEL_E = 4;
	private static final String LOGTAG = "CommFunc";
	private static final String DELIMITER = ":";
	private static final String DATE_FORMAT_FOR_RECORD = "yyyy-MM-dd HH:mm";

	public static final String DATE_FORMAT_FOR_VIDEO = "yyyyMMddHHmmss";
	/**
	 * Pattern used by the one-argument toDate.
	 */
	private static final String DATE_FORMAT_FOR_SERVICE = "yyyy-MM-dd HH:mm:ss";

	public static void v(String... logs) {
		PrintLog(LOG_LEVEL_V, logs);
	}

	public static void d(String... logs) {
		PrintLog(LOG_LEVEL_D, logs);
	}

	public static void i(String... logs) {
		PrintLog(LOG_LEVEL_I, logs);
	}

	public static void w(String... logs) {
		PrintLog(LOG_LEVEL_W, logs);
	}

	public static void e(String... logs) {
		PrintLog(LOG_LEVEL_E, logs);
	}

	/**
	 * The first argument becomes the tag and is also kept in the description. Each element is
	 * written as its 1-based position, a colon, the text in brackets and a tab, so ("Net", "ok")
	 * gives tag Net and description 1:[Net]\t2:[ok]\t. A null or empty array returns before
	 * anything is built.
	 */
	public static void PrintLog(int loglevel, String... description)
    {
		if (description == null || description.length == 0) {
			return;
		}

		String nLogDescription = "";
		String nLogTag = "";
		int n = 0;
		while (n < description.length) {
			if (n == 0) {
				nLogTag = description[n];
			}

			// A null element shows up as the text null inside the brackets, because string
			// concatenation converts it.
			nLogDescription += (n + 1) + ":[" + description[n] + "]" + "\t";
			n++;

		}
		PrintLog(loglevel, nLogTag, nLogDescription);
	}
	/**
	 * Shortcut that logs at the verbose level.
	 */
	public static void PrintLog(String logtag, String logdescription) {
		PrintLog(LOG_LEVEL_V, logtag, logdescription);
	}

	// Logging output is disabled.
	public static void PrintLog(int loglevel,String logtag, String logdescription) {
	}

	/**
	 * Reads the stream to its end in chunks of up to 1024 bytes and returns everything read. The
	 * stream is left open for the caller to close, and an empty stream yields a zero-length array.
	 */
	public static byte[] getByte(InputStream inStream) throws IOException
	{
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inStream.read(buffer, 0, 1024)) != -1)
		{
			outStream.write(buffer, 0, len);
			outStream.flush();
		}
		byte[] data = outStream.toByteArray();
		return data;
	}

	public static int getScreenWidth(Context context) {
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		// The width comes from the application resources' display metrics, not from the object
		// built on the line above.
		int mWidth = context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
		return mWidth;
	}

	public static int getScreenHeight(Context context) {
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		int mHeight = context.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
		return mHeight;
	}

	/**
	 * Returns the top of the visible display frame of the window holding the view, which is the
	 * number of pixels at the top covered by system decoration such as the status bar.
	 */
	public static int getBarHeight(View view) {
		Rect frame = new Rect();
		view.getWindowVisibleDisplayFrame(frame);
		return frame.top;

	}

	public static String getScreenResolution(Context context) {
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		mDisplayMetrics = context.getApplicationContext().getResources().getDisplayMetrics();
		// Produces width*height, for example 1080*1920.
		String resolution = Integer.toString(mDisplayMetrics.widthPixels) + "*"
				+ Integer.toString(mDisplayMetrics.heightPixels);
		return resolution;
	}

	/**
	 * Zero is treated as no date and returns null; any other millisecond timestamp is formatted as
	 * yyyy-MM-dd HH:mm:ss in the device's default time zone.
	 */
	public static String toDate(long date) {
		String s = null;
		if (date != 0) {
			SimpleDateFormat sdf = new SimpleDateFormat(
					DATE_FORMAT_FOR_SERVICE);
			s = sdf.format(new Date(date));
		}
		return s;
	}

	/**
	 * Same zero-means-null rule with a caller-supplied pattern; an invalid pattern makes the
	 * SimpleDateFormat constructor throw IllegalArgumentException.
	 */
	public static String toDate(long date, String dateformat) {
		String s = null;
		if (date != 0) {
			SimpleDateFormat sdf = new SimpleDateFormat(dateformat);
			s = sdf.format(new Date(date));
		}
		return s;
	}

	/**
	 * Returns the text between the last slash and the last dot, so /a/b/photo.jpg gives photo, and
	 * null when either character is absent. If the last dot comes before the last slash, as in
	 * /a.b/file, substring throws because the end index is below the start.
	 */
	public static String getFileName(String pathandname) {

		int start = pathandname.lastIndexOf("/");
		int end = pathandname.lastIndexOf(".");
		if (start != -1 && end != -1) {
			return pathandname.substring(start + 1, end);
		} else {
			return null;
		}
	}

	/**
	 * Returns everything after the last slash, extension included. A path with no slash returns
	 * null, and a path ending in a slash returns an empty string.
	 */
	public static String getFileFullName(String pathandname) {

		int start = pathandname.lastIndexOf("/");
		int end = pathandname.length();
		if (start != -1 && end != -1) {
			return pathandname.substring(start + 1, end);
		} else {
			return null;
		}
	}

	/**
	 * Compresses the bitmap as JPEG at quality 80 into the given path and returns that path. A
	 * null bitmap returns an empty string, and a failure to open or write the file returns null.
	 */
	public static String savePictrueToSDCard(String filename, Bitmap mbitmap) {
		if (mbitmap == null) {
			PrintLog(5, LOGTAG, "savePictrueToSDCard path:" + filename
					+ "bitmap == null");
			return "";
		} else {
			File SDCardDir = new File(filename);
			// Only writes the picture when the file does not exist yet
			if (!SDCardDir.exists()) {
				try {
					// A failed createNewFile is only printed; the FileOutputStream below still
					// tries to open the path and reports its own failure.
					SDCardDir.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					BufferedOutputStream bos = new BufferedOutputStream(
							new FileOutputStream(filename));
					if (bos != null) {
						try {
							mbitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
							bos.flush();
						} finally {
							// Closing in finally releases the file even when flush throws; the
							// IOException then reaches the catch block below and null is returned.
							bos.close();
						}
						return filename;
					} else {
						return null;
					}

				} catch (FileNotFoundException e) {
					e.printStackTrace();
					return null;

				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
			}
			return filename;
		}
	}

	/**
	 * Formats a count of seconds as HH:MM:SS with each part zero-padded to two digits. For example
	 * 3725 gives hour 1, minute 62 % 60 = 2 and second 5, so 01:02:05. Zero or negative input
	 * gives 00:00:00, and hours are not capped, so 100 hours or more print three digits.
	 */
	public static String computingTime(long time) {
		if(time <= 0){
			return "00:00:00";
		}
		String timerString = "";
		int hour = (int) (time / 3600); // hour
		int min = (int) ((time / 60) % 60); // min
		int sec = (int) (time % 60); // sec

		if (hour > 0) {
			if (hour < 10) {
				timerString += "0" + hour + ":";
			} else {
				timerString += hour + ":";
			}

		} else {
			timerString += "00" + ":";
		}

		if (min > 0) {
			if (min < 10) {
				timerString += "0" + min + ":";
			} else {
				timerString += min + ":";
			}
		} else {
			timerString += "00" + ":";
		}

			if (sec < 10) {
				timerString += "0" + sec;
			} else {
				timerString += sec;
			}
		return timerString;
	}
	/**
	 * Same arithmetic, but the hour part is left out when it is zero: 125 gives 02:05 while 3725
	 * still gives 01:02:05. Zero or negative input gives 00:00.
	 */
	public static String computingRecordTime(long time) {
		if(time <= 0){
			return "00:00";
		}
		String timerString = "";
		int hour = (int) (time / 3600); // hour
		int min = (int) ((time / 60) % 60); // min
		int sec = (int) (time % 60); // sec

		if (hour > 0) {
			if (hour < 10) {
				timerString += "0" + hour + ":";
			} else {
				timerString += hour + ":";
			}

		} 
		if (min > 0) {
			if (min < 10) {
				timerString += "0" + min + ":";
			} else {
				timerString += min + ":";
			}
		} else {
			timerString += "00" + ":";
		}

			if (sec < 10) {
				timerString += "0" + sec;
			} else {
				timerString += sec;
			}
		return timerString;
	}


	/**
	 * Sets the day of month two lower than today and formats the result as yyyyMMdd. Calendar's
	 * lenient rollover moves into the previous month, so on March 1 the day becomes -1, which
	 * resolves to February 27 in a non-leap year.
	 */
	public static String get3DayAgoDate() {
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
		Calendar cal = Calendar.getInstance(Locale.CHINA);
		int Year = cal.get(Calendar.YEAR);
		int Month = cal.get(Calendar.MONTH);
		int Day = cal.get(Calendar.DATE);
		int NewDay = Day-2;


		cal.set(Calendar.YEAR, Year);
		cal.set(Calendar.MONTH, Month);
		cal.set(Calendar.DATE, NewDay);
		return df.format(new Date(cal.getTimeInMillis()));
	}

	/**
	 * Copies the file byte for byte in 1024-byte chunks, overwriting the destination. Any failure,
	 * including a missing source, is printed and swallowed, so the caller cannot tell whether the
	 * copy happened.
	 */
	public static void photoCopy(String origin, String destinate) {
		try {
			FileInputStream fis = new FileInputStream(origin); // 初始化一个文件输入流
			BufferedInputStream bis = new BufferedInputStream(fis); // 初始化一个缓冲输入流
			try {
				FileOutputStream fos = new FileOutputStream(new File(destinate));
				// 初始化一个文件输出流

				BufferedOutputStream bos = new BufferedOutputStream(fos); // 初始化一个缓冲输出流
				try {
					int len = -1;
					byte[] buff = new byte[1024]; // 声明一个字节缓冲区
					len = bis.read(buff);
					while (len != -1) {
						bos.write(buff, 0, len); // 在输出流中写数据
						len = bis.read(buff);
					}
				} finally {
					// Closing the buffered stream first writes out its remaining bytes before the
					// underlying file stream is closed.
					bos.close(); // 关闭输出流
					fos.close();
				}
			} finally {
				bis.close(); // 关闭输入流
				fis.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * True as soon as any network the connectivity service lists is CONNECTED, not only the active
	 * one. False when the service or the list is unavailable.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public static boolean isEmail(String email) {
		if (email != null && !email.trim().equals("")) {
			String str = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
			Pattern p = Pattern.compile(str);
			Matcher m = p.matcher(email);
			return m.matches();
		} else {
			return true;
		}
	}

	/**
	 * True only when some network is active and the mobile network's extra info, its access point
	 * name, equals cmwap exactly. It does not test whether mobile is the active network.
	 */
	static public boolean IsWapNetConnect(Context context) {
		boolean bRet = false;

		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (null == connectivityManager)
		{
			return false;
		}

		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

		if (null == activeNetInfo)
		{
			return false;
		}

		NetworkInfo mobNetInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		PrintLog(5, LOGTAG, "Mobile Network Type : "
				+ (mobNetInfo != null ? mobNetInfo.getTypeName() : null));
		if (mobNetInfo != null) {
			String strType = mobNetInfo.getExtraInfo();
			PrintLog(5, LOGTAG, "Mobile Network Type : " + strType);

			if (null != strType && strType.equals("cmwap")) {
				bRet = true;
			}
		}
		return bRet;
	}

	/**
	 * With some network active, the result depends only on whether the Wi-Fi entry's extra info is
	 * non-null, not on that entry's connection state.
	 */
	static public boolean IsWIFIConnect(Context context) {
		boolean bRet = false;

		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (null == connectivityManager)
		{
			return false;
		}

		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

		if (null == activeNetInfo)
		{
			return false;
		}

		NetworkInfo Info = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if (null != Info) {
			String strType = Info.getExtraInfo();

			if (null != strType) {
				bRet = true;
			}
		}
		return bRet;
	}

	/**
	 * Reads the first two bytes, writes each as an unsigned decimal number, joins them and
	 * switches on the resulting number. Only the codes labelled jpg, gif, png and bmp keep
	 * filePath non-null and return true; other codes, a missing file or a read error return false.
	 * An empty file skips the switch, so filePath stays set and the result is true.
	 */
	public static boolean checkWheatherPhoto(String filePath){
		FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(filePath);
			byte[] b = new byte[2];
			String fileType = "";
			String type = "";
			if (inputStream.read(b) != -1) {
				for (int i = 0; i < b.length; i++) {
					// The & 0xFF turns the signed byte into 0..255 before it becomes text.
					type +=Integer.toString(b[i] & 0xFF);
				}
				switch (Integer.parseInt(type)) {
				case 255216:
					fileType = "jpg";
					break;
				case 7173:
					fileType = "gif";
					break;
				case 13780:
					fileType = "png";
					break;
				case 6677:
					fileType = "bmp";
					break;
				case 7790:
					fileType = "exe";
					// Clearing the parameter is how each branch marks rejection; the return
					// statement only tests it for null.
					filePath = null;
					break;
				case 8075:
					fileType = "zip";
					filePath = null;
					break;
				case 8297:
					fileType = "rar";
					filePath = null;
					break;
				case 7784:
					fileType = "midi";
					filePath = null;
					break;
				default:
					fileType = "unknown type: " + type;
					filePath = null;
					break;
				}
			}
			PrintLog(5, LOGTAG, "fileType:" + fileType);
		}catch (FileNotFoundException e) {
			filePath = null;
			e.printStackTrace();
		} catch (IOException e) {
			filePath = null;
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return filePath != null;			
	}

	public static String getAndroidVersion(){
		return android.os.Build.VERSION.RELEASE;
	}

	public static int getSDKVersionCode(){
		return android.os.Build.VERSION.SDK_INT;
	}

	public static String getDeviceModel(){
		return android.os.Build.MODEL;
	}

	/**
	 * Collects telephony details into one newline-separated string and passes it to PrintLog.
	 * Reading identifiers such as the device id needs the READ_PHONE_STATE permission; without it
	 * these calls throw SecurityException.
	 */
	public static void ReadDeviceInfo(Context context)
	{
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
		String imei = "\nDeviceId(IMEI) = " + tm.getDeviceId();
		String softwareVersion = "\nDeviceSoftwareVersion = " + tm.getDeviceSoftwareVersion();
		String line1Number = "\nLine1Number = " + tm.getLine1Number();
		String networkCountryIso = "\nNetworkCountryIso = " + tm.getNetworkCountryIso();
		String networkOperator = "\nNetworkOperator = " + tm.getNetworkOperator();
		String networkOperatorName = "\nNetworkOperatorName = " + tm.getNetworkOperatorName();
		String networkType = "\nNetworkType = " + tm.getNetworkType();
		String phoneType = "\nPhoneType = " + tm.getPhoneType();
		String simCountryIso = "\nSimCountryIso = " + tm.getSimCountryIso();
		String simOperator = "\nSimOperator = " + tm.getSimOperator();
		String simOperatorName = "\nSimOperatorName = " + tm.getSimOperatorName();
		String simSerialNumber = "\nSimSerialNumber = " + tm.getSimSerialNumber();
		String simState = "\nSimState = " + tm.getSimState();
		String subscriberId = "\nSubscriberId(IMSI) = " + tm.getSubscriberId();
		String voiceMailNumber = "\nVoiceMailNumber = " + tm.getVoiceMailNumber();
		PrintLog(5,LOGTAG,imei+softwareVersion+line1Number+networkCountryIso+networkOperator
				+networkOperatorName+networkType+phoneType+simCountryIso+simOperator+simOperatorName
				+simSerialNumber+simState
				+subscriberId+voiceMailNumber);
	}
	/**
	 * Takes a byte count. At 1048576 bytes or more it prints megabytes with two decimals,
	 * otherwise whole kilobytes rounded down. For example 1572864 gives 1.50M, 1536 gives 1K, and
	 * anything under 1024 gives 0K.
	 */
	public static String caculateSize(int MSize) {

		String size = "";
		DecimalFormat a = new DecimalFormat("#0.00");
		if (MSize / 1024 / 1024 > 0) {
			size += a.format(MSize / 1048576.0) + "M";
		} else {
			size += (MSize / 1024) + "K";
		}
		return size;
	}

	/**
	 * True only when external storage is mounted read-write; a read-only mount reports a different
	 * state and gives false.
	 */
	public static boolean checkSDCard() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * Turns a millisecond timestamp into a twelve-digit number whose digits are the local year,
	 * month, day, hour and minute in that order. Zero is returned unchanged.
	 */
	public static Long toLongDate(long date) {
		Long s =date;
		if (date != 0) {
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyyMMddHHmm");
			String asstr = sdf.format(new Date(date));
			s = Long.parseLong(asstr);
		}
		return s;
	}
	
	/**
	 * Reverses the digit form from toLongDate once it is a string: the first twelve characters are
	 * parsed as yyyyMMddHHmm in the default time zone and returned as epoch milliseconds. Null or
	 * an unparsable string returns 0, and any characters past the twelfth are dropped.
	 */
	public static long dateToLong(String dateStr){
		long result = 0;
		if(dateStr != null){
			try{
				
				String timestr = dateStr;
				if(dateStr.length() > 12 ){
					timestr = dateStr.substring(0, 12);
				}
				SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmm");
				// Strict parsing rejects out-of-range fields such as month 13 instead of rolling
				// them into the next year.
				df.setLenient(false);
				result = df.parse(timestr).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Checks whether the host part of a "host:port" string is an IPv4 address.
	 */
	public static boolean checkDomain(Context context,String ipStr){
		boolean flage=false;
		 if(ipStr.contains(":")){
			 String hostnameArr[]=ipStr.split(":");
			 
				Pattern pattern = Pattern.compile("\\b((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\b");
				Matcher matcher = pattern.matcher(hostnameArr[0]);
				flage=matcher.matches();
		 }
		 return flage;
	}
	
	/**
	 * get the SDCard path
	 */
	public static File getSDPath(){
		// Falls back to a fixed /sdcard path when storage is not mounted; the returned File may
		// not exist.
		File sdDir=null;
		if(checkSDCard()){
			sdDir=Environment.getExternalStorageDirectory();
		}else
		 sdDir=new File("/sdcard");
		return sdDir;
	}
	
	/**
	 * Create file
	 */
	public static File createFile( String path){
		// Returns null when storage is not mounted or creation fails, and returns an existing file
		// as is. The parent directory must already exist for createNewFile to succeed; createDir
		// can make it.
		File file = null;
		if(checkSDCard()){
			file=new File(path);
			if(!file.exists()) {
				try{
					file.createNewFile();
				}catch (IOException e) {
					file=null;
					e.printStackTrace();
				}
			
			}
		}
		
		return file;
	}
	
	/**
	 * Create path
	 */
	public static File createDir( String path){
		// Null when storage is not mounted; otherwise the File is returned even when mkdirs fails,
		// so its existence is not guaranteed.
		File file = null;
		if(checkSDCard()){
			file=new File(path);
			if(!file.exists()) {
				file.mkdirs();	
			}
		}
		
		return file;
	}
	
	/**
	 *  check file exists
	 */
	public static boolean fileIsExists(String localPath){
		File file =new File(localPath);
		return file.exists();
	}
	
	/**
	 *  Return the available SD card space in MB
	 */
	public static long getAvailaleSize(){
		File path = Environment.getExternalStorageDirectory(); //get the path of SD card  
	    StatFs stat = new StatFs(path.getPath());  
	    long blockSize = stat.getBlockSize(); //get the size of a data block;
	    long availableBlocks = stat.getAvailableBlocks(); //return the total available blocks
	      
	    // Free blocks times block size, divided twice by 1024, gives whole megabytes rounded down.
	    // Both factors are long, so the product does not overflow int range.
	    long size=((availableBlocks * blockSize / 1024) / 1024) ;
	    PrintLog(5, LOGTAG , "getAvailaleSize:"+size);
		return size; 
	}
	
	
	/**
	 * Same calculation over the total block count, giving the whole capacity in megabytes.
	 */
	public static long getAllSize(){
		File path = Environment.getExternalStorageDirectory(); //get the path of SD card  
	    StatFs stat = new StatFs(path.getPath());  
	    long blockSize = stat.getBlockSize(); //get the size of a data block;
	    long availableBlocks = stat.getBlockCount(); 
	      
	    long size=((availableBlocks * blockSize / 1024) / 1024) ;
		return size; 
	}
	
	  private static final String XML_NAME = "user_info";
	  public static final int TEXT_COLOR = 0xFF5A4537;
	  /**
	   * Unlike its neighbours this size is not final, so a change made anywhere is seen by every
	   * reader.
	   */
	  public static float TEXT_SIZE_OF_TIP = 30f;
	  public static final float TEXT_SIZE_SMELL = 16f;
	  public static final float TEXT_SIZE_MEDIUM = 20f;
	  public static final float TEXT_SIZE_BIG = 24f;
	  private static final String DATE_TASK = "yyyy-MM-dd";
	  private static final String DATE_TASK_TITLE = "yyyy/MM/dd";
	  private static final String DATE_FORMAT_FOR_SERVICE_VISIT= "HH:mm:ss";
				

}
