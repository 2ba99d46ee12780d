/*
 * Drives the owner's car screens under Robolectric against the stubbed backend, from publishing a
 * car to each dashboard setting. Each test logs in and sets up data by posting straight to the
 * backend with the session token, then steps through the screens. After that it reads the server's
 * copy back through car/getCarInfo. Requests are tracked by counting the loading dialogs that have
 * been shown: loads() and loading() feed answered(), which waits until the expected number of
 * requests has finished. Child screens opened for a result are built from the recorded intent by
 * child(), and Child.back() hands their result to the parent. A picker screen that a test does not
 * run is answered directly by pickerAnswers().
 */
package cn.teldevio.chesudi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.teldevio.chesudi.activity.carmanagement.ApointInstallActivity;
import cn.teldevio.chesudi.activity.carmanagement.CarAddActivity;
import cn.teldevio.chesudi.activity.carmanagement.CarInfoActivity;
import cn.teldevio.chesudi.activity.carmanagement.CarImageActivity;
import cn.teldevio.chesudi.activity.carmanagement.CarImageClingActivity;
import cn.teldevio.chesudi.activity.carmanagement.CarInfoDesActivity;
import cn.teldevio.chesudi.activity.carmanagement.CarInfoSelfDesActivity;
import cn.teldevio.chesudi.activity.carmanagement.CarInfoModifyActivity;
import cn.teldevio.chesudi.activity.carmanagement.RentDateSettingActivity;
import cn.teldevio.chesudi.entity.DiableDay;
import java.util.Calendar;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import cn.teldevio.chesudi.activity.carmanagement.CarInfoShowAndModifyActivity;
import cn.teldevio.chesudi.activity.carmanagement.CarListActivity;
import cn.teldevio.chesudi.activity.quickrent.CarTypeSelectActivity;
import cn.teldevio.chesudi.entity.CarInfo;
import cn.teldevio.chesudi.ui.ChezhuCitizenIdAuthActivity;
import cn.teldevio.chesudi.ui.DianZiWeiLanSettingActivity;
import cn.teldevio.chesudi.ui.DisplayCheliangShishiWeizhiActivity;
import android.os.SystemClock;
import android.view.MotionEvent;
import cn.teldevio.chesudi.ui.JiaocheDidianActivity;
import cn.teldevio.chesudi.ui.QuCheFangShi;
import cn.teldevio.chesudi.ui.YouFeiActivity;
import cn.teldevio.chesudi.ui.ZhuJinSetActivity;
import cn.teldevio.chesudi.entity.JiaocheDidian;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import cn.teldevio.chesudi.ui.QucheWeizhiActivity2;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.project.widget.RFLoadingDialog;
import cn.teldevio.stubs.backend.Backend;

/** Jobs J32–J39: the owner's cars, publishing, photos, description and the car dashboard. */
@RunWith(RobolectricTestRunner.class)
public class OwnerCarJobsTest {

    /**
     * Login phone for the owner account; the owner logs in with "1" as the third argument, and the
     * renter searches log in with "2".
     */
    private static final String OWNER = "13700000001";

    /**
     * Runs before every test, so AppRun.backend() has been called before any login or post below.
     */
    @Before
    public void setUp() {
        AppRun.backend();
    }

    // ---- helpers ----

    private static int loads() {
        // ShadowDialog keeps every dialog shown since the last reset, dismissed ones included, so
        // within a test this count only grows and works as a running tally of requests that showed
        // a loading circle.
        int n = 0;
        // Only RFLoadingDialog instances count; pickers and other dialogs shown by the screens are
        // ignored.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            n += d instanceof RFLoadingDialog ? 1 : 0;
        }
        return n;
    }

    private static boolean loading() {
        // True while any loading dialog is still up, meaning a request has started but its answer
        // has not been handled yet.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof RFLoadingDialog && d.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper until more requests with a loading circle were answered than before. */
    private static void answered(int before, int more) {
        // Both conditions are needed: the count alone passes as soon as a dialog appears, before
        // the response arrives, and !loading() alone passes before the request has even started.
        // Example: before 3 and more 2 waits until at least 5 loading dialogs have been shown and
        // none is showing; with more 0 it returns as soon as nothing is loading.
        assertTrue(AppRun.idleUntil(() -> loads() >= before + more && !loading()));
    }

    /** Clicks a view and waits for the one request it makes. */
    private static void clickAndWait(Activity a, int id) {
        // The count is taken before the click so the dialog that the click opens is counted as
        // new.
        int before = loads();
        a.findViewById(id).performClick();
        answered(before, 1);
    }

    /**
     * Works for EditText too, since EditText is a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String toast() {
        // Gives null instead of failing when no toast was shown, so the caller's assertEquals
        // reports the mismatch; only the most recent toast is seen, so each check must follow the
        // action that shows it.
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : ShadowToast.getTextOfLatestToast();
    }

    /** The screen the given one started for a result, started as the system would. */
    private static <T extends Activity> Child<T> child(Activity from, Class<T> type, int requests) {
        // Taking the record consumes it, so a later call sees the next start-for-result, not this
        // one.
        IntentForResult ifr = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull("nothing started for a result", ifr);
        assertEquals(type.getName(), ifr.intent.getComponent().getClassName());
        int before = loads();
        // The child is built from the recorded intent so its extras arrive as the parent sent
        // them; setup() runs create, start and resume, and visible() attaches the window so clicks
        // reach the views.
        T a = Robolectric.buildActivity(type, ifr.intent).setup().visible().get();
        // requests is how many loading requests the child makes while opening; 0 only waits until
        // no loading dialog is up.
        answered(before, requests);
        return new Child<>(from, ifr, a);
    }

    /**
     * Keeps the parent, the start record and the built child together; receiveResult matches the
     * result to the parent's request through the recorded intent, so the record must be the one
     * the parent made.
     */
    private static final class Child<T extends Activity> {
        final Activity from;
        final IntentForResult started;
        final T screen;

        Child(Activity from, IntentForResult started, T screen) {
            this.from = from;
            this.started = started;
            this.screen = screen;
        }

        /** Hands the child's result to the screen that started it. */
        void back() {
            // The child must have called finish() itself, so a screen that saves but stays open
            // fails here instead of passing on a result it never sent.
            assertTrue(screen.isFinishing());
            // Delivers the child's own result code and data to the parent's onActivityResult, as
            // the system does when a child finishes.
            shadowOf(from).receiveResult(started.intent, shadowOf(screen).getResultCode(),
                    shadowOf(screen).getResultIntent());
        }

        /** Answers for a picker screen this test does not run (another job's screen). */
        void answer(int code, Intent data) {
            // Delivers any code and data without building the child screen.
            shadowOf(from).receiveResult(started.intent, code, data);
        }
    }

    /** The answer of a picker started for a result that this test does not open. */
    private static void pickerAnswers(Activity from, Class<?> type, Intent data) {
        // Consumes the next start-for-result of the given screen, checks that the expected picker
        // class was started, and replies RESULT_OK with the data, so the picker itself is never
        // created.
        IntentForResult ifr = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), ifr.intent.getComponent().getClassName());
        shadowOf(from).receiveResult(ifr.intent, Activity.RESULT_OK, data);
    }

    /**
     * The coordinates go in as String extras, so 31.2286 is sent as "31.2286".
     */
    private static Intent place(String address, double lat, double lng) {
        return new Intent().putExtra("address", address).putExtra("lat", String.valueOf(lat))
                .putExtra("lng", String.valueOf(lng));
    }

    private static String token() {
        // Valid only after AppRun.login; direct posts made with it act as whoever logged in last.
        return SessionManager.getInstance().getToken();
    }

    /** An owner with one published car; returns its id. */
    private static String ownerWithCar(String phone, String plate) throws Exception {
        // Publishes through the API instead of the screens. The dashboard tests expect these
        // values back: carType 501 shows as the brand string checked in j37, changespeedType 1 as
        // the automatic gearbox label, and age 2 as two years.
        AppRun.login(phone, "secret1", "1");
        return AppRun.post("car/releaseCarInfo", new JSONObject().put("name", "小蓝").put("carNumber", plate)
                .put("carType", 501).put("changespeedType", 1).put("address", "上海市黄浦区人民广场")
                .put("lat", 31.2304).put("lng", 121.4737).put("color", 1).put("age", 2), token())
                .getString("result", "carId");
    }

    private static CarInfo carInfo(String carId) throws Exception {
        // Reads the server's copy of the car, independent of what any screen shows, and maps
        // result.carInfo onto a new CarInfo.
        return AppRun.post("car/getCarInfo", new JSONObject().put("carId", carId), token())
                .getRFEntityObj("result", "carInfo", new CarInfo());
    }

    /** My cars, then the car at the position: the dashboard, loaded. */
    private static CarInfoShowAndModifyActivity dashboard(int position) {
        // The list makes one loading request on opening; it is waited for before any row is read
        // so the adapter is filled.
        int before = loads();
        CarListActivity list = AppRun.open(CarListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CarListActivity.class)).get();
        answered(before, 1);
        ListView lv = list.findViewById(R.id.car_type_list);
        // The row view comes straight from the adapter and the position doubles as the item id.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
        // The count is taken again because the dashboard's own load is a separate request from the
        // list's.
        before = loads();
        CarInfoShowAndModifyActivity d = AppRun.follow(list, CarInfoShowAndModifyActivity.class);
        answered(before, 1);
        return d;
    }

    // ---- jobs ----

    @Test
    public void j32_myCars() throws Exception {
        // The helper logs in, so the second car is posted with the same owner's token.
        ownerWithCar(OWNER, "沪A11111");
        AppRun.post("car/releaseCarInfo", new JSONObject().put("name", "小白").put("carNumber", "沪B22222")
                .put("carType", 601).put("changespeedType", 0).put("address", "上海市徐汇区徐家汇")
                .put("lat", 31.195).put("lng", 121.437).put("color", 2).put("age", 1), token());
        int before = loads();
        CarListActivity list = AppRun.open(CarListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CarListActivity.class)).get();
        answered(before, 1);
        ListView lv = list.findViewById(R.id.car_type_list);
        // Exactly the two cars posted; rows come back in publishing order.
        assertEquals(2, lv.getAdapter().getCount());
        // A null convertView makes the adapter build a fresh row, whose texts AppRun.texts
        // collects in order.
        List<String> first = AppRun.texts(lv.getAdapter().getView(0, null, lv));
        List<String> second = AppRun.texts(lv.getAdapter().getView(1, null, lv));
        assertEquals(List.of("大众 朗逸", "沪A11111"), first);
        assertEquals(List.of("丰田 卡罗拉", "沪B22222"), second);
    }

    @Test
    public void myCarsEmpty() throws Exception {
        // Logged in with no car published, so the list's one request returns nothing and the
        // screen answers with the empty-list toast.
        AppRun.login(OWNER, "secret1", "1");
        int before = loads();
        AppRun.open(CarListActivity.class, new Intent(RuntimeEnvironment.getApplication(), CarListActivity.class));
        answered(before, 1);
        assertEquals("您还没有发布车辆", toast());
    }

    @Test
    public void j33_publishCar() throws Exception {
        AppRun.login(OWNER, "secret1", "1");
        int before = loads();
        CarListActivity list = AppRun.open(CarListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CarListActivity.class)).get();
        answered(before, 1);
        list.findViewById(R.id.search_layout).performClick();
        CarAddActivity add = AppRun.follow(list, CarAddActivity.class);

        // Each entry is the toast expected when submitting with every earlier field filled. The
        // loop submits, checks the toast, then fills exactly that field, so the next submit
        // reaches the next check: nickname, plate, brand, age, colour, gearbox, then hand-over
        // address.
        String[][] steps = {{"请输入昵称"}, {"请填写车牌号"}, {"请选择车辆品牌"}, {"请选择车龄"}, {"请选择车辆颜色"},
                {"请选择变速箱"}, {"请设置交车地址"}};
        for (int i = 0; i < steps.length; i++) {
            add.findViewById(R.id.submit).performClick();
            assertEquals(steps[i][0], toast());
            switch (i) {
                case 0:
                    ((EditText) add.findViewById(R.id.name_nikk)).setText("小蓝");
                    break;
                case 1:
                    ((EditText) add.findViewById(R.id.car_num_digital)).setText("12345");
                    break;
                case 2:
                    add.findViewById(R.id.car_type_click_area).performClick();
                    pickerAnswers(add, CarTypeSelectActivity.class,
                            new Intent().putExtra("typeId", "501").putExtra("typeName", "大众 朗逸"));
                    break;
                case 3:
                    // The age wheel's index is the years minus one: index 2 shows and saves 3
                    // years, as asserted below.
                    pick(add, R.id.car_age_click_area, 2);
                    break;
                case 4:
                    pick(add, R.id.car_color_click_area, 0);
                    break;
                case 5:
                    // Gearbox index 1 shows the automatic label and saves changeSpeedType 1; index
                    // 0 gives the manual label and 0, as in j37.
                    pick(add, R.id.car_awt_click_area, 1);
                    break;
                default:
                    // Last step, index 6: the hand-over address, answered as if the map picker
                    // returned a place.
                    add.findViewById(R.id.car_location_click_area).performClick();
                    pickerAnswers(add, QucheWeizhiActivity2.class, place("上海市静安区南京西路", 31.2286, 121.4554));
            }
        }
        assertEquals("大众 朗逸", text(add, R.id.car_type_show));
        assertEquals("3年", text(add, R.id.car_age_show));
        assertEquals("自动挡", text(add, R.id.car_awt_show));
        assertEquals("上海市静安区南京西路", text(add, R.id.car_location_show));
        // The validated submit is the only request here; the screen then shows its message in its
        // own text view, not as a toast.
        clickAndWait(add, R.id.submit);
        assertEquals("您的车辆信息已经提交，\n只需验证身份证就能正式对外发布", text(add, R.id.toast_show));
        // The ID check screen follows only after a delay, so two seconds are let pass before
        // following it.
        AppRun.wait(Duration.ofSeconds(2));
        ChezhuCitizenIdAuthActivity check = AppRun.follow(add, ChezhuCitizenIdAuthActivity.class);
        // The new car's id travels to the ID check screen as the "carId" extra and is used below
        // to read the saved car.
        String carId = check.getIntent().getStringExtra("carId");
        assertTrue(add.isFinishing());

        CarInfo car = carInfo(carId);
        // The saved plate joins the default prefix and the typed "12345".
        assertEquals("沪A12345", car.getCarDetail().getCarPlateNo());
        assertEquals(3, car.getCarDetail().carAge);
        assertEquals(1, car.getCarDetail().changeSpeedType);

        // in my cars
        before = loads();
        list = AppRun.open(CarListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CarListActivity.class)).get();
        answered(before, 1);
        ListView lv = list.findViewById(R.id.car_type_list);
        assertEquals(List.of("大众 朗逸", "沪A12345"), AppRun.texts(lv.getAdapter().getView(0, null, lv)));

        // in a renter's search near the hand-over point
        AppRun.login("13800000009", "secret1", "2");
        // The renter searches close to the hand-over point chosen above (31.2286, 121.4554) on
        // page 0.
        RFResponse found = AppRun.post("car/getSearchList", new JSONObject().put("lat", 31.23).put("lng", 121.45)
                .put("cityId", "1").put("page", 0), token());
        // The search is matched on the quoted pair "carId":"<id>" in the JSON text, so an id that
        // merely contains this one as a prefix does not count.
        assertTrue(found.getJsonData().toString().contains("\"carId\":\"" + carId + "\""));
    }

    /** Opens a wheel dialog of the publish screen, turns it to the index and confirms. */
    private static void pick(Activity a, int area, int index) {
        // The wheel dialog must be the latest dialog shown by the click. NumberPicker.setValue
        // does not call the change listener, so this works only where the screen reads the wheel's
        // value when sure is pressed.
        a.findViewById(area).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((android.widget.NumberPicker) d.findViewById(R.id.np_hour)).setValue(index);
        d.findViewById(R.id.sure).performClick();
    }

    @Test
    public void j36_dashboard() throws Exception {
        String carId = ownerWithCar(OWNER, "沪A11111");
        CarInfoShowAndModifyActivity d = dashboard(0);
        // The title shows the plate, and the car line joins plate and brand with a slash.
        assertEquals("沪A11111", text(d, R.id.tv_middle));
        assertEquals("沪A11111/大众 朗逸", text(d, R.id.tv_car_msg));
        // Values loaded from the server show without decimals; values handed back by the rent
        // screen show with ".0", as the next check shows.
        assertEquals("130元/天\t16元/小时", text(d, R.id.tv_zujin));

        // daily rent; the hourly rent follows (a day is 8 hours)
        d.findViewById(R.id.layout_zhujin).performClick();
        // The rent screen opens without a loading request.
        Child<ZhuJinSetActivity> rent = child(d, ZhuJinSetActivity.class, 0);
        EditText day = rent.screen.findViewById(R.id.tv_zujin_day);
        day.requestFocus();
        // A lone dot is typed first as an edge case; the later "200" must still give a clean
        // hourly value.
        day.setText(".");
        day.setText("200");
        // 200 per day over 8 hours gives 25 per hour; the regex strips a trailing ".0" or ".00",
        // so "25.0" and "25" both pass.
        assertEquals("25", text(rent.screen, R.id.tv_zujin_hour).replaceAll("\\.0+$", ""));
        clickAndWait(rent.screen, R.id.tv_right);
        rent.back();
        // The dashboard takes the numbers from the returned result, formatted as doubles: 200.0
        // and 25.0.
        assertEquals("200.0元/天\t25.0元/小时", text(d, R.id.tv_zujin));

        // fuel type and use
        d.findViewById(R.id.layout_youfei).performClick();
        Child<YouFeiActivity> fuel = child(d, YouFeiActivity.class, 0);
        // The suggested consumption is filled in after opening, so the test waits until loading is
        // over and that text holds a digit.
        assertTrue(AppRun.idleUntil(() -> !loading() && text(fuel.screen, R.id.tv_jianyi_youhao).matches(".*\\d.*")));
        ((EditText) fuel.screen.findViewById(R.id.editText_youhao)).setText(".");
        fuel.screen.findViewById(R.id.check95).performClick();
        clickAndWait(fuel.screen, R.id.tv_right);
        fuel.back();
        // Only the unit is checked, since the per-kilometre figure depends on the suggested
        // consumption.
        assertTrue(text(d, R.id.tv_youfei).endsWith("元/公里"));

        // pick-up mode
        d.findViewById(R.id.layout_takecar_way).performClick();
        Child<QuCheFangShi> mode = child(d, QuCheFangShi.class, 0);
        // Tapping the self pick-up row saves at once with one request and closes the screen; the
        // server then holds getCarType 0.
        clickAndWait(mode.screen, R.id.layout_zizhu_quche);
        mode.back();
        assertEquals("自助取车", text(d, R.id.tv_quche_fangshi));

        // hand-over addresses: up to 5, one of them the default
        d.findViewById(R.id.layout_location).performClick();
        // The addresses screen loads its list with one request; the published car already has one
        // address, so four additions reach the limit of five.
        Child<JiaocheDidianActivity> places = child(d, JiaocheDidianActivity.class, 1);
        ListView lv = ((com.handmark.pulltorefresh.library.PullToRefreshListView)
                places.screen.findViewById(R.id.activity_jiaoche_didian_listview)).getRefreshableView();
        for (int i = 1; i <= 4; i++) {
            places.screen.findViewById(R.id.activity_jiaoche_didian_tianjia).performClick();
            int before = loads();
            // Each new place is offset by 0.01 degrees per step: i = 1 gives 31.21, 121.41 and i =
            // 4 gives 31.24, 121.44. Each addition makes two loading requests.
            pickerAnswers(places.screen, QucheWeizhiActivity2.class, place("上海市地点" + i, 31.20 + i / 100.0, 121.40 + i / 100.0));
            answered(before, 2);
            assertEquals("交车地点添加成功", toast());
        }
        places.screen.findViewById(R.id.activity_jiaoche_didian_tianjia).performClick();
        // The sixth address is refused with a toast before any picker opens.
        assertEquals("不能设置超过5个交车地址", toast());
        // The next start-for-result on record names the dashboard class, not the place picker, so
        // the refused tap opened no picker.
        assertEquals(CarInfoShowAndModifyActivity.class.getName(),
                shadowOf(places.screen).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // The pull-to-refresh list counts its header and footer views in the adapter, so they are
        // added to the five rows.
        assertEquals(5 + lv.getHeaderViewsCount() + lv.getFooterViewsCount(), lv.getAdapter().getCount());
        // Rows after the headers run: the published address, then places 1 to 4, so offset 4 is
        // the last one added, "上海市地点4".
        View row = lv.getAdapter().getView(lv.getHeaderViewsCount() + 4, null, lv);
        int before = loads();
        row.findViewById(R.id.item_jiaoche_didian_default).performClick();
        // Setting the default makes two loading requests.
        answered(before, 2);
        assertEquals("默认交车地点设置完成", toast());
        // The title's back button finishes the screen, which back() requires before passing the
        // result.
        places.screen.findViewById(R.id.include_title_back).performClick();
        places.back();
        assertEquals("上海市地点4", text(d, R.id.tv_address));

        // the fence: on (50 km by default), then off
        clickAndWait(d, R.id.switch_weilan_onoff);
        assertEquals("修改成功", toast());
        assertEquals(View.VISIBLE, d.findViewById(R.id.set_weilan_guard).getVisibility());
        assertEquals("50公里", text(d, R.id.set_weilan_guard1));
        CarInfo saved = carInfo(carId);
        assertEquals(1, saved.getLocation().electronicFenceStatus);
        clickAndWait(d, R.id.switch_weilan_onoff);
        // Turning the fence off hides the radius entry as INVISIBLE, not GONE, so it keeps its
        // place in the layout.
        assertEquals(View.INVISIBLE, d.findViewById(R.id.set_weilan_guard).getVisibility());

        // what the server now holds, as a reopened dashboard shows it
        saved = carInfo(carId);
        assertEquals(0, saved.getLocation().electronicFenceStatus);
        assertEquals(2, saved.getGas().getGasType());
        assertEquals(0, saved.getGetCarType());
        CarInfoShowAndModifyActivity again = dashboard(0);
        // After reloading from the server the rent shows whole numbers, unlike the "200.0" shown
        // from the returned result.
        assertEquals("200元/天\t25元/小时", text(again, R.id.tv_zujin));
        assertEquals("自助取车", text(again, R.id.tv_quche_fangshi));
        assertEquals("上海市地点4", text(again, R.id.tv_address));
        // No box has been booked, so the install prompt shows and the live-position entry is GONE.
        assertEquals(View.VISIBLE, again.findViewById(R.id.warn_to_install_layout).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.cheliangguanli_shishiweizhi).getVisibility());
    }

    @Test
    public void j36_livePositionWithSmartBox() throws Exception {
        String carId = ownerWithCar(OWNER, "沪A11111");
        // a box booked for a time now past counts as fitted
        AppRun.post("car/carInstall", new JSONObject().put("carId", carId).put("time", "2020-01-01 10:00")
                .put("address", "上海市黄浦区人民广场").put("lat", 31.2304).put("lng", 121.4737), token());
        CarInfoShowAndModifyActivity d = dashboard(0);
        assertEquals(View.VISIBLE, d.findViewById(R.id.cheliangguanli_shishiweizhi).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.warn_to_install_layout).getVisibility());
        int before = loads();
        d.findViewById(R.id.cheliangguanli_shishiweizhi).performClick();
        DisplayCheliangShishiWeizhiActivity map = AppRun.follow(d, DisplayCheliangShishiWeizhiActivity.class);
        answered(before, 1);
        // The booked address must appear somewhere in the map screen's view tree.
        assertTrue(AppRun.texts(map.getWindow().getDecorView()).contains("上海市黄浦区人民广场"));
        BaiduMap baidu = ((MapView) map.findViewById(R.id.map)).getMap();
        // The first overlay is the car's marker, placed at the booking coordinates to within 1e-6
        // degrees.
        Marker car = (Marker) baidu.getOverlays().get(0);
        assertEquals(31.2304, car.getPosition().latitude, 1e-6);
        assertEquals(121.4737, car.getPosition().longitude, 1e-6);
    }

    @Test
    public void j37_registrationDetails() throws Exception {
        String carId = ownerWithCar(OWNER, "沪A11111");
        CarInfoShowAndModifyActivity d = dashboard(0);
        d.findViewById(R.id.layout_car_msg).performClick();
        CarInfoActivity info = AppRun.follow(d, CarInfoActivity.class);
        assertEquals("沪A11111", text(info, R.id.car_num));
        assertEquals("大众 朗逸", text(info, R.id.car_type));
        assertEquals("自动挡", text(info, R.id.car_biansu));
        assertEquals("2年", text(info, R.id.car_age));
        // The edit entry is visible for this car and opens the modify screen below.
        assertEquals(View.VISIBLE, info.findViewById(R.id.tv_quanxuan).getVisibility());

        info.findViewById(R.id.tv_quanxuan).performClick();
        Child<CarInfoModifyActivity> edit = child(info, CarInfoModifyActivity.class, 0);
        // The modify screen splits the plate into its prefix and digits.
        assertEquals("沪A", text(edit.screen, R.id.car_num_area_hint));
        assertEquals("11111", text(edit.screen, R.id.car_num_digital));
        ((TextView) edit.screen.findViewById(R.id.car_num_digital)).setText("");
        edit.screen.findViewById(R.id.submit).performClick();
        assertEquals("请输入车牌号", toast());
        ((TextView) edit.screen.findViewById(R.id.car_num_digital)).setText("99999");
        pick(edit.screen, R.id.car_awt_click_area, 0);
        // Gearbox index 0 is manual; age index 4 is 5 years, since the index is the years minus
        // one.
        pick(edit.screen, R.id.car_age_click_area, 4);
        edit.screen.findViewById(R.id.car_type_click_area).performClick();
        pickerAnswers(edit.screen, CarTypeSelectActivity.class,
                new Intent().putExtra("typeId", "601").putExtra("typeName", "丰田 卡罗拉"));
        clickAndWait(edit.screen, R.id.submit);
        assertEquals("修改成功", toast());
        edit.back();
        // The details screen shows the edits from the returned result; the server copy is checked
        // next.
        assertEquals("沪A99999", text(info, R.id.car_num));
        assertEquals("丰田 卡罗拉", text(info, R.id.car_type));
        assertEquals("手动档", text(info, R.id.car_biansu));
        assertEquals("5年", text(info, R.id.car_age));

        CarInfo saved = carInfo(carId);
        assertEquals("沪A99999", saved.getCarDetail().getCarPlateNo());
        assertEquals(601, saved.getCarDetail().carTypeId);
        assertEquals(0, saved.getCarDetail().changeSpeedType);
        assertEquals(5, saved.getCarDetail().carAge);
    }

    @Test
    public void j38_bookSmartBox() throws Exception {
        String carId = ownerWithCar(OWNER, "沪A11111");
        CarInfoShowAndModifyActivity d = dashboard(0);
        assertEquals("安装智能盒能随时定位爱车位置，记录行车", text(d, R.id.warn_des));
        d.findViewById(R.id.appoint_to_install).performClick();
        ApointInstallActivity book = AppRun.follow(d, ApointInstallActivity.class);
        // The booking screen receives the car id under the "car_id" extra.
        assertEquals(carId, book.getIntent().getStringExtra("car_id"));

        // Submitting with the default time is refused as too early.
        book.findViewById(R.id.submit).performClick();
        assertEquals("预约时间太早了，请重新选择时间", toast());

        // tomorrow, same hour: the user turns the date wheel one step on and confirms
        book.findViewById(R.id.apoint_time).performClick();
        android.app.AlertDialog when = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        AppRun.idleUntil(when::isShowing);
        android.widget.NumberPicker date = when.findViewById(R.id.np_date);
        // setValue would not notify the dialog's listener, so NumberPicker's private
        // setValueInternal is called with notify true, which moves the date wheel one step the way
        // a scroll would.
        ReflectionHelpers.callInstanceMethod(android.widget.NumberPicker.class, date, "setValueInternal",
                ClassParameter.from(int.class, date.getValue() + 1), ClassParameter.from(boolean.class, true));
        when.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idleUntil(() -> !when.isShowing());
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // Calendar.MONTH counts from 0, hence the +1; both parts are zero-padded to two digits.
        assertEquals(String.format("%02d-%02d", tomorrow.get(Calendar.MONTH) + 1, tomorrow.get(Calendar.DATE)),
                text(book, R.id.date_day));

        book.findViewById(R.id.submit).performClick();
        assertEquals("请选择所在区域", toast());
        // Index 0 of the area wheel is the city shown as "上海"; the backend stub records that
        // choice as area "1".
        pick(book, R.id.car_type_click_area, 0);
        assertEquals("上海", text(book, R.id.car_type_show));
        book.findViewById(R.id.submit).performClick();
        assertEquals("请填写详细地址", toast());
        book.findViewById(R.id.appoint_to_location).performClick();
        pickerAnswers(book, QucheWeizhiActivity2.class, place("上海市黄浦区人民广场", 31.2304, 121.4737));
        clickAndWait(book, R.id.submit);
        // A complete booking sends one request and closes the screen.
        assertTrue(book.isFinishing());
        assertEquals("1", Backend.installArea(carId));

        CarInfoShowAndModifyActivity again = dashboard(0);
        assertEquals("智能盒已提交预约安装，请等待师傅上门", text(again, R.id.warn_des));
        assertEquals(View.GONE, again.findViewById(R.id.appoint_to_install).getVisibility());
        // After booking, the dashboard shows the waiting message, hides the booking button, and
        // the server reports workStatus 2.
        assertEquals(2, carInfo(carId).licenseUrlAndStatus.workStatus);
    }

    @Test
    public void j39_daysNotForRent() throws Exception {
        String carId = ownerWithCar(OWNER, "沪A11111");
        CarInfoShowAndModifyActivity d = dashboard(0);
        android.widget.GridView week = d.findViewById(R.id.gv_date);
        // Tapping the first cell of the week grid opens the day-setting screen.
        week.performItemClick(week.getAdapter().getView(0, null, week), 0, 0);
        Child<RentDateSettingActivity> days = child(d, RentDateSettingActivity.class, 0);
        days.screen.findViewById(R.id.llo_sat).performClick();
        // Saturday is chosen, then one request saves it.
        clickAndWait(days.screen, R.id.tv_quanxuan);
        assertEquals("修改成功", toast());
        days.back();

        List<DiableDay> off = carInfo(carId).getDiableDay();
        assertFalse(off.isEmpty());
        for (DiableDay day : off) {
            Calendar c = Calendar.getInstance();
            // The range starts are seconds since the epoch held as strings, hence the ×1000; each
            // one must fall on a Saturday in the default time zone.
            c.setTimeInMillis(Long.parseLong(day.getFrom()) * 1000);
            assertEquals(Calendar.SATURDAY, c.get(Calendar.DAY_OF_WEEK));
        }
        // renters searching for that Saturday no longer find the car
        long from = Long.parseLong(off.get(0).getFrom());
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
        AppRun.login("13800000009", "secret1", "2");
        String found = AppRun.post("car/getSearchList", new JSONObject().put("lat", 31.23).put("lng", 121.47)
                .put("startTime", f.format(new java.util.Date((from + 10 * 3600) * 1000)))
                .put("endTime", f.format(new java.util.Date((from + 20 * 3600) * 1000))).put("page", 0), token())
                .getJsonData().toString();
        // The car must be missing from the renter's results for that window.
        assertFalse(found.contains("\"carId\":\"" + carId + "\""));
    }

    @Test
    public void j35_description() throws Exception {
        String carId = ownerWithCar(OWNER, "沪A11111");
        CarInfoShowAndModifyActivity d = dashboard(0);

        // from templates: page 2 offers the colour words
        d.findViewById(R.id.layout_miaoshu).performClick();
        Child<CarInfoDesActivity> des = child(d, CarInfoDesActivity.class, 0);
        // The text the template screen starts with; the built description must begin with it and
        // be longer.
        String greeting = text(des.screen, R.id.info_des);
        android.support.v4.view.ViewPager pager = des.screen.findViewById(R.id.loopViewPager);
        // The page switches without animation, and idleUntil with a constant true just lets queued
        // main-looper work run once.
        pager.setCurrentItem(1, false);
        AppRun.idleUntil(() -> true);
        View page2 = null;
        for (android.support.v4.app.Fragment f : des.screen.getSupportFragmentManager().getFragments()) {
            // The fragment whose private posi field is 2 holds the second page's view; the field
            // is read by reflection and cast from Object.
            if ((Integer) ReflectionHelpers.getField(f, "posi") == 2) {
                page2 = f.getView();
            }
        }
        page2.findViewById(R.id.get_car_des).performClick();
        // Uses the Dialog overload: the word dialog is already open, so only the wheel is turned
        // and confirmed.
        pick(ShadowDialog.getLatestDialog(), 1);
        String built = text(des.screen, R.id.info_des);
        assertTrue(built.startsWith(greeting) && built.length() > greeting.length());
        int before = loads();
        // backS submits the description, as the screen's back action does, and makes one request.
        des.screen.backS(null);
        answered(before, 1);
        assertEquals("车辆描述 提交成功", toast());
        des.back();
        assertEquals(built, text(d, R.id.tv_miaoshu));
        // The server stores the description with every CR and LF removed, while the dashboard
        // keeps the line breaks.
        assertEquals(built.replaceAll("\r|\n", ""), carInfo(carId).carDescCheck);

        // free text, reached from the template screen
        d.findViewById(R.id.layout_miaoshu).performClick();
        Child<CarInfoDesActivity> des2 = child(d, CarInfoDesActivity.class, 0);
        // The edit entry on the template screen opens the free-text screen for a result.
        des2.screen.findViewById(R.id.tv_quanxuan).performClick();
        Child<CarInfoSelfDesActivity> self = child(des2.screen, CarInfoSelfDesActivity.class, 0);
        EditText edit = self.screen.findViewById(R.id.self_des);
        // the user taps the field (Robolectric's activity keeps its own record of the focused view)
        edit.requestFocus();
        shadowOf(self.screen).setCurrentFocus(edit);
        // Submitting the empty field is refused with a toast and makes no request.
        self.screen.findViewById(R.id.iv_ding).performClick();
        assertEquals("请输入爱车描述", toast());
        edit.setText("车况很好，\n内饰干净");
        clickAndWait(self.screen, R.id.iv_ding);
        assertEquals("车辆描述 提交成功", toast());
        // Results are passed back in order, free-text first and then the template screen, so the
        // text reaches the dashboard through the template screen's result.
        self.back();
        des2.back();
        assertEquals("车况很好，\n内饰干净", text(d, R.id.tv_miaoshu));
        CarInfo saved = carInfo(carId);
        assertEquals("车况很好，内饰干净", saved.carDescCheck);
    }

    /** Turns the wheel of a word dialog to the index and confirms. */
    private static void pick(Dialog d, int index) {
        ((android.widget.NumberPicker) d.findViewById(R.id.np_hour)).setValue(index);
        // Confirms the turned wheel with the dialog's sure button.
        d.findViewById(R.id.sure).performClick();
    }

    @Test
    public void j34_carPhotos() throws Exception {
        AppRun.login(OWNER, "secret1", "1");
        // The publish screen is opened directly, without the car list.
        CarAddActivity add = AppRun.open(CarAddActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CarAddActivity.class)).get();
        add.findViewById(R.id.car_image_click_area).performClick();
        Child<CarImageActivity> photos = child(add, CarImageActivity.class, 0);

        // main photo: camera, then the crop screen, then the upload
        photos.screen.findViewById(R.id.left_content).performClick();
        // Uses the camera helper from the verification tests.
        VerificationJobsTest.takePhoto(photos.screen);
        Child<CarImageClingActivity> crop = child(photos.screen, CarImageClingActivity.class, 0);
        crop.screen.findViewById(R.id.sure).performClick();
        // The crop screen finishes on its own after sure is pressed, so the test waits for that.
        assertTrue(AppRun.idleUntil(crop.screen::isFinishing));
        // The crop's result names the cropped file; only its bounds are decoded, not its pixels.
        String clip = shadowOf(crop.screen).getResultIntent().getStringExtra("clippath");
        android.graphics.BitmapFactory.Options o = new android.graphics.BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(clip, o);
        // The crop has a 3:2 shape with integer division: a width of 600 needs a height of 400,
        // and so does a width of 601.
        assertEquals(o.outWidth / 3 * 2, o.outHeight);
        crop.back();
        TextView state = photos.screen.findViewById(R.id.left_status);
        // The status turns to awaiting review once the upload is done.
        assertTrue(AppRun.idleUntil(() -> "等待审核".equals(state.getText().toString())));

        // a second slot while nothing uploads
        gridClick(photos.screen, 0);
        VerificationJobsTest.takePhoto(photos.screen);
        Child<CarImageClingActivity> crop2 = child(photos.screen, CarImageClingActivity.class, 0);
        crop2.screen.findViewById(R.id.sure).performClick();
        assertTrue(AppRun.idleUntil(crop2.screen::isFinishing));
        crop2.back();
        android.widget.GridView grid = photos.screen.findViewById(R.id.grid_view);
        // The first grid cell shows the awaiting-review status once its upload is done.
        assertTrue(AppRun.idleUntil(() -> AppRun.texts(grid.getAdapter().getView(0, null, grid)).contains("等待审核")));

        // Back finishes the photo screen, which back() requires before returning its result to the
        // publish screen.
        photos.screen.onBackPressed();
        photos.back();

        // the photos go with the published car
        ((EditText) add.findViewById(R.id.name_nikk)).setText("小蓝");
        ((EditText) add.findViewById(R.id.car_num_digital)).setText("12345");
        add.findViewById(R.id.car_type_click_area).performClick();
        pickerAnswers(add, CarTypeSelectActivity.class, new Intent().putExtra("typeId", "501").putExtra("typeName", "大众 朗逸"));
        // Each wheel stays at index 0: one year, the first colour, manual gearbox.
        pick(add, R.id.car_age_click_area, 0);
        pick(add, R.id.car_color_click_area, 0);
        pick(add, R.id.car_awt_click_area, 0);
        add.findViewById(R.id.car_location_click_area).performClick();
        pickerAnswers(add, QucheWeizhiActivity2.class, place("上海市静安区南京西路", 31.2286, 121.4554));
        clickAndWait(add, R.id.submit);
        AppRun.wait(Duration.ofSeconds(2));
        String carId = AppRun.follow(add, ChezhuCitizenIdAuthActivity.class).getIntent().getStringExtra("carId");
        CarInfo car = carInfo(carId);
        // Both photos are saved with the car, and its main image comes back as a URL.
        assertEquals(2, car.getCarDetail().getCarPhoto().length);
        assertTrue(car.getCarImage().startsWith("http"));

        // and show in the dashboard's pager, whose photo opens the editor with the slots filled
        CarInfoShowAndModifyActivity d = dashboard(0);
        android.support.v4.view.ViewPager pager = d.findViewById(R.id.pager);
        // The dashboard's pager has one page per photo.
        assertEquals(2, pager.getAdapter().getCount());
    }

    private static void gridClick(CarImageActivity a, int position) {
        // Clicks the grid cell at the position, using a fresh adapter view and the position as the
        // id.
        android.widget.GridView grid = a.findViewById(R.id.grid_view);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    @Test
    public void j36_fenceRadius() throws Exception {
        String carId = ownerWithCar(OWNER, "沪A11111");
        CarInfoShowAndModifyActivity d = dashboard(0);
        // The fence is switched on first, so the radius entry is visible and can be tapped.
        clickAndWait(d, R.id.switch_weilan_onoff);
        d.findViewById(R.id.set_weilan_guard).performClick();
        Child<DianZiWeiLanSettingActivity> fence = child(d, DianZiWeiLanSettingActivity.class, 0);
        fence.screen.findViewById(R.id.i_know).performClick();
        // The i_know button is pressed first, then queued looper work runs so the radius label is
        // filled.
        AppRun.idleUntil(() -> true);
        // Non-digits are stripped from the label, leaving the number of km, 50 by default.
        assertEquals("50", text(fence.screen, R.id.mile_show).replaceAll("\\D", ""));

        // drag the circle outwards: the radius grows
        View map = fence.screen.findViewById(R.id.map_layout_self);
        // The drag goes across the middle of the map from x = 10 to 200 in steps of 10, with event
        // times offset by x so the moves arrive in order, and ends at 300 ms.
        long t = SystemClock.uptimeMillis();
        float y = map.getHeight() / 2f;
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int x = 20; x <= 200; x += 10) {
            map.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 200, y, 0));
        AppRun.idleUntil(() -> true);
        String km = text(fence.screen, R.id.mile_show).replaceAll("\\D", "");
        // Only a change from 50 is asserted, not its direction.
        assertFalse("50".equals(km));

        fence.screen.findViewById(R.id.tv_sure).performClick();
        // The count is taken before back() because the dashboard saves the radius when it gets the
        // result, with one request.
        int before = loads();
        fence.back();
        answered(before, 1);
        assertEquals(km + "公里", text(d, R.id.set_weilan_guard1));
        // The server's fence value, cast to int, must equal the shown km.
        assertEquals(Integer.parseInt(km), (int) carInfo(carId).getLocation().electronicFence);
    }

    @Test
    public void livePositionRefusals() throws Exception {
        // The car exists, but the first opening has no extra naming it.
        String carId = ownerWithCar(OWNER, "沪A11111");
        DisplayCheliangShishiWeizhiActivity none = AppRun.open(DisplayCheliangShishiWeizhiActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DisplayCheliangShishiWeizhiActivity.class)).get();
        // Without a car id the map screen shows this toast and finishes without making a request.
        assertEquals("缺少车辆信息，无法查看车辆位置", toast());
        assertTrue(none.isFinishing());

        // a car without a fitted box has no position to give
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DisplayCheliangShishiWeizhiActivity.class);
        // The map screen takes the car id under the lowercase "carid" extra.
        intent.putExtra("carid", carId);
        int before = loads();
        DisplayCheliangShishiWeizhiActivity map = AppRun.open(DisplayCheliangShishiWeizhiActivity.class, intent).get();
        answered(before, 1);
        // A car with no fitted box gets the refusal toast after its one request, and no marker is
        // added to the map.
        assertEquals("车辆未安装智能盒，无法获取位置", toast());
        assertTrue(((MapView) map.findViewById(R.id.map)).getMap().getOverlays().isEmpty());
    }
}
