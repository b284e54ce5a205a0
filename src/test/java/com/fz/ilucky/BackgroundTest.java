package com.fz.ilucky;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fz.ilucky.community.ContentListActivity;
import com.fz.ilucky.community.infosetting.ChcekinChannelInfoSettingActivity;
import com.fz.ilucky.db.dao.ClickStatisticsDao;
import com.fz.ilucky.db.dao.UIStatisticsDao;
import com.fz.ilucky.fudai.PackageWebView;
import com.fz.ilucky.main.MainTabActivity;
import com.fz.ilucky.main.MineMoreActivity;
import com.fz.ilucky.main.OpenUrlWebViewActivity;
import com.fz.ilucky.service.LocationService;
import com.fz.ilucky.service.MusicService;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.JsonToMap;
import com.fz.ilucky.utils.OpenUrlHelper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Work the app does off screen: reminders, location, music, usage statistics, app downloads. */
public class BackgroundTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void checkinReminderSetInTheSettingsFiresItsNotificationAndArmsTheNext() throws Exception {
        login("13800000002", "123456");
        Intent settings = new Intent(app, ChcekinChannelInfoSettingActivity.class).putExtra("channelId", "101")
                .putExtra("channelName", "每日打卡").putExtra("channelType", 0);
        ChcekinChannelInfoSettingActivity screen = Robolectric.buildActivity(ChcekinChannelInfoSettingActivity.class, settings).setup().get();
        screen.findViewById(R.id.checkinRemindSwitch).performClick();
        screen.findViewById(R.id.checkinRemindLayout).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("dateTime", "08:30"));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm(); // taken: it fires
        assertNotNull(alarm);
        alarm.operation.send(app, 0, null, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        Notification n = notifications().getNotification(101);
        assertEquals("每日打卡 打卡时间到了", shadowOf(n).getContentText());
        assertNotNull("the next reminder is armed", alarms.getNextScheduledAlarm());

        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertNotNull("the start arms it again", alarms.peekNextScheduledAlarm());
    }

    @Test
    public void resumingAScreenLocatesTheDeviceAndStoresItsCity() {
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(LocationService.class.getName(), start.getComponent().getClassName());
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class, start).create().startCommand(0, 1);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        waitFor(() -> !Common.GetCache(app, "cahe_city_wd").isEmpty());
        assertEquals("上海市", Common.GetCache(app, "cahe_city"));
        assertEquals("121.4737", Common.GetCache(app, "cahe_city_jd"));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertNull("a city known today is not located again", shadowOf(app).getNextStartedService());
    }

    @Test
    public void aPlaceTheGeocoderCannotNameIsLocatedAgainOnTheNextResume() {
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        Robolectric.buildService(LocationService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        Location sea = new Location(LocationManager.GPS_PROVIDER);
        sea.setLatitude(10.0);
        sea.setLongitude(150.0);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(sea);
        waitFor(() -> !Common.GetCache(app, "cahe_city_wd").isEmpty());
        assertEquals("unknow", Common.GetCache(app, "cahe_city"));

        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void locatingStopsAfterTwoMinutesWithoutAFix() {
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        org.robolectric.shadows.ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        assertFalse(locations.getLocationUpdateListeners().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(2));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void musicPlayedFromAChannelFollowsItsNotificationButtonsOnToTheChannelsNextSong() throws Exception {
        ServiceController<MusicService> service = playOneOfTwoSongs();
        assertTrue(MusicService.isPlaying());
        assertEquals("第一首", songOf(service, null));

        tap(service, R.id.pauseBtn);
        assertTrue(MusicService.isPause());
        tap(service, R.id.playBtn);
        assertTrue(MusicService.isPlaying());
        tap(service, R.id.nextBtn);
        assertEquals("第二首", songOf(service, nextMusicIntent()));
        tap(service, R.id.cancelBtn);
        assertFalse(MusicService.isPlaying());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void incomingCallPausesTheMusic() throws Exception {
        ServiceController<MusicService> service = playOneOfTwoSongs();
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
        shadowOf(Looper.getMainLooper()).idle();
        service.withIntent(nextMusicIntent()).startCommand(0, 9);
        assertTrue(MusicService.isPause());
    }

    @Test
    public void usageIsSentWhenTheAppGoesToTheBackgroundAndThenRemoved() {
        ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class).setup();
        LinearLayout bar = (LinearLayout) main.get().findViewById(R.id.bottom_tab_bar);
        bar.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.get().findViewById(R.id.tabRight).performClick();
        // a send still on its way holds the next one back (UILogsHelper.sendLog)
        waitFor(() -> Common.GetCacheLong(app, "sendLogTime", 0) == 0);

        setAppImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
        main.pause().stop();
        waitFor(() -> sent(false).contains("v_enterbg") && UIStatisticsDao.getInstance().getUIStatisticsModelList().isEmpty());
        assertTrue(sent(true).contains("a_community_homenew"));
        assertTrue(ClickStatisticsDao.getInstance().getClickStatisticsModelList().isEmpty());
    }

    @Test
    public void usageStaysOnTheDeviceWhileTheServerCannotBeReached() {
        ApiAddressHelper.setRrequestUrl("http://127.0.0.1:1/");
        ActivityController<MineMoreActivity> more = Robolectric.buildActivity(MineMoreActivity.class).setup();
        waitFor(() -> Common.GetCacheLong(app, "sendLogTime", 0) == 0);
        setAppImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
        more.pause().stop();
        waitFor(() -> Common.GetCacheLong(app, "sendLogTime", 0) == 0);
        List<String> views = new ArrayList<>();
        UIStatisticsDao.getInstance().getUIStatisticsModelList().forEach(m -> views.add(m.view));
        assertTrue(views.toString(), views.contains("v_homemine_more") && views.contains("v_enterbg"));
    }

    @Test
    public void appDownloadedFromAWebPageIsOfferedForInstallAndReported() throws Exception {
        byte[] apk = "PK fake apk".getBytes(StandardCharsets.UTF_8);
        String url = backend.url() + "oss/apps/game.apk";
        put(url, apk);
        pageBridge().jsCommonBridge(new String[] {"downApp", "game.apk", url});

        List<Intent> started = new ArrayList<>();
        waitFor(() -> {
            Intent i = shadowOf(app).getNextStartedActivity();
            if (i != null) started.add(i);
            return !started.isEmpty() && downAppFinished(url);
        });
        Intent install = started.get(0);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(apk, Files.readAllBytes(new File(Uri.parse(install.getDataString()).getPath()).toPath()));
        assertEquals("game.apk 下载完成", notifications().getAllNotifications().get(0).tickerText.toString());
    }

    @Test
    public void failedDownloadIsNotifiedAndNotInstalled() {
        pageBridge().jsCommonBridge(new String[] {"downApp", "gone.apk", backend.url() + "oss/apps/gone.apk"});
        waitFor(() -> !notifications().getAllNotifications().isEmpty());
        assertEquals("gone.apk 下载失败", notifications().getAllNotifications().get(0).tickerText.toString());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // ---- helpers ----

    /** Opens a web page as a link does and gives the bridge its script calls (window.ilucky). */
    private PackageWebView.JSBridgeObject pageBridge() {
        OpenUrlHelper.openUrl(app, backend.url() + "static/fuzhihelp.htm");
        OpenUrlWebViewActivity page = Robolectric.buildActivity(OpenUrlWebViewActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        return (PackageWebView.JSBridgeObject) shadowOf(page.mWebView).getJavascriptInterface("ilucky");
    }

    private org.robolectric.shadows.ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private void setAppImportance(int importance) {
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        p.importance = importance;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
    }

    private static boolean downAppFinished(String url) {
        synchronized (backend.store) {
            for (Map<String, String> r : backend.store.records) {
                if ("system/downAppFinish".equals(r.get("kind")) && url.equals(r.get("downUrl"))) return true;
            }
        }
        return false;
    }

    /** The screen rows (view) that logs/user_opt has received, or with clicks: their clicks (btnid). */
    @SuppressWarnings("unchecked")
    private static List<String> sent(boolean clicks) {
        List<String> out = new ArrayList<>();
        synchronized (backend.store) {
            for (Map<String, String> r : backend.store.records) {
                if (!"logs/user_opt".equals(r.get("kind"))) continue;
                for (Object row : JsonToMap.toList(r.get("data"))) {
                    Map<String, Object> m = (Map<String, Object>) row;
                    if (!clicks) out.add((String) m.get("view"));
                    else for (Object c : (List<Object>) m.get("click")) out.add((String) ((Map<String, Object>) c).get("btnid"));
                }
            }
        }
        return out;
    }

    /**
     * Signs in, makes a music channel with two songs (as the app's posting would), opens it and
     * taps play on the older song's row; gives the service, playing it, once the channel's songs
     * have come for the play list.
     */
    @SuppressWarnings("unchecked")
    private ServiceController<MusicService> playOneOfTwoSongs() throws Exception {
        login("13800000001", "123456");
        String token = "token=" + LuckyApplication.token;
        if (musicChannel == null) {
            Map<String, Object> ch = postForm("community/createChannel", token + "&channelType=3&channelName=" + enc("好歌"));
            musicChannel = (String) ((Map<String, Object>) ch.get("detail")).get("channelId");
            for (String song : new String[] {"第一首", "第二首"}) {
                postForm("community/createContent", token + "&channelId=" + musicChannel + "&mediaType=3&mediaName=" + enc(song)
                        + "&mediaPersion=" + enc("歌手") + "&mediaDlUrl=" + enc(songUrl(song)));
            }
        }
        for (String song : new String[] {"第一首", "第二首"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(songUrl(song)), new ShadowMediaPlayer.MediaInfo(180000, 0));
        }
        Intent open = new Intent(app, ContentListActivity.class).putExtra("channelId", Integer.parseInt(musicChannel))
                .putExtra("channelTitle", "好歌").putExtra("channelType", 3);
        ContentListActivity screen = Robolectric.buildActivity(ContentListActivity.class, open).setup().get();
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.contentListview)).getRefreshableView();
        List<View> buttons = new ArrayList<>();
        waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 4000);
            buttons.clear();
            for (int i = 0; i < list.getChildCount(); i++) {
                View b = list.getChildAt(i).findViewById(R.id.musicPlayBtn);
                if (b != null) buttons.add(b);
            }
            return buttons.size() == 2;
        });
        buttons.get(1).performClick(); // rows are newest first
        ServiceController<MusicService> service = Robolectric.buildService(MusicService.class, nextMusicIntent()).create();
        service.startCommand(0, 1);
        ChannelTest.quiet();
        return service;
    }

    private static String musicChannel;

    private static String songUrl(String song) {
        return backend.url() + "oss/music/" + Math.abs(song.hashCode()) + ".mp3";
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    /** The next start of MusicService (screens also start LocationService as they resume). */
    private Intent nextMusicIntent() {
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (MusicService.class.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }

    /** Taps a button of the service's notification and lets the service take the intent it sends. */
    private void tap(ServiceController<MusicService> service, int button) {
        Notification n = shadowOf(service.get()).getLastForegroundNotification();
        View v = n.contentView.apply(app, null);
        v.findViewById(button).performClick();
        Intent sent = nextMusicIntent();
        assertNotNull(sent);
        service.withIntent(sent).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The song the service's notification names, after passing it the next start intent if any. */
    private String songOf(ServiceController<MusicService> service, Intent next) {
        if (next != null) {
            service.withIntent(next).startCommand(0, 3);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View v = shadowOf(service.get()).getLastForegroundNotification().contentView.apply(app, null);
        return ((android.widget.TextView) v.findViewById(R.id.musicName)).getText().toString();
    }

    private static void put(String url, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        c.getOutputStream().write(body);
        c.getInputStream().close();
    }
}
