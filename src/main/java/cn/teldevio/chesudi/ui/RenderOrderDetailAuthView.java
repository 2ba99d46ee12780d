/*
 * A compound view for the renter order detail screen. It inflates a layout with two panels and
 * each setter shows one panel and hides the other. Panel one is an authentication tip with a
 * button that opens ZukeAuthActivity; the launch carries RenterOrderDetailActivity's simple name
 * under "jumpfrom". Panel two shows a review status line and an optional reason line. Both
 * constructors run initView, so the setters can be called once construction is done.
 */
package cn.teldevio.chesudi.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teldevio.chesudi.R;

public class RenderOrderDetailAuthView extends LinearLayout {

	private Context mCtx;

	private LinearLayout mParentView1, mParentView2;
	private TextView mTip1TextView, mTip2TextView1, mTip2TextView2;
	private Button mBtn;

	public RenderOrderDetailAuthView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mCtx = context;
		initView();
	}

	public RenderOrderDetailAuthView(Context ctx) {
		super(ctx);
		this.mCtx = ctx;
		initView();
	}

	private void initView() {
		// Passing this as the root attaches the layout's children to this LinearLayout, so the
		// lookups below search inside this view.
		View view = View.inflate(mCtx, R.layout.renter_order_auth_layout, this);

		mParentView1 = (LinearLayout) view
				.findViewById(R.id.renter_order_vertify_tip1_parent);
		mParentView2 = (LinearLayout) view
				.findViewById(R.id.renter_order_vertify_tip2_parent);
		mTip1TextView = (TextView) view
				.findViewById(R.id.renter_order_vertify_tip1_text);
		mTip2TextView1 = (TextView) view
				.findViewById(R.id.renter_order_vertify_tip2_text1);
		mTip2TextView2 = (TextView) view
				.findViewById(R.id.renter_order_vertify_tip2_text2);
		mBtn = (Button) view.findViewById(R.id.renter_order_vertify_btn);
		mBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mCtx, ZukeAuthActivity.class);
				intent.putExtra("jumpfrom", RenterOrderDetailActivity.class
						.getSimpleName());
				mCtx.startActivity(intent);
			}
		});
	}

	/**
	 * Shows the review panel with tip1. The reason line appears only when strReason is non-empty
	 * and does not parse as an int. "12" hides it, while "12a" or " 12" fails parseInt and is
	 * shown as text.
	 */
	public void setShenHeStatus(String tip1, String strReason) {
		mParentView1.setVisibility(View.GONE);
		mParentView2.setVisibility(View.VISIBLE);
		mTip2TextView1.setText(tip1);
		if (TextUtils.isEmpty(strReason)) {
			mTip2TextView2.setVisibility(View.GONE);
			return;
		}

		// a purely numeric reason is a code, not text to show
		try {
			Integer.parseInt(strReason);
			mTip2TextView2.setVisibility(View.GONE);
		} catch (Exception e) {
			mTip2TextView2.setVisibility(View.VISIBLE);
			mTip2TextView2.setText(strReason);
		}
		
	}

	/**
	 * Shows the tip panel with the fixed resource text; the overload below takes caller-supplied
	 * text instead.
	 */
	public void showAuthTips() {
		mParentView1.setVisibility(View.VISIBLE);
		mParentView2.setVisibility(View.GONE);
		mTip1TextView.setText(getResources().getString(
				R.string.renter_orderdetail_tips));
	}
	
	public void showAuthTips(String text) {
		mParentView1.setVisibility(View.VISIBLE);
		mParentView2.setVisibility(View.GONE);
		mTip1TextView.setText(text);
	}

}
