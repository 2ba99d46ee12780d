package cn.teldevio.chesudi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.teldevio.chesudi.ui.RenterOrderDetailActivity;
import cn.teldevio.chesudi.ui.ZhiFuAcitivity;
import cn.teldevio.chesudi.ui.fragment.Fragment_ZuKeOrderZhiFu;
import cn.teldevio.chesudi.ui.fragment.Fragment_ZuKeOrder_UseCar;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.stubs.backend.Backend;

/** Jobs J44–J52: the renter's order, stage by stage, in RenterOrderDetailActivity. */
@RunWith(RobolectricTestRunner.class)
public class RenterOrderJobsTest {

    private static final String OWNER = "13900000001", RENTER = "13900000002", PWD = "abc123";
    private String ownerToken, renterToken, carId;

    @Before
    public void setUp() throws Exception {
        AppRun.backend();
        AppRun.login(OWNER, PWD, "1");
        ownerToken = SessionManager.getInstance().getToken();
        RFResponse car = AppRun.post("car/releaseCarInfo", new JSONObject().put("carNumber", "沪A12345")
                .put("carType", 301).put("name", "小雅").put("address", "人民广场")
                .put("getCarLat", 31.2304).put("getCarLng", 121.4737), ownerToken);
        carId = car.getString("result", "carId");
        AppRun.post("car/modifyCarInfo", new JSONObject().put("carId", carId).put("rentDay", 240).put("rentHour", 30),
                ownerToken);
        AppRun.login(RENTER, PWD, "2");
        renterToken = SessionManager.getInstance().getToken();
        AppRun.post("user/checkID", new JSONObject().put("name", "张三").put("IDnumber", "11010519491231002X"), renterToken);
    }

    // ---- set-up through the routes: request, accept, confirm ----

    private static String at(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000));
    }

    /** An order for the car from start to end (unix seconds): the renter asks, the owner accepts, the renter confirms. */
    private String order(long start, long end) throws Exception {
        RFResponse asked = AppRun.post("request/rentCar", new JSONObject().put("carId", carId)
                .put("startTime", at(start)).put("endTime", at(end)).put("requestType", 1), renterToken);
        assertTrue(asked.getResult(), asked.getBoolean("status"));
        RFResponse notices = AppRun.post("notice/getNoticeList", new JSONObject().put("type", 1), ownerToken);
        String noticeId = notices.getJsonData().getJSONObject("result").getJSONArray("noticeList")
                .getJSONObject(0).getJSONObject("notice").getString("noticeId");
        assertTrue(AppRun.post("request/selectRenter", new JSONObject().put("noticeId", noticeId).put("acceped", 1),
                ownerToken).getBoolean("status"));
        RFResponse confirmed = AppRun.post("request/confirm", new JSONObject().put("noticeId", noticeId), renterToken);
        return confirmed.getString("result", "orderId");
    }

    /** An order starting in a day, for a day. */
    private String order() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        return order(now + 86400, now + 2 * 86400);
    }

    private JSONObject detail(String orderId) throws Exception {
        return AppRun.post("order/getOrderDetail", new JSONObject().put("orderId", orderId), renterToken)
                .getJsonData().getJSONObject("result").getJSONObject("orderinfo");
    }

    private int status(String orderId) throws Exception {
        return detail(orderId).getInt("orderStatus");
    }

    // ---- the screen ----

    /** Opens the order as the renter's order list does. */
    private static RenterOrderDetailActivity open(String orderId) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), RenterOrderDetailActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("carId", "");
        intent.putExtra("status", 0);
        ActivityController<RenterOrderDetailActivity> c = Robolectric.buildActivity(RenterOrderDetailActivity.class, intent);
        c.setup().visible();
        return c.get();
    }

    /** The fragment in the host's body. */
    private static Fragment body(RenterOrderDetailActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    private static <T extends Fragment> T waitBody(RenterOrderDetailActivity a, Class<T> type) {
        assertTrue("expected " + type.getSimpleName() + ", got " + body(a),
                AppRun.idleUntil(() -> type.isInstance(body(a)) && body(a).getView() != null));
        return type.cast(body(a));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static boolean shows(View root, String text) {
        return AppRun.texts(root).stream().anyMatch(t -> t.contains(text));
    }

    private static boolean shown(View root, int id) {
        View v = root.findViewById(id);
        return v != null && v.isShown();
    }

    /** The page a web view was told to load, fetched as the web view would. */
    private static String page(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    // ---- J44 ----

    @Test
    public void j44_stageAndHeaderForEachStatus() throws Exception {
        String orderId = order();
        RenterOrderDetailActivity a = open(orderId);
        Fragment_ZuKeOrderZhiFu pay = waitBody(a, Fragment_ZuKeOrderZhiFu.class);
        assertTrue(AppRun.idleUntil(() -> text(a, R.id.tv_orderId).length() > 0));
        assertEquals("订单号：" + orderId.substring(orderId.length() - 10), text(a, R.id.tv_orderId));
        assertEquals("沪A12345", text(a, R.id.tv_chepaihao));
        assertEquals("进行中", text(a, R.id.tv_orderStatus));
        assertTrue(shown(a.getWindow().getDecorView(), R.id.tv_right));
        assertTrue(AppRun.idleUntil(() -> shows(pay.getView(), "租金待支付") || shows(pay.getView(), "待支付")));

        Backend.markPaid(orderId, 0);
        Backend.markPaid(orderId, 1);
        RenterOrderDetailActivity b = open(orderId);
        Fragment_ZuKeOrder_UseCar use = waitBody(b, Fragment_ZuKeOrder_UseCar.class);
        // stage tabs: the pay tab shows the paid summary, its use tab goes back
        use.getView().findViewById(R.id.tv_yajin_status).performClick();
        Fragment_ZuKeOrderZhiFu paid = waitBody(b, Fragment_ZuKeOrderZhiFu.class);
        assertTrue(AppRun.idleUntil(() -> shows(paid.getView(), "支付完成")));
        paid.getView().findViewById(R.id.tv_usecar).performClick();
        waitBody(b, Fragment_ZuKeOrder_UseCar.class);
    }
}
