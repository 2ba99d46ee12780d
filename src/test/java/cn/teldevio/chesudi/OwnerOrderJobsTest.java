/*
 * Drives the owner's order detail screen through each stage of an order under Robolectric, against
 * the backend stub that setUp starts. Each test first builds its orders over the routes with deal,
 * paidDeal or inUseDeal. These log in a fresh renter and owner and keep both tokens in a Deal. The
 * test then opens the screen with open and checks the texts, toasts, dialogs and screens it
 * starts. Backend state is read back through order and notices, so what the screen shows can be
 * compared with orderStatus and the notice lists. A screen that restarts itself after an action is
 * picked up with AppRun.follow, and a screen started for a result is answered by hand with
 * receiveResult.
 */
package cn.teldevio.chesudi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.teldevio.chesudi.ui.CheZhuOrderDetailActivity;
import cn.teldevio.chesudi.ui.ChezhusaoyisaoActivity;
import cn.teldevio.chesudi.ui.ChezhusaoyisaoResultActivity;
import cn.teldevio.chesudi.ui.DisplayCheliangShishiWeizhiActivity;
import cn.teldevio.chesudi.ui.DisplayJiaocheDidianActivity;
import cn.teldevio.chesudi.ui.ZukeCancelOrderDialogActivity;
import cn.teldevio.chesudi.ui.ZukeYanshiHuancheDialogActivity;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.stubs.backend.Backend;

/**
 * Section H of the jobs: the owner's order, stage by stage, in CheZhuOrderDetailActivity. Orders are made
 * through the routes (owner, car, renter, request, accept, confirm); only Backend.markPaid pays them.
 */
@RunWith(RobolectricTestRunner.class)
public class OwnerOrderJobsTest {

    /**
     * One password serves every account the deals create.
     */
    private static final String PWD = "abc12345";
    /**
     * Given as the car's address in deal; j55 expects it as the hand-over place and j56 on the
     * live-position screen.
     */
    private static final String ADDRESS = "朝阳区望京街10号";
    /**
     * Sent with user/checkID for every renter; j53 expects it in the header's tv_name.
     */
    private static final String RENTER_NAME = "张三";

    /** An order made through the routes, with the tokens of both sides. */
    private static final class Deal {
        /**
         * Taken from the result of request/confirm in deal; the route calls and the screen's "id"
         * extra both use it.
         */
        String orderId;
        String carId;
        /**
         * ownerToken and renterToken are each read from the session right after the matching
         * login, so each side's route calls carry its own token.
         */
        String ownerToken;
        String renterToken;
        String renterPhone;
        String ownerPhone;
    }

    /**
     * Counts the deals made in the current test, and its value n gives each deal its own phones,
     * plate and ID number. JUnit makes a new instance for each test, so the count starts at zero
     * every time.
     */
    private int deals;
    /**
     * The Robolectric application, used as the context for the intents that open builds.
     */
    private ClientApp app;

    /**
     * Runs before each test, so the backend stub is up before the application is fetched and
     * before any route call.
     */
    @Before
    public void setUp() {
        AppRun.backend();
        app = (ClientApp) RuntimeEnvironment.getApplication();
    }

    /**
     * Takes one unpaid order through rent paid and then deposit paid, reloading the same screen
     * with pause and resume after each markPaid. The order runs from 3 h to 27 h from now, 24 h in
     * all, which the screen shows as 1 day 0 h 0 min. The header's cancel button stays visible
     * through all three stages.
     */
    @Test
    public void j53_statusStagesAndHeader() throws Exception {
        Deal d = deal(3 * 3600, 27 * 3600);
        ActivityController<CheZhuOrderDetailActivity> c = open(d);
        CheZhuOrderDetailActivity a = c.get();
        assertTrue(AppRun.idleUntil(() -> shows(a, "租金待支付")));
        // Read once with the owner's token; the checks after each payment reuse totalMoney and
        // depositMoney from this copy, so those amounts must not change with payment.
        JSONObject order = order(d);
        assertEquals("订单详情", text(a, R.id.tv_middle));
        assertEquals(RENTER_NAME, text(a, R.id.tv_name));
        assertEquals("进行中", text(a, R.id.tv_status));
        assertTrue(text(a, R.id.tv_time).contains(" 至 "));
        assertTrue(shows(a, "￥" + order.getJSONObject("rentMoney").getString("totalMoney")));
        assertTrue(shows(a, "租期：1天0小时0分钟"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_right).getVisibility());

        // The second argument picks what is paid: 0 the rent and 1 the deposit, while the renter
        // tests use 2 for an extension.
        Backend.markPaid(d.orderId, 0);
        // Pausing and resuming is what brings the screen to the new stage here; idleUntil then
        // waits for the fetched text.
        c.pause().resume();
        // stage reads inside the body fragment because the header has views with the same ids; the
        // length check waits for the paid amount, not only the label.
        assertTrue(AppRun.idleUntil(() -> shows(a, "押金待支付") && stage(a, R.id.tv_zujin_yijiao).length() > 0));
        assertEquals("￥" + order.getJSONObject("rentMoney").getString("totalMoney"), stage(a, R.id.tv_zujin_yijiao));

        Backend.markPaid(d.orderId, 1);
        c.pause().resume();
        assertTrue(AppRun.idleUntil(() -> "等待用车".equals(text(a, R.id.tv_yongche_status))));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_right).getVisibility());
        // the pay tab of the use stage shows what was paid
        a.findViewById(R.id.tv_zhifu).performClick();
        assertTrue(AppRun.idleUntil(() -> shows(a, "支付完成") && stage(a, R.id.tv_zhifu_yajiao).length() > 0));
        assertEquals("￥" + order.getJSONObject("rentMoney").getString("depositMoney"), stage(a, R.id.tv_zhifu_yajiao));
    }

    /**
     * Covers three ways the owner's screen ends or changes an order: the owner cancels an unpaid
     * order, the owner accepts the renter's cancel request, and the owner accepts the renter's
     * late-return request.
     */
    @Test
    public void j54_cancelAndAnswerRenterRequests() throws Exception {
        // the owner cancels an unpaid order after confirming
        Deal unpaid = deal(3 * 3600, 27 * 3600);
        CheZhuOrderDetailActivity a = open(unpaid).get();
        assertTrue(AppRun.idleUntil(() -> shows(a, "租金待支付")));
        a.findViewById(R.id.tv_right).performClick();
        // The confirm is a plain AlertDialog, and its negative button is the one that goes ahead
        // with the cancel.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要取消订单吗？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(AppRun.idleUntil(() -> "订单已取消".equals(toast())));
        // After the cancel the screen starts a fresh copy of itself; follow picks up that copy,
        // and the status is checked there.
        CheZhuOrderDetailActivity again = AppRun.follow(a, CheZhuOrderDetailActivity.class);
        assertTrue(AppRun.idleUntil(() -> "已取消".equals(text(again, R.id.tv_status))));
        // orderStatus 3 is the cancelled state in every test of this class.
        assertEquals(3, order(unpaid).getInt("orderStatus"));

        // the renter asks to cancel a paid order: the request pops up and the owner agrees
        Deal paid = paidDeal(3 * 3600, 27 * 3600);
        // A cancelOrder call with status 2 and a message is the renter's request to cancel and
        // leaves the order as it is until the owner answers.
        ok(AppRun.post("order/cancelOrder", new JSONObject().put("orderId", paid.orderId).put("status", 2)
                .put("msg", "临时有事去不了"), paid.renterToken));
        CheZhuOrderDetailActivity b = open(paid).get();
        // Opening the owner's screen on an order with a pending cancel request starts the answer
        // dialog for a result; the captured intent is used both to build the dialog and to answer
        // it.
        Intent asked = nextForResult(b, ZukeCancelOrderDialogActivity.class);
        ZukeCancelOrderDialogActivity cancelDialog = Robolectric.buildActivity(ZukeCancelOrderDialogActivity.class, asked)
                .setup().visible().get();
        assertTrue(shows(cancelDialog, "临时有事去不了"));
        assertTrue(shows(cancelDialog, "订单号：" + paid.orderId));
        cancelDialog.findViewById(R.id.activity_dialog_zuke_cancel_order_tongyi).performClick();
        assertTrue(AppRun.idleUntil(cancelDialog::isFinishing));
        assertEquals("订单已取消", toast());
        // The dialog's own result code is handed back by hand, which makes the detail screen
        // restart on the cancelled order.
        shadowOf(b).receiveResult(asked, shadowOf(cancelDialog).getResultCode(), null);
        CheZhuOrderDetailActivity cancelled = AppRun.follow(b, CheZhuOrderDetailActivity.class);
        assertTrue(AppRun.idleUntil(() -> "已取消".equals(text(cancelled, R.id.tv_status))));
        // the renter sees the order cancelled
        JSONObject renterView = order(paid.orderId, paid.renterToken);
        assertEquals(3, renterView.getInt("orderStatus"));
        assertEquals(0, renterView.getInt("requestType"));

        // the renter asks to return late: the request pops up and the owner agrees
        Deal inUse = inUseDeal(-300, 2 * 3600);
        // carReturnDelay takes the new end as unix seconds, here 5 hours from now, which is 3
        // hours past the current end.
        ok(AppRun.post("request/carReturnDelay", new JSONObject().put("orderId", inUse.orderId)
                .put("date", String.valueOf(now() + 5 * 3600)), inUse.renterToken));
        CheZhuOrderDetailActivity e = open(inUse).get();
        Intent late = nextForResult(e, ZukeYanshiHuancheDialogActivity.class);
        ZukeYanshiHuancheDialogActivity delayDialog = Robolectric.buildActivity(ZukeYanshiHuancheDialogActivity.class, late)
                .setup().visible().get();
        assertTrue(shows(delayDialog, "新还车时间："));
        delayDialog.findViewById(R.id.activity_dialog_zuke_yanshi_huanche_tongyi).performClick();
        assertTrue(AppRun.idleUntil(delayDialog::isFinishing));
        assertEquals("响应租客延时还车请求操作成功", toast());
        // Only the dialog's result code is checked here; nothing is handed back to the detail
        // screen.
        assertEquals(Activity.RESULT_OK, shadowOf(delayDialog).getResultCode());
        // the renter now owes the extension
        assertEquals(0, order(inUse.orderId, inUse.renterToken).getInt("subOrderStatus"));
    }

    /**
     * Checks the countdown and the hand-over place before pick-up, then the owner's scan of a
     * pick-up code. A code from another order fails and leaves orderStatus at 2, and the renter's
     * code for this order moves it to 4. Both deals share the same times, so only the code tells
     * them apart.
     */
    @Test
    public void j55_handOverScanPickUpCode() throws Exception {
        // Made first only to supply a well-formed code that belongs to a different order.
        Deal other = paidDeal(2 * 3600, 26 * 3600);
        Deal d = paidDeal(2 * 3600, 26 * 3600);
        CheZhuOrderDetailActivity a = open(d).get();
        assertTrue(AppRun.idleUntil(() -> "等待用车".equals(text(a, R.id.tv_yongche_status))));
        // countdown to pick-up (about 2 hours) and the hand-over place
        assertTrue(AppRun.idleUntil(() -> text(a, R.id.tv_second).length() == 2));
        assertEquals("00", text(a, R.id.tv_day));
        // Pick-up is 2 hours after the deal was made; the seconds spent on set-up bring it under 2
        // hours, so the hour reads 01, or 02 if no whole second has passed.
        assertTrue(text(a, R.id.tv_hour).matches("0[12]"));
        assertEquals(ADDRESS, text(a, R.id.cz_dengdai_yongche_jiaoche_didian_text));
        a.findViewById(R.id.cz_dengdai_yongche_jiaoche_didian_layout).performClick();
        DisplayJiaocheDidianActivity map = AppRun.follow(a, DisplayJiaocheDidianActivity.class);
        assertEquals(ADDRESS, text(map, R.id.tv_middle));

        // the pick-up code of another order: failure, and a retry for the same order
        a.findViewById(R.id.layout_chezhusaoyisao).performClick();
        Intent scan = nextForResult(a, ChezhusaoyisaoActivity.class);
        // The other order's qrcode is read with that order's renter token, so it is a real code
        // that does not match d.
        ChezhusaoyisaoResultActivity failed = scan(scan, order(other.orderId, other.renterToken).getString("qrcode"));
        assertTrue(shows(failed, "验证失败"));
        assertEquals(View.VISIBLE, failed.findViewById(R.id.saoyisao_redo).getVisibility());
        failed.findViewById(R.id.saoyisao_redo).performClick();
        // The retry button opens a new scan screen for the same order, with d's id in its orderId
        // extra.
        ChezhusaoyisaoActivity retry = AppRun.follow(failed, ChezhusaoyisaoActivity.class);
        assertEquals(d.orderId, retry.getIntent().getStringExtra("orderId"));
        // A failed scan must leave the order waiting for pick-up at 2.
        assertEquals(2, order(d).getInt("orderStatus"));

        // the renter's pick-up code of this order: success, and the order moves on
        a.findViewById(R.id.layout_chezhusaoyisao).performClick();
        // A second click starts a new scan for a result; nextForResult already took the first
        // scan's start off both queues.
        Intent scan2 = nextForResult(a, ChezhusaoyisaoActivity.class);
        String code = order(d.orderId, d.renterToken).getString("qrcode");
        ChezhusaoyisaoResultActivity passed = scan(scan2, code);
        assertTrue(shows(passed, "验证成功"));
        assertTrue(shows(passed, "租客身份确认"));
        // The backend is at 4 as soon as the code passes, before the detail screen hears of it.
        assertEquals(4, order(d).getInt("orderStatus"));
        // Handing back RESULT_OK by hand makes the detail screen restart in the in-use stage, with
        // the countdown to the return.
        shadowOf(a).receiveResult(scan2, Activity.RESULT_OK, null);
        CheZhuOrderDetailActivity inUse = AppRun.follow(a, CheZhuOrderDetailActivity.class);
        assertTrue(AppRun.idleUntil(() -> "用车中".equals(text(inUse, R.id.tv_yongche_status)) && shows(inUse, "距离还车时间还剩")));
    }

    /**
     * Uses an order in use with 30 minutes left. It covers the return countdown, the remind button
     * offered under an hour, the car's live position, and a return from the owner's side that ends
     * at orderStatus 7.
     */
    @Test
    public void j56_inUseRemindPositionReturn() throws Exception {
        Deal d = inUseDeal(-300, 1800);
        CheZhuOrderDetailActivity a = open(d).get();
        assertTrue(AppRun.idleUntil(() -> shows(a, "距离还车时间还剩")));
        // 30 minutes less set-up time reads 29, or 28 if a minute boundary passes before the
        // check.
        assertTrue(AppRun.idleUntil(() -> text(a, R.id.tv_djs_minute).matches("2[89]")));
        assertEquals("00", text(a, R.id.tv_djs_hour));
        // under an hour left: "remind" shows and reaches the backend, which asks the renter
        View remind = a.findViewById(R.id.llo_ti_yanchi_huanche);
        assertEquals(View.VISIBLE, remind.getVisibility());
        remind.performClick();
        assertTrue(AppRun.idleUntil(() -> "已通知租客延时还车".equals(toast())));
        // Type 0 is the renter's list, and its newest entry should be this reminder, of type 2,
        // for this order.
        JSONArray renterNotices = notices(d.renterToken, 0);
        assertEquals(2, renterNotices.getJSONObject(0).getInt("type"));
        assertEquals(d.orderId, renterNotices.getJSONObject(0).getJSONObject("notice").getString("orderId"));

        // the car's live position (its smart box was fitted at a booked time now past)
        ok(AppRun.post("car/carInstall", new JSONObject().put("carId", d.carId)
                .put("time", String.valueOf(now() - 60)).put("address", ADDRESS), d.ownerToken));
        a.findViewById(R.id.llo_check_location).performClick();
        DisplayCheliangShishiWeizhiActivity where = AppRun.follow(a, DisplayCheliangShishiWeizhiActivity.class);
        // The position screen gets the car id under the lower-case extra carid.
        assertEquals(d.carId, where.getIntent().getStringExtra("carid"));
        assertTrue(AppRun.idleUntil(() -> shows(where, ADDRESS)));

        // return from the owner's side
        a.findViewById(R.id.btn_huanche).performClick();
        AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
        // As with the cancel, the negative button carries out the return.
        sure.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(AppRun.idleUntil(() -> "还车完成".equals(toast())));
        CheZhuOrderDetailActivity returned = AppRun.follow(a, CheZhuOrderDetailActivity.class);
        assertTrue(AppRun.idleUntil(() -> "已还车".equals(text(returned, R.id.tv_yongche_status))));
        assertEquals(7, order(d).getInt("orderStatus"));
    }

    /**
     * The renter returns the car through the route, and the owner then confirms on screen, which
     * moves the order to 8 and shows the settlement stage. Income is compared with the rent parsed
     * as a double, so a totalMoney of "200.00" is expected as "￥200.0".
     */
    @Test
    public void j57_confirmReturnAndSettlement() throws Exception {
        Deal d = inUseDeal(-300, 2 * 3600);
        ok(AppRun.post("order/carReturnBack", new JSONObject().put("orderId", d.orderId), d.renterToken));
        JSONObject order = order(d);
        CheZhuOrderDetailActivity a = open(d).get();
        // The button is looked up again on each poll because the stage's view may not exist yet;
        // isShown also needs every parent to be visible.
        assertTrue(AppRun.idleUntil(() -> a.findViewById(R.id.btn_queren_huanche) != null
                && a.findViewById(R.id.btn_queren_huanche).isShown()));
        a.findViewById(R.id.btn_queren_huanche).performClick();
        assertTrue(AppRun.idleUntil(() -> "还车成功".equals(toast())));
        assertTrue(AppRun.idleUntil(() -> "费用结算".equals(text(a, R.id.tv_yongche_status)) && stage(a, R.id.tv_zujin_total).length() > 0));
        String rent = order.getJSONObject("rentMoney").getString("totalMoney");
        assertEquals("￥" + rent, stage(a, R.id.tv_zujin_total));
        // rentTypePrice is the daily price, shown with a per-day suffix.
        assertEquals("￥" + order.getJSONObject("rentMoney").getString("rentTypePrice") + "/天", stage(a, R.id.tv_zujin_per));
        assertEquals("￥" + Double.valueOf(rent), stage(a, R.id.tv_real_income));
        assertEquals(8, order(d).getInt("orderStatus"));
        // "评价" leads on to rating the renter
        a.findViewById(R.id.btn_pinjia).performClick();
        assertTrue(AppRun.idleUntil(() -> a.findViewById(R.id.btn_pingjia) != null && a.findViewById(R.id.btn_pingjia).isShown()));
    }

    /**
     * Both sides return the car through the routes, so the order is complete before the screen
     * opens. Submitting with no stars is refused, img_good then picks the top rating, and after
     * submission orderStatus is 10.
     */
    @Test
    public void j58_rateRenterThenSeeRating() throws Exception {
        Deal d = inUseDeal(-300, 2 * 3600);
        ok(AppRun.post("order/carReturnBack", new JSONObject().put("orderId", d.orderId), d.renterToken));
        ok(AppRun.post("order/carReturnBack", new JSONObject().put("orderId", d.orderId), d.ownerToken));
        ActivityController<CheZhuOrderDetailActivity> c = open(d);
        CheZhuOrderDetailActivity a = c.get();
        assertTrue(AppRun.idleUntil(() -> a.findViewById(R.id.btn_pingjia) != null && a.findViewById(R.id.btn_pingjia).isShown()));
        assertEquals("已完成", text(a, R.id.tv_status));
        // no stars yet
        a.findViewById(R.id.btn_pingjia).performClick();
        // Read at once with no wait: the missing-stars check answers before any request is sent.
        assertEquals("请先评价", toast());
        // img_good picks the top overall rating; after the reload, rat_11 and rat_12 are expected
        // at 5.
        a.findViewById(R.id.img_good).performClick();
        ((EditText) a.findViewById(R.id.edt_pinglun)).setText("车还得很干净");
        a.findViewById(R.id.btn_pingjia).performClick();
        assertTrue(AppRun.idleUntil(() -> "评价成功".equals(toast())));
        assertTrue(a.findViewById(R.id.llo_cz_pingjia_zk_finish).isShown());
        assertEquals(10, order(d).getInt("orderStatus"));

        // opened again, the screen fetches and shows the rating
        c.pause().resume();
        assertTrue(AppRun.idleUntil(() -> shows(a, "车还得很干净")));
        assertEquals(5f, ((RatingBar) a.findViewById(R.id.rat_11)).getRating(), 0f);
        assertEquals(5f, ((RatingBar) a.findViewById(R.id.rat_12)).getRating(), 0f);
        assertFalse(a.findViewById(R.id.llo_cz_pingjia_zk).isShown());
    }

    /**
     * The rent is paid, then the owner cancels with status 5, which cancels at once with the given
     * reason. The screen then hides the cancel button and the contact-owner row, but
     * llo_contact_parent stays shown.
     */
    @Test
    public void j59_cancelledOrderSummary() throws Exception {
        Deal d = deal(3 * 3600, 27 * 3600);
        Backend.markPaid(d.orderId, 0);
        ok(AppRun.post("order/cancelOrder", new JSONObject().put("orderId", d.orderId).put("status", 5)
                .put("msg", "车辆临时故障"), d.ownerToken));
        CheZhuOrderDetailActivity a = open(d).get();
        assertTrue(AppRun.idleUntil(() -> "已取消".equals(text(a, R.id.tv_status))));
        assertTrue(AppRun.idleUntil(() -> shows(a, "车辆临时故障")));
        assertEquals(View.GONE, a.findViewById(R.id.tv_right).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.llo_lianxi_chezhu).getVisibility());
        assertTrue(a.findViewById(R.id.llo_contact_parent).isShown());
    }

    /** The owner's cancel: a message is needed to ask, force cancels at once, nothing once the car is out. */
    @Test
    public void ownerCancelFollowsStatus() throws Exception {
        // Paying only the rent leaves the order at 1 with the deposit due. In that state the
        // owner's cancel opens a dialog with a message box and a force option.
        Deal d = deal(3 * 3600, 27 * 3600);
        Backend.markPaid(d.orderId, 0);
        CheZhuOrderDetailActivity a = open(d).get();
        assertTrue(AppRun.idleUntil(() -> shows(a, "押金待支付")));
        a.findViewById(R.id.tv_right).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Sending with an empty box is refused with a toast and the dialog stays open; on the
        // renter's screen it closes.
        dialog.findViewById(R.id.tv_send_msg).performClick();
        assertEquals("请输入内容", toast());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.edt_content)).setText("车要保养");
        dialog.findViewById(R.id.tv_send_msg).performClick();
        assertTrue(AppRun.idleUntil(() -> !dialog.isShowing()));
        assertEquals("取消申请已发送，等待对方同意", toast());
        // The renter's newest notice is the cancel request, type 4, with the typed note, while the
        // order itself stays at 1.
        JSONObject asked = notices(d.renterToken, 0).getJSONObject(0);
        assertEquals(4, asked.getInt("type"));
        assertEquals("车要保养", asked.getJSONObject("notice").getString("note"));
        assertEquals(1, order(d).getInt("orderStatus"));

        // Sending the request restarts the screen, so the force cancel runs on the new copy.
        CheZhuOrderDetailActivity again = AppRun.follow(a, CheZhuOrderDetailActivity.class);
        assertTrue(AppRun.idleUntil(() -> shows(again, "押金待支付")));
        again.findViewById(R.id.tv_right).performClick();
        Dialog force = ShadowDialog.getLatestDialog();
        // cancel_force cancels without asking the renter, and the reason then shown is the fixed
        // force-cancel text.
        force.findViewById(R.id.cancel_force).performClick();
        assertTrue(AppRun.idleUntil(() -> "订单已取消".equals(toast())));
        CheZhuOrderDetailActivity cancelled = AppRun.follow(again, CheZhuOrderDetailActivity.class);
        assertTrue(AppRun.idleUntil(() -> shows(cancelled, "强制取消订单")));
        assertEquals(3, order(d).getInt("orderStatus"));

        // in use: the title button is gone, and the status check refuses
        Deal used = inUseDeal(-300, 2 * 3600);
        CheZhuOrderDetailActivity u = open(used).get();
        assertTrue(AppRun.idleUntil(() -> "用车中".equals(text(u, R.id.tv_yongche_status))));
        // The button is hidden in use, but performClick still runs its listener, which checks the
        // status and refuses with a toast.
        assertEquals(View.GONE, u.findViewById(R.id.tv_right).getVisibility());
        u.findViewById(R.id.tv_right).performClick();
        assertEquals("当前订单状态不能取消", toast());
    }

    /** Past the return time the counter runs up, in red, and "remind" stays offered. */
    @Test
    public void overdueRenterShownInRed() throws Exception {
        // The order ended 100 s before the hand-over scan, so it lands in 5 instead of 4.
        Deal d = inUseDeal(-500, -100);
        assertEquals(5, order(d).getInt("orderStatus"));
        CheZhuOrderDetailActivity a = open(d).get();
        assertTrue(AppRun.idleUntil(() -> shows(a, "租客已超时，未按时还车")));
        TextView hint = a.findViewById(R.id.tv_zhuke_caoshi_tishi);
        // The hint's text colour must equal the resolved c_red_drak colour.
        assertEquals(a.getResources().getColor(R.color.c_red_drak), hint.getCurrentTextColor());
        // The counter now runs up from the end: 100 s plus set-up time reads 01 minute, and 02
        // once 120 s have passed.
        assertTrue(AppRun.idleUntil(() -> text(a, R.id.tv_djs_minute).matches("0[12]")));
        assertEquals(View.VISIBLE, a.findViewById(R.id.llo_ti_yanchi_huanche).getVisibility());
    }

    // ---- set-up through the routes ----

    /** Owner publishes a car, renter (documents approved) requests it, owner accepts, renter confirms. */
    private Deal deal(long startIn, long endIn) throws Exception {
        // n starts at 1 in each test. For n = 1 the renter is 13800000001, the owner 13900000001
        // and the plate 京A00001, so deals in one test never share an account or a car.
        int n = ++deals;
        Deal d = new Deal();
        d.renterPhone = String.format("1380000%04d", n);
        d.ownerPhone = String.format("1390000%04d", n);
        // Role "2" logs in the renter and "1" the owner; the renter's ID check is done before any
        // request is sent.
        AppRun.login(d.renterPhone, PWD, "2");
        d.renterToken = SessionManager.getInstance().getToken();
        ok(AppRun.post("user/checkID", new JSONObject().put("name", RENTER_NAME).put("IDnumber", idNumber(n)), d.renterToken));
        AppRun.login(d.ownerPhone, PWD, "1");
        d.ownerToken = SessionManager.getInstance().getToken();
        // carId comes from the result object of releaseCarInfo, and ok has already failed the test
        // if status was false.
        d.carId = ok(AppRun.post("car/releaseCarInfo", new JSONObject().put("carNumber", String.format("京A%05d", n))
                .put("carType", 301).put("address", ADDRESS).put("lat", 39.99).put("lng", 116.47), d.ownerToken))
                .getString("result", "carId");
        // The daily price is set after release and before the renter asks.
        ok(AppRun.post("car/modifyCarInfo", new JSONObject().put("carId", d.carId).put("rentDay", 200), d.ownerToken));
        // Both ends are offsets from one now, so endIn - startIn is the exact length; 3 h and 27 h
        // give 24 h.
        long now = now();
        ok(AppRun.post("request/rentCar", new JSONObject().put("carId", d.carId).put("requestType", 1)
                .put("startTime", String.valueOf(now + startIn)).put("endTime", String.valueOf(now + endIn)), d.renterToken));
        // Index 0 of the owner's list (type 1) is the newest notice, the request just made; its
        // noticeId ties the accept and the confirm to that request.
        String noticeId = notices(d.ownerToken, 1).getJSONObject(0).getJSONObject("notice").getString("noticeId");
        ok(AppRun.post("request/selectRenter", new JSONObject().put("noticeId", noticeId).put("acceped", 1), d.ownerToken));
        // The renter's confirm creates the order and returns its id inside result.
        d.orderId = ok(AppRun.post("request/confirm", new JSONObject().put("noticeId", noticeId), d.renterToken))
                .getString("result", "orderId");
        assertFalse(d.orderId.isEmpty());
        return d;
    }

    /** Rent and deposit paid (status 2). */
    private Deal paidDeal(long startIn, long endIn) throws Exception {
        Deal d = deal(startIn, endIn);
        // markPaid is asserted true so that a refused payment fails here, not in a later check.
        assertTrue(Backend.markPaid(d.orderId, 0));
        assertTrue(Backend.markPaid(d.orderId, 1));
        return d;
    }

    /** Handed over by the owner's scan of the renter's code (status 4, or 5 once past the end). */
    private Deal inUseDeal(long startIn, long endIn) throws Exception {
        Deal d = paidDeal(startIn, endIn);
        // The code is read with the renter's token and sent by the owner, as a scan on the owner's
        // side would send it.
        String code = order(d.orderId, d.renterToken).getString("qrcode");
        ok(AppRun.post("order/carBorrow", new JSONObject().put("orderId", d.orderId).put("qrcode", code), d.ownerToken));
        return d;
    }

    /** A well-formed resident ID number (GB 11643 check character), one per n. */
    private static String idNumber(int n) {
        // n fills three digits, so the body is 17 digits long for any n below 1000.
        String body = String.format("11010519900101%03d", n);
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (body.charAt(i) - '0') * weights[i];
        }
        // For n = 1 the weighted digit sum is 122, 122 mod 11 is 1, and index 1 of the table is
        // '0', which gives 110105199001010010.
        return body + "10X98765432".charAt(sum % 11);
    }

    private static long now() {
        // Unix seconds, the unit used for the route payloads and the time offsets.
        return System.currentTimeMillis() / 1000;
    }

    private static RFResponse ok(RFResponse res) {
        // Fails the test unless status is true, using the response's result as the message, and
        // returns the response so a call can be chained.
        assertTrue(res.getResult(), res.getBoolean("status"));
        return res;
    }

    private static JSONObject order(Deal d) throws Exception {
        // Reads the order with the owner's token; the renter's view goes through the two-argument
        // form.
        return order(d.orderId, d.ownerToken);
    }

    private static JSONObject order(String orderId, String token) throws Exception {
        // orderinfo sits inside result in the getOrderDetail answer.
        return ok(AppRun.post("order/getOrderDetail", new JSONObject().put("orderId", orderId), token))
                .getJsonData().getJSONObject("result").getJSONObject("orderinfo");
    }

    /** Notices newest first; type 0 the renter's, 1 the owner's. */
    private static JSONArray notices(String token, int type) throws Exception {
        // Callers read only entry 0, relying on the newest-first order.
        return ok(AppRun.post("notice/getNoticeList", new JSONObject().put("type", type), token))
                .getJsonData().getJSONObject("result").getJSONArray("noticeList");
    }

    // ---- the screens ----

    /** Opens the owner's order as the owner's order list does (extras id and carid), once its header loaded. */
    private ActivityController<CheZhuOrderDetailActivity> open(Deal d) {
        Intent intent = new Intent(app, CheZhuOrderDetailActivity.class);
        // The extras "id" and "carid" are the ones the owner's order list passes.
        intent.putExtra("id", d.orderId);
        intent.putExtra("carid", d.carId);
        ActivityController<CheZhuOrderDetailActivity> c = AppRun.open(CheZhuOrderDetailActivity.class, intent);
        // Waits for the renter's name, so every test starts from a loaded header.
        assertTrue(AppRun.idleUntil(() -> text(c.get(), R.id.tv_name).length() > 0));
        return c;
    }

    /** The screen the activity started for a result, as its intent (waits for it). */
    private static Intent nextForResult(Activity from, Class<? extends Activity> expected) {
        // Polls because the start can come only after a network answer has been handled.
        assertTrue(AppRun.idleUntil(() -> shadowOf(from).peekNextStartedActivityForResult() != null));
        Intent next = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // Robolectric also records the start among plain started activities; taking it off here
        // keeps a later follow from landing on this screen.
        shadowOf(from).getNextStartedActivity();
        return next;
    }

    /** Scans a picture of the given QR code, picked on the scan screen from the gallery; returns the result screen. */
    private static ChezhusaoyisaoResultActivity scan(Intent scanIntent, String code) throws Exception {
        // The scan screen is built from the captured intent, so it gets the orderId that the
        // detail screen put there.
        ChezhusaoyisaoActivity s = Robolectric.buildActivity(ChezhusaoyisaoActivity.class, scanIntent).setup().visible().get();
        s.findViewById(R.id.activity_chezhusaoyisao_pick).performClick();
        // The pick button asks for a gallery picture for a result; its intent is answered below.
        Intent pick = shadowOf(s).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        qr(code).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The uri ends in the code's hash, so different codes give different pictures; the
        // resolver shadow serves the PNG bytes for that uri.
        android.net.Uri picture = android.net.Uri.parse("content://media/external/images/media/" + code.hashCode());
        shadowOf(s.getContentResolver()).registerInputStreamSupplier(picture,
                () -> new java.io.ByteArrayInputStream(png.toByteArray()));
        // Answering RESULT_OK with the uri makes the screen read the picture; it then finishes and
        // starts the result screen.
        shadowOf(s).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        assertTrue(AppRun.idleUntil(s::isFinishing));
        return AppRun.follow(s, ChezhusaoyisaoResultActivity.class);
    }

    private static Bitmap qr(String text) throws Exception {
        // A 240 by 240 matrix; each set module becomes an opaque black pixel and the rest opaque
        // white, stored row by row at y * w + x.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        int w = m.getWidth(), h = m.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    private static String text(Activity a, int id) {
        View v = a.findViewById(id);
        // Returns "" for a missing view or a view that is not a TextView, so a wait can poll
        // before the view exists.
        return v instanceof TextView ? ((TextView) v).getText().toString() : "";
    }

    /** A text inside the stage fragment (the header's layout holds views of the same ids). */
    private static String stage(Activity a, int id) {
        // Looks only under R.id.fragment, so a view with the same id in the header is not read.
        View v = a.findViewById(R.id.fragment).findViewById(id);
        return v instanceof TextView ? ((TextView) v).getText().toString() : "";
    }

    private static boolean shows(Activity a, String text) {
        // Matches a substring in any text under the decor view, so a price inside a longer line
        // still counts.
        for (String t : AppRun.texts(a.getWindow().getDecorView())) {
            if (t.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private static String toast() {
        // The text of the last toast shown so far; an older toast stays the answer until a new one
        // appears.
        return ShadowToast.getTextOfLatestToast();
    }
}
