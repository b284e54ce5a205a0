// Stands in for the app's backend server: private messages between users (conversations,
// sending, removing, revoking, unread counts).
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

    static void register(Backend b) {
        b.on("community/message/user/list", MessageApi::conversations);
        b.on("community/message/list", MessageApi::list);
        b.on("community/message/send", MessageApi::send);
        b.on("community/message/remove", MessageApi::remove);
        b.on("community/message/revoke", MessageApi::revoke);
        b.on("community/message/unread/count", r -> {
            User u = r.login();
            int n = 0;
            for (Pm p : r.store.pms) if (p.to == u.id && !p.read && !p.removedFor.contains(u.id)) n++;
            return ok(map("unReadCount", n));
        });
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
        Pm p = new Pm();
        p.id = r.store.nextId("pm", 1);
        p.from = u.id;
        p.to = to.id;
        p.type = r.p("type", "0");
        p.message = r.p("message", "");
        if ("0".equals(p.type) && p.message.trim().isEmpty()) throw new Fail(1403, "消息不能为空");
        p.media = r.p("media");
        p.duration = r.p("duration");
        p.mediathumb = r.p("mediathumb");
        p.title = r.p("title");
        p.fdComment = r.p("fdComment");
        p.fdUrl = r.p("fdUrl");
        p.time = System.currentTimeMillis();
        r.store.pms.add(p);
        return ok(map("ID", p.id, "createTime", fmt(p.time)));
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
