/*
 * Shows the renter's settlement fees without any violation deposit, in a detail section the user
 * can collapse and expand. onCreateView inflates the layout and reads the "orderdetail" argument,
 * then initView binds the views and calls setData itself, so the data is filled only after every
 * view is bound. isZhanKai records whether the detail section is expanded, and onClick flips it
 * along with the section's visibility and the arrow icon.
 */
package cn.teldevio.chesudi.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teldevio.chesudi.ParentFragment;
import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.entity.OrderDetail;

/**租客 结算 费用信息*/
public class Fragment_ZK_JieSuan_Second extends ParentFragment implements View.OnClickListener{

	private View mContentView;
	private TextView tv_chaochu;
	private TextView tv_youhao_price;
	private TextView tv_youfei;
	private TextView tv_chaochu_money;
	private ImageView img_mingxi;
	private TextView tv_order_yajin;
	/**
	 * True means the detail section is shown; it starts true, so the first tap collapses it, and
	 * it must stay in step with llo_mingxi's visibility.
	 */
	private boolean isZhanKai=true;
	private LinearLayout llo_mingxi;
	private LinearLayout llo_zhankai;
	private TextView tv_total;
	private OrderDetail orderDetail;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContentView = LayoutInflater.from(getActivity()).inflate(R.layout.zk_jiesuan_second, null);
		orderDetail = (OrderDetail)getArguments().getSerializable("orderdetail");
		// A missing order means no view is returned and initView never runs.
		if(orderDetail == null) return null;
		initView();
		return mContentView;
	}
	private void initView() {
		llo_mingxi = (LinearLayout)mContentView.findViewById(R.id.llo_mingxi);
		llo_zhankai = (LinearLayout)mContentView.findViewById(R.id.llo_zhankai);
		img_mingxi = (ImageView)mContentView.findViewById(R.id.img_mingxi);
		
		tv_chaochu = (TextView)mContentView.findViewById(R.id.tv_chaochu);
		tv_youhao_price = (TextView)mContentView.findViewById(R.id.tv_youhao_price);
		tv_youfei = (TextView)mContentView.findViewById(R.id.tv_youfei);
		tv_chaochu_money = (TextView)mContentView.findViewById(R.id.tv_chaochu_money);
		tv_order_yajin = (TextView)mContentView.findViewById(R.id.tv_order_yajin);
		tv_total = (TextView)mContentView.findViewById(R.id.tv_total);
		
		llo_zhankai.setOnClickListener(this);
		// Called here rather than in onCreateView, so it always follows the findViewById lookups
		// above.
		setData();
	}
	public void setData(){
		tv_chaochu.setText(getString(R.string.chaochu)+orderDetail.getDistance()+getString(R.string.km));
		tv_youhao_price.setText(orderDetail.getPetrolPrice()+getString(R.string.yuan_per_km)+"*"+orderDetail.getDriveDistance()+getString(R.string.km));
		tv_youfei.setText(getString(R.string.rmb)+orderDetail.getPetrolMoney());
		tv_chaochu_money.setText(getString(R.string.rmb)+orderDetail.getDistanceMoney());
		// This row shows getDepositMoney, whereas the other two settlement fragments fill the same
		// row from getReturnTotalMoney.
		tv_order_yajin.setText(getString(R.string.rmb)+orderDetail.getRentMoney().getDepositMoney());
		tv_total.setText(getString(R.string.rmb)+orderDetail.getRentMoney().getTotalMoney());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llo_zhankai:
			// 展开/收起费用明细
			if(isZhanKai){
				isZhanKai=false;
				llo_mingxi.setVisibility(View.GONE);
				img_mingxi.setImageResource(R.drawable.down);
			}else{
				isZhanKai=true;
				llo_mingxi.setVisibility(View.VISIBLE);
				img_mingxi.setImageResource(R.drawable.up);
			}
			break;

		default:
			break;
		}

	}

}
