package cn.teldevio.chesudi.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.teldevio.chesudi.ClientApp;
import cn.teldevio.chesudi.ParentFragment;
import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.adapter.XiaoXi_Center_CheZhuAdapter;
import cn.teldevio.chesudi.adapter.XiaoXi_Center_CheZhuAdapter.btnOnClickListener;
import cn.teldevio.chesudi.entity.XiaoXiList;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.chesudi.user.UILogin;
import cn.teldevio.project.request.RFRequestListener;
import cn.teldevio.project.request.RFRequestManager;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.project.utils.MapUtils;
import cn.teldevio.project.utils.UHelper;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressLint("ValidFragment")
public class Fragment_XiaoXi_CheZhu extends ParentFragment implements
		OnRefreshListener2<ListView>, btnOnClickListener {

	private View mContentView;
	private PullToRefreshListView listView;
	private LinearLayout layout_nodata;
	private XiaoXi_Center_CheZhuAdapter adapter;
	private ArrayList<XiaoXiList> child_notice = new ArrayList<XiaoXiList>();
	private XiaoXiList xi;
	private int type = -1;
	private int index = 1;
	private boolean isQidong = false;
	private Thread countdownThread;
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			daojishi();
			super.handleMessage(msg);
		}
	};
	private boolean isFrist = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.fragment_xiaoxi_chezhu, null);
		return mContentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (countdownThread != null) {
			countdownThread.interrupt();
			countdownThread = null;
		}
		isQidong = false;
		handler.removeCallbacksAndMessages(null);
	}

	// ************ 倒计时 ********
	private void daojishi() {
		for (int i = 0; i < child_notice.size(); i++) {
			if (child_notice.get(i).getType() == 1
					|| child_notice.get(i).getType() == 0 || child_notice.get(i).getType()==3) {
				if(child_notice.get(i).getXi().getStatus()==0){
					int miao_count = (int) child_notice.get(i).getXi()
							.getToTime();
					if (miao_count != 0) {
						miao_count--;
						child_notice.get(i).getXi().setToTime(miao_count);
					}
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	// ************ 初始化组件 ********
	private void initView() {
		type = getArguments().getInt("type", -1);
		if (type != -1) {
			listView = (PullToRefreshListView) mContentView
					.findViewById(R.id.listView);
			layout_nodata = (LinearLayout) mContentView
					.findViewById(R.id.layout_nodata);
			adapter = new XiaoXi_Center_CheZhuAdapter(getActivity());
			adapter.setClickListener(this);
			listView.onRefreshComplete();
			listView.getRefreshableView().setAdapter(adapter);
			getNew();
			listView.setMode(Mode.PULL_FROM_START);
			listView.setOnRefreshListener(this);
		}
	}

	// ************ 第一次从网上获取值 *******
	private void getNew() {
		index = 1;
		RFRequestManager manager = RFRequestManager.getInstance();
		RFRequestCallBack callBack = new RFRequestCallBack(getActivity(),
				"https://api.carapp.example/index.php?r=notice/getNoticeList");
		if (isFrist) {
			callBack.setLoadingDialogEnable(true);
			isFrist = false;
		} else {
			callBack.setLoadingDialogEnable(false);
		}
		callBack.setOnRFRequestListener(new RFRequestListener() {

			@Override
			public void onRequestStart() {
			}

			@Override
			public void onRequestSuccess(RFResponse res) {
				listView.onRefreshComplete();
				if (res.getBoolean("status")) {// ************成功
					ArrayList<XiaoXiList> mlist = (ArrayList<XiaoXiList>) res
							.getList("result", "noticeList", new XiaoXiList());
					if (mlist != null) {
						noData(false);
						child_notice.clear();
						child_notice = mlist;
						if (!res.getBoolean("result", "hasMore")) {
							listView.setMode(Mode.PULL_FROM_START);
						} else {
							listView.setMode(Mode.BOTH);
						}
						adapter.setChild(child_notice);
						adapter.notifyDataSetChanged();
						if (!isQidong) {
							isQidong = true;
							countdownThread = new Thread(new MyThread());
							countdownThread.start();
						}
					} else {
						noData(true);
						child_notice.clear();
						listView.setMode(Mode.PULL_FROM_START);
					}
				} else {// ********失败
					noData(true);
					if (res.getJSONObject("result") != null
							&& !"".equals(res.getJSONObject("result"))
							&& !"null".equals(res.getJSONObject("result"))) {
						if (res.getInt("result", "code") == 0) {
							((ClientApp) getActivity()
									.getApplicationContext()).clearUserInfo();
							startActivity(new Intent(getActivity(),
									UILogin.class));
						}
						UHelper.showToast(getActivity(),
								res.getString("result", "msg"));
					}
				}
			}

			@Override
			public void onRequestFailure() {// *************失败
				listView.onRefreshComplete();
				noData(true);
			}
		});
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("type", type);
		manager.post(MapUtils.map2Map(map), callBack, SessionManager
				.getInstance().getToken());
	}

	// ************ 加载更多 *******************
	private void loadMore() {
		index++;
		RFRequestManager manager = RFRequestManager.getInstance();
		RFRequestCallBack callBack = new RFRequestCallBack(getActivity(),
				"https://api.carapp.example/index.php?r=notice/getNoticeList");
		callBack.setLoadingDialogEnable(false);
		callBack.setOnRFRequestListener(new RFRequestListener() {

			@Override
			public void onRequestStart() {
			}

			@Override
			public void onRequestSuccess(RFResponse res) {
				listView.onRefreshComplete();
				if (res.getBoolean("status")) {// ************成功
					ArrayList<XiaoXiList> mlist = (ArrayList<XiaoXiList>) res
							.getList("result", "noticeList", new XiaoXiList());
					if (mlist != null) {
						noData(false);
						child_notice.addAll(mlist);
						if (!res.getBoolean("result", "hasMore")) {
							listView.setMode(Mode.PULL_FROM_START);
						} else {
							listView.setMode(Mode.BOTH);
						}
						adapter.setChild(child_notice);
						adapter.notifyDataSetChanged();
					} else {
						listView.setMode(Mode.PULL_FROM_START);
					}
				} else {// ********失败
					index--;
					if (res.getJSONObject("result") != null
							&& !"".equals(res.getJSONObject("result"))
							&& !"null".equals(res.getJSONObject("result"))) {
						if (res.getInt("result", "code") == 0) {
							((ClientApp) getActivity()
									.getApplicationContext()).clearUserInfo();
							startActivity(new Intent(getActivity(),
									UILogin.class));
						}
						UHelper.showToast(getActivity(),
								res.getString("result", "msg"));
					}
				}
			}

			@Override
			public void onRequestFailure() {// *************失败
				listView.onRefreshComplete();
				index--;
			}
		});
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("type", type);
		map.put("page", index);
		manager.post(MapUtils.map2Map(map), callBack, SessionManager
				.getInstance().getToken());
	}

	// **************************************租车的下拉刷新和加载更多
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		getNew();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadMore();
	}

	// *****************数据为空的时候调用layout_nodata
	private void noData(boolean isdata) {
		if (isdata) {
			layout_nodata.setVisibility(View.VISIBLE);
		} else {
			layout_nodata.setVisibility(View.GONE);
		}
	}

	// ***********************同意或拒绝延时还车 type 0 拒绝，1 接受
	private void tongyiOrjujue_yanshihuanche(final int type, String orderId,
			final String noticeId) {
		RFRequestManager manager = RFRequestManager.getInstance();
		HashMap<String, Object> map = new HashMap<String, Object>();
		RFRequestCallBack callBack = new RFRequestCallBack(getActivity(),
				"https://api.carapp.example/index.php?r=request/carAnswerDelay");
		map.put("orderId", orderId);
		map.put("delayRetunId", noticeId);
		map.put("accept", type);

		callBack.setLoadingDialogEnable(true);
		callBack.setOnRFRequestListener(new RFRequestListener() {

			@Override
			public void onRequestStart() {
			}

			@Override
			public void onRequestSuccess(RFResponse res) {
				if (getActivity() == null) {
					return;
				}
				if (res.getBoolean("status")) {
					UHelper.showToast(getActivity().getApplicationContext(),
							"操作成功");
					res.getJSONArray("result", "otherRefuse");
					for (int k = 0; k < child_notice.size(); k++) {
						if (noticeId.equals(child_notice.get(k).getXi()
								.getNoticeId())) {
							if (type == 0) {// 拒绝
								child_notice.get(k).getXi().setStatus(2);
							} else {// 接受
								child_notice.get(k).getXi().setStatus(1);
							}
						}
					}
				} else {
					if (res.getJSONObject("result") != null
							&& !"".equals(res.getJSONObject("result"))
							&& !"null".equals(res.getJSONObject("result"))) {
						if (res.getInt("result", "code") == 0) {
							((ClientApp) getActivity()
									.getApplicationContext()).clearUserInfo();
							startActivity(new Intent(getActivity(),
									UILogin.class));
						}
						UHelper.showToast(getActivity(),
								res.getString("result", "msg"));
					}
				}
				adapter.setChild(child_notice);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onRequestFailure() {
			}
		});
		manager.post(MapUtils.map2Map(map), callBack, SessionManager
				.getInstance().getToken());
	}

	// ***********************同意或拒绝（租车，预约）
	private void tongyiOrjujue_zuche(final int type, final String noticeId) {
		RFRequestManager manager = RFRequestManager.getInstance();
		HashMap<String, Object> map = new HashMap<String, Object>();
		RFRequestCallBack callBack = new RFRequestCallBack(getActivity(),
				"https://api.carapp.example/index.php?r=request/selectRenter");
		map.put("noticeId", noticeId);
		map.put("acceped", type);
		callBack.setLoadingDialogEnable(true);
		callBack.setOnRFRequestListener(new RFRequestListener() {

			@Override
			public void onRequestStart() {
			}

			@Override
			public void onRequestSuccess(RFResponse res) {
				if (getActivity() == null) {
					return;
				}
				if (res.getBoolean("status")) {// 成功
					UHelper.showToast(getActivity().getApplicationContext(),
							"操作成功");
					JSONArray array = res.getJSONArray("result", "otherRefuse");
					for (int k = 0; k < child_notice.size(); k++) {
						if (noticeId.equals(child_notice.get(k).getXi()
								.getNoticeId())) {
							if (type == 0) {// 拒绝
								child_notice.get(k).getXi().setStatus(2);
							} else {// 接受
								child_notice.get(k).getXi().setStatus(1);
							}
						}
					}
					if (array != null) {
						for (int i = 0; i < array.length(); i++) {
							for (int l = 0; l < child_notice.size(); l++) {
								try {
									if (array.get(i).equals(
											child_notice.get(l).getXi()
													.getNoticeId())) {
										child_notice.get(l).getXi()
												.setStatus(2);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}
				} else {// 失败
					if (res.getInt("result", "code") == 6012) {
						for (int k = 0; k < child_notice.size(); k++) {
							if (noticeId.equals(child_notice.get(k).getXi()
									.getNoticeId())) {
								child_notice.get(k).getXi().setStatus(4);
							}
						}
					}
					if (res.getJSONObject("result") != null
							&& !"".equals(res.getJSONObject("result"))
							&& !"null".equals(res.getJSONObject("result"))) {
						if (res.getInt("result", "code") == 0) {
							((ClientApp) getActivity()
									.getApplicationContext()).clearUserInfo();
							startActivity(new Intent(getActivity(),
									UILogin.class));
						}

						UHelper.showToast(getActivity(),
								res.getString("result", "msg"));
					}
				}
				adapter.setChild(child_notice);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onRequestFailure() {
			}
		});
		manager.post(MapUtils.map2Map(map), callBack, SessionManager
				.getInstance().getToken());
	}

	// ***********************同意或拒绝订单4或3
	private void orderTongyiOrNoTongyi(String orderId, final int status,
			String msg, final String noticeId) {
		RFRequestManager manager = RFRequestManager.getInstance();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("orderId", orderId);
		map.put("status", status);// 3，订单取消
		if (status != 1) {
			map.put("msg", msg);
		}
		RFRequestCallBack callBack = new RFRequestCallBack(getActivity(),
				"https://api.carapp.example/index.php?r=order/cancelOrder");
		callBack.setLoadingDialogEnable(true);
		callBack.setOnRFRequestListener(new RFRequestListener() {

			@Override
			public void onRequestStart() {
			}

			@Override
			public void onRequestSuccess(RFResponse res) {
				if (getActivity() == null) {
					return;
				}
				if (res.getBoolean("status")) {// 成功
					UHelper.showToast(getActivity().getApplicationContext(),
							res.getString("result", "msg"));
					for (int k = 0; k < child_notice.size(); k++) {
						if (noticeId.equals(child_notice.get(k).getXi()
								.getNoticeId())) {
							if (status == 3) {// 拒绝
								child_notice.get(k).getXi().setStatus(4);
							} else {// 接受
								child_notice.get(k).getXi().setStatus(6);
							}
						}
					}
				} else {
					if (res.getJSONObject("result") != null
							&& !"".equals(res.getJSONObject("result"))
							&& !"null".equals(res.getJSONObject("result"))) {
						if (res.getInt("result", "code") == 0) {
							((ClientApp) getActivity()
									.getApplicationContext()).clearUserInfo();
							startActivity(new Intent(getActivity(),
									UILogin.class));
						}
						UHelper.showToast(getActivity(),
								res.getString("result", "msg"));
					}
				}
				adapter.setChild(child_notice);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onRequestFailure() {
			}
		});

		manager.post(MapUtils.map2Map(map), callBack, SessionManager
				.getInstance().getToken());
	}

	// ***********************删除消息
	private void deleteNotice(final String noticeId) {
		RFRequestManager manager = RFRequestManager.getInstance();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("noticeId", noticeId);
		RFRequestCallBack callBack = new RFRequestCallBack(getActivity(),
				"https://api.carapp.example/index.php?r=notice/ownerDelNotice");

		callBack.setLoadingDialogEnable(true);
		callBack.setOnRFRequestListener(new RFRequestListener() {

			@Override
			public void onRequestStart() {
			}

			@Override
			public void onRequestSuccess(RFResponse res) {
				if (getActivity() == null) {
					return;
				}
				if (res.getBoolean("status")) {// 成功
					UHelper.showToast(getActivity().getApplicationContext(),
							"删除成功");
					for (int k = 0; k < child_notice.size(); k++) {
						if (noticeId.equals(child_notice.get(k).getXi()
								.getNoticeId())) {
							child_notice.remove(child_notice.get(k));
						}
					}
				} else {// 失败
					if (res.getInt("result", "code") == 6060
							|| res.getInt("result", "code") == 6061) {
						for (int k = 0; k < child_notice.size(); k++) {
							if (noticeId.equals(child_notice.get(k).getXi()
									.getNoticeId())) {
								child_notice.get(k).getXi().setStatus(4);
							}
						}
					}
					if (res.getJSONObject("result") != null
							&& !"".equals(res.getJSONObject("result"))
							&& !"null".equals(res.getJSONObject("result"))) {
						if (res.getInt("result", "code") == 0) {
							((ClientApp) getActivity()
									.getApplicationContext()).clearUserInfo();
							startActivity(new Intent(getActivity(),
									UILogin.class));
						}
						UHelper.showToast(getActivity(),
								res.getString("result", "msg"));
					}
				}
				adapter.setChild(child_notice);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onRequestFailure() {
			}
		});
		manager.post(MapUtils.map2Map(map), callBack, SessionManager
				.getInstance().getToken());
	}

	@Override
	public void jujue(XiaoXiList xiaoXiList) {
		if (xiaoXiList.getType() == 0 || xiaoXiList.getType() == 1) {// 拒绝出租车主
			setdialog(0, "确定拒绝？", "是", "否", xiaoXiList);
		} else if(xiaoXiList.getType() == 3) {// 拒绝延时车主
			setdialog(1, "确定拒绝？", "是", "否", xiaoXiList);
		}
	}

	// **********************接受
	@Override
	public void jieshou(XiaoXiList xiaoXiList) {
		if (xiaoXiList.getType() == 0 || xiaoXiList.getType() == 1) {
			setdialog(2, "确定接受？", "是", "否", xiaoXiList);
		} else if(xiaoXiList.getType() == 3) {
			setdialog(3, "确定接受？", "是", "否", xiaoXiList);
		}
	}

	@Override
	public void no_tongyi(XiaoXiList xiaoXiList) {
		setdialog(4, "确定不同意？", "是", "否", xiaoXiList);
	}

	@Override
	public void tongyi(XiaoXiList xiaoXiList) {
		setdialog(5, "确定同意？", "是", "否", xiaoXiList);
	}

	@Override
	public void delete(XiaoXiList xiaoXiList) {
		deleteNotice(xiaoXiList.getXi().getNoticeId());
	}

	@Override
	public void tiaozhuan_owen(XiaoXiList xiaoXiList) {

	}

	// *********************倒计时
	public class MyThread implements Runnable {
		@Override
		public void run() {
			while (!Thread.currentThread().isInterrupted()) {
				try {
					Thread.sleep(1000); // 线程暂停1秒，单位毫秒
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message); // 发送消息
				} catch (InterruptedException e) {
					break;
				} catch (Exception e) {
				}
			}
		}
	}

	// *********** 提示dialog
	private Dialog dialog;

	private void setdialog(final int qing, String message, String ok,
			String no, final XiaoXiList xiaoXiList) {
		if (dialog == null || !dialog.isShowing()) {
			View view = View.inflate(getActivity().getApplicationContext(),
					R.layout.dialog_tishi, null);
			TextView tv_no = (TextView) view.findViewById(R.id.tv_no);
			TextView tv_ok = (TextView) view.findViewById(R.id.tv_ok);
			TextView tv_message = (TextView) view.findViewById(R.id.tv_message);
			tv_message.setText(message);
			tv_ok.setText(ok);
			tv_ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (qing) {
					case 0:// 拒绝出租车主
						tongyiOrjujue_zuche(0, xiaoXiList.getXi().getNoticeId());
						break;
					case 1:// 延时拒绝
						tongyiOrjujue_yanshihuanche(0, xiaoXiList.getXi().getOrderId(), xiaoXiList.getXi().getNoticeId());
						break;
					case 2:// 接受出租车主
						tongyiOrjujue_zuche(1, xiaoXiList.getXi().getNoticeId()
								+ "");
						break;
					case 3:// 延时接受
						tongyiOrjujue_yanshihuanche(1, xiaoXiList.getXi().getOrderId(), xiaoXiList.getXi().getNoticeId());
						break;
					case 4:// 不同意，3 订单取消
						orderTongyiOrNoTongyi(xiaoXiList.getXi().getOrderId() + "", 3, "对不起，我拒绝了。", xiaoXiList.getXi().getNoticeId());
						break;
					case 5:// 同意，4 订单同意
						orderTongyiOrNoTongyi(xiaoXiList.getXi().getOrderId() + "", 4, "那好吧我同意吧。", xiaoXiList.getXi().getNoticeId());
						break;
					}
					dialog.dismiss();
				}
			});
			tv_no.setText(no);
			tv_no.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog = new Dialog(getActivity(), R.style.dialogs);
			dialog.setContentView(view);
			dialog.show();
		}
	}

}
