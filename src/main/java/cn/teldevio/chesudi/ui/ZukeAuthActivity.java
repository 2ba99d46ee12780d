/*
 * Drives the renter identity check screen, where the user supplies four document photos: ID card
 * front and back, and driver license front and back. On start it asks the server for the user's
 * status, fills the header and each of the four slots, and counts the slots still needing an
 * upload in verFailOrUnuploadImgsCount. Tapping a slot stores its type in photo_type and offers
 * camera or gallery. The chosen image lands in the file named by path, is compressed off the UI
 * thread, and is posted as Base64 under a slot-specific key. Each successful upload decrements the
 * counter and refreshes the stored user; back navigation warns while slots still lack an image.
 */
package cn.teldevio.chesudi.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teldevio.chesudi.ClientApp;
import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.UIParent;
import cn.teldevio.chesudi.bitmaploader.BitmapHelper;
import cn.teldevio.chesudi.entity.User;
import cn.teldevio.chesudi.finals.RFConstant;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.chesudi.statistics.StatisticsUtils;
import cn.teldevio.chesudi.utils.DialogUtil;
import cn.teldevio.chesudi.utils.ImageBitmap;
import cn.teldevio.chesudi.utils.ViewUtil;
import cn.teldevio.project.request.RFRequestListener;
import cn.teldevio.project.request.RFRequestManager;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.project.utils.FileUtils;
import cn.teldevio.project.utils.ImageUtils;
import cn.teldevio.project.utils.IntentUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.HashMap;

// 租客认证

public class ZukeAuthActivity extends UIParent implements View.OnClickListener{

	/**
	 * Slot codes held in photo_type; uploadImg, uploadSuccess and uploadFailure use them to choose
	 * the request key and the views to update.
	 */
	public static final int TYPE_SFZ = 1;
	public static final int TYPE_JSZ = 2;
	public static final int TYPE_SFZ_FM = 3;
	public static final int TYPE_JSZ_FM = 4 ;/**驾驶证反面*/
	
	/**
	 * Intent extra key for the name of the screen that opened this one; onBackPressed compares its
	 * value with RenterOrderDetailActivity's simple class name to pick a warning dialog.
	 */
	public static final String EXTRA_JUMP_FROM = "jumpfrom";
	public static final  int	TAG_AUTH_ING=100;
	/**
	 * The img_loadup_* views are per-slot upload buttons, made visible only for slots with no
	 * image; the shenfenzheng and jiashizheng views show each slot's current picture and also open
	 * the picker when tapped.
	 */
	private ImageView img_left, img_loadup_SFZ,img_loadup_JSZ,img_loadup_SFZ_FM,img_loadup_JSZ_FM,
	img_shenfenzheng, img_jiashizheng,img_shenfenzheng_fm, img_jiashizheng_fm;
	private TextView tv_middle,tv_status,tv_buhege;
	/**
	 * Target file for the next camera capture or gallery copy; takePhoto and pickPhoto give it a
	 * fresh timestamped name each time, and the background task in onActivityResult reads whatever
	 * value it holds when it runs.
	 */
	private String path;
	
	/**
	 * Set in onClick before the picker opens and read only after the upload request answers, so
	 * results are applied to the slot tapped most recently.
	 */
	private int photo_type;
	/**
	 * User from the latest status request; it stays null until getStatus answers, and in that
	 * window getUnuploadImgCount returns 0, so back navigation shows no warning.
	 */
	private User mUserInfo;
	/**
	 * Base64 of each slot's image, written when the server image loads in getStatus or after a
	 * successful upload in uploadSuccess.
	 */
	private String identity, license, identity_fm, license_fm;
	
	/**
	 * 
	 * 需要上传或重新上传的图片个数，无需上传的个数为（4-verFailOrUnuploadImgsCount）
	 */
	private int verFailOrUnuploadImgsCount = 0;
	@ViewInject(R.id.auth_header_parent)
	private View header_parent;
	@ViewInject(R.id.upload_xingshizheng_reload)
	private TextView img_reload_JSZ;
	@ViewInject(R.id.upload_jiashizheng_back_reload)
	private TextView img_reload_JSZ_FM;
	@ViewInject(R.id.upload_id_reload)
	private TextView img_reload_SFZ;
	@ViewInject(R.id.upload_id_back_reload)
	private TextView img_reload_SFZ_FM;
	@ViewInject(R.id.upload_xingshizheng_result)
	private TextView img_result_JSZ;
	@ViewInject(R.id.upload_jiashizheng_back_result)
	private TextView img_result_JSZ_FM;
	@ViewInject(R.id.upload_id_result)
	private TextView img_result_SFZ;
	@ViewInject(R.id.upload_id_back_result)
	private TextView img_result_SFZ_FM;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auth);
		// Injection has to follow setContentView, because the annotated ids are looked up in the
		// layout set just above.
		ViewUtils.inject(this);

		// Gives path a value before any picker is used; each later picker call replaces it.
		path = SessionManager.getInstance().getDiskCachePath() + RFConstant.UPLOAD_DIR_IMAGE + System.currentTimeMillis() + "_publish.jpg";

		initView();
		// This is the only status request that recounts the slots; the refresh after an upload
		// updates the user but leaves the counter alone.
		getStatus();
		
		// BY TONGJI
		ClientApp app = (ClientApp) getApplication();
		app.EventTongJIActivity(this, "zk_verify_visit");
	}

	private String jumpFrom = "";
	
	private void initView() {
		
		// jumpFrom keeps its empty default when the extra is missing or empty, so onBackPressed
		// can call equals on it without a null check.
		if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_JUMP_FROM))) {
			jumpFrom = getIntent().getStringExtra(EXTRA_JUMP_FROM);
		}
		tv_middle = (TextView) findViewById(R.id.tv_middle);
		img_left = (ImageView) findViewById(R.id.img_left);
		tv_status= (TextView) findViewById(R.id.tv_status);
		img_loadup_SFZ = (ImageView) findViewById(R.id.img_loadup_SFZ);
		img_loadup_SFZ_FM = (ImageView) findViewById(R.id.img_loadup_SFZ_FM);
		img_loadup_JSZ = (ImageView) findViewById(R.id.img_loadup_JSZ);
		img_loadup_JSZ_FM = (ImageView) findViewById(R.id.img_loadup_JSZ_back);
		img_shenfenzheng = (ImageView) findViewById(R.id.img_shenfenzheng);
		img_shenfenzheng_fm = (ImageView) findViewById(R.id.img_shenfenzheng_fm);
		img_jiashizheng = (ImageView) findViewById(R.id.img_jiashizheng);
		img_jiashizheng_fm = (ImageView) findViewById(R.id.img_jiashizheng_back);
		tv_buhege = (TextView) findViewById(R.id.tv_buhege);

		tv_middle.setText(getString(R.string.zukeshenfenyanzheng));

		// All eight slot views share this listener; each slot's preview and its upload button lead
		// to the same case in onClick.
		img_left.setOnClickListener(this);
		img_loadup_JSZ.setOnClickListener(this);
		img_loadup_JSZ_FM.setOnClickListener(this);
		img_loadup_SFZ.setOnClickListener(this);
		img_loadup_SFZ_FM.setOnClickListener(this);
		img_jiashizheng.setOnClickListener(this);
		img_jiashizheng_fm.setOnClickListener(this);
		img_shenfenzheng.setOnClickListener(this);
		img_shenfenzheng_fm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		
		// Both views of a slot set the same photo_type. The two ID card slots report the same
		// tracking event, and so do the two license slots.
		switch (v.getId()) {
		case R.id.img_shenfenzheng: // 上传身份证正面
		case R.id.img_loadup_SFZ: // 上传身份证正面
			photo_type = TYPE_SFZ;
			// BY TONGJI
			ClientApp app = (ClientApp) getApplication();
			app.EventTongJIActivity(this, "zk_verify_id");
			choosePhotoDialog();
			break;
		case R.id.img_shenfenzheng_fm:
		case R.id.img_loadup_SFZ_FM:
			photo_type = TYPE_SFZ_FM;
			// BY TONGJI
			((ClientApp) getApplication()).EventTongJIActivity(this, "zk_verify_id");
			choosePhotoDialog();
			break;
		case R.id.img_jiashizheng: // 上传驾驶证
		case R.id.img_loadup_JSZ: // 上传驾驶证
			photo_type = TYPE_JSZ;
			// BY TONGJI
			((ClientApp) getApplication()).EventTongJIActivity(this, "zk_verify_driver");
			choosePhotoDialog();
			break;
		case R.id.img_jiashizheng_back:
		case R.id.img_loadup_JSZ_back:
			photo_type = TYPE_JSZ_FM;
			// BY TONGJI
			((ClientApp) getApplication()).EventTongJIActivity(this, "zk_verify_driver");
			choosePhotoDialog();
			break;
		case R.id.img_left: // 返回
			onBackPressed();
			break;
		
		default:
			break;
		}
	}
	
	/**
     * 拍照
     */
    private void takePhoto() {
        // A new timestamped name per capture means that a file from an earlier photo is never
        // reused for the next one.
        path = SessionManager.getInstance().getDiskCachePath() + RFConstant.UPLOAD_DIR_IMAGE + System.currentTimeMillis() + "_publish.jpg";
        final Intent intent = IntentUtils.buildTakePhotoIntent(path);
        // Request code 1 marks a camera result in onActivityResult; the camera is asked to write
        // straight to path.
        startActivityForResult(intent, 1);
    }

    private void pickPhoto() {
    	
    	// The name is prepared here because the gallery result is copied into this file later
    	// rather than uploaded from its own location.
    	path = SessionManager.getInstance().getDiskCachePath() + RFConstant.UPLOAD_DIR_IMAGE + System.currentTimeMillis() + "_publish.jpg";
    	
        final Intent intent = IntentUtils.buildPickPhotoIntent();
        // Request code 2 marks a gallery result, whose image URI arrives in the returned Intent
        // data.
        startActivityForResult(intent, 2);
    }

    public void choosePhotoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.choose_picture_dialog, null);
        builder.setView(view);
        final Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);

        view.findViewById(R.id.btn_takePhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is launched before the dialog is dismissed; both options close the
                // dialog, and touching outside it cancels without choosing.
                takePhoto();
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.btn_pickPhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickPhoto();
                dialog.dismiss();
            }
        });

        dialog.show();
    }
    
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode is not checked; a cancelled pick is filtered out later by the null data or
        // URI check and the file existence check.
        if (requestCode == 2 || requestCode == 1) {

            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {

                    // Only gallery results are copied. The picked file is resolved to a path and
                    // copied into path, so compression works on the app's own copy and leaves the
                    // user's original untouched.
                    if (requestCode == 2 && data != null) {

                        final Uri uri = data.getData();
                        if (uri == null) {
                            return null;
                        }
                        String pickPath = ImageBitmap.getPath(uri);
                        // 复制图片到指定路径
                        FileUtils.copyFile(pickPath, path);

                    }

                    // Any exception from compression is swallowed, so a file that exists but was
                    // not compressed still goes on to upload.
                    try {
                        // 压缩图片

                        ImageUtils.compressBitmap(path);

                    } catch (Exception e) {

                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);

                    // Runs on the UI thread after the background work; the upload starts only when
                    // a regular file exists at path, which skips cancelled picks and failed
                    // copies.
                    if (isExists(path)) {
                        // 调用接口
                        uploadImg(path);
                    }
                }
            }.execute();

        }
    }
    
    /**
     * Returns false for an empty path, a missing file or a directory; only a regular file counts.
     */
    private boolean isExists(String path) {
        boolean result = false;
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists() && file.isFile()) {
                result = true;
            }
        }
        return result;
    }
    
//    调用接口
    private void uploadImg(final String path) {
        
    	StatisticsUtils.reportEventStatistics(this, "renter_profile_submit", "租客审核提交");
    	
    	// Maps photo_type to the server field name; each of the four slot codes has its own key.
    	String key = "";
    	if(photo_type == TYPE_SFZ) {
    		key = "identity";
    	} else if(photo_type == TYPE_SFZ_FM) {
    		key = "identityback";
    	} else if(photo_type == TYPE_JSZ) {
    		key = "license";
    	} else if(photo_type == TYPE_JSZ_FM){
    		key = "licenseBack";
    	} 
    	
    	// The whole file is decoded and sent as one Base64 string. The same string is later stored
    	// in the slot's field by uploadSuccess.
    	final String base64 = ImageUtils.bitmapToBase64(BitmapFactory.decodeFile(path));
    	
    	RFRequestCallBack requestCallBack = new RFRequestCallBack(this, "https://api.carrental.example/index.php?r=user/rentRegister");
        RFRequestManager requestManager = RFRequestManager.getInstance();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(key, base64);
        
        requestCallBack.setLoadingDialogEnable(true);
        requestCallBack.setOnRFRequestListener(new RFRequestListener() {

            @Override
            public void onRequestSuccess(RFResponse res) {

                // A reply with status true means the upload was accepted. Otherwise the server
                // message under result.msg is shown and the slot is marked failed.
                boolean req_status = res.getBoolean("status");

                if(req_status) { // 上传成功

                	ViewUtil.showCustomToast(ZukeAuthActivity.this, "上传成功");
                	// uploadSuccess runs before the user refresh, so the slot's view and the
                	// counter update without waiting for the second request.
                	uploadSuccess(path,base64);
                	getStatusAfterUpLoadSuccess();
                } else {

                	uploadFailure(path);
                	String errMsg = res.getString("result", "msg");

                	ViewUtil.showCustomToast(ZukeAuthActivity.this, errMsg);
                }
            }

            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestFailure() {
            	// Network or transport failure gets a fixed retry message; the slot then gets the
            	// same failed marking as a rejected upload.
            	ViewUtil.showCustomToast(ZukeAuthActivity.this, "上传失败，请重试");
            	uploadFailure(path);
            }
        });

        requestManager.post(params, requestCallBack, SessionManager.getInstance().getToken());
       
    }
    
    /**
     * Re-fetches the user after an upload and stores it in memory and in SessionManager. It
     * changes no views and does not touch verFailOrUnuploadImgsCount; failures are ignored.
     */
    private void getStatusAfterUpLoadSuccess() {
    	RFRequestCallBack requestCallBack = new RFRequestCallBack(this, "https://api.carrental.example/index.php?r=user/getUserStatus");
        RFRequestManager requestManager = RFRequestManager.getInstance();
        HashMap<String, Object> params = new HashMap<String, Object>();
        
        requestCallBack.setOnRFRequestListener(new RFRequestListener() {

            @Override
            public void onRequestSuccess(RFResponse res) {

                boolean req_status = res.getBoolean("status");

                if(req_status) {
                	// req_status==true,只需更新内存中的用户信息对象mUserInfo
                	// 获取用户信息(真正)
					User user = res.getRFEntityObj("result", "userInfo", new User());
					// The stored user is replaced only when the reply yields a non-null user, so a
					// malformed reply keeps the previous one.
					if(user != null) {
						mUserInfo = user ;
						SessionManager.getInstance().setUser(mUserInfo);
					}
               
                }
            }

            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestFailure() {

            }
        });

        requestManager.post(params, requestCallBack, SessionManager.getInstance().getToken());
	}

	/**
	 * Applies a successful upload to the slot in photo_type. The local file is shown in the
	 * preview, the success and reload labels appear once the bitmap loads, the upload button is
	 * hidden, and the Base64 is kept.
	 */
	private void uploadSuccess(String path,String base64){
   	 	// Counts down from the number set by getStatus. For example, with two slots missing the
   	 	// first success leaves 1 and the second leaves 0, which triggers the waiting-review state
   	 	// below. If the count is already 0, one more upload takes it to -1 and the block is
   	 	// skipped.
   	 	verFailOrUnuploadImgsCount --;
   	 	
  	 	if(photo_type == TYPE_SFZ) { // 身份证
	    		BitmapHelper.getBaseBitmapUtils().display(img_shenfenzheng, path, new BitmapLoadCallBack<View>() {

					@Override
					public void onLoadCompleted(View arg0, String arg1, Bitmap arg2, BitmapDisplayConfig arg3,
							BitmapLoadFrom arg4) {
						img_shenfenzheng.setImageBitmap(arg2);
						
						img_result_SFZ.setText(getString(R.string.zuke_auth_upload_success));
						img_result_SFZ.setVisibility(View.VISIBLE);
						img_reload_SFZ.setVisibility(View.VISIBLE);
						
					}

					@Override
					public void onLoadFailed(View arg0, String arg1, Drawable arg2) {
						
					}
				});
	    		// The upload button is hidden right away, while the labels change only inside the
	    		// asynchronous load callback.
	    		img_loadup_SFZ.setVisibility(View.GONE);
	    		identity = base64 ;
	    	}else if(photo_type == TYPE_SFZ_FM){ // 身份证反面
	    		
	    		BitmapHelper.getBaseBitmapUtils().display(img_shenfenzheng_fm, path, new BitmapLoadCallBack<View>() {

					@Override
					public void onLoadCompleted(View arg0, String arg1, Bitmap arg2, BitmapDisplayConfig arg3,
							BitmapLoadFrom arg4) {
						img_shenfenzheng_fm.setImageBitmap(arg2);
						
						img_reload_SFZ_FM.setVisibility(View.VISIBLE);
						img_result_SFZ_FM.setVisibility(View.VISIBLE);
						img_result_SFZ_FM.setText(getString(R.string.zuke_auth_upload_success));
					}

					@Override
					public void onLoadFailed(View arg0, String arg1, Drawable arg2) {
						
					}
				});
	    		
	    		img_shenfenzheng_fm.setAlpha(1.0f);
	    		img_loadup_SFZ_FM.setVisibility(View.GONE);
	    		identity_fm = base64 ;
	    	} else if(photo_type == TYPE_JSZ) { // 驾驶证
	    		BitmapHelper.getBaseBitmapUtils().display(img_jiashizheng, path, new BitmapLoadCallBack<View>() {

					@Override
					public void onLoadCompleted(View arg0, String arg1, Bitmap arg2, BitmapDisplayConfig arg3,
							BitmapLoadFrom arg4) {
						img_jiashizheng.setImageBitmap(arg2);
						
						img_result_JSZ.setVisibility(View.VISIBLE);
						img_result_JSZ.setText(getString(R.string.zuke_auth_upload_success));
						img_reload_JSZ.setVisibility(View.VISIBLE);
						
					}

					@Override
					public void onLoadFailed(View arg0, String arg1, Drawable arg2) {
						
					}
				});
	    		
	    		img_jiashizheng.setAlpha(1.0f);
	    		img_loadup_JSZ.setVisibility(View.GONE);
	    		license = base64;
	    	} else if(photo_type == TYPE_JSZ_FM) { // 驾驶证反面
	    		BitmapHelper.getBaseBitmapUtils().display(img_jiashizheng_fm, path, new BitmapLoadCallBack<View>() {

					@Override
					public void onLoadCompleted(View arg0, String arg1, Bitmap arg2, BitmapDisplayConfig arg3,
							BitmapLoadFrom arg4) {
						img_jiashizheng_fm.setImageBitmap(arg2);
						
						img_result_JSZ_FM.setVisibility(View.VISIBLE);
						img_result_JSZ_FM.setText(getString(R.string.zuke_auth_upload_success));
						img_reload_JSZ_FM.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadFailed(View arg0, String arg1, Drawable arg2) {
						
					}
				});
	    		img_jiashizheng_fm.setAlpha(1.0f);
	    		img_loadup_JSZ_FM.setVisibility(View.GONE);
	    		license_fm = base64;
	    	}
    	// Reached once every slot that getStatus counted as failed or missing has had a successful
    	// upload; the header is shown and switched to the waiting message.
    	if(verFailOrUnuploadImgsCount == 0) { // 图片上传操作结束
    		
    		header_parent .setVisibility(View.VISIBLE);
    		
	   		tv_status.setText(getString(R.string.please_wait_shenhe));
    		tv_status.setTextColor(Color.parseColor("#ac7100"));
    		tv_buhege.setVisibility(View.GONE);
    		
    		DialogUtil.showDialog(this, null, getString(R.string.zuke_idcard_auth_tips4), "我知道了", new DialogUtil.OnDialogButtonClickListener() { // 弹框提示

    			@Override
    			public void onSingleBtnClick(Dialog dlg) {							
    				dlg.dismiss();
    				// The counter is already 0 here; this only keeps it at zero after the notice
    				// is closed.
    				verFailOrUnuploadImgsCount = 0;
    			}
    		});
    		
    	}
    }
    /**
     * Marks the current slot's result label as failed and shows its reload label. The preview
     * image, the stored Base64 and the counter stay as they were.
     */
    private void uploadFailure(String path){

		if(photo_type == TYPE_SFZ) {
			img_result_SFZ.setText(getString(R.string.zuke_auth_upload_fail));
			img_reload_SFZ.setVisibility(View.VISIBLE);
		} else if(photo_type == TYPE_SFZ_FM){
			
			img_result_SFZ_FM.setText(getString(R.string.zuke_auth_upload_fail));
			img_reload_SFZ_FM.setVisibility(View.VISIBLE);
		}else if(photo_type == TYPE_JSZ) {
			img_result_JSZ.setText(getString(R.string.zuke_auth_upload_fail));
			img_reload_JSZ.setVisibility(View.VISIBLE);
		} else if(photo_type == TYPE_JSZ_FM){
			img_result_JSZ_FM.setText(getString(R.string.zuke_auth_upload_fail));
			img_reload_JSZ_FM.setVisibility(View.VISIBLE);
		} 

	}
    
    /**
     * Loads the user's status once, on creation. It sets the header text and colour, then
     * classifies each of the four slots, and adds one to verFailOrUnuploadImgsCount for every slot
     * that needs a new upload.
     */
    private void getStatus() {
    	RFRequestCallBack requestCallBack = new RFRequestCallBack(this, "https://api.carrental.example/index.php?r=user/getUserStatus");
        RFRequestManager requestManager = RFRequestManager.getInstance();
        HashMap<String, Object> params = new HashMap<String, Object>();
        
        requestCallBack.setOnRFRequestListener(new RFRequestListener() {

            @Override
            public void onRequestSuccess(RFResponse res) {

                boolean status = res.getBoolean("status");

                if(status) { // 获得用户状态信息成功

					
					// 获取用户信息(真正)
					User user = res.getRFEntityObj("result", "userInfo", new User());
					// mUserInfo is assigned even when the result is null; the null guard below
					// then skips all view updates.
					mUserInfo = user;
					// setUser runs before the header checks, which query SessionManager rather
					// than mUserInfo.
					SessionManager.getInstance().setUser(mUserInfo);
					if(mUserInfo != null) {
						
						
						// 设置头部状态信息(审核中、审核通过、审核不通过)
						if(isVertifySuccessAll()) {
							//返回：ture 代表租客认证全部成功
							tv_status.setText("√ "+ getString(R.string.shenhe_tongguo));
                            tv_status.setTextColor(Color.parseColor("#ac7100"));
                            tv_buhege.setVisibility(View.GONE);
						}
						else if(isVertifying() && isCombineFailReason()) {
							//返回：true 项目在审核中	&&	非同一人原因导致的失败
                            tv_status.setText(getString(R.string.shenhe_weitongguo));
                            tv_status.setTextColor(Color.parseColor("#FF4100"));
                            tv_buhege.setText(mUserInfo.getRenter().getNote());
                            tv_buhege.setVisibility(View.VISIBLE);
						}
						else if(isVertifying()){
							//返回：true 项目在审核中
							tv_status.setText(getString(R.string.shenhe_ing));
                            tv_status.setTextColor(Color.parseColor("#ac7100"));
                            tv_buhege.setVisibility(View.GONE);
						}
						else if(isUnUploadAll()) {
							// 返回：true 代表租客认证图片全部未上传
							
							header_parent.setVisibility(View.GONE);
						}
						else
						{
							// 其它情况：审核不通过的文字提示

							String result = "审核不通过";
							// The message depends on which of the two status values equals 1. Only
							// the ID card at 1 gives the ID card message, only the license at 1
							// gives the license message, both at 1 gives the combined message with
							// a re-upload hint, and neither at 1 keeps the generic text.
							if (mUserInfo.getIdentityStatus() == 1 && mUserInfo.getDriverLicenseStatus() != 1) {
								result = "身份证审核不通过！";
							} else if (mUserInfo.getIdentityStatus() != 1 && mUserInfo.getDriverLicenseStatus() == 1) {
								result = "驾驶证审核不通过！";
							} else if (mUserInfo.getIdentityStatus() == 1 && mUserInfo.getDriverLicenseStatus() == 1) {
								result = "身份证、驾驶证审核不通过！" + "请重新上传！";
							}
							tv_status.setText(result);
							tv_status.setTextColor(Color.parseColor("#FF4100"));

							// 备注为纯数字时不显示
							try {
								// A note that parses as an integer, such as "3", is hidden. Text,
								// or a null note, makes parseInt throw and the note is shown
								// instead.
								Integer.parseInt(mUserInfo.getRenter().getNote());
								tv_buhege.setVisibility(View.GONE);
							} catch (Exception e) {
								tv_buhege.setText(mUserInfo.getRenter().getNote());
								tv_buhege.setVisibility(View.VISIBLE);
							}
						}
						
						// The four slot blocks share one pattern. Status 2 locks the preview and
						// marks it approved; status 0 with an image URL marks it under review; any
						// other status except -1 with a URL marks it failed; everything else
						// counts as not uploaded. The last two cases each add one to the counter.
						if(mUserInfo.getIdentityStatus() == 2) { // 身份证正面验证通过
							
			    				img_shenfenzheng.setClickable(false);
								img_result_SFZ.setText(getString(R.string.zuke_auth_ok));
				    			
							} else if (mUserInfo.getIdentityStatus() == 0 && !TextUtils.isEmpty(mUserInfo.getIdentity())){ // 身份证正面验证中
				    			
				    			img_result_SFZ.setText(getString(R.string.zuke_auth_ing));
				    			
				    		}else if(mUserInfo.getIdentityStatus() != -1 && !TextUtils.isEmpty(mUserInfo.getIdentity())){ // 身份证正面验证不通过
				    			
				    			img_reload_SFZ.setVisibility(View.VISIBLE);
								img_result_SFZ.setText(getString(R.string.zuke_auth_fail));
								verFailOrUnuploadImgsCount++;
								
				    		} else { // 身份证正面未上传
				    			
				    			img_loadup_SFZ.setVisibility(View.VISIBLE);
								img_result_SFZ.setVisibility(View.GONE);
								verFailOrUnuploadImgsCount++;

							}
						
						// The server image is loaded whatever the status; when it loads, its
						// Base64 is kept in the slot's field.
						BitmapHelper.getBaseBitmapUtils().display(img_shenfenzheng, mUserInfo.getIdentity(), new BitmapLoadCallBack<View>() {

							@Override
							public void onLoadCompleted(View arg0, String arg1, Bitmap arg2, BitmapDisplayConfig arg3,
									BitmapLoadFrom arg4) {
								img_shenfenzheng.setImageBitmap(arg2);
								identity = ImageUtils.bitmapToBase64(arg2);
							}

							@Override
							public void onLoadFailed(View arg0, String arg1, Drawable arg2) {

							}
						});
						
						// The back of the ID card is judged by the same identity status as the
						// front; only the image URL differs.
						if(mUserInfo.getIdentityStatus() == 2) { // 身份证反面验证通过
			    				img_shenfenzheng_fm.setClickable(false);
								img_result_SFZ_FM.setText(getString(R.string.zuke_auth_ok));
				    			
							}else if(mUserInfo.getIdentityStatus() == 0 && !TextUtils.isEmpty(mUserInfo.getIdentityBack())){ // 身份证反面验证中
				    			
				    			img_result_SFZ_FM.setText(getString(R.string.zuke_auth_ing));
				    			
				    		}else if(mUserInfo.getIdentityStatus() != -1 && !TextUtils.isEmpty(mUserInfo.getIdentityBack())){ // 身份证反面验证不通过
				    			
				    			img_reload_SFZ_FM.setVisibility(View.VISIBLE);
				    			img_result_SFZ_FM.setText(getString(R.string.zuke_auth_fail));
				    			verFailOrUnuploadImgsCount++;
				    			
				    		} else { // 身份证反面未上传
				    			
				    			img_loadup_SFZ_FM.setVisibility(View.VISIBLE);
								img_result_SFZ_FM.setVisibility(View.GONE);
								verFailOrUnuploadImgsCount++;
							}
						
						BitmapHelper.getBaseBitmapUtils().display(img_shenfenzheng_fm, mUserInfo.getIdentityBack(), new BitmapLoadCallBack<View>() {

							@Override
							public void onLoadCompleted(View arg0, String arg1, Bitmap arg2, BitmapDisplayConfig arg3,
									BitmapLoadFrom arg4) {
								img_shenfenzheng_fm.setImageBitmap(arg2);
								identity_fm = ImageUtils.bitmapToBase64(arg2);
							}

							@Override
							public void onLoadFailed(View arg0, String arg1, Drawable arg2) {
								
							}
						});
						
						// Both driver license slots read getDriverLicenseStatus, so front and back
						// share one approval state.
						if(mUserInfo.getDriverLicenseStatus() == 2) { // 驾驶证验证成功
			    				img_jiashizheng.setClickable(false);
								img_result_JSZ.setText(getString(R.string.zuke_auth_ok));
				    			
							} else if(mUserInfo.getDriverLicenseStatus() == 0 && !TextUtils.isEmpty(mUserInfo.getDriverLicense())){ // 驾驶证验证中
				    			
				    			img_result_JSZ.setText(getString(R.string.zuke_auth_ing));
				    			
				    		}else if(mUserInfo.getDriverLicenseStatus() != -1 && !TextUtils.isEmpty(mUserInfo.getDriverLicense())){ // 驾驶证验证不通过
				    			img_reload_JSZ.setVisibility(View.VISIBLE);
				    			img_result_JSZ.setText(getString(R.string.zuke_auth_fail));
				    			verFailOrUnuploadImgsCount++;
				    			
				    		} else { // 驾驶证未上传
				    			img_loadup_JSZ.setVisibility(View.VISIBLE);
								img_result_JSZ.setVisibility(View.GONE);
								verFailOrUnuploadImgsCount++;
								
							}
						
						BitmapHelper.getBaseBitmapUtils().display(img_jiashizheng, mUserInfo.getDriverLicense(), new BitmapLoadCallBack<View>() {

							@Override
							public void onLoadCompleted(View arg0, String arg1, Bitmap arg2, BitmapDisplayConfig arg3,
									BitmapLoadFrom arg4) {
								img_jiashizheng.setImageBitmap(arg2);
								license = ImageUtils.bitmapToBase64(arg2);
							}

							@Override
							public void onLoadFailed(View arg0, String arg1, Drawable arg2) {
								
							}
						});
						
						// Last slot; after this block the counter holds the number of failed or
						// missing slots, between 0 and 4.
						if(mUserInfo.getDriverLicenseStatus() == 2) { // 驾驶证反面验证通过
							img_jiashizheng_fm.setClickable(false);
							img_result_JSZ_FM.setText(getString(R.string.zuke_auth_ok));
							
						} else if(mUserInfo.getDriverLicenseStatus() == 0 && !TextUtils.isEmpty(mUserInfo.getDriverLicenseBack())){ // 驾驶证反面验证中
			    			
			    			img_result_JSZ_FM.setText(getString(R.string.zuke_auth_ing));
			    			
			    		}else if(mUserInfo.getDriverLicenseStatus() != -1 && !TextUtils.isEmpty(mUserInfo.getDriverLicenseBack())){ // 驾驶证反面验证不通过
			    			img_reload_JSZ_FM.setVisibility(View.VISIBLE);
			    			img_result_JSZ_FM.setText(getString(R.string.zuke_auth_fail));
			    			verFailOrUnuploadImgsCount++;
			    			
			    		} else { // 驾驶证反面未上传
			    			img_loadup_JSZ_FM.setVisibility(View.VISIBLE);
							img_result_JSZ_FM.setVisibility(View.GONE);
							verFailOrUnuploadImgsCount ++;
						}
						
						BitmapHelper.getBaseBitmapUtils().display(img_jiashizheng_fm, mUserInfo.getDriverLicenseBack(), new BitmapLoadCallBack<View>() {

							@Override
							public void onLoadCompleted(View arg0, String arg1, Bitmap arg2, BitmapDisplayConfig arg3,
									BitmapLoadFrom arg4) {
								img_jiashizheng_fm.setImageBitmap(arg2);
								license_fm = ImageUtils.bitmapToBase64(arg2);
							}

							@Override
							public void onLoadFailed(View arg0, String arg1, Drawable arg2) {
								
							}
						});
						
						
					}

                }
            }

            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestFailure() {

            }
        });

        requestManager.post(params, requestCallBack, SessionManager.getInstance().getToken());
	}
    
    /**
     * 判断：true 代表租客认证全部成功
     * @return
     */
    private boolean isVertifySuccessAll(){
    	
    	// Read from SessionManager, which getStatus updated just before calling this.
    	return  SessionManager.getInstance().isZuKeZhengJianOK();
    }
    
    /**
     * 判断：true 代表租客认证图片全部未上传
     * @return
     */
    private boolean isUnUploadAll(){
    	
    	return SessionManager.getInstance().isZuKeZhengJianUnUploadAll();
    }
    /**
     * 判断：true 项目在审核中
     * @return
     */
    private boolean isVertifying(){
    	
    	return SessionManager.getInstance().isZuKeZhengJianIng();
    }
    
    /**
     * 判断：true 备注中包含"非同一人"的失败原因
     * @return
     */
    private boolean isCombineFailReason(){
    	// Returns false when there is no user or no note; otherwise reports whether the note
    	// contains "非同一人".
    	boolean flag = false;
    	if(mUserInfo != null) {
    		String info = mUserInfo.getRenter().getNote();
    		if(info != null) {
    			flag = info.contains("非同一人");
    		}
    	}
    	return flag;
    }
    
    @Override
    public void onBackPressed() {
    	
    	// Coming from the renter order screen with slots still lacking an image shows a dialog.
    	// Its left button keeps the user here and its right button finishes the activity.
    	if (jumpFrom.equals(RenterOrderDetailActivity.class.getSimpleName())) {
    		
    		// Counts slots with no image URL on the user object, whatever their review status;
    		// this is separate from verFailOrUnuploadImgsCount.
    		int c = getUnuploadImgCount();
    		if(c > 0) {
    			
    			String content = "";
    			
    			// With all four missing, a fixed text is used; otherwise the count fills the
    			// format string, so 2 missing gives that string with 2.
    			if(c == 4) {
    				content = getString(R.string.zuke_auth_dlg_content1);
    			} else {
    				content = String.format(getString(R.string.zuke_auth_dlg_content2), c);
    			}
    			
    			DialogUtil.showDialog(this, "提示", content, "现在上传", "稍后上传", new DialogUtil.OnDialogButtonClickListener() {

    				@Override
    				public void onLeftBtnClick(Dialog dlg) {
    					dlg.dismiss();
    				}
    				
    				@Override
    				public void onRightBtnClick(Dialog dlg) {
    					ZukeAuthActivity.this.finish();
    				}
    			});
    			
    		} else {
    			
    			super.onBackPressed();
    			
    		}
        	
        	
        } else if(TextUtils.isEmpty(jumpFrom)){
        	
//        	有证件未上传时返回需弹框提示，全部已上传则直接返回
        	if(getUnuploadImgCount() > 0) {
        		DialogUtil.showDialog(this, null, getString(R.string.zuke_idcard_auth_tips5), "离开", "继续上传", new DialogUtil.OnDialogButtonClickListener() { // 弹框提示

    				@Override
    				public void onLeftBtnClick(Dialog dlg) {
    					finish();
    				}
    				
    				@Override
    				public void onRightBtnClick(Dialog dlg) {
    					dlg.dismiss();
    				}
    			});
        	} else {
        		super.onBackPressed();
        	}
        	
        }else{
        	
        	// Any other caller goes back without a warning.
        	super.onBackPressed();
        }
    }
    
    
    
   /**
    * 获取未上传图片数
    * @return 尚无图片地址的证件图片数目
    */
   private int getUnuploadImgCount() {
	   
	   // Returns 0 when mUserInfo is null. Each of the four image URLs that is null or empty adds
	   // one, so the range is 0 to 4.
	   int c = 0;
	   if(mUserInfo != null) {
		   if(TextUtils.isEmpty(mUserInfo.getIdentity())) {
			   c++;
		   }
		   if(TextUtils.isEmpty(mUserInfo.getIdentityBack())) {
			   c++;
		   }
		   if(TextUtils.isEmpty(mUserInfo.getDriverLicense())) {
			   c++;
		   }
		   if(TextUtils.isEmpty(mUserInfo.getDriverLicenseBack())) {
			   c++;
		   }
	   }
	   
	   return c;
   }
   
}
