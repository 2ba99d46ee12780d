/*
 * Shows a pickup countdown for one order and the actions available while the user waits for the
 * car. onResume works out the time left until the order's start time, then a Timer ticks once a
 * second and posts to a Handler, which decrements the day/hour/min/second fields and writes them
 * to the screen. Buttons call the owner or support, open the door with a POST, open related
 * screens, or take a fuel-level photo. The camera is started on the activity, and the photo comes
 * back through takePhotoSucceed, the callback this fragment registers with the application in
 * onCreateView. The photo is then copied, compressed, base64-encoded and uploaded.
 */
package cn.teldevio.chesudi.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.teldevio.chesudi.ClientApp;
import cn.teldevio.chesudi.ParentFragment;
import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.finals.RFConstant;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.chesudi.ui.CheKuangPhotoView;
import cn.teldevio.chesudi.ui.DisplayCheliangShishiWeizhiActivity;
import cn.teldevio.chesudi.ui.LoadCheKuangActivity;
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

public class FragmentWaitForCar extends ParentFragment implements View.OnClickListener, ClientApp.TakeYouWeiPhotoSucceedCallBack {

    /**
     * Time left until pickup. calQuCheTime sets these fields and quCheDaoJiShi lowers them by one
     * second on each tick.
     */
    private long           hour, min, second, day;
    private TextView       tv_zhanwei, tv_day, tv_minute, tv_second, tv_hour;
    private MyTimerTask    task;
    /**
     * A new Timer is made in each onResume and cancelled in onStop. A cancelled Timer cannot be
     * scheduled again.
     */
    private Timer          timer;
    private String startTime, endTime, phone;
    private LinearLayout   llo_lianxi_chezhu, llo_lianxi_kefu, llo_take_youwei, llo_take_cheKuang, llo_car_location;
    private ConnectivityManager mCM;
    /**
     * path is the jpg file the camera writes to. The background task in takePhotoSucceed reads it,
     * and every later step uses it.
     */
    private String orderId, path;
    private View mContentView;
    private ImageView img_opendoor;
    private TextView tv_chekuang;
    /**
     * Context saved by the last takePhotoSucceed call. The fuel-photo upload shows its toasts with
     * it.
     */
    private Context appContext;
    /**
     * photo_type 1 sends the next photo to the fuel-level upload. Any other value, including the
     * default 0, sends it to loadUpCheKuang.
     */
    private int type, photo_type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Reads the order fields from the fragment arguments. The arguments bundle must be set
        // before the fragment is shown.
        orderId = getArguments().getString("id");
        phone = getArguments().getString("phone");
        startTime = getArguments().getString("starttime");
        endTime = getArguments().getString("endtime");
        type = getArguments().getInt("type");

        // Without an order id, no view is inflated.
        if (StringUtils.isEmpty(orderId))
            return null;
        // Sets a target file up front, so a camera result has somewhere to go even before
        // takePhoto has run. The millisecond timestamp keeps the file names distinct.
        path = SessionManager.getInstance().getDiskCachePath()
                + RFConstant.UPLOAD_DIR_IMAGE + System.currentTimeMillis() + "_publish" + ".jpg";

        mContentView = inflater.inflate(R.layout.fragment_zk_waitfor_car, null);

        ((ClientApp) getActivity().getApplication()).setTakePhotoCallBack(this);

        return mContentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mCM = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The old timer is cancelled first, so only one timer ever posts ticks to the handler.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        task = new MyTimerTask();


        // The remaining time is worked out again from the clock on every resume, so time spent in
        // the background is counted.
        calQuCheTime();

        // With a delay of 0 and a period of 1000 ms, the first tick runs at once and then one runs
        // every second.
        timer.schedule(task, 0, 1000);

        // 检查gps是否已打开
        if (!gprsIsOpenMethod()) {
            toOpenGPRS();
        }
    }

    /**
     * The only button opens the system location settings. Whether GPS is now on is checked again
     * only on the next onResume.
     */
    public void toOpenGPRS() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setMessage("请先开启GPRS!");
        alertDialog.setNeutralButton(getString(R.string.queding), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                getActivity().startActivity(intent);
            }
        });
        alertDialog.create().show();
    }

    private void calQuCheTime() {
        // The difference between the current time, formatted as "yyyy-MM-dd HH:mm:ss", and
        // startTime comes back as a map with the keys day, hour, min and second. If the map is
        // null, the fields keep their previous values, which are zero before the first call.
        HashMap<String,Object> map = DateUtil.timeDifference(DateUtil.getSystemDate("yyyy-MM-dd HH:mm:ss"), startTime);
        if (map != null) {

            day = (Long) map.get("day");
            hour = (Long) map.get("hour");
            min = (Long) map.get("min");
            second = (Long) map.get("second");
        }
    }

    /**
     * Counts down by one second, borrowing from the larger units, and stops at all zeros. For
     * example, 1d 00:00:00 becomes second -1, then 59, with min -1 becoming 59 and hour -1
     * becoming 23. Day then goes to 0, giving 0d 23:59:59. At 0d 00:00:00 the second is clamped
     * back to 0, so the display stays at zero.
     */
    private void quCheDaoJiShi() {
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
                                if (day < 0)
                                    day = 0;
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
        // Timer and task are cancelled and nulled, so no ticks reach the handler while the
        // fragment is stopped and onResume starts over.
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
     * Every clickable view gets this fragment as its listener, and onClick tells them apart by id.
     * This needs mContentView from onCreateView.
     */
    private void initView() {
        llo_lianxi_chezhu = (LinearLayout) mContentView.findViewById(R.id.llo_lianxi_chezhu);
        llo_lianxi_kefu = (LinearLayout) mContentView.findViewById(R.id.llo_lianxi_kefu);
        llo_take_youwei = (LinearLayout) mContentView.findViewById(R.id.llo_take_youwei);
        llo_take_cheKuang = (LinearLayout) mContentView.findViewById(R.id.llo_take_cheKuang);
        tv_day = (TextView) mContentView.findViewById(R.id.tv_day);
        tv_hour = (TextView) mContentView.findViewById(R.id.tv_hour);
        tv_minute = (TextView) mContentView.findViewById(R.id.tv_minute);
        tv_second = (TextView) mContentView.findViewById(R.id.tv_second);
        tv_zhanwei = (TextView) mContentView.findViewById(R.id.tv_zhanwei);
        llo_car_location = (LinearLayout) mContentView.findViewById(R.id.llo_car_location);
        img_opendoor = (ImageView) mContentView.findViewById(R.id.img_opendoor);
        tv_chekuang = (TextView) mContentView.findViewById(R.id.tv_chekuang);

        llo_lianxi_chezhu.setOnClickListener(this);
        llo_lianxi_kefu.setOnClickListener(this);
        llo_take_youwei.setOnClickListener(this);
        llo_car_location.setOnClickListener(this);
        img_opendoor.setOnClickListener(this);
        llo_take_cheKuang.setOnClickListener(this);
        tv_chekuang.setOnClickListener(this);

    }

    /**
     * Sets the spacer tv_zhanwei to the screen height minus the measured heights of the day text,
     * the fuel-photo row and the owner row, and minus a 400dp banner. Measured heights are 0 until
     * layout has run, so this only gives a useful height after measuring.
     */
    public void calTVHeight() {
        int totalHeight = DensityUtil.deviceHeightPX(getActivity());
        int dayMeasuredHeight = tv_day.getMeasuredHeight();
        int lianxiMeasuredHeight = llo_take_youwei.getMeasuredHeight();
        int fotterMeasuredHeight = llo_lianxi_chezhu.getMeasuredHeight();
        int bannerHeight = DensityUtil.dip2px(getActivity(), 400);
        int tvHeight = totalHeight - dayMeasuredHeight - lianxiMeasuredHeight - fotterMeasuredHeight - bannerHeight;
        tv_zhanwei.getLayoutParams().height = tvHeight;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // The location screen gets the order id under the key "orderid". The condition screens get
        // it under "orderId".
        switch (v.getId()) {
            case R.id.llo_lianxi_chezhu:
                lianXiCheZhu(phone);
                break;
            case R.id.llo_lianxi_kefu:
                lianXiKeFu();
                break;
            case R.id.llo_take_youwei:
                // photo_type is set before the camera starts, because next() reads it only after
                // the result comes back.
                photo_type = 1;
                takePhoto();
                break;
            case R.id.img_opendoor:
                openDoor();
                break;
            case R.id.llo_take_cheKuang:
                intent = new Intent(getActivity(), LoadCheKuangActivity.class);
                intent.putExtra("orderId", orderId);
                startActivity(intent);
                break;
            case R.id.tv_chekuang:
                intent = new Intent(getActivity(), CheKuangPhotoView.class);
                intent.putExtra("orderId", orderId);
                startActivity(intent);
                break;
            case R.id.llo_car_location:
                intent = new Intent(getActivity(), DisplayCheliangShishiWeizhiActivity.class);
                intent.putExtra("orderid", orderId);
                startActivity(intent);
                break;
        }
    }

    private void takePhoto() {
        // A new timestamped path for each shot, so an earlier photo is not overwritten. The camera
        // intent writes its output to this file.
        path = SessionManager.getInstance().getDiskCachePath()
                + RFConstant.UPLOAD_DIR_IMAGE + System.currentTimeMillis() + "_publish" + ".jpg";
        Intent cameraIntent = IntentUtils.buildTakePhotoIntent(path);
        // The request is started on the activity, so Android delivers the result to the activity's
        // onActivityResult, not to this fragment's. The result reaches this fragment through
        // takePhotoSucceed instead.
        getActivity().startActivityForResult(cameraIntent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }


    /**
     * True only when path is non-empty and names an existing regular file, not a directory.
     */
    private boolean isExists(String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists() && file.isFile()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Decodes the saved file into a bitmap, encodes it as base64, and picks the upload endpoint
     * from photo_type.
     */
    private void next(String data) {
        //请求网络
        Bitmap bitmapImg = BitmapFactory.decodeFile(data);
        String base64Img = ImageUtils.bitmapToBase64(bitmapImg);
        LogUtils.i(base64Img + "\n");
        String[] path = {base64Img};
        ArrayList<String> container = new ArrayList<>();
        container.add(base64Img);
        if (photo_type == 1) {
            loadUpQuCheYouWei(base64Img);
        } else {
            loadUpCheKuang(base64Img);
        }

    }

    private void loadUpCheKuang(String base64Img) {
        RFRequestManager fm = RFRequestManager.getInstance();
        // The request carries a single "data" field. It holds a JSON string with the order id and
        // the same base64 image twice in the carPetrolPositionPic array.
        RFRequestCallBack callback = new RFRequestCallBack(getActivity(), "https://api.carshare.example/index.php?r=order/carCurrentPic");
        HashMap<String, Object> map = new HashMap<>();
        String str = "{\"orderId\":\"" + orderId + "\",\"carPetrolPositionPic\":[\"" + base64Img + "\",\"" + base64Img + "\"]}";
        map.put("data", str);
        callback.setLoadingDialogEnable(false);
        callback.setOnRFRequestListener(new RFRequestListener() {
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestSuccess(RFResponse res) {
                // Shows a success toast when status is true. Otherwise it shows the server's
                // result.msg text. A failed request shows nothing.
                if (res.getBoolean("status")) {
                    UHelper.showToast(getActivity(), R.string.upload_succeed);
                } else {
                    UHelper.showToast(getActivity(), "" + res.getString("result", "msg"));
                }
            }

            @Override
            public void onRequestFailure() {

            }
        });
        fm.post(map, callback, SessionManager.getInstance().getToken());
    }

    @Override
    public void takePhotoSucceed(int requestCode, int arg1, final Intent data, Context context) {
        appContext = context;
        LogUtils.i("requestCode == " + requestCode);

        if (arg1 == Activity.RESULT_OK) {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    // When the result carries a Uri, as a picked image does, the source file is
                    // copied onto path. Without a Uri, the camera is expected to have written to
                    // path already. In both cases the file at path is compressed next.
                    if (data != null && data.getData() != null) {
                        Uri uri = data.getData();
                        LogUtils.i(uri.toString() + "\n");
                        String srcPath = "";
                        if (uri.toString().contains("file://")) {
                            srcPath = uri.toString().substring(7);
                        } else {
                            srcPath = URIUtils.getPickPhotoPath(getActivity(), uri);
                        }
                        FileUtils.copyFile(srcPath, path);
                    }
                    ImageUtils.compressBitmap(path);

                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // onPostExecute runs on the main thread. The upload starts only if the file
                    // actually exists after the copy and compression.
                    if (isExists(path))
                        next(path);
                }
            }.execute();

        }
    }

    //提交油位图片到服务器
    public void loadUpQuCheYouWei(String base64Img) {
        RFRequestManager fm = RFRequestManager.getInstance();
        // Same body format as loadUpCheKuang, but sent to the fuel-position endpoint. Toasts use
        // appContext instead of getActivity().
        RFRequestCallBack callback = new RFRequestCallBack(getActivity(), "https://api.carshare.example/index.php?r=order/carPetrolPositionPic");
        HashMap<String, Object> map = new HashMap<>();
        String str = "{\"orderId\":\"" + orderId + "\",\"carPetrolPositionPic\":[\"" + base64Img + "\",\"" + base64Img + "\"]}";
        map.put("data", str);
        callback.setLoadingDialogEnable(false);
        callback.setOnRFRequestListener(new RFRequestListener() {
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestSuccess(RFResponse res) {
                if (res.getBoolean("status")) {
                    UHelper.showToast(appContext, R.string.upload_succeed);
                } else {
                    UHelper.showToast(appContext, "" + res.getString("result", "msg"));
                }
            }

            @Override
            public void onRequestFailure() {

            }
        });
        fm.post(map, callback, SessionManager.getInstance().getToken());
    }

    private void diplayTime() {
        // The day count is written only when above zero. Otherwise tv_day shows "00", as in the
        // layout.
        if (day > 0)
            tv_day.setText(day + "天");
        else
            tv_day.setText("00");
        // Each unit is zero-padded to two digits, so 7 shows as "07" and 12 as "12".
        if (hour < 10) {
            tv_hour.setText("0" + hour);
        } else {
            tv_hour.setText("" + hour);
        }
        if (min < 10) {
            tv_minute.setText("0" + min);
        } else {
            tv_minute.setText("" + min);
        }
        if (second < 10) {
            tv_second.setText("0" + second);
        } else {
            tv_second.setText("" + second);
        }
    }

    /**
     * 检测GPS是否打开
     */
    private boolean gprsIsOpenMethod() {

        LocationManager locationManager
                = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider counts. Network location being on does not make this return true.
        boolean gps = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        if (gps) {
            return true;
        }
        return false;
    }

    public void openDoor() {
        RFRequestManager fm = RFRequestManager.getInstance();
        RFRequestCallBack callback = new RFRequestCallBack(getActivity(), "https://api.carshare.example/index.php?r=order/carOpenDoor");
        HashMap<String, Object> map = new HashMap<>();
        // Sends only orderId, after converting the map with MapUtils.map2Map.
        map.put("orderId", orderId);
        callback.setLoadingDialogEnable(false);
        callback.setOnRFRequestListener(new RFRequestListener() {
            @Override
            public void onRequestStart() {
            }

            @Override
            public void onRequestSuccess(RFResponse res) {
                if (res.getBoolean("status")) {
                    UHelper.showToast(getActivity(), R.string.door_is_open);
                } else {
                    UHelper.showToast(getActivity(), "开门失败！无返回值");
                }
                // afterOpenTheDoor runs on every response that reaches onRequestSuccess, even when
                // status is false. If the request fails, the layout stays as it was.
                afterOpenTheDoor();
            }

            @Override
            public void onRequestFailure() {
            }
        });
        fm.post(MapUtils.map2Map(map), callback, SessionManager.getInstance().getToken());
    }

    /**
     * Switches to the after-opening layout: the fuel-photo row and the condition-photo link
     * appear, and the location and condition-upload rows are hidden.
     */
    public void afterOpenTheDoor() {
        llo_take_youwei.setVisibility(View.VISIBLE);
        llo_car_location.setVisibility(View.GONE);
        llo_take_cheKuang.setVisibility(View.GONE);
        tv_chekuang.setVisibility(View.VISIBLE);
    }


    private void lianXiCheZhu(final String phone) {
        // With no phone number, a toast is shown. Otherwise the user confirms in a dialog before
        // dialling.
        if (StringUtils.isEmpty(phone)) {
            UHelper.showToast(getActivity(), R.string.chezhu_no_phonum);
        } else {
            Utils.showTelConfirmDialog(getActivity(), phone);
        }
    }

    private void lianXiKeFu() {
        // The support number is kept on the application as a JSON string with a "tel" array. An
        // empty value or the literal text "null" counts as unavailable.
        String telStr = ((ClientApp) getActivity().getApplication()).getKeFuNum();
        if (StringUtils.isEmpty(telStr) || "null".equals(telStr)) {
            UHelper.showToast(getActivity(), R.string.kefu_bukeyong);
            return;
        }
        LogUtils.i("解析出电话号码 == " + telStr);
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(telStr);
            JSONArray jsonArr = jsonObj.getJSONArray("tel");
            // An empty array returns without any message. A missing "tel" key or malformed JSON
            // ends in the catch, which only prints the stack trace.
            if (jsonArr == null || jsonArr.length() == 0) {
                return;
            }
            final ArrayList<String> list = new ArrayList<>();
            for (int i = 0; i < jsonArr.length(); i++) {
                list.add(jsonArr.getString(i));
            }
            // With exactly one number, the dial confirmation opens directly. With two or more, the
            // user picks one from a list dialog first.
            if (list != null && list.size() == 1) {
                contactKeFu(list.get(0));
                return;
            }
            final Dialog dialog = new Dialog(getActivity(), R.style.MyDialogStyle_an);
            final View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_item_list, null);
            dialog.setContentView(view);
            ListView listView = (ListView) view.findViewById(R.id.list);
            listView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.simple_text, list));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position of the tapped row indexes the same list that backs the adapter,
                    // so the chosen number matches the row.
                    contactKeFu(list.get(position));
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void contactKeFu(String telStr) {
        Utils.showTelConfirmDialog(getActivity(), telStr);
    }

    /**
     * Runs on the Timer's background thread. It only posts message 1 to the handler, so the views
     * are changed on the handler's thread.
     */
    private class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
        }
    }

    /**
     * The handler is bound to the looper of the thread that creates the fragment. Each message
     * decrements the time first and then renders it, so the immediate first tick already shows one
     * second less than calQuCheTime worked out.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    quCheDaoJiShi();
                    diplayTime();
            }
        }
    };

}
