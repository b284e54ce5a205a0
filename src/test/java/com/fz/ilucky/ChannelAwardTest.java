package com.fz.ilucky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fz.ilucky.community.ChannelAwardActivity;
import com.fz.ilucky.community.ContentListActivity;
import com.fz.ilucky.community.GetChannelAwardUserListActivity;
import com.fz.ilucky.community.OpenGameActivity;
import com.fz.ilucky.community.OpenVideoActivity;
import com.fz.ilucky.community.RobTreasureActivity;
import com.fz.ilucky.community.RobTreasureListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * What channel cards open: a channel award (the owner funds it from the channel's card, a poster
 * wins a bag, the winners list shows him), the treasure page, a channel game with its screenshot
 * share, and a video post's web page.
 */
public class ChannelAwardTest extends AppTest {

    static Object row(ListView list, int row) {
        return list.getItemAtPosition(list.getHeaderViewsCount() + row);
    }

    /** The first row of a channel's list that passes the test (a playing song may sit among them), or -1. */
    static int indexOf(ListView list, java.util.function.Predicate<com.fz.ilucky.model.CMContentModel> test) {
        for (int i = 0; i < rows(list); i++) {
            if (row(list, i) instanceof com.fz.ilucky.model.CMContentModel && test.test((com.fz.ilucky.model.CMContentModel) row(list, i))) return i;
        }
        return -1;
    }

    static ContentListActivity openChannel(int id, String name, int type) {
        return Robolectric.buildActivity(ContentListActivity.class, new Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                ContentListActivity.class).putExtra("channelId", id).putExtra("channelTitle", name).putExtra("channelType", type)).setup().get();
    }

    /** The id of the seed's channel of that name. */
    static int channelId(String name) {
        return backend.store.channels.values().stream().filter(c -> name.equals(c.name)).findFirst().get().id;
    }

    /** The screen of that class that the app started last (others started before it are passed over), opened. */
    static <A extends android.app.Activity> A next(Class<A> cls) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent i; (i = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (cls.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        });
        return Robolectric.buildActivity(cls, found[0]).setup().get();
    }

    /** Hands the result of a screen that has finished back to the screen that started it for a result. */
    static void back(android.app.Activity caller, android.app.Activity screen) {
        waitFor(screen::isFinishing);
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** The channel's card (row 0) of an open channel, once loaded. */
    static View card(ContentListActivity channel) {
        ListView list = listOf(channel, R.id.contentListview);
        settle(() -> rows(list) > 0 && ((com.fz.ilucky.model.CMContentModel) row(list, 0)).viewType == 19);
        return list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
    }

    /** The owner funds ten small bags for the first post of each user. */
    static void fund(String owner, int id, String name, int type) {
        login(owner, "123456");
        ContentListActivity channel = openChannel(id, name, type);
        View card = card(channel);
        assertEquals("频道暂时还没有设置奖励哦!", ((TextView) card.findViewById(R.id.awardText)).getText().toString());
        card.findViewById(R.id.addAwardBtn).performClick();
        ChannelAwardActivity award = next(ChannelAwardActivity.class);
        Button small = (Button) award.findViewById(R.id.bagType2Btn);
        waitFor(() -> "小福袋".equals(small.getText().toString()));
        small.performClick();
        assertEquals("1.00 元", ((TextView) award.findViewById(R.id.totalMoneyText)).getText().toString());
        award.findViewById(R.id.submitBtn).performClick();
        payFromBalance(award);
        assertTrue(award.isFinishing());
    }

    @Test
    public void theOwnerFundsAnAwardShownOnTheChannelsCard() {
        fund("13800000002", 103, "随手拍", 2);
        View card = card(openChannel(103, "随手拍", 2));
        assertEquals("频道奖励：小福袋共10个，还剩10个", ((TextView) card.findViewById(R.id.awardText)).getText().toString());
        assertEquals(View.GONE, card.findViewById(R.id.addAwardBtn).getVisibility());
    }

    @Test
    public void aPosterWinsOnceWithinTheLimitAndShowsAmongTheWinners() {
        fund("13800000001", channelId("福袋夺宝"), "福袋夺宝", 5);
        login("13800000002", "123456");
        double before = backend.store.users.get((int) LuckyApplication.id).balance;
        ContentListActivity channel = openChannel(channelId("福袋夺宝"), "福袋夺宝", 5);
        for (String text : new String[] {"第一条", "第二条"}) {
            ((EditText) channel.findViewById(R.id.etMessage)).setText(text);
            channel.findViewById(R.id.btSend).performClick();
            waitFor(() -> backend.store.contents.values().stream().anyMatch(c -> text.equals(c.f.get("text"))));
        }
        assertEquals(before + 0.1, backend.store.users.get((int) LuckyApplication.id).balance, 0.001);

        login("13800000001", "123456");
        ContentListActivity owner = openChannel(channelId("福袋夺宝"), "福袋夺宝", 5);
        card(owner).findViewById(R.id.userListText).performClick();
        GetChannelAwardUserListActivity winners = next(GetChannelAwardUserListActivity.class);
        ListView list = listOf(winners, R.id.mListView);
        settle(() -> rows(list) == 1);
        assertEquals("获奖用户(1)", ((TextView) winners.findViewById(R.id.topTitle)).getText().toString());
        assertEquals("阿星", ((java.util.Map<?, ?>) row(list, 0)).get("nickName"));
        assertEquals("0.10 元", text(list.getAdapter().getView(list.getHeaderViewsCount(), null, list), R.id.amountText));
    }

    @Test
    public void theTreasureCardOpensThePageWhoseJoinIsPaidAndListed() throws Exception {
        login("13800000001", "123456");
        double before = backend.store.users.get((int) LuckyApplication.id).balance;
        ContentListActivity channel = openChannel(channelId("福袋夺宝"), "福袋夺宝", 5);
        card(channel).findViewById(R.id.bigImage).performClick();
        RobTreasureActivity page = next(RobTreasureActivity.class);
        WebView web = (WebView) page.findViewById(R.id.package_webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(backend.url() + "community/purchaseAct/list?userid="));
        Object bridge = shadowOf(web).getJavascriptInterface("ilucky");
        // what the page's script and its 参与夺宝 button call
        call(bridge, "setTitle", "福袋夺宝");
        call(bridge, "join", "10元福袋夺宝", "1", "1", "1", "10", "2", "1");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        tap("确定");
        payFromBalance(page);
        assertEquals(before - 1, backend.store.users.get((int) LuckyApplication.id).balance, 0.001);

        call(bridge, "showNavigationShare", "福袋夺宝", backend.url() + "community/purchaseAct/list", "1元就能赢福袋", "");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        page.findViewById(R.id.topRightBtn2).performClick();
        assertTrue(find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "微信朋友圈") != null);

        page.findViewById(R.id.topRightBtn).performClick();
        RobTreasureListActivity mine = next(RobTreasureListActivity.class);
        assertTrue(shadowOf((WebView) mine.findViewById(R.id.package_webview)).getLastLoadedUrl()
                .startsWith(backend.url() + "community/purchaseAct/userjoin/actlist?userid=" + LuckyApplication.id + "&token="));
    }

    /** Calls a method of a page bridge the app registered, as the page's script does. */
    static void call(Object bridge, String name, String... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        java.lang.reflect.Method m = bridge.getClass().getMethod(name, types);
        m.setAccessible(true);
        m.invoke(bridge, (Object[]) args);
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the screenshot is decoded for its preview
    public void aGameScreenshotIsSharedIntoTheChannel() throws Exception {
        login("13800000002", "123456");
        ContentListActivity channel = openChannel(channelId("小游戏"), "小游戏", 7);
        card(channel).findViewById(R.id.bigImage).performClick();
        OpenGameActivity game = next(OpenGameActivity.class);
        assertEquals(backend.url() + "static/game.htm?userid=" + LuckyApplication.id + "&token=" + LuckyApplication.token,
                shadowOf((WebView) game.findViewById(R.id.package_webview)).getLastLoadedUrl());
        WebView web = (WebView) game.findViewById(R.id.package_webview);
        View frame = (View) web.getParent();
        settle(() -> frame.getHeight() > 0);
        // Robolectric's WebView cannot size itself (its frame goes to a web engine that is not
        // there); a real one fills its frame, and the screenshot needs that size.
        for (String[] f : new String[][] {{"mRight", String.valueOf(frame.getWidth())}, {"mBottom", String.valueOf(frame.getHeight())}}) {
            java.lang.reflect.Field field = View.class.getDeclaredField(f[0]);
            field.setAccessible(true);
            field.setInt(web, Integer.parseInt(f[1]));
        }
        game.findViewById(R.id.topRightBtn).performClick();
        android.app.Dialog share = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) share.findViewById(R.id.shareText)).setText("我得了20分");
        tap("分享");
        waitFor(() -> "截图已分享到小游戏频道中".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        game.findViewById(R.id.backBtn).performClick();
        back(channel, game);
        ListView list = listOf(channel, R.id.contentListview);
        settle(() -> indexOf(list, m -> "我得了20分".equals(m.text)) >= 0);
        assertTrue(((com.fz.ilucky.model.CMContentModel) row(list, indexOf(list, m -> "我得了20分".equals(m.text)))).imageUrl
                .startsWith(backend.url() + "oss/"));
    }

    @Test
    public void aVideoPostOpensItsWebPage() {
        login("13800000001", "123456");
        java.util.Map<String, String> p = new java.util.HashMap<String, String>();
        p.put("channelId", String.valueOf(channelId("小视频")));
        p.put("text", "看看这个");
        p.put("mediaType", "2");
        p.put("h5link", "http://v.example.com/play/1");
        com.fz.ilucky.utils.HttpHelper.getInstance(org.robolectric.RuntimeEnvironment.getApplication())
                .Post(com.fz.ilucky.utils.ApiAddressHelper.getCommunityCreateContent(), p);
        ContentListActivity channel = openChannel(channelId("小视频"), "小视频", 8);
        ListView list = listOf(channel, R.id.contentListview);
        settle(() -> indexOf(list, m -> m.viewType == 8) >= 0);
        list.getAdapter().getView(list.getHeaderViewsCount() + indexOf(list, m -> m.viewType == 8), null, list)
                .findViewById(R.id.videoPlayBtn).performClick();
        OpenVideoActivity video = next(OpenVideoActivity.class);
        assertEquals("视频", ((TextView) video.findViewById(R.id.topTitle)).getText().toString());
        assertTrue(shadowOf((WebView) video.findViewById(R.id.package_webview)).getLastLoadedUrl().startsWith("http://v.example.com/play/1?userid="));
    }
}
