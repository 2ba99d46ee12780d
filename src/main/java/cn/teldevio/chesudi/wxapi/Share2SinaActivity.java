/*
 * Lets the user edit some text and post it as a Weibo status with the stored token. onCreate reads
 * the token and either builds a StatusesAPI and sets up the views, or shows a toast and closes
 * when there is no token. Tapping the right-hand title text sends the trimmed content together
 * with the session's latitude and longitude. On success the listener shows a toast and finishes
 * with RESULT_OK. On error it turns the message into a toast and picks a specific one for the
 * repeat-post error code.
 */
package cn.teldevio.chesudi.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.UIParent;
import cn.teldevio.project.utils.JSONUtils;
import cn.teldevio.project.utils.StringUtils;
import cn.teldevio.project.utils.UHelper;

import com.lidroid.xutils.util.LogUtils;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.StatusesAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:  分享到微博界面
 */
public class Share2SinaActivity extends UIParent implements View.OnClickListener {

    private ImageView img_left;
    private TextView tv_middle;
    private TextView tv_right;
    private EditText edt_content;
    private StatusesAPI statusesAPI;
    private Oauth2AccessToken mAccessToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share2sina);

        mAccessToken = AccessTokenKeeper.readAccessToken(this);
        // Only null is checked here, not isSessionValid, so a stored but expired token still opens
        // the compose screen.
        if (mAccessToken != null) {
            statusesAPI = new StatusesAPI(mAccessToken);
            initView();
        } else {
            UHelper.showToast(this, R.string.qxbdwb);
            // finish() does not end onCreate at once; the method returns normally. initView is
            // skipped, so no click listeners are set on this path.
            finish();
        }


    }

    private void initView() {
        String content = getIntent().getStringExtra("content");
        img_left = (ImageView) findViewById(R.id.img_left);
        tv_middle = (TextView) findViewById(R.id.tv_middle);
        tv_right = (TextView) findViewById(R.id.tv_right);
        edt_content = (EditText) findViewById(R.id.edt_content);
        tv_middle.setText(getString(R.string.share2weibo));
        img_left.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        // With no content extra, the concatenation puts the literal text "null" in the box. That
        // is why onClick rejects exactly that string.
        edt_content.setText(content + "");
        // Makes the right-hand title text visible so it can act as the send button.
        tv_right.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_left:
                finish();
                break;
            case R.id.tv_right:
                // Trimming makes whitespace-only input count as empty.
                String content = edt_content.getText().toString().trim();
                if (StringUtils.isEmpty(content) || "null".equals(content)) {
                    UHelper.showToast(this, R.string.qsr_content);
                } else {
                    // 发布
                    if (statusesAPI != null) {
                        // The coordinates become strings by concatenation, so whatever double
                        // SessionManager holds is sent as is; a value of 0.0 is sent as "0.0".
                        statusesAPI.update(content
                                        , SessionManager.getInstance().getLatitude() + ""
                                        , SessionManager.getInstance().getLongitude() + ""
                                        , new RequestListener() {
                                    @Override
                                    public void onWeiboException(WeiboException e) {
                                        LogUtils.i("*********************\n");
                                        LogUtils.e(e.getMessage() + "");
                                        LogUtils.i("*********************\n");


                                        // String.valueOf turns a null message into the text
                                        // "null", so the check below treats a missing message as a
                                        // plain failure.
                                        String back = String.valueOf(e.getMessage());
                                        if (StringUtils.isEmpty(back) || "null".equals(back)) {
                                            UHelper.showToast(Share2SinaActivity.this, R.string.share_failed);
                                        } else {
                                            try {
                                                // The message is treated as a JSON error body. Text
                                                // that is not JSON throws JSONException, which then
                                                // shows the generic failure toast.
                                                JSONObject jsonObject = new JSONObject(back.trim());
                                                JSONUtils jsonUtils = new JSONUtils(jsonObject);
                                                int error_code = jsonUtils.getInt("error_code");
                                                // 20019: 重复发布相同内容
                                                if (error_code == 20019) {
                                                    UHelper.showToast(Share2SinaActivity.this, R.string.repeat_count);
                                                } else {
                                                    UHelper.showToast(Share2SinaActivity.this, R.string.share_failed);
                                                }

                                            } catch (JSONException e1) {
                                                e1.printStackTrace();
                                                UHelper.showToast(Share2SinaActivity.this, R.string.share_failed);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onComplete(String s) {
                                        UHelper.showToast(Share2SinaActivity.this, R.string.share_succeed);
                                        // The empty intent only carries RESULT_OK. It lets the
                                        // caller tell a successful post from a back press, which
                                        // leaves the default canceled result.
                                        Intent intent = new Intent();
                                        setResult(RESULT_OK, intent);
                                        finish();

                                    }
                                }
                        );

                    }
                }
                break;
        }
    }


}
