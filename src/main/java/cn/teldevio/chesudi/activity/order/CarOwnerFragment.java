/*
 * Shows one tab of the owner's orders. It pages through the order list from the server, keeps only
 * orders whose status belongs to its fragmentType, and feeds the result to a CarOwnerAdapter
 * inside a pull-to-refresh list. The creating activity must set fragmentType before
 * onActivityCreated, which copies it to the adapter; getRequestOrderStatus and localFilter both
 * derive from it. getNew reloads page 1 on every resume and every pull-down, while pull-up calls
 * loadMore for the next page. The server's hasMore flag decides whether pull-up stays enabled, and
 * tapping a row opens the order detail screen.
 */
package cn.teldevio.chesudi.activity.order;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.teldevio.chesudi.ParentFragment;
import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.entity.OrderDetail;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.chesudi.ui.CheZhuOrderDetailActivity;
import cn.teldevio.project.request.RFRequestListener;
import cn.teldevio.project.request.RFRequestManager;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.project.utils.MapUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CarOwnerFragment extends ParentFragment implements PullToRefreshBase.OnRefreshListener2 {

    private PullToRefreshListView listview;
    private CarOwnerAdapter adapter;
    // 订单项
    private List<OrderDetail> listOrder;
    /**
     * Holds the last page requested: getNew resets it to 1, and loadMore advances it and steps it
     * back when the page is not accepted.
     */
    private int index = 1;
    private LinearLayout llo_no_dingdan;
    private RelativeLayout rlo_lv;
    private ProgressBar pbar;
    int fragmentType; // 1代表进行中 2代表已完成 3代表已取消

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LogUtils.e("开始创建fragment，此时确定fragmentType为：" + this.fragmentType);
        super.onActivityCreated(savedInstanceState);
        // The adapter is created here, after onCreateView has already built the views; setUIEmpty
        // treats a null adapter as empty.
        listOrder = new ArrayList<OrderDetail>();
        adapter = new CarOwnerAdapter(getActivity());
        adapter.fragmentType = fragmentType;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every return to the screen, not only the first. The isAdded check skips the
        // request when the fragment is not attached to an activity.
        if (isAdded()) {
            getNew();
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.renter_pager, null);
        initView(v);
        return v;
    }

    private void initView(View v) {
        listview = (PullToRefreshListView) v.findViewById(R.id.listview);
        llo_no_dingdan = (LinearLayout) v.findViewById(R.id.llo_no_dingdan);
        rlo_lv = (RelativeLayout) v.findViewById(R.id.rlo_lv);
        pbar = (ProgressBar) v.findViewById(R.id.pbar);
        // The layout's quzhaoche view is hidden on every tab of this screen.
        v.findViewById(R.id.quzhaoche).setVisibility(View.GONE);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), CheZhuOrderDetailActivity.class);
                // Indexes by id rather than position. The id comes from CarOwnerAdapter.getItemId,
                // which returns the row's index in the adapter data, and that data is the same
                // list as listOrder.
                intent.putExtra("id", listOrder.get((int) id).getOrderId());
                intent.putExtra("carid", listOrder.get((int) id).getOrderCar().getCarId());
                startActivity(intent);
            }
        });
        listview.setOnRefreshListener(this);
    }

    /**
     * 获取最新的订单列表，调用场景为初次进入该页面，下拉刷新等
     */
    public void getNew() {
        index = 1;
        RFRequestCallBack callBack = new RFRequestCallBack(getActivity(),
                "https://api.rental-service.example/index.php?r=order/getList");
        RFRequestManager manager = RFRequestManager.getInstance();
        HashMap<String, Object> map = new HashMap<String, Object>();
        // The type value 1 and the orderStatus string from getRequestOrderStatus select which
        // orders the server returns. The page sent here is always 1.
        map.put("type", 1);
        map.put("page", index);
        map.put("orderStatus", getRequestOrderStatus());
        // No blocking dialog is shown; progress appears through pbar and the pull-to-refresh
        // header, and both callbacks clear them.
        callBack.setLoadingDialogEnable(false);
        callBack.setOnRFRequestListener(new RFRequestListener() {

            @Override
            public void onRequestSuccess(RFResponse res) {
                pbar.setVisibility(View.GONE);
                listview.onRefreshComplete();
                LogUtils.i(res.getString("result", "msg"));
                if (res.getBoolean("status")) {
                    ArrayList<OrderDetail> list = (ArrayList<OrderDetail>) res.getList("result", "list",
                            new OrderDetail());
                    // A null list means there are no orders: the list is emptied and pull-up is
                    // disabled.
                    if (list == null) {
                        listOrder.clear();
                        listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        LogUtils.d("从服务器端获得的状态为：" + getRequestOrderStatus() + "的订单数为：" + list.size());
                        // Replaces listOrder with a new filtered list rather than appending to it,
                        // so a refresh drops any later pages. localFilter can leave fewer orders
                        // than the server sent.
                        listOrder = localFilter(list);
                        // When hasMore is true, pulling works from both ends, which is how
                        // onPullUpToRefresh reaches loadMore. When it is false, only pull-down
                        // remains.
                        if (res.getBoolean("result", "hasMore")) {
                            listview.setMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                    }
                    adapter.setList(listOrder);
                    listview.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
                // Runs even when status is false, so the empty view reflects whatever the adapter
                // already holds.
                setUIEmpty();
            }

            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestFailure() {
                pbar.setVisibility(View.GONE);
                listview.onRefreshComplete();
            }
        });
        manager.post(MapUtils.map2Map(map), callBack, SessionManager.getInstance().getToken());
    }

    private void setUIEmpty() {
        if (adapter == null || adapter.getCount() == 0) {
            llo_no_dingdan.setVisibility(View.VISIBLE);
            rlo_lv.setVisibility(View.GONE);
        } else {
            llo_no_dingdan.setVisibility(View.GONE);
            rlo_lv.setVisibility(View.VISIBLE);
        }
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        getNew();
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        loadMore();
    }

    public void loadMore() {
        // Example: after getNew, index is 1, so this call requests page 2. If that fails or
        // returns status false, index goes back to 1 and the next pull-up asks for page 2 again.
        index = index + 1;
        RFRequestCallBack callBack = new RFRequestCallBack(getActivity(),
                "https://api.rental-service.example/index.php?r=order/getList");
        RFRequestManager manager = RFRequestManager.getInstance();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("type", 1);
        map.put("page", index);
        map.put("orderStatus", getRequestOrderStatus());
        callBack.setLoadingDialogEnable(false);
        callBack.setOnRFRequestListener(new RFRequestListener() {

            @Override
            public void onRequestSuccess(RFResponse res) {
                pbar.setVisibility(View.GONE);
                listview.onRefreshComplete();
                LogUtils.i(res.getString("result", "msg"));
                if (res.getBoolean("status")) {
                    ArrayList<OrderDetail> list = (ArrayList<OrderDetail>) res.getList("result", "list",
                            new OrderDetail());
                    // A null page only disables pull-up; the orders already loaded stay in the
                    // list.
                    if (list == null) {
                        listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        // Appends to listOrder, which the adapter already holds, so earlier pages
                        // are kept.
                        listOrder.addAll(localFilter(list));
                        if (res.getBoolean("result", "hasMore")) {
                            listview.setMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                    }
                    adapter.setList(listOrder);
                    // Attaches the adapter only when the list view has none yet.
                    if (listview.getRefreshableView().getAdapter() == null) {
                        listview.setAdapter(adapter);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    index = index - 1;
                }
                setUIEmpty();
            }

            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestFailure() {
                index = index - 1;
                pbar.setVisibility(View.GONE);
                listview.onRefreshComplete();
            }
        });
        manager.post(MapUtils.map2Map(map), callBack, SessionManager.getInstance().getToken());

    }

    /**
     * Maps 1 to the in-progress status set, 2 to the completed set and any other value to "3". The
     * string is sent as orderStatus and also logged.
     */
    private String getRequestOrderStatus() {
        return fragmentType == 1 ? "0,1,2,4,5,7" : (fragmentType == 2 ? "8,9,10,11" : "3");
    }

    /**
     * Checks each order's status again on the client against the same sets that
     * getRequestOrderStatus sends, and keeps the server's order. For a fragmentType other than 1,
     * 2 or 3 nothing is kept, even though status 3 was requested.
     */
    private List<OrderDetail> localFilter(List<OrderDetail> list) {
        List<OrderDetail> filteredList = new ArrayList<OrderDetail>();
        for (OrderDetail orderIndex : list) {
            int status = orderIndex.getStatus();
            if (fragmentType == 1) {
                if (status == 0 || status == 1 || status == 2 || status == 4 || status == 5 || status == 7) {
                    filteredList.add(orderIndex);
                }
            } else if (fragmentType == 2) {
                if (status == 8 || status == 9 || status == 10 || status == 11) {
                    filteredList.add(orderIndex);
                }
            } else {
                if (fragmentType == 3) {
                    if (status == 3) {
                        filteredList.add(orderIndex);
                    }
                }
            }
        }
        LogUtils.d("对于" + getRequestOrderStatus() + ", 客户端逻辑核对后实际条数为：" + filteredList.size());
        return filteredList;
    }
}
