/*
 * Opens the payment page for an order inside a WebView with JavaScript enabled. The order, a
 * payment type and an optional discount id come from the intent, and the page URL is built from
 * them plus the logged-in user's id. Links with a scheme other than http or https leave the
 * WebView and go to whichever app handles them.
 */
package cn.teldevio.chesudi.ui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.UIParent;
import cn.teldevio.chesudi.entity.OrderDetail;
import cn.teldevio.chesudi.entity.User;
import cn.teldevio.project.utils.StringUtils;

import com.lidroid.xutils.util.LogUtils;

@SuppressLint("SetJavaScriptEnabled")
public class ZhiFuAcitivity extends UIParent
{
    private WebView wv;
    private int type;
    private String youhuiId;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhifu);
        
        TextView tv = (TextView)findViewById(R.id.tv_title);
        tv.setText(getString(R.string.zhifu));
        initView();
    }
    
    private void initView()
    {
        OrderDetail orderDetail = (OrderDetail) getIntent().getSerializableExtra("orderDetail");
        // -1 marks a missing extra and stops the page from loading below.
        type = getIntent().getIntExtra("type", -1);
        youhuiId = getIntent().getStringExtra("id");
        LogUtils.i("id  =="+youhuiId);
        // The activity stays open with an empty page and a short toast (duration 0 is
        // LENGTH_SHORT).
        if (orderDetail==null || type == -1)
        {
            Toast.makeText(this, "No  order data", 0).show();
            return;
        }
        wv = (WebView) findViewById(R.id.wv);
        wv.getSettings().setJavaScriptEnabled(true);

        User user = SessionManager.getInstance().getUser();
        if (user == null)
        {
            Toast.makeText(this, "You need to login", 0).show();
            return;
        }

        String postUrl;
        // Besides null and empty, the literal string "null" also counts as no pay URL.
        if (orderDetail.getPayUrl() == null || "".equals(orderDetail.getPayUrl()) || "null".equals(orderDetail.getPayUrl()))
        {
            postUrl = "http://203.0.113.10:8803/index.php?r=bill/pay";
        }
        else
        {
            postUrl = orderDetail.getPayUrl();
        }
        LogUtils.i("支付的   type   == "+type);
        // Parameters are joined with "&", so the base URL must already carry a query string.
        // preferentialId is always present and stays empty unless a usable id follows.
        postUrl = postUrl + "&orderId=" + orderDetail.getOrderId() + "&userId=" + user.getUserId() + "&type=" + type + "&preferentialId=";
        // The string "null" is treated like a missing discount id.
        if (!StringUtils.isEmpty(youhuiId)&&!"null".equals(youhuiId))
        {
            postUrl= postUrl + youhuiId;
        }
       
        Log.i("____________________________________________main",postUrl);
        wv.setWebViewClient(new MyWebViewClient());
        wv.loadUrl(postUrl);
    }
    
    private class MyWebViewClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Returning false lets the WebView load http and https pages itself. Any other scheme
            // is passed to the system as ACTION_VIEW. When no app handles it, a warning is logged,
            // and true is still returned so the WebView does not try the URL.
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
            {
                return false;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try
            {
                startActivity(intent);
            }
            catch (ActivityNotFoundException e)
            {
                Log.w("ZhiFuAcitivity", "No handler for " + scheme, e);
            }
            return true;
        }
    }
    /**
     * Its single View parameter matches the signature Android requires for a layout onClick
     * handler.
     */
    public void backS(View v)
    {
    	finish();
    }
    
}
