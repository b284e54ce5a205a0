/*
 * A singleton that sends image, text and webpage shares to Weibo through the SDK's share API.
 * getInstance registers the app on first use and, on every call, stores the application context
 * and a weak reference to the calling Activity. So the instance should be fetched from the
 * Activity that shares. Local files and bitmaps are sent on the calling thread, while shareUrl
 * downloads its thumbnail and builds the message on a new thread. Each request carries the saved
 * access token and an auth listener that saves any token returned after authorization.
 */
package com.sina.weibo.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

public class SinaShareHelper{
    /**
     * Created in registerApp during the first getInstance call; setHandleWeiboResponse and the
     * share methods need it to be set.
     */
    private IWeiboShareAPI mWeiboShareAPI = null;
    private Context context;
    /**
     * A weak reference, so the helper does not keep the Activity alive; once it is collected, get
     * returns null and that null reaches sendRequest.
     */
    private WeakReference<Context> activityRef;

    private static SinaShareHelper instance;

    private static final int THUMB_SIZE = 100;

    /**
     * Registration happens only on the first call; later calls just swap the stored application
     * context that every share and the auth listener use, and the weak reference to the caller's
     * Activity that the share requests are sent from.
     */
    public static SinaShareHelper getInstance(Context context){
        if(instance == null){
            instance = new SinaShareHelper();
            instance.registerApp(context.getApplicationContext());
        }
        instance.context = context.getApplicationContext();
        instance.activityRef = new WeakReference<Context>(context);
        return instance;
    }

    private void registerApp(Context context){
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, Config.APP_KEY);
        mWeiboShareAPI.registerApp();
    }

    /**
     * Passes the intent to the SDK so a share response is dispatched to the listener, and returns
     * this so calls can be chained.
     */
    public SinaShareHelper setHandleWeiboResponse(Intent intent, IWeiboHandler.Response listener){
        mWeiboShareAPI.handleWeiboResponse(intent, listener);
        return this;
    }

    /**
     * getBitmap returns null when the file is missing or decoding fails, and that null is passed
     * straight into the share.
     */
    public void shareLocalImage(String imagePath){
        shareBitmap(getBitmap(imagePath));
    }

    public void shareBitmap(Bitmap bmp){
        // 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

        // 图片
        ImageObject imageObject = new ImageObject();

        imageObject.setImageObject(bmp);

        weiboMessage.imageObject = imageObject;

        // 用transaction唯一标识一个请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        AuthInfo authInfo = new AuthInfo(context, Config.APP_KEY, Config.REDIRECT_URL, Config.SCOPE);
        Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(context);
        String token = "";
        if(accessToken != null){
            token = accessToken.getToken();
        }
        // The caller's context must be an Activity or this cast throws; with no stored token an
        // empty string is sent.
        mWeiboShareAPI.sendRequest((Activity)activityRef.get(), request, authInfo, token, getAuthListener());
    }

    public void shareImageUrl(String imageUrl){
        // An empty url means no webpage object is attached, so only the downloaded image and an
        // empty text are shared.
        shareUrl("", imageUrl, "", "");
    }

    public void shareImageUrl(String imageUrl, String title){
        shareUrl("", imageUrl, title, "");
    }

    /**
     * Opening the URL blocks, so all work runs on a new thread. Any exception, such as a malformed
     * thumbUrl or a network error, is printed and the share is dropped without any callback.
     */
    public void shareUrl(final String url, final String thumbUrl, final String title, final String desc){
        new Thread(new Runnable(){
            @Override
            public void run(){
                try{
                    URL u = new URL(thumbUrl);
                    InputStream in = u.openStream();
                    Bitmap bmp;
                    try{
                        bmp = BitmapFactory.decodeStream(in);
                    }finally{
                        // Closing in finally releases the connection even when decoding throws.
                        in.close();
                    }

                    // 初始化微博的分享消息
                    WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
                    // 文本
                    TextObject textObject = new TextObject();
                    textObject.text = title;
                    weiboMessage.textObject = textObject;
                    // 图片
                    ImageObject imageObject = new ImageObject();

                    imageObject.setImageObject(bmp);

                    weiboMessage.imageObject = imageObject;
                    // 链接
                    if(url != null && !url.equals("")){
                        // The webpage card gets a fresh GUID and a thumbnail whose longer side is
                        // 250 pixels.
                        WebpageObject mediaObject = new WebpageObject();
                        mediaObject.identify = Utility.generateGUID();
                        mediaObject.title = title;
                        mediaObject.description = desc;
                        mediaObject.setThumbImage(getThumbImage(bmp, 250));
                        mediaObject.actionUrl = url;
                        mediaObject.defaultText = "Webpage 默认文案";
                        weiboMessage.mediaObject = mediaObject;
                    }

                    // 用transaction唯一标识一个请求
                    SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                    request.transaction = String.valueOf(System.currentTimeMillis());
                    request.multiMessage = weiboMessage;

                    AuthInfo authInfo = new AuthInfo(SinaShareHelper.this.context, Config.APP_KEY, Config.REDIRECT_URL, Config.SCOPE);
                    Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(SinaShareHelper.this.context);
                    String token = "";
                    if(accessToken != null){
                        token = accessToken.getToken();
                    }
                    // Sent from the background thread, using whatever Activity the weak reference
                    // holds at that moment.
                    mWeiboShareAPI.sendRequest((Activity)SinaShareHelper.this.activityRef.get(), request, authInfo, token, getAuthListener());
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Builds a new listener for each request. Only onComplete acts: it parses the returned bundle
     * into a token and saves it with the stored application context. Errors and cancels are
     * ignored.
     */
    private WeiboAuthListener getAuthListener(){
        WeiboAuthListener listener = new WeiboAuthListener(){
            @Override
            public void onWeiboException(WeiboException arg0){
            }

            @Override
            public void onCancel(){
            }

            @Override
            public void onComplete(Bundle bundle){
                Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                AccessTokenKeeper.writeAccessToken(context, newToken);
            }
        };
        return listener;
    }

    /**
     * Scales the longer side to thumbSize and keeps the aspect ratio with integer division, which
     * truncates; for example, 1000x600 at 250 gives 250x150. Square images take the else branch
     * and become thumbSize on both sides.
     */
    private Bitmap getThumbImage(Bitmap bmp, int thumbSize){
        int dstWidth;
        int detHeight;

        if(bmp.getWidth() > bmp.getHeight()){
            dstWidth = thumbSize;
            detHeight = dstWidth * bmp.getHeight() / bmp.getWidth();
        }else{
            detHeight = thumbSize;
            dstWidth = detHeight * bmp.getWidth() / bmp.getHeight();
        }

        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, dstWidth, detHeight, true);
        return thumbBmp;
    }

    /**
     * Returns null when the file does not exist, when decoding fails, or when decoding runs out of
     * memory; in that last case the error is caught and garbage collection is requested.
     */
    private Bitmap getBitmap(String path){
        Bitmap bitmap = null;
        try{
            File file = new File(path);
            if(file.exists()){
                bitmap = BitmapFactory.decodeFile(path);
            }
        }catch(OutOfMemoryError e){
            if(bitmap != null){
                bitmap.recycle();
            }
            System.gc();
        }catch(Exception e){
            e.printStackTrace();
        }

        return bitmap;
    }
}
