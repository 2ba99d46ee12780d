/*
 * Drives the renter's order detail screen, its body fragments and the screens it starts under
 * Robolectric against the backend stub, from an unpaid order to a completed, rated one. setUp logs
 * in one owner and one renter, publishes one car at 240 a day, and keeps both tokens and the car
 * id. order then makes each order over the routes as request, accept and confirm, with times
 * formatted by at. Payment and hand-over are pushed on with Backend.markPaid and route calls; the
 * screen is opened with start and reloaded with comeBack. The tests read the fragment in the
 * host's body and the child stage inside it, and compare what they show with getOrderDetail and
 * the notice lists.
 */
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

    /**
     * One owner and one renter for every test, so all orders made in a test are for the same car.
     */
    private static final String OWNER = "13900000001", RENTER = "13900000002", PWD = "abc123";
    /**
     * Set in setUp; each token is read right after its own login.
     */
    private String ownerToken, renterToken, carId;

    @Before
    public void setUp() throws Exception {
        // The backend stub is brought up before the first login.
        AppRun.backend();
        AppRun.login(OWNER, PWD, "1");
        ownerToken = SessionManager.getInstance().getToken();
        // getCarLat and getCarLng give the car's place; j47 expects the address as the hand-over
        // place.
        RFResponse car = AppRun.post("car/releaseCarInfo", new JSONObject().put("carNumber", "沪A12345")
                .put("carType", 301).put("name", "小雅").put("address", "人民广场")
                .put("getCarLat", 31.2304).put("getCarLng", 121.4737), ownerToken);
        carId = car.getString("result", "carId");
        // For a one-day order of this car, j45 expects ￥240.00 rent, ￥30.00 insurance and ￥270.00
        // in all.
        AppRun.post("car/modifyCarInfo", new JSONObject().put("carId", carId).put("rentDay", 240).put("rentHour", 30),
                ownerToken);
        AppRun.login(RENTER, PWD, "2");
        renterToken = SessionManager.getInstance().getToken();
        // The renter's ID check is done before any rent request.
        AppRun.post("user/checkID", new JSONObject().put("name", "张三").put("IDnumber", "11010519491231002X"), renterToken);
    }

    // ---- set-up through the routes: request, accept, confirm ----

    private static String at(long seconds) {
        // Formats in the default time zone. The routes take this form, and the backend gives
        // endTime back in it, which lateReturnRules compares directly.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000));
    }

    /** An order for the car from start to end (unix seconds): the renter asks, the owner accepts, the renter confirms. */
    private String order(long start, long end) throws Exception {
        RFResponse asked = AppRun.post("request/rentCar", new JSONObject().put("carId", carId)
                .put("startTime", at(start)).put("endTime", at(end)).put("requestType", 1), renterToken);
        // Fails with the response's result as the message if the request is refused.
        assertTrue(asked.getResult(), asked.getBoolean("status"));
        // Index 0 of the owner's list is the newest notice, the request just made; every request
        // in a test comes from the same renter for the same car.
        RFResponse notices = AppRun.post("notice/getNoticeList", new JSONObject().put("type", 1), ownerToken);
        String noticeId = notices.getJsonData().getJSONObject("result").getJSONArray("noticeList")
                .getJSONObject(0).getJSONObject("notice").getString("noticeId");
        assertTrue(AppRun.post("request/selectRenter", new JSONObject().put("noticeId", noticeId).put("acceped", 1),
                ownerToken).getBoolean("status"));
        RFResponse confirmed = AppRun.post("request/confirm", new JSONObject().put("noticeId", noticeId), renterToken);
        // confirm creates the order and returns its id inside result.
        return confirmed.getString("result", "orderId");
    }

    /** An order starting in a day, for a day. */
    private String order() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // Starts 86400 s from now and ends 86400 s later, one day of rent.
        return order(now + 86400, now + 2 * 86400);
    }

    private JSONObject detail(String orderId) throws Exception {
        // Always read with the renter's token.
        return AppRun.post("order/getOrderDetail", new JSONObject().put("orderId", orderId), renterToken)
                .getJsonData().getJSONObject("result").getJSONObject("orderinfo");
    }

    private int status(String orderId) throws Exception {
        return detail(orderId).getInt("orderStatus");
    }

    // ---- the screen ----

    /** Opens the order as the renter's order list does. */
    private static RenterOrderDetailActivity open(String orderId) {
        // Returns only the activity; tests that reload the screen use start to keep the
        // controller.
        return start(orderId).get();
    }

    private static ActivityController<RenterOrderDetailActivity> start(String orderId) {
        // screens started before (a host restarting itself) are done with
        while (shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            continue;
        }
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), RenterOrderDetailActivity.class);
        intent.putExtra("orderId", orderId);
        // carId is passed empty and status 0, whatever the order's real state.
        intent.putExtra("carId", "");
        intent.putExtra("status", 0);
        ActivityController<RenterOrderDetailActivity> c = Robolectric.buildActivity(RenterOrderDetailActivity.class, intent);
        c.setup().visible();
        return c;
    }

    /** The user leaves for another screen and comes back: the host reloads the order. */
    private static void comeBack(ActivityController<RenterOrderDetailActivity> c) {
        // The full pause, stop, restart, start and resume path; a bare pause and resume would not
        // pass through onRestart and onStart.
        c.pause().stop().restart().start().resume();
    }

    /** The screen the activity started last, started as the system would (without a result). */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Used for screens started without a result, such as the pay page, the popups and a
        // restart of the host.
        return AppRun.follow(from, type);
    }

    /** The fragment in the host's body. */
    private static Fragment body(RenterOrderDetailActivity a) {
        // The fragment in R.id.fragment, which the host replaces as the order's stage changes.
        return a.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    private static <T extends Fragment> T waitBody(RenterOrderDetailActivity a, Class<T> type) {
        // Waits for the right class and a created view, so callers can use getView at once; the
        // failure message names the fragment found instead.
        assertTrue("expected " + type.getSimpleName() + ", got " + body(a),
                AppRun.idleUntil(() -> type.isInstance(body(a)) && body(a).getView() != null));
        return type.cast(body(a));
    }

    private static String text(Activity a, int id) {
        // Unlike shown, this casts the view directly, so a missing view fails the test at once.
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
        // isShown also needs every parent to be visible, and a missing view counts as not shown.
        return v != null && v.isShown();
    }

    /** The child screen inside the use tab. */
    private static Fragment stage(RenterOrderDetailActivity a) {
        Fragment f = body(a);
        // The child manager is asked only once the use-car fragment is added; otherwise the result
        // is null and waitStage keeps polling.
        return f instanceof Fragment_ZuKeOrder_UseCar && f.isAdded()
                ? f.getChildFragmentManager().findFragmentById(R.id.fragemnt_use_car) : null;
    }

    private static <T extends Fragment> T waitStage(RenterOrderDetailActivity a, Class<T> type) {
        // Waits for the child stage of the given class with its view created, naming the stage
        // found on failure.
        assertTrue("expected " + type.getSimpleName() + ", got " + stage(a),
                AppRun.idleUntil(() -> type.isInstance(stage(a)) && stage(a).getView() != null));
        return type.cast(stage(a));
    }

    /** Answers the camera the screen asked for last: a photo is written where it asked, then RESULT_OK. */
    private static void camera(Activity a) throws Exception {
        // Takes the latest start for a result off the queue, which must be a camera capture.
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
        // The screen names its output file through EXTRA_OUTPUT, and getPath is then used as a
        // file path for that uri.
        android.net.Uri out = asked.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        // A 64 by 48 image filled with one opaque colour is written as the photo.
        photo.eraseColor(0xff3366cc);
        try (java.io.FileOutputStream f = new java.io.FileOutputStream(out.getPath())) {
            photo.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, f);
        }
        // No data intent is sent: the photo is already where the screen asked for it.
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, null);
    }

    /** The page a web view was told to load, fetched as the web view would. */
    private static String page(String url) throws Exception {
        // Opens the URL directly and reads the whole body as UTF-8, so the page can be checked for
        // amounts and states.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    // ---- J44 ----

    @Test
    public void j44_stageAndHeaderForEachStatus() throws Exception {
        // A new order is unpaid, so the body is the pay fragment with rent due and the cancel
        // button shown.
        String orderId = order();
        RenterOrderDetailActivity a = open(orderId);
        Fragment_ZuKeOrderZhiFu pay = waitBody(a, Fragment_ZuKeOrderZhiFu.class);
        assertTrue(AppRun.idleUntil(() -> text(a, R.id.tv_orderId).length() > 0));
        // The header shows only the last 10 characters of the order id.
        assertEquals("订单号：" + orderId.substring(orderId.length() - 10), text(a, R.id.tv_orderId));
        assertEquals("沪A12345", text(a, R.id.tv_chepaihao));
        assertEquals("进行中", text(a, R.id.tv_orderStatus));
        assertTrue(shown(a.getWindow().getDecorView(), R.id.tv_right));
        assertTrue(AppRun.idleUntil(() -> a.getString(R.string.zujin_daizifu).equals(text(pay.getView(), R.id.tv_yajin_status))));
        assertTrue(shown(pay.getView(), R.id.llo_zuke_order_zujin));

        // With both paid, a newly opened screen shows the use-car fragment.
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
        // Activated before the order so the coupon is there to pick; its name is checked both on
        // the screen and on the pay page.
        AppRun.post("user/activateCoupon", new JSONObject().put("couponCode", "WEEKEND30"), renterToken);
        String orderId = order();
        ActivityController<RenterOrderDetailActivity> c = start(orderId);
        RenterOrderDetailActivity a = c.get();
        Fragment_ZuKeOrderZhiFu rent = waitBody(a, Fragment_ZuKeOrderZhiFu.class);
        View v = rent.getView();
        // The total is filled last, so waiting for it means rent and insurance are in.
        assertTrue(AppRun.idleUntil(() -> text(v, R.id.tv_zujin_total).length() > 0));
        assertEquals("￥240.00", text(v, R.id.tv_zujin));
        assertEquals("￥30.00", text(v, R.id.tv_insurance));
        assertEquals("￥270.00", text(v, R.id.tv_zujin_total));
        // the countdown runs from the pay deadline (30 minutes)
        assertTrue(AppRun.idleUntil(() -> text(v, R.id.tv_djs_minute).matches("2\\d|30")));
        assertTrue(v.findViewById(R.id.btn_zujin_goto_pay).isEnabled());
        assertEquals("30分钟内未支付，订单将自动取消", text(v, R.id.tv_paytime_zj));

        // coupon choice
        v.findViewById(R.id.tv_youhui_quan).performClick();
        // The coupon list is opened for a result with type 1.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(1, pick.getIntExtra("type", 0));
        cn.teldevio.chesudi.user.YouHuiQuanActivity coupons =
                Robolectric.buildActivity(cn.teldevio.chesudi.user.YouHuiQuanActivity.class, pick).setup().visible().get();
        android.widget.ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) coupons
                .findViewById(R.id.listView)).getRefreshableView();
        // Waits until the adapter holds a row beyond the pull-to-refresh header rows.
        assertTrue(AppRun.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount()));
        // Positions count the header rows, so the first coupon is at the header count.
        int row = list.getHeaderViewsCount();
        list.performItemClick(null, row, list.getItemIdAtPosition(row));
        assertTrue(coupons.isFinishing());
        // The coupon list's result code and intent are handed back by hand, and the fee line then
        // names the coupon.
        shadowOf(a).receiveResult(pick, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
        assertEquals("周末租车券30元", text(v, R.id.tv_youhui_quan));

        // the pay page, which answers unpaid
        v.findViewById(R.id.btn_zujin_goto_pay).performClick();
        ZhiFuAcitivity pay = next(a, ZhiFuAcitivity.class);
        String url = shadowOf((WebView) pay.findViewById(R.id.wv)).getLastLoadedUrl();
        // The pay page loads the bill/pay URL for this order; type=0 is rent, type=1 the deposit
        // and type=2 the extension, as the later checks show.
        assertTrue(url, url.contains("r=bill/pay") && url.contains("orderId=" + orderId) && url.contains("type=0"));
        // The page is fetched as the web view would fetch it, and must show the rent, the coupon
        // and that nothing is paid.
        String html = page(url);
        assertTrue(html, html.contains("尚未支付") && html.contains("¥240.00") && html.contains("周末租车券30元"));
        // Coming back with nothing paid keeps the order at 0 and the pay fragment in place.
        comeBack(c);
        assertEquals(0, status(orderId));
        waitBody(a, Fragment_ZuKeOrderZhiFu.class);

        // paid by the billing side: the deposit stage shows
        Backend.markPaid(orderId, 0);
        comeBack(c);
        // Waits for the deposit-due block to be shown, whichever fragment holds it.
        assertTrue(AppRun.idleUntil(() -> body(a) != null && body(a).getView() != null
                && shown(body(a).getView(), R.id.llo_yajin_daizhifu)));
        View d = body(a).getView();
        assertEquals("押金待支付", text(d, R.id.tv_yajin_status));
        assertTrue(AppRun.idleUntil(() -> text(d, R.id.tv_yajin_minut).length() > 0));
        // The deposit must be paid 60 minutes before pick-up, or the order is cancelled.
        assertEquals("取车前60分钟未完成支付，订单将自动取消", text(d, R.id.tv_yajin_dzf_tishi));
        d.findViewById(R.id.btn_yajin_quzhifu).performClick();
        ZhiFuAcitivity payDeposit = next(a, ZhiFuAcitivity.class);
        String url2 = shadowOf((WebView) payDeposit.findViewById(R.id.wv)).getLastLoadedUrl();
        assertTrue(url2, url2.contains("type=1"));
        // The deposit page shows ￥3000.00, the same deposit the paid summary and the settlement
        // pages show.
        assertTrue(page(url2).contains("押金：<b>¥3000.00</b>"));
        Backend.markPaid(orderId, 1);
        comeBack(c);
        // With both paid, the reload brings up the use-car fragment.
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
        // The policy page must name the order and show that the policy is in force.
        assertTrue(policyPage, policyPage.contains(orderId) && policyPage.contains("已生效"));
    }

    // ---- J46 ----

    @Test
    public void j46_cancelAnswerOwnersCancelAndCancelledSummary() throws Exception {
        // unpaid: a direct cancel after a confirmation
        String first = order();
        // First case: unpaid, so tv_right opens a plain confirm.
        RenterOrderDetailActivity a = open(first);
        waitBody(a, Fragment_ZuKeOrderZhiFu.class);
        a.findViewById(R.id.tv_right).performClick();
        android.app.AlertDialog confirm = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // The negative button confirms; the screen then finishes and reopens on the cancelled
        // order.
        confirm.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(AppRun.idleUntil(() -> a.isFinishing()));
        assertEquals("订单已取消", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(3, status(first));
        RenterOrderDetailActivity again = next(a, RenterOrderDetailActivity.class);
        Fragment cancelled = waitBody(again, cn.teldevio.chesudi.ui.Fragment_ZK_OrderCancel.class);
        assertTrue(AppRun.idleUntil(() -> "已取消".equals(text(again, R.id.tv_orderStatus))));
        assertFalse(shown(again.getWindow().getDecorView(), R.id.tv_right));
        // The cancelled summary still shows the 270 that was due; the texts found are the failure
        // message.
        assertTrue(AppRun.texts(cancelled.getView()).toString(), shows(cancelled.getView(), "270"));

        // rent paid: a cancel with a reason goes to the owner as a request
        String second = order(System.currentTimeMillis() / 1000 + 3 * 86400, System.currentTimeMillis() / 1000 + 4 * 86400);
        // Three days ahead, so it does not overlap the first order on the same car.
        Backend.markPaid(second, 0);
        RenterOrderDetailActivity b = open(second);
        waitBody(b, Fragment_ZuKeOrderZhiFu.class);
        b.findViewById(R.id.tv_right).performClick();
        // With rent paid, tv_right opens the reason dialog instead of the plain confirm.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edt_content)).setText("行程有变");
        dialog.findViewById(R.id.tv_send_msg).performClick();
        assertTrue(AppRun.idleUntil(() -> b.isFinishing()));
        assertEquals("取消申请已发送，等待对方同意", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // param narrows the owner's notices to this order and to type 4, the cancel requests.
        RFResponse ownerNotices = AppRun.post("notice/getNoticeList", new JSONObject().put("type", 1)
                .put("param", new JSONObject().put("orderId", second).put("noticeType", "4")), ownerToken);
        JSONObject request = ownerNotices.getJsonData().getJSONObject("result").getJSONArray("noticeList")
                .getJSONObject(0).getJSONObject("notice");
        assertEquals("行程有变", request.getString("note"));
        // A request does not cancel: the order stays at 1, with the rent paid.
        assertEquals(1, status(second));

        // the owner asks to cancel: the renter is asked, and agreeing cancels the order
        String third = order(System.currentTimeMillis() / 1000 + 5 * 86400, System.currentTimeMillis() / 1000 + 6 * 86400);
        // Five days ahead, clear of the other two orders.
        Backend.markPaid(third, 0);
        // The owner's request, status 2 with a message, is made before the renter opens the
        // screen.
        AppRun.post("order/cancelOrder", new JSONObject().put("orderId", third).put("status", 2).put("msg", "车要保养"), ownerToken);
        RenterOrderDetailActivity c = open(third);
        cn.teldevio.chesudi.activity.order.RenterDetailPopupActivity popup = null;
        // The popup is a plain start, made once the order has loaded.
        assertTrue(AppRun.idleUntil(() -> shadowOf(c).peekNextStartedActivity() != null));
        popup = next(c, cn.teldevio.chesudi.activity.order.RenterDetailPopupActivity.class);
        assertEquals("车要保养", text(popup, R.id.operation_reason));
        popup.findViewById(R.id.agree).performClick();
        // popup is assigned twice, so the lambda needs this final copy.
        final Activity p = popup;
        assertTrue(AppRun.idleUntil(() -> p.isFinishing()));
        assertEquals(3, status(third));
        // cancelled by the owner after the rent was paid: the refund note
        RenterOrderDetailActivity d = open(third);
        View summary = waitBody(d, cn.teldevio.chesudi.ui.Fragment_ZK_OrderCancel.class).getView();
        assertTrue(AppRun.texts(summary).toString(), shows(summary, "已支付租金和保险￥270.00"));
        assertTrue(shows(summary, "已支付的金额将在24小时内退还至您的账户"));
    }

    /** An order paid in full, waiting for pick-up. */
    private String paidOrder(long start, long end) throws Exception {
        String orderId = order(start, end);
        // Rent (0), then deposit (1), which leaves the order at 2, waiting for pick-up.
        Backend.markPaid(orderId, 0);
        Backend.markPaid(orderId, 1);
        return orderId;
    }

    // ---- J47 ----

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void j47_fuelChargePickUpCountdownMapAndQrCode() throws Exception {
        // Native graphics mode gives bitmaps real pixels, which the QR read below needs. Pick-up
        // is 1 day 3 h away.
        long now = System.currentTimeMillis() / 1000;
        String orderId = paidOrder(now + 86400 + 3 * 3600, now + 2 * 86400);
        RenterOrderDetailActivity a = open(orderId);
        waitBody(a, Fragment_ZuKeOrder_UseCar.class);
        // No fuel choice has been made, so the use stage opens on the fuel fragment.
        Fragment fuel = waitStage(a, cn.teldevio.chesudi.ui.fragment.Fragment_ZKOrder_YouFei.class);
        fuel.getView().findViewById(R.id.llo_yuanyouwei).performClick();
        // Picking llo_yuanyouwei and confirming stores pertorlWay 1 and moves on to the hand-over
        // stage.
        fuel.getView().findViewById(R.id.btn_queding).performClick();
        Fragment pickUp = waitStage(a, cn.teldevio.chesudi.ui.fragment.Fragment_ZK_DangMianJiaoChe.class);
        assertEquals(1, detail(orderId).getInt("pertorlWay"));

        // the countdown to pick-up: 1 day 2 h 59 min and some seconds
        View v = pickUp.getView();
        // 1 day 3 h less set-up time reads 01 days and 02 hours, with the minutes in the fifties.
        assertTrue(AppRun.idleUntil(() -> "01".equals(text(v, R.id.tv_day)) && "02".equals(text(v, R.id.tv_hour))));
        assertTrue(text(v, R.id.tv_minute).matches("5\\d"));

        // the hand-over place on a map
        assertEquals("人民广场", text(v, R.id.zk_dengdai_yongche_jiaoche_didian_text));
        v.findViewById(R.id.llo_jiaoche_didian).performClick();
        // The map is a plain start with mode 3, and it is then built from that intent.
        Intent map = shadowOf(a).getNextStartedActivity();
        assertEquals(cn.teldevio.chesudi.ui.DisplayJiaocheDidianActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(3, map.getIntExtra("mode", 0));
        Activity mapScreen = Robolectric.buildActivity(cn.teldevio.chesudi.ui.DisplayJiaocheDidianActivity.class, map)
                .setup().visible().get();
        assertTrue(AppRun.texts(mapScreen.getWindow().getDecorView()).toString(),
                shows(mapScreen.getWindow().getDecorView(), "人民广场"));

        // the pick-up code, which decodes back to the order's code
        v.findViewById(R.id.layout_zukequchema).performClick();
        cn.teldevio.chesudi.ui.ZukequchemaActivity qr = next(a, cn.teldevio.chesudi.ui.ZukequchemaActivity.class);
        android.graphics.Bitmap code = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) qr
                .findViewById(R.id.activity_qrcode_image)).getDrawable()).getBitmap();
        // Pixels are copied out as ARGB ints for zxing's luminance source, and HybridBinarizer
        // turns them into black and white for the reader.
        int[] px = new int[code.getWidth() * code.getHeight()];
        code.getPixels(px, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        String decoded = new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(
                new com.google.zxing.common.HybridBinarizer(new com.google.zxing.RGBLuminanceSource(
                        code.getWidth(), code.getHeight(), px)))).getText();
        assertEquals(detail(orderId).getString("qrcode"), decoded);
        // The code must start with QC and the order id, and match the qrcode the backend returns.
        assertTrue(decoded.startsWith("QC" + orderId));
        // Spaces are removed before comparing, so spacing in the label does not matter.
        assertEquals("车牌号：沪A12345", text(qr, R.id.activity_qrcode_plate_number).replace(" ", ""));
    }

    // ---- J48 ----

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void j48_conditionAndFuelPhotos() throws Exception {
        String orderId = paidOrder(System.currentTimeMillis() / 1000 + 600, System.currentTimeMillis() / 1000 + 86400);
        // Fuel way 0 is set through the route, so the stage goes straight to hand-over without the
        // fuel step.
        AppRun.post("order/petrolPayType", new JSONObject().put("orderId", orderId).put("type", 0), renterToken);
        ActivityController<RenterOrderDetailActivity> c = start(orderId);
        RenterOrderDetailActivity a = c.get();
        Fragment pickUp = waitStage(a, cn.teldevio.chesudi.ui.fragment.Fragment_ZK_DangMianJiaoChe.class);

        // condition photos at pick-up: take the front one, upload
        pickUp.getView().findViewById(R.id.llo_take_youwei).performClick();
        // llo_take_youwei in the hand-over stage opens the condition-photo screen.
        cn.teldevio.chesudi.ui.LoadCheKuangActivity load = next(a, cn.teldevio.chesudi.ui.LoadCheKuangActivity.class);
        android.widget.ImageView front = load.findViewById(R.id.img_chetou);
        // Kept to tell when the camera photo has replaced the placeholder.
        android.graphics.drawable.Drawable empty = front.getDrawable();
        front.performClick();
        camera(load);
        // img_1 is hidden once a photo is in place.
        assertTrue(AppRun.idleUntil(() -> load.findViewById(R.id.img_1).getVisibility() == View.GONE));
        // taken again, once the first shows: the new photo replaces it (one photo shown below)
        assertTrue(AppRun.idleUntil(() -> front.getDrawable() != empty));
        android.graphics.drawable.Drawable first = front.getDrawable();
        front.performClick();
        camera(load);
        // Comparing drawables by identity shows that the second photo replaced the first in the
        // same slot.
        assertTrue(AppRun.idleUntil(() -> front.getDrawable() != first));
        load.findViewById(R.id.tv_right).performClick();
        assertTrue(AppRun.idleUntil(load::isFinishing));
        assertEquals(a.getString(R.string.upload_succeed), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // Uploading the condition photos hands the car over, so the order goes from 2 to 4.
        assertEquals(4, status(orderId));

        // in use: the fuel photo
        comeBack(c);
        // After the reload the stage is the in-use fragment.
        Fragment using = waitStage(a, cn.teldevio.chesudi.ui.fragment.Fragment_ZK_UseingCar.class);
        using.getView().findViewById(R.id.llo_take_youwei).performClick();
        cn.teldevio.chesudi.ui.UpLoadYouWei fuel = next(a, cn.teldevio.chesudi.ui.UpLoadYouWei.class);
        // Sending with no photo is refused with the qxps toast.
        fuel.findViewById(R.id.tv_right).performClick();
        assertEquals(a.getString(R.string.qxps), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        fuel.findViewById(R.id.rl_parent).performClick();
        camera(fuel);
        // img_display is hidden once the fuel photo is in.
        assertTrue(AppRun.idleUntil(() -> fuel.findViewById(R.id.img_display).getVisibility() == View.GONE));
        fuel.findViewById(R.id.tv_right).performClick();
        assertTrue(AppRun.idleUntil(fuel::isFinishing));

        // both shown
        using.getView().findViewById(R.id.btn_chekuang).performClick();
        cn.teldevio.chesudi.ui.CheKuangPhotoView photos = next(a, cn.teldevio.chesudi.ui.CheKuangPhotoView.class);
        // One condition photo and one fuel photo, each in its own list.
        assertTrue(AppRun.idleUntil(() -> count(photos, R.id.hlv_chekuang) == 1 && count(photos, R.id.hlv_youwei) == 1));
    }

    private static int count(Activity a, int listId) {
        it.sephiroth.android.library.widget.HListView list = a.findViewById(listId);
        // 0 until the list has an adapter, so the wait can poll before loading ends.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** An order in use: paid, and the car opened (test set-up through the route). */
    private String inUse(long start, long end) throws Exception {
        String orderId = paidOrder(start, end);
        // Fuel way 0 skips the fuel step, and carOpenDoor then puts the order in use, 4, or 5 once
        // past its end.
        AppRun.post("order/petrolPayType", new JSONObject().put("orderId", orderId).put("type", 0), renterToken);
        assertTrue(AppRun.post("order/carOpenDoor", new JSONObject().put("orderId", orderId), renterToken).getBoolean("status"));
        return orderId;
    }

    private static String toast() {
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    // ---- J49 ----

    @Test
    public void j49_timeLeftOverdueAskToReturnLateAndPayTheExtension() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // overdue: an order whose end has passed
        String over = inUse(now - 500, now - 100);
        // Ended 100 s before the order was made, so it is overdue as soon as the car is opened.
        RenterOrderDetailActivity a = open(over);
        View u = waitStage(a, cn.teldevio.chesudi.ui.fragment.Fragment_ZK_UseingCar.class).getView();
        assertTrue(AppRun.idleUntil(() -> a.getString(R.string.yichaoshi).equals(text(u, R.id.tv_tixing))));
        assertTrue(shown(u, R.id.tv_weiyue));
        assertEquals("00", text(u, R.id.tv_hour));
        // The overtime as minutes and seconds: at least the 100 s since the end, and under 600 s
        // with set-up time.
        int overSeconds = Integer.parseInt(text(u, R.id.tv_minute)) * 60 + Integer.parseInt(text(u, R.id.tv_second));
        assertTrue(String.valueOf(overSeconds), overSeconds >= 100 && overSeconds < 600);
        assertEquals(5, status(over));
        a.finish();

        // ask to return late by a day: the order runs 30 h 30 min to 5 minutes past an hour, about two
        // days from now; the picked end, its minutes rounded up to 15, is 24 h 10 min later
        long end = (now + 2 * 86400) / 3600 * 3600 + 300;
        String later = inUse(end - 30 * 3600 - 1800, end);
        JSONObject before = detail(later);
        ActivityController<RenterOrderDetailActivity> c = start(later);
        RenterOrderDetailActivity b = c.get();
        Fragment inUse = waitStage(b, cn.teldevio.chesudi.ui.fragment.Fragment_ZK_UseingCar.class);
        View left = inUse.getView();
        // The day and hour are worked out again on each poll from the old end, so the check holds
        // even if an hour rolls over during the wait.
        assertTrue(AppRun.idleUntil(() -> {
            long toOldEnd = end - System.currentTimeMillis() / 1000;
            return String.format("%02d", toOldEnd / 86400).equals(text(left, R.id.tv_day))
                    && String.format("%02d", toOldEnd / 3600 % 24).equals(text(left, R.id.tv_hour));
        }));
        assertFalse(shown(left, R.id.tv_weiyue));
        inUse.getView().findViewById(R.id.llo_yanchi_huanche).performClick();
        cn.teldevio.chesudi.ui.YanChiHuanCheActivity late = next(b, cn.teldevio.chesudi.ui.YanChiHuanCheActivity.class);
        // the car's prices are in before a time is picked
        assertTrue(AppRun.idleUntil(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()));
        late.findViewById(R.id.tv_newtime).performClick();
        android.app.AlertDialog picker = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        AppRun.idleUntil(() -> true);
        android.widget.NumberPicker days = picker.findViewById(R.id.np_date);
        // The change listener is called directly with the day value plus one, as scrolling one day
        // on would.
        shadowOf(days).getOnValueChangeListener().onValueChange(days, days.getValue(), days.getValue() + 1);
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(text(late, R.id.tv_newtime).length() > 0);
        // The extra rent shown before submitting is compared with subRent once the owner has
        // accepted.
        String extraRent = text(late, R.id.tv_zujin);
        clickText(late, "提交");
        // The failure message carries the picked time and the last toast.
        assertTrue(text(late, R.id.tv_newtime) + " " + toast(), AppRun.idleUntil(late::isFinishing));
        assertEquals(late.getString(R.string.yanchi_succeed), toast());

        // the owner gets it and accepts
        JSONObject ask = AppRun.post("notice/getNoticeList", new JSONObject().put("type", 1)
                .put("param", new JSONObject().put("orderId", later).put("noticeType", "3")), ownerToken)
                .getJsonData().getJSONObject("result").getJSONArray("noticeList").getJSONObject(0).getJSONObject("notice");
        // The owner's newest delay request for this order is still pending, with status 0.
        assertEquals(0, ask.getInt("status"));
        String newEnd = ask.getString("delayEndTime");
        // Both times are in the yyyy-MM-dd HH:mm:ss form, so string order is time order.
        assertTrue(newEnd.compareTo(before.getString("endTime")) > 0);
        // accept 1 agrees; the answer names the request by its noticeId under delayRetunId.
        assertTrue(AppRun.post("request/carAnswerDelay", new JSONObject().put("orderId", later)
                .put("delayRetunId", ask.getString("noticeId")).put("accept", 1), ownerToken).getBoolean("status"));

        // the extension is paid through the pay page
        comeBack(c);
        // Accepted but unpaid, so the body is the extension pay fragment.
        Fragment pay = waitBody(b, cn.teldevio.chesudi.ui.fragment.Fragment_ZK_YanShiPay.class);
        JSONObject ext = detail(later);
        assertEquals(extraRent, "￥" + ext.getJSONObject("rentMoney").getString("subRent"));
        // The sum due is subRent plus subInsurance as doubles, so 240 and 30 would read "￥270.0".
        String due = "￥" + (Double.parseDouble(ext.getJSONObject("rentMoney").getString("subRent"))
                + Double.parseDouble(ext.getString("subInsurance")));
        assertTrue(due, AppRun.idleUntil(() -> due.equals(text(pay.getView(), R.id.tv_xu_pay))));
        pay.getView().findViewById(R.id.btn_pay_yanshi).performClick();
        ZhiFuAcitivity page = next(b, ZhiFuAcitivity.class);
        String url = shadowOf((WebView) page.findViewById(R.id.wv)).getLastLoadedUrl();
        assertTrue(url, url.contains("type=2"));
        String html = page(url);
        assertTrue(html, html.contains("延时租金及保险") && html.contains("尚未支付"));
        // the user comes back while it is unpaid, the payment lands, and the user comes back twice
        // in a row: each reload's answer is in before the screen handles any, so they cross
        comeBack(c);
        Thread.sleep(1000);
        // The extension, payment kind 2, is marked paid between the two visits.
        Backend.markPaid(later, 2);
        comeBack(c);
        comeBack(c);
        Thread.sleep(1000);
        // back in use, with the time left to the new return time
        long toEnd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(newEnd).getTime() - System.currentTimeMillis();
        String dd = String.format("%02d", toEnd / 86400000), hh = String.format("%02d", toEnd / 3600000 % 24);
        // Waits until the crossed reloads settle on the in-use stage showing the new end's day and
        // hour.
        assertTrue(dd + ":" + hh, AppRun.idleUntil(() -> stage(b) instanceof cn.teldevio.chesudi.ui.fragment.Fragment_ZK_UseingCar
                && stage(b).getView() != null && dd.equals(text(stage(b).getView(), R.id.tv_day))
                && hh.equals(text(stage(b).getView(), R.id.tv_hour))));
        // 6 is the in-use state after an accepted extension, and endTime is now the new end.
        assertEquals(6, status(later));
        assertEquals(newEnd, detail(later).getString("endTime"));
    }

    private static void clickText(Activity a, String label) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // Finds views by their text, so a button without an id can be clicked; exactly one match
        // is required.
        a.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(label, 1, found.size());
        found.get(0).performClick();
    }

    // ---- J50 ----

    @Test
    public void j50_returnTheCar() throws Exception {
        // Starts in 10 minutes and lasts a day, and inUse puts it in use at once.
        String orderId = inUse(System.currentTimeMillis() / 1000 + 600, System.currentTimeMillis() / 1000 + 86400);
        RenterOrderDetailActivity a = open(orderId);
        Fragment using = waitStage(a, cn.teldevio.chesudi.ui.fragment.Fragment_ZK_UseingCar.class);
        using.getView().findViewById(R.id.btn_huanche).performClick();
        android.app.AlertDialog confirm = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // The negative button confirms the return; the screen finishes with the finished toast and
        // reopens.
        confirm.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(AppRun.idleUntil(a::isFinishing));
        assertEquals(a.getString(R.string.huanche_finished), toast());
        // 7 is returned by the renter and waiting for the owner.
        assertEquals(7, status(orderId));
        RenterOrderDetailActivity again = next(a, RenterOrderDetailActivity.class);
        waitBody(again, cn.teldevio.chesudi.ui.fragment.Fragment_ZK_FeiYongJieSuan.class);
        // The header still reads in progress until the owner confirms.
        assertEquals("进行中", text(again, R.id.tv_orderStatus));
    }

    // ---- J51 ----

    private static Fragment settlement(RenterOrderDetailActivity a) {
        Fragment f = body(a);
        // The settlement fragment keeps its current page in the child container
        // R.id.fragment_jiesuan; the result is null while another fragment holds the body.
        return f instanceof cn.teldevio.chesudi.ui.fragment.Fragment_ZK_FeiYongJieSuan && f.isAdded()
                ? f.getChildFragmentManager().findFragmentById(R.id.fragment_jiesuan) : null;
    }

    @Test
    public void j51_settlementPages() throws Exception {
        String orderId = inUse(System.currentTimeMillis() / 1000 + 600, System.currentTimeMillis() / 1000 + 86400);
        // Only the renter returns here, so the first settlement page is shown.
        AppRun.post("order/carReturnBack", new JSONObject().put("orderId", orderId), renterToken);
        ActivityController<RenterOrderDetailActivity> c = start(orderId);
        RenterOrderDetailActivity a = c.get();
        waitBody(a, cn.teldevio.chesudi.ui.fragment.Fragment_ZK_FeiYongJieSuan.class);
        assertTrue(AppRun.idleUntil(() -> settlement(a) instanceof cn.teldevio.chesudi.ui.fragment.Fragment_ZK_JieSuan_Frist
                && settlement(a).getView() != null));
        View first = settlement(a).getView();
        assertEquals("￥3000.00", text(first, R.id.tv_pay_yajin));
        // The rent for this one-day order, without insurance.
        assertEquals("￥240.00", text(first, R.id.tv_total));
        // what comes back: the deposit, less overtime and damage (none here)
        assertEquals("￥3000.00", text(first, R.id.tv_order_yajin));

        // the owner confirms the return: the order is complete, the fees tab shows the final page
        AppRun.post("order/carReturnBack", new JSONObject().put("orderId", orderId), ownerToken);
        // After the owner's return, the reload shows the rating fragment and the header reads
        // complete.
        comeBack(c);
        Fragment rating = waitBody(a, cn.teldevio.chesudi.ui.fragment.Fragment_ZK_PingJia_CZ.class);
        assertTrue(AppRun.idleUntil(() -> "已完成".equals(text(a, R.id.tv_orderStatus))));
        // llo_feiyong switches back to the fees, now on the fourth page with the whole deposit
        // refunded.
        rating.getView().findViewById(R.id.llo_feiyong).performClick();
        waitBody(a, cn.teldevio.chesudi.ui.fragment.Fragment_ZK_FeiYongJieSuan.class);
        assertTrue(AppRun.idleUntil(() -> settlement(a) instanceof cn.teldevio.chesudi.ui.fragment.Fragment_ZK_JieSuan_Fourth
                && settlement(a).getView() != null));
        View fourth = settlement(a).getView();
        assertEquals("￥3000.00", text(fourth, R.id.tv_pay_yajin));
        assertEquals("￥3000.00", text(fourth, R.id.tv_tuihuan_yajin));
        // and its rating button leads back to the rating
        body(a).getView().findViewById(R.id.btn_pinjia).performClick();
        // btn_pinjia on the fees fragment leads back to the rating.
        waitBody(a, cn.teldevio.chesudi.ui.fragment.Fragment_ZK_PingJia_CZ.class);
    }

    // ---- J52 ----

    @Test
    public void j52_rateTheOwnerThenSeeTheRating() throws Exception {
        // In use, then returned by both sides, so the order is complete at 8 before the rating.
        String orderId = inUse(System.currentTimeMillis() / 1000 + 600, System.currentTimeMillis() / 1000 + 86400);
        AppRun.post("order/carReturnBack", new JSONObject().put("orderId", orderId), renterToken);
        AppRun.post("order/carReturnBack", new JSONObject().put("orderId", orderId), ownerToken);
        RenterOrderDetailActivity a = open(orderId);
        Fragment rating = waitBody(a, cn.teldevio.chesudi.ui.fragment.Fragment_ZK_PingJia_CZ.class);
        View v = rating.getView();
        assertTrue(shown(v, R.id.llo_zk_pingjia_cz));
        // img_good sets the overall rating, and with a comment the submit goes through.
        v.findViewById(R.id.img_good).performClick();
        ((TextView) v.findViewById(R.id.edt_pinglun)).setText("车很干净，车主准时");
        v.findViewById(R.id.btn_pingjia).performClick();
        assertTrue(AppRun.idleUntil(() -> shown(v, R.id.llo_zk_pingjia_cz_finish)));
        assertEquals(a.getString(R.string.pinglun_succeed), toast());
        // The renter's rating moves the order to 9; the owner's rating, in the other test class,
        // gives 10.
        assertEquals(9, status(orderId));

        RenterOrderDetailActivity again = open(orderId);
        Fragment seen = waitBody(again, cn.teldevio.chesudi.ui.fragment.Fragment_ZK_PingJia_CZ.class);
        // A new screen fetches the saved rating and must show the comment and 5 stars on rat_14.
        assertTrue(AppRun.idleUntil(() -> "车很干净，车主准时".equals(text(seen.getView(), R.id.tv_pj_content))));
        assertEquals(5f, ((android.widget.RatingBar) seen.getView().findViewById(R.id.rat_14)).getRating(), 0f);
        assertEquals("已完成", text(again, R.id.tv_orderStatus));
    }

    // ---- the rules the jobs rest on ----

    private int cancelNotices(String orderId) throws Exception {
        // Counts the owner's cancel-request notices for the order, to show whether anything was
        // sent.
        return AppRun.post("notice/getNoticeList", new JSONObject().put("type", 1)
                .put("param", new JSONObject().put("orderId", orderId).put("noticeType", "4")), ownerToken)
                .getJsonData().getJSONObject("result").getJSONArray("noticeList").length();
    }

    @Test
    public void cancelRules_emptyReasonForceCancelAndRefusingTheOwner() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // Rent paid only, status 1, where tv_right opens the reason dialog.
        String orderId = order(now + 86400, now + 2 * 86400);
        Backend.markPaid(orderId, 0);
        RenterOrderDetailActivity a = open(orderId);
        waitBody(a, Fragment_ZuKeOrderZhiFu.class);

        // an empty reason: a toast, the dialog closes, nothing is sent
        a.findViewById(R.id.tv_right).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Sends with the reason box left empty.
        dialog.findViewById(R.id.tv_send_msg).performClick();
        AppRun.idleUntil(() -> true);
        assertEquals("请输入内容", toast());
        // Here the dialog closes and the screen stays; on the owner's screen the dialog stays
        // open.
        assertFalse(dialog.isShowing());
        assertFalse(a.isFinishing());
        assertEquals(0, cancelNotices(orderId));
        // No request was made, so the order stays at 1.
        assertEquals(1, status(orderId));

        // force cancel: cancelled at once, with the fixed reason
        a.findViewById(R.id.tv_right).performClick();
        // Force cancel moves the order to 3 at once, and the reason stored for the renter is the
        // fixed force-cancel text.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.cancel_force).performClick();
        assertTrue(AppRun.idleUntil(a::isFinishing));
        assertEquals("订单已取消", toast());
        JSONObject cancelled = detail(orderId);
        assertEquals(3, cancelled.getInt("orderStatus"));
        assertEquals(0, cancelled.getInt("requestType"));
        assertEquals("强制取消订单", cancelled.getJSONObject("cancelReason").getString("renter"));

        // the owner's cancel request refused: the order goes on
        String other = order(now + 3 * 86400, now + 4 * 86400);
        Backend.markPaid(other, 0);
        // The owner's request is made before the screen opens, so the popup starts once the order
        // loads.
        AppRun.post("order/cancelOrder", new JSONObject().put("orderId", other).put("status", 2).put("msg", "临时有事"), ownerToken);
        RenterOrderDetailActivity b = open(other);
        assertTrue(AppRun.idleUntil(() -> shadowOf(b).peekNextStartedActivity() != null));
        cn.teldevio.chesudi.activity.order.RenterDetailPopupActivity popup =
                next(b, cn.teldevio.chesudi.activity.order.RenterDetailPopupActivity.class);
        // not_agree refuses, so the order stays at 1 and the request notice gets status 3.
        popup.findViewById(R.id.not_agree).performClick();
        assertTrue(AppRun.idleUntil(popup::isFinishing));
        assertEquals("已拒绝取消", toast());
        assertEquals(1, status(other));
        JSONObject refused = AppRun.post("notice/getNoticeList", new JSONObject().put("type", 0)
                .put("param", new JSONObject().put("orderId", other).put("noticeType", "4")), renterToken)
                .getJsonData().getJSONObject("result").getJSONArray("noticeList").getJSONObject(0).getJSONObject("notice");
        assertEquals(3, refused.getInt("status"));
    }

    @Test
    public void ratingRules_overallStarsAndCommentRequired() throws Exception {
        String orderId = inUse(System.currentTimeMillis() / 1000 + 600, System.currentTimeMillis() / 1000 + 86400);
        AppRun.post("order/carReturnBack", new JSONObject().put("orderId", orderId), renterToken);
        AppRun.post("order/carReturnBack", new JSONObject().put("orderId", orderId), ownerToken);
        RenterOrderDetailActivity a = open(orderId);
        View v = waitBody(a, cn.teldevio.chesudi.ui.fragment.Fragment_ZK_PingJia_CZ.class).getView();
        // The rules are checked by toast in order: overall rating first, then the comment, then
        // every item.
        v.findViewById(R.id.btn_pingjia).performClick();
        assertEquals("请选择总体评价", toast());
        // img_middle sets the middle overall rating, 2 stars on rat_4.
        v.findViewById(R.id.img_middle).performClick();
        assertEquals(2f, ((android.widget.RatingBar) v.findViewById(R.id.rat_4)).getRating(), 0f);
        v.findViewById(R.id.btn_pingjia).performClick();
        assertEquals("请填写评价内容", toast());
        ((android.widget.RatingBar) v.findViewById(R.id.rat_2)).setRating(0);
        ((TextView) v.findViewById(R.id.edt_pinglun)).setText("一般");
        // With rat_2 set to 0 one item is left unrated, so the submit is refused.
        v.findViewById(R.id.btn_pingjia).performClick();
        assertEquals("请完成各项评价", toast());
        AppRun.idleUntil(() -> true);
        // Nothing was sent, so the order stays at 8 and the form is still shown.
        assertEquals(8, status(orderId));
        assertTrue(shown(v, R.id.llo_zk_pingjia_cz));
    }

    @Test
    public void hostRules_noOrderIdClosesAndBackFromTheReplyListGoesToTheOrders() throws Exception {
        Intent none = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), RenterOrderDetailActivity.class);
        // With no orderId the screen finishes during setup.
        RenterOrderDetailActivity empty = Robolectric.buildActivity(RenterOrderDetailActivity.class, none).setup().get();
        assertTrue(empty.isFinishing());

        String orderId = order();
        Intent fromReplies = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), RenterOrderDetailActivity.class);
        fromReplies.putExtra("orderId", orderId);
        // ttype 12 marks an opening from the reply list; back then starts the renter's order list
        // with FLAG_ACTIVITY_CLEAR_TOP.
        fromReplies.putExtra("ttype", 12);
        RenterOrderDetailActivity a = Robolectric.buildActivity(RenterOrderDetailActivity.class, fromReplies).setup().visible().get();
        waitBody(a, Fragment_ZuKeOrderZhiFu.class);
        a.onBackPressed();
        Intent back = shadowOf(a).getNextStartedActivity();
        assertEquals(cn.teldevio.chesudi.activity.order.RenterOrderActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void photoRules_noPhotoChosenAndTheTickFollowsTheChoice() throws Exception {
        // Paid and waiting for pick-up; the photo screen is opened directly with only the orderId.
        String orderId = paidOrder(System.currentTimeMillis() / 1000 + 600, System.currentTimeMillis() / 1000 + 86400);
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), cn.teldevio.chesudi.ui.LoadCheKuangActivity.class);
        intent.putExtra("orderId", orderId);
        cn.teldevio.chesudi.ui.LoadCheKuangActivity load =
                Robolectric.buildActivity(cn.teldevio.chesudi.ui.LoadCheKuangActivity.class, intent).setup().visible().get();
        // An upload with no photo is refused.
        load.findViewById(R.id.tv_right).performClick();
        assertEquals("请先拍摄或选择图片", toast());

        load.findViewById(R.id.img_chetou).performClick();
        camera(load);
        assertTrue(AppRun.idleUntil(() -> load.findViewById(R.id.img_1).getVisibility() == View.GONE));
        // a new photo is chosen: one tap on its tick leaves it out, and shows it so
        android.widget.ImageView tick = load.findViewById(R.id.img_select_1);
        // One tap clears the new photo's tick, so the upload finds nothing chosen and the order
        // stays at 2.
        tick.performClick();
        assertEquals(R.drawable.checkbox_unselect, shadowOf(tick.getDrawable()).getCreatedFromResId());
        load.findViewById(R.id.tv_right).performClick();
        assertEquals("请先拍摄或选择图片", toast());
        assertEquals(2, status(orderId));
        // A second tap ticks it again, and the upload then hands the car over, moving the order to
        // 4.
        tick.performClick();
        assertEquals(R.drawable.checkbox_1, shadowOf(tick.getDrawable()).getCreatedFromResId());
        load.findViewById(R.id.tv_right).performClick();
        assertTrue(AppRun.idleUntil(load::isFinishing));
        assertEquals(4, status(orderId));

        // the owner cancels while the photo is taken: the upload's refusal is shown and the screen stays
        long now = System.currentTimeMillis() / 1000;
        String gone = paidOrder(now + 3 * 86400, now + 4 * 86400);
        // The same intent is reused, and putExtra replaces the orderId.
        intent.putExtra("orderId", gone);
        cn.teldevio.chesudi.ui.LoadCheKuangActivity late =
                Robolectric.buildActivity(cn.teldevio.chesudi.ui.LoadCheKuangActivity.class, intent).setup().visible().get();
        late.findViewById(R.id.img_chetou).performClick();
        camera(late);
        assertTrue(AppRun.idleUntil(() -> late.findViewById(R.id.img_1).getVisibility() == View.GONE));
        // Status 5 cancels at once, after the photo is taken and before the upload.
        AppRun.post("order/cancelOrder", new JSONObject().put("orderId", gone).put("status", 5).put("msg", "车要保养"), ownerToken);
        late.findViewById(R.id.tv_right).performClick();
        // The backend refuses the upload, and the screen shows its message and stays open.
        assertTrue(AppRun.idleUntil(() -> "当前订单状态不能上传照片".equals(toast())));
        assertFalse(late.isFinishing());
    }

    @Test
    public void lateReturnRules_noTimeChosenAndRefusedByTheOwner() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // In use from a day from now, ending two days from now.
        String orderId = inUse(now + 86400, now + 2 * 86400);
        ActivityController<RenterOrderDetailActivity> c = start(orderId);
        RenterOrderDetailActivity a = c.get();
        waitStage(a, cn.teldevio.chesudi.ui.fragment.Fragment_ZK_UseingCar.class).getView()
                .findViewById(R.id.llo_yanchi_huanche).performClick();
        cn.teldevio.chesudi.ui.YanChiHuanCheActivity late = next(a, cn.teldevio.chesudi.ui.YanChiHuanCheActivity.class);
        // no new time: the screen asks for one and stays
        clickText(late, "提交");
        // With no new time chosen, submit asks for one and the screen stays.
        assertTrue(AppRun.idleUntil(() -> late.getString(R.string.qxz_right_time).equals(toast())));
        assertFalse(late.isFinishing());

        // a request the owner refuses leaves the order as it was, with nothing to pay
        AppRun.post("request/carReturnDelay", new JSONObject().put("orderId", orderId)
                .put("date", at(now + 3 * 86400)), renterToken);
        // The request is made through the route, and the owner's newest delay notice is then
        // refused with accept 0.
        JSONObject ask = AppRun.post("notice/getNoticeList", new JSONObject().put("type", 1)
                .put("param", new JSONObject().put("orderId", orderId).put("noticeType", "3")), ownerToken)
                .getJsonData().getJSONObject("result").getJSONArray("noticeList").getJSONObject(0).getJSONObject("notice");
        AppRun.post("request/carAnswerDelay", new JSONObject().put("orderId", orderId)
                .put("delayRetunId", ask.getString("noticeId")).put("accept", 0), ownerToken);
        // Kept to tell the reload's new fragment from the old one.
        Fragment before = body(a);
        comeBack(c);
        assertTrue(AppRun.idleUntil(() -> body(a) != before && body(a) instanceof Fragment_ZuKeOrder_UseCar));
        waitStage(a, cn.teldevio.chesudi.ui.fragment.Fragment_ZK_UseingCar.class);
        // Still 4, and the end is unchanged: at formats the same seconds the order was made with.
        assertEquals(4, status(orderId));
        assertEquals(at(now + 2 * 86400), detail(orderId).getString("endTime"));
    }
}
