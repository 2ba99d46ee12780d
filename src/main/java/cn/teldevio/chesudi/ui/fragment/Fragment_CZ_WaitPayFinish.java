/*
 * Shows the owner's summary once payment is complete: the deposit and total rent prefixed with ￥,
 * a reminder view about documents built from the order, and a link to the rules page. onCreateView
 * reads the "order" argument and returns null without it. onActivityCreated logs a visit event and
 * then calls initView, which wires the views and calls setData.
 */
package cn.teldevio.chesudi.ui.fragment;

import android.content.Intent;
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
import cn.teldevio.chesudi.ui.WebViewAcitivity;

public class Fragment_CZ_WaitPayFinish extends ParentFragment implements View.OnClickListener {

    private OrderDetail orderDetail; //订单详情

    private View mContentView;
    private TextView tv_zhifu_zujin;
    private TextView tv_zhifu_yajiao;
    private TextView tv_weiyue_guize;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        orderDetail = (OrderDetail) getArguments().getSerializable("order");
        // Without an order, no view is created.
        if (orderDetail == null) return null;
        mContentView = inflater.inflate(R.layout.zhifu_wancheng_layout, null);
        return mContentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((ClientApp) getActivity().getApplication()).EventTongJIFragment(getActivity(), "Order_cz_zfwc_visit");
        initView();
    }

    public void initView() {
        tv_zhifu_zujin = (TextView) mContentView.findViewById(R.id.tv_zhifu_zujin);
        tv_zhifu_yajiao = (TextView) mContentView.findViewById(R.id.tv_zhifu_yajiao);
        tv_weiyue_guize = (TextView) mContentView.findViewById(R.id.tv_weiyue_guize);
        tv_weiyue_guize.setOnClickListener(this);
        // The reminder view takes the whole order and decides its own content.
        ChezhuZhengjianTixingView tixingView = (ChezhuZhengjianTixingView) mContentView.findViewById(R.id.fragment_cz_zhifu_wancheng_zhengjian_tixing);
        tixingView.setTixing(orderDetail);
        setData();
    }

    public void setData() {
        // The amounts are concatenated as they come from the rent money object, with no formatting
        // applied.
        tv_zhifu_yajiao.setText("￥" + orderDetail.getRentMoney().getDepositMoney());
        tv_zhifu_zujin.setText("￥" + orderDetail.getRentMoney().getTotalMoney());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the rules page in the in-app web view, with a localized title.
            case R.id.tv_weiyue_guize:
                Intent intent = new Intent(getActivity(), WebViewAcitivity.class);
                intent.putExtra("url", "http://help.rentapp.example/app/wygzcz.html");
                intent.putExtra("title", getString(R.string.wygz));
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
