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
        return start(orderId).get();
    }

    private static ActivityController<RenterOrderDetailActivity> start(String orderId) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), RenterOrderDetailActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("carId", "");
        intent.putExtra("status", 0);
        ActivityController<RenterOrderDetailActivity> c = Robolectric.buildActivity(RenterOrderDetailActivity.class, intent);
        c.setup().visible();
        return c;
    }

    /** The user leaves for another screen and comes back: the host reloads the order. */
    private static void comeBack(ActivityController<RenterOrderDetailActivity> c) {
        c.pause().stop().restart().start().resume();
    }

    /** The screen the activity started last, started as the system would (without a result). */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        return AppRun.follow(from, type);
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

    // ---- J45 ----

    @Test
    public void j45_payRentAndDepositThenPaidSummaryAndPolicy() throws Exception {
        AppRun.post("user/activateCoupon", new JSONObject().put("couponCode", "WEEKEND30"), renterToken);
        String orderId = order();
        ActivityController<RenterOrderDetailActivity> c = start(orderId);
        RenterOrderDetailActivity a = c.get();
        Fragment_ZuKeOrderZhiFu rent = waitBody(a, Fragment_ZuKeOrderZhiFu.class);
        View v = rent.getView();
        assertTrue(AppRun.idleUntil(() -> text(v, R.id.tv_zujin_total).length() > 0));
        assertEquals("￥240.00", text(v, R.id.tv_zujin));
        assertEquals("￥30.00", text(v, R.id.tv_insurance));
        assertEquals("￥270.00", text(v, R.id.tv_zujin_total));
        // the countdown runs from the pay deadline (30 minutes)
        assertTrue(AppRun.idleUntil(() -> text(v, R.id.tv_djs_minute).matches("2\\d|30")));
        assertTrue(v.findViewById(R.id.btn_zujin_goto_pay).isEnabled());

        // coupon choice
        v.findViewById(R.id.tv_youhui_quan).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(1, pick.getIntExtra("type", 0));
        cn.teldevio.chesudi.user.YouHuiQuanActivity coupons =
                Robolectric.buildActivity(cn.teldevio.chesudi.user.YouHuiQuanActivity.class, pick).setup().visible().get();
        android.widget.ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) coupons
                .findViewById(R.id.listView)).getRefreshableView();
        assertTrue(AppRun.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount()));
        int row = list.getHeaderViewsCount();
        list.performItemClick(null, row, list.getItemIdAtPosition(row));
        assertTrue(coupons.isFinishing());
        shadowOf(a).receiveResult(pick, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
        assertEquals("周末租车券30元", text(v, R.id.tv_youhui_quan));

        // the pay page, which answers unpaid
        v.findViewById(R.id.btn_zujin_goto_pay).performClick();
        ZhiFuAcitivity pay = next(a, ZhiFuAcitivity.class);
        String url = shadowOf((WebView) pay.findViewById(R.id.wv)).getLastLoadedUrl();
        assertTrue(url, url.contains("r=bill/pay") && url.contains("orderId=" + orderId) && url.contains("type=0"));
        String html = page(url);
        assertTrue(html, html.contains("尚未支付") && html.contains("¥240.00") && html.contains("周末租车券30元"));
        comeBack(c);
        assertEquals(0, status(orderId));
        waitBody(a, Fragment_ZuKeOrderZhiFu.class);

        // paid by the billing side: the deposit stage shows
        Backend.markPaid(orderId, 0);
        comeBack(c);
        assertTrue(AppRun.idleUntil(() -> body(a) != null && body(a).getView() != null
                && shown(body(a).getView(), R.id.llo_yajin_daizhifu)));
        View d = body(a).getView();
        assertEquals("押金待支付", text(d, R.id.tv_yajin_status));
        assertTrue(AppRun.idleUntil(() -> text(d, R.id.tv_yajin_minut).length() > 0));
        d.findViewById(R.id.btn_yajin_quzhifu).performClick();
        ZhiFuAcitivity payDeposit = next(a, ZhiFuAcitivity.class);
        String url2 = shadowOf((WebView) payDeposit.findViewById(R.id.wv)).getLastLoadedUrl();
        assertTrue(url2, url2.contains("type=1"));
        assertTrue(page(url2).contains("押金：<b>¥3000.00</b>"));
        Backend.markPaid(orderId, 1);
        comeBack(c);
        Fragment_ZuKeOrder_UseCar use = waitBody(a, Fragment_ZuKeOrder_UseCar.class);

        // the paid summary, and the policy page
        use.getView().findViewById(R.id.tv_yajin_status).performClick();
        Fragment_ZuKeOrderZhiFu paid = waitBody(a, Fragment_ZuKeOrderZhiFu.class);
        assertTrue(AppRun.idleUntil(() -> "支付完成".equals(text(paid.getView(), R.id.tv_yajin_status))));
        assertEquals("￥3000.00", text(paid.getView(), R.id.tv_wc_yzf_yajin));
        paid.getView().findViewById(R.id.btn_chakan_baodan).performClick();
        cn.teldevio.chesudi.ui.WebViewAcitivity policy = next(a, cn.teldevio.chesudi.ui.WebViewAcitivity.class);
        String policyUrl = shadowOf((WebView) policy.findViewById(R.id.activity_webview_web)).getLastLoadedUrl();
        String policyPage = page(policyUrl);
        assertTrue(policyPage, policyPage.contains(orderId) && policyPage.contains("已生效"));
    }

    // ---- J46 ----

    @Test
    public void j46_cancelAnswerOwnersCancelAndCancelledSummary() throws Exception {
        // unpaid: a direct cancel after a confirmation
        String first = order();
        RenterOrderDetailActivity a = open(first);
        waitBody(a, Fragment_ZuKeOrderZhiFu.class);
        a.findViewById(R.id.tv_right).performClick();
        android.app.AlertDialog confirm = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(AppRun.idleUntil(() -> a.isFinishing()));
        assertEquals("订单已取消", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(3, status(first));
        RenterOrderDetailActivity again = next(a, RenterOrderDetailActivity.class);
        Fragment cancelled = waitBody(again, cn.teldevio.chesudi.ui.Fragment_ZK_OrderCancel.class);
        assertTrue(AppRun.idleUntil(() -> "已取消".equals(text(again, R.id.tv_orderStatus))));
        assertFalse(shown(again.getWindow().getDecorView(), R.id.tv_right));
        assertTrue(AppRun.texts(cancelled.getView()).toString(), shows(cancelled.getView(), "270"));

        // rent paid: a cancel with a reason goes to the owner as a request
        String second = order(System.currentTimeMillis() / 1000 + 3 * 86400, System.currentTimeMillis() / 1000 + 4 * 86400);
        Backend.markPaid(second, 0);
        RenterOrderDetailActivity b = open(second);
        waitBody(b, Fragment_ZuKeOrderZhiFu.class);
        b.findViewById(R.id.tv_right).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edt_content)).setText("行程有变");
        dialog.findViewById(R.id.tv_send_msg).performClick();
        assertTrue(AppRun.idleUntil(() -> b.isFinishing()));
        assertEquals("取消申请已发送，等待对方同意", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        RFResponse ownerNotices = AppRun.post("notice/getNoticeList", new JSONObject().put("type", 1)
                .put("param", new JSONObject().put("orderId", second).put("noticeType", "4")), ownerToken);
        JSONObject request = ownerNotices.getJsonData().getJSONObject("result").getJSONArray("noticeList")
                .getJSONObject(0).getJSONObject("notice");
        assertEquals("行程有变", request.getString("note"));
        assertEquals(1, status(second));

        // the owner asks to cancel: the renter is asked, and agreeing cancels the order
        String third = order(System.currentTimeMillis() / 1000 + 5 * 86400, System.currentTimeMillis() / 1000 + 6 * 86400);
        Backend.markPaid(third, 0);
        AppRun.post("order/cancelOrder", new JSONObject().put("orderId", third).put("status", 2).put("msg", "车要保养"), ownerToken);
        RenterOrderDetailActivity c = open(third);
        cn.teldevio.chesudi.activity.order.RenterDetailPopupActivity popup = null;
        assertTrue(AppRun.idleUntil(() -> shadowOf(c).peekNextStartedActivity() != null));
        popup = next(c, cn.teldevio.chesudi.activity.order.RenterDetailPopupActivity.class);
        assertEquals("车要保养", text(popup, R.id.operation_reason));
        popup.findViewById(R.id.agree).performClick();
        final Activity p = popup;
        assertTrue(AppRun.idleUntil(() -> p.isFinishing()));
        assertEquals(3, status(third));
    }
}
