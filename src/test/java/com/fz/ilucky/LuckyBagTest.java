package com.fz.ilucky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fz.ilucky.community.SharePackageToIMActivity;
import com.fz.ilucky.community.UserInfoActivity;
import com.fz.ilucky.fudai.FudaiActivity;
import com.fz.ilucky.fudai.FudaiSettingActivity;
import com.fz.ilucky.fudai.MyPackageListByDayActivity;
import com.fz.ilucky.fudai.MySendPackageActivity;
import com.fz.ilucky.fudai.OpenPackageActivity;
import com.fz.ilucky.fudai.PackagePromptActivity;
import com.fz.ilucky.fudai.PackageWebView;
import com.fz.ilucky.fudai.RecvPackageListActivity;
import com.fz.ilucky.fudai.SelectPayTypeActivity;
import com.fz.ilucky.fudai.SendPackageListActivity;
import com.fz.ilucky.fudai.SharePackageActivity;
import com.fz.ilucky.fudai.UnSharePackageActivity;
import com.fz.ilucky.model.UnShareItem;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.HttpHelper;
import com.fz.ilucky.utils.JsonToMap;
import com.fz.ilucky.utils.OpenUrlHelper;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Lucky bags: made, paid from the balance, shared, opened by another user, listed. */
public class LuckyBagTest extends AppTest {

    /** The next screen of that class the app started (waits for it; screens started before it are passed over). */
    static Intent started(Class<?> cls) {
        Intent[] next = new Intent[1];
        settle(() -> {
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                ComponentName c = i.getComponent() != null ? i.getComponent()
                        : i.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
                if (c != null && cls.getName().equals(c.getClassName())) return (next[0] = i) != null;
            }
            return false;
        });
        return next[0];
    }

    /** Taps the item of that title in the menu (SPActionSheet) the screen shows (waits for it). */
    static void tapMenu(String title) {
        View[] item = new View[1];
        settle(() -> {
            List<Dialog> dialogs = ShadowDialog.getShownDialogs();
            for (int d = dialogs.size() - 1; d >= 0 && item[0] == null; d--) {
                ViewGroup menu = (ViewGroup) dialogs.get(d).findViewById(android.R.id.content);
                menu = menu == null || menu.getChildCount() == 0 ? null : (ViewGroup) menu.getChildAt(0);
                for (int i = 0; dialogs.get(d).isShowing() && menu != null && i < menu.getChildCount(); i++) {
                    View v = menu.getChildAt(i);
                    if (v instanceof Button && title.equals(((Button) v).getText().toString())) item[0] = v;
                }
            }
            return item[0] != null;
        });
        item[0].performClick();
    }

    /** A bag order made with the app's own request, as the bag screen sends it; its orderId. */
    static String order(String userCount, String fuQian) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("type", "1");
        param.put("count", userCount);
        param.put("userCount", userCount);
        param.put("userLotteryCount", "1");
        param.put("fuQian", fuQian);
        param.put("buymode", "1");
        param.put("context", "1");
        param.put("comment", "大吉大利");
        return (String) detail(ApiAddressHelper.getLuckybagOrder(), param).get("orderId");
    }

    /** An order paid from the balance, as the pay screen sends it; the bag's page. */
    static String pay(String orderId) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("orderId", orderId);
        param.put("payMode", "0");
        return (String) detail(ApiAddressHelper.getLuckybagPay(), param).get("grantUrl");
    }

    static Map<String, Object> detail(String url, Map<String, String> param) {
        String json = HttpHelper.getInstance(RuntimeEnvironment.getApplication()).Post(url, param);
        return (Map<String, Object>) JsonToMap.toMap(json).get("detail");
    }

    /** The page the screen's WebView was told to load, fetched as the WebView fetches it. */
    static String loadPage(PackageWebView screen) throws Exception {
        String url = shadowOf(screen.mWebView).getLastLoadedUrl();
        return HttpHelper.getResultForHttpGet(url);
    }

    /** Runs what a button of the page runs: its window.ilucky.jsCommonBridge(['name', ...]) call. */
    static void tapBridge(PackageWebView screen, String page, String name) {
        int at = page.indexOf("jsCommonBridge(['" + name + "'");
        assertTrue("no button runs " + name, at >= 0);
        List<String> args = new ArrayList<String>();
        StringBuilder arg = null;
        for (int i = page.indexOf('[', at) + 1; page.charAt(i) != ']' || arg != null; i++) {
            char c = page.charAt(i);
            if (arg == null) {
                if (c == '\'') arg = new StringBuilder();
            } else if (c == '\\') {
                arg.append(page.charAt(++i));
            } else if (c == '\'') {
                args.add(arg.toString().replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"));
                arg = null;
            } else {
                arg.append(c);
            }
        }
        ((PackageWebView.JSBridgeObject) shadowOf(screen.mWebView).getJavascriptInterface("ilucky"))
                .jsCommonBridge(args.toArray(new String[0]));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theRulesPageOpensFromTheBagScreen() throws Exception {
        login("13800000001", "123456");
        FudaiActivity fudai = Robolectric.buildActivity(FudaiActivity.class).setup().get();
        fudai.findViewById(R.id.prompt).performClick();
        PackagePromptActivity rules = Robolectric.buildActivity(PackagePromptActivity.class, started(PackagePromptActivity.class)).setup().get();
        assertTrue(loadPage(rules).contains("福袋玩法"));

        // a link followed on the page: the back key returns to the rules before it closes the screen
        String rulesUrl = shadowOf(rules.mWebView).getLastLoadedUrl();
        shadowOf(rules.mWebView).pushEntryToHistory(rulesUrl);
        shadowOf(rules.mWebView).getWebViewClient().shouldOverrideUrlLoading(rules.mWebView, rulesUrl + "#more");
        shadowOf(rules.mWebView).pushEntryToHistory(rulesUrl + "#more");
        rules.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(rules.mWebView).getGoBackInvocations());
        assertFalse(rules.isFinishing());
    }

    @Test
    public void unsharedBagsAreListedAndGoToWeChat() {
        login("13800000001", "123456");
        String grantUrl = pay(order("1", "0.2"));
        FudaiActivity fudai = Robolectric.buildActivity(FudaiActivity.class).setup().get();
        fudai.findViewById(R.id.top_myfudaiBtn).performClick();
        tapMenu("未分享的福袋");
        UnSharePackageActivity unshared = Robolectric.buildActivity(UnSharePackageActivity.class, started(UnSharePackageActivity.class)).setup().get();
        ListView list = (ListView) unshared.findViewById(R.id.unshare_package_list);
        waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount());
        assertEquals(grantUrl, ((UnShareItem) list.getAdapter().getItem(list.getHeaderViewsCount())).grantUrl);
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.unshare_package_button).performClick();
        assertEquals("没用安装微信应用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sentAndReceivedPagesListTheBags() throws Exception {
        login("13800000002", "123456");
        String grantUrl = pay(order("1", "0.3"));
        login("13800000001", "123456");
        HttpHelper.getResultForHttpGet(grantUrl + "&token=" + LuckyApplication.token);
        String unpaid = order("1", "0.2");
        FudaiActivity fudai = Robolectric.buildActivity(FudaiActivity.class).setup().get();
        fudai.findViewById(R.id.top_myfudaiBtn).performClick();
        tapMenu("收到的福袋");
        RecvPackageListActivity recv = Robolectric.buildActivity(RecvPackageListActivity.class, started(RecvPackageListActivity.class)).setup().get();
        assertTrue(loadPage(recv).contains("阿星的福袋</a> 0.30元"));
        fudai.findViewById(R.id.top_myfudaiBtn).performClick();
        tapMenu("发送的福袋");
        SendPackageListActivity sent = Robolectric.buildActivity(SendPackageListActivity.class, started(SendPackageListActivity.class)).setup().get();
        assertTrue(loadPage(sent).contains("jsCommonBridge(['pay','" + unpaid + "','购买福袋','0.40'"));
    }

    @Test
    public void theOrderListShowsOrdersAndPaysAnUnpaidOne() {
        login("13800000001", "123456");
        pay(order("1", "0.2"));
        String unpaid = order("2", "0.4");
        FudaiActivity fudai = Robolectric.buildActivity(FudaiActivity.class).setup().get();
        fudai.findViewById(R.id.top_myfudaiBtn).performClick();
        tapMenu("订单详情");
        FudaiDetailActivity orders = Robolectric.buildActivity(FudaiDetailActivity.class, started(FudaiDetailActivity.class)).setup().get();
        ListView list = (ListView) orders.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals(unpaid, ((TextView) row.findViewById(R.id.orderId)).getText().toString());
        waitFor(() -> rows(list) >= 2);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
        list.getAdapter().getView(list.getHeaderViewsCount() + 1, row, list); // the paid order in the same row view
        assertEquals("已支付", text(row, R.id.orderStatus));
        row.findViewById(R.id.orderStatus).performClick();
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        list.getAdapter().getView(list.getHeaderViewsCount(), row, list);
        row.findViewById(R.id.orderStatus).performClick();
        SelectPayTypeActivity pay = Robolectric.buildActivity(SelectPayTypeActivity.class, started(SelectPayTypeActivity.class)).setup().get();
        ListView modes = (ListView) pay.findViewById(R.id.mListView);
        modes.getAdapter().getView(2, null, modes).findViewById(R.id.payLayout).performClick();
        pay.findViewById(R.id.submitBtn).performClick();
        started(SharePackageActivity.class);
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
    }

    @Test
    public void theBagPageButtonsRunTheAppBridge() throws Exception {
        login("13800000001", "123456");
        String grantUrl = pay(order("2", "0.4"));
        OpenPackageActivity own = Robolectric.buildActivity(OpenPackageActivity.class,
                new Intent().putExtra("url", grantUrl + "&userid=" + LuckyApplication.id + "&token=" + LuckyApplication.token)).setup().get();
        tapBridge(own, loadPage(own), "sharePackage");
        tapMenu("天天送好友");
        started(SharePackageToIMActivity.class);

        login("13800000002", "123456");
        OpenPackageActivity.show(RuntimeEnvironment.getApplication(), OpenPackageActivity.class, grantUrl);
        OpenPackageActivity bag = Robolectric.buildActivity(OpenPackageActivity.class, started(OpenPackageActivity.class)).setup().get();
        String page = loadPage(bag);
        tapBridge(bag, page, "makeFudai");
        started(FudaiActivity.class);
        tapBridge(bag, page, "openUserInfo");
        started(UserInfoActivity.class);
        tapBridge(bag, page, "openUrl");
        started(MyFuQianActivity.class);
        tapBridge(bag, page, "share");
        tapMenu("微信朋友圈");
        assertEquals("没用安装微信应用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anotherUserOpensTheBagFromItsLinkAndFindsItReceived() throws Exception {
        login("13800000001", "123456");
        String grantUrl = pay(order("2", "0.4"));
        login("13800000002", "123456");
        double before = backend.store.userByMobile("13800000002").balance;
        OpenUrlHelper.openUrl(RuntimeEnvironment.getApplication(),
                "ilucky://open?action=openPackageInApp&url=" + URLEncoder.encode(grantUrl, "UTF-8"));
        OpenPackageActivity bag = Robolectric.buildActivity(OpenPackageActivity.class, started(OpenPackageActivity.class)).setup().get();
        assertTrue(loadPage(bag).contains("你领到 0.20 福钱和 1 注彩票"));
        assertEquals(before + 0.2, backend.store.userByMobile("13800000002").balance, 1e-9);

        MyPackageListByDayActivity mine = Robolectric.buildActivity(MyPackageListByDayActivity.class,
                new Intent().putExtra("type", MyPackageListByDayActivity.TYPE_RECEIVED)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> mine.getCount() == 1);
        Map<String, Object> day = mine.getLastItem();
        assertEquals(0.2, (Double) day.get("amount"), 1e-9);
        assertEquals(1, ((List<?>) day.get("detailList")).size());
    }

    @Test
    public void makeASoloBagWithPhotoAndVoicePayItFromTheBalanceAndShareIt() throws Exception {
        login("13800000001", "123456");
        double before = backend.store.userByMobile("13800000001").balance;
        FudaiActivity fudai = Robolectric.buildActivity(FudaiActivity.class).setup().get();
        fudai.findViewById(R.id.fudaiSettingLayout).performClick();
        ShadowActivity.IntentForResult toSettings = shadowOf(fudai).getNextStartedActivityForResult();
        FudaiSettingActivity settings = Robolectric.buildActivity(FudaiSettingActivity.class, toSettings.intent).setup().get();
        settings.findViewById(R.id.tabLeft).performClick();
        settings.findViewById(R.id.submit_button).performClick();
        shadowOf(fudai).receiveResult(toSettings.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertEquals("4.00元", ((TextView) fudai.findViewById(R.id.totalMoneyText)).getText().toString());

        fudai.findViewById(R.id.mediaAddLayout).performClick();
        tapMenu("添加图片");
        pickPicture(fudai);
        fudai.findViewById(R.id.mediaAddLayout).performClick();
        tapMenu("添加语音");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        fudai.findViewById(R.id.stopRecordBtn).performClick();
        assertEquals("录音结束", ShadowToast.getTextOfLatestToast());
        ((EditText) fudai.findViewById(R.id.commentEditText)).setText("恭喜发财");
        fudai.findViewById(R.id.submit_button).performClick();

        SelectPayTypeActivity pay = Robolectric.buildActivity(SelectPayTypeActivity.class, started(SelectPayTypeActivity.class)).setup().get();
        ListView modes = (ListView) pay.findViewById(R.id.mListView);
        modes.getAdapter().getView(2, null, modes).findViewById(R.id.payLayout).performClick();
        pay.findViewById(R.id.submitBtn).performClick();

        Intent share = started(SharePackageActivity.class);
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        assertEquals(before - 4, backend.store.userByMobile("13800000001").balance, 1e-9);
        String page = HttpHelper.getResultForHttpGet(share.getStringExtra("grantUrl"));
        assertTrue(page, page.contains("恭喜发财") && page.matches("(?s).*<img src=\"[^\"]*/oss/luckybag/\\w+\\.jpg\".*<audio controls src=\"[^\"]*/oss/luckybag/\\w+\\.mp3\".*"));
        SharePackageActivity sharing = Robolectric.buildActivity(SharePackageActivity.class, share).setup().get();
        sharing.findViewById(R.id.share_button).performClick();
        assertEquals("没用安装微信应用", ShadowToast.getTextOfLatestToast());
    }

    /** Pays the order the pay screen was opened for from the balance. */
    static SelectPayTypeActivity payFromBalance() {
        SelectPayTypeActivity pay = Robolectric.buildActivity(SelectPayTypeActivity.class, started(SelectPayTypeActivity.class)).setup().get();
        ListView modes = (ListView) pay.findViewById(R.id.mListView);
        modes.getAdapter().getView(2, null, modes).findViewById(R.id.payLayout).performClick();
        pay.findViewById(R.id.submitBtn).performClick();
        settle(() -> pay.isFinishing());
        return pay;
    }

    @Test
    public void myBagsShowTheSentOnesByDayThenAllAndOpenOne() {
        login("13800000001", "123456");
        String grantUrl = pay(order("1", "0.2"));
        MyPackageListByDayActivity.ShowActivity(RuntimeEnvironment.getApplication());
        MyPackageListByDayActivity mine = Robolectric.buildActivity(MyPackageListByDayActivity.class,
                started(MyPackageListByDayActivity.class)).setup().get();
        settle(() -> mine.getCount() > 0);
        List<Map<String, Object>> today = (List<Map<String, Object>>) mine.getAdapter().getItem(0).get("detailList");
        assertEquals(grantUrl, today.get(0).get("grantUrl"));

        mine.findViewById(R.id.topRightBtn).performClick();
        tapMenu("全部显示");
        settle(() -> mine.getCount() > 0 && mine.getAdapter().getItem(0).containsKey("grantUrl"));
        ListView list = mine.mListView.getRefreshableView();
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        assertTrue(started(MySendPackageActivity.class).getStringExtra("url").startsWith(grantUrl + "&userid="));
        mine.findViewById(R.id.tabRight).performClick();
        settle(() -> mine.getCount() == 0);
    }

    @Test
    public void aBagMadeInAChatWaitsUnopenedForTheFriendAndOneMadeInAChannelBecomesItsCard() {
        login("13800000001", "123456");
        String friend = String.valueOf(backend.store.userByMobile("13800000002").id);
        FudaiActivity chat = Robolectric.buildActivity(FudaiActivity.class, new Intent().putExtra("messageToUserId", friend)).setup().get();
        assertEquals(View.GONE, chat.findViewById(R.id.countLeftLayout).getVisibility());
        chat.findViewById(R.id.submit_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(payFromBalance()).getResultCode());
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());

        int channelId = backend.store.channels.values().stream().filter(ch -> "闲聊".equals(ch.name)).findFirst().get().id;
        FudaiActivity inChannel = Robolectric.buildActivity(FudaiActivity.class, new Intent().putExtra("channelId", channelId)).setup().get();
        inChannel.findViewById(R.id.submit_button).performClick();
        payFromBalance();
        Map<String, String> param = new HashMap<String, String>();
        param.put("channelId", String.valueOf(channelId));
        param.put("rowNumber", "10");
        Map<String, Object> card = (Map<String, Object>) ((List<?>) detail(ApiAddressHelper.getCommunityGetContentList(), param).get("channelContentList")).get(0);
        assertEquals("5", card.get("mediaType"));
        assertTrue(((String) card.get("url")).startsWith(backend.url() + "luckybag/bag?id="));

        login("13800000002", "123456");
        MyPackageListByDayActivity received = Robolectric.buildActivity(MyPackageListByDayActivity.class,
                new Intent().putExtra("type", MyPackageListByDayActivity.TYPE_RECEIVED)).setup().get();
        settle(() -> received.getCount() > 0);
        assertEquals(1, received.getAdapter().getItem(0).get("fdNoOpenCount"));
    }
}
