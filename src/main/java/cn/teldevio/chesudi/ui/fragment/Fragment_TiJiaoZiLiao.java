/*
 * Shows the status of the owner's document review and sends the owner to the upload screen. The
 * first text depends on the step argument. Every onResume then fetches the current user from the
 * server, stores it in SessionManager and rewrites the status, note and button in setStatus.
 * Passed or under-review states call the callback registered through setCallBack, so the host
 * hears this on every resume that reaches one of those states. Failed or incomplete states show
 * the upload button instead. A server reply with code 0 clears the stored user and opens the login
 * screen.
 */
package cn.teldevio.chesudi.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.teldevio.chesudi.ClientApp;
import cn.teldevio.chesudi.ParentFragment;
import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.entity.User;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.chesudi.ui.ChezhuZhengjianAuthActivity2;
import cn.teldevio.chesudi.user.UILogin;
import cn.teldevio.chesudi.utils.Utils;
import cn.teldevio.project.request.RFRequestListener;
import cn.teldevio.project.request.RFRequestManager;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.project.utils.UHelper;

import java.util.HashMap;

/**
 * 车主认证的“提交资料 / 审核资料”步骤（step 0、1、101–103）：显示车主证件的审核状态，
 * 证件未传完或审核未通过时进入证件上传界面；证件都已提交后通过 CheZhuAuthSucceedCallBack 通知所在的界面。
 */
@Deprecated
public class Fragment_TiJiaoZiLiao extends ParentFragment implements View.OnClickListener {

	private View mContentView;
	private TextView tv_status;
	private TextView tv_note;
	private Button btn_upload;

	/**
	 * Filled from the arguments "step" and "carid"; without arguments step stays 0 and carid stays
	 * null.
	 */
	private int step;
	private String carid;

	/**
	 * Optional; if setCallBack was never called, a passed or pending review only changes the text.
	 */
	private CheZhuAuthSucceedCallBack callBack;

	public interface CheZhuAuthSucceedCallBack {
		void authSucceed();
	}

	public void setCallBack(CheZhuAuthSucceedCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.fragment_tijiaoziliao, null);
		if (getArguments() != null) {
			step = getArguments().getInt("step");
			carid = getArguments().getString("carid");
		}
		tv_status = (TextView) mContentView.findViewById(R.id.fragment_tijiaoziliao_status);
		tv_note = (TextView) mContentView.findViewById(R.id.fragment_tijiaoziliao_note);
		btn_upload = (Button) mContentView.findViewById(R.id.fragment_tijiaoziliao_upload);
		btn_upload.setOnClickListener(this);
		// 服务端的状态返回前按传入的步骤显示
		if (step == 0) {
			tv_status.setText("请上传车主证件");
		} else {
			// Every step other than 0 shows the under-review text until the server status replaces
			// it.
			tv_status.setText("资料审核中，请耐心等待");
		}
		return mContentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 从证件上传界面返回后也重新获取状态
		getUserStatus();
	}

	private void getUserStatus() {
		RFRequestCallBack requestCallBack = new RFRequestCallBack(getActivity(),
				"https://api.carrental.example/index.php?r=user/getUserStatus");
		RFRequestManager manager = RFRequestManager.getInstance();
		// The request sends no parameters of its own; the user is identified by the session token
		// passed to post.
		HashMap<String, Object> map = new HashMap<String, Object>();
		requestCallBack.setOnRFRequestListener(new RFRequestListener() {

			@Override
			public void onRequestStart() {
			}

			@Override
			public void onRequestSuccess(RFResponse res) {
				if (getActivity() == null) {
					return;
				}
				if (res.getBoolean("status")) {
					// The user is read from result.userInfo and replaces the session user before
					// the view is updated.
					User user = res.getRFEntityObj("result", "userInfo", new User());
					if (user != null) {
						SessionManager.getInstance().setUser(user);
						setStatus(user);
					}
				} else {
					// Code 0 clears the stored user and opens the login screen; the server message
					// is toasted in every failure case.
					if (res.getInt("result", "code") == 0) {
						((ClientApp) getActivity().getApplicationContext()).clearUserInfo();
						startActivity(new Intent(getActivity(), UILogin.class));
					}
					UHelper.showToast(getActivity(), res.getString("result", "msg"));
				}
			}

			@Override
			public void onRequestFailure() {
			}
		});
		manager.post(map, requestCallBack, SessionManager.getInstance().getToken());
	}

	// 按车主证件的综合状态显示
	private void setStatus(User user) {
		// The note is hidden first and shown again only for a failed review with a non-blank owner
		// note, so an earlier rejection reason does not stay on screen after the state changes.
		tv_note.setVisibility(View.GONE);
		// The states are checked in this order, and a user matching several of them gets the
		// first: passed, under review, failed, then not fully uploaded.
		if (user.isChezhuShenhePassed()) {
			tv_status.setText("车主证件审核通过");
			btn_upload.setVisibility(View.GONE);
			authSucceed();
		} else if (user.isChezhuShenhezhong()) {
			tv_status.setText("资料审核中，请耐心等待");
			btn_upload.setVisibility(View.GONE);
			authSucceed();
		} else if (user.isChezhuShenheFailed()) {
			tv_status.setText("车主证件审核未通过，请重新上传");
			btn_upload.setText("重新上传");
			btn_upload.setVisibility(View.VISIBLE);
			if (user.getOwner() != null && Utils.isNonBlankString(user.getOwner().getNote())) {
				tv_note.setText(user.getOwner().getNote());
				tv_note.setVisibility(View.VISIBLE);
			}
		} else {
			// 还有证件未上传
			int count = user.getChezhuWeishangchuanCount();
			// For example, 2 missing documents show 您还有2个证件未上传, while a count of 0 falls back to
			// the generic upload prompt.
			tv_status.setText(count > 0 ? "您还有" + count + "个证件未上传" : "请上传车主证件");
			btn_upload.setText("上传证件");
			btn_upload.setVisibility(View.VISIBLE);
		}
	}

	// 证件都已提交，步骤进入“审核资料”
	private void authSucceed() {
		if (callBack != null) {
			callBack.authSucceed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_tijiaoziliao_upload:
			Intent intent = new Intent(getActivity(), ChezhuZhengjianAuthActivity2.class);
			// 没有车辆 id 时证件界面使用车主的车辆
			if (Utils.isNonBlankString(carid)) {
				intent.putExtra(ChezhuZhengjianAuthActivity2.CARID, carid);
			}
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
