/*
 * Shows either an invite-friends screen or a car-share screen, chosen by the "type" extra, and
 * builds one share text that is sent to WeChat as a web-page message (chat or timeline) or passed
 * to a Weibo login-and-edit flow in other activities. It also receives results from both SDKs:
 * onCreate and onNewIntent hand each intent to the WeChat and Weibo APIs, which report back
 * through onResp and onResponse. The fields type, code, content, path and url are set in onCreate
 * and read later by the share methods and callbacks, so onCreate must run before any of them.
 */
package cn.teldevio.chesudi.wxapi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.UIParent;
import cn.teldevio.chesudi.bitmaploader.BitmapHelper;
import cn.teldevio.chesudi.utils.Utils;
import cn.teldevio.project.utils.DensityUtil;
import cn.teldevio.project.utils.StringUtils;
import cn.teldevio.project.utils.UHelper;

import com.lidroid.xutils.util.LogUtils;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class WXEntryActivity extends UIParent implements
		IWeiboHandler.Response ,IWXAPIEventHandler ,View.OnClickListener{
	/**
	 * Link shared in every WeChat message and appended to the non-invite text; both WeChat share
	 * methods do nothing at all if it is empty.
	 */
	private String url = "http://share.example/d";
	private String content;
	private int type;
	private String code;
	private TextView tv_code;
	private LinearLayout llo_parent;
	private ImageView img_left;
	private TextView tv_middle;
	private LinearLayout llo_share2Friends;
	private LinearLayout llo_share2WeiChat;
	private LinearLayout llo_share2Sina;
	private String path;
	private String car_type;
	private String price;

	private IWXAPI wx_api;
	/**
	 * Values compared against the "type" extra; any value other than TYPE_INVITE or
	 * TYPE_CHEZHU_FABU, including the default 0, gets the generic car-share text.
	 */
	public static final int TYPE_HUODONG = 0x0002;
	public static final int TYPE_SHIPIN = 0x0003;
	public static final int TYPE_INVITE = 0x0004;
	public static final int TYPE_CHEZHU_FABU = 0x0005;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs first so wx_api exists before any share call, and so the launching intent reaches
		// the WeChat SDK, which reports through onReq/onResp.
		regToWx();

		type = getIntent().getIntExtra("type",0);
		// Only this branch calls initView, so in the other branch the view fields stay null and no
		// click listeners are set from this class.
		if (type == TYPE_INVITE) {
			setContentView(R.layout.invite_friends);
			code = this.getIntent().getStringExtra("code");
			// If the extra is missing, concatenation writes the text "null" into the message;
			// initView and onClick check for that same text.
			content = "DemoRent租车发红包！点此下载注册输入" + code + "领取200元";
			TextView t = (TextView) findViewById(R.id.shows);
			t.setText("邀请您的朋友，一起享受全新共享租车吧！\n每邀请一位朋友注册，您将获得");
			t.append(Html.fromHtml("<font color=\"#FF9900\">50</font>"));
			t.append("元租车券！\n朋友将凭借您的邀请码获得");
			t.append(Html.fromHtml("<font color=\"#FF9900\">350</font>"));
			t.append("元租车礼包！");
			initView();
		}else{
			setContentView(R.layout.share_activity);
			price=this.getIntent().getStringExtra("price");
			car_type=this.getIntent().getStringExtra("chepai");
			if (type==TYPE_CHEZHU_FABU){
				// Example: car_type "SUV" and price "150" give a sentence ending in "150元"
				// followed directly by url, with no separator.
				content="我在DemoRent租车发布了一辆"+car_type+"，租金一天只要"+price+"元"+url;
			}else{
				content=getString(R.string.find_car)+car_type+getString(R.string.zujin_onday)+price+getString(R.string.yuan)+url;
			}
			// path is only forwarded as an extra to the Weibo activities.
			path=getIntent().getStringExtra("path");
		}

		// Created after both branches because onNewIntent calls it unconditionally; a saved
		// response is handled only when the activity is being recreated.
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		if (savedInstanceState != null) {
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}
	}

	private void initView() {
		llo_parent = (LinearLayout) findViewById(R.id.llo_parent);
		tv_code = (TextView) findViewById(R.id.tv_code);
		img_left = (ImageView) findViewById(R.id.img_left);
		tv_middle = (TextView) findViewById(R.id.tv_middle);
		llo_share2Friends = (LinearLayout) findViewById(R.id.llo_share2Friends);
		llo_share2WeiChat = (LinearLayout) findViewById(R.id.llo_share2WeiChat);
		llo_share2Sina = (LinearLayout) findViewById(R.id.llo_share2Sina);
		// The Weibo entry is hidden here but still gets a listener and the same enabled state
		// below.
		llo_share2Sina.setVisibility(View.GONE);

		llo_parent.getLayoutParams().width = DensityUtil
				.deviceWidthPX(WXEntryActivity.this);
		llo_parent.getLayoutParams().height = DensityUtil
				.deviceHeightPX(WXEntryActivity.this);
		tv_middle.setText(getString(R.string.invite_friends));
		tv_code.setText(getString(R.string.invite_code) + code);
		img_left.setOnClickListener(this);
		llo_share2Sina.setOnClickListener(this);
		llo_share2WeiChat.setOnClickListener(this);
		llo_share2Friends.setOnClickListener(this);

		// Treats both an empty code and the literal text "null" as missing; then all three share
		// entries are disabled.
		if (!StringUtils.isEmpty(code)
				&& !"null".equals(code)) {
			// 邀请码存在
			llo_share2Friends.setEnabled(true);
			llo_share2Sina.setEnabled(true);
			llo_share2WeiChat.setEnabled(true);

		} else {
			llo_share2Friends.setEnabled(false);
			llo_share2Sina.setEnabled(false);
			llo_share2WeiChat.setEnabled(false);
		}
	}

	/**
	 * 取消分享
	 * 
	 * @param view
	 */
	public void cancel(View view) {
		LogUtils.e("取消分享");
		finish();
	}

	private void regToWx() {
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		wx_api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		// 将应用的appId注册到微信
		wx_api.registerApp("YOUR_WX_APP_ID");
		// 处理意图
		wx_api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// 从当前应用唤起微博并进行分享后，返回到当前应用时，需要在此处调用该函数
		// 来接收微博客户端返回的数据；执行成功，返回 true，并调用
		// {@link IWeiboHandler.Response#onResponse}；失败返回 false，不调用上述回调
		mWeiboShareAPI.handleWeiboResponse(intent, this);
		
		// Replaces the stored intent so later getIntent calls, such as the "carImage" lookup in
		// weiChatShare, read the newest one.
		setIntent(intent);
		wx_api.handleIntent(intent, this);
	}

	public void weiChatShare(Boolean isTimelineCb) {
		if (!TextUtils.isEmpty(url)) {
			String carImageUri = getIntent().getStringExtra("carImage");
			WXWebpageObject webpageObject = new WXWebpageObject();
			webpageObject.webpageUrl = url;

			WXMediaMessage msg = new WXMediaMessage(webpageObject);
			msg.title = "【来自DemoRent租车的分享】";
			msg.description = content;


			// For the timeline the text becomes the title, because that scene shows the title
			// instead of the description.
			if (isTimelineCb){
				msg.title=content;
			}
			// The thumbnail comes only from the bitmap loader's disk cache; nothing is downloaded,
			// so an uncached image sends the message without one.
			if (Utils.isNonBlankString(carImageUri)){
				LogUtils.d("车辆图片uri："+carImageUri);
				File cache=BitmapHelper.getBaseBitmapUtils().getBitmapFileFromDiskCache(carImageUri);
				if (cache!=null&&cache.exists()){
					BitmapFactory.Options opts=new BitmapFactory.Options();
					// The decoder rounds this down to a power of two, so 10 acts as 8: an 800x600
					// file decodes to 100x75.
					opts.inSampleSize=10;
					Bitmap bitmap= BitmapFactory.decodeFile(cache.getAbsolutePath(),opts);
					if (bitmap==null){
						LogUtils.e("无法从获得车辆的bitmap");
					}else{
						msg.setThumbImage(bitmap);
					}
				}
			}
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// Milliseconds make the id differ between sends, e.g. "img" plus the current time.
			req.transaction = "img" + System.currentTimeMillis();// 创建一个唯一的标识
			req.message = msg;
			req.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline
					: SendMessageToWX.Req.WXSceneSession;
			// 调用api接口发送消息到微信
			boolean b = wx_api.sendReq(req);
			// A false return from sendReq is reported as WeChat not being installed.
			if (!b) {
				// 没有安装微信客户端
				UHelper.showToast(this, R.string.weianzhuang_weixin);
			}
		}
	}

	/**
	 * Same send as weiChatShare but with no thumbnail, a fixed title in both scenes and a trailing
	 * space on the description.
	 */
	public void weiChatShare_ShiPin(Boolean isTimelineCb) {
		if (!TextUtils.isEmpty(url)) {
			WXWebpageObject webpageObject = new WXWebpageObject();
			webpageObject.webpageUrl = url;

			WXMediaMessage msg = new WXMediaMessage(webpageObject);
			msg.description = content +" ";
			msg.title = "【来自DemoRent租车的分享】";

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = "webpage" + System.currentTimeMillis();// 创建一个唯一的标识
			req.message = msg;
			req.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline
					: SendMessageToWX.Req.WXSceneSession;
			// 调用api接口发送消息到微信
			boolean b = wx_api.sendReq(req);
			if (!b) {
				// 没有安装微信客户端
				UHelper.showToast(this, R.string.weianzhuang_weixin);
			}
		}
	}

	/**
	 * Bitmap→byte[]
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect; the bytes are written before
		// recycle, so recycling first is fine.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			// Closing a ByteArrayOutputStream has no effect; the array is already copied.
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}


	/**
	 * Decodes at half width and height; returns null when the file is missing or cannot be
	 * decoded.
	 */
	public Bitmap getBitmapByUrl(String path) {
		Bitmap bitmap;
		File file = new File(path);
		if (file.exists()) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = 2;
			bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
		} else {
			bitmap = null;
		}
		return bitmap;

	}

	/**
	 * 分享到好友
	 * 
	 * @param view
	 */
	public void shareToFriend(View view) {

		weiChatShare(false);

        // The invite screen stays open so the user can share again; the car-share screens close
        // right after sending.
        if (type != TYPE_INVITE){
            finish();
        }

	}

	/**
	 * 点击,分享朋友圈
	 * 
	 * @param view
	 */
	public void shareToPengYouQuan(View view) {

		weiChatShare(true);
        if (type != TYPE_INVITE){
            finish();
        }
	}

	/**
	 * 微博分享逻辑部分
	 */
	private IWeiboShareAPI mWeiboShareAPI = null;

	/**
	 * 发送微博到新浪
	 */
	public void sendShareToSina(View view) {
		// A valid saved token goes straight to the edit screen (request 2); otherwise the bind
		// screen opens first (request 1).
		Oauth2AccessToken mAccessToken = AccessTokenKeeper.readAccessToken(this);
		if (mAccessToken != null && mAccessToken.isSessionValid()) {
			// 如果有跳转编辑页面
			Intent intent = new Intent(this,Share2SinaActivity.class);
			intent.putExtra("content", content);
			intent.putExtra("path", path);
			startActivityForResult(intent, 2);
		} else {
			// 跳转绑定新浪微博页面
			Intent intent_bind = new Intent(this,UIBind.class);
			intent_bind.putExtra("type", 1);
			intent_bind.putExtra("content", content);
			intent_bind.putExtra("path", path);
			startActivityForResult(intent_bind, 1);
		}
	}	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Canceled results or null data are ignored. Request 1 chains to the edit screen as
		// request 2; any other OK result, including request 2, closes this activity.
		if (data != null && resultCode == RESULT_OK) {
			if (requestCode == 1) {
				// 从绑定界面返回,跳转编辑页面
				Intent intent = new Intent(this,Share2SinaActivity.class);
				intent.putExtra("content", content);
				intent.putExtra("path", path);
				startActivityForResult(intent,  2);
			} else {
				finish();
			}
		}
	}	
	/**
	 * 微博分享结果回调
	 */
	@Override
	public void onResponse(BaseResponse baseResp) {
		// Only codes 0 (success), 1 (cancel) and 2 (failure) are handled; a failure keeps the
		// activity open so sharing can be retried.
		switch (baseResp.errCode) {
		case 0:
			Toast.makeText(this, R.string.share_succeed, Toast.LENGTH_LONG).show();
            if (type != TYPE_INVITE){
                finish();
            }
			break;
		case 1:
			Toast.makeText(this, "取消分享", Toast.LENGTH_LONG).show();
            if (type != TYPE_INVITE){
                finish();
            }
			break;
		case 2:
			Toast.makeText(this,
					"分享失败" + "Error Message: " + baseResp.errMsg,
					Toast.LENGTH_LONG).show();
			break;
		}
	}

	@Override
	public void onReq(BaseReq baseReq) {
	}

	@Override
	public void onResp(BaseResp baseResp) {
		if(baseResp != null){
			// Only success is acted on; cancel or error codes from WeChat show nothing.
			if (baseResp.errCode == 0) {
				UHelper.showToast(this, R.string.share_succeed);
                if (type != TYPE_INVITE){
                    finish();
                }
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The labels cross over: llo_share2WeiChat sends to a chat session via shareToFriend,
		// while llo_share2Friends posts to the timeline via shareToPengYouQuan.
		switch (v.getId()) {
		case R.id.img_left:		//返回
			finish();
			break;
		case R.id.llo_share2Sina:	//分享到新浪微博
			// Repeats the check from initView, since a disabled view may still be clicked through
			// code.
			if (!StringUtils.isEmpty(code)
					&& !"null".equals(code)) {
				// 分享新浪微博
				sendShareToSina(null);
			}
			break;
		case R.id.llo_share2WeiChat:	//分享到朋友
			if (!StringUtils.isEmpty(code)
					&& !"null".equals(code)) {
				// 分享微信
				shareToFriend(null);
			}	
			break;
		case R.id.llo_share2Friends:	//分享到微信朋友圈
			LogUtils.i("code == "+code);
			if (!StringUtils.isEmpty(code)
					&& !"null".equals(code)) {
				// 分享朋友圈
				shareToPengYouQuan(null);
			}	
			break;
		default:
			break;
		}
	}
}
