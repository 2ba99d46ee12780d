/*
 * Lets the user view and replace a car's eight photos: one large main photo and a seven-cell grid,
 * each backed by an ImageWraper holding a path, a status and, after upload, an image id. Slots are
 * filled either from a CarImage passed in the intent or, without one, from the wrappers DataCenter
 * keeps. Tapping a slot opens the photo chooser, and the result goes through CarImageClingActivity
 * for clipping. The clipped file is then shown as uploading and queued in DataCenter, which
 * reports back through imageuploadStatus. With a carId the confirm button posts the uploaded image
 * ids; without one, leaving hands the wrappers back to DataCenter.
 */
package cn.teldevio.chesudi.activity.carmanagement;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.UIParent;
import cn.teldevio.chesudi.bitmaploader.BitmapHelper;
import cn.teldevio.chesudi.datacenter.DataCenter;
import cn.teldevio.chesudi.datacenter.ImageUploadSTatus;
import cn.teldevio.chesudi.entity.CarImage;
import cn.teldevio.chesudi.finals.RFConstant;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.chesudi.utils.ImageBitmap;
import cn.teldevio.project.request.RFRequestListener;
import cn.teldevio.project.request.RFRequestManager;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.project.utils.UHelper;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener for the main photo and the confirm button, and as the callback
 * registered with each DataCenter upload task.
 */
public class CarImageActivity extends UIParent implements View.OnClickListener,ImageUploadSTatus{


	private ImageView micon;
	private TextView mStatus;
	private GridView mGrid;
	private CarImage carImage;
	private String carId;
	/**
	 * Slot the pending pick belongs to: -1 for the main photo, 0 to 6 for grid cells; set on tap
	 * and read when the clipped result arrives.
	 */
	private int position;
	/**
	 * Target file handed to the photo chooser; the timestamp makes each pick's name distinct, and
	 * the _publish.jpg suffix is what handlerData checks before deleting it.
	 */
	private String photopath;
	private static final int CLIP_IMAGE = 120;
	private GriwAdapter adapter;
	private int viewwidth;
	/**
	 * Main photo slot, which maps to imgPos1.
	 */
	private ImageWraper wrapper;
	/**
	 * Grid slots; index i maps to imgPos(i+2), so wrappers[0] is imgPos2 and wrappers[6] is
	 * imgPos8.
	 */
	private ImageWraper[] wrappers;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_image);

		// Main photo width, falling back to the screen width; initviews gives it a height of two
		// thirds.
		viewwidth = getIntent().getIntExtra("view_width", getResources().getDisplayMetrics().widthPixels);
		wrappers = new ImageWraper[7];
		Serializable serial = getIntent().getSerializableExtra("carImage");
		if(serial != null){
			carImage = (CarImage)serial;
		}
		carId = getIntent().getStringExtra("carId");
		initviews();
		// Views must be bound first because initdatas draws straight into micon and mGrid.
		initdatas();
	}
	/**
	 * Status held while a clipped file is being sent, distinct from the 0 to 3 values
	 * handlerStatus also draws.
	 */
	private int UPLOADING = 100;
	/**
	 * Status a slot had before a clipped file replaced it, keyed by the clipped path, so a failed
	 * or stopped upload can put it back.
	 */
	private HashMap<String, Integer> oldStatuses = new HashMap<String, Integer>();
	private int oldStatusOf(String path) {
		Integer s = oldStatuses.get(path);
		// A path with no saved status falls back to 2, the empty-slot status.
		return s != null ? s : 2;
	}
	/**
	 * Reverts a slot that is mid-upload to its previous path and status; slots in any other state
	 * are left alone.
	 */
	private void restoreIfUploading(ImageWraper w) {
		if (w != null && w.status == UPLOADING) {
			w.path = w.oldPath;
			w.status = oldStatusOf(w.uploadPath);
		}
	}
	private void initdatas() {
		if(carImage != null){
            initdata();
		}else{
            List<ImageWraper> wrapers = DataCenter.getInstance(getApplicationContext()).getImageWrappers();
            // Eight entries is the list handlerBack stores (index 0 main, 1 to 7 grid); any other
            // size, such as an empty list, yields eight blank slots instead.
            if(wrapers.size() == 8){
                wrapper = wrapers.get(0);

                for (int i = 0; i < 7; i++) {
                    wrappers[i] = wrapers.get(i + 1);
                }
            }else{
                wrapper = new ImageWraper();
                wrapper.position = 0;
                wrapper.path = "";
                wrapper.status = 2;
                for (int i = 0; i < 7; i++) {
                    ImageWraper wraper = new ImageWraper();
                    wraper.position = i;
                    wraper.path = "";
                    wraper.status = 2;
                    wrappers[i] = wraper;
                }
            }
		}
		handlerStatus(wrapper,micon,mStatus, R.drawable.car_image_icon1);
		adapter = new GriwAdapter(this, 800, wrappers);
		mGrid.setAdapter(adapter);
		mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				// Only one upload may run at a time, so a second pick is refused here.
				if(DataCenter.getInstance(CarImageActivity.this).hasImageUploadInProgress()){
					Toast.makeText(CarImageActivity.this,"已有图片上传中", Toast.LENGTH_SHORT).show();
					return;
				}
				CarImageActivity.this.position = position;
				photopath = SessionManager.getInstance().getDiskCachePath() + RFConstant.UPLOAD_DIR_IMAGE + System.currentTimeMillis() + "_publish.jpg";
				ImageBitmap.choosePhotoDialog(CarImageActivity.this, photopath);
			}
		});
	}
	/**
	 * Every slot starts blank with status 2 and takes the url and type of its imgPos entry only
	 * when that entry is non-null, so a missing position stays blank.
	 */
	private void initdata() {
		wrapper = new ImageWraper();
		if(carImage.imgPos1 != null){
			wrapper.position = 0;
			wrapper.path = carImage.imgPos1.imgUrl;
			wrapper.status = carImage.imgPos1.type;
		}else{
			wrapper.position = 0;
			wrapper.path = "";
			wrapper.status = 2;
		}
		ImageWraper wraper = new ImageWraper();
		wraper.position = 0;
		wraper.path = "";
		wraper.status = 2;
		// The slot is stored before it is filled; the assignments below change that same stored
		// object.
		wrappers[wraper.position] = wraper;
		if(carImage.imgPos2 != null){
			wraper.path = carImage.imgPos2.imgUrl;
			wraper.status = carImage.imgPos2.type;
		}
		wraper = new ImageWraper();
		wraper.position = 1;
		wraper.path = "";
		wraper.status = 2;
		wrappers[wraper.position] = wraper;
		if(carImage.imgPos3 != null){
			wraper.path = carImage.imgPos3.imgUrl;
			wraper.status = carImage.imgPos3.type;
		}
		wraper = new ImageWraper();
		wraper.position = 2;
		wraper.path = "";
		wraper.status = 2;
		wrappers[wraper.position] = wraper;
		if(carImage.imgPos4 != null){
			wraper.path = carImage.imgPos4.imgUrl;
			wraper.status = carImage.imgPos4.type;
		}

		wraper = new ImageWraper();
		wraper.position = 3;
		wraper.path = "";
		wraper.status = 2;
		wrappers[wraper.position] = wraper;
		if(carImage.imgPos5 != null){
			wraper.path = carImage.imgPos5.imgUrl;
			wraper.status = carImage.imgPos5.type;
		}

		wraper = new ImageWraper();
		wraper.position = 4;
		wraper.path = "";
		wraper.status = 2;
		wrappers[wraper.position] = wraper;
		if(carImage.imgPos6 != null){
			wraper.path = carImage.imgPos6.imgUrl;
			wraper.status = carImage.imgPos6.type;
		}

		wraper = new ImageWraper();
		wraper.position = 5;
		wraper.path = "";
		wraper.status = 2;
		wrappers[wraper.position] = wraper;
		if(carImage.imgPos7 != null){
			wraper.path = carImage.imgPos7.imgUrl;
			wraper.status = carImage.imgPos7.type;
		}
		wraper = new ImageWraper();
		wraper.position = 6;
		wraper.path = "";
		wraper.status = 2;
		wrappers[wraper.position] = wraper;
		if(carImage.imgPos8 != null){
			wraper.path = carImage.imgPos8.imgUrl;
			wraper.status = carImage.imgPos8.type;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int arg1, Intent data) {
		super.onActivityResult(requestCode, arg1, data);
		// Codes 1 and 2 come from the chooser opened by choosePhotoDialog. The result code is
		// ignored, so a cancelled pick is filtered by the checks in handlerDataForCling.
		switch (requestCode) {
			case 1:
			case 2:
				handlerDataForCling(data, requestCode);
				break;
			case CLIP_IMAGE:
				handlerData(data);
				break;
			default:
				super.onActivityResult(requestCode, arg1, data);
				break;
		}
	}

	/**
	 * Example: grid cell 3 shows a passed photo (status 1) and clippath X arrives; oldPath keeps
	 * the old url, oldStatuses[X] = 1, path = X, status = 100, and a later failure callback for X
	 * restores the url and status 1.
	 */
	private void handlerData(Intent data) {
		if(data != null){
			String cpath = data.getStringExtra("clippath");
			if(!TextUtils.isEmpty(cpath)){
				if(position == -1){
					wrapper.oldPath = wrapper.path;
					oldStatuses.put(cpath, wrapper.status);
					wrapper.path = cpath;
					wrapper.status = UPLOADING;
					wrapper.uploadPath = cpath;
				}else{
					wrappers[position].oldPath = wrappers[position].path;
					oldStatuses.put(cpath, wrappers[position].status);
					wrappers[position].path = cpath;
					wrappers[position].uploadPath = cpath;
					wrappers[position].status = UPLOADING;
				}
				// The upload is queued, and the slot redrawn, only when the clipped file is on
				// disk.
				if(isExists(cpath)){
					DataCenter.getInstance(this).addImageUploadTask(cpath, this);
					if(position == -1){
						handlerStatus(wrapper,micon,mStatus,R.drawable.car_image_icon1);
					}else{
						adapter.notifyDataSetChanged();
					}
					// Removes the chooser's target file once the clipped copy is queued; photopath
					// is then cleared.
					if(photopath.contains("_publish.jpg")){
						File f = new File(photopath);
						f.delete();
					}
					photopath = "";
				}
			}
		}


	}

	/**
	 * Code 2 carries a picked Uri that is resolved to a file path; any other code reads the file
	 * written to photopath.
	 */
	private void handlerDataForCling(Intent data,int requestCode) {
		Intent t = new Intent(this,CarImageClingActivity.class);
		if (requestCode == 2) {
			if (data != null) {
				Uri uri = data.getData();
				if (uri == null) {
					Toast.makeText(this, "图片选择失败",Toast.LENGTH_SHORT).show();
				} else {
					String pickPath = ImageBitmap.getPath(uri);
					t.putExtra("pickPath", pickPath);
					startActivityForResult(t,CLIP_IMAGE);
				}
			}
		} else {
			File f = new File(photopath);
			// The file must exist and exceed 100 bytes, so a missing or empty capture never
			// reaches clipping.
			if (f.exists() && f.length() > 100) {
				t.putExtra("pickPath", photopath);
				startActivityForResult(t,CLIP_IMAGE);
			}
		}
	}

	/**
	 * True only for a non-empty path naming an existing regular file.
	 */
	private boolean isExists(String path) {
		if(!TextUtils.isEmpty(path)){
			File file = new File(path);
			if(file.exists() && file.isFile()){
				return true;
			}else{
				return false;
			}
		}
		return false;
	}

	private void initviews(){
		inittitle();
		int w = viewwidth;
		// Keeps the main photo at 3:2, e.g. width 1080 gives height 720.
		int h = (int)(w / 3.0f * 2);
		RelativeLayout r = (RelativeLayout)findViewById(R.id.left_content);
		r.setLayoutParams(new LinearLayout.LayoutParams(w, h));
		micon = (ImageView)findViewById(R.id.left_car_image);
		mStatus = (TextView)findViewById(R.id.left_status);
		mGrid = (GridView)findViewById(R.id.grid_view);
		r.setOnClickListener(this);
	}

	/**
	 * Title-bar back action; behaves like onBackPressed but calls finish directly.
	 */
	public void backS(View v){
		if(DataCenter.getInstance(this).hasImageUploadInProgress()){
			showSureDialog();
		}else{
			handlerBack();
			finish();
		}
	}


	/**
	 * Confirming force-stops the upload and restores every slot still marked uploading before
	 * finishing; cancelling only closes the dialog.
	 */
	protected void showSureDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.speed_sure_dialog, null);
		final Dialog dialog=new Dialog(this, R.style.dialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(view);
		TextView t1 = (TextView)view.findViewById(R.id.select_t1);
		t1.setVisibility(View.GONE);
		TextView t2 = (TextView)view.findViewById(R.id.select_t2);
		t2.setText("图片上传中，离开将中断上传，您确定离开？");
		TextView sure = (TextView)view.findViewById(R.id.sure);
		TextView cancel = (TextView)view.findViewById(R.id.cancel);
		sure.setText("确定");
		cancel.setText("取消");
		view.findViewById(R.id.sure).setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View arg0) {
				DataCenter.getInstance(CarImageActivity.this).ctrlToForceStop();
				// 中断的上传不再回调：恢复原图片和状态（添加模式下这些对象仍由 DataCenter 持有）
				for (ImageWraper w : wrappers) {
					restoreIfUploading(w);
				}
				restoreIfUploading(wrapper);
				dialog.dismiss();
				finish();
			}
		});
		view.findViewById(R.id.cancel).setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public void onBackPressed() {
		if(DataCenter.getInstance(this).hasImageUploadInProgress()){
			showSureDialog();
		}else{
			handlerBack();
			super.onBackPressed();
		}
	}
	/**
	 * Only without a carId: stores main first, then the seven grid slots, which is the eight-entry
	 * order initdatas reads back, and returns RESULT_OK. With a carId nothing is stored here, and
	 * changes reach the server only through submitModify.
	 */
	private void handlerBack() {
        if (TextUtils.isEmpty(carId)) {
            List<ImageWraper> ws = new ArrayList<ImageWraper>();
            ws.add(wrapper);
            for (ImageWraper w : wrappers) {
                ws.add(w);
            }
            DataCenter.getInstance(this).changeWraper(ws);
            setResult(RESULT_OK, new Intent());
        }
    }

	/**
	 * 网络数据请求  提交修改
	 */
    private void submitModify() {
		RFRequestCallBack callBack = new RFRequestCallBack(this,"https://api.carshare.example/index.php?r=car/imageUpload");
		RFRequestManager manager = RFRequestManager.getInstance();
		callBack.setLoadingDialogEnable(true);
		HashMap<String, Object> map = new HashMap<String, Object>();
		JSONObject object = new JSONObject();
		try {
			object.put("carId",carId);
			JSONObject param = new JSONObject();
			if(wrapper != null && wrapper.status == 0 && !TextUtils.isEmpty(wrapper.imageId)){
				param.put("imgPos1", wrapper.imageId);
			}
			for (int i = 0; i < wrappers.length; i++) {
				ImageWraper w = wrappers[i];
				if (w != null && w.status == 0 && !TextUtils.isEmpty(w.imageId)) {
					param.put("imgPos" + (i + 2), w.imageId);
				}
			}
			object.put("carPhoto", param);
			map.put("data", object.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		callBack.setOnRFRequestListener(new RFRequestListener() {
			@Override
			public void onRequestSuccess(RFResponse res) {
				// Closes the screen only when the server's status is true; otherwise it shows the
				// server's result.msg.
				if(res.getBoolean("status")){
					UHelper.showToast(CarImageActivity.this, "车辆图片修改成功");
					CarImageActivity.this.finish();
				}else{
					UHelper.showToast(CarImageActivity.this, res.getString("result", "msg"));
				}
			}
			@Override
			public void onRequestFailure() {

			}
			@Override
			public void onRequestStart() {

			}
		});
		manager.post(map, callBack, SessionManager.getInstance().getToken());
	}

	private void inittitle(){
		TextView mTitle = (TextView)findViewById(R.id.tv_title);
		mTitle.setText("车辆照片");
		TextView mSort = (TextView)findViewById(R.id.tv_quanxuan);
		// The confirm button appears only when a carId is present, i.e. only then can submitModify
		// run.
		if(TextUtils.isEmpty(carId)){
			mSort.setVisibility(View.INVISIBLE);
		}else{
			mSort.setText("确认");
			mSort.setOnClickListener(this);
			mSort.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
			case R.id.left_content:
				if(DataCenter.getInstance(this).hasImageUploadInProgress()){
					Toast.makeText(CarImageActivity.this,"已有图片上传中", Toast.LENGTH_SHORT).show();
					return;
				}
				// -1 tells handlerData the pick is for the main photo.
				position = -1;
				photopath = SessionManager.getInstance().getDiskCachePath() + RFConstant.UPLOAD_DIR_IMAGE + System.currentTimeMillis() + "_publish.jpg";
				ImageBitmap.choosePhotoDialog(this, photopath);
				break;
			case R.id.tv_quanxuan:
				submitModify();
				break;
			default:
				break;
		}
	}
	/**
	 * Placeholder icons for the seven grid cells, indexed by grid position; the last three share
	 * one drawable.
	 */
	private int[] defaultIocnId = {
			R.drawable.car_image_icon2,
			R.drawable.car_image_icon3,
			R.drawable.car_image_icon4,
			R.drawable.car_image_icon5,
			R.drawable.car_image_icon6,
			R.drawable.car_image_icon6,
			R.drawable.car_image_icon6
	};

	@Override
	public void imageuploadStatus(String uploadpath, int status,float progress, String msg) {
		switch (status) {
			case 3:
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
				for (ImageWraper wraper : wrappers) {
					if(uploadpath.equalsIgnoreCase(wraper.uploadPath)){
						wraper.path = wraper.oldPath;
						wraper.status = oldStatusOf(uploadpath);
						adapter.notifyDataSetChanged();
						break;
					}
				}
				if(uploadpath.equalsIgnoreCase(wrapper.uploadPath)){
					wrapper.status = oldStatusOf(uploadpath);
					wrapper.path = wrapper.oldPath;
					handlerStatus(wrapper,micon,mStatus, R.drawable.car_image_icon1);
				}
				break;
			case 2:
                for (ImageWraper wraper : wrappers) {
                    if(uploadpath.equalsIgnoreCase(wraper.uploadPath)){
                        wraper.status = UPLOADING;// 用于刷新图标
                        adapter.notifyDataSetChanged();// 刷新图标
                        break;
                    }
                }
                if(uploadpath.equalsIgnoreCase(wrapper.uploadPath)){
                    wrapper.status = UPLOADING;
                    handlerStatus(wrapper,micon,mStatus, R.drawable.car_image_icon1);
                }
				break;
			case 4:
                for (ImageWraper wraper : wrappers) {
                    if(uploadpath.equalsIgnoreCase(wraper.uploadPath)){
                        wraper.status = 0;
                        wraper.imageId = msg;
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
                if(uploadpath.equalsIgnoreCase(wrapper.uploadPath)){
                    wrapper.status = 0;
                    wrapper.imageId = msg;
                    handlerStatus(wrapper,micon,mStatus, R.drawable.car_image_icon1);
                }
				break;
			default:
				break;
		}
	}
	/**
	 * Each branch sets the placeholder first, then for a non-empty slot loads item.path over it
	 * through BitmapHelper. Status 2 hides the label; 0, 1, UPLOADING and 3 show the
	 * awaiting-review, passed, uploading and rejected labels. Any other value leaves the views
	 * unchanged.
	 */
	public void handlerStatus(ImageWraper item,ImageView mSrc,TextView mCheck,int defaultIocnId ){
		if(item.status == 2){
			mSrc.setImageResource(defaultIocnId);
			mCheck.setVisibility(View.INVISIBLE);
		}else if(item.status == 0){
			mSrc.setImageResource(defaultIocnId);
			mCheck.setBackgroundResource(R.drawable.car_image_wait_status);
			mCheck.setText("等待审核");
			mCheck.setVisibility(View.VISIBLE);
			BitmapHelper.getBaseBitmapUtils().display(mSrc, item.path);
		}else if(item.status == 1){
			mSrc.setImageResource(defaultIocnId);
			mCheck.setBackgroundResource(R.drawable.car_image_pass_status);
			mCheck.setText("审核通过");
			BitmapHelper.getBaseBitmapUtils().display(mSrc, item.path);
			mCheck.setVisibility(View.VISIBLE);
		}else if(item.status == UPLOADING){
			mSrc.setImageResource(defaultIocnId);
			mCheck.setBackgroundResource(R.drawable.car_image_pass_status);
			mCheck.setText("上传中。。。");
			BitmapHelper.getBaseBitmapUtils().display(mSrc, item.path);
			mCheck.setVisibility(View.VISIBLE);
		} else if (item.status == 3) {
			mSrc.setImageResource(defaultIocnId);
			mCheck.setBackgroundResource(R.drawable.car_image_refuse_status);
			mCheck.setText("审核不通过");
			BitmapHelper.getBaseBitmapUtils().display(mSrc, item.path);
			mCheck.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Renders each grid ImageWraper through the activity's handlerStatus and sizes the cells from
	 * the screen width.
	 */
	public class GriwAdapter extends ArrayAdapter<ImageWraper> {

			private LayoutInflater inflater;
			private float denity;
			private int width;
			public GriwAdapter(Context context, int viewwidth,ImageWraper[] wrappers) {
				super(context, 0, wrappers);
				this.inflater = LayoutInflater.from(context);
				denity = context.getResources().getDisplayMetrics().density;
				width = context.getResources().getDisplayMetrics().widthPixels;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				if(convertView == null){
					convertView = inflater.inflate(R.layout.car_image_item, null);
					holder = new ViewHolder();
					holder.position = position;
					// Two cells per row less 2dp, at 3:2. Example: width 1080 and density 3 give w
					// = (1080 - 6) / 2 = 537 and h = 358.
					int w = (int)((width - denity * 2) / 2.0f);
					int h = (int)(w / 3.0f * 2);
					RelativeLayout r = (RelativeLayout)convertView.findViewById(R.id.left_content);
					r.setLayoutParams(new LinearLayout.LayoutParams(w, h));
					holder.mSrc = (ImageView)convertView.findViewById(R.id.left_car_image);
					holder.mCheck = (TextView)convertView.findViewById(R.id.left_status);
					convertView.setTag(holder);
				}else{
					// A reused view keeps its holder and size; only the position is updated before
					// redrawing.
					holder = (ViewHolder)convertView.getTag();
					holder.position = position;
				}
				ImageWraper item = getItem(position);
				handlerStatus(item,holder.mSrc,holder.mCheck,defaultIocnId[position]);

				return convertView;
			}

			/**
			 * Caches the cell's image and label views so getView can avoid repeated lookups on
			 * reuse.
			 */
			public class ViewHolder {


				public TextView mCheck;

				public ImageView mSrc;

				public int position;

			}
		}
}
