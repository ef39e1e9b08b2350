// Part of the backend replacement: the user-area APIs (avatar upload and setting, salary slips with the level-2 key,
// messages read/unread/deleted per user, events) and the company's publishing of a message or a salary slip with its push.
package backend;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public final class UserApis {
    static final int PAGE = 15;
    /** McPushModel.NtType values. */
    static final String PUSH_SALARY = "2";
    static final String PUSH_ANNO = "4";
    private static final Gson GSON = new Gson();

    private UserApis() {
    }

    static void register(Backend b) {
        b.apis.put("fs.file.upload", call -> upload(b, call));
        b.apis.put("mc.user.setAvatar", call -> setAvatar(b, call));
        b.apis.put("mc.salary.get", call -> getSalary(b, call));
        b.apis.put("mc.salary.getPwd", call -> {
            if (call.user.mobilePhone == null || call.user.mobilePhone.isEmpty()) {
                return Backend.Reply.fail("0001", "请先绑定手机号");
            }
            if (!b.checkCode(call.user.mobilePhone, "CC_GETLV2KEY", call.param("checkcode"))) {
                return Backend.Reply.fail("0002", "验证码错误");
            }
            Backend.Reply reply = Backend.Reply.ok(Map.of("lv2Pwd", call.user.lv2pwd));
            reply.desc = "验证成功";
            return reply;
        });
        b.apis.put("mc.message.get", call -> messages(b, call));
        b.apis.put("mc.message.read", call -> mark(b, call, false));
        b.apis.put("mc.message.delete", call -> mark(b, call, true));
        b.apis.put("mc.message.readAll", call -> {
            for (Seed.Message m : visible(b, call.user)) {
                m.readBy.add(call.user.userId);
            }
            return Backend.Reply.ok(null);
        });
        b.apis.put("mc.message.unreadCnt", call -> {
            int unread = 0;
            for (Seed.Message m : visible(b, call.user)) {
                unread += m.readBy.contains(call.user.userId) ? 0 : 1;
            }
            return Backend.Reply.ok(Map.of("unreadCnt", unread));
        });
        b.apis.put("mc.activity.list", call -> events(b));
    }

    /** Stores each file part under its md5 and answers the md5 (of the last part). */
    private static Backend.Reply upload(Backend b, Backend.Call call) {
        String md5 = null;
        for (byte[] file : call.files.values()) {
            if (file.length > 0) {
                md5 = Backend.md5(file);
                b.uploads.put(md5, file);
            }
        }
        if (md5 == null) {
            return Backend.Reply.fail("0001", "未收到上传的文件");
        }
        Backend.Reply reply = Backend.Reply.ok(Map.of("md5", md5));
        reply.desc = "上传成功";
        return reply;
    }

    private static Backend.Reply setAvatar(Backend b, Backend.Call call) {
        String md5 = call.param("avatarMd5");
        if (!b.uploads.containsKey(md5)) {
            return Backend.Reply.fail("0001", "头像文件不存在，请重新上传");
        }
        call.user.headPicMD5 = md5;
        call.user.headPicUrl = b.baseUrl() + "/atlFileServer/file/" + md5;
        Map<String, Object> retData = new LinkedHashMap<String, Object>();
        retData.put("avatarUrl", call.user.headPicUrl);
        retData.put("avatarMd5", md5);
        Backend.Reply reply = Backend.Reply.ok(retData);
        reply.desc = "头像设置成功";
        return reply;
    }

    /** The newest slip of the user's own staff number (key), its HTML encrypted with the user's level-2 key; each slip once. */
    private static Backend.Reply getSalary(Backend b, Backend.Call call) {
        if (!call.param("key").equals(call.user.staffNo)) {
            return Backend.Reply.fail("0001", "只能查询本人的薪资");
        }
        Seed.SalarySlip newest = null;
        for (Seed.SalarySlip slip : b.seed.salaries) {
            if (slip.staffNo.equals(call.user.staffNo) && (newest == null || slip.pushTime.compareTo(newest.pushTime) >= 0)) {
                newest = slip;
            }
        }
        if (newest == null) {
            return Backend.Reply.fail("0001", "暂无薪资信息");
        }
        if (newest.salaryId.equals(call.user.salaryGot)) {
            return Backend.Reply.fail("0002", "暂无新的薪资信息");
        }
        call.user.salaryGot = newest.salaryId;
        Map<String, Object> retData = new LinkedHashMap<String, Object>();
        retData.put("staffNo", newest.staffNo);
        retData.put("salaryId", newest.salaryId);
        retData.put("pushTime", newest.pushTime);
        retData.put("content", encrypt(call.user.lv2pwd.substring(0, 8), newest.html));
        Backend.Reply reply = Backend.Reply.ok(retData);
        reply.desc = "已获取最新薪资";
        return reply;
    }

    /** Base64 of DES/ECB/PKCS5Padding over the UTF-8 text: what the app's DESCoderUtil.decrypt reads. */
    static String encrypt(String key, String text) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
                    .generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user's messages from offset, newest first, a page at a time; status 1 unread, 0 read, as the message list reads it. */
    private static Backend.Reply messages(Backend b, Backend.Call call) {
        List<Seed.Message> found = visible(b, call.user);
        int offset = Math.max(CarpoolApis.number(call.param("offset"), 0), 0);
        List<Map<String, Object>> page = new ArrayList<Map<String, Object>>();
        for (Seed.Message m : found.subList(Math.min(offset, found.size()), Math.min(offset + PAGE, found.size()))) {
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            item.put("msgid", m.msgid);
            item.put("title", m.title);
            item.put("msg", m.msg);
            item.put("url", m.url);
            item.put("status", m.readBy.contains(call.user.userId) ? 0 : 1);
            item.put("createTime", m.createTime);
            page.add(item);
        }
        return Backend.Reply.ok(Map.of("pushMsgList", page));
    }

    /** Marks the listed messages (idList: ["12","13"] or [12,13]) read, or deleted, for the user. */
    private static Backend.Reply mark(Backend b, Backend.Call call, boolean delete) {
        List<Seed.Message> mine = visible(b, call.user);
        List<Seed.Message> chosen = new ArrayList<Seed.Message>();
        for (String id : call.param("idList").replaceAll("[\\[\\]\"\\s]", "").split(",")) {
            Seed.Message m = b.seed.messages.get(id);
            if (m == null || !mine.contains(m)) {
                return Backend.Reply.fail("0001", "消息不存在或已删除");
            }
            chosen.add(m);
        }
        for (Seed.Message m : chosen) {
            (delete ? m.deletedBy : m.readBy).add(call.user.userId);
        }
        return Backend.Reply.ok(null);
    }

    /** The messages addressed to the user (or to all staff) that he has not deleted, newest first. */
    private static List<Seed.Message> visible(Backend b, Seed.Staff user) {
        List<Seed.Message> found = new ArrayList<Seed.Message>();
        for (Seed.Message m : b.seed.messages.values()) {
            if ((m.to.isEmpty() || m.to.contains(user.userId)) && !m.deletedBy.contains(user.userId)) {
                found.add(m);
            }
        }
        found.sort(Comparator.comparing((Seed.Message m) -> m.createTime)
                .thenComparingInt(m -> CarpoolApis.number(m.msgid, 0)).reversed());
        return found;
    }

    /** The events running now, the latest started first; their banners are served by this server. */
    private static Backend.Reply events(Backend b) {
        String now = Seed.time(0);
        List<Seed.Event> running = new ArrayList<Seed.Event>();
        for (Seed.Event e : b.seed.events) {
            if (e.startTime.compareTo(now) <= 0 && e.endTime.compareTo(now) > 0) {
                running.add(e);
            }
        }
        running.sort(Comparator.comparing((Seed.Event e) -> e.startTime).reversed());
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (Seed.Event e : running) {
            Map<String, String> item = new LinkedHashMap<String, String>();
            item.put("title", e.title);
            item.put("linkUrl", e.linkUrl);
            item.put("adPicUrl", b.baseUrl() + e.adPicUrl);
            list.add(item);
        }
        Map<String, Object> retData = new LinkedHashMap<String, Object>();
        retData.put("timeline", now);
        retData.put("offset", "0");
        retData.put("max", String.valueOf(list.size()));
        retData.put("activityList", list);
        return Backend.Reply.ok(retData);
    }

    /** The company publishes a message to the users (all staff when none) and pushes it to each as an announcement. */
    public static Seed.Message publishMessage(Backend b, String title, String msg, String url, String... userIds) {
        synchronized (b) {
            Seed.Message m = new Seed.Message();
            m.msgid = String.valueOf(++b.seed.messageSeq);
            m.title = title;
            m.msg = msg;
            m.url = url;
            m.createTime = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
            m.to.addAll(List.of(userIds));
            b.seed.messages.put(m.msgid, m);
            Map<String, Object> anno = new LinkedHashMap<String, Object>();
            anno.put("msgid", m.msgid);
            anno.put("title", title);
            anno.put("msg", msg);
            anno.put("url", url);
            anno.put("status", 1);
            for (String userId : m.to.isEmpty() ? b.seed.staff.keySet() : m.to) {
                b.push(userId, m.msgid, PUSH_ANNO, GSON.toJson(anno));
            }
            return m;
        }
    }

    /** The company issues a salary slip (plain HTML) to a staff number and pushes the news to its owner. */
    public static Seed.SalarySlip publishSalary(Backend b, String staffNo, String html) {
        synchronized (b) {
            Seed.SalarySlip slip = new Seed.SalarySlip();
            slip.salaryId = String.valueOf(++b.seed.salarySeq);
            slip.staffNo = staffNo;
            slip.pushTime = Seed.time(0);
            slip.html = html;
            b.seed.salaries.add(slip);
            for (Seed.Staff s : b.seed.staff.values()) {
                if (staffNo.equals(s.staffNo)) {
                    b.push(s.userId, "sa" + slip.salaryId, PUSH_SALARY, GSON.toJson(Map.of("salaryId", slip.salaryId)));
                }
            }
            return slip;
        }
    }
}
