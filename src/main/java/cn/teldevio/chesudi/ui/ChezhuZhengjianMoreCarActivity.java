/*
 * Shows the vehicle-document status for one car, whose id comes from the CARID intent extra,
 * reusing the views declared by ChezhuZhengjianBaseActivity. On resume it posts a car-info request
 * until a license status has been loaded. The response is stored in mLicenseUrlAndStatus and then
 * either fills the header, driving-license and insurance sections or, after an upload, checks
 * whether every car document is in. uploadPhoto sends the base class's photo map plus the car id
 * and, on success, refetches quietly. Every view setter reads mLicenseUrlAndStatus, so they run
 * only after a response has set it.
 */
package cn.teldevio.chesudi.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.teldevio.chesudi.ClientApp;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.bitmaploader.BitmapHelper;
import cn.teldevio.chesudi.entity.CarInfo;
import cn.teldevio.chesudi.entity.LicenseUrlAndStatus;
import cn.teldevio.chesudi.entity.User;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.chesudi.user.UILogin;
import cn.teldevio.chesudi.utils.Utils;
import cn.teldevio.chesudi.utils.ViewUtil;
import cn.teldevio.project.request.RFRequestListener;
import cn.teldevio.project.request.RFRequestManager;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.project.utils.MapUtils;

import java.util.HashMap;

@Deprecated
public class ChezhuZhengjianMoreCarActivity extends ChezhuZhengjianBaseActivity
{
    /**
     * Intent extra key under which callers pass the car id; it is read once in onCreate and sent
     * with both requests.
     */
    public static final String CARID = "CARID";

    private String mCarId;
    /**
     * Stays null until a successful response carries a car info. onResume keeps refetching while
     * it is null, and the section setters dereference it.
     */
    private LicenseUrlAndStatus mLicenseUrlAndStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        mCarId = intent.getStringExtra(CARID);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Once a status is held, resuming again does not repeat the request; the base flag
        // mActivityFirstCreate decides whether this fetch also redraws the views.
        if (mLicenseUrlAndStatus == null)
        {
            getCarInfo(mActivityFirstCreate);
        }
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * With setViews true, the request shows a loading dialog and the response redraws every
     * section. With false, as after an upload, it runs without the dialog and only re-checks
     * upload completeness.
     */
    private void getCarInfo(final boolean setViews)
    {
        RFRequestManager manager = RFRequestManager.getInstance();
        RFRequestCallBack callBack = new RFRequestCallBack(this, "https://api.carshare.example/index.php?r=car/getCarInfo");
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("carId", mCarId);
        callBack.setLoadingDialogEnable(setViews);

        callBack.setOnRFRequestListener(new RFRequestListener() {
            @Override
            public void onRequestSuccess(RFResponse res) {
                if (res.getBoolean("status")) {
                    CarInfo carInfo = res.getRFEntityObj("result", "carInfo", new CarInfo());
                    // A missing car info leaves any previously stored status in place.
                    if (carInfo != null)
                    {
                        mLicenseUrlAndStatus = carInfo.licenseUrlAndStatus;
                    }

                    if (setViews) {
                        setViews();
                    } else {
                        checkAllPhotosUploaded2();
                    }
                } else {
                    // A failed response whose result code is 0 clears the stored user info and
                    // opens the login screen; the server message is still toasted afterwards.
                    if (res.getInt("result", "code") == 0) {
                        ((ClientApp) getApplicationContext()).clearUserInfo();
                        startActivity(new Intent(getApplicationContext(), UILogin.class));
                    }
                    ViewUtil.showCustomToast(ChezhuZhengjianMoreCarActivity.this, res.getString("result", "msg"));
                }

            }

            @Override
            public void onRequestStart() {
            }

            @Override
            public void onRequestFailure() {

            }
        });
        // The map is converted by MapUtils and posted together with the current session token.
        manager.post(MapUtils.map2Map(map), callBack, SessionManager.getInstance().getToken());
    }

    private void setViews()
    {
        setHead();
        setShenfenZheng();
        setXingshiZheng();
        setQiangxian();
    }

    private void setHead()
    {
        // Both are reset on every call, so a failure note shown earlier disappears once the status
        // changes.
        mChepaiLayout.setVisibility(View.GONE);
        mAllStatusMsgTextView.setVisibility(View.GONE);

        // The checks run in this order and the first true one sets the text. Only the failed state
        // reveals the server note below the status.
        if (mLicenseUrlAndStatus.isCarShenhePassed())
        {
            mAllStatusTextView.setText("车辆证件审核通过");
        }
        else if (mLicenseUrlAndStatus.isCarShenhezhong())
        {
            mAllStatusTextView.setText("车辆证件审核中");
        }
        else if (mLicenseUrlAndStatus.isCarWeishangchuan())
        {
            mAllStatusTextView.setText("请上传车辆证件");
        }
        else if (mLicenseUrlAndStatus.isCarShenheFailed())
        {
            mAllStatusTextView.setText("车辆证件审核失败");
            mAllStatusMsgTextView.setVisibility(View.VISIBLE);
            mAllStatusMsgTextView.setText(mLicenseUrlAndStatus.note);
        }
        else
        {
            mAllStatusTextView.setText("未定义车辆证件状态");
        }
    }

    private void setShenfenZheng()
    {
        // The ID-card section is hidden here; only the driving-license and insurance sections are
        // filled.
        mSfzLayout.setVisibility(View.GONE);
    }

    private void setXingshiZheng()
    {
        // One status covers both sides of the license. Each side's label comes from
        // User.getPhotoStatus, which combines that status with the side's own URL.
        int drivingLicenseStatus = mLicenseUrlAndStatus.drivingLicenseStatus;

        mXszZyStatusTextView.setText(User.getPhotoStatus(drivingLicenseStatus, mLicenseUrlAndStatus.drivingLicense));
        mXszFyStatusTextView.setText(User.getPhotoStatus(drivingLicenseStatus, mLicenseUrlAndStatus.drivingLicenseBack));

        // A status of 2 hides the upload hints and cloud icons of both sides.
        if (drivingLicenseStatus == 2)
        {
            mXszZyHintTextView.setVisibility(View.GONE);
            mXszFyHintTextView.setVisibility(View.GONE);
            mXszZyCloudImageView.setVisibility(View.GONE);
            mXszFyCloudImageView.setVisibility(View.GONE);
        }

        // An image is loaded only for a non-blank URL; otherwise the image view keeps what it
        // already shows.
        if (Utils.isNonBlankString(mLicenseUrlAndStatus.drivingLicense))
        {
            BitmapHelper.getBaseBitmapUtils().display(mXszZyImageView, mLicenseUrlAndStatus.drivingLicense);
        }

        if (Utils.isNonBlankString(mLicenseUrlAndStatus.drivingLicenseBack))
        {
            BitmapHelper.getBaseBitmapUtils().display(mXszFyImageView, mLicenseUrlAndStatus.drivingLicenseBack);
        }
    }

    private void setQiangxian()
    {
        int insuranceStatus = mLicenseUrlAndStatus.insuranceStatus;
        mQxStatusTextView.setText(User.getPhotoStatus(insuranceStatus, mLicenseUrlAndStatus.insurance));

        if (insuranceStatus == 2)
        {
            mQxHintTextView.setVisibility(View.GONE);
            mQxCloudImageView.setVisibility(View.GONE);
        }

        if (Utils.isNonBlankString(mLicenseUrlAndStatus.insurance))
        {
            BitmapHelper.getBaseBitmapUtils().display(mQxImageView, mLicenseUrlAndStatus.insurance);
        }
    }

    @Override
    protected void checkAllPhotosUploaded()
    {
        // If no status is loaded or nothing is pending, the screen simply finishes; otherwise the
        // user is asked before leaving.
        if (mLicenseUrlAndStatus != null && mLicenseUrlAndStatus.isCarWeishangchuan())
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            int weishangchuanCount = mLicenseUrlAndStatus.getCarWeishangchuanCount();
            String msg = "您还剩" + weishangchuanCount + "个证件未上传，上传通过审核后才能正常出租，是否确定现在不上传";
            // A count of 3 swaps in the message for nothing uploaded at all. A count of 2, for
            // example, gives the message that two documents are still missing.
            if (weishangchuanCount == 3)
            {
                msg = "您尚未上传证件，上传通过审核后才能正常出租，是否确定现在不上传？";
            }
            builder.setMessage(msg);
            // The negative button only dismisses the dialog, so the user stays to upload; the
            // positive button finishes the activity.
            builder.setNegativeButton("现在上传", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.setPositiveButton("稍后上传", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ChezhuZhengjianMoreCarActivity.this.finish();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
        else
        {
            this.finish();
        }
    }

    private void checkAllPhotosUploaded2()
    {
        // Reached from the quiet refetch after an upload. Only when the car no longer counts as
        // not-uploaded is the header redrawn and the completion dialog shown; otherwise nothing
        // changes.
        if (!mLicenseUrlAndStatus.isCarWeishangchuan())
        {
            setHead();

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("证件上传完成，请内心等待客服审核");
            builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    @Override
    protected void uploadPhoto()
    {
        RFRequestCallBack callBack = new RFRequestCallBack(this, "https://api.carshare.example/index.php?r=car/modifyReleaseLicense");
        RFRequestManager manager = RFRequestManager.getInstance();
        // getMap supplies the photo fields collected by the base class, and the car id is added to
        // them.
        HashMap<String, Object> map = getMap();
        map.put("carId", mCarId);

        callBack.setLoadingDialogEnable(true);
        callBack.setOnRFRequestListener(new RFRequestListener() {
            @Override
            public void onRequestSuccess(RFResponse res) {
                String msg = null;
                // On success the base class's toast text is used, its upload status is updated,
                // and getCarInfo(false) then leads to checkAllPhotosUploaded2.
                if (res.getBoolean("status")) {
                    msg = getUploadSuccessfulToastMsg();
                    setUploadStatus();
                    getCarInfo(false);
                } else {
                    if (res.getInt("result", "code") == 0) {
                        ((ClientApp) getApplicationContext()).clearUserInfo();
                        startActivity(new Intent(ChezhuZhengjianMoreCarActivity.this, UILogin.class));
                    }
                    msg = res.getString("result", "msg");
                }
                // Either branch may leave the message blank, and then no toast is shown.
                if (Utils.isNonBlankString(msg)) {
                    ViewUtil.showCustomToast(ChezhuZhengjianMoreCarActivity.this, msg);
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
}
