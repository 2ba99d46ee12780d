/*
 * Displays photo tiles, each with a selection checkbox. setList takes the caller's list object
 * itself, and getList returns that same object. The selected flags that checkbox taps change can
 * therefore be read back from it. Only the tap handler modifies the entries.
 */
package cn.teldevio.chesudi.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.bitmaploader.BitmapHelper;
import cn.teldevio.chesudi.entity.UpLoadPhoto;
import cn.teldevio.project.utils.DensityUtil;

import java.util.ArrayList;

public class TakeCheKuangAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<UpLoadPhoto> list;

	public TakeCheKuangAdapter(Context context) {
		this.context = context;
		list = new ArrayList<>();
	}

	/**
	 * A null argument keeps the current list.
	 */
	public void setList(ArrayList<UpLoadPhoto> list1) {
		if (list1 != null) {
			this.list = list1;
		}
	}

	public ArrayList<UpLoadPhoto> getList() {
		return list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// The row is inflated without a parent, which is why this method suppresses the
			// InflateParams lint warning.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.take_photo_item, null);
			holder.img_photo = (ImageView) convertView
					.findViewById(R.id.img_photo);
			holder.img_select = (ImageView) convertView
					.findViewById(R.id.img_select);
			holder.rl = (RelativeLayout) convertView.findViewById(R.id.rl);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Sets each tile's container to two thirds of the device width in pixels; on a 1080 px
		// wide screen that is 720 px. It is set on every bind, so recycled rows keep the same
		// height.
		holder.rl.getLayoutParams().height = (2 * DensityUtil
				.deviceWidthPX(context)) / 3;
		BitmapHelper.getBaseBitmapUtils().display(holder.img_photo,
				list.get(position).getPath() + "");

		if (list.get(position).isSelected()) {
			holder.img_select.setImageResource(R.drawable.checkbox_1);
		} else {
			holder.img_select.setImageResource(R.drawable.checkbox_unselect);
		}

		holder.img_select.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Flips the entry's selected flag and swaps the checkbox image on the clicked view
				// directly. list.set writes the same object back into its slot.
				if (list.get(position).isSelected()) {
					((ImageView) view).setImageResource(R.drawable.checkbox_unselect);
					UpLoadPhoto upLoadPhoto = list.get(position);
					upLoadPhoto.setSelected(false);
					list.set(position, upLoadPhoto);
				} else {
					((ImageView) view).setImageResource(R.drawable.checkbox_1);
					UpLoadPhoto upLoadPhoto = list.get(position);
					upLoadPhoto.setSelected(true);
					list.set(position, upLoadPhoto);
				}
			}
		});

		return convertView;
	}

	private class ViewHolder {
		private ImageView img_photo, img_select;
		private RelativeLayout rl;
	}

}
