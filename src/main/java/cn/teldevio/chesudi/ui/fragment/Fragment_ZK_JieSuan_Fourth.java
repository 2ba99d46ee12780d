/*
 * Shows the fee and deposit breakdown of a finished rental for the order passed under
 * "orderdetail". onCreateView inflates the layout, then initView looks up the views and wires the
 * clicks, and only after that does setda fill in the fuel, mileage, rent and deposit amounts and
 * call showWeizhangTitle, since both depend on the looked-up views. The traffic-violation section
 * and the returned-deposit row both depend on the current user's violation-account switch, read
 * from SessionManager. Tapping a help label opens WebViewAcitivity with a page and a title, and
 * tapping the fuel-level text opens the car-condition photos.
 */
package cn.teldevio.chesudi.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.teldevio.chesudi.ParentFragment;
import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.entity.OrderDetail;
import cn.teldevio.chesudi.ui.CheKuangPhotoView;
import cn.teldevio.chesudi.ui.WebViewAcitivity;
import cn.teldevio.project.utils.DecimalUtils;
import cn.teldevio.project.utils.UHelper;

/**
 * 还车完成
 * 
 * 
 */
public class Fragment_ZK_JieSuan_Fourth extends ParentFragment implements
		View.OnClickListener {

	private View mContentView;
	private OrderDetail orderDetail;
	private TextView tv_total;
	private TextView tv_pay_yajin;
	private TextView tv_tuihuan_yajin;
	private TextView tv_yifu_weizhang_yajin;
	private TextView tv_tuihuan_weizhang_yajin;
	private TextView tv_chaochu, tv_chaochu_money;
	private TextView tv_youhao_km;
	private TextView tv_youwei;
	private TextView tv_youfei;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContentView = LayoutInflater.from(getActivity()).inflate(
				R.layout.zk_jiesuan_fourth, null);

		// Returning null here skips initView and setda, both of which need a non-null orderDetail.
		orderDetail = (OrderDetail) getArguments().getSerializable("orderdetail");

		if (orderDetail == null) {
			UHelper.showToast(getActivity(), R.string.order_bucunzai);
			return null;
		}
		initView();
		setda();
		return mContentView;
	}

	private void initView() {
		tv_chaochu = (TextView) mContentView.findViewById(R.id.tv_chaochu);
		tv_total = (TextView) mContentView.findViewById(R.id.tv_total);
		tv_pay_yajin = (TextView) mContentView.findViewById(R.id.tv_pay_yajin);
		tv_tuihuan_yajin = (TextView) mContentView
				.findViewById(R.id.tv_tuihuan_yajin);
		tv_yifu_weizhang_yajin = (TextView) mContentView
				.findViewById(R.id.tv_yifu_weizhang_yajin);
		tv_tuihuan_weizhang_yajin = (TextView) mContentView
				.findViewById(R.id.tv_tuihuan_weizhang_yajin);
		tv_youhao_km = (TextView) mContentView.findViewById(R.id.tv_youhao_km);
		tv_youwei = (TextView) mContentView.findViewById(R.id.tv_youwei);
		tv_youfei = (TextView) mContentView.findViewById(R.id.tv_youfei);
		tv_chaochu = (TextView) mContentView.findViewById(R.id.tv_chaochu);
		tv_chaochu_money = (TextView) mContentView
				.findViewById(R.id.tv_chaochu_money);

		weizhangMsg = (TextView) mContentView.findViewById(R.id.tv_weizhang_msg);
		itemVal1 = (TextView) mContentView.findViewById(R.id.item_1_val);
		itemVal2 = (TextView) mContentView.findViewById(R.id.item_2_val);
		itemVal3 = (TextView) mContentView.findViewById(R.id.item_3_val);
		itemVal4 = (TextView) mContentView.findViewById(R.id.item_4_val);
		mContentView.findViewById(R.id.item_1_name).setOnClickListener(this);
		mContentView.findViewById(R.id.item_2_name).setOnClickListener(this);
		mContentView.findViewById(R.id.item_3_name).setOnClickListener(this);
		titleParent = mContentView.findViewById(R.id.title_parent);
		itemParent1 = mContentView.findViewById(R.id.item_1_parent);
		itemParent2 = mContentView.findViewById(R.id.item_2_parent);
		itemParent3 = mContentView.findViewById(R.id.item_3_parent);
		itemParent4 = mContentView.findViewById(R.id.item_4_parent);

		// Opens the car-condition photos for this order, the same screen as the parent fragment's
		// photo button.
		tv_youwei.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						CheKuangPhotoView.class);
				intent.putExtra("orderId", orderDetail.getOrderId());
				startActivity(intent);
			}
		});

		tv_chaochu.setOnClickListener(this);

	}

	/**
	 * Every amount gets the currency sign and is shown as the order returns it, except the paid
	 * violation deposit, which is computed here.
	 */
	private void setda() {

		// Fuel way 1 shows the fixed text, the fuel-level link and a fee of 0.00. Any other value
		// shows the price per km times the driven distance plus the order's fuel fee; e.g. price
		// 0.8 and distance 120 read as 0.8, the per-km text, x120, then the km text.
		if (orderDetail.getPertorlWay() == 1) {
			tv_youhao_km.setText(getString(R.string.yuan_youwei_huanche));
			tv_youwei.setVisibility(View.VISIBLE);
			tv_youfei.setText("￥0.00");
		} else {
			tv_youwei.setVisibility(View.GONE);
			tv_youhao_km.setText(orderDetail.getPetrolPrice()
					+ getString(R.string.yuan_per_km) + "x"
					+ orderDetail.getDriveDistance() + getString(R.string.km));
			tv_youfei.setText("￥" + orderDetail.getPetrolMoney());
		}
		tv_chaochu.setText(getString(R.string.chaochu)
				+ orderDetail.getDistance() + getString(R.string.km));
		tv_chaochu_money.setText("￥" + orderDetail.getDistanceMoney());
		tv_total.setText("￥" + orderDetail.getRentMoney().getTotalMoney());
		tv_pay_yajin.setText("￥" + orderDetail.getRentMoney().getDepositMoney());
		tv_tuihuan_yajin.setText("￥" + orderDetail.getReturnTotalMoney());
		// 已付的违章账户
		double p1 = Double.parseDouble(orderDetail.getRentMoney()
				.getDepositMoney());
		Double p2 = DecimalUtils.sub(p1, orderDetail.getRentMoney()
				.getOrderDepositMoney());
		tv_yifu_weizhang_yajin.setText("￥" + String.format("%.2f", p2));
		tv_tuihuan_weizhang_yajin.setText("￥"
				+ orderDetail.getReturnDepositMoney());

		// 开关关 押金退还合并显示
		boolean weizhangAccountEnable = SessionManager.getInstance().getUser()
				.isWeizhangAccountEnable();
		// When the switch is on, the returned-deposit row is hidden; when it is off, the row keeps
		// the visibility the layout gives it.
		if (weizhangAccountEnable) {
			View returnParent = mContentView
					.findViewById(R.id.returned_depositmoney_parent);
			returnParent.setVisibility(View.GONE);

		}

		showWeizhangTitle();
	}

	// 违章处理
	private View titleParent;
	private TextView weizhangMsg;
	private TextView itemVal1, itemVal2, itemVal3, itemVal4;
	private View itemParent1, itemParent2, itemParent3, itemParent4;

	// 订单完成时的违章金额展示
	private void showWeizhangTitle() {

		boolean weizhangAccountEnable = SessionManager.getInstance().getUser()
				.isWeizhangAccountEnable();
		boolean isFrozen = orderDetail.getViolation().isFrozen;
		boolean violation = orderDetail.getViolation().isWeiZhang();
		Log.d("", "dev status->开关" + weizhangAccountEnable + "," + "冻结"
				+ isFrozen + ",违章" + violation);

		String wuweizhang = "恭喜您此次租车无违章！";
		String weizhang = "有违章，违章已处理完毕！";

		// 开关开
		if (weizhangAccountEnable) {
			// Items 1 to 3 are only ever hidden here, so when shown they rely on the layout's own
			// visibility; this holds because every onCreateView inflates the view anew.
			titleParent.setVisibility(View.VISIBLE);

			// 无违章
			if (!violation) {
				itemParent2.setVisibility(View.GONE);
				itemParent3.setVisibility(View.GONE);

				weizhangMsg.setText(wuweizhang);
				itemVal1.setText(getString(R.string.rmb)
						+ orderDetail.getViolation().getMoney());
				itemVal4.setText(getString(R.string.rmb)
						+ orderDetail.getViolation().getMoney());

				if (!isFrozen) {
					itemParent4.setVisibility(View.VISIBLE);
				} else {
					itemParent4.setVisibility(View.GONE);
				}

			} else {

				weizhangMsg.setText(weizhang);
				itemParent1.setVisibility(View.GONE);
				itemVal2.setText(getString(R.string.rmb)
						+ orderDetail.getViolation().getViolationAccount());
				itemVal3.setText(getString(R.string.rmb)
						+ orderDetail.getViolation().getMoney());
				itemVal4.setText(getString(R.string.rmb)
						+ orderDetail.getViolation().getMoney());

				// 未冻结显示未退还，冻结不显示
				if (!isFrozen) {
					itemParent4.setVisibility(View.VISIBLE);
				} else {
					itemParent4.setVisibility(View.GONE);
				}

			}

		} else {
			titleParent.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Items 1 and 3 share the balance help page, item 2 opens the estimated-deduction page,
		// and the excess-mileage text opens the mileage-charge explanation; the web view's heading
		// comes from the "title" extra.
		switch (v.getId()) {
		case R.id.item_1_name:
		case R.id.item_3_name:
			Intent pre = new Intent(getActivity(), WebViewAcitivity.class);
			pre.putExtra("url", "http://help.carrental.example/app/wzzhye.html");
			pre.putExtra("title", "违章账户余额");
			startActivity(pre);
			break;
		case R.id.item_2_name:
			Intent pre2 = new Intent(getActivity(), WebViewAcitivity.class);
			pre2.putExtra("url", "http://help.carrental.example/app/ygwzkf.html");
			pre2.putExtra("title", "预估违章扣费");
			startActivity(pre2);
			break;
		case R.id.tv_chaochu:

			Intent intent2 = new Intent(getActivity(), WebViewAcitivity.class);
			intent2.putExtra("url", "http://help.carrental.example/app/clcf.html");
			intent2.putExtra("title", getString(R.string.chaochu_licheng_shuoming));
			startActivity(intent2);
			break;

		default:
			break;
		}
	}
}
