// Stands in for the app's backend server: accounts (SMS codes, register and login, profile,
// passwords, code exchange), push registration, version, feedback, logs and new-data flags.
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
import java.util.Random;

import static backend.Store.map;
import static backend.Store.ok;

final class AccountApi {

    private static final Random RANDOM = new Random();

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
        b.on("user/accountInfo", AccountApi::accountInfo);
        b.on("user/getNewDataInfo", AccountApi::newDataInfo);
        b.on("luckyActivity/act/wx/user/getNewDataInfo", AccountApi::newDataInfo);
        b.on("push/register", r -> {
            r.login().pushId = r.p("pushId");
            return ok();
        });
        b.on("push/unregister", r -> {
            r.login().pushId = null;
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
        String code = String.format("%06d", RANDOM.nextInt(1000000));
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
        return ok(map("token", token, "expireTime", 2592000));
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
                "point", 0, "hasSetPwd", u.password == null ? 1 : 2, "expireTime", 2592000));
    }

    private static Object getAccount(Req r) {
        User u = r.login();
        return ok(map("userInfo", map("id", u.id, "name", u.nickName, "nickName", u.nickName, "sex", u.sex,
                "headIconUrl", u.headIconUrl, "age", u.age, "address", u.address, "signature", u.signature,
                "balance", u.balance, "point", "0")));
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
        Map<String, Object> answer = ok();
        answer.put("retMessage", String.format("兑换成功, %s福钱已兑换到手机号为【%s】的账户", java.math.BigDecimal.valueOf(amount).stripTrailingZeros().toPlainString(), mobile));
        return answer;
    }

    private static Object accountInfo(Req r) {
        User u = r.login();
        return ok(map("accountInfo", map("amount", u.balance, "incomeAmount", u.income, "withdrawAmount", u.withdrawn)));
    }

    /** Each view asked in checkFlag answers with the flag sent and how many rows are newer (views no area knows: none). */
    private static Object newDataInfo(Req r) {
        User u = r.login();
        List<Object> result = new ArrayList<>();
        JsonElement checks = JsonParser.parseString(r.p("checkFlag", "[]"));
        for (JsonElement e : checks.getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            String view = o.has("view") ? o.get("view").getAsString() : "";
            String flag = o.has("flag") && !o.get("flag").isJsonNull() ? o.get("flag").getAsString() : "";
            Store.NewData nd = r.store.newData.get(view);
            String[] answer = nd == null ? new String[] {flag, "0"} : nd.check(u, flag);
            result.add(map("view", view, "flag", answer[0], "hasNew", "0".equals(answer[1]) ? "0" : "1", "newCount", answer[1]));
        }
        return ok(map("result", result));
    }

    /** Offers the version kept in the store when it is newer than the app's and has a download URL. */
    private static Object getVersion(Req r) {
        Map<String, String> v = r.store.version;
        int latest = (int) Store.parseLong(v.get("versionCode"));
        if (latest > r.i("versionCode", 0) && v.get("versionUrl") != null && !v.get("versionUrl").isEmpty()) {
            return ok(map("versionUrl", v.get("versionUrl"), "isForced", v.getOrDefault("isForced", "0"),
                    "signMd5", v.get("signMd5"), "versionName", v.get("versionName"), "versionCode", v.get("versionCode"),
                    "versionDesc", v.get("versionDesc")));
        }
        return ok(map("versionName", r.p("versionName"), "versionCode", r.p("versionCode")));
    }

    private static Object feedback(Req r) {
        r.need("message", "请输入反馈内容");
        r.store.record("feedback", r.params);
        Map<String, Object> answer = ok();
        answer.put("retMessage", "感谢您的反馈");
        return answer;
    }
}
