/*
 * Renders an owner's list of rental invitations. build replaces the rows, and getView fills a
 * recycled item_chezhu_yaoyue row from each ChezhuYaoyue, reading its XiaoXiList, XiaoXi message,
 * CarInfo and Renter. The row's state picks one of two looks: a pending look with accept and
 * reject buttons, or an expired look with a status text and a delete button. Taps on contact,
 * accept, reject and delete go to the OnChezhuYaoyueAdapterListener given at construction, each
 * with that row's XiaoXiList, so the list's owner carries out the action.
 */
package cn.teldevio.chesudi.adapter;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teldevio.chesudi.ClientApp;
import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.bitmaploader.BitmapHelper;
import cn.teldevio.chesudi.customview.CircleImageView;
import cn.teldevio.chesudi.entity.CarInfo;
import cn.teldevio.chesudi.entity.ChezhuYaoyue;
import cn.teldevio.chesudi.entity.Renter;
import cn.teldevio.chesudi.entity.XiaoXi;
import cn.teldevio.chesudi.entity.XiaoXiList;
import cn.teldevio.chesudi.ui.ReasonActivity;
import cn.teldevio.chesudi.utils.OrderUtils;
import cn.teldevio.chesudi.utils.Utils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 车主订单邀约列表适配器
 */
public class ChezhuYaoyueAdapter extends BaseAdapter {
	Fragment mParent;

	private final LayoutInflater mInflater = LayoutInflater.from(ClientApp.sContext);

	OnChezhuYaoyueAdapterListener mAdapterListener;

	/**
	 * The adapter owns this list; build clears and refills it instead of keeping the caller's
	 * list, so later changes to that list do not reach the adapter until build is called again.
	 */
	private List<ChezhuYaoyue> mList = new ArrayList<ChezhuYaoyue>();

	public ChezhuYaoyueAdapter(Fragment parent, OnChezhuYaoyueAdapterListener adapterListener) {
		mParent = parent;
		mAdapterListener = adapterListener;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 生成
	 * 
	 * @param list
	 */
	public void build(List<ChezhuYaoyue> list) {
		mList.clear();
		if (!Utils.isEmptyList(list)) {
			mList.addAll(list);
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A reused row carries its ViewHolder as its tag. A new row is inflated without attaching
		// it to parent, and its holder is built once and stored, so later reuse skips the view
		// lookups.
		ViewHolder holder;
		if (null != view) {
			holder = (ViewHolder) view.getTag();
		} else {
			view = mInflater.inflate(R.layout.item_chezhu_yaoyue, parent, false);
			holder = new ViewHolder(view);
			view.setTag(holder);
		}
		// 状态(0:未处理, 1:已失效（已拒绝或过期）)
		int state = mList.get(position).getState();
		final XiaoXiList msgWithType = mList.get(position).getMsgWithType();
		final XiaoXi msg = msgWithType.getXi();
		final CarInfo car = msg.getInfo();
		final Renter renter = msg.getRenter();
		int status = msg.getStatus();
		int type = msgWithType.getType();
		String startTime = msg.getStartTime();
		String endTime = msg.getEndTime();
		// Both time lines are filled only when start and end are both non-blank. getTenacy2
		// supplies day, hour and min entries; for example 1, 3 and 30 give 租期：1天3小时30分.
		if (Utils.isNonBlankString(startTime) && Utils.isNonBlankString(endTime)) {
			holder.yongcheShijian.setText("用车时间：" + OrderUtils.getTenacy(startTime, endTime));
			HashMap<String, Object> ent = OrderUtils.getTenacy2(startTime, endTime);
			if (ent != null) {
				StringBuffer sb = new StringBuffer();
				sb.append("租期：").append(ent.get("day")).append("天").append(ent.get("hour")).append("小时")
						.append(ent.get("min")).append("分");
				holder.zuqi.setText(sb.toString());
			}
		}
		// The rent is parsed as a double and cast to int, which drops the fraction, so "199.9" is
		// shown as 199.
		double totalRate = Double.parseDouble(msg.getRentMoney());
		holder.zujin.setText((int)totalRate + "");
		StringBuffer sb = new StringBuffer();
		sb.append("车牌号：" + car.getCarPlateNo());
		// A rent reason that is not an integer is printed and treated as 0 before
		// ReasonActivity.getReason maps it to text. A reason text equal to 其他 is left out, leaving
		// only the plate number on the line.
		int tempi = 0;
		try {
			tempi = Integer.parseInt(msg.getRentReason());
		} catch (NumberFormatException e1) {
			e1.printStackTrace();
		}
		String reason = ReasonActivity.getReason(tempi);
		if (!reason.equals("其他")) {
			sb.append("   租车原因：" + reason);
		}
		holder.plateNumberAndReason.setText(sb.toString());
		holder.jiaocheDidian.setText("交车地点：" + msg.getAddress());
		BitmapHelper.getBaseBitmapUtils().display(holder.zukeAvatar, renter.getHeadUrl());
		// With zero or negative driving years the label is INVISIBLE rather than GONE, so it keeps
		// its space in the row.
		if (renter.getCarAge() <= 0) {
			holder.zukeJialing.setVisibility(View.INVISIBLE);
			holder.zukeJialing.setText(renter.getCarAge() + "年驾龄");
		} else {
			holder.zukeJialing.setText(renter.getCarAge() + "年驾龄");
			holder.zukeJialing.setVisibility(View.VISIBLE);
		}
		holder.zukeName.setText(renter.getInitiateName());
		// Levels 1 and 2 get their own badges; every other value, including 0 or negative ones,
		// falls to the dengjigao badge.
		switch (renter.getLevel().getLevel()) {
		case 1:
			holder.zukeLevel.setImageResource(R.drawable.dengjidi);
			break;
		case 2:

			holder.zukeLevel.setImageResource(R.drawable.dengjizhong);
			break;
		default:

			holder.zukeLevel.setImageResource(R.drawable.dengjigao);
			break;
		}
		if (0 == state) {
			holder.headerLayout.setBackgroundColor(ClientApp.sContext.getResources().getColor(
					R.color.item_yaoyue_header_daichuli));
			holder.jieshou.setVisibility(View.VISIBLE);
			holder.jujue.setVisibility(View.VISIBLE);
			holder.statusTag.setVisibility(View.GONE);
			holder.statusText.setVisibility(View.GONE);
			holder.delete.setVisibility(View.GONE);
		} else if (1 == state) {
			holder.headerLayout.setBackgroundColor(ClientApp.sContext.getResources().getColor(
					R.color.item_yaoyue_header_yishixiao));
			holder.jieshou.setVisibility(View.GONE);
			holder.jujue.setVisibility(View.GONE);
			holder.statusTag.setVisibility(View.GONE);
			// 2:已拒绝租客;6:租客已选其他车辆;3、4、9:邀约过期
			if (status == 2 || status == 6) {
				holder.statusTag.setImageResource(R.drawable.yijujue);
			} else if (status == 3 || status == 4 || status == 9) {
				holder.statusTag.setImageResource(R.drawable.yaoyueguoqi);
			}
			holder.statusText.setVisibility(View.VISIBLE);
			if (status == 2) {
				holder.statusText.setText("已拒绝租客");
			}
			if (status == 6) {
				holder.statusText.setText("租客已选其他车辆");
			}
			if (status == 3 || status == 4 || status == 9) {
				holder.statusText.setText("邀约过期");
			}
			holder.delete.setVisibility(View.VISIBLE);
		}
		// Listeners are set on every bind, not only at inflation, because rows are recycled and
		// each closure must capture the msgWithType of the position now shown. A null listener
		// makes the taps do nothing.
		holder.lianxiZuke.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (null != mAdapterListener) {
					mAdapterListener.lianxiZuke(msgWithType);
				}
			}
		});
		holder.jieshou.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (null != mAdapterListener) {
					mAdapterListener.jieshou(msgWithType);
				}
			}
		});
		holder.jujue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (null != mAdapterListener) {
					mAdapterListener.jujue(msgWithType);
				}
			}
		});
		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (null != mAdapterListener) {
					mAdapterListener.delete(msgWithType);
				}
			}
		});
		return view;
	}

	static class ViewHolder {
		/**
		 * 头部布局
		 */
		@ViewInject(value = R.id.item_chezhu_yaoyue_header_layout)
		LinearLayout headerLayout;
		@ViewInject(value = R.id.item_chezhu_yaoyue_yongche_shijian)
		TextView yongcheShijian;
		@ViewInject(value = R.id.item_chezhu_yaoyue_zuqi)
		TextView zuqi;
		@ViewInject(value = R.id.item_chezhu_yaoyue_zujin)
		TextView zujin;
		@ViewInject(value = R.id.item_chezhu_yaoyue_status_tag)
		ImageView statusTag;
		@ViewInject(value = R.id.item_chezhu_yaoyue_status_text)
		TextView statusText;
		@ViewInject(value = R.id.item_chezhu_yaoyue_delete)
		ImageView delete;
		@ViewInject(value = R.id.item_chezhu_yaoyue_plate_number_and_reason)
		TextView plateNumberAndReason;
		@ViewInject(value = R.id.item_chezhu_yaoyue_jiaoche_didian)
		TextView jiaocheDidian;
		@ViewInject(value = R.id.item_chezhu_yaoyue_zuke_avatar)
		CircleImageView zukeAvatar;
		@ViewInject(value = R.id.item_chezhu_yaoyue_zuke_jialing)
		TextView zukeJialing;
		@ViewInject(value = R.id.item_chezhu_yaoyue_zuke_name)
		TextView zukeName;
		@ViewInject(value = R.id.item_chezhu_yaoyue_zuke_level)
		ImageView zukeLevel;
		@ViewInject(value = R.id.item_chezhu_yaoyue_lianxi_zuke)
		ImageView lianxiZuke;
		@ViewInject(value = R.id.item_chezhu_yaoyue_jieshou)
		ImageView jieshou;
		@ViewInject(value = R.id.item_chezhu_yaoyue_jujue)
		ImageView jujue;

		ViewHolder(View view) {
			ViewUtils.inject(this, view);
		}
	}

	/**
	 * Callbacks for the four row buttons; each receives the XiaoXiList read from the tapped row's
	 * ChezhuYaoyue.
	 */
	public interface OnChezhuYaoyueAdapterListener {
		void lianxiZuke(XiaoXiList item);

		void jieshou(XiaoXiList item);

		void jujue(XiaoXiList item);

		void delete(XiaoXiList item);
	}
}
