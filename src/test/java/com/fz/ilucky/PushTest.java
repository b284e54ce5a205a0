package com.fz.ilucky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import cn.jpush.android.api.JPushInterface;

import com.fz.ilucky.community.CommonChannelListActivity;
import com.fz.ilucky.community.im.ConversationDetailActivity;
import com.fz.ilucky.main.MainTabActivity;
import com.fz.ilucky.main.MineMoreActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Push: registration with the stand-in's id, and the broadcasts JPush sends to the app's receiver. */
public class PushTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void registersTheDeviceAtTheStartAndUnregistersAtLogout() {
        login("13800000001", "123456");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return nextStarted(welcome, MainTabActivity.class);
        });
        String pushId = JPushInterface.getRegistrationID(app);
        waitFor(() -> pushId.equals(backend.store.userByMobile("13800000001").pushId));

        MineMoreActivity more = Robolectric.buildActivity(MineMoreActivity.class).setup().get();
        more.findViewById(R.id.logoutText).performClick();
        waitFor(() -> backend.store.userByMobile("13800000001").pushId == null);
    }

    @Test
    public void chatMessageInTheAppReloadsTheOpenChatAndNotifiesForAnother() throws Exception {
        login("13800000001", "123456");
        sendAs("13800000002", "10001", "在吗");
        Intent chat = new Intent(app, ConversationDetailActivity.class)
                .putExtra("sender", "10002").putExtra("nickName", "阿星");
        ConversationDetailActivity screen = Robolectric.buildActivity(ConversationDetailActivity.class, chat).setup().get();
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.mListview)).getRefreshableView();
        waitFor(() -> list.getAdapter() != null && rows(list) == 1);

        sendAs("13800000002", "10001", "还在吗");
        app.sendBroadcast(customMessage("还在吗", "{\"action\":\"sendIM\",\"sender\":\"10002\",\"nickName\":\"阿星\"}"));
        waitFor(() -> rows(list) == 2);
        assertEquals(0, notifications().getAllNotifications().size());

        app.sendBroadcast(customMessage("路人甲: 你好", "{\"action\":\"sendIM\",\"sender\":\"10003\",\"nickName\":\"路人甲\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        Notification n = notifications().getNotification("10003".hashCode());
        assertNotNull(n);
        assertEquals("路人甲: 你好", shadowOf(n).getContentText());
    }

    @Test
    public void messageOutsideTheAppNotifiesAndItsTapOpensTheLinkedScreen() throws Exception {
        ActivityManager.RunningAppProcessInfo bg = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        bg.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(bg));

        Intent message = customMessage("新频道上线了", "{\"action\":\"openChannelList\",\"channelType\":\"1\"}")
                .putExtra(JPushInterface.EXTRA_MSG_ID, "7");
        app.sendBroadcast(message);
        shadowOf(Looper.getMainLooper()).idle();
        Notification n = notifications().getNotification(7);
        assertEquals("新频道上线了", shadowOf(n).getContentText());

        n.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent opened = shadowOf(app).getNextStartedActivity(); // the newest first
        assertEquals(CommonChannelListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(WelcomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        Robolectric.buildActivity(CommonChannelListActivity.class, opened).setup();
    }

    private static Intent customMessage(String text, String extras) {
        return new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory("com.fz.ilucky")
                .putExtra(JPushInterface.EXTRA_MESSAGE, text).putExtra(JPushInterface.EXTRA_EXTRA, extras);
    }

    private org.robolectric.shadows.ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static boolean nextStarted(android.app.Activity from, Class<?> cls) {
        Intent next = shadowOf(from).peekNextStartedActivity();
        return next != null && cls.getName().equals(next.getComponent().getClassName());
    }

    /** Another user sends a chat message through the server, as that user's app would. */
    @SuppressWarnings("unchecked")
    private static void sendAs(String mobile, String toUserId, String text) throws Exception {
        Map<String, Object> login = postForm("user/login", "mobile=" + mobile + "&password=123456");
        String token = (String) ((Map<String, Object>) login.get("detail")).get("token");
        postForm("community/message/send", "token=" + token + "&toUserId=" + toUserId + "&message=" + URLEncoder.encode(text, "UTF-8"));
    }
}
