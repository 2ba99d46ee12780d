/*
 * Shows a renter's request on one order and lets the owner answer it. It reads a message text and
 * a serialized OrderDetail from the starting intent, then fills in the car name, plate, order
 * number and car image. Three buttons are wired: refuse, agree and contact. Refusing or agreeing
 * posts the order id with status 3 or 4 to the cancel-order endpoint using the session token. The
 * screen closes once that request ends, whether it succeeded or failed.
 */
package cn.teldevio.chesudi.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teldevio.chesudi.ClientApp;
import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.UIParent;
import cn.teldevio.chesudi.bitmaploader.BitmapHelper;
import cn.teldevio.chesudi.entity.OrderDetail;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.chesudi.user.UILogin;
import cn.teldevio.chesudi.utils.Utils;
import cn.teldevio.project.request.RFRequestListener;
import cn.teldevio.project.request.RFRequestManager;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.project.utils.MapUtils;
import cn.teldevio.project.utils.UHelper;

import java.util.HashMap;

public class RenterDetailPopupActivity extends UIParent implements View.OnClickListener {
    private TextView mContent;
    private String content;
    private TextView mCarBanner, mCarNum, mOrderNum;
    private String orderId;
    private ImageView mCarImg;
    private OrderDetail orderdetail;
    private String ownerTelNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.renter_popup);
        Intent intent = getIntent();
        content = intent.getStringExtra("content");
        // The intent must carry orderdetail, because the next lines call methods on it directly.
        // The owner's phone is read here and kept for the contact button.
        orderdetail = (OrderDetail) intent.getSerializableExtra("orderdetail");
        orderId = orderdetail.getOrderId();
        ownerTelNum = orderdetail.getOrderOwner().getPhone();
        mContent = (TextView) findViewById(R.id.operation_reason);
        mCarBanner = (TextView) findViewById(R.id.car_name);
        mCarBanner.setText(orderdetail.getOrderCar().getCardType() + "");
        mCarNum = (TextView) findViewById(R.id.car_num);
        mCarNum.setText(orderdetail.getOrderCar().getCarPlateNo());
        mOrderNum = (TextView) findViewById(R.id.car_order);
        mOrderNum.setText(getResources().getString(R.string.order_num) + orderdetail.getOrderId());
        mCarImg = (ImageView) findViewById(R.id.car_icon);
        // The image is requested only when a car image path is present; otherwise the view keeps
        // its layout default.
        if (!TextUtils.isEmpty(orderdetail.getOrderCar().getCarImage())) {
            BitmapHelper.getBaseBitmapUtils()
                    .display(mCarImg, orderdetail.getOrderCar().getCarImage());
        }
        findViewById(R.id.not_agree).setOnClickListener(this);
        findViewById(R.id.agree).setOnClickListener(this);
        findViewById(R.id.contact).setOnClickListener(this);
        mContent.setText(content);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.not_agree:
                //租客的取消
                orderTongyiOrNoTongyi(orderId, 3);
                break;
            case R.id.agree:
                //租客的取消
                orderTongyiOrNoTongyi(orderId, 4);
                break;
            case R.id.contact:
                // Opens a confirmation dialog with the owner's phone number read in onCreate.
                Utils.showTelConfirmDialog(this, ownerTelNum);
                break;
        }
    }

    /**
     * status is the answer code chosen in onClick: 3 for not_agree and 4 for agree.
     */
    private void orderTongyiOrNoTongyi(String orderId, int status) {
        RFRequestManager manager = RFRequestManager.getInstance();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("orderId", orderId);
        map.put("status", status);
        RFRequestCallBack callBack = new RFRequestCallBack(this,
                "https://api.rental-service.example/index.php?r=order/cancelOrder");
        // Shows a loading dialog while the request runs, unlike the order list requests, which
        // turn it off.
        callBack.setLoadingDialogEnable(true);
        callBack.setOnRFRequestListener(new RFRequestListener() {

            @Override
            public void onRequestSuccess(RFResponse res) {
                if (res.getBoolean("status")) {
                    UHelper.showToast(getApplicationContext(), res.getString("result", "msg"));
                } else {
                    // When status is false but result is present, a code of 0 clears the stored
                    // user info and opens the login screen. In both cases the server's msg is
                    // shown as a toast.
                    if (res.getJSONObject("result") == null || "".equals(res.getJSONObject("result")) || "null"
                            .equals(res.getJSONObject("result"))) {
                    } else {
                        if (res.getInt("result", "code") == 0) {
                            ((ClientApp) getApplicationContext()).clearUserInfo();
                            startActivity(new Intent(RenterDetailPopupActivity.this, UILogin.class));
                        }
                        UHelper.showToast(RenterDetailPopupActivity.this, res.getString("result", "msg"));
                    }
                }
                // Closes after any response, accepted or not; a failed request closes the screen
                // in onRequestFailure.
                finish();
            }

            @Override
            public void onRequestStart() {
            }

            @Override
            public void onRequestFailure() {
                finish();
            }
        });
        manager.post(MapUtils.map2Map(map), callBack, SessionManager.getInstance().getToken());
    }

}
