package com.fz.ilucky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.Store;

import com.fz.ilucky.adapter.community.CMContentListAdapter;
import com.fz.ilucky.community.BigWheelActivity;
import com.fz.ilucky.community.ContentListActivity;
import com.fz.ilucky.community.UserInfoActivity;
import com.fz.ilucky.community.VideoPlayerActivity;
import com.fz.ilucky.fudai.FudaiActivity;
import com.fz.ilucky.fudai.OpenPackageActivity;
import com.fz.ilucky.main.HomeActivity;
import com.fz.ilucky.main.MainTabActivity;
import com.fz.ilucky.model.CMContentModel;
import com.fz.ilucky.service.MusicService;
import com.fz.ilucky.utils.Constants;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.function.Predicate;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The home tab: its feed, search, shortcuts, barrage and the cards a person acts on. */
public class HomeFeedTest extends AppTest {

    static final int USER1 = 10001, USER2 = 10002;
    static Store.Content music, voice, video, qa, vote, task, bag;

    /** A channel of the given type, kept by the server as if the first seed user had made it. */
    static Store.Channel channel(String name, int type) {
        Store s = backend.store;
        synchronized (s) {
            Store.Channel ch = new Store.Channel();
            ch.id = s.nextId("channel", 101);
            ch.name = name;
            ch.type = type;
            ch.ownerId = USER1;
            ch.createTime = ch.updateTime = System.currentTimeMillis();
            s.channels.put(ch.id, ch);
            return ch;
        }
    }

    /** A post of the user in the channel with the given fields, as the server keeps it. */
    static Store.Content post(Store.Channel ch, int userId, String... fields) {
        Store s = backend.store;
        synchronized (s) {
            Store.Content c = new Store.Content();
            c.id = s.nextId("content", 1001);
            c.channelId = ch.id;
            c.userId = userId;
            c.time = System.currentTimeMillis();
            for (int i = 0; i + 1 < fields.length; i += 2) c.f.put(fields[i], fields[i + 1]);
            s.contents.put(c.id, c);
            return c;
        }
    }

    /** The posts of each kind of card, made in channels of their types. */
    @BeforeClass
    public static void cards() {
        music = post(channel("点歌台", 3), USER2, "text", "送大家一首歌", "mediaType", "3", "mediaName", "小幸运", "mediaPersion", "田馥甄",
                "mediaDlUrl", backend.url() + "oss/song.mp3");
        voice = post(channel("语音吧", 7), USER2, "text", "听我说", "mediaType", "1", "mediaDlUrl", backend.url() + "oss/voice.mp3");
        video = post(channel("拜年视频", 8), USER2, "text", "新年快乐", "mediaType", "2", "mediaDlUrl", backend.url() + "oss/video.mp4");
        qa = post(channel("有奖问答", 10), USER1, "mediaType", "7", "title", "一年有几个月", "multiType", "1", "includePic", "0",
                "bagType", "1", "extendstatus", "1", "remainCount", "2", "orderAmount", "8.00", "text_ext1", "答对可得普通福袋",
                "items", "[{\"id\":\"1\",\"itemDesc\":\"十个月\",\"selStatus\":\"0\"},{\"id\":\"2\",\"itemDesc\":\"十二个月\",\"selStatus\":\"1\"}]");
        vote = post(channel("大家来投票", 11), USER1, "mediaType", "8", "title", "午饭吃什么", "multiType", "1", "includePic", "0",
                "duration", "86400", "items", "[{\"id\":\"1\",\"itemDesc\":\"面条\"},{\"id\":\"2\",\"itemDesc\":\"米饭\"}]");
        task = post(channel("下载任务", 9), USER1, "mediaType", "6", "text", "下载应用领福袋", "taskId", "9001", "text_ext1", "每人1个福袋",
                "remainCount", "5", "androidDownloadUrl", backend.url() + "static/update-1.1.apk");
        bag = post(channel("福袋广场", 1), USER2, "mediaType", "5", "text", "大家快来抢福袋", "shareDesc", "恭喜发财",
                "url", backend.url() + "static/fuzhihelp.htm");
    }

    static MainTabActivity main;

    static HomeActivity.TabFragment openHome() {
        main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        HomeActivity.TabFragment home = MainTabActivity.homeFregment;
        waitFor(() -> adapter(home).getCount() > 0 && !adapter(home).getItem(0).id.equals("-1"));
        return home;
    }

    static ListView list(HomeActivity.TabFragment home) {
        return ((PullToRefreshListView) home.getView().findViewById(R.id.homelistView)).getRefreshableView();
    }

    static CMContentListAdapter adapter(HomeActivity.TabFragment home) {
        return (CMContentListAdapter) list(home).getAdapter();
    }

    /** The place of the first row that matches. */
    static int find(HomeActivity.TabFragment home, Predicate<CMContentModel> p) {
        CMContentListAdapter a = adapter(home);
        for (int i = 0; i < a.getCount(); i++) if (p.test(a.getItem(i))) return i;
        throw new AssertionError("no such row");
    }

    static int rowOf(HomeActivity.TabFragment home, Store.Content c) {
        return find(home, m -> String.valueOf(c.id).equals(m.id));
    }

    /** The row drawn as the list draws it. */
    static View card(HomeActivity.TabFragment home, int position) {
        return adapter(home).getView(position, null, list(home));
    }

    static Intent started(Activity from, Class<?> cls) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", i);
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    /** A finger drag on the pull-to-refresh list: down at its start (pull down) or up at its end (pull up). */
    static void pull(HomeActivity.TabFragment home, boolean up) {
        PullToRefreshListView v = (PullToRefreshListView) home.getView().findViewById(R.id.homelistView);
        ListView lv = v.getRefreshableView();
        lv.setSelection(up ? lv.getCount() - 1 : 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        if (up) lv.scrollListBy(100000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        long t = SystemClock.uptimeMillis();
        float from = up ? 900 : 100, step = up ? -100 : 100;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, from, 0));
        for (int i = 1; i <= 8; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, from + i * step, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, from + 8 * step, 0));
    }

    @Test
    public void feedFillsFromTheCacheThenPagesDownAndUp() {
        Store.Channel city = backend.store.channels.get(104);
        for (int i = 0; i < 25; i++) post(city, USER2, "text", "新鲜事" + i).time -= 86400000L + i * 60000L; // older than the rest
        HomeActivity.TabFragment home = openHome();
        CMContentListAdapter a = adapter(home);
        assertEquals(21, a.getItem(0).viewType); // banner, then the operate bar
        assertEquals(22, a.getItem(1).viewType);
        assertEquals("大家快来抢福袋", a.getItem(2).text); // the newest post
        int first = a.getCount();
        assertEquals(22, first);

        pull(home, true);
        waitFor(() -> a.getCount() == first + 20);
        assertEquals("新鲜事4", a.getItem(first).text); // the rows after the first page, none twice

        pull(home, false);
        waitFor(() -> a.getCount() == first);
        assertEquals("大家快来抢福袋", a.getItem(2).text);

        // offline, the next start shows the list kept from the last first page
        com.fz.ilucky.utils.ApiAddressHelper.setRrequestUrl("http://127.0.0.1:1/");
        Robolectric.buildActivity(MainTabActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(first, adapter(MainTabActivity.homeFregment).getCount());
        assertEquals("新鲜事3", adapter(MainTabActivity.homeFregment).getItem(first - 1).text);
    }

    @Test
    public void searchListsMatchingPostsAndCancelGoesBack() {
        HomeActivity.TabFragment home = openHome();
        View root = home.getView();
        ((EditText) root.findViewById(R.id.staticSearchEditText)).setText("打卡");
        root.findViewById(R.id.staticSearchBtn).performClick();
        CMContentListAdapter a = adapter(home);
        waitFor(() -> a.getCount() == 1);
        assertEquals("今天也准时打卡", a.getItem(0).text);
        assertEquals(View.VISIBLE, root.findViewById(R.id.topSearchLayout).getVisibility());

        root.findViewById(R.id.cancelBtn).performClick();
        waitFor(() -> a.getCount() > 1 && a.getItem(0).viewType == 21);
        assertEquals(View.GONE, root.findViewById(R.id.topSearchLayout).getVisibility());
    }

    @Test
    public void shortcutsOpenTheirScreensAfterLogin() {
        LuckyApplication.clearAccount();
        HomeActivity.TabFragment home = openHome();
        View bar = card(home, find(home, m -> m.viewType == 22));
        bar.findViewById(R.id.opIconLayout2).performClick();
        started(main, CodeExchangeActivity.class);
        bar.findViewById(R.id.opIconLayout1).performClick();
        started(main, RegisterNewStep1Activity.class);

        login("13800000001", "123456");
        bar.findViewById(R.id.opIconLayout1).performClick();
        started(main, FudaiActivity.class);
        bar.findViewById(R.id.opIconLayout3).performClick();
        started(main, MyFuQianActivity.class);
        bar.findViewById(R.id.opIconLayout4).performClick();
        started(main, BigWheelActivity.class);
    }

    @Test
    public void barrageRunsSystemMessagesOverTheCards() {
        HomeActivity.TabFragment home = openHome();
        ListView lv = list(home);
        lv.setSelection(rowOf(home, voice)); // scrolled down to the posts
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (int i = 0; i < lv.getChildCount(); i++) {
                View row = lv.getChildAt(i);
                for (int id : new int[] {R.id.barrage1, R.id.barrage2, R.id.barrage3, R.id.barrage4, R.id.barrage5}) {
                    TextView b = (TextView) row.findViewById(id);
                    if (b != null && "欢迎使用，祝你天天好运！".equals(b.getText().toString())) return true; // it then scrolls off
                }
            }
            return false;
        });
    }

    @Test
    public void musicCardPlaysThroughMusicServiceWithItsNotification() {
        HomeActivity.TabFragment home = openHome();
        card(home, rowOf(home, music)).findViewById(R.id.musicPlayBtn).performClick();
        Intent start;
        do {
            start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (start != null && !MusicService.class.getName().equals(start.getComponent().getClassName()));
        assertNotNull(start);
        assertEquals(music.f.get("mediaDlUrl"), start.getStringExtra(Constants.ExtraKey.MUSIC_URL));

        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(music.f.get("mediaDlUrl")), new ShadowMediaPlayer.MediaInfo(180000, 0));
        Service service = Robolectric.buildService(MusicService.class, start).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertTrue(MusicService.isPlaying());
    }

    @Test
    public void voiceCardPlaysTheRecording() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                android.net.Uri.parse(voice.f.get("mediaDlUrl"))), new ShadowMediaPlayer.MediaInfo(5000, 0));
        HomeActivity.TabFragment home = openHome();
        int row = rowOf(home, voice);
        card(home, row).findViewById(R.id.voicePlayBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(adapter(home).isVoicePlaying(row));
        assertTrue(adapter(home).voicePlayer.isPlaying());
    }

    @Test
    public void comingBackToTheHomeTabKeepsOneCopyOfTheRecommendedActivities() {
        backend.store.activities.add(Store.map("type", "AC", "vb_title", "每日打卡赢福袋", "ARId", "7001"));
        try {
            org.robolectric.android.controller.ActivityController<MainTabActivity> c = Robolectric.buildActivity(MainTabActivity.class).setup();
            HomeActivity.TabFragment home = MainTabActivity.homeFregment;
            waitFor(() -> recommended(home) == 1);
            c.pause().resume();
            ChannelTest.quiet();
            c.pause().resume();
            ChannelTest.quiet();
            assertEquals(1, recommended(home));
        } finally {
            backend.store.activities.clear();
        }
    }

    static long recommended(HomeActivity.TabFragment home) {
        return adapter(home).getData().stream().filter(m -> CMContentModel.CONTENT_TYPE_AC.equals(m.type)).count();
    }

    @Test
    public void videoCardPlaysInTheProjectsPlayer() {
        HomeActivity.TabFragment home = openHome();
        card(home, rowOf(home, video)).findViewById(R.id.videoPlayBtn).performClick();
        Intent open = started(main, com.talvevo.video.VideoActivity.class);
        Activity forward = Robolectric.buildActivity(com.talvevo.video.VideoActivity.class, open).setup().get();
        Intent player = started(forward, VideoPlayerActivity.class);
        assertEquals(video.f.get("mediaDlUrl"), player.getStringExtra("video_path"));
        org.robolectric.android.controller.ActivityController<VideoPlayerActivity> c = Robolectric.buildActivity(VideoPlayerActivity.class, player).setup();
        shadowOf(Looper.getMainLooper()).idle(); // the bars show once the queue is idle
        android.widget.PopupWindow bar = org.robolectric.util.ReflectionHelpers.getField(c.get(), "controlpopup");
        assertTrue(bar.isShowing());
        android.content.res.Configuration turned = new android.content.res.Configuration(c.get().getResources().getConfiguration());
        turned.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        c.configurationChange(turned);
        assertTrue("the bars stay when the screen turns", bar.isShowing());
    }

    @Test
    public void qaCardIsAnsweredAndShowsTheResult() {
        login("13800000002", "123456");
        double balance = backend.store.users.get(USER2).balance;
        HomeActivity.TabFragment home = openHome();
        int row = rowOf(home, qa);
        View card = card(home, row);
        card.findViewById(R.id.qaSubmitBtn).performClick();
        assertEquals("请选择答案", ShadowToast.getTextOfLatestToast());
        card.findViewById(R.id.textDescText2).performClick();
        card.findViewById(R.id.qaSubmitBtn).performClick();
        waitFor(() -> "回答正确".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> "1".equals(adapter(home).getItem(row).extendJoin));
        View after = card(home, row);
        assertEquals("已回答", text(after, R.id.qaSubmitBtn));
        assertEquals("已有1人参与", text(after, R.id.joinNumberText));
        assertEquals("1个福袋", text(after, R.id.qaRemainReward)); // one of the two paid shares went to this answer
        assertEquals(balance + 4, backend.store.users.get(USER2).balance, 0.001);
    }

    @Test
    public void voteCardCountsTheVote() {
        login("13800000002", "123456");
        HomeActivity.TabFragment home = openHome();
        int row = rowOf(home, vote);
        View card = card(home, row);
        card.findViewById(R.id.textDescText1).performClick();
        card.findViewById(R.id.qaSubmitBtn).performClick();
        waitFor(() -> "投票成功".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> "1".equals(adapter(home).getItem(row).extendJoin));
        View after = card(home, row);
        assertEquals("已投票", text(after, R.id.qaSubmitBtn));
        View first = after.findViewById(R.id.textOpSelInclude1);
        assertEquals("1票", text(first, R.id.voteNumberText));
        assertEquals("100.00%", text(first, R.id.votePercentageText));
        assertTrue(text(after, R.id.joinNumberText).startsWith("已有1人参与"));
    }

    @Test
    public void taskCardTakesTheTaskAndOpensTheDownload() {
        login("13800000002", "123456");
        HomeActivity.TabFragment home = openHome();
        card(home, rowOf(home, task)).findViewById(R.id.taskBtn).performClick();
        waitFor(() -> "领取任务成功".equals(ShadowToast.getTextOfLatestToast()));
        Intent download = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(task.f.get("androidDownloadUrl"), download.getDataString());
    }

    @Test
    public void redPacketCardOpensTheBag() {
        login("13800000002", "123456");
        HomeActivity.TabFragment home = openHome();
        int row = rowOf(home, bag);
        card(home, row).findViewById(R.id.bigImage).performClick();
        started(main, OpenPackageActivity.class);
    }

    @Test
    public void channelCardOpensTheChannelAndFollowsIt() {
        login("13800000002", "123456");
        HomeActivity.TabFragment home = openHome();
        int row = find(home, m -> m.viewType == 23 && "闲聊".equals(m.channelName));
        View card = card(home, row);
        card.findViewById(R.id.bigImage).performClick();
        Intent open = started(main, ContentListActivity.class);
        assertEquals(102, open.getIntExtra("channelId", 0));

        card.findViewById(R.id.moreLayout).performClick();
        tap("关注");
        waitFor(() -> "关注频道成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(backend.store.channels.get(102).subscribers.containsKey(USER2));
    }

    @Test
    public void bannerCountsTheHitAndOpensItsLink() {
        HomeActivity.TabFragment home = openHome();
        View card = card(home, find(home, m -> m.viewType == 21));
        ViewPager pager = (ViewPager) card.findViewById(R.id.viewPager);
        View page = (View) pager.getAdapter().instantiateItem(pager, 0);
        page.performClick();
        started(main, com.fz.ilucky.community.CommonChannelListActivity.class);
        waitFor(() -> {
            synchronized (backend.store) {
                return backend.store.records.stream().anyMatch(r -> "recommend/hit".equals(r.get("kind")));
            }
        });
    }

    @Test
    public void activityCardOpensItsPage() {
        HomeActivity.TabFragment home = openHome();
        card(home, find(home, m -> m.viewType == 24)).findViewById(R.id.bigImage).performClick();
        Intent page = started(main, com.fz.ilucky.main.OpenUrlWebViewActivity.class);
        assertTrue(page.getStringExtra("url").startsWith(backend.url() + "static/activity.htm"));
    }

    @Test
    public void avatarOpensTheAuthorsPage() {
        HomeActivity.TabFragment home = openHome();
        card(home, rowOf(home, voice)).findViewById(R.id.userHead).performClick();
        Intent page = started(main, UserInfoActivity.class);
        assertEquals(String.valueOf(USER2), page.getStringExtra("userId"));
    }

    @Test
    public void channelInfoCardShowsThePicture() {
        login("13800000002", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentListActivity.class)
                .putExtra("channelId", 103).putExtra("channelTitle", "随手拍").putExtra("channelType", 2);
        ContentListActivity channel = Robolectric.buildActivity(ContentListActivity.class, intent).setup().get();
        ListView lv = ((PullToRefreshListView) channel.findViewById(R.id.contentListview)).getRefreshableView();
        CMContentListAdapter a = (CMContentListAdapter) lv.getAdapter();
        waitFor(() -> a.getCount() > 0 && a.getItem(0).viewType == 19);
        View info = a.getView(0, null, lv);
        info.findViewById(R.id.bigImage).performClick();
        started(channel, com.fz.ilucky.utils.PicturePreviewActivity.class); // its award button: ChannelAwardTest
    }

    @Test
    public void aSessionTheServerNoLongerKnowsGoesBackToLogin() {
        login("13800000002", "123456");
        synchronized (backend.store) {
            backend.store.sessions.remove(LuckyApplication.token); // ended at the server
        }
        main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        waitFor(() -> "您的账号已在其他设备登录，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        started(main, LoginActivity.class);
        assertEquals("", LuckyApplication.account);
    }
}
