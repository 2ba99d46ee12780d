/*
 * Collects the old password, the new password and its confirmation, checks them in that order, and
 * posts them with the session token to change the password. tijiao does the checks and calls
 * toUpdatePwd only when all three pass. toUpdatePwd builds the request and handles the reply: a
 * true status closes the screen, and otherwise a result object with code 0 opens UILogin.
 */
package cn.teldevio.chesudi.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.UIParent;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.project.request.RFRequestListener;
import cn.teldevio.project.request.RFRequestManager;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.project.utils.MapUtils;
import cn.teldevio.project.utils.UHelper;

import java.util.HashMap;

public class XiuGaiPwdActivity extends UIParent{
    /**
     * Bound once in init, which onCreate calls after setContentView; tijiao reads them again on
     * each tap.
     */
    private EditText et_oldpwd,et_newpwd,et_okpwd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xiugaipwd);
        TextView tv_title = (TextView)findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.xiugaimima));
        init();
    }
    private void init(){
        et_oldpwd = (EditText)findViewById(R.id.et_oldpwd);
        et_newpwd = (EditText)findViewById(R.id.et_newpwd);
        et_okpwd = (EditText)findViewById(R.id.et_okpwd);
    }
    public void backS(View v){
        finish();
    }

    public void tijiao(View v){
        // Each value is trimmed first, so a field of only spaces counts as empty, and a typed "
        // null " becomes "null" and is rejected like a blank.
        String old_pwd = et_oldpwd.getText().toString().trim();
        String new_pwd1 = et_newpwd.getText().toString().trim();
        String ok_pwd = et_okpwd.getText().toString().trim();
        if(TextUtils.isEmpty(old_pwd)||"null".equals(old_pwd)){
            UHelper.showToast(this,R.string.h_input_pwd);
        }else{
            if(TextUtils.isEmpty(new_pwd1)||"null".equals(new_pwd1)){
                UHelper.showToast(this,R.string.input_newpwd);
            }else{
                // The confirmation must match the new password exactly after trimming: "abc"
                // against "abc " passes, while "abc" against "abd" shows the same toast as a blank
                // confirmation.
                if(TextUtils.isEmpty(ok_pwd)||"null".equals(ok_pwd)||(!new_pwd1.equals(ok_pwd))){
                    UHelper.showToast(this,R.string.ok_pwd);
                }else{
                    toUpdatePwd(old_pwd,new_pwd1);
                }
            }
        }
    }

    private void toUpdatePwd(String old,String newpwd){
        RFRequestManager manager = RFRequestManager.getInstance();
        RFRequestCallBack callBack = new RFRequestCallBack(this,"https://api.carshare.example/index.php?r=set/password");
        HashMap<String,Object> map = new HashMap<String,Object>();
        map.put("oldpassword",old);
        map.put("newpassword",newpwd);
        // repeatpassword reuses the new password, since tijiao has already required the
        // confirmation to equal it.
        map.put("repeatpassword",newpwd);
        callBack.setLoadingDialogEnable(true);
        callBack.setOnRFRequestListener(new RFRequestListener() {
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestSuccess(RFResponse res) {
                // The result message is shown for every successful reply before status is checked,
                // and the non-true branch below shows it again.
                UHelper.showToast(XiuGaiPwdActivity.this,res.getString("result","msg"));
                if(res.getBoolean("status")){
                    finish();
                }else {
                    // Only a reply carrying a result object reaches the code check; code 0 opens
                    // UILogin on top of this screen without finishing it.
                    if (res.getJSONObject("result") != null && !"".equals(res.getJSONObject("result")) && !"null".equals(res.getJSONObject("result"))) {
                        if (res.getInt("result", "code") == 0) {
                            startActivity(new Intent(getApplicationContext(), UILogin.class));
                        }
                        UHelper.showToast(getApplicationContext(), res.getString("result", "msg"));
                    }
                }
            }

            @Override
            public void onRequestFailure() {

            }
        });
        manager.post(MapUtils.map2Map(map),callBack, SessionManager.getInstance().getToken());
    }
}
