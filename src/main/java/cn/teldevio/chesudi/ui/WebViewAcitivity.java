/*
 * Shows a web page from the Intent's "url" extra in a WebView with JavaScript and DOM storage on.
 * The title bar shows the "title" extra, or else the page's own title. http and https links stay
 * inside the WebView, while other schemes are handed to the system. The title-bar back button and
 * the hardware back key both step back through the page history before closing the screen. With no
 * url the activity closes at once and mWebView stays null, which is why the later methods check
 * it.
 */
package cn.teldevio.chesudi.ui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.UIParent;
import cn.teldevio.chesudi.utils.Utils;
import cn.teldevio.project.utils.UHelper;

import com.lidroid.xutils.util.LogUtils;

/**
 * 网页界面：帮助页、广告、保单等。
 * Intent 中 "url" 为要打开的地址，"title" 为标题（为空时用网页自己的标题）。
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebViewAcitivity extends UIParent {

	private WebView mWebView;
	private TextView mTitle;
	/**
	 * 调用方给了标题时不再用网页的标题替换
	 */
	private boolean mHasTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);

		String url = getIntent().getStringExtra("url");
		String title = getIntent().getStringExtra("title");
		LogUtils.i("打开网页 url == " + url);

		mTitle = (TextView) findViewById(R.id.include_title_title);
		mHasTitle = Utils.isNonBlankString(title);
		if (mHasTitle) {
			mTitle.setText(title);
		}

		findViewById(R.id.include_title_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
		});

		// 没有地址时无内容可显示，直接关闭
		if (!Utils.isNonBlankString(url)) {
			UHelper.showToast(this, "网页地址为空");
			finish();
			return;
		}

		mWebView = (WebView) findViewById(R.id.activity_webview_web);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onReceivedTitle(WebView view, String pageTitle) {
				super.onReceivedTitle(view, pageTitle);
				if (!mHasTitle && Utils.isNonBlankString(pageTitle)) {
					mTitle.setText(pageTitle);
				}
			}
		});
		mWebView.loadUrl(url);
	}

	/**
	 * 网页内的链接仍在本界面打开；tel:、mailto: 等非网页地址交给系统处理
	 */
	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView load http and https links itself.
			if (url.startsWith("http://") || url.startsWith("https://")) {
				return false;
			}
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (ActivityNotFoundException e) {
				LogUtils.e("无法打开的链接：" + url);
			}
			// Returns true even when no app handles the link, so the WebView does not try to load
			// the scheme itself.
			return true;
		}
	}

	// 网页可以后退时先后退，否则关闭界面
	private void goBack() {
		if (mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With no history left, the key falls through to the default handling, which closes the
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		if (mWebView != null) {
			mWebView.destroy();
		}
		super.onDestroy();
	}
}
