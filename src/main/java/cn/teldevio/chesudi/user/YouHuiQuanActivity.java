/*
 * Shows the user's coupons in a pull-to-refresh list that is filled page by page from one
 * endpoint, and activates a coupon from a typed code. getNew asks for page 1 and replaces the
 * list, while loadMore asks for the next page and appends to it. After each reply the list mode is
 * set to BOTH when the server reports hasMore and to PULL_FROM_START otherwise, which turns the
 * pull-up that calls loadMore on or off. A successful activation calls getNew to reload from page
 * 1.
 */
package cn.teldevio.chesudi.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.UIParent;
import cn.teldevio.chesudi.adapter.YouHuiQuanListAdapter;
import cn.teldevio.chesudi.entity.YouHuiQuan;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.chesudi.utils.Utils;
import cn.teldevio.project.request.RFRequestListener;
import cn.teldevio.project.request.RFRequestManager;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.project.utils.MapUtils;
import cn.teldevio.project.utils.UHelper;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 优惠券
 * mType=1 为下单时，跳转过 来选那个优惠卷，里面有用
 * mType = 0 直接点击进入优惠卷
 */
public class YouHuiQuanActivity extends UIParent {
    private YouHuiQuanListAdapter mAdapter;
    /**
     * Read from the "type" intent extra in onCreate, defaulting to 0; only the value 1 makes item
     * taps do anything.
     */
    private int mType = 0;
    /**
     * Shared by the adapter, the item click handler and both request callbacks; getNew may replace
     * the object, so each update calls mAdapter.setList again.
     */
    private ArrayList<YouHuiQuan> mList;
    private PullToRefreshListView mListView;
    private TextView txt_nodata;
    /**
     * Last page requested: getNew sets it to 1, and loadMore raises it by one before sending and
     * lowers it again if that request fails.
     */
    private int index = 1;
    /**
     * False until the first getNew, so only that first load shows the loading dialog and later
     * pull-down reloads run without it.
     */
    private boolean isRefresh = false;

    @ViewInject(R.id.activity_youhuiquan_code)
    EditText mYouhuiquanCode;
    @ViewInject(R.id.activity_youhuiquan_jihuo)
    ImageView mYouhuiquanJihuo;

    @OnClick(R.id.activity_youhuiquan_jihuo)
    private void jihuo(View view) {
        String youhuiquan = mYouhuiquanCode.getText().toString().trim();
        if (!Utils.isNonBlankString(youhuiquan)) {
            Toast.makeText(this, "请输入要激活的优惠券码", Toast.LENGTH_SHORT).show();
            return;
        }
        jihuo(youhuiquan);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youhuijuan);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.youhuijuan));
        mType = getIntent().getIntExtra("type", 0);
        // Injection runs after setContentView so the annotated views and the click binding can be
        // found, and before init.
        ViewUtils.inject(this);
        init();
    }

    private void init() {
        mList = new ArrayList<YouHuiQuan>();
        mListView = (PullToRefreshListView) findViewById(R.id.listView);
        txt_nodata = (TextView) findViewById(R.id.txt_nodata);
        // Starts with pull-down only; pull-up is turned on only after a page reply reports
        // hasMore.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down switches to BOTH before reloading, and the reply then narrows it back
                // to PULL_FROM_START when there is no further page.
                mListView.setMode(PullToRefreshBase.Mode.BOTH);
                getNew();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMore();
            }
        });
        mAdapter = new YouHuiQuanListAdapter(this);
        mAdapter.setList(mList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mType == 1) {
                    // The row id, not the position, is used as the index into mList for each
                    // lookup.
                    if (mList.get((int) id).getIsExpire() == 1) {
                        UHelper.showToast(YouHuiQuanActivity.this, R.string.youhuiquan_yiguoqi);
                    } else {
                        String name = mList.get((int) id).getName();
                        String you_id = mList.get((int) id).getPreferentialId();
                        // A coupon is returned only when both its name and id are non-null,
                        // non-empty and not the text "null"; otherwise the tap is ignored. The
                        // string comparisons come first but cannot throw, since equals on a
                        // literal returns false for null.
                        if (!"".equals(name) && !"null".equals(name) && name != null && !"".equals(you_id) && !"null".equals(you_id) && you_id != null) {
                            Intent data = new Intent();
                            data.putExtra("name", name);
                            data.putExtra("id", you_id);
                            // -1 is Activity.RESULT_OK, sent with the name and id extras for the
                            // caller.
                            setResult(-1, data);
                            finish();
                        }
                    }
                }
            }
        });
        // The first page loads as soon as the list is set up, with the loading dialog because
        // isRefresh is still false.
        getNew();
    }

    public void backS(View v) {
        finish();
    }

    private void getNew() {
        // Resetting to 1 means any later loadMore continues from page 2 of this fresh list.
        index = 1;
        RFRequestManager manager = RFRequestManager.getInstance();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("page", index);
        RFRequestCallBack callBack = new RFRequestCallBack(this, "https://api.carshare.example/index.php?r=order/getPreferential");
        if (!isRefresh) {
            callBack.setLoadingDialogEnable(true);
            isRefresh = true;
        } else {
            callBack.setLoadingDialogEnable(false);
        }
        callBack.setOnRFRequestListener(new RFRequestListener() {
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestSuccess(RFResponse res) {
                // The pull indicator is stopped for every parsed reply, whatever its status.
                mListView.onRefreshComplete();
                if (res.getBoolean("status")) {

                    ArrayList<YouHuiQuan> list = (ArrayList) res.getList("result", "list", new YouHuiQuan());
                    if (list == null) {
                        noData(true);
                        mList.clear();
                        // A null list clears the shown rows, shows the empty text and turns off
                        // pull-up.
                        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        noData(false);
                        // The reply's list replaces mList rather than being copied into it, which
                        // is why setList follows.
                        mList = list;
                        if (!res.getBoolean("result", "hasMore")) {
                            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        } else {
                            mListView.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                    }
                    mAdapter.setList(mList);
                    mAdapter.notifyDataSetChanged();
                } else {
                    // A non-true status shows the empty text even when earlier rows are still in
                    // the list.
                    noData(true);
                    if (res.getJSONObject("result") != null && !"".equals(res.getJSONObject("result")) && !"null".equals(res.getJSONObject("result"))) {
                        if (res.getInt("result", "code") == 0) {
                            startActivity(new Intent(getApplicationContext(), UILogin.class));
                        }
                        UHelper.showToast(getApplicationContext(), res.getString("result", "msg"));
                    }
                }
            }

            @Override
            public void onRequestFailure() {
                mListView.onRefreshComplete();
                // A network failure on reload keeps the old rows and shows the empty text only
                // when there are none.
                noData(mList.isEmpty());
            }
        });
        manager.post(MapUtils.map2Map(map), callBack, SessionManager.getInstance().getToken());
    }

    public void loadMore() {
        // The page number is rolled back if this request fails, so the next pull-up asks for
        // the same page again.
        index++;
        // page fixes the number this request asked for, so the rollback happens only if index has
        // not moved since. For example, if getNew reset index to 1 while page 3 was in flight,
        // index is 1 rather than 3 and is left alone.
        final int page = index;
        RFRequestManager manager = RFRequestManager.getInstance();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("page", index);
        RFRequestCallBack callBack = new RFRequestCallBack(this, "https://api.carshare.example/index.php?r=order/getPreferential");
        callBack.setLoadingDialogEnable(false);
        callBack.setOnRFRequestListener(new RFRequestListener() {
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestSuccess(RFResponse res) {
                mListView.onRefreshComplete();
                if (res.getBoolean("status")) {
                    ArrayList<YouHuiQuan> mlist = (ArrayList) res.getList("result", "list", new YouHuiQuan());
                    // A null page adds nothing and turns off pull-up, so no further empty pages
                    // can be requested.
                    if (mlist != null) {
                        // New rows are appended to the current list, and index stays advanced so
                        // the next pull-up asks for the following page.
                        mList.addAll(mlist);
                        if (!res.getBoolean("result", "hasMore")) {
                            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        } else {
                            mListView.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                    } else {
                        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    mAdapter.setList(mList);
                    mAdapter.notifyDataSetChanged();
                } else {
                    if (index == page) {
                        index--;
                    }
                    if (res.getJSONObject("result") != null && !"".equals(res.getJSONObject("result")) && !"null".equals(res.getJSONObject("result"))) {
                        if (res.getInt("result", "code") == 0) {
                            startActivity(new Intent(getApplicationContext(), UILogin.class));
                        }
                        UHelper.showToast(getApplicationContext(), res.getString("result", "msg"));
                    }
                }
            }

            @Override
            public void onRequestFailure() {
                mListView.onRefreshComplete();
                if (index == page) {
                    index--;
                }
                // A network failure here shows the empty text only when the list holds no rows.
                noData(mList.isEmpty());
            }
        });
        manager.post(MapUtils.map2Map(map), callBack, SessionManager.getInstance().getToken());
    }

    /**
     * true shows the empty text and false hides it.
     */
    private void noData(boolean isdata) {
        if (isdata) {
            txt_nodata.setVisibility(View.VISIBLE);
        } else {
            txt_nodata.setVisibility(View.GONE);
        }
    }

    private void jihuo(String youhuiquan) {

        RFRequestManager manager = RFRequestManager.getInstance();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("couponCode", youhuiquan);
        RFRequestCallBack callBack = new RFRequestCallBack(this, "https://api.carshare.example/index.php?r=user/activateCoupon");
        callBack.setLoadingDialogEnable(true);
        // This request turns the callback's error toast off, and onRequestFailure shows a fixed
        // message instead.
        callBack.setErrorToastEnable(false);
        callBack.setOnRFRequestListener(new RFRequestListener() {
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestSuccess(RFResponse res) {
                // On success the list reloads from page 1 without the loading dialog, since
                // isRefresh is already true after the first load.
                if (res.getBoolean("status")) {
                    // 激活成功
                    getNew();
                } else {
                    // 激活失败
                    if (res.getJSONObject("result") != null && !"".equals(res.getJSONObject("result")) && !"null".equals(res.getJSONObject("result"))) {
                        // As in the list requests, a result code of 0 opens UILogin before the
                        // message is toasted.
                        if (res.getInt("result", "code") == 0) {
                            startActivity(new Intent(getApplicationContext(), UILogin.class));
                        }
                        UHelper.showToast(getApplicationContext(), res.getString("result", "msg"));
                    }
                }
            }

            @Override
            public void onRequestFailure() {
                Toast.makeText(YouHuiQuanActivity.this, "网络错误，优惠劵没有成功激活", Toast.LENGTH_SHORT).show();
            }
        });
        manager.post(MapUtils.map2Map(map), callBack, SessionManager.getInstance().getToken());
    }
}
