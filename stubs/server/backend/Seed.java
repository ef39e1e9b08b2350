// Part of the backend replacement: its in-memory state, loaded from seed.json (staff with their passwords,
// the published app version, ...). Tests may change it directly, as the company would.
package backend;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Seed {
    /** A staff account: the McUserModel fields the app reads, and what only the server keeps. */
    public static class Staff {
        public String userId;
        public String loginName;
        public String name;
        public String nickName;
        public String mobilePhone;
        public String email;
        public String sex;
        public String city;
        public String birthday;
        public String staffNo;
        public String headPicMD5;
        public String headPicUrl;
        public String credits;
        public String rank;
        public String signature;
        public String tag;
        public String isFirstLogin;
        public transient String password;
        public transient String passwordMd5;
        public transient String lv2pwd;
        public transient List<String> devices;
        public transient int failures;
        public transient String sign;
        /** The device of the last login. */
        public transient String device;
        public transient String bindOrder;
        /** The salary slip last handed to the user. */
        public transient String salaryGot;
    }

    /** A driver with his car: the McDriverModel fields, and the number of appraisals his score averages. */
    public static class Driver {
        public String driverId;
        public String name;
        public String phoneNo;
        public String headPic = "";
        public String score;
        public String finishOrders;
        public CarInfo carInfo;
        public transient int ratings;
    }

    public static class CarInfo {
        public String carNo;
    }

    /** A carpool: the CarpoolModel fields the server keeps; members are the owner first, then the passengers. */
    public static class Carpool {
        public String carpoolId;
        public String title = "";
        public String content = "";
        public String from = "";
        public String fromEdit = "";
        public String fromLongitude = "";
        public String fromLatitude = "";
        public String fromCity = "";
        public String to = "";
        public String toEdit = "";
        public String toLongitude = "";
        public String toLatitude = "";
        public String toCity = "";
        public String departTime;
        public String userMax;
        public String postTime;
        public String spendTime = "";
        public String distance = "";
        public List<Member> members = new ArrayList<Member>();
    }

    public static class Member {
        public String userId;
        public String boardAddr = "";
        public String boardPos = "";

        private Member() {
        }

        public Member(String userId, String boardAddr, String boardPos) {
            this.userId = userId;
            this.boardAddr = boardAddr;
            this.boardPos = boardPos;
        }
    }

    /** A call-car order: the OrderModel fields (and the create params), its passenger and the driver it was offered to. */
    public static class Order {
        public String orderId;
        public String orderType = "1";
        public String status = "0";
        public String createTime;
        public String startTime;
        public String from = "";
        public String fromEdited = "";
        public String fromLongitude = "";
        public String fromLatitude = "";
        public String fromCity = "";
        public String to = "";
        public String toEdited = "";
        public String toLongitude = "";
        public String toLatitude = "";
        public String toCity = "";
        public String distance = "0";
        public String persions = "1";
        public String prices = "0";
        public String carpoolId = "";
        public String driverScores = "";
        public Driver mcDriver;
        public transient String passenger;
        public transient String offeredTo = "";
    }

    /** A message the company published, to the listed users (to all staff when none), with who read or deleted it. */
    public static class Message {
        public String msgid;
        public String title = "";
        public String msg = "";
        public String url = "";
        /** yyyyMMddHHmmssSSS. */
        public String createTime;
        public List<String> to = new ArrayList<String>();
        public Set<String> readBy = new HashSet<String>();
        public Set<String> deletedBy = new HashSet<String>();
    }

    /** A salary slip of one staff number: the plain HTML, encrypted only when it is handed out. */
    public static class SalarySlip {
        public String salaryId;
        public String staffNo;
        /** yyyyMMddHHmmss. */
        public String pushTime;
        public String html;
    }

    /** An event (活动) shown between its start and end times (yyyyMMddHHmmss). */
    public static class Event {
        public String title;
        public String linkUrl;
        public String adPicUrl;
        public String startTime;
        public String endTime;
    }

    /** What seed.json holds. */
    static class Data {
        List<Map<String, Object>> staff = new ArrayList<Map<String, Object>>();
        Map<String, String> upgrade = new LinkedHashMap<String, String>();
        List<Map<String, Object>> drivers = new ArrayList<Map<String, Object>>();
        List<Carpool> carpools = new ArrayList<Carpool>();
        List<Map<String, Object>> orders = new ArrayList<Map<String, Object>>();
        List<Message> messages = new ArrayList<Message>();
        List<SalarySlip> salaries = new ArrayList<SalarySlip>();
        List<Event> events = new ArrayList<Event>();
    }

    public final Map<String, Staff> staff = new LinkedHashMap<String, Staff>();
    public Map<String, String> upgrade;
    public int bindOrders;
    public final Map<String, Driver> drivers = new LinkedHashMap<String, Driver>();
    public final Map<String, Carpool> carpools = new LinkedHashMap<String, Carpool>();
    public final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    /** Feedback received by mc.feedback.add (complaints and suggestions): the params as sent, with userId and createTime. */
    public final List<Map<String, String>> feedback = new ArrayList<Map<String, String>>();
    /** Per user, where the next batch of recommended drivers starts. */
    public final Map<String, Integer> driverBatches = new HashMap<String, Integer>();
    public int carpoolSeq;
    public int orderSeq;
    /** Messages by msgid. */
    public final Map<String, Message> messages = new LinkedHashMap<String, Message>();
    public final List<SalarySlip> salaries = new ArrayList<SalarySlip>();
    public final List<Event> events = new ArrayList<Event>();
    public int messageSeq;
    public int salarySeq;

    static Seed load() {
        Seed seed = new Seed();
        seed.reload();
        return seed;
    }

    void reload() {
        Gson gson = new Gson();
        Data data = gson.fromJson(Backend.resource("/backend/seed.json"), Data.class);
        staff.clear();
        for (Map<String, Object> entry : data.staff) {
            Staff s = gson.fromJson(gson.toJson(entry), Staff.class);
            s.password = (String) entry.get("password");
            s.passwordMd5 = Backend.md5(s.password);
            s.lv2pwd = (String) entry.get("lv2pwd");
            s.devices = new ArrayList<String>();
            for (Object device : (List<?>) entry.get("devices")) {
                s.devices.add((String) device);
            }
            staff.put(s.userId, s);
        }
        upgrade = data.upgrade;
        bindOrders = 0;
        drivers.clear();
        for (Map<String, Object> entry : data.drivers) {
            Driver d = gson.fromJson(gson.toJson(entry), Driver.class);
            d.ratings = ((Number) entry.get("ratings")).intValue();
            drivers.put(d.driverId, d);
        }
        carpools.clear();
        carpoolSeq = 0;
        for (Carpool c : data.carpools) {
            c.departTime = at(c.departTime);
            c.postTime = at(c.postTime);
            carpools.put(c.carpoolId, c);
            carpoolSeq = Math.max(carpoolSeq, Integer.parseInt(c.carpoolId));
        }
        orders.clear();
        orderSeq = 0;
        for (Map<String, Object> entry : data.orders) {
            Order o = gson.fromJson(gson.toJson(entry), Order.class);
            o.createTime = at(o.createTime);
            o.startTime = at(o.startTime);
            o.passenger = (String) entry.get("passenger");
            o.mcDriver = drivers.get(entry.get("driverId"));
            orders.put(o.orderId, o);
            orderSeq = Math.max(orderSeq, Integer.parseInt(o.orderId));
        }
        feedback.clear();
        driverBatches.clear();
        messages.clear();
        messageSeq = 0;
        for (Message m : data.messages) {
            m.createTime = at(m.createTime);
            m.createTime = m.createTime.length() == 14 ? m.createTime + "000" : m.createTime;
            messages.put(m.msgid, m);
            messageSeq = Math.max(messageSeq, Integer.parseInt(m.msgid));
        }
        salaries.clear();
        salarySeq = 0;
        for (SalarySlip slip : data.salaries) {
            slip.pushTime = at(slip.pushTime);
            salaries.add(slip);
            salarySeq = Math.max(salarySeq, Integer.parseInt(slip.salaryId));
        }
        events.clear();
        for (Event e : data.events) {
            e.startTime = at(e.startTime);
            e.endTime = at(e.endTime);
            events.add(e);
        }
    }

    /** Now plus the minutes, as yyyyMMddHHmmss. */
    public static String time(long minutes) {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis() + minutes * 60000));
    }

    /** A seed time: "+minutes" or "-minutes" from now, else the time as written. */
    private static String at(String value) {
        return value.startsWith("+") || value.startsWith("-") ? time(Long.parseLong(value)) : value;
    }

    public Staff staff(String userId) {
        return staff.get(userId);
    }

    public Staff staffByLogin(String loginName) {
        for (Staff s : staff.values()) {
            if (s.loginName.equals(loginName) || loginName.equals(s.mobilePhone)) {
                return s;
            }
        }
        return null;
    }

    public Staff staffByPhone(String phone) {
        for (Staff s : staff.values()) {
            if (phone.equals(s.mobilePhone)) {
                return s;
            }
        }
        return null;
    }
}
