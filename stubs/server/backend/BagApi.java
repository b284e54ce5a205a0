// Stands in for the app's backend server: lucky bags (orders, the bag page another user opens for
// a share of its fuqian and lottery tickets, sent/received/activity lists, unshared bags), lottery
// tickets and their draw, mentorship (recruit page, masters, apprentices, fans) and the pop-ups an
// answer may carry (detail.lotterys after a bag was opened, mission_fd_award after an award).
package backend;

import backend.Backend.Fail;
import backend.Backend.Raw;
import backend.Backend.Req;
import backend.Store.Content;
import backend.Store.Pm;
import backend.Store.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import static backend.MoneyApi.money;
import static backend.MoneyApi.round;
import static backend.Store.esc;
import static backend.Store.fmt;
import static backend.Store.html;
import static backend.Store.js;
import static backend.Store.map;
import static backend.Store.ok;
import static backend.Store.today;

final class BagApi {

    /** Days a master and an apprentice stay bound. */
    private static final int MENTOR_DAYS = 30;
    /** What a master gets for each apprentice recruited. */
    private static final double RECRUIT_AWARD = 1;

    /** A paid bag: userCount shares of its fuqian and count lottery tickets. */
    static final class Bag {
        int id, senderId, count, userCount, perUser, channelId, toUserId;
        String key, comment, imageUrl, audioUrl, audioSecs, context, buymode;
        double fuqian;
        long time;
        MoneyApi.Order order;
        final List<Share> shares = new ArrayList<>();

        Share shareOf(int userId) {
            for (Share s : shares) if (s.userId == userId) return s;
            return null;
        }
    }

    static final class Share {
        int userId, tickets;
        double amount;
        long time;
    }

    /** A double-colour-ball ticket ("red red ...|blue") of a period (yyyyMMdd); status 0 not drawn, 1 won, 2 lost. */
    static final class Ticket {
        int id, userId;
        String numbers, period, status = "0";
        double award, fuqian;
        long time;
    }

    /** An activity bag: an award already credited to its user. */
    static final class ActBag {
        int id, userId;
        double amount;
        String title;
        long time;
    }

    static final class State {
        final Map<Integer, Bag> bags = new java.util.LinkedHashMap<>();
        final Map<String, Bag> bagOfOrder = new HashMap<>();
        final List<Ticket> tickets = new ArrayList<>();
        final Map<String, String> draws = new HashMap<>();
        final List<ActBag> actBags = new ArrayList<>();
        /** Apprentice id to {master id, since}. */
        final Map<Integer, long[]> masters = new HashMap<>();
        final Map<Integer, List<Map<String, Object>>> lotteryNotices = new HashMap<>();
        final Map<Integer, ActBag> awardNotices = new HashMap<>();
    }

    static State state(Store s) {
        return s.area(State.class, State::new);
    }

    static void register(Backend b) {
        state(b.store);
        b.on("luckybag/order", BagApi::order);
        b.on("luckybag/order/list", BagApi::orderList);
        b.on("luckybag/urls", BagApi::unshared);
        b.on("luckybag/bag", BagApi::bagPage);
        b.on("luckybag/act", BagApi::actPage);
        b.on("luckybag/sentbags", r -> listPage(r, true));
        b.on("luckybag/recvbags", r -> listPage(r, false));
        b.on("luckybag/sendbags/list", r -> list(r, "sendbags", sent(r.store, r.login())));
        b.on("luckybag/recvbags/list", r -> list(r, "recvbags", received(r.store, r.login())));
        b.on("luckybag/recvbagact/list", r -> list(r, "recvbagact", actRows(r.store, r.login(), r.backend.url())));
        b.on("user/getLotterys", BagApi::lotterys);
        b.on("luckybag/lottery.png", r -> new Raw(200, "image/png", Store.png(new java.awt.Color(0xE53935), 96, 96)));
        b.on("luckyActivity/act/web/lottery/info", r -> ok(map("period", today(), "name", "双色球")));
        b.on("luckyActivity/act/web/share/menus", BagApi::recruitMenus);
        b.on("luckyActivity/act/web/recruit", BagApi::recruitPage);
        b.on("luckyActivity/act/wx/user/prentices", BagApi::prentices);
        Store s = b.store;
        s.newData("luckybag/sendbags/list", u -> sent(s, u), r -> Store.parseTime((String) r.get("date")));
        s.newData("luckybag/recvbags/list", u -> received(s, u), r -> Store.parseTime((String) r.get("date")));
        s.newData("luckybag/recvbagact/list", u -> actRows(s, u, ""), r -> Store.parseTime((String) r.get("date")));
        s.newData("getLotterys/1", u -> tickets(s, u, false), t -> t.time);
        s.newData("getLotterys/2", u -> tickets(s, u, true), t -> t.time);
        for (int type = 1; type <= 3; type++) {
            int t = type;
            s.newData("prentices/" + t, u -> relations(s, u, t), rel -> rel[1]);
        }
    }

    // ---- bags and their orders ----

    private static Object order(Req r) {
        User u = r.login();
        int count = r.i("count", 0);
        int userCount = r.i("userCount", 0);
        if (count < 1 || userCount < 1) throw new Fail(1210, "请设置福袋人数和注数");
        double fuqian;
        try {
            fuqian = round(Double.parseDouble(r.p("fuQian", "0")));
        } catch (NumberFormatException e) {
            throw new Fail(1211, "福钱金额不正确");
        }
        if (fuqian < 0) throw new Fail(1211, "福钱金额不正确");
        Bag bag = new Bag();
        bag.senderId = u.id;
        bag.count = count;
        bag.userCount = userCount;
        bag.perUser = Math.max(1, r.i("userLotteryCount", (count + userCount - 1) / userCount));
        bag.fuqian = fuqian;
        bag.buymode = r.p("buymode", "1");
        bag.context = r.p("context", "1");
        bag.comment = r.p("comment", "");
        bag.imageUrl = r.p("imageUrl");
        bag.audioUrl = r.p("audioUrl");
        bag.audioSecs = r.p("audioSecs");
        if ("1".equals(r.p("fdType"))) {
            User to = r.store.user(r.p("messageToUserId", ""));
            if (to == null || to.id == u.id) throw new Fail(1212, "收福袋的用户不存在");
            bag.toUserId = to.id;
        } else if (r.p("channelId") != null) {
            bag.channelId = ChannelApi.channel(r).id;
        }
        double price = "1".equals(bag.buymode) ? 0.2 : 2;
        Map<String, Object> detail = MoneyApi.newOrder(r.store, u, count * price + fuqian, "购买福袋", () -> send(r, bag));
        bag.order = MoneyApi.state(r.store).orders.get((String) detail.get("orderId"));
        state(r.store).bagOfOrder.put(bag.order.id, bag);
        detail.put("bagTitle", "送你一个福袋");
        detail.put("bagType", "1");
        detail.put("lotteryCount", count);
        detail.put("context", bag.context);
        return ok(detail);
    }

    /** The bag of a paid order: it gets its page, and goes into the chat or the channel it was made for. */
    private static void send(Req r, Bag bag) {
        State st = state(r.store);
        bag.id = r.store.nextId("bag", 1);
        bag.key = Long.toHexString(Store.RANDOM.nextLong() & Long.MAX_VALUE);
        bag.time = System.currentTimeMillis();
        st.bags.put(bag.id, bag);
        bag.order.grantUrl = grantUrl(r.backend, bag);
        String title = title(r.store, bag);
        if (bag.toUserId != 0) {
            Pm p = MessageApi.post(r.store, bag.senderId, bag.toUserId, "1", bag.comment);
            p.title = title;
            p.fdComment = bag.comment;
            p.fdUrl = bag.order.grantUrl;
        } else if (bag.channelId != 0) {
            Content c = new Content();
            c.f.put("mediaType", "5");
            c.f.put("text", title);
            c.f.put("shareDesc", bag.comment);
            c.f.put("h5link", bag.order.grantUrl);
            if (bag.imageUrl != null) c.f.put("shareIcon", bag.imageUrl);
            r.store.addContent(c, bag.channelId, bag.senderId);
        }
    }

    static String grantUrl(Backend b, Bag bag) {
        return b.url() + "luckybag/bag?id=" + bag.id + "&k=" + bag.key;
    }

    private static String title(Store s, Bag bag) {
        return s.nick(bag.senderId) + "的福袋";
    }

    private static Object orderList(Req r) {
        User u = r.login();
        List<Object> rows = new ArrayList<>();
        List<Bag> mine = new ArrayList<>();
        for (Bag bag : state(r.store).bagOfOrder.values()) if (bag.senderId == u.id) mine.add(bag);
        mine.sort((a, c) -> Long.compare(c.order.time, a.order.time));
        for (Bag bag : mine.subList(0, Math.min(mine.size(), r.i("rowNumber", 50)))) {
            Map<String, Object> row = MoneyApi.detail(bag.order, u);
            row.putAll(map("bagType", "1", "orderStatus", bag.order.status, "lotteryCount", bag.count,
                    "orderTime", fmt(bag.order.time), "context", bag.context, "bagTitle", "送你一个福袋"));
            rows.add(row);
        }
        return ok(map("orderList", rows));
    }

    /** Paid WeChat bags that nobody has opened yet. */
    private static Object unshared(Req r) {
        User u = r.login();
        List<Object> rows = new ArrayList<>();
        for (Bag bag : state(r.store).bags.values()) {
            if (bag.senderId == u.id && "1".equals(bag.context) && bag.shares.isEmpty()) {
                rows.add(0, map("amount", money(bag.order.amount), "bagTitle", "送你一个福袋", "comment", bag.comment,
                        "grantUrl", bag.order.grantUrl, "tm", fmt(bag.time)));
            }
        }
        return ok(map("urlList", rows));
    }

    // ---- the bag page ----

    /** A share for the viewer when the bag is for him and has shares left: fuqian to the balance, tickets to his list. */
    private static Share open(Req r, Bag bag, User u) {
        Share s = bag.shareOf(u.id);
        if (s != null || u.id == bag.senderId || bag.shares.size() >= bag.userCount) return s;
        if (bag.toUserId != 0 && bag.toUserId != u.id) return null;
        int i = bag.shares.size();
        long cents = Math.round(bag.fuqian * 100);
        s = new Share();
        s.userId = u.id;
        s.amount = (cents / bag.userCount + (i < cents % bag.userCount ? 1 : 0)) / 100.0;
        int given = 0;
        for (Share o : bag.shares) given += o.tickets;
        s.tickets = i == bag.userCount - 1 ? bag.count - given : Math.min(bag.perUser, bag.count - given);
        s.time = System.currentTimeMillis();
        bag.shares.add(s);
        if (s.amount > 0) MoneyApi.credit(r.store, u, s.amount, "领取福袋");
        State st = state(r.store);
        List<Map<String, Object>> notice = st.lotteryNotices.computeIfAbsent(u.id, k -> new ArrayList<>());
        for (int n = 0; n < s.tickets; n++) {
            Ticket t = new Ticket();
            t.id = r.store.nextId("ticket", 1);
            t.userId = u.id;
            t.numbers = numbers();
            t.period = today();
            t.fuqian = n == 0 ? s.amount : 0;
            t.time = s.time;
            st.tickets.add(t);
            notice.add(map("title", "双色球", "name", title(r.store, bag), "numbers", t.numbers, "period", t.period,
                    "webUrl", r.backend.url() + "luckyActivity/act/web/lottery/info", "bonusStatus", t.status,
                    "type", "双色球", "award", "0", "fuqian", s.amount));
        }
        return s;
    }

    private static Object bagPage(Req r) {
        Bag bag = state(r.store).bags.get((int) Store.parseLong(r.p("id", "")));
        if (bag == null || !bag.key.equals(r.p("k"))) return html("福袋", "<p>福袋不存在</p>");
        User u = r.user();
        String title = title(r.store, bag);
        StringBuilder sb = new StringBuilder();
        sb.append("<h2>").append(esc(title)).append("</h2><p>").append(esc(bag.comment)).append("</p>");
        if (bag.imageUrl != null) sb.append("<img src=\"").append(esc(bag.imageUrl)).append("\" width=\"100%\">");
        if (bag.audioUrl != null) sb.append("<audio controls src=\"").append(esc(bag.audioUrl)).append("\"></audio>");
        if (u == null) {
            sb.append("<p>登录后领取福袋</p><input id=\"m\" type=\"tel\"><button onclick=\"")
                    .append("window.ilucky.jsCommonBridge(['mobileWebLogin',document.getElementById('m').value])\">登录</button>");
        } else {
            Share s = open(r, bag, u);
            if (u.id == bag.senderId) {
                sb.append("<p>这是你发出的福袋</p>");
                String menus = menusJson(r.backend, title, grantUrl(r.backend, bag), bag.comment, bag.imageUrl);
                sb.append(button("分享福袋", "sharePackage", title, grantUrl(r.backend, bag), bag.comment,
                        bag.imageUrl == null ? "" : bag.imageUrl, grantUrl(r.backend, bag), "bag" + bag.id, menus));
            } else if (s != null) {
                sb.append("<p class=\"got\">你领到 ").append(money(s.amount)).append(" 福钱和 ").append(s.tickets).append(" 注彩票</p>");
            } else {
                sb.append("<p>").append(bag.toUserId != 0 && bag.toUserId != u.id ? "这个福袋不是给你的" : "福袋已被领完").append("</p>");
            }
            sb.append(button("我也发福袋", "makeFudai", bag.channelId != 0 ? "1" : bag.toUserId != 0 ? "2" : "0",
                    String.valueOf(bag.channelId != 0 ? bag.channelId : bag.senderId)));
            if (u.id != bag.senderId) {
                sb.append(button("看看TA", "openUserInfo", String.valueOf(bag.senderId), r.store.nick(bag.senderId)));
            }
            sb.append(button("分享", "share", title, grantUrl(r.backend, bag), bag.comment, "", "bag" + bag.id));
            sb.append(button("我的福钱", "openUrl", "ilucky://open?action=openMyFuQianList", "我的福钱"));
        }
        sb.append("<p>已领 ").append(bag.shares.size()).append("/").append(bag.userCount).append("</p><ul>");
        for (Share s : bag.shares) {
            sb.append("<li>").append(esc(r.store.nick(s.userId))).append(" ").append(money(s.amount)).append("福钱 ")
                    .append(s.tickets).append("注</li>");
        }
        return html(title, sb.append("</ul>").toString());
    }

    /** Sent or received bags, each linking to its page (with the token, as the app opens them). */
    private static Object listPage(Req r, boolean sentList) {
        User u = r.login();
        StringBuilder sb = new StringBuilder("<ul>");
        String token = "&token=" + r.p("token", "");
        for (Map<String, Object> row : sentList ? sent(r.store, u) : received(r.store, u)) {
            sb.append("<li><a href=\"").append(esc(row.get("grantUrl") + token)).append("\">").append(esc((String) row.get("title")))
                    .append("</a> ").append(row.get("amount")).append("元 ").append(esc((String) row.get("status"))).append("</li>");
        }
        if (sentList) {
            for (Bag bag : state(r.store).bagOfOrder.values()) {
                MoneyApi.Order o = bag.order;
                if (bag.senderId == u.id && o.status == 1) {
                    sb.append("<li>未支付 ").append(money(o.amount)).append("元 ").append(button("去支付", "pay", o.id, o.tradeName,
                            money(o.amount), money(u.balance), o.payMode)).append("</li>");
                }
            }
        }
        return html(sentList ? "已发福袋" : "已领福袋", sb.append("</ul>").toString());
    }

    static List<Map<String, Object>> sent(Store s, User u) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Bag bag : state(s).bags.values()) {
            if (bag.senderId != u.id) continue;
            rows.add(0, map("amount", money(bag.order.amount), "date", fmt(bag.time), "title", bag.comment,
                    "status", "已领" + bag.shares.size() + "/" + bag.userCount, "type", "1".equals(bag.buymode) ? "2" : "1",
                    "context", bag.context, "cpId", "0", "isOpen", "1", "grantUrl", bag.order.grantUrl));
        }
        return rows;
    }

    /** Bags the user opened, and chat bags sent to him that he has not opened yet. */
    static List<Map<String, Object>> received(Store s, User u) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Bag bag : state(s).bags.values()) {
            Share sh = bag.shareOf(u.id);
            if (sh == null && bag.toUserId != u.id) continue;
            rows.add(0, map("amount", sh == null ? "0" : money(sh.amount), "date", fmt(sh == null ? bag.time : sh.time),
                    "title", title(s, bag), "status", sh == null ? "未领取" : sh.tickets + "注彩票", "type", "1".equals(bag.buymode) ? "2" : "1",
                    "context", bag.context, "cpId", "0", "isOpen", sh == null ? "0" : "1", "grantUrl", bag.order.grantUrl));
        }
        rows.sort((a, c) -> ((String) c.get("date")).compareTo((String) a.get("date")));
        return rows;
    }

    static List<Map<String, Object>> actRows(Store s, User u, String base) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (ActBag a : state(s).actBags) {
            if (a.userId != u.id) continue;
            rows.add(0, map("amount", money(a.amount), "date", fmt(a.time), "title", a.title, "status", "已领取",
                    "type", "", "context", "", "cpId", "0", "isOpen", "1", "grantUrl", base + "luckybag/act?id=" + a.id));
        }
        return rows;
    }

    /** One page (beginId = offset) of a bag list, with isNew against the cursorTime sent. */
    private static Object list(Req r, String key, List<Map<String, Object>> rows) {
        long cursor = Store.parseLong(r.p("cursorTime", ""));
        long newest = cursor;
        for (Map<String, Object> row : rows) {
            long t = Store.parseTime((String) row.get("date"));
            newest = Math.max(newest, t);
            row.put("isNew", cursor > 0 && t > cursor ? "1" : "0");
        }
        return ok(map("cursorTime", String.valueOf(newest), key, Store.slice(rows, r.i("beginId", 0), r.i("rowNumber", 30))));
    }

    private static Object actPage(Req r) {
        for (ActBag a : state(r.store).actBags) {
            if (String.valueOf(a.id).equals(r.p("id"))) {
                return html(a.title, "<h2>" + esc(a.title) + "</h2><p>" + money(a.amount) + " 福钱已存入你的账户</p>"
                        + button("我的福钱", "openUrl", "ilucky://open?action=openMyFuQianList", "我的福钱"));
            }
        }
        return html("福袋", "<p>福袋不存在</p>");
    }

    /**
     * An award of another area (a won prize, a mission): credited to the user's balance, listed as an
     * activity bag, and announced by mission_fd_award on his next answer.
     */
    public static void award(Store s, User u, double amount, String title) {
        ActBag a = new ActBag();
        a.id = s.nextId("actBag", 1);
        a.userId = u.id;
        a.amount = round(amount);
        a.title = title;
        a.time = System.currentTimeMillis();
        state(s).actBags.add(a);
        MoneyApi.credit(s, u, a.amount, title);
        state(s).awardNotices.put(u.id, a);
    }

    /** Puts the user's waiting pop-ups into a successful answer's detail: the tickets of bags he opened, an award. */
    static void notices(Req r, Object answer) {
        if (!(answer instanceof Map)) return;
        Map<String, Object> m = (Map<String, Object>) answer;
        if (!Integer.valueOf(0).equals(m.get("retCode")) || !(m.get("detail") instanceof Map)) return;
        User u = r.user();
        if (u == null) return;
        State st = state(r.store);
        Map<String, Object> detail = (Map<String, Object>) m.get("detail");
        List<Map<String, Object>> lotterys = st.lotteryNotices.remove(u.id);
        if (lotterys != null && !lotterys.isEmpty()) detail.put("lotterys", lotterys);
        ActBag a = st.awardNotices.remove(u.id);
        if (a != null) {
            detail.put("mission_fd_award", a.title + "：" + money(a.amount) + "福钱");
            detail.put("grantUrl", r.backend.url() + "luckybag/act?id=" + a.id);
        }
    }

    // ---- lottery tickets ----

    private static String numbers() {
        TreeSet<Integer> red = new TreeSet<>();
        while (red.size() < 6) red.add(1 + Store.RANDOM.nextInt(33));
        StringBuilder sb = new StringBuilder();
        for (int n : red) sb.append(String.format("%02d ", n));
        return sb.toString().trim() + "|" + String.format("%02d", 1 + Store.RANDOM.nextInt(16));
    }

    /** Tickets of past periods are drawn against that period's numbers (drawn once, when first needed). */
    private static void draw(Store s, Ticket t) {
        if (!"0".equals(t.status) || t.period.compareTo(today()) >= 0) return;
        String win = state(s).draws.computeIfAbsent(t.period, p -> numbers());
        String[] w = win.split("\\|"), n = t.numbers.split("\\|");
        int reds = 0;
        for (String x : n[0].split(" ")) if ((" " + w[0] + " ").contains(" " + x + " ")) reds++;
        boolean blue = w[1].equals(n[1]);
        double[] table = blue ? new double[] {5, 5, 5, 10, 200, 3000, 5000000} : new double[] {0, 0, 0, 0, 10, 200, 100000};
        t.award = table[reds];
        t.status = t.award > 0 ? "1" : "2";
    }

    static List<Ticket> tickets(Store s, User u, boolean won) {
        List<Ticket> out = new ArrayList<>();
        for (Ticket t : state(s).tickets) {
            if (t.userId != u.id) continue;
            draw(s, t);
            if (!won || "1".equals(t.status)) out.add(0, t);
        }
        return out;
    }

    private static Object lotterys(Req r) {
        User u = r.login();
        List<Ticket> all = tickets(r.store, u, "2".equals(r.p("type")));
        long cursor = Store.parseLong(r.p("cursorTime", ""));
        long newest = cursor;
        List<Object> rows = new ArrayList<>();
        for (Ticket t : all) newest = Math.max(newest, t.time);
        for (Ticket t : Store.slice(all, r.i("start", 0), r.i("count", 10))) {
            rows.add(map("id", t.id, "awardTime", t.time / 1000, "lotteryNumbers", t.numbers, "award", t.award,
                    "lotteryType", "双色球", "appName", "福袋", "iconUrl", r.backend.url() + "luckybag/lottery.png", "appId", 0, "gainFuqian", t.fuqian,
                    "bonus_status", t.status, "isNew", cursor > 0 && t.time > cursor ? 1 : 0));
        }
        return ok(map("totalCount", all.size(), "cursorTime", String.valueOf(newest), "awardList", rows));
    }

    /** Lottery winnings of a user, for the income ranking. */
    static double winnings(Store s, User u) {
        double sum = 0;
        for (Ticket t : tickets(s, u, true)) sum += t.award;
        return sum;
    }

    // ---- mentorship ----

    private static String recruitUrl(Backend b, User u) {
        return b.url() + "luckyActivity/act/web/recruit?master=" + u.id;
    }

    private static Object recruitMenus(Req r) {
        User u = r.login();
        String title = u.nickName + "邀请你一起领福袋";
        return ok(map("result", menusJson(r.backend, title, recruitUrl(r.backend, u), "拜我为师，天天领福钱", null)));
    }

    /** The share menu of a link: WeChat chat and Moments, QQ, Weibo, a channel, a friend. */
    private static String menusJson(Backend b, String title, String url, String desc, String icon) {
        List<Object> menus = new ArrayList<>();
        for (int type : new int[] {0, 1, 2, 4, 5, 6}) {
            menus.add(map("type", String.valueOf(type), "title", title, "url", url, "desc", desc, "icon", icon == null ? "" : icon));
        }
        return new com.google.gson.Gson().toJson(menus);
    }

    /** The recruit page: a signed-in user without a master becomes the apprentice of the one who shared it. */
    private static Object recruitPage(Req r) {
        User master = r.store.user(r.p("master", ""));
        if (master == null) return html("收徒", "<p>邀请不存在</p>");
        User u = r.user();
        State st = state(r.store);
        String text;
        if (u == null) {
            text = "登录后拜师";
        } else if (u.id == master.id) {
            text = "这是你的收徒邀请";
        } else if (st.masters.containsKey(u.id)) {
            text = "你已经有师傅了";
        } else if (st.masters.containsKey(master.id) && st.masters.get(master.id)[0] == u.id) {
            text = "不能拜自己的徒弟为师";
        } else {
            st.masters.put(u.id, new long[] {master.id, System.currentTimeMillis()});
            award(r.store, master, RECRUIT_AWARD, "收徒奖励");
            text = "你已拜 " + master.nickName + " 为师";
        }
        return html("收徒", "<h2>" + esc(master.nickName) + "邀请你拜师</h2><p>" + esc(text) + "</p>");
    }

    /** The user's relations of a type (1 his master, 2 his apprentices, 3 fans: who opened his bags): {userId, since}. */
    static List<long[]> relations(Store s, User u, int type) {
        State st = state(s);
        List<long[]> out = new ArrayList<>();
        if (type == 1) {
            long[] m = st.masters.get(u.id);
            if (m != null) out.add(new long[] {m[0], m[1]});
        } else if (type == 2) {
            for (Map.Entry<Integer, long[]> e : st.masters.entrySet()) {
                if (e.getValue()[0] == u.id) out.add(new long[] {e.getKey(), e.getValue()[1]});
            }
        } else {
            Map<Integer, Long> fans = new java.util.LinkedHashMap<>();
            for (Bag bag : st.bags.values()) {
                if (bag.senderId != u.id) continue;
                for (Share sh : bag.shares) {
                    long[] m = st.masters.get(sh.userId);
                    if (m == null || m[0] != u.id) fans.merge(sh.userId, sh.time, Math::min);
                }
            }
            for (Map.Entry<Integer, Long> e : fans.entrySet()) out.add(new long[] {e.getKey(), e.getValue()});
        }
        out.sort((a, c) -> Long.compare(c[1], a[1]));
        return out;
    }

    private static Object prentices(Req r) {
        User u = r.login();
        int type = r.i("type", 1);
        List<long[]> all = relations(r.store, u, type);
        long cursor = Store.parseLong(r.p("cursorTime", ""));
        long newest = cursor;
        for (long[] rel : all) newest = Math.max(newest, rel[1]);
        List<Object> rows = new ArrayList<>();
        for (long[] rel : Store.slice(all, r.i("beginIndex", 0), r.i("rowNumber", 50))) {
            User o = r.store.users.get((int) rel[0]);
            // Bags of the sender opened by the other: the master's opened by me, or mine opened by him.
            int sender = type == 1 ? o.id : u.id, opener = type == 1 ? u.id : o.id;
            int times = 0;
            double todayAmount = 0;
            for (Bag bag : state(r.store).bags.values()) {
                Share sh = bag.senderId == sender ? bag.shareOf(opener) : null;
                if (sh == null) continue;
                times++;
                if (Store.day(sh.time).equals(today())) todayAmount += sh.amount;
            }
            long days = type == 3 ? 0 : Math.max(0, MENTOR_DAYS - (System.currentTimeMillis() - rel[1]) / 86400000L);
            rows.add(map("userId", o.id, "nickName", o.nickName, "userHeadUrl", o.headIconUrl, "remainderDays", days,
                    "totalGetTimes", times, "allTodayAmount", money(todayAmount), "isChief", "0",
                    "isNew", cursor > 0 && rel[1] > cursor ? "1" : "0"));
        }
        return ok(map("cursorTime", String.valueOf(newest), "total", all.size(), "result", rows));
    }

    // ---- helpers ----

    private static String button(String label, String name, String... args) {
        StringBuilder sb = new StringBuilder("<button onclick=\"window.ilucky.jsCommonBridge(['").append(name).append("'");
        for (String a : args) sb.append(",").append(esc(js(a)));
        return sb.append("])\">").append(esc(label)).append("</button>").toString();
    }
}
