/*
 * Shows one rental order to the car owner and lets the owner cancel it, contact the renter or
 * support, and move between per-status fragments. onResume posts the order-detail request. On
 * success, setData fills the header and replaceFragment picks a payment, use-car, cancelled or
 * rating fragment from the order status. It then fetches the order's type 3 and 4 notices and may
 * open a dialog activity for each pending one. The cancel flow, a confirmed result from those
 * dialogs, and an OK result for request code 11213 all end by finishing this activity and
 * restarting it with its own intent, so the next onResume reloads everything. The shown fragments
 * call back through the listener interfaces to swap themselves via replaceFragment(int).
 */
package cn.teldevio.chesudi.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.teldevio.chesudi.ClientApp;
import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.UIParent;
import cn.teldevio.chesudi.activity.order.CarOwnerOrderActivity;
import cn.teldevio.chesudi.bitmaploader.BitmapHelper;
import cn.teldevio.chesudi.entity.NoticeRequestParam;
import cn.teldevio.chesudi.entity.OrderDetail;
import cn.teldevio.chesudi.entity.XiaoXiList;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.chesudi.ui.fragment.ChezhuYaoyueFragment;
import cn.teldevio.chesudi.ui.fragment.Fragment_CZ_OrderCancel;
import cn.teldevio.chesudi.ui.fragment.Fragment_CZ_PingJia;
import cn.teldevio.chesudi.ui.fragment.Fragment_CZ_WaitCar;
import cn.teldevio.chesudi.ui.fragment.Fragment_CZ_ZhiFu;
import cn.teldevio.chesudi.user.UILogin;
import cn.teldevio.chesudi.utils.Utils;
import cn.teldevio.chesudi.utils.ViewUtil;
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
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheZhuOrderDetailActivity extends UIParent implements View.OnClickListener, ClientApp.CZPingJiaZKCallBack, Fragment_CZ_PingJia.CZPj2UcCallBack, Fragment_CZ_PingJia.CzPj2ZjCallBack, Fragment_CZ_ZhiFu.ZF2PingJiaListener, Fragment_CZ_ZhiFu.ZF2UCListener,
        Fragment_CZ_WaitCar.UC2ZFListener, Fragment_CZ_WaitCar.UC2PjListener {
    private ImageView img_left;
    private TextView tv_middle;
    private TextView tv_right;
    private TextView tv_name;
    private TextView tv_status;
    private TextView tv_jialing;
    private TextView tv_usecar_time;
    private TextView tv_zujin;
    private TextView tv_time;
    private TextView tv_zujin_yijiao;
    private TextView tv_zhifu_zujin;
    private TextView tv_zhifu_yajiao;
    private TextView tv_yajin_status;
    private ImageView img_zhifu_wancheng;
    private ImageView cimg_head;
    private LinearLayout llo_contact_parent;
    private LinearLayout llo_lianxi_chezhu;
    private LinearLayout llo_lianxi_kefu;
    /**
     * Null until the first detail response arrives; click handlers check for null so taps before
     * loading are ignored.
     */
    private OrderDetail orderDetail;
    private int status = 1;
    /**
     * Used only to delay showing the soft keyboard in the cancel dialog; cancelled in onDestroy so
     * a pending keyboard task does not run after the activity is gone.
     */
    private Timer mtimer = new Timer();
    /**
     * Taken from the loaded order's car and passed to the use-car fragment in its arguments.
     */
    private String carid;
    private String orderId;
    private String msg;
    /**
     * Intent extra key read by finish2 to learn which screen opened this one.
     */
    public static final String CALLING = "CALLING";

    /**
     * Request codes for the two notice dialog activities; onActivityResult tells their results
     * apart by these values.
     */
    private static final int REQUEST_CODE_ZUKE_YANSHI_HUANCHE = 0x66;
    private static final int REQUEST_CODE_ZUKE_CANCEL_ORDER = 0x65;
    /**
     * First matching notices from the last notice fetch; both are reset before each analysis and
     * stay null when nothing matches.
     */
    private XiaoXiList mMsgWithTypeRenterDelay;
    private XiaoXiList mMsgWithTypeRenterCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chezhu_order_detail);

        // The order id is required by every request below; without it the activity closes before
        // any view is bound or callback registered.
        orderId = getIntent().getStringExtra("id");
        if (StringUtils.isEmpty(orderId)) {
            finish();
        } else {
            ((ClientApp) getApplication()).setPjCallBack(this);
            initView();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume also refreshes after returning from the notice dialogs; a
        // notice that still matches will open its dialog again.
        getOrderDetails();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mtimer.cancel();
        super.onDestroy();
    }

    private void initView() {
        img_left = (ImageView) findViewById(R.id.img_left);
        tv_middle = (TextView) findViewById(R.id.tv_middle);
        tv_right = (TextView) findViewById(R.id.tv_right);

        tv_middle.setText(getString(R.string.order_detail));
        tv_right.setText(getString(R.string.order_cancel));
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(this);

        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_status = (TextView) findViewById(R.id.tv_status);
        tv_jialing = (TextView) findViewById(R.id.tv_jialing);
        tv_usecar_time = (TextView) findViewById(R.id.tv_usecar_time);
        tv_zujin = (TextView) findViewById(R.id.tv_zujin);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_zujin_yijiao = (TextView) findViewById(R.id.tv_zujin_yijiao);
        tv_zhifu_zujin = (TextView) findViewById(R.id.tv_zhifu_zujin);
        tv_zhifu_yajiao = (TextView) findViewById(R.id.tv_zhifu_yajiao);
        tv_yajin_status = (TextView) findViewById(R.id.tv_yajin_status);
        img_zhifu_wancheng = (ImageView) findViewById(R.id.img_zhifu_wancheng);
        cimg_head = (ImageView) findViewById(R.id.cimg_head);

        llo_contact_parent = (LinearLayout) findViewById(R.id.llo_contact_parent);
        llo_lianxi_chezhu = (LinearLayout) findViewById(R.id.llo_lianxi_chezhu);
        // The shared contact row is relabelled here so it reads as contacting the renter rather
        // than the owner.
        TextView modify = (TextView) findViewById(R.id.llo_lianxi_chezhu_modify);
        modify.setText("联系租客");
        llo_lianxi_kefu = (LinearLayout) findViewById(R.id.llo_lianxi_kefu);

        llo_lianxi_chezhu.setOnClickListener(this);
        llo_lianxi_kefu.setOnClickListener(this);
        img_left.setOnClickListener(this);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_left:
                finish2();
                break;
            // This case and the return-confirmation case below act only if those views are routed
            // to this listener.
            case R.id.llo_check_location://查看车辆实时位置
                Intent intent1 = new Intent(this, DisplayCheliangShishiWeizhiActivity.class);
                intent1.putExtra("orderid", orderId);
                startActivity(intent1);
                break;
            case R.id.llo_lianxi_chezhu://联系租客
                if (orderDetail == null) {
                    break;
                }
                // Status 1 and 0 log different event tags before dialing; other statuses dial
                // without logging.
                if (orderDetail.getOrderStatus() == 1) {
                    ((ClientApp) getApplication()).EventTongJIFragment(this, "Order_cz_yjdzf_lxzk");
                } else if (orderDetail.getOrderStatus() == 0) {
                    ((ClientApp) getApplication()).EventTongJIFragment(this, "Order_cz_zjdzf_lxzk");
                }
                lianXiZuKe(orderDetail.getOrderRenter().getMobile());
                break;
            case R.id.btn_queren_huanche://确认还车按钮
                queRenHuanChe();
                break;
            case R.id.llo_lianxi_kefu://联系客服
                lianXiKeFu();
                break;
            case R.id.tv_right://右上角的“取消订单”按钮
                if (orderDetail == null) {
                    break;
                }
                // Only status 1 gets its own event tag; every other status is logged with the
                // second tag.
                if (orderDetail.getOrderStatus() == 1) {
                    ((ClientApp) getApplication()).EventTongJIActivity(this, "Order_cz_yjdzf_cancel");
                } else {
                    ((ClientApp) getApplication()).EventTongJIActivity(this, "Order_cz_zjdzf_cancel");
                }
                beforeCancel();
                break;
            default:
                break;
        }
    }

    private void beforeCancel() {
        // Routing by status: above 3 only shows an error toast, 1 to 3 opens the cancel dialog
        // with a message box, and 0 or below asks for a plain confirmation. For example status 2
        // reaches cancelOrder, status 5 shows the toast.
        if (orderDetail.getOrderStatus() > 3) {
            UHelper.showToast(this, R.string.order_status_error);
        } else if (orderDetail.getOrderStatus() > 0) {
            cancelOrder();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.queding_cancel_order));
            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A plain confirmation sends status code 1 with no dialog to dismiss and no
                    // message.
                    sendCancelRequest(null, 1, "");
                    dialog.dismiss();
                }
            });
            builder.setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    /**
     * 取消订单,弹框
     */
    private void cancelOrder() {
        final Dialog dialog = new Dialog(this, R.style.MyDialogStyle_an);
        View v = LayoutInflater.from(this).inflate(R.layout.order_cancel_dialog, null);
        TextView tv_weiyue_tishi = (TextView) v.findViewById(R.id.tv_weiyue_tishi);
        // The warning text and the hint below are set in code, overriding whatever the inflated
        // layout holds.
        tv_weiyue_tishi.setText("强制取消订单会降低您的信用积分，影响您的车辆接单率，是否确定取消本次租车？");
        dialog.setContentView(v);
        final EditText edt_content = (EditText) v.findViewById(R.id.edt_content);
        edt_content.setHint("给租客捎句话");
        edt_content.setFocusableInTouchMode(true);
        // Focus is requested before the keyboard task runs so showSoftInput has a focused target.
        edt_content.requestFocus();
        // The task is scheduled before dialog.show() and runs 400 ms later on the timer thread,
        // after the dialog has had time to appear.
        mtimer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) edt_content.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(edt_content, 0);
            }

        }, 400);

        View tv_send_msg = v.findViewById(R.id.tv_send_msg);
        tv_send_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed text must be non-empty; a blank entry only shows a toast and keeps
                // the dialog open.
                String msg = edt_content.getText().toString().trim();
                if (StringUtils.isEmpty(msg)) {
                    UHelper.showToast(CheZhuOrderDetailActivity.this, R.string.qsr_content);
                } else {
                    sendCancelRequest(dialog, 2, msg);
                }
            }
        });

        View cancel_force = v.findViewById(R.id.cancel_force);
        cancel_force.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The forced path sends status code 5 with an empty message; sendCancelRequest
                // replaces it with a string resource.
                sendCancelRequest(dialog, 5, "");
            }
        });
        dialog.show();
    }

    /**
     * 发送订单取消状态请求
     */
    private void sendCancelRequest(final Dialog dialog, final int status, String message) {
        RFRequestManager manager = RFRequestManager.getInstance();
        HashMap<String, Object> map = new HashMap<>();
        map.put("orderId", orderId);
        map.put("status", status);
        // Status 5 always sends the fixed forced-cancel text, and status 1 sends no msg key at
        // all; only status 2 carries user input.
        if (status == 5) {
            message = getString(R.string.cancel_order_force);
        }
        if (status != 1) {
            map.put("msg", message);
        }
        RFRequestCallBack callBack = new RFRequestCallBack(this, "https://api.rental.example/index.php?r=order/cancelOrder");
        callBack.setLoadingDialogEnable(true);
        callBack.setOnRFRequestListener(new RFRequestListener() {
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestSuccess(RFResponse res) {
                // The dialog is dismissed on any successful response, even when the server reports
                // failure; on a transport failure nothing happens and it stays open.
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (res.getBoolean("status")) {
                    UHelper.showToast(CheZhuOrderDetailActivity.this, res.getString("result", "msg"));
                    // For codes 5 and 1 the local order is marked cancelled (status 3) and the
                    // cancelled fragment shown at once, and the application is notified with the
                    // new status; code 2 skips this.
                    if (status == 5 || status == 1) {//强制取消(5)或直接取消(1)
                        orderDetail.setRequestType(1);
                        orderDetail.setOrderStatus(3);
                        tv_right.setVisibility(View.GONE);
                        replaceFragment();
                        ((ClientApp) getApplication()).addOrderForceCancelListener(1, orderId, orderDetail.getOrderStatus());
                    }
                    // Every accepted cancel restarts the activity with the same intent, so the
                    // fresh instance reloads the order from the server.
                    finish();
                    startActivity(CheZhuOrderDetailActivity.this.getIntent());
                } else {
                    UHelper.showToast(CheZhuOrderDetailActivity.this, res.getString("result", "msg"));
                }
            }

            @Override
            public void onRequestFailure() {

            }
        });
        manager.post(MapUtils.map2Map(map), callBack, SessionManager.getInstance().getToken());
    }

    private void getOrderDetails() {
        RFRequestManager manager = RFRequestManager.getInstance();
        HashMap<String, Object> map = new HashMap<>();
        map.put("orderId", orderId);
        RFRequestCallBack callBack = new RFRequestCallBack(this, "https://api.rental.example/index.php?r=order/getOrderDetail");
        callBack.setLoadingDialogEnable(true);
        callBack.setOnRFRequestListener(new RFRequestListener() {
            @Override
            public void onRequestStart() {
            }

            @Override
            public void onRequestSuccess(RFResponse res) {
                if (res.getBoolean("status")) {
                    // A missing orderinfo object yields null, and the screen closes rather than
                    // showing empty fields.
                    orderDetail = res.getRFEntityObj("result", "orderinfo", new OrderDetail());
                    if (orderDetail == null) {
                        finish();
                    } else {
                        // carid must be set before setData, because setData picks the fragment and
                        // the use-car fragment reads carid.
                        carid = orderDetail.getOrderCar().getCarId();
                        setData();
                        // Notices are fetched only after a successful detail load, so the dialogs
                        // they open always follow fresh order data.
                        getOrderMsgs();
                    }
                } else {
                    UHelper.showToast(CheZhuOrderDetailActivity.this, res.getString("result", "msg"));
                }
            }

            @Override
            public void onRequestFailure() {
            }
        });
        manager.post(MapUtils.map2Map(map), callBack, SessionManager.getInstance().getToken());
    }

    private void getOrderMsgs() {
        RFRequestManager manager = RFRequestManager.getInstance();
        RFRequestCallBack callBack = new RFRequestCallBack(this, "https://api.rental.example/index.php?r=notice/getNoticeList");
        // The "3,4" argument matches the notice types analyzeOrderMsg looks for; the request
        // carries this order's id.
        NoticeRequestParam param = new NoticeRequestParam(1, "3,4", null, "createtime", orderId);
        HashMap<String, Object> newMap = new HashMap<>();
        // The parameters are sent as one JSON value under "data" and posted without the map2Map
        // conversion used by the other requests.
        newMap.put("data", param.getJson());
        // No loading dialog here, so this second request runs without a spinner after the detail
        // load.
        callBack.setLoadingDialogEnable(false);
        callBack.setOnRFRequestListener(new RFRequestListener() {
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestSuccess(RFResponse res) {
                if (res.getBoolean("status")) {
                    // A null list clears both stored notices so a stale one from an earlier fetch
                    // is not shown.
                    final ArrayList<XiaoXiList> list = (ArrayList<XiaoXiList>) res.getList("result", "noticeList", new XiaoXiList());
                    if (list != null) {
                        LogUtils.e("直接获得所有的type为3和4的车主消息数量为：" + list.size() + "。开始分析是否有延时请求和取消取消订单请求");
                        analyzeOrderMsg(list);
                        popMsgDialog();
                    } else {
                        LogUtils.e("直接获得所有的type为3和4的车主消息列表为null");
                        mMsgWithTypeRenterCancel = null;
                        mMsgWithTypeRenterDelay = null;
                    }
                } else {
                    // On a failure status, a result code of 0 clears the stored user info and
                    // opens the login screen; the server message is toasted whenever a result
                    // object is present.
                    if (res.getJSONObject("result") != null && !"".equals(res.getJSONObject("result")) && !"null".equals(res.getJSONObject("result"))) {
                        if (res.getInt("result", "code") == 0) {

                            ((ClientApp) getApplicationContext()).clearUserInfo();
                            startActivity(new Intent(CheZhuOrderDetailActivity.this, UILogin.class));
                        }
                        UHelper.showToast(CheZhuOrderDetailActivity.this, res.getString("result", "msg"));
                    }
                }
            }

            @Override
            public void onRequestFailure() {
            }
        });

        manager.post(newMap, callBack, SessionManager.getInstance().getToken());
    }

    /**
     * 分析是否有延时请求和取消取消订单请求
     */
    private void analyzeOrderMsg(final ArrayList<XiaoXiList> list) {
        // Both fields are reset first so each fetch reflects only the current list.
        mMsgWithTypeRenterCancel = null;
        mMsgWithTypeRenterDelay = null;
        if (!Utils.isEmptyList(list)) {
            // Two separate passes let each field take the first matching notice in list order
            // independently; type 4 with status 2 is the cancel notice, type 3 with status 0 is
            // the delay notice, where status comes from getXi().
            for (XiaoXiList ml : list) {
                int type = ml.getType();
                int status = ml.getXi().getStatus();
                if (type == 4 && status == 2) {
                    mMsgWithTypeRenterCancel = ml;
                    break;
                }
            }
            for (XiaoXiList m2 : list) {
                int type = m2.getType();
                int status = m2.getXi().getStatus();
                if (type == 3 && status == 0) {
                    mMsgWithTypeRenterDelay = m2;
                    break;
                }
            }
        }
    }

    /**
     * 弹出消息框
     */
    private void popMsgDialog() {
        // Both dialog activities can be started from one fetch; the delay dialog is started
        // second, so it opens above the cancel dialog.
        if (mMsgWithTypeRenterCancel != null || mMsgWithTypeRenterDelay != null) {
            if (mMsgWithTypeRenterCancel != null) {//取消订单请求
                Intent intent = new Intent(this, ZukeCancelOrderDialogActivity.class);
                intent.putExtra("notice", mMsgWithTypeRenterCancel);
                startActivityForResult(intent, REQUEST_CODE_ZUKE_CANCEL_ORDER);
            }

            if (mMsgWithTypeRenterDelay != null) {//延时申请
                Intent intent = new Intent(this, ZukeYanshiHuancheDialogActivity.class);
                intent.putExtra("notice", mMsgWithTypeRenterDelay);
                startActivityForResult(intent, REQUEST_CODE_ZUKE_YANSHI_HUANCHE);
            }

        }
    }

    /**
     * Picks the fragment first, then fills the renter header from the same orderDetail.
     */
    private void setData() {
        replaceFragment();
        tv_name.setText(orderDetail.getOrderRenter().getName() + "");
        // Header status mirrors the fragment choice: above 7 uses R.string.yiwancheng, exactly 3
        // uses R.string.yiquxiao, and every other value uses R.string.jinxingzhong.
        if (orderDetail.getOrderStatus() > 7) {
            tv_status.setText(getString(R.string.yiwancheng));
        } else if (orderDetail.getOrderStatus() == 3) {
            tv_status.setText(getString(R.string.yiquxiao));
        } else {
            tv_status.setText(getString(R.string.jinxingzhong));
        }
        // The driving-years line is built as label, years, unit, then passed with the years value
        // to ViewUtil.custZero for further adjustment.
        tv_jialing.setText(getString(R.string.jialing) + orderDetail.getOrderRenter().getDriveYears() + getString(R.string.year));
        ViewUtil.custZero(orderDetail.getOrderRenter().getDriveYears(), tv_jialing, this);
        tv_time.setText(DateUtil.dateChageFormat(orderDetail.getOrderStartTime()) + " 至 " + DateUtil.dateChageFormat(orderDetail.getOrderEndTime()));
        // The head image is loaded only for a non-empty URL, so an empty value leaves the layout's
        // default image.
        if (!StringUtils.isEmpty(orderDetail.getOrderRenter().getHeadImage())) {
            BitmapHelper.getBaseBitmapUtils().display(cimg_head, orderDetail.getOrderRenter().getHeadImage() + "");
        }
    }


    /**
     * 根据status状态来加载fragment
     */
    public void replaceFragment() {//判断显示哪个Fragment

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Mapping by order status: below 2 shows payment, 3 shows cancelled, above 7 shows rating,
        // and everything else (2 and 4 to 7) shows the use-car fragment. For example status 8
        // gives the rating fragment, status 5 the use-car fragment.
        if (orderDetail.getOrderStatus() < 2) {
            /**
             * 支付Fragment
             */
            zifuFragment(fm, transaction);

        } else if (orderDetail.getOrderStatus() == 3) {
            /**
             * 订单取消Fragment
             */
            orderCancel(fm, transaction);

        } else if (orderDetail.getOrderStatus() > 7) {
            /**
             * 评价Fragment
             */
            pingJiaFragment(fm, transaction);

        } else {
            /**
             * 用车Fragment
             */
            useCarFragment(fm, transaction);

        }
    }

    /**
     * 订单取消Fragment
     */
    private void orderCancel(FragmentManager fm, FragmentTransaction transaction) {
        // A cancelled order hides the cancel action and the renter contact row but keeps the
        // parent row, leaving only the support contact visible.
        tv_right.setVisibility(View.GONE);
        llo_contact_parent.setVisibility(View.VISIBLE);
        llo_lianxi_chezhu.setVisibility(View.GONE);
        Fragment_CZ_OrderCancel fragment = new Fragment_CZ_OrderCancel();
        Bundle bundle = new Bundle();
        bundle.putSerializable("orderdetail", orderDetail);
        fragment.setArguments(bundle);
        transaction.replace(R.id.fragment, fragment);
        // commitAllowingStateLoss does not throw if the activity state is already saved, which
        // matters because this runs from network callbacks.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 用车Fragment
     */
    private void useCarFragment(FragmentManager fm,
                                FragmentTransaction transaction) {
        // The cancel action is offered on the use-car screen only at status 2; at statuses 4 to 7
        // it is hidden.
        if (orderDetail.getOrderStatus() == 2) {
            tv_right.setVisibility(View.VISIBLE);
        } else {
            tv_right.setVisibility(View.GONE);
        }
        llo_contact_parent.setVisibility(View.VISIBLE);
        Fragment_CZ_WaitCar fragment = new Fragment_CZ_WaitCar();
        Bundle bundle = new Bundle();
        bundle.putSerializable("order", orderDetail);
        bundle.putString("carid", carid);
        fragment.setArguments(bundle);
        // The fragment gets this activity as both listeners, so it can call back to switch to
        // rating or payment.
        fragment.addUcPjListener(this);
        fragment.addUcZfListener(this);
        transaction.replace(R.id.fragment, fragment);
        // Plain commit() throws IllegalStateException if the activity has already saved its state.
        transaction.commit();
    }

    /**
     * 支付Fragment
     */
    private void zifuFragment(FragmentManager fm, FragmentTransaction transaction) {

        llo_contact_parent.setVisibility(View.VISIBLE);
        Fragment_CZ_ZhiFu fragment = new Fragment_CZ_ZhiFu();
        Bundle bundle = new Bundle();
        bundle.putSerializable("order", orderDetail);
        fragment.setArguments(bundle);
        fragment.addZfPjListener(this);
        fragment.addZfUcListener(this);
        transaction.replace(R.id.fragment, fragment);
        // The transaction is skipped while finishing, which happens right after a cancel request
        // succeeds.
        if (!isFinishing()) {
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * 评价Fragment
     */
    private void pingJiaFragment(FragmentManager fm, FragmentTransaction transaction) {
        // The rating screen hides both the contact row and the cancel action.
        llo_contact_parent.setVisibility(View.GONE);
        tv_right.setVisibility(View.GONE);
        Fragment_CZ_PingJia fragment = new Fragment_CZ_PingJia();
        Bundle bundle = new Bundle();
        bundle.putSerializable("orderDetail", orderDetail);
        fragment.setArguments(bundle);
        fragment.addPj2UcCallBack(this);
        fragment.addPj2ZjCallBack(this);
        transaction.replace(R.id.fragment, fragment);
        transaction.commit();
    }

    /**
     * 车主确认还车请求
     */
    public void queRenHuanChe() {
        RFRequestManager manager = RFRequestManager.getInstance();
        HashMap<String, Object> map = new HashMap<>();
        map.put("orderId", orderId);
        // Runs silently with no loading dialog and shows a toast only when the server reports
        // failure; success changes nothing on screen.
        RFRequestCallBack callBack = new RFRequestCallBack(this, "https://api.rental.example/index.php?r=order/carReturnBack");
        callBack.setLoadingDialogEnable(false);
        callBack.setOnRFRequestListener(new RFRequestListener() {
            @Override
            public void onRequestStart() {
            }

            @Override
            public void onRequestSuccess(RFResponse res) {
                if (!res.getBoolean("status")) {
                    UHelper.showToast(CheZhuOrderDetailActivity.this, res.getString("result", "msg"));
                }
            }

            @Override
            public void onRequestFailure() {
            }
        });
        manager.post(MapUtils.map2Map(map), callBack, SessionManager.getInstance().getToken());
    }

    /**
     * 车主评价租客
     */
    @Override
    public void CZPingJiaZK() {
        // pingJiaFragment hides the contact row again, so after this call it ends hidden along
        // with the cancel action.
        llo_contact_parent.setVisibility(View.VISIBLE);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        tv_right.setVisibility(View.GONE);
        pingJiaFragment(fm, transaction);
    }

    /**
     * 换界面
     *
     * @param status 0 支付，1 取消，2 评价，3 用车
     */
    public void replaceFragment(int status) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (status == 0) {
            zifuFragment(fm, transaction);
        } else if (status == 1) {
            orderCancel(fm, transaction);
        } else if (status == 2) {
            pingJiaFragment(fm, transaction);
        } else if (status == 3) {
            useCarFragment(fm, transaction);
        }
    }

    @Override
    public void disPjZjView() {
        // The rating fragment's callback switches to the payment fragment.
        replaceFragment(0);
    }

    @Override
    public void disPjUcView() {
        // The rating fragment's callback switches to the use-car fragment.
        replaceFragment(3);
    }

    @Override
    public void disZf2UcView() {
        // The payment fragment's callback moves to the use-car fragment.
        replaceFragment(3);
    }

    @Override
    public void disZf2PjView() {
        // The payment fragment's callback moves to the rating fragment.
        replaceFragment(2);
    }

    @Override
    public void disUCPjView() {
        // The use-car fragment's callback moves to the rating fragment.
        replaceFragment(2);
    }

    @Override
    public void disUcZfView() {
        // The use-car fragment's callback moves back to the payment fragment.
        replaceFragment(0);
    }

    /**
     * 联系租客
     *
     * @param zukeTel 租客电话
     */
    private void lianXiZuKe(String zukeTel) {
        // An empty number shows a toast; otherwise Utils shows a confirmation dialog for the
        // number before any call.
        if (StringUtils.isEmpty(zukeTel)) {
            UHelper.showToast(this, R.string.chezhu_no_phonum);
        } else {
            Utils.showTelConfirmDialog(this, zukeTel);
        }
    }

    /**
     * 联系客服
     */
    private void lianXiKeFu() {
        // The stored value is a JSON object text; an empty value or the literal "null" counts as
        // no support number.
        String keFuNum = ((ClientApp) getApplication()).getKeFuNum();
        if (StringUtils.isEmpty(keFuNum) || "null".equals(keFuNum)) {
            UHelper.showToast(this, R.string.kefu_bukeyong);
        } else {
            LogUtils.i("解析出电话号码 == " + keFuNum);
            try {
                JSONObject obj = new JSONObject(keFuNum);
                // getJSONArray throws JSONException when "tel" is missing or not an array, which
                // lands in the catch and shows the unavailable toast.
                JSONArray arr = obj.getJSONArray("tel");
                if (arr == null || arr.length() == 0) {
                    // An empty array returns without any toast or dialog.
                    return;
                }
                final ArrayList<String> list = new ArrayList<>();
                for (int i = 0; i < arr.length(); i++) {
                    String num = arr.getString(i);
                    list.add(num);
                }
                // One entry goes straight to the call confirmation; two or more open a picker. For
                // example {"tel":[a,b]} shows a list of two rows, and tapping the second confirms
                // b.
                if (list != null && list.size() == 1) {
                    contactKeFu(list.get(0));
                } else {
                    final Dialog dialog = new Dialog(this, R.style.MyDialogStyle_an);
                    View view = LayoutInflater.from(this).inflate(R.layout.dialog_item_list, null);
                    dialog.setContentView(view);
                    ListView listView = (ListView) view.findViewById(R.id.list);
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.simple_text, list);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The position indexes the same list the adapter displays, so the
                            // tapped row's number is the one confirmed.
                            contactKeFu(list.get(position));
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                UHelper.showToast(this, R.string.kefu_bukeyong);
            }
        }
    }

    /**
     * 拨通客服电话
     *
     * @param keFuTel 客服电话
     */
    private void contactKeFu(String keFuTel) {
        Utils.showTelConfirmDialog(this, keFuTel);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result from either notice dialog or from request code 11213 restarts this activity
        // so the order and notices are reloaded; other results are ignored here, though onResume
        // still reloads.
        if (requestCode == 11213 && resultCode == RESULT_OK) {
            finish();
            startActivity(getIntent());
        } else if (requestCode == REQUEST_CODE_ZUKE_CANCEL_ORDER && resultCode == RESULT_OK) {//同意取消订单请求
            finish();
            startActivity(getIntent());
        } else if (requestCode == REQUEST_CODE_ZUKE_YANSHI_HUANCHE && resultCode == RESULT_OK) {//同意延时请求
            finish();
            startActivity(getIntent());
        }
    }

    private void finish2() {
        String from = getIntent().getStringExtra(CALLING);
        // When the CALLING extra matches ChezhuYaoyueFragment's simple name, ignoring case, the
        // owner's order list is opened before this screen closes; otherwise this screen just
        // finishes.
        if (from != null && from.equalsIgnoreCase(ChezhuYaoyueFragment.class.getSimpleName())) {
            Intent intent = new Intent(this, CarOwnerOrderActivity.class);
            startActivity(intent);
        }
        finish();
    }


}
