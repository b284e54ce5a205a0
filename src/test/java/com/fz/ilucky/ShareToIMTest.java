package com.fz.ilucky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import backend.Backend;

import com.fz.ilucky.community.ContentDetailActivity;
import com.fz.ilucky.community.ForwardIMToOthersActivity;
import com.fz.ilucky.community.ShareChannelInfoToIMActivity;
import com.fz.ilucky.community.SharePackageToCommunityActivity;
import com.fz.ilucky.community.SharePackageToIMActivity;
import com.fz.ilucky.community.im.ConversationDetailActivity;
import com.fz.ilucky.community.im.UserListForIMActivity;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.HttpHelper;
import com.fz.ilucky.utils.OpenUrlHelper;
import com.fz.ilucky.utils.T;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Picking someone to chat with, forwarding a message, and sharing channels, articles and links by private message or into a channel. */
public class ShareToIMTest extends AppTest {

    static final String USER1 = ConversationTest.USER1, USER2 = ConversationTest.USER2, USER3 = ConversationTest.USER3;
    static final String LINK = "http://127.0.0.1/luckybag/bag?id=9&k=test";

    /** Each test starts from the seed. */
    @Before
    public void freshBackend() {
        backend.stop();
        backend = Backend.start(0);
        pointAppAtBackend();
    }

    /** An answer of the server to a request as the app makes it (HttpHelper.Post as the signed-in user). */
    @SuppressWarnings("unchecked")
    static Map<String, Object> answer(String url, String... kv) {
        Map<String, String> p = new HashMap<String, String>();
        for (int i = 0; i + 1 < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
        String json = HttpHelper.getInstance(RuntimeEnvironment.getApplication()).Post(url, p);
        return json.startsWith("{") ? (Map<String, Object>) T.parseJSON2Map(json).get("detail") : null;
    }

    /** The signed-in user's conversations (community/message/user/list, the Messages tab's chat list) by peer. */
    @SuppressWarnings("unchecked")
    static Map<String, Map<String, Object>> conversations() {
        Map<String, Map<String, Object>> out = new HashMap<String, Map<String, Object>>();
        List<Map<String, Object>> rows = (List<Map<String, Object>>) answer(ApiAddressHelper.getCommunityMessageUserList(),
                "userId", String.valueOf(LuckyApplication.id)).get("userMessageList");
        for (Map<String, Object> row : rows) out.put((String) row.get("userId"), row);
        return out;
    }

    /** Opens a list screen with the extras its starter puts, and waits for its first page of n rows (any, when n is -1). */
    static <A extends BaseListActivity<?>> A openList(Class<A> cls, Bundle extras, int n) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtras(extras);
        A a = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor(() -> n < 0 ? a.getCount() > 0 : a.getCount() == n);
        return a;
    }

    /** The row of the list whose field key holds value. */
    static int rowOf(BaseListActivity<?> a, String key, String value) {
        int row = 0;
        while (!value.equals(((Map<?, ?>) a.mListView.getRefreshableView().getItemAtPosition(row)).get(key))) row++;
        return row;
    }

    static void tap(BaseListActivity<?> a, int row) {
        a.mListView.getRefreshableView().performItemClick(null, row + a.mListView.getRefreshableView().getHeaderViewsCount(), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void search(BaseListActivity<?> a, String text, int n) {
        ((EditText) a.findViewById(R.id.topSearchEditText)).setText(text);
        a.findViewById(R.id.searchBtn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor(() -> a.getCount() == n);
    }

    /** Confirms the MyDialog on screen (its negative button is the action) with the text in its edit box, if any. */
    static void confirm(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        if (text != null) ((EditText) d.findViewById(R.id.descEdit)).setText(text);
        d.findViewById(R.id.negativeButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Bundle share(String title, String url, String desc) {
        Bundle b = new Bundle();
        b.putString("title", title);
        b.putString("url", url);
        b.putString("desc", desc);
        b.putString("imgUrl", "");
        return b;
    }

    @Test
    public void userListSearchOpensAChat() {
        login("13800000001", "123456");
        UserListForIMActivity users = openList(UserListForIMActivity.class, new Bundle(), -1);
        search(users, "路人", 1);
        tap(users, 0);
        Intent chat = shadowOf(users).getNextStartedActivity();
        assertEquals(ConversationDetailActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(USER3, chat.getStringExtra("sender"));
        assertEquals("路人甲", chat.getStringExtra("nickName"));
    }

    @Test
    public void receivedMessageIsForwardedFromItsMenu() {
        login("13800000002", "123456");
        ConversationTest.send(USER1, "0", "转给别人看看");
        login("13800000001", "123456");
        ConversationDetailActivity chat = ConversationTest.openChat(USER2, "阿星");
        waitFor(() -> ConversationTest.rows(chat) == 1);
        ConversationTest.longPress(chat, 0);
        ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("转发", menu.getItems()[1].toString());
        menu.clickOnItem(1);
        Intent forward = shadowOf(chat).getNextStartedActivity();
        assertEquals(ForwardIMToOthersActivity.class.getName(), forward.getComponent().getClassName());

        ForwardIMToOthersActivity users = openList(ForwardIMToOthersActivity.class, forward.getExtras(), -1);
        tap(users, rowOf(users, "userId", USER3));
        confirm(null);
        waitFor(() -> "转发成功，可继续转发".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, Object> toUser3 = conversations().get(USER3);
        assertEquals("转给别人看看", toUser3.get("message"));
    }

    @Test
    public void articleSharedByPrivateMessageOpensFromThePeersChat() {
        login("13800000001", "123456");
        String url = String.format(OpenUrlHelper.FORMAT_OPEN_CHANNEL_CONTENT, "102", "闲聊", "1", "1001");
        ShareChannelInfoToIMActivity users = openList(ShareChannelInfoToIMActivity.class, share("闲聊", url, "大家好"), -1);
        tap(users, rowOf(users, "userId", USER2));
        confirm("");
        assertEquals("还是说点什么吧", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        confirm("这篇不错");
        waitFor(() -> "分享成功，可继续分享".equals(ShadowToast.getTextOfLatestToast()));

        login("13800000002", "123456");
        ConversationDetailActivity chat = ConversationTest.openChat(USER1, "小福");
        waitFor(() -> ConversationTest.rows(chat) == 1);
        assertEquals("7", ConversationTest.item(chat, 0).type);
        View card = ConversationTest.row(chat, 0);
        assertEquals("闲聊", ((TextView) card.findViewById(R.id.titleText)).getText().toString());
        assertEquals("这篇不错", ((TextView) card.findViewById(R.id.messageText)).getText().toString());
        card.findViewById(R.id.messageLayout).performClick();
        Intent article = shadowOf(chat).getNextStartedActivity();
        assertEquals(ContentDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(1001, article.getIntExtra("contentId", 0));
    }

    /** User 1 sends a bag that user 2 opens: user 2 is then on user 1's mentorship tab (fans). */
    static void fanOfUser1() {
        login("13800000001", "123456");
        Map<String, Object> order = answer(ApiAddressHelper.getLuckybagOrder(), "count", "1", "userCount", "1", "fuQian", "0", "context", "1");
        String grantUrl = (String) answer(ApiAddressHelper.getLuckybagPay(), "orderId", (String) order.get("orderId"), "payMode", "0").get("grantUrl");
        login("13800000002", "123456");
        answer(grantUrl);
        login("13800000001", "123456");
    }

    @Test
    public void packageLinkGoesToFansInBatchAndToOneUser() {
        fanOfUser1();
        SharePackageToIMActivity users = openList(SharePackageToIMActivity.class, share("小福的福袋", LINK, "快来领"), 1);
        users.findViewById(R.id.topRightBtn).performClick();
        assertEquals(View.VISIBLE, users.findViewById(R.id.shareAllLayout).getVisibility());
        users.findViewById(R.id.checkAllBtn).performClick();
        assertEquals("全部分享（1/30）", ((TextView) users.findViewById(R.id.shareAllBtn)).getText().toString());
        users.findViewById(R.id.shareAllBtn).performClick();
        confirm(null);
        waitFor(() -> "分享成功，可继续分享".equals(ShadowToast.getTextOfLatestToast()));

        users.findViewById(R.id.tabRight).performClick();
        search(users, "路人", 1);
        tap(users, 0);
        ShadowToast.reset();
        confirm("一起来领");
        waitFor(() -> "分享成功，可继续分享".equals(ShadowToast.getTextOfLatestToast()));

        Map<String, Map<String, Object>> chats = conversations();
        assertEquals("9", chats.get(USER2).get("type"));
        assertEquals("快来领", chats.get(USER2).get("message"));
        assertEquals("一起来领", chats.get(USER3).get("message"));
    }

    @Test
    public void batchSharesStopWhenTodaysCountIsUsed() {
        fanOfUser1();
        SharePackageToIMActivity users = openList(SharePackageToIMActivity.class, share("小福的福袋", LINK, "快来领"), 1);
        users.findViewById(R.id.topRightBtn).performClick();
        users.findViewById(R.id.checkAllBtn).performClick();
        for (int i = 0; i < 3; i++) {
            users.findViewById(R.id.shareAllBtn).performClick();
            ShadowToast.reset();
            confirm(null);
            waitFor(() -> "分享成功，可继续分享".equals(ShadowToast.getTextOfLatestToast()));
        }
        waitFor(() -> {
            ShadowDialog.reset();
            users.findViewById(R.id.shareAllBtn).performClick();
            return "今日批量分享次数已经用完".equals(ShadowToast.getTextOfLatestToast());
        });
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void packageLinkIsPostedIntoMyChannel() {
        login("13800000001", "123456");
        SharePackageToCommunityActivity channels = openList(SharePackageToCommunityActivity.class, share("小福的福袋", LINK, "快来领"), -1);
        tap(channels, rowOf(channels, "channelName", "闲聊"));
        confirm("频道的朋友快来领");
        waitFor(() -> "分享成功，可继续分享".equals(ShadowToast.getTextOfLatestToast()));

        @SuppressWarnings("unchecked")
        List<Map<String, Object>> posts = (List<Map<String, Object>>) answer(ApiAddressHelper.getCommunityGetContentList(),
                "channelId", "102").get("channelContentList");
        Map<String, Object> newest = posts.get(0);
        assertEquals("5", newest.get("mediaType"));
        assertEquals(LINK, newest.get("h5link"));
        assertEquals("频道的朋友快来领", newest.get("shareDesc"));

        search(channels, "没有这个频道", 0);
        assertEquals("没有找到你想要的频道", ((TextView) channels.findViewById(R.id.emptyText)).getText().toString());
        assertEquals(View.GONE, channels.findViewById(R.id.createCommunityButton).getVisibility());
    }
}
