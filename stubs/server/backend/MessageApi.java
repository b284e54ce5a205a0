// Stands in for the app's backend server: private messages between users (conversations,
// sending, removing, revoking, unread counts), and links shared to users by private message.
package backend;

import backend.Backend.Fail;
import backend.Backend.Req;
import backend.Store.Pm;
import backend.Store.User;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Store.fmt;
import static backend.Store.map;
import static backend.Store.ok;

final class MessageApi {

    /** Messages per page of a conversation. */
    static final int PAGE = 20;
    /** The type a revoked message takes. */
    static final String REVOKED = "8";
    /** Users one link share may reach at once, and batch shares a user may make a day. */
    static final int SHARE_LIMIT = 30, SHARE_BATCHES = 3;

    static void register(Backend b) {
        b.on("community/message/user/list", MessageApi::conversations);
        b.on("community/message/list", MessageApi::list);
        b.on("community/message/send", MessageApi::send);
        b.on("community/message/remove", MessageApi::remove);
        b.on("community/message/revoke", MessageApi::revoke);
        b.on("community/shareActPackageToIMConfig", r -> ok(map("result", map(
                "remainingCount", Math.max(0, SHARE_BATCHES - batchSharesToday(r, r.login())), "limitUserCount", SHARE_LIMIT))));
        b.on("community/shareActPackageToIM", MessageApi::shareToIM);
    }

    private static boolean visible(Pm p, int userId) {
        return (p.from == userId || p.to == userId) && !p.removedFor.contains(userId);
    }

    /** One row per peer: the last message and the count of unread ones, the latest conversation first. */
    private static Object conversations(Req r) {
        User u = r.login();
        Map<Integer, Pm> last = new LinkedHashMap<>();
        Map<Integer, Integer> unread = new LinkedHashMap<>();
        for (int i = r.store.pms.size() - 1; i >= 0; i--) {
            Pm p = r.store.pms.get(i);
            if (!visible(p, u.id)) continue;
            int peer = p.from == u.id ? p.to : p.from;
            last.putIfAbsent(peer, p);
            if (p.to == u.id && !p.read) unread.merge(peer, 1, Integer::sum);
        }
        List<Object> rows = new ArrayList<>();
        for (Map.Entry<Integer, Pm> e : last.entrySet()) {
            Pm p = e.getValue();
            rows.add(map("userId", e.getKey(), "nickName", r.store.nick(e.getKey()), "headIconUrl", r.store.head(e.getKey()),
                    "createTime", fmt(p.time), "unReadCount", unread.getOrDefault(e.getKey(), 0),
                    "message", p.message, "type", p.type, "fdComment", p.fdComment));
        }
        return ok(map("userMessageList", rows));
    }

    /** A conversation with fromUserId, oldest first: the latest page, or the page before beginId. Marks it read. */
    private static Object list(Req r) {
        User u = r.login();
        int peer = r.i("fromUserId", -1);
        int before = r.i("beginId", Integer.MAX_VALUE);
        List<Pm> all = new ArrayList<>();
        for (Pm p : r.store.pms) {
            if (visible(p, u.id) && (p.from == peer || p.to == peer) && p.id < before) all.add(p);
        }
        List<Object> rows = new ArrayList<>();
        for (Pm p : all.subList(Math.max(0, all.size() - PAGE), all.size())) {
            if (p.to == u.id) p.read = true;
            rows.add(map("ID", p.id, "userId", p.from, "nickName", r.store.nick(p.from), "headIconUrl", r.store.head(p.from),
                    "message", p.message, "createTime", fmt(p.time), "type", p.type, "media", p.media,
                    "duration", p.duration == null ? "0" : p.duration, "fdComment", p.fdComment, "fdUrl", p.fdUrl,
                    "mediathumb", p.mediathumb, "title", p.title));
        }
        return ok(map("messageList", rows));
    }

    private static Object send(Req r) {
        User u = r.login();
        User to = r.store.user(r.p("toUserId", ""));
        if (to == null) throw new Fail(1401, "用户不存在");
        if (to.id == u.id) throw new Fail(1402, "不能给自己发消息");
        String type = r.p("type", "0");
        if ("0".equals(type) && r.p("message", "").trim().isEmpty()) throw new Fail(1403, "消息不能为空");
        Pm p = post(r.store, u.id, to.id, type, r.p("message", ""));
        p.media = r.p("media");
        p.duration = r.p("duration");
        p.mediathumb = r.p("mediathumb");
        p.title = r.p("title");
        p.fdComment = r.p("fdComment");
        p.fdUrl = r.p("fdUrl");
        return ok();
    }

    /**
     * Adds a private message from one user to another and returns it for its other fields (media,
     * title, fdComment, fdUrl...). Other areas call it too, e.g. a lucky bag sent into a chat (type "1").
     */
    static Pm post(Store s, int from, int to, String type, String message) {
        Pm p = new Pm();
        p.id = s.nextId("pm", 1);
        p.from = from;
        p.to = to;
        p.type = type;
        p.message = message;
        p.time = System.currentTimeMillis();
        s.pms.add(p);
        return p;
    }

    /** Today's batch shares of the user (isShareAll=1), counted from the store's records. */
    private static int batchSharesToday(Req r, User u) {
        int n = 0;
        for (Map<String, String> rec : r.store.records) {
            if ("shareActPackageToIM.all".equals(rec.get("kind")) && String.valueOf(u.id).equals(rec.get("userId"))
                    && Store.today().equals(Store.day(Long.parseLong(rec.get("time"))))) n++;
        }
        return n;
    }

    /** A link (lucky bag or activity) sent as a type 9 message to one user, or to up to SHARE_LIMIT at once. */
    private static Object shareToIM(Req r) {
        User u = r.login();
        boolean all = "1".equals(r.p("isShareAll"));
        if (all && batchSharesToday(r, u) >= SHARE_BATCHES) throw new Fail(1406, "今日批量分享次数已经用完");
        List<User> to = new ArrayList<>();
        for (String id : r.need("toUserIds", "请选择用户").split(",")) {
            User t = r.store.user(id);
            if (t == null || t.id == u.id) throw new Fail(1401, "用户不存在");
            if (!to.contains(t)) to.add(t);
        }
        if (to.size() > SHARE_LIMIT) throw new Fail(1407, "最多可分享给" + SHARE_LIMIT + "个用户");
        if (r.p("message", "").trim().isEmpty()) throw new Fail(1403, "消息不能为空");
        for (User t : to) {
            Pm p = post(r.store, u.id, t.id, r.p("type", "9"), r.p("message"));
            p.title = r.p("title");
            p.media = r.p("media");
            p.mediathumb = r.p("mediathumb");
        }
        if (all) r.store.record("shareActPackageToIM.all", Map.of("userId", String.valueOf(u.id)));
        return ok();
    }

    private static Pm own(Req r, User u) {
        int id = r.i("messageId", -1);
        for (Pm p : r.store.pms) if (p.id == id && visible(p, u.id)) return p;
        throw new Fail(1404, "消息不存在");
    }

    /** Removes the message from the user's side of the conversation. */
    private static Object remove(Req r) {
        User u = r.login();
        own(r, u).removedFor.add(u.id);
        return ok();
    }

    /** The sender takes a message back: both sides then see it as revoked. */
    private static Object revoke(Req r) {
        User u = r.login();
        Pm p = own(r, u);
        if (p.from != u.id) throw new Fail(1405, "只能撤回自己发的消息");
        p.type = REVOKED;
        return ok();
    }
}
