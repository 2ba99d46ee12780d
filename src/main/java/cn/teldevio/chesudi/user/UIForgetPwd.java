/*
 * Lets a user who forgot their password ask the server for a verification code sent to their phone
 * number, then submit the phone and code to move on to the new-password screen. A successful code
 * request starts a once-a-second Timer. Each tick posts message 1 to a main-thread Handler, which
 * counts `second` down from 60 and shows it on the send button. onPause cancels the Timer but
 * keeps `second`, and onResume restarts ticking if a countdown was left unfinished. Both requests
 * post through RFRequestManager with the session token and report the server's "msg" text as a
 * toast.
 */
package cn.teldevio.chesudi.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.UIParent;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.project.request.RFRequestListener;
import cn.teldevio.project.request.RFRequestManager;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.project.utils.MapUtils;
import cn.teldevio.project.utils.StringUtils;
import cn.teldevio.project.utils.UHelper;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/****
 *
 *  忘记密码
 *
 */
public class UIForgetPwd extends UIParent implements View.OnClickListener {
    private TextView tv_middle;
    private ImageView img_left;
    private EditText edt_phonenum;
    private EditText edt_code;
    private Button btn_send_yzm;
    private MyTimerTask task;
    private Timer timer;
    private int rent_type;


    /**
     * The layout must be set before initView, because its findViewById lookups search that layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        initView();
    }

    private void initView() {
        tv_middle = (TextView) findViewById(R.id.tv_middle);
        img_left = (ImageView) findViewById(R.id.img_left);
        edt_phonenum = (EditText) findViewById(R.id.edt_phonenum);
        edt_code = (EditText) findViewById(R.id.edt_code);
        btn_send_yzm = (Button) findViewById(R.id.btn_send_yzm);
        // Only the back image is routed to onClick, so onClick handles just img_left.
        img_left.setOnClickListener(this);
        tv_middle.setText(getString(R.string.forget_pwd));

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A cancelled java.util.Timer cannot schedule new tasks, so each resume builds a fresh
        // Timer and task.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        task = new MyTimerTask();
        if (second != 60) { // 说明已经获取过验证码了,但是60秒还没过
            // The first tick has zero delay, so counting resumes from the stored value: paused at
            // 42, the next tick makes it 41 and shows "41s". No time passes on the counter while
            // paused.
            timer.schedule(task, 0, 1000);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops ticking while hidden and nulls both references, so onResume and sendYanZhengMa
        // know to create new ones. `second` keeps its value.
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
     * 60 means no countdown is running, and 0 to 59 means one is in progress.
     */
    private int second = 60;
    /**
     * Built by a field initializer on the thread creating the activity, so the no-argument Handler
     * uses that thread's Looper. That lets handleMessage touch views that the Timer thread must
     * not.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The count is decremented before the label is chosen, so the reset to 60
                    // inside daoJiShi lands in the first branch and restores the send label on the
                    // same tick.
                    daoJiShi();
                    if (second == 60) {
                        btn_send_yzm.setText(getString(R.string.send_yanzhengma));
                    } else {
                        btn_send_yzm.setText(second + "s");
                    }

                    break;
            }
        }
    };

    /**
     * Runs once per tick and disables the button every time, so the user cannot request a new code
     * mid-countdown.
     */
    public void daoJiShi() {
        btn_send_yzm.setEnabled(false);
        second--;
        // From 60, the ticks show 59s down to 0s, and the next tick drops the count to -1. It then
        // resets to 60, re-enables the button and stops the Timer, giving 61 ticks in all.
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_left:
                finish();
                break;
        }
    }

    /**
     * Requires a non-empty trimmed phone number. The button is disabled while the request runs and
     * re-enabled when it succeeds or fails.
     */
    public void sendYanZhengMa(View view) {
        String phone = edt_phonenum.getText().toString().trim();
        if (StringUtils.isEmpty(phone)) {
            UHelper.showToast(UIForgetPwd.this, R.string.please_input_phone);
        } else {
            // 获取验证码
            RFRequestCallBack callBack = new RFRequestCallBack(UIForgetPwd.this,
                    "https://api.rental.example/index.php?r=user/getCode");
            callBack.setLoadingDialogEnable(false);
            RFRequestManager manager = RFRequestManager.getInstance();
            HashMap<String, Object> map = new HashMap<>();
            map.put("phone", phone);
            map.put("type", 0);
            map.put("status", 2);
            callBack.setOnRFRequestListener(new RFRequestListener() {
                @Override
                public void onRequestSuccess(RFResponse res) {
                    // Re-enabled here, but when the code was sent, the countdown's zero-delay
                    // first tick disables it again straight away.
                    btn_send_yzm.setEnabled(true);
                    if (res.getBoolean("status")) {
                        UHelper.showToast(UIForgetPwd.this,
                                res.getString("result", "msg"));
                        // The Timer is null after a finished countdown or after onPause, so a new
                        // Timer and task are made before scheduling.
                        if (timer == null) {
                            timer = new Timer();
                            task = new MyTimerTask();
                        }
                        timer.schedule(task, 0, 1000);
                    } else {
                        UHelper.showToast(UIForgetPwd.this,
                                res.getString("result", "msg"));

                    }
                }

                @Override
                public void onRequestStart() {
                    // 禁止点击事件
                    btn_send_yzm.setEnabled(false);
                }

                @Override
                public void onRequestFailure() {
                    btn_send_yzm.setEnabled(true);
                }
            });
            manager.post(MapUtils.map2Map(map), callBack, SessionManager.getInstance()
                    .getToken());
        }

    }

    /****
     *  找回密码
     *
     * @param view
     */
    public void forgetPwd(View view) {
        // Checks the phone first, then the code, and shows a toast for the first empty one without
        // sending anything.
        final String phone = edt_phonenum.getText().toString().trim();
        String code = edt_code.getText().toString().trim();
        if (StringUtils.isEmpty(phone)) {
            UHelper.showToast(UIForgetPwd.this, R.string.please_input_phone);
        } else if (StringUtils.isEmpty(code)) {
            UHelper.showToast(UIForgetPwd.this, R.string.please_input_code);
        } else {
            // 发请求
            RFRequestCallBack callBack = new RFRequestCallBack(UIForgetPwd.this,
                    "https://api.rental.example/index.php?r=user/forgetPwd");
            callBack.setLoadingDialogEnable(false);
            RFRequestManager manager = RFRequestManager.getInstance();
            HashMap<String, Object> map = new HashMap<>();
            map.put("phone", phone);
            map.put("code", code);
            callBack.setOnRFRequestListener(new RFRequestListener() {
                @Override
                public void onRequestSuccess(RFResponse res) {
                    if (res.getBoolean("status")) {
                        UHelper.showToast(UIForgetPwd.this,
                                res.getString("result", "msg"));
                        Intent intent = new Intent(UIForgetPwd.this,
                                UISetNewPwd.class);
                        // finish() removes this screen, so Back from the new-password screen does
                        // not return here.
                        startActivity(intent);
                        finish();
                    } else {
                        UHelper.showToast(UIForgetPwd.this,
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
            manager.post(MapUtils.map2Map(map), callBack, SessionManager.getInstance()
                    .getToken());
        }

    }

    /**
     * run() executes on the Timer's background thread, so it only posts a message and leaves the
     * view updates to the Handler.
     */
    private class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
        }
    }
}
