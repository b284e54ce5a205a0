// Stands in for the app's backend server: the in-memory state (accounts, sessions, channels,
// contents, comments, messages, files), the seed it starts from, and the answer builders.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.ToLongFunction;

import javax.imageio.ImageIO;

public final class Store {

    public static final class User {
        public int id;
        public String mobile, password, nickName, headIconUrl = "", sex = "0", age = "", address = "", signature = "";
        public String userCoverUrl = "", pushId;
        public double balance, income, withdrawn;
        public long registerTime, lastChannelCreated;
        public int viewCount, rewardCount;
        public final Set<Integer> praisedBy = new HashSet<>();
    }

    public static final class Channel {
        public int id, type, ownerId;
        public String name, desc = "", iconUrl = "", pic = "", tags = "", hasAward = "0";
        /** A game channel's page and a treasure channel's actType "1" (seed only). */
        public String gameUrl = "", actType = "";
        public boolean recommend;
        public long createTime, updateTime;
        public final Map<Integer, Long> subscribers = new LinkedHashMap<>();
        public final Map<Integer, Long> browsed = new LinkedHashMap<>();
        public final Set<Integer> online = new HashSet<>();
        public final Map<String, String> extra = new LinkedHashMap<>();
    }

    public static final class Content {
        public int id, channelId, userId;
        public long time;
        public boolean top, removed;
        public int shareN;
        /** The fields the post was created with (text, imageUrl, mediaType, h5link, ...). */
        public final Map<String, String> f = new HashMap<>();
        public final Set<Integer> praises = new HashSet<>();
    }

    public static final class Comment {
        public int id, userId;
        public String key, text;
        public long time;
    }

    /** A system message ("0", to everyone when toUserId is 0) or a message about the user ("1"). */
    public static final class SysMessage {
        public int id, toUserId, fromUid, channelId, contentId;
        public String messageType, title, message, msgType = "0";
        public long time;
    }

    /** A private message between two users. */
    public static final class Pm {
        public int id, from, to;
        public String type, message, media, duration, mediathumb, title, fdComment, fdUrl;
        public long time;
        public boolean read;
        public final Set<Integer> removedFor = new HashSet<>();
    }

    public static final class Mute {
        public int id, channelId, userId, by;
        public String reason;
        public long endTime;
    }

    public static final class FileData {
        public final String type;
        public final byte[] data;

        FileData(String type, byte[] data) {
            this.type = type;
            this.data = data;
        }
    }

    /** Tells for one view of user/getNewDataInfo its new flag and how many rows are new: {flag, newCount}. */
    public interface NewData {
        String[] check(User u, String flag);
    }

    /** The rows of a view for a user. */
    interface Rows<T> {
        List<T> of(User u);
    }

    /** Registers a view of user/getNewDataInfo: how many of its rows are newer than the flag (a time the list gave). */
    <T> void newData(String view, Rows<T> rows, ToLongFunction<T> time) {
        newData.put(view, (u, flag) -> {
            long since = parseLong(flag);
            int n = 0;
            for (T row : rows.of(u)) if (time.applyAsLong(row) > since) n++;
            return new String[] {flag, String.valueOf(n)};
        });
    }

    private final Backend backend;
    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final Map<String, Integer> sessions = new HashMap<>();
    /** Tokens of sms/verify for a mobile that has no account yet: token to mobile. */
    public final Map<String, String> pendingTokens = new HashMap<>();
    public final Map<String, String> smsCodes = new HashMap<>();
    public final Map<Integer, Channel> channels = new LinkedHashMap<>();
    public final Map<Integer, Content> contents = new LinkedHashMap<>();
    public final List<Comment> comments = new ArrayList<>();
    public final List<SysMessage> messages = new ArrayList<>();
    public final List<Pm> pms = new ArrayList<>();
    public final List<Mute> mutes = new ArrayList<>();
    public final List<Map<String, String>> tags = new ArrayList<>();
    public final List<Map<String, Object>> activities = new ArrayList<>();
    public final List<Map<String, String>> records = new ArrayList<>();
    public final Map<String, Double> fcodes = new HashMap<>();
    public final Set<String> usedFcodes = new HashSet<>();
    /** Codes whose award the app shows on the grant page (user/fcodeGrant) instead of its result screen. */
    public final Set<String> fcodeGrants = new HashSet<>();
    public final Map<String, String> version = new HashMap<>();
    public final Map<String, FileData> files = new HashMap<>();
    public final Map<String, NewData> newData = new LinkedHashMap<>();
    private final Map<String, Integer> ids = new HashMap<>();
    /** The state each area class keeps (its State), by class. */
    private final Map<Class<?>, Object> areas = new HashMap<>();

    static final java.util.Random RANDOM = new java.util.Random();

    Store(Backend backend) {
        this.backend = backend;
    }

    /** The state of an area class, made by make on first use. */
    synchronized <T> T area(Class<T> type, java.util.function.Supplier<T> make) {
        return type.cast(areas.computeIfAbsent(type, k -> make.get()));
    }

    public int nextId(String kind, int first) {
        int id = ids.merge(kind, 1, Integer::sum) + first - 1;
        return id;
    }

    // ---- accounts ----

    public User userByToken(String token) {
        Integer id = token == null ? null : sessions.get(token);
        return id == null ? null : users.get(id);
    }

    public User userByMobile(String mobile) {
        for (User u : users.values()) if (u.mobile != null && u.mobile.equals(mobile)) return u;
        return null;
    }

    public User user(String id) {
        try {
            return users.get(Integer.parseInt(id.trim()));
        } catch (Exception e) {
            return null;
        }
    }

    public User newUser(String mobile) {
        User u = new User();
        u.id = nextId("user", 10001);
        u.mobile = mobile;
        u.nickName = mobile.length() > 4 ? "用户" + mobile.substring(mobile.length() - 4) : mobile;
        u.registerTime = System.currentTimeMillis();
        users.put(u.id, u);
        return u;
    }

    public String newSession(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, u.id);
        return token;
    }

    public String nick(int userId) {
        User u = users.get(userId);
        return u == null ? "" : u.nickName;
    }

    public String head(int userId) {
        User u = users.get(userId);
        return u == null ? "" : u.headIconUrl;
    }

    public void record(String kind, Map<String, String> params) {
        Map<String, String> r = new HashMap<>(params);
        r.put("kind", kind);
        r.put("time", String.valueOf(System.currentTimeMillis()));
        records.add(r);
    }

    // ---- channels and contents ----

    public Channel channel(String id) {
        try {
            return channels.get(Integer.parseInt(id.trim()));
        } catch (Exception e) {
            return null;
        }
    }

    public Content content(String id) {
        try {
            Content c = contents.get(Integer.parseInt(id.trim()));
            return c == null || c.removed ? null : c;
        } catch (Exception e) {
            return null;
        }
    }

    /** Stores a new content of the user in the channel, dated now; the channel then counts as updated. */
    public Content addContent(Content c, int channelId, int userId) {
        c.id = nextId("content", 1001);
        c.channelId = channelId;
        c.userId = userId;
        c.time = System.currentTimeMillis();
        contents.put(c.id, c);
        channels.get(channelId).updateTime = c.time;
        return c;
    }

    public List<Content> contentsOf(int channelId) {
        List<Content> out = new ArrayList<>();
        for (Content c : contents.values()) if (!c.removed && c.channelId == channelId) out.add(c);
        out.sort(NEWEST_CONTENT);
        return out;
    }

    public List<Comment> commentsOf(String key) {
        List<Comment> out = new ArrayList<>();
        for (Comment c : comments) if (c.key.equals(key)) out.add(c);
        out.sort(Comparator.comparingLong((Comment c) -> c.time / 1000).thenComparingInt(c -> c.id).reversed());
        return out;
    }

    /** Whether the user may not post in the channel now (muted alone or with everyone; the owner never is). */
    public Mute muted(Channel ch, int userId) {
        if (ch.ownerId == userId) return null;
        long now = System.currentTimeMillis();
        for (Mute m : mutes) {
            if (m.channelId == ch.id && m.endTime > now && (m.userId == userId || m.userId == 0)) return m;
        }
        return null;
    }

    public static final Comparator<Content> NEWEST_CONTENT =
            Comparator.comparingLong((Content c) -> c.time / 1000).thenComparingInt(c -> c.id).reversed();

    /** The viewType the app's CMContentModel.fromChannelListMap gives a content row of this channel. */
    static int viewType(int channelType, String mediaType) {
        int vt = channelType;
        if (channelType == 9) vt = "6".equals(mediaType) ? 9 : 2;
        else if (channelType == 10 || channelType == 11) vt = "7".equals(mediaType) ? 10 : "8".equals(mediaType) ? 11 : 2;
        if ("5".equals(mediaType)) vt = 5;
        return vt < 0 || vt >= 25 ? 2 : vt;
    }

    /** A content as the lists show it to the viewer. */
    public Map<String, Object> contentRow(Content c, int viewer) {
        Channel ch = channels.get(c.channelId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", c.id);
        m.put("contentId", c.id);
        m.put("type", "2");
        m.put("channelId", c.channelId);
        m.put("channelName", ch.name);
        m.put("channelType", ch.type);
        m.put("channelOwnerId", ch.ownerId);
        m.put("channelImageUrl", ch.iconUrl);
        m.put("channelIconUrl", ch.iconUrl);
        m.put("userId", c.userId);
        m.put("nickname", nick(c.userId));
        m.put("headIconUrl", head(c.userId));
        m.put("text", c.f.getOrDefault("text", ""));
        m.put("contentText", c.f.getOrDefault("text", ""));
        for (String k : new String[] {"mediaType", "imageUrl", "mediaUrl", "mediaStreamUrl", "mediaDlUrl", "mediaImageUrl",
                "mediaName", "mediaPersion", "mediaDirectors", "mediaId", "h5link", "address", "position", "phoneModel",
                "shareIcon", "shareDesc"}) {
            if (c.f.containsKey(k)) m.put(k, c.f.get(k));
        }
        int[] size = imageSize(c.f.get("imageUrl"));
        if (size != null) {
            m.put("imageWidth", size[0]);
            m.put("imageHeight", size[1]);
        }
        String time = fmt(c.time);
        m.put("updateTime", time);
        m.put("contentTime", time);
        m.put("priority", "0");
        m.put("isTop", c.top ? "1" : "0");
        m.put("attentionTo", c.praises.contains(viewer) ? "1" : "0");
        m.put("attentionCount", c.praises.size());
        m.put("greatN", c.praises.size());
        List<Comment> cs = commentsOf("2:" + c.id);
        m.put("commentN", cs.size());
        m.put("shareN", c.shareN);
        m.put("rewardTo", "0");
        m.put("rewardNumber", "0");
        m.put("subscribed", ch.subscribers.containsKey(viewer) ? "1" : "0");
        m.put("url", "5".equals(c.f.get("mediaType")) && c.f.containsKey("h5link") ? c.f.get("h5link")
                : backend.url() + "community/share/page?type=2&contentId=" + c.id);
        List<Map<String, Object>> preview = new ArrayList<>();
        for (Comment k : cs.subList(0, Math.min(3, cs.size()))) preview.add(commentRow(k));
        m.put("comments", preview);
        if (ch.type == 0) m.put("count", c.f.getOrDefault("count", "1"));
        FeedApi.extendFields(this, c, viewer, m);
        m.put("viewType", viewType(ch.type, c.f.get("mediaType")));
        return m;
    }

    /** A comment as a content row's comments show it. */
    Map<String, Object> commentRow(Comment k) {
        return map("nickname", nick(k.userId), "headIconUrl", head(k.userId), "commentText", k.text,
                "commentTime", fmt(k.time), "bigFont", "0", "color", "#FFFFFF");
    }

    /** A channel as the channel lists show it to the viewer. */
    public Map<String, Object> channelRow(Channel ch, int viewer, long time) {
        List<Content> cs = contentsOf(ch.id);
        Long seen = ch.browsed.get(viewer);
        boolean isNew = viewer != 0 && !cs.isEmpty() && (seen == null || cs.get(0).time > seen);
        return map("ID", ch.id, "channelId", ch.id, "channelName", ch.name, "channelType", ch.type,
                "channelIconUrl", ch.iconUrl, "contentCount", cs.size(),
                "detail", cs.isEmpty() ? "" : cs.get(0).f.getOrDefault("text", ""),
                "updateTime", fmt(time), "hasAward", ch.hasAward, "isNew", isNew ? "1" : "0");
    }

    // ---- paging ----

    /**
     * One page of a list sorted newest first. With beginTime the page holds the rows older than
     * (beginTime, beginId); with beginId alone, the rows after the row of that id.
     */
    public static <T> List<T> page(List<T> sorted, Function<T, String> idOf, ToLongFunction<T> timeOf,
                                   String beginId, String beginTime, int rows) {
        if (rows <= 0) rows = 20;
        int from = 0;
        long t = parseTime(beginTime);
        if (t > 0) {
            long id = parseLong(beginId);
            from = sorted.size();
            for (int i = 0; i < sorted.size(); i++) {
                T x = sorted.get(i);
                long xt = timeOf.applyAsLong(x) / 1000;
                if (xt < t / 1000 || (xt == t / 1000 && id > 0 && parseLong(idOf.apply(x)) < id)) {
                    from = i;
                    break;
                }
            }
        } else if (beginId != null) {
            for (int i = 0; i < sorted.size(); i++) {
                if (beginId.equals(idOf.apply(sorted.get(i)))) {
                    from = i + 1;
                    break;
                }
            }
        }
        return new ArrayList<>(sorted.subList(from, Math.min(sorted.size(), from + rows)));
    }

    /** Rows from an offset (beginIndex-style paging). */
    static <T> List<T> slice(List<T> all, int from, int rows) {
        from = Math.min(all.size(), Math.max(0, from));
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + Math.max(0, rows))));
    }

    static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** A time sent back by the app: "yyyy-MM-dd HH:mm:ss" or milliseconds; 0 when absent. */
    static long parseTime(String s) {
        if (s == null || s.isEmpty()) return 0;
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s).getTime();
        } catch (Exception e) {
            return parseLong(s);
        }
    }

    public static String fmt(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    /** The day of a time, yyyyMMdd (days of check-ins, wheel chances, lottery periods...). */
    static String day(long ms) {
        return new SimpleDateFormat("yyyyMMdd").format(new Date(ms));
    }

    static String today() {
        return day(System.currentTimeMillis());
    }

    // ---- files ----

    public void putFile(String key, String type, byte[] data) {
        files.put(key, new FileData(type, data));
    }

    /** Width and height of an image stored here, or null. */
    int[] imageSize(String url) {
        if (url == null || !url.startsWith(backend.url() + "oss/")) return null;
        FileData f = files.get(url.substring((backend.url() + "oss/").length()));
        if (f == null) return null;
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(f.data));
            return img == null ? null : new int[] {img.getWidth(), img.getHeight()};
        } catch (Exception e) {
            return null;
        }
    }

    // ---- answers ----

    public static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** {retCode 0, retMessage, detail}. */
    public static Map<String, Object> ok(Object detail) {
        return map("retCode", 0, "retMessage", "成功", "detail", detail == null ? new LinkedHashMap<>() : detail);
    }

    public static Map<String, Object> ok() {
        return ok(null);
    }

    public static Map<String, Object> err(int code, String message) {
        return map("retCode", code, "retMessage", message, "detail", new LinkedHashMap<>(),
                "code", code, "resultMessage", message);
    }

    /** The answer HomeActivity reads: {code 1, result, resultMessage}, with an empty detail beside it. */
    public static Map<String, Object> home(Object result) {
        return map("code", 1, "result", result, "resultMessage", "成功", "retCode", 0, "retMessage", "成功",
                "detail", new LinkedHashMap<>());
    }

    static String esc(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A JavaScript string literal of s (for the pages' calls into the app's bridge). */
    static String js(String s) {
        return "'" + s.replace("\\", "\\\\").replace("'", "\\'") + "'";
    }

    /** A web page of this server. */
    static Backend.Raw html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body>" + body + "</body></html>";
        return new Backend.Raw(200, "text/html;charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    // ---- seed ----

    /** Loads seed.json: from -Dbackend.seed, the class path, or stubs/server/backend/seed.json. */
    void loadSeed() {
        String json = readSeed();
        if (json == null) {
            System.err.println("[backend] no seed.json found; starting empty");
            return;
        }
        String base = backend.url();
        JsonObject s = JsonParser.parseString(json.replace("{base}", base)).getAsJsonObject();
        long now = System.currentTimeMillis();
        synchronized (this) {
            for (Map.Entry<String, JsonElement> e : obj(s, "files").entrySet()) {
                String[] spec = e.getValue().getAsString().split(" ");
                String[] wh = spec.length > 1 ? spec[1].split("x") : new String[] {"160", "160"};
                putFile(e.getKey(), "image/png", png(Color.decode(spec[0]), Integer.parseInt(wh[0]), Integer.parseInt(wh[1])));
            }
            for (JsonElement e : arr(s, "users")) {
                JsonObject o = e.getAsJsonObject();
                User u = newUser(str(o, "mobile", ""));
                u.password = str(o, "password", null);
                u.nickName = str(o, "nickName", u.nickName);
                u.headIconUrl = str(o, "headIconUrl", "");
                u.sex = str(o, "sex", "0");
                u.age = str(o, "age", "");
                u.address = str(o, "address", "");
                u.signature = str(o, "signature", "");
                u.balance = o.has("balance") ? o.get("balance").getAsDouble() : 0;
                u.registerTime = now - 86400000L * 30;
            }
            for (JsonElement e : arr(s, "tags")) {
                int id = nextId("tag", 1);
                tags.add(Map.of("ID", String.valueOf(id), "tag", e.getAsString()));
            }
            List<Integer> userIds = new ArrayList<>(users.keySet());
            for (JsonElement e : arr(s, "channels")) {
                JsonObject o = e.getAsJsonObject();
                Channel ch = new Channel();
                ch.id = nextId("channel", 101);
                ch.name = str(o, "name", "");
                ch.type = o.get("type").getAsInt();
                ch.desc = str(o, "desc", "");
                ch.iconUrl = str(o, "iconUrl", "");
                ch.pic = str(o, "pic", "");
                ch.gameUrl = str(o, "gameUrl", "");
                ch.actType = str(o, "actType", "");
                ch.ownerId = userIds.get(o.get("owner").getAsInt());
                ch.recommend = o.has("recommend") && o.get("recommend").getAsBoolean();
                ch.createTime = ch.updateTime = now - 86400000L * 7;
                ch.subscribers.put(ch.ownerId, ch.createTime);
                channels.put(ch.id, ch);
            }
            List<Integer> channelIds = new ArrayList<>(channels.keySet());
            for (JsonElement e : arr(s, "contents")) {
                JsonObject o = e.getAsJsonObject();
                Content c = new Content();
                c.id = nextId("content", 1001);
                c.channelId = channelIds.get(o.get("channel").getAsInt());
                c.userId = userIds.get(o.get("user").getAsInt());
                c.time = now - 60000L * o.get("minutesAgo").getAsLong();
                for (Map.Entry<String, JsonElement> f : obj(o, "fields").entrySet()) c.f.put(f.getKey(), f.getValue().getAsString());
                contents.put(c.id, c);
                Channel ch = channels.get(c.channelId);
                ch.updateTime = Math.max(ch.updateTime, c.time);
            }
            List<Integer> contentIds = new ArrayList<>(contents.keySet());
            for (JsonElement e : arr(s, "comments")) {
                JsonObject o = e.getAsJsonObject();
                Comment c = new Comment();
                c.id = nextId("comment", 1);
                c.key = "2:" + contentIds.get(o.get("content").getAsInt());
                c.userId = userIds.get(o.get("user").getAsInt());
                c.text = str(o, "text", "");
                c.time = now - 60000L * o.get("minutesAgo").getAsLong();
                comments.add(c);
            }
            for (JsonElement e : arr(s, "messages")) {
                JsonObject o = e.getAsJsonObject();
                SysMessage m = new SysMessage();
                m.id = nextId("message", 1);
                m.messageType = "0";
                m.title = str(o, "title", "");
                m.message = str(o, "message", "");
                m.time = now - 60000L * o.get("minutesAgo").getAsLong();
                messages.add(m);
            }
            for (Map.Entry<String, JsonElement> e : obj(s, "fcodes").entrySet()) fcodes.put(e.getKey(), e.getValue().getAsDouble());
            for (Map.Entry<String, JsonElement> e : obj(s, "fcodeGrants").entrySet()) {
                fcodes.put(e.getKey(), e.getValue().getAsDouble());
                fcodeGrants.add(e.getKey());
            }
            for (Map.Entry<String, JsonElement> e : obj(s, "version").entrySet()) version.put(e.getKey(), e.getValue().getAsString());
            FeedApi.seed(this, s, now);
            ChannelApi.seed(this, s);
        }
    }

    private static String readSeed() {
        try {
            String prop = System.getProperty("backend.seed");
            if (prop != null) return Files.readString(Paths.get(prop));
            InputStream in = Store.class.getResourceAsStream("seed.json");
            if (in != null) try (in) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            Path p = Paths.get(System.getProperty("user.dir"), "stubs", "server", "backend", "seed.json");
            return Files.exists(p) ? Files.readString(p) : null;
        } catch (Exception e) {
            throw new IllegalStateException("seed.json: " + e, e);
        }
    }

    /** A file of the server's own folder (stubs/server/backend/NAME), or null. */
    static byte[] ownFile(String name) {
        try {
            InputStream in = Store.class.getResourceAsStream(name);
            if (in != null) try (in) {
                return in.readAllBytes();
            }
            Path p = Paths.get(System.getProperty("user.dir"), "stubs", "server", "backend").resolve(name).normalize();
            if (!p.startsWith(Paths.get(System.getProperty("user.dir"), "stubs", "server", "backend"))) return null;
            return Files.exists(p) ? Files.readAllBytes(p) : null;
        } catch (Exception e) {
            return null;
        }
    }

    static byte[] png(Color color, int w, int h) {
        try {
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = img.createGraphics();
            g.setColor(color);
            g.fillRect(0, 0, w, h);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject obj(JsonObject o, String k) {
        return o.has(k) ? o.getAsJsonObject(k) : new JsonObject();
    }

    private static JsonArray arr(JsonObject o, String k) {
        return o.has(k) ? o.getAsJsonArray(k) : new JsonArray();
    }

    private static String str(JsonObject o, String k, String def) {
        return o.has(k) ? o.get(k).getAsString() : def;
    }
}
