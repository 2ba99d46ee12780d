/*
 * Shows the renter's invitation groups in a pull-to-refresh list and turns the list's actions into
 * server requests. The host activity must implement OnZukeYaoyueFragmentRefreshListener, and
 * onAttach enforces this. Each pull, each answered delete or confirm request, and each expired
 * quick invitation calls back into the activity so it can reload the data and push it in through
 * update. onViewCreated first calls update with null, so the empty layout shows until the activity
 * supplies groups. Every request goes through the shared RFRequestManager with the session token,
 * and a failed response whose result code is 0 clears the stored user and opens UILogin.
 */
package cn.teldevio.chesudi.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.teldevio.chesudi.ClientApp;
import cn.teldevio.chesudi.ParentFragment;
import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.adapter.ZukeYaoyueAdapter;
import cn.teldevio.chesudi.entity.JisuZucheStatus;
import cn.teldevio.chesudi.entity.ZukeYaoyueGroup;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.chesudi.ui.MainActivity;
import cn.teldevio.chesudi.ui.RenterOrderDetailActivity;
import cn.teldevio.chesudi.user.UILogin;
import cn.teldevio.chesudi.utils.Utils;
import cn.teldevio.project.request.RFRequestListener;
import cn.teldevio.project.request.RFRequestManager;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.project.utils.MapUtils;
import cn.teldevio.project.utils.UHelper;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.List;

public class ZukeYaoyueFragment extends ParentFragment implements PullToRefreshBase.OnRefreshListener,
        ZukeYaoyueAdapter.OnZukeYaoyueAdapterListener {



    @ViewInject(R.id.listView)
    PullToRefreshListView mListView;
    @ViewInject(R.id.layout_nodata)
    LinearLayout mEmpty;  // 空布局
    private ZukeYaoyueAdapter mAdapter;
    /**
     * The host activity, cast in onAttach; it stays null until the fragment is attached, which is
     * why every call site checks it first.
     */
    OnZukeYaoyueFragmentRefreshListener mOnFragmentRefreshListener;

    /**
     * Implemented by the host activity, which is expected to fetch fresh groups and hand them back
     * through update.
     */
    public interface OnZukeYaoyueFragmentRefreshListener{
        void onRefreshZukeYaoyueFragment();
    }

    /**
     * Bound by xUtils when ViewUtils.inject runs in onCreateView; it starts MainActivity with an
     * int "type" extra of 11.
     */
    @OnClick(R.id.btn_quzhaoche)
    private void  quzhaoche(View view){
        Intent intent=new Intent(getActivity(), MainActivity.class);
        intent.putExtra("type",11);
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_yaoyue, container, false);
        // Injection has to run right after inflating, because mListView and mEmpty are null until
        // it fills them and the next two lines use mListView.
        ViewUtils.inject(this, v);
        // The fragment is passed both as the owner and as the OnZukeYaoyueAdapterListener, so the
        // adapter's delete, confirm and quick-invitation clicks land in the methods below.
        mAdapter = new ZukeYaoyueAdapter(this, this);
        mListView.setAdapter(mAdapter);
        mListView.setOnRefreshListener(this);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Passing null starts the screen in its empty state: the empty layout shows and the
        // adapter is built with no groups.
        this.update(null);
    }

    /**
     * Called with the groups the activity loaded; null and empty lists are both treated as no data
     * by Utils.isEmptyList.
     */
    public void update(List<ZukeYaoyueGroup> yishixiao) {
        // Ends the pull-to-refresh spinner on every update, whether or not a pull started it.
        mListView.onRefreshComplete();
        if (Utils.isEmptyList(yishixiao)) {
            mEmpty.setVisibility(View.VISIBLE);
            mAdapter.build(null);
        } else {
            mEmpty.setVisibility(View.GONE);
            mAdapter.build(yishixiao);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here with a ClassCastException
            // that includes the activity's own description.
            mOnFragmentRefreshListener = (OnZukeYaoyueFragmentRefreshListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " 必须实现必要的接口");
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        if (mOnFragmentRefreshListener != null) {
            mOnFragmentRefreshListener.onRefreshZukeYaoyueFragment();
        }
    }

    @Override
    public void onDeleteZukeYIshixiaoYaoyue(ZukeYaoyueGroup yaoyueGroup) {
        final ZukeYaoyueGroup group=yaoyueGroup;
        if(group.getState()!=0) {//假如是撤销状态(状态是0)   不让删除
            RFRequestManager delete = RFRequestManager.getInstance();
            HashMap<String, Object> map = new HashMap<>();
            String s = "";
            int len = group.getList().size();
            for (int i = 0; i < len; i++) {
                s += group.getList().get(i).getXi().getNoticeId();
                // The comma is only added between ids, so the joined string never ends with a
                // separator.
                if (i != len - 1) {
                    s += ",";
                }
            }
            map.put("noticeId", s);

            RFRequestCallBack callBack = new RFRequestCallBack(getActivity(),
                    "https://api.carrental.example/index.php?r=notice/renterDelNotice");
            callBack.setLoadingDialogEnable(true);
            callBack.setOnRFRequestListener(new RFRequestListener() {
                @Override
                public void onRequestSuccess(RFResponse res) {
                    // The response can arrive after the fragment has been detached; getActivity is
                    // then null and every call below would fail.
                    if (getActivity() == null) {
                        return;
                    }
                    if (res.getBoolean("status")) {
                        UHelper.showToast(getActivity().getApplicationContext(), "删除成功");
                    } else {
                        // The code and msg fields are read only when the result is present in the
                        // response.
                        if (res.getJSONObject("result") != null && !"".equals(res.getJSONObject("result"))
                                && !"null".equals(res.getJSONObject("result"))) {
                            if (res.getInt("result", "code") == 0) {
                                //code为0 被迫退出登录
                                ((ClientApp) getActivity().getApplicationContext()).clearUserInfo();
                                getActivity().startActivity(new Intent(getActivity(), UILogin.class));
                            }
                            UHelper.showToast(getActivity(), res.getString("result", "msg"));
                        }
                    }
                    // The host is asked to reload whether the delete succeeded or not, so the list
                    // shows the server's current state.
                    if (mOnFragmentRefreshListener != null) {
                        mOnFragmentRefreshListener.onRefreshZukeYaoyueFragment();
                    }
                }

                @Override
                public void onRequestStart() {

                }

                @Override
                public void onRequestFailure() {

                }
            });
            delete.post(MapUtils.map2Map(map), callBack, SessionManager.getInstance().getToken());

        }

    }

    @Override
    public void jiuxuanzheliang(String noticeId, ZukeYaoyueGroup yaoyueGroup) {
        RFRequestManager rfRequestManager = RFRequestManager.getInstance();
        RFRequestCallBack callBack = new RFRequestCallBack(getActivity(),
                "https://api.carrental.example/index.php?r=request/confirm");
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("noticeId", noticeId);
        callBack.setLoadingDialogEnable(true);
        callBack.setOnRFRequestListener(new RFRequestListener() {
            @Override
            public void onRequestSuccess(RFResponse res) {
                if (getActivity() == null) {
                    return;
                }

                if (res.getBoolean("status")) {
                    // The result's notice flag decides both the message and the jump: 0 shows that
                    // someone else ordered the car first, and any other value shows success.
                    int shifouhaixianqiang = res.getInt("result", "notice");
                    String orderId = res.getString("result", "orderId");
                    String tishi = "";
                    if (shifouhaixianqiang == 0) {
                        tishi = "此车已经被其他人抢先下单";
                    } else {
                        tishi = "成功";
                    }

                    UHelper.showToast(getActivity(), tishi+"");
// 存过单子号 ，跳到出租中详情页
                    if (shifouhaixianqiang == 1 && Utils.isNonBlankString(orderId)) {
                        Intent intent = new Intent(getActivity(), RenterOrderDetailActivity.class);
                        intent.putExtra("orderId", orderId);
                        startActivity(intent);
                    }
                } else {
                    if (res.getJSONObject("result") != null && !"".equals(res.getJSONObject("result"))
                            && !"null".equals(res.getJSONObject("result"))) {
                        if (res.getInt("result", "code") == 0) {
                            ((ClientApp) getActivity().getApplicationContext()).clearUserInfo();
                            startActivity(new Intent(getActivity(), UILogin.class));
                        }
                        UHelper.showToast(getActivity(), res.getString("result", "msg"));
                    }
                }
                // This runs after either branch, so the list is reloaded even after the order
                // detail has been started.
                if (mOnFragmentRefreshListener != null) {
                    mOnFragmentRefreshListener.onRefreshZukeYaoyueFragment();
                }

            }

            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestFailure() {

            }
        });
        rfRequestManager.post(MapUtils.map2Map(map), callBack, SessionManager.getInstance().getToken());
    }

    @Override
    public void onClickJisuYaoyue(final ZukeYaoyueGroup yaoyueGroup) {
        String batchId=yaoyueGroup.getList().get(0).getXi().getBatchId();
        RFRequestManager manager = RFRequestManager.getInstance();
        RFRequestCallBack callBack = new RFRequestCallBack(getActivity(),
                "https://api.carrental.example/index.php?r=notice/hasteRentalList");
        HashMap<String, Object> map = new HashMap<>();
        map.put("batchId" ,batchId);
        callBack.setLoadingDialogEnable(true);
        callBack.setOnRFRequestListener(new RFRequestListener() {
            @Override
            public void onRequestSuccess(RFResponse res) {
                if (res.getBoolean("status")) {
                    int noticeNum=res.getInt("result","noticeNum");
                    int noticeSendNum=res.getInt("result", "noticeSendNum");
                    int toTime=res.getInt("result","toTime");

                    // The counts and remaining time are kept in the JisuZucheStatus singleton,
                    // where the in-progress screen opened below can read them.
                    JisuZucheStatus.getInstance().setStatusNumber(noticeNum,noticeSendNum,toTime);
                    JisuZucheStatus.getInstance().setJisuZhong(true);
                    // A negative toTime marks the batch as expired: toTime -1 clears the
                    // in-progress flag, so the code below shows the expired toast and asks the
                    // host to reload.
                    if(toTime<0){
                        JisuZucheStatus.getInstance().setJisuZhong(false);//已经过期 不跳转
                    }

                } else {
                    // On a failed response the singleton's stored status is reset before the login
                    // check.
                    JisuZucheStatus.getInstance().reset();
                    if (res.getJSONObject("result") != null && !"".equals(res.getJSONObject("result"))
                            && !"null".equals(res.getJSONObject("result"))) {
                        if (res.getInt("result", "code") == 0) {
                            //code为0 被迫退出登录
                            ((ClientApp) getActivity().getApplicationContext()).clearUserInfo();
                            startActivity(new Intent(getActivity().getApplicationContext(), UILogin.class));
                        }
                    }
                }
                // The flag is read from the singleton after either branch has set it, so the jump
                // happens only for a successful, unexpired batch.
                if(JisuZucheStatus.getInstance().jisuZucheZhong){
                    JisuZucheStatus.getInstance().jumpInZuchezhong(getActivity());
                }else{
                    Toast.makeText(getActivity(),"这个极速邀约已经过期",Toast.LENGTH_SHORT).show();
                    if (mOnFragmentRefreshListener != null) {
                        mOnFragmentRefreshListener.onRefreshZukeYaoyueFragment();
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
        manager.post(MapUtils.map2Map(map), callBack, SessionManager.getInstance().getToken());

    }
}
