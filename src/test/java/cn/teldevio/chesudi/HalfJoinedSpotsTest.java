/*
 * Drives sign-up, start-up, car editing and the two pickup-time screens under Robolectric and
 * checks what the user would see, with AppRun.backend() called before each test. Each test starts
 * from a cleared session. signUp walks both registration screens and waits until SessionManager
 * holds a user. ownerWithCar logs an owner in over the backend routes, publishes one car and
 * leaves that owner's token in SessionManager. carInfo reads a car back through the same routes,
 * so a change made on screen can be checked against what the backend stored.
 */
package cn.teldevio.chesudi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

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

import cn.teldevio.chesudi.activity.carmanagement.CarInfoModifyActivity;
import cn.teldevio.chesudi.entity.CarInfo;
import cn.teldevio.chesudi.ui.MainActivity;
import cn.teldevio.chesudi.ui.ShaixuanActivity;
import cn.teldevio.chesudi.ui.StartActivity;
import cn.teldevio.chesudi.ui.ZuCheRequest;
import cn.teldevio.chesudi.user.RegisterStep1Activity;
import cn.teldevio.chesudi.user.RegisterStep2Activity;
import cn.teldevio.stubs.backend.Backend;

/** Spots the first commit left half-joined, as the user meets them. */
@RunWith(RobolectricTestRunner.class)
public class HalfJoinedSpotsTest {

    /**
     * Used both as the password typed on the second sign-up screen and by ownerWithCar's login.
     */
    private static final String PWD = "secret77";

    /**
     * The running Robolectric application, cast to ClientApp so its save methods can be called
     * directly.
     */
    private ClientApp app;

    @Before
    public void setUp() {
        AppRun.backend();
        app = (ClientApp) RuntimeEnvironment.getApplication();
        // User and token are both cleared so every test begins logged out; signUp later fetches
        // and sets a fresh token itself.
        SessionManager.getInstance().setUser(null);
        SessionManager.getInstance().setToken(null);
        // Cleared so the latest-toast reads in this class see only toasts raised by the current
        // test.
        ShadowToast.reset();
    }

    // The role chosen at sign-up picks the side-menu tab.
    @Test
    public void signedUpOwnerSeesTheOwnerTab() throws Exception {
        signUp("13700000002", R.id.activity_register_step1_chezhu);
        // Set to false before MainActivity opens; the home screen then raises an alert, which the
        // test accepts through its positive button.
        app.saveYunXuDingWei(false);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        View menu = home.getSupportFragmentManager().findFragmentById(R.id.left_menu_fragment).getView();
        // The menu is opened so the menu fragment's views are on screen before the label is
        // polled.
        home.getSlidingMenu().showMenu();
        TextView publish = menu.findViewById(R.id.chezhu_shenfen_yanzheng_stauts);
        // The label changes only after an answer arrives, so idleUntil polls for it instead of
        // reading it once.
        assertTrue(AppRun.idleUntil(() -> "发布车辆".equals(publish.getText().toString())));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.chezhu_layout).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.zuke_layout).getVisibility());
    }

    // A user who signed up is logged in again at the next start.
    @Test
    public void signedUpUserIsLoggedInAgainAtTheNextStart() throws Exception {
        signUp("13700000003", R.id.activity_register_step1_zuke);
        // Only the user is cleared and the token is kept, so a user seen afterwards is one that
        // StartActivity's start-up set again.
        SessionManager.getInstance().setUser(null);
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(AppRun.idleUntil(() -> SessionManager.getInstance().getUser() != null));
        assertEquals("13700000003", SessionManager.getInstance().getUser().getPhone());
    }

    // Editing a car, the plate area opens the province/letter wheel.
    @Test
    public void editingACarChangesThePlateArea() throws Exception {
        String carId = ownerWithCar("13700000012");
        String token = SessionManager.getInstance().getToken();
        // Read back from the backend so the edit screen gets the car as stored, with the plate
        // 沪A11111 that ownerWithCar published.
        CarInfo car = carInfo(carId, token);
        CarInfoModifyActivity edit = AppRun.open(CarInfoModifyActivity.class,
                new Intent(app, CarInfoModifyActivity.class).putExtra("carinfo", car)).get();
        edit.findViewById(R.id.car_num_area).performClick();
        // Clicking the plate area must open a dialog; getLatestDialog returns null when none was
        // shown, which the next assertion reports.
        Dialog wheel = ShadowDialog.getLatestDialog();
        assertNotNull("no wheel opened", wheel);
        ((NumberPicker) wheel.findViewById(R.id.hour)).setValue(0);
        ((NumberPicker) wheel.findViewById(R.id.np_hour)).setValue(1);
        // With the two pickers set to 0 and 1, confirming the wheel writes the area 京B into the
        // hint.
        wheel.findViewById(R.id.sure).performClick();
        assertEquals("京B", ((TextView) edit.findViewById(R.id.car_num_area_hint)).getText().toString());
        edit.findViewById(R.id.submit).performClick();
        assertTrue(AppRun.idleUntil(edit::isFinishing));
        // The stored plate takes the new area 京B and keeps the digits 11111 from ownerWithCar's
        // 沪A11111, giving 京B11111.
        assertEquals("京B11111", carInfo(carId, token).getCarDetail().getCarPlateNo());
    }

    // The pickup-time screens (type 5) ask for the pickup time, in both copies.
    @Test
    public void pickupTimeScreensAskWhenToPickUp() throws Exception {
        // The filter screen is opened with scene id 100 as its extra.
        ShaixuanActivity filter = AppRun.open(ShaixuanActivity.class,
                new Intent(app, ShaixuanActivity.class).putExtra(ShaixuanActivity.SCENEID, 100)).get();
        filter.findViewById(R.id.activity_shaixuan_qucheshijian_time).performClick();
        // follow returns the activity that the filter screen started, so its title and date text
        // can be read.
        cn.teldevio.chesudi.activity.speedrent.TimeSelectActivity speed = AppRun.follow(filter,
                cn.teldevio.chesudi.activity.speedrent.TimeSelectActivity.class);
        assertEquals("取车时间", ((TextView) speed.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(((TextView) speed.findViewById(R.id.date_show)).getText().toString().endsWith("几点取车？"));

        // The second copy needs a real car, so an owner logs in and publishes one; its id and
        // stored info go into ZuCheRequest's extras.
        String carId = ownerWithCar("13700000019");
        ZuCheRequest request = AppRun.open(ZuCheRequest.class, new Intent(app, ZuCheRequest.class)
                .putExtra("carid", carId).putExtra("carInfo", carInfo(carId, SessionManager.getInstance().getToken())))
                .get();
        request.findViewById(R.id.get_car_time).performClick();
        cn.teldevio.chesudi.activity.singlerent.TimeSelectActivity single = AppRun.follow(request,
                cn.teldevio.chesudi.activity.singlerent.TimeSelectActivity.class);
        assertEquals("取车时间", ((TextView) single.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(((TextView) single.findViewById(R.id.date_show)).getText().toString().endsWith("几点取车？"));
    }

    /** Signs up through both sign-up screens with the role button given; returns once logged in. */
    private RegisterStep2Activity signUp(String phone, int roleButton) throws Exception {
        // A token is fetched with no auth token (null) and stored in both the session and the app
        // before the first screen opens.
        String token = AppRun.post("user/getToken", new JSONObject(), null).getString("result", "token");
        SessionManager.getInstance().setToken(token);
        app.saveToken(token);
        RegisterStep1Activity step1 = AppRun.open(RegisterStep1Activity.class,
                new Intent(app, RegisterStep1Activity.class).putExtra("type", "main")).get();
        // The role button decides whether the account is signed up as owner or renter, as the two
        // callers pass different buttons.
        step1.findViewById(roleButton).performClick();
        ((TextView) step1.findViewById(R.id.activity_register_step1_mobile)).setText(phone);
        step1.findViewById(R.id.activity_register_step1_next).performClick();
        // Waiting for step 1 to finish makes sure the next screen has been started before follow
        // looks for it.
        assertTrue(AppRun.idleUntil(step1::isFinishing));
        RegisterStep2Activity step2 = AppRun.follow(step1, RegisterStep2Activity.class);
        // The code is recorded by the backend once the request is handled, so it is polled per
        // phone number before it is typed in.
        assertTrue(AppRun.idleUntil(() -> Backend.smsCode(phone) != null));
        ((TextView) step2.findViewById(R.id.yzm)).setText(Backend.smsCode(phone));
        ((TextView) step2.findViewById(R.id.mima)).setText(PWD);
        step2.findViewById(R.id.activity_register_step2_next).performClick();
        // The final step only succeeds once SessionManager holds the new user, which is the point
        // where signUp returns.
        assertTrue(AppRun.idleUntil(() -> SessionManager.getInstance().getUser() != null));
        return step2;
    }

    /** An owner logged in with one published car (set up through the routes); returns its id. */
    private static String ownerWithCar(String phone) throws Exception {
        // Role "1" logs in as an owner, as the car is then published with this token.
        AppRun.login(phone, PWD, "1");
        // The car id is read from the result of the publish call and is what the callers later
        // pass to carInfo.
        return AppRun.post("car/releaseCarInfo", new JSONObject().put("name", "小蓝").put("carNumber", "沪A11111")
                .put("carType", 501).put("changespeedType", 1).put("address", "上海市黄浦区人民广场")
                .put("lat", 31.2304).put("lng", 121.4737).put("color", 1).put("age", 2),
                SessionManager.getInstance().getToken()).getString("result", "carId");
    }

    /**
     * Fetches the car with the given token and fills a fresh CarInfo from the result's carInfo
     * object.
     */
    private static CarInfo carInfo(String carId, String token) throws Exception {
        return AppRun.post("car/getCarInfo", new JSONObject().put("carId", carId), token)
                .getRFEntityObj("result", "carInfo", new CarInfo());
    }
}
