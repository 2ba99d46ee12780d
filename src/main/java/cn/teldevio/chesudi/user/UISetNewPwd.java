/*
 * Lets the user type a new password twice and posts it to the resetPwd endpoint, closing the
 * screen when the server reports success. queDing is the only request path, and onClick only
 * handles the back image.
 */
package cn.teldevio.chesudi.user;

import android.os.Bundle;
import android.view.View;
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

public class UISetNewPwd extends UIParent implements View.OnClickListener {
    private ImageView img_left;
    private TextView tv_middle;
    private EditText edt_conf_newPwd, edt_newPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setnewpwd);
        initView();
    }

    private void initView() {
        img_left = (ImageView) findViewById(R.id.img_left);
        tv_middle = (TextView) findViewById(R.id.tv_middle);
        edt_conf_newPwd = (EditText) findViewById(R.id.edt_conf_newPwd);
        edt_newPwd = (EditText) findViewById(R.id.edt_newPwd);
        img_left.setOnClickListener(this);
        tv_middle.setText(getString(R.string.set_new_pwd));
    }

    /**
     * Validation runs in order: both fields non-empty, then equal, and only then is the request
     * sent. Values are trimmed first, so " abc" and "abc" count as equal and the trimmed text is
     * sent.
     */
    public void queDing(View view) {
        RFRequestCallBack callBack = new RFRequestCallBack(UISetNewPwd.this,
                "https://api.autohire.example/index.php?r=user/resetPwd");
        String n_pwd = edt_newPwd.getText().toString().trim();
        String c_n_pwd = edt_conf_newPwd.getText().toString().trim();
        if (StringUtils.isEmpty(n_pwd) || StringUtils.isEmpty(c_n_pwd)) {
            UHelper.showToast(this, R.string.please_input_pwd);
        } else {
            if (!n_pwd.equals(c_n_pwd)) {
                UHelper.showToast(this, R.string.twice_dif);
            } else {
                // A loading dialog is shown while this request runs, unlike the requests on the
                // register screen.
                callBack.setLoadingDialogEnable(true);
                RFRequestManager manager = RFRequestManager.getInstance();
                HashMap<String, Object> map = new HashMap<String, Object>();
                // Both copies are sent; besides them only the session token from SessionManager
                // goes with the post.
                map.put("newpassword", n_pwd);
                map.put("repeatpassword", c_n_pwd);
                callBack.setOnRFRequestListener(new RFRequestListener() {

                    @Override
                    public void onRequestSuccess(RFResponse res) {
                        // The server message is shown either way; the screen closes only on a true
                        // status, so a rejected password leaves the fields for another try.
                        if (res.getBoolean("status")) {
                            UHelper.showToast(UISetNewPwd.this, res.getString("result", "msg"));
                            finish();
                        } else {
                            UHelper.showToast(UISetNewPwd.this, res.getString("result", "msg"));
                        }
                    }

                    @Override
                    public void onRequestStart() {
                    }

                    // A failed request leaves the screen as is, with no message.
                    @Override
                    public void onRequestFailure() {

                    }
                });
                manager.post(MapUtils.map2Map(map), callBack, SessionManager.getInstance().getToken());
            }
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_left:
                finish();
                break;

            default:
                break;
        }
    }

}
