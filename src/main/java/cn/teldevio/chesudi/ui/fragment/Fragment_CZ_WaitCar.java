/*
 * Shows the car owner's view of an order that is in progress: it reads the order and car id from
 * the arguments, fills a shared header and swaps one child screen into R.id.fragment_usecar based
 * on the order status. onActivityCreated runs initView and then replaceFragment, and both read the
 * mContentView and orderDetail set in onCreateView. Status 2 shows the wait-for-car screen, 4 to 6
 * the in-use screen, 7 the returned-car screen, and any other status the fee settlement screen.
 * When the returned-car child reports success, the local order moves to 8 and settlement replaces
 * it. Header taps open help pages, start a phone contact with the renter or support, or call the
 * pay and review listeners supplied by the host.
 */
package cn.teldevio.chesudi.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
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
import cn.teldevio.chesudi.ui.WebViewAcitivity;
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
 * Hosts one child fragment at a time. The header views around the child are reconfigured by
 * whichever branch method runs.
 */
public class Fragment_CZ_WaitCar extends ParentFragment implements View.OnClickListener {
    /**
     * Taken from the "order" argument. Its status picks the child screen, and the returned-car
     * callback changes it to 8 in place.
     */
    private OrderDetail orderDetail;
    /**
     * Forwarded only to the in-use child screen.
     */
    private String carid;

    private View mContentView; //fragment的view对象
    private TextView tv_yongche_status;
    private ImageView img_jiesuan_feiyong;
    private TextView tv_youchesun;

    private LinearLayout llo_zhuyi_shixiang;
    private LinearLayout llo_lianxi_zuke;
    private LinearLayout llo_lianxi_kefu;
    private TextView tv_guzhang;
    private TextView tv_pingjia;
    private TextView tv_zhifu;//再支付

    private ImageView img_pingjia;

    private LinearLayout llo_img_1, llo_img_2;
    /**
     * Set by the host through addUcZfListener and addUcPjListener. While either one is null,
     * tapping pay or review does nothing.
     */
    private UC2ZFListener zf_listener;
    private UC2PjListener pj_listener;

    /**
     * Called when the review text is tapped, which is wired only for statuses above 7.
     */
    public interface UC2PjListener {
        void disUCPjView();
    }

    /**
     * Called when the pay-again text is tapped.
     */
    public interface UC2ZFListener {
        void disUcZfView();
    }

    public void addUcPjListener(UC2PjListener listener) {
        this.pj_listener = listener;
    }

    public void addUcZfListener(UC2ZFListener listener) {
        this.zf_listener = listener;
    }


    /**
     * Needs non-null arguments. Without an "order" entry it returns null and inflates nothing.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 获取订单详情
        orderDetail = (OrderDetail) getArguments().getSerializable("order");
        carid = getArguments().getString("carid");
        if (orderDetail == null) {
            return null;
        }
        // Inflated without a parent, so the container's layout params are not applied to the root
        // view.
        mContentView = inflater.inflate(R.layout.layout_yongchezhong, null);
        return mContentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before replaceFragment, because the branch methods write to the views that
        // initView looks up.
        initView();
        replaceFragment();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Reflection clears the support Fragment's private child fragment manager field. If
            // the field is missing or cannot be set, a RuntimeException is thrown, so this depends
            // on that exact field name.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Logs the same visit event on every resume, whichever child screen is showing.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((ClientApp) getActivity().getApplication()).EventTongJIFragment(getActivity(), "Order_cz_fyjs_visit");

    }

    private void initView() {
        tv_yongche_status = (TextView) mContentView.findViewById(R.id.tv_yongche_status);
        tv_youchesun = (TextView) mContentView.findViewById(R.id.tv_youchesun);
        img_jiesuan_feiyong = (ImageView) mContentView.findViewById(R.id.img_jiesuan_feiyong);
        llo_zhuyi_shixiang = (LinearLayout) mContentView.findViewById(R.id.llo_zhuyi_shixiang);
        llo_lianxi_zuke = (LinearLayout) mContentView.findViewById(R.id.llo_lianxi_zuke);
        llo_lianxi_kefu = (LinearLayout) mContentView.findViewById(R.id.llo_lianxi_kefu);
        tv_guzhang = (TextView) mContentView.findViewById(R.id.tv_guzhang);
        tv_pingjia = (TextView) mContentView.findViewById(R.id.tv_pingjia);
        tv_zhifu = (TextView) mContentView.findViewById(R.id.tv_zhifu);
        img_pingjia = (ImageView) mContentView.findViewById(R.id.img_pingjia);

        llo_img_1 = (LinearLayout) mContentView.findViewById(R.id.llo_img_1);
        llo_img_2 = (LinearLayout) mContentView.findViewById(R.id.llo_img_2);

        tv_youchesun.setOnClickListener(this);
        tv_guzhang.setOnClickListener(this);
        llo_lianxi_kefu.setOnClickListener(this);
        llo_lianxi_zuke.setOnClickListener(this);
        tv_zhifu.setOnClickListener(this);
        // For example, status 8 makes review clickable with no marker image, 10 or 11 also shows
        // the marker, and 7 or lower leaves review inert.
        if (orderDetail.getOrderStatus() > 7) {
            tv_pingjia.setOnClickListener(this);
            if (orderDetail.getOrderStatus() == 10 || orderDetail.getOrderStatus() == 11) {
                img_pingjia.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Builds one transaction from the child manager and passes it to exactly one branch method,
     * which commits it. For example, status 5 goes to useCarFragment, shows llo_img_2 and hides
     * llo_img_1.
     */
    public void replaceFragment() {
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        if (orderDetail.getOrderStatus() == 4 || orderDetail.getOrderStatus() == 5 || orderDetail.getOrderStatus() == 6) {
            useCarFragment(manager, transaction);
            llo_img_2.setVisibility(View.VISIBLE);
            llo_img_1.setVisibility(View.GONE);

        } else if (orderDetail.getOrderStatus() == 7) {
            llo_img_2.setVisibility(View.VISIBLE);
            llo_img_1.setVisibility(View.GONE);
            huanCheFragment(manager, transaction);

        } else if (orderDetail.getOrderStatus() == 2) {
            llo_img_2.setVisibility(View.GONE);
            llo_img_1.setVisibility(View.VISIBLE);
            waitForCar(manager, transaction);
        } else {//费用结算
            jieSuanFragment(manager, transaction);
        }

    }

    /*
     * 等待用车的界面 orderStatus = 2
     */
    private void waitForCar(FragmentManager manager, FragmentTransaction transaction) {
        tv_yongche_status.setText(getString(R.string.wait_use_car));
        tv_youchesun.setVisibility(View.GONE);
        tv_guzhang.setVisibility(View.GONE);
        Fragment_CZ_WaitUseCar fragment = new Fragment_CZ_WaitUseCar();
        Bundle bundle = new Bundle();
        bundle.putSerializable("order", orderDetail);
        fragment.setArguments(bundle);
        transaction.replace(R.id.fragment_usecar, fragment);
        // commitAllowingStateLoss still commits after the activity has saved its state, but then
        // the swap may be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    /*
     * 车主用车的界面
     */
    private void useCarFragment(FragmentManager manager, FragmentTransaction transaction) {
        tv_yongche_status.setText(getString(R.string.yongchezhong));
        Fragment_CZ_HuanCheDaoJiShi fragment = new Fragment_CZ_HuanCheDaoJiShi();
        Bundle bundle = new Bundle();
        bundle.putSerializable("order", orderDetail);
        bundle.putString("carid", carid);
        fragment.setArguments(bundle);
        transaction.replace(R.id.fragment_usecar, fragment);
        transaction.commitAllowingStateLoss();

    }

    /*
     * 已还车的界面
     */
    private void huanCheFragment(FragmentManager manager, FragmentTransaction transaction) {
        tv_yongche_status.setText(getString(R.string.yi_huanche));
        tv_youchesun.setVisibility(View.VISIBLE);
        Fragment_CZ_YiHuanChe fragment = new Fragment_CZ_YiHuanChe();
        Bundle bundle = new Bundle();
        // This child reads the order under the key "orderdetail", not "order".
        bundle.putSerializable("orderdetail", orderDetail);
        fragment.setArguments(bundle);
        // On a successful return, the status is set to 8 and a new transaction is opened, because
        // the one passed in is already committed by then.
        fragment.setMCallBack(new Fragment_CZ_YiHuanChe.HuanCheSucceedCallBack() {
            @Override
            public void returnCarSucceed() {
                orderDetail.setOrderStatus(8);
                FragmentManager manager = getChildFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                jieSuanFragment(manager, transaction);
            }
        });
        transaction.replace(R.id.fragment_usecar, fragment);
        transaction.commitAllowingStateLoss();

    }

    /*
     * 费用结算的界面
     */
    private void jieSuanFragment(FragmentManager manager, FragmentTransaction transaction) {
        // Shared by the default branch and the return callback, so it sets the image rows here
        // instead of relying on the caller.
        llo_img_2.setVisibility(View.VISIBLE);
        llo_img_1.setVisibility(View.GONE);
        tv_yongche_status.setText(getString(R.string.feiyong_jiesuan));
        img_jiesuan_feiyong.setVisibility(View.VISIBLE);
        llo_zhuyi_shixiang.setVisibility(View.GONE);
        tv_youchesun.setVisibility(View.VISIBLE);

        Fragment_CZ_FeiYongJieSuan fragment = new Fragment_CZ_FeiYongJieSuan();

        Bundle bundle = new Bundle();
        bundle.putSerializable("order", orderDetail);
        fragment.setArguments(bundle);
        transaction.replace(R.id.fragment_usecar, fragment);
        transaction.commitAllowingStateLoss();
    }

    /*
     * 联系租客
     */
    private void lianXiZuKe(String mobile) {
        if (StringUtils.isEmpty(mobile)) {
            UHelper.showToast(getActivity(), R.string.chezhu_no_phonum);
        } else {
            Utils.showTelConfirmDialog(getActivity(), mobile);
        }

    }

    /*
    * 联系客服
    * */
    private void lianXiKeFu() {
        String kefu = ((ClientApp) getActivity().getApplication()).getKeFuNum();
        if (StringUtils.isEmpty(kefu) || "null".equals(kefu)) {
            UHelper.showToast(getActivity(), R.string.kefu_bukeyong);
            return;
        }
        LogUtils.i("解析出电话号码 == " + kefu);
        try {
            JSONObject jsonObject = new JSONObject(kefu);
            // A missing "tel" key throws JSONException, which is caught below, so the user sees
            // nothing.
            JSONArray array = jsonObject.getJSONArray("tel");
            if (array == null || array.length() == 0) {
                return;
            }
            final ArrayList<String> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                String mobile = array.getString(i);
                list.add(mobile);
            }
            // The list is never null here, and empty arrays return earlier, so this branch means
            // two or more numbers.
            if (list == null || list.size() != 1) {
                final Dialog dialog = new Dialog(getActivity(), R.style.MyDialogStyle_an);
                View contentView = LayoutInflater.from(getActivity()).
                        inflate(R.layout.dialog_item_list, null);
                dialog.setContentView(contentView);
                ListView listview = (ListView) contentView.findViewById(R.id.list);

                listview.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.simple_text, list));
                listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int pos,
                                            long id) {
                        // 位置来自列表点击，不对list做判空和越界判断
                        contactKeFu(list.get(pos));
                        // Closes the picker after the call-confirm dialog is opened for the chosen
                        // entry.
                        dialog.dismiss();
                    }
                });
                dialog.show();
            } else {
                contactKeFu(list.get(0));
            }
        } catch (JSONException e) {
            // Malformed JSON is only logged, and no dialog or toast appears.
            e.printStackTrace();
        }

    }

    private void contactKeFu(String mobile) {
        Utils.showTelConfirmDialog(getActivity(), mobile);
    }

    @Override
    public void onClick(View v) {
        // Both help links open WebViewAcitivity with a "url" and "title" extra.
        switch (v.getId()) {
            case R.id.tv_youchesun: {
                Intent intentychs = new Intent(getActivity(),
                        WebViewAcitivity.class);
                intentychs.putExtra("url", "http://help.rentapp.example/app/gz.html");
                intentychs.putExtra("title", getString(R.string.youches));
                startActivity(intentychs);
            }
            break;
            case R.id.tv_guzhang:
                Intent intent = new Intent(getActivity(),
                        WebViewAcitivity.class);
                intent.putExtra("url", "http://help.rentapp.example/app/gz.html");
                intent.putExtra("title", getString(R.string.yougz));
                startActivity(intent);
                break;
            case R.id.llo_lianxi_zuke://联系租客
                // Status 7 or above logs a settlement event, status 4 an in-use event, and other
                // statuses log nothing. The contact step runs either way.
                if (orderDetail.getOrderStatus() >= 7) {
                    ((ClientApp) getActivity().getApplication()).EventTongJIFragment(getActivity(), "Order_cz_fyjs_lxzk");
                } else if (orderDetail.getOrderStatus() == 4) {
                    ((ClientApp) getActivity().getApplication()).EventTongJIFragment(getActivity(), "Order_cz_ycz_lxkf");
                }
                lianXiZuKe(orderDetail.getOrderRenter().getMobile());
                break;
            case R.id.llo_lianxi_kefu://联系客服
                if (orderDetail.getOrderStatus() >= 7) {
                    ((ClientApp) getActivity().getApplication()).EventTongJIFragment(getActivity(), "Order_cz_fyjs_lxkf");
                } else if (orderDetail.getOrderStatus() == 4) {
                    ((ClientApp) getActivity().getApplication()).EventTongJIFragment(getActivity(), "Order_cz_ycz_lxkf");
                }
                lianXiKeFu();
                break;
            // The pay and review taps hand control to the host through the listeners.
            case R.id.tv_pingjia:
                if (pj_listener != null) {
                    pj_listener.disUCPjView();
                }
                break;
            case R.id.tv_zhifu:
                if (zf_listener != null) {
                    zf_listener.disUcZfView();
                }
                break;
            default:
                break;
        }
    }

}
