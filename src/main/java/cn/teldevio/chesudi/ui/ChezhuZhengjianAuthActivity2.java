/*
 * Drives the vehicle-owner document page: it loads the user's status and then the car's record,
 * and either fills the views or checks whether every document is uploaded. onResume starts a
 * two-step chain. The user request builds mChezhuZhengjian and picks the car id, then the car-info
 * request completes the object with init. A successful upload runs the same chain with setViews
 * false, which ends in checkAllPhotosUploaded2 instead of a full redraw. The chain only starts
 * while mChezhuZhengjian is null, so a later onResume does not reload data that is already
 * present. Every request posts the session token, and a failed status with result code 0 clears
 * the stored user and opens the login screen.
 */
package cn.teldevio.chesudi.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import cn.teldevio.chesudi.ClientApp;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.bitmaploader.BitmapHelper;
import cn.teldevio.chesudi.entity.CarInfo;
import cn.teldevio.chesudi.entity.ChezhuZhengjian;
import cn.teldevio.chesudi.entity.User;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.chesudi.user.UILogin;
import cn.teldevio.chesudi.utils.Utils;
import cn.teldevio.chesudi.utils.ViewUtil;
import cn.teldevio.project.request.RFRequestListener;
import cn.teldevio.project.request.RFRequestManager;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.project.utils.MapUtils;

import com.google.gson.Gson;
import com.lidroid.xutils.util.LogUtils;

import java.util.HashMap;

/**
 * 车主证件认证页面，可以进行上传操作。
 */
public class ChezhuZhengjianAuthActivity2 extends ChezhuZhengjianBaseActivity {


    /**
     * Intent中车辆id的键。
     */
    public static final String CARID = "carId";
    /**
     * 车主证件信息。
     */
    private ChezhuZhengjian mChezhuZhengjian;
    /**
     * 车辆id。
     */
    private String mCarId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // May be null when the launching intent has no carId; the first status request then fills
        // it from the user's owner record.
        mCarId = getIntent().getStringExtra(CARID);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //证件信息尚未加载时才请求。
        if (mChezhuZhengjian == null) {
            // The flag passed on decides two things: whether a loading dialog is shown, and
            // whether the chain ends by drawing the views or by checking upload completion.
            getChezhuZhengjianStatus(mActivityFirstCreate);
        }
    }

    /**
     * First step of the load chain; its success handler is the only caller of
     * getChezhuZhengjianStatusS2, so the car request always runs after mChezhuZhengjian exists.
     */
    private void getChezhuZhengjianStatus(final boolean setViews) {
        final RFRequestCallBack mCallback = new RFRequestCallBack(ChezhuZhengjianAuthActivity2.this, "https://api.carapp.example/index.php?r=user/getUserStatus");
        RFRequestManager manager = RFRequestManager.getInstance();

        HashMap<String, Object> map = new HashMap<>();

        // Uploads call this with false, so a refresh after an upload runs without a loading
        // dialog.
        mCallback.setLoadingDialogEnable(setViews);

        mCallback.setOnRFRequestListener(new RFRequestListener() {

            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestSuccess(RFResponse response) {
                if (response.getBoolean("status")) {
                    final User user = response.getRFEntityObj("result", "userInfo", new User());

                    // Keeps an id that came from the intent, and only falls back to the owner's
                    // car id when none was given.
                    if (mCarId == null) {
                        mCarId = user.getOwner().getCarId();
                    }
                    // Replaces any earlier object, so the status seen after an upload comes from
                    // the server rather than from local edits.
                    mChezhuZhengjian = new ChezhuZhengjian(user);
                    getChezhuZhengjianStatusS2(setViews);
                } else {
                    if (response.getInt("result", "code") == 0) {
                        ((ClientApp) getApplicationContext()).clearUserInfo();
                        startActivity(new Intent(ChezhuZhengjianAuthActivity2.this, UILogin.class));
                    }
                    ViewUtil.showCustomToast(ChezhuZhengjianAuthActivity2.this, response.getString("result", "msg"));
                }
            }

            @Override
            public void onRequestFailure() {

            }
        });
        manager.post(map, mCallback, SessionManager.getInstance().getToken());
    }

    /**
     * Second step: fetches the car record for mCarId and merges it into the object built from the
     * user data, so it must run only after that object exists.
     */
    private void getChezhuZhengjianStatusS2(final boolean setViews) {
        RFRequestManager manager = RFRequestManager.getInstance();
        RFRequestCallBack callback = new RFRequestCallBack(ChezhuZhengjianAuthActivity2.this, "https://api.carapp.example/index.php?r=car/getCarInfo");

        HashMap<String, Object> map = new HashMap<>();
        map.put("carId", mCarId);

        callback.setLoadingDialogEnable(setViews);
        callback.setOnRFRequestListener(new RFRequestListener() {
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestSuccess(RFResponse response) {
                if (response.getBoolean("status")) {

                    CarInfo carInfo = response.getRFEntityObj("result", "carInfo", new CarInfo());
                    mChezhuZhengjian.init(carInfo);

                    // true means the first display of the page; false means a refresh after an
                    // upload, which only re-checks completeness and the header.
                    if (setViews) {
                        setViews();
                    } else {
                        checkAllPhotosUploaded2();
                    }
                } else {
                    if (response.getInt("result", "code") == 0) {
                        ((ClientApp) getApplicationContext()).clearUserInfo();
                        startActivity(new Intent(getApplicationContext(), UILogin.class));
                    }
                    ViewUtil.showCustomToast(ChezhuZhengjianAuthActivity2.this, response.getString("result", "msg"));
                }
            }

            @Override
            public void onRequestFailure() {

            }
        });
        manager.post(MapUtils.map2Map(map), callback, SessionManager.getInstance().getToken());
    }

    @Override
    protected void uploadPhoto() {

        // Photo types 0 and 1 go to the identity endpoint, and types 2 to 4 go to the car
        // endpoint; any other value sends nothing.
        switch (mPhotoType) {
            case 0:
            case 1:
                uploadSfz();
                break;
            case 2:
            case 3:
            case 4:
                uploadXszAndQx();
                break;
            default:
                break;
        }
    }

    protected void uploadSfz() {

        RFRequestCallBack mCallback = new RFRequestCallBack(ChezhuZhengjianAuthActivity2.this, "https://api.carapp.example/index.php?r=user/ownRegister");
        RFRequestManager manager = RFRequestManager.getInstance();

        // The request body comes from getMap in the base class; this endpoint adds nothing to it.
        HashMap<String, Object> map = getMap();
        mCallback.setLoadingDialogEnable(true);

        mCallback.setOnRFRequestListener(new RFRequestListener() {

            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestSuccess(RFResponse response) {
                String msg;
                // Success is decided by the status flag. A failure with result code 0 opens login.
                if (response.getBoolean("status")) {
                    msg = getUploadSuccessfulToastMsg();
                    setUploadStatus();
                    // Reloads both status steps so the completeness check sees what the server now
                    // holds.
                    getChezhuZhengjianStatus(false);
                } else {
                    if (response.getInt("result", "code") == 0) {
                        ((ClientApp) getApplicationContext()).clearUserInfo();
                        startActivity(new Intent(ChezhuZhengjianAuthActivity2.this, UILogin.class));
                    }
                    msg = response.getString("result", "msg");
                }

                // A blank message is not shown, so a failure without a server msg stays silent.
                if (Utils.isNonBlankString(msg)) {
                    Utils.showMyToast(ChezhuZhengjianAuthActivity2.this, msg, 2000);
                }
            }

            @Override
            public void onRequestFailure() {

            }
        });
        manager.post(MapUtils.map2Map(map), mCallback, SessionManager.getInstance().getToken());
    }

    protected void uploadXszAndQx() {

        RFRequestCallBack mCallback = new RFRequestCallBack(ChezhuZhengjianAuthActivity2.this, "https://api.carapp.example/index.php?r=car/modifyReleaseLicense");
        RFRequestManager manager = RFRequestManager.getInstance();

        HashMap<String, Object> map = getMap();
        // Unlike the identity upload, this endpoint also needs the car id, which the status load
        // may have filled in.
        map.put("carId", mCarId);
        mCallback.setLoadingDialogEnable(true);

        mCallback.setOnRFRequestListener(new RFRequestListener() {

            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestSuccess(RFResponse response) {
                String msg;
                if (response.getBoolean("status")) {
                    msg = getUploadSuccessfulToastMsg();
                    // Same success path as the identity upload: mark the status locally, show the
                    // success text, then refresh without redrawing every view.
                    setUploadStatus();
                    getChezhuZhengjianStatus(false);
                } else {
                    if (response.getInt("result", "code") == 0) {
                        ((ClientApp) getApplicationContext()).clearUserInfo();
                        startActivity(new Intent(ChezhuZhengjianAuthActivity2.this, UILogin.class));
                    }
                    msg = response.getString("result", "msg");
                }

                if (Utils.isNonBlankString(msg)) {
                    Utils.showMyToast(ChezhuZhengjianAuthActivity2.this, msg, 2000);
                }
            }

            @Override
            public void onRequestFailure() {

            }
        });
        manager.post(MapUtils.map2Map(map), mCallback, SessionManager.getInstance().getToken());
    }

    private void setViews() {

        // Logs the whole merged entity as JSON before anything is drawn.
        LogUtils.e("设置状态时候，数据是：" + new Gson().toJson(mChezhuZhengjian));

        setHead();

        setShenfenZheng();

        setXingshiZheng();

        setQiangxian();

    }

    /**
     * Draws the plate number and the overall review banner; the banner is visible only for the
     * passed and failed branches.
     */
    private void setHead() {
        String chepai = mChezhuZhengjian.plateNumber;
        if (Utils.isNonBlankString(chepai)) {
            mChepaiTextView.setText("车牌号：" + chepai);
        } else {
            mChepaiTextView.setText("车牌号服务器未给定");
        }

        // Hidden first so that only the single-failure branch below can show the detail line.
        mAllStatusMsgTextView.setVisibility(View.GONE);

        if (mChezhuZhengjian.isChezhuShenhePassed()) {
            mAllStatusLayout.setVisibility(View.VISIBLE);
            mAllStatusTextView.setText("车主证件审核通过");
            mAllStatusTextView.setTextColor(Color.parseColor("#FF505050"));

        } else if (mChezhuZhengjian.isChezhuShenhezhong()) {
            mAllStatusLayout.setVisibility(View.GONE);

        } else if (mChezhuZhengjian.isChezhuWeishangchuan()) {

            mAllStatusLayout.setVisibility(View.GONE);

        } else if (mChezhuZhengjian.isChezhuShenheFailed()) {
            mAllStatusLayout.setVisibility(View.VISIBLE);
            mAllStatusTextView.setText(mChezhuZhengjian.getShenheFailedYuanyin());
            mAllStatusTextView.setTextColor(Color.parseColor("#FFff5000"));

            // The extra detail line appears only when the failure count is exactly 1.
            if (mChezhuZhengjian.getShenheFailedCount() == 1) {
                String yuanyinMsg = mChezhuZhengjian.getNote2();
                // 原因是纯数字时不显示
                try {
                    // If the note parses as an int (for example "12") the catch is skipped and the
                    // line stays hidden; text such as "blurry photo" throws and is shown. A null
                    // note also throws NumberFormatException, so setText(null) is reached.
                    Integer.parseInt(yuanyinMsg);
                } catch (NumberFormatException ex) {
                    mAllStatusMsgTextView.setVisibility(View.VISIBLE);
                    mAllStatusMsgTextView.setText(yuanyinMsg);
                }
            }

        } else {
            // Reached when none of the four status checks matches.
            mAllStatusTextView.setText("未定义状态");
        }
    }

    private void setShenfenZheng() {

        // One status value covers both sides of the identity card, so both labels share it and
        // differ only by their image URL.
        int identityStatus = mChezhuZhengjian.getIdentityStatus();

        mSfzZmStatusTextView.setText(User.getPhotoStatus(identityStatus, mChezhuZhengjian.getIdentity()));
        mSfzFmStautsTextView.setText(User.getPhotoStatus(identityStatus, mChezhuZhengjian.getIdentityBack()));

        // At status 2 the upload hints and cloud icons for both sides are hidden; other values
        // leave their visibility unchanged.
        if (identityStatus == 2) {
            mSfzZmHintTextView.setVisibility(View.GONE);
            mSfzFmHintTextView.setVisibility(View.GONE);

            mSfzZmCloudImageView.setVisibility(View.GONE);
            mSfzFmCloudImageView.setVisibility(View.GONE);
        }

        // An image is loaded only for a non-blank URL, so an empty side keeps whatever the layout
        // shows.
        if (Utils.isNonBlankString(mChezhuZhengjian.getIdentity())) {
            BitmapHelper.getBaseBitmapUtils().display(mSfzZmImageView, mChezhuZhengjian.getIdentity());
        }
        if (Utils.isNonBlankString(mChezhuZhengjian.getIdentityBack())) {
            BitmapHelper.getBaseBitmapUtils().display(mSfzFmImageView, mChezhuZhengjian.getIdentityBack());
        }
    }

    /**
     * Same pattern as the identity card: one shared status for the front and back pages, with
     * hints hidden at status 2.
     */
    private void setXingshiZheng() {

        int xszStatus = mChezhuZhengjian.getDrivingLicenseStatus();

        mXszZyStatusTextView.setText(User.getPhotoStatus(xszStatus, mChezhuZhengjian.getDrivingLicense()));
        mXszFyStatusTextView.setText(User.getPhotoStatus(xszStatus, mChezhuZhengjian.getDrivingLicenseBack()));

        if (xszStatus == 2) {

            mXszZyHintTextView.setVisibility(View.GONE);
            mXszFyHintTextView.setVisibility(View.GONE);

            mXszZyCloudImageView.setVisibility(View.GONE);
            mXszFyCloudImageView.setVisibility(View.GONE);
        }

        if (Utils.isNonBlankString(mChezhuZhengjian.getDrivingLicense())) {
            BitmapHelper.getBaseBitmapUtils().display(mXszZyImageView, mChezhuZhengjian.getDrivingLicense());
        }
        if (Utils.isNonBlankString(mChezhuZhengjian.getDrivingLicenseBack())) {
            BitmapHelper.getBaseBitmapUtils().display(mXszFyImageView, mChezhuZhengjian.getDrivingLicenseBack());
        }
    }

    /**
     * The insurance has a single photo, so there is one label, one hint and one icon governed by
     * its status.
     */
    private void setQiangxian() {

        int qxStatus = mChezhuZhengjian.getInsuranceStatus();

        mQxStatusTextView.setText(User.getPhotoStatus(qxStatus, mChezhuZhengjian.getInsurance()));

        if (qxStatus == 2) {

            mQxHintTextView.setVisibility(View.GONE);

            mQxCloudImageView.setVisibility(View.GONE);
        }

        if (Utils.isNonBlankString(mChezhuZhengjian.getInsurance())) {
            BitmapHelper.getBaseBitmapUtils().display(mQxImageView, mChezhuZhengjian.getInsurance());
        }
    }

    /**
     * Back-navigation check: the page closes at once unless data is loaded and some document is
     * still missing.
     */
    @Override
    protected void checkAllPhotosUploaded() {

        if (mChezhuZhengjian == null || !mChezhuZhengjian.isChezhuWeishangchuan()) {
            finish();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Example: with 3 missing, the message says 3 documents remain; when the count is exactly
        // 5, a fixed message without the number replaces it.
        int uploadCount = mChezhuZhengjian.getChezhuWeishangchuanCount();
        LogUtils.e("还没上传的证件数量是：" + uploadCount);

        String msg = "您还剩" + uploadCount + "个证件未上传，上传通过审核后才能正常出车，是否确定现在不上传";
        if (uploadCount == 5) {
            msg = "您尚未上传证件，上传通过审核后才能正常出车，是否确定现在不上传？";
        }

        builder.setMessage(msg);

        // The negative button closes the page; the positive one only dismisses the dialog, so the
        // user stays here to upload.
        builder.setNegativeButton("稍后上传", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        builder.setPositiveButton("现在上传", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }

    /**
     * Runs after an upload refresh. When nothing is missing it redraws only the header and shows a
     * completion notice; when documents are still missing it does nothing.
     */
    private void checkAllPhotosUploaded2() {

        LogUtils.e("还没上传照片的数量：" + mChezhuZhengjian.getChezhuWeishangchuanCount());
        if (!mChezhuZhengjian.isChezhuWeishangchuan()) {

            //所有的证件都上传完毕，显示上传成功提示。

            setHead();

            // The notice appears 2500 ms later, after the success toast from the upload has had
            // time to show.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ChezhuZhengjianAuthActivity2.this);
                    builder.setMessage("证件上传完成，请耐心等待客服审核");
                    builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

                    // By the time the delay ends the activity may be finishing, and showing a
                    // dialog on a closing window would fail, so it is skipped then.
                    if (!isFinishing()) {
                        builder.create().show();
                    }

                }
            }, 2500);
        }
    }
}
