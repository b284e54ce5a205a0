/*
 * Base for the app's activities: onCreate runs a fixed chain of overridable hooks (intent, app,
 * view, listener, then data setup), and onResume, onPause and onStop drive page statistics, a
 * location refresh and a foreground flag shared by all activities. It also sends HTTP requests
 * whose JSON replies come back through INotifRequestChanged, with the activity itself as the
 * default listener. It also keeps two progress dialogs and turns the swipe-back gesture on or off
 * per class. The static context field holds the most recently created or resumed activity and is
 * read both for error toasts and by the HTTP call.
 */
package com.fz.ilucky;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.fz.ilucky.async.AsyncTaskUtils;
import com.fz.ilucky.async.CallEarliest;
import com.fz.ilucky.async.Callable;
import com.fz.ilucky.async.Callback;
import com.fz.ilucky.async.ProgressCallable;
import com.fz.ilucky.community.ContentTextPreviewActivity;
import com.fz.ilucky.community.TaskUtil;
import com.fz.ilucky.community.VideoRecordActivity;
import com.fz.ilucky.community.music.MusicWindowManager;
import com.fz.ilucky.db.model.UIStatisticsModel;
import com.fz.ilucky.main.MainTabActivity;
import com.fz.ilucky.service.LocationService;
import com.fz.ilucky.tencentapi.QQShareHelper;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.CrashHandler;
import com.fz.ilucky.utils.DateUtil;
import com.fz.ilucky.utils.FZLog;
import com.fz.ilucky.utils.HttpHelper;
import com.fz.ilucky.utils.INotifRequestChanged;
import com.fz.ilucky.utils.LogsHelper;
import com.fz.ilucky.utils.PicturePreviewActivity;
import com.fz.ilucky.utils.UILogsConstant;
import com.fz.ilucky.utils.UILogsHelper;
import com.fz.ilucky.widget.DateTimePicker;
import com.fz.ilucky.widget.MyProgressDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.apache.commons.lang3.StringUtils;

public class BaseActivity extends SwipeBackActivity implements INotifRequestChanged {

    /**
     * Parameters for subclasses to fill; onCreate replaces it with a fresh empty map, and the
     * static requestUrl uses its own local copy instead of this field.
     */
    protected Map<String, String> param = new HashMap<String, String>();
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Never assigned here, so it stays null unless a subclass sets it.
     */
    protected DisplayImageOptions options;
    protected ProgressDialog pgView;
    protected UIStatisticsModel mUIStatisticsModel;

    /**
     * Local failure codes sent to onRequestError by requestUrl: EMPTY for a null or empty reply,
     * ERROR for a reply that cannot be parsed or lacks a numeric retCode.
     */
    public static final int HTTP_DATA_EMPTY = -1;
    public static final int HTTP_DATA_ERROR = -2;

    /**
     * Static, so one flag is shared by every activity; foreground sets it and background clears
     * it, which stops the foreground work from repeating when the user moves from one activity to
     * the next.
     */
    private static boolean isActive = false;

    /**
     * Overwritten in onCreate and onResume, so it points at the most recently created or resumed
     * activity rather than necessarily the caller.
     */
    public static Context context;

    public Activity getActivity() {
        return this;
    }

    /**
     * 提前做一些准备
     *
     * @param <T>
     * @param paramCallEarliest
     * @param paramCallable
     * @param paramCallback
     */
    public <T> void doAsync(CallEarliest<T> paramCallEarliest, Callable<T> paramCallable,
                            Callback<T> paramCallback) {
        // Passes all three parts to AsyncTaskUtils unchanged; sharing the type T lets the
        // callable's result reach the callback.
        AsyncTaskUtils.doAsync(paramCallEarliest, paramCallable, paramCallback);

    }

    /**
     * Like doAsync but with a progress dialog built from the style, title and message; every
     * callback here is fixed to String whatever T is.
     */
    public <T> void doAsyncProgress(Context pContext, int styleID, String pTitle, String pMessage,
                                    CallEarliest<String> pCallEarliest,
                                    ProgressCallable<String> progressCallable,
                                    Callback<String> pCallback) {
        AsyncTaskUtils.doProgressAsync(pContext, styleID, pTitle, pMessage, pCallEarliest, progressCallable, pCallback);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the value is already in place if anything later in
        // onCreate fails.
        CrashHandler.className = this.getClass().getSimpleName();
        super.onCreate(savedInstanceState);
        // Runs before the hooks, so a subclass can still change the gesture from one of them.
        configSwipeBack();
        context = this;
        param = new HashMap<String, String>();
        // With HTML escaping off, characters such as <, > and = are written as-is in JSON instead
        // of as unicode escapes.
        gson = new GsonBuilder().disableHtmlEscaping().create();

        // Subclasses rely on this order; BaseListActivity, for example, sets its layout in
        // AppInit, looks up views in ViewInit and creates its adapter in DataInit, so a lookup
        // before AppInit would find nothing.
        IntentInit();
        AppInit();
        ViewInit();
        ViewListen();
        DataInit();

    }

    /**
     * Intent初始化（获取传递过来的data）
     */
    protected void IntentInit() {

    }

    /**
     * 应用数据初始化(init App Data)
     */
    protected void AppInit() {

    }

    /**
     * 页面初始化(init pages)
     */
    protected void ViewInit() {

    }

    protected void ViewListen() {

    }


    /**
     * 数据初始化(data)
     */
    protected void DataInit() {

    }

    /**
     * 释放资源（Destroy）
     */
    protected void Destroy() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroy runs after super.onDestroy, so subclass cleanup sees an already destroyed
        // activity.
        Destroy();
    }

    @Override
    protected void onRestart() {

        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {

        super.onResume();
        context = this;
        // Each resume may start LocationService when the cached city data is incomplete or not
        // from today.
        resetLocation(this);
        foreground();

        /* 页面计量统计 */
        UILogsHelper.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        /* 页面计量统计 */
        UILogsHelper.onPause(this);
    }


    @Override
    protected void onStop() {

        super.onStop();
        // Pairs with foreground in onResume; background changes nothing while Common.appIsTop
        // returns true.
        background();
    }


    /**
     * The non-cancelable and cancelable dialogs are kept in separate fields so hideProgressDialog
     * can close either one.
     */
    Dialog myProgressDialog;

    /**
     * The no-argument form shows the cancelable variant.
     */
    public void showProgressDialog() {
        showProgressDialog(true);
    }

    Dialog myProgressDialogCancelable;

    /**
     * An exception from MyProgressDialog.show is swallowed, and the field then keeps its previous
     * dialog.
     */
    public void showProgressDialog(boolean cancelable) {
        try {
            if (cancelable) {
                myProgressDialogCancelable = MyProgressDialog.show(this, true);
            } else {
                myProgressDialog = MyProgressDialog.show(this, false);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Dismisses whichever dialog is showing, or both; dismiss errors are ignored, and the fields
     * keep their references.
     */
    public void hideProgressDialog() {
        if (null != myProgressDialogCancelable
                && myProgressDialogCancelable.isShowing()) {
            try {
                myProgressDialogCancelable.dismiss();
            } catch (Exception e) {
            }

        }

        if (null != myProgressDialog && myProgressDialog.isShowing()) {
            try {
                myProgressDialog.dismiss();
            } catch (Exception e) {
            }

        }

    }


    protected Gson gson;


    @Override
    public int onRequestError(int code, String msg) {
        switch (code) {
            case HTTP_DATA_EMPTY: {
                Common.ShowInfo(context, msg);
                break;
            }
            case HTTP_DATA_ERROR: {
                Common.ShowInfo(context, msg);
            }
            default:
                break;
        }
        return 0;
    }

    @Override
    public int onRequestFinish(int retCode, Map<String, Object> value, String Json, Map<String, String> param) {
        return 0;
    }

    /**
     * Uses this activity as the listener and sends no extra Post parameters.
     */
    public int requestUrl(String url, Map<String, String> tempParam) {
        return requestUrl(url, tempParam, this);
    }

    public int requestUrl(final String url, final Map<String, String> tempParam, INotifRequestChanged notif) {
        return requestUrl(url, tempParam, null, notif);
    }

    /**
     * Passes the extra map through to Post while keeping this activity as the listener.
     */
    public int requestUrl(final String url, final Map<String, String> tempParam, final Map<String, Object> parasParam) {
        return requestUrl(url, tempParam, parasParam, this);
    }

    /**
     * The params are copied into a new map, which shadows the field, so the caller may reuse
     * tempParam afterwards. tempParam must not be null because putAll needs a map. paras may be
     * null via the 3-argument overload. Static, so that SysEng runs its requests through it too.
     */
    public static int requestUrl(final String url, final Map<String, String> tempParam, final Map<String, Object> paras, final INotifRequestChanged notif) {
        final Map<String, String> param = new HashMap<String, String>();
        param.clear();
        param.putAll(tempParam);
        // The earliest hook is empty; Post runs in the callable and its string result goes to the
        // callback, which sorts it into finish or error.
        AsyncTaskUtils.doAsync(new CallEarliest<String>() {
            @Override
            public void onCallEarliest() throws Exception {
            }
        }, new Callable<String>() {
            @Override
            public String call() throws Exception {
                FZLog.e("http", "url:" + url);
                // Post is given the static context, so the HTTP helper is bound to the last
                // created or resumed activity.
                return HttpHelper.getInstance(BaseActivity.context).Post(url, param, paras);
            }
        }, new Callback<String>() {
            @Override
            public void onCallback(String res) {
                FZLog.e("http", "rs:" + res);
                // A null or empty body ends with HTTP_DATA_EMPTY; every listener call below is
                // skipped when notif is null, so a null listener just drops the result.
                if (res == null || res.equals("")) {
                    if (notif != null)
                        notif.onRequestError(HTTP_DATA_EMPTY, "服务器返回 数据为空");
                } else {
                    try {
                        // A null map and a JsonSyntaxException both end as HTTP_DATA_ERROR, the
                        // latter with the parser's message as msg.
                        Map<String, Object> map = com.fz.ilucky.utils.T.parseJSON2Map(res);
                        if (map != null) {
                            // retCode must be present as a numeric string. A missing or
                            // malformed retCode is reported as HTTP_DATA_ERROR.
                            int retcode;
                            try {
                                // For a reply whose retCode is the string "0", this gives 0; if
                                // the map holds a non-String value, the cast throws
                                // ClassCastException.
                                retcode = Integer.valueOf((String) map.get("retCode"));
                            } catch (NumberFormatException | ClassCastException e) {
                                e.printStackTrace();
                                if (notif != null)
                                    notif.onRequestError(HTTP_DATA_ERROR, "解析数据失败");
                                return;
                            }
                            // Every parsed retCode, zero or not, goes to onRequestFinish, and
                            // listeners decide what a nonzero code means.
                            if (notif != null)
                                notif.onRequestFinish(retcode, map, res, param);
                        } else {
                            if (notif != null)
                                notif.onRequestError(HTTP_DATA_ERROR, "解析数据失败");
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        if (notif != null)
                            notif.onRequestError(HTTP_DATA_ERROR, e.getMessage());
                    }
                }

            }
        });
        // Returned as soon as the request is queued, so 1 says nothing about the outcome.
        return 1;
    }

    private void resetLocation(Context context) {
        // LocationService starts when the cached city is empty or the literal "unknow", when
        // either coordinate is missing, or when the cached time is not today's date in yyyy-MM-dd
        // form; a cache stamped the day before, for example, restarts it on the first resume of
        // the new day.
        String time = Common.GetCache(context, "cahe_city_time");
        String city = Common.GetCache(context, "cahe_city");
        String cahe_city_jd = Common.GetCache(context, "cahe_city_jd");
        String cahe_city_wd = Common.GetCache(context, "cahe_city_wd");
        if (StringUtils.isEmpty(city) || city.equals("unknow") || StringUtils.isEmpty(cahe_city_jd) || StringUtils.isEmpty(cahe_city_wd)
                || !time.equals(DateUtil.getCurrentStringTime("yyyy-MM-dd"))) {
            LocationService.start(context);
        }
    }


    /**
     * 进入程序前台
     */
    public void foreground() {
        // The foreground work (music window, event log, statistics, task check) runs only on the
        // change from inactive; later resumes just set the flag again.
        if (!isActive) {
            FZLog.i("appstate", "进入前台");
            MusicWindowManager.getInstance(this).foreground();
            LogsHelper.sendEventLog(this, "foreground");

            UILogsHelper.foreground(this);

            TaskUtil.checkTask(this);
        }
        isActive = true;
    }

    /**
     * 退出程序前台了
     */
    public void background() {
        // The flag is cleared only here, so the next foreground call sees the app returning and
        // runs its work again.
        if (!Common.appIsTop(this)) {
            FZLog.i("appstate", "进入后台");
            MusicWindowManager.getInstance(this).background();
            LogsHelper.sendEventLog(this, "background");

            UILogsHelper.background(this);

            isActive = false;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first back-key down is consumed and sent to backEvent; repeats and other
        // actions go to the default dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                backEvent();
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void backEvent() {
        /* 页面事件统计 - 点击返回按钮 */
        UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_back, new String[]{"通用点击返回按钮"});
        // The statistics click is recorded before the activity is finished through Common.finish.
        Common.finish(this);
    }

    /**
     * 获取当前activty界面的根视图
     *
     * @return
     */
    public View getContentView() {
        // The first child of the framework content frame is the root set by setContentView; before
        // that call there is no child, and the result is null.
        return ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ 分享回调
        if (requestCode == 10103) {
            // Only this request code goes to the share helper; every result still reaches super.
            QQShareHelper.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    //设置本页面是否支持右滑退出。
    public void configSwipeBack() {
        // Matching is by exact class, so a subclass of a listed activity still gets the gesture
        // enabled.
        if (getNoSwipeBackMap().containsKey(this.getClass())) {
            getSwipeBackLayout().setEnableGesture(false);
        } else {
            getSwipeBackLayout().setEnableGesture(true);
        }
    }

    //控制粒度至Activity级别。
    private Map<Class, Class> getNoSwipeBackMap() {
        // Built anew on each call; only the keys are checked, and the values just repeat them.
        Map<Class, Class> noSwipeBackMap = new HashMap<>();
        noSwipeBackMap.put(WelcomeActivity.class, WelcomeActivity.class);

        noSwipeBackMap.put(MainTabActivity.class, MainTabActivity.class);
        noSwipeBackMap.put(PicturePreviewActivity.class, PicturePreviewActivity.class);
        noSwipeBackMap.put(ContentTextPreviewActivity.class, ContentTextPreviewActivity.class);
        noSwipeBackMap.put(DateTimePicker.class, DateTimePicker.class);
        noSwipeBackMap.put(VideoRecordActivity.class, VideoRecordActivity.class);
        return noSwipeBackMap;
    }
}
