// Stands in for the app's backend server: the home feed (with its banners, operate bar, channel
// and activity cards), system messages and barrages, content details, comments, praise, sharing,
// reports, the moderation of contents, answering a Q&A or a vote and taking a task.
// A Q&A or vote is an ordinary content (mediaType 7 or 8) whose fields carry what CMContentModel
// reads (title, multiType, includePic, extendstatus, bagType, duration in seconds, items as a JSON
// array of {id, itemDesc, imageUrl, selStatus: "1" for a right answer}); a task is a content of
// mediaType 6 with taskId, text_ext1, androidDownloadUrl, remainCount. The answers and the taken
// tasks are kept here, and every row draws its counts from them.
package backend;

import backend.Backend.Fail;
import backend.Backend.Req;
import backend.Store.Channel;
import backend.Store.Comment;
import backend.Store.Content;
import backend.Store.SysMessage;
import backend.Store.User;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.Store.esc;
import static backend.Store.fmt;
import static backend.Store.home;
import static backend.Store.map;
import static backend.Store.ok;

final class FeedApi {

    /** The least prize (yuan) that the big-winning barrage announces. */
    static final double BIG_WIN = 10;
    /** How many contents a channel owner may keep on top. */
    static final int TOP_LIMIT = 3;

    static void register(Backend b) {
        b.on("community/home", FeedApi::feed);
        b.on("user/recommend_act", r -> home(new ArrayList<>(r.store.activities.subList(0, Math.min(3, r.store.activities.size())))));
        b.on("community/home/info", FeedApi::homeInfo);
        b.on("user/recommend/hit", r -> {
            r.store.record("recommend/hit", r.params);
            return ok();
        });
        b.on("system/messages", FeedApi::messages);
        b.on("system/awardMessages", FeedApi::awardMessages);
        b.on("community/content/info", FeedApi::contentInfo);
        b.on("community/comment/list", r -> ok(map("result", comments(r, r.p("beginTime"), r.i("rowNumber", 20)))));
        b.on("community/comment/add", FeedApi::addComment);
        b.on("community/praise/submit", r -> praise(r, true));
        b.on("community/praise/remove", r -> praise(r, false));
        b.on("community/share/link", FeedApi::shareLink);
        b.on("community/share", FeedApi::share);
        b.on("community/share/page", FeedApi::sharePage);
        b.on("community/submitIllegalMessage", FeedApi::report);
        b.on("community/removeChannelContent", FeedApi::removeContent);
        b.on("community/setContentToTop", r -> top(r, true));
        b.on("community/delContentToTop", r -> top(r, false));
        b.on("community/extend/join", FeedApi::extendJoin);
        b.on("community/extend/publish", FeedApi::extendPublish);
        b.on("community/task/join", FeedApi::taskJoin);
        b.on("community/task/share", FeedApi::taskShare);
        b.store.newData("system/messages/0", u -> visible(b.store, u, "0"), m -> m.time);
        b.store.newData("system/messages/1", u -> visible(b.store, u, "1"), m -> m.time);
        b.store.newData.put("system/messages/2", (u, flag) -> {
            int unread = 0;
            for (Store.Pm p : b.store.pms) if (p.to == u.id && !p.read && !p.removedFor.contains(u.id)) unread++;
            return new String[] {flag, String.valueOf(unread)};
        });
    }

    /** A card of the home feed that is not a content: a recommended app (banner) or an activity. */
    static final class Card {
        int id;
        long time;
        /** The fields the seed gave it (title, text, imageUrl, mediaUrl, appUrl, screenshot...). */
        final Map<String, Object> f = new LinkedHashMap<>();
    }

    /** The feed state of one server. */
    static final class State {
        final List<Card> apps = new ArrayList<>();
        final List<Card> activities = new ArrayList<>();
        /** contentId to the users who answered it and the item ids each chose. */
        final Map<Integer, Map<Integer, List<String>>> answers = new HashMap<>();
        /** contentId to how many right answers of a rewarded Q&A took a share of its reward. */
        final Map<Integer, Integer> rewarded = new HashMap<>();
        /** taskId to the users who took the task. */
        final Map<String, Set<Integer>> taskJoins = new HashMap<>();
        /** Viewer to the last row ("type:id") of the recommended page served to them. */
        final Map<Integer, String> recommendEnd = new HashMap<>();
    }

    static State state(Store s) {
        return s.area(State.class, State::new);
    }

    /** Loads the seed's homeApps and homeActivities (called by Store.loadSeed, {base} already replaced). */
    static void seed(Store store, JsonObject s, long now) {
        State st = state(store);
        for (String kind : new String[] {"homeApps", "homeActivities"}) {
            if (!s.has(kind)) continue;
            for (JsonElement e : s.getAsJsonArray(kind)) {
                JsonObject o = e.getAsJsonObject();
                Card c = new Card();
                c.id = store.nextId("homeCard", 5001);
                c.time = now - 60000L * (o.has("minutesAgo") ? o.get("minutesAgo").getAsLong() : 0);
                for (Map.Entry<String, JsonElement> f : o.entrySet()) {
                    if (f.getValue().isJsonArray()) {
                        List<String> list = new ArrayList<>();
                        for (JsonElement x : f.getValue().getAsJsonArray()) list.add(x.getAsString());
                        c.f.put(f.getKey(), list);
                    } else {
                        c.f.put(f.getKey(), f.getValue().getAsString());
                    }
                }
                ("homeApps".equals(kind) ? st.apps : st.activities).add(c);
            }
        }
    }

    /** One row of the merged home list: a content (type 2), a recommended channel (1) or an activity (3). */
    private static final class Entry {
        final String type;
        final int id;
        final long time;

        Entry(String type, int id, long time) {
            this.type = type;
            this.id = id;
            this.time = time;
        }

        String key() {
            return type + ":" + id;
        }
    }

    private static final Comparator<Entry> NEWEST = Comparator.comparingLong((Entry e) -> e.time / 1000)
            .thenComparing(e -> e.type).thenComparingInt(e -> e.id).reversed();

    /**
     * community/home. isRecommend 1: the banners, the operate bar, then the first page of the merged
     * list (contents, recommended channels, activities, newest first); the server remembers where that
     * page ended, and the first pull-up after it (isRecommend 0, no cursor) goes on from there. Later
     * pages follow the last row (type, beginId, beginTime). A search (q) lists the contents whose text,
     * channel or author holds q. A session token the server does not know gets code -98.
     */
    private static Object feed(Req r) {
        if (r.p("token") != null && r.user() == null) return kicked();
        Store store = r.store;
        State st = state(store);
        String q = r.p("q");
        int viewer = r.viewerId();
        int rows = r.i("rowNumber", 20);
        boolean recommend = "1".equals(r.p("isRecommend"));
        List<Entry> all = new ArrayList<>();
        for (Content c : store.contents.values()) {
            if (c.removed) continue;
            if (q != null) {
                Channel ch = store.channels.get(c.channelId);
                String hay = c.f.getOrDefault("text", "") + " " + c.f.getOrDefault("title", "") + " " + ch.name + " " + store.nick(c.userId);
                if (!hay.contains(q)) continue;
            }
            all.add(new Entry("2", c.id, c.time));
        }
        if (q == null) {
            for (Channel ch : store.channels.values()) if (ch.recommend) all.add(new Entry("1", ch.id, ch.updateTime));
            for (Card a : st.activities) all.add(new Entry("3", a.id, a.time));
        }
        all.sort(NEWEST);
        int from = 0;
        String after = r.p("beginId") == null ? null : r.p("type", "2") + ":" + r.p("beginId");
        if (after == null && !recommend && q == null && r.p("type") != null) after = st.recommendEnd.get(viewer);
        if (after != null) {
            from = -1;
            for (int i = 0; i < all.size() && from < 0; i++) if (all.get(i).key().equals(after)) from = i + 1;
        }
        if (from < 0) {
            // the row of the cursor is gone: go on from its time
            long t = Store.parseTime(r.p("beginTime")) / 1000;
            from = all.size();
            for (int i = 0; i < all.size(); i++) {
                if (all.get(i).time / 1000 < t) {
                    from = i;
                    break;
                }
            }
        }
        List<Entry> page = all.subList(Math.min(from, all.size()), Math.min(all.size(), from + rows));
        List<Map<String, Object>> out = new ArrayList<>();
        if (recommend && q == null) {
            for (Card a : st.apps) out.add(appRow(a));
            out.add(map("id", "0", "type", "22", "viewType", 22, "comments", new ArrayList<>()));
            if (!page.isEmpty()) st.recommendEnd.put(viewer, page.get(page.size() - 1).key());
        }
        for (Entry e : page) out.add(row(store, e.type, e.id, viewer));
        return home(map("serverTime", String.valueOf(System.currentTimeMillis()), "arcCommunityRecommendList", out));
    }

    /** The home answer to a session this server does not know (ended, or taken over by another login): code -98. */
    private static Object kicked() {
        return map("code", -98, "resultMessage", "登录已失效，请重新登录", "retCode", 1001, "retMessage", "登录已失效，请重新登录", "detail", map());
    }

    private static Map<String, Object> row(Store store, String type, int id, int viewer) {
        if ("1".equals(type)) return channelRow(store, store.channels.get(id), viewer);
        if ("3".equals(type)) {
            for (Card a : state(store).activities) if (a.id == id) return activityRow(a);
        }
        return store.contentRow(store.contents.get(id), viewer);
    }

    /** A recommended channel as the home channel card (viewType 23) reads it. */
    private static Map<String, Object> channelRow(Store store, Channel ch, int viewer) {
        List<Content> cs = store.contentsOf(ch.id);
        return map("id", ch.id, "contentId", ch.id, "type", "1", "viewType", 23, "channelId", ch.id, "channelName", ch.name,
                "channelType", ch.type, "nickname", ch.name, "headIconUrl", ch.iconUrl, "channelIconUrl", ch.iconUrl,
                "imageUrl", ch.pic.isEmpty() ? ch.iconUrl : ch.pic, "text", ch.desc, "updateTime", fmt(ch.updateTime),
                "priority", "0", "subscribed", ch.subscribers.containsKey(viewer) ? "1" : "0",
                "greatN", ch.subscribers.size(), "commentN", cs.size(), "shareN", 0, "comments", new ArrayList<>());
    }

    /** An activity card (viewType 24): its picture and link. */
    private static Map<String, Object> activityRow(Card a) {
        Map<String, Object> m = map("id", a.id, "contentId", a.id, "type", "3", "viewType", 24, "updateTime", fmt(a.time),
                "priority", "0", "comments", new ArrayList<>());
        for (String k : new String[] {"title", "text", "text_ext1", "mediaUrl", "imageUrl", "recommendIconUrl"}) m.put(k, a.f.get(k));
        return m;
    }

    /** A recommended app as the banner (viewType 21) reads it: mapContent as CMContentModel.fromAppContent keeps it. */
    private static Map<String, Object> appRow(Card a) {
        Map<String, Object> content = map("appId", a.id, "type", "4", "screenshot", a.f.get("screenshot"), "appUrl", a.f.get("appUrl"),
                "recommendIconUrl", a.f.get("recommendIconUrl"), "appDownloadUrl", a.f.get("appDownloadUrl"));
        return map("id", a.id, "contentId", a.id, "type", "4", "viewType", 21, "nickname", a.f.get("name"), "text", a.f.get("desc"),
                "headIconUrl", a.f.get("iconUrl"), "imageUrl", ((List<?>) a.f.get("screenshot")).get(0), "updateTime", fmt(a.time),
                "mapContent", content, "comments", new ArrayList<>());
    }

    /**
     * One home row again (HomeActivity.reloadPostion): the row as the feed gives it, with the keys
     * of the older home item beside it (img, nick, head, content, createTime, favor; comments carry
     * both sets of keys).
     */
    private static Object homeInfo(Req r) {
        if (r.p("token") != null && r.user() == null) return kicked();
        Store store = r.store;
        int viewer = r.viewerId();
        Content c = store.content(r.p("recommendId"));
        Map<String, Object> m;
        if (c != null) {
            m = store.contentRow(c, viewer);
            List<Object> cs = new ArrayList<>();
            for (Comment k : store.commentsOf("2:" + c.id)) {
                Map<String, Object> row = store.commentRow(k);
                row.putAll(map("id", k.id, "content", k.text, "nick", store.nick(k.userId), "createTime", fmt(k.time), "type", "0"));
                cs.add(row);
            }
            m.put("comments", cs);
            m.putAll(map("img", c.f.get("imageUrl"), "thumbUrl", c.f.get("imageUrl"), "topicName", m.get("channelName"),
                    "nick", m.get("nickname"), "head", m.get("headIconUrl"), "content", m.get("text"), "shortContent", m.get("text"),
                    "createTime", m.get("updateTime"), "favor", m.get("greatN")));
        } else if (store.channel(r.p("recommendId", "")) != null) {
            m = channelRow(store, store.channel(r.p("recommendId")), viewer);
        } else {
            m = null;
            for (Card a : state(store).activities) if (String.valueOf(a.id).equals(r.p("recommendId"))) m = activityRow(a);
        }
        if (m == null) return map("code", 0, "resultMessage", "内容不存在", "retCode", 1201, "retMessage", "内容不存在", "detail", map());
        return home(m);
    }

    /**
     * messageType 0: system messages; 1: messages about the user's own contents; 2: winnings (the
     * prizes BagApi.award paid); 3: recent comments. detail.result is the Messages tab's list (paged by beginId),
     * result is the home barrage list (ids above maxId).
     */
    private static Object messages(Req r) {
        String type = r.p("messageType", "0");
        User u = r.user();
        List<Object> barrage = new ArrayList<>();
        List<Object> list = new ArrayList<>();
        long newest = Store.parseLong(r.p("cursorTime"));
        long cursor = newest;
        int maxId = r.i("maxId", 0);
        if ("2".equals(type)) {
            barrage.addAll(winnings(r, 0, false));
        } else if ("3".equals(type)) {
            List<Comment> cs = new ArrayList<>(r.store.comments);
            cs.sort((a, b) -> b.id - a.id);
            for (Comment k : cs) {
                if (k.id <= maxId || barrage.size() >= 20) break;
                barrage.add(map("id", k.id, "text", r.store.nick(k.userId) + ": " + k.text, "bigFont", "0", "color", "#FFFFFF",
                        "isBigwinning", false));
            }
        } else if ("0".equals(type) || "1".equals(type)) {
            List<SysMessage> ms = visible(r.store, u, type);
            for (SysMessage m : ms) {
                if (m.id > maxId && barrage.size() < 20) {
                    barrage.add(map("id", m.id, "text", m.message, "bigFont", "0", "color", "#FFFFFF", "isBigwinning", false));
                }
                newest = Math.max(newest, m.time);
            }
            for (SysMessage m : Store.page(ms, m -> String.valueOf(m.id), m -> m.time, r.p("beginId"), null, r.i("rowNumber", 10))) {
                Channel ch = r.store.channels.get(m.channelId);
                User from = r.store.users.get(m.fromUid);
                list.add(map("ID", m.id, "title", m.title, "message", m.message, "time", fmt(m.time),
                        "isNew", m.time > cursor ? "1" : "0", "msgType", m.msgType,
                        "msg", from != null && m.message.startsWith(from.nickName) ? m.message.substring(from.nickName.length()) : m.message,
                        "fromUid", from == null ? null : from.id, "fromUn", from == null ? null : from.nickName,
                        "channelId", ch == null ? null : ch.id, "contentId", m.contentId == 0 ? null : m.contentId,
                        "channelType", ch == null ? null : ch.type, "channelName", ch == null ? null : ch.name));
            }
        }
        Map<String, Object> answer = home(barrage);
        answer.put("detail", map("result", list, "cursorTime", String.valueOf(newest)));
        return answer;
    }

    private static List<SysMessage> visible(Store store, User u, String type) {
        List<SysMessage> out = new ArrayList<>();
        for (SysMessage m : store.messages) {
            if (!m.messageType.equals(type)) continue;
            if (m.toUserId != 0 && (u == null || m.toUserId != u.id)) continue;
            out.add(m);
        }
        out.sort((a, b) -> b.id - a.id);
        return out;
    }

    /** The winning barrages: the prizes paid by BagApi.award (treasure wins, wheel prizes...) above maxId, of at least min yuan. */
    private static List<Map<String, Object>> winnings(Req r, double min, boolean big) {
        List<Map<String, Object>> out = new ArrayList<>();
        int maxId = r.i("maxId", 0);
        for (BagApi.ActBag a : BagApi.state(r.store).actBags) {
            if (a.id <= maxId || a.amount < min || out.size() >= 20) continue;
            out.add(map("id", a.id, "text", r.store.nick(a.userId) + " " + a.title + " " + MoneyApi.money(a.amount) + "福钱",
                    "bigFont", big ? "1" : "0", "color", "#FFFFFF", "isBigwinning", big));
        }
        return out;
    }

    /** The big-winning barrage: the first prize of at least BIG_WIN yuan above maxId, else none. */
    private static Object awardMessages(Req r) {
        List<Map<String, Object>> big = winnings(r, BIG_WIN, true);
        return home(big.isEmpty() ? null : big.get(0));
    }

    private static Content content(Req r, String param) {
        Content c = r.store.content(r.p(param));
        if (c == null) throw new Fail(1201, "内容不存在");
        return c;
    }

    private static Object contentInfo(Req r) {
        return ok(map("contentInfo", r.store.contentRow(content(r, "contentId"), r.viewerId())));
    }

    private static List<Object> comments(Req r, String beginTime, int rows) {
        String key = r.p("type", "2") + ":" + r.p("contentId");
        List<Object> out = new ArrayList<>();
        for (Comment k : Store.page(r.store.commentsOf(key), k -> String.valueOf(k.id), k -> k.time, null, beginTime, rows)) {
            out.add(map("ID", k.id, "userId", k.userId, "nickname", r.store.nick(k.userId), "headIconUrl", r.store.head(k.userId),
                    "commentText", k.text, "commentTime", fmt(k.time)));
        }
        return out;
    }

    private static Object addComment(Req r) {
        User u = r.login();
        Content c = content(r, "contentId");
        String text = r.need("commentText", "评论内容不能为空").trim();
        if (text.isEmpty()) throw new Fail(1202, "评论内容不能为空");
        Channel ch = r.store.channels.get(c.channelId);
        if (r.store.muted(ch, u.id) != null) throw new Fail(1304, "您已被禁言");
        Comment k = new Comment();
        k.id = r.store.nextId("comment", 1);
        k.key = r.p("type", "2") + ":" + c.id;
        k.userId = u.id;
        k.text = text;
        k.time = System.currentTimeMillis();
        r.store.comments.add(k);
        notifyOwner(r.store, c, u, "1", "评论了你的内容：" + text);
        return ok(map("result", comments(r, null, 20)));
    }

    /** A "mine" message (messageType 1) to the content's author about what another user did. */
    static void notifyOwner(Store store, Content c, User actor, String msgType, String msg) {
        if (c.userId == actor.id) return;
        SysMessage m = new SysMessage();
        m.id = store.nextId("message", 1);
        m.messageType = "1";
        m.toUserId = c.userId;
        m.fromUid = actor.id;
        m.channelId = c.channelId;
        m.contentId = c.id;
        m.msgType = msgType;
        m.title = "1".equals(msgType) ? "新评论" : "新的赞";
        m.message = actor.nickName + msg;
        m.time = System.currentTimeMillis();
        store.messages.add(m);
    }

    private static Object praise(Req r, boolean on) {
        User u = r.login();
        Content c = content(r, "contentId");
        if (on && c.praises.add(u.id)) notifyOwner(r.store, c, u, "2", "赞了你的内容");
        if (!on) c.praises.remove(u.id);
        return ok(map("attentionCount", c.praises.size()));
    }

    /** The title, text, picture and link of a shared card: a content (type 2), a channel (1), an activity (3) or an app (4). */
    private static Object shareLink(Req r) {
        String type = r.p("type", "2");
        if ("1".equals(type)) {
            Channel ch = ChannelApi.channel(r, "contentId");
            return ok(map("title", ch.name, "desc", ch.desc, "imgUrl", ch.iconUrl,
                    "link", r.backend.url() + "community/share/page?type=1&contentId=" + ch.id));
        }
        if ("3".equals(type) || "4".equals(type)) {
            for (Card a : "3".equals(type) ? state(r.store).activities : state(r.store).apps) {
                if (String.valueOf(a.id).equals(r.p("contentId"))) {
                    boolean app = "4".equals(type);
                    return ok(map("title", a.f.get(app ? "name" : "title"), "desc", a.f.get(app ? "desc" : "text"),
                            "imgUrl", app ? ((List<?>) a.f.get("screenshot")).get(0) : a.f.get("imageUrl"),
                            "link", a.f.get(app ? "appUrl" : "mediaUrl")));
                }
            }
            throw new Fail(1201, "内容不存在");
        }
        Content c = content(r, "contentId");
        Channel ch = r.store.channels.get(c.channelId);
        String img = c.f.getOrDefault("imageUrl", ch.iconUrl);
        return ok(map("title", ch.name, "desc", c.f.getOrDefault("text", ""), "imgUrl", img,
                "link", r.backend.url() + "community/share/page?type=2&contentId=" + c.id));
    }

    /** A finished share: the content's share count goes up (other kinds of share are only recorded). */
    private static Object share(Req r) {
        r.store.record("share", r.params);
        if ("2".equals(r.p("type"))) content(r, "contentId").shareN++;
        return ok();
    }

    /** The page a shared link opens: a content (type 2) or a channel (1). */
    private static Object sharePage(Req r) {
        String html, title;
        if ("1".equals(r.p("type"))) {
            Channel ch = ChannelApi.channel(r, "contentId");
            title = ch.name;
            html = "<h3>" + esc(ch.name) + "</h3><p>" + esc(ch.desc) + "</p>";
        } else {
            Content c = content(r, "contentId");
            Channel ch = r.store.channels.get(c.channelId);
            title = ch.name;
            String img = c.f.containsKey("imageUrl") ? "<img src=\"" + esc(c.f.get("imageUrl")) + "\" style=\"max-width:100%\">" : "";
            html = "<h3>" + esc(ch.name) + "</h3><p>" + esc(r.store.nick(c.userId)) + "</p><p>" + esc(c.f.getOrDefault("text", ""))
                    + "</p>" + img + ExtrasApi.rewardButton(r.store, c);
        }
        return Store.html(title, html);
    }

    private static Object report(Req r) {
        User u = r.login();
        content(r, "id");
        Map<String, String> rec = new java.util.HashMap<>(r.params);
        rec.put("reporter", String.valueOf(u.id));
        r.store.record("report", rec);
        return ok();
    }

    /** The author, or the owner of the channel, removes a content. */
    private static Object removeContent(Req r) {
        User u = r.login();
        Content c = content(r, "channelContentId");
        Channel ch = r.store.channels.get(c.channelId);
        if (c.userId != u.id && ch.ownerId != u.id) throw new Fail(1203, "只能删除自己的内容");
        c.removed = true;
        return ok();
    }

    private static Object top(Req r, boolean on) {
        User u = r.login();
        Content c = content(r, "contentId");
        Channel ch = r.store.channels.get(c.channelId);
        if (ch.ownerId != u.id) throw new Fail(1204, "只有频道主可以置顶");
        int tops = 0;
        for (Content x : r.store.contentsOf(ch.id)) if (x.top && x != c) tops++;
        if (on && tops >= TOP_LIMIT) throw new Fail(1205, "置顶数量已达上限");
        c.top = on;
        return ok(map("total_cnt", TOP_LIMIT, "top_cnt", tops + (on ? 1 : 0)));
    }

    // ---- Q&A, votes and tasks on the cards ----

    static boolean isExtend(Content c) {
        String t = c.f.get("mediaType");
        return "7".equals(t) || "8".equals(t);
    }

    /** The stored items of a Q&A or vote, each with an id (its own, else its sortNo, else its place). */
    static List<JsonObject> items(Content c) {
        List<JsonObject> out = new ArrayList<>();
        JsonArray arr;
        try {
            arr = JsonParser.parseString(c.f.getOrDefault("items", "[]")).getAsJsonArray();
        } catch (Exception e) {
            return out;
        }
        for (JsonElement e : arr) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            if (!o.has("id")) o.addProperty("id", o.has("sortNo") ? o.get("sortNo").getAsString() : String.valueOf(out.size() + 1));
            out.add(o);
        }
        return out;
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    /** Seconds a vote still runs (duration counts from the post), or 0 when it has no end. */
    static long remaining(Content c) {
        long d = Store.parseLong(c.f.get("duration"));
        return d <= 0 ? 0 : Math.max(0, d - (System.currentTimeMillis() - c.time) / 1000);
    }

    /**
     * The Q&A/vote and task fields of a content row for the viewer (called by Store.contentRow): the
     * items with their counts, the viewer's choice (selStatus) once they answered, the number who
     * answered, the seconds left; under both the keys fromChannelListMap reads (items, joinCount)
     * and the field names Gson fills on the home list (optionModelList, joinNumber, voteCount).
     */
    static void extendFields(Store store, Content c, int viewer, Map<String, Object> m) {
        if (isExtend(c)) {
            for (String k : new String[] {"extendId", "title", "multiType", "includePic", "remainAmount", "orderAmount", "tradeNo",
                    "text_ext1", "remainCount", "bagType"}) {
                if (c.f.containsKey(k)) m.put(k, c.f.get(k));
            }
            m.put("extendstatus", c.f.getOrDefault("extendstatus", "1"));
            Map<Integer, List<String>> answers = state(store).answers.getOrDefault(c.id, Collections.emptyMap());
            List<String> mine = answers.get(viewer);
            List<Map<String, Object>> items = new ArrayList<>();
            int votes = 0;
            for (JsonObject o : items(c)) {
                String id = str(o, "id");
                int n = 0;
                for (List<String> chosen : answers.values()) if (chosen.contains(id)) n++;
                votes += n;
                items.add(map("id", id, "itemDesc", str(o, "itemDesc"), "imageUrl", str(o, "imageUrl"), "number", n,
                        "selStatus", mine != null && mine.contains(id) ? "1" : "0"));
            }
            m.put("items", items);
            m.put("optionModelList", items);
            m.put("voteCount", votes);
            m.put("extendJoin", mine != null ? "1" : "0");
            m.put("joinCount", answers.size());
            m.put("joinNumber", answers.size());
            m.put("duration", "8".equals(c.f.get("mediaType")) ? remaining(c) : Store.parseLong(c.f.get("duration")));
        } else if ("6".equals(c.f.get("mediaType"))) {
            for (String k : new String[] {"taskId", "text_ext1", "bagType", "androidDownloadUrl", "remainCount"}) {
                if (c.f.containsKey(k)) m.put(k, c.f.get(k));
            }
            m.put("taskFinish", ExtrasApi.taskFinished(store, c.f.get("taskId"), viewer) ? "1" : "0");
        }
    }

    /**
     * community/extend/join: type 1 answers a Q&A (resultType "1" when the chosen items are exactly
     * its right answers; a right answer to a rewarded one is paid a share), type 2 votes. One answer
     * per user; a Q&A must be published, a vote still open.
     */
    private static Object extendJoin(Req r) {
        User u = r.login();
        Content c = content(r, "contentId");
        if (!isExtend(c)) throw new Fail(1210, "该内容不是问答或投票");
        boolean qa = "7".equals(c.f.get("mediaType"));
        if (qa && "0".equals(c.f.get("extendstatus"))) throw new Fail(1211, "此问答还没有发布，不能回答");
        if (!qa && Store.parseLong(c.f.get("duration")) > 0 && remaining(c) == 0) throw new Fail(1212, "投票已结束");
        Map<Integer, List<String>> answers = state(r.store).answers.computeIfAbsent(c.id, k -> new LinkedHashMap<>());
        if (answers.containsKey(u.id)) throw new Fail(1213, qa ? "您已经回答过了" : "您已经投过票了");
        Set<String> ids = new HashSet<>();
        Set<String> right = new HashSet<>();
        for (JsonObject o : items(c)) {
            ids.add(str(o, "id"));
            if ("1".equals(str(o, "selStatus"))) right.add(str(o, "id"));
        }
        Set<String> chosen = new LinkedHashSet<>();
        try {
            for (JsonElement e : JsonParser.parseString(r.need("items", "请选择答案")).getAsJsonArray()) {
                chosen.add(e.getAsJsonObject().get("id").getAsString());
            }
        } catch (Fail f) {
            throw f;
        } catch (Exception e) {
            throw new Fail(1000, "参数错误");
        }
        if (chosen.isEmpty() || !ids.containsAll(chosen)) throw new Fail(1214, "请选择答案");
        if (chosen.size() > 1 && !"2".equals(c.f.get("multiType"))) throw new Fail(1215, "只能选择一项");
        answers.put(u.id, new ArrayList<>(chosen));
        boolean correct = qa && chosen.equals(right);
        long remain = Store.parseLong(c.f.get("remainCount"));
        if (correct && !"0".equals(c.f.getOrDefault("bagType", "0")) && remain > 0) {
            // a rewarded Q&A: each right answer takes one share of the paid reward while shares remain
            int given = state(r.store).rewarded.merge(c.id, 1, Integer::sum) - 1;
            double share = Math.floor(Double.parseDouble(c.f.getOrDefault("orderAmount", "0")) / (remain + given) * 100) / 100;
            c.f.put("remainCount", String.valueOf(remain - 1));
            MoneyApi.credit(r.store, u, share, "问答奖励");
        }
        return ok(map("resultType", correct ? "1" : "0"));
    }

    /** The author publishes a Q&A kept back (extendstatus 0) once its reward order (tradeNo) is paid. */
    private static Object extendPublish(Req r) {
        User u = r.login();
        Content c = content(r, "contentId");
        if (!isExtend(c)) throw new Fail(1210, "该内容不是问答或投票");
        if (c.userId != u.id) throw new Fail(1216, "只能发布自己的问答");
        if (c.f.get("tradeNo") != null && !MoneyApi.isPaid(r.store, c.f.get("tradeNo"))) throw new Fail(1217, "请先支付问答奖励");
        c.f.put("extendstatus", "1");
        return ok();
    }

    /** The post of the task the request names (taskId). */
    private static Content taskPost(Req r) {
        String taskId = r.need("taskId", "任务不存在");
        for (Content c : r.store.contents.values()) if (!c.removed && taskId.equals(c.f.get("taskId"))) return c;
        throw new Fail(1220, "任务不存在");
    }

    /** community/task/share: the link a finished task is shared with (the page of its post). */
    private static Object taskShare(Req r) {
        r.login();
        return ok(map("shareUrl", r.backend.url() + "community/share/page?type=2&contentId=" + taskPost(r).id));
    }

    /** community/task/join: the user takes the task of a task post while rewards remain (ExtrasApi reads taskJoins). */
    private static Object taskJoin(Req r) {
        User u = r.login();
        Content task = taskPost(r);
        if (Store.parseLong(task.f.get("remainCount")) <= 0) throw new Fail(1221, "奖励已发完");
        state(r.store).taskJoins.computeIfAbsent(task.f.get("taskId"), k -> new LinkedHashSet<>()).add(u.id);
        return ok();
    }
}
