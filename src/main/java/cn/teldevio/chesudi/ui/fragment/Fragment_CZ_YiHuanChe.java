/*
 * Shows the owner's button for confirming that a car was returned. Pressing it sends an event key
 * to the application class and then posts the order id, with the session token, to the car-return
 * endpoint. A response whose status is true shows a success toast and calls the callback set
 * through setMCallBack. A false status shows the message the server sent back.
 */
package cn.teldevio.chesudi.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.teldevio.chesudi.ClientApp;
import cn.teldevio.chesudi.ParentFragment;
import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.entity.OrderDetail;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.project.request.RFRequestListener;
import cn.teldevio.project.request.RFRequestManager;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.project.utils.MapUtils;
import cn.teldevio.project.utils.UHelper;

import java.util.HashMap;

public class Fragment_CZ_YiHuanChe extends ParentFragment implements View.OnClickListener {

    private View mContentView;
    private Button btn_queren_huanche;
    private HuanCheSucceedCallBack mcallBack;
    private OrderDetail orderDetail;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order is read under the argument key "orderdetail"; without it no view is made and
        // the button is never wired.
        orderDetail = (OrderDetail) getArguments().getSerializable("orderdetail");
        if (orderDetail == null) {
            return null;
        } else {
            mContentView = inflater.inflate(R.layout.layout_zuke_yihuanche, null);
            initView();
            return mContentView;
        }
    }

    private void initView() {
        btn_queren_huanche = (Button) mContentView.findViewById(R.id.btn_queren_huanche);
        btn_queren_huanche.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_queren_huanche:
                ((ClientApp) getActivity().getApplication()).EventTongJIFragment(getActivity(), "Order_cz_ycz_qrhc");
                queRenHuanChe();
                break;

            default:
                break;
        }

    }


    /**
     * 确认还车
     */
    public void queRenHuanChe() {
        // The shared request manager is used; the callback object carries the endpoint address and
        // the listener.
        RFRequestManager mRequest = RFRequestManager.getInstance();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("orderId", orderDetail.getOrderId());

        RFRequestCallBack huanCheback = new RFRequestCallBack(getActivity(),
                "https://api.carshare.example/index.php?r=order/carReturnBack");
        // No loading dialog is shown. The start and failure callbacks below are empty, so a failed
        // request gives no visible feedback and the button can be pressed again.
        huanCheback.setLoadingDialogEnable(false);//关闭指示器
        huanCheback.setOnRFRequestListener(new RFRequestListener() {

            @Override
            public void onRequestSuccess(RFResponse response) {
                // Only a true "status" counts as a return. The callback is optional, so with none
                // registered the user only sees the toast.
                if (response.getBoolean("status")) {
                    UHelper.showToast(getActivity(), R.string.huanche_succeed);
                    if (mcallBack != null) {
                        mcallBack.returnCarSucceed();
                    }
                } else {
                    // The error text is read from "msg" inside the "result" object of the
                    // response.
                    UHelper.showToast(getActivity(), response.getString("result", "msg"));
                }
            }

            @Override
            public void onRequestStart() {
            }

            @Override
            public void onRequestFailure() {

            }
        });
        mRequest.post(MapUtils.map2Map(params), huanCheback, SessionManager.getInstance().getToken());

    }

    /**
     * 设置还车成功的回调
     */
    public void setMCallBack(HuanCheSucceedCallBack callBack) {
        // Replaces any callback set earlier. It must be set before the user presses the button for
        // the host to hear about a successful return.
        this.mcallBack = callBack;
    }


    /**
     * 归还车成功的回调接口
     */
    public interface HuanCheSucceedCallBack {
        public void returnCarSucceed();
    }

}
