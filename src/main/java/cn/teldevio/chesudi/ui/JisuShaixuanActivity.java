/*
 * Edits a copy of a stored rental filter, then submits it as a fast-rent request. The location and
 * the pickup and return date/time are changed through child activities, whose results come back in
 * onActivityResult. Four image toggles flip booleans on mClonedTemp. Submitting runs this chain:
 * check gates on login and verification, the confirm dialog saves the filter under key 100, then
 * getTuijianCars, goNext, checkJisuStatusInJisuShaixuan(1), jumpAfterRelogin and
 * tijiaoZucheQingqiu, which opens the waiting screen. The steps share mClonedTemp, dateTimeItem,
 * mJisuSearchCars and the single mLoadingDialog that several of them show or hide.
 */
package cn.teldevio.chesudi.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.teldevio.chesudi.ClientApp;
import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.UIParent;
import cn.teldevio.chesudi.activity.singlerent.DateAdapterItem;
import cn.teldevio.chesudi.activity.singlerent.DateTimeItem;
import cn.teldevio.chesudi.activity.speedrent.DateSelectActivity;
import cn.teldevio.chesudi.activity.speedrent.RentWaitingActivity;
import cn.teldevio.chesudi.activity.speedrent.TimeSelectActivity;
import cn.teldevio.chesudi.customview.JisuCommonDialog;
import cn.teldevio.chesudi.customview.JisuLoadingDialog;
import cn.teldevio.chesudi.customview.UserStatusBannerView;
import cn.teldevio.chesudi.datacenter.DataCenter;
import cn.teldevio.chesudi.entity.Citys;
import cn.teldevio.chesudi.entity.JisuZucheStatus;
import cn.teldevio.chesudi.entity.LBSManager;
import cn.teldevio.chesudi.entity.Shaixuan;
import cn.teldevio.chesudi.entity.TuiJianCars;
import cn.teldevio.chesudi.entity.User;
import cn.teldevio.chesudi.entity.ZucheSceneManager;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.chesudi.statistics.StatisticsUtils;
import cn.teldevio.chesudi.user.UILogin;
import cn.teldevio.chesudi.utils.DialogUtil;
import cn.teldevio.chesudi.utils.Utils;
import cn.teldevio.project.request.RFRequestListener;
import cn.teldevio.project.request.RFRequestManager;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.project.utils.MapUtils;
import cn.teldevio.project.utils.UHelper;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the address callback with an empty body, and the loading dialog's cancel listener,
 * which sends a user cancel into the same goNext decision a finished search uses.
 */
public class JisuShaixuanActivity extends UIParent implements ClientApp.AddressCallBack, JisuLoadingDialog.OnJisuCancelListener {
    /**
     * Request code for the location picker; it stays apart from the date/time codes 1, 2, 3, 5 and
     * 7 that the switch in onActivityResult handles, so the branches cannot collide.
     */
    private static final int REQUEST_CODE_QUCHE_WEIZHI = 1000;
    /**
     * Login request code; onActivityResult acts on it only when the result is RESULT_OK.
     */
    private static final int REQUEST_CODE_LOGIN = 10001;

    /**
     * Rewritten by setQucheShijian in onCreate and by setShow(true) after each pickup picker
     * result.
     */
    @ViewInject(R.id.activity_jisu_shaixuan_qucheshijian_date)
    private TextView mQucheDate;

    @ViewInject(R.id.activity_jisu_shaixuan_qucheshijian_time)
    private TextView mQucheTime;

    @ViewInject(R.id.activity_jisu_shaixuan_huancheshijian_date)
    private TextView mHuancheDate;

    /**
     * Rewritten by setHuancheShijian in onCreate and by setShow(false) after each return picker
     * result.
     */
    @ViewInject(R.id.activity_jisu_shaixuan_huancheshijian_time)
    private TextView mHuancheTime;

    @ViewInject(R.id.activity_jisu_shaixuan_quchedizhi_text)
    private TextView mQucheweizhi;

    /**
     * Each of the four image views shows a selected or unselected drawable, chosen from the
     * matching boolean on mClonedTemp by its set method.
     */
    @ViewInject(R.id.activity_jisu_shaixuan_jingji_img)
    private ImageView mJingji;

    @ViewInject(R.id.activity_jisu_shaixuan_shushi_img)
    private ImageView mShushi;

    @ViewInject(R.id.activity_jisu_shaixuan_shoudong_img)
    private ImageView mShoudong;

    @ViewInject(R.id.activity_jisu_shaixuan_zidong_img)
    private ImageView mZidong;

    /**
     * Refreshed with mClonedTemp in onResume and again whenever setShow changes the pickup time.
     */
    @ViewInject(R.id.activity_jisu_shaixuan_user_status_banner_view)
    private UserStatusBannerView mUserStatusBannerView;

    //实体拓展
    public Shaixuan mClonedTemp;

    /**
     * Closes without calling saveShaixuan, so edits made on mClonedTemp are not written to the
     * stored filter.
     */
    @OnClick(R.id.head_back)
    private void back(View v) {
        finish();
    }

    /**
     * Besides showing the title, this view is used in onResume to post the delayed status check.
     */
    @ViewInject(R.id.include_title_title)
    TextView mTitle;

    /**
     * Opens the location picker in mode 1, seeded with the current city and address. The chosen
     * values come back under REQUEST_CODE_QUCHE_WEIZHI, and a statistics event is logged after
     * launch.
     */
    @OnClick(R.id.activity_jisu_shaixuan_quchedizhi)
    private void qucheDizhi(View v) {
        Intent in = new Intent(JisuShaixuanActivity.this, QucheWeizhiActivity2.class);
        in.putExtra("mode", 1);
        in.putExtra("initCity", mClonedTemp.city);
        in.putExtra("initAddress", mClonedTemp.address);
        startActivityForResult(in, REQUEST_CODE_QUCHE_WEIZHI);
        ((ClientApp) getApplication()).EventTongJIFragment(this, "Home_search_poi");
    }

    /**
     * Passes the whole dateTimeItem so the picker sees both pickup and return fields; the result
     * under code 1 also chains straight into the return date picker.
     */
    @OnClick(R.id.activity_jisu_shaixuan_qucheshijian)
    private void qucheDate(View v) {
        Intent in = new Intent(JisuShaixuanActivity.this, DateSelectActivity.class);
        in.putExtra("type", 1);
        in.putExtra("dateitem", dateTimeItem);
        startActivityForResult(in, 1);
    }

    /**
     * Type and request code 2; the returned item only refreshes the return labels and endtime.
     */
    @OnClick(R.id.activity_jisu_shaixuan_huancheshijian)
    private void huancheDate(View v) {
        Intent in = new Intent(this, DateSelectActivity.class);
        in.putExtra("type", 2);
        in.putExtra("dateitem", dateTimeItem);
        startActivityForResult(in, 2);
    }

    /**
     * alldaynotrent is set by checkHalfNotRent only when the pickup date is today and the clock is
     * at or past 23:45. For example, at 23:50 with a pickup date of today, a toast appears instead
     * of the time picker. Otherwise the picker gets both the dateTimeItem and the flagged item.
     */
    @OnClick(R.id.activity_jisu_shaixuan_qucheshijian_time)
    private void qucheTime(View v) {
        if (getFakeAdapterItem(true).alldaynotrent) {
            Toast.makeText(JisuShaixuanActivity.this, "车主当天不方便出租，请重新选择取车日期", Toast.LENGTH_SHORT).show();
        } else {
            Intent in = new Intent(this, TimeSelectActivity.class);
            in.putExtra("type", 5);
            in.putExtra("dateitem", dateTimeItem);
            in.putExtra("item", getFakeAdapterItem(true));
            startActivityForResult(in, 5);
        }
    }


    /**
     * Same gate as qucheTime but built from the return fields; type and request code 7.
     */
    @OnClick(R.id.activity_jisu_shaixuan_huancheshijian_time)
    private void huancheTime(View v) {
        if (getFakeAdapterItem(false).alldaynotrent) {
            Toast.makeText(JisuShaixuanActivity.this, "车主当天不方便出租，请重新选择换车日期", Toast.LENGTH_SHORT).show();
        } else {
            Intent in = new Intent(this, TimeSelectActivity.class);
            in.putExtra("type", 7);
            in.putExtra("dateitem", dateTimeItem);
            in.putExtra("item", getFakeAdapterItem(false));
            startActivityForResult(in, 7);
        }
    }

    /**
     * Flips the flag on the copy and immediately redraws the image, so the view and the flag stay
     * in step.
     */
    @OnClick(R.id.activity_jisu_shaixuan_jingjixing)
    private void jingji(View v) {
        mClonedTemp.jingji = !mClonedTemp.jingji;
        setJingji();
    }

    @OnClick(R.id.activity_jisu_shaixuan_shushixing)
    private void shushi(View v) {
        mClonedTemp.shushi = !mClonedTemp.shushi;
        setShushi();
    }

    @OnClick(R.id.activity_jisu_shaixuan_shoudong)
    private void shoudong(View v) {
        mClonedTemp.shoudong = !mClonedTemp.shoudong;
        setShoudong();
    }

    @OnClick(R.id.activity_jisu_shaixuan_zidongdang)
    private void zidong(View v) {
        mClonedTemp.zidong = !mClonedTemp.zidong;
        setZidong();
    }

    /**
     * Logs the search event, then hands off to check, which decides between login, verification
     * pages and the confirm dialog.
     */
    @OnClick(R.id.activity_jisu_shaixuan_shiyong)
    private void shiyong(View v) {
        ((ClientApp) getApplication()).EventTongJIFragment(this, "Home_search_search");
        check();
    }

    /**
     * Order matters: views must be injected before any setText, and mClonedTemp must exist before
     * setViewsByShaixuan and initdata read it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jisu_shaixuan);
        ViewUtils.inject(this);
        // Key 100 is the same key that saveShaixuan, getTuijianCars and tijiaoZucheQingqiu use.
        // Edits go to the result of clone(), and the stored filter is replaced only by
        // saveShaixuan on confirm.
        Shaixuan tmp = ZucheSceneManager.getShaixuan(100);
        mClonedTemp = (Shaixuan) tmp.clone();
        mTitle.setText("极速租车");
        setViewsByShaixuan();
        initdata();
    }

    /**
     * Splits starttime and endtime (format yyyy-MM-dd HH:mm:ss) into the pickup fields
     * (year..minute) and return fields (yearl..minutel) of a fresh dateTimeItem. One is added to
     * the month because Calendar months are zero-based; for example, Calendar.MONTH 0 is stored as
     * 1, and setShow subtracts it back.
     */
    private void initdata() {
        dateTimeItem = new DateTimeItem();
        try {
            Date startDt = format.parse(mClonedTemp.starttime);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(startDt);//实例化时间
            dateTimeItem.year = calendar.get(Calendar.YEAR);
            dateTimeItem.month = calendar.get(Calendar.MONTH) + 1;
            dateTimeItem.day = calendar.get(Calendar.DAY_OF_MONTH);
            dateTimeItem.hour = calendar.get(Calendar.HOUR_OF_DAY);
            dateTimeItem.minute = calendar.get(Calendar.MINUTE);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            Date startDt = format.parse(mClonedTemp.endtime);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(startDt);//实例化时间
            dateTimeItem.yearl = calendar.get(Calendar.YEAR);
            dateTimeItem.monthl = calendar.get(Calendar.MONTH) + 1;
            dateTimeItem.dayl = calendar.get(Calendar.DAY_OF_MONTH);

            // The return time of day is read from the hour and minute inside endtime.
            dateTimeItem.hourl = calendar.get(Calendar.HOUR_OF_DAY);
            dateTimeItem.minutel = calendar.get(Calendar.MINUTE);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void addressBack(Intent intent) {
    }

    /**
     * mRelogin is set by check for a logged-in user and by a successful login result. Once the
     * session is logged in and the renter-active value is 1, a status check of type 2 runs two
     * seconds later. Type 2 only moves on if a fast-rent session is already in progress; it never
     * submits a request.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mUserStatusBannerView.setBanner(mClonedTemp);

        if (mRelogin) {
            if (SessionManager.getInstance().isLogin()) {
                // Cleared before posting so later resumes do not schedule the check again.
                mRelogin = false;
                User u = SessionManager.getInstance().getUser();
                if (u.getRenterIsActived() == 1) {
                    mTitle.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkJisuStatusInJisuShaixuan(2);
                        }
                    }, 2000);
                }
            }
        }

    }

    /**
     * Dismisses both dialogs so neither is left attached to the window of a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeLoadingDialog();
        closeCommonDialog();
    }

    /**
     * Nulls the field after dismissing, so showJisuLoadingDialog(false) and later calls see no
     * dialog; buildJisuLoadingDialog calls this before creating a new one.
     */
    private void closeLoadingDialog() {
        if (mLoadingDialog != null) {
            if (mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
            mLoadingDialog = null;
        }
    }

    private void closeCommonDialog() {
        if (mCommonDialog != null) {
            if (mCommonDialog.isShowing()) {
                mCommonDialog.dismiss();
            }
            mCommonDialog = null;
        }
    }

    /**
     * Fills every view from mClonedTemp; a null or blank address shows the "不限" placeholder
     * instead.
     */
    private void setViewsByShaixuan() {
        setQucheShijian();
        setHuancheShijian();
        if (Utils.isNonBlankString(mClonedTemp.address)) {
            mQucheweizhi.setText(mClonedTemp.address);
        } else {
            mQucheweizhi.setText("不限");
        }
        setJingji();
        setShushi();
        setShoudong();
        setZidong();
    }

    private void setQucheShijian() {
        mQucheDate.setText(mClonedTemp.getQucheDate());
        mQucheTime.setText(mClonedTemp.getQucheTime());
    }

    private void setHuancheShijian() {
        mHuancheDate.setText(mClonedTemp.getHuancheDate());
        mHuancheTime.setText(mClonedTemp.getHuancheTime());
    }

    private void setJingji() {
        if (mClonedTemp.jingji) {
            mJingji.setImageResource(R.drawable.jisu_jingjixing_yixuan);
        } else {
            mJingji.setImageResource(R.drawable.jisu_jingjixing_weixuan);
        }
    }

    private void setShushi() {
        if (mClonedTemp.shushi) {
            mShushi.setImageResource(R.drawable.jisu_shushixing_yixuan);
        } else {
            mShushi.setImageResource(R.drawable.jisu_shushixing_weixuan);
        }
    }

    private void setShoudong() {
        if (mClonedTemp.shoudong) {
            mShoudong.setImageResource(R.drawable.jisu_shoudong_yixuan);
        } else {
            mShoudong.setImageResource(R.drawable.jisu_shoudong_weixuan);
        }
    }

    private void setZidong() {
        if (mClonedTemp.zidong) {
            mZidong.setImageResource(R.drawable.jisu_zidongdang_yixuan);
        } else {
            mZidong.setImageResource(R.drawable.jisu_zidongdang_weixuan);
        }
    }

    /**
     * Does nothing unless mClonedTemp.check(this) returns true. The right button saves before
     * searching because getTuijianCars reads its parameters from the stored filter, not from
     * mClonedTemp.
     */
    private void shiyongShaixuan2() {
        if (mClonedTemp.check(this)) {

            DialogUtil.showDialog(JisuShaixuanActivity.this, "极速租车确认", buildDlgContent(), "我再想想", "确认发送", 3, new DialogUtil.OnDialogButtonClickListener() {
                @Override
                public void onLeftBtnClick(Dialog dlg) {
                    dlg.cancel();
                }

                @Override
                public void onRightBtnClick(Dialog dlg) {
                    ZucheSceneManager.saveShaixuan(100, mClonedTemp);
                    getTuijianCars();
                    dlg.dismiss();
                }
            });

        }
    }

    /**
     * Price text: max -1 with min set gives "￥200以上", max set with min -1 gives "￥0-200", and both
     * -1 or both set give "不限". Transmission 0 gives 手动挡, 1 gives 自动挡, and any other value gives
     * 不限.
     */
    private String buildDlgContent() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("您的租车筛选条件为:\n");
        buffer.append("取车位置:").append(mClonedTemp.address).append("\n");
        buffer.append("用车时间:").append(mClonedTemp.getQucheDate()).append(" ").append(mClonedTemp.getQucheTime()).append("至").append(mClonedTemp.getHuancheDate()).append(" ").append(mClonedTemp.getHuancheTime()).append("\n");
        String price = "不限";
        if (mClonedTemp.getJingjiShushiMax() == -1 && mClonedTemp.getJingjiShushiMin() != -1) {
            price = "￥200以上";
        } else if (mClonedTemp.getJingjiShushiMax() != -1 && mClonedTemp.getJingjiShushiMin() == -1) {
            price = "￥0-200";
        }
        buffer.append("车辆价格:").append(price).append("\n");
        String speed = "不限";
        if (mClonedTemp.getTransmission() == 0) {
            speed = "手动挡";
        } else if (mClonedTemp.getTransmission() == 1) {
            speed = "自动挡";
        }
        buffer.append("变速箱:").append(speed).append("\n");
        buffer.append("\n");
        buffer.append("我们将为您搜索以上符合条件的车辆，当有车辆接单后，请在15分钟内完成选择");
        return buffer.toString();
    }

    /**
     * Hides the loading dialog first, then shows a centred, fully opaque dialog that ignores
     * outside touches and closes only through its OK button.
     */
    private void showJisuEmptyDialog() {
        showJisuLoadingDialog(false);
        View view = View.inflate(JisuShaixuanActivity.this, R.layout.dialog_jisu_empty, null);
        final Dialog dialog = new Dialog(JisuShaixuanActivity.this, R.style.dialog4);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 1f;
        window.setAttributes(lp);
        dialog.show();

        view.findViewById(R.id.dialog_jisu_empty_ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Read and cleared in onResume; it decides whether returning to this screen triggers a delayed
     * status check.
     */
    private boolean mRelogin = false;
    /**
     * Shared with the date and time pickers; each picker result replaces the whole object rather
     * than merging fields.
     */
    private DateTimeItem dateTimeItem;

    /**
     * The location branch ignores resultCode and acts whenever data is non-null.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.e("onActivityResult");
        if (requestCode == REQUEST_CODE_QUCHE_WEIZHI) {
            if (data != null) {
                mClonedTemp.address = data.getStringExtra("address");
                mClonedTemp.lng = data.getStringExtra("lng");
                mClonedTemp.lat = data.getStringExtra("lat");
                //根据城市名给cityId赋值
                mClonedTemp.city = data.getStringExtra("city");
                // Scans the whole city list ignoring case, so with duplicate names the last match
                // wins; with no match cityId keeps its previous value.
                if (Utils.isNonEmptyList(LBSManager.getCityList())) {
                    for (Citys c : LBSManager.getCityList()) {
                        if (mClonedTemp.city.equalsIgnoreCase(c.getCityName())) {
                            mClonedTemp.cityId = c.getCityID();
                        }
                    }
                }

                mQucheweizhi.setText(mClonedTemp.address);
            }
        } else if (requestCode == REQUEST_CODE_LOGIN && resultCode == Activity.RESULT_OK) {
            //登录成功获取新的状态之后 判断状态跳转
            mRelogin = true;
            // mRelogin was set just above, so after an ID-number or verification page the next
            // onResume runs the status check. The ID-number page takes priority over the direct
            // verification page.
            if (SessionManager.getInstance().shuldVertifyIDCardNumber()) {
                startActivity(new Intent(JisuShaixuanActivity.this, ZuKeIDCardNumberAuthActivity.class));
            } else if (SessionManager.getInstance().shuldJumpAuthPageDirectly()) {
                startActivity(new Intent(JisuShaixuanActivity.this, ZukeAuthActivity.class));
            }
        } else {
            switch (requestCode) {
                // After a pickup date is chosen, the return date picker opens at once as type 3,
                // and its result is handled like case 2.
                case 1:
                    if (data != null) {
                        dateTimeItem = (DateTimeItem) data.getSerializableExtra("dateitem");
                        setShow(true);
                        //选择了取车时间要自动跳转到还车时间
                        Intent in = new Intent(this, DateSelectActivity.class);
                        in.putExtra("type", 3);
                        in.putExtra("dateitem", dateTimeItem);
                        startActivityForResult(in, 3);

                    }
                    break;
                case 2:
                    if (data != null) {
                        dateTimeItem = (DateTimeItem) data.getSerializableExtra("dateitem");
                        setShow(false);
                    }
                    break;
                case 3:
                    if (data != null) {
                        dateTimeItem = (DateTimeItem) data.getSerializableExtra("dateitem");
                        setShow(false);
                    }
                    break;
                // Cases 5 and 7 come from the time pickers and refresh only the pickup or the
                // return half respectively.
                case 5:
                    if (data != null) {
                        dateTimeItem = (DateTimeItem) data.getSerializableExtra("dateitem");
                        setShow(true);
                    }
                    break;
                case 7:
                    if (data != null) {
                        dateTimeItem = (DateTimeItem) data.getSerializableExtra("dateitem");
                        setShow(false);
                    }
                    break;

                // Unknown request codes go to the superclass handler.
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    /**
     * Logged out: opens login and leaves mRelogin false, so only a successful login result re-arms
     * the check. Logged in: a user for whom isZukeKeJiaoyi is true, with pickup within 24 hours,
     * goes to the confirm dialog only if renter-active is 1, else to the verification page. A
     * pickup further out goes straight to the confirm dialog. Other users go to the ID-number page
     * when isIDNumCanCheck is true, otherwise to the verification page.
     */
    private void check() {
        if (!SessionManager.getInstance().isLogin()) {
            mRelogin = false;
            Intent in = new Intent(JisuShaixuanActivity.this, UILogin.class);
            startActivityForResult(in, REQUEST_CODE_LOGIN);
        } else {
            mRelogin = true;
            User u = SessionManager.getInstance().getUser();
            if (u.isZukeKeJiaoyi()) {
                if (mClonedTemp.isQucheIn24Hours()) {
                    if (u.getRenterIsActived() == 1) {
                        shiyongShaixuan2();
                    } else {
                        startActivity(new Intent(JisuShaixuanActivity.this, ZukeAuthActivity.class));
                    }
                } else {
                    shiyongShaixuan2();
                }
            } else {
                if (u.isIDNumCanCheck()) {
                    startActivity(new Intent(JisuShaixuanActivity.this, ZuKeIDCardNumberAuthActivity.class));
                } else {
                    startActivity(new Intent(JisuShaixuanActivity.this, ZukeAuthActivity.class));
                }
            }
        }
    }

    /**
     * 发送查询请求
     */
    private void checkJisuStatusInJisuShaixuan(final int type) {
        // Posts an empty parameter map with the session token. On status true it stores noticeNum,
        // noticeSendNum and toTime and marks the session in progress, unless toTime is negative:
        // for example, toTime -1 sets the flag true and then false. On status false the shared
        // state is reset. Either way jumpAfterRelogin(type) follows; a failed request only hides
        // the loading dialog and goes nowhere.
        RFRequestManager manager = RFRequestManager.getInstance();
        RFRequestCallBack callback = new RFRequestCallBack(JisuShaixuanActivity.this, "https://api.rental.example/index.php?r=notice/hasteRentalStatus");
        HashMap<String, Object> params = new HashMap<String, Object>();

        // The callback's built-in loading dialog is turned off because this screen drives its own
        // JisuLoadingDialog.
        callback.setLoadingDialogEnable(false);
        callback.setOnRFRequestListener(new RFRequestListener() {

            @Override
            public void onRequestStart() {
            }

            @Override
            public void onRequestSuccess(RFResponse res) {
                if (res.getBoolean("status")) {
                    int noticeNum = res.getInt("result", "noticeNum");
                    int noticeSendNum = res.getInt("result", "noticeSendNum");
                    int toTime = res.getInt("result", "toTime");
                    JisuZucheStatus.getInstance().setStatusNumber(noticeNum, noticeSendNum, toTime);
                    JisuZucheStatus.getInstance().setJisuZhong(true);
                    if (toTime < 0) {
                        JisuZucheStatus.getInstance().setJisuZhong(false);
                    }
                } else {
                    JisuZucheStatus.getInstance().reset();
                }
                jumpAfterRelogin(type);
            }

            @Override
            public void onRequestFailure() {
                showJisuLoadingDialog(false);
            }
        });

        manager.post(MapUtils.map2Map(params), callback, SessionManager.getInstance().getToken());
    }

    /**
     * When a session is in progress, navigation is left to JisuZucheStatus and this screen
     * finishes. Otherwise type 1, from goNext, submits the request, and type 2, from onResume or
     * code 6107, does nothing.
     */
    private void jumpAfterRelogin(int type) {
        if (JisuZucheStatus.getInstance().jisuZucheZhong) {
            closeLoadingDialog();
            JisuZucheStatus.getInstance().jumpInZuchezhong(this);
            finish();
        } else {
            if (type == 1) {
                tijiaoZucheQingqiu();
            }
        }
    }

    private void getTuijianCars() {
        // Cleared first, so a failed or rejected search reaches goNext with an empty list and
        // shows the empty dialog.
        mJisuSearchCars = null;

        RFRequestManager m = RFRequestManager.getInstance();
        HashMap<String, Object> params = new HashMap<String, Object>();
        //取出存储极速租车的值,赋值到params中
        Shaixuan tmp = ZucheSceneManager.getShaixuan(100);
        params.put("cityId", tmp.cityId);
        params.put("lat", tmp.lat);
        params.put("lng", tmp.lng);
        // The filter times stop at minutes, so ":00" supplies the seconds the server receives.
        params.put("startTime", tmp.getQucheShijian() + ":00");
        params.put("endTime", tmp.getHuancheShijian() + ":00");
        // A transmission value of 2 sends no changeSpeedType, and price bounds equal to -1 are
        // omitted, so only set limits reach the request.
        if (tmp.getTransmission() != 2) {
            params.put("changeSpeedType", "" + tmp.getTransmission());
        }
        if (tmp.getJingjiShushiMin() != -1) {
            params.put("priceMin", tmp.getJingjiShushiMin());
        }
        if (tmp.getJingjiShushiMax() != -1) {
            params.put("priceMax", tmp.getJingjiShushiMax());
        }
        params.put("getCarRang", "10");
        params.put("listType", "1");
        mJisuSearchCallBack = new RFRequestCallBack(JisuShaixuanActivity.this, "https://api.rental.example/index.php?r=car/getSearchList");
        mJisuSearchCallBack.setLoadingDialogEnable(false);
        // The dialog must be built before showJisuLoadingDialog(true), which calls isShowing on it
        // without a null check.
        buildJisuLoadingDialog(2);
        showJisuLoadingDialog(true);
        mJisuSearchCallBack.setOnRFRequestListener(new RFRequestListener() {

            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestSuccess(RFResponse res) {
                // A null or empty list is stored as null so goNext treats both alike.
                if (res.getBoolean("status")) {
                    ArrayList<TuiJianCars> cars = (ArrayList<TuiJianCars>) res.getList("result", "list", new TuiJianCars());
                    if (Utils.isEmptyList(cars)) {
                        mJisuSearchCars = null;
                    } else {
                        mJisuSearchCars = cars;
                    }
                } else {
                    // On status false the server message is toasted, and code 0 clears the user
                    // and opens login; goNext still runs, and since the list is null it shows the
                    // empty dialog.
                    UHelper.showToast(getApplicationContext(), res.getString("result", "msg"));
                    int errorCode = res.getInt("result", "code");
                    if (errorCode == 0) {
                        ((ClientApp) getApplicationContext()).clearUserInfo();
                        startActivity(new Intent(getApplicationContext(), UILogin.class));
                    }
                }
                goNext();
            }

            @Override
            public void onRequestFailure() {
                showJisuLoadingDialog(false);
                goNext();
            }
        });

        m.post(MapUtils.map2Map(params), mJisuSearchCallBack, SessionManager.getInstance().getToken());
    }

    @Override
    public void onJisuCancel() {
        goNext();
    }

    /**
     * Showing skips a dialog already on screen; hiding tolerates a null dialog.
     */
    private void showJisuLoadingDialog(boolean show) {
        if (show) {
            if (!mLoadingDialog.isShowing()) {
                mLoadingDialog.show();
            }
        } else {
            if (mLoadingDialog != null) {
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
            }
        }
    }

    /**
     * With results, the status check runs as type 1, so a request is submitted only when no
     * fast-rent session is already in progress.
     */
    private void goNext() {
        if (Utils.isEmptyList(mJisuSearchCars)) {
            showJisuEmptyDialog();
        } else {
            checkJisuStatusInJisuShaixuan(1);
        }
    }

    private JisuLoadingDialog mLoadingDialog;

    /**
     * Any previous dialog is closed before a new one replaces it; this screen only builds mode 2.
     */
    private void buildJisuLoadingDialog(int mode) {
        closeLoadingDialog();
        mLoadingDialog = new JisuLoadingDialog(this, R.style.rflib_request_Dialog, this);
        mLoadingDialog.setMode(mode);
    }

    private JisuCommonDialog mCommonDialog;
    private RFRequestCallBack mJisuSearchCallBack;
    /**
     * Filled by getTuijianCars, read by goNext and tijiaoZucheQingqiu, and handed to DataCenter
     * after a successful request.
     */
    private List<TuiJianCars> mJisuSearchCars;

    /**
     * Builds three comma-joined lists in the same loop, so the i-th car id, address id and
     * distance belong to the same car.
     */
    private void tijiaoZucheQingqiu() {
        StatisticsUtils.reportEventStatistics(this, "hast_rent_request", "极速租车邀约提交");
        StringBuffer c1 = new StringBuffer();
        StringBuffer c2 = new StringBuffer();
        StringBuffer dis = new StringBuffer();
        for (TuiJianCars c : mJisuSearchCars) {
            c1.append(c.getCarId() + ",");
            c2.append(c.addressId + ",");
            //对距离进行处理
            double d = c.getDistance();
            // Truncates to two decimals rather than rounding: 3.14159 becomes (int)314.159 = 314,
            // then 3.14, and 2.999 becomes 2.99.
            d = (int) (d * 100) / 100.0;
            dis.append(d + ",");
        }
        String carIds = c1.toString();
        String addressIds = c2.toString();
        String distances = dis.toString();
        // Cuts the trailing comma, for example "12,34," becomes "12,34"; an empty list leaves ""
        // untouched.
        if (Utils.isNonBlankString(carIds)) {
            carIds = carIds.substring(0, carIds.lastIndexOf(","));
        }
        if (Utils.isNonBlankString(addressIds)) {
            addressIds = addressIds.substring(0, addressIds.lastIndexOf(","));
        }
        if (Utils.isNonBlankString(distances)) {
            distances = distances.substring(0, distances.lastIndexOf(","));
        }
        RFRequestManager manager = RFRequestManager.getInstance();
        RFRequestCallBack callback = new RFRequestCallBack(JisuShaixuanActivity.this, "https://api.rental.example/index.php?r=request/rentCar");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("carId", carIds);
        // Times come from the stored filter under key 100, the same values the search used.
        params.put("startTime", ZucheSceneManager.getShaixuan(100).getQucheShijian() + ":00");
        params.put("endTime", ZucheSceneManager.getShaixuan(100).getHuancheShijian() + ":00");
        params.put("addressId", addressIds);
        params.put("distance", distances);
        params.put("requestType", "5");
        callback.setLoadingDialogEnable(false);

        callback.setOnRFRequestListener(new RFRequestListener() {

            @Override
            public void onRequestStart() {
            }

            // On success, a JSON error while walking returnMsg only shows a toast. The cars are
            // then saved to DataCenter, this screen finishes, and the waiting screen opens with
            // type 0.
            @Override
            public void onRequestSuccess(RFResponse res) {
                if (res.getBoolean("status")) {
                    JSONArray jsonArray = res.getJSONArray("result", "returnMsg");
                    try {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                            int notice = jsonObject.getInt("notice");
                        }
                    } catch (JSONException e) {
                        UHelper.showToast(getApplicationContext(), getString(R.string.fashengyichang));
                    }
                    //极速租车保存car信息
                    DataCenter.getInstance(getApplicationContext()).setSpeedRentCars(mJisuSearchCars);
                    finish();
                    Intent intent = new Intent(JisuShaixuanActivity.this, RentWaitingActivity.class);
                    intent.putExtra("type", 0);
                    startActivity(intent);
                } else {
                    // Codes 6072 and 6061 show a timed message dialog for 3000 ms, kept in
                    // mCommonDialog so onDestroy can close it. Code 6107 reruns the status check
                    // as type 2, which moves to an in-progress session if one exists. Code 0
                    // clears the user and opens login, and any other code toasts the server
                    // message.
                    showJisuLoadingDialog(false);
                    if (res.getJSONObject("result") == null || "".equals(res.getJSONObject("result")) || "null".equals(res.getJSONObject("result"))) {

                    } else {
                        int code = res.getInt("result", "code");
                        if (code == 0) {
                            ((ClientApp) getApplicationContext()).clearUserInfo();
                            startActivity(new Intent(getApplicationContext(), UILogin.class));
                        } else if (code == 6072) {
                            mCommonDialog = JisuCommonDialog.buildMsgDialog(JisuShaixuanActivity.this, "请求过于频繁，请更换筛选条件重新发起", 3000L);
                            mCommonDialog.show();
                        } else if (code == 6107) {
                            showJisuLoadingDialog(false);
                            checkJisuStatusInJisuShaixuan(2);
                        } else if (code == 6061) {
                            mCommonDialog = JisuCommonDialog.buildMsgDialog(JisuShaixuanActivity.this, "您已经有相同时间段的订单，请更换不同时间段再发起请求", 3000L);
                            mCommonDialog.show();
                        } else {
                            UHelper.showToast(getApplicationContext(), res.getString("result", "msg"));
                        }
                    }
                }
                // Runs after both branches, so the loading dialog is hidden however the response
                // ended.
                showJisuLoadingDialog(false);
            }

            @Override
            public void onRequestFailure() {
                showJisuLoadingDialog(false);
            }
        });

        manager.post(MapUtils.map2Map(params), callback, SessionManager.getInstance().getToken());
    }


    /**
     * The picker receives this item alongside dateTimeItem; it copies either the pickup or the
     * return half, then gets its today flags from checkHalfNotRent.
     */
    private DateAdapterItem getFakeAdapterItem(boolean qu) {
        DateAdapterItem item = new DateAdapterItem();
        if (qu) {
            item.year = dateTimeItem.year;
            item.month = dateTimeItem.month;
            item.day = dateTimeItem.day;
            item.hour = dateTimeItem.hour;
            item.minute = dateTimeItem.minute;
        } else {
            item.year = dateTimeItem.yearl;
            item.month = dateTimeItem.monthl;
            item.day = dateTimeItem.dayl;
            item.hour = dateTimeItem.hourl;
            item.minute = dateTimeItem.minutel;

        }
        checkHalfNotRent(item);
        return item;
    }

    /**
     * Flags apply only when the item's date equals today's date; the month is shifted by one to
     * match the stored 1-based month. From 12:00 onward, today gets halfdaynotrent and
     * isMoonNotRent. Because 23 is the last hour, the second test covers 23:45 to 23:59, which
     * sets alldaynotrent.
     */
    private void checkHalfNotRent(DateAdapterItem item) {
        Calendar calendar = Calendar.getInstance();
        int mon = calendar.get(Calendar.MONTH) + 1;
        if (item.year == calendar.get(Calendar.YEAR) && item.month == mon && item.day == calendar.get(Calendar.DATE)) {
            item.istoday = true;
        }

        if (calendar.get(Calendar.HOUR_OF_DAY) >= 12 && item.istoday) {
            item.halfdaynotrent = true;
            item.isMoonNotRent = true;
        }
        //如果23:45
        if (item.istoday && calendar.get(Calendar.HOUR_OF_DAY) >= 23 && calendar.get(Calendar.MINUTE) >= 45) {
            item.alldaynotrent = true;
        }

    }

    /**
     * The pattern must match the starttime and endtime strings that initdata parses and setShow
     * writes back.
     */
    private static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Starts from the current time with seconds and milliseconds zeroed, then sets every field
     * from dateTimeItem. For example, month 3 becomes Calendar.MONTH 2. The result is written back
     * as starttime or endtime; only a pickup change also refreshes the banner.
     */
    private void setShow(Boolean qule) {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.set(Calendar.SECOND, 0);
        calendar1.set(Calendar.MILLISECOND, 0);
        if (qule) {
            calendar1.set(Calendar.YEAR, dateTimeItem.year);
            calendar1.set(Calendar.MONTH, dateTimeItem.month - 1);
            calendar1.set(Calendar.DAY_OF_MONTH, dateTimeItem.day);
            calendar1.set(Calendar.HOUR_OF_DAY, dateTimeItem.hour);
            calendar1.set(Calendar.MINUTE, dateTimeItem.minute);

            mQucheDate.setText(getDoubleDigital(true, dateTimeItem.month, dateTimeItem.day));
            mQucheTime.setText(getDoubleDigital(false, dateTimeItem.hour, dateTimeItem.minute));
            mClonedTemp.starttime = format.format(calendar1.getTime());
            mUserStatusBannerView.setBanner(mClonedTemp);
        } else {
            calendar1.set(Calendar.YEAR, dateTimeItem.yearl);
            calendar1.set(Calendar.MONTH, dateTimeItem.monthl - 1);
            calendar1.set(Calendar.DAY_OF_MONTH, dateTimeItem.dayl);
            calendar1.set(Calendar.HOUR_OF_DAY, dateTimeItem.hourl);
            calendar1.set(Calendar.MINUTE, dateTimeItem.minutel);

            mHuancheDate.setText(getDoubleDigital(true, dateTimeItem.monthl, dateTimeItem.dayl));
            mHuancheTime.setText(getDoubleDigital(false, dateTimeItem.hourl, dateTimeItem.minutel));
            mClonedTemp.endtime = format.format(calendar1.getTime());
        }
    }

    /**
     * Pads each number to two digits and joins them with "-" for a date or ":" for a time: (true,
     * 3, 7) gives "03-07" and (false, 9, 30) gives "09:30".
     */
    private CharSequence getDoubleDigital(boolean judge, int month, int day) {
        StringBuffer sb = new StringBuffer();
        if (month < 10) {
            sb.append("0" + month);
        } else {
            sb.append(month + "");
        }

        if (judge) {
            sb.append("-");
        } else {
            sb.append(":");
        }

        if (day < 10) {
            sb.append("0" + day);
        } else {
            sb.append(day + "");
        }
        return sb.toString();
    }
}
