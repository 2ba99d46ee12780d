/*
 * Shows one list row per group of messages: the first message's times fill the row header, and the
 * group's type decides what goes into the row's inner container. Types 0 and 1 get one inflated
 * sub-row per message. Type 5 gets a single counter view. The group's state sets the header colour
 * and whether the delete icon shows. build replaces the rows and refreshes the list, and taps are
 * passed to the listener given at construction, with the group they belong to.
 */
package cn.teldevio.chesudi.adapter;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teldevio.chesudi.ClientApp;
import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.bitmaploader.BitmapHelper;
import cn.teldevio.chesudi.entity.CarInfo;
import cn.teldevio.chesudi.entity.XiaoXi;
import cn.teldevio.chesudi.entity.XiaoXiList;
import cn.teldevio.chesudi.entity.ZukeYaoyueGroup;
import cn.teldevio.chesudi.utils.OrderUtils;
import cn.teldevio.chesudi.utils.Utils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ZukeYaoyueAdapter extends BaseAdapter {

    /**
     * Inflates from the application context, not from the parent fragment.
     */
    private final LayoutInflater mInflater = LayoutInflater.from(ClientApp.sContext);
    /**
     * Owned by the adapter: build copies entries in, so later changes to the caller's list are not
     * seen until build is called again.
     */
    private List<ZukeYaoyueGroup> mList = new ArrayList<ZukeYaoyueGroup>();
    Fragment mParent;
    OnZukeYaoyueAdapterListener mAdapterListener;

    /**
     * Callbacks the adapter fires on taps; each call is skipped when the listener is null.
     */
    public interface OnZukeYaoyueAdapterListener {
        void jiuxuanzheliang(String noticeId, ZukeYaoyueGroup yaoyueGroup);
        void onClickJisuYaoyue(ZukeYaoyueGroup yaoyueGroup);
        void onDeleteZukeYIshixiaoYaoyue(ZukeYaoyueGroup yaoyueGroup);
    }

    public ZukeYaoyueAdapter(Fragment parent, OnZukeYaoyueAdapterListener adapterListener) {
        this.mParent = parent;
        this.mAdapterListener = adapterListener;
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
        // The id is just the position, so ids move when build replaces the contents.
        return position;
    }

    /**
     * A null or empty list (as judged by Utils.isEmptyList) leaves zero rows; either way the list
     * view is told to redraw.
     */
    public void build(List<ZukeYaoyueGroup> list) {
        mList.clear();
        if (!Utils.isEmptyList(list)) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        // A recycled row already carries its holder in the tag, so views are looked up only when a
        // row is first inflated.
        if (view != null) {
            holder = (ViewHolder) view.getTag();
        } else {
            view = mInflater.inflate(R.layout.item_zuke_yaoyue, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }

        final ZukeYaoyueGroup yaoyueGroup = mList.get(position);
        int type = yaoyueGroup.getType();

        // Expects each group to hold at least one message; get(0) throws on an empty group list.
        XiaoXi msg = yaoyueGroup.getList().get(0).getXi();
        String startTime = msg.getStartTime();
        String endTime = msg.getEndTime();
        // Cleared first because a recycled row may still show the previous group's text; if either
        // time is blank, both fields stay empty.
        holder.yongcheShijian.setText("");
        holder.zuqi.setText("");
        if (Utils.isNonBlankString(startTime) && Utils.isNonBlankString(endTime)) {
            holder.yongcheShijian.setText("用车时间：" + OrderUtils.getTenacy(startTime, endTime));
            // When a map comes back, its day, hour and min entries are joined into one string,
            // e.g. 1, 2 and 30 give "租期：1天2小时30分"; a null map leaves only the usage time shown.
            HashMap<String, Object> map = OrderUtils.getTenacy2(startTime, endTime);
            if (map != null) {
                StringBuffer sb = new StringBuffer();
                sb.append("租期：").append(map.get("day")).append("天")
                        .append(map.get("hour")).append("小时")
                        .append(map.get("min")).append("分");
                holder.zuqi.setText(sb.toString());
            }
        }

        // Any type other than 0, 1 or 5 leaves the inner container and its click listener as the
        // recycled view last had them.
        if (type == 0
                || type == 1) {
            buildCarListLayout(holder, yaoyueGroup);
            // Removes the listener a recycled view may still hold from an earlier type 5 row.
            holder.carListLayout.setOnClickListener(null);
        } else if (type == 5) {
            buildJisuLayout(holder, yaoyueGroup);
            holder.carListLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mAdapterListener != null) {
                        mAdapterListener.onClickJisuYaoyue(yaoyueGroup);
                    }
                }
            });
        }

        // States 0 and 2 share one header colour and hide delete; state 1 uses another colour and
        // shows delete.
        int state = yaoyueGroup.getState();
        if (state == 0
                || state == 2) {
            holder.headerLayout.setBackgroundColor(ClientApp.sContext.getResources().getColor(R.color.item_yaoyue_header_daichuli));
            holder.delete.setVisibility(View.GONE);
        } else if (state == 1) {
            holder.headerLayout.setBackgroundColor(ClientApp.sContext.getResources().getColor(R.color.item_yaoyue_header_yishixiao));
            holder.delete.setVisibility(View.VISIBLE);
        }

        // Set on every bind so the click reports the group now shown, not the one the recycled
        // view first held.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdapterListener != null) {
                    mAdapterListener.onDeleteZukeYIshixiaoYaoyue(yaoyueGroup);
                }
            }
        });

        // createTime is turned into a string by appending "" before it is formatted.
        holder.qingqiushijian.setText("请求时间：" + OrderUtils.getFormattedTime(msg.getCreateTime() + ""));

        return view;
    }

    /**
     * Rebuilds the container from scratch: the old children are removed, then one car view is
     * added per message in list order.
     */
    private void buildCarListLayout(ViewHolder holder, final ZukeYaoyueGroup yaoyueGroup) {
        final List<XiaoXiList> list;
        holder.carListLayout.removeAllViews();
        list = yaoyueGroup.getList();

        View view;
        CarViewHolder carViewHolder;
        for (final XiaoXiList msgWithType : list) {
            // Inflated with no root; the view is attached by addView at the end of each loop pass.
            view = mInflater.inflate(R.layout.item_zuke_yaoyue_car, null);
            carViewHolder = new CarViewHolder(view);
            final CarInfo carInfo = msgWithType.getXi().getInfo();
            final XiaoXi msg = msgWithType.getXi();
            int type = yaoyueGroup.getType();
            int status = msg.getStatus();

            BitmapHelper.getBaseBitmapUtils().display(carViewHolder.carImage, carInfo.getCarIma());
            carViewHolder.modelName.setText(carInfo.getCarType());
            carViewHolder.plateNumber.setText(carInfo.getCarPlateNo());
            // The rent string is parsed as a double and truncated, so "199.9" shows "199"; a null
            // or non-numeric value makes parseDouble throw.
            double totalRate = Double.parseDouble(msg.getRentMoney());
            carViewHolder.dailyRate.setText((int) totalRate + "");
            // Statuses not listed here, such as 1, leave the tag with the image the layout
            // defines.
            switch (status) {
                case 0:
                    carViewHolder.statusTag.setImageResource(R.drawable.dengdaichezhudafu);
                    break;
                case 2:
                    carViewHolder.statusTag.setImageResource(R.drawable.chezhuyijujue);
                    break;
                case 3:
                case 4:
                case 9:
                    carViewHolder.statusTag.setImageResource(R.drawable.yaoyueguoqi);
                    break;
            }

            // Hidden by default and shown only for type 1 with status 1, where it takes the status
            // tag's place.
            carViewHolder.jiuxuanzheliang.setVisibility(View.GONE);
            if (type == 1
                    && status == 1) {

                carViewHolder.jiuxuanzheliang.setVisibility(View.VISIBLE);
                carViewHolder.statusTag.setVisibility(View.GONE);
                carViewHolder.jiuxuanzheliang.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtils.e("就选这辆：" + carInfo.getCarId());
                        if (mAdapterListener != null) {
                            // Sends the notice id of the tapped message together with its whole
                            // group.
                            mAdapterListener.jiuxuanzheliang(msgWithType.getXi().getNoticeId(), yaoyueGroup);
                        }
                    }
                });
            }

            holder.carListLayout.addView(view);
        }
    }

    /**
     * Replaces the container's children with one view; a counter below 1 hides the counter area,
     * while e.g. 3 shows "3".
     */
    private void buildJisuLayout(ViewHolder holder, ZukeYaoyueGroup yaoyueGroup) {
        holder.carListLayout.removeAllViews();

        final View view = mInflater.inflate(R.layout.item_zuke_yaoyue_jisu, null);
        JisuViewHolder jisuViewHolder = new JisuViewHolder(view);
        if (yaoyueGroup.getJisuCounter() < 1) {
            jisuViewHolder.counterLayout.setVisibility(View.GONE);
        } else {
            jisuViewHolder.counterLayout.setVisibility(View.VISIBLE);
            jisuViewHolder.counterText.setText(yaoyueGroup.getJisuCounter() + "");
        }
        holder.carListLayout.addView(view);
    }

    static class ViewHolder {
        @ViewInject(R.id.item_zuke_yaoyue_delete)
        ImageView delete;
        @ViewInject(R.id.item_zuke_yaoyue_qingqiushijian)
        TextView qingqiushijian;
        @ViewInject(R.id.item_zuke_yaoyue_yongcheshijian)
        TextView yongcheShijian;
        @ViewInject(R.id.item_zuke_yaoyue_zuqi)
        TextView zuqi;
        @ViewInject(R.id.item_zuke_yaoyue_header_layout)
        LinearLayout headerLayout;
        @ViewInject(R.id.item_zuke_yaoyue_car_list_layout)
        LinearLayout carListLayout;

        ViewHolder(View view) {
            ViewUtils.inject(this, view);
        }
   }

   /**
    * Built afresh for each car view, because car views are inflated anew on every bind rather than
    * recycled.
    */
   static class CarViewHolder {
        @ViewInject(R.id.item_zuke_yaoyue_car_image)
        ImageView carImage;
        @ViewInject(R.id.item_zuke_yaoyue_car_model_name)
        TextView modelName;
        @ViewInject(R.id.item_zuke_yaoyue_car_plate_number)
        TextView plateNumber;
        @ViewInject(R.id.item_zuke_yaoyue_car_daily_rate)
        TextView dailyRate;
        @ViewInject(R.id.item_zuke_yaoyue_car_status_tag)
        ImageView statusTag;
        @ViewInject(R.id.item_zuke_yaoyue_car_status_jiuxuanzheliang)
        ImageView jiuxuanzheliang;

        CarViewHolder(View view) {
            ViewUtils.inject(this, view);
        }
    }

    static class JisuViewHolder {
        @ViewInject(R.id.item_zuke_yaoyue_jisu_counter)
        LinearLayout counterLayout;
        @ViewInject(R.id.item_zuke_yaoyue_jisu_counter_text)
        TextView counterText;

        JisuViewHolder(View view) {
            ViewUtils.inject(this, view);
        }
    }
}
