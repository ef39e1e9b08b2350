// Part of the backend replacement: the carpool APIs (list with filters and paging, detail with its car orders,
// publish, join/quit, kick out, delete) on the carpools of Seed, with the carpool notices pushed to those concerned.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CarpoolApis {
    static final int PAGE = 15;
    /** McPushModel.NtType.CARPOOLING. */
    static final String PUSH_CARPOOLING = "6";
    private static final Gson GSON = new Gson();

    private CarpoolApis() {
    }

    static void register(Backend b) {
        b.apis.put("mc.carpool.list", call -> list(b, call));
        b.apis.put("mc.carpool.item", call -> item(b, call));
        b.apis.put("mc.carpool.add", call -> add(b, call));
        b.apis.put("mc.carpool.join", call -> join(b, call));
        b.apis.put("mc.carpool.kickout", call -> kickout(b, call));
        b.apis.put("mc.carpool.delete", call -> {
            Seed.Carpool c = b.seed.carpools.get(call.param("carpoolId"));
            if (c == null) {
                return Backend.Reply.fail("0001", "该拼车不存在或已删除");
            }
            if (!isOwner(c, call.user)) {
                return Backend.Reply.fail("0001", "只有发起人可以删除拼车");
            }
            b.seed.carpools.remove(c.carpoolId);
            for (Seed.Member m : c.members.subList(1, c.members.size())) {
                push(b, m.userId, c, true);
            }
            return Backend.Reply.ok(null);
        });
    }

    private static Backend.Reply list(Backend b, Backend.Call call) {
        String[] seats = (call.param("seatRemain") + ":").split(":", -1);
        String[] times = (call.param("departTime") + ":").split(":", -1);
        int fewest = number(seats[0], 0);
        int most = number(seats[1], Integer.MAX_VALUE);
        List<Seed.Carpool> found = new ArrayList<Seed.Carpool>();
        for (Seed.Carpool c : b.seed.carpools.values()) {
            if (seatLeft(c) >= fewest && seatLeft(c) <= most
                    && (times[0].isEmpty() || c.departTime.compareTo(times[0]) >= 0)
                    && (times[1].isEmpty() || c.departTime.compareTo(times[1]) <= 0)
                    && (c.from + c.fromEdit).contains(call.param("qFromAddr")) && (c.to + c.toEdit).contains(call.param("qToAddr"))) {
                found.add(c);
            }
        }
        found.sort(Comparator.comparing((Seed.Carpool c) -> c.postTime).thenComparingInt(c -> number(c.carpoolId, 0)).reversed());
        int offset = number(call.param("offset"), 0);
        int max = number(call.param("max"), PAGE);
        JsonArray page = new JsonArray();
        for (Seed.Carpool c : found.subList(Math.min(offset, found.size()), Math.min(offset + max, found.size()))) {
            page.add(json(b, c));
        }
        Map<String, Object> retData = new LinkedHashMap<String, Object>();
        retData.put("carpoolList", page);
        retData.put("timeline", "");
        retData.put("max", String.valueOf(max));
        retData.put("offset", String.valueOf(offset));
        retData.put("lastPage", offset + max >= found.size() ? "1" : "0");
        return Backend.Reply.ok(retData);
    }

    private static Backend.Reply item(Backend b, Backend.Call call) {
        Seed.Carpool c = b.seed.carpools.get(call.param("carpoolId"));
        if (c == null) {
            return Backend.Reply.fail("0001", "该拼车不存在或已删除");
        }
        List<Seed.Order> orders = new ArrayList<Seed.Order>();
        for (Seed.Order o : CallcarApis.orders(b)) {
            if (o.carpoolId.equals(c.carpoolId)) {
                orders.add(o);
            }
        }
        Map<String, Object> retData = new LinkedHashMap<String, Object>();
        retData.put("carpool", json(b, c));
        retData.put("callcarList", orders);
        retData.put("timeline", "");
        return Backend.Reply.ok(retData);
    }

    private static Backend.Reply add(Backend b, Backend.Call call) {
        Seed.Carpool c = new Seed.Carpool();
        c.title = call.param("title");
        c.content = call.param("content");
        c.from = call.param("from");
        c.fromEdit = call.param("fromEdit");
        c.fromLongitude = call.param("fromLongitude");
        c.fromLatitude = call.param("fromLatitude");
        c.fromCity = call.param("fromCity");
        c.to = call.param("to");
        c.toEdit = call.param("toEdit");
        c.toLongitude = call.param("toLongitude");
        c.toLatitude = call.param("toLatitude");
        c.toCity = call.param("toCity");
        c.departTime = call.param("departTime");
        c.userMax = call.param("userMax");
        c.spendTime = call.param("spendTime");
        c.distance = call.param("distance");
        if ((c.from + c.fromEdit).isEmpty() || (c.to + c.toEdit).isEmpty()) {
            return Backend.Reply.fail("0001", "请选择出发地和目的地");
        }
        if (!c.departTime.matches("\\d{14}") || c.departTime.compareTo(Seed.time(0)) <= 0) {
            return Backend.Reply.fail("0001", "出发时间必须晚于当前时间");
        }
        if (number(c.userMax, 0) < 1) {
            return Backend.Reply.fail("0001", "空位数至少为1");
        }
        c.carpoolId = String.valueOf(++b.seed.carpoolSeq);
        c.postTime = Seed.time(0);
        String fromName = c.fromEdit.isEmpty() ? c.from : c.fromEdit;
        c.members.add(new Seed.Member(call.user.userId, fromName, c.fromLatitude + "," + c.fromLongitude));
        b.seed.carpools.put(c.carpoolId, c);
        return Backend.Reply.ok(Map.of("carpool", json(b, c)));
    }

    private static Backend.Reply join(Backend b, Backend.Call call) {
        Seed.Carpool c = b.seed.carpools.get(call.param("carpoolId"));
        if (c == null) {
            return Backend.Reply.fail("0001", "该拼车不存在或已删除");
        }
        Seed.Member member = member(c, call.user.userId);
        if (isExpired(c)) {
            return Backend.Reply.fail("0001", "该拼车已过期");
        }
        if (call.param("type").equals("0")) {
            if (member != null) {
                return Backend.Reply.fail("0001", isOwner(c, call.user) ? "你是该拼车的发起人" : "你已经加入该拼车");
            }
            if (seatLeft(c) <= 0) {
                return Backend.Reply.fail("0001", "该车已满位,请选择其他拼车");
            }
            if (call.param("boardAddr").isEmpty() || call.param("boardPos").isEmpty()) {
                return Backend.Reply.fail("0001", "请选择上车地点");
            }
            c.members.add(new Seed.Member(call.user.userId, call.param("boardAddr"), call.param("boardPos")));
            push(b, c.members.get(0).userId, c, false);
        } else if (call.param("type").equals("1")) {
            if (member == null) {
                return Backend.Reply.fail("0001", "你未加入该拼车");
            }
            if (isOwner(c, call.user)) {
                return Backend.Reply.fail("0001", "发起人不能退出，可删除该拼车");
            }
            c.members.remove(member);
            push(b, c.members.get(0).userId, c, false);
        } else {
            return Backend.Reply.fail("0001", "不支持的操作类型");
        }
        return Backend.Reply.ok(Map.of("carpool", json(b, c)));
    }

    private static Backend.Reply kickout(Backend b, Backend.Call call) {
        Seed.Carpool c = b.seed.carpools.get(call.param("carpoolId"));
        if (c == null) {
            return Backend.Reply.fail("0001", "该拼车不存在或已删除");
        }
        if (!isOwner(c, call.user)) {
            return Backend.Reply.fail("0001", "只有发起人可以踢出成员");
        }
        Seed.Member member = member(c, call.param("userId"));
        if (member == null || member == c.members.get(0)) {
            return Backend.Reply.fail("0001", member == null ? "该成员不在拼车中" : "不能踢出发起人");
        }
        c.members.remove(member);
        push(b, member.userId, c, false);
        return Backend.Reply.ok(Map.of("carpool", json(b, c)));
    }

    /** The carpool as CarpoolModel JSON: owner as mcUser, members with their boarding points, seats and expiry. */
    static JsonObject json(Backend b, Seed.Carpool c) {
        JsonObject o = GSON.toJsonTree(c).getAsJsonObject();
        o.remove("members");
        o.add("mcUser", GSON.toJsonTree(b.seed.staff(c.members.get(0).userId)));
        JsonArray members = new JsonArray();
        for (Seed.Member m : c.members) {
            JsonObject user = GSON.toJsonTree(b.seed.staff(m.userId)).getAsJsonObject();
            user.addProperty("boardAddr", m.boardAddr);
            user.addProperty("boardPos", m.boardPos);
            members.add(user);
        }
        o.add("joinMcUserList", members);
        o.addProperty("seatLeft", String.valueOf(seatLeft(c)));
        o.addProperty("isExpire", isExpired(c) ? "0" : "1");
        o.addProperty("postTimeDis", display(c.postTime));
        o.addProperty("startTimeDis", display(c.departTime));
        return o;
    }

    /** Records the JPush carpool notice to the user: the carpool (CarpoolMsgModel), without its carpoolId once deleted. */
    private static void push(Backend b, String userId, Seed.Carpool c, boolean deleted) {
        JsonObject msg = json(b, c);
        if (deleted) {
            msg.remove("carpoolId");
        }
        b.push(userId, "cp" + (b.pushes.size() + 1), PUSH_CARPOOLING, GSON.toJson(msg));
    }

    static boolean isExpired(Seed.Carpool c) {
        return c.departTime.compareTo(Seed.time(0)) < 0;
    }

    /** userMax counts the seats beside the owner, who is the first member. */
    static int seatLeft(Seed.Carpool c) {
        return number(c.userMax, 0) - (c.members.size() - 1);
    }

    static boolean isOwner(Seed.Carpool c, Seed.Staff user) {
        return c.members.get(0).userId.equals(user.userId);
    }

    static Seed.Member member(Seed.Carpool c, String userId) {
        for (Seed.Member m : c.members) {
            if (m.userId.equals(userId)) {
                return m;
            }
        }
        return null;
    }

    static int number(String text, int otherwise) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static String display(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new SimpleDateFormat("yyyyMMddHHmmss").parse(time));
        } catch (ParseException e) {
            return time;
        }
    }
}
