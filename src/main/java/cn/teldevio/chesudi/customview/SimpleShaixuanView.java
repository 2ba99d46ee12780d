/*
 * Shows the pick-up location and the pick-up and return dates and times for one rental scene,
 * reading and writing a Shaixuan record that ZucheSceneManager holds under mSceneId. Tapping the
 * location starts QucheWeizhiActivity2 for a result, and tapping either time opens a
 * DateTimePickerDialog. After each change the record is saved back to the manager, the labels are
 * redrawn from the saved copy by setViews, and the listener is called only when the record's check
 * passes. The host activity must pass its results to handleActivityResult, and setSceneId must be
 * called before any other action.
 */
package cn.teldevio.chesudi.customview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.teldevio.chesudi.ClientApp;
import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.entity.Citys;
import cn.teldevio.chesudi.entity.LBSManager;
import cn.teldevio.chesudi.entity.Shaixuan;
import cn.teldevio.chesudi.entity.ZucheSceneManager;
import cn.teldevio.chesudi.ui.QucheWeizhiActivity2;
import cn.teldevio.chesudi.utils.Utils;
import cn.teldevio.project.utils.DateUtil;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class SimpleShaixuanView extends FrameLayout {

	@ViewInject(R.id.view_simple_shaixuan_zuche_weizhi)
	private TextView mQucheWeizhi;
	@ViewInject(R.id.view_simple_shaixuan_qucheshijian_date)
	private TextView mQucheDate;
	@ViewInject(R.id.view_simple_shaixuan_qucheshijian_time)
	private TextView mQucheTime;
	@ViewInject(R.id.view_simple_shaixuan_huancheshijian_date)
	private TextView mHuancheDate;
	@ViewInject(R.id.view_simple_shaixuan_huancheshijian_time)
	private TextView mHuancheTime;

	private OnSimpleShaixuanChangedListener mListener;

	/**
	 * This is the key into ZucheSceneManager. It stays 0 until setSceneId is called, so any read
	 * or save before then uses scene 0.
	 */
	private int mSceneId;

	/**
	 * Request code given to startActivityForResult. handleActivityResult reads the location extras
	 * only when the code passed in equals this value.
	 */
	public static final int REQUEST_CODE_QUCHE_WEIZHI = 0x1a;

	private static final int TIME_START = 1;
	private static final int TIME_END = 2;

	@OnClick(R.id.view_simple_shaixuan_zuche_weizhi)
	private void QucheWeizhi(View v) {
		// The saved city and address are passed so the picker opens on the current location. The
		// cast below requires the view's context to be an Activity.
		Intent intent = new Intent(getContext(), QucheWeizhiActivity2.class);
		intent.putExtra("mode", 1);
		intent.putExtra("initCity", ZucheSceneManager.getShaixuan(mSceneId).city);
		intent.putExtra("initAddress", ZucheSceneManager.getShaixuan(mSceneId).address);
		((Activity) getContext()).startActivityForResult(intent, REQUEST_CODE_QUCHE_WEIZHI);
	}

	@OnClick(R.id.view_simple_shaixuan_qucheshijian_time)
	private void qucheShijian(View v) {
		// Reports an event through ClientApp before the picker opens. The cast in getApplication
		// also requires an Activity context.
		getApplication().EventTongJIFragment(getContext(), "Home_search_Time1");
		showDateDialog(TIME_START);
	}

	@OnClick(R.id.view_simple_shaixuan_huancheshijian_time)
	private void huancheShijian(View v) {
		getApplication().EventTongJIFragment(getContext(), "Home_search_Time2");
		showDateDialog(TIME_END);
	}

	private ClientApp getApplication() {
		return (ClientApp) ((Activity) getContext()).getApplication();
	}

	public void showDateDialog(final int type) {
		// 在此设置日期时间选择对话框的初始值
		Shaixuan shaixuan = ZucheSceneManager.getShaixuan(mSceneId);
		DateTimePickerDialog dialog;

		// An empty stored time opens the picker at a default from Utils. Otherwise the stored
		// string is parsed back into a date.
		if (type == TIME_START) {
			if (Utils.isBlankString(shaixuan.starttime)) {
				dialog = new DateTimePickerDialog(getContext(), Utils.get50hoursLater());
			} else {
				dialog = new DateTimePickerDialog(getContext(), DateUtil.getStringToDate(shaixuan.starttime,
						"yyyy-M-dd HH:mm:ss"));
			}
		} else {
			if (Utils.isBlankString(shaixuan.endtime)) {
				dialog = new DateTimePickerDialog(getContext(), Utils.get74hoursLater());
			} else {
				dialog = new DateTimePickerDialog(getContext(), DateUtil.getStringToDate(shaixuan.endtime,
						"yyyy-MM-dd HH:mm:ss"));
			}
		}

		// 设置日期时间选择对话框的设置监听器
		dialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {

			@Override
			public void OnDateTimeSet(AlertDialog dialog, long date) {

				if (type == TIME_START) {
					// A new pick-up time clears the return time, so a return time chosen against
					// the old start is not kept.
					shaixuan.starttime = Utils.getStringDate2(date);
					shaixuan.endtime = null;
				} else {
					shaixuan.endtime = Utils.getStringDate2(date);
				}
				// Saving before setViews matters because setViews rereads the record from the
				// manager rather than using this local copy.
				ZucheSceneManager.saveShaixuan(mSceneId, shaixuan);
				setViews();
				// A selection that fails check is still saved and shown, but the listener is not
				// told about it.
				if (shaixuan.check(getContext()) && mListener != null) {
					mListener.onSimpleShaixuanChanged();
				}
			}
		});
		dialog.show();
	}

	public SimpleShaixuanView(Context context) {
		super(context);
		init(context);
	}

	public SimpleShaixuanView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_simple_shaixuan, this);

		ViewUtils.inject(this, getRootView());
	}

	/**
	 * 应该首先设定场景ID，后面的其他动作都是基于这个场景ID的
	 * 
	 * @param sceneId
	 */
	public void setSceneId(int sceneId) {
		// Assigning the id refreshes every label at once from that scene's stored record.
		mSceneId = sceneId;
		setViews();
	}

	/**
	 * 根据 ZucheSceneManager.getShaixuan(mSceneId) 来设定各个空间上的显示
	 */
	private void setViews() {
		Shaixuan shaixuan = ZucheSceneManager.getShaixuan(mSceneId);
		LogUtils.v("设置SimpleShaixuanView获得的租车场景是：" + mSceneId + "，对应的筛选条件是："
				+ new Gson().toJson(shaixuan));
		mQucheWeizhi.setText(shaixuan.address);

		mQucheDate.setText(shaixuan.getQucheDate());
		mQucheTime.setText(shaixuan.getQucheTime());
		mHuancheDate.setText(shaixuan.getHuancheDate());
		mHuancheTime.setText(shaixuan.getHuancheTime());
	}

	/**
	 * 处理Activity的onActivityResult方法
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		Shaixuan temp = ZucheSceneManager.getShaixuan(mSceneId);
		switch (requestCode) {
			case REQUEST_CODE_QUCHE_WEIZHI:
				// A null intent skips the field updates, but the record below is still re-saved
				// and the listener may still fire.
				if (data == null) {
					break;
				}
				temp.address = data.getStringExtra("address");
				temp.lng = data.getStringExtra("lng");
				temp.lat = data.getStringExtra("lat");
				temp.city = data.getStringExtra("city");
				//获取城市ID
				if (Utils.isNonEmptyList(LBSManager.getCityList())) {
					// Names are matched ignoring case. The loop has no break, so the last matching
					// entry sets cityId, and with no match cityId keeps its previous value.
					for (Citys c : LBSManager.getCityList()) {
						if (temp.city.equalsIgnoreCase(c.getCityName())) {
							temp.cityId = c.getCityID();
						}
					}
				}
				break;
			default:
				break;
		}
		// This runs for every request code, so results from other requests also re-save, refresh
		// the labels and may notify the listener.
		ZucheSceneManager.saveShaixuan(mSceneId, temp);
		setViews();
		if (ZucheSceneManager.getShaixuan(mSceneId).check(getContext()) && mListener != null) {
			mListener.onSimpleShaixuanChanged();
		}
	}

	public void setOnSimpleShaixuanChangedListener(OnSimpleShaixuanChangedListener listener) {
		mListener = listener;
	}

	public interface OnSimpleShaixuanChangedListener {
		void onSimpleShaixuanChanged();
	}
}
