/*
 * Lets a car owner rate the renter of one order, or shows the rating already given. The view is
 * inflated in onCreateView, but wiring and loading wait until onActivityCreated. Orders with
 * status 10 or 11 show the finished panel and fetch the stored comment from the server. Other
 * orders show the input panel, where a good, middle or bad face presets both rating bars, and
 * submit posts the rating. Both the fetch and the submit paths fill the shared fields like,
 * ret_star, protect and comment, then call pingJiaSucceed to render them. Two host callbacks react
 * to taps on the pay and use-car labels.
 */
package cn.teldevio.chesudi.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.teldevio.chesudi.ParentFragment;
import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.entity.OrderDetail;
import cn.teldevio.chesudi.entity.RenterComment;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.project.request.RFRequestListener;
import cn.teldevio.project.request.RFRequestManager;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.project.utils.MapUtils;
import cn.teldevio.project.utils.StringUtils;
import cn.teldevio.project.utils.UHelper;

import com.lidroid.xutils.util.LogUtils;

import java.util.HashMap;

public class Fragment_CZ_PingJia extends ParentFragment implements View.OnClickListener {

    private ImageView img_bad;
    private ImageView img_good;
    private ImageView img_middle;
    private ImageView img_pingjia_zuke;
    private ImageView img_like;
    private EditText edt_pinglun;
    private RatingBar rat_1;
    private RatingBar rat_2;
    private Button btn_pingjia;
    private RatingBar rat_12;
    private RatingBar rat_11;
    private TextView tv_pj_content;
    private LinearLayout llo_cz_pingjia_zk;
    private LinearLayout llo_cz_pingjia_zk_finish;
    /**
     * ret_star and protect come from the rating bars (rat_1 and rat_2) on submit, or from the
     * fetched comment. like is 1, 2 or 3 for good, middle or bad, and 0 means no face has been
     * chosen yet.
     */
    private int ret_star;
    private int protect;
    private int like;
    private String comment;
    private TextView tv_pay;
    private TextView tv_usecar;
    private View mContentView;
    private OrderDetail orderDetail;
    private CZPj2UcCallBack ucCallBack;
    private CzPj2ZjCallBack pjCallBack;

    /**
     * The host registers this through addPj2ZjCallBack, and it runs when tv_pay is tapped. If no
     * callback is registered, the tap is ignored.
     */
    public interface CzPj2ZjCallBack {
        void disPjZjView();
    }

    public void addPj2ZjCallBack(CzPj2ZjCallBack pjCallBack) {
        this.pjCallBack = pjCallBack;
    }

    /**
     * Registered through addPj2UcCallBack and run when tv_usecar is tapped. If no callback is
     * registered, the tap is ignored.
     */
    public interface CZPj2UcCallBack {
        void disPjUcView();
    }

    public void addPj2UcCallBack(CZPj2UcCallBack ucCallBack) {
        this.ucCallBack = ucCallBack;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        orderDetail = (OrderDetail) getArguments().getSerializable("orderDetail");
        // The key here is "orderDetail" in camel case. Without an order no layout is inflated.
        if (null == orderDetail)
            return null;
        // Views are not looked up here; initView does that in onActivityCreated, once mContentView
        // is set.
        mContentView = inflater.inflate(R.layout.cz_pingjia_layout, null);

        return mContentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    /**
     * 初始化view
     */
    private void initView() {
        img_bad = (ImageView) mContentView.findViewById(R.id.img_bad);
        img_good = (ImageView) mContentView.findViewById(R.id.img_good);
        img_middle = (ImageView) mContentView.findViewById(R.id.img_middle);
        edt_pinglun = (EditText) mContentView.findViewById(R.id.edt_pinglun);
        rat_1 = (RatingBar) mContentView.findViewById(R.id.rat_1);
        rat_2 = (RatingBar) mContentView.findViewById(R.id.rat_2);
        btn_pingjia = (Button) mContentView.findViewById(R.id.btn_pingjia);

        rat_12 = (RatingBar) mContentView.findViewById(R.id.rat_12);
        rat_11 = (RatingBar) mContentView.findViewById(R.id.rat_11);
        tv_pj_content = (TextView) mContentView.findViewById(R.id.tv_pj_content);
        llo_cz_pingjia_zk = (LinearLayout) mContentView.findViewById(R.id.llo_cz_pingjia_zk);
        llo_cz_pingjia_zk_finish = (LinearLayout) mContentView
                .findViewById(R.id.llo_cz_pingjia_zk_finish);
        img_pingjia_zuke = (ImageView) mContentView.findViewById(R.id.img_pingjia_zuke);
        img_like = (ImageView) mContentView.findViewById(R.id.img_like);
        tv_pay = (TextView) mContentView.findViewById(R.id.tv_pay);
        tv_usecar = (TextView) mContentView.findViewById(R.id.tv_usecar);
        tv_pay.setOnClickListener(this);
        tv_usecar.setOnClickListener(this);
        btn_pingjia.setOnClickListener(this);
        img_middle.setOnClickListener(this);
        img_bad.setOnClickListener(this);
        img_good.setOnClickListener(this);

        setData();
    }

    private void setData() {
        // Statuses 10 and 11 count as already rated. pingJiaSucceed also sets the status to 10, so
        // the same OrderDetail later opens straight into the finished panel.
        if (orderDetail.getOrderStatus() == 10 || orderDetail.getOrderStatus() == 11) {
            llo_cz_pingjia_zk.setVisibility(View.GONE);
            llo_cz_pingjia_zk_finish.setVisibility(View.VISIBLE);
            img_pingjia_zuke.setVisibility(View.VISIBLE);
            // The finished panel is made visible before the request returns and is filled when
            // setPingJiaMsg runs.
            getPingJia();
        } else {
            llo_cz_pingjia_zk.setVisibility(View.VISIBLE);
            llo_cz_pingjia_zk_finish.setVisibility(View.GONE);
            img_pingjia_zuke.setVisibility(View.GONE);
        }
    }

    private void getPingJia() {
        RFRequestManager requester = RFRequestManager.getInstance();
        RFRequestCallBack callBack = new RFRequestCallBack(getActivity(),
                "https://api.rentalapp.example/index.php?r=order/getOrderComment");
        callBack.setLoadingDialogEnable(true);
        callBack.setOnRFRequestListener(new RFRequestListener() {

            @Override
            public void onRequestSuccess(RFResponse res) {
                // On a true status, "result" is parsed into a RenterComment and rendered.
                // Otherwise the server's msg is shown, or the no_pingjia text when that msg is
                // empty or the string "null".
                if (res.getBoolean("status")) {
                    RenterComment renterComment = res.getRFEntityObj(
                            "result", "RenterComment", new RenterComment());
                    if (renterComment != null) {
                        LogUtils.i("**********分割线**********\n");
                        LogUtils.i(renterComment.toString());
                        LogUtils.i("**********分割线**********\n");
                        setPingJiaMsg(renterComment);
                    }
                } else {
                    String e_msg = res.getString("result", "msg");
                    if (StringUtils.isEmpty(e_msg) || "null".equals(e_msg)) {
                        UHelper.showToast(getActivity(),
                                getString(R.string.no_pingjia));
                    } else {
                        UHelper.showToast(getActivity(),
                                res.getString("result", "msg"));
                    }

                }
            }

            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestFailure() {

            }
        });
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("orderId", orderDetail.getOrderId());
        map.put("type", 0);
        requester.post(MapUtils.map2Map(map), callBack, SessionManager.getInstance()
                .getToken());
    }

    /**
     * Copies only positive like, carReturn and protect values, so a zero from the server keeps
     * whatever the field already held. The note is copied unconditionally, even when empty.
     */
    public void setPingJiaMsg(RenterComment renterComment) {
        if (renterComment != null) {
            if (renterComment.getLike() > 0) {
                like = renterComment.getLike();
            }
            if (renterComment.getCarReturn() > 0) {
                ret_star = renterComment.getCarReturn();
            }
            if (renterComment.getProtect() > 0) {
                protect = renterComment.getProtect();
            }
            comment = renterComment.getNote();
            pingJiaSucceed();// 在pingjia 有一次调用
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_usecar:
                if (ucCallBack != null) {
                    ucCallBack.disPjUcView();
                }
                break;
            case R.id.tv_pay:
                if (pjCallBack != null) {
                    pjCallBack.disPjZjView();
                }
                break;
            case R.id.img_good:
                // Faces are presets: good gives 5 stars on both bars and like=1, middle 3 and
                // like=2, bad 1 and like=3. Each also swaps the pressed image onto the chosen
                // face. The bars can still be dragged afterwards, because pingJia reads them at
                // submit time.
                rat_1.setRating((float) 5.0);
                rat_2.setRating((float) 5.0);
                like = 1;
                img_bad.setImageResource(R.drawable.bad);
                img_good.setImageResource(R.drawable.good_press);
                img_middle.setImageResource(R.drawable.middle);
                break;
            case R.id.img_middle:
                rat_1.setRating((float) 3.0);
                rat_2.setRating((float) 3.0);
                like = 2;
                img_bad.setImageResource(R.drawable.bad);
                img_good.setImageResource(R.drawable.good);
                img_middle.setImageResource(R.drawable.middle_press);
                break;
            case R.id.img_bad:
                rat_1.setRating((float) 1.0);
                rat_2.setRating((float) 1.0);
                like = 3;
                img_bad.setImageResource(R.drawable.bad_press);
                img_good.setImageResource(R.drawable.good);
                img_middle.setImageResource(R.drawable.middle);
                break;
            case R.id.btn_pingjia:
                pingJia();
                break;
        }

    }

    /**
     * 车主评价租客
     */
    public void pingJia() {
        // The cast truncates, so a bar at 3.5 sends 3, and a bar below 1 becomes 0 and fails the
        // check below.
        protect = (int) rat_2.getRating();
        ret_star = (int) rat_1.getRating();
        // like is set only by a face tap or a fetched comment, so submitting with no face chosen
        // shows the "please rate first" toast.
        if (like == 0 || protect == 0 || ret_star == 0) {
            UHelper.showToast(getActivity(), "请先评价");
            return;
        }
        comment = edt_pinglun.getText().toString().trim();
        StringUtils.isEmpty(comment);
        RFRequestManager requester = RFRequestManager.getInstance();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("like", like);
        // The server key "return" carries rat_1's value and "protect" carries rat_2's value.
        map.put("return", ret_star);
        map.put("protect", protect);
        map.put("orderId", orderDetail.getOrderId());
        map.put("comment", comment);
        RFRequestCallBack callBack = new RFRequestCallBack(getActivity(),
                "https://api.rentalapp.example/index.php?r=comment/carOwnerEvaluation");
        // Unlike the fetch, this post shows no loading dialog.
        callBack.setLoadingDialogEnable(false);
        callBack.setOnRFRequestListener(new RFRequestListener() {

            @Override
            public void onRequestSuccess(RFResponse res) {
                if (res.getBoolean("status")) {
                    UHelper.showToast(getActivity(),
                            R.string.pinglun_succeed);
                    // Renders from the fields pingJia has just set, so the finished panel shows
                    // exactly what was posted.
                    pingJiaSucceed();
                } else {
                    UHelper.showToast(getActivity(),
                            res.getString("result", "msg"));
                }
            }

            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestFailure() {

            }
        });

        requester.post(MapUtils.map2Map(map), callBack, SessionManager
                .getInstance().getToken());
    }

    public void pingJiaSucceed() {
        // Marks the shared OrderDetail as rated (status 10), matching the check in setData.
        orderDetail.setOrderStatus(10);
        llo_cz_pingjia_zk.setVisibility(View.GONE);
        llo_cz_pingjia_zk_finish.setVisibility(View.VISIBLE);
        img_pingjia_zuke.setVisibility(View.VISIBLE);
        // A like outside 1 to 3 leaves img_like with its layout image.
        if (like == 1) {
            img_like.setImageResource(R.drawable.good_dark);
        } else if (like == 2) {
            img_like.setImageResource(R.drawable.middle_dark);
        } else if (like == 3) {
            img_like.setImageResource(R.drawable.bad_dark);
        }
        // rat_11 shows the return stars from rat_1, and rat_12 shows the protect stars from rat_2.
        rat_11.setRating(ret_star);
        rat_12.setRating(protect);
        // An empty comment leaves tv_pj_content with its earlier text.
        if (!StringUtils.isEmpty(comment)) {
            tv_pj_content.setText(new StringBuilder().append(comment).toString());
        }
    }

}
