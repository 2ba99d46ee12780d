/*
 * Toggles the Weibo binding from one tappable row. The saved token decides both the icon and what
 * a tap does: a coloured icon and a valid token lead to a confirm dialog whose confirm button
 * calls the logout API, while otherwise an SSO authorization starts. AuthListener saves a new
 * token and, when the screen was opened with type 1, returns RESULT_OK and closes.
 * LogOutRequestListener clears the saved token and greys the icon once the server reports success.
 * onActivityResult must pass results to the SSO handler for authorization to finish.
 */
package cn.teldevio.chesudi.wxapi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.UIParent;
import cn.teldevio.project.utils.UHelper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.LogoutAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述: 绑定微博
 */
public class UIBind extends UIParent implements View.OnClickListener {
    private LinearLayout llo_bind;

    /**
     * 页面类型，为 1 时绑定成功后返回结果并关闭页面
     */
    private int type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_bind_weibo);
        // Defaults to 0 when no type extra is given, so in that case the screen stays open after
        // binding.
        type = getIntent().getIntExtra("type",0);
        initWeiBo();
    }

    /**
     * mssoHandler stays null until the first bind tap, and onActivityResult checks for that.
     */
    private SsoHandler mssoHandler;
    private LogOutRequestListener mLogoutListener;
    private Oauth2AccessToken mAccessToken;
    private WeiboAuth mWeiboAuth;

    private void initWeiBo() {
        mLogoutListener = new LogOutRequestListener();
        llo_bind = (LinearLayout) findViewById(R.id.llo_bind);
        llo_bind.setOnClickListener(this);

        mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");

        // This copy only chooses the starting icon, because onClick reads the token again on every
        // tap.
        mAccessToken = AccessTokenKeeper.readAccessToken(this);

        img_sina = (ImageView) findViewById(R.id.img_sina);
        img_left = (ImageView) findViewById(R.id.img_left);
        tv_middle = (TextView) findViewById(R.id.tv_middle);

        // A token that exists but has expired counts as unbound and gets the grey icon.
        if (mAccessToken != null && mAccessToken.isSessionValid()) {
            // 有授权 flag
            img_sina.setImageResource(R.drawable.sina);
        } else {
            img_sina.setImageResource(R.drawable.sina_gray);
        }





        img_left.setOnClickListener(this);
        tv_middle.setText(getString(R.string.zhanghao_bind) + "");

    }

    private ImageView img_sina;
    private ImageView img_left;
    private TextView tv_middle;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llo_bind:
                // Reading again picks up a token saved or cleared since the screen opened. The
                // choice between unbind and bind therefore follows the stored state, not the icon.
                mAccessToken = AccessTokenKeeper.readAccessToken(this);
                // 解除微博绑定
                if (mAccessToken != null && mAccessToken.isSessionValid()) {
                    Logout();
                }
                // 绑定微博账号
                else {
                    bindSinaWeiBo();
                }
                break;
            case R.id.img_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 解除微博绑定操作
     */
    private void Logout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.is_jiechu_bind));
        // Confirm sits in the negative button slot and cancel in the neutral slot. The slots only
        // set placement; the listeners decide what each button does.
        builder.setNegativeButton(getString(R.string.queding),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The token is read fresh for the logout call. The dialog closes at once,
                        // and the outcome arrives later in mLogoutListener.
                        new LogoutAPI(AccessTokenKeeper
                                .readAccessToken(UIBind.this))
                                .logout(mLogoutListener);
                        dialog.dismiss();
                    }
                });
        builder.setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void bindSinaWeiBo() {
        // A new handler replaces any earlier one, so only the latest authorization gets the
        // forwarded results.
        mssoHandler = new SsoHandler(this, mWeiboAuth);
        mssoHandler.authorize(new AuthListener());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SSO 授权回调
        if (mssoHandler != null) {
            mssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    class AuthListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            if (mAccessToken.isSessionValid()) {
                // 保存 Token
                AccessTokenKeeper.writeAccessToken(UIBind.this, mAccessToken);


                Toast.makeText(UIBind.this, "绑定成功", Toast.LENGTH_SHORT).show();

                img_sina.setImageResource(R.drawable.sina);

                // With type 1 the caller gets RESULT_OK and the screen closes. With any other type
                // the user stays on the screen, which now shows the coloured icon.
                if (type == 1){
                    Intent intent = new Intent();
                    setResult(RESULT_OK,intent);
                    UIBind.this.finish();
                }
            } else {
                // 授权无效时显示错误，若返回了 code 则一并显示
                String code = values.getString("code");
                String message = "授权失败";
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }
                Toast.makeText(UIBind.this, message, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onCancel() {
            Toast.makeText(UIBind.this, "授权取消", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(UIBind.this, "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private class LogOutRequestListener implements RequestListener {
        @Override
        public void onComplete(String response) {
            // An empty or null response is ignored, with no message.
            if (!TextUtils.isEmpty(response)) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // getString throws JSONException when "result" is missing. The catch only
                    // prints it, so the user sees no toast.
                    String value = obj.getString("result");

                    // Any other value, such as "false", leaves the token and icon unchanged and
                    // shows nothing.
                    if ("true".equalsIgnoreCase(value)) {
                        AccessTokenKeeper.clear(UIBind.this);
                        UHelper.showToast(UIBind.this, "解除绑定成功");

                        img_sina.setImageResource(R.drawable.sina_gray);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            // If getMessage() is null, concatenation makes the toast end with the text "null".
            UHelper.showToast(UIBind.this, "解除绑定失败 : " + e.getMessage());
        }
    }
}
