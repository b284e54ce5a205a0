// Stands in for the app's backend server: channels (lists, info, creation, posting, check-in,
// subscriptions, visitors, mutes), user pages, and the outside song and movie catalogues that the
// app searches (a small list held here, from the seed's "songs" and "movies").
package backend;

import backend.Backend.Fail;
import backend.Backend.Req;
import backend.Store.Channel;
import backend.Store.Content;
import backend.Store.Mute;
import backend.Store.User;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static backend.Store.fmt;
import static backend.Store.map;
import static backend.Store.ok;
import static backend.Store.today;

final class ChannelApi {

    /** Fields of a post that createContent and createMediaContent keep. */
    private static final String[] POST_FIELDS = {"text", "mediaType", "h5link", "mediaDlUrl", "mediaId", "mediaImageUrl",
            "mediaName", "mediaPersion", "mediaStreamUrl", "mediaBigImageUrl", "mediaDirectors", "address", "position",
            "phoneModel", "shareIcon", "shareDesc"};

    /** The stand-in catalogues of one server: rows as the app reads them. */
    private static final class Catalogue {
        final List<Map<String, Object>> songs = new ArrayList<>();
        final List<Map<String, Object>> movies = new ArrayList<>();
    }

    private static Catalogue catalogue(Store store) {
        return store.area(Catalogue.class, Catalogue::new);
    }

    /** Loads the seed's songs and movies (called by Store.loadSeed, {base} already replaced). */
    static void seed(Store store, JsonObject s) {
        Catalogue cat = catalogue(store);
        if (s.has("songs")) for (JsonElement e : s.getAsJsonArray("songs")) {
            JsonObject o = e.getAsJsonObject();
            String album = o.get("album").getAsString(), url = o.get("url").getAsString();
            cat.songs.add(map("songid", o.get("songid").getAsString(), "songname", o.get("songname").getAsString(),
                    "singername", o.get("singername").getAsString(), "albumpic_small", album, "albumpic_big", album,
                    "m4a", url, "downUrl", url));
        }
        if (s.has("movies")) for (JsonElement e : s.getAsJsonArray("movies")) {
            JsonObject o = e.getAsJsonObject();
            cat.movies.add(map("movieid", o.get("movieid").getAsString(), "title", o.get("title").getAsString(),
                    "directors", o.get("directors").getAsString(), "actors", o.get("actors").getAsString(),
                    "poster", o.get("poster").getAsString()));
        }
    }

    /** Rows of the catalogue whose given fields hold the query, ten to a page (page from 1). */
    private static List<Map<String, Object>> search(List<Map<String, Object>> all, String query, int page, String... fields) {
        List<Map<String, Object>> hits = new ArrayList<>();
        for (Map<String, Object> row : all) {
            for (String f : fields) {
                if (String.valueOf(row.get(f)).contains(query)) {
                    hits.add(row);
                    break;
                }
            }
        }
        int from = Math.max(0, page - 1) * 10;
        return from >= hits.size() ? new ArrayList<>() : new ArrayList<>(hits.subList(from, Math.min(hits.size(), from + 10)));
    }

    static void register(Backend b) {
        b.on("community/searchSongs", r -> ok(map("result", map("contentlist",
                search(catalogue(r.store).songs, r.need("keyword", "搜索内容不能为空"), r.i("page", 1), "songname", "singername")))));
        b.on("community/searchMovies", r -> ok(map("movielist",
                search(catalogue(r.store).movies, r.need("q", "搜索内容不能为空"), r.i("page", 1), "title", "directors", "actors"))));
        b.on("community/getChannelList", ChannelApi::channelList);
        b.on("community/getChannelInfo", ChannelApi::channelInfo);
        b.on("community/getContentList", ChannelApi::contentList);
        b.on("community/entryChannel", r -> {
            User u = r.login();
            Channel ch = channel(r);
            ch.online.add(u.id);
            ch.browsed.put(u.id, System.currentTimeMillis());
            return ok();
        });
        b.on("community/leaveChannel", r -> {
            channel(r).online.remove(r.login().id);
            return ok();
        });
        b.on("community/channelOnlineUsers", ChannelApi::onlineUsers);
        b.on("community/getRandomChannel", r -> {
            Channel ch = randomOther(r);
            return ok(map("channelId", ch.id, "channelName", ch.name, "channelType", ch.type));
        });
        b.on("community/getRandomChannelContentList", ChannelApi::randomContents);
        b.on("community/checkChannelCreation", r -> ok(map("createChannelFlag", mayCreate(r.login()) ? "0" : "1")));
        b.on("community/createChannel", ChannelApi::createChannel);
        b.on("community/createContent", ChannelApi::createContent);
        b.on("community/createMediaContent", ChannelApi::createContent);
        b.on("community/getChannelContent", ChannelApi::checkinContent);
        b.on("community/sign", ChannelApi::sign);
        b.on("community/getChannelExtra", r -> {
            Map<String, Object> extra = map("enableCheckInLimit", "0", "checkinSex", "2");
            extra.putAll(channel(r).extra);
            return ok(extra);
        });
        b.on("community/setChannelExtra", ChannelApi::setChannelExtra);
        b.on("community/getMusicList", ChannelApi::musicList);
        b.on("community/setChannelInfo", r -> {
            Channel ch = owned(r);
            ch.pic = r.p("imageUrl", ch.pic);
            return ok(map("result", map("channelPic", ch.pic)));
        });
        b.on("community/getTaskList", ChannelApi::taskList);
        b.on("community/getTagGroupList", r -> ok(map("tagList", r.store.tags)));
        b.on("community/subscribe/submit", r -> subscribe(r, true));
        b.on("community/subscribe/remove", r -> subscribe(r, false));
        b.on("community/getChannelListByUser", r -> userChannels(r, "create"));
        b.on("community/getChannelListBySubscribe", r -> userChannels(r, "subscribe"));
        b.on("community/getChannelListByUserBrowsed", r -> userChannels(r, "browsed"));
        b.on("community/getUserInfo", ChannelApi::userInfo);
        b.on("community/getUserAllContentList", ChannelApi::userContents);
        b.on("community/updateUserCoverUrl", r -> {
            User u = r.login();
            u.userCoverUrl = r.p("userCoverUrl", u.userCoverUrl);
            return ok();
        });
        b.on("community/userInfo/praise", ChannelApi::praiseUser);
        b.on("community/getUserList", ChannelApi::userList);
        b.on("community/getChannelMuteList", ChannelApi::muteList);
        b.on("community/addChannelMute", ChannelApi::addMute);
        b.on("community/delChannelMute", ChannelApi::delMute);
        for (String kind : new String[] {"create", "subscribe", "browsed"}) {
            String view = "channel/getChannelListBy" + ("create".equals(kind) ? "User" : "subscribe".equals(kind) ? "Subscribe" : "UserBrowsed");
            b.store.newData(view, u -> related(b.store, u.id, kind), ch -> {
                List<Content> cs = b.store.contentsOf(ch.id);
                return cs.isEmpty() ? 0 : cs.get(0).time;
            });
        }
    }

    static Channel channel(Req r) {
        return channel(r, "channelId");
    }

    /** The channel the parameter names (1301 when there is none). */
    static Channel channel(Req r, String param) {
        Channel ch = r.store.channel(r.p(param));
        if (ch == null) throw new Fail(1301, "频道不存在");
        return ch;
    }

    static Channel owned(Req r) {
        User u = r.login();
        Channel ch = channel(r);
        if (ch.ownerId != u.id) throw new Fail(1306, "只有频道主可以操作");
        return ch;
    }

    /** recommendFlag 1: recommended channels first, then by subscribers and contents; else newest first. Filters: channelName, channelType. */
    private static Object channelList(Req r) {
        String name = r.p("channelName");
        String type = r.p("channelType");
        List<Channel> list = new ArrayList<>();
        for (Channel ch : r.store.channels.values()) {
            if (name != null && !ch.name.contains(name)) continue;
            if (type != null && !type.equals(String.valueOf(ch.type))) continue;
            list.add(ch);
        }
        if ("1".equals(r.p("recommendFlag"))) {
            list.sort(Comparator.comparing((Channel ch) -> !ch.recommend)
                    .thenComparing(ch -> -(ch.subscribers.size() + r.store.contentsOf(ch.id).size())));
        } else {
            list.sort(Comparator.comparingLong((Channel ch) -> ch.updateTime).thenComparingInt(ch -> ch.id).reversed());
        }
        int viewer = r.viewerId();
        List<Object> rows = new ArrayList<>();
        for (Channel ch : Store.page(list, ch -> String.valueOf(ch.id), ch -> ch.updateTime, r.p("beginId"), null, r.i("rowNumber", 50))) {
            rows.add(r.store.channelRow(ch, viewer, ch.updateTime));
        }
        return ok(map("channelList", rows));
    }

    private static Object channelInfo(Req r) {
        Channel ch = channel(r);
        int viewer = r.viewerId();
        int great = 0, comment = 0, share = 0;
        for (Content c : r.store.contentsOf(ch.id)) {
            great += c.praises.size();
            comment += r.store.commentsOf("2:" + c.id).size();
            share += c.shareN;
        }
        Map<String, Object> result = map("subscribed", ch.subscribers.containsKey(viewer) ? "1" : "0", "ownerId", ch.ownerId,
                "channelOwner", r.store.nick(ch.ownerId), "channelName", ch.name, "channelDesc", ch.desc,
                "channelIconUrl", ch.iconUrl, "channelPic", ch.pic, "channelType", ch.type, "gameUrl", ch.gameUrl,
                "actType", ch.actType, "greatN", great, "commentN", comment, "shareN", share, "rewardNumber", "0");
        ExtrasApi.channelInfo(r.store, ch, result);
        return ok(map("result", result));
    }

    /** A channel's contents: its tops first on the first page, then newest first, paged by updateTime/id. */
    private static Object contentList(Req r) {
        Channel ch = channel(r);
        int viewer = r.viewerId();
        if (viewer != 0) ch.browsed.put(viewer, System.currentTimeMillis());
        List<Content> all = r.store.contentsOf(ch.id);
        List<Content> ordered = new ArrayList<>();
        boolean first = r.p("beginTime") == null && r.p("beginId") == null;
        if (first) for (Content c : all) if (c.top) ordered.add(c);
        for (Content c : all) if (!c.top) ordered.add(c);
        List<Object> rows = new ArrayList<>();
        for (Content c : Store.page(ordered, c -> String.valueOf(c.id), c -> c.time, r.p("beginId"), r.p("beginTime"), r.i("rowNumber", 20))) {
            rows.add(r.store.contentRow(c, viewer));
        }
        return ok(map("channelContentList", rows));
    }

    private static Object onlineUsers(Req r) {
        Channel ch = channel(r);
        List<User> users = new ArrayList<>();
        for (int id : ch.online) users.add(r.store.users.get(id));
        users.sort(Comparator.comparingInt(u -> u.id));
        List<Object> rows = new ArrayList<>();
        int rowsWanted = r.i("rowNumber", 20);
        if (rowsWanted > 0) {
            for (User u : Store.page(users, u -> String.valueOf(u.id), u -> 0, r.p("beginId"), null, rowsWanted)) {
                rows.add(map("ID", u.id, "userId", u.id, "nickName", u.nickName, "headIconUrl", u.headIconUrl));
            }
        }
        return ok(map("onlineCount", ch.online.size(), "userList", rows));
    }

    /** Another channel that has contents, of the same type when there is one. */
    private static Channel randomOther(Req r) {
        Channel here = r.store.channel(r.p("channelId"));
        List<Channel> same = new ArrayList<>(), any = new ArrayList<>();
        for (Channel ch : r.store.channels.values()) {
            if (ch == here || r.store.contentsOf(ch.id).isEmpty()) continue;
            any.add(ch);
            if (String.valueOf(ch.type).equals(r.p("channelType"))) same.add(ch);
        }
        List<Channel> from = same.isEmpty() ? any : same;
        if (from.isEmpty()) throw new Fail(1307, "暂时没有可以穿越的频道");
        return from.get(Store.RANDOM.nextInt(from.size()));
    }

    private static Object randomContents(Req r) {
        Channel ch = randomOther(r);
        int viewer = r.viewerId();
        List<Object> rows = new ArrayList<>();
        List<Content> cs = r.store.contentsOf(ch.id);
        for (Content c : cs.subList(0, Math.min(20, cs.size()))) rows.add(r.store.contentRow(c, viewer));
        return ok(map("contentInfo", rows));
    }

    /** One channel per user in 24 hours. */
    private static boolean mayCreate(User u) {
        return System.currentTimeMillis() - u.lastChannelCreated >= 24L * 3600 * 1000;
    }

    private static Object createChannel(Req r) {
        User u = r.login();
        if (!mayCreate(u)) throw new Fail(1303, "24小时内只能创建一个频道,请稍候再来创建");
        String name = r.need("channelName", "请输入频道名称").trim();
        Channel ch = new Channel();
        ch.id = r.store.nextId("channel", 101);
        ch.name = name;
        ch.type = r.i("channelType", 1);
        ch.desc = r.p("channelDesc", "");
        ch.tags = r.p("tagGroupIDs", "");
        ch.iconUrl = r.p("imageUrl", "");
        ch.ownerId = u.id;
        ch.createTime = ch.updateTime = System.currentTimeMillis();
        ch.subscribers.put(u.id, ch.createTime);
        r.store.channels.put(ch.id, ch);
        u.lastChannelCreated = ch.createTime;
        return ok(map("channelId", ch.id));
    }

    /** A post to a channel (text, picture, voice, video, link, music or movie); a muted user is refused. */
    private static Object createContent(Req r) {
        User u = r.login();
        Channel ch = channel(r);
        Mute m = r.store.muted(ch, u.id);
        if (m != null) throw new Fail(1304, "您已被禁言" + (m.reason == null ? "" : "：" + m.reason));
        Content c = new Content();
        for (String k : POST_FIELDS) if (r.p(k) != null) c.f.put(k, r.p(k));
        if (r.p("image") != null) c.f.put("imageUrl", r.p("image"));
        if (!c.f.containsKey("text") && !c.f.containsKey("imageUrl") && !c.f.containsKey("mediaDlUrl")
                && !c.f.containsKey("h5link") && !c.f.containsKey("mediaId")) {
            throw new Fail(1308, "内容不能为空");
        }
        if (ch.type == 0) {
            checkinWindow(ch);
            c.f.put("signDay", today());
            c.f.put("count", "1");
        }
        r.store.addContent(c, ch.id, u.id);
        ExtrasApi.onPost(r.store, ch, u);
        return ok();
    }

    /** The user's check-in post in a check-in channel and whether it was signed today. */
    private static Content checkin(Req r, Channel ch, User u) {
        for (Content c : r.store.contentsOf(ch.id)) if (c.userId == u.id) return c;
        return null;
    }

    private static Object checkinContent(Req r) {
        User u = r.user();
        Channel ch = channel(r);
        if (u == null) return ok();
        Content c = checkin(r, ch, u);
        // without a check-in post yet, the id is empty: the app then asks for a photo to post
        if (c == null) return ok(map("channelContent", map("id", "", "signFlag", "0")));
        return ok(map("channelContent", map("id", c.id, "signFlag", today().equals(c.f.get("signDay")) ? "1" : "0")));
    }

    /** With the owner's limit on and a time window set (HH:mm, see community/setChannelExtra), a check-in outside it is refused. */
    private static void checkinWindow(Channel ch) {
        String begin = ch.extra.get("checkinBeginTime"), end = ch.extra.get("checkinEndTime");
        if (!"1".equals(ch.extra.get("enableCheckInLimit")) || begin == null || begin.isEmpty() || end == null || end.isEmpty()) return;
        String now = new java.text.SimpleDateFormat("HH:mm").format(new java.util.Date());
        if (now.compareTo(begin) < 0 || now.compareTo(end) > 0) throw new Fail(1311, "不在打卡时间内（" + begin + " - " + end + "）");
    }

    /** Signs again with the check-in post: it moves to the top of the channel, dated now. */
    private static Object sign(Req r) {
        User u = r.login();
        Channel ch = channel(r);
        Content c = r.store.content(r.p("channelContentId"));
        if (c == null || c.channelId != ch.id || c.userId != u.id) throw new Fail(1201, "内容不存在");
        if (today().equals(c.f.get("signDay"))) throw new Fail(1305, "今日已打卡");
        checkinWindow(ch);
        c.f.put("signDay", today());
        c.f.put("count", String.valueOf(Store.parseLong(c.f.getOrDefault("count", "1")) + 1));
        for (String k : new String[] {"position", "address", "phoneModel"}) if (r.p(k) != null) c.f.put(k, r.p(k));
        c.time = System.currentTimeMillis();
        ch.updateTime = c.time;
        return ok();
    }

    /** The music posts (mediaType 3) of a channel, or of the home list for channel "0", newest first: the player's list. */
    private static Object musicList(Req r) {
        List<Content> all = new ArrayList<>(r.store.contents.values());
        all.sort(Store.NEWEST_CONTENT);
        String id = r.p("channelId", "0");
        List<Object> rows = new ArrayList<>();
        for (Content c : all) {
            if (!c.removed && "3".equals(c.f.get("mediaType")) && ("0".equals(id) || String.valueOf(c.channelId).equals(id))) {
                rows.add(r.store.contentRow(c, r.viewerId()));
            }
        }
        return ok(map("musicList", rows));
    }

    private static Object setChannelExtra(Req r) {
        Channel ch = owned(r);
        ch.extra.clear();
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            if (e.getKey().startsWith("checkin") || e.getKey().equals("enableCheckInLimit")) ch.extra.put(e.getKey(), e.getValue());
        }
        return ok();
    }

    /**
     * What a channel offers for doing something in it: its award while bags remain (ExtrasApi's
     * channel award) and its live app-download task; paged by beginId (the last mId).
     */
    private static Object taskList(Req r) {
        Channel ch = channel(r);
        ExtrasApi.State st = ExtrasApi.state(r.store);
        List<Map<String, Object>> all = new ArrayList<>();
        List<ExtrasApi.Award> awards = st.awards.getOrDefault(ch.id, Collections.emptyList());
        for (int i = 0; i < awards.size(); i++) {
            ExtrasApi.Award a = awards.get(i);
            String[] rule = ExtrasApi.rule(a.awardType);
            if (!a.paid || a.remaining <= 0 || rule == null) continue;
            all.add(map("mId", "award" + (i + 1), "mName", rule[1], "condition", "每人最多" + a.limit + "次",
                    "reward", String.format("%.2f元福袋，剩%d个", a.unit, a.remaining)));
        }
        for (ExtrasApi.Task t : st.tasks.values()) {
            if (t.channelId != ch.id || !"1".equals(t.status)) continue;
            all.add(map("mId", "task" + t.id, "mName", t.f.get("taskName"), "condition", "下载安装" + t.f.get("appName"),
                    "reward", String.format("%d份福袋，剩%d个", t.number, t.totalNumber - t.finishNumber)));
        }
        List<Map<String, Object>> rows = Store.page(all, m -> (String) m.get("mId"), m -> 0, r.p("beginId"), null, r.i("rowNumber", 10));
        return ok(map("taskCount", all.size(), "taskList", rows));
    }

    /** type 1 with contentId = the channel's id. */
    private static Object subscribe(Req r, boolean on) {
        User u = r.login();
        Channel ch = channel(r, "contentId");
        if (on) ch.subscribers.putIfAbsent(u.id, System.currentTimeMillis());
        else if (ch.ownerId != u.id) ch.subscribers.remove(u.id);
        return ok();
    }

    private static List<Channel> related(Store store, int userId, String kind) {
        List<Channel> out = new ArrayList<>();
        for (Channel ch : store.channels.values()) {
            if ("create".equals(kind) ? ch.ownerId == userId
                    : "subscribe".equals(kind) ? ch.subscribers.containsKey(userId) : ch.browsed.containsKey(userId)) {
                out.add(ch);
            }
        }
        out.sort(Comparator.comparingLong((Channel ch) -> relationTime(ch, userId, kind)).thenComparingInt(ch -> ch.id).reversed());
        return out;
    }

    private static long relationTime(Channel ch, int userId, String kind) {
        return "browsed".equals(kind) ? ch.browsed.get(userId) : ch.updateTime;
    }

    /** The channels a user created, subscribed to or visited (userId, else the current user); filters: channelName, channelType. */
    private static Object userChannels(Req r, String kind) {
        User who = r.store.user(r.p("userId", ""));
        if (who == null) who = r.login();
        int viewer = r.viewerId();
        List<Channel> list = related(r.store, who.id, kind);
        String name = r.p("channelName"), type = r.p("channelType");
        list.removeIf(ch -> (name != null && !ch.name.contains(name)) || (type != null && !type.equals(String.valueOf(ch.type))));
        long newest = Store.parseLong(r.p("cursorTime"));
        for (Channel ch : list) {
            List<Content> cs = r.store.contentsOf(ch.id);
            if (!cs.isEmpty()) newest = Math.max(newest, cs.get(0).time);
        }
        List<Object> rows = new ArrayList<>();
        final User w = who;
        for (Channel ch : Store.page(list, ch -> String.valueOf(ch.id), ch -> relationTime(ch, w.id, kind), r.p("beginId"), null, r.i("rowNumber", 20))) {
            rows.add(r.store.channelRow(ch, viewer, relationTime(ch, who.id, kind)));
        }
        return ok(map("cursorTime", String.valueOf(newest), "channelList", rows));
    }

    private static User target(Req r) {
        User t = r.store.user(r.p("targetUid", ""));
        if (t == null) throw new Fail(1107, "用户不存在");
        return t;
    }

    /** A user's page; answered under "data". A visit by someone else counts a view. */
    private static Object userInfo(Req r) {
        User t = target(r);
        int viewer = r.viewerId();
        if (viewer != t.id) t.viewCount++;
        int contents = 0;
        for (Content c : r.store.contents.values()) if (!c.removed && c.userId == t.id) contents++;
        Map<String, Object> answer = ok();
        answer.put("data", map("userHeadUrl", t.headIconUrl, "nickName", t.nickName, "contentCount", contents,
                "channelCount", related(r.store, t.id, "create").size(), "registerTime", fmt(t.registerTime),
                "viewCount", t.viewCount, "signature", t.signature, "userCoverUrl", t.userCoverUrl,
                "greatCount", t.praisedBy.size(), "greatTo", t.praisedBy.contains(viewer) ? "1" : "0",
                "rewardCount", t.rewardCount, "rewardTo", "0"));
        return answer;
    }

    private static Object userContents(Req r) {
        User t = target(r);
        List<Content> list = new ArrayList<>();
        for (Content c : r.store.contents.values()) if (!c.removed && c.userId == t.id) list.add(c);
        list.sort(Store.NEWEST_CONTENT);
        int viewer = r.viewerId();
        List<Object> rows = new ArrayList<>();
        for (Content c : Store.page(list, c -> String.valueOf(c.id), c -> c.time, r.p("beginId"), r.p("beginTime"), r.i("rowNumber", 20))) {
            rows.add(r.store.contentRow(c, viewer));
        }
        return ok(map("channelContentList", rows));
    }

    /** Praises a user, or takes the praise back. */
    private static Object praiseUser(Req r) {
        User u = r.login();
        User t = target(r);
        if (!t.praisedBy.remove(u.id)) t.praisedBy.add(u.id);
        return ok(map("greatCount", t.praisedBy.size(), "praiseStatus", t.praisedBy.contains(u.id) ? "1" : "0"));
    }

    /** Users whose nickname holds nickName; beginId is an offset. */
    private static Object userList(Req r) {
        String nick = r.p("nickName");
        List<Object> rows = new ArrayList<>();
        List<User> all = new ArrayList<>(r.store.users.values());
        int from = Math.max(0, r.i("beginId", 0));
        int n = r.i("rowNumber", 30);
        int me = r.viewerId();
        for (User u : all) {
            if (u.id == me || (nick != null && !u.nickName.contains(nick))) continue;
            if (from-- > 0) continue;
            if (rows.size() >= n) break;
            rows.add(map("userId", u.id, "nickName", u.nickName, "headIconUrl", u.headIconUrl));
        }
        return ok(map("messageList", rows));
    }

    private static Object muteList(Req r) {
        Channel ch = channel(r);
        long now = System.currentTimeMillis();
        List<Object> rows = new ArrayList<>();
        List<Mute> ms = new ArrayList<>(r.store.mutes);
        Collections.reverse(ms);
        for (Mute m : ms) {
            if (m.channelId != ch.id || m.endTime <= now) continue;
            User u = r.store.users.get(m.userId);
            rows.add(map("ID", m.id, "userId", m.userId, "nickName", u == null ? "所有人" : u.nickName,
                    "headIconUrl", u == null ? "" : u.headIconUrl, "channelId", ch.id, "reason", m.reason,
                    "endTime", (m.endTime - now) / 1000));
        }
        return ok(map("messageList", rows));
    }

    /** The owner mutes a user (actionUserId; "0" = everyone) for duration seconds. */
    private static Object addMute(Req r) {
        User u = r.login();
        Channel ch = owned(r);
        int target = r.i("actionUserId", -1);
        if (target < 0 || (target != 0 && r.store.users.get(target) == null)) throw new Fail(1107, "用户不存在");
        if (target == u.id) throw new Fail(1309, "不能禁言自己");
        r.store.mutes.removeIf(m -> m.channelId == ch.id && m.userId == target);
        Mute m = new Mute();
        m.id = r.store.nextId("mute", 1);
        m.channelId = ch.id;
        m.userId = target;
        m.by = u.id;
        m.reason = r.p("reason", "");
        m.endTime = System.currentTimeMillis() + 1000L * r.i("duration", 86400);
        r.store.mutes.add(m);
        return ok();
    }

    private static Object delMute(Req r) {
        Channel ch = owned(r);
        int id = r.i("ID", -1);
        if (!r.store.mutes.removeIf(m -> m.channelId == ch.id && m.id == id)) throw new Fail(1310, "禁言记录不存在");
        return ok();
    }
}
