/*
 * Robolectric job tests for start, guide, home, location, side menu, push, update, help pages and
 * phone calls, all run against the backend replacement set up in setUp. setUp also resets the
 * static city and scene state and the session, so each test starts as a visitor with no lists
 * loaded. Tests build activities directly, click views, and check the next started intent, the
 * dialogs or the toasts through Robolectric shadows. The request and order helpers create owners,
 * cars and orders through AppRun.post and leave the device logged in as the renter. openHome opens
 * home past the location consent by refusing it.
 */
package cn.teldevio.chesudi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;
import cn.teldevio.chesudi.activity.carmanagement.CarAddActivity;
import cn.teldevio.chesudi.activity.carmanagement.CarListActivity;
import cn.teldevio.chesudi.activity.order.CarOwnerOrderActivity;
import cn.teldevio.chesudi.activity.order.RenterOrderActivity;
import cn.teldevio.chesudi.entity.LBSManager;
import cn.teldevio.chesudi.entity.MyLocation;
import cn.teldevio.chesudi.entity.User;
import cn.teldevio.chesudi.entity.ZucheSceneManager;
import cn.teldevio.chesudi.ui.CarsInMapAroundActivity;
import cn.teldevio.chesudi.ui.CheZhuOrderDetailActivity;
import cn.teldevio.chesudi.ui.ChezhuYaoyueActivity;
import cn.teldevio.chesudi.ui.HelperCententActivity;
import cn.teldevio.chesudi.ui.IndexActivity;
import cn.teldevio.chesudi.ui.JisuShaixuanActivity;
import cn.teldevio.chesudi.ui.MainActivity;
import cn.teldevio.chesudi.ui.RenterOrderDetailActivity;
import cn.teldevio.chesudi.ui.SceneZucheActivity;
import cn.teldevio.chesudi.ui.ShaixuanActivity;
import cn.teldevio.chesudi.ui.StartActivity;
import cn.teldevio.chesudi.ui.WebViewAcitivity;
import cn.teldevio.chesudi.ui.ZuKeIDCardNumberAuthActivity;
import cn.teldevio.chesudi.ui.ZukeAuthActivity;
import cn.teldevio.chesudi.ui.ZukeYaoyueActivity;
import cn.teldevio.chesudi.user.RegisterStep1Activity;
import cn.teldevio.chesudi.user.SettingActivity;
import cn.teldevio.chesudi.user.UILogin;
import cn.teldevio.stubs.backend.Backend;

/** Jobs J01–J09: start, guide, home, location, side menu, push, update, help pages, phone calls. */
@RunWith(RobolectricTestRunner.class)
public class StartHomeJobsTest {

    /**
     * Password used for every test account, both when registering and when logging in. j01 checks
     * that the session user ends up holding it after the automatic log-in.
     */
    private static final String PWD = "abc12345";
    /**
     * Identity number the renters send to user/checkID. Owners use a different literal so the two
     * accounts do not share one.
     */
    private static final String ID_NUMBER = "11010519491231002X";

    private ClientApp app;

    @Before
    public void setUp() throws Exception {
        // Runs first, so that every request made later in the test, including those made by the
        // start screen and home, reaches the backend replacement.
        AppRun.backend();
        app = (ClientApp) RuntimeEnvironment.getApplication();
        // The app's managers keep their lists in statics, which outlive one test's process here.
        clearStatic(LBSManager.class, "sCityList", null);
        clearStatic(LBSManager.class, "sSelectedCity", null);
        clearStatic(LBSManager.class, "sPrefs", null);
        clearStatic(LBSManager.class, "sMyLocation", new MyLocation());
        clearStatic(LBSManager.class, "sLocationInSelectedCity", false);
        clearStatic(ZucheSceneManager.class, "sSceneList", null);
        clearStatic(ZucheSceneManager.class, "sPrefs", null);
        // An empty token, not null, stands for a device without a token yet. j01 waits for
        // getToKen to become non-empty.
        SessionManager.getInstance().setToken("");
        SessionManager.getInstance().setUser(null);
    }

    // ---------------------------------------------------------------- J01

    @Test
    public void j01_startGetsTokenLogsInAgainLoadsListsAndOpensGuideOrHome() throws Exception {
        // A fresh start: no token yet.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The start screen fetches a token asynchronously. Both the application copy and the
        // session copy must hold the same value.
        assertTrue(AppRun.idleUntil(() -> !app.getToKen().isEmpty()));
        assertEquals(app.getToKen(), SessionManager.getInstance().getToken());
        SharedPreferences local = app.getSharedPreferences("LocalPrefs", Context.MODE_PRIVATE);
        // Both lists must be saved to LocalPrefs. The city list is recognised by Hangzhou, the
        // scene list by its sceneId key.
        assertTrue(AppRun.idleUntil(() -> local.getString("CityList", "").contains("杭州")
                && local.getString("SceneList", "").contains("sceneId")));
        assertEquals(5, LBSManager.getCityList().size());
        // Nothing has been started yet because the start screen holds for a moment. The test
        // therefore waits 3 s before taking the guide.
        assertNull(shadowOf(start).getNextStartedActivity());
        AppRun.wait(Duration.ofSeconds(3));
        AppRun.follow(start, IndexActivity.class);

        // A user who logged in on the log-in screen, then saw home and its menu (which refresh the
        // user's status), is logged in again at the next start; the guide was seen.
        AppRun.register("13900000001", PWD, "2");
        UILogin login = Robolectric.buildActivity(UILogin.class).setup().visible().get();
        ((android.widget.EditText) login.findViewById(R.id.edt_name)).setText("13900000001");
        ((android.widget.EditText) login.findViewById(R.id.edt_pwd)).setText(PWD);
        AppRun.tap(login, "登录");
        assertTrue(AppRun.idleUntil(login::isFinishing));
        MainActivity home = openHome();
        home.getSlidingMenu().showMenu();
        TextView name = leftMenu(home).getView().findViewById(R.id.tv_name);
        // The name field showing the phone proves that home and its menu fetched the user after
        // the log-in.
        assertTrue(AppRun.idleUntil(() -> "13900000001".equals(name.getText().toString())));
        home.finish();
        String token = app.getToKen();
        // The session user is cleared while the saved phone and password stay. The next start must
        // then log in again by itself and keep the same token.
        SessionManager.getInstance().setUser(null);
        StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertTrue(AppRun.idleUntil(() -> SessionManager.getInstance().getUser() != null
                && PWD.equals(SessionManager.getInstance().getUser().getPassword())));
        assertEquals("13900000001", SessionManager.getInstance().getUser().getPhone());
        assertEquals(token, app.getToKen());
        AppRun.wait(Duration.ofSeconds(3));
        // The guide has already been seen, so this second start leads to home and not to the
        // guide.
        AppRun.follow(again, MainActivity.class).finish();
    }

    @Test
    public void j01_wrongSavedPasswordOrNoPhoneClearsTheUser() throws Exception {
        AppRun.login("13900000002", PWD, "2");
        // Overwrites the saved password so that the automatic log-in at start fails, which must
        // clear the user.
        app.saveUserPwd("wrong-pass");
        assertNotNull(SessionManager.getInstance().getUser());
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(AppRun.idleUntil(() -> SessionManager.getInstance().getUser() == null));

        // No saved phone: no log-in at all, the user stays cleared.
        app.saveUserPhone("");
        SessionManager.getInstance().setUser(new User());
        Robolectric.buildActivity(StartActivity.class).setup();
        assertNull(SessionManager.getInstance().getUser());
    }

    // ---------------------------------------------------------------- J02

    @Test
    public void j02_guideLastPageOpensHome() {
        IndexActivity guide = Robolectric.buildActivity(IndexActivity.class).setup().visible().get();
        ViewPager pager = guide.findViewById(R.id.vpIndex);
        // The guide has four pages, so index 3 is the last one, and only that page carries the
        // start button.
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(3, false);
        AppRun.idleUntil(() -> guide.findViewById(R.id.btnTiYan) != null);
        guide.findViewById(R.id.btnTiYan).performClick();
        // Pressing the start button finishes the guide and starts home.
        assertTrue(guide.isFinishing());
        AppRun.follow(guide, MainActivity.class);
    }

    // ---------------------------------------------------------------- J03

    @Test
    public void j03_homeCityAdsNearbyCountEntriesAndBackTwice() throws Exception {
        // One listed car in Shanghai, 1 km from the centre, published by an owner.
        publishCar("13900000003", "沪A12345", 31.2409, 121.4920);
        // Home is built directly here, not through the start screen, so the city list is fetched
        // explicitly. The test then waits until it is saved.
        LBSManager.getCityListFromHttp();
        SharedPreferences local = app.getSharedPreferences("LocalPrefs", Context.MODE_PRIVATE);
        assertTrue(AppRun.idleUntil(() -> local.getString("CityList", "").contains("杭州")));

        MainActivity home = openHome();
        View main = mainFragment(home).getView();
        TextView city = main.findViewById(R.id.fragment_main_chengshi_text);
        assertEquals("上海", city.getText().toString());
        // The default point (Shanghai) lies in the selected city: the hint shows the backend's count.
        TextView hint = main.findViewById(R.id.fragment_main_hint);
        // The default point 31.240888, 121.481575 lies in Shanghai, the selected city. The hint
        // shows the backend's nearby count, which is 1 for the single car published above.
        assertTrue(AppRun.idleUntil(() -> "1".equals(hint.getText().toString())));
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_main_hint_layout).getVisibility());

        // Ads of Shanghai; a tap opens the ad's page.
        assertEquals("上海租车流程", tapFirstAd(home, main, null).getStringExtra("title"));

        // Pick Beijing: the label, the ads and the hint follow the city.
        View shanghaiAd = adPager(main).getChildAt(0);
        main.findViewById(R.id.fragment_main_chengshi_layout).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        GridView grid = popup.getContentView().findViewById(R.id.gv_chengshi);
        assertEquals(5, grid.getAdapter().getCount());
        // Position 1 of the five cities is Beijing, with id "2". Picking it closes the popup and
        // hides the nearby hint, since the default point is not in Beijing.
        grid.performItemClick(null, 1, 1);
        assertEquals("北京", city.getText().toString());
        assertFalse(popup.isShowing());
        assertEquals("2", LBSManager.getSelectedCity().getCityID());
        assertEquals(View.GONE, main.findViewById(R.id.fragment_main_hint_layout).getVisibility());
        Intent ad = tapFirstAd(home, main, shanghaiAd);
        assertEquals("北京租车流程", ad.getStringExtra("title"));
        // Follows the started web page and checks that it loaded the URL the ad intent carried.
        WebViewAcitivity page = AppRun.follow(home, WebViewAcitivity.class);
        assertEquals(ad.getStringExtra("url"), shadowOf((WebView) page.findViewById(R.id.activity_webview_web))
                .getLastLoadedUrl());

        // Each entry opens its screen.
        assertOpens(home, main, R.id.buttom_dituzhaoche_main, CarsInMapAroundActivity.class);
        // The filter entry passes scene id 100. The four scene tiles below pass 1 to 4 in order.
        assertEquals(100, assertOpens(home, main, R.id.fragment_main_tag_shaixuan, ShaixuanActivity.class)
                .getIntExtra("SCENEID", 0));
        int[] scenes = {R.id.fragment_main_scene_1, R.id.fragment_main_scene_2, R.id.fragment_main_scene_3,
                R.id.fragment_main_scene_4};
        for (int i = 0; i < scenes.length; i++) {
            assertEquals(i + 1, assertOpens(home, main, scenes[i], SceneZucheActivity.class).getIntExtra("scene", 0));
        }
        assertEquals("main", assertOpens(home, main, R.id.fragment_main_tag_jiameng, RegisterStep1Activity.class)
                .getStringExtra("type"));
        // The quick-rental entry starts its screen later, not within the click. The test peeks
        // until the intent appears, then takes it off the queue so later checks see only their own
        // intents.
        main.findViewById(R.id.fragment_main_jisu_zuche).performClick();
        assertTrue(AppRun.idleUntil(() -> {
            Intent next = shadowOf(home).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(JisuShaixuanActivity.class.getName());
        }));
        shadowOf(home).getNextStartedActivity();
        // The menu icon on the main fragment opens the side menu. showContent closes it again
        // before the back key is tested.
        main.findViewById(R.id.fragment_main_icon_menu).performClick();
        assertTrue(home.getSlidingMenu().isMenuShowing());
        home.getSlidingMenu().showContent();

        // Back once: a hint; back again within 2 s: the app leaves.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press must be consumed (true) and only show the toast. The second press
        // within 2 s finishes home.
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(app.getString(R.string.press_back_again_finish), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(home.isFinishing());
    }

    @Test
    public void j03_noNetworkOffersTheSystemSettings() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, home shows its own dialog with a link to the settings.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity home = openHome();
        Dialog tip = null;
        // Keeps the last shown dialog that has the settings link. If none has it, tip stays null
        // and the next check fails.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            tip = d.findViewById(R.id.tv_set) != null ? d : tip;
        }
        assertTrue(tip.isShowing());
        tip.findViewById(R.id.tv_set).performClick();
        assertFalse(tip.isShowing());
        // The link closes the dialog and opens the system settings screen.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
    }

    // ---------------------------------------------------------------- J04

    @Test
    public void j04_agreeingStartsLocationAndSavesThePlace() {
        // A GPS fix in Beijing, with both location permissions granted, gives the location client
        // a place once it starts.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9151);
        fix.setLongitude(116.4040);
        fix.setAccuracy(30);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        AlertDialog consent = locationDialog();
        // No location client exists until the user agrees in the consent dialog.
        assertNull(home.mLocationClient);
        consent.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 同意
        assertTrue(AppRun.idleUntil(app::isLocation));
        assertTrue(home.mLocationClient.isStarted());
        assertTrue(AppRun.idleUntil(() -> app.getLatitude().startsWith("39.9151")));
        // The saved longitude string drops the trailing zero of 116.4040.
        assertEquals("116.404", app.getLongitude());
        assertEquals("北京", app.getCity());
        assertEquals("北京", LBSManager.getMyLocation().getCity());
        // The place lies in another open city than the one selected: home offers to switch.
        assertTrue(AppRun.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != consent));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您的定位城市为：北京，是否切换？", shadowOf(offer).getMessage().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 切换
        TextView city = mainFragment(home).getView().findViewById(R.id.fragment_main_chengshi_text);
        assertTrue(AppRun.idleUntil(() -> "北京".equals(city.getText().toString())));
        assertEquals("北京", LBSManager.getSelectedCity().getCityName());
        home.finish();

        // Once agreed, the next home locates at once, without asking.
        ShadowAlertDialog.reset();
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(next.mLocationClient.isStarted());
    }

    @Test
    public void j04_refusingUsesTheDefaultPoint() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        AlertDialog consent = locationDialog();
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 不同意
        assertTrue(AppRun.idleUntil(() -> !consent.isShowing() && "上海".equals(app.getCity())));
        assertFalse(app.isLocation());
        assertNull(home.mLocationClient);
        // Refusing falls back to the fixed point in Shanghai, and no location client is created.
        assertEquals("31.240888", app.getLatitude());
        assertEquals("121.481575", app.getLongitude());
        assertEquals("上海", app.getCity());
    }

    // ---------------------------------------------------------------- J05

    @Test
    public void j05_menuLoggedOutShowsLoginAndRegister() {
        MainActivity home = openHome();
        View menu = leftMenu(home).getView();
        home.getSlidingMenu().showMenu();
        // A visitor sees the intro block in place of the user block, with log-in and register
        // entries.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.cocar_intrduce).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.fragment_left_menu_user).getVisibility());
        assertOpens(home, menu, R.id.btn_login, UILogin.class);
        assertEquals("main", assertOpens(home, menu, R.id.btn_register, RegisterStep1Activity.class)
                .getStringExtra("type"));
        // The customer-service numbers are kept for the call buttons.
        assertTrue(AppRun.idleUntil(() -> app.getKeFuNum().contains("400-820-8820")));
    }

    @Test
    public void j05_menuRenterEntriesFollowTheStatus() throws Exception {
        // Role "2" logs in a renter account.
        AppRun.login("13900000005", PWD, "2");
        MainActivity home = openHome();
        View menu = leftMenu(home).getView();
        home.getSlidingMenu().showMenu();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.fragment_left_menu_user).getVisibility());
        // Tapping the renter tab loads the renter status. Before the real-name check only the auth
        // entry shows, and the name field holds the phone.
        menu.findViewById(R.id.zuke_title).performClick();
        TextView auth = menu.findViewById(R.id.zuke_shenfen_yanzheng_status);
        assertTrue(AppRun.idleUntil(() -> "去认证租客".equals(auth.getText().toString())));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.zuke_layout).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.zuke_daichuli_yaoyue).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.zuke_dingdan).getVisibility());
        assertEquals("13900000005", ((TextView) menu.findViewById(R.id.tv_name)).getText().toString());
        assertOpens(home, menu, R.id.zuke_shenfen_yanzheng, ZuKeIDCardNumberAuthActivity.class);
        assertOpens(home, menu, R.id.setting_layout, SettingActivity.class);
        // The tab chosen is kept for this phone.
        assertEquals(1, app.getSharedPreferences("13900000005", Context.MODE_PRIVATE).getInt("shenfen_type", 0));

        // After the real-name check the renter may trade: invitations and orders; documents next.
        AppRun.post("user/checkID", new JSONObject().put("name", "张三").put("IDnumber", ID_NUMBER), app.getToKen());
        // Hiding and showing the menu again makes it reload the status after checkID.
        home.getSlidingMenu().showContent();
        home.getSlidingMenu().showMenu();
        assertTrue(AppRun.idleUntil(() -> menu.findViewById(R.id.zuke_dingdan).getVisibility() == View.VISIBLE));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.zuke_daichuli_yaoyue).getVisibility());
        assertEquals("张三", ((TextView) menu.findViewById(R.id.tv_name)).getText().toString());
        assertOpens(home, menu, R.id.zuke_daichuli_yaoyue, ZukeYaoyueActivity.class);
        assertOpens(home, menu, R.id.zuke_dingdan, RenterOrderActivity.class);
        // After the check, the same auth entry leads to the document screen instead of the
        // ID-number screen.
        assertOpens(home, menu, R.id.zuke_shenfen_yanzheng, ZukeAuthActivity.class);
    }

    @Test
    public void j05_menuOwnerEntriesFollowTheStatus() throws Exception {
        // Role "1" logs in an owner account, whose tab is the one shown without any tap.
        AppRun.login("13900000006", PWD, "1");
        MainActivity home = openHome();
        View menu = leftMenu(home).getView();
        home.getSlidingMenu().showMenu();
        TextView publish = menu.findViewById(R.id.chezhu_shenfen_yanzheng_stauts);
        // Before the check, the owner's status line offers to publish a car, and the entry opens
        // the car form.
        assertTrue(AppRun.idleUntil(() -> "发布车辆".equals(publish.getText().toString())));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.chezhu_layout).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.chezhu_dingdan).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.chezhu_cheliang_guanli).getVisibility());
        assertOpens(home, menu, R.id.chezhu_shenfen_yanzheng, CarAddActivity.class);

        AppRun.post("user/checkID", new JSONObject().put("name", "李四").put("IDnumber", "11010119900307803X"),
                app.getToKen());
        home.getSlidingMenu().showContent();
        home.getSlidingMenu().showMenu();
        assertTrue(AppRun.idleUntil(() -> menu.findViewById(R.id.chezhu_dingdan).getVisibility() == View.VISIBLE));
        // Once verified, the owner's auth entry is hidden. The pending-invitations screen is
        // opened with type 0.
        assertEquals(View.GONE, menu.findViewById(R.id.chezhu_shenfen_yanzheng).getVisibility());
        assertEquals(0, assertOpens(home, menu, R.id.chezhu_daichuli_yaoyue, ChezhuYaoyueActivity.class)
                .getIntExtra("type", -1));
        assertOpens(home, menu, R.id.chezhu_dingdan, CarOwnerOrderActivity.class);
        assertOpens(home, menu, R.id.chezhu_cheliang_guanli, CarListActivity.class);
    }

    // ---------------------------------------------------------------- J06

    @Test
    public void j06_pushIdUploadedAndPushesReachTheMenuAndHome() throws Exception {
        String owner = "13900000017", renter = "13900000018";
        String[] request = request(owner, renter);
        // Preselects the renter tab for this phone, as tapping the tab would in j05, so the menu
        // loads the renter entries.
        app.getSharedPreferences(renter, Context.MODE_PRIVATE).edit().putInt("shenfen_type", 1).commit();
        MainActivity home = openHome();
        String pushId = JPushInterface.getRegistrationID(app);
        // Home uploads the push registration id for the logged-in renter. The backend records it
        // per phone.
        assertTrue(AppRun.idleUntil(() -> pushId.equals(Backend.pushId(renter))));

        View menu = leftMenu(home).getView();
        View main = mainFragment(home).getView();
        // Before the owner accepts, there is no current order and the menu icon is the plain one.
        assertTrue(AppRun.idleUntil(() -> menu.findViewById(R.id.zuke_dingdan).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, menu.findViewById(R.id.zuke_current_dingdan_layout).getVisibility());
        assertEquals(R.drawable.caidan_bg_selector, menuIcon(main));

        // The owner accepts; the server pushes a status change (type 1): the menu shows the new
        // order, the home menu icon turns red.
        AppRun.post("request/selectRenter", new JSONObject().put("noticeId", request[1]).put("acceped", 1), request[0]);
        push("{\"type\":1}");
        TextView status = menu.findViewById(R.id.zuke_current_dingdan_status);
        // A single push must refresh both the menu's current order status and the home menu icon.
        assertTrue(AppRun.idleUntil(() -> "等待支付租金和保险".equals(status.getText().toString())
                && R.drawable.caidan_bg_selector_red == menuIcon(main)));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.zuke_current_dingdan_layout).getVisibility());
    }

    private static int menuIcon(View main) {
        // Reads which drawable resource the icon was created from, so the plain and the red
        // selector can be told apart.
        return shadowOf(((ImageView) main.findViewById(R.id.fragment_main_icon_menu)).getDrawable())
                .getCreatedFromResId();
    }

    // ---------------------------------------------------------------- J07

    @Test
    public void j07_newerVersionIsOfferedAndDownloaded() throws Exception {
        Backend.publishRelease("1.6.0", 131, 0, "新增极速租车");
        // With location already allowed, home asks no consent, so the first alert dialog is the
        // update offer.
        app.saveYunXuDingWei(true);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        assertTrue(AppRun.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.version_update), shadowOf(offer).getTitle().toString());
        assertEquals("1.6.0\n新增极速租车", shadowOf(offer).getMessage().toString());
        // An optional update keeps the later button visible.
        assertEquals(View.VISIBLE, offer.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        String url = "https://api.carrental.example/d/chesudi-1.6.0.apk";
        // The download is stored in the disk cache and named after the URL's hashCode. Deleting it
        // first makes the length check see only this download.
        File apk = new File(SessionManager.getInstance().getDiskCachePath() + url.hashCode() + ".apk");
        apk.delete();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the file holds 256 * 1024 = 262144 bytes.
        assertTrue(AppRun.idleUntil(() -> apk.length() == 256 * 1024));
        // The latest dialog is now the progress dialog. It closes when the download ends, and its
        // message ends at 100%.
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(AppRun.idleUntil(() -> !progress.isShowing()));
        assertEquals(app.getString(R.string.xiazaijindu) + "100%", shadowOf(progress).getMessage().toString());
        // The file is not this app signed alike: no installer opens.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void j07_mustUpdateHasNoLaterAndUpToDateSaysSo() throws Exception {
        Backend.publishRelease("2.0.0", 200, 150, "必须更新");
        app.saveYunXuDingWei(true);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(AppRun.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog must = ShadowAlertDialog.getLatestAlertDialog();
        // A forced update cannot be dismissed, and its later button is either missing or hidden.
        assertFalse(shadowOf(must).isCancelable());
        assertTrue(must.getButton(DialogInterface.BUTTON_NEGATIVE) == null
                || must.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() != View.VISIBLE);

        // Settings › check for updates when there is nothing newer.
        Backend.reset();
        AppRun.login("13900000008", PWD, "2");
        // Clears the forced dialog recorded above before the settings screen runs its check.
        ShadowAlertDialog.reset();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().visible().get();
        settings.findViewById(R.id.check_upgrade).performClick();
        assertTrue(AppRun.idleUntil(() -> app.getString(R.string.no_update).equals(ShadowToast.getTextOfLatestToast())));
    }

    // ---------------------------------------------------------------- J08

    @Test
    public void j08_helpCentrePagesOpenInTheWebView() throws Exception {
        AppRun.login("13900000009", PWD, "2");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().visible().get();
        settings.findViewById(R.id.tv_bangzhu).performClick();
        HelperCententActivity help = AppRun.follow(settings, HelperCententActivity.class);
        int[] items = {R.id.tv_zucheliucheng, R.id.tv_chezhubangzhu, R.id.tv_zukebangzhu, R.id.tv_baoxiantiaokuan,
                R.id.tv_zhengcefagui, R.id.tv_fuwu};
        String[] pages = {"zclc", "czbz", "zkbz", "bx", "zcfg", "fw"};
        int[] titles = {R.string.zucheliucheng, R.string.chezhubangzhu, R.string.zukebangzhu, R.string.baoxiantiaokuan,
                R.string.zhengcefagui, R.string.fuwu};
        // Each click is checked and its intent taken off the queue without starting the page. Item
        // i maps to page name i and title i.
        for (int i = 0; i < items.length; i++) {
            Intent page = assertOpens(help, help.getWindow().getDecorView(), items[i], WebViewAcitivity.class);
            assertEquals("http://help.carshare.example/app/" + pages[i] + ".html", page.getStringExtra("url"));
            assertEquals(app.getString(titles[i]), page.getStringExtra("title"));
        }
        // The insurance page is then actually opened, to check its title bar and the URL the web
        // view loaded.
        help.findViewById(R.id.tv_baoxiantiaokuan).performClick();
        WebViewAcitivity web = AppRun.follow(help, WebViewAcitivity.class);
        assertEquals(app.getString(R.string.baoxiantiaokuan),
                ((TextView) web.findViewById(R.id.include_title_title)).getText().toString());
        assertEquals("http://help.carshare.example/app/bx.html",
                shadowOf((WebView) web.findViewById(R.id.activity_webview_web)).getLastLoadedUrl());
        // The title bar's back button finishes the page.
        web.findViewById(R.id.include_title_back).performClick();
        assertTrue(web.isFinishing());
    }

    // ---------------------------------------------------------------- J09

    @Test
    public void j09_callTheOwnerTheRenterAndCustomerService() throws Exception {
        String owner = "13900000021", renter = "13900000022";
        String orderId = order(owner, renter);
        // The owner's phone shows once the rent is paid (only a test may mark a bill paid); here the
        // deposit too, so the order waits for the pick-up.
        assertTrue(Backend.markPaid(orderId, 0));
        assertTrue(Backend.markPaid(orderId, 1));

        // The renter opens the current order from the menu and calls the owner, then the service.
        AppRun.login(renter, PWD, "2");
        // Selects the renter tab for this phone so the menu shows the renter's current order.
        app.getSharedPreferences(renter, Context.MODE_PRIVATE).edit().putInt("shenfen_type", 1).commit();
        MainActivity home = openHome();
        View menu = leftMenu(home).getView();
        // Also waits for the service numbers, which are saved as JSON with a tel key, because the
        // call button reads them.
        assertTrue(AppRun.idleUntil(() -> menu.findViewById(R.id.zuke_current_dingdan_layout).getVisibility() == View.VISIBLE
                && app.getKeFuNum().contains("tel")));
        menu.findViewById(R.id.zuke_current_dingdan_layout).performClick();
        // The renter's current-order row passes the id as orderId. The owner side passes it as id.
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(orderId, detail.getStringExtra("orderId"));
        Activity renterOrder = AppRun.open(RenterOrderDetailActivity.class, detail).get();
        assertTrue(AppRun.idleUntil(() -> orderShown(renterOrder)));
        assertEquals(View.VISIBLE, renterOrder.findViewById(R.id.llo_lianxi_chezhu).getVisibility());
        renterOrder.findViewById(R.id.llo_lianxi_chezhu).performClick();
        assertEquals("tel:" + owner, confirmCall(renterOrder));
        renterOrder.findViewById(R.id.llo_lianxi_kefu).performClick();
        assertEquals("tel:400-820-8820", confirmCall(renterOrder));

        // The owner opens the current order from the menu and calls the renter.
        renterOrder.finish();
        home.finish();
        AppRun.login(owner, PWD, "1");
        MainActivity ownerHome = openHome();
        View ownerMenu = leftMenu(ownerHome).getView();
        assertTrue(AppRun.idleUntil(() -> ownerMenu.findViewById(R.id.chezhu_current_dingdan_layout).getVisibility() == View.VISIBLE));
        // With rent and deposit paid, the owner's current order waits for the pick-up.
        assertEquals("等待用车", ((TextView) ownerMenu.findViewById(R.id.chezhu_current_dingdan_status)).getText().toString());
        Intent ownerIntent = assertOpens(ownerHome, ownerMenu, R.id.chezhu_current_dingdan_layout, CheZhuOrderDetailActivity.class);
        assertEquals(orderId, ownerIntent.getStringExtra("id"));
        Activity ownerOrder = AppRun.open(CheZhuOrderDetailActivity.class, ownerIntent).get();
        TextView ownerStatus = ownerOrder.findViewById(R.id.tv_status);
        assertTrue(AppRun.idleUntil(() -> app.getString(R.string.jinxingzhong).equals(ownerStatus.getText().toString())));
        assertEquals(View.VISIBLE, ownerOrder.findViewById(R.id.llo_lianxi_chezhu).getVisibility());
        ownerOrder.findViewById(R.id.llo_lianxi_chezhu).performClick();
        assertEquals("tel:" + renter, confirmCall(ownerOrder));
    }

    @Test
    public void j09_noServiceNumberSaysSoAndSeveralAreOffered() throws Exception {
        String orderId = order("13900000031", "13900000032");
        Intent intent = new Intent(app, RenterOrderDetailActivity.class).putExtra("orderId", orderId);
        Activity detail = AppRun.open(RenterOrderDetailActivity.class, intent).get();
        assertTrue(AppRun.idleUntil(() -> orderShown(detail)));
        // Saved after the detail has loaded, so the click below sees no service number and shows a
        // toast instead of a dialog.
        app.saveKeFuNum("");
        detail.findViewById(R.id.llo_lianxi_kefu).performClick();
        assertEquals(app.getString(R.string.kefu_bukeyong), ShadowToast.getTextOfLatestToast());

        // Two numbers make the button offer a list to choose from before the call confirmation.
        app.saveKeFuNum("{\"tel\":[\"400-820-8820\",\"021-61234567\"]}");
        detail.findViewById(R.id.llo_lianxi_kefu).performClick();
        ListView numbers = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Keeps the last showing dialog that contains a list.
            numbers = d.isShowing() && d.findViewById(R.id.list) != null ? (ListView) d.findViewById(R.id.list) : numbers;
        }
        assertEquals(2, numbers.getAdapter().getCount());
        // Position 1 picks the second number, 021-61234567.
        numbers.performItemClick(null, 1, 1);
        assertEquals("tel:021-61234567", confirmCall(detail));
    }

    // ---------------------------------------------------------------- helpers

    /** Whether the renter's order detail shows the loaded order (its status line). */
    private boolean orderShown(Activity detail) {
        // The in-progress status text is taken as the sign that the detail has loaded its order.
        return app.getString(R.string.jinxingzhong).equals(
                ((TextView) detail.findViewById(R.id.tv_orderStatus)).getText().toString());
    }

    /** Confirms the call dialog; returns the number the call was placed to. */
    private static String confirmCall(Activity from) {
        AlertDialog confirm = null;
        // Several dialogs may have been shown during a test. The last showing alert whose message
        // starts with the call prompt is taken.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing() && String.valueOf(shadowOf((AlertDialog) d).getMessage())
                    .startsWith("您要拨打：")) {
                confirm = (AlertDialog) d;
            }
        }
        assertNotNull("no call confirmation", confirm);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so work posted by the confirm click runs before the started intent
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(from).getNextStartedActivity();
        assertNotNull(call);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // Returns the intent's data, for example tel:400-820-8820.
        return call.getDataString();
    }

    /**
     * Set-up: the owner publishes a car, the verified renter requests it for tomorrow and the owner
     * accepts; returns the order (waiting for the rent). The device is left logged in as the renter.
     */
    private String order(String owner, String renter) throws Exception {
        String[] request = request(owner, renter);
        // The owner, by its token, accepts the request with acceped set to 1. The order id is then
        // read from the first type-1 notice in the owner's list.
        AppRun.post("request/selectRenter", new JSONObject().put("noticeId", request[1]).put("acceped", 1), request[0]);
        String orderId = AppRun.post("notice/getNoticeList", new JSONObject().put("type", 1), request[0])
                .getJsonData().getJSONObject("result").getJSONArray("noticeList").getJSONObject(0)
                .getJSONObject("notice").getString("orderId");
        // An empty id would mean the accepted notice carries no order.
        assertFalse(orderId.isEmpty());
        return orderId;
    }

    /**
     * Set-up: the owner publishes a car and the verified renter requests it for tomorrow; returns the
     * owner's token and the request (notice) id. The device is left logged in as the renter.
     */
    private String[] request(String owner, String renter) throws Exception {
        AppRun.login(owner, PWD, "1");
        String ownerToken = app.getToKen();
        // The plate is built from the owner's phone: 13900000017.substring(6) is 00017, giving
        // 沪B00017, so each owner's car differs.
        String carId = AppRun.post("car/releaseCarInfo", new JSONObject().put("carNumber", "沪B" + owner.substring(6))
                .put("carType", 301).put("address", "人民广场").put("lat", 31.2409).put("lng", 121.4920), ownerToken)
                .getString("result", "carId");
        // A daily rent is set after publishing, before any renter asks for the car.
        AppRun.post("car/modifyCarInfo", new JSONObject().put("carId", carId).put("rentDay", 300), ownerToken);
        // Owners are verified too, since the owner menu shows its orders only after the check.
        AppRun.post("user/checkID", new JSONObject().put("name", "李四").put("IDnumber", "11010119900307803X"), ownerToken);

        AppRun.login(renter, PWD, "2");
        String renterToken = app.getToKen();
        AppRun.post("user/checkID", new JSONObject().put("name", "张三").put("IDnumber", ID_NUMBER), renterToken);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // One day in milliseconds, 86 400 000. The rental runs from tomorrow to the day after.
        long day = 24L * 3600 * 1000;
        AppRun.post("request/rentCar", new JSONObject().put("carId", carId)
                .put("startTime", f.format(new Date(System.currentTimeMillis() + day)))
                .put("endTime", f.format(new Date(System.currentTimeMillis() + 2 * day))), renterToken);
        // The owner's first type-1 notice is taken as this rental request. Its noticeId is what
        // selectRenter expects.
        String noticeId = AppRun.post("notice/getNoticeList", new JSONObject().put("type", 1), ownerToken)
                .getJsonData().getJSONObject("result").getJSONArray("noticeList").getJSONObject(0)
                .getJSONObject("notice").getString("noticeId");
        return new String[]{ownerToken, noticeId};
    }

    private MainActivity openHome() {
        // Resetting the location flag makes home ask for consent. The refusal below then leaves
        // home on the default Shanghai point with no location client.
        app.saveYunXuDingWei(false);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        AlertDialog consent = locationDialog();
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.idleUntil(() -> !consent.isShowing()));
        return home;
    }

    private static AlertDialog locationDialog() {
        // Whichever alert dialog was shown last must be the showing location consent, identified
        // by its message.
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(consent);
        assertTrue(consent.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.location_tip),
                shadowOf(consent).getMessage().toString());
        return consent;
    }

    private static Fragment mainFragment(MainActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.main_menu_fragment);
    }

    private static Fragment leftMenu(MainActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.left_menu_fragment);
    }

    /** Taps the first ad of the home banner; returns the page it opened (still to be started). */
    private static Intent tapFirstAd(MainActivity home, View main, View before) {
        ViewPager pager = adPager(main);
        // Waits for three ads and a first page different from before. With before null, any first
        // page counts.
        assertTrue(AppRun.idleUntil(() -> pager.getAdapter().getCount() == 3 && pager.getChildCount() > 0
                && pager.getChildAt(0) != before));
        pager.getChildAt(0).performClick();
        // The intent is only peeked, not taken, so it stays queued for AppRun.follow or later
        // checks.
        Intent next = shadowOf(home).peekNextStartedActivity();
        assertNotNull(next);
        assertEquals(WebViewAcitivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("url").startsWith("http://help.carshare.example/app/"));
        return next;
    }

    /** The banner keeps showing the last ads while they reload; the new ones are new pages. */
    private static ViewPager adPager(View main) {
        // The banner view's first child is the pager. It holds the last ads while new ones load,
        // and the new ads arrive as new pages.
        return (ViewPager) ((ViewGroup) main.findViewById(R.id.fragment_main_adbannerview)).getChildAt(0);
    }

    /** Clicks the view and checks that it started the given screen; returns that screen's intent. */
    private static Intent assertOpens(Activity from, View root, int id, Class<? extends Activity> screen) {
        root.findViewById(id).performClick();
        // Takes the intent off the queue, so the next assertOpens call checks only its own click.
        // Nothing is actually started.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started for " + screen.getSimpleName(), next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private void push(String extra) {
        // Imitates a JPush custom message: an empty message with the JSON extra, sent only to this
        // app.
        Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
        intent.setPackage(app.getPackageName());
        intent.putExtra(JPushInterface.EXTRA_MESSAGE, "");
        intent.putExtra(JPushInterface.EXTRA_EXTRA, extra);
        app.sendBroadcast(intent);
        // Idles the main looper so the receiver and what it posts run before the caller checks the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An owner who publishes a car at the point, with a daily rent, as the set-up of a test. */
    private static void publishCar(String phone, String plate, double lat, double lng) throws Exception {
        // Saves the visitor token first, to restore it once the owner's car is published.
        String token = ((ClientApp) RuntimeEnvironment.getApplication()).getToKen();
        AppRun.login(phone, PWD, "1");
        String ownerToken = ((ClientApp) RuntimeEnvironment.getApplication()).getToKen();
        String carId = AppRun.post("car/releaseCarInfo", new JSONObject().put("carNumber", plate).put("carType", 301)
                .put("address", "人民广场").put("lat", lat).put("lng", lng), ownerToken).getString("result", "carId");
        AppRun.post("car/modifyCarInfo", new JSONObject().put("carId", carId).put("rentDay", 300), ownerToken);
        // Back to a visitor on this device.
        ClientApp app = (ClientApp) RuntimeEnvironment.getApplication();
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(app).edit();
        // Removes the owner's saved log-in from the default preferences, so the device is back to
        // a visitor with the old token and no session user.
        prefs.remove("phone").remove("pwd").remove("res").commit();
        app.saveToken(token);
        SessionManager.getInstance().setToken(token);
        SessionManager.getInstance().setUser(null);
    }

    private static void clearStatic(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        // The target is null because the fields are static. The value replaces whatever an earlier
        // test left there.
        f.set(null, value);
    }
}
