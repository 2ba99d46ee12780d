/*
 * Binds a list of OrderDetail records to the rows of the car-owner order list. Each row shows the
 * car plate, the order id, the renter's phone, name and driving years, the rental period and the
 * renter's picture. The owning fragment passes in its list through setList and sets fragmentType
 * directly. Only when fragmentType is 1 can a row show a badge for a renter's cancel or delay
 * request. Rows are recycled through a ViewHolder kept in each row view's tag.
 */
package cn.teldevio.chesudi.activity.order;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.bitmaploader.BitmapHelper;
import cn.teldevio.chesudi.customview.CircleImageView;
import cn.teldevio.chesudi.entity.OrderDetail;
import cn.teldevio.chesudi.utils.ViewUtil;
import cn.teldevio.project.utils.DateUtil;
import cn.teldevio.project.utils.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

public class CarOwnerAdapter extends BaseAdapter {
    /**
     * Starts empty, so getCount is 0 before any data arrives. After setList it is the caller's own
     * list object, so items the caller adds later show up after notifyDataSetChanged.
     */
    private List<OrderDetail> mList;
    private Context mContext;
    /**
     * Set by the owning fragment and compared only against 1 in getView.
     */
    int fragmentType;
    Formatter ft = new Formatter(Locale.CHINA);

    public CarOwnerAdapter(Context mContext) {
        this.mContext = mContext;
        mList = new ArrayList<OrderDetail>();
    }

    public void setList(List<OrderDetail> list) {
        // A null list is ignored and the previous list stays in place.
        if (list != null) {
            this.mList = list;
        }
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
        // The row position doubles as the id, and the fragment's click handler uses that id to
        // index its own list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflation and view lookup happen only for a fresh row; a recycled convertView reuses
            // the holder that setTag stored below.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.car_owner_order_item, null);
            holder.head = (CircleImageView) convertView.findViewById(R.id.cimg_head);
            holder.rentername = (TextView) convertView.findViewById(R.id.tv_name);
            holder.driveryear = (TextView) convertView.findViewById(R.id.tv_jialing);
            holder.rentertime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.telNum = (TextView) convertView.findViewById(R.id.renter_tel_num);
            holder.icon = (TextView) convertView.findViewById(R.id.renter_cancel);
            holder.carNum = (TextView) convertView.findViewById(R.id.car_plate_num);
            holder.orderNum = (TextView) convertView.findViewById(R.id.order_num);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.carNum.setText(mList.get(position).getOrderCar().getCarPlateNo());
        holder.orderNum.setText(mList.get(position).getOrderId());
        holder.telNum.setText(mList.get(position).getOrderRenter().getMobile());
        // Appending an empty string turns a null name into the text "null" instead of passing null
        // to setText.
        holder.rentername.setText(mList.get(position).getOrderRenter().getName() + "");
        ViewUtil.custZero(mList.get(position).getOrderRenter().getDriveYears(),
                holder.driveryear, mContext);
        holder.rentertime.setText(DateUtil.dateChageFormat(mList.get(position).getStartTime())
                + " 至 " + DateUtil.dateChageFormat(mList.get(position).getEndTime()));
        if (fragmentType == 1) {
            // The cancel request takes precedence, so a row whose extInfo reports both cancel and
            // delay shows only the cancel badge. Every branch sets visibility explicitly so that a
            // recycled row never keeps a badge from the order it showed before.
            if (mList.get(position).extInfo.renterWantToCancel()) {
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setBackgroundResource(R.drawable.renter_cancel);
            } else {
                if (mList.get(position).extInfo.renterWantToDelay()) {
                    holder.icon.setVisibility(View.VISIBLE);
                    holder.icon.setBackgroundResource(R.drawable.renter_pend);
                } else {
                    holder.icon.setVisibility(View.GONE);
                }
            }
        } else {
            holder.icon.setVisibility(View.GONE);
        }
        // Cleared first so that a recycled row does not keep the previous renter's picture when
        // this renter has no head image.
        holder.head.setImageBitmap(null);
        if (!TextUtils.isEmpty(mList.get(position).getOrderRenter().getHeadImage())) {
            BitmapHelper.getBaseBitmapUtils().display(holder.head, mList.get(position).getOrderRenter().getHeadImage()
                    + "");
        }
        return convertView;
    }

    /**
     * Parses the string with DateUtil.getStringToDate and formats it as month, day and 24-hour
     * time. For example, 7 March 14:05:09 becomes "03月07日 14:05:09". An empty or null input
     * returns null.
     */
    public String dateChange(String date) {
        String returndate = null;
        if (StringUtils.isEmpty(date)) {
            return null;
        }
        long d1 = DateUtil.getStringToDate(date);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(d1);
        returndate = String.format(Locale.CHINA, "%1$tm月%1$td日 %1$tT", c);
        return returndate;
    }

    /**
     * Caches the row's child views so that getView skips findViewById on recycled rows.
     */
    private class ViewHolder {

        CircleImageView head;
        TextView rentername;
        TextView driveryear;
        TextView rentertime;
        TextView telNum;
        TextView icon;
        TextView carNum, orderNum;

    }

}
