package com.fz.ilucky;

import static com.fz.ilucky.HomeFeedTest.card;
import static com.fz.ilucky.HomeFeedTest.openHome;
import static com.fz.ilucky.HomeFeedTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fz.ilucky.community.ContentDetailActivity;
import com.fz.ilucky.community.ContentListActivity;
import com.fz.ilucky.community.ShareChannelInfoToIMActivity;
import com.fz.ilucky.main.HomeActivity;
import com.fz.ilucky.main.HomeCommentListActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A post's detail and comments, and what a person does on a card: like, share, report, and the owner's moderation. */
public class ContentDetailTest extends AppTest {

    /** The seed's photo 傍晚的天空 (content 1002, two comments) in 随手拍 (channel 103). */
    static final int PHOTO = 1002;

    static ContentDetailActivity openDetail(int contentId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentDetailActivity.class)
                .putExtra("channelId", 103).putExtra("channelName", "随手拍").putExtra("channelType", 2).putExtra("contentId", contentId);
        return Robolectric.buildActivity(ContentDetailActivity.class, intent).setup().get();
    }

    /** The comment texts the list shows. */
    static String comments(ListView list) {
        StringBuilder sb = new StringBuilder();
        ListAdapter a = list.getAdapter();
        for (int i = list.getHeaderViewsCount(); i < a.getCount() - list.getFooterViewsCount(); i++) {
            sb.append(((Map<?, ?>) a.getItem(i)).get("commentText")).append('|');
        }
        return sb.toString();
    }

    /** The post card at the top of the detail screen. */
    static View header(ContentDetailActivity detail) {
        ListView list = listOf(detail, R.id.mListView);
        ListView inner = (ListView) list.getAdapter().getView(0, null, list);
        waitFor(() -> inner.getAdapter().getCount() == 1);
        return inner.getAdapter().getView(0, null, inner);
    }

    @Test
    public void aCardOpensItsDetailWhereACommentIsAdded() {
        login("13800000002", "123456");
        HomeActivity.TabFragment home = openHome();
        card(home, HomeFeedTest.find(home, m -> String.valueOf(PHOTO).equals(m.id))).findViewById(R.id.bigImage).performClick();
        Intent open = started(HomeFeedTest.main, ContentDetailActivity.class);
        ContentDetailActivity detail = Robolectric.buildActivity(ContentDetailActivity.class, open).setup().get();
        ListView list = listOf(detail, R.id.mListView);
        waitFor(() -> comments(list).equals("在哪里拍的？|拍得真好|"));
        assertEquals("傍晚的天空", text(header(detail), R.id.text));

        EditText input = (EditText) detail.findViewById(R.id.etMessage);
        input.setText("好看");
        detail.findViewById(R.id.btSend).performClick();
        assertEquals("评论内容不能少于5个字", ShadowToast.getTextOfLatestToast());
        input.setText("光线真的很美");
        detail.findViewById(R.id.btSend).performClick();
        waitFor(() -> comments(list).startsWith("光线真的很美|"));
        assertEquals("发表评论成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theCommentListAddsTheComment() {
        login("13800000001", "123456");
        ContentDetailActivity detail = openDetail(PHOTO);
        header(detail).findViewById(R.id.commentLayout).performClick();
        Intent open = started(detail, HomeCommentListActivity.class);
        HomeCommentListActivity comments = Robolectric.buildActivity(HomeCommentListActivity.class, open).setup().get();
        ListView list = listOf(comments, R.id.homeCommentListview);
        waitFor(() -> comments(list).endsWith("拍得真好|"));

        ((EditText) comments.findViewById(R.id.etMessage)).setText("下次一起去拍");
        comments.findViewById(R.id.btSend).performClick();
        waitFor(() -> comments(list).startsWith("下次一起去拍|"));
        comments.findViewById(R.id.backBtn).performClick();
        assertEquals(String.valueOf(PHOTO), shadowOf(comments).getResultIntent().getStringExtra("contentId"));
    }

    @Test
    public void likeCountsAndIsTakenBack() {
        login("13800000002", "123456");
        HomeActivity.TabFragment home = openHome();
        View card = card(home, HomeFeedTest.find(home, m -> String.valueOf(PHOTO).equals(m.id)));
        card.findViewById(R.id.greatLayout).performClick();
        waitFor(() -> "1".equals(text(card, R.id.greatN)));
        assertTrue(backend.store.contents.get(PHOTO).praises.contains(10002));
        card.findViewById(R.id.greatLayout).performClick();
        waitFor(() -> "".equals(text(card, R.id.greatN)));
        assertTrue(backend.store.contents.get(PHOTO).praises.isEmpty());
    }

    @Test
    public void shareSheetSendsTheLinkToWeChatWeiboOrAFriend() {
        HomeActivity.TabFragment home = openHome();
        View card = card(home, HomeFeedTest.find(home, m -> String.valueOf(PHOTO).equals(m.id)));
        card.findViewById(R.id.shareLayout).performClick();
        tap("微信会话");
        waitFor(() -> "没用安装微信应用".equals(ShadowToast.getTextOfLatestToast())); // the WeChat stand-in is not installed
        assertEquals("1", text(card, R.id.shareN));

        card.findViewById(R.id.shareLayout).performClick();
        tap("新浪微博"); // the Weibo stand-in answers "not installed" to the app's response screen
        waitFor(() -> {
            Intent answer = shadowOf(HomeFeedTest.main).getNextStartedActivity();
            return answer != null && com.sina.weibo.sdk.api.share.WeiboShareSDK.ACTION_SDK_REQ_ACTIVITY.equals(answer.getAction());
        });

        card.findViewById(R.id.shareLayout).performClick();
        tap("天天送好友");
        Intent toFriend = started(HomeFeedTest.main, ShareChannelInfoToIMActivity.class);
        assertTrue(toFriend.toUri(0).contains("contentId%3D" + PHOTO));
    }

    @Test
    public void reportSendsTheChosenReason() {
        login("13800000002", "123456");
        ContentDetailActivity detail = openDetail(PHOTO);
        header(detail).findViewById(R.id.moreLayout).performClick();
        tap("举报");
        tap("色情");
        tap("确定");
        waitFor(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (backend.store) {
            assertTrue(backend.store.records.stream().anyMatch(r -> "report".equals(r.get("kind")) && "色情".equals(r.get("reason"))
                    && String.valueOf(PHOTO).equals(r.get("id"))));
        }
    }

    @Test
    public void theOwnerTopsMutesAndDeletesInTheirChannel() {
        login("13800000001", "123456"); // owner of 闲聊 (channel 102)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentListActivity.class)
                .putExtra("channelId", 102).putExtra("channelTitle", "闲聊").putExtra("channelType", 1);
        ContentListActivity channel = Robolectric.buildActivity(ContentListActivity.class, intent).setup().get();
        ListView list = listOf(channel, R.id.contentListview);
        com.fz.ilucky.adapter.community.CMContentListAdapter a = (com.fz.ilucky.adapter.community.CMContentListAdapter) list.getAdapter();
        waitFor(() -> position(a, "1006") >= 0 && "10001".equals(a.getChannelOwnerId()));

        a.getView(position(a, "1006"), null, list).findViewById(R.id.moreLayout).performClick();
        tap("置顶");
        waitFor(() -> "设置置顶成功,您还可以置顶2条消息".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(backend.store.contents.get(1006).top);

        waitFor(() -> position(a, "1006") >= 0);
        a.getView(position(a, "1006"), null, list).findViewById(R.id.moreLayout).performClick();
        tap("禁言");
        tap("确定");
        waitFor(() -> "禁言成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(backend.store.muted(backend.store.channels.get(102), 10003) != null);

        a.getView(position(a, "1006"), null, list).findViewById(R.id.moreLayout).performClick();
        tap("删除");
        waitFor(() -> position(a, "1006") < 0);
        assertTrue(backend.store.contents.get(1006).removed);
    }

    @Test
    public void aMutedUserIsRefusedAComment() {
        backend.Store.Mute mute = new backend.Store.Mute(); // 阿星 muted in 闲聊 for a day
        mute.channelId = 102;
        mute.userId = 10002;
        mute.endTime = System.currentTimeMillis() + 86400000L;
        synchronized (backend.store) {
            backend.store.mutes.add(mute);
        }
        login("13800000002", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeCommentListActivity.class)
                .putExtra("id", "1001").putExtra("contentId", "1001").putExtra("type", "2").putExtra("position", 3);
        HomeCommentListActivity comments = Robolectric.buildActivity(HomeCommentListActivity.class, intent).setup().get();
        ((EditText) comments.findViewById(R.id.etMessage)).setText("大家好啊欢迎");
        comments.findViewById(R.id.btSend).performClick();
        waitFor(() -> "发表评论失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(backend.store.commentsOf("2:1001").isEmpty());

        Intent toDetail = new Intent(RuntimeEnvironment.getApplication(), ContentDetailActivity.class)
                .putExtra("channelId", 102).putExtra("channelType", 1).putExtra("contentId", 1001);
        ContentDetailActivity detail = Robolectric.buildActivity(ContentDetailActivity.class, toDetail).setup().get();
        ShadowToast.reset();
        ((EditText) detail.findViewById(R.id.etMessage)).setText("大家好啊欢迎");
        detail.findViewById(R.id.btSend).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("发表评论失败", ShadowToast.getTextOfLatestToast());
        assertEquals("大家好啊欢迎", text(detail, R.id.etMessage));
    }

    static int position(com.fz.ilucky.adapter.community.CMContentListAdapter a, String id) {
        for (int i = 0; i < a.getCount(); i++) if (id.equals(a.getItem(i).id)) return i;
        return -1;
    }
}
