/*
 * Screen for photographing a car's fuel level for an order and uploading the photo. It needs an
 * "orderId" extra; without one it shows a toast and closes. Tapping the photo area starts the
 * camera with request 17, writing to a new timestamped cache file. After an OK result the file is
 * compressed in the background, and next turns it into Base64 in identity and shows it. The
 * title's right button sends identity and orderId with the session token. The server message is
 * shown as a toast, and the screen closes only when status is true.
 */
package cn.teldevio.chesudi.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.UIParent;
import cn.teldevio.chesudi.bitmaploader.BitmapHelper;
import cn.teldevio.chesudi.finals.RFConstant;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.project.request.RFRequestListener;
import cn.teldevio.project.request.RFRequestManager;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.project.utils.DensityUtil;
import cn.teldevio.project.utils.ImageUtils;
import cn.teldevio.project.utils.IntentUtils;
import cn.teldevio.project.utils.MapUtils;
import cn.teldevio.project.utils.StringUtils;
import cn.teldevio.project.utils.UHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class UpLoadYouWei extends UIParent implements View.OnClickListener {
    private TextView tv_middle, tv_right;
    private RelativeLayout rl_parent;
    private ImageView img_left, img_youwei, img_display;
    /**
     * identity holds the Base64 form of the last processed photo. It stays null until a photo is
     * taken, and the upload button checks for that.
     */
    private String orderId, identity, path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uploadyouwei);
        orderId = getIntent().getStringExtra("orderId");
        // The literal "null" is treated as a missing order id. The return stops initView from
        // running on a finishing screen.
        if (StringUtils.isEmpty(orderId) || "null".equals(orderId)) {
            UHelper.showToast(UpLoadYouWei.this, R.string.order_bucunzai);
            finish();
            return;
        }
        initView();
    }

    private void initView() {
        rl_parent = (RelativeLayout) findViewById(R.id.rl_parent);
        img_left = (ImageView) findViewById(R.id.img_left);
        tv_middle = (TextView) findViewById(R.id.tv_middle);
        tv_right = (TextView) findViewById(R.id.tv_right);
        img_youwei = (ImageView) findViewById(R.id.img_youwei);
        img_display = (ImageView) findViewById(R.id.img_display);

        img_left.setOnClickListener(this);
        rl_parent.setOnClickListener(this);
        // The photo area is two-thirds of the screen width tall; for example, 1080 px wide gives
        // 720 px.
        rl_parent.getLayoutParams().height = DensityUtil.deviceWidthPX(UpLoadYouWei.this) * 2 / 3;
        tv_middle.setText(getString(R.string.paise_youwei) + "");
        tv_right.setText(getString(R.string.loadup_service));
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setTextSize(13);
        tv_right.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_left:
                finish();
                break;
            case R.id.tv_right:
                // Without a processed photo, a prompt toast is shown instead of uploading.
                if (!StringUtils.isEmpty(identity) && !"null".equals(identity)) {
                    loadUpQuCheYouWei(identity);
                } else {
                    UHelper.showToast(UpLoadYouWei.this, R.string.qxps);
                }
                break;
            case R.id.rl_parent:
                takePhoto();
                break;
            default:
                break;
        }
    }

    public void takePhoto() {
        // Each capture gets a fresh file name, so an earlier photo is not reused.
        path = SessionManager.getInstance().getDiskCachePath() + RFConstant.UPLOAD_DIR_IMAGE + System.currentTimeMillis() + "_publish.jpg";
        Intent intent = IntentUtils.buildTakePhotoIntent(path);
        startActivityForResult(intent, 17);
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so any OK result compresses whatever file path points to.
        if (resultCode == RESULT_OK) {// 拍照返回时，进行后续处理
            new AsyncTask<Void, Void, Void>() {
                protected Void doInBackground(Void... params) {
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
            }.execute();
        }

    }

    private boolean isExists(String path) {
        boolean exist = false;
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists() && file.isFile()) {
                exist = true;
            }
        }
        return exist;
    }

    private void next(String path) {

        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // This Base64 string is what the upload sends as carPetrolPositionPic.
        identity = ImageUtils.bitmapToBase64(bitmap);
        String[] floder = new String[1];
        floder[0] = identity;
        ArrayList<String> orderImgs = new ArrayList<String>();
        orderImgs.add(identity);
        // The photo is shown from its file, and the img_display view is hidden.
        BitmapHelper.getBaseBitmapUtils().display(img_youwei, path);
        img_display.setVisibility(View.GONE);
    }


    /**
     * 上传取车油位照片
     */
    public void loadUpQuCheYouWei(String url) {
        // The url argument carries the Base64 image from identity, posted along with orderId.
        RFRequestManager requestManager = RFRequestManager.getInstance();
        RFRequestCallBack requestCallBack = new RFRequestCallBack(UpLoadYouWei.this, "https://api.rental.example/index.php?r=order/carPetrolPositionPic");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("orderId", orderId);
        params.put("carPetrolPositionPic", url);
        // A loading dialog is shown during this upload.
        requestCallBack.setLoadingDialogEnable(true);
        requestCallBack.setOnRFRequestListener(new RFRequestListener() {
            @Override
            public void onRequestStart() {
            }

            @Override
            public void onRequestSuccess(RFResponse response) {
                // finish() does not end this method, so the message toast appears whether or not
                // the upload succeeded; + "" shows "null" if there is no message. A request
                // failure does nothing.
                if (response.getBoolean("status")) {
                    finish();
                }
                UHelper.showToast(UpLoadYouWei.this, response.getString("result", "msg") + "");
            }

            @Override
            public void onRequestFailure() {
            }
        });
        // Uses the token held in SessionManager.
        requestManager.post(MapUtils.map2Map(params), requestCallBack, SessionManager.getInstance().getToken());
    }
}
