package com.fz.ilucky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fz.ilucky.community.ContentListActivity;
import com.fz.ilucky.community.ContentListInfoActivity;
import com.fz.ilucky.community.infosetting.ChcekinChannelInfoSettingActivity;
import com.fz.ilucky.community.infosetting.LocationMarkerAMapActivity;
import com.fz.ilucky.main.CommunityActivity;
import com.fz.ilucky.main.MainTabActivity;
import com.fz.ilucky.model.CMContentModel;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Discover and channels: the channel lists, reading a channel, check-in and its settings, the menu, the info page, a user page. */
public class ChannelTest extends AppTest {

    // ---- helpers (PostTest, CreateChannelTest and RegisterCreatePostTest use some too) ----

    /** Waits until the requests that the app has sent so far are answered (they run one after another). */
    static void quiet() {
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        try {
            assertTrue(done.await(10, java.util.concurrent.TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String item(ListView list, int row, String key) {
        return (String) ((Map<?, ?>) list.getItemAtPosition(list.getHeaderViewsCount() + row)).get(key);
    }

    static Object name(ListView list, int row) {
        return ((Map<?, ?>) list.getItemAtPosition(list.getHeaderViewsCount() + row)).get("channelName");
    }

    /** Follows the screen that the activity started last. */
    static <A extends android.app.Activity> A next(android.app.Activity from, Class<A> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The id of the seed's channel of that name. */
    static int idOf(String name) {
        synchronized (backend.store) {
            for (backend.Store.Channel ch : backend.store.channels.values()) if (ch.name.equals(name)) return ch.id;
        }
        throw new AssertionError("no channel " + name);
    }

    /** Opens the channel as a channel list's tap does, and waits for its list (its posts, or an empty channel's random ones). */
    static ContentListActivity openChannel(String name, int type) {
        ContentListActivity a = channel(name, type).setup().get();
        ListView list = listOf(a, R.id.contentListview);
        settle(() -> rows(list) > 0 && rows(list) > (item(list, 0).viewType == 19 ? 1 : 0));
        return a;
    }

    static org.robolectric.android.controller.ActivityController<ContentListActivity> channel(String name, int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentListActivity.class)
                .putExtra("channelId", idOf(name)).putExtra("channelTitle", name).putExtra("channelType", type);
        return Robolectric.buildActivity(ContentListActivity.class, intent);
    }

    static CMContentModel item(ListView list, int row) {
        return (CMContentModel) list.getItemAtPosition(list.getHeaderViewsCount() + row);
    }

    /** Answers the time picker that the screen opened last with the time a person sets. */
    static void pickTime(android.app.Activity from, int hour, int minute) {
        org.robolectric.shadows.ShadowActivity.IntentForResult open = shadowOf(from).getNextStartedActivityForResult();
        com.fz.ilucky.widget.DateTimePicker picker = Robolectric.buildActivity(com.fz.ilucky.widget.DateTimePicker.class, open.intent).setup().get();
        ((android.widget.NumberPicker) picker.findViewById(R.id.hours)).setValue(hour);
        ((android.widget.NumberPicker) picker.findViewById(R.id.mins)).setValue(minute);
        picker.findViewById(R.id.okBtn).performClick();
        shadowOf(from).receiveResult(open.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** The owner opens the check-in channel's settings: menu, channel info, settings. */
    static ChcekinChannelInfoSettingActivity openCheckinSettings() {
        ContentListInfoActivity info = openInfo("每日打卡", 0);
        info.findViewById(R.id.channelSettingLayout).performClick();
        ChcekinChannelInfoSettingActivity settings = next(info, ChcekinChannelInfoSettingActivity.class);
        quiet(); // its settings arrive
        return settings;
    }

    /** The owner opens the info page of a channel from its menu. */
    static ContentListInfoActivity openInfo(String name, int type) {
        ContentListActivity channel = openChannel(name, type);
        channel.findViewById(R.id.topRightBtn).performClick();
        tap("频道信息");
        ContentListInfoActivity info = next(channel, ContentListInfoActivity.class);
        settle(() -> !"".equals(text(info, R.id.channelOwner)));
        return info;
    }

    // ---- jobs ----

    @Test
    public void discoverListsRecommendedAndLatestChannelsAndOpensOne() {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ((LinearLayout) main.findViewById(R.id.bottom_tab_bar)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CommunityActivity.TabFragment discover = (CommunityActivity.TabFragment) main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
        ListView list = ((PullToRefreshListView) discover.getView().findViewById(R.id.mListview)).getRefreshableView();
        int all = backend.store.channels.size();
        settle(() -> rows(list) == all);
        // the recommended tab puts the recommended channels first
        assertEquals(new java.util.HashSet<Object>(java.util.Arrays.asList("闲聊", "每日打卡")),
                new java.util.HashSet<Object>(java.util.Arrays.asList(name(list, 0), name(list, 1))));

        discover.getView().findViewById(R.id.tabRight).performClick();
        // the latest tab orders them by their last post
        settle(() -> rows(list) == all && "随手拍".equals(name(list, 1)));
        for (int i = 1; i < all; i++) {
            assertTrue(item(list, i - 1, "updateTime").compareTo(item(list, i, "updateTime")) >= 0);
        }

        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ContentListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("闲聊", open.getStringExtra("channelTitle"));
    }

    @Test
    public void discoverSearchesByNameAndBrowsesByType() {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ((LinearLayout) main.findViewById(R.id.bottom_tab_bar)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View discover = main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent).getView();
        ((android.widget.EditText) discover.findViewById(R.id.topSearchEditText)).setText("随手");
        discover.findViewById(R.id.searchBtn).performClick();
        SearchListActivity byName = next(main, SearchListActivity.class);
        ListView found = listOf(byName, R.id.mListView);
        settle(() -> rows(found) == 1);
        assertEquals("随手拍", name(found, 0));

        discover.findViewById(R.id.topLeftBtn).performClick();
        com.fz.ilucky.community.SearchCommunitActivity types = next(main, com.fz.ilucky.community.SearchCommunitActivity.class);
        types.findViewById(R.id.community_wenzi).performClick();
        SearchListActivity byType = next(types, SearchListActivity.class);
        ListView text = listOf(byType, R.id.mListView);
        settle(() -> rows(text) == 2);
        assertEquals("闲聊", name(text, 0));
        assertEquals("同城生活", name(text, 1));
    }

    @Test
    public void aLinkOpensTheChannelListFilteredByType() {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        com.fz.ilucky.utils.OpenUrlHelper.openUrl(main, "ilucky://open?action=openChannelList&channelType=2");
        com.fz.ilucky.community.CommonChannelListActivity channels = next(main, com.fz.ilucky.community.CommonChannelListActivity.class);
        ListView list = listOf(channels, R.id.mListView);
        settle(() -> rows(list) == 1);
        assertEquals("随手拍", name(list, 0));

        channels.findViewById(R.id.topRightBtn).performClick();
        Intent pick = shadowOf(channels).getNextStartedActivityForResult().intent;
        com.fz.ilucky.community.SearchCommunitActivity types = Robolectric.buildActivity(com.fz.ilucky.community.SearchCommunitActivity.class, pick).setup().get();
        types.findViewById(R.id.community_daka).performClick();
        shadowOf(channels).receiveResult(pick, android.app.Activity.RESULT_OK, shadowOf(types).getResultIntent());
        settle(() -> rows(list) == 1 && "每日打卡".equals(name(list, 0)));
    }

    @Test
    public void aChannelShowsItsCardAndPostsWhileTheReaderIsIn() {
        login("13800000001", "123456");
        org.robolectric.android.controller.ActivityController<ContentListActivity> c = channel("随手拍", 2).setup();
        int id = idOf("随手拍");
        ListView list = listOf(c.get(), R.id.contentListview);
        settle(() -> rows(list) == 3);
        assertEquals(19, item(list, 0).viewType); // the channel's card
        assertEquals("咖啡和书", item(list, 1).text);
        assertEquals("傍晚的天空", item(list, 2).text);
        settle(() -> backend.store.channels.get(id).online.contains((int) LuckyApplication.id));
        c.pause().stop().destroy();
        settle(() -> !backend.store.channels.get(id).online.contains((int) LuckyApplication.id));
    }

    @Test
    public void theRandomButtonMovesToAnotherChannel() {
        ContentListActivity a = openChannel("同城生活", 1);
        ListView list = listOf(a, R.id.contentListview);
        a.findViewById(R.id.topRightBtn2).performClick();
        settle(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("您已穿越到"));
        String title = ((android.widget.TextView) a.findViewById(R.id.topTitle)).getText().toString();
        assertEquals("您已穿越到\"" + title + "\"频道", ShadowToast.getTextOfLatestToast());
        settle(() -> rows(list) > 0 && title.equals(item(list, rows(list) - 1).channelName));
        assertTrue(!"同城生活".equals(title));
    }

    @Test
    public void aRandomChannelOfAnotherTypeGetsItsOwnInputBar() {
        org.robolectric.android.controller.ActivityController<ContentListActivity> c = channel("随手拍", 2).setup(); // the only picture channel
        settle(() -> rows(listOf(c.get(), R.id.contentListview)) > 0);
        c.get().findViewById(R.id.topRightBtn2).performClick();
        settle(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("您已穿越到"));
        quiet();
        String title = ShadowToast.getTextOfLatestToast().split("\"")[1];
        assertEquals(title, text(c.get(), R.id.topTitle));
        ContentListActivity there = openChannel(title, backend.store.channels.get(idOf(title)).type);
        for (int id : new int[] {R.id.channel_type_0, R.id.channel_type_1, R.id.channel_type_2, R.id.TxtIcon, R.id.picIcon, R.id.micIcon}) {
            assertEquals(there.findViewById(id).getVisibility(), c.get().findViewById(id).getVisibility());
        }
    }

    @Test
    public void aCheckInChannelOpensWithoutANetwork() {
        android.net.ConnectivityManager network = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        ContentListActivity a = channel("每日打卡", 0).setup().get();
        quiet();
        assertEquals("每日打卡", text(a, R.id.topTitle));
    }

    @Test
    public void aFirstCheckInPostsAPhoto() throws Exception {
        login("13800000002", "123456");
        ContentListActivity a = openChannel("每日打卡", 0);
        a.findViewById(R.id.btDaka).performClick();
        settle(() -> shadowOf(a).peekNextStartedActivityForResult() != null); // the picker opens
        pickPicture(a);
        settle(() -> "打卡成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("今日已打卡", text(a, R.id.btDaka));
        ListView list = listOf(a, R.id.contentListview);
        settle(() -> String.valueOf(LuckyApplication.id).equals(PostTest.newest(list).userId));
        assertTrue(PostTest.newest(list).imageUrl.startsWith(backend.url() + "oss/"));
    }

    @Test
    public void anEarlierCheckInIsSignedAgain() {
        login("13800000001", "123456");
        ContentListActivity a = openChannel("每日打卡", 0);
        ListView list = listOf(a, R.id.contentListview);
        settle(() -> "打卡".equals(text(a, R.id.btDaka))); // not yet today
        a.findViewById(R.id.btDaka).performClick();
        settle(() -> "打卡成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("今日已打卡", text(a, R.id.btDaka));
        settle(() -> "2".equals(PostTest.newest(list).count) && String.valueOf(LuckyApplication.id).equals(PostTest.newest(list).userId));
    }

    @Test
    public void theOwnerLimitsCheckInTimeAndPlaceAndSetsAReminder() {
        login("13800000001", "123456");
        ChcekinChannelInfoSettingActivity s = openCheckinSettings();
        assertEquals(android.view.View.GONE, s.findViewById(R.id.channelSettingLayout).getVisibility()); // no limit yet
        s.findViewById(R.id.checkinLimitSwitch).performClick();
        assertEquals(android.view.View.VISIBLE, s.findViewById(R.id.channelSettingLayout).getVisibility());
        s.findViewById(R.id.checkinTimeLayout).performClick();
        tap("开始时间");
        pickTime(s, 8, 0);
        s.findViewById(R.id.checkinTimeLayout).performClick();
        tap("结束时间");
        pickTime(s, 22, 30);
        assertEquals("08:00 - 22:30", text(s, R.id.checkinTimeText));

        s.findViewById(R.id.checkinPlaceLayout).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult toMap = shadowOf(s).getNextStartedActivityForResult();
        LocationMarkerAMapActivity map = Robolectric.buildActivity(LocationMarkerAMapActivity.class, toMap.intent).setup().get();
        android.view.View mapView = map.findViewById(R.id.mapView);
        mapView.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        mapView.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        settle(() -> text(map, R.id.addressText).startsWith("选中位置：中国,"));
        String[] place = text(map, R.id.addressText).substring("选中位置：".length()).split(",");
        map.findViewById(R.id.limitBtn).performClick();
        tap("选点范围-" + place[3]); // the district
        assertEquals("限定:" + place[3], text(map, R.id.limitBtn));
        map.findViewById(R.id.backBtn).performClick();
        shadowOf(s).receiveResult(toMap.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        String range = place[0] + "," + place[1] + "," + place[2] + "," + place[3];
        assertEquals(range, text(s, R.id.checkinPlaceText));

        s.findViewById(R.id.topRightBtn).performClick(); // 保存
        settle(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));

        s.findViewById(R.id.checkinRemindSwitch).performClick();
        s.findViewById(R.id.checkinRemindLayout).performClick();
        pickTime(s, 7, 30);
        assertEquals("07:30", text(s, R.id.checkinRemindText)); // the alarm it arms: BackgroundTest

        // reopened, the screen shows what the server keeps and the reminder the phone keeps
        ChcekinChannelInfoSettingActivity again = Robolectric.buildActivity(ChcekinChannelInfoSettingActivity.class, s.getIntent()).setup().get();
        settle(() -> "08:00 - 22:30".equals(text(again, R.id.checkinTimeText)));
        assertEquals(range, text(again, R.id.checkinPlaceText));
        assertEquals("07:30", text(again, R.id.checkinRemindText));

        again.findViewById(R.id.checkinLimitSwitch).performClick(); // the limit off again, for the other check-in tests
        again.findViewById(R.id.topRightBtn).performClick();
        settle(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()) && !backend.store.channel(String.valueOf(idOf("每日打卡"))).extra.containsValue("1"));
    }

    @Test
    public void aLaterFixKeepsTheRangeChosenOnTheMap() {
        LocationMarkerAMapActivity map = Robolectric.buildActivity(LocationMarkerAMapActivity.class).setup().get();
        com.amap.api.location.AMapLocation fix = new com.amap.api.location.AMapLocation("gps");
        fix.setLatitude(39.915);
        fix.setLongitude(116.404);
        map.onLocationChanged(fix);
        settle(() -> text(map, R.id.addressText).startsWith("选中位置：中国,"));
        String district = text(map, R.id.addressText).split(",")[3];
        map.findViewById(R.id.limitBtn).performClick();
        tap("选点范围-" + district);
        map.onLocationChanged(fix);
        quiet();
        assertEquals("限定:" + district, text(map, R.id.limitBtn));
    }

    @Test
    public void aPlaceLimitRefusesACheckInWithoutAPosition() throws Exception {
        login("13800000001", "123456");
        String owner = "token=" + LuckyApplication.token + "&channelId=" + idOf("每日打卡") + "&channelType=0";
        postForm("community/setChannelExtra", owner + "&enableCheckInLimit=1&checkinSex=2&checkinLocationRange=2"
                + "&checkinLocationAddress=%E4%B8%AD%E5%9B%BD,a,b,c,d&checkinLocationLatitue=39.9&checkinLocationLongitude=116.4");
        try {
            login("13800000002", "123456");
            ContentListActivity a = openChannel("每日打卡", 0);
            quiet(); // the channel's limits arrive
            a.findViewById(R.id.btDaka).performClick();
            settle(() -> "请先打开GPS获取位置".equals(ShadowToast.getTextOfLatestToast())); // the stand-in gives no fix
            assertTrue(shadowOf(a).peekNextStartedActivityForResult() == null); // no photo is asked for
        } finally {
            postForm("community/setChannelExtra", owner + "&enableCheckInLimit=0");
        }
    }

    @Test
    public void aSexLimitRefusesTheOtherSexAsTheMineTabCachedIt() throws Exception {
        login("13800000001", "123456");
        String owner = "token=" + LuckyApplication.token + "&channelId=" + idOf("每日打卡") + "&channelType=0";
        String limit = owner + "&enableCheckInLimit=1&checkinLocationRange=2&checkinLocationAddress=%E4%B8%AD%E5%9B%BD,a,b,c,d"
                + "&checkinLocationLatitue=39.9&checkinLocationLongitude=116.4&checkinSex=";
        try {
            login("13800000002", "123456"); // seeded as sex "1"
            AccountTest.mineTab(Robolectric.buildActivity(MainTabActivity.class).setup().get());
            quiet(); // user/getAccount answers and the sex is cached
            postForm("community/setChannelExtra", limit + "0");
            ContentListActivity a = openChannel("每日打卡", 0);
            quiet(); // the channel's limits arrive
            a.findViewById(R.id.btDaka).performClick();
            settle(() -> "性别不符，不能打卡".equals(ShadowToast.getTextOfLatestToast()));
            postForm("community/setChannelExtra", limit + "1"); // her own sex passes on to the place check
            ContentListActivity b = openChannel("每日打卡", 0);
            quiet();
            b.findViewById(R.id.btDaka).performClick();
            settle(() -> "请先打开GPS获取位置".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            postForm("community/setChannelExtra", owner + "&enableCheckInLimit=0");
        }
    }

    @Test
    public void aTimeWindowRefusesACheckInOutsideItOnBothPaths() throws Exception {
        login("13800000001", "123456");
        String owner = "token=" + LuckyApplication.token + "&channelId=" + idOf("每日打卡") + "&channelType=0&enableCheckInLimit=";
        String later = new java.text.SimpleDateFormat("HH:mm").format(new java.util.Date(System.currentTimeMillis() + 7200000));
        postForm("community/setChannelExtra", owner + "1&checkinSex=2&checkinBeginTime=" + later + "&checkinEndTime=" + later);
        // the other check-in tests' state, put back at the end: her post and his last check-in
        List<backend.Store.Content> hers = new java.util.ArrayList<>(), his = new java.util.ArrayList<>();
        for (backend.Store.Content c : backend.store.contentsOf(idOf("每日打卡"))) {
            String mobile = backend.store.users.get(c.userId).mobile;
            if (mobile.equals("13800000001")) his.add(c);
            if (mobile.equals("13800000002")) hers.add(c);
        }
        Map<String, String> was = new java.util.HashMap<>(his.get(0).f);
        try {
            login("13800000002", "123456"); // a first check-in: the photo post is refused
            hers.forEach(c -> c.removed = true);
            ContentListActivity first = openChannel("每日打卡", 0);
            quiet(); // the channel's limits arrive
            first.findViewById(R.id.btDaka).performClick();
            settle(() -> shadowOf(first).peekNextStartedActivityForResult() != null);
            pickPicture(first);
            quiet();
            assertTrue(backend.store.contentsOf(idOf("每日打卡")).stream().noneMatch(c -> c.userId == LuckyApplication.id));
            assertEquals("打卡", text(first, R.id.btDaka));

            login("13800000001", "123456"); // signing again with an earlier post (last signed on another day)
            his.get(0).f.remove("signDay");
            ContentListActivity again = openChannel("每日打卡", 0);
            settle(() -> "打卡".equals(text(again, R.id.btDaka)));
            again.findViewById(R.id.btDaka).performClick();
            quiet();
            quiet(); // the sign request after the limits' check
            assertEquals("打卡", text(again, R.id.btDaka));
            postForm("community/setChannelExtra", owner + "1&checkinSex=2&checkinBeginTime=00:00&checkinEndTime=23:59");
            again.findViewById(R.id.btDaka).performClick(); // inside the window it goes through
            settle(() -> "打卡成功".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            postForm("community/setChannelExtra", owner + "0");
            hers.forEach(c -> c.removed = false);
            his.get(0).f.clear();
            his.get(0).f.putAll(was);
        }
    }

    @Test
    public void theMenuFollowsAndUnfollowsAndOpensTheLuckyBag() {
        login("13800000002", "123456");
        ContentListActivity a = openChannel("闲聊", 1);
        int id = idOf("闲聊");
        quiet(); // the channel's info arrives
        a.findViewById(R.id.topRightBtn).performClick();
        tap("关注");
        settle(() -> "关注频道成功".equals(ShadowToast.getTextOfLatestToast()));
        a.findViewById(R.id.topRightBtn).performClick();
        tap("取消关注");
        settle(() -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (backend.store) {
            assertTrue(!backend.store.channels.get(id).subscribers.containsKey((int) LuckyApplication.id));
        }
        a.findViewById(R.id.topRightBtn).performClick();
        tap("发福袋");
        org.robolectric.shadows.ShadowActivity.IntentForResult bag = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(com.fz.ilucky.fudai.FudaiActivity.class.getName(), bag.intent.getComponent().getClassName());
        assertEquals(106, bag.requestCode);
    }

    @Test
    public void theInfoPageShowsOnlineUsersAndTasksAndChangesThePicture() throws Exception {
        login("13800000002", "123456");
        String token = LuckyApplication.token;
        // the owner funds an award for posting in the channel, and pays it from the balance
        Map<String, Object> order = (Map<String, Object>) postForm("community/channel/award/add", "token=" + token + "&channelId="
                + idOf("随手拍") + "&bagId=2&totalNumber=10&totalAmount=1&awardType=1&awardLimitCnt=1").get("detail");
        postForm("luckybag/order/pay/v1", "token=" + token + "&orderId=" + order.get("orderId") + "&payMode=0");

        ContentListInfoActivity info = openInfo("随手拍", 2);
        assertEquals("阿星", text(info, R.id.channelOwner));
        assertEquals("分享身边的风景", text(info, R.id.channelDesc));
        settle(() -> "1".equals(text(info, R.id.onlineCount)) && "1".equals(text(info, R.id.taskNumber)));

        info.findViewById(R.id.onlineUserLayout).performClick();
        com.fz.ilucky.community.ChannelOnlineUserListActivity online = next(info, com.fz.ilucky.community.ChannelOnlineUserListActivity.class);
        ListView users = listOf(online, R.id.mListView);
        settle(() -> rows(users) == 1);
        assertEquals("阿星", ((Map<?, ?>) users.getItemAtPosition(users.getHeaderViewsCount())).get("nickName"));

        info.findViewById(R.id.taskLayout).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult toTasks = shadowOf(info).getNextStartedActivityForResult();
        com.fz.ilucky.community.infosetting.ChannelTaskListActivity tasks = Robolectric.buildActivity(
                com.fz.ilucky.community.infosetting.ChannelTaskListActivity.class, toTasks.intent).setup().get();
        ListView taskRows = listOf(tasks, R.id.mListView);
        settle(() -> rows(taskRows) == 1);
        assertEquals("在频道发布内容", ((Map<?, ?>) taskRows.getItemAtPosition(taskRows.getHeaderViewsCount())).get("mName"));

        String before;
        synchronized (backend.store) {
            before = backend.store.channel(String.valueOf(idOf("随手拍"))).pic;
        }
        info.findViewById(R.id.addImageImage).performClick();
        pickPicture(info);
        // the channel's card shows the new picture
        ContentListActivity channel = openChannel("随手拍", 2);
        ListView list = listOf(channel, R.id.contentListview);
        settle(() -> item(list, 0).viewType == 19 && !before.equals(item(list, 0).imageUrl));
        assertTrue(item(list, 0).imageUrl.startsWith(backend.url() + "oss/"));

        // a task tapped leads back to the channel
        taskRows.performItemClick(null, taskRows.getHeaderViewsCount(), 0);
        shadowOf(info).receiveResult(toTasks.intent, shadowOf(tasks).getResultCode(), null);
        assertTrue(info.isFinishing());
    }

    @Test
    public void theOwnerMutesEveryoneAndLiftsIt() {
        login("13800000002", "123456");
        ContentListInfoActivity info = openInfo("同城生活", 1);
        settle(() -> info.findViewById(R.id.muteLayout).getVisibility() == android.view.View.VISIBLE);
        info.findViewById(R.id.muteLayout).performClick();
        com.fz.ilucky.community.ChannelMuteListActivity mutes = next(info, com.fz.ilucky.community.ChannelMuteListActivity.class);
        ListView list = (ListView) mutes.findViewById(R.id.muteListView);
        settle(() -> list.getAdapter().getCount() == 1);
        assertEquals("所有人", ((Map<?, ?>) list.getItemAtPosition(0)).get("nickName"));
        list.performItemClick(null, 0, 0);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.muteLayout).performClick();
        tap("一周");
        tap("确定");
        settle(() -> "禁言成功".equals(ShadowToast.getTextOfLatestToast()) && !"".equals(((Map<?, ?>) list.getItemAtPosition(0)).get("ID")));
        long left = Long.parseLong((String) ((Map<?, ?>) list.getItemAtPosition(0)).get("endTime"));
        assertTrue(left > 6 * 86400 && left <= 7 * 86400);

        list.performItemClick(null, 0, 0);
        tap("确定");
        settle(() -> "取消禁言成功".equals(ShadowToast.getTextOfLatestToast()) && "".equals(((Map<?, ?>) list.getItemAtPosition(0)).get("ID")));
    }

    @Test
    public void aUserPageShowsPostsAndChannelsAndTakesALike() {
        login("13800000001", "123456");
        ContentListInfoActivity info = openInfo("同城生活", 1);
        info.findViewById(R.id.channelOwnerLayout).performClick();
        com.fz.ilucky.community.UserInfoActivity page = next(info, com.fz.ilucky.community.UserInfoActivity.class);
        ListView list = listOf(page, R.id.mListView);
        settle(() -> "爱拍照".equals(text(page, R.id.signatureText)) && ("内容 " + rows(list)).equals(text(page, R.id.tabLeft)));
        assertTrue(rows(list) >= 2); // the seed's two posts at least
        assertTrue(text(page, R.id.tabRight).startsWith("频道 "));
        assertEquals("阿星的主页", text(page, R.id.topTitle));

        page.findViewById(R.id.greatLayout).performClick();
        settle(() -> "1".equals(text(page, R.id.greatN)));
        page.findViewById(R.id.greatLayout).performClick();
        settle(() -> "".equals(text(page, R.id.greatN)));

        page.findViewById(R.id.tabRight).performClick();
        settle(() -> rows(list) > 0 && list.getItemAtPosition(list.getHeaderViewsCount()) instanceof Map
                && ("频道 " + rows(list)).equals(text(page, R.id.tabRight)));
        list.performItemClick(null, list.getHeaderViewsCount() - 1, 0); // the page's own header row
        assertNull(shadowOf(page).getNextStartedActivity());
        list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
        Intent open = shadowOf(page).getNextStartedActivity();
        assertEquals(ContentListActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void myOwnPageTakesANewCover() throws Exception {
        login("13800000002", "123456");
        Intent mine = new Intent(RuntimeEnvironment.getApplication(), com.fz.ilucky.community.UserInfoActivity.class)
                .putExtra("userId", String.valueOf(LuckyApplication.id)).putExtra("nickName", "阿星");
        com.fz.ilucky.community.UserInfoActivity page = Robolectric.buildActivity(com.fz.ilucky.community.UserInfoActivity.class, mine).setup().get();
        assertEquals("我的主页", text(page, R.id.topTitle));
        page.findViewById(R.id.bigImage).performClick();
        pickPicture(page);
        settle(() -> {
            synchronized (backend.store) {
                return backend.store.users.get((int) LuckyApplication.id).userCoverUrl.startsWith(backend.url() + "oss/");
            }
        });
    }
}
