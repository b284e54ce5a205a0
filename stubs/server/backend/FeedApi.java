// Stands in for the app's backend server: the home feed, system messages and barrages, content
// details, comments, praise, sharing, reports and the moderation of contents.
package backend;

import backend.Backend.Fail;
import backend.Backend.Raw;
import backend.Backend.Req;
import backend.Store.Channel;
import backend.Store.Comment;
import backend.Store.Content;
import backend.Store.SysMessage;
import backend.Store.User;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static backend.Store.fmt;
import static backend.Store.home;
import static backend.Store.map;
import static backend.Store.ok;

final class FeedApi {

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
        b.store.newData.put("system/messages/0", (u, flag) -> newMessages(b.store, u, "0", flag));
        b.store.newData.put("system/messages/1", (u, flag) -> newMessages(b.store, u, "1", flag));
        b.store.newData.put("system/messages/2", (u, flag) -> {
            int unread = 0;
            for (Store.Pm p : b.store.pms) if (p.to == u.id && !p.read && !p.removedFor.contains(u.id)) unread++;
            return new String[] {flag, String.valueOf(unread)};
        });
    }

    /** Every content of every channel, newest first (tops of a channel are not lifted here), paged by updateTime/id. */
    private static Object feed(Req r) {
        String q = r.p("q");
        int viewer = r.viewerId();
        List<Content> all = new ArrayList<>();
        for (Content c : r.store.contents.values()) {
            if (c.removed) continue;
            if (q != null) {
                Channel ch = r.store.channels.get(c.channelId);
                String hay = c.f.getOrDefault("text", "") + " " + ch.name + " " + r.store.nick(c.userId);
                if (!hay.contains(q)) continue;
            }
            all.add(c);
        }
        all.sort(Store.NEWEST_CONTENT);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Content c : Store.page(all, c -> String.valueOf(c.id), c -> c.time, r.p("beginId"), r.p("beginTime"), r.i("rowNumber", 20))) {
            rows.add(r.store.contentRow(c, viewer));
        }
        return home(map("serverTime", String.valueOf(System.currentTimeMillis()), "arcCommunityRecommendList", rows));
    }

    /** One home row again, under the keys HomeActivity.reloadPostion reads. */
    private static Object homeInfo(Req r) {
        Content c = r.store.content(r.p("recommendId"));
        if (c == null) return Store.map("code", 0, "resultMessage", "内容不存在", "retCode", 1201, "retMessage", "内容不存在", "detail", map());
        Channel ch = r.store.channels.get(c.channelId);
        List<Object> cs = new ArrayList<>();
        for (Comment k : r.store.commentsOf("2:" + c.id)) {
            cs.add(map("id", k.id, "content", k.text, "nick", r.store.nick(k.userId), "createTime", fmt(k.time), "type", "0"));
        }
        return home(map("type", "2", "id", c.id, "img", c.f.getOrDefault("imageUrl", ""), "thumbUrl", c.f.getOrDefault("imageUrl", ""),
                "title", ch.name, "topicName", ch.name, "nick", r.store.nick(c.userId), "head", r.store.head(c.userId),
                "content", c.f.getOrDefault("text", ""), "shortContent", c.f.getOrDefault("text", ""),
                "createTime", fmt(c.time), "favor", c.praises.size(), "comments", cs));
    }

    /**
     * messageType 0: system messages; 1: messages about the user's own contents; 2: winnings (none
     * are kept here); 3: recent comments. detail.result is the Messages tab's list (paged by beginId),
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
        if ("3".equals(type)) {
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
                        "isNew", m.time > cursor ? "1" : "0", "msgType", m.msgType, "msg", m.message,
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

    private static String[] newMessages(Store store, User u, String type, String flag) {
        long since = Store.parseLong(flag);
        int n = 0;
        for (SysMessage m : visible(store, u, type)) if (m.time > since) n++;
        return new String[] {flag, String.valueOf(n)};
    }

    /** The big-winning barrage: no winnings are kept here, so there is none. */
    private static Object awardMessages(Req r) {
        return home(null);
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

    private static Object shareLink(Req r) {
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

    /** The page a shared link opens. */
    private static Object sharePage(Req r) {
        Content c = content(r, "contentId");
        Channel ch = r.store.channels.get(c.channelId);
        String img = c.f.containsKey("imageUrl") ? "<img src=\"" + esc(c.f.get("imageUrl")) + "\" style=\"max-width:100%\">" : "";
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(ch.name) + "</title></head><body>"
                + "<h3>" + esc(ch.name) + "</h3><p>" + esc(r.store.nick(c.userId)) + "</p><p>" + esc(c.f.getOrDefault("text", ""))
                + "</p>" + img + "</body></html>";
        return new Raw(200, "text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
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
}
