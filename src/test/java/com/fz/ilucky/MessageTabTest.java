package com.fz.ilucky;

import static com.fz.ilucky.HomeFeedTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import backend.Store;

import com.fz.ilucky.community.ContentDetailActivity;
import com.fz.ilucky.community.im.ConversationDetailActivity;
import com.fz.ilucky.main.MainTabActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The Messages tab: system and personal messages, the private chats, and the red dots. */
public class MessageTabTest extends AppTest {

    static MainTabActivity main;

    static View openMessages() {
        main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ((LinearLayout) main.findViewById(R.id.bottom_tab_bar)).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return tab(R.id.tabLeft);
    }

    /** Taps a tab of the Messages screen and lets its delayed pull-down run. */
    static View tab(int id) {
        View root = MainTabActivity.messageFregment.getView();
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return root;
    }

    static ListView list(View root) {
        return ((PullToRefreshListView) root.findViewById(R.id.mListview)).getRefreshableView();
    }

    static String first(ListView list, String key) {
        return list.getAdapter().getCount() == 0 ? null : (String) ((Map<?, ?>) list.getAdapter().getItem(0)).get(key);
    }

    static boolean redDot(View root, int tab) {
        return ((TextView) root.findViewById(tab)).getCompoundDrawables()[2] != null;
    }

    @Test
    public void systemAndMyMessagesListAndTheirRedDotsClearOnceSeen() {
        Store.SysMessage m = new Store.SysMessage(); // 阿星 commented on 小福's post 1001
        synchronized (backend.store) {
            m.id = backend.store.nextId("message", 1);
            m.messageType = "1";
            m.toUserId = 10001;
            m.fromUid = 10002;
            m.channelId = 102;
            m.contentId = 1001;
            m.msgType = "1";
            m.title = "新评论";
            m.message = "阿星评论了你的内容：欢迎欢迎";
            m.time = System.currentTimeMillis();
            backend.store.messages.add(m);
        }
        login("13800000001", "123456");
        View root = openMessages();
        ListView list = list(root);
        waitFor(() -> "频道功能上线啦，快去创建你的频道吧".equals(first(list, "message")) && list.getAdapter().getCount() == 2);
        waitFor(() -> redDot(root, R.id.tabCenter));
        assertEquals(View.VISIBLE, ((LinearLayout) main.findViewById(R.id.bottom_tab_bar)).getChildAt(2).findViewById(R.id.tab_show).getVisibility());

        tab(R.id.tabCenter);
        waitFor(() -> "新评论".equals(first(list, "title")) && !redDot(root, R.id.tabLeft));
        View row = list.getAdapter().getView(0, null, list);
        TextView toView = (TextView) row.findViewById(R.id.toView);
        ((Spanned) toView.getText()).getSpans(0, 4, ClickableSpan.class)[0].onClick(toView);
        assertEquals(1001, started(main, ContentDetailActivity.class).getIntExtra("contentId", 0));

        tab(R.id.tabLeft);
        waitFor(() -> !redDot(root, R.id.tabCenter));
        waitFor(() -> ((LinearLayout) main.findViewById(R.id.bottom_tab_bar)).getChildAt(2).findViewById(R.id.tab_show).getVisibility() == View.GONE);
    }

    @Test
    public void chatListOpensTheConversation() {
        Store.Pm pm = new Store.Pm();
        synchronized (backend.store) {
            pm.id = backend.store.nextId("pm", 1);
            pm.from = 10002;
            pm.to = 10001;
            pm.type = "0";
            pm.message = "周末一起去拍照吗";
            pm.time = System.currentTimeMillis();
            backend.store.pms.add(pm);
        }
        login("13800000001", "123456");
        ListView system = list(openMessages());
        waitFor(() -> system.getAdapter().getCount() == 2); // the system list has come
        View root = tab(R.id.tabRight);
        ListView list = list(root);
        waitFor(() -> "周末一起去拍照吗".equals(first(list, "message")));
        waitFor(() -> redDot(root, R.id.tabRight));
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        assertEquals("10002", started(main, ConversationDetailActivity.class).getStringExtra("sender"));
    }

    @Test
    public void chatListIsEmptyWithoutAnAccount() {
        LuckyApplication.clearAccount();
        ListView system = list(openMessages());
        waitFor(() -> system.getAdapter().getCount() == 2);
        View root = tab(R.id.tabRight);
        assertEquals(0, list(root).getAdapter().getCount());
        assertNull(first(list(root), "message"));
    }
}
