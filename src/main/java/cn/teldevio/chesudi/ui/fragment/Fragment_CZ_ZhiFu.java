/*
 * Shows the payment stage of an owner's order and places one of three child fragments in
 * R.id.fragment_zhifu, chosen by the order status. onCreateView only inflates the layout.
 * onActivityCreated then finds the views, sets the use-car and review tabs from the status, and
 * swaps in the matching child fragment. Two contact rows let the owner call the renter or pick a
 * customer-service number parsed from JSON held by the application. The host receives tab clicks
 * through the ZF2UCListener and ZF2PingJiaListener callbacks.
 */
package cn.teldevio.chesudi.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.teldevio.chesudi.ClientApp;
import cn.teldevio.chesudi.ParentFragment;
import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.entity.OrderDetail;
import cn.teldevio.chesudi.utils.Utils;
import cn.teldevio.project.utils.StringUtils;
import cn.teldevio.project.utils.UHelper;

import com.lidroid.xutils.util.LogUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @文件名：Fragment_CZ_ZhiFu.java
 * @功能：车主订单支付module
 */
public class Fragment_CZ_ZhiFu extends ParentFragment implements View.OnClickListener {

    private View mContentView;
    private OrderDetail orderDetail;
    private TextView tv_yajin_status;
    private ImageView img_zhifu_wancheng;
    private LinearLayout llo_lianxizuke, llo_lianxikefu;
    private TextView tv_usecar, tv_pingjia;
    private ImageView img_usecar, img_pingjia;
    private ZF2UCListener ucListener;
    private ZF2PingJiaListener pj_listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no serialized "order" argument no view is returned; onActivityCreated still runs
        // and would then find no views.
        orderDetail = (OrderDetail) getArguments().getSerializable("order");
        if (orderDetail == null) {
            return null;
        } else {
            mContentView = inflater.inflate(R.layout.chezhu_order_zhifu, null);
            return mContentView;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must come first, because the payment helpers called from replaceFragment write
        // to tv_yajin_status and img_zhifu_wancheng.
        initView();
        replaceFragment(orderDetail.getOrderStatus());
    }

    private void initView() {
        tv_yajin_status = (TextView) mContentView.findViewById(R.id.tv_yajin_status);
        img_zhifu_wancheng = (ImageView) mContentView.findViewById(R.id.img_zhifu_wancheng);
        llo_lianxizuke = (LinearLayout) mContentView.findViewById(R.id.llo_lianxizuke);
        llo_lianxikefu = (LinearLayout) mContentView.findViewById(R.id.llo_lianxikefu);

        tv_usecar = (TextView) mContentView.findViewById(R.id.tv_usecar);
        img_usecar = (ImageView) mContentView.findViewById(R.id.img_usecar);
        tv_pingjia = (TextView) mContentView.findViewById(R.id.tv_pingjia);
        img_pingjia = (ImageView) mContentView.findViewById(R.id.img_pingjia);

        llo_lianxizuke.setOnClickListener(this);
        llo_lianxikefu.setOnClickListener(this);

        setTitle();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detaching, sets the private mChildFragmentManager field of the support Fragment to
        // null by reflection. If that field is missing or cannot be written, the fragment throws a
        // RuntimeException.
        try {
            Field childFragmentManager = Fragment.class
                    .getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 设置订单状态标题
     */
    private void setTitle() {
        // 返回大于7，此订单不能使用啦。可以执行评价
        if (orderDetail.getOrderStatus() > 7) {
            tv_usecar.setOnClickListener(this);
            tv_pingjia.setOnClickListener(this);

            img_usecar.setVisibility(View.VISIBLE);

            if (orderDetail.getOrderStatus() == 10 || orderDetail.getOrderStatus() == 11) {
                img_pingjia.setVisibility(View.VISIBLE);
            }
        } else if (orderDetail.getOrderStatus() <= 7 && orderDetail.getOrderStatus() > 1) {
            tv_usecar.setOnClickListener(this);
            // Status 7 shows the returned text with the mark. Statuses 4 to 6 show the in-use
            // text. Statuses 2 and 3 show the waiting text.
            if (orderDetail.getOrderStatus() == 7) {//如果订单状态为7，还车
                img_usecar.setVisibility(View.VISIBLE);
                tv_usecar.setText(getString(R.string.yihuanche));
            } else if (orderDetail.getOrderStatus() < 7 && orderDetail.getOrderStatus() > 3) {
                tv_usecar.setText(getString(R.string.yongchezhong));
            } else {
                // Only status 2 leaves the use-car tab enabled. At status 3 it is disabled, so the
                // listener set above gets no clicks.
                if (orderDetail.getOrderStatus() == 2) {
                    tv_usecar.setEnabled(true);
                } else {
                    tv_usecar.setEnabled(false);
                }
                tv_usecar.setText(getString(R.string.wait_usecar));
            }
        }


    }


    /**
     * 1、如果订单状态为0,显示租金未支付，2、如果订单状态为1，显示押金未支付 3、如果订单状态大于等于2。显示支付完成
     */
    public void replaceFragment(int state) {
        // Each helper builds and commits the transaction itself; a negative state matches no
        // branch, so nothing is replaced and no status text is set.
        FragmentManager childFm = getChildFragmentManager();
        FragmentTransaction childTransaction = childFm.beginTransaction();
        // For example, status 0 shows the rent-due page, 1 the deposit-due page, and 2 or any
        // higher status the payment-finished page.
        if (state == 0) {
            zuJInFragment(childFm, childTransaction);
        } else if (state == 1) {
            yaJInFragment(childFm, childTransaction);
        } else if (state >= 2) {
            payFinishFragment(childFm, childTransaction);
        }
    }

    /**
     * 租金未支付Fragment
     */
    private void zuJInFragment(FragmentManager childFm, FragmentTransaction childTransaction) {
        tv_yajin_status.setText(getString(R.string.zujin_daizifu));
        // Each child gets the same order object under "order", the key this family of fragments
        // reads its order from.
        Fragment_CZ_WaitPayZuJin fragment0 = new Fragment_CZ_WaitPayZuJin();
        Bundle bundle2 = new Bundle();
        bundle2.putSerializable("order", orderDetail);
        fragment0.setArguments(bundle2);
        // replace removes whatever child was in the container before, so calling replaceFragment
        // again leaves just one payment page.
        childTransaction.replace(R.id.fragment_zhifu, fragment0);
        childTransaction.commit();
    }

    /**
     * 押金未支付Fragment
     */
    private void yaJInFragment(FragmentManager childFm, FragmentTransaction childTransaction) {
        tv_yajin_status.setText(getString(R.string.yajin_daizhifu));
        Fragment_CZ_WaitPayYaJin fragment1 = new Fragment_CZ_WaitPayYaJin();
        Bundle bundle1 = new Bundle();
        bundle1.putSerializable("order", orderDetail);
        fragment1.setArguments(bundle1);
        childTransaction.replace(R.id.fragment_zhifu, fragment1);
        childTransaction.commit();
    }

    /**
     * 支付完成Fragment
     */
    private void payFinishFragment(FragmentManager childFm, FragmentTransaction childTransaction) {
        tv_yajin_status.setText(getString(R.string.zhifuwancheng));
        // The payment-finished mark is shown only on this path; the other two leave it as the
        // layout sets it.
        img_zhifu_wancheng.setVisibility(View.VISIBLE);
        Fragment_CZ_WaitPayFinish fragment2 = new Fragment_CZ_WaitPayFinish();

        Bundle bundle2 = new Bundle();
        bundle2.putSerializable("order", orderDetail);
        fragment2.setArguments(bundle2);

        childTransaction.replace(R.id.fragment_zhifu, fragment2);
        childTransaction.commit();
    }


    /**
     * 拨打租客手机号
     */
    private void lianXiZuKe(final String number) {
        // An empty renter number shows a message instead of the call confirmation dialog.
        if (StringUtils.isEmpty(number)) {
            UHelper.showToast(getActivity(), R.string.chezhu_no_phonum);
        } else {
            Utils.showTelConfirmDialog(getActivity(), number);
        }
    }


    /**
     * 拨打客服电话，有多个号码时弹出列表选择
     */
    private void lianXiKeFu() {
        String number = ((ClientApp) getActivity().getApplication()).getKeFuNum();
        // The stored value is JSON with a "tel" array. A missing value, or the literal text
        // "null", counts as no number and shows the unavailable message.
        if (!StringUtils.isEmpty(number) && !"null".equals(number)) {
            LogUtils.i("解析出电话号码 == " + number);
            try {
                JSONArray telArray = new JSONObject(number).getJSONArray("tel");
                if (telArray != null && telArray.length() != 0) {
                    final ArrayList<String> telList = new ArrayList<String>();
                    for (int i = 0; i < telArray.length(); i++) {
                        telList.add(telArray.getString(i));
                    }
                    // With exactly one number the call confirmation opens directly; with two or
                    // more a list dialog lets the user choose.
                    if (telList.size() == 1) {
                        contactKeFu(telList.get(0));
                        return;
                    }
                    final Dialog dialog = new Dialog(getActivity(), R.style.MyDialogStyle_an);
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_item_list, null);
                    dialog.setContentView(view);
                    ListView listView = (ListView) view.findViewById(R.id.list);
                    listView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.simple_text, telList));
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The position indexes telList, which holds the numbers in the order
                            // the adapter shows them.
                            contactKeFu(telList.get(position));
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            } catch (JSONException e) {
                // Bad JSON is only printed to the log, so in that case the user sees no dialog and
                // no message.
                e.printStackTrace();
            }
        } else {
            UHelper.showToast(getActivity(), R.string.kefu_bukeyong);
        }
    }

    private void contactKeFu(String number) {
        Utils.showTelConfirmDialog(getActivity(), number);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_usecar:
                // Tab clicks are only passed on to the host; nothing happens if no listener was
                // set.
                if (ucListener != null) {
                    ucListener.disZf2UcView();
                }
                break;
            case R.id.tv_pingjia:
                if (pj_listener != null) {
                    pj_listener.disZf2PjView();
                }
                break;
            case R.id.llo_lianxizuke://联系租客
                // Events are recorded only for the deposit-due and rent-due statuses, before the
                // call step runs for any status.
                if (orderDetail.getOrderStatus() == 1) {//押金待支付
                    ((ClientApp) getActivity().getApplication()).EventTongJIFragment(getActivity(), "Order_cz_yjdzf_lxzk");
                } else if (orderDetail.getOrderStatus() == 0) {//租金待支付
                    ((ClientApp) getActivity().getApplication()).EventTongJIFragment(getActivity(), "Order_cz_zjdzf_lxzk");
                }
                lianXiZuKe(orderDetail.getOrderRenter().getMobile());
                break;
            case R.id.llo_lianxikefu://联系客服
                if (orderDetail.getOrderStatus() == 1) {//押金待支付
                    ((ClientApp) getActivity().getApplication()).EventTongJIFragment(getActivity(), "Order_cz_yjdzf_lxkf");
                } else if (orderDetail.getOrderStatus() == 0) {//租金待支付
                    ((ClientApp) getActivity().getApplication()).EventTongJIFragment(getActivity(), "Order_cz_zjdzf_lxkf");
                }
                lianXiKeFu();
                break;
            default:
                break;
        }
    }

    public interface ZF2UCListener {
        void disZf2UcView();
    }

    /**
     * Keeps one listener; a later call replaces the earlier one.
     */
    public void addZfUcListener(ZF2UCListener listener) {
        this.ucListener = listener;
    }

    public interface ZF2PingJiaListener {
        void disZf2PjView();
    }

    /**
     * Keeps one review-tab listener; a later call replaces the earlier one.
     */
    public void addZfPjListener(ZF2PingJiaListener listener) {
        this.pj_listener = listener;
    }

}
