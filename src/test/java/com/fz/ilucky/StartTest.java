package com.fz.ilucky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fz.ilucky.main.CommunityActivity;
import com.fz.ilucky.main.HomeActivity;
import com.fz.ilucky.main.MainTabActivity;
import com.fz.ilucky.main.MineActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start: WelcomeActivity opens the main screen, whose home tab fills from the server. */
public class StartTest extends AppTest {

    @Test
    public void welcomeOpensMainScreenWithFourTabsAndTheHomeFeed() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 60 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(welcome).getNextStartedActivity();
        }
        assertNotNull("welcome opened nothing", next);
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());

        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
        HomeActivity.TabFragment home = MainTabActivity.homeFregment;
        ListView list = ((PullToRefreshListView) home.getView().findViewById(R.id.homelistView)).getRefreshableView();
        waitFor(() -> list.getAdapter() != null
                && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());

        LinearLayout bar = (LinearLayout) main.findViewById(R.id.bottom_tab_bar);
        assertEquals(4, bar.getChildCount());
        Class<?>[] tabs = { HomeActivity.TabFragment.class, CommunityActivity.TabFragment.class,
                MessageActivity.TabFragment.class, MineActivity.TabFragment.class };
        for (int i = 1; i < 4; i++) {
            bar.getChildAt(i).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(tabs[i].isInstance(main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent)));
        }
    }
}
