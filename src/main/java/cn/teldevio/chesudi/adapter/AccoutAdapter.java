/*
 * Feeds a ListView of income records: setList swaps in the backing list, and getView binds each
 * Accout to a recycled row showing type, amount, order number, date and the days left until
 * unfreezing. The adapter keeps only the list reference and never calls notifyDataSetChanged
 * itself, so the caller must do that after setList.
 */
package cn.teldevio.chesudi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.entity.Accout;

import java.util.ArrayList;

/**
 * 收益明细的ListView的适配器
 */
public class AccoutAdapter extends BaseAdapter {
	Context mContext;
	ArrayList<Accout> list;
	
	public AccoutAdapter(Context context) {
		this.mContext = context;
		list=new ArrayList<Accout>();
	}
	
	/**
	 * A null argument is ignored and the previous list stays in use.
	 */
	public void setList(ArrayList<Accout> list) {
		if (list!=null) {
			this.list = list;
		}
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position index rather than the Accout record.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView==null) {
			holder=new ViewHolder();
			convertView=View.inflate(mContext, R.layout.shourumingxi_listview_item, null);
			holder.tv_shouru_type = (TextView) convertView.findViewById(R.id.tv_shouru_type);
			holder.tv_shouru_money = (TextView) convertView.findViewById(R.id.tv_shouru_money);
			holder.tv_dingdanhao = (TextView) convertView.findViewById(R.id.tv_dingdanhao);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_jiedong_time=(TextView) convertView.findViewById(R.id.tv_jiedong_time);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		Accout accout = list.get(position);
		holder.tv_shouru_type.setText(accout.getIncomeType());
		holder.tv_shouru_money.setText(accout.getMoney()+"");
		holder.tv_dingdanhao.setText(accout.getOrderId());
		// Keeps the text up to two characters past the last hyphen, so a yyyy-MM-dd HH:mm:ss value
		// shows as yyyy-MM-dd; with no hyphen only the first two characters remain.
		holder.tv_time.setText(accout.getDateTime().substring(0, accout.getDateTime().lastIndexOf("-")+3));
		// Left time is divided by 86400 seconds per day, e.g. 172800 gives 2; a result of 0 hides
		// the unfreeze line.
		double tian=accout.getLeftTime()/86400;//还剩多少天
		if (tian==0) {
			holder.tv_jiedong_time.setVisibility(View.GONE);
			holder.tv_jiedong_time.setVisibility(View.GONE);
		}else{
			holder.tv_jiedong_time.setVisibility(View.VISIBLE);
			holder.tv_jiedong_time.setText("还剩"+tian+"天解冻");
		}
		return convertView;
	}
	class ViewHolder {
		TextView tv_shouru_type,			//收入的类型 
					tv_shouru_money,   //收入的金额
					tv_dingdanhao,		//订单号
					tv_time,		//时间
					tv_jiedong_time;	//多久可以解冻
	}
	
}
