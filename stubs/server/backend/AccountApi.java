// Stands in for the app's backend server: accounts (SMS codes, register and login, profile,
// passwords, code exchange and its grant page), push registration, version (with the update package
// that static/ holds), feedback, logs and new-data flags.
package backend;

import backend.Backend.Fail;
import backend.Backend.Req;
import backend.Store.User;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static backend.Store.map;
import static backend.Store.ok;

final class AccountApi {

    static void register(Backend b) {
        b.on("sms/send", AccountApi::smsSend);
        b.on("sms/verify", AccountApi::smsVerify);
        b.on("user/login", AccountApi::login);
        b.on("user/getAccount", AccountApi::getAccount);
        b.on("user/userInfoExt", AccountApi::userInfoExt);
        b.on("user/setPassword", AccountApi::setPassword);
        b.on("user/changePassword", AccountApi::changePassword);
        b.on("user/resetPassword", AccountApi::resetPassword);
        b.on("user/codeExchange", AccountApi::codeExchange);
        b.on("user/fcodeGrant", AccountApi::fcodeGrant);
        b.on("user/accountInfo", AccountApi::accountInfo);
        b.on("user/getNewDataInfo", AccountApi::newDataInfo);
        b.on("luckyActivity/act/wx/user/getNewDataInfo", AccountApi::newDataInfo);
        b.on("push/register", r -> {
            r.login().pushId = r.p("pushId");
            return ok();
        });
        // Logout sends this after the session is gone: the user id and its push id are enough.
        b.on("push/unregister", r -> {
            User u = r.store.user(r.p("userId", ""));
            if (u != null && u.pushId != null && u.pushId.equals(r.p("pushId"))) u.pushId = null;
            return ok();
        });
        b.on("system/getVersion", AccountApi::getVersion);
        b.on("system/feedback", AccountApi::feedback);
        for (String path : new String[] {"logs/user_opt", "logs/user/log", "user/trigger_act_mission",
                "system/upgradeVer", "system/downAppFinish"}) {
            b.on(path, r -> {
                r.store.record(path, r.params);
                return ok();
            });
        }
    }

    private static String mobile(Req r) {
        String mobile = r.need("mobile", "请输入手机号码");
        if (!mobile.matches("1\\d{10}")) throw new Fail(1101, "手机号码格式不正确");
        return mobile;
    }

    /** No SMS can be sent: the code is kept, printed to stderr and readable by Backend.lastSmsCode. */
    private static Object smsSend(Req r) {
        String mobile = mobile(r);
        String code = String.format("%06d", Store.RANDOM.nextInt(1000000));
        r.store.smsCodes.put(mobile, code);
        System.err.println("[backend] " + ("1".equals(r.p("isvoice")) ? "voice" : "SMS") + " code for " + mobile + ": " + code);
        return ok();
    }

    private static void checkCode(Req r, String mobile, String code) {
        if (code == null || !code.equals(r.store.smsCodes.get(mobile))) throw new Fail(1102, "验证码错误");
    }

    /** A right code gives a token: a session of the mobile's account, or one that login turns into an account. */
    private static Object smsVerify(Req r) {
        String mobile = mobile(r);
        checkCode(r, mobile, r.p("code"));
        User u = r.store.userByMobile(mobile);
        String token;
        if (u != null) {
            token = r.store.newSession(u);
        } else {
            token = java.util.UUID.randomUUID().toString().replace("-", "");
            r.store.pendingTokens.put(token, mobile);
        }
        return ok(map("token", token));
    }

    /** By password (mobile + password), or by the token of sms/verify or of a session of that mobile. */
    private static Object login(Req r) {
        String mobile = mobile(r);
        User u = r.store.userByMobile(mobile);
        String token;
        String password = r.p("password");
        if (password != null) {
            if (u == null || u.password == null || !u.password.equals(password)) throw new Fail(1104, "手机号或密码错误");
            token = r.store.newSession(u);
        } else {
            token = r.p("token");
            User byToken = r.store.userByToken(token);
            if (byToken != null && byToken == u) {
                // already a session of this account
            } else if (token != null && mobile.equals(r.store.pendingTokens.get(token))) {
                r.store.pendingTokens.remove(token);
                if (u == null) u = r.store.newUser(mobile);
                r.store.sessions.put(token, u.id);
            } else {
                throw new Fail(1103, "请先验证手机号");
            }
        }
        return ok(map("id", u.id, "mobile", u.mobile, "token", token, "name", u.nickName, "balance", u.balance,
                "hasSetPwd", u.password == null ? 1 : 2));
    }

    private static Object getAccount(Req r) {
        User u = r.login();
        return ok(map("userInfo", map("id", u.id, "name", u.nickName, "nickName", u.nickName, "sex", u.sex,
                "headIconUrl", u.headIconUrl, "age", u.age, "address", u.address, "signature", u.signature,
                "balance", u.balance)));
    }

    private static Object userInfoExt(Req r) {
        User u = r.login();
        String nick = r.p("nickName");
        if (nick != null) u.nickName = nick;
        u.sex = r.p("sex", u.sex);
        u.address = r.p("address", "");
        u.age = r.p("age", u.age);
        u.signature = r.p("signature", "");
        u.headIconUrl = r.p("imageUrl", u.headIconUrl);
        Map<String, Object> answer = ok();
        answer.put("retMessage", "保存成功");
        return answer;
    }

    private static String newPassword(Req r, String name) {
        String pwd = r.need(name, "请输入新密码");
        if (pwd.length() < 6) throw new Fail(1110, "密码至少6位");
        return pwd;
    }

    private static Object setPassword(Req r) {
        User u = r.login();
        u.password = newPassword(r, "newPwd");
        return ok();
    }

    private static Object changePassword(Req r) {
        User u = r.login();
        if (u.password == null || !u.password.equals(r.p("oldPwd"))) throw new Fail(1106, "原密码错误");
        u.password = newPassword(r, "newPwd");
        return ok();
    }

    private static Object resetPassword(Req r) {
        String mobile = mobile(r);
        checkCode(r, mobile, r.p("verifyCode"));
        User u = r.store.userByMobile(mobile);
        if (u == null) throw new Fail(1107, "该手机号未注册");
        u.password = newPassword(r, "password");
        r.store.smsCodes.remove(mobile);
        return ok();
    }

    /** A code of the store credits its amount to the account of the mobile given, once. */
    private static Object codeExchange(Req r) {
        String mobile = mobile(r);
        String code = r.need("fcode", "请输入福码");
        Double amount = r.store.fcodes.get(code);
        if (amount == null) throw new Fail(1108, "福码无效");
        if (r.store.usedFcodes.contains(code)) throw new Fail(1109, "该福码已被兑换");
        User u = r.store.userByMobile(mobile);
        if (u == null) throw new Fail(1107, "该手机号未注册");
        r.store.usedFcodes.add(code);
        u.balance += amount;
        u.income += amount;
        r.store.record("codeExchange", Map.of("fcode", code, "mobile", mobile, "amount", money(amount)));
        // A grant code's award is shown on its grant page; any other code's on the app's result screen.
        Map<String, Object> answer = r.store.fcodeGrants.contains(code)
                ? ok(map("grantUrl", r.backend.url() + "user/fcodeGrant?fcode=" + code))
                : ok(map("account", map("id", u.id, "mobile", u.mobile, "name", u.nickName, "balance", u.balance),
                        "sumAward", money(amount), "lotteries", new ArrayList<>()));
        answer.put("retMessage", String.format("兑换成功, %s福钱已兑换到手机号为【%s】的账户", money(amount), mobile));
        return answer;
    }

    private static String money(double amount) {
        return java.math.BigDecimal.valueOf(amount).stripTrailingZeros().toPlainString();
    }

    /** The grant page of an exchanged code: what it gave and to which account. */
    private static Object fcodeGrant(Req r) {
        String code = r.p("fcode", "");
        Map<String, String> done = null;
        for (Map<String, String> rec : r.store.records) {
            if ("codeExchange".equals(rec.get("kind")) && code.equals(rec.get("fcode"))) done = rec;
        }
        String body = done == null ? "<h3>福码未兑换</h3>"
                : "<h3>领取成功</h3><p>福码 " + code + "：" + done.get("amount") + " 福钱已存入手机号为【"
                + done.get("mobile") + "】的账户</p>";
        return Store.html("福码", body);
    }

    private static Object accountInfo(Req r) {
        User u = r.login();
        return ok(map("accountInfo", map("amount", u.balance, "incomeAmount", u.income, "withdrawAmount", u.withdrawn)));
    }

    /** Each view asked in checkFlag answers with the flag sent and how many rows are newer (views no area knows: none). */
    private static Object newDataInfo(Req r) {
        User u = r.user(); // a session this server does not know has nothing new
        List<Object> result = new ArrayList<>();
        JsonElement checks = JsonParser.parseString(r.p("checkFlag", "[]"));
        for (JsonElement e : checks.getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            String view = o.has("view") ? o.get("view").getAsString() : "";
            String flag = o.has("flag") && !o.get("flag").isJsonNull() ? o.get("flag").getAsString() : "";
            Store.NewData nd = r.store.newData.get(view);
            String[] answer = nd == null || u == null ? new String[] {flag, "0"} : nd.check(u, flag);
            result.add(map("view", view, "flag", answer[0], "hasNew", "0".equals(answer[1]) ? "0" : "1", "newCount", answer[1]));
        }
        return ok(map("result", result));
    }

    /**
     * Offers the version kept in the store when it is newer than the app's and has a download URL;
     * signMd5 is the MD5 of the package when this server holds it (static/ or oss/).
     */
    private static Object getVersion(Req r) {
        Map<String, String> v = r.store.version;
        long latest = Store.parseLong(v.get("versionCode"));
        String url = v.get("versionUrl");
        if (latest > Store.parseLong(r.p("versionCode")) && url != null && !url.isEmpty()) {
            String md5 = v.get("signMd5");
            if (md5 == null && url.startsWith(r.backend.url())) {
                String path = url.substring(r.backend.url().length());
                byte[] data = path.startsWith("oss/") ? fileData(r.store.files.get(path.substring(4))) : Store.ownFile(path);
                if (data != null) md5 = md5(data);
            }
            return ok(map("versionUrl", url, "isForced", v.getOrDefault("isForced", "0"),
                    "signMd5", md5, "versionName", v.get("versionName"), "versionCode", v.get("versionCode"),
                    "versionDesc", v.get("versionDesc")));
        }
        return ok(map("versionName", r.p("versionName"), "versionCode", r.p("versionCode")));
    }

    private static byte[] fileData(Store.FileData f) {
        return f == null ? null : f.data;
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : java.security.MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", x & 0xff));
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object feedback(Req r) {
        r.need("message", "请输入反馈内容");
        r.store.record("feedback", r.params);
        Map<String, Object> answer = ok();
        answer.put("retMessage", "感谢您的反馈");
        return answer;
    }
}
