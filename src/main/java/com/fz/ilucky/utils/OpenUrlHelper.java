package com.fz.ilucky.utils;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.framework.syseng.SysEng;
import com.fz.ilucky.AccountCheckActivity;
import com.fz.ilucky.CodeExchangeActivity;
import com.fz.ilucky.InputMdnActivity;
import com.fz.ilucky.LoginActivity;
import com.fz.ilucky.LuckyApplication;
import com.fz.ilucky.MyFuQianActivity;
import com.fz.ilucky.PersonInfoActivity;
import com.fz.ilucky.ReturnChargeActivity;
import com.fz.ilucky.SmsActivity;
import com.fz.ilucky.community.CommonChannelListActivity;
import com.fz.ilucky.community.ContentDetailActivity;
import com.fz.ilucky.community.ContentListActivity;
import com.fz.ilucky.community.CreateChannelActivity;
import com.fz.ilucky.community.im.ConversationDetailActivity;
import com.fz.ilucky.community.im.UserListForIMActivity;
import com.fz.ilucky.fudai.FudaiActivity;
import com.fz.ilucky.fudai.MyPackageListByDayActivity;
import com.fz.ilucky.fudai.OpenPackageActivity;
import com.fz.ilucky.main.OpenUrlWebViewActivity;

import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class OpenUrlHelper {

    // Matched with startsWith, so any URL beginning with these characters takes the reflection
    // route rather than the web view.
    public static final String ILUCKY_SCHEME = "ilucky://open";
    // A String.format template whose action is openChannelContent; with a numeric contentId it
    // opens the content detail screen.
    public static final String FORMAT_OPEN_CHANNEL_CONTENT = ILUCKY_SCHEME
            + "?action=openChannelContent&channelId=%s&channelName=%s&channelType=%s&contentId=%s";
    // Same action but with no contentId, so openChannelContent's parse of the missing id throws
    // and it falls back to the channel's content list.
    public static final String FORMAT_OPEN_CHANNEL = ILUCKY_SCHEME
            + "?action=openChannelContent&channelId=%s&channelName=%s&channelType=%s";

    // Holds no state of its own; it only serves as the receiver for the reflective calls in
    // openActivity.
    private static OpenUrlHelper instance;

    // The context argument is not used; the instance is built on the first call and then reused.
    public static OpenUrlHelper getInstance(Context mContext) {
        if (instance == null) {
            instance = new OpenUrlHelper();
        }

        return instance;
    }

    public static void openUrl(Context mContext, String url) {
        openUrl(mContext, url, "");
    }

    // A null or empty url does nothing; activityName is handed unchanged to the web view screen.
    public static void openUrl(Context mContext, String url, String activityName) {
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith(ILUCKY_SCHEME)) {
                Map<String, String> paramsMap = convertParams(url);
                openActivity(mContext, paramsMap);
            } else {
                openUrlByWebView(mContext, url, activityName);
            }
        }
    }

    // action参数即本类中被反射调用的方法名
    private static void openActivity(Context mContext, Map<String, String> paramsMap) {
        // getMethod sees only public methods with exactly (Context, Map) parameters. A missing
        // action (null name) or an unknown one throws, and so does any failure inside the target,
        // which arrives wrapped by invoke. All of these are caught here and only printed, so
        // nothing opens.
        OpenUrlHelper helper = getInstance(mContext);
        String methodStr = paramsMap.get("action");

        try {
            Method method = helper.getClass().getMethod(methodStr, Context.class, Map.class);
            method.invoke(helper, mContext, paramsMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Map<String, String> convertParams(String url) {
        FZLog.i("devuser", "\nopenurl=" + url);
        Map<String, String> paramsMap = new HashMap<String, String>();

        // With no '?', the map holds only "scheme", so openActivity finds no action.
        if (url.indexOf("?") == -1) {
            paramsMap.put("scheme", url);
        } else {
            paramsMap.put("scheme", url.split("\\?")[0]);
            // Only the text between the first and second '?' is read as the query.
            String[] params = url.split("\\?")[1].split("&");

            for (String param : params) {
                // Pairs without '=' are skipped; the limit of 2 keeps further '=' in the value, so
                // "k=a=b" stores k → "a=b".
                if (param.indexOf("=") > -1) {
                    String key = URLDecoder.decode(param.split("=", 2)[0]);
                    String value = URLDecoder.decode(param.split("=", 2)[1]);
                    paramsMap.put(key, value);

                    FZLog.i("devuser", "key=" + key + ",value=" + value);
                }
            }
        }

        return paramsMap;
    }

    private static void openUrlByWebView(Context mContext, String url, String activityName) {
        // openurl属性填充
        if (url != null) {
            // The whole URL is decoded before the placeholder is replaced.
            url = URLDecoder.decode(url);

            // Example: "a?m=$mobile$" becomes "a?m=" plus the bound number, or just "a?m=" when
            // the account has no mobile or it is empty.
            if (LuckyApplication.isAccountMobile && LuckyApplication.mobile != null
                    && !LuckyApplication.mobile.equals("")) {
                url = url.replace("$mobile$", LuckyApplication.mobile);
            } else {
                url = url.replace("$mobile$", "");
            }

            OpenUrlWebViewActivity.showNewTask(mContext, OpenUrlWebViewActivity.class, url, activityName);
        }
    }

    public void openRegister(Context mContext, Map<String, String> paramsMap) {
        LoginActivity.ShowModelActivity(mContext, true);
    }

    // Opens only after the account check passes; isAccountMobile chooses between the SMS screen
    // and the number-entry screen.
    public void openVerifyMobile(Context mContext, Map<String, String> paramsMap) {
        if (VerifyUtil.checkAccount(mContext, true)) {
            Bundle bl = new Bundle();
            bl.putBoolean("NEW_TASK", true);

            if (LuckyApplication.isAccountMobile) {
                Common.toActivity(mContext, SmsActivity.class, bl);
            } else {
                Common.toActivity(mContext, InputMdnActivity.class, bl);
            }
        }
    }

    public void openChannelList(Context mContext, Map<String, String> paramsMap) {
        // A missing or empty channelType is passed on as the string "-1".
        String type = paramsMap.get("channelType");

        if (StringUtils.isEmpty(type)) {
            type = "-1";
        }

        CommonChannelListActivity.ShowActivityNewTask(mContext, type);
    }

    public void openApplyCash(Context mContext, Map<String, String> paramsMap) {
        if (VerifyUtil.checkAccountAndToken(mContext, true, true)) {
            Bundle bl = new Bundle();
            // Passes the balance held in LuckyApplication at the moment of the call.
            bl.putDouble("balance", LuckyApplication.balance);
            bl.putBoolean("NEW_TASK", true);
            Common.toActivity(mContext, ReturnChargeActivity.class, bl);
        }
    }

    public void openProfile(Context mContext, Map<String, String> paramsMap) {
        if (VerifyUtil.checkAccount(mContext, true)) {
            PersonInfoActivity.ShowActivityNewTask(mContext);
        }
    }

    public void openCreateChannel(Context mContext, Map<String, String> paramsMap) {
        if (VerifyUtil.checkAccountAndToken(mContext, true, true)) {
            Bundle bl = new Bundle();
            // channelType is required; if it is absent or not a number, parseInt throws,
            // openActivity catches it and no screen opens.
            bl.putInt("channelType", Integer.parseInt(paramsMap.get("channelType")));
            bl.putBoolean("NEW_TASK", true);
            Common.toActivity(mContext, CreateChannelActivity.class, bl);
        }
    }

    public void openPackage(Context mContext, Map<String, String> paramsMap) {
        if (VerifyUtil.checkAccountAndToken(mContext, true, true)) {
            try {
                // A missing or non-numeric type falls back to 0.
                FudaiActivity.showActivityNewTask(mContext, Integer.parseInt(paramsMap.get("type")));
            } catch (Exception e) {
                FudaiActivity.showActivityNewTask(mContext, 0);
            }
        }
    }

    public void openSetPassword(Context mContext, Map<String, String> paramsMap) {
        if (VerifyUtil.checkAccount(mContext, true)) {
            AccountCheckActivity.ShowActivityNewTask(mContext);
        }
    }

    // Returns true unless withoutVerify parses to a non-zero int: "withoutVerify=1" gives false,
    // while an absent value or "abc" leaves val at 0 and gives true.
    public boolean needVerifyAccount(Map<String, String> paramsMap) {
        int val = 0;

        try {
            val = Integer.parseInt(paramsMap.get("withoutVerify"));
        } catch (Exception e) {
        }

        return val == 0;
    }

    // With verification skipped, the url opens at once. Otherwise it needs an account, posts
    // userId to the mission-trigger address and opens the page without waiting, since both
    // callbacks ignore their result.
    public void openActUrl(Context mContext, Map<String, String> paramsMap) {
        if (!needVerifyAccount(paramsMap)) {
            OpenUrlWebViewActivity.showNewTask(mContext, OpenUrlWebViewActivity.class, paramsMap.get("url"), "活动");
        } else if (VerifyUtil.checkAccount(mContext, true)) {
            Map<String, String> postMap = new HashMap<String, String>();
            postMap.put("userId", String.valueOf(LuckyApplication.id));
            SysEng.getInstance().requestUrl(mContext, ApiAddressHelper.getTriggerActMission(), postMap,
                    new INotifRequestChanged() {
                        @Override
                        public int onRequestFinish(int requestID, Map<String, Object> result, String requestUrl,
                                Map<String, String> requestParams) {
                            return 0;
                        }

                        @Override
                        public int onRequestError(int requestID, String errorMsg) {
                            return 0;
                        }
                    });
            OpenUrlWebViewActivity.showNewTask(mContext, OpenUrlWebViewActivity.class, paramsMap.get("url"), "活动");
        }
    }

    public void openPackageInApp(Context mContext, Map<String, String> paramsMap) {
        // No account check; url must be present, or replace throws and openActivity catches it.
        // The $mobile$ rule is the same as in openUrlByWebView.
        String url = paramsMap.get("url");

        if (LuckyApplication.isAccountMobile && LuckyApplication.mobile != null
                && !LuckyApplication.mobile.equals("")) {
            url = url.replace("$mobile$", LuckyApplication.mobile);
        } else {
            url = url.replace("$mobile$", "");

        }

        OpenPackageActivity.showNewTask(mContext, OpenPackageActivity.class, url);
    }

    public void openMyPackageList(Context mContext, Map<String, String> paramsMap) {
        if (VerifyUtil.checkAccount(mContext, true)) {
            // Default used when type is missing or not a number.
            int type = 1;

            try {
                type = Integer.parseInt(paramsMap.get("type"));
            } catch (Exception e) {

            }

            MyPackageListByDayActivity.ShowActivityNewTask(mContext, type);
        }
    }

    public void openMyFuQianList(Context mContext, Map<String, String> paramsMap) {
        if (VerifyUtil.checkAccount(mContext, true)) {
            MyFuQianActivity.ShowActivityNewTask(mContext);
        }
    }

    public void openChannelContent(Context mContext, Map<String, String> paramsMap) {
        // Any exception, such as a missing contentId, falls back to the content list. If channelId
        // or channelType is missing as well, the fallback also throws out to openActivity's catch.
        try {
            ContentDetailActivity.ShowActivityNewTask(mContext, Integer.parseInt(paramsMap.get("channelId")),
                    paramsMap.get("channelName"), Integer.parseInt(paramsMap.get("channelType")),
                    Integer.parseInt(paramsMap.get("contentId")));
        } catch (Exception e) {
            ContentListActivity.ShowActivityNewTask(mContext, Integer.parseInt(paramsMap.get("channelId")),
                    paramsMap.get("channelName"), Integer.parseInt(paramsMap.get("channelType")));
        }
    }

    public void openChannel(Context mContext, Map<String, String> paramsMap) {
        // channelId and channelType must both be numeric, or nothing opens.
        ContentListActivity.ShowActivityNewTask(mContext, Integer.parseInt(paramsMap.get("channelId")),
                paramsMap.get("channelName"), Integer.parseInt(paramsMap.get("channelType")));
    }

    public void sendIM(Context mContext, Map<String, String> paramsMap) {
        if (VerifyUtil.checkAccountAndToken(mContext, true, true)) {
            // sender and nickName are passed as read from the map, so they are null when absent.
            ConversationDetailActivity.showNewTask(mContext, paramsMap.get("sender"), paramsMap.get("nickName"));
        }
    }

    // 邀请码
    public void openExchange(Context mContext, Map<String, String> paramsMap) {
        // Opens with no account check; like the other target methods it marks the screen NEW_TASK.
        Bundle bl = new Bundle();
        bl.putBoolean("NEW_TASK", true);
        Common.toActivity(mContext, CodeExchangeActivity.class, bl);
    }

    // Opens with no account check, and the parameters are not used.
    public void openUserListForIM(Context mContext, Map<String, String> paramsMap) {
        UserListForIMActivity.showActivityNewTask(mContext);
    }

}
