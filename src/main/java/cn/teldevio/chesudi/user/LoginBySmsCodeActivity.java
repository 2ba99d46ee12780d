/*
 * Logs a user in with a phone number and a one-time code sent by SMS or voice call. initView fills
 * in the last-used phone and, when Utils.isValidMobile2 accepts it, clicks the code button at
 * once, so a code is requested as soon as the screen opens. goLogin posts phone and code to the
 * fast-login endpoint; on success it saves the phone, then getUserStatusAfterLoginSuccess fetches
 * the user status, stores that user as logged in and finishes with RESULT_OK. The 60-second resend
 * timer is shared by getSmsCode, which starts it, and onDestroy, which cancels it.
 */
package cn.teldevio.chesudi.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.teldevio.chesudi.ClientApp;
import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.UIParent;
import cn.teldevio.chesudi.entity.User;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.chesudi.utils.Utils;
import cn.teldevio.project.request.RFRequestListener;
import cn.teldevio.project.request.RFRequestManager;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.project.utils.UHelper;

import java.util.HashMap;

public class LoginBySmsCodeActivity extends UIParent {
    private EditText mPhoneEdit;
    private EditText mSmsCodeEdit;
    private Button mSmsCodeBtn;
     /**
      * Counts down 60 seconds in one-second ticks, writing the whole seconds left on the button,
      * so 45000 ms left shows "45秒后重新获取".
      */
     private CountDownTimer mResendTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            mSmsCodeBtn.setText((millisUntilFinished / 1000) + "秒后重新获取");
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the button is enabled again and its label goes back to the
            // request text.
            mSmsCodeBtn.setEnabled(true);
            mSmsCodeBtn.setText("获取验证码");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        setContentView(R.layout.activity_login_smscode);
        // The back image and the normal-login button both just finish this screen.
        this.findViewById(R.id.img_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginBySmsCodeActivity.this.finish();
            }
        });
        ((TextView) findViewById(R.id.tv_middle)).setText("手机验证码登录");
        findViewById(R.id.btn_normal_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginBySmsCodeActivity.this.finish();
            }
        });

        mPhoneEdit = (EditText) findViewById(R.id.edt_name);
        mSmsCodeEdit = (EditText) findViewById(R.id.edt_smscode);

        // 设置上次登陆手机号
        String phone = ((ClientApp) this.getApplication()).returnLastPhoneNum();
        if (!TextUtils.isEmpty(phone)) {
            mPhoneEdit.setText(phone);
        }
        findViewById(R.id.tv_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registration is started with a "type" extra of "login", and this screen finishes
                // so it is not left on the back stack.
                Intent intent = new Intent(LoginBySmsCodeActivity.this, RegisterStep1Activity.class);
                intent.putExtra("type", "login");
                LoginBySmsCodeActivity.this.startActivity(intent);
                LoginBySmsCodeActivity.this.finish();
            }
        });
        // Type 1 asks for a voice-call code; unlike the SMS button, it neither disables anything
        // nor starts the timer.
        findViewById(R.id.rcv_voicecode_parent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSmsCode(1);
            }
        });
        mSmsCodeBtn = (Button) findViewById(R.id.get_smscode_btn);
        mSmsCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSmsCode(0);
            }
        });
        // Runs after mPhoneEdit has been filled, so a valid remembered number triggers an SMS
        // request straight away.
        getSmsCodeAuto(0);
    }


    public void goLogin(View view) {
        // checkVal only checks that both fields are non-empty; the phone format is checked only
        // when a code is requested.
        if (checkVal() == true) {
            RFRequestManager mgr = RFRequestManager.getInstance();
            RFRequestCallBack callback = new RFRequestCallBack(LoginBySmsCodeActivity.this,
                    "https://api.carrental.example/index.php?r=user/fastLogin");
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("phone", mPhoneEdit.getText().toString());
            map.put("code", mSmsCodeEdit.getText().toString());
            callback.setOnRFRequestListener(new RFRequestListener() {
                @Override
                public void onRequestSuccess(RFResponse res) {
                    if (res.getBoolean("status")) {
                        String phone = mPhoneEdit.getText().toString();
                        // getRFEntityObj fills a new User from result.userInfo, and the phone from
                        // the input box is then set on it.
                        User user = res.getRFEntityObj("result", "userInfo", new User());
                        user.setPhone(phone);


                        ((ClientApp) getApplication()).saveUserPhone(phone);
                        ((ClientApp) LoginBySmsCodeActivity.this.getApplication()).saveLastPhone(phone);
                        // The raw result string is passed on, but the user saved and returned
                        // afterwards comes from the status response, not from this one.
                        getUserStatusAfterLoginSuccess(user,res.getResult());
                    } else {
                        UHelper.showToast(LoginBySmsCodeActivity.this, res.getString("result", "msg"));
                    }
                }

                @Override
                public void onRequestStart() {

                }

                @Override
                public void onRequestFailure() {

                }
            });
            mgr.post(map, callback, SessionManager.getInstance().getToken());
        }
    }

    private void getUserStatusAfterLoginSuccess(final User user,final String res) {
        RFRequestCallBack callBack = new RFRequestCallBack(LoginBySmsCodeActivity.this,
                "https://api.carrental.example/index.php?r=user/getUserStatus");
        RFRequestManager manager = RFRequestManager.getInstance();
        HashMap<String, Object> map = new HashMap<>();
        // The loading dialog is turned off here, and the request sends an empty map, so only the
        // session token is posted.
        callBack.setLoadingDialogEnable(false);
        callBack.setOnRFRequestListener(new RFRequestListener() {
            @Override
            public void onRequestSuccess(RFResponse res) {
                if(res.getBoolean("status")){
                    User u=res.getRFEntityObj("result","userInfo",new User());


                    ((ClientApp)getApplication()).saveLoginUser(u,res.getResult(),true);
                    ((ClientApp)getApplication()).LoginSucceed();
                    Toast.makeText(LoginBySmsCodeActivity.this, "登录成功", 1000).show();

                    Intent intent=new Intent();
                    intent.putExtra("res",res.getResult());
                    intent.putExtra("user",u);
                    // Hands the raw result and the User back to the activity that started this
                    // screen for a result.
                    setResult(RESULT_OK,intent);
                    finish();
                }else{
                    Toast.makeText(LoginBySmsCodeActivity.this, "登录失败", 1000).show();
                }
            }

            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestFailure() {
                // A network failure shows the same "登录失败" toast as a response whose status is
                // false.
                Toast.makeText(LoginBySmsCodeActivity.this, "登录失败", 1000).show();
            }
        });
        manager.post(map, callBack, SessionManager.getInstance().getToken());
    }

    /**
     * Type 0 asks for an SMS code and type 1 for a voice call; the number must be non-empty and
     * pass Utils.isValidMobile2 before anything is sent.
     */
    private void getSmsCode(int type) {
        if (TextUtils.isEmpty(mPhoneEdit.getText().toString())) {
            UHelper.showToast(LoginBySmsCodeActivity.this, "请先输入手机号");
        } else if (!Utils.isValidMobile2(mPhoneEdit.getText().toString())) {
            UHelper.showToast(LoginBySmsCodeActivity.this, "手机号格式错误");
        } else {
             if (type == 0) {
                // For SMS the button is disabled and the countdown started before the request is
                // posted, so repeated taps cannot send a second request.
                mSmsCodeBtn.setEnabled(false);
                mResendTimer.start();
            }

            RFRequestCallBack callBack = new RFRequestCallBack(LoginBySmsCodeActivity.this,
                    "https://api.carrental.example/index.php?r=user/getCode");
            callBack.setLoadingDialogEnable(false);
            RFRequestManager manager = RFRequestManager.getInstance();
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("phone", mPhoneEdit.getText().toString());
            map.put("type", type);
            map.put("status", 2);

            callBack.setOnRFRequestListener(new RFRequestListener() {
                @Override
                public void onRequestSuccess(RFResponse res) {
                    if (!res.getBoolean("status")) {
                        UHelper.showToast(LoginBySmsCodeActivity.this, res.getString("result", "msg"));
                        return;
                    } else {
                        // A successful SMS request shows nothing, because the countdown on the
                        // button already tells the user the code was sent; a voice request gets a
                        // toast.
                        if (type == 1) {
                            UHelper.showToast(LoginBySmsCodeActivity.this, "语音电话已拨出，请注意接听");
                        }
                    }
                }

                @Override
                public void onRequestStart() {

                }

                @Override
                public void onRequestFailure() {
                    // On a network failure the SMS button is enabled again so the user can retry.
                    if (type == 0) {
                        mSmsCodeBtn.setEnabled(true);
                    }
                }
            });
            manager.post(map, callBack, SessionManager.getInstance().getToken());
        }
    }

    /**
     * The type argument is not read; clicking the button runs getSmsCode(0), which validates the
     * number again and starts the countdown.
     */
    private void getSmsCodeAuto(int type) {
        String phone = mPhoneEdit.getText().toString();
        if (Utils.isValidMobile2(phone)) {
            mSmsCodeBtn.performClick();
        }
    }

    /**
     * Shows a toast for the first empty field, checking the phone before the code, and returns
     * true only when both are filled.
     */
    private boolean checkVal() {
        boolean flag = false;
        String phone = mPhoneEdit.getText().toString();
        String smsCode = mSmsCodeEdit.getText().toString();

        if (TextUtils.isEmpty(phone)) {
            UHelper.showToast(LoginBySmsCodeActivity.this, "请先输入手机号");
        } else if (TextUtils.isEmpty(smsCode)) {
            UHelper.showToast(LoginBySmsCodeActivity.this, "验证码不能为空");
        } else {
            flag = true;
        }

        return flag;
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onTick and onFinish from touching the button after the activity has
        // been destroyed.
        mResendTimer.cancel();
        super.onDestroy();
    }
}
