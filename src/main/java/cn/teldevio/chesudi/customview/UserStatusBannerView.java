/*
 * Shows a tenant status banner with one action button. setBanner reads the logged-in user from
 * SessionManager and the filter's pickup time, picks one of three action codes, sets the text, and
 * shows the banner only when the code is not ACTION_NONE. The chosen code stays in mActionType,
 * and performActiionClick reads it later to open either the ID-number page or the document upload
 * page. A click does nothing until setBanner has run, because the view starts hidden with
 * ACTION_NONE.
 */
package cn.teldevio.chesudi.customview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.entity.Shaixuan;
import cn.teldevio.chesudi.entity.User;
import cn.teldevio.chesudi.ui.ZuKeIDCardNumberAuthActivity;
import cn.teldevio.chesudi.ui.ZukeAuthActivity;

/**
 * 筛选页顶部的租客状态提示：登录用户还不能按当前筛选条件租车时显示原因和去处理的按钮，
 * 能租车（或未登录，登录在搜索时处理）时隐藏。
 * 判断与极速筛选的搜索按钮一致：
 * 租客不可交易时，能做身份证号验证的去身份证号验证页，否则去证件上传页；
 * 租客可交易但取车时间在24小时内、租客还未激活的，去证件上传页。
 */
public class UserStatusBannerView extends FrameLayout {

	/** 不需要处理 */
	private static final int ACTION_NONE = 0;
	/** 去身份证号验证 */
	private static final int ACTION_ID_NUMBER = 1;
	/** 去租客证件认证 */
	private static final int ACTION_ZUKE_AUTH = 2;

	private TextView mStatus;
	private Button mAction;

	/**
	 * Only setBanner writes this and only performActiionClick reads it, so the click always
	 * follows the last refresh.
	 */
	private int mActionType = ACTION_NONE;

	public UserStatusBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_user_status_banner, this);
		mStatus = (TextView) findViewById(R.id.view_user_status_banner_status);
		mAction = (Button) findViewById(R.id.view_user_status_banner_action);
		// The button and the whole banner share one listener, so a tap anywhere on the banner does
		// the same thing.
		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				performActiionClick();
			}
		};
		mAction.setOnClickListener(listener);
		setOnClickListener(listener);
		// The banner starts hidden, so it cannot show stale text before setBanner decides there is
		// an action.
		setVisibility(GONE);
	}

	/**
	 * 按当前登录用户和筛选条件（取车时间）刷新提示
	 */
	public void setBanner(Shaixuan shaixuan) {
		// The code is reset first, so a user who can now rent, or who has logged out, ends with
		// the banner hidden.
		mActionType = ACTION_NONE;
		User u = SessionManager.getInstance().isLogin() ? SessionManager.getInstance().getUser() : null;
		if (u != null) {
			if (!u.isZukeKeJiaoyi()) {
				if (u.isIDNumCanCheck()) {
					mActionType = ACTION_ID_NUMBER;
					mStatus.setText("您还未完成身份验证，验证身份证号后即可租车");
					mAction.setText("去验证");
				} else {
					mActionType = ACTION_ZUKE_AUTH;
					setZukeAuthText(u);
				}
			} else if (shaixuan != null && shaixuan.starttime != null && shaixuan.isQucheIn24Hours()
					&& u.getRenterIsActived() != 1) {
				// This branch runs only for a tradable renter whose filter has a start time within
				// 24 hours and whose getRenterIsActived is not 1. Any other value, including 0,
				// counts as not activated.
				mActionType = ACTION_ZUKE_AUTH;
				if (u.isZukeZhengShenhezhong()) {
					mStatus.setText("24小时内取车需租客认证通过，您的证件正在审核中");
					mAction.setText("查看");
				} else {
					mStatus.setText("24小时内取车需先完成租客认证");
					mAction.setText("去认证");
				}
			}
		}
		setVisibility(mActionType == ACTION_NONE ? GONE : VISIBLE);
	}

	/**
	 * Picks the wording for a non-tradable user who cannot use ID-number checking. Under review is
	 * checked before not uploaded, and every other state gets the rejected wording.
	 */
	private void setZukeAuthText(User u) {
		if (u.isZukeZhengShenhezhong()) {
			mStatus.setText("您的证件正在审核中，审核通过后即可租车");
			mAction.setText("查看");
		} else if (u.isZukeWeishangchuan()) {
			mStatus.setText("您还未上传证件，证件审核通过后才能租车");
			mAction.setText("去上传");
		} else {
			mStatus.setText("您的证件审核未通过，请重新上传");
			mAction.setText("重新上传");
		}
	}

	/**
	 * 执行提示上的操作：打开对应的认证页。没有需要处理的状态时什么也不做。
	 */
	public void performActiionClick() {
		Intent intent = null;
		if (mActionType == ACTION_ID_NUMBER) {
			intent = new Intent(getContext(), ZuKeIDCardNumberAuthActivity.class);
		} else if (mActionType == ACTION_ZUKE_AUTH) {
			intent = new Intent(getContext(), ZukeAuthActivity.class);
		}
		if (intent != null) {
			// A non-Activity context has no task to start into, so startActivity needs NEW_TASK
			// here to launch the page.
			if (!(getContext() instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			getContext().startActivity(intent);
		}
	}
}
