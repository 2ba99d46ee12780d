// Stands in for the app's backend server, which can't be had: rental requests and the notices
// they become, orders and their statuses 0–11, late returns, cancellations, hand-over photos,
// returns and settlement, ratings, the payment page (billing answers unpaid) and the policy page.
package cn.teldevio.stubs.backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

final class Deals {

    private Deals() {
    }

    /** Seconds an owner has to answer a request (and a party to answer a delay offer). */
    static final long ANSWER = 900;
    /** Seconds a renter has to confirm an accepted batch request. */
    static final long CONFIRM = 900;
    /** Seconds to pay rent (and an extension) once the order exists. */
    static final long PAY = 1800;
    /** Deposit due this many minutes before pick-up. */
    static final int DEPOSIT_BEFORE_MIN = 60;
    /** Seconds a cancel request waits for the other side. */
    static final long CANCEL_WAIT = 1800;
    static final double INSURANCE_PER_DAY = 30;

    private static final List<Integer> ACTIVE = Arrays.asList(0, 1, 2, 4, 5, 6, 7);

    static Req.Reply handle(Req r) {
        switch (r.route) {
            case "request/rentCar":
                return rentCar(r);
            case "request/selectRenter":
                return selectRenter(r);
            case "request/confirm":
                return confirm(r);
            case "request/carReturnDelay":
                return askDelay(r);
            case "request/ownerWarn":
                return offerDelay(r);
            case "request/carAnswerDelay":
                return answerDelay(r);
            case "notice/getNoticeList":
                return noticeList(r);
            case "notice/hasteRentalStatus":
            case "notice/hasteRentalList":
                return speedState(r);
            case "notice/renterDelNotice":
            case "notice/ownerDelNotice":
                return deleteNotices(r);
            case "order/getList":
                return orderList(r);
            case "order/getOrderDetail": {
                Store.Order o = party(r);
                return Req.ok("orderinfo", orderJson(o, r));
            }
            case "order/cancelOrder":
                return cancel(r);
            case "order/carReturnBack":
                return giveBack(r);
            case "order/carCurrentPic":
            case "order/carPetrolPositionPic":
                return photo(r);
            case "order/carOpenDoor": {
                Store.Order o = party(r);
                if (o.status == 2) {
                    o.status = 4;
                } else if (o.status != 4 && o.status != 5 && o.status != 6) {
                    return Req.fail(1, "当前订单状态不能开门");
                }
                return Req.ok("msg", "开门指令已发送");
            }
            case "order/carBorrow":
                return borrow(r);
            case "order/getOrderPic":
                return pictures(r);
            case "order/petrolPayType": {
                Store.Order o = party(r);
                int type = r.p.integer("type", -1);
                if (type != 0 && type != 1) {
                    return Req.fail(1, "请选择油费结算方式");
                }
                if (o.status > 2 && o.status != 4 && o.status != 5 && o.status != 6) {
                    return Req.fail(1, "当前订单状态不能修改");
                }
                o.pertorlWay = type;
                return Req.ok("msg", "设置成功");
            }
            case "order/getOrderComment": {
                Store.Order o = party(r);
                if (r.p.integer("type", 0) == 0) {
                    Store.Comment c = o.byOwner;
                    return c == null ? Req.fail(1, "") : Req.ok("RenterComment", Json.obj("like", c.like, "return", c.ret,
                            "protect", c.protect, "note", c.note, "createtime", Store.dt(c.time)));
                }
                Store.Comment c = o.byRenter;
                return c == null ? Req.fail(1, "") : Req.ok("OwnerComment", Json.obj("like", c.like, "desc", c.desc,
                        "config", c.config, "return", c.ret, "owner", c.owner, "note", c.note, "createtime", Store.dt(c.time)));
            }
            case "comment/carOwnerEvaluation":
            case "comment/carTenantEvaluation":
                return rate(r);
            case "order/getPolicy":
                return policy(r);
            case "bill/pay":
                return payPage(r);
            default:
                return null;
        }
    }

    // ---- time-outs (run before every call) ----

    static void tick() {
        long now = Store.now();
        for (Store.Notice n : Store.notices.values()) {
            long due = deadline(n);
            if (due > 0 && now > due) {
                if (n.type == 4) {
                    n.status = 9;
                    Store.Order o = Store.orders.get(n.orderId);
                    if (o != null && o.extRequestType == 4) {
                        o.extRequestType = -1;
                        o.extUserType = -1;
                    }
                } else if (n.status == 1 || n.type == 2) {
                    n.status = 4;
                } else {
                    n.status = 3;
                }
                Store.Order o = Store.orders.get(n.orderId);
                if (n.type == 3 && o != null && o.extRequestType == 3) {
                    o.extRequestType = -1;
                    o.extUserType = -1;
                }
            }
        }
        for (Store.Order o : Store.orders.values()) {
            if (o.status == 0 && now > o.rentDeadline) {
                endOrder(o, 0, "超时未支付租金", 0);
            } else if (o.status == 1 && now > o.depositDeadline) {
                endOrder(o, 0, "超时未支付押金", 0);
            }
            if (o.subStatus == 0 && now > o.subDeadline) {
                o.subStatus = 2;
            }
            if ((o.status == 4 || o.status == 6) && now > o.end) {
                o.status = 5;
            }
        }
    }

    /** When a pending notice times out (0 when it is not pending). */
    private static long deadline(Store.Notice n) {
        if (n.type == 4) {
            return n.status == 1 || n.status == 2 ? n.created + CANCEL_WAIT : 0;
        }
        if (n.status == 0) {
            return n.created + ANSWER;
        }
        if (n.type == 1 && n.status == 1) {
            return n.answered + CONFIRM;
        }
        return 0;
    }

    // ---- prices ----

    static double rent(Store.Car c, long start, long end) {
        long hours = Math.max(1, (long) Math.ceil((end - start) / 3600.0));
        return hours / 24 * c.rentDay + Math.min(hours % 24 * Cars.hourPrice(c), c.rentDay);
    }

    /**
     * An order's whole term as the late-return screen prices it: whole days at the day price and
     * the hours left, a started one counting, at the hour price; under a day it is 4 hours at
     * least, and 8 hours or more make a day.
     */
    static double termRent(Store.Car c, long start, long end) {
        long minutes = (end - start) / 60, day = minutes / 1440, hour = minutes % 1440 / 60 + (minutes % 60 > 0 ? 1 : 0);
        if (hour >= 8) {
            day++;
            hour = 0;
        } else if (day == 0 && hour < 4) {
            hour = 4;
        }
        return day * c.rentDay + hour * Cars.hourPrice(c);
    }

    static double insurance(long start, long end) {
        return Math.max(1, (long) Math.ceil((end - start) / 86400.0)) * INSURANCE_PER_DAY;
    }

    // ---- requests and notices ----

    private static Store.Notice newNotice(int type, Store.Car c, String renterId, long start, long end) {
        Store.Notice n = new Store.Notice();
        n.id = Store.nextId();
        n.seq = Store.seq();
        n.type = type;
        n.carId = c.id;
        n.ownerId = c.ownerId;
        n.renterId = renterId;
        n.start = start;
        n.end = end;
        n.created = Store.now();
        Store.notices.put(n.id, n);
        return n;
    }

    private static Store.Batch activeSpeed(String renterId) {
        Store.Batch last = null;
        for (Store.Batch b : Store.batches.values()) {
            if (b.renterId.equals(renterId) && Store.notices.get(b.noticeIds.get(0)).speed) {
                last = b;
            }
        }
        if (last == null || last.closed || Store.now() > last.expire) {
            return null;
        }
        for (String id : last.noticeIds) {
            int s = Store.notices.get(id).status;
            if (s == 0 || s == 1) {
                return last;
            }
        }
        return null;
    }

    private static Req.Reply rentCar(Req r) {
        Store.User u = r.needUser();
        P p = r.p;
        long start = Store.parseTime(p.str("startTime")), end = Store.parseTime(p.str("endTime"));
        if (start < 0 || end <= start) {
            return Req.fail(1, "请选择正确的用车时间");
        }
        if (start < Store.now() - 600) {
            return Req.fail(1, "取车时间不能早于当前时间");
        }
        if (u.identityNumberStatus != 3 && u.identityStatus != 2) {
            return Req.fail(1, "请先完成实名认证");
        }
        for (Store.Order o : Store.orders.values()) {
            if (o.renterId.equals(u.id) && ACTIVE.contains(o.status) && o.status != 7 && start < o.end && o.start < end) {
                return Req.fail(6061, "该时间段内您已有订单");
            }
        }
        List<String> carIds = p.csv("carId");
        if (carIds.isEmpty()) {
            return Req.fail(1, "请选择车辆");
        }
        int requestType = p.has("requestType") ? p.integer("requestType", 0) : carIds.size() > 1 ? 1 : 0;
        Store.Batch batch = new Store.Batch();
        batch.id = "B" + Store.nextId();
        batch.renterId = u.id;
        batch.created = Store.now();
        batch.expire = batch.created + ANSWER;
        if (requestType == 5) {
            if (activeSpeed(u.id) != null) {
                return Req.fail(6107, "您有正在进行的极速约车");
            }
            for (Store.Batch b : Store.batches.values()) {
                if (b.renterId.equals(u.id) && b.closed && Store.now() - b.created < 30) {
                    return Req.fail(6072, "请求过于频繁，请稍后再试");
                }
            }
        }
        List<String> addrIds = p.csv("addressId");
        List<String> distances = p.csv("distance");
        List<Object> results = new ArrayList<>();
        int sent = 0;
        for (int i = 0; i < carIds.size(); i++) {
            Store.Car c = Store.cars.get(carIds.get(i));
            boolean ok = c != null && Cars.listed(c) && !c.ownerId.equals(u.id) && Cars.free(c, start, end);
            for (Store.Notice n : Store.notices.values()) {
                ok &= !(c != null && n.carId.equals(c.id) && n.renterId.equals(u.id) && n.type <= 1
                        && (n.status == 0 || n.status == 1) && start < n.end && n.start < end);
            }
            if (ok) {
                Store.Notice n = newNotice(requestType == 0 ? 0 : 1, c, u.id, start, end);
                n.speed = requestType == 5;
                n.batchId = batch.id;
                n.addressId = i < addrIds.size() ? Cars.addr(c, addrIds.get(i)).id : Cars.defaultAddr(c).id;
                n.rentMoney = rent(c, start, end);
                n.rentReason = p.str("rentReason");
                try {
                    n.distanceM = i < distances.size() ? Double.parseDouble(distances.get(i)) * 1000 : 0;
                } catch (NumberFormatException e) {
                    n.distanceM = 0;
                }
                batch.noticeIds.add(n.id);
                sent++;
            }
            results.add(Json.obj("carId", carIds.get(i), "notice", ok ? 1 : 0));
        }
        if (sent > 0) {
            Store.batches.put(batch.id, batch);
        }
        return Req.ok("returnMsg", results, "successMsg", sent == 0 ? "所选车辆在该时段不可租" : "已向" + sent + "位车主发出邀约",
                "batchId", sent == 0 ? "" : batch.id);
    }

    private static Req.Reply selectRenter(Req r) {
        Store.User u = r.needUser();
        Store.Notice n = Store.notices.get(r.p.str("noticeId"));
        if (n == null || !n.ownerId.equals(u.id) || n.type > 1 || n.status != 0) {
            return Req.fail(6012, "该邀约已过期或已处理");
        }
        n.answered = Store.now();
        List<Object> others = new ArrayList<>();
        if (r.p.integer("acceped", r.p.integer("accept", 0)) != 1) {
            n.status = 2;
            return Req.ok("otherRefuse", others, "msg", "已拒绝");
        }
        Store.Car c = Store.cars.get(n.carId);
        if (!Cars.free(c, n.start, n.end)) {
            n.status = 3;
            return Req.fail(6012, "该时段车辆已被预订");
        }
        n.status = 1;
        if (n.type == 0) {
            n.orderId = newOrder(n).id;
            refuseOverlapping(n, others);
        }
        return Req.ok("otherRefuse", others, "orderId", n.orderId, "msg", "已接受，等待租客" + (n.type == 0 ? "支付" : "确认"));
    }

    /** Other requests still waiting for the same car and overlapping time are refused. */
    private static void refuseOverlapping(Store.Notice n, List<Object> refused) {
        for (Store.Notice x : Store.notices.values()) {
            if (x != n && x.carId.equals(n.carId) && x.type <= 1 && (x.status == 0 || x.status == 1)
                    && x.start < n.end && n.start < x.end) {
                x.status = 2;
                x.answered = Store.now();
                refused.add(x.id);
            }
        }
    }

    private static Req.Reply confirm(Req r) {
        Store.User u = r.needUser();
        Store.Notice n = Store.notices.get(r.p.str("noticeId"));
        if (n == null || !n.renterId.equals(u.id) || n.type != 1 || n.status != 1) {
            return Req.fail(6012, "该邀约已过期或已处理");
        }
        List<Object> others = new ArrayList<>();
        Store.Car c = Store.cars.get(n.carId);
        if (!Cars.free(c, n.start, n.end)) {
            n.status = 6;
            return Req.ok("notice", 0, "orderId", "", "otherRefuse", others, "msg", "此车已经被其他人抢先下单");
        }
        n.status = 5;
        Store.Order o = newOrder(n);
        n.orderId = o.id;
        Store.Batch b = Store.batches.get(n.batchId);
        if (b != null) {
            b.closed = true;
            for (String id : b.noticeIds) {
                Store.Notice x = Store.notices.get(id);
                if (x != n && (x.status == 0 || x.status == 1)) {
                    x.status = 6;
                    others.add(x.id);
                }
            }
        }
        List<Object> refused = new ArrayList<>();
        refuseOverlapping(n, refused);
        return Req.ok("notice", 1, "orderId", o.id, "otherRefuse", others, "msg", "下单成功，请尽快支付");
    }

    private static Store.Order newOrder(Store.Notice n) {
        Store.Car c = Store.cars.get(n.carId);
        Store.Order o = new Store.Order();
        o.id = new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%06d", Store.seq() % 1_000_000);
        o.renterId = n.renterId;
        o.ownerId = n.ownerId;
        o.carId = n.carId;
        o.addressId = n.addressId;
        o.noticeId = n.id;
        o.qrcode = "QC" + o.id + Integer.toHexString(o.id.hashCode() & 0xfffff);
        o.start = n.start;
        o.end = n.end;
        o.created = Store.now();
        o.dayPrice = c.rentDay;
        o.hourPrice = Cars.hourPrice(c);
        o.rent = n.rentMoney;
        o.insurance = insurance(n.start, n.end);
        o.deposit = c.rentDay >= 500 ? 5000 : 3000;
        o.rentDeadline = o.created + PAY;
        Store.orders.put(o.id, o);
        return o;
    }

    /** Booked ranges of a car: [start, end) of every order not yet returned or cancelled. */
    static List<long[]> booked(String carId) {
        List<long[]> out = new ArrayList<>();
        for (Store.Order o : Store.orders.values()) {
            if (o.carId.equals(carId) && ACTIVE.contains(o.status) && o.status != 7) {
                long end = o.subStatus == 0 ? Math.max(o.end, o.subEnd) : o.end;
                if (o.status == 5) {
                    end = Math.max(end, Store.now() + 3600);
                }
                out.add(new long[]{o.start, end});
            }
        }
        return out;
    }

    // ---- late return ----

    private static Store.Notice pendingDelay(Store.Order o) {
        for (Store.Notice n : Store.notices.values()) {
            if (o.id.equals(n.orderId) && (n.type == 2 || n.type == 3) && n.status == 0) {
                return n;
            }
        }
        return null;
    }

    /** Whether the car is free from the order's end to newEnd (the order itself aside). */
    private static boolean freeAfter(Store.Order o, long newEnd) {
        Store.Car c = Store.cars.get(o.carId);
        for (Store.Order x : Store.orders.values()) {
            if (x != o && x.carId.equals(o.carId) && ACTIVE.contains(x.status) && x.status != 7 && o.end < x.end && x.start < newEnd) {
                return false;
            }
        }
        for (long[] d : c.disabled) {
            if (o.end < d[1] && d[0] < newEnd) {
                return false;
            }
        }
        return true;
    }

    private static Store.Notice delayNotice(Store.Order o, int type, long newEnd) {
        Store.Notice n = newNotice(type, Store.cars.get(o.carId), o.renterId, o.end, newEnd);
        n.initiator = type == 3 ? 0 : 1;
        n.orderId = o.id;
        n.addressId = o.addressId;
        // billed as the late-return screen shows it: the whole term's rent less the rent charged
        n.rentMoney = Math.max(0, termRent(Store.cars.get(o.carId), o.start, newEnd) - o.rent);
        n.delayEnd = Store.dt(newEnd);
        return n;
    }

    private static Req.Reply askDelay(Req r) {
        Store.Order o = party(r);
        if (!o.renterId.equals(r.needUser().id)) {
            return Req.fail(1, "只有租客可以申请延时还车");
        }
        if (o.status != 4 && o.status != 5 && o.status != 6) {
            return Req.fail(1, "当前订单状态不能延时");
        }
        long newEnd = Store.parseTime(r.p.str("date"));
        if (newEnd <= o.end || newEnd <= Store.now()) {
            return Req.fail(1, "新的还车时间须晚于原还车时间");
        }
        if (pendingDelay(o) != null || o.subStatus == 0) {
            return Req.fail(1, "已有待处理的延时申请");
        }
        if (!freeAfter(o, newEnd)) {
            return Req.fail(1, "该时段车辆已被预订，无法延时");
        }
        delayNotice(o, 3, newEnd);
        o.extUserType = 0;
        o.extRequestType = 3;
        o.subEnd = newEnd;
        return Req.ok("msg", "延时申请已发送，等待车主同意");
    }

    /** request/ownerWarn: the owner asks the renter to return late by a day; the renter answers it. */
    private static Req.Reply offerDelay(Req r) {
        Store.Order o = party(r);
        if (!o.ownerId.equals(r.needUser().id)) {
            return Req.fail(1, "只有车主可以发送提醒");
        }
        if (o.status != 4 && o.status != 5 && o.status != 6) {
            return Req.fail(1, "当前订单状态不能发送提醒");
        }
        if (pendingDelay(o) != null || o.subStatus == 0) {
            return Req.ok("msg", "已有待处理的延时申请，已再次提醒租客");
        }
        long newEnd = Math.max(o.end, Store.now()) + 86400;
        if (!freeAfter(o, newEnd)) {
            return Req.fail(1, "该车后续已有预订，无法延时");
        }
        delayNotice(o, 2, newEnd);
        return Req.ok("msg", "已通知租客延时还车");
    }

    private static Req.Reply answerDelay(Req r) {
        Store.User u = r.needUser();
        Store.Notice n = Store.notices.get(r.p.str("delayRetunId"));
        if (n == null || n.status != 0 || (n.type == 3 ? !n.ownerId.equals(u.id) : n.type != 2 || !n.renterId.equals(u.id))) {
            return Req.fail(6012, "该延时申请已过期或已处理");
        }
        Store.Order o = Store.orders.get(n.orderId);
        boolean accept = r.p.integer("accept", 0) == 1;
        n.answered = Store.now();
        o.extUserType = -1;
        o.extRequestType = -1;
        if (!accept) {
            n.status = n.type == 3 ? 2 : 6;
            return Req.ok("otherRefuse", new ArrayList<>(), "msg", "已拒绝");
        }
        if (!freeAfter(o, n.end)) {
            n.status = 3;
            return Req.fail(6012, "该时段车辆已被预订，无法延时");
        }
        n.status = n.type == 3 ? 1 : 5;
        o.subStart = o.end;
        o.subEnd = n.end;
        o.subRent = n.rentMoney;
        o.subInsurance = insurance(o.end, n.end);
        o.subStatus = 0;
        o.subDeadline = Store.now() + PAY;
        return Req.ok("otherRefuse", new ArrayList<>(), "msg", "已同意延时，等待租客支付");
    }

    // ---- notice lists ----

    static boolean pending(Store.Notice n) {
        return deadline(n) > 0;
    }

    private static Req.Reply noticeList(Req r) {
        Store.User u = r.needUser();
        boolean asRenter = r.p.integer("type", 0) == 0;
        P param = r.p.obj("param");
        boolean filtered = r.p.m.get("param") != null;
        List<String> types = param.csv("noticeType");
        List<Store.Notice> hits = new ArrayList<>();
        for (Store.Notice n : Store.notices.values()) {
            if (asRenter ? !n.renterId.equals(u.id) || n.hiddenRenter : !n.ownerId.equals(u.id) || n.hiddenOwner) {
                continue;
            }
            int viewType = asRenter && n.speed ? 5 : n.type;
            if (!types.isEmpty() && !types.contains(String.valueOf(viewType))
                    || param.has("status") && param.integer("status", -1) != n.status
                    || param.has("orderId") && !param.str("orderId").equals(n.orderId)
                    || param.has("requestorType") && param.integer("requestorType", -1) != n.initiator) {
                continue;
            }
            hits.add(n);
        }
        hits.sort((a, b) -> Long.compare(b.seq, a.seq));
        List<Object> rows = new ArrayList<>();
        for (Store.Notice n : hits) {
            rows.add(noticeJson(n, asRenter));
        }
        if (filtered) {
            return Req.ok("noticeList", rows, "hasMore", false);
        }
        int from = Math.max(0, r.p.integer("page", 1) - 1) * 20;
        List<Object> slice = from >= rows.size() ? new ArrayList<>() : rows.subList(from, Math.min(rows.size(), from + 20));
        return Req.ok("noticeList", slice, "hasMore", from + 20 < rows.size());
    }

    private static Map<String, Object> noticeJson(Store.Notice n, boolean asRenter) {
        Store.Car c = Store.cars.get(n.carId);
        Store.Addr a = Cars.addr(c, n.addressId);
        Store.Batch b = Store.batches.get(n.batchId);
        long due = deadline(n);
        int replies = 0;
        for (String id : b == null ? new ArrayList<String>() : b.noticeIds) {
            replies += Store.notices.get(id).status == 1 ? 1 : 0;
        }
        // noticeNum: owners of the batch whose offer waits for the renter (the speed row's counter)
        return Json.obj("type", asRenter && n.speed ? 5 : n.type, "noticeNum", replies,
                "notice", Json.obj("noticeId", n.id, "orderId", n.orderId, "batchId", n.batchId, "delayRetunId", n.id,
                        "status", n.status, "startTime", String.valueOf(n.start), "endTime", String.valueOf(n.end),
                        "delayEndTime", n.delayEnd, "createTime", n.created, "toTime", due > 0 ? Math.max(0, due - Store.now()) : 0,
                        "rentMoney", Store.money(n.rentMoney), "breachMoney", Store.money(n.breachMoney),
                        "address", a == null ? "" : a.name, "note", n.note, "rentReason", n.rentReason.isEmpty() ? "0" : n.rentReason,
                        "car", Cars.carJson(c, n.addressId), "renter", renterBrief(Store.users.get(n.renterId))));
    }

    private static Map<String, Object> renterBrief(Store.User u) {
        int[] s = renterStars(u.id);
        return Json.obj("headUrl", u.headImage, "initiateName", displayName(u), "initiateId", u.id, "carAge", 0,
                "renterStar", s[0], "star", s[0], "like", s[1], "mobile", u.phone, "level", Json.obj("level", level(u.id)),
                "note", u.renterNote);
    }

    static String displayName(Store.User u) {
        return u.name.isEmpty() ? u.phone.substring(0, 3) + "****" + u.phone.substring(7) : u.name;
    }

    private static Req.Reply speedState(Req r) {
        Store.User u = r.user();
        Store.Batch b = null;
        if (u != null && r.route.equals("notice/hasteRentalList")) {
            Store.Batch x = Store.batches.get(r.p.str("batchId"));
            b = x != null && x.renterId.equals(u.id) && x == activeSpeed(u.id) ? x : null;
        } else if (u != null) {
            b = activeSpeed(u.id);
        }
        if (b == null) {
            return Req.failWith(1, "这个极速邀约已经过期", "noticeNum", 0, "noticeSendNum", 0, "toTime", -1, "noticeList", new ArrayList<>());
        }
        List<Object> accepted = new ArrayList<>();
        long last = b.created;
        for (String id : b.noticeIds) {
            Store.Notice n = Store.notices.get(id);
            last = Math.max(last, n.answered);
            if (n.status != 1) {
                continue;
            }
            Store.Car c = Store.cars.get(n.carId);
            Store.Addr a = Cars.addr(c, n.addressId);
            SimpleDateFormat f = new SimpleDateFormat("MM-dd HH:mm");
            accepted.add(Json.obj("noticeId", n.id, "carName", Cars.typeName(c.typeId), "address", a.name,
                    "rentDay", Store.plain(c.rentDay), "rentMoney", Store.money(n.rentMoney),
                    "startTime", String.valueOf(n.start), "endTime", String.valueOf(n.end), "distance", n.distanceM,
                    "changespeedType", c.gear, "status", n.status,
                    "rentDateStr", f.format(new Date(n.start * 1000)) + " 至 " + f.format(new Date(n.end * 1000)),
                    "car", Json.obj("carId", c.id, "carType", Cars.typeName(c.typeId), "addressId", a.id, "carImage", Cars.mainPhoto(c))));
        }
        return Req.ok("noticeNum", accepted.size(), "noticeSendNum", b.noticeIds.size(), "toTime", (int) (b.expire - Store.now()),
                "responseTime", String.valueOf(last), "batchId", b.id, "noticeList", accepted);
    }

    private static Req.Reply deleteNotices(Req r) {
        Store.User u = r.needUser();
        boolean asRenter = r.route.equals("notice/renterDelNotice");
        List<Store.Notice> list = new ArrayList<>();
        for (String id : r.p.csv("noticeId")) {
            Store.Notice n = Store.notices.get(id);
            if (n == null || !(asRenter ? n.renterId : n.ownerId).equals(u.id)) {
                return Req.fail(1, "消息不存在");
            }
            if (pending(n)) {
                return Req.fail(n.status == 0 ? 6060 : 6061, "该邀约尚未结束，不能删除");
            }
            list.add(n);
        }
        if (list.isEmpty()) {
            return Req.fail(1, "消息不存在");
        }
        for (Store.Notice n : list) {
            if (asRenter) {
                n.hiddenRenter = true;
            } else {
                n.hiddenOwner = true;
            }
        }
        return Req.ok("msg", "删除成功");
    }

    // ---- orders ----

    /** The order named by orderId, if the caller is its renter or owner. */
    private static Store.Order party(Req r) {
        Store.User u = r.needUser();
        Store.Order o = Store.orders.get(r.p.str("orderId"));
        if (o == null || !u.id.equals(o.renterId) && !u.id.equals(o.ownerId)) {
            throw new Req.Fail(1, "订单不存在");
        }
        return o;
    }

    private static Req.Reply orderList(Req r) {
        Store.User u = r.needUser();
        boolean asRenter = r.p.integer("type", 0) == 0;
        List<String> statuses = r.p.csv("orderStatus");
        String carId = r.p.str("carId");
        List<Object> rows = new ArrayList<>();
        List<Store.Order> all = new ArrayList<>(Store.orders.values());
        all.sort((a, b) -> Long.compare(b.created, a.created) != 0 ? Long.compare(b.created, a.created) : b.id.compareTo(a.id));
        for (Store.Order o : all) {
            if ((asRenter ? o.renterId : o.ownerId).equals(u.id)
                    && (statuses.isEmpty() || statuses.contains(String.valueOf(o.status)))
                    && (carId.isEmpty() || carId.equals(o.carId))) {
                rows.add(orderJson(o, r));
            }
        }
        return Users.page(rows, r.p.integer("page", 1));
    }

    static Map<String, Object> orderJson(Store.Order o, Req r) {
        Store.Car c = Store.cars.get(o.carId);
        Store.User renter = Store.users.get(o.renterId), owner = Store.users.get(o.ownerId);
        Store.Addr a = Cars.addr(c, o.addressId);
        long now = Store.now();
        long expire = o.status == 0 ? o.rentDeadline - now : o.status == 1 ? o.depositDeadline - now
                : (o.status == 4 || o.status == 5) && o.subStatus == 0 ? o.subDeadline - now : 0;
        int[] stars = renterStars(renter.id);
        double returnTotal = Math.max(0, o.deposit - o.overtime - o.carDamage);
        Store.Coupon k = o.couponId.isEmpty() ? null : findCoupon(renter, o.couponId);
        return Json.obj(
                "orderId", o.id, "orderStatus", o.status, "status", o.status,
                "startTime", Store.dt(o.start), "endTime", Store.dt(o.end),
                "orderStartTime", Store.dt(o.start), "orderEndTime", Store.dt(o.end),
                "expirePayTime", (int) Math.max(0, expire), "payTime", o.status == 0 ? PAY / 60 : DEPOSIT_BEFORE_MIN,
                "car", Json.obj("carId", c.id, "carImage", Cars.mainPhoto(c), "cardType", Cars.typeName(c.typeId), "carPlateNo", c.plate),
                "renter", Json.obj("name", displayName(renter), "driveYears", "0", "headImage", renter.headImage,
                        "star", stars[0], "mobile", renter.phone),
                "owner", Json.obj("phone", owner.phone, "name", displayName(owner), "headImage", owner.headImage),
                "rentMoney", Json.obj("rentTypePrice", Store.plain(o.dayPrice), "totalMoney", Store.money(o.rent),
                        "depositMoney", Store.money(o.deposit), "subRent", Store.money(o.subRent), "orderDepositMoney", (int) o.deposit),
                "insurance", Store.money(o.insurance),
                "subStartTime", o.subStart > 0 ? Store.dt(o.subStart) : "", "subEndTime", o.subEnd > 0 ? Store.dt(o.subEnd) : "",
                "subInsurance", Store.money(o.subInsurance), "subOrderStatus", o.subStatus,
                "pertorlWay", o.pertorlWay,
                "addressInfo", Json.obj("addressName", a.name, "getCarLat", String.valueOf(a.lat), "getCarLng", String.valueOf(a.lng)),
                "qrcode", o.status == 2 ? o.qrcode : "",
                "requestType", Math.max(0, o.cancelBy), "userType", r.user() != null && r.user().id.equals(o.ownerId) ? 1 : 0,
                "extInfo", Json.obj("userType", o.extUserType, "requestType", o.extRequestType),
                "payLog", o.payLog, "userBreachMoney", o.breach, "breachMoney", Store.money(o.breach),
                "cancelReason", Json.obj("renter", o.cancelRenter, "owner", o.cancelOwner),
                "returnOrder", o.returnOrder, "returnDeposit", o.returnDeposit,
                "returnDepositMoney", Store.money(Math.max(0, o.deposit - o.overtime - o.carDamage)),
                "returnTotalMoney", Store.money(returnTotal), "frozenMoney", "0.00",
                "driveDistance", "0", "distance", "0", "distanceMoney", "0.00", "petrolPrice",
                Store.money(Users.petrolPrice(Users.nearestCity(a.lat, a.lng), Math.max(0, c.gasType))),
                "petrolMoney", "0.00", "carDamage", Store.money(o.carDamage), "trafficMoney", Store.money(o.overtime),
                "trafficMsg", o.overtime > 0 ? "超时还车费用" : "",
                "payUrl", r.base() + "/index.php?r=bill/pay",
                "preferential", Store.money(o.couponMoney), "orderPreferential", Store.money(o.couponMoney), "subPreferential", "0.00",
                "OrderPreferentialName", k == null ? "" : k.name,
                "violation", Json.obj("violationStatus", 0, "violationMoney", 0, "violationLockStatus", 0, "violationAccount", 0),
                "ownerLicenseStatus", ownerLicence(owner, c),
                "renterLicenseStatus", Json.obj("identity", renter.identity, "identityBack", renter.identityBack,
                        "identityStatus", renter.identityStatus, "driverLicense", renter.driverLicense,
                        "driverLicenseStatus", renter.driverLicenseStatus));
    }

    private static Map<String, Object> ownerLicence(Store.User owner, Store.Car c) {
        Map<String, Object> m = Cars.licence(c);
        m.put("identity", owner.identity);
        m.put("identityBack", owner.identityBack);
        m.put("identityStatus", owner.identityStatus);
        return m;
    }

    private static Store.Coupon findCoupon(Store.User u, String id) {
        for (Store.Coupon k : u.coupons) {
            if (k.id.equals(id)) {
                return k;
            }
        }
        return null;
    }

    // ---- cancelling ----

    private static Store.Notice pendingCancel(Store.Order o) {
        for (Store.Notice n : Store.notices.values()) {
            if (o.id.equals(n.orderId) && n.type == 4 && (n.status == 1 || n.status == 2)) {
                return n;
            }
        }
        return null;
    }

    /** Breach money for cancelling a paid order: a fifth of the rent, at least 50 (at most the rent). */
    private static double breachFor(Store.Order o) {
        return o.status == 2 ? Math.min(o.rent, Math.max(50, Math.round(o.rent * 0.2))) : 0;
    }

    private static Req.Reply cancel(Req r) {
        Store.Order o = party(r);
        Store.User u = r.needUser();
        int role = u.id.equals(o.renterId) ? 0 : 1;
        int action = r.p.integer("status", -1);
        String msg = r.p.str("msg").trim();
        Store.Notice pending = pendingCancel(o);
        switch (action) {
            case 1:
                if (o.status != 0) {
                    return Req.fail(1, "订单已支付，请先与对方协商取消");
                }
                endOrder(o, role, msg.isEmpty() ? "直接取消" : msg, 0);
                cancelNotice(o, role, 0, msg);
                return Req.ok("msg", "订单已取消");
            case 2:
                if (o.status != 1 && o.status != 2) {
                    return Req.fail(1, o.status == 0 ? "订单未支付，可直接取消" : "当前订单状态不能取消");
                }
                if (pending != null) {
                    return Req.fail(1, "已有待处理的取消申请");
                }
                Store.Notice n = cancelNotice(o, role, role == 1 ? 1 : 2, msg);
                n.breachMoney = breachFor(o);
                o.extUserType = role;
                o.extRequestType = 4;
                return Req.ok("msg", "取消申请已发送，等待对方同意");
            case 3:
            case 4:
                if (pending == null || pending.initiator == role) {
                    return Req.fail(1, "没有待处理的取消申请");
                }
                o.extUserType = -1;
                o.extRequestType = -1;
                pending.answered = Store.now();
                if (action == 3) {
                    pending.status = role == 0 ? 3 : 4;
                    return Req.ok("msg", "已拒绝取消");
                }
                pending.status = role == 0 ? 5 : 6;
                endOrder(o, pending.initiator, pending.note, pending.initiator == 0 ? breachFor(o) : 0);
                return Req.ok("msg", "订单已取消");
            case 5:
                if (o.status > 2) {
                    return Req.fail(1, "当前订单状态不能取消");
                }
                double breach = breachFor(o);
                if (pending != null) {
                    pending.status = 9;
                }
                endOrder(o, role, msg.isEmpty() ? "强制取消" : msg, breach);
                cancelNotice(o, role, role == 0 ? 7 : 8, msg).breachMoney = breach;
                return Req.ok("msg", "订单已取消");
            default:
                return Req.fail(1, "未知的取消类型");
        }
    }

    private static Store.Notice cancelNotice(Store.Order o, int role, int status, String msg) {
        Store.Notice n = newNotice(4, Store.cars.get(o.carId), o.renterId, o.start, o.end);
        n.initiator = role;
        n.status = status;
        n.orderId = o.id;
        n.addressId = o.addressId;
        n.rentMoney = o.rent;
        n.note = msg;
        return n;
    }

    /**
     * Cancels an order (status 3): who cancelled, why, and the money. What the renter paid goes
     * back to the renter's wallet less the breach money, which goes to the other side; an owner
     * who cancels pays the breach to the renter.
     */
    private static void endOrder(Store.Order o, int by, String reason, double breach) {
        Store.User renter = Store.users.get(o.renterId), owner = Store.users.get(o.ownerId);
        double paid = (o.payLog >= 1 ? o.rent + o.insurance - o.couponMoney : 0) + (o.payLog >= 2 ? o.deposit : 0);
        o.status = 3;
        o.cancelBy = by;
        o.breach = breach;
        o.extUserType = -1;
        o.extRequestType = -1;
        if (by == 0) {
            o.cancelRenter = reason;
        } else {
            o.cancelOwner = reason;
        }
        if (o.couponMoney > 0) {
            Store.Coupon k = findCoupon(renter, o.couponId);
            if (k != null) {
                k.usedOrder = "";
            }
        }
        double back = by == 0 ? paid - breach : paid + breach;
        if (back > 0) {
            renter.money += back;
            Store.ledger(renter, by == 0 ? "订单取消退款" : "订单取消退款（含违约金）", back, o.id);
        }
        if (breach > 0) {
            owner.money += by == 0 ? breach : -breach;
            Store.ledger(owner, by == 0 ? "租客违约金" : "车主违约金", by == 0 ? breach : -breach, o.id);
        }
    }

    // ---- pick-up, use, return ----

    private static Req.Reply photo(Req r) {
        Store.Order o = party(r);
        if (o.status != 2 && o.status != 4 && o.status != 5 && o.status != 6 && o.status != 7) {
            return Req.fail(1, "当前订单状态不能上传照片");
        }
        int type = r.route.equals("order/carCurrentPic") ? 0 : 1;
        List<String> values = new ArrayList<>();
        for (String key : new String[]{"carCurrentPic", "carPetrolPositionPic"}) {
            List<Object> list = r.p.list(key);
            if (!list.isEmpty() && r.p.m.get(key) instanceof List) {
                for (Object v : list) {
                    values.add(String.valueOf(v));
                }
            } else if (r.p.has(key)) {
                values.add(r.p.str(key));
            }
        }
        if (values.isEmpty()) {
            return Req.fail(1, "请先拍照");
        }
        for (String v : values) {
            Store.Pic pic = new Store.Pic();
            pic.type = type;
            pic.url = Files.picture(r, v);
            pic.time = Store.now();
            o.pics.add(pic);
        }
        if (o.status == 2) {
            o.status = 4;
        }
        return Req.ok("msg", "上传成功");
    }

    /** order/carBorrow: the owner scanned the renter's pick-up code; a match hands the car over (2 → 4). */
    private static Req.Reply borrow(Req r) {
        Store.Order o = party(r);
        Store.User u = r.needUser();
        if (!u.id.equals(o.ownerId) || r.p.has("ownerId") && !r.p.str("ownerId").equals(o.ownerId)) {
            return Req.fail(1, "只有本订单的车主可以扫码交车");
        }
        if (o.status != 2) {
            return Req.fail(1, "当前订单状态不能交车");
        }
        if (!o.qrcode.equals(r.p.str("qrcode").trim())) {
            return Req.fail(1, "取车码与订单不符");
        }
        o.status = 4;
        return Req.ok("msg", "验证成功，车辆已交给租客");
    }

    private static Req.Reply pictures(Req r) {
        Store.Order o = party(r);
        List<Object> groups = new ArrayList<>();
        for (int t = 0; t < 3; t++) {
            List<Object> imgs = new ArrayList<>();
            for (Store.Pic pic : o.pics) {
                if (pic.type == t) {
                    imgs.add(Json.obj("carImg", pic.url, "photoTime", Store.dt(pic.time)));
                }
            }
            groups.add(Json.obj("type", t, "imgList", imgs));
        }
        return Req.ok("list", groups);
    }

    private static Req.Reply giveBack(Req r) {
        Store.Order o = party(r);
        boolean isOwner = r.needUser().id.equals(o.ownerId);
        if (o.status == 4 || o.status == 5 || o.status == 6) {
            o.returnedAt = Store.now();
            long over = o.returnedAt - o.end;
            o.overtime = over > 900 ? Math.ceil(over / 3600.0) * o.hourPrice : 0;
            o.status = 7;
            return Req.ok("msg", "还车成功，等待车主确认");
        }
        if (o.status == 7 && !isOwner) {
            return Req.fail(1, "已还车，等待车主确认");
        }
        if (o.status != 7) {
            return Req.fail(1, "当前订单状态不能还车");
        }
        Store.User renter = Store.users.get(o.renterId), owner = Store.users.get(o.ownerId);
        double income = o.rent + (o.subStatus == 1 ? o.subRent : 0) + o.overtime;
        owner.money += income;
        Store.ledger(owner, "租金收入", income, o.id);
        double refund = Math.max(0, o.deposit - o.overtime - o.carDamage);
        renter.money += refund;
        Store.ledger(renter, "押金退还", refund, o.id);
        o.status = 8;
        o.returnOrder = 1;
        o.returnDeposit = 1;
        return Req.ok("msg", "已确认还车，订单完成");
    }

    // ---- ratings ----

    private static Req.Reply rate(Req r) {
        Store.Order o = party(r);
        Store.User u = r.needUser();
        P p = r.p;
        Store.Comment c = new Store.Comment();
        c.like = p.integer("like", 0);
        c.ret = p.integer("return", 0);
        c.note = p.str("comment");
        c.time = Store.now();
        if (c.like < 1 || c.like > 3 || c.ret < 1 || c.ret > 5) {
            return Req.fail(1, "请完成评分");
        }
        if (r.route.equals("comment/carOwnerEvaluation")) {
            if (!u.id.equals(o.ownerId)) {
                return Req.fail(1, "只有车主可以评价租客");
            }
            if (o.status != 8 && o.status != 9) {
                return Req.fail(1, o.status > 9 ? "您已评价过该订单" : "订单完成后才能评价");
            }
            c.protect = p.integer("protect", 0);
            o.byOwner = c;
            o.status = o.status == 8 ? 10 : 11;
        } else {
            if (!u.id.equals(o.renterId)) {
                return Req.fail(1, "只有租客可以评价车主");
            }
            if (o.status != 8 && o.status != 10) {
                return Req.fail(1, o.status == 9 || o.status == 11 ? "您已评价过该订单" : "订单完成后才能评价");
            }
            if (c.note.trim().isEmpty()) {
                return Req.fail(1, "请输入评价内容");
            }
            c.desc = p.integer("carDesc", 0);
            c.config = p.integer("carConfig", 0);
            c.owner = p.integer("carOwner", 0);
            o.byRenter = c;
            o.status = o.status == 8 ? 9 : 11;
        }
        return Req.ok("msg", "评价成功");
    }

    static List<Object> carComments(String carId) {
        List<Object> rows = new ArrayList<>();
        List<Store.Order> list = new ArrayList<>(Store.orders.values());
        list.sort((a, b) -> Long.compare(b.byRenter == null ? 0 : b.byRenter.time, a.byRenter == null ? 0 : a.byRenter.time));
        for (Store.Order o : list) {
            Store.Comment c = o.byRenter;
            if (c == null || !o.carId.equals(carId)) {
                continue;
            }
            Store.User renter = Store.users.get(o.renterId);
            rows.add(Json.obj("desc", new String[]{"", "好评", "中评", "差评"}[c.like], "renterName", displayName(renter),
                    "nickname", displayName(renter), "headUrl", renter.headImage, "commentTime", String.valueOf(c.time),
                    "comment", c.note, "like", c.like, "carDesc", c.desc, "carConfig", c.config, "return", c.ret, "carOwner", c.owner));
        }
        return rows;
    }

    /** {good ratings, all ratings} of a car. */
    static int[] commentCounts(String carId) {
        int good = 0, all = 0;
        for (Store.Order o : Store.orders.values()) {
            if (o.carId.equals(carId) && o.byRenter != null) {
                all++;
                good += o.byRenter.like == 1 ? 1 : 0;
            }
        }
        return new int[]{good, all};
    }

    /** {average star, good ratings} the owners gave a renter. */
    private static int[] renterStars(String renterId) {
        int sum = 0, n = 0, good = 0;
        for (Store.Order o : Store.orders.values()) {
            if (o.renterId.equals(renterId) && o.byOwner != null) {
                sum += o.byOwner.ret + o.byOwner.protect;
                n += 2;
                good += o.byOwner.like == 1 ? 1 : 0;
            }
        }
        return new int[]{n == 0 ? 0 : Math.round((float) sum / n), good};
    }

    // ---- counters behind the user record ----

    static int rentTimes(String carId) {
        int n = 0;
        for (Store.Order o : Store.orders.values()) {
            n += o.carId.equals(carId) && o.status >= 4 ? 1 : 0;
        }
        return n;
    }

    static long acceptSeconds(String ownerId) {
        long sum = 0, n = 0;
        for (Store.Notice x : Store.notices.values()) {
            if (x.ownerId.equals(ownerId) && x.type <= 1 && x.answered > 0 && (x.status == 1 || x.status == 2 || x.status == 5)) {
                sum += x.answered - x.created;
                n++;
            }
        }
        return n == 0 ? 0 : sum / n;
    }

    static int level(String userId) {
        int done = 0;
        for (Store.Order o : Store.orders.values()) {
            done += (o.renterId.equals(userId) || o.ownerId.equals(userId)) && o.status >= 8 ? 1 : 0;
        }
        return Math.min(5, 1 + done / 5);
    }

    private static Store.Order current(String userId, boolean asRenter) {
        Store.Order best = null;
        for (Store.Order o : Store.orders.values()) {
            if ((asRenter ? o.renterId : o.ownerId).equals(userId) && ACTIVE.contains(o.status)
                    && (best == null || o.created >= best.created)) {
                best = o;
            }
        }
        return best;
    }

    private static int activeOrders(String userId, boolean asRenter) {
        int n = 0;
        for (Store.Order o : Store.orders.values()) {
            n += (asRenter ? o.renterId : o.ownerId).equals(userId) && ACTIVE.contains(o.status) ? 1 : 0;
        }
        return n;
    }

    static Map<String, Object> renterJson(Store.User u) {
        int accepted = 0, waiting = 0, todo = 0;
        for (Store.Notice n : Store.notices.values()) {
            if (!n.renterId.equals(u.id)) {
                continue;
            }
            if (n.type <= 1) {
                accepted += n.status == 1 || n.status == 5 ? 1 : 0;
                waiting += n.status == 0 ? 1 : 0;
            }
            todo += n.type == 1 && n.status == 1 || n.type == 2 && n.status == 0 || n.type == 4 && n.status == 1 ? 1 : 0;
        }
        Store.Order o = current(u.id, true);
        Store.Car c = o == null ? null : Store.cars.get(o.carId);
        int[] s = renterStars(u.id);
        int orders = activeOrders(u.id, true);
        return Json.obj("star", s[0], "like", s[1], "step", 0, "accepted", accepted, "waitingAccept", waiting, "carAge", 0,
                "renterStar", s[0], "noticeNo", todo, "orderNo", orders, "level", Json.obj("level", level(u.id)),
                "order", Json.obj("orderId", o == null ? "" : o.id, "status", o == null ? 0 : o.status,
                        "cardType", c == null ? "" : Cars.typeName(c.typeId), "carImage", c == null ? "" : Cars.mainPhoto(c),
                        "orderNo", orders),
                "headUrl", u.headImage, "initiateId", u.id, "initiateName", displayName(u), "mobile", u.phone, "note", u.renterNote);
    }

    static Map<String, Object> ownerJson(Store.User u) {
        int requests = 0, answered = 0, acceptedN = 0, todo = 0;
        for (Store.Notice n : Store.notices.values()) {
            if (!n.ownerId.equals(u.id)) {
                continue;
            }
            if (n.type <= 1) {
                requests++;
                answered += n.answered > 0 && n.status != 3 ? 1 : 0;
                acceptedN += n.status == 1 || n.status == 5 || n.status == 6 && n.answered > 0 && n.type == 1 ? 1 : 0;
            }
            todo += n.status == 0 && (n.type <= 1 || n.type == 3) || n.type == 4 && n.status == 2 ? 1 : 0;
        }
        double income = 0, sum = 0;
        int rated = 0, good = 0;
        for (Store.Entry e : u.ledger) {
            income += e.label.equals("租金收入") ? e.money : 0;
        }
        for (Store.Order o : Store.orders.values()) {
            if (o.ownerId.equals(u.id) && o.byRenter != null) {
                sum += o.byRenter.owner;
                rated++;
                good += o.byRenter.like == 1 ? 1 : 0;
            }
        }
        List<Store.Car> cars = Store.carsOf(u.id);
        Store.Car first = cars.isEmpty() ? null : cars.get(0);
        int listed = 0;
        String nickname = "";
        for (Store.Car c : cars) {
            listed += Cars.listed(c) ? 1 : 0;
            nickname = c.nickname.isEmpty() ? nickname : c.nickname;
        }
        Store.Order o = current(u.id, false);
        Store.User renter = o == null ? null : Store.users.get(o.renterId);
        Store.Car oc = o == null ? null : Store.cars.get(o.carId);
        int orders = activeOrders(u.id, false);
        return Json.obj("income", income, "star", rated == 0 ? 0 : Math.round(sum / rated), "like", good, "step", 0,
                "request", requests, "noticeNo", todo, "orderNo", orders,
                "orderAcceptPercent", answered == 0 ? 0.0 : Math.round(100.0 * acceptedN / answered) / 100.0,
                "carId", first == null ? "" : first.id, "carNumber", first == null ? "" : first.plate,
                "owerName", displayName(u), "acceptTime", String.valueOf(acceptSeconds(u.id)),
                "nickname", nickname.isEmpty() ? displayName(u) : nickname, "note", u.ownerNote,
                "car", Json.obj("hasCar", cars.size(), "onHireCar", listed),
                "order", Json.obj("orderId", o == null ? "" : o.id, "name", renter == null ? "" : displayName(renter),
                        "driveYears", 0, "status", o == null ? 0 : o.status,
                        "carImage", oc == null ? "" : Cars.mainPhoto(oc), "renterImage", renter == null ? "" : renter.headImage,
                        "orderNo", orders));
    }

    // ---- payment (a billing service that never pays) and policy pages ----

    private static double due(Store.Order o, int kind, Store.Coupon k) {
        return kind == 0 ? Math.max(0, o.rent + o.insurance - (k == null ? 0 : k.money))
                : kind == 1 ? o.deposit : o.subRent + o.subInsurance;
    }

    private static Req.Reply payPage(Req r) {
        Store.Order o = Store.orders.get(r.p.str("orderId"));
        int kind = r.p.integer("type", -1);
        if (o == null || !o.renterId.equals(r.p.str("userId"))) {
            return Req.html("支付", "<p>订单不存在。</p>");
        }
        boolean open = kind == 0 && o.status == 0 || kind == 1 && o.status == 1 || kind == 2 && o.subStatus == 0;
        if (!open) {
            return Req.html("支付", "<p>订单 " + Req.esc(o.id) + " 当前没有待支付的账单。</p>");
        }
        Store.Coupon k = kind == 0 ? Users.coupon(Store.users.get(o.renterId), r.p.str("preferentialId")) : null;
        o.pendingCoupon = k == null ? "" : k.id;
        String what = new String[]{"租金及保险", "押金", "延时租金及保险"}[kind];
        return Req.html("支付", "<p>订单号：" + Req.esc(o.id) + "</p><p>" + what + "：<b>¥" + Store.money(due(o, kind, k)) + "</b>"
                + (k == null ? "" : "（已使用" + Req.esc(k.name) + "）") + "</p>"
                + "<p id=\"state\">支付通道暂不可用，本账单尚未支付。</p>");
    }

    /** Test hook: the payment of kind 0 rent, 1 deposit, 2 extension arrived. */
    static boolean markPaid(String orderId, int kind, String couponId) {
        Store.Order o = Store.orders.get(orderId);
        if (o == null) {
            return false;
        }
        Store.User renter = Store.users.get(o.renterId);
        long now = Store.now();
        if (kind == 0 && o.status == 0) {
            Store.Coupon k = Users.coupon(renter, couponId == null || couponId.isEmpty() ? o.pendingCoupon : couponId);
            if (k != null) {
                k.usedOrder = o.id;
                o.couponId = k.id;
                o.couponMoney = Math.min(k.money, o.rent + o.insurance);
            }
            Store.ledger(renter, "支付租金及保险", -(o.rent + o.insurance - o.couponMoney), o.id);
            o.payLog = 1;
            o.status = 1;
            o.depositDeadline = Math.max(o.start - DEPOSIT_BEFORE_MIN * 60L, now + PAY);
            return true;
        }
        if (kind == 1 && o.status == 1) {
            Store.ledger(renter, "支付押金", -o.deposit, o.id);
            o.payLog = 2;
            o.status = 2;
            return true;
        }
        if (kind == 2 && o.subStatus == 0) {
            Store.ledger(renter, "支付延时租金", -(o.subRent + o.subInsurance), o.id);
            o.subStatus = 1;
            o.end = o.subEnd;
            if (o.status == 4 || o.status == 5) {
                o.status = now > o.end ? 5 : 6;
            }
            return true;
        }
        return false;
    }

    private static Req.Reply policy(Req r) {
        Store.User u = r.user();
        Store.Order o = Store.orders.get(r.p.str("orderId"));
        if (u == null) {
            return Req.html("保险保单", "<p>请先登录。</p>");
        }
        if (o == null || !u.id.equals(o.renterId) && !u.id.equals(o.ownerId)) {
            return Req.html("保险保单", "<p>订单不存在。</p>");
        }
        Store.User renter = Store.users.get(o.renterId);
        Store.Car c = Store.cars.get(o.carId);
        boolean paid = o.payLog >= 1;
        return Req.html("保险保单", "<p>订单号：" + Req.esc(o.id) + "</p><p>被保险人：" + Req.esc(displayName(renter)) + "</p>"
                + "<p>车辆：" + Req.esc(Cars.typeName(c.typeId)) + " " + Req.esc(c.plate) + "</p>"
                + "<p>保险期间：" + Store.dt(o.start) + " 至 " + Store.dt(o.end) + "</p>"
                + "<p>保费：¥" + Store.money(o.insurance) + "</p><p>状态：" + (paid ? "已生效" : "未生效（保费未支付）") + "</p>");
    }
}
