/*
 * Shows a renter's cancelled order. onCreateView inflates the layout only when the "order"
 * argument has an order id, and onActivityCreated binds and fills the views only if that layout
 * exists. setData writes the rental period, duration, rent, insurance and their sum, then picks
 * payment and refund texts from the request type and payment state, and shows the renter's cancel
 * reason when present. Clicks open an insurance terms page, return to the main screen to find
 * another car, or start a customer-service call using numbers held by the application object.
 */
package cn.teldevio.chesudi.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.teldevio.chesudi.ClientApp;
import cn.teldevio.chesudi.ParentFragment;
import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.entity.OrderDetail;
import cn.teldevio.chesudi.utils.Utils;
import cn.teldevio.project.utils.DateUtil;
import cn.teldevio.project.utils.StringUtils;
import cn.teldevio.project.utils.UHelper;

import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 租客取消订单后 处理界面
 */
public class Fragment_ZK_OrderCancel extends ParentFragment implements
		View.OnClickListener {
	
	private View mContentView;
	private OrderDetail orderDetail;
	private TextView tv_usecar_time;
	private TextView tv_zuqi;
	private TextView tv_zujin_per;
	private TextView tv_zujin;
	private TextView tv_tishi;
	private TextView tv_insurance;
	private TextView tv_zujin_total;
	private TextView tv_yi_zhifu;
	private TextView tv_who_cancle_authfail;
	private View tv_who_cancle_authfail_parent;
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		orderDetail = (OrderDetail) getArguments().getSerializable("order");
		if (orderDetail!=null&&!StringUtils.isEmpty(orderDetail.getOrderId())) {
			mContentView = inflater.inflate(R.layout.zk_order_cancel, null);
			return mContentView;
		}
		// Returning null leaves the fragment without a view; onActivityCreated checks
		// mContentView, so nothing is bound in that case.
		return null;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 订单无效时没有界面
		if (mContentView != null) {
			initView();
		}
	}

	private Button btn_find_car;
	private LinearLayout llo_zujin_lianxikefu;
	private TextView tv_zerenxian;

	private void initView() {
		tv_usecar_time = (TextView) mContentView
				.findViewById(R.id.tv_usecar_time);
		tv_zuqi = (TextView) mContentView.findViewById(R.id.tv_zuqi);
		tv_zujin_per = (TextView) mContentView.findViewById(R.id.tv_zujin_per);
		tv_zujin = (TextView) mContentView.findViewById(R.id.tv_zujin);
		tv_tishi = (TextView) mContentView.findViewById(R.id.tv_tishi);
		tv_insurance = (TextView) mContentView.findViewById(R.id.tv_insurance);
		tv_zujin_total = (TextView) mContentView
				.findViewById(R.id.tv_zujin_total);
		tv_yi_zhifu = (TextView) mContentView.findViewById(R.id.tv_yi_zhifu);
		tv_who_cancle_authfail = (TextView)mContentView.findViewById(R.id.tv_who_cancel_authfail);
		tv_who_cancle_authfail_parent=mContentView.findViewById(R.id.tv_who_cancel_authfail_parent);
		btn_find_car = (Button) mContentView.findViewById(R.id.btn_find_car);
		llo_zujin_lianxikefu = (LinearLayout) mContentView
				.findViewById(R.id.llo_zujin_lianxikefu);
		tv_zerenxian = (TextView) mContentView.findViewById(R.id.tv_zerenxian);
		tv_zerenxian.setOnClickListener(this);
		btn_find_car.setOnClickListener(this);
		llo_zujin_lianxikefu.setOnClickListener(this);
		setData();
	}

	private void setData() {
		tv_usecar_time.setText(getString(R.string.usecar)+DateUtil.dateChageFormat(orderDetail.getOrderStartTime()) + "至"
				+ DateUtil.dateChageFormat(orderDetail.getOrderEndTime()));
		// The map holds "day", "hour" and "min" values as Long; zero or absent parts are left out,
		// so 1 day, 0 hours and 30 minutes reads 1天30分钟.
		HashMap<String, Object> map = DateUtil.timeDifference(
				orderDetail.getOrderStartTime(), orderDetail.getOrderEndTime());
		StringBuffer buffer = new StringBuffer();
		if (map.containsKey("day")) {
			long day = (Long) map.get("day");
			if (day > 0) {
				buffer.append(String.valueOf(day) + "天");
			}
		}
		if (map.containsKey("hour")) {
			long hour = (Long) map.get("hour");
			if (hour > 0) {
				buffer.append(String.valueOf(hour) + "小时");
			}
		}
		if (map.containsKey("min")) {
			long min = (Long) map.get("min");
			if (min > 0) {
				buffer.append(String.valueOf(min) + "分钟");
			}
		}
		tv_zuqi.setText(getString(R.string.zuqi) + buffer.toString());
		tv_zujin_per.setText("￥"+orderDetail.getRentMoney().getRentTypePrice() + "/天");
		tv_zujin.setText("￥"+orderDetail.getRentMoney().getTotalMoney());
		tv_insurance.setText("￥"+orderDetail.getInsurance());
		// Rent total and insurance arrive as strings and are parsed here; for example 300 and 25.5
		// sum to 325.5, shown as ￥325.50. A non-numeric string throws.
		double total = Double.valueOf(orderDetail.getRentMoney().getTotalMoney())+ Double.valueOf(orderDetail.getInsurance());
		tv_zujin_total.setText("￥"+String.format("%.2f",total));
		// Request type 1 shows what was paid. payLog 0 hides both texts, 1 lists rent plus
		// insurance with the 24-hour refund hint, and any other value also lists the deposit.
		if (orderDetail.getRequestType() == 1) {
			String deposit = orderDetail.getRentMoney().getDepositMoney();
			double dep = 0.0;
			// An empty deposit string counts as 0.0 and is not parsed.
			if(!StringUtils.isEmpty(deposit)){
				dep = Double.valueOf(deposit);
			}
			double t_dep = dep;
			
			if (orderDetail.getPayLog() == 0) {
				tv_yi_zhifu.setVisibility(View.GONE);
				tv_tishi.setVisibility(View.GONE);
			} else if (orderDetail.getPayLog() == 1) {

				tv_yi_zhifu.setText("已支付租金和保险￥" +String.format("%.2f",total));
				tv_tishi.setText(getString(R.string.money_back_24_hour));
			} else {
				tv_yi_zhifu.setText("已支付租金和保险￥"
						+ String.format("%.2f",total) + ",押金￥"
						+ t_dep);
			}
		} else {
			// Other request types never show the paid line. With payLog 1 the hint states the paid
			// amount, the breach fee withheld and the return of the rest; other payLog values
			// leave the hint as the layout sets it.
			tv_yi_zhifu.setVisibility(View.GONE);
			if (orderDetail.getPayLog() == 0) {
				tv_tishi.setVisibility(View.GONE);
			} else if (orderDetail.getPayLog() == 1) {
				tv_tishi.setVisibility(View.VISIBLE);
				tv_tishi.setText(getString(R.string.yifu_zujin_rmb)
						+ String.format("%.2f",total)
						+ getString(R.string.kouchu_weiyuejin)
						+ orderDetail.getUserBreachMoney()
						+ getString(R.string.shengyu_24_fanhui_cocar_zhanghu));
			}
		}
		String reason = orderDetail.getCancelReason().getRenter();
		// The reason row is only ever made visible here, so an empty reason leaves it as laid out.
		if(!TextUtils.isEmpty(reason)){
			tv_who_cancle_authfail.setText(reason);
			tv_who_cancle_authfail_parent.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_zerenxian:
			// Opens the insurance terms page in the app's web view screen, with its title taken
			// from a string resource.
			Intent intent = new Intent(getActivity(),WebViewAcitivity.class);
			intent.putExtra("url", "http://help.rental-service.example/app/bx.html");
			intent.putExtra("title",getString(R.string.cocar_zuche_xian));
			startActivity(intent);
			break;
		case R.id.btn_find_car:
			Intent mintent = new Intent(getActivity(), MainActivity.class);
			// MainActivity reads the "type" extra, and this button always sends 10.
			mintent.putExtra("type",10);
			startActivity(mintent);
			break;
		case R.id.llo_zujin_lianxikefu:
			lianXiKeFu();
			break;
		default:
			break;
		}

	}
	private void lianXiKeFu() {
		String str = ((ClientApp)getActivity().getApplication()).getKeFuNum();
		// The stored value is JSON text with a "tel" array; an empty value or the literal string
		// "null" counts as no number and shows a toast instead.
		if(!StringUtils.isEmpty(str)&&! "null".equals(str)){
			LogUtils.i("解析出电话号码 == "+str);
			try {
				JSONObject json = new JSONObject(str);
				JSONArray json_a = json.getJSONArray("tel");
				// An empty array does nothing, a single number goes straight to the call prompt,
				// and several numbers are offered in a list dialog.
				if(json_a!=null&&json_a.length()!=0){
					final ArrayList<String> list = new ArrayList<String>();
					for(int i = 0;i<json_a.length();i++){
						list.add(json_a.getString(i));
					}
					if(list!=null&&list.size()==1){
						contactKeFu(list.get(0));
					}else{
						final Dialog dialog = new Dialog(getActivity(),R.style.MyDialogStyle_an);
						View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_item_list, null);
						dialog.setContentView(view);
						ListView listView = (ListView) view.findViewById(R.id.list);
						listView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.simple_text, list));
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							
							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								// Choosing an entry opens the call prompt for that number and
								// closes the list; list is final so this listener can read it.
								contactKeFu(list.get(position));
								
								dialog.dismiss();
								
							}
						});
						dialog.show();
					}
				}
			} catch (JSONException e) {
				// Malformed JSON is only printed, so the user gets no toast in that case.
				e.printStackTrace();
			}
		}else{
			UHelper.showToast(getActivity(),R.string.kefu_bukeyong);
		}
	}
	
	private void contactKeFu(String num){
		// Every call path goes through this confirm dialog, so no number is dialed directly.
		Utils.showTelConfirmDialog(getActivity(), num);
	}
}
