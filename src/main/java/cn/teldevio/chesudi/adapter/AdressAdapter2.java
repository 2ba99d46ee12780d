/*
 * Lists Baidu map PoiInfo search results and highlights one row as selected. build replaces the
 * contents with a copy of the given list and refreshes the view, while setSelected only stores the
 * index, so the highlight moves only after a later build or notifyDataSetChanged. Rows are
 * inflated with the application context's inflater, and their child views are bound by xUtils
 * annotation injection.
 */
package cn.teldevio.chesudi.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teldevio.chesudi.ClientApp;
import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.utils.Utils;

import com.baidu.mapapi.search.core.PoiInfo;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * 地址搜索列表适配器
 */
public class AdressAdapter2 extends BaseAdapter {

    private final LayoutInflater mInflater = LayoutInflater.from(ClientApp.sContext);
    private ArrayList<PoiInfo> mList = new ArrayList<PoiInfo>();
    /**
     * Index of the highlighted row; it starts at 0, so the first result is highlighted until
     * setSelected changes it.
     */
    private int mSelected;

    public void setSelected(int isSelect) {
        mSelected = isSelect;
    }

    public void build(ArrayList<PoiInfo> list) {
        // Clearing first means a null or empty list leaves the adapter empty instead of keeping
        // the old results.
        mList.clear();
        if (Utils.isNonEmptyList(list)) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view != null) {
            holder = (ViewHolder) view.getTag();
        } else {
            view = mInflater.inflate(R.layout.item_poi, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }
        PoiInfo info = mList.get(position);
        holder.name.setText(info.name);
        holder.address.setText(info.address);
        // Both branches set the icon and the background because a recycled view may still carry
        // another row's state.
        if (mSelected == position) {
            holder.selected.setImageResource(R.drawable.lansedizhi);
            holder.bg.setBackgroundColor(0xffededed);
        } else {
            holder.selected.setImageResource(R.drawable.huisedizhi);
            holder.bg.setBackgroundColor(0xffffffff);
        }
        return view;
    }

    static class ViewHolder {

        @ViewInject(R.id.item_poi_name)
        private TextView name;
        @ViewInject(R.id.item_poi_address)
        private TextView address;
        @ViewInject(R.id.item_poi_selected)
        private ImageView selected;
        @ViewInject(R.id.item_poi_layout)
        private LinearLayout bg;

        ViewHolder(View view) {
            // Fills the @ViewInject fields from the matching ids in the row view.
            ViewUtils.inject(this, view);
        }
    }
}
