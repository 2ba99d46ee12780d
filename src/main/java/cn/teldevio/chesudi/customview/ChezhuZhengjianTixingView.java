/*
 * Shows or hides an owner-document reminder panel for one order, chosen from the order's owner
 * license status, and opens the document upload screen from its button. The constructor inflates
 * the layout and wires the button. setTixing must run first so the button has an order whose car
 * id it can pass on; a click before that does nothing.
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
import cn.teldevio.chesudi.entity.OrderDetail;
import cn.teldevio.chesudi.entity.OrderDetailOwnerLicenseStatus;
import cn.teldevio.chesudi.ui.ChezhuZhengjianAuthActivity2;

import com.google.gson.Gson;
import com.lidroid.xutils.util.LogUtils;

/**
 * 提醒车主身份证没有上传，或者身份证上传了但是不符合，需要重新上传等逻辑的UI提示
 * 
 */
public class ChezhuZhengjianTixingView extends FrameLayout {

	private TextView mZhengjianStatus;
	private TextView mZhengjianMsg;
	private Button mShangchuanZhengjian;

	/**
	 * Set by setTixing and read on button click; it stays null until the first setTixing call.
	 */
	private OrderDetail mOrderDetail;

	public ChezhuZhengjianTixingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflating with this view as root attaches the layout's children to this frame, which is
		// what lets the findViewById calls below find them.
		LayoutInflater.from(context).inflate(R.layout.view_chezhu_zhengjian_tixing, this);
		mZhengjianStatus = (TextView) findViewById(R.id.view_chezhu_zhengjian_tixing_status);
		mZhengjianMsg = (TextView) findViewById(R.id.view_chezhu_zhengjian_tixing_msg);
		mShangchuanZhengjian = (Button) findViewById(R.id.view_chezhu_zhengjian_tixing_qushangchuan);
		mShangchuanZhengjian.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goZhengjianShenhe();
			}
		});

	}

	public void setTixing(OrderDetail orderDetail) {
		
		LogUtils.e("\u8bbe\u7f6e\u5f53\u524d\u7684\u63d0\u9192\u72b6\u6001\uff0c\u57fa\u4e8eorder details\u662f\uff1a" + new Gson().toJson(orderDetail));
		
		mOrderDetail = orderDetail;
		
		OrderDetailOwnerLicenseStatus ownerLicenseStatus = orderDetail.getOwnerLicenseStatus();
		// Hidden on every call so text from an earlier failed state does not linger; only the last
		// branch can show it again.
		mZhengjianMsg.setVisibility(View.GONE);

		// The first two checks hide the whole panel and the last two show it. If none of the four
		// holds, the panel keeps whatever visibility it had before.
		if (ownerLicenseStatus.isChezhuShenhePassed()) {
			setVisibility(GONE);
			mZhengjianStatus.setText("\u8f66\u4e3b\u8bc1\u4ef6\u5ba1\u6838\u901a\u8fc7");
		} else if (ownerLicenseStatus.isChezhuShenhezhong()) {
			setVisibility(GONE);
			mZhengjianStatus.setText("\u60a8\u7684\u8bc1\u4ef6\u5df2\u4e0a\u4f20\uff0c\u8bf7\u7b49\u5f85\u5ba2\u670d\u5ba1\u6838");
		} else if (ownerLicenseStatus.isChezhuWeishangchuan()) {
			setVisibility(VISIBLE);
			mZhengjianStatus.setText("\u60a8\u8fd8\u672a\u4e0a\u4f20\u8bc1\u4ef6\uff0c\u8eab\u4efd\u8ba4\u8bc1\u901a\u8fc7\u624d\u80fd\u6b63\u5e38\u51fa\u8f66");
		} else if (ownerLicenseStatus.isChezhuShenheFailed()) {
			setVisibility(VISIBLE);
			mZhengjianStatus.setText(ownerLicenseStatus.getShenheFailedYuanyin());
			// On the first failure, note2 is shown only when it is not a whole number. "12" parses
			// and the message stays hidden, while non-numeric text makes the parse throw and is
			// shown instead.
			if (ownerLicenseStatus.getShenheFailedCount() == 1) {
				String note2 = ownerLicenseStatus.getNote2();
				try {
					Integer.parseInt(note2);
				} catch (NumberFormatException e) {
					mZhengjianMsg.setVisibility(View.VISIBLE);
					mZhengjianMsg.setText(note2);
				}
			}
		}
	}
	
	private void goZhengjianShenhe(){
		
		if (mOrderDetail!=null) {
			mOrderDetail.getOwnerLicenseStatus();
			
			Intent intent = new Intent(getContext(), ChezhuZhengjianAuthActivity2.class);
			intent.putExtra("carId", mOrderDetail.getOrderCar().getCarId());
			((Activity) getContext()).startActivity(intent);

		}
		
	}

}
