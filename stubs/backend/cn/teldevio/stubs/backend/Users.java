// Stands in for the app's backend server, which can't be had: accounts (tokens, sign-up, log-in,
// SMS codes, passwords), documents and real-name checks, wallet and ledger, coupons, feedback,
// and the reference data (cities, fuel prices, ads, service numbers, app version).
package cn.teldevio.stubs.backend;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

final class Users {

    private Users() {
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    static final List<String> BANKS = Arrays.asList("中国工商银行", "中国建设银行", "中国农业银行", "中国银行", "招商银行", "交通银行");
    static final double WITHDRAW_MIN = 100;

    /** The newest build the back office published: name, version code, least code allowed, notes; null: the current one (1.5.1, 130). */
    static Object[] release;

    /** Cities: id, name, lng, lat (the app's built-in ids 1–4 kept). */
    static final Object[][] CITIES = {
            {"1", "上海", 121.481575, 31.240888}, {"2", "北京", 116.403963, 39.915119},
            {"3", "广州", 113.264435, 23.129163}, {"4", "深圳", 114.057868, 22.543099},
            {"5", "杭州", 120.155070, 30.274084}};

    /** Fuel prices per litre by gas type 0 90#, 1 92#, 2 95#, 3 diesel; per city a small offset. */
    private static final double[] PETROL = {6.85, 7.32, 7.79, 6.98};

    static void seedCouponCodes() {
        Store.couponCodes.put("WELCOME50", new Object[]{"新用户租车券50元", 50.0});
        Store.couponCodes.put("SPRING100", new Object[]{"春季租车券100元", 100.0});
        Store.couponCodes.put("WEEKEND30", new Object[]{"周末租车券30元", 30.0});
    }

    static Req.Reply handle(Req r) {
        P p = r.p;
        switch (r.route) {
            case "user/getToken":
                return getToken();
            case "user/login":
                return login(r, p.str("phone"), p.str("pwd"));
            case "user/fastLogin":
                return fastLogin(r);
            case "user/getCode":
                return getCode(r);
            case "user/saveCollectUser":
                return saveCollectUser(p);
            case "user/register":
                return register(r);
            case "user/getUserStatus":
                return Req.ok("userInfo", userInfo(r.needUser()));
            case "user/checkID":
                return checkId(r);
            case "user/rentRegister":
            case "user/ownRegister":
                return documents(r);
            case "user/forgetPwd":
                return forgetPwd(r);
            case "user/resetPwd":
                return resetPwd(r);
            case "user/logout": {
                Store.Session s = r.session();
                if (s != null) {
                    s.userId = null;
                }
                return Req.ok("msg", "已退出登录");
            }
            case "user/clientInfo": {
                Store.User u = r.user();
                if (u != null) {
                    u.pushId = p.str("registrationId");
                }
                return Req.ok("msg", "设备信息已保存");
            }
            case "user/getAccount":
                return Req.ok("account", account(r.needUser()));
            case "user/withdraw":
                return withdraw(r);
            case "user/accountList":
                return accountList(r);
            case "user/activateCoupon":
                return activateCoupon(r);
            case "order/getPreferential":
                return coupons(r);
            case "set/feedback": {
                Store.User u = r.needUser();
                String text = p.str("message");
                if (text.trim().isEmpty()) {
                    return Req.fail(1, "请输入反馈内容");
                }
                Store.feedback.add(new String[]{u.id, text, Store.dt(Store.now())});
                return Req.ok("message", "感谢您的反馈，我们会尽快处理");
            }
            case "set/password":
                return changePassword(r);
            case "set/userHead": {
                Store.User u = r.needUser();
                String url = Files.picture(r, p.str("userhead"));
                if (url.isEmpty()) {
                    return Req.fail(1, "请选择头像");
                }
                u.headImage = url;
                return Req.ok("headUrl", url, "msg", "头像已更新");
            }
            case "app/getAppVersions": {
                Object[] v = release != null ? release : new Object[]{"1.5.1", 130, 0, "当前已是最新版本"};
                return Req.ok("versionInfo", Json.obj("version", v[0], "description", v[3],
                        "downloadUrl", r.base() + "/d/chesudi-" + v[0] + ".apk", "updateDate", "2016-01-01",
                        "version_code", v[1], "version_code_required", v[2]));
            }
            case "app/getCustomerInfo":
                return Req.ok("customerInfo", Json.obj("tel", Arrays.asList("400-820-8820")));
            case "city/getCity": {
                List<Object> list = new ArrayList<>();
                for (Object[] c : CITIES) {
                    list.add(Json.obj("cityId", c[0], "cityID", c[0], "id", c[0], "cityName", c[1], "name", c[1],
                            "lng", String.valueOf(c[2]), "lat", String.valueOf(c[3])));
                }
                return Req.ok("data", list);
            }
            case "city/getPetrolPrice": {
                int city = nearestCity(p.num("lat", 31.240888), p.num("lng", 121.481575));
                List<Object> list = new ArrayList<>();
                for (int t = 0; t < PETROL.length; t++) {
                    list.add(Json.obj("typeId", t, "price", petrolPrice(city, t)));
                }
                return Req.ok("data", list);
            }
            case "ad/getAdList":
                return ads(r);
            default:
                return null;
        }
    }

    // ---- tokens, log-in, sign-up ----

    private static Req.Reply getToken() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        Store.sessions.put(sb.toString(), new Store.Session(sb.toString()));
        return Req.ok("token", sb.toString());
    }

    /** The session of the call; a well-formed token the server no longer knows is taken up again. */
    private static Store.Session sessionFor(Req r) {
        Store.Session s = r.session();
        if (s == null) {
            if (!r.token.matches("[0-9a-fA-F]{16,64}")) {
                throw new Req.Fail(1, "登录失败，请重新打开应用");
            }
            s = new Store.Session(r.token);
            Store.sessions.put(r.token, s);
        }
        return s;
    }

    private static Req.Reply login(Req r, String phone, String pwd) {
        Store.User u = Store.userByPhone(phone.trim());
        if (u == null) {
            return Req.fail(1001, "该手机号未注册");
        }
        if (!u.pwd.equals(pwd)) {
            return Req.fail(1002, "手机号或密码错误");
        }
        sessionFor(r).userId = u.id;
        return Req.ok("userInfo", userInfo(u), "msg", "登录成功");
    }

    private static Req.Reply fastLogin(Req r) {
        String phone = r.p.str("phone").trim();
        Store.User u = Store.userByPhone(phone);
        if (u == null) {
            return Req.fail(1001, "该手机号未注册");
        }
        if (!useCode(phone, 2, r.p.str("code"))) {
            return Req.fail(1003, "验证码错误或已过期");
        }
        sessionFor(r).userId = u.id;
        return Req.ok("userInfo", userInfo(u), "msg", "登录成功");
    }

    private static Req.Reply getCode(Req r) {
        P p = r.p;
        String phone = p.str("phone").trim();
        if (!phone.matches("1\\d{10}")) {
            return Req.fail(1, "请输入正确的手机号");
        }
        int purpose = p.integer("status", 1) == 2 ? 2 : 1;
        boolean registered = Store.userByPhone(phone) != null;
        if (purpose == 1 && registered) {
            return Req.fail(1014, "该手机号已注册");
        }
        if (purpose == 2 && !registered) {
            return Req.fail(1001, "该手机号未注册");
        }
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        Store.smsCodes.put(phone + "/" + purpose, new String[]{code, String.valueOf(Store.now() + 600)});
        Store.lastSms.put(phone, code);
        boolean voice = p.integer("type", 0) == 1;
        System.out.println("[backend] SMS code for " + phone + ": " + code + (voice ? " (voice call)" : ""));
        return Req.ok("msg", voice ? "语音验证码已发出，请注意接听来电" : "验证码已发送");
    }

    /** Checks and consumes a code sent for (phone, purpose). */
    private static boolean useCode(String phone, int purpose, String code) {
        String[] c = Store.smsCodes.get(phone + "/" + purpose);
        if (c == null || !c[0].equals(code.trim()) || Long.parseLong(c[1]) < Store.now()) {
            return false;
        }
        Store.smsCodes.remove(phone + "/" + purpose);
        return true;
    }

    private static Req.Reply saveCollectUser(P p) {
        String phone = p.str("userMobile").trim();
        if (!phone.matches("1\\d{10}")) {
            return Req.fail(1, "请输入正确的手机号");
        }
        if (Store.userByPhone(phone) != null) {
            return Req.fail(1014, "该手机号已注册，可直接使用验证码登录");
        }
        Store.leads.put(phone, p.str("userType"));
        return Req.ok();
    }

    private static Req.Reply register(Req r) {
        P p = r.p;
        String phone = p.str("phone").trim();
        if (Store.userByPhone(phone) != null) {
            return Req.fail(1014, "该手机号已注册");
        }
        String pwd = p.str("pwd");
        if (pwd.length() < 6) {
            return Req.fail(1, "密码至少6位");
        }
        String invited = p.str("invitedCode").trim();
        Store.User inviter = null;
        if (!invited.isEmpty()) {
            for (Store.User x : Store.users.values()) {
                if (x.shareCode.equalsIgnoreCase(invited)) {
                    inviter = x;
                }
            }
            if (inviter == null) {
                return Req.fail(1, "邀请码不存在");
            }
        }
        if (!useCode(phone, 1, p.str("code"))) {
            return Req.fail(1003, "验证码错误或已过期");
        }
        Store.User u = new Store.User();
        u.id = Store.nextId();
        u.phone = phone;
        u.pwd = pwd;
        u.role = p.str("userType");
        u.invitedBy = inviter == null ? "" : inviter.id;
        u.shareCode = Long.toString(Long.parseLong(u.id) * 7919 + 100000, 36).toUpperCase();
        Store.users.put(u.id, u);
        Store.leads.remove(phone);
        return Req.ok("msg", "注册成功");
    }

    private static Req.Reply forgetPwd(Req r) {
        String phone = r.p.str("phone").trim();
        if (Store.userByPhone(phone) == null) {
            return Req.fail(1001, "该手机号未注册");
        }
        if (!useCode(phone, 2, r.p.str("code"))) {
            return Req.fail(1003, "验证码错误或已过期");
        }
        sessionFor(r).resetPhone = phone;
        return Req.ok("msg", "验证成功，请设置新密码");
    }

    private static Req.Reply resetPwd(Req r) {
        Store.Session s = r.session();
        if (s == null || s.resetPhone == null) {
            return Req.fail(1, "请先验证手机号");
        }
        String pwd = r.p.str("newpassword");
        if (!pwd.equals(r.p.str("repeatpassword"))) {
            return Req.fail(1, "两次输入的密码不一致");
        }
        if (pwd.length() < 6) {
            return Req.fail(1, "密码至少6位");
        }
        Store.userByPhone(s.resetPhone).pwd = pwd;
        s.resetPhone = null;
        return Req.ok("msg", "密码已重置，请重新登录");
    }

    private static Req.Reply changePassword(Req r) {
        Store.User u = r.needUser();
        String pwd = r.p.str("newpassword");
        if (!u.pwd.equals(r.p.str("oldpassword"))) {
            return Req.fail(1, "原密码错误");
        }
        if (!pwd.equals(r.p.str("repeatpassword"))) {
            return Req.fail(1, "两次输入的密码不一致");
        }
        if (pwd.length() < 6) {
            return Req.fail(1, "密码至少6位");
        }
        u.pwd = pwd;
        return Req.ok("msg", "密码修改成功");
    }

    // ---- the user record as the app reads it ----

    static boolean renterActive(Store.User u) {
        return u.identityStatus == 2 && u.driverLicenseStatus == 2;
    }

    static Map<String, Object> userInfo(Store.User u) {
        List<Store.Car> cars = Store.carsOf(u.id);
        Store.Car c = cars.isEmpty() ? null : cars.get(0);
        Map<String, Object> m = Json.obj(
                "userId", u.id, "phone", u.phone, "name", u.name, "headImage", u.headImage, "shareCode", u.shareCode,
                "note", "最低提现金额" + Store.plain(WITHDRAW_MIN) + "元",
                "renterIsActived", renterActive(u) ? 1 : 0, "owerIsActived", cars.isEmpty() ? 0 : 1);
        m.putAll(account(u));
        m.putAll(Json.obj(
                "violationAcccountStatus", renterActive(u) ? 1 : 0,
                "identity", u.identity, "identityBack", u.identityBack, "identityStatus", u.identityStatus,
                "identityNumberStatus", u.identityNumberStatus,
                "certificateInfo", Json.obj("canCheck", u.canCheck, "leftError", u.leftError),
                "driverLicense", u.driverLicense, "driverLicenseBack", u.driverLicenseBack,
                "driverLicenseStatus", u.driverLicenseStatus,
                "drivingLicense", c == null ? "" : c.drivingLicense, "drivingLicenseBack", c == null ? "" : c.drivingLicenseBack,
                "drivingLicenseStatus", c == null ? -1 : c.drivingLicenseStatus,
                "insurance", c == null ? "" : c.insurance, "insuranceStatus", c == null ? -1 : c.insuranceStatus,
                "carFinalStatus", c == null ? 0 : c.carFinalStatus,
                "renter", Deals.renterJson(u), "owner", Deals.ownerJson(u)));
        return m;
    }

    private static Map<String, Object> account(Store.User u) {
        return Json.obj("money", Store.money(u.money), "frozenMoney", Store.money(u.frozen),
                "withdrawMin", Store.money(WITHDRAW_MIN), "bankList", BANKS, "name", u.name,
                "note", "最低提现金额" + Store.plain(WITHDRAW_MIN) + "元", "violationAccount", "0.00");
    }

    // ---- real-name check and documents ----

    private static Req.Reply checkId(Req r) {
        Store.User u = r.needUser();
        String name = r.p.str("name").trim();
        String id = r.p.str("IDnumber").trim().toUpperCase();
        if (u.identityNumberStatus == 3) {
            return Req.ok("msg", "已通过实名验证");
        }
        if (u.canCheck != 1) {
            return Req.fail(1, "验证次数已用完，请上传证件照片");
        }
        boolean taken = false;
        for (Store.User x : Store.users.values()) {
            taken |= x != u && !id.isEmpty() && id.equals(x.idNumber);
        }
        if (!name.matches("[\\u4e00-\\u9fa5A-Za-z·]{1,20}") || !validId(id) || taken) {
            u.leftError = Math.max(0, u.leftError - 1);
            if (u.leftError == 0) {
                u.canCheck = 0;
            }
            return Req.failWith(1, taken ? "该身份证号已被使用" : "姓名与身份证号不匹配", "leftError", u.leftError);
        }
        u.identityNumberStatus = 3;
        u.name = name;
        u.idNumber = id;
        return Req.ok("msg", "实名验证成功");
    }

    /** GB 11643: 17 digits, a real birth date, and the check character. */
    static boolean validId(String id) {
        if (!id.matches("\\d{17}[0-9X]")) {
            return false;
        }
        try {
            java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyyMMdd");
            f.setLenient(false);
            java.util.Date birth = f.parse(id.substring(6, 14));
            if (birth.getTime() > System.currentTimeMillis()) {
                return false;
            }
        } catch (java.text.ParseException e) {
            return false;
        }
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * w[i];
        }
        return "10X98765432".charAt(sum % 11) == id.charAt(17);
    }

    /**
     * user/rentRegister (one raw field per photo) and user/ownRegister (keys unknown to the app's
     * reader, so every photo-like key is taken): identity and licence photos become pending (0).
     */
    private static Req.Reply documents(Req r) {
        Store.User u = r.needUser();
        int n = 0;
        for (Map.Entry<String, Object> e : r.p.m.entrySet()) {
            String slot = slot(e.getKey(), r.p.integer("type", -1));
            if (slot == null || !(e.getValue() instanceof String) || !Files.isPicture((String) e.getValue())) {
                continue;
            }
            String url = Files.picture(r, (String) e.getValue());
            n++;
            switch (slot) {
                case "identity":
                    u.identity = url;
                    u.identityStatus = 0;
                    break;
                case "identityBack":
                    u.identityBack = url;
                    u.identityStatus = 0;
                    break;
                case "driverLicense":
                    u.driverLicense = url;
                    u.driverLicenseStatus = 0;
                    break;
                case "driverLicenseBack":
                    u.driverLicenseBack = url;
                    u.driverLicenseStatus = 0;
                    break;
                default:
                    List<Store.Car> cars = Store.carsOf(u.id);
                    if (cars.isEmpty()) {
                        return Req.fail(1, "请先发布车辆");
                    }
                    Cars.setLicence(cars.get(0), slot, url);
            }
        }
        if (n == 0) {
            return Req.fail(1, "没有收到证件照片");
        }
        u.renterNote = "";
        u.ownerNote = "";
        return Req.ok("msg", "上传成功，等待审核");
    }

    /**
     * Which document a parameter key names: identity / identityBack / driverLicense(Back) /
     * drivingLicense(Back) / insurance; a generic image key is placed by the photo type 0–4.
     */
    static String slot(String key, int type) {
        String k = key.toLowerCase();
        boolean back = k.contains("back") || k.endsWith("2");
        if (k.contains("insurance")) {
            return "insurance";
        }
        if (k.contains("identity") || k.contains("idcard")) {
            return back ? "identityBack" : "identity";
        }
        if (k.contains("driving") || k.contains("xingshi")) {
            return back ? "drivingLicenseBack" : "drivingLicense";
        }
        if (k.contains("license") || k.contains("licence") || k.contains("driver") || k.contains("jiashi")) {
            return back ? "driverLicenseBack" : "driverLicense";
        }
        if (k.matches("img|image|pic|photo|file|base64|imgdata|imagedata") && type >= 0 && type <= 4) {
            return new String[]{"identity", "identityBack", "drivingLicense", "drivingLicenseBack", "insurance"}[type];
        }
        return null;
    }

    /** Test hook: every pending document of the user (and of the user's cars) passes review. */
    static boolean approve(String phone) {
        Store.User u = Store.userByPhone(phone);
        if (u == null) {
            return false;
        }
        if (u.identityStatus == 0) {
            u.identityStatus = 2;
        }
        if (u.driverLicenseStatus == 0) {
            u.driverLicenseStatus = 2;
        }
        for (Store.Car c : Store.carsOf(u.id)) {
            Cars.approve(c);
        }
        return true;
    }

    // ---- wallet, ledger, coupons ----

    private static Req.Reply withdraw(Req r) {
        Store.User u = r.needUser();
        P p = r.p;
        double amount = p.num("money", 0);
        if (!BANKS.contains(p.str("bankName"))) {
            return Req.fail(1, "请选择开户银行");
        }
        if (!p.str("bankAccount").matches("\\d{12,19}")) {
            return Req.fail(1, "请输入正确的银行卡号");
        }
        if (p.str("bankCity").trim().isEmpty() || p.str("branchBankName").trim().isEmpty()) {
            return Req.fail(1, "请填写开户城市和支行");
        }
        if (amount < WITHDRAW_MIN) {
            return Req.fail(1, "最低提现金额" + Store.plain(WITHDRAW_MIN) + "元");
        }
        if (amount > u.money + 1e-9) {
            return Req.fail(1, "可提现余额不足");
        }
        u.money -= amount;
        u.frozen += amount;
        Store.ledger(u, "提现", -amount, "");
        return Req.ok("message", "提现申请已提交，预计3个工作日内到账");
    }

    private static Req.Reply accountList(Req r) {
        Store.User u = r.needUser();
        boolean income = r.p.integer("type", 0) == 0;
        List<Object> rows = new ArrayList<>();
        for (Store.Entry e : u.ledger) {
            if ((e.money > 0) == income) {
                long left = Math.max(0, e.unfreezeAt - Store.now());
                rows.add(Json.obj("incomeType", e.label, "money", Store.money(Math.abs(e.money)), "orderId", e.orderId,
                        "dateTime", Store.dt(e.time), "leftTime", left));
            }
        }
        return page(rows, r.p.integer("page", 1));
    }

    /** One 1-based page of 20 rows: {list, hasMore}. */
    static Req.Reply page(List<Object> rows, int page) {
        int from = Math.max(0, page - 1) * 20;
        List<Object> slice = from >= rows.size() ? new ArrayList<>() : rows.subList(from, Math.min(rows.size(), from + 20));
        return Req.ok("list", slice, "hasMore", from + 20 < rows.size());
    }

    private static Req.Reply activateCoupon(Req r) {
        Store.User u = r.needUser();
        String code = r.p.str("couponCode").trim().toUpperCase();
        Object[] c = Store.couponCodes.remove(code);
        if (c == null) {
            return Req.fail(1, "优惠码无效或已被使用");
        }
        Store.Coupon k = new Store.Coupon();
        k.id = Store.nextId();
        k.name = (String) c[0];
        k.money = (Double) c[1];
        k.start = Store.now();
        k.expire = k.start + 90L * 24 * 3600;
        u.coupons.add(0, k);
        return Req.ok("msg", "激活成功");
    }

    private static Req.Reply coupons(Req r) {
        Store.User u = r.needUser();
        List<Object> rows = new ArrayList<>();
        for (Store.Coupon k : u.coupons) {
            if (!k.usedOrder.isEmpty()) {
                continue;
            }
            rows.add(Json.obj("preferentialId", k.id, "name", k.name, "money", Store.money(k.money),
                    "startTime", String.valueOf(k.start), "expireTime", String.valueOf(k.expire),
                    "isExpire", k.expire < Store.now() ? 1 : 0, "type", 0,
                    "subPreferential", "", "orderPreferential", Store.money(k.money), "preferentialName", k.name));
        }
        return page(rows, r.p.integer("page", 1));
    }

    /** A usable coupon of the user, or null. */
    static Store.Coupon coupon(Store.User u, String id) {
        for (Store.Coupon k : u.coupons) {
            if (k.id.equals(id) && k.usedOrder.isEmpty() && k.expire >= Store.now()) {
                return k;
            }
        }
        return null;
    }

    // ---- reference data ----

    static int nearestCity(double lat, double lng) {
        int best = 0;
        for (int i = 1; i < CITIES.length; i++) {
            if (Store.km(lat, lng, (Double) CITIES[i][3], (Double) CITIES[i][2])
                    < Store.km(lat, lng, (Double) CITIES[best][3], (Double) CITIES[best][2])) {
                best = i;
            }
        }
        return best;
    }

    static String cityId(double lat, double lng) {
        return (String) CITIES[nearestCity(lat, lng)][0];
    }

    static String cityName(String id) {
        for (Object[] c : CITIES) {
            if (c[0].equals(id)) {
                return (String) c[1];
            }
        }
        return "";
    }

    static double petrolPrice(int cityIndex, int gasType) {
        if (gasType < 0 || gasType >= PETROL.length) {
            return 0;
        }
        return Math.round((PETROL[gasType] + cityIndex * 0.03) * 100) / 100.0;
    }

    private static Req.Reply ads(Req r) {
        String city = r.p.has("cityId") ? r.p.str("cityId") : "1";
        String name = cityName(city).isEmpty() ? "上海" : cityName(city);
        List<Object> list = new ArrayList<>();
        String[][] ads = {{"zclc", name + "租车流程"}, {"zkbz", name + "租客保障"}, {"czbz", "车主加盟，让爱车赚钱"}};
        for (int i = 0; i < ads.length; i++) {
            list.add(Json.obj("title", ads[i][1], "imgUrl", "http://www.carshare.example/themes/image/ad" + city + "_" + (i + 1) + ".png",
                    "hrefUrl", "http://help.carshare.example/app/" + ads[i][0] + ".html"));
        }
        return Req.ok("list", list);
    }
}
