package com.fz.ilucky;

import static com.fz.ilucky.ChannelAwardTest.next;
import static com.fz.ilucky.ChannelAwardTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fz.ilucky.community.BigWheelActivity;
import com.fz.ilucky.community.BigWheelCountHistoryActivity;
import com.fz.ilucky.community.BigWheelIntroActivity;
import com.fz.ilucky.community.BigWheelWebViewActivity;
import com.fz.ilucky.community.CreateChannelActivity;
import com.fz.ilucky.utils.Common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The big wheel: its hub (rob, buy), the spin page, the history of chances and the rules page. */
public class BigWheelTest extends AppTest {

    /** Opens the hub and waits for its three tasks. */
    static ActivityController<BigWheelActivity> hub() {
        ActivityController<BigWheelActivity> c = Robolectric.buildActivity(BigWheelActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BigWheelActivity.class)).setup();
        settle(() -> rows(listOf(c.get(), R.id.mListView)) == 3);
        return c;
    }

    static String count(BigWheelActivity hub) {
        return ((TextView) hub.findViewById(R.id.bigWheelCntText)).getText().toString();
    }

    /** The chances the hub shows ("您有N次..."); another test of this class may have added some. */
    static int chances(BigWheelActivity hub) {
        return Integer.parseInt(count(hub).split("次")[0].substring(2));
    }

    static View button(ListView list, int row) {
        return list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list).findViewById(R.id.goBtn);
    }

    @Test
    public void aRobbedChanceOpensTheWheel() {
        login("13800000001", "123456");
        BigWheelActivity hub = hub().get();
        ListView list = listOf(hub, R.id.mListView);
        assertEquals("您有0次转盘领取机会（每天可领取20次）!", count(hub));
        assertFalse(hub.findViewById(R.id.toBigWheelBtn).hasOnClickListeners());
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), Common.GetCache(hub, "flag_bigWheel"));

        button(list, 0).performClick();
        settle(() -> count(hub).startsWith("您有1次"));
        assertEquals("恭喜您，抢到1次", ShadowToast.getTextOfLatestToast());
        assertFalse(button(list, 0).hasOnClickListeners()); // once a day

        hub.findViewById(R.id.toBigWheelBtn).performClick();
        BigWheelWebViewActivity wheel = next(BigWheelWebViewActivity.class);
        assertEquals(backend.url() + "static/big_wheel.htm?v=1&m=13800000001&userid=" + LuckyApplication.id + "&token=" + LuckyApplication.token,
                shadowOf((WebView) wheel.findViewById(R.id.package_webview)).getLastLoadedUrl());
    }

    @Test
    public void aBoughtChanceCountsAndShowsInTheHistory() {
        login("13800000002", "123456");
        ActivityController<BigWheelActivity> c = hub();
        BigWheelActivity hub = c.get();
        ListView list = listOf(hub, R.id.mListView);
        int before = chances(hub);
        assertEquals("3", ((Map<?, ?>) row(list, 2)).get("type"));
        button(list, 2).performClick();
        payFromBalance(hub);
        c.pause().resume(); // back from paying
        settle(() -> chances(hub) == before + 1);

        hub.findViewById(R.id.topRightBtn).performClick();
        BigWheelCountHistoryActivity history = next(BigWheelCountHistoryActivity.class);
        ListView rows = listOf(history, R.id.mListView);
        settle(() -> rows(rows) == before + 1); // newest first
        assertEquals("购买1次转盘机会", ((Map<?, ?>) row(rows, 0)).get("title"));
    }

    @Test
    public void theChannelTaskOpensTheTypeChooserAndACreatedChannelGivesAChance() throws Exception {
        login("13800000002", "123456");
        ActivityController<BigWheelActivity> c = hub();
        BigWheelActivity hub = c.get();
        ListView list = listOf(hub, R.id.mListView);
        int before = chances(hub);
        assertEquals("马上做 >", ((TextView) button(list, 1)).getText().toString());
        button(list, 1).performClick();
        CreateChannelActivity create = next(CreateChannelActivity.class);
        CreateChannelTest.page(create).findViewById(R.id.createBtn).performClick();
        CreateChannelTest.page(create).findViewById(R.id.community_wenzi).performClick();
        View form = CreateChannelTest.page(create);
        ((EditText) form.findViewById(R.id.channel_name)).setText("转盘频道");
        form.findViewById(R.id.addImageIcon).performClick();
        pickPicture(create);
        form.findViewById(R.id.createBtn).performClick();
        settle(create::isFinishing);
        c.pause().resume(); // back on the hub
        settle(() -> chances(hub) == before + 1);
    }

    @Test
    public void theRulesOpenFromTheHub() {
        login("13800000001", "123456");
        BigWheelActivity hub = hub().get();
        hub.findViewById(R.id.bigWheelIntroText).performClick();
        BigWheelIntroActivity intro = next(BigWheelIntroActivity.class);
        assertTrue(shadowOf((WebView) intro.findViewById(R.id.package_webview)).getLastLoadedUrl()
                .startsWith(backend.url() + "/static/big_wheel_intro.htm?userid="));
        assertEquals("玩法说明", ((TextView) intro.findViewById(R.id.topTitle)).getText().toString());
    }
}
