// Stands in for the app's backend server, which can't be had: cars owners publish and edit,
// their hand-over addresses and documents, the search and map lists renters browse, and the car
// catalogue (brands, models, hot groups, rent scenes).
package cn.teldevio.stubs.backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Cars {

    private Cars() {
    }

    /** Brands: id, initial letter, name. */
    private static final Object[][] BRANDS = {
            {"1", "A", "奥迪"}, {"2", "B", "宝马"}, {"3", "B", "本田"}, {"4", "B", "别克"}, {"5", "D", "大众"},
            {"6", "F", "丰田"}, {"7", "F", "福特"}, {"8", "R", "日产"}, {"9", "X", "雪佛兰"}, {"10", "X", "现代"}};

    /** Models: typeId, brandId, name, hot group, L/100km, seats, displacement. */
    private static final Object[][] TYPES = {
            {101, "1", "A4L", 4, 7.2, 5, "2.0T"}, {102, "1", "Q5", 2, 8.5, 5, "2.0T"},
            {201, "2", "3系", 4, 7.0, 5, "2.0T"}, {202, "2", "X1", 2, 7.5, 5, "2.0T"},
            {301, "3", "雅阁", 3, 6.9, 5, "2.0L"}, {302, "3", "飞度", 1, 5.6, 5, "1.5L"},
            {401, "4", "英朗", 1, 6.1, 5, "1.5L"}, {402, "4", "GL8", 3, 9.8, 7, "2.0T"},
            {501, "5", "朗逸", 1, 6.2, 5, "1.6L"}, {502, "5", "帕萨特", 3, 7.4, 5, "1.8T"}, {503, "5", "途观", 2, 8.1, 5, "2.0T"},
            {601, "6", "卡罗拉", 1, 5.9, 5, "1.6L"}, {602, "6", "凯美瑞", 3, 7.1, 5, "2.0L"}, {603, "6", "RAV4", 2, 7.9, 5, "2.0L"},
            {701, "7", "福克斯", 1, 6.3, 5, "1.6L"}, {801, "8", "轩逸", 1, 6.0, 5, "1.6L"},
            {901, "9", "科鲁兹", 1, 6.4, 5, "1.5L"}, {1001, "10", "伊兰特", 1, 6.1, 5, "1.6L"}};

    /** Hot groups (car/recommendType): id, name. */
    private static final Object[][] GROUPS = {{1, "经济型"}, {2, "SUV"}, {3, "商务车"}, {4, "豪华型"}};

    /** Rent scenes: id, name, text. The rule of each is in {@link #inScene}. */
    private static final Object[][] SCENES = {
            {1, "首租0元", "没错，就是白送"}, {2, "特价优选", "折扣低至50%"},
            {3, "新春新车", "租辆新车出去玩"}, {4, "郊游踏青", "周末和朋友一起嗨"}};

    static Req.Reply handle(Req r) {
        P p = r.p;
        switch (r.route) {
            case "car/releaseCarInfo":
                return release(r);
            case "car/GetMycarsV15": {
                Store.User u = r.needUser();
                List<Object> list = new ArrayList<>();
                for (Store.Car c : Store.carsOf(u.id)) {
                    list.add(carJson(c, null));
                }
                return Req.ok("carInfos", list);
            }
            case "car/getCarInfo": {
                Store.Car c = Store.cars.get(p.str("carId"));
                if (c == null) {
                    return Req.fail(1, "车辆不存在");
                }
                Store.User u = r.user();
                if (u == null || !u.id.equals(c.ownerId)) {
                    c.viewTimes++;
                }
                return Req.ok("carInfo", carJson(c, p.str("addressId")));
            }
            case "car/modifyCarInfo":
                return modify(r);
            case "car/modifyReleaseInfo":
                return modifyRelease(r);
            case "car/imageUpload": {
                Store.Car c = own(r);
                int n = photos(r, c, p.obj("carPhoto"));
                return n == 0 ? Req.fail(1, "请先上传照片") : Req.ok("msg", "照片已提交审核");
            }
            case "car/modifyReleaseLicense": {
                Store.Car c = own(r);
                int n = 0;
                for (Map.Entry<String, Object> e : p.m.entrySet()) {
                    String slot = Users.slot(e.getKey(), p.integer("type", -1));
                    if (slot != null && e.getValue() instanceof String && Files.isPicture((String) e.getValue())) {
                        String url = Files.picture(r, (String) e.getValue());
                        if (slot.startsWith("identity")) {
                            Store.User u = r.needUser();
                            if (slot.equals("identity")) {
                                u.identity = url;
                            } else {
                                u.identityBack = url;
                            }
                            u.identityStatus = 0;
                        } else if (slot.startsWith("driverLicense")) {
                            setLicence(c, "drivingLicense" + slot.substring(13), url);
                        } else {
                            setLicence(c, slot, url);
                        }
                        n++;
                    }
                }
                return n == 0 ? Req.fail(1, "没有收到证件照片") : Req.ok("msg", "上传成功，等待审核");
            }
            case "car/carInstall": {
                Store.Car c = own(r);
                if (Store.parseTime(p.str("time")) < 0 || p.str("address").trim().isEmpty()) {
                    return Req.fail(1, "请选择安装时间和地点");
                }
                c.installTime = p.str("time");
                c.installAddress = p.str("address");
                c.installArea = p.str("areaId");
                c.workStatus = 2;
                return Req.ok("msg", "预约成功，工作人员会尽快与您联系");
            }
            case "order/getCarPosition":
                return position(r);
            case "car/setFence": {
                Store.Car c = own(r);
                fence(c, p);
                return Req.ok("msg", "设置成功");
            }
            case "car/getAddressList": {
                Store.Car c = Store.cars.get(p.str("carId"));
                if (c == null) {
                    return Req.fail(1, "车辆不存在");
                }
                List<Object> list = new ArrayList<>();
                for (Store.Addr a : c.addrs) {
                    String city = Users.cityId(a.lat, a.lng);
                    list.add(Json.obj("addressId", a.id, "addressName", a.name, "getCarLat", a.lat, "getCarLng", a.lng,
                            "default", a.id.equals(c.defaultAddr) ? 1 : 0, "cityId", Integer.parseInt(city),
                            "cityName", Users.cityName(city)));
                }
                return Req.ok("list", list);
            }
            case "car/addHireAddress": {
                Store.Car c = own(r);
                if (c.addrs.size() >= 5) {
                    return Req.fail(1, "最多设置5个交车地点");
                }
                Store.Addr a = new Store.Addr();
                a.id = Store.nextId();
                if (!place(a, p)) {
                    return Req.fail(1, "请选择交车地点");
                }
                c.addrs.add(a);
                if (c.defaultAddr.isEmpty()) {
                    c.defaultAddr = a.id;
                }
                return Req.ok("addressId", a.id, "msg", "添加成功");
            }
            case "car/updateHireAddress":
            case "car/delHireAddress":
            case "car/setDefaultAddress":
                return address(r);
            case "car/getSearchList":
            case "car/recommendCarList":
            case "car/sceneCarList":
                return search(r, true);
            case "car/getCarMapList":
            case "car/recommendCarMapList":
            case "car/sceneMapList":
                return search(r, false);
            case "car/getCarComment":
                return comments(r);
            case "car/nearbyCarNum": {
                double lat = p.num("lat", 0), lng = p.num("lng", 0), range = p.num("distance", 5);
                int n = 0;
                for (Store.Car c : Store.cars.values()) {
                    Store.Addr a = defaultAddr(c);
                    if (listed(c) && a != null && (lat == 0 || Store.km(lat, lng, a.lat, a.lng) <= range)) {
                        n++;
                    }
                }
                return Req.ok("num", n);
            }
            case "car/getPetroConsume": {
                Object[] t = type(p.integer("carTypeId", 0));
                return t == null ? Req.fail(1, "未知车型") : Req.ok("petroConsume", t[4]);
            }
            case "car/sceneType": {
                List<Object> list = new ArrayList<>();
                for (Object[] s : SCENES) {
                    list.add(Json.obj("sceneId", s[0], "name", s[1], "desc", s[2],
                            "icon", "http://www.carshare.example/themes/image/icon" + s[0] + ".png",
                            "ad", Json.obj("title", s[1], "imgUrl", "http://www.carshare.example/themes/image/ad_scene" + s[0] + ".png",
                                    "hrefUrl", "http://help.carshare.example/app/zclc.html")));
                }
                return Req.ok("sceneType", list);
            }
            case "car/brandList":
            case "car/getOnlyCarType":
                return Req.ok("brand", brands());
            case "car/searChCarType":
            case "car/searchOnlyCarType": {
                String key = p.str("keyWords").trim().toLowerCase();
                List<Object> list = new ArrayList<>();
                for (Object[] t : TYPES) {
                    String full = typeName((Integer) t[0]);
                    if (!key.isEmpty() && full.toLowerCase().contains(key)) {
                        list.add(Json.obj("typeId", String.valueOf(t[0]), "name", full));
                    }
                }
                return Req.ok("list", list);
            }
            case "car/recommendType": {
                List<Object> list = new ArrayList<>();
                for (Object[] g : GROUPS) {
                    list.add(Json.obj("recommendId", g[0], "typeName", g[1]));
                }
                return Req.ok("recommendType", list);
            }
            case "car/getCarType": {
                List<Object> list = new ArrayList<>();
                for (Object[] t : TYPES) {
                    list.add(Json.obj("typeId", String.valueOf(t[0]), "typeName", typeName((Integer) t[0]),
                            "name", t[2], "parentId", Integer.parseInt((String) t[1])));
                }
                return Req.ok("data", list);
            }
            default:
                return null;
        }
    }

    // ---- catalogue ----

    static Object[] type(int typeId) {
        for (Object[] t : TYPES) {
            if ((Integer) t[0] == typeId) {
                return t;
            }
        }
        return null;
    }

    /** Brand and model, e.g. "大众 朗逸". */
    static String typeName(int typeId) {
        Object[] t = type(typeId);
        if (t == null) {
            return "";
        }
        for (Object[] b : BRANDS) {
            if (b[0].equals(t[1])) {
                return b[2] + " " + t[2];
            }
        }
        return (String) t[2];
    }

    private static List<Object> brands() {
        List<Object> list = new ArrayList<>();
        Object[][] sorted = BRANDS.clone();
        Arrays.sort(sorted, Comparator.comparing(b -> (String) b[1]));
        for (Object[] b : sorted) {
            List<Object> types = new ArrayList<>();
            for (Object[] t : TYPES) {
                if (t[1].equals(b[0])) {
                    types.add(Json.obj("typeId", String.valueOf(t[0]), "typeName", t[2], "name", t[2]));
                }
            }
            list.add(Json.obj("letter", b[1], "brandId", b[0], "brandName", b[2], "carType", types));
        }
        return list;
    }

    // ---- publishing and editing ----

    /** The caller's own car named by carId, or a failure. */
    private static Store.Car own(Req r) {
        Store.User u = r.needUser();
        Store.Car c = Store.cars.get(r.p.str("carId"));
        if (c == null || !c.ownerId.equals(u.id)) {
            throw new Req.Fail(1, "车辆不存在");
        }
        return c;
    }

    private static Req.Reply release(Req r) {
        Store.User u = r.needUser();
        P p = r.p;
        String plate = p.str("carNumber").trim().toUpperCase();
        if (plate.length() < 7) {
            return Req.fail(1, "请输入正确的车牌号");
        }
        for (Store.Car x : Store.cars.values()) {
            if (x.plate.equals(plate)) {
                return Req.fail(1, "该车牌号已发布过车辆");
            }
        }
        if (type(p.integer("carType", 0)) == null) {
            return Req.fail(1, "请选择车型");
        }
        Store.Addr a = new Store.Addr();
        a.id = Store.nextId();
        if (!place(a, p)) {
            return Req.fail(1, "请选择车辆所在位置");
        }
        Store.Car c = new Store.Car();
        c.id = Store.nextId();
        c.ownerId = u.id;
        c.nickname = p.str("name").trim();
        c.plate = plate;
        c.typeId = p.integer("carType", 0);
        c.gear = p.integer("changespeedType", 1) == 0 ? 0 : 1;
        c.color = p.integer("color", 1);
        c.age = p.integer("age", 1);
        if (p.has("desc")) {
            c.desc = p.str("desc");
            c.descCheck = c.desc;
            c.descAudit = p.integer("descAudit", 0);
        }
        c.addrs.add(a);
        c.defaultAddr = a.id;
        // the app's own starting rent (ZhuJinSetActivity: 130 a day, 16 an hour) until the owner sets it
        c.rentDay = 130;
        c.rentHour = 16;
        c.created = Store.now();
        photos(r, c, p.obj("carPhoto"));
        Store.cars.put(c.id, c);
        return Req.ok("carId", c.id, "msg", "发布成功");
    }

    /** imgPosN → image id (or picture); the slot waits for review (type 0). Returns how many. */
    private static int photos(Req r, Store.Car c, P photos) {
        int n = 0;
        for (int i = 1; i <= 8; i++) {
            if (photos.has("imgPos" + i)) {
                c.photo[i - 1] = Files.picture(r, photos.str("imgPos" + i));
                c.photoType[i - 1] = 0;
                n++;
            }
        }
        return n;
    }

    private static Req.Reply modify(Req r) {
        Store.Car c = own(r);
        P p = r.p;
        if (p.has("rentDay")) {
            double day = p.num("rentDay", -1);
            if (day < 0 || day > 10000) {
                return Req.fail(1, "请输入正确的日租金");
            }
            c.rentDay = day;
        }
        if (p.has("rentHour")) {
            c.rentHour = Math.max(0, p.num("rentHour", 0));
        }
        if (p.m.containsKey("carDesc") && p.m.get("carDesc") != null) {
            c.desc = p.str("carDesc");
            c.descCheck = c.desc;
            c.descAudit = p.integer("descAudit", c.descAudit);
        }
        if (p.has("getCarType")) {
            c.getCarType = p.integer("getCarType", c.getCarType) == 0 ? 0 : 1;
        }
        if (p.has("PetroUseType") && p.integer("PetroUseType", -1) >= 0) {
            c.gasType = Math.min(3, p.integer("PetroUseType", -1));
        }
        if (p.has("PetroConsume")) {
            c.gasConsume = Math.max(0, p.num("PetroConsume", 0));
        }
        if (p.has("address") && p.num("lat", 0) != 0 && p.num("lng", 0) != 0) {
            Store.Addr a = defaultAddr(c);
            if (a != null) {
                place(a, p);
            }
        }
        if (p.m.containsKey("diableDay") && p.m.get("diableDay") != null) {
            c.disabled.clear();
            for (Object o : p.list("diableDay")) {
                P d = new P(null);
                if (o instanceof Map) {
                    d = new P(castMap(o));
                } else if (o instanceof String) {
                    Object parsed = Json.parse((String) o);
                    d = new P(parsed instanceof Map ? castMap(parsed) : null);
                }
                long from = d.lng("from", -1), to = d.lng("to", -1);
                if (from > 0 && to >= from) {
                    c.disabled.add(new long[]{from, to});
                }
            }
        }
        if (p.has("electronicFenceStatus")) {
            fence(c, p);
        }
        return Req.ok("msg", "修改成功");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> castMap(Object o) {
        return (Map<String, Object>) o;
    }

    private static void fence(Store.Car c, P p) {
        c.fenceStatus = p.integer("electronicFenceStatus", 0) > 0 ? 1 : 0;
        int km = p.integer("electronicFence", 50);
        c.fence = km < 5 ? 50 : km;
    }

    private static Req.Reply modifyRelease(Req r) {
        Store.Car c = own(r);
        P p = r.p;
        if (p.has("carNumber")) {
            String plate = p.str("carNumber").trim().toUpperCase();
            for (Store.Car x : Store.cars.values()) {
                if (x != c && x.plate.equals(plate)) {
                    return Req.fail(1, "该车牌号已发布过车辆");
                }
            }
            if (plate.length() < 7) {
                return Req.fail(1, "请输入正确的车牌号");
            }
            c.plate = plate;
        }
        if (p.has("carType")) {
            if (type(p.integer("carType", 0)) == null) {
                return Req.fail(1, "请选择车型");
            }
            c.typeId = p.integer("carType", 0);
        }
        if (p.has("changespeedType")) {
            c.gear = p.integer("changespeedType", 1) == 0 ? 0 : 1;
        }
        if (p.has("color")) {
            c.color = p.integer("color", c.color);
        }
        if (p.has("age")) {
            c.age = p.integer("age", c.age);
        }
        return Req.ok("msg", "修改成功");
    }

    /** Sets address name and point from address + (getCarLat|lat) + (getCarLng|lng). */
    private static boolean place(Store.Addr a, P p) {
        double lat = p.num("getCarLat", p.num("lat", 0)), lng = p.num("getCarLng", p.num("lng", 0));
        String name = p.str("address").trim();
        if (name.isEmpty() || lat == 0 || lng == 0 || Math.abs(lat) > 90 || Math.abs(lng) > 180) {
            return false;
        }
        a.name = name;
        a.lat = lat;
        a.lng = lng;
        return true;
    }

    private static Req.Reply address(Req r) {
        Store.User u = r.needUser();
        String id = r.p.str("addressId");
        for (Store.Car c : Store.carsOf(u.id)) {
            for (Store.Addr a : c.addrs) {
                if (!a.id.equals(id)) {
                    continue;
                }
                switch (r.route) {
                    case "car/updateHireAddress":
                        return place(a, r.p) ? Req.ok("msg", "修改成功") : Req.fail(1, "请选择交车地点");
                    case "car/delHireAddress":
                        if (c.addrs.size() == 1) {
                            return Req.fail(1, "至少保留一个交车地点");
                        }
                        c.addrs.remove(a);
                        if (c.defaultAddr.equals(a.id)) {
                            c.defaultAddr = c.addrs.get(0).id;
                        }
                        return Req.ok("msg", "删除成功");
                    default:
                        c.defaultAddr = a.id;
                        return Req.ok("msg", "设置成功");
                }
            }
        }
        return Req.fail(1, "交车地点不存在");
    }

    static Store.Addr addr(Store.Car c, String id) {
        for (Store.Addr a : c.addrs) {
            if (a.id.equals(id)) {
                return a;
            }
        }
        return defaultAddr(c);
    }

    static Store.Addr defaultAddr(Store.Car c) {
        for (Store.Addr a : c.addrs) {
            if (a.id.equals(c.defaultAddr)) {
                return a;
            }
        }
        return c.addrs.isEmpty() ? null : c.addrs.get(0);
    }

    // ---- documents ----

    static void setLicence(Store.Car c, String slot, String url) {
        switch (slot) {
            case "drivingLicense":
                c.drivingLicense = url;
                c.drivingLicenseStatus = 0;
                break;
            case "drivingLicenseBack":
                c.drivingLicenseBack = url;
                c.drivingLicenseStatus = 0;
                break;
            case "insurance":
                c.insurance = url;
                c.insuranceStatus = 0;
                break;
            default:
                return;
        }
        c.carFinalStatus = 0;
    }

    /** Review passes: pending licences and photos approved; the car is approved when both licences are. */
    static void approve(Store.Car c) {
        if (c.drivingLicenseStatus == 0) {
            c.drivingLicenseStatus = 2;
        }
        if (c.insuranceStatus == 0) {
            c.insuranceStatus = 2;
        }
        for (int i = 0; i < 8; i++) {
            if (c.photoType[i] == 0) {
                c.photoType[i] = 1;
            }
        }
        if (c.drivingLicenseStatus == 2 && c.insuranceStatus == 2) {
            c.carFinalStatus = 3;
        }
    }

    // ---- the car record as the app reads it ----

    static String mainPhoto(Store.Car c) {
        for (String s : c.photo) {
            if (s != null && !s.isEmpty()) {
                return s;
            }
        }
        return "";
    }

    static boolean listed(Store.Car c) {
        return c.rentDay > 0 && !c.addrs.isEmpty();
    }

    /** A booked smart box counts as fitted once its booked time has passed (workStatus 1, gpsBox 1). */
    static void box(Store.Car c) {
        long at = Store.parseTime(c.installTime);
        if (c.workStatus == 2 && at > 0 && at <= Store.now()) {
            c.workStatus = 1;
            c.gpsBox = 1;
        }
    }

    /**
     * order/getCarPosition: where the car with a smart box stands, by carId (its owner) or orderId
     * (either party): the hand-over point of the order, else the car's default address.
     */
    private static Req.Reply position(Req r) {
        Store.User u = r.needUser();
        Store.Car c;
        String addressId = "";
        if (r.p.has("orderId") && !r.p.str("orderId").isEmpty()) {
            Store.Order o = Store.orders.get(r.p.str("orderId"));
            if (o == null || !u.id.equals(o.renterId) && !u.id.equals(o.ownerId)) {
                return Req.fail(1, "订单不存在");
            }
            c = Store.cars.get(o.carId);
            addressId = o.addressId;
        } else {
            c = own(r);
        }
        box(c);
        if (c == null || c.gpsBox != 1) {
            return Req.fail(1, "车辆未安装智能盒，无法获取位置");
        }
        Store.Addr a = addr(c, addressId);
        if (a == null) {
            return Req.fail(1, "暂时无法获取车辆位置");
        }
        return Req.ok("lat", String.valueOf(a.lat), "lng", String.valueOf(a.lng), "address", a.name);
    }

    static Map<String, Object> carJson(Store.Car c, String addressId) {
        box(c);
        Store.Addr a = addressId == null || addressId.isEmpty() ? defaultAddr(c) : addr(c, addressId);
        Object[] t = type(c.typeId);
        Map<String, Object> imgs = new LinkedHashMap<>();
        List<Object> carPhoto = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            String url = c.photo[i] == null ? "" : c.photo[i];
            imgs.put("imgPos" + (i + 1), Json.obj("imgUrl", url, "type", url.isEmpty() ? 2 : c.photoType[i]));
            if (!url.isEmpty()) {
                carPhoto.add(Json.obj("images", url));
            }
        }
        List<Object> disabled = new ArrayList<>();
        for (long[] d : c.disabled) {
            disabled.add(Json.obj("from", String.valueOf(d[0]), "to", String.valueOf(d[1])));
        }
        List<Object> booked = new ArrayList<>();
        for (long[] d : Deals.booked(c.id)) {
            booked.add(Json.obj("from", String.valueOf(d[0]), "to", String.valueOf(d[1])));
        }
        int[] comments = Deals.commentCounts(c.id);
        Store.User owner = Store.users.get(c.ownerId);
        int city = a == null ? 0 : Users.nearestCity(a.lat, a.lng);
        return Json.obj(
                "carId", c.id, "step", 4, "viewTimes", c.viewTimes, "rentTimes", String.valueOf(Deals.rentTimes(c.id)),
                "getCarType", c.getCarType, "takeway", c.getCarType,
                "carImages", mainPhoto(c), "carImage", mainPhoto(c),
                "carDescCheck", c.descCheck, "carDesc", c.desc,
                "acceptTime", String.valueOf(Deals.acceptSeconds(c.ownerId)),
                "carPlateNo", c.plate, "cardType", typeName(c.typeId), "addressId", a == null ? "" : a.id,
                "goodCommentNo", comments[0], "carCommentNo", comments[1], "praiseNo", comments[0],
                "carDetail", Json.obj("carPlateNo", c.plate, "carName", typeName(c.typeId), "carType", typeName(c.typeId),
                        "carTypeId", c.typeId, "changeSpeedType", c.gear, "color", c.color, "carAge", c.age,
                        "capacity", t == null ? 5 : t[5], "mileAge", "0", "navigation", 1, "mp3", 1,
                        "discharge", t == null ? "" : t[6], "carTime", "", "license", c.plate, "gpsBox", c.gpsBox,
                        "carPhoto", carPhoto, "carImage", imgs),
                "gas", Json.obj("gasType", c.gasType, "gasPrice", Users.petrolPrice(city, c.gasType), "gasConsume", c.gasConsume),
                "Owner", owner == null ? Json.obj() : Deals.ownerJson(owner),
                "location", Json.obj("address", a == null ? "" : a.name,
                        "point", Json.obj("lat", a == null ? "" : String.valueOf(a.lat), "lng", a == null ? "" : String.valueOf(a.lng)),
                        "electronicFenceStatus", c.fenceStatus, "electronicFence", c.fence),
                "diableDay", disabled, "orderDay", booked,
                "rentMoney", Json.obj("day", Store.plain(c.rentDay), "hour", Store.plain(hourPrice(c))),
                "level", Json.obj("level", Deals.level(c.ownerId)),
                "licenseUrlAndStatus", licence(c));
    }

    static Map<String, Object> licence(Store.Car c) {
        return Json.obj("drivingLicense", c.drivingLicense, "drivingLicenseBack", c.drivingLicenseBack,
                "drivingLicenseStatus", c.drivingLicenseStatus, "insurance", c.insurance, "insuranceStatus", c.insuranceStatus,
                "workStatus", c.workStatus, "carFinalStatus", c.carFinalStatus, "note", c.carNote,
                "carNote", Json.obj("identityNote", "", "licenseNote", "", "carNote", c.carNote, "insuranceNote", "", "carPhotoNote", ""));
    }

    /** Hourly rent: the owner's, else a sixth of the day rent. */
    static double hourPrice(Store.Car c) {
        return c.rentHour > 0 ? c.rentHour : Math.ceil(c.rentDay / 6);
    }

    /** No order and no day the owner blocked overlaps [start, end). */
    static boolean free(Store.Car c, long start, long end) {
        for (long[] d : c.disabled) {
            if (start < d[1] && d[0] < end) {
                return false;
            }
        }
        for (long[] d : Deals.booked(c.id)) {
            if (start < d[1] && d[0] < end) {
                return false;
            }
        }
        return true;
    }

    // ---- search ----

    private static boolean inScene(Store.Car c, int scene) {
        Object[] t = type(c.typeId);
        switch (scene) {
            case 1:
                return Deals.rentTimes(c.id) == 0;
            case 2:
                return c.rentDay <= 150;
            case 3:
                return c.age <= 2;
            case 4:
                return t != null && ((Integer) t[3] == 2 || (Integer) t[3] == 3);
            default:
                return true;
        }
    }

    private static Req.Reply search(Req r, boolean paged) {
        P p = r.p;
        Store.User me = r.user();
        double myLat = p.num("lat", 0), myLng = p.num("lng", 0);
        double atLat = p.num("getCarLat", 0), atLng = p.num("getCarLng", 0);
        if (atLat == 0 || atLng == 0) {
            atLat = myLat;
            atLng = myLng;
        }
        if (myLat == 0 || myLng == 0) {
            myLat = atLat;
            myLng = atLng;
        }
        double range = p.num("getCarRang", -1);
        long start = Store.parseTime(p.str("startTime")), end = Store.parseTime(p.str("endTime"));
        int gear = p.integer("changeSpeedType", -1);
        double min = p.num("priceMin", -1), max = p.num("priceMax", -1);
        int model = p.integer("modelId", p.integer("carType", -1));
        int group = p.integer("recommendId", -1);
        int scene = p.integer("sceneId", -1);
        String city = p.str("cityId");

        List<Object[]> hits = new ArrayList<>();
        for (Store.Car c : Store.cars.values()) {
            if (!listed(c) || (me != null && me.id.equals(c.ownerId))) {
                continue;
            }
            Object[] t = type(c.typeId);
            if ((gear == 0 || gear == 1) && c.gear != gear
                    || min >= 0 && c.rentDay < min || max > 0 && c.rentDay > max
                    || model > 0 && c.typeId != model && !(t != null && String.valueOf(model).equals(t[1]))
                    || group > 0 && (t == null || (Integer) t[3] != group)
                    || scene > 0 && !inScene(c, scene)
                    || start > 0 && end > start && !free(c, start, end)) {
                continue;
            }
            Store.Addr best = null;
            for (Store.Addr a : c.addrs) {
                if (best == null || atLat != 0 && Store.km(atLat, atLng, a.lat, a.lng) < Store.km(atLat, atLng, best.lat, best.lng)) {
                    best = a;
                }
            }
            if (!city.isEmpty() && !city.equals(Users.cityId(best.lat, best.lng))) {
                continue;
            }
            if (range > 0 && atLat != 0 && Store.km(atLat, atLng, best.lat, best.lng) > range) {
                continue;
            }
            double km = myLat == 0 ? 0 : Store.km(myLat, myLng, best.lat, best.lng);
            hits.add(new Object[]{c, best, km});
        }
        int sort = p.integer("sort", 4);
        Comparator<Object[]> byDistance = Comparator.comparingDouble(h -> (Double) h[2]);
        Comparator<Object[]> byPrice = Comparator.comparingDouble(h -> ((Store.Car) h[0]).rentDay);
        Comparator<Object[]> byAge = Comparator.comparingInt(h -> ((Store.Car) h[0]).age);
        hits.sort(sort == 1 ? byPrice.thenComparing(byDistance) : sort == 3 ? byAge.thenComparing(byDistance) : byDistance.thenComparing(byPrice));

        List<Object> rows = new ArrayList<>();
        for (Object[] h : hits) {
            Store.Car c = (Store.Car) h[0];
            Store.Addr a = (Store.Addr) h[1];
            rows.add(Json.obj("carId", c.id, "carImage", mainPhoto(c), "carTypeName", typeName(c.typeId),
                    "rentMoney", String.valueOf((long) c.rentDay), "address", a.name,
                    "distance", Math.round((Double) h[2] * 100) / 100.0,
                    "getcarlng", String.valueOf(a.lng), "getcarlat", String.valueOf(a.lat),
                    "changespeedType", c.gear, "takeway", c.getCarType, "addressId", a.id, "carAge", String.valueOf(c.age)));
        }
        if (!paged) {
            return Req.ok("list", rows, "hasMore", false);
        }
        int page = Math.max(0, p.integer("page", 0));
        int from = page * 20;
        List<Object> slice = from >= rows.size() ? new ArrayList<>() : rows.subList(from, Math.min(rows.size(), from + 20));
        return Req.ok("list", slice, "hasMore", from + 20 < rows.size());
    }

    private static Req.Reply comments(Req r) {
        List<Object> rows = Deals.carComments(r.p.str("carId"));
        int page = Math.max(0, r.p.integer("page", 0));
        int from = page * 20;
        List<Object> slice = from >= rows.size() ? new ArrayList<>() : rows.subList(from, Math.min(rows.size(), from + 20));
        return Req.ok("list", slice, "hasMore", from + 20 < rows.size());
    }
}
