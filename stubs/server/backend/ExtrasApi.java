// Stands in for the app's backend server: channel awards, creating a Q&A or a vote, app-download
// tasks, rewards for a post or a user, the treasure pages, the big wheel. Orders are paid through
// MoneyApi.newOrder; what an order buys happens when it is paid. Prizes (a channel award's bag, a
// treasure win, a wheel prize) are paid with BagApi.award.
package backend;

import backend.Backend.Fail;
import backend.Backend.Req;
import backend.Store.Channel;
import backend.Store.Content;
import backend.Store.User;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.MoneyApi.money;
import static backend.Store.esc;
import static backend.Store.fmt;
import static backend.Store.html;
import static backend.Store.js;
import static backend.Store.map;
import static backend.Store.ok;
import static backend.Store.today;

final class ExtrasApi {

    // ---- configuration of this server ----

    /** Award bags: id, title, value of one bag, tips. */
    private static final String[][] AWARD_BAGS = {{"1", "大福袋", "1.00", "每个福袋1元"}, {"2", "小福袋", "0.10", "每个福袋0.1元"}};
    private static final String[] AWARD_COUNTS = {"10", "20", "50", "100"};
    /** Award rules: type, title, limits. Type 1 counts a user's posts in all, type 2 per day. */
    private static final String[][] AWARD_RULES = {{"1", "在频道发布内容", "1", "3", "5"}, {"2", "每天在频道发布内容", "1", "2", "3"}};
    /** A task's value of one share of a bag: bag type 1 (normal) and 2 (lucky). */
    private static final double TASK_UNIT_1 = 4, TASK_UNIT_2 = 0.4;
    private static final double REWARD_UNIT = 0.4;
    /** Treasure acts: id, title, shares in a round, prize. One share costs 1 yuan. */
    private static final String[][] ACTS = {{"1", "50元福袋夺宝", "60", "50"}, {"2", "10元福袋夺宝", "12", "10"}};
    private static final int WHEEL_DAILY = 20;
    private static final double WHEEL_PRICE = 1;
    private static final double[] WHEEL_PRIZES = {0, 0.1, 0.2, 0.5, 1};

    // ---- state ----

    static final class Award {
        int channelId, total, remaining, limit;
        String bagId, awardType;
        double unit;
        boolean paid;
    }

    static final class Winner {
        int userId;
        String awardType;
        double amount;
        long time;
    }

    static final class Task {
        int id, channelId, ownerId, contentId, number, totalNumber, finishNumber, bagType;
        String status = "0", tradeNo, orderAmount;
        final Map<String, String> f = new HashMap<>();
        final Set<Integer> finished = new HashSet<>();
    }

    static final class Reward {
        int id, fromUserId, contentId, targetUid, count;
        double amount;
        long time;
    }

    static final class Share {
        int userId, round, count;
        long time;
    }

    static final class Act {
        String id, title;
        int shares, round = 1;
        double prize;
        final List<Share> sold = new ArrayList<>();
        /** Past rounds: round → winner's id. */
        final Map<Integer, Integer> winners = new LinkedHashMap<>();
        final Map<Integer, List<Share>> pastShares = new HashMap<>();
    }

    static final class Wheel {
        int chances;
        String snatchDay = "", channelTaskDay = "";
        final Map<String, Integer> gained = new HashMap<>();
        final List<String[]> history = new ArrayList<>();
    }

    static final class State {
        final Map<Integer, List<Award>> awards = new HashMap<>();
        final Map<Integer, List<Winner>> winners = new HashMap<>();
        final Map<Integer, Task> tasks = new LinkedHashMap<>();
        final List<Reward> rewards = new ArrayList<>();
        final Map<String, Act> acts = new LinkedHashMap<>();
        final Map<Integer, Wheel> wheels = new HashMap<>();
    }

    static State state(Store s) {
        return s.area(State.class, () -> {
            State st = new State();
            for (String[] a : ACTS) {
                Act act = new Act();
                act.id = a[0];
                act.title = a[1];
                act.shares = Integer.parseInt(a[2]);
                act.prize = Double.parseDouble(a[3]);
                st.acts.put(act.id, act);
            }
            return st;
        });
    }

    static void register(Backend b) {
        state(b.store);
        b.on("community/channel/award/config", ExtrasApi::awardConfig);
        b.on("community/channel/award/add", ExtrasApi::awardAdd);
        b.on("community/channel/award/userList", ExtrasApi::awardUsers);
        b.on("community/extend/add", ExtrasApi::extendAdd);
        b.on("community/task/typelist", r -> ok(map("taskTypeInfos", List.of(map("taskType", "1", "taskTypeDesc", "下载应用",
                "stepTypes", List.of(map("id", "1", "name", "下载安装", "can_award", "1", "is_auto", "1"),
                        map("id", "2", "name", "注册账号", "can_award", "1", "is_auto", "0"),
                        map("id", "3", "name", "首次登录", "can_award", "1", "is_auto", "0")))))));
        b.on("community/task/add", ExtrasApi::taskAdd);
        b.on("community/task/info", ExtrasApi::taskInfo);
        b.on("community/task/edit", ExtrasApi::taskEdit);
        b.on("community/task/award/add", ExtrasApi::taskAwardAdd);
        b.on("community/task/user/list", ExtrasApi::taskUserList);
        b.on("community/task/finish", ExtrasApi::taskFinish);
        b.on("community/doAward", ExtrasApi::doAward);
        b.on("community/content/reward/list", r -> rewardList(r, false));
        b.on("community/content/reward", r -> reward(r, false));
        b.on("community/userInfo/rewardList", r -> rewardList(r, true));
        b.on("community/userInfo/reward", r -> reward(r, true));
        b.on("community/purchaseAct/list", ExtrasApi::actPage);
        b.on("community/purchaseAct/userjoin/actlist", ExtrasApi::myActsPage);
        b.on("community/purchaseAct/join", ExtrasApi::actJoin);
        b.on("community/bigwheel/tasks", ExtrasApi::wheelTasks);
        b.on("community/bigwheel/count/snatch", ExtrasApi::wheelSnatch);
        b.on("community/bigwheel/count/buy", ExtrasApi::wheelBuy);
        b.on("community/bigwheel/count/history", ExtrasApi::wheelHistory);
        b.on("community/bigwheel/spin", ExtrasApi::wheelSpin);
        // Marked as new once a day, until the user opens the wheel and the app keeps the day's flag.
        b.store.newData.put("bigWheel", (u, flag) -> new String[] {today(), today().equals(flag) ? "0" : "1"});
    }


    // ---- channel award ----

    private static Object awardConfig(Req r) {
        ChannelApi.channel(r);
        List<Object> bags = new ArrayList<>();
        for (String[] g : AWARD_BAGS) bags.add(map("bagId", g[0], "bagTitle", g[1], "bagUnit", g[2], "bagTips", g[3]));
        List<Object> rules = new ArrayList<>();
        for (String[] g : AWARD_RULES) rules.add(map("awardTitle", g[1], "awardType", g[0], "awardLimitCnt", List.of(g[2], g[3], g[4])));
        return ok(map("result", map("bagTypes", bags, "awardCnt", List.of(AWARD_COUNTS), "rules", rules)));
    }

    static String[] rule(String type) {
        for (String[] g : AWARD_RULES) if (g[0].equals(type)) return g;
        return null;
    }

    private static Object awardAdd(Req r) {
        User u = r.login();
        Channel ch = ChannelApi.owned(r);
        String[] bag = null;
        for (String[] g : AWARD_BAGS) if (g[0].equals(r.p("bagId"))) bag = g;
        String[] rule = rule(r.p("awardType"));
        int total = r.i("totalNumber", 0);
        int limit = r.i("awardLimitCnt", 0);
        if (bag == null || rule == null || total <= 0 || limit <= 0) throw new Fail(1601, "奖励设置有误");
        if (active(r.store, ch.id) != null) throw new Fail(1602, "频道还有未发完的奖励");
        Award a = new Award();
        a.channelId = ch.id;
        a.bagId = bag[0];
        a.unit = Double.parseDouble(bag[2]);
        a.total = a.remaining = total;
        a.awardType = rule[0];
        a.limit = limit;
        state(r.store).awards.computeIfAbsent(ch.id, k -> new ArrayList<>()).add(a);
        return ok(MoneyApi.newOrder(r.store, u, a.unit * total, "频道奖励", () -> {
            a.paid = true;
            ch.hasAward = "1";
        }));
    }

    /** The paid award of the channel that still has bags, or null. */
    private static Award active(Store s, int channelId) {
        for (Award a : state(s).awards.getOrDefault(channelId, List.of())) if (a.paid && a.remaining > 0) return a;
        return null;
    }

    /** A post in a channel with an award wins a bag while the poster is within the award's limit. */
    static void onPost(Store s, Channel ch, User u) {
        Award a = active(s, ch.id);
        if (a == null || u.id == ch.ownerId) return;
        List<Winner> ws = state(s).winners.computeIfAbsent(ch.id, k -> new ArrayList<>());
        String day = today();
        int n = 0;
        for (Winner w : ws) {
            if (w.userId != u.id || !w.awardType.equals(a.awardType)) continue;
            if ("1".equals(a.awardType) || day.equals(Store.day(w.time))) n++;
        }
        if (n >= a.limit) return;
        Winner w = new Winner();
        w.userId = u.id;
        w.awardType = a.awardType;
        w.amount = a.unit;
        w.time = System.currentTimeMillis();
        ws.add(w);
        if (--a.remaining == 0) ch.hasAward = "0";
        BagApi.award(s, u, a.unit, "频道奖励");
    }

    /** The award fields of the channel-info card. */
    static void channelInfo(Store s, Channel ch, Map<String, Object> result) {
        Award a = active(s, ch.id);
        result.put("hasAward", a == null ? "0" : "1");
        result.put("remainAward", a == null ? "0" : String.valueOf(a.remaining));
        if (a != null) {
            String[] bag = AWARD_BAGS["1".equals(a.bagId) ? 0 : 1];
            result.put("awardText", String.format("频道奖励：%s共%d个，还剩%d个", bag[1], a.total, a.remaining));
            result.put("conditionText", String.format("%s即可获得（每人%s%d次）", rule(a.awardType)[1],
                    "1".equals(a.awardType) ? "最多" : "每天最多", a.limit));
        }
    }

    private static Object awardUsers(Req r) {
        Channel ch = ChannelApi.channel(r);
        List<Winner> ws = new ArrayList<>(state(r.store).winners.getOrDefault(ch.id, List.of()));
        Collections.reverse(ws);
        List<Object> out = new ArrayList<>();
        for (Winner w : Store.slice(ws, r.i("beginIndex", 0), r.i("rowNumber", 20))) {
            out.add(map("userId", w.userId, "nickName", r.store.nick(w.userId), "userHeadUrl", r.store.head(w.userId),
                    "awardTypeText", rule(w.awardType)[1], "getTime", fmt(w.time), "amount", money(w.amount)));
        }
        return ok(map("total", ws.size(), "result", out));
    }

    // ---- Q&A and vote ----

    /** A Q&A (type 1) or vote (type 2) posted as a content; a Q&A with a reward waits for its payment. */
    private static Object extendAdd(Req r) {
        User u = r.login();
        Channel ch = ChannelApi.channel(r);
        if (r.store.muted(ch, u.id) != null) throw new Fail(1304, "您已被禁言");
        boolean qa = "1".equals(r.p("type"));
        String title = r.need("title", "请输入标题").trim();
        JsonArray items;
        try {
            items = JsonParser.parseString(r.p("items", "[]")).getAsJsonArray();
        } catch (Exception e) {
            throw new Fail(1701, "选项有误");
        }
        if (items.size() < 2 || items.size() > 10) throw new Fail(1702, "选项须为2到10个");
        JsonArray stored = new JsonArray();
        boolean answer = false;
        for (JsonElement e : items) {
            JsonObject o = e.getAsJsonObject();
            String desc = o.has("itemDesc") && !o.get("itemDesc").isJsonNull() ? o.get("itemDesc").getAsString() : "";
            if (desc.isEmpty()) throw new Fail(1703, "选项描述不能为空");
            JsonObject item = new JsonObject();
            item.addProperty("id", String.valueOf(r.store.nextId("extendItem", 1)));
            item.addProperty("sortNo", o.has("sortNo") ? o.get("sortNo").getAsString() : String.valueOf(stored.size() + 1));
            item.addProperty("itemDesc", desc);
            item.addProperty("imageUrl", o.has("imageUrl") && !o.get("imageUrl").isJsonNull() ? o.get("imageUrl").getAsString() : "");
            String sel = qa && o.has("selStatus") ? o.get("selStatus").getAsString() : "0";
            answer |= "1".equals(sel);
            item.addProperty("selStatus", sel);
            stored.add(item);
        }
        if (qa && !answer) throw new Fail(1704, "请选择正确选项");
        Content c = new Content();
        c.f.put("mediaType", qa ? "7" : "8");
        c.f.put("extendId", String.valueOf(r.store.nextId("extend", 1)));
        c.f.put("title", title);
        c.f.put("text", r.p("desc", ""));
        c.f.put("multiType", "2".equals(r.p("multiType")) ? "2" : "1");
        c.f.put("includePic", "1".equals(r.p("includePic")) ? "1" : "0");
        c.f.put("duration", String.valueOf(r.i("duration", 86400)));
        c.f.put("items", stored.toString());
        for (String k : new String[] {"address", "position", "phoneModel"}) if (r.p(k) != null) c.f.put(k, r.p(k));
        int bagType = r.i("bagType", 0);
        Map<String, Object> detail = map();
        if (qa && bagType > 0) {
            int number = r.i("number", 0), total = r.i("totalNumber", 0);
            if (number <= 0 || total <= 0) throw new Fail(1705, "请输入奖励福袋数量");
            double amount = number * total * (bagType == 1 ? TASK_UNIT_1 : TASK_UNIT_2);
            c.f.put("bagType", String.valueOf(bagType));
            c.f.put("text_ext1", String.format("答对可得%s，每个%d份", bagType == 1 ? "普通福袋" : "拼手气福袋", number));
            c.f.put("remainCount", String.valueOf(total));
            c.f.put("extendstatus", "0");
            Map<String, Object> order = MoneyApi.newOrder(r.store, u, amount, "问答奖励", () -> c.f.put("extendstatus", "1"));
            c.f.put("tradeNo", (String) order.get("tradeNo"));
            c.f.put("orderAmount", money(amount));
            detail.putAll(order);
            detail.put("bagType", String.valueOf(bagType));
        } else {
            c.f.put("bagType", "0");
            c.f.put("extendstatus", "1");
        }
        r.store.addContent(c, ch.id, u.id);
        return ok(detail);
    }

    // ---- tasks ----

    private static Task task(Req r, Channel ch) {
        for (Task t : state(r.store).tasks.values()) if (t.channelId == ch.id) return t;
        return null;
    }

    private static final String[] TASK_FIELDS = {"taskName", "appName", "appUrlAndroid", "appAndroidPKGName", "appUrlIOS", "appIOSSchema"};

    private static void taskFields(Req r, Task t) {
        for (String k : TASK_FIELDS) t.f.put(k, r.p(k, ""));
        if (t.f.get("taskName").isEmpty() || t.f.get("appName").isEmpty()) throw new Fail(1801, "请输入应用名称和任务说明");
        boolean android = !t.f.get("appUrlAndroid").isEmpty() && !t.f.get("appAndroidPKGName").isEmpty();
        boolean ios = !t.f.get("appUrlIOS").isEmpty() && !t.f.get("appIOSSchema").isEmpty();
        if (!android && !ios) throw new Fail(1802, "须保证安卓或ios至少一个平台的下载地址及包名正确填写");
        if (r.p("iconFile") != null) t.f.put("iconFileUrl", r.p("iconFile"));
        if (r.p("imageFile") != null) t.f.put("imageFileUrl", r.p("imageFile"));
    }

    private static double taskUnit(Task t) {
        return t.number * (t.bagType == 1 ? TASK_UNIT_1 : TASK_UNIT_2);
    }

    private static Object taskAdd(Req r) {
        User u = r.login();
        Channel ch = ChannelApi.owned(r);
        if (ch.type != 9) throw new Fail(1803, "只有任务频道可以创建任务");
        if (task(r, ch) != null) throw new Fail(1804, "频道已有任务");
        Task t = new Task();
        taskFields(r, t);
        if (!t.f.containsKey("iconFileUrl") || !t.f.containsKey("imageFileUrl")) throw new Fail(1805, "请选择应用图标和宣传图");
        t.bagType = r.i("bagType", 1) == 2 ? 2 : 1;
        t.number = r.i("number", 0);
        t.totalNumber = r.i("totalNumber", 0);
        if (t.number <= 0 || t.totalNumber <= 0) throw new Fail(1806, "请输入福袋份数和个数");
        t.id = r.store.nextId("task", 1);
        t.channelId = ch.id;
        t.ownerId = u.id;
        state(r.store).tasks.put(t.id, t);
        return ok(order(r, u, t, t.totalNumber, "发布任务", () -> {
            t.status = "1";
            post(r.store, t);
        }));
    }

    /** An order for count bags of the task; it is kept on the task until paid. */
    private static Map<String, Object> order(Req r, User u, Task t, int count, String name, Runnable onPaid) {
        Map<String, Object> order = MoneyApi.newOrder(r.store, u, taskUnit(t) * count, name, onPaid);
        t.tradeNo = (String) order.get("tradeNo");
        t.orderAmount = String.valueOf(order.get("orderAmount"));
        return order;
    }

    /** The task's card in its channel. */
    private static void post(Store s, Task t) {
        Content c = new Content();
        c.f.put("mediaType", "6");
        c.f.put("taskId", String.valueOf(t.id));
        c.f.put("bagType", String.valueOf(t.bagType));
        t.contentId = s.addContent(c, t.channelId, t.ownerId).id;
        card(s, t);
    }

    /** Keeps the card's fields in step with the task. */
    private static void card(Store s, Task t) {
        Content c = s.contents.get(t.contentId);
        if (c == null) return;
        c.f.put("text", t.f.get("taskName"));
        c.f.put("text_ext1", String.format("%s：每个%d份，共%s元", t.bagType == 1 ? "普通福袋" : "拼手气福袋", t.number, money(taskUnit(t))));
        c.f.put("androidDownloadUrl", t.f.get("appUrlAndroid"));
        c.f.put("remainCount", String.valueOf(t.totalNumber - t.finishNumber));
        if (t.f.containsKey("imageFileUrl")) c.f.put("imageUrl", t.f.get("imageFileUrl"));
    }

    private static Object taskInfo(Req r) {
        Channel ch = ChannelApi.channel(r);
        Task t = task(r, ch);
        if (t == null) return ok();
        Map<String, Object> d = map("taskId", t.id, "status", t.status, "bagType", t.bagType, "number", t.number,
                "totalNumber", t.totalNumber, "finishNumber", t.finishNumber, "remainNumber", t.totalNumber - t.finishNumber);
        d.putAll(t.f);
        User u = r.user();
        if ("0".equals(t.status) && u != null && u.id == t.ownerId) {
            d.put("tradeNo", t.tradeNo);
            d.put("orderAmount", t.orderAmount);
            d.put("remainAmount", u.balance);
        }
        return ok(d);
    }

    private static Task ownTask(Req r, User u) {
        Task t = task(r, ChannelApi.owned(r));
        if (t == null) throw new Fail(1807, "任务不存在");
        return t;
    }

    private static Object taskEdit(Req r) {
        User u = r.login();
        Task t = ownTask(r, u);
        if (!String.valueOf(t.id).equals(r.p("taskId"))) throw new Fail(1807, "任务不存在");
        taskFields(r, t);
        card(r.store, t);
        return ok();
    }

    private static Object taskAwardAdd(Req r) {
        User u = r.login();
        Task t = ownTask(r, u);
        if (!"1".equals(t.status)) throw new Fail(1808, "任务还没有支付");
        int n = r.i("number", 0);
        if (n <= 0) throw new Fail(1809, "请输入追加奖励数量");
        return ok(order(r, u, t, n, "追加任务奖励", () -> {
            t.totalNumber += n;
            card(r.store, t);
        }));
    }

    /** The user's taken tasks that are not finished (taken with community/task/join, kept by FeedApi). */
    private static Object taskUserList(Req r) {
        User u = r.login();
        List<Object> out = new ArrayList<>();
        for (Task t : state(r.store).tasks.values()) {
            if (!"1".equals(t.status) || t.finished.contains(u.id) || !taken(r.store, t, u)) continue;
            if (out.size() >= r.i("rowNumber", 300)) break;
            out.add(map("taskId", t.id, "appAndroidPKGName", t.f.get("appAndroidPKGName")));
        }
        return ok(map("taskInfoLit", out));
    }

    /** Whether the user took the task (community/task/join, kept by FeedApi). */
    private static boolean taken(Store s, Task t, User u) {
        return FeedApi.state(s).taskJoins.getOrDefault(String.valueOf(t.id), Set.of()).contains(u.id);
    }

    /** Pays one bag of the task to the user. */
    private static void payTask(Store s, Task t, User u) {
        if (t.finishNumber >= t.totalNumber) throw new Fail(1811, "任务奖励已领完");
        t.finishNumber++;
        MoneyApi.credit(s, u, taskUnit(t), "完成任务");
        card(s, t);
    }

    private static Object taskFinish(Req r) {
        User u = r.login();
        Task t = state(r.store).tasks.get((int) Store.parseLong(r.p("taskId")));
        if (t == null || !"1".equals(t.status) || !taken(r.store, t, u)) throw new Fail(1807, "任务不存在");
        if (!t.finished.add(u.id)) throw new Fail(1810, "任务已完成");
        payTask(r.store, t, u);
        return ok();
    }

    /** The owner pays a bag to a user for a manual step of the task. */
    private static Object doAward(Req r) {
        User u = r.login();
        Task t = ownTask(r, u);
        User target = r.store.user(r.p("targetUid", ""));
        if (target == null || target.id == u.id) throw new Fail(1812, "用户不存在");
        payTask(r.store, t, target);
        return ok();
    }

    /** Whether the viewer finished the task of a task card (for the card's taskFinish). */
    static boolean taskFinished(Store s, String taskId, int viewer) {
        Task t = state(s).tasks.get((int) Store.parseLong(taskId));
        return t != null && t.finished.contains(viewer);
    }

    // ---- rewards ----

    private static Object rewardList(Req r, boolean user) {
        int key = (int) Store.parseLong(r.p(user ? "targetUid" : "contentId"));
        List<Reward> list = new ArrayList<>();
        for (Reward w : state(r.store).rewards) if ((user ? w.targetUid : w.contentId) == key) list.add(w);
        Collections.reverse(list);
        List<Object> out = new ArrayList<>();
        for (Reward w : Store.page(list, w -> String.valueOf(w.id), w -> w.time, r.p("beginId"), r.p("beginTime"), r.i("rowNumber", 10))) {
            out.add(map("ID", w.id, "updateTime", fmt(w.time), "nickName", r.store.nick(w.fromUserId),
                    "desc", String.format("打赏了%d个福袋（%s元）", w.count, money(w.amount)), "headIconUrl", r.store.head(w.fromUserId)));
        }
        return ok(map("objList", out));
    }

    /** The post page's button that asks the app (bridge jsCommonBridge "reward") to reward the post. */
    static String rewardButton(Store s, Content c) {
        return "<button onclick=\"window.ilucky&&ilucky.jsCommonBridge(['reward','" + c.id + "'," + esc(js(s.nick(c.userId)))
                + "])\">打赏</button>";
    }

    private static Object reward(Req r, boolean user) {
        User u = r.login();
        User to;
        Content c = null;
        if (user) {
            to = r.store.user(r.p("targetUid", ""));
            if (to == null) throw new Fail(1101, "用户不存在");
        } else {
            c = r.store.content(r.p("contentId"));
            if (c == null || c.removed) throw new Fail(1201, "内容不存在");
            to = r.store.users.get(c.userId);
        }
        if (to.id == u.id) throw new Fail(1501, "不能打赏自己");
        int count = r.i("count", 0);
        if (count < 1 || count > 10) throw new Fail(1502, "打赏数量须为1到10");
        Reward w = new Reward();
        w.fromUserId = u.id;
        w.count = count;
        w.amount = MoneyApi.round(count * REWARD_UNIT);
        if (user) w.targetUid = to.id;
        else w.contentId = c.id;
        User target = to;
        return ok(MoneyApi.newOrder(r.store, u, w.amount, "打赏", () -> {
            w.id = r.store.nextId("reward", 1);
            w.time = System.currentTimeMillis();
            state(r.store).rewards.add(w);
            if (user) target.rewardCount++;
            MoneyApi.credit(r.store, target, w.amount, "收到打赏");
        }));
    }

    // ---- treasure ----

    private static int sold(Act a) {
        int n = 0;
        for (Share s : a.sold) n += s.count;
        return n;
    }

    /** The acts on sale, each with a join button that calls the app's bridge ilucky.join. */
    private static Object actPage(Req r) {
        String self = r.backend.url() + "community/purchaseAct/list";
        StringBuilder b = new StringBuilder("<h3>福袋夺宝</h3>");
        for (Act a : state(r.store).acts.values()) {
            int left = a.shares - sold(a);
            b.append("<div><h4>").append(esc(a.title)).append(" 第").append(a.round).append("期</h4><p>已参与")
                    .append(sold(a)).append("/").append(a.shares).append("份，每份1元，奖品")
                    .append(money(a.prize)).append("元福袋</p>");
            Integer last = a.winners.get(a.round - 1);
            if (last != null) b.append("<p>上期得主：").append(esc(r.store.nick(last))).append("</p>");
            b.append("<button onclick=\"window.ilucky&&ilucky.join(").append(esc(js(a.title))).append(",'1','1','1','")
                    .append(Math.min(10, left)).append("','").append(a.id).append("','").append(a.round).append("')\">参与夺宝</button></div>");
        }
        b.append("<script>if(window.ilucky){ilucky.setTitle('福袋夺宝');ilucky.showNavigationShare('福袋夺宝',")
                .append(esc(js(self))).append(",'1元就能赢福袋','');}</script>");
        return html("福袋夺宝", b.toString());
    }

    /** The acts the user (userid and token of the page's URL) joined. */
    private static Object myActsPage(Req r) {
        User u = r.login();
        StringBuilder b = new StringBuilder("<h3>我参与的</h3>");
        int rows = 0;
        for (Act a : state(r.store).acts.values()) {
            Map<Integer, Integer> mine = new LinkedHashMap<>();
            for (Share s : a.sold) if (s.userId == u.id) mine.merge(s.round, s.count, Integer::sum);
            for (Map.Entry<Integer, List<Share>> e : a.pastShares.entrySet()) {
                for (Share s : e.getValue()) if (s.userId == u.id) mine.merge(s.round, s.count, Integer::sum);
            }
            for (Map.Entry<Integer, Integer> e : mine.entrySet()) {
                Integer w = a.winners.get(e.getKey());
                String status = w == null ? "进行中" : w == u.id ? "已中奖" : "未中奖";
                b.append("<p>").append(esc(a.title)).append(" 第").append(e.getKey()).append("期：")
                        .append(e.getValue()).append("份，").append(status).append("</p>");
                rows++;
            }
        }
        if (rows == 0) b.append("<p>还没有参与夺宝</p>");
        return html("我参与的", b.toString());
    }

    private static Object actJoin(Req r) {
        User u = r.login();
        Act a = state(r.store).acts.get(r.p("actId"));
        if (a == null) throw new Fail(1901, "夺宝活动不存在");
        if (!String.valueOf(a.round).equals(r.p("extra"))) throw new Fail(1902, "本期夺宝已结束");
        int count = r.i("count", 0);
        if (count < 1) throw new Fail(1903, "请选择份数");
        if (count > a.shares - sold(a)) throw new Fail(1904, "剩余份数不足");
        int round = a.round;
        return ok(MoneyApi.newOrder(r.store, u, count, "福袋夺宝", () -> {
            if (a.round != round || count > a.shares - sold(a)) {
                MoneyApi.credit(r.store, u, count, "夺宝退款");
                return;
            }
            Share s = new Share();
            s.userId = u.id;
            s.round = round;
            s.count = count;
            s.time = System.currentTimeMillis();
            a.sold.add(s);
            if (sold(a) == a.shares) draw(r.store, a);
        }));
    }

    /** A sold-out round: one share wins the prize and the next round starts. */
    private static void draw(Store st, Act a) {
        int n = Store.RANDOM.nextInt(a.shares);
        for (Share s : a.sold) {
            n -= s.count;
            if (n < 0) {
                a.winners.put(a.round, s.userId);
                BagApi.award(st, st.users.get(s.userId), a.prize, "夺宝中奖");
                break;
            }
        }
        a.pastShares.put(a.round, new ArrayList<>(a.sold));
        a.sold.clear();
        a.round++;
    }

    // ---- big wheel ----

    private static Wheel wheel(Req r, User u) {
        return state(r.store).wheels.computeIfAbsent(u.id, k -> new Wheel());
    }

    /** Adds a chance within the daily limit, with its history line. */
    private static void gain(Wheel w, String title) {
        if (w.gained.getOrDefault(today(), 0) >= WHEEL_DAILY) throw new Fail(2001, "今天的转盘机会已经领满了");
        w.gained.merge(today(), 1, Integer::sum);
        w.chances++;
        w.history.add(new String[] {title, fmt(System.currentTimeMillis())});
    }

    private static Object wheelTasks(Req r) {
        User u = r.login();
        Wheel w = wheel(r, u);
        boolean created = false;
        for (Channel ch : r.store.channels.values()) if (ch.ownerId == u.id && Store.day(ch.createTime).equals(today())) created = true;
        if (created && !today().equals(w.channelTaskDay) && w.gained.getOrDefault(today(), 0) < WHEEL_DAILY) {
            w.channelTaskDay = today();
            gain(w, "完成任务：创建频道，获得1次机会");
        }
        List<Object> tasks = List.of(
                map("id", "1", "name", "每天免费抢1次机会", "type", "1", "status", today().equals(w.snatchDay) ? "0" : "1", "url", ""),
                map("id", "2", "name", "创建一个频道，得1次机会", "type", "2", "status", today().equals(w.channelTaskDay) ? "0" : "1",
                        "url", "ilucky://open?action=openCreateChannel&channelType=-1"),
                map("id", "3", "name", "花1元买1次机会", "type", "3", "status", "1", "url", ""));
        return ok(map("result", tasks, "bigWheelUrl", "static/big_wheel.htm?v=1", "bigWheelCnt", w.chances,
                "bigWheelStatus", "1", "bigWheelConfigCnt", WHEEL_DAILY));
    }

    private static Object wheelSnatch(Req r) {
        User u = r.login();
        Wheel w = wheel(r, u);
        if (today().equals(w.snatchDay)) throw new Fail(2002, "今天已经抢过了");
        gain(w, "抢到1次转盘机会");
        w.snatchDay = today();
        return ok();
    }

    private static Object wheelBuy(Req r) {
        User u = r.login();
        Wheel w = wheel(r, u);
        int count = Math.max(1, r.i("count", 1));
        if (w.gained.getOrDefault(today(), 0) + count > WHEEL_DAILY) throw new Fail(2001, "今天的转盘机会已经领满了");
        return ok(MoneyApi.newOrder(r.store, u, count * WHEEL_PRICE, "购买转盘机会", () -> {
            for (int i = 0; i < count; i++) gain(w, "购买1次转盘机会");
        }));
    }

    private static Object wheelHistory(Req r) {
        Wheel w = wheel(r, r.login());
        List<String[]> list = new ArrayList<>(w.history);
        Collections.reverse(list);
        List<Object> out = new ArrayList<>();
        for (String[] h : Store.slice(list, r.i("beginIndex", 0), r.i("rowNumber", 50))) out.add(map("title", h[0], "time", h[1]));
        return ok(map("result", out));
    }

    /** The wheel page's spin: one chance for a prize paid to the balance. */
    private static Object wheelSpin(Req r) {
        User u = r.login();
        Wheel w = wheel(r, u);
        if (w.chances <= 0) throw new Fail(2003, "没有转盘机会了");
        w.chances--;
        int i = Store.RANDOM.nextInt(WHEEL_PRIZES.length);
        double prize = WHEEL_PRIZES[i];
        if (prize > 0) BagApi.award(r.store, u, prize, "大转盘奖励");
        return ok(map("prize", money(prize), "chances", w.chances));
    }
}
