package com.fz.ilucky;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.Backend;

import com.fz.ilucky.model.BaseDataModel;
import com.fz.ilucky.model.UserModel;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.HttpHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fz.ilucky.utils.location.LocationUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

    /** Idles the main looper until the condition holds (answers arrive off the main thread); fails after about 10 s. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("condition not met within 10 s");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
