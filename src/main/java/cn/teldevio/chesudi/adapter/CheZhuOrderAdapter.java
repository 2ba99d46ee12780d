/*
 * Lists an owner's orders in a ListView, one row per OrderDetail, showing the renter's avatar,
 * name, driving years, rental period, order status and star rating. setList stores the given list
 * by reference, ignores null and leaves refreshing to the caller. getView reads the renter through
 * getOrderRenter for several fields, so every order must carry a renter. dateChange is a separate
 * helper that turns a date string into month-day-time text; getView does not call it.
 */
package cn.teldevio.chesudi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.bitmaploader.BitmapHelper;
import cn.teldevio.chesudi.entity.OrderDetail;
import cn.teldevio.project.utils.DateUtil;
import cn.teldevio.project.utils.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Formatter;
import java.util.Locale;

public class CheZhuOrderAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<OrderDetail> list;

    public CheZhuOrderAdapter(Context context) {
        this.context = context;

        list = new ArrayList<OrderDetail>();
    }

    public void setList(ArrayList<OrderDetail> list) {
        if (list != null) {
            this.list = list;
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the OrderDetail itself at the position.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.chezhu_order_item, null);

            viewHolder.cimg_head = (ImageView) convertView.findViewById(R.id.cimg_head);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tv_jialing = (TextView) convertView.findViewById(R.id.tv_jialing);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
            viewHolder.ratingbar = (RatingBar) convertView.findViewById(R.id.ratingbar);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.tv_name.setText(list.get(position).getOrderRenter().getName() + "");
        // The driving years are placed between the jialing and nian string resources.
        viewHolder.tv_jialing.setText(context.getString(R.string.jialing) + list.get(position).getOrderRenter().getDriveYears() + context.getString(R.string.nian));
        // Start and end times are each reformatted by DateUtil.dateChageFormat and joined with 至.
        viewHolder.tv_time.setText(DateUtil.dateChageFormat(list.get(position).getStartTime()) + " 至 " + DateUtil.dateChageFormat(list.get(position).getEndTime()));
        // A status above 7 shows as completed in grey; 3 shows as cancelled, and any other value
        // shows as in progress, both in black.
        if (list.get(position).getStatus()>7) {
            viewHolder.tv_status.setText(context.getString(R.string.yiwancheng));
            viewHolder.tv_status.setTextColor(context.getResources().getColor(R.color.c_gray));
        }else{
        	if (list.get(position).getStatus()==3) {//说明该订单已经被取消
        		viewHolder.tv_status.setText(context.getString(R.string.cancel_order));
			}else{
				viewHolder.tv_status.setText(context.getString(R.string.jinxingzhong));
			}
            viewHolder.tv_status.setTextColor(context.getResources().getColor(R.color.c_black));
        }
        
        // Concatenation turns a null head image URL into the text null before loading.
        BitmapHelper.getBaseBitmapUtils().display(viewHolder.cimg_head, list.get(position).getOrderRenter().getHeadImage() + "");
        
        // A star of 0 or less resets the bar to no rating.
        if (list.get(position).getOrderRenter().getStar() > 0) {
            viewHolder.ratingbar.setRating(list.get(position).getOrderRenter().getStar());
        } else {
            viewHolder.ratingbar.setRating(0);
        }
        return convertView;
    }

    private class ViewHolder {
        private TextView tv_name;
        private TextView tv_jialing;
        private TextView tv_time;
        private TextView tv_status;
        private ImageView cimg_head;
        private RatingBar ratingbar;
    }

    /**
     * Returns null for an empty time; otherwise DateUtil converts the string to milliseconds and
     * the Formatter writes MM月dd日 HH:mm:ss, with month and day zero-padded to two digits.
     */
    public String dateChange(String time) {
        if (StringUtils.isEmpty(time)) {
            return null;
        } else {
            long date = DateUtil.getStringToDate(time);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(date);
            Formatter ft = new Formatter(Locale.CHINA);
            String s = ft.format("%1$tm月%1$td日 %1$tT", cal).toString();
            return s;
        }
    }
}
