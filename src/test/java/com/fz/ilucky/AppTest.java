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
