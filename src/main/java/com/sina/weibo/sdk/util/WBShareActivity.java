/*
 * An Activity that receives Weibo share results, reports them to a registered observer and then
 * closes. onCreate creates and registers its own share API and passes it the launching intent.
 * onNewIntent does the same for intents delivered to an existing instance. The observer list is
 * static and shared across instances, and onResponse maps the response code to one observer
 * callback before calling finish.
 */
package com.sina.weibo.sdk.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

import java.util.ArrayList;
import java.util.List;

public class WBShareActivity extends Activity implements IWeiboHandler.Response{
    IWeiboShareAPI mWeiboShareAPI = null;

    /**
     * Static, so observers added from other screens outlive this activity; entries stay until
     * removed, and adding the same observer twice stores it twice.
     */
    private static List<SinaShareResultObserver> mSinaShareResultObserverList = new ArrayList<SinaShareResultObserver>();

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);

        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, Config.APP_KEY);
        mWeiboShareAPI.registerApp();

        mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
    }

    @Override
    public void onResponse(BaseResponse resp){
        notifySinaShareResultObserver(resp);
        // Finishing right after notifying closes this relay activity once the single result has
        // been delivered.
        finish();
    }

    public static interface SinaShareResultObserver{
        void shareSuccess();

        void shareFail(String msg);

        void shareCancel();
    }

    public static void addSinaShareResultObserver(SinaShareResultObserver observer){
        if(mSinaShareResultObserverList == null){
            mSinaShareResultObserverList = new ArrayList<SinaShareResultObserver>();
        }
        mSinaShareResultObserverList.add(observer);
    }

    /**
     * ArrayList.remove deletes only the first matching entry, so an observer added twice must be
     * removed twice.
     */
    public static void removeSinaShareResultObserver(SinaShareResultObserver observer){
        if(mSinaShareResultObserverList == null){
        }else{
            mSinaShareResultObserverList.remove(observer);
        }
    }

    private void notifySinaShareResultObserver(BaseResponse baseResp){
        // With no observers registered, the response is dropped.
        if(mSinaShareResultObserverList == null || mSinaShareResultObserverList.size() <= 0){
            return;
        }
        // only the most recently added observer is notified
        SinaShareResultObserver observer = mSinaShareResultObserverList.get(mSinaShareResultObserverList.size() - 1);

        // Code 0 maps to success, 1 to cancel and 2 to failure with the SDK's message; any other
        // code notifies no one.
        switch(baseResp.errCode){
        case 0:
            observer.shareSuccess();
            break;
        case 1:
            observer.shareCancel();
            break;
        case 2:
            observer.shareFail(baseResp.errMsg);
            break;
        }
    }
}
