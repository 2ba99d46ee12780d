/*
 * Sends the text typed in one field as feedback, with the session token, and closes the screen
 * when the reply's status is true. tijiao rejects an empty field with a toast and otherwise posts
 * the text untrimmed. On a non-true status that carries a result object, code 0 opens UILogin and
 * the result message is toasted.
 */
package cn.teldevio.chesudi.user;

import android.content.Intent;
import android.os.Bundle;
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

public class YiJianFanKuiActivity extends UIParent{

    private EditText et_content;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yijianfankui);
        TextView tv_title = (TextView)findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.yijian));
        // The field takes focus at once so typing can start without a tap.
        et_content = (EditText)findViewById(R.id.et_content);
        et_content.requestFocus();
    }
    public void backS(View v){
        finish();
    }

    public void tijiao(View v){
        // Only a zero-length string is rejected and the text is not trimmed, so a field holding
        // only spaces is sent as is.
        if(et_content.getText().toString().length()==0||"".equals(et_content.getText().toString())){
            UHelper.showToast(getApplicationContext(),getString(R.string.fankuiinfo));
        }else{
            RFRequestManager manager = RFRequestManager.getInstance();
            RFRequestCallBack callBack = new RFRequestCallBack(this,"https://api.carshare.example/index.php?r=set/feedback");
            HashMap<String,Object> map = new HashMap<String,Object>();
            // The text is read again here, so what is sent is exactly what passed the length
            // check.
            map.put("message",et_content.getText().toString());
            callBack.setLoadingDialogEnable(true);
            callBack.setOnRFRequestListener(new RFRequestListener() {
                @Override
                public void onRequestStart() {

                }

                @Override
                public void onRequestSuccess(RFResponse res) {
                    if(res.getBoolean("status")){
                        // The success toast reads result.message, while the failure path reads
                        // result.msg.
                        UHelper.showToast(YiJianFanKuiActivity.this,res.getString("result","message"));
                        finish();
                    }else{
                        if(res.getJSONObject("result")!=null&&!"".equals(res.getJSONObject("result"))&&!"null".equals(res.getJSONObject("result"))){
                            if(res.getInt("result", "code") == 0){
                                startActivity(new Intent(getApplicationContext(),UILogin.class));
                            }
                            UHelper.showToast(getApplicationContext(),res.getString("result","msg"));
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
}
