/*
 * Shows the owner's document review state and uploads document photos, using views and hooks from
 * ChezhuZhengjianBaseActivity. onResume fetches the user status only while mUserInfo is still
 * null. A fetch with setViews true renders the header and the identity card, driving license and
 * insurance sections; a fetch with it false only runs the post-upload check. uploadPhoto posts the
 * base class's map, applies setUploadStatus, then refetches with false, which shows a completion
 * dialog once nothing is missing. checkAllPhotosUploaded decides whether leaving needs a
 * confirmation.
 */
package cn.teldevio.chesudi.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import cn.teldevio.chesudi.ClientApp;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.bitmaploader.BitmapHelper;
import cn.teldevio.chesudi.entity.User;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.chesudi.user.UILogin;
import cn.teldevio.chesudi.utils.Utils;
import cn.teldevio.chesudi.utils.ViewUtil;
import cn.teldevio.project.request.RFRequestListener;
import cn.teldevio.project.request.RFRequestManager;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.project.utils.MapUtils;

import com.lidroid.xutils.util.LogUtils;

import java.util.HashMap;

/**
 * 车主证件管理的主界面
 */
@Deprecated
public class ChezhuZhengjianAuthActivity extends ChezhuZhengjianBaseActivity {

	// 用户信息
	private User mUserInfo;



	@Override
	protected void onResume() {
		super.onResume();
		if(mUserInfo == null) {
			// mActivityFirstCreate chooses between rendering the views and only checking uploads.
			// Once mUserInfo is set, later resumes fetch nothing.
			getUserStatus(mActivityFirstCreate);
		}
		
	}



	// 获取用户状态，用于呈现车主证件信息
	private void getUserStatus(final boolean setViews) {
		RFRequestCallBack callBack = new RFRequestCallBack(this,
				"https://api.carrental.example/index.php?r=user/getUserStatus");
		RFRequestManager manager = RFRequestManager.getInstance();
		HashMap<String, Object> map = new HashMap<String, Object>();
		// setViews is passed as the loading-dialog flag, so the refetch after an upload passes
		// false.
		callBack.setLoadingDialogEnable(setViews);
		callBack.setOnRFRequestListener(new RFRequestListener() {

			@Override
			public void onRequestSuccess(RFResponse res) {
				if (res.getBoolean("status")) {
					// mUserInfo changes only on a true status. Every render and check method below
					// reads it without a null check.
					mUserInfo = res.getRFEntityObj("result", "userInfo",
							new User());
					if (setViews) {
						setViews();
					} else {						
						checkAllPhotosUploaded2();
					}
				} else {
					// Code 0 clears the stored user data and opens login, and the server message
					// is toasted in every failure case.
					if(res.getInt("result", "code") == 0) {
						((ClientApp) getApplicationContext()).clearUserInfo();
						startActivity(new Intent(ChezhuZhengjianAuthActivity.this,
								UILogin.class));
					}
					ViewUtil.showCustomToast(ChezhuZhengjianAuthActivity.this,
							res.getString("result", "msg"));
				}

			}

			@Override
			public void onRequestStart() {

			}

			@Override
			public void onRequestFailure() {

			}

		});
		// The map is empty, so only the session token identifies the user.
		manager.post(map, callBack, SessionManager.getInstance().getToken());
	}



	// 从服务端请求用户的数据，之后使用了这些数据则要调用该方法
	private void setViews() {
		// Each part reads mUserInfo, so this must run only after a successful status fetch.
		setHead();
		setShenfenZheng();
		setXingshiZheng();
		setQiangxian();
	}



	// 设置页面上方的车牌号和状态描述
	private void setHead() {
		// 设置车牌号
		String plateNumber = mUserInfo.getOwner().getCarNumber();
		if (Utils.isNonBlankString(plateNumber)) {
			mChepaiTextView.setText("车牌号：" + plateNumber);
		} else {
			mChepaiTextView.setText("车牌号服务器未给定");
		}

		// 设置注册状态和状态描述
		mAllStatusMsgTextView.setVisibility(View.GONE);
		// 综合状态的优先度为：审核通过、审核中、未上传、审核失败
		if (mUserInfo.isChezhuShenhePassed()) {
			mAllStatusTextView.setText("车主证件审核通过");
		} else if (mUserInfo.isChezhuShenhezhong()) {
			mAllStatusTextView.setText("车主证件审核中");
		} else if (mUserInfo.isChezhuWeishangchuan()) {
			mAllStatusTextView.setText("请上传车主证件");
		} else if(mUserInfo.isChezhuShenheFailed()) {
			mAllStatusTextView.setText("车主证件审核失败");
			// The review note shows only on failure. The message view is hidden at the start of
			// each call, so a later re-render clears a stale note.
			mAllStatusMsgTextView.setVisibility(View.VISIBLE);
			mAllStatusMsgTextView.setText(mUserInfo.getOwner().getNote());
		} else {			
			mAllStatusTextView.setText("未定义状态");
		}
	}



	// 设置身份证的审核状态和照片
	private void setShenfenZheng() {
		int identityStatus = mUserInfo.getIdentityStatus();
		// Front and back share one status value and differ only in the photo URL given to
		// User.getPhotoStatus.
		mSfzZmStatusTextView.setText(User.getPhotoStatus(
				identityStatus, mUserInfo.getIdentity()));
		mSfzFmStautsTextView.setText(User.getPhotoStatus(
				identityStatus, mUserInfo.getIdentityBack()));
		// 隐藏拍照的提示
		if(identityStatus == 2) {
			// Status 2 hides the hints and cloud icons. Nothing here shows them again for other
			// statuses.
			mSfzZmHintTextView.setVisibility(View.GONE);
			mSfzFmHintTextView.setVisibility(View.GONE);
			mSfzZmCloudImageView.setVisibility(View.GONE);
			mSfzFmCloudImageView.setVisibility(View.GONE);
		}

		setShenfenZhengPhotos();
	}



	// 显示身份证的图片
	private void setShenfenZhengPhotos() {
		// A blank URL skips the load, so the view keeps its current image.
		if (Utils.isNonBlankString(mUserInfo.getIdentity())) {
			BitmapHelper.getBaseBitmapUtils().display(mSfzZmImageView,
					mUserInfo.getIdentity());
		}
		if (Utils.isNonBlankString(mUserInfo.getIdentityBack())) {
			BitmapHelper.getBaseBitmapUtils().display(mSfzFmImageView,
					mUserInfo.getIdentityBack());
		}

	}



	// 设置行驶证的审核状态和照片
	private void setXingshiZheng() {
		int drivingLicenseStatus = mUserInfo.getDrivingLicenseStatus();
		mXszZyStatusTextView.setText(User.getPhotoStatus(
				drivingLicenseStatus, mUserInfo.getDrivingLicense()));
		mXszFyStatusTextView.setText(User.getPhotoStatus(
				drivingLicenseStatus, mUserInfo.getDrivingLicenseBack()));
		// 隐藏拍照的提示
		if(drivingLicenseStatus == 2) {
			mXszZyHintTextView.setVisibility(View.GONE);
			mXszFyHintTextView.setVisibility(View.GONE);
			mXszZyCloudImageView.setVisibility(View.GONE);
			mXszFyCloudImageView.setVisibility(View.GONE);
		}
		
		setXingshiZhengPhotos();
	}



	// 显示行驶证的图片
	private void setXingshiZhengPhotos() {
		// Same rule as the identity photos: only non-blank URLs are loaded.
		if (Utils.isNonBlankString(mUserInfo.getDrivingLicense())) {
			BitmapHelper.getBaseBitmapUtils().display(mXszZyImageView,
					mUserInfo.getDrivingLicense());
		}
		if (Utils.isNonBlankString(mUserInfo.getDrivingLicenseBack())) {
			BitmapHelper.getBaseBitmapUtils().display(mXszFyImageView,
					mUserInfo.getDrivingLicenseBack());
		}		
	}



	// 设置交强险的审核状态和照片
	private void setQiangxian() {
		int insuranceStatus = mUserInfo.getInsuranceStatus();
		// 设置审核状态
		mQxStatusTextView.setText(User.getPhotoStatus(
				insuranceStatus, mUserInfo.getInsurance()));
		// 如果审核通过则隐藏“请拍摄工整的...”
		if(insuranceStatus == 2) {
			mQxHintTextView.setVisibility(View.GONE);
			mQxCloudImageView.setVisibility(View.GONE);
		}
		
		if (Utils.isNonBlankString(mUserInfo.getInsurance())) {
			BitmapHelper.getBaseBitmapUtils().display(mQxImageView,
					mUserInfo.getInsurance());
		}
	}



	// 上传证件的照片到服务端
	@Override
	protected void uploadPhoto() {
		RFRequestCallBack callBack = new RFRequestCallBack(this,
				"https://api.carrental.example/index.php?r=user/ownRegister");
		RFRequestManager manager = RFRequestManager.getInstance();
		// getMap comes from the base class and is converted by MapUtils.map2Map before posting.
		// The loading dialog is always on for uploads.
		HashMap<String, Object> map = getMap();
		callBack.setLoadingDialogEnable(true);
		callBack.setOnRFRequestListener(new RFRequestListener() {

			@Override
			public void onRequestSuccess(RFResponse res) {
				String msg;
				// Success is decided by the status flag. A failure with result code 0 opens login,
				// as in getUserStatus.
				if (res.getBoolean("status")) {
					// setUploadStatus runs before the refetch, so the local change applies while
					// the server answer is pending.
					msg = getUploadSuccessfulToastMsg();
					// 上传照片成功后即“本地”修改照片的状态
					setUploadStatus();
					// 上传照片成功后从服务端获取最新的用户状态
					getUserStatus(false);
				} else {
					if (res.getInt("result", "code") == 0) {
						((ClientApp) getApplicationContext()).clearUserInfo();
						startActivity(new Intent(ChezhuZhengjianAuthActivity.this, UILogin.class));
					}
					msg = res.getString("result", "msg");
				}
				// A blank message, on success or failure, shows no toast.
				if (Utils.isNonBlankString(msg)) {
					ViewUtil.showCustomToast(ChezhuZhengjianAuthActivity.this, msg);
				}
				
			}

			@Override
			public void onRequestStart() {

			}

			@Override
			public void onRequestFailure() {

			}
		});
		manager.post(MapUtils.map2Map(map), callBack, SessionManager.getInstance()
				.getToken());

	}



	// 销毁当前界面前判断车主证件是否上传完成
	@Override
	protected void checkAllPhotosUploaded() {
		// No fetched status yet, or nothing missing, closes the screen without asking.
		if (mUserInfo == null || !mUserInfo.isChezhuWeishangchuan()) {
			finish();
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		int weishangchuanCount = mUserInfo.getChezhuWeishangchuanCount();
		LogUtils.e("还没上传的证件数量是：" + weishangchuanCount);
		String msg = "您还剩" + weishangchuanCount
				+ "个证件未上传，上传通过审核后才能正常出车，是否确定现在不上传";
		// Five equals the number of photo views this screen fills; at 5 the count text is swapped
		// for a message without a number. A count of 3 gives '您还剩3个证件未上传...'.
		if (weishangchuanCount == 5) {
			msg = "您尚未上传证件，上传通过审核后才能正常出车，是否确定现在不上传？";
		}
		builder.setMessage(msg);
		// '现在上传' only dismisses the dialog and keeps the screen open, while '稍后上传' finishes it.
		builder.setNegativeButton("现在上传", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.setPositiveButton("稍后上传", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.create().show();
	}

	
	// 上传照片后检查车主证件是否已全部上传
	private void checkAllPhotosUploaded2() {
		LogUtils.e("还没上传照片的数量："
				+ mUserInfo.getChezhuWeishangchuanCount());
		// While any document is still missing this only logs; once none is missing it refreshes
		// the header and shows a one-button notice.
		if (!mUserInfo.isChezhuWeishangchuan()) { // 车主证件的照片已经全部上传了
			setHead();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("证件上传完成，请耐心等待客服审核");
			builder.setPositiveButton("我知道了",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			builder.create().show();
		}
	}
}
