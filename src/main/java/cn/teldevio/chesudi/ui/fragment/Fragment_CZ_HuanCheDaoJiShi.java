/*
 * Counts down to an order's end time and, once it passes, counts up the overdue time, refreshing
 * the screen each second. onResume creates a fresh Timer and MyTimerTask, and displayUseCar seeds
 * the day, hour, minute and second fields from DateUtil and schedules the task every 1000 ms. Each
 * tick posts message 1 (overdue, counting up) or 2 (counting down) to the handler, which changes
 * the fields and views on its looper thread; onPause cancels both. The isCaoShi and isOneHourLeft
 * flags, shared by these paths, decide whether llo_ti_yanchi_huanche is visible. Clicks confirm
 * and post a car return, send an owner reminder, or open the location screen with carid.
 */
package cn.teldevio.chesudi.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teldevio.chesudi.ClientApp;
import cn.teldevio.chesudi.ParentFragment;
import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.entity.OrderDetail;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.chesudi.ui.DisplayCheliangShishiWeizhiActivity;
import cn.teldevio.project.request.RFRequestListener;
import cn.teldevio.project.request.RFRequestManager;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.project.utils.DateUtil;
import cn.teldevio.project.utils.MapUtils;
import cn.teldevio.project.utils.StringUtils;
import cn.teldevio.project.utils.UHelper;

import com.lidroid.xutils.util.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class Fragment_CZ_HuanCheDaoJiShi extends ParentFragment implements View.OnClickListener {

    private View mContentView;
    private Timer timer;
    private MyTimerTask task;
    /**
     * True once the end time has passed; MyTimerTask reads it each tick to choose between messages
     * 1 and 2.
     */
    private boolean isCaoShi = false;
    /**
     * Stays true while more than an hour remains; once false, llo_ti_yanchi_huanche stays visible
     * during the countdown.
     */
    private boolean isOneHourLeft = true;


    private OrderDetail orderDetail;

    private TextView tv_djs_hour;
    private TextView tv_djs_minute;
    private TextView tv_djs_seconds;
    private TextView tv_djs_day;
    private LinearLayout llo_ti_yanchi_huanche;
    private TextView tv_zhuke_caoshi_tishi;
    private LinearLayout llo_check_location;
    private String carid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        orderDetail = (OrderDetail) getArguments().getSerializable("order");
        carid = getArguments().getString("carid");
        // Returns null without inflating when no order argument is present.
        return orderDetail == null ? null : (mContentView = inflater.inflate(R.layout.layout_huaiche_daojishi, null));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((ClientApp) getActivity().getApplication()).EventTongJIFragment(getActivity(),"Order_cz_ycz_visit");
        initView();
    }

    private void initView() {
        tv_djs_hour = (TextView) mContentView.findViewById(R.id.tv_djs_hour);
        tv_djs_minute = (TextView) mContentView.findViewById(R.id.tv_djs_minute);
        tv_djs_seconds = (TextView) mContentView.findViewById(R.id.tv_djs_seconds);
        tv_djs_day = (TextView) mContentView.findViewById(R.id.tv_djs_day);
        llo_ti_yanchi_huanche = (LinearLayout) mContentView.findViewById(R.id.llo_ti_yanchi_huanche);
        tv_zhuke_caoshi_tishi = (TextView) mContentView.findViewById(R.id.tv_zhuke_caoshi_tishi);
        llo_check_location = (LinearLayout) mContentView.findViewById(R.id.llo_check_location);

        llo_check_location.setOnClickListener(this);
        llo_ti_yanchi_huanche.setOnClickListener(this);
        mContentView.findViewById(R.id.btn_huanche).setOnClickListener(this);
    }

    @Override
    public void onPause() {
        // A cancelled Timer cannot schedule again, and a TimerTask cannot be scheduled twice, so
        // both are dropped here and rebuilt in onResume.
        super.onPause();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        timer = new Timer();
        task = new MyTimerTask();
        // Runs first so isCaoShi is fresh before the checks below.
        displayUseCar();
        if (isCaoShi) {
            isOneHourLeft = false;
            llo_ti_yanchi_huanche.setVisibility(View.VISIBLE);
        } else {
            // Even when not overdue, the layout is shown when under an hour remains (see
            // isChaoShiOneHour).
            if (isChaoShiOneHour(DateUtil.getSystemDate("yyyy-MM-dd HH:mm:ss"), orderDetail.getOrderEndTime())) {
                isOneHourLeft = false;
                llo_ti_yanchi_huanche.setVisibility(View.VISIBLE);
            } else {
                llo_ti_yanchi_huanche.setVisibility(View.GONE);
                isOneHourLeft = true;
            }
        }

    }

    //倒计时
    public void daoJiShi() {
        // Borrows downward, e.g. 1d 00:00:00 becomes 0d 23:59:59 after one tick.
        second--;
        // With no days and no hours left, the layout is revealed once and isOneHourLeft is cleared
        // so later ticks keep it shown.
        if (day == 0 && hour < 1) {
            if (isOneHourLeft) {
                isOneHourLeft = false;
                llo_ti_yanchi_huanche.setVisibility(View.VISIBLE);
            }
        }
        if (second < 0) {
            // At 0d 00:00:00, second is held at 0 and isCaoShi is set; the next tick sends message
            // 1, so counting then rises from zero.
            if (day == 0 && hour == 0 && minute == 0) {
                second = 0;
                isCaoShi = true;
                return;
            } else {
                second = 59;
                minute--;
                if (minute < 0) {
                    // Clamps at zero instead of borrowing from empty hour and day fields.
                    if (day == 0 && hour == 0) {
                        minute = 0;
                        return;
                    } else {
                        minute = 59;
                        hour--;
                        if (hour < 0) {
                            if (day == 0) {
                                hour = 0;
                            } else {
                                hour = 23;
                                day--;
                            }

                        }
                    }
                }
            }
        }
    }

    //显示时间
    public void displayTime() {
        // Each unit is padded to two digits, e.g. 5 shows "05" and 12 shows "12"; days over 99
        // show in full.
        if (hour > 9) {
            tv_djs_hour.setText(hour + "");
        } else {
            tv_djs_hour.setText("0" + hour);
        }
        if (minute > 9) {
            tv_djs_minute.setText(minute + "");
        } else {
            tv_djs_minute.setText("0" + minute);
        }
        if (second > 9) {
            tv_djs_seconds.setText(second + "");
        } else {
            tv_djs_seconds.setText("0" + second);
        }
        if (day > 9) {
            tv_djs_day.setText(day + "");
        } else {
            tv_djs_day.setText("0" + day);
        }
    }

    //时间增加
    public void timeAdd() {
        // Carries upward, e.g. 0d 23:59:59 becomes 1d 00:00:00; day has no upper bound.
        second++;
        if (second > 59) {
            second = 0;
            minute++;
            if (minute > 59) {
                minute = 0;
                hour++;
                if (hour > 23) {
                    hour = 0;
                    day++;
                }
            }
        }
    }

    /**
     * Shared by daoJiShi, timeAdd and displayTime, and seeded by displayUseCar.
     */
    private long day;
    private long hour;
    private long minute;
    private long second;

    /**
     * Created without a Looper argument, so it binds to the looper of the thread that builds the
     * fragment; this keeps view updates off the Timer thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    timeAdd();
                    displayTime();
                    displayChaoShi();
                    break;
                case 2:
                    daoJiShi();
                    displayTime();
                    displayNotChaoShi();
                    break;
                // Message 3 just reveals the layout.
                case 3:
                    llo_ti_yanchi_huanche.setVisibility(View.VISIBLE);
                    break;

            }
        }

        ;
    };

    /**
     * Overdue state: layout shown, hint switched to zuke_chaoshi in red.
     */
    private void displayChaoShi() {
        llo_ti_yanchi_huanche.setVisibility(View.VISIBLE);
        tv_zhuke_caoshi_tishi.setText(getString(R.string.zuke_chaoshi));
        tv_zhuke_caoshi_tishi.setTextColor(getResources().getColor(R.color.c_red_drak));
    }

    /**
     * Countdown state: visibility follows isOneHourLeft, hint is juli_huanche_shijian in black.
     */
    private void displayNotChaoShi() {
        if (isOneHourLeft) {
            llo_ti_yanchi_huanche.setVisibility(View.GONE);
        } else {
            llo_ti_yanchi_huanche.setVisibility(View.VISIBLE);
        }
        tv_zhuke_caoshi_tishi.setText(getString(R.string.juli_huanche_shijian));
        tv_zhuke_caoshi_tishi.setTextColor(getResources().getColor(android.R.color.black));
    }


    // 小于一小时
    public static boolean isChaoShiOneHour(final String begin, final String end) {
        // Both strings must match this pattern.
        SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long between = 0;
        try {
            Date begins = dfs.parse(begin);
            Date ends = dfs.parse(end);
            // If either parse throws, between stays 0, so the method returns true.
            between = ends.getTime() - begins.getTime();// 得到两者的毫秒数
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // True when end minus begin is under one hour, including negative gaps. Example: begin
        // 10:00:00, end 10:59:59 gives 3599000 ms, so true.
        if (between < 3600000L) {
            return true;
        }
        return false;
    }

    /**
     * 显示用车时长信息
     */
    public void displayUseCar() {
        //判断现在时间与还车时间的差
        HashMap<String, Object> map;
        // Decides direction: overdue measures from end to now, otherwise from now to end, so the
        // difference fed to the fields is non-negative.
        isCaoShi = DateUtil.isChaoShi(DateUtil.getSystemDate("yyyy-MM-dd HH:mm:ss"),
                orderDetail.getOrderEndTime());
        /** 是否超时 */
        if (isCaoShi) {
            isOneHourLeft = false;
            //订单结束的时间和当前时间作比较，订单已超时
            map = DateUtil.timeDifference(orderDetail.getOrderEndTime(),
                    DateUtil.getSystemDate("yyyy-MM-dd HH:mm:ss"));
            // On a null map the fields keep their previous values.
            if (map != null) {
                day = (Long) map.get("day");
                hour = (Long) map.get("hour");
                minute = (Long) map.get("min");
                second = (Long) map.get("second");
                LogUtils.i("**************\n");
                LogUtils.i("day == " + day + " hour = " + hour + " minute = " + minute + " second = " + second);
                LogUtils.i("**************\n");

            }
        } else {
            //当前时间和订单结束的时间作比较
            map = DateUtil.timeDifference(DateUtil.getSystemDate("yyyy-MM-dd HH:mm:ss"),
                    orderDetail.getOrderEndTime());
            if (map != null) {
                day = (Long) map.get("day");
                hour = (Long) map.get("hour");
                minute = (Long) map.get("min");
                second = (Long) map.get("second");
                LogUtils.i("**************\n");
                LogUtils.i("day == " + day + " hour = " + hour + " minute = " + minute + " second = " + second);
                LogUtils.i("**************\n");
            }
        }
        //每1000ms执行一次 并执行timertask
        timer.schedule(task, 0, 1000);//定时任务
    }


    /**
     * Runs on the Timer's background thread and only posts messages, so view work happens in the
     * handler.
     */
    private class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            if (isCaoShi) {
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
            } else {
                Message msg = new Message();
                msg.what = 2;
                handler.sendMessage(msg);
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_huanche:
                huancheDialog();
                break;
            case R.id.llo_ti_yanchi_huanche:
                ((ClientApp)getActivity().getApplication()).EventTongJIFragment(getActivity(),"Order_cz_ycz_tzkyshc");
                reuestOwenrWarn();
                break;
            case R.id.llo_check_location:
                ((ClientApp)getActivity().getApplication()).EventTongJIFragment(getActivity(),"Order_cz_ycz_wz");
                // Passes the carid argument received in onCreateView.
                Intent intent = new Intent(getActivity(), DisplayCheliangShishiWeizhiActivity.class);
                intent.putExtra("carid", carid);
                startActivity(intent);
                break;
        }
    }

    public void huanChe() {
        RFRequestCallBack callBack = new RFRequestCallBack(getActivity(),
                "https://api.rental.example/index.php?r=order/carReturnBack");
        RFRequestManager manager = RFRequestManager.getInstance();
        HashMap<String, Object> map = new HashMap<>();
        map.put("orderId", orderDetail.getOrderId());
        callBack.setOnRFRequestListener(new RFRequestListener() {

            @Override
            public void onRequestSuccess(RFResponse res) {
                // The fragment may be detached when the response arrives, so nothing is done
                // without an activity.
                if (getActivity() == null) {
                    return;
                }
                if (res.getBoolean("status")) {
                    UHelper.showToast(getActivity(), R.string.huanche_finished);
                    // Finishes the activity and starts it again with its own intent.
                    getActivity().finish();
                    getActivity().startActivity(getActivity().getIntent());
                } else {
                    // A failed status shows the server's result.msg text.
                    UHelper.showToast(getActivity(), res.getString("result", "msg"));
                }
            }

            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestFailure() {

            }
        });
        manager.post(MapUtils.map2Map(map), callBack, SessionManager.getInstance().getToken());
    }

    /**
     * 还车对话框
     */
    public void huancheDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("您确定还车?");
        // Confirm sits on the negative button; it posts the return, then dismisses.
        builder.setNegativeButton(getString(R.string.queding), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                huanChe();
                dialog.dismiss();
            }
        });
        builder.setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();

    }

    /**
     * 给车主发送提醒
     */
    private void reuestOwenrWarn() {
        RFRequestCallBack callBack = new RFRequestCallBack(getActivity(),
                "https://api.rental.example/index.php?r=request/ownerWarn");
        RFRequestManager manager = RFRequestManager.getInstance();
        HashMap<String, Object> map = new HashMap<>();
        // Shows a loading dialog while the request runs.
        callBack.setLoadingDialogEnable(true);
        callBack.setOnRFRequestListener(new RFRequestListener() {

            @Override
            public void onRequestSuccess(RFResponse res) {
                if (getActivity() != null) {
                    if (res.getBoolean("status")) {
                        // Falls back to fixed text when result.msg is empty or the literal string
                        // "null".
                        if (StringUtils.isEmpty(res.getString("result", "msg")) || "null".equals(res.getString("result", "msg"))) {
                            UHelper.showToast(getActivity(), "提醒已发送成功");
                        } else {
                            UHelper.showToast(getActivity(), res.getString("result", "msg"));
                        }
                    } else {
                        UHelper.showToast(getActivity(), res.getString("result", "msg"));
                    }
                }
            }

            @Override
            public void onRequestStart() {
            }

            @Override
            public void onRequestFailure() {
            }
        });
        // Filled before post; this is the only parameter sent.
        map.put("orderId", orderDetail.getOrderId());
        manager.post(MapUtils.map2Map(map), callBack, SessionManager.getInstance().getToken());
    }


}
