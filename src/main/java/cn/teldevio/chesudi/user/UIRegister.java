/*
 * Registers a new account from a phone number, a code fetched from the getCode endpoint and a
 * password, then logs in with the same phone and password and routes by the role passed in the
 * intent. Each successful getCode call from sendYanZhengMa starts a 60-second countdown: a
 * java.util.Timer posts a message every second to the main-thread handler, which calls daoJiShi to
 * lower the shared second field and relabels the send button. onPause cancels the timer, and
 * onResume restarts it only while a countdown is under way, so the count survives leaving the
 * screen. Registration success chains into login, and login success into loginSucceed, which
 * stores the user and opens an auth screen or finishes.
 */
package cn.teldevio.chesudi.user;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teldevio.chesudi.ClientApp;
import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.UIParent;
import cn.teldevio.chesudi.entity.User;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.chesudi.ui.CheZhuAuthActivity;
import cn.teldevio.chesudi.ui.WebViewAcitivity;
import cn.teldevio.chesudi.ui.ZukeAuthActivity;
import cn.teldevio.project.request.RFRequestListener;
import cn.teldevio.project.request.RFRequestManager;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.project.utils.MapUtils;
import cn.teldevio.project.utils.StringUtils;
import cn.teldevio.project.utils.UHelper;

import com.lidroid.xutils.util.LogUtils;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class UIRegister extends UIParent implements View.OnClickListener {
    private ImageView img_left;
    private TextView tv_middle;
    private EditText edt_phonenum, edt_code, edt_pwd, edt_invitedCode;
    private Button btn_send_yzm, btn_register;
    private Timer timer;
    private MyTimerTask task;
    /**
     * Seconds left in the code countdown; the value 60 means no countdown is running, which
     * onResume and the button label both test.
     */
    private int second = 60;
    private LinearLayout layout_goto_login;
    private TextView tv_tiaokuan;
    private CheckBox checkBox;
    /**
     * Starts true, so registering is allowed until the user unchecks the terms box.
     */
    private boolean isAgree = true;
    private LinearLayout mRoleOwnerLayout;
    private LinearLayout mRoleRenterLayout;
    private ImageView mRoleOwnerSelected;
    private ImageView mRoleRenterSelected;
    private boolean mIsRoleOwner;
    private boolean mIsRoleRenter;
    /**
     * Intent extra "type"; only the value "main" matters, making the go-to-login link open
     * UILogin.
     */
    private String type;
    /**
     * Intent extra "rent_type", default 0 (NOMAL); sent as userType at registration and read by
     * loginSucceed and onClick to choose the next screen.
     */
    private int mDefaultRole;
    public static final int NOMAL = 0;
    public static final int JIAMENG = 1;
    public static final int ZUCHE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        type = getIntent().getStringExtra("type");
        mDefaultRole = getIntent().getIntExtra("rent_type", 0);
        // Must run after setContentView so findViewById can find the layout's views.
        initView();
        ((ClientApp) getApplication()).EventTongJIActivity(this, "Register_visit");
    }

    private void initView() {
        layout_goto_login = (LinearLayout) findViewById(R.id.layout_goto_login);
        tv_middle = (TextView) findViewById(R.id.tv_middle);
        img_left = (ImageView) findViewById(R.id.img_left);
        edt_phonenum = (EditText) findViewById(R.id.edt_phonenum);
        edt_code = (EditText) findViewById(R.id.edt_code);
        edt_pwd = (EditText) findViewById(R.id.edt_pwd);
        edt_invitedCode = (EditText) findViewById(R.id.edt_invitedCode);
        btn_send_yzm = (Button) findViewById(R.id.btn_send_yzm);
        checkBox = (CheckBox) findViewById(R.id.checkBox);
        btn_register = (Button) findViewById(R.id.btn_register);
        tv_tiaokuan = (TextView) findViewById(R.id.tv_tiaokuan);
        tv_tiaokuan.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_tiaokuan.setOnClickListener(this);
        layout_goto_login.setOnClickListener(this);
        img_left.setOnClickListener(this);
        tv_middle.setText(getString(R.string.register));
        // Keeps isAgree equal to the box's checked state; register reads it before any field
        // check.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isAgree = true;
                } else {
                    isAgree = false;
                }
            }
        });
    }

    /**
     * Sets the owner flag, clears the renter flag and swaps the two round check images so only the
     * owner one shows selected; selectRoleRenter is its mirror.
     */
    private void selectRoleOwner() {
        mIsRoleOwner = true;
        mIsRoleRenter = false;
        mRoleOwnerSelected.setImageResource(R.drawable.checkbox_selected_yuan);
        mRoleRenterSelected.setImageResource(R.drawable.checkbox_unselect_yuan);
    }

    private void selectRoleRenter() {
        mIsRoleOwner = false;
        mIsRoleRenter = true;
        mRoleOwnerSelected.setImageResource(R.drawable.checkbox_unselect_yuan);
        mRoleRenterSelected.setImageResource(R.drawable.checkbox_selected_yuan);
    }

    /**
     * Posts the trimmed phone with type 0 and status 1 to getCode; an empty phone only shows a
     * toast and sends nothing.
     */
    public void sendYanZhengMa(View view) {
        String phone = edt_phonenum.getText().toString().trim();
        if (StringUtils.isEmpty(phone)) {
            UHelper.showToast(this, R.string.please_input_phone);
        } else {
            ((ClientApp) getApplication()).EventTongJIActivity(this, "Register_message");
            RFRequestCallBack callBack = new RFRequestCallBack(UIRegister.this,
                    "https://api.autohire.example/index.php?r=user/getCode");
            callBack.setLoadingDialogEnable(false);
            RFRequestManager manager = RFRequestManager.getInstance();
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("phone", phone);
            map.put("type", 0);
            map.put("status", 1);
            callBack.setOnRFRequestListener(new RFRequestListener() {

                @Override
                public void onRequestSuccess(RFResponse res) {
                    // The button is disabled in onRequestStart to block repeat taps and re-enabled
                    // on every outcome; after success the countdown ticks disable it again.
                    btn_send_yzm.setEnabled(true);
                    if (res.getBoolean("status")) {
                        UHelper.showToast(UIRegister.this, res.getString("result", "msg"));
                        // Timer and task are null here after a finished countdown or after
                        // onPause, so fresh ones are built; otherwise the pair made by onResume is
                        // used.
                        if (timer == null) {
                            timer = new Timer();
                            task = new MyTimerTask();
                        }
                        // The first tick fires at once, then one every 1000 ms, each reaching
                        // daoJiShi through handler.
                        timer.schedule(task, 0, 1000);
                    } else {
                        UHelper.showToast(UIRegister.this, res.getString("result", "msg"));
                    }
                }

                @Override
                public void onRequestStart() {
                    btn_send_yzm.setEnabled(false);
                }

                @Override
                public void onRequestFailure() {

                    btn_send_yzm.setEnabled(true);
                }
            });
            // The body goes through MapUtils.map2Map here, while register uses this class's own
            // map2Map.
            manager.post(MapUtils.map2Map(map), callBack, SessionManager.getInstance().getToken());
        }
    }

    /**
     * Same getCode request as sendYanZhengMa but with type 1 and no status; success only shows the
     * server message, with no countdown and no analytics event.
     */
    public void YuYinCode(View view) {
        String phone = edt_phonenum.getText().toString().trim();
        if (StringUtils.isEmpty(phone)) {
            UHelper.showToast(this, R.string.please_input_phone);
        } else {
            RFRequestCallBack callBack = new RFRequestCallBack(UIRegister.this,
                    "https://api.autohire.example/index.php?r=user/getCode");
            callBack.setLoadingDialogEnable(false);
            RFRequestManager manager = RFRequestManager.getInstance();
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("phone", phone);
            map.put("type", 1);
            callBack.setOnRFRequestListener(new RFRequestListener() {

                @Override
                public void onRequestSuccess(RFResponse res) {
                    btn_send_yzm.setEnabled(true);
                    if (res.getBoolean("status")) {

                        UHelper.showToast(UIRegister.this, res.getString("result", "msg"));
                    } else {
                        UHelper.showToast(UIRegister.this, res.getString("result", "msg"));
                    }
                }

                @Override
                public void onRequestStart() {

                    btn_send_yzm.setEnabled(false);
                }

                @Override
                public void onRequestFailure() {

                    btn_send_yzm.setEnabled(true);
                }
            });
            manager.post(MapUtils.map2Map(map), callBack, SessionManager.getInstance().getToken());
        }
    }

    // 定时器
    private class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer's background thread, so it only posts what=1 to handler instead of
            // touching views.
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any previous timer is cancelled first, since a cancelled Timer cannot schedule again and
        // a TimerTask can be scheduled only once.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        task = new MyTimerTask();
        // Resumes only a running countdown: if onPause came at 42, the first tick after resuming
        // shows 41s.
        if (second != 60) {
            timer.schedule(task, 0, 1000);
        }
    }

    @Override
    protected void onPause() {
        // Stops ticking while hidden; second keeps its value so onResume can continue from it.
        super.onPause();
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
     * Checks agreement, then phone, code and password in that order, showing a toast for the first
     * that fails; the invite code is optional.
     */
    public void register(View view) {
        if (!isAgree) {
            UHelper.showToast(this, R.string.disagress_cocar_xieyi);
        } else {
            final String phone = edt_phonenum.getText().toString().trim();
            final String pwd = edt_pwd.getText().toString().trim();
            String invitedCode = edt_invitedCode.getText().toString().trim();
            String code = edt_code.getText().toString().trim();
            if (StringUtils.isEmpty(phone)) {
                UHelper.showToast(this, R.string.please_input_phone);
            } else if (StringUtils.isEmpty(code)) {
                UHelper.showToast(this, R.string.please_input_code);
            } else if (StringUtils.isEmpty(pwd)) {
                UHelper.showToast(this, R.string.please_input_pwd);
            } else {
                ((ClientApp) getApplication()).EventTongJIActivity(this, "Register_button");
                RFRequestCallBack callBack = new RFRequestCallBack(UIRegister.this,
                        "https://api.autohire.example/index.php?r=user/register");
                callBack.setLoadingDialogEnable(false);
                RFRequestManager manager = RFRequestManager.getInstance();
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("phone", phone);
                map.put("code", code);
                map.put("pwd", pwd);
                // Hand-built JSON text with os 2, the Android release and the device model;
                // map2Map later turns it into a nested object, or sends it as a plain string if it
                // does not parse.
                String str = "{" + "\"os\":2," + "\"os_version\":" + "\"" + Build.VERSION.RELEASE + "\"," + "\"platform\":" + "\"" + Build.MODEL + "\"}";
                map.put("source", str);
                // The invite code is added only when non-empty and not the literal text "null".
                if (!StringUtils.isEmpty(invitedCode) && !"null".equals(invitedCode)) {
                    map.put("invitedCode", invitedCode);
                }
                // E.g. an activity started with rent_type 2 registers with userType 2.
                map.put("userType", mDefaultRole);
                callBack.setOnRFRequestListener(new RFRequestListener() {
                    @Override
                    public void onRequestSuccess(RFResponse res) {
                        UHelper.showToast(UIRegister.this, res.getString("result", "msg"));
                        // Status is compared as the string "true"; only then does login run with
                        // the same phone and password, while the message toast appears on every
                        // success response.
                        if ("true".equals(res.getString("status"))) {
                             login(phone, pwd);
                        }
                    }

                    @Override
                    public void onRequestStart() {
                    }

                    @Override
                    public void onRequestFailure() {
                    }
                });
                // The server gets one "data" field holding the JSON of all parameters, with source
                // as a nested object.
                manager.post(map2Map(map), callBack, SessionManager.getInstance().getToken());
            }
        }
    }

    /**
     * 将参数转成 JSON 字符串放入 "data"，其中 "source" 作为嵌套对象
     *
     * @param oldMap
     * @return
     */
    private HashMap<String, Object> map2Map(HashMap<String, Object> oldMap) {
        HashMap<String, Object> newMap = new HashMap<String, Object>();
        // Example: {"pwd":"a","source":"{\"os\":2}"} becomes {"pwd":"a","source":{"os":2}}. Only
        // "source" is turned into an object; other values keep their escaping.
        JSONObject jsonObject = new JSONObject(oldMap);
        // opt returns null when there is no source, so the instanceof check also covers a missing
        // key.
        Object source = jsonObject.opt("source");
        if (source instanceof String) {
            try {
                jsonObject.put("source", new JSONObject((String) source));
            } catch (JSONException e) {
                // Not valid JSON: "source" stays a plain string.
            }
        }
        String str = jsonObject.toString();
        // The whole payload travels under the single key "data".
        newMap.put("data", str);
        return newMap;
    }

    /**
     * Called once per tick on the main thread: disables the send button and counts down; when
     * second drops below 0 it resets to 60, re-enables the button and drops the timer and task.
     */
    public void daoJiShi() {
        btn_send_yzm.setEnabled(false);
        second--;
        // Trace: from 60 the ticks give 59 down to 0, and the 61st tick reaches -1, so a countdown
        // spans 61 ticks.
        if (second < 0) {
            second = 60;
            btn_send_yzm.setEnabled(true);
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            if (task != null) {
                task.cancel();
                task = null;
            }
        }
    }

    /**
     * Created on the main thread while the activity is constructed, so handleMessage runs there
     * and may update views.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    daoJiShi();
                    // After daoJiShi, 60 means the countdown has just reset, so the send label
                    // returns; otherwise the button shows e.g. "45s".
                    if (second == 60) {
                        btn_send_yzm.setText(getString(R.string.send_yanzhengma));
                    } else {
                        btn_send_yzm.setText(second + "s");
                    }
                    break;
            }
        }
    };

    // ---------------------------------登录---------------------------------
    public void login(final String phone, final String pwd) {
        // An empty phone or password sends nothing. On a true status the userInfo object under
        // result gets the entered password and phone set locally, then loginSucceed stores it with
        // the raw result.
        if (StringUtils.isEmpty(phone) || StringUtils.isEmpty(pwd)) {
        } else {
            RFRequestCallBack callBack = new RFRequestCallBack(UIRegister.this,
                    "https://api.autohire.example/index.php?r=user/login");
            RFRequestManager manager = RFRequestManager.getInstance();
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("phone", phone);
            map.put("pwd", pwd);
            callBack.setLoadingDialogEnable(false);
            callBack.setOnRFRequestListener(new RFRequestListener() {

                @Override
                public void onRequestSuccess(RFResponse res) {
                    if (res.getBoolean("status")) {
                        UHelper.showToast(UIRegister.this, R.string.login_succeed);
                        User user = res.getRFEntityObj("result", "userInfo", new User());
                        user.setPassword(pwd);
                        user.setPhone(phone);
                        LogUtils.i(user.toString());
                        loginSucceed(user, res.getResult());
                    } else {
                        UHelper.showToast(UIRegister.this, res.getString("result", "msg"));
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

    /**
     * Saves the user and raw response through ClientApp before routing: ZUCHE opens
     * ZukeAuthActivity, JIAMENG opens CheZhuAuthActivity, anything else only closes this screen.
     */
    private void loginSucceed(User user, String res) {
        ((ClientApp) getApplication()).saveLoginUser(user, res, true);
        ((ClientApp) getApplication()).LoginSucceed();
        if (mDefaultRole == ZUCHE) {
            startActivity(new Intent(UIRegister.this, ZukeAuthActivity.class));
            finish();
        } else if (mDefaultRole == JIAMENG) {
            startActivity(new Intent(UIRegister.this, CheZhuAuthActivity.class));
            finish();
        } else
            finish();
    }

    /**
     * Passes a title and the terms page address as extras to WebViewAcitivity; onClick calls it
     * with null because the view argument is not read.
     */
    public void tiaoKuan(View v) {
        Intent i = new Intent(this, WebViewAcitivity.class);
        i.putExtra("title", getString(R.string.cocar_tiao_kuan));
        i.putExtra("url", "http://help.autohire.example/app/tk.html");
        startActivity(i);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_role_owner_layout:
                selectRoleOwner();
                break;
            case R.id.register_role_renter_layout:
                selectRoleRenter();
                break;
            case R.id.tv_tiaokuan:
                tiaoKuan(null);
                break;
            case R.id.layout_goto_login:
                // Opens UILogin in place of this screen when started from "main" or with role 1 or
                // 2; otherwise just finishes.
                if ("main".equals(type) || mDefaultRole == ZUCHE || mDefaultRole == JIAMENG) {
                    startActivity(new Intent(UIRegister.this, UILogin.class));
                    finish();
                } else
                    finish();
                break;
            case R.id.img_left:
                finish();
                break;
        }
    }
}
