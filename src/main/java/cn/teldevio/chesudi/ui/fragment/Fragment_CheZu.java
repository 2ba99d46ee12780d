/*
 * Shows the signed-in user's owner-side menu. It shows the user's name and avatar, then either an
 * entry to owner verification or the owned-car section with the current order's renter avatar,
 * name, driving years and status label. Each resume while logged in runs getUserStatus, which
 * replaces the shared user field, saves it through ClientApp and redraws via setData. ClientApp
 * can also push order status changes into orderForceCancel, which edits that same user's order and
 * the label. The listener is set in onCreateView and cleared in onDestroyView. Clicks open other
 * activities or, through ZuKeCallBack, ask the host to switch to the renter side.
 */
package cn.teldevio.chesudi.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teldevio.chesudi.ClientApp;
import cn.teldevio.chesudi.ParentFragment;
import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.bitmaploader.BitmapHelper;
import cn.teldevio.chesudi.customview.CircleImageView;
import cn.teldevio.chesudi.entity.Owner;
import cn.teldevio.chesudi.entity.Owner_Order;
import cn.teldevio.chesudi.entity.User;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.chesudi.ui.CheZhuAuthActivity;
import cn.teldevio.chesudi.ui.CheZhuOrderActivity;
import cn.teldevio.chesudi.ui.CheZhuOrderDetailActivity;
import cn.teldevio.chesudi.ui.UICheLiangGuanLi;
import cn.teldevio.chesudi.user.SettingActivity;
import cn.teldevio.project.request.RFRequestListener;
import cn.teldevio.project.request.RFRequestManager;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.project.utils.StringUtils;
import cn.teldevio.project.utils.UHelper;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.util.LogUtils;

import java.util.HashMap;

@Deprecated
public class Fragment_CheZu extends ParentFragment implements android.view.View.OnClickListener, ClientApp.OrderForceCancelListener {
    /**
     * Assigned in onActivityCreated and null before then; it is used for the statistics event and
     * to reach the application in the request success callback.
     */
    private Context mContext;
    private TextView tv_name;
    private CircleImageView cImg_head;
    private ImageView img_set;//设置按钮

    private LinearLayout layout_shenfen_yanzheng;//加入车主

    private LinearLayout layout_own_car;
    private TextView tv_ower_year;
    private TextView tv_zuke;
    private TextView tv_rent_status;
    private TextView tv_shenfen_yanzheng;
    private TextView tv_car_guanli;
    private TextView tv_chezhu_order;
    private LinearLayout llo_order;//订单入口
    private CircleImageView cimg_head;//头像 租客头像

    /**
     * Null until the first successful getUserStatus response; setData, the order-row click and
     * orderForceCancel all read the order from this object.
     */
    private User user;
    private View mContentView;
    /**
     * Optional; while it is null, a tap on tv_zuke does nothing.
     */
    private ZuKeCallBack zuKeCallBack;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_chezhu, null);
        // Views are always bound. The cancellation listener is registered only when a session
        // user exists. Otherwise no view is returned.
        initView();
        if (SessionManager.getInstance().getUser() != null) {
            ((ClientApp) getActivity().getApplication()).setOrderForceCancelListener(this);
            return mContentView;
        } else {
            return null;
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        mContext = getActivity();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.i("是否登录 ？ " + SessionManager.getInstance().isLogin());
        // The status request runs only for a logged-in session; otherwise the views keep whatever
        // setData last wrote.
        if (SessionManager.getInstance().isLogin()) {
            getUserStatus();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDestroyView() {
        ((ClientApp) getActivity().getApplication()).setOrderForceCancelListener(null);
        super.onDestroyView();
    }

    private void initView() {
        tv_name = (TextView) mContentView.findViewById(R.id.tv_name);
        cImg_head = (CircleImageView) mContentView.findViewById(R.id.cImg_head);
        img_set = (ImageView) mContentView.findViewById(R.id.img_set);
        img_set.setOnClickListener(this);
        layout_shenfen_yanzheng = (LinearLayout) mContentView.findViewById(R.id.layout_shenfen_yanzheng);
        layout_own_car = (LinearLayout) mContentView.findViewById(R.id.layout_own_car);
        tv_ower_year = (TextView) mContentView.findViewById(R.id.tv_ower_year);
        tv_zuke = (TextView) mContentView.findViewById(R.id.tv_zuke);
        tv_rent_status = (TextView) mContentView.findViewById(R.id.tv_rent_status);
        tv_shenfen_yanzheng = (TextView) mContentView.findViewById(R.id.tv_shenfen_yanzheng);
        tv_car_guanli = (TextView) mContentView.findViewById(R.id.tv_car_guanli);
        tv_chezhu_order = (TextView) mContentView.findViewById(R.id.tv_chezhu_order);

        llo_order = (LinearLayout) mContentView.findViewById(R.id.llo_order);
        cimg_head = (CircleImageView) mContentView.findViewById(R.id.cimg_head);


        tv_zuke.setOnClickListener(this);
        tv_shenfen_yanzheng.setOnClickListener(this);
        tv_chezhu_order.setOnClickListener(this);
        tv_car_guanli.setOnClickListener(this);
        llo_order.setOnClickListener(this);
    }

    /**
     * Redraws from the user field. A getOwerIsActived value of 0 shows only the verification
     * entry; any other value shows the owned-car section. The order row appears only when owner,
     * order and a non-empty order id all exist, and it is hidden otherwise.
     */
    private void setData() {
        if (user != null) {

            setImage();

            if (user.getOwerIsActived() == 0) {// 未注册车主
                layout_shenfen_yanzheng.setVisibility(View.VISIBLE);
                layout_own_car.setVisibility(View.GONE);
            } else {
                layout_shenfen_yanzheng.setVisibility(View.GONE);
                layout_own_car.setVisibility(View.VISIBLE);

                if (user.getOwner() != null && user.getOwner().getOwner_order() != null && !StringUtils.isEmpty(user.getOwner().getOwner_order().getOrderId())) {
                    llo_order.setVisibility(View.VISIBLE);

                    // Negative driving years are shown as 0. For example, a getDriveYeas of -2
                    // gives the name, a tab, then 0 and the suffix.
                    if (user.getOwner().getOwner_order().getDriveYeas() < 0) {
                        tv_ower_year.setText(user.getOwner().getOwner_order().getName() + "\t" + 0 + "年驾龄");
                    } else {
                        tv_ower_year.setText(user.getOwner().getOwner_order().getName() + "\t"
                                + user.getOwner().getOwner_order().getDriveYeas() + "年驾龄");
                    }
                    // Codes 0 to 7 each get their own label. Any other value, such as 8 or -1,
                    // falls through to the final completed label. orderForceCancel repeats this
                    // mapping, so a change to one needs the same change to the other.
                    if (user.getOwner().getOwner_order().getStatus() == 0)
                        tv_rent_status.setText("等待支付租金和保险");
                    else if (user.getOwner().getOwner_order().getStatus() == 1)
                        tv_rent_status.setText("等待支付押金");
                    else if (user.getOwner().getOwner_order().getStatus() == 2)
                        tv_rent_status.setText("等待用车");
                    else if (user.getOwner().getOwner_order().getStatus() == 3)
                        tv_rent_status.setText("订单取消");

                    else if (user.getOwner().getOwner_order().getStatus() == 4)
                        tv_rent_status.setText("正常用车中");
                    else if (user.getOwner().getOwner_order().getStatus() == 5)
                        tv_rent_status.setText("延迟用车中");
                    else if (user.getOwner().getOwner_order().getStatus() == 6)
                        tv_rent_status.setText("续租用车中");
                    else if (user.getOwner().getOwner_order().getStatus() == 7)
                        tv_rent_status.setText("租客已还车");

                    else
                        tv_rent_status.setText("已完成");
                    // The renter avatar is loaded only when its address is non-empty; otherwise
                    // cimg_head keeps its previous image.
                    if (!StringUtils.isEmpty(user.getOwner().getOwner_order().getRenterImage())) {
                        BitmapHelper.getBaseBitmapUtils().display(cimg_head, user.getOwner().getOwner_order().getRenterImage() + "");
                    }
                } else {
                    llo_order.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Only one callback is held; a later call replaces the earlier one.
     */
    public void addZuKeCallBack(ZuKeCallBack zuKeCallBack) {

        this.zuKeCallBack = zuKeCallBack;

    }

    public interface ZuKeCallBack {

        void changeToZuKe();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_set:

                Intent sintent = new Intent(getActivity(), SettingActivity.class);
                startActivity(sintent);
                break;

            case R.id.tv_zuke://我要租车

                if (zuKeCallBack != null) {
                    zuKeCallBack.changeToZuKe();
                }

                break;

            case R.id.tv_shenfen_yanzheng:
                StatService.onEvent(mContext, "Menu_cz_verify", "eventLabel", 1);
                Intent intent = new Intent(getActivity(), CheZhuAuthActivity.class);
                startActivity(intent);
                break;

            case R.id.llo_order:// 订单俩入口
                Intent orderIntent = new Intent(getActivity(), CheZhuOrderDetailActivity.class);
                // The id comes from the order that setData used, and that method shows this row
                // only when the id is non-empty.
                orderIntent.putExtra("id", user.getOwner().getOwner_order().getOrderId());
                startActivity(orderIntent);
                break;

            case R.id.tv_chezhu_order:// 车主订单
                startActivity(new Intent(getActivity(), CheZhuOrderActivity.class));
                break;

            case R.id.tv_car_guanli:// 车辆管理
                startActivity(new Intent(getActivity(), UICheLiangGuanLi.class));
                break;

            default:
                break;
        }
    }

    /**
     * 接口回调
     */
    @Override
    public void orderForceCancel(int type, String orderid, int status) {
        // The update applies only when type is non-zero, orderid is neither empty nor the text
        // "null", and orderid matches the current order's id. For example, type 1, id X and status
        // 4, with the current order X, sets the status to 4 and shows the in-use label; any
        // mismatch leaves everything unchanged.
        if (type != 0 && !StringUtils.isEmpty(orderid) && !"null".equals(orderid)
                && user != null && user.getOwner() != null && user.getOwner().getOwner_order() != null
                && orderid.equals(user.getOwner().getOwner_order().getOrderId())) {
            Owner owner = user.getOwner();
            Owner_Order owner_order = owner.getOwner_order();
            // Sets the status on the order obtained from the user's owner, then stores that owner
            // and order back on user so later reads see the new status.
            owner_order.setStatus(status);
            owner.setOwner_order(owner_order);
            user.setOwner(owner);
            // Only the label text changes here; the visibility of llo_order and the other rows is
            // left as setData set it.
            if (user.getOwner().getOwner_order().getStatus() == 0)
                tv_rent_status.setText("等待支付租金和保险");
            else if (user.getOwner().getOwner_order().getStatus() == 1)
                tv_rent_status.setText("等待支付押金");
            else if (user.getOwner().getOwner_order().getStatus() == 2)
                tv_rent_status.setText("等待用车");
            else if (user.getOwner().getOwner_order().getStatus() == 3)
                tv_rent_status.setText("订单取消");
            else if (user.getOwner().getOwner_order().getStatus() == 4)
                tv_rent_status.setText("正常用车中");
            else if (user.getOwner().getOwner_order().getStatus() == 5)
                tv_rent_status.setText("延迟用车中");
            else if (user.getOwner().getOwner_order().getStatus() == 6)
                tv_rent_status.setText("续租用车中");
            else if (user.getOwner().getOwner_order().getStatus() == 7)
                tv_rent_status.setText("租客已还车");

            else
                tv_rent_status.setText("已完成");
        }
    }


    // 获取状态
    private void getUserStatus() {
        // The callback carries the endpoint. With the loading dialog turned off, the refresh that
        // runs on each resume shows no progress dialog.
        RFRequestCallBack mCallBack = new RFRequestCallBack(getActivity(),
                "https://api.rental.example/index.php?r=user/getUserStatus");
        RFRequestManager manager = RFRequestManager.getInstance();
        // No parameters are sent; the session token passed to post at the end of the method is
        // what the request carries about the user.
        HashMap<String, Object> map = new HashMap<String, Object>();
        mCallBack.setLoadingDialogEnable(false);
        mCallBack.setOnRFRequestListener(new RFRequestListener() {

            @Override
            public void onRequestStart() {
            }

            @Override
            public void onRequestSuccess(RFResponse res) {
                // A true "status" parses result.userInfo into a new User, which replaces the
                // field, and the views are redrawn. Otherwise result.msg is shown as a toast and
                // the old user is kept.
                if (res.getBoolean("status")) {
                    user = res.getRFEntityObj("result", "userInfo", new User());
                    ((ClientApp) mContext.getApplicationContext()).saveLoginUser(user, res.getResult());
                    LogUtils.i("车主menu界面保存信息--->" + user.toString());
                    setData();
                } else {
                    UHelper.showToast(getActivity(), res.getString("result", "msg"));
                }
            }

            // A failure does nothing, so the previous user and views stay as they were.
            @Override
            public void onRequestFailure() {
            }
        });
        manager.post(map, mCallBack, SessionManager.getInstance().getToken());
    }

    /**
     * Fills the name and the head image; the image is loaded only when its address is non-empty,
     * and otherwise the old image stays and a log line is written.
     */
    public void setImage() {
        if (user != null) {
            tv_name.setText(user.getName() + "");
            if (!StringUtils.isEmpty(user.getHeadImage())) {
                LogUtils.i(" Image address is " + user.getHeadImage());
                BitmapHelper.getBaseBitmapUtils()
                        .display(cImg_head, user.getHeadImage() + "");
            } else {
                LogUtils.i(" Image is null !");
            }
        }
    }
}
