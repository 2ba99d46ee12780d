/*
 * Shows the owner the screen where rent is still unpaid: the usage period, the total rent prefixed
 * with ￥, and the rental length worked out from the order's start and end times. onCreateView
 * reads "order" and returns null without it. onActivityCreated logs a visit event and then runs
 * initView, which finds the views, fills the reminder view and calls setData.
 */
package cn.teldevio.chesudi.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.teldevio.chesudi.ClientApp;
import cn.teldevio.chesudi.ParentFragment;
import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.customview.ChezhuZhengjianTixingView;
import cn.teldevio.chesudi.entity.OrderDetail;
import cn.teldevio.project.utils.DateUtil;

import java.util.HashMap;

public class Fragment_CZ_WaitPayZuJin extends ParentFragment {

    private OrderDetail orderDetail; //订单详情

    private View mContentView;
    private TextView tv_usecar_time;
    private TextView tv_zujin;
    private TextView tv_zuqi;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        orderDetail = (OrderDetail) getArguments().getSerializable("order");
        // Without an order, no view is created.
        if (orderDetail == null) return null;
        mContentView = inflater.inflate(R.layout.wait_zhifu_zhujin, null);
        return mContentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((ClientApp) getActivity().getApplication()).EventTongJIFragment(getActivity(), "Order_cz_zjdzf_visit");
        initView();
    }

    public void initView() {
        tv_usecar_time = (TextView) mContentView.findViewById(R.id.tv_usecar_time);
        tv_zujin = (TextView) mContentView.findViewById(R.id.tv_zujin);
        tv_zuqi = (TextView) mContentView.findViewById(R.id.tv_zuqi);
        ChezhuZhengjianTixingView tixingView = (ChezhuZhengjianTixingView) mContentView.findViewById(R.id.fragment_cz_wait_zhifu_zhujin_zhengjian_tixing);
        tixingView.setTixing(orderDetail);
        setData();
    }

    public void setData() {
        // Both times are reformatted through DateUtil and joined with " 至 " after the usage label.
        tv_usecar_time.setText(getString(R.string.usecar) + DateUtil.dateChageFormat(orderDetail.getOrderStartTime()) + " 至 " + DateUtil.dateChageFormat(orderDetail.getOrderEndTime()));
        tv_zujin.setText("￥" + orderDetail.getRentMoney().getTotalMoney());
        // The difference map holds "day", "hour", "min" and "second" as Long values. When the map
        // is null, the rental length text keeps its layout value.
        HashMap<String, Object> map = DateUtil.timeDifference(orderDetail.getOrderStartTime(), orderDetail.getOrderEndTime());
        if (map != null) {
            // 根据时间 显示 租期
            long day = (Long) map.get("day");
            long hour = (Long) map.get("hour");
            long min = (Long) map.get("min");
            long second = (Long) map.get("second");
            // For example, 1 day 2 hours 30 minutes shows "1天2小时30分钟" after the label. With 0 days
            // and 5 hours, the day part is dropped and it shows "5小时0分钟". Seconds are not shown.
            if (day > 0) {
                tv_zuqi.setText(getString(R.string.zuqi) + day + "天" + hour + "小时" + min + "分钟");
            } else {
                tv_zuqi.setText(getString(R.string.zuqi) + hour + "小时" + min + "分钟");
            }
        }
    }
}
