package com.fz.ilucky;

import static com.fz.ilucky.LuckyBagTest.order;
import static com.fz.ilucky.LuckyBagTest.pay;
import static com.fz.ilucky.LuckyBagTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fz.ilucky.community.ContentListActivity;
import com.fz.ilucky.community.SharePackageToIMActivity;
import com.fz.ilucky.community.UserInfoRewardActivity;
import com.fz.ilucky.community.im.ConversationDetailActivity;
import com.fz.ilucky.fudai.MentorshipListActivity;
import com.fz.ilucky.fudai.OpenPackageActivity;
import com.fz.ilucky.utils.HttpHelper;
import com.sina.weibo.sdk.util.WBShareActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Balance: my fuqian and the income rankings, statements, withdrawals and their history. */
public class BalanceTest extends AppTest {

    /** 小福 sends a bag that 阿星 opens on its page; 阿星 is then signed in. */
    static void receiveBag(String fuQian) throws Exception {
        login("13800000001", "123456");
        String grantUrl = pay(order("1", fuQian));
        login("13800000002", "123456");
        HttpHelper.getResultForHttpGet(grantUrl + "&token=" + LuckyApplication.token);
    }

    /** A list screen after its first load (BaseListActivity pulls after a short delay). */
    static <T extends BaseListActivity<?>> T loaded(T screen) {
        settle(() -> screen.getCount() > 0);
        return screen;
    }

    static View row(ListView list, int i) {
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    /** The shown dialog (MyDialog) whose title starts so, or null. */
    static Dialog dialog(String title) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView t = (TextView) d.findViewById(R.id.title);
            if (d.isShowing() && t != null && t.getText().toString().startsWith(title)) return d;
        }
        return null;
    }

    @Test
    public void myFuqianShowsTheAccountAndRanksEarners() throws Exception {
        receiveBag("0.5");
        MyFuQianActivity fuqian = loaded(Robolectric.buildActivity(MyFuQianActivity.class).setup().get());
        String balance = java.math.BigDecimal.valueOf(backend.store.userByMobile("13800000002").balance).stripTrailingZeros().toPlainString();
        assertEquals(balance, ((TextView) fuqian.findViewById(R.id.amountText)).getText().toString());
        ListView list = fuqian.mListView.getRefreshableView();
        View top = row(list, 0);
        assertEquals("阿星", text(top, R.id.nickname));
        top.findViewById(R.id.greatLayout).performClick();
        waitFor(() -> "1".equals(text(top, R.id.greatN)));
        top.findViewById(R.id.rewardLayout).performClick();
        started(UserInfoRewardActivity.class);

        fuqian.findViewById(R.id.tabCenter).performClick();
        waitFor(() -> fuqian.getCount() > 0);
        fuqian.findViewById(R.id.tabRight).performClick();
        waitFor(() -> fuqian.getCount() == 0);
    }

    @Test
    public void theStatementGroupsTodayAndListsItsLines() throws Exception {
        receiveBag("0.7");
        FuQianDetailByDayActivity days = loaded(Robolectric.buildActivity(FuQianDetailByDayActivity.class).setup().get());
        ListView list = days.mListView.getRefreshableView();
        assertTrue(text(row(list, 0), R.id.sumText).startsWith("收："));
        list.performItemClick(row(list, 0), list.getHeaderViewsCount(), 0);
        FuQianDetailActivity lines = Robolectric.buildActivity(FuQianDetailActivity.class, started(FuQianDetailActivity.class)).setup().get();
        ListView entries = (ListView) lines.findViewById(R.id.listView);
        View first = entries.getAdapter().getView(0, null, entries);
        assertEquals("收入-领取福袋", text(first, R.id.nickname));
        assertEquals("+0.70元", text(first, R.id.commentText));
    }

    @Test
    public void aWithdrawalTakesItsFeeLowersTheBalanceAndIsListed() {
        login("13800000001", "123456");
        double before = backend.store.userByMobile("13800000001").balance;
        ReturnChargeActivity cash = Robolectric.buildActivity(ReturnChargeActivity.class,
                new Intent().putExtra("balance", LuckyApplication.balance)).setup().get();
        cash.findViewById(R.id.alipaySelectPnl).performClick();
        ((EditText) cash.findViewById(R.id.alipayIDTv)).setText("13800000001");
        ((EditText) cash.findViewById(R.id.moneyTv)).setText("10");
        ((EditText) cash.findViewById(R.id.userNameTv)).setText("张小福");
        cash.findViewById(R.id.submitBtn).performClick();
        waitFor(() -> dialog("本次提现收取手续费1.00元，是否继续？") != null);
        dialog("本次提现收取手续费1.00元，是否继续？").findViewById(R.id.negativeButton).performClick();
        waitFor(() -> dialog("提现申请已提交") != null);
        assertEquals(before - 10, backend.store.userByMobile("13800000001").balance, 1e-9);

        cash.findViewById(R.id.topRightBtn).performClick();
        CashHistoryListActivity history = loaded(Robolectric.buildActivity(CashHistoryListActivity.class,
                started(CashHistoryListActivity.class)).setup().get());
        Map<String, Object> last = history.getLastItem();
        assertEquals("支付宝提现", last.get("title"));
        assertEquals("10.00", last.get("amount"));
    }

    @Test
    public void withdrawalsAboveTheBalanceOrBelowTheMinimumAreRefused() {
        login("13800000002", "123456");
        ReturnChargeActivity cash = Robolectric.buildActivity(ReturnChargeActivity.class,
                new Intent().putExtra("balance", LuckyApplication.balance)).setup().get();
        cash.findViewById(R.id.alipaySelectPnl).performClick();
        ((EditText) cash.findViewById(R.id.alipayIDTv)).setText("13800000002");
        ((EditText) cash.findViewById(R.id.userNameTv)).setText("王阿星");
        ((EditText) cash.findViewById(R.id.moneyTv)).setText("500");
        cash.findViewById(R.id.submitBtn).performClick();
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        ((EditText) cash.findViewById(R.id.moneyTv)).setText("1");
        cash.findViewById(R.id.submitBtn).performClick();
        assertEquals("支付宝提现金额最低2元!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theLotteryCardOfAnOpenedBagPopsUpAndItsTicketsAreListed() throws Exception {
        receiveBag("0.3");
        MyCaiPiaoActivity caipiao = Robolectric.buildActivity(MyCaiPiaoActivity.class).setup().get();
        ActivitysActivity card = Robolectric.buildActivity(ActivitysActivity.class, started(ActivitysActivity.class)).setup().get();
        assertEquals("期号：" + new SimpleDateFormat("yyyyMMdd").format(new Date()), text(card.getWindow().getDecorView(), R.id.periodText));
        assertEquals("未开奖", text(card.getWindow().getDecorView(), R.id.statusText));
        ListView list = (ListView) caipiao.findViewById(R.id.awardListView);
        waitFor(() -> rows(list) > 0);
        View ticket = row(list, 0);
        assertEquals("未开奖", text(ticket, R.id.lotteryStatus));
        assertEquals("0.30元", text(ticket, R.id.awardTv));
        caipiao.findViewById(R.id.winSelectPnl).performClick();
        waitFor(() -> rows(list) == 0);
    }

    @Test
    public void myChannelsListCreatedSubscribedAndBrowsed() {
        login("13800000001", "123456");
        int me = LuckyApplication.id;
        long created = backend.store.channels.values().stream().filter(ch -> ch.ownerId == me).count();
        long subscribed = backend.store.channels.values().stream().filter(ch -> ch.subscribers.containsKey(me)).count();
        MyChannelListActivity mine = loaded(Robolectric.buildActivity(MyChannelListActivity.class).setup().get());
        assertEquals(created, mine.getCount());
        mine.findViewById(R.id.tabRight).performClick();
        settle(() -> mine.getCount() == 0);
        mine.findViewById(R.id.tabCenter).performClick();
        settle(() -> mine.getCount() == subscribed);
        ListView list = mine.mListView.getRefreshableView();
        list.performItemClick(row(list, 0), list.getHeaderViewsCount(), 0);
        started(ContentListActivity.class);
    }

    @Test
    public void aRecruitLinkOpenedByAnotherUserMakesAnApprenticeListedOnBothSides() throws Exception {
        login("13800000001", "123456");
        MentorshipListActivity mine = Robolectric.buildActivity(MentorshipListActivity.class).setup().get();
        mine.findViewById(R.id.topRightBtn).performClick();
        LuckyBagTest.tapMenu("天天送好友");
        String link = started(SharePackageToIMActivity.class).getStringExtra("url");

        login("13800000002", "123456");
        OpenPackageActivity.show(RuntimeEnvironment.getApplication(), OpenPackageActivity.class, link);
        OpenPackageActivity page = Robolectric.buildActivity(OpenPackageActivity.class, started(OpenPackageActivity.class)).setup().get();
        assertTrue(LuckyBagTest.loadPage(page).contains("你已拜 小福 为师"));
        MentorshipListActivity masters = loaded(Robolectric.buildActivity(MentorshipListActivity.class).setup().get());
        ListView list = masters.mListView.getRefreshableView();
        list.performItemClick(row(list, 0), list.getHeaderViewsCount(), 0);
        assertEquals(String.valueOf(backend.store.userByMobile("13800000001").id),
                started(ConversationDetailActivity.class).getStringExtra("sender"));

        login("13800000001", "123456");
        MentorshipListActivity apprentices = Robolectric.buildActivity(MentorshipListActivity.class).setup().get();
        // the first tab (no master) answers before the tab changes
        settle(() -> apprentices.findViewById(R.id.emptyLayout).getVisibility() == View.VISIBLE);
        apprentices.findViewById(R.id.tabCenter).performClick();
        settle(() -> apprentices.getCount() == 1);
        assertEquals("阿星", ((Map<?, ?>) apprentices.getLastItem()).get("nickName"));
        Robolectric.buildActivity(DialogActivity.class, started(DialogActivity.class)).setup();
        Dialog award = dialog("系统奖励");
        assertEquals("收徒奖励：1.00福钱", text(award.getWindow().getDecorView(), R.id.message));
        award.findViewById(R.id.positiveButton).performClick();
        OpenPackageActivity bag = Robolectric.buildActivity(OpenPackageActivity.class, started(OpenPackageActivity.class)).setup().get();
        assertTrue(LuckyBagTest.loadPage(bag).contains("1.00 福钱已存入你的账户"));
    }

    @Test
    public void aStatementScreenshotGoesToWeChatAndWeiboWhichAreNotInstalled() throws Exception {
        receiveBag("0.2");
        FuQianDetailByDayActivity days = loaded(Robolectric.buildActivity(FuQianDetailByDayActivity.class).setup().get());
        days.findViewById(R.id.topRightBtn).performClick();
        LuckyBagTest.tapMenu("微信朋友圈");
        assertEquals("没用安装微信应用", ShadowToast.getTextOfLatestToast());
        days.findViewById(R.id.topRightBtn).performClick();
        LuckyBagTest.tapMenu("新浪微博");
        WBShareActivity weibo = Robolectric.buildActivity(WBShareActivity.class, started(WBShareActivity.class)).setup().get();
        assertTrue(weibo.isFinishing());
    }
}
