package com.fz.ilucky;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.fz.ilucky.model.BaseDataModel;
import com.fz.ilucky.model.UserModel;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.HttpHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fz.ilucky.utils.location.LocationUtil;
import com.fz.ilucky.community.music.LinkedListPlayList;
import com.fz.ilucky.service.MusicService;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sprite.imageutil.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Base of the app's tests: one backend replacement per test class, in this process, and the app
 * pointed at it before each test starts an activity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static Backend backend;

    @BeforeClass
    public static void startBackend() {
        backend = Backend.start(0);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void pointAppAtBackend() {
        ApiAddressHelper.setRrequestUrl(backend.url());
        LocationUtil.geoCodeUrl = backend.url() + "geocoder?output=json&location=%s,%s";
    }

    /**
     * Music state that an earlier test left in static fields (Robolectric renews the app, not the
     * classes' statics): a song still playing is pinned into the list of the channel of its id, and
     * a new channel of another class's backend can have that id.
     */
    @Before
    public void forgetEarlierMusic() throws Exception {
        Robolectric.buildService(MusicService.class).create().destroy();
        Field playList = LinkedListPlayList.class.getDeclaredField("list");
        playList.setAccessible(true);
        ((List<?>) playList.get(null)).clear();
    }

    /** The screens this test opened, and those of them that are on (resumed). */
    private final List<Activity> opened = new ArrayList<Activity>(), resumed = new ArrayList<Activity>();

    @Before
    public void trackScreens() {
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new android.app.Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, android.os.Bundle b) { opened.add(a); }
            public void onActivityDestroyed(Activity a) { opened.remove(a); }
            public void onActivityResumed(Activity a) { resumed.add(a); }
            public void onActivityPaused(Activity a) { resumed.remove(a); }
            public void onActivityStarted(Activity a) {}
            public void onActivityStopped(Activity a) {}
            public void onActivitySaveInstanceState(Activity a, android.os.Bundle b) {}
        });
    }

    /**
     * Stops the timers of the screens a test left: they run on threads that outlive the test. The
     * barrage timers (the home's and a channel's, cancelled when the screen pauses) would go on
     * asking the next test's server with its user's session, taking the pop-ups that answers carry
     * (an award) into a screen of a test gone by; the SMS countdowns (a Timer field of the screen)
     * would lay out a view of a test gone by while the next test sets up.
     */
    @After
    public void stopTimersOfScreensLeft() throws Exception {
        for (Activity a : new ArrayList<Activity>(resumed)) {
            try {
                org.robolectric.util.ReflectionHelpers.callInstanceMethod(a, "performPause");
            } catch (RuntimeException e) {
                // a screen that cannot pause any more has no timer running either
            }
        }
        for (Activity a : opened) {
            for (Class<?> c = a.getClass(); c != Activity.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (f.getType() == java.util.Timer.class) {
                        f.setAccessible(true);
                        if (f.get(a) != null) ((java.util.Timer) f.get(a)).cancel();
                    }
                }
            }
        }
    }

    /** Signs in as the app does after user/login (HttpHelper.Post, then LuckyApplication.saveUserModel). */
    protected static void login(String mobile, String password) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("mobile", mobile);
        param.put("password", password);
        String json = HttpHelper.getInstance(RuntimeEnvironment.getApplication()).Post(ApiAddressHelper.getLoginUrl(), param);
        BaseDataModel<UserModel> model = new Gson().fromJson(json, new TypeToken<BaseDataModel<UserModel>>() {}.getType());
        LuckyApplication.getInstance().saveUserModel(model.detail);
    }

    /**
     * Pays, from the balance, the order that the activity opened SelectPayTypeActivity for (the
     * taps a person makes: the balance row, then submit), and hands its result back to the activity.
     */
    protected static void payFromBalance(android.app.Activity from) {
        android.content.Intent[] found = new android.content.Intent[1];
        waitFor(() -> {
            for (android.content.Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (com.fz.ilucky.fudai.SelectPayTypeActivity.class.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        });
        com.fz.ilucky.fudai.SelectPayTypeActivity pay = org.robolectric.Robolectric
                .buildActivity(com.fz.ilucky.fudai.SelectPayTypeActivity.class, found[0]).setup().get();
        android.widget.ListView rows = (android.widget.ListView) pay.findViewById(R.id.mListView);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if ("0".equals(rows.getAdapter().getItem(i))) {
                rows.getAdapter().getView(i, null, rows).findViewById(R.id.payLayout).performClick();
            }
        }
        pay.findViewById(R.id.submitBtn).performClick();
        waitFor(pay::isFinishing);
        shadowOf(from).receiveResult(pay.getIntent(), shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
    }

    /** A form POST straight to the backend replacement, as another user's app would send it; gives the parsed answer. */
    protected static Map<String, Object> postForm(String path, String form) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(backend.url() + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        try (java.io.InputStream in = c.getInputStream()) {
            return com.fz.ilucky.utils.JsonToMap.toMap(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
        }
    }

    /** Idles the main looper until the condition holds (answers arrive off the main thread); fails after about 30 s (a loaded machine is slow). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("condition not met within 30 s");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Like waitFor, but the clock moves on too (200 ms a round), so the app's delayed posts run. */
    protected static void settle(BooleanSupplier condition) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return condition.getAsBoolean();
        });
    }

    protected static ListView listOf(Activity a, int id) {
        return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
    }

    /** The rows of a list, without its header and footer views. */
    protected static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the item of the menu (SPActionSheet) or dialog shown last whose text is the title. */
    protected static void tap(String title) {
        android.app.Dialog d = null;
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) if (shown.isShowing()) d = shown;
        View v = d == null ? null : find(d.getWindow().getDecorView(), title);
        if (v == null) fail("no " + title);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view under v that shows that text, or null. */
    protected static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Answers the picker the screen opened with an image file and the crop screen with its own result, as a person's picks would. */
    protected static void pickPicture(Activity a) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowActivity sa = shadowOf(a);
        ShadowActivity.IntentForResult picker = sa.getNextStartedActivityForResult();
        ArrayList<String> picked = new ArrayList<String>();
        picked.add(file.getPath());
        sa.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("picker_result", picked));
        ShadowActivity.IntentForResult crop = sa.getNextStartedActivityForResult();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        cropper.findViewById(android.R.id.button1).performClick();
        sa.receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }
}
