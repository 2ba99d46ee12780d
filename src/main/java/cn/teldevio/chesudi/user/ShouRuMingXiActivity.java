/*
 * Shows a pull-to-refresh list of account records for one of two record types (0 or 1). The type
 * comes from an intent extra and can then be changed with two tab buttons. setTags marks the
 * selected tab and calls getNew, which loads page 1; loadMore appends later pages, and both post
 * to the same list endpoint with the session token. The type field, the page counter index and
 * list_accout are shared by these paths, and the adapter is rebound to list_accout after every
 * successful response. Responses that arrive after the selected type has changed are dropped.
 */
package cn.teldevio.chesudi.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.UIParent;
import cn.teldevio.chesudi.adapter.AccoutAdapter;
import cn.teldevio.chesudi.entity.Accout;
import cn.teldevio.chesudi.request.RFRequestCallBack;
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

/**
 * 收入明细
 */
public class ShouRuMingXiActivity extends UIParent implements OnClickListener {

	private boolean isRefresh = false;// 第一次请求时显示加载框，之后为true不再显示
	/**
	 * Page number of the last requested page; getNew resets it to 1 and loadMore advances it
	 * before sending.
	 */
	private int index = 1;
	public static final int SHOU_RU = 0;
	public static final int ZHI_CHU = 1;

	private PullToRefreshListView listView; // 列表
	private AccoutAdapter adapter;

	ArrayList<Accout> list_accout;

	private TextView txt_nodata;
	private boolean hasMore; // 是否还有更多
	private Button btn_shouru;
	private Button btn_zhichu;
	private ImageView iv1;
	private ImageView iv2;

	/**
	 * Selected record type, SHOU_RU or ZHI_CHU; -1 when the intent has no "type" extra.
	 */
	private int type;
	private Intent intent;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shourumingxi);
		init();

	}

	private void init() {
		intent = getIntent();
		type = intent.getIntExtra("type", -1);

		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.shourumingxi));
		list_accout = new ArrayList<Accout>();
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		txt_nodata = (TextView) findViewById(R.id.txt_nodata);
		btn_shouru = (Button) findViewById(R.id.btn_shouru);
		btn_zhichu = (Button) findViewById(R.id.btn_zhichu);
		iv1=(ImageView) findViewById(R.id.iv1);
		iv2=(ImageView) findViewById(R.id.iv2);
		btn_shouru.setOnClickListener(this);
		btn_zhichu.setOnClickListener(this);

		// The list is wired up and loaded only when a type extra was given; for type 0 or 1,
		// setTags marks the matching tab and requests page 1.
		if (type != -1) {

			setTags();

			listView.setMode(Mode.PULL_FROM_START);
			listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					// 下拉:下拉刷新
					// 重新请求最新的数据
					listView.setMode(Mode.BOTH);// 重新设置可上拉下拉
					// Reads the type field at pull time, so a pull after a tab switch refreshes
					// the newly selected type.
					getNew(type);
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					// 上拉加载更多
					// 继续请求下一页的数据
					loadMore(type);
				}
			});

			adapter = new AccoutAdapter(this);
			listView.getRefreshableView().setAdapter(adapter);

			getNew(type);
		}
	}

	/**
	 * 请求第一页的数据
	 * 
	 * @param type
	 *            收入或支出
	 */

	private void getNew(final int type) {

		index = 1;
		RFRequestManager manager = RFRequestManager.getInstance();
		HashMap<String, Object> map = new HashMap<String, Object>();

		map.put("page", index);
		if (type != -1) {
			map.put("type", type);

			RFRequestCallBack callBack = new RFRequestCallBack(this,
					"https://api.autohire.example/index.php?r=user/accountList");
			// Only the first request of this activity shows the loading dialog; every later
			// refresh, including tab switches, runs without it.
			if (!isRefresh) {
				callBack.setLoadingDialogEnable(true);
				isRefresh = true;
			} else {
				callBack.setLoadingDialogEnable(false);
			}

			callBack.setOnRFRequestListener(new RFRequestListener() {

				@Override
				public void onRequestStart() {

				}

				@SuppressWarnings("unchecked")
				@Override
				public void onRequestSuccess(RFResponse res) {
					// The refresh indicator is stopped before the type check, so even a discarded
					// response ends the pull animation.
					listView.onRefreshComplete();
					// Stale-response guard: a type 0 response arriving after the user switched to
					// type 1 is ignored.
					if (type != ShouRuMingXiActivity.this.type) {
						return;
					}
					if (res.getBoolean("status")) {
						ArrayList<Accout> list = (ArrayList<Accout>) res.getList(
								"result", "list", new Accout());

						if (list == null) {
							// 没有数据
							noData(true);
							list_accout.clear();
							listView.setMode(Mode.PULL_FROM_START);
						} else {
							noData(false);
							list_accout.clear();
							// The field is replaced by the response list, and setList below hands
							// the adapter this new reference, so later addAll calls in loadMore
							// extend what is displayed.
							list_accout = list;
							// Pull-up loading is enabled only while the server reports hasMore.
							if (!res.getBoolean("result", "hasMore")) {
								listView.setMode(Mode.PULL_FROM_START);
							} else {
								listView.setMode(Mode.BOTH);
							}
						}
						adapter.setList(list_accout);
						adapter.notifyDataSetChanged();
					} else {
						// On a false status the list is hidden; if the result carries code 0 the
						// login screen is opened, and result.msg is shown as a toast either way.
						noData(true);

						if (res.getJSONObject("result") != null
								&& !"".equals(res.getJSONObject("result"))
								&& !"null".equals(res.getJSONObject("result"))) {
							if (res.getInt("result", "code") == 0) {
								startActivity(new Intent(getApplicationContext(),
										UILogin.class));
							}
							UHelper.showToast(getApplicationContext(), res
									.getString("result", "msg"));
						}

					}

				}

				@Override
				public void onRequestFailure() {
					listView.onRefreshComplete();
					noData(true);
				}
			});

			manager.post(MapUtils.map2Map(map), callBack, SessionManager
					.getInstance().getToken());

		}
	}

	/**
	 * 加载下一页的数据
	 */
	public void loadMore(int type) {

		// The page is advanced before sending, e.g. from 1 to 2; onRequestFailure can undo this.
		index++;
		RFRequestManager manager = RFRequestManager.getInstance();
		HashMap<String, Object> map = new HashMap<String, Object>();

		map.put("page", index);
		if (type != -1) {
			map.put("type", type);

			RFRequestCallBack callBack = new RFRequestCallBack(this,
					"https://api.autohire.example/index.php?r=user/accountList");
			callBack.setLoadingDialogEnable(false);
			// Snapshots let the callbacks tell whether the type or page changed while the request
			// was in flight.
			final int reqType = type;
			final int reqIndex = index;
			callBack.setOnRFRequestListener(new RFRequestListener() {

				@Override
				public void onRequestStart() {

				}

				@SuppressWarnings("unchecked")
				@Override
				public void onRequestSuccess(RFResponse res) {
					listView.onRefreshComplete();
					if (reqType != ShouRuMingXiActivity.this.type) {
						return;
					}
					if (res.getBoolean("status")) {
						ArrayList<Accout> list = (ArrayList<Accout>) res.getList(
								"result", "list", new Accout());

						if (list == null) {
							listView.setMode(Mode.PULL_FROM_START);
						} else {
							list_accout.addAll(list);
							if (!res.getBoolean("result", "hasMore")) {
								listView.setMode(Mode.PULL_FROM_START);
							} else {
								listView.setMode(Mode.BOTH);
							}
						}
						adapter.setList(list_accout);
						adapter.notifyDataSetChanged();
					} else {

						if (res.getJSONObject("result") != null
								&& !"".equals(res.getJSONObject("result"))
								&& !"null".equals(res.getJSONObject("result"))) {
							if (res.getInt("result", "code") == 0) {
								startActivity(new Intent(getApplicationContext(),
										UILogin.class));
							}
							UHelper.showToast(getApplicationContext(), res
									.getString("result", "msg"));
						}
					}
				}

				@Override
				public void onRequestFailure() {
					listView.onRefreshComplete();
					// Rolls back only if the type is unchanged and no later call moved index: 2 ->
					// 3, then failure -> 2, so the next pull-up asks for page 3 again.
					if (reqType == ShouRuMingXiActivity.this.type && reqIndex == index) {
						index--;
					}
				}
			});

			manager.post(MapUtils.map2Map(map), callBack, SessionManager
					.getInstance().getToken());

		}
	}

	/**
	 * Passing true shows the empty-state text and hides the list; false does the reverse.
	 */
	private void noData(boolean isdata) {
		if (isdata) {
			txt_nodata.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			txt_nodata.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	public void backS(View v) {
		this.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_shouru:// 收入
			// Tapping the tab that is already selected does nothing, so the list is neither reset
			// nor refetched.
			if (type != SHOU_RU) {
				type = SHOU_RU;
				setTags();
			} 
			break;
		case R.id.btn_zhichu:// 支出
			if (type != ZHI_CHU) {
				type = ZHI_CHU;
				setTags();
			} 
			break;

		}
	}

	/**
	 * Highlights the tab for the current type and loads its first page; any other type value
	 * changes nothing and sends no request.
	 */
	private void setTags() {
		if (type==SHOU_RU) {
			btn_shouru.setTextColor(Color.parseColor("#00B9FF"));
			btn_zhichu.setTextColor(Color.parseColor("#acacac"));
			iv1.setBackgroundResource(R.drawable.xuanzhong);
			iv2.setBackgroundResource(R.drawable.fenlan_h);
			getNew(type);
		} else if (type==ZHI_CHU) {
			btn_zhichu.setTextColor(Color.parseColor("#00B9FF"));
			btn_shouru.setTextColor(Color.parseColor("#acacac"));
			iv1.setBackgroundResource(R.drawable.fenlan_h);
			iv2.setBackgroundResource(R.drawable.xuanzhong);
			getNew(type);
		}
	}

}
