/*
 * Shows a settings screen whose layout depends on the session user. There are three layouts:
 * logged out with login and register, logged in but not yet activated, and a full view with
 * account balances once renterOrOnwerActived() is true. onCreate binds views and click handlers
 * once through initViews, and onResume re-reads the user through initDatas each time the screen
 * comes back; in the full case that fetches account data from the server. An avatar change runs
 * from a bottom dialog to the gallery or camera, back through onActivityResult, and into
 * setHeader, which uploads the bitmap as Base64. Logout asks for confirmation, clears local user
 * info, calls the server and then restarts MainActivity in a fresh task.
 */
package cn.teldevio.chesudi.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.teldevio.chesudi.ClientApp;
import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.UIParent;
import cn.teldevio.chesudi.bitmaploader.BitmapHelper;
import cn.teldevio.chesudi.customview.CircleImageView;
import cn.teldevio.chesudi.entity.User;
import cn.teldevio.chesudi.entity.ZucheSceneManager;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.chesudi.ui.HelperCententActivity;
import cn.teldevio.chesudi.ui.MainActivity;
import cn.teldevio.chesudi.ui.WebViewAcitivity;
import cn.teldevio.chesudi.ui.ZukeAuthActivity;
import cn.teldevio.chesudi.utils.UpdateApp;
import cn.teldevio.chesudi.wxapi.WXEntryActivity;
import cn.teldevio.project.request.RFRequestListener;
import cn.teldevio.project.request.RFRequestManager;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.project.utils.DensityUtil;
import cn.teldevio.project.utils.ImageUtils;
import cn.teldevio.project.utils.MapUtils;
import cn.teldevio.project.utils.UHelper;

import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * 设置列表界面
 */
public class SettingActivity extends UIParent implements View.OnClickListener {
    private CircleImageView iv_touxiang;
    /**
     * Shared by searchImg and logout, so it holds whichever dialog was built last; the layphoto,
     * layxiangji and quxiao cases in onClick cancel it expecting the avatar dialog.
     */
    private Dialog dialog;
    private TextView tv_keyong_money, tv_weizhang_money, tv_name;
    /**
     * Replaced from SessionManager on every initDatas call; getUserInfo and setHeader write server
     * values back into this object.
     */
    private User mUser;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; the two
     * values must differ or both branches would run for one result.
     */
    private int PICTURE = 0;
    private int CAMERA = 1;

    /**
     * Section groups whose visibility initDatas switches between the logged-out, basic and full
     * layouts.
     */
    private View mloginLayout, mNotLoginLayout, moperation01, moperation02, moperation03, moperation04, mLoginout;
    private View mFullLoginLayout;//全面登录，即角色认证完毕后
    private View mMoneyDetail;
    private View mDrawMoney;//提现

    /**
     * initViews must fill the view fields here, because onResume calls initDatas, which
     * dereferences them, and Android runs onCreate before onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.setting));
        initViews();

    }

    @Override
    protected void onResume() {
        super.onResume();
        initDatas();
    }

    /**
     * 初始化对话框
     */
    private void searchImg() {
        // Builds a new dialog on each avatar tap; its photo, camera and cancel rows all route to
        // this activity's onClick.
        View view = View.inflate(getApplicationContext(), R.layout.setheard_dialog,
                null);
        dialog = new Dialog(this, R.style.dialog);
        // 设置自定义的布局文件
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        // Full width combined with bottom gravity makes the dialog sit along the bottom edge of
        // the screen.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.alpha = 1.0f;
        window.setAttributes(params);
        // 显示自定义对话框
        dialog.show();
        view.findViewById(R.id.layphoto).setOnClickListener(this);
        view.findViewById(R.id.layxiangji).setOnClickListener(this);
        view.findViewById(R.id.quxiao).setOnClickListener(this);
    }

    /**
     * Picks one of three layouts. For example, a logged-in user for whom renterOrOnwerActived() is
     * false sees the phone number as the name, has withdraw, money detail and the full section
     * hidden, and triggers no network request.
     */
    private void initDatas() {
        mUser = SessionManager.getInstance().getUser();
        // Logged out: only operation groups 02 and 04 stay visible, and the logout row is hidden.
        if (mUser==null) {
            mNotLoginLayout.setVisibility(View.VISIBLE);
            mloginLayout.setVisibility(View.GONE);

            moperation01.setVisibility(View.GONE);
            moperation02.setVisibility(View.VISIBLE);
            moperation03.setVisibility(View.GONE);
            moperation04.setVisibility(View.VISIBLE);

            mLoginout.setVisibility(View.GONE);
        } else {
            // Concatenating with "" turns a null head image into the text "null" rather than
            // passing null to the loader.
            BitmapHelper.getBaseBitmapUtils().display(iv_touxiang, mUser.getHeadImage() + "");
            mLoginout.setVisibility(View.VISIBLE);
            if (mUser.renterOrOnwerActived()) {
                tv_name.setText(mUser.getName() + "");
                mNotLoginLayout.setVisibility(View.GONE);
                mloginLayout.setVisibility(View.VISIBLE);

                moperation01.setVisibility(View.VISIBLE);
                moperation02.setVisibility(View.VISIBLE);
                moperation03.setVisibility(View.VISIBLE);
                moperation04.setVisibility(View.VISIBLE);
                mDrawMoney.setVisibility(View.VISIBLE);
                mMoneyDetail.setVisibility(View.VISIBLE);
                mFullLoginLayout.setVisibility(View.VISIBLE);
                // The account request is issued only in the activated state, so each resume in
                // that state sends one request.
                getUserInfo();
            } else {
                tv_name.setText(mUser.getPhone() + "");
                mNotLoginLayout.setVisibility(View.GONE);
                mloginLayout.setVisibility(View.VISIBLE);

                moperation01.setVisibility(View.VISIBLE);
                moperation02.setVisibility(View.VISIBLE);
                moperation03.setVisibility(View.VISIBLE);
                moperation04.setVisibility(View.VISIBLE);
                mDrawMoney.setVisibility(View.GONE);
                mMoneyDetail.setVisibility(View.GONE);
                mFullLoginLayout.setVisibility(View.GONE);
            }
            // When the flag is off, the weizhang account row and its divider are hidden. This
            // method only hides them; it never makes them visible again.
            boolean enable = mUser.isWeizhangAccountEnable();
            if (!enable) {
                findViewById(R.id.weizhang_account_parent).setVisibility(View.GONE);
                findViewById(R.id.line).setVisibility(View.GONE);//违章账户下面的一条横线
            }
        }
    }

    /**
     * Looks up the views that initDatas toggles and registers this activity as the click listener.
     * Each registered id is handled by a case in onClick.
     */
    private void initViews() {
        mloginLayout = findViewById(R.id.base_login);
        mNotLoginLayout = findViewById(R.id.not_login);
        mFullLoginLayout = findViewById(R.id.layout004);
        moperation01 = findViewById(R.id.line_layout01);
        moperation02 = findViewById(R.id.line_layout02);
        moperation03 = findViewById(R.id.line_layout03);
        moperation04 = findViewById(R.id.line_layout04);
        mMoneyDetail = findViewById(R.id.shouzhimingxi_parent);
        mMoneyDetail.setOnClickListener(this);

        mLoginout = findViewById(R.id.login_out);
        mLoginout.setOnClickListener(this);
        findViewById(R.id.login).setOnClickListener(this);
        findViewById(R.id.register).setOnClickListener(this);

        findViewById(R.id.tv_yaoqing).setOnClickListener(this);

        findViewById(R.id.tv_bangzhu).setOnClickListener(this);
        findViewById(R.id.tv_guanyu).setOnClickListener(this);
        findViewById(R.id.tv_protocl).setOnClickListener(this);
        findViewById(R.id.tv_xiugaimima).setOnClickListener(this);
        findViewById(R.id.check_upgrade).setOnClickListener(this);
        findViewById(R.id.tv_yijian).setOnClickListener(this);

        findViewById(R.id.tv_youhuijuan).setOnClickListener(this);


        findViewById(R.id.activity_setting_part2_zuke_renzheng_ziliao).setOnClickListener(this);

        // The withdraw button and money-detail row are registered here for clicks, and initDatas
        // also switches their visibility.
        mDrawMoney = findViewById(R.id.btn_tixian);
        iv_touxiang = (CircleImageView) findViewById(R.id.iv_touxiang);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_keyong_money = (TextView) findViewById(R.id.tv_keyong_money);
        tv_weizhang_money = (TextView) findViewById(R.id.weizhang_account_val);
        findViewById(R.id.tv_keyong_money_name).setOnClickListener(this);
        findViewById(R.id.weizhang_account_name).setOnClickListener(this);

        iv_touxiang.setOnClickListener(this);
        mDrawMoney.setOnClickListener(this);
        TextView appVersionName = (TextView) findViewById(R.id.app_version);

        appVersionName.setText("1.5.1");
    }

    @SuppressLint({"SimpleDateFormat", "SdCardPath"})
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bitmap bitmap = null;
        String fileName;
        if (requestCode == CAMERA && resultCode == Activity.RESULT_OK
                && data != null) {
            // Camera branch: ACTION_IMAGE_CAPTURE without an output URI returns a small thumbnail
            // in the "data" extra. That thumbnail is saved as a timestamp-named JPEG and uploaded
            // from memory, so a write failure is only printed and the upload still goes ahead.
            String filename = System.currentTimeMillis() + "";
            String filePath = "/sdcard/myImage/";
            File file = new File(filePath);
            file.mkdirs();// 创建文件夹
            // 拿到bitmap
            bitmap = (Bitmap) data.getExtras().get("data");
            try {
                fileName = filePath + filename + ".jpg";
                FileOutputStream fout = new FileOutputStream(fileName);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                fout.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (requestCode == PICTURE && resultCode == Activity.RESULT_OK
                && data != null) {
            // Gallery branch: resolves the picked content URI to a file path through the
            // MediaStore DATA column, then decodes only the bounds first to size the sample.
            Uri selectedImage = data.getData();
            String[] filePathColumns = {MediaStore.Images.Media.DATA};
            Cursor c = getContentResolver().query(selectedImage, filePathColumns,
                    null, null, null);
            c.moveToFirst();
            int columnIndex = c.getColumnIndex(filePathColumns[0]);
            fileName = c.getString(columnIndex);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(fileName, opts);
            int realWidth = opts.outWidth, realHeight = opts.outHeight;
            int deviceWidth = DensityUtil.deviceWidthPX(this) / 2;
            int deviceHeight = DensityUtil.deviceHeightPX(this) / 2;
            // The sample factor is the smaller of the two integer ratios against half the screen.
            // Example: a 4000x3000 image on a 1080x1920 screen gives 4000/540=7 and 3000/960=3, so
            // 3 is chosen. BitmapFactory rounds that down to a power of two, 2, and decodes at
            // 2000x1500.
            int inSampleSize_width = realWidth / deviceWidth;
            int inSampleSize_height = realHeight / deviceHeight;
            int inSampleSize = inSampleSize_width > inSampleSize_height ? inSampleSize_height
                    : inSampleSize_width;
            // Images smaller than half the screen give a ratio of 0, which is raised to 1 so they
            // decode at full size.
            if (inSampleSize < 1) inSampleSize = 1;
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = inSampleSize;
            bitmap = BitmapFactory.decodeFile(fileName, opts);
            c.close();
        }
        // Called for every result code; setHeader's null check is what keeps non-image results
        // from uploading.
        setHeader(bitmap);
        super.onActivityResult(requestCode, resultCode, data);
    }

    //获取钱包信息
    private void getUserInfo() {
        // Posts an empty body with the session token. On a true status it copies the account
        // fields into mUser, which the withdraw screen later receives as an extra, and fills in
        // the two balance labels.
        RFRequestManager requestmanager = RFRequestManager.getInstance();
        RFRequestCallBack rfc = new RFRequestCallBack(this, "https://api.carshare.example/index.php?r=user/getAccount");
        rfc.setOnRFRequestListener(new RFRequestListener() {

            @Override
            public void onRequestSuccess(RFResponse res) {
                boolean status = res.getBoolean("status");
                if (status) {
                    User user = res.getRFEntityObj("result", "account",
                            new User());
                    if (user != null) {
                        mUser.setFrozenMoney(user.getFrozenMoney());
                        mUser.setMoney(user.getMoney());
                        mUser.setWithdrawMin(user.getWithdrawMin());
                        mUser.setBankList(user.getBankList());
                        mUser.setName(user.getName());
                        mUser.setNote(user.getNote());
                        mUser.setViolationAccount(user.getViolationAccount());
                        tv_keyong_money.setText(user.getMoney() + "");
                        // The weizhang balance must be a numeric string, since Double.parseDouble
                        // throws otherwise; "12.5" is shown as "12.50".
                        tv_weizhang_money.setText(String.format("%.2f", Double.parseDouble(user.getViolationAccount())));
                    }
                }
            }

            @Override
            public void onRequestStart() {

            }

            // Start and failure are ignored, so on an error the balance labels keep whatever they
            // showed before.
            @Override
            public void onRequestFailure() {

            }
        });
        requestmanager.post(new HashMap<String, Object>(), rfc, SessionManager.getInstance().getToken());
    }

    // 设置个人头像
    private void setHeader(Bitmap bitmap) {
        // A null or already recycled bitmap cannot be encoded, so nothing is sent.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        RFRequestManager requestmanager = RFRequestManager.getInstance();
        RFRequestCallBack rfc = new RFRequestCallBack(this, "https://api.carshare.example/index.php?r=set/userHead");
        HashMap<String, Object> map = new HashMap<>();
        // Encoding must come before recycle(), because a recycled bitmap's pixels can no longer be
        // read; the upload carries only the Base64 string.
        map.put("userhead", ImageUtils.bitmapToBase64(bitmap));
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        rfc.setOnRFRequestListener(new RFRequestListener() {

            @Override
            public void onRequestSuccess(RFResponse res) {
                // On success the avatar is reloaded from the URL the server returned, and that URL
                // is stored on mUser so later resumes show it.
                if (res.getBoolean("status")) {
                    UHelper.showToast(getApplicationContext(), "设置成功！");
                    String headurl = res.getString("result", "headUrl");
                    LogUtils.d(headurl + "");
                    BitmapHelper.getBaseBitmapUtils().display(iv_touxiang, headurl);
                    mUser.setHeadImage(headurl);

                } else if (res.getJSONObject("result") == null
                        || "".equals(res.getJSONObject("result"))
                        || "null".equals(res.getJSONObject("result"))) {

                } else {
                    // Reached only when status is false and a result is present. Code 0 clears
                    // stored user info and opens the login screen, and the server's msg is shown
                    // as a toast in every case of this branch.
                    if (res.getInt("result", "code") == 0) {
                        ((ClientApp) getApplicationContext())
                                .clearUserInfo();
                        startActivity(new Intent(getApplicationContext(),
                                UILogin.class));

                    }
                    UHelper.showToast(getApplicationContext(),
                            res.getString("result", "msg"));
                }
            }

            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestFailure() {

            }
        });
        // The request goes out with the current session token, read at call time.
        requestmanager.post(MapUtils.map2Map(map), rfc, SessionManager.getInstance().getToken());
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Dispatches every click registered in initViews and searchImg by view id. The dialog rows
        // cancel the avatar dialog right after starting their activity.
        switch (v.getId()) {
            case R.id.iv_touxiang:
                searchImg();
                break;
            case R.id.login:
                startActivity(new Intent(this, UILogin.class));
                break;
            case R.id.register:
                Intent intentregister = new Intent(SettingActivity.this, RegisterStep1Activity.class);
                intentregister.putExtra("type", "main");
                startActivity(intentregister);
                break;
            case R.id.login_out://退出
                logout();
                break;
            case R.id.layphoto:
                // ACTION_PICK returns a content URI, which the PICTURE branch of onActivityResult
                // resolves to a file path.
                Intent picture = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(picture, PICTURE);
                dialog.cancel();
                break;

            case R.id.layxiangji:
                // 创建Intent，用于打开手机自带的相机程序
                Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent2, CAMERA); // 启动照相页面
                dialog.cancel();
                break;

            case R.id.quxiao:
                dialog.cancel();
                break;
            case R.id.tv_keyong_money_name:// 现金账户名称
                intent = new Intent(this, WebViewAcitivity.class);
                intent.putExtra("url", "http://help.carshare.example/app/xjzh.html");
                intent.putExtra("title", "现金账户");
                startActivity(intent);
                break;
            case R.id.btn_tixian:
                // Passes mUser, which carries the money, withdrawMin and bank list fields that
                // getUserInfo last filled in.
                intent = new Intent(this, TiXianActivity.class);
                intent.putExtra("user", mUser);
                startActivity(intent);
                break;
            case R.id.weizhang_account_name:
                intent = new Intent(this, WebViewAcitivity.class);
                intent.putExtra("url", "http://help.carshare.example/app/wzzh.html");
                intent.putExtra("title", "违章账户");
                startActivity(intent);
                break;
            case R.id.shouzhimingxi_parent://查看收入明细
                intent = new Intent(this, ShouRuMingXiActivity.class);
                // The type extra 0 is read by ShouRuMingXiActivity.
                intent.putExtra("type", 0);
                startActivity(intent);
                break;
            case R.id.tv_youhuijuan://优惠券
                Intent intent1 = new Intent(this, YouHuiQuanActivity.class);
                startActivity(intent1);
                break;
            case R.id.activity_setting_part2_zuke_renzheng_ziliao://租客认证资料
                intent = new Intent(this, ZukeAuthActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_yaoqing:// 分享给好友
                Intent wxintent = new Intent(this,
                        WXEntryActivity.class);
                // Opens the sharing activity with type 4 and the user's share code as extras.
                wxintent.putExtra("type", 4);
                wxintent.putExtra("code", mUser.getShareCode());
                startActivity(wxintent);
                break;
            case R.id.tv_bangzhu:// 帮助
                Intent bangzhu = new Intent(this, HelperCententActivity.class);
                startActivity(bangzhu);
                break;
            case R.id.tv_guanyu:
                Intent guanyu = new Intent(this, WebViewAcitivity.class);
                guanyu.putExtra("url", "http://help.carshare.example/app/about.html");
                guanyu.putExtra("title", getString(R.string.guanyu));
                startActivity(guanyu);
                break;
            case R.id.tv_protocl:
                Intent protocl = new Intent(this, WebViewAcitivity.class);
                protocl.putExtra("url", "http://help.carshare.example/app/tk.html");
                protocl.putExtra("title", getString(R.string.protocl));
                startActivity(protocl);
                break;
            case R.id.tv_xiugaimima:
                Intent pwd = new Intent(this, XiuGaiPwdActivity.class);
                startActivity(pwd);
                break;
            case R.id.check_upgrade:
                new UpdateApp().bbgx(this, true);
                break;
            case R.id.tv_yijian:
                Intent fankui = new Intent(this, YiJianFanKuiActivity.class);
                startActivity(fankui);
                break;
        }
    }

    /**
     * The public signature taking a View matches what a layout's android:onClick attribute
     * requires.
     */
    public void backS(View v) {
        finish();
    }

    /**
     * Shows a confirm dialog and stores it in the shared dialog field, replacing any avatar dialog
     * reference. Only the OK button leads to logout.
     */
    private void logout() {
        View view = View.inflate(this, R.layout.dialog_tishi, null);
        TextView tv_no = (TextView) view.findViewById(R.id.tv_no);
        TextView tv_ok = (TextView) view.findViewById(R.id.tv_ok);
        TextView tv_message = (TextView) view.findViewById(R.id.tv_message);
        tv_message.setText("你确定要退出吗？");
        tv_ok.setText(getString(R.string.rflib_sure));
        tv_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((ClientApp) getApplication()).clearUserInfo();
                ZucheSceneManager.resetAllShaixuans();
                dialog.dismiss();
                logoutFromServer();
            }
        });
        tv_no.setText(getString(R.string.cancel));
        tv_no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        dialog = new Dialog(this, R.style.dialogs);
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Shows a loading dialog while the request runs. On any success response it opens MainActivity
     * and finishes this screen, and a true status also blanks the token in SessionManager and in
     * the "token" preference. On failure nothing happens and the screen stays open.
     */
    private void logoutFromServer() {
        RFRequestManager manager = RFRequestManager.getInstance();
        RFRequestCallBack rfc = new RFRequestCallBack(this, "https://api.carshare.example/index.php?r=user/logout");
        HashMap<String, Object> map = new HashMap<>();
        rfc.setLoadingDialogEnable(true);
        rfc.setOnRFRequestListener(new RFRequestListener() {
            @Override
            public void onRequestSuccess(RFResponse res) {
                if (res.getBoolean("status")) {//Token置空，保存在SessionManager和SharedPreferences中
                    SessionManager.getInstance().setToken("");
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(SettingActivity.this);
                    sp.edit().putString("token", "").apply();
                }
                Intent mIntent = new Intent(SettingActivity.this, MainActivity.class);
                // NEW_TASK with CLEAR_TASK empties the back stack, so Back cannot return to
                // screens opened during the ended session.
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(mIntent);
                finish();
            }

            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestFailure() {

            }
        });
        manager.post(MapUtils.map2Map(map), rfc, SessionManager.getInstance().getToken());
    }
}
