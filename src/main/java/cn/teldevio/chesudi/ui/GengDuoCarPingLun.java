/*
 * Shows one car's owner details and a paged list of its comments. initView reads the "carid" and
 * serialized CarInfo extras, fills the owner header, and calls getNew for the first page.
 * Pull-down calls getNew again, which replaces list_carCommnet. Pull-up calls loadMore, which
 * appends the next page. Both share index, list_carCommnet and the single adapter. The response's
 * hasMore flag switches the list between pull-down only and both directions, so pull-up is offered
 * only while more pages exist.
 */
package cn.teldevio.chesudi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.teldevio.chesudi.ClientApp;
import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.UIParent;
import cn.teldevio.chesudi.adapter.CarCommentAdapter;
import cn.teldevio.chesudi.entity.CarComment;
import cn.teldevio.chesudi.entity.CarInfo;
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

public class GengDuoCarPingLun extends UIParent{

	private PullToRefreshListView listView;
	CarCommentAdapter adapter;
	private ImageView iv_img1,iv_img2,iv_img3,iv_img4,iv_img5;
	private RatingBar ratingbar_carqingkuang,ratingbar_carpeizhi,ratingbar_carjiaoche,ratingbar_carpinglun;
	private TextView tv_chezhu,tv_dingdanjieshou,tv_accept_time;
	private CarInfo info;
	private String carId;
	/**
	 * Backing list for the adapter: getNew swaps in each fresh first page and loadMore appends
	 * later pages to it.
	 */
	private ArrayList<CarComment> list_carCommnet=new ArrayList<CarComment>();
	/**
	 * Last page number asked for by loadMore. getNew resets it to 0, and a failed or rejected load
	 * steps it back by one.
	 */
	private int index=0;
	/**
	 * Becomes true after the first getNew, so only that first request shows a loading dialog.
	 */
	private boolean isRefresh=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gengduocarpinglun);
		((TextView)findViewById(R.id.tv_title)).setText(getString(R.string.pingjia));
		initView();
	}
	
	private void initView() {
		carId=getIntent().getStringExtra("carid");
		info=(CarInfo)getIntent().getSerializableExtra("info");
		listView=(PullToRefreshListView)findViewById(R.id.listView);
		iv_img1=(ImageView)findViewById(R.id.iv_img1);
		iv_img2=(ImageView)findViewById(R.id.iv_img2);
		iv_img3=(ImageView)findViewById(R.id.iv_img3);
		iv_img4=(ImageView)findViewById(R.id.iv_img4);
		iv_img5=(ImageView)findViewById(R.id.iv_img5);
		ratingbar_carqingkuang=(RatingBar)findViewById(R.id.ratingbar_carqingkuang);
		ratingbar_carpeizhi=(RatingBar)findViewById(R.id.ratingbar_carpeizhi);
		ratingbar_carjiaoche=(RatingBar)findViewById(R.id.ratingbar_carjiaoche);
		ratingbar_carpinglun=(RatingBar)findViewById(R.id.ratingbar_carpinglun);
		tv_chezhu=(TextView)findViewById(R.id.tv_chezhu);
		tv_dingdanjieshou=(TextView)findViewById(R.id.tv_dingdanjieshou);
		tv_accept_time=(TextView)findViewById(R.id.tv_accept_time);
		// Without a CarInfo extra the header keeps its layout defaults and only the comments are
		// loaded.
		if(info!=null){
			if(info.getLevel()!=null){
				int level=info.getLevel().getLevel();
				jisuan(level);
			}
			// A missing, empty or literal "null" nickname leaves the owner name blank.
			if(info.getOwner()!=null&&info.getOwner().getNickname()!=null&&!"".equals(info.getOwner().getNickname())&&!"null".equals(info.getOwner().getNickname())){
				tv_chezhu.setText(info.getOwner().getNickname());
			}else{
				tv_chezhu.setText("");
			}
			if(info.getOwner()!=null){
				// The accept percentage is multiplied by 100 and shown with a percent sign
				// appended.
				tv_dingdanjieshou.setText(info.getOwner().getOrderAcceptPercent()*100+"%");
			}
			if(info.getAcceptTime()!=null&&!"null".equals(info.getAcceptTime())&&!"".equals(info.getAcceptTime())){
				// The value is treated as seconds and shown in whole minutes, truncating, so "330"
				// shows 5分钟. A non-numeric string makes Long.parseLong throw
				// NumberFormatException.
				int time=(int)(Long.parseLong(info.getAcceptTime())/60);
				tv_accept_time.setText(time+"分钟");
			}else{
				tv_accept_time.setText(getString(R.string.zanwushuju));
			}
		}
		adapter=new CarCommentAdapter(this);
		
		// Starts with pull-down only; pull-up is turned on once a response reports hasMore.
		listView.setMode(Mode.PULL_FROM_START);
		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				//执行刷新操作
				listView.setMode(Mode.BOTH);
				// BOTH is set before reloading; the response narrows it back to pull-down only
				// when hasMore is false.
				getNew();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				//加载下一页
				loadMore();
			}
		});
		getNew();
	}
	
	/**
	 * Sums each item's measured height, then adds the dividers between items plus 10 px. For
	 * example, 3 items of 100 px with 2 px dividers give 300 + 2*2 + 10 = 314.
	 */
	public void setListViewHeightBasedOnChildren(PullToRefreshListView lv) {
		if(adapter!=null){
			int totalHeight = 0;
			for (int i = 0, len = adapter.getCount(); i < len; i++) { // adapter.getCount()返回数据项的数目
				View listItem = adapter.getView(i, null, lv);
				listItem.measure(0, 0); // 计算子项View 的宽高
				totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
			}
			ViewGroup.LayoutParams params = lv.getLayoutParams();
			params.height = totalHeight
					+ (lv.getRefreshableView().getDividerHeight() * (adapter
							.getCount() - 1))+10;
			// getDividerHeight()获取子项间分隔符占用的高度
			// params.height最后得到整个ListView完整显示需要的高度
			lv.setLayoutParams(params);
			
			
		}
	}
	
	/**
	 * Requests the first page with only carId and no page parameter. Resetting index to 0 makes
	 * the next loadMore ask for page 1. With no usable carId nothing is sent.
	 */
	private void getNew(){
		index=0;
		RFRequestManager manager=RFRequestManager.getInstance();
		RFRequestCallBack callback=new RFRequestCallBack(this, "https://api.carshare.example/index.php?r=car/getCarComment");
		HashMap<String, Object> map=new HashMap<String, Object>();
		if(carId!=null&&!"null".equals(carId)){
			map.put("carId", carId);
			if(!isRefresh){
				callback.setLoadingDialogEnable(true);
				isRefresh=true;
			}else{
				callback.setLoadingDialogEnable(false);
			}
			
			callback.setOnRFRequestListener(new RFRequestListener() {
				
				@Override
				public void onRequestSuccess(RFResponse res) {
					//隐藏刷新
					listView.onRefreshComplete();
					// On status true the page replaces the list. On status false only the server
					// message is shown, and the current list is kept.
					if(res.getBoolean("status")){
						ArrayList<CarComment> tmplist=(ArrayList<CarComment>)res.getList("result", "list", new CarComment());
						if(tmplist!=null){
							// The loop runs at most once: the four scores of the first comment
							// fill the four rating bars.
							for(int i=0;i<1&&i<tmplist.size();i++){
								ratingbar_carqingkuang.setRating(tmplist.get(i).getCarDesc());
								ratingbar_carpeizhi.setRating(tmplist.get(i).getCarConfig());
								ratingbar_carjiaoche.setRating(tmplist.get(i).getReturnf());
								ratingbar_carpinglun.setRating(tmplist.get(i).getCarOwner());
							}
							// Clearing first empties the old list, which the adapter still holds,
							// before the field is pointed at the new page.
							list_carCommnet.clear();
							list_carCommnet=tmplist;
							// hasMore false limits the list to pull-down, so the user cannot
							// request pages beyond the last.
							if(!res.getBoolean("result", "hasMore")){
								listView.setMode(Mode.PULL_FROM_START);
							}else{
								listView.setMode(Mode.BOTH);
							}
						}else{
							list_carCommnet.clear();
							listView.setMode(Mode.PULL_FROM_START);
						}
						adapter.setList(list_carCommnet);
						// The adapter is attached to the list here after every reload, not in
						// initView.
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						
					}else{
						if(res.getJSONObject("result")!=null&&!"".equals(res.getJSONObject("result"))&&!"null".equals(res.getJSONObject("result"))){
							// Result code 0 clears the stored user and opens the login screen; the
							// message toast is shown either way.
							if(res.getInt("result", "code")==0){
								((ClientApp)getApplicationContext()).clearUserInfo();
								startActivity(new Intent(getApplicationContext(),UILogin.class));
							}
							UHelper.showToast(getApplicationContext(), res.getString("result", "msg"));
						}
					}
				}
				
				@Override
				public void onRequestStart() {
					
				}
				
				@Override
				public void onRequestFailure() {
					listView.onRefreshComplete();
				}
			});
			manager.post(MapUtils.map2Map(map), callback, SessionManager.getInstance().getToken());
		}
		
	}
	
	/**
	 * Increments index before sending, so the first pull-up after getNew asks for page 1, the next
	 * for page 2, and so on.
	 */
	public void loadMore(){
		index++;
		RFRequestManager manager=RFRequestManager.getInstance();
		
		HashMap<String, Object> map=new HashMap<String, Object>();
		if(carId!=null&&!"null".equals(carId)){
			map.put("carId", carId);
			map.put("page", index);
			RFRequestCallBack callback=new RFRequestCallBack(this, "https://api.carshare.example/index.php?r=car/getCarComment");
			callback.setLoadingDialogEnable(false);
			callback.setOnRFRequestListener(new RFRequestListener() {
				
				@Override
				public void onRequestSuccess(RFResponse res) {
					//隐藏刷新
					listView.onRefreshComplete();
					
					if(res.getBoolean("status")){
						ArrayList<CarComment> tmplist=(ArrayList<CarComment>)res.getList("result", "list", new CarComment());
						if(tmplist!=null){
							// New items are appended to the same list the adapter already holds,
							// so notifyDataSetChanged alone refreshes the view.
							list_carCommnet.addAll(tmplist);
							if(!res.getBoolean("result", "hasMore")){
								listView.setMode(Mode.PULL_FROM_START);
							}else{
								listView.setMode(Mode.BOTH);
							}
						}else{
							listView.setMode(Mode.PULL_FROM_START);
						}
						adapter.setList(list_carCommnet);
						adapter.notifyDataSetChanged();
						
					}else{
						// Undoing the increment makes the next pull-up retry the same page number.
						index--;
						if(res.getJSONObject("result")!=null&&!"".equals(res.getJSONObject("result"))&&!"null".equals(res.getJSONObject("result"))){
							if(res.getInt("result", "code")==0){
								((ClientApp)getApplicationContext()).clearUserInfo();
								startActivity(new Intent(getApplicationContext(),UILogin.class));
							}
							UHelper.showToast(getApplicationContext(), res.getString("result", "msg"));
						}
					}
				}
				
				@Override
				public void onRequestStart() {
					
				}
				
				@Override
				public void onRequestFailure() {
					// On a network failure the page number is rolled back as well, so that page is
					// asked for again.
					index--;
					listView.onRefreshComplete();
				}
			});
			manager.post(MapUtils.map2Map(map), callback, SessionManager.getInstance().getToken());
		}
		
		
	}
	
	/**
	 * Closes the screen; the View argument is unused and only matches the signature of a layout
	 * click handler.
	 */
	public void backS(View v){
		finish();
	}
	
	
	/**
	 * 计算信用等级
	 */
	private void jisuan(int level){
		// Levels 1–5, 6–10 and 11–15 each pick one icon and a count from 1 to 5. For example,
		// level 7 uses chezhu_xinyu2 with leve 2, and level 10 uses chezhu_xinyu2 with leve 5. Any
		// other level leaves leve at 0.
		int data=0,leve=0;
		if(level>0&&level<6){
			data=R.drawable.chezhu_xinyu1;
			leve=level;
		}else if(level>=6&&level<11){
			data=R.drawable.chezhu_xinyu2;
			leve=level-5;
		}else if(level>=11&&level<16){
			data=R.drawable.chezhu_xinyu3;
			leve=level-10;
		}
		// The first leve images get the icon and the rest are hidden. With leve 2, img1 and img2
		// show the icon and img3 to img5 are gone.
		switch (leve) {
		case 1:
			iv_img2.setVisibility(View.GONE);
			iv_img3.setVisibility(View.GONE);
			iv_img4.setVisibility(View.GONE);
			iv_img5.setVisibility(View.GONE);
			iv_img1.setImageResource(data);
			break;
		case 2:
			iv_img3.setVisibility(View.GONE);
			iv_img4.setVisibility(View.GONE);
			iv_img5.setVisibility(View.GONE);
			iv_img1.setImageResource(data);
			iv_img2.setImageResource(data);
			break;
		case 3:
			iv_img4.setVisibility(View.GONE);
			iv_img5.setVisibility(View.GONE);
			iv_img1.setImageResource(data);
			iv_img2.setImageResource(data);
			iv_img3.setImageResource(data);
			break;
		case 4:
			iv_img5.setVisibility(View.GONE);
			iv_img1.setImageResource(data);
			iv_img2.setImageResource(data);
			iv_img3.setImageResource(data);
			iv_img4.setImageResource(data);
			break;
		case 5:
			iv_img1.setImageResource(data);
			iv_img2.setImageResource(data);
			iv_img3.setImageResource(data);
			iv_img4.setImageResource(data);
			iv_img5.setImageResource(data);
			break;

		// leve 0, meaning level 0 or below, or 16 and above, leaves all five images as the layout
		// defines them.
		default:
			break;
		}
	}
	
}
