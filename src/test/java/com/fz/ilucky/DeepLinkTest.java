package com.fz.ilucky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import com.fz.ilucky.community.ContentListActivity;
import com.fz.ilucky.main.MainTabActivity;
import com.fz.ilucky.main.OpenUrlWebViewActivity;
import com.fz.ilucky.utils.OpenUrlHelper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Links: WelcomeActivity hands ilucky links to OpenUrlHelper, whose actions open their screens. */
public class DeepLinkTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void welcomeOpensTheMainScreenThenTheLinkedChannel() {
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("iluckyapp://open?action=openChannel&channelId=102&channelName=%E9%97%B2%E8%81%8A&channelType=1"));
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, link).setup().get();
        List<Intent> started = new ArrayList<>();
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (Intent i; (i = shadowOf(welcome).getNextStartedActivity()) != null; ) started.add(i);
            return started.size() == 2;
        });
        // getNextStartedActivity gives the latest first
        assertEquals(MainTabActivity.class.getName(), started.get(1).getComponent().getClassName());
        Intent channel = started.get(0);
        assertEquals(ContentListActivity.class.getName(), channel.getComponent().getClassName());
        assertEquals("闲聊", channel.getStringExtra("channelTitle"));

        ContentListActivity screen = Robolectric.buildActivity(ContentListActivity.class, channel).setup().get();
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.contentListview)).getRefreshableView();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
    }

    @Test
    public void otherUrlsOpenTheWebPageWithTheMobileFilledIn() {
        login("13800000001", "123456");
        OpenUrlHelper.openUrl(app, backend.url() + "static/fuzhihelp.htm?mobile=$mobile$");
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(OpenUrlWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(backend.url() + "static/fuzhihelp.htm?mobile=13800000001&userid=10001&token=" + LuckyApplication.token,
                web.getStringExtra("url"));

        OpenUrlHelper.openUrl(app, "ilucky://open?action=noSuchAction");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void everyActionOpensADeclaredScreen() throws Exception {
        login("13800000001", "123456");
        String page = Uri.encode(backend.url() + "static/fuzhihelp.htm");
        String[][] links = {
                {"openRegister", "LoginActivity"},
                {"openVerifyMobile", "SmsActivity"},
                {"openChannelList&channelType=1", "community.CommonChannelListActivity"},
                {"openApplyCash", "ReturnChargeActivity"},
                {"openProfile", "PersonInfoActivity"},
                {"openCreateChannel&channelType=1", "community.CreateChannelActivity"},
                {"openPackage&type=0", "fudai.FudaiActivity"},
                {"openSetPassword", "AccountCheckActivity"},
                {"openActUrl&url=" + page, "main.OpenUrlWebViewActivity"},
                {"openPackageInApp&url=" + page, "fudai.OpenPackageActivity"},
                {"openMyPackageList&type=1", "fudai.MyPackageListByDayActivity"},
                {"openMyFuQianList", "MyFuQianActivity"},
                {"openChannelContent&channelId=102&channelName=x&channelType=1&contentId=1001", "community.ContentDetailActivity"},
                {"openChannel&channelId=102&channelName=x&channelType=1", "community.ContentListActivity"},
                {"sendIM&sender=10002&nickName=x", "community.im.ConversationDetailActivity"},
                {"sendIM&sender=10002&nickName=", "community.im.ConversationDetailActivity"},
                {"openExchange", "CodeExchangeActivity"},
                {"openUserListForIM", "community.im.UserListForIMActivity"},
        };
        PackageManager pm = app.getPackageManager();
        for (String[] link : links) {
            OpenUrlHelper.openUrl(app, "ilucky://open?action=" + link[0]);
            Intent next = shadowOf(app).getNextStartedActivity();
            assertNotNull(link[0], next);
            String cls = "com.fz.ilucky." + link[1];
            assertEquals(link[0], cls, next.getComponent().getClassName());
            pm.getActivityInfo(next.getComponent(), 0);
            Robolectric.buildActivity(Class.forName(cls).asSubclass(android.app.Activity.class), next).setup();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
