// Part of the backend replacement: the call-a-car APIs (create, get, my orders, status changes by the passenger and
// by drivers with the push the passenger gets, appraisal, my drivers) and feedback (complaints and suggestions).
package backend;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CallcarApis {
    /** A waiting order expires this long after its start time; a served order closes for appraisal after this. */
    static final int WAIT_MINUTES = 30;
    static final int APPRAISE_MINUTES = 7 * 24 * 60;
    /** Drivers per batch of mc.callcar.myDrivers type 2. */
    static final int BATCH = 3;
    /** McPushModel.NtType.CALLCAR and CallCarNotifyModel.NtType.STATUSCG. */
    static final String PUSH_CALLCAR = "1";
    static final String NOTIFY_STATUSCG = "1";
    private static final Gson GSON = new Gson();

    private CallcarApis() {
    }

    static void register(Backend b) {
        b.apis.put("mc.callcar.create", call -> create(b, call));
        b.apis.put("mc.callcar.getOrder", call -> {
            Seed.Order o = order(b, call.param("orderId"));
            return o == null || !isVisible(b, o, call.user) ? Backend.Reply.fail("0001", "订单不存在")
                    : Backend.Reply.ok(Map.of("callcarOrder", o));
        });
        b.apis.put("mc.callcar.myOrders", call -> myOrders(b, call));
        b.apis.put("mc.callcar.updateStatus", call -> updateStatus(b, call));
        b.apis.put("mc.callcar.appraise", call -> appraise(b, call));
        b.apis.put("mc.callcar.myDrivers", call -> myDrivers(b, call));
        b.apis.put("mc.feedback.add", call -> feedback(b, call));
    }

    private static Backend.Reply create(Backend b, Backend.Call call) {
        Seed.Order o = new Seed.Order();
        o.orderType = call.param("orderType");
        o.startTime = call.param("startTime");
        o.persions = call.param("persions");
        o.prices = call.param("prices");
        o.from = call.param("from");
        o.fromEdited = call.param("fromEdited");
        o.fromLongitude = call.param("fromLongitude");
        o.fromLatitude = call.param("fromLatitude");
        o.fromCity = call.param("fromCity");
        o.to = call.param("to");
        o.toEdited = call.param("toEdited");
        o.toLongitude = call.param("toLongitude");
        o.toLatitude = call.param("toLatitude");
        o.toCity = call.param("toCity");
        o.distance = call.param("distance");
        o.carpoolId = call.param("carpoolId");
        o.offeredTo = call.param("driverId");
        if ((o.from + o.fromEdited).isEmpty() || (o.to + o.toEdited).isEmpty()) {
            return Backend.Reply.fail("0001", "请选择出发地和目的地");
        }
        if (!o.orderType.equals("1") && !o.orderType.equals("2")) {
            return Backend.Reply.fail("0001", "订单类型有误");
        }
        if (!o.startTime.matches("\\d{14}") || o.orderType.equals("2") && o.startTime.compareTo(Seed.time(0)) <= 0) {
            return Backend.Reply.fail("0001", "预约时间必须晚于当前时间");
        }
        if (!o.offeredTo.isEmpty() && !b.seed.drivers.containsKey(o.offeredTo)) {
            return Backend.Reply.fail("0001", "司机不存在");
        }
        if (!o.carpoolId.isEmpty()) {
            Seed.Carpool c = b.seed.carpools.get(o.carpoolId);
            if (c == null || !CarpoolApis.isOwner(c, call.user) || CarpoolApis.isExpired(c)) {
                return Backend.Reply.fail("0001", c == null ? "该拼车不存在或已删除"
                        : CarpoolApis.isExpired(c) ? "该拼车已过期" : "只有发起人可以为拼车叫车");
            }
        }
        o.orderId = String.valueOf(++b.seed.orderSeq);
        o.status = "0";
        o.createTime = Seed.time(0);
        o.passenger = call.user.userId;
        b.seed.orders.put(o.orderId, o);
        return Backend.Reply.ok(Map.of("callcarOrder", o));
    }

    private static Backend.Reply myOrders(Backend b, Backend.Call call) {
        Map<String, Object> retData = new LinkedHashMap<String, Object>();
        List<Seed.Order> found = new ArrayList<Seed.Order>();
        if (!call.param("orderIds").isEmpty()) {
            for (String id : call.param("orderIds").split(",")) {
                Seed.Order o = order(b, id.trim());
                if (o != null && isVisible(b, o, call.user)) {
                    found.add(o);
                }
            }
            retData.put("orders", found);
            retData.put("lastPage", "1");
            retData.put("max", call.param("max"));
            retData.put("offset", call.param("offset"));
        } else {
            for (Seed.Order o : orders(b)) {
                if (o.passenger.equals(call.user.userId) && (call.param("orderStatus").isEmpty()
                        || List.of(call.param("orderStatus").split(",")).contains(o.status))) {
                    found.add(o);
                }
            }
            int offset = CarpoolApis.number(call.param("offset"), 0);
            int max = CarpoolApis.number(call.param("max"), CarpoolApis.PAGE);
            retData.put("orders", found.subList(Math.min(offset, found.size()), Math.min(offset + max, found.size())));
            retData.put("lastPage", offset + max >= found.size() ? "1" : "0");
            retData.put("max", String.valueOf(max));
            retData.put("offset", String.valueOf(offset));
        }
        retData.put("timeline", "");
        return Backend.Reply.ok(retData);
    }

    /**
     * userType "2", the passenger: orderStatus "-1" cancels a waiting order without a driver.
     * userType "1", a driver (param driverId, else the driver the order was offered to): "1" takes a waiting order
     * (assigns mcDriver), "5" refuses it (the order stays waiting, "0", open to any driver), "2" finishes the
     * order he took. Each driver answer records the push the passenger gets.
     */
    private static Backend.Reply updateStatus(Backend b, Backend.Call call) {
        Seed.Order o = order(b, call.param("orderId"));
        String status = call.param("orderStatus");
        if (o == null) {
            return Backend.Reply.fail("0001", "订单不存在");
        }
        if (call.param("userType").equals("2")) {
            if (!o.passenger.equals(call.user.userId)) {
                return Backend.Reply.fail("0001", "订单不存在");
            }
            if (!status.equals("-1")) {
                return Backend.Reply.fail("0001", "不支持的订单状态");
            }
            if (!o.status.equals("0") || o.mcDriver != null) {
                return Backend.Reply.fail("0001", o.mcDriver != null ? "司机已接单，不能取消订单" : "订单已关闭，不能取消");
            }
            o.status = "-1";
            return Backend.Reply.ok(null);
        }
        if (!call.param("userType").equals("1")) {
            return Backend.Reply.fail("0001", "用户类型有误");
        }
        Seed.Driver driver = b.seed.drivers.get(call.param("driverId").isEmpty() ? o.offeredTo : call.param("driverId"));
        if (driver == null) {
            return Backend.Reply.fail("0001", "司机不存在");
        }
        if (status.equals("1") || status.equals("5")) {
            if (!o.status.equals("0")) {
                return Backend.Reply.fail("0001", "订单已被接或已关闭");
            }
            if (!o.offeredTo.isEmpty() && !o.offeredTo.equals(driver.driverId)) {
                return Backend.Reply.fail("0001", "该订单已指定其他司机");
            }
            if (status.equals("1")) {
                o.status = "1";
                o.mcDriver = driver;
            }
            o.offeredTo = "";
        } else if (status.equals("2")) {
            if (!o.status.equals("1") || o.mcDriver != driver) {
                return Backend.Reply.fail("0001", "只能完成自己已接的订单");
            }
            o.status = "2";
            driver.finishOrders = String.valueOf(CarpoolApis.number(driver.finishOrders, 0) + 1);
        } else {
            return Backend.Reply.fail("0001", "不支持的订单状态");
        }
        push(b, o);
        return Backend.Reply.ok(null);
    }

    private static Backend.Reply appraise(Backend b, Backend.Call call) {
        Seed.Order o = order(b, call.param("orderId"));
        int score = CarpoolApis.number(call.param("score"), -1);
        if (o == null || !o.passenger.equals(call.user.userId)) {
            return Backend.Reply.fail("0001", "订单不存在");
        }
        if (o.mcDriver == null) {
            return Backend.Reply.fail("0001", "订单没有司机，不能评价");
        }
        if (!o.driverScores.isEmpty()) {
            return Backend.Reply.fail("0001", "该订单已评价");
        }
        if (o.status.equals("3")) {
            return Backend.Reply.fail("0001", "订单已过期，不可评价");
        }
        if (score < 0 || score > 100) {
            return Backend.Reply.fail("0001", "评分有误");
        }
        Seed.Driver d = o.mcDriver;
        o.driverScores = String.valueOf(score);
        d.score = String.valueOf(Math.round((CarpoolApis.number(d.score, 0) * (float) d.ratings + score) / (d.ratings + 1)));
        d.ratings++;
        return Backend.Reply.ok(null);
    }

    /** type "1": the drivers who served this user, latest first; type "2": the next batch of the other drivers. */
    private static Backend.Reply myDrivers(Backend b, Backend.Call call) {
        List<Seed.Driver> served = new ArrayList<Seed.Driver>();
        for (Seed.Order o : orders(b)) {
            if (o.passenger.equals(call.user.userId) && o.mcDriver != null && !served.contains(o.mcDriver)) {
                served.add(o.mcDriver);
            }
        }
        if (call.param("type").equals("1")) {
            return Backend.Reply.ok(Map.of("drivers", served));
        }
        if (!call.param("type").equals("2")) {
            return Backend.Reply.fail("0001", "类型有误");
        }
        List<Seed.Driver> others = new ArrayList<Seed.Driver>(b.seed.drivers.values());
        others.removeAll(served);
        List<Seed.Driver> batch = new ArrayList<Seed.Driver>();
        int start = b.seed.driverBatches.getOrDefault(call.user.userId, 0);
        for (int i = 0; i < Math.min(BATCH, others.size()); i++) {
            batch.add(others.get((start + i) % others.size()));
        }
        b.seed.driverBatches.put(call.user.userId, start + batch.size());
        return Backend.Reply.ok(Map.of("drivers", batch));
    }

    /** A complaint (orderId, orderType "1", moduleType "用户投诉") or a suggestion (moduleType MT_..., no order). */
    private static Backend.Reply feedback(Backend b, Backend.Call call) {
        if (call.param("content").trim().isEmpty()) {
            return Backend.Reply.fail("0001", "请输入您的意见");
        }
        if (call.param("moduleType").isEmpty()) {
            return Backend.Reply.fail("0001", "请选择反馈类型");
        }
        Seed.Order o = order(b, call.param("orderId"));
        if (!call.param("orderId").isEmpty() && (o == null || !isVisible(b, o, call.user))) {
            return Backend.Reply.fail("0001", "订单不存在");
        }
        Map<String, String> item = new LinkedHashMap<String, String>();
        item.put("userId", call.user.userId);
        for (String key : List.of("userType", "orderId", "orderType", "moduleType", "content", "os")) {
            item.put(key, call.param(key));
        }
        item.put("createTime", Seed.time(0));
        b.seed.feedback.add(item);
        return Backend.Reply.ok(null);
    }

    /** All orders, newest first, after moving the ones whose time has passed to expired (4) or closed (3). */
    static List<Seed.Order> orders(Backend b) {
        List<Seed.Order> all = new ArrayList<Seed.Order>(b.seed.orders.values());
        all.forEach(CallcarApis::age);
        all.sort(Comparator.comparing((Seed.Order o) -> o.createTime).thenComparingInt(o -> CarpoolApis.number(o.orderId, 0))
                .reversed());
        return all;
    }

    static Seed.Order order(Backend b, String orderId) {
        Seed.Order o = b.seed.orders.get(orderId);
        if (o != null) {
            age(o);
        }
        return o;
    }

    private static void age(Seed.Order o) {
        if (o.status.equals("0") && o.startTime.compareTo(Seed.time(-WAIT_MINUTES)) < 0) {
            o.status = "4";
        } else if ((o.status.equals("1") || o.status.equals("2")) && o.driverScores.isEmpty()
                && o.startTime.compareTo(Seed.time(-APPRAISE_MINUTES)) < 0) {
            o.status = "3";
        }
    }

    /** The passenger sees his orders, and the members of a carpool see its orders. */
    private static boolean isVisible(Backend b, Seed.Order o, Seed.Staff user) {
        Seed.Carpool c = b.seed.carpools.get(o.carpoolId);
        return o.passenger.equals(user.userId) || c != null && CarpoolApis.member(c, user.userId) != null;
    }

    /** Records the JPush notification of an order's status change, sent to the passenger's alias. */
    private static void push(Backend b, Seed.Order o) {
        Map<String, String> notify = new LinkedHashMap<String, String>();
        notify.put("type", NOTIFY_STATUSCG);
        notify.put("oid", o.orderId);
        b.push(o.passenger, "cc" + (b.pushes.size() + 1), PUSH_CALLCAR, GSON.toJson(notify));
    }
}
