package com.fz.ilucky;

import static com.fz.ilucky.LuckyBagTest.loadPage;
import static com.fz.ilucky.LuckyBagTest.order;
import static com.fz.ilucky.LuckyBagTest.pay;
import static com.fz.ilucky.LuckyBagTest.started;
import static com.fz.ilucky.LuckyBagTest.tapBridge;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fz.ilucky.fudai.SelectPayTypeActivity;
import com.fz.ilucky.fudai.SendPackageListActivity;
import com.fz.ilucky.utils.ApiAddressHelper;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The pay screen: balance, Alipay and WeChat, for both groups of callers (bag orders and other payments). */
public class PayTest extends AppTest {

    /** The pay screen as the bag screen opens it for a WeChat bag's order (fromType 2), its balance loaded. */
    static SelectPayTypeActivity payScreen(String orderId, String amount) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("orderId", orderId);
        map.put("orderAmount", amount);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        SelectPayTypeActivity.ShowActivity(caller, map, SelectPayTypeActivity.FROM_TYPE_WX);
        SelectPayTypeActivity pay = Robolectric.buildActivity(SelectPayTypeActivity.class, started(SelectPayTypeActivity.class)).setup().get();
        String balance = String.format("福钱支付 (剩余 %.2f 元)", backend.store.userByMobile(LuckyApplication.account).balance);
        waitFor(() -> balance.equals(((TextView) mode(pay, 2).findViewById(R.id.payText)).getText().toString()));
        return pay;
    }

    /** The row of the pay mode list at that place (default order: WeChat, Alipay, balance). */
    static View mode(SelectPayTypeActivity pay, int i) {
        ListView modes = (ListView) pay.findViewById(R.id.mListView);
        return modes.getAdapter().getView(i, null, modes);
    }

    static void submit(SelectPayTypeActivity pay, int mode) {
        mode(pay, mode).findViewById(R.id.payLayout).performClick();
        pay.findViewById(R.id.submitBtn).performClick();
    }

    @Test
    public void theBagPagePayButtonPaysAnOrderFromTheBalance() throws Exception {
        login("13800000001", "123456");
        String unpaid = order("2", "0.4");
        double before = backend.store.userByMobile("13800000001").balance;
        SendPackageListActivity sent = Robolectric.buildActivity(SendPackageListActivity.class,
                new Intent().putExtra("url", ApiAddressHelper.getSentPackageUrl() + "?token=" + LuckyApplication.token)).setup().get();
        tapBridge(sent, loadPage(sent), "pay");
        Intent toPay = started(SelectPayTypeActivity.class);
        SelectPayTypeActivity pay = Robolectric.buildActivity(SelectPayTypeActivity.class, toPay).setup().get();
        submit(pay, 2);
        waitFor(() -> pay.isFinishing());
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        assertEquals(before - 0.8, backend.store.userByMobile("13800000001").balance, 1e-9);
        assertFalse(loadPage(sent).contains(unpaid));
    }

    @Test
    public void aBalanceTooShortIsRefused() {
        login("13800000002", "123456");
        SelectPayTypeActivity tooMuch = payScreen(order("20", "0"), "4");
        assertEquals(View.GONE, mode(tooMuch, 2).findViewById(R.id.payCheckBox).getVisibility());
        submit(tooMuch, 2);
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());

        SelectPayTypeActivity pay = payScreen(order("5", "0"), "1");
        pay(order("6", "0")); // the balance is spent meanwhile (code 2006)
        pay(order("6", "0"));
        submit(pay, 2);
        waitFor(() -> "余额不足，请选用其他支付方式".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());
    }

    @Test
    public void alipayAnswersUnpaidAndWeChatIsNotInstalled() {
        login("13800000001", "123456");
        SelectPayTypeActivity pay = payScreen(order("1", "0.2"), "0.4");
        submit(pay, 1);
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        submit(pay, 0);
        assertEquals("没用安装微信应用", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());
    }
}
