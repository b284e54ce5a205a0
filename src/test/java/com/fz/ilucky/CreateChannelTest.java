package com.fz.ilucky;

import static com.fz.ilucky.ChannelTest.item;
import static com.fz.ilucky.ChannelTest.next;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fz.ilucky.community.ContentListActivity;
import com.fz.ilucky.community.CreateChannelActivity;
import com.fz.ilucky.community.CreateResultActivity;
import com.fz.ilucky.main.MainTabActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Creating a channel: type, form and tags, the result screen, and into the new channel. */
public class CreateChannelTest extends AppTest {

    /** Opens the create screen from the Discover tab's create button. */
    static CreateChannelActivity openCreate() {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ((LinearLayout) main.findViewById(R.id.bottom_tab_bar)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent).getView().findViewById(R.id.createBtn).performClick();
        return next(main, CreateChannelActivity.class);
    }

    /** The page of the create screen that shows now. */
    static View page(CreateChannelActivity a) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        android.view.ViewGroup pages = (android.view.ViewGroup) a.findViewById(R.id.realtabcontent);
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (pages.getChildAt(i).getVisibility() == View.VISIBLE) return pages.getChildAt(i);
        }
        throw new AssertionError("no page shows");
    }

    @Test
    public void aTextChannelWithTwoTagsIsCreatedAndEntered() throws Exception {
        login("13800000001", "123456");
        CreateChannelActivity a = openCreate();
        page(a).findViewById(R.id.createBtn).performClick();
        page(a).findViewById(R.id.community_wenzi).performClick();
        View form = page(a);
        assertEquals("文本", ((TextView) form.findViewById(R.id.tab_title)).getText().toString());
        ((EditText) form.findViewById(R.id.channel_name)).setText("读书会");
        ((EditText) form.findViewById(R.id.channel_content)).setText("每周读一本书");
        ChannelTest.quiet(); // the tag groups arrive
        form.findViewById(R.id.selTagLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tap("旅行");
        tap("摄影");
        tap("确定");
        assertEquals("旅行", ((TextView) form.findViewById(R.id.tagText1)).getText().toString());
        assertEquals("摄影", ((TextView) form.findViewById(R.id.tagText2)).getText().toString());
        form.findViewById(R.id.addImageIcon).performClick();
        pickPicture(a);
        assertEquals(View.VISIBLE, form.findViewById(R.id.addImageImage).getVisibility());
        form.findViewById(R.id.createBtn).performClick();
        settle(() -> a.isFinishing());

        CreateResultActivity result = next(a, CreateResultActivity.class);
        assertEquals("读书会创建成功", ((TextView) result.findViewById(R.id.title)).getText().toString());
        result.findViewById(R.id.tab_label).performClick();
        ContentListActivity channel = next(result, ContentListActivity.class);
        ListView list = listOf(channel, R.id.contentListview);
        // a new channel is empty: it says so and shows posts of another channel
        settle(() -> rows(list) > 1 && item(list, 0).viewType == 20);
        backend.Store.Channel made = backend.store.channel(String.valueOf(channel.getIntent().getIntExtra("channelId", 0)));
        assertEquals("读书会", made.name);
        assertEquals(1, made.type);
        assertEquals("2,3", made.tags);
    }

    @Test
    public void theFormNeedsANameAndAPictureAndOneChannelADay() throws Exception {
        login("13800000002", "123456");
        CreateChannelActivity a = openCreate();
        page(a).findViewById(R.id.createBtn).performClick();
        page(a).findViewById(R.id.community_tuwen).performClick();
        View form = page(a);
        form.findViewById(R.id.createBtn).performClick();
        assertEquals("频道名称不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.channel_name)).setText("街拍");
        form.findViewById(R.id.createBtn).performClick();
        settle(() -> "请选择频道图片".equals(ShadowToast.getTextOfLatestToast()));
        form.findViewById(R.id.addImageIcon).performClick();
        pickPicture(a);
        form.findViewById(R.id.createBtn).performClick();
        settle(() -> a.isFinishing());

        CreateChannelActivity again = openCreate();
        page(again).findViewById(R.id.createBtn).performClick();
        page(again).findViewById(R.id.community_wenzi).performClick();
        ((EditText) page(again).findViewById(R.id.channel_name)).setText("街拍二");
        page(again).findViewById(R.id.createBtn).performClick();
        settle(() -> "24小时内只能创建一个频道,请稍候再来创建".equals(ShadowToast.getTextOfLatestToast()));
    }
}
