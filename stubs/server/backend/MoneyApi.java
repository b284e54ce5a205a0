// Stands in for the app's backend server: balances (kept on Store.User), orders and their payment
// (balance; Alipay gets a signed order string), statements, withdrawals and income rankings.
// Other areas make their orders payable with newOrder and move balances with credit/debit.
package backend;

import backend.Backend.Fail;
import backend.Backend.Req;
import backend.Store.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static backend.Store.map;
import static backend.Store.ok;

public final class MoneyApi {

    /** An order to be paid by its user: status 1 unpaid, 2 paid. */
    public static final class Order {
        public String id, tradeName, payMode = "2,1,0";
        public int userId;
        public double amount;
        public int status = 1;
        public long time;
        /** The page shown once paid (a bag's grantUrl), "" for other kinds. */
        public String grantUrl = "";
        /** Runs once, under the store lock, when the order is paid. */
        Runnable onPaid;
    }

    /** One line of a user's statement: income (amount > 0) or spending. */
    static final class Entry {
        int userId;
        double amount;
        String action;
        long time;
        /** The withdrawal this line takes out, if any. */
        Cash cash;
    }

    /** A withdrawal: status 1 paid out, 2 in progress (no payout service answers here). */
    static final class Cash {
        int id, userId, type, amount;
        double fee;
        String account, bank, name, status = "2";
        long time;

        String statusText() {
            return "1".equals(status) ? "已到账" : "处理中";
        }
    }

    /** The money state of one server. */
    static final class State {
        final Map<String, Order> orders = new java.util.LinkedHashMap<>();
        final List<Entry> entries = new ArrayList<>();
        final List<Cash> cashes = new ArrayList<>();
    }

    static State state(Store s) {
        return s.area(State.class, State::new);
    }

    static void register(Backend b) {
        state(b.store);
        b.on("luckybag/order/pay/v1", r -> pay(r, r.p("orderId")));
        b.on("payment/pay", r -> pay(r, r.p("tradeNo")));
        b.on("luckybag/order/payment", MoneyApi::payStatus);
        b.on("payment/pay/status", MoneyApi::payStatus);
        b.on("luckybag/order/close", r -> {
            Order o = order(r, r.p("orderId"));
            return ok(map("orderStatus", o.status, "grantUrl", o.grantUrl));
        });
        b.on("user/accountDetail", MoneyApi::statement);
        b.on("community/accountRanking", MoneyApi::ranking);
        b.on("system/sysconfig/applycash", r -> {
            List<Object> result = new ArrayList<>();
            for (int type = 1; type <= 3; type++) {
                result.add(map("type", type, "msg", FEE_TEXT[type - 1], "minValue", MIN_CASH));
            }
            return ok(map("result", result, "lastTransInfo", ""));
        });
        b.on("system/user_cash_msg", r -> {
            double fee = fee(r, checkCash(r));
            Map<String, Object> answer = ok(map("fee", fee > 0 ? "true" : "false"));
            answer.put("retMessage", "本次提现收取手续费" + money(fee) + "元，是否继续？");
            return answer;
        });
        b.on("user/applyCash", MoneyApi::applyCash);
        b.on("user/getCashHistory", MoneyApi::cashHistory);
    }

    /** Withdrawal types: 1 Alipay, 2 bank card, 3 WeChat; the fee each charges. */
    private static final String[] FEE_TEXT = {"每笔提现, 将收取总提现金额5‰, 最低¥1.00, 最高¥25.00手续费.",
            "每笔提现, 将收取总提现金额2‰, 最低¥2.00, 最高¥25.00手续费.", "每笔提现, 将收取¥1.00手续费."};
    private static final String[] CASH_TITLE = {"支付宝提现", "银行卡提现", "微信提现"};
    private static final int MIN_CASH = 2;

    // ---- for other areas ----

    /**
     * Makes an order of another area payable: the user pays it on SelectPayTypeActivity from the
     * balance (payment/pay with tradeNo, or luckybag/order/pay/v1 with orderId); onPaid runs under
     * the store lock once it is paid. Returns the detail the pay screen reads (orderId, tradeNo,
     * orderAmount, remainAmount, payMode, tradeName); put it in the area's answer.
     */
    public static Map<String, Object> newOrder(Store store, User payer, double amount, String tradeName, Runnable onPaid) {
        Order o = new Order();
        o.id = "P" + store.nextId("order", 100001);
        o.userId = payer.id;
        o.amount = round(amount);
        o.tradeName = tradeName;
        o.time = System.currentTimeMillis();
        o.onPaid = onPaid;
        state(store).orders.put(o.id, o);
        return detail(o, payer);
    }

    /** Whether the order of newOrder has been paid. */
    public static boolean isPaid(Store store, String orderId) {
        Order o = orderId == null ? null : state(store).orders.get(orderId);
        return o != null && o.status == 2;
    }

    /** Adds to the user's balance and income, with a statement line (e.g. "领取福袋"). */
    public static void credit(Store store, User u, double amount, String action) {
        u.balance = round(u.balance + amount);
        u.income = round(u.income + amount);
        entry(store, u, amount, action);
    }

    /** Takes from the user's balance (retCode 2006 when it is short), with a statement line. */
    public static void debit(Store store, User u, double amount, String action) {
        if (u.balance + 1e-9 < amount) throw new Fail(2006, "余额不足");
        u.balance = round(u.balance - amount);
        entry(store, u, -amount, action);
    }

    // ---- orders ----

    static Map<String, Object> detail(Order o, User payer) {
        return map("orderId", o.id, "tradeNo", o.id, "orderAmount", o.amount, "remainAmount", payer.balance,
                "payMode", o.payMode, "tradeName", o.tradeName);
    }

    static String money(double v) {
        return String.format("%.2f", v);
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static void entry(Store store, User u, double amount, String action) {
        Entry e = new Entry();
        e.userId = u.id;
        e.amount = round(amount);
        e.action = action;
        e.time = System.currentTimeMillis();
        state(store).entries.add(e);
    }

    /** The user's own order of that id (1201 when there is none). */
    static Order order(Req r, String id) {
        User u = r.login();
        Order o = id == null ? null : state(r.store).orders.get(id);
        if (o == null || o.userId != u.id) throw new Fail(1201, "订单不存在");
        return o;
    }

    /** payMode 0 pays from the balance (2006 when short); 1 answers the order string Alipay signs. */
    private static Object pay(Req r, String id) {
        Order o = order(r, id);
        User u = r.login();
        if (o.status == 2) throw new Fail(1202, "订单已支付");
        String mode = r.p("payMode", "");
        if ("1".equals(mode)) {
            String signed = String.format("partner=\"backend\"&out_trade_no=\"%s\"&subject=\"%s\"&total_fee=\"%s\"",
                    o.id, o.tradeName, money(o.amount));
            return ok(map("signedData", signed));
        }
        if (!"0".equals(mode)) throw new Fail(1203, "不支持的支付方式");
        debit(r.store, u, o.amount, o.tradeName);
        o.status = 2;
        if (o.onPaid != null) o.onPaid.run();
        return ok(map("grantUrl", o.grantUrl, "orderStatus", o.status));
    }

    // ---- statements ----

    /** The user's statement, newest first; fromTime (seconds) gives the lines older than it. */
    private static Object statement(Req r) {
        User u = r.login();
        long from = Store.parseLong(r.p("fromTime", ""));
        List<Object> rows = new ArrayList<>();
        List<Entry> all = state(r.store).entries;
        for (int i = all.size() - 1; i >= 0 && rows.size() < r.i("rowNumber", 100); i--) {
            Entry e = all.get(i);
            if (e.userId != u.id || (from > 0 && e.time / 1000 >= from)) continue;
            boolean income = e.amount > 0;
            rows.add(map("dateTime", e.time / 1000, "dateTimeDesc", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(e.time),
                    "type", income ? "1" : "2", "amount", money(Math.abs(e.amount)), "typeDes", income ? "收入" : "支出",
                    "actionDes", e.action, "applyCashStatus", e.cash == null ? "" : e.cash.statusText()));
        }
        return ok(map("accountDetail", rows));
    }

    /** Users by today's income (type 1), total income (2) or lottery winnings (3), the highest first. */
    private static Object ranking(Req r) {
        User viewer = r.login();
        int type = r.i("type", 1);
        Map<Integer, Double> amounts = new java.util.HashMap<>();
        for (User u : r.store.users.values()) {
            double a = type == 2 ? u.income : type == 3 ? BagApi.winnings(r.store, u) : 0;
            if (a > 0) amounts.put(u.id, a);
        }
        if (type == 1) {
            for (Entry e : state(r.store).entries) {
                if (e.amount > 0 && Store.day(e.time).equals(Store.today())) amounts.merge(e.userId, e.amount, Double::sum);
            }
        }
        List<Integer> ids = new ArrayList<>(amounts.keySet());
        ids.sort((a, c) -> Double.compare(amounts.get(c), amounts.get(a)));
        List<Object> rows = new ArrayList<>();
        for (int id : Store.slice(ids, r.i("beginIndex", 0), r.i("rowNumber", 20))) {
            User u = r.store.users.get(id);
            rows.add(map("userId", u.id, "nickName", u.nickName, "userHeadUrl", u.headIconUrl, "viewCount", u.viewCount,
                    "greatCount", u.praisedBy.size(), "greatTo", u.praisedBy.contains(viewer.id) ? "1" : "0",
                    "rewardCount", u.rewardCount, "rewardTo", "0", "amount", money(amounts.get(id))));
        }
        Map<String, Object> answer = ok();
        answer.put("data", rows);
        return answer;
    }

    // ---- withdrawals ----

    /** The amount asked (whole yuan), refused when below the minimum or above the balance. */
    private static int checkCash(Req r) {
        User u = r.login();
        int type = r.i("type", 0);
        if (type < 1 || type > 3) throw new Fail(1220, "请选择提现方式");
        r.need("account", "请输入收款账号");
        if (r.p("name", "").length() < 2) throw new Fail(1221, "请输入正确的收款人姓名");
        int amount = r.i("amount", 0);
        if (amount < MIN_CASH) throw new Fail(1222, CASH_TITLE[type - 1] + "金额最低" + MIN_CASH + "元");
        if (amount > u.balance + 1e-9) throw new Fail(2006, "余额不足");
        return amount;
    }

    private static double fee(Req r, int amount) {
        switch (r.i("type", 0)) {
            case 1: return Math.min(25, Math.max(1, round(amount * 0.005)));
            case 2: return Math.min(25, Math.max(2, round(amount * 0.002)));
            default: return 1;
        }
    }

    /** Takes the amount from the balance; the payout (amount less the fee) is then in progress. */
    private static Object applyCash(Req r) {
        User u = r.login();
        int amount = checkCash(r);
        Cash c = new Cash();
        c.id = r.store.nextId("cash", 1);
        c.userId = u.id;
        c.type = r.i("type", 0);
        c.amount = amount;
        c.fee = fee(r, amount);
        c.account = r.p("account");
        c.bank = r.p("bank");
        c.name = r.p("name");
        c.time = System.currentTimeMillis();
        debit(r.store, u, amount, CASH_TITLE[c.type - 1]);
        state(r.store).entries.get(state(r.store).entries.size() - 1).cash = c;
        u.withdrawn = round(u.withdrawn + amount);
        state(r.store).cashes.add(c);
        return ok(map("balance", (int) Math.floor(u.balance), "tip_msg",
                "提现申请已提交，扣除手续费" + money(c.fee) + "元后实际到账" + money(amount - c.fee) + "元"));
    }

    /** The user's withdrawals, newest first; beginId gives those older than that one. */
    private static Object cashHistory(Req r) {
        User u = r.login();
        int before = r.i("beginId", Integer.MAX_VALUE);
        List<Object> rows = new ArrayList<>();
        List<Cash> all = state(r.store).cashes;
        for (int i = all.size() - 1; i >= 0 && rows.size() < r.i("rowNumber", 10); i--) {
            Cash c = all.get(i);
            if (c.userId != u.id || c.id >= before) continue;
            rows.add(map("beginId", c.id, "status", c.status, "title", CASH_TITLE[c.type - 1], "amount", money(c.amount),
                    "reason", "手续费" + money(c.fee) + "元", "progress", List.of(
                            map("transName", "提交申请", "transTime", Store.fmt(c.time)),
                            map("transName", "处理中", "transTime", Store.fmt(c.time)),
                            map("transName", "到账", "transTime", ""))));
        }
        return ok(map("result", rows));
    }

    private static Object payStatus(Req r) {
        Order o = order(r, r.p("orderNo"));
        return ok(map("paymentFlag", o.status == 2 ? "1" : "0"));
    }
}
