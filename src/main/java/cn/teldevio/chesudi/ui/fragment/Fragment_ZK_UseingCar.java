/*
 * Shows the detail screen of a rental order that is in use, built from the OrderDetail passed in
 * the fragment arguments. A Timer ticks once a second on a background thread and posts a message
 * to a main-thread Handler. The Handler steps the shared day/hour/min/second fields down toward
 * the order end time, or up once that time has passed, and redraws them. Clicks are routed by view
 * id to calls to the owner or to customer service, to other screens and help pages, or to a
 * confirmation dialog that posts the return-car request. The fragment also registers itself with
 * the application as the photo-taken callback; a returned photo is copied and compressed off the
 * main thread, then base64-encoded and uploaded when the flag allows. initView depends on
 * mContentView, which onCreateView sets before onActivityCreated runs.
 */
package cn.teldevio.chesudi.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.teldevio.chesudi.ClientApp;
import cn.teldevio.chesudi.ParentFragment;
import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.entity.OrderDetail;
import cn.teldevio.chesudi.finals.RFConstant;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.chesudi.ui.CheKuangPhotoView;
import cn.teldevio.chesudi.ui.LoadCheKuangActivity;
import cn.teldevio.chesudi.ui.UpLoadYouWei;
import cn.teldevio.chesudi.ui.WebViewAcitivity;
import cn.teldevio.chesudi.ui.YanChiHuanCheActivity;
import cn.teldevio.chesudi.utils.Utils;
import cn.teldevio.project.request.RFRequestListener;
import cn.teldevio.project.request.RFRequestManager;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.project.utils.DateUtil;
import cn.teldevio.project.utils.DensityUtil;
import cn.teldevio.project.utils.FileUtils;
import cn.teldevio.project.utils.ImageUtils;
import cn.teldevio.project.utils.IntentUtils;
import cn.teldevio.project.utils.MapUtils;
import cn.teldevio.project.utils.StringUtils;
import cn.teldevio.project.utils.UHelper;
import cn.teldevio.project.utils.URIUtils;

import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 正在用车订单详情
 */
public class Fragment_ZK_UseingCar extends ParentFragment implements View.OnClickListener, ClientApp.TakeYouWeiPhotoSucceedCallBack {
    /**
     * Root view inflated in onCreateView; every widget lookup in initView is made against it.
     */
    private View mContentView;
    /**
     * Order read from the arguments; its end time decides between counting down and counting up,
     * both in onResume and on every tick.
     */
    private OrderDetail orderDetail;
    private Timer timer;         // 时间定时器
    /**
     * Kept as a field so onStop can cancel it along with the timer.
     */
    private MyTimerTask task;
    /**
     * Time split into units: the time left before the order end, or the time elapsed past it. The
     * calc methods set these, quCheDaoJiShi or chaoShi steps them once per tick on the main
     * thread, and diplayTime reads them.
     */
    private long day, hour, second, min;
    private LinearLayout llo_yanchi_huanche, llo_take_youwei, llo_lianxi_chezhu, llo_lianxi_kefu;
    private TextView tv_day, tv_hour, tv_minute, tv_second, tv_huanche_shixiang ,tv_licheng,
            tv_guzhang ,tv_tixing;
    private Button btn_huanche ,btn_chekuang;
    /**
     * Taken from the arguments and only forwarded to the delay-return screen.
     */
    private String carId;
    private TextView tv_weiyue_guize ,tv_weiyue;
    private Button btn_take_chekuang;

    private String phone; // 车主联系方式
    private String path;//拍摄油位照片路径
    private String endTime; // 还车时间
    private String startTime; // 取车时间
    private int type;
    private String orderId;
    /**
     * Context handed in by takePhotoSucceed; the upload's toast uses it instead of getActivity().
     */
    private Context appContext;
    /**
     * Gate checked in next(): the encoded photo is uploaded only while this is true, and it starts
     * false.
     */
    private boolean isLoadUpYouWei=false;
    /**
     * Returns null without inflating when the order or its order id is missing. Otherwise it
     * registers this fragment with the application as the photo callback, then inflates the
     * layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        orderDetail = (OrderDetail) getArguments().getSerializable("orderDetail");

        if (orderDetail == null) return null;
        orderId = orderDetail.getOrderId();
        if (StringUtils.isEmpty(orderId)) {
            return null;
        }

        carId = getArguments().getString("carId");
        // 此处设置拍摄油位照片的回调接口
        ((ClientApp) getActivity().getApplication()).setTakePhotoCallBack(this);

        // Inflating with a null parent means the root's XML layout params are not resolved against
        // the container.
        mContentView = inflater.inflate(R.layout.fragment_dangmian, null);

        return mContentView;
    }

    /**
     * Widgets are wired here, after onCreateView has stored mContentView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    /**
     * Every clickable widget gets this fragment as its listener, so onClick tells them apart by
     * view id.
     */
    private void initView() {
        llo_yanchi_huanche = (LinearLayout) mContentView.findViewById(R.id.llo_yanchi_huanche);
        btn_huanche = (Button) mContentView.findViewById(R.id.btn_huanche);
        tv_day = (TextView) mContentView.findViewById(R.id.tv_day);
        tv_hour = (TextView) mContentView.findViewById(R.id.tv_hour);
        tv_minute = (TextView) mContentView.findViewById(R.id.tv_minute);
        tv_second = (TextView) mContentView.findViewById(R.id.tv_second);
        tv_huanche_shixiang = (TextView) mContentView.findViewById(R.id.tv_huanche_shixiang);
        tv_licheng = (TextView) mContentView.findViewById(R.id.tv_licheng);
        tv_guzhang = (TextView) mContentView.findViewById(R.id.tv_guzhang);
        llo_take_youwei = (LinearLayout) mContentView.findViewById(R.id.llo_take_youwei);
        tv_tixing = (TextView) mContentView.findViewById(R.id.tv_tixing);
        llo_lianxi_chezhu = (LinearLayout) mContentView.findViewById(R.id.llo_lianxi_chezhu);
        llo_lianxi_kefu = (LinearLayout) mContentView.findViewById(R.id.llo_lianxi_kefu);
        tv_weiyue_guize = (TextView) mContentView.findViewById(R.id.tv_weiyue_guize);
        tv_weiyue = (TextView) mContentView.findViewById(R.id.tv_weiyue);
        btn_chekuang = (Button) mContentView.findViewById(R.id.btn_chekuang);
        btn_take_chekuang = (Button) mContentView.findViewById(R.id.btn_take_chekuang);
        btn_take_chekuang.setOnClickListener(this);
        btn_chekuang.setOnClickListener(this);
        tv_weiyue.setOnClickListener(this);// 添加违约相关点击事件
        llo_lianxi_chezhu.setOnClickListener(this);
        llo_lianxi_kefu.setOnClickListener(this);
        llo_yanchi_huanche.setOnClickListener(this);// 添加延迟还车点击事件
        tv_guzhang.setOnClickListener(this);// 添加发生故障点击事件
        tv_huanche_shixiang.setOnClickListener(this);// 添加还车注意事项点击事件
        btn_huanche.setOnClickListener(this);
        llo_take_youwei.setOnClickListener(this);
        // Builds the distance label as prefix + distance + unit; a distance of 12 shows the
        // yixingshi text, then "12", then the km text.
        tv_licheng.setText(new StringBuilder()
                .append(getString(R.string.yixingshi))
                .append(orderDetail.getDriveDistance())
                .append(getString(R.string.km))
                .toString());
    }

    /**
     * Rebuilds the timer on every resume. A new MyTimerTask is needed each time because a
     * cancelled TimerTask cannot be scheduled again. The start values come from comparing now with
     * the order end time. Ticking starts at once with a 1000 ms period, but only if some unit is
     * non-zero; when all are zero nothing is scheduled and the labels are not updated.
     */
    @Override
    public void onResume() {
        super.onResume();
        //跑定时器，倒计时
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        task = new MyTimerTask();
        // True when the current time, formatted as yyyy-MM-dd HH:mm:ss, is past the order end
        // time.
        if (DateUtil.isChaoShi(DateUtil
                .getSystemDate("yyyy-MM-dd HH:mm:ss"), orderDetail.getOrderEndTime())) {

            calChaoShiTime();
            if (day > 0 || hour > 0 || second > 0 || min > 0) {
                timer.schedule(task, 0, 1000);
            }
        } else {
            calQuCheTime();
            if (day > 0 || hour > 0 || second > 0 || min > 0) {
                timer.schedule(task, 0, 1000);
            }
        }
    }

    /**
     * 计算未超时时可用时长
     */
    private void calQuCheTime() {
        // Difference from now to the end time, i.e. the time remaining. If the map is null, the
        // fields keep their previous values.
        HashMap<String, Object> map = DateUtil.timeDifference(
                DateUtil.getSystemDate("yyyy-MM-dd HH:mm:ss"),
                orderDetail.getOrderEndTime());
        if (map != null) {
            day = (Long) map.get("day");
            hour = (Long) map.get("hour");
            min = (Long) map.get("min");
            second = (Long) map.get("second");
        }
    }

    /**
     * 计算超时时长
     */
    private void calChaoShiTime() {
        // Same difference with the arguments reversed, giving the time elapsed since the end time.
        HashMap<String, Object> map = DateUtil.timeDifference(
                orderDetail.getOrderEndTime(),
                DateUtil.getSystemDate("yyyy-MM-dd HH:mm:ss"));
        if (map != null) {
            day = (Long) map.get("day");
            hour = (Long) map.get("hour");
            min = (Long) map.get("min");
            second = (Long) map.get("second");
        }
    }

    /**
     * 取车倒计时
     */
    private void quCheDaoJiShi() {
        // Subtracts one second and borrows through the larger units. For example, 1d 0h 0m 0s
        // becomes 0d 23h 59m 59s. Once everything reaches zero it stays at 00:00:00:00.
        second--;
        if (second < 0) {
            // With no larger unit left to borrow from, the second is clamped at 0 so the countdown
            // cannot go negative.
            if (min == 0L && hour == 0L && day == 0L) {
                second = 0;
            } else {
                second = 59;
                min--;
                if (min < 0) {
                    // The same clamp applies at the minute level when hour and day are both zero.
                    if (hour == 0L && day == 0L) {
                        min = 0;
                    } else {
                        min = 59;
                        hour--;
                        if (hour < 0) {
                            if (day == 0L) {
                                hour = 0L;
                            } else {
                                hour = 23;
                                day--;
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
     * Drops both the timer and the task so no ticks arrive while the fragment is stopped; onResume
     * creates fresh ones.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    /**
     * 用于处理系统时间
     */
    private class MyTimerTask extends TimerTask {
        /**
         * Runs on the Timer thread and touches neither views nor the time fields. It only picks
         * the mode: what=1 means still within the rental time, what=2 means overdue. Re-checking
         * on every tick lets the screen switch to counting up once the end time passes; by then
         * the countdown has clamped at zero, so the overtime count starts from 00:00:00:00.
         */
        @Override
        public void run() {
            Message msg = new Message();
            if (DateUtil.isChaoShi(DateUtil
                    .getSystemDate("yyyy-MM-dd HH:mm:ss"), orderDetail.getOrderEndTime())) {// 超时状态
                msg.what = 2;
            } else {
                msg.what = 1;
            }
            handler.sendMessage(msg);
        }
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the fragment, and every update to the time fields happens there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Ticks can still be queued after the fragment is detached; getString and getResources
            // need it to be attached, so those ticks are ignored.
            if (!isAdded()) {
                return;
            }
            switch (msg.what) {
                case 1:
                    quCheDaoJiShi();
                    diplayTime();
                    break;
                case 2:
                    // Re-applied on every overdue tick: the reminder switches to the overdue text
                    // in red, and the penalty links are shown.
                    tv_tixing.setText(getString(R.string.yichaoshi));
                    tv_tixing.setTextColor(getResources().getColor(R.color.c_red_drak)); // 以超时样式显示
                    tv_weiyue.setVisibility(View.VISIBLE);// 设置超时之后的样式
                    tv_weiyue_guize.setVisibility(View.VISIBLE);
                    chaoShi();
                    diplayTime();
                    break;
            }
        }
    };

    /**
     * Pads any unit below 10 with a leading zero, so hour 7 shows "07". Day has no upper cap, so
     * 100 shows "100".
     */
    private void diplayTime() {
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
     * 时间超时
     */
    private void chaoShi() {
        // Adds one second and carries through the larger units; 0d 23h 59m 59s becomes 1d 0h 0m
        // 0s. Day keeps growing with no limit.
        second++;
        if (second > 59) {
            second = 0;
            min++;
            if (min > 59) {
                min = 0;
                hour++;
                if (hour > 23) {
                    hour = 0;
                    day++;
                }
            }
        }
    }

    /**
     * 监听事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llo_lianxi_chezhu:// 联系车主
                // The owner's phone number is read from the order's owner each time the button is
                // clicked.
                lianXiCheZhu(orderDetail.getOrderOwner().getPhone());
                break;
            case R.id.llo_lianxi_kefu:// 联系客服
                lianXiKeFu();
                break;
            case R.id.llo_yanchi_huanche:// 延迟还车
                // Passes carId and the whole order, as a Serializable extra, to the delay-return
                // screen.
                Intent intent = new Intent(getActivity(),
                        YanChiHuanCheActivity.class);
                intent.putExtra("carId", carId);
                intent.putExtra("orderDetail", orderDetail);
                startActivity(intent);
                break;
            case R.id.llo_take_youwei: // 上传取车油位
                Intent yw_Intent = new Intent(getActivity(), UpLoadYouWei.class);
                yw_Intent.putExtra("orderId", orderId);
                startActivity(yw_Intent);
                break;
            case R.id.btn_huanche:  //  关门还车弹窗
                huancheDialog();
                break;
            case R.id.tv_weiyue:  // 查看违约跳转界面
                // Help pages open in WebViewAcitivity, which receives the "url" and "title"
                // extras.
                Intent weiyue_intent = new Intent(getActivity(), WebViewAcitivity.class);
                weiyue_intent.putExtra("url", "http://help.carshare.example/app/wygzzk.html");
                weiyue_intent.putExtra("title", getString(R.string.wy_gz));
                startActivity(weiyue_intent);
                break;
            case R.id.btn_take_chekuang: // 上传还车车况图片
                Intent ck_Intent = new Intent(getActivity(), LoadCheKuangActivity.class);
                ck_Intent.putExtra("orderId", orderDetail.getOrderId());
                startActivity(ck_Intent);
                break;
            case R.id.tv_huanche_shixiang: // 查看还车注意事项
                Intent intent2 = new Intent(getActivity(), WebViewAcitivity.class);
                intent2.putExtra("url", "http://help.carshare.example/app/hcsx.html");
                intent2.putExtra("title", getString(R.string.huanche_zhuyi_shixiang));
                startActivity(intent2);
                break;
            case R.id.tv_guzhang:  // 查看常见故障
                Intent intent3 = new Intent(getActivity(), WebViewAcitivity.class);
                intent3.putExtra("url", "http://help.carshare.example/app/gz.html");
                intent3.putExtra("title", getString(R.string.fasheng_guzhang));
                startActivity(intent3);
                break;
            case R.id.btn_chekuang:  // 车况图片
                Intent intent4 = new Intent(getActivity(), CheKuangPhotoView.class);
                intent4.putExtra("orderId", orderDetail.getOrderId());
                startActivity(intent4);
                break;
            default:
                break;
        }
    }

    /**
     * 关门还车弹窗
     */
    public void huancheDialog() {
        // Confirm sits in the negative-button slot and cancel in the neutral slot. The return
        // request is sent only after confirming.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("关门还车");
        builder.setMessage("1.确认车钥匙放在车里\n2.确认无贵重物品遗留在车内");
        builder.setNegativeButton(getString(R.string.queding), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                huanChe();// 进行还车操作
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
     * 注意事项弹层
     */
    public void zhuyiShiXiangDialog() {
        // Stretches the dialog to the device width and to the device height minus the status bar
        // height. The status bar height is the top of the visible display frame; for example, a
        // height of 1920 with a top of 72 gives 1848.
        final Dialog dialog = new Dialog(getActivity(), R.style.MyDialogStyle);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.activity_zhuyishixiang, null);

        dialog.setContentView(view);
        Window diaWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = diaWindow.getAttributes();
        // 设置位置跟随activity
        lp.width = DensityUtil.deviceWidthPX(getActivity());
        Rect frame = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        lp.height = DensityUtil.deviceHeightPX(getActivity()) - statusBarHeight;
        diaWindow.setAttributes(lp);
        dialog.show();
    }

    /**
     * 确认还车
     */
    public void huanChe() {
        // Posts the orderId together with the session token. If status is true, the finished toast
        // is shown and the application is notified through addReturnCarCallBack; otherwise the
        // server's result/msg text is shown. The start and failure handlers are empty, so a failed
        // request shows nothing from here.
        RFRequestCallBack callBack = new RFRequestCallBack(getActivity(), "https://api.carshare.example/index.php?r=order/carReturnBack");
        RFRequestManager manager = RFRequestManager.getInstance();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("orderId", orderId);
        callBack.setOnRFRequestListener(new RFRequestListener() {

            @Override
            public void onRequestSuccess(RFResponse res) {
                if (res.getBoolean("status")) {// 加载成功
                    UHelper.showToast(getActivity(), R.string.huanche_finished);
                    ((ClientApp) getActivity().getApplication()).addReturnCarCallBack();
                } else {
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
     * 拍照
     */
    private void takePhoto() {
        // A unique name from the current milliseconds, stored in the shared path field;
        // takePhotoSucceed copies into this path and later reads from it.
        path = SessionManager.getInstance().getDiskCachePath() + RFConstant.UPLOAD_DIR_IMAGE
                + System.currentTimeMillis() + "_publish.jpg";

        Intent intent = IntentUtils.buildTakePhotoIntent(path);
        // Started on the activity with request code 10, so Android delivers the result to the
        // activity's onActivityResult, not to this fragment's.
        getActivity().startActivityForResult(intent, 10);
    }

    /**
     * 判断文件是否存在
     */
    private boolean isExists(String path) {
        // True only for a non-empty path that names an existing regular file; a directory gives
        // false.
        boolean ret = false;
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists() && file.isFile()) {
                ret = true;
            }
        }

        return ret;
    }

    private void next(String path) {

        // Decodes the file to a bitmap and base64-encodes it; the upload sends this string.
        String identity = ImageUtils.bitmapToBase64(BitmapFactory.decodeFile(path));
        LogUtils.i(identity + "\n");
        String[] params = new String[1];
        params[0] = identity;
        ArrayList<String> list = new ArrayList<>();
        list.add(identity);
        if (isLoadUpYouWei){// 加载上传取车油位
            loadUpQuCheYouWei(identity);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void takePhotoSucceed(final int requestCode, final int arg1, final Intent data, Context context) {
        appContext = context;
        if (arg1 == Activity.RESULT_OK) {
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    String pickPath = "";
                    if (data != null) {
                        Uri uri = data.getData();
                        if (uri == null) {
                            // A result without a URI returns early and skips compression, but
                            // onPostExecute still runs its existence check.
                            return null;
                        }

                        if (uri.toString().contains("file://")) {
                            pickPath = uri.toString().substring(7);
                        } else {
                            pickPath = URIUtils.getPickPhotoPath(getActivity(), uri);
                        }
                        FileUtils.copyFile(pickPath, path);
                    }

                    //保存图片
                    ImageUtils.compressBitmap(path);
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    if (isExists(path)) {
                        next(path);
                    }
                }
            };
            task.execute();
        }
    }

    /**
     * 加载上传取车油位
     */
    public void loadUpQuCheYouWei(String identity) {
        RFRequestManager manager = RFRequestManager.getInstance();
        RFRequestCallBack callBack = new RFRequestCallBack(getActivity(), "https://api.carshare.example/index.php?r=order/carPetrolPositionPic");
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("orderId", orderId);
        map.put("carPetrolPositionPic", identity);
        callBack.setLoadingDialogEnable(false);
        callBack.setOnRFRequestListener(new RFRequestListener() {
            @Override
            public void onRequestSuccess(RFResponse res) {
                res.getBoolean("status");
                UHelper.showToast(appContext, res.getString("result", "msg") + "");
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
     * 联系车主
     */
    private void lianXiCheZhu(String num) {
        if (StringUtils.isEmpty(num)) {
            UHelper.showToast(getActivity(), R.string.chezhu_no_phonum);
        } else {
            Utils.showTelConfirmDialog(getActivity(), num);
        }
    }

    /**
     * 联系客服
     */
    private void lianXiKeFu() {
        String str = ((ClientApp) getActivity().getApplication()).getKeFuNum();
        if (StringUtils.isEmpty(str) || "null".equals(str)) {
            UHelper.showToast(getActivity(), R.string.kefu_bukeyong);
        } else {
            LogUtils.i("解析出电话号码 == " + str);
            try {
                JSONObject obj = new JSONObject(str);
                JSONArray array = obj.getJSONArray("tel");
                if (array == null || array.length() == 0) return;
                final ArrayList<String> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.getString(i));
                }
                // The empty case has already returned, so size != 1 here means two or more
                // numbers. These are offered in a list dialog; tapping one calls contactKeFu and
                // dismisses the dialog.
                if (list == null || list.size() != 1) {
                    final Dialog dialog = new Dialog(getActivity(), R.style.MyDialogStyle_an);
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_item_list, null);
                    dialog.setContentView(view);
                    ListView lv = (ListView) view.findViewById(R.id.list);
                    ArrayAdapter<String> adapter = new ArrayAdapter(getActivity(), R.layout.simple_text, list);
                    lv.setAdapter(adapter);

                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            contactKeFu(list.get(position));
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    contactKeFu(list.get(0));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the same call-confirmation dialog as for the owner's phone.
     */
    private void contactKeFu(String num) {
        Utils.showTelConfirmDialog(getActivity(), num);
    }
}
