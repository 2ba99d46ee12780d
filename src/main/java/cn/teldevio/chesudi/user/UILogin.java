/*
 * Handles password login and hands off to code-based login, then loads the user's status and
 * stores the session. Password login runs three requests in order. getToken fetches a token with
 * no session, and stores it in SessionManager and ClientApp. loginIn posts the phone, password and
 * device info, wrapped as one "data" JSON field, with that token. getUserStatusAfterLoginSuccess
 * then fetches the user record, saves it through ClientApp and finishes with RESULT_OK. Code login
 * comes back through onActivityResult, with the user passed as an extra, and joins the same final
 * step.
 */
package cn.teldevio.chesudi.user;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.teldevio.chesudi.ClientApp;
import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.UIParent;
import cn.teldevio.chesudi.entity.User;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.chesudi.utils.ViewUtil;
import cn.teldevio.project.request.RFRequestListener;
import cn.teldevio.project.request.RFRequestManager;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.project.utils.StringUtils;
import cn.teldevio.project.utils.UHelper;

import com.google.gson.Gson;
import com.lidroid.xutils.util.LogUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/***
 *
 *  登录界面
 *
 */
public class UILogin extends UIParent {
    private EditText edt_name, edt_pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
    }

    private void initView() {

        TextView tv_middle = (TextView) findViewById(R.id.tv_middle);
        tv_middle.setText(getString(R.string.login));
        edt_name = (EditText) findViewById(R.id.edt_name);
        edt_pwd = (EditText) findViewById(R.id.edt_pwd);

        // 判断上次登录的手机号，填到输入框里
        String phone = ((ClientApp) getApplication()).returnLastPhoneNum();
        // Stored values may be the literal text "null", which is treated like an empty value and
        // not shown.
        if (!StringUtils.isEmpty(phone) && !"null".equals(phone)) {
            edt_name.setText(phone);
        }
        // 判断上次登录的密码，填到输入框里
        String userPwd = ((ClientApp) getApplication()).getUserPwdFromSp();
        if (!TextUtils.isEmpty(userPwd)) {
            edt_pwd.setText(userPwd);
        }
        findViewById(R.id.img_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 注册
        this.findViewById(R.id.tv_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                goToRegister();
            }
        });
        // 跳转 忘记密码
        findViewById(R.id.btn_forget_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(
                        UILogin.this,
                        UIForgetPwd.class);
                startActivity(intent);
            }
        });
        //验证码登录
        this.findViewById(R.id.btn_loginbycode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ClientApp) getApplication()).saveLastPhone(edt_name.getText().toString());
                Intent intent = new Intent(
                        UILogin.this,
                        LoginBySmsCodeActivity.class);
                startActivityForResult(intent, REQUESTCODE_LOGIN_BYCODE);
            }
        });

    }

    /**
     * 登录
     *
     * @param view
     */
    public void login(View view) {
        // Validates name, then password, and shows a toast for the first empty one. Only when both
        // are present does it hide the keyboard and start the getToken, loginIn and status chain.
        String name = edt_name.getText().toString().trim();
        String pwd = edt_pwd.getText().toString().trim();
        if (StringUtils.isEmpty((name))) {
            UHelper.showToast(this, R.string.please_input_name);
        } else if (StringUtils.isEmpty(pwd)) {
            UHelper.showToast(this, R.string.please_input_pwd);
        } else {
            //隐藏软键盘
            ViewUtil.hideSystemKeyBoard(this, view);
            getToken();
        }

    }

    private void getToken() {
        RFRequestCallBack callBack = new RFRequestCallBack(UILogin.this,
                "https://api.rental.example/index.php?r=user/getToken");
        RFRequestManager manager = RFRequestManager.getInstance();
        callBack.setLoadingDialogEnable(false);
        callBack.setOnRFRequestListener(new RFRequestListener() {
            @Override
            public void onRequestSuccess(RFResponse res) {

                if (res.getBoolean("status")) {
                    final String token = res.getString("result", "token");
                    // A token that is empty or the text "null" counts as a failed login, and
                    // loginIn is not called.
                    if (StringUtils.isEmpty(token) || "null".equals(token)) {
                        UHelper.showToast(UILogin.this, "登录失败");
                    } else {
                        // The token must be in SessionManager before loginIn, because loginIn's
                        // post reads it from there.
                        SessionManager.getInstance().setToken(token);
                        ((ClientApp) getApplication()).saveToken(token);
                        loginIn();
                    }

                } else {
                    UHelper.showToast(UILogin.this, "登录失败");
                }
            }

            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestFailure() {

            }
        });
        // Uses the two-argument post with an empty map and no token, unlike every later call in
        // this class.
        manager.post(new HashMap<String, Object>(), callBack);

    }

    /***
     *
     * 登录请求
     */
    protected void loginIn() {
        final String name = edt_name.getText().toString().trim();
        final String pwd = edt_pwd.getText().toString().trim();

        RFRequestCallBack callBack = new RFRequestCallBack(UILogin.this,
                "https://api.rental.example/index.php?r=user/login");
        RFRequestManager manager = RFRequestManager.getInstance();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("phone", name);
        map.put("pwd", pwd);
        // On, say, a release of "10" and a model of "X1", this gives
        // {"os":2,"os_version":"10","platform":"X1"}. A value holding a double quote would make it
        // invalid JSON.
        String source = "{\"os\":2,\"os_version\":\"" + Build.VERSION.RELEASE + "\",\"platform\":\"" + Build.MODEL+"\"}";
        map.put("source",source);
        callBack.setLoadingDialogEnable(false);
        callBack.setOnRFRequestListener(new RFRequestListener() {
            @Override
            public void onRequestSuccess(RFResponse res) {

                if (res.getBoolean("status")) {
                    User user = res.getRFEntityObj("result", "userInfo",
                            new User());
                    // The server record is given the typed password, which is then carried into
                    // the status step.
                    user.setPassword(pwd);
                    ((ClientApp) getApplication()).saveUserPhone(name);
                    ((ClientApp) getApplication()).saveUserPwd(pwd);
                    ((ClientApp) getApplication()).saveLastPhone(name);
                    findViewById(R.id.forget_pwd_tips).setVisibility(View.GONE);

                    getUserStatusAfterLoginSuccess(user, res.getResult());
                } else {
                    UHelper.showToast(UILogin.this, res.getString("result", "msg"));
                    // The forgot-password hint appears only after a rejected login and is hidden
                    // again on the next success.
                    findViewById(R.id.forget_pwd_tips).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestFailure() {
            }
        });
        // Uses the local map2Map, not MapUtils', so that "source" is sent as a nested object.
        manager.post(map2Map(map), callBack, SessionManager.getInstance()
                .getToken());

    }

    // 转成 data=JSON 的形式，其中 "source" 作为嵌套对象
    private HashMap<String, Object> map2Map(HashMap<String, Object> oldMap) {
        HashMap<String, Object> newMap = new HashMap<String, Object>();
        // Example: phone "p", pwd "x" and the source string above become one entry, "data",
        // holding {"phone":"p","pwd":"x","source":{"os":2,…}}. Key order follows JSONObject, not
        // insertion.
        JSONObject jsonObject = new JSONObject(oldMap);
        Object source = jsonObject.opt("source");
        if (source instanceof String) {
            try {
                jsonObject.put("source", new JSONObject((String) source));
            } catch (JSONException e) {
                // Not valid JSON: "source" stays a plain string.
            }
        }
        String ss = jsonObject.toString();
        newMap.put("data", ss);
        return newMap;
    }

    /***
     *      登录成功后获取用户状态
     */
    private void getUserStatusAfterLoginSuccess(final User inputUser, String res) {
        // Sends an empty map and relies only on the session token to identify the user.
        RFRequestCallBack callBack = new RFRequestCallBack(UILogin.this, "https://api.rental.example/index.php?r=user/getUserStatus");
        RFRequestManager manager = RFRequestManager.getInstance();
        HashMap<String, Object> map = new HashMap<String, Object>();
        callBack.setLoadingDialogEnable(false);
        callBack.setOnRFRequestListener(new RFRequestListener() {
            @Override
            public void onRequestSuccess(RFResponse res) {
                if (res.getBoolean("status")) {
                    User u = res.getRFEntityObj("result", "userInfo",
                            new User());
                    // Copies the password from the user passed in onto the newly parsed user
                    // before it is saved.
                    u.setPassword(inputUser.getPassword());

                    //更新用户数据
                    ((ClientApp) getApplication()).saveLoginUser(u, res.getResult(), true);
                    ((ClientApp) getApplication()).LoginSucceed();

                    LogUtils.v("打印获得的用户状态信息" + new Gson().toJson(u));
                    Toast.makeText(UILogin.this, "登录成功", 1000).show();
                    // RESULT_OK tells the activity that started this screen that login completed.
                    setResult(RESULT_OK);
                    UILogin.this.finish();

                } else {
                    Toast.makeText(UILogin.this, "登录失败", 1000).show();

                }
            }
            @Override
            public void onRequestStart() {

            }
            @Override
            public void onRequestFailure() {
                // A transport failure shows the same toast as a rejected status.
                Toast.makeText(UILogin.this, "登录失败", 1000).show();
            }
        });
        manager.post(map, callBack, SessionManager.getInstance().getToken());
    }

    //跳转到注册
    public void goToRegister() {
        Intent intent = new Intent(UILogin.this,
                RegisterStep1Activity.class);
        // Marks the registration screen as opened from login.
        intent.putExtra("type", "login");
        startActivity(intent);
        finish();
    }

    /**
     * Pairs the code-login launch with its handling in onActivityResult.
     */
    public static final int REQUESTCODE_LOGIN_BYCODE = 0x111;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //验证码登录成功
        if (requestCode == REQUESTCODE_LOGIN_BYCODE
                && RESULT_OK == resultCode) {

            // Reads the "res" and "user" extras that the code-login screen returns, and sends the
            // user through the same status fetch as password login.
            String res = data.getStringExtra("res");
            User user = (User) data.getSerializableExtra("user");

            getUserStatusAfterLoginSuccess(user, res);
        }

    }
}
