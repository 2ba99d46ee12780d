// Stands in for the app's backend server, which can't be had: the whole state, in memory.
package cn.teldevio.stubs.backend;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/** Records and their maps. Every call runs under {@link #LOCK}, so plain collections suffice. */
final class Store {

    static final Object LOCK = new Object();

    private Store() {
    }

    static final class Session {
        final String token;
        String userId;
        /** Phone whose password may be reset (set by user/forgetPwd). */
        String resetPhone;

        Session(String token) {
            this.token = token;
        }
    }

    static final class User {
        String id, phone, pwd, role = "";
        String name = "", headImage = "", shareCode = "", pushId = "", invitedBy = "";
        String identity = "", identityBack = "", driverLicense = "", driverLicenseBack = "";
        int identityStatus = -1, driverLicenseStatus = -1;
        int identityNumberStatus = 0, canCheck = 1, leftError = 3;
        String idNumber = "", renterNote = "", ownerNote = "";
        double money, frozen;
        final List<Entry> ledger = new ArrayList<>();
        final List<Coupon> coupons = new ArrayList<>();
    }

    /** One line of a user's ledger: income (money > 0) or expense (money < 0). */
    static final class Entry {
        String label, orderId = "";
        double money;
        long time, unfreezeAt;
    }

    static final class Coupon {
        String id, name;
        double money;
        long start, expire;
        String usedOrder = "";
    }

    static final class Addr {
        String id, name;
        double lat, lng;
    }

    static final class Car {
        String id, ownerId, nickname = "", plate = "";
        int typeId, gear, color, age;
        String desc = "", descCheck = "";
        int descAudit;
        final String[] photo = new String[8];
        final int[] photoType = {2, 2, 2, 2, 2, 2, 2, 2};
        final List<Addr> addrs = new ArrayList<>();
        String defaultAddr = "";
        int getCarType = 1;
        double rentDay, rentHour;
        int gasType = -1;
        double gasConsume;
        int fenceStatus = 0, fence = 50;
        final List<long[]> disabled = new ArrayList<>();
        String drivingLicense = "", drivingLicenseBack = "", insurance = "";
        int drivingLicenseStatus = -1, insuranceStatus = -1, carFinalStatus = 0, workStatus = 0, gpsBox = 0;
        String carNote = "";
        String installTime = "", installAddress = "", installArea = "";
        int viewTimes;
        long created;
    }

    static final class Notice {
        String id;
        /** 0 single request, 1 batch request, 2 owner-offered delay, 3 renter-asked delay, 4 cancel. */
        int type;
        boolean speed;
        int status;
        String renterId, ownerId, carId, addressId = "", orderId = "", batchId = "";
        long start, end, created, answered;
        double rentMoney, breachMoney, distanceM;
        String note = "", rentReason = "", delayEnd = "";
        /** Who started it: 0 renter, 1 owner. */
        int initiator;
        boolean hiddenRenter, hiddenOwner;
        long seq;
    }

    static final class Batch {
        String id, renterId;
        long created, expire;
        boolean closed;
        final List<String> noticeIds = new ArrayList<>();
    }

    static final class Pic {
        int type;
        String url;
        long time;
    }

    static final class Comment {
        int like, ret, protect, desc, config, owner;
        String note = "";
        long time;
    }

    static final class Order {
        String id, renterId, ownerId, carId, addressId = "", noticeId = "", qrcode = "";
        long start, end, created;
        int status;
        double dayPrice, hourPrice, rent, insurance, deposit;
        long rentDeadline, depositDeadline;
        String couponId = "", pendingCoupon = "";
        double couponMoney;
        int payLog;
        int pertorlWay = -1;
        long subStart, subEnd, subDeadline;
        double subRent, subInsurance;
        int subStatus = -1;
        int extUserType = -1, extRequestType = -1;
        int cancelBy = -1;
        String cancelRenter = "", cancelOwner = "";
        double breach;
        long returnedAt;
        int returnOrder, returnDeposit;
        double overtime, carDamage;
        final List<Pic> pics = new ArrayList<>();
        Comment byOwner, byRenter;
    }

    static final class Image {
        final String type;
        final byte[] data;

        Image(String type, byte[] data) {
            this.type = type;
            this.data = data;
        }
    }

    static final Map<String, Session> sessions = new LinkedHashMap<>();
    static final Map<String, User> users = new LinkedHashMap<>();
    static final Map<String, Car> cars = new LinkedHashMap<>();
    static final Map<String, Notice> notices = new LinkedHashMap<>();
    static final Map<String, Batch> batches = new LinkedHashMap<>();
    static final Map<String, Order> orders = new LinkedHashMap<>();
    static final Map<String, Image> images = new LinkedHashMap<>();
    /** phone + "/" + purpose (1 sign-up, 2 existing user) to {code, expiry seconds}. */
    static final Map<String, String[]> smsCodes = new LinkedHashMap<>();
    /** Last code sent to each phone, for tests. */
    static final Map<String, String> lastSms = new LinkedHashMap<>();
    /** Sign-up leads from user/saveCollectUser: phone to role. */
    static final Map<String, String> leads = new LinkedHashMap<>();
    static final List<String[]> feedback = new ArrayList<>();
    /** Coupon codes not yet activated: code to {name, money}. */
    static final Map<String, Object[]> couponCodes = new LinkedHashMap<>();

    private static final AtomicLong SEQ = new AtomicLong(1000);

    static void clear() {
        sessions.clear();
        users.clear();
        cars.clear();
        notices.clear();
        batches.clear();
        orders.clear();
        images.clear();
        smsCodes.clear();
        lastSms.clear();
        leads.clear();
        feedback.clear();
        couponCodes.clear();
        Users.seedCouponCodes();
        Users.release = null;
    }

    static String nextId() {
        return String.valueOf(SEQ.incrementAndGet());
    }

    static long seq() {
        return SEQ.incrementAndGet();
    }

    /** Unix seconds. */
    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String dt(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000));
    }

    /**
     * Unix seconds from "yyyy-MM-dd HH:mm[:ss]" (local time) or from a number of seconds or
     * milliseconds; -1 when it is none of these.
     */
    static long parseTime(String s) {
        s = s == null ? "" : s.trim();
        if (s.matches("\\d{9,10}")) {
            return Long.parseLong(s);
        }
        if (s.matches("\\d{12,13}")) {
            return Long.parseLong(s) / 1000;
        }
        for (String f : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            try {
                SimpleDateFormat fmt = new SimpleDateFormat(f);
                fmt.setLenient(false);
                return fmt.parse(s).getTime() / 1000;
            } catch (ParseException ignored) {
                // next format
            }
        }
        return -1;
    }

    static String money(double v) {
        return String.format(java.util.Locale.US, "%.2f", v);
    }

    /** 130 as "130", 130.5 as "130.50". */
    static String plain(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : money(v);
    }

    static User userByPhone(String phone) {
        for (User u : users.values()) {
            if (u.phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    static List<Car> carsOf(String userId) {
        List<Car> out = new ArrayList<>();
        for (Car c : cars.values()) {
            if (c.ownerId.equals(userId)) {
                out.add(c);
            }
        }
        return out;
    }

    static void ledger(User u, String label, double money, String orderId) {
        Entry e = new Entry();
        e.label = label;
        e.money = money;
        e.orderId = orderId == null ? "" : orderId;
        e.time = now();
        u.ledger.add(0, e);
    }

    /** Great-circle distance in km. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371.0088;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
    }
}
