/*
 * Shows the owner the screen where rent is paid and the deposit is still pending. It displays the
 * total rent prefixed with ￥ and a document reminder built from the order, and a button opens the
 * rules page. onCreateView reads "order" and returns null without it. onActivityCreated logs a
 * visit event and then runs initView, which finds the views, wires the button and fills the
 * amount.
 */
package cn.teldevio.chesudi.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.teldevio.chesudi.ClientApp;
import cn.teldevio.chesudi.ParentFragment;
import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.customview.ChezhuZhengjianTixingView;
import cn.teldevio.chesudi.entity.OrderDetail;
import cn.teldevio.chesudi.ui.WebViewAcitivity;

public class Fragment_CZ_WaitPayYaJin extends ParentFragment implements View.OnClickListener {

    private OrderDetail orderDetail; // 订单详情

    private View mContentView;
    private TextView tv_zujin_yijiao;
    private Button btn_weiyue_guize;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        orderDetail = (OrderDetail) getArguments().getSerializable("order");
        // Without an order, no view is inflated.
        if (orderDetail == null) return null;
        mContentView = inflater.inflate(R.layout.wait_zhifu_yajin, null);
        return mContentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((ClientApp) getActivity().getApplication()).EventTongJIFragment(getActivity(), "Order_cz_yjdzf_visit");
        initView();
    }

    public void initView() {
        tv_zujin_yijiao = (TextView) mContentView.findViewById(R.id.tv_zujin_yijiao);
        btn_weiyue_guize = (Button) mContentView.findViewById(R.id.btn_weiyue_guize);
        btn_weiyue_guize.setOnClickListener(this);
        ChezhuZhengjianTixingView tixingView = (ChezhuZhengjianTixingView) mContentView.findViewById(R.id.fragment_cz_wait_zhifu_yajin_zhengjian_tixing);
        // The reminder view gets the full order and works out what to show.
        tixingView.setTixing(orderDetail);
        setData();
    }

    public void setData() {
        // Shows only the total rent, without the deposit.
        tv_zujin_yijiao.setText("￥" + orderDetail.getRentMoney().getTotalMoney());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Starts the web view with the rules page url and a localized title.
            case R.id.btn_weiyue_guize:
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
