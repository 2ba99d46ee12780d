/*
 * Shows one order's detail screen, loaded from the server by the orderId passed in the launching
 * Intent. onCreate binds the views in initView and then starts the request in getOrderDetail. A
 * successful response stores an OrderDetail in the orderDetail field, and setData and then
 * diaplayWC copy its car, time span, rent and deposit figures into the views. That field stays
 * null until the response arrives, so click handlers that read it run against whatever has been
 * loaded so far. Support numbers come from a JSON string held by ClientApp. They are dialled
 * directly when there is one, or picked from a list dialog when there are several.
 */
package cn.teldevio.chesudi.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.teldevio.chesudi.ClientApp;
import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.UIParent;
import cn.teldevio.chesudi.bitmaploader.BitmapHelper;
import cn.teldevio.chesudi.entity.OrderDetail;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.chesudi.utils.Utils;
import cn.teldevio.project.request.RFRequestListener;
import cn.teldevio.project.request.RFRequestManager;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.project.utils.DateUtil;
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
 * Implements View.OnClickListener itself, so the single onClick below handles every view that
 * initView registers with this.
 */
public class YanShiPayActivity extends UIParent implements View.OnClickListener {
    /**
     * Read from the Intent extra "orderId". It is sent as the request parameter and also shown
     * after the order-number label.
     */
    private String orderId;
    private Button btn_pay_yanshi;
    private ImageView img_left;
    private ImageView img_wc_zujin_mingxi;
    private ImageView img_wc_yajin_mingxi;
    private ImageView img_carImg;
    private TextView tv_middle;
    private TextView tv_right;
    private TextView tv_orderId;
    private TextView tv_carType;
    private TextView tv_chepaihao;
    private TextView tv_orderStatus;
    private TextView tv_zerenxian;
    private TextView tv_xu_pay;
    private TextView tv_new_zujin;
    private TextView tv_new_zuqi;
    private TextView tv_total_money;
    private LinearLayout llo_lianxi_kefu;
    private LinearLayout llo_lianxi_chezhu;
    // ==========================================WC
    private LinearLayout llo_wc_zk_zujin_mx;
    private LinearLayout llo_wc_zkyj_mx;
    private LinearLayout llo_wc_yajin_detail;
    private LinearLayout llo_wc_zujin_detail;

    private TextView tv_order_wc_yajin;
    private TextView tv_zjwc_yajin_usecar_time;
    private TextView tv_zjwc_yajin_zuqi;
    private TextView tv_zjwc_yajin_zujin_per;
    private TextView tv_zjwc_yajin_zujin;
    private TextView tv_zjwc_yajin_insurance;
    private TextView tv_zjwc_yajin_zujin_total;
    private TextView tv_wc_yzf_zujin;
    private TextView tv_wc_yzf_yajin;
    private TextView tv_wc_item_yj_xiaoji;
    /**
     * Expanded state of the two breakdown panels. The first tap on a header sets its flag to true
     * and shows the panel, and the next tap hides it again.
     */
    private boolean ZK_WC_ZuJin = false;
    private boolean ZK_WC_YaJin = false;

    /**
     * Null until onRequestSuccess parses a response whose status is true.
     */
    private OrderDetail orderDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yanshi_pay);
        orderId = getIntent().getStringExtra("orderId");
        // initView must run before getOrderDetail, because the response callback's setData writes
        // into the view fields that initView assigns.
        initView();
        getOrderDetail();
    }

    private void initView() {
        btn_pay_yanshi = (Button) findViewById(R.id.btn_pay_yanshi);
        // The field is bound to tv_new_huanche_time; setData writes the formatted order end time
        // into it.
        tv_new_zujin = (TextView) findViewById(R.id.tv_new_huanche_time);
        tv_new_zuqi = (TextView) findViewById(R.id.tv_new_zuqi);
        btn_pay_yanshi.setOnClickListener(this);

        tv_orderId = (TextView) findViewById(R.id.tv_orderId);
        tv_carType = (TextView) findViewById(R.id.tv_carType);
        tv_chepaihao = (TextView) findViewById(R.id.tv_chepaihao);
        tv_orderStatus = (TextView) findViewById(R.id.tv_orderStatus);
        img_left = (ImageView) findViewById(R.id.img_left);
        tv_middle = (TextView) findViewById(R.id.tv_middle);
        tv_right = (TextView) findViewById(R.id.tv_right);
        img_carImg = (ImageView) findViewById(R.id.img_carImg);
        tv_zerenxian = (TextView) findViewById(R.id.tv_zerenxian);
        tv_total_money = (TextView) findViewById(R.id.tv_total_money);
        tv_xu_pay = (TextView) findViewById(R.id.tv_xu_pay);
        img_left.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        tv_zerenxian.setOnClickListener(this);
        llo_lianxi_kefu = (LinearLayout) findViewById(R.id.llo_lianxi_kefu);
        llo_lianxi_chezhu = (LinearLayout) findViewById(R.id.llo_lianxi_chezhu);
        llo_lianxi_chezhu.setOnClickListener(this);
        llo_lianxi_kefu.setOnClickListener(this);

        // ==========================================WC
        tv_order_wc_yajin = (TextView) findViewById(R.id.tv_order_wc_yajin);
        tv_wc_item_yj_xiaoji = (TextView) findViewById(R.id.tv_wc_item_yj_xiaoji);
        tv_wc_yzf_yajin = (TextView) findViewById(R.id.tv_wc_yzf_yajin);
        tv_zjwc_yajin_usecar_time = (TextView) findViewById(R.id.tv_zjwc_yajin_usecar_time);
        tv_zjwc_yajin_zuqi = (TextView) findViewById(R.id.tv_zjwc_yajin_zuqi);
        tv_zjwc_yajin_zujin_per = (TextView) findViewById(R.id.tv_zjwc_yajin_zujin_per);
        tv_zjwc_yajin_zujin = (TextView) findViewById(R.id.tv_zjwc_yajin_zujin);
        tv_zjwc_yajin_insurance = (TextView) findViewById(R.id.tv_zjwc_yajin_insurance);
        tv_zjwc_yajin_zujin_total = (TextView) findViewById(R.id.tv_zjwc_yajin_zujin_total);
        tv_wc_yzf_zujin = (TextView) findViewById(R.id.tv_wc_yzf_zujin);

        llo_wc_zk_zujin_mx = (LinearLayout) findViewById(R.id.llo_wc_zk_zujin_mx);
        llo_wc_zkyj_mx = (LinearLayout) findViewById(R.id.llo_wc_zkyj_mx);
        llo_wc_zk_zujin_mx.setOnClickListener(this);
        llo_wc_zkyj_mx.setOnClickListener(this);
        llo_wc_yajin_detail = (LinearLayout) findViewById(R.id.llo_wc_yajin_detail);
        img_wc_zujin_mingxi = (ImageView) findViewById(R.id.img_wc_zujin_mingxi);
        llo_wc_zujin_detail = (LinearLayout) findViewById(R.id.llo_wc_zujin_detail);
        img_wc_yajin_mingxi = (ImageView) findViewById(R.id.img_wc_yajin_mingxi);
        tv_middle.setText(getString(R.string.order_detail));
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. Ids not listed fall through to default and do nothing.
        switch (v.getId()) {
            case R.id.img_left:
                finish();
                break;
            case R.id.llo_lianxi_chezhu:
                // Guards against a tap before the order has loaded. The owner object itself is
                // assumed non-null.
                if (orderDetail != null) {
                    lianXiCheZhu(orderDetail.getOrderOwner().getPhone());
                }
                break;
            case R.id.llo_lianxi_kefu:
                lianXiKeFu();
                break;
            case R.id.btn_pay_yanshi:
                // Hands the loaded OrderDetail to ZhiFuAcitivity with type 2, the same type value
                // that getOrderDetail sends. Putting it in the Intent requires OrderDetail to be
                // Serializable or Parcelable.
                Intent intent = new Intent(YanShiPayActivity.this, ZhiFuAcitivity.class);
                intent.putExtra("orderDetail", orderDetail);
                intent.putExtra("type", 2);
                startActivity(intent);
                break;
            case R.id.tv_zerenxian:
                // Opens the insurance help page in WebViewAcitivity, titled with the zerenxian
                // string.
                Intent intent2 = new Intent(YanShiPayActivity.this, WebViewAcitivity.class);
                intent2.putExtra("url", "https://help.carrental.example/app/bx.html");
                intent2.putExtra("title", getString(R.string.zerenxian));
                startActivity(intent2);
                break;
            case R.id.llo_wc_zkyj_mx:
                // Each tap flips the flag. The panel becomes VISIBLE with the up arrow when
                // expanded, and GONE with the down arrow when collapsed.
                if (ZK_WC_YaJin) {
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
                // Same toggle as the deposit panel, applied to the rent breakdown and its own
                // flag.
                if (ZK_WC_ZuJin) {
                    ZK_WC_ZuJin = false;
                    llo_wc_zujin_detail.setVisibility(View.GONE);
                    img_wc_zujin_mingxi.setImageResource(R.drawable.down);
                } else {
                    ZK_WC_ZuJin = true;
                    llo_wc_zujin_detail.setVisibility(View.VISIBLE);
                    img_wc_zujin_mingxi.setImageResource(R.drawable.up);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取订单详情
     */
    public void getOrderDetail() {
        RFRequestManager requestManager = RFRequestManager.getInstance();
        RFRequestCallBack callBack = new RFRequestCallBack(YanShiPayActivity.this,
                "https://api.carrental.example/index.php?r=order/getOrderDetail");
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("orderId", orderId);
        // The request carries type 2 alongside the order id.
        map.put("type", 2);
        // No loading dialog is shown, so the views stay unfilled until the response arrives.
        callBack.setLoadingDialogEnable(false);
        callBack.setOnRFRequestListener(new RFRequestListener() {

            @Override
            public void onRequestSuccess(RFResponse res) {
                // On status true, the orderinfo object under result is parsed into a fresh
                // OrderDetail and the screen is filled. Otherwise the server's msg is shown, and
                // the + "" makes a null msg display as the text null.
                if (res.getBoolean("status")) {
                    orderDetail = res.getRFEntityObj("result", "orderinfo", new OrderDetail());
                    LogUtils.i(orderDetail.toString() + "______________");
                    setData();
                } else {
                    UHelper.showToast(getApplicationContext(), res.getString("msg") + "");
                }
            }

            // Start and failure callbacks are empty, so a failed request leaves the screen
            // unfilled with no message.
            @Override
            public void onRequestStart() {
            }

            @Override
            public void onRequestFailure() {
            }
        });
        // Parameters are converted by MapUtils.map2Map and sent with the session token from
        // SessionManager.
        requestManager.post(MapUtils.map2Map(map), callBack, SessionManager.getInstance().getToken());
    }

    /**
     * 设置页面数据
     */
    private void setData() {
        // Requires orderDetail, its car and its rent-money objects to be non-null. It runs only
        // from the success callback.
        tv_orderId.setText(getString(R.string.dingdanhao_maohao) + orderId);
        tv_chepaihao.setText(orderDetail.getOrderCar().getCarPlateNo() + "");
        tv_carType.setText(orderDetail.getOrderCar().getCardType() + "");

        // timeDifference returns day, hour and min as Long values that are unboxed below. If it
        // returns null, the rental-period label is left unchanged.
        HashMap<String, Object> map = DateUtil.timeDifference(orderDetail.getOrderStartTime(),
                orderDetail.getOrderEndTime());
        if (map != null) {
        	long day = (Long)map.get("day");
        	long hour = (Long)map.get("hour");
        	long min = (Long)map.get("min");
        	// The day part is dropped when zero. For example, 1 day 3 h 20 min shows 1天3小时20分钟,
        	// while 0 days, 3 h 20 min shows 3小时20分钟.
        	if(day > 0)
        		tv_new_zuqi.setText(day+"天" + hour + "小时" + min + "分钟");
        	else
        		tv_new_zuqi.setText(hour + "小时" + min + "分钟");
        }
        // The same total money string is shown as the amount due and as the total.
        tv_xu_pay.setText("￥"+orderDetail.getRentMoney().getTotalMoney()+"");
        tv_total_money.setText("￥"+orderDetail.getRentMoney().getTotalMoney()+"");
        tv_new_zujin.setText(DateUtil.dateChageFormat(orderDetail.getOrderEndTime()) + "");
        // Any status above 7 shows the yiwancheng text, and 7 or below shows jinxingzhong. For
        // example, 8 gives the first and 7 the second.
        if (orderDetail.getOrderStatus() > 7) {
            tv_orderStatus.setText(getString(R.string.yiwancheng));
        } else {
            tv_orderStatus.setText(getString(R.string.jinxingzhong));
        }
        // The car image is requested only when the image URL string is non-empty.
        if (orderDetail != null && !StringUtils.isEmpty(orderDetail.getOrderCar().getCarImage())) {
            BitmapHelper.getBaseBitmapUtils().display(img_carImg, orderDetail.getOrderCar().getCarImage() + "");
        }
        // Runs last, once the header fields are filled, to populate the breakdown panels from the
        // same orderDetail.
        diaplayWC();
    }

    /**
     * 显示押金与租金明细
     */
    private void diaplayWC() {
        tv_order_wc_yajin.setText("￥" + orderDetail.getRentMoney().getDepositMoney());
        // Double.valueOf parses the deposit string and throws NumberFormatException if it is not
        // numeric. A deposit of "3000" gives 5000.0, shown as ￥5000.0 because there is no
        // formatting here.
        double xj_money = Double.valueOf(orderDetail.getRentMoney().getDepositMoney()) + 2000;
        tv_wc_item_yj_xiaoji.setText("￥" + xj_money);
        tv_wc_yzf_yajin.setText("￥" + xj_money);
        // Shows the usecar label followed by the start and end times, joined by 至.
        tv_zjwc_yajin_usecar_time.setText(getString(R.string.usecar) + DateUtil.dateChageFormat(orderDetail.getOrderStartTime()) + "至"
                + DateUtil.dateChageFormat(orderDetail.getOrderEndTime()));
        HashMap<String, Object> map = DateUtil.timeDifference(orderDetail.getOrderStartTime(),
                orderDetail.getOrderEndTime());
        if (map != null) {
            long day = (Long) map.get("day");
            long hour = (Long) map.get("hour");
            long min = (Long) map.get("min");
            long second = (Long) map.get("second");
            // Unlike setData, the day part is always included here, so 0 days shows as 0天.
            tv_zjwc_yajin_zuqi.setText(getString(R.string.zuqi) + day + "天" + hour + "小时" + min + "分钟");
        }
        tv_zjwc_yajin_zujin_per.setText("￥" + orderDetail.getRentMoney().getRentTypePrice() + "/天");
        tv_zjwc_yajin_zujin.setText("￥" + orderDetail.getRentMoney().getTotalMoney());
        tv_zjwc_yajin_insurance.setText("￥" + orderDetail.getInsurance());
        // Rent total plus insurance, both parsed from strings and shown with two decimals. For
        // example, "1200" and "50.5" give 1250.50.
        double total = Double.valueOf(orderDetail.getRentMoney().getTotalMoney())
                + Double.valueOf(orderDetail.getInsurance());
        tv_zjwc_yajin_zujin_total.setText("￥" + String.format("%.2f", total) + "");
        tv_wc_yzf_zujin.setText("￥" + String.format("%.2f", total) + "");
    }

    /**
     * 联系车主
     */
    private void lianXiCheZhu(String phone) {
        // An empty owner phone shows the chezhu_no_phonum toast instead of opening the dial
        // confirmation.
        if (StringUtils.isEmpty(phone)) {
            UHelper.showToast(this, R.string.chezhu_no_phonum);
        } else {

            Utils.showTelConfirmDialog(this, phone);
        }
    }

    /**
     * 联系客服
     */
    private void lianXiKeFu() {
        // An empty value or the literal string "null" counts as no support numbers and shows the
        // kefu_bukeyong toast.
        String kefuNums = ((ClientApp) getApplication()).getKeFuNum();
        if (StringUtils.isEmpty(kefuNums) || "null".equals(kefuNums)) {
            // 提示客服不可用
            UHelper.showToast(this, R.string.kefu_bukeyong);
        } else {
            // 格式为：{"tel":[...]}
            LogUtils.i("解析出电话号码 == " + kefuNums);
            try {
                // Expects an object with a "tel" array. A missing key or invalid JSON throws
                // JSONException, which is caught below, so nothing is shown.
                JSONObject json = new JSONObject(kefuNums);
                JSONArray kefuArray = json.getJSONArray("tel");
                if (kefuArray != null && kefuArray.length() != 0) {
                    final ArrayList<String> list = new ArrayList<String>();
                    for (int i = 0; i < kefuArray.length(); i++) {
                        list.add(kefuArray.getString(i));
                    }
                    // The list is never empty here, because the array length was checked above.
                    // One number goes straight to the call confirmation, and two or more open a
                    // dialog to choose from.
                    if (list == null || list.size() != 1) {
                        final Dialog dialog = new Dialog(this, R.style.MyDialogStyle_an);
                        // Inflates dialog_item_list and fills its ListView with one simple_text
                        // row per number.
                        final View view = LayoutInflater.from(this).inflate(R.layout.dialog_item_list, null);
                        dialog.setContentView(view);
                        ListView listView = (ListView) view.findViewById(R.id.list);
                        listView.setAdapter(new ArrayAdapter<String>(this, R.layout.simple_text, list));
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            // The tapped position indexes the same list the adapter shows, then
                            // the dialog is dismissed.
                            @Override
                            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                                // 联系客服
                                contactKeFu(list.get(arg2));
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    } else {
                        // 联系客服
                        contactKeFu(list.get(0));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 联系客服
     */
    private void contactKeFu(String number) {
        // Both the single-number path and the list dialog end in Utils.showTelConfirmDialog with
        // the chosen number.
        Utils.showTelConfirmDialog(this, number);
    }

}
