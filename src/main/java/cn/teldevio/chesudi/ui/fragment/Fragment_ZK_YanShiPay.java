/*
 * Loads one order's details with type 2 once the host activity is created, then fills in the
 * extension figures: new return time, extension period, amount to pay, and collapsible deposit and
 * rent breakdowns. The response callback stores the order in orderDetail, which setData and
 * diaplayWC read and the click handlers later use. Taps open the payment screen, the insurance web
 * page, an owner call or a customer-service call. Two booleans hold the open or closed state of
 * each breakdown. A nonzero sub-order status in the response tells the optional host listener that
 * the extension payment is finished.
 */
package cn.teldevio.chesudi.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.teldevio.chesudi.ClientApp;
import cn.teldevio.chesudi.ParentFragment;
import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.entity.OrderDetail;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.chesudi.ui.WebViewAcitivity;
import cn.teldevio.chesudi.ui.ZhiFuAcitivity;
import cn.teldevio.chesudi.utils.Utils;
import cn.teldevio.project.request.RFRequestListener;
import cn.teldevio.project.request.RFRequestManager;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.project.utils.DateUtil;
import cn.teldevio.project.utils.DecimalUtils;
import cn.teldevio.project.utils.MapUtils;
import cn.teldevio.project.utils.StringUtils;
import cn.teldevio.project.utils.UHelper;

import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明：展开支付详情。以及延时支付。按钮。
 */

public class Fragment_ZK_YanShiPay extends ParentFragment implements View.OnClickListener {

    /**
     * Root of the inflated layout; initView looks up every widget in it, so it must be assigned
     * before initView runs.
     */
    private View mConteView;
    private TextView tv_new_huanche_time, tv_new_zuqi, tv_order_wc_weizhang_yajin;
    private TextView tv_zerenxian, tv_xu_pay, tv_yanshi_baoxian, tv_total_money;
    private Button btn_pay_yanshi;
    private LinearLayout llo_lianxi_kefu, llo_lianxi_chezhu;







    private TextView tv_order_wc_yajin, tv_wc_item_yj_xiaoji, tv_wc_yzf_yajin;
    private TextView tv_zjwc_yajin_usecar_time, tv_zjwc_yajin_zuqi, tv_zjwc_yajin_zujin_per,
            tv_zjwc_yajin_zujin, tv_zjwc_yajin_insurance, tv_zjwc_yajin_zujin_total, tv_wc_yzf_zujin;

    private LinearLayout llo_wc_zkyj_mx, llo_wc_zk_zujin_mx;
    private LinearLayout llo_wc_yajin_detail, llo_wc_zujin_detail;
    private ImageView img_wc_yajin_mingxi, img_wc_zujin_mingxi;
    /**
     * Open state of the rent breakdown; false means collapsed, and each tap on its header flips
     * it.
     */
    private boolean ZK_WC_ZuJin = false;
    private boolean ZK_WC_YaJin = false;

    /**
     * Stays null until a request succeeds; each successful response replaces it with a freshly
     * parsed object.
     */
    private OrderDetail orderDetail;
    /**
     * Read from the fragment arguments and sent as the request's orderId parameter.
     */
    private String orderId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with no parent, so the root's layout parameters from XML are not applied
        // against the container.
        mConteView = inflater.inflate(R.layout.fragment_yanshi_pay, null);
        // The fragment must be created with an arguments bundle; if the key is absent, orderId is
        // null and null is sent.
        orderId = getArguments().getString("orderId");

        initView();
        return mConteView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The request is fired here, after onCreateView has bound the views, so the callback's
        // setData can write into them.
        getOrderDetail();
    }

    private void initView() {

        btn_pay_yanshi = (Button) mConteView.findViewById(R.id.btn_pay_yanshi);
        tv_new_huanche_time = (TextView) mConteView.findViewById(R.id.tv_new_huanche_time);
        tv_new_zuqi = (TextView) mConteView.findViewById(R.id.tv_new_zuqi);
        tv_order_wc_weizhang_yajin = (TextView) mConteView.findViewById(R.id.tv_order_wc_weizhang_yajin);
        // The pay button, insurance link, both contact rows and both breakdown headers all use
        // this fragment as their listener and are dispatched by id in onClick.
        btn_pay_yanshi.setOnClickListener(this);
        // tv_zerenxian可点击，总金额，续付金额
        tv_zerenxian = (TextView) mConteView.findViewById(R.id.tv_zerenxian);
        tv_total_money = (TextView) mConteView.findViewById(R.id.tv_total_money);
        tv_xu_pay = (TextView) mConteView.findViewById(R.id.tv_xu_pay);
        tv_zerenxian.setOnClickListener(this);

        llo_lianxi_kefu = (LinearLayout) mConteView.findViewById(R.id.llo_lianxi_kefu);
        llo_lianxi_chezhu = (LinearLayout) mConteView.findViewById(R.id.llo_lianxi_chezhu);
        tv_yanshi_baoxian = (TextView) mConteView.findViewById(R.id.tv_yanshi_baoxian);

        llo_lianxi_chezhu.setOnClickListener(this);
        llo_lianxi_kefu.setOnClickListener(this);





        tv_order_wc_yajin = (TextView) mConteView.findViewById(R.id.tv_order_wc_yajin);
        tv_wc_item_yj_xiaoji = (TextView) mConteView.findViewById(R.id.tv_wc_item_yj_xiaoji);
        tv_wc_yzf_yajin = (TextView) mConteView.findViewById(R.id.tv_wc_yzf_yajin);
        tv_zjwc_yajin_usecar_time = (TextView) mConteView.findViewById(R.id.tv_zjwc_yajin_usecar_time);
        tv_zjwc_yajin_zuqi = (TextView) mConteView.findViewById(R.id.tv_zjwc_yajin_zuqi);
        tv_zjwc_yajin_zujin_per = (TextView) mConteView.findViewById(R.id.tv_zjwc_yajin_zujin_per);
        tv_zjwc_yajin_zujin = (TextView) mConteView.findViewById(R.id.tv_zjwc_yajin_zujin);
        tv_zjwc_yajin_insurance = (TextView) mConteView.findViewById(R.id.tv_zjwc_yajin_insurance);
        tv_zjwc_yajin_zujin_total = (TextView) mConteView.findViewById(R.id.tv_zjwc_yajin_zujin_total);
        tv_wc_yzf_zujin = (TextView) mConteView.findViewById(R.id.tv_wc_yzf_zujin);

        llo_wc_zk_zujin_mx = (LinearLayout) mConteView.findViewById(R.id.llo_wc_zk_zujin_mx);
        llo_wc_zkyj_mx = (LinearLayout) mConteView.findViewById(R.id.llo_wc_zkyj_mx);

        llo_wc_zk_zujin_mx.setOnClickListener(this);
        llo_wc_zkyj_mx.setOnClickListener(this);

        llo_wc_yajin_detail = (LinearLayout) mConteView.findViewById(R.id.llo_wc_yajin_detail);
        img_wc_zujin_mingxi = (ImageView) mConteView.findViewById(R.id.img_wc_zujin_mingxi);
        llo_wc_zujin_detail = (LinearLayout) mConteView.findViewById(R.id.llo_wc_zujin_detail);
        img_wc_yajin_mingxi = (ImageView) mConteView.findViewById(R.id.img_wc_yajin_mingxi);


    }

    @Override
    public void onClick(View v) {

        // Branches on the id of the tapped view.
        switch (v.getId()){
            case R.id.llo_lianxi_chezhu: //联系车主
                // Before the detail has loaded, a tap on the owner row does nothing.
                if (orderDetail != null)
                    lianXiCheZhu(orderDetail.getOrderOwner().getPhone());
                break;
            case R.id.llo_lianxi_kefu: //联系客服
                lianXiKeFu();
                break;
            case R.id.btn_pay_yanshi: //延时支付点击事件
                // Opens the payment screen with type 2 and whatever orderDetail holds at the
                // moment of the tap.
                Intent intent = new Intent(getActivity(),ZhiFuAcitivity.class);
                intent.putExtra("orderDetail",orderDetail);
                intent.putExtra("type",2);
                startActivity(intent);
                break;
            case R.id.tv_zerenxian://责任险
                // Opens the web page screen with the insurance page and a localized title.
                Intent intent1 = new Intent(getActivity(),WebViewAcitivity.class);
                intent1.putExtra("url","https://help.carshare.example/app/bx.html");
                intent1.putExtra("title",getString(R.string.zerenxian));
                startActivity(intent1);
                break;

            case R.id.llo_wc_zkyj_mx:

                // Each tap flips the deposit flag: open shows the detail and the up arrow, closed
                // hides it (GONE, so it takes no space) and shows the down arrow.
                if (ZK_WC_YaJin){
                    ZK_WC_YaJin = false;
                    llo_wc_yajin_detail.setVisibility(View.GONE);
                    img_wc_yajin_mingxi.setImageResource(R.drawable.down);
                } else {
                    ZK_WC_YaJin = true;
                    llo_wc_yajin_detail.setVisibility(View.VISIBLE);
                    img_wc_yajin_mingxi.setImageResource(R.drawable.up);
                }

                break;

            case R.id.llo_wc_zk_zujin_mx:
                // Same toggle as the deposit breakdown, for the rent detail and its arrow.
                if (ZK_WC_ZuJin){
                    ZK_WC_ZuJin = false;
                    llo_wc_zujin_detail.setVisibility(View.GONE);
                    img_wc_zujin_mingxi.setImageResource(R.drawable.down);
                } else {
                    ZK_WC_ZuJin = true;
                    llo_wc_zujin_detail.setVisibility(View.VISIBLE);
                    img_wc_zujin_mingxi.setImageResource(R.drawable.up);
                }
                break;

        }


    }


    //获取OrderDetail在type ==2的情况下。
    public void getOrderDetail(){
        RFRequestManager manager = RFRequestManager.getInstance();
        RFRequestCallBack callBack = new RFRequestCallBack(getActivity(),"https://api.carshare.example/index.php?r=order/getOrderDetail");
        HashMap<String,Object> map = new HashMap<String,Object>();

        map.put("orderId",orderId);
        // Type 2 asks the server for the order's extension (sub-order) data.
        map.put("type",2);

        // 关闭dialog
        callBack.setLoadingDialogEnable(false);

        callBack.setOnRFRequestListener(new RFRequestListener() {
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestSuccess(RFResponse res) {
                // A late answer, for a page that has since been replaced or detached, does nothing.
                if (!isAdded())
                    return;
                // On a true status, result.orderinfo is parsed into a new OrderDetail and the
                // screen is refilled from it.
                if (res.getBoolean("status")){
                    orderDetail = res.getRFEntityObj("result","orderinfo",new OrderDetail());
                    setData();
                    // Status 0 means the extension is still open; any other value notifies the
                    // listener, if one is set.
                    if (orderDetail.getSubOrderStatus()!= 0){
                        if (ys_listener != null)
                            ys_listener.yanShiPayFinish();
                    }
                } else {
                    // Concatenating with an empty string turns a missing message into the text
                    // "null" instead of passing null to the toast.
                    UHelper.showToast(getActivity(),res.getString("msg")+"");
                }


            }

            @Override
            public void onRequestFailure() {

            }
        });

        // Sends the parameters as a POST carrying the current session token.
        manager.post(MapUtils.map2Map(map),callBack,SessionManager.getInstance().getToken());


    }

    private void setData() {
        // The extension period runs from order start to the sub-order end; for example 1 day 2
        // hours 30 minutes shows with days, but 0 days shows only hours and minutes. A null map
        // leaves the text unchanged.
        HashMap<String,Object> map = DateUtil.timeDifference(orderDetail.getOrderStartTime(), orderDetail.getSubEndTime());
        if (map != null){
            long day = (long) map.get("day");
            long hour = (long) map.get("hour");
            long min = (long) map.get("min");

            if (day > 0 ){
                tv_new_zuqi.setText(day+"天"+hour+"小时"+min+"分钟");
            } else {
                tv_new_zuqi.setText(hour+"小时"+min+"分钟");
            }

        }

        // Both amounts stay 0 when the server string is empty or the literal text "null".
        double subrent = 0;
        double subInsu = 0;

        if (!StringUtils.isEmpty(orderDetail.getRentMoney().getSubRent()) && !"null".equals(orderDetail.getRentMoney().getSubRent())){
            subrent = Double.valueOf(orderDetail.getRentMoney().getSubRent()) ;
        }
        if (!StringUtils.isEmpty(orderDetail.getSubInsurance()) && !"null".equals(orderDetail.getSubInsurance())){
            subInsu = Double.valueOf(orderDetail.getSubInsurance()) ;
        }

        // Amount still to pay is extension rent plus extension insurance, for example 100 + 20.5
        // gives 120.5.
        tv_xu_pay.setText("￥"+ DecimalUtils.add(subrent,subInsu));
        // Rent and insurance are shown as the raw server strings, without parsing or formatting.
        tv_total_money.setText("￥"+orderDetail.getRentMoney().getSubRent());//租金
        tv_yanshi_baoxian.setText("￥"+orderDetail.getSubInsurance());//保险
        tv_new_huanche_time.setText(DateUtil.dateChageFormat(orderDetail.getSubEndTime())+"");

        diaplayWC();
    }

    private void diaplayWC() {




        // This raw deposit text is replaced further down by the net figure.
        tv_order_wc_yajin.setText("￥"+orderDetail.getRentMoney().getDepositMoney());
        double order_yajin = 0;
        double weizhang_yajin = 0;

        if (!StringUtils.isEmpty(orderDetail.getRentMoney().getDepositMoney()) && !"null".equals(orderDetail.getRentMoney().getDepositMoney())){
            order_yajin = Double.valueOf(orderDetail.getRentMoney().getDepositMoney());
        }
        // The violation hold is parsed only when isEmptyOrNull rejects the string; otherwise it
        // stays 0.
        if (!StringUtils.isEmptyOrNull(orderDetail.getViolation().getMoney())){
            weizhang_yajin = Double.valueOf(orderDetail.getViolation().getMoney());
        }
        // Subtotal and prepaid deposit both show the full deposit to two decimals, for example
        // 2000 becomes 2000.00.
        tv_wc_item_yj_xiaoji.setText("￥"+String.format("%.2f",order_yajin));
        tv_wc_yzf_yajin.setText("￥"+String.format("%.2f",order_yajin));


        // Refundable deposit is the deposit minus the violation hold: 2000 minus 500 shows
        // 1500.00.
        tv_order_wc_yajin.setText(getString(R.string.rmb)+ String.format("%.2f",DecimalUtils.sub(order_yajin,weizhang_yajin)));
        tv_order_wc_weizhang_yajin.setText(getString(R.string.rmb)+String.format("%.2f",weizhang_yajin ));
        tv_zjwc_yajin_usecar_time.setText(getString(R.string.usecar)+DateUtil.dateChageFormat(orderDetail.getOrderStartTime())+"至"+DateUtil.dateChageFormat(orderDetail.getOrderEndTime()));

        // Covers the original rental period from start to order end; unlike the extension period,
        // the day count is always shown here, even when it is 0.
        HashMap<String,Object> map = DateUtil.timeDifference(orderDetail.getOrderStartTime(), orderDetail.getOrderEndTime());

        long day = (long) map.get("day");
        long hour = (long) map.get("hour");
        long min = (long) map.get("min");
        long second = (long) map.get("second");

        tv_zjwc_yajin_zuqi.setText(getString(R.string.zuqi)+day+"天"+hour+"小时"+min+"分钟");

        // Daily price, shown as given by the server.
        tv_zjwc_yajin_zujin_per.setText("￥"+orderDetail.getRentMoney().getRentTypePrice()+"/天");
        tv_zjwc_yajin_zujin.setText("￥"+orderDetail.getRentMoney().getTotalMoney());
        tv_zjwc_yajin_insurance.setText("￥"+orderDetail.getInsurance());

        // Both strings must hold numbers here; Double.valueOf throws NumberFormatException on
        // anything else.
        double total = Double.valueOf(orderDetail.getRentMoney().getTotalMoney())+ Double.valueOf(orderDetail.getInsurance());
        // The total is shown twice: plain here (300 + 50.5 gives 350.5) and to two decimals in the
        // prepaid row (350.50).
        tv_zjwc_yajin_zujin_total.setText("￥"+total);
        tv_wc_yzf_zujin.setText("￥"+String.format("%.2f", total));



    }

    /**
     * 判断车主电话号码，有则弹出拨号确认
     * @param num 车主电话号码
     */
    private void lianXiCheZhu(String num) {
        // With no owner number a toast is shown; otherwise the call-confirm dialog opens.
        if (StringUtils.isEmpty(num)){
            UHelper.showToast(getActivity(),R.string.chezhu_no_phonum);
        } else {
            Utils.showTelConfirmDialog(getActivity(),num);
        }
    }

    private void lianXiKeFu() { //联系客服
        // The service numbers are stored on the application as JSON text holding a "tel" array.
        String str = ((ClientApp)getActivity().getApplication()).getKeFuNum();

        // Empty text, or the literal text "null", means no service line: show a toast and stop.
        if (StringUtils.isEmpty(str) || "null".equals(str) ) {
            UHelper.showToast(getActivity(), R.string.kefu_bukeyong);
            return;
        }

        LogUtils.i("解析出电话号码 == "+str);

        JSONArray array = null;
        try {
            // A missing or non-array "tel" throws JSONException, which the catch below handles.
            array = new JSONObject(str).getJSONArray("tel");

            // An empty array ends quietly, with no toast.
            if (array == null  || array.length() == 0)
                return;

            final ArrayList<String> list = new ArrayList<>();
            for (int i = 0 ; i < array.length(); i ++){
                list.add(array.getString(i));
            }

            // Exactly one number is called straight away; with two or more, for example three, a
            // dialog lists three rows to choose from.
            if (list == null || list.size() != 1 ){
                final Dialog dialog = new Dialog(getActivity(),R.style.MyDialogStyle_an);
                View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_item_list,null);
                dialog.setContentView(v);
                ListView listView = (ListView) v.findViewById(R.id.list);
                listView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.simple_text, list));
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The tapped row's number goes to the confirm dialog, and the chooser
                        // closes.
                        contactKeFu(list.get(position));
                        dialog.dismiss();
                    }
                });
                dialog.show();

            } else {
                contactKeFu(list.get(0));
            }

        } catch (JSONException e) {
            // Malformed JSON is only logged; the user sees nothing.
            e.printStackTrace();
        }



    }

    /**
     * Every customer-service path ends in the same call-confirm dialog used for the owner.
     */
    private void contactKeFu(String num){
        Utils.showTelConfirmDialog(getActivity(),num);

    }

    /**
     * Optional and null until the host sets it; it is called only from a successful response whose
     * sub-order status is nonzero.
     */
    private YanShiPayFinishedListener ys_listener;
    public void setYanChiPayListener(YanShiPayFinishedListener listener){
        this.ys_listener = listener;
    }

    /**
     * Implemented by the host to learn that the extension payment has completed.
     */
    public interface YanShiPayFinishedListener{
        void yanShiPayFinish();
    }
}
