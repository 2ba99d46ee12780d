// Stands in for the app's backend server, which can't be had: a small in-memory replacement that
// answers the app's index.php?r=<route> calls (and its pages and pictures) on every host name the
// app's code names, over http (port 80) and https (port 443), both on 127.0.0.1.
//
// Host names: the file /work/main/stubs/hosts (stubs/hosts in the repository) maps each of them to
// 127.0.0.1; pass it to the JVM as -Djdk.net.hosts.file=stubs/hosts. The same names are in HOSTS
// below, and the https keystore (target/tls/server.p12, PKCS12, storepass "changeit", alias
// "server") must list them all as DNS names in its SAN.
package cn.teldevio.stubs.backend;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Start with {@link #start()} (or {@code main}); state lives in memory until {@link #reset()} or
 * {@link #stop()}. Test hooks: {@link #smsCode}, {@link #markPaid}, {@link #approveDocuments},
 * {@link #issueCouponCode}.
 *
 * <p>Robolectric may load this class more than once (one copy per sandbox), so the running copy
 * registers itself as a platform MBean and the static methods of every copy go through it.
 */
public final class Backend {

    /** Every host name the app's code names (no raw addresses), all served alike. */
    static final List<String> HOSTS = Arrays.asList(
            "api.carshare.example", "api.autohire.example", "api.carapp.example", "api.carrental.example",
            "api.carservice.example", "api.rental-app.example", "api.rental-service.example", "api.rental.example",
            "api.rentalapp.example", "api.rentals.example", "api.rentservice.example", "api.rentapp.example",
            "betaapi.rental-service.example", "devapi.rental-service.example",
            "help.autohire.example", "help.carrental.example", "help.carshare.example", "help.example",
            "help.rental-app.example", "help.rental-service.example", "help.rental.example", "help.rentapp.example",
            "share.example", "www.carshare.example");

    static final String KEYSTORE = System.getProperty("backend.keystore", "target/tls/server.p12");

    /** The operations the running copy offers to the others. */
    public interface ControlMBean {
        void stop();

        void reset();

        String smsCode(String phone);

        boolean markPaid(String orderId, int kind, String preferentialId);

        boolean approveDocuments(String phone);

        boolean issueCouponCode(String code, String name, String money);

        void publishRelease(String version, int versionCode, int requiredCode, String notes);

        String pushId(String phone);

        String installArea(String carId);
    }

    private static final ObjectName NAME;

    static {
        try {
            NAME = new ObjectName("cn.teldevio.stubs.backend:type=Backend");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Http http;
    private static Http https;
    private static ExecutorService pool;

    private Backend() {
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("[backend] serving http://127.0.0.1:80" + (https != null ? " and https://127.0.0.1:443" : ""));
        Thread.currentThread().join();
    }

    /** Starts both listeners once per JVM (https only when the keystore exists). */
    public static void start() {
        MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
        synchronized (mbs) {
            if (mbs.isRegistered(NAME)) {
                return;
            }
            try {
                synchronized (Store.LOCK) {
                    Store.clear();
                }
                pool = Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "backend");
                    t.setDaemon(true);
                    return t;
                });
                InetAddress local = InetAddress.getByName(System.getProperty("backend.address", "127.0.0.1"));
                ServerSocket plain = new ServerSocket();
                plain.setReuseAddress(true);
                plain.bind(new InetSocketAddress(local, 80), 64);
                http = new Http(plain, false, pool, Backend::serve);
                if (new File(KEYSTORE).isFile()) {
                    ServerSocket secure = tls().getServerSocketFactory().createServerSocket();
                    secure.setReuseAddress(true);
                    secure.bind(new InetSocketAddress(local, 443), 64);
                    https = new Http(secure, true, pool, Backend::serve);
                }
                mbs.registerMBean(new StandardMBean(new Control(), ControlMBean.class), NAME);
            } catch (Exception e) {
                shutdown();
                throw new IllegalStateException("backend could not start: " + e, e);
            }
        }
    }

    public static void stop() {
        call("stop");
    }

    /** Forgets every user, car, notice, order and image. */
    public static void reset() {
        call("reset");
    }

    /** The last SMS code sent to the phone, or null. */
    public static String smsCode(String phone) {
        return (String) call("smsCode", phone);
    }

    /**
     * Marks a bill paid (only tests may do this): kind 0 rent (order 0 → 1), 1 deposit (1 → 2),
     * 2 extension (→ 6). Returns whether it applied.
     */
    public static boolean markPaid(String orderId, int kind) {
        return markPaid(orderId, kind, "");
    }

    /** As {@link #markPaid(String, int)}, with the coupon used for the rent. */
    public static boolean markPaid(String orderId, int kind, String preferentialId) {
        return (Boolean) call("markPaid", orderId, kind, preferentialId == null ? "" : preferentialId);
    }

    /** Back-office review: every pending document of the user and of the user's cars passes. */
    public static boolean approveDocuments(String phone) {
        return (Boolean) call("approveDocuments", phone);
    }

    /** Back-office: a new coupon code any user may activate once (money in yuan). */
    public static boolean issueCouponCode(String code, String name, String money) {
        return (Boolean) call("issueCouponCode", code, name, money);
    }

    /**
     * Back office: publishes a new build of the app (app/getAppVersions answers it, its file is served
     * under /d/); requiredCode is the least version code still allowed (a higher one makes it a must).
     */
    public static void publishRelease(String version, int versionCode, int requiredCode, String notes) {
        call("publishRelease", version, versionCode, requiredCode, notes);
    }

    /** The push registration id the user's device last uploaded (user/clientInfo), or null. */
    public static String pushId(String phone) {
        return (String) call("pushId", phone);
    }

    /** The area id sent with the car's last smart-box booking (car/carInstall), or null. */
    public static String installArea(String carId) {
        return (String) call("installArea", carId);
    }

    private static Object call(String op, Object... args) {
        MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
        if (!mbs.isRegistered(NAME)) {
            if (op.equals("stop")) {
                return null;
            }
            throw new IllegalStateException("backend not started");
        }
        String[] sig = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            sig[i] = args[i] instanceof Integer ? "int" : args[i].getClass().getName();
        }
        try {
            return mbs.invoke(NAME, op, args, sig);
        } catch (Exception e) {
            throw new IllegalStateException("backend " + op + " failed: " + e, e);
        }
    }

    /** The running copy's side of the hooks. */
    private static final class Control implements ControlMBean {
        @Override
        public void stop() {
            synchronized (ManagementFactory.getPlatformMBeanServer()) {
                try {
                    ManagementFactory.getPlatformMBeanServer().unregisterMBean(NAME);
                } catch (Exception ignored) {
                    // already gone
                }
                shutdown();
            }
        }

        @Override
        public void reset() {
            synchronized (Store.LOCK) {
                Store.clear();
            }
        }

        @Override
        public String smsCode(String phone) {
            synchronized (Store.LOCK) {
                return Store.lastSms.get(phone);
            }
        }

        @Override
        public boolean markPaid(String orderId, int kind, String preferentialId) {
            synchronized (Store.LOCK) {
                Deals.tick();
                return Deals.markPaid(orderId, kind, preferentialId);
            }
        }

        @Override
        public boolean approveDocuments(String phone) {
            synchronized (Store.LOCK) {
                return Users.approve(phone);
            }
        }

        @Override
        public boolean issueCouponCode(String code, String name, String money) {
            synchronized (Store.LOCK) {
                return Store.couponCodes.put(code.toUpperCase(), new Object[]{name, Double.valueOf(money)}) == null;
            }
        }

        @Override
        public void publishRelease(String version, int versionCode, int requiredCode, String notes) {
            synchronized (Store.LOCK) {
                Users.release = new Object[]{version, versionCode, requiredCode, notes};
            }
        }

        @Override
        public String pushId(String phone) {
            synchronized (Store.LOCK) {
                Store.User u = Store.userByPhone(phone);
                return u == null ? null : u.pushId;
            }
        }

        @Override
        public String installArea(String carId) {
            synchronized (Store.LOCK) {
                Store.Car c = Store.cars.get(carId);
                return c == null ? null : c.installArea;
            }
        }
    }

    private static void shutdown() {
        if (http != null) {
            http.stop();
            http = null;
        }
        if (https != null) {
            https.stop();
            https = null;
        }
        if (pool != null) {
            pool.shutdownNow();
            pool = null;
        }
    }

    private static SSLContext tls() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    // ---- one exchange ----

    private static Req.Reply serve(Http.Exchange ex) {
        try {
            return answer(ex);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return Req.fail(1, "服务器错误");
        }
    }

    private static Req.Reply answer(Http.Exchange ex) {
        String target = ex.target.replaceFirst("^https?://[^/]*", "");
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        Map<String, String> query = Req.form(q < 0 ? "" : target.substring(q + 1));
        Map<String, Object> fields = new LinkedHashMap<>(query);
        fields.remove("r");
        fields.remove("ACCESS_TOKEN");
        List<Req.Upload> uploads = new ArrayList<>();
        String ct = ex.headers.getOrDefault("content-type", "");
        if (ct.toLowerCase().startsWith("multipart/")) {
            String boundary = ct.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
            Req.multipart(ex.body, boundary, fields, uploads);
        } else {
            fields.putAll(Req.form(new String(ex.body, StandardCharsets.UTF_8)));
        }
        Object data = fields.get("data");
        Map<String, Object> params = fields;
        if (data instanceof String) {
            Object parsed = Json.parse((String) data);
            if (parsed instanceof Map) {
                @SuppressWarnings("unchecked")
                Map<String, Object> m = (Map<String, Object>) parsed;
                params = new LinkedHashMap<>(fields);
                params.remove("data");
                params.putAll(m);
            }
        }
        Req r = new Req(ex.method, path, ex.secure, ex.headers.get("host"), query, new P(params), uploads);
        synchronized (Store.LOCK) {
            if (!path.equals("/index.php")) {
                return Files.get(r);
            }
            Deals.tick();
            try {
                Req.Reply reply = route(r);
                return reply != null ? reply : Req.fail(1, "未知接口：" + r.route);
            } catch (Req.Fail f) {
                return Req.fail(f.code, f.getMessage());
            }
        }
    }

    private static Req.Reply route(Req r) {
        String area = r.route.contains("/") ? r.route.substring(0, r.route.indexOf('/')) : "";
        switch (area) {
            case "user":
            case "set":
            case "app":
            case "city":
            case "ad":
                return Users.handle(r);
            case "car":
                return Cars.handle(r);
            case "image":
                return r.route.equals("image/uploadImage") ? Files.upload(r) : null;
            case "order":
                if (r.route.equals("order/getCarPosition")) {
                    return Cars.handle(r);
                }
                return r.route.equals("order/getPreferential") ? Users.handle(r) : Deals.handle(r);
            case "request":
            case "notice":
            case "comment":
            case "bill":
                return Deals.handle(r);
            default:
                return null;
        }
    }
}
