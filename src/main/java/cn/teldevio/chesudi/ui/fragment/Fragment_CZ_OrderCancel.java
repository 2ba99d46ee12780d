/*
 * Shows why an order was cancelled and lets the user reach customer service. onCreateView reads an
 * OrderDetail from the arguments, inflates the layout and injects the annotated field. It then
 * calls initView, which looks up the remaining views and calls setData2 to fill the screen.
 * Tapping the contact row reads the service numbers from the application object, which holds them
 * as a JSON string with a "tel" array. A single number goes straight to a call-confirm dialog;
 * several numbers are offered in a list dialog first.
 */
package cn.teldevio.chesudi.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.teldevio.chesudi.ClientApp;
import cn.teldevio.chesudi.ParentFragment;
import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.entity.OrderDetail;
import cn.teldevio.chesudi.utils.Utils;
import cn.teldevio.project.utils.DensityUtil;
import cn.teldevio.project.utils.StringUtils;
import cn.teldevio.project.utils.UHelper;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_CZ_OrderCancel extends ParentFragment implements View.OnClickListener {

    /**
     * Filled by ViewUtils.inject in onCreateView rather than findViewById, so it is null until
     * injection has run.
     */
    @ViewInject(R.id.fragment_cz_order_cancel_reason)
    private TextView mCancelReasonTextView;
    private View mContentView;
    private TextView tv_who_cancel;
    private OrderDetail orderDetail;
    private LinearLayout llo_zanwei;
    private LinearLayout llo_zk_cancel;
    private LinearLayout llo_cz_cancel;
    private TextView tv_zk_weiyue_buchang;
    private TextView tv_zk_weiyue_jin;
    private TextView tv_zk_wei_weiyue_tishi;
    private TextView tv_zk_weiyue_buchang_tishi;
    private TextView tv_cz_weiyuejin;
    private TextView tv_cz_kouchu_weiyuejin;
    private LinearLayout llo_lianxi_kefu;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The argument key here is all lowercase, "orderdetail"; a caller using any other spelling
        // gets no order and therefore no view.
        orderDetail = (OrderDetail) getArguments().getSerializable("orderdetail");
        // Without an order no layout is inflated, so initView never runs and the contact row is
        // never wired.
        if (null == orderDetail)
            return null;
        mContentView = inflater.inflate(R.layout.cz_order_cancel, null);
        // Injection must follow inflation and precede initView, because setData2 touches the
        // injected mCancelReasonTextView.
        ViewUtils.inject(this, mContentView);
        initView();
        return mContentView;
    }

    /**
     * 初始化view
     */
    private void initView() {
        tv_who_cancel = (TextView) mContentView.findViewById(R.id.tv_who_cancel);
        llo_zk_cancel = (LinearLayout) mContentView.findViewById(R.id.llo_zk_cancel);
        llo_cz_cancel = (LinearLayout) mContentView.findViewById(R.id.llo_cz_cancel);
        tv_zk_weiyue_buchang = (TextView) mContentView.findViewById(R.id.tv_zk_weiyue_buchang);
        tv_zk_weiyue_jin = (TextView) mContentView.findViewById(R.id.tv_zk_weiyue_jin);
        tv_zk_wei_weiyue_tishi = (TextView) mContentView.findViewById(R.id.tv_zk_wei_weiyue_tishi);
        tv_zk_weiyue_buchang_tishi = (TextView) mContentView.findViewById(R.id.tv_zk_weiyue_buchang_tishi);
        tv_cz_weiyuejin = (TextView) mContentView.findViewById(R.id.tv_cz_weiyuejin);
        tv_cz_kouchu_weiyuejin = (TextView) mContentView.findViewById(R.id.tv_cz_kouchu_weiyuejin);
        llo_zanwei = (LinearLayout) mContentView.findViewById(R.id.llo_zanwei);
        llo_lianxi_kefu = (LinearLayout) mContentView.findViewById(R.id.llo_lianxi_kefu);
        // Taps on the contact row go to onClick, which dispatches on the view id.
        llo_lianxi_kefu.setOnClickListener(this);
        // setData2 is the only method here that fills the screen.
        setData2();
    }

    @Deprecated
    private void setData() {
        if (Utils.isNonBlankString(orderDetail.getCancelReason().getOwner())) {
            mCancelReasonTextView.setVisibility(View.VISIBLE);
            mCancelReasonTextView.setText(orderDetail.getCancelReason().getOwner());
        } else {
            mCancelReasonTextView.setVisibility(View.GONE);
        }
        if (orderDetail.getRequestType() == 0) {
            tv_who_cancel.setText(getString(R.string.sorry_zuke_cancel_order));
            llo_zk_cancel.setVisibility(View.VISIBLE);
            llo_cz_cancel.setVisibility(View.GONE);
            llo_zanwei.getLayoutParams().height = DensityUtil.deviceHeightPX(getActivity())
                    - tv_who_cancel.getMeasuredHeight() - DensityUtil.dip2px(getActivity(),
                            350);
            if (orderDetail.getPayLog() == 0) {
                tv_zk_weiyue_buchang.setVisibility(View.GONE);
                llo_zk_cancel.setVisibility(View.GONE);
            } else {
                if (orderDetail.getUserBreachMoney() > 0) {
                    tv_zk_weiyue_buchang.setVisibility(View.VISIBLE);
                    tv_zk_weiyue_jin.setVisibility(View.VISIBLE);
                    tv_zk_weiyue_jin.setText(new StringBuilder(getString(R.string.rmb)).append(
                            orderDetail.getUserBreachMoney()).toString());
                    tv_zk_weiyue_buchang_tishi.setVisibility(View.VISIBLE);
                    tv_zk_wei_weiyue_tishi.setVisibility(View.GONE);
                } else {
                    tv_zk_weiyue_buchang.setVisibility(View.GONE);
                    tv_zk_weiyue_jin.setVisibility(View.GONE);
                    tv_zk_wei_weiyue_tishi.setVisibility(View.VISIBLE);
                    tv_zk_wei_weiyue_tishi
                            .setText(getString(R.string.buchansheng_weiyuejin));
                    tv_zk_weiyue_buchang_tishi.setVisibility(View.GONE);
                }
            }
        } else {
            tv_who_cancel.setText(getString(R.string.order_yijing_cancel));
            llo_zk_cancel.setVisibility(View.GONE);
            llo_cz_cancel.setVisibility(View.VISIBLE);
            tv_cz_weiyuejin.setText(new StringBuilder(getString(R.string.rmb)).append(
                    orderDetail.getUserBreachMoney()).toString());
            tv_cz_kouchu_weiyuejin.setText(new StringBuilder(getString(R.string.rmb))
                    .append(orderDetail.getUserBreachMoney()).toString());
        }
    }

    /**
     * Shows the owner's cancel reason in tv_who_cancel when it is non-blank and hides that view
     * otherwise. It then hides the injected reason view and both the renter and owner penalty
     * panels whatever the order holds.
     */
    private void setData2() {
        if (Utils.isNonBlankString(orderDetail.getCancelReason().getOwner())) {
            tv_who_cancel.setVisibility(View.VISIBLE);
            tv_who_cancel.setText(orderDetail.getCancelReason().getOwner());
        } else {
            tv_who_cancel.setVisibility(View.GONE);
        }

        mCancelReasonTextView.setVisibility(View.GONE);
        llo_zk_cancel.setVisibility(View.GONE);
        llo_cz_cancel.setVisibility(View.GONE);

    }

    @Override
    public void onClick(View v) {
        // Only the contact row id is handled; any other clicked view falls through and nothing
        // happens.
        switch (v.getId()) {
            case R.id.llo_lianxi_kefu:
                lianXiKeFu();
                break;
        }
    }

    private void lianXiKeFu() {
        // The number list is a JSON string kept by ClientApp, for example {"tel":["n1","n2"]}; it
        // is parsed on every tap.
        String keFuStr = ((ClientApp) getActivity().getApplication()).getKeFuNum();
        // The literal text "null" counts as missing, the same as an empty value, and shows the
        // "service unavailable" toast.
        if (StringUtils.isEmpty(keFuStr) || "null".equals(keFuStr)) {
            UHelper.showToast(getActivity(), R.string.kefu_bukeyong);
            return;
        }
        LogUtils.i("解析出电话号码 == " + keFuStr);
        try {
            JSONObject jsonObject = new JSONObject(keFuStr);
            JSONArray array = jsonObject.getJSONArray("tel");
            // An empty "tel" array returns quietly, with no toast.
            if (array == null || array.length() == 0) {
                return;
            }
            // The list is final so the anonymous item listener below can read the chosen entry by
            // position.
            final ArrayList<String> list = new ArrayList<String>();
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
            // Example: {"tel":["n1"]} gives a one-entry list, which skips the chooser and dials
            // that number directly.
            if (list != null && list.size() == 1) {
                contactKeFu(list.get(0));
                return;
            }
            // With two or more numbers, each becomes one row of a list dialog. The picked row is
            // passed to contactKeFu and the dialog is closed.
            final Dialog dialog = new Dialog(getActivity(), R.style.MyDialogStyle_an);
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_item_list,
                    null);
            dialog.setContentView(view);
            ListView listView = (ListView) view.findViewById(R.id.list);
            listView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.simple_text,
                    list));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                    contactKeFu(list.get(position));
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The single-number path and the list pick both end here, handing the number and the current
     * activity to Utils.showTelConfirmDialog.
     */
    private void contactKeFu(String tel) {
        Utils.showTelConfirmDialog(getActivity(), tel);
    }

}
