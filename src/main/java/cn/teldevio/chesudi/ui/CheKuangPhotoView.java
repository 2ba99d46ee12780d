/*
 * Shows an order's photos in three horizontal strips, one per photo group, loaded from the server
 * for the order id passed in the launching intent. onCreate closes the screen when that id is
 * empty. Otherwise initView wires each HListView to its own ImgAdapter, and getOrderPicture then
 * posts one request. The success callback sorts the returned groups by their numeric type into the
 * three lists and refreshes the matching adapter. A tap on any thumbnail opens PhotoViewActivity
 * with that image's URI.
 */
package cn.teldevio.chesudi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.UIParent;
import cn.teldevio.chesudi.adapter.ImgAdapter;
import cn.teldevio.chesudi.entity.ImageMsg;
import cn.teldevio.chesudi.entity.ImgCheKuang;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.project.request.RFRequestListener;
import cn.teldevio.project.request.RFRequestManager;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.project.utils.MapUtils;
import cn.teldevio.project.utils.StringUtils;
import cn.teldevio.project.utils.UHelper;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 显示订单的车况、油位、故障照片
 */
public class CheKuangPhotoView extends UIParent implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Photo lists for groups of type 0, 1 and 2. The response handler replaces each reference with
	 * the list the server returned, so a list stays empty when the response has no group of its
	 * type.
	 */
	private ArrayList<ImageMsg> list_chekuang = new ArrayList<ImageMsg>();
	private ArrayList<ImageMsg> list_youwei = new ArrayList<ImageMsg>();
	private ArrayList<ImageMsg> list_guzhang = new ArrayList<ImageMsg>();

	private String orderId;

	private ImgAdapter adapter_chekuang;
	private ImgAdapter adapter_youwei;
	private ImgAdapter adapter_guzhang;
	private ImageView img_left;
	private TextView tv_middle;
	private HListView hlv_youwei;
	private HListView hlv_chekuang;
	private HListView hlv_guzhang;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.chekuangphoto_view);
		orderId = this.getIntent().getStringExtra("orderId");
		// Finishing here, before initView, means no views are wired and no request is posted for
		// an order without an id.
		if (StringUtils.isEmpty(orderId)) {
			this.finish();
			return;
		}
		this.initView();
		this.getOrderPicture(0);
	}

	private void initView() {
		img_left = (ImageView) findViewById(R.id.img_left);
		tv_middle = (TextView) findViewById(R.id.tv_middle);
		hlv_youwei = (HListView) findViewById(R.id.hlv_youwei);
		hlv_chekuang = (HListView) findViewById(R.id.hlv_chekuang);
		hlv_guzhang = (HListView) findViewById(R.id.hlv_guzhang);
		// Each strip gets its own adapter because the success handler fills the three
		// independently; setHlistView also gives each adapter the strip it serves.
		adapter_chekuang = new ImgAdapter(this);
		adapter_youwei = new ImgAdapter(this);
		adapter_guzhang = new ImgAdapter(this);
		hlv_chekuang.setAdapter(adapter_chekuang);
		hlv_youwei.setAdapter(adapter_youwei);
		hlv_guzhang.setAdapter(adapter_guzhang);
		adapter_chekuang.setHlistView(hlv_chekuang);
		adapter_youwei.setHlistView(hlv_youwei);
		adapter_guzhang.setHlistView(hlv_guzhang);
		tv_middle.setText(this.getString(R.string.chekuang_youwei_zhaopian));
		img_left.setOnClickListener(this);

		// One listener serves all three strips, and onItemClick tells them apart only through the
		// parent's adapter.
		hlv_chekuang.setOnItemClickListener(this);
		hlv_youwei.setOnItemClickListener(this);
		hlv_guzhang.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_left:
			this.finish();
			break;
		}
	}

	public void getOrderPicture(final int type) {
		RFRequestCallBack callBack = new RFRequestCallBack(this,
				"https://api.carrental.example/index.php?r=order/getOrderPic");
		RFRequestManager manager = RFRequestManager.getInstance();
		HashMap<String, Object> map = new HashMap<String, Object>();
		// No loading dialog is shown, so the strips stay empty until the response arrives.
		callBack.setLoadingDialogEnable(false);
		callBack.setOnRFRequestListener(new RFRequestListener() {

			@Override
			public void onRequestSuccess(RFResponse res) {
				// On status true, each entry of result.list is an ImgCheKuang group: type 0 fills
				// the first strip, 1 the second and 2 the third. Null entries and other types are
				// skipped, and a later group with the same type overwrites an earlier one.
				if (res.getBoolean("status")) {
					ArrayList<ImageMsg> list = new ArrayList<ImageMsg>();
					ArrayList<ImgCheKuang> list_img = (ArrayList<ImgCheKuang>) res
							.getList("result", "list",
									new ImgCheKuang());
					for (int i = 0; i < list_img.size(); i++) {
						ImgCheKuang chekuang = list_img.get(i);
						if (chekuang != null) {
							if (chekuang.getType() == 0) {
								list_chekuang = chekuang.getList();
								adapter_chekuang.setList(list_chekuang);
								adapter_chekuang.notifyDataSetChanged();
							} else if (chekuang.getType() == 1) {
								list_youwei = chekuang.getList();
								adapter_youwei.setList(list_youwei);
								adapter_youwei.notifyDataSetChanged();
							} else if (chekuang.getType() == 2) {
								list_guzhang = chekuang.getList();
								adapter_guzhang.setList(list_guzhang);
								adapter_guzhang.notifyDataSetChanged();
							}
						}
					}
				} else {
					// On status false the server's result.msg is shown as a toast, and the strips
					// keep what they already had.
					UHelper.showToast(CheKuangPhotoView.this,
							res.getString("result", "msg"));
				}
			}

			@Override
			public void onRequestStart() {

			}

			// A network failure does nothing here, so the strips keep their current contents.
			@Override
			public void onRequestFailure() {

			}
		});
		// The order id is the only form parameter; the session token is passed separately as the
		// third argument of post.
		map.put("orderId", orderId);
		manager.post(MapUtils.map2Map(map), callBack, SessionManager
				.getInstance().getToken());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reading the item through the tapped strip's own adapter picks the right list, because
		// position indexes that adapter's items.
		ImageMsg msg = (ImageMsg) ((Adapter) parent.getAdapter()).getItem(position);
		String uri = msg.getCarImg();
		// Only the image's URI is passed to PhotoViewActivity, under the extra key uri.
		Intent intent = new Intent(this, PhotoViewActivity.class);
		intent.putExtra("uri", uri);
		this.startActivity(intent);
	}

}
