/*
 * Shows the owner's rental invitation list and sends the owner's answers to the server. The
 * hosting Activity owns the data: it pushes each list in through update. This fragment asks it for
 * a reload through OnChezhuYaoyueFragmentRefreshListener, both on pull-to-refresh and after any
 * delete or accept/reject request that gets a server reply. Row buttons reach this fragment
 * through ChezhuYaoyueAdapter's listener. Accept and reject first ask for confirmation and then
 * share selectRenter, while delete posts at once. Server-side failures go through handleFailure,
 * which can log the user out.
 */
package cn.teldevio.chesudi.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.teldevio.chesudi.ClientApp;
import cn.teldevio.chesudi.ParentFragment;
import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.adapter.ChezhuYaoyueAdapter;
import cn.teldevio.chesudi.entity.ChezhuYaoyue;
import cn.teldevio.chesudi.entity.XiaoXiList;
import cn.teldevio.chesudi.finals.RFConstant;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.chesudi.ui.CheZhuOrderDetailActivity;
import cn.teldevio.chesudi.user.UILogin;
import cn.teldevio.chesudi.utils.DialogUtil;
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

import java.util.HashMap;
import java.util.List;

/**
 * 车主的租车邀约列表（ChezhuYaoyueActivity 的“待处理”“已失效”页）：接受或拒绝租客的请求、联系租客、删除已失效的邀约。
 * 列表数据由所在的 Activity 通过 update 给出；下拉刷新和每次操作后通过 OnChezhuYaoyueFragmentRefreshListener 让 Activity 重新获取。
 */
public class ChezhuYaoyueFragment extends ParentFragment implements PullToRefreshBase.OnRefreshListener,
		ChezhuYaoyueAdapter.OnChezhuYaoyueAdapterListener {

	@ViewInject(R.id.listView)
	PullToRefreshListView mListView;
	@ViewInject(R.id.layout_nodata)
	LinearLayout mEmpty; // 空布局
	private ChezhuYaoyueAdapter mAdapter;
	/**
	 * Set only in onAttach, and only when the Activity implements the interface; while it is null,
	 * pull-to-refresh and the refresh after each request do nothing.
	 */
	OnChezhuYaoyueFragmentRefreshListener mOnFragmentRefreshListener;

	public interface OnChezhuYaoyueFragmentRefreshListener {
		void onRefreshYaoyue();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_yaoyue, container, false);
		ViewUtils.inject(this, v);
		// “去找车”是租客的入口，车主的空列表不显示
		v.findViewById(R.id.btn_quzhaoche).setVisibility(View.GONE);
		// The adapter gets this fragment both as its host and as its row-action listener, so
		// lianxiZuke, jieshou, jujue and delete are called from the list rows.
		mAdapter = new ChezhuYaoyueAdapter(this, this);
		mListView.setAdapter(mAdapter);
		mListView.setOnRefreshListener(this);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Starts with an empty list, so the no-data layout shows until the Activity delivers data
		// through update.
		this.update(null);
	}

	public void update(List<ChezhuYaoyue> list) {
		// A call that arrives before onCreateView has injected the views is ignored, so the
		// Activity has to deliver the list again once the view exists.
		if (mListView == null) {
			return;
		}
		// Ends any pull-to-refresh animation on every delivery, whether the new list is empty or
		// not.
		mListView.onRefreshComplete();
		if (Utils.isEmptyList(list)) {
			mEmpty.setVisibility(View.VISIBLE);
			// An empty or null list clears the adapter and shows the no-data layout.
			mAdapter.build(null);
		} else {
			mEmpty.setVisibility(View.GONE);
			mAdapter.build(list);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof OnChezhuYaoyueFragmentRefreshListener) {
			mOnFragmentRefreshListener = (OnChezhuYaoyueFragmentRefreshListener) activity;
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		refresh();
	}

	private void refresh() {
		if (mOnFragmentRefreshListener != null) {
			mOnFragmentRefreshListener.onRefreshYaoyue();
		}
	}

	// 联系租客
	@Override
	public void lianxiZuke(XiaoXiList item) {
		// A missing renter yields no number, and the literal text "null" also counts as no number;
		// in both cases a toast is shown instead of the dial confirmation.
		String mobile = item.getXi().getRenter() == null ? null : item.getXi().getRenter().getMobile();
		if (Utils.isNonBlankString(mobile) && !"null".equals(mobile)) {
			Utils.showTelConfirmDialog(getActivity(), mobile);
		} else {
			UHelper.showToast(getActivity(), "暂时无法获取租客的电话");
		}
	}

	// 接受
	@Override
	public void jieshou(final XiaoXiList item) {
		// Nothing is sent unless the user taps 是, the right button; that tap posts acceptance
		// through selectRenter with acceped = 1.
		DialogUtil.showDialog(getActivity(), null, "确定接受？", "否", "是", new DialogUtil.OnDialogButtonClickListener() {

			@Override
			public void onLeftBtnClick(Dialog dlg) {
				dlg.dismiss();
			}

			@Override
			public void onRightBtnClick(Dialog dlg) {
				dlg.dismiss();
				selectRenter(item, 1);
			}
		});
	}

	// 拒绝
	@Override
	public void jujue(final XiaoXiList item) {
		// Same flow as accepting, but the right button posts acceped = 0.
		DialogUtil.showDialog(getActivity(), null, "确定拒绝？", "否", "是", new DialogUtil.OnDialogButtonClickListener() {

			@Override
			public void onLeftBtnClick(Dialog dlg) {
				dlg.dismiss();
			}

			@Override
			public void onRightBtnClick(Dialog dlg) {
				dlg.dismiss();
				selectRenter(item, 0);
			}
		});
	}

	// 删除已失效的邀约
	@Override
	public void delete(XiaoXiList item) {
		// Unlike accept and reject, deletion posts at once without a confirmation dialog; the
		// loading dialog covers the screen while the request runs.
		RFRequestManager manager = RFRequestManager.getInstance();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("noticeId", item.getXi().getNoticeId());
		RFRequestCallBack callBack = new RFRequestCallBack(getActivity(), RFConstant.URN_NOTICE_OWNERDELNOTICE);
		callBack.setLoadingDialogEnable(true);
		callBack.setOnRFRequestListener(new RFRequestListener() {

			@Override
			public void onRequestStart() {
			}

			@Override
			public void onRequestSuccess(RFResponse res) {
				// The fragment may have been detached while the request ran; without an Activity
				// there is nothing to toast or refresh.
				if (getActivity() == null) {
					return;
				}
				if (res.getBoolean("status")) {
					UHelper.showToast(getActivity().getApplicationContext(), "删除成功");
				} else {
					handleFailure(res);
				}
				// Refreshes after both success and a server-side failure, so the list matches the
				// server either way.
				refresh();
			}

			// A network failure shows nothing and asks for no refresh, so the list stays as it
			// was.
			@Override
			public void onRequestFailure() {
			}
		});
		manager.post(MapUtils.map2Map(map), callBack, SessionManager.getInstance().getToken());
	}

	/**
	 * 同意或拒绝租客的请求
	 * 
	 * @param acceped
	 *            1 接受，0 拒绝
	 */
	private void selectRenter(final XiaoXiList item, final int acceped) {
		// Accept and reject post the same request and differ only in acceped, which is the
		// parameter name sent to the server.
		RFRequestManager manager = RFRequestManager.getInstance();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("noticeId", item.getXi().getNoticeId());
		map.put("acceped", acceped);
		RFRequestCallBack callBack = new RFRequestCallBack(getActivity(), RFConstant.URN_CAR_SELECTRENTER);
		callBack.setLoadingDialogEnable(true);
		callBack.setOnRFRequestListener(new RFRequestListener() {

			@Override
			public void onRequestStart() {
			}

			@Override
			public void onRequestSuccess(RFResponse res) {
				// Same detach guard as in delete.
				if (getActivity() == null) {
					return;
				}
				if (res.getBoolean("status")) {
					UHelper.showToast(getActivity().getApplicationContext(), "操作成功");
					// 接受后已生成订单时（单车请求）进入车主订单详情
					if (acceped == 1) {
						// The order id is read from result.orderId first. When that is blank or
						// the text "null", the id already on the list item is used. If neither
						// holds an id, only the toast and the refresh happen.
						String orderId = res.getString("result", "orderId");
						if (!Utils.isNonBlankString(orderId) || "null".equals(orderId)) {
							orderId = item.getXi().getOrderId();
						}
						if (Utils.isNonBlankString(orderId) && !"null".equals(orderId)) {
							Intent intent = new Intent(getActivity(), CheZhuOrderDetailActivity.class);
							intent.putExtra("id", orderId);
							intent.putExtra(CheZhuOrderDetailActivity.CALLING, ChezhuYaoyueFragment.class.getSimpleName());
							startActivity(intent);
						}
					}
				} else {
					handleFailure(res);
				}
				// The refresh runs even after the detail screen is started, so the list is current
				// when the user comes back.
				refresh();
			}

			@Override
			public void onRequestFailure() {
			}
		});
		manager.post(MapUtils.map2Map(map), callBack, SessionManager.getInstance().getToken());
	}

	// 失败时提示服务端的信息；code 为 0 表示登录已失效
	private void handleFailure(RFResponse res) {
		// Nothing is shown unless the response carries a result object.
		if (res.getJSONObject("result") != null && !"".equals(res.getJSONObject("result"))
				&& !"null".equals(res.getJSONObject("result"))) {
			// With code 0 the stored user info is cleared and the login screen is opened; the
			// server message is still toasted afterwards.
			if (res.getInt("result", "code") == 0) {
				((ClientApp) getActivity().getApplicationContext()).clearUserInfo();
				startActivity(new Intent(getActivity(), UILogin.class));
			}
			UHelper.showToast(getActivity(), res.getString("result", "msg"));
		}
	}
}
