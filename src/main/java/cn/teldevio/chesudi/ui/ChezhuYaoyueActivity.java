/*
 * Shows the owner's rental invitations in a tabbed pager and keeps them in step with the server.
 * onCreate builds the pager and tab strip. onResume, every page selection and each fragment's
 * refresh callback all call getAllChezhuYaoyue, which posts one request. A successful answer
 * replaces mAllChezhuYaoyue, and analyzeChezhuYaoyue splits it into pending, completed and expired
 * lists. updateAllFragments then hands the pending list to the page at position 0 and the expired
 * list to position 1; an answer with a false status leaves every list as it was.
 */
package cn.teldevio.chesudi.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import cn.teldevio.chesudi.ClientApp;
import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.UIParent;
import cn.teldevio.chesudi.adapter.ChezhuYaoyuePagerAdapter;
import cn.teldevio.chesudi.customview.PagerSlidingTabStrip;
import cn.teldevio.chesudi.entity.ChezhuYaoyue;
import cn.teldevio.chesudi.entity.NoticeRequestParam;
import cn.teldevio.chesudi.entity.XiaoXi;
import cn.teldevio.chesudi.entity.XiaoXiList;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.chesudi.ui.fragment.ChezhuYaoyueFragment;
import cn.teldevio.chesudi.user.UILogin;
import cn.teldevio.chesudi.utils.Utils;
import cn.teldevio.project.request.RFRequestListener;
import cn.teldevio.project.request.RFRequestManager;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.project.utils.UHelper;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 车主邀约订单列表的主界面。根据订单情况分为“待处理”、“已完成”、“已失效”这三类。
 */
public class ChezhuYaoyueActivity extends UIParent implements
		ChezhuYaoyueFragment.OnChezhuYaoyueFragmentRefreshListener {

	// 顶部标题
	@ViewInject(R.id.include_title_title)
	TextView mTitle;

	// 选项卡
	@ViewInject(R.id.activity_yaoyue_tab_strip)
	PagerSlidingTabStrip mTabStrip;

	// 内容页
	@ViewInject(R.id.activity_yaoyue_pager)
	ViewPager mPager;

	// 内容页适配器
	private ChezhuYaoyuePagerAdapter mAdapter;

	// 所有的车主邀约数据
	private List<XiaoXiList> mAllChezhuYaoyue;

	// 待处理车主邀约
	private List<ChezhuYaoyue> mDaichuli;

	// 已完成车主邀约
	private List<ChezhuYaoyue> mWancheng;

	// 已过期
	private List<ChezhuYaoyue> mYishixiao;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_yaoyue);
		ViewUtils.inject(this);

		mTitle.setText("租车邀约");

		mAdapter = new ChezhuYaoyuePagerAdapter(getSupportFragmentManager());
		mPager.setAdapter(mAdapter);
		// A limit of getCount() minus one keeps every page attached, so findFragmentByPosition can
		// still reach pages the user is not viewing; for example, 3 pages give a limit of 2.
		mPager.setOffscreenPageLimit(mAdapter.getCount() - 1); // 防止viewpager摧毁子fragment，导致数据恢复
		mTabStrip.setViewPager(mPager);
		setTabStrip();
	}



	// 设置选项卡
	private void setTabStrip() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		mTabStrip.setShouldExpand(true);
		mTabStrip.setDividerColor(Color.TRANSPARENT);
		// Dip values are converted to pixels and then truncated by the int cast: at density 2.0
		// the underline is 2 px and the indicator 8 px.
		mTabStrip.setUnderlineHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1, dm));
		mTabStrip.setIndicatorHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, dm));
		// COMPLEX_UNIT_PX returns the value unchanged, so the text is 14 raw pixels whatever the
		// screen density.
		mTabStrip.setTextSize((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_PX, 14, dm));
		mTabStrip.setIndicatorColor(Color.parseColor("#0DB9FF"));
		mTabStrip.setSelectedTextColor(Color.parseColor("#0DB9FF"));
		mTabStrip.setTabBgColorResource(R.color.white);

		// Each page selection refetches the whole list, not just the selected tab's data.
		mTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				getAllChezhuYaoyue();
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

		});
	}



	@Override
	protected void onResume() {
		super.onResume();
		getAllChezhuYaoyue();
	}



	// 从服务端请求车主邀约的消息
	private void getAllChezhuYaoyue() {
		// The list is emptied when the answer arrives, so fetches that overlap don't list the same
		// messages twice. If the request fails, the category lists keep their last contents because
		// analyzeChezhuYaoyue is not run.
		if (mAllChezhuYaoyue == null) {
			mAllChezhuYaoyue = new ArrayList<XiaoXiList>();
		}

		RFRequestManager manager = RFRequestManager.getInstance();
		RFRequestCallBack callBack = new RFRequestCallBack(this,
				"https://api.carrental.example/index.php?r=notice/getNoticeList");
		NoticeRequestParam param = new NoticeRequestParam(1,
				"0,1,5", null, "createtime", null);
		HashMap<String, Object> newMap = new HashMap<String, Object>();
		newMap.put("data", param.getJson());
		callBack.setOnRFRequestListener(new RFRequestListener() {

			@Override
			public void onRequestStart() {
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onRequestSuccess(RFResponse res) {
				// Only a true status replaces the data, and analyze runs before update so the
				// fragments get rebuilt lists.
				if (res.getBoolean("status")) {
					mAllChezhuYaoyue.clear();
					ArrayList<XiaoXiList> list = (ArrayList<XiaoXiList>) res
							.getList("result", "noticeList", new XiaoXiList());
					if (list != null) {
						LogUtils.d("直接获得所有的type为0和1和5的车主消息数量为：" + list.size());
						mAllChezhuYaoyue.addAll(list);
					} else {
						LogUtils.d("直接获得所有的type为0和1和5的租客消息列表为null");
						mAllChezhuYaoyue.clear();
					}
					analyzeChezhuYaoyue();
					updateAllFragments();
				} else {
					// The error branch acts only when a result object is present: code 0 drops the
					// stored user data and opens login, and the server's msg is toasted either
					// way.
					if (null != res.getJSONObject("result")
							&& !"".equals(res.getJSONObject("result"))
							&& !"null".equals(res.getJSONObject("result"))) {
						if (res.getInt("result", "code") == 0) {
							((ClientApp) getApplicationContext())
									.clearUserInfo();
							startActivity(new Intent(ChezhuYaoyueActivity.this,
									UILogin.class));
						}
						UHelper.showToast(ChezhuYaoyueActivity.this,
								res.getString("result", "msg"));
					}
				}
			}

			@Override
			public void onRequestFailure() {
			}

		});
		manager.post(newMap, callBack, SessionManager.getInstance().getToken());
	}



	// 对所有的车主邀约进行分类
	private void analyzeChezhuYaoyue() {
		// The three lists are created together on the first call and cleared on later calls, so
		// every pass rebuilds them from empty.
		if (mDaichuli == null) {
			mDaichuli = new ArrayList<ChezhuYaoyue>();
			mWancheng = new ArrayList<ChezhuYaoyue>();
			mYishixiao = new ArrayList<ChezhuYaoyue>();
		} else {
			mDaichuli.clear();
			mWancheng.clear();
			mYishixiao.clear();
		}

		// With no messages this returns with the three lists empty rather than null.
		if (Utils.isEmptyList(mAllChezhuYaoyue)) {
			// 暂无消息
			return;
		}
		for (XiaoXiList msgWithType : mAllChezhuYaoyue) {
			XiaoXi msg = msgWithType.getXi();
			int status = msg.getStatus();
			int type = msgWithType.getType();
			// Type 0 messages are sorted by the message's own predicates and dropped if none
			// matches. Types 1 and 5 go by status: 0 is pending, 1 or 5 completed, anything else
			// expired, so a type 5 message with status 3 lands in the expired list. Other types
			// are skipped. The second ChezhuYaoyue argument is 0 for pending, 2 for completed and
			// 1 for expired.
			if (type == 0) {
				if (msg.isChezhuDaichuliSingle()) {
					mDaichuli.add(new ChezhuYaoyue(msgWithType, 0));
				} else if (msg.isChezhuWanchengSingle()) {
					mWancheng.add(new ChezhuYaoyue(msgWithType, 2));
				} else if (msg.isChezhuYishixiaoSingle()) {
					mYishixiao.add(new ChezhuYaoyue(msgWithType, 1));
				}
			} else if (type == 1 || type == 5) {
				if (status == 0) {
					mDaichuli.add(new ChezhuYaoyue(msgWithType, 0));
				} else if (status == 1 || status == 5) {
					mWancheng.add(new ChezhuYaoyue(msgWithType, 2));
				} else {
					mYishixiao.add(new ChezhuYaoyue(msgWithType, 1));
				}
			}
		}
		LogUtils.d("所有租客邀约分类完成，待处理组数：" + mDaichuli.size() + "，已完成组数" + mWancheng.size()
				+ "，已过期组数：" + mYishixiao.size());
	}



	private void updateAllFragments() {
		// A fragment that is missing or not yet added is skipped and receives its list on a later
		// fetch.
		ChezhuYaoyueFragment daichuli = (ChezhuYaoyueFragment) findFragmentByPosition(0);
		if (daichuli != null && daichuli.isAdded()) {
			daichuli.update(mDaichuli);
		}
		ChezhuYaoyueFragment yishixiao = (ChezhuYaoyueFragment) findFragmentByPosition(1);
		if (yishixiao != null && yishixiao.isAdded()) {
			yishixiao.update(mYishixiao);
		}
	}



	// 根据position返回fragment
	private Fragment findFragmentByPosition(int position) {
		// Rebuilds the tag form the support FragmentPagerAdapter gives its pages,
		// 'android:switcher:<pager id>:<item id>'; findFragmentByTag returns null when no such
		// fragment is registered.
		return getSupportFragmentManager().findFragmentByTag(
				"android:switcher:" + mPager.getId() + ":"
						+ mAdapter.getItemId(position));
	}



	/**
	 * Bound to the back button by ViewUtils.inject in onCreate.
	 */
	@OnClick(R.id.include_title_back)
	private void back(View v) {
		finish();
	}



	// ChezhuYaoyueFragment通过回调方法来刷新父Activity的信息
	@Override
	public void onRefreshYaoyue() {
		// A fragment asking for a refresh reloads all lists, not just its own.
		getAllChezhuYaoyue();
	}
}
