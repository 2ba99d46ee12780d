/*
 * Drives the renter and owner real-name check screens and document-upload screens under
 * Robolectric, with the backend set up through AppRun before each test. Each test logs in through
 * AppRun.login, opens a screen, and waits for its requests by counting loading dialogs (loads,
 * loading, answered). It then fills fields or delivers fake camera photos (takePhoto), clicks, and
 * checks the latest toast, the activity result and the user record that user/getUserStatus
 * returns. Server state that the screens cannot reach is set up by posting routes directly or
 * through Backend hooks such as approveDocuments.
 */
package cn.teldevio.chesudi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.FileOutputStream;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;
import cn.teldevio.chesudi.ui.ChezhuZhengjianAuthActivity2;
import cn.teldevio.project.widget.RFLoadingDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.teldevio.chesudi.entity.User;
import cn.teldevio.chesudi.ui.ChezhuCitizenIdAuthActivity;
import cn.teldevio.chesudi.ui.ZuKeIDCardNumberAuthActivity;
import cn.teldevio.chesudi.ui.ZukeAuthActivity;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.stubs.backend.Backend;

/** Jobs J28–J31: real-name checks and document uploads of renters and owners. */
@RunWith(RobolectricTestRunner.class)
public class VerificationJobsTest {

    /**
     * Both numbers pass the app's own format check; the tests change only the last digit of a
     * number to get the local format refusal.
     */
    private static final String ID_OK = "310104198503121235";
    private static final String ID_OTHER = "110101199003074477";

    @Before
    public void setUp() {
        // Each test then logs in with phone numbers that no other test uses, so one test's users,
        // cars and tries do not meet another's.
        AppRun.backend();
    }

    /** The text of the latest (custom-view) toast, or null. */
    private static String toast() {
        // Returns the latest toast of the test, not one tied to the last click, so a check after
        // an action that shows no toast would see an older toast.
        Toast t = ShadowToast.getLatestToast();
        if (t == null) {
            return null;
        }
        // A custom-view toast carries no plain text, so the texts inside its view are joined with
        // single spaces.
        if (t.getView() != null) {
            return String.join(" ", AppRun.texts(t.getView()));
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** The user record as the server now reports it. */
    private static User status() throws Exception {
        // Uses the token of whoever logged in last, so it reports the user from the most recent
        // AppRun.login or ownerWithCar call, and maps result.userInfo into a fresh User.
        return AppRun.post("user/getUserStatus", new JSONObject(), SessionManager.getInstance().getToken())
                .getRFEntityObj("result", "userInfo", new User());
    }

    /**
     * The shown-dialog list also keeps loading dialogs that have already closed, so this count
     * only grows during a test and acts as a counter of requests that showed a loading circle.
     */
    private static int loads() {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            n += d instanceof RFLoadingDialog ? 1 : 0;
        }
        return n;
    }

    /**
     * True while any loading circle is still open, meaning a request has not yet been answered.
     */
    private static boolean loading() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof RFLoadingDialog && d.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper until more requests with a loading circle were answered than before. */
    private static void answered(int before, int more) {
        // Both parts are needed: the count proves the new requests started, and the open-circle
        // check proves they ended. For example, with before 3 and more 2 it waits for at least 5
        // loading dialogs and none open. The test fails if idleUntil gives up.
        assertTrue(AppRun.idleUntil(() -> loads() >= before + more && !loading()));
    }

    /** As the camera does: the photo the app asked for is written, and the result delivered. */
    static void takePhoto(Activity a) throws Exception {
        // Precondition: the caller has just clicked an upload slot, so the latest dialog is the
        // photo chooser.
        Dialog chooser = ShadowDialog.getLatestDialog();
        chooser.findViewById(R.id.btn_takePhoto).performClick();
        Intent camera = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The app names the file it wants through EXTRA_OUTPUT, so the photo must be written to
        // that path before the result is delivered; the result intent stays null.
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A plain 60×40 blue image, compressed as JPEG at quality 90.
        Bitmap photo = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        try (FileOutputStream f = new FileOutputStream(out.getPath())) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, f);
        }
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /**
     * The renter and owner screens use different field ids, so the caller passes them in.
     */
    private static void fill(Activity a, int nameId, String name, int idId, String id) {
        ((EditText) a.findViewById(nameId)).setText(name);
        ((EditText) a.findViewById(idId)).setText(id);
    }

    @Test
    public void j28_renterRealNameCheck() throws Exception {
        // The third argument is "2" for renters here; the owner setup in ownerWithCar passes "1".
        AppRun.login("13800000001", "secret1", "2");
        ZuKeIDCardNumberAuthActivity a = AppRun.open(ZuKeIDCardNumberAuthActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ZuKeIDCardNumberAuthActivity.class)).get();
        // Zero serves as the starting count because no loading dialog has been shown yet in this
        // test; the open screen makes one request with a circle.
        answered(0, 1);
        fill(a, R.id.zuke_idcard_auth_name, "张三", R.id.zuke_idcard_auth_idcard, ID_OK);
        a.findViewById(R.id.zuke_idcard_auth_commit).performClick();
        // On success the screen finishes with RESULT_OK, and the server then reports
        // identity-number status 3.
        assertTrue(AppRun.idleUntil(a::isFinishing));
        assertEquals("身份验证成功！", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(3, status().getIdentityNumberStatus());
    }

    @Test
    public void renterCheckRefusals() throws Exception {
        // someone else already holds ID_OK under another name
        AppRun.login("13800000002", "secret1", "2");
        // Another account takes ID_OK under a different name through user/checkID, so the later
        // attempt with ID_OK under 王五 is refused by the server.
        AppRun.post("user/checkID", new JSONObject().put("name", "李四").put("IDnumber", ID_OK),
                SessionManager.getInstance().getToken());
        AppRun.login("13800000003", "secret1", "2");
        // The count is taken after login and before opening, so answered waits for the screen's
        // own first request.
        int before = loads();
        ZuKeIDCardNumberAuthActivity a = AppRun.open(ZuKeIDCardNumberAuthActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ZuKeIDCardNumberAuthActivity.class)).get();
        answered(before, 1);

        // wrong check digit: refused by the code, nothing is sent
        fill(a, R.id.zuke_idcard_auth_name, "王五", R.id.zuke_idcard_auth_idcard, "310104198503121236");
        a.findViewById(R.id.zuke_idcard_auth_commit).performClick();
        assertEquals("身份证号格式有误，请重新输入", toast());
        fill(a, R.id.zuke_idcard_auth_name, "王5", R.id.zuke_idcard_auth_idcard, ID_OTHER);
        a.findViewById(R.id.zuke_idcard_auth_commit).performClick();
        assertEquals("姓名格式有误，请重新输入", toast());
        assertEquals(3, status().getCertificateInfo().leftError);

        // refused by the backend: one try used, shown and counted there too
        fill(a, R.id.zuke_idcard_auth_name, "王五", R.id.zuke_idcard_auth_idcard, ID_OK);
        // A server refusal uses up one try: leftError goes from 3 to 2, the toast names the 2
        // left, and the screen stays open.
        before = loads();
        a.findViewById(R.id.zuke_idcard_auth_commit).performClick();
        answered(before, 1);
        assertEquals("验证失败，还剩下2次机会！", toast());
        assertEquals(2, status().getCertificateInfo().leftError);
        assertFalse(a.isFinishing());

        // the last tries: the fields lock and the dialog leads to the document upload
        for (int i = 0; i < 2; i++) {
            before = loads();
            a.findViewById(R.id.zuke_idcard_auth_commit).performClick();
            answered(before, 1);
        }
        assertFalse(a.findViewById(R.id.zuke_idcard_auth_name).isEnabled());
        assertEquals(0, status().getCertificateInfo().canCheck);
        // The button on the out-of-tries dialog opens the renter document screen and closes this
        // one with RESULT_CANCELED; the finish is asserted after the follow step.
        ShadowDialog.getLatestDialog().findViewById(R.id.vertify_dialog_btn).performClick();
        AppRun.idleUntil(a::isFinishing);
        AppRun.follow(a, ZukeAuthActivity.class);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }

    @Test
    public void j29_renterDocumentUpload() throws Exception {
        AppRun.login("13800000004", "secret1", "2");
        int before = loads();
        ZukeAuthActivity a = AppRun.open(ZukeAuthActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ZukeAuthActivity.class)).get();
        answered(before, 1);
        // The four upload slots of the renter screen, each opening the photo chooser when clicked.
        int[] slots = {R.id.img_loadup_SFZ, R.id.img_loadup_SFZ_FM, R.id.img_loadup_JSZ, R.id.img_loadup_JSZ_back};
        for (int slot : slots) {
            a.findViewById(slot).performClick();
            takePhoto(a);
            // the upload button of the slot goes once the server took the photo
            assertTrue(AppRun.idleUntil(() -> a.findViewById(slot).getVisibility() == View.GONE && !loading()));
            assertEquals("上传成功", toast());
        }
        // With all four photos sent, the screen shows the please-wait text, and the server keeps
        // both document statuses at 0 while the renter is under review.
        assertEquals(a.getString(R.string.please_wait_shenhe),
                ((android.widget.TextView) a.findViewById(R.id.tv_status)).getText().toString());
        User u = status();
        assertEquals(0, u.getIdentityStatus());
        assertEquals(0, u.getDriverLicenseStatus());
        assertTrue(u.isZukeShenhezhong());
        // The hook reaches the running backend through its registered platform MBean, so it works
        // from the Robolectric sandbox's own copy of Backend; after it, the renter becomes able to
        // trade.
        Backend.approveDocuments("13800000004");
        assertTrue(status().isZukeKeJiaoyi());
    }

    /** An owner with one published car; returns its id. */
    static String ownerWithCar(String phone, String plate) throws Exception {
        // Logs in with role "1" and publishes a car by posting car/releaseCarInfo directly with
        // fixed car details; the session stays with this owner afterwards.
        AppRun.login(phone, "secret1", "1");
        return AppRun.post("car/releaseCarInfo", new JSONObject().put("name", "小蓝").put("carNumber", plate)
                .put("carType", 501).put("changespeedType", 1).put("address", "上海市黄浦区人民广场")
                .put("lat", 31.2304).put("lng", 121.4737).put("color", 1).put("age", 2),
                SessionManager.getInstance().getToken()).getString("result", "carId");
    }

    @Test
    public void j30_ownerRealNameCheck() throws Exception {
        // The car id goes in as an extra, and an enabled name field shows that checks are still
        // available on open.
        String carId = ownerWithCar("13900000001", "沪A12345");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChezhuCitizenIdAuthActivity.class);
        intent.putExtra("carId", carId);
        int before = loads();
        ChezhuCitizenIdAuthActivity a = AppRun.open(ChezhuCitizenIdAuthActivity.class, intent).get();
        answered(before, 1);
        assertTrue(a.findViewById(R.id.activity_chezhu_citizen_id_auth_name).isEnabled());

        // a wrong check digit never leaves the phone
        fill(a, R.id.activity_chezhu_citizen_id_auth_name, "赵六", R.id.activity_chezhu_citizen_id_auth_number,
                "440305199211305413");
        a.findViewById(R.id.activity_chezhu_citizen_id_auth_commit).performClick();
        assertEquals("身份证号格式有误，请重新输入", toast());

        fill(a, R.id.activity_chezhu_citizen_id_auth_name, "赵六", R.id.activity_chezhu_citizen_id_auth_number,
                "440305199211305412");
        before = loads();
        a.findViewById(R.id.activity_chezhu_citizen_id_auth_commit).performClick();
        answered(before, 1);
        // Success shows the published-car toast and moves on to the owner document screen with the
        // same carId, and the server marks the ID number checked.
        assertEquals("身份验证成功，车辆已发布！补全证件将使您的车辆更容易被租客看到", toast());
        ChezhuZhengjianAuthActivity2 docs = AppRun.follow(a, ChezhuZhengjianAuthActivity2.class);
        assertEquals(carId, docs.getIntent().getStringExtra("carId"));
        assertTrue(status().isIDNumCheck());
    }

    @Test
    public void ownerCheckMismatchUsesATry() throws Exception {
        // The first owner claims ID_OTHER under 李四, so the second owner's attempt with the same
        // number under 钱七 is refused by the server; this intent carries no carId.
        ownerWithCar("13900000002", "沪A22222");
        AppRun.post("user/checkID", new JSONObject().put("name", "李四").put("IDnumber", ID_OTHER),
                SessionManager.getInstance().getToken());
        ownerWithCar("13900000003", "沪A33333");
        int before = loads();
        ChezhuCitizenIdAuthActivity a = AppRun.open(ChezhuCitizenIdAuthActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChezhuCitizenIdAuthActivity.class)).get();
        answered(before, 1);
        fill(a, R.id.activity_chezhu_citizen_id_auth_name, "钱七", R.id.activity_chezhu_citizen_id_auth_number, ID_OTHER);
        before = loads();
        a.findViewById(R.id.activity_chezhu_citizen_id_auth_commit).performClick();
        answered(before, 1);
        // As for renters, one refused try moves leftError from 3 to 2 and leaves the screen open.
        assertEquals("身份证号验证失败，请核对输入信息，剩余2次验证机会", toast());
        assertEquals(2, status().getCertificateInfo().leftError);
        assertFalse(a.isFinishing());
    }

    @Test
    public void j31_ownerDocumentUpload() throws Exception {
        String carId = ownerWithCar("13900000004", "沪A44444");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChezhuZhengjianAuthActivity2.class);
        intent.putExtra("carId", carId);
        int before = loads();
        ChezhuZhengjianAuthActivity2 a = AppRun.open(ChezhuZhengjianAuthActivity2.class, intent).get();
        // This screen makes two requests with a loading circle when it opens, so answered waits
        // for both.
        answered(before, 2);
        assertEquals("车牌号：沪A44444", text(a, R.id.activity_chezhu_zhengjian_chepai));
        assertEquals("未上传", text(a, R.id.activity_chezhu_zhengjian_qx_status));

        // Each pair is an upload button and its status text. The names array lists the toast
        // prefixes in the same order, so the two arrays must stay aligned.
        int[][] slots = {
                {R.id.activity_chezhu_zhengjian_sfz_zm_cloud, R.id.activity_chezhu_zhengjian_sfz_zm_status},
                {R.id.activity_chezhu_zhengjian_sfz_fm_cloud, R.id.activity_chezhu_zhengjian_sfz_fm_status},
                {R.id.activity_chezhu_zhengjian_xsz_zy_cloud, R.id.activity_chezhu_zhengjian_xsz_zy_status},
                {R.id.activity_chezhu_zhengjian_xsz_fy_cloud, R.id.activity_chezhu_zhengjian_xsz_fy_status},
                {R.id.activity_chezhu_zhengjian_qx_cloud, R.id.activity_chezhu_zhengjian_qx_status}};
        String[] names = {"身份证正面", "身份证反面", "行驶证主页", "行驶证副页", "交强险保单"};
        for (int i = 0; i < slots.length; i++) {
            a.findViewById(slots[i][0]).performClick();
            // The count is taken after clicking the slot, so only the upload request that follows
            // the photo is awaited.
            before = loads();
            takePhoto(a);
            answered(before, 1);
            assertEquals(names[i] + "上传成功", toast());
            assertEquals("待审核", text(a, slots[i][1]));
        }
        // the silent refresh after the last upload, then the notice 2.5 s later
        assertTrue(AppRun.idleUntil(() -> {
            AppRun.wait(java.time.Duration.ofMillis(500));
            return ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog;
        }));
        assertEquals("证件上传完成，请耐心等待客服审核", String.valueOf(
                shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage()));
        User u = status();
        assertEquals(0, u.getIdentityStatus());
        assertTrue(u.isChezhuShenhezhong());

        // after review the screen shows the documents passed and locks the slots
        Backend.approveDocuments("13900000004");
        before = loads();
        ChezhuZhengjianAuthActivity2 again = AppRun.open(ChezhuZhengjianAuthActivity2.class, intent).get();
        answered(before, 2);
        assertEquals("车主证件审核通过", text(again, R.id.activity_chezhu_zhengjian_all_status));
        assertEquals(View.GONE, again.findViewById(R.id.activity_chezhu_zhengjian_qx_cloud).getVisibility());
        again.findViewById(R.id.activity_chezhu_zhengjian_qx_image).performClick();
        assertEquals("交强险保单已审核通过", toast());
    }

    /** The owner-document reminder on the order screen, or null. */
    private static View reminder(Activity a) {
        // Walks up the parents of the status text until it reaches the reminder view itself, so
        // that isShown and visibility apply to the whole reminder; returns null when no such
        // ancestor or view exists.
        View v = a.findViewById(R.id.view_chezhu_zhengjian_tixing_status);
        while (v != null && !(v instanceof cn.teldevio.chesudi.customview.ChezhuZhengjianTixingView)) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return v;
    }

    private static String text(Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void j31_reminderOnOwnersOrder() throws Exception {
        // Builds an order: the owner publishes a car, and a renter who has passed the ID check
        // asks for it from 50 to 74 hours ahead (now + 180,000,000 ms to now + 266,400,000 ms),
        // giving a 24-hour rental.
        String carId = ownerWithCar("13900000005", "沪A55555");
        AppRun.login("13800000005", "secret1", "2");
        AppRun.post("user/checkID", new JSONObject().put("name", "孙八").put("IDnumber", ID_OTHER),
                SessionManager.getInstance().getToken());
        // Formats times in the JVM's default time zone, to the minute.
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
        long now = System.currentTimeMillis();
        AppRun.post("request/rentCar", new JSONObject().put("carId", carId).put("requestType", 0)
                .put("startTime", f.format(new java.util.Date(now + 50 * 3600_000L)))
                .put("endTime", f.format(new java.util.Date(now + 74 * 3600_000L))), SessionManager.getInstance().getToken());
        AppRun.login("13900000005", "secret1", "1");
        String notices = AppRun.post("notice/getNoticeList", new JSONObject().put("type", 1), SessionManager.getInstance().getToken())
                .getJsonData().toString();
        // The optional quote accepts the notice id as either a JSON string or a number; the first
        // match is taken.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"noticeId\":\"?(\\d+)").matcher(notices);
        assertTrue(m.find());
        // The owner accepts the renter from that notice, which produces the order read back from
        // order/getList.
        AppRun.post("request/selectRenter", new JSONObject().put("noticeId", m.group(1)).put("acceped", 1),
                SessionManager.getInstance().getToken());
        RFResponse list = AppRun.post("order/getList", new JSONObject().put("type", 1), SessionManager.getInstance().getToken());
        java.util.regex.Matcher o = java.util.regex.Pattern.compile("\"orderId\":\"?(\\d+)").matcher(list.getJsonData().toString());
        assertTrue(o.find());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cn.teldevio.chesudi.ui.CheZhuOrderDetailActivity.class);
        intent.putExtra("id", o.group(1));
        intent.putExtra("carid", carId);
        Activity order = AppRun.open(cn.teldevio.chesudi.ui.CheZhuOrderDetailActivity.class, intent).get();
        // The reminder shows because this owner has uploaded no documents yet; its button opens
        // the document screen for the same car.
        assertTrue(AppRun.idleUntil(() -> reminder(order) != null && reminder(order).isShown()));
        assertEquals("您还未上传证件，身份认证通过才能正常出车", text(order, R.id.view_chezhu_zhengjian_tixing_status));
        order.findViewById(R.id.view_chezhu_zhengjian_tixing_qushangchuan).performClick();
        ChezhuZhengjianAuthActivity2 docs = AppRun.follow(order, ChezhuZhengjianAuthActivity2.class);
        assertEquals(carId, docs.getIntent().getStringExtra("carId"));
    }

    @Test
    public void leavingWithDocumentsMissing() throws Exception {
        // renter: leaving with photos missing asks first
        AppRun.login("13800000006", "secret1", "2");
        int before = loads();
        ZukeAuthActivity renter = AppRun.open(ZukeAuthActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ZukeAuthActivity.class)).get();
        answered(before, 1);
        // With photos missing, back asks for confirmation first, and the screen stays open.
        renter.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(AppRun.texts(ask.getWindow().getDecorView()).contains("您还有证件未上传，离开后需要重新上传，确定离开吗？"));
        assertFalse(renter.isFinishing());

        // owner: the count of missing documents, and "later" leaves
        String carId = ownerWithCar("13900000006", "沪A66666");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChezhuZhengjianAuthActivity2.class);
        intent.putExtra("carId", carId);
        before = loads();
        ChezhuZhengjianAuthActivity2 owner = AppRun.open(ChezhuZhengjianAuthActivity2.class, intent).get();
        answered(before, 2);
        // With nothing uploaded yet, the message speaks of no documents at all; dismissing it
        // keeps the screen open.
        owner.onBackPressed();
        assertEquals("您尚未上传证件，上传通过审核后才能正常出车，是否确定现在不上传？", String.valueOf(
                shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage()));
        ShadowDialog.getLatestDialog().dismiss();
        // After one of the five slots is uploaded, four remain missing.
        owner.findViewById(R.id.activity_chezhu_zhengjian_qx_cloud).performClick();
        before = loads();
        takePhoto(owner);
        answered(before, 1);
        // the silent refresh after the upload (no loading circle): wait until the screen's record has it
        assertTrue(AppRun.idleUntil(() -> ((cn.teldevio.chesudi.entity.ChezhuZhengjian) org.robolectric.util.ReflectionHelpers
                .getField(owner, "mChezhuZhengjian")).getChezhuWeishangchuanCount() == 4));
        // The title back button shows the remaining-count message, and its negative button leaves
        // the screen.
        owner.findViewById(R.id.include_title_back).performClick();
        android.app.AlertDialog leave = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("您还剩4个证件未上传，上传通过审核后才能正常出车，是否确定现在不上传", String.valueOf(shadowOf(leave).getMessage()));
        leave.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(AppRun.idleUntil(owner::isFinishing));
    }
}
