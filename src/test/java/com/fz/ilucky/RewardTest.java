package com.fz.ilucky;

import static com.fz.ilucky.ChannelAwardTest.next;
import static com.fz.ilucky.ChannelAwardTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fz.ilucky.community.RewardActivity;
import com.fz.ilucky.community.UserInfoActivity;
import com.fz.ilucky.community.UserInfoRewardActivity;
import com.fz.ilucky.fudai.PackageWebView;
import com.fz.ilucky.main.OpenUrlWebViewActivity;
import com.fz.ilucky.utils.OpenUrlHelper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Rewards: for a post (from the post's page, through the H5 bridge) and for a user (from the user's page). */
public class RewardTest extends AppTest {

    /** Rewards with count bags from the reward screen and pays it; its list then shows the reward. */
    static void rewardAndPay(RewardActivity reward, int count) {
        ListView list = listOf(reward, R.id.mListView);
        settle(() -> list.getAdapter() != null);
        ((SeekBar) reward.findViewById(R.id.seekbar)).setProgress(count - 1);
        assertEquals(String.format("%.2f元", count * 0.4), ((TextView) reward.findViewById(R.id.amountText)).getText().toString());
        reward.findViewById(R.id.rewardBtn).performClick();
        payFromBalance(reward);
        settle(() -> rows(list) == 1);
        assertEquals("阿星", ((Map<?, ?>) row(list, 0)).get("nickName"));
    }

    @Test
    public void aPostIsRewardedFromItsPage() {
        login("13800000002", "123456");
        double before = backend.store.users.get(backend.store.contents.get(1001).userId).balance;
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        OpenUrlHelper.openUrl(from, backend.url() + "community/share/page?type=2&contentId=1001");
        OpenUrlWebViewActivity page = next(OpenUrlWebViewActivity.class);
        android.webkit.WebView web = (android.webkit.WebView) page.findViewById(R.id.package_webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("contentId=1001"));
        // the page's 打赏 button: ilucky.jsCommonBridge(['reward', contentId, author])
        ((PackageWebView.JSBridgeObject) shadowOf(web).getJavascriptInterface("ilucky")).jsCommonBridge(new String[] {"reward", "1001", "小福"});
        RewardActivity reward = next(RewardActivity.class);
        assertEquals("小福收到的打赏", ((TextView) reward.findViewById(R.id.nickNameText)).getText().toString());
        reward.findViewById(R.id.rewardIntro).performClick();
        assertTrue(shadowOf((android.webkit.WebView) next(com.fz.ilucky.community.RewardIntroActivity.class).findViewById(R.id.package_webview))
                .getLastLoadedUrl().startsWith(backend.url() + "/static/reward_intro.htm?userid="));
        rewardAndPay(reward, 3);
        assertEquals("打赏了3个福袋（1.20元）", ((Map<?, ?>) row(listOf(reward, R.id.mListView), 0)).get("desc"));
        assertEquals(before + 1.2, backend.store.users.get(backend.store.contents.get(1001).userId).balance, 0.001);
    }

    @Test
    public void aUserIsRewardedFromTheUsersPage() {
        login("13800000002", "123456");
        String target = String.valueOf(backend.store.contents.get(1001).userId);
        UserInfoActivity user = Robolectric.buildActivity(UserInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class).putExtra("userId", target).putExtra("nickName", "小福"))
                .setup().get();
        ListView list = ((PullToRefreshListView) user.getSupportFragmentManager().findFragmentById(android.R.id.content).getView()
                .findViewById(R.id.mListView)).getRefreshableView();
        list.getAdapter().getView(0, null, list).findViewById(R.id.rewardLayout).performClick();
        UserInfoRewardActivity reward = next(UserInfoRewardActivity.class);
        rewardAndPay(reward, 1);
        assertEquals(1, backend.store.users.get(Integer.parseInt(target)).rewardCount);
    }

    @Test
    public void nobodyRewardsHimself() {
        login("13800000001", "123456");
        RewardActivity.showByH5(Robolectric.buildActivity(Activity.class).setup().get(), "1001", "小福");
        RewardActivity reward = next(RewardActivity.class);
        reward.findViewById(R.id.rewardBtn).performClick();
        waitFor(() -> "不能打赏自己".equals(ShadowToast.getTextOfLatestToast()));
    }
}
