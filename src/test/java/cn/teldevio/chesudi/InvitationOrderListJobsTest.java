/*
 * Exercises the renter's and owner's invitation screens and both order lists under Robolectric,
 * preparing every state through the app's backend routes rather than through the screens. setUp
 * logs in an owner who publishes three cars, then a renter who passes the ID check, leaving the
 * renter's token in SessionManager; owner-side tests log the owner in again. Requests are made
 * with rent and answered with selectRenter after noticeOf finds the owner's pending notice, while
 * renterNotice and orders read the results back. The view helpers reach into each screen's pager,
 * fragments and pull-to-refresh lists so rows can be built, counted and clicked as a user would.
 */
package cn.teldevio.chesudi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cn.teldevio.chesudi.activity.order.CarOwnerOrderActivity;
import cn.teldevio.chesudi.activity.order.RenterOrderActivity;
import cn.teldevio.chesudi.activity.speedrent.CarOwnerReplyActivity;
import cn.teldevio.chesudi.ui.CheZhuOrderDetailActivity;
import cn.teldevio.chesudi.ui.ChezhuYaoyueActivity;
import cn.teldevio.chesudi.ui.MainActivity;
import cn.teldevio.chesudi.ui.RenterOrderDetailActivity;
import cn.teldevio.chesudi.ui.ZukeYaoyueActivity;
import cn.teldevio.chesudi.user.UILogin;
import cn.teldevio.project.request.RFResponse;

/** Jobs J40–J43: the renter's and the owner's invitations, and both order lists. */
@RunWith(RobolectricTestRunner.class)
public class InvitationOrderListJobsTest {

    /**
     * Every account in this class logs in with this password.
     */
    private static final String PWD = "abc12345";
    /**
     * Formats request start and end times in the JVM's default time zone; one static instance is
     * shared by all tests.
     */
    private static final SimpleDateFormat DT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Owner's token from setUp; owner routes keep using it even when the session holds another
     * user, and orders compares against it to choose the list type.
     */
    private String ownerToken;
    /**
     * Renter's token; renterInvitationRules swaps it briefly so rent posts as a second renter.
     */
    private String renterToken;
    /**
     * Ids of the three cars published in setUp with plates 京A10001, 京A10002 and 京A10003.
     */
    private String car1;
    private String car2;
    private String car3;

    @Before
    public void setUp() throws Exception {
        AppRun.backend();
        // Role "1" is the owner, who publishes the three cars with this token.
        AppRun.login("13900000001", PWD, "1");
        ownerToken = SessionManager.getInstance().getToken();
        car1 = publishCar("京A10001");
        car2 = publishCar("京A10002");
        car3 = publishCar("京A10003");
        // Role "2" is the renter; from here on SessionManager holds the renter's token, so
        // owner-side tests must log the owner in again.
        AppRun.login("13800000001", PWD, "2");
        renterToken = SessionManager.getInstance().getToken();
        // The renter passes the ID check before any request is posted.
        ok(AppRun.post("user/checkID", new JSONObject().put("name", "张三").put("IDnumber", "11010519491231002X"),
                renterToken));
    }

    // ---- J40 ----

    @Test
    public void j40_renterInvitations() throws Exception {
        // a speed rent to two cars, car3's owner answers; a batch to two cars, car1's owner accepts;
        // a single request the owner declines
        rent(car2 + "," + car3, 5, 5);
        selectRenter(noticeOf(car3), 1);
        rent(car1 + "," + car2, 1, null);
        selectRenter(noticeOf(car1), 1);
        rent(car2, 3, null);
        selectRenter(noticeOf(car2), 0);

        // The screen is opened before pull, so the fetch it starts returns the requests made
        // above.
        ZukeYaoyueActivity a = show(ZukeYaoyueActivity.class, new Intent());
        pull(a);
        ListView pending = list(a, 0);
        ListView expired = list(a, 1);
        // Pending holds the batch and the speed rent, expired holds the declined single request;
        // both lists fill only after answers arrive, hence the poll.
        assertTrue(AppRun.idleUntil(() -> rows(pending) == 2 && rows(expired) == 1));

        // the speed batch shows its one reply and opens the replies
        View speed = row(pending, 1);
        assertEquals(View.VISIBLE, speed.findViewById(R.id.item_zuke_yaoyue_jisu_counter).getVisibility());
        assertEquals("1", ((TextView) speed.findViewById(R.id.item_zuke_yaoyue_jisu_counter_text)).getText().toString());
        speed.findViewById(R.id.item_zuke_yaoyue_car_list_layout).performClick();
        // The replies screen is started only after the click is handled, so the test waits for a
        // started activity before taking it.
        assertTrue(AppRun.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null));
        Intent replies = shadowOf(a).getNextStartedActivity();
        assertEquals(CarOwnerReplyActivity.class.getName(), replies.getComponent().getClassName());
        // restcount must arrive above zero, as the speed batch has one reply.
        assertTrue(replies.getIntExtra("restcount", 0) > 0);

        // take car1's offer: the order exists and opens
        ViewGroup cars = (ViewGroup) row(pending, 0).findViewById(R.id.item_zuke_yaoyue_car_list_layout);
        // The batch row lists its two cars, car2 first and car1 second.
        assertEquals(2, cars.getChildCount());
        View waitingCar = cars.getChildAt(0);
        assertTrue(AppRun.texts(waitingCar).contains("京A10002"));
        // Car2's owner has not answered, so its choose button is hidden.
        assertEquals(View.GONE, waitingCar.findViewById(R.id.item_zuke_yaoyue_car_status_jiuxuanzheliang).getVisibility());
        View acceptedCar = cars.getChildAt(1);
        assertTrue(AppRun.texts(acceptedCar).contains("京A10001"));
        View choose = acceptedCar.findViewById(R.id.item_zuke_yaoyue_car_status_jiuxuanzheliang);
        assertEquals(View.VISIBLE, choose.getVisibility());
        // Choosing car1 creates the order, then the screen shows a success toast and opens the
        // order detail.
        choose.performClick();
        assertTrue(AppRun.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null));
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
        Intent order = shadowOf(a).getNextStartedActivity();
        assertEquals(RenterOrderDetailActivity.class.getName(), order.getComponent().getClassName());
        String orderId = order.getStringExtra("orderId");
        // The id passed to the detail screen must match the renter's first order with status "0".
        assertEquals(orderId, orders("0", renterToken).getJSONObject(0).getString("orderId"));
        // the batch is done: only the speed batch stays pending
        assertTrue(AppRun.idleUntil(() -> rows(pending) == 1));

        // the declined request is expired and can be deleted
        View declined = row(expired, 0);
        assertEquals(View.VISIBLE, declined.findViewById(R.id.item_zuke_yaoyue_delete).getVisibility());
        declined.findViewById(R.id.item_zuke_yaoyue_delete).performClick();
        // Deletion is complete once the success toast shows and the expired list is empty.
        assertTrue(AppRun.idleUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && rows(expired) == 0));

        // a tab switch fetches again: a new request shows up
        rent(car3, 9, null);
        ((ViewPager) a.findViewById(R.id.activity_yaoyue_pager)).setCurrentItem(1);
        // Tab 1 is shown, and the pending list on tab 0 must then hold both the speed batch and
        // the new request.
        assertTrue(AppRun.idleUntil(() -> rows(pending) == 2));
    }

    /** A speed rent nobody took, an offer gone stale while shown, an empty list, a lost session. */
    @Test
    public void renterInvitationRules() throws Exception {
        // A new screen with no requests shows its empty layout on tab 0.
        ZukeYaoyueActivity empty = show(ZukeYaoyueActivity.class, new Intent());
        View nodata = fragment(empty, 0).getView().findViewById(R.id.layout_nodata);
        assertEquals(View.VISIBLE, nodata.getVisibility());
        nodata.findViewById(R.id.btn_quzhaoche).performClick();
        Intent find = shadowOf(empty).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), find.getComponent().getClassName());
        // The find-a-car button opens MainActivity with type 11 as its extra.
        assertEquals(11, find.getIntExtra("type", 0));

        // Car3's only owner declines the speed rent, and in the batch that follows car1's owner
        // accepts.
        rent(car3, 5, 5);
        selectRenter(noticeOf(car3), 0);
        rent(car1 + "," + car2, 1, null);
        selectRenter(noticeOf(car1), 1);
        // the user pulls twice before the screen's first answer: the fetches overlap, each group shows once
        ZukeYaoyueActivity a = show(ZukeYaoyueActivity.class, new Intent());
        // Two pulls in a row start overlapping fetches before either answer lands.
        pull(a);
        pull(a);
        ListView pending = list(a, 0);
        ListView expired = list(a, 1);
        assertTrue(AppRun.idleUntil(() -> rows(pending) == 1 && rows(expired) == 1));
        // After the first match, settle gives a late second answer time to arrive; the counts are
        // read again so duplicated rows would fail the test.
        settle();
        assertEquals(1, rows(pending));
        assertEquals(1, rows(expired));

        // the speed rent its only owner declined has lapsed: it opens nothing
        View lapsed = row(expired, 0);
        // A lapsed speed rent shows no reply counter.
        assertEquals(View.GONE, lapsed.findViewById(R.id.item_zuke_yaoyue_jisu_counter).getVisibility());
        lapsed.findViewById(R.id.item_zuke_yaoyue_car_list_layout).performClick();
        assertTrue(AppRun.idleUntil(() -> "这个极速邀约已经过期".equals(ShadowToast.getTextOfLatestToast())));
        // Clicking the lapsed row only raises the toast; no activity is started.
        assertEquals(null, shadowOf(a).getNextStartedActivity());

        // another renter books car1 for the same time while the offer is shown
        View choose = ((ViewGroup) row(pending, 0).findViewById(R.id.item_zuke_yaoyue_car_list_layout)).getChildAt(1)
                .findViewById(R.id.item_zuke_yaoyue_car_status_jiuxuanzheliang);
        // Logging in the second renter replaces the session token, which is restored further down.
        AppRun.login("13800000002", PWD, "2");
        String other = SessionManager.getInstance().getToken();
        ok(AppRun.post("user/checkID", new JSONObject().put("name", "李四").put("IDnumber", "110101199003071233"), other));
        // rent posts with the renterToken field, so it is swapped to the second renter for one
        // request and then put back.
        String keep = renterToken;
        renterToken = other;
        rent(car1, 1, null);
        renterToken = keep;
        // noticeOf takes the first car1 notice still at status 0, which here is the second
        // renter's request, and the owner accepts it.
        selectRenter(noticeOf(car1), 1);
        // The first renter's token is restored in the session, since the second login replaced it
        // and the screen is the first renter's.
        SessionManager.getInstance().setToken(renterToken);
        choose.performClick();
        // The offer was taken by the second renter, so choosing it raises the expired-or-handled
        // toast.
        assertTrue(AppRun.idleUntil(() -> "该邀约已过期或已处理".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        // The list is fetched again and car1's choose button becomes hidden.
        assertTrue(AppRun.idleUntil(() -> rows(pending) == 1 && ((ViewGroup) row(pending, 0)
                .findViewById(R.id.item_zuke_yaoyue_car_list_layout)).getChildAt(1)
                .findViewById(R.id.item_zuke_yaoyue_car_status_jiuxuanzheliang).getVisibility() == View.GONE));

        // a lost session sends the renter to log in
        SessionManager.getInstance().setToken("expired-token");
        // With a token the backend does not know, the screen starts UILogin and shows a log-in
        // toast.
        ZukeYaoyueActivity lost = show(ZukeYaoyueActivity.class, new Intent());
        assertTrue(AppRun.idleUntil(() -> shadowOf(lost).peekNextStartedActivity() != null));
        assertEquals(UILogin.class.getName(), shadowOf(lost).getNextStartedActivity().getComponent().getClassName());
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }

    // ---- J41 ----

    @Test
    public void j41_ownerAcceptsAndDeclines() throws Exception {
        // Two single requests for the same day; the owner then logs in so the session holds the
        // owner's token.
        rent(car1, 1, null);
        rent(car2, 1, null);
        AppRun.login("13900000001", PWD, "1");

        // Type 0 is passed as the screen's extra.
        ChezhuYaoyueActivity a = show(ChezhuYaoyueActivity.class, new Intent().putExtra("type", 0));
        pull(a);
        ListView pending = list(a, 0);
        assertTrue(AppRun.idleUntil(() -> rows(pending) == 2));
        // Row 0 is the newest request, the one for car2.
        View newest = row(pending, 0);
        assertTrue(AppRun.texts(newest).contains("车牌号：京A10002"));
        assertTrue(AppRun.texts(newest).contains("张三"));

        // decline the newest (car2), the renter is told
        newest.findViewById(R.id.item_chezhu_yaoyue_jujue).performClick();
        // confirmDialog checks the prompt text and presses the dialog's right button.
        confirmDialog("确定拒绝？");
        assertTrue(AppRun.idleUntil(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()) && rows(pending) == 1));
        // The renter's notice for car2 is read back with status 2 after the decline.
        assertEquals(2, renterNotice(car2).getInt("status"));

        // accept car1: the order is made and opens; the renter sees it
        row(pending, 0).findViewById(R.id.item_chezhu_yaoyue_jieshou).performClick();
        confirmDialog("确定接受？");
        assertTrue(AppRun.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null));
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(CheZhuOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The owner's detail screen receives the order under the extra "id".
        String orderId = detail.getStringExtra("id");
        assertEquals(orderId, renterNotice(car1).getString("orderId"));
        // Only one renter order exists across the status list "0,1,2,4,5,6,7", and it is the one
        // just made.
        JSONArray renterOrders = orders("0,1,2,4,5,6,7", renterToken);
        assertEquals(1, renterOrders.length());
        assertEquals(orderId, renterOrders.getJSONObject(0).getString("orderId"));
        // The accepted request leaves pending and shows on tab 1.
        assertTrue(AppRun.idleUntil(() -> rows(pending) == 0 && rows(list(a, 1)) == 1));
    }

    /** An answer to a request already settled elsewhere; what an expired row says; deleting it. */
    @Test
    public void ownerInvitationRules() throws Exception {
        // Car1's request stays pending; car2's is declined, which puts it in the expired list.
        rent(car1, 1, null);
        rent(car2, 3, null);
        selectRenter(noticeOf(car2), 0);
        AppRun.login("13900000001", PWD, "1");
        ChezhuYaoyueActivity a = show(ChezhuYaoyueActivity.class, new Intent().putExtra("type", 0));
        pull(a);
        ListView pending = list(a, 0);
        ListView expired = list(a, 1);
        assertTrue(AppRun.idleUntil(() -> rows(pending) == 1 && rows(expired) == 1));

        View stale = row(pending, 0);
        // Car1's request is declined over the route while its row is still on screen, so the row's
        // accept button acts on a settled request.
        selectRenter(noticeOf(car1), 0);
        stale.findViewById(R.id.item_chezhu_yaoyue_jieshou).performClick();
        confirmDialog("确定接受？");
        // After the toast both lists are fetched again: pending is empty and expired holds both
        // requests.
        assertTrue(AppRun.idleUntil(() -> "该邀约已过期或已处理".equals(ShadowToast.getTextOfLatestToast())
                && rows(pending) == 0 && rows(expired) == 2));
        // The stale accept starts no activity.
        assertEquals(null, shadowOf(a).getNextStartedActivity());

        View declined = row(expired, 0);
        // An expired row hides the accept button and shows the declined label.
        assertEquals(View.GONE, declined.findViewById(R.id.item_chezhu_yaoyue_jieshou).getVisibility());
        assertTrue(AppRun.texts(declined).contains("已拒绝租客"));
        declined.findViewById(R.id.item_chezhu_yaoyue_delete).performClick();
        assertTrue(AppRun.idleUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && rows(expired) == 1));
        // Deleting the row on the owner's side leaves the renter's notice for car1 at status 2.
        assertEquals(2, renterNotice(car1).getInt("status"));
    }

    // ---- J42 ----

    @Test
    public void j42_renterOrders() throws Exception {
        // makeOrders(21) makes 22 orders on car1 and cancels the first, leaving 21 in progress.
        String cancelled = makeOrders(21);
        RenterOrderActivity a = show(RenterOrderActivity.class, new Intent());
        pagingAndTabs(a);
        ListView gone = list(a, 2);
        assertEquals(1, rows(gone));
        assertTrue(AppRun.texts(row(gone, 0)).containsAll(Arrays.asList("京A10001", cancelled)));
        // click passes the list position with the header offset, as a real tap would.
        click(gone, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(RenterOrderDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(cancelled, next.getStringExtra("orderId"));
        assertEquals(car1, next.getStringExtra("carId"));
        // The cancelled order opens with status 3 as its extra.
        assertEquals(3, next.getIntExtra("status", -1));
    }

    // ---- J43 ----

    @Test
    public void j43_ownerOrders() throws Exception {
        // The orders are made with the renter's token, so the owner logs in only after they exist.
        String cancelled = makeOrders(21);
        AppRun.login("13900000001", PWD, "1");
        CarOwnerOrderActivity a = show(CarOwnerOrderActivity.class, new Intent());
        pagingAndTabs(a);
        ListView gone = list(a, 2);
        assertEquals(1, rows(gone));
        // On failure the message lists the row's texts.
        assertTrue(AppRun.texts(row(gone, 0)).toString(), AppRun.texts(row(gone, 0)).containsAll(Arrays.asList("张三", cancelled)));
        click(gone, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CheZhuOrderDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(cancelled, next.getStringExtra("id"));
        assertEquals(car1, next.getStringExtra("carid"));
    }

    /** With no orders the renter is offered "去找车"; the owner is not. */
    @Test
    public void emptyOrderLists() throws Exception {
        RenterOrderActivity renter = show(RenterOrderActivity.class, new Intent());
        View empty = fragment(renter, 0).getView().findViewById(R.id.llo_no_dingdan);
        // The empty layout shows only once the first fetch has answered, so it is polled.
        assertTrue(AppRun.idleUntil(() -> empty.getVisibility() == View.VISIBLE));
        View find = fragment(renter, 0).getView().findViewById(R.id.quzhaoche);
        assertEquals(View.VISIBLE, find.getVisibility());
        find.performClick();
        Intent next = shadowOf(renter).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // As on the invitation screen, the button opens MainActivity with type 11.
        assertEquals(11, next.getIntExtra("type", 0));

        // The same empty state is checked for the owner, who gets the layout without the
        // find-a-car button.
        AppRun.login("13900000001", PWD, "1");
        CarOwnerOrderActivity owner = show(CarOwnerOrderActivity.class, new Intent());
        View ownerEmpty = fragment(owner, 0).getView().findViewById(R.id.llo_no_dingdan);
        assertTrue(AppRun.idleUntil(() -> ownerEmpty.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, fragment(owner, 0).getView().findViewById(R.id.quzhaoche).getVisibility());
    }

    /** 20 rows in progress, the 21st after a pull up; none finished; the cancelled tab shows one. */
    private void pagingAndTabs(FragmentActivity a) {
        // Tab 0 holds the orders still in progress.
        ListView doing = list(a, 0);
        assertTrue(AppRun.idleUntil(() -> rows(doing) == 20));
        // The ListView sits two levels under the PullToRefreshListView that owns the pull mode.
        PullToRefreshListView ptr = (PullToRefreshListView) doing.getParent().getParent();
        // Mode BOTH allows pulling up while more rows may follow.
        assertEquals(PullToRefreshBase.Mode.BOTH, ptr.getMode());
        ((PullToRefreshBase.OnRefreshListener2) fragment(a, 0)).onPullUpToRefresh(ptr);
        // Pulling up loads the next page, bringing the 21st row.
        assertTrue(AppRun.idleUntil(() -> rows(doing) == 21));
        // Once the last row has loaded, the mode narrows to pulling from the start only.
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, ptr.getMode());
        ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        View finished = fragment(a, 1).getView();
        // The finished tab is read only after its progress bar hides, meaning its fetch has
        // answered.
        assertTrue(AppRun.idleUntil(() -> finished.findViewById(R.id.pbar).getVisibility() == View.GONE));
        assertEquals(View.VISIBLE, finished.findViewById(R.id.llo_no_dingdan).getVisibility());
        assertEquals(0, rows(list(a, 1)));
        pager.setCurrentItem(2);
        // The page for tab 2 may not exist until the pager creates it, so fragment(a, 2) is
        // checked for null first.
        assertTrue(AppRun.idleUntil(() -> fragment(a, 2) != null && rows(list(a, 2)) == 1));
    }

    // ---- set-up through the app's routes ----

    private String publishCar(String plate) throws Exception {
        // Publishes a car with the owner's token; carType 301 and the other fields are passed as
        // they stand.
        RFResponse res = AppRun.post("car/releaseCarInfo", new JSONObject().put("carNumber", plate).put("carType", 301)
                .put("name", "雅阁").put("address", "天安门").put("lat", 39.9087).put("lng", 116.3975), ownerToken);
        ok(res);
        String id = res.getString("result", "carId");
        // rentDay 200 is set through a separate modify call; both calls must report success.
        ok(AppRun.post("car/modifyCarInfo", new JSONObject().put("carId", id).put("rentDay", 200), ownerToken));
        return id;
    }

    /** A request for the given cars, from day+1 10:00 for a day; requestType 5 is a speed rent. */
    private void rent(String carIds, int day, Integer requestType) throws Exception {
        // Start is 02:00 UTC on the UTC date `day` days after today; e.g. with day 5 and today's
        // UTC date D, it is D+5 at 02:00 UTC, 10:00 in UTC+8, and the end is 24 hours later.
        long start = (System.currentTimeMillis() / 86_400_000L + day) * 86_400_000L + 2 * 3_600_000L;
        JSONObject data = new JSONObject().put("carId", carIds).put("startTime", DT.format(new Date(start)))
                .put("endTime", DT.format(new Date(start + 86_400_000L)));
        // With a null requestType the field is left out; callers pass 5 for a speed rent.
        if (requestType != null) {
            data.put("requestType", requestType);
        }
        ok(AppRun.post("request/rentCar", data, renterToken));
    }

    /**
     * Returns the first notice in the owner's list (type 1) for the car whose status is still 0,
     * so notices already answered are skipped.
     */
    private String noticeOf(String carId) throws Exception {
        JSONArray list = AppRun.post("notice/getNoticeList", new JSONObject().put("type", 1), ownerToken)
                .getJSONArray("result", "noticeList");
        for (int i = 0; i < list.length(); i++) {
            JSONObject n = list.getJSONObject(i).getJSONObject("notice");
            if (n.getJSONObject("car").getString("carId").equals(carId) && n.getInt("status") == 0) {
                return n.getString("noticeId");
            }
        }
        // Fails the test when the owner has no pending notice for the car.
        throw new AssertionError("no pending notice for car " + carId);
    }

    /**
     * Unlike noticeOf, reads the renter's list (type 0) and takes the first notice for the car
     * whatever its status.
     */
    private JSONObject renterNotice(String carId) throws Exception {
        JSONArray list = AppRun.post("notice/getNoticeList", new JSONObject().put("type", 0), renterToken)
                .getJSONArray("result", "noticeList");
        for (int i = 0; i < list.length(); i++) {
            JSONObject n = list.getJSONObject(i).getJSONObject("notice");
            if (n.getJSONObject("car").getString("carId").equals(carId)) {
                return n;
            }
        }
        throw new AssertionError("no notice for car " + carId);
    }

    /**
     * Owner's answer to a notice: the tests pass 1 to accept and 0 to decline.
     */
    private void selectRenter(String noticeId, int acceped) throws Exception {
        ok(AppRun.post("request/selectRenter", new JSONObject().put("noticeId", noticeId).put("acceped", acceped),
                ownerToken));
    }

    /**
     * The list type is 1 when the owner's token is passed and 0 otherwise; only page 1 is read,
     * filtered by the comma-separated statuses.
     */
    private JSONArray orders(String statuses, String token) throws Exception {
        return AppRun.post("order/getList", new JSONObject().put("type", token.equals(ownerToken) ? 1 : 0)
                .put("page", 1).put("orderStatus", statuses), token).getJSONArray("result", "list");
    }

    /** count orders of car1 on successive days, the first cancelled by the renter; returns its id. */
    private String makeOrders(int count) throws Exception {
        // The loop runs count + 1 times on even days 2, 4, … so each one-day request misses the
        // one before it; with count 21 it makes 22 orders, the first of them cancelled.
        String first = null;
        for (int day = 1; day <= count + 1; day++) {
            rent(car1, day * 2, null);
            selectRenter(noticeOf(car1), 1);
            if (first == null) {
                // Right after the first acceptance the renter has one order, so the first row of
                // the status "0" list is that order.
                first = orders("0", renterToken).getJSONObject(0).getString("orderId");
                ok(AppRun.post("order/cancelOrder", new JSONObject().put("orderId", first).put("status", 1)
                        .put("msg", "不需要了"), renterToken));
            }
        }
        // Returns the id of the cancelled order, the first one made.
        return first;
    }

    /**
     * Fails with the response's result text when its status is false.
     */
    private static void ok(RFResponse res) {
        assertTrue(res.getResult(), res.getBoolean("status"));
    }

    // ---- what the screens show ----

    private static Fragment fragment(FragmentActivity a, int tab) {
        // Order screens use the pager id pager and invitation screens activity_yaoyue_pager;
        // whichever exists is used.
        ViewPager pager = (ViewPager) (a.findViewById(R.id.pager) != null ? a.findViewById(R.id.pager)
                : a.findViewById(R.id.activity_yaoyue_pager));
        if (pager.getAdapter() instanceof android.support.v4.app.FragmentPagerAdapter) {
            // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so the
            // fragment is looked up by that tag.
            return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + tab);
        }
        // FragmentStatePagerAdapter keeps no tags: it hands back the page it holds
        Object item = pager.getAdapter().instantiateItem(pager, tab);
        // finishUpdate closes the update that instantiateItem opened on the adapter.
        pager.getAdapter().finishUpdate(pager);
        return (Fragment) item;
    }

    /** Opens the screen as the system does and lets it draw its first frame (the pager adds its pages then). */
    private static <T extends FragmentActivity> T show(Class<T> type, Intent intent) {
        // The screen is opened and then given 100 milliseconds before the helpers read its pages.
        T a = AppRun.open(type, intent).get();
        AppRun.wait(Duration.ofMillis(100));
        return a;
    }

    /** Lets answers still on their way arrive (half a second). */
    private static void settle() throws InterruptedException {
        // Twenty-five rounds of 20 milliseconds, about half a second, idling the main looper each
        // time so callbacks posted by late answers run.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
    }

    /** The user pulls the list down: the screen fetches the invitations again. */
    private static void pull(FragmentActivity a) {
        // Tab 0's fragment acts as the refresh listener; it is handed the list's pull-to-refresh
        // widget, as a real pull would do.
        PullToRefreshBase.OnRefreshListener f = (PullToRefreshBase.OnRefreshListener) fragment(a, 0);
        f.onRefresh((PullToRefreshBase) list(a, 0).getParent().getParent());
    }

    private static ListView list(FragmentActivity a, int tab) {
        View v = fragment(a, tab).getView();
        // The layouts use either listView or listview as the id; whichever exists is taken.
        View ptr = v.findViewById(R.id.listView) != null ? v.findViewById(R.id.listView) : v.findViewById(R.id.listview);
        return ((PullToRefreshListView) ptr).getRefreshableView();
    }

    /** Rows of the list, without the pull-to-refresh header and footer. */
    private static int rows(ListView lv) {
        ListAdapter ad = lv.getAdapter();
        // A list with no adapter yet counts as 0 rows.
        return ad == null ? 0 : ad.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    private static View row(ListView lv, int i) {
        // Positions include the header views, so index 0 is the first data row.
        int pos = lv.getHeaderViewsCount() + i;
        // The row is built fresh from the adapter, so it shows the data the adapter holds when
        // this is called.
        View v = lv.getAdapter().getView(pos, null, lv);
        // Measured with 0 specs, which is MeasureSpec.UNSPECIFIED, before its children are read.
        v.measure(0, 0);
        return v;
    }

    private static void click(ListView lv, int i) {
        // The position includes the header offset, matching what the list hands its item-click
        // listener.
        int pos = lv.getHeaderViewsCount() + i;
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, lv.getItemIdAtPosition(pos));
    }

    private static void confirmDialog(String text) {
        // Takes the latest dialog and fails if none was shown or if it lacks the given text.
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        assertTrue(AppRun.texts(d.getWindow().getDecorView()).contains(text));
        // Presses the dialog's right button, the one the callers use to confirm.
        d.getWindow().getDecorView().findViewById(R.id.zuke_auth_dlg_btn_right).performClick();
    }
}
