/*
 * Renders the renter's face-to-face car handover screen from the OrderDetail passed in the
 * fragment arguments. It shows the handover address, the renter's ID and licence review status,
 * and a day/hour/minute/second countdown to the order start time. It also offers actions to call
 * the owner, call customer service, open the pickup code screen and open the fuel-level photo
 * screen. A java.util.Timer posts message 1 once per second to the handler, which decrements the
 * countdown fields and redraws them on the handler's thread. The timer is created in
 * onActivityCreated, or in onResume when it is null, and cancelled and nulled in onStop. Photo
 * results arrive through the ClientApp callback registered in onCreateView. They are copied and
 * compressed into path on a background task, then Base64-encoded and posted to the server.
 */
package cn.teldevio.chesudi.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import cn.teldevio.chesudi.ui.DisplayJiaocheDidianActivity;
import cn.teldevio.chesudi.ui.LoadCheKuangActivity;
import cn.teldevio.chesudi.ui.RenderOrderDetailAuthView;
import cn.teldevio.chesudi.ui.ZukequchemaActivity;
import cn.teldevio.chesudi.utils.Utils;
import cn.teldevio.project.request.RFRequestListener;
import cn.teldevio.project.request.RFRequestManager;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.project.utils.DateUtil;
import cn.teldevio.project.utils.FileUtils;
import cn.teldevio.project.utils.ImageUtils;
import cn.teldevio.project.utils.IntentUtils;
import cn.teldevio.project.utils.MapUtils;
import cn.teldevio.project.utils.StringUtils;
import cn.teldevio.project.utils.UHelper;
import cn.teldevio.project.utils.URIUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上层
 * 当面交车
 * 页面
 */
public class Fragment_ZK_DangMianJiaoChe extends ParentFragment implements View.OnClickListener, ClientApp.TakeYouWeiPhotoSucceedCallBack {
    private View mContentView;
    private LinearLayout llo_lianxi_chezhu;
    private LinearLayout llo_lianxi_kefu;
    private LinearLayout llo_take_youwei;
    private LinearLayout llo_contact;
    private LinearLayout llo_count_down;
    private LinearLayout llo_shixiang;
    private String orderId;
    private LinearLayout mZukeQuchemaLayout;

    private TextView tv_day;
    private TextView tv_hour;
    private TextView tv_minute;
    private TextView tv_second;
    private TextView tv_youwei;

    /**
     * Remaining countdown to startTime. calQuCheTime fills these fields, and quCheDaoJiShi lowers
     * them by one second per tick, clamping each at zero once all higher units are zero.
     */
    private long day;
    private long hour;
    private long min;
    private long second;

    private OrderDetail mOrderDetail;

    private String phone;
    private String startTime;
    private String endTime;
    private Timer timer;
    private MyTimerTask task;

    private int type;
    /**
     * A Handler built with the no-arg constructor uses the looper of the thread that creates the
     * fragment. Timer ticks therefore reach the TextViews through it rather than from the Timer's
     * own thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    quCheDaoJiShi();
                    diplayTime();

                    break;
            }
        }
    };

    /**
     * Target file for the fuel-level photo, named with the current millis. takePhoto rebuilds it,
     * and takePhotoSucceed copies and compresses the picked image into it.
     */
    private String path;
    /**
     * Context handed over by the ClientApp photo callback; the upload success toast uses it.
     */
    private Context appContext;

    /**
     * 在地图上显示交车地点
     */
    @OnClick(R.id.llo_jiaoche_didian)
    private void jiaocheDidian(View view) {
        // Opens the map screen with mode 3 plus the address name and coordinates from the order's
        // address info.
        Intent intent=new Intent(getActivity(), DisplayJiaocheDidianActivity.class);
        intent.putExtra("mode", 3);
        intent.putExtra("address", mOrderDetail.getAddressInfo().getAddressName());
        intent.putExtra("lat", mOrderDetail.getAddressInfo().getGetCarLat());
        intent.putExtra("lng", mOrderDetail.getAddressInfo().getGetCarLng());
        startActivity(intent);

    }

    @ViewInject(R.id.zk_dengdai_yongche_jiaoche_didian_text)
    private TextView mJiaocheDidian;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must carry "type" and a serializable "orderDetail". The owner phone and
        // start/end times are read from the order before the empty-orderId check, which returns no
        // view.
        type = getArguments().getInt("type");
        mOrderDetail = (OrderDetail) getArguments().getSerializable("orderDetail");
        orderId = mOrderDetail.getOrderId();
        phone = mOrderDetail.getOrderOwner().getPhone();
        startTime = mOrderDetail.getOrderStartTime();
        endTime = mOrderDetail.getOrderEndTime();
        if (StringUtils.isEmpty(orderId)) {
            return null;
        }

        // Initial photo path: disk cache dir plus the upload image subdirectory plus a millisecond
        // timestamp, so each capture gets its own file name.
        path = SessionManager.getInstance().getDiskCachePath() + RFConstant.UPLOAD_DIR_IMAGE + System.currentTimeMillis() + "_publish.jpg";
        mContentView = inflater.inflate(R.layout.dangmian_jiaoche, null);
        ViewUtils.inject(this, mContentView);
        ((ClientApp) getActivity().getApplication()).setTakePhotoCallBack(this);
        mJiaocheDidian.setText(mOrderDetail.getAddressInfo().getAddressName());
        setAuthTips();
        return mContentView;
    }

    /**
     * 定义一个倒计时的内部类
     *
     */
    private class MyTimerTask extends TimerTask {
        @Override
        public void run() {

            // Runs on the Timer's background thread, so it only posts message 1 and leaves all
            // view work to the handler.
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);

        }
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initView();

        // calQuCheTime runs before scheduling because the first tick fires with zero delay and
        // immediately decrements the freshly computed values.
        timer = new Timer();
        task = new MyTimerTask();

        calQuCheTime();
        timer.schedule(task, 0, 1000);
    }

    ;

    @Override
    public void onResume() {
        super.onResume();
        // The timer is null only after onStop. A resume after stopping restarts the countdown from
        // a fresh time difference, while the first resume keeps the timer from onActivityCreated.
        if (timer == null) {
            timer = new Timer();
            task = new MyTimerTask();
            calQuCheTime();
            timer.schedule(task, 0, 1000);
        }
    }

    private void calQuCheTime() {
        // Difference between the current system time and startTime, returned as a map with
        // day/hour/min/second keys. On a null result the previous field values stay as they were.
        HashMap<String, Object> result = DateUtil.timeDifference(DateUtil.getSystemDate("yyyy-MM-dd HH:mm:ss"), startTime);
        if (result != null) {
            day = (Long) result.get("day");
            hour = (Long) result.get("hour");
            min = (Long) result.get("min");
            second = (Long) result.get("second");
        }

    }

    private void initView() {
        llo_lianxi_chezhu = (LinearLayout) mContentView.findViewById(R.id.llo_lianxi_chezhu);
        llo_lianxi_kefu = (LinearLayout) mContentView.findViewById(R.id.llo_lianxi_kefu);
        llo_take_youwei = (LinearLayout) mContentView.findViewById(R.id.llo_take_youwei);
        llo_contact = (LinearLayout) mContentView.findViewById(R.id.llo_contact);
        llo_count_down = (LinearLayout) mContentView.findViewById(R.id.llo_count_down);
        tv_day = (TextView) mContentView.findViewById(R.id.tv_day);
        tv_hour = (TextView) mContentView.findViewById(R.id.tv_hour);
        tv_minute = (TextView) mContentView.findViewById(R.id.tv_minute);
        tv_second = (TextView) mContentView.findViewById(R.id.tv_second);
        tv_youwei = (TextView) mContentView.findViewById(R.id.tv_youwei);
        llo_shixiang = (LinearLayout) mContentView.findViewById(R.id.llo_shixiang);
        llo_take_youwei.setOnClickListener(this);
        llo_lianxi_chezhu.setOnClickListener(this);
        llo_lianxi_kefu.setOnClickListener(this);
        mZukeQuchemaLayout = (LinearLayout) mContentView.findViewById(R.id.layout_zukequchema);
        mZukeQuchemaLayout.setOnClickListener(this);
        // The pickup code entry is hidden when the order has no non-blank qrcode.
        if (!Utils.isNonBlankString(mOrderDetail.getQrcode())) {
            mZukeQuchemaLayout.setVisibility(View.GONE);
        }
        displayQuChe();
    }

    private void quCheDaoJiShi() {
        //取车
        second--;
        if (second < 0) {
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

    @Override
    public void onStop() {
        super.onStop();
        // A cancelled Timer cannot be scheduled again, so both objects are dropped and onResume
        // builds new ones.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
    }
    ;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llo_lianxi_chezhu:
                lianXiCheZhu(phone);
                break;
            case R.id.llo_lianxi_kefu:
                lianXiKeFu();
                break;
            case R.id.layout_zukequchema:
                // Hands the order over through the static list on ZukequchemaActivity as a
                // single-element list before starting that activity.
                List<OrderDetail> one = new ArrayList<>();
                one.add(mOrderDetail);
                ZukequchemaActivity.sZukequcheOrderIndexList = one;
                Intent intent2 = new Intent(getActivity(), ZukequchemaActivity.class);
                startActivity(intent2);
                break;
            case R.id.llo_take_youwei:
                // Opens the fuel-level photo screen for this order, passing orderId as an extra.
                Intent ck_Intent = new Intent(getActivity(), LoadCheKuangActivity.class);
                ck_Intent.putExtra("orderId", orderId);
                startActivity(ck_Intent);
                break;
        }
    }

    public void disPlayHuanChe() {
        // Shows the llo_shixiang section; displayQuChe hides it, and initView calls that, so the
        // section starts hidden.
        llo_shixiang.setVisibility(View.VISIBLE);
    }

    public void displayQuChe() {
        llo_shixiang.setVisibility(View.GONE);
    }

    /**
     * 调整到照相界面
     */
    private void takePhoto() {

        // Picks a new timestamped file before launching the camera intent with request code 0x0a,
        // so an earlier photo is not overwritten.
        path = SessionManager.getInstance().getDiskCachePath() + RFConstant.UPLOAD_DIR_IMAGE + System.currentTimeMillis() + "_publish.jpg";
        Intent intent = IntentUtils.buildTakePhotoIntent(path);
        startActivityForResult(intent, 0x0a);
    }

    /**
     * 检查文件是否存在
     *
     */
    private boolean isExists(String path) {
        // True only when the path is non-empty and names an existing regular file, not a
        // directory.
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists() && file.isFile()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 点击拍照后进行操作
     *
     * @param path
     */
    private void next(String path) {
        //拍摄返回的bitmap
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        String identity = ImageUtils.bitmapToBase64(bitmap);

        String[] para = new String[1];
        para[0] = identity;

        ArrayList<String> paramList = new ArrayList<>();
        paramList.add(identity);
        loadUpQuCheYouWei(identity);
    }

    @Override
    public void takePhotoSucceed(int requestCode, int resultCode, final Intent data, Context appContext) {
        this.appContext = appContext;
        LogUtils.i("requestCode == " + requestCode);
        // Only RESULT_OK (-1) is handled; cancelled or failed captures do nothing.
        if (resultCode == -1) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {

                    if (data != null) {
                        Uri uri = data.getData();
                        if (uri == null) {
                            return null;
                        }
                        String finalPath = "";
                        if (uri.toString().contains("file://")) {
                            finalPath = uri.toString().substring(7);
                        } else {
                            finalPath = URIUtils.getPickPhotoPath(getActivity(), uri);
                        }

                        FileUtils.copyFile(finalPath, path);
                    }

                    //压缩后的bitmap

                    ImageUtils.compressBitmap(path);
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // onPostExecute runs on the main thread, and the upload starts only if the
                    // file at path exists.
                    if (isExists(path)) {
                        next(path);
                    }
                }
            }.execute();
        }
    }

    /*上传油位照片的接口*/
    public void loadUpQuCheYouWei(String identity) {
        RFRequestManager manager = RFRequestManager.getInstance();
        // Posts the Base64 image and orderId to the fuel-position photo endpoint with the session
        // token and no loading dialog. On success it toasts the "msg" value under "result".
        RFRequestCallBack callBack = new RFRequestCallBack(getActivity(), "https://api.rental.example/index.php?r=order/carPetrolPositionPic");
        HashMap<String, Object> map = new HashMap<>();
        map.put("carPetrolPositionPic", identity);
        map.put("orderId", orderId);
        callBack.setLoadingDialogEnable(false);
        callBack.setOnRFRequestListener(new RFRequestListener() {
            @Override
            public void onRequestSuccess(RFResponse data) {
                UHelper.showToast(appContext, data.getString("result", "msg") + "");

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
     * 显示时间
     *
     */
    private void diplayTime() {
        // Zero-pads each unit to two digits, so 7 is shown as "07" and 12 as "12".
        if (day < 10) {
            tv_day.setText("0" + day);
        } else {
            tv_day.setText(day + "");
        }
        if (hour < 10) {
            tv_hour.setText("0" + hour);
        } else {
            tv_hour.setText("" + hour);
        }

        if (min < 10) {
            tv_minute.setText("0" + min + "");
        } else {
            tv_minute.setText(min + "");
        }

        if (second < 10) {
            tv_second.setText("0" + second + "");
        } else {
            tv_second.setText(second + "");
        }
    }


    private boolean gprsIsOpenMethod() {
        boolean isOpen;
        // Reports whether the GPS location provider is enabled.
        LocationManager alm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        if (alm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
            isOpen = true;
        } else {
            isOpen = false;
        }
        return isOpen;
    }

    private void lianXiKeFu() {
        // The customer service number is stored as JSON holding a "tel" array. An empty value or
        // the literal string "null" gives the unavailable toast.
        String kefunum = ((ClientApp) getActivity().getApplication()).getKeFuNum();
        if (StringUtils.isEmpty(kefunum) || "null".equals(kefunum)) {
            UHelper.showToast(getActivity(), R.string.kefu_bukeyong);
            return;
        }
        LogUtils.i("解析出电话号码 == " + kefunum);
        JSONObject jsonObject = null;
        JSONArray jsonArray = null;
        try {
            // A missing "tel" key makes getJSONArray throw JSONException, which is caught below
            // and only printed.
            jsonObject = new JSONObject(kefunum);
            jsonArray = jsonObject.getJSONArray("tel");
            if (jsonArray == null || jsonArray.length() == 0) {
                return;
            }

            final List<String> list = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(jsonArray.getString(i));
            }

            // A single number goes straight to the call confirmation dialog. Several numbers are
            // listed in a dialog, where a tap confirms that number and closes the list.
            if (list != null && list.size() == 1) {
                contactKeFu(list.get(0));
                return;
            }

            final Dialog dialog = new Dialog(getActivity(), R.style.MyDialogStyle_an);
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_item_list, null);
            dialog.setContentView(v);
            ListView lv = (ListView) v.findViewById(R.id.list);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.simple_text, list);
            lv.setAdapter(adapter);

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    contactKeFu(list.get(position));
                    dialog.dismiss();

                }

            });

            dialog.show();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void contactKeFu(String phoneNum) {
        Utils.showTelConfirmDialog(getActivity(), phoneNum);
    }


    private void lianXiCheZhu(String phone) {
        // Uses the order owner's phone read in onCreateView; an empty value shows the no-phone
        // toast instead of the call dialog.
        if (StringUtils.isEmpty(phone)) {
            UHelper.showToast(getActivity(), R.string.chezhu_no_phonum);
        } else {
            Utils.showTelConfirmDialog(getActivity(), phone);
        }
    }

    @ViewInject(R.id.dangmian_jiaoche_auth)
    private RenderOrderDetailAuthView mAuthView;

    /**
     * Checks run in order of precedence. Approved auth hides the view. Otherwise the view is
     * shown, with the in-review tip first, then the combined ID-and-licence failure, then ID
     * status 1, then driver licence status 1, and finally the default tips. The renter's note from
     * the session goes with the failure messages.
     */
    private void setAuthTips() {
        if (mOrderDetail != null) {
            if (mOrderDetail.isZuKeAuthOK()) {
                mAuthView.setVisibility(View.GONE);
            } else {
                String note = SessionManager.getInstance().getUser().getRenter().getNote();
                mAuthView.setVisibility(View.VISIBLE);
                if (mOrderDetail.isZuKeAuthIng()) {
                    mAuthView.showAuthTips(getResources().getString(R.string.renter_orderdetail_authing_tips));
                } else {
                    if (mOrderDetail.isZukeAuthAllFail() || mOrderDetail.isCombineFailReason()) {
                        mAuthView.setShenHeStatus("身份证、驾驶证审核不通过！请重新上传！", note);
                    } else if (mOrderDetail.renterLicenseStatus.identityStatus == 1) {
                        mAuthView.setShenHeStatus("身份证审核不通过！", note);
                    } else if (mOrderDetail.renterLicenseStatus.driverLicenseStatus == 1) {
                        mAuthView.setShenHeStatus("驾驶证审核不通过！", note);
                    } else {
                        mAuthView.showAuthTips();
                    }
                }
            }
        }
    }
}
