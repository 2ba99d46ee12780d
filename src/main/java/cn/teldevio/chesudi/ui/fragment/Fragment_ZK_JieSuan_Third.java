/*
 * Shows the renter's settlement fees with a collapsible detail section, a violation-deposit row
 * and a car-damage row. onCreateView reads the "orderdetail" argument, then initView binds the
 * views and sets the listeners, and setData fills them. Two flags set the violation display:
 * whether the session user has the violation account enabled, and whether the order's violation is
 * frozen. The damage row is hidden when the amount is zero, negative or unparsable. Clicks toggle
 * the details, open the mileage help page or show the frozen-account dialog.
 */
package cn.teldevio.chesudi.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teldevio.chesudi.ParentFragment;
import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.entity.OrderDetail;
import cn.teldevio.chesudi.ui.WebViewAcitivity;
import cn.teldevio.chesudi.utils.DialogUtil;
import cn.teldevio.project.utils.DecimalUtils;

/**租客 结算 费用信息*/
public class Fragment_ZK_JieSuan_Third extends ParentFragment implements View.OnClickListener{
	
	private View mContentView;
	private TextView tv_chaochu;
	private TextView tv_youhao_price;
	private TextView tv_youfei;
	private TextView weizhangVal;
	private TextView tv_chaochu_money;
	private TextView tv_cardamage_money;
	private ImageView img_mingxi;
	private TextView tv_order_yajin;
	/**
	 * True means the details are visible; it starts true, so the first tap on llo_zhankai
	 * collapses them.
	 */
	private boolean isZhanKai=true;
	private LinearLayout llo_mingxi;
	private LinearLayout llo_zhankai;
	private TextView tv_total;
	private OrderDetail orderDetail;
	private TextView tv_weizhang_msg;
	private TextView weizhangName;
	private ImageView weizhangTips;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContentView = LayoutInflater.from(getActivity()).inflate(R.layout.zk_jiesuan_third, null);
		orderDetail = (OrderDetail)getArguments().getSerializable("orderdetail");
		// Without the order there is no view, so neither initView nor setData runs.
		if(orderDetail == null) return null;
		initView();
		setData();
		return mContentView;
	}
	private void initView() {
		llo_mingxi = (LinearLayout)mContentView.findViewById(R.id.llo_mingxi);
		llo_zhankai = (LinearLayout)mContentView.findViewById(R.id.llo_zhankai);
		img_mingxi = (ImageView)mContentView.findViewById(R.id.img_mingxi);
		tv_chaochu = (TextView)mContentView.findViewById(R.id.tv_chaochu);
		tv_chaochu.setOnClickListener(this);
		tv_youhao_price = (TextView)mContentView.findViewById(R.id.tv_youhao_price);
		tv_youfei = (TextView)mContentView.findViewById(R.id.tv_youfei);
		tv_chaochu_money = (TextView)mContentView.findViewById(R.id.tv_chaochu_money);
		tv_cardamage_money = (TextView)mContentView.findViewById(R.id.tv_cardamage_money);
		tv_order_yajin = (TextView)mContentView.findViewById(R.id.tv_order_yajin);
		tv_total = (TextView)mContentView.findViewById(R.id.tv_total);
		tv_weizhang_msg = (TextView)mContentView.findViewById(R.id.tv_weizhang_msg);

        weizhangName = (TextView)mContentView.findViewById(R.id.weizhang_name);
        weizhangVal = (TextView)mContentView.findViewById(R.id.weizhang_val);
        weizhangTips = (ImageView)mContentView.findViewById(R.id.weizhang_tips);
        weizhangTips.setOnClickListener(this);


        llo_zhankai.setOnClickListener(this);
		
	}
	/**
	 * Called only from onCreateView after initView, because every view it writes to is bound
	 * there.
	 */
	private void setData(){
		tv_chaochu.setText(getString(R.string.chaochu)+orderDetail.getDistance()+getString(R.string.km));
		tv_youhao_price.setText(orderDetail.getPetrolPrice()+getString(R.string.yuan_per_km)+"*"+orderDetail.getDriveDistance()+getString(R.string.km));
		tv_youfei.setText(getString(R.string.rmb)+orderDetail.getPetrolMoney());
		tv_chaochu_money.setText(getString(R.string.rmb)+orderDetail.getDistanceMoney());
		tv_order_yajin.setText(getString(R.string.rmb)+orderDetail.getReturnTotalMoney());
		tv_total.setText(getString(R.string.rmb)+orderDetail.getRentMoney().getTotalMoney());

        boolean weizhangAccountEnable = SessionManager.getInstance().getUser().isWeizhangAccountEnable();
        // isFrozen is read directly as a field and only matters together with the account flag
        // below.
        final boolean frozen = orderDetail.getViolation().isFrozen;
        // The "checking violations" message appears only for users with the violation account
        // enabled.
        if(weizhangAccountEnable) {
            tv_weizhang_msg.setText("违章查询中...");
            tv_weizhang_msg.setVisibility(View.VISIBLE);
        }else{
            tv_weizhang_msg.setVisibility(View.GONE);
        }

        // Both flags must hold for the account-balance label and tip icon; e.g. an enabled but
        // unfrozen account gets the plain paid label with the icon hidden.
        if(weizhangAccountEnable && frozen) {
            weizhangName.setText("违章账户余额支付违章押金:");
            weizhangTips.setVisibility(View.VISIBLE);
        }else{
            weizhangName.setText("已付违章押金：");
            weizhangTips.setVisibility(View.GONE);
        }

		// Parsed in both branches even though only the disabled branch uses it, so a null or
		// non-numeric deposit throws here whatever the flag is.
		double total = Double.parseDouble(orderDetail.getRentMoney().getDepositMoney());

        // Without the account, the value is the deposit minus the order deposit to two decimals;
        // with it, the violation money is shown as given after the rmb prefix.
        if(!weizhangAccountEnable) {
            weizhangVal.setText("￥" + String.format("%.2f", DecimalUtils.sub(total, orderDetail.getRentMoney().getOrderDepositMoney())));
        }else{
            weizhangVal.setText(getString(R.string.rmb) + orderDetail.getViolation().getMoney());
        }
		
		// 车损金额无效或不大于0时隐藏车损一栏
		try {
			// Null or non-numeric strings throw, and the catch below treats them like zero; e.g.
			// "120.5" shows as rmb+"120.50", while "0" or "abc" hide the row.
			float carDamage = Float.parseFloat(orderDetail.getCarDamage());
			if(carDamage > 0){
				tv_cardamage_money.setText(getString(R.string.rmb)+String.format("%.2f", carDamage));
			}else{
				mContentView.findViewById(R.id.car_damage_parent).setVisibility(View.GONE);
			}
		} catch (Exception e) {
			mContentView.findViewById(R.id.car_damage_parent).setVisibility(View.GONE);
		}
	}
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.llo_zhankai:
			// Same flip as in the second fragment: the state, visibility and arrow icon change
			// together.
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
		case R.id.tv_chaochu:	
			intent = new Intent(getActivity(),WebViewAcitivity.class);
			intent.putExtra("url", "http://help.example/app/clcf.html");
			// Unlike the first fragment, the title is a literal here rather than a string
			// resource.
			intent.putExtra("title", "超里程费");
			startActivity(intent);
			break;
            case R.id.weizhang_tips:
                // Uses the shorter showDialog overload, without the boolean and int arguments
                // passed in the first fragment; the listener only dismisses it.
                DialogUtil.showDialog(getActivity(), "冻结违章账户说明", getString(R.string.renter_orderdetail_deposit_frozen_tips), "我知道了", new DialogUtil.OnDialogButtonClickListener() {
                    @Override
                    public void onSingleBtnClick(Dialog dlg) {
                        dlg.dismiss();
                    }

                });
                break;
		default:
			break;
		}

	}
}
