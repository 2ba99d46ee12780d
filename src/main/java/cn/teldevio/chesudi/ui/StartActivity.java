/*
 * Splash screen that sets up analytics and a session, then moves on after three seconds. If the
 * stored token is empty or the text "null", getToken asks the server for a new one. Otherwise the
 * stored token goes into the SessionManager, login tries a silent sign-in with the saved phone and
 * password, and the city and scene lists are loaded. The countdown does not wait for any of these
 * requests. When it ends, the guide version saved in the "first" preferences is compared with the
 * current version name: a match opens MainActivity, and a mismatch saves the new version and opens
 * IndexActivity. So the guide appears once for each app version.
 */
package cn.teldevio.chesudi.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;

import cn.jpush.android.api.JPushInterface;
import cn.teldevio.chesudi.ClientApp;
import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.UIParent;
import cn.teldevio.chesudi.entity.LBSManager;
import cn.teldevio.chesudi.entity.User;
import cn.teldevio.chesudi.entity.ZucheSceneManager;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.chesudi.utils.Utils;
import cn.teldevio.project.request.RFRequestListener;
import cn.teldevio.project.request.RFRequestManager;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.project.utils.MapUtils;
import cn.teldevio.project.utils.StringUtils;

import com.lidroid.xutils.util.LogUtils;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatReportStrategy;
import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;

public class StartActivity extends UIParent {

    /**
     * 引导页的版本号
     */
    private String mGuideVersion;
    /**
     * Preferences file "first"; its "GuideVersion" key holds the version for which the guide
     * screen was last shown.
     */
    private SharedPreferences spf = null;
    /**
     * Kept as a field so onDestroy can cancel it.
     */
    private CountDownTimer timer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        // Analytics logging is turned off but uncaught exceptions are reported, and Tencent stats
        // are sent by the app-launch strategy.
        TCAgent.LOG_ON = false;
        TCAgent.init(this);
        TCAgent.setReportUncaughtExceptions(true);
        StatConfig.setStatSendStrategy(StatReportStrategy.APP_LAUNCH);
        spf = getSharedPreferences("first", Context.MODE_PRIVATE);
        // The empty default cannot match a non-empty version name, so a first install always sees
        // the guide.
        mGuideVersion = spf.getString("GuideVersion", "");
        String token = ((ClientApp) getApplication()).getToKen();
        LogUtils.i("get token from sp is == " + token);
        // The literal string "null" counts as no token, the same as an empty one.
        if (StringUtils.isEmpty(token) || "null".equals(token)) {
            getToken();
        } else {
            // A reused token is put into the session before login and the list downloads run, so
            // these requests go out without waiting for a new token.
            SessionManager.getInstance().setToken(token);
            login();
            LBSManager.getCityListFromHttp();
            ZucheSceneManager.getZucheSceneListFromHttp();
        }
        // Runs 3000 ms with 1000 ms ticks; onTick does nothing, so only onFinish matters.
        timer = new CountDownTimer(3 * 1000, 1 * 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                String currentVersion = Utils.getVersionName();
                // Example: saved "2.1" and current "2.1" opens MainActivity; saved "" or "2.0"
                // stores "2.1" and opens IndexActivity. Both branches finish this screen so Back
                // does not return to it.
                if (mGuideVersion.equalsIgnoreCase(currentVersion)) // 版本一致，直接进入首页
                {
                    Intent intent = new Intent(StartActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    // commit() writes synchronously before the guide starts, so the guide is not
                    // shown again for this version.
                    spf.edit().putString("GuideVersion", currentVersion).commit();
                    Intent intent = new Intent(StartActivity.this, IndexActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        };
        timer.start(); // 启动倒计时
    }

    /**
     * Posts with no parameters and no loading dialog. The token is kept only when status is true
     * and result.token is non-empty and not "null". It then goes into both the session and app
     * storage, and the city and scene lists load. Rejected responses and failures are ignored, so
     * the app continues with no token.
     */
    public void getToken() {
        RFRequestCallBack requestCallBack = new RFRequestCallBack(StartActivity.this, "https://api.rental.example/index.php?r=user/getToken");
        RFRequestManager requestManager = RFRequestManager.getInstance();
        requestCallBack.setLoadingDialogEnable(false);
        requestCallBack.setOnRFRequestListener(new RFRequestListener() {
            @Override
            public void onRequestStart() {
            }

            @Override
            public void onRequestSuccess(RFResponse response) {
                if (response.getBoolean("status")
                        && !StringUtils.isEmpty(response.getString("result", "token"))
                        && !"null".equals(response.getString("result", "token"))) {
                    SessionManager.getInstance().setToken(response.getString("result", "token"));
                    ((ClientApp) getApplication()).saveToken(response.getString("result", "token"));
                    LBSManager.getCityListFromHttp();
                    ZucheSceneManager.getZucheSceneListFromHttp();
                }
            }

            @Override
            public void onRequestFailure() {
            }
        });
        requestManager.post(new HashMap<String, Object>(), requestCallBack);
    }

    /**
     * Silent login with the stored credentials. With no phone, the saved user info is cleared.
     * With a phone but no password, the method returns and changes nothing. A server rejection or
     * a request failure also clears the user info.
     */
    public void login() {
        final String name = ((ClientApp) getApplication()).getUserPhone();
        final String pwd = ((ClientApp) getApplication()).getUserPwdFromSp();
        if (StringUtils.isEmpty(name)) {
            ((ClientApp) getApplication()).clearUserInfo();
            return;
        }
        if (StringUtils.isEmpty(pwd)) {
            return;
        }
        RFRequestCallBack requestCallBack = new RFRequestCallBack(StartActivity.this, "https://api.rental.example/index.php?r=user/login");
        RFRequestManager requestManager = RFRequestManager.getInstance();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("phone", name);
        params.put("pwd", pwd);
        requestCallBack.setLoadingDialogEnable(false);
        requestCallBack.setOnRFRequestListener(new RFRequestListener() {
            @Override
            public void onRequestStart() {
            }

            @Override
            public void onRequestSuccess(RFResponse response) {
                if (response.getBoolean("status")) {
                    // The user is parsed from result.userInfo, and the phone and password that
                    // were sent are then set on it.
                    User user = response.getRFEntityObj("result", "userInfo", new User());
                    user.setPassword(pwd);
                    user.setPhone(name);
                    // The raw result JSON is saved along with the user object.
                    loginSucceed(user, response.getResult());
                } else {
                    ((ClientApp) getApplication()).clearUserInfo();
                }
            }

            @Override
            public void onRequestFailure() {
                ((ClientApp) getApplication()).clearUserInfo();
            }
        });
        requestManager.post(MapUtils.map2Map(params), requestCallBack, ((ClientApp) getApplication()).getToKen());
    }

    private void loginSucceed(User user, String json) {
        ((ClientApp) getApplication()).saveLoginUser(user, json, true);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // JPush is given each resume and pause of this screen.
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onFinish from opening the next screen after this one is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

}
