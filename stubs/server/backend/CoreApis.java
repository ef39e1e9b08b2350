// Part of the backend replacement: the start, login and account APIs (version check, login with the app's
// password encoding, SMS codes, forgotten password, phone binding, profile, bind order).
package backend;

import java.util.LinkedHashMap;
import java.util.Map;

final class CoreApis {
    static final int LOCK_AT = 6;

    private CoreApis() {
    }

    static void register(Backend b) {
        b.apis.put("mc.comm.upgrade", call -> {
            // The seed's downLink is a path on this server; the app downloads from the full URL.
            Map<String, String> upgrade = new LinkedHashMap<String, String>(b.seed.upgrade);
            upgrade.put("downLink", b.baseUrl() + upgrade.get("downLink"));
            return Backend.Reply.ok(Map.of("upgrade", upgrade));
        });
        b.apis.put("mc.user.login", call -> login(b, call));
        b.apis.put("mc.comm.checkcode.get", call -> getCode(b, call));
        b.apis.put("mc.comm.checkcode.verify", call -> b.checkCode(call.param("mobilePhone"), call.param("type"), call.param("checkcode"))
                ? Backend.Reply.ok(null) : Backend.Reply.fail("0002", "验证码错误"));
        b.apis.put("mc.user.forgotPassword", call -> forgotPassword(b, call));
        b.apis.put("mc.user.changeBind", call -> changeBind(b, call));
        b.apis.put("mc.user.enrichInfo", call -> enrichInfo(call));
        b.apis.put("mc.activity.bindOrder", call -> {
            if (call.user.bindOrder == null) {
                call.user.bindOrder = String.valueOf(++b.seed.bindOrders);
            }
            return Backend.Reply.ok(Map.of("bindOrder", call.user.bindOrder, "doWin", "0"));
        });
    }

    private static Backend.Reply login(Backend b, Backend.Call call) {
        Seed.Staff user = b.seed.staffByLogin(call.param("loginName"));
        if (user == null) {
            return Backend.Reply.fail("0001", "账号或密码错误");
        }
        if (user.failures >= LOCK_AT) {
            return Backend.Reply.fail("0001", "账号已锁定：已连续输错" + LOCK_AT + "次");
        }
        if (!Backend.encodePassword(user.passwordMd5, call.param("transmissionId")).equals(call.param("password"))) {
            user.failures++;
            return Backend.Reply.fail("0001", "密码错误：已连续输错" + user.failures + "次");
        }
        user.failures = 0;
        String device = call.param("deviceId");
        if (user.devices.isEmpty()) {
            user.devices.add(device);
        } else if (!user.devices.contains(device)) {
            if (call.params.containsKey("checkcode")) {
                if (!b.checkCode(user.mobilePhone, "CC_CHANGEDEVICE", call.param("checkcode"))) {
                    return Backend.Reply.fail("0002", "验证码错误");
                }
                user.devices.add(device);
            } else {
                b.issueCode(user.mobilePhone, "CC_CHANGEDEVICE");
                Backend.Reply reply = Backend.Reply.fail("0101", "新设备登录，验证码已发送到您的手机");
                reply.loginUserId = Long.valueOf(user.userId);
                reply.sign = "";
                return reply;
            }
        }
        user.device = device;
        Backend.Reply reply = Backend.Reply.ok(Map.of("mcUser", user));
        reply.loginUserId = Long.valueOf(user.userId);
        reply.sign = b.newSign(user);
        return reply;
    }

    private static Backend.Reply getCode(Backend b, Backend.Call call) {
        String phone = call.param("mobilePhone");
        String type = call.param("type");
        Seed.Staff owner = b.seed.staffByPhone(phone);
        if (phone.length() != 11) {
            return Backend.Reply.fail("0001", "手机号码格式有误");
        }
        if (type.equals("CC_CHANGEBIND") ? owner != null && owner != call.user : owner == null) {
            return Backend.Reply.fail("0001", type.equals("CC_CHANGEBIND") ? "该号码已被其他账号绑定" : "该号码未绑定账号");
        }
        b.issueCode(phone, type);
        return Backend.Reply.ok(null);
    }

    private static Backend.Reply forgotPassword(Backend b, Backend.Call call) {
        Seed.Staff user = b.seed.staffByLogin(call.param("loginName"));
        if (user == null || !call.param("mobilePhone").equals(user.mobilePhone)) {
            return Backend.Reply.fail("0001", "账号与手机号码不符");
        }
        if (!b.checkCode(user.mobilePhone, "CC_FORGETPWD", call.param("checkcode"))) {
            return Backend.Reply.fail("0002", "验证码错误");
        }
        user.passwordMd5 = Backend.passwordMd5Of(call.param("newPassword"));
        user.failures = 0;
        return Backend.Reply.ok(null);
    }

    private static Backend.Reply changeBind(Backend b, Backend.Call call) {
        Seed.Staff user = call.user;
        String phone = call.param("newBindPhone");
        if (!Backend.encodePassword(user.passwordMd5, call.param("transmissionId")).equals(call.param("oldPassword"))) {
            return Backend.Reply.fail("0001", "原密码错误");
        }
        if (!b.checkCode(phone, "CC_CHANGEBIND", call.param("checkcode"))) {
            return Backend.Reply.fail("0002", "验证码错误");
        }
        user.mobilePhone = phone;
        user.passwordMd5 = Backend.passwordMd5Of(call.param("newPassword"));
        user.isFirstLogin = "0";
        return Backend.Reply.ok(null);
    }

    private static Backend.Reply enrichInfo(Backend.Call call) {
        Seed.Staff user = call.user;
        user.nickName = call.params.getOrDefault("nickName", user.nickName);
        user.email = call.params.getOrDefault("email", user.email);
        user.sex = call.params.getOrDefault("sex", user.sex);
        user.city = call.params.getOrDefault("city", user.city);
        user.birthday = call.params.getOrDefault("birthday", user.birthday);
        Map<String, Object> retData = new LinkedHashMap<String, Object>();
        retData.put("mUserModel", user);
        Backend.Reply reply = Backend.Reply.ok(retData);
        reply.desc = "资料保存成功";
        return reply;
    }
}
