/*
 * Shows a renter's settlement fee breakdown, including the violation deposit already paid, for the
 * OrderDetail passed in the arguments under "orderdetail". onCreateView inflates the layout, reads
 * the order, then calls initView to bind the views and setData to fill them, in that order,
 * because setData writes into views that initView looks up. The session user's violation-account
 * flag, read once in initView, picks the tip text and whether the question mark and the
 * in-progress row show. Tapping the mileage row opens a help page in WebViewAcitivity, and tapping
 * the question mark opens an explanatory dialog.
 */
package cn.teldevio.chesudi.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.teldevio.chesudi.ParentFragment;
import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.entity.OrderDetail;
import cn.teldevio.chesudi.ui.WebViewAcitivity;
import cn.teldevio.chesudi.utils.DialogUtil;
import cn.teldevio.project.utils.DecimalUtils;

/**租客 结算 费用信息 带有违章押金*/
public class Fragment_ZK_JieSuan_Frist extends ParentFragment implements View.OnClickListener{
	
	private View mContentView;
	private TextView tv_chaochu;
	private TextView tv_youhao_price;
	private TextView tv_youfei;
	private TextView tv_chaochu_money;
	private TextView tv_order_yajin;
	private TextView tv_total;
	private TextView tv_pay_yajin;
	private OrderDetail orderDetail;
	private TextView tv_yifu_weizhang_yajin;
    private TextView weizhangTips;
	private View wenhao;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With a null parent, the layout root's own layout parameters are not resolved against
		// container.
		mContentView = LayoutInflater.from(getActivity()).inflate(R.layout.zk_jiesuan_first, null);
		orderDetail = (OrderDetail)getArguments().getSerializable("orderdetail");
		// When the argument is missing, the fragment gets no view, and initView, setData and the
		// click listeners are never set up.
		if(orderDetail == null) return null;
		initView();
		setData();
		return mContentView;
	}
	private void initView() {
		tv_chaochu = (TextView)mContentView.findViewById(R.id.tv_chaochu);
		tv_youhao_price = (TextView)mContentView.findViewById(R.id.tv_youhao_price);
		tv_youfei = (TextView)mContentView.findViewById(R.id.tv_youfei);
		tv_chaochu_money = (TextView)mContentView.findViewById(R.id.tv_chaochu_money);
		tv_order_yajin = (TextView)mContentView.findViewById(R.id.tv_order_yajin);
		tv_total = (TextView)mContentView.findViewById(R.id.tv_total);
		tv_pay_yajin = (TextView)mContentView.findViewById(R.id.tv_pay_yajin);
		tv_yifu_weizhang_yajin = (TextView)mContentView.findViewById(R.id.tv_yifu_weizhang_yajin);
        weizhangTips = (TextView)mContentView.findViewById(R.id.weizhang_account_tips);
        wenhao = mContentView.findViewById(R.id.wenhao);
        wenhao.setOnClickListener(this);
		tv_chaochu.setOnClickListener(this);
		// Read only at view creation, so a later change to the flag shows only after the view is
		// recreated.
		boolean weizhangAccountEnable = SessionManager.getInstance().getUser().isWeizhangAccountEnable();
        if(weizhangAccountEnable) {
            weizhangTips.setText("违章押金已自动进入您的违章账户");
            wenhao.setVisibility(View.VISIBLE);
            mContentView.findViewById(R.id.weizhang_ing_parent).setVisibility(View.VISIBLE);
        }else{
            weizhangTips.setText("我们将在30天内查询是否有违章和车损，若无违章和车损，会将违章押金金额退还");
            wenhao.setVisibility(View.GONE);
            mContentView.findViewById(R.id.weizhang_ing_parent).setVisibility(View.GONE);
        }
		
	}
	/**
	 * Amounts are concatenated exactly as OrderDetail returns them, with no formatting, except the
	 * paid violation deposit below.
	 */
	public void setData(){
		tv_chaochu.setText(getString(R.string.chaochu)+orderDetail.getDistance()+getString(R.string.km));
		// Shows price and distance as a product expression, e.g. "0.8"+unit+"*"+"120"+km; the fee
		// itself is not computed here but taken from getPetrolMoney.
		tv_youhao_price.setText(orderDetail.getPetrolPrice()+getString(R.string.yuan_per_km)+"*"+orderDetail.getDriveDistance()+getString(R.string.km));
		tv_youfei.setText(getString(R.string.rmb)+orderDetail.getPetrolMoney());
		tv_chaochu_money.setText(getString(R.string.rmb)+orderDetail.getDistanceMoney());
		tv_order_yajin.setText(getString(R.string.rmb)+orderDetail.getReturnTotalMoney());
		tv_pay_yajin.setText(getString(R.string.rmb)+orderDetail.getRentMoney().getDepositMoney());
		tv_total.setText(getString(R.string.rmb)+orderDetail.getRentMoney().getTotalMoney());
		
		// 已付违章押金 = 押金总额 - 订单押金
		double total = Double.parseDouble(orderDetail.getRentMoney().getDepositMoney());
        // If the subtraction gives 2000, "%.2f" renders "￥2000.00"; String.format uses the default
        // locale, so the decimal separator can differ between devices.
        tv_yifu_weizhang_yajin.setText("￥"+String.format("%.2f",DecimalUtils.sub(total, orderDetail.getRentMoney().getOrderDepositMoney())));
		
	}
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.tv_chaochu:	
			intent = new Intent(getActivity(),WebViewAcitivity.class);
			// WebViewAcitivity reads the "url" and "title" extras to load and label the help page.
			intent.putExtra("url", "http://help.example/app/clcf.html");
			intent.putExtra("title", getString(R.string.chaochu_licheng_shuoming));
			startActivity(intent);
			break;
            case R.id.wenhao:
                // Single-button dialog; the true and 3 arguments are passed through to DialogUtil
                // unchanged, and the listener only dismisses it.
                DialogUtil.showDialog(getActivity(), "违章账户说明", getString(R.string.renter_orderdetail_deposit_tips), "我知道了", true, 3, new DialogUtil.OnDialogButtonClickListener() {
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
