/*
 * Binds car search results into rows that show an image, the type name, the daily rent, a
 * shortened address and the distance, plus a selection checkbox. setList supplies the data and
 * resets a static index-to-flag map, which other classes can read or replace through getIsChecked
 * and setIsChecked. Row clicks go to the cbChecked callback registered with setChecd. Toggling the
 * checkbox flips the car's own select flag and reports that car. Tapping the right-hand area
 * reports the car without changing it.
 */
package cn.teldevio.chesudi.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.bitmaploader.BitmapHelper;
import cn.teldevio.chesudi.entity.TuiJianCars;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Silences the lint hint that suggests a sparse array in place of the Integer-keyed HashMap.
 */
@SuppressLint("UseSparseArrays")
public class SearchCarInfoAdapter extends BaseAdapter {
    Context context;
    ArrayList<TuiJianCars> list;
    /**
     * Static, so every instance of this adapter shares one map.
     */
    private static HashMap<Integer, Boolean> misChecked;

    /**
     * A single holder field, reassigned in each getView call to the holder of the row being bound.
     */
    ViewHolder holder = null;

    public SearchCarInfoAdapter(Context context) {
        super();
        this.context = context;
        list = new ArrayList<>();
    }

    private cbChecked checd;

    public void setChecd(cbChecked checd) {
        this.checd = checd;
    }

    class ViewHolder {
        ImageView iv_carImage, cb_xuan;
        TextView tv_chename, tv_juli, tv_money_day, tv_address;
        LinearLayout layout_right;
    }

    /**
     * A null argument is ignored and the current list stays. Otherwise the caller's list object is
     * used directly, not copied. The map is then rebuilt with one false entry per index, so three
     * cars give keys 0, 1 and 2.
     */
    public void setList(ArrayList<TuiJianCars> list1) {
        if (list1 != null) {
            this.list = list1;
            misChecked = new HashMap<Integer, Boolean>();
            for (int i = 0; i < list1.size(); i++) {
                misChecked.put(i, false);
            }
        }
    }

    public static HashMap<Integer, Boolean> getIsChecked() {
        return misChecked;
    }

    public static void setIsChecked(HashMap<Integer, Boolean> mischeck) {
        misChecked = mischeck;
    }

    /**
     * cbchecked fires after the checkbox has toggled; layout_right fires on a tap in the
     * right-hand area.
     */
    public interface cbChecked {
        void cbchecked(TuiJianCars bean);

        void layout_right(TuiJianCars bean);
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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated without a parent and its views are looked up once. Later binds
        // reuse those views through the tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.search_jieguo_listitem, null);
            holder = new ViewHolder();
            holder.iv_carImage = (ImageView) convertView.findViewById(R.id.iv_carImage);
            holder.tv_chename = (TextView) convertView.findViewById(R.id.tv_chename);
            holder.tv_money_day = (TextView) convertView.findViewById(R.id.tv_money_day);
            holder.tv_juli = (TextView) convertView.findViewById(R.id.tv_juli);
            holder.cb_xuan = (ImageView) convertView.findViewById(R.id.cb_xuans);
            holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
            holder.layout_right = (LinearLayout) convertView.findViewById(R.id.layout_right);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final TuiJianCars jianCars = list.get(position);
        // An image is requested only when the URL is non-null, non-empty and not the literal text
        // "null".
        if (jianCars.getCarImage() != null && !"".equals(jianCars.getCarImage()) && !"null".equals(jianCars.getCarImage())) {
            BitmapHelper.getBaseBitmapUtils().display(holder.iv_carImage, jianCars.getCarImage() + "");
        }

        holder.tv_chename.setText(jianCars.getCarTypeName() + "");

        // Shows the rent as ￥<amount>/天, with the amount printed exactly as the entity returns it.
        holder.tv_money_day.setText("￥" + jianCars.getRentMoney() + "/天");

        if (jianCars.getAddress() != null && !"".equals(jianCars.getAddress()) && !"null".equals(jianCars.getAddress())) {
            String address = jianCars.getAddress();
            // Addresses longer than 10 characters are cut to their first 10 plus "...", so a
            // 14-character address shows as 13 characters. A missing, empty or "null" address
            // shows 暂无数据 instead.
            if (address.length() > 10) {
                address = jianCars.getAddress().substring(0, 10) + "...";
            }
            holder.tv_address.setText(address + "");
        } else {
            holder.tv_address.setText("暂无数据");
        }

        // The distance is divided by 1000 and shown with two decimals, so 1234 becomes "1.23km".
        holder.tv_juli.setText(String.format("%.2f", jianCars.getDistance() / 1000.0) + "km");

        // The checkbox image is set from the car's own select flag, not from the static map.
        if (list.get(position).isSelect()) {
            holder.cb_xuan.setBackgroundResource(R.drawable.checkbox);
        } else {
            holder.cb_xuan.setBackgroundResource(R.drawable.un_seletor);
        }
        holder.cb_xuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the flag on the list entry and updates the clicked view at once, without
                // a full refresh. Then it reports the entry to the callback.
                list.get(position).setSelect(!list.get(position).isSelect());
                if (list.get(position).isSelect()) {
                    v.setBackgroundResource(R.drawable.checkbox);
                } else {
                    v.setBackgroundResource(R.drawable.un_seletor);
                }
                if (checd != null) {
                    checd.cbchecked(list.get(position));
                }
            }
        });

        holder.layout_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checd != null) {
                    checd.layout_right(jianCars);
                }
            }
        });
        return convertView;
    }
}
