/*
 * Lets the user choose how an order's fuel cost is settled, either by mileage (type 0) or by a
 * second option (type 1), sends that choice to the server, and offers ways to call the car owner
 * or customer service. onCreateView reads the order id and phone from the fragment arguments, and
 * initView wires the click handlers once the activity exists. onClick keeps the radio buttons and
 * the shared type field in step. The confirm button posts orderId and type through petrolPayType,
 * which reports success to a registered CalYouFeiSucceedListener.
 */
package cn.teldevio.chesudi.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import cn.teldevio.chesudi.ClientApp;
import cn.teldevio.chesudi.ParentFragment;
import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.chesudi.utils.Utils;
import cn.teldevio.project.request.RFRequestListener;
import cn.teldevio.project.request.RFRequestManager;
import cn.teldevio.project.request.RFResponse;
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
 * 计算油费界面
 */
public class Fragment_ZKOrder_YouFei extends ParentFragment implements View.OnClickListener {

    private View mContentView;
    private RadioButton rb_1, rb_2;
    private LinearLayout llo_licheng, llo_yuanyouwei, llo_lianxi_kefu, llo_lianxi_chezhu;
    /**
     * Settlement mode shared by onClick and petrolPayType: 0 for mileage, 1 for the second option.
     * It starts at 0, so confirming without touching either row submits mileage.
     */
    private int type = 0;
    private Button btn_queding;
    private CalYouFeiSucceedListener listener;
    private String orderId;//订单号，
    private String phone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.zk_youfei_cal, null);
        // getArguments() must be non-null and should carry the "id" and "phone" keys, or this call
        // throws or leaves the fields null.
        orderId = getArguments().getString("id");
        phone = getArguments().getString("phone");
        // With no order id the fragment shows no view, but mContentView is still inflated, so
        // initView can still find its children.
        return StringUtils.isEmpty(orderId) ? null : mContentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run after onCreateView, because initView looks up every widget through
        // mContentView.
        initView();
    }

    /**
     * 初始化
     */
    private void initView() {
        rb_1 = (RadioButton) mContentView.findViewById(R.id.rb_1);
        rb_2 = (RadioButton) mContentView.findViewById(R.id.rb_2);
        llo_licheng = (LinearLayout) mContentView.findViewById(R.id.llo_licheng);
        llo_yuanyouwei = (LinearLayout) mContentView.findViewById(R.id.llo_yuanyouwei);
        btn_queding = (Button) mContentView.findViewById(R.id.btn_queding);

        llo_lianxi_chezhu = (LinearLayout) mContentView.findViewById(R.id.llo_lianxi_chezhu);
        llo_lianxi_kefu = (LinearLayout) mContentView.findViewById(R.id.llo_lianxi_kefu);
        llo_lianxi_chezhu.setOnClickListener(this);
        llo_lianxi_kefu.setOnClickListener(this);

        llo_yuanyouwei.setOnClickListener(this);
        llo_licheng.setOnClickListener(this);
        btn_queding.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llo_lianxi_chezhu:
                ((ClientApp) getActivity().getApplication()).EventTongJIFragment(getActivity(), "Order_zk_yfjsfs_lxcz");
                lianXiCheZhu(phone);
                break;
            case R.id.llo_lianxi_kefu:
                ((ClientApp) getActivity().getApplication()).EventTongJIFragment(getActivity(), "Order_zk_yfjsfs_lxkf");
                lianXiKeFu();
                break;
            case R.id.btn_queding://确定
                // onClick only ever assigns 0 or 1, so this branch depends on type being set to -1
                // somewhere outside the code shown.
                if (type == -1) {
                    UHelper.showToast(getActivity(), R.string.qxz_youfie_pay_type);
                } else {
                    petrolPayType();
                }
                break;
            case R.id.llo_licheng://按里程算
                // Both radio buttons are set by hand on each row click, so exactly one stays
                // checked and matches type.
                rb_1.setChecked(true);
                rb_2.setChecked(false);
                type = 0;
                break;
            case R.id.llo_yuanyouwei://按原油卫计算费用
                rb_1.setChecked(false);
                rb_2.setChecked(true);
                type = 1;
                break;
        }
    }

    /**
     * 确定 提交
     */
    public void petrolPayType() {
        RFRequestCallBack callBack = new RFRequestCallBack(getActivity(),
                "https://api.rental.example/index.php?r=order/petrolPayType");
        RFRequestManager manager = RFRequestManager.getInstance();
        callBack.setOnRFRequestListener(new RFRequestListener() {

            @Override
            public void onRequestStart() {
            }

            @Override
            public void onRequestSuccess(RFResponse res) {
                // A true status hands the current type to the listener. Otherwise the server's
                // message, read from the msg field under result, is shown as a toast.
                boolean b = res.getBoolean("status");
                if (b) {
                    // type is read when the response arrives, so a selection changed while the
                    // request is in flight is the value reported.
                    if (listener != null)
                        listener.calSucceed(type);
                } else {
                    UHelper.showToast(getActivity(), res.getString("result", "msg"));
                }
            }

            @Override
            public void onRequestFailure() {
            }
        });
        // The request body holds orderId and the integer type, and the session token is passed
        // with the post.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("orderId", orderId);
        map.put("type", type);
        manager.post(MapUtils.map2Map(map), callBack, SessionManager.getInstance().getToken());
    }

    /**
     * The listener must be registered before the user confirms, otherwise a successful submit
     * gives no callback.
     */
    public void setListener(CalYouFeiSucceedListener l) {
        listener = l;
    }

    public interface CalYouFeiSucceedListener {
        public void calSucceed(int petrolPayType);

    }

    private void lianXiCheZhu(String num) {
        // An empty owner phone, for example one missing from the arguments, gives a toast instead
        // of the dial prompt.
        if (StringUtils.isEmpty(num)) {
            UHelper.showToast(getActivity(), R.string.chezhu_no_phonum);
        } else {
            Utils.showTelConfirmDialog(getActivity(), num);
        }
    }

    private void lianXiKeFu() {
        String str = ((ClientApp) getActivity().getApplication()).getKeFuNum();
        // The literal string "null" is treated the same as an absent number.
        if (StringUtils.isEmpty(str) || "null".equals(str)) {
            UHelper.showToast(getActivity(), R.string.kefu_bukeyong);
        } else {
            LogUtils.i("解析出电话号码 == " + str);
            try {
                // The stored string is expected to look like {"tel":["a","b"]}. That example
                // yields two entries and opens a picker dialog. A single entry is dialed directly,
                // and an empty array does nothing.
                JSONObject obj = new JSONObject(str);
                final JSONArray jsonArray = obj.getJSONArray("tel");
                if (jsonArray != null && jsonArray.length() != 0) {
                    final ArrayList<String> list = new ArrayList<String>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        list.add(jsonArray.getString(i));
                    }
                    if (list != null && list.size() == 1) {
                        contactKeFu(list.get(0));//拨打客服电话
                    } else {
                        final Dialog dialog = new Dialog(getActivity(), R.style.MyDialogStyle_an);
                        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_item_list, null);
                        dialog.setContentView(view);
                        ListView ls = (ListView) view.findViewById(R.id.list);
                        // The adapter shows the same list that the item listener indexes by
                        // position, so the tapped row maps to the right number.
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_text, list);
                        ls.setAdapter(adapter);
                        ls.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                String numberStr = list.get(position);
                                contactKeFu(numberStr);//拨打客服电话
                                // The picker is closed after a number is chosen, and the confirm
                                // dialog opened by contactKeFu takes over.
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                }
            } catch (JSONException e) {
                // Malformed JSON or a missing tel key only prints the stack trace, and the user
                // gets no message.
                e.printStackTrace();
            }
        }
    }

    /**
     * Customer service calls go through the same confirm-before-dialing dialog as the owner call.
     */
    private void contactKeFu(String num) {
        Utils.showTelConfirmDialog(getActivity(), num);
    }
}
