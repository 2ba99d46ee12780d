/*
 * Robolectric tests that walk the account screens end to end against the Backend from the stubs
 * package: password and SMS-code log-in, two-step sign-up, password reset and change, settings
 * with avatar and log-out, ledger and withdrawal, coupons, feedback and sharing. Each test clicks
 * real views and sets field text directly. It then checks toasts, started intents, result codes
 * and the SessionManager singleton, waiting on asynchronous answers through until. Helpers at the
 * end build orders and incomes straight through server routes with AppRun.post, and ForResult
 * replays screens that were started for a result.
 */
package cn.teldevio.chesudi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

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

import cn.teldevio.chesudi.activity.carmanagement.CarAddActivity;
import cn.teldevio.chesudi.entity.User;
import cn.teldevio.chesudi.ui.IndexActivity;
import cn.teldevio.chesudi.ui.MainActivity;
import cn.teldevio.chesudi.ui.RenterOrderDetailActivity;
import cn.teldevio.chesudi.ui.StartActivity;
import cn.teldevio.chesudi.ui.ZuKeIDCardNumberAuthActivity;
import cn.teldevio.chesudi.user.LoginBySmsCodeActivity;
import cn.teldevio.chesudi.user.RegisterStep1Activity;
import cn.teldevio.chesudi.user.RegisterStep2Activity;
import cn.teldevio.chesudi.user.SettingActivity;
import cn.teldevio.chesudi.user.ShouRuMingXiActivity;
import cn.teldevio.chesudi.user.TiXianActivity;
import cn.teldevio.chesudi.user.UIForgetPwd;
import cn.teldevio.chesudi.user.UILogin;
import cn.teldevio.chesudi.user.UISetNewPwd;
import cn.teldevio.chesudi.user.XiuGaiPwdActivity;
import cn.teldevio.chesudi.user.YiJianFanKuiActivity;
import cn.teldevio.chesudi.user.YouHuiQuanActivity;
import cn.teldevio.chesudi.wxapi.AccessTokenKeeper;
import cn.teldevio.chesudi.wxapi.Share2SinaActivity;
import cn.teldevio.chesudi.wxapi.UIBind;
import cn.teldevio.chesudi.wxapi.WXEntryActivity;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.stubs.backend.Backend;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/** Account jobs J10–J19: log-in, sign-up, passwords, settings, wallet, coupons, feedback, sharing. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Runs before every test. The session lives in a singleton obtained through
     * SessionManager.getInstance, so a user or token left by an earlier test would change which
     * screens and checks apply.
     */
    @Before
    public void setUp() {
        AppRun.backend();
        SessionManager.getInstance().setUser(null);
        SessionManager.getInstance().setToken(null);
        ShadowToast.reset();
    }

    // ---- J10 ----

    @Test
    public void j10_logInWithPassword() throws Exception {
        // Registers the account up front with role "1", so only the log-in itself is under test.
        AppRun.register("13800000010", "secret10", "1");
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().visible().get();
        // Waits for the start screen to obtain its token before letting time pass.
        AppRun.idleUntil(() -> SessionManager.getInstance().getToken() != null);
        // Advances four seconds so the start screen moves on to the guide, which follow then picks
        // up as the next started activity.
        AppRun.wait(Duration.ofSeconds(4));
        IndexActivity guide = AppRun.follow(start, IndexActivity.class);
        android.support.v4.view.ViewPager pager = guide.findViewById(R.id.vpIndex);
        // Jumps to the guide's last page. The try-it button is only expected after that, so its
        // lookup is polled.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        AppRun.idleUntil(() -> guide.findViewById(R.id.btnTiYan) != null);
        guide.findViewById(R.id.btnTiYan).performClick();
        // The guide's start intent is replayed into a fresh controller, so the test holds
        // MainActivity's lifecycle directly.
        Intent homeIntent = shadowOf(guide).getNextStartedActivity();
        ActivityController<MainActivity> homeC = Robolectric.buildActivity(MainActivity.class, homeIntent).setup().visible();
        MainActivity home = homeC.get();
        home.getSlidingMenu().showMenu();
        // The log-in button sits in the sliding menu, so the click waits until the menu reports
        // that it is showing.
        AppRun.idleUntil(() -> home.getSlidingMenu().isMenuShowing());
        home.findViewById(R.id.btn_login).performClick();

        // The home screen is paused while the log-in screen is in front, so the later resume runs
        // the home screen's return path, which must show the logged-in phone.
        homeC.pause();
        UILogin login = AppRun.follow(home, UILogin.class);
        // empty phone, empty password, wrong password: each its own message
        text(login, R.id.edt_name, "");
        text(login, R.id.edt_pwd, "");
        AppRun.tap(login, "登录");
        // These answers are asserted at once, without until, so the empty-field checks must run on
        // the screen before any request. The phone is checked before the password.
        assertEquals(login.getString(R.string.please_input_name), toast());
        text(login, R.id.edt_name, "13800000010");
        AppRun.tap(login, "登录");
        assertEquals(login.getString(R.string.please_input_pwd), toast());
        text(login, R.id.edt_pwd, "wrong-pwd");
        AppRun.tap(login, "登录");
        // The wrong password needs the server's answer, so this waits. The forgotten-password hint
        // must then appear and the screen must stay open.
        until(() -> "手机号或密码错误".equals(toast()));
        assertEquals(View.VISIBLE, login.findViewById(R.id.forget_pwd_tips).getVisibility());
        assertFalse(login.isFinishing());

        text(login, R.id.edt_pwd, "secret10");
        AppRun.tap(login, "登录");
        // Success finishes the screen with RESULT_OK and leaves the phone's user in the session.
        until(login::isFinishing);
        assertEquals("登录成功", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("13800000010", SessionManager.getInstance().getUser().getPhone());

        homeC.resume();
        TextView name = home.findViewById(R.id.fragment_left_menu_user).findViewById(R.id.tv_name);
        // The left menu's name is filled asynchronously after resume, so it is polled.
        until(() -> "13800000010".equals(name.getText().toString()));
        assertEquals(View.VISIBLE, home.findViewById(R.id.fragment_left_menu_user).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.cocar_intrduce).getVisibility());
    }

    // ---- J11 ----

    @Test
    public void j11_logInWithSmsCode() throws Exception {
        AppRun.register("13800000011", "secret11", "2");
        // Gives the session the server token that app start would, because this test opens the
        // log-in screen directly.
        appToken();
        UILogin login = AppRun.open(UILogin.class, new Intent()).get();
        text(login, R.id.edt_name, "13800000011");
        login.findViewById(R.id.btn_loginbycode).performClick();
        // The code log-in is started for a result. Its intent is kept so the answer can be
        // delivered to the same request later.
        Intent next = shadowOf(login).getNextStartedActivityForResult().intent;
        // The code left by registration is captured first, so a changed code proves that opening
        // the screen sent a new one.
        String signUpCode = Backend.smsCode("13800000011");
        LoginBySmsCodeActivity sms = AppRun.open(LoginBySmsCodeActivity.class, next).get();
        assertEquals("13800000011", ((EditText) sms.findViewById(R.id.edt_name)).getText().toString());
        // the code is asked for on open
        until(() -> !signUpCode.equals(Backend.smsCode("13800000011")));
        // After the automatic send, the send button must be disabled.
        assertFalse(sms.findViewById(R.id.get_smscode_btn).isEnabled());

        AppRun.tap(sms, "登录");
        assertEquals("验证码不能为空", toast());
        String code = Backend.smsCode("13800000011");
        // Any code other than the real one serves as a wrong code: 111111 when the real code is
        // 000000, otherwise 000000.
        text(sms, R.id.edt_smscode, code.equals("000000") ? "111111" : "000000");
        AppRun.tap(sms, "登录");
        until(() -> "验证码错误或已过期".equals(toast()));
        assertFalse(sms.isFinishing());

        text(sms, R.id.edt_smscode, code);
        AppRun.tap(sms, "登录");
        until(sms::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(sms).getResultCode());
        // Cleared so the next toast can only come from the log-in screen handling the returned
        // result.
        ShadowToast.reset();
        // Hands the code screen's result intent back to the password screen, which must then
        // finish and report success itself.
        shadowOf(login).receiveResult(next, Activity.RESULT_OK, shadowOf(sms).getResultIntent());
        until(login::isFinishing);
        assertEquals("登录成功", toast());
        assertEquals("13800000011", SessionManager.getInstance().getUser().getPhone());
    }

    // ---- J12 ----

    @Test
    public void j12_signUpInTwoSteps() throws Exception {
        appToken();
        UILogin login = AppRun.open(UILogin.class, new Intent()).get();
        login.findViewById(R.id.tv_register).performClick();
        RegisterStep1Activity step1 = AppRun.follow(login, RegisterStep1Activity.class);
        // Choosing the renter option makes step 1 pass role "2" to step 2.
        step1.findViewById(R.id.activity_register_step1_zuke).performClick();
        text(step1, R.id.activity_register_step1_mobile, "1380000");
        step1.findViewById(R.id.activity_register_step1_next).performClick();
        // A seven-digit number is refused on the screen with an immediate toast.
        assertEquals("请确认输入的手机号码", toast());
        text(step1, R.id.activity_register_step1_mobile, "13800000012");
        step1.findViewById(R.id.activity_register_step1_next).performClick();
        until(step1::isFinishing);

        // Step 1 finishes and starts step 2 with a plain start, not for a result.
        Intent i2 = shadowOf(step1).getNextStartedActivity();
        assertEquals("2", i2.getStringExtra("role"));
        RegisterStep2Activity step2 = AppRun.open(RegisterStep2Activity.class, i2).get();
        // Step 2 requests the code on its own, so the test waits until the backend holds one for
        // this phone.
        until(() -> Backend.smsCode("13800000012") != null);
        step2.findViewById(R.id.activity_register_step2_next).performClick();
        assertEquals(step2.getString(R.string.please_input_code), toast());
        text(step2, R.id.yzm, Backend.smsCode("13800000012"));
        step2.findViewById(R.id.activity_register_step2_next).performClick();
        assertEquals(step2.getString(R.string.please_input_pwd), toast());
        text(step2, R.id.mima, "secret12");
        // The agreement box starts checked. This click clears it, and the click after the refusal
        // sets it again.
        step2.findViewById(R.id.step2_agree).performClick();
        step2.findViewById(R.id.activity_register_step2_next).performClick();
        assertEquals(step2.getString(R.string.disagress_cocar_xieyi), toast());
        step2.findViewById(R.id.step2_agree).performClick();
        step2.findViewById(R.id.activity_register_step2_next).performClick();
        until(() -> SessionManager.getInstance().getUser() != null);
        assertEquals(step2.getString(R.string.login_succeed), toast());
        // Role "2" is stored as shenfen_type 1 in preferences named after the phone. The owner
        // test shows role "1" stored as 2.
        assertEquals(1, step2.getSharedPreferences("13800000012", 0).getInt("shenfen_type", 0));
        // A new renter is sent on to the ID-card check, started for a result.
        Intent auth = shadowOf(step2).getNextStartedActivityForResult().intent;
        assertEquals(ZuKeIDCardNumberAuthActivity.class.getName(), auth.getComponent().getClassName());

        // the new user logs in with the password set
        SessionManager.getInstance().setUser(null);
        // The user is dropped but the token is kept, so the password log-in starts from a
        // logged-out screen.
        UILogin again = AppRun.open(UILogin.class, new Intent()).get();
        text(again, R.id.edt_name, "13800000012");
        text(again, R.id.edt_pwd, "secret12");
        AppRun.tap(again, "登录");
        until(again::isFinishing);
        assertEquals("13800000012", SessionManager.getInstance().getUser().getPhone());

        // a registered phone is refused, and the screen offers the code log-in
        ShadowToast.reset();
        // type "main" opens step 1 as from the main screen. The role then defaults to "1", as the
        // owner test shows.
        RegisterStep1Activity dup = AppRun.open(RegisterStep1Activity.class, new Intent().putExtra("type", "main")).get();
        // Focus puts the field's own check into play, so either it or the next step may raise the
        // alert.
        dup.findViewById(R.id.activity_register_step1_mobile).requestFocus();
        text(dup, R.id.activity_register_step1_mobile, "13800000012");
        dup.findViewById(R.id.activity_register_step1_next).performClick();
        until(() -> "该手机号已注册，可直接使用验证码登录".equals(toast()));
        // The refused number must keep step 1 open instead of moving on to step 2.
        assertFalse(dup.isFinishing());
        // the alert, whichever of the two answers (the field's own check, the step's loading dialog) comes first
        until(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && AppRun.texts(d.getWindow().getDecorView()).contains(dup.getString(R.string.registed_dlg_tip))));

        // a password holding a quote signs up as well
        SessionManager.getInstance().setUser(null);
        // The agreement box is left at its default here, which counts as agreed, so only the quote
        // in the password is exercised.
        RegisterStep1Activity q1 = AppRun.open(RegisterStep1Activity.class, new Intent().putExtra("type", "main")).get();
        text(q1, R.id.activity_register_step1_mobile, "13800000030");
        q1.findViewById(R.id.activity_register_step1_next).performClick();
        until(q1::isFinishing);
        RegisterStep2Activity q2 = AppRun.open(RegisterStep2Activity.class, shadowOf(q1).getNextStartedActivity()).get();
        until(() -> Backend.smsCode("13800000030") != null);
        text(q2, R.id.yzm, Backend.smsCode("13800000030"));
        // A double quote in the password must not break the sign-up request.
        text(q2, R.id.mima, "se\"cret30");
        q2.findViewById(R.id.activity_register_step2_next).performClick();
        until(q2::isFinishing);
        assertEquals("13800000030", SessionManager.getInstance().getUser().getPhone());
    }

    // ---- J13 ----

    @Test
    public void j13_forgotPassword() throws Exception {
        // The account exists first, so the reset has a registered phone and an older code to
        // compare against.
        AppRun.register("13800000013", "secret13", "2");
        appToken();
        UILogin login = AppRun.open(UILogin.class, new Intent()).get();
        login.findViewById(R.id.btn_forget_pwd).performClick();
        UIForgetPwd forget = AppRun.follow(login, UIForgetPwd.class);
        AppRun.tap(forget, "下一步");
        // An empty phone and then an empty code are both refused on the screen with immediate
        // toasts, in that order.
        assertEquals(forget.getString(R.string.please_input_phone), toast());
        text(forget, R.id.edt_phonenum, "13800000013");
        AppRun.tap(forget, "下一步");
        assertEquals(forget.getString(R.string.please_input_code), toast());
        String signUpCode = Backend.smsCode("13800000013");
        forget.findViewById(R.id.btn_send_yzm).performClick();
        until(() -> "验证码已发送".equals(toast()));
        // The send produced a new code for the phone, different from the sign-up one.
        assertFalse(signUpCode.equals(Backend.smsCode("13800000013")));
        text(forget, R.id.edt_code, Backend.smsCode("13800000013"));
        AppRun.tap(forget, "下一步");
        until(forget::isFinishing);
        assertEquals("验证成功，请设置新密码", toast());

        UISetNewPwd set = AppRun.follow(forget, UISetNewPwd.class);
        text(set, R.id.edt_newPwd, "newpass13");
        text(set, R.id.edt_conf_newPwd, "newpass14");
        AppRun.tap(set, "确定");
        // Mismatched new-password entries are refused on the screen with twice_dif.
        assertEquals(set.getString(R.string.twice_dif), toast());
        text(set, R.id.edt_conf_newPwd, "newpass13");
        AppRun.tap(set, "确定");
        until(set::isFinishing);
        assertEquals("密码已重置，请重新登录", toast());

        // Logging in with the new password shows that the reset reached the server.
        UILogin again = AppRun.open(UILogin.class, new Intent()).get();
        text(again, R.id.edt_name, "13800000013");
        text(again, R.id.edt_pwd, "newpass13");
        AppRun.tap(again, "登录");
        until(again::isFinishing);
        assertEquals("登录成功", toast());
    }

    // ---- J14 ----

    @Test
    public void j14_changePassword() throws Exception {
        // AppRun.login leaves a logged-in session, so settings can be opened directly.
        AppRun.login("13800000014", "secret14", "2");
        SettingActivity settings = AppRun.open(SettingActivity.class, new Intent()).get();
        settings.findViewById(R.id.tv_xiugaimima).performClick();
        XiuGaiPwdActivity change = AppRun.follow(settings, XiuGaiPwdActivity.class);
        text(change, R.id.et_oldpwd, "");
        AppRun.tap(change, "提交");
        assertEquals(change.getString(R.string.h_input_pwd), toast());
        // A wrong old password passes every check on the screen. Only the server rejects it, once
        // the new and confirm fields match.
        text(change, R.id.et_oldpwd, "wrongold");
        AppRun.tap(change, "提交");
        assertEquals(change.getString(R.string.input_newpwd), toast());
        text(change, R.id.et_newpwd, "newpass14");
        // Differing new and confirm values are refused on the screen with ok_pwd before any
        // request.
        text(change, R.id.et_okpwd, "newpass15");
        AppRun.tap(change, "提交");
        assertEquals(change.getString(R.string.ok_pwd), toast());
        text(change, R.id.et_okpwd, "newpass14");
        AppRun.tap(change, "提交");
        until(() -> "原密码错误".equals(toast()));
        assertFalse(change.isFinishing());
        text(change, R.id.et_oldpwd, "secret14");
        AppRun.tap(change, "提交");
        until(change::isFinishing);
        assertEquals("密码修改成功", toast());

        // Checks the change on the server itself with direct log-in posts: the old password now
        // fails and the new one succeeds.
        String token = SessionManager.getInstance().getToken();
        assertFalse(AppRun.post("user/login", new JSONObject().put("phone", "13800000014").put("pwd", "secret14"), token).getBoolean("status"));
        assertTrue(AppRun.post("user/login", new JSONObject().put("phone", "13800000014").put("pwd", "newpass14"), token).getBoolean("status"));
    }

    // ---- J15 ----

    @Test
    public void j15_settingsAvatarAndLogOut() throws Exception {
        AppRun.login("13800000015", "secret15", "2");
        SettingActivity settings = AppRun.open(SettingActivity.class, new Intent()).get();
        assertEquals("13800000015", ((TextView) settings.findViewById(R.id.tv_name)).getText().toString());
        // The avatar tap opens a sheet dialog, and its camera row starts the capture for a result.
        settings.findViewById(R.id.iv_touxiang).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.layxiangji).performClick();
        ForResult camera = new ForResult(settings);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The odd 37x23 size lets the later check recognise this very bitmap on the avatar view by
        // its width.
        Bitmap photo = Bitmap.createBitmap(37, 23, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xff3366cc);
        Intent data = new Intent();
        // The answer carries the photo as a Bitmap in the "data" extra, not as a file.
        data.putExtra("data", photo);
        camera.answer(Activity.RESULT_OK, data);
        until(() -> "设置成功！".equals(toast()));
        String head = SessionManager.getInstance().getUser().getHeadImage();
        // After upload the user's headImage must be a URL, and the server's user status must
        // report the same value.
        assertTrue(head, head.startsWith("http"));
        ImageView avatar = settings.findViewById(R.id.iv_touxiang);
        until((() -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 37));
        String token = SessionManager.getInstance().getToken();
        assertEquals(head, AppRun.post("user/getUserStatus", new JSONObject(), token).getJsonData()
                .getJSONObject("result").getJSONObject("userInfo").getString("headImage"));

        // log out: confirm, the user and its token are gone, home opens
        settings.findViewById(R.id.login_out).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("你确定要退出吗？", ((TextView) confirm.findViewById(R.id.tv_message)).getText().toString());
        confirm.findViewById(R.id.tv_ok).performClick();
        // The user is cleared synchronously on confirm, while the finish follows asynchronously.
        assertNull(SessionManager.getInstance().getUser());
        until(settings::isFinishing);
        // Log-out leaves the token as an empty string, not null, in both the session and the
        // default preferences.
        assertEquals("", SessionManager.getInstance().getToken());
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(settings).getString("token", null));
        Intent home = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // After log-out the server refuses the old token.
        assertFalse(AppRun.post("user/getUserStatus", new JSONObject(), token).getBoolean("status"));
    }

    // ---- J16 ----

    @Test
    public void j16_ledgerAndWithdrawal() throws Exception {
        // Creates an owner with 300 of income from one returned rental, logged in as that owner.
        ownerWithIncome("13800000016", 300);
        SettingActivity settings = AppRun.open(SettingActivity.class, new Intent()).get();
        TextView balance = settings.findViewById(R.id.tv_keyong_money);
        // Amounts are shown with two decimals, so 300 becomes "300.00".
        until(() -> "300.00".equals(balance.getText().toString()));

        settings.findViewById(R.id.shouzhimingxi_parent).performClick();
        ShouRuMingXiActivity ledger = AppRun.follow(settings, ShouRuMingXiActivity.class);
        until(() -> shown(ledger).contains("租金收入"));
        assertTrue(shown(ledger).toString(), shown(ledger).stream().anyMatch(s -> s.contains("300.00")));

        settings.findViewById(R.id.btn_tixian).performClick();
        TiXianActivity withdraw = AppRun.follow(settings, TiXianActivity.class);
        assertEquals("300.00", ((TextView) withdraw.findViewById(R.id.tv_ketixian)).getText().toString());
        text(withdraw, R.id.et_kahao, "6222020200112233445");
        // Setting the text still runs the field's formatting, which groups digits in fours: 19
        // digits give five groups, the last of them three digits long.
        assertEquals("6222 0202 0011 2233 445", ((EditText) withdraw.findViewById(R.id.et_kahao)).getText().toString());
        withdraw.findViewById(R.id.submit).performClick();
        // Bank, amount, city and branch are checked on the screen in that order, and each refusal
        // toasts at once.
        assertEquals(withdraw.getString(R.string.xuankaihuhang), toast());
        withdraw.findViewById(R.id.et_kaihuhang).performClick();
        ListView banks = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // Items are populated first, so performItemClick has a row view at position 1.
        shadowOf(banks).populateItems();
        shadowOf(banks).performItemClick(1);
        assertEquals("中国建设银行", ((TextView) withdraw.findViewById(R.id.et_kaihuhang)).getText().toString());
        withdraw.findViewById(R.id.submit).performClick();
        assertEquals(withdraw.getString(R.string.qingshurutixian), toast());
        text(withdraw, R.id.et_tixianjine, "300.01");
        // 300.01 is more than the 300.00 balance and is refused with ninde_no.
        withdraw.findViewById(R.id.submit).performClick();
        assertEquals(withdraw.getString(R.string.ninde_no), toast());
        // A lone decimal point counts as no amount.
        text(withdraw, R.id.et_tixianjine, ".");
        withdraw.findViewById(R.id.submit).performClick();
        assertEquals(withdraw.getString(R.string.qingshurutixian), toast());
        assertFalse(withdraw.isFinishing());
        text(withdraw, R.id.et_tixianjine, "200");
        withdraw.findViewById(R.id.submit).performClick();
        assertEquals("请填写开户行城市", toast());
        text(withdraw, R.id.et_guishudi, "上海");
        withdraw.findViewById(R.id.submit).performClick();
        assertEquals("请填写支行名称", toast());
        text(withdraw, R.id.et_zhihang, "陆家嘴支行");
        withdraw.findViewById(R.id.submit).performClick();
        until(() -> "提现申请已提交，预计3个工作日内到账".equals(toast()));
        TextView left = withdraw.findViewById(R.id.tv_ketixian);
        // The available balance drops to 100.00, which is 300 minus the 200 withdrawn.
        until(() -> "100.00".equals(left.getText().toString()));

        // the next withdrawal starts from the bank details saved with this one
        settings.findViewById(R.id.btn_tixian).performClick();
        TiXianActivity nextTime = AppRun.follow(settings, TiXianActivity.class);
        // The card number comes back in its grouped form.
        assertEquals("6222 0202 0011 2233 445", ((EditText) nextTime.findViewById(R.id.et_kahao)).getText().toString());
        assertEquals("中国建设银行", ((TextView) nextTime.findViewById(R.id.et_kaihuhang)).getText().toString());
        assertEquals("陆家嘴支行", ((EditText) nextTime.findViewById(R.id.et_zhihang)).getText().toString());

        // the expense tab lists the withdrawal
        ledger.findViewById(R.id.btn_zhichu).performClick();
        until(() -> shown(ledger).contains("提现"));
        // The income row must be gone, so the tab filters rather than appends.
        assertFalse(shown(ledger).contains("租金收入"));
    }

    // ---- J17 ----

    @Test
    public void j17_coupons() throws Exception {
        // Builds a renter's accepted, unpaid order on an owner's car rented at 200 a day, and
        // keeps only its id.
        String orderId = order("13800000017", 200)[0];
        // order leaves the owner logged in, so the renter is logged in again to hold the coupons.
        AppRun.login("13900000017", "renter-pwd", "2");
        String renter = SessionManager.getInstance().getToken();
        // Twenty-one coupons are one more than the first page of 20, so paging can be checked.
        for (int i = 1; i <= 21; i++) {
            assertTrue(Backend.issueCouponCode("CP" + i, "租车券" + i, "10"));
            assertTrue(AppRun.post("user/activateCoupon", new JSONObject().put("couponCode", "CP" + i), renter).getBoolean("status"));
        }
        SettingActivity settings = AppRun.open(SettingActivity.class, new Intent()).get();
        settings.findViewById(R.id.tv_youhuijuan).performClick();
        YouHuiQuanActivity coupons = AppRun.follow(settings, YouHuiQuanActivity.class);
        PullToRefreshListView list = coupons.findViewById(R.id.listView);
        until(() -> rows(list) == 20);
        // Coupon 21, the last one activated, must be on the first page.
        assertTrue(shown(coupons).contains("租车券21"));
        // While more pages may remain, both pull directions are enabled.
        assertEquals(PullToRefreshBase.Mode.BOTH, list.getMode());
        pullUp(list);
        until(() -> rows(list) == 21);
        // After the last page, only pull-from-start remains.
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list.getMode());

        // activate a code: blank and wrong ones are refused, a valid one shows at the top
        coupons.findViewById(R.id.activity_youhuiquan_jihuo).performClick();
        assertEquals("请输入要激活的优惠券码", toast());
        text(coupons, R.id.activity_youhuiquan_code, "NOSUCHCODE");
        coupons.findViewById(R.id.activity_youhuiquan_jihuo).performClick();
        until(() -> "优惠码无效或已被使用".equals(toast()));
        // welcome50 is accepted by the backend without being issued in this test.
        text(coupons, R.id.activity_youhuiquan_code, "welcome50");
        coupons.findViewById(R.id.activity_youhuiquan_jihuo).performClick();
        // After activation the list reloads its first page of 20.
        until(() -> rows(list) == 20);
        ListView rowsView = list.getRefreshableView();
        // shown only sees rows laid out in the 1280-pixel window, so the list is scrolled back to
        // the top in steps of 200 pixels, at most 50 times.
        for (int i = 0; i < 50 && rowsView.getFirstVisiblePosition() > 0; i++) {
            rowsView.scrollListBy(-200);
            AppRun.wait(Duration.ofMillis(20));
        }
        assertTrue(shown(coupons).toString(), shown(coupons).contains("新用户租车券50元"));

        // the payer picks one: the renter's unpaid order, its coupon row
        Intent detailIntent = new Intent(RuntimeEnvironment.getApplication(), RenterOrderDetailActivity.class)
                .putExtra("orderId", orderId);
        RenterOrderDetailActivity detail = AppRun.open(RenterOrderDetailActivity.class, detailIntent).get();
        // The coupon row appears only after the order detail loads, so both its lookup and its
        // visibility are polled.
        until(() -> detail.findViewById(R.id.tv_youhui_quan) != null && detail.findViewById(R.id.tv_youhui_quan).isShown());
        detail.findViewById(R.id.tv_youhui_quan).performClick();
        ForResult pick = new ForResult(detail);
        // type 1 opens the coupon list as a picker that returns a choice.
        assertEquals(1, pick.intent.getIntExtra("type", 0));
        YouHuiQuanActivity picker = AppRun.open(YouHuiQuanActivity.class, pick.intent).get();
        PullToRefreshListView choices = picker.findViewById(R.id.listView);
        until(() -> rows(choices) == 20);
        ListView inner = choices.getRefreshableView();
        // Position getHeaderViewsCount() is the first coupon row, just past the pull-to-refresh
        // header.
        shadowOf(inner).performItemClick(inner.getHeaderViewsCount());
        // The picker finishes at once with the coupon's name in its result.
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("新用户租车券50元", shadowOf(picker).getResultIntent().getStringExtra("name"));
        // Delivering the picker's result to the detail screen makes it show the chosen coupon.
        pick.answer(Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("新用户租车券50元", ((TextView) detail.findViewById(R.id.tv_youhui_quan)).getText().toString());
    }

    // ---- J18 ----

    @Test
    public void j18_sendFeedback() throws Exception {
        AppRun.login("13800000018", "secret18", "2");
        SettingActivity settings = AppRun.open(SettingActivity.class, new Intent()).get();
        settings.findViewById(R.id.tv_yijian).performClick();
        YiJianFanKuiActivity feedback = AppRun.follow(settings, YiJianFanKuiActivity.class);
        // An empty feedback is refused on the screen, and the screen stays open.
        AppRun.tap(feedback, "提交");
        assertEquals(feedback.getString(R.string.fankuiinfo), toast());
        assertFalse(feedback.isFinishing());
        text(feedback, R.id.et_content, "还车时找不到停车位");
        AppRun.tap(feedback, "提交");
        // A filled feedback finishes the screen once the server answers.
        until(feedback::isFinishing);
        assertEquals("感谢您的反馈，我们会尽快处理", toast());
    }

    // ---- J19 ----

    @Test
    public void j19_shareInviteAndWeibo() throws Exception {
        // login returns the user, whose share code the invite screen must show and send.
        User user = AppRun.login("13800000019", "secret19", "2");
        SettingActivity settings = AppRun.open(SettingActivity.class, new Intent()).get();
        settings.findViewById(R.id.tv_yaoqing).performClick();
        // The invite opens WXEntryActivity with a plain start. It is rebuilt from that intent so
        // newIntent can be driven later.
        Intent inviteIntent = shadowOf(settings).getNextStartedActivity();
        ActivityController<WXEntryActivity> inviteC = Robolectric.buildActivity(WXEntryActivity.class, inviteIntent).setup().visible();
        WXEntryActivity invite = inviteC.get();
        String code = user.getShareCode();
        assertTrue(code.length() > 0);
        assertTrue(AppRun.texts(invite.getWindow().getDecorView()).toString().contains(code));
        invite.findViewById(R.id.llo_share2WeiChat).performClick();
        // getLastReq returns the last request the screen sent, and an invite targets a chat
        // session.
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getLastReq();
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertTrue(req.message.description.contains(code));
        // Delivers a share answer with error code 0. The invite shows success and stays open.
        inviteC.newIntent(new Intent().putExtra("_wxapi_baseresp_errcode", 0));
        assertEquals(invite.getString(R.string.share_succeed), toast());
        assertFalse(invite.isFinishing());

        // share a car: WeChat Moments, then Weibo (bind, write, post)
        Intent carIntent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtra("chepai", "大众 朗逸").putExtra("price", "180");
        // The chepai and price extras make the screen a car share, whose Moments title names both.
        WXEntryActivity moments = AppRun.open(WXEntryActivity.class, carIntent).get();
        AppRun.tap(moments, "朋友圈");
        req = (SendMessageToWX.Req) WXAPIFactory.getLastReq();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertTrue(req.message.title, req.message.title.contains("大众 朗逸") && req.message.title.contains("180"));
        // A Moments share finishes the screen right away.
        assertTrue(moments.isFinishing());

        WXEntryActivity weibo = AppRun.open(WXEntryActivity.class, carIntent).get();
        AppRun.tap(weibo, "新浪微博");
        // Without a bound Weibo account, the share first starts UIBind for a result.
        ForResult bindStep = new ForResult(weibo);
        assertEquals(UIBind.class.getName(), bindStep.intent.getComponent().getClassName());
        UIBind bind = AppRun.open(UIBind.class, bindStep.intent).get();
        bind.findViewById(R.id.llo_bind).performClick();
        until(bind::isFinishing);
        assertEquals("绑定成功", toast());
        // The bind screen's own result is passed back, after which the share screen starts the
        // Weibo post screen for a result.
        bindStep.answer(shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());

        ForResult postStep = new ForResult(weibo);
        Share2SinaActivity post = AppRun.open(Share2SinaActivity.class, postStep.intent).get();
        EditText status = post.findViewById(R.id.edt_content);
        // The post text is prefilled with the car.
        assertTrue(status.getText().toString(), status.getText().toString().contains("大众 朗逸"));
        status.setText("  ");
        post.findViewById(R.id.tv_right).performClick();
        // Text made only of whitespace is refused with qsr_content.
        assertEquals(post.getString(R.string.qsr_content), toast());
        status.setText("周末去海边，车子很好开");
        post.findViewById(R.id.tv_right).performClick();
        until(post::isFinishing);
        assertEquals(post.getString(R.string.share_succeed), toast());
        postStep.answer(shadowOf(post).getResultCode(), shadowOf(post).getResultIntent());
        // The post's result closes the sharing screen.
        assertTrue(weibo.isFinishing());

        // unbind: the stored token is revoked and cleared
        UIBind unbind = AppRun.open(UIBind.class, new Intent()).get();
        // With an account bound, the same button asks to unbind instead.
        unbind.findViewById(R.id.llo_bind).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(unbind.getString(R.string.is_jiechu_bind), shadowOf(ask).getMessage().toString());
        // Here the negative button is the one that confirms unbinding.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        until(() -> "解除绑定成功".equals(toast()));
        // The stored Weibo token must be gone after the unbind.
        assertNull(AccessTokenKeeper.readAccessToken(unbind));
    }

    // ---- rules and error paths the account jobs rest on ----

    /** Sign-up routes by the role chosen: an owner goes on to publish a car, as the menu's owner tab. */
    @Test
    public void signUpAsOwnerOpensPublishCar() throws Exception {
        appToken();
        // No role is chosen, and with type "main" step 1 passes role "1", the owner role.
        RegisterStep1Activity step1 = AppRun.open(RegisterStep1Activity.class, new Intent().putExtra("type", "main")).get();
        text(step1, R.id.activity_register_step1_mobile, "13800000020");
        step1.findViewById(R.id.activity_register_step1_next).performClick();
        until(step1::isFinishing);
        Intent i2 = shadowOf(step1).getNextStartedActivity();
        assertEquals("1", i2.getStringExtra("role"));
        RegisterStep2Activity step2 = AppRun.open(RegisterStep2Activity.class, i2).get();
        until(() -> Backend.smsCode("13800000020") != null);
        text(step2, R.id.yzm, Backend.smsCode("13800000020"));
        text(step2, R.id.mima, "secret20");
        step2.findViewById(R.id.activity_register_step2_next).performClick();
        until(step2::isFinishing);
        // An owner goes on to CarAddActivity and is stored as shenfen_type 2.
        assertEquals(CarAddActivity.class.getName(), shadowOf(step2).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, step2.getSharedPreferences("13800000020", 0).getInt("shenfen_type", 0));
        assertEquals("13800000020", SessionManager.getInstance().getUser().getPhone());
    }

    /** A session the server no longer knows: the screen shows the server's message and opens the log-in. */
    @Test
    public void lostSessionOpensLogIn() throws Exception {
        AppRun.login("13800000021", "secret21", "2");
        SettingActivity settings = AppRun.open(SettingActivity.class, new Intent()).get();
        settings.findViewById(R.id.tv_yijian).performClick();
        YiJianFanKuiActivity feedback = AppRun.follow(settings, YiJianFanKuiActivity.class);
        // Logs out on the server only, so the app still holds a token the server no longer knows.
        AppRun.post("user/logout", new JSONObject(), SessionManager.getInstance().getToken());
        // Two spaces pass the screen's empty check, which the feedback test shows refusing empty
        // text, so the request reaches the server.
        text(feedback, R.id.et_content, "  ");
        AppRun.tap(feedback, "提交");
        until(() -> "请先登录".equals(toast()));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UILogin.class.getName(), next.getComponent().getClassName());
        // The log-in screen opens while the feedback screen stays open.
        assertFalse(feedback.isFinishing());
    }

    /** The code log-in's own checks before and after asking for a code, and the voice code. */
    @Test
    public void codeLogInChecks() throws Exception {
        AppRun.register("13800000022", "secret22", "2");
        appToken();
        LoginBySmsCodeActivity sms = AppRun.open(LoginBySmsCodeActivity.class, new Intent()).get();
        // Opened without a phone, the screen sends no code, and the send button stays enabled.
        assertTrue(sms.findViewById(R.id.get_smscode_btn).isEnabled());
        sms.findViewById(R.id.get_smscode_btn).performClick();
        assertEquals("请先输入手机号", toast());
        // Ten digits starting with 2 fail the phone format check.
        text(sms, R.id.edt_name, "2380000002");
        sms.findViewById(R.id.get_smscode_btn).performClick();
        assertEquals("手机号格式错误", toast());
        text(sms, R.id.edt_name, "13800000099");
        sms.findViewById(R.id.get_smscode_btn).performClick();
        // An unregistered phone is refused by the server.
        until(() -> "该手机号未注册".equals(toast()));
        String signUpCode = Backend.smsCode("13800000022");
        text(sms, R.id.edt_name, "13800000022");
        // The voice-code row also sends a new code, replacing the stored one.
        sms.findViewById(R.id.rcv_voicecode_parent).performClick();
        until(() -> "语音电话已拨出，请注意接听".equals(toast()));
        assertFalse(signUpCode.equals(Backend.smsCode("13800000022")));
    }

    /** Weibo without a bound account, and the Weibo app's answers to a share. */
    @Test
    public void weiboUnboundAndShareAnswers() throws Exception {
        // With no bound Weibo account, the post screen closes at once with qxbdwb.
        Share2SinaActivity post = AppRun.open(Share2SinaActivity.class, new Intent().putExtra("content", "x")).get();
        assertTrue(post.isFinishing());
        assertEquals(post.getString(R.string.qxbdwb), toast());

        Intent carIntent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtra("chepai", "大众 朗逸").putExtra("price", "180");
        ActivityController<WXEntryActivity> shareC = AppRun.open(WXEntryActivity.class, carIntent);
        // Weibo error code 2 is a failure: the toast shows the error text and the screen stays
        // open.
        shareC.newIntent(new Intent().putExtra("_weibo_resp_errcode", 2).putExtra("_weibo_resp_errstr", "网络不可用"));
        assertTrue(toast(), toast().startsWith("分享失败") && toast().contains("网络不可用"));
        assertFalse(shareC.get().isFinishing());
        // Error code 1 is a cancel, and it closes the screen.
        shareC.newIntent(new Intent().putExtra("_weibo_resp_errcode", 1));
        assertEquals("取消分享", toast());
        assertTrue(shareC.get().isFinishing());
    }

    // ---- helpers ----

    /** Waits (running the main looper) until the condition holds; fails with the latest toast. */
    private static void until(java.util.function.BooleanSupplier condition) {
        assertTrue("latest toast: " + toast(), AppRun.idleUntil(condition));
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * setText bypasses key events but still passes through the field's filters and text watchers,
     * which the grouped card number in the withdrawal test depends on.
     */
    private static void text(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    private static List<String> shown(Activity a) {
        View root = a.getWindow().getDecorView();
        // Forces an exact 720x1280 layout so list views create their rows. Only rows that fit in
        // this window are collected.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        return AppRun.texts(root);
    }

    /** A token from the server, as the app's start leaves it. */
    private static void appToken() throws Exception {
        // Reads result.token from the answer to a token request made without a session.
        String token = AppRun.post("user/getToken", new JSONObject(), null).getString("result", "token");
        // The same token also goes to the app's saveToken, so screens reading it from either place
        // agree.
        SessionManager.getInstance().setToken(token);
        ((ClientApp) RuntimeEnvironment.getApplication()).saveToken(token);
    }

    /** Coupon or ledger rows the list holds (without the pull-to-refresh header and footer). */
    private static int rows(PullToRefreshListView list) {
        ListView inner = list.getRefreshableView();
        // Subtracts header and footer views from the adapter count, so 22 with one header and one
        // footer gives 20 rows. A list with no adapter yet counts as 0.
        return inner.getAdapter() == null ? 0
                : inner.getAdapter().getCount() - inner.getHeaderViewsCount() - inner.getFooterViewsCount();
    }

    /** Scrolls to the end of the list and drags it up, as the user pulls for the next page. */
    private static void pullUp(PullToRefreshListView list) {
        ListView inner = list.getRefreshableView();
        // Scrolls by 200 pixels at a time, at most 50 times, until the last row is visible.
        for (int i = 0; i < 50 && inner.getLastVisiblePosition() < inner.getCount() - 1; i++) {
            inner.scrollListBy(200);
            AppRun.wait(Duration.ofMillis(20));
        }
        long t = android.os.SystemClock.uptimeMillis();
        // The drag starts at the middle, 80% of the way down, and moves up 60 pixels every 16 ms
        // for ten steps, releasing 600 pixels higher.
        float x = list.getWidth() / 2f, y = list.getHeight() * 0.8f;
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 16, android.view.MotionEvent.ACTION_MOVE, x, y - i * 60, 0));
        }
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 200, android.view.MotionEvent.ACTION_UP, x, y - 600, 0));
        // the list springs back before it asks for the page
        AppRun.wait(Duration.ofSeconds(1));
    }

    /** The activity the given one started for a result, answered as the system would. */
    private static final class ForResult {
        final Activity from;
        final Intent intent;

        ForResult(Activity from) {
            this.from = from;
            // Pops the next started-for-result intent, so a ForResult must be made right after the
            // click that starts the screen.
            this.intent = shadowOf(from).getNextStartedActivityForResult().intent;
        }

        void answer(int code, Intent data) {
            // receiveResult matches by this intent, so the answer reaches the same request, as the
            // system would deliver it.
            shadowOf(from).receiveResult(intent, code, data);
        }
    }

    private static String validId() {
        String first = "31010119900307123";
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (first.charAt(i) - '0') * w[i];
        }
        // The weighted digit sum mod 11 picks the check character: here the sum is 188, and 188 %
        // 11 is 1, so '0' is appended.
        return first + "10X98765432".charAt(sum % 11);
    }

    /**
     * An owner (logged in to the app) whose car was rented for one day at the given rent and
     * returned: the rent is the owner's income. Set up through the routes; only payment goes
     * through the test hook.
     */
    private static String ownerWithIncome(String ownerPhone, double rentDay) throws Exception {
        String[] o = order(ownerPhone, rentDay);
        String orderId = o[0], renter = o[1], owner = o[2];
        // markPaid is called with 0 and then 1 on the same order, and each call must succeed.
        assertTrue(Backend.markPaid(orderId, 0));
        assertTrue(Backend.markPaid(orderId, 1));
        JSONObject order = new JSONObject().put("orderId", orderId);
        // The renter opens the car and returns it, then the owner confirms the return; each route
        // must answer status true.
        assertTrue(AppRun.post("order/carOpenDoor", order, renter).getBoolean("status"));
        assertTrue(AppRun.post("order/carReturnBack", order, renter).getBoolean("status"));
        assertTrue(AppRun.post("order/carReturnBack", order, owner).getBoolean("status"));
        // the owner's user as a fresh log-in leaves it (the owner now has a car)
        AppRun.login(ownerPhone, "owner-pwd", "1");
        return orderId;
    }

    /**
     * A renter (phone 139…) asked for the owner's car for one day and the owner accepted: the
     * order waits for the rent. Returns {orderId, renter token, owner token}.
     */
    private static String[] order(String ownerPhone, double rentDay) throws Exception {
        // Derives the renter's phone, so 13800000016 becomes 13900000016.
        String renterPhone = "139" + ownerPhone.substring(3);
        AppRun.login(renterPhone, "renter-pwd", "2");
        String renter = SessionManager.getInstance().getToken();
        // The renter passes the ID check with a checksum-valid number before renting.
        assertTrue(AppRun.post("user/checkID", new JSONObject().put("name", "张三").put("IDnumber", validId()), renter)
                .getBoolean("status"));
        AppRun.login(ownerPhone, "owner-pwd", "1");
        String owner = SessionManager.getInstance().getToken();
        // The car number ends with the phone's last five digits, 00016 for 13800000016, so each
        // test gets its own car.
        RFResponse car = AppRun.post("car/releaseCarInfo", new JSONObject().put("carNumber", "沪A" + ownerPhone.substring(6))
                .put("carType", 301).put("address", "人民广场").put("lat", 31.2304).put("lng", 121.4737), owner);
        String carId = car.getString("result", "carId");
        assertTrue(AppRun.post("car/modifyCarInfo", new JSONObject().put("carId", carId).put("rentDay", rentDay), owner)
                .getBoolean("status"));
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
        // The rental starts an hour from now and lasts exactly 24 hours, which is one day at
        // rentDay.
        long start = System.currentTimeMillis() + 3600_000L;
        assertTrue(AppRun.post("request/rentCar", new JSONObject().put("carId", carId).put("startTime", f.format(start))
                .put("endTime", f.format(start + 24 * 3600_000L)), renter).getBoolean("status"));
        // The rent request reaches the owner as the first notice, and accepting it turns the
        // request into an order.
        String noticeId = notice(owner).getString("noticeId");
        assertTrue(AppRun.post("request/selectRenter", new JSONObject().put("noticeId", noticeId).put("acceped", 1), owner)
                .getBoolean("status"));
        // The first notice is read again and is now expected to carry the order id.
        return new String[]{notice(owner).getString("orderId"), renter, owner};
    }

    private static JSONObject notice(String ownerToken) throws Exception {
        RFResponse res = AppRun.post("notice/getNoticeList", new JSONObject().put("type", 1), ownerToken);
        // Takes only the first entry of noticeList and its nested notice object.
        return res.getJsonData().getJSONObject("result").getJSONArray("noticeList").getJSONObject(0).getJSONObject("notice");
    }
}
