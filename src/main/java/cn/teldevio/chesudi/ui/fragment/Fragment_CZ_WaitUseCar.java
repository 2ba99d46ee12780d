/*
 * Shows an owner's order while it waits to be used: a day, hour, minute and second countdown
 * toward the order's start time, the handover address, a document-check reminder and an optional
 * scan entry. onCreateView injects the views and fills them once. onResume works out the time left
 * from the device clock and starts a one-second Timer whose task only posts a message, so the
 * handler lowers the counters and redraws them on its own thread. onPause cancels the Timer, and
 * the next onResume starts again from a new difference, which brings the countdown back in step
 * with the clock after each pause.
 */
package cn.teldevio.chesudi.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teldevio.chesudi.ParentFragment;
import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.customview.ChezhuZhengjianTixingView;
import cn.teldevio.chesudi.entity.OrderDetail;
import cn.teldevio.chesudi.ui.ChezhusaoyisaoActivity;
import cn.teldevio.chesudi.ui.DisplayJiaocheDidianActivity;
import cn.teldevio.chesudi.utils.Utils;
import cn.teldevio.project.utils.DateUtil;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @文件名：Fragment_CZ_WaitUseCar.java
 * @功能：车主等待用车界面
 */
public class Fragment_CZ_WaitUseCar extends ParentFragment implements View.OnClickListener {

    private View mContentView;

    //车主扫一扫
    public static final int REQUEST_CODE_CHEZHUSAOYISAO = 11213;
    /**
     * Entry to the owner scan screen; initView hides it when the order has no QR code, and its
     * clicks go through onClick.
     */
    LinearLayout mChezhuSaoyisaoLayout;


    private OrderDetail mOrderDetail;
    /**
     * Created again on every onResume, because a Timer that has been cancelled cannot schedule new
     * tasks.
     */
    private Timer timer;
    private MyTimerTask task;
    private TextView tv_day, tv_hour, tv_minute, tv_second;
    private String startTime, endTime;
    /**
     * Remaining countdown parts. calQuCheTime sets them and quCheDaoJiShi changes them on each
     * tick. When the time difference comes back null they keep their previous values, which are
     * zero the first time.
     */
    private long day, hour, min, second;
    @ViewInject(R.id.cz_dengdai_yongche_jiaoche_didian_text) private TextView mJiaocheDidian;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so its root layout parameters come from the
        // container the fragment manager attaches it to.
        mContentView = inflater.inflate(R.layout.cz_wait_use_car, null);
        mOrderDetail = (OrderDetail) getArguments().getSerializable("order");
        // Without a serialized "order" argument the fragment shows no view, and initView and the
        // injection never run.
        if (mOrderDetail == null) {
            return null;
        } else {
            // Injection must come before initView, which already uses the injected mJiaocheDidian.
            // It also binds jiaocheDidian as the click handler of the address row.
            ViewUtils.inject(this, mContentView);
            initView();
            return mContentView;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        timer = new Timer();
        task = new MyTimerTask();
        // The remaining time is computed just before scheduling. With a delay of 0 the first tick
        // runs almost at once and already takes one second off.
        calQuCheTime();
        timer.schedule(task, 0, 1000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // 离开界面时停止倒计时，避免重新进入后多个计时器同时运行
        if (timer != null) {
            // Only the Timer is cancelled; counter values stay in the fields until onResume
            // computes them again.
            timer.cancel();
        }
    }

    /**
     * 界面初始化
     */
    private void initView() {
        tv_day = (TextView) mContentView.findViewById(R.id.tv_day);
        tv_hour = (TextView) mContentView.findViewById(R.id.tv_hour);
        tv_minute = (TextView) mContentView.findViewById(R.id.tv_minute);
        tv_second = (TextView) mContentView.findViewById(R.id.tv_second);

        startTime = mOrderDetail.getOrderStartTime();
        endTime = mOrderDetail.getOrderEndTime();

        // 车主扫一扫
        mChezhuSaoyisaoLayout = (LinearLayout) mContentView
                .findViewById(R.id.layout_chezhusaoyisao);
        mChezhuSaoyisaoLayout.setOnClickListener(this);
        // 如果二维码为空，则不显示【车主扫一扫】
        if (!Utils.isNonBlankString(mOrderDetail.getQrcode())) {
            mChezhuSaoyisaoLayout.setVisibility(View.GONE);
        }

        // 显示交车地点
        mJiaocheDidian.setText(mOrderDetail.getAddressInfo().getAddressName());

        //设置检验证件提醒视图
        ChezhuZhengjianTixingView zhengjianTixingView = (ChezhuZhengjianTixingView) mContentView
                .findViewById(R.id.fragment_cz_wait_use_car_zhengjian_tixing);
        zhengjianTixingView.setTixing(mOrderDetail);
    }

    /**
     * 车主扫一扫
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 车主扫一扫
            case R.id.layout_chezhusaoyisao:
                Intent intent = new Intent(getActivity(), ChezhusaoyisaoActivity.class);
                // Passes the logged-in user's id as the owner together with this order's id.
                intent.putExtra("ownerId", SessionManager.getInstance().getUser().getUserId());
                intent.putExtra("orderId", mOrderDetail.getOrderId());
                // Started through the host activity, so the result with this request code goes to
                // the activity's onActivityResult and not to this fragment.
                getActivity().startActivityForResult(intent, REQUEST_CODE_CHEZHUSAOYISAO);
                break;

            default:
                break;
        }

    }

    @OnClick(R.id.cz_dengdai_yongche_jiaoche_didian_layout)
    private void jiaocheDidian(View view) {
        // Opens the map screen with the handover address name and the pickup latitude and
        // longitude from the order's address info.
        Intent intent = new Intent(getActivity(), DisplayJiaocheDidianActivity.class);
        intent.putExtra("mode", 2);
        intent.putExtra("address", mOrderDetail.getAddressInfo().getAddressName());
        intent.putExtra("lat", mOrderDetail.getAddressInfo().getGetCarLat());
        intent.putExtra("lng", mOrderDetail.getAddressInfo().getGetCarLng());
        startActivity(intent);
    }


    private class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            // Runs on the Timer's background thread, so it only posts what = 1 to the handler and
            // never touches views itself.
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }

    }

    /**
     * 计算取车倒计时
     */
    private void calQuCheTime() {
        // Compares the current time, formatted as "yyyy-MM-dd HH:mm:ss", with the order start
        // time. The result map gives the parts under the keys day, hour, min and second.
        HashMap<String, Object> time = DateUtil.timeDifference(DateUtil.getSystemDate("yyyy-MM-dd HH:mm:ss"), startTime);
        if (time != null) {
            day = (Long) time.get("day");
            hour = (Long) time.get("hour");
            min = (Long) time.get("min");
            second = (Long) time.get("second");
            LogUtils.i("day == " + day + " hour  == " + hour + " min == " + min);
        }
    }

    /**
     * 取车倒计时
     */
    private void quCheDaoJiShi() {
        // Counts down one second and borrows from the larger units when needed. For example, 0
        // days, 1 hour, 0 min and 0 s becomes 0 days, 0 hours, 59 min and 59 s.
        second--;
        if (second < 0) {
            // Once every unit is zero the countdown stays at 00:00:00:00 instead of going
            // negative.
            if (min == 0 && hour == 0 && day == 0) {
                second = 0;
            } else {
                second = 59;
                min--;
                if (min < 0) {
                    if (hour == 0 && day == 0) {
                        min = 0;
                    } else {
                        min = 59;
                        hour--;
                        if (hour < 0) {
                            if (day == 0) {
                                hour = 0;
                            } else {
                                hour = 23;
                                day--;
                                // The nested checks already make sure day is above zero at this
                                // point, so this clamp only guards the lower bound.
                                if (day < 0) {
                                    day = 0;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 显示时间
     */
    private void diplayTime() {

        // Pads each part to two digits, so 5 is shown as "05" and 12 as "12". Values of 100 or
        // more are shown in full.
        if (day < 10) {
            tv_day.setText("0" + day);
        } else {
            tv_day.setText(day + "");
        }
        if (hour < 10) {
            tv_hour.setText("0" + hour);
        } else {
            tv_hour.setText(hour + "");
        }
        if (min < 10) {
            tv_minute.setText("0" + min);
        } else {
            tv_minute.setText(min + "");
        }
        if (second < 10) {
            tv_second.setText("0" + second);
        } else {
            tv_second.setText(second + "");
        }

    }

    /**
     * Made when the fields are initialised, so it is bound to the looper of the thread that builds
     * the fragment. Each tick lowers the counters before drawing them.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    quCheDaoJiShi();
                    diplayTime();
                    break;

                default:
                    break;
            }
        }
    };


}
