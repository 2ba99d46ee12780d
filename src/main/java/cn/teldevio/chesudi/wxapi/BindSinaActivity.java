/*
 * Lets the user authorize the app with Weibo through single sign-on and stores the token that
 * comes back. onCreate builds a WeiboAuth client and loads any saved token. bindSina starts an
 * SsoHandler, and onActivityResult passes the returned result to that handler. The inner
 * AuthListener receives the outcome: it writes a valid token through AccessTokenKeeper, and
 * otherwise shows a toast for failure, cancel or exception. Tapping the back image closes the
 * screen.
 */
package cn.teldevio.chesudi.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.UIParent;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * 描述: 账号绑定
 */
public class BindSinaActivity extends UIParent implements View.OnClickListener {
    private WeiboAuth mWeiboAuth;
    private Oauth2AccessToken mAccessToken;
    private SsoHandler mSsoHandler;
    private ImageView img_left;
    private TextView tv_middle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bind_sina);
        // The client carries the app key, the redirect address and the comma-separated permission
        // scopes used by every authorization this screen starts.
        mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");

        mAccessToken =AccessTokenKeeper.readAccessToken(this);
        initView();
    }

    private void initView() {
        img_left = (ImageView) findViewById(R.id.img_left);
        tv_middle = (TextView) findViewById(R.id.tv_middle);

        img_left.setOnClickListener(this);

        tv_middle.setText(getString(R.string.zhanghao_bind)+"");
    }

    /**
     * The public (View) signature is the form an XML onClick attribute needs. Each call makes a
     * new SsoHandler and keeps it in the field because onActivityResult sends the result to that
     * same handler.
     */
    public void bindSina(View view) {
        mSsoHandler = new SsoHandler(this, mWeiboAuth);
        mSsoHandler.authorize( new AuthListener());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SSO 授权回调
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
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
     * Receives the authorization outcome. Every path ends in a toast, and none of them closes the
     * screen.
     */
    class AuthListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            // Only a valid session is saved. An invalid token is not written, so any token already
            // stored stays as it was.
            if (mAccessToken.isSessionValid()) {
                // 保存 Token
                AccessTokenKeeper.writeAccessToken(BindSinaActivity.this, mAccessToken);


                Toast.makeText(BindSinaActivity.this, R.string.bind_succeed, Toast.LENGTH_SHORT).show();
            } else {
                // 授权无效时显示错误，若返回了 code 则一并显示
                String code = values.getString("code");
                String message = getString(R.string.code_is_error);
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }
                Toast.makeText(BindSinaActivity.this, message, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onCancel() {
            Toast.makeText(BindSinaActivity.this, R.string.cancel_bind, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(BindSinaActivity.this, "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
