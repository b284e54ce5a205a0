/*
 * Sends form-encoded POST requests to the app's server and returns the response body as a string,
 * through one lazily created shared instance that holds the current context. Post first uploads
 * any listed local files to Aliyun OSS and writes the returned URLs into the caller's parameters.
 * addLocalParams then adds device and app fields and a SHA-256 signature, and the signed map
 * becomes the form body. Failures come back as JSON error strings, not exceptions. URLConnection,
 * checkNetWordState and the static getResultForHttpGet are separate helpers that open a
 * connection, report the network type or perform a plain GET.
 */
package com.fz.ilucky.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.framework.event.AbsEvent;
import com.framework.syseng.SysEng;
import com.fz.ilucky.ActivitysActivity;
import com.fz.ilucky.LuckyApplication;
import com.sprite.aliyun.oss.config.Config;
import com.sprite.aliyun.oss.util.AliyunOssUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class HttpHelper {

    /**
     * Single shared instance, created on the first getInstance call and reused afterwards.
     */
    protected static HttpHelper instance;
    /**
     * Connect timeout in milliseconds, read only by initHttpClient; Post takes its clients from
     * CustomerHttpClient instead.
     */
    private int		connectionTimeout	= 20000;	// 20秒
    protected ConnectivityManager connectivityManager = null;

    /**
     * Replaced on every Post by a client from CustomerHttpClient, so it only reflects the last
     * request.
     */
    private HttpClient httpclient = null;

    /**
     * Replaced by each getInstance call; Post, uploadFile and the delayed response event all read
     * whatever context is current when they run.
     */
    protected Context mContext = null;

    /**
     * Socket read timeout in milliseconds and socket buffer size in bytes, both applied only by
     * initHttpClient.
     */
    private int		soTimeout			= 20000;	// 20秒
    private int		socketBufferSize	= 8192;

    private HttpHelper(Context context)
    {
        mContext = context;
        // The connectivity service comes from the application object, not from the passed context,
        // so it does not depend on that context.
        connectivityManager = (ConnectivityManager) LuckyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public void setContext(Context context)
    {
        this.mContext = context;
    }

    /**
     * 添加公共参数
     *
     * @param map 参数表
     * @return 加了公共参数的参数表
     */
    private Map<String,String> addLocalParams(Map<String,String> map)
    {
        // A null map is replaced by a new one; a non-null map is changed in place, so the caller's
        // map also ends up holding the common fields and sign.
        if (map == null) map = new HashMap<String,String>();

        map.put("appId", LuckyApplication.APP_ID);

        map.put("token", LuckyApplication.token);

        map.put("platformFlag", "0");

        map.put("imei", T.GetIMEI(LuckyApplication.getInstance()));

        map.put("uuid", this.getUUID(LuckyApplication.getInstance()));

        map.put("supportChannelTask", "1");

        //渠道ID
        map.put("appChannelId", LogsHelper.getChannelId(mContext));

        //wifiMac
        map.put("wifiMac", T.GetWifiMac(LuckyApplication.getInstance()));

        //设备序列号
        map.put("serialNumber", Build.SERIAL);

        //手机sim卡序列号
        map.put("simSN", T.GetSimSerialNumber(LuckyApplication.getInstance()));

        //androiId
        map.put("androiId", T.GetAndroidId(LuckyApplication.getInstance()));

        //app版本号
        map.put("app_version", T.GetVersionName(LuckyApplication.getInstance()));

        //统一添加userid
        if (map.get("gameUserId") == null)
            map.put("gameUserId", String.valueOf(LuckyApplication.id));

        // reqUid is always overwritten with the current user id, while gameUserId above keeps any
        // value the caller already set.
        map.put("reqUid", String.valueOf(LuckyApplication.id));

        // A caller-supplied apiv is kept; otherwise version 5 is requested.
        if (!map.containsKey("apiv"))
            map.put("apiv", "5");

        /**加签**/
        Object[] str = map.keySet().toArray();
        // Sorting the keys gives a fixed order: for {b=2, a=1} the values join as "12", then
        // APP_KEY is appended and the SHA-256 of the whole string becomes sign. Only values enter
        // the string, not keys, and a null value is appended as the text null.
        Arrays.sort(str);

        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < str.length; i++)
        {
            buf.append(map.get(str[i]));
        }

        buf.append(LuckyApplication.APP_KEY);
        String v = SignatureUtil.encode("SHA-256",buf.toString());
        // sign is put after the hash is taken, so it is not part of its own input, and any entry
        // changed after this point is not covered by it.
        map.put("sign", v);
        /**加签**/

        return map;
    }

    /**
     * Creates the shared instance on first use, then swaps in the given context on every call, so
     * later requests from any caller use the most recent caller's context.
     */
    public static HttpHelper getInstance(Context context)
    {
        if(instance == null)
        {
            instance = new HttpHelper(context);
        }

        instance.setContext(context);

        return instance;
    }

    /**
     * Builds a client with stale checking off and the timeout and buffer fields above.
     */
    private void initHttpClient()
    {
        BasicHttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setStaleCheckingEnabled(httpParameters, false);
        HttpConnectionParams.setConnectionTimeout(httpParameters, this.connectionTimeout);
        HttpConnectionParams.setSoTimeout(httpParameters, this.soTimeout);
        HttpConnectionParams.setSocketBufferSize(httpParameters, this.socketBufferSize);
        httpclient = new DefaultHttpClient(httpParameters);
    }

    /**
     * Posts without files, with timeout 0, so the default CustomerHttpClient client is used.
     */
    public String Post(final String requrl, Map<String,String> para)
    {
        return Post(requrl, para, null, 0);
    }

    public String Post(final String requrl, Map<String,String> para, Map<String,Object> fileList)
    {
        return Post(requrl, para, fileList, 0);
    }

    /**
     * 同步执行POST请求
     */
    public String Post(final String requrl, Map<String,String> para, Map<String,Object> fileList, int timeout)
    {
        // Runs on the calling thread and blocks until any uploads and the request finish. A
        // timeout of 0 selects CustomerHttpClient's default client; any other value is passed to
        // getHttpClientWhitTimeOut.
        final String responseInfo;

        // With no network, returns a retCode 99999 JSON error before uploading anything or adding
        // the common fields.
        if (!NetworkDetector.detect(mContext))
        {
            return "{\"retCode\":99999,\"retMessage\":\"网络不可用\"}";
        }

        String responseInfoTmp = "";

        LinkedList<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();

        // Files are uploaded before signing, so the URLs that uploadFile writes into para are part
        // of the signed form.
        if(fileList != null && !fileList.isEmpty())
            uploadFile(requrl, para, fileList);

        Map<String,String> tmpMap = addLocalParams(para);
        if (tmpMap != null) {
            Iterator<Map.Entry<String,String>> it = tmpMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String,String> entry = it.next();
                // Null or empty values are left out of the form body even though addLocalParams
                // already included them when computing sign.
                if (entry.getValue() != null && entry.getValue().length() > 0)
                    params.add(new BasicNameValuePair(entry.getKey(),entry.getValue().toString()));
            }
        }

        try
        {
            HttpResponse httpResponse = null;
            HttpEntity entity = null;

            if (timeout == 0)
                httpclient = CustomerHttpClient.getHttpClient();
            else
                httpclient = CustomerHttpClient.getHttpClientWhitTimeOut(timeout);

            HttpPost httpost = new HttpPost(requrl);
            httpost.setHeader("Cookie", "AspxAutoDetectCookieSupport=1");
            // Asks for gzip; the Content-Encoding check below decides whether the body is actually
            // unzipped.
            httpost.addHeader("Accept-Encoding", "gzip");
            httpost.addHeader("Connection", "Keep-Alive");

            HttpEntity postEntity = new UrlEncodedFormEntity(params, "utf-8");
            httpost.setEntity(postEntity);
            // Any exception from here on, whether network, protocol or read error, is caught below
            // and turned into retCode 99998.
            httpResponse = httpclient.execute(httpost);
            entity = httpResponse.getEntity();
            //请求成功
            if (httpResponse.getStatusLine().getStatusCode() == 200 )
            {
                // A non-200 status, or a 200 with no entity, leaves the result as the empty string
                // rather than an error JSON.
                if (entity != null)
                {
                    InputStream inputStream = entity.getContent();
                    //做为压缩包解压缩处理response
                    Header contentEncoding =
                            httpResponse.getFirstHeader("Content-Encoding");
                    // Only a gzip Content-Encoding triggers decompression; any other encoding is
                    // read as is.
                    if (contentEncoding != null &&
                            contentEncoding.getValue().equalsIgnoreCase("gzip"))
                    {
                        inputStream = new GZIPInputStream(inputStream);
                    }

                    ByteArrayOutputStream content = new ByteArrayOutputStream();
                    // Read response into a buffered stream
                    int readBytes = 0;
                    byte[] sBuffer = new byte[1024];
                    // Copies the body 1024 bytes at a time until the end of the stream.
                    while ((readBytes = inputStream.read(sBuffer)) != -1) {
                        content.write(sBuffer, 0, readBytes);
                    }
                    content.flush();
                    // Return result from buffered stream
                    responseInfoTmp = new String(content.toByteArray());
                    content.close();

                    // The body was decoded with the platform default charset; it is copied into a
                    // final local so the event below can capture it.
                    final String responseJson = responseInfoTmp;
                    // After each successful response, schedules an event through SysEng with a
                    // delay argument of 500, whose ok() passes the body to ActivitysActivity.show.
                    // It reads mContext when it runs, so a context set in the meantime is the one
                    // used.
                    SysEng.getInstance().addHandlerEvent(new AbsEvent()
                    {
                        public void ok()
                        {
                            ActivitysActivity.show(mContext, responseJson);
                        }
                    },500);
                    // Closes the entity stream, or the gzip wrapper around it, which closes the
                    // wrapped stream too.
                    inputStream.close();
                }
            }
            if (entity != null)
            {
                // Runs for any status, so a non-200 body is drained as well.
                entity.consumeContent();
            }
        } catch (Exception e)
        {
            // Any failure replaces whatever was read with a retCode 99998 JSON error, so callers
            // never see an exception.
            responseInfoTmp = "{\"retCode\":99998,\"retMessage\":\"服务器异常，请稍后重试\"}";
        }

        responseInfo = responseInfoTmp;

        return responseInfo;
    }

    /***
     * 上传文件
     */
    private boolean uploadFile(String requrl, Map<String,String> para, Map<String,Object> fileList)
    {
        // Chooses what to upload by exact match of requrl against ApiAddressHelper URLs; an
        // unmatched URL uploads nothing. Each present file entry is a local path cast to String
        // and uploaded synchronously to OSS under a key from Config, and the returned URL is
        // written into para, usually under the same key. The method always returns true.
        if (requrl.equals(ApiAddressHelper.getCommunitySetChannelInfo()))
        {
            if(fileList.get("imageUrl") != null){
                String mediaDlUrl = AliyunOssUtil.getInstance(mContext).putObjectFromLocalFile((String)fileList.get("imageUrl"), Config.getCommunityImageKey());
                para.put("imageUrl", mediaDlUrl);
            }
        }
        else if (requrl.equals(ApiAddressHelper.getCreateChannelUrl()))
        {
            if(fileList.get("imageUrl") != null){
                String mediaDlUrl = AliyunOssUtil.getInstance(mContext).putObjectFromLocalFile((String)fileList.get("imageUrl"), Config.getCommunityImageKey());
                para.put("imageUrl", mediaDlUrl);
            }
        }
        else if (requrl.equals(ApiAddressHelper.getLuckybagOrder()))
        {
            if(fileList.get("imageUrl") != null){
                String mediaDlUrl = AliyunOssUtil.getInstance(mContext).putObjectFromLocalFile((String)fileList.get("imageUrl"), Config.getLuckybagImageKey());
                para.put("imageUrl", mediaDlUrl);
            }

            if(fileList.get("audioUrl") != null){
                String mediaDlUrl = AliyunOssUtil.getInstance(mContext).putObjectFromLocalFile((String)fileList.get("audioUrl"), Config.getLuckybagVoiceKey());
                para.put("audioUrl", mediaDlUrl);
            }
        }
        else if (requrl.equals(ApiAddressHelper.geUserInfoExtUrl()))
        {
            if(fileList.get("imageUrl") != null){
                String mediaDlUrl = AliyunOssUtil.getInstance(mContext).putObjectFromLocalFile((String)fileList.get("imageUrl"), Config.getUserImageKey());
                para.put("imageUrl", mediaDlUrl);
            }
        }
        else if (requrl.equals(ApiAddressHelper.getCommunityTaskAdd()) || requrl.equals(ApiAddressHelper.getCommunityTaskEdit()))
        {
            if(fileList.get("iconFile") != null){
                String mediaDlUrl = AliyunOssUtil.getInstance(mContext).putObjectFromLocalFile((String)fileList.get("iconFile"), Config.getCommunityImageKey());
                para.put("iconFile", mediaDlUrl);
            }
            if(fileList.get("imageFile") != null){
                String mediaDlUrl = AliyunOssUtil.getInstance(mContext).putObjectFromLocalFile((String)fileList.get("imageFile"), Config.getCommunityImageKey());
                para.put("imageFile", mediaDlUrl);
            }
        }
        else if (requrl.equals(ApiAddressHelper.geFeedbackUrl()))
        {
            if(fileList.get("fileUrl") != null){
                // The feedback key is built by Config.getFileFileKey with a .txt suffix passed in.
                String mediaDlUrl = AliyunOssUtil.getInstance(mContext).putObjectFromLocalFile((String)fileList.get("fileUrl"), Config.getFileFileKey(".txt"));
                para.put("fileUrl", mediaDlUrl);
            }
        }
        else if (requrl.equals(ApiAddressHelper.getCommunityCreateContent()))
        {
            if(fileList.get("image") != null)
            {
                String mediaDlUrl = AliyunOssUtil.getInstance(mContext).putObjectFromLocalFile((String)fileList.get("image"), Config.getCommunityImageKey());
                para.put("image", mediaDlUrl);
            }

            if(fileList.get("voice") != null)
            {
                String mediaDlUrl = AliyunOssUtil.getInstance(mContext).putObjectFromLocalFile((String)fileList.get("voice"), Config.getCommunityVoiceKey());
                // voice and video both write mediaDlUrl, so when both are given the video URL,
                // stored last, wins.
                para.put("mediaDlUrl", mediaDlUrl);
            }

            if(fileList.get("video") != null)
            {
                String mediaDlUrl = AliyunOssUtil.getInstance(mContext).putObjectFromLocalFile((String)fileList.get("video"), Config.getCommunityVideoKey());
                para.put("mediaDlUrl", mediaDlUrl);
            }
        }
        else if (requrl.equals(ApiAddressHelper.getCommunityMessageSend()))
        {
            if(fileList.get("image") != null)
            {
                String mediaDlUrl = AliyunOssUtil.getInstance(mContext).putObjectFromLocalFile((String)fileList.get("image"), Config.getCommunityImageKey());
                // All three media types write the same media key; with several present, the one
                // stored last is kept, video over voice over image.
                para.put("media", mediaDlUrl);
            }

            if(fileList.get("voice") != null)
            {
                String mediaDlUrl = AliyunOssUtil.getInstance(mContext).putObjectFromLocalFile((String)fileList.get("voice"), Config.getCommunityVoiceKey());
                para.put("media", mediaDlUrl);
            }

            if(fileList.get("video") != null)
            {
                String mediaDlUrl = AliyunOssUtil.getInstance(mContext).putObjectFromLocalFile((String)fileList.get("video"), Config.getCommunityVideoKey());
                para.put("media", mediaDlUrl);
            }
        }
        else if (requrl.equals(ApiAddressHelper.getCommunityUpdateUserCoverUrl()))
        {
            if(fileList.get("image") != null)
            {
                String mediaDlUrl = AliyunOssUtil.getInstance(mContext).putObjectFromLocalFile((String)fileList.get("image"), Config.getCommunityImageKey());
                // The uploaded cover image is sent under userCoverUrl, not under image.
                para.put("userCoverUrl", mediaDlUrl);
            }
        }

        return true;
    }

    /**
     * 获取本机缓存的UUID，没有则生成并缓存
     */
    private String getUUID(Context context)
    {
        // A null or empty cached value counts as missing; a new UUID is then generated and stored,
        // so later calls return the same one while the cache keeps it.
        String uuid = Common.GetCache(context, "uuid");
        if(uuid == null || uuid.equals(""))
        {
            uuid = UUIDUtil.getUUID();
            Common.SetCache(context, "uuid", uuid);
        }

        return uuid;
    }

    protected HttpURLConnection URLConnection(String urlPath)
    {
        HttpURLConnection connection = null;

        // Opens nothing when there is no available active network: checkNetWordState then returns
        // -1, while network types such as mobile (0) pass the >= 0 check.
        if (checkNetWordState() >= 0)
        {
            try
            {
                URL url = new URL(urlPath);
                // openConnection only creates the connection object; the caller connects it, with
                // the 20-second connect and read timeouts set here.
                connection = (HttpURLConnection) url.openConnection();
                if (null != connection)
                {
                    connection.setConnectTimeout(20000);
                    connection.setReadTimeout(20000);
                }
            }
            catch (Exception e)
            {
                // Failures such as a malformed URL are logged and yield null, the same result as
                // having no network.
                e.printStackTrace();
                connection = null;
            }
        }
        return connection;
    }

    protected int checkNetWordState()
    {
        // Returns the ConnectivityManager type constant of the active network, or -1 when there is
        // none or it is not available.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isAvailable())
        {
            return networkInfo.getType();
        }
        return -1;
    }

    /**
     * Static one-off GET with a new client on each call and 5-second connect and socket timeouts.
     * A 200 body is decoded as UTF-8; any other status returns the empty string, and IO and
     * protocol errors are thrown to the caller.
     */
    public static String getResultForHttpGet(String url) throws ClientProtocolException, IOException
    {
        String result = "";

        HttpGet get = new HttpGet(url);
        HttpClient client = new DefaultHttpClient();
        client.getParams().setParameter("http.connection.timeout", 5000);
        client.getParams().setParameter("http.socket.timeout", 5000);
        HttpResponse response = client.execute(get);

        if (response.getStatusLine().getStatusCode() == 200)
        {
            result = EntityUtils.toString(response.getEntity(), "UTF-8");
        }

        return result;
    }
}
