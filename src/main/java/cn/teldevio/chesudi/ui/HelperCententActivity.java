/*
 * Help-center menu. Each of six text items opens WebViewAcitivity, passing a fixed page address as
 * the "url" extra and a matching localized title as the "title" extra. The page to open is chosen
 * by the clicked view's id in onClick.
 */
package cn.teldevio.chesudi.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.teldevio.chesudi.R;

public class HelperCententActivity extends Activity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helpercenter);
        initView();
    }

    /**
     * Sets the screen title and registers this activity as the click listener for every menu item,
     * so all taps go through onClick.
     */
    private void initView(){
        ((TextView)findViewById(R.id.tv_title)).setText(getString(R.string.bangzhuzhongxin));
        ((TextView)findViewById(R.id.tv_zukebangzhu)).setOnClickListener(this);
        ((TextView)findViewById(R.id.tv_zucheliucheng)).setOnClickListener(this);
        ((TextView)findViewById(R.id.tv_chezhubangzhu)).setOnClickListener(this);
        ((TextView)findViewById(R.id.tv_zukebangzhu)).setOnClickListener(this);
        ((TextView)findViewById(R.id.tv_baoxiantiaokuan)).setOnClickListener(this);
        ((TextView)findViewById(R.id.tv_zhengcefagui)).setOnClickListener(this);
        ((TextView)findViewById(R.id.tv_fuwu)).setOnClickListener(this);
    }

    /**
     * Closes the screen; the View argument only matches the signature of a layout click handler.
     */
    public void backS(View v){
        finish();
    }

    @Override
    public void onClick(View v) {
        // Ids that match no case fall through and do nothing, so a new menu item needs both a
        // listener in initView and a case here.
        switch (v.getId()){
            case R.id.tv_zucheliucheng://租车流程
                // WebViewAcitivity reads these two extras by the keys "url" and "title"; any new
                // case must use the same keys.
                Intent intent=new Intent(this, WebViewAcitivity.class);
                intent.putExtra("url","http://help.carshare.example/app/zclc.html");
                intent.putExtra("title",getString(R.string.zucheliucheng));
                startActivity(intent);
                break;
            case R.id.tv_chezhubangzhu://车主帮助
                Intent intent1=new Intent(this, WebViewAcitivity.class);
                intent1.putExtra("url","http://help.carshare.example/app/czbz.html");
                intent1.putExtra("title",getString(R.string.chezhubangzhu));
                startActivity(intent1);
                break;
            case R.id.tv_zukebangzhu://租客帮助
                Intent intent2=new Intent(this, WebViewAcitivity.class);
                intent2.putExtra("url","http://help.carshare.example/app/zkbz.html");
                intent2.putExtra("title",getString(R.string.zukebangzhu));
                startActivity(intent2);
                break;
            case R.id.tv_baoxiantiaokuan://保险条款
                Intent intent3=new Intent(this, WebViewAcitivity.class);
                intent3.putExtra("url","http://help.carshare.example/app/bx.html");
                intent3.putExtra("title",getString(R.string.baoxiantiaokuan));
                startActivity(intent3);
                break;
            case R.id.tv_zhengcefagui://政策法规
                Intent intent4=new Intent(this, WebViewAcitivity.class);
                intent4.putExtra("url","http://help.carshare.example/app/zcfg.html");
                intent4.putExtra("title",getString(R.string.zhengcefagui));
                startActivity(intent4);
                break;
            case R.id.tv_fuwu://服务
                Intent intent5=new Intent(this, WebViewAcitivity.class);
                intent5.putExtra("url","http://help.carshare.example/app/fw.html");
                intent5.putExtra("title",getString(R.string.fuwu));
                startActivity(intent5);
                break;
        }
    }
}
