/*
 * Shows the user's cars and opens either a car's detail screen or the add-car screen. onCreate
 * binds the views and builds an adapter over the cars list. Every onResume refills that list from
 * the server, so edits made on the other screens show on return. The same list backs the adapter,
 * the item click, and the plate numbers passed to the add screen.
 */
package cn.teldevio.chesudi.activity.carmanagement;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.UIParent;
import cn.teldevio.chesudi.bitmaploader.BitmapHelper;
import cn.teldevio.chesudi.entity.CarInfo;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.project.request.RFRequestListener;
import cn.teldevio.project.request.RFRequestManager;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.project.utils.UHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CarListActivity extends UIParent implements View.OnClickListener {
	 
	private ListView mCarList;
	private ArrayList<CarInfo>cars;
	private CarListAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_list);
		// initviews must run first, because initdata sets the adapter on mCarList, which initviews
		// looks up.
		initviews();
		initdata();
	}
	private void initdata(){
		cars=new ArrayList<CarInfo>();
		adapter=new CarListAdapter(this, 0, cars);
		mCarList.setAdapter(adapter);
		mCarList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int posi,
					long id) {
				// Positions at or past cars.size() are ignored.
				if(posi<cars.size()){
					CarInfo info=cars.get(posi);
					Intent intent=new Intent(CarListActivity.this,CarInfoShowAndModifyActivity.class);
					intent.putExtra("carinfo", info);
					startActivity(intent);

				}
			}

		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		getMyCars();
	}
	private void initviews(){
		TextView mTitle = (TextView) findViewById(R.id.tv_title);
		mTitle.setText(getString(R.string.manage_car));
		findViewById(R.id.tv_quanxuan).setVisibility(View.INVISIBLE);
		mCarList=(ListView)findViewById(R.id.car_type_list);
		findViewById(R.id.search_layout).setOnClickListener(this);
	}
	public void backS(View v) {
		finish();
	}
	

	/**
	 * Sends an empty parameter map with the session token. On a true "status" the list is replaced
	 * in place with clear then addAll, so the adapter keeps the same backing list. A null or empty
	 * result clears the list and shows a toast. A false status or a failed request leaves the old
	 * rows shown.
	 */
	private void getMyCars(){
        String url = "https://api.rentals.example/index.php?r=car/GetMycarsV15";
        RFRequestCallBack callBack = new RFRequestCallBack(this, url);
        RFRequestManager manager = RFRequestManager.getInstance();
        callBack.setLoadingDialogEnable(true);
        callBack.setOnRFRequestListener(new RFRequestListener() {

            @Override
            public void onRequestSuccess(RFResponse res) {
                if(res.getBoolean("status")){
                	ArrayList<CarInfo> list=(ArrayList<CarInfo>) res.getList("result", "carInfos", new CarInfo());
                	if(list==null||list.size()==0){
						cars.clear();
						adapter.notifyDataSetChanged();
						UHelper.showToast(CarListActivity.this,R.string.meifacheliang);
					}else{
						cars.clear();
						cars.addAll(list);
						adapter.notifyDataSetChanged();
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
        manager.post(map,callBack, SessionManager.getInstance().getToken());
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.search_layout:
				Intent t=new Intent(this,CarAddActivity.class);
				ArrayList<String> nums=new ArrayList<String>();
				// Only cars whose carDetail has a non-empty carPlateNo contribute. Their plates go
				// to CarAddActivity as "platenums".
				for(CarInfo info:cars){
					if(info.carDetail!=null){
						if(!TextUtils.isEmpty(info.carDetail.carPlateNo)){
							nums.add(info.carDetail.carPlateNo);
						}
					}
				}
				t.putStringArrayListExtra("platenums", nums);
				startActivity(t);
				break;
		}
	}
    class CarListAdapter extends ArrayAdapter<CarInfo>  {
    	LayoutInflater inflater;
		public CarListAdapter(Context context, int resource,
				List<CarInfo> objects) {
			// Resource id 0 is never used for inflation, since getView inflates car_list_item
			// itself.
			super(context, resource, objects);
			inflater=LayoutInflater.from(context);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			 ViewHolder holder;
	            // Rows are recycled through the ViewHolder kept in the view tag, so findViewById
	            // runs once per inflated row.
	            if (convertView == null) {
	            	convertView = inflater.inflate(
	                R.layout.car_list_item, null);
	                holder = new ViewHolder();
	                holder.caricon = (ImageView) convertView.findViewById(R.id.car_icon);
	                holder.cartype = (TextView) convertView.findViewById(R.id.car_type);
	                holder.carnum = (TextView) convertView.findViewById(R.id.address);
	                convertView.setTag(holder);
	            } else {
	                holder = (ViewHolder) convertView.getTag();
	            }
	            CarInfo carinfo=getItem(position);
	            // Name and plate come from carDetail when it is present, otherwise from the
	            // top-level cardType and carPlateNo fields.
	            if(carinfo.carDetail!=null){
	            	holder.cartype.setText(carinfo.carDetail.carName);
	                 holder.carnum.setText(carinfo.carDetail.carPlateNo);
	            }else{
	            	holder.cartype.setText(carinfo.cardType);
	                 holder.carnum.setText(carinfo.carPlateNo);
	            }
	           
	             // Appending "" turns a null image value into the text "null" before it is passed
	             // to display.
	             BitmapHelper.getBaseBitmapUtils().display(holder.caricon, carinfo.getCarImage()+"");
	            return convertView;
		}
		class ViewHolder {
			ImageView caricon;
			TextView cartype;
			TextView carnum;
		}
	}
}
