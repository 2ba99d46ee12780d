// Stands in for the app's backend server, which can't be had: uploaded images (kept in memory and
// served back), the help pages, the scene icons and ad pictures, the share page and the app's
// published build.
package cn.teldevio.stubs.backend;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class Files {

    private Files() {
    }

    /** Help pages the app opens (http://help.…/app/NAME.html), by NAME. */
    private static final Map<String, String> HELP = new java.util.HashMap<>();

    static {
        String[] kv = {
            "tk", "服务条款", "bx", "保险说明", "cjwt", "常见问题", "about", "关于我们", "clcf", "超里程费",
            "czbz", "车主帮助", "zkbz", "租客帮助", "ddyj", "订单押金", "djje", "冻结金额", "fsgz", "发生故障",
            "fw", "服务", "gz", "故障处理", "hcsx", "还车注意事项", "wygzcz", "车主故障申报", "wygzzk", "租客故障申报",
            "wzyj", "违章押金", "wzzh", "违章账户", "wzzhye", "违章账户余额", "xjzh", "现金账户",
            "ygwzkf", "预估违章扣费", "zcfg", "政策法规", "zclc", "租车流程", "znhz", "智能盒子"};
        for (int i = 0; i < kv.length; i += 2) {
            HELP.put(kv[i], kv[i + 1]);
        }
    }

    /** image/uploadImage: one multipart file (field "file"), answered with its id. */
    static Req.Reply upload(Req r) {
        r.needUser();
        if (r.uploads.isEmpty() || r.uploads.get(0).data.length == 0) {
            return Req.fail(1, "没有收到图片");
        }
        Req.Upload up = r.uploads.get(0);
        String id = store(up.type.startsWith("image/") ? up.type : "image/jpeg", up.data);
        return Req.ok("imageId", id, "imgUrl", url(r, id), "msg", "上传成功");
    }

    static String store(String type, byte[] data) {
        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        Store.images.put(id, new Store.Image(type, data));
        return id;
    }

    static String url(Req r, String imageId) {
        return r.base() + "/upload/" + imageId + ".jpg";
    }

    /**
     * A picture sent by the app, as a URL: an image id from image/uploadImage, a URL, or base64
     * (with line breaks or a data: prefix). Returns "" for an empty value.
     */
    static String picture(Req r, String value) {
        String v = value == null ? "" : value.trim();
        if (v.isEmpty() || "null".equals(v)) {
            return "";
        }
        if (Store.images.containsKey(v)) {
            return url(r, v);
        }
        if (v.startsWith("http://") || v.startsWith("https://")) {
            return v;
        }
        if (v.startsWith("data:") && v.contains(",")) {
            v = v.substring(v.indexOf(',') + 1);
        }
        byte[] data;
        try {
            data = Base64.getMimeDecoder().decode(v.replaceAll("\\s", ""));
        } catch (IllegalArgumentException e) {
            data = v.getBytes(StandardCharsets.ISO_8859_1);
        }
        return url(r, store("image/jpeg", data));
    }

    /** Whether a parameter value carries a picture (image id, URL or base64 text). */
    static boolean isPicture(String v) {
        v = v == null ? "" : v.trim();
        return Store.images.containsKey(v) || v.startsWith("http://") || v.startsWith("https://") || v.length() > 64;
    }

    /** Whatever is not index.php: stored images, generated pictures, help and share pages. */
    static Req.Reply get(Req r) {
        String path = r.path;
        if (path.startsWith("/upload/")) {
            String id = path.substring(8).replaceAll("\\.[A-Za-z]+$", "");
            Store.Image img = Store.images.get(id);
            return img == null ? notFound() : new Req.Reply(200, img.type, img.data);
        }
        if (path.endsWith(".png")) {
            return new Req.Reply(200, "image/png", png(path.contains("/ad") ? 640 : 96, path.contains("/ad") ? 240 : 96,
                    path.hashCode()));
        }
        if (path.matches("/app/[A-Za-z0-9_]+\\.html")) {
            String name = path.substring(5, path.length() - 5);
            String title = HELP.getOrDefault(name, "帮助中心");
            return Req.html(title, "<p>" + Req.esc(title) + "：详细说明请咨询客服。</p>");
        }
        if (path.matches("/d/[A-Za-z0-9._-]+\\.apk")) {
            return new Req.Reply(200, "application/vnd.android.package-archive", apk(path));
        }
        if ("/d".equals(path) || "/".equals(path)) {
            return Req.html("租车", "<p>下载客户端，随时随地租车。</p>");
        }
        return notFound();
    }

    /** The published build's file: 256 KB named by its path (no real package; the app's signature check refuses it). */
    private static byte[] apk(String path) {
        byte[] name = path.getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[256 * 1024];
        for (int i = 0; i < out.length; i++) {
            out[i] = name[i % name.length];
        }
        return out;
    }

    private static Req.Reply notFound() {
        return new Req.Reply(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
    }

    /** A plain one-colour PNG, written by hand (no AWT needed). */
    static byte[] png(int w, int h, int seed) {
        byte r = (byte) (0x40 + (seed & 0x7f)), g = (byte) (0x80 + ((seed >> 8) & 0x3f)), b = (byte) (0xc0 + ((seed >> 16) & 0x3f));
        byte[] raw = new byte[h * (1 + 3 * w)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++) {
                raw[i++] = r;
                raw[i++] = g;
                raw[i++] = b;
            }
        }
        Deflater def = new Deflater();
        def.setInput(raw);
        def.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!def.finished()) {
            z.write(buf, 0, def.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{(byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w,
                (byte) (h >> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        int n = data.length;
        out.writeBytes(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        out.writeBytes(t);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.writeBytes(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }
}
