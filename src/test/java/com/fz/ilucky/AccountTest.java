package com.fz.ilucky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fz.ilucky.main.MainTabActivity;
import com.fz.ilucky.main.MineActivity;
import com.fz.ilucky.model.UserModel;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.HttpHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Register, log in, forgotten password, phone verification, account security and passwords. */
public class AccountTest extends AppTest {

    @Test
    public void registerFromAnActionThatNeedsAnAccount() {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        View mine = mineTab(main);
        mine.findViewById(R.id.profile_info).performClick();
        RegisterNewStep1Activity step1 = open(RegisterNewStep1Activity.class, next(main));

        String mobile = "13900000011";
        type(step1, R.id.etMobile, mobile);
        step1.findViewById(R.id.submitBtn).performClick();
        Intent toStep2 = waitForNext(step1);
        RegisterNewStep2Activity step2 = open(RegisterNewStep2Activity.class, toStep2);
        type(step2, R.id.codeEt, backend.lastSmsCode(mobile));
        step2.findViewById(R.id.submitBtn).performClick();
        waitFor(step2::isFinishing);
        shadowOf(step1).receiveResult(toStep2, Activity.RESULT_OK, null);

        assertTrue(step1.isFinishing());
        assertEquals(mobile, LuckyApplication.account);
        waitFor(() -> pushIdOf(mobile) != null);
    }

    @Test
    public void registerShowsABadNumberAndAWrongCode() {
        RegisterNewStep1Activity step1 = open(RegisterNewStep1Activity.class, null);
        step1.findViewById(R.id.submitBtn).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        Intent intent = new Intent().putExtra("mobile", "13900000012");
        RegisterNewStep2Activity step2 = open(RegisterNewStep2Activity.class, intent);
        type(step2, R.id.codeEt, "000000");
        step2.findViewById(R.id.submitBtn).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(step2.isFinishing());
    }

    @Test
    public void logInWithPasswordAfterAWrongOneIsRefused() {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        mineTab(main).findViewById(R.id.userHeadLayout).performClick();
        LoginActivity login = open(LoginActivity.class, next(main));

        type(login, R.id.phoneNumEt, "13800000002");
        type(login, R.id.pwdEt, "111111");
        login.findViewById(R.id.loginBtn).performClick();
        waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());

        type(login, R.id.pwdEt, "123456");
        login.findViewById(R.id.loginBtn).performClick();
        waitFor(login::isFinishing);
        assertEquals("13800000002", LuckyApplication.account);
        assertEquals(Global.TRUE, LuckyApplication.hasSetPwd);
    }

    @Test
    public void logInWithAnSmsCodeAndFindTheRegisterLink() {
        LoginActivity login = open(LoginActivity.class,
                new Intent().putExtra("loginType", Global.LOGIN_TYPE_NOPWD));
        Intent toSms = next(login);
        ForgetSmsActivity sms = open(ForgetSmsActivity.class, toSms);
        String mobile = "13900000013";
        String code = sendCode(sms, mobile);
        type(sms, R.id.codeEt, code);
        sms.findViewById(R.id.submitBtn).performClick();
        waitFor(sms::isFinishing);
        shadowOf(login).receiveResult(toSms, Activity.RESULT_OK, shadowOf(sms).getResultIntent());
        waitFor(login::isFinishing);
        assertEquals(mobile, LuckyApplication.account);

        LoginActivity again = open(LoginActivity.class, null);
        again.findViewById(R.id.registerBtn).performClick();
        assertEquals(RegisterNewStep1Activity.class.getName(), next(again).getComponent().getClassName());
    }

    @Test
    public void forgottenPasswordIsResetThenUsedToLogIn() {
        LoginActivity login = open(LoginActivity.class, null);
        login.findViewById(R.id.loginForgetPass).performClick();
        Intent toSms = next(login);
        ForgetSmsActivity sms = open(ForgetSmsActivity.class, toSms);
        String mobile = "13800000003";
        type(sms, R.id.codeEt, sendCode(sms, mobile));
        sms.findViewById(R.id.submitBtn).performClick();
        Intent toReset = waitForNext(sms);
        ForgetPasswordActivity reset = open(ForgetPasswordActivity.class, toReset);

        type(reset, R.id.tv_new_password, "654321");
        type(reset, R.id.tv_confirm_password, "654322");
        reset.findViewById(R.id.btUpdatePassword).performClick();
        assertEquals("密码不一致", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.tv_confirm_password, "654321");
        reset.findViewById(R.id.btUpdatePassword).performClick();
        waitFor(reset::isFinishing);

        shadowOf(sms).receiveResult(toReset, Activity.RESULT_OK, shadowOf(reset).getResultIntent());
        assertTrue(sms.isFinishing());
        shadowOf(login).receiveResult(toSms, Activity.RESULT_OK, shadowOf(sms).getResultIntent());
        waitFor(login::isFinishing);
        assertEquals(mobile, LuckyApplication.account);
    }

    @Test
    public void verifyThePhoneOfALoggedInAccount() {
        login("13800000001", "123456");
        LuckyApplication.token = ""; // the session is gone: the account must verify its phone again
        ActivityController<AccountCheckActivity> controller = Robolectric.buildActivity(AccountCheckActivity.class).setup();
        AccountCheckActivity check = controller.get();
        assertEquals("未验证", text(check, R.id.tv_account_check));
        check.findViewById(R.id.lyaccountcheck_account).performClick();

        String before = backend.lastSmsCode("13800000001");
        SmsActivity sms = open(SmsActivity.class, next(check));
        waitFor(() -> !Objects.equals(before, backend.lastSmsCode("13800000001")));
        type(sms, R.id.codeEt, backend.lastSmsCode("13800000001"));
        sms.findViewById(R.id.submitBtn).performClick();
        waitFor(sms::isFinishing);
        assertEquals("验证成功", ShadowToast.getTextOfLatestToast());

        controller.pause().resume();
        assertEquals("已验证", text(check, R.id.tv_account_check));
    }

    @Test
    public void anAccountWithoutAPhoneNumberGivesOneFirst() {
        UserModel named = new UserModel();
        named.name = "阿星";
        LuckyApplication.getInstance().saveUserModel(named);
        AccountCheckActivity check = open(AccountCheckActivity.class, null);
        check.findViewById(R.id.lyaccountcheck_account).performClick();
        InputMdnActivity input = open(InputMdnActivity.class, next(check));

        type(input, R.id.input_phoneNumEt, "1390000");
        input.findViewById(R.id.input_confirmBtn).performClick();
        assertEquals("手机号码非法！", ShadowToast.getTextOfLatestToast());
        String mdn = "13900000014";
        type(input, R.id.input_phoneNumEt, mdn);
        input.findViewById(R.id.input_confirmBtn).performClick();

        SmsActivity sms = open(SmsActivity.class, next(input));
        waitFor(() -> backend.lastSmsCode(mdn) != null);
        type(sms, R.id.codeEt, backend.lastSmsCode(mdn));
        sms.findViewById(R.id.submitBtn).performClick();
        waitFor(sms::isFinishing);
        assertFalse(LuckyApplication.token.isEmpty());
    }

    @Test
    public void setThenChangeThePasswordFromAccountSecurity() {
        String mobile = "13900000015";
        signUp(mobile);
        ActivityController<AccountCheckActivity> controller = Robolectric.buildActivity(AccountCheckActivity.class).setup();
        AccountCheckActivity check = controller.get();
        assertEquals("设定", text(check, R.id.tv_account_password));
        check.findViewById(R.id.lyaccountcheck_password).performClick();
        PwdSettingActivity set = open(PwdSettingActivity.class, next(check));
        assertEquals(View.GONE, set.findViewById(R.id.pwdCurrentPnl).getVisibility());
        type(set, R.id.pwdEt, "abc123");
        type(set, R.id.pwd2Et, "abc124");
        set.findViewById(R.id.submitBtn).performClick();
        assertEquals("密码不一致", ShadowToast.getTextOfLatestToast());
        type(set, R.id.pwd2Et, "abc123");
        set.findViewById(R.id.submitBtn).performClick();
        waitFor(set::isFinishing);
        controller.pause().resume();
        assertEquals("修改", text(check, R.id.tv_account_password));

        check.findViewById(R.id.lyaccountcheck_password).performClick();
        PwdSettingActivity change = open(PwdSettingActivity.class, next(check));
        type(change, R.id.pwdCurrentEt, "000000");
        type(change, R.id.pwdEt, "xyz789");
        type(change, R.id.pwd2Et, "xyz789");
        change.findViewById(R.id.submitBtn).performClick();
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(change, R.id.pwdCurrentEt, "abc123");
        change.findViewById(R.id.submitBtn).performClick();
        waitFor(change::isFinishing);
        assertTrue(send(ApiAddressHelper.getLoginUrl(), "mobile", mobile, "password", "xyz789").contains("\"retCode\":0"));
    }

    // ---- helpers ----

    private static final List<Activity> opened = new ArrayList<Activity>();

    /**
     * The SMS screens keep their 60 s resend countdown (a java.util.Timer) running after they
     * close; it is stopped here so that its ticks do not reach the next test's main looper.
     */
    @After
    public void closeScreens() throws Exception {
        stopCountdowns();
    }

    static void stopCountdowns() throws Exception {
        for (Activity a : opened) {
            try {
                Field f = a.getClass().getDeclaredField("timer");
                f.setAccessible(true);
                Timer timer = (Timer) f.get(a);
                if (timer != null) timer.cancel();
            } catch (NoSuchFieldException e) {
                // no countdown on this screen
            }
        }
        opened.clear();
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        Intent i = intent == null ? new Intent() : new Intent(intent);
        i.setClass(RuntimeEnvironment.getApplication(), cls);
        T a = Robolectric.buildActivity(cls, i).setup().get();
        opened.add(a);
        return a;
    }

    /** The screen the activity opened last. */
    static Intent next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull("nothing was opened", i);
        return i;
    }

    static Intent waitForNext(Activity a) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    static View mineTab(MainTabActivity main) {
        ((android.view.ViewGroup) main.findViewById(R.id.bottom_tab_bar)).getChildAt(3).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return ((MineActivity.TabFragment) main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent)).getView();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Types the mobile on ForgetSmsActivity, asks for a code and returns the code the server sent. */
    private static String sendCode(ForgetSmsActivity sms, String mobile) {
        String before = backend.lastSmsCode(mobile);
        type(sms, R.id.etMobile, mobile);
        sms.findViewById(R.id.retryBtn).performClick();
        waitFor(() -> !Objects.equals(before, backend.lastSmsCode(mobile)));
        return backend.lastSmsCode(mobile);
    }

    private static String pushIdOf(String mobile) {
        synchronized (backend.store) {
            return backend.store.userByMobile(mobile).pushId;
        }
    }

    /** A POST through the app's HttpHelper, with the signed-in user's token; gives the body. */
    static String send(String url, String... kv) {
        Map<String, String> param = new HashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) param.put(kv[i], kv[i + 1]);
        return HttpHelper.getInstance(RuntimeEnvironment.getApplication()).Post(url, param);
    }

    /** A new account, signed up as RegisterNewStep2Activity does it (sms/verify, then user/login). */
    private static void signUp(String mobile) {
        send(ApiAddressHelper.getSendSMSUrl(), "mobile", mobile);
        String verify = send(ApiAddressHelper.getSendVerifyUrl(), "mobile", mobile, "code", backend.lastSmsCode(mobile));
        LuckyApplication.token = (String) ((Map<?, ?>) com.fz.ilucky.utils.T.parseJSON2Map(verify).get("detail")).get("token");
        login(mobile, null);
    }
}
