/*
 * Shows coupons. Each row has a name with an enlarged amount, a validity range, and either a
 * days-left countdown or an expired state. setList swaps in the data. getView formats the times
 * and picks colors by the isExpire flag, using getYouhuiquanName for the styled name and
 * getCountdownDays for the days left. Times are epoch seconds held as strings, since
 * getCountdownDays compares them with the current time divided by 1000.
 */
package cn.teldevio.chesudi.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.entity.YouHuiQuan;
import cn.teldevio.chesudi.utils.Utils;
import cn.teldevio.project.utils.DateUtil;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class YouHuiQuanListAdapter extends BaseAdapter {

    private Context mContext;

    private ArrayList<YouHuiQuan> mList;

    public YouHuiQuanListAdapter(Context context) {
        this.mContext = context;
        mList = new ArrayList<>();
    }

    /**
     * When a different list is passed, the list held before is emptied first. A null argument then
     * leaves that emptied list in place; a non-null one is used directly, not copied.
     */
    public void setList(ArrayList<YouHuiQuan> list) {
        if (list != mList) mList.clear();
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
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(mContext, R.layout.item_youhuiquan, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        YouHuiQuan quan = mList.get(position);
        holder.name.setText(getYouhuiquanName(quan));
        // The validity line is written only when both times are present. Otherwise the text is
        // cleared.
        if (Utils.isNonBlankString(quan.getStartTime()) && Utils.isNonBlankString(quan.getExpireTime())) {
            String end_time = DateUtil.getDateByShiJianChuo(quan.getExpireTime().toString(), "yyyy-MM-dd HH:mm");
            // Keeps only the yyyy-MM-dd part. In the formatted string the last '-' is at index 7,
            // so substring(0, 10) drops the hour and minute.
            end_time = end_time.substring(0, end_time.lastIndexOf("-") + 3);
            String starttime = DateUtil.getDateByShiJianChuo(quan.getStartTime().toString(), "yyyy-MM-dd HH:mm");
            starttime = starttime.substring(0, starttime.lastIndexOf("-") + 3);
            String str = "有效期：" + starttime + "至" + end_time;
            holder.youxiaoqi.setText(str);
        } else {
            holder.youxiaoqi.setText("");
        }
        // 这个时候优惠卷处于有效期
        if (quan.getIsExpire() == 0) {
            holder.bg.setBackgroundResource(R.drawable.youhuiquan_youxiao_bg);
            holder.shixiaoTag.setVisibility(View.INVISIBLE);
            holder.name.setTextColor(Color.WHITE);
            holder.youxiaoqi.setTextColor(Color.parseColor("#C22311"));
            holder.countdown.setTextColor(Color.parseColor("#C22311"));
            // The countdown appears only when an expiry time is present; otherwise the text is
            // cleared.
            holder.countdown.setText(Utils.isNonBlankString(quan.getExpireTime()) ? getCountdownDays(quan) : "");

        } else {
            holder.bg.setBackgroundResource(R.drawable.youhuiquan_guoqi_bg);
            holder.shixiaoTag.setVisibility(View.VISIBLE);
            holder.name.setTextColor(Color.parseColor("#AAAAAA"));
            holder.youxiaoqi.setTextColor(Color.parseColor("#AAAAAA"));
            holder.countdown.setTextColor(Color.parseColor("#AAAAAA"));
            holder.countdown.setText("已失效");
        }
        return convertView;
    }

    private String getCountdownDays(YouHuiQuan quan) {
        // 获取失效时间
        long end = Long.parseLong(quan.getExpireTime());
        // The current time is taken in seconds to match the expiry value. The difference is
        // divided by 86400 and truncated, then 1 is added. For example, 90000 seconds left gives
        // 1, shown as 还剩2天过期, and anything under one full day shows 1 day. An expiry that is not a
        // number makes parseLong throw NumberFormatException.
        long current = System.currentTimeMillis() / 1000;
        int day = (int) ((end - current) / (3600 * 24));
        return "还剩" + (day + 1) + "天过期";
    }

    private SpannableString getYouhuiquanName(YouHuiQuan quan) {
        SpannableString ss;
        if (quan == null) {
            return null;
        } else {
            ss = new SpannableString(quan.getName());
            // The amount is truncated to an integer string, so 50.0 becomes 50. If the name
            // contains it, as in 50元券, those two characters are drawn 1.4 times larger. A null
            // coupon returns null.
            String money = (int) Double.parseDouble(quan.getMoney()) + "";
            int start = quan.getName().indexOf(money);
            if (start != -1) {
                int end = start + money.length();
                ss.setSpan(new RelativeSizeSpan(1.4f), start, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return ss;
        }
    }

    static class ViewHolder {
        @ViewInject(R.id.item_youhuiquan_bg)
        LinearLayout bg;
        @ViewInject(R.id.item_youhuiquan_youxiaoqi)
        TextView youxiaoqi;
        @ViewInject(R.id.item_youhuiquan_countdown)
        TextView countdown;
        @ViewInject(R.id.item_youhuiquan_shixiao_tag)
        ImageView shixiaoTag;
        @ViewInject(R.id.item_youhuiquan_name)
        TextView name;

        ViewHolder(View root) {
            ViewUtils.inject(this, root);
        }
    }
}
