/*
 * Drives the renter's car-search screens end to end under Robolectric against the backend reached
 * through AppRun, checking what each screen shows, which screens it starts and what the backend
 * holds afterwards. Each test seeds owners, cars and usually an ID-checked renter through backend
 * routes, then opens an activity, clicks its views and follows the activities it starts. A child
 * screen launched for a result is built by openFor, which records its launching request in the
 * requests map, and its result reaches the parent only when backTo feeds the child's result code
 * and intent back. setUp clears scene filters, speed-rent status, stubbed places and two
 * preference files, so no test sees another's state. Lists, dialogs and toasts are read as texts
 * through rows, dialogTexts and toast.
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
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.teldevio.chesudi.activity.quickrent.CarSearchResultActivity;
import cn.teldevio.chesudi.activity.singlerent.DateAdapterItem;
import cn.teldevio.chesudi.entity.JisuZucheStatus;
import cn.teldevio.chesudi.entity.LBSManager;
import cn.teldevio.chesudi.entity.ZucheSceneManager;
import cn.teldevio.chesudi.activity.speedrent.CarOwnerReplyActivity;
import cn.teldevio.chesudi.activity.speedrent.RentWaitingActivity;
import cn.teldevio.chesudi.ui.CarDetailActivity;
import cn.teldevio.chesudi.ui.CarsInMapAroundActivity;
import cn.teldevio.chesudi.ui.JisuShaixuanActivity;
import cn.teldevio.chesudi.ui.QucheWeizhiActivity2;
import cn.teldevio.chesudi.ui.RenterOrderDetailActivity;
import cn.teldevio.chesudi.ui.SceneZucheActivity;
import cn.teldevio.chesudi.ui.ZuCheRequest;
import cn.teldevio.chesudi.ui.ZuKeIDCardNumberAuthActivity;
import cn.teldevio.chesudi.ui.ReasonActivity;
import cn.teldevio.chesudi.ui.ShaixuanActivity;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.stubs.backend.Backend;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.poi.PoiSearch;

/** Renter jobs J20–J27: filter, results, speed rent, scene list, map, car detail, one-car request, address picker. */
@RunWith(RobolectricTestRunner.class)
public class RenterSearchJobsTest {

    /** Shanghai, near the city centre the app falls back to. */
    private static final double LAT = 31.240888, LNG = 121.481575;

    /**
     * Token of the owner most recently logged in by owner(); every call overwrites it.
     */
    private String ownerToken;
    /**
     * Maps each child activity that openFor built to the IntentForResult that started it, so
     * backTo can answer with the very intent the parent used, request code included. Entries stay
     * for the whole test; JUnit makes a new instance per test, so each test starts with an empty
     * map.
     */
    private final Map<Activity, ShadowActivity.IntentForResult> requests = new HashMap<>();

    /**
     * Runs before every test, so each one starts from the same filters, speed-rent state, places
     * and preferences whatever order the tests run in.
     */
    @Before
    public void setUp() {
        AppRun.backend();
        // The stored scene filters and the speed-rent status are process-wide singletons; without
        // these resets a filter saved by j20 or a running speed rent from speedRentEdges would
        // carry into the next test.
        ZucheSceneManager.resetAllShaixuans();
        JisuZucheStatus.getInstance().reset();
        // Empties the stubbed place search, so only the addPlace calls a test makes itself decide
        // what the address picker finds.
        PoiSearch.clearPlaces();
        // LocalPrefs holds the picker's QucheHistory that j27 checks; clearing it keeps an earlier
        // test's picks out of that history.
        RuntimeEnvironment.getApplication().getSharedPreferences("LocalPrefs", 0).edit().clear().commit();
        // The quick_rent file is cleared likewise, so nothing written under it by one test is seen
        // by the next.
        RuntimeEnvironment.getApplication().getSharedPreferences("quick_rent", 0).edit().clear().commit();
    }

    // ---- J20 ----

    @Test
    public void j20_filterSearch() throws Exception {
        // Four cars at one spot, each of the last three differing from the first in one field: the
        // second in rent (300, over the cap of about 200 set below), the third in car type, the
        // fourth in gear. The result assertions expect only the first to pass the filter.
        publishCar("13900000001", "沪A10001", 501, 1, 180, 0.01);
        publishCar("13900000002", "沪A10002", 501, 1, 300, 0.01);
        publishCar("13900000003", "沪A10003", 601, 1, 150, 0.01);
        publishCar("13900000004", "沪A10004", 501, 0, 150, 0.01);
        // The renter must have passed the ID check; renterGates shows that an unchecked renter's
        // search opens the ID screen instead of the results.
        renter("13800000001");
        // The only stubbed place, so typing its name yields exactly one suggestion and the picker
        // returns as soon as it is clicked.
        PoiSearch.addPlace("上海市", "人民广场", "黄浦区人民大道", LAT + 0.01, LNG);

        // Scene 100 is the filter that ZucheSceneManager.getShaixuan(100) returns in the other
        // filter tests.
        ShaixuanActivity filter = AppRun.open(ShaixuanActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShaixuanActivity.class).putExtra("SCENEID", 100)).get();

        // place: typed, then picked from the suggestion (one place found goes straight back)
        filter.findViewById(R.id.activity_shaixuan_quchedizhi).performClick();
        // The click started the picker for a result; openFor builds it and records the request
        // that backTo answers later.
        QucheWeizhiActivity2 picker = openFor(filter, QucheWeizhiActivity2.class);
        type(picker, "人民广场");
        // Suggestions arrive asynchronously, so the click below waits until the list has at least
        // one row.
        AppRun.idleUntil(() -> ((ListView) picker.findViewById(R.id.suggestion_listview)).getAdapter().getCount() > 0);
        ((ListView) picker.findViewById(R.id.suggestion_listview)).performItemClick(null, 0, 0);
        // The picker finishes itself after the click; waiting here keeps backTo's isFinishing
        // assertion from failing on a picker still running.
        AppRun.idleUntil(picker::isFinishing);
        backTo(filter, picker);
        // The filter's label shows only the place name, not its street address.
        assertEquals("人民广场", text(filter, R.id.activity_shaixuan_quchedizhi_text));

        // pick-up date three days on and its time, then the return date chained after it and its time
        filter.findViewById(R.id.activity_shaixuan_qucheshijian_date).performClick();
        // The same Calendar serves both picks: three days ahead for pick-up, then two more, so the
        // return lands five days from today.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 3);
        // No second click is made for the return date: after the pick-up result the filter itself
        // starts the return-date picker, which the next pickDate finds with openFor.
        pickDate(filter, day);
        day.add(Calendar.DATE, 2);
        pickDate(filter, day);
        // Only month and day are compared, in the "MM-dd" form the return-date label uses.
        assertEquals(new SimpleDateFormat("MM-dd").format(day.getTime()), text(filter, R.id.activity_shaixuan_huancheshijian_date));

        // rent up to about 200 a day (drag the upper thumb), automatic only (its default), a model, a reason
        dragMaxTo(filter, 200);
        // The drag lands only near 200, so any label from 190 to 219 is accepted; passing the
        // label as the message shows the actual value on failure.
        assertTrue(text(filter, R.id.activity_shaixuan_zujin_max), text(filter, R.id.activity_shaixuan_zujin_max).matches("￥ (19|20|21)\\d/天"));
        filter.findViewById(R.id.activity_shaixuan_pingpai).performClick();
        // Clicking the brand row started the car type screen for a result.
        Activity types = openFor(filter, cn.teldevio.chesudi.activity.quickrent.CarTypeSelectActivity.class);
        ListView brands = types.findViewById(R.id.car_type_list);
        // The brand list fills asynchronously; the wait needs both an adapter and the wanted row
        // before indexOf can find it.
        AppRun.idleUntil(() -> brands.getAdapter() != null && indexOf(brands, "大众") >= 0);
        brands.performItemClick(null, indexOf(brands, "大众"), 0);
        // Clicking a brand opens a dialog of its models, whose list is R.id.search_result, instead
        // of a new activity.
        ListView models = ShadowDialog.getLatestDialog().findViewById(R.id.search_result);
        models.performItemClick(null, indexOf(models, "朗逸"), 0);
        backTo(filter, types);
        // The label joins the brand and the model with one space.
        assertEquals("大众 朗逸", text(filter, R.id.activity_shaixuan_pingpai_text));
        filter.findViewById(R.id.activity_shaixuan_reason_parent).performClick();
        ReasonActivity reason = openFor(filter, ReasonActivity.class);
        // firstList takes the first ListView in the reason screen's view tree; row 1 is picked and
        // only the change away from the placeholder is checked, not which reason it was.
        firstList(reason.getWindow().getDecorView()).performItemClick(null, 1, 0);
        backTo(filter, reason);
        assertFalse(text(filter, R.id.activity_shaixuan_reason_text).equals("请选择"));
        // the return time: the afternoon half from its start
        filter.findViewById(R.id.activity_shaixuan_huancheshijian_time).performClick();
        // The return-time row opens the speed-rent time screen for a result.
        Activity time = openFor(filter, cn.teldevio.chesudi.activity.speedrent.TimeSelectActivity.class);
        time.findViewById(R.id.aftermoon).performClick();
        // Choosing the afternoon half and then the select-all control makes the return time the
        // start of that half, which the label shows as 12:00.
        time.findViewById(R.id.tv_quanxuan).performClick();
        backTo(filter, time);
        assertEquals("12:00", text(filter, R.id.activity_shaixuan_huancheshijian_time));

        // A search that passes every check opens the results for a result, which openFor picks up.
        filter.findViewById(R.id.activity_shaixuan_shiyong_shaixuan).performClick();
        CarSearchResultActivity results = openFor(filter, CarSearchResultActivity.class);
        // Rows load asynchronously; a count of zero means the page is still loading.
        AppRun.idleUntil(() -> listCount(results) > 0);
        List<String> shown = rows(resultList(results));
        // Each car's address is the place name followed by its plate (see car()), so this row text
        // identifies the first car.
        assertTrue(shown.toString(), shown.contains("人民广场沪A10001"));
        assertEquals(shown.toString(), 1, listCount(results));

        // the saved filter, opened again: a new return date keeps the return time
        ShaixuanActivity again = AppRun.open(ShaixuanActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShaixuanActivity.class).putExtra("SCENEID", 100)).get();
        again.findViewById(R.id.activity_shaixuan_huancheshijian_date).performClick();
        // day still holds the return date, five days on; one more day puts the new return date six
        // days from now.
        day.add(Calendar.DATE, 1);
        pickDate(again, day);
        assertEquals("12:00", text(again, R.id.activity_shaixuan_huancheshijian_time));
        // mClonedTemp holds times as "yyyy-MM-dd HH:mm:ss", so a kept 12:00 return time ends the
        // string with " 12:00:00".
        assertTrue(again.mClonedTemp.endtime, again.mClonedTemp.endtime.endsWith(" 12:00:00"));
    }

    @Test
    public void j20_filterRefusesEachBadCombination() throws Exception {
        // A checked renter, so the banner's ID-check action does not take over the search button.
        renter("13800000001");
        ShaixuanActivity filter = AppRun.open(ShaixuanActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShaixuanActivity.class).putExtra("SCENEID", 100)).get();
        // The same pattern mClonedTemp stores its times in, so the strings set below are read as
        // real times.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis(), hour = 3_600_000L;
        // Captured before any case runs, to prove at the end that refused searches never write
        // into the stored filter.
        String stored = ZucheSceneManager.getShaixuan(100).starttime;
        // Both times lie ahead of now and 74 hours comes after 50, so in a valid pair pick-up is
        // in50h and return in74h.
        String in50h = f.format(now + 50 * hour), in74h = f.format(now + 74 * hour);
        // Each row is pick-up time, return time, city and the toast expected; each of the first
        // five rows has exactly one time fault, and the last has valid times but a city other than
        // 上海.
        Object[][] cases = {
                {null, in74h, "上海", "请选择取车时间"},
                {f.format(now - hour), in74h, "上海", "取车时间不得早于当前时间"},
                {in50h, null, "上海", "请选择还车时间"},
                {in50h, in50h, "上海", "取车时间不能与还车时间相同"},
                {in74h, in50h, "上海", "取车时间不得晚于还车时间"},
                {in50h, in74h, "杭州", "您选择的地址暂时没有可用车辆，请更换其他地址查找"}};
        // Fields are set straight on the filter's working copy, skipping the pickers, so each bad
        // combination can be built exactly.
        for (Object[] c : cases) {
            filter.mClonedTemp.starttime = (String) c[0];
            filter.mClonedTemp.endtime = (String) c[1];
            filter.mClonedTemp.city = (String) c[2];
            // Reset before every click, so toast() reads this click's message; if no toast came it
            // returns null and the assertion fails instead of matching a stale one.
            ShadowToast.reset();
            filter.findViewById(R.id.activity_shaixuan_shiyong_shaixuan).performClick();
            assertEquals(c[3], toast());
            // No results screen may be started for any refused case.
            assertEquals(null, shadowOf(filter).getNextStartedActivityForResult());
        }
        // the stored filter keeps its own times until a search passes
        assertEquals(stored, ZucheSceneManager.getShaixuan(100).starttime);
    }

    @Test
    public void j20_returnOnThePickUpMinuteIsRefused() throws Exception {
        renter("13800000001");
        ShaixuanActivity filter = AppRun.open(ShaixuanActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShaixuanActivity.class).putExtra("SCENEID", 100)).get();
        // Pick-up three days on and return two days after it, both with the whole-day time chosen
        // on the time screen.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 3);
        filter.findViewById(R.id.activity_shaixuan_qucheshijian_date).performClick();
        pickDate(filter, day);
        // A clone, so day stays on the pick-up date for the return-date pick below.
        Calendar later = (Calendar) day.clone();
        later.add(Calendar.DATE, 2);
        pickDate(filter, later);
        // let the wall clock pass into the next second (at most 1 s): the picks fall in different
        // seconds
        String pickSeconds = new SimpleDateFormat("ss").format(new java.util.Date());
        // Polls every 50 ms until the seconds field of the clock changes, which takes at most
        // about one second; the two picks then happen in different seconds, so equal stored times
        // show the seconds were not copied from the clock.
        while (new SimpleDateFormat("ss").format(new java.util.Date()).equals(pickSeconds)) {
            Thread.sleep(50);
        }
        // the return date alone, set back to the pick-up day: the return time stays the pick-up
        // time, and the times written are whole minutes, not the clock's seconds
        filter.findViewById(R.id.activity_shaixuan_huancheshijian_date).performClick();
        // Only the return date is picked, set back to the pick-up day; the return time is left as
        // it was.
        pickDate(filter, day);
        // With equal dates and the kept time, start and end are the same string.
        assertEquals(filter.mClonedTemp.starttime, filter.mClonedTemp.endtime);
        ShadowToast.reset();
        filter.findViewById(R.id.activity_shaixuan_shiyong_shaixuan).performClick();
        // The equal-times check refuses the search with its toast and no results screen starts.
        assertEquals("取车时间不能与还车时间相同", toast());
        assertEquals(null, shadowOf(filter).getNextStartedActivityForResult());
    }

    // ---- J21 ----

    @Test
    public void j21_resultsSortPageAndRequestUpTo20() throws Exception {
        // 22 cars: one full page of 20 and a second page of 2.
        String token = owner("13900000001");
        for (int i = 0; i < 22; i++) {
            // Plate "沪B1" plus the index in four digits, so car 0 is 沪B10000. Rent 100 +
            // (i*37)%200 gives 100 for car 0, 137 for car 1 and 122 for car 6; no other index
            // below 22 makes i*37 a multiple of 200, so only car 0 costs 100. Car i sits
            // (i+1)*0.001° north, so car 0 is nearest.
            car(token, String.format("沪B1%04d", i), 501, 1, 100 + (i * 37) % 200, 0.001 * (i + 1));
        }
        renter("13800000001");
        CarSearchResultActivity results = AppRun.open(CarSearchResultActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CarSearchResultActivity.class)).get();
        AppRun.idleUntil(() -> listCount(results) > 0);
        // The first page holds 20 of the 22 cars.
        assertEquals(20, listCount(results));
        // nearest first by default: the first row is the car published closest
        assertEquals("人民广场沪B10000", rowText(results, 0, R.id.address));

        // pull up: the list's pull-up handler (this library version calls it from a drag gesture
        // only, which Robolectric's unlaid-out list doesn't take)
        com.handmark.pulltorefresh.library.PullToRefreshListView ptr = results.findViewById(R.id.listView);
        // While more pages remain the list loads more only from its end.
        assertEquals(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_END, ptr.getMode());
        results.loadMore();
        // The second page adds the last two cars.
        AppRun.idleUntil(() -> listCount(results) == 22);
        assertEquals(22, listCount(results));
        // With every car loaded, pulling is switched off, so no further page is requested.
        assertEquals(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.DISABLED, ptr.getMode());

        // two ticked before a new sort: the reload clears the ticks
        resultList(results).performItemClick(null, 1, 0);
        resultList(results).performItemClick(null, 2, 0);
        assertEquals("2", text(results, R.id.select_num));
        // sort bar: cheapest first reloads from page one
        results.findViewById(R.id.sort_parent2).performClick();
        // The sort bar shows its options in a PopupWindow, reached through the application's
        // shadow.
        android.widget.PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView options = pop.getContentView().findViewById(R.id.popwindow_list);
        options.performItemClick(null, indexOf(options, "价格最低"), 0);
        // Both conditions are needed: the old list already has 20 rows, and only a first row
        // costing 100 shows the cheapest-first reload has arrived.
        AppRun.idleUntil(() -> listCount(results) == 20 && rentOfRow(results, 0) == 100);
        assertEquals("价格最低", text(results, R.id.sort2_text));
        // The reload drops the two ticks made above.
        assertEquals("0", text(results, R.id.select_num));
        // Each row's rent is no higher than the next one's over the whole first page.
        for (int i = 1; i < 20; i++) {
            assertTrue(rentOfRow(results, i - 1) <= rentOfRow(results, i));
        }

        // distance bar: within 1 km of the pick-up place only (cars 0.001° apart northwards, about 111 m)
        results.findViewById(R.id.sort_parent1).performClick();
        // The distance bar opens its own popup; ranges stays valid for the second click on it
        // below.
        ListView ranges = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popwindow_list);
        ranges.performItemClick(null, indexOf(ranges, "附近1km"), 0);
        // One degree of latitude is about 111.2 km, so car i lies about (i+1)*0.1112 km north: car
        // 7 at 0.89 km is within 1 km and car 8 at 1.0008 km is not, leaving cars 0 to 7.
        AppRun.idleUntil(() -> listCount(results) == 8);
        assertEquals(8, listCount(results)); // the 9th is 1.0008 km off
        assertEquals("附近1km", text(results, R.id.sort1_text));
        results.findViewById(R.id.sort_parent1).performClick();
        // The whole-city range drops the distance limit and reloads the first page of 20.
        ranges.performItemClick(null, indexOf(ranges, "全城"), 0);
        AppRun.idleUntil(() -> listCount(results) == 20);

        // none ticked: refused
        results.findViewById(R.id.layout_faqizuche).performClick();
        // Requesting with nothing ticked is refused with a toast.
        assertEquals("请选择您要租的车辆", toast());
        // 20 ticked, the 21st refused; one unticked again leaves 19
        ListView list = resultList(results);
        // Loading the second page gives 22 rows, so positions 1 to 21 are all cars and a 21st tick
        // can be tried.
        results.loadMore();
        AppRun.idleUntil(() -> listCount(results) == 22);
        // Ticks cars at positions 1 to 21; the 21st click is refused and leaves the count at 20.
        for (int i = 1; i <= 21; i++) {
            list.performItemClick(null, i, 0);
        }
        assertEquals("一次最多可邀约２０辆车", toast());
        assertEquals("20", text(results, R.id.select_num));
        // Position 20 was ticked, so clicking it again unticks it.
        list.performItemClick(null, 20, 0);
        assertEquals("19", text(results, R.id.select_num));

        // Sends the request for the 19 ticked cars and waits for the dialog that confirms it.
        results.findViewById(R.id.layout_faqizuche).performClick();
        AppRun.idleUntil(() -> dialogTexts().contains("我知道了"));
        assertTrue(dialogTexts().toString(), String.join("", dialogTexts()).contains("您的租车请求已提交"));
        // The renter's sent notices, type 0, hold one notice per car requested: 19.
        RFResponse notices = AppRun.post("notice/getNoticeList", new JSONObject().put("type", 0), SessionManager.getInstance().getToken());
        assertEquals(19, notices.getJSONArray("result", "noticeList").length());
        // Closing the confirmation finishes the results with RESULT_OK, which tells the screen
        // that opened it that a request went out.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "我知道了");
        assertTrue(results.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(results).getResultCode());
    }

    /** The day rent a results row shows (row 0 is the first car). */
    private static int rentOfRow(CarSearchResultActivity results, int row) {
        // Strips every non-digit from the rent label, so "￥137/天" reads as 137.
        return Integer.parseInt(rowText(results, row, R.id.car_rent).replaceAll("[^0-9]", ""));
    }

    private static String rowText(CarSearchResultActivity results, int row, int id) {
        ListView list = resultList(results);
        // Builds a fresh row view from the adapter at the row plus the header count, instead of
        // reading on-screen children, which an unlaid-out list may not have.
        View v = list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list);
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search for a shown TextView whose trimmed text equals the text; it returns what
     * performClick returns, and only a true result stops the search, so a view without a click
     * listener lets the search go on to later views.
     */
    private static boolean clickText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim()) && v.isShown()) {
            return v.performClick();
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (clickText(g.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---- J22 ----

    @Test
    public void j22_speedRentBroadcastWaitAndChoose() throws Exception {
        // Two owners, each with one car, 0.01° and 0.02° north of the renter, both within the
        // speed-rent reach.
        String ownerA = owner("13900000001");
        car(ownerA, "沪C10001", 501, 1, 180, 0.01);
        String ownerB = owner("13900000002");
        car(ownerB, "沪C10002", 601, 1, 160, 0.02);
        renter("13800000001");

        JisuShaixuanActivity jisu = AppRun.open(JisuShaixuanActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), JisuShaixuanActivity.class)).get();
        // The send button first shows a confirmation dialog; nothing goes out until its send
        // button is clicked.
        jisu.findViewById(R.id.activity_jisu_shaixuan_shiyong).performClick();
        assertTrue(dialogTexts().toString(), dialogTexts().contains("极速租车确认"));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认发送");
        AppRun.idleUntil(jisu::isFinishing);
        assertTrue(jisu.isFinishing());
        // Sending finishes the filter and starts the waiting screen, which follow builds.
        RentWaitingActivity waiting = AppRun.follow(jisu, RentWaitingActivity.class);

        // every owner nearby got the request; one accepts
        RFResponse toA = AppRun.post("notice/getNoticeList", new JSONObject().put("type", 1), ownerA);
        assertEquals(1, toA.getJSONArray("result", "noticeList").length());
        assertEquals(1, AppRun.post("notice/getNoticeList", new JSONObject().put("type", 1), ownerB)
                .getJSONArray("result", "noticeList").length());
        String noticeId = toA.getJSONArray("result", "noticeList").getJSONObject(0).getJSONObject("notice").getString("noticeId");
        // Owner A accepts with "acceped" set to 1, the key spelled as the route takes it.
        assertTrue(AppRun.post("request/selectRenter", new JSONObject().put("noticeId", noticeId).put("acceped", 1), ownerA)
                .getBoolean("status"));

        // the waiting screen's poll sees it and opens the owners' replies
        AppRun.wait(java.time.Duration.ofSeconds(5));
        AppRun.idleUntil(() -> shadowOf(waiting).peekNextStartedActivity() != null);
        CarOwnerReplyActivity replies = AppRun.follow(waiting, CarOwnerReplyActivity.class);
        ListView list = replies.findViewById(R.id.car_type_list);
        // Only owner A accepted, so the replies list holds one row.
        AppRun.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("大众 朗逸", ((TextView) row.findViewById(R.id.car_type)).getText().toString());
        assertEquals("选我", ((TextView) row.findViewById(R.id.select_car)).getText().toString());
        row.findViewById(R.id.select_car).performClick();
        assertTrue(dialogTexts().toString(), dialogTexts().contains("确定选择大众 朗逸？"));
        // Confirming in the dialog creates the order, shows a toast and opens the order detail.
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        AppRun.idleUntil(replies::isFinishing);
        assertEquals("订单创建成功", toast());
        Intent order = shadowOf(replies).getNextStartedActivity();
        assertEquals(RenterOrderDetailActivity.class.getName(), order.getComponent().getClassName());
        // The order screen is started with ttype 12; 0 is the default read when the extra is
        // missing.
        assertEquals(12, order.getIntExtra("ttype", 0));
        // The backend's own order detail for the id passed in the intent confirms the order
        // exists.
        RFResponse detail = AppRun.post("order/getOrderDetail", new JSONObject().put("orderId", order.getStringExtra("orderId")),
                SessionManager.getInstance().getToken());
        assertTrue(detail.getResult(), detail.getBoolean("status"));
    }

    // ---- J23 ----

    @Test
    public void j23_sceneListAndInvitation() throws Exception {
        String token = owner("13900000001");
        // Two cars under the scene's cap of 150 and one at 300 above it, so the scene list shows
        // two.
        String cheap1 = car(token, "沪D10001", 501, 1, 120, 0.01);
        String cheap2 = car(token, "沪D10002", 601, 1, 140, 0.02);
        car(token, "沪D10003", 701, 1, 300, 0.03);
        renter("13800000001");
        ZucheSceneManager.getZucheSceneListFromHttp(); // the start screen's preload
        // The scene list loads asynchronously; scene 2 must be present before its screen opens.
        AppRun.idleUntil(() -> ZucheSceneManager.getZucheScene(2) != null);

        // the home tile of scene 2 (特价优选: day rent up to 150)
        SceneZucheActivity scene = AppRun.open(SceneZucheActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SceneZucheActivity.class).putExtra("scene", 2)).get();
        com.handmark.pulltorefresh.library.PullToRefreshListView ptr = scene.findViewById(R.id.activity_scene_zuche_listView);
        ListView list = ptr.getRefreshableView();
        // The count leaves out header and footer rows, so it equals the number of cars.
        AppRun.idleUntil(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // Position of the first car row, just after the headers.
        int first = list.getHeaderViewsCount();
        // none ticked: refused
        scene.findViewById(R.id.activity_scene_zuche_commit).performClick();
        assertEquals("请选择您要租的车辆", toast());

        // tick both, untick the first: the second car (the farther one) is sent
        list.performItemClick(null, first, 0);
        list.performItemClick(null, first + 1, 0);
        assertEquals("2", text(scene, R.id.activity_scene_zuche_commit_selected_count));
        list.performItemClick(null, first, 0);
        scene.findViewById(R.id.activity_scene_zuche_commit).performClick();
        AppRun.idleUntil(() -> dialogTexts().contains("我知道了"));
        assertTrue(dialogTexts().toString(), dialogTexts().contains(scene.getString(R.string.tijiaochenggong)));
        RFResponse sent = AppRun.post("notice/getNoticeList", new JSONObject().put("type", 0), SessionManager.getInstance().getToken());
        // Exactly one notice went out from the renter, for the car still ticked.
        assertEquals(1, sent.getJSONArray("result", "noticeList").length());
        assertEquals(cheap2, sent.getJSONArray("result", "noticeList").getJSONObject(0).getJSONObject("notice")
                .getJSONObject("car").getString("carId"));
        // cheap1 is kept only to show the unticked car existed and was not sent.
        assertNotNull(cheap1);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "我知道了");
        assertTrue(scene.isFinishing());
    }

    // ---- J24 ----

    @Test
    public void j24_carsOnTheMap() throws Exception {
        String token = owner("13900000001");
        // The near car is about 1.1 km north; the far one, 0.3° north (about 33 km) and with gear
        // 0, is outside the first load around the renter.
        String near = car(token, "沪E10001", 501, 1, 180, 0.01);
        String far = car(token, "沪E10002", 601, 0, 160, 0.3);
        renter("13800000001");
        BDLocation here = new BDLocation();
        here.setLatitude(LAT);
        here.setLongitude(LNG);
        // Sets the renter's location, so the map screen centres on (LAT, LNG).
        LBSManager.refreshMyLocation(here, "人民广场", "上海市");

        // the home "map" button
        CarsInMapAroundActivity map = AppRun.open(CarsInMapAroundActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CarsInMapAroundActivity.class)).get();
        BaiduMap baidu = ((MapView) map.findViewById(R.id.map)).getMap();
        // Markers carry the car id as their title, which is how carMarker finds them.
        AppRun.idleUntil(() -> carMarker(baidu, near) != null);
        assertNotNull(carMarker(baidu, near));
        assertEquals(null, carMarker(baidu, far));

        // a marker shows the car's popup; the popup opens the car
        baidu.getOnMarkerClickListener().onMarkerClick(carMarker(baidu, near));
        assertNotNull(baidu.getInfoWindow());
        View popup = map.findViewById(R.id.tv_ditu_chename);
        // Climbs from a text inside the popup to the view held directly by the MapView, which is
        // the whole info window.
        while (!(popup.getParent() instanceof MapView)) {
            popup = (View) popup.getParent();
        }
        List<String> shown = AppRun.texts(popup);
        // The popup holds the brand-model text, the day rent, the gear and the age; car()
        // publishes with age 1.
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("大众 朗逸", "￥180/天", "自动档", "1年")));
        popup.performClick();
        Intent detail = shadowOf(map).getNextStartedActivity();
        assertEquals(CarDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The popup opens the car detail with the marker's car id.
        assertEquals(near, detail.getStringExtra("carid"));

        // a pan to the far car reloads the cars around the new centre
        MapStatus from = baidu.getMapStatus();
        baidu.getOnMapStatusChangeListener().onMapStatusChangeStart(from);
        baidu.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(LAT + 0.3, LNG)));
        baidu.getOnMapStatusChangeListener().onMapStatusChangeFinish(baidu.getMapStatus());
        // Lets delayed work set off by the finish callback run before the wait for new markers.
        AppRun.wait(java.time.Duration.ofMillis(250));
        AppRun.idleUntil(() -> carMarker(baidu, far) != null);
        assertNotNull(carMarker(baidu, far));
        // After the reload the near car's marker is gone, so the old markers are removed and not
        // only added to.
        assertEquals(null, carMarker(baidu, near));
    }

    /**
     * Linear search over every overlay; returns null when no marker has that car id as its title.
     */
    private static Marker carMarker(BaiduMap map, String carId) {
        for (Overlay o : map.getOverlays()) {
            if (o instanceof Marker && carId.equals(((Marker) o).getTitle())) {
                return (Marker) o;
            }
        }
        return null;
    }

    // ---- J25 ----

    @Test
    public void j25_carDetail() throws Exception {
        String owner = owner("13900000001");
        // Published with two photo links and age 3; carPhoto's two entries are what the photo
        // pager counts below.
        RFResponse res = AppRun.post("car/releaseCarInfo", new JSONObject().put("carNumber", "沪F12345").put("carType", 501)
                .put("changespeedType", 1).put("age", 3).put("address", "人民广场").put("lat", LAT + 0.01).put("lng", LNG)
                .put("carPhoto", new JSONObject().put("imgPos1", "http://share.example/a.jpg").put("imgPos2", "http://share.example/b.jpg")),
                owner);
        String carId = res.getString("result", "carId");
        // Sets day rent 180, hour rent 30 and the description the detail screen shows.
        AppRun.post("car/modifyCarInfo", new JSONObject().put("carId", carId).put("rentDay", 180).put("rentHour", 30).put("carDesc", "车况很好"), owner);
        // an earlier renter rented it and left a review; then the owner blocks today
        reviewedRental(owner, carId, "13800000009", "车很干净");
        Calendar blocked = Calendar.getInstance();
        // Today's first and last second, sent as the blocked range under the key "diableDay" as
        // the route names it.
        long[] day = wholeDay(blocked);
        AppRun.post("car/modifyCarInfo", new JSONObject().put("carId", carId)
                .put("diableDay", new org.json.JSONArray().put(new JSONObject().put("from", day[0]).put("to", day[1]))), owner);
        renter("13800000001");

        // An empty addressId; the screen is opened straight by car id.
        CarDetailActivity detail = AppRun.open(CarDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                CarDetailActivity.class).putExtra("carid", carId).putExtra("carType", "大众 朗逸").putExtra("addressId", "")).get();
        // The car loads asynchronously; the day rent appearing marks the load as done.
        AppRun.idleUntil(() -> text(detail, R.id.tv_money_tian).equals("180"));
        assertEquals("大众 朗逸", text(detail, R.id.tv_title));
        assertEquals("180", text(detail, R.id.tv_money_tian));
        assertEquals("30", text(detail, R.id.tv_money_shi));
        assertEquals("人民广场", text(detail, R.id.tv_address));
        assertEquals("车况很好", text(detail, R.id.tv_cheliangmaoshu));
        // The plate shown must not contain the plate's digits.
        assertFalse(text(detail, R.id.tv_chepai).contains("12345"));
        List<String> features = rows(detail.findViewById(R.id.gv_car));
        // Features read from the grid: the gear from changespeedType 1 and the age from age 3.
        assertTrue(features.toString(), features.containsAll(java.util.Arrays.asList("自动挡", "3年车龄")));
        // One pager page for each of the two published photos.
        assertEquals(2, ((android.support.v4.view.ViewPager) detail.findViewById(R.id.loopViewPager)).getAdapter().getCount());
        // Reviews load separately from the car, so the wait repeats for the review text.
        AppRun.idleUntil(() -> rows(detail.findViewById(R.id.listView)).contains("车很干净"));
        assertTrue(rows(detail.findViewById(R.id.listView)).toString(), rows(detail.findViewById(R.id.listView)).contains("车很干净"));

        // this week's grid (Sunday to Saturday) marks the blocked day only; it opens the calendar of days not for rent
        GridView week = detail.findViewById(R.id.gv_date);
        // One cell per weekday.
        assertEquals(7, week.getAdapter().getCount());
        for (int i = 0; i < 7; i++) {
            View cell = week.getAdapter().getView(i, null, week);
            // Calendar.DAY_OF_WEEK runs from 1 on Sunday to 7 on Saturday, so subtracting 1 gives
            // the cell index; a Wednesday, 4, is cell 3.
            boolean today = i == blocked.get(Calendar.DAY_OF_WEEK) - 1;
            assertEquals("cell " + i, today ? View.VISIBLE : View.GONE, cell.findViewById(R.id.iv_tu).getVisibility());
        }
        // Any cell opens the calendar of days not for rent; cell 0 is used.
        week.performItemClick(null, 0, 0);
        Activity calendar = AppRun.follow(detail, cn.teldevio.chesudi.ui.CalendarCheckActivity.class);
        assertFalse(calendar.isFinishing());

        // the address row shows the hand-over point on a map
        detail.findViewById(R.id.layout_car_address).performClick();
        Activity point = AppRun.follow(detail, cn.teldevio.chesudi.ui.DisplayJiaocheDidianActivity.class);
        // The hand-over screen's MapView is found by searching its view tree.
        BaiduMap pointMap = findMap(point.getWindow().getDecorView()).getMap();
        boolean marked = false;
        for (Overlay o : pointMap.getOverlays()) {
            // A marker counts when its latitude is within 1e-6 of the car's, allowing for rounding
            // in the stored coordinates.
            marked |= o instanceof Marker && Math.abs(((Marker) o).getPosition().latitude - (LAT + 0.01)) < 1e-6;
        }
        assertTrue(marked);
    }

    /** Start and end (epoch seconds) of the calendar day. */
    private static long[] wholeDay(Calendar c) {
        // Works on a clone, so the caller's Calendar is unchanged, then sets it to local midnight.
        Calendar d = (Calendar) c.clone();
        d.set(Calendar.HOUR_OF_DAY, 0);
        d.set(Calendar.MINUTE, 0);
        d.set(Calendar.SECOND, 0);
        d.set(Calendar.MILLISECOND, 0);
        long from = d.getTimeInMillis() / 1000;
        // 86399 is one second short of a full day, so the range ends at 23:59:59 of the same day.
        return new long[]{from, from + 86399};
    }

    /** Another renter rents the car through to its return and rates it (set-up through the routes). */
    private static void reviewedRental(String ownerToken, String carId, String phone, String review) throws Exception {
        // Logs in as a second renter; this changes the app session, so the test logs its own
        // renter in afterwards.
        AppRun.login(phone, "abc123", "2");
        String renter = SessionManager.getInstance().getToken();
        AppRun.post("user/checkID", new JSONObject().put("name", "李四").put("IDnumber", "110105198001010016"), renter);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();
        // Asks to rent from ten minutes ahead until a day ahead; requestType 0 is the route's
        // value for a request for one car.
        assertTrue(AppRun.post("request/rentCar", new JSONObject().put("carId", carId).put("requestType", 0)
                .put("startTime", f.format(now + 600_000)).put("endTime", f.format(now + 86_400_000)), renter).getBoolean("status"));
        // The owner's newest received notice is this rental request.
        String noticeId = AppRun.post("notice/getNoticeList", new JSONObject().put("type", 1), ownerToken)
                .getJSONArray("result", "noticeList").getJSONObject(0).getJSONObject("notice").getString("noticeId");
        // The owner accepts; the order id is then read from the renter's order list instead.
        String orderId = AppRun.post("request/selectRenter", new JSONObject().put("noticeId", noticeId).put("acceped", 1), ownerToken)
                .getString("result", "msg");
        orderId = AppRun.post("order/getList", new JSONObject().put("type", 0), renter).getJSONArray("result", "list")
                .getJSONObject(0).getString("orderId");
        Backend.markPaid(orderId, 0);
        Backend.markPaid(orderId, 1);
        // Open the door, then return by renter and by owner, in that order, moving the order to
        // the point where it can be rated.
        AppRun.post("order/carOpenDoor", new JSONObject().put("orderId", orderId), renter);
        AppRun.post("order/carReturnBack", new JSONObject().put("orderId", orderId), renter);
        AppRun.post("order/carReturnBack", new JSONObject().put("orderId", orderId), ownerToken);
        // Rates the rental with 5 in every score and the review text the detail screen must show.
        RFResponse rated = AppRun.post("comment/carTenantEvaluation", new JSONObject().put("orderId", orderId).put("like", 1)
                .put("return", 5).put("desc", 5).put("config", 5).put("owner", 5).put("comment", review), renter);
        assertTrue(rated.getResult(), rated.getBoolean("status"));
    }

    /**
     * Depth-first search for the first MapView; null when the tree has none.
     */
    private static MapView findMap(View v) {
        if (v instanceof MapView) {
            return (MapView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                MapView m = findMap(((android.view.ViewGroup) v).getChildAt(i));
                if (m != null) {
                    return m;
                }
            }
        }
        return null;
    }

    // ---- J26 ----

    @Test
    public void j26_requestOneCarForFreeDates() throws Exception {
        // One car whose only blocked day is four days ahead.
        String owner = owner("13900000001");
        String carId = car(owner, "沪G10001", 501, 1, 180, 0.01);
        Calendar blocked = Calendar.getInstance();
        blocked.add(Calendar.DATE, 4);
        long[] day = wholeDay(blocked);
        AppRun.post("car/modifyCarInfo", new JSONObject().put("carId", carId)
                .put("diableDay", new org.json.JSONArray().put(new JSONObject().put("from", day[0]).put("to", day[1]))), owner);
        renter("13800000001");

        CarDetailActivity detail = AppRun.open(CarDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                CarDetailActivity.class).putExtra("carid", carId).putExtra("carType", "大众 朗逸").putExtra("addressId", "")).get();
        AppRun.idleUntil(() -> text(detail, R.id.tv_money_tian).equals("180"));
        // Renting now opens the one-car request screen for a result.
        detail.findViewById(R.id.layout_lijizuyong).performClick();
        ZuCheRequest request = openFor(detail, ZuCheRequest.class);

        // the blocked day can't be picked; a free one can, then its return day chained after it
        request.findViewById(R.id.get_car_date).performClick();
        Activity dates = openFor(request, cn.teldevio.chesudi.activity.singlerent.DateSelectActivity.class);
        // The blocked day is refused with a toast; the picker stays open and starts nothing.
        clickDay(dates, blocked);
        assertEquals("车主当天不方便出租", toast());
        assertFalse(dates.isFinishing());
        assertEquals(null, shadowOf(dates).getNextStartedActivityForResult());
        // Six days ahead, two days past the blocked day.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DATE, 6);
        clickDay(dates, start);
        // A free day opens the time screen from the date picker.
        Activity time = openFor(dates, cn.teldevio.chesudi.activity.singlerent.TimeSelectActivity.class);
        time.findViewById(R.id.tv_quanxuan).performClick();
        // The results are handed back in order: time to dates, then dates to the request screen.
        backTo(dates, time);
        backTo(request, dates);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.DATE, 2);
        // The return date uses the single-rent picker and time screens, not the speed-rent
        // defaults.
        pickDate(request, end, cn.teldevio.chesudi.activity.singlerent.DateSelectActivity.class,
                cn.teldevio.chesudi.activity.singlerent.TimeSelectActivity.class);
        // Only digits and dashes are kept and the first five characters compared, so other text in
        // the label is ignored; the date must match in "MM-dd".
        assertEquals(new SimpleDateFormat("MM-dd").format(end.getTime()), text(request, R.id.return_car_date).replaceAll("[^0-9-]", "").substring(0, 5));

        request.findViewById(R.id.btn_zuche).performClick();
        AppRun.idleUntil(() -> dialogTexts().contains("我知道了"));
        // The confirmation names the owner's 15-minute window to answer.
        assertTrue(dialogTexts().toString(), dialogTexts().contains("您的租车请求已提交，车主将有15分钟的应答时间，请耐心等待"));
        org.json.JSONArray notices = AppRun.post("notice/getNoticeList", new JSONObject().put("type", 1), owner)
                .getJSONArray("result", "noticeList");
        // The owner received exactly one notice, for this car.
        assertEquals(1, notices.length());
        JSONObject notice = notices.getJSONObject(0).getJSONObject("notice");
        assertEquals(carId, notice.getJSONObject("car").getString("carId"));
        // The whole-day time choice makes both notice times the midnight, in epoch seconds, of the
        // chosen days.
        assertEquals(wholeDay(start)[0], notice.getLong("startTime"));
        assertEquals(wholeDay(end)[0], notice.getLong("endTime"));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "我知道了");
        // Closing the confirmation finishes the request screen.
        assertTrue(request.isFinishing());
    }

    // ---- J27 ----

    @Test
    public void j27_pickAnAddress() throws Exception {
        // Three Shanghai places and one in Hangzhou; the search for "人民" matches the first two,
        // and the one for "西湖" is expected to find nothing.
        PoiSearch.addPlace("上海市", "人民广场", "黄浦区人民大道", LAT + 0.01, LNG);
        PoiSearch.addPlace("上海市", "人民公园", "黄浦区南京西路", LAT + 0.02, LNG);
        PoiSearch.addPlace("上海市", "陆家嘴", "浦东新区", LAT, LNG + 0.03);
        PoiSearch.addPlace("杭州市", "西湖", "西湖区", 30.25, 120.15);
        ShaixuanActivity filter = AppRun.open(ShaixuanActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShaixuanActivity.class).putExtra("SCENEID", 100)).get();

        // place search: two places found, listed and marked; the second is picked from the list
        QucheWeizhiActivity2 picker = pick(filter);
        assertEquals(View.GONE, picker.findViewById(R.id.history_listview).getVisibility());
        type(picker, "人民");
        // Typing shows suggestions; the wait lasts until a row's text is exactly the typed key.
        AppRun.idleUntil(() -> rows(picker.findViewById(R.id.suggestion_listview)).contains("人民"));
        assertEquals(View.VISIBLE, picker.findViewById(R.id.suggestion_listview).getVisibility());
        // The search button runs a full place search, whose results fill a separate list and the
        // map.
        picker.findViewById(R.id.search).performClick();
        ListView found = picker.findViewById(R.id.search_listview);
        AppRun.idleUntil(() -> found.getAdapter().getCount() == 2);
        assertTrue(rows(found).toString(), rows(found).containsAll(java.util.Arrays.asList("人民广场", "人民公园")));
        // Counts distinct marked points, not Marker objects; see markers().
        assertEquals(2, markers(findMap(picker.getWindow().getDecorView()).getMap()));
        found.performItemClick(null, indexOf(found, "人民公园"), 0);
        // The picker returns the name, the city without its "市" ending and the latitude as a
        // string.
        assertEquals("人民公园", shadowOf(picker).getResultIntent().getStringExtra("address"));
        assertEquals("上海", shadowOf(picker).getResultIntent().getStringExtra("city"));
        assertEquals(String.valueOf(LAT + 0.02), shadowOf(picker).getResultIntent().getStringExtra("lat"));
        backTo(filter, picker);
        assertEquals("人民公园", text(filter, R.id.activity_shaixuan_quchedizhi_text));

        // a suggestion with one place goes straight back; nothing found is said
        QucheWeizhiActivity2 second = pick(filter);
        type(second, "西湖");
        second.findViewById(R.id.search).performClick();
        AppRun.idleUntil(() -> "抱歉，未找到结果".equals(toast()));
        assertEquals("抱歉，未找到结果", toast());
        type(second, "陆家嘴");
        AppRun.idleUntil(() -> rows(second.findViewById(R.id.suggestion_listview)).contains("陆家嘴"));
        ((ListView) second.findViewById(R.id.suggestion_listview)).performItemClick(null, 0, 0);
        AppRun.idleUntil(second::isFinishing);
        backTo(filter, second);
        assertEquals("陆家嘴", text(filter, R.id.activity_shaixuan_quchedizhi_text));

        // history: latest first; a history row goes back; clearing empties it
        QucheWeizhiActivity2 third = pick(filter);
        // An empty key brings back the history list.
        type(third, "");
        ListView history = third.findViewById(R.id.history_listview);
        assertEquals(View.VISIBLE, history.getVisibility());
        List<String> past = rows(history);
        // The place picked last, 陆家嘴, comes before the one picked earlier, 人民公园.
        assertTrue(past.toString(), past.indexOf("陆家嘴") >= 0 && past.indexOf("陆家嘴") < past.indexOf("人民公园"));
        history.performItemClick(null, indexOf(history, "人民公园"), 0);
        backTo(filter, third);
        assertEquals("人民公园", text(filter, R.id.activity_shaixuan_quchedizhi_text));
        QucheWeizhiActivity2 fourth = pick(filter);
        type(fourth, "");
        ListView history4 = fourth.findViewById(R.id.history_listview);
        // The clear-history control is the adapter's last row.
        View footer = history4.getAdapter().getView(history4.getAdapter().getCount() - 1, null, history4);
        assertEquals(java.util.Arrays.asList("清空历史取车地点"), AppRun.texts(footer));
        footer.performClick();
        assertEquals(View.GONE, history4.getVisibility());
        // The default "x" makes this fail if the key is missing, so the key must be stored with an
        // empty value.
        assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("LocalPrefs", 0).getString("QucheHistory", "x"));
    }

    /**
     * Clicks the filter's place row and builds the picker it started for a result.
     */
    private QucheWeizhiActivity2 pick(ShaixuanActivity filter) {
        filter.findViewById(R.id.activity_shaixuan_quchedizhi).performClick();
        return openFor(filter, QucheWeizhiActivity2.class);
    }

    /** The points the map marks (the picker's overlay adds each place's marker twice, at one point). */
    private static int markers(BaiduMap map) {
        // Keys markers by "lat,lng", so repeated markers at one point count once: two places
        // marked twice each give four markers and two points.
        java.util.Set<String> points = new java.util.HashSet<>();
        for (Overlay o : map.getOverlays()) {
            if (o instanceof Marker) {
                points.add(((Marker) o).getPosition().latitude + "," + ((Marker) o).getPosition().longitude);
            }
        }
        return points.size();
    }

    // ---- the gates and edges the jobs rest on ----

    @Test
    public void renterGates_unverifiedRenterIsSentToTheIdCheck() throws Exception {
        // One car to find, so the results screen has a row to tick.
        publishCar("13900000001", "沪H10001", 501, 1, 180, 0.01);
        // Logged in but without checkID, so the renter is not allowed to rent.
        AppRun.login("13800000002", "abc123", "2"); // no ID check yet

        // the filter shows the banner, and its search runs the banner's action instead of searching
        ShaixuanActivity filter = AppRun.open(ShaixuanActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShaixuanActivity.class).putExtra("SCENEID", 100)).get();
        assertEquals(View.VISIBLE, filter.findViewById(R.id.activity_shaixuan_user_status_banner_view).getVisibility());
        assertTrue(AppRun.texts(filter.findViewById(R.id.activity_shaixuan_user_status_banner_view))
                .contains("您还未完成身份验证，验证身份证号后即可租车"));
        // The search starts the ID screen with a plain start, not for a result.
        filter.findViewById(R.id.activity_shaixuan_shiyong_shaixuan).performClick();
        assertEquals(ZuKeIDCardNumberAuthActivity.class.getName(),
                shadowOf(filter).getNextStartedActivity().getComponent().getClassName());

        // a ticked car in the results goes to the ID check, not to the owners
        CarSearchResultActivity results = AppRun.open(CarSearchResultActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CarSearchResultActivity.class)).get();
        AppRun.idleUntil(() -> listCount(results) == 1);
        // Position 1 is the only car, just after the header.
        resultList(results).performItemClick(null, 1, 0);
        results.findViewById(R.id.layout_faqizuche).performClick();
        assertEquals(ZuKeIDCardNumberAuthActivity.class.getName(),
                shadowOf(results).getNextStartedActivity().getComponent().getClassName());
        // The backend received no request: the renter has sent no notices.
        assertEquals(0, AppRun.post("notice/getNoticeList", new JSONObject().put("type", 0), SessionManager.getInstance().getToken())
                .getJSONArray("result", "noticeList").length());

        // so does speed rent
        JisuShaixuanActivity jisu = AppRun.open(JisuShaixuanActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), JisuShaixuanActivity.class)).get();
        // Speed rent goes to the ID screen as well, before any confirmation dialog.
        jisu.findViewById(R.id.activity_jisu_shaixuan_shiyong).performClick();
        assertEquals(ZuKeIDCardNumberAuthActivity.class.getName(),
                shadowOf(jisu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void speedRentEdges_noCarsNearbyAndOneAlreadyRunning() throws Exception {
        String token = owner("13900000001");
        car(token, "沪H20001", 501, 1, 180, 0.5); // about 55 km off: outside the 10 km of speed rent
        renter("13800000001");

        JisuShaixuanActivity jisu = AppRun.open(JisuShaixuanActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), JisuShaixuanActivity.class)).get();
        jisu.findViewById(R.id.activity_jisu_shaixuan_shiyong).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认发送");
        // With no car in reach, a dialog says so and nothing is sent.
        AppRun.idleUntil(() -> dialogTexts().contains("附近暂无可租车辆"));
        assertTrue(dialogTexts().toString(), dialogTexts().contains("附近暂无可租车辆"));
        // The filter stays open so the renter can try again.
        assertFalse(jisu.isFinishing());

        // a car comes near; the broadcast goes out; a second try jumps into the running one
        car(token, "沪H20002", 501, 1, 180, 0.01);
        // Closes the no-cars dialog before the next try.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        jisu.findViewById(R.id.activity_jisu_shaixuan_shiyong).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认发送");
        AppRun.idleUntil(jisu::isFinishing);
        assertEquals(RentWaitingActivity.class.getName(), shadowOf(jisu).getNextStartedActivity().getComponent().getClassName());

        // A new filter screen while the first speed rent is still running.
        JisuShaixuanActivity again = AppRun.open(JisuShaixuanActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), JisuShaixuanActivity.class)).get();
        again.findViewById(R.id.activity_jisu_shaixuan_shiyong).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认发送");
        AppRun.idleUntil(again::isFinishing);
        assertTrue(again.isFinishing());
        // The running flag stays set from the first send.
        assertTrue(JisuZucheStatus.getInstance().jisuZucheZhong);
        // The owner received one notice in all, so the second send did not broadcast again.
        assertEquals(1, AppRun.post("notice/getNoticeList", new JSONObject().put("type", 1), token)
                .getJSONArray("result", "noticeList").length());
    }

    // ---- helpers ----

    /** An owner with one published, rentable car at (LAT+dLat, LNG); returns the car id. */
    private String publishCar(String phone, String plate, int type, int gear, int rentDay, double dLat) throws Exception {
        // Logs the owner in, then publishes one car with the owner's token.
        return car(owner(phone), plate, type, gear, rentDay, dLat);
    }

    /** A logged-in owner's token. */
    private String owner(String phone) throws Exception {
        // Role "1" logs in as an owner; the token comes from the session it sets up.
        AppRun.login(phone, "abc123", "1");
        ownerToken = SessionManager.getInstance().getToken();
        return ownerToken;
    }

    /** The owner's car published with its day rent, at (LAT+dLat, LNG); returns its id. */
    private static String car(String token, String plate, int type, int gear, int rentDay, double dLat) throws Exception {
        // Address is "人民广场" plus the plate, so every car's address row is unique; age 1 and the
        // gear given are published with it.
        RFResponse res = AppRun.post("car/releaseCarInfo", new JSONObject().put("carNumber", plate).put("carType", type)
                .put("changespeedType", gear).put("age", 1).put("address", "人民广场" + plate)
                .put("lat", LAT + dLat).put("lng", LNG), token);
        String carId = res.getString("result", "carId");
        // Hour rent is the day rent over 6, rounded up: 180 gives 30, 137 gives 23, 100 gives 17.
        AppRun.post("car/modifyCarInfo", new JSONObject().put("carId", carId).put("rentDay", rentDay).put("rentHour", (int) Math.ceil(rentDay / 6.0)), token);
        return carId;
    }

    /** A renter who passed the ID-number check, logged in to the app. */
    private static void renter(String phone) throws Exception {
        // Logs in, passes the ID check, then logs in again so the session's user carries the
        // checked state the assertion reads.
        AppRun.login(phone, "abc123", "2");
        AppRun.post("user/checkID", new JSONObject().put("name", "张三").put("IDnumber", "11010519491231002X"),
                SessionManager.getInstance().getToken());
        AppRun.login(phone, "abc123", "2");
        assertTrue(SessionManager.getInstance().getUser().isZukeKeJiaoyi());
    }

    /** Starts what {@code from} started for a result last, keeping the request to answer it. */
    private <T extends Activity> T openFor(Activity from, Class<T> type) {
        // Takes the newest activity the parent started for a result and checks its class before
        // building it.
        ShadowActivity.IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull("nothing started for a result from " + from.getClass().getSimpleName(), r);
        assertEquals(type.getName(), r.intent.getComponent().getClassName());
        // Built with the launch intent, so the child reads the same extras as in the app.
        T a = Robolectric.buildActivity(type, r.intent).setup().visible().get();
        focus(a);
        // The request is kept so backTo can answer this child's parent.
        requests.put(a, r);
        return a;
    }

    /** Robolectric's activity reports no focused view unless told; tell it what the window has. */
    private static void focus(Activity a) {
        // The view the window itself holds as focused, if any.
        View f = a.getWindow().getDecorView().findFocus();
        if (f != null) {
            shadowOf(a).setCurrentFocus(f);
        }
    }

    /** Hands the finished child's result back to the screen that asked for it. */
    private void backTo(Activity from, Activity child) {
        // The child must have called finish; a result read before that would be the default one.
        assertTrue(child.getClass().getSimpleName() + " did not finish", child.isFinishing());
        ShadowActivity c = shadowOf(child);
        // Delivers the child's result code and intent against the original launch intent, so the
        // parent's onActivityResult matches its request code.
        shadowOf(from).receiveResult(requests.get(child).intent, c.getResultCode(), c.getResultIntent());
        AppRun.idleUntil(() -> true);
    }

    /** In a date picker that {@code from} opened: picks the day, confirms the time screen if one follows. */
    private void pickDate(Activity from, Calendar day) {
        // The speed-rent date and time screens, which the filter uses.
        pickDate(from, day, cn.teldevio.chesudi.activity.speedrent.DateSelectActivity.class,
                cn.teldevio.chesudi.activity.speedrent.TimeSelectActivity.class);
    }

    private void pickDate(Activity from, Calendar day, Class<? extends Activity> dateScreen, Class<? extends Activity> timeScreen) {
        // The date screen either finishes on the day click or opens a time screen, on which the
        // whole-day control is chosen.
        Activity dates = openFor(from, dateScreen);
        clickDay(dates, day);
        if (!dates.isFinishing()) {
            Activity time = openFor(dates, timeScreen);
            time.findViewById(R.id.tv_quanxuan).performClick();
            backTo(dates, time);
        }
        backTo(from, dates);
    }

    private static void clickDay(Activity dates, Calendar day) {
        // Searches the three grids in order and clicks the first real cell for the day.
        for (int id : new int[]{R.id.gridview, R.id.gridview_next, R.id.gridview_next2}) {
            GridView grid = dates.findViewById(id);
            // A grid without an adapter shows no month and is skipped.
            if (grid.getAdapter() == null) {
                continue;
            }
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                DateAdapterItem item = (DateAdapterItem) grid.getAdapter().getItem(i);
                // isspace cells are blanks that pad the month; the item's month runs from 1 while
                // Calendar's runs from 0, so March, MONTH 2, matches item month 3.
                if (!item.isspace && item.year == day.get(Calendar.YEAR) && item.month == day.get(Calendar.MONTH) + 1
                        && item.day == day.get(Calendar.DATE)) {
                    grid.performItemClick(null, i, 0);
                    return;
                }
            }
        }
        // The day is shown in none of the grids.
        throw new AssertionError("day not in the picker: " + day.getTime());
    }

    /** Types into the address picker's search field (the user's tap focuses it). */
    private static void type(QucheWeizhiActivity2 picker, String key) {
        TextView field = picker.findViewById(R.id.search_key);
        // Focus comes before the text, as a user's tap would give it, so the picker sees the field
        // focused when the text changes.
        field.requestFocus();
        focus(picker);
        field.setText(key);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static ListView resultList(CarSearchResultActivity results) {
        // The inner ListView of the pull-to-refresh wrapper, which holds the rows and headers.
        return ((com.handmark.pulltorefresh.library.PullToRefreshListView) results.findViewById(R.id.listView)).getRefreshableView();
    }

    /** The first row of the list whose texts hold the text, or -1. */
    private static int indexOf(AdapterView<?> list, String text) {
        // Builds each row fresh and matches whole text entries, not parts of them.
        android.widget.Adapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            if (AppRun.texts(a.getView(i, null, (android.view.ViewGroup) list)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /** Drags the rent bar's upper thumb of the filter screen to about the given rent. */
    private static void dragMaxTo(ShaixuanActivity filter, int rent) throws Exception {
        // The bar is the container's last child and cannot be dragged until it is laid out with a
        // width.
        android.view.ViewGroup box = filter.findViewById(R.id.activity_shaixuan_zujin_container);
        View bar = box.getChildAt(box.getChildCount() - 1);
        AppRun.idleUntil(() -> bar.getWidth() > 0);
        // Reads the bar's private mPadding by reflection, since the touch positions are offset by
        // it.
        java.lang.reflect.Field f = bar.getClass().getDeclaredField("mPadding");
        f.setAccessible(true);
        float pad = ((Number) f.get(bar)).floatValue();
        // Starts at the right end, where the upper thumb sits, and ends at pad plus the inner
        // width times rent/505: width 1000, pad 20 and rent 200 give from 980 and to about 400.2.
        float from = bar.getWidth() - pad, to = pad + (bar.getWidth() - 2 * pad) * rent / 505f;
        long t = android.os.SystemClock.uptimeMillis();
        // Down, move and up, 50 ms apart at y 5, reach the bar as one drag.
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, from, 5, 0));
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, to, 5, 0));
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, to, 5, 0));
    }

    /** The texts of every row the list's adapter makes, row after row. */
    private static List<String> rows(AdapterView<?> list) {
        // Flattens the texts of every row into one list; a list without an adapter yields an empty
        // list.
        List<String> out = new ArrayList<>();
        android.widget.Adapter a = list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            View row = a.getView(i, null, (android.view.ViewGroup) list);
            out.addAll(AppRun.texts(row));
        }
        return out;
    }

    /**
     * Depth-first search for the first ListView in the tree; null when there is none.
     */
    private static ListView firstList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                ListView l = firstList(g.getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    private static int listCount(CarSearchResultActivity results) {
        com.handmark.pulltorefresh.library.PullToRefreshListView list = results.findViewById(R.id.listView);
        ListView l = list.getRefreshableView();
        // Rows minus headers and footers, so the count is of cars; 0 while the adapter is unset.
        return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }

    /** The text of the latest toast, plain or with a custom view. */
    private static String toast() {
        // Null when no toast has been shown since the last reset.
        Toast t = ShadowToast.getLatestToast();
        if (t == null) {
            return null;
        }
        // A plain toast's text is returned as it is.
        String s = ShadowToast.getTextOfLatestToast();
        if (s != null && !s.isEmpty()) {
            return s;
        }
        // A toast with a custom view gives the texts of that view joined by spaces.
        return t.getView() == null ? null : String.join(" ", AppRun.texts(t.getView()));
    }

    private static List<String> dialogTexts() {
        Dialog d = ShadowDialog.getLatestDialog();
        // An empty list when no dialog has been shown, so contains() checks on it are false rather
        // than failing.
        return d == null ? new ArrayList<>() : AppRun.texts(d.getWindow().getDecorView());
    }
}
