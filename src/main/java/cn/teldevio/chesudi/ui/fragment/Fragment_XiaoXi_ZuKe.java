package cn.teldevio.chesudi.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.teldevio.chesudi.ClientApp;
import cn.teldevio.chesudi.ParentFragment;
import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.adapter.XiaoXi_Center_ZuKeAdapter;
import cn.teldevio.chesudi.adapter.XiaoXi_Center_ZuKeAdapter.ZukebtnOnClickListener;
import cn.teldevio.chesudi.entity.XiaoXiList;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.chesudi.ui.CarDetailActivity;
import cn.teldevio.chesudi.ui.RenterOrderDetailActivity;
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

public class Fragment_XiaoXi_ZuKe extends ParentFragment implements OnRefreshListener2, ZukebtnOnClickListener {
	public static final int REQUESTCODE_ZUJIN = 10;
	public static final int REQUESTCODE_YANZHI_ZUJIN = 11;
	public static final int REQUESTCODE_JXZL = 12;

	private View mContentView;
	private PullToRefreshListView listView;
	private LinearLayout layout_nodata;
	private XiaoXi_Center_ZuKeAdapter adapter;

	private ArrayList<XiaoXiList> child_notice = new ArrayList<XiaoXiList>();
	private XiaoXiList xi;
	private Dialog dialog;

	private int type = -1;

	private int index = 1;
	private boolean isFrist = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.fragment_xiaoxi_zuke, null);
		return mContentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	@Override
	public void onDestroy() {
		if (daojishiThread != null) {
			daojishiThread.interrupt();
		}
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * 倒计时
	 */

	private boolean isQidong = false;
	private Thread daojishiThread;
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			daojishi();
			super.handleMessage(msg);
		}
	};

	public class MyThread implements Runnable {

		@Override
		public void run() {
			while (!Thread.currentThread().isInterrupted()) {
				try {
					Thread.sleep(1000);
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	private void daojishi() {
		boolean anyTicked = false;
		for (int i = 0; i < child_notice.size(); i++) {
			if (child_notice.get(i).getType() == 2 && child_notice.get(i).getXi().getStatus() == 0) {
				int miao_count = (int) child_notice.get(i).getXi().getToTime();
				if (miao_count != 0 && miao_count > 0) {
					anyTicked = true;
					miao_count--;
					child_notice.get(i).getXi().setToTime(miao_count);
				}
			}
		}
		if (anyTicked) {
			adapter.notifyDataSetChanged();
		}
	}

	private void initView() {
		type = getArguments().getInt("type", -1);

		if (type != -1) {
			listView = (PullToRefreshListView) mContentView.findViewById(R.id.listView);
			layout_nodata = (LinearLayout) mContentView.findViewById(R.id.layout_nodata);
			adapter = new XiaoXi_Center_ZuKeAdapter(getActivity());
			adapter.setClick(this);
			listView.onRefreshComplete();
			listView.setMode(Mode.PULL_FROM_START);
			listView.getRefreshableView().setAdapter(adapter);
			getNew();
			listView.setMode(Mode.PULL_FROM_START);

			listView.setOnRefreshListener(this);
		}
	}

	private void getNew() {
		index = 1;
		RFRequestManager manager = RFRequestManager.getInstance();
		RFRequestCallBack callBack = new RFRequestCallBack(getActivity(),
				"https://api.carshare.example/index.php?r=notice/getNoticeList");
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
				if (res.getBoolean("status")) {
					ArrayList<XiaoXiList> mlist = (ArrayList<XiaoXiList>) res.getList("result", "noticeList", new XiaoXiList());
					if (mlist != null) {
						noData(false);
						child_notice.clear();
						child_notice = mlist;
						if (!res.getBoolean("result", "hasMore")) {
							listView.setMode(Mode.PULL_FROM_START);
						} else {
							listView.setMode(Mode.BOTH);
						}
						if (!isQidong) {
							isQidong = true;
							daojishiThread = new Thread(new MyThread());
							daojishiThread.start();
						}
						adapter.setChild(child_notice);
						adapter.notifyDataSetChanged();
					} else {
						noData(true);
						child_notice.clear();
						listView.setMode(Mode.PULL_FROM_START);
					}
				} else {
					noData(true);
					if (res.getJSONObject("result") == null || "".equals(res.getJSONObject("result")) || "null".equals(res.getJSONObject("result"))) {
						return;
					} else {
						if (res.getInt("result", "code") == 0) {
							((ClientApp) getActivity().getApplicationContext()).clearUserInfo();
							startActivity(new Intent(getActivity(), UILogin.class));
						}
						UHelper.showToast(getActivity(), res.getString("result", "msg"));
					}
				}
			}

			@Override
			public void onRequestFailure() {
				listView.onRefreshComplete();
				noData(true);
			}
		});
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("type", type);
		manager.post(MapUtils.map2Map(map), callBack, SessionManager.getInstance().getToken());
	}

	private void loadMore() {
		index++;
		RFRequestManager manager = RFRequestManager.getInstance();
		RFRequestCallBack callBack = new RFRequestCallBack(getActivity(),
				"https://api.carshare.example/index.php?r=notice/getNoticeList");
		callBack.setLoadingDialogEnable(false);
		callBack.setOnRFRequestListener(new RFRequestListener() {
			@Override
			public void onRequestStart() {
			}

			@Override
			public void onRequestSuccess(RFResponse res) {
				listView.onRefreshComplete();
				if (res.getBoolean("status")) {
					ArrayList<XiaoXiList> mlist = (ArrayList<XiaoXiList>) res.getList("result", "noticeList", new XiaoXiList());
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
				} else {
					index--;
					if (res.getJSONObject("result") == null || "".equals(res.getJSONObject("result")) || "null".equals(res.getJSONObject("result"))) {
						return;
					} else {
						if (res.getInt("result", "code") == 0) {
							((ClientApp) getActivity().getApplicationContext()).clearUserInfo();
							startActivity(new Intent(getActivity(), UILogin.class));
						}
						UHelper.showToast(getActivity(), res.getString("result", "msg"));
					}
				}
			}

			@Override
			public void onRequestFailure() {
				listView.onRefreshComplete();
				index--;
			}
		});
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("type", type);
		map.put("page", index);
		manager.post(MapUtils.map2Map(map), callBack, SessionManager.getInstance().getToken());
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		getNew();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		loadMore();
	}

	private void noData(boolean isdata) {
		if (isdata) {
			layout_nodata.setVisibility(View.VISIBLE);
		} else {
			layout_nodata.setVisibility(View.GONE);
		}
	}

	/**
	 * 确认选择此车
	 */

	private void querenxuanze(final XiaoXiList xiaoXiList) {
		RFRequestManager manager = RFRequestManager.getInstance();
		HashMap<String, Object> map = new HashMap<String, Object>();
		RFRequestCallBack callBack = new RFRequestCallBack(getActivity(),
				"https://api.carshare.example/index.php?r=request/confirm");
		map.put("noticeId", xiaoXiList.getXi().getNoticeId());
		callBack.setLoadingDialogEnable(true);
		callBack.setOnRFRequestListener(new RFRequestListener() {
			@Override
			public void onRequestStart() {
			}

			@Override
			public void onRequestSuccess(RFResponse res) {
				if (res.getBoolean("status")) {
					String msg;
					if (res.getInt("result", "notice") == 0) {
						msg = "此车已经被其他人抢先下单";
					} else {
						msg = "成功";
					}
					JSONArray array = res.getJSONArray("result", "otherRefuse");
					if (array != null) {
						for (int i = 0; i < array.length(); i++) {
							for (int l = 0; l < child_notice.size(); l++) {
								try {
									if (array.get(i).equals(child_notice.get(l).getXi().getNoticeId())) {
										child_notice.get(l).getXi().setStatus(6);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}
					if (res.getInt("result", "notice") == 1) {
						for (int k = 0; k < child_notice.size(); k++) {
							if (xiaoXiList.getXi().getNoticeId().equals(child_notice.get(k).getXi().getNoticeId())) {
								child_notice.get(k).getXi().setStatus(5);
							}
						}
					} else {
						UHelper.showToast(getActivity(), msg + "");
					}
				} else {
					if (res.getInt("result", "code") == 6012) {
						for (int k = 0; k < child_notice.size(); k++) {
							if (xiaoXiList.getXi().getNoticeId().equals(child_notice.get(k).getXi().getNoticeId())) {
								child_notice.get(k).getXi().setStatus(4);
							}
						}
					}
					if (res.getJSONObject("result") == null || "".equals(res.getJSONObject("result")) || "null".equals(res.getJSONObject("result"))) {
					} else {
						if (res.getInt("result", "code") == 0) {
							((ClientApp) getActivity().getApplicationContext()).clearUserInfo();
							startActivity(new Intent(getActivity(), UILogin.class));
						}
						UHelper.showToast(getActivity(), res.getString("result", "msg"));
					}
				}
				adapter.setChild(child_notice);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onRequestFailure() {
			}

		});
		manager.post(MapUtils.map2Map(map), callBack, SessionManager.getInstance().getToken());
	}

	/**
	 * 确认订单、拒绝订单
	 */
	private void orderTongyiOrNoTongyi(String orderId, final int status, String msg, final String noticeId) {
		RFRequestManager manager = RFRequestManager.getInstance();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("orderId", orderId);
		map.put("status", status);
		if (status != 1) {
			map.put("msg", msg);
		}
		RFRequestCallBack callBack = new RFRequestCallBack(getActivity(),
				"https://api.carshare.example/index.php?r=order/cancelOrder");
		callBack.setLoadingDialogEnable(true);
		callBack.setOnRFRequestListener(new RFRequestListener() {
			@Override
			public void onRequestStart() {
			}

			public void onRequestSuccess(RFResponse res) {
				if (getActivity() == null) {
					return;
				}
				if (res.getBoolean("status")) {
					UHelper.showToast(getActivity().getApplicationContext(), res.getString("result", "msg"));
					for (int k = 0; k < child_notice.size(); k++) {
						if (noticeId.equals(child_notice.get(k).getXi().getNoticeId())) {
							if (status == 3) {
								child_notice.get(k).getXi().setStatus(3);
							} else {
								child_notice.get(k).getXi().setStatus(5);
							}
						}
					}
				} else {
					if (res.getJSONObject("result") == null || "".equals(res.getJSONObject("result")) || "null".equals(res.getJSONObject("result"))) {
					} else {
						if (res.getInt("result", "code") == 0) {
							((ClientApp) getActivity().getApplicationContext()).clearUserInfo();
							startActivity(new Intent(getActivity(), UILogin.class));
						}
						UHelper.showToast(getActivity(), res.getString("result", "msg"));
					}
				}
				adapter.setChild(child_notice);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onRequestFailure() {
			}
		});
		manager.post(MapUtils.map2Map(map), callBack, SessionManager.getInstance().getToken());
	}

	// 删除消息通知
	private void deleteNotice(final String noticeId) {
		RFRequestManager manager = RFRequestManager.getInstance();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("noticeId", noticeId);
		RFRequestCallBack callBack = new RFRequestCallBack(getActivity(),
				"https://api.carshare.example/index.php?r=notice/renterDelNotice");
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
					UHelper.showToast(getActivity().getApplicationContext(), "删除成功");
					for (int k = 0; k < child_notice.size(); k++) {
						if (noticeId.equals(child_notice.get(k).getXi().getNoticeId())) {
							child_notice.remove(child_notice.get(k));
						}
					}
				} else {
					if (res.getJSONObject("result") == null || "".equals(res.getJSONObject("result")) || "null".equals(res.getJSONObject("result"))) {
					} else {
						if (res.getInt("result", "code") == 0) {
							((ClientApp) getActivity().getApplicationContext()).clearUserInfo();
							startActivity(new Intent(getActivity(), UILogin.class));
						}
						UHelper.showToast(getActivity(), res.getString("result", "msg"));
					}
				}
				adapter.setChild(child_notice);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onRequestFailure() {
			}
		});
		manager.post(MapUtils.map2Map(map), callBack, SessionManager.getInstance().getToken());
	}

	/**
	 * 支付延时还车的租金
	 */
	@Override
	public void zhifuyanshi_zunjin(XiaoXiList xiaoXiList) {
		Intent intent = new Intent(getActivity().getApplicationContext(), RenterOrderDetailActivity.class);
		intent.putExtra("orderId", xiaoXiList.getXi().getOrderId());
		intent.putExtra("isYanShi", true);
		intent.putExtra("status", 2);
		startActivityForResult(intent, REQUESTCODE_YANZHI_ZUJIN);
	}

	/**
	 * 选择这辆车
	 */
	@Override
	public void xuan(XiaoXiList xiaoXiList) {
		setdialog(2, "确定选择这辆车？", "是", "否", xiaoXiList, "选择这辆车后需要在30分钟内支付完租金并且会排除其他的车辆");
	}

	/**
	 * 拒绝订单或延时还车
	 */
	@Override
	public void no_tongyi(XiaoXiList xiaoXiList) {
		if (xiaoXiList.getType() == 2) {
			setdialog(0, "确定拒绝？", "是", "否", xiaoXiList, "yan");
		} else {
			setdialog(0, "确定拒绝？", "是", "否", xiaoXiList, "ding");
		}
	}

	/**
	 * 同意订单或延时还车
	 */
	@Override
	public void tongyi(XiaoXiList xiaoXiList) {
		if (xiaoXiList.getType() == 2) {
			setdialog(1, "确定同意？", "是", "否", xiaoXiList, "yan");
		} else {
			setdialog(1, "确定同意？", "是", "否", xiaoXiList, "ding");
		}
	}

	/**
	 * 删除消息通知
	 */
	@Override
	public void delete(XiaoXiList xiaoXiList) {
		deleteNotice(xiaoXiList.getXi().getNoticeId());
	}

	private void setdialog(final int qing, String message, String ok, String no, final XiaoXiList xiaoXiList, final String message2) {
		if (dialog == null || !dialog.isShowing()) {
			View view = View.inflate(getActivity().getApplicationContext(), R.layout.dialog_tishi, null);
			TextView tv_no = (TextView) view.findViewById(R.id.tv_no);
			final TextView tv_ok = (TextView) view.findViewById(R.id.tv_ok);
			TextView tv_message = (TextView) view.findViewById(R.id.tv_message);
			TextView tv_message2 = (TextView) view.findViewById(R.id.tv_message2);
			if (message2 == null || "".equals(message2) || "null".equals(message2) || "yan".equals(message2) || "ding".equals(message2)) {
				tv_message2.setVisibility(View.GONE);
			} else {
				tv_message2.setVisibility(View.VISIBLE);
			}
			tv_message2.setText(message2);
			tv_message.setText(message);
			tv_ok.setText(ok);
			tv_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (qing) {
						case 0:
							if ("ding".equals(message2)) {
								// 拒绝订单
								orderTongyiOrNoTongyi(xiaoXiList.getXi().getOrderId() + "", 3, "对不起，我拒绝了。",
										xiaoXiList.getXi().getNoticeId());
							} else if ("yan".equals(message2)) {
								// 拒绝延时还车
								tongyiOrjujue_yanshihuanche(0, xiaoXiList);
							}
							break;
						case 1:
							if ("ding".equals(message2)) {
								// 同意订单
								orderTongyiOrNoTongyi(xiaoXiList.getXi().getOrderId() + "", 4, "那好吧我同意吧。",
										xiaoXiList.getXi().getNoticeId());
							} else if ("yan".equals(message2)) {
								// 同意延时还车
								tongyiOrjujue_yanshihuanche(1, xiaoXiList);
							}
							break;
						case 2:
							querenxuanze(xiaoXiList);
							break;
					}
					dialog.dismiss();
				}
			});
			tv_no.setText(no);
			tv_no.setOnClickListener(new View.OnClickListener() {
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

	private void tongyiOrjujue_yanshihuanche(final int type, final XiaoXiList xiaoXiList) {
		RFRequestManager manager = RFRequestManager.getInstance();
		HashMap<String, Object> map = new HashMap<String, Object>();
		RFRequestCallBack callBack = new RFRequestCallBack(getActivity(),
				"https://api.carshare.example/index.php?r=request/carAnswerDelay");
		map.put("orderId", xiaoXiList.getXi().getOrderId());
		map.put("delayRetunId", xiaoXiList.getXi().getNoticeId());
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
					UHelper.showToast(getActivity().getApplicationContext(), "操作成功");
					res.getJSONArray("result", "otherRefuse");
					for (int k = 0; k < child_notice.size(); k++) {
						if (xiaoXiList.getXi().getNoticeId().equals(child_notice.get(k).getXi().getNoticeId())) {
							if (type == 0) {
								child_notice.get(k).getXi().setStatus(5);
							} else {
								child_notice.get(k).getXi().setStatus(1);
							}
						}
					}
				} else {
					if (res.getJSONObject("result") == null || "".equals(res.getJSONObject("result")) || "null".equals(res.getJSONObject("result"))) {
					} else {
						if (res.getInt("result", "code") == 0) {
							((ClientApp) getActivity().getApplicationContext()).clearUserInfo();
							startActivity(new Intent(getActivity(), UILogin.class));
						}
						UHelper.showToast(getActivity(), res.getString("result", "msg"));
					}
				}
				adapter.setChild(child_notice);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onRequestFailure() {
			}

		});
		manager.post(MapUtils.map2Map(map), callBack, SessionManager.getInstance().getToken());
	}

	/**
	 * 点击跳转到车辆详情页面
	 */
	@Override
	public void tiao_cardetail(XiaoXiList xiaoXiList) {
		Intent intent = new Intent(getActivity().getApplicationContext(), CarDetailActivity.class);
		intent.putExtra("carid", xiaoXiList.getXi().getInfo().getCarId());
		intent.putExtra("carType", xiaoXiList.getXi().getInfo().getCarType());

		startActivity(intent);
	}

	/**
	 * 支付租金
	 */
	@Override
	public void zhifu_zujin(XiaoXiList xiaoXiList) {
		Intent intent = new Intent(getActivity().getApplicationContext(), RenterOrderDetailActivity.class);
		intent.putExtra("orderId", xiaoXiList.getXi().getOrderId());
		startActivityForResult(intent, REQUESTCODE_ZUJIN);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUESTCODE_YANZHI_ZUJIN || requestCode == REQUESTCODE_ZUJIN || requestCode == REQUESTCODE_JXZL) {
			isFrist = false;
			getNew();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
