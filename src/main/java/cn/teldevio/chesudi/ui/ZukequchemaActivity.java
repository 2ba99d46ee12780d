/*
 * Shows the pickup QR code, vehicle image, pickup time and plate number for a list of orders, one
 * order at a time. The caller sets the static order list before starting the activity; initViews
 * reads it, sets the index range, and build renders the order at mCurrent. The previous and next
 * arrows move the index with wrap-around and call build again, and they are hidden when there is
 * only one order.
 */
package cn.teldevio.chesudi.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.UIParent;
import cn.teldevio.chesudi.bitmaploader.BitmapHelper;
import cn.teldevio.chesudi.entity.OrderDetail;
import cn.teldevio.chesudi.utils.Utils;

import com.google.zxing.WriterException;
import com.lidroid.xutils.util.LogUtils;
import com.zxing.encoding.EncodingHandler;

import java.util.List;

public class ZukequchemaActivity extends UIParent implements View.OnClickListener {

    /**
     * Must be set, non-null and non-empty, before launch: initViews reads its size and build reads
     * index 0 right away.
     */
    public static List<OrderDetail> sZukequcheOrderIndexList;

    ImageView mQrCodeImage;
    ImageView mVehicleImage;
    TextView mPickupTime;
    TextView mPlateNumber;
    ImageView mPrevious;
    ImageView mNext;

    /**
     * Highest valid index (size minus one) and the index of the order on screen.
     */
    private int mMax;
    private int mCurrent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        initViews();
    }

    private void initViews() {
        final TextView title = (TextView) findViewById(R.id.include_title_title);
        title.setText(R.string.qucheerweima);
        /* 返回点击事件 */
        ImageView back = (ImageView) findViewById(R.id.include_title_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZukequchemaActivity.this.finish();
            }
        });

        mQrCodeImage = (ImageView) findViewById(R.id.activity_qrcode_image);
        mVehicleImage = (ImageView) findViewById(R.id.activity_qrcode_vehicle);
        mPickupTime = (TextView) findViewById(R.id.activity_qrcode_pickup_time);
        mPlateNumber = (TextView) findViewById(R.id.activity_qrcode_plate_number);
        mPrevious = (ImageView) findViewById(R.id.activity_qrcode_previous);
        mPrevious.setOnClickListener(this);
        mNext = (ImageView) findViewById(R.id.activity_qrcode_next);
        mNext.setOnClickListener(this);

        // With a single order there is nothing to page through, so both arrows are hidden.
        if (sZukequcheOrderIndexList.size() < 2) {
            mPrevious.setVisibility(View.GONE);
            mNext.setVisibility(View.GONE);
        }

        mMax = sZukequcheOrderIndexList.size() - 1;
        mCurrent = 0;

        build();
    }

    private void build() {
        OrderDetail index = sZukequcheOrderIndexList.get(mCurrent);
        // 二维码实际边长
        int length = (int) getResources().getDimension(R.dimen.qrcode);
        // 二维码需要编码的字符串
        String content = index.getQrcode();
        // A blank QR string is replaced by a fixed message so the encoder always has text to
        // encode.
        if (!Utils.isNonBlankString(content)) {
            content = "逻辑错误，获得的二维码是空";
        }

        LogUtils.e("生成二维码的字符串为：" + content);

        // If encoding fails, the stack trace is printed and the image view keeps whatever it
        // showed before.
        try {
            Bitmap qrCode = EncodingHandler.createQRCode(content, length);
            mQrCodeImage.setImageBitmap(qrCode);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        BitmapHelper.getBaseBitmapUtils().display(mVehicleImage, index.getOrderCar().getCarImage());
        // The start time is preferred; the order start time is shown only when it is blank.
        if (Utils.isNonBlankString(index.getStartTime())) {
            mPickupTime.setText(getString(R.string.quche_shijian_maohao) + index.getStartTime());
        } else {
            mPickupTime.setText(getString(R.string.quche_shijian_maohao) + index.getOrderStartTime());
        }

        mPlateNumber.setText(getString(R.string.prefix_plate_number) + index.getOrderCar().getCarPlateNo());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_qrcode_previous:
                // Paging wraps around: with three orders (mMax 2), previous from index 0 goes to 2
                // and next from 2 goes back to 0.
                if (mCurrent == 0)
                    mCurrent = mMax;
                else
                    mCurrent--;

                build();
                break;

            case R.id.activity_qrcode_next:
                if (mCurrent == mMax) {
                    mCurrent = 0;
                } else
                    mCurrent++;

                build();
                break;

            default:
                break;
        }
    }

}
