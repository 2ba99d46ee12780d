/*
 * Shows a cost breakdown for the OrderDetail passed under the "order" argument. onCreateView reads
 * the order and inflates the layout only when it is present; onActivityCreated then runs initView,
 * which looks up the views and wires two clicks, and setData, which fills them from the order. The
 * setData step formats the usage period and duration through DateUtil, shows rent figures, chooses
 * one of two petrol displays by getPertorlWay, and writes damage, total and over-distance values.
 * tv_youwei opens CheKuangPhotoView for the order, and btn_pinjia calls addPJCall on the
 * application object.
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
import cn.teldevio.chesudi.entity.OrderDetail;
import cn.teldevio.chesudi.ui.CheKuangPhotoView;
import cn.teldevio.project.utils.DateUtil;
import cn.teldevio.project.utils.StringUtils;

import java.util.HashMap;

public class Fragment_CZ_FeiYongJieSuan extends ParentFragment {

    private View mContentView;

    private OrderDetail orderDetail;

    private TextView tv_time;
    private TextView tv_zuqi;
    private TextView tv_zujin_per;
    private TextView tv_zujin_total;
    private TextView tv_youhao_km;
    private Button btn_pinjia;
    private TextView tv_youwei;
    private TextView tv_youfei;
    private TextView tv_chesun;
    private TextView tv_real_income;
    private TextView tv_chaochu;
    private TextView tv_chaochu_money;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requires arguments holding a Serializable OrderDetail under "order"; when it is absent,
        // null is returned and no layout is inflated.
        orderDetail = (OrderDetail) getArguments().getSerializable("order");
        // Inflating with a null parent means the root's layout_* attributes are not applied
        // against the container.
        return orderDetail == null ? null : (mContentView = inflater.inflate(R.layout.layout_feiyong_jiesuan, null));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initView must run first because setData writes into the fields it assigns.
        initView();
        setData();
    }

    private void initView() {
        tv_time = (TextView) mContentView.findViewById(R.id.tv_time);
        tv_zuqi = (TextView) mContentView.findViewById(R.id.tv_zuqi);
        tv_zujin_per = (TextView) mContentView.findViewById(R.id.tv_zujin_per);
        tv_zujin_total = (TextView) mContentView.findViewById(R.id.tv_zujin_total);
        tv_youhao_km = (TextView) mContentView.findViewById(R.id.tv_youhao_km);
        btn_pinjia = (Button) mContentView.findViewById(R.id.btn_pinjia);
        tv_youwei = (TextView) mContentView.findViewById(R.id.tv_youwei);
        tv_youfei = (TextView) mContentView.findViewById(R.id.tv_youfei);
        tv_chesun = (TextView) mContentView.findViewById(R.id.tv_chesun);
        tv_real_income = (TextView) mContentView.findViewById(R.id.tv_real_income);
        tv_chaochu = (TextView) mContentView.findViewById(R.id.tv_chaochu);
        tv_chaochu_money = (TextView) mContentView.findViewById(R.id.tv_chaochu_money);

        tv_youwei.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CheKuangPhotoView.class);
                intent.putExtra("orderId", orderDetail.getOrderId());
                startActivity(intent);
            }
        });

        // Hands the press to ClientApp.addPJCall; nothing is sent from this fragment.
        btn_pinjia.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((ClientApp) getActivity().getApplication()).addPJCall();
            }
        });
    }

    private void setData() {
        // Result is the usecar string, the formatted start time, "至", then the formatted end time.
        tv_time.setText(getString(R.string.usecar) + DateUtil.dateChageFormat(orderDetail.getOrderStartTime())
                + "至" + DateUtil.dateChageFormat(orderDetail.getOrderEndTime()));

        // The casts unbox the "day", "hour", "min" and "second" entries as Long, so a missing key
        // throws NullPointerException.
        HashMap<String, Object> map = DateUtil.timeDifference(orderDetail.getOrderStartTime(),
                orderDetail.getOrderEndTime());
        long day = (Long) map.get("day");//天数
        long hour = (Long) map.get("hour");//小时
        long min = (Long) map.get("min");//分钟
        long second = (Long) map.get("second");//秒钟

        // Example: 1 day, 2 hours, 30 minutes gives zuqi + "1天2小时30分钟"; with 0 days the day part
        // is dropped, giving zuqi + "2小时30分钟".
        if (day > 0) {
            tv_zuqi.setText(getString(R.string.zuqi) + day + "天" + hour + "小时" + min + "分钟");
        } else {
            tv_zuqi.setText(getString(R.string.zuqi) + hour + "小时" + min + "分钟");
        }

        tv_zujin_per.setText("￥" + orderDetail.getRentMoney().getRentTypePrice() + "/天");//租金
        tv_zujin_total.setText("￥" + orderDetail.getRentMoney().getTotalMoney());//总租金

        // Value 1 shows the fixed text, reveals tv_youwei and shows "￥0.00"; any other value hides
        // tv_youwei and shows petrol price x distance and getPetrolMoney.
        if (orderDetail.getPertorlWay() == 1) {//1 表示原油位还车
            tv_youhao_km.setText(getString(R.string.yuan_youwei_huanche));
            tv_youwei.setVisibility(View.VISIBLE);
            tv_youfei.setText("￥0.00");
        } else {
            tv_youwei.setVisibility(View.GONE);
            tv_youhao_km.setText(orderDetail.getPetrolPrice() + getString(R.string.yuan_per_km) +
                    "x" + orderDetail.getDriveDistance() + getString(R.string.km));
            tv_youfei.setText("￥" + orderDetail.getPetrolMoney());

        }

		// total stays 0 when the total-money string is empty; a non-numeric string makes
		// Double.valueOf throw NumberFormatException.
		double total = 0;
		if (!StringUtils.isEmpty(orderDetail.getRentMoney().getTotalMoney())) {
			total = Double.valueOf(orderDetail.getRentMoney().getTotalMoney());
		}
		tv_chesun.setText("￥" + orderDetail.getCarDamage());//车损
		// Printed as a double, so "120" appears as "￥120.0".
		tv_real_income.setText("￥" + total);

		tv_chaochu.setText(getString(R.string.chaochu) + orderDetail.getDistance() + getString(R.string.km));
		tv_chaochu_money.setText("￥" + orderDetail.getDistanceMoney());
    }
}
