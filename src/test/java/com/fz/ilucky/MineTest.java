package com.fz.ilucky;

import static com.fz.ilucky.AccountTest.mineTab;
import static com.fz.ilucky.AccountTest.next;
import static com.fz.ilucky.AccountTest.open;
import static com.fz.ilucky.AccountTest.send;
import static com.fz.ilucky.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fz.ilucky.community.BigWheelActivity;
import com.fz.ilucky.fudai.FudaiActivity;
import com.fz.ilucky.fudai.MentorshipListActivity;
import com.fz.ilucky.fudai.MyPackageListByDayActivity;
import com.fz.ilucky.fudai.OpenPackageActivity;
import com.fz.ilucky.main.MainTabActivity;
import com.fz.ilucky.main.MineMoreActivity;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.CustomException;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lling.photopicker.PhotoPickerActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sprite.imageutil.CropImageActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Mine tab and the screens it leads to: profile, more and log out, settings, feedback, help, update, codes, messages, guide. */
public class MineTest extends AppTest {

    @Test
    public void mineTabShowsTheUserAndOpensItsRows() {
        login("13800000002", "123456");
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        View mine = mineTab(main);
        waitFor(() -> "阿星".equals(((TextView) mine.findViewById(R.id.nickNameText)).getText().toString()));
        assertEquals(View.GONE, mine.findViewById(R.id.noLoginText).getVisibility());
        assertTrue(LuckyApplication.user_head.startsWith(backend.url() + "oss/"));
        ImageView avatar = (ImageView) mine.findViewById(R.id.profile_avatar);
        waitFor(() -> avatar.getDrawable() != null && ImageLoader.getInstance().getMemoryCache().keys().stream()
                .anyMatch(k -> k.startsWith(LuckyApplication.user_head)));

        Object[][] rows = { { R.id.userHeadLayout, MineMoreActivity.class }, { R.id.profile_info, PersonInfoActivity.class },
                { R.id.profile_check, AccountCheckActivity.class }, { R.id.profile_myxiaoxi, MyMessageActivity.class },
                { R.id.myPackageLayout, MyPackageListByDayActivity.class }, { R.id.myCaipiaoLayout, MyCaiPiaoActivity.class },
                { R.id.myChannelLayout, MyChannelListActivity.class }, { R.id.myMentorShipLayout, MentorshipListActivity.class },
                { R.id.home_withdraw_layout2, ReturnChargeActivity.class }, { R.id.wheelActLayout, BigWheelActivity.class },
                { R.id.buyPackageLayout, FudaiActivity.class }, { R.id.profile_help, HelpActivity.class } };
        for (Object[] row : rows) {
            mine.findViewById((Integer) row[0]).performClick();
            assertEquals(((Class<?>) row[1]).getName(), next(main).getComponent().getClassName());
        }
    }

    @Test
    public void profileEditsAreSavedAndShownOnReopening() throws Exception {
        login("13800000001", "123456");
        PersonInfoActivity info = open(PersonInfoActivity.class, null);
        waitFor(() -> "小福".equals(text(info, R.id.tv_profile_name)));
        type(info, R.id.tv_profile_name, "福星高照");
        info.findViewById(R.id.lyprofile_sex).performClick();
        tap("女");
        info.findViewById(R.id.lyprofile_birthday).performClick();
        tap("80后");
        type(info, R.id.et_profile_address, "杭州");
        type(info, R.id.et_profile_signature, "好运连连");

        info.findViewById(R.id.lyprofile_icon).performClick();
        Intent toPicker = next(info);
        assertEquals(PhotoPickerActivity.class.getName(), toPicker.getComponent().getClassName());
        File photo = new File(info.getCacheDir(), "photo.png");
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", photo);
        ArrayList<String> picked = new ArrayList<String>();
        picked.add(photo.getPath());
        shadowOf(info).receiveResult(toPicker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("picker_result", picked));
        Intent toCrop = next(info);
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, toCrop).setup().get();
        crop.findViewById(android.R.id.button1).performClick();
        shadowOf(info).receiveResult(toCrop, Activity.RESULT_OK, shadowOf(crop).getResultIntent());

        info.findViewById(R.id.topRightBtn).performClick();
        waitFor(info::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        PersonInfoActivity again = open(PersonInfoActivity.class, null);
        waitFor(() -> "福星高照".equals(text(again, R.id.tv_profile_name)));
        assertEquals("女", text(again, R.id.tv_profile_sex));
        assertEquals("80后", text(again, R.id.tv_profile_birthday));
        assertEquals("杭州", text(again, R.id.et_profile_address));
        assertEquals("好运连连", text(again, R.id.et_profile_signature));
        String account = send(ApiAddressHelper.getAccountUrl(), "mobile", "13800000001");
        String head = account.replaceAll(".*\"headIconUrl\":\"([^\"]*)\".*", "$1");
        assertTrue(head.startsWith(backend.url() + "oss/"));
        assertEquals(200, ((HttpURLConnection) new URL(head).openConnection()).getResponseCode());
    }

    @Test
    public void moreOpensItsRowsAndLogsOut() {
        login("13800000002", "123456");
        MineMoreActivity more = open(MineMoreActivity.class, null);
        assertEquals(View.GONE, more.findViewById(R.id.accountNoCheckText).getVisibility());
        assertEquals("当前版本：1.0_010101", text(more, R.id.versionNameText));
        Object[][] rows = { { R.id.personText, PersonInfoActivity.class }, { R.id.accountCheckText, AccountCheckActivity.class },
                { R.id.feedbackText, FeedbackActivity.class }, { R.id.helpText, HelpActivity.class } };
        for (Object[] row : rows) {
            more.findViewById((Integer) row[0]).performClick();
            assertEquals(((Class<?>) row[1]).getName(), next(more).getComponent().getClassName());
        }

        more.findViewById(R.id.logoutText).performClick();
        assertTrue(more.isFinishing());
        assertEquals("", LuckyApplication.account); // push/unregister: PushTest
    }

    @Test
    public void settingFromMyLotteriesShowsTheAccountAndLogsOut() {
        login("13800000001", "123456");
        MyCaiPiaoActivity lotteries = open(MyCaiPiaoActivity.class, null);
        lotteries.findViewById(R.id.settingBtn).performClick();
        SettingActivity setting = open(SettingActivity.class, next(lotteries));
        assertEquals("138****0001", text(setting, R.id.phoneNumTv));
        assertEquals("已验证", text(setting, R.id.linkTv1));
        assertEquals("修改", text(setting, R.id.linkTv2));
        setting.findViewById(R.id.pwdPnl).performClick();
        assertEquals(PwdSettingActivity.class.getName(), next(setting).getComponent().getClassName());

        setting.findViewById(R.id.logoutBtn).performClick();
        assertEquals(MainTabActivity.class.getName(), next(setting).getComponent().getClassName());
        assertEquals("", LuckyApplication.account);
        assertEquals("", LuckyApplication.token);
        assertEquals("", text(open(SettingActivity.class, null), R.id.phoneNumTv));
    }

    @Test
    public void feedbackIsSentWithTheCrashLog() throws Exception {
        login("13800000002", "123456");
        Files.writeString(new File(CustomException.SDPATH).toPath(), "java.lang.IllegalStateException: crash");
        FeedbackActivity feedback = open(FeedbackActivity.class, null);
        feedback.findViewById(R.id.submitBtn).performClick();
        assertEquals("请输入信息", ShadowToast.getTextOfLatestToast());

        type(feedback, R.id.fu_code_input, "希望增加夜间模式");
        feedback.findViewById(R.id.submitBtn).performClick();
        waitFor(feedback::isFinishing);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        Map<String, String> sent;
        synchronized (backend.store) {
            sent = backend.store.records.stream().filter(r -> "feedback".equals(r.get("kind"))).findFirst().get();
        }
        assertTrue(sent.get("message").startsWith("希望增加夜间模式"));
        URL log = new URL(sent.get("fileUrl"));
        assertEquals("java.lang.IllegalStateException: crash", new String(log.openStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    @Test
    public void helpShowsItsPage() {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        mineTab(main).findViewById(R.id.profile_help).performClick();
        HelpActivity help = open(HelpActivity.class, next(main));
        String url = shadowOf((WebView) help.findViewById(R.id.package_webview)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(backend.url() + "/static/fuzhihelp.htm?"));
    }

    @Test
    public void versionCheckDownloadsTheUpdateAndChecksItsMd5() {
        login("13800000002", "123456");
        MineMoreActivity more = open(MineMoreActivity.class, null);
        more.findViewById(R.id.versionNameText).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton) != null);
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("1.1版：频道和福袋体验优化", ((TextView) update.findViewById(R.id.message)).getText().toString());
        update.findViewById(R.id.negativeButton).performClick();

        Intent[] install = new Intent[1];
        waitFor(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertTrue(new File(install[0].getData().getPath()).length() > 0);
    }

    @Test
    public void codeExchangeOpensItsResult() {
        login("13800000001", "123456");
        CodeExchangeActivity exchange = open(CodeExchangeActivity.class, null);
        assertEquals("13800000001", text(exchange, R.id.mobileEt));
        exchange.findViewById(R.id.submitBtn).performClick();
        assertEquals("请输入福码", ShadowToast.getTextOfLatestToast());
        type(exchange, R.id.fu_code_input, "FM0001");
        type(exchange, R.id.mobileEt, "1380000");
        exchange.findViewById(R.id.submitBtn).performClick();
        assertEquals("请输入11位的手机号码", ShadowToast.getTextOfLatestToast());

        type(exchange, R.id.mobileEt, "13800000001");
        confirm(exchange);
        Intent[] result = new Intent[1];
        waitFor(() -> (result[0] = shadowOf(exchange).getNextStartedActivity()) != null);
        FCodeActivity fcode = open(FCodeActivity.class, result[0]);
        assertEquals("FM0001", text(fcode, R.id.codeTv));
        assertEquals("当前账户余额: 17.5元", text(fcode, R.id.balanceTv));
        assertEquals("本次中奖金额: 5元", text(fcode, R.id.sumAwardTv));

        type(exchange, R.id.fu_code_input, "FM0003");
        confirm(exchange);
        waitFor(() -> (result[0] = shadowOf(exchange).getNextStartedActivity()) != null);
        assertEquals(OpenPackageActivity.class.getName(), result[0].getComponent().getClassName());
        assertTrue(result[0].getStringExtra("url").startsWith(backend.url() + "user/fcodeGrant?fcode=FM0003"));
    }

    @Test
    public void myMessagesShowsWhatOthersDidWithMyContents() {
        login("13800000002", "123456");
        send(ApiAddressHelper.getCommunityCommentAdd(), "type", "2", "contentId", "1001", "commentText", "写得好");
        login("13800000001", "123456");
        MyMessageActivity messages = open(MyMessageActivity.class, null);
        ListView list = ((PullToRefreshListView) messages.findViewById(R.id.mListView)).getRefreshableView();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the list refreshes after its pull-down animation
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        @SuppressWarnings("unchecked")
        Map<String, Object> row = (Map<String, Object>) list.getAdapter().getItem(list.getHeaderViewsCount());
        assertEquals("阿星评论了你的内容：写得好", row.get("message"));
    }

    @Test
    public void theGuideShowsOnceAfterANewVersion() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent toMain = null;
        for (int i = 0; i < 60 && toMain == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            toMain = shadowOf(welcome).getNextStartedActivity();
        }
        assertNotNull(toMain);
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, toMain).setup().get();
        GuideActivity guide = open(GuideActivity.class, next(main));
        ViewPager pages = (ViewPager) guide.findViewById(R.id.guidePages);
        pages.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        View enter = pages.getChildAt(0);
        for (int i = 0; i < pages.getChildCount(); i++) {
            View b = pages.getChildAt(i).findViewById(R.id.enterBtn);
            if (b.getVisibility() == View.VISIBLE) enter = b;
        }
        enter.performClick();
        assertTrue(guide.isFinishing());

        MainTabActivity later = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        assertNull(shadowOf(later).getNextStartedActivity());
    }

    // ---- helpers ----

    @After
    public void closeScreens() throws Exception {
        AccountTest.stopCountdowns();
    }

    /** Taps 继续 on the confirmation that CodeExchangeActivity asks before sending the code. */
    private static void confirm(CodeExchangeActivity exchange) {
        exchange.findViewById(R.id.submitBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
    }
}
