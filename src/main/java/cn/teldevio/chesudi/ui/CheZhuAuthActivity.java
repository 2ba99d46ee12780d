/*
 * Runs a staged owner-verification flow: a four-part progress header, plus one fragment in
 * R.id.fragment chosen from a step number. In TYPE_ADDCAR mode, step and car id come from the
 * intent. Otherwise step comes from the logged-in user's owner record, defaulting to 0 when there
 * is no owner, and the screen closes when no user is logged in. setData colours the header for the
 * step, and replace shows Fragment_TiJiaoZiLiao, Fragment_HeZi or Fragment_CheLiangShangJia. The
 * fragments report back through authSucceed and upLoadSucceed.
 */
package cn.teldevio.chesudi.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.UIParent;
import cn.teldevio.chesudi.ui.fragment.Fragment_CheLiangShangJia;
import cn.teldevio.chesudi.ui.fragment.Fragment_HeZi;
import cn.teldevio.chesudi.ui.fragment.Fragment_TiJiaoZiLiao;

import com.lidroid.xutils.util.LogUtils;

@Deprecated
public class CheZhuAuthActivity extends UIParent implements View.OnClickListener,
		Fragment_TiJiaoZiLiao.CheZhuAuthSucceedCallBack,
		Fragment_CheLiangShangJia.UpLoadCarSucceedListener {

	private ImageView img_left;
	private TextView tv_middle;

	private TextView txt_tijiaoziliao;
	private TextView txt_shenheziliao;
	private TextView txt_zinenghezi;
	private TextView txt_cheliangshangjia;

	/**
	 * Values of the type extra. Any value other than TYPE_ADDCAR, including the default 0, takes
	 * the logged-in-user path.
	 */
	public static final int TYPE_RENZHENG = 1;
	public static final int TYPE_ADDCAR = 2;

	/**
	 * Progress step. 0 to 2 map to the first three stages. 101 to 103 look like step 1 in the
	 * header but reopen the submission fragment. Any other value counts as the final stage.
	 */
	private int step;
	private int type;
	private String carid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_chezhuauth);
		type = this.getIntent().getIntExtra("type", 0);
		if (type == TYPE_ADDCAR) {
			step = this.getIntent().getIntExtra("step", 0);
			carid = this.getIntent().getStringExtra("carid");
		} else {
			// On this path carid is never assigned, so the fragments receive a null car id.
			if (SessionManager.getInstance().getUser() == null) {
				this.finish();
				return;
			}
			if (SessionManager.getInstance().getUser().getOwner() == null) {
				step = 0;
			} else {
				step = SessionManager.getInstance().getUser().getOwner()
						.getStep();
			}
		}
		LogUtils.i("step == " + step);

		// initView must run before setData, which sets backgrounds on the header views that
		// initView looks up.
		this.initView();
		this.setData();
		// step 为 101、102、103 时从提交资料页开始
		if (step == 101 || step == 102 || step == 103) {
			this.replace(0);
		} else {
			this.replace(step);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private void setData() {
		// Example: step 102 turns the first stage black and the second blue, yet replace(0) still
		// shows the submission fragment. Step 5 highlights only the last stage.
		if (step == 0) {
			txt_tijiaoziliao.setBackgroundResource(R.drawable.step_start_blue);
			txt_shenheziliao.setBackgroundResource(R.drawable.step_middle_gray);
			txt_zinenghezi.setBackgroundResource(R.drawable.step_middle_gray);
			txt_cheliangshangjia.setBackgroundResource(R.drawable.step_end_gray);
		} else if (step == 1 || step == 101 || step == 102 || step == 103) {
			txt_tijiaoziliao.setBackgroundResource(R.drawable.step_start_black);
			txt_shenheziliao.setBackgroundResource(R.drawable.step_middle_blue);
			txt_zinenghezi.setBackgroundResource(R.drawable.step_middle_gray);
			txt_cheliangshangjia.setBackgroundResource(R.drawable.step_end_gray);

		} else if (step == 2) {
			txt_tijiaoziliao.setBackgroundResource(R.drawable.step_start_black);
			txt_shenheziliao.setBackgroundResource(R.drawable.step_middle_black);
			txt_zinenghezi.setBackgroundResource(R.drawable.step_middle_blue);
			txt_cheliangshangjia.setBackgroundResource(R.drawable.step_end_gray);
		} else {
			txt_tijiaoziliao.setBackgroundResource(R.drawable.step_start_black);
			txt_shenheziliao.setBackgroundResource(R.drawable.step_middle_black);
			txt_zinenghezi.setBackgroundResource(R.drawable.step_middle_black);
			txt_cheliangshangjia.setBackgroundResource(R.drawable.step_end_blue);
		}
	}

	private void initView() {
		tv_middle = (TextView) this.findViewById(R.id.tv_middle);
		img_left = (ImageView) this.findViewById(R.id.img_left);
		txt_tijiaoziliao = (TextView) this.findViewById(R.id.txt_tijiaoziliao);
		txt_shenheziliao = (TextView) this.findViewById(R.id.txt_shenheziliao);
		txt_zinenghezi = (TextView) this.findViewById(R.id.txt_zinenghezi);
		txt_cheliangshangjia = (TextView) this
				.findViewById(R.id.txt_cheliangshangjia);
		img_left.setOnClickListener(this);
		tv_middle.setText(this.getString(R.string.chezu_renzheng));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_left:
			this.finish();
			break;
		}
	}

	/**
	 * The parameter shadows the type field. It only selects the fragment, while the helpers below
	 * put the field's mode value into their bundles. 0 and 1 open Fragment_TiJiaoZiLiao, 2 opens
	 * Fragment_HeZi, and every other value, negatives included, opens Fragment_CheLiangShangJia.
	 */
	private void replace(int type) {
		FragmentManager manager = this.getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		if (type == 0 || type == 1) {
			replaceFragment(manager, transaction);
		} else if (type == 2) {
			anZhuangHezi(manager, transaction);
		} else {
			cheLiangShangJia(manager, transaction);
		}
	}

	/**
	 * 车辆上架
	 */
	private void cheLiangShangJia(FragmentManager manager,
			FragmentTransaction transaction) {
		Fragment_CheLiangShangJia fragment = new Fragment_CheLiangShangJia();
		// The activity is the listener, so a finished upload reaches upLoadSucceed and closes the
		// flow.
		fragment.setListener(this);
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		bundle.putInt("step", step);
		bundle.putString("carid", carid);
		fragment.setArguments(bundle);
		transaction.replace(R.id.fragment, fragment,
				Fragment_CheLiangShangJia.class.getName());
		// Each helper commits its own transaction, replacing whatever fragment R.id.fragment held
		// before.
		transaction.commit();
	}

	private void replaceFragment(FragmentManager manager,
			FragmentTransaction transaction) {
		Fragment_TiJiaoZiLiao fragment = new Fragment_TiJiaoZiLiao();
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		bundle.putInt("step", step);
		bundle.putString("carid", carid);
		fragment.setArguments(bundle);
		fragment.setCallBack(this);
		transaction.replace(R.id.fragment, fragment,
				Fragment_TiJiaoZiLiao.class.getName());
		transaction.commit();
	}

	/**
	 * 安装盒子
	 */
	private void anZhuangHezi(FragmentManager manager,
			FragmentTransaction transaction) {
		Fragment_HeZi fragment = new Fragment_HeZi();
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		// Unlike the other two fragments, Fragment_HeZi gets no step value.
		bundle.putString("carid", carid);
		fragment.setArguments(bundle);
		transaction.replace(R.id.fragment, fragment,
				Fragment_HeZi.class.getName());
		transaction.commit();
	}

	@Override
	public void authSucceed() {
		txt_tijiaoziliao.setBackgroundResource(R.drawable.step_start_black);
		txt_shenheziliao.setBackgroundResource(R.drawable.step_middle_blue);
	}

	@Override
	public void upLoadSucceed() {
		this.finish();
	}

}
